package com.dravivia.doorbell.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * File helpers for what is handed to other components.
 */
public class FileUtils2 {

    public static Uri toUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}

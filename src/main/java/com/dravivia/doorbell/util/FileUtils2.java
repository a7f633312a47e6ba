package com.dravivia.doorbell.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for what is handed to other components.
 */
public class FileUtils2 {

    public static Uri toUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    /** Writes the picture to the file as a JPEG, making its folder if there is none. */
    public static void saveBitmap(Context context, Bitmap bitmap, String fileName) throws IOException {
        new java.io.File(fileName).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("the picture could not be written to " + fileName);
            }
        }
    }
}

package com.dravivia.doorbell.util;

import android.util.Log;

/**
 * The app's log: tag and message to the system log.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}

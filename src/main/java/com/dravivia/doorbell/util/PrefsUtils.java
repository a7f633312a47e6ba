/*
 * Static helpers read and write typed values in one private preferences file, which prefs() opens
 * anew on each call. Every write goes through an editor and apply(), so reads later in the same
 * process see the new value at once while the disk write happens in the background.
 */
package com.dravivia.doorbell.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: login, session and screen state, in one preferences file.
 */
public class PrefsUtils {

    /**
     * Every getter and setter uses this file name; values saved under another name would not be
     * read.
     */
    static final String PREFS_NAME = "doorbell";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        // Returns def when the key is absent; a key stored under another type makes the platform
        // throw ClassCastException instead.
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Same as putString. */
    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        // After removal the getters return whatever default their caller passes.
        prefs(context).edit().remove(key).apply();
    }
}

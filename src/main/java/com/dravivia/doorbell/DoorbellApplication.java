package com.dravivia.doorbell;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * The application class and the app's static state: identity, flags and the values that the
 * screens and the server calls share.
 */
public class DoorbellApplication extends Application {

    /** Sent after a request whose success the device list must see. */
    public static final String BROADCAST_ACTION = "com.dravivia.doorbell.BROADCAST_ACTION";

    private static final String PREFS_NAME = "doorbell";
    private static final String KEY_APP_ID = "app_id";

    private static Context appContext;

    /** Name sent to the server in the AppName header and used in help page addresses. */
    public static String appName = "Doorbell";
    public static String appVersion = "";
    /** Sent as the 1/0 flag inside the SystemVersion header. */
    public static boolean deviceFlag = false;
    public static String systemVersionSuffix = "";
    /** The token the server sends in its "token" header. */
    public static String serverToken;
    /** Server time in seconds, taken from the last successful response. */
    public static long serverTime;
    public static String pendingValue = "";

    private static String appId;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
    }

    /**
     * Identifies this installation to the server and to the devices. Made once and kept in the
     * app's preferences.
     */
    public static synchronized String getAppId() {
        if (appId == null) {
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            appId = prefs.getString(KEY_APP_ID, null);
            if (appId == null) {
                appId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_APP_ID, appId).apply();
            }
        }
        return appId;
    }
}

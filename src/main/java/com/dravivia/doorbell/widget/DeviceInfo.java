package com.dravivia.doorbell.widget;

import android.os.Build;

/**
 * Facts about the phone the app runs on.
 */
public class DeviceInfo {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}

package com.dravivia.doorbell.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dravivia.doorbell.R;

/**
 * Small helpers the setup screens share.
 */
public class AppUtils {

    /**
     * What the user is to be told about the location permission, which the phone needs to read
     * the Wi-Fi name: the hint when it is not granted, "" when it is.
     */
    public static String getLocationAuthorityNote(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        return context.getString(R.string.location_permission_tips);
    }
}

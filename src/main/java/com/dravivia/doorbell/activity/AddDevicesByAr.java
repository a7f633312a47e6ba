package com.dravivia.doorbell.activity;

import android.os.Bundle;

import com.dravivia.doorbell.DoorbellApplication;

/**
 * The add-device screen the device list opens: the menu of device kinds, from which the user picks
 * the one to set up.
 */
public class AddDevicesByAr extends AddDevicesMenu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A device being added has no id yet: it is set up by the code it reads.
        if (!getIntent().hasExtra(DoorbellApplication.DEVICE_ID_EXTRA)) {
            getIntent().putExtra(DoorbellApplication.DEVICE_ID_EXTRA, DoorbellApplication.SCAN_CONFIG_UID);
        }
        super.onCreate(savedInstanceState);
    }
}

/*
 * Passes the scan screen's calls straight on to the shared BleManager, which is fetched once, with
 * the first context given.
 */
package com.dravivia.doorbell.ble;

import android.content.Context;

import com.dravivia.doorbell.ble.callback.BleCallback;

/**
 * The Bluetooth manager under the names the scan screen uses.
 */
public class BleHelper {
    private static BleHelper instance;
    private final BleManager manager;

    private BleHelper(Context context) {
        manager = BleManager.getInstance(context);
    }

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static synchronized BleHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BleHelper(context);
        }
        return instance;
    }

    public void scan(BleCallback callback) {
        manager.startScan(callback);
    }

    public void stopScan() {
        manager.stopScan();
    }

    public void connect(BleDevice device, BleCallback callback) {
        manager.connect(device, callback);
    }

    /**
     * Ends any running scan too, and drops every connection, not only one made through connect.
     */
    public void disconnect() {
        manager.release();
    }
}

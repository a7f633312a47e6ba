package com.dravivia.doorbell.ble;

import android.content.Context;

import com.dravivia.doorbell.ble.callback.BleCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's way to the phone's Bluetooth (through FastBle): scans for devices, connects to one,
 * writes to it and listens to what it sends. The results come back on the main thread.
 */
public class BleManager {
    private static BleManager instance;

    public static synchronized BleManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    private com.clj.fastble.BleManager radio() {
        return com.clj.fastble.BleManager.getInstance();
    }

    /** Each device found is reported as it is found; the whole list when the scan ends. */
    public void startScan(final BleCallback callback) {
        final List<BleDevice> found = new ArrayList<>();
        radio().scan(new com.clj.fastble.BleManager.ScanCallback() {
            @Override
            public void onFound(String name, String mac) {
                BleDevice device = new BleDevice(name, mac);
                found.add(device);
                callback.onDeviceFound(device);
            }

            @Override
            public void onFinished() {
                callback.onScanFinished(found);
            }
        });
    }

    /** Ends a running scan, which then reports what it found. */
    public void stopScan() {
        radio().stopScan();
    }

    public void connect(BleDevice device, final BleCallback callback) {
        radio().connect(device.getMac(), new com.clj.fastble.BleManager.Callback() {
            @Override
            public void onSuccess() {
                callback.onConnected();
            }

            @Override
            public void onFailure(String error) {
                callback.onConnectFailed(error);
            }
        });
    }

    public void write(BleDevice device, byte[] data, final BleCallback callback) {
        radio().write(device.getMac(), data, new com.clj.fastble.BleManager.Callback() {
            @Override
            public void onSuccess() {
                callback.onWriteSuccess();
            }

            @Override
            public void onFailure(String error) {
                callback.onWriteFailed(error);
            }
        });
    }

    /** Listens to what the device sends; fails when it is not connected. */
    public void receive(BleDevice device, final BleCallback callback) {
        if (!radio().notify(device.getMac(), callback::onDataReceived)) {
            callback.onReceiveFailed("not connected");
        }
    }

    /** Stops scanning and drops every connection. */
    public void release() {
        radio().stopScan();
        radio().disconnectAll();
    }
}

package com.dravivia.doorbell.ble.callback;

import com.dravivia.doorbell.ble.BleDevice;

import java.util.List;

/**
 * What the Bluetooth manager reports: a scan, a connection, a write, data the device sends. Each
 * screen overrides only the reports it uses. A device found and a write's result also reach the
 * shorter names the scan and config screens use (onDeviceScanned, onSuccess, onFailure).
 */
public class BleCallback {

    /** The scan ended: every device it found, in the order found. */
    public void onScanFinished(List<BleDevice> devices) {
    }

    public void onDeviceFound(BleDevice device) {
        onDeviceScanned(device);
    }

    public void onDeviceScanned(BleDevice device) {
    }

    public void onConnected() {
    }

    public void onConnectFailed(String error) {
    }

    public void onWriteSuccess() {
        onSuccess();
    }

    public void onSuccess() {
    }

    public void onWriteFailed(String error) {
        onFailure(error);
    }

    public void onFailure(String error) {
    }

    public void onDataReceived(byte[] data) {
    }

    public void onReceiveFailed(String error) {
    }
}

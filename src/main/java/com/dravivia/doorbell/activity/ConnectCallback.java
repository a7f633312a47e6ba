/*
 * Handles the outcome of BleManager.connect for one device on behalf of BluetoothToDoorbell. A
 * failure posts an error title. A success records the device as connectedDevice, posts a success
 * title, schedules sendData 500 ms later on uiHandler and starts receiveData right away.
 */
package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.ble.BleDevice;
import com.dravivia.doorbell.ble.callback.BleCallback;

class ConnectCallback extends BleCallback {
    final BluetoothToDoorbell doorbell;
    final   BleDevice device;

    ConnectCallback(BluetoothToDoorbell doorbell, BleDevice device) {
        this.doorbell = doorbell;
        this.device = device;
    }

    @Override
    public void onConnectFailed(String error) {
        doorbell.uiHandler.post(new ConnectFailRunnable(this, error));
    }

    @Override
    public void onConnected() {
        doorbell.connectedDevice = device;
        doorbell.uiHandler.post(new ConnectSuccessRunnable(this));
        doorbell.uiHandler.postDelayed(new SendDataRunnable(this), 500);
        doorbell.receiveData(device);
    }
}

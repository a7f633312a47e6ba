/*
 * Posted 500 ms after connecting, it calls sendData with the device its ConnectCallback was
 * created for.
 */
package com.dravivia.doorbell.activity;

class SendDataRunnable implements Runnable {
    final ConnectCallback callback;

    SendDataRunnable(ConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.doorbell.sendData(callback.device);
    }
}

/*
 * Posted to uiHandler once a connection succeeds, and sets the activity title to the connected
 * status text.
 */
package com.dravivia.doorbell.activity;

class ConnectSuccessRunnable implements Runnable {
    final ConnectCallback callback;

    ConnectSuccessRunnable(ConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.doorbell.title.setText("连接蓝牙成功");
    }
}

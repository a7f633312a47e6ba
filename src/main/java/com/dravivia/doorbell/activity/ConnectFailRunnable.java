/*
 * Runs on the activity's uiHandler and shows a connect failure in the title, followed by the error
 * text from the BLE callback.
 */
package com.dravivia.doorbell.activity;

class ConnectFailRunnable implements Runnable {
    final ConnectCallback callback;
    final String error;

    ConnectFailRunnable(ConnectCallback callback, String error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        callback.doorbell.title.setText("连接蓝牙失败：" + error);
    }
}

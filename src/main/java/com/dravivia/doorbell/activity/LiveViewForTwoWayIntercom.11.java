package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.p2p.P2PSession;

public class LiveViewForTwoWayIntercom extends BaseActivity implements P2PSession.P2PClientCall {
    final String deviceUid2;
    Device device;
    boolean intercomClosed;
    boolean isConnected;
    Thread heartbeatThread3;

    long bufferedBytes;

    // Marks the intercom as closed and passes the device's state to the API.
    class ConnectRunnable implements Runnable {
        @Override
        public void run() {
            // Set before the API call, so the intercom stays marked closed even if that call
            // throws.
            LiveViewForTwoWayIntercom.this.intercomClosed = true;
            // Throws NullPointerException when device is still null.
            DeviceApi.date(LiveViewForTwoWayIntercom.this.device.downloadDone());
        }
    }

}

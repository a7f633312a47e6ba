package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.BaseActivity;

public class LiveViewForPanTiltDevice extends BaseActivity implements P2PSession.P2PClientCall {
    boolean isConnected;
    Device device;
    Thread sendThread;
    long lastPlaybackTime;
    boolean exiting;

    final String logTag2;

    class ConnectRunnable implements Runnable {
        @Override
        public void run() {
            // Set before the notify call, so the flag is already true even if that call throws.
            exiting = true;
            // Needs device set first; a null device throws NullPointerException here.
            DeviceApi.notifyDownloadDone(device.downloadDone());
        }

    }
}

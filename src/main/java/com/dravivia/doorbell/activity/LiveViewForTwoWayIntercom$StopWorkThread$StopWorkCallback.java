package com.dravivia.doorbell.activity;

import android.view.View;

import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.ToastHelper;

/**
 * Follow-up after StopWorkThread. fromWhere 2 or 4 finishes the activity, 1 opens history, 5
 * reconnects to the peer, and any other value only shows the placeholder.
 */
class LiveViewForTwoWayIntercom$StopWorkThread$StopWorkCallback implements Runnable {
    final LiveViewForTwoWayIntercom$StopWorkThread thread;

    LiveViewForTwoWayIntercom$StopWorkThread$StopWorkCallback(LiveViewForTwoWayIntercom$StopWorkThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        LiveViewForTwoWayIntercom activity = thread.activity;
        activity.updateVoiceIcons();

        // Only the reconnect path (5) leaves a showing toast in place.
        if (thread.fromWhere != 5)
            ToastHelper.cancel();

        if (thread.fromWhere == 2 || thread.fromWhere == 4) {
            activity.finish();
        } else if (thread.fromWhere == 1) {
            activity.mPlayBackground.setVisibility(View.VISIBLE);
            activity.openHistoricalVideos();
        } else if (thread.fromWhere == 5) {
            DeviceApi.clearSession(activity.device.getDeviceId());
            // The listener is registered before disconnect and connect so this activity receives
            // events from the new connection.
            P2PSession.getInstance(activity).addListener(activity);
            P2PSession.getInstance(activity).disconnectToPeer(activity.device.getDeviceId());
            P2PSession.getInstance(activity).connectToPeer(activity.device.getDeviceId());
        } else {
            activity.mPlayBackground.setVisibility(View.VISIBLE);
        }
    }
}

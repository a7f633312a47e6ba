/*
 * Runs on the thread that owns owner.handler once a stop has finished, and chooses the next step
 * from the StopWorkThread's state value.
 */
package com.dravivia.doorbell.activity;

import android.view.View;

import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.ToastHelper;

class LiveViewForTwoDetectionBak1$StopWorkThread$PostStopRunnable implements Runnable {
    final LiveViewForTwoDetectionBak1$StopWorkThread stopThread;

    LiveViewForTwoDetectionBak1$StopWorkThread$PostStopRunnable(
            LiveViewForTwoDetectionBak1$StopWorkThread stopwork) {
        stopThread = stopwork;
    }

    @Override
    public void run() {
        // The toast is cancelled for all states except 5.
        if (stopThread.state != 5) {
            ToastHelper.cancel();
        }

        switch (stopThread.state) {
            case 1:
                stopThread.owner.mPlayBackground.setVisibility(View.VISIBLE);
                break;
            // States 2 and 4 both call finish; an unlisted value such as 3 reaches default and
            // shows the play background, the same as state 1.
            case 2:
                stopThread.owner.finish();
                break;
            case 4:
                stopThread.owner.finish();
                break;

            // For state 5 the order is reset the peer, register the owner with P2PSession,
            // disconnect, then connect again using the same peer id.
            case 5:
                DeviceApi.resetPeer(stopThread.owner.device.getPeerId());
                P2PSession.getInstance(stopThread.owner).addListener(
                        stopThread.owner);
                P2PSession.getInstance(stopThread.owner).disconnectToPeer(
                        stopThread.owner.device.getPeerId());
                P2PSession.getInstance(stopThread.owner).connectToPeer(
                        stopThread.owner.device.getPeerId());
                break;
            default:
                stopThread.owner.mPlayBackground.setVisibility(View.VISIBLE);
                break;
        }
    }
}

package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.ToastHelper;

/**
 * Runs on the thread behind uiHandler after StopWorkThread has torn down both channels. The
 * thread's status picks the follow-up.
 */
class LiveViewForArgus2Channel$StopWorkThread$StopWorkRunnable implements Runnable {
    final LiveViewForArgus2Channel$StopWorkThread thread;

    LiveViewForArgus2Channel$StopWorkThread$StopWorkRunnable(LiveViewForArgus2Channel$StopWorkThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        this.thread.channel.updateVoiceButtons();
        // Status 5 keeps any shown toast, since that branch reconnects instead of closing or
        // resetting the screen.
        if (this.thread.status != 5) {
            ToastHelper.cancelToast();
        }

        // Statuses 2 and 4 finish the activity. All other statuses keep it.
        if (this.thread.status != 2 && this.thread.status != 4) {
            if (this.thread.status == 1) {
                // Both channel backgrounds are shown before openHistoricalVideos runs.
                this.thread.channel.mPlayBackground.setVisibility(0);
                this.thread.channel.mPlayBackground2.setVisibility(0);
                this.thread.channel.openHistoricalVideos();
            } else if (this.thread.status == 5) {
                DeviceInfo.setCurrentDeviceId(this.thread.channel.device.getDeviceId());
                // The listener is added before the disconnect and connect, so callbacks from the
                // rebuilt session reach this activity.
                P2PSession.getInstance(this.thread.channel).addListener(this.thread.channel);
                P2PSession.getInstance(this.thread.channel).disconnectToPeer(this.thread.channel.device.getDeviceId());
                P2PSession.getInstance(this.thread.channel).connectToPeer(this.thread.channel.device.getDeviceId());
            } else {
                // Any unmatched status only shows both backgrounds again.
                this.thread.channel.mPlayBackground.setVisibility(0);
                this.thread.channel.mPlayBackground2.setVisibility(0);
            }
        } else {
            this.thread.channel.finish();
        }

    }
}

package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.ToastHelper;

/**
 * Runs on the thread behind uiHandler once StopWorkThread has finished teardown. The status passed
 * to the thread picks the follow-up here.
 */
class LiveViewForArgus$StopWorkThread$StopWorkRunnable implements Runnable {
    final LiveViewForArgus$StopWorkThread thread;

    LiveViewForArgus$StopWorkThread$StopWorkRunnable(LiveViewForArgus$StopWorkThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        this.thread.argus.resetPlayState();
        // Status 5 leaves any shown toast in place, because that branch reconnects rather than
        // closing or resetting the screen.
        if (this.thread.status != 5) {
            ToastHelper.cancelToast();
        }

        // Statuses 2 and 4 close the activity. Every other status keeps it open.
        if (this.thread.status != 2 && this.thread.status != 4) {
            if (this.thread.status == 1) {
                this.thread.argus.mPlayBackground.setVisibility(0);
                this.thread.argus.startLiveView();
            } else if (this.thread.status == 5) {
                DeviceInfo.setCurrentDeviceId(this.thread.argus.device.getDeviceId());
                // The listener is registered first so the session rebuilt by the disconnect and
                // connect below reports back to this activity.
                P2PSession.getInstance(this.thread.argus).addListener(this.thread.argus);
                P2PSession.getInstance(this.thread.argus).disconnectToPeer(this.thread.argus.device.getDeviceId());
                P2PSession.getInstance(this.thread.argus).connectToPeer(this.thread.argus.device.getDeviceId());
            } else {
                // Any status other than 1, 2, 4 or 5 only shows the background again and restarts
                // nothing.
                this.thread.argus.mPlayBackground.setVisibility(0);
            }
        } else {
            this.thread.argus.finish();
        }

    }
}

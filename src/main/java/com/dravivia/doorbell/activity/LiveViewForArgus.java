package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.TextView;

import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.ToastHelper;

/**
 * Live view of an Argus camera: the two-way screen (LiveViewForTwoWayIntercom) under the name the
 * device card, the ring screen and the command socket start for Argus devices. Its binding binds
 * the two-way screen's views first and then its own ids, which name the same views; teardown runs
 * through its own StopWorkThread.
 */
public class LiveViewForArgus extends LiveViewForTwoWayIntercom {
    /** The LED control of this screen's binding (a TextView; the two-way screen's is an ImageButton). */
    TextView mLiveViewLED;

    @Override
    Thread newStopWorkThread(int action) {
        return new StopWorkThread(this, action);
    }

    /** Same as captureSnapshot. */
    final void saveFrame(String path, boolean save2gallery, int inSampleSize) {
        captureSnapshot(path, save2gallery, inSampleSize);
    }

    /** Same as updateVoiceIcons. */
    void resetPlayState() {
        updateVoiceIcons();
    }

    /** Same as openHistoricalVideos: what the screen opens after a stop with status 1. */
    void startLiveView() {
        openHistoricalVideos();
    }

/**
 * Tears down a live session away from the UI thread, then posts the follow-up with the same
 * status.
 */
static class StopWorkThread extends Thread {
    final LiveViewForArgus argus;
    final int status;

    StopWorkThread(LiveViewForArgus argus, int status) {
        this.argus = argus;
        this.status = status;
    }

    @Override
    public void run() {
        // Busy-wait until any of the worker flags is cleared
        boolean waiting;
        // The condition ANDs all eleven flags, so one false flag ends the wait. The flags are read
        // at least once. While all stay true, nothing below runs and nothing is posted.
        for(waiting = true; waiting; waiting = this.argus.audioReady && this.argus.isCodecReady && this.argus.playbackActive && this.argus.isMuteRequested && this.argus.isAudioReceiving && this.argus.decoderRunning && this.argus.isBackPressed && this.argus.isRemoteActive && this.argus.isBluetoothOn && this.argus.isFullscreen && this.argus.isAlive2) {
            ;
        }

        Logger.d("VVV", "stopWork: flag=1");
        // The cover frame is saved before audio stops and the socket closes. The path is root +
        // cover dir + device id + ".livehome", so id "ABC" gives "…ABC.livehome".
        this.argus.saveFrame(FileUtils.getRootDir(argus) + ServerConfig.liveViewCoverDir + this.argus.device.getDeviceId() + ".livehome", false, 2);
        Logger.d("VVV", "stopWork: flag=2");
        // Stopping is skipped when audioQueue3 (the player) is null.
        if (this.argus.audioQueue3 != null) {
            this.argus.audioQueue3.stop();
        }

        Logger.d("VVV", "stopWork: flag=3");
        this.argus.stopAECPlay();
        Logger.d("VVV", "stopWork: flag=4");
        if (this.argus.controlSocket != null) {
            this.argus.controlSocket.close();
        }

        Logger.d("VVV", "stopWork: flag=5");
        // This is posted last, so the UI follow-up sees audio stopped and the socket closed.
        this.argus.handler.post(new StopWorkRunnable(this));
    }

/**
 * Runs on the thread behind handler once StopWorkThread has finished teardown. The status passed
 * to the thread picks the follow-up here.
 */
static class StopWorkRunnable implements Runnable {
    final StopWorkThread thread;

    StopWorkRunnable(StopWorkThread thread) {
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
                this.thread.argus.mPlayBackground.setVisibility(View.VISIBLE);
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
                this.thread.argus.mPlayBackground.setVisibility(View.VISIBLE);
            }
        } else {
            this.thread.argus.finish();
        }

    }
}
}
}

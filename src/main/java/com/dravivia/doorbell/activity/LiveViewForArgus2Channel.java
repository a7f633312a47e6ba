package com.dravivia.doorbell.activity;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.PannelView;
import com.dravivia.doorbell.widget.RockerView;
import com.dravivia.doorbell.widget.ToastHelper;

/**
 * Live view of a two-channel Argus camera: the two-way screen (LiveViewForTwoWayIntercom) with the
 * second channel's picture and a pan-tilt panel whose rocker moves the camera. Its layout holds the
 * two-way screen's; its binding binds the two-way screen's views first. Teardown runs through its
 * own StopWorkThread, which keeps a cover for each channel.
 */
public class LiveViewForArgus2Channel extends LiveViewForTwoWayIntercom {
    ImageView mPlayBackground2;
    SurfaceView mSurfaceViewChannel2;
    PannelView pannelView;
    ImageButton mliveViewPanTilt;
    RockerView rockerView;

    /** The two-way screen's layout with the second channel and the pan-tilt panel around it. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID == R.layout.activity_live_intercom ? R.layout.activity_live_two_channel : layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rockerView == null) {
            return;
        }
        // The rocker's angle gives the direction, as on the pan-tilt screen; the two-way screen
        // repeats it to the device until the finger lifts.
        rockerView.setOnAngleChangeListener(new RockerView.OnAngleChangeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onAngleChanged(double angle) {
                if (angle >= 225 && angle < 315) {//上
                    sendPanTilt(1);
                } else if (angle >= 45 && angle < 135) {//下
                    sendPanTilt(2);
                } else if (angle >= 135 && angle < 225) {//左
                    sendPanTilt(3);
                } else {//右
                    sendPanTilt(4);
                }
            }

            @Override
            public void onFinish() {
                cancelPanTilt();
            }
        });
    }

    /** The pan-tilt button: the panel with the rocker in place of the bottom controls, or back. */
    void showPanTiltViews() {
        if (pannelView.getVisibility() == View.VISIBLE) {
            pannelView.setVisibility(View.GONE);
            mBottomViews.setVisibility(View.VISIBLE);
        } else {
            pannelView.setVisibility(View.VISIBLE);
            mBottomViews.setVisibility(View.GONE);
        }
    }

    @Override
    Thread newStopWorkThread(int action) {
        return new StopWorkThread(this, action);
    }

    /** Same as captureSnapshot. */
    final void saveFrame(String path, boolean save2gallery, int inSampleSize) {
        captureSnapshot(path, save2gallery, inSampleSize);
    }

    /** Same as captureSnapshot: the device sends one stream, whose last frame is the second channel's cover too. */
    final void saveFrameFromHistory(String path, boolean save2gallery, int inSampleSize) {
        captureSnapshot(path, save2gallery, inSampleSize);
    }

    /** Same as updateVoiceIcons. */
    void updateVoiceButtons() {
        updateVoiceIcons();
    }

/**
 * Tears down a two-channel session away from the UI thread, then posts the follow-up with the same
 * status.
 */
static class StopWorkThread extends Thread {
    final LiveViewForArgus2Channel channel;
    final int status;

    StopWorkThread(LiveViewForArgus2Channel channel, int status) {
        this.channel = channel;
        this.status = status;
    }

    @Override
    public void run() {
        // Busy-wait until any of the worker flags is cleared
        boolean waiting;
        // All eleven flags are ANDed, so the wait ends when any one is false. They are read at
        // least once. If all stay true, no frame is saved and nothing is posted.
        for(waiting = true; waiting; waiting = this.channel.audioReady && this.channel.isCodecReady && this.channel.playbackActive && this.channel.isMuteRequested && this.channel.isAudioReceiving && this.channel.decoderRunning && this.channel.isBackPressed && this.channel.isRemoteActive && this.channel.isBluetoothOn && this.channel.isFullscreen && this.channel.isAlive2) {
            ;
        }

        Logger.d("VVV", "stopWork: flag=1");
        // Each channel gets its own cover file. For device id "ABC", channel one writes
        // "…ABC.livehome" and the history frame writes "…ABC2.livehome".
        this.channel.saveFrame(FileUtils.getRootDir(channel) + ServerConfig.liveViewCoverDir + this.channel.device.getDeviceId() + ".livehome", false, 2);
        this.channel.saveFrameFromHistory(FileUtils.getRootDir(channel) + ServerConfig.liveViewCoverDir + this.channel.device.getDeviceId() + "2.livehome", false, 2);
        Logger.d("VVV", "stopWork: flag=2");
        // Skipped when audioQueue3 (the player) is null.
        if (this.channel.audioQueue3 != null) {
            this.channel.audioQueue3.stop();
        }

        Logger.d("VVV", "stopWork: flag=3");
        this.channel.stopAECPlay();
        Logger.d("VVV", "stopWork: flag=4");
        if (this.channel.controlSocket != null) {
            this.channel.controlSocket.close();
        }

        Logger.d("VVV", "stopWork: flag=5");
        // Posted only after both frames are saved and everything is stopped and closed, so the UI
        // step never races the teardown.
        this.channel.handler.post(new StopWorkRunnable(this));
    }

/**
 * Runs on the thread behind handler after StopWorkThread has torn down both channels. The
 * thread's status picks the follow-up.
 */
static class StopWorkRunnable implements Runnable {
    final StopWorkThread thread;

    StopWorkRunnable(StopWorkThread thread) {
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
                this.thread.channel.mPlayBackground.setVisibility(View.VISIBLE);
                this.thread.channel.mPlayBackground2.setVisibility(View.VISIBLE);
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
                this.thread.channel.mPlayBackground.setVisibility(View.VISIBLE);
                this.thread.channel.mPlayBackground2.setVisibility(View.VISIBLE);
            }
        } else {
            this.thread.channel.finish();
        }

    }
}
}
}

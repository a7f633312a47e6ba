package com.dravivia.doorbell.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.ToastHelper;

/**
 * Live view of the devices outside the Argus line: the two-way screen (LiveViewForTwoWayIntercom)
 * with the older button bar (text buttons to talk, to switch the sound and to open the history)
 * and a reconnect button. Its layout puts that bar ahead of the two-way screen's layout (the
 * include), so its binding finds the buttons there and binds the two-way screen's views inside
 * the include first. Teardown runs through its own StopWorkThread.
 */
public class LiveView extends LiveViewForTwoWayIntercom {
    /** The button bar's views (the two-way screen's fields of these names are image buttons). */
    Button mAnswer;
    Button mAnswerLand;
    Button mVoice;
    Button mExitFullScreen;
    LinearLayout mBottomViews;
    TextView mLiveViewLED;
    TextView mLiveViewHis;
    TextView mNetSpeedL;
    TextView mInfoModel;
    TextView mInfoRate;
    TextView mInfoTime;
    TextView mLiveViewDotLand;
    RelativeLayout mReconnectViews;
    ImageButton mRecordLand;
    RelativeLayout mRecordLandViews;

    /** The button bar ahead of the two-way screen's layout. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID == R.layout.activity_live_intercom ? R.layout.activity_live_view : layoutResID);
    }

    @Override
    Thread newStopWorkThread(int action) {
        return new StopWorkThread(this, action);
    }

    /** Same as onAnswerClick: the talk button starts or stops talking. */
    void answerPorit() {
        onAnswerClick(mAnswer);
    }

    /** Same as onAnswerLandClick. */
    void answerLand() {
        onAnswerLandClick(mAnswerLand);
    }

    /** The reconnect button: the session is stopped, the device woken and connected again (stop 5). */
    void reconnectLiveView() {
        mReconnectViews.setVisibility(View.GONE);
        sendCommand(5);
    }

    /** Same as captureSnapshot. */
    final void saveSnapshot(String path, boolean save2gallery, int inSampleSize) {
        captureSnapshot(path, save2gallery, inSampleSize);
    }

    /** Same as openHistoricalVideos: what the screen opens after a stop with flag 1. */
    void handlePauseStop() {
        openHistoricalVideos();
    }

/**
 * Stops a LiveView session off the UI thread, then updates its views. Flag 2 or 4 finishes the
 * activity, 1 pauses, and 5 reconnects. Any other value only shows the background image.
 */
static class StopWorkThread extends Thread {

    final LiveView liveView;
    final int flag;

    StopWorkThread(LiveView liveView,int flag) {
        this.liveView = liveView;
        this.flag = flag;
    }

    @Override
    public void run() {

        // Busy-wait as long as every worker flag is still set
        while (liveView.audioReady && liveView.isCodecReady &&
                liveView.playbackActive && liveView.isMuteRequested && liveView.isAudioReceiving &&
                liveView.decoderRunning && liveView.isBackPressed && liveView.isRemoteActive &&
                liveView.isBluetoothOn && liveView.isFullscreen && liveView.isAlive2) {
        }

        // Reached as soon as any one worker flag goes false, so other workers may still be winding
        // down.
        Logger.d("VVV","stopWork: flag=1");
        // Saves the current frame as this device's cover image, named by serial number plus
        // ".livehome".
        liveView.saveSnapshot(FileUtils.getRootPath(liveView)+ ServerConfig.liveViewCoverDir+liveView.device.getSn()+".livehome", false, 2);

        Logger.d("VVV","stopWork: flag=2");
        if (liveView.audioQueue3 != null) {
            liveView.audioQueue3.stop();
        }

        Logger.d("VVV","stopWork: flag=3");
        liveView.stopAECPlay();

        Logger.d("VVV","stopWork: flag=4");
        if (liveView.controlSocket != null) {
            liveView.controlSocket.close();
        }

        Logger.d("VVV","stopWork: flag=5");
        // View changes must happen on the UI thread, hence the post to handler.
        liveView.handler.post(new Runnable() {
            @Override
            public void run() {

                Drawable drawable = liveView.getResources().getDrawable(R.mipmap.soundoff_big);
                liveView.mVoice.setBackground(drawable);
                liveView.mVoiceLand.setImageResource(R.mipmap.voice_off_land);
                liveView.mAnswer.setBackgroundResource(R.mipmap.answer);
                liveView.mAnswerLand.setBackgroundResource(R.mipmap.intercom_icon);

                // Only the reconnect case, flag 5, leaves the current toast showing.
                if (flag!=5) {
                    ToastHelper.dismiss();
                }

                if (flag==2 || flag==4) {
                    liveView.finish();
                }else if (flag==1) {
                    liveView.mPlayBackground.setVisibility(View.VISIBLE);
                    liveView.handlePauseStop();
                }else if (flag==5){

                    // Wakes the device, then registers the activity as listener and drops the peer
                    // link before reopening it. Callbacks from the new connection therefore reach
                    // this activity.
                    DeviceApi.wakeup(liveView.device.getSn());
                    P2PSession.getInstance(liveView).addListener(liveView);
                    P2PSession.getInstance(liveView).disconnectToPeer(liveView.device.getSn());
                    P2PSession.getInstance(liveView).connectToPeer(liveView.device.getSn());


                } else {
                    liveView.mPlayBackground.setVisibility(View.VISIBLE);
                }


            }
        });
    }
}
}

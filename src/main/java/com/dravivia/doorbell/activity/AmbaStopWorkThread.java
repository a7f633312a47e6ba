/*
 * Tears down an AMBA live-view session off the UI thread and then applies a follow-up action
 * chosen by flag. run spins while the screen's worker flags are set, saves a cover snapshot, stops
 * the audio queue and echo-cancelled playback, and closes the control socket. It then posts the
 * view changes to uiHandler, where flag decides whether the screen finishes, pauses and opens its
 * follow-up, or wakes and reconnects. The thread reads the activity's fields directly, and the
 * snapshot path reads device's serial number, so device must be set before start.
 */
package com.dravivia.doorbell.activity;

import android.view.View;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.ToastHelper;

class AmbaStopWorkThread extends Thread {
    final LiveViewForAMBADevice liveView;
    /**
     * The action chosen by the caller; it is read only inside the runnable posted at the end of
     * run.
     */
    final int flag;

    AmbaStopWorkThread(LiveViewForAMBADevice liveView, int flag) {
        this.liveView = liveView;
        this.flag = flag;
    }

    /**
     * The loop condition joins the flags with &&, so it ends as soon as any one of them reads
     * false.
     */
    public void run() {
        // Busy-wait as long as every worker flag is still set
        while (liveView.audioReady && liveView.isCodecReady && liveView.playbackActive &&
                liveView.isMuteRequested && liveView.isAudioReceiving && liveView.decoderRunning && liveView.isBackPressed &&
                liveView.isRemoteActive && liveView.isBluetoothOn && liveView.isFullscreen && liveView.isAlive2) {
        }

        // The numbers in these log lines count teardown steps; they do not print the flag field.
        Logger.d("VVV","stopWork: flag=1");
        // The cover is written under the app root's cover directory, named after the device serial
        // number with a ".livehome" suffix, at sample size 2.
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
        // View changes are made on the UI thread, so the last step is handed to uiHandler rather
        // than done here.
        liveView.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                liveView.mVoice.setCompoundDrawables(null, liveView.voiceOffDrawable, null, null);
                liveView.mVoiceLand.setImageResource(R.mipmap.voice_off_land);
                liveView.mAnswer.setBackgroundResource(R.mipmap.answer_lable_alpha);
                liveView.mAnswerLand.setBackgroundResource(R.mipmap.answer_lable_alpha);

                // Reconnect (5) keeps any toast on screen; every other action dismisses it.
                if (flag!=5) {
                    ToastHelper.dismiss();
                }

                if (flag==2|| flag==4) {
                    liveView.finish();
                } else if (flag==1) {
                    liveView.mPlayBackground.setVisibility(View.VISIBLE);
                    liveView.handlePauseStop();
                }else if (flag==5){
                    // The wakeup state is set before message 17 is sent, so the handler sees the
                    // new state; the listener is then registered again and the peer is
                    // disconnected before it is connected again with the same serial number.
                    liveView.wakeupState = LiveViewForAMBADevice.WakeupState.SendingWakeup;
                    liveView.uiHandler.sendEmptyMessage(17);

                    P2PSession.getInstance(liveView).addListener(liveView);
                    P2PSession.getInstance(liveView).disconnectToPeer(liveView.device.getSn());
                    P2PSession.getInstance(liveView).connectToPeer(liveView.device.getSn());

                }else {
                    liveView.mPlayBackground.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}

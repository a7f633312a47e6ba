package com.dravivia.doorbell.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.ToastHelper;

/**
 * Stops a LiveView session off the UI thread, then updates its views. Flag 2 or 4 finishes the
 * activity, 1 pauses, and 5 reconnects. Any other value only shows the background image.
 */
class StopWorkThread extends Thread {

    final LiveView liveView;
    final int flag;

    StopWorkThread(LiveView liveView,int flag) {
        this.liveView = liveView;
        this.flag = flag;
    }

    @Override
    public void run() {

        // Busy-wait as long as every worker flag is still set
        while (liveView.videoReceiveFlag && liveView.audioReceiveFlag &&
                liveView.videoDecodeFlag && liveView.audioDecodeFlag && liveView.audioSendFlag &&
                liveView.recordFlag && liveView.speedFlag && liveView.heartbeatFlag &&
                liveView.socketFlag && liveView.audioPlayFlag && liveView.talkFlag) {
        }

        // Reached as soon as any one worker flag goes false, so other workers may still be winding
        // down.
        Logger.d("VVV","stopWork: flag=1");
        // Saves the current frame as this device's cover image, named by serial number plus
        // ".livehome".
        liveView.saveSnapshot(FileUtils.getRootPath(liveView)+ ServerConfig.liveViewCoverDir+liveView.device.getSn()+".livehome", false, 2);

        Logger.d("VVV","stopWork: flag=2");
        if (liveView.audioPlayer != null) {
            liveView.audioPlayer.stop();
        }

        Logger.d("VVV","stopWork: flag=3");
        liveView.stopAECPlay();

        Logger.d("VVV","stopWork: flag=4");
        if (liveView.udpSocket != null) {
            liveView.udpSocket.close();
        }

        Logger.d("VVV","stopWork: flag=5");
        // View changes must happen on the UI thread, hence the post to uiHandler.
        liveView.uiHandler.post(new Runnable() {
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

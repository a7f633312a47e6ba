package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.util.Logger;

/**
 * Tears down a live session away from the UI thread, then posts the follow-up with the same
 * status.
 */
class LiveViewForArgus$StopWorkThread extends Thread {
    final LiveViewForArgus argus;
    final int status;

    LiveViewForArgus$StopWorkThread(LiveViewForArgus argus, int status) {
        this.argus = argus;
        this.status = status;
    }

    @Override
    public void run() {
        // Busy-wait until any of the worker flags is cleared
        boolean waiting;
        // The condition ANDs all eleven flags, so one false flag ends the wait. The flags are read
        // at least once. While all stay true, nothing below runs and nothing is posted.
        for(waiting = true; waiting; waiting = this.argus.videoDone && this.argus.videoSocketDone && this.argus.audioDone && this.argus.queueDone && this.argus.audioSocketDone && this.argus.audioEncodeDone && this.argus.parseDone && this.argus.frameDone && this.argus.pirDone && this.argus.frameCountDone && this.argus.talkDone) {
            ;
        }

        Logger.d("VVV", "stopWork: flag=1");
        // The cover frame is saved before audio stops and the socket closes. The path is root +
        // cover dir + device id + ".livehome", so id "ABC" gives "…ABC.livehome".
        this.argus.saveFrame(FileUtils.getRootDir(argus) + ServerConfig.liveViewCoverDir + this.argus.device.getDeviceId() + ".livehome", false, 2);
        Logger.d("VVV", "stopWork: flag=2");
        // Stopping is skipped when audioPlayer is null.
        if (this.argus.audioPlayer != null) {
            this.argus.audioPlayer.stop();
        }

        Logger.d("VVV", "stopWork: flag=3");
        this.argus.stopAECPlay();
        Logger.d("VVV", "stopWork: flag=4");
        if (this.argus.videoSocket != null) {
            this.argus.videoSocket.close();
        }

        Logger.d("VVV", "stopWork: flag=5");
        // This is posted last, so the UI follow-up sees audio stopped and the socket closed.
        this.argus.uiHandler.post(new LiveViewForArgus$StopWorkThread$StopWorkRunnable(this));
    }
}

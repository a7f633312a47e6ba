package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.util.Logger;

/**
 * Tears down a two-channel session away from the UI thread, then posts the follow-up with the same
 * status.
 */
class LiveViewForArgus2Channel$StopWorkThread extends Thread {
    final LiveViewForArgus2Channel channel;
    final int status;

    LiveViewForArgus2Channel$StopWorkThread(LiveViewForArgus2Channel channel, int status) {
        this.channel = channel;
        this.status = status;
    }

    @Override
    public void run() {
        // Busy-wait until any of the worker flags is cleared
        boolean waiting;
        // All eleven flags are ANDed, so the wait ends when any one is false. They are read at
        // least once. If all stay true, no frame is saved and nothing is posted.
        for(waiting = true; waiting; waiting = this.channel.audioEncodeRunning && this.channel.previewLoading && this.channel.videoRunning && this.channel.videoDecoding && this.channel.audioRunning && this.channel.audioDecodeRunning && this.channel.heartbeatRunning && this.channel.storageRunning && this.channel.statsRunning && this.channel.talkRunning && this.channel.statusRunning) {
            ;
        }

        Logger.d("VVV", "stopWork: flag=1");
        // Each channel gets its own cover file. For device id "ABC", channel one writes
        // "…ABC.livehome" and the history frame writes "…ABC2.livehome".
        this.channel.saveFrame(FileUtils.getRootDir(channel) + ServerConfig.liveViewCoverDir + this.channel.device.getDeviceId() + ".livehome", false, 2);
        this.channel.saveFrameFromHistory(FileUtils.getRootDir(channel) + ServerConfig.liveViewCoverDir + this.channel.device.getDeviceId() + "2.livehome", false, 2);
        Logger.d("VVV", "stopWork: flag=2");
        // Skipped when frameBuffer is null.
        if (this.channel.frameBuffer != null) {
            this.channel.frameBuffer.stop();
        }

        Logger.d("VVV", "stopWork: flag=3");
        this.channel.stopAECPlay();
        Logger.d("VVV", "stopWork: flag=4");
        if (this.channel.audioSocket != null) {
            this.channel.audioSocket.close();
        }

        Logger.d("VVV", "stopWork: flag=5");
        // Posted only after both frames are saved and everything is stopped and closed, so the UI
        // step never races the teardown.
        this.channel.uiHandler.post(new LiveViewForArgus2Channel$StopWorkThread$StopWorkRunnable(this));
    }
}

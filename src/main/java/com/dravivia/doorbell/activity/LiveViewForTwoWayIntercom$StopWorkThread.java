package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.audio.AudioPlayer;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;

import java.net.DatagramSocket;

/**
 * Runs session teardown on a worker thread, then posts StopWorkCallback, which uses fromWhere to
 * choose what the screen does next.
 */
class LiveViewForTwoWayIntercom$StopWorkThread extends Thread {
        final LiveViewForTwoWayIntercom activity;
        final int fromWhere;

        LiveViewForTwoWayIntercom$StopWorkThread(LiveViewForTwoWayIntercom activity, int fromWhere) {
            super();
            this.activity = activity;
            this.fromWhere = fromWhere;
        }

        @Override
        public void run() {
            // Spin as long as every one of these activity flags is still set
            while (activity.audioReady && activity.isCodecReady && activity.isPlaybackReady &&
                    activity.isMuteRequested && activity.isReceiving && activity.decoderRunning &&
                    activity.isBackPressed && activity.isRemoteActive && activity.isBluetoothOn &&
                    activity.isFullscreen && activity.isAlive2) {
            }
            // Reached only once at least one flag above reads false. The numbered log lines show
            // which teardown step was reached last.
            Logger.d("VVV", "stopWork: flag=" + 1);
            // The cover path is root + cover dir + device id + ".livehome". For example, id "A1"
            // gives "<root><dir>A1.livehome".
            String localPath = FileUtils.getRootPath(activity)
                    + ServerConfig.liveViewCoverDir
                    + activity.device.getDeviceId() + ".livehome";
            // The snapshot is taken before audio playback and the control socket are shut down
            // below.
            activity.captureSnapshot(localPath, false, 2);
            Logger.d("VVV", "stopWork: flag=" + 2);
            AudioPlayer audioQueue3 = activity.audioQueue3;
            if (audioQueue3 != null) audioQueue3.stop();
            Logger.d("VVV", "stopWork: flag=" + 3);
            activity.stopAECPlay();
            Logger.d("VVV", "stopWork: flag=" + 4);
            // The field is read once so the null check and close() act on the same socket.
            DatagramSocket controlSocket = activity.controlSocket;
            if (controlSocket != null) {
                controlSocket.close();
            }
            Logger.d("VVV", "stopWork: flag=" + 5);
            // View changes and finish() happen in the posted callback, not on this worker.
            activity.handler.post(new LiveViewForTwoWayIntercom$StopWorkThread$StopWorkCallback(this));
        }
    }

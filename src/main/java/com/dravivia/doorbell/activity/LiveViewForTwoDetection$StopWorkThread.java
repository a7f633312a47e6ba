package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.audio.AudioPlayer;

import java.net.DatagramSocket;

/**
 * Waits on the owner's flags, stops audio and closes the socket, then posts state to
 * PostStopRunnable so the UI steps run on the handler's thread.
 */
class LiveViewForTwoDetection$StopWorkThread extends Thread {
    final LiveViewForTwoDetection owner;
    final int state;

    LiveViewForTwoDetection$StopWorkThread(
            LiveViewForTwoDetection activity, int i) {
        owner = activity;
        state = i;
    }

    @Override
    public void run() {
        // Spin while every worker flag is still set.
        while (true) {
            boolean running = false;
            // The loop ends as soon as any one of these ten flags reads false. While all are true,
            // it spins with no sleep.
            if (owner.landscapeAllowed && owner.pendingVideo && owner.audioRunning &&
                    owner.decoderRunning && owner.videoRunning && owner.paused &&
                    owner.heartbeatRunning && owner.keepAliveRunning &&
                    owner.videoStarted && owner.receiverStarted) {
                running = true;
            }
            if (!running) break;
        }
        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=1");
        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=2");

        AudioPlayer player = owner.streamer;
        if (player != null) {
            player.stop();
        }

        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=4");
        DatagramSocket socket = owner.controlSocket;
        // Closing the socket also wakes any thread blocked in receive on it, and that thread gets
        // a SocketException.
        if (socket != null) {
            socket.close();
        }

        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=5");
        owner.handler.post(new LiveViewForTwoDetection$StopWorkThread$PostStopRunnable(this));
    }
}

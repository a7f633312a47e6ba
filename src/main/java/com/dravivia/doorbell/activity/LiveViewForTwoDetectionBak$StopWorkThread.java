/*
 * Runs the teardown of a LiveViewForTwoDetectionBak on its own thread. It waits until the owner's
 * worker flags are all clear, then stops the audio player and closes the report socket if each is
 * present. Last, it posts a PostStopRunnable to the owner's handler, so the state-specific
 * follow-up runs on that handler's thread. The state given to the constructor is only carried
 * through to that runnable.
 */
package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.audio.AudioPlayer;

import java.net.DatagramSocket;

class LiveViewForTwoDetectionBak$StopWorkThread extends Thread {
    final LiveViewForTwoDetectionBak owner;
    final int state;

    LiveViewForTwoDetectionBak$StopWorkThread(
            LiveViewForTwoDetectionBak activity, int i) {
        owner = activity;
        state = i;
    }

    @Override
    public void run() {
        // Spin while any worker flag is still set.
        boolean running;
        do {
            running = false;
            // The loop ends only once all ten of these flags read false. While any is true,
            // it spins with no sleep.
            if (owner.speakEnabled || owner.snapshotPending || owner.videoRunning
                    || owner.decoding || owner.audioRunning || owner.speakerOn
                    || owner.reportRunning || owner.keepAliveRunning
                    || owner.decoderStarted || owner.statusRunning) {
                running = true;
            }
        } while (running);
        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=1");
        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=2");

        // The player and the socket are each read into a local once, so the null check and the
        // call use the same reference.
        AudioPlayer player = owner.audioPlayer;
        if (player != null) {
            player.stop();
        }

        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=4");
        DatagramSocket socket = owner.reportSocket;
        if (socket != null) {
            socket.close();
        }

        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=5");
        owner.handler.post(
                new LiveViewForTwoDetectionBak$StopWorkThread$PostStopRunnable(this));
    }
}

/*
 * Tears down a LiveViewForTwoDetectionBak1 on a separate thread. It loops only while all ten of
 * the owner's is* flags are true at the same time. It then stops streamSession and closes
 * reportSocket when each is present. Finally, it posts the follow-up runnable to owner.handler,
 * carrying the state it was created with.
 */
package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.audio.AudioPlayer;

import java.net.DatagramSocket;

class LiveViewForTwoDetectionBak1$StopWorkThread extends Thread {
    final LiveViewForTwoDetectionBak1 owner;
    final int state;

    LiveViewForTwoDetectionBak1$StopWorkThread(
            LiveViewForTwoDetectionBak1 activity, int i) {
        owner = activity;
        state = i;
    }

    @Override
    public void run() {
        // Spin while every worker flag is still set.
        boolean running;
        do {
            running = false;
            // With &&, a single false flag ends the wait: for example, if only isDecoding is
            // false, the loop exits on its first pass.
            if (owner.isSpeakEnabled && owner.isSnapshotPending && owner.isVideoRunning
                    && owner.isDecoding && owner.isAudioRunning && owner.isSpeakerOn
                    && owner.isReportRunning && owner.isKeepAliveRunning
                    && owner.isDecoderStarted && owner.isStatusRunning) {
                running = true;
            }
        } while (running);
        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=1");
        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=2");

        // The player comes from owner.streamSession, which is typed as AudioPlayer, and is stopped
        // only when non-null.
        AudioPlayer player = owner.streamSession;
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
                new LiveViewForTwoDetectionBak1$StopWorkThread$PostStopRunnable(this));
    }
}

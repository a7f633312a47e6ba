package com.dravivia.doorbell.player;

/**
 * What a VideoPlayer tells its screen: the duration once a file is loaded, the position while it
 * plays (from the player's timer), the state changes and the end of the file. Positions and
 * durations are in milliseconds.
 */
public abstract class PlaybackCallbackBase {

    public static final int STATE_INVALID = -1;
    public static final int STATE_PLAYING = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_RESET = 2;
    public static final int STATE_COMPLETED = 3;

    public static String stateName(int state) {
        switch (state) {
            case STATE_PLAYING:
                return "PLAYING";
            case STATE_PAUSED:
                return "PAUSED";
            case STATE_RESET:
                return "RESET";
            case STATE_COMPLETED:
                return "COMPLETED";
            default:
                return "INVALID";
        }
    }

    public void onDurationChanged(int duration) {
    }

    public void onPositionChanged(int position) {
    }

    public void onStateChanged2(int state) {
    }

    public void onPlaybackCompleted() {
    }

    public void logMessage(String message) {
    }
}

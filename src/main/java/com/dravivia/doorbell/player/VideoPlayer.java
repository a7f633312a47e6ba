package com.dravivia.doorbell.player;

import android.view.SurfaceHolder;

/**
 * Plays one local video file on a surface: the history screens load a downloaded recording,
 * play, pause and seek it, and release the player when they close.
 */
public interface VideoPlayer {

    /** Loads the file and prepares it; the callback then hears its duration, or the invalid state when it cannot be played. */
    void setDataSource(String path);

    void setDisplay(SurfaceHolder holder);

    void play();

    void pause();

    /** Stops and loads the same file again, back at the start. */
    void reset();

    void seekTo(int position);

    boolean isPlaying();

    void release();
}

/*
 * Wraps one android MediaPlayer. It is created on the first setDataSource and reused until release
 * sets it back to null, after which the next setDataSource makes a new one. Loading prepares
 * synchronously and reports the duration and position 0. play starts a main-looper timer that
 * reports the position every PLAYBACK_POSITION_REFRESH_INTERVAL_MS while playing; pause, reset,
 * release and completion each remove it. Every report goes through the one settable
 * PlaybackCallbackBase and is skipped while it is null.
 */
package com.dravivia.doorbell.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * A VideoPlayer over android.media.MediaPlayer: the file is prepared when it is set, and while
 * it plays the position is reported every second.
 */
public class MediaPlayerHolder implements VideoPlayer {

    public static final int PLAYBACK_POSITION_REFRESH_INTERVAL_MS = 1000;

    /**
     * Bound to the main looper, so positionTask runs on the main thread whichever thread called
     * play.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private String path;
    private PlaybackCallbackBase callback;

    /**
     * Reschedules itself only while the player is playing, so it stops by itself once playback
     * stops; started at 0 ms it reports about 1000, 2000, 3000 ms and so on.
     */
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (callback != null) callback.onPositionChanged(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, PLAYBACK_POSITION_REFRESH_INTERVAL_MS);
            }
        }
    };

    public MediaPlayerHolder(Context context) {
        // The player needs no context of its own; the screens pass theirs.
    }

    public void setPlaybackCallback(PlaybackCallbackBase callback) {
        this.callback = callback;
    }

    private void log(String message) {
        if (callback != null) callback.logMessage(message);
    }

    private void state(int state) {
        if (callback != null) callback.onStateChanged2(state);
    }

    private void initializeMediaPlayer() {
        // Keeps a single player, so loading another file reuses it.
        if (mediaPlayer != null) return;
        mediaPlayer = new MediaPlayer();
        // The timer is removed first, then the duration is reported as the last position so the
        // screen shows the end, then COMPLETED, then onPlaybackCompleted.
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(positionTask);
            if (callback != null) callback.onPositionChanged(mp.getDuration());
            state(PlaybackCallbackBase.STATE_COMPLETED);
            if (callback != null) callback.onPlaybackCompleted();
            log("MediaPlayer playback completed");
        });
    }

    @Override
    public void setDataSource(String path) {
        this.path = path;
        initializeMediaPlayer();
        try {
            log("load() {1. setDataSource}");
            // MediaPlayer accepts setDataSource only in its idle state, so a reused player must be
            // reset before it takes the next file.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            log("load() {2. prepare}");
            // prepare blocks the calling thread until the file is ready or fails.
            mediaPlayer.prepare();
        } catch (Exception e) {
            log(e.toString());
            // Nothing to play: the screen hears that no file is loaded.
            release();
            state(PlaybackCallbackBase.STATE_INVALID);
            return;
        }
        if (callback != null) {
            callback.onDurationChanged(mediaPlayer.getDuration());
            callback.onPositionChanged(0);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            log("playbackStart()");
            mediaPlayer.start();
            state(PlaybackCallbackBase.STATE_PLAYING);
            // Removing before posting keeps a single position timer queued.
            handler.removeCallbacks(positionTask);
            handler.postDelayed(positionTask, PLAYBACK_POSITION_REFRESH_INTERVAL_MS);
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(positionTask);
            state(PlaybackCallbackBase.STATE_PAUSED);
            log("playbackPause()");
        }
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            log("playbackReset()");
            handler.removeCallbacks(positionTask);
            mediaPlayer.reset();
            // Reloads the stored path, which reports the duration and position 0 again.
            if (path != null) setDataSource(path);
            state(PlaybackCallbackBase.STATE_RESET);
        }
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            log(String.format("seekTo() %d ms", position));
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            handler.removeCallbacks(positionTask);
            mediaPlayer.release();
            // Null lets initializeMediaPlayer create a fresh player on the next load.
            mediaPlayer = null;
        }
    }
}

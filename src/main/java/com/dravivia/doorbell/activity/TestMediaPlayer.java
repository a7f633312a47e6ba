/*
 * Test screen that plays a fixed local video file on a SurfaceView through a MediaPlayerHolder,
 * with play, pause and reset buttons, a seek bar and a scrolling log. The player reports duration,
 * position, state and log text back through the inner PlaybackCallback, which updates the seek bar
 * and the log view. Dragging the seek bar pauses playback, seeks, and then resumes. The player is
 * released in onStop, unless the activity is being recreated for a configuration change while
 * playing; in that case release waits for onDestroy.
 */
package com.dravivia.doorbell.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.player.MediaPlayerHolder;
import com.dravivia.doorbell.player.PlaybackCallbackBase;
import com.dravivia.doorbell.player.VideoPlayer;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.ServerConfig;

public class TestMediaPlayer extends AppCompatActivity {
    /* Constant */
    // Video
    public static final String VIDEO_PATH = FileUtils.getRootDir(com.dravivia.doorbell.DoorbellApplication.getAppContext()) + ServerConfig.tempDir + "Test.mp4";

    SurfaceView surfaceView;

    private TextView logView;
    private SeekBar progressSeekBar;
    private ScrollView logScrollView;

    private VideoPlayer playbackController;
    /**
     * Set while the user drags the seek bar, so position reports from the player do not move the
     * thumb under the finger.
     */
    private boolean userSeeking = false;
    /** True when onStop left the player to be released in onDestroy during a rotation. */
    private boolean keptOverRotation = false;

    public class PlaybackCallback extends com.dravivia.doorbell.player.PlaybackCallbackBase
    {
        @Override
        public void onPlaybackCompleted()
        {
        }

        @Override
        public void onDurationChanged(int duration)
        {
            // The seek bar's range becomes the reported duration, so positions and user seeks
            // share the player's own units; for example, a duration of 60000 lets progress run
            // from 0 to 60000.
            progressSeekBar.setMax(duration);

            Log.d("MainActivity", String.format("setPlaybackDuration: setMax(%d)", duration));
        }

        @Override
        public void onPositionChanged(int position)
        {
            // Skipped while dragging, so the thumb follows the finger rather than playback.
            if (!userSeeking)
            {
                progressSeekBar.setProgress(position);

                Log.d("MainActivity", String.format("setPlaybackPosition: setProgress(%d)", position));
            }
        }

        @Override
        public void logMessage(String log)
        {
            Log.v("MainActivity", log);
            // logMessage can be reached before bindViews() has run, so the log view may still be
            // null.
            if (logView != null)
            {
                logView.append(log);
                logView.append("\n");

                // The scroll is posted so it runs after the appended text has been laid out;
                // scrolling at once could stop short of the new last line.
                logScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        logScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }

        @Override
        public void onStateChanged2(int newState)
        {
            logMessage(String.format("onStateChanged(%s)", PlaybackCallbackBase.stateName(newState)));
        }
    }

    /**
     * Each call builds a new MediaPlayerHolder with a fresh callback and replaces
     * playbackController. It is called from onCreate and again from surfaceCreated, so the holder
     * that gets the data source and display is the one made when the surface appears.
     */
    private void initializePlaybackController() {
        MediaPlayerHolder mediaPlayerHolder2 = new MediaPlayerHolder(TestMediaPlayer.this);
        Log.d("MainActivity", "initializePlaybackController: created MediaPlayerHolder");
        mediaPlayerHolder2.setPlaybackCallback(new PlaybackCallback());
        playbackController = mediaPlayerHolder2;
        Log.d("MainActivity", "initializePlaybackController: MediaPlayerHolder progress callback set");
    }

    private void setupSeekBarListener()
    {
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers the last position the user dragged to, so onStopTrackingTouch can seek
            // there again before resuming.
            int lastProgress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from onPositionChanged also arrive here; only user drags are
                // passed on to the player, so playback updates never feed back as seeks.
                if (fromUser) {
                    lastProgress = progress;

                    playbackController.seekTo(lastProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;

                // Pausing on touch keeps playback from moving the position while the user picks a
                // new one.
                playbackController.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                // Seeks once more to the final drag position and then resumes, so playback
                // restarts even if it was paused before the drag.
                playbackController.seekTo(lastProgress);
                playbackController.play();
            }
        });
    }

    private void bindViews() {
        logView = (TextView)findViewById(R.id.textView_log);
        Button playButton = (Button)findViewById(R.id.button_play);
        Button pauseButton = (Button)findViewById(R.id.button_pause);
        Button releaseButton = (Button)findViewById(R.id.button_reset);
        progressSeekBar = (SeekBar)findViewById(R.id.seekBar_progress);
        logScrollView = (ScrollView)findViewById(R.id.scrollView_log);

        /* Pause click listener */
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playbackController.pause();
            }
        });
        /* Play click listener */
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playbackController.play();
            }
        });
        /* Reset click listener */
        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playbackController.reset();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_only_layout);

        surfaceView = (SurfaceView) findViewById(R.id.activity_main_surfaceView);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The callback is registered before the surface exists; the data source and display are
        // set only when surfaceCreated runs.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                initializePlaybackController();
                // 设置文件路径
                playbackController.setDataSource(VIDEO_PATH);
                playbackController.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });

        // Views are bound before the seek bar listener is set, because setupSeekBarListener uses
        // progressSeekBar.
        bindViews();
        setupSeekBarListener();

        // Makes playbackController non-null for the buttons and onStop, even if the surface is
        // never created.
        initializePlaybackController();

        Log.d("MainActivity", "onCreate: finished");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("MainActivity", "onStart: create MediaPlayer");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // During a rotation the player is kept until onDestroy only while it is playing; in every
        // other case it is released on stop.
        if (isChangingConfigurations() && playbackController.isPlaying()) {
            keptOverRotation = true;
            Log.d("MainActivity", "onStop: don't release MediaPlayer as screen is rotating & playing");
        }
        else
        {
            playbackController.release();
            Log.d("MainActivity", "onStop: release MediaPlayer");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases only a player that was kept through onStop; in every other case onStop has
        // already released it.
        if (keptOverRotation) {
            keptOverRotation = false;
            playbackController.release();
            Log.d("MainActivity", "onDestroy: release MediaPlayer");
        }
    }
}

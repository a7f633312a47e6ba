/*
 * Plays one recorded video, passed in the launching intent, from a local copy, and downloads it
 * first through the presenter when no local copy exists. onCreate binds the views, reads the
 * record, installs the surface callback and the seek bar listener, builds the presenter and calls
 * startPlayback. startPlayback either plays the file after a short delay or opens a download
 * dialog, and that dialog's progress and completion arrive through the PlaybackView callbacks.
 * Each playVideo call releases the old player and builds a fresh MediaPlayerHolder. Its
 * PlaybackListener writes duration, position and playbackState back into shared fields, and the
 * buttons and the auto-hide timer branch on those fields.
 */
package com.dravivia.doorbell.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.player.MediaPlayerHolder;
import com.dravivia.doorbell.player.PlaybackCallbackBase;
import com.dravivia.doorbell.player.VideoPlayer;
import com.dravivia.doorbell.presenter.PlaybackPresenter;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.widget.LoadingDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class HistoricalVideosSupportSDCardPlayback extends BaseActivity implements PlaybackPresenter.PlaybackView {
    private static final String TAG = ">>>:HPlayback_";
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.sf)
    SurfaceView mSF;
    @BindView(R.id.play_bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(R.id.play_or_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;
    @BindView(R.id.time_pro)
    TextView mTimePro;
    @BindView(R.id.duration)
    TextView mDuration;
    @BindView(R.id.video_type)
    ImageView mType;
    @BindView(R.id.click_view)
    View mClickView;
    PlaybackPresenter presenter;
    /**
     * The record being shown, read from the intent in onCreate and dereferenced there, in
     * updateTypeIcon and in onPause without a null check; the seek and skip handlers still check
     * it.
     */
    VideoFile historyMsg;
    /**
     * Stays null until the first playVideo call and is replaced on every later one, which is why
     * the handlers check it before use.
     */
    private VideoPlayer player;

    /**
     * Duration and current position in milliseconds. position is written both by player reports
     * and by any seek bar change, and the five-second skips use it as their base.
     */
    int duration;
    int position;
    /**
     * Cleared when a download has to start or playback resets; startPlayback pauses the player
     * only while this is still true, so only the first download pauses.
     */
    boolean autoPlay = true;
    /**
     * Created with the activity on the UI thread, so every delayed task posted here runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Set in onCreate when the matching device's name, lower-cased, contains via.
     */
    private boolean isVIATS = false;
    /**
     * Doorbell and PIR videos get their own icons, and every other type gets the indoor icon.
     */
    private void updateTypeIcon() {
        if (historyMsg.getVideoType().equals(VideoType.Doorbell)) {
            mType.setImageResource(R.drawable.ic_actions_devices_doorbell_normal);
        } else if (historyMsg.getVideoType().equals(VideoType.PIR)) {
            mType.setImageResource(R.drawable.ic_actions_devices_pir_normal);
        } else {
            mType.setImageResource(R.drawable.ic_actions_devices_indoor_normal);
        }
    }

    /**
     * Builds a fresh player and attaches the shared playbackListener, so reports from whichever
     * player is current update this activity; playVideo calls it only after releasing the previous
     * player.
     */
    private void initPlaybackController() {
        final MediaPlayerHolder mediaPlayerHolder = new MediaPlayerHolder(this);
        Log.d(TAG, "initializePlaybackController: created MediaPlayerHolder");
        mediaPlayerHolder.setPlaybackCallback(playbackListener);
        player = mediaPlayerHolder;
        Log.d(TAG, "initializePlaybackController: MediaPlayerHolder progress callback set");
    }


    /**
     * Touching the bar pauses playback and cancels the auto-hide, and each drag step seeks at
     * once. Releasing seeks again to the last dragged value and resumes. userSeeking stays true
     * between touch start and stop, so player position reports do not move the thumb under the
     * finger.
     */
    private void setupSeekBar() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Kept across callbacks so onStopTrackingTouch re-seeks to the last dragged value; it
            // starts from the bar's progress at each touch.
            int lastPosition = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (historyMsg == null || player == null) {
                    return;
                }
                // Player-driven setProgress calls also land here with fromUser false, so position
                // follows the bar in both cases.
                position = progress;
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }
                lastPosition = progress;
                player.seekTo(lastPosition);
                // The bar is in milliseconds, so a drag to 65000 shows formatTime(65.0).
                mTimePro.setText(FileUtils.formatTime(lastPosition / 1000.f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (historyMsg == null || player == null) {
                    return;
                }
                userSeeking = true;
                lastPosition = seekBar.getProgress();
                player.pause();
                mPlayOrPause.setImageResource(R.drawable.ic_play);
                handler.removeCallbacks(hideControlsTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (historyMsg == null || player == null) {
                    return;
                }
                userSeeking = false;
                player.seekTo(lastPosition);
                player.play();
                mPlayOrPause.setImageResource(R.drawable.ic_pause);
                mTimePro.setText(FileUtils.formatTime(lastPosition / 1000.f));
                // The hide timer is re-armed only when the player last reported state 0; in any
                // other state the controls stay up.
                if (playbackState == 0) {
                    handler.postDelayed(hideControlsTask, 3000);
                }
            }
        });
    }

    private void showDownloadError() {
        Toast.makeText(this, "下载失败", Toast.LENGTH_LONG).show();
    }

    /**
     * Views inside the download dialog, replaced each time showDownloadDialog builds a new dialog.
     */
    ProgressBar progressBar;
    TextView progressText;

    /**
     * Reports are dropped unless the dialog is on screen, so progress arriving before it shows or
     * after it closes has no effect; a report of 42 sets the bar to 42 and the label to 42%.
     */
    private void updateProgressView(int percent) {
        if (loadingDialog == null || !loadingDialog.isShowing())
            return;
        if (historyMsg == null) {
            return;
        }
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }



    /**
     * Non-null once showDownloadDialog has run; while it is showing, a second dialog is not built.
     */
    Dialog loadingDialog;

    /**
     * Swaps the download dialog for a wait indicator, then after 150 ms deletes the local file and
     * leaves the screen. Setting downloadFinished makes a later onDownloadFinished return without
     * playing the deleted file.
     */
    private void cancelDownload(VideoFile historyRecord, View v) {
        loadingDialog.dismiss();
        LoadingDialog.show(this, R.string.please_wait);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FileUtils2.deleteFile(FileUtils2.getLocalPath(HistoricalVideosSupportSDCardPlayback.this, historyRecord));
                downloadFinished = true;
                onBackPressed();
            }
        }, 150);
    }

    /**
     * End-of-playback state: cancels the auto-hide, moves the bar to position (which
     * onPlaybackCompleted sets to duration), shows the play icon and leaves the controls visible.
     */
    private void resetPlayback() {
        handler.removeCallbacks(hideControlsTask);
        autoPlay = false;
        mSeekBar.setProgress(position);
        mPlayOrPause.setImageResource(R.drawable.ic_play);
        if (historyMsg != null)
            mTimePro.setText(FileUtils.formatTime(historyMsg.getDuration() / 1000L));
        showControls();
    }

    /**
     * A single shared instance, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private void hideControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
    }

    private void showControls() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
        mPlayBack5.setVisibility(View.VISIBLE);
        mPlayFont5.setVisibility(View.VISIBLE);
    }

    /**
     * Removing before posting keeps at most one hide pending from this path, and no timer is set
     * unless the state is 0.
     */
    private void showControlsTemporarily() {
        showControls();
        handler.removeCallbacks(hideControlsTask);
        if (playbackState == 0) {
            handler.postDelayed(hideControlsTask, 3000);
        }
    }

    /**
     * Size last passed to adjustVideoSize, starting at 1280x720; onConfigurationChanged passes it
     * back in to refit.
     */
    int videoWidth = 1280;
    int videoHeight = 720;

    // Fits the surface into the window while keeping the video's aspect ratio.
    private void adjustVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;

        // A product of 0 or 1 means there is no usable size, so the layout is left alone, though
        // the fields already hold the new values.
        if (videoWidth * videoHeight <= 1) {
            return;
        }
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // When the decor view's width and height disagree with the current orientation, they are
        // swapped so the fit uses the orientation's shape.
        if ((w > h && isPortrait) || (w < h && !isPortrait)) {
            int change = h;
            h = w;
            w = change;
        }
        float ratio = videoWidth / (float) videoHeight;
        // Letterbox fit. For a 1280x720 video (ratio about 1.78) in a 1080x1920 portrait window,
        // 1080/1920 is below the ratio, so the height becomes about 607 and the width stays 1080.
        // In a 2400x1080 landscape window, 2.22 is not below it, so the width becomes about 1920.
        if (w / (float) h < ratio) {
            h = (int) (w / ratio);
        } else {
            w = (int) (h * ratio);
        }
        if (surfaceHolder != null) {
            // The buffer keeps the video's own size, and only the view's layout size is scaled.
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
        ViewGroup.LayoutParams layoutParams = mSF.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        mSF.setLayoutParams(layoutParams);
        mSF.invalidate();
    }

    /**
     * Setting finishing stops onDestroy from sending the finish broadcast.
     */
    @OnClick(R.id.back)
    void onClickBack() {
        finishing = true;
        finish();
    }

    @OnClick(R.id.click_view)
    void onClickViewClick() {
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            showControlsTemporarily();
        } else {
            hideControls();
        }
    }

    /**
     * Refits the surface to the new window shape, reusing the last video size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustVideoSize(videoWidth, videoHeight);
    }

    /**
     * Both are captured in surfaceCreated. playVideo hands surfaceHolder to the player, so the
     * surface must exist before playback starts.
     */
    Surface surface;


    SurfaceHolder surfaceHolder;
    /**
     * Builds a non-cancellable 180x260 dp dialog with a progress bar and a cancel button.
     * Resetting downloadFinished lets this download's completion start playback.
     */
    private void showDownloadDialog(final VideoFile message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new Dialog(this, R.style.ProgressDialog);
        loadingDialog.setCancelable(false);
        downloadFinished = false;
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_playback_download, null);
        loadingDialog.setContentView(v);
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtils.dpToPx(this, 180);
        params.height = DisplayUtils.dpToPx(this, 260);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        progressBar = v.findViewById(R.id.download_progress_bar);
        progressText = v.findViewById(R.id.time_pro);
        v.findViewById(R.id.download_cancel).setOnClickListener(view -> cancelDownload(message, view));
        loadingDialog.show();
    }

    /**
     * With a local copy present, plays it after 500 ms. Otherwise it opens the download dialog and
     * asks the presenter to download after 100 ms, and playback then starts from
     * onDownloadFinished.
     */
    private void startPlayback(final VideoFile his) {
        final String localPath = FileUtils2.getLocalPath(this, his);
        if (FileUtils2.fileExists(localPath)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideo(localPath);
                }
            }, 500);
        } else {
            showDownloadDialog(his);
            if (autoPlay) {
                autoPlay = false;
                if (player != null) {
                    player.pause();
                }
                mPlayOrPause.setImageResource(R.drawable.ic_play);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.downloadVideo("", "");
                }
            }, 100);
        }
    }

    private boolean userSeeking = false;
    /**
     * Last state from onStateChanged2, -1 until the first report. playOrPause and every hide-timer
     * decision branch on it.
     */
    int playbackState = -1;
    /**
     * One listener instance shared by every player that playVideo creates.
     */
    PlaybackListener playbackListener = new PlaybackListener();

    /**
     * Turns player reports into updates of the activity's fields, seek bar and labels.
     */
    public class PlaybackListener extends PlaybackCallbackBase {

        @Override
        public void onDurationChanged(int duration) {
            // The bar's range is the duration in milliseconds, so bar values can go straight to
            // seekTo.
            mSeekBar.setMax(duration);
            HistoricalVideosSupportSDCardPlayback.this.duration = duration;
            Log.d(TAG, String.format("setPlaybackDuration: setMax(%d)",duration));
            // A reported duration is treated as playback having started, so the button switches to
            // the pause icon.
            mPlayOrPause.setImageResource(R.drawable.ic_pause);
            mDuration.setText(FileUtils.formatTime(HistoricalVideosSupportSDCardPlayback.this.duration / 1000.f));
        }

        private void updateSeekPosition(int position) {
            mSeekBar.setProgress(position);
            HistoricalVideosSupportSDCardPlayback.this.position = position;
            mTimePro.setText(FileUtils.formatTime(position / 1000.f));
        }

        @Override
        public void onPositionChanged(int position) {
            if (!userSeeking) {
                runOnUiThread(() -> updateSeekPosition(position));
                Log.d(">>>!", String.format("setPlaybackPosition: setProgress(%d)", (position)));
            }
        }

        @Override
        public void onPlaybackCompleted() {
            // position is set to the full duration first so resetPlayback moves the bar to the
            // end.
            position = duration;
            resetPlayback();
        }

        @Override
        public void onStateChanged2(final int state) {
            playbackState = state;
            logMessage(String.format("onStateChanged(%s)", PlaybackCallbackBase.stateName(state)));
        }

        @Override
        public void logMessage(String message) {
            Logger.info(TAG, message);
        }
    }

    /**
     * Release comes before rebuild so the old player is freed first. The data source and display
     * are set before play, and the three-second hide timer starts once play is requested.
     */
    void playVideo(String path) {
        if (player != null) {
            player.release();
        }
        initPlaybackController();
        player.setDataSource(path);
        player.setDisplay(surfaceHolder);
        player.play();
        handler.postDelayed(hideControlsTask, 3000);
    }

    @Override
    public void onDownloadProgress(int percent) {
        // Progress goes through runOnUiThread before the dialog views are touched.
        runOnUiThread(() -> updateProgressView(percent));
    }

    /**
     * finishing is set by the back paths, and when it is still false at destroy time onDestroy
     * broadcasts ACTION_FINISH_ACTIVITY. downloadFinished becomes true on cancel and turns a late
     * onDownloadFinished into a no-op.
     */
    boolean finishing = false;
    boolean downloadFinished = false;

    @Override
    public void onDownloadFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadFinished) {
                    return;
                }
                // A player that is already running is left alone rather than restarted.
                if (player != null && player.isPlaying()) {
                    Logger.info(TAG, "播放中。。。下载完了再次播放");
                    return;
                }

                // Plays from the same local path that startPlayback checked, now filled by the
                // download.
                playVideo(FileUtils2.getLocalPath(HistoricalVideosSupportSDCardPlayback.this, historyMsg));
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    handler.postDelayed(() -> dismissDialog(), 300);
                }
            }

            private void dismissDialog() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onDownloadFailed() {
        runOnUiThread(() -> showDownloadError());
    }

    /**
     * Presenter callbacks that need no action on this screen.
     */
    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onVideoReady(String videoPath, long duration) {
    }

    @Override
    public void onBackPressed() {
        // Also closes the shared wait indicator that cancelDownload shows.
        super.onBackPressed();
        finishing = true;
        if (LoadingDialog.isShowing())
            LoadingDialog.dismiss();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Immersive sticky mode hides the navigation bar, and it is applied only on devices that
        // have one.
        if (FileUtils.hasNavigationBar(getApplicationContext())) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(params);
        }
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_history_sdcard_playback);
        ButterKnife.bind(this);

        historyMsg = getIntent().getParcelableExtra("extra_playback_his_msg");

        // Look up the known device with the same id as the message's device
        Device key = new Device();
        key.setSn(historyMsg.getDeviceSn());
        List<Device> devices = DoorbellApplication.devices;
        // indexOf uses equals, so a key carrying only the serial matches only if Device equality
        // compares serials.
        if (devices != null && devices.size() > 0 && DoorbellApplication.devices.indexOf(key) >= 0) {
            List<Device> knownDevices = DoorbellApplication.devices;
            Device d = knownDevices.get(knownDevices.indexOf(key));
            if (d != null && !TextUtils.isEmpty(d.getName()) && d.getName().toLowerCase(Locale.US).contains("via")){
                isVIATS = true;
                Logger.debug(">>>>>","isVIATS = "+isVIATS);
            }
        }
        updateTypeIcon();
        mTitle.setText(historyMsg.getTitle());

        // The holder is kept once the surface exists, and playVideo reads it later.
        mSF.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder.getSurface();
                surfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        Logger.debug(">>>>>","mHisMsg.getDuration() = "+historyMsg.getDuration());
        setupSeekBar();
        // The presenter reports back through this activity's PlaybackView methods.
        presenter = new PlaybackPresenter(this, historyMsg, this);

        startPlayback(historyMsg);
    }

    @OnClick(R.id.save_media)
    void saveMedia() {
        if (FileUtils2.fileExists(FileUtils2.getLocalPath(this, historyMsg))) {
            FileUtils2.copyFile(this,
                    new File(FileUtils2.getLocalPath(this, historyMsg)),
                    new File(FileUtils2.getTempPath(historyMsg)));
            Toast.makeText(this, R.string.msg_transfer_complete, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving through onPause's own finish keeps finishing false, so the broadcast is sent
        // then as well.
        if (!finishing) {
            sendBroadcast(new Intent("ACTION_FINISH_ACTIVITY"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishing = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause ends the screen: the device is unbound and the activity finishes, so it is
        // never resumed.
        DeviceApi.unbind(historyMsg.getDeviceSn());
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause always finishes this screen, so pending tasks are not needed again.
        handler.removeCallbacksAndMessages(null);

        if (player == null) {
            return;
        }
        // The player survives only a configuration change during playback, and in every other case
        // it is released.
        if (isChangingConfigurations() && player.isPlaying()){
            Log.d(TAG, "onStop: don't release MediaPlayer as screen is rotating & playing");
        }else {
            player.release();
            Log.d(TAG, "onStop: release MediaPlayer");
        }
    }

    @OnClick(R.id.play_back_5)
    void playBack5() {
        if (historyMsg == null || player == null) {
            return;
        }
        int dur = position - 5000;
        if (dur <= 0) {
            dur = 0;
        }
        mPlayOrPause.setImageResource(R.drawable.ic_play);
        player.pause();
        mSeekBar.setProgress(dur);
        player.seekTo(dur);
        player.play();
        mPlayOrPause.setImageResource(R.drawable.ic_pause);
        showControlsTemporarily();
    }

    @OnClick(R.id.play_font_5)
    void playFont5() {
        if (historyMsg == null || player == null) {
            return;
        }
        int dur = position + 5000;
        if (dur >= duration) {
            dur = duration;
        }
        mPlayOrPause.setImageResource(R.drawable.ic_play);
        player.pause();
        mSeekBar.setProgress(dur);
        player.seekTo(dur);
        player.play();
        mPlayOrPause.setImageResource(R.drawable.ic_pause);
        showControlsTemporarily();
    }

    @OnClick(R.id.play_or_pause)
    void playOrPause() {
        // -1 is the initial value, and the state of a file the player could not open, so that case
        // starts over. States 3 and 1 resume, 0 pauses, and any other value does nothing.
        if (playbackState  == -1) {
            // Runs the local-file check again, so this either plays the copy or starts another
            // download.
            startPlayback(historyMsg);
        } else if (playbackState == 3) {
            player.play();
            mPlayOrPause.setImageResource(R.drawable.ic_pause);
            showControlsTemporarily();
        } else if (playbackState == 0) {
            player.pause();
            mPlayOrPause.setImageResource(R.drawable.ic_play);
        } else if (playbackState == 1) {
            player.play();
            showControlsTemporarily();
            mPlayOrPause.setImageResource(R.drawable.ic_pause);
        }
    }
}

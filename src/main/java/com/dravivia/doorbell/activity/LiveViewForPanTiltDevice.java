package com.dravivia.doorbell.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import com.dravivia.androidaec.EZAECSpeaker;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.api.StreamReceiver;
import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.EncodedFrame;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.monitor.DeviceMonitor;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.GifView;
import com.dravivia.doorbell.widget.RockerView;
import com.dravivia.doorbell.widget.SurfaceViewDrawShape;
import com.dravivia.doorbell.widget.ZoomLayout;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Live view screen for pan/tilt cameras.
 */
public class LiveViewForPanTiltDevice extends BaseActivity implements P2PSession.P2PClientCall {

    /**
     * Sets deviceNotified before the network call, so the flag is already true while notifyDevice
     * is still running or if it throws.
     */
    class NotifyDeviceRunnable implements Runnable {
        @Override
        public void run() {
            LiveViewForPanTiltDevice panTiltDevice = LiveViewForPanTiltDevice.this;
            panTiltDevice.deviceNotified = true;
            DeviceApi.notifyDevice(panTiltDevice.device.getSn());
        }
    }

    StreamReceiver firstStreamReceiver;
    private EZAECSpeaker aecSpeaker;
    DatagramSocket talkSocket;
    String sessionId;
    String p2pUid;
    StreamReceiver secondStreamReceiver;
    String relayServer;
    String relayToken;
    int wakeupCount;
    int connectState;
    int deviceType;
    AudioManager audioManager;
    int channelCount;
    String localIp;
    int natType;
    DeviceEventReceiver deviceEventReceiver;
    Device cachedDevice;
    MediaCodec audioEncoder;
    String snapshotPath;
    String recordPath;
    AlertDialog exitDialog;
    ObjectAnimator loadingAnimator;
    AlertDialog permissionDialog;
    AlertDialog networkDialog;
    AudioPlayer audioPlayer;
    AlertDialog upgradeDialog;
    InetAddress deviceAddress;
    @BindView(R.id.ll_battery)
    LinearLayout batteryLayout;
    @BindView(R.id.rl_remote)
    RelativeLayout bottomRemoteView;
    Thread videoReceiveThread;
    Thread videoDecodeThread;
    Thread audioReceiveThread;
    Thread audioPlayThread;
    Thread audioRecordThread;
    Thread audioSendThread;
    Thread heartbeatThread;
    String deviceSn;
    Thread speedThread;
    String deviceName;
    AlertDialog lowBatteryDialog;
    @BindView(R.id.my_jpeg_view)
    ImageView jpegImg;
    @BindView(R.id.jpegLayout)
    RelativeLayout jpegLayout;
    Thread jpegThread;
    String deviceMac;
    AlertDialog sdCardDialog;
    Device device;
    Thread connectThread;
    String firmwareVersion;
    private SurfaceHolder surfaceHolder;
    MediaCodec videoDecoder;
    String hardwareVersion;
    @BindView(R.id.ll_action_views)
    LinearLayout mActionViews;
    @BindView(R.id.btn_ans)
    ImageButton mAnswer;
    @BindView(R.id.btn_ans_landscape)
    ImageButton mAnswerLand;
    @BindView(R.id.iv_battery_land)
    ImageView mBatteryImg;
    @BindView(R.id.tv_battery)
    TextView mBatteryTV;
    @BindView(R.id.rl_bottom_views)
    RelativeLayout mBottomViews;
    @BindView(R.id.view_bottom_bg)
    View mBottomViewsBG;
    @BindView(R.id.view_click)
    View mClickView;
    @BindView(R.id.tv_cloud_storage_info)
    TextView mCouldStorgeDisable;
    @BindView(R.id.tv_debug_info_live_view)
    TextView mDebugInfoTV;
    @BindView(R.id.tv_device_alias)
    TextView mDeviceAlias;
    @BindView(R.id.btn_exit_full_screen)
    ImageButton mExitFullScreen;
    @BindView(R.id.btn_full_screen)
    ImageButton mFullScreen;
    @BindView(R.id.btn_liveview_go_his)
    ImageButton mGoHistoryLand;
    @BindView(R.id.tv_hold_talk_live_view)
    TextView mHoldTalkTV;
    @BindView(R.id.fl_info_views)
    RelativeLayout mInfoViews;
    @BindView(R.id.tv_dot)
    TextView mLiveViewDot;
    @BindView(R.id.ll_live_view_dot)
    RelativeLayout mLiveViewDotViews;
    @BindView(R.id.btn_liveview_go_his_land)
    ImageButton mLiveViewGoHis;
    @BindView(R.id.btn_liveView_led)
    ImageButton mLiveViewLED;
    @BindView(R.id.btn_liveView_led_land)
    ImageButton mLiveViewLEDLand;
    @BindView(R.id.rl_liveview_led)
    RelativeLayout mLiveViewLEDViews;
    @BindView(R.id.tv_net_speed)
    TextView mNetSpeed;
    @BindView(R.id.tv_net_speed_upload)
    TextView mNetSpeedUpload;
    @BindView(R.id.iv_play_background_live_view)
    ImageView mPlayBackground;
    @BindView(R.id.sv_play_layout_live_view)
    RelativeLayout mPlayViews;
    @BindView(R.id.iv_preview_resolution)
    ImageView mPreviewResolution;
    @BindView(R.id.rl_progress_bar_live_view)
    RelativeLayout mProgressBar;
    @BindView(R.id.rl_remote_controller_land)
    RelativeLayout mRemoteActionViewsLand;
    @BindView(R.id.ib_remote_display)
    ImageButton mRemoteLandDisplay;
    @BindView(R.id.btn_camera_screen_rotate)
    ImageButton mScreenLand;
    @BindView(R.id.image_view_soundPowerIndicator)
    ImageView mSoundPowerIndicator;
    @BindView(R.id.tv_speak_count_time)
    TextView mSpeakTimeCount;
    @BindView(R.id.tv_speak_count_time_landspace)
    TextView mSpeakTimeCountLand;
    @BindView(R.id.tv_speed_pb)
    TextView mSpeedPB;
    @BindView(R.id.tv_status_tip)
    TextView mStatusTips;
    @BindView(R.id.surface_view)
    SurfaceView mSurfaceView;
    @BindView(R.id.my_surface_view)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    @BindView(R.id.tv_textview_name)
    TextView mTextName;
    @BindView(R.id.rl_tips_views)
    RelativeLayout mTipsViews;
    @BindView(R.id.tv_play_name)
    TextView mTitle;
    @BindView(R.id.rl_title_views)
    RelativeLayout mTitleViews;
    @BindView(R.id.btn_camera_voice)
    ImageButton mVoice;
    @BindView(R.id.btn_camera_voice_land)
    ImageButton mVoiceLand;
    @BindView(R.id.tv_wifi_single)
    TextView mWiFiSingleTips;
    @BindView(R.id.iv_wifi_single)
    ImageView mWifiSingle;
    @BindView(R.id.ib_panTile)
    ImageButton mliveViewPanTilt;
    @BindView(R.id.myJpegZoomLayout)
    ZoomLayout myJpegZoomLayout;
    @BindView(R.id.myZoomLayout)
    ZoomLayout myZoomLayout;
    Surface surface;
    MediaCodec audioDecoder;
    String wifiSsid;
    @BindView(R.id.tv_net_status1)
    TextView netStatus1;
    @BindView(R.id.tv_net_status2)
    TextView netStatus2;
    @BindView(R.id.niceSpinner_screen)
    Spinner niceSpinnerScreen;
    String serverHost;
    String serverPort;
    String userName;
    private DeviceMonitor deviceMonitor;
    String userToken;
    @BindView(R.id.remote_down)
    Button remoteDownBt;
    @BindView(R.id.remote_down_land)
    Button remoteDownBtLand;
    @BindView(R.id.remote_left)
    Button remoteLeftBt;
    @BindView(R.id.remote_left_land)
    Button remoteLeftBtLand;
    @BindView(R.id.remote_middle)
    Button remoteMiddleBt;
    @BindView(R.id.remote_middle_land)
    Button remoteMiddleBtLand;
    @BindView(R.id.gv_remote_rotate)
    GifView remoteMiddleIm;
    @BindView(R.id.remote_right)
    Button remoteRightBt;
    @BindView(R.id.remote_right_land)
    Button remoteRightBtLand;
    @BindView(R.id.remote_up)
    Button remoteUpBt;
    @BindView(R.id.remote_up_land)
    Button remoteUpBtLand;
    @BindView(R.id.rv_remote_layout)
    RockerView rockerView;
    @BindView(R.id.rocker_view_land)
    RockerView rockerViewLand;
    BitmapFactory.Options bitmapOptions;
    String channelId;
    @BindView(R.id.surface_layout)
    RelativeLayout surfaceLayout;
    @BindView(R.id.surface_main)
    RelativeLayout surfaceMain;
    String streamKey;
    @BindView(R.id.lv_top_infos)
    LinearLayout topInfos;
    long receivedBytes;
    @BindView(R.id.tv_username)
    TextView usernameTv;
    long sentBytes;
    @BindView(R.id.ll_views_battery)
    LinearLayout viewsBattery;
    int frameWidth;
    @BindView(R.id.tv_wake_up_count)
    TextView wakeupCountTV;
    @BindView(R.id.rl_wifi)
    RelativeLayout wifiLayout;
    int frameHeight;
    DatagramSocket videoSocket;
    DatagramSocket audioSocket;
    final String logTag;
    final String sessionTag;
    int sampleRate;
    private boolean isPaused;
    private boolean isDestroyed;
    Handler mainHandler;
    long startTime;
    long connectTime;
    long firstFrameTime;
    long lastRecvTime;
    long lastSendTime;
    long lastSpeedTime;
    long wakeupTime;
    String statusText;
    boolean isFourThree;
    boolean isConnected;
    boolean isPlaying;
    boolean deviceNotified;
    boolean isRecording;
    boolean isExiting;
    long talkStartTime;
    boolean isMuted;
    boolean isFirstFrame;
    int[] bitrates;
    int infoLeftOffset;
    int maxRetry;
    private ConcurrentLinkedQueue<byte[]> videoFrameQueue;
    NotifyDeviceRunnable notifyDeviceRunnable;
    boolean isTouching;
    /**
     * Boxed Boolean, unlike the other flags, so it can also hold null.
     */
    long lastTouchTime;
    int reconnectCount;
    Boolean isAnswered;
    boolean hasVideo;
    boolean hasAudio;
    boolean isVoiceOn;
    boolean showDebugInfo;
    Handler uiHandler;
    boolean isDecoding;
    private long lastJpegTime;
    int decodeErrorCount;
    private Bitmap jpegBitmap;
    long lastFrameTime;
    boolean isReceiving;
    boolean isSending;
    int audioSeq;
    short audioChannelCount;
    boolean isAecEnabled;
    private ConcurrentLinkedQueue<byte[]> audioBufferQueue;
    boolean isTalkReady;
    boolean isSpeaking;
    boolean isHolding;
    int localPort;
    long uploadBytes;
    long downloadBytes;
    boolean isVideoStarted;
    boolean isAudioStarted;
    private ReentrantLock frameLock;
    List<EncodedFrame> recordedFrames;
    boolean isWakingUp;
    DecimalFormat speedFormat;
    long lastStatTime;
    boolean isLowBattery;
    int frameCount;
    int lostFrameCount;
    boolean isSdCardReady;
    boolean isCloudEnabled;
    boolean isUpgrading;
    boolean isCharging;
    boolean isOnline;
    int refreshInterval;
    boolean isJpegMode;
    long lastEventTime;
    String netSpeedText;
    int wifiLevel;
    int lastWifiLevel;
    String resolutionText;
    String noneText;
    boolean isFullScreen;
    long lastLedTime;
    boolean isReceiverRegistered;
    boolean isDialogShowing;
    boolean isWaking;
    boolean isPanTiltMoving;
    boolean isRemoteVisible;
    int talkSeconds;
    boolean exitRequested;
    boolean hasResumed;
    /**
     * Pan/tilt command codes. The touch listener uses the same literals 1 to 5 directly, so a
     * change here must be copied there.
     */
    private final int panTiltUp;
    private final int panTiltDown;
    private final int panTiltLeft;
    private final int panTiltRight;
    private final int panTiltStop;
    private boolean isSurfaceReady;
    boolean isStreamPaused;
    boolean isAudioFocused;
    int videoWidth;
    int videoHeight;
    boolean ledTurnedOn;
    boolean isSpeakerOn;
    boolean isSnapshotTaken;
    private View.OnTouchListener remoteTouchListener;
    Handler panTiltHandler;
    boolean firstStart;
    long lastPanTiltTime;
    long panTiltInterval;
    boolean canPanTilt;

    public LiveViewForPanTiltDevice() {
        logTag = "VVV";
        sessionTag = ">>>:RDSession:";
        sampleRate = 16000;
        isPaused = false;
        isDestroyed = false;
        // The no-argument Handler binds to the Looper of the constructing thread, which for an
        // activity is the main thread.
        mainHandler = new Handler() {};
        startTime = 0L;
        connectTime = 0L;
        firstFrameTime = 0L;
        lastRecvTime = 0L;
        lastSendTime = 0L;
        lastSpeedTime = 0L;
        wakeupTime = 0L;
        statusText = "";
        isFourThree = false;
        isConnected = false;
        isPlaying = false;
        deviceNotified = false;
        isRecording = false;
        isExiting = false;
        talkStartTime = 0L;
        isMuted = false;
        isFirstFrame = false;
        // Starts empty. Any code that indexes into it must run only after it has been replaced
        // with a filled array.
        bitrates = new int[0];
        infoLeftOffset = 0;
        maxRetry = 5;
        // Concurrent queues, so frames and audio buffers can be added and removed from different
        // threads without frameLock.
        videoFrameQueue = new ConcurrentLinkedQueue<>();
        notifyDeviceRunnable = new NotifyDeviceRunnable();
        isTouching = false;
        lastTouchTime = 0L;
        reconnectCount = 0;
        isAnswered = Boolean.FALSE;
        hasVideo = false;
        hasAudio = false;
        isVoiceOn = true;
        showDebugInfo = true;
        uiHandler = new Handler();
        isDecoding = false;
        lastJpegTime = 0L;
        decodeErrorCount = 0;
        jpegBitmap = null;
        lastFrameTime = 0L;
        isReceiving = false;
        isSending = false;
        audioSeq = 0;
        audioChannelCount = 1;
        isAecEnabled = false;
        audioBufferQueue = new ConcurrentLinkedQueue<>();
        isTalkReady = false;
        isSpeaking = false;
        isHolding = false;
        localPort = 12200;
        uploadBytes = 0L;
        downloadBytes = 0L;
        isVideoStarted = false;
        isAudioStarted = false;
        frameLock = new ReentrantLock();
        recordedFrames = new ArrayList<>();
        isWakingUp = false;
        // At most one decimal digit and no forced leading zero. For example, 12.34 formats as
        // "12.3" and 0.5 as ".5".
        speedFormat = new DecimalFormat("#.0");
        lastStatTime = 0L;
        isLowBattery = false;
        frameCount = 0;
        lostFrameCount = 0;
        isSdCardReady = false;
        isCloudEnabled = false;
        isUpgrading = false;
        isCharging = false;
        isOnline = false;
        refreshInterval = 1000;
        isJpegMode = false;
        lastEventTime = 0L;
        netSpeedText = "-KB/S";
        wifiLevel = -2;
        lastWifiLevel = -2;
        resolutionText = "-";
        noneText = "\u65e0";
        isFullScreen = false;
        lastLedTime = 0L;
        isReceiverRegistered = false;
        isDialogShowing = false;
        isWaking = false;
        isPanTiltMoving = false;
        isRemoteVisible = false;
        talkSeconds = 0;
        exitRequested = false;
        hasResumed = false;
        panTiltUp = 1;
        panTiltDown = 2;
        panTiltLeft = 3;
        panTiltRight = 4;
        panTiltStop = 5;
        isSurfaceReady = false;
        isStreamPaused = false;
        isAudioFocused = true;
        // Default 16:9 size, so resizeSurface has a usable ratio before the first frame reports a
        // real size.
        videoWidth = 1280;
        videoHeight = 720;
        ledTurnedOn = false;
        isSpeakerOn = false;
        isSnapshotTaken = false;
        // Maps the remote buttons to a pan/tilt direction: press starts moving, release stops
        remoteTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                LiveViewForPanTiltDevice panTiltDevice = LiveViewForPanTiltDevice.this;
                // 5 is the stop code. A touch on any view that is not one of the eight direction
                // buttons therefore stops movement on press.
                int direction = 5;
                if (view == panTiltDevice.remoteUpBt || view == panTiltDevice.remoteUpBtLand) {
                    direction = 1;
                } else if (view == panTiltDevice.remoteDownBt || view == panTiltDevice.remoteDownBtLand) {
                    direction = 2;
                } else if (view == panTiltDevice.remoteLeftBt || view == panTiltDevice.remoteLeftBtLand) {
                    direction = 3;
                } else if (view == panTiltDevice.remoteRightBt || view == panTiltDevice.remoteRightBtLand) {
                    direction = 4;
                }
                int actionMasked = event.getActionMasked();
                // Only DOWN and UP are acted on. MOVE events repeat nothing, since repetition is
                // done by panTiltHandler.
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    panTiltDevice.startPanTilt(direction);
                } else if (actionMasked == MotionEvent.ACTION_UP) {
                    panTiltDevice.stopPanTilt();
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling,
                // such as its pressed state, still runs.
                return false;
            }
        };
        // Repeats the pan/tilt command every 20 ms while the message keeps being posted
        panTiltHandler = new Handler() {
            @Override
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 1 is handled. The direction travels in the bundle under "panTilt"
                // and is resent unchanged on every repeat.
                if (msg.what == 1) {
                    Bundle bundle = msg.getData();
                    int command = bundle.getInt("panTilt");
                    LiveViewForPanTiltDevice.this.sendPanTiltCommand(command);
                    // A new Message is built because the delivered one is recycled once
                    // handleMessage returns and cannot be queued again. The bundle is shared
                    // between repeats.
                    Message message = new Message();
                    message.what = 1;
                    message.setData(bundle);
                    // Nothing here ends the loop. Each run reposts itself, so commands keep going
                    // out every 20 ms until the pending what == 1 message is removed from this
                    // handler.
                    LiveViewForPanTiltDevice.this.panTiltHandler.sendMessageDelayed(message, 20L);
                }
            }
        };
        firstStart = true;
        lastPanTiltTime = 0L;
        panTiltInterval = 1000L;
        canPanTilt = true;
    }

    private void toggleIrLed() {
        // The spinner is always shown for a fixed 3 s, whether or not the command below succeeds.
        mProgressBar.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        }, 3 * 1000);
        // Any status other than 1 is treated as off, so the new value is always 0 or 1.
        int status = (device.getIrLedStatus() == 1) ? 0 : 1;
        // The button reflects the new state before the command is sent. It does not wait for the
        // device to confirm.
        runOnUiThread(() -> updateLiveViewLed(status));

        DeviceApi.sendCommand(device.getSn(), "ir_led", status);

        // The local model is updated right after sending, so the next toggle flips from the
        // requested state rather than a confirmed one.
        device.setIrLedStatus(status);

        // Let other screens know the IR LED state changed
        Intent ledIntent = new Intent();
        ledIntent.setAction(DoorbellApplication.ACTION_LED_STATUS_CHANGED);
        ledIntent.putExtra("led_status", status);
        ledIntent.putExtra("sn", device.getSn());
        sendBroadcast(ledIntent);

        String username = PrefsUtils.getString(this, "login_username", "");
        DeviceApi.refreshDeviceInfo(username, device.getSn());
    }

    /**
     * Switches every control between the landscape and portrait sets. Views not touched in one
     * branch keep whatever the other branch last set.
     */
    private void applyOrientationLayout(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenUi(false);
            // Landscape clears isAudioFocused and portrait sets it again, so the flag follows the
            // current orientation.
            isAudioFocused = false;
            mVoice.setVisibility(View.GONE);
            mInfoViews.setVisibility(View.VISIBLE);
            mRemoteLandDisplay.setVisibility(View.VISIBLE);
            mBottomViews.setVisibility(View.GONE);
            mAnswer.setVisibility(View.GONE);
            mTitleViews.setVisibility(View.GONE);
            wakeupCountTV.setVisibility(View.GONE);
            mPreviewResolution.setVisibility(View.GONE);
            niceSpinnerScreen.setVisibility(View.GONE);
            mSpeakTimeCount.setVisibility(View.INVISIBLE);
            if (isSpeaking) {
                mSpeakTimeCountLand.setVisibility(View.VISIBLE);
            } else {
                mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
            }

            // Size the player to the aspect ratio once its width is known
            mPlayViews.post(new Runnable() {
                @Override
                public void run() {
                    int currentWidth = mPlayViews.getWidth();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                    if (LiveViewForPanTiltDevice.this.isFourThree) {
                        // Multiplying before dividing keeps integer precision. For a width of
                        // 1080, 4:3 gives 810 and 16:9 gives 607, since 607.5 is truncated.
                        params.height = currentWidth * 3 / 4;
                    } else {
                        params.height = currentWidth * 9 / 16;
                    }

                    // Landscape centres the player and clears the BELOW rule and margins that
                    // portrait sets, because RelativeLayout rules persist on the same params
                    // object.
                    params.removeRule(RelativeLayout.BELOW);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    params.topMargin = 0;
                    params.bottomMargin = 0;

                    mPlayViews.setLayoutParams(params);
                }
            });

            mGoHistoryLand.setVisibility(View.VISIBLE);
            mVoiceLand.setVisibility(View.VISIBLE);
            mScreenLand.setVisibility(View.VISIBLE);
            mRemoteLandDisplay.setVisibility(View.VISIBLE);
            mAnswerLand.setVisibility(View.VISIBLE);
            mExitFullScreen.setVisibility(View.VISIBLE);
            mFullScreen.setVisibility(View.GONE);
            mTextName.setVisibility(View.VISIBLE);
            mTipsViews.setVisibility(View.GONE);
            mDeviceAlias.setVisibility(View.GONE);
            topInfos.setOrientation(LinearLayout.HORIZONTAL);

            RelativeLayout.LayoutParams r_voice_landsapce = (RelativeLayout.LayoutParams) mScreenLand
                    .getLayoutParams();
            r_voice_landsapce.addRule(RelativeLayout.START_OF, R.id.tv_textview_name);
            mScreenLand.setLayoutParams(r_voice_landsapce);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomViewsBG.getLayoutParams();
            params.height = DisplayUtils.dp2px(this, 100.0F);
            mBottomViewsBG.setLayoutParams(params);

            RelativeLayout.LayoutParams l_batterypowerInfo = (RelativeLayout.LayoutParams) viewsBattery.getLayoutParams();
            l_batterypowerInfo.removeRule(RelativeLayout.ALIGN_PARENT_END);
            viewsBattery.setOrientation(LinearLayout.HORIZONTAL);
            viewsBattery.setLayoutParams(l_batterypowerInfo);

            mActionViews.setVisibility(View.GONE);

            params = (RelativeLayout.LayoutParams) mInfoViews.getLayoutParams();
            // These margins are raw pixels, while the portrait branch converts 10 dp. The same
            // numbers therefore look different on different screen densities.
            params.topMargin = 30;
            params.leftMargin = infoLeftOffset + 10;
            mInfoViews.setLayoutParams(params);

            // The tap target follows the mode: the JPEG layout for 4:3 content, the SurfaceView
            // otherwise. The listener is re-set on every landscape pass.
            if (isFourThree) {
                jpegLayout.setOnClickListener(view -> updateLayoutForOrientation(config, view));
            } else
                mSurfaceView.setOnClickListener(view -> updateLandscapeViews(config, view));

        } else {
            setFullScreenUi(true);
            myZoomLayout.setEnableMove(true);
            myJpegZoomLayout.setEnableMove(true);

            isAudioFocused = true;
            mVoice.setVisibility(View.VISIBLE);
            mFullScreen.setVisibility(View.VISIBLE);
            mInfoViews.setVisibility(View.VISIBLE);
            mBottomViews.setVisibility(View.VISIBLE);
            mAnswer.setVisibility(View.VISIBLE);
            mTitleViews.setVisibility(View.VISIBLE);
            wakeupCountTV.setVisibility(View.VISIBLE);
            mVoiceLand.setVisibility(View.GONE);
            mGoHistoryLand.setVisibility(View.GONE);
            mScreenLand.setVisibility(View.GONE);
            mPreviewResolution.setVisibility(View.GONE);
            mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
            if (isSpeaking) {
                mSpeakTimeCount.setVisibility(View.VISIBLE);
            } else {
                mSpeakTimeCount.setVisibility(View.INVISIBLE);
            }

            // Closes the landscape remote panel and resets its toggle icon, so that returning to
            // landscape starts with the panel closed.
            if (mRemoteActionViewsLand.getVisibility() == View.VISIBLE) {
                mRemoteLandDisplay.setBackgroundResource(R.mipmap.ic_remote_display_small);
                mRemoteActionViewsLand.setVisibility(View.GONE);
            }
            mRemoteLandDisplay.setVisibility(View.GONE);
            mLiveViewLEDLand.setVisibility(View.GONE);
            mAnswerLand.setVisibility(View.GONE);
            mExitFullScreen.setVisibility(View.GONE);

            // The spinner is only ever made visible here and only when getMultiScreen() is 1.
            // Otherwise it keeps whatever visibility it already had.
            if (device.getMultiScreen() == 1)
                niceSpinnerScreen.setVisibility(View.VISIBLE);

            // Size the player to the aspect ratio once its width is known
            mPlayViews.post(new Runnable() {
                @Override
                public void run() {
                    int currentWidth = mPlayViews.getWidth();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                    if (LiveViewForPanTiltDevice.this.isFourThree) {
                        params.height = currentWidth * 3 / 4;
                    } else {
                        params.height = currentWidth * 9 / 16;
                    }

                    // Portrait places the player under the title bar, so CENTER_IN_PARENT from
                    // landscape must be removed or the two rules would conflict.
                    params.addRule(RelativeLayout.BELOW, R.id.rl_title_views);
                    params.removeRule(RelativeLayout.CENTER_IN_PARENT);

                    if (LiveViewForPanTiltDevice.this.bitrates[1] > 1280) {
                        params.bottomMargin = 100;
                    }
                    mPlayViews.setLayoutParams(params);
                }
            });

            mTextName.setVisibility(View.GONE);
            mTipsViews.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(device.getAlias())) {
                mDeviceAlias.setVisibility(View.VISIBLE);

            }
            topInfos.setOrientation(LinearLayout.VERTICAL);

            // The bottom background is 38 dp in portrait against 100 dp in landscape. Both values
            // are converted from dp on each switch.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomViewsBG.getLayoutParams();
            params.height = DisplayUtils.dp2px(this, 38.0F);
            mBottomViewsBG.setLayoutParams(params);

            RelativeLayout.LayoutParams l_batterypowerInfo = (RelativeLayout.LayoutParams) viewsBattery.getLayoutParams();
            l_batterypowerInfo.addRule(RelativeLayout.ALIGN_PARENT_END);
            viewsBattery.setOrientation(LinearLayout.VERTICAL);
            viewsBattery.setLayoutParams(l_batterypowerInfo);
            mActionViews.setVisibility(View.VISIBLE);

            params = (RelativeLayout.LayoutParams) mInfoViews.getLayoutParams();
            params.topMargin = 0;
            params.leftMargin = DisplayUtils.dp2px(this, 10.0F);
            mInfoViews.setLayoutParams(params);
        }
    }

    // Fits the surface view to the video's aspect ratio inside the window
    private void resizeSurface(int videoWidth, int videoHeight) {
        // The size is stored before the guard, so even a rejected size replaces the previous one.
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // Rejects a size with a zero dimension, such as 0x720. It also avoids a zero divisor in
        // the ratio below.
        if (videoWidth * videoHeight <= 1) {
            return;
        }
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Ensures width >= height in landscape and width <= height in portrait, even if the decor
        // view still reports the other orientation's size.
        if (width > height && portrait || width < height && !portrait) {
            int swap = height;
            height = width;
            width = swap;
        }
        float ratio = (float) this.videoWidth / this.videoHeight;
        float windowWidth = width;
        float windowHeight = height;
        // Letterbox fit. In a 1080x2340 portrait window, 1280x720 video gives 1080x607. In a
        // 2340x1080 landscape window it gives 1920x1080.
        if (windowWidth / windowHeight < ratio) {
            height = (int) (windowWidth / ratio);
        } else {
            width = (int) (windowHeight * ratio);
        }
        if (surfaceHolder != null) {
            // The buffer keeps the video's own size. Only the view's layout size is scaled, so the
            // surface scales the picture to fit.
            surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
        }
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.invalidate();
    }

    private void turnOffIrLed() {
        // Turns the LED off only if it is on and either ledTurnedOn is set or auto-off is enabled
        // for the device.
        if (device.getIrLedStatus() == 1 && (ledTurnedOn || device.getIrLedAutoOff() == 1)) {
            // Unlike toggleIrLed, this neither updates the local model nor broadcasts. The refresh
            // call is the only follow-up.
            DeviceApi.sendCommand(device.getSn(), "ir_led", 0);
            DeviceApi.refreshDeviceInfo(PrefsUtils.getString(this, "login_username", ""), device.getSn());
        }
    }
}

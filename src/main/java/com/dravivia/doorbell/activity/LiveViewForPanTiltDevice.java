/*
 * Runs a live-view session for a pan-tilt doorbell camera. Once the device's address, ports and
 * key are known, connectDevice resolves the address, creates an AudioPlayer frame source, and
 * starts two UDP receive threads, an EZAECSpeaker, a talkback encoder thread and a talkback
 * sender. Each received packet is parsed with the key, checked for a resolution change and fed to
 * the frame source. Its callbacks start one audio playback path, queue frames for a MediaCodec
 * video decoder that renders to the SurfaceView, or show JPEG frames. The first P2P packet moves
 * the session from relay mode (isAudioEnabled) to P2P mode (isAudioStreaming), and the worker
 * loops run only while a mode flag is set and this activity is on top of ActivityStack. Pan-tilt
 * commands repeat through panTiltHandler, are throttled by commandInterval, and go out over P2P or
 * through a UDP queue; stopWork clears the flags and hands cleanup to StopWorkThread, whose
 * StopResultRunnable finishes, opens history or reconnects.
 */
package com.dravivia.doorbell.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.coderfly.ezmediautils.EZMediaUtils;
import com.dravivia.androidaec.EZAECCallback;
import com.dravivia.androidaec.EZAECSpeaker;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.api.StreamReceiver;
import com.dravivia.doorbell.framing.prefix.PacketPrefixer;
import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.ByteUtils;
import com.dravivia.doorbell.media.EncodedFrame;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.monitor.DeviceMonitor;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.ByteConverter;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.util.DialogHelper;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.util.TouchListener;
import com.dravivia.doorbell.video.H264SizeParser;
import com.dravivia.doorbell.video.H265SizeParser;
import com.dravivia.doorbell.widget.AudioCodec;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.GifView;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.RockerView;
import com.dravivia.doorbell.widget.SurfaceViewDrawShape;
import com.dravivia.doorbell.widget.ToastHelper;
import com.dravivia.doorbell.widget.ZoomLayout;
import com.dravivia.nat.Nat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live view screen for pan/tilt cameras.
 *
 * Live view for pan-tilt devices. It owns the audio decode and playback threads, the
 * capture-encode threads, the rocker controls and the quality spinner for the session.
 *
 * Live view for pan-tilt devices. Video is decoded with MediaCodec onto a surface, and talkback
 * audio is sent over UDP or the P2P session. The worker threads stop once this activity leaves the
 * top of the ActivityStack.
 *
 * Live view for a pan-tilt device. It registers as a P2P client callback, and stopWork removes
 * that listener.
 *
 * Background threads here (keep-alive, heartbeat, talk timer) share plain fields with the UI
 * thread. The keep-alive and heartbeat loops stop on their own once both isAudioEnabled and
 * isAudioStreaming are false, or once this activity is no longer on top of ActivityStack.
 */
public class LiveViewForPanTiltDevice extends BaseActivity implements P2PSession.P2PClientCall {

    /**
     * KCP receiver for the stream read by startAudioStream. It is created only when
     * DoorbellApplication.useKcp is on and is dropped when that receive loop ends.
     */
    StreamReceiver firstStreamReceiver;
    /**
     * Built by startAECPlay before any encoder thread starts. The encoder threads read
     * echo-cancelled microphone data from it, and the playback paths push decoded device audio
     * into it as far-end data.
     */
    private EZAECSpeaker aecSpeaker; // 音频回声消除库相关
    DatagramSocket talkSocket;
    String sessionId;
    String p2pUid;
    String relayServer;
    String relayToken;
    /**
     * Text form of the wake-up count from the state report. The stats thread shows it unless it is
     * empty or "-".
     */
    String wakeupCount;
    /**
     * Holds the err_no extra in parseIntent. onCreate later overwrites it with the first entry of
     * the screen size.
     */
    int connectState;
    int deviceType;
    AudioManager audioManager;
    int channelCount;
    String localIp;
    int natType;
    /**
     * Device picked in the new-event dialog. onDestroy opens the live view that fits it.
     */
    Device cachedDevice;
    /**
     * Hardware talkback encoder from initAudioEncoder. The startAecEncoder thread flushes, stops
     * and releases it when its loop ends.
     */
    MediaCodec audioEncoder;
    String snapshotPath;
    String recordPath;
    AlertDialog exitDialog;
    ObjectAnimator loadingAnimator;
    AlertDialog permissionDialog;
    AlertDialog networkDialog;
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
    /**
     * Device shown on this screen, set by parseIntent. After onCreate passes its null check, most
     * methods use it without checking again.
     */
    Device device;
    Thread connectThread;
    String firmwareVersion;
    /**
     * Holder of mSurfaceView. resizeSurface sets its fixed size only after setupPlayViewAndSurface
     * has assigned it.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Decoder created by startVideoDecoder. The decoder's own thread stops and releases it when
     * its loop ends.
     */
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
    /**
     * AAC or AMR-NB decoder from startAudioDecoder(byte[]). Its thread stops and releases it.
     */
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
    /**
     * Socket that the startAudioStream thread receives on. In KCP mode it also sends through it.
     * The socket is closed when that thread's loop ends.
     */
    DatagramSocket audioSocket;
    final String logTag;
    final String sessionTag;
    /**
     * Sample rate for talkback and playback. It is 16000 by default, and parseIntent changes it
     * per model before the codecs and the EZAECSpeaker are built.
     */
    int sampleRate;
    private boolean isPaused;
    private boolean isDestroyed;
    /**
     * Main-thread handler used only to put the sound power indicator back to its lowest image
     * shortly after each level update.
     */
    Handler handler;
    long startTime;
    long connectTime;
    long firstFrameTime;
    long lastRecvTime;
    long lastSendTime;
    long lastSpeedTime;
    long wakeupTime;
    String statusText;
    /**
     * Set by parseIntent for JPEG and JS2 models. These devices use the 4:3 JPEG view, the raw PCM
     * talkback path and the UDP talkback route.
     */
    boolean isFourThree;
    /**
     * Set only for models whose name starts with eken-db-z9. It selects the software AudioCodec
     * encoder and payload type 105 for talkback.
     */
    boolean isConnected;
    boolean isPlaying;
    boolean deviceNotified;
    boolean isRecording;
    boolean isExiting;
    long talkStartTime;
    boolean isMuted;
    boolean isFirstFrame;
    /**
     * Screen size array from DisplayUtils.getScreenSize, stored by updateScreenMargin. It starts
     * empty, and applyOrientationLayout reads index 1, so updateScreenMargin must run before the
     * first layout pass.
     */
    int[] bitrates;
    int infoLeftOffset;  // 补齐白边的距离
    int maxRetry;
    /**
     * Pan-tilt command packets waiting for the startAudioSender thread. sendPanTiltCommand fills
     * it while no P2P stream is up.
     */
    private ConcurrentLinkedQueue<byte[]> audioQueue;
    boolean isTouching;
    long lastTouchTime;
    int reconnectCount;
    /**
     * Makes connectDevice run once per session. The heartbeat-timeout branch clears it before
     * stopWork(5), so a later wake-up result can connect again.
     */
    Boolean isConnected2;
    boolean hasVideo;
    boolean hasAudio;
    boolean isVoiceOn;
    boolean showDebugInfo;
    /**
     * Main-thread handler for delayed UI work. onDestroy and ACTION_PROGRESS_DONE remove
     * everything still pending on it.
     */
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
    /**
     * Encoded or raw talkback chunks from the encoder threads, drained by the startSpeakerSender
     * thread. Every encoder start clears it first.
     */
    private ConcurrentLinkedQueue<byte[]> audioPacketQueue;
    boolean isTalkReady;
    boolean isSpeaking;
    boolean isHolding;
    int localPort;
    long uploadBytes;
    long downloadBytes;
    boolean isVideoStarted;
    boolean isAudioStarted;
    /**
     * Guards audioFrames across the frame-source callback, the video decode thread and
     * clearFrameBuffer.
     */
    private ReentrantLock frameLock;
    /**
     * Frames queued by onVideoFrame for the MediaCodec video decoder thread, oldest first.
     */
    List<EncodedFrame> audioFrames;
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
     * Direction codes used by the buttons and rockers: 1 up, 2 down, 3 left, 4 right. Code 5 is
     * sent by the reset dialog and is also the default when a touch comes from none of the
     * direction buttons.
     */
    private final int panTiltUp;
    private final int panTiltDown;
    private final int panTiltLeft;
    private final int panTiltRight;
    private final int panTiltStop;
    private boolean isSurfaceReady;
    boolean isStreamPaused;
    /**
     * True in portrait and false in landscape after applyOrientationLayout. It picks which
     * talk-time label is shown, and in startAudioDecoder(byte[]) it picks AMR-NB when true and AAC
     * when false.
     */
    boolean isAudioFocused;
    /**
     * Last size passed to resizeSurface. onConfigurationChanged passes it in again after each
     * rotation.
     */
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

    /**
     * Sets the field defaults and builds the button touch listener and both handlers. The handlers
     * use no explicit Looper, so they bind to the looper of the thread that builds the activity.
     */
    public LiveViewForPanTiltDevice() {
        logTag = "VVV";
        sessionTag = ">>>:RDSession:";
        sampleRate = 16000;
        isPaused = false;
        isDestroyed = false;
        handler = new Handler() {};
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
        // Stays empty until updateScreenMargin stores the screen size here.
        bitrates = new int[0];
        infoLeftOffset = 0;
        maxRetry = 5;
        audioQueue = new ConcurrentLinkedQueue<>();
        // Posted by answerCall 400 ms after a talk press. When it runs it opens the intercom and
        // sets exiting.
        keepAliveTask = new ConnectRunnable();
        isTouching = false;
        lastTouchTime = 0L;
        reconnectCount = 0;
        isConnected2 = Boolean.FALSE;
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
        audioPacketQueue = new ConcurrentLinkedQueue<>();
        isTalkReady = false;
        isSpeaking = false;
        isHolding = false;
        localPort = 12200;
        uploadBytes = 0L;
        downloadBytes = 0L;
        isVideoStarted = false;
        isAudioStarted = false;
        frameLock = new ReentrantLock();
        audioFrames = new ArrayList<>();
        isWakingUp = false;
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
        // Starts as portrait until applyOrientationLayout runs.
        isAudioFocused = true;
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
                // 5 is kept when the view matches none of the eight direction buttons.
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
                // Only DOWN and UP (or CANCEL) are acted on. MOVE events repeat nothing, since
                // repetition is done by panTiltHandler.
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    // Starts the repeating command. The first send still waits for the throttle in
                    // sendPanTiltCommand.
                    panTiltDevice.sendPanTiltCommand2(direction);
                } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                    // Stops the repeat and puts the one-second throttle back.
                    panTiltDevice.cancelReconnect();
                }
                // Returning false passes the event on to the button itself, so its pressed state
                // still shows.
                return false;
            }
        };
        // Repeats the pan/tilt command every 20 ms while the message keeps being posted
        panTiltHandler = new Handler() {
            @Override
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 1 is handled, and cancelReconnect removes exactly these messages.
                if (msg.what == 1) {
                    Bundle bundle = msg.getData();
                    int command = bundle.getInt("panTilt");
                    LiveViewForPanTiltDevice.this.sendPanTiltCommand(command);
                    // A new Message is built, because the one being handled goes back to the pool
                    // after this method returns.
                    Message message = new Message();
                    message.what = 1;
                    message.setData(bundle);
                    // Each pass reposts itself, so the chain runs until removeMessages(1) ends it.
                    // The throttle in sendPanTiltCommand decides how many of these passes actually
                    // send a command.
                    LiveViewForPanTiltDevice.this.panTiltHandler.sendMessageDelayed(message, 20L);
                }
            }
        };
        firstStart = true;
        lastPanTiltTime = 0L;
        panTiltInterval = 1000L;
        canPanTilt = true;
    }

    /**
     * Flips the IR LED between 1 and 0. It shows the progress bar for three seconds, redraws the
     * LED buttons, sends ir_led to the device, stores the new value on device, broadcasts the
     * change and syncs settings for the logged-in account.
     */
    private void toggleIrLed() {
        mProgressBar.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        }, 3 * 1000);
        // Any stored value other than 1 counts as off, so the new status becomes 1.
        int status = (device.getIrLedStatus() == 1) ? 0 : 1;
        runOnUiThread(() -> updateLiveViewLed(status));

        DeviceApi.setProperty(device.getSn(), "ir_led", status);

        device.setIrLedStatus(status);

        // Let other screens know the IR LED state changed
        Intent ledIntent = new Intent();
        ledIntent.setAction(DoorbellApplication.ACTION_LED_STATUS_CHANGED);
        ledIntent.putExtra("led_status", status);
        ledIntent.putExtra("sn", device.getSn());
        sendBroadcast(ledIntent);

        // An empty username is passed when none is stored.
        String username = PrefsUtils.getString(this, "login_username", "");
        DeviceApi.syncDeviceSettings(username, device.getSn());
    }

    /**
     * Rearranges the overlay for the given orientation. Landscape hides the portrait bars, centres
     * the player and shows the landscape controls. Any other orientation restores the portrait
     * layout below the title. It also sets isAudioFocused, which later picks the talk-time label
     * and an audio decoder type.
     */
    private void applyOrientationLayout(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape takes the false branch of setFullScreenUi, which adds window flag 1024;
            // portrait takes the true branch.
            setFullScreenUi(false);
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
            // While talking, the landscape timer label takes over. The portrait label is hidden
            // but keeps its text.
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
                        // For example, a width of 1600 px gives 1200 px at 4:3 or 900 px at 16:9.
                        params.height = currentWidth * 3 / 4;
                    } else {
                        params.height = currentWidth * 9 / 16;
                    }

                    // The player drops its portrait anchor below the title and is centred in its
                    // parent.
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

            // Places the rotate button just before the name text in landscape.
            RelativeLayout.LayoutParams r_voice_landsapce = (RelativeLayout.LayoutParams) mScreenLand
                    .getLayoutParams();
            r_voice_landsapce.addRule(RelativeLayout.START_OF, R.id.text_name);
            mScreenLand.setLayoutParams(r_voice_landsapce);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomViewsBG.getLayoutParams();
            // The bottom background is 100 dp tall behind the landscape controls, against 38 dp in
            // portrait.
            params.height = DisplayUtils.dp2px(this, 100.0F);
            mBottomViewsBG.setLayoutParams(params);

            RelativeLayout.LayoutParams l_batterypowerInfo = (RelativeLayout.LayoutParams) viewsBattery.getLayoutParams();
            l_batterypowerInfo.removeRule(RelativeLayout.ALIGN_PARENT_END);
            viewsBattery.setOrientation(LinearLayout.HORIZONTAL);
            viewsBattery.setLayoutParams(l_batterypowerInfo);

            mActionViews.setVisibility(View.GONE);

            params = (RelativeLayout.LayoutParams) mInfoViews.getLayoutParams();
            params.topMargin = 30;
            // infoLeftOffset keeps the info views clear of the side bars left by a 16:9 picture.
            // For example, an offset of 240 gives a left margin of 250 px.
            params.leftMargin = infoLeftOffset + 10;
            mInfoViews.setLayoutParams(params);

            // A tap on the video toggles the landscape overlay. 4:3 JPEG devices listen on the
            // JPEG layout, others on the SurfaceView.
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

            // Closes the landscape remote panel and resets its toggle icon before hiding the
            // toggle.
            if (mRemoteActionViewsLand.getVisibility() == View.VISIBLE) {
                mRemoteLandDisplay.setBackgroundResource(R.mipmap.ic_remote_display_small);
                mRemoteActionViewsLand.setVisibility(View.GONE);
            }
            mRemoteLandDisplay.setVisibility(View.GONE);
            mLiveViewLEDLand.setVisibility(View.GONE);
            mAnswerLand.setVisibility(View.GONE);
            mExitFullScreen.setVisibility(View.GONE);

            // The quality spinner comes back only for multi-screen devices. For other devices, a
            // spinner hidden in landscape stays hidden.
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

                    params.addRule(RelativeLayout.BELOW, R.id.title_pan);
                    params.removeRule(RelativeLayout.CENTER_IN_PARENT);

                    // bitrates holds the screen size array. When index 1 is over 1280 px, a 100 px
                    // bottom margin is added.
                    if (LiveViewForPanTiltDevice.this.bitrates[1] > 1280) {
                        params.bottomMargin = 100;
                    }
                    mPlayViews.setLayoutParams(params);
                }
            });

            mTextName.setVisibility(View.GONE);
            mTipsViews.setVisibility(View.VISIBLE);
            // The alias line returns only when the device has an alias.
            if (!TextUtils.isEmpty(device.getAlias())) {
                mDeviceAlias.setVisibility(View.VISIBLE);

            }
            topInfos.setOrientation(LinearLayout.VERTICAL);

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
            // In portrait the info views sit 10 dp from the left instead of at the landscape
            // offset.
            params.leftMargin = DisplayUtils.dp2px(this, 10.0F);
            mInfoViews.setLayoutParams(params);
        }
    }

    // Fits the surface view to the video's aspect ratio inside the window
    private void resizeSurface(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // A product of 0 or 1 means there is no usable size. The values are still stored above
        // before the method returns.
        if (videoWidth * videoHeight <= 1) {
            return;
        }
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps the decor size when it does not match the current orientation, so the fit below
        // uses the sides of the new orientation.
        if (width > height && portrait || width < height && !portrait) {
            int swap = height;
            height = width;
            width = swap;
        }
        float ratio = (float) this.videoWidth / this.videoHeight;
        float windowWidth = width;
        float windowHeight = height;
        // When the window is narrower than the video, the height is cut to fit the width;
        // otherwise the width is cut to fit the height. For example, a 2400x1080 window with
        // 1280x720 video gives 2.22 against 1.78, so the width becomes 1080 x 1.78 = 1920 and the
        // height stays 1080.
        if (windowWidth / windowHeight < ratio) {
            height = (int) (windowWidth / ratio);
        } else {
            width = (int) (windowHeight * ratio);
        }
        if (surfaceHolder != null) {
            // The surface buffer keeps the video's own size while the view is scaled.
            surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
        }
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.invalidate();
    }

    /**
     * Switches the IR LED off on the device when leaving. This happens only if the LED is on and
     * either ledTurnedOn or the device's auto-off flag is set. The local device copy is not
     * changed.
     */
    private void turnOffIrLed() {
        if (device.getIrLedStatus() == 1 && (ledTurnedOn || device.getIrLedAutoOff() == 1)) {
            DeviceApi.setProperty(device.getSn(), "ir_led", 0);
            DeviceApi.syncDeviceSettings(PrefsUtils.getString(this, "login_username", ""), device.getSn());
        }
    }


	/**
	 * Blinking live-dot animator from initDotAnimator. stopDotAnimation sets it to null, and after
	 * that enableControlsAfterDelay no longer shows the dot.
	 */
	ObjectAnimator dotAnimator;

	/**
	 * Set by startUdpSendThread. Once it is set, startAudioStream and p2pReceiveDataCall do not
	 * start a second heartbeat thread.
	 */
	boolean isRotated;

	/**
	 * Parses and buffers incoming frames and calls the listener set in startStreamReceiver. It is
	 * replaced with a new instance on every resolution switch.
	 */
	AudioPlayer frameSource;

	/**
	 * Resolution level from the last parameter set: 0 is unknown, 1 is below 1080 lines, 2 is 1080
	 * lines or more. Levels 1 and 2 match spinner positions 0 and 1.
	 */
	int frameCount3;

	/**
	 * True while the startSpeakerSender thread is running.
	 */
	boolean hasPreview;

	long lastFrameTime2;

	/**
	 * Bytes received by the startAudioStream loop, plus P2P data of types 97, 101 and 103. The
	 * stats thread turns its growth into a speed.
	 */
	long audioBytes;
	/**
	 * True while the startVideoStream receive thread is running.
	 */
	boolean isZoomed;
	/**
	 * Time of the first receive attempt in the startAudioStream loop, set once per run.
	 */
	long audioStartTime;
	/**
	 * Set in onDestroy. It ends the Bluetooth poll thread started by monitorBluetoothAudio.
	 */
	boolean isFinishing;

	/**
	 * Turns true on the first parsed frame of type 0x64 (100) and never goes back. It selects the
	 * H.265 size parser and the H.265 snapshot decoder.
	 */
	boolean useH265;

	int errorCode;
	/**
	 * Gates the hold-to-talk handlers. It is set when the first video or JPEG frame is shown, and
	 * by the speak-state broadcasts.
	 */
	boolean answerEnabled;
	/**
	 * True from answerCall until endCall. The talk timer thread runs while it is set.
	 */
	boolean isReady;

	/**
	 * KCP receiver for the startVideoStream socket, created only when useKcp is on.
	 */
	StreamReceiver networkHelper;

	/**
	 * Upper-cased wakeup_type extra from the launching intent.
	 */
	String streamHost;
	AlertDialog alertDialog;
	DeviceEventReceiver networkReceiver;

	AlertDialog confirmDialog;

	AlertDialog confirmDialog2;

	/**
	 * Device port used for talkback, heartbeats, statistics and pan-tilt commands, taken from the
	 * wake-up data.
	 */
	int speakPort;

	String natInfo;

	/**
	 * Packets counted by the startAudioStream loop and for P2P types 96, 100 and 105. Heartbeats
	 * also send it as the received count.
	 */
	int audioFrames2;
	/**
	 * Decides whether decoded device audio is played: the playback threads hand it to aecSpeaker
	 * only while this is true. It also gates the startVideoStream feed. toggleMic flips it,
	 * endCall sets it, and answerCall sets it from the device status.
	 */
	boolean isKeyFrameRequested;

	/**
	 * Relay-mode flag. connectDevice sets it; the first P2P packet or stopWork clears it. The UDP
	 * receive loops and the sync loops run only while it is set.
	 */
	boolean isAudioEnabled;
	long videoBytes;
	/**
	 * Set once the startVideoStream loop has started its sync loop. p2pReceiveDataCall clears it,
	 * which ends that loop.
	 */
	boolean isMotionDetected;
	/**
	 * Set once the startAudioStream loop has started its sync loop. p2pReceiveDataCall clears it,
	 * which ends that loop.
	 */
	boolean audioPortBound;
	private ConcurrentLinkedQueue<byte[]> packetQueue;
	boolean disconnectHandled;

	private int CMD_TILT;
	private int CMD_ZOOM;

	/**
	 * Receives a stream on a new UDP socket, from port readSize on remoteAddress. Parsed frames go
	 * to frameSource only while isKeyFrameRequested is set. The loop runs while isAudioEnabled
	 * holds and this activity is on top, and each 100 ms receive timeout brings it back to that
	 * check. connectDevice passes audioPort here.
	 */
	private void startVideoStream(int readSize) {
		isZoomed = true;
		// With KCP, raw datagrams go to networkHelper and only its reassembled output is parsed.
		// Its outgoing segments are sent back through speakerSocket.
		if (DoorbellApplication.useKcp) {
			networkHelper = new StreamReceiver(device.getSn(), new StreamReceiver.StreamCallback() {
				@Override
				public void onReceive(String peerId, byte[] data, int length) {
					// Frames that arrive after relay mode ends are dropped.
					if (data == null || data.length < 1 || !isAudioEnabled) return;
					ByteUtils frameData = ByteUtils.parse(data, decryptKey);
					if (frameData == null || !isKeyFrameRequested) return;
					frameSource.feed(frameData);
				}

				@Override
				public void onOutput(byte[] data, int bytesSent) {
					if (!isAudioEnabled) return;
					try {
						DatagramPacket packet = new DatagramPacket(data, data.length,
								LiveViewForPanTiltDevice.this.remoteAddress, readSize);
						speakerSocket.send(packet);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
		videoReceiveThread = new Thread() {
			@Override
			public void run() {
				// The socket's 100 ms timeout from createUdpSocket stops receive from blocking
				// past a flag change.
				speakerSocket = createUdpSocket();
				videoBytes = 0;
				audioFrames3 = 0;
				byte[] audioBuffer = new byte[1600];
				while (isAudioEnabled
						&& ActivityStack.getInstance().getTopActivity() != null
						&& ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {
					try {
						System.currentTimeMillis();
						// The first pass starts the two-second sync loop with mode 2. startPanLoop
						// sets isMotionDetected, so the loop starts only once.
						if (!isMotionDetected) {
							startPanLoop(readSize, speakerSocket);
						}
						// receive overwrites the address and port on the packet, so only the
						// buffer matters here.
						DatagramPacket packet = new DatagramPacket(audioBuffer, audioBuffer.length,
								LiveViewForPanTiltDevice.this.remoteAddress, readSize);
						speakerSocket.receive(packet);
						int packetSize = packet.getLength();
						byte[] packetData = packet.getData();
						if (packetData == null) continue;
						// The data is copied at the received length, because audioBuffer is reused
						// for the next receive.
						byte[] packetCopy = new byte[packetSize];
						System.arraycopy(packetData, 0, packetCopy, 0, packetSize);
						if (DoorbellApplication.useKcp) {
							networkHelper.input(packetCopy, packetSize);
							videoBytes += packetSize;
							audioFrames3++;
							continue;
						}
						// Without KCP, only packets whose first byte is -128 (0x80) are parsed;
						// all others are dropped.
						if (packetData[0] == -128) {
							ByteUtils frameData = ByteUtils.parse(packetCopy, decryptKey);
							if (frameData == null) continue;
							audioFrames3++;
							videoBytes += packetSize;
							if (isKeyFrameRequested) {
								frameSource.feed(frameData);
							}
						}
					} catch (IOException e) { }
				}
				// Clears the running flag that StopWorkThread checks.
				isZoomed = false;
				if (networkHelper != null) {
					networkHelper = null;
				}
				if (speakerSocket != null) {
					speakerSocket.close();
				}
			}
		};
		videoReceiveThread.start();
	}
	/**
	 * True while the startAudioStream receive thread is running.
	 */
	boolean audioRunning;

	/**
	 * Packets counted by the startVideoStream loop and for P2P types 97, 101 and 103.
	 */
	int audioFrames3;
	boolean connectFailed;
	/**
	 * Socket shared by the heartbeat thread and the statistics receive thread. StopWorkThread
	 * closes it.
	 */
	DatagramSocket socket;
	/**
	 * Encoder thread of whichever talkback path was started.
	 */
	Thread ackThread;
	/**
	 * Thread of whichever audio playback path was started last.
	 */
	Thread sendThread;
	/**
	 * Socket of the startVideoStream loop, closed when that loop ends.
	 */
	DatagramSocket speakerSocket;
	int audioBitrate;

	/**
	 * Main receive path. It opens its own socket to port on remoteAddress and starts, once per
	 * view, the heartbeat and statistics threads on a second socket and the account heartbeat. It
	 * then parses each packet, checks it for a resolution change and feeds it to frameSource.
	 * connectDevice passes videoPort here.
	 */
	private void startAudioStream(int port) {
		audioRunning = true;
		if (DoorbellApplication.useKcp) {
			firstStreamReceiver = new StreamReceiver(device.getSn(), new StreamReceiver.StreamCallback() {
				@Override
				public void onReceive(String peerId, byte[] data, int length) {
					if (data == null || data.length < 1 || !isAudioEnabled) return;
					ByteUtils frameData = ByteUtils.parse(data, decryptKey);
					if (frameData == null) return;
					// Type 0x64 switches size parsing to H.265 for the rest of the session.
					if (!useH265 && frameData.getType() == 0x64) {
						useH265 = true;
					}
					// Drop the frame when handling it changed the resolution
					int resolution = frameCount3;
					adjustResolutionFromFrame(frameData);
					if (resolution != frameCount3) return;
					frameSource.feed(frameData);
				}

				@Override
				public void onOutput(byte[] data, int bytesSent) {
					if (!isAudioEnabled) return;
					try {
						DatagramPacket packet = new DatagramPacket(data, data.length,
								LiveViewForPanTiltDevice.this.remoteAddress, port);
						audioSocket.send(packet);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
		audioReceiveThread = new Thread() {
			@Override
			public void run() {
				audioSocket = createUdpSocket();
				// isRotated is set inside startUdpSendThread, so these threads start once.
				// p2pReceiveDataCall checks the same flag.
				if (!isRotated) {
					socket = createUdpSocket();
					startUdpSendThread(socket, speakPort);
					startReceiveThread(socket, speakPort);
				}
				// startLoginThread sets isLedOn, so the account heartbeat starts only once.
				if (!isLedOn) {
					startLoginThread();
				}
				audioStartTime=0;
				audioBytes = 0;
				audioFrames2 = 0;
				byte[] audioBuffer = new byte[1600];
				while (isAudioEnabled
						&& ActivityStack.getInstance().getTopActivity() != null
						&& ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {
					try {
						System.currentTimeMillis();
						// The first pass starts the two-second sync loop with mode 1.
						if (!audioPortBound) {
							startTiltLoop(port, audioSocket);
						}
						if (audioStartTime == 0) {
							audioStartTime = System.currentTimeMillis();
						}
						DatagramPacket packet = new DatagramPacket(audioBuffer, audioBuffer.length,
								LiveViewForPanTiltDevice.this.remoteAddress, port);
						audioSocket.receive(packet);
						int packetSize = packet.getLength();
						byte[] packetData = packet.getData();
						if (packetData == null) continue;
						byte[] packetCopy = new byte[packetSize];
						System.arraycopy(packetData, 0, packetCopy, 0, packetSize);
						if (DoorbellApplication.useKcp) {
							firstStreamReceiver.input(packetCopy, packetSize);
							audioBytes += packetSize;
							audioFrames2++;
							continue;
						}
						// Same first-byte filter as the loop in startVideoStream.
						if (packetCopy[0] == -128) {
							ByteUtils frameData = ByteUtils.parse(packetCopy, decryptKey);
							if (frameData == null) continue;
							if (!useH265 && frameData.getType() == 0x64) {
								useH265 = true;
							}
							// Drop the frame when handling it changed the resolution
							int resolution = frameCount3;
							adjustResolutionFromFrame(frameData);
							if (resolution != frameCount3) continue;
							frameSource.feed(frameData);
							// Bytes and packets are counted only for frames that were fed. In the
							// KCP branch above, every datagram is counted.
							audioBytes += packetSize;
							audioFrames2++;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				audioRunning = false;
				if (firstStreamReceiver != null) {
					firstStreamReceiver = null;
				}
				if (audioSocket != null) {
					audioSocket.close();
				}
			}
		};
		audioReceiveThread.start();
	}
	/**
	 * Key from the pk extra. ByteUtils.parse needs it, and p2pReceiveDataCall ignores all data
	 * while it is null.
	 */
	String decryptKey;

	ConnectRunnable keepAliveTask;

	/**
	 * Set by startLoginThread, which makes the account heartbeat start once.
	 */
	boolean isLedOn;

	/**
	 * Device address resolved by connectDevice from the ip extra. Every send and receive thread
	 * uses it.
	 */
	InetAddress remoteAddress;


	/**
	 * Last A2DP state applied by setupBluetoothAudio. The poll thread compares against it, and
	 * startAECPlay passes it to the speaker.
	 */
	boolean bluetoothActive;

	/**
	 * Device NAT type from the state report, -2 until a report arrives.
	 */
	int apNatType;

	/**
	 * Polls A2DP every 500 ms on its own thread and calls setupBluetoothAudio again whenever the
	 * state changes. It runs until onDestroy sets isFinishing.
	 */
	private void monitorBluetoothAudio(AudioManager audioManager) {
		new Thread() {
			@Override
			public void run() {
				while (true) {
					if(isFinishing){
						return;
					}
					if(bluetoothActive != audioManager.isBluetoothA2dpOn()){
						setupBluetoothAudio(audioManager);
					}
					try {
						Thread.sleep(500);
					} catch (Exception e) { }
					System.out.println("蓝牙audioManager.isBluetoothScoOn() = " + audioManager.isBluetoothA2dpOn());
				}
			}
		}.start();
	}

	/**
	 * Session flag. The audio decode and playback loops need it, and the video decode loop exits
	 * without it. connectDevice sets it; finishAfterError and goHistoricalEvents clear it.
	 */
	boolean connected;

	/**
	 * Set by cancelReconnect; StopWorkThread also reads it.
	 */
	boolean bluetoothActive2;
	boolean isRotated2;
	/**
	 * Marks the session closed, shows the interrupted message and finishes 220 ms later. onPause
	 * then runs stopWork(2).
	 */
	private void finishAfterError() {
		connected = false;
		mProgressBar.setVisibility(View.GONE);
		ToastHelper.show(this, R.string.connection_interrupted);
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 220);
	}

	AlertDialog errorDialog2;

	/**
	 * Shown when the device reports status or mode 6. Once the user acknowledges it, connectFailed
	 * keeps it from showing again on this screen, and stopWork(4) finishes without sending
	 * stopLive.
	 */
	private void showConnectFailDialog() {
		if ((confirmDialog != null && confirmDialog.isShowing()) || connectFailed) return;
        confirmDialog = new AlertDialog.Builder(this).create();
        confirmDialog.setTitle(getResources().getString(R.string.connect_device_fail_title));
        confirmDialog.setMessage(getResources().getString(R.string.connect_device_fail_message));
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.i_know),
                new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				connectFailed = true;
				stopWork(4);
			}
		});

        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
	}

	/**
	 * Sets the titles and shows the cover image cached by the last session's StopWorkThread. The
	 * .livehome file holds the LiveHome marker followed by JPEG bytes, so decoding starts after
	 * the marker's length. JPEG and snapshot models show it in the JPEG view, others behind the
	 * video.
	 */
	private void refreshPreview() {
		mTitle.setText(device.getName());
		if(!TextUtils.isEmpty(device.getAlias())){
			mDeviceAlias.setText(device.getAlias());
			mDeviceAlias.setVisibility(View.VISIBLE);
		}
		String path = FileUtils.getCachePath(this) + ServerConfig.liveViewCoverDir + device.getSn() + ".livehome";
		if (new File(path).exists()) {
			byte[] content = FileUtils.readBytes(path);
			// The ASCII marker is one byte per character, the same bytes saveSnapshot writes.
			byte[] headerBytes = "LiveHome".getBytes();
			try {
				Bitmap bm = BitmapFactory.decodeByteArray(content, headerBytes.length, content.length - headerBytes.length);
				if (device != null && (DoorbellApplication.isJpegModel(device.getModel()) || DoorbellApplication.isSnapshotModel(device.getModel()))) {
					jpegImg.setImageBitmap(bm);
				} else {
					mPlayBackground.setImageBitmap(bm);
				}
			} catch (Exception e) { }
		}
		mPreviewResolution.setImageResource(device.getResolutionType() == 0 ? R.drawable.resolution_sd : R.drawable.resolution_hd);
		// The indicator stays hidden even though its image is set just above.
		mPreviewResolution.setVisibility(View.GONE);
	}


	/**
	 * Shown when ACTION_DEVICE_HAS_BEEN_DELETED names this device while the screen is on top. The
	 * title uses the name found in DoorbellApplication.deviceList, and confirming stops with flag
	 * 2, which finishes the activity.
	 */
	private void showDeviceDialog(String sn)
	{
		if (alertDialog != null && alertDialog.isShowing()) return;
        alertDialog = new AlertDialog.Builder(this).create();
		String deviceName = "";
		List<Device> list = DoorbellApplication.deviceList;
		if (list != null && list.size() > 0) {
			Device d = new Device();
			d.setSn(sn);
			// indexOf compares against a Device that holds only the serial number, so the match
			// depends on how Device defines equality.
			int index = DoorbellApplication.deviceList.indexOf(d);
			if (index >= 0) {
				d = DoorbellApplication.deviceList.get(index);
				deviceName = d.getName();
			}
		}
		alertDialog.setTitle(getResources().getString(R.string.device_busy_1) + deviceName);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				stopWork(2);
			}
		});
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
	}

	/**
	 * Called from the video decode thread when the output format changes. On the UI thread it
	 * enables the voice buttons and hides the progress bar. 5 ms later it enables talk, hides the
	 * cover image, and starts the live dot if the animator still exists.
	 */
	private void enableControlsAfterDelay()
	{
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						mVoice.setEnabled(true);
						mVoiceLand.setEnabled(true);
						mProgressBar.setVisibility(View.GONE);
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mAnswer.setEnabled(true);
								mAnswerLand.setEnabled(true);
								mPlayBackground.setVisibility(View.GONE);
								if(dotAnimator!=null){
									mLiveViewDotViews.setVisibility(View.VISIBLE);
									dotAnimator.start();
								}else{
									mLiveViewDotViews.setVisibility(View.GONE);
								}
							}
						}, 5);
					}
				}
        );
	}


	/**
	 * Confirming shows a loading dialog and asks DeviceApi to reset the device. Cancelling only
	 * dismisses the dialog.
	 */
	private void showResetConfirmDialog() {
		if (errorDialog2 != null && errorDialog2.isShowing()) return;
        errorDialog2 = new AlertDialog.Builder(this).create();
        errorDialog2.setMessage(getResources().getString(R.string.reset_device_fail_message));
        errorDialog2.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoadingDialog.show(LiveViewForPanTiltDevice.this, R.string.connection_interrupted);
						DeviceApi.resetDevice(device.getSn());
					}
				});
        errorDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				errorDialog2.dismiss();
			}
		});
        errorDialog2.setCanceledOnTouchOutside(false);
        errorDialog2.show();
	}

	Thread speakerThread;

	/**
	 * Stores answerEnabled for the hold-to-talk handlers. true only re-enables the talk buttons.
	 * false also turns the voice icons off, stops the talk timer by clearing isReady, and hides
	 * both timer labels.
	 */
	private void updateTalkButtons(boolean answerEnabled) {
		this.answerEnabled = answerEnabled;
		if (answerEnabled) {
			mAnswer.setBackground(getResources().getDrawable(R.drawable.answer_enabled));
			mAnswerLand.setBackground(getResources().getDrawable(R.drawable.answer_enabled));

			mAnswer.setEnabled(true);
			mAnswerLand.setEnabled(true);
		} else {
			mVoice.setBackground(getDrawable(R.drawable.voice_off));
			mVoiceLand.setBackground(getDrawable(R.drawable.voice_off_land));
			mAnswer.setBackground(getResources().getDrawable(R.drawable.answer_disabled));
			mAnswerLand.setBackground(getResources().getDrawable(R.drawable.answer_disabled));
			mSoundPowerIndicator.setBackground(getResources().getDrawable(R.drawable.sound_power_off));
			mAnswer.setEnabled(false);
			mAnswerLand.setEnabled(false);
			isReady = false;
			mSpeakTimeCount.setVisibility(View.INVISIBLE);
			mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Acknowledging stops with flag 2, which finishes the activity.
	 */
	private void showDisconnectDialog() {
        confirmDialog2 = new AlertDialog.Builder(this).create();
		confirmDialog2.setMessage(getResources().getString(R.string.network_disconnect));
        confirmDialog2.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.i_know),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmDialog2.dismiss();
						stopWork(2);
						Logger.log(">>>p2p", "3304");
					}
				});
        confirmDialog2.setCanceledOnTouchOutside(false);
        confirmDialog2.show();

	}


    /**
     * The two rates at which talkback uses AMR-WB or AAC; any other rate uses AMR-NB.
     */
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private static final int HIGH_SAMPLE_RATE = 48000;
    int videoPort;
    String eventName;
    String deviceModel;
    AlertDialog eventDialog;
    AlertDialog errorDialog;
    String connectionId;
    String logTag2;
    /**
     * Set by parseIntent for certain models. It selects AAC at 32 kbps, payload type 97 and
     * 2048-byte AEC reads.
     */
    private boolean isHighSampleRate;
    long callStartTime;
    /**
     * True while the intercom is open. keepAliveTask sets it 400 ms after a talk press; endCall,
     * stopWork and the speak-state broadcasts clear it. The encoder threads queue microphone data,
     * and the sender transmits it, only while this or isRinging is set.
     */
    boolean exiting;
    /**
     * P2P-mode flag, set by the first P2P packet. Like isAudioEnabled, it keeps the worker loops
     * alive until stopWork clears it.
     */
    boolean isAudioStreaming;
    /**
     * The video decode loop runs only while this is set. A resolution switch clears it for 500 ms
     * so the decoder thread exits before a new frame source starts.
     */
    boolean isLocked;
    /**
     * Set once an audio playback path has started, so later stream-type callbacks start no second
     * one. connectDevice resets it, and so does the 0x64 resolution switch.
     */
    boolean isDecoderBusy;
    private long frameCount2;
    /**
     * Last JPEG bitmap shown. saveSnapshot uses it when the frame source has no frame.
     */
    private Bitmap lastFrame;
    /**
     * Counter passed to buildRtpPacket. The talk sender adds 320 per packet, the command sender
     * adds 16, and the pan-tilt paths reset it to 0.
     */
    int frameCounter;
    long lastDataTime;
    /**
     * True while one of the audio playback threads is being set up or running.
     */
    boolean decoding;
    /**
     * Decoded audio output buffers, shown in the debug text.
     */
    int audioFrameCount;
    /**
     * Set while another app is talking to the device. answerCall refuses to start, and endCall
     * skips hangUp, while it holds.
     */
    boolean isDeviceBusy;
    private int CMD_PAN;
    private boolean isConfigured;

    /**
     * Reads the picture size from parameter-set frames and keeps frameCount3 and the quality
     * spinner in step with it. Type 0x60 and 0x64 frames are checked only when the unit type in
     * their first payload byte is 24 or 48. A change between below 1080 and 1080 or more clears
     * the frame buffers, stops the decoder through isLocked, and builds a new frame source 500 ms
     * later. Callers compare frameCount3 before and after the call to drop the frame that caused a
     * switch.
     */
    private void adjustResolutionFromFrame(ByteUtils frame) {
        if (frame.getType() == 0x60) {
            byte[] payload = frame.getPayload();
            // The low five bits of the first byte give the unit type, and only 24 is parsed.
            if (0x18 == (payload[0] & 0x1F)) {
                try {
                    // The length of the single unit comes from payload[1] and payload[2], passed
                    // to bytesToInt in swapped order. The unit itself starts at payload[3].
                    int naluLen = ByteUtils.bytesToInt(new byte[]{payload[2], payload[1]});
                    byte[] nalu = new byte[4 + naluLen];
                    // A four-byte start code goes in front of the unit for the size parser.
                    nalu[0] = 0x00;
                    nalu[1] = 0x00;
                    nalu[2] = 0x00;
                    nalu[3] = 0x01;
                    System.arraycopy(payload, 3, nalu, 4, naluLen);
                    int[] size;
                    if (useH265) {
                        size = H265SizeParser.parseSize(nalu);
                    } else {
                        size = H264SizeParser.parseSize(nalu);
                    }
                    if (null != size && size.length == 2) {
                        // For example, size[1] of 720 gives level 1 and 1080 gives level 2.
                        if (size[1] < 1080) {
                            // Switching from level 2 stops the decoder loop, clears both buffers
                            // and restarts the frame source after 500 ms. A first detection from
                            // level 0 does not restart anything.
                            if (frameCount3 == 2) {
                                isLocked = false;
                                clearFrameBuffer();
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isLocked = true;
                                        startStreamReceiver();
                                    }
                                }, 500);
                            }
                            // Set before setSelection, so the spinner listener already sees the
                            // new level and sends no preview_size back.
                            frameCount3 = 1;
                            if (niceSpinnerScreen.getSelectedItemId() != 0) {
                                niceSpinnerScreen.setSelection(0);
                            }
                        } else if (size[1] >= 1080) {
                            if (frameCount3 == 1) {
                                isLocked = false;
                                clearFrameBuffer();
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isLocked = true;
                                        startStreamReceiver();
                                    }
                                }, 500);
                            }
                            frameCount3 = 2;
                            if (niceSpinnerScreen.getSelectedItemId() != 1) {
                                niceSpinnerScreen.setSelection(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (frame.getType() == 0x64) {
            byte[] payload = frame.getPayload();
            // (payload[0] & 0xFE) >> 1 must equal 48 for the frame to be parsed.
            if (48 == ((payload[0] & 0xFE) >> 1)) {
                try {
                    // Three NAL units follow, each prefixed with a two-byte length
                    byte[] tmpLen = new byte[2];
                    // The first length sits at bytes 2..3 and its unit starts at byte 4, followed
                    // twice by two length bytes and a unit. For example, with lengths 20 and 8 the
                    // second length is at bytes 24..25, its unit at 26..33, and the third length
                    // at 34..35.
                    tmpLen[0] = payload[3];
                    tmpLen[1] = payload[2];
                    int naluLen = ByteUtils.bytesToInt(tmpLen);
                    byte[] naluByte = new byte[4 + naluLen];
                    naluByte[0] = 0x00;
                    naluByte[1] = 0x00;
                    naluByte[2] = 0x00;
                    naluByte[3] = 0x01;
                    System.arraycopy(payload, 4, naluByte, 4, naluLen);
                    int offset = 4 + naluLen;
                    tmpLen[0] = payload[offset + 1];
                    tmpLen[1] = payload[offset];
                    int ppsLen = ByteUtils.bytesToInt(tmpLen);
                    byte[] ppsByte = new byte[4 + ppsLen];
                    ppsByte[0] = 0x00;
                    ppsByte[1] = 0x00;
                    ppsByte[2] = 0x00;
                    ppsByte[3] = 0x01;
                    offset += 2;
                    System.arraycopy(payload, offset, ppsByte, 4, ppsLen);
                    offset += ppsLen;
                    tmpLen[0] = payload[offset + 1];
                    tmpLen[1] = payload[offset];
                    int qaqLen = ByteUtils.bytesToInt(tmpLen);
                    byte[] qaqByte = new byte[4 + qaqLen];
                    qaqByte[0] = 0x00;
                    qaqByte[1] = 0x00;
                    qaqByte[2] = 0x00;
                    qaqByte[3] = 0x01;
                    System.arraycopy(payload, offset + 2, qaqByte, 4, qaqLen);
                    // The three start-coded units are joined into one buffer for the size parser.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(naluByte.length + ppsByte.length + qaqByte.length);
                    byteBuffer.put(naluByte, 0, naluByte.length);
                    byteBuffer.put(ppsByte, 0, ppsByte.length);
                    byteBuffer.put(qaqByte, 0, qaqByte.length);
                    byte[] newByte = byteBuffer.array();
                    if (null != newByte) {
                        int[] size;
                        if (useH265) {
                            size = H265SizeParser.parseSize(newByte);
                        } else {
                            size = H264SizeParser.parseSize(newByte);
                        }
                        if (null != size && size.length == 2) {
                            if (size[1] < 1080) {
                                if (frameCount3 == 2) {
                                    isLocked = false;
                                    clearFrameBuffer();
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isLocked = true;
                                            startStreamReceiver();
                                            // This branch also clears the playback guard, so the
                                            // new frame source can start a playback path.
                                            isDecoderBusy = false;
                                        }
                                    }, 500);
                                }
                                frameCount3 = 1;
                                if (niceSpinnerScreen.getSelectedItemId() != 0) {
                                    niceSpinnerScreen.setSelection(0);
                                }
                            } else if (size[1] >= 1080) {
                                if (frameCount3 == 1) {
                                    isLocked = false;
                                    clearFrameBuffer();
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isLocked = true;
                                            startStreamReceiver();
                                            isDecoderBusy = false;
                                        }
                                    }, 500);
                                }
                                frameCount3 = 2;
                                if (niceSpinnerScreen.getSelectedItemId() != 1) {
                                    niceSpinnerScreen.setSelection(1);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts talking. While another app is talking it shows a message and stops. Otherwise it
     * schedules keepAliveTask in 400 ms, starts the talk timer and sets device audio playback from
     * the device status.
     */
    private void answerCall() {
        DialogHelper.delay(this, 10);
        if (isDeviceBusy) {
            Toast.makeText(this, R.string.some_one_is_viewing_msg, Toast.LENGTH_LONG).show();
            return;
        }
        callStartTime = System.currentTimeMillis();
        // endCall removes this task, so a release within 400 ms never opens the intercom.
        uiHandler.postDelayed(keepAliveTask, 400);
        isReady = true;
        Logger.info(">>>~3", "toUpdateTime=" + (isReady ? true : false));
        startTimeCounter();
        // Device audio keeps playing during the talk only when the device status is 1.
        if (device.getStatus() == 1) {
            isKeyFrameRequested = true;
        } else {
            isKeyFrameRequested = false;
        }
        updateMicIcon();
        mAnswer.setBackground(getResources().getDrawable(R.drawable.ring_video_bt));
        mAnswerLand.setBackground(getResources().getDrawable(R.drawable.ring_video_bt));
    }

    /**
     * Offers to switch to the device that raised a PIR or motion event. Choosing to view stores
     * that device in cachedDevice and finishes, and onDestroy then opens the matching live view.
     * Either button broadcasts TO_DISMISS_NEW_EVENT_DIALOG.
     */
    private void showNewEventDialog(final Device newDevice, String alarmType) {

        // A dialog that is already showing is reused and only retitled.
        if (null == eventDialog || !eventDialog.isShowing())
            eventDialog = new AlertDialog.Builder(this).create();
        // Any wakeup type other than pir, in any letter case, counts as motion.
        if (!TextUtils.isEmpty(alarmType) && "pir".equals(alarmType.toLowerCase(Locale.US))) {
            eventDialog.setTitle(R.string.pir_event_title);
            eventDialog.setMessage(getResources().getString(R.string.pir_event_message) + " " + newDevice.getName());
        } else {
            eventDialog.setTitle(R.string.motion_event_title);
            eventDialog.setMessage(getResources().getString(R.string.motion_event_message) + " " + newDevice.getName());
        }
        eventDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.view_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                cachedDevice = newDevice;
                eventDialog.dismiss();
                finish();
            }
        });
        eventDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                eventDialog.dismiss();
            }
        });
        eventDialog.setCanceledOnTouchOutside(false);
        eventDialog.show();
    }

    /**
     * Builds and starts the hardware talkback encoder: AMR-NB at rates other than 16000 and 48000;
     * otherwise AAC with isHighSampleRate and AMR-WB without it. For example, a via-db-z5 device
     * ends at 16000 Hz with isHighSampleRate, giving AAC at 32 kbps, while a model with no rule
     * keeps 16000 Hz and AMR-WB. Returns false when creating or configuring fails.
     */
    private boolean initAudioEncoder() {
        try {
            if (sampleRate != DEFAULT_SAMPLE_RATE &&
                    sampleRate != HIGH_SAMPLE_RATE) {
                audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            } else {
                if (isHighSampleRate) {
                    audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                } else {
                    audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_WB);
                }
            }
            MediaFormat format = new MediaFormat();
            // 设置对应的编码格式
            if (sampleRate != DEFAULT_SAMPLE_RATE &&
                    sampleRate != HIGH_SAMPLE_RATE) {
                format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            } else {
                if (isHighSampleRate) {
                    format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
                } else {
                    format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_WB);
                }
            }

            // 采样率
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
            // 单通道音频
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            // Each input buffer takes at most 1280 bytes.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1280);

            if (isHighSampleRate) {
                format.setInteger(MediaFormat.KEY_BIT_RATE, 32000);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            } else {
                format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
            }
            audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioEncoder.start();
            return true;
        } catch (Exception e) {
            Logger.e("VVV", "init encoder failed.");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stops talking. It cancels a pending keepAliveTask, clears exiting so the encoder threads
     * stop queuing microphone data, stops the timer, and hangs up unless another app holds the
     * device. Device audio playback is switched back on.
     */
    private void endCall() {
        uiHandler.removeCallbacks(keepAliveTask);
        exiting = false;
        isReady = false;
        if (!isDeviceBusy) {
            DeviceApi.hangUp(device.getUid());
        }
        isKeyFrameRequested = true;
        updateMicIcon();
        DialogHelper.delay(this, 10);
        mSoundPowerIndicator.setBackground(getResources().getDrawable(R.drawable.ring_sound_bt));
        mAnswer.setBackground(getResources().getDrawable(R.drawable.ring_hang_up_bt));
        mAnswerLand.setBackground(getResources().getDrawable(R.drawable.ring_hang_up_bt));
    }

    /**
     * Fades the live dot from 1 to 0 to 1 over 1.2 s, reversing forever. enableControlsAfterDelay
     * starts it and stopWork cancels it.
     */
    private void initDotAnimator() {
        dotAnimator = ObjectAnimator.ofFloat(mLiveViewDot, "alpha", 1f, 0f, 1f);
        dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dotAnimator.setRepeatMode(ValueAnimator.REVERSE);
        dotAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {}
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        dotAnimator.setDuration(1200);
    }

    /**
     * Starts the hardware audio decoder and its thread: AAC with the given two-byte config when
     * isAudioFocused is false, AMR-NB otherwise. The thread takes frames from frameSource and,
     * while isKeyFrameRequested is set, copies each decoded buffer into aecSpeaker as far-end
     * audio. It runs while the session flags hold, then stops and releases the decoder.
     */
    private void startAudioDecoder(byte[] decoderSpecificInfo) {
        MediaFormat format = null;
        try {
            if (!isAudioFocused) {
                ////aac格式
                ByteBuffer buffer = ByteBuffer.wrap(decoderSpecificInfo);
                format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
                format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setByteBuffer("csd-0", buffer);
                audioDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                audioDecoder.configure(format, null, null, 0);
            } else {
                //3gpp格式
                format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, sampleRate, 1);
                format.setInteger(MediaFormat.KEY_IS_ADTS, 0);
                audioDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
                audioDecoder.configure(format, null, null, 0);
            }
            audioDecoder.start();
            decoding = true;
            sendThread = new Thread() {
                @Override
                public void run() {
                    // read turns true after the first queued frame and stays true, so output is
                    // polled on every later pass even without new input.
                    boolean read = false;
                    int index = -1;
                    while ((isAudioEnabled || isAudioStreaming) &&
                            null != ActivityStack.getInstance().getTopActivity()
                            && connected
                            && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {

                        try {
                            // An input index is kept across passes until a frame fills it.
                            if (-1 == index) {
                                index = audioDecoder.dequeueInputBuffer(1000);
                            }
                            if (index >= 0) {
                                EncodedFrame decoderbuf = frameSource.pollFrame();
                                if (decoderbuf != null) {
                                    byte[] content = decoderbuf.getData().array();
                                    ByteBuffer inputBuffer = audioDecoder.getInputBuffer(index);
                                    inputBuffer.put(content);
                                    audioDecoder.queueInputBuffer(index, 0, content.length, decoderbuf.presentationTimeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                                    index = -1;
                                    read = true;
                                }
                            }
                            // Nothing is drained before the first frame has been queued.
                            if (!read) {
                                continue;
                            }
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int outputBufferIndex = -1;
                            try {
                                outputBufferIndex = audioDecoder.dequeueOutputBuffer(info, 1000);
                            } catch (Exception e) {
                            }
                            if (outputBufferIndex < 0) {
                                switch (outputBufferIndex) {
                                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                        break;
                                    default:
                                        Logger.d("VVV", "mediacodec onError " + outputBufferIndex);
                                }
                                continue;
                            } else {
                                // flags is compared for equality, so an end-of-stream buffer that
                                // carries other flags as well is handled as data.
                                if (MediaCodec.BUFFER_FLAG_END_OF_STREAM != info.flags) {
                                    ByteBuffer outputBuffer = audioDecoder.getOutputBuffer(outputBufferIndex);
                                    if (outputBuffer != null) {
                                        audioFrameCount++;
                                        Logger.info("AudioData", "isVoiceOn=" + isKeyFrameRequested + "enqueueFarendData");
                                        // With playback off, the buffer is still released so the
                                        // decoder keeps running.
                                        if (isKeyFrameRequested && aecSpeaker != null) {
                                            int chunkSize = info.size;
                                            byte[] intoAudioChunk = new byte[chunkSize];
                                            outputBuffer.get(intoAudioChunk, 0, chunkSize);
                                            aecSpeaker.enqueueFarendData(intoAudioChunk, chunkSize);
                                        }
                                        outputBuffer.clear();
                                    }
                                    audioDecoder.releaseOutputBuffer(outputBufferIndex, false);
                                } else {
                                    // End of stream: release the buffer and stop decoding
                                    audioDecoder.releaseOutputBuffer(outputBufferIndex, false);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.d("VVV", "开始释放AudioDecoder");
                    if (null != audioDecoder) {
                        // If stop throws, a new codec of the same type is created and released
                        // below in its place.
                        try {
                            audioDecoder.stop();
                        } catch (IllegalStateException e) {
                            audioDecoder = null;
                            try {
                                if (!isAudioFocused) {///aac
                                    audioDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                                } else {////3gpp
                                    audioDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
                                }
                            } catch (IOException ioException) {

                            }
                        }
                        audioDecoder.release();
                        audioDecoder = null;
                    }
                    decoding = false;
                    Logger.d("VVV", "释放AudioDecoder了");
                }
            };
            sendThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new frame source and wires its callbacks. Each audio callback starts at most one
     * playback path, guarded by isDecoderBusy and skipped while paused. Video frames go to
     * audioFrames for the decoder thread, dropped frames that start with a JPEG marker are shown
     * as images, and codec config starts the video decoder.
     */
    private void startStreamReceiver() {
        frameSource = new AudioPlayer();
        frameSource.setListener(new AudioPlayer.StreamListener() {
            @Override
            public void onAudioFrame(EncodedFrame buffer) {
                if (isDecoderBusy || isPaused) return;
                // Two-byte decoder config chosen by sample rate. Only the AAC branch of
                // startAudioDecoder(byte[]) uses it.
                byte[] decoderSpecificInfo = new byte[2];
                if (sampleRate == DEFAULT_SAMPLE_RATE) {
                    decoderSpecificInfo[0] = 0x14;
                    decoderSpecificInfo[1] = 0x08;
                } else if (sampleRate == HIGH_SAMPLE_RATE) {
                    decoderSpecificInfo[0] = 0x11;
                    decoderSpecificInfo[1] = (byte) 0x88;
                } else {
                    decoderSpecificInfo[0] = 0x15;
                    decoderSpecificInfo[1] = (byte) 0x88;
                }
                startAudioDecoder(decoderSpecificInfo);
                isDecoderBusy = true;
            }

            @Override
            public void onKeyFrame(EncodedFrame buffer) {
                if (isDecoderBusy || isPaused) return;
                startAudioPlayback();
                isDecoderBusy = true;
            }

            // 数据暂时被存入一个集合,解码时解码
            @Override
            public void onVideoFrame(EncodedFrame frame) {
                frameCount2++;
                // Held under frameLock so the decoder thread and clearFrameBuffer never see a
                // half-changed list.
                frameLock.lock();
                if (audioFrames != null && frame != null) {
                    audioFrames.add(frame);
                }
                frameLock.unlock();
            }

            @Override
            public void onFrameDropped(final EncodedFrame frame) {
                // Ignored once the session is marked closed.
                if (!connected) return;
                frameCount2++;
                // Decoding and display run on the UI thread. decodeJpeg also changes views on its
                // first call.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (frame.getData() == null || frame.getData().array() == null || frame.getData().array().length <= 2) {
                            return;
                        }
                        byte[] data = frame.getData().array();
                        // 0xFF 0xD8 starts a JPEG image; other data is ignored.
                        if (data[0] == (byte) 0xFF && data[1] == (byte) 0xD8) {
                            Bitmap bitmap = decodeJpeg(data);
                            if (bitmap != null) {
                                lastFrame = bitmap;
                                jpegImg.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }

            @Override
            public void onCodecConfig(byte[] sps, byte[] pps) {
                if (sps != null) {
                    Logger.d("VVV", "sps: " + AudioPlayer.toHex(sps, sps.length));
                }
                if (pps != null) {
                    Logger.d("VVV", "pps: " + AudioPlayer.toHex(pps, pps.length));
                }
                // sps goes in as csd-0 and pps as csd-1. A null pps makes startVideoDecoder use
                // H.265.
                startVideoDecoder(sps, pps);
            }

            @Override
            public void onStreamInfo(EncodedFrame buffer) {
                if (isDecoderBusy || isPaused) return;
                startAudioDecoder();
                isDecoderBusy = true;
            }

            @Override
            public void onDataFrame(EncodedFrame buffer) {
                if (isDecoderBusy || isPaused) return;
                startRawAudioPlayback();
                isDecoderBusy = true;
            }
        });
    }

    String forwardLatency;
    AlertDialog promptDialog;
    int playViewWidth;
    int direction;
    String lastPanTiltCmd;
    boolean aecInited;
    String currentDeviceSn;
    DecimalFormat decimalFormat;
    boolean isSnapshotEnabled;
    long lastPacketTime;
    boolean encoding;
    MediaCodec audioDecoder2;
    boolean isRinging;
    Surface previewSurface;
    boolean hasReceivedData;

    /**
     * AMR-NB playback path on audioDecoder2, started for stream-info frames. Its loop works like
     * the one in startAudioDecoder(byte[]).
     */
    private void startAudioDecoder() {
        try {
            MediaFormat outputFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, sampleRate, 1);
            audioDecoder2 = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            audioDecoder2.configure(outputFormat, null, null, 0);
            audioDecoder2.start();
            decoding = true;
            sendThread = new Thread() {
                public void run() {

                    int inIndex = -1;
                    boolean dequeueInputBuffer = false;
                    while ((isAudioEnabled || isAudioStreaming) && ActivityStack.getInstance().getTopActivity() != null && connected &&
                            ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {

                        try {
                            if (-1 == inIndex) {
                                inIndex = audioDecoder2.dequeueInputBuffer(1000);
                            }
                            if (inIndex >= 0) {
                                EncodedFrame encodedFrame = frameSource.pollFrame();
                                if (encodedFrame != null) {
                                    byte[] input = encodedFrame.getData().array();
                                    ByteBuffer buffer = audioDecoder2.getInputBuffer(inIndex);
                                    buffer.put(input);
                                    audioDecoder2.queueInputBuffer(inIndex, 0, input.length, encodedFrame.presentationTimeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                                    inIndex = -1;
                                    dequeueInputBuffer = true;
                                }
                            }
                            if (!dequeueInputBuffer) {
                                continue;
                            }

                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int outIndex = -1;
                            try {
                                outIndex = audioDecoder2.dequeueOutputBuffer(info, 1000);
                            } catch (Exception e) {

                            }

                            // Negative indexes fall through to the next pass.
                            if (outIndex < 0) {
                                switch (outIndex) {
                                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                        break;
                                    default:
                                        Logger.debug("VVV", "mediacodec onError " + outIndex);
                                }

                            } else {
                                // 流结束标志
                                if (4 == info.flags) {
                                    audioDecoder2.releaseOutputBuffer(outIndex, false);
                                    break;

                                } else {

                                    ByteBuffer output = audioDecoder2.getOutputBuffer(outIndex);
                                    if (output != null) {
                                        ++audioFrameCount;
                                        Logger.info("AudioData", "isVoiceOn=" + isKeyFrameRequested + "enqueueFarendData");
                                        if (isKeyFrameRequested) {
                                            if (aecSpeaker != null) {
                                                int outputBufferIndex = info.size;
                                                byte[] pcmDataArr = new byte[outputBufferIndex];
                                                output.get(pcmDataArr, 0, outputBufferIndex);
                                                aecSpeaker.enqueueFarendData(pcmDataArr, outputBufferIndex);
                                            }
                                        }
                                        output.clear();
                                    }
                                    audioDecoder2.releaseOutputBuffer(outIndex, false);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.debug("VVV", "开始释放AudioDecoder");
                    decoding = false;
                    if (null != audioDecoder2) {
                        try {
                            audioDecoder2.stop();
                        } catch (IllegalStateException e) {
                            audioDecoder2 = null;
                            try {
                                audioDecoder2 = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
                            } catch (IOException e1) {
                            }
                        }
                        audioDecoder2.release();
                        audioDecoder2 = null;

                    }
                    Logger.debug("VVV", "释放AudioDecoder了");
                }
            };
            sendThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the screen size in bitrates and computes infoLeftOffset, the side gap left when a
     * 16:9 picture fills the short side in landscape, with 20 as the minimum. For example,
     * screenSize {1080, 2400} gives 1080 x 16 / 9 = 1920, so the gap is (2400 - 1920) / 2 = 240.
     * The landscape exit button and remote panel then sit 10 px inside that gap.
     */
    private void updateScreenMargin() {
        int[] screenSize = DisplayUtils.getScreenSize(this);
        bitrates = screenSize;
        int widthScaled = screenSize[0] * 16 / 9;
        int heightInt = screenSize[1];
        infoLeftOffset = (heightInt - widthScaled) / 2;
        if (infoLeftOffset <= 0) {
            infoLeftOffset = 20;
        }
        RelativeLayout.LayoutParams l1 = (RelativeLayout.LayoutParams) mExitFullScreen.getLayoutParams();
        l1.rightMargin = infoLeftOffset + 10;
        mExitFullScreen.setLayoutParams(l1);
        RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) mRemoteActionViewsLand.getLayoutParams();
        l2.rightMargin = infoLeftOffset + 10;
        mRemoteActionViewsLand.setLayoutParams(l2);
    }

    /**
     * Software playback path. It initialises AudioCodec once and decodes each frame into a
     * 320-byte PCM buffer for aecSpeaker while playback is on. While isKeyFrameRequested is false,
     * frames are still taken from the source and dropped.
     */
    private void startAudioPlayback() {
        try {
            if (!aecInited) {
                aecInited = true;
                AudioCodec.audio_codec_init(20);
            }
            decoding = true;
            sendThread = new Thread() {
                public void run() {
                    while ((isAudioEnabled || isAudioStreaming) && ActivityStack.getInstance().getTopActivity() != null && connected &&
                            ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {

                        EncodedFrame encodedFrame = frameSource.pollFrame();
                        if (encodedFrame != null) {
                            byte[] encodedData = encodedFrame.getData().array();
                            if (isKeyFrameRequested && null != aecSpeaker) {
                                byte[] pcmBuffer = new byte[320];
                                // decodedLength tells aecSpeaker how much of the buffer holds
                                // audio.
                                int decodedLength = AudioCodec.audio_decode(encodedData, 0, encodedData.length, pcmBuffer, 0);
                                aecSpeaker.enqueueFarendData(pcmBuffer, decodedLength);
                            }
                        }
                    }
                }
            };
            sendThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback path for raw frames: each frame's bytes go to aecSpeaker unchanged.
     */
    private void startRawAudioPlayback() {
        try {
            decoding = true;
            sendThread = new Thread() {
                @Override
                public void run() {
                    while (
                            (isAudioEnabled || isAudioStreaming) &&
                                    ActivityStack.getInstance().getTopActivity() != null &&
                                    connected &&
                                    ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {

                        EncodedFrame encodedFrame = frameSource.pollFrame();
                        if (encodedFrame != null) {
                            byte[] audioData = encodedFrame.getData().array();
                            if (isKeyFrameRequested && null != aecSpeaker) {
                                aecSpeaker.enqueueFarendData(audioData, audioData.length);
                            }
                        }
                    }
                }
            };
            sendThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects the eight direction buttons and both rockers to the pan-tilt commands, then starts
     * the UDP command sender. It runs from the play-view layout pass, so playViewWidth is known;
     * the rocker gets two thirds of it, for example 720 px for a 1080 px view.
     */
    private void initRemoteControls() {
        remoteLeftBt.setOnTouchListener(remoteTouchListener);
        remoteRightBt.setOnTouchListener(remoteTouchListener);
        remoteUpBt.setOnTouchListener(remoteTouchListener);
        remoteDownBt.setOnTouchListener(remoteTouchListener);
        remoteLeftBtLand.setOnTouchListener(remoteTouchListener);
        remoteRightBtLand.setOnTouchListener(remoteTouchListener);
        remoteUpBtLand.setOnTouchListener(remoteTouchListener);
        remoteDownBtLand.setOnTouchListener(remoteTouchListener);
        if (playViewWidth > 0) {
            rockerView.setDefaultSize(playViewWidth * 2 / 3);
        }
        rockerView.setOnAngleChangeListener(new RockerView.OnAngleChangeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onAngleChanged(double angle) {
                // For example, 270 degrees sends up (1), 90 sends down (2), 180 sends left (3) and
                // 10 sends right (4).
                if (angle >= 225 && angle < 315) {//上
                    direction = 1;
                } else if (angle >= 45 && angle < 135) {//下
                    direction = 2;
                } else if (angle >= 135 && angle < 225) {//左
                    direction = 3;
                } else if (angle >= 315 || angle < 45) {//右
                    direction = 4;
                }
                // Every angle update restarts the command chain and resets the gap to one second.
                // A steady angle then repeats every 20 ms after the first send.
                sendPanTiltCommand2(direction);
            }

            @Override
            public void onFinish() {
                // Direction 5 is stored but not sent; only the repeat stops.
                direction = 5;
                cancelReconnect();
            }
        });
        rockerViewLand.setOnAngleChangeListener(new RockerView.OnAngleChangeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onAngleChanged(double angle) {
                if (angle >= 225 && angle < 315) {//上
                    direction = 1;
                } else if (angle >= 45 && angle < 135) {//下
                    direction = 2;
                } else if (angle >= 135 && angle < 225) {//左
                    direction = 3;
                } else if (angle >= 315 || angle < 45) {//右
                    direction = 4;
                }
                sendPanTiltCommand2(direction);
            }

            @Override
            public void onFinish() {
                direction = 5;
                cancelReconnect();
            }
        });

        // The UDP sender carries commands queued before P2P streaming begins.
        startAudioSender();
    }

    /**
     * Hardware talkback path. It reads echo-cancelled microphone PCM from aecSpeaker, feeds it to
     * audioEncoder only while exiting or isRinging is set, and queues each encoded buffer for
     * startSpeakerSender. When the session flags clear, the loop flushes, stops and releases the
     * encoder.
     */
    private void startAecEncoder() {
        encoding = true;
        initAudioEncoder();
        hasVideo = false;
        audioPacketQueue.clear();
        ackThread = new Thread() {
            public void run() {
                lastFrameTime2 = 0;
                int inIndex = -1;
                while ((isAudioEnabled || isAudioStreaming) && ActivityStack.getInstance().getTopActivity() != null &&
                        ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {

                    if (-1 == inIndex) {
                        inIndex = audioEncoder.dequeueInputBuffer(10000);
                    }
                    if (inIndex >= 0) {
                        byte[] audioBuffer;
                        // Read size is 2048 bytes with isHighSampleRate, 640 at 16000 or 48000 Hz
                        // without it, and 320 at other rates.
                        if (sampleRate == 16000 || sampleRate == 48000) {
                            if (isHighSampleRate) {
                                audioBuffer = aecSpeaker.dequeueAECData(2048);
                            } else {
                                audioBuffer = aecSpeaker.dequeueAECData(640);
                            }
                        } else {
                            audioBuffer = aecSpeaker.dequeueAECData(320);
                        }
                        // Outside a talk, the PCM read above is dropped and the input index is
                        // kept, so the AEC output is still drained.
                        if (exiting || isRinging) {
                            if (audioBuffer != null && audioBuffer.length > 0) {
                                if (null != aecSpeaker) {
                                    // Drives the sound power indicator through the AEC callback.
                                    aecSpeaker.getEZAECCallback().soundPowerDBCallback(aecSpeaker.caculateBmDb(audioBuffer, audioBuffer.length));
                                }
                                audioEncoder.getInputBuffer(inIndex).put(audioBuffer);
                                // Every chunk is queued with presentation time 0 and no flags.
                                audioEncoder.queueInputBuffer(inIndex, 0, audioBuffer.length, 0, 0);
                                inIndex = -1;
                            }
                        }
                    }

                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    //查询是否有返回的encodeData数据。
                    int outIndex = audioEncoder.dequeueOutputBuffer(info, 10000);
                    if (outIndex >= 0 && info.size > 0) {
                        ByteBuffer data = audioEncoder.getOutputBuffer(outIndex);
                        // position and limit select the valid bytes before they are copied out.
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        byte[] audioData = new byte[info.size];
                        data.get(audioData);
                        audioPacketQueue.offer(audioData);
                        audioEncoder.releaseOutputBuffer(outIndex, false);
                    } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Log.v(">>>", audioEncoder.getOutputFormat().toString());
                    }
                }
                audioEncoder.flush();
                audioEncoder.stop();
                audioEncoder.release();
                encoding = false;
            }
        };
        ackThread.start();
    }

    /**
     * Adds this device to liveViewSnList, records startTime for the wake-up timings in the debug
     * text, and applies the layout for the current orientation. Other orientations only log the
     * keyboard state.
     */
    private void handleOrientationChange() {
        DoorbellApplication.liveViewSnList.add(device.getSn());
        startTime = System.currentTimeMillis();
        Configuration configuration = getResources().getConfiguration();                 // 获取设置的配置信息
        int ori = configuration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.info("<<<:", "orientation=横屏");
            applyOrientationLayout(configuration);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            Logger.info("<<<:", "orientation=竖屏");
            applyOrientationLayout(configuration);
        } else {
            int hardKey = configuration.hardKeyboardHidden;
            if (hardKey == Configuration.HARDKEYBOARDHIDDEN_NO) {
                Logger.info("<<<:", "orientation=键盘没关闭。屏幕方向为横屏");
            } else if (hardKey == Configuration.HARDKEYBOARDHIDDEN_YES) {
                Logger.info("<<<:", "orientation=//键盘关闭。屏幕方向为竖屏");
            }
        }
    }

    /**
     * Software talkback path for isConnected devices. Each 320-byte PCM read from aecSpeaker is
     * encoded by AudioCodec into at most 1024 bytes and queued only while talking.
     */
    private void startAudioEncoder() {
        encoding = true;
        initAudioEncoder();
        hasVideo = false;
        audioPacketQueue.clear();
        if (!aecInited) {
            aecInited = true;
            AudioCodec.audio_codec_init(20);
        }
        ackThread = new Thread() {
            public void run() {
                lastFrameTime2 = 0;
                while ((isAudioEnabled || isAudioStreaming) && ActivityStack.getInstance().getTopActivity() != null &&
                        ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {

                    if (null != aecSpeaker) {
                        byte[] pcmBuffer = aecSpeaker.dequeueAECData(320);
                        if (pcmBuffer != null && pcmBuffer.length > 0) {
                            byte[] outBuffer = new byte[1024];
                            int encodedLength = AudioCodec.audio_encode(pcmBuffer, 0, pcmBuffer.length, outBuffer, 0);
                            byte[] encodedData = new byte[encodedLength];
                            System.arraycopy(outBuffer, 0, encodedData, 0, encodedLength);
                            if (encodedLength > 0 && (exiting || isRinging)) {
                                audioPacketQueue.offer(encodedData);
                                aecSpeaker.getEZAECCallback().soundPowerDBCallback(aecSpeaker.caculateBmDb(pcmBuffer, pcmBuffer.length));
                            }
                        }
                    }
                }
                encoding = false;
            }
        };
        ackThread.start();
    }

    /**
     * Fills the quality spinner, using the Chinese item names when the app language is cn.
     * Position 0 asks for the low size only when level 2 is showing, and position 1 asks for the
     * high size only at level 1. Selections made by adjustResolutionFromFrame therefore send
     * nothing, because frameCount3 is already updated.
     */
    private void setupScreenSpinner() {
        niceSpinnerScreen.setVisibility(View.VISIBLE);
        String[] items = getResources().getStringArray(R.array.screenArrayName);
        if (FileUtils.getLanguage().equals("cn")) {
            items = getResources().getStringArray(R.array.screenArrayNameCn);
        }
        String[] finalItems = items;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_msg_sound, finalItems);
        adapter.setDropDownViewResource(R.layout.bottom_more_item);
        niceSpinnerScreen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

                switch (i) {
                    case 0:
                        if (frameCount3 == 2) {
                            switchToLowPreview();
                        }
                        break;
                    case 1:
                        if (frameCount3 == 1) {
                            switchToHighPreview();
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        niceSpinnerScreen.setAdapter(adapter);
    }

    /**
     * Talkback path for 4:3 devices: raw 320-byte PCM reads from aecSpeaker are queued without
     * encoding while talking.
     */
    private void startRawAudioEncoder() {
        encoding = true;
        initAudioEncoder();
        hasVideo = false;
        audioPacketQueue.clear();
        ackThread = new Thread() {
            public void run() {
                lastFrameTime2 = 0;
                while ((isAudioEnabled || isAudioStreaming) && ActivityStack.getInstance().getTopActivity() != null &&
                        ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {
                    if (null != aecSpeaker) {
                        byte[] pcmBuffer = aecSpeaker.dequeueAECData(320);
                        if (pcmBuffer != null && pcmBuffer.length > 0) {
                            if (exiting || isRinging) {
                                audioPacketQueue.offer(pcmBuffer);
                                aecSpeaker.getEZAECCallback().soundPowerDBCallback(aecSpeaker.caculateBmDb(pcmBuffer, pcmBuffer.length));
                            }
                        }
                    }
                }
                encoding = false;
            }
        };
        ackThread.start();

    }

    /**
     * After layout, sizes the player to 4:3 or 16:9 of its width and, for pan-tilt devices, builds
     * the remote controls. It also records the SurfaceView's surface when it is created.
     */
    private void setupPlayViewAndSurface() {
        DisplayUtils.getScreenSize(this);
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                playViewWidth = mPlayViews.getWidth();
                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                if (isFourThree) {
                    l.height = playViewWidth * 3 / 4;
                } else {
                    l.height = playViewWidth * 9 / 16;
                }
                mPlayViews.setLayoutParams(l);
                // Remote controls are set up only for a pan-tilt device, and only after
                // playViewWidth is known, because initRemoteControls sizes the rocker from it.
                if (device.getPanTilt() == 1) {
                    initRemoteControls();
                }
            }
        });
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v("VVV", "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v("VVV", "surfaceCreated");
                // startVideoDecoder configures the decoder with this surface, so the surface must
                // exist before codec config arrives.
                previewSurface = holder.getSurface();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v("VVV", "surfaceDestroyed");
            }
        });
    }

    String area;
    int viewState;
    int audioPort;
    String ptzCommand;
    String audioStats;
    Thread panThread;
    Thread audioThread;
    Thread audioThread2;
    String titleText;
    String tipText;
    String extraText;
    String tag;
    long liveStartTime;
    long byteCounter;
    /**
     * Clock time of the fast-stream signal.
     */
    long fastStreamTime;
    /**
     * Milliseconds from the fast-stream signal to the first rendered frame, 0 until measured.
     */
    long bytesPerSecond;
    /**
     * Set while a pan-tilt reset runs. ACTION_MOTOR_SET with 105 clears it.
     */
    boolean isBusy;
    long timestamp;
    /**
     * Second counter passed to buildRtpPacket. It starts at 1 each time a sender starts.
     */
    short packetType;
    /**
     * True while the startLoginThread heartbeat is running.
     */
    boolean isMicOn;
    int panPosition;
    /**
     * True while the startUdpSendThread heartbeat is running.
     */
    boolean isMicOn2;
    /**
     * True while the video decode thread is running.
     */
    boolean isActive;
    int decodedFrameCount;
    /**
     * True once saveSnapshot has written a screenshot. Its delayed message reads it.
     */
    boolean isCapturing;
    boolean isMonitoring;
    boolean isForeground;
    int connectTimeout;
    private int cmdPan;
    private int cmdTilt;
    private int cmdZoom;
    /**
     * Set when leaving for history or after the offline finish, so the DEVICES_UPDATED branch
     * finishes at most once.
     */
    boolean isFinishing2;
    /**
     * Set by stopWork. After that, a repeated stopWork call returns early unless its flag is 2.
     */
    boolean isStopped;
    int retryCount;
    /**
     * Keeps the startAudioSender loop running. sendPanTiltCommand clears it in P2P mode.
     */
    boolean isAudioSendRunning;

    /**
     * 打开历史录像文件
     */
    final void openHistoryPlayer() {
        // Opens the recordings screen for this device. SD-card models need a card, else a message
        // is shown; 4:3 devices use the JS2 player and others the online player. The device is
        // passed in a one-element list.
        ArrayList<Device> deviceList = new ArrayList<>();
        deviceList.add(device);
        Intent intent = new Intent();
        if (DoorbellApplication.isSdCardModel(device.getModel())) {
            if (!DoorbellApplication.hasSdCard(LiveViewForPanTiltDevice.this, device)) {
                Toast.makeText(this, R.string.no_sd_remind, Toast.LENGTH_LONG).show();
                return;
            }
            intent.setClass(this, HistoricalVideosSupportSDCardPro.class);
        }
        else {
           if(isFourThree){
               intent.setClass(this, HistoricalVideosForPlayOnlineJs2.class);
           }
           else {
               intent.setClass(this, HistoricalVideosForPlayOnline.class);
           }
        }
        intent.putParcelableArrayListExtra(DoorbellApplication.DEVICE_LIST_EXTRA, deviceList);
        intent.putExtra("FROM_WHERE", "FROM_LIVE_VIEW");
        startActivity(intent);
    }


    /**
     * Tap-to-talk for talk mode 1. The first tap starts talking; the next one resets the portrait
     * timer and ends the talk.
     */
    private void toggleSpeakButton(View v) {
        if (isSpeaking) {
            isSpeaking = false;
            mSpeakTimeCount.setText("00:00");
            mSpeakTimeCount.setVisibility(View.INVISIBLE);
            endCall();
        } else {
            isSpeaking = true;
            answerCall();
        }
    }

    /*
        * 云台命令确认框
        * */
    private void showPanTiltResetDialog() {
        final AlertDialog a = new AlertDialog.Builder(this).create();
        a.setTitle(getString(R.string.cue));
        a.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isBusy blocks a second reset until ACTION_MOTOR_SET reports 105, which also
                // stops the animation.
                isBusy = true;
                remoteMiddleIm.play();
                a.dismiss();
                // Code 5 is sent once, outside the repeat handler but still subject to the
                // throttle.
                sendPanTiltCommand(5);
            }
        });
        a.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                a.dismiss();
            }
        });
        a.show();
        a.setCanceledOnTouchOutside(false);
    }


    /**
     * Talkback sender. While talking it takes chunks from audioPacketQueue, leaves 12 bytes in
     * front for buildRtpPacket, and sends the packet over P2P in P2P mode for devices that are not
     * 4:3, or over UDP to mobileSpeakPort otherwise. When both isAudioEnabled and hasReceivedData
     * are false, or this activity leaves the top, it clears the queue and closes its socket.
     */
    private void startSpeakerSender(int mobileSpeakPort) {
        panThread = new Thread() {
            @Override
            public void run() {
                DatagramSocket dataSocket = createUdpSocket();
                frameCounter = 0;
                packetType = 1;
                while (isAudioEnabled || hasReceivedData) {
                    if (ActivityStack.getInstance().getTopActivity() != null) {
                        if(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice){
                            if(exiting || isRinging){
                                byte[] audioPacket = audioPacketQueue.poll();
                                if (audioPacket != null && audioPacket.length > 0) {
                                    try {
                                        byte[] audioBuffer = new byte[audioPacket.length + 12];
                                        System.arraycopy(audioPacket, 0, audioBuffer, 12, audioPacket.length);

                                        // 负载类型随设备类型和采样率而定
                                        int mode = isConnected ? 105 : !isAudioEnabled && !isFourThree ? 88 : isHighSampleRate ? 97 : 98;
                                        // Example: a 4:3 device gets 98, since isHighSampleRate is
                                        // false for it, and an isConnected device always gets 105.
                                        byte[] encodedData = ByteUtils.buildRtpPacket(audioBuffer, frameCounter, packetType, mode);
                                        DatagramPacket packet = new DatagramPacket(encodedData, encodedData.length, remoteAddress, mobileSpeakPort);
                                        if (!isAudioEnabled&&!isFourThree) {
                                            P2PSession.getInstance(LiveViewForPanTiltDevice.this).sendSpeakerData(encodedData, encodedData.length);
                                        } else {
                                            dataSocket.send(packet);
                                        }
                                        frameCounter += 320;
                                        if (frameCounter > Integer.MAX_VALUE) {
                                            frameCounter = 0;
                                        }
                                        packetType++;
                                        if (packetType > 32767) {
                                            packetType = 0;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }else {
                            hasPreview = false;
                            audioPacketQueue.clear();
                            if (dataSocket != null) dataSocket.close();
                            return;
                        }
                    } else {
                        hasPreview = false;
                        audioPacketQueue.clear();
                        if (dataSocket != null) dataSocket.close();
                        return;
                    }
                }
                hasPreview = false;
                audioPacketQueue.clear();
                if (dataSocket != null) dataSocket.close();

            }
        };
        panThread.start();
        // Set after start; the thread clears it on every exit path.
        hasPreview = true;
    }




    /**
     * Landscape tap-to-talk, same as toggleSpeakButton but with the landscape timer.
     */
    private void onSpeakLandClick(View v) {
        if (isSpeaking) {
            isSpeaking = false;
            mSpeakTimeCountLand.setText("00:00");
            mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
            endCall();
        } else {
            isSpeaking = true;
            answerCall();
        }
    }

    /**
     * Loads the device from the intent and sets the per-model audio options. With DEVICE_EXTRA the
     * device is taken as is. With sn it is looked up in DoorbellApplication.deviceList, and when
     * err_no is 0 or more the wake-up data is stored and connectDevice runs 650 ms later. Returns
     * true only after calling finish, which makes onCreate stop.
     */
    private boolean parseIntent(Intent intent) {
        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = intent.getParcelableExtra("DEVICE_EXTRA");
            DeviceInfo.setCurrentName(device.getName());
        } else if (intent.hasExtra("sn")) {
            currentDeviceSn = intent.getStringExtra("sn");

            List<Device> deviceList = DoorbellApplication.deviceList;
            if (deviceList != null && deviceList.size() > 0) {
                Device targetDevice = new Device();
                targetDevice.setSn(currentDeviceSn);
                int index = deviceList.indexOf(targetDevice);
                if (index >= 0) {
                    device = deviceList.get(index);
                }
                if (device == null) {
                    finish();
                    return true;
                }
            } else {
                finish();
                return true;
            }
            // The ip extra goes into deviceName, which connectDevice resolves to remoteAddress.
            if ((connectState = intent.getIntExtra("err_no", -1)) >= 0) {
                deviceName = intent.getStringExtra("ip");
                area = intent.getStringExtra("area");
                streamHost = intent.getStringExtra("wakeup_type");
                if (!TextUtils.isEmpty(streamHost)) {
                    streamHost = streamHost.toUpperCase();
                }
                videoPort = intent.getIntExtra("video_port", 0);
                audioPort = intent.getIntExtra("audio_port", 0);
                speakPort = intent.getIntExtra("speak_port", 0);
                decryptKey = intent.getStringExtra("pk");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectDevice();
                    }
                }, 650);
            }
        }

        // Model rules run in order and later ones win. For example, via-db-z5 first gets 8000 Hz,
        // then 16000 Hz with isHighSampleRate.
        if (device != null && device.getModel().toLowerCase(Locale.US).contains("via")) {
            isConfigured = true;
            sampleRate = 8000;
        }
        if (device != null && (device.getModel().toLowerCase(Locale.US).equals("via-db-t8w") || device.getModel().toLowerCase(Locale.US).equals("via-db-z8a") || device.getModel().toLowerCase(Locale.US).equals("via-db-z5") || device.getModel().toLowerCase(Locale.US).equals("via-paso_r2") || device.getModel().toLowerCase(Locale.US).equals("via-db-z6"))) {
            isHighSampleRate = true;
            sampleRate = 16000;
        } else if (device != null && device.getModel().toLowerCase(Locale.US).startsWith("eken-db-h9r")) {
            isHighSampleRate = true;
            sampleRate = 48000;
        }
        // JPEG and JS2 models override the rate again and switch to the JPEG view, hiding the
        // surface, cover and battery.
        if (device != null && (DoorbellApplication.isJpegModel(device.getModel()) || DoorbellApplication.isJs2Model(device.getModel()))) {

            isFourThree = true;
            sampleRate = 8000;
            isHighSampleRate = false;
            jpegLayout.setVisibility(View.VISIBLE);
            mSurfaceView.setVisibility(View.GONE);
            mPlayBackground.setVisibility(View.GONE);
            batteryLayout.setVisibility(View.GONE);

        }
        else if (device != null && device.getModel().toLowerCase(Locale.US).startsWith("eken-db-z9")) {
            isConnected = true;
            sampleRate = 8000;
        }
        return false;
    }


    /**
     * 对讲：按下说话，放开结束
     *
     * @param view view
     * @param evt  evt
     */
    private boolean onSpeakTouch(View view, MotionEvent evt) {
        // Hold-to-talk: press starts the talk, release resets the portrait timer and ends it. The
        // event is always consumed, so the button's own click handling never runs.
        if (answerEnabled) {
            if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                answerCall();
            } else if (evt.getAction() == MotionEvent.ACTION_UP) {
                mSpeakTimeCount.setText("00:00");
                mSpeakTimeCount.setVisibility(View.INVISIBLE);
                endCall();
            }
        }

        return true;
    }

    /**
     * UDP sender for queued pan-tilt commands. Every 10 ms it sends one packet from audioQueue to
     * speakPort. It stops when sendPanTiltCommand clears isAudioSendRunning in P2P mode, or when
     * this activity leaves the top.
     */
    private void startAudioSender() {
        Thread sendThread = new Thread() {
            @Override
            public void run() {
                try {
                    DatagramSocket dataSocket = createUdpSocket();
                    // frameCounter and packetType are fields shared with startSpeakerSender and
                    // sendPanTiltCommand; this thread only resets them.
                    frameCounter = 0;
                    packetType = 1;
                    while (isAudioSendRunning) {
                        if (ActivityStack.getInstance().getTopActivity() != null) {
                            if(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice){
                                Thread.sleep(10);
                                byte[] audioData = audioQueue.poll();
                                if (audioData != null && audioData.length > 0) {
                                    try {
                                        DatagramPacket packet = new DatagramPacket(audioData, audioData.length, remoteAddress, speakPort);
                                        dataSocket.send(packet);
                                        // The packets are already built, so these counters no
                                        // longer change what is sent.
                                        frameCounter += 16;
                                        if (frameCounter > Integer.MAX_VALUE) {
                                            frameCounter = 0;
                                        }
                                        packetType++;
                                        if (packetType > 32767) {
                                            packetType = 0;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }else {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                } catch (Exception e) {
                }

            }

        };
        isAudioSendRunning = true;
        sendThread.start();
    }

    /***
     * Landscape mode -- Talkback control
     *
     * @param v v
     * @param evt evt
     * @return bool
     */
    private boolean onSpeakLandTouch(View v, MotionEvent evt) {
        // Landscape hold-to-talk, same as onSpeakTouch but with the landscape timer.
        if (answerEnabled) {
            if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                answerCall();
            } else if (evt.getAction() == MotionEvent.ACTION_UP) {
                endCall();
                mSpeakTimeCountLand.setText("00:00");
                mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    /**
     * Posted 5 s after the AP-mode tip appears.
     */
    private void hideWifiTips() {
        mWiFiSingleTips.setVisibility(View.GONE);
    }


    /**
     * Configures a MediaCodec decoder on previewSurface: H.264 with both buffers when spsPpsBuffer
     * is present, H.265 with only the first otherwise. A thread then feeds it from audioFrames and
     * renders. The thread runs while relay mode is on or P2P data has arrived, and while
     * connected, isLocked and the top-activity check hold; then it stops and releases the decoder
     * and clears isActive.
     */
    private void startVideoDecoder(final byte[] mediaFrameHeaders, final byte[] spsPpsBuffer) {
        try {
            MediaFormat format = null;
            if(spsPpsBuffer!=null) {
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 400);
                format.setByteBuffer("csd-1", ByteBuffer.wrap(spsPpsBuffer));
                videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            }
            else {
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 720, 400);
                videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            }

            format.setByteBuffer("csd-0", ByteBuffer.wrap(mediaFrameHeaders));
            // Decoded frames go straight to the surface; releaseOutputBuffer with true below shows
            // them.
            videoDecoder.configure(format, previewSurface, null, 0);
            videoDecoder.start();

            isActive = true;
            audioThread = new Thread() {
                @Override
                public void run() {
                    try {

                        int inputBufferIndex = -1;
                        long startTime = 0;
                        int frameNum = 0;
                        boolean hasInput = false;
                        while ((isAudioEnabled || hasReceivedData)) {
                            if (ActivityStack.getInstance().getTopActivity() != null) {
                                if(connected&&isLocked&&ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice){
                                    if (-1 == inputBufferIndex) {
                                        inputBufferIndex = videoDecoder.dequeueInputBuffer(10000);
                                    }
                                    if (inputBufferIndex >= 0) {
                                        // When neither mode is active, end-of-stream is queued so
                                        // the decoder can finish.
                                        if (isAudioEnabled || hasReceivedData) {
                                            if (audioFrames.size() > 0) {
                                                // The lock covers only taking the head frame. The
                                                // size check outside it is only a hint; the list
                                                // is checked again under the lock.
                                                frameLock.lock();
                                                EncodedFrame frame = audioFrames.isEmpty() ? null : audioFrames.remove(0);
                                                frameLock.unlock();
                                                if (frame != null) {
                                                    byte[] inputData = frame.getData().array();
                                                    ByteBuffer inputBuffer = videoDecoder.getInputBuffer(inputBufferIndex);
                                                    inputBuffer.put(inputData);
                                                    videoDecoder.queueInputBuffer(inputBufferIndex, 0, inputData.length, frame.presentationTimeUs, frame.flags);
                                                    inputBufferIndex = -1;
                                                    hasInput = true;
                                                }

                                                // Pacing by what is still queued after each frame:
                                                // more than 7 left sleeps 30 ms, 2 to 7 sleeps 60
                                                // ms, and fewer sleeps 100 ms. For example, a
                                                // backlog of 10 drains at about 33 frames per
                                                // second.
                                                int durationMs = 100;
                                                int queueSize = audioFrames.size();
                                                if (queueSize > 7) {
                                                    durationMs = 30;
                                                } else if (queueSize > 1) {
                                                    durationMs = 60;
                                                }

                                                try {
                                                    Thread.sleep(durationMs);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            videoDecoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        }
                                    }
                                    if (hasInput) {
                                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                        int outputBufferIndex = videoDecoder.dequeueOutputBuffer(bufferInfo, 10000);
                                        if (outputBufferIndex < 0) {
                                            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                                // A format change means frames are coming, so the
                                                // talk and voice controls are enabled.
                                                enableControlsAfterDelay();
                                            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                            } else {
                                                Logger.d("VVV", "mediacodec onError " + outputBufferIndex);
                                            }
                                        } else {
                                            if (MediaCodec.BUFFER_FLAG_END_OF_STREAM == bufferInfo.flags) {
                                                break;
                                            } else {
                                                // Empty buffers are released without being rendered.
                                                if (bufferInfo.size == 0) {
                                                    videoDecoder.releaseOutputBuffer(outputBufferIndex, false);
                                                } else {
                                                    // A rendered frame enables hold-to-talk.
                                                    answerEnabled = true;
                                                    videoDecoder.releaseOutputBuffer(outputBufferIndex, true);
                                                    // Once after the fast-stream broadcast,
                                                    // bytesPerSecond records the milliseconds from fast
                                                    // stream to this first rendered frame.
                                                    if (byteCounter > 0 && bytesPerSecond == 0) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Logger.d(">>>Time view w =", "" + (System.currentTimeMillis() - liveStartTime));

                                                                bytesPerSecond = System.currentTimeMillis() - fastStreamTime;

                                                            }
                                                        });
                                                    }

                                                    frameNum++;
                                                    decodedFrameCount++;
                                                    // Every 15 rendered frames, timeFor15Frame takes
                                                    // the time spent on that window and a new window
                                                    // starts. For example, 15 frames in 1000 ms give
                                                    // about 15 frames per second.
                                                    if (frameNum >= 15) {
                                                        long endTime = System.currentTimeMillis();
                                                        timeFor15Frame = endTime - startTime;
                                                        startTime = 0;
                                                        frameNum = 0;
                                                    }
                                                    if (frameNum == 0) {
                                                        startTime = System.currentTimeMillis();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }else {
                                    break;
                                }
                            }
                            else {
                                break;
                            }
                        }

                        Logger.d("VVV", "开始释放videoDecoder");
                        if (videoDecoder != null) {
                            try {
                                videoDecoder.stop();
                            } catch (IllegalStateException exception) {
                                videoDecoder = null;
                                // A new codec of the same type takes its place, so the release
                                // below has an object.
                                try {
                                    if(spsPpsBuffer!=null){
                                        videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                                    }
                                    else {
                                        videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                                    }
                                } catch (IOException ignored) {
                                }
                            }
                            videoDecoder.release();
                            videoDecoder = null;
                        }
                        isActive = false;
                        Logger.d("VVV", "释放videoDecoder了");
                    } catch (Exception e) {
                    }
                }

            };
            audioThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 建立连接
     */
    private void connectDevice() {
        // Starts the session once per isConnected2 cycle. The order matters: remoteAddress must be
        // resolved before any thread uses it, the frame source must exist before the receive
        // threads feed it, and aecSpeaker must exist before an encoder thread reads it. The
        // encoder is the raw PCM path for 4:3 devices, AudioCodec for isConnected devices and the
        // hardware encoder otherwise.
        if (isConnected2) {
            return;
        }
        connected = true;
        isLocked = true;
        isConnected2 = Boolean.TRUE;

        isAudioEnabled = true;
        isPaused = false;
        isDecoderBusy = false;
        try {
            remoteAddress = InetAddress.getByName(deviceName);
            startStreamReceiver();
            startAudioStream(videoPort);
            startVideoStream(audioPort);
            startAECPlay();
            if(isFourThree){
                startRawAudioEncoder();
            }else if (isConnected) {
                startAudioEncoder();
            }
            else {
                startAecEncoder();
            }
            startSpeakerSender(speakPort);
            startStatsThread();

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新LED状态，0是开，1是关
     *
     * @param isChecked isChecked
     */
    private void updateLiveViewLed(int isChecked) {
        // Picks the LED button image from the status. On models with a history button whose
        // history state is 1, the landscape history button follows it.
        mLiveViewLED.setBackgroundResource(isChecked == 1 ? R.drawable.live_view_led_bg_off : R.drawable.live_view_led_bg);
        if (DoorbellApplication.supportsHistoryButton(device.getModel()) && device.getHistoryState() == 1) {
            mGoHistoryLand.setBackgroundResource(isChecked == 1 ? R.drawable.img_live_history_land_bg : R.drawable.img_live_history_disable);
        }
    }


    /**
     * Cancels the live dot, drops the animator and hides the dot.
     */
    private void stopDotAnimation() {
        if (dotAnimator != null && dotAnimator.isRunning()) {
            dotAnimator.cancel();
        }
        dotAnimator = null;
        mLiveViewDot.setVisibility(View.GONE);
    }

    /**
     * 处理本设备的电机设置结果
     *
     * @param data data
     */
    private void onMotorSetResult(Intent data) {
        // Handles a motor result for this device. 105 ends the reset started in
        // showPanTiltResetDialog.
        if (data != null) {
            int motor = data.getIntExtra("motor_set", 0);
            String sn = data.getStringExtra("sn");
            if (sn != null && sn.trim().length() > 0 && sn.trim().equals(device.getSn().trim())) {
                if (motor == 105) {
                    isBusy = false;
                    remoteMiddleIm.stop();
                }
            }
        }
    }



    /**
     * 横屏时切换信息视图的显示
     *
     * @param newConfig newConfig
     * @param useTwoWayBar useTwoWayBar
     */
    private void updateLayoutForOrientation(Configuration newConfig, View useTwoWayBar) {
        // Landscape tap handler for 4:3 devices. It hides or shows the overlay and the remote
        // toggle, and while they are hidden the JPEG zoom layout can be moved.
        boolean isLandScape = myJpegZoomLayout.isLandscape(newConfig);
        if(isLandScape){
            if (mInfoViews.getVisibility() == View.VISIBLE) {

                myJpegZoomLayout.setEnableMove(true);
                mInfoViews.setVisibility(View.INVISIBLE);
                mGoHistoryLand.setVisibility(View.INVISIBLE);
                mVoiceLand.setVisibility(View.INVISIBLE);
                mAnswerLand.setVisibility(View.INVISIBLE);
                mScreenLand.setVisibility(View.INVISIBLE);

                mTextName.setVisibility(View.INVISIBLE);
                /*横屏状态下，隐藏控制PTZ*/
                if (mRemoteActionViewsLand.getVisibility() == View.VISIBLE) {
                    mRemoteLandDisplay.setBackgroundResource(R.drawable.img_live_control_land_bg);
                    mRemoteActionViewsLand.setVisibility(View.GONE);
                }
                mRemoteLandDisplay.setVisibility(View.GONE);

            } else {
                myJpegZoomLayout.setEnableMove(false);
                mInfoViews.setVisibility(View.VISIBLE);
                mGoHistoryLand.setVisibility(View.VISIBLE);
                mVoiceLand.setVisibility(View.VISIBLE);
                mAnswerLand.setVisibility(View.VISIBLE);
                mScreenLand.setVisibility(View.VISIBLE);
                mTextName.setVisibility(View.VISIBLE);
            }
        }
    }

    String TAG;
    String networkStatusText;
    Thread netThread;

    Thread pingThread;
    boolean isStreaming;
    String timeInfo;
    String debugInfo;
    String audioInfo;

    /**
     * Milliseconds taken by the last 15 rendered frames. The stats thread turns it into a frame
     * rate and resets it.
     */
    long timeFor15Frame;
    String connectMode;
    boolean dotsShowing;
    /**
     * Session time counted by the stats thread in 100 ms steps.
     */
    long previewDuration;
    /**
     * True while the stats thread is running.
     */
    boolean statsThreadRunning;

    boolean isAnswering;
    boolean receiveThreadRunning;
    long reportedVideoPackets;
    /**
     * This app's NAT type from detectNatType, -2 until known.
     */
    int apkNatType;
    /**
     * mcu_powerup_time and network_status from the state report, shown in the debug text.
     */
    String mcuPowerupTime;
    String networkStatus;
    boolean voiceActive;
    String uploadSpeed;
    int viewWidth;
    int viewHeight;
    boolean layoutMeasured;

    /**
     * Ends the session. Flag 1 opens history afterwards, 2 and 4 finish the activity, 5
     * reconnects, and any other value shows the cover; see StopResultRunnable. Clearing the mode
     * flags here ends the receive, decode, encode, send and timer loops, and the cleanup that may
     * have to wait goes to StopWorkThread.
     */
    private void stopWork(int flag) {
        Logger.debug("VVV", "stopWork: type=" + flag);
        if (isStopped && flag != 2) return;
        // exiting means the intercom is open, so it is hung up first.
        if (exiting) {
            DeviceApi.hangUp(device.getSn());
        }

        isStopped = true;
        //close audio ,video

        if (isAudioEnabled || isAudioStreaming) {
            if (!(4 == flag || 5 == flag)) {
                DeviceApi.stopLive(device.getSn());
            }
        }
        // Flag 5 keeps the progress bar up for the reconnect. Other flags hide it and show the
        // stop tip.
        if (flag == 5) {
            if (mProgressBar != null) {
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            ToastHelper.show(this, R.string.rerun_stop_view_tips);
        }
        if (null != dotAnimator && dotAnimator.isRunning()) {
            dotAnimator.cancel();
        }
        mLiveViewDotViews.setVisibility(View.GONE);
        dotsShowing = false;
        mAnswer.setEnabled(false);
        mVoice.setEnabled(false);
        mVoiceLand.setEnabled(false);
        mAnswerLand.setEnabled(false);
        isAudioEnabled = false;
        isAudioStreaming = false;
        isVoiceOn = false;
        isAnswering = false;
        voiceActive = false;
        exiting = false;
        isStreaming = false;
        // The peer connection and listener are dropped here. Flag 5 adds them back in
        // StopResultRunnable.
        P2PSession.getInstance(this).disconnectToPeer(device.getSn());
        P2PSession.getInstance(this).removeListener(this);
        Logger.debug(">>>p2p", "stopWork: flag=P2PSession.getInstance removeListener");
        StopWorkThread workThread = new StopWorkThread(this, flag);
        workThread.start();
    }

    /**
     * Once a second, while either mode is on and this activity is on top, it computes the download
     * speed from videoBytes and audioBytes and builds the debug text. It then updates the speed,
     * upload, debug and wake-up labels on the UI thread.
     */
    private void startStatsThread() {
        statsThreadRunning = true;
        netThread = new Thread() {
            @Override
            public void run() {
                long u0Last = videoBytes;
                long v0Last = audioBytes;
                int timeMs = 0;
                while (true) {
                    if ((isAudioEnabled || isAudioStreaming) && ActivityStack.getInstance().getTopActivity() != null && (ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice)) {
                        try {
                            Thread.sleep(100);
                            timeMs += 100;
                            previewDuration += 100;
                            if (timeMs >= 1000) {
                                // calculate speed
                                u0Last = videoBytes - u0Last;
                                v0Last = audioBytes - v0Last;
                                // timeMs reaches exactly 1000 here, so span is 1.
                                int span = timeMs / 1000;

                                long totalSpeed = (u0Last + v0Last) / 1024 / span;
                                if (totalSpeed < 0) {
                                    totalSpeed = 0;
                                }
                                connectionId = totalSpeed + "KB/S";
                                u0Last = u0Last / 1024 / span;
                                v0Last = v0Last / 1024 / span;
                                userName = "收到的视频包数:" + audioFrames2 + "  总大小:" + videoBytes / 1024 + "KB  平均速度:" + u0Last + "KB/S";
                                audioStats = "收到的音频包数:" + audioFrames3 + "  总大小:" + audioBytes / 1024 + "KB  平均速度:" + v0Last + "KB/S";

                                // The mode label reads relay while isAudioEnabled is set and P2P
                                // while isAudioStreaming is set.
                                if (isAudioEnabled) {
                                    connectMode = "模式：Relay";
                                } else if (isAudioStreaming) {
                                    connectMode = "模式：P2P";
                                }
                                natInfo = "DEV nat type:" + apNatType + "  APK nat type:" + apkNatType + " (-2表示暂未获取到)";

                                timeInfo = "wake Up时间：" + lastDataTime2 + "\nPreview Start时间：" + lastAudioTime + "\nFast Stream时间：" + fastStreamTime + "\n收到Fast Stream到预览出来时间：" + bytesPerSecond + "\n";
                                debugInfo = connectMode + "\n"
                                        + timeInfo + "\n"
                                        + userName + "\n"
                                        + audioStats + "\n" + "解析出来的视频帧数:" + decodedFrameCount + "\n" + "解析出来的音频帧数:" + audioFrameCount + "\n" + "预览时长:" + previewDuration / 1000 + "S\n" + audioInfo + "\n" + natInfo
                                        + "\n" + "mcu_powerup_time:" + mcuPowerupTime + "\n" + "network_status:" + networkStatus + "\n" + "Nat type:" + P2PSession.getInstance(LiveViewForPanTiltDevice.this).getNatType() + "\n"
                                        + "APK ID:" + DoorbellApplication.getAppId() + "\n"
                                        + "重启、重连、PIR次数:" + audioPath;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(connectionId)) {
                                            mNetSpeed.setText(connectionId);
                                        }
                                        // Models for which either check holds show uploadSpeed as
                                        // it is; others show the P2P speed in KB/S while in P2P
                                        // mode.
                                        if (DoorbellApplication.hasFixedUploadSpeed(device.getModel()) || DoorbellApplication.hasRelayUploadSpeed(device.getModel())) {
                                            mNetSpeedUpload.setText(uploadSpeed);
                                        } else {
                                            if (isAudioStreaming) {
                                                if (P2PSession.getInstance(LiveViewForPanTiltDevice.this).getSpeed() > 0) {
                                                    uploadSpeed = (P2PSession.getInstance(LiveViewForPanTiltDevice.this).getSpeed() / 1024) + "KB/S";
                                                } else {
                                                    uploadSpeed = "0KB/S";
                                                }
                                            }
                                            mNetSpeedUpload.setText(uploadSpeed);
                                        }
                                        if (!TextUtils.isEmpty(debugInfo)) {
                                            mDebugInfoTV.setText(debugInfo);
                                        }
                                        Logger.debug(">>>mInfoRate=", "mInfoRate=" + (15 / ((float) timeFor15Frame / 1000.0f)) + "_timeFor15Frame=" + timeFor15Frame);
                                        // Frames per second from the last 15-frame window, rounded
                                        // half up. For example, 1200 ms gives 15 / 1.2 = 12.5,
                                        // which rounds to 13.
                                        int infoRate = timeFor15Frame > 0 ? new BigDecimal(15 / ((double) timeFor15Frame / 1000.0f)).setScale(
                                                0, BigDecimal.ROUND_HALF_UP).intValue() : 0;
                                        timeFor15Frame = 0;
                                        if (!TextUtils.isEmpty(wakeupCount) && !wakeupCount.equals("-")) {
                                            wakeupCountTV.setText(wakeupCount + "");
                                        }
                                    }
                                });

                                // A new window starts from the current totals.
                                timeMs = 0;
                                u0Last = videoBytes;
                                v0Last = audioBytes;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
                statsThreadRunning = false;
            }
        };
        netThread.start();
    }

    /**
     * Landscape tap handler for devices that are not 4:3. It hides or shows the overlay and the
     * remote toggle, and while they are hidden the video zoom layout can be moved.
     */
    private void updateLandscapeViews(Configuration newConfig, View liveViewNameTxt) {
        if (myZoomLayout.isLandscape(newConfig)) {
            if (mInfoViews.getVisibility() == View.VISIBLE) {
                myZoomLayout.setEnableMove(true);
                mInfoViews.setVisibility(View.INVISIBLE);
                mGoHistoryLand.setVisibility(View.INVISIBLE);
                mVoiceLand.setVisibility(View.INVISIBLE);
                mAnswerLand.setVisibility(View.INVISIBLE);
                mScreenLand.setVisibility(View.INVISIBLE);
                mTextName.setVisibility(View.INVISIBLE);
                if (mRemoteActionViewsLand.getVisibility() == View.VISIBLE) {
                    mRemoteLandDisplay.setBackgroundResource(R.drawable.eye_icon_click);
                    mRemoteActionViewsLand.setVisibility(View.GONE);
                }
                mRemoteLandDisplay.setVisibility(View.GONE);
            } else {
                myZoomLayout.setEnableMove(false);
                mInfoViews.setVisibility(View.VISIBLE);
                mGoHistoryLand.setVisibility(View.VISIBLE);
                mVoiceLand.setVisibility(View.VISIBLE);
                mAnswerLand.setVisibility(View.VISIBLE);
                mScreenLand.setVisibility(View.VISIBLE);
                mTextName.setVisibility(View.VISIBLE);
                mRemoteLandDisplay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills in the battery, Wi-Fi and cloud notice from the stored DeviceStatus; nothing changes
     * when none is stored. The battery value is split into a high byte and a low byte. A zero high
     * byte shows the percentage unless the model hides it. A non-zero one shows it only for models
     * of the full-battery kind when the low byte is 100; for example 0x0164 has high byte 1 and
     * low byte 100.
     */
    private void updateDeviceInfo() {
        DeviceStatus deviceStatus = DeviceSettingsStore.getStatus(this, device.getSn());
        if (deviceStatus != null) {
            int binImg = FileUtils.getBatteryIcon(deviceStatus.getBattery(), device);
            mBatteryImg.setImageResource(binImg);
            if (deviceStatus.getBattery() != DoorbellApplication.BATTERY_UNKNOWN) {
                mBatteryTV.setText(FileUtils.getBatteryPercent(deviceStatus.getBattery()) + "%");
            }
            int upperByte = (deviceStatus.getBattery() >> 8) & 0xff;
            if (upperByte == 0) {
                if (DoorbellApplication.hidesBatteryLevel(device.getModel())) {
                    mBatteryTV.setVisibility(View.GONE);
                } else {
                    mBatteryTV.setVisibility(View.VISIBLE);
                }
                if (DoorbellApplication.hidesBatteryText(device.getModel()))
                    mBatteryTV.setVisibility(View.GONE);
            } else {
                if (DoorbellApplication.hidesBatteryWhenCharging(device.getModel())) {
                    mBatteryTV.setVisibility(View.GONE);
                } else if (DoorbellApplication.showsBatteryWhenFull(device.getModel())) {
                    if ((deviceStatus.getBattery() & 0xff) == 100) {
                        if (DoorbellApplication.hidesBatteryLevel(device.getModel())) {
                            mBatteryTV.setVisibility(View.GONE);
                        } else {
                            mBatteryTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mBatteryTV.setVisibility(View.GONE);
                    }
                }
                if (DoorbellApplication.hidesBatteryText(device.getModel()))
                    mBatteryTV.setVisibility(View.GONE);
            }
            // Signal icon and strength in dBm, for example -55 dBm.
            int wifiSimg = FileUtils.getWifiIcon(deviceStatus.getRssi());
            mWifiSingle.setImageResource(wifiSimg);
            String deviceSpeed = deviceStatus.getRssi() + "dBm";
            mSpeedPB.setText(deviceSpeed);
            Logger.log(">>>:sd", "deviceInfo.getTFFreeSpace()=" + deviceStatus.getTfFreeSpace()
                    + "___deviceInfo.getTFVolume()="
                    + deviceStatus.getTfVolume()
                    + "__deviceInfo.getRssi()=" + deviceStatus.getRssi());
            // When the free space is reported above the volume, devices with the SD card enabled
            // get the network-disconnect dialog.
            if (deviceStatus.getTfFreeSpace() > deviceStatus.getTfVolume()) {
                if (device.isSdCardEnabled()) {
                    showDisconnectDialog();
                }
            }
            // Models for which limitsCloudAccess holds get the cloud notice here; others get it
            // from the statistics JSON in startReceiveThread.
            if (DoorbellApplication.limitsCloudAccess(device.getModel())) {
                if (!DoorbellApplication.canAccessCloud(LiveViewForPanTiltDevice.this, device)) {
                    mWiFiSingleTips.setVisibility(View.GONE);
                    mCouldStorgeDisable.setVisibility(View.VISIBLE);
                    mCouldStorgeDisable.setClickable(false);
                    mCouldStorgeDisable.setText(R.string.could_access_limit_5g);
                    stopDotAnimation();
                } else {
                    mCouldStorgeDisable.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * With an intent, applies led_status for this device and stores it. With null, redraws from
     * the stored status. Light models with light type 1 also show it on the landscape history
     * button.
     */
    private void updateLedStatus(Intent intent) {
        if (null != intent) {
            mProgressBar.setVisibility(View.GONE);
            int ledStatus = intent.getIntExtra("led_status", 0);
            String sn = intent.getStringExtra("sn");
            if (sn != null && sn.trim().length() > 0 && sn.trim().equals(device.getSn().trim())) {
                device.setLedStatus(ledStatus);
                mLiveViewLED.setBackgroundResource(ledStatus == 1 ? R.drawable.cn_light : R.drawable.cn_light_close);
                if (DoorbellApplication.supportsLight(device.getModel())) {
                    if (device.getLightType() == 1) {
                        mGoHistoryLand.setBackgroundResource(ledStatus == 1 ? R.drawable.all_light : R.drawable.all_light_close);
                    }
                }
            }
        } else {
            mLiveViewLED.setBackgroundResource(device.getLedStatus() == 1 ? R.drawable.cn_light : R.drawable.cn_light_close);
            if (DoorbellApplication.supportsLight(device.getModel())) {
                if (device.getLightType() == 1) {
                    mGoHistoryLand.setBackgroundResource(device.getLedStatus() == 1 ? R.drawable.all_light : R.drawable.all_light_close);
                }
            }
        }
    }

    // Polls the socket about once a second for the device's JSON stream statistics
    private void startReceiveThread(final DatagramSocket s, final int magicID) {

        // Reads one packet per second from s, and only packets starting with '{' are parsed.
        // Counts and speeds go into reportedVideoPackets and audioInfo, and could_storge_disable 0
        // or -1 shows the cloud notice. A receive timeout or bad JSON is logged and the next
        // second tries again.
        pingThread = new Thread() {

            @Override
            public void run() {
                byte[] buf = new byte[1600];
                DatagramPacket pack;
                int time = 0;
                byte[] data;
                while (true) {
                    if ((isAudioEnabled || isAudioStreaming) && ActivityStack.getInstance().getTopActivity() != null && (ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice)) {
                        try {
                            Thread.sleep(100);
                            time += 100;
                            if (time >= 1000) {
                                time = 0;
                                // magicID is the port the caller passes, speakPort.
                                pack = new DatagramPacket(buf, buf.length, remoteAddress,
                                        magicID);
                                s.receive(pack);
                                data = pack.getData();
                                byte[] tagArray = new byte[1];
                                tagArray[0] = data[0];
                                String strData = new String(tagArray);
                                if (strData.equals("{")) {
                                    JSONObject jsonObject = new JSONObject(new String(data));
                                    Logger.debug("VVV", ">>>>数据 RDSession 收到的=" + jsonObject.toString());
                                    reportedVideoPackets = jsonObject.getLong("video_packets");
                                    int videoDataSpeed = jsonObject.getInt("video_data_speed");
                                    long videoData = jsonObject.getLong("video_data");
                                    long audioPacket = jsonObject.getLong("audio_packets");
                                    int audioDataSpeed = jsonObject.getInt("audio_data_speed");
                                    long audioData = jsonObject.getLong("audio_data");
                                    if (jsonObject.has("could_storge_disable")) {
                                        final int result = jsonObject.getInt("could_storge_disable");
                                        // Skipped for models that limitsCloudAccess handles in
                                        // updateDeviceInfo.
                                        if (!DoorbellApplication.limitsCloudAccess(device.getModel())) {
                                            if (result == 0) {
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The visibility check makes the notice and the dot
                                                        // stop happen only once.
                                                        if (mCouldStorgeDisable.getVisibility() != View.VISIBLE) {
                                                            mCouldStorgeDisable.setVisibility(View.VISIBLE);
                                                            mWiFiSingleTips.setVisibility(View.GONE);
                                                            stopDotAnimation();
                                                            mLiveViewDotViews.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            } else if (result == -1) {
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mCouldStorgeDisable.getVisibility() != View.VISIBLE) {
                                                            mCouldStorgeDisable.setText(R.string.request_could_quota_exceeded);
                                                            mCouldStorgeDisable.setVisibility(View.VISIBLE);
                                                            mWiFiSingleTips.setVisibility(View.GONE);
                                                            stopDotAnimation();
                                                            mLiveViewDotViews.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }

                                        }
                                    }
                                    audioInfo = "设备推送音频信息:packets=" + audioPacket + "  总大小:" + audioData / 1024 + "KB  速度:" + audioDataSpeed + "KB/s";
                                }
                            }

                        } catch (InterruptedException e) {
                            Logger.error(e);
                        } catch (UnknownHostException e1) {
                            Logger.error(e1);
                        } catch (IOException e) {
                            Logger.error(e);
                        } catch (JSONException e) {
                            Logger.error(e);
                        }
                        receiveThreadRunning = false;
                    } else {
                        return;

                    }

                }
            }
        };
        receiveThreadRunning = true;
        pingThread.start();
    }

    /**
     * Account heartbeat thread from startLoginThread.
     */
    Thread keepAliveThread;
    boolean isNightLedOn;
    /**
     * Talk time in milliseconds, 100 per tick.
     */
    long speakDuration;
    /**
     * Created on the first decodeJpeg call; from then on the view shows images.
     */
    BitmapFactory.Options decodeOptions;
    String currentSn;
    /**
     * 1000 ms in relay mode and 5000 ms in P2P mode, set on every heartbeat tick.
     */
    int heartbeatInterval;
    long lastPlaybackTime;
    /**
     * While false, a sent command lowers commandInterval to 20 ms. Each send resets it to false.
     */
    boolean isAutoConnect;
    /**
     * Minimum milliseconds between pan-tilt commands: 1000 after cancelReconnect, 20 once a
     * command has gone out.
     */
    long commandInterval;

    /**
     * keepAliveTask: opens the intercom for this device and sets exiting, which lets the encoder
     * threads queue microphone data and the sender transmit it.
     */
    class ConnectRunnable implements Runnable {
        @Override
        public void run() {
            LiveViewForPanTiltDevice.this.exiting = true;
            DeviceApi.startIntercom(LiveViewForPanTiltDevice.this.device.getSn());
        }
    }

    /**
     * Resets and shows the timer label for the current orientation, then ticks every 100 ms on a
     * thread while isReady holds, writing whole seconds to both labels. For example, 65300 ms
     * passes 65 seconds to FileUtils.formatDuration.
     */
    private void startTimeCounter() {
        this.speakDuration = 0;
        if (this.isAudioFocused) {
            this.mSpeakTimeCount.setText("00:00");
            this.mSpeakTimeCount.setVisibility(View.VISIBLE);
        } else {
            this.mSpeakTimeCountLand.setText("00:00");
            this.mSpeakTimeCountLand.setVisibility(View.VISIBLE);
        }
        new Thread() {
            public void run() {
                while (LiveViewForPanTiltDevice.this.isReady) {
                    Logger.log(">>>~2", "toUpdateTime=" + LiveViewForPanTiltDevice.this.isReady);
                    try {
                        Thread.sleep(100);
                        LiveViewForPanTiltDevice.this.speakDuration += 100;
                        LiveViewForPanTiltDevice.this.runOnUiThread(new Runnable() {
                            public void run() {
                                LiveViewForPanTiltDevice.this.mSpeakTimeCount.setText(FileUtils.formatDuration(LiveViewForPanTiltDevice.this.speakDuration / 1000));
                                LiveViewForPanTiltDevice.this.mSpeakTimeCountLand.setText(FileUtils.formatDuration(LiveViewForPanTiltDevice.this.speakDuration / 1000));
                            }
                        });
                    } catch (InterruptedException e) {
                    }
                }
            }
        }.start();
    }

    /**
     * Sets the status background from the device status and work mode; status 6 wins over the work
     * mode. Work modes -1 and 3 leave the background as it is. Mode 1 sets isNightLedOn, and any
     * unlisted mode clears it.
     */
    private void updateStatusTips(Device device) {
        if (device.getStatus() == 6) {
            this.mStatusTips.setBackgroundResource(2131230844);
            return;
        }
        switch (device.getWorkMode()) {
            case -1:
                return;
            case 1:
                this.mStatusTips.setBackgroundResource(2131230833);
                this.isNightLedOn = true;
                return;
            case 2:
                this.mStatusTips.setBackgroundResource(2131230844);
                return;
            case 3:
                return;
            default:
                this.isNightLedOn = false;
                this.mStatusTips.setBackgroundResource(2131230842);
                return;
        }
    }

    /**
     * Stops the pan-tilt repeat and puts the one-second gap back, so the next command waits until
     * a second has passed since the last one. It runs on every press before posting, and on
     * release.
     */
    private void cancelReconnect() {
        this.bluetoothActive2 = true;
        this.commandInterval = 1000;
        this.panTiltHandler.removeMessages(1);
    }

    /**
     * Turns the latest frame into a bitmap, or uses the stored JPEG when the source has no frame,
     * and saves it. isVideoMode true writes a screenshot through FileUtils2 and reports success
     * 800 ms later. false writes the cover file that refreshPreview reads. Both callers run it on
     * a background thread.
     */
    final void saveSnapshot(final String filePath, final boolean isVideoMode, final int resolution) {
        isCapturing = false; // Reset
        final AudioPlayer camera = frameSource;
        if (camera == null) return;

        EncodedFrame encodedFrame = camera.getLatestFrame();
        Bitmap bitmap = null;

        try {
            if (encodedFrame != null && encodedFrame.getData() != null) {
                byte[] frameData = encodedFrame.getData().array();
                if (useH265) {
                    // H.265 frames are not decoded on armeabi-v7a, so nothing is saved there.
                    if (!DeviceInfo.getCpuAbi().equals("armeabi-v7a")) {
                        bitmap = EZMediaUtils.decodeH265FrameWithData(frameData);
                    }
                } else {
                    bitmap = EZMediaUtils.decodeFrameWithData(frameData);
                }
            } else if (lastFrame != null) {
                bitmap = lastFrame;
            }
        } catch (Exception e) {}

        if (bitmap != null) {
            if (isVideoMode) {
                try {
                    FileUtils2.saveBitmap(this, bitmap, filePath);
                    isCapturing = true;
                } catch (Exception e) {}
            } else {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = resolution;
                    options.inJustDecodeBounds = false;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The image is compressed as JPEG at quality 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    File file = new File(filePath);
                    // Any old file is replaced, and parent folders are created first.
                    if (file.exists()) file.delete();
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    // the file holds the "LiveHome" marker followed by the JPEG data
                    byte[] headerBytes = "LiveHome".getBytes();
                    byte[] jpegBytes = baos.toByteArray();
                    byte[] combined = new byte[headerBytes.length + jpegBytes.length];
                    System.arraycopy(headerBytes, 0, combined, 0, headerBytes.length);
                    System.arraycopy(jpegBytes, 0, combined, headerBytes.length, jpegBytes.length);
                    fos.write(combined);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only screenshots report back. The progress bar hides either way, and the message appears
        // only on success.
        if (isVideoMode) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveViewForPanTiltDevice.this.mProgressBar.setVisibility(View.GONE);
                    if (LiveViewForPanTiltDevice.this.isCapturing) {
                        Toast.makeText(LiveViewForPanTiltDevice.this, 2131821204, Toast.LENGTH_LONG).show();
                    }
                }
            }, 800);
        }
    }

    /**
     * Creates and starts the EZAECSpeaker with the session sample rate and Bluetooth state, with
     * its OpenSL player, recorder and audio gain turned off. While talking, its sound power
     * callback clamps the level to 0 to 42 and maps it to eight images, falling back to the lowest
     * one 10 ms later unless a new level arrives. When not talking, one fixed image is shown.
     */
    private void startAECPlay() {
        int flags = 0;
        if (!DoorbellApplication.useDefaultAecMode(this.device.getDeviceType())) {
            // flags stays 0 for device types that use the default AEC mode.
            flags = 0 | 31;
        }
        this.aecSpeaker = new EZAECSpeaker(1, this.sampleRate, flags);
        this.aecSpeaker.disableSLPlayer(true);
        this.aecSpeaker.disableSLRecorder(true);
        this.aecSpeaker.disableAudioGaln(true);
        this.aecSpeaker.setBluetoothHeadset(this.bluetoothActive);
        if (!DoorbellApplication.isPlayAudioGainEnabled(this.device.getDeviceType())) {
            this.aecSpeaker.disablePlayAudioGaln(true);
        }
        this.aecSpeaker.setEZAECCallback(new EZAECCallback() {
            public void soundPowerDBCallback(final double a) {
                if (LiveViewForPanTiltDevice.this.exiting) {
                    LiveViewForPanTiltDevice.this.runOnUiThread(new Runnable() {
                        public void run() {
                            double A = a;
                            if (A < 0.0d) A = 0.0d;
                            if (A > 42.0d) A = 42.0d;
                            // Bands are below 2, 4, 8, 16, 20, 25 and 30, then 30 and above. For
                            // example, 18 falls in the fifth band.
                            if (A < 2.0d) {
                                LiveViewForPanTiltDevice.this.mSoundPowerIndicator.setBackground(LiveViewForPanTiltDevice.this.getResources().getDrawable(2131624730));
                            } else if (A < 4.0d) {
                                LiveViewForPanTiltDevice.this.mSoundPowerIndicator.setBackground(LiveViewForPanTiltDevice.this.getResources().getDrawable(2131624731));
                            } else if (A < 8.0d) {
                                LiveViewForPanTiltDevice.this.mSoundPowerIndicator.setBackground(LiveViewForPanTiltDevice.this.getResources().getDrawable(2131624732));
                            } else if (A < 16.0d) {
                                LiveViewForPanTiltDevice.this.mSoundPowerIndicator.setBackground(LiveViewForPanTiltDevice.this.getResources().getDrawable(2131624733));
                            } else if (A < 20.0d) {
                                LiveViewForPanTiltDevice.this.mSoundPowerIndicator.setBackground(LiveViewForPanTiltDevice.this.getResources().getDrawable(2131624734));
                            } else if (A < 25.0d) {
                                LiveViewForPanTiltDevice.this.mSoundPowerIndicator.setBackground(LiveViewForPanTiltDevice.this.getResources().getDrawable(2131624735));
                            } else if (A < 30.0d) {
                                LiveViewForPanTiltDevice.this.mSoundPowerIndicator.setBackground(LiveViewForPanTiltDevice.this.getResources().getDrawable(2131624736));
                            } else {
                                LiveViewForPanTiltDevice.this.mSoundPowerIndicator.setBackground(LiveViewForPanTiltDevice.this.getResources().getDrawable(2131624737));
                            }
                            // Removing pending posts first leaves only the newest reset scheduled.
                            LiveViewForPanTiltDevice.this.handler.removeCallbacksAndMessages(null);
                            LiveViewForPanTiltDevice.this.handler.postDelayed(new Runnable() {
                                public void run() {
                                    LiveViewForPanTiltDevice.this.mSoundPowerIndicator.setBackground(LiveViewForPanTiltDevice.this.getResources().getDrawable(2131624730));
                                }
                            }, 10);
                        }
                    });
                } else {
                    LiveViewForPanTiltDevice.this.runOnUiThread(new Runnable() {
                        public void run() {
                            LiveViewForPanTiltDevice.this.mSoundPowerIndicator.setBackground(LiveViewForPanTiltDevice.this.getResources().getDrawable(2131230825));
                        }
                    });
                }
            }
        });
        this.aecSpeaker.start();
    }

    /**
     * Stops and releases the speaker; StopWorkThread calls it.
     */
    final void stopAECPlay() {
        try {
            if (this.aecSpeaker != null) {
                this.aecSpeaker.stop();
                this.aecSpeaker.release();
                this.aecSpeaker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a repeating command for one direction. It clears any earlier repeat and resets the
     * throttle, then posts the first message to panTiltHandler.
     */
    private void sendPanTiltCommand2(int panTilt) {
        cancelReconnect();
        Bundle b = new Bundle();
        b.putInt("panTilt", panTilt);
        Message m = new Message();
        m.what = 1;
        m.setData(b);
        this.panTiltHandler.sendMessage(m);
    }

    /**
     * Account heartbeat. Every 10 s (20 sleeps of 500 ms), while either mode is on and this
     * activity is current, it sends DeviceApi.sendHeartbeat for the logged-in user. isMicOn marks
     * it running.
     */
    private void startLoginThread() {
        this.isMicOn = true;
        this.isLedOn = true;
        this.keepAliveThread = new Thread() {
            public void run() {
                while (true) {
                    int sleepTime = 0;
                    while (true) {
                        if ((LiveViewForPanTiltDevice.this.isAudioEnabled || LiveViewForPanTiltDevice.this.isAudioStreaming)
                                && ActivityStack.getInstance().currentActivity() != null && (ActivityStack.getInstance().currentActivity() instanceof LiveViewForPanTiltDevice)) {
                            try {
                                Thread.sleep(500);
                                sleepTime += 500;
                                if (sleepTime >= 10000) {
                                    sleepTime = 0;
                                    if (LiveViewForPanTiltDevice.this.isAudioEnabled || LiveViewForPanTiltDevice.this.isAudioStreaming) {
                                        String username = PrefsUtils.getString(LiveViewForPanTiltDevice.this, "login_username", "");
                                        DeviceApi.sendHeartbeat(username, LiveViewForPanTiltDevice.this.device.getSn());
                                    }
                                }
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            LiveViewForPanTiltDevice.this.isMicOn = false;
                            return;
                        }
                    }
                }
            }
        };
        this.keepAliveThread.start();
    }

    /**
     * Sends the rdsession-heartbeat JSON with loss and frame statistics to port over socket. Loss
     * comes from the frame source and is reset after each read, so it covers one interval; for
     * example, 3 lost out of 120 gives 0.025. speed divides the byte growth by 1024 and by 5, so
     * 512000 new bytes report 100.
     */
    private void sendHeartbeat(long previousVideoBytes, long prevReceived, long prevMissed, long prevParsed, long prevDecoded, DatagramSocket socket, int port) throws JSONException, IOException {
        JSONObject json = new JSONObject();
        json.put("cmd", "rdsession-heartbeat");
        json.put("udid", DoorbellApplication.getAppId());
        json.put("peer", this.device.getSn());
        json.put("type", "udp");

        int[] stats = null;
        if (this.frameSource != null) {
            stats = this.frameSource.getLossStats();
            this.frameSource.resetLossStats();
        }

        float lossRate = 0.0f;
        // Guards the division when nothing was counted.
        if (stats[1] != 0) {
            lossRate = (float) stats[0] / (float) stats[1];
        }

        if (this.isAudioEnabled) {
            json.put("net_mode", 1);
        } else {
            json.put("net_mode", 2);
        }

        json.put("speed", (this.videoBytes - previousVideoBytes) / 1024L / 5L);
        json.put("packet_loss", lossRate);
        json.put("receive_video_count", prevReceived);
        json.put("miss_video_count", prevMissed);
        json.put("parser_video_count", prevParsed);
        json.put("surface_video_count", prevDecoded);

        byte[] data = json.toString().getBytes();
        PacketPrefixer prefixer = new PacketPrefixer(data);
        byte[] prefixedData = prefixer.applyPrefix(PacketPrefixer.PrefixMode.NO_PRE, 0);
        socket.send(new DatagramPacket(prefixedData, prefixedData.length, this.remoteAddress, port));
    }

    /**
     * Starts the session heartbeat thread and sets isRotated so it starts only once. sleepTime
     * starts at 4500, so the first heartbeat goes out after 100 ms in relay mode (1 s interval)
     * and after 500 ms in P2P mode (5 s interval). A failed send resets the count, so the next try
     * waits a full interval.
     */
    private void startUdpSendThread(final DatagramSocket socket, final int port) {
        this.isMicOn2 = true;
        this.isRotated = true;
        this.audioThread2 = new Thread() {
            public void run() {
                int sleepTime = 4500;
                // Byte total at the last heartbeat, which sendHeartbeat turns into a speed.
                long previousVideoBytes = LiveViewForPanTiltDevice.this.videoBytes;
                while ((LiveViewForPanTiltDevice.this.isAudioEnabled || LiveViewForPanTiltDevice.this.isAudioStreaming)
                        && ActivityStack.getInstance().currentActivity() != null && (ActivityStack.getInstance().currentActivity() instanceof LiveViewForPanTiltDevice)) {
                    try {
                        Thread.sleep(100);
                        sleepTime += 100;
                        if (LiveViewForPanTiltDevice.this.isAudioStreaming) {
                            LiveViewForPanTiltDevice.this.heartbeatInterval = 5000;
                        } else {
                            LiveViewForPanTiltDevice.this.heartbeatInterval = 1000;
                        }
                        if (sleepTime >= LiveViewForPanTiltDevice.this.heartbeatInterval) {
                            // Received is audioFrames2, missed is lastPlaybackTime minus it, and
                            // decodedFrameCount fills both the parsed and the shown counts.
                            LiveViewForPanTiltDevice.this.sendHeartbeat(previousVideoBytes,
                                    (long) LiveViewForPanTiltDevice.this.audioFrames2,
                                    LiveViewForPanTiltDevice.this.lastPlaybackTime - (long) LiveViewForPanTiltDevice.this.audioFrames2,
                                    (long) LiveViewForPanTiltDevice.this.decodedFrameCount,
                                    (long) LiveViewForPanTiltDevice.this.decodedFrameCount,
                                    socket, port);
                            previousVideoBytes = LiveViewForPanTiltDevice.this.videoBytes;
                            sleepTime = 0;
                        }
                    } catch (InterruptedException e2) {
                    } catch (UnknownHostException e3) {
                        sleepTime = 0;
                    } catch (IOException e4) {
                        sleepTime = 0;
                    } catch (JSONException e5) {
                        sleepTime = 0;
                    }
                }
                LiveViewForPanTiltDevice.this.isMicOn2 = false;
            }
        };
        this.audioThread2.start();
    }

    /**
     * Sends the sync JSON to port: the app id, the device serial, udp, kcp_enable when KCP is on,
     * the check value k and the from mode. Mode 1 comes from the startAudioStream loop and mode 2
     * from the startVideoStream loop.
     */
    private void sendSyncPacket(int port, DatagramSocket socket, int mode) throws IOException, JSONException {
        JSONObject syncObj = new JSONObject();
        syncObj.put("cmd", "sync");
        syncObj.put("udid", DoorbellApplication.getAppId());
        syncObj.put("peer", this.device.getSn());
        syncObj.put("type", "udp");
        if (DoorbellApplication.useKcp) {
            syncObj.put("kcp_enable", 1);
        }
        // k is "0" followed by the md5 of signKey, the app id and the word sync.
        String checksum = "0" + FileUtils.md5(DoorbellApplication.signKey + DoorbellApplication.getAppId() + "sync");
        syncObj.put("k", checksum);
        syncObj.put("from", mode);
        byte[] jsonData = syncObj.toString().getBytes();
        PacketPrefixer prefixer = new PacketPrefixer(jsonData);
        byte[] packetData = prefixer.applyPrefix(PacketPrefixer.PrefixMode.NO_PRE, 0);
        DatagramPacket packet = new DatagramPacket(packetData, packetData.length, this.remoteAddress, port);
        Logger.d("VVV", "发送的数据sync=" + syncObj.toString());
        socket.send(packet);
    }

    /**
     * With A2DP on, routes audio over Bluetooth SCO in communication mode (3) with the
     * speakerphone off. Otherwise it returns to normal mode (0) on the speakerphone. The state is
     * stored in bluetoothActive for the poll thread.
     */
    private void setupBluetoothAudio(AudioManager audioManager) {
        this.bluetoothActive = audioManager.isBluetoothA2dpOn();
        if (this.bluetoothActive) {
            audioManager.setMode(3);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
            audioManager.setSpeakerphoneOn(false);
            System.out.println("设置1=");
        } else {
            audioManager.setMode(0);
            audioManager.setSpeakerphoneOn(true);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            System.out.println("设置2=");
        }
    }

    /**
     * Asks the device for preview_size 1 and drops buffered frames. adjustResolutionFromFrame
     * picks up the new size when its parameter sets arrive.
     */
    void switchToHighPreview() {
        DeviceApi.setProperty(this.device.getSn(), "preview_size", 1);
        clearFrameBuffer();
    }

    /**
     * Asks the device for preview_size 0 and drops buffered frames.
     */
    void switchToLowPreview() {
        DeviceApi.setProperty(this.device.getSn(), "preview_size", 0);
        clearFrameBuffer();
    }

    /**
     * Toggles between landscape (0) and portrait (1) and closes the landscape remote panel.
     */
    @SuppressLint({"SourceLockedOrientationActivity"})
    @OnClick(R.id.exit_full_screen)
    void ExitFullScreen() {
        if (getRequestedOrientation() == 0) {
            setRequestedOrientation(1);
        } else {
            setRequestedOrientation(0);
        }
        if (this.mRemoteActionViewsLand.getVisibility() == View.VISIBLE) {
            this.mRemoteActionViewsLand.setVisibility(View.GONE);
            this.mRemoteLandDisplay.setBackgroundResource(2131624452);
        }
    }

    /**
     * Shows the progress bar and empties the frame source and the decoder queue under frameLock,
     * so the decode thread never takes a frame in the middle of a clear.
     */
    void clearFrameBuffer() {
        this.uiHandler.post(() -> this.mProgressBar.setVisibility(View.VISIBLE));
        this.frameLock.lock();
        if (this.frameSource != null) {
            this.frameSource.clear();
        }
        if (this.audioFrames != null) {
            this.audioFrames.clear();
        }
        this.frameLock.unlock();
    }

    /**
     * true is used in portrait and false in landscape. Each sets system UI flags and a transparent
     * status bar, and toggles window flag 1024.
     */
    void setFullScreenUi(boolean hide) {
        if (hide) {
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(0);
            getWindow().clearFlags(1024);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(4100);
            getWindow().setStatusBarColor(0);
            getWindow().addFlags(1024);
        }
    }

    /**
     * Both voice buttons show whether device audio plays (isKeyFrameRequested).
     */
    void updateMicIcon() {
        this.mVoice.setBackground(this.getDrawable(this.isKeyFrameRequested ? 2131624823 : 2131624819));
        this.mVoiceLand.setBackground(this.getDrawable(this.isKeyFrameRequested ? 2131624821 : 2131624815));
    }

    /**
     * Flips playback through a post, so the change and the icon update run on the UI thread.
     */
    void toggleMic() {
        mPlayBackground.post(new Runnable() {
            public void run() {
                isKeyFrameRequested = !isKeyFrameRequested;
                updateMicIcon();
            }
        });
    }

    /**
     * Opens a UDP socket on any free port with a 100 ms receive timeout, so receive loops wake up
     * to check their flags. Returns null when that fails.
     */
    public DatagramSocket createUdpSocket() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return socket;
    }

    /**
     * The first call switches the screen to image display: it hides the surface and the progress
     * bar and enables talk. It changes views, so it must run on the UI thread, which
     * onFrameDropped provides.
     */
    public Bitmap decodeJpeg(byte[] jpegData) {
        if (this.decodeOptions == null) {
            this.decodeOptions = new BitmapFactory.Options();
            this.decodeOptions.inSampleSize = 1;
            this.mSurfaceView.setVisibility(View.GONE);
            this.mProgressBar.setVisibility(View.GONE);
            this.answerEnabled = true;
        }
        if (jpegData != null && this.decodeOptions != null) {
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, this.decodeOptions);
        }
        if (jpegData != null) {
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        }
        return null;
    }

    /**
     * Marks both NAT types unknown (-2), then fills in this app's type on a background thread as
     * Nat.getNatType() minus 1. The device's type arrives later in the state report.
     */
    void detectNatType() {
        this.apkNatType = -2;
        this.apNatType = -2;
        new Thread() {
            public void run() {
                LiveViewForPanTiltDevice.this.apkNatType = Nat.getNatType() - 1;
            }
        }.start();
    }

    String audioPath;
    private DeviceMonitor monitor;
    long eventStartTime;
    private int CMD_STOP;
    boolean isMuteMode;
    Handler workHandler;
    /**
     * Time of the last sent pan-tilt command, used by the throttle.
     */
    long lastCommandTime;

    /**
     * Sends one pan-tilt code as a type 0x73 packet, with the four-byte code after 12 header
     * bytes. In P2P mode it goes through P2PSession and stops the UDP command sender; otherwise it
     * is queued for that sender.
     */
    public void sendPanTiltCommand(int key) {
        // Drop commands that arrive faster than the current interval
        if (System.currentTimeMillis() - lastCommandTime < commandInterval) {
            return;
        }
        lastCommandTime = System.currentTimeMillis();
        if (!isAutoConnect) {
            // After a send the gap drops to 20 ms, so the 20 ms repeat goes out each time. For
            // example, a press 500 ms after the last command waits about 500 ms more before its
            // first send.
            commandInterval = 20;
        }
        isAutoConnect = false;
        if (isAudioStreaming) {
            // Stops the UDP command sender and relay mode, since commands now go over P2P.
            isAudioSendRunning = false;
            frameCounter = 0;
            packetType = 1;
            isAudioEnabled = false;
            byte[] body = ByteConverter.intToBytes(key, 4);
            if (body != null && body.length > 0) {
                try {
                    byte[] drop = new byte[body.length + 12];
                    System.arraycopy(body, 0, drop, 12, body.length);
                    byte[] pkt = ByteUtils.buildRtpPacket(drop, frameCounter, packetType, 0x73);
                    P2PSession.getInstance(this).sendPANTILTData(pkt, pkt.length);
                } catch (Exception e) {
                }
            }
        } else {
            // Not streaming yet: queue the command until the session is up
            frameCounter = 0;
            packetType = 1;
            byte[] body = ByteConverter.intToBytes(key, 4);
            byte[] pkt = new byte[body.length + 12];
            System.arraycopy(body, 0, pkt, 12, body.length);
            byte[] data = ByteUtils.buildRtpPacket(pkt, frameCounter, packetType, 0x73);
            audioQueue.add(data);
        }
    }


    /**
     * In landscape, back returns to portrait; otherwise the session ends and the activity
     * finishes.
     */
    @OnClick(R.id.back)
    void backOnClick() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finishAfterError();
        }
    }

    /**
     * Closes the portrait remote panel and brings back the bottom bar.
     */
    @OnClick(R.id.closeRemote)
    @SuppressLint("SourceLockedOrientationActivity")
    void closeRemoteView() {
        bottomRemoteView.setVisibility(View.GONE);
        mBottomViews.setVisibility(View.VISIBLE);
        mliveViewPanTilt.setBackgroundResource(R.drawable.selector_pantilt_on);
    }

    /**
     * Sends a sync packet with mode 2 every 2 s over socket, to the port passed as direction,
     * while isMotionDetected and relay mode hold. Any error ends the loop.
     */
    public void startPanLoop(int direction, DatagramSocket socket) {
        isMotionDetected = true;
        Thread sendThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (isMotionDetected && isAudioEnabled) {
                        sendSyncPacket(direction, socket, 2);
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException | IOException | JSONException ignored) {
                    ignored.printStackTrace();
                }
            }
        };
        sendThread.start();
    }

    /**
     * Sends a sync packet with mode 1 every 2 s while audioPortBound and relay mode hold. Any
     * error ends the loop.
     */
    public void startTiltLoop(int direction, DatagramSocket socket) {
        audioPortBound = true;
        Thread sendThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (audioPortBound && isAudioEnabled) {
                        sendSyncPacket(direction, socket, 1);
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException | IOException | JSONException ignored) {
                    ignored.printStackTrace();
                }
            }
        };
        sendThread.start();
    }

    /**
     * Starts a DeviceMonitor; releaseMonitor cancels it in onDestroy.
     */
    public void startMonitor() {
        monitor = new DeviceMonitor(this);
        monitor.start();
    }


    /**
     * Toggles the orientation and closes the portrait remote panel.
     */
    @OnClick(R.id.goFullScreen)
    @SuppressLint("SourceLockedOrientationActivity")
    void goFullScreen() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (bottomRemoteView.getVisibility() == View.VISIBLE) {
            bottomRemoteView.setVisibility(View.GONE);
            mBottomViews.setVisibility(View.VISIBLE);
            mliveViewPanTilt.setBackgroundResource(R.drawable.selector_pantilt_on);
        }
    }

    /**
     * During a session, devices that need newer firmware get a message, and others stop with flag
     * 1, which opens history after cleanup. Without a session, history opens at once. isFinishing2
     * also keeps the offline branch of DeviceEventReceiver from finishing.
     */
    @OnClick(R.id.goHistoricalEvents)
    void goHistoricalEvents() {
        isFinishing2 = true;
        if (isAudioEnabled || isAudioStreaming) {
            if (DoorbellApplication.needsLatestFirmware(device.getType()) && !DoorbellApplication.hasLatestFirmware(this, device)) {
                Toast.makeText(this, R.string.dw_update_tips, Toast.LENGTH_LONG).show();
                return;
            }

            connected = false;

            stopWork(1);
        } else {
            openHistoryPlayer();
        }
    }

    /**
     * On LED-capable devices this button toggles the IR LED instead of opening history.
     */
    @OnClick(R.id.goHistoricalEventsLand)
    void goHistoricalEventsLand() {
        if (DoorbellApplication.supportsLed(device.getType()) && device.getLedSupport() == 1) {
            toggleIrLed();
        } else {
            goHistoricalEvents();
        }
    }

    @OnClick(R.id.ledSettingLand)
    void ledSettingLandscape() {
        toggleIrLed();
    }

    @OnClick(R.id.ledSettingPortrait)
    void ledSettingPortrait() {
        toggleIrLed();
    }

    /**
     * Same as backOnClick: landscape returns to portrait, otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finishAfterError();
        }
    }

    /**
     * Rebuilds the overlay and refits the surface to the stored video size after a rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout(newConfig);
        resizeSurface(videoWidth, videoHeight);
    }

    /**
     * Sets up audio routing and the device monitor, binds views, reads the intent and builds the
     * screen. ButterKnife.bind must run before parseIntent, which touches views. It then opens a
     * P2P connection to the device; the session itself starts from a wake-up broadcast or the
     * intent's wake-up data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int i = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(i);
        startMonitor();
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        setupBluetoothAudio(audioManager);
        monitorBluetoothAudio(audioManager);
        // 初始化时间戳
        lastFrameTime = System.currentTimeMillis();
        setContentView(R.layout.activity_live_view_pan_tilt);
        ButterKnife.bind(this);
        // true means parseIntent has already finished the activity.
        if (parseIntent(getIntent())) return;

        if (device != null && DoorbellApplication.hidesCenterButton(device.getType())) {
            remoteMiddleIm.setVisibility(View.GONE);
        } else {
            remoteMiddleIm.setVisibility(View.VISIBLE);
            remoteMiddleIm.setGifResource(R.drawable.pantilt_camera_button);
            remoteMiddleIm.play();
        }
        // updateScreenMargin fills bitrates, which the layout in handleOrientationChange reads.
        updateScreenMargin();
        setupPlayViewAndSurface();
        initDotAnimator();
        // The receiver is registered before the null check; onPause unregisters it.
        networkReceiver = new DeviceEventReceiver();
        registerReceivers();
        if (device == null) {
            finish();
            return;
        }
        updateLedStatus(null);
        refreshPreview();
        updateDeviceInfo();
        detectNatType();
        //设置单击事件的监听
        mClickView.setOnTouchListener(new TouchListener(new TouchListener.TouchCallback() {
            @Override
            public void onLongClick() {
                // Debug info can only be toggled in master mode
                if (PrefsUtils.getInt(LiveViewForPanTiltDevice.this, "MASTER", 0) == 1) {
                    mDebugInfoTV.setVisibility(mDebugInfoTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onDoubleClick() {

            }
        }));

        mLiveViewLEDLand.setVisibility(View.GONE);
        if (DoorbellApplication.supportsLed(device.getType()) && device.getLedSupport() == 1) {
            mGoHistoryLand.setBackgroundResource(device.getLedState() == 1 ? R.drawable.selector_historical_off : R.drawable.selector_historical_on);
        } else {
            mLiveViewLEDViews.setVisibility(View.GONE);
        }
        handleOrientationChange();
        connectState = DisplayUtils.getScreenSize(this)[0];

        // Talk mode 1 uses taps; other modes hold to talk and show the hint.
        if (device.getTalkMode() == 1) {
            mHoldTalkTV.setVisibility(View.INVISIBLE);
            mAnswer.setOnClickListener(view -> toggleSpeakButton(view));
            mAnswerLand.setOnClickListener(view -> onSpeakLandClick(view));
        } else {
            mHoldTalkTV.setVisibility(View.VISIBLE);
            mAnswer.setOnTouchListener((view, event) -> onSpeakTouch(view, event));
            mAnswerLand.setOnTouchListener((view, event) -> onSpeakLandTouch(view, event));
        }
        if (device.getApMode() == 1) {
            mWiFiSingleTips.setText(R.string.dw_update_ap_mode);
            mWiFiSingleTips.setVisibility(View.VISIBLE);
            mCouldStorgeDisable.setVisibility(View.GONE);
            uiHandler.postDelayed(() -> hideWifiTips(), 5000);
        }

        // This activity receives the P2P data; any earlier session to the peer is dropped before
        // connecting.
        P2PSession.getInstance(this).addListener(this);
        P2PSession.getInstance(this).disconnectToPeer(device.getSn());
        P2PSession.getInstance(this).connectToPeer(device.getSn());
        Logger.log(">>>>>#", "连接的SN=" + device.getSn());

        // Screen mode 1 shows the quality spinner.
        if (device.getScreenMode() == 1) {
            setupScreenSpinner();
        } else {
            niceSpinnerScreen.setVisibility(View.GONE);
        }

        if (DoorbellApplication.showsBatteryIconOnly(device.getType())) {
            mBatteryTV.setVisibility(View.GONE);
        } else if (DoorbellApplication.hidesBattery(device.getType())) {
            mBatteryImg.setVisibility(View.GONE);
            mBatteryTV.setVisibility(View.GONE);
        }
    }

    /**
     * isReady stops the talk timer and isFinishing stops the Bluetooth poll. Open dialogs and
     * pending UI posts are dropped, and if the new-event dialog chose another device, its live
     * view opens.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isReady = false;

        releaseMonitor();

        isFinishing = true;

        ToastHelper.dismiss();
        LoadingDialog.dismiss();

        DoorbellApplication.liveViewSnList.clear();

        if (confirmDialog2 != null && confirmDialog2.isShowing()) {
            confirmDialog2.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (errorDialog2 != null && errorDialog2.isShowing()) {
            errorDialog2.dismiss();
        }

        uiHandler.removeCallbacksAndMessages(null);
        // Switch to the live view that fits the next device
        if (cachedDevice != null) {
            Intent intent = new Intent();
            if (DoorbellApplication.isAmbaDevice(cachedDevice)) {
                intent.setClass(this, LiveViewForAMBADevice.class);
            } else if (DoorbellApplication.isArgusDevice(cachedDevice)) {
                // A pan-tilt Argus device opens this class again. Other Argus devices open
                // LiveViewForArgus.
                if (cachedDevice.getPanTilt() == 1) {
                    intent.setClass(this, LiveViewForPanTiltDevice.class);
                } else {
                    intent.setClass(this, LiveViewForArgus.class);
                }
            } else {
                intent.setClass(this, LiveView.class);
            }
            intent.putExtra("DEVICE_EXTRA", cachedDevice);
            startActivity(intent);
        }
    }

    /**
     * Leaving the screen ends the session. Devices that do not keep the LED get it turned off, and
     * stopWork(2) finishes the activity. Any exception here is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (!DoorbellApplication.keepsLedOnPause(device.getType()) && device.getLedSupport() == 1) {
                turnOffIrLed();
            }
            stopWork(2);
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }

        } catch (Exception ignored) { }
    }

    /**
     * Redraws the landscape name from the device.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTextName.setText(device.getName());
    }

    /**
     * Runs DeviceInfo.release, then returns audio to normal mode without speakerphone and stops
     * SCO if it is on.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DeviceInfo.release();
        // 释放音频资源和系统音频设置
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
            if (audioManager.isBluetoothScoOn()) {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
        }
    }

    /**
     * On API 33 and later the receiver is registered as not exported, so only this app's
     * broadcasts reach it.
     */
    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_UPGRADE);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_UPGRADE_RESULT);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_ONLINE);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_OFFLINE);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_INFO_UPDATED);
        intentFilter.addAction("ACTION_DEVICE_STATE_WAKEUP");
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        intentFilter.addAction("ACTION_DEVICE_UPDATE_ERROR");
        intentFilter.addAction("ACTION_DEVICE_STATE_SPEAK_START");
        intentFilter.addAction("ACTION_DEVICE_STATE_SPEAK_STOP");
        intentFilter.addAction("ACTION_DEVICE_SPEAK_FINISH");
        intentFilter.addAction("ACTION_DEVICE_SPEAK_START");
        intentFilter.addAction(DoorbellApplication.ACTION_SPEAK_BUSY);
        intentFilter.addAction(DoorbellApplication.ACTION_SPEAK_IDLE);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_RENAMED);
        intentFilter.addAction("ACTION_DEVICE_STATE_FAST_STREAMING");
        intentFilter.addAction("ACTION_DEVICE_STATE_PREVIEW_START");
        intentFilter.addAction("ACTION_NEW_EVENT_BD");
        intentFilter.addAction(DoorbellApplication.ACTION_BATTERY_UPDATED);
        intentFilter.addAction(DoorbellApplication.ACTION_SIGNAL_UPDATED);
        intentFilter.addAction(DoorbellApplication.ACTION_LED_UPDATED);
        intentFilter.addAction(DoorbellApplication.ACTION_SETTINGS_UPDATED);
        // the actions DeviceEventReceiver handles
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICES_UPDATED);
        intentFilter.addAction(DoorbellApplication.ACTION_FINISH_LIVE_VIEW);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_MODE_CHANGED);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_STATUS_CHANGED);
        intentFilter.addAction(DoorbellApplication.ACTION_PROGRESS_DONE);
        intentFilter.addAction(DoorbellApplication.ACTION_SD_FORMAT_RESULT);
        intentFilter.addAction(DoorbellApplication.ACTION_MOTOR_SET);

        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkReceiver, intentFilter);//动态注册广播接收
        }
    }

    /**
     * Connection changes need no action here; arriving data drives the session.
     */
    @Override
    public void p2pConnected(String sn, boolean isConnected) {
    }

    /**
     * Handles each P2P packet. It parses the packet with decryptKey, switches the session to P2P
     * mode on the first one, and starts the heartbeat and statistics threads once. It then counts
     * bytes by type and feeds the frame source unless the packet changed the resolution. Nothing
     * happens until decryptKey is set.
     */
    @Override
    public void p2pReceiveDataCall(String serialNum, byte[] resultByte, int dataLen) throws IOException, JSONException {
        if (resultByte != null && decryptKey != null) {
            ByteUtils data = ByteUtils.parse(resultByte, decryptKey);
            if (data == null) {
                return;
            }
            // hasReceivedData keeps the talk sender and the video decoder running after relay mode
            // ends.
            hasReceivedData = true;

            if (!useH265) {
                if (data.getType() == 100) {
                    useH265 = true;
                }
            }
            if (data.getType() == 96 || data.getType() == 95 || data.getType() == 100 || data.getType() == 105) {
                frameCount++;
            }

            // First data after a connect request: switch to streaming and report stats
            if (isAudioEnabled) {
                isAudioStreaming = true;
                isAudioEnabled = false;
                audioPortBound = false;
                isMotionDetected = false;
                // A missing or closed socket is replaced before the heartbeat.
                if (socket == null || socket.isClosed()) socket = createUdpSocket();
                long videoPtsDuration = lastPlaybackTime - audioFrames2;
                // Sent after isAudioEnabled is cleared, so it reports net_mode 2.
                sendHeartbeat(videoBytes, audioFrames2, videoPtsDuration, decodedFrameCount, decodedFrameCount, socket, speakPort);
            }

            // The UDP send thread starts only once per view. The receive thread is skipped when
            // monitoring is already running. An open socket from above is reused here.
            if (!isRotated) {
                isRotated = true;
                if (socket == null || socket.isClosed()) socket = createUdpSocket();
                startUdpSendThread(socket, speakPort);
                if (!isMonitoring) {
                    startReceiveThread(socket, speakPort);
                }
            }

            // Types 96, 100 and 105 count toward the first stats line; 97, 101 and 103 toward the
            // second.
            if (data.getType() == 96 || data.getType() == 100 || data.getType() == 105) {
                videoBytes += resultByte.length;
                audioFrames2++;
            } else if (data.getType() == 97 || data.getType() == 101 || data.getType() == 103) {
                audioBytes += resultByte.length;
                audioFrames3++;
            } else if (data.getType() == 95) {
                if (data.getFrames() != null) {
                    data.getFrames().size();
                }
            }
            if (frameSource != null) {
                int frameCounterVal = frameCount3;
                adjustResolutionFromFrame(data);
                // Same drop rule as the UDP loops: a frame that changed the resolution is not fed.
                if (frameCounterVal == frameCount3) {
                    frameSource.feed(data);
                }
            }
            // Relay mode stays off after any P2P packet.
            isAudioEnabled = false;
        }
    }

    /**
     * Cancels the DeviceMonitor started in onCreate.
     */
    public void releaseMonitor() {
        if (monitor != null) {
            monitor.cancel();
        }
    }


    /**
     * Shows or hides the landscape remote panel and swaps the toggle icon.
     */
    @OnClick(R.id.remoteLandDisplay)
    void remoteDisplayLand() {
        if (mRemoteActionViewsLand.getVisibility() == View.VISIBLE) {
            mRemoteActionViewsLand.setVisibility(View.GONE);
            mRemoteLandDisplay.setBackgroundResource(R.drawable.selector_on_on);
        } else {
            mRemoteLandDisplay.setBackgroundResource(R.drawable.selector_on_off);
            mRemoteActionViewsLand.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the reset dialog unless a reset is still running.
     */
    @OnClick(R.id.remoteMiddleColorButton)
    @SuppressLint("SourceLockedOrientationActivity")
    void remoteMiddleButton() {
        if (!isBusy) {
            showPanTiltResetDialog();
        }
    }

    @OnClick(R.id.sreenShotLand)
    void screenShotLand() {
        takeScreenshot();
    }

    @OnClick(R.id.screenShotPorit)
    void screenShotPorit() {
        takeScreenshot();
    }

    @OnClick(R.id.voiceOnLand)
    void setVoiceOnOrOffLand() {
        toggleMic();
    }

    @OnClick(R.id.voiceOnPorit)
    void setVoiceOnOrOffPorit() {
        toggleMic();
    }

    @OnClick(R.id.wiFiGoneTips)
    void setWiFiSignalPoorGone() {
    }

    @OnClick(R.id.liveViewPanTilt)
    void showPanTiltViews() {
        if (bottomRemoteView.getVisibility() == View.VISIBLE) {
            bottomRemoteView.setVisibility(View.GONE);
            mBottomViews.setVisibility(View.VISIBLE);
            mliveViewPanTilt.setBackgroundResource(R.drawable.selector_pantilt_on);
        } else {
            bottomRemoteView.setVisibility(View.VISIBLE);
            mBottomViews.setVisibility(View.GONE);
            mliveViewPanTilt.setBackgroundResource(R.drawable.selector_pantilt_off);
        }
    }

    /**
     * Saves a screenshot on a background thread, named after the current time in milliseconds;
     * saveSnapshot hides the progress bar afterwards.
     */
    void takeScreenshot() {
        mProgressBar.setVisibility(View.VISIBLE);
        Thread myThread = new Thread() {//创建子线程
            @Override
            public void run() {
                final String image = ServerConfig.FILE_LIVE_HOME_SDCARD_DIRECTORY + System.currentTimeMillis() + ".jpg";
                saveSnapshot(image, true, 1);
            }
        };
        myThread.start();//启动线程
    }

    /**
     * Set after a successful SD format. It keeps the foreground heartbeat check from restarting
     * the stream.
     */
    boolean audioPlaying;
    Thread checkThread;
    Thread videoThread;
    Thread talkThread;
    /**
     * Wake-up delay and preview-start delay, in milliseconds since startTime, for the debug text.
     */
    long lastDataTime2, lastAudioTime;
    String lastEvent;
    int tiltPosition;

    /**
     * Reacts to device broadcasts for this screen: status and heartbeat updates, wake-up results
     * that start the session, and speak-state changes that lock or unlock talking. It also handles
     * state reports that fill the battery, network and debug fields, and results for SD
     * formatting, LEDs and motor resets. Most branches act only when the broadcast names this
     * device.
     */
    private class DeviceEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_UPDATED)) {
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                String cmd = intent.getStringExtra("cmd");
                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        Device item = devices.get(i);
                        // Only the entry for this device is applied; the loop stops after it.
                        if (item.getSn().equals(device.getSn())) {
                            device.setStatus(item.getStatus());
                            device.setType(item.getType());

                            updateStatusTips(item);
                            // 4:3 devices that are not pan-tilt models close once when the device
                            // leaves status 1.
                            if (isFourThree && !isFinishing2) {
                                if (item.getStatus() != 1 && !DoorbellApplication.isPanTiltModel(device.getModel())) {
                                    isFinishing2 = true;
                                    finish();
                                }
                            }
                            // For a non-zero status, type 6 shows the connect-fail dialog;
                            // otherwise a device heartbeat checks whether frames still arrive.
                            if (item.getStatus() != 0) {
                                if (6 == device.getType()) {
                                    showConnectFailDialog();

                                } else if ("device-heartbeat".equals(cmd)) {
                                    // restart the stream when no frame has arrived for 10 s
                                    if (isForeground) {
                                        // No frame for 10 s, with audioPlaying not set by an SD
                                        // format, clears isConnected2 and stops with flag 5, which
                                        // reconnects.
                                        if ((System.currentTimeMillis() - lastFrameTime > 10000) && !audioPlaying) {
                                            isConnected2 = false;
                                            stopWork(5);
                                            Logger.debug(">>>:=", "开始重新换新1");
                                        }

                                    } else {
                                        // Otherwise the check runs again 5 s later, without the
                                        // audioPlaying test.
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (System.currentTimeMillis() - lastFrameTime > 10000) {
                                                    isConnected2 = false;
                                                    stopWork(5);
                                                    Logger.debug(">>>:=", "开始重新换新1");
                                                }
                                            }
                                        }, 5000);
                                    }

                                }
                            }
                            if (item.getStatus() == 1) {
                                DeviceInfo.onDeviceOnline();
                            }
                            break;
                        }
                    }
                }

            } else if (DoorbellApplication.ACTION_FINISH_LIVE_VIEW.equals(intent.getAction())) {

                finish();
            } else if (DoorbellApplication.ACTION_DEVICE_OFFLINE.equals(intent.getAction())) {
                device.setPushEnabled(false);
            } else if (DoorbellApplication.ACTION_DEVICE_RENAMED.equals(intent.getAction())) {
                device.setName(intent.getStringExtra("name"));
                mTitle.setText(device.getName());
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_MODE_CHANGED)) {
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_STATUS_CHANGED) || intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_UPDATED)) {
                // Only ACTION_DEVICE_STATUS_CHANGED reaches this branch, because
                // ACTION_DEVICES_UPDATED is taken by the first one. Its mode 6 shows the
                // connect-fail dialog.
                String sn = intent.getStringExtra("udid");
                int status = intent.getIntExtra("mode", 0);
                if (device.getSn().equals(sn)) {
                    if (status == 6) {
                        showConnectFailDialog();
                    }
                }

            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_INFO_UPDATED)) {
                String udid = intent.getStringExtra("udid");
                if (device.getSn().equals(udid)) {
                    updateDeviceInfo();
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_WAKEUP")) {
                // Wake-up results apply only while this screen is on top.
                final Activity topActivity = ActivityStack.getInstance().getTopActivity();
                if (topActivity == null || !(topActivity instanceof LiveViewForPanTiltDevice)) {
                    return;
                }
                int errNO = intent.getIntExtra("err_no", 0);


                // The loading dialog closes 3 s later whatever the result.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                    }
                }, 3000);

                if (errNO == 0) {
                    String sn = intent.getStringExtra("peer");
                    if (device.getSn().equals(sn)) {
                        deviceName = intent.getStringExtra("ip");
                        area = intent.getStringExtra("area");
                        videoPort = intent.getIntExtra("video_port", 0);
                        audioPort = intent.getIntExtra("audio_port", 0);
                        speakPort = intent.getIntExtra("speak_port", 0);
                        decryptKey = intent.getStringExtra("pk");

                        // The address and all three ports must be present. connectDevice then runs
                        // once, guarded by isConnected2.
                        if (!TextUtils.isEmpty(deviceName) && videoPort != 0 && audioPort != 0
                                && speakPort != 0) {
                            // lastDataTime2 holds the ms elapsed since startTime. It is logged
                            // here and shown in the debug info.
                            lastDataTime2 = System.currentTimeMillis() - startTime;
                            Logger.debug(">>>Time wakeup back=", lastDataTime2 + "");

                            connectDevice();
                        }
                    }

                } else if (errNO == -3) {
                    // -3 shows the network dialog; -4 reports the device asleep and finishes.
                    showDisconnectDialog();
                } else if (errNO == -4) {
                    Toast.makeText(LiveViewForPanTiltDevice.this, R.string.sleeping, Toast.LENGTH_LONG).show();
                    stopWork(2);
                }
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String udid = intent.getStringExtra("udid");
                if (device.getSn().equals(udid)) {
                    final Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    if (topActivity != null && topActivity instanceof LiveViewForPanTiltDevice) {
                        showDeviceDialog(udid);
                    } else {
                        finish();
                    }
                }
            } else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {
            } else if (intent.getAction().equals("ACTION_DEVICE_SPEAK_START")) {
                // A failed speak start closes the intercom and disables talk. The text peer is
                // speaking also marks the device busy.
                int errNo = intent.getIntExtra("err_no", -1);
                if (errNo < 0) {
                    exiting = false;
                    updateTalkButtons(false);

                    if (intent.hasExtra("err_txt")) {
                        String errorMsg = intent.getStringExtra("err_txt");
                        if (!TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("peer is speaking")) {
                            isDeviceBusy = true;
                            //设备正在被使用中
                            Toast.makeText(LiveViewForPanTiltDevice.this, R.string.cannot_speak_for_monitored, Toast.LENGTH_LONG).show();
                        }
                    }
                }

            } else if (intent.getAction().equals("ACTION_DEVICE_SPEAK_FINISH")) {
                intent.getIntExtra("err_no", -1);
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_SPEAK_START")) {
                String udid = intent.getStringExtra("udid");
                String app = intent.getStringExtra("app");
                int is_speaking = intent.getIntExtra("is_speaking", -1);
                // Another app speaking locks talk here; this app's own speaking is ignored.
                if (device.getSn().equals(udid)) {

                    if (is_speaking == 1) {
                        if (DoorbellApplication.getAppId().equals(app)) {
                            return;
                        } else {
                            isDeviceBusy = true;
                            //设备正在被使用中

                            updateTalkButtons(false);
                            if (exiting) {
                                Toast.makeText(LiveViewForPanTiltDevice.this, R.string.cannot_speak_for_monitored, Toast.LENGTH_LONG).show();
                            }
                            exiting = false;
                        }
                    }
                }

            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_SPEAK_STOP")) {
                String udid = intent.getStringExtra("udid");
                String app = intent.getStringExtra("app");
                int is_speaking = intent.getIntExtra("is_speaking", -1);
                // When speaking stops, this app gets its talk buttons back with the black
                // selector, and other apps' stops go through updateTalkButtons(true).
                if (device.getSn().equals(udid) && is_speaking == 0) {
                    isDeviceBusy = false;
                    //设备可用
                    if (DoorbellApplication.getAppId().equals(app)) {
                        mAnswer.setEnabled(true);
                        mAnswerLand.setEnabled(true);

                        mAnswer.setBackground(getResources().getDrawable(R.drawable.talk_voice_btn_selector_black));
                        mAnswerLand.setBackground(getResources().getDrawable(R.drawable.talk_voice_btn_selector_black));
                        answerEnabled = true;
                    } else {
                        updateTalkButtons(true);
                    }
                }

            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_STATE_REPORT)) {
                String sn = intent.getStringExtra("udid");

                // The rest applies to state reports for this device only.
                if (!device.getSn().equals(sn)) {
                    return;
                }
                intent.getIntExtra("led_day_night", 0);
                intent.getIntExtra("led_mode", 0);
                DoorbellApplication.isWiredType(device.getDeviceType());
                apNatType = intent.getIntExtra("ap_nat_type", -2);
                if (intent.hasExtra("userNames")) {
                    currentSn = intent.getStringExtra("userNames");
                    //show or hide the username info
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Names are shown only for a comma list. The account part before @
                            // picks the entry through DeviceInfo.findUserName.
                            if (currentSn != null && currentSn.indexOf(",") > 0) {
                                String currentAccount = PrefsUtils.getString(context, "login_username", "");
                                if (currentAccount.indexOf("@") > 0) {
                                    currentAccount = currentAccount.substring(0, currentAccount.indexOf("@"));
                                }
                                if (!TextUtils.isEmpty(currentAccount)) {
                                    String account = DeviceInfo.findUserName(currentAccount, currentSn);
                                    if (!TextUtils.isEmpty(account)) {
                                        usernameTv.setText(account);
                                    }
                                }

                            }
                        }
                    });

                }

                if (intent.hasExtra("wakeupCount")) {
                    wakeupCount = intent.getIntExtra("wakeupCount", 0) + "";
                }
                if (intent.hasExtra("mcu_powerup_time")) {
                    mcuPowerupTime = intent.getStringExtra("mcu_powerup_time");
                }
                if (intent.hasExtra("network_status")) {
                    networkStatus = intent.getStringExtra("network_status");
                    // Values shorter than eight characters are decoded and parsed into two delays,
                    // each rounded and divided by 100 for display. For example, 12345.6 shows 123
                    // ms.
                    if (networkStatus != null && networkStatus.length() < 8) {
                        networkStatus = DeviceInfo.decodeNetworkStatus(networkStatus);
                        List<Float> gatewayLongping = DeviceInfo.parseNetworkStatus(networkStatus);
                        if (gatewayLongping != null && gatewayLongping.size() == 2) {
                            forwardLatency = gatewayLongping.get(0).toString();
                            ptzCommand = gatewayLongping.get(1).toString();

                            netStatus1.setText("转发服务起延迟:" + Math.round(gatewayLongping.get(0)) / 100 + "ms");
                            netStatus2.setText("云存储延迟:" + Math.round(gatewayLongping.get(1)) / 100 + "ms");
                        }
                    }
                }
                //更新设备信息
                updateDeviceInfo();

                // Same battery rules as updateDeviceInfo, applied to battery_level from the
                // report.
                int batteryLevel = intent.getIntExtra("battery_level", 0);

                mBatteryImg.setImageResource(FileUtils.getBatteryIcon(batteryLevel, device));
                mBatteryTV.setText(FileUtils.getBatteryPercent(batteryLevel) + "%");
                mBatteryImg.setVisibility(View.VISIBLE);
                if (DoorbellApplication.isBatteryHidden(device.getModel())) {
                    mBatteryTV.setVisibility(View.GONE);
                } else {
                    mBatteryTV.setVisibility(View.VISIBLE);
                }

                if (DoorbellApplication.isBatteryIconHidden(device.getModel())) {
                    mBatteryImg.setVisibility(View.GONE);
                    mBatteryTV.setVisibility(View.GONE);
                } else {

                    if ((batteryLevel >> 8 & 255) == 0) {

                        if (DoorbellApplication.isBatteryHidden(device.getModel())) {
                            mBatteryTV.setVisibility(View.GONE);
                        } else {
                            mBatteryTV.setVisibility(View.VISIBLE);
                        }

                        if (DoorbellApplication.isBatteryTextHidden(device.getModel())) {
                            mBatteryTV.setVisibility(View.GONE);
                        }
                    } else {
                        if (DoorbellApplication.isPowerOutletModel(device.getModel())) {
                            mBatteryTV.setVisibility(View.GONE);
                        } else {
                            if (DoorbellApplication.isBatteryModel(device.getModel())) {
                                if ((batteryLevel & 0x00FF) == 100) {
                                    if (DoorbellApplication.isBatteryHidden(device.getModel())) {
                                        mBatteryTV.setVisibility(View.GONE);
                                    } else {
                                        mBatteryTV.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mBatteryTV.setVisibility(View.GONE);
                                }
                            }
                        }
                        if (DoorbellApplication.isBatteryTextHidden(device.getModel())) {
                            mBatteryTV.setVisibility(View.GONE);
                        }
                    }
                }

                if (intent.hasExtra("stream_speed")) {
                    if (isAudioEnabled || DoorbellApplication.isDualStreamModel(device.getModel()) || DoorbellApplication.isPanTiltModel(device.getModel())) {
                        String stream_speed = intent.getStringExtra("stream_speed");
                        // stream_speed holds two four-digit numbers: the first is shown in relay
                        // mode, the second otherwise. For example, 01230045 gives 123 KB/S in
                        // relay mode and 45 KB/S otherwise.
                        if (!TextUtils.isEmpty(stream_speed) && stream_speed.length() == 8) {
                            String audioSpeed = stream_speed.substring(0, 4);
                            String videoSpeed = stream_speed.substring(4, 8);
                            try {
                                int currentLevel = Integer.parseInt(isAudioEnabled ? audioSpeed : videoSpeed);
                                lastPanTiltCmd = currentLevel + "KB/S";
                                Logger.info(">>>>:", stream_speed + "__" + audioSpeed + "__" + videoSpeed + "__" + lastPanTiltCmd);
                            } catch (Exception e) {
                                //
                            }
                        }
                    }
                }

                DeviceStatus deviceStatsu = DeviceSettingsStore.getStatus(LiveViewForPanTiltDevice.this, sn);

                if (deviceStatsu != null) {
                    int status = deviceStatsu.getState();
                    // Dot models stop the live dot when the stored state is 0.
                    if (DoorbellApplication.isDotAnimationModel(device.getModel())) {
                        if (status == 0) {
                            if (dotAnimator != null) {
                                mLiveViewDotViews.setVisibility(View.GONE);
                                if (dotAnimator.isRunning()) {
                                    dotAnimator.cancel();
                                }
                            }
                        }
                    }
                }

                if (intent.hasExtra("reset_count_pir")) {
                    audioPath = intent.getStringExtra("reset_count_pir");
                }

            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_FAST_STREAMING")) {
                String sn = intent.getStringExtra("sn");
                if (device.getSn().equals(sn)) {
                    // byteCounter is the milliseconds from startTime to the fast-stream signal,
                    // and fastStreamTime is its clock time. The video decoder measures the
                    // first-frame delay from it.
                    byteCounter = System.currentTimeMillis() - startTime;
                    Logger.debug(">>>Time fastStream=", byteCounter + "");
                    fastStreamTime = System.currentTimeMillis();

                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_START")) {
                String sn = intent.getStringExtra("sn");
                if (device.getSn().equals(sn)) {
                    Logger.debug(">>>Time preview=", System.currentTimeMillis() - startTime + "");
                    // lastAudioTime is the milliseconds from startTime to preview start, shown in
                    // the debug text.
                    lastAudioTime = System.currentTimeMillis() - startTime;
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                deviceModel = intent.getStringExtra("sn");
                eventName = intent.getStringExtra("wakeup_type");
                Device currentDevice = DoorbellApplication.getDeviceBySn(deviceModel);
                // In the foreground a new event offers to switch devices; in the background an
                // open event dialog is closed.
                if (!DoorbellApplication.appInBackground) {
                    showNewEventDialog(currentDevice, eventName);

                } else if (eventDialog != null && eventDialog.isShowing()) {
                    eventDialog.dismiss();
                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_PROGRESS_DONE)) {
                mProgressBar.setVisibility(View.GONE);
                // Also drops every pending uiHandler post, including delayed connects and hides.
                uiHandler.removeCallbacksAndMessages(null);
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_SD_FORMAT_RESULT)) {
                try {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("result"));
                    if (jsonObject.has("udid")) {
                        String sn = jsonObject.getString("udid");
                        if (device.getSn().equals(sn)) {
                            int resId = R.string.sd_unformatted;
                            LoadingDialog.dismiss();
                            // After a successful format, audioPlaying is set and the session stops
                            // and finishes. tf_volume 0 picks a different message.
                            if (jsonObject.getInt("err_no") == 0) {
                                JSONObject json = jsonObject.getJSONObject("info");

                                if (json.getInt("tf_volume") == 0) {
                                    resId = R.string.sd_formatting_tip;
                                }
                                audioPlaying = true;
                                stopWork(2);

                            } else {
                                resId = R.string.sd_formatting_failed;
                            }
                            Toast.makeText(LiveViewForPanTiltDevice.this, resId, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {

                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_LED_UPDATED)) {
                updateLedStatus(intent);
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_MOTOR_SET)) {
                onMotorSetResult(intent);
            }

        }
    }

/**
 * Finishes stopWork off the UI thread. It waits while the listed worker flags are all still set,
 * saves the cover image, stops the frame source and the AEC speaker, and closes the heartbeat
 * socket. Then it posts StopResultRunnable to the UI thread.
 */
static class StopWorkThread extends Thread {
   final LiveViewForPanTiltDevice owner;
   final int status;

   StopWorkThread(LiveViewForPanTiltDevice owner, int status) {
      this.owner = owner;
      this.status = status;
   }

   @Override
   public void run() {
      LiveViewForPanTiltDevice device = this.owner;
      // Busy-wait as long as every one of these flags is still set
      while(device.encoding && device.hasPreview && device.audioRunning && device.isActive
            && device.isZoomed && device.decoding && device.isMicOn2 && device.bluetoothActive2
            && device.isSnapshotEnabled && device.isMonitoring && device.isStreaming) {
      }

      Logger.d("VVV", "stopWork: flag=1");
      // Cover image path: cache dir + liveViewCoverDir + device id + ".livehome". For example, id
      // "abc" gives ".../abc.livehome" under that directory. It is saved before audio stops and
      // the socket closes.
      this.owner.saveSnapshot(FileUtils.getCachePath(this.owner) + ServerConfig.liveViewCoverDir + this.owner.device.getDeviceId() + ".livehome", false, 2);
      Logger.d("VVV", "stopWork: flag=2");
      AudioPlayer audioPlayer = this.owner.frameSource;
      if(audioPlayer != null) {
         audioPlayer.stop();
      }

      Logger.d("VVV", "stopWork: flag=3");
      this.owner.stopAECPlay();
      Logger.d("VVV", "stopWork: flag=4");
      // socket is the one shared by the heartbeat and statistics threads.
      DatagramSocket udpSocket = this.owner.socket;
      if(udpSocket != null) {
         udpSocket.close();
      }

      Logger.d("VVV", "stopWork: flag=5");
      this.owner.uiHandler.post(new StopResultRunnable(this));
   }
}

/**
 * Runs on the UI thread after cleanup and acts on the stop flag.
 */
static class StopResultRunnable implements Runnable {
   final StopWorkThread stopWorkThread;

   StopResultRunnable(StopWorkThread thread) {
      this.stopWorkThread = thread;
   }

   @Override
   public void run() {
      this.stopWorkThread.owner.updateMicIcon();
      // Flag 5 leaves toasts alone.
      if(this.stopWorkThread.status != 5) {
         ToastHelper.dismiss();
      }

      StopWorkThread thread = this.stopWorkThread;
      int status = thread.status;
      // Flags 2 and 4 finish. Flag 1 shows the cover and opens history. Flag 5 wakes the device
      // and restarts the P2P connection. Other flags only show the cover.
      if(status != 2 && status != 4) {
         if(status != 1) {
            if(status != 5) {
               thread.owner.mPlayBackground.setVisibility(View.VISIBLE);
            } else {
               // Wake-up comes first, then the listener is added back and the peer reconnected.
               // isConnected2 was cleared before stopWork(5), so the next wake-up broadcast can
               // run connectDevice again.
               DeviceApi.wakeup(thread.owner.device.getDeviceId());
               P2PSession.getInstance(this.stopWorkThread.owner).addListener(this.stopWorkThread.owner);
               P2PSession.getInstance(this.stopWorkThread.owner).disconnectToPeer(thread.owner.device.getDeviceId());
               P2PSession.getInstance(this.stopWorkThread.owner).connectToPeer(thread.owner.device.getDeviceId());
            }
         } else {
            thread.owner.mPlayBackground.setVisibility(View.VISIBLE);
            this.stopWorkThread.owner.openHistoryPlayer();
         }
      } else {
         thread.owner.finish();
      }

   }
}
}

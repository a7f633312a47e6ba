/*
 * Runs one doorbell's live video and two-way talk, over UDP relay ports or over a P2P session. A
 * wakeup result supplies the device address, three ports and a key, either from the launching
 * intent or from an ACTION_DEVICE_STATE_WAKEUP broadcast. startConnect then starts receive loops
 * that parse each packet with cryptKey and feed it into the AudioPlayer held in audioQueue3. That
 * player's listener, set in setupFrameCallback, starts the matching audio decoder and queues video
 * frames on frameQueue for a MediaCodec thread that draws to the surface. Microphone audio is
 * pulled from the echo-cancelling EZAECSpeaker, encoded onto audioQueue and wrapped into RTP by
 * startSendThread. Many worker loops run only while intercomActive or p2pConnected is set and this
 * activity is on top of ActivityStack, so sendCommand stops them by clearing those flags; a
 * StopWorkThread then saves a cover image, releases the speaker and posts the final action to the
 * UI thread.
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
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaCodec;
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
import android.view.Window;
import android.view.WindowManager;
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
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.DialogHelper;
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
import com.dravivia.doorbell.widget.LoadingDialog;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live view with two-way intercom.
 *
 * Live view screen for a device with two-way talk. Each audio start method runs one thread that
 * feeds far-end audio from audioQueue into the echo-cancelling speaker.
 *
 * Live view and two-way talk screen for one doorbell. The video decode thread and the audio sender
 * thread both stop once this activity is no longer on top of ActivityStack.
 *
 * Live view for a two-way intercom device. It implements P2PSession.P2PClientCall and is
 * registered as a P2P listener until sendCommand removes it.
 *
 * 双向对讲摄像头界面
 */
public class LiveViewForTwoWayIntercom extends BaseActivity implements P2PSession.P2PClientCall {

    /**
     * Posted by startTalk 400 ms after talk is pressed, and removed again by stopTalk if talk ends
     * before then. Setting intercomClosed is what lets the encode threads and startSendThread
     * forward microphone audio; until it runs, captured PCM is dequeued from the speaker and
     * dropped.
     */
    class ConnectRunnable implements Runnable {
        @Override
        public void run() {
            intercomClosed = true;
            DeviceApi.startIntercom(device.getSn());
        }
    }

    String sessionId;
    StreamReceiver voicePlayer;
    /**
     * Key from the wakeup result ("pk" extra). Every incoming packet is parsed with it through
     * ByteUtils.parse, and p2pReceiveDataCall ignores all data while it is still null.
     */
    String cryptKey;
    int videoPort;
    int audioPort;
    int controlPort;
    String firmwareVersion;
    int protocolCodec;
    int callType;
    AudioManager audioManager;
    BroadcastReceiver myReceive;
    Device callerDevice;
    MediaCodec audioDecoder;
    String eventId;
    long eventTime;
    AlertDialog offlineDialog;
    AlertDialog batteryDialog;
    ObjectAnimator soundAnimator;
    AlertDialog noticeDialog;
    AlertDialog confirmDialog;
    /**
     * Resolved in startConnect from devicePassword, which holds the "ip" extra. Every UDP packet
     * this class sends or receives is addressed to it, including sync, heartbeat, stats, talk and
     * pan-tilt packets.
     */
    InetAddress deviceAddress;
    Thread videoThread;
    Thread audioSendThread;
    Thread decodeThread;
    @BindView(R.id.batteryLayout)
    LinearLayout batteryLayout;
    @BindView(R.id.bottomRemoteView)
    RelativeLayout bottomRemoteView;
    Thread heartbeatThread;
    Thread audioThread;
    Thread recordThread;
    String alias;
    AlertDialog errorDialog;
    Thread controlThread;
    String deviceMac;
    AlertDialog deviceDialog;
    Thread statsThread;
    String deviceModel;
    Thread keepAliveThread;
    String powerUpTime;
    Thread jpegThread;
    String wifiName;
    MediaCodec videoDecoder;
    String signalText;
    @BindView(R.id.jpegImg)
    ImageView jpegImg;
    @BindView(R.id.callfixJpeg)
    RelativeLayout jpegLayout;
    MediaCodec audioDecoder2;
    String batteryText;
    /**
     * The device shown on this screen. It comes from DEVICE_EXTRA, or from a lookup by serial in
     * DoorbellApplication.devices; onCreate finishes the activity if it is still null after
     * checkIntentValid.
     */
    Device device;
    String resolutionText;
    private DeviceMonitor deviceMonitor;
    @BindView(R.id.liveViewVoiceViews)
    RelativeLayout liveViewVoiceViews;
    private SurfaceHolder surfaceHolder;
    String downloadSpeedText;
    @BindView(R.id.mActionViews)
    LinearLayout mActionViews;
    //widget
    @BindView(R.id.mAnswer)
    ImageButton mAnswer;
    @BindView(R.id.mAnswerLand)
    ImageButton mAnswerLand;
    @BindView(R.id.mBatteryImg)
    ImageView mBatteryImg;
    @BindView(R.id.mBatteryTV)
    TextView mBatteryTV;
    @BindView(R.id.mBottomViews)
    RelativeLayout mBottomViews;
    @BindView(R.id.mBottomViewsBG)
    View mBottomViewsBG;
    @BindView(R.id.mClickView)
    View mClickView;
    @BindView(R.id.mCouldStorge_disable)
    TextView mCouldStorgeDisable;
    @BindView(R.id.mDebugInfoTV)
    TextView mDebugInfoTV;
    @BindView(R.id.mDeviceAlias)
    TextView mDeviceAlias;
    @BindView(R.id.mExitFullScreen)
    ImageButton mExitFullScreen;
    @BindView(R.id.mFullScreen)
    ImageButton mFullScreen;
    @BindView(R.id.mGoHistoryLand)
    ImageButton mGoHistoryLand;
    @BindView(R.id.mHoldTalkTV)
    TextView mHoldTalkTV;
    @BindView(R.id.mInfoViews)
    RelativeLayout mInfoViews;
    @BindView(R.id.mLiveViewDot)
    TextView mLiveViewDot;
    @BindView(R.id.mLiveViewDotViews)
    RelativeLayout mLiveViewDotViews;
    @BindView(R.id.mLiveViewLED)
    ImageButton mLiveViewLED;
    @BindView(R.id.mLiveViewLEDLand)
    ImageButton mLiveViewLEDLand;
    @BindView(R.id.mLiveViewLEDViews)
    RelativeLayout mLiveViewLEDViews;
    @BindView(R.id.mNetSpeed)
    TextView mNetSpeed;
    @BindView(R.id.mNetSpeedUpload)
    TextView mNetSpeedUpload;
    @BindView(R.id.livevoice_decode_edit_play_background_image_view)
    ImageView mPlayBackground;
    @BindView(R.id.mPlayViews)
    RelativeLayout mPlayViews;
    @BindView(R.id.mPreviewResolution)
    ImageView mPreviewResolution;
    @BindView(R.id.download_progress_bar)
    RelativeLayout mProgressBar;
    @BindView(R.id.mScreenLand)
    ImageButton mScreenLand;
    @BindView(R.id.mSoundPowerIndicator)
    ImageView mSoundPowerIndicator;
    @BindView(R.id.mSpeakTimeCount)
    TextView mSpeakTimeCount;
    @BindView(R.id.mSpeakTimeCountLand)
    TextView mSpeakTimeCountLand;
    @BindView(R.id.speed_progress_bar)
    TextView mSpeedPB;
    @BindView(R.id.connect_state_text_view)
    TextView mStatusTips;
    @BindView(R.id.mSurfaceView)
    SurfaceView mSurfaceView;
    @BindView(R.id.mSurfaceViewDrawShape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    @BindView(R.id.mTextName)
    TextView mTextName;
    @BindView(R.id.connect_state_layout)
    RelativeLayout mTipsViews;
    @BindView(R.id.main_title_TV)
    TextView mTitle;
    @BindView(R.id.mTitleViews)
    RelativeLayout mTitleViews;
    @BindView(R.id.mVoice)
    ImageButton mVoice;
    @BindView(R.id.mVoiceLand)
    ImageButton mVoiceLand;
    @BindView(R.id.mWiFiSingleTips)
    TextView mWiFiSingleTips;
    @BindView(R.id.mWifiSingle)
    ImageView mWifiSingle;
    @BindView(R.id.jpegZoomLayout)
    ZoomLayout myJpegZoomLayout;
    @BindView(R.id.myZoomLayout)
    ZoomLayout myZoomLayout;
    Surface surface;
    String uploadSpeedText;
    @BindView(R.id.netStatus1)
    TextView netStatus1;
    @BindView(R.id.netStatus2)
    TextView netStatus2;
    @BindView(R.id.niceSpinnerScreen)
    Spinner niceSpinnerScreen;
    String statusText;
    BitmapFactory.Options options;
    String debugText;
    MediaFormat videoFormat;
    long videoBytes;
    @BindView(R.id.remoteDownBt)
    Button remoteDownBt;
    @BindView(R.id.remoteLeftBt)
    Button remoteLeftBt;
    @BindView(R.id.remoteMiddleBt)
    Button remoteMiddleBt;
    @BindView(R.id.remoteRightBt)
    Button remoteRightBt;
    @BindView(R.id.remoteUpBt)
    Button remoteUpBt;
    long audioBytes;
    @BindView(R.id.surfaceMain)
    RelativeLayout surfaceMain;
    int videoFrames;
    @BindView(R.id.topInfos)
    LinearLayout topInfos;
    int audioFrames;
    @BindView(R.id.usernameTv)
    TextView usernameTv;
    /**
     * Socket opened inside the startAudioStreaming thread for the stream on port channel. KCP
     * output is sent through it, and it is closed when that receive loop ends.
     */
    DatagramSocket videoSocket;
    @BindView(R.id.viewsBattery)
    LinearLayout viewsBattery;
    /**
     * Socket used for heartbeats and for the device's JSON stats on the speak port connectState.
     * It is created by startAudioStreaming, replaced in p2pReceiveDataCall, and closed by
     * StopWorkThread.
     */
    DatagramSocket controlSocket;
    @BindView(R.id.wakeupCountTV)
    TextView wakeupCountTV;
    @BindView(R.id.wifiLayout)
    RelativeLayout wifiLayout;
    /**
     * Echo-cancelling speaker created in startAECPlay. Decoder threads push far-end PCM into it,
     * and the encode threads pull echo-cancelled microphone PCM out of it. It is null before
     * connect and after stopAECPlay, so the worker loops test it for null before each use.
     */
    private EZAECSpeaker aecSpeaker;
    StreamReceiver playbackPlayer;
    String deviceIp;
    DatagramSocket audioSocket;
    String localIp;

    final String logTag7 = "VVV";
    final String deviceUid2 = ">>>:RDSession:";
    /**
     * Sample rate shared by the AEC speaker, the decoders and the encoder. checkIntentValid
     * overrides it per model: 8000 for "via" models, jpeg models and eken-db-z9; 16000 for the
     * five listed via models; 48000 for eken-db-h9r.
     */
    int sampleRate = 16000;
    private boolean isSpeaking = false;
    private boolean isListening = false;
    /**
     * Used only by the AEC sound-power callback, which clears it and posts the reset to the lowest
     * indicator image.
     */
    Handler indicatorHandler = new Handler() {
    };
    long startTime = 0L;
    long connectTime = 0L;
    long firstFrameTime = 0L;
    long lastVideoTime = 0L;
    long lastAudioTime = 0L;
    long lastHeartbeatTime = 0L;
    long talkStartTime = 0L;
    String eventSn = "";
    boolean isConnected = false;
    boolean isPlaying = false;
    boolean isTalking = false;
    /**
     * Set by ConnectRunnable and cleared by stopTalk, sendCommand, a talk start error, or another
     * app starting to talk. The encode threads and startSendThread forward microphone audio only
     * while it is true, and the sound-power callback uses it to choose between the level images
     * and a fixed image.
     */
    boolean intercomClosed = false;
    boolean isRecord = false;
    long recordStartTime = 0L;
    /**
     * Set in onDestroy. It is the only exit condition of the watchBluetooth polling thread.
     */
    boolean isDestroyed = false;
    /**
     * The last A2DP state applied by setAudioManager; watchBluetooth compares the live state
     * against it to detect a change. It is also handed to the AEC speaker at start.
     */
    boolean bluetoothHeadset = false;
    int[] resolutions = new int[0];
    int resolutionIndex = 0;
    /**
     * Pan-tilt RTP frames queued by sendPanTiltCommand when no P2P link exists; the
     * startAudioSender thread drains them over UDP.
     */
    private ConcurrentLinkedQueue<byte[]> audioQueue2 = new ConcurrentLinkedQueue<>();
    ConnectRunnable connectRunnable = new ConnectRunnable();
    boolean isFullScreen = false;
    long lastClickTime = 0L;
    Boolean isLedOn = Boolean.FALSE;
    boolean isAnswered = false;
    /**
     * True while a talk session runs: startTalk sets it, and stopTalk, setTalkState(false) and
     * onDestroy clear it. The speak timer thread runs while it is true, and the
     * startAudioReceive(int) loop and its KCP callbacks also require it.
     */
    boolean isAlive = false;
    /**
     * Cleared for 500 ms around a resolution switch in updateResolution. The video decode thread
     * leaves its loop as soon as it reads false, and the delayed runnable sets it back and
     * rebuilds the AudioPlayer.
     */
    boolean isAudioEnabled = true;
    boolean isFirstFrame = true;
    /**
     * Handler created with the activity, so it runs on the main thread; it carries delayed UI work
     * and teardown callbacks, and onDestroy removes everything still pending on it.
     */
    Handler handler = new Handler();
    boolean isHeartbeatRunning = false;
    private long lastReceiveTime = 0L;
    int frameCount = 0;
    private Bitmap lastBitmap = null;
    long lastJpegTime = 0L;
    boolean isVideoReceiving = false;
    boolean isAudioReceiving = false;
    int voiceCodec = 0;
    short audioChannels = 1;
    boolean isJpegMode = false;
    /**
     * Filled with outgoing audio packets. The startSendThread thread drains it into RTP packets.
     */
    private ConcurrentLinkedQueue<byte[]> audioQueue = new ConcurrentLinkedQueue<>();
    /**
     * Set at the start of startAudioStreaming and cleared when its loop ends.
     * startAudioReceive(int) feeds audio into the player only while it is set, and it is one of
     * the flags StopWorkThread waits on.
     */
    boolean audioReady = false;
    boolean isVideoReady = false;
    /**
     * Guards AudioCodec.audio_codec_init so the native codec is set up once, whether the native
     * decoder or the native encoder needs it first.
     */
    boolean audioCodecInited = false;
    int basePort = 12200;
    long lastSendTime = 0L;
    long lastPacketTime = 0L;
    /**
     * At 16 or 48 kHz it makes the AAC thread take 2048-byte input frames instead of 640, and on
     * the UDP send path it selects RTP type 97 instead of 98. checkIntentValid sets it for the
     * listed via models and eken-db-h9r and clears it for jpeg models.
     */
    boolean isPaused = false;
    /**
     * True while a secondary sync thread is running. startSecondarySync sets it, and
     * p2pReceiveDataCall clears it, which makes that thread return.
     */
    boolean isClosed = false;
    boolean isJpegReady = false;
    DecimalFormat speedFormat = new DecimalFormat("#.0");
    long lastSpeedTime = 0L;
    boolean isWakeup = false;
    int wifiLevel = 0;
    int batteryLevel = 0;
    boolean isDebug = false;
    boolean isRemoteSupported = false;
    boolean isLedSupported = false;
    boolean isPanTiltSupported = false;
    /**
     * Heartbeat interval used by the startAudioReceive(socket, mode) loop: 5000 ms while P2P is up
     * and 1000 ms otherwise; the loop rewrites it on every tick.
     */
    int refreshIntervalMs = 1000;
    boolean isLowBattery = false;
    long wakeupTime = 0L;
    String speedText = "-KB/S";
    // NAT type of the app and of the device, -2 while unknown
    int apkNatType = -2;
    int devNatType = -2;
    String wakeupCount = "-";
    String connectionModeText = "\u65e0";
    boolean isReconnecting = false;
    long reconnectTime = 0L;
    boolean isCallEnded = false;
    boolean isTipsShown = false;
    boolean noticeConfirmed = false;
    boolean isTransSharing = false;
    int retryCount = 0;
    boolean isRemoteActive = false;
    boolean isPanTiltRunning = false;
    /**
     * Direction codes 1 to 5 are passed to sendPanTilt. Middle is the default.
     */
    // pt地址
    private final int directionUp = 1, directionDown = 2, directionLeft = 3, directionRight = 4, directionMiddle = 5;
    /**
     * Set true only when captureSnapshot has saved to the gallery; the delayed toast in
     * captureSnapshot reads it.
     */
    private boolean isFlipped = false;
    /**
     * Set after a successful SD card result. It keeps startAudioStreaming from starting the server
     * keep-alive and suppresses the immediate heartbeat-timeout reconnect in DeviceStateReceiver.
     */
    boolean autoAnswer = false;
    boolean isSoundOn = true;
    /**
     * Last video size passed to resizeSurface; onConfigurationChanged passes these values back in
     * so the surface is refit after rotation.
     */
    int videoWidth = 1280;
    int videoHeight = 720;
    /**
     * Set by updateStatusTips (process status 1 sets it, the default case clears it) and read by
     * turnOffIrLed.
     */
    boolean isLandscape = false;
    boolean isJpegStarted = false;

    /**
     * Shared by the five pan-tilt buttons. The touched view maps to a direction code; the middle
     * button, and any other view, gives directionMiddle.
     */
    private View.OnTouchListener remoteTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int direction = directionMiddle;
            if (view == remoteUpBt) {
                direction = directionUp;
            } else if (view == remoteDownBt) {
                direction = directionDown;
            } else if (view == remoteLeftBt) {
                direction = directionLeft;
            } else if (view == remoteRightBt) {
                direction = directionRight;
            }
            // Pressing starts the pan/tilt command and releasing or a system cancel stops it.
            // Other actions do nothing here.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    sendPanTilt(direction);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    cancelPanTilt();
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return false;
        }
    };

    // Repeats the pan/tilt command every second while a message is pending
    Handler panTiltHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Each what == 1 message sends the stored direction and then posts a fresh copy one
            // second later, so the command repeats until cancelPanTilt removes the pending
            // message. A new Message is built because the handled one is recycled by the looper
            // after dispatch.
            if (message.what == 1) {
                Bundle data = message.getData();
                int panTilt = data.getInt("panTilt");
                sendPanTiltCommand(panTilt);
                Message next = new Message();
                next.what = 1;
                next.setData(data);
                panTiltHandler.sendMessageDelayed(next, 1000L);
            }
        }
    };
    boolean isFirstResume = true;
    long lastTouchTime = 0L;

    /**
     * Fits the surface view to the video aspect ratio inside the window.
     */
    private void resizeSurface(int newWidth, int newHeight) {
        this.videoWidth = newWidth;
        this.videoHeight = newHeight;
        // Sizes whose product is at most 1, such as one zero dimension, are stored but not laid
        // out, so the ratio below is never taken from a zero side.
        if (newWidth * newHeight <= 1) {
            return;
        }
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        boolean portrait = getResources().getConfiguration().orientation == 1;
        // The decor view can still report the old orientation's size. If its shape disagrees with
        // the configured orientation (wide while portrait, tall while landscape), width and height
        // are swapped so the fit below uses the new orientation.
        if (width > height && portrait || width < height && !portrait) {
            int swap = height;
            height = width;
            width = swap;
        }
        float ratio = (float) videoWidth / videoHeight;
        float windowWidth = width;
        float windowHeight = height;
        // Letterbox fit. For a 1080x1920 window and 1280x720 video the ratio is 1.78; 1080/1920 =
        // 0.56 is below it, so the height becomes 1080/1.78 = 607 and the width stays 1080. A
        // window wider than the video keeps its height and narrows the width instead.
        if (windowWidth / windowHeight < ratio) {
            height = (int) (windowWidth / ratio);
        } else {
            width = (int) (windowHeight * ratio);
        }
        if (surfaceHolder != null) {
            // The surface buffer is fixed to the video size while the view's layout size scales it
            // on screen.
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.invalidate();
    }

    /**
     * Polls the bluetooth state and switches the audio route when it changes.
     */
    private void watchBluetooth(final AudioManager manager) {
        // Polls every 500 ms on its own thread until onDestroy sets isDestroyed. Whenever the A2DP
        // state differs from bluetoothHeadset it calls setAudioManager, which stores the new
        // state, so each change is applied once.
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    if (isDestroyed) {
                        return;
                    }
                    if (bluetoothHeadset != manager.isBluetoothA2dpOn()) {
                        setAudioManager(manager);
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                    }
                    System.out.println("\u84dd\u7259audioManager.isBluetoothScoOn() = " + manager.isBluetoothA2dpOn());
                }
            }
        }.start();
    }

    private void turnOffIrLed() {
        // Acts only when the IR LED mode is 1 and either isLandscape is set or the device type is
        // 1; it writes ir_led = 0 and asks the server to sync settings for the logged-in user.
        // onPause calls it for light-capable models.
        if (device.getIrLedMode() == 1 && (isLandscape || device.getDeviceType() == 1)) {
            DeviceApi.setProperty(device.getSn(), "ir_led", 0);
            String username = PrefsUtils.getString(this, "login_username", "");
            DeviceApi.syncDeviceSettings(username, device.getSn());
        }
    }

    private void showNoticeDialog() {
        // Only one notice dialog is shown at a time, and none after the user has confirmed once,
        // because noticeConfirmed is never reset in this class.
        if (noticeDialog != null && noticeDialog.isShowing() || noticeConfirmed) {
            return;
        }
        noticeDialog = new AlertDialog.Builder(this).create();
        noticeDialog.setTitle(getResources().getString(2131821235));
        noticeDialog.setMessage(getResources().getString(2131821234));
        noticeDialog.setButton(-1, getString(2131820684), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                noticeConfirmed = true;
                // Action 4 ends the session without asking the server to stop the live stream;
                // StopWorkCallback then finishes the activity.
                sendCommand(4);
            }
        });
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }

    /**
     * Receives the device audio stream on the given port.
     */
    private void startAudioReceive(final int port) {
        // Stays true until this receive loop ends; StopWorkThread's wait condition reads it.
        isAudioReceiving = true;
        // With KCP enabled, raw datagrams go to a StreamReceiver. Its onReceive gets reassembled
        // messages, and its onOutput sends the protocol's own packets back to the device on the
        // same port.
        if (DoorbellApplication.useKcp) {
            voicePlayer = new StreamReceiver(device.getSn(), new StreamReceiver.StreamCallback() {
                @Override
                public void onReceive(String sn, byte[] data, int length) {
                    // A reassembled message is parsed with cryptKey and fed to the shared player
                    // only while a talk session is on (isAlive) and the stream side is up
                    // (audioReady).
                    if (data != null && data.length >= 1) {
                        if (isAlive) {
                            ByteUtils frame = ByteUtils.parse(data, cryptKey);
                            if (frame != null) {
                                if (audioReady) {
                                    audioQueue3.feed(frame);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onOutput(byte[] data, int length) {
                    if (isAlive) {
                        try {
                            DatagramPacket packet = new DatagramPacket(data, data.length, deviceAddress, port);
                            audioSocket.send(packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // The socket is created inside the thread. Its 100 ms timeout from createSocket makes
        // receive throw while no data arrives; the empty IOException catch absorbs that, so the
        // loop rechecks its conditions about ten times a second.
        audioThread = new Thread() {
            @Override
            public void run() {
                audioSocket = createSocket();
                audioBytes = 0L;
                audioFrames = 0;
                // One 1600-byte buffer is reused for every datagram; a longer datagram is cut to
                // this size by DatagramPacket.
                byte[] buffer = new byte[1600];
                while (isAlive && ActivityStack.getInstance().getTopActivity() != null
                        && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
                    try {
                        // Unless isClosed is set (the sync loop runs), the sync loop starts
                        // before the receive.
                        if (!isClosed) {
                            startSecondarySync(port, audioSocket);
                        }
                        // Unless a secondary sync thread already runs (isClosed set), this pass
                        // starts one before receiving, so the device gets sync requests while the
                        // audio port stays silent.
                        DatagramPacket packet = new DatagramPacket(buffer, 1600, deviceAddress, port);
                        audioSocket.receive(packet);
                        int length = packet.getLength();
                        byte[] data = packet.getData();
                        if (data != null) {
                            // Only the received length is copied out, because getData returns the
                            // shared buffer, which the next receive overwrites.
                            byte[] received = new byte[length];
                            System.arraycopy(data, 0, received, 0, length);
                            // In KCP mode every datagram counts toward the stats and goes to the
                            // StreamReceiver; the continue skips the plain RTP path.
                            if (DoorbellApplication.useKcp) {
                                voicePlayer.input(received, length);
                                audioBytes += (long) length;
                                audioFrames++;
                                continue;
                            }
                            // -128 is 0x80 as a signed byte, the first RTP header byte for version
                            // 2 with no padding, extension or CSRCs. Any other datagram is dropped
                            // without being counted.
                            if (data[0] == -128) {
                                ByteUtils frame = ByteUtils.parse(received, cryptKey);
                                if (frame != null) {
                                    audioFrames++;
                                    audioBytes += (long) length;
                                    if (audioReady) {
                                        audioQueue3.feed(frame);
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                    }
                }
                // Runs when the loop exits. Clearing the flag first lets StopWorkThread's wait
                // end; then the KCP receiver is dropped and the socket closed.
                isAudioReceiving = false;
                if (voicePlayer != null) {
                    voicePlayer = null;
                }
                if (audioSocket != null) {
                    audioSocket.close();
                }
            }
        };
        audioThread.start();
    }

    private void showDeviceCallDialog(String sn) {
        if (deviceDialog != null && deviceDialog.isShowing()) {
            return;
        }
        deviceDialog = new AlertDialog.Builder(this).create();
        List<Device> devices = DoorbellApplication.deviceList;
        String name;
        // The lookup builds a probe Device carrying only the serial, and indexOf compares it
        // through Device.equals. An empty list or a miss leaves the name empty, so the title shows
        // the prefix alone.
        if (devices != null && devices.size() > 0) {
            Device target = new Device();
            target.setSn(sn);
            int index = DoorbellApplication.deviceList.indexOf(target);
            if (index >= 0) {
                name = DoorbellApplication.deviceList.get(index).getName();
            } else {
                name = "";
            }
        } else {
            name = "";
        }
        deviceDialog.setTitle(getResources().getString(2131820792) + name);
        deviceDialog.setButton(-1, getString(2131820544), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                deviceDialog.dismiss();
                // Action 2 ends the session and finishes the activity from StopWorkCallback.
                sendCommand(2);
            }
        });
        deviceDialog.setCanceledOnTouchOutside(false);
        deviceDialog.show();
    }
    /**
     * Pause/resume counters and receiver fields below are grouped with the connection state they
     * describe; connectState holds the speak port from the wakeup result, used for talk, heartbeat
     * and pan-tilt packets.
     */
    int reconnectCount;
    int connectState;
    DeviceStateReceiver deviceStateReceiver;
    Device sourceDevice;
    String sessionToken;
    AlertDialog messageDialog;
    ObjectAnimator dotAnimator;
    /**
     * Every parsed packet, video or audio, is fed into this AudioPlayer. Its listener routes video
     * frames to frameQueue and starts one audio decoder, which then polls frames from it.
     * setupFrameCallback replaces the whole instance.
     */
    AudioPlayer audioQueue3;
    Thread audioDecodeThread;
    AlertDialog timeoutDialog;
    Thread videoDecodeThread;
    String rtp;
    int bufferSize2;
    String logTag;
    long callStartTime;
    boolean isAmrAudio;
    boolean playbackActive;
    /**
     * True while the relay (UDP) path is active. startConnect and the encode-thread starters set
     * it; sendCommand, the end of an encode thread, pan-tilt in P2P mode, and every P2P packet
     * clear it.
     */
    boolean intercomActive;
    /**
     * Set by startConnect and cleared by finishAfterDelay. The audio decoder threads and the video
     * decode thread leave their loops once it is false, and onFrameDropped ignores frames.
     */
    boolean audioActive;
    int frameCount2;
    long firstPacketTime;
    boolean isVoiceOn;
    boolean isRecording;
    boolean isFirstLoad;
    boolean audioDecoderRunning;
    int decodedFrameCount;
    /**
     * Set just before the startAudioSend stats reader starts and cleared at the end of each of its
     * passes. startAudioStreaming and p2pReceiveDataCall start a new reader only while it is
     * false.
     */
    boolean isAlive2;
    String deviceId;
    boolean isHangup;
    /**
     * Set when another app holds the device's talk channel. While it is set, startTalk refuses
     * with a toast and stopTalk skips the server hang-up.
     */
    boolean deviceOffline;
    /**
     * Set by the first type-100 packet. captureSnapshot then uses the H.265 frame decoder.
     */
    boolean firstFrameReceived;
    private int retryLimit;
    boolean isMuted;

    // Start audio streaming
    private void startAudioStreaming(int port) {
        // Setting audioReady here and clearing it when the receive loop ends brackets the lifetime
        // of videoSocket.
        audioReady = true;

        // With KCP enabled, this port's datagrams go to a StreamReceiver. Unlike the audio port's
        // receiver, its onReceive requires intercomActive rather than isAlive.
        if (DoorbellApplication.useKcp) {
            // Use StreamReceiver
            playbackPlayer = new StreamReceiver(device.getSn(), new StreamReceiver.StreamCallback() {
                @Override
                public void onReceive(String streamId, byte[] audioData, int length) {
                    if (audioData == null || audioData.length < 1) return;
                    if (!intercomActive) return;

                    ByteUtils message = ByteUtils.parse(audioData, cryptKey);
                    if (message != null) {
                        // A type-100 packet (H.265, see updateResolution) sets firstFrameReceived
                        // on first sight.
                        if (!firstFrameReceived && message.getType() == 100) {
                            firstFrameReceived = true;
                        }

                        // frameCount2 is read before and after updateResolution, and the message
                        // goes to the player only if the value did not change between the two
                        // reads.
                        int count2 = frameCount2;
                        updateResolution(message);
                        if (count2 == frameCount2) {
                            audioQueue3.feed(message);
                        }
                    }
                }

                @Override
                public void onOutput(byte[] audioData, int length) {
                    if (intercomActive) {
                        try {
                            DatagramPacket packet = new DatagramPacket(audioData, audioData.length,
                                    deviceAddress, port);
                            // KCP output is sent back to the device through videoSocket on the
                            // same port.
                            videoSocket.send(packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        audioThread = new Thread() {
            @Override
            public void run() {
                videoSocket = createSocket();
                // isAlive2 is true while a startAudioSend stats reader already runs. Otherwise a
                // new controlSocket is opened, and both the heartbeat loop (the startAudioReceive
                // overload) and the stats reader start on the speak port.
                if (isAlive2) {
                    // Do not create controlSocket
                } else {
                    controlSocket = createSocket();
                    startAudioReceive(controlSocket, connectState);
                    startAudioSend(controlSocket, connectState);
                }
                // With autoAnswer set, no server keep-alive is started for this session.
                if (!autoAnswer) {
                    startLoginKeepAlive();
                }
                firstPacketTime = 0;
                videoBytes = 0;
                bufferSize2 = 0;
                byte[] buffer = new byte[1600];
                DatagramPacket packet = null;
                // The loop runs while the relay path is up and this activity is on top. The first
                // P2P packet clears intercomActive, which ends this relay loop.
                while ((intercomActive) && ((ActivityStack.getInstance().getTopActivity() != null) && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom)) {
                    try {
                        System.currentTimeMillis();
                        // startPrimarySync is retried on every pass for as long as
                        // cloudStorageOk remains false.
                        if (!cloudStorageOk) {
                            // The primary sync thread is started at most once while cloudStorageOk
                            // stays true; p2pReceiveDataCall clears the flag, which stops it.
                            startPrimarySync(port, videoSocket);
                        }
                        // Stamped once, on the first pass of the session.
                        if (firstPacketTime == 0) {
                            firstPacketTime = System.currentTimeMillis();
                        }
                        packet = new DatagramPacket(buffer, buffer.length, deviceAddress, port);
                        // When nothing arrives, receive throws SocketTimeoutException after 100
                        // ms. That is an IOException, so it is printed below and the loop goes
                        // round again.
                        videoSocket.receive(packet);
                        int packetSize = packet.getLength();
                        byte[] packetData = packet.getData();
                        if (packetData != null) {
                            byte[] receivedPacket = new byte[packetSize];
                            System.arraycopy(packetData, 0, receivedPacket, 0, packetSize);

                            if (DoorbellApplication.useKcp) {
                                playbackPlayer.input(receivedPacket, packetSize);
                                videoBytes = videoBytes + (long) packetSize;
                                bufferSize2++;
                            } else {
                                // Plain RTP path: only datagrams starting with 0x80 are parsed,
                                // and only a packet that reaches the player adds to videoBytes and
                                // bufferSize2.
                                if (receivedPacket[0] == -128) {
                                    ByteUtils message = ByteUtils.parse(receivedPacket, cryptKey);
                                    if (message != null) {
                                        if (!firstFrameReceived && message.getType() == 100) {
                                            firstFrameReceived = true;
                                        }

                                        int count2 = frameCount2;
                                        updateResolution(message);
                                        if (count2 == frameCount2) {
                                            audioQueue3.feed(message);
                                            videoBytes = videoBytes + (long) packetSize;
                                            bufferSize2++;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Clearing audioReady stops startAudioReceive(int) from feeding audio into the
                // player, and releases one of StopWorkThread's wait flags.
                audioReady = false;
                if (playbackPlayer != null) {
                    playbackPlayer = null;
                }
                if (videoSocket != null) {
                    videoSocket.close();
                }
            }
        };
        audioThread.start();
    }

    // Handle disconnect dialog
    private void showDisconnectDialog() {
        if (errorDialog != null && errorDialog.isShowing())
            return;
        errorDialog = new AlertDialog.Builder(this).create();
        errorDialog.setMessage(getResources().getString(R.string.device_disconnect));
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Retry shows the reconnecting dialog and asks the server to wake the device. A
                // later ACTION_DEVICE_STATE_WAKEUP broadcast for this device is what reaches
                // startConnect.
                LoadingDialog.show(LiveViewForTwoWayIntercom.this, R.string.reconnecting_dev);
                DeviceApi.wakeup(device.getSn());
            }
        });
        errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                errorDialog.dismiss();
            }
        });
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
    }

    // Finish call after a delay
    private void finishAfterDelay() {
        // Clearing audioActive first makes the decoder threads leave their loops. finish() runs
        // 220 ms later on the main handler, after the toast has appeared.
        audioActive = false;
        mProgressBar.setVisibility(View.GONE);
        ToastHelper.show(LiveViewForTwoWayIntercom.this, R.string.reconnecting_dev);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 220);
    }

    private void setTalkState(boolean isTalking) {
        // true re-enables both talk buttons with the pressed background. false disables them,
        // resets the speaker and level images, hides both timers and clears isAlive, which also
        // ends the speak timer thread.
        if (isTalking) {
            mAnswer.setBackground(getResources().getDrawable(R.drawable.answer_press_solid));
            mAnswerLand.setBackground(getResources().getDrawable(R.drawable.answer_press_solid));

            mAnswer.setEnabled(true);
            mAnswerLand.setEnabled(true);
        } else {
            mVoice.setBackground(getDrawable(R.drawable.play_speaker));
            mVoiceLand.setBackground(getDrawable(R.drawable.play_speaker_land));
            mAnswer.setBackground(getResources().getDrawable(R.drawable.answer_disable));
            mAnswerLand.setBackground(getResources().getDrawable(R.drawable.answer_disable));
            mSoundPowerIndicator.setBackground(getResources().getDrawable(R.drawable.default_sound_power2));

            mAnswer.setEnabled(false);
            mAnswerLand.setEnabled(false);
            isAlive = false;

            mSpeakTimeCount.setVisibility(View.INVISIBLE);
            mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
        }
    }

    // Show device name, cached cover image and preview resolution icon
    private void setupRemoteListener() {
        mTitle.setText(device.getName());

        if (!TextUtils.isEmpty(device.getAlias())) {
            mDeviceAlias.setText(device.getAlias());
            mDeviceAlias.setVisibility(View.VISIBLE);
        }

        // The cover cache file is keyed by serial in the live-view cover folder; captureSnapshot
        // writes files in the same layout.
        String cacheDir = FileUtils.getCachePath(this) + ServerConfig.liveViewCoverDir + device.getSn() + ".livehome";
        File cachedFile = new File(cacheDir);
        if (cachedFile.exists()) {
            byte[] cachedCover = FileUtils.readBytes(cacheDir);

            // The cached cover starts with a "LiveHome" header before the image bytes
            String LIVEHOME = "LiveHome";
            byte[] home = LIVEHOME.getBytes();
            // The header length, 8 bytes for the ASCII "LiveHome", is the offset where the image
            // bytes begin, and the length to decode is the file size minus it.
            short himg_size = (short) home.length;

            try {
                // decodeByteArray returns null for bytes it cannot read, and any exception here is
                // swallowed, so a bad cache file just leaves the default background.
                Bitmap bitmap = BitmapFactory.decodeByteArray(cachedCover, himg_size, cachedCover.length - himg_size);

                if (bitmap != null) {
                    // Jpeg devices show the cover in jpegImg; all others show it in the background
                    // behind the video surface.
                    if (device != null && (DoorbellApplication.isJpegDevice(device.getDeviceType()) || DoorbellApplication.isJpegDoorbell(device.getDeviceType()))) {
                        jpegImg.setImageBitmap(bitmap);
                    } else {
                        mPlayBackground.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Hide live preview resolution background
        if (DoorbellApplication.isSingleResolution(device.getDeviceType())) {
            mPreviewResolution.setVisibility(View.GONE);
        } else {
            mPreviewResolution.setVisibility(View.VISIBLE);
            if (DoorbellApplication.isFullPreview(device.getDeviceType())) {
                mPreviewResolution.setImageResource(R.drawable.preview_full_back);
            } else {
                // Resolution 0 picks the HD back image, and any other value the FD one.
                boolean isHd = device.getResolution() == 0;
                mPreviewResolution.setImageResource(isHd ? R.drawable.preview_hd_back : R.drawable.preview_fd_back);
            }
        }
    }

    // Dialog shown when the session timed out
    private void showTimeoutDialog() {
        // A new dialog is built on each call. Confirming stops the session with action 2, which
        // finishes the activity.
        timeoutDialog = new AlertDialog.Builder(this).create();
        timeoutDialog.setMessage(getResources().getString(2131821250));
        timeoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131820684), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                timeoutDialog.dismiss();
                sendCommand(2);
                Logger.debug(">>>p2p", "3304");
            }
        });
        timeoutDialog.setCanceledOnTouchOutside(false);
        timeoutDialog.show();
    }

    // Enable the controls once the stream is playing
    private void enableControls() {
        // Called from the video decode thread when the decoder reports its first output format, so
        // it switches to the UI thread. The talk buttons, background and live dot follow 5 ms
        // later, after the progress bar is hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVoice.setEnabled(true);
                mVoiceLand.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnswer.setEnabled(true);
                        mAnswerLand.setEnabled(true);
                        mPlayBackground.setVisibility(View.GONE);
                        // dotAnimator is null after stopDotAnimation, for example when cloud
                        // storage is disabled; the dot views then stay hidden.
                        if (dotAnimator != null) {
                            mLiveViewDotViews.setVisibility(View.VISIBLE);
                            dotAnimator.start();
                        } else {
                            mLiveViewDotViews.setVisibility(View.GONE);
                        }
                    }
                }, 5);
            }
        });
    }

    // Start talking to the device
    private void startTalk() {
        DialogHelper.delay(this, 10);
        // deviceOffline is set when another app already talks to the device. Talk is refused with
        // a toast, and no state changes.
        if (deviceOffline) {
            Toast.makeText(this, 2131821241, Toast.LENGTH_LONG).show();
            return;
        }
        callStartTime = System.currentTimeMillis();
        // Audio is only forwarded once ConnectRunnable runs 400 ms later and sets intercomClosed.
        // A release within that window (stopTalk) removes it, so nothing is sent.
        handler.postDelayed(connectRunnable, 400);
        // isAlive must be true before startSpeakTimer, because the timer thread loops only while
        // it is set.
        isAlive = true;
        Logger.debug(">>>~3", "toUpdateTime=" + isAlive);
        startSpeakTimer();
        isVoiceOn = true;
        updateVoiceIcons();
        mAnswer.setBackground(getResources().getDrawable(R.drawable.answer_press_solid));
        mAnswerLand.setBackground(getResources().getDrawable(R.drawable.answer_press_solid));
    }

    // Stop talking to the device
    private void stopTalk() {
        // Cancels a pending ConnectRunnable, stops forwarding (intercomClosed false) and the timer
        // (isAlive false), and hangs up on the server unless another app holds the talk channel.
        handler.removeCallbacks(connectRunnable);
        intercomClosed = false;
        isAlive = false;
        if (!deviceOffline) {
            DeviceApi.hangUp(device.getSn());
        }
        isVoiceOn = true;
        updateVoiceIcons();
        DialogHelper.delay(this, 10);
        mSoundPowerIndicator.setBackground(getResources().getDrawable(R.drawable.default_sound_power2));
        mAnswer.setBackground(getResources().getDrawable(2131624756));
        mAnswerLand.setBackground(getResources().getDrawable(2131624756));
    }

    // Set up the audio decoder (AAC or AMR) and start the decoding thread
    private void startAudioDecoder(byte[] config) {
        try {
            // isAmrAudio false selects AAC. The two-byte AudioSpecificConfig from
            // setupFrameCallback becomes csd-0; is-adts 1 declares that input frames carry ADTS
            // headers, and aac-profile 2 is AAC LC.
            if (!isAmrAudio) {
                ByteBuffer csd = ByteBuffer.wrap(config);
                MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, 1);
                format.setInteger("is-adts", 1);
                format.setInteger("aac-profile", 2);
                format.setByteBuffer("csd-0", csd);
                audioDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
                audioDecoder.configure(format, null, null, 0);
            } else {
                // AMR path: a mono audio/3gpp decoder at sampleRate, with no codec-specific data.
                MediaFormat format = MediaFormat.createAudioFormat("audio/3gpp", sampleRate, 1);
                format.setInteger("is-adts", 0);
                audioDecoder = MediaCodec.createDecoderByType("audio/3gpp");
                audioDecoder.configure(format, null, null, 0);
            }
            audioDecoder.start();
            // audioDecoderRunning stays true until the release at the end of the thread.
            audioDecoderRunning = true;

            audioDecodeThread = new Thread() {
                @Override
                public void run() {
                    int inputIndex = -1;
                    boolean hasInput = false;
                    while (true) {
                        // The loop ends when neither the live nor the playback flag is set,
                        // audioActive is cleared, or another activity is on top.
                        if ((!intercomActive && !playbackActive) || ActivityStack.getInstance().getTopActivity() == null || !audioActive
                                || !(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom)) {
                            break;
                        }
                        try {
                            // A dequeued input index is kept across passes until a frame fills it,
                            // so an index is not lost while the queue is empty.
                            if (inputIndex == -1) {
                                inputIndex = audioDecoder.dequeueInputBuffer(1000L);
                            }
                            if (inputIndex >= 0) {
                                EncodedFrame frame = audioQueue3.pollFrame();
                                if (frame != null) {
                                    byte[] frameBytes = frame.getData().array();
                                    audioDecoder.getInputBuffer(inputIndex).put(frameBytes);
                                    // Flag 1 is BUFFER_FLAG_KEY_FRAME; every audio frame is queued
                                    // as an independent unit with the player's timestamp.
                                    audioDecoder.queueInputBuffer(inputIndex, 0, frameBytes.length, frame.presentationTimeUs, 1);
                                    inputIndex = -1;
                                    hasInput = true;
                                }
                            }
                            // Output is not polled until the first frame has been queued.
                            if (!hasInput) {
                                continue;
                            }
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int outputIndex = -1;
                            try {
                                outputIndex = audioDecoder.dequeueOutputBuffer(info, 1000L);
                            } catch (Exception e) {
                            }
                            // A negative index is either one of the three INFO_* codes, which are
                            // skipped, or an unknown code, which is logged; both continue the
                            // loop.
                            if (outputIndex < 0) {
                                if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                                        || outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                                        || outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                    continue;
                                }
                                Logger.info("VVV", "mediacodec onError " + outputIndex);
                                continue;
                            }
                            // Any buffer whose flags are not exactly END_OF_STREAM is played: its
                            // PCM goes to the AEC speaker as far-end audio only while voiceOn is
                            // set, and the buffer is then released.
                            if (info.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                                ByteBuffer outputBuffer = audioDecoder.getOutputBuffer(outputIndex);
                                if (outputBuffer != null) {
                                    decodedFrameCount++;
                                    Logger.debug("AudioData", "isVoiceOn=" + isVoiceOn + "enqueueFarendData");
                                    // Feed decoded audio to the echo canceller as far-end data
                                    if (voiceOn && aecSpeaker != null) {
                                        int size = info.size;
                                        byte[] pcmData = new byte[size];
                                        outputBuffer.get(pcmData, 0, size);
                                        aecSpeaker.enqueueFarendData(pcmData, size);
                                    }
                                    outputBuffer.clear();
                                }
                                audioDecoder.releaseOutputBuffer(outputIndex, false);
                                continue;
                            }
                            // An end-of-stream buffer is released here, and the break below ends
                            // the loop.
                            audioDecoder.releaseOutputBuffer(outputIndex, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        // End of stream reached
                        break;
                    }
                    Logger.info("VVV", "\u5f00\u59cb\u91ca\u653eAudioDecoder");
                    // If stop throws IllegalStateException, a new decoder of the same MIME type
                    // takes the field before release is called.
                    MediaCodec decoder = audioDecoder;
                    if (decoder != null) {
                        try {
                            decoder.stop();
                        } catch (IllegalStateException e) {
                            audioDecoder = null;
                            try {
                                if (!isAmrAudio) {
                                    audioDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
                                } else {
                                    audioDecoder = MediaCodec.createDecoderByType("audio/3gpp");
                                }
                            } catch (IOException ioException) {
                            }
                        }
                        audioDecoder.release();
                        audioDecoder = null;
                    }
                    // Cleared after release.
                    audioDecoderRunning = false;
                    Logger.info("VVV", "\u91ca\u653eAudioDecoder\u4e86");
                }
            };
            audioDecodeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set when the user picks the other device in the new-event dialog; onDestroy then opens that
     * device's live view.
     */
    Device currentDevice;
    MediaCodec audioEncoder;
    AlertDialog alertDialog;
    String deviceUid;
    String deviceName;
    String fromWhere;
    private boolean useAac;
    boolean p2pConnected;
    int resolutionMode;
    boolean isAutoRecord;
    boolean voiceOn;
    int audioBitrate;
    boolean decoderRunning;

	/**
	 * 锁对象
	 */
	private ReentrantLock stateLock = new ReentrantLock();
    /**
     * Counts decoded audio buffers in the AMR decoder for the debug panel.
     */
    int decodedAudioFrames;
    boolean resumePending;
    boolean isH265;
    private boolean isCallConnected;

    // Reads the picture height from the parameter sets and switches between the low and high resolution modes
    private void updateResolution(ByteUtils message) {
        // Type 96 carries H.264. Only a payload whose NAL type (low five bits of the first byte)
        // is 24, an STAP-A aggregation packet, is inspected.
        if (message.getType() == 96) { // H264
            byte[] buffer = message.getPayload();
            if (24 == (buffer[0] & 0x1f)) {
                try {
                    // The first unit's size sits in bytes 1-2 and is handed to
                    // ByteUtils.bytesToInt with the two bytes reversed; the unit data starts at
                    // byte 3.
                    int len = ByteUtils.bytesToInt(new byte[]{buffer[2], buffer[1]});
                    // The unit is copied after a 00 00 00 01 start code, so the size parser
                    // receives Annex B data.
                    byte[] frameBuf = new byte[len + 4];
                    frameBuf[0] = '\0';
                    frameBuf[1] = '\0';
                    frameBuf[2] = '\0';
                    frameBuf[3] = 1;
                    System.arraycopy(buffer, 3, frameBuf, 4, len);
                    int[] size;
                    // The parser is chosen by isH265, not by the packet type.
                    if (isH265) {
                        size = H265SizeParser.parse(frameBuf);
                    } else {
                        size = H264SizeParser.parse(frameBuf);
                    }
                    if (size != null && size.length == 2) {
                        // Heights below 1080 count as the small preview (mode 1, spinner item 0),
                        // and 1080 or more as the large one (mode 2, item 1). A 1920x1080
                        // parameter set gives mode 2.
                        if (size[1] < 1080) {
                            // Only a change from the other mode pauses video. isAudioEnabled false
                            // ends the decode thread, queued frames are cleared, and after 500 ms
                            // the flag returns and a fresh AudioPlayer is built. The first
                            // detection, with mode still 0, only records the mode.
                            if (resolutionMode == 2) {
                                isAudioEnabled = false;
                                clearPendingFrames();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isAudioEnabled = true;
                                        setupFrameCallback();
                                    }
                                }, 500L);
                            }
                            resolutionMode = 1;
                            // The spinner follows the detected mode, and is only touched when its
                            // selection differs.
                            if (niceSpinnerScreen.getSelectedItemId() != 0L) {
                                niceSpinnerScreen.setSelection(0);
                            }
                        } else if (size[1] >= 1080) {
                            if (resolutionMode == 1) {
                                isAudioEnabled = false;
                                clearPendingFrames();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isAudioEnabled = true;
                                        setupFrameCallback();
                                    }
                                }, 500L);
                            }
                            resolutionMode = 2;
                            if (niceSpinnerScreen.getSelectedItemId() != 1L) {
                                niceSpinnerScreen.setSelection(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (message.getType() == 100) { // H265
            // Type 100 carries H.265. Only NAL type 48, an aggregation packet, is inspected; the
            // type is bits 1-6 of the first byte, taken as (byte & 0xFE) >> 1.
            byte[] buffer = message.getPayload();
            if (48 == (buffer[0] & 0xfe) >> 1) {
                try {
                    // The aggregation packet has a two-byte NAL header, then units each preceded
                    // by a two-byte size. The first size sits at bytes 2-3 and its data starts at
                    // byte 4.
                    int startIndex = 3;
                    byte[] sps = new byte[]{buffer[startIndex], buffer[startIndex - 1]};
                    int spsSize = ByteUtils.bytesToInt(sps);
                    byte[] packet1 = new byte[spsSize + 4];
                    packet1[0] = '\0';
                    packet1[1] = '\0';
                    packet1[2] = '\0';
                    packet1[3] = 1;
                    System.arraycopy(buffer, startIndex + 1, packet1, 4, spsSize);
                    // each unit is preceded by a two byte little-endian length
                    startIndex = packet1.length;
                    // With a first size of 24 the first unit occupies bytes 4-27, startIndex is
                    // 28, the second size is read from bytes 28-29 and its data starts at 30.
                    // startIndex then moves past that unit to the third size.
                    sps[0] = buffer[startIndex + 1];
                    sps[1] = buffer[startIndex];
                    spsSize = ByteUtils.bytesToInt(sps);
                    byte[] packet2 = new byte[spsSize + 4];
                    packet2[0] = '\0';
                    packet2[1] = '\0';
                    packet2[2] = '\0';
                    packet2[3] = 1;
                    System.arraycopy(buffer, startIndex + 2, packet2, 4, spsSize);
                    startIndex += 2 + spsSize;
                    sps[0] = buffer[startIndex + 1];
                    sps[1] = buffer[startIndex];
                    spsSize = ByteUtils.bytesToInt(sps);
                    byte[] packet3 = new byte[spsSize + 4];
                    packet3[0] = '\0';
                    packet3[1] = '\0';
                    packet3[2] = '\0';
                    packet3[3] = 1;
                    System.arraycopy(buffer, startIndex + 2, packet3, 4, spsSize);
                    // The three units, each with its start code, are joined into one Annex B
                    // buffer for the size parser.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(packet1.length + packet2.length + packet3.length);
                    byteBuffer.put(packet1, 0, packet1.length);
                    byteBuffer.put(packet2, 0, packet2.length);
                    byteBuffer.put(packet3, 0, packet3.length);
                    byte[] bytes = byteBuffer.array();
                    if (bytes != null) {
                        int[] size;
                        if (isH265) {
                            size = H265SizeParser.parse(bytes);
                        } else {
                            size = H264SizeParser.parse(bytes);
                        }
                        if (size != null && size.length == 2) {
                            if (size[1] < 1080) {
                                if (resolutionMode == 2) {
                                    isAudioEnabled = false;
                                    clearPendingFrames();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isAudioEnabled = true;
                                            setupFrameCallback();
                                        }
                                    }, 500L);
                                }
                                resolutionMode = 1;
                                if (niceSpinnerScreen.getSelectedItemId() != 0L) {
                                    niceSpinnerScreen.setSelection(0);
                                }
                            } else if (size[1] >= 1080) {
                                if (resolutionMode == 1) {
                                    isAudioEnabled = false;
                                    clearPendingFrames();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isAudioEnabled = true;
                                            setupFrameCallback();
                                        }
                                    }, 500L);
                                }
                                resolutionMode = 2;
                                if (niceSpinnerScreen.getSelectedItemId() != 1L) {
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
     * AMR-only decoder, chosen when the player reports stream info: a mono audio/3gpp codec at
     * sampleRate, decoded on audioThread.
     */
    private void startAudioDecoder() {
        MediaFormat mediaFormat;
        try {
            mediaFormat = MediaFormat.createAudioFormat("audio/3gpp", sampleRate, 1);
            audioDecoder = MediaCodec.createDecoderByType("audio/3gpp");
            audioDecoder.configure(mediaFormat, null, null, 0);
            audioDecoder.start();
            // decoderRunning is one of StopWorkThread's wait flags, and is cleared once the loop
            // ends.
            decoderRunning = true;
            audioThread = new Thread() {
                @Override
                public void run() {
                    int inputBufferIndex = -1;
                    boolean decoded = false;

                    // Runs while relay or P2P is up, audioActive is set and this activity is on
                    // top.
                    while (((intercomActive) || p2pConnected) && ActivityStack.getInstance().getTopActivity() != null && audioActive && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
                        try {
                            if (-1 == inputBufferIndex) {
                                inputBufferIndex = audioDecoder.dequeueInputBuffer(1000L);
                            }

                            if (inputBufferIndex >= 0) {
                                EncodedFrame encodedFrame = audioQueue3.pollFrame();
                                if (encodedFrame != null) {
                                    byte[] decodeData = encodedFrame.getData().array();
                                    audioDecoder.getInputBuffer(inputBufferIndex).put(decodeData);
                                    audioDecoder.queueInputBuffer(inputBufferIndex, 0, decodeData.length, encodedFrame.presentationTimeUs, 1);
                                    inputBufferIndex = -1;
                                    decoded = true;
                                }
                            }

                            if (decoded) {
                                MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
                                int outIndex = -1;

                                try {
                                    outIndex = audioDecoder.dequeueOutputBuffer(mInfo, 1000L);
                                } catch (Exception e) {
                                }

                                if (outIndex < 0) {
                                    // -3, -2 and -1 are INFO_OUTPUT_BUFFERS_CHANGED,
                                    // INFO_OUTPUT_FORMAT_CHANGED and INFO_TRY_AGAIN_LATER; only
                                    // other negative values are logged.
                                    if (outIndex != -3 && outIndex != -2 && outIndex != -1) {
                                        Logger.debug("VVV", "mediacodec onError " + outIndex);
                                    }
                                } else {
                                    // end of stream stops the decoding loop
                                    if (4 == mInfo.flags) {
                                        audioDecoder.releaseOutputBuffer(outIndex, false);
                                        break;
                                    }

                                    // Decoded PCM reaches the AEC speaker only while voiceOn is
                                    // set; the buffer is released either way.
                                    ByteBuffer outputBuffer = audioDecoder.getOutputBuffer(outIndex);
                                    if (outputBuffer != null) {
                                        ++decodedAudioFrames;
                                        Logger.info("AudioData", "isVoiceOn" + "=" + voiceOn + "enqueueFarendData");
                                        if (voiceOn && aecSpeaker != null) {
                                            byte[] dstData = new byte[mInfo.size];
                                            outputBuffer.get(dstData, 0, dstData.length);
                                            aecSpeaker.enqueueFarendData(dstData, dstData.length);

                                        }

                                        outputBuffer.clear();
                                    }

                                    audioDecoder.releaseOutputBuffer(outIndex, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Logger.debug("VVV", "开始释放AudioDecoder");
                    decoderRunning = false;
                    if (audioDecoder != null) {
                        try {
                            audioDecoder.stop();
                        } catch (IllegalStateException e) {
                            audioDecoder = null;

                            try {
                                audioDecoder = MediaCodec.createDecoderByType("audio/3gpp");
                            } catch (IOException ioException) {
                            }
                        }

                        audioDecoder.release();
                        audioDecoder = null;
                    }

                    Logger.debug("VVV", "释放AudioDecoder了");
                }
            };
            audioThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean initEncoder() {
        try {
            // 16 and 48 kHz use AAC when useAac is set and AMR-WB otherwise; any other rate, such
            // as the 8 kHz models, uses AMR-NB (audio/3gpp).
            if (sampleRate == 16000 || sampleRate == 48000) {
                if (useAac) {
                    audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                } else {
                    audioEncoder = MediaCodec.createEncoderByType("audio/amr-wb");
                }
            } else {
                audioEncoder = MediaCodec.createEncoderByType("audio/3gpp");
            }

            MediaFormat format = new MediaFormat();
            if (sampleRate == 16000 || sampleRate == 48000) {
                if (useAac) {
                    format.setString("mime", "audio/mp4a-latm");
                } else {
                    format.setString("mime", "audio/amr-wb");
                }
            } else {
                format.setString("mime", "audio/3gpp");
            }

            format.setInteger("sample-rate", sampleRate);
            format.setInteger("channel-count", 1);
            // 1280 bytes hold 640 mono 16-bit samples.
            format.setInteger("max-input-size", 1280);
            if (useAac) {
                // AAC is fixed at 32 kbit/s with profile 2 (LC); the AMR codecs take audioBitrate.
                format.setInteger("bitrate", 32000);
                format.setInteger("aac-profile", 2);
            } else {
                format.setInteger("bitrate", audioBitrate);
            }

            // Flag 1 is CONFIGURE_FLAG_ENCODE.
            audioEncoder.configure(format, null, null, 1);
            audioEncoder.start();
            return true;
        } catch (Exception e) {
            // On any exception the error is logged and false returned; the encoder field keeps
            // whatever was created before the failure.
            Logger.error("VVV", "init encoder failed.");
            e.printStackTrace();
            return false;
        }
    }

    private void startNativeAudioDecode() {
        try {
            // The native codec is initialised once per activity, shared with startEncodeThread.
            if (!audioCodecInited) {
                audioCodecInited = true;
                AudioCodec.audio_codec_init(20);
            }

            decoderRunning = true;
            audioThread = new Thread() {
                @Override
                public void run() {
                    while (((intercomActive) || p2pConnected) && ActivityStack.getInstance().getTopActivity() != null && audioActive && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
                        EncodedFrame encodedFrame = audioQueue3.pollFrame();
                        if (encodedFrame != null) {
                            byte[] decodeData = encodedFrame.getData().array();
                            if (voiceOn && aecSpeaker != null) {
                                // 320 bytes are 160 16-bit samples, 20 ms at 8 kHz. Only the size
                                // returned by audio_decode is passed on to the speaker.
                                byte[] audioBuffer = new byte[320];
                                int size = AudioCodec.audio_decode(decodeData, 0, decodeData.length, audioBuffer, 0);
                                aecSpeaker.enqueueFarendData(audioBuffer, size);
                            }
                        }
                    }

                }
            };
            audioThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showNewEventDialog(final Device device, String evType) {
        // A dialog that is still showing is reused and its title, text and buttons replaced, so a
        // second event updates the visible dialog rather than stacking another.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new AlertDialog.Builder(this).create();
        }

        // A "pir" type, in any case, gets one title and message pair; any other or empty type gets
        // the second pair.
        if (!TextUtils.isEmpty(evType) && "pir".equals(evType.toLowerCase(Locale.US))) {
            alertDialog.setTitle(2131821213);
            alertDialog.setMessage(this.getResources().getString(2131821212) + " " + device.getName());
        } else {
            alertDialog.setTitle(2131821215);
            alertDialog.setMessage(this.getResources().getString(2131821214) + " " + device.getName());
        }

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(2131821229), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                // Storing the device makes onDestroy open that device's live view after finish().
                currentDevice = device;
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(2131821230), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void initDotAnimator() {
        // Alpha goes 1 to 0 to 1 over 1200 ms, repeating without end in REVERSE mode.
        // enableControls starts it, and stopDotAnimation and sendCommand cancel it.
        dotAnimator = ObjectAnimator.ofFloat(mLiveViewDot, "alpha", 1.0F, 0.0F, 1.0F);
        dotAnimator.setRepeatCount(-1);
        dotAnimator.setRepeatMode(ValueAnimator.REVERSE);
        dotAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        dotAnimator.setDuration(1200L);
    }

    /**
     * For frames that are already PCM: each polled frame goes to the AEC speaker unchanged while
     * voiceOn is set.
     */
    private void startAudioPassThrough() {
        try {
            decoderRunning = true;
            audioThread = new Thread() {
                @Override
                public void run() {
                    while (((intercomActive) || p2pConnected) && ActivityStack.getInstance().getTopActivity() != null && audioActive && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
                        EncodedFrame frame = audioQueue3.pollFrame();
                        if (frame != null) {
                            byte[] data = frame.getData().array();
                            if (voiceOn && aecSpeaker != null) {
                                aecSpeaker.enqueueFarendData(data, data.length);
                            }
                        }
                    }

                }
            };
            audioThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    AlertDialog permissionDialog;
    Thread packetSendThread;
    String devicePassword;
    String channelName;
    String tag;
    boolean autoFinish;
    boolean isMuteRequested;
    boolean isDisconnecting;
    int[] previewSize;
    int landscapeMargin;
    ConnectRunnable refreshTask;
    boolean isCallStarted;
    int screenMode;
    int rtpTimestamp;
    short rtpSequence;
    boolean isCodecReady;
    boolean isAecEnabled;
    long bytesPerSecond;
    int keyFrameCount;
    boolean isCallSuccess;
    boolean isCallFailed;
    int decodedVideoFrames;
    boolean isPlayingBack;
    private int bufferSize;
    boolean isFullscreen;
    boolean hasSPS;

    private void setupFrameCallback() {
        // A new AudioPlayer replaces the old one on each call (startConnect, and 500 ms after a
        // resolution switch); packets fed afterwards go to the new instance.
        audioQueue3 = new AudioPlayer();



        audioQueue3.setListener(new AudioPlayer.StreamListener() {
            @Override
            public void onAudioFrame(final EncodedFrame frame) {
                // The first of onAudioFrame, onKeyFrame, onStreamInfo or onDataFrame to arrive
                // starts the audio decoder: AAC, native, AMR or pass-through. isCallStarted blocks
                // the others until sendCommand or startConnect clears it, and isPlayingBack, set
                // by sendCommand, blocks all of them.
                if (!isCallStarted && !isPlayingBack) {
                    // AAC AudioSpecificConfig（AAC-LC，单声道），按采样率选择
                    byte[] spkInfo = new byte[2];
                    // The five object-type bits, four frequency-index bits and four channel bits
                    // are packed into two bytes. 16000 Hz gives 0x14 0x08 = 00010 1000 0001 000:
                    // type 2 (LC), index 8 (16 kHz), 1 channel. 48000 gives 0x11 0x88 (index 3),
                    // and any other rate 0x15 0x88 (index 11, 8 kHz).
                    if (sampleRate == 16000) {
                        spkInfo[0] = 20;
                        spkInfo[1] = 8;
                    } else if (sampleRate == 48000) {
                        spkInfo[0] = 17;
                        spkInfo[1] = -120;
                    } else {
                        spkInfo[0] = 21;
                        spkInfo[1] = -120;
                    }

                    startAudioDecoder(spkInfo);
                    isCallStarted = true;
                }
            }

            @Override
            public void onKeyFrame(EncodedFrame frame) {
                if (!isCallStarted && !isPlayingBack) {
                    startNativeAudioDecode();
                    isCallStarted = true;
                }
            }


            @Override
            public void onVideoFrame(EncodedFrame frame) {

                frameCount++;
                // frameQueue is guarded by stateLock; a null list or null frame is skipped but
                // still counted in frameCount.
                stateLock.lock();


                // The list is used under stateLock because clearPendingFrames and the video decode
                // thread take the same lock.
                List<EncodedFrame> frames = frameQueue;
                if (frames != null && frame != null) {
                    frames.add(frame);
                }


                stateLock.unlock();
            }


            @Override
            public void onFrameDropped(final EncodedFrame frame) {
                // Frames reported here are treated as possible JPEG images. Nothing happens while
                // audioActive is false, and decoding and display run on the UI thread.
                if (!audioActive) return;

                frameCount++;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (frame.getData() != null && frame.getData().array() != null && frame.getData().array().length > 2) {
                            byte[] data = frame.getData().array();
                            // 0xFF 0xD8 is the JPEG start-of-image marker; -1 and -40 are those
                            // bytes read as signed values.
                            if (data[0] == -1 && data[1] == -40) {
                                // 判断是否是图片数据
                                Bitmap jpegBitmap = decodeJpegFrame(data);
                                if (jpegBitmap != null) {
                                    lastBitmap = jpegBitmap;
                                    // 显示解码后的图片
                                    jpegImg.setImageBitmap(jpegBitmap);
                                }
                            }

                        }
                    }

                });
            }

            @Override
            public void onCodecConfig(byte[] spsData, byte[] ppsData) {
                if (spsData != null) {
                    Logger.debug("VVV", "sps: " + AudioPlayer.toHex(spsData, spsData.length));

                }
                if (ppsData != null) {
                    Logger.debug("VVV", "pps: " + AudioPlayer.toHex(ppsData, ppsData.length));
                }

                // Every codec configuration reported by the player starts a new video decoder and
                // decode thread.
                initVideoDecoder(spsData, ppsData);

            }


            @Override
            public void onStreamInfo(EncodedFrame frame) {
                if (!isCallStarted && !isPlayingBack) {
                    startAudioDecoder();
                    isCallStarted = true;
                }
            }

            @Override
            public void onDataFrame(EncodedFrame frame) {
                if (!isCallStarted && !isPlayingBack) {
                    startAudioPassThrough();
                    isCallStarted = true;
                }
            }
        });
    }

    private void startAacEncodeThread() {
        // Sets intercomActive so this loop and the relay loops run, then prepares the encoder.
        intercomActive = true;

        initEncoder();

        isAecEnabled = false;
        // The outgoing queue is emptied so audio left from an earlier session is not sent.
        audioQueue.clear();

        audioSendThread = new Thread() {
            @Override
            public void run() {
                lastPacketTime = 0;

                int inputBufferIndex = -1;
                while ((intercomActive || p2pConnected) && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
                    // As in the decoders, a dequeued input index is kept until a frame fills it.
                    if (-1 == inputBufferIndex) {
                        inputBufferIndex = audioEncoder.dequeueInputBuffer(10000);
                    }


                    if (inputBufferIndex >= 0 && aecSpeaker != null) {
                        int size = 0;
                        byte[] data = null;
                        // Bytes per pass: at 16 or 48 kHz, 640 (320 samples, 20 ms at 16 kHz) or
                        // 2048 with isPaused (1024 samples, one AAC frame); at other rates 320
                        // (160 samples, 20 ms at 8 kHz).
                        if (sampleRate == 16000 || sampleRate == 48000) {
                            if (isPaused) {
                                size = 2048;
                            } else {
                                size = 640;
                            }
                        } else {
                            size = 10 * 2 * 16;
                        }
                        data = aecSpeaker.dequeueAECData(size);
                        // Microphone data is encoded only while talk is live (intercomClosed) or
                        // isDisconnecting; otherwise the dequeued PCM is dropped and the input
                        // index stays reserved.
                        if ((intercomClosed || isDisconnecting) && data != null && data.length > 0) {

                            if (aecSpeaker != null) {
                                // The level of each frame goes to the AEC callback, which drives
                                // the sound-power indicator.
                                aecSpeaker.getEZAECCallback().soundPowerDBCallback(aecSpeaker.caculateBmDb(data, data.length));
                            }
                            ByteBuffer inputBuffer = audioEncoder.getInputBuffer(inputBufferIndex);
                            inputBuffer.put(data);
                            audioEncoder.queueInputBuffer(inputBufferIndex, 0, data.length, 0, 0);
                            inputBufferIndex = -1;
                        }
                    }
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // Output is drained on every pass with a 10 ms timeout, whether or not input
                    // was queued.
                    int outputBufferIndex = audioEncoder.dequeueOutputBuffer(bufferInfo, 10000);

                    if (outputBufferIndex >= 0 && bufferInfo.size > 0) {
                        ByteBuffer outputBuffer = audioEncoder.getOutputBuffer(outputBufferIndex);
                        // position and limit bound the copy to this output's valid bytes.
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        byte[] data = new byte[bufferInfo.size];

                        outputBuffer.get(data);
                        // Encoded frames wait on audioQueue until startSendThread wraps them in
                        // RTP.
                        audioQueue.offer(data);
                        audioEncoder.releaseOutputBuffer(outputBufferIndex, false);
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Log.v(">>>", audioEncoder.getOutputFormat().toString());
                    }

                }

                // After the loop the encoder is flushed, stopped and released, and intercomActive
                // is cleared.
                audioEncoder.flush();
                audioEncoder.stop();
                audioEncoder.release();


                intercomActive = false;


            }
        };
        audioSendThread.start();
    }

    private void adjustLayoutMargins() {
        int[] screenSize = DisplayUtils.getScreenSize(this);
        previewSize = screenSize;
        // Leaves room for 16:9 video across the long side. For sizes {1080, 2400}: (2400 - 1080 *
        // 16 / 9) / 2 = (2400 - 1920) / 2 = 240. A zero or negative result falls back to 20.
        landscapeMargin = (screenSize[1] - screenSize[0] * 16 / 9) / 2;
        landscapeMargin = landscapeMargin > 0 ? landscapeMargin : 20;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mExitFullScreen.getLayoutParams();
        layoutParams.rightMargin = landscapeMargin + 10;
        mExitFullScreen.setLayoutParams(layoutParams);
        // Posted so the button's measured width is known.
        liveViewVoiceViews.post(new Runnable() {
            @Override
            public void run() {
                int screenW = DisplayUtils.getScreenSize(LiveViewForTwoWayIntercom.this)[0];
                int btnW = mVoice.getMeasuredWidth();
                int divisor;
                int divisor2;
                if (DoorbellApplication.isDualLens(device.getUid()) && device.getChannelType() == 1) {
                    divisor = 10;
                    divisor2 = 4;
                } else {
                    divisor = 8;
                    divisor2 = 3;
                }
                // The action row is centred with equal side margins. isDualLens devices on channel
                // type 1 use 4 buttons and a divisor of 10, others 3 and 8. For a 1080 px screen
                // and 150 px buttons: (1080 - 3 * 150) / 8 = 78 px on each side.
                int margin = (screenW - divisor2 * btnW) / divisor;
                RelativeLayout.LayoutParams mActionViewsParams2 = (RelativeLayout.LayoutParams) mActionViews.getLayoutParams();

                mActionViewsParams2.leftMargin = margin;
                mActionViewsParams2.rightMargin = margin;
                mActionViews.setLayoutParams(mActionViewsParams2);

            }
        });


    }

    /**
     * Native-codec talk path used when isConnected is set (eken-db-z9 models); encoded frames go
     * to audioQueue like the AAC path.
     */
    private void startEncodeThread() {
        intercomActive = true;
        initEncoder();
        isAecEnabled = false;
        audioQueue.clear();
        if (!audioCodecInited) {
            audioCodecInited = true;
            AudioCodec.audio_codec_init(20);
        }


        audioSendThread = new Thread() {
            @Override
            public void run() {
                lastPacketTime = 0;
                while ((intercomActive || p2pConnected) && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
                    if (aecSpeaker != null) {
                        // 320 bytes of PCM per pass, 20 ms at 8 kHz.
                        byte[] data = aecSpeaker.dequeueAECData(320);
                        if (data != null && data.length > 0) {
                            // A 1024-byte scratch output; only the size returned by the encoder is
                            // copied out.
                            byte[] outArr = new byte[1024];
                            int encodedSize = AudioCodec.audio_encode(data, 0, data.length, outArr, 0);
                            byte[] encoded = new byte[encodedSize];
                            System.arraycopy(outArr, 0, encoded, 0, encodedSize);
                            // A frame is queued only when the encoder produced bytes and talk is
                            // live.
                            if (encodedSize > 0 && (intercomClosed || isDisconnecting)) {

                                audioQueue.offer(encoded);
                                aecSpeaker.getEZAECCallback().soundPowerDBCallback(aecSpeaker.caculateBmDb(data, data.length));
                            }
                        }
                    }
                }
                intercomActive = false;
            }
        };
        audioSendThread.start();
    }

    // 发送原始音频数据的线程
    private void startRawAudioThread() {
        // Talk path for jpeg models (autoFinish): PCM goes out unencoded, 320 bytes per frame.
        intercomActive = true;
        initEncoder();
        isAecEnabled = false;
        audioQueue.clear();

        audioSendThread = new Thread() {
            @Override
            public void run() {
                lastPacketTime = 0;
                while ((intercomActive || p2pConnected) && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
                    if (aecSpeaker != null) {
                        byte[] pcmData = aecSpeaker.dequeueAECData(320);

                        if (pcmData != null && pcmData.length > 0) {
                            // 直接发送原始PCM数据，无需编码
                            if (intercomClosed || isDisconnecting) {
                                audioQueue.offer(pcmData);
                                aecSpeaker.getEZAECCallback().soundPowerDBCallback(
                                        aecSpeaker.caculateBmDb(pcmData, pcmData.length));
                            }
                        }
                    }
                }
                intercomActive = false;
            }
        };
        audioSendThread.start();
    }

    private void bindRemoteButtons() {

        remoteLeftBt.setOnTouchListener(remoteTouchListener);
        remoteRightBt.setOnTouchListener(remoteTouchListener);
        remoteUpBt.setOnTouchListener(remoteTouchListener);
        remoteDownBt.setOnTouchListener(remoteTouchListener);
        remoteMiddleBt.setOnTouchListener(remoteTouchListener);


        // Pan-tilt devices also start the UDP sender thread that drains audioQueue2.
        startAudioSender();
    }

    final void openHistoricalVideos() {
        ArrayList<Device> deviceList = new ArrayList<>();
        deviceList.add(device);

        Intent mIntent = new Intent();
        // SD card devices need storage permission before their history opens; other devices pick
        // between two online history screens by autoFinish.
        if (DoorbellApplication.isSdCardDevice(device.getUid())) {
            if (!DoorbellApplication.hasStoragePermission(LiveViewForTwoWayIntercom.this, device)) {
                Toast.makeText(this, R.string.permission_1, Toast.LENGTH_LONG).show();
                return;
            }
            mIntent.setClass(LiveViewForTwoWayIntercom.this, HistoricalVideosSupportSDCardPro.class);
        } else {
            if (autoFinish) {
                mIntent.setClass(LiveViewForTwoWayIntercom.this, HistoricalVideosForPlayOnlineJs2.class);
            } else
                mIntent.setClass(LiveViewForTwoWayIntercom.this, HistoricalVideosForPlayOnline.class);
        }

        mIntent.putParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICES, deviceList);
        mIntent.putExtra("FROM_WHERE", "FROM_LIVE_VIEW");
        startActivity(mIntent);
    }

    private void handleOrientation() {
        // The serial joins the app-wide live-view list, which onDestroy clears. startTime is the
        // base for the wakeup, fast-stream and preview timings.
        DoorbellApplication.liveViewSnList.add(device.getSn());
        startTime = System.currentTimeMillis();
        Configuration mOrientation = getResources().getConfiguration();
        if (mOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.info("<<<:", "orientation=横屏");
            applyOrientationLayout(mOrientation);
        } else if (mOrientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.info("<<<:", "orientation=竖屏");
            applyOrientationLayout(mOrientation);
        } else if (mOrientation.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Logger.info("<<<:", "orientation=键盘没关闭。屏幕方向为横屏");
        } else if (mOrientation.hardKeyboardHidden
                == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Logger.info("<<<:", "orientation=//键盘关闭。屏幕方向为竖屏");
        }
    }

    /**
     * Drains audioQueue into RTP packets. It sends over UDP when intercomActive or autoFinish is
     * set, and through the P2P session otherwise. isCodecReady is true from start until the loop
     * exits.
     */
    private void startSendThread(int port) {
        packetSendThread = new Thread() {
            @Override
            public void run() {
                // Each session uses its own socket; the RTP timestamp restarts at 0 and the
                // sequence at 1.
                DatagramSocket socket = createSocket();
                rtpTimestamp = 0;
                rtpSequence = 1;

                while ((intercomActive || p2pConnected) && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
                    // Queued audio is polled only while talk is live; otherwise the loop keeps
                    // spinning without taking frames.
                    if (intercomClosed || isDisconnecting) {
                        byte[] data = audioQueue.poll();
                        if (data != null && data.length > 0) {

                            try {
                                // 前面预留 12 字节包头
                                byte[] newBuffer = new byte[data.length + 12];
                                // The payload starts after 12 reserved bytes, the length of a
                                // fixed RTP header with no CSRCs, and the builder gets the
                                // timestamp, sequence and payload type.
                                System.arraycopy(data, 0, newBuffer, 12, data.length);
                                // Value passed to the builder: 105 if isConnected (eken-db-z9); otherwise
                                // 97 or 98 (by isPaused) on the local/autoFinish path; otherwise
                                // 88.
                                byte[] newPacket = ByteUtils.buildRtpPacket(newBuffer, rtpTimestamp, rtpSequence,
                                        (isConnected
                                                ? 105
                                                : (intercomActive || autoFinish)
                                                ? (isPaused ? 97 : 98)
                                                : 88));


                                DatagramPacket datagramPacket = new DatagramPacket(newPacket, newPacket.length, deviceAddress, port);

                                // Relay and jpeg sessions send over UDP to the speak port; a P2P
                                // session hands the packet to P2PSession instead.
                                if (intercomActive || autoFinish) {
                                    socket.send(datagramPacket);
                                } else {
                                    P2PSession.getInstance(LiveViewForTwoWayIntercom.this).sendSpeakerData(newPacket, newPacket.length);
                                }


                                // The timestamp advances by a fixed 320 per packet, and the
                                // sequence by one.
                                rtpTimestamp += 320;

                                if (rtpTimestamp > Integer.MAX_VALUE) {
                                    rtpTimestamp = 0;
                                }
                                rtpSequence++;
                                if (rtpSequence > 32767) {
                                    rtpSequence = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                if (socket != null) {
                    socket.close();
                }
                // When the loop ends, isCodecReady clears and any audio still queued is discarded.
                isCodecReady = false;
                audioQueue.clear();

            }
        };

        packetSendThread.start();
        // isCodecReady is set just after the thread is started; it is one of StopWorkThread's wait
        // flags.
        isCodecReady = true;
    }

    private void setupScreenSpinner() {
        niceSpinnerScreen.setVisibility(View.VISIBLE);

        String[] alertStr = this.getResources().getStringArray(R.array.alertEventScreenName);

        // When FileUtils reports the "cn" language, the names come from a separate array.
        if (FileUtils.getLanguage().equals("cn")) {
            alertStr = this.getResources().getStringArray(R.array.alertEventScreenName_cn);
        }
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
                LiveViewForTwoWayIntercom.this, R.layout.simple_spinner_item, alertStr);

        mAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        niceSpinnerScreen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long id) {
                // Item 0 asks for the small preview only when screenMode is 2, and item 1 for the
                // large one only when screenMode is 1.
                switch (index) {
                    case 0:
                        if (screenMode == 2) {
                            setPreviewSizeSmall();
                        }
                        break;
                    case 1:
                        if (screenMode == 1) {
                            setPreviewSizeLarge();
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        niceSpinnerScreen.setAdapter(mAdapter);
    }
    String peerAddress;
    int channel;
    int audioMode;
    String currentToken;
    int playState;
    int lastPanTilt;
    String cachedUid;
    Surface decoderSurface;
    private boolean connected;
    long fastStreamTime;
    long fastStreamedAt;
    int errorCode;
    short codecId;
    boolean audioMuted;
    List<EncodedFrame> frameQueue = new ArrayList<>();
    boolean isCodecActive;
    int lastDecodedFrameCount;
    boolean isBackPressed;
    int frameTotal;
    long lastFrameTime;
    boolean permissionDialogShown;
    private boolean firstConnect;
    boolean cloudStorageOk;
    boolean hasVideoSurface;

    private boolean checkIntentValid(final Intent intent) {
        // Returns true only after it has called finish(), and onCreate then stops. DEVICE_EXTRA
        // carries a full device; otherwise the "sn" extra is looked up in
        // DoorbellApplication.devices.
        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = (Device) intent.getParcelableExtra("DEVICE_EXTRA");
            DeviceInfo.setCurrentName(device.getName());

        } else if (intent.hasExtra("sn")) {
            channelName = intent.getStringExtra("sn");
            if (DoorbellApplication.devices == null || DoorbellApplication.devices.size() <= 0) {
                finish();
                return true;
            }

            Device device2 = new Device();
            device2.setSn(channelName);
            final int find = DoorbellApplication.devices.indexOf(device2);
            if (find >= 0) {
                device = DoorbellApplication.devices.get(find);
            }

            if (device == null) {
                finish();
                return true;
            }

            // err_no >= 0 means the intent carries a wakeup result. lastPanTilt holds err_no,
            // devicePassword the "ip" extra, channel the video port, audioMode the audio port and
            // connectState the speak port; startConnect runs 650 ms later.
            lastPanTilt = intent.getIntExtra("err_no", -1);
            if (lastPanTilt >= 0) {
                devicePassword = intent.getStringExtra("ip");
                peerAddress = intent.getStringExtra("area");
                currentToken = intent.getStringExtra("wakeup_type");
                if (!TextUtils.isEmpty(currentToken)) {
                    currentToken = currentToken.toUpperCase();
                }

                channel = intent.getIntExtra("video_port", 0);
                audioMode = intent.getIntExtra("audio_port", 0);
                connectState = intent.getIntExtra("speak_port", 0);
                cryptKey = intent.getStringExtra("pk");

                handler.postDelayed(() -> startConnect(), 650);
            }

        }

        // The model checks run in order, so later matches override earlier ones. Any "via" model
        // sets connected and 8 kHz, the five listed via models move to 16 kHz with isPaused,
        // eken-db-h9r uses 48 kHz, and jpeg models end at 8 kHz without isPaused.
        if (device != null && device.getModel().toLowerCase(Locale.US).contains("via")) {
            connected = true;
            sampleRate = 8000;
        }
        if ((device != null && ((device.getModel().toLowerCase(Locale.US).equals("via-db-t8w") || device.getModel().toLowerCase(Locale.US).equals("via-db-z8a") || device.getModel().toLowerCase(Locale.US).equals("via-db-z5") || device.getModel().toLowerCase(Locale.US).equals("via-paso_r2") || device.getModel().toLowerCase(Locale.US).equals("via-db-z6"))))) {
            this.isPaused = true;
            sampleRate = 16000;
        }

        if (device != null && device.getModel().toLowerCase(Locale.US).startsWith("eken-db-h9r")) {
            isPaused = true;
            sampleRate = 48000;
        }
        if (device != null && (DoorbellApplication.isJpegModel(device.getModel()) || DoorbellApplication.isJpegOnlyModel(device.getModel()))) {
            autoFinish = true;
            sampleRate = 8000;
            this.isPaused = false;
            // Jpeg models show the image layout in place of the video surface, background and
            // battery row.
            jpegLayout.setVisibility(RelativeLayout.VISIBLE);
            mSurfaceView.setVisibility(View.GONE);
            mPlayBackground.setVisibility(View.GONE);
            batteryLayout.setVisibility(View.GONE);
        } else {
            if (device != null && device.getModel().toLowerCase(Locale.US).startsWith("eken-db-z9")) {
                this.isConnected = true;
                sampleRate = 8000;
            }
        }

        return false;
    }

    private void initPlayer() {

        // Runs after layout, so getWidth is real. Jpeg models get a 4:3 box and others 16:9; a
        // 1080 px width gives 810 or 607 px of height.
        mPlayViews.post(() -> {
            final int width = mPlayViews.getWidth();
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            if (autoFinish) {
                params.height = width * 3 / 4;
            } else {
                params.height = width * 9 / 16;
            }
            mPlayViews.setLayoutParams(params);
            adjustLayoutHeights();

        });

        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                Log.v("VVV", "surfaceCreated");
                // initVideoDecoder renders into the surface stored here.
                decoderSurface = holder.getSurface();

            }

            @Override
            public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
                Log.v("VVV", "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }

            @Override
            public void surfaceDestroyed(final SurfaceHolder holder) {
                Log.v("VVV", "surfaceDestroyed");
            }
        });
    }

    private void adjustLayoutHeights() {
        // Sums the fixed parts of the portrait layout plus margins of 76, 20 and 100 dp and
        // subtracts the available height; that overflow plus 47 dp decides how far the bottom
        // panel shrinks.
        int totalHeight = surfaceMain.getMeasuredHeight();
        int viewHeight = DisplayUtils.dpToPx(this, 76.0f) + mInfoViews.getMeasuredHeight();
        viewHeight += mTipsViews.getMeasuredHeight() + DisplayUtils.dpToPx(this, 20.0f);
        viewHeight += mPlayViews.getMeasuredHeight() + DisplayUtils.dpToPx(this, 100.0f);
        viewHeight += mBottomViews.getMeasuredHeight();

        Logger.info(">>>height", "totalHeight=" + totalHeight + "_____view height=" + viewHeight);
        int surOffset = DisplayUtils.dpToPx(this, 47.0f);
        int calOffset = viewHeight - totalHeight + surOffset;
        int co = DisplayUtils.dpToPx(this, 30.0f);

        Logger.info(">>>height", "totalHeight=" + totalHeight + "_____view height=" + viewHeight + "  -----offsetHeight="+calOffset);
        // Nothing changes unless both heights are known and the offset exceeds 20 px. With co = 90
        // px (30 dp at 3x density), an offset of 40 gives a 185 dp panel, 60 a 170 dp panel, and
        // 100 the 120 dp panel with smaller talk button and indicator.
        if ((totalHeight > 0) && (viewHeight > 0) && calOffset > 20) {

            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) mBottomViews.getLayoutParams();
            RelativeLayout.LayoutParams talkParams = (RelativeLayout.LayoutParams) mHoldTalkTV.getLayoutParams();
            RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams) mSpeakTimeCount.getLayoutParams();
            RelativeLayout.LayoutParams answerParams = (RelativeLayout.LayoutParams) mAnswer.getLayoutParams();
            RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) mSoundPowerIndicator.getLayoutParams();

            if (calOffset < co/2) {
                bottomParams.height = DisplayUtils.dpToPx(this, 185.0f);
                mBottomViews.setLayoutParams(bottomParams);
                countParams.bottomMargin = DisplayUtils.dpToPx(this, 10.0f);
                mSpeakTimeCount.setLayoutParams(countParams);
                talkParams.height = DisplayUtils.dpToPx(this, 35.0f);
                mHoldTalkTV.setLayoutParams(talkParams);

            } else if (calOffset < co) {

                bottomParams.height = DisplayUtils.dpToPx(this, 170.0f);
                mBottomViews.setLayoutParams(bottomParams);
                countParams.bottomMargin = DisplayUtils.dpToPx(this, 2.0f);
                mSpeakTimeCount.setLayoutParams(countParams);
                talkParams.height = DisplayUtils.dpToPx(this, 28.0f);
                mHoldTalkTV.setLayoutParams(talkParams);

            } else {

                bottomParams.height = DisplayUtils.dpToPx(this, 120.0f);
                mBottomViews.setLayoutParams(bottomParams);
                countParams.bottomMargin = DisplayUtils.dpToPx(this, 2.0f);
                mSpeakTimeCount.setLayoutParams(countParams);
                talkParams.height = DisplayUtils.dpToPx(this, 28.0f);
                mHoldTalkTV.setLayoutParams(talkParams);

                answerParams.height = DisplayUtils.dpToPx(this, 50.0f);
                answerParams.width = DisplayUtils.dpToPx(this, 50.0f);
                mAnswer.setLayoutParams(answerParams);

                indicatorParams.height = DisplayUtils.dpToPx(this, 50.0f);
                indicatorParams.width = DisplayUtils.dpToPx(this, 121.5f);
                mSoundPowerIndicator.setLayoutParams(indicatorParams);

            }

        }
    }

    /**
     * Sends queued pan-tilt commands over UDP to deviceAddress on the speak port taken from the
     * intent. It runs only while isPanTiltRunning is set and this activity is on top.
     */
    private void startAudioSender() {
        isPanTiltRunning = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // The outer loop runs once: when the inner loop ends, the socket closes and
                    // the thread returns; any exception also ends the thread.
                    DatagramSocket socket = createSocket();
                    while (true) {
                        errorCode = 0;
                        codecId = 1;
                        // Wakes every 100 ms and sends at most one queued frame per pass, to the
                        // speak port.
                        while (isPanTiltRunning && ActivityStack.getInstance().currentActivity() != null && (ActivityStack.getInstance().currentActivity() instanceof LiveViewForTwoWayIntercom)) {
                            sleep(100L);
                            byte[] data = (byte[]) audioQueue2.poll();
                            if (data != null && data.length > 0) {
                                try {
                                    socket.send(new DatagramPacket(data, data.length, deviceAddress, connectState));
                                    // errorCode and codecId count sent frames (+16 and +1);
                                    // sendPanTiltCommand resets them to 0 and 1 before building
                                    // each frame.
                                    errorCode += 16;
                                    if (errorCode > Integer.MAX_VALUE) {
                                        errorCode = 0;
                                    }
                                    codecId = (short) (codecId + 1);
                                    if (codecId > Short.MAX_VALUE) {
                                        codecId = 0;
                                    }
                                } catch (Exception e2) {
                                }
                            }
                        }
                        if (socket != null) {
                            socket.close();
                        }
                        return;
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    void onAnswerClick(View v) {
        // audioMuted records whether the user's talk is on. A tap while on resets and hides the
        // timer and stops talk; otherwise it marks talk on and calls startTalk.
        if (this.audioMuted) {
            this.audioMuted = false;
            mSpeakTimeCount.setText("00:00");
            mSpeakTimeCount.setVisibility(RelativeLayout.INVISIBLE);
            stopTalk();
            return;
        }

        this.audioMuted = true;
        startTalk();
    }

    void onAnswerLandClick(View v) {
        if (this.audioMuted) {
            this.audioMuted = false;
            mSpeakTimeCountLand.setText("00:00");
            mSpeakTimeCountLand.setVisibility(RelativeLayout.INVISIBLE);
            stopTalk();
            return;
        }

        this.audioMuted = true;
        startTalk();
    }

    // A non-null pps selects H.264 (csd-0 + csd-1); otherwise H.265 with csd-0 only.
    private void initVideoDecoder(final byte[] sps, final byte[] pps) {

        try {
            if (pps != null) {
                // 720x400 is only a starting size; the decoder reads the real dimensions from the
                // parameter sets in csd-0 and csd-1.
                videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 400);
                videoFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            } else {
                videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 720, 400);
                videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            }
            videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));

            // Output renders directly to the surface stored by surfaceCreated.
            videoDecoder.configure(videoFormat, decoderSurface, null, 0);
            videoDecoder.start();
            isCodecActive = true;

            controlThread = new Thread() {
                @Override
                public void run() {
                    try {
                        int inputBufferId = -1;
                        boolean isFrameReady = false;

                        long start = 0;
                        int countFrame = 0;
                        while (true) {
                            // The thread ends when both transports are down, no activity is
                            // current, a resolution switch cleared isAudioEnabled, audioActive is
                            // cleared, or another activity is on top.
                            if (!intercomActive && !p2pConnected || ActivityStack.getInstance().currentActivity() == null) {
                                break;
                            }
                            if (!isAudioEnabled || !audioActive || !(ActivityStack.getInstance().currentActivity() instanceof LiveViewForTwoWayIntercom)) {
                                break;
                            }
                            try {
                                if (-1 == inputBufferId) {
                                    inputBufferId = videoDecoder.dequeueInputBuffer(10000L);
                                }
                                if (inputBufferId >= 0) {
                                    if (!intercomActive && !p2pConnected) {
                                        videoDecoder.queueInputBuffer(inputBufferId, 0, 0, 0L, 4);
                                    } else if (frameQueue.size() > 0) {
                                        stateLock.lock();
                                        EncodedFrame emittedFrame = frameQueue.isEmpty() ? null : frameQueue.remove(0);
                                        stateLock.unlock();
                                        if (emittedFrame != null) {
                                            final byte[] data = emittedFrame.getData().array();
                                            videoDecoder.getInputBuffer(inputBufferId).put(data);
                                            videoDecoder.queueInputBuffer(inputBufferId, 0, data.length, emittedFrame.presentationTimeUs, emittedFrame.flags);
                                            isFrameReady = true;
                                            inputBufferId = -1;
                                        }

                                        // Feed faster while frames pile up
                                        int sleep = 100;
                                        // Pacing by backlog after the removal: more than 7 frames
                                        // sleeps 30 ms, 2 to 7 sleeps 60 ms, 0 or 1 sleeps 100 ms.
                                        // With 10 frames queued the backlog drains at about 33
                                        // frames per second.
                                        if (frameQueue.size() > 7) {
                                            sleep = 30;
                                        } else if (frameQueue.size() > 1) {
                                            sleep = 60;
                                        }
                                        try {
                                            sleep(sleep);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e2) {
                                continue;
                            }

                            // Output is only polled after the first frame has been queued.
                            if (isFrameReady) {
                                try {
                                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                    int outIndex = videoDecoder.dequeueOutputBuffer(info, 10000L);
                                    if (outIndex >= 0) {
                                        if (4 == info.flags) {
                                            break;
                                        }
                                        if (info.size != 0) {

                                            // true renders the buffer to the surface.
                                            videoDecoder.releaseOutputBuffer(outIndex, true);
                                            // On the first frames rendered after a fast-stream
                                            // broadcast, firstFrameTime records the delay since
                                            // fastStreamedAt for the debug panel.
                                            if (fastStreamTime > 0 && firstFrameTime == 0) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Logger.debug(">>>Time view w =", "" + (System.currentTimeMillis() - startTime));

                                                        firstFrameTime = System.currentTimeMillis() - fastStreamedAt;
                                                    }
                                                });

                                            }
                                            // Every 15 rendered frames the elapsed milliseconds go
                                            // into bytesPerSecond, which the stats thread turns
                                            // into a frame rate; if 15 frames take 1000 ms, 1000
                                            // is stored, which means 15 fps.
                                            countFrame++;
                                            decodedVideoFrames++;
                                            if (countFrame >= 15) {
                                                long end = System.currentTimeMillis() - start;
                                                countFrame = 0;
                                                bytesPerSecond = end;
                                                start = 0;
                                            }
                                            if (countFrame == 0) {
                                                start = System.currentTimeMillis();
                                            }

                                            continue;
                                        } else {
                                            videoDecoder.releaseOutputBuffer(outIndex, false);
                                            continue;
                                        }

                                    } else {
                                        if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                            continue;
                                        } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                            // The first format change means frames are about to
                                            // appear, so the controls are enabled.
                                            enableControls();
                                        } else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

                                        } else {
                                            Logger.debug("VVV", "mediacodec onError " + outIndex);
                                        }
                                    }
                                } catch (Exception e3) {
                                }

                            }
                        }
                        Logger.debug("VVV", "开始释放videoDecoder");
                        if (videoDecoder != null) {
                            try {
                                // If stop throws IllegalStateException, a decoder of the same MIME
                                // type takes the field before release is called.
                                videoDecoder.stop();
                            } catch (IllegalStateException e4) {
                                videoDecoder = null;
                                try {
                                    if (pps != null) {
                                        videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                                    } else {
                                        videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                                    }
                                } catch (IOException e) {
                                }
                            }
                            videoDecoder.release();
                            videoDecoder = null;
                        }
                        isCodecActive = false;
                        Logger.debug("VVV", "释放videoDecoder了");
                    } catch (Exception e5) {
                    }
                }
            };
            controlThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   private DeviceMonitor mediaSession;


   Boolean connectStarted = Boolean.FALSE;
   int connectStep;
   int checkPassCount;
   boolean isAutoScale;
   DeviceStateReceiver connectivityReceiver;
   boolean streamStarted;
   boolean audioStarted;
   boolean pendingFinish;
   boolean isInBackground;
   List<EncodedFrame> encodedFrames;

   String debugInfoText;
   AlertDialog groupDialog;
   String audioStatsText;
   boolean isBluetoothOn;
   long lastFrameTime2;
   String audioStatsText2;
   String networkStatus;
   String fileName;
   String sessionTag;

   private void hideWifiSingleTips() {
      mWiFiSingleTips.setVisibility(View.GONE);
   }

   private void startConnect() {
      // connectStarted lets this run only once per activity; nothing in this class clears it, so
      // later wakeup broadcasts do not reconnect.
      if (connectStarted) {
         return;
      }
      // The flags are set before any thread starts, because each loop tests them on its first
      // pass.
      audioActive = true;
      isAudioEnabled = true;
      connectStarted = Boolean.TRUE;
      intercomActive = true;
      isPlayingBack = false;
      isCallStarted = false;
      try {
         // An unknown host skips every worker below.
         deviceAddress = InetAddress.getByName(devicePassword);
         // The player must exist before the receive loops start feeding it.
         setupFrameCallback();
         startAudioStreaming(channel);
         startAudioReceive(audioMode);
         // The AEC speaker starts before the encode threads, which read microphone data from it.
         startAECPlay();


         // Exactly one worker runs. autoFinish starts the raw audio thread and takes priority,
         // then isConnected (eken-db-z9) starts the encode thread, and otherwise the decode thread starts.
         if (autoFinish) {
            // Exactly one talk encoder runs: raw PCM for jpeg models, the native encoder for
            // eken-db-z9 models, and AAC or AMR via MediaCodec otherwise.
            startRawAudioThread();
         } else {
            if (isConnected) {
               startEncodeThread();
            } else {
               startAacEncodeThread();
            }
         }
         // Outgoing RTP goes to connectState, the speak port.
         startSendThread(connectState);
         startStatsThread();
      } catch (UnknownHostException e) {
         e.printStackTrace();
      }
   }

   private void stopDotAnimation() {
      if (dotAnimator != null && dotAnimator.isRunning()) {
         dotAnimator.cancel();
      }
      dotAnimator = null;
      mLiveViewDot.setVisibility(View.GONE);
   }

   private void updateLedIcons(int flashState) {
      // Flash state 1 shows the auto image and anything else the closed one; the landscape button
      // only changes for history-capable devices of type 1.
      mLiveViewLED.setBackgroundResource(flashState == 1 ? R.drawable.led_flash_auto : R.drawable.led_flash_close);
      if (DoorbellApplication.isHistorySupported(device.getModel()) && device.getType() == 1) {
         mGoHistoryLand.setBackgroundResource(flashState == 1 ? R.drawable.screen_flash_auto : R.drawable.screen_flash_close);
      }
   }

   void sendCommand(int action) {
      Logger.debug("VVV", "stopWork: type=" + action);
      // Action codes, as StopWorkCallback reads them: 1 opens history, 2 and 4 finish, 5
      // reconnects, any other only shows the background. Once a stop has run (isPlayingBack set),
      // only action 2 may run again.
      if (isPlayingBack && action != 2) {
         return;
      }
      // audioMuted means the user's talk is on, so the talk channel is hung up first.
      if (audioMuted) {
         DeviceApi.hangUp(device.getUid());
      }
      // isPlayingBack also keeps the player callbacks from starting another decoder.
      isPlayingBack = true;
      if (intercomActive || p2pConnected) {
         // Actions 4 and 5 keep the server-side live session; any other action asks the server to
         // stop it.
         if (4 != action && 5 != action) {
            DeviceApi.stopLive(device.getUid());
         }
      }
      // Action 5 keeps the progress bar up for the reconnect; other actions hide it and show the
      // closing toast.
      if (action == 5) {
         if (mProgressBar != null && mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
         }
      } else {
         mProgressBar.setVisibility(View.GONE);
         ToastHelper.show(this, R.string.text_closing_live);
      }
      if (dotAnimator != null && dotAnimator.isRunning()) {
         dotAnimator.cancel();
      }
      mLiveViewDotViews.setVisibility(View.GONE);
      mAnswer.setEnabled(false);
      mVoice.setEnabled(false);
      mVoiceLand.setEnabled(false);
      mAnswerLand.setEnabled(false);
      // Clearing these flags ends the worker loops that test them and stops further audio
      // forwarding.
      intercomActive = false;
      p2pConnected = false;
      audioStarted = false;
      streamStarted = false;
      voiceOn = false;
      intercomClosed = false;
      isCallStarted = false;
      // The P2P link is closed and this listener removed before the teardown thread starts.
      P2PSession.getInstance(this).disconnectToPeer(device.getUid());
      P2PSession.getInstance(this).removeListener(this);
      Logger.debug(">>>p2p", "stopWork: flag=P2PSession.getInstance removeListener");
      Thread work = newStopWorkThread(action);
      work.start();
   }

   /** The teardown thread of this screen; a screen built on this one hands back its own. */
   Thread newStopWorkThread(int action) {
      return new StopWorkThread(LiveViewForTwoWayIntercom.this, action);
   }

   private void initDialogs() {
      Window window = getWindow();
      // A window feature must be requested before setContentView, which is why onCreate calls this
      // first.
      window.requestFeature(Window.FEATURE_NO_TITLE);
      // From API 21 the layout extends under transparent status and navigation bars.
      if (Build.VERSION.SDK_INT >= 21) {
         window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
               | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
         window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
               | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
               | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(Color.TRANSPARENT);
      }
   }

   private void updateJpegLandscapeViews(Configuration newConfig, View view) {
      // In landscape a tap toggles the overlay: hiding it enables panning in the zoom layout, and
      // showing it disables panning and restores the buttons.
      if (myJpegZoomLayout.isLandscape(newConfig)) {
         if (mInfoViews.getVisibility() == View.VISIBLE) {
            myJpegZoomLayout.setEnableMove(true);
            mInfoViews.setVisibility(View.INVISIBLE);
            mGoHistoryLand.setVisibility(View.INVISIBLE);
            mVoiceLand.setVisibility(View.INVISIBLE);
            mAnswerLand.setVisibility(View.INVISIBLE);
            mScreenLand.setVisibility(View.INVISIBLE);
            mTextName.setVisibility(View.INVISIBLE);
         } else {
            myJpegZoomLayout.setEnableMove(false);
            mInfoViews.setVisibility(View.VISIBLE);
            mGoHistoryLand.setVisibility(View.VISIBLE);
            mVoiceLand.setVisibility(View.VISIBLE);
            mAnswerLand.setVisibility(View.VISIBLE);
            if (DoorbellApplication.isHistorySupported(device.getModel()) && device.getType() == 1) {
               mScreenLand.setVisibility(View.VISIBLE);
            } else {
               mScreenLand.setVisibility(View.GONE);
            }
            mTextName.setVisibility(View.VISIBLE);
         }
      }
   }

   private void startStatsThread() {
      // isBluetoothOn is set while this loop runs and cleared when it ends; it is one of
      // StopWorkThread's wait flags.
      isBluetoothOn = true;
      statsThread = new Thread() {
         @Override
         public void run() {
            long lastVideo = videoBytes;
            long lastAudio = audioBytes;
            int times = 0;
            while ((intercomActive || p2pConnected)
                  && ActivityStack.getInstance().getTopActivity() != null
                  && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
               try {
                  // Ticks every 100 ms and refreshes once a full second has accumulated.
                  Thread.sleep(100);
                  times += 100;
                  lastFrameTime2 += 100;
                  if (times >= 1000) {
                     long diffVideo = videoBytes - lastVideo;
                     long diffAudio = audioBytes - lastAudio;
                     long total = diffVideo + diffAudio;
                     long seconds = times / 1000;
                     // Rate in KB/s: 307200 new bytes in one second gives 307200 / 1024 / 1 = 300,
                     // shown as "300KB/S".
                     long avg = total / 1024 / seconds;
                     if (avg < 0){
                        avg = 0;
                     }
                     deviceUid = avg+ "KB/S";
                     long avg2 = diffVideo / 1024 / seconds;
                     long avg3 = diffAudio / 1024 / seconds;
                     audioStatsText = "收到的视频包数:" + bufferSize2 + "  " + "总大小:" + (videoBytes / 1024) + "KB" + "  平均速度:" + avg2 + "KB/S";
                     audioStatsText2 = "收到的音频包数:" + audioFrames + "  " + "总大小:"+ (audioBytes / 1024) + "KB" + "  平均速度:" + avg3 + "KB/S";
                     // The mode line shows Relay while intercomActive is set and P2P while
                     // p2pConnected is set.
                     if (intercomActive) {
                        deviceModel = "模式：Relay";
                     } else if (p2pConnected) {
                        deviceModel = "模式：P2P";
                     }
                     alias = "DEV nat type:" + devNatType + "  " + "APK nat type:" + apkNatType + " (-2表示暂未获取到)";
                     sessionId = "wake Up时间：" + lastAudioTime + "\n" + "Preview Start时间：" + lastFrameTime + "\n" +
                           "Fast Stream时间：" + fastStreamTime + "\n" + "收到Fast Stream到预览出来时间：" + firstFrameTime + "\n";
                     debugInfoText = deviceModel + "\n" + sessionId + "\n" + audioStatsText + "\n"
                           + audioStatsText2 + "\n" + "解析出来的视频帧数:" + decodedVideoFrames + "\n" + "解析出来的音频帧数:"
                           + decodedAudioFrames + "\n" + "预览时长:" + (lastFrameTime2 / 1000) + "S" + "\n" + deviceName + "\n" + alias + "\n"
                           + "mcu_powerup_time:" + powerUpTime + "\n" + "network_status:" + networkStatus + "\n" + "Nat type:" + P2PSession
                           .getInstance(LiveViewForTwoWayIntercom.this).getNatType() + "\nAPK ID:" + DoorbellApplication.getAppId() + "\n" +
                           "重启、重连、PIR次数:" + fileName;
                     runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           if (!TextUtils.isEmpty(deviceUid)) {
                              mNetSpeed.setText(deviceUid);//实时码率
                           }
                           // LiveHome and doorbell models show sessionTag from the state
                           // broadcast's stream_speed; other models show the P2P speed while P2P
                           // is up.
                           if (DoorbellApplication.isLiveHomeModel(device.getModel()) || DoorbellApplication.isDoorbellModel(device.getModel())) {
                              mNetSpeedUpload.setText(sessionTag);
                           } else {
                              if (p2pConnected) {
                                 if (P2PSession.getInstance(LiveViewForTwoWayIntercom.this).getSpeed() > 0) {
                                    sessionTag = P2PSession.getInstance(LiveViewForTwoWayIntercom.this).getSpeed() / 1024 + "KB/S";
                                 } else {
                                    sessionTag = "0KB/S";
                                 }
                              }
                              mNetSpeedUpload.setText(sessionTag);//上传网速，P2P模式时显示网速
                           }
                           if (!TextUtils.isEmpty(debugInfoText)) {
                              mDebugInfoTV.setText(debugInfoText);
                           }
                           Logger.debug(">>>mInfoRate=", "mInfoRate=" + (15.0f / (bytesPerSecond / 1000.0f)) + "_timeFor15Frame=" + bytesPerSecond);


                           int iFrameRate = 0;
                           if (bytesPerSecond > 0){
                              // Frame rate from the last 15-frame window: 1500 ms gives 15 / 1.5 =
                              // 10, rounded half up.
                              iFrameRate = new BigDecimal(15.0/(bytesPerSecond/1000.0)).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
                           }
                           // Reset so one window is not counted twice.
                           bytesPerSecond = 0;
                           if (!TextUtils.isEmpty(wakeupCount) && !wakeupCount.equals("-")) {
                              wakeupCountTV.setText("" + wakeupCount);
                           }
                        }
                     });
                     lastVideo = videoBytes;
                     lastAudio = audioBytes;
                     times = 0;
                  }
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }
            isBluetoothOn = false;
         }
      };
      statsThread.start();
   }


   private void refreshDeviceStatus() {
      // Reads the cached status for this device; nothing changes when none is stored.
      DeviceStatus deviceInfo = DeviceSettingsStore.getStatus(LiveViewForTwoWayIntercom.this, device.getUid());
      if (deviceInfo != null) {
         mBatteryImg.setImageResource(FileUtils.getBatteryIcon(deviceInfo.getBattery(), device));
         if (deviceInfo.getBattery() != DoorbellApplication.BATTERY_UNKNOWN) {
            mBatteryTV.setText(FileUtils.getBatteryPercent(deviceInfo.getBattery()) + "%");
         }
         // Bits 8-15 of the battery value give the power source, as in the state broadcast; 0
         // applies the hidden-text rule only.
         int type = (deviceInfo.getBattery() >> 8) & 0xff;
         if (type == 0) {
            if (DoorbellApplication.isBatteryHidden(device.getModel())) {
               mBatteryTV.setVisibility(View.GONE);
            } else {
               mBatteryTV.setVisibility(View.VISIBLE);
            }
         } else {
            if (DoorbellApplication.isBatteryOnlyModel(device.getModel())) {
               mBatteryTV.setVisibility(View.GONE);
            } else if (DoorbellApplication.isBatteryModel(device.getModel())) {
               // For this source, the percentage shows only at a low byte of 100, and only if the
               // model does not hide it.
               if ((deviceInfo.getBattery() & 0xff) == 100) {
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
         //这些机型始终不显示电量
         if (DoorbellApplication.isBatterySupported(device.getModel())) {
            mBatteryTV.setVisibility(View.GONE);
         }
         mWifiSingle.setImageResource(FileUtils.getWifiIcon(deviceInfo.getRssi()));
         mSpeedPB.setText(deviceInfo.getRssi() + "dBm");

         Logger.info(">>>:sd", "deviceInfo.getTFFreeSpace()=" + deviceInfo.getTfFreeSpace() + "___deviceInfo.getTFVolume()="
               + deviceInfo.getTfVolume() + "__deviceInfo.getRssi()=" + deviceInfo.getRssi());
         // When the reported free space exceeds the volume size and the device is online, the
         // disconnect dialog is shown.
         if (deviceInfo.getTfFreeSpace() > deviceInfo.getTfVolume()) {
            if (device.isOnline()) {
               showDisconnectDialog();
            }
         }
         if (DoorbellApplication.isStorageModel(device.getModel())) {
            // Without storage access the cloud-storage notice replaces the weak-signal tip and the
            // live dot stops.
            if (!DoorbellApplication.hasStorageAccess(LiveViewForTwoWayIntercom.this, device)) {
               mWiFiSingleTips.setVisibility(View.GONE);
               mCouldStorgeDisable.setVisibility(View.VISIBLE);
               mCouldStorgeDisable.setClickable(false);
               mCouldStorgeDisable.setText(R.string.cloudStorage_disable);
               stopDotAnimation();
            } else {
               mCouldStorgeDisable.setVisibility(View.GONE);
            }
         }
      }
   }

   private void updateZoomLandscapeViews(Configuration newConfig, View view) {
      if (myZoomLayout.isLandscape(newConfig)) {
         if (mInfoViews.getVisibility() == View.VISIBLE) {
            myZoomLayout.setEnableMove(true);
            mInfoViews.setVisibility(View.INVISIBLE);
            mGoHistoryLand.setVisibility(View.INVISIBLE);
            mVoiceLand.setVisibility(View.INVISIBLE);
            mAnswerLand.setVisibility(View.INVISIBLE);
            mScreenLand.setVisibility(View.INVISIBLE);
            mTextName.setVisibility(View.INVISIBLE);
            mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
         } else {
            myZoomLayout.setEnableMove(false);
            mInfoViews.setVisibility(View.VISIBLE);
            mGoHistoryLand.setVisibility(View.VISIBLE);
            mVoiceLand.setVisibility(View.VISIBLE);
            mAnswerLand.setVisibility(View.VISIBLE);
            if (DoorbellApplication.isHistorySupported(device.getModel()) && device.getType() == 1) {
               mScreenLand.setVisibility(View.VISIBLE);
            } else {
               mScreenLand.setVisibility(View.GONE);
            }
            mTextName.setVisibility(View.VISIBLE);
            if (audioMuted) {
               mSpeakTimeCountLand.setVisibility(View.VISIBLE);
            }
         }
      }
   }
    Thread mainThread;
    Thread heartbeatThread3;
    String resMsg;
    String relayDelay;
    boolean isAudioOpened;
    long bufferedBytes;
    String rdSession_currentState;
    boolean goPreviewOk;

    /**
     * 初始化设备
     *
     * @param it
     */
    private void initDevice(Intent it) {
        // With an intent (ACTION_DEVICE_INFO) the led_status is applied only when its serial
        // matches this device; with null, from onCreate, the icons are drawn from the stored
        // status.
        if (null != it) {
            mProgressBar.setVisibility(View.GONE);
            int cur_led_status = it.getIntExtra("led_status", 0);
            String sn = it.getStringExtra("sn");
            if (sn != null && sn.trim().length() > 0) {
                if (sn.trim().equals(device.getSn().trim())) {
                    device.setLedStatus(cur_led_status);
                    mLiveViewLED.setBackgroundResource(cur_led_status == 1 ? 2131624474 : 2131624469);
                    if (DoorbellApplication.isHistorySupported(device.getDeviceType()) && device.getHistoryFlag() == 1) {
                        mGoHistoryLand.setBackgroundResource(cur_led_status == 1 ? 2131624464 : 2131624462);
                    }
                }
            }
        } else {
            mLiveViewLED.setBackgroundResource(device.getLedStatus() == 1 ? 2131624474 : 2131624469);
            if (DoorbellApplication.isHistorySupported(device.getDeviceType()) && device.getHistoryFlag() == 1) {
                mGoHistoryLand.setBackgroundResource(device.getLedStatus() == 1 ? 2131624464 : 2131624462);
            }
        }
    }

    /**
     * 开启对讲时间计时
     */
    private void startSpeakTimer() {
        // 初始化启动对讲时间
        eventTime = 0;
        // isAutoScale is true in portrait (set by applyOrientationLayout), so the timer appears in
        // the layout now shown.
        if (isAutoScale) {
            mSpeakTimeCount.setText("00:00");
            mSpeakTimeCount.setVisibility(View.VISIBLE);
            mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
        } else {
            mSpeakTimeCountLand.setText("00:00");
            mSpeakTimeCountLand.setVisibility(View.VISIBLE);
            mSpeakTimeCount.setVisibility(View.INVISIBLE);
        }
        new Thread() {
            @Override
            public void run() {
                // Counts in 100 ms steps while isAlive; eventTime / 1000 is the whole seconds
                // shown, so 65300 ms passes 65 to formatDuration.
                while (isAlive) {
                    Logger.info(">>>~2", "toUpdateTime=" + isAlive);
                    try {
                        // 间隔100ms
                        Thread.sleep(100);
                        eventTime = (eventTime + 100);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSpeakTimeCount.setText(FileUtils.formatDuration(eventTime / 1000));
                                mSpeakTimeCountLand.setText(FileUtils.formatDuration(eventTime / 1000));
                            }
                        });
                    } catch (InterruptedException e) {
                    }
                }
            }

        }.start();

    }


    /**
     * 启动独立线程接收设备推送的会话统计信息
     *
     * @param rdSession
     * @param port
     */
    private void startAudioSend(final DatagramSocket rdSession, final int port) {
        // Reads the device's JSON session stats from the control socket about once a second while
        // relay or P2P is up and this activity is current.
        recordThread = new Thread() {
            int b = 0;

            @Override
            public void run() {
                byte[] buffer = new byte[1600];// 如果设定的发送缓冲区或者接收缓冲区的大小设置的太小的话，可能导致丢包
                while (intercomActive || p2pConnected) {
                    if (ActivityStack.getInstance().currentActivity() == null
                            || !(ActivityStack.getInstance().currentActivity() instanceof LiveViewForTwoWayIntercom)) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                        b = b + 100;
                        // 每秒读取一次
                        if (b >= 1000) {
                            // Each read waits at most the socket's 100 ms timeout; a timeout is
                            // logged and the loop goes on.
                            b = 0;
                            DatagramPacket hiPacket = new DatagramPacket(buffer, buffer.length, deviceAddress, port);
                            rdSession.receive(hiPacket);
                            byte[] data = hiPacket.getData();// 获取设备端响应的数据
                            byte[] head = new byte[1];
                            head[0] = data[0];
                            // Only datagrams whose first byte is '{' are parsed as JSON; the
                            // others are ignored.
                            if ((new String(head)).equals("{")) {

                                String daString = new String(data);
                                JSONObject resObj = new JSONObject(daString);
                                Logger.debug("VVV", ">>>>数据 RDSession 收到的=" + resObj.toString());
                                // bufferedBytes keeps the device's total video packet count; the
                                // heartbeat subtracts the local receive count from it to report
                                // missed packets.
                                bufferedBytes = resObj.getLong("video_packets");// 视频 总发送包数
                                int video_data_speed = resObj.getInt("video_data_speed"); // 上一秒 video_data 数据的大小
                                long video_data = resObj.getLong("video_data"); // 视频 总数据大小
                                long audio_packets = resObj.getLong("audio_packets"); // 音频 总发送包数
                                int audio_data_speed = resObj.getInt("audio_data_speed"); // 上一秒 audio_data 数据的大小
                                long audio_data = resObj.getLong("audio_data"); // 音频 总数
                                // When the model's tip is not disabled, could_storge_disable 0 or
                                // -1 shows the cloud-storage notice (with its own text for -1),
                                // hides the weak-signal tip and stops the live dot.
                                if (resObj.has("could_storge_disable")) {
                                    int could_storge_disable = resObj.getInt("could_storge_disable");
                                    if (!DoorbellApplication.isCloudStorageTipDisabled(device.getDeviceType())) {
                                        if (could_storge_disable == 0) {
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {

                                                    if (mCouldStorgeDisable.getVisibility() != View.VISIBLE) {
                                                        mCouldStorgeDisable.setVisibility(View.VISIBLE);
                                                        mWiFiSingleTips.setVisibility(View.GONE);
                                                        stopDotAnimation();
                                                        mLiveViewDotViews.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        } else if (could_storge_disable == -1) {
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (mCouldStorgeDisable.getVisibility() != View.VISIBLE) {
                                                        mCouldStorgeDisable.setText(2131821232);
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

                                audioStatsText2 = "设备推送音频信息:packets=" + audio_packets
                                        + "  总大小:" + (audio_data / 1024) + "KB  速度:"
                                        + audio_data_speed + "KB/s";
                            }
                            b = 0;
                        }
                    } catch (InterruptedException e) {
                        Logger.error(e);
                    } catch (UnknownHostException e) {
                        Logger.error(e);
                    } catch (IOException e) {
                        Logger.error(e);
                    } catch (JSONException e) {
                        Logger.error(e);
                    }
                    // isAlive2 is cleared at the end of every pass, not only when the loop ends.
                    isAlive2 = false;
                }
            }
        };
        // Set before the thread starts, so the caller's check sees a running reader at once.
        isAlive2 = true;
        recordThread.start();

    }

    /**
     * 更新状态信息
     *
     * @param device
     */
    private void updateStatusTips(Device device) {
        // Device status 6 and process status 2 use the same background. Process status 1 also sets
        // isLandscape, which turnOffIrLed reads; -1 and 3 keep the current background; any other
        // value clears isLandscape.
        if (device.getDeviceStatus() == 6) {
            mStatusTips.setBackgroundResource(2131230844);
        } else {
            int status = device.getProcessStatus();
            switch (status) {
                case -1:
                case 3:
                    break;
                case 1:
                    mStatusTips.setBackgroundResource(2131230833);
                    isLandscape = true;
                    break;
                case 2:
                    mStatusTips.setBackgroundResource(2131230844);
                    break;
                default:
                    isLandscape = false;
                    mStatusTips.setBackgroundResource(2131230842);
                    break;
            }
        }
    }


    /**
     * 取消移动
     */
    void cancelPanTilt() {
        panTiltHandler.removeMessages(1);
    }

    /**
     * 拍照(截图)
     */
    final void captureSnapshot(final String path, final boolean save2gallery, int inSampleSize) {
        Bitmap currentBitmap = null;
        // isFlipped reports gallery success to the delayed toast at the end.
        isFlipped = false;
        if (audioQueue3 == null) {
            return;
        }
        // The newest frame held by the player is decoded to a bitmap.
        EncodedFrame encodedFrame = audioQueue3.getLatestFrame();
        try {
            if (encodedFrame != null && encodedFrame.getData() != null) {
                byte[] data = encodedFrame.getData().array();
                // Once an H.265 packet has been seen the H.265 frame decoder is used, except on
                // armeabi-v7a, where no bitmap is made; otherwise decodeFrameWithData is used.
                if (firstFrameReceived) {
                    String AppAbi = DeviceInfo.getCpuAbi();
                    if (!AppAbi.equals("armeabi-v7a")) {
                        currentBitmap = EZMediaUtils.decodeH265FrameWithData(data);
                    }
                } else {
                    currentBitmap = EZMediaUtils.decodeFrameWithData(data);
                }

            } else {
                // With no frame to decode, the last JPEG image shown is reused.
                if (lastBitmap != null) {
                    currentBitmap = lastBitmap;
                }
            }
        } catch (Exception e) {
        }

        if (null != currentBitmap) {
            // save2gallery writes through FileUtils2; otherwise the bitmap becomes the cover file
            // read by setupRemoteListener.
            if (save2gallery) {
                try {
                    FileUtils2.saveBitmap(this, currentBitmap, path);
                    isFlipped = true;
                } catch (Exception e) {
                }
            } else {

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;
                    // 设置图像的精度
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The cover is the JPEG at quality 100 behind the 8-byte "LiveHome" header
                    // that setupRemoteListener skips when reading.
                    currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    File file = new File(path);
                    // An existing file is deleted and the folder created, so the cover is always
                    // rewritten from scratch.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream fout;

                    fout = new FileOutputStream(file);
                    try {
                    String headers = "LiveHome";
                    byte[] bs = baos.toByteArray();
                    byte[] headersBytes = headers.getBytes();
                    int total = headersBytes.length + bs.length;
                    byte[] totalBytes = new byte[total];
                    System.arraycopy(headersBytes, 0, totalBytes, 0, headersBytes.length);
                    System.arraycopy(bs, 0, totalBytes, headersBytes.length, bs.length);
                    fout.write(totalBytes);
                    fout.flush();
                    } finally {
                        fout.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Called on a worker thread, so the UI update is posted: 800 ms later the progress bar
        // hides and a toast confirms a saved image.
        if (save2gallery) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    if (isFlipped) {
                        Toast.makeText(LiveViewForTwoWayIntercom.this, 2131821204, Toast.LENGTH_LONG).show();
                    }
                }
            }, 800);
        }
    }


    /**
     * 发送位移命令至设备
     *
     * @param panTiltStatus
     */
    void sendPanTilt(int panTiltStatus) {
        // Cancelling first keeps a single repeating message chain, so a new direction replaces the
        // old one.
        cancelPanTilt();
        Bundle bd = new Bundle();
        bd.putInt("panTilt", panTiltStatus);
        Message msg = new Message();
        msg.what = 1;
        msg.setData(bd);
        panTiltHandler.sendMessage(msg);

    }

    /**
     * 启动独立线程发送命令至设备，以保持session连接
     */
    private void startLoginKeepAlive() {
        // isRemoteActive marks this loop as running; it is one of StopWorkThread's wait flags.
        isRemoteActive = true;
        isAudioOpened = true;

        heartbeatThread3 = new Thread() {

            int time = 0;

            @Override
            public void run() {
                while (intercomActive || p2pConnected) {
                    if (ActivityStack.getInstance().currentActivity() == null
                            || !(ActivityStack.getInstance().currentActivity() instanceof LiveViewForTwoWayIntercom)) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                        time = time + 500;
                        // A heartbeat goes to the server every 10 s, that is every 20 ticks of 500
                        // ms, for the logged-in user.
                        if (time < 10 * 1000) {
                            continue;
                        }
                        time = 0;
                        if (!intercomActive && !p2pConnected) {
                            continue;
                        }
                        DeviceApi.sendHeartbeat(PrefsUtils.getString(LiveViewForTwoWayIntercom.this, "login_username", ""), device.getSn());

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isRemoteActive = false;
            }

        };
        heartbeatThread3.start();
    }

    private void sendHeartbeat(final long videoBytes_old, long receive_video_count_old, long miss_video_count_old, long parser_video_count_old,
                               long surface_video_count_old, DatagramSocket appSession, int appSessionPort)
            throws JSONException, IOException {
        // 发送心跳命令到设备端
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", "rdsession-heartbeat");
        jsonObject.put("udid", DoorbellApplication.getAppId());
        jsonObject.put("peer", device.getSn());
        jsonObject.put("type", "udp");
        float loss = 0;
        int loss_buffer[] = null;
        if (audioQueue3 != null) {
            // The player's loss counters are read and reset, so each heartbeat reports only its
            // own interval.
            loss_buffer = audioQueue3.getLossStats();
            audioQueue3.resetLossStats();
        }
        if (null != loss_buffer) {
            // Loss is index 0 over index 1 of the counters: 3 of 150 gives 0.02; a zero second
            // value leaves 0.
            if (loss_buffer[1] != 0) {
                loss = (float) loss_buffer[0] / (float) loss_buffer[1];
            }

        }
        // net_mode is 1 while relay is active and 2 otherwise.
        jsonObject.put("net_mode", intercomActive ? 1 : 2);
        // Speed is the KB received since videoBytes_old divided by 5: 512000 new bytes give 500 /
        // 5 = 100.
        jsonObject.put("speed", (((videoBytes - videoBytes_old) / 1024) / 5));
        jsonObject.put("packet_loss", loss);
        jsonObject.put("receive_video_count", receive_video_count_old);
        jsonObject.put("miss_video_count", miss_video_count_old);
        jsonObject.put("parser_video_count", parser_video_count_old);
        jsonObject.put("surface_video_count", surface_video_count_old);
        byte[] data = jsonObject.toString().getBytes();
        // The JSON bytes get the packet prefix before sending, the same framing sendSyncPacket
        // uses.
        data = (new PacketPrefixer(data)).applyPrefix(PacketPrefixer.PrefixMode.NO_PRE, 0);// 加上前缀
        DatagramPacket hiPacket = new DatagramPacket(data, data.length, this.deviceAddress, appSessionPort);
        appSession.send(hiPacket);
    }

    /**
     * 启动Speaker
     */
    private void startAECPlay() {
        // 启动AEC播放库
        int aecMode = DoorbellApplication.useDefaultAecMode(device.getDeviceType()) ? 0 : 31;
        aecSpeaker = new EZAECSpeaker(1, sampleRate, aecMode);
        aecSpeaker.disableSLPlayer(true);
        aecSpeaker.disableSLRecorder(true);
        aecSpeaker.disableAudioGaln(true);
        // The current bluetooth state is passed in at start; watchBluetooth only changes the
        // AudioManager route afterwards.
        aecSpeaker.setBluetoothHeadset(bluetoothHeadset);

        // 是否关闭增益
        if (!DoorbellApplication.isPlayAudioGainEnabled(device.getDeviceType())) {
            aecSpeaker.disablePlayAudioGaln(true);
        }
        aecSpeaker.setEZAECCallback(new EZAECCallback() {

            @Override
            public void soundPowerDBCallback(final double db) {
                // While talk is live the level picks one of eight indicator images: the dB value
                // is clamped to 0-42, and thresholds 2, 4, 8, 16, 20, 25 and 30 choose the step,
                // so 18 dB gives the fifth image.
                if (intercomClosed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            double finalDb = db;
                            if (finalDb < 0)
                                finalDb = 0;
                            if (finalDb > 42)
                                finalDb = 42;
                            if (finalDb < 2) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624730));
                            } else if (finalDb < 4) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624731));
                            } else if (finalDb < 8) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624732));
                            } else if (finalDb < 16) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624733));
                            } else if (finalDb < 20) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624734));
                            } else if (finalDb < 25) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624735));
                            } else if (finalDb < 30) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624736));
                            } else {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624737));
                            }
                            // Each update cancels the previous reset and schedules a new one 10 ms
                            // later to the lowest image, so the bars fall back unless levels keep
                            // arriving.
                            indicatorHandler.removeCallbacksAndMessages(null);
                            indicatorHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624730));
                                }
                            }, 10);
                        }
                    });
                } else {
                    // When talk is not live, a fixed image is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSoundPowerIndicator.setBackground(getResources().getDrawable(2131230825));
                        }
                    });

                }
            }

        });
        aecSpeaker.start();
    }

    /**
     * 关闭扬声器
     */
    final void stopAECPlay() {
        // Stops and releases the speaker and clears the field, so later decoder or encoder passes
        // skip it.
        try {
            if (aecSpeaker != null) {
                aecSpeaker.stop();
                aecSpeaker.release();
                aecSpeaker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    int playMode;

    BitmapFactory.Options bitmapOptions;
	long lastCommandTime;
	
	DecimalFormat rateFormat;
	
    boolean fastPath;
    boolean isCryptSocket;
    
    String noneText;

private void startAudioReceive(final DatagramSocket socket,
		final int sendMode) {
	// isBackPressed marks this heartbeat loop as running, and fastPath keeps p2pReceiveDataCall
	// from starting a second one.
	isBackPressed = true;
	fastPath = true;
	
	keepAliveThread = new Thread() {
		@Override
		public void run() {
			long flowCount = videoBytes;
			// duration starts at 4500, so the first heartbeat goes out after one 100 ms tick in
			// relay mode (4600 >= 1000) and after 500 ms in P2P mode (5000 >= 5000).
			int duration = 4500;

				for (;;) {
					if ((!intercomActive && !p2pConnected)
							|| ActivityStack.getInstance().currentActivity() == null
							|| !(ActivityStack.getInstance().currentActivity() instanceof LiveViewForTwoWayIntercom)) {
						isBackPressed = false;
						return;
					}
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException ie) {
						continue;
					}
					duration += 100;
						
					if(p2pConnected){
						refreshIntervalMs = 5000;
					}else{
						refreshIntervalMs = 1000;
					}
						
					if (duration < refreshIntervalMs) {
						continue;
					}

					// Sent counts: received packets are bufferSize2, missed packets are the
					// device's total (bufferedBytes) minus that, and the decoded frame count is
					// sent as both the parser and the surface count.
					int bufferSize = bufferSize2;
					long bufferedSize = bufferedBytes - bufferSize;
					int frames = decodedVideoFrames;

					// 发送保持连接请求
					try {
						sendHeartbeat(flowCount, bufferSize,
									bufferedSize, frames, frames, socket,
									sendMode);
						// flowCount moves forward only after a successful send, so bytes from a
						// failed round count toward the next speed value.
						flowCount = videoBytes;
					} catch (IOException | JSONException e) {
						// the next round sends again
					}
					duration = 0;
				}
		}
	};
	keepAliveThread.start();

}

private void sendSyncPacket(final int port, final DatagramSocket socket,
		final int from) throws IOException, JSONException {
	
	// The sync request names this app and the device, asks for KCP when it is enabled, and carries
	// k: "0" followed by the MD5 of signKey + app id + "sync".
	JSONObject localJSONObject = new JSONObject();
	
	localJSONObject.put("cmd", "sync");
	localJSONObject.put("udid", DoorbellApplication
			.getAppId());
	localJSONObject.put("peer", device.getSn());
	localJSONObject.put("type", "udp");
	
	if (DoorbellApplication.useKcp) {
		localJSONObject.put("kcp_enable", 1);
	}
	
		String k = "0"
				+ FileUtils.md5(DoorbellApplication.signKey
						+ DoorbellApplication
								.getAppId() + "sync");
		localJSONObject.put("k", k);
	
	// from is 1 for the primary (video port) sync and 2 for the secondary (audio port) sync.
	localJSONObject.put("from", from);
	
	byte[] arrayOfByte = localJSONObject.toString()
			.getBytes();
	PacketPrefixer localPacketPrefixer = new PacketPrefixer(
			arrayOfByte);
	byte[] pkgBufferUdp = localPacketPrefixer.applyPrefix(
			PacketPrefixer.PrefixMode.NO_PRE, 0);
	DatagramPacket sendDp = new DatagramPacket(
			pkgBufferUdp,
			pkgBufferUdp.length, deviceAddress, port);
	Logger.d("VVV", "发送的数据sync="+localJSONObject.toString());
	
	socket.send(sendDp);
	
}

public void sendPanTiltCommand(int direction) {

	// Calls within 1000 ms of lastCommandTime are dropped.
	if((System.currentTimeMillis()-lastCommandTime)<1000){
		return;
	}
	
	// In P2P mode the 4-byte direction is wrapped in an RTP frame (payload type 115, timestamp 0,
	// sequence 1) and sent through P2PSession. This also ends the UDP pan-tilt sender
	// (isPanTiltRunning) and clears intercomActive.
	if(p2pConnected){
		isPanTiltRunning = false;
		errorCode = 0;
		codecId = 1;
		intercomActive = false;
		
				byte[] itemBytes = ByteConverter.intToBytes(
						direction, 4);
				
				if ((itemBytes != null)
						&& (itemBytes.length > 0)) {
					try {
						byte[] item = new byte[itemBytes.length + 12];
						System.arraycopy(itemBytes, 0, item, 
								12, itemBytes.length);
						byte[] sendData = ByteUtils.buildRtpPacket(
								item, errorCode, codecId,
								115);
						P2PSession.getInstance(
								LiveViewForTwoWayIntercom.this)
								.sendPANTILTData(sendData, sendData.length);
					} catch (Exception e) {
						// the command is dropped
					}
				}
	}else{
		errorCode = 0;
		codecId = 1;
		// Without P2P the same frame is built with timestamp 0 and sequence 1.
		byte[] itemBytes = ByteConverter.intToBytes(direction, 4);
		
		
		byte[] item = new byte[itemBytes.length + 12];
		System.arraycopy(itemBytes, 0, item, 12,
				itemBytes.length);
		byte[] sendData = ByteUtils.buildRtpPacket(item, errorCode,
				codecId, 115);
		// Without P2P the frame is queued on audioQueue2, which the startAudioSender thread sends
		// over UDP while it runs.
		audioQueue2.add(sendData);
	}
}

/**
 * 指令直接通过udp发送
 */
public void startSecondarySync(final int port, final DatagramSocket socket) {

	// isClosed is set before the thread starts, so the receive loop, which calls this on every
	// pass, starts only one sync thread.
	isClosed = true;

	new Thread() {
		@Override
		public void run() {
			try {
				for (; ; ) {
					// Sends a sync with from = 2 every 2 s until isClosed or intercomActive
					// clears. An IO or JSON error ends the thread while isClosed stays set, so no
					// new one starts.
					if (!isClosed || !intercomActive) {
						return;
					}
					sendSyncPacket(port, socket, 2);
					Thread.sleep(2000);
				}
			} catch (InterruptedException | IOException | JSONException ioe) {
				ioe.printStackTrace();
			}
		}
	}.start();

}

public void startPrimarySync(final int port, final DatagramSocket socket) {

	// cloudStorageOk is set before the thread starts, so the video receive loop starts only one
	// primary sync thread.
	cloudStorageOk = true;

	new Thread() {
		@Override
		public void run() {
			try {
				for (; ; ) {
					// Sends a sync with from = 1 every 2 s until cloudStorageOk or intercomActive
					// clears; an error ends the thread.
					if (!cloudStorageOk || !intercomActive) {
						return;
					}
					sendSyncPacket(port, socket, 1);
					Thread.sleep(2000);
				}
			} catch (InterruptedException | IOException | JSONException ioe) {
				ioe.printStackTrace();
			}
		}
	}.start();

}



private void setAudioManager(AudioManager audioManager){

    // Stores the A2DP state so watchBluetooth applies each change once. With bluetooth on, audio
    // uses communication mode over SCO with the speaker off; otherwise normal mode with the
    // speakerphone on and SCO off.
    bluetoothHeadset = audioManager.isBluetoothA2dpOn();//蓝牙是否打开	


   if(bluetoothHeadset){//蓝牙已经打开

	   audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);//通话	
	   audioManager.startBluetoothSco();//开启蓝牙
	   audioManager.setBluetoothScoOn(true);//使用蓝牙接听
	   audioManager.setSpeakerphoneOn(false);//关闭扬声器
	   System.out.println("设置1=");
   }else{

	   audioManager.setMode(AudioManager.MODE_NORMAL);//普通模式	
	   audioManager.setSpeakerphoneOn(true);//使用扬声器接听
	   audioManager.stopBluetoothSco();//关闭蓝牙
	   audioManager.setBluetoothScoOn(false);//不打开蓝牙接听
	   System.out.println("设置2=");

   }
}

private void showLedSettings(){
		// The progress bar is hidden by a timer 3 s later.
		mProgressBar.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.GONE);
			}
		}, 3000);
		// The LED status flips: 1 becomes 0 and anything else becomes 1. The icons update, ir_led
		// is sent, the device object updated, ledStatusAction broadcast with the serial, and
		// settings synced for the logged-in user.
		int ledStatus = device.getLedStatus()==1?0:1;
		runOnUiThread(() -> updateLedIcons(ledStatus));

		DeviceApi.setProperty(device.getSn(), "ir_led", ledStatus);
		device.setLedStatus(ledStatus);
		Intent intent = new Intent();
		intent.setAction(DoorbellApplication.ledStatusAction);
		intent.putExtra("led_status", ledStatus);
		intent.putExtra("sn", device.getSn());
		sendBroadcast(intent);
		DeviceApi.syncDeviceSettings(PrefsUtils.getString(this, "login_username", ""),
				device.getSn());
	}

	private void applyOrientationLayout(Configuration newConfig) {
		// Landscape hides the portrait controls, centres the video box and arranges the info row
		// horizontally; the landscape timer shows only while talk is on.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
			setFullScreenUi(false);

			isAutoScale = false;
			mVoice.setVisibility(View.GONE);
			
			mInfoViews.setVisibility(View.VISIBLE);
			mBottomViews.setVisibility(View.GONE);
			mAnswer.setVisibility(View.GONE);
			mTitleViews.setVisibility(View.GONE);
			wakeupCountTV.setVisibility(View.GONE);

			niceSpinnerScreen.setVisibility(View.GONE);
			
			if(audioMuted){
				mSpeakTimeCountLand.setVisibility(View.VISIBLE);
			}else{
				mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
			}
			
			mSpeakTimeCount.setVisibility(View.INVISIBLE);
			
			// Posted so getWidth is valid: the box keeps 4:3 for jpeg models and 16:9 otherwise,
			// and its top rule is replaced by centring.
			mPlayViews.post(new Runnable() {
				@Override
				public void run() {
					int videoViewWidth = mPlayViews.getWidth();
					RelativeLayout.LayoutParams surViewParm = (RelativeLayout.LayoutParams) mPlayViews
							.getLayoutParams();
					
					if(autoFinish){
						surViewParm.height = (videoViewWidth*3/4);
					}else{
						surViewParm.height = (videoViewWidth*9/16);
					}
					
					surViewParm.removeRule(RelativeLayout.BELOW);
					surViewParm.addRule(RelativeLayout.CENTER_IN_PARENT);
					surViewParm.topMargin = 0;
					surViewParm.bottomMargin = 0;
					mPlayViews.setLayoutParams(surViewParm);

				}
			});

			mGoHistoryLand.setVisibility(View.VISIBLE);
			mVoiceLand.setVisibility(View.VISIBLE);

			// The landscape screen button shows only for screen-switch models whose screen switch
			// is 1.
			if(DoorbellApplication.isScreenSwitchModel(device.getModel())&&device.getScreenSwitch()==1){
				mScreenLand.setVisibility(View.VISIBLE);
			}else{
				mScreenLand.setVisibility(View.GONE);
			}
			
			
			mAnswerLand.setVisibility(View.VISIBLE);
			mExitFullScreen.setVisibility(View.VISIBLE);
			mFullScreen.setVisibility(View.GONE);
			
			mTextName.setVisibility(View.VISIBLE);
			mTipsViews.setVisibility(View.GONE);
			
			mDeviceAlias.setVisibility(View.GONE);
			
			topInfos.setOrientation(LinearLayout.HORIZONTAL);
			
			RelativeLayout.LayoutParams surViewParm = (RelativeLayout.LayoutParams) mScreenLand
					.getLayoutParams();
			surViewParm.addRule(RelativeLayout.LEFT_OF, R.id.mAnswerLand);
			mScreenLand.setLayoutParams(surViewParm);
			
			
			RelativeLayout.LayoutParams bottomViewsBGlp = (RelativeLayout.LayoutParams) mBottomViewsBG
					.getLayoutParams();
			bottomViewsBGlp.height = DisplayUtils.dpToPx(this, 100f);
			mBottomViewsBG.setLayoutParams(bottomViewsBGlp);
			
			RelativeLayout.LayoutParams batteryViewsParm = (RelativeLayout.LayoutParams) viewsBattery
					.getLayoutParams();
			
			batteryViewsParm.removeRule(RelativeLayout.ALIGN_PARENT_END);
			
			viewsBattery.setOrientation(LinearLayout.HORIZONTAL);
			viewsBattery.setLayoutParams(batteryViewsParm);
			
			mActionViews.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) mInfoViews
					.getLayoutParams();
			parm.topMargin = 30;
			// landscapeMargin from adjustLayoutMargins keeps the info row clear of the side area.
			parm.leftMargin = landscapeMargin + 10;
			
			mInfoViews.setLayoutParams(parm);
			
			mSpeakTimeCount.setVisibility(View.INVISIBLE);
			
			// A tap on the video toggles the landscape overlay; the listener keeps this
			// Configuration.
			if(autoFinish){
				jpegLayout.setOnClickListener(view -> updateJpegLandscapeViews(newConfig, view));
			}else{
				mSurfaceView.setOnClickListener(view -> updateZoomLandscapeViews(newConfig, view));
			}

		} else {
			// Portrait restores the title, bottom panel and portrait controls, enables panning in
			// both zoom layouts and puts the video box back below the title.
			myZoomLayout.setEnableMove(true);
			myJpegZoomLayout.setEnableMove(true);
			

			
			setFullScreenUi(true);
			isAutoScale = true;
			
			mVoice.setVisibility(View.VISIBLE);
			mFullScreen.setVisibility(View.GONE);
			
			mInfoViews.setVisibility(View.VISIBLE);
			mBottomViews.setVisibility(View.VISIBLE);
			
			mAnswer.setVisibility(View.VISIBLE);

			mTitleViews.setVisibility(View.VISIBLE);
			wakeupCountTV.setVisibility(View.VISIBLE);
			
			
			mVoiceLand.setVisibility(View.GONE);
			mGoHistoryLand.setVisibility(View.GONE);
			mScreenLand.setVisibility(View.GONE);
			mAnswerLand.setVisibility(View.GONE);			
			mExitFullScreen.setVisibility(View.GONE);

			mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
			
			if(audioMuted){
				mSpeakTimeCount.setVisibility(View.VISIBLE);
			}else{
				mSpeakTimeCount.setVisibility(View.INVISIBLE);
			}
			
			// The screen spinner returns only for devices with the screen option.
			if(device.getScreenOption()==1){
				niceSpinnerScreen.setVisibility(View.VISIBLE);
			}
			
			
			mPlayViews.post(new Runnable() {
				@Override
				public void run() {
					int videoViewWidth = mPlayViews.getWidth();
					RelativeLayout.LayoutParams surViewParm = (RelativeLayout.LayoutParams) mPlayViews
							.getLayoutParams();
					
					
					if(autoFinish){
						surViewParm.height = (videoViewWidth*3/4);
					}else{
						surViewParm.height = (videoViewWidth*9/16);
					}
					
					surViewParm.addRule(RelativeLayout.BELOW, R.id.mTitleViews);
					surViewParm.removeRule(RelativeLayout.CENTER_IN_PARENT);
					
					mPlayViews.setLayoutParams(surViewParm);
				}
			});

			mTextName.setVisibility(View.GONE);
			mTipsViews.setVisibility(View.VISIBLE);

			if(!TextUtils.isEmpty(device.getAlias())){
				mDeviceAlias.setVisibility(View.VISIBLE);
			}
			
			mLiveViewLEDLand.setVisibility(View.GONE);

			topInfos.setOrientation(LinearLayout.VERTICAL);
			
			RelativeLayout.LayoutParams bottomViewsBGlp = (RelativeLayout.LayoutParams) mBottomViewsBG
					.getLayoutParams();
			bottomViewsBGlp.height = DisplayUtils.dpToPx(this, 38f);
			mBottomViewsBG.setLayoutParams(bottomViewsBGlp);
			
			RelativeLayout.LayoutParams batteryViewsParm = (RelativeLayout.LayoutParams) viewsBattery
					.getLayoutParams();
			
			batteryViewsParm.addRule(RelativeLayout.ALIGN_PARENT_END);
			
			viewsBattery.setOrientation(LinearLayout.VERTICAL);
			viewsBattery.setLayoutParams(batteryViewsParm);
			
			mActionViews.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) mInfoViews
					.getLayoutParams();
			parm.topMargin = 0;
			parm.leftMargin = DisplayUtils.dpToPx(this, 10f);
			
			mInfoViews.setLayoutParams(parm);
		}
	}

	void setFullScreenUi(boolean fullScreen) {
		if (fullScreen) {
			getWindow().getDecorView().setSystemUiVisibility(201331968);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// Landscape hides the status bar in sticky immersive mode and sets the fullscreen
			// window flag.
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	void updateVoiceIcons() {
		// Both speaker buttons follow voiceOn.
		mVoice.setBackground(getDrawable(voiceOn ? 2131624822 : 2131624816));
		mVoiceLand.setBackground(getDrawable(voiceOn ? 2131624821 : 2131624815));
	}

	void toggleVoice() {
        // voiceOn decides whether decoded device audio reaches the AEC speaker, so this mutes or
        // unmutes the device locally.
        voiceOn = !voiceOn;
        updateVoiceIcons();
	}

	void clearPendingFrames() {
		// Shows the progress bar, then empties the player and frameQueue under stateLock, the same
		// lock the frame callback and decode thread use.
		runOnUiThread(() -> mProgressBar.setVisibility(View.VISIBLE));

		stateLock.lock();
		if (audioQueue3 != null) {
			audioQueue3.clear();
		}
		if (frameQueue != null) {
			frameQueue.clear();
		}
		stateLock.unlock();
	}

	@OnClick(R.id.mExitFullScreen)
	@SuppressLint("SourceLockedOrientationActivity")
	void ExitFullScreen(){
		// Toggles between the landscape and portrait orientations.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	public DatagramSocket createSocket() {
		DatagramSocket r = null;
		try {
			// Every socket gets a 100 ms receive timeout, so loops blocked in receive recheck
			// their flags; on failure null is returned.
			r = new DatagramSocket();
			r.setSoTimeout(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	public Bitmap decodeJpegFrame(byte[] pkt) {
		// The first call creates the options and hides the video surface and progress bar, which
		// switches the screen to image mode.
		if (this.bitmapOptions == null) {
			this.bitmapOptions = new BitmapFactory.Options();
			this.bitmapOptions.inSampleSize = 1;

			mSurfaceView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		}
		if (pkt != null) {
			if (this.bitmapOptions != null)
				return BitmapFactory.decodeByteArray(pkt, 0,
						pkt.length, this.bitmapOptions);
			return BitmapFactory.decodeByteArray(pkt, 0,
					pkt.length);
		}
		return null;
	}
	
	void detectNatType() {
		// Both NAT types go back to -2 while a new probe runs.
		devNatType = -2;
		apkNatType = -2;

		new Thread() {
			@Override
			public void run() {
				// Nat.getNatType() minus 1 is stored when the probe returns, on its own thread.
				apkNatType = Nat.getNatType() - 1;
			}
		}.start();
		
	}
	
	public void initNetworkMonitor() {
		// The monitor stays referenced so releaseTimer can cancel it in onDestroy.
		mediaSession = new DeviceMonitor(this);
		mediaSession.start();
	}

	@OnClick(R.id.setup_btn_left)
	void backOnClick(){
		// In landscape, back first returns to portrait; otherwise the screen closes after the
		// delay in finishAfterDelay.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else {
			finishAfterDelay();
		}
	}


	@OnClick(R.id.remoteCloseBt)
	@SuppressLint("SourceLockedOrientationActivity")
	void closeRemoteView(){

		// Brings the bottom panel back in place of the pan-tilt pad.
		bottomRemoteView.setVisibility(View.GONE);
		mBottomViews.setVisibility(View.VISIBLE);
	}
	int peerPort;
	String cachePath;
	long lastHeartbeat;
	ReleaseTask releaseTask;
	private ConcurrentLinkedQueue<byte[]> audioDataQueue;
	long firstTs;
	boolean isDeviceOnline;
	private ReentrantLock queueLock;
	long iVideoTs;
	boolean bLedStatus;
	boolean autoRefresh;
	boolean speakerOn;
	int retryCounter;
	boolean previewStarted;

	boolean released;

	/**
	 * Marks this screen as released and hangs up the device's talk channel.
	 */
	class ReleaseTask implements Runnable {
		@Override
		public void run() {
			LiveViewForTwoWayIntercom intercom = LiveViewForTwoWayIntercom.this;
			intercom.released = true;
			DeviceApi.hangUp(intercom.device.getSn());
		}
	}

	/** 切换全屏：云台设备切换底部控制栏，其它设备切换横竖屏 */
	@OnClick(R.id.mFullScreen)
	@SuppressLint("SourceLockedOrientationActivity")
	void goFullScreen() {
		// Pan-tilt devices swap the bottom panel and the direction pad instead of rotating; other
		// devices toggle between landscape and portrait.
		if (device.getPanTilt() == 1) {
			if (bottomRemoteView.getVisibility() == View.VISIBLE) {
				bottomRemoteView.setVisibility(View.GONE);
				mBottomViews.setVisibility(View.VISIBLE);
			} else {
				bottomRemoteView.setVisibility(View.VISIBLE);
				mBottomViews.setVisibility(View.GONE);
			}
		} else {
			if (LiveViewForTwoWayIntercom.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				LiveViewForTwoWayIntercom.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				LiveViewForTwoWayIntercom.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	@OnClick(R.id.history_event)
	void goHistoricalEvents() {
		goFullScreen();
	}

	@OnClick(R.id.mGoHistoryLand)
	void goHistoricalEventsLand() {
		// Light models with light support toggle the LED from this button; all other devices take
		// a snapshot.
		if (DoorbellApplication.isLightModel(device.getModel()) &&
				device.getLightSupport() == 1) {
			showLedSettings();
		} else {
			takeSnapshot();
		}
	}

	public void registerReceivers() {
		// Registers connectivityReceiver for the listed actions. From API 33 it is registered as
		// not exported, so broadcasts from other apps are not delivered.
		IntentFilter filter = new IntentFilter();
		filter.addAction(DoorbellApplication.ACTION_DEVICE_GET_STATUS);
		filter.addAction(DoorbellApplication.ACTION_DEVICE_UPGRADE_RESULT);
		filter.addAction(DoorbellApplication.ACTION_DEVICE_GET_TIME);
		filter.addAction(DoorbellApplication.ACTION_DEVICE_SET_TIME);
		filter.addAction(DoorbellApplication.ACTION_DEVICE_ARMING);
		filter.addAction("ACTION_DEVICE_STATE_WAKEUP");
		filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
		filter.addAction("ACTION_DEVICE_UPDATE_ERROR");
		filter.addAction("ACTION_DEVICE_STATE_SPEAK_START");
		filter.addAction("ACTION_DEVICE_STATE_SPEAK_STOP");
		filter.addAction("ACTION_DEVICE_SPEAK_FINISH");
		filter.addAction("ACTION_DEVICE_SPEAK_START");
		filter.addAction(DoorbellApplication.ACTION_DEVICE_WIFI);
		filter.addAction(DoorbellApplication.ACTION_DEVICE_SETTINGS);
		filter.addAction(DoorbellApplication.ACTION_DEVICE_UPGRADE);
		filter.addAction("ACTION_DEVICE_STATE_FAST_STREAMING");
		filter.addAction("ACTION_DEVICE_STATE_PREVIEW_START");
		filter.addAction("ACTION_NEW_EVENT_BD");
		filter.addAction(DoorbellApplication.ACTION_AUDIO_MODEL_GET);
		filter.addAction(DoorbellApplication.ACTION_AUDIO_MODEL_SET);
		filter.addAction(DoorbellApplication.ACTION_DEVICE_CONFIG);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(connectivityReceiver, filter);
		}
	}

	/** 跳转到 LED 灯设置 */
	@OnClick(R.id.mLiveViewLEDLand)
	void ledSettingLandscape() {
		showLedSettings();
	}

	@OnClick(R.id.mLiveViewLED)
	void ledSettingPortrait() {
		showLedSettings();
	}

	/**
	 * 释放定时器
	 */
	public void releaseTimer() {
		// Cancels the device monitor started in initNetworkMonitor, if any.
		if ( this.mediaSession != null )
		{
			this.mediaSession.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Landscape first returns to portrait; in portrait the screen closes after the delay in
		// finishAfterDelay.
		if (LiveViewForTwoWayIntercom.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//横屏
			LiveViewForTwoWayIntercom.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			finishAfterDelay();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-lays out for the new orientation, then refits the surface using the stored video
		// size.
		applyOrientationLayout(newConfig);
		resizeSurface(videoWidth, videoHeight);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the window feature is requested before setContentView, and views are
		// bound before any code touches them.
		initNetworkMonitor();
		initDialogs();
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// The audio route is applied before the bluetooth watcher starts comparing against it.
		setAudioManager(audioManager);
		watchBluetooth(audioManager);
		lastHeartbeat = System.currentTimeMillis();
		setContentView(R.layout.activity_live_intercom);
		// ButterKnife.bind must run before checkIntentValid, which already changes views for jpeg
		// models.
		ButterKnife.bind(this);
		mAnswer.setOnClickListener(this::onAnswerClick);
		mAnswerLand.setOnClickListener(this::onAnswerLandClick);
		// checkIntentValid has already finished the activity when it returns true.
		if (checkIntentValid(getIntent())) return;
		adjustLayoutMargins();
		initPlayer();
		initDotAnimator();
		// The receiver must exist before registerReceivers passes it to registerReceiver.
		connectivityReceiver = new DeviceStateReceiver();
		registerReceivers();
		// Covers an intent that carried neither DEVICE_EXTRA nor a usable "sn" extra.
		if (device == null) {
			finish();
			return;
		}
		initDevice(null);
		setupRemoteListener();
		refreshDeviceStatus();
		detectNatType();
		mClickView.setOnTouchListener(new TouchListener(new TouchListener.TouchCallback() {
			@Override
			public void onDoubleClick() {
				// 仅 MASTER 模式下切换调试信息的显示
				if (PrefsUtils.getInt(LiveViewForTwoWayIntercom.this, "MASTER", 0) == 1 ) {
					// A double tap toggles the debug text, but only when the MASTER preference is
					// 1.
					mDebugInfoTV.setVisibility(mDebugInfoTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			}

			@Override
			public void onClick() {
			}

			@Override
			public void onLongClick() {
			}
		}));
		//支持灯光设置的设备显示灯光入口，否则隐藏灯光和截图布局
		if (DoorbellApplication.isLightModel(device.getModel())) {
			// Light models with light support reuse the landscape history button as the light
			// switch, showing the current light state; others show the screenshot icon and hide
			// the LED views.
			if (device.getLightSupport() == 1) {
				mLiveViewLEDLand.setVisibility(View.GONE);
				mGoHistoryLand.setBackgroundResource(device.getLightState() == 1 ? R.mipmap.smart_home_fm_clock_white : R.mipmap.smart_home_fm_clock_black);
			} else {
				mLiveViewLEDLand.setVisibility(View.GONE);
				mGoHistoryLand.setBackgroundResource(R.mipmap.icon_screen_shot_live);
				mLiveViewLEDViews.setVisibility(View.GONE);
				mScreenLand.setVisibility(View.GONE);
			}
		} else {
			mLiveViewLEDLand.setVisibility(View.GONE);
			mGoHistoryLand.setBackgroundResource(R.mipmap.icon_screen_shot_live);
			mLiveViewLEDViews.setVisibility(View.GONE);
			mScreenLand.setVisibility(View.GONE);
		}
		handleOrientation();
		retryCount = DisplayUtils.getScreenSize(this)[0];
		// These lambdas replace the talk listeners set right after bind with ones calling the same
		// methods.
		mAnswer.setOnClickListener(view -> onAnswerClick(view));
		mAnswerLand.setOnClickListener(view -> onAnswerLandClick(view));
		// A weak-signal device shows the tip for 5 s in place of the cloud-storage notice.
		if (device.getWeakSignal() == 1) {
			mWiFiSingleTips.setText(R.string.wifi_signal_poor_time2);
			mWiFiSingleTips.setVisibility(View.VISIBLE);
			mCouldStorgeDisable.setVisibility(View.GONE);
			handler.postDelayed(() -> hideWifiSingleTips(), 5000L);
		}
		String uid = device.getSn();
		// Registers for P2P callbacks, drops any old link to this serial and opens a new one;
		// incoming data arrives in p2pReceiveDataCall.
		P2PSession.getInstance(this).addListener(this);
		P2PSession.getInstance(this).disconnectToPeer(uid);
		P2PSession.getInstance(this).connectToPeer(uid);
		Logger.d(">>>>>#", "连接的SN=" + device.getSn());
		// Only pan-tilt devices get the direction pad listeners and the UDP pan-tilt sender.
		if (device.getPanTilt() == 1) {
			bindRemoteButtons();
		}
		if (device.getMultiScreen() == 1) {
			setupScreenSpinner();
		}else {
			niceSpinnerScreen.setVisibility(View.GONE);
		}
		if (DoorbellApplication.isBatteryIconModel(device.getModel())) {
			mBatteryTV.setVisibility(View.GONE);
		} else if (DoorbellApplication.isPoweredModel(device.getModel())) {
			mBatteryImg.setVisibility(View.GONE);
			mBatteryTV.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isAlive false ends the speak timer, and isDestroyed (set just below) ends the bluetooth
		// watcher.
		isAlive = false;
		releaseTimer();
		// 设置已销毁标志
		isDestroyed = true;
		// Pending handler callbacks are removed below, so delayed UI work does not touch the
		// destroyed screen.
		ToastHelper.dismiss();
		LoadingDialog.dismiss();
		DoorbellApplication.liveViewSnList.clear();
		if (timeoutDialog != null && timeoutDialog.isShowing()) {
			timeoutDialog.dismiss();
		}
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		if (permissionDialog != null && permissionDialog.isShowing()) {
			permissionDialog.dismiss();
		}
		if (deviceDialog != null && deviceDialog.isShowing()) {
			deviceDialog.dismiss();
		}
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
		// 移除所有 Handler 回调
		handler.removeCallbacksAndMessages(null);
		// 打开 currentDevice 对应的预览界面
		if (currentDevice != null) {
			// A device picked in the new-event dialog opens in the live view that matches its
			// kind; a two-way-intercom device opens a new instance of this screen.
			Intent intent = new Intent();
			if (DoorbellApplication.isAmbaDevice(currentDevice)) {
				intent.setClass(LiveViewForTwoWayIntercom.this, LiveViewForAMBADevice.class);
			}
			else if (DoorbellApplication.isArgusDevice(currentDevice)) {
				if(currentDevice.getPanTilt() == 1) {
					intent.setClass(LiveViewForTwoWayIntercom.this, LiveViewForPanTiltDevice.class);
				} else if (currentDevice.getTwoWayIntercom() == 1 ) {
					intent.setClass(LiveViewForTwoWayIntercom.this, LiveViewForTwoWayIntercom.class);
				} else {
					intent.setClass(LiveViewForTwoWayIntercom.this, LiveViewForArgus.class);
				}
			} else {
				intent.setClass(LiveViewForTwoWayIntercom.this, LiveView.class);
			}
			intent.putExtra("DEVICE_EXTRA", currentDevice);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Pausing always ends the live session with action 2, which finishes the screen, and
			// unregisters the receiver. Exceptions, such as from unregistering twice, are ignored.
			if (!DoorbellApplication.isNoLightModel(device.getModel()) &&
					device.getLightSupport() == 1) {
				turnOffIrLed();
			}
			sendCommand(2);
			if (connectivityReceiver != null) {
				unregisterReceiver(connectivityReceiver);
			}
		} catch (Exception ignored) {
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		mTextName.setText(device.getName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resets the audio mode and speakerphone and turns off SCO if it is on.
		DeviceInfo.release();
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
			if (audioManager.isBluetoothScoOn()) {
				audioManager.stopBluetoothSco();
				audioManager.setBluetoothScoOn(false);
			}
		}
	}

	/** 截取快照 */
	void takeSnapshot() {
		// The snapshot runs on its own thread and is saved to the gallery path named by the
		// current time, with inSampleSize 1.
		mProgressBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				captureSnapshot(ServerConfig.FILE_LIVE_HOME_SDCARD_DIRECTORY + System.currentTimeMillis() + ".jpg", true, 1);
			}
		}.start();
	}
	//p2p 连接回调
	@Override
	public void p2pConnected(String sn, boolean state) {
		// Only logs; the switch to P2P happens when data arrives in p2pReceiveDataCall.
		Logger.d("p2pReceiveDataCall", "p2pConnected=" + state);
	}
	//接收数据回调
	@Override
	public void p2pReceiveDataCall(String s, byte[] data, int len) throws IOException, JSONException {
		// Data is ignored until cryptKey is known from a wakeup result, and packets that fail to
		// parse are dropped.
		if (data != null && cryptKey != null) {
			ByteUtils message = ByteUtils.parse(data, cryptKey);
			if (message == null) {
				return;
			}
			if (!firstFrameReceived && message.getType() == 100) {
				firstFrameReceived = true;
			}
			// keyFrameCount counts packets of types 95, 96, 100 and 105.
			if (message.getType() == 96 || message.getType() == 95 || message.getType() == 100 || message.getType() == 105) {
				keyFrameCount++;
			}
			// The first packet while relay is active switches to P2P: p2pConnected is set,
			// intercomActive cleared (ending the relay receive loop and both sync threads), sync
			// flags reset, and a new control socket gets one heartbeat at once.
			if (intercomActive) {
				p2pConnected = true;
				intercomActive = false;
				cloudStorageOk = false;
				isClosed = false;
				controlSocket = createSocket();
				sendHeartbeat(videoBytes, bufferSize2, bufferedBytes - bufferSize2, decodedVideoFrames, decodedVideoFrames, controlSocket, connectState);
			}
			// fastPath keeps the heartbeat loop to a single instance; the stats reader starts only
			// if none is running.
			if (!fastPath) {
				fastPath = true;
				controlSocket = createSocket();
				startAudioReceive(controlSocket, connectState);
				if (!isAlive2) {
					startAudioSend(controlSocket, connectState);
				}
			}
			// 96/100/105 计入视频统计，97/101/103 计入音频统计
			if (message.getType() == 96 || message.getType() == 100 || message.getType() == 105) {
				videoBytes += data.length;
				bufferSize2++;
			} else if (message.getType() == 97 || message.getType() == 101 || message.getType() == 103) {
				audioBytes += data.length;
				audioFrames++;
			} else if (message.getType() == 95) {
				if (message.getFrames() != null) {
					message.getFrames().size();
				}
			}
			// Packets go to the same player as the relay path, subject to the same frameCount2
			// check around updateResolution.
			if (audioQueue3 != null) {
				int n = frameCount2;
				updateResolution(message);
				// 未被 handleMessage2 处理的包交给播放器
				if (n == frameCount2) {
					audioQueue3.feed(message);
				}
			}
			// intercomActive is cleared after every packet, so relay stays off while P2P data
			// keeps arriving.
			intercomActive = false;
		}
	}

	@OnClick(R.id.mScreenLand)
	void screenShotLand() {
		takeSnapshot();
	}

	/** 截图 */
	@OnClick(R.id.screenshot)
	void screenShotPorit() {
		takeSnapshot();
	}

	/** 语音开关 */
	@OnClick(R.id.mVoiceLand)
	void setVoiceOnOrOffLand() {
		toggleVoice();
	}

	@OnClick(R.id.mVoice)
	void setVoiceOnOrOffPorit() {
		toggleVoice();
	}

	/** 预览窗口大 */
	void setPreviewSizeLarge() {
		DeviceApi.setProperty(device.getSn(),"preview_size", 1);
		clearPendingFrames();
	}

	/** 预览窗口小 */
	void setPreviewSizeSmall() {
		DeviceApi.setProperty(device.getSn(),"preview_size", 0);
		clearPendingFrames();
	}

	@OnClick(R.id.mWiFiSingleTips)
	void setWiFiSignalPoorGone() {
	}

    String peer;
    Thread receiveThread;
    Thread heartbeatThread2;
    Boolean reconnecting;
    boolean isForeground;

    /**
     * Handles device broadcasts for this screen; it is registered in onCreate and unregistered in
     * onPause.
     */
    private class DeviceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A device-list update copies status and mode into this screen's device and refreshes
            // the status background; other devices in the list are ignored.
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_CHANGED)) {
                ArrayList devList = intent.getParcelableArrayListExtra("devices");
                String action = intent.getStringExtra("cmd");
                if (devList != null && devList.size() > 0) {
                    for (int i = 0; i < devList.size(); i++) {
                        Device device = (Device) devList.get(i);
                        if (device.getSn().equals(LiveViewForTwoWayIntercom.this.device.getSn())) {
                            LiveViewForTwoWayIntercom.this.device.setStatus(device.getStatus());
                            LiveViewForTwoWayIntercom.this.device.setMode(device.getMode());
                            updateStatusTips(device);

                            // Jpeg models that are not intercom types finish once, when the device
                            // status is anything but 1.
                            if (autoFinish && !isDeviceOnline && (device.getStatus() != 1)
                                    && !DoorbellApplication.isIntercomType(LiveViewForTwoWayIntercom.this.device.getDeviceType())) {
                                isDeviceOnline = true;
                                finish();
                            }

                            // For a device whose status is not 0: mode 6 shows the notice, and a
                            // device-heartbeat more than 10 s after lastHeartbeat reconnects with
                            // action 5. Models with connected set reconnect at once unless
                            // autoAnswer; others recheck 5 s later.
                            if (device.getStatus() != 0) {
                                if (6 == LiveViewForTwoWayIntercom.this.device.getMode()) {
                                    showNoticeDialog();
                                } else if ("device-heartbeat".equals(action)) {
                                    if (connected) {
                                        if (System.currentTimeMillis() - lastHeartbeat > 10000L && !autoAnswer) {
                                            reconnecting = Boolean.FALSE;
                                            sendCommand(5);
                                            Logger.d(">>>:=", "开始重新换新1");
                                        }
                                    } else {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (System.currentTimeMillis() - lastHeartbeat > 10000L) {
                                                    reconnecting = Boolean.FALSE;
                                                    sendCommand(5);
                                                    Logger.d(">>>:=", "开始重新换新1");
                                                }
                                            }
                                        }, 5000L);
                                    }
                                }
                            }
                            if (device.getStatus() == 1) {
                                DeviceInfo.onDeviceOnline();
                            }

                            return;
                        }
                    }
                    return;
                }
            } else if (DoorbellApplication.ACTION_CLOSE_LIVE.equals(intent.getAction())) {
                finish();
            } else if (DoorbellApplication.ACTION_UPDATE_FINISHED.equals(intent.getAction())) {
                device.setUpdateAvailable(false);
            } else if (DoorbellApplication.ACTION_DEVICE_RENAMED.equals(intent.getAction())) {
                device.setName(intent.getStringExtra("name"));
                mTitle.setText(device.getName());
            } else if (!intent.getAction().equals(DoorbellApplication.ACTION_MODE_CHANGED)) {
                if (intent.getAction().equals(DoorbellApplication.ACTION_MODE_SWITCHED)
                        || intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_CHANGED)) {
                    String modeUdid = intent.getStringExtra("udid");
                    int mode = intent.getIntExtra("mode", 0);
                    if (device.getSn().equals(modeUdid) && 6 == mode) {
                        showNoticeDialog();
                    }
                } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_REFRESH)) {
                    String updateUdid = intent.getStringExtra("udid");
                    if (LiveViewForTwoWayIntercom.this.device.getSn().equals(updateUdid)) {
                        refreshDeviceStatus();
                    }
                } else if (intent.getAction().equals("ACTION_DEVICE_STATE_WAKEUP")) {
                    // Wakeup results are used only while this screen is on top; the loading dialog
                    // closes 3 s later either way.
                    Activity currentActivity = ActivityStack.getInstance().getTopActivity();
                    if (null != currentActivity && (currentActivity instanceof LiveViewForTwoWayIntercom)) {
                        int err_no = intent.getIntExtra("err_no", 0);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                com.dravivia.doorbell.widget.LoadingDialog.dismiss();
                            }
                        }, 3000L);

                        // err_no 0 with a matching peer, a non-empty ip and three nonzero ports
                        // starts the connection; lastAudioTime records the time since startTime.
                        // -3 shows the timeout dialog, and -4 shows a toast and finishes with
                        // action 2.
                        if (err_no == 0) {
                            String peerStr = intent.getStringExtra("peer");

                            if (device.getSn().equals(peerStr)) {

                                devicePassword = intent.getStringExtra("ip");

                                peer = intent.getStringExtra("area");
                                channel = intent.getIntExtra("video_port", 0);
                                audioMode = intent.getIntExtra("audio_port", 0);
                                connectState = intent.getIntExtra("speak_port", 0);
                                cryptKey = intent.getStringExtra("pk");
                                if (!TextUtils.isEmpty(devicePassword) && channel != 0 && audioMode != 0 && connectState != 0) {
                                    lastAudioTime = (System.currentTimeMillis() - startTime);
                                    Logger.d(">>>Time wakeup back=", "" + lastAudioTime);

                                    startConnect();
                                }
                            }

                        } else if (err_no == -3) {
                            showTimeoutDialog();
                        } else if (err_no == -4) {
                            Toast.makeText(LiveViewForTwoWayIntercom.this, 2131820794, Toast.LENGTH_LONG).show();
                            sendCommand(2);
                        }
                    }
                } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                    String deviceId = intent.getStringExtra("udid");
                    if (device.getSn().equals(deviceId)) {
                        Activity currentActivity = ActivityStack.getInstance().getTopActivity();
                        if (null != currentActivity && (currentActivity instanceof LiveViewForTwoWayIntercom)) {
                            showDeviceCallDialog(deviceId);
                        } else {
                            finish();
                        }
                    }
                } else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {
                    // update errors are not handled on this screen
                } else if ("ACTION_DEVICE_SPEAK_START".equals(intent.getAction())) {

                    // A talk start error turns talk off; "peer is speaking" also marks the channel
                    // as held by another app.
                    int err_no = intent.getIntExtra("err_no", -1);
                    if (err_no < 0) {
                        intercomClosed = false;
                        setTalkState(false);
                        if (intent.hasExtra("err_txt")) {
                            String errtxt = intent.getStringExtra("err_txt");
                            if (!TextUtils.isEmpty(errtxt) && errtxt.equalsIgnoreCase("peer is speaking")) {
                                deviceOffline = true;
                                Toast.makeText(LiveViewForTwoWayIntercom.this, 2131821241, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else if ("ACTION_DEVICE_SPEAK_FINISH".equals(intent.getAction())) {
                    intent.getIntExtra("err_no", -1);
                } else if ("ACTION_DEVICE_STATE_SPEAK_START".equals(intent.getAction())) { // 设备开始对讲
                    // Another app started talking to this device: talk here is disabled, and a
                    // toast explains it if this user was talking.
                    String devUdid = intent.getStringExtra("udid");
                    String appName = intent.getStringExtra("app");
                    int isSpeaking = intent.getIntExtra("is_speaking", -1);
                    if (LiveViewForTwoWayIntercom.this.device.getSn().equals(devUdid) && (isSpeaking == 1) && (!DoorbellApplication.getAppId().equals(appName))) {
                        deviceOffline = true;
                        setTalkState(false);
                        if (intercomClosed) {
                            Toast.makeText(LiveViewForTwoWayIntercom.this, 2131821241, Toast.LENGTH_LONG).show();
                        }
                        intercomClosed = false;
                    }
                } else if ("ACTION_DEVICE_STATE_SPEAK_STOP".equals(intent.getAction())) { // 设备结束对讲
                    // Talk on the device stopped: if this app ended it, the talk buttons return to
                    // their idle state; if another app ended it, setTalkState(true) re-enables
                    // them.
                    String devUdid = intent.getStringExtra("udid");
                    String appName = intent.getStringExtra("app");
                    int isSpeaking = intent.getIntExtra("is_speaking", -1);
                    if (device.getSn().equals(devUdid) && (isSpeaking == 0)) {
                        deviceOffline = false;
                        if (DoorbellApplication.getAppId().equals(appName)) {
                            mAnswer.setEnabled(true);
                            mAnswerLand.setEnabled(true);
                            mAnswer.setBackground(getResources().getDrawable(2131624756));
                            mAnswerLand.setBackground(getResources().getDrawable(2131624756));
                        } else {
                            setTalkState(true);
                        }
                    }
                } else if (DoorbellApplication.ACTION_DEVICE_STATE.equals(intent.getAction())) {

                    String devUdid = intent.getStringExtra("udid");
                    // State broadcasts for other devices are ignored.
                    if (!device.getSn().equals(devUdid)) return;
                    intent.getIntExtra("led_day_night", 0);
                    intent.getIntExtra("led_mode", 0);

                    DoorbellApplication.isWiredType(device.getDeviceType());
                    // A missing ap_nat_type resets apkNatType to -2.
                    apkNatType = intent.getIntExtra("ap_nat_type", -2);

                    if (intent.hasExtra("userNames")) {
                        noneText = intent.getStringExtra("userNames");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String usernames = noneText;
                                // Only a comma-separated list is searched, using the login name up
                                // to any "@".
                                if (usernames != null && usernames.indexOf(",") > 0) {
                                    String ownerLogin = PrefsUtils.getString(context, "login_username", "");
                                    if (ownerLogin.indexOf("@") > 0) {
                                        ownerLogin = ownerLogin.substring(0, ownerLogin.indexOf("@"));
                                    }
                                    if (!TextUtils.isEmpty(ownerLogin)) {
                                        String s = DeviceInfo.findUserName(ownerLogin, noneText);
                                        if (!TextUtils.isEmpty(s)) {
                                            usernameTv.setText(s);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    if (intent.hasExtra("wakeupCount")) {
                        wakeupCount = "" + intent.getIntExtra("wakeupCount", 0);

                    }
                    if (intent.hasExtra("mcu_powerup_time")) {
                        powerUpTime = intent.getStringExtra("mcu_powerup_time");
                    }

                    if (intent.hasExtra("network_status")) {
                        networkStatus = intent.getStringExtra("network_status");
                        // Only short status strings, under 8 characters, are decoded. The two
                        // delays are shown rounded and divided by 100 with integer division, so
                        // 2345.6 gives 2346 / 100 = 23.
                        if (networkStatus != null && networkStatus.length() < 8) {
                            networkStatus = DeviceInfo.decodeNetworkStatus(networkStatus);
                            List<Float> networkStatusInList = DeviceInfo.parseNetworkStatus(networkStatus);
                            if (networkStatusInList != null && networkStatusInList.size() == 2) {
                                relayDelay = networkStatusInList.get(0).toString();
                                cachePath = networkStatusInList.get(1).toString();
                                netStatus1.setText("转发服务起延迟:" + Math.round(networkStatusInList.get(0)) / 100 + "ms");
                                netStatus2.setText("云存储延迟:" + Math.round(networkStatusInList.get(1)) / 100 + "ms");

                            }

                        }
                    }

                    // battery_level packs two bytes: the low byte is the level and the high byte
                    // is the power source. For example, 0x0164 gives source 1 and level 100. A
                    // missing extra reads as 0. Every state broadcast for this device also calls
                    // refreshDeviceStatus().
                    int batteryStatus = intent.getIntExtra("battery_level", 0);
                    // The percentage text is updated, the level stored, and refreshDeviceStatus
                    // rerun before the visibility rules below.
                    mBatteryImg.setImageResource(FileUtils.getBatteryIcon(batteryStatus, device));
                    mBatteryTV.setText(FileUtils.getBatteryPercent(batteryStatus) + "%");
                    DeviceSettingsStore.saveBatteryLevel(LiveViewForTwoWayIntercom.this, device.getSn(), batteryStatus);
                    refreshDeviceStatus();
                    // bits 8-15 of the battery level tell the power source
                    if (((batteryStatus >> 8) & 0xff) == 0) {

                        // Same visibility rules as refreshDeviceStatus, checked here with the
                        // device-type methods.
                        if (DoorbellApplication.hidesBatteryText(device.getDeviceType())) {
                            mBatteryTV.setVisibility(View.GONE);
                        } else {
                            mBatteryTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (DoorbellApplication.isExternalPower(device.getDeviceType())) {
                            mBatteryTV.setVisibility(View.GONE);
                        } else if (DoorbellApplication.isChargeable(device.getDeviceType())) {
                            if ((batteryStatus & 0xff) == 100) {
                                if (DoorbellApplication.hidesBatteryText(device.getDeviceType())) {
                                    mBatteryTV.setVisibility(View.GONE);
                                } else {
                                    mBatteryTV.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mBatteryTV.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (DoorbellApplication.hasNoBattery(device.getDeviceType()))
                        mBatteryTV.setVisibility(View.GONE);

                    // stream_speed is 8 digits: the first four are used while relay is active, the
                    // last four otherwise, so "00120034" gives 12 KB/S on relay and 34 KB/S
                    // otherwise.
                    if (intent.hasExtra("stream_speed") && (intercomActive || DoorbellApplication.isCameraType(device.getDeviceType()) || DoorbellApplication.isIntercomType(device.getDeviceType()))) {
                        String temp = intent.getStringExtra("stream_speed");
                        if (!TextUtils.isEmpty(temp) && temp.length() == 8) {
                            String vpcktinspeed = temp.substring(0, 4);
                            String vpckvalue = temp.substring(4, 8);
                            try {
                                sessionTag = Integer.parseInt(intercomActive ? vpcktinspeed : vpckvalue) + "KB/S";
                                Logger.info(">>>>:", temp + "__" + vpcktinspeed + "__" + vpckvalue + "__" + sessionTag);
                            } catch (Exception e) {

                            }
                        }
                    }
                    DeviceStatus status = DeviceSettingsStore.getStatus(LiveViewForTwoWayIntercom.this, devUdid);
                    if (status != null) {
                        int state = status.getState();
                        // Devices with the dot indicator hide and stop the live dot when the
                        // stored state is 0.
                        if (DoorbellApplication.hasDotIndicator(device.getDeviceType()) && state == 0) {
                            if (dotAnimator != null) {
                                mLiveViewDotViews.setVisibility(View.GONE);
                                if (dotAnimator.isRunning()) {
                                    dotAnimator.cancel();
                                }
                            }
                        }
                    }

                    if (intent.hasExtra("reset_count_pir")) {
                        fileName = intent.getStringExtra("reset_count_pir");
                    }

                } else if (intent.getAction().equals("ACTION_DEVICE_STATE_FAST_STREAMING")) {
                    String devUdid = intent.getStringExtra("sn");
                    if (device.getSn().equals(devUdid)) {
                        fastStreamTime = (System.currentTimeMillis() - startTime);
                        Logger.d(">>>Time fastStream=", "" + fastStreamTime);
                        fastStreamedAt = System.currentTimeMillis();
                    }
                } else if (intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_START")) {
                    String devUdid = intent.getStringExtra("sn");
                    if (device.getSn().equals(devUdid)) {
                        Logger.d(">>>Time preview=", "" + (System.currentTimeMillis() - startTime));
                        lastFrameTime = (System.currentTimeMillis() - startTime);

                    }

                } else if ("ACTION_NEW_EVENT_BD".equals(intent.getAction())) {
                    // A new-event broadcast shows the event dialog unless the app is in the
                    // background, where any visible one is dismissed.
                    eventSn = intent.getStringExtra("sn");
                    cachedUid = intent.getStringExtra("wakeup_type");
                    Device eventDevice = DoorbellApplication.getDeviceBySn(eventSn);
                    if (!DoorbellApplication.appInBackground)
                        showNewEventDialog(eventDevice, cachedUid);
                    else {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                } else if (DoorbellApplication.ACTION_PROPERTIES_RESULT.equals(intent.getAction())) {
                    try {
                        String str = intent.getStringExtra("result");
                        JSONObject jsonObject = new JSONObject(str);
                        boolean flag = false;
                        // If the property result does not include preview_size, the progress bar
                        // hides and every pending handler callback is removed.
                        if (jsonObject.has("udid")
                                && device.getSn().equals(jsonObject.getString("udid"))
                                && jsonObject.has("properties")) {
                            JSONArray jSONArray = jsonObject.getJSONArray("properties");
                            if (jSONArray != null && jSONArray.length() > 0) {
                                for (int idx = 0; idx < jSONArray.length(); idx++) {
                                    JSONObject o = (JSONObject) jSONArray.get(idx);
                                    if (o.has("category")) {
                                        if (o.get("category").equals("preview_size")) {
                                            flag = true;
                                        }
                                    }
                                }
                            }
                        }

                        if (!flag) {
                            mProgressBar.setVisibility(View.GONE);
                            handler.removeCallbacksAndMessages(null);
                        }
                    } catch (Exception e) {

                    }

                } else if (DoorbellApplication.ACTION_SDCARD_RESULT.equals(intent.getAction())) {
                    try {
                        String str = intent.getStringExtra("result");
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.has("udid")) {
                            String udid = jsonObject.getString("udid");
                            // A matching SD card result closes the loading dialog. Success sets
                            // autoAnswer and finishes with action 2; the toast text depends on the
                            // result and on tf_volume.
                            if (device.getSn().equals(udid)) {
                                com.dravivia.doorbell.widget.LoadingDialog.dismiss();
                                int messageRes = 2131821132;
                                if (jsonObject.getInt("err_no") == 0) {
                                    JSONObject vecJa = jsonObject.getJSONObject("info");
                                    int volumeType = vecJa.getInt("tf_volume");
                                    if (volumeType == 0) {
                                        messageRes = 2131820828;
                                    }
                                    autoAnswer = true;
                                    sendCommand(2);
                                } else {
                                    messageRes = 2131821083;
                                }
                                Toast.makeText(LiveViewForTwoWayIntercom.this, messageRes, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {

                    }
                } else if (DoorbellApplication.ACTION_DEVICE_INFO.equals(intent.getAction())) {
                    LiveViewForTwoWayIntercom.this.initDevice(intent);

                }
            }
        }
    }


/**
 * Finishes teardown off the UI thread: it waits on the flags below, saves a cover image, stops the
 * player and the AEC speaker, closes the control socket and posts StopWorkCallback.
 */
static class StopWorkThread extends Thread {
        final LiveViewForTwoWayIntercom activity;
        final int fromWhere;

        StopWorkThread(LiveViewForTwoWayIntercom activity, int fromWhere) {
            super();
            this.activity = activity;
            this.fromWhere = fromWhere;
        }

        @Override
        public void run() {
            // Spin as long as every one of these activity flags is still set
            while (activity.audioReady && activity.isCodecReady && activity.playbackActive &&
                    activity.isMuteRequested && activity.isAudioReceiving && activity.decoderRunning &&
                    activity.isBackPressed && activity.isRemoteActive && activity.isBluetoothOn &&
                    activity.isFullscreen && activity.isAlive2) {
            }
            Logger.d("VVV", "stopWork: flag=" + 1);
            // The cover is written to the cover folder under the device id.
            String localPath = FileUtils.getCachePath(activity)
                    + ServerConfig.liveViewCoverDir
                    + activity.device.getDeviceId() + ".livehome";
            // save2gallery false makes captureSnapshot write the "LiveHome" cover file instead of
            // a gallery image.
            activity.captureSnapshot(localPath, false, 2);
            Logger.d("VVV", "stopWork: flag=" + 2);
            AudioPlayer audioQueue3 = activity.audioQueue3;
            if (audioQueue3 != null) audioQueue3.stop();
            Logger.d("VVV", "stopWork: flag=" + 3);
            activity.stopAECPlay();
            Logger.d("VVV", "stopWork: flag=" + 4);
            DatagramSocket controlSocket = activity.controlSocket;
            if (controlSocket != null) {
                controlSocket.close();
            }
            Logger.d("VVV", "stopWork: flag=" + 5);
            // Posted to the main handler because the final step touches views and may call
            // finish().
            activity.handler.post(new StopWorkCallback(this));
        }

/**
 * Runs on the main thread and applies the action given to sendCommand.
 */
static class StopWorkCallback implements Runnable {
    final StopWorkThread thread;

    StopWorkCallback(StopWorkThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        LiveViewForTwoWayIntercom activity = thread.activity;
        activity.updateVoiceIcons();

        // The closing toast stays up only for a reconnect (action 5).
        if (thread.fromWhere != 5)
            ToastHelper.dismiss();

        if (thread.fromWhere == 2 || thread.fromWhere == 4) {
            activity.finish();
        } else if (thread.fromWhere == 1) {
            activity.mPlayBackground.setVisibility(View.VISIBLE);
            activity.openHistoricalVideos();
        } else if (thread.fromWhere == 5) {
            // Action 5 wakes the device and reconnects P2P, adding back the listener that
            // sendCommand removed.
            DeviceApi.wakeup(activity.device.getDeviceId());
            P2PSession.getInstance(activity).addListener(activity);
            P2PSession.getInstance(activity).disconnectToPeer(activity.device.getDeviceId());
            P2PSession.getInstance(activity).connectToPeer(activity.device.getDeviceId());
        } else {
            activity.mPlayBackground.setVisibility(View.VISIBLE);
        }
    }
}
    }
}

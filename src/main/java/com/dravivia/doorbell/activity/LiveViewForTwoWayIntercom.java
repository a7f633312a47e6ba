package com.dravivia.doorbell.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dravivia.doorbell.media.AudioFrame;
import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.FrameInfo;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.monitor.DeviceMonitor;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.SurfaceViewDrawShape;
import com.dravivia.doorbell.widget.ZoomLayout;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Live view with two-way intercom.
 */
public class LiveViewForTwoWayIntercom extends BaseActivity implements P2PSession.P2PClientCall {

    class ConnectRunnable implements Runnable {
        @Override
        public void run() {
            // The flag is set before the close request goes out, so code that checks it sees the
            // intercom as closed even while the request is still running.
            intercomClosed = true;
            DeviceApi.closeIntercom(device.getSn());
        }
    }

    String sessionId;
    StreamReceiver voicePlayer;
    String cryptKey;
    int videoPort;
    int audioPort;
    int controlPort;
    String firmwareVersion;
    int protocolCodec;
    int callType;
    AudioManager audioManager;
    BluetoothReceiver myReceive;
    Device callerDevice;
    MediaCodec audioDecoder;
    String eventId;
    String eventTime;
    AlertDialog offlineDialog;
    AlertDialog batteryDialog;
    ObjectAnimator soundAnimator;
    AlertDialog noticeDialog;
    AlertDialog confirmDialog;
    AudioPlayer audioPlayer;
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
    Device device;
    String resolutionText;
    private DeviceMonitor deviceMonitor;
    @BindView(R.id.liveViewVoiceViews)
    RelativeLayout liveViewVoiceViews;
    private SurfaceHolder surfaceHolder;
    String downloadSpeedText;
    @BindView(R.id.mActionViews)
    LinearLayout mActionViews;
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
    @BindView(R.id.mTitle)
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
    DatagramSocket videoSocket;
    @BindView(R.id.viewsBattery)
    LinearLayout viewsBattery;
    DatagramSocket controlSocket;
    @BindView(R.id.wakeupCountTV)
    TextView wakeupCountTV;
    @BindView(R.id.wifiLayout)
    RelativeLayout wifiLayout;
    private EZAECSpeaker aecSpeaker;
    StreamReceiver playbackPlayer;
    String deviceIp;
    DatagramSocket audioSocket;
    String localIp;

    final String logTag7 = "VVV";
    final String deviceUid2 = ">>>:RDSession:";
    int sampleRate = 16000;
    private boolean isSpeaking = false;
    private boolean isListening = false;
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
    boolean intercomClosed = false;
    boolean isRecord = false;
    long recordStartTime = 0L;
    boolean isDestroyed = false;
    boolean bluetoothHeadset = false;
    int[] resolutions = new int[0];
    int resolutionIndex = 0;
    private ConcurrentLinkedQueue<byte[]> audioQueue2 = new ConcurrentLinkedQueue<>();
    ConnectRunnable connectRunnable = new ConnectRunnable();
    boolean isFullScreen = false;
    long lastClickTime = 0L;
    Boolean isLedOn = Boolean.FALSE;
    boolean isAnswered = false;
    boolean isAlive = false;
    boolean isAudioEnabled = true;
    boolean isFirstFrame = true;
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
    private ConcurrentLinkedQueue<byte[]> audioQueue = new ConcurrentLinkedQueue<>();
    boolean audioReady = false;
    boolean isVideoReady = false;
    boolean audioCodecInited = false;
    int basePort = 12200;
    long lastSendTime = 0L;
    long lastPacketTime = 0L;
    boolean isPaused = false;
    boolean isClosed = false;
    private ReentrantLock decoderLock = new ReentrantLock();
    List<FrameInfo> frameInfos = new ArrayList<>();
    boolean isJpegReady = false;
    /**
     * '#' marks an optional digit, so 0.5 formats as ".5" and 12.34 as "12.3".
     */
    DecimalFormat speedFormat = new DecimalFormat("#.0");
    long lastSpeedTime = 0L;
    boolean isWakeup = false;
    int wifiLevel = 0;
    int batteryLevel = 0;
    boolean isDebug = false;
    boolean isRemoteSupported = false;
    boolean isLedSupported = false;
    boolean isPanTiltSupported = false;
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
    private final int directionUp = 1, directionDown = 2, directionLeft = 3, directionRight = 4, directionMiddle = 5;
    private boolean isFlipped = false;
    boolean autoAnswer = false;
    boolean isSoundOn = true;
    int videoWidth = 1280;
    int videoHeight = 720;
    boolean isLandscape = false;
    boolean isJpegStarted = false;
    boolean skipHeartbeat = false;

    private View.OnTouchListener remoteTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Any view other than the four arrow buttons sends directionMiddle.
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
            // Pressing starts the pan/tilt command and releasing cancels it. Other actions,
            // including ACTION_CANCEL, do nothing here.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    sendPanTilt(direction);
                    break;
                case MotionEvent.ACTION_UP:
                    cancelPanTilt();
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own press handling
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
            if (message.what == 1) {
                Bundle data = message.getData();
                int panTilt = data.getInt("panTilt");
                sendPanTiltCommand(panTilt);
                // A new Message is built on each pass because the Looper recycles the one being
                // handled once this method returns, so it cannot be sent again. The same Bundle is
                // reused, so the same direction repeats every 1000 ms until pending what=1
                // messages are removed from this handler.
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
        // The new size is stored before this check. A product of 1 or less (zero, 1x1 or a
        // negative side) returns early and leaves the layout untouched, which also avoids dividing
        // by a zero height.
        if (newWidth * newHeight <= 1) {
            return;
        }
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        boolean portrait = getResources().getConfiguration().orientation == 1;
        // The decor view can still report the previous orientation's size, so width and height are
        // swapped to match the current configuration (orientation 1 is portrait).
        if (width > height && portrait || width < height && !portrait) {
            int swap = height;
            height = width;
            width = swap;
        }
        float ratio = (float) videoWidth / videoHeight;
        float windowWidth = width;
        float windowHeight = height;
        // Example with a 1280x720 video (ratio 1.778): in a 1080x1920 portrait window 0.5625 <
        // 1.778, so the height becomes 1080 / 1.778 = 607, giving 1080x607. In a 2340x1080
        // landscape window 2.167 > 1.778, so the width becomes 1080 * 1.778 = 1920, giving
        // 1920x1080.
        if (windowWidth / windowHeight < ratio) {
            height = (int) (windowWidth / ratio);
        } else {
            width = (int) (windowHeight * ratio);
        }
        if (surfaceHolder != null) {
            // The buffer keeps the decoder's pixel size, and the layout params below scale it to
            // the fitted view size.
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
        new Thread() {
            @Override
            public void run() {
                // Polls every 500 ms. The thread ends only once isDestroyed is set, and that is
                // checked at the top of each pass, so it can run up to one interval after
                // destruction. While bluetoothHeadset differs from the A2DP state,
                // switchAudioRoute is called on every pass.
                while (true) {
                    if (isDestroyed) {
                        return;
                    }
                    if (bluetoothHeadset != manager.isBluetoothA2dpOn()) {
                        switchAudioRoute(manager);
                    }
                    // An interrupt is swallowed and does not stop the loop.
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
        // The IR LED is switched off only when its mode is 1 and the view is landscape or the
        // device type is 1. The settings sync then uses the stored login username, or an empty
        // string if none is stored.
        if (device.getIrLedMode() == 1 && (isLandscape || device.getDeviceType() == 1)) {
            DeviceApi.setDeviceParam(device.getSn(), "ir_led", 0);
            String username = PrefsUtils.getString(this, "login_username", "");
            DeviceApi.syncDeviceSettings(username, device.getSn());
        }
    }

    private void showNoticeDialog() {
        // No second dialog is opened while one is showing or after the user has already confirmed
        // once.
        if (noticeDialog != null && noticeDialog.isShowing() || noticeConfirmed) {
            return;
        }
        noticeDialog = new AlertDialog.Builder(this).create();
        noticeDialog.setTitle(getResources().getString(2131821235));
        noticeDialog.setMessage(getResources().getString(2131821234));
        noticeDialog.setButton(-1, getString(2131820684), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The confirmed flag is set before finishing, so a later call does not show the
                // dialog again. The positive button ends the activity with reason 4.
                noticeConfirmed = true;
                finishWithReason(4);
            }
        });
        // This blocks only outside touches. The back key can still cancel the dialog, and
        // cancelling does not set noticeConfirmed.
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }

    /**
     * Receives the device audio stream on the given port.
     */
    private void startAudioReceive(final int port) {
        // The flag is set before the worker thread starts, so callers see audio as receiving right
        // away. The thread clears it when it ends.
        isAudioReceiving = true;
        if (DoorbellApplication.useStreamReceiver) {
            voicePlayer = new StreamReceiver(device.getSn(), new StreamReceiver.Callback() {
                @Override
                public void onReceive(String sn, byte[] data, int length) {
                    // Empty or null input, input arriving after the session has ended, and frames
                    // that fail to parse are all dropped silently.
                    if (data != null && data.length >= 1) {
                        if (isAlive) {
                            AudioFrame frame = AudioFrame.parse(data, cryptKey);
                            if (frame != null) {
                                if (audioReady) {
                                    audioPlayer.addFrame(frame);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onSend(byte[] data, int length) {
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
        audioThread = new Thread() {
            @Override
            public void run() {
                audioSocket = createSocket();
                audioBytes = 0L;
                audioFrames = 0;
                // Datagrams longer than 1600 bytes are cut to the buffer size by DatagramSocket.
                byte[] buffer = new byte[1600];
                // The loop runs only while the session is alive and this activity is on top of
                // ActivityStack. The condition is checked again only after receive returns or
                // throws, so stopping waits for the current receive.
                while (isAlive && ActivityStack.getInstance().getTopActivity() != null
                        && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
                    try {
                        // Unless skipHeartbeat is set, one heartbeat goes to the device port
                        // before every receive.
                        if (!skipHeartbeat) {
                            sendHeartbeat(port, audioSocket);
                        }
                        DatagramPacket packet = new DatagramPacket(buffer, 1600, deviceAddress, port);
                        audioSocket.receive(packet);
                        int length = packet.getLength();
                        byte[] data = packet.getData();
                        if (data != null) {
                            // The data is copied out at the exact received length because the next
                            // receive reuses the same buffer.
                            byte[] received = new byte[length];
                            System.arraycopy(data, 0, received, 0, length);
                            // With StreamReceiver every datagram is counted and handed on. In the
                            // other path only datagrams whose first byte is 0x80 (-128 as a signed
                            // byte) and that parse into a frame are counted.
                            if (DoorbellApplication.useStreamReceiver) {
                                voicePlayer.input(received, length);
                                audioBytes += (long) length;
                                audioFrames++;
                                continue;
                            }
                            if (data[0] == -128) {
                                AudioFrame frame = AudioFrame.parse(received, cryptKey);
                                if (frame != null) {
                                    audioFrames++;
                                    audioBytes += (long) length;
                                    // Frames that parse before audioReady is set are counted but
                                    // dropped, not buffered.
                                    if (audioReady) {
                                        audioPlayer.addFrame(frame);
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                    }
                }
                // On loop exit the receiving flag is cleared, the receiver reference is dropped
                // and the socket is closed, all on this thread.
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
        if (devices != null && devices.size() > 0) {
            Device target = new Device();
            target.setSn(sn);
            // The lookup uses indexOf with a Device that has only its sn set, so whether it
            // matches depends on how Device.equals compares.
            int index = DoorbellApplication.deviceList.indexOf(target);
            if (index >= 0) {
                name = DoorbellApplication.deviceList.get(index).getName();
            } else {
                // The title falls back to the bare resource string when the list is null or empty
                // or the sn is not found.
                name = "";
            }
        } else {
            name = "";
        }
        deviceDialog.setTitle(getResources().getString(2131820792) + name);
        // Button -1 is DialogInterface.BUTTON_POSITIVE, and it ends the activity with reason 2.
        deviceDialog.setButton(-1, getString(2131820544), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                deviceDialog.dismiss();
                finishWithReason(2);
            }
        });
        deviceDialog.setCanceledOnTouchOutside(false);
        deviceDialog.show();
    }
}

package com.dravivia.doorbell.activity;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.monitor.DeviceMonitor;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.stream.AudioPlayer;
import com.dravivia.doorbell.stream.ByteUtils;
import com.dravivia.doorbell.stream.StreamItem;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.ByteConverter;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.util.TouchListener;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.GifView;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.ToastHelper;
import java.io.IOException;
import java.net.DatagramSocket;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class LiveViewForPanTiltDevice extends BaseActivity implements P2PSession.P2PClientCall {
    String natInfo;
    String audioPath;
    String decryptKey;
    int connectState;
    int audioPort;
    AudioManager audioManager;
    int speakPort;
    DeviceEventReceiver networkReceiver;
    Device cachedDevice;
    ObjectAnimator dotAnimator;
    AlertDialog errorDialog;
    AlertDialog confirmDialog;
    AudioPlayer frameSource;
    AlertDialog errorDialog2;
    @BindView(R.id.bottomRemoteViews)
    RelativeLayout bottomRemoteView;
    Thread panThread;
    Thread sendThread;
    Thread audioReceiveThread;
    String currentMode;
    AlertDialog confirmDialog2;
    AlertDialog alertDialog;
    Device device;
    @BindView(R.id.answer)
    ImageButton mAnswer;
    @BindView(R.id.answerLand)
    ImageButton mAnswerLand;
    @BindView(R.id.batteryIcon)
    ImageView mBatteryImg;
    @BindView(R.id.batteryTitle)
    TextView mBatteryTV;
    @BindView(R.id.bottomViews)
    RelativeLayout mBottomViews;
    @BindView(R.id.cl_live_play)
    View mClickView;
    @BindView(R.id.couldStorgeDisableTV)
    TextView mCouldStorgeDisable;
    @BindView(R.id.debugInformationTV)
    TextView mDebugInfoTV;
    @BindView(R.id.goHistoricalEventsLand)
    ImageButton mGoHistoryLand;
    @BindView(R.id.holdTalkTV)
    TextView mHoldTalkTV;
    @BindView(R.id.ledSettingLand)
    ImageButton mLiveViewLEDLand;
    @BindView(R.id.remoteActionViews)
    RelativeLayout mLiveViewLEDViews;
    @BindView(R.id.progressBar)
    RelativeLayout mProgressBar;
    @BindView(R.id.remoteActionViewsLand)
    RelativeLayout mRemoteActionViewsLand;
    @BindView(R.id.remoteLandDisplay)
    ImageButton mRemoteLandDisplay;
    @BindView(R.id.liveViewDeviceNameLand)
    TextView mTextName;
    @BindView(R.id.wiFiSingleTipsLayout)
    TextView mWiFiSingleTips;
    @BindView(R.id.liveViewPanTilt)
    ImageButton mliveViewPanTilt;
    @BindView(R.id.nicerspinnerScreen)
    Spinner niceSpinnerScreen;
    String mcuPowerupTime;
    String networkStatus;
    String area;
    private DeviceMonitor monitor;
    @BindView(R.id.remoteMiddleColorButton)
    GifView remoteMiddleIm;
    String deviceName;
    String connectionId;
    long videoBytes;
    long audioBytes;
    int audioFrames2;
    int audioFrames3;
    DatagramSocket socket;
    final String logTag;
    long eventStartTime;
    boolean isConnected;
    boolean isMicOn;
    boolean isBusy;
    long lastFrameTime;
    boolean isFinishing;
    int[] bitrates;
    int direction;
    private ConcurrentLinkedQueue<byte[]> audioQueue;
    boolean isReady;
    boolean isAudioStreaming;
    boolean isAudioEnabled;
    boolean connected;
    boolean isLocked;
    Handler uiHandler;
    int frameCount3;
    int frameCounter;
    short packetType;
    boolean hasVideo;
    boolean answerEnabled;
    int audioBitrate;
    long bytesPerSecond;
    boolean isActive;
    private ReentrantLock frameLock;
    List<StreamItem> streamItems;
    DecimalFormat decimalFormat;
    long lastFrameTime2;
    boolean isSpeaking;
    int decodedFrameCount;
    boolean isAudioFocused;
    boolean isFourThree;
    boolean isRotated;
    boolean isNightLedOn;
    boolean isMonitoring;
    long lastPlaybackTime;
    int apkNatType;
    String currentSn;
    String firmwareVersion;
    boolean isKeyFrameRequested;
    long decodeIntervalMs;
    boolean hasReceivedData;
    boolean useH265;
    int frameCount;
    boolean isFinishing2;
    private final int CMD_PAN;
    private final int CMD_TILT;
    private final int CMD_STOP;
    private final int CMD_ZOOM;
    private boolean isConfigured;
    boolean bluetoothActive;
    int panPosition;
    int reconnectCount;
    boolean isMuteMode;
    boolean audioPortBound;
    boolean isMotionDetected;
    Handler workHandler;
    boolean isAudioSendRunning;
    long lastCommandTime;
    long commandInterval;
    boolean isAutoConnect;

    class ConnectRunnable implements Runnable {

        @Override
        public void run() {
            exiting = true;
            DeviceApi.notifyDevice(device.getSn());
        }
    }

    /**
     * Sends one pan/tilt key to the device, or queues it when no stream is running yet. Calls that
     * come sooner than commandInterval after the last accepted call are dropped, not delayed.
     * Every packet is built with frame counter 0 and packet type 1.
     */
    public void sendPanTiltCommand(int key) {
        // Drop commands that arrive faster than the current interval
        if (System.currentTimeMillis() - lastCommandTime < commandInterval) {
            return;
        }
        lastCommandTime = System.currentTimeMillis();
        // Unless isAutoConnect is set, the throttle drops to 20 ms. The flag is cleared after one
        // use, so only the first command after it was set keeps the earlier interval.
        if (!isAutoConnect) {
            commandInterval = 20;
        }
        isAutoConnect = false;
        if (isAudioStreaming) {
            isAudioSendRunning = false;
            frameCounter = 0;
            packetType = 1;
            // Clearing isAudioEnabled also ends both startPanLoop and startTiltLoop threads,
            // because their loops run only while it is true.
            isAudioEnabled = false;
            byte[] body = ByteConverter.intToBytes(key, 4);
            if (body != null && body.length > 0) {
                try {
                    // Payload layout is 12 zero bytes followed by the 4-byte key. For example, a
                    // 4-byte key gives a 16-byte buffer with the key at offsets 12 to 15.
                    byte[] drop = new byte[body.length + 12];
                    System.arraycopy(body, 0, drop, 12, body.length);
                    byte[] pkt = ByteUtils.buildPacket(drop, frameCounter, packetType, 0x73);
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
            byte[] data = ByteUtils.buildPacket(pkt, frameCounter, packetType, 0x73);
            // Queued here instead of sent, because the P2P session only carries pan/tilt data once
            // isAudioStreaming is true.
            audioQueue.add(data);
        }
    }


    /**
     * In landscape, back only returns to portrait. The view closes only from portrait.
     */
    @OnClick(R.id.back)
    void backOnClick() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finishAfterError();
        }
    }

    @OnClick(R.id.closeRemote)
    @SuppressLint("SourceLockedOrientationActivity")
    void closeRemoteView() {
        bottomRemoteView.setVisibility(View.GONE);
        mBottomViews.setVisibility(View.VISIBLE);
        mliveViewPanTilt.setBackgroundResource(R.drawable.selector_pantilt_on);
    }

    /**
     * Starts a thread that sends a mode-2 sync packet every 2000 ms. It runs until
     * isMotionDetected or isAudioEnabled turns false, and p2pReceiveDataCall clears both on the
     * first data. The thread is kept only in a local variable, so these flags are the only way to
     * stop it.
     */
    public void startPanLoop(int direction, DatagramSocket socket) {
        isMotionDetected = true;
        Thread sendThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (isMotionDetected && isAudioEnabled) {
                        // An IOException or JSONException from one send ends the loop for good. It
                        // is not retried on the next tick.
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
     * Same as startPanLoop, but sends mode 1 and is gated by audioPortBound instead of
     * isMotionDetected.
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

    public void startMonitor() {
        monitor = new DeviceMonitor(this);
        monitor.start();
    }


    @OnClick(R.id.goFullScreen)
    @SuppressLint("SourceLockedOrientationActivity")
    void goFullScreen() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // When the orientation flips, the pan/tilt panel closes and the normal bottom bar comes
        // back, so the two are never shown together.
        if (bottomRemoteView.getVisibility() == View.VISIBLE) {
            bottomRemoteView.setVisibility(View.GONE);
            mBottomViews.setVisibility(View.VISIBLE);
            mliveViewPanTilt.setBackgroundResource(R.drawable.selector_pantilt_on);
        }
    }

    @OnClick(R.id.goHistoricalEvents)
    void goHistoricalEvents() {
        // Set before the branch, so it stays set even when the firmware check below returns early.
        isFinishing2 = true;
        // While a connection is pending or streaming, older firmware on affected models blocks
        // history. Otherwise the live session is stopped with reason 1 first. With no session,
        // history opens at once.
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

    @OnClick(R.id.goHistoricalEventsLand)
    void goHistoricalEventsLand() {
        // On models with LED support this landscape button toggles the IR LED instead of opening
        // history.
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

    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finishAfterError();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout(newConfig);
        // The preview size is applied again after every layout switch, because the layout change
        // alters the available area.
        setPreviewSize(panPosition, reconnectCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The monitor and audio routing are set up before the layout is inflated. Views are used
        // only after ButterKnife.bind.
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
        // A true result from parseIntent ends setup here, before receivers are registered or the
        // peer is connected.
        if (parseIntent(getIntent())) return;

        if (device != null && DoorbellApplication.hidesCenterButton(device.getType())) {
            remoteMiddleIm.setVisibility(View.GONE);
        } else {
            remoteMiddleIm.setVisibility(View.VISIBLE);
            remoteMiddleIm.setGifResource(R.drawable.pantilt_camera_button);
            remoteMiddleIm.play();
        }
        updateScreenMargin();
        setupPlayViewAndSurface();
        initDotAnimator();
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
            public void onLongPress() {
                // Debug info can only be toggled in master mode
                if (PrefsUtils.getInt(LiveViewForPanTiltDevice.this, "MASTER", 0) == 1) {
                    mDebugInfoTV.setVisibility(mDebugInfoTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onSingleTap() {

            }

            @Override
            public void onDoubleTap() {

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

        // Talk mode 1 uses tap-to-toggle speak buttons. Any other mode uses hold-to-talk through
        // touch listeners, and shows the hold hint.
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
            // The AP-mode tip hides itself after 5 s. onDestroy removes this callback if the view
            // closes first.
            uiHandler.postDelayed(() -> hideWifiTips(), 5000);
        }

        P2PSession.getInstance(this).addListener(this);
        // Any existing session for this serial number is dropped before reconnecting, so data
        // always comes from a fresh connection.
        P2PSession.getInstance(this).disconnectToPeer(device.getSn());
        P2PSession.getInstance(this).connectToPeer(device.getSn());
        Logger.log(">>>>>#", "连接的SN=" + device.getSn());

        if (device.getScreenMode() == 1) {
            setupScreenSpinner();
        } else {
            niceSpinnerScreen.setVisibility(View.GONE);
        }

        // Some models show only the battery icon. Others hide both the icon and the percentage
        // text.
        if (DoorbellApplication.showsBatteryIconOnly(device.getType())) {
            mBatteryTV.setVisibility(View.GONE);
        } else if (DoorbellApplication.hidesBattery(device.getType())) {
            mBatteryImg.setVisibility(View.GONE);
            mBatteryTV.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isReady = false;

        releaseMonitor();

        isFinishing = true;

        ToastHelper.cancel();
        LoadingDialog.dismiss();

        DoorbellApplication.liveViewCache.clear();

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

        // Pending UI callbacks are removed so that none runs against a destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        // Switch to the live view that fits the next device
        if (cachedDevice != null) {
            Intent intent = new Intent();
            if (DoorbellApplication.isAmbaDevice(cachedDevice)) {
                intent.setClass(this, LiveViewForAMBADevice.class);
            } else if (DoorbellApplication.isArgusDevice(cachedDevice)) {
                // An Argus device with talk mode 1 opens this class again. Other Argus devices
                // open LiveViewForArgus.
                if (cachedDevice.getTalkMode() == 1) {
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

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The IR LED is switched off on pause unless the model is meant to keep it on. Any
            // exception in this block is swallowed, so the pause always completes.
            if (!DoorbellApplication.keepsLedOnPause(device.getType()) && device.getLedSupport() == 1) {
                turnOffIrLed();
            }
            stopWork(2);
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }

        } catch (Exception ignored) { }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTextName.setText(device.getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        DeviceInfo.release();
        // 释放音频资源和系统音频设置
        if (audioManager != null) {
            // Restores normal audio mode and the earpiece route, and ends any Bluetooth SCO link
            // that the live talk opened.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
            if (audioManager.isBluetoothScoOn()) {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
        }
    }

    /**
     * networkReceiver must already be created, because it is registered as-is.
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

        registerReceiver(networkReceiver, intentFilter);//动态注册广播接收
    }

    @Override
    public void p2pConnected(String sn, boolean isConnected) {
    }

    @Override
    public void p2pReceiveDataCall(String serialNum, byte[] resultByte, int dataLen) throws IOException, JSONException {
        if (resultByte != null && decryptKey != null) {
            ByteUtils data = ByteUtils.parse(resultByte, decryptKey);
            if (data == null) {
                return;
            }
            hasReceivedData = true;

            // Once a type 100 frame is seen, H.265 stays selected for the rest of the session.
            if (!useH265) {
                if (data.getType() == 100) {
                    useH265 = true;
                }
            }
            // Types 96, 95, 100 and 105 count as received frames. Type 95 is not added to the byte
            // totals below.
            if (data.getType() == 96 || data.getType() == 95 || data.getType() == 100 || data.getType() == 105) {
                frameCount++;
            }

            // First data after a connect request: switch to streaming and report stats
            if (isAudioEnabled) {
                isAudioStreaming = true;
                isAudioEnabled = false;
                audioPortBound = false;
                isMotionDetected = false;
                socket = createUdpSocket();
                // Example: lastPlaybackTime 5000 and 40 frames counted give a duration of 4960.
                long videoPtsDuration = lastPlaybackTime - audioFrames2;
                sendHeartbeat(videoBytes, audioFrames2, videoPtsDuration, decodedFrameCount, decodedFrameCount, socket, speakPort);
            }

            // The UDP send thread starts only once per view. The receive thread is skipped when
            // monitoring is already running. The socket made here replaces the one created just
            // above.
            if (!isRotated) {
                isRotated = true;
                socket = createUdpSocket();
                startUdpSendThread(socket, speakPort);
                if (!isMonitoring) {
                    startReceiveThread(socket, speakPort);
                }
            }

            // Types 96, 100 and 105 add to the video totals. Types 97, 101 and 103 add to the
            // audio totals, counting whole packet length.
            if (data.getType() == 96 || data.getType() == 100 || data.getType() == 105) {
                videoBytes += resultByte.length;
                audioFrames2++;
            } else if (data.getType() == 97 || data.getType() == 101 || data.getType() == 103) {
                audioBytes += resultByte.length;
                audioFrames3++;
            } else if (data.getType() == 95) {
                if (data.getItems() != null) {
                    data.getItems().size();
                }
            }
            if (frameSource != null) {
                // When adjustResolutionFromFrame changes frameCount3, this frame is not fed to the
                // player.
                int frameCounterVal = frameCount3;
                adjustResolutionFromFrame(data);
                if (frameCounterVal == frameCount3) {
                    frameSource.feed(data);
                }
            }
            // Cleared after every packet, so the block that stops the sync loops runs at most once
            // per connect request.
            isAudioEnabled = false;
        }
    }

    public void releaseMonitor() {
        if (monitor != null) {
            monitor.stop();
        }
    }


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

    @OnClick(R.id.remoteMiddleColorButton)
    @SuppressLint("SourceLockedOrientationActivity")
    void remoteMiddleButton() {
        // The reset dialog is not shown while a command is busy.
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
     * The snapshot is saved on a background thread, under a name made from the current time in
     * milliseconds. The progress bar is shown first.
     */
    void takeScreenshot() {
        mProgressBar.setVisibility(View.VISIBLE);
        Thread myThread = new Thread() {//创建子线程
            @Override
            public void run() {
                final String image = ServerConfig.liveHomeSdcardDir + System.currentTimeMillis() + ".jpg";
                saveSnapshot(image, true, 1);
            }
        };
        myThread.start();//启动线程
    }

}

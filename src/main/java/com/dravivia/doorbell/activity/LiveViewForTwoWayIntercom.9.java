package com.dravivia.doorbell.activity;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.dravivia.androidaec.EZAECSpeaker;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.monitor.DeviceMonitor;
import com.dravivia.doorbell.stream.ByteUtils;
import com.dravivia.doorbell.stream.FramePlayer;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.TouchListener;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.ToastHelper;
import java.io.IOException;
import java.net.DatagramSocket;
import java.text.DecimalFormat;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONException;

/**
 * 双向对讲摄像头界面
 */
public class LiveViewForTwoWayIntercom extends BaseActivity implements P2PSession.P2PClientCall {

	String peerAddress;
	String cryptKey;
	int peerPort;
	int connectState;
	int retryCount;
	AudioManager audioManager;
	DeviceStateReceiver connectivityReceiver;
	Device currentDevice;
	AlertDialog confirmDialog;
	AlertDialog permissionDialog;
	AlertDialog errorDialog;
	FramePlayer audioQueue3;
	Thread audioSendThread;
	@BindView(R.id.bottom_remote_view)
	RelativeLayout bottomRemoteView;
	Thread audioThread;
	Thread heartbeatThread3;
	AlertDialog timeoutDialog;
	AlertDialog deviceDialog;
	Thread decodeThread;
	String channelName;
	String deviceName;
	Device device;
	String alias;
	private DeviceMonitor mediaSession;
	String devicePassword;
	@BindView(R.id.answer)
	ImageButton mAnswer;
	@BindView(R.id.answer_land)
	ImageButton mAnswerLand;
	@BindView(R.id.battery_album)
	ImageView mBatteryImg;
	@BindView(R.id.battery_txt_album)
	TextView mBatteryTV;
	@BindView(R.id.bottom_views)
	RelativeLayout mBottomViews;
	@BindView(R.id.liveview_onclick)
	View mClickView;
	@BindView(R.id.could_storage_disable)
	TextView mCouldStorgeDisable;
	@BindView(R.id.debugInfo)
	TextView mDebugInfoTV;
	@BindView(R.id.history_event_land)
	ImageButton mGoHistoryLand;
	@BindView(R.id.live_view_led_land)
	ImageButton mLiveViewLEDLand;
	@BindView(R.id.live_view_led_render2)
	RelativeLayout mLiveViewLEDViews;
	@BindView(R.id.p2p_layout)
	RelativeLayout mProgressBar;
	@BindView(R.id.screenshot_land)
	ImageButton mScreenLand;
	@BindView(R.id.textViewName)
	TextView mTextName;
	@BindView(R.id.wifi_single_tips)
	TextView mWiFiSingleTips;
	@BindView(R.id.niceSpinner_screen)
	Spinner niceSpinnerScreen;
	String fileName;
	String cachePath;
	long videoBytes;
	long audioBytes;
	int bufferSize2;
	int audioFrames2;
	DatagramSocket controlSocket;
	DatagramSocket audioSocket;
	private EZAECSpeaker aecSpeaker;
	String powerUpTime;
	String wakeupCount;
	final String logTag;
	long startTime;
	boolean isConnected;
	boolean autoFinish;
	long lastHeartbeat;
	boolean isDestroyed;
	ReleaseTask releaseTask;
	boolean isAlive;
	boolean p2pConnected;
	boolean intercomActive;
	boolean isLandscape;
	Handler handler;
	int frameCount2;
	boolean isFullscreen;
	private ConcurrentLinkedQueue<byte[]> audioDataQueue;
	boolean isRemoteActive;
	int audioMode;
	long firstTs;
	boolean isDeviceOnline;
	private ReentrantLock queueLock;
	boolean intercomClosed;
	DecimalFormat rateFormat;
	long iVideoTs;
	boolean bLedStatus;
	int decodedVideoFrames;
	int decodedAudioFrames;
	boolean autoRefresh;
	boolean fastPath;
	boolean speakerOn;
	boolean isAlive2;
	long bufferedBytes;
	String networkStatus;
	boolean isRecording;
	long lastFrameTime;
	boolean firstFrameReceived;
	int keyFrameCount;
	boolean isMuted;
	private final int directionMiddle;
	boolean isPaused;
	int connectStep;
	int retryCounter;
	boolean previewStarted;
	boolean cloudStorageOk;
	boolean isClosed;

	class ReleaseTask implements Runnable {
		@Override
		public void run() {
			LiveViewForTwoWayIntercom intercom = LiveViewForTwoWayIntercom.this;
			// The flag is set before the release request is sent.
			intercom.released = true;
			DeviceApi.release(intercom.device.getSn());
		}
	}

	/** 切换全屏：云台设备切换底部控制栏，其它设备切换横竖屏 */
	@OnClick(R.id.fullscreen)
	@SuppressLint("SourceLockedOrientationActivity")
	void goFullScreen() {
		// Pan-tilt devices swap the two bottom bars, leaving exactly one visible; other devices
		// toggle orientation.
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

	@OnClick(R.id.history_event_land)
	void goHistoricalEventsLand() {
		// Light models with light support open LED settings; everything else takes a snapshot.
		if (DoorbellApplication.isLightModel(device.getModel()) &&
				device.getLightSupport() == 1) {
			showLedSettings();
		} else {
			takeSnapshot();
		}
	}

	/**
	 * connectivityReceiver must be assigned before this is called.
	 */
	public void registerReceivers() {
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
		registerReceiver(connectivityReceiver, filter);
	}

	/** 跳转到 LED 灯设置 */
	@OnClick(R.id.live_view_led_land)
	void ledSettingLandscape() {
		showLedSettings();
	}

	@OnClick(R.id.back_view)
	void ledSettingPortrait() {
		showLedSettings();
	}

	/**
	 * 释放定时器
	 */
	public void releaseTimer() {
		// Does nothing when mediaSession is null.
		if ( this.mediaSession != null )
		{
			this.mediaSession.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// In landscape, back only returns to portrait; a second press finishes.
		if (LiveViewForTwoWayIntercom.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//横屏
			LiveViewForTwoWayIntercom.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			finishAfterDelay();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout for the new orientation is applied before the surface is resized.
		super.onConfigurationChanged(newConfig);
		applyOrientationLayout(newConfig);
		adjustSurfaceSize(connectStep, retryCounter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNetworkMonitor();
		initDialogs();
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		setAudioManager(audioManager);
		configureAudio(audioManager);
		lastHeartbeat = System.currentTimeMillis();
		setContentView(R.layout.activity_live_intercom);
		ButterKnife.bind(this);
		// Views are bound first so checkIntentValid can use them; on an early return no receiver
		// is registered and no session starts.
		if (checkIntentValid(getIntent())) return;
		adjustLayoutMargins();
		initPlayer();
		initRemoteState();
		// The receiver must exist before registerReceivers passes it to registerReceiver.
		connectivityReceiver = new DeviceStateReceiver();
		registerReceivers();
		// Checked after registration, so finishing here still leaves the receiver for onPause to
		// unregister.
		if (device == null) {
			finish();
			return;
		}
		initDevice(null);
		setupRemoteListener();
		startStreaming();
		detectNatType();
		// Only double-tap has an effect, and only when the MASTER preference is 1.
		mClickView.setOnTouchListener(new TouchListener(new TouchListener.TouchCallback() {
			@Override
			public void onDoubleClick() {
				// 仅 MASTER 模式下切换调试信息的显示
				if (PrefsUtils.getInt(LiveViewForTwoWayIntercom.this, "MASTER", 0) == 1 ) {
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
		// retryCount takes the first element of the screen size array.
		retryCount = DisplayUtils.getScreenSize(this)[0];
		mAnswer.setOnClickListener(view -> onAnswerClick(view));
		mAnswerLand.setOnClickListener(view -> onAnswerLandClick(view));
		if (device.getWeakSignal() == 1) {
			mWiFiSingleTips.setText(R.string.wifi_signal_poor_time2);
			mWiFiSingleTips.setVisibility(View.VISIBLE);
			mCouldStorgeDisable.setVisibility(View.GONE);
			// The tip hides after 5000 ms; onDestroy removes this callback if the screen closes
			// first.
			handler.postDelayed(() -> hideWifiSingleTips(), 5000L);
		}
		String uid = device.getSn();
		// The listener is added before connecting so no callback from the new connection is
		// missed, and any earlier session to the same SN is dropped first.
		P2PSession.getInstance(this).addListener(this);
		P2PSession.getInstance(this).disconnectToPeer(uid);
		P2PSession.getInstance(this).connectToPeer(uid);
		Logger.d(">>>>>#", "连接的SN=" + device.getSn());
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
		// Flags are cleared before dialogs are dismissed and callbacks removed, so code that
		// checks them stops early.
		isAlive = false;
		releaseTimer();
		// 设置已销毁标志
		isDestroyed = true;
		ToastHelper.cancel();
		LoadingDialog.dismiss();
		DoorbellApplication.sessionCache.clear();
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
			Intent intent = new Intent();
			if (DoorbellApplication.isAmbaDevice(currentDevice)) {
				intent.setClass(LiveViewForTwoWayIntercom.this, LiveViewForAMBADevice.class);
			}
			else if (DoorbellApplication.isArgusDevice(currentDevice)) {
				if(device.getPanTilt() == 1) {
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
		// Every exception is swallowed, so a failed settings send or unregister does not break
		// pausing.
		try {
			if (!DoorbellApplication.isNoLightModel(device.getModel()) &&
					device.getLightSupport() == 1) {
				applyDeviceSettings();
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
		// Restores normal audio mode, turns the speaker off and ends Bluetooth SCO if it was on.
		super.onStop();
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
		// The progress view is shown on the UI thread before capture starts on a background
		// thread.
		mProgressBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// The file name is the current millisecond time, so two snapshots in the same
				// millisecond share a name.
				captureSnapshot(ServerConfig.liveHomeSdcardDir + System.currentTimeMillis() + ".jpg", true, 1);
			}
		}.start();
	}
	//p2p 连接回调
	@Override
	public void p2pConnected(String sn, boolean state) {
		Logger.d("p2pReceiveDataCall", "p2pConnected=" + state);
	}
	//接收数据回调
	@Override
	public void p2pReceiveDataCall(String s, byte[] data, int len) throws IOException, JSONException {
		// Packets are dropped until both the data and the session key are present, and again when
		// parsing yields null.
		if (data != null && cryptKey != null) {
			ByteUtils message = ByteUtils.parse(data, cryptKey);
			if (message == null) {
				return;
			}
			// Only set, never cleared here, by the first type 100 packet.
			if (!firstFrameReceived && message.getType() == 100) {
				firstFrameReceived = true;
			}
			// Type 95 is counted here but not in the byte statistics below.
			if (message.getType() == 96 || message.getType() == 95 || message.getType() == 100 || message.getType() == 105) {
				keyFrameCount++;
			}
			// One-shot: the flag is cleared inside, so the socket and heartbeat are set up once
			// per time something else sets it.
			if (intercomActive) {
				p2pConnected = true;
				intercomActive = false;
				cloudStorageOk = false;
				isClosed = false;
				controlSocket = createSocket();
				sendHeartbeat(videoBytes, bufferSize2, bufferedBytes - bufferSize2, decodedVideoFrames, decodedVideoFrames, controlSocket, connectState);
			}
			// fastPath is never reset here, so audio receive starts only on the first parsed
			// packet; sending also needs isAlive2 to be false at that moment.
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
				// Counts data.length, the whole array, not the len argument.
				videoBytes += data.length;
				bufferSize2++;
			} else if (message.getType() == 97 || message.getType() == 101 || message.getType() == 103) {
				audioBytes += data.length;
				audioFrames2++;
			} else if (message.getType() == 95) {
				if (message.getList() != null) {
					message.getList().size();
				}
			}
			if (audioQueue3 != null) {
				// handleMessage2 is expected to change frameCount2 when it consumes the packet.
				int n = frameCount2;
				handleMessage2(message);
				// 未被 handleMessage2 处理的包交给播放器
				if (n == frameCount2) {
					audioQueue3.push(message);
				}
			}
			// Cleared on every parsed packet, whether or not the branch above ran.
			intercomActive = false;
		}
	}

	@OnClick(R.id.screenshot_land)
	void screenShotLand() {
		takeSnapshot();
	}

	/** 截图 */
	@OnClick(R.id.screenshot)
	void screenShotPorit() {
		takeSnapshot();
	}

	/** 语音开关 */
	@OnClick(R.id.voice_on_off)
	void setVoiceOnOrOffLand() {
		toggleVoice();
	}

	@OnClick(R.id.voice_on_off_watch)
	void setVoiceOnOrOffPorit() {
		toggleVoice();
	}

	/** 预览窗口大 */
	void setPreviewSizeLarge() {
		// preview_size 1 is the large window and 0 the small one; pending frames are cleared after
		// the request.
		DeviceApi.setParam(device.getSn(),"preview_size", 1);
		clearPendingFrames();
	}

	/** 预览窗口小 */
	void setPreviewSizeSmall() {
		DeviceApi.setParam(device.getSn(),"preview_size", 0);
		clearPendingFrames();
	}

	@OnClick(R.id.wifi_single_tips)
	void setWiFiSignalPoorGone() {
	}
}

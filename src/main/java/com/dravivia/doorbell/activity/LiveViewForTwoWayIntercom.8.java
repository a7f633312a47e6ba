package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import com.dravivia.androidaec.EZAECSpeaker;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.framing.prefix.PacketPrefixer;
import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.ByteUtils;
import com.dravivia.doorbell.media.EncodedFrame;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.monitor.DeviceMonitor;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.ZoomLayout;
import com.dravivia.nat.Nat;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveViewForTwoWayIntercom extends BaseActivity
	implements P2PSession.P2PClientCall {

	@BindView(R.id.surfaceView)
	SurfaceView mSurfaceView;
	
	@BindView(R.id.rl_surfaceView)
    RelativeLayout mPlayViews;
	
	@BindView(R.id.rl_titleView)
	RelativeLayout mTitleViews;
	
	@BindView(R.id.rl_infoView)
    RelativeLayout mInfoViews;
	
	@BindView(R.id.jpegLayout)
	RelativeLayout jpegLayout;
	
	@BindView(R.id.ll_actionViews)
	LinearLayout mActionViews;
	
	@BindView(R.id.rl_bottomViews)
    RelativeLayout mBottomViews;
	
	@BindView(R.id.viewBottomBG)
	View mBottomViewsBG;

	@BindView(R.id.rl_tipsView)
    RelativeLayout mTipsViews;

	@BindView(R.id.rl_progressBar)
    RelativeLayout mProgressBar;
	
    @BindView(R.id.ibtn_fullScreen)
    ImageButton mFullScreen;
    
    @BindView(R.id.ibtn_screenOritation)
    ImageButton mScreenLand;
    
    @BindView(R.id.ibtn_answerLand)
    ImageButton mAnswerLand;
    
    @BindView(R.id.ibtn_goHistoryLand)
    ImageButton mGoHistoryLand;
    
    @BindView(R.id.ibtn_exitFullScreen)
    ImageButton mExitFullScreen;
    
    @BindView(R.id.tv_waitResponse)
    TextView mSpeakTimeCount;
    
    @BindView(R.id.ibtn_answer)
    ImageButton mAnswer;
    
    @BindView(R.id.ibtn_voiceSpeaker)
    ImageButton mVoice;
    
    @BindView(R.id.ibtn_liveViewLEDLand)
    ImageButton mLiveViewLEDLand;
    
    @BindView(R.id.ibtn_voiceSpeakerLand)
    ImageButton mVoiceLand;
    
    @BindView(R.id.tv_tips_waitResponse)
    TextView mSpeakTimeCountLand;
    @BindView(R.id.tv_deviceName)
    TextView mDeviceAlias;
    @BindView(R.id.textName)
    TextView mTextName;
	@BindView(R.id.myZoomLayout)
	ZoomLayout myZoomLayout;

	@BindView(R.id.bottomRemoteView)
	RelativeLayout bottomRemoteView;
	@BindView(R.id.myJpegZoomLayout)
	ZoomLayout myJpegZoomLayout;
	
	@BindView(R.id.spinner_play_setting_screen)
    Spinner niceSpinnerScreen;
	
    @BindView(R.id.tv_wake_up_count)
    TextView wakeupCountTV;

    @BindView(R.id.topInfos)
    LinearLayout topInfos;
    
    
    @BindView(R.id.views_battery)
    LinearLayout viewsBattery;

	DatagramSocket audioSocket;

	InetAddress deviceAddress;

	String cryptKey;

	// pt地址
    private final int directionUp;
    private final int directionLeft;
    private final int directionRight;
    private final int directionMiddle;

	/**
	 * 锁对象
	 */
	private ReentrantLock stateLock;

    private ConcurrentLinkedQueue<byte[]> audioQueue2;
	
    AudioPlayer audioQueue3;
	
    List<EncodedFrame> audioFrames;
	
	private EZAECSpeaker aecSpeaker;

	long videoBytes;

	long bufferedBytes;
	
	long lastReceiveTime;

	int decodedVideoFrames;
	
	long lastFrameTime2;

	long startTime;

	int bufferSize2;
    int retryCount;

    int playMode;
	
    boolean audioReady;
    
    boolean intercomActive;
    
    boolean audioMuted;
	boolean isCodecReady;


	boolean cloudStorageOk;
	
	boolean audioCodecInited;
	
	boolean voiceOn;

    BitmapFactory.Options bitmapOptions;

	int landscapeMargin;
	
    boolean bluetoothHeadset;
	
    boolean isClosed;
    
    boolean isBluetoothOn;
    
    boolean isAutoScale;

	boolean isPanTiltRunning;
	long lastCommandTime;
	
	String wakeupCount;
	
	Thread keepAliveThread;
		
	boolean p2pConnected;
	
	boolean autoFinish;
	
	private DeviceMonitor mediaSession; 
	
	Thread heartbeatThread3;
	
	DecimalFormat rateFormat;
	
		
	boolean isBackPressed;
	
	Handler handler;
	
    boolean fastPath;

	Device device;

	final String deviceUid2;
    String deviceUid;
    String deviceName;
    String statusText;
    String speedText;
    

    int audioMode;
    boolean isCryptSocket;
    int devNatType;
    int apkNatType;

    ConnectRunnable refreshTask;
    
    String noneText;

	int refreshIntervalMs;
	
	String powerUpTime;

	int errorCode;
	short codecId;
	
	
	class ConnectRunnable implements Runnable{
		@Override
		public void run() {
			intercomClosed = true;
			DeviceApi.stopLive(device.getSn());
		}
	}

/**
 * Starts the keep-alive thread for this socket. isBackPressed stays true while it runs and is
 * cleared when the thread ends.
 */
private void startAudioReceive(final DatagramSocket socket,
		final int sendMode) {
	isBackPressed = true;
	fastPath = true;
	
	// Ticks every 100 ms and sends a heartbeat once the interval has passed: every 5000 ms with
	// P2P, every 1000 ms without.
	keepAliveThread = new Thread() {
		@Override
		public void run() {
			long flowCount = videoBytes;
			// Starting at 4500 makes the first heartbeat come early. Without P2P it goes after one
			// tick (4600 >= 1000); with P2P it goes after five ticks (5000).
			int duration = 4500;

				for (;;) {
					// The thread ends once neither the intercom nor P2P is active, or once another
					// activity is on top, so it stops after the screen is left.
					if ((!intercomActive && !p2pConnected)
							|| ActivityStack.getInstance().currentActivity() == null
							|| !(ActivityStack.getInstance().currentActivity() instanceof LiveViewForTwoWayIntercom)) {
						isBackPressed = false;
						return;
					}
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException ie) {
						// An interrupt does not stop the loop, and that tick is not added to
						// duration.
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

					int bufferSize = bufferSize2;
					// This is the part of bufferedBytes beyond bufferSize2, as read at this
					// moment.
					long bufferedSize = bufferedBytes - bufferSize;
					int frames = decodedVideoFrames;

					// 发送保持连接请求
					try {
						sendHeartbeat(flowCount, bufferSize,
									bufferedSize, frames, frames, socket,
									sendMode);
						// The baseline moves only after a successful send, so after a failed send
						// the next heartbeat measures from the same baseline.
						flowCount = videoBytes;
					} catch (IOException | JSONException e) {
						// the next round sends again
					}
					// Reset even when the send failed, so the retry waits a full interval.
					duration = 0;
				}
		}
	};
	keepAliveThread.start();

}

/**
 * Builds one "sync" JSON request and sends it as a single UDP datagram to deviceAddress:port.
 * "from" is 1 for the primary loop and 2 for the secondary loop.
 */
private void sendSyncPacket(final int port, final DatagramSocket socket,
		final int from) throws IOException, JSONException {
	
	JSONObject localJSONObject = new JSONObject();
	
	localJSONObject.put("cmd", "sync");
	localJSONObject.put("udid", DoorbellApplication
			.getUdid());
	localJSONObject.put("peer", device.getSn());
	localJSONObject.put("type", "udp");
	
	if (DoorbellApplication.kcpEnabled) {
		localJSONObject.put("kcp_enable", 1);
	}
	
		// The signature is "0" followed by the hash of signKey + udid + "sync"; keep this order
		// and the literal.
		String k = "0"
				+ FileUtils.hash(DoorbellApplication.signKey
						+ DoorbellApplication
								.getUdid() + "sync");
		localJSONObject.put("k", k);
	
	localJSONObject.put("from", from);
	
	byte[] arrayOfByte = localJSONObject.toString()
			.getBytes();
	PacketPrefixer localPacketPrefixer = new PacketPrefixer(
			arrayOfByte);
	// The request goes out with the NO_PRE prefix mode.
	byte[] pkgBufferUdp = localPacketPrefixer.applyPrefix(
			PacketPrefixer.PrefixMode.NO_PRE, 0);
	DatagramPacket sendDp = new DatagramPacket(
			pkgBufferUdp,
			pkgBufferUdp.length, deviceAddress, port);
	Logger.d("VVV", "发送的数据sync="+localJSONObject.toString());
	
	socket.send(sendDp);
	
}

/**
 * Drops the command if it comes within 1000 ms of lastCommandTime.
 */
public void sendPanTiltCommand(int direction) {

	if((System.currentTimeMillis()-lastCommandTime)<1000){
		return;
	}
	
	if(p2pConnected){
		isPanTiltRunning = false;
		errorCode = 0;
		codecId = 1;
		// With P2P this clears intercomActive, which also ends both sync loops at their next
		// check.
		intercomActive = false;
		
				byte[] itemBytes = FileUtils.intToBytes(
						direction, 4);
				
				if ((itemBytes != null)
						&& (itemBytes.length > 0)) {
					try {
						// The payload is 16 bytes: 12 zero bytes, then the 4-byte direction at
						// offset 12, packed as frame type 115.
						byte[] item = new byte[itemBytes.length + 12];
						System.arraycopy(itemBytes, 0, item, 
								12, itemBytes.length);
						byte[] sendData = ByteUtils.packFrame(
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
		byte[] itemBytes = FileUtils.intToBytes(direction, 4);
		
		
		byte[] item = new byte[itemBytes.length + 12];
		System.arraycopy(itemBytes, 0, item, 12,
				itemBytes.length);
		byte[] sendData = ByteUtils.packFrame(item, errorCode,
				codecId, 115);
		// Without P2P the frame is only queued on audioQueue2 for whoever drains that queue.
		audioQueue2.add(sendData);
	}
}

/**
 * 指令直接通过udp发送
 */
public void startSecondarySync(final int port, final DatagramSocket socket) {

	// Clearing isClosed, or clearing intercomActive, stops this loop at its next 2-second check.
	isClosed = true;

	new Thread() {
		@Override
		public void run() {
			try {
				for (; ; ) {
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

	// Same loop as the secondary sync, but it sends with from=1 and is controlled by
	// cloudStorageOk.
	cloudStorageOk = true;

	new Thread() {
		@Override
		public void run() {
			try {
				for (; ; ) {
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



/**
 * If Bluetooth A2DP is on, audio is routed through Bluetooth SCO in communication mode; otherwise
 * it goes to the speakerphone in normal mode.
 */
private void setAudioManager(AudioManager audioManager){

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
		mProgressBar.setVisibility(View.VISIBLE);
		// The spinner is hidden after 3 s whether or not the request has finished.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.GONE);
			}
		}, 3000);
		// Toggles the LED: status 1 becomes 0, and any other value becomes 1.
		int ledStatus = device.getLedStatus()==1?0:1;
		runOnUiThread(() -> updateLedIcons(ledStatus));

		DeviceApi.setParam(device.getSn(), "ir_led", ledStatus);
		device.setLedStatus(ledStatus);
		Intent intent = new Intent();
		intent.setAction(DoorbellApplication.ledStatusAction);
		intent.putExtra("led_status", ledStatus);
		intent.putExtra("sn", device.getSn());
		// The broadcast carries the new status and sn so other screens can update the same device.
		sendBroadcast(intent);
		DeviceApi.refreshDevice(PrefsUtils.getString(this, "login_username", ""),
				device.getSn());
	}

	/**
	 * Switches the whole layout between landscape and portrait. Every view changed in one branch
	 * is set again in the other, so both branches have to be kept in step.
	 */
	private void applyOrientationLayout(Configuration newConfig) {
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
			
			// Posted so getWidth() returns the measured width after layout, not 0.
			mPlayViews.post(new Runnable() {
				@Override
				public void run() {
					int videoViewWidth = mPlayViews.getWidth();
					RelativeLayout.LayoutParams surViewParm = (RelativeLayout.LayoutParams) mPlayViews
							.getLayoutParams();
					
					// autoFinish selects the JPEG view with a 4:3 height, e.g. width 1920 gives
					// 1440. Otherwise the height is 16:9, e.g. 1920 gives 1080.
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
			surViewParm.addRule(RelativeLayout.LEFT_OF, R.id.ibtn_answerLand);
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
			// In landscape the left margin is landscapeMargin + 10 raw pixels; in portrait it is
			// 10 dp.
			parm.leftMargin = landscapeMargin + 10;
			
			mInfoViews.setLayoutParams(parm);
			
			mSpeakTimeCount.setVisibility(View.INVISIBLE);
			
			// Taps go to the view that is actually showing video: the JPEG layout or the surface.
			if(autoFinish){
				jpegLayout.setOnClickListener(view -> updateJpegLandscapeViews(newConfig, view));
			}else{
				mSurfaceView.setOnClickListener(view -> updateZoomLandscapeViews(newConfig, view));
			}

		} else {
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
					
					surViewParm.addRule(RelativeLayout.BELOW, R.id.rl_titleView);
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

	/**
	 * true is used for portrait: the status bar shows and is transparent, and the fullscreen flag
	 * is cleared. false is used for landscape: immersive sticky and fullscreen.
	 */
	void setFullScreenUi(boolean fullScreen) {
		if (fullScreen) {
			getWindow().getDecorView().setSystemUiVisibility(201331968);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	void updateVoiceIcons() {
		mVoice.setBackground(getDrawable(voiceOn ? 2131624822 : 2131624816));
		mVoiceLand.setBackground(getDrawable(voiceOn ? 2131624821 : 2131624815));
	}

	void toggleVoice() {
        voiceOn = !voiceOn;
        updateVoiceIcons();
	}

	/**
	 * Shows the progress bar and empties both frame buffers while holding stateLock, so the clear
	 * does not run at the same time as other holders of that lock.
	 */
	void clearPendingFrames() {
		mProgressBar.setVisibility(View.VISIBLE);

		stateLock.lock();
		if (audioQueue3 != null) {
			audioQueue3.clear();
		}
		if (audioFrames != null) {
			audioFrames.clear();
		}
		stateLock.unlock();
	}

	@OnClick
	@SuppressLint("SourceLockedOrientationActivity")
	void ExitFullScreen(){
		// Switches between landscape and portrait; this button is used both to leave and to enter
		// full screen.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	/**
	 * Returns null if the socket cannot be created. The 100 ms receive timeout keeps blocking
	 * reads from waiting forever.
	 */
	public DatagramSocket createSocket() {
		DatagramSocket r = null;
		try {
			r = new DatagramSocket();
			r.setSoTimeout(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * The first call switches to JPEG display by hiding the surface and progress bar. It returns
	 * null for null input, and also when BitmapFactory cannot decode the data.
	 */
	public Bitmap decodeJpegFrame(byte[] pkt) {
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
		// -2 marks a NAT type that is not known yet. Only apkNatType is filled in, from a
		// background thread, as Nat.getNatType() - 1.
		devNatType = -2;
		apkNatType = -2;

		new Thread() {
			@Override
			public void run() {
				apkNatType = Nat.getNatType() - 1;
			}
		}.start();
		
	}
	
	public void initNetworkMonitor() {
		mediaSession = new DeviceMonitor(this);
		mediaSession.start();
	}

	@OnClick
	void backOnClick(){
		// In landscape, Back first returns to portrait instead of leaving the screen.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else {
			finishAfterDelay();
		}
	}


	@OnClick
	@SuppressLint("SourceLockedOrientationActivity")
	void closeRemoteView(){

		bottomRemoteView.setVisibility(View.GONE);
		mBottomViews.setVisibility(View.VISIBLE);
	}


}

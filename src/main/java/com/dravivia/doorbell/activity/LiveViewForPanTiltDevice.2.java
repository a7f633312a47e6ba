package com.dravivia.doorbell.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.api.StreamReceiver;
import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.ByteUtils;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.DialogHelper;
import com.dravivia.doorbell.widget.ToastHelper;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LiveViewForPanTiltDevice extends BaseActivity implements P2PSession.P2PClientCall {

	ObjectAnimator dotAnimator;

	@BindView(R.id.preview_resolution)
	ImageView mPreviewResolution;

	@BindView(R.id.titleTV)
	TextView mTitle;

	@BindView(R.id.rl_play_load_bg)
	ImageView mPlayBackground;

	boolean isRotated;

	@BindView(R.id.map_view)
	ImageView jpegImg;

	@BindView(R.id.preview_loading)
	RelativeLayout mProgressBar;

	AudioPlayer frameSource;

	final String logTag;

	int frameCount3;

	boolean hasPreview;

	long lastFrameTime2;

	long audioBytes;
	boolean isZoomed;
	Handler uiHandler;
	@BindView(R.id.live_view_dot_view)
	RelativeLayout mLiveViewDotViews;
	long audioStartTime;
	boolean isFinishing;
	@BindView(R.id.device_alias)
	TextView mDeviceAlias;

	boolean useH265;

	int errorCode;
	@BindView(R.id.live_voice)
	ImageButton mVoice;
	boolean answerEnabled;
	@BindView(R.id.liveview_speak_time)
	TextView mSpeakTimeCount;
	boolean isReady;
	boolean isSpeaking;

	StreamReceiver networkHelper;

	String streamHost;

	@BindView(R.id.liveview_answer)
	ImageButton mAnswer;
	AlertDialog alertDialog;
	DeviceEventReceiver networkReceiver;
	Device device;

	Device cachedDevice;

	AlertDialog confirmDialog;
	@BindView(R.id.live_voice_land)
	ImageButton mVoiceLand;
	@BindView(R.id.liveview_answer_land)
	ImageButton mAnswerLand;
	@BindView(R.id.liveview_speak_time_land)
	TextView mSpeakTimeCountLand;

	AlertDialog confirmDialog2;

	int speakPort;

	Thread videoReceiveThread;

	String natInfo;

	int audioFrames2;
	boolean isKeyFrameRequested;

	boolean isAudioEnabled;
	long videoBytes;
	boolean isMotionDetected;
	boolean audioPortBound;
	private ConcurrentLinkedQueue<byte[]> packetQueue;
	boolean disconnectHandled;

	private final int CMD_TILT;
	private final int CMD_ZOOM;

	private void startVideoStream(int readSize) {
		isZoomed = true;
		if (DoorbellApplication.useStreamReceiver) {
			networkHelper = new StreamReceiver(device.getSn(), new StreamReceiver.StreamCallback() {
				@Override
				public void onStreamData(String peerId, byte[] data, int length) {
					if (data == null || data.length < 1 || !isAudioEnabled) return;
					ByteUtils frameData = ByteUtils.parseFrame(data, decryptKey);
					if (frameData == null || !isKeyFrameRequested) return;
					frameSource.enqueue(frameData);
				}

				@Override
				public void onSendData(byte[] data, int bytesSent) {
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
		// Runs until the audio flag clears or another activity comes on top; readSize is used as
		// the remote UDP port for every packet here.
		videoReceiveThread = new Thread() {
			@Override
			public void run() {
				speakerSocket = createUdpSocket();
				videoBytes = 0;
				audioFrames3 = 0;
				// 1600 bytes caps each datagram; anything longer is cut off by receive().
				byte[] audioBuffer = new byte[1600];
				while (isAudioEnabled
						&& ActivityStack.getInstance().getTopActivity() != null
						&& ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {
					try {
						System.currentTimeMillis();
						// While isMotionDetected is false, each pass calls startPanLoop on the
						// same socket before blocking in receive().
						if (!isMotionDetected) {
							startPanLoop(readSize, speakerSocket);
						}
						DatagramPacket packet = new DatagramPacket(audioBuffer, audioBuffer.length,
								LiveViewForPanTiltDevice.this.remoteAddress, readSize);
						speakerSocket.receive(packet);
						int packetSize = packet.getLength();
						byte[] packetData = packet.getData();
						if (packetData == null) continue;
						// audioBuffer is reused by every receive(), so only a copy trimmed to
						// getLength() may be handed on or queued.
						byte[] packetCopy = new byte[packetSize];
						System.arraycopy(packetData, 0, packetCopy, 0, packetSize);
						// With the stream receiver enabled, every datagram goes to it unparsed and
						// the -128 check below is skipped.
						if (DoorbellApplication.useStreamReceiver) {
							networkHelper.feed(packetCopy, packetSize);
							videoBytes += packetSize;
							audioFrames3++;
							continue;
						}
						// -128 is the signed Java form of byte 0x80; datagrams with any other
						// first byte are dropped.
						if (packetData[0] == -128) {
							ByteUtils frameData = ByteUtils.parseFrame(packetCopy, decryptKey);
							if (frameData == null) continue;
							audioFrames3++;
							videoBytes += packetSize;
							// Frames are parsed and counted even when not queued; only
							// isKeyFrameRequested lets them reach frameSource.
							if (isKeyFrameRequested) {
								frameSource.enqueue(frameData);
							}
						}
					} catch (IOException e) { }
				}
				// Cleanup runs only after the loop ends; the socket is closed here and not by the
				// caller.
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
	Thread audioReceiveThread;
	boolean audioRunning;

	int audioFrames3;
	StreamReceiver audioDecoder;
	boolean connectFailed;

	DatagramSocket audioSocket;
	DatagramSocket socket;
	Thread ackThread;
	Thread sendThread;
	DatagramSocket speakerSocket;
	int audioBitrate;

	private void startAudioStream(int port) {
		audioRunning = true;
		if (DoorbellApplication.useStreamReceiver) {
			audioDecoder = new StreamReceiver(device.getSn(), new StreamReceiver.StreamCallback() {
				@Override
				public void onStreamData(String peerId, byte[] data, int length) {
					if (data == null || data.length < 1 || !isAudioEnabled) return;
					ByteUtils frameData = ByteUtils.parseFrame(data, decryptKey);
					if (frameData == null) return;
					// A type 0x64 frame switches useH265 on, and nothing here switches it back
					// off.
					if (!useH265 && frameData.getType() == 0x64) {
						useH265 = true;
					}
					// Drop the frame when handling it changed the resolution
					int resolution = frameCount3;
					adjustResolutionFromFrame(frameData);
					if (resolution != frameCount3) return;
					frameSource.enqueue(frameData);
				}

				@Override
				public void onSendData(byte[] data, int bytesSent) {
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
		// Same receive pattern as startVideoStream, on its own socket and the given port.
		audioReceiveThread = new Thread() {
			@Override
			public void run() {
				audioSocket = createUdpSocket();
				// The talk socket and its send and receive threads on speakPort are only started
				// when isRotated is false.
				if (!isRotated) {
					socket = createUdpSocket();
					startUdpSendThread(socket, speakPort);
					startReceiveThread(socket, speakPort);
				}
				// The login thread is only started when isLedOn is false.
				if (!isLedOn) {
					startLoginThread();
				}
				// Reset here and then set on the first loop pass, so it marks when receiving
				// began, not when the thread was created.
				audioStartTime=0;
				audioBytes = 0;
				audioFrames2 = 0;
				byte[] audioBuffer = new byte[1600];
				while (isAudioEnabled
						&& ActivityStack.getInstance().getTopActivity() != null
						&& ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {
					try {
						System.currentTimeMillis();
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
						if (DoorbellApplication.useStreamReceiver) {
							audioDecoder.feed(packetCopy, packetSize);
							audioBytes += packetSize;
							audioFrames2++;
							continue;
						}
						if (packetCopy[0] == -128) {
							ByteUtils frameData = ByteUtils.parseFrame(packetCopy, decryptKey);
							if (frameData == null) continue;
							// Same one-way switch as in the stream receiver callback.
							if (!useH265 && frameData.getType() == 0x64) {
								useH265 = true;
							}
							// Drop the frame when handling it changed the resolution
							int resolution = frameCount3;
							adjustResolutionFromFrame(frameData);
							if (resolution != frameCount3) continue;
							frameSource.enqueue(frameData);
							// Unlike the video loop, bytes and frames are counted only for frames
							// that were actually queued.
							audioBytes += packetSize;
							audioFrames2++;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				audioRunning = false;
				if (audioDecoder != null) {
					audioDecoder = null;
				}
				if (audioSocket != null) {
					audioSocket.close();
				}
			}
		};
		audioReceiveThread.start();
	}
	String decryptKey;

	ConnectRunnable keepAliveTask;

	boolean isLedOn;
	@BindView(R.id.live_answer_indicator)
	ImageView mSoundPowerIndicator;

	InetAddress remoteAddress;

	String currentMode;

	boolean bluetoothActive;

	int apNatType;

	private void monitorBluetoothAudio(AudioManager audioManager) {
		new Thread() {
			@Override
			public void run() {
				// This loop stops only when isFinishing is set; it polls every 500 ms and
				// reapplies audio routing only when the A2DP state differs from bluetoothActive.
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

	boolean connected;

	boolean bluetoothActive2;
	boolean isRotated2;
	private void finishAfterError() {
		connected = false;
		mProgressBar.setVisibility(View.GONE);
		ToastHelper.showToast(this, R.string.connection_interrupted);
		// finish() is posted 220 ms later on uiHandler, so the toast is shown before the activity
		// closes.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 220);
	}

	AlertDialog errorDialog2;

	private void showConnectFailDialog() {
		// Shown at most once at a time, and never again once the user has acknowledged it
		// (connectFailed).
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

	private void refreshPreview() {
		mTitle.setText(device.getName());
		if(!TextUtils.isEmpty(device.getAlias())){
			mDeviceAlias.setText(device.getAlias());
			mDeviceAlias.setVisibility(View.VISIBLE);
		}
		String path = FileUtils.getCacheDir(this) + ServerConfig.liveViewCoverDir + device.getSn() + ".livehome";
		if (new File(path).exists()) {
			byte[] content = FileUtils.readBytes(path);
			// The cover file begins with the "LiveHome" header, so decoding starts after those
			// bytes and covers the rest.
			byte[] headerBytes = "LiveHome".getBytes();
			try {
				Bitmap bm = BitmapFactory.decodeByteArray(content, headerBytes.length, content.length - headerBytes.length);
				// JPEG and snapshot models draw the cover in jpegImg; others use the playback
				// background. Decode errors leave both views unchanged.
				if (device != null && (DoorbellApplication.isJpegModel(device.getModel()) || DoorbellApplication.isSnapshotModel(device.getModel()))) {
					jpegImg.setImageBitmap(bm);
				} else {
					mPlayBackground.setImageBitmap(bm);
				}
			} catch (Exception e) { }
		}
		mPreviewResolution.setImageResource(device.getResolutionType() == 0 ? R.drawable.resolution_sd : R.drawable.resolution_hd);
		// 8 is View.GONE, so the indicator stays hidden even though its image is set just above.
		mPreviewResolution.setVisibility(8);
	}


	private void showDeviceDialog(String sn)
	{
		if (alertDialog != null && alertDialog.isShowing()) return;
        alertDialog = new AlertDialog.Builder(this).create();
		String deviceName = "";
		List<Device> list = DoorbellApplication.deviceList;
		if (list != null && list.size() > 0) {
			// indexOf compares with Device.equals against a Device holding only the sn; on a miss
			// the title gets an empty name.
			Device d = new Device();
			d.setSn(sn);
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

	private void enableControlsAfterDelay()
	{
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// Voice controls are enabled at once; answer controls and the dot view
						// follow 5 ms later on uiHandler.
						mVoice.setEnabled(true);
						mVoiceLand.setEnabled(true);
						mProgressBar.setVisibility(View.GONE);
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mAnswer.setEnabled(true);
								mAnswerLand.setEnabled(true);
								mPlayBackground.setVisibility(View.GONE);
								// Without an animator the dot view stays hidden instead of showing
								// a still image.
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


	private void showResetConfirmDialog() {
		if (errorDialog2 != null && errorDialog2.isShowing()) return;
        errorDialog2 = new AlertDialog.Builder(this).create();
        errorDialog2.setMessage(getResources().getString(R.string.reset_device_fail_message));
        errorDialog2.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogHelper.showProgress(LiveViewForPanTiltDevice.this, R.string.connection_interrupted);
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

	private void updateTalkButtons(boolean answerEnabled) {
		this.answerEnabled = answerEnabled;
		// Enabling only touches the answer buttons; disabling also resets the voice buttons, the
		// sound indicator, isReady and the talk timers.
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

}

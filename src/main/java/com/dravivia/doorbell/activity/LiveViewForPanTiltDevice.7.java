package com.dravivia.doorbell.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.coderfly.ezmediautils.EZMediaUtils;

import com.dravivia.androidaec.EZAECCallback;
import com.dravivia.androidaec.EZAECSpeaker;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.framing.prefix.PacketPrefixer;
import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.EncodedFrame;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.nat.Nat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background threads here (keep-alive, heartbeat, talk timer) share plain fields with the UI
 * thread. The keep-alive and heartbeat loops stop on their own once both isAudioEnabled and
 * isAudioStreaming are false, or once this activity is no longer on top of ActivityStack.
 */
public class LiveViewForPanTiltDevice extends BaseActivity implements P2PSession.P2PClientCall {

    private final int CMD_ZOOM;
    private final int CMD_TILT;

    @BindView
    ImageButton mVoice;
    @BindView
    ImageButton mVoiceLand;
    @BindView
    ImageButton mRemoteLandDisplay;
    @BindView
    RelativeLayout mRemoteActionViewsLand;
    @BindView
    TextView mStatusTips;
    @BindView
    ImageView mPlayBackground;
    @BindView
    RelativeLayout mProgressBar;
    @BindView
    TextView mSpeakTimeCount;
    @BindView
    TextView mSpeakTimeCountLand;
    @BindView
    ImageView mSoundPowerIndicator;
    @BindView
    SurfaceView mSurfaceView;
    boolean isMotionDetected;
    Thread keepAliveThread;
    Thread audioThread2;
    Handler messageHandler;
    boolean isLedOn;
    boolean isNightLedOn;
    boolean isFullScreen;
    long speakDuration;
    boolean isReady;
    final String logTag2;
    Device device;
    private Bitmap lastFrame;
    BitmapFactory.Options decodeOptions;
    boolean isMicOn;
    boolean isMicOn2;
    boolean isKeyFrameRequested;
    boolean answerEnabled;
    Handler uiHandler;
    private EZAECSpeaker aecSpeaker;
    Handler handler;
    boolean exiting;
    int sampleRate;
    private ReentrantLock frameLock;
    AudioPlayer frameSource;
    List<EncodedFrame> audioFrames;
    int audioFrames2;
    boolean isAudioEnabled;
    int decodedFrameCount;
    boolean isAudioStreaming;

    String currentMode;
    String currentSn;
    String currentDeviceSn;
    String decryptKey;
    String lastPanTiltCmd;
    String connectionId;
    int videoPort;
    int audioPort;
    boolean bluetoothActive2;
    boolean bluetoothActive;
    int heartbeatInterval;
    long lastPlaybackTime;
    int apkNatType;
    int apNatType;
    String forwardLatency;
    boolean isRotated;
    long videoBytes;
    boolean isAutoConnect;
    long commandInterval;
    boolean isAudioFocused;
    int audioBitrate;
    boolean useH265;
    boolean isCapturing;
    boolean isLocked;
    boolean audioPortBound;
    String ptzCommand;
    ObjectAnimator dotAnimator;
    String audioStats;
    InetAddress remoteAddress;
    MediaCodec audioEncoder;
    Thread sendThread;
    int audioFrameCount;
    int frameCounter;

    class ConnectRunnable implements Runnable {
        @Override
        public void run() {
            // The sound-power callback only draws levels while exiting is true, so it is set
            // before the talk request.
            LiveViewForPanTiltDevice.this.exiting = true;
            DeviceApi.startTalk(LiveViewForPanTiltDevice.this.device.getSn());
        }
    }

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
                                LiveViewForPanTiltDevice.this.mSpeakTimeCount.setText(FileUtils.formatDuration(LiveViewForPanTiltDevice.this.speakDuration));
                                LiveViewForPanTiltDevice.this.mSpeakTimeCountLand.setText(FileUtils.formatDuration(LiveViewForPanTiltDevice.this.speakDuration));
                            }
                        });
                    } catch (InterruptedException e) {
                    }
                }
            }
        }.start();
    }

    /**
     * Status 6 takes priority over work mode. Modes -1 and 3 leave both the background and
     * isNightLedOn unchanged, and mode 2 leaves isNightLedOn unchanged.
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

    private void cancelReconnect() {
        this.bluetoothActive2 = true;
        this.commandInterval = 1000;
        // Pending what=1 messages are dropped, so a queued pan/tilt command that has not run yet
        // is replaced by the newest one.
        this.messageHandler.removeMessages(1);
    }

    final void saveSnapshot(final String filePath, final boolean isVideoMode, final int resolution) {
        // Cleared first so the toast below appears only when this call actually saved a file.
        isCapturing = false; // Reset
        final AudioPlayer camera = frameSource;
        // With no frame source, the method returns before the progress bar and toast steps.
        if (camera == null) return;

        // The latest encoded frame is preferred; lastFrame is used only when there is no encoded
        // frame at all.
        EncodedFrame encodedFrame = camera.getLatestFrame();
        Bitmap bitmap = null;

        try {
            if (encodedFrame != null && encodedFrame.getData() != null) {
                byte[] frameData = encodedFrame.getData().array();
                if (useH265) {
                    // On armeabi-v7a, H.265 frames are not decoded, so bitmap stays null and
                    // nothing is written.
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
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    File file = new File(filePath);
                    // An existing file at the path is replaced, not appended to.
                    if (file.exists()) file.delete();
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

        // In video mode the progress bar is hidden after 800 ms even if saving failed; the toast
        // shows only on success.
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

    private void startAECPlay() {
        int flags = 0;
        // Models without native AEC get the extra flags 31.
        if (!DoorbellApplication.hasNativeAec(this.device.getModel())) {
            flags = 0 | 31;
        }
        this.aecSpeaker = new EZAECSpeaker(1, this.sampleRate, flags);
        this.aecSpeaker.disableSLPlayer(true);
        this.aecSpeaker.disableSLRecorder(true);
        this.aecSpeaker.disableAudioGaln(true);
        // This reads bluetoothActive as last set by setupBluetoothAudio, and it is false if that
        // has not run.
        this.aecSpeaker.setBluetoothHeadset(this.bluetoothActive);
        if (!DoorbellApplication.supportsPlayGain(this.device.getModel())) {
            this.aecSpeaker.disablePlayAudioGaln(true);
        }
        this.aecSpeaker.setEZAECCallback(new EZAECCallback() {
            public void soundPowerDBCallback(final double a) {
                if (LiveViewForPanTiltDevice.this.exiting) {
                    LiveViewForPanTiltDevice.this.runOnUiThread(new Runnable() {
                        public void run() {
                            double A = a;
                            // The level is clamped to 0..42, then bucketed at 2, 4, 8, 16, 20, 25
                            // and 30. For example, 17.5 falls in the fifth bucket (below 20), and
                            // anything 30 or above uses the last one.
                            if (A < 0.0d) A = 0.0d;
                            if (A > 42.0d) A = 42.0d;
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
                            // This clears everything pending on handler, not just the reset below.
                            // The indicator drops back to the lowest level 10 ms after the last
                            // callback.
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

    final void stopAECPlay() {
        try {
            if (this.aecSpeaker != null) {
                this.aecSpeaker.stop();
                this.aecSpeaker.release();
                // Nulling after release makes repeat calls no-ops. If stop or release throws, the
                // field keeps its old value.
                this.aecSpeaker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendPanTiltCommand2(int panTilt) {
        cancelReconnect();
        Bundle b = new Bundle();
        b.putInt("panTilt", panTilt);
        Message m = new Message();
        m.what = 1;
        m.setData(b);
        this.messageHandler.sendMessage(m);
    }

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
                                // A keep-alive goes out every 20 ticks of 500 ms (10 s). The flags
                                // are checked again because they may have dropped during the
                                // sleep.
                                if (sleepTime >= 10000) {
                                    sleepTime = 0;
                                    if (LiveViewForPanTiltDevice.this.isAudioEnabled || LiveViewForPanTiltDevice.this.isAudioStreaming) {
                                        String username = PrefsUtils.getString(LiveViewForPanTiltDevice.this, "login_username", "");
                                        DeviceApi.sendKeepAlive(username, LiveViewForPanTiltDevice.this.device.getSn());
                                    }
                                }
                            } catch (InterruptedException e2) {
                                // An interrupt does not stop this thread; only the flag and
                                // activity check does.
                                e2.printStackTrace();
                            }
                        } else {
                            // The inner loop leaves only through this return, so the outer loop
                            // never runs a second time. isMicOn is cleared as the thread ends.
                            LiveViewForPanTiltDevice.this.isMicOn = false;
                            return;
                        }
                    }
                }
            }
        };
        this.keepAliveThread.start();
    }

    private void sendHeartbeat(long previousVideoBytes, long prevReceived, long prevMissed, long prevParsed, long prevDecoded, DatagramSocket socket, int port) throws JSONException, IOException {
        JSONObject json = new JSONObject();
        json.put("cmd", "rdsession-heartbeat");
        json.put("udid", DoorbellApplication.getUdid());
        json.put("peer", this.device.getSn());
        json.put("type", "udp");

        int[] stats = null;
        if (this.frameSource != null) {
            stats = this.frameSource.getPacketStats();
            // Stats are reset after each read, so every heartbeat covers only the packets since
            // the previous one.
            this.frameSource.resetPacketStats();
        }

        float lossRate = 0.0f;
        // Loss is the first stats element over the second. For example, 3 and 120 give 0.025. A
        // zero second element reports 0.0 rather than a float division by zero.
        if (stats[1] != 0) {
            lossRate = (float) stats[0] / (float) stats[1];
        }

        if (this.isAudioEnabled) {
            // net_mode is 1 while isAudioEnabled is true and 2 otherwise.
            json.put("net_mode", 1);
        } else {
            json.put("net_mode", 2);
        }

        // Integer division of the bytes received since the last heartbeat, divided by 1024 and
        // then by 5. For example, a gain of 512000 bytes reports 100.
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

    private void startUdpSendThread(final DatagramSocket socket, final int port) {
        this.isMicOn2 = true;
        this.isRotated = true;
        this.audioThread2 = new Thread() {
            public void run() {
                // Starting at 4500 makes the first heartbeat go out quickly: after 500 ms when the
                // interval is 5000, or on the first 100 ms tick when it is 1000.
                int sleepTime = 4500;
                long previousVideoBytes = LiveViewForPanTiltDevice.this.videoBytes;
                while ((LiveViewForPanTiltDevice.this.isAudioEnabled || LiveViewForPanTiltDevice.this.isAudioStreaming)
                        && ActivityStack.getInstance().currentActivity() != null && (ActivityStack.getInstance().currentActivity() instanceof LiveViewForPanTiltDevice)) {
                    try {
                        Thread.sleep(100);
                        sleepTime += 100;
                        // The interval is re-chosen on every tick, so a change in isAudioStreaming
                        // takes effect on the next check.
                        if (LiveViewForPanTiltDevice.this.isAudioStreaming) {
                            LiveViewForPanTiltDevice.this.heartbeatInterval = 5000;
                        } else {
                            LiveViewForPanTiltDevice.this.heartbeatInterval = 1000;
                        }
                        if (sleepTime >= LiveViewForPanTiltDevice.this.heartbeatInterval) {
                            // The missed count is lastPlaybackTime minus audioFrames2. The parsed
                            // and surface counts both report decodedFrameCount.
                            LiveViewForPanTiltDevice.this.sendHeartbeat(previousVideoBytes,
                                    (long) LiveViewForPanTiltDevice.this.audioFrames2,
                                    LiveViewForPanTiltDevice.this.lastPlaybackTime - (long) LiveViewForPanTiltDevice.this.audioFrames2,
                                    (long) LiveViewForPanTiltDevice.this.decodedFrameCount,
                                    (long) LiveViewForPanTiltDevice.this.decodedFrameCount,
                                    socket, port);
                            // The byte baseline moves only after a successful send. After a
                            // failure, the next speed figure covers the longer span but is still
                            // divided by 5.
                            previousVideoBytes = LiveViewForPanTiltDevice.this.videoBytes;
                            sleepTime = 0;
                        }
                    } catch (InterruptedException e2) {
                    } catch (UnknownHostException e3) {
                        // A failed send or JSON build restarts the count, so the retry waits a
                        // full interval.
                        sleepTime = 0;
                    } catch (IOException e4) {
                        sleepTime = 0;
                    } catch (JSONException e5) {
                        sleepTime = 0;
                    }
                }
                // isMicOn2 goes false only after the loop exits, so it marks this thread as
                // finished.
                LiveViewForPanTiltDevice.this.isMicOn2 = false;
            }
        };
        this.audioThread2.start();
    }

    private void sendSyncPacket(int port, DatagramSocket socket, int mode) throws IOException, JSONException {
        JSONObject syncObj = new JSONObject();
        syncObj.put("cmd", "sync");
        syncObj.put("udid", DoorbellApplication.getUdid());
        syncObj.put("peer", this.device.getSn());
        syncObj.put("type", "udp");
        if (DoorbellApplication.kcpEnabled) {
            syncObj.put("kcp_enable", 1);
        }
        // The "k" value is "0" followed by the hash of appKey, udid and "sync" joined in that
        // order. The receiver compares the whole string, so that order matters.
        String checksum = "0" + FileUtils.hash(DoorbellApplication.appKey + DoorbellApplication.getUdid() + "sync");
        syncObj.put("k", checksum);
        syncObj.put("from", mode);
        byte[] jsonData = syncObj.toString().getBytes();
        PacketPrefixer prefixer = new PacketPrefixer(jsonData);
        byte[] packetData = prefixer.applyPrefix(PacketPrefixer.PrefixMode.NO_PRE, 0);
        DatagramPacket packet = new DatagramPacket(packetData, packetData.length, this.remoteAddress, port);
        Logger.d("VVV", "发送的数据sync=" + syncObj.toString());
        socket.send(packet);
    }

    private void setupBluetoothAudio(AudioManager audioManager) {
        this.bluetoothActive = audioManager.isBluetoothA2dpOn();
        if (this.bluetoothActive) {
            // With A2DP active, audio goes through Bluetooth SCO in MODE_IN_COMMUNICATION (3).
            // Otherwise it uses MODE_NORMAL (0) with the speakerphone.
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

    void switchToHighPreview() {
        DeviceApi.setDeviceParam(this.device.getSn(), "preview_size", 1);
        // Buffered frames from the previous preview size are dropped, and the spinner is shown.
        clearFrameBuffer();
    }

    void switchToLowPreview() {
        DeviceApi.setDeviceParam(this.device.getSn(), "preview_size", 0);
        clearFrameBuffer();
    }

    @SuppressLint({"SourceLockedOrientationActivity"})
    @OnClick
    void ExitFullScreen() {
        // Requested orientation 0 is landscape and 1 is portrait. Any other value, such as
        // unspecified, switches to landscape.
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

    void clearFrameBuffer() {
        this.mProgressBar.setVisibility(View.VISIBLE);
        // Both buffers are cleared under frameLock, so a reader holding the lock never sees one
        // cleared without the other.
        this.frameLock.lock();
        if (this.frameSource != null) {
            this.frameSource.clear();
        }
        if (this.audioFrames != null) {
            this.audioFrames.clear();
        }
        this.frameLock.unlock();
    }

    void setFullScreenUi(boolean hide) {
        if (hide) {
            // The same window flag is cleared when hide is true and added otherwise. The status
            // bar is made transparent in both cases.
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(0);
            getWindow().clearFlags(1024);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(4100);
            getWindow().setStatusBarColor(0);
            getWindow().addFlags(1024);
        }
    }

    void updateMicIcon() {
        this.mVoice.setBackground(this.getDrawable(this.isKeyFrameRequested ? 2131624823 : 2131624819));
        this.mVoiceLand.setBackground(this.getDrawable(this.isKeyFrameRequested ? 2131624821 : 2131624815));
    }

    void toggleMic() {
        // The flip and the icon update both run on the main thread, so the icon always matches the
        // new isKeyFrameRequested.
        mPlayBackground.post(new Runnable() {
            public void run() {
                isKeyFrameRequested = !isKeyFrameRequested;
                updateMicIcon();
            }
        });
    }

    public DatagramSocket createUdpSocket() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Receives time out after 100 ms. The method returns null if the socket cannot be
            // created, so callers must check.
            socket.setSoTimeout(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return socket;
    }

    public Bitmap decodeJpeg(byte[] jpegData) {
        // On the first call only, this switches display from the surface to decoded images and
        // sets answerEnabled. That happens even when jpegData is null.
        if (this.decodeOptions == null) {
            this.decodeOptions = new BitmapFactory.Options();
            this.decodeOptions.inSampleSize = 1;
            this.mSurfaceView.setVisibility(View.GONE);
            this.mProgressBar.setVisibility(View.GONE);
            this.answerEnabled = true;
        }
        if (jpegData != null && this.decodeOptions != null) {
            // Returns null when the bytes cannot be decoded.
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, this.decodeOptions);
        }
        if (jpegData != null) {
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        }
        return null;
    }

    void detectNatType() {
        // Both are -2 until known. apkNatType is filled in asynchronously as getNatType() minus 1,
        // so readers may still see -2 for a while.
        this.apkNatType = -2;
        this.apNatType = -2;
        new Thread() {
            public void run() {
                LiveViewForPanTiltDevice.this.apkNatType = Nat.getNatType() - 1;
            }
        }.start();
    }
}

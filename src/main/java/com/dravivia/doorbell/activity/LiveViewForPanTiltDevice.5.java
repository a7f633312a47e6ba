package com.dravivia.doorbell.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.media.ByteUtils;
import com.dravivia.doorbell.media.EncodedFrame;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.GifView;
import com.dravivia.doorbell.widget.ZoomLayout;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Live view for pan-tilt devices. Video is decoded with MediaCodec onto a surface, and talkback
 * audio is sent over UDP or the P2P session. The worker threads stop once this activity leaves the
 * top of the ActivityStack.
 */
public class LiveViewForPanTiltDevice extends BaseActivity implements P2PSession.P2PClientCall {

    String currentDeviceSn;
    String deviceName;
    String area;
    String decryptKey;
    int videoPort;
    int viewState;
    int audioPort;
    int speakPort;
    String streamHost;
    int connectState;
    String ptzCommand;
    String audioStats;
    ObjectAnimator dotAnimator;
    AlertDialog confirmDialog;
    AlertDialog confirmDialog2;
    InetAddress remoteAddress;
    Thread panThread;
    Thread audioThread;
    Thread audioThread2;
    Thread sendThread;
    String titleText;
    AlertDialog errorDialog2;
    String tipText;
    Device device;
    String extraText;
    MediaCodec videoDecoder;
    Surface previewSurface;
    String statusText;
    final String tag;
    int sampleRate;
    private boolean isConfigured;
    private boolean isHighSampleRate;
    long liveStartTime;
    long byteCounter;
    long fastStreamTime;
    long bytesPerSecond;
    boolean isFourThree;
    boolean isConnected;
    boolean isTalking;
    boolean isRinging;
    boolean isBusy;
    long timestamp;
    private ConcurrentLinkedQueue<byte[]> audioQueue;
    Boolean isConnected2;
    boolean hasReceivedData;
    boolean isAudioEnabled;
    boolean connected;
    boolean isLocked;
    Handler uiHandler;
    boolean isDecoderBusy;
    int frameCounter;
    short packetType;
    boolean hasPreview;
    private ConcurrentLinkedQueue<byte[]> audioPacketQueue;
    boolean isSpeaking;
    boolean isMicOn;
    int panPosition;
    boolean isMicOn2;
    private ReentrantLock frameLock;
    List<EncodedFrame> audioFrames;
    long decodeIntervalMs;
    boolean isActive;
    int decodedFrameCount;
    boolean answerEnabled;
    boolean isCapturing;
    boolean isMonitoring;
    boolean isAudioStreaming;
    boolean isAudioFocused;
    boolean isForeground;
    int connectTimeout;
    boolean isPaused;
    boolean exiting;
    private final int cmdPan;
    private final int cmdTilt;
    private final int cmdZoom;
    private boolean useH265;
    boolean isFinishing2;
    boolean isStopped;
    int retryCount;
    boolean isAudioSendRunning;

    @BindView
    ImageView mPlayBackground;

    @BindView
    ZoomLayout myJpegZoomLayout;

    @BindView
    GifView remoteMiddleIm;
    @BindView
    TextView mSpeakTimeCount;
    @BindView
    TextView mSpeakTimeCountLand;
    @BindView
    RelativeLayout jpegLayout;

    @BindView
    LinearLayout batteryLayout;
    @BindView
    TextView mTextName;

    @BindView
    TextView mLiveViewDot;
    @BindView
    SurfaceView mSurfaceView;
    @BindView
    ImageButton  mLiveViewLED;

    @BindView
    RelativeLayout mInfoViews;
    @BindView
    ImageButton  mGoHistoryLand;
    @BindView
    ImageButton  mVoiceLand;
    @BindView
    ImageButton  mAnswerLand;
    @BindView
    ImageButton mScreenLand;
    @BindView
    RelativeLayout mRemoteActionViewsLand;
    @BindView
    ImageButton  mRemoteLandDisplay;

    @BindView
    TextView mWiFiSingleTips;

    /**
     * 打开历史录像文件
     */
    final void openHistoryPlayer() {
        ArrayList<Device> deviceList = new ArrayList<>();
        deviceList.add(device);
        Intent intent = new Intent();
        // SD card models open the SD card player only if a card is present. Without a card, a
        // toast is shown and nothing is opened.
        if (DoorbellApplication.isSdCardModel(device.getModel())) {
            if (!DoorbellApplication.hasSdCard(LiveViewForPanTiltDevice.this, device)) {
                Toast.makeText(this, R.string.no_sd_remind, Toast.LENGTH_LONG).show();
                return;
            }
            intent.setClass(this, HistoricalVideosSupportSDCardPro.class);
        }
        else {
           // Other models choose the online player by isFourThree, which parseIntent sets for JPEG
           // and Js2 models.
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
     * This is the toggle form of talkback. isSpeaking records which of answerCall or endCall runs
     * next.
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
                // isBusy and the animation stay on until onMotorSetResult receives motor value 105
                // for this device.
                isBusy = true;
                remoteMiddleIm.play();
                a.dismiss();
                // Command 5 is sent only after the user confirms. Cancelling sends nothing.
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


    private void startSpeakerSender(int mobileSpeakPort) {
        panThread = new Thread() {
            @Override
            public void run() {
                DatagramSocket dataSocket = createUdpSocket();
                frameCounter = 0;
                packetType = 1;
                // The sender keeps running while either flag is set. It ends, and clears the
                // pending packets, as soon as this activity is no longer on top of the
                // ActivityStack. Stale audio is therefore not sent on the next start.
                while (isAudioEnabled || hasReceivedData) {
                    if (ActivityStack.getInstance().getTopActivity() != null) {
                        if(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice){
                            // Packets are taken only while talking or ringing. Otherwise they stay
                            // queued for later.
                            if(isTalking || isRinging){
                                byte[] audioPacket = audioPacketQueue.poll();
                                if (audioPacket != null && audioPacket.length > 0) {
                                    try {
                                        // The payload is copied to offset 12, leaving the first 12
                                        // bytes free, which matches the fixed RTP header size.
                                        byte[] audioBuffer = new byte[audioPacket.length + 12];
                                        System.arraycopy(audioPacket, 0, audioBuffer, 12, audioPacket.length);

                                        // 负载类型随设备类型和采样率而定
                                        int mode = isConnected ? 105 : !isAudioEnabled && !isFourThree ? 88 : isHighSampleRate ? 97 : 98;
                                        byte[] encodedData = ByteUtils.buildRtpPacket(audioBuffer, frameCounter, packetType, mode);
                                        DatagramPacket packet = new DatagramPacket(encodedData, encodedData.length, remoteAddress, mobileSpeakPort);
                                        // The same test picks payload 88 above, unless isConnected
                                        // forces 105. In that case the packet goes through the P2P
                                        // session instead, and the datagram built on the line
                                        // above is not used.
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
                            return;
                        }
                    } else {
                        hasPreview = false;
                        audioPacketQueue.clear();
                        return;
                    }
                }
                hasPreview = false;
                audioPacketQueue.clear();

            }
        };
        panThread.start();
        // hasPreview is true while the sender thread runs. The thread clears it on each of its
        // exits.
        hasPreview = true;
    }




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
     * Returns true when the activity has been finished for lack of a device, and the caller should
     * stop setting up.
     */
    private boolean parseIntent(Intent intent) {
        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = intent.getParcelableExtra("DEVICE_EXTRA");
            DeviceInfo.setCurrentSn(device.getSn());
        } else if (intent.hasExtra("sn")) {
            currentDeviceSn = intent.getStringExtra("sn");

            List<Device> deviceList = DoorbellApplication.deviceList;
            if (deviceList != null && deviceList.size() > 0) {
                Device targetDevice = new Device();
                targetDevice.setSn(currentDeviceSn);
                // The lookup finds the list entry equal to a Device that carries only this sn.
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
            // Connection details are read and a connect is scheduled only when err_no is present
            // and not negative. A missing err_no gives -1 and skips them.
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
                // The connect runs 650 ms later on the UI handler, not immediately.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectDevice();
                    }
                }, 650);
            }
        }

        // These checks run in order and later ones overwrite sampleRate. Any "via" model starts at
        // 8000 and the listed via models move to 16000. For example, via-db-z5 ends at 16000
        // unless it is also a JPEG or Js2 model, which resets it to 8000 and clears
        // isHighSampleRate.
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
        // JPEG and Js2 models show the JPEG view in place of the SurfaceView and always use 8000
        // Hz, overriding the model checks above.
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

    private void startAudioSender() {
        Thread sendThread = new Thread() {
            @Override
            public void run() {
                try {
                    DatagramSocket dataSocket = createUdpSocket();
                    frameCounter = 0;
                    packetType = 1;
                    // This sender sends raw queued buffers with no header. It sleeps 10 ms per
                    // pass and shares frameCounter and packetType with startSpeakerSender, and
                    // both senders reset these fields when they start.
                    while (isAudioSendRunning) {
                        if (ActivityStack.getInstance().getTopActivity() != null) {
                            if(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice){
                                Thread.sleep(10);
                                byte[] audioData = audioQueue.poll();
                                if (audioData != null && audioData.length > 0) {
                                    try {
                                        DatagramPacket packet = new DatagramPacket(audioData, audioData.length, remoteAddress, speakPort);
                                        dataSocket.send(packet);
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

    private void hideWifiTips() {
        mWiFiSingleTips.setVisibility(View.GONE);
    }


    private void startVideoDecoder(final byte[] mediaFrameHeaders, final byte[] spsPpsBuffer) {
        try {
            MediaFormat format = null;
            // A non-null spsPpsBuffer selects AVC. MediaCodec then expects the two parameter-set
            // buffers in csd-0 and csd-1. HEVC takes all of its parameter sets in csd-0 alone.
            if(spsPpsBuffer!=null) {
                // 720x400 is only a starting size. The decoder takes the real size from the stream
                // and reports it through INFO_OUTPUT_FORMAT_CHANGED.
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 400);
                format.setByteBuffer("csd-1", ByteBuffer.wrap(spsPpsBuffer));
                videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            }
            else {
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 720, 400);
                videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            }

            format.setByteBuffer("csd-0", ByteBuffer.wrap(mediaFrameHeaders));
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
                                    // A dequeued input buffer index is kept across iterations
                                    // until a frame fills it, so an empty frame list does not
                                    // waste the buffer.
                                    if (-1 == inputBufferIndex) {
                                        inputBufferIndex = videoDecoder.dequeueInputBuffer(10000);
                                    }
                                    if (inputBufferIndex >= 0) {
                                        if (isAudioEnabled || hasReceivedData) {
                                            if (audioFrames.size() > 0) {
                                                // The lock covers only taking the head frame. The
                                                // size check outside it is re-read under the lock
                                                // only as far as get(0) goes.
                                                frameLock.lock();
                                                EncodedFrame frame = audioFrames.get(0);
                                                audioFrames.remove(0);
                                                frameLock.unlock();
                                                if (frame != null) {
                                                    byte[] inputData = frame.getBuffer().array();
                                                    ByteBuffer inputBuffer = videoDecoder.getInputBuffer(inputBufferIndex);
                                                    inputBuffer.put(inputData);
                                                    videoDecoder.queueInputBuffer(inputBufferIndex, 0, inputData.length, frame.timestampUs, frame.flags);
                                                    inputBufferIndex = -1;
                                                    hasInput = true;
                                                }

                                                // Frames are paced by backlog: 100 ms with at most
                                                // one frame waiting, 60 ms with 2 to 7, 30 ms above
                                                // 7. For example, 10 queued frames give a 30 ms
                                                // sleep, about 33 frames per second, until the
                                                // backlog shrinks.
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
                                            // This runs only if both flags dropped between the
                                            // loop test and here. It queues end of stream so the
                                            // output side sees the flag and leaves the loop.
                                            videoDecoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        }
                                    }
                                    // Output is polled only after at least one input frame has
                                    // been queued.
                                    if (hasInput) {
                                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                        int outputBufferIndex = videoDecoder.dequeueOutputBuffer(bufferInfo, 10000);
                                        if (outputBufferIndex < 0) {
                                            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                                // The first output format change is the point at
                                                // which the controls are enabled, after a delay.
                                                enableControlsAfterDelay();
                                            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                            } else {
                                                Logger.d("VVV", "mediacodec onError " + outputBufferIndex);
                                            }
                                        } else {
                                            // An output buffer flagged as end of stream ends
                                            // decoding, and the decoder is then released below.
                                            if (MediaCodec.BUFFER_FLAG_END_OF_STREAM == bufferInfo.flags) {
                                                break;
                                            } else {
                                                if (bufferInfo.size == 0) {
                                                    videoDecoder.releaseOutputBuffer(outputBufferIndex, false);
                                                } else {
                                                    // answerEnabled becomes true only once a frame has
                                                    // actually been rendered. Until then, the
                                                    // push-to-talk handlers ignore touches.
                                                    answerEnabled = true;
                                                    videoDecoder.releaseOutputBuffer(outputBufferIndex, true);
                                                    // This runs only while bytesPerSecond is still zero.
                                                    // It stores the milliseconds from fastStreamTime to
                                                    // the first rendered frame, and once that is nonzero
                                                    // later frames skip this step.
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
                                                    // Every 15 rendered frames, decodeIntervalMs takes
                                                    // the time spent on that window and a new window
                                                    // starts. For example, 15 frames in 1000 ms give
                                                    // about 15 frames per second.
                                                    if (frameNum >= 15) {
                                                        long endTime = System.currentTimeMillis();
                                                        decodeIntervalMs = endTime - startTime;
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
                                // If stop throws IllegalStateException, that instance is dropped.
                                // A new decoder of the same MIME type is created so the release
                                // below still has an object to act on.
                                videoDecoder.stop();
                            } catch (IllegalStateException exception) {
                                videoDecoder = null;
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
        // The guard stops the threads from being started twice when connectDevice runs again.
        if (isConnected2) {
            return;
        }
        // The flags must be set before the threads start, because every worker loop checks them on
        // entry.
        connected = true;
        isLocked = true;
        isConnected2 = Boolean.TRUE;

        isAudioEnabled = true;
        isPaused = false;
        isDecoderBusy = false;
        try {
            // The remote address is resolved before any sender starts, because all UDP packets are
            // addressed to it.
            remoteAddress = InetAddress.getByName(deviceName);
            startStreamReceiver();
            startAudioStream(videoPort);
            startVideoStream(audioPort);
            startAECPlay();
            // Only one encoder is started. JPEG and Js2 models use the raw encoder. isConnected,
            // set in parseIntent for eken-db-z9 models, selects startAudioEncoder, and every other
            // model uses the AEC encoder.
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
        mLiveViewLED.setBackgroundResource(isChecked == 1 ? R.drawable.live_view_led_bg_off : R.drawable.live_view_led_bg);
        // The history button image changes only for models with a history button and history state
        // 1. It shows as enabled when the LED value is 1 and disabled otherwise.
        if (DoorbellApplication.supportsHistoryButton(device.getModel()) && device.getHistoryState() == 1) {
            mGoHistoryLand.setBackgroundResource(isChecked == 1 ? R.drawable.img_live_history_land_bg : R.drawable.img_live_history_disable);
        }
    }


    private void stopDotAnimation() {
        if (dotAnimator != null && dotAnimator.isRunning()) {
            dotAnimator.cancel();
        }
        // The animator is dropped even when it was not running, so the next start creates a new
        // one.
        dotAnimator = null;
        mLiveViewDot.setVisibility(View.GONE);
    }

    /**
     * 处理本设备的电机设置结果
     *
     * @param data data
     */
    private void onMotorSetResult(Intent data) {
        if (data != null) {
            int motor = data.getIntExtra("motor_set", 0);
            String sn = data.getStringExtra("sn");
            // The result applies only when its sn matches this device, ignoring surrounding
            // spaces. Empty or missing sn values are skipped.
            if (sn != null && sn.trim().length() > 0 && sn.trim().equals(device.getSn().trim())) {
                // Only 105 clears the busy state. Any other value leaves the animation running.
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
        // Only landscape is handled. Each call toggles the overlay, and moving the picture is
        // allowed while the overlay is hidden.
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
}

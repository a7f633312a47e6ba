package com.dravivia.doorbell.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.EncodedFrame;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.service.DeviceMonitor;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.DeviceInfo;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Live view and two-way talk screen for one doorbell. The video decode thread and the audio sender
 * thread both stop once this activity is no longer on top of ActivityStack.
 */
public class LiveViewForTwoWayIntercom extends BaseActivity implements P2PSession.P2PClientCall {
    String peerAddress;
    String cryptKey;
    int channel;
    int audioMode;
    int connectState;
    String currentToken;
    int playState;
    int lastPanTilt;
    AudioManager audioManager;
    MediaCodec audioDecoder;
    String cachedUid;
    String deviceUid;
    AudioPlayer audioPlayer;
    InetAddress deviceAddress;
    @BindView
    LinearLayout batteryLayout;
    Thread controlThread;
    String eventSn;
    AlertDialog timeoutDialog;
    Thread heartbeatThread;
    Thread statsThread;
    String deviceName;
    MediaCodec videoDecoder;
    @BindView
    RelativeLayout jpegLayout;
    Device device;
    String powerUpTime;
    private DeviceMonitor deviceMonitor;
    private SurfaceHolder surfaceHolder;
    @BindView
    ImageButton mAnswer;
    @BindView
    RelativeLayout mBottomViews;
    @BindView
    TextView mHoldTalkTV;
    @BindView
    RelativeLayout mInfoViews;
    @BindView
    ImageView mPlayBackground;
    @BindView
    RelativeLayout mPlayViews;
    @BindView
    ImageView mSoundPowerIndicator;
    @BindView
    TextView mSpeakTimeCount;
    @BindView
    TextView mSpeakTimeCountLand;
    @BindView
    SurfaceView mSurfaceView;
    @BindView
    RelativeLayout mTipsViews;
    Surface decoderSurface;
    MediaFormat videoFormat;
    @BindView
    RelativeLayout surfaceMain;
    String channelName;
    String devicePassword;
    final String logTag;
    int sampleRate;
    private boolean connected;
    private boolean isPaused;
    long startTime;
    long fastStreamTime;
    long fastStreamedAt;
    long firstFrameTime;
    boolean autoFinish;
    boolean isConnected;
    boolean isFlipped;
    /**
     * Filled with outgoing audio packets. startAudioSender sends at most one packet per 100 ms
     * tick.
     */
    private ConcurrentLinkedQueue<byte[]> audioQueue;
    boolean p2pConnected;
    boolean isIntercomRunning;
    boolean isTwoWayTalkEnabled;
    boolean isAudioActive;
    Handler handler;
    int errorCode;
    short codecId;
    boolean audioMuted;
    long lastPacketTime;
    private ReentrantLock stateLock;
    /**
     * Shared with the thread that adds frames, so every access goes through stateLock.
     */
    List<EncodedFrame> frameQueue;
    long bytesPerSecond;
    boolean isCodecActive;
    int decodedVideoFrames;
    int lastDecodedFrameCount;
    boolean isLandscape;
    boolean isBackPressed;
    boolean isRemoteActive;
    int frameTotal;
    long lastFrameTime;
    boolean permissionDialogShown;
    private final int bufferSize;
    private boolean firstConnect;
    boolean cloudStorageOk;
    boolean isDisconnecting;
    boolean hasVideoSurface;
    boolean isPanTiltRunning;

    /**
     * Returns true only when it has called finish() because the device could not be resolved;
     * otherwise false. The device comes either from a parcelled DEVICE_EXTRA or by looking up the
     * "sn" extra in DoorbellApplication.devices.
     */
    private boolean checkIntentValid(final Intent intent) {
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
            // Matches through Device.equals against a probe that carries only the sn.
            final int find = DoorbellApplication.devices.indexOf(device2);
            if (find >= 0) {
                device = DoorbellApplication.devices.get(find);
            }

            if (device == null) {
                finish();
                return true;
            }

            // A value of -1 means the extra is absent: no connection parameters are read and no
            // connect is scheduled.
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

                // The connect starts 650 ms later on the handler, not inline.
                handler.postDelayed(() -> startConnect(), 650);
            }

        }

        // Model checks run in order and later ones overwrite sampleRate. "via-db-z5" first gets
        // 8000, then 16000. A JPEG model always ends at 8000 with isPaused cleared.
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
        // JPEG models show jpegLayout instead of the video surface, and they get a 4:3 player in
        // initPlayer.
        if ((device != null && DoorbellApplication.isJpegModel(device.getModel())) || DoorbellApplication.isJpegOnlyModel(device.getModel())) {
            autoFinish = true;
            sampleRate = 8000;
            this.isPaused = false;
            jpegLayout.setVisibility(RelativeLayout.VISIBLE);
            mSurfaceView.setVisibility(View.GONE);
            mPlayBackground.setVisibility(View.GONE);
            batteryLayout.setVisibility(View.GONE);
        } else {
            // Applies only to non-JPEG models, because it sits in the else branch.
            if (device != null && device.getModel().toLowerCase(Locale.US).startsWith("eken-db-z9")) {
                this.isConnected = true;
                sampleRate = 8000;
            }
        }

        return false;
    }

    private void initPlayer() {

        // Posted so it runs after layout, when getWidth() is nonzero. For width 1080, the height
        // is 810 (4:3, JPEG) or 607 (16:9, integer division).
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
                // initVideoDecoder renders into this surface, and it stays null until this
                // callback runs.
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

    /**
     * Estimates the content height as measured views plus fixed dp gaps (76 + 20 + 100). calOffset
     * is that overflow beyond surfaceMain plus 47 dp. The more it overflows, the smaller the
     * bottom controls become.
     */
    private void adjustLayoutHeights() {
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
        // A zero height means layout has not happened yet, so nothing is changed. Offsets of 20 px
        // or less are left alone.
        if ((totalHeight > 0) && (viewHeight > 0) && calOffset > 20) {

            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) mBottomViews.getLayoutParams();
            RelativeLayout.LayoutParams talkParams = (RelativeLayout.LayoutParams) mHoldTalkTV.getLayoutParams();
            RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams) mSpeakTimeCount.getLayoutParams();
            RelativeLayout.LayoutParams answerParams = (RelativeLayout.LayoutParams) mAnswer.getLayoutParams();
            RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) mSoundPowerIndicator.getLayoutParams();

            // At density 2, co is 60 px. An offset of 21–29 px gives a 185 dp panel, 30–59 gives
            // 170 dp, and 60 or more gives 120 dp with smaller answer and indicator views.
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
     * Sends queued audio over UDP to deviceAddress on the speak port taken from the intent. It
     * runs only while isPanTiltRunning is set and this activity is on top.
     */
    private void startAudioSender() {
        new Thread() {
            @Override
            public void run() {
                try {
                    DatagramSocket socket = createSocket();
                    while (true) {
                        // These counters restart on every sender start. errorCode advances by 16
                        // and codecId by one per packet that is sent.
                        errorCode = 0;
                        codecId = 1;
                        while (isPanTiltRunning && ActivityStack.getInstance().currentActivity() != null && (ActivityStack.getInstance().currentActivity() instanceof LiveViewForTwoWayIntercom)) {
                            sleep(100L);
                            byte[] data = (byte[]) audioQueue.poll();
                            if (data != null && data.length > 0) {
                                try {
                                    // A failed send is swallowed, so the loop keeps going and the
                                    // counters do not advance for that packet.
                                    socket.send(new DatagramPacket(data, data.length, deviceAddress, connectState));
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
                        // The outer loop runs once. When the inner condition fails, the thread
                        // ends, and a new call is needed to resume sending.
                        return;
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    private void onAnswerClick(View v) {
        // audioMuted is true while talking. Each click toggles it, and stopping resets the timer
        // text to 00:00 and hides it.
        if (this.audioMuted) {
            this.audioMuted = false;
            mSpeakTimeCount.setText("00:00");
            mSpeakTimeCount.setVisibility(RelativeLayout.INVISIBLE);
            stopTalking();
            return;
        }

        this.audioMuted = true;
        startTalking();
    }

    private void onAnswerLandClick(View v) {
        if (this.audioMuted) {
            this.audioMuted = false;
            mSpeakTimeCountLand.setText("00:00");
            mSpeakTimeCountLand.setVisibility(RelativeLayout.INVISIBLE);
            stopTalking();
            return;
        }

        this.audioMuted = true;
        startTalking();
    }

    // A non-null pps selects H.264 (csd-0 + csd-1); otherwise H.265 with csd-0 only.
    private void initVideoDecoder(final byte[] sps, final byte[] pps) {

        try {
            if (pps != null) {
                // 720x400 is only a hint. The real size comes from the parameter sets and is
                // reported as INFO_OUTPUT_FORMAT_CHANGED.
                videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 400);
                videoFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            } else {
                videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 720, 400);
                videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            }
            videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));

            videoDecoder.configure(videoFormat, decoderSurface, null, 0);
            videoDecoder.start();
            // Set once the codec is running. The decode thread clears it after the codec is
            // released.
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
                            // The thread exits when both connection flags are false, when no
                            // activity is current, when talk or audio is inactive, or when another
                            // activity is on top.
                            if (!isIntercomRunning && !p2pConnected || ActivityStack.getInstance().currentActivity() == null) {
                                break;
                            }
                            if (!isTwoWayTalkEnabled || !isAudioActive || !(ActivityStack.getInstance().currentActivity() instanceof LiveViewForTwoWayIntercom)) {
                                break;
                            }
                            try {
                                // A dequeued input buffer is kept across iterations while no frame
                                // is queued. It returns to -1 only after a frame has been queued
                                // into it.
                                if (-1 == inputBufferId) {
                                    inputBufferId = videoDecoder.dequeueInputBuffer(10000L);
                                }
                                if (inputBufferId >= 0) {
                                    // The flags can change after the check above. Flag 4 (end of
                                    // stream) lets the output side reach its break.
                                    if (!isIntercomRunning && !p2pConnected) {
                                        videoDecoder.queueInputBuffer(inputBufferId, 0, 0, 0L, 4);
                                    } else if (frameQueue.size() > 0) {
                                        // The get and the remove are done under one lock so the
                                        // producer cannot change the head between them.
                                        stateLock.lock();
                                        EncodedFrame emittedFrame = frameQueue.get(0);
                                        frameQueue.remove(0);
                                        stateLock.unlock();
                                        if (emittedFrame != null) {
                                            // The whole backing array is sent, so the frame's
                                            // ByteBuffer must be array-backed and exactly
                                            // frame-sized.
                                            final byte[] data = emittedFrame.getData().array();
                                            videoDecoder.getInputBuffer(inputBufferId).put(data);
                                            videoDecoder.queueInputBuffer(inputBufferId, 0, data.length, emittedFrame.presentationTimeUs, emittedFrame.flags);
                                            isFrameReady = true;
                                            inputBufferId = -1;
                                        }

                                        // Feed faster while frames pile up
                                        int sleep = 100;
                                        // With more than 7 frames queued the wait is 30 ms; with
                                        // 2–7 it is 60 ms; otherwise 100 ms.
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
                                // On a codec error this round skips output draining and retries
                                // input.
                                continue;
                            }

                            // Output is only polled once at least one frame has been fed in.
                            if (isFrameReady) {
                                try {
                                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                    int outIndex = videoDecoder.dequeueOutputBuffer(info, 10000L);
                                    if (outIndex >= 0) {
                                        // Flag 4 on output is end of stream and ends the loop.
                                        if (4 == info.flags) {
                                            break;
                                        }
                                        // Empty buffers are returned without rendering, and only
                                        // non-empty ones count as frames.
                                        if (info.size != 0) {

                                            videoDecoder.releaseOutputBuffer(outIndex, true);
                                            // Records the time to first frame once, on the UI
                                            // thread, measured from fastStreamedAt.
                                            if (fastStreamTime > 0 && firstFrameTime == 0) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Logger.debug(">>>Time view w =", "" + (System.currentTimeMillis() - startTime));

                                                        firstFrameTime = System.currentTimeMillis() - fastStreamedAt;
                                                    }
                                                });

                                            }
                                            countFrame++;
                                            decodedVideoFrames++;
                                            // start is stamped when a batch resets countFrame to
                                            // 0, so bytesPerSecond holds milliseconds per 15
                                            // rendered frames. For example, 1000 means about 15
                                            // fps.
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
                                            // Controls are enabled once the decoder knows its
                                            // output format.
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
                                // If stop() throws, a new codec of the same type is created so
                                // that release() below has an instance to call.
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

}

package com.dravivia.doorbell.activity;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.BindView;
import com.dravivia.androidaec.EZAECSpeaker;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.EncodedFrame;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.widget.AudioCodec;
import com.dravivia.doorbell.widget.RockerView;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Live view for pan-tilt devices. It owns the audio decode and playback threads, the
 * capture-encode threads, the rocker controls and the quality spinner for the session.
 */
public class LiveViewForPanTiltDevice extends BaseActivity implements P2PSession.P2PClientCall {

    final String logTag2;
    String forwardLatency;
    AlertDialog errorDialog;
    AlertDialog confirmDialog;
    AlertDialog promptDialog;
    int playViewWidth;
    int[] bitrates;
    @BindView(R.id.exitFullscreen)
    ImageButton mExitFullScreen;
    @BindView(R.id.playViews)
    RelativeLayout mPlayViews;
    @BindView(R.id.niceSpinnerScreen)
    Spinner niceSpinnerScreen;
    @BindView(R.id.surfaceView)
    SurfaceView mSurfaceView;
    @BindView(R.id.remoteActionViewsLand)
    RelativeLayout mRemoteActionViewsLand;
    @BindView(R.id.rv)
    RockerView rockerView;
    @BindView(R.id.rvLand)
    RockerView rockerViewLand;
    boolean isFourThree;
    @BindView(R.id.remoteLeftBt)
    Button remoteLeftBt;
    @BindView(R.id.remoteRightBt)
    Button remoteRightBt;
    @BindView(R.id.remoteUpBt)
    Button remoteUpBt;
    @BindView(R.id.remoteDownBt)
    Button remoteDownBt;
    @BindView(R.id.remoteLeftBtLand)
    Button remoteLeftBtLand;
    @BindView(R.id.remoteRightBtLand)
    Button remoteRightBtLand;
    @BindView(R.id.remoteUpBtLand)
    Button remoteUpBtLand;
    @BindView(R.id.remoteDownBtLand)
    Button remoteDownBtLand;
    int direction;
    String lastPanTiltCmd;
    boolean connected, aecInited;
    String currentDeviceSn;
    DecimalFormat decimalFormat;
    int infoLeftOffset;  // 补齐白边的距离
    long startTime;
    private ReentrantLock frameLock;
    private View.OnTouchListener remoteTouchListener;
    private final int CMD_TILT;
    private final int CMD_ZOOM;
    private final int CMD_PAN;
    Thread ackThread;
    Thread sendThread;
    int frameCount3;
    Boolean isConnected2;
    boolean isSnapshotEnabled;
    boolean isDeviceBusy;
    boolean isConnected, connectFailed;
    long lastDataTime;
    long lastPacketTime;
    String deviceName;
    Device device;
    boolean isAudioEnabled;
    boolean isAudioStreaming;
    boolean encoding;
    boolean hasVideo;
    MediaCodec audioEncoder;
    MediaCodec audioDecoder2;
    boolean exiting, isRinging;
    private EZAECSpeaker aecSpeaker;
    private ConcurrentLinkedQueue<byte[]> audioPacketQueue;
    int sampleRate;
    private boolean isHighSampleRate;
    boolean isKeyFrameRequested;
    int audioFrameCount;
    long lastFrameTime2;
    String connectionId;
    AudioPlayer frameSource;
    boolean decoding;
    Surface previewSurface;
    private SurfaceHolder surfaceHolder;
    boolean hasReceivedData;
    boolean isRecording;
    boolean isMuted;

    private void startAudioDecoder() {
        try {
            MediaFormat outputFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, sampleRate, 1);
            audioDecoder2 = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            audioDecoder2.configure(outputFormat, null, null, 0);
            audioDecoder2.start();
            decoding = true;
            // The decode loop runs only while audio is on, the session is connected and this
            // activity is on top of the stack; leaving any of these ends the thread, which then
            // stops and releases the decoder.
            sendThread = new Thread() {
                public void run() {

                    int inIndex = -1;
                    boolean dequeueInputBuffer = false;
                    while ((isAudioEnabled || isAudioStreaming) && ActivityStack.getInstance().getTopActivity() != null && connected &&
                            ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {

                        try {
                            // inIndex is kept across passes, so an input buffer taken while no
                            // frame was waiting is reused on a later pass instead of being asked
                            // for again.
                            if (-1 == inIndex) {
                                inIndex = audioDecoder2.dequeueInputBuffer(1000);
                            }
                            if (inIndex >= 0) {
                                EncodedFrame encodedFrame = frameSource.pollFrame();
                                if (encodedFrame != null) {
                                    // The whole backing array is queued, so each frame's data must
                                    // fill its array exactly, from offset 0.
                                    byte[] input = encodedFrame.getData().array();
                                    ByteBuffer buffer = audioDecoder2.getInputBuffer(inIndex);
                                    buffer.put(input);
                                    audioDecoder2.queueInputBuffer(inIndex, 0, input.length, encodedFrame.timestamp, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                                    inIndex = -1;
                                    dequeueInputBuffer = true;
                                }
                            }
                            // Output is not polled until the first frame has been queued; after
                            // that the flag stays true, so output is polled on every pass.
                            if (!dequeueInputBuffer) {
                                continue;
                            }

                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int outIndex = -1;
                            try {
                                outIndex = audioDecoder2.dequeueOutputBuffer(info, 1000);
                            } catch (Exception e) {

                            }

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
                                        // PCM goes to the echo canceller only while
                                        // isKeyFrameRequested is set. The output buffer is
                                        // released either way, so the decoder does not stall while
                                        // playback is muted.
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

    private void updateScreenMargin() {
        int[] screenSize = DisplayUtils.getScreenSize(this);
        // bitrates holds the screen size array here, not bit rates.
        bitrates = screenSize;
        // Worked example: a 1080 x 2340 screen gives 1080 * 16 / 9 = 1920, so infoLeftOffset =
        // (2340 - 1920) / 2 = 210 and both right margins become 220.
        int widthScaled = screenSize[0] * 16 / 9;
        int heightInt = screenSize[1];
        infoLeftOffset = (heightInt - widthScaled) / 2;
        // When the 16:9 width does not fit inside the screen height, the offset falls back to 20.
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

    private void startAudioPlayback() {
        try {
            if (!aecInited) {
                aecInited = true;
                AudioCodec.audio_codec_init(20);
            }
            decoding = true;
            // sendThread is shared by all three playback variants, so starting one replaces the
            // reference to any thread started before it.
            sendThread = new Thread() {
                public void run() {
                    while ((isAudioEnabled || isAudioStreaming) && ActivityStack.getInstance().getTopActivity() != null && connected &&
                            ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {

                        EncodedFrame encodedFrame = frameSource.pollFrame();
                        // Each frame is decoded into a 320-byte PCM buffer. Only decodedLength
                        // bytes of it are passed on, and only while isKeyFrameRequested is set and
                        // a speaker exists.
                        if (encodedFrame != null) {
                            byte[] encodedData = encodedFrame.getData().array();
                            if (isKeyFrameRequested && null != aecSpeaker) {
                                byte[] pcmBuffer = new byte[320];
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
                        // The raw path hands frames to the echo canceller undecoded and whole.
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

    private void initRemoteControls() {
        remoteLeftBt.setOnTouchListener(remoteTouchListener);
        remoteRightBt.setOnTouchListener(remoteTouchListener);
        remoteUpBt.setOnTouchListener(remoteTouchListener);
        remoteDownBt.setOnTouchListener(remoteTouchListener);
        remoteLeftBtLand.setOnTouchListener(remoteTouchListener);
        remoteRightBtLand.setOnTouchListener(remoteTouchListener);
        remoteUpBtLand.setOnTouchListener(remoteTouchListener);
        remoteDownBtLand.setOnTouchListener(remoteTouchListener);
        // Example: a 1080-wide play view gives the rocker a default size of 720. A width of 0
        // keeps the rocker's own default.
        if (playViewWidth > 0) {
            rockerView.setDefaultSize(playViewWidth * 2 / 3);
        }
        rockerView.setOnAngleChangeListener(new RockerView.OnAngleChangeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onAngleChanged(double angle) {
                // The four ranges cover the full 0-360 circle, so every angle sets a direction. A
                // command is sent on every angle change, even when the direction has not changed.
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
                // 5 marks release of the rocker. Both rockers share the same direction field.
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

        startAudioSender();
    }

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
                        // The size asked from the echo canceller follows the sample rate. 16000
                        // and 48000 take 640 bytes, or 2048 when isHighSampleRate is set; any
                        // other rate takes 320.
                        if (sampleRate == 16000 || sampleRate == 48000) {
                            if (isHighSampleRate) {
                                audioBuffer = aecSpeaker.dequeueAECData(2048);
                            } else {
                                audioBuffer = aecSpeaker.dequeueAECData(640);
                            }
                        } else {
                            audioBuffer = aecSpeaker.dequeueAECData(320);
                        }
                        // Captured audio is only fed to the encoder while exiting or isRinging is
                        // set. Otherwise the dequeued block is dropped and inIndex is held for the
                        // next pass.
                        if (exiting || isRinging) {
                            if (audioBuffer != null && audioBuffer.length > 0) {
                                if (null != aecSpeaker) {
                                    // The sound level is reported only for blocks that are
                                    // actually encoded.
                                    aecSpeaker.getEZAECCallback().soundPowerDBCallback(aecSpeaker.caculateBmDb(audioBuffer, audioBuffer.length));
                                }
                                audioEncoder.getInputBuffer(inIndex).put(audioBuffer);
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
                        // offset and size bound the valid bytes. They are copied out so the codec
                        // buffer can be released at once while the copy waits in audioPacketQueue.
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
                // Unlike the decoder loops, the encoder loops do not check connected. They run
                // until audio is off or this activity leaves the top of the stack.
                audioEncoder.flush();
                audioEncoder.stop();
                audioEncoder.release();
                // encoding is cleared only after the codec has been released.
                encoding = false;
            }
        };
        ackThread.start();
    }

    private void handleOrientationChange() {
        DoorbellApplication.downloadDone.add(device.getStreamState());
        startTime = System.currentTimeMillis();
        Configuration configuration = getResources().getConfiguration();                 // 获取设置的配置信息
        int ori = configuration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.info("<<<:", "orientation=横屏");
            // Both orientations get the same layout call. Other orientation values only log the
            // keyboard state.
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

    private void startAudioEncoder() {
        encoding = true;
        initAudioEncoder();
        hasVideo = false;
        audioPacketQueue.clear();
        // The codec is set up once per activity. aecInited is shared with startAudioPlayback, so
        // whichever runs first does the setup.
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
                            // Each block is encoded into a 1024-byte scratch buffer and then
                            // copied to an array of the exact encoded length.
                            byte[] outBuffer = new byte[1024];
                            int encodedLength = AudioCodec.audio_encode(pcmBuffer, 0, pcmBuffer.length, outBuffer, 0);
                            byte[] encodedData = new byte[encodedLength];
                            System.arraycopy(outBuffer, 0, encodedData, 0, encodedLength);
                            // Only positive encoded lengths are queued, and only while exiting or
                            // isRinging is set.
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

                // Picking the quality that is already active does nothing. Item 0 switches only
                // when frameCount3 is 2, and item 1 only when it is 1.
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
        // The listener is set before the adapter, so a selection reported when the adapter is
        // attached goes through the same frameCount3 checks.
        niceSpinnerScreen.setAdapter(adapter);
    }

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
                            // The raw path queues the canceller's PCM unchanged, under the same
                            // exiting or isRinging gate as the encoders.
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

    private void setupPlayViewAndSurface() {
        DisplayUtils.getScreenSize(this);
        // Posted so the width is read after layout has measured mPlayViews. Before layout it would
        // read as 0.
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                playViewWidth = mPlayViews.getWidth();
                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                if (isFourThree) {
                    // For a 1080-wide view this gives 810 for 4:3 and 1080 * 9 / 16 = 607 for 16:9
                    // (integer division).
                    l.height = playViewWidth * 3 / 4;
                } else {
                    l.height = playViewWidth * 9 / 16;
                }
                mPlayViews.setLayoutParams(l);
                // Remote controls are set up only for mode 1, and only after playViewWidth is
                // known, because initRemoteControls sizes the rocker from it.
                if (device.getMode() == 1) {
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
                // previewSurface is set when the surface is created and is not cleared when it is
                // destroyed.
                previewSurface = holder.getSurface();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v("VVV", "surfaceDestroyed");
            }
        });
    }

}

package com.dravivia.doorbell.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import com.dravivia.androidaec.EZAECSpeaker;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.stream.AudioPlayer;
import com.dravivia.doorbell.stream.ByteUtils;
import com.dravivia.doorbell.stream.EncodedFrame;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DialogHelper;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.video.H264SizeParser;
import com.dravivia.doorbell.video.H265SizeParser;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class LiveViewForPanTiltDevice extends BaseActivity implements P2PSession.P2PClientCall {

    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private static final int HIGH_SAMPLE_RATE = 48000;
    private EZAECSpeaker aecSpeaker; // 音频回声消除库相关
    int videoPort;
    Device cachedDevice;
    MediaCodec audioEncoder;
    String eventName;
    String deviceModel;
    AlertDialog eventDialog;
    ObjectAnimator dotAnimator;
    AlertDialog errorDialog;
    AudioPlayer frameSource;
    Thread sendThread;
    String connectionId;
    @BindView(R.id.jpeg_view) ImageView jpegImg;
    Device device;
    @BindView(R.id.answer) ImageButton mAnswer;
    @BindView(R.id.answer_land) ImageButton mAnswerLand;
    @BindView(R.id.liveview_dot) TextView mLiveViewDot;
    @BindView(R.id.iv_sound) ImageView mSoundPowerIndicator;
    MediaCodec audioDecoder;
    @BindView(R.id.niceSpinnerScreen) Spinner niceSpinnerScreen;
    final String logTag2;
    int sampleRate;
    private boolean isHighSampleRate;
    long callStartTime;
    long startTime;
    boolean isAudioFocused;
    boolean exiting;
    ConnectRunnable keepAliveTask;
    boolean isReady;
    boolean isAudioStreaming;
    boolean isAudioEnabled;
    boolean connected;
    boolean isLocked;
    Handler uiHandler;
    boolean isDecoderBusy;
    private long frameCount2;
    int frameCount3;
    private Bitmap lastFrame;
    int frameCounter;
    boolean isKeyFrameRequested;
    int audioBitrate;
    long lastDataTime;
    long lastFrameTime2;
    boolean hasVideo;
    boolean decoding;
    private ReentrantLock frameLock;
    List<EncodedFrame> audioFrames;
    int audioFrameCount;
    boolean isDeviceBusy;
    boolean isFourThree;
    boolean useH265;
    boolean isPaused;
    private final int CMD_PAN;
    private final int CMD_ZOOM;
    private boolean isConfigured;
    boolean audioPortBound;
    boolean connectFailed;

    /**
     * Reads the picture height from a parameter-set frame and keeps the recorded resolution band
     * and the spinner in step with it. Height below 1080 is band 1 (spinner item 0); 1080 or more
     * is band 2 (spinner item 1). Any exception, such as an index past the end of a short payload,
     * is printed and the frame is ignored.
     */
    private void adjustResolutionFromFrame(ByteUtils frame) {
        if (frame.getType() == 0x60) {
            byte[] payload = frame.getPayload();
            if (0x18 == (payload[0] & 0x1F)) {
                try {
                    // The length is the two bytes at offsets 1 and 2, passed to bytesToInt with
                    // offset 2 first. The NAL body starts at offset 3. For a length of 20, nalu is
                    // 24 bytes: the 00 00 00 01 start code, then payload[3..22].
                    int naluLen = ByteUtils.bytesToInt(new byte[]{payload[2], payload[1]});
                    byte[] nalu = new byte[4 + naluLen];
                    nalu[0] = 0x00;
                    nalu[1] = 0x00;
                    nalu[2] = 0x00;
                    nalu[3] = 0x01;
                    System.arraycopy(payload, 3, nalu, 4, naluLen);
                    int[] size;
                    // The parser follows useH265, not the frame type.
                    if (useH265) {
                        size = H265SizeParser.parseSize(nalu);
                    } else {
                        size = H264SizeParser.parseSize(nalu);
                    }
                    if (null != size && size.length == 2) {
                        if (size[1] < 1080) {
                            // A restart happens only when the band flips from 2 to 1 or from 1 to
                            // 2. The starting value 0 records the first band without a restart.
                            // isLocked stays false for the 500 ms before a new receiver is built.
                            if (frameCount3 == 2) {
                                isLocked = false;
                                clearFrameBuffer();
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isLocked = true;
                                        startStreamReceiver();
                                    }
                                }, 500);
                            }
                            frameCount3 = 1;
                            if (niceSpinnerScreen.getSelectedItemId() != 0) {
                                niceSpinnerScreen.setSelection(0);
                            }
                        } else if (size[1] >= 1080) {
                            if (frameCount3 == 1) {
                                isLocked = false;
                                clearFrameBuffer();
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isLocked = true;
                                        startStreamReceiver();
                                    }
                                }, 500);
                            }
                            frameCount3 = 2;
                            if (niceSpinnerScreen.getSelectedItemId() != 1) {
                                niceSpinnerScreen.setSelection(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (frame.getType() == 0x64) {
            byte[] payload = frame.getPayload();
            // This payload holds three NAL units, each preceded by a two-byte length passed to
            // bytesToInt in swapped order. The first length sits at offsets 2 and 3. For a first
            // length of 20, the second length is at 24 and 25 and its body starts at 26.
            if (48 == ((payload[0] & 0xFE) >> 1)) {
                try {
                    // Three NAL units follow, each prefixed with a two-byte length
                    byte[] tmpLen = new byte[2];
                    tmpLen[0] = payload[3];
                    tmpLen[1] = payload[2];
                    int naluLen = ByteUtils.bytesToInt(tmpLen);
                    byte[] naluByte = new byte[4 + naluLen];
                    naluByte[0] = 0x00;
                    naluByte[1] = 0x00;
                    naluByte[2] = 0x00;
                    naluByte[3] = 0x01;
                    System.arraycopy(payload, 4, naluByte, 4, naluLen);
                    int offset = 4 + naluLen;
                    tmpLen[0] = payload[offset + 1];
                    tmpLen[1] = payload[offset];
                    int ppsLen = ByteUtils.bytesToInt(tmpLen);
                    byte[] ppsByte = new byte[4 + ppsLen];
                    ppsByte[0] = 0x00;
                    ppsByte[1] = 0x00;
                    ppsByte[2] = 0x00;
                    ppsByte[3] = 0x01;
                    offset += 2;
                    System.arraycopy(payload, offset, ppsByte, 4, ppsLen);
                    offset += ppsLen;
                    tmpLen[0] = payload[offset + 1];
                    tmpLen[1] = payload[offset];
                    int qaqLen = ByteUtils.bytesToInt(tmpLen);
                    byte[] qaqByte = new byte[4 + qaqLen];
                    qaqByte[0] = 0x00;
                    qaqByte[1] = 0x00;
                    qaqByte[2] = 0x00;
                    qaqByte[3] = 0x01;
                    System.arraycopy(payload, offset + 2, qaqByte, 4, qaqLen);
                    // The three units are joined, each with its own 00 00 00 01 start code, so the
                    // parser sees them as one Annex B style buffer.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(naluByte.length + ppsByte.length + qaqByte.length);
                    byteBuffer.put(naluByte, 0, naluByte.length);
                    byteBuffer.put(ppsByte, 0, ppsByte.length);
                    byteBuffer.put(qaqByte, 0, qaqByte.length);
                    byte[] newByte = byteBuffer.array();
                    if (null != newByte) {
                        int[] size;
                        if (useH265) {
                            size = H265SizeParser.parseSize(newByte);
                        } else {
                            size = H264SizeParser.parseSize(newByte);
                        }
                        if (null != size && size.length == 2) {
                            if (size[1] < 1080) {
                                if (frameCount3 == 2) {
                                    isLocked = false;
                                    clearFrameBuffer();
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isLocked = true;
                                            startStreamReceiver();
                                            // Unlike the 0x60 path, this restart also clears
                                            // isDecoderBusy. That lets the new receiver's first
                                            // start callback open a decoder again.
                                            isDecoderBusy = false;
                                        }
                                    }, 500);
                                }
                                frameCount3 = 1;
                                if (niceSpinnerScreen.getSelectedItemId() != 0) {
                                    niceSpinnerScreen.setSelection(0);
                                }
                            } else if (size[1] >= 1080) {
                                if (frameCount3 == 1) {
                                    isLocked = false;
                                    clearFrameBuffer();
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isLocked = true;
                                            startStreamReceiver();
                                            isDecoderBusy = false;
                                        }
                                    }, 500);
                                }
                                frameCount3 = 2;
                                if (niceSpinnerScreen.getSelectedItemId() != 1) {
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
     * When another viewer holds the device, only a toast is shown. The keep-alive task, timer and
     * icons are left untouched.
     */
    private void answerCall() {
        DialogHelper.dismissAll(this);
        if (isDeviceBusy) {
            Toast.makeText(this, R.string.some_one_is_viewing_msg, Toast.LENGTH_LONG).show();
            return;
        }
        callStartTime = System.currentTimeMillis();
        // The keep-alive task first runs 400 ms later. endCall removes it.
        uiHandler.postDelayed(keepAliveTask, 400);
        isReady = true;
        Logger.i(">>>~3", "toUpdateTime=" + (isReady ? true : false));
        startTimeCounter();
        if (device.getStatus() == 1) {
            isKeyFrameRequested = true;
        } else {
            isKeyFrameRequested = false;
        }
        updateMicIcon();
        mAnswer.setBackground(getResources().getDrawable(R.drawable.ring_video_bt));
        mAnswerLand.setBackground(getResources().getDrawable(R.drawable.ring_video_bt));
    }

    private void showNewEventDialog(final Device newDevice, String alarmType) {

        // A dialog still on screen is reused, so a second event replaces its text instead of
        // stacking a new dialog.
        if (null == eventDialog || !eventDialog.isShowing())
            eventDialog = new AlertDialog.Builder(this).create();
        // A null or empty alarm type falls through to the motion text. "pir" is matched without
        // regard to case, using Locale.US.
        if (!TextUtils.isEmpty(alarmType) && "pir".equals(alarmType.toLowerCase(Locale.US))) {
            eventDialog.setTitle(R.string.pir_event_title);
            eventDialog.setMessage(getResources().getString(R.string.pir_event_message) + " " + newDevice.getName());
        } else {
            eventDialog.setTitle(R.string.motion_event_title);
            eventDialog.setMessage(getResources().getString(R.string.motion_event_message) + " " + newDevice.getName());
        }
        eventDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.view_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                // The chosen device is kept in cachedDevice before finish().
                cachedDevice = newDevice;
                eventDialog.dismiss();
                finish();
            }
        });
        eventDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                eventDialog.dismiss();
            }
        });
        eventDialog.setCanceledOnTouchOutside(false);
        eventDialog.show();
    }

    /**
     * The encoder is AMR-NB unless sampleRate is 16000 or 48000. For those two rates,
     * isHighSampleRate alone chooses AAC or AMR-WB, whatever the rate. Returns false when any step
     * throws.
     */
    private boolean initAudioEncoder() {
        try {
            if (sampleRate != DEFAULT_SAMPLE_RATE &&
                    sampleRate != HIGH_SAMPLE_RATE) {
                audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            } else {
                if (isHighSampleRate) {
                    audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                } else {
                    audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_WB);
                }
            }
            MediaFormat format = new MediaFormat();
            // 设置对应的编码格式
            if (sampleRate != DEFAULT_SAMPLE_RATE &&
                    sampleRate != HIGH_SAMPLE_RATE) {
                format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            } else {
                if (isHighSampleRate) {
                    format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
                } else {
                    format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_WB);
                }
            }

            // 采样率
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
            // 单通道音频
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            // With 16-bit mono samples, 1280 bytes is 640 samples, 40 ms at 16000 Hz.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1280);

            // AAC uses a fixed 32000 bit/s LC profile. AMR uses audioBitrate, which must be a rate
            // the AMR encoder accepts.
            if (isHighSampleRate) {
                format.setInteger(MediaFormat.KEY_BIT_RATE, 32000);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            } else {
                format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
            }
            audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioEncoder.start();
            return true;
        } catch (Exception e) {
            Logger.e("VVV", "init encoder failed.");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The live stream is stopped on the server only when no other viewer holds the device.
     */
    private void endCall() {
        uiHandler.removeCallbacks(keepAliveTask);
        exiting = false;
        isReady = false;
        if (!isDeviceBusy) {
            DeviceApi.stopLiveStream(device.getUid());
        }
        isKeyFrameRequested = true;
        updateMicIcon();
        DialogHelper.dismissAll(this);
        mSoundPowerIndicator.setBackground(getResources().getDrawable(R.drawable.ring_sound_bt));
        mAnswer.setBackground(getResources().getDrawable(R.drawable.ring_hang_up_bt));
        mAnswerLand.setBackground(getResources().getDrawable(R.drawable.ring_hang_up_bt));
    }

    private void initDotAnimator() {
        // Alpha runs 1, 0, 1 over 1200 ms, repeating forever in reverse mode.
        dotAnimator = ObjectAnimator.ofFloat(mLiveViewDot, "alpha", 1f, 0f, 1f);
        dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dotAnimator.setRepeatMode(ValueAnimator.REVERSE);
        dotAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {}
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        dotAnimator.setDuration(1200);
    }

    /**
     * isAudioFocused picks the format. When false, the decoder is AAC with ADTS input and the two
     * bytes as csd-0. When true, it is AMR-NB and the bytes are unused.
     */
    private void startAudioDecoder(byte[] decoderSpecificInfo) {
        MediaFormat format = null;
        try {
            if (!isAudioFocused) {
                ////aac格式
                ByteBuffer buffer = ByteBuffer.wrap(decoderSpecificInfo);
                format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
                format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setByteBuffer("csd-0", buffer);
                audioDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                audioDecoder.configure(format, null, null, 0);
            } else {
                //3gpp格式
                format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, sampleRate, 1);
                format.setInteger(MediaFormat.KEY_IS_ADTS, 0);
                audioDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
                audioDecoder.configure(format, null, null, 0);
            }
            audioDecoder.start();
            decoding = true;
            sendThread = new Thread() {
                // The loop ends when audio is neither enabled nor streaming, the connection drops,
                // or this activity is no longer on top of ActivityStack. The decoder is then
                // stopped and released on this thread.
                @Override
                public void run() {
                    boolean read = false;
                    int index = -1;
                    while ((isAudioEnabled || isAudioStreaming) &&
                            null != ActivityStack.getInstance().getTopActivity()
                            && connected
                            && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice) {

                        try {
                            // An input buffer index is kept across passes until a frame fills it.
                            // An empty poll therefore never dequeues a second buffer.
                            if (-1 == index) {
                                // Timeouts here are 1000 microseconds, that is 1 ms.
                                index = audioDecoder.dequeueInputBuffer(1000);
                            }
                            if (index >= 0) {
                                EncodedFrame decoderbuf = frameSource.pollFrame();
                                if (decoderbuf != null) {
                                    byte[] content = decoderbuf.getData().array();
                                    ByteBuffer inputBuffer = audioDecoder.getInputBuffer(index);
                                    inputBuffer.put(content);
                                    // Every frame is queued as a key frame with the timestamp
                                    // carried by the frame. The whole backing array is sent, so
                                    // the array must hold exactly one encoded frame.
                                    audioDecoder.queueInputBuffer(index, 0, content.length, decoderbuf.timestamp, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                                    index = -1;
                                    read = true;
                                }
                            }
                            // read is never reset. After the first queued frame, output is polled
                            // on every pass, even when no input went in.
                            if (!read) {
                                continue;
                            }
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int outputBufferIndex = -1;
                            try {
                                outputBufferIndex = audioDecoder.dequeueOutputBuffer(info, 1000);
                            } catch (Exception e) {
                            }
                            if (outputBufferIndex < 0) {
                                switch (outputBufferIndex) {
                                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                        break;
                                    default:
                                        Logger.d("VVV", "mediacodec onError " + outputBufferIndex);
                                }
                                continue;
                            } else {
                                // This tests for flags equal to END_OF_STREAM exactly, not for the
                                // bit being set.
                                if (MediaCodec.BUFFER_FLAG_END_OF_STREAM != info.flags) {
                                    ByteBuffer outputBuffer = audioDecoder.getOutputBuffer(outputBufferIndex);
                                    if (outputBuffer != null) {
                                        audioFrameCount++;
                                        Logger.i("AudioData", "isVoiceOn=" + isKeyFrameRequested + "enqueueFarendData");
                                        // Decoded far-end audio reaches the echo canceller only
                                        // while isKeyFrameRequested is true and aecSpeaker exists;
                                        // otherwise it is dropped. answerCall sets the flag from
                                        // the device status.
                                        if (isKeyFrameRequested && aecSpeaker != null) {
                                            int chunkSize = info.size;
                                            byte[] intoAudioChunk = new byte[chunkSize];
                                            outputBuffer.get(intoAudioChunk, 0, chunkSize);
                                            aecSpeaker.enqueueFarendData(intoAudioChunk, chunkSize);
                                        }
                                        outputBuffer.clear();
                                    }
                                    audioDecoder.releaseOutputBuffer(outputBufferIndex, false);
                                } else {
                                    // End of stream: release the buffer and stop decoding
                                    audioDecoder.releaseOutputBuffer(outputBufferIndex, false);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.d("VVV", "开始释放AudioDecoder");
                    if (null != audioDecoder) {
                        try {
                            audioDecoder.stop();
                        } catch (IllegalStateException e) {
                            audioDecoder = null;
                            try {
                                if (!isAudioFocused) {///aac
                                    audioDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                                } else {////3gpp
                                    audioDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
                                }
                            } catch (IOException ioException) {

                            }
                        }
                        audioDecoder.release();
                        audioDecoder = null;
                    }
                    // decoding is true from decoder start until this point, so it tracks the life
                    // of sendThread.
                    decoding = false;
                    Logger.d("VVV", "释放AudioDecoder了");
                }
            };
            sendThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new AudioPlayer and listener are built on each call. isDecoderBusy is a one-shot guard:
     * the first of the four start or playback callbacks to run starts its path, and the others
     * return until the flag is cleared. isPaused blocks all four.
     */
    private void startStreamReceiver() {
        frameSource = new AudioPlayer();
        frameSource.setStreamListener(new AudioPlayer.StreamListener() {
            @Override
            public void onAudioStart(EncodedFrame buffer) {
                if (isDecoderBusy || isPaused) return;
                // The two bytes differ per sample rate and go to startAudioDecoder, which passes
                // them as csd-0 only on the AAC path.
                byte[] decoderSpecificInfo = new byte[2];
                if (sampleRate == DEFAULT_SAMPLE_RATE) {
                    decoderSpecificInfo[0] = 0x14;
                    decoderSpecificInfo[1] = 0x08;
                } else if (sampleRate == HIGH_SAMPLE_RATE) {
                    decoderSpecificInfo[0] = 0x11;
                    decoderSpecificInfo[1] = (byte) 0x88;
                } else {
                    decoderSpecificInfo[0] = 0x15;
                    decoderSpecificInfo[1] = (byte) 0x88;
                }
                startAudioDecoder(decoderSpecificInfo);
                isDecoderBusy = true;
            }

            @Override
            public void onAudioPlayback(EncodedFrame buffer) {
                if (isDecoderBusy || isPaused) return;
                startAudioPlayback();
                isDecoderBusy = true;
            }

            // 数据暂时被存入一个集合,解码时解码
            @Override
            public void onAudioFrame(EncodedFrame frame) {
                frameCount2++;
                // onAudioFrame and other users of audioFrames must hold frameLock. Frames are
                // dropped while the list is null.
                frameLock.lock();
                if (audioFrames != null && frame != null) {
                    audioFrames.add(frame);
                }
                frameLock.unlock();
            }

            @Override
            public void onVideoFrame(final EncodedFrame frame) {
                if (!connected) return;
                frameCount2++;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Frames of two bytes or fewer are skipped, so the two-byte marker check
                        // below stays in bounds.
                        if (frame.getData() == null || frame.getData().array() == null || frame.getData().array().length <= 2) {
                            return;
                        }
                        byte[] data = frame.getData().array();
                        // Only data starting with the JPEG start-of-image marker FF D8 is decoded;
                        // other video data is ignored. Decoding runs on the UI thread through
                        // uiHandler.
                        if (data[0] == (byte) 0xFF && data[1] == (byte) 0xD8) {
                            Bitmap bitmap = decodeJpeg(data);
                            if (bitmap != null) {
                                lastFrame = bitmap;
                                jpegImg.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }

            @Override
            public void onParamSets(byte[] sps, byte[] pps) {
                if (sps != null) {
                    Logger.d("VVV", "sps: " + AudioPlayer.toHex(sps, sps.length));
                }
                if (pps != null) {
                    Logger.d("VVV", "pps: " + AudioPlayer.toHex(pps, pps.length));
                }
                startVideoDecoder(sps, pps);
            }

            @Override
            public void onVideoStart(EncodedFrame buffer) {
                if (isDecoderBusy || isPaused) return;
                startAlternateAudioDecoder();
                isDecoderBusy = true;
            }

            @Override
            public void onVideoPlayback(EncodedFrame buffer) {
                if (isDecoderBusy || isPaused) return;
                startRawAudioPlayback();
                isDecoderBusy = true;
            }
        });
    }
}

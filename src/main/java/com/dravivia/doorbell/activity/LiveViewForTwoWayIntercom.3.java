package com.dravivia.doorbell.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import com.dravivia.androidaec.EZAECSpeaker;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.ByteUtils;
import com.dravivia.doorbell.media.EncodedFrame;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.video.H264SizeParser;
import com.dravivia.doorbell.video.H265SizeParser;
import com.dravivia.doorbell.widget.AudioCodec;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Live view screen for a device with two-way talk. Each audio start method runs one thread that
 * feeds far-end audio from audioQueue into the echo-cancelling speaker.
 */
public class LiveViewForTwoWayIntercom extends BaseActivity implements P2PSession.P2PClientCall {

    Device currentDevice;
    MediaCodec audioEncoder;
    AlertDialog alertDialog;
    AlertDialog confirmDialog;
    ObjectAnimator dotAnimator;
    AudioPlayer audioQueue;
    Thread audioThread;
    String deviceUid;
    String deviceName;
    MediaCodec audioDecoder;
    @BindView(R.id.live_view_dot)
    TextView mLiveViewDot;
    @BindView(R.id.niceSpinnerScreen)
    Spinner niceSpinnerScreen;
    private EZAECSpeaker aecSpeaker;
    final String fromWhere;
    int sampleRate;
    private boolean useAac;
    boolean audioCodecInited;
    long eventTime;
    boolean p2pConnected;
    boolean intercomActive;
    boolean audioActive;
    boolean isAudioEnabled;
    Handler handler;
    int resolutionMode;
    boolean isAutoRecord;
    boolean voiceOn;
    int audioBitrate;
    boolean isLandscape;
    boolean decoderRunning;
    private ReentrantLock stateLock;
    List<EncodedFrame> audioFrames;
    int decodedAudioFrames;
    boolean resumePending;
    boolean deviceOffline;
    boolean isH265;
    private boolean isCallConnected;
    boolean firstFrameReceived;

    // Reads the picture height from the parameter sets and switches between the low and high resolution modes
    private void updateResolution(ByteUtils message) {
        if (message.getPayloadType() == 96) { // H264
            byte[] buffer = message.getPayload();
            // Type 24 in the low five bits marks an aggregation packet. Only its first unit is
            // copied, behind a 4-byte start code, and bytes 1 and 2 are swapped before bytesToInt.
            // A payload that is too short throws here, is caught, and leaves the mode unchanged.
            if (24 == (buffer[0] & 0x1f)) {
                try {
                    int len = ByteUtils.bytesToInt(new byte[]{buffer[2], buffer[1]});
                    byte[] frameBuf = new byte[len + 4];
                    frameBuf[0] = '\0';
                    frameBuf[1] = '\0';
                    frameBuf[2] = '\0';
                    frameBuf[3] = 1;
                    System.arraycopy(buffer, 3, frameBuf, 4, len);
                    int[] size;
                    // The parser is chosen by isH265, not by the payload type checked above.
                    if (isH265) {
                        size = H265SizeParser.parse(frameBuf);
                    } else {
                        size = H264SizeParser.parse(frameBuf);
                    }
                    if (size != null && size.length == 2) {
                        // size[1] is the height. Exactly 1080 counts as high, mode 2 and spinner
                        // item 1.
                        if (size[1] < 1080) {
                            // Audio pauses only on a real switch from mode 2. Any other previous
                            // mode goes straight to 1.
                            if (resolutionMode == 2) {
                                isAudioEnabled = false;
                                clearPendingFrames();
                                // After 500 ms audio is re-enabled and the frame callback is set
                                // up again.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isAudioEnabled = true;
                                        setupFrameCallback();
                                    }
                                }, 500L);
                            }
                            resolutionMode = 1;
                            if (niceSpinnerScreen.getSelectedItemId() != 0L) {
                                niceSpinnerScreen.setSelection(0);
                            }
                        } else if (size[1] >= 1080) {
                            if (resolutionMode == 1) {
                                isAudioEnabled = false;
                                clearPendingFrames();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isAudioEnabled = true;
                                        setupFrameCallback();
                                    }
                                }, 500L);
                            }
                            resolutionMode = 2;
                            if (niceSpinnerScreen.getSelectedItemId() != 1L) {
                                niceSpinnerScreen.setSelection(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (message.getPayloadType() == 100) { // H265
            byte[] buffer = message.getPayload();
            // Type 48 in bits 1 to 6 marks an aggregation packet. After the two-byte header, the
            // first size field sits at bytes 2 and 3.
            if (48 == (buffer[0] & 0xfe) >> 1) {
                try {
                    int startIndex = 3;
                    byte[] sps = new byte[]{buffer[startIndex], buffer[startIndex - 1]};
                    int spsSize = ByteUtils.bytesToInt(sps);
                    byte[] packet1 = new byte[spsSize + 4];
                    packet1[0] = '\0';
                    packet1[1] = '\0';
                    packet1[2] = '\0';
                    packet1[3] = 1;
                    System.arraycopy(buffer, startIndex + 1, packet1, 4, spsSize);
                    // each unit is preceded by a two byte little-endian length
                    startIndex = packet1.length;
                    sps[0] = buffer[startIndex + 1];
                    sps[1] = buffer[startIndex];
                    spsSize = ByteUtils.bytesToInt(sps);
                    byte[] packet2 = new byte[spsSize + 4];
                    packet2[0] = '\0';
                    packet2[1] = '\0';
                    packet2[2] = '\0';
                    packet2[3] = 1;
                    System.arraycopy(buffer, startIndex + 2, packet2, 4, spsSize);
                    // Skip this unit's size field and data to reach the third size field.
                    startIndex += 2 + spsSize;
                    sps[0] = buffer[startIndex + 1];
                    sps[1] = buffer[startIndex];
                    spsSize = ByteUtils.bytesToInt(sps);
                    byte[] packet3 = new byte[spsSize + 4];
                    packet3[0] = '\0';
                    packet3[1] = '\0';
                    packet3[2] = '\0';
                    packet3[3] = 1;
                    System.arraycopy(buffer, startIndex + 2, packet3, 4, spsSize);
                    // The three units are joined, each with its own start code, so the parser sees
                    // them as one stream.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(packet1.length + packet2.length + packet3.length);
                    byteBuffer.put(packet1, 0, packet1.length);
                    byteBuffer.put(packet2, 0, packet2.length);
                    byteBuffer.put(packet3, 0, packet3.length);
                    byte[] bytes = byteBuffer.array();
                    if (bytes != null) {
                        int[] size;
                        if (isH265) {
                            size = H265SizeParser.parse(bytes);
                        } else {
                            size = H264SizeParser.parse(bytes);
                        }
                        if (size != null && size.length == 2) {
                            if (size[1] < 1080) {
                                if (resolutionMode == 2) {
                                    isAudioEnabled = false;
                                    clearPendingFrames();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isAudioEnabled = true;
                                            setupFrameCallback();
                                        }
                                    }, 500L);
                                }
                                resolutionMode = 1;
                                if (niceSpinnerScreen.getSelectedItemId() != 0L) {
                                    niceSpinnerScreen.setSelection(0);
                                }
                            } else if (size[1] >= 1080) {
                                if (resolutionMode == 1) {
                                    isAudioEnabled = false;
                                    clearPendingFrames();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isAudioEnabled = true;
                                            setupFrameCallback();
                                        }
                                    }, 500L);
                                }
                                resolutionMode = 2;
                                if (niceSpinnerScreen.getSelectedItemId() != 1L) {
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

    private void startAudioDecoder() {
        MediaFormat mediaFormat;
        try {
            mediaFormat = MediaFormat.createAudioFormat("audio/3gpp", sampleRate, 1);
            audioDecoder = MediaCodec.createDecoderByType("audio/3gpp");
            audioDecoder.configure(mediaFormat, null, null, 0);
            audioDecoder.start();
            decoderRunning = true;
            audioThread = new Thread() {
                @Override
                public void run() {
                    // The index is kept across passes, so a dequeued input buffer waits for the
                    // next frame instead of being dequeued again.
                    int inputBufferIndex = -1;
                    // Once set this never resets, so after the first frame the output is polled on
                    // every pass.
                    boolean decoded = false;

                    // The loop ends when intercom and P2P are both inactive, audioActive is
                    // cleared, or another activity is on top.
                    while (((intercomActive) || p2pConnected) && ActivityStack.getInstance().getTopActivity() != null && audioActive && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
                        try {
                            if (-1 == inputBufferIndex) {
                                inputBufferIndex = audioDecoder.dequeueInputBuffer(1000L);
                            }

                            if (inputBufferIndex >= 0) {
                                EncodedFrame encodedFrame = audioQueue.poll();
                                if (encodedFrame != null) {
                                    // array() returns the whole backing array, so each frame's
                                    // buffer must be exactly its data length.
                                    byte[] decodeData = encodedFrame.getData().array();
                                    audioDecoder.getInputBuffer(inputBufferIndex).put(decodeData);
                                    // Flag 1 marks every frame as a sync frame.
                                    audioDecoder.queueInputBuffer(inputBufferIndex, 0, decodeData.length, encodedFrame.timestamp, 1);
                                    inputBufferIndex = -1;
                                    decoded = true;
                                }
                            }

                            if (decoded) {
                                MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
                                int outIndex = -1;

                                try {
                                    outIndex = audioDecoder.dequeueOutputBuffer(mInfo, 1000L);
                                } catch (Exception e) {
                                }

                                if (outIndex < 0) {
                                    // -1, -2 and -3 are try-again-later, output-format-changed and
                                    // output-buffers-changed. Only other negative codes are
                                    // logged.
                                    if (outIndex != -3 && outIndex != -2 && outIndex != -1) {
                                        Logger.debug("VVV", "mediacodec onError " + outIndex);
                                    }
                                } else {
                                    // end of stream stops the decoding loop
                                    if (4 == mInfo.flags) {
                                        audioDecoder.releaseOutputBuffer(outIndex, false);
                                        break;
                                    }

                                    ByteBuffer outputBuffer = audioDecoder.getOutputBuffer(outIndex);
                                    if (outputBuffer != null) {
                                        ++decodedAudioFrames;
                                        Logger.info("AudioData", "isVoiceOn" + "=" + voiceOn + "enqueueFarendData");
                                        // While muted, the output is still dequeued and released,
                                        // so the decoder keeps draining.
                                        if (voiceOn && aecSpeaker != null) {
                                            byte[] dstData = new byte[mInfo.size];
                                            outputBuffer.get(dstData, 0, dstData.length);
                                            aecSpeaker.enqueueFarendData(dstData, dstData.length);

                                        }

                                        outputBuffer.clear();
                                    }

                                    audioDecoder.releaseOutputBuffer(outIndex, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Logger.debug("VVV", "开始释放AudioDecoder");
                    decoderRunning = false;
                    // If stop() throws IllegalStateException, the instance is replaced by a newly
                    // created decoder, and that one is released.
                    if (audioDecoder != null) {
                        try {
                            audioDecoder.stop();
                        } catch (IllegalStateException e) {
                            audioDecoder = null;

                            try {
                                audioDecoder = MediaCodec.createDecoderByType("audio/3gpp");
                            } catch (IOException ioException) {
                            }
                        }

                        audioDecoder.release();
                        audioDecoder = null;
                    }

                    Logger.debug("VVV", "释放AudioDecoder了");
                }
            };
            audioThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean initEncoder() {
        try {
            // 16000 or 48000 Hz selects AAC or AMR-WB by useAac. Any other rate uses AMR-NB.
            if (sampleRate == 16000 || sampleRate == 48000) {
                if (useAac) {
                    audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                } else {
                    audioEncoder = MediaCodec.createEncoderByType("audio/amr-wb");
                }
            } else {
                audioEncoder = MediaCodec.createEncoderByType("audio/3gpp");
            }

            MediaFormat format = new MediaFormat();
            if (sampleRate == 16000 || sampleRate == 48000) {
                if (useAac) {
                    format.setString("mime", "audio/mp4a-latm");
                } else {
                    format.setString("mime", "audio/amr-wb");
                }
            } else {
                format.setString("mime", "audio/3gpp");
            }

            format.setInteger("sample-rate", sampleRate);
            format.setInteger("channel-count", 1);
            // 1280 bytes holds 640 16-bit mono samples, which is 40 ms at 16000 Hz or 80 ms at
            // 8000 Hz.
            format.setInteger("max-input-size", 1280);
            // With AAC the bitrate is fixed at 32000 with profile 2 (LC). Otherwise audioBitrate
            // is used. This choice follows useAac alone, even when the rate selected AMR-NB above.
            if (useAac) {
                format.setInteger("bitrate", 32000);
                format.setInteger("aac-profile", 2);
            } else {
                format.setInteger("bitrate", audioBitrate);
            }

            // Flag 1 configures the codec as an encoder.
            audioEncoder.configure(format, null, null, 1);
            audioEncoder.start();
            return true;
        } catch (Exception e) {
            Logger.error("VVV", "init encoder failed.");
            e.printStackTrace();
            return false;
        }
    }

    private void startNativeAudioDecode() {
        try {
            // The native codec is initialised only once per activity instance, even if this method
            // runs again.
            if (!audioCodecInited) {
                audioCodecInited = true;
                AudioCodec.audio_codec_init(20);
            }

            decoderRunning = true;
            audioThread = new Thread() {
                @Override
                public void run() {
                    // Same exit conditions as the MediaCodec decoding loop.
                    while (((intercomActive) || p2pConnected) && ActivityStack.getInstance().getTopActivity() != null && audioActive && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
                        EncodedFrame encodedFrame = audioQueue.poll();
                        if (encodedFrame != null) {
                            byte[] decodeData = encodedFrame.getData().array();
                            // While muted, frames are taken from the queue and dropped without
                            // decoding.
                            if (voiceOn && aecSpeaker != null) {
                                // audio_decode writes into this 320-byte buffer, so a frame must
                                // decode to no more than 320 bytes.
                                byte[] audioBuffer = new byte[320];
                                int size = AudioCodec.audio_decode(decodeData, 0, decodeData.length, audioBuffer, 0);
                                aecSpeaker.enqueueFarendData(audioBuffer, size);
                            }
                        }
                    }

                }
            };
            audioThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showNewEventDialog(final Device device, String evType) {
        // A dialog that is already showing is reused and only gets a new title, message and
        // buttons.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new AlertDialog.Builder(this).create();
        }

        // "pir" is matched case-insensitively, using US locale rules. Null, empty or any other
        // type gets the second set of texts.
        if (!TextUtils.isEmpty(evType) && "pir".equals(evType.toLowerCase(Locale.US))) {
            alertDialog.setTitle(2131821213);
            alertDialog.setMessage(this.getResources().getString(2131821212) + " " + device.getName());
        } else {
            alertDialog.setTitle(2131821215);
            alertDialog.setMessage(this.getResources().getString(2131821214) + " " + device.getName());
        }

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(2131821229), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                // Only the positive button records the device before closing this screen. Both
                // buttons send the dismiss broadcast.
                currentDevice = device;
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(2131821230), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void initDotAnimator() {
        // Alpha runs 1, 0, 1 over 1200 ms and repeats forever. The keyframes are symmetric, so
        // REVERSE passes look the same as forward ones.
        dotAnimator = ObjectAnimator.ofFloat(mLiveViewDot, "alpha", 1.0F, 0.0F, 1.0F);
        dotAnimator.setRepeatCount(-1);
        dotAnimator.setRepeatMode(ValueAnimator.REVERSE);
        dotAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        dotAnimator.setDuration(1200L);
    }

    private void startAudioPassThrough() {
        try {
            decoderRunning = true;
            audioThread = new Thread() {
                @Override
                public void run() {
                    while (((intercomActive) || p2pConnected) && ActivityStack.getInstance().getTopActivity() != null && audioActive && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom) {
                        EncodedFrame frame = audioQueue.poll();
                        if (frame != null) {
                            // Frames go to the speaker undecoded, so the queue must already hold
                            // data in the form the other paths produce after decoding.
                            byte[] data = frame.getData().array();
                            if (voiceOn && aecSpeaker != null) {
                                aecSpeaker.enqueueFarendData(data, data.length);
                            }
                        }
                    }

                }
            };
            audioThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

package com.dravivia.doorbell.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import com.dravivia.androidaec.EZAECSpeaker;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.api.StreamReceiver;
import com.dravivia.doorbell.media.AudioFrame;
import com.dravivia.doorbell.media.ByteUtils;
import com.dravivia.doorbell.media.FrameQueue;
import com.dravivia.doorbell.model.DeviceInfo;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FeedbackUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.DialogHelper;
import com.dravivia.doorbell.widget.ToastHelper;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class LiveViewForTwoWayIntercom extends BaseActivity implements P2PSession.P2PClientCall {
    String cryptKey;
    int reconnectCount;
    int connectState;
    DeviceStateReceiver deviceStateReceiver;
    DeviceInfo sourceDevice;
    MediaCodec videoDecoder;
    String sessionId;
    String sessionToken;
    AlertDialog messageDialog;
    ObjectAnimator dotAnimator;
    AlertDialog errorDialog;
    FrameQueue audioQueue3;
    InetAddress deviceAddress;
    Thread audioThread;
    Thread videoThread;
    Thread audioDecodeThread;
    String deviceMac;
    AlertDialog timeoutDialog;
    Thread videoDecodeThread;
    String wakeupCount;
    @BindView(R.id.jpeg_img)
    ImageView jpegImg;
    MediaCodec audioDecoder;
    String rtp;
    DeviceInfo device;
    @BindView(R.id.answer)
    ImageButton mAnswer;
    @BindView(R.id.answer_land)
    ImageButton mAnswerLand;
    @BindView(R.id.device_alias)
    TextView mDeviceAlias;
    @BindView(R.id.live_view_dot_views)
    RelativeLayout mLiveViewDotViews;
    @BindView(R.id.play_background)
    ImageView mPlayBackground;
    @BindView(R.id.preview_resolution)
    ImageView mPreviewResolution;
    @BindView(R.id.progress_bar)
    RelativeLayout mProgressBar;
    @BindView(R.id.sound_power_indicator)
    ImageView mSoundPowerIndicator;
    @BindView(R.id.speak_time_count)
    TextView mSpeakTimeCount;
    @BindView(R.id.speak_time_count_land)
    TextView mSpeakTimeCountLand;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.voice)
    ImageButton mVoice;
    @BindView(R.id.voice_land)
    ImageButton mVoiceLand;
    long videoBytes;
    int bufferSize2;
    DatagramSocket controlSocket;
    DatagramSocket audioSocket;
    private EZAECSpeaker aecSpeaker;
    StreamReceiver playbackPlayer;
    final String logTag;
    int sampleRate;
    long callStartTime;
    boolean isAmrAudio;
    boolean speakRequested;
    ConnectRunnable connectRunnable;
    boolean isAlive;
    boolean playbackActive;
    boolean intercomActive;
    boolean audioActive;
    Handler handler;
    int frameCount2;
    long firstPacketTime;
    boolean audioReady;
    boolean isVoiceOn;
    boolean isPaused;
    boolean isRecording;
    int retryCount;
    long lastPacketTime;
    boolean isFirstLoad;
    boolean audioDecoderRunning;
    int decodedFrameCount;
    boolean autoAnswer;
    boolean isAlive2;
    int callType;
    String deviceId;
    boolean isHangup;
    boolean deviceOffline;
    boolean firstFrameReceived;
    private final int retryLimit;
    boolean isMuted;
    boolean primarySyncStarted;

    // Start audio streaming
    private void startAudioStreaming(int port) {
        // Setting audioReady here and clearing it when the receive loop ends brackets the lifetime
        // of audioSocket.
        audioReady = true;

        if (DoorbellApplication.useStreamReceiver) {
            // Use StreamReceiver
            playbackPlayer = new StreamReceiver(device.getSn(), new StreamReceiver.StreamCallback() {
                @Override
                public void onStreamData(String streamId, byte[] audioData, int length) {
                    // Empty data is dropped, as is data arriving after the intercom has stopped.
                    if (audioData == null || audioData.length < 1) return;
                    if (!intercomActive) return;

                    ByteUtils message = ByteUtils.parse(audioData, cryptKey);
                    if (message != null) {
                        if (!firstFrameReceived && message.getType() == 100) {
                            firstFrameReceived = true;
                        }

                        // If handleMessage2 changes frameCount2, it has consumed the message and
                        // the message is not queued. Otherwise it goes to audioQueue3 for the
                        // decoder. Any handler that consumes a message must change frameCount2, or
                        // the message is also decoded.
                        int count2 = frameCount2;
                        handleMessage2(message);
                        if (count2 == frameCount2) {
                            audioQueue3.push(message);
                        }
                    }
                }

                @Override
                public void onSendData(byte[] audioData, int length) {
                    // Outgoing data is sent to the device's port only while the intercom is
                    // active. Send errors are printed and the data is dropped.
                    if (intercomActive) {
                        try {
                            DatagramPacket packet = new DatagramPacket(audioData, audioData.length,
                                    deviceAddress, port);
                            audioSocket.send(packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        audioThread = new Thread() {
            @Override
            public void run() {
                audioSocket = createSocket();
                // With isAlive2 set, no control socket is opened and its receive and send loops
                // are skipped.
                if (isAlive2) {
                    // Do not create controlSocket
                } else {
                    controlSocket = createSocket();
                    startAudioReceive(controlSocket, connectState);
                    startAudioSend(controlSocket, connectState);
                }
                // The login keep-alive runs only when the call was not auto-answered.
                if (!autoAnswer) {
                    startLoginKeepAlive();
                }
                firstPacketTime = 0;
                videoBytes = 0;
                bufferSize2 = 0;
                // Datagrams longer than 1600 bytes are truncated to 1600 on receive. The rest of
                // the datagram is lost.
                byte[] buffer = new byte[1600];
                DatagramPacket packet = null;
                // receive blocks, so this condition is rechecked only after a packet arrives or
                // receive throws. Clearing intercomActive or leaving this screen takes effect on
                // the next packet.
                while ((intercomActive) && ((ActivityStack.getInstance().getTopActivity() != null) && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom)) {
                    try {
                        System.currentTimeMillis();
                        // startPrimarySync is retried on every pass for as long as
                        // primarySyncStarted remains false.
                        if (!primarySyncStarted) {
                            startPrimarySync(port, audioSocket);
                        }
                        if (firstPacketTime == 0) {
                            firstPacketTime = System.currentTimeMillis();
                        }
                        // A new packet is built each pass because receive shrinks a packet's
                        // length to the size just read. Reusing one packet would cap later reads
                        // at that size.
                        packet = new DatagramPacket(buffer, buffer.length, deviceAddress, port);
                        audioSocket.receive(packet);
                        int packetSize = packet.getLength();
                        byte[] packetData = packet.getData();
                        if (packetData != null) {
                            // The copy is required because buffer is overwritten by the next
                            // receive while the queued message may still refer to these bytes.
                            byte[] receivedPacket = new byte[packetSize];
                            System.arraycopy(packetData, 0, receivedPacket, 0, packetSize);

                            // With StreamReceiver, every packet is passed on raw and counted.
                            // Parsed messages come back through onStreamData.
                            if (DoorbellApplication.useStreamReceiver) {
                                playbackPlayer.input(receivedPacket, packetSize);
                                videoBytes = videoBytes + (long) packetSize;
                                bufferSize2++;
                            } else {
                                // Without StreamReceiver, only packets whose first byte is -128
                                // are parsed. All other packets are dropped without counting.
                                if (receivedPacket[0] == -128) {
                                    ByteUtils message = ByteUtils.parse(receivedPacket, cryptKey);
                                    if (message != null) {
                                        if (!firstFrameReceived && message.getType() == 100) {
                                            firstFrameReceived = true;
                                        }

                                        // Same consumed-or-queued rule as the StreamReceiver
                                        // callback. Only queued messages count toward videoBytes
                                        // and bufferSize2.
                                        int count2 = frameCount2;
                                        handleMessage2(message);
                                        if (count2 == frameCount2) {
                                            audioQueue3.push(message);
                                            videoBytes = videoBytes + (long) packetSize;
                                            bufferSize2++;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Teardown clears the ready flag, drops the StreamReceiver reference and closes
                // the socket, which ends receive for this thread.
                audioReady = false;
                if (playbackPlayer != null) {
                    playbackPlayer = null;
                }
                if (audioSocket != null) {
                    audioSocket.close();
                }
            }
        };
        audioThread.start();
    }

    // Handle disconnect dialog
    private void showDisconnectDialog() {
        // Only one disconnect dialog is shown at a time. A second call while it is visible does
        // nothing.
        if (errorDialog != null && errorDialog.isShowing())
            return;
        errorDialog = new AlertDialog.Builder(this).create();
        errorDialog.setMessage(getResources().getString(R.string.device_disconnect));
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DialogHelper.show(LiveViewForTwoWayIntercom.this, R.string.reconnecting_dev);
                // Retry shows the reconnecting notice and asks the server to wake the device. This
                // dialog is left open when Retry is pressed.
                DeviceApi.wakeDevice(device.getSn());
            }
        });
        errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                errorDialog.dismiss();
            }
        });
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
    }

    // Finish call after a delay
    private void finishAfterDelay() {
        // Clearing audioActive first makes the audio decode loop exit before the activity
        // finishes.
        audioActive = false;
        mProgressBar.setVisibility(View.GONE);
        ToastHelper.show(LiveViewForTwoWayIntercom.this, R.string.reconnecting_dev);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 220);
    }

    private void setTalkState(boolean isTalking) {
        if (isTalking) {
            mAnswer.setBackground(getResources().getDrawable(R.drawable.answer_press_solid));
            mAnswerLand.setBackground(getResources().getDrawable(R.drawable.answer_press_solid));

            mAnswer.setEnabled(true);
            mAnswerLand.setEnabled(true);
        } else {
            mVoice.setBackground(getDrawable(R.drawable.play_speaker));
            mVoiceLand.setBackground(getDrawable(R.drawable.play_speaker_land));
            mAnswer.setBackground(getResources().getDrawable(R.drawable.answer_disable));
            mAnswerLand.setBackground(getResources().getDrawable(R.drawable.answer_disable));
            mSoundPowerIndicator.setBackground(getResources().getDrawable(R.drawable.default_sound_power2));

            mAnswer.setEnabled(false);
            mAnswerLand.setEnabled(false);
            // Leaving the talking state also clears isAlive, as stopTalk does.
            isAlive = false;

            mSpeakTimeCount.setVisibility(View.INVISIBLE);
            mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
        }
    }

    // Show device name, cached cover image and preview resolution icon
    private void setupRemoteListener() {
        mTitle.setText(device.getName());

        if (!TextUtils.isEmpty(device.getAlias())) {
            mDeviceAlias.setText(device.getAlias());
            mDeviceAlias.setVisibility(View.VISIBLE);
        }

        String cacheDir = FileUtils.getCacheDir(this) + ServerConfig.liveViewCoverDir + device.getSn() + ".livehome";
        File cachedFile = new File(cacheDir);
        if (cachedFile.exists()) {
            byte[] cachedCover = FileUtils.readFile(cacheDir);

            // The cached cover starts with a "LiveHome" header before the image bytes
            String LIVEHOME = "LiveHome";
            // The header length is the byte length of "LiveHome" in the platform charset, which is
            // 8. A 1008-byte file therefore decodes 1000 image bytes starting at offset 8.
            byte[] home = LIVEHOME.getBytes();
            short himg_size = (short) home.length;

            try {
                // A file shorter than the header gives a negative length, which makes
                // decodeByteArray throw. The catch below then skips the cover.
                Bitmap bitmap = BitmapFactory.decodeByteArray(cachedCover, himg_size, cachedCover.length - himg_size);

                if (bitmap != null) {
                    // JPEG-type devices show the cover in jpegImg. All other devices use the play
                    // background.
                    if (device != null && (DoorbellApplication.isJpegDevice(device.getDeviceType()) || DoorbellApplication.isJpegDoorbell(device.getDeviceType()))) {
                        jpegImg.setImageBitmap(bitmap);
                    } else {
                        mPlayBackground.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Hide live preview resolution background
        if (DoorbellApplication.isSingleResolution(device.getDeviceType())) {
            mPreviewResolution.setVisibility(View.GONE);
        } else {
            mPreviewResolution.setVisibility(View.VISIBLE);
            if (DoorbellApplication.isFullPreview(device.getDeviceType())) {
                mPreviewResolution.setImageResource(R.drawable.preview_full_back);
            } else {
                // Resolution 0 selects the HD icon, and any other value selects the FD icon.
                boolean isHd = device.getResolution() == 0;
                mPreviewResolution.setImageResource(isHd ? R.drawable.preview_hd_back : R.drawable.preview_fd_back);
            }
        }
    }

    // Dialog shown when the session timed out
    private void showTimeoutDialog() {
        timeoutDialog = new AlertDialog.Builder(this).create();
        timeoutDialog.setMessage(getResources().getString(2131821250));
        timeoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131820684), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                timeoutDialog.dismiss();
                // Confirming closes the session with code 2 after the dialog is dismissed.
                closeSession(2);
                Logger.debug(">>>p2p", "3304");
            }
        });
        timeoutDialog.setCanceledOnTouchOutside(false);
        timeoutDialog.show();
    }

    // Enable the controls once the stream is playing
    private void enableControls() {
        // Views are touched only on the UI thread, so this method can be called from a worker
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVoice.setEnabled(true);
                mVoiceLand.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnswer.setEnabled(true);
                        mAnswerLand.setEnabled(true);
                        mPlayBackground.setVisibility(View.GONE);
                        // The dot indicator is shown and animated only when an animator exists.
                        // Otherwise it is hidden.
                        if (dotAnimator != null) {
                            mLiveViewDotViews.setVisibility(View.VISIBLE);
                            dotAnimator.start();
                        } else {
                            mLiveViewDotViews.setVisibility(View.GONE);
                        }
                    }
                }, 5);
            }
        });
    }

    // Start talking to the device
    private void startTalk() {
        FeedbackUtils.trigger(this);
        // When the device is offline, only a toast is shown. No timer, microphone or voice state
        // is changed.
        if (deviceOffline) {
            Toast.makeText(this, 2131821241, Toast.LENGTH_LONG).show();
            return;
        }
        callStartTime = System.currentTimeMillis();
        // connectRunnable is posted here and removed in stopTalk, so a stop cancels it if it has
        // not run yet.
        handler.postDelayed(connectRunnable, 400);
        isAlive = true;
        Logger.debug(">>>~3", "toUpdateTime=" + isAlive);
        openMicrophone();
        isVoiceOn = true;
        applyVoiceState();
        mAnswer.setBackground(getResources().getDrawable(R.drawable.answer_press_solid));
        mAnswerLand.setBackground(getResources().getDrawable(R.drawable.answer_press_solid));
    }

    // Stop talking to the device
    private void stopTalk() {
        handler.removeCallbacks(connectRunnable);
        speakRequested = false;
        isAlive = false;
        if (!deviceOffline) {
            // Hang-up is sent to the server only while the device is online. The local talk state
            // is reset either way.
            DeviceApi.hangUp(device.getSn());
        }
        isVoiceOn = true;
        applyVoiceState();
        FeedbackUtils.trigger(this);
        mSoundPowerIndicator.setBackground(getResources().getDrawable(R.drawable.default_sound_power2));
        mAnswer.setBackground(getResources().getDrawable(2131624756));
        mAnswerLand.setBackground(getResources().getDrawable(2131624756));
    }

    // Set up the audio decoder (AAC or AMR) and start the decoding thread
    private void startAudioDecoder(byte[] config) {
        try {
            if (!isAmrAudio) {
                ByteBuffer csd = ByteBuffer.wrap(config);
                MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, 1);
                // is-adts 1 means each queued AAC frame carries its own ADTS header. Profile 2 is
                // AAC LC. csd-0 carries the config bytes passed in.
                format.setInteger("is-adts", 1);
                format.setInteger("aac-profile", 2);
                format.setByteBuffer("csd-0", csd);
                audioDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
                audioDecoder.configure(format, null, null, 0);
            } else {
                // The AMR path uses the "audio/3gpp" MIME type with no codec config data. It is
                // mono at sampleRate.
                MediaFormat format = MediaFormat.createAudioFormat("audio/3gpp", sampleRate, 1);
                format.setInteger("is-adts", 0);
                audioDecoder = MediaCodec.createDecoderByType("audio/3gpp");
                audioDecoder.configure(format, null, null, 0);
            }
            audioDecoder.start();
            audioDecoderRunning = true;

            audioDecodeThread = new Thread() {
                @Override
                public void run() {
                    int inputIndex = -1;
                    boolean hasInput = false;
                    while (true) {
                        // The loop stops when both intercom and playback are inactive, when
                        // audioActive is cleared, or when another activity is on top.
                        if ((!intercomActive && !playbackActive) || ActivityStack.getInstance().getTopActivity() == null || !audioActive
                                || !(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoWayIntercom)) {
                            break;
                        }
                        try {
                            // A dequeued input buffer is kept across passes while audioQueue3 is
                            // empty. It is cleared only once a frame is queued into it, so no
                            // input buffer is lost.
                            if (inputIndex == -1) {
                                // The 1000 timeout is in microseconds, so each wait is 1 ms. The
                                // decode thread therefore polls rather than sleeps.
                                inputIndex = audioDecoder.dequeueInputBuffer(1000L);
                            }
                            if (inputIndex >= 0) {
                                AudioFrame frame = audioQueue3.pollFrame();
                                if (frame != null) {
                                    byte[] frameBytes = frame.getData().array();
                                    audioDecoder.getInputBuffer(inputIndex).put(frameBytes);
                                    // Flag 1 is BUFFER_FLAG_SYNC_FRAME. Each frame's own timestamp
                                    // is used as the presentation time.
                                    audioDecoder.queueInputBuffer(inputIndex, 0, frameBytes.length, frame.timestamp, 1);
                                    inputIndex = -1;
                                    hasInput = true;
                                }
                            }
                            // No output is polled until the first frame has been queued. After
                            // that hasInput stays true for the rest of the loop.
                            if (!hasInput) {
                                continue;
                            }
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int outputIndex = -1;
                            try {
                                // A failed dequeue leaves outputIndex at -1, which equals
                                // INFO_TRY_AGAIN_LATER, so the failure is handled as a retry.
                                outputIndex = audioDecoder.dequeueOutputBuffer(info, 1000L);
                            } catch (Exception e) {
                            }
                            if (outputIndex < 0) {
                                if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                                        || outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                                        || outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                    continue;
                                }
                                Logger.info("VVV", "mediacodec onError " + outputIndex);
                                continue;
                            }
                            // Only a buffer whose flags are exactly END_OF_STREAM ends the loop.
                            // Buffers carrying any other flag combination are treated as data.
                            if (info.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                                ByteBuffer outputBuffer = audioDecoder.getOutputBuffer(outputIndex);
                                if (outputBuffer != null) {
                                    decodedFrameCount++;
                                    Logger.debug("AudioData", "isVoiceOn=" + isVoiceOn + "enqueueFarendData");
                                    // Feed decoded audio to the echo canceller as far-end data
                                    if (isVoiceOn && aecSpeaker != null) {
                                        // info.size bytes are read from the buffer's current
                                        // position. For example, a 2048-byte output yields a
                                        // 2048-byte pcmData array.
                                        int size = info.size;
                                        byte[] pcmData = new byte[size];
                                        outputBuffer.get(pcmData, 0, size);
                                        aecSpeaker.enqueueFarendData(pcmData, size);
                                    }
                                    outputBuffer.clear();
                                }
                                audioDecoder.releaseOutputBuffer(outputIndex, false);
                                continue;
                            }
                            audioDecoder.releaseOutputBuffer(outputIndex, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        // End of stream reached
                        break;
                    }
                    Logger.info("VVV", "\u5f00\u59cb\u91ca\u653eAudioDecoder");
                    MediaCodec decoder = audioDecoder;
                    if (decoder != null) {
                        try {
                            // If stop throws IllegalStateException, a new decoder of the same type
                            // is created and released in place of the old one.
                            decoder.stop();
                        } catch (IllegalStateException e) {
                            audioDecoder = null;
                            try {
                                if (!isAmrAudio) {
                                    audioDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
                                } else {
                                    audioDecoder = MediaCodec.createDecoderByType("audio/3gpp");
                                }
                            } catch (IOException ioException) {
                            }
                        }
                        audioDecoder.release();
                        audioDecoder = null;
                    }
                    audioDecoderRunning = false;
                    Logger.info("VVV", "\u91ca\u653eAudioDecoder\u4e86");
                }
            };
            audioDecodeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

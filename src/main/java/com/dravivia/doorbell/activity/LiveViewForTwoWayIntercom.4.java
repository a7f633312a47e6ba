package com.dravivia.doorbell.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import com.dravivia.androidaec.EZAECSpeaker;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.AudioCodec;
import com.dravivia.doorbell.stream.EncodedFrame;
import com.dravivia.doorbell.stream.RtpPacketBuilder;
import com.dravivia.doorbell.stream.StreamParser;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

public class LiveViewForTwoWayIntercom extends BaseActivity implements P2PSession.P2PClientCall{
    MediaCodec audioEncoder;
    AlertDialog alertDialog;
    AlertDialog permissionDialog;
    AlertDialog errorDialog;
    AlertDialog confirmDialog;
    StreamParser streamParser;
    InetAddress deviceAddress;
    Thread audioSendThread;
    Thread packetSendThread;
    String deviceName;
    String devicePassword;
    @BindView(R.id.jpeg_img)
    ImageView jpegImg;
    Device device;
    @BindView(R.id.liveView_voice_views)
    RelativeLayout liveViewVoiceViews;
    @BindView(R.id.mActionViews)
    LinearLayout mActionViews;
    @BindView(R.id.mExitFullScreen)
    ImageButton mExitFullScreen;
    @BindView(R.id.mVoice)
    ImageButton mVoice;
    @BindView(R.id.niceSpinner_screen)
    Spinner niceSpinnerScreen;
    @BindView(R.id.remote_down_bt)
    Button remoteDownBt;
    @BindView(R.id.remote_left_bt)
    Button remoteLeftBt;
    @BindView(R.id.remote_middle_bt)
    Button remoteMiddleBt;
    @BindView(R.id.remote_right_bt)
    Button remoteRightBt;
    @BindView(R.id.remote_up_bt)
    Button remoteUpBt;
    private EZAECSpeaker aecSpeaker;
    String deviceUid;
    String channelName;
    final String tag;
    int sampleRate;
    private boolean isPaused;
    long startTime;
    boolean autoFinish;
    boolean isMuteRequested;
    boolean audioCodecInited;
    boolean intercomClosed;
    boolean isDisconnecting;
    int[] previewSize;
    int landscapeMargin;
    ConnectRunnable refreshTask;
    boolean p2pConnected;
    boolean localConnected;
    boolean audioActive;
    Handler handler;
    boolean isCallStarted;
    private long frameCount;
    int screenMode;
    private Bitmap lastBitmap;
    int rtpTimestamp;
    short rtpSequence;
    boolean isCodecReady;
    private ConcurrentLinkedQueue<byte[]> audioQueue;
    boolean intercomActive;
    long lastPacketTime;
    long lastReceiveTime;
    boolean isAecEnabled;
    boolean firstFrameReceived;
    private ReentrantLock stateLock;
    List<EncodedFrame> audioFrames;
    boolean isLandscape;
    long bytesPerSecond;
    boolean isAutoRecord;
    int keyFrameCount;
    boolean isCallConnected;
    boolean isCallSuccess;
    boolean isCallFailed;
    int decodedVideoFrames;
    boolean isPlayingBack;
    private final int bufferSize;
    private boolean isFullscreen;
    boolean hasSPS;
    private View.OnTouchListener remoteTouchListener;

    private void setupFrameCallback() {
        streamParser = new StreamParser();



        streamParser.setListener(new StreamParser.StreamListener() {
            @Override
            public void onAacAudio(final EncodedFrame frame) {
                // The first audio frame of any kind starts decoding once; isCallStarted stops
                // later frames from restarting it, and nothing starts during playback.
                if (!isCallStarted && !isPlayingBack) {
                    // AAC AudioSpecificConfig（AAC-LC，单声道），按采样率选择
                    byte[] spkInfo = new byte[2];
                    // The two config bytes depend on sampleRate; any rate other than 16000 or
                    // 48000 gets the last pair.
                    if (sampleRate == 16000) {
                        spkInfo[0] = 20;
                        spkInfo[1] = 8;
                    } else if (sampleRate == 48000) {
                        spkInfo[0] = 17;
                        spkInfo[1] = -120;
                    } else {
                        spkInfo[0] = 21;
                        spkInfo[1] = -120;
                    }

                    startAudioDecoder(spkInfo);
                    isCallStarted = true;
                }
            }

            @Override
            public void onDecodableAudio(EncodedFrame frame) {
                if (!isCallStarted && !isPlayingBack) {
                    startAudioDecode();
                    isCallStarted = true;
                }
            }


            @Override
            public void onVideoFrame(EncodedFrame frame) {

                frameCount++;
                // audioFrames is guarded by stateLock; a null list or null frame is skipped but
                // still counted in frameCount.
                stateLock.lock();


                List<EncodedFrame> frames = audioFrames;
                if (frames != null && frame != null) {
                    frames.add(frame);
                }


                stateLock.unlock();
            }


            @Override
            public void onJpegFrame(final EncodedFrame frame) {
                // JPEG frames are dropped until audioActive is set and are not counted.
                if (!audioActive) return;

                frameCount++;
                // Decoding and setImageBitmap run on the handler's thread, not the parser
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Needs more than 2 bytes beginning 0xFF 0xD8, the JPEG start-of-image
                        // marker. A frame that fails to decode leaves the previous picture and
                        // lastBitmap in place.
                        if (frame.getData() != null && frame.getData().array() != null && frame.getData().array().length > 2) {
                            byte[] data = frame.getData().array();
                            if (data[0] == -1 && data[1] == -40) {
                                // 判断是否是图片数据
                                Bitmap jpegBitmap = decodeJpegFrame(data);
                                if (jpegBitmap != null) {
                                    lastBitmap = jpegBitmap;
                                    // 显示解码后的图片
                                    jpegImg.setImageBitmap(jpegBitmap);
                                }
                            }

                        }
                    }

                });
            }

            // Each non-null parameter set is logged as hex; both go to handleCodecConfig even when
            // one is null.
            @Override
            public void onSpsPps(byte[] spsData, byte[] ppsData) {
                if (spsData != null) {
                    Logger.debug("VVV", "sps: " + StreamParser.toHexString(spsData, spsData.length));

                }
                if (ppsData != null) {
                    Logger.debug("VVV", "pps: " + StreamParser.toHexString(ppsData, ppsData.length));
                }

                handleCodecConfig(spsData, ppsData);

            }


            @Override
            public void onEncodedAudio(EncodedFrame frame) {
                if (!isCallStarted && !isPlayingBack) {
                    startAudioDecoder();
                    isCallStarted = true;
                }
            }

            @Override
            public void onPassThroughAudio(EncodedFrame frame) {
                if (!isCallStarted && !isPlayingBack) {
                    startAudioPassThrough();
                    isCallStarted = true;
                }
            }
        });
    }

    /**
     * AAC path through MediaCodec; initEncoder runs before the thread so audioEncoder exists when
     * it starts.
     */
    private void startAacEncodeThread() {
        intercomActive = true;

        initEncoder();

        isAecEnabled = false;
        audioQueue.clear();

        audioSendThread = new Thread() {
            @Override
            public void run() {
                lastPacketTime = 0;

                // The dequeued input buffer index is kept across passes until PCM arrives to fill
                // it, and is reset to -1 only after queueInputBuffer, so the encoder's input
                // buffers are not dequeued twice.
                int inputBufferIndex = -1;
                // Loop runs only while a local or P2P link is up and this activity is the current
                // one on ActivityStack; losing either ends the thread.
                while ((localConnected || p2pConnected) && ActivityStack.getInstance().getCurrentActivity() != null && ActivityStack.getInstance().getCurrentActivity() instanceof LiveViewForTwoWayIntercom) {
                    if (-1 == inputBufferIndex) {
                        inputBufferIndex = audioEncoder.dequeueInputBuffer(10000);
                    }


                    if (inputBufferIndex >= 0 && aecSpeaker != null) {
                        int size = 0;
                        byte[] data = null;
                        // PCM chunk per encoder input: 640 bytes at 16000 or 48000 Hz (2048 while
                        // isPaused); any other rate takes 10*2*16 = 320 bytes.
                        if (sampleRate == 16000 || sampleRate == 48000) {
                            if (isPaused) {
                                size = 2048;
                            } else {
                                size = 640;
                            }
                        } else {
                            size = 10 * 2 * 16;
                        }
                        data = aecSpeaker.dequeueAECData(size);
                        // PCM reaches the encoder only while intercomClosed or isDisconnecting is
                        // set; otherwise the dequeued chunk is dropped and the input buffer stays
                        // held for the next pass.
                        if ((intercomClosed || isDisconnecting) && data != null && data.length > 0) {

                            if (aecSpeaker != null) {
                                aecSpeaker.getEZAECCallback().soundPowerDBCallback(aecSpeaker.caculateBmDb(data, data.length));
                            }
                            ByteBuffer inputBuffer = audioEncoder.getInputBuffer(inputBufferIndex);
                            inputBuffer.put(data);
                            audioEncoder.queueInputBuffer(inputBufferIndex, 0, data.length, 0, 0);
                            inputBufferIndex = -1;
                        }
                    }
                    // Output is drained on every pass, whether or not input was queued; both
                    // dequeue timeouts are 10000 µs, which is 10 ms.
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    int outputBufferIndex = audioEncoder.dequeueOutputBuffer(bufferInfo, 10000);

                    if (outputBufferIndex >= 0 && bufferInfo.size > 0) {
                        ByteBuffer outputBuffer = audioEncoder.getOutputBuffer(outputBufferIndex);
                        // The bytes are copied out before releaseOutputBuffer, because the codec
                        // reuses the buffer once it is released.
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        byte[] data = new byte[bufferInfo.size];

                        outputBuffer.get(data);
                        audioQueue.offer(data);
                        audioEncoder.releaseOutputBuffer(outputBufferIndex, false);
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Log.v(">>>", audioEncoder.getOutputFormat().toString());
                    }

                }

                // The encoder is flushed, stopped and released on this thread when the loop ends,
                // so audioEncoder must not be used after that.
                audioEncoder.flush();
                audioEncoder.stop();
                audioEncoder.release();


                intercomActive = false;


            }
        };
        audioSendThread.start();
    }

    private void adjustLayoutMargins() {
        int[] screenSize = DisplayUtils.getScreenSize(this);
        previewSize = screenSize;
        // Integer example: sizes 1080 and 2400 give 1080*16/9 = 1920, then (2400-1920)/2 = 240. A
        // result of zero or less becomes 20.
        landscapeMargin = (screenSize[1] - screenSize[0] * 16 / 9) / 2;
        landscapeMargin = landscapeMargin > 0 ? landscapeMargin : 20;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mExitFullScreen.getLayoutParams();
        layoutParams.rightMargin = landscapeMargin + 10;
        mExitFullScreen.setLayoutParams(layoutParams);
        // Posted so it runs after layout, when mVoice has a measured width; before measuring the
        // width is 0.
        liveViewVoiceViews.post(new Runnable() {
            @Override
            public void run() {
                int screenW = DisplayUtils.getScreenSize(LiveViewForTwoWayIntercom.this)[0];
                int btnW = mVoice.getMeasuredWidth();
                int divisor;
                int divisor2;
                if (DoorbellApplication.isDualLens(device.getUid()) && device.getChannelType() == 1) {
                    divisor = 10;
                    divisor2 = 4;
                } else {
                    divisor = 8;
                    divisor2 = 3;
                }
                // Example: screenW 1080, btnW 120 gives (1080-3*120)/8 = 90, or (1080-4*120)/10 =
                // 60 for a dual-lens device with channel type 1.
                int margin = (screenW - divisor2 * btnW) / divisor;
                RelativeLayout.LayoutParams mActionViewsParams2 = (RelativeLayout.LayoutParams) mActionViews.getLayoutParams();

                mActionViewsParams2.leftMargin = margin;
                mActionViewsParams2.rightMargin = margin;
                mActionViews.setLayoutParams(mActionViewsParams2);

            }
        });


    }

    private void startEncodeThread() {
        intercomActive = true;
        initEncoder();
        isAecEnabled = false;
        audioQueue.clear();
        // The native codec is initialised at most once per activity instance, however often the
        // thread restarts.
        if (!audioCodecInited) {
            audioCodecInited = true;
            AudioCodec.audio_codec_init(20);
        }


        audioSendThread = new Thread() {
            @Override
            public void run() {
                lastPacketTime = 0;
                while ((localConnected || p2pConnected) && ActivityStack.getInstance().getCurrentActivity() != null && ActivityStack.getInstance().getCurrentActivity() instanceof LiveViewForTwoWayIntercom) {
                    if (aecSpeaker != null) {
                        // Each 320-byte PCM chunk is encoded into a 1024-byte scratch array; only
                        // the returned length is kept.
                        byte[] data = aecSpeaker.dequeueAECData(320);
                        if (data != null && data.length > 0) {
                            byte[] outArr = new byte[1024];
                            int encodedSize = AudioCodec.audio_encode(data, 0, data.length, outArr, 0);
                            byte[] encoded = new byte[encodedSize];
                            System.arraycopy(outArr, 0, encoded, 0, encodedSize);
                            // Only a positive encoded size is queued, and only while
                            // intercomClosed or isDisconnecting is set.
                            if (encodedSize > 0 && (intercomClosed || isDisconnecting)) {

                                audioQueue.offer(encoded);
                                aecSpeaker.getEZAECCallback().soundPowerDBCallback(aecSpeaker.caculateBmDb(data, data.length));
                            }
                        }
                    }
                }
                intercomActive = false;
            }
        };
        audioSendThread.start();
    }

    // 发送原始音频数据的线程
    private void startRawAudioThread() {
        intercomActive = true;
        initEncoder();
        isAecEnabled = false;
        audioQueue.clear();

        audioSendThread = new Thread() {
            @Override
            public void run() {
                lastPacketTime = 0;
                while ((localConnected || p2pConnected) && ActivityStack.getInstance().getCurrentActivity() != null && ActivityStack.getInstance().getCurrentActivity() instanceof LiveViewForTwoWayIntercom) {
                    if (aecSpeaker != null) {
                        byte[] pcmData = aecSpeaker.dequeueAECData(320);

                        if (pcmData != null && pcmData.length > 0) {
                            // 直接发送原始PCM数据，无需编码
                            if (intercomClosed || isDisconnecting) {
                                audioQueue.offer(pcmData);
                                aecSpeaker.getEZAECCallback().soundPowerDBCallback(
                                        aecSpeaker.caculateBmDb(pcmData, pcmData.length));
                            }
                        }
                    }
                }
                intercomActive = false;
            }
        };
        audioSendThread.start();
    }

    private void bindRemoteButtons() {

        remoteLeftBt.setOnTouchListener(remoteTouchListener);
        remoteRightBt.setOnTouchListener(remoteTouchListener);
        remoteUpBt.setOnTouchListener(remoteTouchListener);
        remoteDownBt.setOnTouchListener(remoteTouchListener);
        remoteMiddleBt.setOnTouchListener(remoteTouchListener);


        saveToGallery();
    }

    /**
     * Opens recordings for this one device. SD-card devices need storage permission, or a toast
     * shows and nothing opens; other devices pick the screen by autoFinish.
     */
    final void openHistoricalVideos() {
        ArrayList<Device> deviceList = new ArrayList<>();
        deviceList.add(device);

        Intent mIntent = new Intent();
        if (DoorbellApplication.isSdCardDevice(device.getUid())) {
            if (!DoorbellApplication.hasStoragePermission(LiveViewForTwoWayIntercom.this, device)) {
                Toast.makeText(this, R.string.permission_1, Toast.LENGTH_LONG).show();
                return;
            }
            mIntent.setClass(LiveViewForTwoWayIntercom.this, HistoricalVideosSupportSDCardPro.class);
        } else {
            if (autoFinish) {
                mIntent.setClass(LiveViewForTwoWayIntercom.this, HistoricalVideosForPlayOnlineJs2.class);
            } else
                mIntent.setClass(LiveViewForTwoWayIntercom.this, HistoricalVideosForPlayOnline.class);
        }

        mIntent.putParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICES, deviceList);
        mIntent.putExtra("FROM_WHERE", "FROM_LIVE_VIEW");
        startActivity(mIntent);
    }

    /**
     * Adds the device to recentDevices and resets startTime on every call. Only landscape and
     * portrait change the layout; the keyboard branches, reached only when orientation is neither,
     * just log.
     */
    private void handleOrientation() {
        DoorbellApplication.recentDevices.add(device.getDeviceInfo());
        startTime = System.currentTimeMillis();
        Configuration mOrientation = getResources().getConfiguration();
        if (mOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.info("<<<:", "orientation=横屏");
            applyOrientationLayout(mOrientation);
        } else if (mOrientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.info("<<<:", "orientation=竖屏");
            applyOrientationLayout(mOrientation);
        } else if (mOrientation.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Logger.info("<<<:", "orientation=键盘没关闭。屏幕方向为横屏");
        } else if (mOrientation.hardKeyboardHidden
                == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Logger.info("<<<:", "orientation=//键盘关闭。屏幕方向为竖屏");
        }
    }

    /**
     * Drains audioQueue into RTP packets. It sends over UDP when localConnected or autoFinish is
     * set, and through the P2P session otherwise. isCodecReady is true from start until the loop
     * exits.
     */
    private void startSendThread(int port) {
        packetSendThread = new Thread() {
            @Override
            public void run() {
                DatagramSocket socket = createSocket();
                rtpTimestamp = 0;
                rtpSequence = 1;

                while ((localConnected || p2pConnected) && ActivityStack.getInstance().getCurrentActivity() != null && ActivityStack.getInstance().getCurrentActivity() instanceof LiveViewForTwoWayIntercom) {
                    if (intercomClosed || isDisconnecting) {
                        byte[] data = audioQueue.poll();
                        if (data != null && data.length > 0) {

                            try {
                                // 前面预留 12 字节包头
                                byte[] newBuffer = new byte[data.length + 12];
                                System.arraycopy(data, 0, newBuffer, 12, data.length);
                                // Value passed to the builder: 105 if isMuteRequested; otherwise
                                // 97 or 98 (by isPaused) on the local/autoFinish path; otherwise
                                // 88.
                                byte[] newPacket = RtpPacketBuilder.build(newBuffer, rtpTimestamp, rtpSequence,
                                        (isMuteRequested
                                                ? 105
                                                : (localConnected || autoFinish)
                                                ? (isPaused ? 97 : 98)
                                                : 88));


                                DatagramPacket datagramPacket = new DatagramPacket(newPacket, newPacket.length, deviceAddress, port);

                                // Same condition as the value choice above; deviceAddress and port
                                // matter only on this socket path.
                                if (localConnected || autoFinish) {
                                    socket.send(datagramPacket);
                                } else {
                                    P2PSession.getInstance(LiveViewForTwoWayIntercom.this).sendSpeakerData(newPacket, newPacket.length);
                                }


                                // The timestamp advances by a fixed 320 per packet, whatever the
                                // payload length or encoder.
                                rtpTimestamp += 320;

                                if (rtpTimestamp > Integer.MAX_VALUE) {
                                    rtpTimestamp = 0;
                                }
                                rtpSequence++;
                                if (rtpSequence > 32767) {
                                    rtpSequence = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                // Leftover audio is dropped so a later send thread starts from an empty queue.
                isCodecReady = false;
                audioQueue.clear();

            }
        };

        packetSendThread.start();
        isCodecReady = true;
    }

    private void setupScreenSpinner() {
        niceSpinnerScreen.setVisibility(View.VISIBLE);

        String[] alertStr = this.getResources().getStringArray(R.array.alertEventScreenName);

        // The "cn" language swaps in the Chinese name array.
        if (FileUtils.getLanguage().equals("cn")) {
            alertStr = this.getResources().getStringArray(R.array.alertEventScreenName_cn);
        }
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
                LiveViewForTwoWayIntercom.this, R.layout.simple_spinner_item, alertStr);

        mAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        niceSpinnerScreen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long id) {
                // Index 0 shrinks only from mode 2 and index 1 enlarges only from mode 1, so
                // choosing the current mode again does nothing.
                switch (index) {
                    case 0:
                        if (screenMode == 2) {
                            setPreviewSizeSmall();
                        }
                        break;
                    case 1:
                        if (screenMode == 1) {
                            setPreviewSizeLarge();
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        niceSpinnerScreen.setAdapter(mAdapter);
    }
}

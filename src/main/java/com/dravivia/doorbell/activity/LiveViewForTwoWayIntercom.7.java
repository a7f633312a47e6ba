package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.coderfly.ezmediautils.EZMediaUtils;

import com.dravivia.androidaec.EZAECCallback;
import com.dravivia.androidaec.EZAECSpeaker;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.framing.prefix.PacketPrefixer;
import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.EncodedFrame;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.monitor.DeviceMonitor;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveViewForTwoWayIntercom extends BaseActivity implements P2PSession.P2PClientCall {
    AudioPlayer audioQueue3;
    InetAddress deviceAddress;
    Thread mainThread;
    Thread audioSendThread;
    String deviceUid;
    Thread recordThread;
    Thread heartbeatThread3;
    String resMsg;
    String audioStatsText2;
    String relayDelay;
    Device device;
    private DeviceMonitor mediaSession;
    @BindView
    TextView mCouldStorgeDisable;
    @BindView
    ImageButton mGoHistoryLand;
    @BindView
    RelativeLayout mLiveViewDotViews;
    @BindView
    ImageButton mLiveViewLED;
    @BindView
    RelativeLayout mProgressBar;
    @BindView
    ImageView mSoundPowerIndicator;
    @BindView
    TextView mSpeakTimeCount;
    @BindView
    TextView mSpeakTimeCountLand;
    @BindView
    TextView mStatusTips;
    @BindView
    TextView mWiFiSingleTips;
    String alias;
    String deviceName;
    long videoBytes;
    private EZAECSpeaker aecSpeaker;
    final String tag;
    int sampleRateInHz;
    Handler indicatorHandler;
    boolean intercomClosed;
    boolean bluetoothHeadset;
    boolean isAlive;
    long eventTime;
    boolean p2pConnected;
    boolean intercomActive;
    Handler handler;
    private Bitmap lastBitmap;
    boolean isAudioOpened;
    boolean isRemoteActive;
    boolean isAlive2;
    long bufferedBytes;
    String rdSession_currentState;
    int devNatType;
    int apkNatType;
    boolean firstFrameReceived;
    boolean isFlipped;
    boolean isAutoScale;
    boolean isLandscape;
    boolean goPreviewOk;
    boolean isClosed;
    Handler panTiltHandler;

    class ConnectRunnable implements Runnable {
        @Override
        public void run() {
            // intercomClosed is set before the intercom request. While it is true the sound meter
            // shows live levels, and otherwise it shows a fixed image.
            intercomClosed = true;
            DeviceApi.startIntercom(device.getSn());
        }
    }

    /**
     * 初始化设备
     *
     * @param it
     */
    private void initDevice(Intent it) {
        // With an intent, LED state comes from its extras. Without one, the device's stored LED
        // status is shown.
        if (null != it) {
            // The progress bar hides for any non-null intent, even when the sn does not match.
            mProgressBar.setVisibility(View.GONE);
            int cur_led_status = it.getIntExtra("led_status", 0);
            String sn = it.getStringExtra("sn");
            if (sn != null && sn.trim().length() > 0) {
                // The update applies only when the intent's sn matches this device after trimming
                // both sides. device.getSn() is assumed non-null.
                if (sn.trim().equals(device.getSn().trim())) {
                    device.setLedStatus(cur_led_status);
                    mLiveViewLED.setBackgroundResource(cur_led_status == 1 ? 2131624474 : 2131624469);
                    // The history button is only restyled when the type supports history and the
                    // history flag is 1.
                    if (DoorbellApplication.isHistorySupported(device.getDeviceType()) && device.getHistoryFlag() == 1) {
                        mGoHistoryLand.setBackgroundResource(cur_led_status == 1 ? 2131624464 : 2131624462);
                    }
                }
            }
        } else {
            mLiveViewLED.setBackgroundResource(device.getLedStatus() == 1 ? 2131624474 : 2131624469);
            if (DoorbellApplication.isHistorySupported(device.getDeviceType()) && device.getHistoryFlag() == 1) {
                mGoHistoryLand.setBackgroundResource(device.getLedStatus() == 1 ? 2131624464 : 2131624462);
            }
        }
    }

    /**
     * 开启对讲时间计时
     */
    private void startSpeakTimer() {
        // 初始化启动对讲时间
        eventTime = 0;
        // isAutoScale picks which label is visible, but the loop updates both labels.
        if (isAutoScale) {
            mSpeakTimeCount.setText("00:00");
            mSpeakTimeCount.setVisibility(View.VISIBLE);
            mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
        } else {
            mSpeakTimeCountLand.setText("00:00");
            mSpeakTimeCountLand.setVisibility(View.VISIBLE);
            mSpeakTimeCount.setVisibility(View.INVISIBLE);
        }
        new Thread() {
            @Override
            public void run() {
                // Runs until isAlive is false. Time is advanced by 100 per sleep, so it can drift
                // behind wall time.
                while (isAlive) {
                    Logger.info(">>>~2", "toUpdateTime=" + isAlive);
                    try {
                        // 间隔100ms
                        Thread.sleep(100);
                        eventTime = (eventTime + 100);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSpeakTimeCount.setText(FileUtils.formatDuration(eventTime));
                                mSpeakTimeCountLand.setText(FileUtils.formatDuration(eventTime));
                            }
                        });
                    } catch (InterruptedException e) {
                    }
                }
            }

        }.start();

    }


    /**
     * 启动独立线程接收设备推送的会话统计信息
     *
     * @param rdSession
     * @param port
     */
    private void startAudioSend(final DatagramSocket rdSession, final int port) {
        // Polls in 100 ms steps and tries a receive once 1000 ms have accumulated, so stats are
        // read at most once per second. receive() blocks, so a silent device holds the thread
        // until a datagram arrives.
        recordThread = new Thread() {
            int b = 0;

            @Override
            public void run() {
                // Datagrams longer than 1600 bytes are truncated to the buffer, which can cut a
                // JSON reply and make it fail to parse.
                byte[] buffer = new byte[1600];// 如果设定的发送缓冲区或者接收缓冲区的大小设置的太小的话，可能导致丢包
                while (intercomActive || p2pConnected) {
                    if (ActivityStack.getInstance().currentActivity() == null
                            || !(ActivityStack.getInstance().currentActivity() instanceof LiveViewForTwoWayIntercom)) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                        b = b + 100;
                        // 每秒读取一次
                        if (b >= 1000) {
                            b = 0;
                            DatagramPacket hiPacket = new DatagramPacket(buffer, buffer.length, deviceAddress, port);
                            rdSession.receive(hiPacket);
                            byte[] data = hiPacket.getData();// 获取设备端响应的数据
                            byte[] head = new byte[1];
                            head[0] = data[0];
                            // Only payloads whose first byte is '{' are treated as JSON stats.
                            // Anything else is read and dropped.
                            if ((new String(head)).equals("{")) {

                                String daString = new String(data);
                                JSONObject resObj = new JSONObject(daString);
                                Logger.debug("VVV", ">>>>数据 RDSession 收到的=" + resObj.toString());
                                // bufferedBytes receives the video packet count, not a byte count.
                                bufferedBytes = resObj.getLong("video_packets");// 视频 总发送包数
                                int video_data_speed = resObj.getInt("video_data_speed"); // 上一秒 video_data 数据的大小
                                long video_data = resObj.getLong("video_data"); // 视频 总数据大小
                                long audio_packets = resObj.getLong("audio_packets"); // 音频 总发送包数
                                int audio_data_speed = resObj.getInt("audio_data_speed"); // 上一秒 audio_data 数据的大小
                                long audio_data = resObj.getLong("audio_data"); // 音频 总数
                                // The tip depends on both the key being present and the device
                                // type not disabling it. Only 0 and -1 show it, and any other
                                // value leaves the view as it is.
                                if (resObj.has("could_storge_disable")) {
                                    int could_storge_disable = resObj.getInt("could_storge_disable");
                                    if (!DoorbellApplication.isCloudStorageTipDisabled(device.getDeviceType())) {
                                        if (could_storge_disable == 0) {
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {

                                                    // The visibility check makes the tip a one-time
                                                    // change, even though stats keep arriving every
                                                    // second.
                                                    if (mCouldStorgeDisable.getVisibility() != View.VISIBLE) {
                                                        mCouldStorgeDisable.setVisibility(View.VISIBLE);
                                                        mWiFiSingleTips.setVisibility(View.GONE);
                                                        stopDotAnimation();
                                                        mLiveViewDotViews.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        } else if (could_storge_disable == -1) {
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (mCouldStorgeDisable.getVisibility() != View.VISIBLE) {
                                                        // Only the -1 case replaces the text. The 0 case
                                                        // shows whatever text the view already holds.
                                                        mCouldStorgeDisable.setText(2131821232);
                                                        mCouldStorgeDisable.setVisibility(View.VISIBLE);
                                                        mWiFiSingleTips.setVisibility(View.GONE);
                                                        stopDotAnimation();
                                                        mLiveViewDotViews.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    }

                                }

                                // audio_data / 1024 is integer division, so 5000 bytes shows as
                                // 4KB.
                                audioStatsText2 = "设备推送音频信息:packets=" + audio_packets
                                        + "  总大小:" + (audio_data / 1024) + "KB  速度:"
                                        + audio_data_speed + "KB/s";
                            }
                            b = 0;
                        }
                    } catch (InterruptedException e) {
                        Logger.error(e);
                    } catch (UnknownHostException e) {
                        Logger.error(e);
                    } catch (IOException e) {
                        Logger.error(e);
                    } catch (JSONException e) {
                        Logger.error(e);
                    }
                    isAlive2 = false;
                }
            }
        };
        isAlive2 = true;
        recordThread.start();

    }

    /**
     * 更新状态信息
     *
     * @param device
     */
    private void updateStatusTips(Device device) {
        // deviceStatus 6 overrides processStatus entirely.
        if (device.getDeviceStatus() == 6) {
            mStatusTips.setBackgroundResource(2131230844);
        } else {
            int status = device.getProcessStatus();
            switch (status) {
                // -1 and 3 change nothing. Only 1 sets isLandscape and the default case clears it,
                // so 2 leaves it as it was.
                case -1:
                case 3:
                    break;
                case 1:
                    mStatusTips.setBackgroundResource(2131230833);
                    isLandscape = true;
                    break;
                case 2:
                    mStatusTips.setBackgroundResource(2131230844);
                    break;
                default:
                    isLandscape = false;
                    mStatusTips.setBackgroundResource(2131230842);
                    break;
            }
        }
    }


    /**
     * 取消移动
     */
    private void cancelPanTilt() {
        panTiltHandler.removeMessages(1);
    }

    /**
     * 拍照(截图)
     */
    final void captureSnapshot(final String path, final boolean save2gallery, int inSampleSize) {
        Bitmap currentBitmap = null;
        // isFlipped is cleared first and set only after a gallery save succeeds, and the delayed
        // toast below reads it.
        isFlipped = false;
        // Returning here also skips the delayed progress-bar hide at the end.
        if (audioQueue3 == null) {
            return;
        }
        // The snapshot comes from the player's last encoded frame, not from the view on screen.
        EncodedFrame encodedFrame = audioQueue3.getLastFrame();
        try {
            if (encodedFrame != null && encodedFrame.getData() != null) {
                byte[] data = encodedFrame.getData().array();
                // When firstFrameReceived is set the frame is decoded as H.265. That decode is
                // skipped on armeabi-v7a, so currentBitmap stays null there and nothing is saved.
                if (firstFrameReceived) {
                    String AppAbi = DeviceInfo.getCpuAbi();
                    if (!AppAbi.equals("armeabi-v7a")) {
                        currentBitmap = EZMediaUtils.decodeH265FrameWithData(data);
                    }
                } else {
                    currentBitmap = EZMediaUtils.decodeFrameWithData(data);
                }

            } else {
                // With no frame available, the last decoded bitmap is reused if there is one.
                if (lastBitmap != null) {
                    currentBitmap = lastBitmap;
                }
            }
        } catch (Exception e) {
        }

        if (null != currentBitmap) {
            if (save2gallery) {
                try {
                    FileUtils2.saveBitmapToGallery(this, currentBitmap, path);
                    isFlipped = true;
                } catch (Exception e) {
                }
            } else {

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;
                    // 设置图像的精度
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    File file = new File(path);
                    // Any existing file at the path is replaced.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream fout;

                    fout = new FileOutputStream(file);
                    // The file is the 8 ASCII bytes "LiveHome" followed by the JPEG. A 20000-byte
                    // JPEG gives a 20008-byte file, and readers must skip the first 8 bytes.
                    String headers = "LiveHome";
                    byte[] bs = baos.toByteArray();
                    byte[] headersBytes = headers.getBytes();
                    int total = headersBytes.length + bs.length;
                    byte[] totalBytes = new byte[total];
                    System.arraycopy(headersBytes, 0, totalBytes, 0, headersBytes.length);
                    System.arraycopy(bs, 0, totalBytes, headersBytes.length, bs.length);
                    fout.write(totalBytes);
                    fout.flush();
                    fout.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (save2gallery) {
            // The progress bar hides and the toast shows 800 ms later, on the handler's thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    if (isFlipped) {
                        Toast.makeText(LiveViewForTwoWayIntercom.this, 2131821204, Toast.LENGTH_LONG).show();
                    }
                }
            }, 800);
        }
    }


    /**
     * 发送位移命令至设备
     *
     * @param panTiltStatus
     */
    private void sendPanTilt(int panTiltStatus) {
        // Pending what=1 messages are dropped first, so only the newest direction stays queued.
        cancelPanTilt();
        Bundle bd = new Bundle();
        bd.putInt("panTilt", panTiltStatus);
        Message msg = new Message();
        msg.what = 1;
        msg.setData(bd);
        panTiltHandler.sendMessage(msg);

    }

    /**
     * 启动独立线程发送命令至设备，以保持session连接
     */
    private void startLoginKeepAlive() {
        isRemoteActive = true;
        isAudioOpened = true;

        // Ticks every 500 ms and sends a keep-alive only after 20 ticks (10 s). For example, the
        // first send happens about 10 s after start.
        heartbeatThread3 = new Thread() {

            int time = 0;

            @Override
            public void run() {
                while (intercomActive || p2pConnected) {
                    if (ActivityStack.getInstance().currentActivity() == null
                            || !(ActivityStack.getInstance().currentActivity() instanceof LiveViewForTwoWayIntercom)) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                        time = time + 500;
                        if (time < 10 * 1000) {
                            continue;
                        }
                        time = 0;
                        // The flags are checked again after the sleep because they can drop during
                        // the 500 ms wait. This skips a send the loop condition already let
                        // through.
                        if (!intercomActive && !p2pConnected) {
                            continue;
                        }
                        DeviceApi.sendKeepAlive(PrefsUtils.getString(LiveViewForTwoWayIntercom.this, "login_username", ""), device.getSn());

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isRemoteActive = false;
            }

        };
        heartbeatThread3.start();
    }

    private void sendHeartbeat(final long videoBytes_old, long receive_video_count_old, long miss_video_count_old, long parser_video_count_old,
                               long surface_video_count_old, DatagramSocket appSession, int appSessionPort)
            throws JSONException, IOException {
        // 发送心跳命令到设备端
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", "rdsession-heartbeat");
        jsonObject.put("udid", DoorbellApplication.getUdid());
        jsonObject.put("peer", device.getSn());
        jsonObject.put("type", "udp");
        float loss = 0;
        int loss_buffer[] = null;
        if (audioQueue3 != null) {
            // Stats are read and then reset, so each heartbeat reports loss only since the
            // previous call.
            loss_buffer = audioQueue3.getLossStats();
            audioQueue3.resetLossStats();
        }
        if (null != loss_buffer) {
            // Guards the zero denominator. For example, 3 lost of 120 gives 0.025, and with no
            // data loss stays 0.
            if (loss_buffer[1] != 0) {
                loss = (float) loss_buffer[0] / (float) loss_buffer[1];
            }

        }
        // net_mode is 1 while intercomActive is set, otherwise 2.
        jsonObject.put("net_mode", intercomActive ? 1 : 2);
        // Integer KB delta divided by 5. For example, 512000 new bytes gives 500 KB / 5 = 100.
        jsonObject.put("speed", (((videoBytes - videoBytes_old) / 1024) / 5));
        jsonObject.put("packet_loss", loss);
        jsonObject.put("receive_video_count", receive_video_count_old);
        jsonObject.put("miss_video_count", miss_video_count_old);
        jsonObject.put("parser_video_count", parser_video_count_old);
        jsonObject.put("surface_video_count", surface_video_count_old);
        byte[] data = jsonObject.toString().getBytes();
        // The datagram length is taken from the prefixed array, not the raw JSON.
        data = (new PacketPrefixer(data)).applyPrefix(PacketPrefixer.PrefixType.NO_PRE, 0);// 加上前缀
        DatagramPacket hiPacket = new DatagramPacket(data, data.length, this.deviceAddress, appSessionPort);
        appSession.send(hiPacket);
    }

    /**
     * 启动Speaker
     */
    private void startAECPlay() {
        // 启动AEC播放库
        int aecMode = DoorbellApplication.useDefaultAecMode(device.getDeviceType()) ? 0 : 31;
        // The AEC mode is chosen per device type: 0 for default types, 31 otherwise.
        aecSpeaker = new EZAECSpeaker(1, sampleRateInHz, aecMode);
        aecSpeaker.disableSLPlayer(true);
        aecSpeaker.disableSLRecorder(true);
        aecSpeaker.disableAudioGaln(true);
        aecSpeaker.setBluetoothHeadset(bluetoothHeadset);

        // 是否关闭增益
        if (!DoorbellApplication.isPlayAudioGainEnabled(device.getDeviceType())) {
            aecSpeaker.disablePlayAudioGaln(true);
        }
        aecSpeaker.setEZAECCallback(new EZAECCallback() {

            @Override
            public void soundPowerDBCallback(final double db) {
                if (intercomClosed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            double finalDb = db;
                            // dB is clamped to 0..42, then bucketed at 2, 4, 8, 16, 20, 25 and 30.
                            // For example, 18 selects the fifth image and 35 the last.
                            if (finalDb < 0)
                                finalDb = 0;
                            if (finalDb > 42)
                                finalDb = 42;
                            if (finalDb < 2) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624730));
                            } else if (finalDb < 4) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624731));
                            } else if (finalDb < 8) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624732));
                            } else if (finalDb < 16) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624733));
                            } else if (finalDb < 20) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624734));
                            } else if (finalDb < 25) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624735));
                            } else if (finalDb < 30) {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624736));
                            } else {
                                mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624737));
                            }
                            // Clearing earlier resets keeps only one pending reset, so the meter
                            // drops to the lowest image 10 ms after the latest level.
                            indicatorHandler.removeCallbacksAndMessages(null);
                            indicatorHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mSoundPowerIndicator.setBackground(getResources().getDrawable(2131624730));
                                }
                            }, 10);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSoundPowerIndicator.setBackground(getResources().getDrawable(2131230825));
                        }
                    });

                }
            }

        });
        aecSpeaker.start();
    }

    /**
     * 关闭扬声器
     */
    final void stopAECPlay() {
        try {
            if (aecSpeaker != null) {
                // stop comes before release, and the field is nulled so repeated calls do nothing.
                aecSpeaker.stop();
                aecSpeaker.release();
                aecSpeaker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

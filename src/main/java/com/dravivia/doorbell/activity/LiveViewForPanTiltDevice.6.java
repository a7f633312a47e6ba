package com.dravivia.doorbell.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.ZoomLayout;
import com.dravivia.doorbell.widget.ToastHelper;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live view for a pan-tilt device. It registers as a P2P client callback, and stopWork removes
 * that listener.
 */
public class LiveViewForPanTiltDevice extends BaseActivity
        implements P2PSession.P2PClientCall {
    final String TAG;
    @BindView(R.id.live_view_info_views)
    RelativeLayout mInfoViews;
    @BindView(R.id.show_debug_info_ll_land)
    RelativeLayout mRemoteActionViewsLand;
    @BindView(R.id.show_debug_info_ll)
    RelativeLayout mLiveViewDotViews;
    @BindView(R.id.surfaceContainer_live_view)
    ZoomLayout myZoomLayout;
    @BindView(R.id.live_view_name_txt)
    TextView mTextName;
    @BindView(R.id.live_view_battery_img)
    ImageView mBatteryImg;
    @BindView(R.id.live_view_battery_txt)
    TextView mBatteryTV;
    @BindView(R.id.live_view_wifi_signal_tips)
    TextView mWiFiSingleTips;
    @BindView(R.id.live_view_wifi_signal_img)
    ImageView mWifiSingle;
    @BindView(R.id.live_view_net_speed_txt)
    TextView mNetSpeed;
    @BindView(R.id.live_view_net_upload_speed_txt)
    TextView mNetSpeedUpload;
    @BindView(R.id.live_view_wake_up_count_txt)
    TextView wakeupCountTV;
    @BindView(R.id.live_view_speed_pb_txt)
    TextView mSpeedPB;
    @BindView(R.id.debug_info_txt)
    TextView mDebugInfoTV;
    @BindView(R.id.activity_live_stream_fullscreen)
    RelativeLayout mProgressBar;
    @BindView(R.id.live_view_answer_btn)
    ImageButton mAnswer;
    @BindView(R.id.live_view_go_history_land)
    ImageButton mGoHistoryLand;
    @BindView(R.id.live_view_answer_btn_land)
    ImageButton mAnswerLand;
    @BindView(R.id.live_view_voice_btn_land)
    ImageButton mVoiceLand;
    @BindView(R.id.live_view_screen_btn_land)
    ImageButton mScreenLand;
    @BindView(R.id.live_view_voice_btn)
    ImageButton mVoice;
    @BindView(R.id.live_view_led_light_img)
    ImageButton mLiveViewLED;
    @BindView(R.id.could_storage_disable_txt)
    TextView mCouldStorgeDisable;
    @BindView(R.id.live_view_remote_op_view_btn_land)
    ImageButton mRemoteLandDisplay;
    Handler uiHandler;
    String networkStatusText;
    DeviceEventReceiver networkReceiver;

    int connectState;
    Thread netThread;
    /**
     * Running byte totals. The stats thread reads them to compute per-second speeds.
     */
    long videoBytes;
    long audioBytes;
    long fastStreamTime;
    long fastStreamToPreviewTime;
    long previewStartTime;
    long wakeUpTime;
    Thread pingThread;
    boolean isStreaming;
    String connectionId;
    String timeInfo;
    String userName;
    String audioStats;
    InetAddress remoteAddress;
    String debugInfo;

    String natInfo;
    String audioInfo;

    int videoPackets;//视频包
    int audioPackets;//音频包
    /**
     * Milliseconds taken by the last 15 decoded frames. The stats thread reads it once per second
     * and then resets it to 0.
     */
    long timeFor15Frame;
    int decodedVideoFrames;//解析出来的视频帧数
    int decodedAudioFrames;//解析出来的音频帧数
    String connectMode;
    boolean isP2pConnected;
    boolean isRelayConnected;
    boolean dotsShowing;
    long previewDuration;
    boolean statsThreadRunning;
    boolean isStopped;

    boolean isAnswering;
    boolean receiveThreadRunning;
    long reportedVideoPackets;
    int devNatType;
    int apkNatType;
    String mcuPowerupTime;
    String networkStatus;
    String restartCounts;
    boolean isVoiceOn;
    boolean voiceActive;
    ObjectAnimator dotAnimator;
    boolean wasConnected;
    long startTime;
    String uploadSpeed;
    private final int CMD_ZOOM;
    boolean streamRequested;
    String wakeupCount;
    boolean exitRequested;
    AlertDialog alertDialog;
    Device device;
    int viewWidth;
    int viewHeight;
    boolean layoutMeasured;

    private void stopWork(int flag) {
        Logger.debug("VVV", "stopWork: type=" + flag);
        // Flag 2 always runs the full teardown, even after an earlier stop; every other flag
        // returns once isStopped is set.
        if (isStopped && flag != 2) return;
        if (wasConnected) {
            DeviceApi.releaseSession(device.getSn());
        }

        isStopped = true;
        //close audio ,video

        if (isRelayConnected || isP2pConnected) {
            // Flags 4 and 5 skip the stop-stream request, even while a connection is active.
            if (!(4 == flag || 5 == flag)) {
                DeviceApi.stopStream(device.getSn());
            }
        }
        // Flag 5 keeps the progress bar on screen. Every other flag hides it and shows the stop
        // toast.
        if (flag == 5) {
            if (mProgressBar != null) {
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            ToastHelper.show(this, R.string.rerun_stop_view_tips);
        }
        if (null != dotAnimator && dotAnimator.isRunning()) {
            dotAnimator.cancel();
        }
        mLiveViewDotViews.setVisibility(View.GONE);
        dotsShowing = false;
        mAnswer.setEnabled(false);
        mVoice.setEnabled(false);
        mVoiceLand.setEnabled(false);
        mAnswerLand.setEnabled(false);
        // The stats and receive threads loop only while one of these two flags is set. Clearing
        // them ends both loops at their next check.
        isRelayConnected = false;
        isP2pConnected = false;
        isVoiceOn = false;
        isAnswering = false;
        voiceActive = false;
        streamRequested = false;
        isStreaming = false;
        // Disconnect and drop the listener before the stop thread starts, so no further peer
        // callbacks reach this activity.
        P2PSession.getInstance(this).disconnectToPeer(device.getSn());
        P2PSession.getInstance(this).removeListener(this);
        Logger.debug(">>>p2p", "stopWork: flag=P2PSession.getInstance removeListener");
        StopWorkThread workThread = new StopWorkThread(this, flag);
        workThread.start();
    }

    private void startStatsThread() {
        statsThreadRunning = true;
        netThread = new Thread() {
            @Override
            public void run() {
                long u0Last = videoBytes;
                long v0Last = audioBytes;
                int timeMs = 0;
                // Runs only while a connection flag is set and an instance of this activity is on
                // top. Otherwise it exits and clears statsThreadRunning.
                while (true) {
                    if ((isRelayConnected || isP2pConnected) && ActivityStack.getInstance().getTopActivity() != null && (ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice)) {
                        try {
                            // The loop works in 100 ms ticks. previewDuration grows with every
                            // tick, not once per window.
                            Thread.sleep(100);
                            timeMs += 100;
                            previewDuration += 100;
                            if (timeMs >= 1000) {
                                // calculate speed
                                u0Last = videoBytes - u0Last;
                                v0Last = audioBytes - v0Last;
                                // timeMs climbs in steps of 100 and is reset as soon as it reaches
                                // 1000, so span is always 1. For example, 204800 video bytes plus
                                // 20480 audio bytes in one window gives (204800 + 20480) / 1024 /
                                // 1 = 220 KB/S.
                                int span = timeMs / 1000;

                                long totalSpeed = (u0Last + v0Last) / 1024 / span;
                                // Only the total is clamped, so a negative result never reaches
                                // the display. This can happen if a byte counter drops below its
                                // baseline. The per-stream rates are not clamped.
                                if (totalSpeed < 0) {
                                    totalSpeed = 0;
                                }
                                // connectionId holds the combined receive-speed text shown in
                                // mNetSpeed.
                                connectionId = totalSpeed + "KB/S";
                                u0Last = u0Last / 1024 / span;
                                v0Last = v0Last / 1024 / span;
                                userName = "收到的视频包数:" + videoPackets + "  总大小:" + videoBytes / 1024 + "KB  平均速度:" + u0Last + "KB/S";
                                audioStats = "收到的音频包数:" + audioPackets + "  总大小:" + audioBytes / 1024 + "KB  平均速度:" + v0Last + "KB/S";

                                if (isRelayConnected) {
                                    connectMode = "模式：Relay";
                                } else if (isP2pConnected) {
                                    connectMode = "模式：P2P";
                                }
                                natInfo = "DEV nat type:" + devNatType + "  APK nat type:" + apkNatType + " (-2表示暂未获取到)";

                                timeInfo = "wake Up时间：" + wakeUpTime + "\nPreview Start时间：" + previewStartTime + "\nFast Stream时间：" + fastStreamTime + "\n收到Fast Stream到预览出来时间：" + fastStreamToPreviewTime + "\n";
                                debugInfo = connectMode + "\n"
                                        + timeInfo + "\n"
                                        + userName + "\n"
                                        + audioStats + "\n" + "解析出来的视频帧数:" + decodedVideoFrames + "\n" + "解析出来的音频帧数:" + decodedAudioFrames + "\n" + "预览时长:" + previewDuration / 1000 + "S\n" + audioInfo + "\n" + natInfo
                                        + "\n" + "mcu_powerup_time:" + mcuPowerupTime + "\n" + "network_status:" + networkStatus + "\n" + "Nat type:" + P2PSession.getInstance(LiveViewForPanTiltDevice.this).getNatType() + "\n"
                                        + "APK ID:" + DoorbellApplication.getApkId() + "\n"
                                        + "重启、重连、PIR次数:" + restartCounts;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(connectionId)) {
                                            mNetSpeed.setText(connectionId);
                                        }
                                        // Models with a fixed or relay upload speed show
                                        // uploadSpeed as set elsewhere. Otherwise, only a P2P
                                        // connection recomputes it from the session speed divided
                                        // by 1024. In relay mode the last value is kept.
                                        if (DoorbellApplication.hasFixedUploadSpeed(device.getModel()) || DoorbellApplication.hasRelayUploadSpeed(device.getModel())) {
                                            mNetSpeedUpload.setText(uploadSpeed);
                                        } else {
                                            if (isP2pConnected) {
                                                if (P2PSession.getInstance(LiveViewForPanTiltDevice.this).getSpeed() > 0) {
                                                    uploadSpeed = (P2PSession.getInstance(LiveViewForPanTiltDevice.this).getSpeed() / 1024) + "KB/S";
                                                } else {
                                                    uploadSpeed = "0KB/S";
                                                }
                                            }
                                            mNetSpeedUpload.setText(uploadSpeed);
                                        }
                                        if (!TextUtils.isEmpty(debugInfo)) {
                                            mDebugInfoTV.setText(debugInfo);
                                        }
                                        Logger.debug(">>>mInfoRate=", "mInfoRate=" + (15 / ((float) timeFor15Frame / 1000.0f)) + "_timeFor15Frame=" + timeFor15Frame);
                                        // Frames per second comes from the time taken by 15
                                        // frames. For example, 500 ms gives 15 / 0.5 = 30. A zero
                                        // time gives 0, which avoids dividing by zero.
                                        int infoRate = timeFor15Frame > 0 ? new BigDecimal(15 / ((double) timeFor15Frame / 1000.0f)).setScale(
                                                0, BigDecimal.ROUND_HALF_UP).intValue() : 0;
                                        // Cleared every second, so a window with no new 15-frame
                                        // sample reads as 0 next time.
                                        timeFor15Frame = 0;
                                        // A value of "-" is treated as no value, and the view
                                        // keeps its previous count.
                                        if (!TextUtils.isEmpty(wakeupCount) && !wakeupCount.equals("-")) {
                                            wakeupCountTV.setText(wakeupCount + "");
                                        }
                                    }
                                });

                                timeMs = 0;
                                u0Last = videoBytes;
                                v0Last = audioBytes;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
                statsThreadRunning = false;
            }
        };
        netThread.start();
    }

    private void updateLandscapeViews(Configuration newConfig, View liveViewNameTxt) {
        // Does nothing in portrait. In landscape, each call toggles the overlay. Hiding the
        // overlay enables panning in the zoom layout, and showing it disables panning.
        if (myZoomLayout.isLandscape(newConfig)) {
            if (mInfoViews.getVisibility() == View.VISIBLE) {
                myZoomLayout.setEnableMove(true);
                mInfoViews.setVisibility(View.INVISIBLE);
                mGoHistoryLand.setVisibility(View.INVISIBLE);
                mVoiceLand.setVisibility(View.INVISIBLE);
                mAnswerLand.setVisibility(View.INVISIBLE);
                mScreenLand.setVisibility(View.INVISIBLE);
                mTextName.setVisibility(View.INVISIBLE);
                // Collapsing the remote-action panel also resets its toggle icon, so the icon
                // matches the hidden panel.
                if (mRemoteActionViewsLand.getVisibility() == View.VISIBLE) {
                    mRemoteLandDisplay.setBackgroundResource(R.drawable.eye_icon_click);
                    mRemoteActionViewsLand.setVisibility(View.GONE);
                }
                mRemoteLandDisplay.setVisibility(View.GONE);
            } else {
                myZoomLayout.setEnableMove(false);
                mInfoViews.setVisibility(View.VISIBLE);
                mGoHistoryLand.setVisibility(View.VISIBLE);
                mVoiceLand.setVisibility(View.VISIBLE);
                mAnswerLand.setVisibility(View.VISIBLE);
                mScreenLand.setVisibility(View.VISIBLE);
                mTextName.setVisibility(View.VISIBLE);
                mRemoteLandDisplay.setVisibility(View.VISIBLE);
            }
        }
    }

    class ConnectRunnable implements Runnable {
        @Override
        public void run() {
            // Set before the request is sent. stopWork clears it again.
            streamRequested = true;
            DeviceApi.requestStream(device.getSn());

        }
    }

    private void updateDeviceInfo() {
        DeviceStatus deviceStatus = DeviceSettingsStore.getDeviceStatus(this, device.getSn());
        if (deviceStatus != null) {
            int binImg = FileUtils.getBatteryIcon(deviceStatus.getBattery(), device);
            mBatteryImg.setImageResource(binImg);
            // An unknown battery value leaves the previous percentage text unchanged.
            if (deviceStatus.getBattery() != DoorbellApplication.BATTERY_UNKNOWN) {
                mBatteryTV.setText(FileUtils.getBatteryLevel(deviceStatus.getBattery()) + "%");
            }
            // The battery value carries a second byte in bits 8–15 and the level in the low byte.
            // For example, 0x0164 gives upper byte 1 and level 100. A zero upper byte selects the
            // first set of visibility rules.
            int upperByte = (deviceStatus.getBattery() >> 8) & 0xff;
            if (upperByte == 0) {
                if (DoorbellApplication.hidesBatteryLevel(device.getModel())) {
                    mBatteryTV.setVisibility(View.GONE);
                } else {
                    mBatteryTV.setVisibility(View.VISIBLE);
                }
                // hidesBatteryText overrides whatever visibility was chosen above.
                if (DoorbellApplication.hidesBatteryText(device.getModel()))
                    mBatteryTV.setVisibility(View.GONE);
            } else {
                if (DoorbellApplication.hidesBatteryWhenCharging(device.getModel())) {
                    mBatteryTV.setVisibility(View.GONE);
                } else if (DoorbellApplication.showsBatteryWhenFull(device.getModel())) {
                    if ((deviceStatus.getBattery() & 0xff) == 100) {
                        if (DoorbellApplication.hidesBatteryLevel(device.getModel())) {
                            mBatteryTV.setVisibility(View.GONE);
                        } else {
                            mBatteryTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mBatteryTV.setVisibility(View.GONE);
                    }
                }
                if (DoorbellApplication.hidesBatteryText(device.getModel()))
                    mBatteryTV.setVisibility(View.GONE);
            }
            int wifiSimg = FileUtils.getWifiSignalIcon(deviceStatus.getRssi());
            mWifiSingle.setImageResource(wifiSimg);
            String deviceSpeed = deviceStatus.getRssi() + "dBm";
            mSpeedPB.setText(deviceSpeed);
            Logger.log(">>>:sd", "deviceInfo.getTFFreeSpace()=" + deviceStatus.getTFFreeSpace()
                    + "___deviceInfo.getTFVolume()="
                    + deviceStatus.getTFVolume()
                    + "__deviceInfo.getRssi()=" + deviceStatus.getRssi());
            if (deviceStatus.getTFFreeSpace() > deviceStatus.getTFVolume()) {
                if (device.isSdCardEnabled()) {
                    downloadSelected();
                }
            }
            // For models with the cloud limit, a failed access check replaces the Wi-Fi tips with
            // a fixed, non-clickable message and stops the dot animation.
            if (DoorbellApplication.limitsCloudAccess(device.getModel())) {
                if (!DoorbellApplication.canAccessCloud(LiveViewForPanTiltDevice.this, device)) {
                    mWiFiSingleTips.setVisibility(View.GONE);
                    mCouldStorgeDisable.setVisibility(View.VISIBLE);
                    mCouldStorgeDisable.setClickable(false);
                    mCouldStorgeDisable.setText(R.string.could_access_limit_5g);
                    stopDotAnimation();
                } else {
                    mCouldStorgeDisable.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateLedStatus(Intent intent) {
        if (null != intent) {
            // Any LED broadcast hides the progress bar, even one for another serial number.
            mProgressBar.setVisibility(View.GONE);
            // A missing extra defaults to 0, which is drawn as the light being off.
            int ledStatus = intent.getIntExtra("led_status", 0);
            String sn = intent.getStringExtra("sn");
            // Serial numbers are compared after trimming. An empty or blank serial is ignored.
            if (sn != null && sn.trim().length() > 0 && sn.trim().equals(device.getSn().trim())) {
                device.setLedStatus(ledStatus);
                mLiveViewLED.setBackgroundResource(ledStatus == 1 ? R.drawable.cn_light : R.drawable.cn_light_close);
                if (DoorbellApplication.supportsLight(device.getModel())) {
                    // Light type 1 mirrors the LED state onto the landscape history button.
                    if (device.getLightType() == 1) {
                        mGoHistoryLand.setBackgroundResource(ledStatus == 1 ? R.drawable.all_light : R.drawable.all_light_close);
                    }
                }
            }
        } else {
            mLiveViewLED.setBackgroundResource(device.getLedStatus() == 1 ? R.drawable.cn_light : R.drawable.cn_light_close);
            if (DoorbellApplication.supportsLight(device.getModel())) {
                if (device.getLightType() == 1) {
                    mGoHistoryLand.setBackgroundResource(device.getLedStatus() == 1 ? R.drawable.all_light : R.drawable.all_light_close);
                }
            }
        }
    }

    // Polls the socket about once a second for the device's JSON stream statistics
    private void startReceiveThread(final DatagramSocket s, final int magicID) {

        pingThread = new Thread() {

            @Override
            public void run() {
                byte[] buf = new byte[1600];
                DatagramPacket pack;
                int time = 0;
                byte[] data;
                while (true) {
                    if ((isRelayConnected || isP2pConnected) && ActivityStack.getInstance().getTopActivity() != null && (ActivityStack.getInstance().getTopActivity() instanceof LiveViewForPanTiltDevice)) {
                        try {
                            Thread.sleep(100);
                            time += 100;
                            if (time >= 1000) {
                                time = 0;
                                // DatagramSocket.receive overwrites the packet's address and port
                                // with the sender's. remoteAddress and magicID therefore do not
                                // filter which datagrams are accepted.
                                pack = new DatagramPacket(buf, buf.length, remoteAddress,
                                        magicID);
                                // Blocks until a datagram arrives, so a round can take longer than
                                // one second. Datagrams longer than the 1600-byte buffer are
                                // truncated.
                                s.receive(pack);
                                data = pack.getData();
                                byte[] tagArray = new byte[1];
                                tagArray[0] = data[0];
                                String strData = new String(tagArray);
                                // Only datagrams whose first byte is '{' are parsed as JSON. All
                                // other datagrams are ignored.
                                if (strData.equals("{")) {
                                    JSONObject jsonObject = new JSONObject(new String(data));
                                    Logger.debug("VVV", ">>>>数据 RDSession 收到的=" + jsonObject.toString());
                                    // getLong and getInt throw if a key is missing. The exception
                                    // is caught below, so the rest of that datagram is skipped,
                                    // but reportedVideoPackets may already have been updated.
                                    reportedVideoPackets = jsonObject.getLong("video_packets");
                                    int videoDataSpeed = jsonObject.getInt("video_data_speed");
                                    long videoData = jsonObject.getLong("video_data");
                                    long audioPacket = jsonObject.getLong("audio_packets");
                                    int audioDataSpeed = jsonObject.getInt("audio_data_speed");
                                    long audioData = jsonObject.getLong("audio_data");
                                    // Only models without the cloud-access limit react here; the
                                    // limited models are handled in updateDeviceInfo. A value of 0
                                    // shows the banner with its current text, and -1 shows the
                                    // quota-exceeded text.
                                    if (jsonObject.has("could_storge_disable")) {
                                        final int result = jsonObject.getInt("could_storge_disable");
                                        if (!DoorbellApplication.limitsCloudAccess(device.getModel())) {
                                            if (result == 0) {
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The visibility guard makes repeated reports of the
                                                        // same state a no-op once the banner is shown.
                                                        if (mCouldStorgeDisable.getVisibility() != View.VISIBLE) {
                                                            mCouldStorgeDisable.setVisibility(View.VISIBLE);
                                                            mWiFiSingleTips.setVisibility(View.GONE);
                                                            stopDotAnimation();
                                                            mLiveViewDotViews.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            } else if (result == -1) {
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mCouldStorgeDisable.getVisibility() != View.VISIBLE) {
                                                            mCouldStorgeDisable.setText(R.string.request_could_quota_exceeded);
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
                                    audioInfo = "设备推送音频信息:packets=" + audioPacket + "  总大小:" + audioData / 1024 + "KB  速度:" + audioDataSpeed + "KB/s";
                                }
                            }

                        } catch (InterruptedException e) {
                            Logger.error(e);
                        } catch (UnknownHostException e1) {
                            Logger.error(e1);
                        } catch (IOException e) {
                            Logger.error(e);
                        } catch (JSONException e) {
                            Logger.error(e);
                        }
                        receiveThreadRunning = false;
                    } else {
                        // The thread ends once both connection flags are cleared or another
                        // activity is on top. An interrupt alone does not end it.
                        return;

                    }

                }
            }
        };
        // Set before start so the flag is already true while the thread is running.
        receiveThreadRunning = true;
        pingThread.start();
    }
}

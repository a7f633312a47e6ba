package com.dravivia.doorbell.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.BatteryUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.DialogHelper;
import com.dravivia.doorbell.widget.LoadingDialog;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class LiveViewForPanTiltDevice extends BaseActivity implements P2PSession.P2PClientCall {

    private SurfaceHolder surfaceHolder;
    @BindView(R.id.mTitle)
    TextView mTitle;

    @BindView(R.id.mBatteryImg)
    ImageView mBatteryImg;

    @BindView(R.id.mBatteryTV)
    TextView mBatteryTV;

    @BindView(R.id.net_status1)
    TextView netStatus1;

    @BindView(R.id.net_status2)
    TextView netStatus2;

    @BindView(R.id.txt_username)
    TextView usernameTv;

    @BindView(R.id.mProgressBar)
    RelativeLayout mProgressBar;

    @BindView(R.id.mLiveViewDotViews)
    RelativeLayout mLiveViewDotViews;


    @BindView(R.id.btn_answer)
    ImageButton mAnswer;
    @BindView(R.id.btn_answer_land)
    ImageButton mAnswerLand;


    private boolean isForeground;
    private boolean isSpeaking;
    boolean isCapturing;
    ObjectAnimator dotAnimator;

    Device device;
    long lastFrameTime;
    final String logTag;
    boolean exiting;
    boolean audioPlaying;
    Boolean isConnected2;
    boolean isDeviceBusy, isDecoderBusy;
    boolean isMonitoring;

    boolean answerEnabled;
    boolean isFinishing;
    boolean isFinishing2;
    Thread checkThread;
    Thread panThread;
    Thread audioThread;
    Thread videoThread;
    Thread talkThread;
    Handler messageHandler;
    Handler uiHandler;
    long startTime, lastDataTime2, byteCounter, fastStreamTime, lastAudioTime;
    int connectState;
    boolean isAudioFocused;
    boolean isAudioEnabled;
    boolean isFourThree;
    boolean bluetoothActive;
    int infoLeftOffset;
    LiveViewTask liveViewTask;
    String streamHost, deviceName, area, decryptKey;
    int videoPort, audioPort, speakPort;
    int reconnectCount;
    Device cachedDevice;
    String lastPanTiltCmd;
    String audioPath;
    String audioStats;
    String currentDeviceSn, lastEvent, deviceModel, eventName;
    String currentSn;
    AlertDialog eventDialog;
    AlertDialog alertDialog;
    AlertDialog confirmDialog;
    boolean isHighSampleRate;
    int panPosition;
    int tiltPosition;
    boolean isPaused;
    boolean isMuted;
    int apNatType;
    String currentMode, mcuPowerupTime, networkStatus, forwardLatency, ptzCommand;

    /**
     * Receives the app's device broadcasts for this screen. Most branches act only when the serial
     * in the extras matches the current device. Broadcasts for other devices are ignored.
     */
    private class DeviceEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_UPDATED)) {
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                String cmd = intent.getStringExtra("cmd");
                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        Device item = devices.get(i);
                        if (item.getSn().equals(device.getSn())) {
                            device.setStatus(item.getStatus());
                            device.setType(item.getType());

                            updateStatusTips(item);
                            // Once isFinishing2 is set, repeated status broadcasts cannot call
                            // finish() a second time. Only non-pan-tilt models close here, and
                            // only when their status is not 1.
                            if (isFourThree && !isFinishing2) {
                                if (item.getStatus() != 1 && !DoorbellApplication.isPanTiltModel(device.getModel())) {
                                    isFinishing2 = true;
                                    finish();
                                }
                            }
                            // Any status other than 0 reaches this block. Type 6 shows the
                            // connect-fail dialog and skips the heartbeat check.
                            if (item.getStatus() != 0) {
                                if (6 == device.getType()) {
                                    showConnectFailDialog();

                                } else if ("device-heartbeat".equals(cmd)) {
                                    // restart the stream when no frame has arrived for 10 s
                                    if (isForeground) {
                                        // Restarts the stream when the last frame is more than 10
                                        // s old. For example, a frame 12 s ago with no
                                        // audioPlaying set means stopWork(5) runs. audioPlaying
                                        // set true blocks this path, so the SD-format branch can
                                        // stop the stream without a heartbeat restarting it.
                                        if ((System.currentTimeMillis() - lastFrameTime > 10000) && !audioPlaying) {
                                            isConnected2 = false;
                                            stopWork(5);
                                            Logger.debug(">>>:=", "开始重新换新1");
                                        }

                                    } else {
                                        // Off screen, the check waits 5 s and then compares frame
                                        // age again. This path does not look at audioPlaying.
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (System.currentTimeMillis() - lastFrameTime > 10000) {
                                                    isConnected2 = false;
                                                    stopWork(5);
                                                    Logger.debug(">>>:=", "开始重新换新1");
                                                }
                                            }
                                        }, 5000);
                                    }

                                }
                            }
                            if (item.getStatus() == 1) {
                                DeviceInfo.refreshDeviceList();
                            }
                            // Only the first entry whose serial matches is applied.
                            break;
                        }
                    }
                }

            } else if (DoorbellApplication.ACTION_FINISH_LIVE_VIEW.equals(intent.getAction())) {

                finish();
            } else if (DoorbellApplication.ACTION_DEVICE_OFFLINE.equals(intent.getAction())) {
                device.setPushEnabled(false);
            } else if (DoorbellApplication.ACTION_DEVICE_RENAMED.equals(intent.getAction())) {
                device.setName(intent.getStringExtra("name"));
                mTitle.setText(device.getName());
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_MODE_CHANGED)) {
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_STATUS_CHANGED) || intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_UPDATED)) {
                String sn = intent.getStringExtra("udid");
                // The status comes from the "mode" extra. A missing extra reads as 0, which never
                // shows the dialog.
                int status = intent.getIntExtra("mode", 0);
                if (device.getSn().equals(sn)) {
                    if (status == 6) {
                        showConnectFailDialog();
                    }
                }

            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_INFO_UPDATED)) {
                String udid = intent.getStringExtra("udid");
                if (device.getSn().equals(udid)) {
                    updateDeviceInfo();
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_WAKEUP")) {
                final Activity topActivity = ActivityStack.getInstance().getTopActivity();
                // Wakeup results are handled only while this screen is on top of the activity
                // stack.
                if (topActivity == null || !(topActivity instanceof LiveViewForPanTiltDevice)) {
                    return;
                }
                int errNO = intent.getIntExtra("err_no", 0);


                // The loading dialog closes 3 s later whatever errNO is.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                    }
                }, 3000);

                if (errNO == 0) {
                    String sn = intent.getStringExtra("peer");
                    if (device.getSn().equals(sn)) {
                        deviceName = intent.getStringExtra("ip");
                        area = intent.getStringExtra("area");
                        videoPort = intent.getIntExtra("video_port", 0);
                        audioPort = intent.getIntExtra("audio_port", 0);
                        speakPort = intent.getIntExtra("speak_port", 0);
                        decryptKey = intent.getStringExtra("pk");

                        // getIntExtra returns 0 for a missing port, so a zero port or an empty
                        // host means no connect attempt.
                        if (!TextUtils.isEmpty(deviceName) && videoPort != 0 && audioPort != 0
                                && speakPort != 0) {
                            // lastDataTime2 holds the ms elapsed since startTime. It is only
                            // logged here.
                            lastDataTime2 = System.currentTimeMillis() - startTime;
                            Logger.debug(">>>Time wakeup back=", lastDataTime2 + "");

                            connectDevice();
                        }
                    }

                } else if (errNO == -3) {
                    showDisconnectDialog();
                } else if (errNO == -4) {
                    Toast.makeText(LiveViewForPanTiltDevice.this, R.string.sleeping, Toast.LENGTH_LONG).show();
                    stopWork(2);
                }
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String udid = intent.getStringExtra("udid");
                if (device.getSn().equals(udid)) {
                    final Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    // If this screen is on top, the user is told through a dialog. Otherwise the
                    // screen closes quietly.
                    if (topActivity != null && topActivity instanceof LiveViewForPanTiltDevice) {
                        showDeviceDialog(udid);
                    } else {
                        finish();
                    }
                }
            } else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {
            } else if (intent.getAction().equals("ACTION_DEVICE_SPEAK_START")) {
                // A missing err_no reads as -1, so it is treated as a failure.
                int errNo = intent.getIntExtra("err_no", -1);
                // On failure the talk buttons are disabled. Only the text "peer is speaking" (any
                // letter case) also marks the device busy and shows the toast.
                if (errNo < 0) {
                    exiting = false;
                    updateTalkButtons(false);

                    if (intent.hasExtra("err_txt")) {
                        String errorMsg = intent.getStringExtra("err_txt");
                        if (!TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("peer is speaking")) {
                            isDeviceBusy = true;
                            //设备正在被使用中
                            Toast.makeText(LiveViewForPanTiltDevice.this, R.string.cannot_speak_for_monitored, Toast.LENGTH_LONG).show();
                        }
                    }
                }

            } else if (intent.getAction().equals("ACTION_DEVICE_SPEAK_FINISH")) {
                intent.getIntExtra("err_no", -1);
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_SPEAK_START")) {
                String udid = intent.getStringExtra("udid");
                String app = intent.getStringExtra("app");
                int is_speaking = intent.getIntExtra("is_speaking", -1);
                if (device.getSn().equals(udid)) {

                    if (is_speaking == 1) {
                        // A speak-start from this app's own id is our own talk session and changes
                        // nothing.
                        if (DoorbellApplication.getAppId().equals(app)) {
                            return;
                        } else {
                            isDeviceBusy = true;
                            //设备正在被使用中

                            updateTalkButtons(false);
                            // The toast appears only while exiting is true. exiting is then
                            // cleared, so a second broadcast stays silent.
                            if (exiting) {
                                Toast.makeText(LiveViewForPanTiltDevice.this, R.string.cannot_speak_for_monitored, Toast.LENGTH_LONG).show();
                            }
                            exiting = false;
                        }
                    }
                }

            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_SPEAK_STOP")) {
                String udid = intent.getStringExtra("udid");
                String app = intent.getStringExtra("app");
                int is_speaking = intent.getIntExtra("is_speaking", -1);
                // is_speaking must be exactly 0. A missing extra reads as -1 and is ignored.
                if (device.getSn().equals(udid) && is_speaking == 0) {
                    isDeviceBusy = false;
                    //设备可用
                    if (DoorbellApplication.getAppId().equals(app)) {
                        mAnswer.setEnabled(true);
                        mAnswerLand.setEnabled(true);

                        mAnswer.setBackground(getResources().getDrawable(R.drawable.talk_voice_btn_selector_black));
                        mAnswerLand.setBackground(getResources().getDrawable(R.drawable.talk_voice_btn_selector_black));
                        answerEnabled = true;
                    } else {
                        updateTalkButtons(true);
                    }
                }

            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_STATE_REPORT)) {
                String sn = intent.getStringExtra("udid");

                if (!device.getSn().equals(sn)) {
                    return;
                }
                intent.getIntExtra("led_day_night", 0);
                intent.getIntExtra("led_mode", 0);
                DoorbellApplication.refreshDeviceModel(device.getModel());
                // ap_nat_type reads as -2 when the report does not include it.
                apNatType = intent.getIntExtra("ap_nat_type", -2);
                if (intent.hasExtra("userNames")) {
                    currentSn = intent.getStringExtra("userNames");
                    //show or hide the username info
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list must contain a comma at index 1 or later, so a leading
                            // comma or a single name is skipped.
                            if (currentSn != null && currentSn.indexOf(",") > 0) {
                                String currentAccount = PrefsUtils.getString(context, "login_username", "");
                                // The account is cut at '@' only when '@' is not the first
                                // character. For example, "abc@host" becomes "abc".
                                if (currentAccount.indexOf("@") > 0) {
                                    currentAccount = currentAccount.substring(0, currentAccount.indexOf("@"));
                                }
                                if (!TextUtils.isEmpty(currentAccount)) {
                                    String account = DeviceInfo.resolveUserName(currentAccount, currentSn);
                                    if (!TextUtils.isEmpty(account)) {
                                        usernameTv.setText(account);
                                    }
                                }

                            }
                        }
                    });

                }

                if (intent.hasExtra("wakeupCount")) {
                    currentMode = intent.getIntExtra("wakeupCount", 0) + "";
                }
                if (intent.hasExtra("mcu_powerup_time")) {
                    mcuPowerupTime = intent.getStringExtra("mcu_powerup_time");
                }
                if (intent.hasExtra("network_status")) {
                    networkStatus = intent.getStringExtra("network_status");
                    // Only values shorter than 8 characters are formatted. Both labels update only
                    // when exactly two latencies parse.
                    if (networkStatus != null && networkStatus.length() < 8) {
                        networkStatus = DeviceInfo.formatNetworkStatus(networkStatus);
                        List<Float> gatewayLongping = DeviceInfo.parseLatencies(networkStatus);
                        if (gatewayLongping != null && gatewayLongping.size() == 2) {
                            forwardLatency = gatewayLongping.get(0).toString();
                            ptzCommand = gatewayLongping.get(1).toString();

                            // Math.round gives an int, so /100 is integer division. For example,
                            // 2549.6 rounds to 2550 and is shown as 25ms.
                            netStatus1.setText("转发服务起延迟:" + Math.round(gatewayLongping.get(0)) / 100 + "ms");
                            netStatus2.setText("云存储延迟:" + Math.round(gatewayLongping.get(1)) / 100 + "ms");
                        }
                    }
                }
                //更新设备信息
                updateDeviceInfo();

                // A missing extra reads as 0. The icon and percent are derived from the full int,
                // not one byte of it.
                int batteryLevel = intent.getIntExtra("battery_level", 0);

                mBatteryImg.setImageResource(BatteryUtils.batteryIcon(batteryLevel, device));
                mBatteryTV.setText(BatteryUtils.batteryPercent(batteryLevel) + "%");
                mBatteryImg.setVisibility(View.VISIBLE);
                if (DoorbellApplication.isBatteryHidden(device.getModel())) {
                    mBatteryTV.setVisibility(View.GONE);
                } else {
                    mBatteryTV.setVisibility(View.VISIBLE);
                }

                // These checks run after the visibility set above, and the last setVisibility
                // wins. Hidden-icon models hide both views whatever was set before.
                if (DoorbellApplication.isBatteryIconHidden(device.getModel())) {
                    mBatteryImg.setVisibility(View.GONE);
                    mBatteryTV.setVisibility(View.GONE);
                } else {

                    // Bits 8 to 15 decide the branch. For example, 356 (0x0164) has upper byte 1
                    // and lower byte 100.
                    if ((batteryLevel >> 8 & 255) == 0) {

                        if (DoorbellApplication.isBatteryHidden(device.getModel())) {
                            mBatteryTV.setVisibility(View.GONE);
                        } else {
                            mBatteryTV.setVisibility(View.VISIBLE);
                        }

                        if (DoorbellApplication.isBatteryTextHidden(device.getModel())) {
                            mBatteryTV.setVisibility(View.GONE);
                        }
                    } else {
                        if (DoorbellApplication.isPowerOutletModel(device.getModel())) {
                            mBatteryTV.setVisibility(View.GONE);
                        } else {
                            if (DoorbellApplication.isBatteryModel(device.getModel())) {
                                // Only the low byte is compared, so 356 and 100 both match 100
                                // here.
                                if ((batteryLevel & 0x00FF) == 100) {
                                    if (DoorbellApplication.isBatteryHidden(device.getModel())) {
                                        mBatteryTV.setVisibility(View.GONE);
                                    } else {
                                        mBatteryTV.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mBatteryTV.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Applied last in this branch so hidden-text models stay hidden even after
                        // a VISIBLE above.
                        if (DoorbellApplication.isBatteryTextHidden(device.getModel())) {
                            mBatteryTV.setVisibility(View.GONE);
                        }
                    }
                }

                if (intent.hasExtra("stream_speed")) {
                    if (isAudioEnabled || DoorbellApplication.isDualStreamModel(device.getModel()) || DoorbellApplication.isPanTiltModel(device.getModel())) {
                        String stream_speed = intent.getStringExtra("stream_speed");
                        // Exactly 8 characters are required: the first four are audio and the last
                        // four are video. For example, "01200350" with audio enabled gives
                        // "120KB/S".
                        if (!TextUtils.isEmpty(stream_speed) && stream_speed.length() == 8) {
                            String audioSpeed = stream_speed.substring(0, 4);
                            String videoSpeed = stream_speed.substring(4, 8);
                            try {
                                int currentLevel = Integer.parseInt(isAudioEnabled ? audioSpeed : videoSpeed);
                                lastPanTiltCmd = currentLevel + "KB/S";
                                Logger.info(">>>>:", stream_speed + "__" + audioSpeed + "__" + videoSpeed + "__" + lastPanTiltCmd);
                            } catch (Exception e) {
                                //
                            }
                        }
                    }
                }

                // The state comes from the stored DeviceStatus for this serial, not from the
                // intent.
                DeviceStatus deviceStatsu = DeviceSettingsStore.getDeviceStatus(LiveViewForPanTiltDevice.this, sn);

                if (deviceStatsu != null) {
                    int status = deviceStatsu.getState();
                    if (DoorbellApplication.isDotAnimationModel(device.getModel())) {
                        if (status == 0) {
                            // The dots are hidden only when an animator exists. The animator is
                            // cancelled only if it is running.
                            if (dotAnimator != null) {
                                mLiveViewDotViews.setVisibility(View.GONE);
                                if (dotAnimator.isRunning()) {
                                    dotAnimator.cancel();
                                }
                            }
                        }
                    }
                }

                if (intent.hasExtra("reset_count_pir")) {
                    audioPath = intent.getStringExtra("reset_count_pir");
                }

            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_FAST_STREAMING")) {
                String sn = intent.getStringExtra("sn");
                if (device.getSn().equals(sn)) {
                    // byteCounter holds the ms since startTime. fastStreamTime keeps the absolute
                    // wall-clock time.
                    byteCounter = System.currentTimeMillis() - startTime;
                    Logger.debug(">>>Time fastStream=", byteCounter + "");
                    fastStreamTime = System.currentTimeMillis();

                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_START")) {
                String sn = intent.getStringExtra("sn");
                if (device.getSn().equals(sn)) {
                    Logger.debug(">>>Time preview=", System.currentTimeMillis() - startTime + "");
                    // lastAudioTime holds the ms elapsed since startTime when the preview starts.
                    lastAudioTime = System.currentTimeMillis() - startTime;
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                deviceModel = intent.getStringExtra("sn");
                eventName = intent.getStringExtra("wakeup_type");
                Device currentDevice = DoorbellApplication.findDeviceBySn(deviceModel);
                // While popups are suppressed, an event dialog that is already open is closed
                // instead of replaced.
                if (!DoorbellApplication.isEventPopupSuppressed) {
                    showNewEventDialog(currentDevice, eventName);

                } else if (eventDialog != null && eventDialog.isShowing()) {
                    eventDialog.dismiss();
                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_PROGRESS_DONE)) {
                mProgressBar.setVisibility(View.GONE);
                // Passing null clears every pending callback on uiHandler. That includes the
                // delayed heartbeat re-check and the 3 s loading-dialog dismissal.
                uiHandler.removeCallbacksAndMessages(null);
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_SD_FORMAT_RESULT)) {
                // A malformed result, or a missing err_no, info or tf_volume, throws. The error is
                // swallowed and no toast appears.
                try {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("result"));
                    if (jsonObject.has("udid")) {
                        String sn = jsonObject.getString("udid");
                        if (device.getSn().equals(sn)) {
                            int resId = R.string.sd_unformatted;
                            // The progress dialog closes before the outcome is known, so it closes
                            // on success and on failure alike.
                            DialogHelper.dismiss();
                            if (jsonObject.getInt("err_no") == 0) {
                                JSONObject json = jsonObject.getJSONObject("info");

                                // A tf_volume of 0 gets the formatting tip. Any other success
                                // keeps the default sd_unformatted text.
                                if (json.getInt("tf_volume") == 0) {
                                    resId = R.string.sd_formatting_tip;
                                }
                                // audioPlaying is set before stopWork(2), so the foreground
                                // heartbeat check does not restart the stream.
                                audioPlaying = true;
                                stopWork(2);

                            } else {
                                resId = R.string.sd_formatting_failed;
                            }
                            Toast.makeText(LiveViewForPanTiltDevice.this, resId, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {

                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_LED_UPDATED)) {
                updateLedStatus(intent);
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_MOTOR_SET)) {
                onMotorSetResult(intent);
            }

        }
    }


}

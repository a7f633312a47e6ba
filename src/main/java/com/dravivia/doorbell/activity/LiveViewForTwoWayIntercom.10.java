package com.dravivia.doorbell.activity;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaCodec;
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
import com.dravivia.doorbell.client.P2PClient;
import com.dravivia.doorbell.live.LiveController;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.DeviceInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveViewForTwoWayIntercom extends BaseActivity implements P2PSession.P2PClientCall {

    String peer;
    String key;
    int channel;
    int audioMode;
    int connectState;
    String statusText;
    int retryCount;
    int retryCounter;
    AudioManager audioManager;
    DeviceStateReceiver connectivityReceiver;
    Device currentDevice;
    MediaCodec videoDecoder;
    String eventSn;
    String cachedUid;
    AlertDialog alertDialog;
    AlertDialog timeoutDialog;
    ObjectAnimator dotAnimator;
    LiveController liveController;
    Thread controlThread;
    Thread receiveThread;
    Thread heartbeatThread2;
    String sessionId;
    AlertDialog confirmDialog;
    Thread heartbeatThread3;
    MediaCodec audioDecoder2;
    Device device;
    String powerUpTime;
    private P2PClient liveView;
    private SurfaceHolder surfaceHolder;
    String networkStatus;
    //widget
    @BindView(R.id.btn_answer)
    ImageButton mAnswer;
    @BindView(R.id.btn_answer_land)
    ImageButton mAnswerLand;
    @BindView(R.id.battery_img)
    ImageView mBatteryImg;
    @BindView(R.id.battery_tv)
    TextView mBatteryTV;
    @BindView(R.id.liveview_dot_views)
    RelativeLayout mLiveViewDotViews;
    @BindView(R.id.streamprogressbar)
    RelativeLayout mProgressBar;
    @BindView(R.id.title)
    TextView mTitle;
    String relayDelay;
    @BindView(R.id.netstatus1)
    TextView netStatus1;
    @BindView(R.id.netstatus2)
    TextView netStatus2;
    String cachePath;
    String fileName;
    @BindView(R.id.username)
    TextView usernameTv;
    String devicePassword;
    final String fromWhere;
    private boolean connected;
    private boolean isPaused;
    long startTime;
    long lastFrameTime;
    long lastAudioTime;
    long fastStreamTime;
    long fastStreamedAt;
    String deviceUid;
    boolean autoFinish;
    boolean intercomClosed;
    long lastHeartbeat;
    boolean isLandscape;
    int[] previewSize;
    private ConcurrentLinkedQueue<byte[]> audioQueue2;
    long eventTime;
    Boolean reconnecting;
    boolean intercomActive;
    Handler handler;
    private Bitmap lastBitmap;
    boolean isClosed;
    String sessionTag;
    int apkNatType;
    int devNatType;
    String wakeupCount;
    String noneText;
    boolean autoAnswer;
    boolean deviceOffline;
    boolean isDeviceOnline;
    boolean isFlipped;
    int lastPanTilt;
    boolean bluetoothHeadset;
    boolean isForeground;
    private View.OnTouchListener remoteTouchListener;

    /**
     * Handles every broadcast for this screen by action. Most branches act only when the serial in
     * the intent matches this screen's device.
     */
    private class DeviceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_CHANGED)) {
                ArrayList devList = intent.getParcelableArrayListExtra("devices");
                String action = intent.getStringExtra("cmd");
                // A null or empty list falls through and does nothing.
                if (devList != null && devList.size() > 0) {
                    for (int i = 0; i < devList.size(); i++) {
                        Device device = (Device) devList.get(i);
                        // Only the first entry whose serial matches is applied; the return at 184
                        // ignores any later duplicates.
                        if (device.getSn().equals(LiveViewForTwoWayIntercom.this.device.getSn())) {
                            // Status and mode are copied into this screen's device before anything
                            // else, because the mode test at 157 reads this.device, not the
                            // broadcast entry.
                            LiveViewForTwoWayIntercom.this.device.setStatus(device.getStatus());
                            LiveViewForTwoWayIntercom.this.device.setMode(device.getMode());
                            updateStatusTips(device);

                            // isDeviceOnline is set before finish() so the auto-finish runs at
                            // most once. Intercom types never auto-finish here. finish() does not
                            // return, so the checks below still run.
                            if (autoFinish && !isDeviceOnline && (device.getStatus() != 1)
                                    && !DoorbellApplication.isIntercomType(LiveViewForTwoWayIntercom.this.device.getDeviceType())) {
                                isDeviceOnline = true;
                                finish();
                            }

                            if (device.getStatus() != 0) {
                                if (6 == LiveViewForTwoWayIntercom.this.device.getMode()) {
                                    showPromptDialog();
                                } else if ("device-heartbeat".equals(action)) {
                                    if (connected) {
                                        // Ten seconds without a heartbeat (10000 ms) counts as
                                        // stale. For example, a lastHeartbeat taken 12 s ago
                                        // triggers sendCommand(5) at once while connected, unless
                                        // autoAnswer was set by a successful SD card result.
                                        if (System.currentTimeMillis() - lastHeartbeat > 10000L && !autoAnswer) {
                                            reconnecting = Boolean.FALSE;
                                            sendCommand(5);
                                            Logger.d(">>>:=", "开始重新换新1");
                                        }
                                    } else {
                                        // When not connected, the staleness check is repeated 5 s
                                        // later rather than acted on now, and autoAnswer is not
                                        // consulted. The delayed check is a handler callback, so
                                        // removeCallbacksAndMessages(null) in the properties
                                        // branch also drops it.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (System.currentTimeMillis() - lastHeartbeat > 10000L) {
                                                    reconnecting = Boolean.FALSE;
                                                    sendCommand(5);
                                                    Logger.d(">>>:=", "开始重新换新1");
                                                }
                                            }
                                        }, 5000L);
                                    }
                                }
                            }
                            // Reached even after finish() above.
                            if (device.getStatus() == 1) {
                                DeviceInfo.onDeviceOnline();
                            }

                            return;
                        }
                    }
                    return;
                }
            } else if (DoorbellApplication.ACTION_CLOSE_LIVE.equals(intent.getAction())) {
                finish();
            } else if (DoorbellApplication.ACTION_UPDATE_FINISHED.equals(intent.getAction())) {
                device.setUpdateAvailable(false);
            } else if (DoorbellApplication.ACTION_DEVICE_RENAMED.equals(intent.getAction())) {
                device.setName(intent.getStringExtra("name"));
                mTitle.setText(device.getName());
            } else if (!intent.getAction().equals(DoorbellApplication.ACTION_MODE_CHANGED)) {
                if (intent.getAction().equals(DoorbellApplication.ACTION_MODE_SWITCHED)
                        || intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_CHANGED)) {
                    String modeUdid = intent.getStringExtra("udid");
                    int mode = intent.getIntExtra("mode", 0);
                    // This branch is reached only by ACTION_MODE_SWITCHED, because
                    // ACTION_DEVICES_CHANGED is taken by the first branch.
                    if (device.getSn().equals(modeUdid) && 6 == mode) {
                        showPromptDialog();
                    }
                } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_REFRESH)) {
                    String updateUdid = intent.getStringExtra("udid");
                    if (LiveViewForTwoWayIntercom.this.device.getSn().equals(updateUdid)) {
                        startStreaming();
                    }
                } else if (intent.getAction().equals("ACTION_DEVICE_STATE_WAKEUP")) {
                    // Wakeup results are ignored unless this screen is on top of ActivityStack.
                    Activity currentActivity = ActivityStack.getInstance().getTopActivity();
                    if (null != currentActivity && (currentActivity instanceof LiveViewForTwoWayIntercom)) {
                        int err_no = intent.getIntExtra("err_no", 0);

                        // The loading dialog is dismissed 3 s later whatever err_no is.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                com.dravivia.doorbell.widget.LoadingDialog.dismiss();
                            }
                        }, 3000L);

                        if (err_no == 0) {
                            String peerStr = intent.getStringExtra("peer");

                            if (device.getSn().equals(peerStr)) {

                                // Extras land in fields with different names: "ip" into
                                // devicePassword, "area" into peer, and the three ports into
                                // channel, audioMode and connectState.
                                devicePassword = intent.getStringExtra("ip");

                                peer = intent.getStringExtra("area");
                                channel = intent.getIntExtra("video_port", 0);
                                audioMode = intent.getIntExtra("audio_port", 0);
                                connectState = intent.getIntExtra("speak_port", 0);
                                key = intent.getStringExtra("pk");
                                // Missing port extras default to 0, so startConnect() runs only
                                // when "ip" is non-empty and all three ports arrived non-zero.
                                if (!TextUtils.isEmpty(devicePassword) && channel != 0 && audioMode != 0 && connectState != 0) {
                                    // Elapsed ms since startTime. For example, a startTime of 1000
                                    // with now at 3500 stores 2500.
                                    lastAudioTime = (System.currentTimeMillis() - startTime);
                                    Logger.d(">>>Time wakeup back=", "" + lastAudioTime);

                                    startConnect();
                                }
                            }

                        } else if (err_no == -3) {
                            showTimeoutDialog();
                        } else if (err_no == -4) {
                            Toast.makeText(LiveViewForTwoWayIntercom.this, 2131820794, Toast.LENGTH_LONG).show();
                            sendCommand(2);
                        }
                    }
                } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                    String deviceId = intent.getStringExtra("udid");
                    if (device.getSn().equals(deviceId)) {
                        Activity currentActivity = ActivityStack.getInstance().getTopActivity();
                        if (null != currentActivity && (currentActivity instanceof LiveViewForTwoWayIntercom)) {
                            // A deleted device shows a dialog when this screen is on top;
                            // otherwise the screen just finishes.
                            showDeviceDialog(deviceId);
                        } else {
                            finish();
                        }
                    }
                } else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {
                    // update errors are not handled on this screen
                } else if ("ACTION_DEVICE_SPEAK_START".equals(intent.getAction())) {

                    // A missing err_no defaults to -1 and is treated as a failure.
                    int err_no = intent.getIntExtra("err_no", -1);
                    if (err_no < 0) {
                        intercomClosed = false;
                        setTalkState(false);
                        if (intent.hasExtra("err_txt")) {
                            String errtxt = intent.getStringExtra("err_txt");
                            // The comparison ignores case; any other error text only resets the
                            // talk state.
                            if (!TextUtils.isEmpty(errtxt) && errtxt.equalsIgnoreCase("peer is speaking")) {
                                deviceOffline = true;
                                Toast.makeText(LiveViewForTwoWayIntercom.this, 2131821241, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else if ("ACTION_DEVICE_SPEAK_FINISH".equals(intent.getAction())) {
                    // The result is read and discarded; finishing a speak changes nothing here.
                    intent.getIntExtra("err_no", -1);
                } else if ("ACTION_DEVICE_STATE_SPEAK_START".equals(intent.getAction())) { // 设备开始对讲
                    String devUdid = intent.getStringExtra("udid");
                    String appName = intent.getStringExtra("app");
                    int isSpeaking = intent.getIntExtra("is_speaking", -1);
                    // Only is_speaking exactly 1 from a different app id counts as someone else
                    // talking.
                    if (LiveViewForTwoWayIntercom.this.device.getSn().equals(devUdid) && (isSpeaking == 1) && (!DoorbellApplication.getAppId().equals(appName))) {
                        deviceOffline = true;
                        setTalkState(false);
                        // The toast depends on intercomClosed as it was before the reset below, so
                        // these two steps cannot swap.
                        if (intercomClosed) {
                            Toast.makeText(LiveViewForTwoWayIntercom.this, 2131821241, Toast.LENGTH_LONG).show();
                        }
                        intercomClosed = false;
                    }
                } else if ("ACTION_DEVICE_STATE_SPEAK_STOP".equals(intent.getAction())) { // 设备结束对讲
                    String devUdid = intent.getStringExtra("udid");
                    String appName = intent.getStringExtra("app");
                    int isSpeaking = intent.getIntExtra("is_speaking", -1);
                    // When this app itself stopped, only the buttons are re-enabled; another app
                    // stopping restores the talk state.
                    if (device.getSn().equals(devUdid) && (isSpeaking == 0)) {
                        deviceOffline = false;
                        if (DoorbellApplication.getAppId().equals(appName)) {
                            mAnswer.setEnabled(true);
                            mAnswerLand.setEnabled(true);
                            mAnswer.setBackground(getResources().getDrawable(2131624756));
                            mAnswerLand.setBackground(getResources().getDrawable(2131624756));
                        } else {
                            setTalkState(true);
                        }
                    }
                } else if (DoorbellApplication.ACTION_DEVICE_STATE.equals(intent.getAction())) {

                    String devUdid = intent.getStringExtra("udid");
                    // State broadcasts for other devices end here, so devUdid equals this device's
                    // serial below.
                    if (!device.getSn().equals(devUdid)) return;
                    intent.getIntExtra("led_day_night", 0);
                    intent.getIntExtra("led_mode", 0);

                    DoorbellApplication.isWiredType(device.getDeviceType());
                    // Defaults to -2 when the extra is absent.
                    apkNatType = intent.getIntExtra("ap_nat_type", -2);

                    if (intent.hasExtra("userNames")) {
                        noneText = intent.getStringExtra("userNames");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // noneText is read when the runnable runs, so a newer state
                                // broadcast arriving first makes it show the newer list.
                                String usernames = noneText;
                                // indexOf(",") > 0 requires a comma that is not the first
                                // character; a list with no comma leaves the label unchanged.
                                if (usernames != null && usernames.indexOf(",") > 0) {
                                    String ownerLogin = PrefsUtils.getString(context, "login_username", "");
                                    // Keeps only the text before the first "@". A login starting
                                    // with "@" is kept whole.
                                    if (ownerLogin.indexOf("@") > 0) {
                                        ownerLogin = ownerLogin.substring(0, ownerLogin.indexOf("@"));
                                    }
                                    if (!TextUtils.isEmpty(ownerLogin)) {
                                        String s = DeviceInfo.findUserName(ownerLogin, noneText);
                                        if (!TextUtils.isEmpty(s)) {
                                            usernameTv.setText(s);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    if (intent.hasExtra("wakeupCount")) {
                        wakeupCount = "" + intent.getIntExtra("wakeupCount", 0);

                    }
                    if (intent.hasExtra("mcu_powerup_time")) {
                        powerUpTime = intent.getStringExtra("mcu_powerup_time");
                    }

                    if (intent.hasExtra("network_status")) {
                        networkStatus = intent.getStringExtra("network_status");
                        // Only values shorter than eight characters are decoded. Longer ones stay
                        // stored raw and the labels are not updated. The parsed list must hold
                        // exactly two entries.
                        if (networkStatus != null && networkStatus.length() < 8) {
                            networkStatus = DeviceInfo.decodeNetworkStatus(networkStatus);
                            List<Float> networkStatusInList = DeviceInfo.parseNetworkStatus(networkStatus);
                            if (networkStatusInList != null && networkStatusInList.size() == 2) {
                                relayDelay = networkStatusInList.get(0).toString();
                                cachePath = networkStatusInList.get(1).toString();
                                // Math.round returns an int, so /100 is integer division. For
                                // example, 12345.6 rounds to 12346 and displays as 123ms.
                                netStatus1.setText("转发服务起延迟:" + Math.round(networkStatusInList.get(0)) / 100 + "ms");
                                netStatus2.setText("云存储延迟:" + Math.round(networkStatusInList.get(1)) / 100 + "ms");

                            }

                        }
                    }

                    // battery_level packs two bytes: the low byte is the level and the high byte
                    // is the power source. For example, 0x0164 gives source 1 and level 100. A
                    // missing extra reads as 0. Every state broadcast for this device also calls
                    // startStreaming().
                    int batteryStatus = intent.getIntExtra("battery_level", 0);
                    mBatteryImg.setImageResource(FileUtils.getBatteryIcon(batteryStatus, device));
                    mBatteryTV.setText(FileUtils.getBatteryPercent(batteryStatus) + "%");
                    DeviceSettingsStore.saveBatteryLevel(LiveViewForTwoWayIntercom.this, device.getSn(), batteryStatus);
                    startStreaming();
                    // bits 8-15 of the battery level tell the power source
                    if (((batteryStatus >> 8) & 0xff) == 0) {

                        if (DoorbellApplication.hidesBatteryText(device.getDeviceType())) {
                            mBatteryTV.setVisibility(View.GONE);
                        } else {
                            mBatteryTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (DoorbellApplication.isExternalPower(device.getDeviceType())) {
                            mBatteryTV.setVisibility(View.GONE);
                        } else if (DoorbellApplication.isChargeable(device.getDeviceType())) {
                            // On a non-zero power source, chargeable types show the text only at a
                            // level of exactly 100.
                            if ((batteryStatus & 0xff) == 100) {
                                if (DoorbellApplication.hidesBatteryText(device.getDeviceType())) {
                                    mBatteryTV.setVisibility(View.GONE);
                                } else {
                                    mBatteryTV.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mBatteryTV.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Checked last so it overrides every visibility choice made above.
                    if (DoorbellApplication.hasNoBattery(device.getDeviceType()))
                        mBatteryTV.setVisibility(View.GONE);

                    if (intent.hasExtra("stream_speed") && (intercomActive || DoorbellApplication.isCameraType(device.getDeviceType()) || DoorbellApplication.isIntercomType(device.getDeviceType()))) {
                        String temp = intent.getStringExtra("stream_speed");
                        // stream_speed must be exactly eight characters: two four-digit fields.
                        // With "01200045", an active intercom shows "120KB/S" and otherwise
                        // "45KB/S". A non-numeric field is swallowed and sessionTag keeps its
                        // previous value.
                        if (!TextUtils.isEmpty(temp) && temp.length() == 8) {
                            String vpcktinspeed = temp.substring(0, 4);
                            String vpckvalue = temp.substring(4, 8);
                            try {
                                sessionTag = Integer.parseInt(intercomActive ? vpcktinspeed : vpckvalue) + "KB/S";
                                Logger.info(">>>>:", temp + "__" + vpcktinspeed + "__" + vpckvalue + "__" + sessionTag);
                            } catch (Exception e) {

                            }
                        }
                    }
                    DeviceStatus status = DeviceSettingsStore.getDeviceStatus(LiveViewForTwoWayIntercom.this, devUdid);
                    if (status != null) {
                        int state = status.getState();
                        // Dots are hidden only when the animator exists; the cancel is skipped if
                        // it is not running.
                        if (DoorbellApplication.hasDotIndicator(device.getDeviceType()) && state == 0) {
                            if (dotAnimator != null) {
                                mLiveViewDotViews.setVisibility(View.GONE);
                                if (dotAnimator.isRunning()) {
                                    dotAnimator.cancel();
                                }
                            }
                        }
                    }

                    if (intent.hasExtra("reset_count_pir")) {
                        fileName = intent.getStringExtra("reset_count_pir");
                    }

                } else if (intent.getAction().equals("ACTION_DEVICE_STATE_FAST_STREAMING")) {
                    // Fast-stream and preview broadcasts carry the serial in "sn", not "udid".
                    String devUdid = intent.getStringExtra("sn");
                    if (device.getSn().equals(devUdid)) {
                        fastStreamTime = (System.currentTimeMillis() - startTime);
                        Logger.d(">>>Time fastStream=", "" + fastStreamTime);
                        // fastStreamTime is relative to startTime, while fastStreamedAt is a
                        // wall-clock timestamp.
                        fastStreamedAt = System.currentTimeMillis();
                    }
                } else if (intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_START")) {
                    String devUdid = intent.getStringExtra("sn");
                    if (device.getSn().equals(devUdid)) {
                        Logger.d(">>>Time preview=", "" + (System.currentTimeMillis() - startTime));
                        lastFrameTime = (System.currentTimeMillis() - startTime);

                    }

                } else if ("ACTION_NEW_EVENT_BD".equals(intent.getAction())) {
                    eventSn = intent.getStringExtra("sn");
                    cachedUid = intent.getStringExtra("wakeup_type");
                    Device eventDevice = DoorbellApplication.getDevice(eventSn);
                    // In the background no dialog is shown and any open new-event dialog is
                    // dismissed.
                    if (!DoorbellApplication.inBackground)
                        showNewEventDialog(eventDevice, cachedUid);
                    else {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                } else if (DoorbellApplication.ACTION_PROPERTIES_RESULT.equals(intent.getAction())) {
                    try {
                        String str = intent.getStringExtra("result");
                        JSONObject jsonObject = new JSONObject(str);
                        boolean flag = false;
                        if (jsonObject.has("udid")
                                && device.getSn().equals(jsonObject.getString("udid"))
                                && jsonObject.has("properties")) {
                            JSONArray jSONArray = jsonObject.getJSONArray("properties");
                            if (jSONArray != null && jSONArray.length() > 0) {
                                for (int idx = 0; idx < jSONArray.length(); idx++) {
                                    JSONObject o = (JSONObject) jSONArray.get(idx);
                                    if (o.has("category")) {
                                        if (o.get("category").equals("preview_size")) {
                                            // Any property whose category is "preview_size" keeps
                                            // the progress bar.
                                            flag = true;
                                        }
                                    }
                                }
                            }
                        }

                        if (!flag) {
                            mProgressBar.setVisibility(View.GONE);
                            // This clears every pending callback on handler, including the delayed
                            // heartbeat check and the loading-dialog dismissal.
                            handler.removeCallbacksAndMessages(null);
                        }
                    } catch (Exception e) {

                    }

                } else if (DoorbellApplication.ACTION_SDCARD_RESULT.equals(intent.getAction())) {
                    try {
                        String str = intent.getStringExtra("result");
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.has("udid")) {
                            String udid = jsonObject.getString("udid");
                            if (device.getSn().equals(udid)) {
                                // The helper dialog is dismissed before err_no is read, so a
                                // missing err_no still closes it before the exception is
                                // swallowed.
                                com.dravivia.doorbell.widget.DialogHelper.dismiss();
                                int messageRes = 2131821132;
                                if (jsonObject.getInt("err_no") == 0) {
                                    JSONObject vecJa = jsonObject.getJSONObject("info");
                                    int volumeType = vecJa.getInt("tf_volume");
                                    if (volumeType == 0) {
                                        messageRes = 2131820828;
                                    }
                                    // Only a successful result sets autoAnswer, which from then on
                                    // suppresses the connected heartbeat reconnect at 161.
                                    autoAnswer = true;
                                    sendCommand(2);
                                } else {
                                    messageRes = 2131821083;
                                }
                                Toast.makeText(LiveViewForTwoWayIntercom.this, messageRes, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {

                    }
                } else if (DoorbellApplication.ACTION_DEVICE_INFO.equals(intent.getAction())) {
                    LiveViewForTwoWayIntercom.this.initDevice(intent);

                }
            }
        }
    }

}

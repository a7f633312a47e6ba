/*
 * Shows and edits the settings of one doorbell device that arrives in the launching intent:
 * battery, Wi-Fi, SD card, versions, and the ring and motion notification switches, along with
 * actions to rename, change network, delete and format the SD card. onCreate binds the views,
 * fills them from the Device and its cached DeviceStatus, and registers two broadcast receivers.
 * Those receivers update the held Device and react to format results and device deletion. onResume
 * fetches fresh properties from the server each time. Switch changes rewrite the shared
 * notification code and send it after a delay. A failed send restores lastNotification while
 * suppressSwitch is set.
 */
package com.dravivia.doorbell.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.LoadingDialog;

import app.net.callback.ApiCallback;
import app.net.callback.DoorbellServerApi;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends BaseActivity {
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.btn_back_left)
    ImageButton btnLeft;

    @BindView(R.id.device_battery_level)
    ImageView mBatteryLevelImg;
    @BindView(R.id.device_battery_level_tv)
    TextView mBatteryLevelTV;

    /**
     * When true, the tap-to-show free space label prints the raw remain number, with no unit and
     * no conversion.
     */
    boolean showRawSdSize = false;

    @BindView(R.id.device_cover)
    ImageView mCover;
    @BindView(R.id.device_img)
    ImageView mWiFiSingle;
    @BindView(R.id.device_name)
    TextView mDeviceName;
    @BindView(R.id.device_net)
    TextView mDeviceNet;

    @BindView(R.id.uuid_show)
    TextView mUUIDNum;
    @BindView(R.id.firmware_version)
    TextView mFirmwareVersion;
    @BindView(R.id.mcu_version)
    TextView mMCUVersion;
    @BindView(R.id.mcu_version_tips)
    TextView mMCUVerTips;
    @BindView(R.id.firmware_version_tips)
    TextView mFirmwareVerTips;

    @BindView(R.id.mac_address_value)
    TextView mMacAddressValue;
    @BindView(R.id.wifi_name_value)
    TextView mWiFiNameValue;
    @BindView(R.id.wifi_status_value)
    TextView mWiFiStatusValue;

    @BindView(R.id.sd_card_free_remain)
    TextView mSDCardRemain;
    @BindView(R.id.sd_card_free_total)
    TextView mSDCardTotal;

    @BindView(R.id.sd_card_free_remain_old)
    TextView mSDCardRemainOld;

    @BindView(R.id.app_version)
    TextView mAPPVersion;

    @BindView(R.id.device_delete)
    ImageButton mDelete;

    @BindView(R.id.switch_motion)
    Switch mSwitchMotion;
    @BindView(R.id.tv_motion_tip)
    TextView mTVMotionTip;

    @BindView(R.id.anti_theft_switch)
    Switch mSwitchBtn;

    @BindView(R.id.battery_level)
    TextView mBatteryLevel;

    @BindView(R.id.switch_ring)
    Switch mSwitchRing;

    @BindView(R.id.notify_views)
    RelativeLayout mNotifyViews;

    @BindView(R.id.firmware_version_views)
    RelativeLayout mFirmwareVerViews;

    @BindView(R.id.mcu_version_views)
    RelativeLayout mMCUVerViews;

    @BindView(R.id.sdcard_format_views)
    RelativeLayout mFormatSDCardViews;

    @BindView(R.id.sdcard_remain_views)
    RelativeLayout mSDCardRemainViews;

    @BindView(R.id.sdcard_total_views)
    RelativeLayout mSDCardTotalViews;

    /**
     * Battery percent taken from the low byte by checkBatteryLevel, or 0 for a reading of -2. The
     * low battery dialog reads it.
     */
    int batteryLevel;

    /**
     * onCreate replaces this with the ACTION_FROM_WHERE extra, which is null when absent. Only the
     * value "ACTION_FROM_LIVE_VIEW" changes where back navigation goes.
     */
    private String fromWhere = "ACTION_FROM_DEVICES_LIST";
    String deviceUuid;

    Device device;

    /**
     * Copied from device.isOwner() in initViews. It gates SD formatting and the fill light screen,
     * and it decides whether SdStatusReceiver shows a dialog or finishes at once on deletion.
     */
    boolean canManage;

    AlertDialog lowBatteryDialog;
    AlertDialog sdCardDialog;
    DeviceReceiver deviceReceiver;
    /**
     * Created with the activity. deviceReceiver is created in initViews instead, and onDestroy
     * unregisters both.
     */
    SdStatusReceiver sdStatusReceiver = new SdStatusReceiver();

    /**
     * Set from intent extras only when a download URL extra comes with at least one version extra.
     * SdStatusReceiver shows them when a firmware-updated broadcast for this device arrives.
     */
    String mcuVersion;
    String firmwareVersion;

    /**
     * Created while the activity is constructed on the main thread, so the delayed request (1 s)
     * and the delayed warning (0.5 s) run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Always two decimals, with optional integer digits: 0.5 formats as ".50" and 30.0 as "30.00".
     */
    DecimalFormat sizeFormat = new DecimalFormat("#.00");

    /**
     * Set when a reading has a nonzero charging byte. Nothing here clears it, so once it is true
     * the low battery warning stays off for the rest of this activity.
     */
    boolean batteryFlag = false;
    // 0: none, 1: ring, 2: motion, 3 or 255: ring and motion
    int notification = 0;

    /**
     * Code in effect before the latest switch change. revertNotificationSwitches restores it when
     * the server call fails.
     */
    int lastNotification = 0;

    // set while the switches are reverted in code, so the next change event is skipped
    boolean suppressSwitch = false;

    // set once the device-deleted broadcast for this device has been handled by either receiver
    boolean deleteHandled = false;

    /**
     * 从网络重新读取设备的参数
     */
    private void loadPropertiesFromServer(String uuid) {
        // The URL is the property base, then the stored session id, then "/" and the device uuid.
        String url = ServerConfig.devicePropertyUrl + PrefsUtils.getString(this, "session_id", "") + "/" + uuid;
        Request request = ServerConfig.buildAppHeaders().url(url).get().build();
        OkHttpClient client = ServerConfig.getHttpClient(this);
        Call call = client.newCall(request);
        // The call runs asynchronously and its callbacks arrive off the main thread, so view
        // updates below go through runOnUiThread. On failure nothing happens and the cached values
        // stay.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                try {
                    JSONObject json = new JSONObject(responseBody);
                    // Only a zero resultCode with a content object is used. If "content" or
                    // "properties" is not an object, org.json throws JSONException, which the
                    // outer catch prints, and nothing is stored.
                    if(json.has("resultCode") && json.getInt("resultCode") == 0 && json.has("content") && json.getJSONObject("content") != null) {
                        JSONObject content = json.getJSONObject("content");
                        if(content.has("properties") && content.getJSONObject("properties") != null) {
                            final JSONObject properties = content.getJSONObject("properties");
                            // PIR is stored per serial number. When the key is missing, a default
                            // chosen by isAdvancedDevice is written so that later reads still find
                            // a value.
                            if(properties.has("PIR")) {
                                PrefsUtils.putInt(Main.this, "DEVICE_PIR_" + device.getSn(), properties.getInt("PIR"));
                            } else {
                                if(DoorbellApplication.isAdvancedDevice(device)) {
                                    PrefsUtils.putInt(Main.this, "DEVICE_PIR_" + device.getSn(), 3840);
                                } else {
                                    PrefsUtils.putInt(Main.this, "DEVICE_PIR_" + device.getSn(), 1792);
                                }
                            }

                            String tmp = properties.toString();
                            Logger.debug(">>>:getPFromHttp_",tmp);
                            // Properties are stored twice: as the raw JSON string under a
                            // per-device key, and through DeviceSettingsStore.
                            PrefsUtils.putString(Main.this, "DEVICE_PROPERTIES_FROM_HTTP_" + device.getSn(), tmp);
                            DeviceSettingsStore.saveProperties(Main.this, device.getSn(), properties);
                            // Battery is applied only when the key is present. getInt runs inside
                            // the posted runnable, so that runnable needs its own catch.
                            if(properties.has("battery_level")) {
                                Main.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Marks the reading valid, stores the new level,
                                            // redraws the icon and percent text, then reruns the
                                            // low battery check on the new value.
                                            device.setBatteryValid(true);
                                            device.setBatteryLevel(properties.getInt("battery_level"));
                                            mBatteryLevelImg.setImageResource(FileUtils.getBatteryIcon(device.getBatteryLevel(), device));
                                            mBatteryLevelTV.setText(FileUtils.getBatteryPercent(device.getBatteryLevel()) + "%");
                                            checkBatteryLevel();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Initialize widgets from the device state
     */
    private void initViews() {

        // Must run after ButterKnife.bind and after device is set in onCreate, because it
        // dereferences both the bound views and device.
        mTitle.setText(device.getName());
        btnLeft.setVisibility(View.VISIBLE);

        // Registered here so device broadcasts are received from the start. onDestroy unregisters
        // it.
        deviceReceiver = new DeviceReceiver();
        registerDeviceReceiver();

        // The switches are set from the stored code before the listeners are attached, so this
        // initial setChecked sends no request. Example: code 3 checks both switches, and code 2
        // checks only motion.
        notification = device.getNotification();

        if(notification == 1 || notification == 3 || notification == 255) {
            mSwitchRing.setChecked(true);
        } else {
            mSwitchRing.setChecked(false);
        }

        if(notification ==2 || notification == 3 || notification == 255) {
            mSwitchMotion.setChecked(true);
        } else {
            mSwitchMotion.setChecked(false);
        }
        mSwitchRing.setOnCheckedChangeListener((buttonView, isChecked) -> onRingSwitchChanged(buttonView, isChecked));
        mSwitchMotion.setOnCheckedChangeListener((buttonView, isChecked) -> onMotionSwitchChanged(buttonView, isChecked));

        String model = device.getModel();
        mCover.setImageResource(DoorbellApplication.getDefaultImage(model, false));
        // INVISIBLE keeps the space of the motion row while hiding it from models without motion
        // support.
        if(!device.supportsMotion()) {
            mTVMotionTip.setVisibility(View.INVISIBLE);
            mSwitchMotion.setVisibility(View.INVISIBLE);
        }

        if(!DoorbellApplication.supportsNotify(model)) {
            mNotifyViews.setVisibility(View.GONE);
        }

        // 获取下device uuid，把uuid显示出来
        Intent intent = getIntent();
        deviceUuid = device.getUuid();

        canManage = device.isOwner();

        // If no download URL extra is present, both versions stay null and the firmware-updated
        // handler leaves the version labels alone.
        if ((intent.hasExtra("MCU_VER_EXTRA") || intent.hasExtra("FIRMWARE_VER_EXTRA")) && intent.hasExtra("DOWNLOAD_URL_EXTRA")) {
            mcuVersion = intent.getStringExtra("MCU_VER_EXTRA");
            firmwareVersion = intent.getStringExtra("FIRMWARE_VER_EXTRA");
            intent.getStringExtra("DOWNLOAD_URL_EXTRA");
        }

        mUUIDNum.setText(deviceUuid);
        mDelete.setImageResource(R.drawable.button_device_delete);
        mAPPVersion.setText(DoorbellApplication.appVersion);


        mSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
            }
        });
        device.getState();
        // All three SD card rows use the same model test, so they appear or hide together.
        mFormatSDCardViews.setVisibility(DoorbellApplication.isSdCardModel(device.getModel()) ? View.VISIBLE: View.GONE);
        mSDCardTotalViews.setVisibility(DoorbellApplication.isSdCardModel(device.getModel()) ? View.VISIBLE: View.GONE);
        mSDCardRemainViews.setVisibility(DoorbellApplication.isSdCardModel(device.getModel()) ? View.VISIBLE: View.GONE);
        // Fills the SD labels, record switch, battery text and versions from the cached status.
        refreshSdCardInfo();
    }

    /**
     * Folds the ring switch into the combined code. Examples: code 2 with ring on gives 3; code
     * 255 with ring off gives 2; 255 with ring on becomes 3.
     */
    private void onRingSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips the one event caused by a revert in code and clears the flag so that later user
        // taps are handled.
        if(suppressSwitch) {
            suppressSwitch = false;
           return;
        }

        // Saves the current code first so that a failed request can restore it.
        lastNotification = notification;
        if(isChecked) {
            if(notification == 0) {
                notification = 1;
            } else if(notification == 2) {
                notification = 3;
            } else if(notification == 255 || notification == 3) {
                notification = 3;
            }
        } else {
            if(notification == 0) {
                notification = 0;
            } else if(notification == 1) {
                notification = 0;
            } else if(notification == 2) {
                notification = 2;
            } else if(notification == 255 || notification == 3) {
                notification = 2;
            }
        }
        sendNotificationSetting(notification);
    }

    /**
     * Motion counterpart of the ring handler. Examples: code 1 with motion on gives 3; 3 with
     * motion off gives 1; 2 with motion off gives 0.
     */
    private void onMotionSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if(suppressSwitch) {
            suppressSwitch = false;
            return;
        }

        lastNotification = notification;
        if(isChecked) {
            if(notification == 0) {
                notification = 2;
            } else if(notification == 1) {
                notification = 3;
            } else if(notification == 2) {
                notification = 2;
            } else if(notification == 255 || notification == 3) {
                notification = 3;
            }
        } else {
            if(notification == 0) {
                notification = 0;
            } else if(notification == 1) {
                notification = 1;
            } else if(notification == 2) {
                notification = 0;
            } else if(notification == 255 || notification == 3) {
                notification = 1;
            }
        }
        sendNotificationSetting(notification);
    }

    /**
     * Reached only from the non-owner confirm dialog. The loading dialog stays up until the
     * callback arrives. Result 0 shows success and finishes; any other result shows failure and
     * keeps the screen open. UI work is posted with runOnUiThread.
     */
    private void deleteDevice(DialogInterface dialog, int which) {
        LoadingDialog.show(this, R.string.loading);
        DoorbellServerApi.getInstance().deleteDevice(this, device, new ApiCallback() {
            @Override
            public void onResult(int result, Object data) {
                Main.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        if(result == 0) {
                            Toast.makeText(Main.this, R.string.delete_device_successful, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(Main.this, R.string.operation_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });
    }


    /**
     * Uses the batteryLevel field stored by checkBatteryLevel rather than reading the device
     * again.
     */
    private void showLowBatteryWarning() {
        showLowBatteryDialog(batteryLevel);
    }

    private void refreshDeviceInfo() {
        // Reads the cached status by serial number. A null status leaves the views as they are.
        DeviceStatus deviceStatus = DeviceSettingsStore.getStatus(this, device.getSn());
        if(deviceStatus != null) {
            mWiFiSingle.setImageResource(FileUtils.getWifiIcon(deviceStatus.getRssi()));
            mBatteryLevelImg.setImageResource(FileUtils.getBatteryIcon(deviceStatus.getBatteryLevel(), device));
            mBatteryLevelTV.setText(FileUtils.getBatteryPercent(deviceStatus.getBatteryLevel()) + "%");
            mDeviceNet.setText(deviceStatus.getSsid());
        }
    }

    /**
     * Sizes are treated as MB. Total is divided by 1024 and shown as GB, and remain below 1024
     * stays in MB. Example: total 30720 and remain 512 show "30.00GB" and "512MB"; remain 2048
     * shows "2.00GB".
     */
    private void refreshSdCardInfo() {
        String sdTotal = "0GB";
        String sdRemain = "0GB";
        DeviceStatus status = DeviceSettingsStore.getStatus(this, deviceUuid);
        if(status != null) {
            if(DoorbellApplication.isSdCardModel(device.getModel())) {
                int total = status.getSdTotal();
                int remain = status.getSdRemain();
                // Zero for both values means no card, so the format row stops responding to taps.
                if(total == 0 && remain == 0) {
                    mSDCardTotal.setText(R.string.device_sdcard_no_sdcard);
                    mSDCardRemain.setText(R.string.device_sdcard_no_sdcard);
                    mFormatSDCardViews.setClickable(false);
                } else if(remain > total) {
                    if(device.isOwner()) {
                        showSdCardDialog();
                    }
                } else {
                    try {
                        sdTotal = sizeFormat.format(total / 1024.0) + "GB";
                        if(remain >= 1024) {
                            sdRemain = sizeFormat.format(remain / 1024.0) + "GB";
                        } else {
                            sdRemain = remain + "MB";
                        }
                    } catch(Exception e) {
                    }
                    mSDCardTotal.setText(sdTotal);
                    mSDCardRemain.setText(sdRemain);
                }
            }
            // 设置创建开关
            if (status.getRecordState() == 0) {
                mSwitchBtn.setChecked(true);
            } else {
                mSwitchBtn.setChecked(false);
            }

            int batteryLevel = status.getBatteryLevel();
            // A nonzero high byte is shown as charging; otherwise the low byte is the percent.
            // Example: 0x0050 (80) shows "80%", while 0x0150 (336) shows the charging text with
            // FileUtils' percent.
            if(batteryLevel == DoorbellApplication.BATTERY_UNKNOWN) {
                mBatteryLevel.setText("-");
            } else {
                if(((batteryLevel >> 8) & 0xff) == 0) { // 电池没充电
                    mBatteryLevel.setText((batteryLevel & 0xff) + "%");
                } else {
                    mBatteryLevel.setText(this.getResources().getString(R.string.device_battery_charging) + "("+ FileUtils.getBatteryPercent(batteryLevel) +"%)");
                }
            }
        }
        // Each version is overwritten only when it is non-empty, so otherwise the previous text
        // remains.
        if(status != null && !TextUtils.isEmpty(status.getMcuVersion())) {
            mMCUVersion.setText(status.getMcuVersion());
        }
        if(status != null && !TextUtils.isEmpty(status.getFirmwareVersion())) {
            mFirmwareVersion.setText(status.getFirmwareVersion());
        }
    }

    /**
     * Shows loading, waits 1000 ms on the handler, then sends a GET built from session id, serial
     * number and code. The URL uses this parameter, captured at call time, while the success
     * broadcast reads the notification field when the response arrives.
     */
    private void sendNotificationSetting(int notification) {
        LoadingDialog.show(this, R.string.loading);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String sessionId = PrefsUtils.getString(Main.this, "session_id", "");
                String url = ServerConfig.setNotificationUrl + sessionId + "/" + device.getSn() + "/" + notification;
                Request request = ServerConfig.buildAppHeaders().url(url).get().build();
                OkHttpClient client = ServerConfig.getHttpClient(Main.this);
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure the switches return to the previous code and a
                        // failure toast appears.
                        revertNotificationSwitches();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody = response.body().string();
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            // On success: dismiss loading, broadcast the code with the device uuid
                            // under the "sn" key, and show a toast. Any other resultCode or a
                            // parse error reverts the switches.
                            if(json.has("resultCode") && json.getInt("resultCode") == 0) {
                                // 设置成功后更新界面
                                Main.this.runOnUiThread(() -> LoadingDialog.dismiss());
                                Intent intent = new Intent("ACTION_SET_NOTIFICATION");
                                intent.putExtra("sn", device.getUuid());
                                intent.putExtra("notification", Main.this.notification);
                                sendBroadcast(intent);
                                Main.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Main.this, R.string.notification_set_successful, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else { // 还原上一个状态
                                revertNotificationSwitches();
                            }
                        } catch (JSONException e) {
                            revertNotificationSwitches();
                            e.printStackTrace();
                        }

                    }
                });
            }
        }, 1000);
    }

    /**
     * Only one is shown at a time, and it cannot be cancelled, so the user must press OK. At or
     * below LOW_BATTERY_LEVEL the message asks to charge; otherwise it is the general battery
     * message.
     */
    private void showLowBatteryDialog(int batteryLevel) {
        if(lowBatteryDialog != null && lowBatteryDialog.isShowing()) return ;
        lowBatteryDialog = new AlertDialog.Builder(this).create();
        lowBatteryDialog.setCancelable(false);
        String message = this.getResources().getString(R.string.device_battery_level);
        if(batteryLevel <= DoorbellApplication.LOW_BATTERY_LEVEL) {
            message = this.getResources().getString(R.string.charge_device_battery);
        }
        lowBatteryDialog.setMessage(message);
        lowBatteryDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                lowBatteryDialog.dismiss();
            }
        });
        lowBatteryDialog.show();
    }

    /**
     * Only one is shown at a time. OK starts a format by serial number and shows loading, which
     * SdStatusReceiver dismisses when the format result reaches an owner. refreshSdCardInfo calls
     * this only for owners.
     */
    private void showSdCardDialog() {
        if(sdCardDialog != null && sdCardDialog.isShowing()) return;

        sdCardDialog = new AlertDialog.Builder(this).create();
        String message = this.getResources().getString(R.string.device_sd_card_exception_errror);
        sdCardDialog.setMessage(message);
        sdCardDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LoadingDialog.show(Main.this, R.string.loading);
                DeviceApi.formatSdCard(device.getSn());
            }
        });
        sdCardDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sdCardDialog.dismiss();
            }
        });
        sdCardDialog.setCanceledOnTouchOutside(false);
        sdCardDialog.show();
    }

    /**
     * Example: a reading of -2 stores 0 and never warns. 0x0005 stores 5 and warns after 500 ms
     * when 5 is at or below CRITICAL_BATTERY_LEVEL. 0x0105 also stores 5 but sets batteryFlag, so
     * it does not warn.
     */
    private void checkBatteryLevel() {
        if(device.hasBatteryInfo()) {
            int batteryLevel = device.getBatteryLevel();
            if(batteryLevel == -2) {
                this.batteryLevel = 0;
            } else {
                if(((batteryLevel >> 8) & 0xff) == 0) { // 电池没充电
                    this.batteryLevel = batteryLevel & 0xff;
                } else {
                   this.batteryLevel = batteryLevel & 0xff;
                   batteryFlag =true;
                }
                if(this.batteryLevel <= DoorbellApplication.CRITICAL_BATTERY_LEVEL && batteryFlag == false) {
                    // 延迟弹框
                    handler.postDelayed(() -> showLowBatteryWarning(), 500);
                }
            }
        }
    }

    /**
     * The order matters because setPermissions checks entries by index.
     */
    static final String[] permissions = {
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.CAMERA"
    };

    /**
     * Runtime checks run only from API 23 upward. Each missing permission requests the whole
     * array, with request codes 1 to 4 assigned in check order: index 0, 2, 1, then 3.
     */
    private void setPermissions() {
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
            if (ContextCompat.checkSelfPermission(this, permissions[2]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 2);
            }
            if (ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 3);
            }
            if (ContextCompat.checkSelfPermission(this, permissions[3]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 4);
            }
        }
    }


    /**
     * Shows free space on tap. Total zero or below shows no card. Example: remain 5 gives 0.0048,
     * formatted ".00", which equals 0.0 formatted the same way and shows "0GB".
     */
    void updateSdCardRemainOld(DeviceStatus status) {
        int total = status.getSdTotal();
        int remain = status.getSdRemain();
        // A total of zero or below shows the no-card text before any size math.
        if(total <= 0) {
            mSDCardRemainOld.setText(R.string.device_sdcard_no_sdcard);
        } else {
            if(showRawSdSize) {
                mSDCardRemainOld.setText(""+remain);
            } else {
                if(sizeFormat.format(remain / 1024.0).equals(sizeFormat.format(0.0))) {
                    mSDCardRemainOld.setText("0GB");
                } else {
                    mSDCardRemainOld.setText(sizeFormat.format(remain / 1024.0) + "GB");
                }
            }
        }
    }

    /**
     * When opened from live view, starts the matching live view screen (AMBA, Argus or default)
     * with the same device. It finishes in every case.
     */
    void navigateBack() {
        if("ACTION_FROM_LIVE_VIEW".equals(fromWhere)) {
            Intent intent = new Intent();
            if(DoorbellApplication.isAmbaDevice(device)) {
                intent.setClass(this, LiveViewForAMBADevice.class);
            } else if(DoorbellApplication.isArgusDevice(device)) {
                intent.setClass(this, LiveViewForArgus.class);
            } else {
                intent.setClass(this, LiveView.class);
            }
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        }
        finish();
    }

    /*注册监听广播*/
    public void registerDeviceReceiver(){
        // Covers device state, finish, online, rename, firmware, deletion, update error and
        // info-changed actions. Deletion and update error use literal action strings.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_DEVICES_STATE);
    	filter.addAction(DoorbellApplication.ACTION_FINISH_ACTIVITY);
        filter.addAction(DoorbellApplication.ACTION_DEVICE_ONLINE_CHANGED);
    	filter.addAction(DoorbellApplication.ACTION_DEVICE_RENAMED);
    	filter.addAction(DoorbellApplication.ACTION_DEVICE_FIRMWARE_UPDATED);
    	filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
    	filter.addAction("ACTION_DEVICE_UPDATE_ERROR");
        filter.addAction(DoorbellApplication.ACTION_DEVICE_INFO_CHANGED);
    	
		registerReceiver(deviceReceiver, filter);
    }

    /**
     * Shares the devices-state, firmware, deletion and update-error actions with DeviceReceiver.
     * For the shared actions, each receiver does its own part of the work.
     */
    void registerSdStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_FORMAT_SD_RESULT);
        filter.addAction(DoorbellApplication.ACTION_SD_INFO_CHANGED);
        filter.addAction(DoorbellApplication.ACTION_DEVICES_STATE);
        filter.addAction(DoorbellApplication.ACTION_DEVICE_FIRMWARE_UPDATED);
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_DEVICE_UPDATE_ERROR");
        registerReceiver(sdStatusReceiver, filter);
    }

    @OnClick(R.id.btn_back_left)
    void back() {
        navigateBack();
    }

    @OnClick(R.id.device_name)
    void changeDeviceName() {
        // Only the owner may rename; everyone else gets a toast.
        if(device.isOwner()) {
            Intent intent = new Intent(this, RenameDevice.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.admin_can_change_device_name, Toast.LENGTH_LONG).show();
        }
    }
    @OnClick(R.id.device_net)
    void changeDeviceNet() {
        // Owners open AddDeviceOpenWiFi in change-network mode with the device uuid.
        if(device.isOwner()) {
            Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
            intent.putExtra(DoorbellApplication.EXTRA_SETUP_MODE, DoorbellApplication.SETUP_MODE_CHANGE_NETWORK);
            intent.putExtra("UUID_EXTRA", device.getUuid());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.admin_can_change_wifi, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Runs on the UI thread. It sets suppressSwitch, then sets both switches from
     * lastNotification. Example: lastNotification 1 checks ring and unchecks motion.
     */
    void revertNotificationSwitches() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                // setChecked fires a listener only when the state actually changes. Whichever
                // listener fires first clears this flag.
                suppressSwitch = true;
                notification = lastNotification;
                if(notification == 1 || notification == 3 || notification == 255) {
                    mSwitchRing.setChecked(true);
                } else {
                    mSwitchRing.setChecked(false);
                }
                if(lastNotification ==2 || lastNotification == 3 || lastNotification == 255) {
                    mSwitchMotion.setChecked(true);
                } else {
                    mSwitchMotion.setChecked(false);
                }
                Toast.makeText(Main.this, R.string.notification_set_failed, Toast.LENGTH_LONG).show();
            }
        });
    }


    @OnClick(R.id.device_delete)
    void delete() {
        // Owners go to DeleteDeviceActivity. Others confirm in a dialog that calls deleteDevice.
        if(device.isOwner()) {
            Intent intent = new Intent(this, DeleteDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            showDeleteDialog();
        }
    }

    void showDeleteDialog() {
        AlertDialog deleteDevice = new AlertDialog.Builder(this).create();
        deleteDevice.setTitle(getResources().getString(R.string.delete_device_warning));
        deleteDevice.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_dialog_ok), (dialog, which) -> deleteDevice(dialog, which));
        deleteDevice.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.alert_dialog_cancel), (dialog, which) -> deleteDevice.dismiss());
        deleteDevice.show();
    }

    @OnClick(R.id.sdcard_format_views)
    void formatSDCard() {
        // Only when canManage is true does the confirm dialog open; others get a toast.
        if(canManage) {
            showFormatDialog();
        } else {
            Toast.makeText(this, R.string.admin_only, Toast.LENGTH_LONG).show();
        }
    }



    void showFormatDialog() {
        AlertDialog format = new AlertDialog.Builder(this).create();
        format.setTitle(getResources().getString(R.string.device_format_sd_card));
        format.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_dialog_ok), (dialog, which) -> formatSdCardConfirmed(dialog, which));
        format.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.alert_dialog_cancel), (dialog, which) -> format.dismiss());
        format.show();
    }

    private void formatSdCardConfirmed(DialogInterface dialog, int which) {
        // Formatting starts only when device.getStatus() equals 2; otherwise a toast says it
        // cannot be done. The loading dialog is dismissed by the format result broadcast.
        if(device.getStatus() == 2) {
            LoadingDialog.show(this, R.string.loading);
            DeviceApi.formatSdCard(deviceUuid);
        } else {
            Toast.makeText(this, R.string.sd_card_cannot_be_format, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, then navigateBack may still start the live view screen.
        super.onBackPressed();
        navigateBack();
    }



    @OnClick(R.id.sd_card_free_remain_old)
    void onClickSDCardInfo() {
        // Reads the status by serial number on each tap and redraws the old-style free space
        // label.
        DeviceStatus status = DeviceSettingsStore.getStatus(this, device.getSn());
        if(status != null) {
            this.updateSdCardRemainOld(status);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.device_menu);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        DoorbellApplication.currentSn = device.getSn();
        fromWhere = getIntent().getStringExtra("ACTION_FROM_WHERE");
        ButterKnife.bind(this);
        setPermissions();
        initViews();
        mDeviceName.setText(device.getName());
        registerSdStatusReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered during onCreate, so both are unregistered here.
        unregisterReceiver(deviceReceiver);
        unregisterReceiver(sdStatusReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The server fetch finishes later and asynchronously. Until then,
        // views come from the cached status, and the MAC falls back to the Device when there is no
        // status.
        loadPropertiesFromServer(device.getUuid());
        refreshDeviceInfo();
        DeviceStatus status = DeviceSettingsStore.getStatus(this, device.getSn());
        if(status != null) {
            mWiFiNameValue.setText(status.getSsid());
            // Signal text followed by the raw value, for example "<signal text> RSSI -55".
            mWiFiStatusValue.setText(FileUtils.getSignalText(status.getRssi(), this) + " RSSI " + status.getRssi());
            mMacAddressValue.setText(status.getMacAddress());
        } else {
            mMacAddressValue.setText(device.getMacAddress());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick(R.id.fill_light)
    void openFillLight() {
        // Only managers can open the fill light screen, which receives the uuid.
        if(canManage) {
            Intent intent = new Intent(this, SettingFillLight.class);
            intent.putExtra("UUID_EXTRA", deviceUuid);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.admin_only, Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Keeps the held Device in step with broadcasts and closes or relabels the screen as needed.
	 */
	private class DeviceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Copies status and state from the first list entry equal to the held device. A
			// heartbeat cmd also dismisses the loading dialog.
			if( intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_STATE)) {
				ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                if(devices != null && devices.size() > 0) {
                    for(int i=0; i<devices.size(); i++) {
                        Device dev = devices.get(i);
                        if(dev.equals(device)) {
                            device.setStatus(dev.getStatus());
                            device.setState(dev.getState());
                            break;
                        }
                    }
                }
				if(intent.hasExtra("cmd") && "device-heartbeat".equals(intent.getStringExtra("cmd"))) {
					LoadingDialog.dismiss();
				}
			} else if( intent.getAction().equals(DoorbellApplication.ACTION_FINISH_ACTIVITY)) {
				Main.this.finish();
			} else if( intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_ONLINE_CHANGED)) {
				device.setConnectState(0);
			} else if( intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_RENAMED) ) {
				// Updates the held device name and the title.
				device.setName(intent.getStringExtra("name"));
				mTitle.setText(device.getName());
			} else if( intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_INFO_CHANGED)) {
				String uuid = intent.getStringExtra("udid");
				if(device.getUuid().equals(uuid)) {
					refreshDeviceInfo();
				}
			} else if( intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_FIRMWARE_UPDATED)) {
				// For this device only, clears the pending upgrade fields and resets progress to
				// 0.
				if(intent.hasExtra("udid") && intent.getStringExtra("udid").equals(device.getUuid())) {
                    if(!TextUtils.isEmpty(device.getMcuVersion())) {
                        device.setMcuVersion(device.getMcuVersion());
                    }
                    if(!TextUtils.isEmpty(device.getFirmwareVersion())) {
                        device.setFirmwareVersion(device.getFirmwareVersion());
                    }
					device.setMcuVer("");
					device.setFirmwareVer("");
					device.setDownloadUrl("");
					device.setUpgradeProgress(0);
				}
			} else if( intent.getAction().equals("ACTION_DEVICE_HAS_BEEN_DELETED")) {
				String uuid = intent.getStringExtra("udid");
				// deleteHandled makes sure only one of the two receivers acts. If this activity is
				// the current one in ActivityStack, a dialog names the device and finishes on OK;
				// otherwise the activity finishes at once.
				if(device.getUuid().equals(uuid) && !deleteHandled) {
                    deleteHandled = true;
                    Activity activity = ActivityStack.getInstance().currentActivity();
                    if(activity != null && activity instanceof Main) {
                        AlertDialog dialog= new AlertDialog.Builder(Main.this).create();
                        String deviceName = "";
                        if(DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                            // A new Device holding only the uuid is the search key for indexOf.
                            // The name stays empty when there is no match.
                            Device c = new Device();
                            c.setUuid(uuid);
                            int i = DoorbellApplication.deviceList.indexOf(c);
                            if(i >= 0) {
                                c = DoorbellApplication.deviceList.get(i);
                                deviceName = c.getName();
                            }
                        }
                        dialog.setTitle(getResources().getString(R.string.device_has_been_delete) + deviceName);
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        finish();
                    }
				}
			}
		}
	}

	/**
	 * Handles format results, upgrade-state reporting, version display and the non-owner deletion
	 * dialog.
	 */
	class SdStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DoorbellApplication.ACTION_FORMAT_SD_RESULT.equals(intent.getAction())) {
			    // Only owners handle the format result; for others the loading dialog is left as
			    // it is.
			    if(device.isOwner()) {
                    int msg = R.string.operation_failed;
                    try {
                        // In the result JSON, err_no 0 means success. The remain label then copies
                        // the total text, and tf_volume 0 switches the toast to no-card. Missing
                        // keys or bad JSON are swallowed and keep the failure message.
                        JSONObject json = new JSONObject(intent.getStringExtra("result"));
                        int err_no = json.getInt("err_no");
                        if (err_no == 0) {
                            mSDCardRemain.setText(mSDCardTotal.getText().toString());
                            if(json.getJSONObject("info").getInt("tf_volume") ==0){
                                msg = R.string.device_sdcard_no_sdcard;
                            }else{
                                msg = R.string.format_sdcard_successful_title;
                            }
                        } else {
                            msg = R.string.operation_failed;
                        }
                    } catch (Exception e) {
                    }
                    Toast.makeText(Main.this, msg, Toast.LENGTH_LONG).show();
                    LoadingDialog.dismiss();
                    // After any format result, asks the device for a new battery reading.
                    DeviceApi.requestBattery(device.getSn());
                }
            } else if (DoorbellApplication.ACTION_SD_INFO_CHANGED.equals(intent.getAction())) {
                // ignored
			} else if (DoorbellApplication.ACTION_DEVICES_STATE.equals(intent.getAction())) {
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                if(devices != null && devices.size() > 0) {
                    for(int i=0; i<devices.size(); i++) {
                        Device dev = devices.get(i);
                        if(dev.getUuid().equals(device.getUuid())) {
                            device.setStatus(dev.getStatus());
                            device.setState(dev.getState());
                            // State 6 returns at once, skipping the upgrade-state report.
                            if(device.getState() == 6) return;
                            // Connect types 1 and 2 report upgrade state 0 to the server, and the
                            // callback ignores the result.
                            if(device.getConnectType() == 2 ||
                                    device.getConnectType() == 1) {
                                DoorbellServerApi.getInstance().updateUpgradeState(Main.this, device, 0, (code, data) -> { });
                            }

                            break;
                        }
                    }
                }
            } else if (DoorbellApplication.ACTION_DEVICE_FIRMWARE_UPDATED.equals(intent.getAction())) {
                // Shows the versions taken from the launching intent, each only when non-empty.
                if(device.getUuid().equals(intent.getStringExtra("udid"))) {
                    if(!TextUtils.isEmpty(firmwareVersion)) {
                        mFirmwareVersion.setText(firmwareVersion);
                    }
                    if(!TextUtils.isEmpty(mcuVersion)) {
                        mMCUVersion.setText(mcuVersion);
                    }
                }
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String uuid = intent.getStringExtra("udid");
                if(device.getUuid().equals(uuid) && !deleteHandled) {
                    deleteHandled = true;
                    // Managers finish right away. Non-managers get the named-device dialog when
                    // this activity is the current one.
                    if(!canManage) {
                        Activity activity = ActivityStack.getInstance().currentActivity();
                        if(activity != null && activity instanceof Main) {
                            AlertDialog dialog= new AlertDialog.Builder(Main.this).create();
                            String deviceName = "";
                            if(DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                                Device c = new Device();
                                c.setUuid(uuid);
                                int i = DoorbellApplication.deviceList.indexOf(c);
                                if(i >= 0) {
                                    c = DoorbellApplication.deviceList.get(i);
                                    deviceName = c.getName();
                                }
                            }
                            dialog.setTitle(getResources().getString(R.string.device_has_been_delete) + deviceName);
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int whichButton) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
		}
	}
}

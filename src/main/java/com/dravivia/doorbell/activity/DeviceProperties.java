package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;


import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.ApiCallback;
import app.net.callback.DoorbellServerApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.pay.PurchaseServiceActivity;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.github.ybq.android.spinkit.SpinKitView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProperties extends BaseActivity {

    @BindView(R.id.mTitle)
    TextView mTitle;
    @BindView(R.id.mTopADGo)
    ImageButton mTopADGo;
    @BindView(R.id.mTopADViews)
    RelativeLayout mTopADViews;
    @BindView(R.id.mAPPVersion)
    TextView mAPPVersion;
    @BindView(R.id.mShareDeviceViews)
    RelativeLayout mShareDeviceViews;
    @BindView(R.id.mUpgradeBtn)
    Button mUpgradeBtn;
    @BindView(R.id.mCover)
    ImageView mCover;
    @BindView(R.id.deviceName)
    TextView deviceName;
    @BindView(R.id.mDelete)
    ImageButton mDelete;
    @BindView(R.id.mUUIDNum)
    TextView mUUIDNum;
    @BindView(R.id.mStatusViews)
    RelativeLayout mStatusViews;
    @BindView(R.id.mSDCardTotal)
    TextView mSDCardTotal;
    @BindView(R.id.mSDCardRemain)
    TextView mSDCardRemain;
    @BindView(R.id.mWifiSingleStatus)
    ImageView mWifiSingleStatus;
    @BindView(R.id.mMacAddressValue)
    TextView mMacAddressValue;
    @BindView(R.id.mRingVolumeValue)
    TextView mRingVolumeValue;
    @BindView(R.id.mSwitchRing)
    Switch mSwitchRing;
    @BindView(R.id.mSwitchMotion)
    Switch mSwitchMotion;
    @BindView(R.id.mSwitchViews)
    LinearLayout mSwitchViews;
    @BindView(R.id.mStatusProgressbar)
    SpinKitView mStatusProgressbar;
    @BindView(R.id.mStatusTV)
    TextView mStatusTV;
    @BindView(R.id.mWiFiNameValue)
    TextView mWiFiNameValue;
    @BindView(R.id.mWiFiStatusValue)
    TextView mWiFiStatusValue;
    @BindView(R.id.mNotifyViews)
    RelativeLayout mNotifyViews;
    @BindView(R.id.notifyMotionDivider)
    TextView notifyMotionDivider;
    @BindView(R.id.mFormatSDCardViews)
    RelativeLayout mFormatSDCardViews;
    @BindView(R.id.mDeviceTypeImg)
    ImageView mDeviceTypeImg;
    @BindView(R.id.mMotionSettingViews)
    RelativeLayout mMotionSettingViews;
    @BindView(R.id.mPIRSettingViews)
    RelativeLayout mPIRSettingViews;
    @BindView(R.id.mSDCardRemainViews)
    RelativeLayout mSDCardRemainViews;
    @BindView(R.id.mRingVolumeViews)
    RelativeLayout mRingVolumeViews;
    @BindView(R.id.mTimezoneViews)
    RelativeLayout mTimezoneViews;
    @BindView(R.id.mFirmwareVerViews)
    RelativeLayout mFirmwareVerViews;
    @BindView(R.id.mFirmwareVersion)
    TextView mFirmwareVersion;
    @BindView(R.id.mBatteryProgressbar)
    ProgressBar mBatteryProgressbar;
    @BindView(R.id.mTVMotionTip)
    TextView mTVMotionTip;
    @BindView(R.id.mMCUVerTips)
    TextView mMCUVerTips;
    @BindView(R.id.mMCUVerViews)
    RelativeLayout mMCUVerViews;
    @BindView(R.id.mMCUVersion)
    TextView mMCUVersion;
    @BindView(R.id.mCloudStorageLabel)
    RelativeLayout mCloudStorageLabel;
    @BindView(R.id.mCDKEYViews)
    RelativeLayout mCDKEYViews;
    @BindView(R.id.mFirmwareVerTips)
    TextView mFirmwareVerTips;
    @BindView(R.id.mBatteryLevel)
    TextView mBatteryLevel;
    @BindView(R.id.mBatteryLevelImg)
    ImageView mBatteryLevelImg;
    @BindView(R.id.mTimezoneTV)
    TextView mTimezoneTV;
    @BindView(R.id.mCloudStorageServiceValue)
    TextView mCloudStorageServiceValue;

    /**
     * One decimal place with no forced integer digit, so 1.5 gives "1.5" and 0.5 gives ".5".
     */
    DecimalFormat sizeFormat = new DecimalFormat("#.0");

    Device device;
    AlertDialog sdCardDialog;
    String deviceUuid;
    boolean upgradeDone = false;
    Dialog lowBatteryDialog;

    // Polls the device status while an SD card format is pending.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String username = PrefsUtils.getString(
                        DeviceProperties.this,
                        "login_username", "");
                DeviceApi.requestStatus(username, device.getUuid());
                // Re-posts itself every 3 s, so polling goes on until message 1 is removed. That
                // happens on the SD card result for this device or in onDestroy.
                handler.sendEmptyMessageDelayed(1, 3000L);
            }
        }
    };

    private void refreshUpgradeButton() {
        updateUpgradeButton();
    }

    /**
     * Hidden unless there is a pending firmware version and the app is in cloud mode.
     */
    private void updateUpgradeButton() {
        boolean canUpgrade = (!TextUtils.isEmpty(firmwareVersion)) && (DoorbellApplication.appMode == DoorbellApplication.MODE_NORMAL);
        if (canUpgrade) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            mUpgradeBtn.setText(2131821151);
        } else {
            mUpgradeBtn.setVisibility(View.GONE);
        }
    }

    private void updateCloudStorageText() {
        // Nothing is written when serviceDays is 0 or less, so the layout's text stays. Above 7
        // days the days text is replaced by the expiry date. Only the part of exp_date before the
        // first space is shown, and only when it splits into at least two parts.
        if(device.getServiceDays() > 0) {
            String cloudStorageText = String.format(getString(R.string.storage_service_days), device.getServiceDays());

            if(device.getServiceDays() > 7) {
                String expirePrefix = getString(R.string.storage_service_expire_time) + ":" + "\n";
                String timeStr = device.getExpireTime();
                if(timeStr != null && timeStr.length() > 1) {
                    String []times = timeStr.split(" ");
                    if(times != null && times.length > 1) {
                        cloudStorageText = expirePrefix + times[0];
                    }
                }
            }

            mCloudStorageServiceValue.setText(cloudStorageText);
        }
    }

    private void refreshDeviceInfo() {

        DeviceStatus status = DeviceSettingsStore.load(
                DeviceProperties.this, deviceUuid);

        // These defaults are what gets shown if the formatting below throws.
        String sdTotalSpace = "0GB";
        String sdCardRemain = "0GB";
        // With no stored status, versions and MAC come straight from the Device extra. Otherwise
        // each stored value wins when non-empty, and the Device value is the fallback.
        if (status != null) {
            if (device.hasSdCard()) {
                int totalSpace = status.getTotalSpace();
                int freeSpace = status.getFreeSpace();
                // Both sizes at zero or below means the card can't be read. The critical text is
                // shown and the format row stops taking clicks.
                if (totalSpace <= 0 && freeSpace <= 0) {
                    mSDCardTotal.setText(R.string.sd_card_critical);
                    mSDCardRemain.setText("");
                    mFormatSDCardViews.setClickable(false);
                } else if (freeSpace > totalSpace) {
                    if (device.isOwner()) {
                        showRestartDialog();
                    }
                } else {
                    try {
                        // Sizes from the stored status are treated as MB. A total of 30720 gives
                        // "30.0GB". Free space of 1024 or more is shown in GB (1536 gives
                        // "1.5GB"), and below that in MB (512 gives "512MB").
                        sdTotalSpace = sizeFormat.format(totalSpace * 1.0 / 1024) + "GB";
                        if (freeSpace >= 1024) {
                            sdCardRemain = sizeFormat.format(freeSpace * 1.0 / 1024) + "GB";
                        } else {
                            sdCardRemain = freeSpace + "MB";
                        }
                    } catch (Exception e) {
                    }
                    mSDCardTotal.setText("/" + sdTotalSpace);
                    mSDCardRemain.setText(sdCardRemain);

                }
            }
            int batteryLevel = status.getBatteryValue();
            mBatteryLevelImg.setImageResource(FileUtils
                    .getBatteryIcon(batteryLevel, device));

            if (batteryLevel == DoorbellApplication.BATTERY_UNKNOWN) {
                mBatteryLevel.setText("-");
            } else {
                int percent;
                // The upper byte (bits 8–15) selects the encoding. When it is zero, the low byte
                // is the percentage itself, e.g. 0x0050 gives 80%. Otherwise the whole value goes
                // to FileUtils.getBatteryPercent. Only this raw-percent branch can raise the low
                // battery dialog.
                if(((batteryLevel >> 8) & 0xFF) == 0) {
                    percent = batteryLevel & 0xFF;
                    // Clamped to 0..100 before it reaches the text and the progress bar, e.g. a
                    // low byte of 200 shows 100%.
                    if (percent < 0) {
                        percent = 0;
                    }
                    if (percent > 100) {
                        percent = 100;
                    }
                    mBatteryLevel.setText(percent + "%");
                    // Under 20% opens the dialog. showLowBatteryDialog returns early while one is
                    // showing, so repeated refreshes keep a single dialog.
                    if(percent < 20) {
                        showLowBatteryDialog(percent);
                    }
                }else {
                    percent = FileUtils.getBatteryPercent(batteryLevel);
                    if (percent < 0) {
                        percent = 0;
                    }
                    if (percent > 100) {
                        percent = 100;
                    }
                    mBatteryLevel.setText(percent + "%");
                }
                mBatteryProgressbar.setProgress(percent);
            }

            if (!TextUtils.isEmpty(status.getMcuVersion())) {
                mMCUVersion.setText(status.getMcuVersion());
            }else {
                mMCUVersion.setText(device.getMcuVersion());
            }

            if (!TextUtils.isEmpty(status.getFirmwareVersion())) {
                mFirmwareVersion.setText(status.getFirmwareVersion());
            }else {
                mFirmwareVersion.setText(device.getFirmwareVersion());
            }

            if (!TextUtils.isEmpty(status.getMacAddress())) {
                mMacAddressValue.setText(status.getMacAddress());
            }else {
                mMacAddressValue.setText(device.getMacAddress());
            }
        } else {
            mFirmwareVersion.setText(device.getFirmwareVersion());
            mMCUVersion.setText(device.getMcuVersion());
            mMacAddressValue.setText(device.getMacAddress());
        }

        // The upgrade button needs a pending firmware version from the launch intent and cloud
        // mode. In state 6 the text is left to updateUpgradeButton. Otherwise it reads "upgrade
        // now" plus the version.
        boolean canUpgrade = (!TextUtils.isEmpty(firmwareVersion))
                && (DoorbellApplication.appMode == DoorbellApplication.MODE_NORMAL);
        if (canUpgrade) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            if (device.getDeviceState() == 6) {
                upgradeDone = true;
                updateUpgradeButton();
            } else {
                mUpgradeBtn.setText(getResources().getString(R.string.upgrade_now) +
                        " " + firmwareVersion);
            }
        }
    }
    public final int mode = 1;
    // Notification mode: 0 = none, 1 = ring, 2 = motion, 3 or 255 = ring and motion.
    int notifyState = 0;
    int previousNotifyState = 0;
    boolean suppressSwitchEvent = false;
    String mcuVersion;
    String firmwareVersion;
    String downloadUrl;

    private void sendNotifyState(int notifyState) {
        LoadingDialog.show(this, R.string.waiting);

        Runnable sendTask = new Runnable() {
            @Override
            public void run() {
                sendRingVolumeNotify(notifyState);
            }
        };

        // The send runs 1 s after the loading dialog appears. It is posted as a Runnable, not as
        // message 1, so removeMessages(1) doesn't cancel it.
        this.handler.postDelayed(sendTask, 1000L);
    }

    /**
     * One dialog at a time, not cancelable, closed only by its close button. Above 10% it uses the
     * first hint and image, and 10% or less uses the others.
     */
    private void showLowBatteryDialog(int value) {
        if(lowBatteryDialog != null && lowBatteryDialog.isShowing()) {
            return;
        }

        lowBatteryDialog = new Dialog(this, R.style.CustomProgressDialog);
        lowBatteryDialog.setCancelable(false);
        RelativeLayout mLayout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.device_low_battery_dialog, null);
        lowBatteryDialog.setContentView(mLayout);
        Window lWindow = lowBatteryDialog.getWindow();
        WindowManager.LayoutParams lParams = lWindow.getAttributes();
        lParams.width = DisplayUtils.dpToPx(this, 280.0F);
        lParams.height = DisplayUtils.dpToPx(this, 320.0F);
        lWindow.setAttributes(lParams);
        lWindow.setGravity(Gravity.CENTER);

        mLayout.findViewById(R.id.mLowBatteryClose).setOnClickListener(v -> dismissLowBatteryDialog(v));

        TextView mTVHint = (TextView) mLayout.findViewById(R.id.mTVHint);
        mTVHint.setText((value > 10)?R.string.low_battery_tip:R.string.low_battery_tip_1);

        ImageView mBatteryImg = (ImageView) mLayout.findViewById(R.id.mLowBatteryImg);
        mBatteryImg.setImageResource((value > 10)?R.mipmap.battery_with_percent_less_than_20:R.mipmap.battery_icon_with_little);
        lowBatteryDialog.show();
    }

    /**
     * Returns early while the dialog is showing, since every refresh with bad sizes calls this.
     * Confirming formats the card and starts the status poll 1.5 s later.
     */
    private void showRestartDialog() {
        if(sdCardDialog != null && sdCardDialog.isShowing()) {
            return;
        }
        sdCardDialog = new AlertDialog.Builder(this).create();
        sdCardDialog.setMessage(getResources().getString(
                R.string.sd_card_poor_hint));
        sdCardDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadingDialog.show(DeviceProperties.this,
                                R.string.waiting);
                        DeviceApi.formatSdCard(device.getUuid());
                        handler.sendEmptyMessageDelayed(1, 1500L);
                    }
                });
        sdCardDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                (DialogInterface.OnClickListener)(dialog, which) -> dismissSdCardDialog(dialog, which));
        sdCardDialog.setCanceledOnTouchOutside(false);
        sdCardDialog.show();
    }

    /**
     * State 6 overrides connect status. Statuses -1 and 3 show the spinner and hide the badge; 1,
     * 2 and any other value each set their own badge.
     */
    private void updateStatusView() {
        if (device.getDeviceState() == 6) {
            mStatusTV
                    .setBackgroundResource(R.drawable.online_without_status);
            mStatusTV.setVisibility(View.VISIBLE);
            mStatusViews.setVisibility(View.VISIBLE);
            return;
        }
        switch (device.getConnectStatus()) {
            case -1:
            case 3:
                if (mStatusProgressbar.getVisibility() != View.VISIBLE) {
                    mStatusProgressbar.setVisibility(View.VISIBLE);
                }
                if (mStatusTV.getVisibility() != View.INVISIBLE) {
                    mStatusViews.setVisibility(View.VISIBLE);
                    mStatusTV.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                mStatusTV
                        .setBackgroundResource(R.drawable.online_without_status);
                mStatusTV.setVisibility(View.VISIBLE);
                mStatusViews.setVisibility(View.VISIBLE);
                break;
            case 2:
                mStatusTV.setBackgroundResource(R.drawable.normal);
                mStatusTV.setVisibility(View.VISIBLE);
                mStatusViews.setVisibility(View.VISIBLE);
                break;
            default:
                mStatusTV.setBackgroundResource(R.drawable.offline);
                mStatusTV.setVisibility(View.VISIBLE);
                mStatusViews.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void fetchCloudStorageInfo() {
        DoorbellServerApi.Companion.getInstance().fetchCloudStorage(this, deviceUuid, new ApiCallback() {
            @Override
            public void onResult(int what, @Nullable Object result) {
                if(what == 0) {
                    try {

                        JSONObject robj = (JSONObject)result;
                        Logger.log(">>>getCloudStorageServerTime", robj.toString());
                        // Values are applied only when resultCode is 0 and content has all four
                        // keys. Any parse error is dropped and the old text stays.
                        if (robj.has("resultCode") && robj.has("content")) {
                            int resultCode = robj.getInt("resultCode");
                            if (resultCode == 0) {
                                JSONObject csObj = (JSONObject) robj.getJSONObject("content");
                                if (csObj != null && csObj.has("cycle_days") && csObj.has("service_days")
                                        && csObj.has("exp_date") && csObj.has("left_days")) {
                                    device.setCycleDays(csObj.getInt("cycle_days"));
                                    device.setServiceDays(csObj.getInt("service_days"));
                                    device.setExpireTime(csObj.getString("exp_date"));
                                    device.setLeftDays(csObj.getInt("left_days"));

                                    // The shared list holds its own Device entries, so the same
                                    // four values are copied into the matching entry too. A device
                                    // not in the list is only updated here.
                                    if(DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.contains(device)) {
                                        int index = DoorbellApplication.deviceList.indexOf(device);
                                        DoorbellApplication.deviceList.get(index).setCycleDays(csObj.getInt("cycle_days"));
                                        DoorbellApplication.deviceList.get(index).setServiceDays(csObj.getInt("service_days"));
                                        DoorbellApplication.deviceList.get(index).setExpireTime(csObj.getString("exp_date"));
                                        DoorbellApplication.deviceList.get(index).setLeftDays(csObj.getInt("left_days"));
                                    }

                                    // The view update is posted to the UI thread instead of being
                                    // made from the callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateCloudStorageText();
                                        }
                                    });

                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private void onFormatConfirmed(DialogInterface dialog, int which) {
        // Formatting is sent only at connect status 2. The status poll starts 1.5 s later.
        if (device.getConnectStatus() == 2) {
            LoadingDialog.show(DeviceProperties.this, R.string.waiting);
            DeviceApi.formatSdCard(deviceUuid);
            handler.sendEmptyMessageDelayed(1, 1500L);
        } else {
            Toast.makeText(DeviceProperties.this,
                    R.string.error_device_offline, Toast.LENGTH_LONG).show();
        }
    }

    private void dismissSdCardDialog(DialogInterface dialog, int which) {
        sdCardDialog.dismiss();
    }

    /**
     * Any connect status but 0 starts the upgrade. Status 0 shows the power hint.
     */
    private void onUpgradeConfirmed(DialogInterface dialog, int which) {
        if (device.getConnectStatus() != 0) {
            startOtaUpgrade();
        } else {
            Toast.makeText(DeviceProperties.this,
                    R.string.power_off_device_hint, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Path for non-owners. The PIR settings are fetched from the server into prefs first, then the
     * motion screen opens. Nothing opens when the response has no "properties".
     */
    private void openMotionSettingsFromServer(final Device device) {
        LoadingDialog.show(this, R.string.waiting);
        DoorbellServerApi.Companion.getInstance().getDeviceProperties(this, device.getUuid(), new ApiCallback() {
            @Override
            public void onResult(int what, @Nullable Object result) {
                runOnUiThread(() -> {
                    LoadingDialog.dismiss();
                });
                if (what != 0 || result == null) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) result;
                Logger.log(">>>>:", jsonObject.toString());
                try {
                    if (jsonObject.has("properties") && jsonObject.getJSONObject("properties") != null) {
                        jsonObject = jsonObject.getJSONObject("properties");
                        // When PIR is present, the level is stored under a per-uuid key, plus
                        // pir_duration when given. When PIR is absent, both keys are removed.
                        if (jsonObject.has("PIR")) {
                            int level = jsonObject.getInt("PIR");
                            PrefsUtils.putInt(DeviceProperties.this, "DEVICE_PIR_" + device.getUuid(), level);
                            if (jsonObject.has("pir_duration")) {
                                device.setPirDuration(jsonObject.getInt("pir_duration"));
                                PrefsUtils.putInt(DeviceProperties.this, "DEVICE_PIR_DURATION_" + device.getUuid(), jsonObject.getInt("pir_duration"));
                            }
                        } else {
                            PrefsUtils.remove(DeviceProperties.this, "DEVICE_PIR_" + device.getUuid());
                            PrefsUtils.remove(DeviceProperties.this, "DEVICE_PIR_DURATION_" + device.getUuid());
                        }
                        Intent intent = new Intent();
                        // Same screen choice as openPirSetting: motion type 3 with subtype 4, type
                        // 3 otherwise, type 4, then everything else.
                        if (device.getMotionType() == 3) {
                            if (device.getMotionSubType() == 4)
                                intent.setClass(DeviceProperties.this, SettingMotionDetectionByDistanceForDoorbell.class);
                            else
                                intent.setClass(DeviceProperties.this, SettingMotionDetectionByDistance.class);
                        } else if (device.getMotionType() == 4) {
                            intent.setClass(DeviceProperties.this, SettingMotionDetectionForHumanDetectionTriangleType.class);
                        } else {
                            intent.setClass(DeviceProperties.this, SettingMotionDetectionNew.class);
                        }
                        intent.putExtra("DEVICE_EXTRA", device);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void refreshInfo() {
        refreshDeviceInfo();
    }

    private void fetchDeviceProperties(final Device device) {
        DoorbellServerApi.Companion.getInstance().getDeviceProperties(this, device.getUuid(), new ApiCallback() {
            @Override
            public void onResult(int what, @Nullable Object result) {
                runOnUiThread(() -> {
                    LoadingDialog.dismiss();
                });
                JSONObject jsonObject = (JSONObject) result;
                if (jsonObject != null) {
                    try {
                        if (jsonObject.has("properties") && jsonObject.getJSONObject("properties") != null) {
                            jsonObject = jsonObject.getJSONObject("properties");
                            // The properties object is stored for this uuid and announced by
                            // broadcast. refreshInfo then runs whether or not anything was stored,
                            // and redraws from the store.
                            DeviceSettingsStore.save(DeviceProperties.this, DeviceProperties.this.device.getUuid(), jsonObject);
                            Intent intent = new Intent(DoorbellApplication.ACTION_DEVICE_DETAILS_UPDATED);
                            intent.putExtra("sn", DeviceProperties.this.device.getUuid());
                            sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                runOnUiThread(() -> {
                    refreshInfo();
                });
            }
        });
    }

    private void checkUpgradeStatus() {
        DoorbellServerApi.Companion.getInstance().getUpgradeState(this, device.getUuid(), (what, result) -> onUpgradeStatusCallback(what, result));
    }

    private void startOtaUpgrade() {
        Intent intent = new Intent(this, OTAUpgrade.class);
        intent.putExtra("DEVICE_EXTRA", device);
        intent.putExtra("MCU_VER_EXTRA", mcuVersion);
        intent.putExtra("FIRMWARE_VER_EXTRA", firmwareVersion);
        intent.putExtra("DOWNLOAD_URL_EXTRA", downloadUrl);
        intent.putExtra("extra_upgrade_state", upgradeDone);
        startActivity(intent);
    }

    private void onUpgradeStateChanged(int what, Object result) {
        LoadingDialog.dismiss();
        if (what != 0) {
            return;
        }
        JSONObject jsonObject = (JSONObject) result;

        try {
            int state;
            jsonObject = jsonObject.getJSONObject("content");
            state = jsonObject.getInt("state");
            // Only state 1 marks the upgrade as done. Other states and parse errors leave
            // upgradeDone unchanged.
            if (state == 1) {
                upgradeDone = true;
                runOnUiThread(() -> {
                    refreshUpgradeButton();
                });
            }
        } catch (JSONException e) {

        }
    }

    private void onUpgradeStatusCallback(int what, Object result) {
        // onUpgradeStateChanged dismisses a dialog and may redraw the button, so it is moved to
        // the UI thread.
        runOnUiThread(() -> {
            onUpgradeStateChanged(what, result);
        });
    }

    private void onRingSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Set by onNotifyFailed before it resets the switches, so its setChecked calls don't send
        // another request. The first listener call that sees the flag clears it.
        if(suppressSwitchEvent) {
            suppressSwitchEvent = false;
            return;
        }
        // Saved so onNotifyFailed can put both switches back. Ring on: 0→1, 2→3, 3 or 255→3. Ring
        // off: 1→0, 3 or 255→2. A state that already matches the switch is kept, and the value is
        // sent even when unchanged.
        previousNotifyState = notifyState;
        if (isChecked) {
            if (notifyState == 0) {
                notifyState = 1;
            } else if (notifyState == 1) {

            } else if (notifyState == 2) {
                notifyState = 3;
            } else if (notifyState == 255 || notifyState == 3) {
                notifyState = 3;
            }
        } else {
            if (notifyState == 0) {

            } else if (notifyState == 1) {
                notifyState = 0;
            } else if (notifyState == 2) {

            } else if (notifyState == 255 || notifyState == 3) {
                notifyState = 2;
            }
        }

        sendNotifyState(notifyState);
    }

    private void onMotionSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if(suppressSwitchEvent) {
            suppressSwitchEvent = false;
            return;
        }
        // Saved for rollback, as with the ring switch. Motion on: 0→2, 1→3, 3 or 255→3. Motion
        // off: 2→0, 3 or 255→1, and 1 stays 1.
        previousNotifyState = notifyState;
        if (isChecked) {
            if (notifyState == 0) {
                notifyState = 2;
            } else if (notifyState == 1) {
                notifyState = 3;
            } else if (notifyState == 2) {

            } else if (notifyState == 255 || notifyState == 3) {
                notifyState = 3;
            }
        } else {
            if (notifyState == 0) {

            } else if (notifyState == 1) {
                notifyState = 1;
            } else if (notifyState == 2) {
                notifyState = 0;
            } else if (notifyState == 255 || notifyState == 3) {
                notifyState = 1;
            }
        }

        sendNotifyState(notifyState);
    }

    private void onNotifyResult(int what) {
        LoadingDialog.dismiss();
        // On success the state just sent is broadcast with the device uuid.
        if (what == 0) {
            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
            intent.putExtra("sn", device.getUuid());
            intent.putExtra("notification", notifyState);
            sendBroadcast(intent);
            Toast.makeText(DeviceProperties.this,
                    R.string.action_succeed, Toast.LENGTH_LONG).show();
        } else {
            onNotifyFailed();
        }
    }

    private void onNotifyCallback(int what, Object result) {
        runOnUiThread(() -> onNotifyResult(what));
    }

    private void sendRingVolumeNotify(int ringMode) {
        DoorbellServerApi.Companion.getInstance().setNotification(this, device.getUuid(), ringMode, (what, result) -> onNotifyCallback(what, result));
    }

    private void dismissLowBatteryDialog(View view) {
        lowBatteryDialog.dismiss();
    }

    /**
     * Success closes this screen. Failure keeps it open with an error toast.
     */
    private void onDeleteResult(final int what, final Object result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoadingDialog.dismiss();
                if (what == 0) {
                    Toast.makeText(DeviceProperties.this,
                            R.string.reset_device_succeed, Toast.LENGTH_LONG)
                            .show();

                    DeviceProperties.this.finish();
                } else {
                    Toast.makeText(DeviceProperties.this,
                            R.string.failed_to_reset_device, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    private void resetDevice(DialogInterface dialog, int which) {
        LoadingDialog.show(DeviceProperties.this, R.string.waiting);
        DoorbellServerApi.Companion.getInstance().deleteDevice(DeviceProperties.this, device, (what, result) -> onDeleteResult(what, result));
    }

    /**
     * Owners go straight to the motion screen. Non-owners first load the settings from the server.
     */
    public void openPirSetting(Device device) {
        if (!device.isOwner()) {
            openMotionSettingsFromServer(device);
        } else {
            Intent intent = new Intent();
            if (device.getMotionType() == 3) {
                if (device.getMotionSubType() == 4)
                    intent.setClass(this, SettingMotionDetectionByDistanceForDoorbell.class);
                else
                    intent.setClass(this, SettingMotionDetectionByDistance.class);
            } else if (device.getMotionType() == 4) {
                intent.setClass(this, SettingMotionDetectionForHumanDetectionTriangleType.class);
            } else {
                intent.setClass(this, SettingMotionDetectionNew.class);
            }
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        }
    }

    class DeviceStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DoorbellApplication.actionSdCardResult.equals(intent
                    .getAction())) {
                // SD card results are handled only for owners, and only when "udid" in the result
                // JSON equals this device's uuid.
                if (device.isOwner()) {
                    try {
                        JSONObject json = new JSONObject(intent.getStringExtra("result"));
                        if (json.has("udid") && device.getUuid().equals(json.getString("udid"))) {
                            int message = R.string.sd_card_formatted;
                            // err_no 0 means the card was formatted. Remaining space is set to the
                            // total, and a tf_volume of 0 switches the message to the critical
                            // text. Any other err_no shows a failure text, and -3 gets its own.
                            if (json.getInt("err_no") == 0) {
                                mSDCardRemain.setText(mSDCardTotal.getText().toString().replaceFirst("^/", ""));
                                if (json.getJSONObject("info").getInt("tf_volume") == 0) {
                                    message = R.string.sd_card_critical;
                                }
                            } else {
                                message = json.getInt("err_no") == -3 ? 2131821160 : R.string.failed_to_reset_device;
                            }
                            // A result for this device ends the status polling and cancels the
                            // pending request.
                            handler.removeMessages(1);
                            DeviceApi.cancelRequest(device.getUuid());
                            Toast.makeText(DeviceProperties.this,
                                    message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                    }
                    // For owners the waiting dialog is dismissed even when the JSON fails to parse
                    // or names another device.
                    LoadingDialog.dismiss();
                }
            } else if (DoorbellApplication.actionIgnored.equals(intent
                    .getAction())) {

            } else if (intent
                    .getAction()
                    .equals(DoorbellApplication.actionDeviceListUpdated)) {
                ArrayList<Device> devices = intent
                        .getParcelableArrayListExtra("devices");
                if (devices == null || devices.size() <= 0) {
                    return;
                }
                for (int i = 0; i < devices.size(); ++i) {
                    Device dev = devices.get(i);
                    // Only connect status and device state are copied from the list entry. The
                    // first matching uuid ends the handler.
                    if (dev.getUuid().equals(device.getUuid())) {
                        device.setConnectStatus(dev.getConnectStatus());
                        device.setDeviceState(dev.getDeviceState());
                        // In state 6 the button is redrawn. An upgrade status of 1 or 2 hides the
                        // button and reports status 0 to the server; the result is ignored.
                        if (device.getDeviceState() == 6) {
                            updateUpgradeButton();
                        } else if (device.getUpgradeStatus() == 2 ||
                                device.getUpgradeStatus() == 1) {
                            upgradeDone = false;
                            mUpgradeBtn.setVisibility(View.GONE);
                            DoorbellServerApi.Companion.getInstance().handleOtaState(DeviceProperties.this,
                                    device, 0, (what, result) -> {});
                        }
                        updateStatusView();
                        return;
                    }
                }
            } else if (intent.getAction().equals(DoorbellApplication.actionFirmwareUpdated)) {
                // The new version becomes the shown one. Clearing firmwareVersion keeps later
                // refreshes from showing the upgrade button again.
                mFirmwareVersion.setText(firmwareVersion);
                firmwareVersion = "";
                mMCUVersion.setText(mcuVersion);
                mUpgradeBtn.setVisibility(View.GONE);
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String udid = intent.getStringExtra("udid");
                if (device.getUuid().equals(udid)) {
                    // A non-owner sees a dialog naming the device, but only while this screen is
                    // on top. Otherwise, and always for owners, the screen just closes.
                    if (!device.isOwner()) {
                        Activity top = ActivityStack.getInstance().getTopActivity();
                        if (top != null && top instanceof DeviceProperties) {
                            AlertDialog dialog = new AlertDialog.Builder(DeviceProperties.this).create();
                            String deviceName = "";
                            if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                                Device d = new Device();
                                d.setUuid(udid);
                                // indexOf is given a Device with only the uuid set. The name stays
                                // empty when nothing matches.
                                int index = DoorbellApplication.deviceList.indexOf(d);
                                if (index >= 0) {
                                    deviceName = DoorbellApplication.deviceList.get(index).getName();
                                }
                            }
                            dialog.setTitle(DeviceProperties.this.getResources().getString(R.string.confirm_remote_delete) + deviceName);
                            dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ok),
                                    new Dialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialog.dismiss();
                                            DeviceProperties.this.finish();
                                        }
                                    });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {
                            DeviceProperties.this.finish();
                        }
                    } else {
                        DeviceProperties.this.finish();
                    }
                }
            } else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {
                // Puts the upgrade button back after a failed update, under the same conditions
                // that show it in refreshDeviceInfo.
                boolean canUpgrade = (!TextUtils.isEmpty(firmwareVersion))
                        && (DoorbellApplication.appMode == DoorbellApplication.MODE_NORMAL);
                if (canUpgrade) {
                    mUpgradeBtn.setText(getResources().getString(R.string.upgrade_now) +
                            " " + firmwareVersion);
                    mUpgradeBtn.setVisibility(View.VISIBLE);
                }
            } else if (DoorbellApplication.actionDeviceRenamed.equals(intent.getAction())) {
                String deviceName = intent.getStringExtra("name");
                if (!TextUtils.isEmpty(deviceName)) {
                    device.setName(deviceName);
                    DeviceProperties.this.deviceName.setText(deviceName);
                }
            } else if (DoorbellApplication.actionRingVolumeChanged.equals(intent.getAction())) {
                // 100 is used when the extra is missing.
                device.setRingVolume(intent.getIntExtra("ringVolume", 100));
                DeviceProperties.this.mRingVolumeValue.setText(device.getRingVolume() + "%");
            } else if (DoorbellApplication.actionTimezoneChanged.equals(intent.getAction())) {
                device.setTimezone(intent.getStringExtra("timezone"));
                DeviceProperties.this.mTimezoneTV.setText(device.getTimezone());
            } else if ("DEVICE_PROPERTIES_FINISH".equals(intent.getAction())) {
                DeviceProperties.this.finish();
            }
        }

    }

    DeviceStatusReceiver statusReceiver = new DeviceStatusReceiver();

    /**
     * Every action handled in DeviceStatusReceiver has to be added here, or its branch never runs.
     */
    void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.actionSdCardResult);
        filter.addAction(DoorbellApplication.actionIgnored);
        filter.addAction(DoorbellApplication.actionDeviceListUpdated);
        filter.addAction(DoorbellApplication.actionFirmwareUpdated);
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_DEVICE_UPDATE_ERROR");
        filter.addAction(DoorbellApplication.actionDeviceRenamed);
        filter.addAction(DoorbellApplication.actionRingVolumeChanged);
        filter.addAction(DoorbellApplication.actionTimezoneChanged);
        filter.addAction("DEVICE_PROPERTIES_FINISH");
        registerReceiver(statusReceiver, filter);
    }

    void onNotifyFailed() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoadingDialog.dismiss();
                // Set before setChecked so the change listeners return instead of sending the
                // restored state to the server. Ring follows 1, 3 and 255, motion follows 2, 3 and
                // 255, as in initViews.
                suppressSwitchEvent = true;
                notifyState = previousNotifyState;
                if(notifyState == 1 || notifyState == 3 || notifyState == 255) {
                    mSwitchRing.setChecked(true);
                }else {
                    mSwitchRing.setChecked(false);
                }

                if(notifyState == 2 || notifyState == 3 || notifyState == 255) {
                    mSwitchMotion.setChecked(true);
                }else {
                    mSwitchMotion.setChecked(false);
                }
                Toast.makeText(DeviceProperties.this,
                        R.string.action_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    void showDeleteConfirm() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getResources().getString(
                R.string.confirm_reset_device));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                (DialogInterface.OnClickListener)(dialog1, which) -> resetDevice(dialog1, which));
        dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                (DialogInterface.OnClickListener)(dialogInterface, which) -> dialog.dismiss());
        dialog.show();
    }

    void showFormatConfirm() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getResources().getString(R.string.format_sd_card));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                (DialogInterface.OnClickListener)(dialog1, which) -> onFormatConfirmed(dialog1, which));
        dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                (DialogInterface.OnClickListener)(dialogInterface, which) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * State 6, or an upgrade reported as done, opens OTAUpgrade directly. Otherwise the user
     * confirms first.
     */
    void onUpgradeClicked() {
        if (device.getDeviceState() == 6) {
            upgradeDone = true;
        }
        if (upgradeDone) {
            startOtaUpgrade();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getResources().getString(
                    R.string.upgrade_now));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.ok), (DialogInterface.OnClickListener)(dialog1, which) -> onUpgradeConfirmed(dialog1, which));
            dialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                    (DialogInterface.OnClickListener)(dialogInterface, which) -> dialog.dismiss());
            dialog.show();
        }
    }

    /**
     * Category 0 does nothing. Non-owners get a toast, and owners at connect status 1 get the
     * offline text.
     */
    void changeNetwork() {
        if (device.getCategory() == 0) {
            return;
        }
        if (device.isOwner()) {
            if (device.getConnectStatus() == 1) {
                Toast.makeText(DeviceProperties.this,
                        R.string.error_device_offline, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, ChangeDeviceNetwork.class);
                intent.putExtra("DEVICE_EXTRA", device);
                startActivity(intent);
            }
        } else {
            Toast.makeText(DeviceProperties.this,
                    2131821144, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick({R.id.mBack})
    void back() {
        finish();
    }

    @OnClick({2131297138})
    void changeDeviceName() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, RenameDevice.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            Toast.makeText(DeviceProperties.this,
                    R.string.not_owner_of_device, Toast.LENGTH_LONG).show();
        }
    }

    void initViews() {
        mTitle.setText(R.string.session_device_info);
        Intent intent = getIntent();
        // The Device extra is required, because its uuid is read straight away. That uuid is also
        // stored as the app's current serial.
        device = (Device) intent
                .getParcelableExtra("DEVICE_EXTRA");
        DoorbellApplication.currentSn = device.getUuid();
        deviceUuid = device.getUuid();

        deviceName.setText(device.getName());

        if(device.getCloudStorageType() == 1){
            mCloudStorageLabel.setVisibility(View.VISIBLE);
            mCDKEYViews.setVisibility(View.VISIBLE);
        }else {
            mCloudStorageLabel.setVisibility(View.GONE);
            mCDKEYViews.setVisibility(View.GONE);
        }

        // The ad row needs hasAdvert 1 and a state other than 6.
        if(device.hasAdvert() == 1) {
            if(device.getDeviceState() != 6) {
                mTopADViews.setVisibility(View.VISIBLE);
            }
        }

        updateCloudStorageText();

        if(!TextUtils.isEmpty(device.getTimezone())) {
            mTimezoneViews.setVisibility(View.VISIBLE);
            mTimezoneTV.setText(device.getTimezone());
        }

        if (device.supportsRingVolume()) {
            this.mRingVolumeValue.setText(device.getRingVolume() + "%");
        } else {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
            mRingVolumeViews.setVisibility(View.GONE);
        }

        if (!device.supportsMotion()) {
            mMotionSettingViews.setVisibility(View.GONE);
            mPIRSettingViews.setVisibility(View.GONE);
        }

        // Upgrade data is taken only when a download URL and at least one version are present.
        // Otherwise firmwareVersion stays null and no upgrade button is shown.
        if ((intent.hasExtra("MCU_VER_EXTRA") || intent.hasExtra("FIRMWARE_VER_EXTRA"))
                && intent.hasExtra("DOWNLOAD_URL_EXTRA")) {
            mcuVersion = intent
                    .getStringExtra("MCU_VER_EXTRA");
            firmwareVersion = intent
                    .getStringExtra("FIRMWARE_VER_EXTRA");
            downloadUrl = intent
                    .getStringExtra("DOWNLOAD_URL_EXTRA");
        }

        mUUIDNum.setText(deviceUuid);
        mDelete.setImageResource(R.mipmap.icon_trash);
        mAPPVersion.setText(DoorbellApplication.appVersion);

        // State 6 counts as upgrade done from the start, so the upgrade button leads straight to
        // OTAUpgrade.
        if (device.getDeviceState() == 6) {
            upgradeDone = true;
            updateUpgradeButton();
        }

        mFormatSDCardViews.setVisibility(
                device.hasSdCard() ? View.VISIBLE : View.GONE);
        mSDCardRemainViews.setVisibility(
                device.hasSdCard() ? View.VISIBLE : View.GONE);
        // The ring switch is on for 1, 3 and 255, and the motion switch for 2, 3 and 255.
        notifyState = device.getRingMode();
        if(notifyState == 1 || notifyState == 3 || notifyState == 255) {
            mSwitchRing.setChecked(true);
        }else {
            mSwitchRing.setChecked(false);
        }

        if(notifyState == 2 || notifyState == 3 || notifyState == 255) {
            mSwitchMotion.setChecked(true);
        }else {
            mSwitchMotion.setChecked(false);
        }

        // Attached after the initial setChecked calls so that those calls send no requests.
        mSwitchRing.setOnCheckedChangeListener((buttonView, isChecked) -> onRingSwitchChanged(buttonView, isChecked));
        mSwitchMotion.setOnCheckedChangeListener((buttonView, isChecked) -> onMotionSwitchChanged(buttonView, isChecked));

        String photoCache = device.getProductName();
        RequestOptions options = new RequestOptions();
        options.placeholder(DoorbellApplication.getDefaultImage(photoCache, false));
        options.error(DoorbellApplication.getDefaultImage(photoCache, false));
        Glide.with(this).load(device.getCoverUrl()).apply(options).into(mCover);

        updateStatusView();

        RequestOptions typeOptions = new RequestOptions();
        typeOptions.placeholder(DoorbellApplication.usesAltTypeIcon(device.getProductName()) ? R.mipmap.use_deivce_adv_icon_dark : R.mipmap.use_deivce_adv_icon_bright);
        typeOptions.error(!DoorbellApplication.usesAltTypeIcon(device.getProductName()) ? R.mipmap.use_deivce_adv_icon_bright : R.mipmap.use_deivce_adv_icon_dark);
        Glide.with(this).load(device.getTypeImageUrl()).apply(typeOptions).into(mDeviceTypeImg);

    }

    @OnClick({R.id.mShareDeviceViews})
    void goShareDevice() {
        if(device.isOwner()){
            Intent intent = new Intent(this, ShareDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        }else {
            Toast.makeText(DeviceProperties.this,
                    R.string.device_is_shared, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * State 6 blocks formatting with the offline text, before the owner check.
     */
    @OnClick({R.id.mFormatSDCardViews})
    void formatSDCard() {
        if (device.getDeviceState() == 6) {
            Toast.makeText(DeviceProperties.this,
                    R.string.error_device_offline, Toast.LENGTH_LONG).show();
            return;
        }

        if (device.isOwner()) {
            showFormatConfirm();
        } else {
            Toast.makeText(DeviceProperties.this,
                    R.string.format_hint, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Owners go to DeleteDeviceActivity. Others confirm, and the device is then deleted through
     * the server API.
     */
    @OnClick({2131296529})
    void delete() {
        if (device.isOwner()) {
            Intent intent = new Intent(DeviceProperties.this,
                    DeleteDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            showDeleteConfirm();
        }
    }

    @OnClick({R.id.mCopyBtn})
    void copyDeviceSN(){
        ClipboardManager myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("text/plain", device.getUuid());
        myClipboard.setPrimaryClip(myClip);
        Toast.makeText(DeviceProperties.this,
                R.string.copy_device_uuid_hint, Toast.LENGTH_LONG).show();
    }

    @OnClick({R.id.mCloudStorageServiceLabel})
    void goCloudStorageService() {
        Intent intent = new Intent(this, PurchaseServiceActivity.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    @OnClick({R.id.mCDKEYViews})
    void goInputCDKEY() {
        Intent intent = new Intent(this, ExchangeCDKEY.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    @OnClick({R.id.mPIRSettingViews})
    void goPIRSetting() {
        // Motion type 1 has its own screen and skips the owner check in openPirSetting.
        if(device.getMotionType() == 1) {
            Intent intent = new Intent();
            intent.setClass(this, SettingMotionDetection.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
            return;
        }

        openPirSetting(device);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_device_property);
        // Must bind before initViews, which uses the bound views.
        ButterKnife.bind(this);
        initViews();
        // Registered after initViews because the receiver reads device, which initViews sets.
        registerActionReceiver();

        if (DoorbellApplication.appMode == DoorbellApplication.MODE_NORMAL) {
            checkUpgradeStatus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disable requesting status periodically.
        handler.removeMessages(1);
        // Paired with registerReceiver in onCreate. Message 1 is removed first to stop the status
        // polling.
        unregisterReceiver(statusReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume. The Wi-Fi lines below use whatever status was stored before
        // this fetch returns.
        fetchDeviceProperties(device);
        if (DoorbellApplication.appMode == DoorbellApplication.MODE_NORMAL) {
            fetchCloudStorageInfo();
        }
        DeviceStatus status = DeviceSettingsStore.load(this, device.getUuid());
        if (status != null) {
            mWiFiNameValue.setText(status.getWifiSsid());
            mWiFiStatusValue.setText(FileUtils.getSignalText(status.getRssi(), this)
                    + " (RSSI " + status.getRssi() + ")");

            // An RSSI above -60 gets the good-signal icon, e.g. -55. -60 and below get the plain
            // one.
            if(status.getRssi() > -60) {
                mWifiSingleStatus.setImageResource(R.mipmap.wifi_signal_good);
            }else {
                mWifiSingleStatus.setImageResource(R.mipmap.wifi_signal);
            }
        }
    }

    @OnClick({R.id.mFillLightLabel})
    void openFillLight() {
        if(device.isOwner()) {
            Intent intent = new Intent(this, SettingFillLight.class);
            intent.putExtra("UUID_EXTRA", this.deviceUuid);
            startActivity(intent);
        }else {
            Toast.makeText(DeviceProperties.this,
                    R.string.format_hint, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick({R.id.mChangeNetwork})
    void seNetwork() {
        changeNetwork();
    }

    @OnClick({R.id.mTimezoneViews})
    void seTimeZone() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, SettingDeviceTimeZone.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            Toast.makeText(DeviceProperties.this,
                    R.string.not_owner_of_device, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick({R.id.mRingVolumeViews})
    void setRingVol() {
        Intent intent = new Intent(this, SettingDeviceVolume.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    @OnClick({R.id.mToUpgradeCloudStorageView})
    void toUpgradeCloudStorage() {
        Intent intent = new Intent(this, UpgradeSDCardToCloudStorage.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    @OnClick(R.id.mUpgradeBtn)
    void upgradeBtn() {
        onUpgradeClicked();
    }

}

/*
 * Shows and edits the details of one doorbell device, which the hosting activity passes in its
 * intent under "DEVICE_EXTRA". onCreateView binds the views, fills them once from the device in
 * loadDeviceInfo, registers DeviceEventReceiver for app broadcasts, and in normal app mode asks
 * the server for the upgrade state. Each onResume re-reads the device properties from the server,
 * caches them in DeviceSettingsStore and PrefsUtils, and then redraws the battery and storage
 * rows. Server callbacks reach the views through runOnUiThread, while the shared Handler both
 * delays requests and runs the heartbeat loop that keeps going after an SD card format until its
 * result broadcast arrives. The device object, firmwareVersion, updateState, ringMode and the
 * battery flags are shared by the click handlers, the callbacks and the receiver.
 */
package com.dravivia.doorbell.fragment;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.activity.AddDeviceOpenNewWiFi;
import com.dravivia.doorbell.activity.ChangeDeviceNetwork;
import com.dravivia.doorbell.activity.DeleteDeviceActivity;
import com.dravivia.doorbell.activity.DeviceProperties;
import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.activity.OTAUpgrade;
import com.dravivia.doorbell.activity.RenameDevice;
import com.dravivia.doorbell.activity.SettingDeviceTimeZone;
import com.dravivia.doorbell.activity.SettingDeviceVolume;
import com.dravivia.doorbell.activity.SettingFillLight;
import com.dravivia.doorbell.activity.UpgradeSDCardToCloudStorage;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.pay.SkuUsageAdapter;
import com.dravivia.doorbell.pay.inapp.PurchaseItem;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.ValueConverter;
import com.dravivia.doorbell.widget.view.ICloudCircleProgressView;
import com.github.ybq.android.spinkit.SpinKitView;
import app.net.callback.ApiCallback;
import app.net.callback.DoorbellServerApi;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoFrag extends Fragment {

    /**
     * A constant set to 1; the parameter of requestBattery has the same name and hides it inside
     * that method.
     */
    public final int mode = 1;
    /**
     * Host callback stored by setListener in the listener field.
     */
    public interface DeviceInfoListener {
        void saveInfo();
    }

    /**
     * Shown or hidden by updateUpgradeButton, updateStorageInfo and several broadcasts, always
     * gated on a non-empty firmwareVersion, normal app mode and a product that is not a Z20.
     */
    @BindView(R.id.btn_navi_upgrade)
    Button mUpgradeBtn;

    /**
     * Manual battery refresh button. getBattery hides it while a request is pending, and
     * updateBatteryLevel brings it back unless the product hides battery refresh.
     */
    @BindView(R.id.tv_getbattery)
    ImageButton mGetBattery;

    /**
     * Spinner that takes the refresh button's place while a battery reading is awaited; every call
     * to updateBatteryLevel hides it.
     */
    @BindView(R.id.tv_loading_battery)
    ProgressBar mLoadingForBattery;

    @BindView(R.id.net_navi_firmware_ver_tips)
    TextView mFirmwareVerTips;

    @BindView(R.id.navi_firmware_ver)
    TextView mFirmwareVersion;

    @BindView(R.id.navi_mcu_ver)
    TextView mMCUVersion;

    @BindView(R.id.navi_mcu_ver_tips)
    TextView mMCUVerTips;

    @BindView(R.id.battery_level_img)
    ImageView mBatteryLevelImg;

    @BindView(R.id.wifi_ssid_value)
    TextView mWiFiNameValue;

    @BindView(R.id.wifi_status)
    TextView mWiFiStatusValue;

    @BindView(R.id.wifi_signal_single_status)
    ImageView mWifiSingleStatus;

    @BindView(R.id.mac_address_value)
    TextView mMacAddressValue;

    @BindView(R.id.battery_level)
    TextView mBatteryLevel;

    @BindView(R.id.navi_uuid_number)
    TextView mUUIDNum;

    @BindView(R.id.app_version)
    TextView mAPPVersion;

    @BindView(R.id.item_firmware_ver_views)
    RelativeLayout mFirmwareVerViews;

    @BindView(R.id.item_mcu_ver_views)
    RelativeLayout mMCUVerViews;

    @BindView(R.id.item_sdcard_remain_views)
    RelativeLayout mSDCardRemainViews;

    @BindView(R.id.item_batery_level_label)
    TextView mBatteryLabel;

    @BindView(R.id.battery_relat)
    RelativeLayout batteryViews;

    @BindView(R.id.item_cloud_storage_label)
    RelativeLayout mCloudStorageLabel;

    @BindView(R.id.item_cloud_storage_service)
    TextView mCloudStorageServiceTitle;

    @BindView(R.id.item_cloud_storage_service_value)
    TextView mCloudStorageServiceValue;

    @BindView(R.id.item_format_sdcard_views)
    RelativeLayout mFormatSDCardViews;

    /**
     * Free SD space text. It shows MB below 1024 MB and GB above that, and is also rewritten by
     * the format-result broadcast.
     */
    @BindView(R.id.navi_sdcard_remain)
    TextView mSDCardRemain;

    /**
     * Total SD capacity, shown with a leading "/"; the format-result handler strips that slash to
     * reuse the text as the free-space value.
     */
    @BindView(R.id.navi_sd_total)
    TextView mSDCardTotal;

    @BindView(R.id.item_ring_volume_views)
    RelativeLayout mRingVolumeViews;

    @BindView(R.id.item_notify_views)
    RelativeLayout mNotifyViews;

    @BindView(R.id.item_timezone_views)
    RelativeLayout mTimezoneViews;

    @BindView(R.id.navi_cloud_storage_service)
    RelativeLayout cloudStorageServiceLayout;

    /**
     * Notification switch. Its listener is attached only after loadDeviceInfo sets the first
     * checked state, so that first state sends no request.
     */
    @BindView(R.id.switch_ring)
    Switch mSwitchRing;

    @BindView(R.id.rl_backlight_mode)
    RelativeLayout backlightModeRL;

    @BindView(R.id.switch_backlight_mode)
    Switch backlightModeSwitch;

    @BindView(R.id.tv_device_name)
    TextView deviceName;

    @BindView(R.id.navi_ring_volume_value)
    TextView mRingVolumeValue;

    @BindView(R.id.navi_timezone)
    TextView mTimezoneTV;

    @BindView(R.id.device_status_progressbar)
    SpinKitView mStatusProgressbar;

    @BindView(R.id.device_status)
    TextView mStatusTV;

    @BindView(R.id.cloud_storage_days_cycle_txt)
    TextView cloudStorageDaysCycleTxt;

    @BindView(R.id.cloud_storage_days_txt)
    TextView cloudStorageDaysTxt;

    @BindView(R.id.cloud_storage_days_cycle_img)
    ImageView cloudStorageDaysCycleImg;


    @BindView(R.id.tv_icloud_days)
    TextView cloudStorageDayTxt;

    @BindView(R.id.segment_view)
    ICloudCircleProgressView cirView;

    @BindView(R.id.tv_icloud_sub_title)
    TextView cloudStorageTotalDaysTxt;

    @BindView(R.id.tv_icloud_total_days)
    TextView cloudStorageTotalLeftDaysTxt;

    @BindView(R.id.rl_icloud_history_layout)
    RelativeLayout icloudHistoryLayout;

    @BindView(R.id.rl_icloud_free_layout)
    RelativeLayout icloudFreeLayout;

    @BindView(R.id.tv_icloud_free_days)
    TextView icloudFreeTxt;


    @BindView(R.id.tv_icloud_history_days)
    TextView icloudHistoryTxt;

    @BindView(R.id.tv_icloud_free_title)
    TextView icloudFreeTitleTxt;

    @BindView(R.id.ll_icloud_storage_layout)
    LinearLayout icloudStorageLayout;

    @BindView(R.id.navi_bg)
    ImageView mCover;

    @BindView(R.id.navi_device_type_img)
    ImageView mDeviceTypeImg;

    @BindView(R.id.device_status_layout)
    RelativeLayout mStatusViews;

    @BindView(R.id.ll_icloud_service_all_layout)
    LinearLayout icloudServiceAllLayout;

    @BindView(R.id.ll_icloud_service_layout)
    LinearLayout icloudServiceLayout;

    @BindView(R.id.item_cloud_storage_service_images)
    ImageView cloudStorageUpIcon;




    /**
     * Copy of the device serial, used as the DeviceSettingsStore key and passed to DeviceApi
     * calls.
     */
    String deviceUuid;
    /**
     * Parcelable from the activity intent. The receiver mutates it in place when the device list,
     * name, volume or time zone changes.
     */
    Device device;
    /**
     * Upgrade target versions and download URL, set only when the intent carries them. A non-empty
     * firmwareVersion is what allows the upgrade button to appear, and ACTION_UPGRADE_FINISHED
     * clears it.
     */
    String mcuVersion;
    String firmwareVersion;
    String downloadUrl;
    /**
     * True when the upgrade must run without asking. It is set by FORCE_UPGRADE or a server state
     * of 1, passed to OTAUpgrade, and makes onUpgradeClick skip the confirm dialog.
     */
    boolean updateState;
    /**
     * Holds only the SD capacity mismatch dialog from showAlertDialog, so its isShowing guard and
     * onAlertCancel can reach it; the other dialogs use locals.
     */
    AlertDialog alertDialog;

    @BindView(R.id.scollViewDevice)
    NestedScrollView propertyScrollView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the root's layout_ attributes are not applied.
        // ButterKnife.bind must run before loadDeviceInfo because that method writes into the
        // bound views.
        View rootView = inflater.inflate(R.layout.navi_device_property, null);
        ButterKnife.bind(this, rootView);
        // Must come first, because it sets device and deviceUuid, which registerReceivers'
        // handlers, fetchStatus and onResume all read.
        loadDeviceInfo();//加载设备的基本信息
        registerReceivers();//注册消息接口
        // The upgrade-state query runs only in MODE_NORMAL, matching the mode check that gates the
        // upgrade button.
        if (DoorbellApplication.appMode == DoorbellApplication.MODE_NORMAL) {
            fetchStatus();
        }
        return rootView;
    }
    /**
     * Message 1 sends a heartbeat for the device and re-posts itself every 3000 ms, so the loop
     * runs until removeMessages(1) in the format-result broadcast or onDestroy clears the queue.
     * The runnables posted by getBattery and setRingModeDelayed share this queue.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                DeviceApi.sendHeartbeat(PrefsUtils.getString(getActivity(), "login_username", ""), device.getSn());
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    };

    /**
     * Clears every pending message and runnable, including the heartbeat loop, the battery
     * fallback and any delayed ring request, so none of them run against a destroyed page. The
     * receiver registered in onCreateView is unregistered here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(deviceReceiver);
    }

    @BindView(R.id.navi_purchase_recyclerview)
    RecyclerView recycleView;

    @BindView(R.id.ll_bottom_purchase_layout)
    LinearLayout purchaseLayout;

    /**
     * Created on first need by showLowBatteryDialog and closed by its close button.
     */
    Dialog lowBatteryDialog;
    /**
     * batteryRequested marks a user-started refresh. batteryReported makes sure the first
     * ACTION_BATTERY_LEVEL after that refresh disconnects the device only once.
     */
    boolean batteryRequested = false;
    boolean batteryReported = false;
    /**
     * Fallback posted five seconds after a refresh tap. It draws the cached level, or the device's
     * own level when nothing is cached, which also ends the spinner. The ACTION_BATTERY_LEVEL
     * branch cancels it when a real reading arrives.
     */
    class BatteryRefreshTask implements Runnable{
        @Override
        public void run() {
            DeviceStatus deviceStatus = DeviceSettingsStore.getStatus(getActivity(), deviceUuid);
            if (deviceStatus != null) {
                updateBatteryLevel(deviceStatus.getBatteryLevel());
            } else {
                updateBatteryLevel(device.getBatteryLevel());
            }
        }
    }
    BatteryRefreshTask batteryRefreshTask = new BatteryRefreshTask();
    /**
     * Created only by setupRecycleView, when the device has cloud support; it is given queueItems,
     * which onCloudStorageInfo refills.
     */
    SkuUsageAdapter adapter = null;
    List<PurchaseItem> queueItems = new ArrayList<>();
    /**
     * Toggled by cloudStorageUsedView to show or hide the cloud service details and the purchase
     * list together.
     */
    boolean cloudServiceExpanded = true;
    /**
     * Keeps three decimals and drops a zero integer part: 61440 MB / 1024 gives "60.000", while
     * 512 / 1024 gives ".500".
     */
    DecimalFormat sizeFormat = new DecimalFormat("#.000");
    /**
     * Runs each time the page becomes visible again, for example after returning from a settings
     * screen, so cached Wi-Fi and battery values are redrawn and the properties are fetched again.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadDeviceProperties(device);

        DeviceStatus deviceStatus = DeviceSettingsStore.getStatus(getActivity(), device.getSn());
        if (deviceStatus != null) {
            mWiFiNameValue.setText(deviceStatus.getSsid());
            // Signal text from FileUtils followed by the raw value, for example "... (RSSI -55)".
            mWiFiStatusValue.setText(FileUtils.getSignalText(deviceStatus.getRssi(), getActivity()) + " (RSSI " + deviceStatus.getRssi()+")");
            // Stored before updateWifiIcon, which reads the rssi field rather than taking a
            // parameter.
            rssi = deviceStatus.getRssi();
            updateWifiIcon();
            // A cached BATTERY_UNKNOWN falls back to the level carried in the device parcel
            // instead of showing "-".
            if (deviceStatus.getBatteryLevel() == DoorbellApplication.BATTERY_UNKNOWN) {
                updateBatteryLevel(device.getBatteryLevel());
            } else {
                updateBatteryLevel(deviceStatus.getBatteryLevel());
            }
        } else {
            updateBatteryLevel(device.getBatteryLevel());
        }
    }

    // Caches the device properties locally, then refreshes the battery and storage views.
    private void loadDeviceProperties(Device targetDevice) {
        // The UI work in this callback goes through runOnUiThread. The cache writes use
        // getActivity(), so the attached check below must come before them.
        DoorbellServerApi.Companion.getInstance().getDeviceProperties(getActivity(), targetDevice.getSn(), new ApiCallback() {
            @Override
            public void onResult(int status, @Nullable Object bodyString) {
                // The loading dialog is dismissed whatever the outcome, because callers may have
                // shown it before this request.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> LoadingDialog.dismiss());
                }
                // The body is expected to be a JSONObject or null. A null body skips the caching
                // and only refreshes the storage rows below.
                JSONObject result = (JSONObject) bodyString;
                if (result != null) {
                    try {
                        if (result.has("properties") && result.getJSONObject("properties") != null) {
                            JSONObject properties = result.getJSONObject("properties");
                            // If the page has already detached, the method returns before any
                            // caching and also skips the storage refresh at the end.
                            if (getActivity() == null) {
                                return;
                            }
                            Logger.debug("JJJJ", "" + properties.toString());
                            // The whole properties object is saved first. The branches below then
                            // mirror single keys into PrefsUtils under "DEVICE_PIR_" plus serial
                            // plus key, and remove keys that are absent, so stale values do not
                            // survive a device that stopped reporting them.
                            DeviceSettingsStore.saveProperties(getActivity(), targetDevice.getSn(), properties);
                            if (properties.has("nn_sens")) {
                                int value = properties.getInt("nn_sens");
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "nn_sens", value);
                            } else {
                                PrefsUtils.remove(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "nn_sens");
                            }
                            // pir_duration is read only when PIR is present. Without PIR, products
                            // for which hasDefaultPir returns true get 130 and the others lose the
                            // key, and the duration key is always removed.
                            if (properties.has("PIR")) {
                                int value = properties.getInt("PIR");
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn(), value);
                                if (properties.has("pir_duration")) {
                                    targetDevice.setPirDuration(properties.getInt("pir_duration"));
                                    PrefsUtils.putInt(getActivity(), "DEVICE_PIR_DURATION_" + targetDevice.getSn(),
                                            properties.getInt("pir_duration"));
                                } else {
                                    PrefsUtils.remove(getActivity(), "DEVICE_PIR_DURATION_" + targetDevice.getSn());
                                }
                            } else {
                                if (DoorbellApplication.hasDefaultPir(targetDevice.getProductName())) {
                                    PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn(), 130);
                                } else {
                                    PrefsUtils.remove(getActivity(), "DEVICE_PIR_" + targetDevice.getSn());
                                }
                                PrefsUtils.remove(getActivity(), "DEVICE_PIR_DURATION_" + targetDevice.getSn());
                            }
                            // A reported level is written to the store and the device, and then
                            // broadcast. This fragment's own receiver also picks up the broadcast,
                            // which cancels the battery fallback and, after a user refresh,
                            // disconnects the device.
                            if (properties.has("battery_level")) {
                                int level = properties.getInt("battery_level");
                                DeviceSettingsStore.saveBatteryLevel(getActivity(), device.getSn(), level);
                                device.setBatteryLevel(level);
                                Intent intent = new Intent(DoorbellApplication.ACTION_BATTERY_LEVEL);
                                intent.putExtra("udid", targetDevice.getSn());
                                intent.putExtra("battery_level", level);
                                getActivity().sendBroadcast(intent);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> updateBatteryLevel(level));
                                }
                            }
                            if (properties.has("nn_sens")) {
                                int value = properties.getInt("nn_sens");
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "nn_sens", value);
                            } else {
                                PrefsUtils.remove(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "nn_sens");
                            }
                            if (properties.has("c_night_mode")) {
                                int value = properties.getInt("c_night_mode");
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "c_night_mode", value);
                            } else {
                                PrefsUtils.remove(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "c_night_mode");
                            }
                            if (properties.has("bs_track_mode")) {
                                int value = properties.getInt("bs_track_mode");
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "bs_track_mode", value);
                            } else {
                                PrefsUtils.remove(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "bs_track_mode");
                            }
                            // When nn_label is missing, products for which hasDefaultNnLabel
                            // returns true get 1 and the others lose the key. motion_enable below
                            // follows the same pattern using hasDefaultMotion.
                            if (properties.has("nn_label")) {
                                int value = properties.getInt("nn_label");
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "nn_label", value);
                            } else if (DoorbellApplication.hasDefaultNnLabel(targetDevice.getProductName())) {
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "nn_label", 1);
                            } else {
                                PrefsUtils.remove(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "nn_label");
                            }
                            if (properties.has("motion_enable")) {
                                int value = properties.getInt("motion_enable");
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "motion_enable", value);
                            } else if (DoorbellApplication.hasDefaultMotion(device.getProductName())) {
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "motion_enable", 1);
                            } else {
                                PrefsUtils.remove(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "motion_enable");
                            }
                            if (properties.has("reverse_video")) {
                                int value = properties.getInt("reverse_video");
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "reverse_video", value);
                            } else {
                                PrefsUtils.remove(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "reverse_video");
                            }
                            if (properties.has("guard_position")) {
                                int value = properties.getInt("guard_position");
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "guard_position", value);
                            } else {
                                PrefsUtils.remove(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "guard_position");
                            }
                            // The raw value goes through ValueConverter.convert and is then
                            // floored, so a converted 7.9 is stored as 7. A missing key stores 10.
                            // light_leve below is handled the same way.
                            if (properties.has("bulb_sensor")) {
                                int value = (int) Math.floor(ValueConverter.convert(Float.valueOf(properties.getInt("bulb_sensor"))));
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "bulb_sensor", value);
                            } else {
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "bulb_sensor", 10);
                            }
                            if (properties.has("light_leve")) {
                                int value = (int) Math.floor(ValueConverter.convert(Float.valueOf(properties.getInt("light_leve"))));
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "light_leve", value);
                            } else {
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + targetDevice.getSn() + "light_leve", 10);
                            }
                            // This can only switch the backlight toggle on; a value of 0 or a
                            // missing key leaves its current state alone.
                            if (properties.has("wdr_enable") && properties.getInt("wdr_enable") == 1) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        backlightModeSwitch.setChecked(true);
                                    }
                                });
                            }
                            // Sent after all prefs are written, so screens that listen for it read
                            // values that are already up to date.
                            Intent intent = new Intent(DoorbellApplication.ACTION_DEVICE_PROPERTIES_LOADED);
                            intent.putExtra("sn", targetDevice.getSn());
                            getActivity().sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Refreshed whether or not the properties loaded, so versions and SD card text
                // always come from the latest cached status, while the page is still attached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (getActivity() != null) updateStorageInfo();
                    });
                }
            }
        });
    }

    /**
     * Makes sure only one heartbeat is sent per battery refresh when
     * ACTION_DEVICE_STATE_FAST_STREAMING arrives; getBattery resets it.
     */
    boolean fastStreamingStarted = false;
    /**
     * Sends the given notification mode to the server through setNotification. The result is
     * routed through onNotificationSet to onNotificationResult, which either confirms the new
     * ringMode or reverts the switch.
     */
    private void requestBattery(int mode) {
        DoorbellServerApi.Companion.getInstance().setNotification(getActivity(),device.getSn(),mode,((status, bodyString) -> {
            onNotificationSet(status,bodyString);
        }));
    }



    /**
     * Only the close button calls this. lowBatteryShown stays true, so the dialog does not return
     * while this fragment instance lives.
     */
    private void dismissLowBatteryDialog(View btn) {
        lowBatteryDialog.dismiss();
    }

    /**
     * Used as the deleteDevice callback. On status 0 it shows a toast and finishes the hosting
     * activity; any other status keeps the page and shows a server error.
     */
    private void onFormatResult(final int statusCode, final Object bodyString) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                if (statusCode == 0) {
                    Toast.makeText(getActivity(), R.string.device_format_succeed, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), R.string.failed_request_server, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The loading dialog shown here is dismissed by onFormatResult when deleteDevice answers.
     */
    private void onDeleteDeviceConfirm(DialogInterface dialog, int arg1) {
        LoadingDialog.show(getActivity(), R.string.loading);
        DoorbellServerApi.Companion.getInstance().deleteDevice(getActivity(), device, (status, bodyString) -> {
            onFormatResult(status,bodyString);
        });
    }

    /**
     * Only a device with status 2 is sent the format command. The heartbeat loop then starts 1.5 s
     * later and keeps the connection alive until ACTION_FORMAT_SDCARD_RESULT stops it and
     * dismisses the loading dialog.
     */
    private void onFormatSDCardConfirm(DialogInterface dialog, int which) {
        if (device.getStatus() == 2) {
            LoadingDialog.show(getActivity(), R.string.loading);
            DeviceApi.formatSdCard(deviceUuid);
            handler.sendEmptyMessageDelayed(1, 1500L);
        } else {
            Toast.makeText(getActivity(), R.string.device_own_by_admin, Toast.LENGTH_LONG).show();
        }
    }

    private void onAlertCancel(DialogInterface dialog, int which) {
        alertDialog.dismiss();
    }

    /**
     * Status 0 is treated as offline and blocks the upgrade; any other status opens OTAUpgrade.
     */
    private void onUpgradeConfirm(DialogInterface dialog, int which) {
        if (device.getStatus() != 0) {
            startOTAUpgrade();
            return;
        }
        Toast.makeText(getActivity(), R.string.device_offline_warning, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the UI thread through postCloudStorageInfo and does nothing unless status is 0.
     * info, left_days, cycle_days and service_days are required: if one is missing, a
     * JSONException skips every later view update.
     */
    private void onCloudStorageInfo(final int status, final Object bodyString) {
        if(status == 0){
            try{
                JSONObject jsonObject = (JSONObject) bodyString;
                String info = jsonObject.getString("info");
                int isFree = jsonObject.has("is_free") ? jsonObject.getInt("is_free") : 0;
                int leftDays = jsonObject.getInt("left_days");
                int cycleDays = jsonObject.getInt("cycle_days");
                int serviceDays = jsonObject.getInt("service_days");
                // Read when present but not used further in this method.
                String osPayId = "";
                if(jsonObject.has("os_pay_id")){
                    osPayId = jsonObject.getString("os_pay_id");
                }
                cloudStorageDaysTxt.setText(String.valueOf(leftDays));
                cloudStorageTotalLeftDaysTxt.setText(String.format(getString(R.string.service_days), leftDays));
                cloudStorageTotalDaysTxt.setText(String.valueOf(serviceDays));
                cloudStorageDaysCycleTxt.setText(String.valueOf(cycleDays));
                int bgId = 0;
                // The plan length chooses the colors and the ring style. For example, service_days
                // 30 with left_days 12 falls to the monthly branch, so bgId is 1 and the ring
                // shows "12" out of 30. 180 gives bgId 2 and 365 gives bgId 3.
                if(serviceDays == 365){
                    cloudStorageDaysTxt.setTextColor(getResources().getColor(R.color.cloud_days_one_year));
                    cloudStorageDaysCycleTxt.setTextColor(getResources().getColor(R.color.cloud_days_one_year));
                    cloudStorageDayTxt.setTextColor(getResources().getColor(R.color.cloud_days_one_year));
                    cloudStorageDaysCycleImg.setBackground(getResources().getDrawable(R.drawable.icloud_days_cycle_year_bg));
                    bgId = 3;
                }else if(serviceDays == 180){
                    cloudStorageDaysTxt.setTextColor(getResources().getColor(R.color.cloud_days_half_year));
                    cloudStorageDaysCycleTxt.setTextColor(getResources().getColor(R.color.cloud_days_half_year));
                    cloudStorageDayTxt.setTextColor(getResources().getColor(R.color.cloud_days_half_year));
                    cloudStorageDaysCycleImg.setBackground(getResources().getDrawable(R.drawable.icloud_days_cycle_bg));
                    bgId = 2;
                }else{
                    cloudStorageDaysTxt.setTextColor(getResources().getColor(R.color.cloud_days_one_month));
                    cloudStorageDaysCycleTxt.setTextColor(getResources().getColor(R.color.cloud_days_one_month));
                    cloudStorageDayTxt.setTextColor(getResources().getColor(R.color.cloud_days_one_month));
                    cloudStorageDaysCycleImg.setBackground(getResources().getDrawable(R.drawable.icloud_days_cycle_month_bg));
                    bgId = 1;
                }

                cirView.setValue(String.valueOf(leftDays),serviceDays).setColorStyle(bgId);


                // A device with landing page 1, or a free plan, shows only the history block;
                // otherwise only the storage block is shown. The free block stays hidden in both
                // cases.
                if(device.getLandingPage() == 1 || isFree == 1){
                        icloudStorageLayout.setVisibility(View.GONE);
                        icloudFreeLayout.setVisibility(View.GONE);
                        icloudHistoryLayout.setVisibility(View.VISIBLE);
                }else{
                    icloudStorageLayout.setVisibility(View.VISIBLE);
                    icloudFreeLayout.setVisibility(View.GONE);
                    icloudHistoryLayout.setVisibility(View.GONE);
                }

                icloudFreeTxt.setText(String.valueOf(cycleDays));
                icloudHistoryTxt.setText(String.valueOf(cycleDays));
                icloudFreeTitleTxt.setText(info);

                // The queue is rebuilt from scratch on each response. PurchaseItem fields are
                // reused to carry it: info goes into the order number, cycle_days into the
                // quantity, service_days into the status and os_pay_id into the purchase token.
                queueItems.clear();

                if(jsonObject.has("queue")){
                    JSONArray queueInfo = jsonObject.getJSONArray("queue");
                    if(queueInfo != null && queueInfo.length() > 0){
                        for(int i=0;i<queueInfo.length();i++){
                            PurchaseItem purchaseItem = new PurchaseItem();
                            JSONObject purchaseInfo = (JSONObject) queueInfo.get(i);
                            if(purchaseInfo.has("info")){
                                purchaseItem.setOrderNumber(purchaseInfo.getString("info"));
                            }
                            if(purchaseInfo.has("cycle_days")){
                                purchaseItem.setQuantity(purchaseInfo.getInt("cycle_days"));
                            }
                            if(purchaseInfo.has("service_days")){
                                purchaseItem.setStatus(purchaseInfo.getInt("service_days"));
                            }
                            if(purchaseInfo.has("os_pay_id")){
                                purchaseItem.setPurchaseToken(purchaseInfo.getString("os_pay_id"));
                            }
                            queueItems.add(purchaseItem);
                        }
                    }
                }

                // adapter is non-null here, because this response only comes from the request made
                // at the end of setupRecycleView, after the adapter is assigned.
                if(queueItems.size() > 0){
                    adapter.notifyDataSetChanged();
                }

                // Landing page 1 hides the purchase queue list entirely.
                if(device.getLandingPage() == 1){
                    recycleView.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * A response that arrives after the page has detached is dropped.
     */
    private void postCloudStorageInfo(final int statusCode, final Object bodyString) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(() -> onCloudStorageInfo(statusCode, bodyString));
        }
    }
    /**
     * Shows the fixed "upgrade now" label under the same conditions used elsewhere for the upgrade
     * button: a known target firmware, normal mode and a product that is not a Z20.
     */
    private void updateUpgradeButton() {
        if (!TextUtils.isEmpty(firmwareVersion) && DoorbellApplication.appMode == DoorbellApplication.MODE_NORMAL && !DoorbellApplication.isZ20(device.getProductName())) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            mUpgradeBtn.setText(R.string.upgrade_now);
        } else {
            mUpgradeBtn.setVisibility(View.GONE);
        }
    }
    /**
     * With 1 to 7 cloud days left, the value reads as a day count and the title is empty. Above 7
     * days, the title becomes the expiry label and the value becomes the first space-separated
     * part of getCloudExpireTime, but only if that string has at least two parts. Zero or fewer
     * days hides both views.
     */
    private void updateServiceText(){
        if(device.getCloudDays() > 0){
            String serviceValue = String.format(getString(R.string.service_days), device.getCloudDays());
            String serviceTitle = "";
            if(device.getCloudDays() > 7){
                serviceTitle = getString(R.string.cloud_storage_expiry_tips)+":";
                String tips = device.getCloudExpireTime();
                if(tips != null && tips.length() > 1){
                    String[] items = tips.split(" ");
                    if(items != null && items.length > 1){
                        serviceValue = items[0];
                    }
                }

            }
            mCloudStorageServiceTitle.setText(serviceTitle);
            mCloudStorageServiceValue.setText(serviceValue);
            mCloudStorageServiceValue.setVisibility(View.VISIBLE);
            mCloudStorageServiceTitle.setVisibility(View.VISIBLE);
        }else{
            mCloudStorageServiceValue.setVisibility(View.GONE);
            mCloudStorageServiceTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes are treated as megabytes. For example, total 61440 and free 800 give "/60.000GB" and
     * "800MB", and free 2048 gives "2.000GB". Versions and MAC are refreshed whether or not a
     * cached status exists.
     */
    private void updateStorageInfo(){
        DeviceStatus deviceStatus = DeviceSettingsStore.getStatus(getActivity(), deviceUuid);
        if (deviceStatus != null) {
            if(device.hasSdCard()){
                int totalTV = deviceStatus.getSdTotal();
                int remain = deviceStatus.getSdRemain();
                // Both values zero or below means no card is inserted, so the total reads "no SD
                // card" and the free text is cleared.
                if(totalTV <= 0 && remain <= 0){
                    mSDCardTotal.setText(R.string.no_SD_card);
                    mSDCardRemain.setText("");
                }else{
                    // Free space larger than the total leaves the old texts in place. Only an
                    // owner is offered the format prompt from showAlertDialog.
                    if (remain > totalTV) {
                        if (device.isOwner()) {
                            showAlertDialog();
                        }
                    } else {
                        String totalTxt = "0GB";
                        String remainTxt = "0GB";
                        // On a formatting failure the texts fall back to "0GB".
                        try {
                            totalTxt = sizeFormat.format((totalTV / 1024F)) + "GB";
                            if(remain >= 1024){
                                remainTxt = sizeFormat.format((remain / 1024F)) + "GB";
                            }else{
                                remainTxt = remain + "MB";
                            }
                        }catch(Exception e){

                        }
                        mSDCardTotal.setText("/" + totalTxt);
                        mSDCardRemain.setText(remainTxt);
                    }
                }
            }

            mMCUVersion.setText(device.getMcuVersion());
            mFirmwareVersion.setText(device.getFirmwareVersion());
            mMacAddressValue.setText(device.getMac());
        } else {
            mFirmwareVersion.setText(device.getFirmwareVersion());
            mMCUVersion.setText(device.getMcuVersion());
            mMacAddressValue.setText(device.getMac());
        }


        // Here the button shows the update label plus the target version. A forced upgrade
        // replaces that with "upgrade now" and marks updateState, so a click goes straight to
        // OTAUpgrade.
        if (!TextUtils.isEmpty(firmwareVersion) && DoorbellApplication.appMode == DoorbellApplication.MODE_NORMAL && !DoorbellApplication.isZ20(device.getProductName())) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            if(device.getState() == FORCE_UPGRADE){
                updateState = true;
                updateUpgradeButton();
            }else {
                mUpgradeBtn.setText(getResources().getString(R.string.update_text) + " " + firmwareVersion);
            }
        }
    }

    /**
     * Only the owner may rename; others get the not-active warning.
     */
    @OnClick(R.id.rename_device)
    void changeDeviceName() {

        if (device.isOwner()) {
            Intent intent = new Intent(getActivity(), RenameDevice.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.device_not_active_warning, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The expanded and collapsed states flip the details, the purchase layout and the arrow icon
     * together.
     */
    @OnClick(R.id.ll_bottom_view)
    void cloudStorageUsedView(){
        if(!cloudServiceExpanded){
            cloudServiceExpanded = true;
            icloudServiceAllLayout.setVisibility(View.VISIBLE);
            cloudStorageUpIcon.setImageResource(R.drawable.device_up_arrow);
            purchaseLayout.setVisibility(View.VISIBLE);
        }else{
            cloudServiceExpanded = false;
            icloudServiceAllLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.GONE);
            cloudStorageUpIcon.setImageResource(R.drawable.device_down_arrow);
        }
    }
    @OnClick(R.id.rl_copy_sn_icon)
    void copyDeviceSN(){
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = ClipData.newPlainText("text/plain", device.getSn()); // 创建一个剪切板对象。
        cm.setPrimaryClip(clipData); // 将剪切板对象设置到剪切板内容中去。
        Toast.makeText(getActivity(), R.string.copy_ok, Toast.LENGTH_LONG).show();

    }
    /**
     * Requires "DEVICE_EXTRA" in the hosting activity's intent and also sets the application-wide
     * currentDeviceSn. The upgrade extras are taken only when a download URL comes with at least
     * one version.
     */
    void loadDeviceInfo() {

        Intent intent = getActivity().getIntent();
        device = intent.getParcelableExtra("DEVICE_EXTRA");
        DoorbellApplication.currentDeviceSn = device.getSn();
        deviceUuid = device.getSn();
        deviceName.setText(device.getName());
        if ((intent.hasExtra("MCU_VER_EXTRA") || intent.hasExtra("FIRMWARE_VER_EXTRA")) && intent.hasExtra("DOWNLOAD_URL_EXTRA")) {
            mcuVersion = intent.getStringExtra("MCU_VER_EXTRA");
            firmwareVersion = intent.getStringExtra("FIRMWARE_VER_EXTRA");
            downloadUrl = intent.getStringExtra("DOWNLOAD_URL_EXTRA");
            // The listener removes itself on its first call, so the page scrolls to the bottom
            // only once, after the first layout. The post lets the scroll run after that layout
            // pass has finished.
            propertyScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    propertyScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    propertyScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            propertyScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                        }
                    });
                }
            });
        }
        // Only cloud-capable devices build the purchase list, and setupRecycleView also starts the
        // cloud storage request. The old cloud label is hidden in both branches.
        if(device.getCloudSupport() == 1) {
            setupRecycleView();
            mCloudStorageLabel.setVisibility(View.GONE);
            icloudServiceLayout.setVisibility(View.VISIBLE);
        }else{
            mCloudStorageLabel.setVisibility(View.GONE);
            icloudServiceLayout.setVisibility(View.GONE);
        }
        // The top ad row is shown only when the device asks for it and is not in a forced upgrade.
        if(device.getShowAd() == 1 && device.getState() != FORCE_UPGRADE) {
            mTopADViews.setVisibility(View.VISIBLE);
        }
        updateServiceText();
        if(!TextUtils.isEmpty(device.getTimezone())){
            mTimezoneViews.setVisibility(View.VISIBLE);
            mTimezoneTV.setText(device.getTimezone());
        }

        if(device.hasRingVolume()){
            mRingVolumeValue.setText(device.getRingVolume() + "%");
        }else{
            mRingVolumeViews.setVisibility(View.GONE);
        }
        // The product name is compared in lower case, so any casing of "via-db-v6" shows the
        // notify row, as do products accepted by supportsNotify and Z20 products.
        if(device.getProductName().toLowerCase(Locale.US).equals("via-db-v6") || DoorbellApplication.supportsNotify(device.getProductName())){
            mNotifyViews.setVisibility(View.VISIBLE);
        }
        if (DoorbellApplication.isZ20(device.getProductName())) {
            mNotifyViews.setVisibility(View.VISIBLE);
        }

        if(DoorbellApplication.hidesBatteryRefresh(device.getProductName())){
            mGetBattery.setVisibility(View.GONE);
        }

        mUUIDNum.setText(deviceUuid);
        mAPPVersion.setText(DoorbellApplication.appVersion);
        if (device.getState() == FORCE_UPGRADE) {
            updateState = true;
            updateUpgradeButton();
        }

        mFormatSDCardViews.setVisibility(device.hasSdCard() ? View.VISIBLE : View.GONE);
        mSDCardRemainViews.setVisibility(device.hasSdCard() ? View.VISIBLE : View.GONE);
        // Modes 1, 3 and 255 show the switch as on; 0, 2 and any other value show it off.
        ringMode = device.getNotificationMode();
        if(ringMode == 1 || ringMode == 3 || ringMode == 255){
            mSwitchRing.setChecked(true);
        }else{
            mSwitchRing.setChecked(false);
        }

        // Attached after setChecked above, so the initial state does not trigger a server request.
        mSwitchRing.setOnCheckedChangeListener((button,check) -> {
            onRingSwitchChanged(button,check);
        });


        String prodName = device.getProductName();
        // The product's default image is used both while the cover loads and when loading fails.
        RequestOptions p = new RequestOptions();
        p.placeholder(DoorbellApplication.getDefaultImage(prodName,false));
        p.error(DoorbellApplication.getDefaultImage(prodName,false));
        Glide.with(this)
                .load(device.getCoverUrl())
                .apply(p)
                .into(mCover);
        updateStatusView();

        RequestOptions p1 = new RequestOptions();
        // Both options are chosen by usesAltTypeIcon and resolve to the same drawable for a given
        // product.
        p1.placeholder(DoorbellApplication.usesAltTypeIcon(device.getProductName()) ? 2131624126 : 2131624125);
        p1.error(!DoorbellApplication.usesAltTypeIcon(device.getProductName()) ? 2131624125 : 2131624126);
        Glide.with(this)
                .load(device.getTypeImageUrl())
                .apply(p1)
                .into(mDeviceTypeImg);

        // Products without a battery hide the whole battery row, whatever level is reported later.
        if (DoorbellApplication.hasNoBattery(device.getProductName())) {
            batteryViews.setVisibility(View.GONE);
        }
    }

    /**
     * ringMode is the notification mode last sent or loaded. previousRingMode is kept so a failed
     * request can restore it. ignoreRingChange marks the next switch callback as caused by code.
     */
    int ringMode = 0;
    int previousRingMode = 0;
    boolean ignoreRingChange = false;
    /**
     * Turning the switch on sets the low bit and turning it off clears it, with 255 treated like
     * 3. For example, on takes 0 to 1 and 2 to 3, and off takes 1 to 0 and 3 or 255 to 2.
     * revertRingSwitch sets ignoreRingChange so that its own setChecked call is swallowed here.
     */
    private void onRingSwitchChanged(CompoundButton button, boolean check){
        if(ignoreRingChange){
            ignoreRingChange = false;
            return;
        }

        // Saved before the change so revertRingSwitch can restore it if the server rejects the new
        // mode.
        previousRingMode = ringMode;
        if(check){
            if(ringMode == 0){
                ringMode = 1;
            }else if(ringMode == 1){
                //不变
            }else if(ringMode == 2){
                ringMode = 3;
            }else if(ringMode == 255 || ringMode == 3){
                ringMode = 3;
            }
        }else{
            if(ringMode == 0){
                ringMode = 0;
            }else if(ringMode == 1){
                ringMode = 0;
            }else if(ringMode == 2){
                //不变
                ringMode = 2;
            }else if(ringMode == 255 || ringMode == 3){
                ringMode = 2;
            }
        }
        setRingModeDelayed(ringMode);
    }

    /**
     * Shows the loading dialog, then sends the mode through requestBattery one second later on the
     * shared handler; onDestroy removes the send if it is still pending. The parameter hides the
     * field of the same name.
     */
    private void setRingModeDelayed(int ringMode){
        LoadingDialog.show(getActivity(), R.string.loading);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestBattery(ringMode);
            }
        }, 1000);
    }

    /**
     * Set once the dialog has been shown, so only the first low reading in this fragment's life
     * triggers it.
     */
    boolean lowBatteryShown = false;
    /**
     * The dialog is 280 by 320 dp and cannot be cancelled, so only its close button dismisses it.
     * Levels above 10 use the general low-battery text and logo, and levels of 10 or below use the
     * stronger ones: 15 shows low_battery_tips and 8 shows low_battery_tips_under_10.
     */
    private void showLowBatteryDialog(int batterylevel) {
        if(lowBatteryShown){
            return;
        }
        if (lowBatteryDialog != null && lowBatteryDialog.isShowing()) return;
        lowBatteryDialog = new Dialog(getActivity(), R.style.AppDialogTheme);
        lowBatteryDialog.setCancelable(false);
        RelativeLayout contentLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.record_report_format_dialog, null);
        lowBatteryDialog.setContentView(contentLayout);
        Window window = lowBatteryDialog.getWindow();
        WindowManager.LayoutParams paramsl = window.getAttributes();
        paramsl.width = DisplayUtils.dpToPx(getActivity(), 280);
        paramsl.height = DisplayUtils.dpToPx(getActivity(), 320);
        window.setAttributes(paramsl);
        window.setGravity(Gravity.CENTER);
        contentLayout.findViewById(R.id.record_report_close_dlg).setOnClickListener(view -> dismissLowBatteryDialog(view));

        TextView tips = (TextView)contentLayout.findViewById(R.id.record_report_text_label);
        tips.setText(batterylevel > 10 ? R.string.low_battery_tips : R.string.low_battery_tips_under_10);
        ImageView img = (ImageView)contentLayout.findViewById(R.id.record_report_logo);
        img.setImageResource(batterylevel > 10 ? R.drawable.low_battery_logo_view : R.drawable.battery_20_20);
        lowBatteryDialog.show();
        lowBatteryShown = true;
    }
    /**
     * The confirm button formats the card and starts the heartbeat loop like
     * onFormatSDCardConfirm, but without checking the device status. The format-result broadcast
     * then stops the loop and dismisses the loading dialog.
     */
    private void showAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) return;
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(getResources().getString(R.string.alert_dialog_hint));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadingDialog.show(getActivity(), R.string.loading);
                DeviceApi.formatSdCard(device.getSn());
                handler.sendEmptyMessageDelayed(1, 1500l);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> onAlertCancel(dialog, which));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    int rssi = 0;
    /**
     * An offline device (status 0) shows no signal. Otherwise, RSSI above -60 shows two bars: -55
     * gives wifi_2, while -60 or -70 gives wifi_1.
     */
    void updateWifiIcon() {
        if (device.getStatus() == 0) {
            mWifiSingleStatus.setImageResource(R.drawable.wifi_0);
        } else {
            mWifiSingleStatus.setImageResource(rssi > -60 ? R.drawable.wifi_2 : R.drawable.wifi_1);
        }
    }

    /**
     * The touch listener consumes every touch and nested scrolling is off, so the list cannot be
     * touched and the outer NestedScrollView does all the scrolling. The cloud storage request is
     * started last, after the adapter exists.
     */
    private void setupRecycleView(){
        adapter = new SkuUsageAdapter(queueItems);
        recycleView.setAdapter(adapter);
        LinearLayoutManager letterLayoutManager = new LinearLayoutManager(getContext());
        letterLayoutManager.setAutoMeasureEnabled(true);
        recycleView.setLayoutManager(letterLayoutManager);
        recycleView.setNestedScrollingEnabled(false);
        recycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        DoorbellServerApi.Companion.getInstance().getCloudStorageInfo(getActivity(),device.getSn(), (status, bodyString) -> {
            postCloudStorageInfo(status,bodyString);
        });

    }
    /**
     * Non-owner delete path, reached through deleteListener. Confirming calls deleteDevice, and a
     * success closes the activity.
     */
    void showDeleteDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.delete_dialog_hint));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                (dialog, which) -> onDeleteDeviceConfirm(dialog,which));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                (dialog, which) -> alertDialog.dismiss());
        alertDialog.show();
    }
    /**
     * A forced-upgrade device refuses formatting with the admin warning. Otherwise only the owner
     * reaches the confirm dialog. formatSDCard2 below applies the same rules to a second entry
     * point.
     */
    @OnClick(R.id.item_format_sdcard)
    void formatSDCard() {

        if (device.getState() != FORCE_UPGRADE) {
            if (device.isOwner()) {
                showFormatDialog();
            } else {
                Toast.makeText(getActivity(), 2131821143, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.device_own_by_admin, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.item_format_sdcard_two)
    void formatSDCard2() {

        if (device.getState() != FORCE_UPGRADE) {
            if (device.isOwner()) {
                showFormatDialog();
            } else {
                Toast.makeText(getActivity(), 2131821143, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.device_own_by_admin, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirming goes through onFormatSDCardConfirm, which checks the online status before sending
     * the format command.
     */
    void showFormatDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.format_dialog_hint));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                (dialog, which) -> onFormatSDCardConfirm(dialog,which));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                (dialog, which) -> alertDialog.dismiss());
        alertDialog.show();
    }
    /**
     * The fallback is posted on every tap, even when the device is not online, so the cached level
     * is redrawn after five seconds either way. Only an online device (status 2) gets a live
     * request, with the flags reset and the button swapped for the spinner.
     */
    @OnClick(R.id.tv_getbattery)
    void getBattery() {

        handler.postDelayed(batteryRefreshTask,5000);

        if (device.getStatus() == 2) {
            DeviceApi.requestBattery(device.getSn());
            batteryRequested = true;
            batteryReported = false;
            fastStreamingStarted = false;
            if (mGetBattery.getVisibility() == View.VISIBLE) {
                mGetBattery.setVisibility(View.GONE);
            }
            if (mLoadingForBattery.getVisibility() == View.GONE) {
                mLoadingForBattery.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Value of device.getState() that forces an upgrade. It blocks formatting and the ad row, and
     * makes the upgrade button skip its confirm dialog.
     */
    private static final int FORCE_UPGRADE = 6;

    /**
     * Restores the refresh button, hides the spinner and draws the icon and text. The cable and
     * hide checks run after updateBatteryText, so they win over the visibility it sets: an offline
     * cable-powered product shows only the cable icon.
     */
    private void updateBatteryLevel(int battery_level) {

        if(!DoorbellApplication.hidesBatteryRefresh(device.getProductName()) && mGetBattery.getVisibility() == View.GONE){
            mGetBattery.setVisibility(View.VISIBLE);
        }

        if(mLoadingForBattery.getVisibility() == View.VISIBLE){
            mLoadingForBattery.setVisibility(View.GONE);
        }

        mLoadingForBattery.setVisibility(View.GONE);
        mBatteryLevel.setVisibility(View.VISIBLE);
        mBatteryLevelImg.setImageResource(FileUtils.getBatteryIcon(battery_level, device));
        updateBatteryText(battery_level);
        if (device.getStatus() == 0 && DoorbellApplication.isCablePowered(device.getProductName())) {
            mBatteryLevel.setVisibility(View.GONE);
            mBatteryLevelImg.setImageResource(R.drawable.battery_cable);
        }  else if (DoorbellApplication.hidesBatteryLevel(device.getProductName())) {
            mBatteryLevel.setVisibility(View.GONE);
        }
    }

    /**
     * If bits 8 to 15 are zero, the low byte is read directly as a percentage and clamped to 100.
     * For example, 85 gives "85%" and 200 gives "100%"; only in this branch does a value below 20
     * open the low-battery dialog. Any other value is decoded by FileUtils.getBatteryPercent and
     * then clamped to 0 to 100.
     */
    private void updateBatteryText(int battery_level) {
        if(battery_level == DoorbellApplication.BATTERY_UNKNOWN) {
            mBatteryLevel.setText("-");
        }else{
            int batteryValue = (battery_level >> 8);
            if ((batteryValue & 255) == 0) {
                battery_level &= 255;
                if (battery_level < 0) {
                    battery_level = 0;
                }
                if (battery_level > 100) {
                    battery_level = 100;
                }
                mBatteryLevel.setText("" + battery_level + "%");
                if (battery_level < 20) {
                    showLowBatteryDialog(battery_level);
                }
                if(DoorbellApplication.hidesRawBatteryLevel(device.getProductName())){
                    mBatteryLevel.setVisibility(View.GONE);
                }else{
                    mBatteryLevel.setVisibility(View.VISIBLE);
                }

            } else {
                int level = FileUtils.getBatteryPercent(battery_level);
                if (level < 0) {
                    level = 0;
                }
                if (level > 100) {
                    level = 100;
                }
                mBatteryLevel.setText("" + level + "%");
                mBatteryLevel.setVisibility(View.VISIBLE);
                // Some products hide any level below 100; others hide the decoded level entirely.
                if(level < 100 && DoorbellApplication.hidesPartialBatteryLevel(device.getProductName())){
                    mBatteryLevel.setVisibility(View.GONE);
                }else if (DoorbellApplication.hidesEncodedBatteryLevel(device.getProductName())) {
                    mBatteryLevel.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The result goes through postUpgradeState to onUpgradeState on the UI thread, and can only
     * turn the upgrade into a forced one.
     */
    private void fetchStatus() {
        DoorbellServerApi.Companion.getInstance().getUpgradeState(getActivity(),
                device.getSn(), (statusCode, bodyString) -> {
                    postUpgradeState(statusCode,bodyString);
                });
    }
    /**
     * A forced upgrade shows the info badge. Otherwise, status -1 or 3 shows the spinner and makes
     * the text INVISIBLE, which keeps its space; 1 shows the info badge, 2 the success badge and
     * anything else the other badge. For Z20 products the block at the end overrides this: status
     * 1 shows the spinner and any other status hides the whole status area.
     */
    private void updateStatusView(){
        if(device.getState() == FORCE_UPGRADE){
            mStatusTV.setBackgroundResource(R.drawable.state_info_bg);
            mStatusTV.setVisibility(View.VISIBLE);
            mStatusViews.setVisibility(View.VISIBLE);
        }else{
            mStatusProgressbar.setVisibility(View.GONE);
            switch (device.getStatus()) {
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
                    mStatusTV.setBackgroundResource(R.drawable.state_info_bg);
                    mStatusTV.setVisibility(View.VISIBLE);
                    mStatusViews.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mStatusTV.setBackgroundResource(R.drawable.state_success_bg);
                    mStatusTV.setVisibility(View.VISIBLE);
                    mStatusViews.setVisibility(View.VISIBLE);
                    break;
                default:
                    if(DoorbellApplication.isZ20(device.getProductName())){
                        mStatusTV.setBackgroundResource(R.drawable.state_success_bg);
                    }else {
                        mStatusTV.setBackgroundResource(R.drawable.state_other_bg);
                    }
                    mStatusTV.setVisibility(View.VISIBLE);
                    mStatusViews.setVisibility(View.VISIBLE);
                    break;
            }
        }
        if(DoorbellApplication.isZ20(device.getProductName())){
            if (device.getStatus() == 1) {
                mStatusTV.setBackgroundResource(R.drawable.state_info_bg);
                mStatusProgressbar.setVisibility(View.VISIBLE);
                mStatusViews.setVisibility(View.VISIBLE);
            }else{
                mStatusViews.setVisibility(View.GONE);
                mStatusProgressbar.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.btn_navi_upgrade)
    void upgradeBtn() {
        onUpgradeClick();
    }


    /**
     * downloadUrl and the versions are null when the intent did not carry upgrade extras.
     * updateState tells OTAUpgrade whether the upgrade is forced.
     */
    private void startOTAUpgrade(){
        Intent intent = new Intent(getActivity(), OTAUpgrade.class);
        intent.putExtra("DEVICE_EXTRA", device);
        intent.putExtra("MCU_VER_EXTRA", mcuVersion);
        intent.putExtra("FIRMWARE_VER_EXTRA", firmwareVersion);
        intent.putExtra("DOWNLOAD_URL_EXTRA", downloadUrl);
        intent.putExtra("extra_upgrade_state", updateState);
        startActivity(intent);
    }

    /**
     * Only the owner may change the time zone; others get the not-active warning.
     */
    @OnClick(R.id.rl_timezone)
    void seTimeZone() {
        if (device.isOwner()) {
            Intent intent = new Intent(getActivity(), SettingDeviceTimeZone.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.device_not_active_warning, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This screen receives only the serial under "UUID_EXTRA" rather than the device parcel.
     */
    @OnClick(R.id.rl_led)
    void openFillLight() {
        if (device.isOwner()) {
            Intent intent = new Intent(getActivity(), SettingFillLight.class);
            intent.putExtra("UUID_EXTRA", deviceUuid);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), 2131821143, Toast.LENGTH_LONG).show();
        }
    }
    @OnClick(R.id.rl_network)
    void seNetwork() {
        openNetworkSettings();
    }

    /**
     * A forced upgrade, or one already marked by the server, opens OTAUpgrade directly. Any other
     * upgrade first asks for confirmation, and onUpgradeConfirm then checks that the device is not
     * offline.
     */
    void onUpgradeClick() {
            if(device.getState() == FORCE_UPGRADE) {
                updateState = true;
            }
            if (updateState) {
                startOTAUpgrade();
                return;
            }
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.update_text));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                (dialog, which) -> onUpgradeConfirm(dialog,which));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                (dialog, which) -> alertDialog.dismiss());
        alertDialog.show();
    }

    @OnClick(R.id.rl_set_ring_volume)
    void setRingVol(){
        Intent intent = new Intent(getActivity(), SettingDeviceVolume.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    @OnClick(R.id.rl_switch_to_cloudstorage)
    void toUpgradeCloudStorage(){
        Intent intent = new Intent(getActivity(), UpgradeSDCardToCloudStorage.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    @OnClick(R.id.go_to_cloudstorage_g1)
    void goCloudStorageService(){
    }

    @BindView(R.id.rl_top_ad_views)
    RelativeLayout mTopADViews;

    @BindView(R.id.rl_top_ad_de)
    ImageButton mTopADGo;

    /**
     * Z20 products go to the Wi-Fi setup flow in setting mode. For the others, connect type 0 does
     * nothing, connect type 1 while offline warns, status 1 shows the admin warning, and any other
     * case opens ChangeDeviceNetwork.
     */
    void openNetworkSettings() {
        if (device.isOwner()) {
            if (DoorbellApplication.isZ20(device.getProductName())) {
                Intent intent = new Intent(getActivity(), AddDeviceOpenNewWiFi.class);
                intent.putExtra(DoorbellApplication.EXTRA_SETTING_MODE, 1);
                intent.putExtra(DoorbellApplication.EXTRA_DEVICE_KIND, DoorbellApplication.DEVICE_KIND_Z20);
                intent.putExtra("isZ20", true);
                startActivity(intent);
            } else {
                if (device.getConnectType() == 0) {
                    return;
                }
                if (device.getConnectType() == 1 && device.getStatus() == 0) {
                    Toast.makeText(getActivity(), R.string.device_offline_warning, Toast.LENGTH_LONG).show();
                    return;
                }
                if (device.getStatus() == 1) {
                    Toast.makeText(getActivity(), R.string.device_own_by_admin, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), ChangeDeviceNetwork.class);
                intent.putExtra("DEVICE_EXTRA", device);
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), 2131821144, Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Only a content.state of 1 changes anything: it sets updateState and redraws the button. A
     * malformed body is caught and logged, and the loading dialog is dismissed in every case.
     */
    private void onUpgradeState(int statusCode, Object bodyString) {
        LoadingDialog.dismiss();
        if (statusCode == 0) {
            try {
                JSONObject jObject = (JSONObject) bodyString;
                JSONObject obj = jObject.getJSONObject("content");
                int state = obj.getInt("state");
                if (state == 1) {
                    updateState = true;
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(() -> refreshUpgradeButton());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A response that arrives after the page has detached is dropped.
     */
    private void postUpgradeState(int statusCode, Object bodyString) {
        if(getActivity() != null){
            getActivity().runOnUiThread(() -> onUpgradeState(statusCode, bodyString));
        }
    }

    private void refreshUpgradeButton() {
        updateUpgradeButton();
    }


    /**
     * Gives DeviceSettingActivity the delete action. The owner gets the full delete screen; anyone
     * else gets a simple confirm dialog.
     */
    public DeviceSettingActivity.SaveCallback getSaveCallback() {
        return deleteListener;
    }

    /**
     * Handles every action listed in registerReceivers. It runs on the main thread, so it updates
     * views directly, and each branch ignores events for other devices where the payload names
     * one.
     */
    class DeviceEventReceiver extends BroadcastReceiver {

        @SuppressLint("SuspiciousIndentation")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the owner reacts. The "result" extra is JSON carrying udid, err_no and
            // info.tf_volume. Success shows the whole capacity as free, or "no SD card" when
            // tf_volume is 0. Either way the heartbeat loop stops and the device is disconnected.
            // Parse errors are swallowed, but the loading dialog is still dismissed.
            if (DoorbellApplication.ACTION_FORMAT_SDCARD_RESULT.equals(intent.getAction())) {
                if (device.isOwner()) {
                    try {
                        String result = intent.getStringExtra("result");
                        JSONObject json = new JSONObject(result);
                        if (json.has("udid") && device.getSn().equals(json.getString("udid"))) {
                            int msg;
                            if (json.getInt("err_no") == 0) {
                                mSDCardRemain.setText(mSDCardTotal.getText().toString().replace("/", ""));
                                msg = R.string.format_sdcard_succeed;
                                if (json.getJSONObject("info").getInt("tf_volume") == 0) {
                                    mSDCardTotal.setText(getResources().getText(R.string.no_SD_card));
                                    mSDCardRemain.setText("");
                                    msg = R.string.no_SD_card;
                                }
                            } else {
                                if (json.getInt("err_no") == -3) {//没有tf卡
                                    msg = R.string.no_sd_card;
                                }else {
                                    msg = R.string.failed_request_server;
                                }
                            }
                            handler.removeMessages(1);
                            DeviceApi.disconnect(device.getSn());
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                    LoadingDialog.dismiss();
                }
            }




            else if (DoorbellApplication.ACTION_DEVICE_CHANGED.equals(intent.getAction())) {
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_LIST_UPDATED)) {
                // Copies the new status and state into this page's device. Upgrade status 1 or 2
                // clears updateState, hides the button and reports OTA state 0 to the server,
                // ignoring the reply. The Wi-Fi icon and status badge are then redrawn.
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        Device device2 = devices.get(i);
                        if (device2.getSn().equals(device.getSn())) {
                            device.setStatus(device2.getStatus());
                            device.setState(device2.getState());
                            if (device.getState() == FORCE_UPGRADE) {
                                updateUpgradeButton();
                            } else if (device2.getUpgradeStatus() == 2 || device2.getUpgradeStatus() == 1) {
                                updateState = false;
                                mUpgradeBtn.setVisibility(View.GONE);
                                DoorbellServerApi.Companion.getInstance().handleOtaState(getActivity(),device,0, (status, bodyString) -> {
                                });
                            }
                            updateWifiIcon();
                            updateStatusView();
                            break;
                        }
                    }
                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_UPGRADE_FINISHED)) {
                // Shows the versions that were the upgrade target, then clears firmwareVersion so
                // later checks keep the upgrade button hidden.
                mFirmwareVersion.setText(firmwareVersion);
                firmwareVersion = "";
                mMCUVersion.setText(mcuVersion);
                mUpgradeBtn.setVisibility(View.GONE);
            }else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                // For a non-owner whose top activity is DeviceProperties, a dialog titled with the
                // device name is shown before closing. The name is looked up through indexOf with
                // a Device carrying only the serial, so it depends on how Device compares itself.
                // Any other case closes the activity at once.
                String udid = intent.getStringExtra("udid");
                if (device.getSn().equals(udid)) {
                    if (!device.isOwner()) {
                        Activity mActivity = ActivityStack.getInstance().currentActivity();
                        if (mActivity != null && mActivity instanceof DeviceProperties) {

                            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                            String deviceTitle = "";
                            if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                                Device d = new Device();
                                d.setSn(udid);
                                int index = DoorbellApplication.deviceList.indexOf(d);
                                if (index >= 0) {
                                    d = DoorbellApplication.deviceList.get(index);
                                    deviceTitle = d.getName();
                                }
                            }
                            dialog.setTitle(getResources().getString(R.string.device_has_been_deleted) + deviceTitle);
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {
                            getActivity().finish();
                        }
                    } else {
                        getActivity().finish();
                    }
                }
            }

            else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {
                // Brings the upgrade button back, with the target version, under the usual gating
                // conditions.
                if (!TextUtils.isEmpty(firmwareVersion) && DoorbellApplication.appMode == DoorbellApplication.MODE_NORMAL && !DoorbellApplication.isZ20(device.getProductName())) {
                    mUpgradeBtn.setText(getResources().getString(R.string.update_text) + firmwareVersion);
                    mUpgradeBtn.setVisibility(View.VISIBLE);
                }
            } else if (DoorbellApplication.ACTION_DEVICE_RENAMED.equals(intent.getAction())) {
                String name = intent.getStringExtra("name");
                if (!TextUtils.isEmpty(name)) {
                    device.setName(name);
                    deviceName.setText(name);
                }
            } else if (DoorbellApplication.ACTION_RING_VOLUME_CHANGED.equals(intent.getAction())) {
                // A missing extra is treated as 100 percent.
                int ringVolume = intent.getIntExtra("ringVolume", 100);
                device.setRingVolume(ringVolume);
                mRingVolumeValue.setText(device.getRingVolume() + "%");
            } else if (DoorbellApplication.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                device.setTimezone(intent.getStringExtra("timezone"));
                mTimezoneTV.setText(device.getTimezone());
            } else if ("DEVICE_PROPERTIES_FINISH".equals(intent.getAction())) {
                getActivity().finish();
            } else if ("ACTION_DEVICE_STATE_FAST_STREAMING".equals(intent.getAction())) {
                // After a user battery refresh, the first fast-streaming event for this device
                // sends one heartbeat; later events in the same request are ignored.
                if (intent.hasExtra("sn") && device.getSn().equals(intent.getStringExtra("sn"))) {
                    if (!fastStreamingStarted && batteryRequested) {
                        DeviceApi.sendHeartbeat(PrefsUtils.getString(getActivity(), "login_username", ""), device.getSn());
                        fastStreamingStarted = true;
                    }
                }
            }else if (DoorbellApplication.ACTION_BATTERY_LEVEL.equals(intent.getAction())) {
                // Events for other devices are ignored. A real reading cancels the five-second
                // fallback, a missing level extra reads as 0, and after a user refresh the device
                // is disconnected once.
                String udid = intent.getStringExtra("udid");
                if (!device.getSn().equals(udid)) return;
                handler.removeCallbacks(batteryRefreshTask);
                int batteryValue = intent.getIntExtra("battery_level", 0);
                updateBatteryLevel(batteryValue);
                if (batteryRequested && !batteryReported) {
                    batteryReported = true;
                    DeviceApi.disconnect(device.getSn());
                }
            }else if (DoorbellApplication.ACTION_SET_PROPERTY_RESULT.equals(intent.getAction())) {
                // Only "set-property" results that carry properties are handled. They dismiss the
                // loading dialog, and a non-zero err_no ends silently. Success shows a toast
                // unless one of the properties is in the light_leve category.
                String data = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int err_no = json.getInt("err_no");
                        if (json.has("cmd") && json.has("properties") && json.get("cmd").equals("set-property")) {
                            LoadingDialog.dismiss();
                            if (err_no != 0) {

                                return;
                            }
                            boolean lighttype = false;
                            try{
                                JSONArray properties = json.getJSONArray("properties");
                                if (properties != null && properties.length() > 0) {
                                    for (int i = 0; i < properties.length(); i++) {
                                        JSONObject property = properties.getJSONObject(i);
                                        if(property.has("category") && property.getString("category").toString().equals("light_leve")){
                                            lighttype = true;
                                            break;
                                        }
                                    }
                                }
                            }catch (Exception e){

                            }

                            if(!lighttype) {
                                Toast.makeText(getActivity(), R.string.setting_push_ok, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (JSONException e) {

                    }
                }
            }


        }
    }


    /**
     * Single receiver instance, so onDestroy unregisters the same object registered in
     * onCreateView.
     */
    DeviceEventReceiver deviceReceiver = new DeviceEventReceiver();

    /**
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions. The app's own
     * sendBroadcast calls, including those made from this fragment, still arrive.
     */
    void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_FORMAT_SDCARD_RESULT);
        filter.addAction(DoorbellApplication.ACTION_DEVICE_CHANGED);
        filter.addAction(DoorbellApplication.ACTION_DEVICE_LIST_UPDATED);
        filter.addAction(DoorbellApplication.ACTION_UPGRADE_FINISHED);
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_DEVICE_UPDATE_ERROR");
        filter.addAction(DoorbellApplication.ACTION_DEVICE_RENAMED);
        filter.addAction(DoorbellApplication.ACTION_RING_VOLUME_CHANGED);
        filter.addAction(DoorbellApplication.ACTION_TIMEZONE_CHANGED);
        filter.addAction("DEVICE_PROPERTIES_FINISH");
        filter.addAction("ACTION_DEVICE_STATE_FAST_STREAMING");
        filter.addAction(DoorbellApplication.ACTION_BATTERY_LEVEL);
        filter.addAction(DoorbellApplication.ACTION_SET_PROPERTY_RESULT);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Stored for the host; setListener replaces any earlier value.
     */
    DeviceInfoListener listener;
    public void setListener(DeviceInfoListener listener) {
        this.listener = listener;
    }


    DeviceSettingActivity.SaveCallback deleteListener = new DeviceSettingActivity.SaveCallback() {
        @Override
        public void save() {
            if (device.isOwner()) {
                Intent intent = new Intent(getActivity(), DeleteDeviceActivity.class);
                intent.putExtra("DEVICE_EXTRA", device);
                startActivity(intent);
            } else {
                showDeleteDialog();
            }
        }
    };

    /**
     * Sets ignoreRingChange before setChecked, so the listener swallows the switch's own callback
     * and sends no new request. ringMode goes back to the value saved before the failed change.
     */
    void revertRingSwitch(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                ignoreRingChange = true;
                ringMode = previousRingMode;
                if(ringMode == 1 || ringMode == 3 || ringMode == 255){
                    mSwitchRing.setChecked(true);
                }else{
                    mSwitchRing.setChecked(false);
                }
                Toast.makeText(getActivity(), R.string.setting_push_failure, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * On success, other screens are told the new ringMode through ACTION_SET_NOTIFICATION. Any
     * non-zero status restores the previous mode and the switch.
     */
    private void onNotificationResult(final int statusCode) {
        LoadingDialog.dismiss();
        if (statusCode == 0) {
            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
            intent.putExtra("sn", device.getSn());
            intent.putExtra("notification", ringMode);
            getActivity().sendBroadcast(intent);
            Toast.makeText(getActivity(), R.string.setting_push_ok, Toast.LENGTH_LONG).show();
        } else {
            revertRingSwitch();
        }
    }

    /**
     * Moves the server reply onto the UI thread, because onNotificationResult touches views and
     * dialogs.
     */
    private void onNotificationSet(final int statusCode, final Object bodyString) {
        getActivity().runOnUiThread(() -> onNotificationResult(statusCode));
    }

}

/*
 * Shows the account's devices as a reorderable card list and keeps that list in step with the
 * server, the command socket and the rest of the app. On start the cards are drawn at once from
 * the last cached server response, then loadDevices fetches fresh data, and
 * handleDeviceListResponse applies account flags before parseDeviceArray rebuilds the shared
 * static deviceList. The first server response also goes through handleServerConfig, which points
 * the command socket, chat client and P2P session at the servers it names and connects them. A
 * private BroadcastReceiver patches single devices in place for status, battery, upgrade, LED and
 * unread-count events, and reloads the whole list for add, bind, unbind, reset and purchase
 * events. Much of the state is static and shared with other screens through DoorbellApplication,
 * ServerConfig, CommandSocket and the static getters here.
 */
package com.dravivia.doorbell.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import core.base.app.TimeFormats;
import app.net.callback.ApiCallback;
import app.link.command.SocketManager;
import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.activity.AddDeviceInputWiFiInfoForScanForTest;
import com.dravivia.doorbell.activity.AddDevicesByAr;
import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.activity.FeedbackActivity;
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnlineJs2;
import com.dravivia.doorbell.activity.LiveViewForArgus;
import com.dravivia.doorbell.activity.LiveViewForPanTiltDevice;
import com.dravivia.doorbell.activity.LiveViewForTwoWayIntercom;
import com.dravivia.doorbell.adapter.DeviceListAdapter;
import com.dravivia.doorbell.api.CommandSocket;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Advertisement;
import com.dravivia.doorbell.model.BadgeInfo;
import com.dravivia.doorbell.model.CloudSaleInfo;
import com.dravivia.doorbell.model.CloudStorageInfo;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceFeatures;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.model.ExpandItem;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.sth.presenter.ReportRetryPresenter;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.util.DialogHelper;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.OssUploader;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.DeviceTouchCallback;
import com.dravivia.doorbell.widget.ItemTouchListener;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.NpaGridLayoutManager;
import com.dravivia.onlinehelp.views.CustomerServiceCenter;
import com.dravivia.onlinehelp.views.FeedbackOnline;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainDeviceListFrag extends Fragment implements DeviceListAdapter.DeviceActionListener, DeviceListAdapter.ItemActionListener {

    /**
     * Created and registered in setupRecyclerView, and unregistered in onDestroy only when
     * Devices.exitRequested is false.
     */
    DeviceBroadcastReceiver receiver;
    /**
     * Static so other screens can reach the adapter through getDeviceAdapter; it is replaced each
     * time setupRecyclerView runs and wraps the static deviceList by reference.
     */
    public static DeviceListAdapter deviceAdapter;
    /**
     * The one list the adapter shows; parseDeviceArray clears and refills this same object rather
     * than swapping it, so the adapter and DoorbellApplication.deviceCache, which is assigned this
     * reference, see every change.
     */
    public static ArrayList<Device> deviceList = new ArrayList<>();
    /**
     * Built over a DeviceTouchCallback for the adapter and used by onStartDrag to begin a drag on
     * a long-pressed card.
     */
    ItemTouchHelper itemTouchHelper;
    @BindView(R.id.ry_devices)
    RecyclerView mRecyclerView;
    @BindView(R.id.rl_vertical_devices)
    RelativeLayout mRecyclerViews;
    @BindView(R.id.rl_support_root)
    RelativeLayout mSupportViews;
    /**
     * Reports the device list once when it first becomes non-empty, reports missing devices from
     * onResume when the app flags it, and shows its retry dialog on a DEVICE_REPORT_HISTORY
     * broadcast.
     */
    ReportRetryPresenter presenter = new ReportRetryPresenter();
    /**
     * Set when a parse yields exactly one device and cleared again when a later parse yields more
     * than one.
     */
    boolean singleDeviceMode = false;
    /**
     * Carries the delayed pings, retries and loading timeouts; the set-property result and cancel
     * branches call removeCallbacksAndMessages(null), which drops every pending runnable on this
     * handler, not just set-property ones.
     */
    Handler handler = new Handler();
    @BindView(R.id.rl_add_device_group)
    RelativeLayout mAddDeviceViews;
    @BindView(R.id.tv_news_dots)
    TextView mFeedbackRedDot;
    /**
     * Unread feedback replies: set from the server in fetchFeedbackCount, raised by one per
     * feedback broadcast and reset to zero when the online feedback screen is opened.
     */
    int feedbackCount = 0;
    /**
     * The no-network retry dialog, kept so showRetryDialog never stacks a second copy and so a
     * socket-connected broadcast can dismiss it.
     */
    AlertDialog dialog;
    /**
     * Per-device unread totals from fetchBadgeCounts, matched to devices by serial in
     * applyBadgesToDevices; it is only cleared when a new non-empty badge response arrives.
     */
    List<BadgeInfo> badgeList = new ArrayList<>();
    private String reportKey = "";

    /**
     * Makes fetchBadgeCounts run only after the first successful list response; later badge
     * refreshes come from the TO_GET_UNREAD_CUSTOMER_SERVICE_MSG broadcast.
     */
    boolean badgesLoaded = false;
    /**
     * The first list response is routed through the full handleServerConfig, which connects
     * sockets; every later response only goes through handleMuteConfig. It is set at the start of
     * handleServerConfig, so a config that fails part way is not processed again.
     */
    boolean serverConfigReceived = false;
    @BindView(R.id.rl_advertise_layout)
    RelativeLayout mAdvertiseLayout;
    @BindView(R.id.rl_advertise_layoutBG)
    RelativeLayout mAdvertiseLayoutBG;
    private int promotionType = 0;
    private int muteState = 0;
    boolean autoRefresh = true;
    /**
     * Serial compared in the device-deleted branch; a deletion for this serial returns early
     * without a reload, any other deletion clears it.
     */
    String pendingDeleteSn = "";
    boolean reloading = false;
    /**
     * The set-property result broadcast is ignored unless this is true.
     */
    boolean waitingForSetProperty = false;
    /**
     * Set by broadcasts that change device data; onResume calls refreshIfNeeded so the adapter is
     * redrawn once when the screen returns.
     */
    boolean needsRefresh = false;
    /**
     * Latches after the first non-empty list so presenter.reportDevices runs only once per
     * fragment.
     */
    boolean deviceListReady = false;
    /**
     * Gates drag start and the order sync, so neither happens while this is false.
     */
    boolean visible = true;

    /**
     * Order matters: views must already be bound by ButterKnife, the adapter is attached before
     * the cached data is parsed so that parse can refresh it, and the network load is started
     * before the receiver is registered.
     */
    private void setupRecyclerView() {
        NpaGridLayoutManager linearLayoutManager = new NpaGridLayoutManager(getContext(), 1);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The fragment is passed twice because it implements both the device-action and the
        // item-action listener of the adapter.
        deviceAdapter = new DeviceListAdapter(getActivity(), deviceList, this, this);
        mRecyclerView.setAdapter(deviceAdapter);
        mRecyclerView.setHasFixedSize(true);
        // 设置拖拽排序
        itemTouchHelper = new ItemTouchHelper(new DeviceTouchCallback(deviceAdapter));
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        // ItemTouchListener is added alongside the ItemTouchHelper, so both see the touch events
        // of the list.
        mRecyclerView.addOnItemTouchListener(new ItemTouchListener(mRecyclerView));

        //首次使用本地缓存即刻刷新UI
        try {
            // The cache holds a whole earlier server response saved by handleDeviceListResponse,
            // so it is read with the same content.list and content.ad_info paths; if there is no
            // cache or either key is absent, the exception is swallowed and the screen waits for
            // the network instead.
            JSONObject jsonObject = DoorbellApplication.getCachedDeviceList(getContext());
            // localData is true here, so the parse updates the cards but skips the ping and the
            // status query it would run for server data.
            parseDeviceArray(jsonObject.getJSONObject("content").getJSONArray("list"), jsonObject.getJSONObject("content").getJSONObject("ad_info"), true);
        } catch (Exception e) {

        }
        //重新远程获取列表数据
        loadDevices(true);
        // The receiver is registered after the cached parse, so broadcasts never act on the list
        // before it has been filled once.
        receiver = new DeviceBroadcastReceiver();
        registerReceivers();
    }

    /**
     * Clears the flag before notifying, so several broadcasts between resumes cause a single full
     * redraw.
     */
    private void refreshIfNeeded() {
        if (needsRefresh) {
            needsRefresh = false;
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted five seconds after a list response that fails to parse, and only shows the retry
     * dialog; the reload happens when the user confirms.
     */
    private void retryLoadDevices() {
        showRetryDialog();
    }

    /**
     * Runs three seconds after a status response; with no command connection nothing is reported
     * and no new attempt is scheduled.
     */
    private void reportFirmwareIfConnected() {
        if (CommandSocket.connected) {
            reportAllFirmware();
        }
    }

    //查询固件信息
    private void handleFirmwareResponse(int statusCode, Object data) {
        if (statusCode == 0) {
            try {
                JSONArray deviceStatus = ((JSONObject) data).getJSONArray("content");
                for (int i = 0; i < deviceStatus.length(); i++) {
                    JSONObject jsonObject = deviceStatus.getJSONObject(i);
                    String sn = jsonObject.getString("device_sn");
                    Device device = new Device();
                    device.setSn(sn);
                    int index = deviceList.indexOf(device);
                    if (index > -1) {
                        if (jsonObject.has("mcu_ver") && jsonObject.has("firmware_ver") && jsonObject.has("download_url")) {
                            deviceList.get(index).setMcuVer(jsonObject.getString("mcu_ver"));
                            deviceList.get(index).setFirmwareVer(jsonObject.getString("firmware_ver"));
                            deviceList.get(index).setDownloadUrl(jsonObject.getString("download_url"));
                            deviceList.get(index).setForceUpgrade(jsonObject.getInt("is_force"));
                        }
                    }
                }
            } catch (Exception e) {

            }
            // Delayed so the merged download URLs are in place before reportFirmwareInfo checks
            // each device.
            handler.postDelayed(() -> reportFirmwareIfConnected(), 3000);
        }
    }

    //启动通讯
    private void startCommunication() {
        // Connects the chat socket only when the server enabled the chat service and
        // handleServerConfig stored a non-empty host and positive port from chat_servers;
        // otherwise nothing happens and communicationStarted is left unchanged.
        if (DoorbellApplication.chatServiceEnabled == 1) {
            TimeFormats.Companion cfg = TimeFormats.instance;
            if (!TextUtils.isEmpty(cfg.getHost()) && cfg.getPort() > 0) {
                SocketManager.Companion.getInstance(getContext()).connect(cfg.getHost(), cfg.getPort());
                Logger.debug("CommunicationUtil", "devices\uff0cCommunicationUtil");
                DoorbellApplication.communicationStarted = true;
            }
        }
    }

    /**
     * Reached only from a JSON error in handleServerConfig, on the UI thread.
     */
    private void showExitPrompt() {
        buildExitDialog();
    }

    /**
     * 刷新设备视图。
     */
    private void refreshDeviceViews() {
        updateDeviceViews();
    }

    /**
     * 更新设备列表的UI视图，根据设备数量控制视图显示状态。
     */
    private void updateDeviceViews() {
        // Null-checked because broadcasts can call this before setupRecyclerView has created the
        // adapter; the container is hidden whenever the list is empty.
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
        if (deviceList.size() == 0) {
            mRecyclerViews.setVisibility(View.GONE);
        } else {
            mRecyclerViews.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds deviceList from a JSON array of device objects. An empty array empties the list.
     * Otherwise the current devices are copied aside, the list is cleared, and each entry becomes
     * a new Device whose fields are set only for keys that are present, then carries over live
     * connection state from its old copy. The first ad message is attached to the first device,
     * and a UI-thread step updates visibility, adapter and badges and, for server data only,
     * queues a ping and a status query.
     */
    private void parseDeviceArray(JSONArray devices, JSONObject message, boolean localData) throws JSONException {
        ReentrantLock lock2 = new ReentrantLock();
        lock2.lock();
        try {
            if (devices.length() != 0) {
                // The copy is taken before clearing because online state and signal come from the
                // socket, not from this JSON, and must be carried over to the new objects below.
                List<Device> oldDevices = new ArrayList<>();
                oldDevices.addAll(deviceList);
                deviceList.clear();
                //有设备
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject jsonObject = devices.getJSONObject(i);
                    Device device = new Device();
                    // Every key is optional; a missing key leaves the new Device at its default
                    // for that field, and a key holding the wrong type throws and ends the whole
                    // parse.
                    if (jsonObject.has("device_id"))
                        device.setDeviceId(jsonObject.getInt("device_id"));
                    if (jsonObject.has("device_sn")) {
                        device.setSn(jsonObject.getString("device_sn"));
                    }
                    if (jsonObject.has("name"))
                        device.setName(jsonObject.getString("name"));
                    if (jsonObject.has("timezone"))
                        device.setTimezone(jsonObject.getString("timezone"));
                    if (jsonObject.has("alias"))
                        device.setAlias(jsonObject.getString("alias"));
                    if (jsonObject.has("has_pir")) {
                        // This value is replaced unconditionally a few lines below by the product
                        // feature lookup, so has_pir from the server does not survive the parse.
                        device.setHasPir(jsonObject.getInt("has_pir") == 1);
                    }
                    if (jsonObject.has("lat"))
                        device.setLat(jsonObject.getDouble("lat"));
                    if (jsonObject.has("lng"))
                        device.setLng(jsonObject.getDouble("lng"));
                    if (jsonObject.has("role")) {
                        // Only the exact role string "owner" marks the device as owned; any other
                        // role, or no role key, gives a non-owner when the key exists and the
                        // default otherwise.
                        device.setOwner("owner".equals(jsonObject.getString("role")));
                    }
                    if (jsonObject.has("ring_volume"))
                        device.setRingVolume(jsonObject.getInt("ring_volume"));
                    if (jsonObject.has("pm_mode"))
                        device.setPmMode(jsonObject.getInt("pm_mode"));
                    if (jsonObject.has("notice_type"))
                        device.setNoticeType(jsonObject.getInt("notice_type"));
                    if (jsonObject.has("init"))
                        device.setInit(jsonObject.getInt("init"));
                    if (jsonObject.has("mac"))
                        device.setMac(jsonObject.getString("mac"));
                    if (jsonObject.has("firmware_ver"))
                        device.setFirmwareVersion(jsonObject.getString("firmware_ver"));
                    if (jsonObject.has("mcu_ver")) {
                        device.setMcuVersion(jsonObject.getString("mcu_ver"));
                    }
                    if (jsonObject.has("oem")) {
                        device.setOem(jsonObject.getString("oem"));
                    }
                    if (jsonObject.has("product_name"))
                        device.setModel(jsonObject.getString("product_name"));
                    if (jsonObject.has("network_type"))
                        device.setNetworkType(jsonObject.getInt("network_type"));
                    if (jsonObject.has("sd_upgrade_flag"))
                        device.setSdUpgradeFlag(jsonObject.getInt("sd_upgrade_flag"));
                    if (jsonObject.has("mode"))
                        device.setMode(jsonObject.getInt("mode"));
                    if (jsonObject.has("order")) {
                        device.setOrder(jsonObject.getInt("order"));
                    }
                    if (jsonObject.has("is_vip")) {
                        device.setVip(jsonObject.getInt("is_vip"));
                    }
                    if (jsonObject.has("state")) {
                        device.setState(jsonObject.getInt("state"));
                    }
                    if (jsonObject.has("dateline"))
                        device.setDateline(jsonObject.getInt("dateline"));
                    if (jsonObject.has("upgrade_cloud"))
                        device.setUpgradeCloud(jsonObject.getInt("upgrade_cloud"));
                    if (jsonObject.has("cloud_service"))
                        device.setCloudService(jsonObject.getInt("cloud_service"));
                    if (jsonObject.has("close_cloud_storage_inlet"))
                        device.setCloseCloudStorageInlet(jsonObject.getInt("close_cloud_storage_inlet"));
                    if (jsonObject.has("bs_track_mode_enabled"))
                        device.setBsTrackModeEnabled(jsonObject.getInt("bs_track_mode_enabled"));
                    if (jsonObject.has("nn_label_enabled"))
                        device.setNnLabelEnabled(jsonObject.getInt("nn_label_enabled"));
                    if (jsonObject.has("c_night_mode_enabled"))
                        device.setNightModeEnabled(jsonObject.getInt("c_night_mode_enabled"));
                    if (jsonObject.has("reverse_video_enabled"))
                        device.setReverseVideoEnabled(jsonObject.getInt("reverse_video_enabled"));
                    if (jsonObject.has("guard_position_enabled"))
                        device.setGuardPositionEnabled(jsonObject.getInt("guard_position_enabled"));
                    if (jsonObject.has("detetion_device_enabled"))
                        device.setDetectionDeviceEnabled(jsonObject.getInt("detetion_device_enabled"));
                    if (jsonObject.has("pantilt_device_enabled"))
                        device.setPantiltDeviceEnabled(jsonObject.getInt("pantilt_device_enabled"));
                    if (jsonObject.has("video_definition_switch_enabled"))
                        device.setVideoDefinitionSwitchEnabled(jsonObject.getInt("video_definition_switch_enabled"));
                    if (jsonObject.has("turntable_url"))
                        device.setTurntableUrl(jsonObject.getString("turntable_url"));
                    if (jsonObject.has("enable_led_light"))
                        device.setEnableLedLight(jsonObject.getInt("enable_led_light"));
                    if (jsonObject.has("enable_set_led_time"))
                        device.setEnableSetLedTime(jsonObject.getInt("enable_set_led_time"));
                    if (jsonObject.has("cloud_trial_unsub"))
                        device.setCloudTrialUnsub(jsonObject.getInt("cloud_trial_unsub"));
                    if (jsonObject.has("cloud_sub_entry"))
                        device.setCloudSubEntry(jsonObject.getInt("cloud_sub_entry"));
                    if (jsonObject.has("motion_btn_enable"))
                        device.setMotionBtnEnable(jsonObject.getInt("motion_btn_enable"));
                    if (jsonObject.has("playback_free"))
                        device.setPlaybackFree(jsonObject.getInt("playback_free"));
                    if (jsonObject.has("playback_oss_row_count"))
                        device.setPlaybackOssRowCount(jsonObject.getInt("playback_oss_row_count"));
                    if (jsonObject.has("pwr_pir"))
                        device.setPwrPir(jsonObject.getInt("pwr_pir"));
                    if (jsonObject.has("auto_pir_close"))
                        device.setAutoPirClose(jsonObject.getInt("auto_pir_close"));
                    if (jsonObject.has("product_id"))
                        device.setProductId(jsonObject.getInt("product_id"));
                    if (jsonObject.has("sub_id"))
                        device.setSubId(jsonObject.getInt("sub_id"));
                    if (jsonObject.has("latest"))
                        device.setLatest(jsonObject.getInt("latest"));
                    if (jsonObject.has("led_state"))
                        device.setLedState(jsonObject.getInt("led_state"));
                    // A non-positive open time is replaced by 300 only when getLedEnabled reports
                    // 1 after the keys above; for example 0 with the LED enabled is stored as 300,
                    // while -5 with it disabled is stored as -5.
                    if (jsonObject.has("led_open_time")) {
                        int ledOpenTime = jsonObject.getInt("led_open_time");
                        if (ledOpenTime <= 0 && device.getLedEnabled() == 1) {
                            ledOpenTime = 300; // default
                        }
                        device.setLedOpenTime(ledOpenTime);

                    }
                    if (jsonObject.has("service_days_hide"))
                        device.setServiceDaysHide(jsonObject.getInt("service_days_hide"));
                    // The tab flags are copied element by element into a new int array; an empty
                    // array leaves the device's previous default untouched.
                    if (jsonObject.has("chat_tab_display")) {
                        JSONArray chatTabDisplayArr = jsonObject.getJSONArray("chat_tab_display");
                        if (chatTabDisplayArr != null && chatTabDisplayArr.length() > 0) {
                            int[] chatTabDisplay = new int[chatTabDisplayArr.length()];
                            for (int j = 0; j < chatTabDisplayArr.length(); j++) {
                                chatTabDisplay[j] = chatTabDisplayArr.getInt(j);
                            }
                            device.setChatTabDisplay(chatTabDisplay);
                        }
                    }
                    if (jsonObject.has("coupon_state")) device.setCouponState(jsonObject.getInt("coupon_state"));
                    if (jsonObject.has("coupon_code")) device.setCouponCode(jsonObject.getString("coupon_code"));
                    if (jsonObject.has("web_url")) device.setWebUrl(jsonObject.getString("web_url"));
                    //cloud_storage_subscription
                    if (jsonObject.has("cloud_storage_subscription")) {
                        try {
                            JSONObject cloudSub = jsonObject.getJSONObject("cloud_storage_subscription");
                            int subscription = cloudSub.getInt("subscription");
                            String cloudProductId = cloudSub.getString("product_id");
                            device.setSubscription(subscription);
                            device.setCloudProductId(cloudProductId);
                        } catch (Exception ignored) {

                        }
                    }

                    if (jsonObject.has("cloud_storage_sale")) {
                        try {
                            JSONObject cloudSale = jsonObject.getJSONObject("cloud_storage_sale");
                            device.setSaleDiscount(cloudSale.getInt("discount"));
                            // The price text is the currency string followed by Java's double
                            // formatting, for example "USD" and 4.99 give "USD4.99", and "USD" and
                            // 5 give "USD5.0"; a missing discount, currency or price skips both
                            // setters that follow it.
                            device.setPriceText(cloudSale.getString("currency") + cloudSale.getDouble("price"));
                        } catch (Exception ignored) {
                        }
                    }

                    //查询能力字段
                    DeviceFeatures deviceFeatures = DoorbellApplication.getDeviceFeatures(device.getProductType(), device.getModel());
                    device.setHasPir(deviceFeatures.getFeatureJ());
                    device.setFeatureM(deviceFeatures.getFeatureK());
                    device.setFeatureC(deviceFeatures.getFeatureL());
                    device.setFeatureR(deviceFeatures.getFeatureI());
                    device.setFeatureF(deviceFeatures.getFeatureE());
                    device.setFeatureE(deviceFeatures.getFeatureD());
                    device.setFeatureG(deviceFeatures.getFeatureF());
                    device.setFeatureY(deviceFeatures.getFeatureH());
                    device.setFeatureMa(deviceFeatures.getFeatureA());
                    device.setFeatureZ(deviceFeatures.getFeatureB());
                    device.setFeatureQ(deviceFeatures.getFeatureC());

                    // Plan details are looked up by id in the application's tables; a sale card is
                    // applied after the storage plan, so when both ids are positive the sale
                    // values overwrite the same five fields.
                    if (device.getCloudStorageId() > 0) {
                        final CloudStorageInfo item = DoorbellApplication.getCloudStorageInfo(device.getCloudStorageId());
                        if (item != null) {
                            device.setCloudName(item.getName());
                            device.setCloudPrice(item.getPrice());
                            device.setCloudCycleDays(item.getCycleDays());
                            device.setCloudServiceDays(item.getServiceDays());
                            device.setCloudDiscount(item.getDiscount());
                        }
                    }
                    //云存储优惠卡
                    if (device.getCloudSaleId() > 0) {
                        final CloudSaleInfo saleItem = DoorbellApplication.getCloudSaleInfo(device.getCloudSaleId());
                        if (saleItem != null) {
                            device.setCloudName(saleItem.getName());
                            device.setCloudPrice(saleItem.getPrice());
                            device.setCloudCycleDays(saleItem.getCycleDays());
                            device.setCloudServiceDays(saleItem.getServiceDays());
                            device.setCloudDiscount(saleItem.getDiscount());
                        }

                    }
                    //移动侦测
                    if (jsonObject.has("PIR")) {
                        device.setPir(jsonObject.getInt("PIR"));
                        PrefsUtils.putInt(getContext(), "DEVICE_PIR_" + device.getSn(), jsonObject.getInt("PIR"));
                        //侦测周期
                        if (jsonObject.has("pir_duration")) {
                            device.setPirDuration(jsonObject.getInt("pir_duration"));
                            PrefsUtils.putInt(getContext(), "DEVICE_PIR_DURATION_" + device.getSn(), jsonObject.getInt("pir_duration"));
                        }
                    } else {
                        PrefsUtils.remove(getContext(), "DEVICE_PIR_" + device.getSn());
                        PrefsUtils.remove(getContext(), "DEVICE_PIR_DURATION_" + device.getSn());
                    }
                    //PIR灵敏度
                    if (jsonObject.has("nn_sens")) {
                        // The sensitivity key is the PIR key with the suffix nn_sens appended, and
                        // like the PIR keys it is removed when the server omits the value.
                        PrefsUtils.putInt(getContext(), "DEVICE_PIR_" + device.getSn() + "nn_sens", jsonObject.getInt("nn_sens"));
                    } else {
                        PrefsUtils.remove(getContext(), "DEVICE_PIR_" + device.getSn() + "nn_sens");
                    }
                    if (jsonObject.has("apk_version")) {
                        device.setApkVersion(jsonObject.getInt("apk_version"));
                    }
                    //云存储信息
                    if (jsonObject.has("cloud_storage")) {
                        JSONObject cloudStorage = jsonObject.getJSONObject("cloud_storage");
                        // All four of these keys must be present before any cloud storage field is
                        // written; is_free is read alongside them without its own check.
                        if (cloudStorage.has("cycle_days") && cloudStorage.has("service_days") && cloudStorage.has("exp_date") && cloudStorage.has("left_days")) {
                            device.setCycleDays(cloudStorage.getInt("cycle_days"));
                            device.setServiceDays(cloudStorage.getInt("service_days"));
                            device.setExpDate(cloudStorage.getString("exp_date"));
                            device.setLeftDays(cloudStorage.getInt("left_days"));
                            device.setIsFree(cloudStorage.getInt("is_free"));// 免费版
                        }
                    }
                    //expand_item_click
                    ExpandItem expandItem = new ExpandItem();
                    ExpandItem.ExpandItemData expandItemData = new ExpandItem.ExpandItemData();
                    if (jsonObject.has("expand_item_click")) {
                        JSONObject expandItemClick = jsonObject.getJSONObject("expand_item_click");
                        if (expandItemClick.has("event")) {
                            expandItem.setEvent(expandItemClick.getInt("event"));
                        }

                        if (expandItemClick.has("data")) {
                            JSONObject data = expandItemClick.getJSONObject("data");
                            if (data != null) {
                                if (data.has("discount")) {
                                    try {
                                        expandItemData.setDiscount(data.getInt("discount"));
                                    } catch (Exception ignored) {

                                    }
                                }
                                if (data.has("currency")) {
                                    expandItemData.setCurrency(data.getString("currency"));
                                }
                                if (data.has("cloud_product_id")) {
                                    expandItemData.setCloudProductId(data.getString("cloud_product_id"));
                                }
                                if (data.has("price")) {
                                    expandItemData.setPrice(data.getString("price"));
                                }
                                if (data.has("cycle_days")) {
                                    try {
                                        expandItemData.setCycleDays(data.getInt("cycle_days"));
                                    } catch (Exception e) {

                                    }
                                }
                                if (data.has("jump_type")) {
                                    try {
                                        expandItemData.setJumpType(data.getInt("jump_type"));
                                    } catch (Exception e) {

                                    }
                                }
                                if (data.has("content")) {
                                    try {
                                        expandItemData.setContent(data.getString("content"));
                                    } catch (Exception e) {

                                    }
                                }
                                if (data.has("jump_url")) {
                                    try {
                                        expandItemData.setJumpUrl(data.getString("jump_url"));
                                    } catch (Exception e) {

                                    }
                                }
                                expandItem.setData(expandItemData);
                            }
                        }
                    }
                    device.setExpandItem(expandItem);
                    if (jsonObject.has("ossFromId"))
                        device.setOssFromId(jsonObject.getInt("ossFromId"));
                    if (jsonObject.has("endpoint"))
                        device.setEndpoint(jsonObject.getString("endpoint"));
                    if (jsonObject.has("bucket"))
                        device.setBucket(jsonObject.getString("bucket"));
                    //未读事件数量
                    if (jsonObject.has("unread_events_count")) {
                        device.setUnreadEvents(jsonObject.getInt("unread_events_count"));
                    }
                    // Both lookups use Device equality against the earlier list, so a device seen
                    // before keeps its online state and signal across a reload, while a new device
                    // starts with the defaults.
                    if (oldDevices.contains(device)) {
                        device.setConnectState(oldDevices.get(oldDevices.indexOf(device)).getOnlineState()); //拷贝联机状态
                        device.setSignal(oldDevices.get(oldDevices.indexOf(device)).getSignal()); // 拷贝信号
                    }
                    // A reported battery level is marked valid; without one the level is set to 67
                    // and its validity is settled by the stored status check below.
                    if (jsonObject.has("battery_level")) {
                        device.setBattery(jsonObject.getInt("battery_level"));
                        device.setBatteryValid(true);
                    } else {
                        device.setBattery(67);
                    }
                    if (jsonObject.has("wifi")) {
                        device.setWifi(jsonObject.getInt("wifi"));
                    }

                    if (jsonObject.has("sd_free_size") && jsonObject.has("sd_size")) {
                        int sd_size;
                        int sd_free;

                        int rawSdSize = jsonObject.getInt("sd_size");
                        int rawSdFree = jsonObject.getInt("sd_free_size");
                        // The pair -1 and -1 is treated as no fresh reading: the last stored sizes
                        // for this serial are used, or 0 and 0 if none are stored. For example
                        // stored sizes 32000 and 12000 are restored and written back; if only one
                        // of the two values is -1 both are taken as sent.
                        if (rawSdSize == -1 && rawSdFree == -1) {
                            DeviceStatus one = DeviceSettingsStore.get(getContext(), device.getSn());
                            if (one != null) {
                                sd_size = one.getSdSize();
                                sd_free = one.getSdFree();
                            } else {
                                sd_size = 0;
                                sd_free = 0;
                            }
                        } else {
                            sd_size = jsonObject.getInt("sd_size");
                            sd_free = jsonObject.getInt("sd_free_size");
                        }
                        device.setSdSize(sd_size);
                        device.setSdFreeSize(sd_free);
                        // 保存最新数据到本地缓存
                        DeviceSettingsStore.save(getContext(), device.getSn(), sd_size, sd_free);
                    }

                    // Without a reported level, a stored battery value other than BATTERY_UNKNOWN
                    // is used and marked valid; otherwise the level stays as set above and is
                    // marked invalid.
                    if (!device.hasBatteryInfo()) {
                        DeviceStatus cfg = DeviceSettingsStore.get(getContext(), device.getSn());
                        if (cfg != null && cfg.getBattery() != DoorbellApplication.BATTERY_UNKNOWN) {
                            device.setBattery(cfg.getBattery());
                            device.setBatteryValid(true);
                        } else {
                            device.setBatteryValid(false);
                        }
                    }

                    // 如果原来有，删除原来的并把新插入到原来的位置，实现更新效果。
                    if (deviceList.contains(device)) {
                        int indexVar = deviceList.indexOf(device);
                        deviceList.remove(device);
                        deviceList.add(indexVar, device);
                    } else {
                        deviceList.add(device);
                    }
                }

                // 消息挂到第一个设备上
                if (message != null && message.has("message") && message.getJSONArray("message") != null) {
                    JSONArray messages = message.getJSONArray("message");
                    if (messages != null && messages.length() > 0) {
                        JSONObject msg = messages.getJSONObject(0);
                        int type = msg.getInt("type");
                        String text = "";
                        if (msg.has("txt")) {
                            text = msg.getString("txt");
                        }
                        String msgSn = msg.getString("device_sn");
                        int clientCode = msg.getInt("client_code");
                        int expiryDay = msg.getInt("expiry_day");
                        int badge;
                        // A missing badge count becomes 0, and that count becomes the first
                        // device's badge count, replacing what the new object held.
                        if (msg.has("badge")) {
                            badge = msg.getInt("badge");
                        } else {
                            badge = 0;
                        }
                        int totalBadge = badge;
                        String image = null;
                        Advertisement advertisement = new Advertisement();
                        String title = null;
                        // A rich_txt object must hold title, brief, img and jump_url, and its
                        // brief replaces any plain txt; without rich_txt only a plain img is
                        // taken.
                        if (msg.has("rich_txt") && msg.getJSONObject("rich_txt") != null) {
                            JSONObject richText = msg.getJSONObject("rich_txt");
                            title = richText.getString("title");
                            text = richText.getString("brief");
                            image = richText.getString("img");
                            String jumpUrl = richText.getString("jump_url");
                            advertisement.setTitle(title);
                            advertisement.setJumpUrl(jumpUrl);
                        } else if (msg.has("img")) {
                            image = msg.getString("img");
                        }
                        // An empty or missing title falls back to the localized system notice
                        // string.
                        if (title != null && title.length() > 0) {
                            advertisement.setTitle(title);
                        } else {
                            advertisement.setTitle(getContext().getString(R.string.system_notice));
                        }
                        advertisement.setText(text);
                        advertisement.setImage(image);
                        advertisement.setClientCode(clientCode);
                        advertisement.setExpiryDay(expiryDay);
                        advertisement.setType(type);
                        advertisement.setSn(msgSn);
                        advertisement.setBadge(badge);
                        if (deviceList != null && deviceList.size() > 0) {
                            Device target = new Device();
                            target.setSn(msgSn);
                            if (deviceList.indexOf(target) > -1) {
                                if (deviceList.get(0).getAdvertisements() == null) {
                                    ArrayList<Advertisement> advertisements = new ArrayList<>();
                                    deviceList.get(0).setAdvertisements(advertisements);
                                }
                                deviceList.get(0).getAdvertisements().add(advertisement);
                                deviceList.get(0).setBadgeCount(totalBadge);
                            }
                        }
                    }
                }

            } else {
                //无设备
                deviceList.clear();
            }
            Logger.info(">>>getDe", "刷新UI");
            // Views may only be touched on the UI thread; the list itself was already rebuilt on
            // the calling thread before this is queued.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //更新缓存
                    DoorbellApplication.deviceCache = deviceList;
                    // With no devices the feedback count is fetched and the support panel is shown
                    // only for the standard variant with the chat service enabled; one or more
                    // devices always hide the panel.
                    if (deviceList.size() == 0) {
                        mRecyclerViews.setVisibility(View.GONE);
                        fetchFeedbackCount();
                        if (DoorbellApplication.chatServiceEnabled == 1) {
                            //有在线客服
                            if (DoorbellApplication.appVariant == DoorbellApplication.VARIANT_STANDARD) {
                                mSupportViews.setVisibility(View.VISIBLE);
                            } else {
                                mSupportViews.setVisibility(View.GONE);
                            }
                        } else {
                            mSupportViews.setVisibility(View.GONE);
                        }
                    } else if (deviceList.size() == 1) {
                        singleDeviceMode = true;
                        mRecyclerViews.setVisibility(View.VISIBLE);
                        mSupportViews.setVisibility(View.GONE);
                    } else {
                        mRecyclerViews.setVisibility(View.VISIBLE);
                        mSupportViews.setVisibility(View.GONE);
                        if (singleDeviceMode) {
                            singleDeviceMode = false;
                        }
                    }
                    // refreshItems runs before the generic redraw, and badges are applied last so
                    // the new Device objects pick up counts from badgeList, which the rebuild
                    // reset to defaults.
                    deviceAdapter.refreshItems();
                    updateDeviceViews();
                    applyBadgesToDevices();
                    //如果解析本地数据设备，就终止主动查询
                    if (localData) {
                        return;
                    }
                    // The one-second delay gives the list time to settle before asking the command
                    // socket for device info, and nothing is sent while it is not connected.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //查询设备信息和设备状态
                            if (CommandSocket.connected) {
                                DeviceApi.sendPing();
                            }
                        }
                    }, 1000);
                    // In test mode the status query and the firmware report that follows from it
                    // are skipped.
                    if (DoorbellApplication.testMode) {
                        return;
                    }
                    queryDeviceStatus();
                }
            });
        } catch (Exception ignored) {
        } finally {
            lock2.unlock();
        }
    }

    /**
     * Handles later responses, once the full configuration has been applied; only the promotion
     * mode is taken, stored globally and rebroadcast.
     */
    private void handleMuteConfig(JSONObject config) {
        try {
            if (config.has("mute_tgmsg")) {
                int promotionMode = config.getInt("mute_tgmsg");
                DoorbellApplication.promotionMode = promotionMode;
                Intent intent = new Intent(DoorbellApplication.ACTION_PROMOTION);
                intent.putExtra("promotion", promotionMode);
                getActivity().sendBroadcast(intent);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Applies the server configuration from the first list response. Global flags and server
     * addresses are written first, and startCommunication is queued after the chat host is stored
     * so it can use it. Unless the server asks for an app upgrade, the method then prompts for a
     * newer version, connects the command socket and logs into P2P, then pings half a second
     * later. A JSON error anywhere shows the exit prompt.
     */
    private void handleServerConfig(JSONObject config) {
        try {
            serverConfigReceived = true;
            JSONArray cmdServers = config.has("cmd_servers") ? config.getJSONArray("cmd_servers") : null;
            if (config.has("mute")) {
                int notifyMute = config.getInt("mute");
                Intent intent = new Intent(DoorbellApplication.ACTION_MUTE);
                intent.putExtra("mute", notifyMute);
                // The remaining mute time travels with the mute flag; the receiver treats the app
                // as muted only when both values are above zero.
                if (config.has("mute_time_diff")) {
                    int muteTimeDiff = config.getInt("mute_time_diff");
                    intent.putExtra("remainTime", muteTimeDiff);
                }
                getActivity().sendBroadcast(intent);
            }
            // 内网穿透服务器
            JSONArray p2pServers = config.has("p2p_servers") ? config.getJSONArray("p2p_servers") : null;
            // 信息发送接受服务器
            JSONArray chatServers = config.has("chat_servers") ? config.getJSONArray("chat_servers") : null;
            //使用 KCP 协议
            if (config.has("use_kcp")) {
                DoorbellApplication.useKcp = config.getInt("use_kcp") == 1;
            }
            // Only the first chat server is used, and it is stored only with a non-empty ip and a
            // positive port, so a bad entry keeps the previous host.
            if (chatServers != null && chatServers.length() > 0) {
                String ip = chatServers.getJSONObject(0).getString("ip");
                int port = chatServers.getJSONObject(0).getInt("port");
                if (!TextUtils.isEmpty(ip) && port > 0) {
                    TimeFormats.Companion cfg = TimeFormats.instance;
                    cfg.setHost(ip);
                    cfg.setPort(port);
                }
            }
            // NAT穿透服务器
            JSONArray stunServers = config.has("stun_servers") ? config.getJSONArray("stun_servers") : null;
            boolean needUpgrade = false;
            if (config.has("server_upgrade")) {
                // Any non-zero server_upgrade runs the upgrade handler and skips the version
                // prompt and every connection step below.
                needUpgrade = config.getInt("server_upgrade") != 0;
                if (needUpgrade) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DoorbellApplication.onServerUpgrade(getActivity());
                        }
                    });
                }
            }
            //功能按钮配置
            if (config.has("chat_btn_enabled")) {
                JSONArray chat_btn_enabled = config.getJSONArray("chat_btn_enabled");
                if (chat_btn_enabled != null && chat_btn_enabled.length() > 0) {
                    int[] chat_btn_enabled_arr = new int[chat_btn_enabled.length()];
                    for (int j = 0; j < chat_btn_enabled.length(); j++) {
                        chat_btn_enabled_arr[j] = chat_btn_enabled.getInt(j);
                    }
                    // The whole array replaces the previous button settings; an empty array leaves
                    // the old ones in place.
                    DoorbellApplication.chatButtonsEnabled = chat_btn_enabled_arr;
                }
            }
            if (config.has("web_chat_enabled")) {
                DoorbellApplication.webChatEnabled = config.getInt("web_chat_enabled") == 1;
                // The H5 service flag always mirrors the web chat flag.
                DoorbellApplication.useH5Service = DoorbellApplication.webChatEnabled;
            }
            //聚合推送服务
            if (config.has("push_server")) {
                JSONObject pushServer = config.getJSONObject("push_server");
                String pushServerHost = pushServer.getString("host");
                int pushServerPort = pushServer.getInt("port");
                // An empty host leaves the previous push server untouched, while the port is only
                // applied together with a non-empty host.
                if (!TextUtils.isEmpty(pushServerHost)) {
                    ServerConfig.chatServerHost = pushServerHost;
                    ServerConfig.chatServerPort = pushServerPort;
                }
            }
            //推广模式及文本内容
            if (config.has("mute_tgmsg")) {
                // Unlike handleMuteConfig, this path only broadcasts the mode; the receiver's
                // promotion branch stores it globally.
                int promotionMode = config.getInt("mute_tgmsg");
                Intent intent = new Intent(DoorbellApplication.ACTION_PROMOTION);
                intent.putExtra("promotion", promotionMode);
                getActivity().sendBroadcast(intent);
            }
            //用户id
            if (config.has("uid")) {
                int loginUserId = config.getInt("uid");
                PrefsUtils.putInt(getContext(), "login_user_id", loginUserId);
            }

            // The customer-service tabs the account may use (0 restricted), in tab order.
            if (config.has("service_states")) {
                JSONArray states = config.getJSONArray("service_states");
                int[] serviceStates = new int[states.length()];
                // The array is copied whole, so an empty array clears every tab entry.
                for (int i = 0; i < states.length(); i++) serviceStates[i] = states.getInt(i);
                DoorbellApplication.serviceStates = serviceStates;
            }
            //聊天服务开关
            if (config.has("chat_service_enabled")) {
                // The flag is stored globally and in preferences before startCommunication is
                // queued, because startCommunication checks that same global.
                DoorbellApplication.chatServiceEnabled = config.getInt("chat_service_enabled");
                int mChatServiceEnable = config.getInt("chat_service_enabled");
                PrefsUtils.putInt(getContext(), "mChatServiceEnable", mChatServiceEnable);
                getActivity().runOnUiThread(() -> startCommunication());
            }
            if (!needUpgrade) {
                //版本信息 提示更新
                if (config.has("client_version")) {
                    JSONObject version = config.getJSONObject("client_version");
                    if (version.has("apk_version")) {
                        int apk_version = version.getInt("apk_version");
                        // An app version code of 0 never prompts; for example a code of 41 against
                        // a server apk_version of 42 shows the update dialog.
                        if (DoorbellApplication.appVersionCode > 0 && DoorbellApplication.appVersionCode < apk_version) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DoorbellApplication.showAppUpdate(getContext());
                                }
                            });
                        }
                    }
                }

                // Only the first command server is used, and both its ip and port are read here,
                // before either is checked.
                String host = cmdServers.getJSONObject(0).getString("ip");
                int port = cmdServers.getJSONObject(0).getInt("port");

                //消息通信加密开关
                if (config.has("enable_encryption")) {
                    // The encryption flag and the SSL port are set before startConnect so the
                    // connection uses them.
                    DoorbellApplication.useSecureConnect = config.getInt("enable_encryption") == 1;
                }

                if (cmdServers.getJSONObject(0).has("ssl_port")) {
                    int ssl_port = cmdServers.getJSONObject(0).getInt("ssl_port");
                    // A missing or non-positive ssl_port leaves the previously configured secure
                    // port in place.
                    if (ssl_port > 0) {
                        CommandSocket.securePort = ssl_port;
                    }
                }
                //信息通讯服务器
                if (!TextUtils.isEmpty(host) && port != 0) {
                    CommandSocket.host = host;
                    CommandSocket.plainPort = port;
                    CommandSocket.getInstance().setContext(getContext());
                    CommandSocket.getInstance().startConnect("Devices 1174");
                }

                String p2p_host = p2pServers.getJSONObject(0).getString("ip");
                int p2p_port = p2pServers.getJSONObject(0).getInt("port");
                //NAT穿透
                if (stunServers != null && stunServers.length() > 0) {
                    String stun_host = stunServers.getJSONObject(0).getString("ip");
                    int stun_port = stunServers.getJSONObject(0).getInt("port");
                    if (!TextUtils.isEmpty(stun_host) && stun_port > 0) {
                        ServerConfig.videoServerHost = stun_host;
                        ServerConfig.videoServerPort = stun_port;
                    }
                }
                // The P2P host and port are kept in these two ServerConfig fields and read back
                // from them for the login call, so they must be written first.
                if (!TextUtils.isEmpty(p2p_host) && p2p_port != 0) {
                    ServerConfig.cachedDeviceKey = p2p_host;
                    ServerConfig.lastErrorCode = p2p_port;
                    P2PSession.getInstance(getContext()).loginP2P(DoorbellApplication.getLoginKey(), ServerConfig.cachedDeviceKey, ServerConfig.lastErrorCode,
                            ServerConfig.videoServerHost, ServerConfig.videoServerPort);

                    //获取设备信息和联机状态
                    handler.postDelayed(() -> {
                        if (CommandSocket.connected) {
                            DeviceApi.sendPing();
                        }
                    }, 500);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Shown on the UI thread because this method may run off it; the dialog itself does
            // nothing while FileUtils.busy is set.
            getActivity().runOnUiThread(() -> showExitPrompt());
        }
    }

    /**
     * Sends the new card order to the server behind a loading dialog; the dialog is dismissed for
     * any result code and the result itself is not inspected.
     */
    private void sendSetProperty(String s) {
        LoadingDialog.show(getActivity(), R.string.please_wait);
        DoorbellServerApi.getInstance().setDeviceProperty(getContext(), s, new ApiCallback() {
            @Override
            public void onResult(int code, Object data) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * A new dialog is built only when none is showing and the activity is alive; confirming
     * reloads with a progress dialog, and touches outside do not dismiss it.
     */
    private void showRetryDialog() {
        if ((dialog == null || !dialog.isShowing()) && getActivity() != null && !getActivity().isFinishing()) {
            dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle(R.string.no_network_to_retry);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //重试
                    loadDevices(true);
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Skipped while FileUtils.busy is set; Exit waits half a second behind a loading dialog and
     * then starts the launcher home screen, which moves the app to the background instead of
     * finishing it.
     */
    private void buildExitDialog() {
        if (FileUtils.busy) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(R.string.failed_to_connect_server_try_agin_later);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogx, int which) {
                dialog.dismiss();
                LoadingDialog.show(getActivity(), R.string.please_wait);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        home.addCategory(Intent.CATEGORY_HOME);
                        startActivity(home);
                    }
                }, 500);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks the server for unread counts of every listed device, sent as one comma-joined serial
     * string such as "A1,B2"; does nothing for an empty list.
     */
    private void fetchBadgeCounts() {
        if (deviceList == null || deviceList.size() <= 0) {
            return;
        }
        StringBuffer sn = new StringBuffer();
        for (int i = 0; i < deviceList.size(); i++) {
            if (i > 0) {
                sn.append(",");
            }
            String tmpSn = deviceList.get(i).getSn();
            sn.append(tmpSn);
        }

        String snList = sn.toString();
        DoorbellServerApi.getInstance().fetchDeviceBadges(getContext(), snList, new ApiCallback() {
            @Override
            public void onResult(int code, @Nullable Object data) {
                // Each entry's badge array is summed into its total, for example counts 1, 0, 2, 0
                // give 3; entries without a serial are skipped, and an empty response keeps the
                // previous badgeList.
                if (data != null) {
                    JSONArray devices = (JSONArray) data;
                    if (devices.length() > 0) {
                        badgeList.clear();
                        for (int i = 0; i < devices.length(); i++) {
                            try {
                                JSONObject device = (JSONObject) devices.get(i);
                                if (device.has("device_sn")) {
                                    String sn = device.getString("device_sn");
                                    if (!TextUtils.isEmpty(sn)) {
                                        BadgeInfo badgeInfo = new BadgeInfo();
                                        badgeInfo.setSn(sn);
                                        if (device.has("badge")) {
                                            JSONArray badges = device.getJSONArray("badge");
                                            if (badges.length() > 0) {
                                                int total = 0;
                                                int[] out = new int[4];
                                                for (int b = 0; b < badges.length(); b++) {
                                                    out[b] = badges.getInt(b);
                                                    total += out[b];
                                                }
                                                badgeInfo.setTotal(total);
                                                badgeInfo.setCounts(out);
                                            }
                                        }
                                        badgeList.add(badgeInfo);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // applyBadgesToDevices posts its own redraw to the UI thread, so this
                        // callback can run on any thread.
                        applyBadgesToDevices();
                    }
                }
            }
        });
    }

    /**
     * 上传固件信息
     */
    private void reportFirmwareInfo(Device device) {
        // The low byte of the version integer is the build and the next byte the minor number;
        // 0x0114 gives minor 1 and build 20 and is reported, 0x0014 gives minor 0 and build 20 and
        // is not, while 0x0015 with build 21 is. A report also needs status 1, online state 2 and
        // non-empty firmware, MCU and download URL values.
        int version = device.getVersionInt();
        int build = version & 0xFF;
        int minor = (version >> 8) & 0xFF;

        boolean ready = !(minor == 0 && build <= 20);
        if (ready) {
            if (device.getStatus() == 1 && device.getOnlineState() == 2) {
                if (!TextUtils.isEmpty(device.getFirmwareVersion()) && !TextUtils.isEmpty(device.getMcuVersion()) && !TextUtils.isEmpty(device.getDownloadUrl())) {
                    // The firmware and MCU versions come from the list parse, while the download
                    // URL comes from handleFirmwareResponse, so both responses must have arrived
                    // before anything is sent.
                    DeviceApi.reportDeviceInfo(device.getSn(), "firmware", "1.0.0", device.getDownloadUrl(), reportKey, device.getMcuVersion(), device.getFirmwareVersion());
                }
            }
        }
    }


    /**
     * 更新反馈记录徽章
     */
    private void updateFeedbackBadge() {
        // A zero count shows empty text and hides the dot; any positive count is shown as its
        // number.
        mFeedbackRedDot.setText(feedbackCount > 0 ? "" + feedbackCount : "");
        mFeedbackRedDot.setVisibility(feedbackCount > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * 云存储日志上传
     */
    private void uploadCloudLogs() {
        // For each device, uploads the cloud log file named from the account and serial if it
        // exists in the app's files directory. The object key is the device serial, the current
        // date and the account plus the current milliseconds, so each upload gets a new name. Any
        // exception stops the remaining uploads silently.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (deviceList != null && deviceList.size() > 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String sys_time = sdf.format(new Date(System.currentTimeMillis()));
                        String parentDir = getActivity().getFilesDir().getPath() + "/";
                        for (Device device : deviceList) {
                            String deviceSN = device.getSn();
                            String TxtFileName = DoorbellApplication.userAccount + "_" + deviceSN + "_cloud_log.txt";
                            File file = new File(parentDir, TxtFileName);
                            if (file.exists()) {
                                String fileName = "android_cloud/" + deviceSN + "/" + sys_time + "/" + DoorbellApplication.userAccount + "_" + System.currentTimeMillis() + ".txt";
                                //oss服务上传文件
                                OssUploader ossUploader = new OssUploader(getActivity(), FileUtils2.toUri(getActivity(), file));
                                ossUploader.uploadFile(file, fileName);
                            }
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        });
    }

    /**
     * 通知日志上传
     */
    private void uploadNotifyLogs() {
        // Uploads every .txt file at the top of the app's files directory, which includes the
        // per-device cloud log files, under a key built from the account, the current date and the
        // file name; nothing is uploaded when the device list is empty.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (deviceList != null && deviceList.size() > 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String sys_time = sdf.format(new Date(System.currentTimeMillis()));
                        String parentDir = getActivity().getFilesDir().getPath() + "/";
                        File DIF = new File(parentDir);
                        if (DIF.exists()) {
                            File[] files = DIF.listFiles();
                            if (files != null && files.length > 0) {
                                for (File file : files) {
                                    if (!file.isDirectory() && file.getName().endsWith(".txt")) {
                                        String fileName = "android_notify/" + DoorbellApplication.userAccount + "/" + sys_time + "/" + file.getName();
                                        //oss服务上传文件
                                        OssUploader ossUploader = new OssUploader(getActivity(), FileUtils2.toUri(getActivity(), file));
                                        ossUploader.uploadFile(file, fileName);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }


    /**
     * STS认证
     */
    private void fetchStsCredentials() {
        // Makes sure STS credentials are in ServerConfig before log uploads. When
        // DeviceInfo.isReportable says a new token is needed, one is fetched and cached in
        // preferences under a key of bucket, region and role; otherwise the cached entry is
        // reused. Either way cloud logs are uploaded when cloudReport is set, and notification
        // logs only when it is not and notificationReport is.
        VideoFile file = new VideoFile();
        file.setRegion(ServerConfig.oss_region);
        file.setRole(9);
        file.setBucket(ServerConfig.oss_bucket);
        file.setKind("online");
        if (DeviceInfo.isReportable(file, getActivity().getApplicationContext())) {
            DoorbellServerApi.getInstance().fetchStsToken(getActivity().getApplicationContext(), file.getRegion(), "" + file.getRole(), new ApiCallback() {
                @Override
                public void onResult(int code, @Nullable Object arg) {
                    if (code == 0) {
                        try {
                            JSONObject obj = ((JSONObject) arg).getJSONObject("content");
                            if (obj != null) {
                                String accessKeyId = obj.has("AccessKeyId") ? obj.getString("AccessKeyId") : "";
                                String accessKeySecret = obj.has("AccessKeySecret") ? obj.getString("AccessKeySecret") : "";
                                String expiration = obj.has("Expiration") ? obj.getString("Expiration") : "";
                                String securityToken = obj.has("SecurityToken") ? obj.getString("SecurityToken") : "";
                                // The expiry is stored as UTC milliseconds parsed from the
                                // ISO-style string, so the cached entry can later be compared
                                // against the current time.
                                long Expiration = DeviceInfo.parseUtcMillis(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                JSONObject stsNode = new JSONObject();
                                stsNode.put("AccessKeyId", accessKeyId);
                                stsNode.put("AccessKeySecret", accessKeySecret);
                                stsNode.put("Expiration", Expiration);
                                stsNode.put("SecurityToken", securityToken);
                                PrefsUtils.putString(getActivity().getApplicationContext(), file.getBucket() + file.getRegion() + file.getRole(), stsNode.toString());
                                ServerConfig.accessKeyId = accessKeyId;
                                ServerConfig.accessKeySecret = accessKeySecret;
                                ServerConfig.securityToken = securityToken;
                                //日志上传
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (DoorbellApplication.cloudReport) {
                                            uploadCloudLogs();
                                        } else if (DoorbellApplication.notificationReport) {
                                            uploadNotifyLogs();
                                        }
                                    }
                                });
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        } else {
            // With no cached entry or one that fails to parse, the JSONException is swallowed and
            // no upload starts.
            String stsObj = PrefsUtils.getString(getActivity().getApplicationContext(), file.getBucket() + file.getRegion() + file.getRole(), "");
            try {
                JSONObject stsNode = new JSONObject(stsObj);
                String accessKeyId = stsNode.has("AccessKeyId") ? stsNode.getString("AccessKeyId") : "";
                String accessKeySecret = stsNode.has("AccessKeySecret") ? stsNode.getString("AccessKeySecret") : "";
                String securityToken = stsNode.has("SecurityToken") ? stsNode.getString("SecurityToken") : "";
                ServerConfig.accessKeyId = accessKeyId;
                ServerConfig.accessKeySecret = accessKeySecret;
                ServerConfig.securityToken = securityToken;
                //日志上传
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DoorbellApplication.cloudReport) {
                            uploadCloudLogs();
                        } else if (DoorbellApplication.notificationReport) {
                            uploadNotifyLogs();
                        }
                    }
                });
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Applies one list response. The progress dialog is dismissed, account-wide flags from content
     * are stored, the configuration is handled, then the list is parsed, the raw response cached
     * and a welcome message forwarded. Badges are fetched on the first success only. A JSON error
     * queues the retry dialog; afterwards the first non-empty list is reported once and STS
     * credentials are fetched when either log report flag is set.
     */
    private void handleDeviceListResponse(Object data, boolean showProgress) {
        ReentrantLock lock = new ReentrantLock();
        lock.lock();
        try {

            if (showProgress) {
                // The dismissal is posted even when already on the UI thread, so it runs after the
                // current message finishes.
                getActivity().runOnUiThread(() -> LoadingDialog.dismiss());
            }
            try {
                JSONObject response = (JSONObject) data;
                JSONArray devices = response.getJSONObject("content").getJSONArray("list");
                JSONObject config = response.getJSONObject("content").getJSONObject("config");
                if (response.getJSONObject("content").has("enable_new_google_pay")) {
                    DoorbellApplication.newGooglePay = response.getJSONObject("content").getInt("enable_new_google_pay");
                    DoorbellApplication.useNewBilling = DoorbellApplication.newGooglePay;
                }
                if (response.getJSONObject("content").has("is_oversea_store_account")) {
                    DoorbellApplication.overseaStoreAccount = response.getJSONObject("content").getInt("is_oversea_store_account") == 1;
                }
                if (response.getJSONObject("content").has("notification_report")) {
                    DoorbellApplication.notificationReport = response.getJSONObject("content").getInt("notification_report") == 1;
                }
                if (response.getJSONObject("content").has("contact_us_email")) {
                    DoorbellApplication.supportEmail = response.getJSONObject("content").getString("contact_us_email");
                }
                if (response.getJSONObject("content").has("cloud_report")) {
                    DoorbellApplication.cloudReport = response.getJSONObject("content").getInt("cloud_report") == 1;
                }
                // The full config sets up connections only once per fragment; later responses only
                // refresh the promotion mode.
                if (!serverConfigReceived) {
                    handleServerConfig(config);
                } else {
                    handleMuteConfig(config);
                }
                if (devices == null || devices.length() < 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerViews.setVisibility(View.GONE);
                            fetchFeedbackCount();
                        }
                    });
                } else {
                    JSONObject adInfo = null;
                    // ad_info is optional here, unlike in the cached parse; without it the parse
                    // simply attaches no message.
                    if (response.getJSONObject("content").has("ad_info") && response.getJSONObject("content").getJSONObject("ad_info") != null) {
                        adInfo = response.getJSONObject("content").getJSONObject("ad_info");
                    }
                    // localData is false, so this parse goes on to ping and query device status;
                    // the raw response is cached afterwards so the next launch can draw the same
                    // list at once.
                    parseDeviceArray(devices, adInfo, false);
                    //本地缓存设备数据
                    DoorbellApplication.saveCachedDeviceList(getContext(), response.toString());
                    if (response.getJSONObject("content").has("device_welcome_message")) {
                        try {
                            JSONObject welcomeObject = response.getJSONObject("content").getJSONObject("device_welcome_message");
                            if (welcomeObject.has("msg") && welcomeObject.has("device_sn")) {
                                String welcomeMsg = welcomeObject.getString("msg");
                                String sn = welcomeObject.getString("device_sn");
                                // Forwarded as a broadcast with the serial and text; a missing msg
                                // or device_sn sends nothing.
                                Intent intent = new Intent("ACTION_SHOW_WELCOME_DIALOG");
                                intent.putExtra("deviceSN", sn);
                                intent.putExtra("welcomeMsg", welcomeMsg);
                                getActivity().sendBroadcast(intent);
                            }
                        } catch (Exception ignored) {

                        }

                    }
                    if (!badgesLoaded) {
                        fetchBadgeCounts();
                        badgesLoaded = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed response shows the retry dialog after five seconds instead of at
                // once.
                handler.postDelayed(() -> retryLoadDevices(), 5000);
            }
        } catch (Exception ignored) {
        } finally {
            lock.unlock();
        }
        try {
            // Runs outside the try above, so even a response that failed to parse reports a list
            // that an earlier parse had already filled.
            if (!deviceListReady) {
                if (deviceList != null && deviceList.size() > 0) {
                    deviceListReady = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            presenter.reportDevices(getActivity(), deviceList);
                        }
                    });
                }
            }
        } catch (Exception ignored) {

        }
        // Read after the flags above were updated, so the current response decides whether logs
        // are uploaded.
        if (DoorbellApplication.cloudReport || DoorbellApplication.notificationReport) {
            //临时凭证
            fetchStsCredentials();
        }
    }

    //查询设备状态
    private void queryDeviceStatus() {
        // Builds the serial list with a leading comma and strips it: devices A and B give ",A,B"
        // and then "A,B". Only devices with status 1 are included unless the query mode is
        // QUERY_MODE_ALL; with none included no request is sent.
        if (deviceList == null || deviceList.size() < 1) {
            return;
        }
        StringBuilder snListBuilder = new StringBuilder();
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getStatus() == 1 || DoorbellApplication.queryMode == DoorbellApplication.QUERY_MODE_ALL) {
                snListBuilder.append(",");
                String tmpSn = deviceList.get(i).getSn();
                snListBuilder.append(tmpSn);
            }
        }
        String snList = snListBuilder.toString();
        if (TextUtils.isEmpty(snList)) {
            return;
        }
        snList = snList.replaceFirst(",", "");
        DoorbellServerApi.getInstance().queryDevicesStatus(getContext(), snList, (code, arg) -> handleFirmwareResponse(code, arg));
    }

    /**
     * 加载设备列表
     */
    private void loadDevices(boolean showProgress) {
        // Does nothing while FileUtils.busy or loadingBlocked is set, so no progress dialog is
        // shown and no retry is scheduled either.
        if (FileUtils.busy || DoorbellApplication.loadingBlocked) {
            return;
        }
        if (showProgress) {
            LoadingDialog.show(getActivity(), R.string.please_wait);
        }
        //获取收集谷歌支付新版本写入SP的新旧版本判定
        DoorbellApplication.googleNewVersion = PrefsUtils.getInt(getActivity(), "GOOGLE_NEW_VERSION", 0);
        DoorbellServerApi.getInstance().fetchServerConfig(getContext(), new ApiCallback() {
            // Used only on failure: the loading dialog is always dismissed, but the retry dialog
            // is skipped while FileUtils.busy is set.
            private void retryIfIdle() {
                LoadingDialog.dismiss();
                if (FileUtils.busy) {
                    return;
                }
                showRetryDialog();
            }

            @Override
            public void onResult(int code, Object data) {
                if (code == 0) {
                    // The list the cards show is rebuilt on the main thread, never under a layout.
                    handler.post(() -> handleDeviceListResponse(data, showProgress));
                    return;
                }

                // A failed request waits five seconds before offering a retry, and the retry only
                // runs when the user confirms.
                handler.postDelayed(() -> retryIfIdle(), 5000);
            }
        });
    }


    /**
     * Static access for other screens; returns null until a fragment has run setupRecyclerView.
     */
    public static DeviceListAdapter getDeviceAdapter() {
        return deviceAdapter;
    }

    /**
     * Returns the live list itself, so callers see and can change the same objects the cards show.
     */
    public static ArrayList<Device> getDeviceList() {
        return deviceList;
    }

    /**
     * Runs reportFirmwareInfo for every listed device in order; an exception from one device stops
     * the loop for the rest.
     */
    private void reportAllFirmware() {
        ReentrantLock lock = new ReentrantLock();
        lock.lock();
        try {
            if (deviceList != null && deviceList.size() > 0) {
                for (int i = 0; i < deviceList.size(); i++) {
                    Device device = deviceList.get(i);
                    reportFirmwareInfo(device);
                }
            }
        } catch (Exception ignored) {

        } finally {
            lock.unlock();
        }
    }


    /**
     * Every action the receiver handles is registered on the activity; RECEIVER_NOT_EXPORTED means
     * other apps cannot deliver these broadcasts, and onDestroy must unregister on the same
     * activity.
     */
    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_STATUS);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_ADDED);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_BOUND);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_UNBOUND);
        intentFilter.addAction(DoorbellApplication.ACTION_BATTERY_UPDATE);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_CHANGED);
        intentFilter.addAction("ACTION_SET_NOTIFICATION");
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        intentFilter.addAction("ACTION_DEVICE_SHARED_TO_YOU_BY_EMAIL");
        intentFilter.addAction(DoorbellApplication.ACTION_FIRMWARE_UPGRADED);
        intentFilter.addAction("ACTION_CMD_SOCKET_CONNECT_SUCCESS");
        intentFilter.addAction("ACTION_CMD_SOCKET_CONNECT_FAIL");
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_RESET);
        intentFilter.addAction("TO_UPDATE_DEVICES_LIST");
        intentFilter.addAction(Devices.ACTION_NOTIFY);
        intentFilter.addAction("ACTION_NEW_UPGRADE_APP");
        intentFilter.addAction(DoorbellApplication.ACTION_CLEAR_UNREAD_EVENTS);
        intentFilter.addAction(DoorbellApplication.ACTION_SD_CARD_UPDATE);
        intentFilter.addAction(DoorbellApplication.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(DoorbellApplication.ACTION_UPGRADE_STATE);
        intentFilter.addAction("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY");
        intentFilter.addAction("ACTION_PURCHASE_UPDATE");
        intentFilter.addAction(DoorbellApplication.ACTION_MUTE);
        intentFilter.addAction("action_refresh_unread_count");
        intentFilter.addAction("TO_GET_UNREAD_CUSTOMER_SERVICE_MSG");
        intentFilter.addAction("action_refresh_unread_count_feedback");
        intentFilter.addAction(DoorbellApplication.ACTION_PROMOTION);
        intentFilter.addAction(DoorbellApplication.ACTION_SET_PROPERTY_RESULT);
        intentFilter.addAction(DoorbellApplication.ACTION_SHOW_LOADING);
        intentFilter.addAction(DoorbellApplication.ACTION_LED_STATUS);
        intentFilter.addAction(DoorbellApplication.ACTION_SET_PROPERTY_CANCEL);
        intentFilter.addAction("DEVICE_REPORT_HISTORY");
        intentFilter.addAction("ACTION_REFRESH_ADVERTISE_UNREAD_COUNT");
        ContextCompat.registerReceiver(getActivity(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Test mode opens the Wi-Fi test setup screen, every other build opens the AR add-device
     * screen; both are told the device type is a doorbell.
     */
    @OnClick({R.id.rl_add_device_group})
    void addDevice() {
        Intent addDeviceIntent = new Intent();
        if (DoorbellApplication.testMode) {
            addDeviceIntent.setClass(getActivity(), AddDeviceInputWiFiInfoForScanForTest.class);
        } else {
            // 新的配网页面
            addDeviceIntent.setClass(getActivity(), AddDevicesByAr.class);
        }
        addDeviceIntent.putExtra(DoorbellApplication.EXTRA_DEVICE_TYPE, DoorbellApplication.DEVICE_TYPE_DOORBELL);
        startActivity(addDeviceIntent);
    }

    /**
     * Starts a drag only while the fragment counts as visible, then calls DialogHelper.delay with
     * the activity and 10.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder vh) {
        if (visible) {
            itemTouchHelper.startDrag(vh);
            DialogHelper.delay(getActivity(), 10);
        }
    }


    @Override
    public void start(Device device) {

    }

    /**
     * Copies each device's unread total and per-type counts from badgeList, matched by BadgeInfo
     * equality on the serial; devices with no entry keep their counts. Only the standard variant
     * applies badges, and the redraw is posted to the UI thread because callers include network
     * callbacks.
     */
    public void applyBadgesToDevices() {
        if (badgeList == null) {
            return;
        }
        if (deviceList == null || deviceList.size() <= 0) {
            return;
        }
        if (DoorbellApplication.appVariant == DoorbellApplication.VARIANT_STANDARD) {
            try {
                for (int i = 0; i < deviceList.size(); i++) {
                    BadgeInfo badgeInfo = new BadgeInfo();
                    badgeInfo.setSn(deviceList.get(i).getSn());
                    int index = badgeList.indexOf(badgeInfo);
                    if (index > -1) {
                        deviceList.get(i).setUnreadCount(badgeList.get(index).getTotal());
                        deviceList.get(i).setUnreadByType(badgeList.get(index).getCounts());
                    }
                }
                getActivity().runOnUiThread(() -> updateDeviceViews());
            } catch (Exception ignored) {

            }
        }
    }


    /**
     * Receives the new order as JSON from the adapter after a drag and sends it to the server,
     * unless the fragment counts as not visible.
     */
    @Override
    public void onOrderChanged(String jsonStr) {
        if (visible) {
            //同步排序到服务器
            sendSetProperty(jsonStr);
        }

    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from XML are not applied;
        // binding must come before setupRecyclerView, which uses the bound views.
        View view = inflater.inflate(R.layout.fragment_main_device, null);
        ButterKnife.bind(this, view);
        setupRecyclerView();
        return view;
    }

    /**
     * When Devices.exitRequested is true everything here is skipped; otherwise the receiver is
     * unregistered, and only when it exists are P2P logged out and the command socket closed,
     * while the video cache directory is created in either case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!Devices.exitRequested) {
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
                //P2P下线
                P2PSession.getInstance(getContext()).logoutP2P();
                //关闭通讯SDK
                CommandSocket.getInstance().close();
            }
            FileUtils.mkdirs(FileUtils.getBaseDir() + ServerConfig.videoCacheDir);
        }
    }

    /**
     * Redraws once if broadcasts changed data while paused, then reports missing devices only when
     * the flag is set and there is a list to report, clearing the flag only then.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshIfNeeded();
        if (DoorbellApplication.reportPending) {
            if (deviceList != null && deviceList.size() > 0) {
                DoorbellApplication.reportPending = false;
                presenter.reportMissingDevices(getActivity(), deviceList);
            }
        }
    }

    /**
     * 查询建议反馈数
     */
    public void fetchFeedbackCount() {
        DoorbellServerApi.getInstance().queryFeedbackCount(getContext(), 0, new ApiCallback() {
            @Override
            public void onResult(int code, @Nullable Object data) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        try {
                            JSONObject data1 = ((JSONObject) data);
                            feedbackCount = data1.getInt("count");
                            updateFeedbackBadge();
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }

    /**
     * With the chat service on, the online feedback screen opens and the unread count is cleared;
     * otherwise the plain feedback screen opens and the count stays.
     */
    @OnClick({R.id.action_feedback})
    void goFeedback() {
        if (DoorbellApplication.chatServiceEnabled == 1) {
            startActivity(new Intent(getActivity(), FeedbackOnline.class));
            // 清空反馈建议未读数
            if (feedbackCount > 0) {
                feedbackCount = 0;
                updateFeedbackBadge();
            }
        } else {
            startActivity(new Intent(getContext(), FeedbackActivity.class));
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread, and every branch can
     * change deviceList and call view methods directly; branches are chosen by comparing the
     * intent action.
     */
    private class DeviceBroadcastReceiver extends BroadcastReceiver {

        /**
         * Retries a late unread event once the device may have loaded. Screen 2 outside the
         * customer service screen bumps the first device's badge; any other screen, including 4,
         * bumps the matched device's total and per-type count, and a device still missing gets
         * nothing, though the views are redrawn either way.
         */
        private void updateUnreadCount(int screen, Device currentDevice) {
            if (screen == 2 && !(ActivityStack.getInstance().getTopActivity() instanceof CustomerServiceCenter)) {
                deviceList.get(0).setBadgeCount(deviceList.get(0).getBadgeCount() + 1);
            } else {
                int idx = deviceList.indexOf(currentDevice);
                if (idx >= 0) {
                    deviceList.get(idx).setUnreadCount(deviceList.get(idx).getUnreadCount() + 1);
                    //各个Tab标记变色
                    int[] unreadCountBadgeArray = deviceList.get(idx).getUnreadByType();
                    if (unreadCountBadgeArray != null) {
                        unreadCountBadgeArray[screen]++;
                    } else {
                        unreadCountBadgeArray = new int[4];
                        unreadCountBadgeArray[screen] = 1;
                    }
                    deviceList.get(idx).setUnreadByType(unreadCountBadgeArray);
                }
            }
            updateDeviceViews();
        }

        @Override
        public void onReceive(Context instance, Intent intent) {
            // Reflects live online state and signal pushed for devices; only entries whose values
            // changed are redrawn.
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_STATUS)) {
                if (Devices.bottomBar.getVisibility() == View.VISIBLE) {
                    Devices.bottomBar.setVisibility(View.GONE);
                }
                // Each incoming device is matched to the list by serial string, and the inner loop
                // stops at the first match.
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                String cmdFrom = intent.getStringExtra("cmd");
                // devices 可能为 null
                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        Device current = devices.get(i);
                        for (int m = 0; m < deviceList.size(); m++) {
                            if (deviceList.get(m).getSn().equals(current.getSn())) {
                                int incomingOnline = current.getOnlineState();
                                int incomingSignal = current.getSignal();
                                int existingOnline = deviceList.get(m).getOnlineState();
                                int existingSignal = deviceList.get(m).getSignal();
                                if (incomingOnline != existingOnline || incomingSignal != existingSignal) {
                                    deviceList.get(m).setConnectState(current.getOnlineState());
                                    deviceList.get(m).setSignal(current.getSignal());
                                    // Only a heartbeat marks the device as initialized; other
                                    // status commands update state and signal without touching
                                    // init.
                                    if ("device-heartbeat".equals(cmdFrom)) {
                                        deviceList.get(m).setInit(1);
                                    }
                                    //更新UI
                                    deviceAdapter.notifyItemChanged(m, "milo");
                                }
                                //主页直接刷新之后打开历史视频列表
                                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                                // A pending open request from the Devices screen is served by the
                                // first status for that serial, only while no history open is in
                                // progress and Devices is on top.
                                if (!Devices.waitingHistory && Devices.pendingUdid.length() > 0 && !TextUtils.isEmpty(Devices.pendingUdid)
                                        && Devices.pendingUdid.length() > 0 && Devices.pendingUdid.equals(current.getSn())
                                        && topActivity instanceof Devices) {
                                    // The flag is set and the pending serial cleared before
                                    // launching, so a second status for the same device does not
                                    // open the screen again.
                                    Devices.waitingHistory = true;
                                    Devices.pendingUdid = "";
                                    Intent intent_m = new Intent();
                                    // An offline device, with state 0 or lower, opens recorded
                                    // history. Otherwise the live view class is chosen by pan-tilt
                                    // and then two-way intercom.
                                    if (current.getOnlineState() <= 0) {
                                        ArrayList<Device> device_arr = new ArrayList<>();
                                        device_arr.add(deviceList.get(m));
                                        intent_m.putParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICE_LIST, device_arr);
                                        intent_m.setClass(getContext(), HistoricalVideosForPlayOnlineJs2.class);
                                        intent_m.putExtra("FROM_WHERE", "FROM_DEVICES");
                                    } else {
                                        intent_m.putExtra("DEVICE_EXTRA", deviceList.get(m));
                                        if (deviceList.get(m).getPanTilt() == 1) {
                                            intent_m.setClass(getContext(), LiveViewForPanTiltDevice.class);
                                        } else if (deviceList.get(m).getTwoWayIntercom() == 0) {
                                            intent_m.setClass(getContext(), LiveViewForArgus.class);
                                        } else {
                                            intent_m.setClass(getContext(), LiveViewForTwoWayIntercom.class);
                                        }
                                    }
                                    startActivity(intent_m);
                                }
                                break;
                            }
                        }
                    }
                    // After the merge, any device still at online state -1 is set to 0 and
                    // redrawn; this runs only when the broadcast carried devices.
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (deviceList.get(i).getOnlineState() == -1) {
                            deviceList.get(i).setConnectState(0);
                            //更新UI
                            deviceAdapter.notifyItemChanged(i, "milo");
                        }
                    }
                }
            } else if (DoorbellApplication.ACTION_DEVICE_ADDED.equals(intent.getAction()) || DoorbellApplication.ACTION_DEVICE_CHANGED.equals(intent.getAction()) || DoorbellApplication.ACTION_DEVICE_BOUND.equals(intent.getAction()) || DoorbellApplication.ACTION_DEVICE_UNBOUND.equals(intent.getAction()) || "ACTION_DEVICE_SHARED_TO_YOU_BY_EMAIL".equals(intent.getAction()) || "TO_UPDATE_DEVICES_LIST".equals(intent.getAction())) {
                // These events change which devices the account has, so the whole list is reloaded
                // without a progress dialog and the adapter is redrawn on the next resume.
                needsRefresh = true;
                loadDevices(false);
            } else if ("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY".equals(intent.getAction())) {
                needsRefresh = true;
                loadDevices(false);
            } else if ("ACTION_PURCHASE_UPDATE".equals(intent.getAction())) {
                // 获取传递的订阅信息
                String purchaseData = intent.getStringExtra("purchase_data");
                Logger.warn("订阅", "收到传递的信息");
                if (purchaseData != null) {
                    handleDeviceListResponse(purchaseData, true);
                }
            } else if (DoorbellApplication.ACTION_DEVICE_RESET.equals(intent.getAction())) {
                // A reset device's stored PIR, duration and property entries are removed before
                // the list is reloaded.
                if (intent.hasExtra("udid")) {
                    String udid = intent.getStringExtra("udid");
                    PrefsUtils.remove(getContext(), "DEVICE_PIR_" + udid);
                    PrefsUtils.remove(getContext(), "DEVICE_PROPERTIES_FROM_HTTP_" + udid);
                    PrefsUtils.remove(getContext(), "DEVICE_PROPERTIES_" + udid);
                    PrefsUtils.remove(getContext(), "DEVICE_PIR_DURATION_" + udid);
                }
                needsRefresh = true;
                loadDevices(false);
            } else if (DoorbellApplication.ACTION_FIRMWARE_UPGRADED.equals(intent.getAction())) {
                // After an upgrade the pending update fields are emptied and latest is set to 0,
                // so the card stops offering the update until a new status response fills them
                // again.
                if (intent.hasExtra("udid")) {
                    String udid = intent.getStringExtra("udid");
                    if (deviceList != null && deviceList.size() > 0 && !TextUtils.isEmpty(udid)) {
                        Device device = new Device();
                        device.setSn(udid);
                        if (deviceList.indexOf(device) >= 0) {
                            if (!TextUtils.isEmpty(deviceList.get(deviceList.indexOf(device)).getMcuVersion()) && !TextUtils.isEmpty(deviceList.get(deviceList.indexOf(device)).getFirmwareVersion())) {
                                deviceList.get(deviceList.indexOf(device)).setMcuVersion(deviceList.get(deviceList.indexOf(device)).getMcuVersion());
                                deviceList.get(deviceList.indexOf(device)).setFirmwareVersion(deviceList.get(deviceList.indexOf(device)).getFirmwareVersion());
                            }
                            deviceList.get(deviceList.indexOf(device)).setFirmwareVer("");
                            deviceList.get(deviceList.indexOf(device)).setMcuVer("");
                            deviceList.get(deviceList.indexOf(device)).setLatest(0);
                            updateDeviceViews();
                        }
                    }
                }
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                // Stored settings for the serial are removed before the pending-delete check, so
                // they are cleared even when the deletion was this app's own and the branch
                // returns early.
                needsRefresh = true;
                String udid = intent.getStringExtra("udid");
                PrefsUtils.remove(getContext(), "DEVICE_PIR_" + udid);
                PrefsUtils.remove(getContext(), "DEVICE_PROPERTIES_FROM_HTTP_" + udid);
                PrefsUtils.remove(getContext(), "DEVICE_PROPERTIES_" + udid);
                PrefsUtils.remove(getContext(), "DEVICE_PIR_DURATION_" + udid);
                if (!TextUtils.isEmpty(pendingDeleteSn) && !TextUtils.isEmpty(udid)) {
                    if (pendingDeleteSn.equals(udid)) {
                        return;
                    }
                }
                pendingDeleteSn = "";
                if (deviceList != null && deviceList.size() > 0 && !TextUtils.isEmpty(udid)) {
                    Device device = new Device();
                    device.setSn(udid);
                    if (deviceList.contains(device)) {
                        Activity topActivity = ActivityStack.getInstance().getTopActivity();
                        // A dialog is shown only when Devices is on top, with the name taken from
                        // the cache, which is the same list; confirming reloads with progress, and
                        // off that screen the list reloads quietly.
                        if (topActivity != null && topActivity instanceof Devices) {
                            final AlertDialog deviceHasBeenDeleted = new AlertDialog.Builder(getActivity()).create();
                            String deviceName = "";
                            List<Device> devicesList = DoorbellApplication.deviceCache;
                            if (devicesList != null && devicesList.size() > 0) {
                                int index = DoorbellApplication.deviceCache.indexOf(device);
                                if (index >= 0) {
                                    deviceName = DoorbellApplication.deviceCache.get(index).getName();
                                }
                            }
                            deviceHasBeenDeleted.setTitle(getResources().getString(R.string.device_has_been_deleted_failed) + deviceName);
                            deviceHasBeenDeleted.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deviceHasBeenDeleted.dismiss();
                                    loadDevices(true);
                                }
                            });
                            deviceHasBeenDeleted.setCanceledOnTouchOutside(false);
                            deviceHasBeenDeleted.show();
                        } else {
                            loadDevices(false);
                        }
                    }
                }
            } else if (DoorbellApplication.ACTION_BATTERY_UPDATE.equals(intent.getAction())) {
                // A missing battery extra is taken as level 0 and still marked valid; SD sizes are
                // changed only when both extras are present.
                int newBattery = intent.getIntExtra("battery_level", 0);
                String udid = intent.getStringExtra("udid");
                if (deviceList != null && deviceList.size() > 0) {
                    for (int i = 0; i < deviceList.size(); i++) {
                        Device currentDevice = deviceList.get(i);
                        if (!TextUtils.isEmpty(currentDevice.getSn()) && !TextUtils.isEmpty(udid)
                                && currentDevice.getSn().equals(udid)) {
                            currentDevice.setBattery(newBattery);
                            currentDevice.setBatteryValid(true);
                            if (intent.hasExtra("tf_volume") && intent.hasExtra("tf_free_space")) {
                                int tfVolume = intent.getIntExtra("tf_volume", 0);
                                int tfFreeSpace = intent.getIntExtra("tf_free_space", 0);
                                Logger.info("<<<<:", "tfTotal=" + tfVolume + "_f_free_space=" + tfFreeSpace);
                                deviceList.get(i).setSdSize(tfVolume);
                                deviceList.get(i).setSdFreeSize(tfFreeSpace);
                            }
                        }
                    }
                    updateDeviceViews();
                }
            } else if ("ACTION_SET_NOTIFICATION".equals(intent.getAction())) {
                try {
                    // A serial not in the list gives index -1 and the exception is swallowed; the
                    // cache usually holds the same objects as the list, so both updates then reach
                    // the same device.
                    String sn = intent.getStringExtra("sn");
                    int notification = intent.getIntExtra("notification", 0);
                    Device device = new Device();
                    device.setSn(sn);
                    deviceList.get(deviceList.indexOf(device)).setNoticeType(notification);
                    DoorbellApplication.deviceCache.get(DoorbellApplication.deviceCache.indexOf(device)).setNoticeType(notification);
                } catch (Exception ignored) {

                }
            } else if (Devices.ACTION_NOTIFY.equals(intent.getAction())) {
                Logger.debug("<<<:", "收到通知");
            } else if ("ACTION_CMD_SOCKET_CONNECT_SUCCESS".equals(intent.getAction())) {
                // A connected socket dismisses the retry dialog and the shared loading dialog,
                // shows the connected text only for the alternate variant and hides the bottom
                // bar, which a failed connection shows again.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                try {
                    Dialog loading = FileUtils.loadingDialog;
                    if (loading != null && loading.isShowing()) {
                        FileUtils.loadingDialog.dismiss();
                    }

                    if (DoorbellApplication.appVariant == DoorbellApplication.VARIANT_ALTERNATE) {
                        Devices.statusText.setText(R.string.connected);
                        Devices.statusText.setVisibility(View.VISIBLE);
                    } else {
                        Devices.statusText.setVisibility(View.INVISIBLE);
                    }
                    Devices.bottomBar.setVisibility(View.GONE);
                } catch (Exception ignored) {

                }

            } else if ("ACTION_CMD_SOCKET_CONNECT_FAIL".equals(intent.getAction())) {
                Devices.bottomBar.setVisibility(View.VISIBLE);
            } else if ("ACTION_NEW_UPGRADE_APP".equals(intent.getAction())) {
                Toast.makeText(getContext(), R.string.check_local_version, Toast.LENGTH_LONG).show();
            } else if (DoorbellApplication.ACTION_CLEAR_UNREAD_EVENTS.equals(intent.getAction())) {
                // Resets the unread event count of one device, matched by serial, and redraws.
                String udid = intent.getStringExtra("sn");
                if (deviceList != null && deviceList.size() > 0 && !TextUtils.isEmpty(udid)) {
                    Device device = new Device();
                    device.setSn(udid);
                    if (deviceList.indexOf(device) > -1) {
                        deviceList.get(deviceList.indexOf(device)).setUnreadEvents(0);
                        updateDeviceViews();
                    }
                }
            } else if (DoorbellApplication.ACTION_SD_CARD_UPDATE.equals(intent.getAction())) {
                // Takes SD sizes from DeviceSettingsStore, not from the intent; with nothing
                // stored for the serial the card is left as is.
                String udid = intent.getStringExtra("sn");
                if (deviceList != null && deviceList.size() > 0 && !TextUtils.isEmpty(udid)) {
                    Device device = new Device();
                    device.setSn(udid);
                    if (deviceList.indexOf(device) > -1) {
                        DeviceStatus cfg = DeviceSettingsStore.get(getContext(), udid);
                        if (cfg != null) {
                            deviceList.get(deviceList.indexOf(device)).setSdSize(cfg.getSdSize());
                            deviceList.get(deviceList.indexOf(device)).setSdFreeSize(cfg.getSdFree());
                            updateDeviceViews();
                        }
                    }
                }
            } else if (DoorbellApplication.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                // The new timezone is stored without a redraw, so the card shows it on its next
                // bind.
                String zone = intent.getStringExtra("timezone");
                String sn = intent.getStringExtra("sn");
                if (!TextUtils.isEmpty(zone) && !TextUtils.isEmpty(sn)) {
                    if (deviceList != null && deviceList.size() > 0) {
                        Device device = new Device();
                        device.setSn(sn);
                        if (deviceList.contains(device)) {
                            deviceList.get(deviceList.indexOf(device)).setTimezone(zone);
                        }
                    }
                }
            } else if (DoorbellApplication.ACTION_UPGRADE_STATE.equals(intent.getAction())) {
                // A missing state extra counts as 3 and a missing progress as 0. State 3 with
                // positive progress stores that progress; states 4, 16 and 18 set it to 100.
                // States 16 and 18 also ask the server to check for a firmware update, flagged
                // true and followed by a reload three seconds later only when upgradeCloud is 1
                // and an upgrade push id exists.
                if (intent.hasExtra("udid")) {
                    String udid = intent.getStringExtra("udid");
                    int state = intent.getIntExtra("state", 3);
                    int progress = intent.getIntExtra("progress", 0);
                    Device device = new Device();
                    device.setSn(udid);
                    Logger.info("dddd", "  state=" + state + "_progress=" + progress);
                    if (deviceList.contains(device)) {
                        deviceList.get(deviceList.indexOf(device)).setState(state);
                        //升级中上报进度
                        if (progress > 0 && state == 3) {
                            deviceList.get(deviceList.indexOf(device)).setUpgradeProgress(progress);
                            updateDeviceViews();
                        }
                        //升级结束上报进度为100
                        else if (state == 4 || state == 16 || state == 18) {
                            deviceList.get(deviceList.indexOf(device)).setUpgradeProgress(100);
                            updateDeviceViews();
                            if (state == 16 || state == 18) {
                                if (deviceList.get(deviceList.indexOf(device)).getUpgradeCloud() == 1 && !TextUtils.isEmpty(DoorbellApplication.upgradePushId)) {
                                    DoorbellServerApi.getInstance().checkFirmwareUpdate(getContext(), udid, true);

                                    // upgradeCloud is cleared so a repeated 16 or 18 for this
                                    // device takes the other path until a reload sets it again.
                                    deviceList.get(deviceList.indexOf(device)).setUpgradeCloud(0);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadDevices(false);
                                        }
                                    }, 3000);
                                } else {
                                    DoorbellServerApi.getInstance().checkFirmwareUpdate(getContext(), udid, false);
                                }
                            }
                        }
                    }
                }
            } else if (DoorbellApplication.ACTION_MUTE.equals(intent.getAction())) {
                // Muted only when both the mute state and remaining time are positive; for example
                // mute 1 with remaining time 0 counts as not muted.
                muteState = intent.getIntExtra("mute", 0);
                int remainTime = intent.getIntExtra("remainTime", 0);
                //静音且remainTime大于0
                if (muteState > 0 && remainTime > 0) {
                    DoorbellApplication.muted = true;
                } else {
                    DoorbellApplication.muted = false;
                }
                DoorbellApplication.notifyMuted = DoorbellApplication.muted;
            } else if ("action_refresh_unread_count".equals(intent.getAction())) {
                try {
                    needsRefresh = true;
                    String udid = intent.getStringExtra("deviceSN");
                    int screen = intent.getIntExtra("screen", 0);
                    // Screens other than 2 and 4, or any screen while customer service is on top,
                    // mark that tab on the device and, unless isRead, raise its total and per-type
                    // count; screens 2 and 4 otherwise raise the first device's badge. For example
                    // screen 1 sets tab 1, adds one to the total and one to count 1.
                    if (!TextUtils.isEmpty(udid) && screen > -1) {
                        if (deviceList != null && deviceList.size() > 0) {
                            Device device = new Device();
                            device.setSn(udid);
                            int index = deviceList.indexOf(device);
                            if (index > -1) {
                                if (screen != 2 && screen != 4
                                        || ActivityStack.getInstance().getTopActivity() instanceof CustomerServiceCenter) {
                                    //各个Tab标记变色
                                    if (deviceList.get(index).getChatTabDisplay() != null && deviceList.get(index).getChatTabDisplay().length == 4) {
                                        int[] arr = deviceList.get(index).getChatTabDisplay();
                                        arr[screen] = 1;
                                        deviceList.get(index).setChatTabDisplay(arr);
                                    }
                                    if (!intent.getBooleanExtra("isRead", false)) {
                                        deviceList.get(index).setUnreadCount(deviceList.get(index).getUnreadCount() + 1);
                                        int[] unreadCountBadgeArray = deviceList.get(index).getUnreadByType();
                                        if (unreadCountBadgeArray != null) {
                                            unreadCountBadgeArray[screen]++;
                                        } else {
                                            unreadCountBadgeArray = new int[4];
                                            unreadCountBadgeArray[screen] = 1;
                                        }
                                        deviceList.get(index).setUnreadByType(unreadCountBadgeArray);
                                    }
                                } else {
                                    deviceList.get(0).setBadgeCount(deviceList.get(0).getBadgeCount() + 1);
                                }
                                updateDeviceViews();
                            } else {
                                //设备尚未加载时延迟处理
                                handler.postDelayed(() -> updateUnreadCount(screen, device), 2500);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("ACTION_REFRESH_ADVERTISE_UNREAD_COUNT".equals(intent.getAction())) {
                // Clears the message badge, which parseDeviceArray always keeps on the first
                // device.
                if (deviceList != null && deviceList.size() > 0) {
                    needsRefresh = true;
                    deviceList.get(0).setBadgeCount(0);
                    updateDeviceViews();
                }
            } else if ("TO_GET_UNREAD_CUSTOMER_SERVICE_MSG".equals(intent.getAction())) {
                //控制主界面拉取
                fetchBadgeCounts();
            } else if ("action_refresh_unread_count_feedback".equals(intent.getAction())) {
                feedbackCount++;
                updateFeedbackBadge();
            } else if (DoorbellApplication.ACTION_PROMOTION.equals(intent.getAction())) {
                // The same promotion value is copied into several application globals in one
                // statement.
                promotionType = intent.getIntExtra("promotion", 0);
                DoorbellApplication.promotionMode = promotionType;
                DoorbellApplication.promotionState = DoorbellApplication.displayMode = DoorbellApplication.notifySwitchState = promotionType;
            } else if (DoorbellApplication.ACTION_SET_PROPERTY_RESULT.equals(intent.getAction())) {
                // Dismisses the loading dialog and, when the reply is a set-property command with
                // err_no 0, reloads the list; a non-empty result then drops every pending handler
                // callback.
                if (!waitingForSetProperty) {
                    return;
                }
                String data = intent.getStringExtra("result");
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(data)) {
                    Logger.info("set-property", data);
                    try {
                        JSONObject response = new JSONObject(data);
                        int errno = response.getInt("err_no");
                        if (response.has("cmd")) {
                            if (response.get("cmd").equals("set-property")) {
                                //修改设备信息
                                LoadingDialog.dismiss();
                                if (errno == 0) {
                                    //刷新
                                    loadDevices(false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //失效回调
                    handler.removeCallbacksAndMessages(null);
                }
            } else if (DoorbellApplication.ACTION_SET_PROPERTY_CANCEL.equals(intent.getAction())) {
                LoadingDialog.dismiss();
                //失效回调
                handler.removeCallbacksAndMessages(null);
            } else if (DoorbellApplication.ACTION_SHOW_LOADING.equals(intent.getAction())) {
                // The loading dialog dismisses itself after five seconds if no result broadcast
                // arrives first.
                LoadingDialog.show(getActivity(), R.string.please_wait);
                handler.postDelayed(() -> LoadingDialog.dismiss(), 5 * 1000);
            } else if (DoorbellApplication.ACTION_LED_STATUS.equals(intent.getAction())) {
                // Only a change of LED state is applied; turning the light on for a device with
                // the LED enabled resets the open time to 300, the same default parseDeviceArray
                // uses.
                if (intent.hasExtra("led_status")) {
                    needsRefresh = true;
                    LoadingDialog.dismiss();
                    int ledStatus = intent.getIntExtra("led_status", 0);
                    String sn = intent.getStringExtra("sn");
                    Device device = new Device();
                    device.setSn(sn);
                    int idx = deviceList.indexOf(device);
                    if (idx > -1) {
                        if (deviceList.get(idx).getLedState() != ledStatus) {
                            deviceList.get(idx).setLedState(ledStatus);
                            if (ledStatus == 1) {
                                //默认300
                                if (deviceList.get(idx).getLedEnabled() == 1) {
                                    deviceList.get(idx).setLedOpenTime(300);
                                }
                            }
                            updateDeviceViews();
                        }
                    }
                }
            } else if ("DEVICE_REPORT_HISTORY".equals(intent.getAction())) {
                // Only shows the presenter's retry dialog; the list itself is not changed here.
                if (presenter != null) {
                    presenter.showRetryDialog(getActivity());
                }
            }
        }
    }
}

package com.dravivia.doorbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dravivia.doorbell.api.CommandSocket;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The application class and the app's static state: identity, session, flags from the server
 * config, the account's devices and the values that the screens and the server calls share.
 */
public class DoorbellApplication extends Application {

    /** Sent after a request whose success the device list must see. */
    public static final String BROADCAST_ACTION = "com.dravivia.doorbell.BROADCAST_ACTION";
    /** The account's notifications were muted or unmuted (extras "mute", "remainTime"). */
    public static final String MUTE_ACTION = "com.dravivia.doorbell.ACTION_MUTE";
    /** The promotion mode changed (extra "promotion"). */
    public static final String PROMOTION_ACTION = "com.dravivia.doorbell.ACTION_PROMOTION";
    /** 0 opens the user agreement, 1 the privacy policy. */
    public static final String EXTRA_AGREEMENT_TYPE = "agreement_type";
    public static final String EXTRA_DEVICE_TYPE = "device_type";
    public static final String DEVICE_LIST_EXTRA = "device_list";
    public static final int DEVICE_TYPE_DOORBELL = 1;

    // what the command socket reports
    private static final String ACTION = "com.dravivia.doorbell.";
    /** The state of one or more devices changed (parcelable list "devices", optional "cmd"). */
    public static final String ACTION_DEVICES_STATE = ACTION + "DEVICES_STATE";
    /** A device's info: battery, storage, LED ("battery_level", "udid", ...). */
    public static final String ACTION_DEVICE_INFO = ACTION + "DEVICE_INFO";
    /** A device's properties were read; they are saved under DEVICE_PROPERTIES_<udid>. */
    public static final String ACTION_DEVICE_PROPERTIES = ACTION + "DEVICE_PROPERTIES";
    /** The device answered a set-property ("result": the reply). */
    public static final String ACTION_SET_PROPERTY = ACTION + "SET_PROPERTY";
    /** The device answered a save-property ("result": the reply). */
    public static final String ACTION_SAVE_PROPERTY = ACTION + "SAVE_PROPERTY";
    /** A device changed a property by itself ("result": the notification). */
    public static final String ACTION_PROPERTY_CHANGED = ACTION + "PROPERTY_CHANGED";
    public static final String ACTION_MONITOR_RANGE_OFF = ACTION + "MONITOR_RANGE_OFF";
    public static final String ACTION_LED_STATE = ACTION + "LED_STATE";
    public static final String ACTION_LED_STATUS = ACTION + "LED_STATUS";
    public static final String ACTION_MOTOR_SET = ACTION + "MOTOR_SET";
    public static final String ACTION_LIGHT_LEVEL = ACTION + "LIGHT_LEVEL";
    public static final String ACTION_TF_FORMAT = ACTION + "TF_FORMAT";
    public static final String ACTION_OTA_DOWNLOAD = ACTION + "OTA_DOWNLOAD";
    public static final String ACTION_OTA_STATE = ACTION + "OTA_STATE";
    public static final String ACTION_OTA_STOPPED = ACTION + "OTA_STOPPED";
    /** The result of registering a new device ("err_no", "udid"). */
    public static final String ACTION_REGISTER_DEVICE = ACTION + "REGISTER_DEVICE";
    public static final String ACTION_LIST_FILES = ACTION + "LIST_FILES";
    public static final String ACTION_CLOUD_FILE_DOWNLOAD = ACTION + "CLOUD_FILE_DOWNLOAD";
    public static final String ACTION_DELETE_FILES = ACTION + "DELETE_FILES";
    public static final String EXTRA_DEVICES = "devices";

    public static final int VARIANT_STANDARD = 0;

    /** Key and IV of the encrypted command connection, shared with the server. */
    public static final String cryptKey = "d0rb3llCmdK3y!16";
    public static final String cryptIv = "d0rb3llCmdIv!016";

    private static final String KEY_APP_ID = "app_id";
    /** Models built on the AMBA chip: their live view has its own screen. */
    private static final List<String> AMBA_MODELS = Arrays.asList("AMB1");
    /** Models of the Argus line: cameras that stream over P2P with their own live views. */
    private static final List<String> ARGUS_MODELS = Arrays.asList("ARG1", "ARG2", "JS2", "JS2P", "SDP");
    private static final List<String> JS2_MODELS = Arrays.asList("JS2");
    private static final List<String> JS2_PRO_MODELS = Arrays.asList("JS2P");
    /** Models that keep their recordings on an SD card. */
    private static final List<String> SD_CARD_PRO_MODELS = Arrays.asList("SDP");

    private static Context appContext;

    /** Name sent to the server in the AppName header and used in help page addresses. */
    public static String appName = "Doorbell";
    public static String appVersion = "";
    public static String mCurrentAPKVersionName = "";
    public static int appVariant = VARIANT_STANDARD;
    /** Sent as the 1/0 flag inside the SystemVersion header. */
    public static boolean deviceFlag = false;
    public static String systemVersionSuffix = "";
    /** The token the server sends in its "token" header. */
    public static String serverToken;
    /** Server time in seconds, taken from the last successful response. */
    public static long serverTime;
    public static String pendingValue = "";

    // account and session
    public static String loginEmail = "";
    public static int userRole;
    public static boolean loginRequired = true;
    public static boolean isLoggedIn = false;
    public static boolean logoutInProgress = false;
    public static boolean notifyMuted = false;

    // flags from the server config
    public static boolean ostFlag = false;
    public static boolean useKcp = false;
    public static int chatEnable = 0;

    // the app's state in front and behind
    public static boolean appInBackground = false;
    public static boolean appForeground = true;
    /** When set, returning from the background reconnects the sockets. */
    public static boolean keepAliveInBackground = true;
    public static boolean socketWanted = false;
    public static boolean chatConnected = false;
    public static boolean isLiveViewActive = false;

    // the command connection
    /** Use the encrypted command connection; set from the server config. */
    public static boolean useSecureConnect = false;
    public static boolean skipAmbaWakeUp = false;
    public static boolean muteNoPreviewAlert = false;
    /** What woke the device of the live view that is opening. */
    public static String wakeupType = "";
    /** The devices whose live view is open. */
    public static final List<String> liveViewSnList = new ArrayList<>();

    // push
    public static String pendingTokenToUnbind = "";
    public static boolean pushTokenSent = false;
    public static String pendingAction = "";
    public static long pendingTime = 0;

    /** The account's devices as the server lists them. */
    public static List<Device> deviceList = new ArrayList<>();
    /** New events already shown, cleared when a screen opens. */
    public static final Map<String, Long> eventHashMap = new HashMap<>();

    private static String appId;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        mCurrentAPKVersionName = appVersion;
    }

    /**
     * Identifies this installation to the server and to the devices. Made once and kept in the
     * app's preferences.
     */
    public static synchronized String getAppId() {
        if (appId == null) {
            appId = PrefsUtils.getString(appContext, KEY_APP_ID, null);
            if (appId == null) {
                appId = UUID.randomUUID().toString().replace("-", "");
                PrefsUtils.putString(appContext, KEY_APP_ID, appId);
            }
        }
        return appId;
    }

    /** The account under which the app logs in to the P2P server. */
    public static String getLoginKey() {
        return PrefsUtils.getString(appContext, "login_username", "");
    }

    public static boolean isDefaultBrand() {
        return appVariant == VARIANT_STANDARD;
    }

    /** The connection to the cloud is no longer logged in; the saved login stays. */
    public static void clearSession() {
        isLoggedIn = false;
    }

    /** Drops the command connection so that the next server config starts a fresh one. */
    public static void resetConnections() {
        socketWanted = true;
        CommandSocket.getInstance().close();
    }

    public static void refreshAppState() {
        appForeground = !appInBackground;
    }

    public static void clearPendingPushState() {
        pendingAction = "";
        pendingTime = 0;
    }

    public static Device getDeviceBySn(String sn) {
        if (sn == null) {
            return null;
        }
        for (Device device : new ArrayList<>(deviceList)) {
            if (sn.equals(device.getSn())) {
                return device;
            }
        }
        return null;
    }

    public static Device findDevice(String sn) {
        return getDeviceBySn(sn);
    }

    /** The command connection has logged in. */
    public static void onCommandLogin() {
        isLoggedIn = true;
    }

    /** The login carried the saved push token, if there is one. */
    public static void afterCommandLogin() {
        pushTokenSent = !TextUtils.isEmpty(PrefsUtils.getString(appContext, "PUSH_TOKEN", ""));
    }

    /** AMBA devices sleep until woken; after a login the app wakes them so they report in. */
    public static void sendAmbaWakeUp() {
        for (Device device : new ArrayList<>(deviceList)) {
            if (isAmbaDevice(device)) {
                DeviceApi.wakeup(device.getSn());
            }
        }
    }

    /** A device that must take its firmware upgrade first opens no live view. */
    public static boolean checkUpgrade(Device device, Context context) {
        return device != null && device.getForceUpgrade() == 1;
    }

    public static boolean isAmbaDevice(String sn) {
        return isAmbaDevice(findDevice(sn));
    }

    public static boolean isAdvancedDevice(Device device) {
        return isArgusDevice(device);
    }

    public static boolean isJs2Model(String model) {
        return JS2_MODELS.contains(model);
    }

    public static boolean isJs2ProModel(String model) {
        return JS2_PRO_MODELS.contains(model);
    }

    public static boolean isSdCardProModel(String model) {
        return SD_CARD_PRO_MODELS.contains(model);
    }

    public static boolean isAmbaDevice(Device device) {
        return device != null && AMBA_MODELS.contains(device.getModel());
    }

    public static boolean isArgusDevice(Device device) {
        return device != null && ARGUS_MODELS.contains(device.getModel());
    }

    /** The server is being upgraded: the app says so and makes no connection. */
    public static void onServerUpgrade(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.server_upgrade_title)
                .setMessage(R.string.server_upgrade_message)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }
}

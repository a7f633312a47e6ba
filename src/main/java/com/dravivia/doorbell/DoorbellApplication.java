package com.dravivia.doorbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dravivia.doorbell.api.CommandSocket;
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

    public static final int VARIANT_STANDARD = 0;

    private static final String KEY_APP_ID = "app_id";
    /** Models built on the AMBA chip: their live view has its own screen. */
    private static final List<String> AMBA_MODELS = Arrays.asList("AMB1", "AMB2");
    /** Models of the Argus line: battery cameras that stream over P2P. */
    private static final List<String> ARGUS_MODELS = Arrays.asList("ARG1", "ARG2", "ARG3");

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
    public static boolean enableEcp = false;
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

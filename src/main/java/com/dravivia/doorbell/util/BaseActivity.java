/*
 * Provides the shared base screen that every subclassed activity uses to react to app-wide session
 * and doorbell-event broadcasts, to track foreground and background transitions and to rebuild
 * server connections. Each instance registers its own EventReceiver in onCreate and unregisters it
 * in onDestroy, so every live activity sees each broadcast. Returning to the foreground triggers
 * requestServerConfig, and applyServerConfig writes static fields on ServerConfig, CommandSocket,
 * DoorbellApplication and TimeFormats.Companion that the later connect and P2P login calls read.
 * onStop tears down sockets, session and push state once ActivityStack reports every tracked
 * activity paused.
 */
package com.dravivia.doorbell.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import core.base.app.TimeFormats;
import app.net.callback.DoorbellServerApi;
import app.link.command.SocketManager;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.activity.ActivateAccount;
import com.dravivia.doorbell.activity.AddDeviceConnectWiFi;
import com.dravivia.doorbell.activity.AddDeviceInputWiFiInfo;
import com.dravivia.doorbell.activity.AddDevicesByAr;
import com.dravivia.doorbell.activity.CustomerServiceForSignInLogin;
import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.activity.IncomingTelegram;
import com.dravivia.doorbell.activity.LiveView;
import com.dravivia.doorbell.activity.LiveViewForAMBADevice;
import com.dravivia.doorbell.activity.LiveViewForArgus;
import com.dravivia.doorbell.activity.LiveViewForPanTiltDevice;
import com.dravivia.doorbell.activity.LiveViewForTwoWayIntercom;
import com.dravivia.doorbell.activity.LostPassword;
import com.dravivia.doorbell.activity.PreviewImage;
import com.dravivia.doorbell.activity.RegisterOrLogin;
import com.dravivia.doorbell.activity.SplashActivity;
import com.dravivia.doorbell.activity.StartActivity;
import com.dravivia.doorbell.activity.UserOnelineH5Activity;
import com.dravivia.doorbell.api.CommandSocket;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.api.ResponseCallback;
import com.dravivia.doorbell.lifecycle.AppForegroundTracker;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.ToastHelper;
import com.dravivia.onlinehelp.views.CustomerServiceCenter;
import com.dravivia.onlinehelp.views.DialogueDetailsForUser;
import com.dravivia.onlinehelp.views.FeedbackOnline;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Prefix for the Logger calls in the lifecycle methods below.
     */
    public final String logTag = ">>>:TAG_BASEACTIVITY:";
    /**
     * When true, destroying a Devices screen leaves DoorbellApplication.appInBackground untouched.
     */
    public boolean skipBackgroundCheck = false;

    /**
     * Set to this in onCreate; used as the dialog host and as the subject of the instanceof screen
     * checks in onResume and onStop.
     */
    Activity currentActivity;

    /**
     * One event dialog per activity; showNewEventDialog reuses it while it is showing, so a second
     * event rewrites its title and message instead of stacking a new dialog.
     */
    AlertDialog newEventDialog;

    /**
     * Created per instance and registered with the filter built in registerActionReceiver; the
     * same object must be passed to unregisterReceiver in onDestroy.
     */
    EventReceiver receiver = new EventReceiver();

    /**
     * Dispatches on the intent action string; kick-out and re-login both clear the session and
     * stop the command-socket heartbeat before showing their dialog.
     */
    private class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TO_KICK_OUT_ACTION".equals(intent.getAction())) {
                DoorbellApplication.clearSession();
                CommandSocket.getInstance().stopHeartbeat();
                // The dialog is hosted by currentActivity, which is this same instance.
                runOnUiThread(() -> FileUtils.showKickOutDialog(currentActivity));
            }
            if ("TO_RELOGIN_ACTION".equals(intent.getAction())) {
                DoorbellApplication.clearSession();
                CommandSocket.getInstance().stopHeartbeat();
                // Every live activity receives this broadcast, but only the first
                // showReloginDialog call proceeds because it sets
                // DoorbellApplication.logoutInProgress, which the later calls check.
                runOnUiThread(() -> showReloginDialog());
            } else if ("TO_CHECK_SESSION_ACTION".equals(intent.getAction())) {
                // Re-fetches the server configuration and reapplies it through applyServerConfig.
                requestServerConfig();
            }else if ("ACTION_NEW_EVENT_NO_PREVIEW_ALERT".equals(intent.getAction())) {
                // The device is looked up by the "sn" extra; an unknown serial yields null and the
                // event is dropped further down.
                Device device = DoorbellApplication.getDeviceBySn(intent.getStringExtra("sn"));
                Activity runningActivity = ActivityStack.getInstance().getTopActivity();
                // The instanceof test also rules out null, so this returns only while the
                // incoming-call screen is on top.
                if (runningActivity != null && runningActivity instanceof IncomingTelegram) {
                    // 来电界面,不显示
                    return;
                }
                // Uppercased here and lowercased again in showNewEventDialog, so the extra's case
                // never matters: "Pir" becomes "PIR" and then "pir", which matches.
                String wakeupReason = intent.getStringExtra("wakeup_type");
                if (!TextUtils.isEmpty(wakeupReason))
                    wakeupReason = wakeupReason.toUpperCase(Locale.US);
                if (device == null) {
                    return;
                }
                // While a live view is active no dialog is shown, and any dialog already open in
                // this activity is closed.
                if (!DoorbellApplication.isLiveViewActive) {
                    showNewEventDialog(device, wakeupReason);
                } else {
                    if (newEventDialog != null && newEventDialog.isShowing()) newEventDialog.dismiss();
                }
            } else if ("TO_DISMISS_NEW_EVENT_DIALOG".equals(intent.getAction())) {
                // The dialog's own buttons send this action, so a tap in one activity closes the
                // open event dialogs in every activity.
                if (newEventDialog != null && newEventDialog.isShowing()) {
                    newEventDialog.dismiss();
                }
            }
        }
    }

    /**
     * Asynchronous request whose callback feeds applyServerConfig; that method posts all its UI
     * work through runOnUiThread, so it does not depend on the callback's thread.
     */
    private void requestServerConfig() {
        DoorbellServerApi.getInstance().getServerConfig(this, (code, response) -> {
            applyServerConfig(code, response);
        });
    }
    /**
     * Run on the UI thread when the config reports server_upgrade as non-zero.
     */
    private void handleServerUpgrade() {
        DoorbellApplication.onServerUpgrade(this);
    }

    /**
     * Used when the config response cannot be parsed.
     */
    private void exitOnServerError() {
        showExitDialog();
    }

    /**
     * Used when the config request returns a non-zero code.
     */
    private void showToastError() {
        Toast.makeText(getApplicationContext(), 2131820795, Toast.LENGTH_LONG).show();
    }

    /**
     * Code 0 is success; "content", "cmd_servers", "p2p_servers" and "chat_servers" are required,
     * since getJSONObject and getJSONArray throw JSONException when a key is missing, and every
     * other key is read only after a has() check.
     */
    private void applyServerConfig(int code, Object response) {
        runOnUiThread(() -> {
            // Closes the progress toast that onResume shows before the delayed re-fetch.
            ToastHelper.dismiss();
        });
        if (code == 0) {
            JSONObject contentObj;
            try {
                contentObj = ((JSONObject) response).getJSONObject("content");
                JSONArray cmdServers = contentObj.getJSONArray("cmd_servers");
                JSONArray p2pServers = contentObj.getJSONArray("p2p_servers");
                JSONArray chatServers = contentObj.getJSONArray("chat_servers");
                // The push_server host and port replace the stored chat server values only when
                // the host is non-empty; the port is not range-checked.
                if (contentObj.has("push_server")) {
                    JSONObject chatServerObj = contentObj.getJSONObject("push_server");
                    String host = chatServerObj.getString("host");
                    int port = chatServerObj.getInt("port");
                    if (!TextUtils.isEmpty(host)) {
                        ServerConfig.chatServerHost = host;
                        ServerConfig.chatServerPort = port;
                    }
                }
                if (contentObj.has("is_oversea_store_account")) {
                    int ost_flag = contentObj.getInt("is_oversea_store_account");
                    // Each numeric flag becomes true only for 1; any other value, such as 2, gives
                    // false.
                    DoorbellApplication.ostFlag = ost_flag == 1;
                }
                if (contentObj.has("enable_encryption")) {
                    int enableEcp = contentObj.getInt("enable_encryption");
                    DoorbellApplication.useSecureConnect = enableEcp == 1;
                }
                if (contentObj.has("use_kcp")) {
                    int useKcpFlag = contentObj.getInt("use_kcp");
                    DoorbellApplication.useKcp = useKcpFlag == 1;
                }
                // Only the first chat server is used, and only with a non-empty host and a
                // positive port; onResume reads these values back to reconnect the chat socket.
                if (chatServers != null && chatServers.length() > 0) {
                    String host = chatServers.getJSONObject(0).getString("ip");
                    int port = chatServers.getJSONObject(0).getInt("port");
                    if (!TextUtils.isEmpty(host) && port > 0) {
                        TimeFormats.Companion timeFormats = TimeFormats.Companion;
                        timeFormats.setServerIp(host);
                        timeFormats.setServerPort(port);
                    }
                }
                // Stays null when the key is absent, which leaves the earlier
                // ServerConfig.videoServer values in place below.
                JSONArray stunServers = null;
                if (contentObj.has("stun_servers")) {
                    stunServers = contentObj.getJSONArray("stun_servers");
                }
                // 免打扰标志
                if (contentObj.has("mute")) {
                    // Relays the mute flag, plus "remainTime" only when mute_time_diff is present,
                    // to receivers of MUTE_ACTION.
                    Intent intentMute = new Intent(DoorbellApplication.MUTE_ACTION);
                    intentMute.putExtra("mute", contentObj.getInt("mute"));
                    if (contentObj.has("mute_time_diff")) intentMute.putExtra("remainTime", contentObj.getInt("mute_time_diff"));
                    sendBroadcast(intentMute);
                }
                if (contentObj.has("chat_service_enabled")) {
                    // Stored as the raw int; onResume reconnects the chat socket only when it
                    // equals 1.
                    DoorbellApplication.chatServiceEnabled = contentObj.getInt("chat_service_enabled");
                }
                // 服务器升级标志位
                boolean serverUpgrade = false;
                if (contentObj.has("server_upgrade")) {
                    // Any non-zero value counts as an upgrade, for example 2 gives true, and it
                    // also skips the whole connection block below.
                    serverUpgrade = contentObj.getInt("server_upgrade") != 0;
                    if (serverUpgrade) {
                        runOnUiThread(this::handleServerUpgrade);
                    }
                }
                if (contentObj.has("mute_tgmsg")) {
                    // The mute_tgmsg value is forwarded under the "promotion" extra.
                    int promotion = contentObj.getInt("mute_tgmsg");
                    Intent intentPromotion = new Intent(DoorbellApplication.PROMOTION_ACTION);
                    intentPromotion.putExtra("promotion", promotion);
                    sendBroadcast(intentPromotion);
                }
                if (contentObj.has("uid")) {
                    // Persists the user id for later reads through PrefsUtils.
                    PrefsUtils.putInt(this, "login_user_id", contentObj.getInt("uid"));
                }
                // 服务器升级时不再连接
                if (!serverUpgrade) {
                    // Existing connections are reset before the command socket and P2P are rebuilt
                    // from the new addresses.
                    DoorbellApplication.resetConnections();
                    // Only the first command server is used; an empty array makes getJSONObject(0)
                    // throw, which ends in the exit dialog.
                    String host = cmdServers.getJSONObject(0).getString("ip");
                    int port = cmdServers.getJSONObject(0).getInt("port");
                    if (cmdServers.getJSONObject(0).has("ssl_port")) {
                        // The TLS port is stored even when the plain host or port turns out to be
                        // unusable below.
                        CommandSocket.securePort = cmdServers.getJSONObject(0).getInt("ssl_port");
                    }
                    // Connects only with a non-empty host and a non-zero port, and the context is
                    // set before startConnect.
                    if (!TextUtils.isEmpty(host) && port != 0) {
                        CommandSocket.host = host;
                        CommandSocket.plainPort = port;
                        CommandSocket.getInstance().setContext(this);
                        CommandSocket.getInstance().startConnect("Base 369");
                    }
                    String p2pHost = p2pServers.getJSONObject(0).getString("ip");
                    int p2pPort = p2pServers.getJSONObject(0).getInt("port");
                    // The STUN values are applied before the P2P login so loginP2P receives the
                    // fresh host and port.
                    if (stunServers != null && stunServers.length() > 0) {
                        String stunHost = stunServers.getJSONObject(0).getString("ip");
                        int stunPort = stunServers.getJSONObject(0).getInt("port");
                        if (!TextUtils.isEmpty(stunHost) && stunPort > 0) {
                            ServerConfig.videoServerHost = stunHost;
                            ServerConfig.videoServerPort = stunPort;
                        }
                    }
                    // The P2P host and port are stored in ServerConfig.cachedDeviceKey and
                    // ServerConfig.lastErrorCode and then passed with the login key to loginP2P.
                    if (!TextUtils.isEmpty(p2pHost) && p2pPort != 0) {
                        ServerConfig.cachedDeviceKey = p2pHost;
                        ServerConfig.lastErrorCode = p2pPort;
                        String mLoginKey = DoorbellApplication.getLoginKey();
                        P2PSession.getInstance(this).loginP2P(mLoginKey, ServerConfig.cachedDeviceKey, ServerConfig.lastErrorCode,
                                ServerConfig.videoServerHost, ServerConfig.videoServerPort);
                    }
                }
            } catch (JSONException e) {
                // Any fields written before the failing key keep their new values; only the exit
                // dialog is shown.
                runOnUiThread(this::exitOnServerError);
            }
        } else {
            runOnUiThread(this::showToastError);
        }
    }

    /**
     * Scheduled from onResume through a Handler 300 ms after the connections are reset.
     */
    private void retryServerConfig() {
        requestServerConfig();
    }

    @Override
    protected void attachBaseContext(Context newBase) {// 固定字体缩放比例,不随系统字体大小变化
        // Above API 24 the font scale is pinned to 1 by wrapping the base context in a copied
        // configuration; getResources covers API 24 and below, so every version is handled.
        if (Build.VERSION.SDK_INT > 24) {// 7.0 Android N
            Configuration newConfig = newBase.getResources().getConfiguration();
            newConfig.fontScale = 1;// 设置正常字体大小的倍数
            final Context context = newBase.createConfigurationContext(newConfig);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override//  手机调整字体后也不影响
    public Resources getResources() {
        Resources resources = super.getResources();
        // Runs on every getResources call at API 24 and below, so a system font change made while
        // the app runs is overridden again.
        if (Build.VERSION.SDK_INT <= 24) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1;// 设置默认的正常的字体缩放比例
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering in ActivityStack makes this activity count toward the paused and total
        // counts compared in onStop.
        ActivityStack.getInstance().addActivity(this);

        currentActivity = this;
        registerActionReceiver();
        // Every activity creation empties the shared event map.
        DoorbellApplication.eventHashMap.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; the receiver must be registered exactly once
        // for this call to succeed.
        unregisterReceiver(receiver);
        // The shared loading dialog is closed so it does not outlive its host.
        if (FileUtils.loadingDialog != null && FileUtils.loadingDialog.isShowing()) {
            FileUtils.loadingDialog.dismiss();
        }
        ActivityStack.getInstance().removeActivity(this);
        // Closing the Devices screen clears the background flag unless skipBackgroundCheck was
        // set.
        if (this instanceof Devices && !skipBackgroundCheck) {
            DoorbellApplication.appInBackground = false;
            Logger.d(logTag, "app手动退出了，" + "appHasBackground=" + DoorbellApplication.appInBackground);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Feeds the paused count that onStop compares with the activity count.
        ActivityStack.getInstance().onActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStack.getInstance().onActivityResumed();
        // True only after onStop marked the app as backgrounded, which happens only when
        // keepAliveInBackground is set.
        if (DoorbellApplication.appInBackground) {//应用从后台 回到前台
            DoorbellApplication.appInBackground = false;
            Logger.d(logTag, "app从后台调到前台了，" + getLocalClassName());
            AppForegroundTracker.getInstance().onForeground();
            DoorbellApplication.refreshAppState();
            // When the exit dialog is up or a logout is pending, no reconnection work is done.
            if (FileUtils.exitDialogShown) {
                return;
            }
            if (DoorbellApplication.logoutInProgress) {
                return;
            }

            // The heartbeat timestamp restarts from the current time.
            CommandSocket.getInstance().lastHeartbeatTime = System.currentTimeMillis();
            // 更新设备列表
            sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
            // Account, device-setup, settings and image-preview screens skip the reload; every
            // other screen shows a toast, resets connections and re-fetches the config 300 ms
            // later.
            if (!((currentActivity instanceof AddDeviceConnectWiFi) || (currentActivity instanceof AddDeviceInputWiFiInfo)
                    || (currentActivity instanceof ActivateAccount)
                    || (currentActivity instanceof RegisterOrLogin)
                    || (currentActivity instanceof StartActivity)
                    || (currentActivity instanceof AddDevicesByAr)
                    || (currentActivity instanceof DeviceSettingActivity)
                    || (currentActivity instanceof PreviewImage)
            )) {
                ToastHelper.show(currentActivity, 2131820972);
                DoorbellApplication.resetConnections();
                new Handler().postDelayed(this::retryServerConfig, 300L);
            }

            TimeFormats.Companion timeFormats = TimeFormats.Companion;
            // The chat socket reconnects only with a known host, a positive port and chatServiceEnabled
            // equal to 1.
            if (!TextUtils.isEmpty(timeFormats.getServerIp()) && timeFormats.getServerPort()>0 && DoorbellApplication.chatServiceEnabled == 1) {
                // Uses the chat host and port saved by applyServerConfig.
                SocketManager.Companion.getInstance(getApplication()).connect(timeFormats.getServerIp(), timeFormats.getServerPort());
                Logger.d("CommunicationUtil", "app从后台调到前台了，" + "CommunicationUtil");
            }

            // 检测是否有新消息未读
            if (!((currentActivity instanceof DialogueDetailsForUser) || (currentActivity instanceof CustomerServiceCenter))) {
                sendBroadcast(new Intent("TO_GET_UNREAD_CUSTOMER_SERVICE_MSG"));
            } else {
                sendBroadcast(new Intent("TO_GET_TALK_NEW"));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Returns unless every tracked activity is paused and the app is not already marked
        // backgrounded; with 3 activities and 2 paused, 2 < 3 returns, and the flag keeps the
        // teardown from running twice.
        if (ActivityStack.getInstance().getPausedCount() < ActivityStack.getInstance().getActivityCount() || DoorbellApplication.appInBackground) {
            return;
        }
        // 程序退到后台
        if ((currentActivity instanceof SplashActivity) || (currentActivity instanceof RegisterOrLogin) || (currentActivity instanceof StartActivity)
                || (currentActivity instanceof LostPassword) || (currentActivity instanceof ActivateAccount)
                || (currentActivity instanceof DialogueDetailsForUser) || (currentActivity instanceof CustomerServiceCenter)|| (currentActivity instanceof CustomerServiceForSignInLogin)|| (currentActivity instanceof FeedbackOnline)|| (currentActivity instanceof UserOnelineH5Activity)) {
            return;
        }
        Logger.d(logTag, "app退到后台了，" + getLocalClassName());
        // Without keepAliveInBackground the flag stays false, so onResume later skips its
        // reconnection path.
        if (DoorbellApplication.keepAliveInBackground) {
            DoorbellApplication.appInBackground = true;
        }

        // Marks the chat socket unwanted before disconnecting it, then clears the session and
        // stops the command heartbeat.
        DoorbellApplication.socketWanted = false;
        SocketManager.Companion.getInstance(getApplication()).disconnect();
        DoorbellApplication.chatConnected = false;
        DoorbellApplication.refreshAppState();
        DoorbellApplication.clearSession();
        CommandSocket.getInstance().stopHeartbeat();
        // A pending token is sent once through bindPushToken and then cleared so it is not sent
        // again.
        if (!TextUtils.isEmpty(DoorbellApplication.pendingTokenToUnbind)) {
            DeviceApi.bindPushToken(DoorbellApplication.pendingTokenToUnbind);
            DoorbellApplication.pendingTokenToUnbind = "";
        }
        String pushTokenHasSend = PrefsUtils.getString(this, "PUSH_TOKEN", "");
        // The stored push token is removed only when DoorbellApplication.pushTokenSent is false.
        if (!TextUtils.isEmpty(pushTokenHasSend) && !DoorbellApplication.pushTokenSent) {
            DeviceApi.removePushToken(pushTokenHasSend);
        }
        DoorbellApplication.clearPendingPushState();
        // 退到后台后,延时退出P2P登录并关闭命令连接
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100L);
                    P2PSession.getInstance(BaseActivity.this).logoutP2P();
                    Thread.sleep(1000L);
                    Logger.d(logTag, "onDestroy start");
                    CommandSocket.getInstance().close();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds or refreshes the event dialog; bcType may be null, which selects the non-"pir" title
     * and message.
     */
    private void showNewEventDialog(Device dev, String bcType) {
        // A dialog that is already showing is reused, so its buttons are set again on the same
        // instance.
        if (newEventDialog == null || newEventDialog.isShowing() == false) {
            newEventDialog = new AlertDialog.Builder(this).create();
        }
        // A case-insensitive "pir" selects one title and message pair, and any other value,
        // including empty, selects the other.
        if (!TextUtils.isEmpty(bcType) && "pir".equals(bcType.toLowerCase(Locale.US)))
            newEventDialog.setTitle(2131821213);
        else
            newEventDialog.setTitle(2131821215);
        if (!TextUtils.isEmpty(bcType) && "pir".equals(bcType.toLowerCase(Locale.US)))
            newEventDialog.setMessage(getResources().getString(2131821212) + " " + dev.getName());
        else
            newEventDialog.setMessage(getResources().getString(2131821214) + " " + dev.getName());
        // Broadcasts the dismiss to all activities, then either requests RECORD_AUDIO without
        // opening a live view or opens the live-view screen chosen for the device.
        newEventDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131821229), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                if (PermissionUtil.Companion.needsPermission(BaseActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(BaseActivity.this, 2131821221, Toast.LENGTH_LONG).show();
                    PermissionUtil.Companion.requestPermission(BaseActivity.this, Manifest.permission.RECORD_AUDIO);
                    newEventDialog.dismiss();
                } else {
                    Intent  intent = new Intent();
                    // The device-type checks run in order, and within the second type the pan-tilt
                    // flag is tested before the two-way-intercom flag; LiveView is the fallback.
                    if (DoorbellApplication.isAmbaDevice(dev)) {
                        intent.setClass(BaseActivity.this, LiveViewForAMBADevice.class);
                    } else if (DoorbellApplication.isArgusDevice(dev)) {
                        if (dev.getPanTilt() == 1) {
                            intent.setClass(BaseActivity.this, LiveViewForPanTiltDevice.class);
                        } else if (dev.getTwoWayIntercom() == 1) {
                            intent.setClass(BaseActivity.this, LiveViewForTwoWayIntercom.class);
                        } else {
                            intent.setClass(BaseActivity.this, LiveViewForArgus.class);
                        }
                    } else {
                        intent.setClass(BaseActivity.this, LiveView.class);
                    }
                    intent.putExtra("DEVICE_EXTRA", dev);
                    startActivity(intent);
                    newEventDialog.dismiss();
                }
            }
        });
        // Closes the dialogs in every activity and marks the broadcast with isClose set to false.
        newEventDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(2131821230), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("TO_DISMISS_NEW_EVENT_DIALOG");
                intent.putExtra("isClose", false);//只关闭对话框
                sendBroadcast(intent);
                newEventDialog.dismiss();
            }
        });
        // Only a button can close the dialog.
        newEventDialog.setCanceledOnTouchOutside(false);
        newEventDialog.show();
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps other apps from reaching this receiver, while broadcasts from
     * this app still arrive.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        //重新登录
        filter.addAction("TO_RELOGIN_ACTION");
        //强制退出
        filter.addAction("TO_KICK_OUT_ACTION");
        filter.addAction("TO_CHECK_SESSION_ACTION");
        filter.addAction("ACTION_NEW_EVENT_NO_PREVIEW_ALERT");
        filter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        filter.addAction("ACTION_CMD_SOCKET_CONNECT_FAIL");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void showExitDialog() {
        // Returns when FileUtils.exitDialogShown is already set.
        if (FileUtils.exitDialogShown)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(2131820974);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131820544), new DialogInterface.OnClickListener() {
            //确认
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the command socket is connected, the push token is removed, logout is sent
                // with an empty callback and the socket is closed; currentActivity is finished in
                // either case.
                if (CommandSocket.connected) {
                    String pushTokenHasSend = PrefsUtils.getString(getApplicationContext(), "PUSH_TOKEN", "");
                    if (!TextUtils.isEmpty(pushTokenHasSend)) {
                        DeviceApi.removePushToken(pushTokenHasSend);
                    }
                    DeviceApi.logout(new ResponseCallback() {
                        @Override
                        public void onResponse(final JSONObject result) {
                        }
                    });
                    CommandSocket.getInstance().close();
                }
                currentActivity.finish();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(2131820700), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // Unlike the re-login dialog, a touch outside cancels this one.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /*
    重新登录 dlg
    */
    private void showReloginDialog() {
        // A second re-login broadcast, from this or another activity, returns here while the first
        // dialog is open.
        if (DoorbellApplication.logoutInProgress) return;

        //删除会本地的session_id,和master字段
        PrefsUtils.putString(currentActivity, "session_id", "");
        PrefsUtils.putString(currentActivity, "MASTER", "");

        // Set before the dialog shows and cleared only by its confirm button; onResume checks it
        // to skip reconnection meanwhile.
        DoorbellApplication.logoutInProgress = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(2131820617);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131820544), new DialogInterface.OnClickListener() {
            //确认
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DoorbellApplication.logoutInProgress = false;
                dialog.dismiss();
                // ActivityStack.backToLogin is handed currentActivity as the starting activity.
                ActivityStack.getInstance().backToLogin(currentActivity);
            }
        });
        // Outside touches are ignored, so the confirm button is the only way to clear
        // logoutInProgress.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

}

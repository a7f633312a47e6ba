/*
 * Keeps one long-lived command connection to the server at `host` and turns its JSON traffic into
 * app broadcasts and screen launches. When DoorbellApplication.useSecureConnect is set, traffic
 * goes framed and encrypted to securePort through MessageCodec; otherwise it is plain text to
 * plainPort. startConnect starts a CommandWorker thread, which connects, issues the login request,
 * then loops: it reconnects when the socket is gone, writes at most one queued Command, and polls
 * the input stream. Received bytes are cut into JSON objects by parseByteData or parseStringData
 * and dispatched by handleMessage. A successful login reply starts the heartbeat timer and
 * requeues a command whose write failed. Static fields (context, host, ports, connected, heartbeat
 * counters) and the singleton are shared by every caller, and setContext must run before
 * connecting because handleMessage broadcasts through context without a null check.
 */
package com.dravivia.doorbell.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline;
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnlineJs2;
import com.dravivia.doorbell.activity.HistoricalVideosSupportSDCardPro;
import com.dravivia.doorbell.activity.IncomingTelegram;
import com.dravivia.doorbell.activity.LiveView;
import com.dravivia.doorbell.activity.LiveViewForAMBADevice;
import com.dravivia.doorbell.activity.LiveViewForArgus;
import com.dravivia.doorbell.activity.LiveViewForPanTiltDevice;
import com.dravivia.doorbell.activity.LiveViewForTwoWayIntercom;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PermissionUtil;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.codec.MessageCodec;

import app.net.callback.DoorbellServerApi;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandSocket {

    /**
     * Port used when useSecureConnect is true; public and static, so it can be reassigned before a
     * worker connects.
     */
    public static int securePort = 8890;
    /**
     * Set true only by a successful login reply, and set false by close() and by a "logout"
     * message.
     */
    public static boolean connected;
    /**
     * 服务器地址
     */
    public static String host;
    /**
     * 底层连接
     */
    public Socket socket;
    /**
     * 向socket写数据的字符输出流
     */
    BufferedWriter bufferedWriter;
    /**
     * Binary stream for secure mode, rebuilt over the socket's output stream on every write in
     * runLoop.
     */
    DataOutputStream dataOutput;
    /**
     * socket输入流
     */
    InputStream inputStream;
    /**
     * Wall-clock time in milliseconds of the last login success, heartbeat reply or most other
     * recognised message; this class only writes it.
     */
    public static long lastHeartbeatTime;
    /**
     * Port used when useSecureConnect is false; it has no initializer here, so it is 0 until
     * assigned, and it must be set before a plain-mode connect.
     */
    public static int plainPort;
    /**
     * Volatile for the double-checked locking in getInstance; close() nulls it, so the next
     * getInstance builds a fresh object while any old worker still holds the previous one.
     */
    static volatile CommandSocket instance = null;
    /**
     * Static, shared by every instance; used for broadcasts, preferences and starting activities,
     * so handleMessage needs it set.
     */
    static Context context;
    /**
     * Reset to 0 each time a worker connects, and incremented before every heartbeat so each
     * heartbeat carries a rising sequence number.
     */
    public static int heartbeatCount = 0;
    final String tag = ">>>:TAG_Communication";
    /**
     * Owned by startHeartbeat and stopHeartbeat; because startHeartbeat stops first, at most one
     * timer exists at a time.
     */
    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;
    /**
     * cmd消息发送队列
     */
    private BlockingQueue<Command> commandQueue = new LinkedBlockingQueue<Command>();
    /**
     * 由于断网而未发送成功的命令
     */
    Command pendingCommand = null;
    /**
     * 当前正在发送的指令
     */
    private Command currentCommand;
    /**
     * Starts true so the heartbeat task does nothing until runLoop clears it; runLoop sets it true
     * again while the socket is found dead.
     */
    boolean heartbeatPaused = true;
    /**
     * Loop flag for runLoop; it also gates createSocket's retries and the heartbeat task.
     * startConnect and close set it false, and the worker sets it true after connecting.
     */
    boolean running = true;
    /**
     * Login-failure retry budget, decremented on each failed login reply; the worker resets it to
     * 15 on start, so the initializer only matters before the first worker runs.
     */
    private int retryCount = 30;
    /**
     * Taken when the worker starts, and used to log how long the login reply took.
     */
    long connectStartTime = 0;
    /**
     * 上次未处理的数据
     */
    String unprocessedData = null;
    /**
     * Trailing bytes from the last MessageCodec.splitFrames call, kept to be joined in front of
     * the next read in secure mode.
     */
    byte[] pendingBytes = {};
    boolean connecting = false;
    /**
     * Taken at the start of createSocket, only to log how long connecting took.
     */
    long socketStartTime = 0;
    /**
     * Current worker thread; runLoop exits once startConnect replaces it, so only the newest
     * worker keeps reading and writing.
     */
    private volatile CommandWorker worker;

    /**
     * Public, so instances can exist beside the singleton, but all static state is still shared
     * between them.
     */
    public CommandSocket() {

    }

    /**
     * Lazy singleton using double-checked locking on the class object; together with the volatile
     * instance field this gives one published instance until close() clears it.
     */
    public static CommandSocket getInstance() {
        if (instance == null) {
            synchronized (CommandSocket.class) {
                if (instance == null) {
                    instance = new CommandSocket();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the worker thread for each complete JSON object received. It first offers the
     * message to the current command's callback, then picks one branch by "cmd" (and sometimes
     * "msg_type"), and most branches refresh lastHeartbeatTime.
     */
    private void handleMessage(JSONObject json) {

        if (json == null)
            return;
        Logger.debug(tag, "收到的数据=" + json.toString());
        try {
            // The callback fires only when the reply's "cmd" equals the command's name; a reply
            // without "cmd" throws here, and the catch lets the type-specific dispatch below still
            // run.
            if (currentCommand != null && currentCommand.getCallback() != null
                    && json.get("cmd").equals(currentCommand.getCommandName())) {
                currentCommand.getCallback().onResponse(json);
            }
        } catch (JSONException e4) {
            e4.printStackTrace();
        }
        try {
            // Login reply: a non-negative err_no means success, anything else a failed attempt.
            if (json.has("cmd") && "login".equals(json.getString("cmd"))) {
                Logger.info("init time", "cmdTime=" + (System.currentTimeMillis() - connectStartTime));
                // Defaults to -1, so a login reply without err_no is treated as a failure.
                int errNo = -1;
                if (json.has("err_no")) {
                    errNo = json.getInt("err_no");
                }
                // Success path, in order: mark the link alive, notify the application, start the
                // heartbeat, set connected, optionally send the wake-up, run the post-login hook,
                // then broadcast the ping request and the connect-success notice.
                if (errNo >= 0) {
                    lastHeartbeatTime = System.currentTimeMillis();
                    DoorbellApplication.onCommandLogin();
                    startHeartbeat();
                    connected = true;
                    Logger.info(">>>wakeup", "hasSendWakeUpForAMBA=" + ((DoorbellApplication.skipAmbaWakeUp == false) ? "true" : "false"));
                    // skipAmbaWakeUp false means the wake-up is sent on every successful login.
                    if (!DoorbellApplication.skipAmbaWakeUp) {
                        DoorbellApplication.sendAmbaWakeUp();
                    }
                    DoorbellApplication.afterCommandLogin();
                    Intent pingIt = new Intent("ACTION_TO_SEND_PING");
                    context.sendBroadcast(pingIt);
                    //发送登录成功广播
                    context.sendBroadcast(new Intent("ACTION_CMD_SOCKET_CONNECT_SUCCESS"));

                    // Each "devices" entry needs state, udid and mode; one bad entry throws, the
                    // caught exception drops the whole list, and handling continues with the
                    // pending command.
                    if (json.has("devices")) {
                        try {
                            JSONArray jsonArray = json.getJSONArray("devices");
                            if (jsonArray.length() > 0) {
                                ArrayList<Device> devices = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    Device temp = new Device();
                                    temp.setState(jsonArray.getJSONObject(i).getInt("state"));
                                    temp.setSn(jsonArray.getJSONObject(i).getString("udid"));
                                    temp.setMode(jsonArray.getJSONObject(i).getInt("mode"));
                                    devices.add(temp);
                                }
                                Intent getDeviceStatesSinceConnect = new Intent();
                                getDeviceStatesSinceConnect.setAction(DoorbellApplication.ACTION_DEVICES_STATE);
                                getDeviceStatesSinceConnect.putParcelableArrayListExtra("devices", devices);
                                context.sendBroadcast(getDeviceStatesSinceConnect);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // 登录成功，处理未发送的命令
                    if (pendingCommand != null) {
                        commandQueue.put(pendingCommand);
                        pendingCommand = null;
                    }
                    // Returns so none of the later branches run for a login reply.
                    return;
                } else {
                    // Failure path: the worker sleeps 2 s, which also pauses reading, then spends
                    // one retry. Retries need a stored session_id and budget left. Starting from
                    // 15 the counts go 14 down to 1 with a retry each, and the 15th failure
                    // reaches 0 and stops, so 14 retries are made.
                    Logger.error(tag, "登录失败，重新登录,errNo" + errNo);
                    Thread.sleep(2000);
                    retryCount--;
                    Logger.error(tag, "登录失败，重新登录~~~~,errNo" + errNo);
                    //登录失败重新登录
                    if (!TextUtils.isEmpty(PrefsUtils.getString(context, "session_id", "")) && retryCount > 0) {
                        DeviceApi.login(PrefsUtils.getString(context, "login_username", ""),
                                PrefsUtils.getString(context, "PUSH_TOKEN", ""), FileUtils.getDeviceId(), null);
                        // The session is refreshed together with the login retry; the empty lambda
                        // ignores the outcome.
                        DoorbellServerApi.Companion.getInstance().refreshSession(context, (isSuccess, message) -> { });
                    }
                }
            } else if (json.has("cmd") && "heartbeat".equals(json.getString("cmd"))) {
                // A heartbeat reply only refreshes the liveness time.
                lastHeartbeatTime = System.currentTimeMillis();
            } else if (json.has("msg_type") && "app-notification".equals(json.getString("msg_type"))
                    && json.has("cmd") && "kickout-app".equals(json.getString("cmd"))) {
                // Another login took this account: receivers are told first, then close() stops
                // the loop, clears the queue and drops the singleton.
                Intent loginInAnotherMobile = new Intent();
                loginInAnotherMobile.setAction("TO_KICK_OUT_ACTION");
                context.sendBroadcast(loginInAnotherMobile);
                close();
            } else if (json.has("msg_type") && "app-notification".equals(json.getString("msg_type"))
                    && json.has("cmd") && "web-share-device".equals(json.getString("cmd"))) {
                Intent shareResult = new Intent();
                // A missing err_no throws here, so no share result is broadcast.
                shareResult.putExtra("result", json.getInt("err_no"));
                shareResult.setAction("share_result_action");
                context.sendBroadcast(shareResult);
                lastHeartbeatTime = System.currentTimeMillis();
            } else if ("device-properties".equals(json.getString("cmd")) && json.has("properties")) { // 响应device-properties
                JSONObject properties = json.getJSONObject("properties");
                // Properties are stored under DEVICE_PROPERTIES_ plus the udid and broadcast only
                // when they contain "PIR"; an rssi value is then sent to the server as a string.
                if (properties != null && properties.has("PIR")) {
                    Intent intent = new Intent(DoorbellApplication.ACTION_DEVICE_PROPERTIES);
                    String sn = json.getString("udid");
                    PrefsUtils.putString(context, "DEVICE_PROPERTIES_" + sn,
                            properties.toString());
                    intent.putExtra("udid", sn);
                    context.sendBroadcast(intent);

                    if (properties.has("rssi")) {
                        int rssi = properties.getInt("rssi");
                        JSONObject propObject = new JSONObject();
                        DoorbellServerApi.Companion.getInstance().updateWifi(context, sn, rssi + "");
                    }
                }
                lastHeartbeatTime = System.currentTimeMillis();
            } else if ("device-info".equals(json.getString("cmd")) && json.has("info")) {
                lastHeartbeatTime = System.currentTimeMillis();
                ArrayList<Device> devices = new ArrayList<>();

                Device temp = new Device();
                temp.setState(json.getInt("state"));
                temp.setSn(json.getString("udid"));
                temp.setMode(json.getInt("mode"));
                devices.add(temp);
                Intent getDeviceStatesSinceConnect = new Intent();
                getDeviceStatesSinceConnect.setAction(DoorbellApplication.ACTION_DEVICES_STATE);
                getDeviceStatesSinceConnect.putParcelableArrayListExtra("devices", devices);
                context.sendBroadcast(getDeviceStatesSinceConnect);

                JSONObject battery = json.getJSONObject("info");
                // battery_level gates the detailed broadcast. led_day_night, led_mode and
                // ap_nat_type are read without has() checks, so if any is missing the exception
                // skips this broadcast and the led_state one below.
                if (battery != null && battery.has("battery_level")) {
                    String sn = json.getString("udid");

                    Intent intent = new Intent();

                    if(battery.has("tf_volume")&&battery.has("tf_free_space")){
                        int tf_volume = battery.getInt("tf_volume");
                        int tf_free_space = battery.getInt("tf_free_space");
                        // 都是-1时，取本地保存的存储状态
                        if (tf_volume == -1 && tf_free_space == -1) {
                            DeviceStatus mDeviceStatus = DeviceSettingsStore.loadStatus(context, sn);
                            if (mDeviceStatus != null) {
                                tf_volume = mDeviceStatus.getTfVolume();
                                tf_free_space = mDeviceStatus.getTfFreeSpace();
                            } else {
                                tf_volume = 0;
                                tf_free_space = 0;
                            }
                        }
                        battery.put("tf_volume", tf_volume);
                        battery.put("tf_free_space", tf_free_space);
                        intent.putExtra("tf_volume", tf_volume);
                        intent.putExtra("tf_free_space", tf_free_space);
                    }

                    PrefsUtils.putString(context, "DEVICE_INFO_" + sn,
                            battery.toString());
                    intent.putExtra("battery_level", battery.getInt("battery_level"));
                    intent.putExtra("udid", sn);
                    intent.putExtra("led_day_night", battery.getInt("led_day_night"));
                    intent.putExtra("led_mode", battery.getInt("led_mode"));
                    intent.putExtra("ap_nat_type", battery.getInt("ap_nat_type"));
                    if (battery.has("mcu_powerup_time"))
                        intent.putExtra("mcu_powerup_time", battery.getString("mcu_powerup_time"));
                    if (battery.has("network_status"))
                        intent.putExtra("network_status", battery.getString("network_status"));
                    if (battery.has("wakeup_type"))
                        intent.putExtra("wakeup_type", battery.getString("wakeup_type"));
                    if (battery.has("stream_speed"))
                        intent.putExtra("stream_speed", battery.getString("stream_speed"));
                    try {
                        // User names are joined with commas, each cut at its first "@":
                        // ["amy@home","bob"] gives "amy,bob". Any failure here, such as a
                        // non-string element, is swallowed and userNames stays unset.
                        if (battery.has("username") && battery.getJSONArray("username") != null) {
                            JSONArray nameArray = battery.getJSONArray("username");
                            if (nameArray.length() > 0) {
                                String names = "";
                                for (int i = 0; i < nameArray.length(); i++) {
                                    String name = (String) nameArray.get(i);
                                    if (name.contains("@")) {
                                        names += name.split("@")[0];
                                    } else {
                                        names += name;
                                    }
                                    if (i < nameArray.length() - 1)
                                        names += ",";
                                }
                                intent.putExtra("userNames", names);
                            }
                        }
                    } catch (Exception e) {

                    }
                    if (battery.has("wakeup_count")) {
                        intent.putExtra("wakeupCount", battery.getInt("wakeup_count"));
                    }

                    // Both arrays must hold exactly 4 entries, and a reset value of -1 skips that
                    // slot. For example reset 65539 (0x10003) with pir 7 appends " [1,3,7]": high
                    // 16 bits 1, low 16 bits 3, then the pir count.
                    if (battery.has("reset_counnts") && battery.has("pir_counnts")) {
                        JSONArray resetPIR = battery.getJSONArray("reset_counnts");
                        JSONArray pirPIR = battery.getJSONArray("pir_counnts");
                        if (resetPIR != null && resetPIR.length() == 4 && pirPIR != null && pirPIR.length() == 4) {
                            StringBuffer buf = new StringBuffer();
                            for (int j = 0; j < 4; j++) {
                                int temp_Camera = resetPIR.getInt(j);
                                if ((-1) != temp_Camera) {
                                    int temp_PIR = pirPIR.getInt(j);
                                    // 重启计数的高16位、低16位，以及pir计数
                                    buf.append(" " + String.format("[%d,%d,%d]", (temp_Camera >> 16) & 0xffff, temp_Camera & 0xffff, temp_PIR));
                                }
                            }
                            intent.putExtra("reset_count_pir", buf.toString());
                        }
                    }

                    intent.setAction(DoorbellApplication.ACTION_DEVICE_INFO);
                    context.sendBroadcast(intent);
                }

                // led_state is broadcast separately and does not depend on battery_level being
                // present.
                if (battery != null && battery.has("led_state")) {
                    String sn = json.getString("udid");
                    Intent intent = new Intent();
                    intent.putExtra("led_status", battery.getInt("led_state"));
                    intent.putExtra("sn", sn);
                    intent.setAction(DoorbellApplication.ACTION_LED_STATE);
                    context.sendBroadcast(intent);
                }
            } else if (json.has("cmd") && "web-led-state".equals(json.getString("cmd")) && json.has("led-state") && json.has("udid")) {
                // 不处理
            } else if (json.has("cmd") && "led-info".equals(json.getString("cmd"))
                    && json.has("content") && json.has("udid")) {
                lastHeartbeatTime = System.currentTimeMillis();
                JSONObject led_info = json.getJSONObject("content");
                // led_status and motor_set exclude each other, with led_status winning; light_leve
                // is checked on its own and can be broadcast as well.
                if (led_info.has("led_status")) {
                    int led = led_info.getInt("led_status");
                    String sn = json.getString("udid");
                    Intent intent = new Intent();
                    intent.putExtra("led_status", led);
                    intent.putExtra("sn", sn);
                    intent.setAction(DoorbellApplication.ACTION_LED_STATUS);
                    context.sendBroadcast(intent);
                } else if (led_info.has("motor_set")) {
                    int motor_set = led_info.getInt("motor_set");
                    String sn = json.getString("udid");
                    Intent intent = new Intent();
                    intent.putExtra("motor_set", motor_set);
                    intent.putExtra("sn", sn);
                    intent.setAction(DoorbellApplication.ACTION_MOTOR_SET);
                    context.sendBroadcast(intent);
                }
                if (led_info.has("light_leve")) {
                    int light_status = led_info.getInt("light_leve");
                    String sn = json.getString("udid");
                    Intent intent = new Intent();
                    intent.putExtra("light_leve", light_status);
                    intent.putExtra("sn", sn);
                    intent.setAction(DoorbellApplication.ACTION_LIGHT_LEVEL);
                    context.sendBroadcast(intent);
                }
            } else if (json.has("cmd")
                    && (("device-state".equals(json.getString("cmd"))) || "device-heartbeat"
                    .equals(json.getString("cmd"))) && json.has("state")) {

                lastHeartbeatTime = System.currentTimeMillis();
                String deviceState = json.getString("cmd");
                ArrayList<Device> devices = new ArrayList<>();

                Device temp = new Device();
                temp.setState(json.getInt("state"));
                temp.setSn(json.getString("udid"));
                temp.setMode(json.getInt("mode"));
                devices.add(temp);
                Intent getDeviceStatesSinceConnect = new Intent();
                getDeviceStatesSinceConnect.setAction(DoorbellApplication.ACTION_DEVICES_STATE);
                getDeviceStatesSinceConnect.putExtra("cmd", deviceState);
                getDeviceStatesSinceConnect.putParcelableArrayListExtra("devices", devices);
                context.sendBroadcast(getDeviceStatesSinceConnect);
            } else if (json.has("cmd") && "preview-start".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                if (json.has("peer"))
                {
                    int errNo = 0;
                    if (json.has("err_no"))
                        errNo = json.getInt("err_no");
                    String peer = json.getString("peer");
                    // On a negative err_no, the history screen for the matching device is opened,
                    // chosen by model, and the method returns whether or not a match was found. If
                    // deviceList is null or empty, it falls through and opens a live view carrying
                    // the negative err_no.
                    if (errNo < 0) {
                        // 预览出错时，打开该设备的历史视频列表
                        if (null != DoorbellApplication.deviceList && DoorbellApplication.deviceList.size() > 0) {
                            for (Device d : DoorbellApplication.deviceList) {
                                if (d.getSn().equals(peer)) {
                                    ArrayList<Device> devices = new ArrayList<Device>();
                                    devices.add(d);
                                    Intent openDevLiveView = new Intent();
                                    openDevLiveView
                                            .putParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICES, devices);
                                    if (DoorbellApplication.isJs2Model(d.getModel())
                                            || DoorbellApplication.isJs2ProModel(d.getModel())) {
                                        openDevLiveView.setClass(context, HistoricalVideosForPlayOnlineJs2.class);
                                        openDevLiveView.putExtra("FROM_WHERE", "FROM_DEVICES");
                                    } else if (DoorbellApplication.isSdCardProModel(d.getModel())) {
                                        openDevLiveView.setClass(context, HistoricalVideosSupportSDCardPro.class);
                                    } else {
                                        openDevLiveView.setClass(context, HistoricalVideosForPlayOnline.class);
                                    }
                                    context.startActivity(openDevLiveView);
                                    return;
                                }

                            }
                            return;
                        }
                    }
                    // ip, the three ports and area are required; pk is optional and defaults to an
                    // empty string.
                    String ip = json.getString("ip");
                    int videoPort = json.getInt("video_port");
                    int audioPort = json.getInt("audio_port");
                    int speakPort = json.getInt("speak_port");
                    String wakeupType = DoorbellApplication.wakeupType;
                    String area = json.getString("area");
                    String constUri = "";
                    if (json.has("pk"))
                        constUri = json.getString("pk");

                    // Without microphone permission the live view is not opened; the user gets a
                    // long toast instead.
                    if (PermissionUtil.Companion.needsPermission(context, Manifest.permission.RECORD_AUDIO)) {
                        Toast.makeText(context,
                                R.string.open_audio_permission,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 此处用peer来查询Device对象，尝试是否可以升级固件
                    if (DoorbellApplication.checkUpgrade(DoorbellApplication.findDevice(peer), context)) {
                        Intent stopToPreivew = new Intent();
                        stopToPreivew.setAction("ACTION_NEW_UPGRADE_APP");
                        context.sendBroadcast(stopToPreivew);
                        return;
                    }

                    Intent liveView = new Intent();
                    Device _device = DoorbellApplication.findDevice(peer);
                    // Screen choice: AMBA devices are matched by serial first. Advanced devices
                    // then go to pan-tilt if getPanTilt is 1, else to two-way intercom for
                    // category 1, Js2, Js2Pro or two-way intercom, else to Argus. Every other
                    // device gets the basic LiveView.
                    if (DoorbellApplication.isAmbaDevice(peer)) {
                        liveView.setClass(context, LiveViewForAMBADevice.class);
                    } else {
                        if (DoorbellApplication.isAdvancedDevice(_device)) {
                            if (_device.getPanTilt() == 1) {
                                liveView.setClass(context, LiveViewForPanTiltDevice.class);
                            } else if (_device.getCategory() == 1 || DoorbellApplication.isJs2Model(_device.getModel())
                                    || DoorbellApplication.isJs2ProModel(_device.getModel()) || _device.getTwoWayIntercom() == 1) {
                                liveView.setClass(context, LiveViewForTwoWayIntercom.class);
                            } else {
                                liveView.setClass(context, LiveViewForArgus.class);
                            }
                        } else {
                            liveView.setClass(context, LiveView.class);
                        }

                    }
                    liveView.putExtra("err_no", errNo);
                    liveView.putExtra("sn", peer);
                    liveView.putExtra("ip", ip);
                    liveView.putExtra("video_port", videoPort);
                    liveView.putExtra("audio_port", audioPort);
                    liveView.putExtra("speak_port", speakPort);
                    liveView.putExtra("wakeup_type", wakeupType);
                    liveView.putExtra("area", area);
                    liveView.putExtra("pk", constUri);
                    context.startActivity(liveView);

                } else {

                    // udid, wakeup_type, state and mode are required here; a missing one ends
                    // handling through the outer catch.
                    int errNo = 0;
                    if (json.has("err_no"))
                        errNo = json.getInt("err_no");
                    String udid = json.getString("udid");
                    String wakeup = json.getString("wakeup_type");

                    int state = json.getInt("state");
                    int mode = json.getInt("mode");
                    ArrayList<Device> devices = new ArrayList<>();

                    Device temp = new Device();
                    temp.setState(state);
                    temp.setSn(udid);
                    temp.setMode(mode);
                    devices.add(temp);
                    Intent getDeviceStatesSinceConnect = new Intent();
                    getDeviceStatesSinceConnect.setAction(DoorbellApplication.ACTION_DEVICES_STATE);
                    getDeviceStatesSinceConnect.putParcelableArrayListExtra("devices", devices);
                    context.sendBroadcast(getDeviceStatesSinceConnect);

                    Intent sn = new Intent("ACTION_DEVICE_STATE_PREVIEW_START");
                    sn.putExtra("sn", udid);
                    context.sendBroadcast(sn);
                    // While a live-view screen is on top, events for a udid already in
                    // liveViewSnList are dropped, and nothing is shown while the incoming-call
                    // screen is on top.
                    Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    if (topActivity != null
                            && (topActivity instanceof LiveView || topActivity instanceof LiveViewForArgus || topActivity instanceof LiveViewForAMBADevice
                            || topActivity instanceof LiveViewForTwoWayIntercom || topActivity instanceof LiveViewForPanTiltDevice)) {
                        // 过滤掉已经存在于直播预览列表中的udid
                        if (DoorbellApplication.liveViewSnList.contains(udid))
                            return;
                    }
                    // 来电界面已在前台时不处理
                    if (topActivity != null && (topActivity instanceof IncomingTelegram)) {
                        return;
                    }

                    // A Device holding only the serial is built for lookup, so indexOf depends on
                    // Device.equals; unknown devices produce no alert.
                    Device myDevice = new Device();
                    myDevice.setSn(udid);
                    if (DoorbellApplication.deviceList != null
                            && DoorbellApplication.deviceList.size() > 0
                            && DoorbellApplication.deviceList.indexOf(myDevice) >= 0) {

                        if (DoorbellApplication.deviceList != null
                                && DoorbellApplication.deviceList.size() > 0
                                && DoorbellApplication.deviceList.indexOf(myDevice) >= 0) {
                            Device obj = DoorbellApplication.deviceList.get(DoorbellApplication.deviceList.indexOf(myDevice));
                            int pushStatu = obj.getPushMode();
                            // Push-mode filter: pir events are dropped for push modes 0 and 1,
                            // ring events for modes 0 and 2, and wifi always passes. For example,
                            // push mode 2 shows pir events and drops rings. Any other wake-up
                            // source is dropped.
                            if ("pir".equals(wakeup.toLowerCase(Locale.US))) {
                                if (pushStatu == 0 || pushStatu == 1)
                                    return;
                            } else if ("ring".equals(wakeup.toLowerCase(Locale.US))) {
                                if (pushStatu == 0 || pushStatu == 2)
                                    return;
                            }

                            // 除"ring"、"wifi"、"pir"之外的唤醒源，都不提示
                            else if (!"ring".equals(wakeup.toLowerCase(Locale.US))
                                    && !"wifi".equals(wakeup.toLowerCase(Locale.US))
                                    && !"pir".equals(wakeup.toLowerCase(Locale.US))) {
                                return;
                            }

                        }

                        // Alerts are raised only when the screen is wider than tall and the source
                        // is not wifi; otherwise nothing more happens for this event.
                        if (ActivityStack.getInstance().getWidth() > ActivityStack.getInstance().getHeight()
                                && !"wifi".equals(wakeup.toLowerCase(Locale.US))) {
                            // When a live-view or history screen is on top and the source is not
                            // pir, a new-event broadcast goes to that screen instead of opening
                            // another one.
                            if (topActivity != null
                                    && (topActivity instanceof LiveView || topActivity instanceof LiveViewForArgus || topActivity instanceof LiveViewForAMBADevice
                                    || topActivity instanceof LiveViewForTwoWayIntercom
                                    || topActivity instanceof LiveViewForPanTiltDevice || topActivity instanceof HistoricalVideosForPlayOnline
                                    || topActivity instanceof HistoricalVideosSupportSDCardPro
                                    || topActivity instanceof HistoricalVideosForPlayOnlineJs2)
                                    && !TextUtils.isEmpty(wakeup) && !"pir".equals(wakeup.toLowerCase(Locale.US))) {
                                // err_no -3 drops the event on both paths.
                                if (errNo == -3)
                                    return;
                                Intent intent = new Intent("ACTION_NEW_EVENT_BD");
                                intent.putExtra("sn", udid);
                                intent.putExtra("wakeup_type", wakeup);
                                context.sendBroadcast(intent);
                                return;
                            }
                            if (errNo == -3)
                                return;
                            // A pir event raises a no-preview alert broadcast unless
                            // muteNoPreviewAlert is set. Other sources first dismiss any open
                            // event dialog and then start the incoming-call screen.
                            if (!TextUtils.isEmpty(wakeup) && "pir".equals(wakeup.toLowerCase(Locale.US))) {
                                if (!DoorbellApplication.muteNoPreviewAlert) {
                                    Intent intent = new Intent(
                                            "ACTION_NEW_EVENT_NO_PREVIEW_ALERT");
                                    intent.putExtra("sn", udid);
                                    intent.putExtra("wakeup_type", wakeup);
                                    context.sendBroadcast(intent);
                                }
                            } else {
                                Intent intent = new Intent(context, IncomingTelegram.class);
                                intent.putExtra("sn", udid);
                                intent.putExtra("wakeup_type", wakeup);
                                context.sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            } else if (json.has("cmd") && "fast-streaming".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                Intent intent = new Intent();
                intent.putExtra("sn", json.getString("udid"));
                intent.setAction("ACTION_DEVICE_STATE_FAST_STREAMING");
                context.sendBroadcast(intent);
            } else if (json.has("cmd") && "tf-format".equals(json.getString("cmd"))
                    && json.has("err_no")) {
                lastHeartbeatTime = System.currentTimeMillis();
                // tf-format replies with neither err_txt nor info are ignored. A success with info
                // also saves the new card capacity and free space for that udid.
                if (!json.has("err_txt") && !json.has("info")) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(DoorbellApplication.ACTION_TF_FORMAT);
                intent.putExtra("result", json.toString());
                context.sendBroadcast(intent);
                // 格式化成功，更新存储空间的记录
                if (json.getInt("err_no") == 0 && json.has("info")) {
                    JSONObject info = json.getJSONObject("info");
                    DeviceSettingsStore.saveStatus(context, json.getString("udid"), info.getInt("tf_volume"), info.getInt("tf_free_space"));
                }
            } else if (json.has("cmd") && "set-property".equals(json.getString("cmd"))
                    && !json.has("msg_type"))
            {
                lastHeartbeatTime = System.currentTimeMillis();
                Intent intent = new Intent();
                intent.setAction(DoorbellApplication.ACTION_SET_PROPERTY);
                intent.putExtra("result", json.toString());
                context.sendBroadcast(intent);
            } else if (json.has("cmd") && "set-property".equals(json.getString("cmd")) && json.has("msg_type")
                    && "notification".equals(json.getString("msg_type"))) // 属性发生改变，设备主动通知
            {
                lastHeartbeatTime = System.currentTimeMillis();
                Intent intent = new Intent();
                intent.setAction(DoorbellApplication.ACTION_PROPERTY_CHANGED);
                intent.putExtra("result", json.toString());
                context.sendBroadcast(intent);
                // properties may be an object or an array. The first try reads a wifi value from
                // the object form, the second walks the array form, and each try swallows the type
                // mismatch of the other.
                if (!json.has("properties")) {
                    return;
                }
                try {
                    String udid = json.getString("udid");
                    JSONObject jsonP = json.getJSONObject("properties");
                    if (jsonP.has("wifi")) {
                        String value = jsonP.getString("wifi");
                        DeviceSettingsStore.saveWifi(context, udid, value);
                    }
                } catch (Exception e) {
                }

                try {
                    JSONArray jsonArr = json.getJSONArray("properties");
                    if (jsonArr != null && jsonArr.length() > 0) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject obj = jsonArr.getJSONObject(i);
                            if (obj.has("category") && obj.has("value")) {
                                int monitor_range = obj.getInt("value");
                                String category = obj.getString("category");
                                // A monitor_range entry with value 0 sends the range-off broadcast
                                // and ends handling at the first match.
                                if (monitor_range == 0 && category.toString().equals("monitor_range")) {
                                    Intent intent1 = new Intent();
                                    intent1.setAction(DoorbellApplication.ACTION_MONITOR_RANGE_OFF);
                                    context.sendBroadcast(intent1);
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

            } else if (json.has("cmd") && "save-property".equals(json.getString("cmd")) && !json.has("msg_type"))
            {
                lastHeartbeatTime = System.currentTimeMillis();
                Intent intent = new Intent();
                intent.setAction(DoorbellApplication.ACTION_SAVE_PROPERTY);
                intent.putExtra("result", json.toString());
                context.sendBroadcast(intent);
            } else if (json.has("cmd") && "ota-download".equals(json.getString("cmd")) && json.has("mode")) {
                lastHeartbeatTime = System.currentTimeMillis();
                Intent ota = new Intent();
                ota.setAction(DoorbellApplication.ACTION_OTA_DOWNLOAD);
                ota.putExtra("udid", json.getString("udid"));
                ota.putExtra("mode", json.getInt("mode"));
                context.sendBroadcast(ota);
            } else if (json.has("cmd") && "ota-state".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();

                ArrayList<Device> devices = new ArrayList<>();

                Device temp = new Device();
                temp.setState(json.getInt("state"));
                temp.setSn(json.getString("udid"));
                temp.setMode(json.getInt("mode"));
                devices.add(temp);
                Intent idx = new Intent();
                idx.setAction(DoorbellApplication.ACTION_DEVICES_STATE);
                idx.putExtra("cmd", "ota-state");
                idx.putExtra("udid", json.getString("udid"));
                idx.putExtra("mode", json.getInt("mode"));
                idx.putParcelableArrayListExtra("devices", devices);
                context.sendBroadcast(idx);

                Intent ota_state = new Intent();
                ota_state.setAction(DoorbellApplication.ACTION_OTA_STATE);
                ota_state.putExtra("err_no", json.getInt("err_no"));
                if (json.has("content")) {
                    JSONObject content = json.getJSONObject("content");
                    int state = content.getInt("state");
                    int percent = content.getInt("progress");
                    ota_state.putExtra("state", state);
                    ota_state.putExtra("progress", percent);
                    ota_state.putExtra("udid", json.getString("udid"));
                    // Content states 16 and 18 also send the OTA-stopped broadcast and report the
                    // result to the server before the progress broadcast goes out.
                    if (state == 16
                            || state == 18
                    ) {
                        if (null != context) {
                            Intent upgradeOverBroadcast = new Intent(DoorbellApplication.ACTION_OTA_STOPPED);
                            upgradeOverBroadcast.putExtra("udid", json.getString("udid"));
                            context.sendBroadcast(upgradeOverBroadcast);
                            /** 回传服务器升级结果 开始 */
                            DoorbellServerApi.Companion.getInstance().handleOtaState(context, temp, 0, (isSuccess, message) -> { });
                            /** 回传服务器升级结果 结束 */
                        }
                    }
                }
                context.sendBroadcast(ota_state);

            } else if (json.has("cmd") && "device-speak-start".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                if (json.has("err_no")) {
                    int errNo = json.getInt("err_no");
                    Intent intent = new Intent("ACTION_DEVICE_STATE_SPEAK_START");
                    intent.putExtra("err_no", errNo);
                    intent.putExtra("udid", json.getString("udid"));
                    intent.putExtra("app", json.getString("app"));
                    intent.putExtra("is_speaking", json.getInt("is_speaking"));
                    context.sendBroadcast(intent);
                }
            } else if (json.has("cmd") && "device-speak-stop".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                if (json.has("err_no")) {
                    int errNo = json.getInt("err_no");
                    Intent intent = new Intent("ACTION_DEVICE_STATE_SPEAK_STOP");
                    intent.putExtra("err_no", errNo);
                    intent.putExtra("udid", json.getString("udid"));
                    intent.putExtra("app", json.getString("app"));
                    intent.putExtra("is_speaking", json.getInt("is_speaking"));
                    context.sendBroadcast(intent);
                }
            } else if (json.has("cmd") && "speak-start".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                if (json.has("err_no")) {
                    int err_no = json.getInt("err_no");
                    Intent intent = new Intent("ACTION_DEVICE_SPEAK_START");
                    intent.putExtra("err_no", err_no);
                    if (json.has("err_txt") && !TextUtils.isEmpty(json.getString("err_txt"))) {
                        intent.putExtra("err_txt", json.getString("err_txt"));
                    }
                    context.sendBroadcast(intent);
                }
            } else if (json.has("cmd") && "speak-finish".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                if (json.has("err_no")) {
                    int err_no = json.getInt("err_no");
                    Intent intent = new Intent("ACTION_DEVICE_SPEAK_FINISH");
                    intent.putExtra("err_no", err_no);
                    context.sendBroadcast(intent);
                }
            } else if (json.has("cmd") && "devices-state".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();

                if (json.has("devices")) {
                    JSONArray jsonArray = json.getJSONArray("devices");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ArrayList<Device> devices = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Device temp = new Device();
                            temp.setState(jsonObject.getInt("state"));
                            temp.setSn(jsonObject.getString("udid"));
                            temp.setMode(jsonObject.getInt("mode"));
                            devices.add(temp);
                        }
                        Intent idx = new Intent();
                        idx.setAction(DoorbellApplication.ACTION_DEVICES_STATE);
                        idx.putExtra("cmd", "device-state");
                        idx.putParcelableArrayListExtra("devices", devices);
                        context.sendBroadcast(idx);
                    }
                }
            } else if (json.has("cmd") && "wakeup".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                int errNo = 0;
                if (json.has("err_no"))
                    errNo = json.getInt("err_no");
                Intent wakeup = new Intent("ACTION_DEVICE_STATE_WAKEUP");
                wakeup.putExtra("err_no", errNo);
                // Stream details (peer, ip, area, ports, pk) are added only when err_no is 0 or
                // absent; otherwise only err_no is sent.
                if (errNo == 0) {
                    String peer = json.getString("peer");
                    String ip = json.getString("ip");
                    String area = json.getString("area");

                    int videoPort = json.getInt("video_port");
                    int audioPort = json.getInt("audio_port");
                    int speakPort = json.getInt("speak_port");
                    String constUri = "";
                    if (json.has("pk"))
                        constUri = json.getString("pk");
                    wakeup.putExtra("peer", peer);
                    wakeup.putExtra("ip", ip);
                    wakeup.putExtra("area", area);
                    wakeup.putExtra("video_port", videoPort);
                    wakeup.putExtra("audio_port", audioPort);
                    wakeup.putExtra("speak_port", speakPort);

                    wakeup.putExtra("pk", constUri);

                }
                context.sendBroadcast(wakeup);
            } else if (json.has("cmd") && "preview-finish".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                Intent intent = new Intent("ACTION_DEVICE_STATE_PREVIEW_FINISH");
                context.sendBroadcast(intent);
            } else if (json.has("cmd") && "web-register-device".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                if (json.has("err_no")) {
                    int errNo = json.getInt("err_no");
                    String udid = json.getString("dev_id");
                    Intent intent = new Intent(DoorbellApplication.ACTION_REGISTER_DEVICE);
                    intent.putExtra("err_no", errNo);
                    intent.putExtra("udid", udid);
                    context.sendBroadcast(intent);
                }

            } else if (json.has("cmd") && "ping".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
            } else if (json.has("cmd") && "logout".equals(json.getString("cmd"))) {
                // logout only clears the flag; the socket and worker keep running.
                connected = false;
            } else if (json.has("cmd") && "rdsession-no-device".equals(json.getString("cmd"))) {
                Logger.debug(tag, "rdsession-no-device=" + json.toString());
                lastHeartbeatTime = System.currentTimeMillis();
                if (json.has("udid")) {
                    String udidNo = json.getString("udid");
                    Intent intent = new Intent("ACTION_DEVICE_RDSESSION_NO_DEVICE");
                    intent.putExtra("udid", udidNo);
                    context.sendBroadcast(intent);
                }
            } else if (json.has("cmd") && "web-remove-device".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                if (json.has("udid")) {
                    String udidNo = json.getString("udid");
                    Intent intent = new Intent("ACTION_DEVICE_HAS_BEEN_DELETED");
                    intent.putExtra("udid", udidNo);
                    context.sendBroadcast(intent);
                }
            } else if (json.has("cmd") && "web-email-share-device".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                Intent intent = new Intent("ACTION_DEVICE_SHARED_TO_YOU_BY_EMAIL");
                context.sendBroadcast(intent);
            } else if (json.has("cmd") && "list-files".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                Intent intent = new Intent(DoorbellApplication.ACTION_LIST_FILES);
                intent.putExtra("result", json.toString());
                context.sendBroadcast(intent);
            } else if (json.has("cmd") && "cloudFile-download".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                Intent intent = new Intent(DoorbellApplication.ACTION_CLOUD_FILE_DOWNLOAD);
                intent.putExtra("result", json.toString());
                context.sendBroadcast(intent);
            } else if (json.has("cmd") && "delete-files".equals(json.getString("cmd"))) {
                lastHeartbeatTime = System.currentTimeMillis();
                Intent intent = new Intent(DoorbellApplication.ACTION_DELETE_FILES);
                intent.putExtra("err_no", json.getInt("err_no"));
                context.sendBroadcast(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 从加密的字节数据中读取数据
     *
     * @param data             读取到的字节数据
     * @param isNeedMergeCache 是否需要合并上一次传过来的不完整数字
     */
    private void parseByteData(byte[] data, boolean isNeedMergeCache) {
        // Secure-mode receive path: the new bytes are joined after the kept tail, split into
        // frames, each complete frame is decrypted, and the text is parsed as one or more JSON
        // objects.
        byte[] temp = null;
        // The kept tail is consumed by the merge, so it is cleared before splitting; splitting
        // then decides the new tail.
        if (null != pendingBytes && pendingBytes.length > 0 && isNeedMergeCache) {
            temp = new byte[pendingBytes.length + data.length];
            System.arraycopy(pendingBytes, 0, temp, 0, pendingBytes.length);
            System.arraycopy(data, 0, temp, pendingBytes.length, data.length);
            pendingBytes = new byte[0];
        } else {
            temp = data;
        }
        // The code treats the last element as the incomplete tail to keep and every earlier
        // element as a frame to decode; a single-element result is taken to mean nothing is
        // pending.
        List<byte[]> unpackByte = MessageCodec.splitFrames(temp);

        if (null != unpackByte && unpackByte.size() > 0) {
            if (unpackByte.size() > 1) {
                pendingBytes = unpackByte.get(unpackByte.size() - 1);
                int index = 1;
                for (int i = 0; i < unpackByte.size() - 1; i++) {
                    byte[] pack = unpackByte.get(i);
                    if (null != pack) {
                        // Each frame is unpacked and decrypted with the application's key and IV;
                        // a null result skips that frame.
                        String normalStr = MessageCodec.decrypt(MessageCodec.unpack(pack), DoorbellApplication.cryptKey, DoorbellApplication.cryptIv);
                        Logger.error("JJJJJ2", "共" + (unpackByte.size() - 1) + "个，   第" + index + "个，  收 :" + normalStr);
                        index++;
                        if (normalStr == null) {
                            continue;
                        }

                        // 上一次未读取完整的数据拼接
                        if (!TextUtils.isEmpty(unprocessedData)) {
                            normalStr = unprocessedData + normalStr;
                        }
                        // Concatenated objects are cut at "}{" and their braces restored. For
                        // example, {"a":1}{"b":2} splits into {"a":1 and "b":2}, which become
                        // {"a":1} and {"b":2}; a middle piece gets both braces back. An item that
                        // fails to parse is cached for the next frame, and any success clears the
                        // cache.
                        if (normalStr.contains("}{")) {
                            String[] spiltStrings = normalStr.split("\\}\\{");
                            if (spiltStrings != null && spiltStrings.length > 0) {
                                for (int j = 0; j < spiltStrings.length; j++) {
                                    String stringItem = null;
                                    if (j == 0) {
                                        stringItem = spiltStrings[j] + "}";
                                    } else {
                                        if (j == (spiltStrings.length - 1)) {
                                            stringItem = "{" + spiltStrings[j];
                                        } else {
                                            stringItem = "{" + spiltStrings[j] + "}";
                                        }
                                    }
                                    try {
                                        handleMessage(new JSONObject(stringItem));
                                        // read Success,clear cache
                                        unprocessedData = null;
                                    } catch (JSONException e) {
                                        // ** read failed ,cache the string */
                                        unprocessedData = stringItem;
                                        Logger.debug(tag,
                                                "parserReceiverDataToJson: unProcessStr="
                                                        + unprocessedData + "__ex=" + e.getMessage());
                                    }
                                }
                            }
                        } else {
                            try {
                                JSONObject json = new JSONObject(normalStr);
                                // read Success,clear cache
                                unprocessedData = null;
                                handleMessage(json);
                            } catch (JSONException e) {
                                // ** read failed ,cache the string */
                                unprocessedData = normalStr;
                            }
                        }

                    } else {
                        byte[] ends = new byte[temp.length + pendingBytes.length];
                        if (null != pendingBytes && pendingBytes.length > 0) {
                            System.arraycopy(pendingBytes, 0, ends, 0,
                                    pendingBytes.length);
                        }
                        if (temp.length > 0) {
                            System.arraycopy(temp, 0, ends, pendingBytes.length,
                                    temp.length);
                        }
                        pendingBytes = ends;
                    }
                }
            } else {
                // A single element means no complete frame and no tail is kept.
                pendingBytes = new byte[0];
            }
        }
    }

    /**
     * Plain-mode receive path with no framing: the bytes are decoded with the platform default
     * charset and parsed as JSON. A read can end mid-object, so failed text is cached and prefixed
     * next time. For example, {"cmd":"pi fails and is cached, then ng"} arrives and {"cmd":"ping"}
     * parses.
     */
    private void parseStringData(byte[] data) {
        String normalStr = new String(data);
        // 上一次未读取完整的数据拼接
        if (!TextUtils.isEmpty(unprocessedData)) {
            normalStr = unprocessedData + normalStr;
        }
        Logger.error("JJJJ", "收到的指令1：" + normalStr + "  " + socket.getPort() + "   " + socket.getLocalPort());
        // Same "}{" splitting and caching as in parseByteData, applied to the raw text.
        if (normalStr.contains("}{")) {
            String[] spiltStrings = normalStr.split("\\}\\{");
            if (spiltStrings != null && spiltStrings.length > 0) {
                for (int i = 0; i < spiltStrings.length; i++) {
                    String stringItem = null;
                    if (i == 0) {
                        stringItem = spiltStrings[i] + "}";
                    } else {
                        if (i == (spiltStrings.length - 1)) {
                            stringItem = "{" + spiltStrings[i];
                        } else {
                            stringItem = "{" + spiltStrings[i] + "}";
                        }
                    }
                    try {
                        handleMessage(new JSONObject(stringItem));
                        // read Success,clear cache
                        unprocessedData = null;
                    } catch (JSONException e) {
                        // ** read failed ,cache the string */
                        unprocessedData = stringItem;
                        Logger.debug(tag,
                                "parserReceiverDataToJson: unProcessStr="
                                        + unprocessedData + "__ex=" + e.getMessage());
                    }
                }
            }
        } else {
            try {
                JSONObject json = new JSONObject(normalStr);
                // read Success,clear cache
                unprocessedData = null;
                handleMessage(json);
            } catch (JSONException e) {
                // ** read failed ,cache the string */
                unprocessedData = normalStr;
            }
        }
    }

    /**
     * Synchronized so concurrent callers enqueue in order. On an unbounded LinkedBlockingQueue,
     * put does not block. Queued commands wait until runLoop writes them, but close and restart
     * clear the queue.
     */
    public synchronized void addCommand(Command cmd) {
        if (commandQueue == null) {
            commandQueue = new LinkedBlockingQueue<>();
        }
        try {
            commandQueue.put(cmd);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking connect with retries, for use on the worker thread only. It makes up to 10000
     * attempts, each with a 3 s connect timeout followed by a 1 s sleep on failure, and stops
     * early once running is false.
     */
    public Socket createSocket(String host, final int port) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        Socket socket = null;
        int reConnectTime = 10000;
        socketStartTime = System.currentTimeMillis();
        while (reConnectTime > 0 && running) {
            try {
                InetSocketAddress address = new InetSocketAddress(host, port);
                Logger.debug(tag, "address=" + host + "___port=" + port);
                socket = new Socket();
                socket.connect(address, 3000);
                socket.setKeepAlive(true);
                reConnectTime = 0;
            } catch (Exception e) {
                reConnectTime--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Logger.error(tag,
                            "getSocketInstance InterruptedException");
                }
                Logger.error(tag, "getSocketInstance Exception");
            }

        }
        // After a failed attempt the variable still holds that unconnected Socket, so null means
        // only that no attempt was made; callers should check isConnected.
        if (socket == null) {
            Logger.debug(tag, "网络链接失败");
        }
        Logger.info("init time", "cmdSocketTime=" + (System.currentTimeMillis() - socketStartTime));
        return socket;
    }

    /**
     * Single connect attempt used by runLoop. On failure it sleeps 1 s, which paces reconnects,
     * and returns the unconnected Socket, so the next pass sees it as not connected and tries
     * again.
     */
    public Socket connectOnce(String host, final int port) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        Socket socket = null;
        try {
            InetSocketAddress address = new InetSocketAddress(host, port);
            socket = new Socket();
            socket.connect(address, 3000);
            socket.setKeepAlive(true);
        } catch (Exception e) {
            Logger.error(tag,
                    "getSocketInstance Exception");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.error(tag,
                        "getSocketInstance InterruptedException");
            }
        }
        return socket;
    }

    /**
     * Starts a new worker. Clearing running and replacing worker makes any older runLoop exit on
     * its next check. Nothing starts when a context is set but no session_id is stored.
     */
    public void startConnect(String from) {
        Logger.error("JJJJJ", "initCMDConnect");
        running = false;
        if (context != null && TextUtils.isEmpty(PrefsUtils.getString(context, "session_id", "")))
            return;
        ReentrantLock lock = new ReentrantLock();

        lock.lock();
        CommandWorker thread = new CommandWorker();
        worker = thread;
        thread.start();
        Logger.info("====", "___{\"cmd\":\"login\" 开启命令收发线程=" + from);
        lock.unlock();
    }

    /**
     * Full shutdown: cached text, heartbeat and queued commands are dropped, the socket is closed,
     * the loop flag is cleared and the singleton is released, so the next getInstance creates a
     * new object.
     */
    public void close() {
        unprocessedData = null;
        stopHeartbeat();
        if (commandQueue != null) {
            commandQueue.clear();
        }
        connected = false;
        if (socket != null) {
            try {
                socket.close();
                Logger.info(tag, "cmdSocket.close()");
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        running = false;
        restarting = false;
        instance = null;
        Logger.error("JJJJJJ", "onDestroy cmdSocket.close()");
    }

    boolean restarting = false;

    /**
     * Reconnect without dropping the singleton. If a restart is already underway, a
     * connect-failure broadcast is sent first, but the restart still proceeds.
     */
    public void restart() {
        Logger.error("JJJJJ", "1_isBegainRestart=" + restarting);
        if (restarting) {
            if (context != null)
                context.sendBroadcast(new Intent("ACTION_CMD_SOCKET_CONNECT_FAIL"));
        }
        // Stays true until runLoop's next pass: if that pass finds a live socket it sends
        // TO_CHECK_SESSION_ACTION, and if the socket is missing the reconnect branch clears the
        // flag first and nothing is sent.
        restarting = true;
        unprocessedData = null;
        stopHeartbeat();
        if (commandQueue != null) {
            commandQueue.clear();
        }
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                Logger.error("JJJJJ", "cmdSocket=" + e.getMessage());
            }
        }

        Logger.info(">>>@@@", "2_isBegainRestart=" + restarting);
        startConnect("CMD 1020");
    }

    /**
     * Stored statically, so every instance, including ones made after close(), uses the same
     * context.
     */
    public void setContext(Context context) {
        CommandSocket.context = context;
    }

    /**
     * 启动心跳
     */
    public void startHeartbeat() {
        // First heartbeat after 1 s, then every 10 s on the Timer's own thread. Ticks are skipped
        // while the loop is stopped or paused, so a dead socket produces no heartbeats.
        stopHeartbeat();
        heartbeatTimer = new Timer();
        heartbeatTask = new TimerTask() {

            @Override
            public void run() {
                if (running && !heartbeatPaused) {
                    heartbeatCount++;
                    DeviceApi.sendHeartbeat(heartbeatCount);
                }
            }
        };
        heartbeatTimer.schedule(heartbeatTask, 1000, 10000);
        Logger.debug(tag, "startTaskForHeartbeat");
    }

    /**
     * Both the Timer and the task are cancelled and released, so calling this twice or before any
     * start is harmless.
     */
    public void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        Logger.debug(tag, "stopTaskForHeartbeat");
    }

    public class CommandWorker extends Thread {

        @Override
        public void run() {
            // Setup order: record the start time, reset the retry budget, close any open socket,
            // connect on the port that matches the mode, re-enable running, reset the heartbeat
            // counter, issue the login, then enter the loop.
            running = false;
            connectStartTime = System.currentTimeMillis();
            Logger.error("JJJJJ", "CreateCommandSocketThread");
            ReentrantLock lock = new ReentrantLock();
            lock.lock();
            retryCount = 15;
            if (socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                    socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (DoorbellApplication.useSecureConnect) {
                socket = createSocket(host, securePort);
            } else {
                socket = createSocket(host, plainPort);
            }
            running = true;
            if (socket != null && socket.isConnected()) {
                Logger.error("JJJJJ", "socket 连接上了吧" + socket.getPort() + "   " + socket.getLocalPort());
            } else {
                Logger.error("JJJJJ", "socket 没有连上");
            }
            lock.unlock();

            heartbeatCount = 0;
            // Auth command
            if (context != null) {
                // With no stored session the thread ends here before the loop, and no reads or
                // writes happen.
                if (TextUtils.isEmpty(PrefsUtils.getString(context, "session_id", "")))
                    return;
                DeviceApi.login(PrefsUtils.getString(context, "login_username", ""),
                        PrefsUtils.getString(context, "PUSH_TOKEN", ""), FileUtils.getDeviceId(), null);
            }
            runLoop();
            Logger.error("JJJJJ", "cmdSocket 退出来了");
        }

        /**
         * Each pass, about every 10 ms: ensure a socket, unpause the heartbeat, send the
         * check-session broadcast after a restart, write at most one queued command, then poll for
         * input. It runs until running is cleared or a newer worker replaces this one.
         */
        private void runLoop() {
            running = true;
            while (running && worker == this) {
                // A missing, closed or unconnected socket pauses and stops the heartbeat, then
                // gets one connectOnce attempt; the login reply restarts the heartbeat later.
                if (socket == null || socket.isClosed() || socket.isConnected() == false) {
                    stopHeartbeat();
                    Logger.error("JJJJJ", "cmdSocket已经断了,取消heartbeat定时发送");
                    heartbeatPaused = true;
                    restarting = false;
                    socket = null;
                    if (DoorbellApplication.useSecureConnect) {
                        socket = connectOnce(host, securePort);
                    } else {
                        socket = connectOnce(host, plainPort);
                    }
                }
                heartbeatPaused = false;
                if (restarting) {
                    Intent checkSessionIntent = new Intent("TO_CHECK_SESSION_ACTION");
                    context.sendBroadcast(checkSessionIntent);
                }
                restarting = false;
                if (commandQueue.isEmpty() == false) {
                    // Write Command.
                    if (DoorbellApplication.useSecureConnect) {
                        try {
                            // A command whose write failed stays in currentCommand and is sent
                            // again on a later pass; it is also saved in pendingCommand for the
                            // requeue after login.
                            if (null == currentCommand)
                                currentCommand = commandQueue.take();
                            dataOutput = new DataOutputStream(socket.getOutputStream());
                            String cmd = currentCommand.getPayload();
                            byte[] userData = MessageCodec.encrypt(cmd, DoorbellApplication.cryptKey, DoorbellApplication.cryptIv);
                            Logger.error("JJJJJ1", "  发：" + cmd);
                            // A null payload returns from runLoop and so ends this worker thread.
                            if (cmd == null)
                                return;
                            dataOutput.write(userData);
                            dataOutput.flush();
                        } catch (IOException e) {
                            // A write failure drops the socket, so the next pass reconnects.
                            pendingCommand = currentCommand;
                            Logger.info("JJJJJ", "命令发送失败，重新连接。mCurrentCMDWhenDisconnect=");
                            socket = null;
                            continue;
                        } catch (InterruptedException | NullPointerException e) {
                            Logger.info("JJJJJ", "命令发送失败1，重新连接。mCurrentCMDWhenDisconnect=");
                            pendingCommand = currentCommand;
                            socket = null;
                            continue;
                        }
                    } else {
                        try {
                            if (null == currentCommand)
                                currentCommand = commandQueue.take();
                            bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                            String str = currentCommand.getPayload();


                            Logger.error("JJJJ", "发出去的指令1：" + str);

                            bufferedWriter.write(str);
                            bufferedWriter.flush();
                        } catch (IOException e) {
                            pendingCommand = currentCommand;
                            Logger.info("JJJJJ", "命令发送失败，重新连接3。重新连接。mCurrentCMDWhenDisconnect=");
                            socket = null;
                            continue;
                        } catch (InterruptedException | NullPointerException e) {
                            Logger.info("JJJJJ", "命令发送失败4，重新连接。重新连接。mCurrentCMDWhenDisconnect=");
                            socket = null;
                            continue;
                        }
                    }
                    // Cleared only after a successful flush, so the next pass takes a new command
                    // from the queue.
                    currentCommand = null;
                }
                // Read Command.

                try {
                    if (DoorbellApplication.useSecureConnect) {
                        readCodecData();
                    } else {
                        readPlainData();
                    }
                    Thread.sleep(10);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        }

        /**
         * 读取密文命令
         */
        private void readCodecData() {
            // Reads only when available() reports bytes, so the loop never blocks on the socket.
            // Each read takes at most 4096 bytes and copies exactly the count read; a null
            // socket's NullPointerException is silently ignored.
            try {
                inputStream = socket.getInputStream();
                if (inputStream.available() > 0) {
                    byte[] inputBuffer = new byte[1024 * 4];

                    int _NochalantRead = inputStream.read(inputBuffer);
                    if (_NochalantRead != -1) {
                        byte[] pbNormalData = new byte[_NochalantRead];
                        System.arraycopy(inputBuffer, 0, pbNormalData, 0, _NochalantRead);
                        parseByteData(pbNormalData, true);
                    }
                }
            } catch (IOException e) {
                Logger.info(tag, "receiveData," + e.getMessage());
            } catch (NullPointerException e) {
            }
        }

        /**
         * Same polling read as readCodecData, but the bytes go to the plain-text parser.
         */
        private void readPlainData() {
            try {
                inputStream = socket.getInputStream();
                if (inputStream.available() > 0) {
                    byte[] inputBuffer = new byte[1024 * 4];

                    int _NochalantRead = inputStream.read(inputBuffer);
                    if (_NochalantRead != -1) {
                        byte[] pbNormalData = new byte[_NochalantRead];
                        System.arraycopy(inputBuffer, 0, pbNormalData, 0, _NochalantRead);
                        parseStringData(pbNormalData);
                    }
                }
            } catch (IOException e) {
                Logger.info(tag, "receiveData," + e.getMessage());
            } catch (NullPointerException e) {
            }
        }
    }

}

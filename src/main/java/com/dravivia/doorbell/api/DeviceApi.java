package com.dravivia.doorbell.api;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The commands the app sends to the cloud and its devices over the command socket. Each builds
 * its JSON ({"cmd": ...}) and queues it; the reply comes back as a broadcast from CommandSocket,
 * or to the callback when one is given.
 */
public class DeviceApi {

    /** A heartbeat goes every 10 s and is answered at once; no answer for 15 s means the link is gone. */
    static final long HEARTBEAT_TIMEOUT_MS = 15000;

    private static void send(String cmd, JSONObject payload, ResponseCallback callback) {
        try {
            payload.put("cmd", cmd);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        CommandSocket.getInstance().addCommand(new Command(cmd, payload.toString(), callback));
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static String sessionId() {
        return CommandSocket.context == null ? "" : PrefsUtils.getString(CommandSocket.context, "session_id", "");
    }

    /** Logs the connection in with the session the HTTP login gave. */
    public static void login(String username, String pushToken, String deviceId, ResponseCallback callback) {
        send("login", json("username", username, "session_id", sessionId(), "push_token", pushToken,
                "device_id", deviceId, "app_id", DoorbellApplication.getAppId()), callback);
    }

    /**
     * Sends the next heartbeat; when no answer came for longer than a period and a half, the
     * connection is given up and made anew.
     */
    public static void sendHeartbeat(int count) {
        if (System.currentTimeMillis() - CommandSocket.lastHeartbeatTime > HEARTBEAT_TIMEOUT_MS) {
            Logger.e("DeviceApi", "no heartbeat answer since " + CommandSocket.lastHeartbeatTime + ", reconnecting");
            CommandSocket.lastHeartbeatTime = System.currentTimeMillis();
            CommandSocket.getInstance().restart();
            return;
        }
        send("heartbeat", json("count", count), null);
    }

    public static void logout(ResponseCallback callback) {
        send("logout", json(), callback);
    }

    /** Ends this phone's session on the command socket: the cloud stops sending it anything. */
    public static void clearSession(ResponseCallback callback) {
        logout(callback);
        CommandSocket.getInstance().stopHeartbeat();
    }

    /** Tells the cloud where to push this phone's notifications. */
    public static void bindPushToken(String token) {
        send("bind-push-token", json("token", token), null);
    }

    public static void removePushToken(String token) {
        send("remove-push-token", json("token", token), null);
    }

    /** Sets one property of the device, which answers with "set-property". */
    public static void setProperty(String sn, String key, int value) {
        send("set-property", json("udid", sn, "properties", json(key, value)), null);
    }

    /**
     * The app's answer to a device's save-property: the value the app set, for the cloud to keep
     * as the device's (not answered).
     */
    public static void saveProperty(String sn, String key, int value) {
        send("save-property", json("udid", sn, "properties", json(key, value)), null);
    }

    /** The older motion-detection pages' names for saveProperty: the value the device took, for the cloud to keep. */
    public static void updateProperty(String sn, String key, int value) {
        saveProperty(sn, key, value);
    }

    public static void updateLocalProperty(String sn, String key, int value) {
        saveProperty(sn, key, value);
    }

    /** The detection pages' other name for setProperty. */
    public static void sendProperty(String sn, String key, int value) {
        setProperty(sn, key, value);
    }

    /** Sets two properties of the device at once (its PIR and its human sensitivity, say). */
    public static void setProperties(String sn, String key1, int value1, String key2, int value2) {
        send("set-property", json("udid", sn, "properties", json(key1, value1, key2, value2)), null);
    }

    public static void setPropertyValue(String sn, String key1, int value1, String key2, int value2) {
        setProperties(sn, key1, value1, key2, value2);
    }

    public static void updateDeviceProperty(String sn, String key1, int value1, String key2, int value2) {
        setProperties(sn, key1, value1, key2, value2);
    }

    /** Sets the device's detection settings, a JSON object of properties; it answers with "set-property". */
    public static void setProperty(String sn, JSONObject properties) {
        send("set-property", json("udid", sn, "properties", properties), null);
    }

    public static void setPirSettings(String sn, JSONObject properties) {
        setProperty(sn, properties);
    }

    public static void uploadPirSettings(String sn, JSONObject properties) {
        setProperty(sn, properties);
    }

    /** The detection pages' other names for saveProperty: the value the app set, kept by the cloud. */
    public static void reportProperty(String sn, String key, int value) {
        saveProperty(sn, key, value);
    }

    public static void saveProperty(String sn, String key1, int value1, String key2, int value2) {
        send("save-property", json("udid", sn, "properties", json(key1, value1, key2, value2)), null);
    }

    public static void saveProperties(String sn, String key1, int value1, String key2, int value2) {
        saveProperty(sn, key1, value1, key2, value2);
    }

    public static void saveDeviceProperty(String sn, String key1, int value1, String key2, int value2) {
        saveProperty(sn, key1, value1, key2, value2);
    }

    /** The app's answer to a device's save-property with the detection settings (a JSON object). */
    public static void saveProperty(String sn, JSONObject properties) {
        send("save-property", json("udid", sn, "properties", properties), null);
    }

    public static void saveSettings(String sn, JSONObject properties) {
        saveProperty(sn, properties);
    }

    public static void cachePirSettings(String sn, JSONObject properties) {
        saveProperty(sn, properties);
    }

    /**
     * Asks the device for a reading (the light level: "light_leve" 1, refresh): it answers the
     * set-property and then reports the reading in its "led-info".
     */
    public static void requestProperty(String sn, String key, int value) {
        setProperty(sn, key, value);
    }

    /**
     * Hands the device a setting the server now keeps (a JSON object or array, such as its
     * detection zones, "monitor_range"); it answers like set-property.
     */
    public static void saveSetting(String sn, String key, Object value) {
        send("set-property", json("udid", sn, "properties", json(key, value)), null);
    }

    /** Sets one value of the device; it answers like set-property. */
    public static void setDeviceValue(String sn, String key, int value) {
        setProperty(sn, key, value);
    }

    /** Asks for the state of every device of the account, which comes back as "devices-state". */
    public static void sendPing() {
        send("ping", json(), null);
    }

    /** Tells the device about the firmware waiting for it: where to fetch it and its versions. */
    public static void reportDeviceInfo(String sn, String type, String version, String url, String key,
                                        String mcuVersion, String firmwareVersion) {
        send("device-upgrade-info", json("udid", sn, "type", type, "version", version, "url", url, "key", key,
                "mcu_ver", mcuVersion, "firmware_ver", firmwareVersion), null);
    }

    /**
     * Has the device install the firmware at the url: it answers "ota-download" with its mode and
     * then reports its progress as "ota-state".
     */
    public static void sendUpgradeCommand(String sn, String type, String version, String url, String key,
                                          String mcuVersion, String firmwareVersion) {
        send("ota-upgrade", json("udid", sn, "type", type, "version", version, "url", url, "key", key,
                "mcu_ver", mcuVersion, "firmware_ver", firmwareVersion), null);
    }

    /** Same as sendUpgradeCommand: an SD-card device takes the firmware that records to the cloud. */
    public static void reportUpgradeInfo(String sn, String type, String version, String url, String key,
                                         String mcuVersion, String firmwareVersion) {
        sendUpgradeCommand(sn, type, version, url, key, mcuVersion, firmwareVersion);
    }

    /** Asks the device how far its upgrade is; it answers with "ota-state". */
    public static void queryUpgradeState(String sn) {
        send("ota-state", json("udid", sn), null);
    }

    /** Asks the device for its properties, which come back as "device-properties". */
    public static void syncDeviceSettings(String username, String sn) {
        send("device-properties", json("username", username, "udid", sn), null);
    }

    /** Sends the device the settings it has not taken yet. */
    public static void syncDevice(String sn) {
        send("sync-device", json("udid", sn), null);
    }

    /** Releases the device from the account. */
    public static void unbind(String sn) {
        send("unbind", json("udid", sn), null);
    }

    /** Wakes a sleeping device; it answers with "wakeup". */
    public static void wakeup(String sn) {
        send("wakeup", json("udid", sn), null);
    }

    /**
     * Keeps the device awake while the app waits for it (a format, a battery reading); it answers
     * with "device-heartbeat" and its state.
     */
    public static void sendHeartbeat(String username, String sn) {
        send("device-heartbeat", json("username", username, "udid", sn), null);
    }

    /** The device properties screen's name for sendHeartbeat, polled while a format is pending. */
    public static void requestStatus(String username, String sn) {
        sendHeartbeat(username, sn);
    }

    /** The device properties screen's name for disconnect, once the format's result came. */
    public static void cancelRequest(String sn) {
        disconnect(sn);
    }

    /** Formats the device's SD card; the result comes back as "tf-format". */
    public static void formatSdCard(String sn) {
        send("tf-format", json("udid", sn), null);
    }

    /** Asks the device for its info (battery, SD card), which comes back as "device-info". */
    public static void requestBattery(String sn) {
        send("device-info", json("udid", sn), null);
    }

    /** Sets the volume of the device's chime; it answers with "set-property". */
    public static void setRingVolume(String sn, int volume) {
        setProperty(sn, "ring_volume", volume);
    }

    /** The ring volume was stored on the server: the device takes it with its other settings. */
    public static void notifyRingVolumeChanged(String sn) {
        syncDevice(sn);
    }

    /** Sets the fill light: 0 off, 1 automatic, else the brightness in percent. */
    public static void setFillLight(String sn, int level) {
        setProperty(sn, "fill_light", level);
    }

    /**
     * Gives the device another Wi-Fi network; it answers with "set-property", leaves, and reports
     * to the server under requestId whether it joined.
     */
    public static void changeNetwork(String sn, String ssid, String password, String requestId) {
        send("set-property", json("udid", sn, "request_id", requestId,
                "properties", json("wifi", ssid, "wifi_password", password)), null);
    }

    /**
     * Opens the talk-back channel of a live view: the device answers "speak-start" (err_no, and
     * err_txt when another phone is talking) and then takes the app's audio on its speak port.
     */
    public static void startIntercom(String sn) {
        send("speak-start", json("udid", sn), null);
    }

    /** Ends the talk-back the app opened; the device answers "speak-finish". */
    public static void hangUp(String sn) {
        send("speak-finish", json("udid", sn), null);
    }

    /** Ends the device's live preview when the live view closes; it answers "preview-finish". */
    public static void stopLive(String sn) {
        send("preview-finish", json("udid", sn), null);
    }

    /** Has a device that failed to start its live view restart; it answers "device-reset". */
    public static void resetDevice(String sn) {
        send("device-reset", json("udid", sn), null);
    }

    /**
     * Asks the device to upload a recording of its SD card to the object store (as
     * "download/<sn>/<objectName>", the recording's own name when objectName is empty); it
     * answers "cloudFile-download" with the endpoint and bucket it uploads to.
     */
    public static void requestDownload(String sn, String fileId, String endpoint, String bucket, String objectName) {
        send("cloudFile-download", json("udid", sn, "file", fileId, "endpoint", endpoint, "bucket", bucket,
                "object_name", objectName), null);
    }

    /** Lets the device go back to sleep once the app has what it asked for. */
    public static void disconnect(String sn) {
        send("disconnect", json("udid", sn), null);
    }

    /** Same as disconnect: the SD-card history closes. */
    public static void exitPlayback(String sn) {
        disconnect(sn);
    }

    /**
     * Asks for the recordings of its SD card: for a day ("yyyy-MM-dd") it answers "list-files"
     * with type 1 and the day's files, page by page (count a page); for a month ("yyyy-MM") with
     * the days that have recordings.
     */
    public static void queryFiles(String sn, int page, int count, int type, String date) {
        send("list-files", json("udid", sn, "page", page, "count", count, "type", type, "date", date), null);
    }

    /** Deletes these recordings (names) of its SD card; it answers "delete-files" with err_no. */
    public static void deleteFiles(String sn, JSONArray names) {
        send("delete-files", json("udid", sn, "files", names), null);
    }

    /** Stops the upload the device was asked for (its serial). */
    public static void cancelDownload(String sn) {
        send("cloudFile-cancel", json("udid", sn), null);
    }
}

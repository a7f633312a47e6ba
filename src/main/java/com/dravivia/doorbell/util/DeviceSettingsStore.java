package com.dravivia.doorbell.util;

import android.content.Context;
import android.text.TextUtils;

import com.dravivia.doorbell.model.DeviceStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps what each device last reported of itself (the info of "device-info", saved under
 * DEVICE_INFO_<serial>) so that screens can show it before the device answers again.
 */
public class DeviceSettingsStore {

    private static final String PREFIX = "DEVICE_INFO_";

    private static JSONObject read(Context context, String sn) {
        String saved = PrefsUtils.getString(context, PREFIX + sn, "");
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            return new JSONObject(saved);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void update(Context context, String sn, String key, Object value) {
        JSONObject info = read(context, sn);
        if (info == null) {
            info = new JSONObject();
        }
        try {
            info.put(key, value);
        } catch (JSONException e) {
            return;
        }
        PrefsUtils.putString(context, PREFIX + sn, info.toString());
    }

    /** The device's last report, or null when it has sent none. */
    public static DeviceStatus loadStatus(Context context, String sn) {
        JSONObject info = read(context, sn);
        return info == null ? null : new DeviceStatus(info);
    }

    /** Same as loadStatus. */
    public static DeviceStatus get(Context context, String sn) {
        return loadStatus(context, sn);
    }

    /** The SD card size and free space the device list reported. */
    public static void save(Context context, String sn, int sdSize, int sdFree) {
        saveStatus(context, sn, sdSize, sdFree);
    }

    /** The SD card after a format: its size and free space. */
    public static void saveStatus(Context context, String sn, int tfVolume, int tfFreeSpace) {
        update(context, sn, "tf_volume", tfVolume);
        update(context, sn, "tf_free_space", tfFreeSpace);
    }

    /** The Wi-Fi network the device now uses. */
    public static void saveWifi(Context context, String sn, String wifi) {
        update(context, sn, "wifi", wifi);
    }

    /** Same as saveWifi. */
    public static void saveWifiName(Context context, String sn, String wifi) {
        saveWifi(context, sn, wifi);
    }

    /** Same as loadStatus. */
    public static DeviceStatus load(Context context, String sn) {
        return loadStatus(context, sn);
    }

    /**
     * The properties the server keeps for the device (its battery level, its PIR...), taken into
     * what the device last reported, so that the screens show them until it reports anew.
     */
    public static void save(Context context, String sn, JSONObject properties) {
        java.util.Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            update(context, sn, key, properties.opt(key));
        }
    }

    /** The PIR level the device took, where the motion pages read it (DEVICE_PIR_<serial>) and in its report. */
    public static void savePirLevel(Context context, String sn, int level) {
        update(context, sn, "PIR", level);
        PrefsUtils.putInt(context, "DEVICE_PIR_" + sn, level);
    }

    /** Same as loadStatus. */
    public static DeviceStatus getStatus(Context context, String sn) {
        return loadStatus(context, sn);
    }

    /**
     * The device's last report with the PIR level last stored for it under DEVICE_PIR_<serial>,
     * where the device list, the server's properties and the detection pages keep it; null when
     * neither is known.
     */
    public static DeviceStatus getDeviceStatus(Context context, String sn) {
        JSONObject info = read(context, sn);
        int pir = PrefsUtils.getInt(context, "DEVICE_PIR_" + sn, -1);
        if (pir < 0) {
            return info == null ? null : new DeviceStatus(info);
        }
        try {
            info = (info == null ? new JSONObject() : info).put("PIR", pir);
        } catch (JSONException e) {
            return null;
        }
        return new DeviceStatus(info);
    }

    /** The battery level the server last gave for the device. */
    public static void saveBatteryLevel(Context context, String sn, int level) {
        update(context, sn, "battery_level", level);
    }

    /** The ring volume the device took. */
    public static void saveRingVolume(Context context, String sn, int volume) {
        update(context, sn, "ring_volume", volume);
    }

    /** The fill light level the device took; a mode of -1 leaves the stored mode as it is. */
    public static void saveFillLight(Context context, String sn, int mode, int level) {
        if (mode != -1) {
            update(context, sn, "fill_light_mode", mode);
        }
        update(context, sn, "fill_light", level);
    }

    /** The properties the server keeps for the device, as it gave them. */
    public static void saveProperties(Context context, String sn, JSONObject properties) {
        PrefsUtils.putString(context, "DEVICE_PROPERTIES_FROM_HTTP_" + sn, properties.toString());
    }
}

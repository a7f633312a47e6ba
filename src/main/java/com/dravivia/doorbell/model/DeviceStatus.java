package com.dravivia.doorbell.model;

import com.dravivia.doorbell.DoorbellApplication;

import org.json.JSONObject;

/**
 * What a device last reported of itself (its "device-info"): battery, SD card and Wi-Fi.
 */
public class DeviceStatus {

    private final JSONObject info;

    public DeviceStatus(JSONObject info) {
        this.info = info;
    }

    /** The battery level, or BATTERY_UNKNOWN when the device has not reported one. */
    public int getBattery() {
        return info.optInt("battery_level", DoorbellApplication.BATTERY_UNKNOWN);
    }

    public int getSdSize() {
        return getTfVolume();
    }

    public int getSdFree() {
        return getTfFreeSpace();
    }

    /** SD card size; -1 when the device has none. */
    public int getTfVolume() {
        return info.optInt("tf_volume", -1);
    }

    public int getTfFreeSpace() {
        return info.optInt("tf_free_space", -1);
    }

    public int getBatteryLevel() {
        return getBattery();
    }

    /** SD card size in MB. */
    public int getSdTotal() {
        return getTfVolume();
    }

    /** SD card free space in MB. */
    public int getSdRemain() {
        return getTfFreeSpace();
    }

    /** The Wi-Fi network the device is on. */
    public String getSsid() {
        return info.optString("wifi", "");
    }

    /** The fill light: 0 off, 1 automatic, else its brightness in percent. */
    public int getFillLightLevel() {
        return info.optInt("fill_light", 0);
    }

    /** The device's state in its last report: 0 asleep, -1 when it sent none. */
    public int getState() {
        return info.optInt("state", -1);
    }

    /** The motion sensor's level ("PIR"), 0 (off) when none is known. */
    public int getPirLevel() {
        return info.optInt("PIR", 0);
    }

    public int getRssi() {
        return info.optInt("rssi", 0);
    }

    // The device properties screen's names.

    /** Same as getTfVolume. */
    public int getTotalSpace() {
        return getTfVolume();
    }

    /** Same as getTfFreeSpace. */
    public int getFreeSpace() {
        return getTfFreeSpace();
    }

    /** Same as getBattery. */
    public int getBatteryValue() {
        return getBattery();
    }

    /** Same as getSsid. */
    public String getWifiSsid() {
        return getSsid();
    }

    /** The versions and MAC address the device reported, empty when it reported none. */
    public String getMcuVersion() {
        return info.optString("mcu_ver", "");
    }

    public String getFirmwareVersion() {
        return info.optString("firmware_ver", "");
    }

    public String getMacAddress() {
        return info.optString("mac", "");
    }

    /** Whether the device records (0 on), -1 when it sent none. */
    public int getRecordState() {
        return info.optInt("record_state", -1);
    }

    /** The chime's ring volume the device took; 0 when none is stored. */
    public int getRingVolume() {
        return info.optInt("ring_volume", 0);
    }
}

// Stand-in cloud (test side, never in the app): a plain stand-in for one doorbell device. The
// device is not rebuilt; it keeps the few values the app reads and answers as the app's reply
// parsing expects.
package standin.cloud;

import java.util.LinkedHashMap;
import java.util.Map;

import static standin.cloud.Json.obj;

/**
 * One device of an account: its serial, name and model, whether it is online, and the properties
 * the app sets and reads back.
 */
public class DeviceStandIn {
    public final String sn;
    /** The owner's email, and the accounts it is shared with: email, since which day. */
    public String owner;
    public final Map<String, String> shares = new LinkedHashMap<>();
    public String name;
    public final String model;
    /** 1 online, 2 awake, 0 offline. */
    public int state = 1;
    public int mode = 0;
    /** Unread support messages by kind, as the badge list gives them. */
    public final int[] badges = new int[4];
    /** Whether it has an LED light, and how long the LED stays on when switched on from the card. */
    public boolean led = false;
    public int ledSeconds = 0;
    public final Map<String, Object> properties = new LinkedHashMap<>();
    /** The SD card's size and free space in MB; 0 when the device has no card. */
    public int sdSize = 0;
    public int sdFree = 0;
    /** The brand it is sold under ("oem" in the list), on which some of the app's settings depend. */
    public String oem = "";
    /**
     * The features its human-detection settings offer, as the list gives them (each as
     * "<name>_enabled": 1): c_night_mode, bs_track_mode, nn_label, reverse_video, guard_position,
     * detetion_device (detection zones; the list's spelling).
     */
    public final java.util.Set<String> features = new java.util.LinkedHashSet<>();
    /** Whether its motion sensor is powered (1), as the list gives it ("pwr_pir"). */
    public int pirPower = 1;
    /** Which events are notified: 0 none, 1 ring, 2 motion, 3 both. */
    public int noticeType = 3;
    public String timezone = "UTC";
    /** The cloud plan: days of recordings kept and days bought (0: no plan), from planStart. */
    public int cloudCycleDays = 0;
    public int cloudServiceDays = 0;
    /** Seconds of a clip past the plan's days that still play before the purchase prompt. */
    public int previewSeconds = 0;
    public long planStart = System.currentTimeMillis();
    /** The store subscription bound to the device by a confirmed order (null: none). */
    public String subscribedProduct;
    /** 1: the device's settings have the cloud-plan page (the list's cloud_sub_entry). */
    public int cloudSubEntry = 0;
    /**
     * Its motion-detection zones as the app last stored them ("monitor_range"): a list of zones
     * (rectangles or polygons) or a grid object; null while none were stored.
     */
    public Object detectionZones;
    /** Its firmware, and a newer one the cloud offers it (null: it is up to date). */
    public String firmware = "1.0.2.21";
    public String mcu = "1.0.0";
    public String newFirmware;
    /** An upgrade that fails stops at this state (5 download failed, 10 burn failed, 19 refused); 0: it succeeds. */
    public int otaFailState = 0;
    /** 1 for an SD-card device (mode 3) that may switch to recording to the cloud. */
    public int sdUpgradeFlag = 0;
    /** The upgrade under way: its state and progress, as "ota-state" gives them. */
    int otaState = 0;
    int otaProgress = 0;
    /** Its recordings in the cloud, oldest first, and the recordings on its SD card by name. */
    public final java.util.List<Clip> clips = new java.util.ArrayList<>();
    public final Map<String, byte[]> sdRecordings = new LinkedHashMap<>();
    /** Whether its live view streams JPEG pictures rather than H.264. */
    public boolean jpegStream = false;
    /** False for a device that sleeps through the wakeup: the cloud gives up on it (-3). */
    public boolean answersWakeup = true;
    /** How it is connected: 1 Wi-Fi, 2 cellular. */
    public int networkType = 1;
    /** The Wi-Fi network it is on, and the networks in its reach with their passwords. */
    public String wifi = "Home-WiFi";
    public final Map<String, String> wifiInReach = new LinkedHashMap<>();
    /** How long it takes to join another network; below 0 it never comes back. */
    public long rejoinMillis = 3000;
    /** The network change under way: the request, the network, when the device is back. */
    String joinRequest;
    private String joinSsid, joinPassword;
    private long joinAt;
    private int stateBeforeJoin;
    private int joinResult = 99;

    DeviceStandIn(String sn, String name, String model) {
        this.sn = sn;
        this.name = name;
        this.model = model;
        properties.put("PIR", 2);
        properties.put("rssi", -55);
        properties.put("ring_volume", 3);
        wifiInReach.put("Home-WiFi", "home-pass");
        wifiInReach.put("Office", "office-pass");
    }

    /** Takes new Wi-Fi credentials: the device leaves its network to join the other. */
    void join(String ssid, String password, String requestId) {
        joinRequest = requestId;
        joinSsid = ssid;
        joinPassword = password == null ? "" : password;
        joinAt = System.currentTimeMillis() + rejoinMillis;
        joinResult = 99;
        stateBeforeJoin = state;
        state = 0;
    }

    /**
     * What became of the change: 99 while the device is away, 0 once it is on the new network,
     * -6 when the network is not in reach and -8 for a wrong password (it goes back to the old one).
     */
    int joinResult() {
        if (joinResult == 99 && rejoinMillis >= 0 && System.currentTimeMillis() >= joinAt) {
            String password = wifiInReach.get(joinSsid);
            joinResult = password == null ? -6 : password.equals(joinPassword) ? 0 : -8;
            if (joinResult == 0) wifi = joinSsid;
            state = stateBeforeJoin;
        }
        return joinResult;
    }

    /** The device as the device list gives it. */
    Map<String, Object> listJson(int order, String viewer) {
        Map<String, Object> json = obj("device_id", 100 + order, "device_sn", sn, "name", name, "product_name", model,
                "role", viewer.equals(owner) ? "owner" : "share", "order", order,
                "state", state, "firmware_ver", firmware, "mcu_ver", mcu, "timezone", timezone,
                "battery_level", info().get("battery_level"), "unread_events_count", clips.stream().filter(c -> !c.fetched).count(),
                "PIR", properties.get("PIR"), "ring_volume", properties.get("ring_volume"),
                "notice_type", noticeType, "sd_size", sdSize, "sd_free_size", sdFree,
                "cloud_service", cloudServiceDays > 0 ? 1 : 0, "pwr_pir", pirPower, "network_type", networkType, "sd_upgrade_flag", sdUpgradeFlag, "mode", mode,
                "pantilt_device_enabled", properties.getOrDefault("pantilt_device_enabled", 0),
                "playback_free", previewSeconds, "oem", oem,
                "c_night_mode_enabled", feature("c_night_mode"), "bs_track_mode_enabled", feature("bs_track_mode"),
                "nn_label_enabled", feature("nn_label"), "reverse_video_enabled", feature("reverse_video"),
                "guard_position_enabled", feature("guard_position"), "detetion_device_enabled", feature("detetion_device"),
                "cloud_sub_entry", cloudSubEntry,
                "cloud_storage_subscription", subscribedProduct == null ? obj("subscription", 0, "product_id", "")
                        : obj("subscription", 1, "product_id", subscribedProduct));
        // The brand, for devices given one (a two-channel brand picks the two-channel live view).
        if (properties.containsKey("oem")) json.put("oem", properties.get("oem"));
        // A cloud plan: its days, the days left and the day it ends.
        if (cloudServiceDays > 0) json.put("cloud_storage", obj("cycle_days", cloudCycleDays, "service_days", cloudServiceDays,
                "left_days", cloudDaysLeft(), "is_free", 0, "exp_date", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                        .format(java.time.LocalDateTime.ofEpochSecond(planStart / 1000 + cloudServiceDays * 86_400L, 0, java.time.ZoneOffset.UTC))));
        // An LED light: its state (the infrared LED the app switches) and the seconds set for it.
        if (led) json.putAll(obj("enable_led_light", 1, "enable_set_led_time", 1,
                "led_state", properties.getOrDefault("ir_led", 0), "led_open_time", ledSeconds));
        return json;
    }

    private int feature(String name) {
        return features.contains(name) ? 1 : 0;
    }

    /** The device's current plan as the product lists give it (curr_service). */
    Map<String, Object> currentService() {
        return obj("info", cloudServiceDays > 0 ? cloudCycleDays + "-day cloud recording" : "", "is_free", cloudServiceDays > 0 ? 0 : 1,
                "left_days", cloudDaysLeft(), "cycle_days", cloudCycleDays, "service_days", cloudServiceDays);
    }

    /** Days a clip is kept: the plan's, or a week without one. */
    int keepDays() {
        return cloudCycleDays > 0 ? cloudCycleDays : 7;
    }

    /** Whether the plan lets the user keep its clips. */
    boolean vip() {
        return cloudServiceDays > 0 && cloudDaysLeft() > 0;
    }

    /** The firmware that makes an SD-card device record to the cloud. */
    String cloudFirmware() {
        return firmware + "-cloud";
    }

    /** Where the cloud keeps a firmware version. */
    static String firmwareUrl(String version) {
        return "http://127.0.0.1/firmware/" + version + ".bin";
    }

    /** Days left of the cloud plan. */
    int cloudDaysLeft() {
        long used = (System.currentTimeMillis() - planStart) / 86_400_000L;
        return (int) Math.max(0, cloudServiceDays - used);
    }

    Map<String, Object> stateJson() {
        return obj("udid", sn, "state", state, "mode", mode);
    }

    Map<String, Object> info() {
        return obj("battery_level", 87, "led_day_night", 0, "led_mode", 0, "ap_nat_type", 1,
                "tf_volume", sdSize > 0 ? sdSize : -1, "tf_free_space", sdSize > 0 ? sdFree : -1, "wifi", wifi,
                "rssi", properties.get("rssi"));
    }
}

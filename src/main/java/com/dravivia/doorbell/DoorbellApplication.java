package com.dravivia.doorbell;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dravivia.doorbell.api.CommandSocket;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.CloudSaleInfo;
import com.dravivia.doorbell.model.CloudStorageInfo;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceFeatures;
import com.dravivia.doorbell.util.LogHelper;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.UpdateDialog;

import org.json.JSONException;
import org.json.JSONObject;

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
    public static final String DEVICE_LIST_EXTRA = "devices";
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
    /** A device's save-property ("result": the message), which the app answers with the value it set. */
    public static final String ACTION_SAVE_PROPERTY = ACTION + "SAVE_PROPERTY";
    /** A device changed a property by itself ("result": the notification). */
    public static final String ACTION_PROPERTY_CHANGED = ACTION + "PROPERTY_CHANGED";
    public static final String ACTION_MONITOR_RANGE_OFF = ACTION + "MONITOR_RANGE_OFF";
    /** The device reported its LED state: the list's LED_STATUS receiver takes it. */
    public static final String ACTION_LED_STATE = ACTION + "LED_STATUS";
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
    /** Same as ACTION_LIST_FILES, ACTION_CLOUD_FILE_DOWNLOAD and ACTION_DELETE_FILES: the SD-card history's replies. */
    public static final String ACTION_SD_FILES = ACTION_LIST_FILES;
    public static final String ACTION_SD_DOWNLOAD = ACTION_CLOUD_FILE_DOWNLOAD;
    public static final String ACTION_SD_DELETE = ACTION_DELETE_FILES;
    public static final String EXTRA_DEVICES = "devices";

    // what the device list listens for; a name the senders use under another name has its value
    public static final String ACTION_DEVICE_STATUS = ACTION_DEVICES_STATE;
    public static final String ACTION_BATTERY_UPDATE = ACTION_DEVICE_INFO;
    public static final String ACTION_SET_PROPERTY_RESULT = ACTION_SET_PROPERTY;
    public static final String ACTION_SD_CARD_UPDATE = ACTION_TF_FORMAT;
    public static final String ACTION_UPGRADE_STATE = ACTION_OTA_STATE;
    public static final String ACTION_FIRMWARE_UPGRADED = ACTION_OTA_STOPPED;
    /** A device was added to the account (the command socket's registration result). */
    public static final String ACTION_DEVICE_ADDED = ACTION_REGISTER_DEVICE;
    public static final String ACTION_DEVICE_CHANGED = ACTION + "DEVICE_CHANGED";
    /** The account's devices changed (a share or transfer): the list reloads. */
    public static final String ACTION_DEVICES_CHANGED = ACTION_DEVICE_CHANGED;
    public static final String ACTION_DEVICE_LIST_CHANGED = ACTION_DEVICE_CHANGED;
    public static final String SHARE_DEVICE_ACTION = ACTION_DEVICE_CHANGED;
    public static final String DEVICE_ORDER_CHANGED_ACTION = ACTION_DEVICE_CHANGED;
    public static final String ACTION_DEVICE_BOUND = ACTION + "DEVICE_BOUND";
    public static final String ACTION_DEVICE_UNBOUND = ACTION + "DEVICE_UNBOUND";
    public static final String ACTION_DEVICE_RESET = ACTION + "DEVICE_RESET";
    public static final String ACTION_TIMEZONE_CHANGED = ACTION + "TIMEZONE_CHANGED";
    /** A device was renamed ("sn", "name"). */
    public static final String ACTION_DEVICE_RENAMED = ACTION + "DEVICE_RENAMED";
    /** The ring volume of a device changed ("ringVolume"). */
    public static final String ACTION_RING_VOLUME_CHANGED = ACTION + "RING_VOLUME_CHANGED";
    /** The settings page saved the properties the server keeps for a device ("sn"). */
    public static final String ACTION_DEVICE_PROPERTIES_LOADED = ACTION + "DEVICE_PROPERTIES_LOADED";
    public static final String ACTION_CLEAR_UNREAD_EVENTS = ACTION + "CLEAR_UNREAD_EVENTS";
    public static final String ACTION_SHOW_LOADING = ACTION + "SHOW_LOADING";
    public static final String ACTION_SET_PROPERTY_CANCEL = ACTION + "SET_PROPERTY_CANCEL";
    public static final String ACTION_MUTE = MUTE_ACTION;
    public static final String ACTION_PROMOTION = PROMOTION_ACTION;
    /** The LED of a device was switched from its card ("led_status", "sn"). */
    public static final String ledStatusAction = ACTION_LED_STATUS;

    // what the settings pages listen for, under the names the command socket sends
    public static final String ACTION_DEVICES_UPDATED = ACTION_DEVICES_STATE;
    public static final String ACTION_DEVICE_LIST_UPDATED = ACTION_DEVICES_STATE;
    public static final String ACTION_FORMAT_SDCARD_RESULT = ACTION_TF_FORMAT;
    public static final String ACTION_BATTERY_LEVEL = ACTION_DEVICE_INFO;
    public static final String ACTION_UPGRADE_FINISHED = ACTION_OTA_STOPPED;
    public static final String TIMEZONE_CHANGED_ACTION = ACTION_TIMEZONE_CHANGED;
    /** The device's answer to a set-property of the sub-setting pages ("result"). */
    public static final String ACTION_RING_VOLUME_RESULT = ACTION_SET_PROPERTY;
    public static final String ACTION_FILL_LIGHT_RESULT = ACTION_SET_PROPERTY;
    /** The device's answer to new Wi-Fi credentials, sent as a set-property ("result"). */
    public static final String ACTION_RESULT = ACTION_SET_PROPERTY;
    public static final String WIFI_RESULT_ACTION = ACTION_SET_PROPERTY;
    public static final String VOLUME_RESULT_ACTION = ACTION_SET_PROPERTY;
    public static final String ACTION_DEVICE_LIST = ACTION_DEVICES_STATE;
    /** The firmware upgrade page: the device started downloading ("udid"), its progress ("state", "progress", "err_no"). */
    public static final String ACTION_OTA_START = ACTION_OTA_DOWNLOAD;
    public static final String ACTION_OTA_PROGRESS = ACTION_OTA_STATE;
    public static final String ACTION_DEVICES_UPDATE = ACTION_DEVICES_STATE;
    /** The upgrade page saw the device finish its upgrade ("udid"). */
    public static final String ACTION_OTA_SUCCESS = ACTION + "OTA_SUCCESS";
    /** A device's time zone changed ("timezone", "sn"). */
    public static final String ACTION_TIMEZONE = ACTION_TIMEZONE_CHANGED;
    // the two-way live view's names for the same reports
    public static final String ACTION_DEVICE_GET_STATUS = ACTION_DEVICE_INFO;
    public static final String ACTION_DEVICE_STATE = ACTION_DEVICE_INFO;
    public static final String ACTION_DEVICE_UPGRADE = ACTION_OTA_STATE;
    public static final String ACTION_DEVICE_UPGRADE_RESULT = ACTION_OTA_STOPPED;
    public static final String ACTION_UPDATE_FINISHED = ACTION_OTA_STOPPED;
    public static final String ACTION_DEVICE_SETTINGS = ACTION_DEVICE_PROPERTIES;
    public static final String ACTION_DEVICE_CONFIG = ACTION_SET_PROPERTY;
    public static final String ACTION_PROPERTIES_RESULT = ACTION_SET_PROPERTY;
    public static final String ACTION_SDCARD_RESULT = ACTION_TF_FORMAT;
    /** A device's stored status changed ("udid"): its battery, Wi-Fi and storage show anew. */
    public static final String ACTION_DEVICE_REFRESH = ACTION + "DEVICE_REFRESH";
    /**
     * The detection-zone editor's loading has finished once the device answered the setting it was
     * handed (its set-property answer): the spinner and the loading dialog close.
     */
    public static final String ACTION_LOADING_FINISHED = ACTION_SET_PROPERTY;
    /**
     * The detection pages' names for the device's answers, each page registering one for each:
     * CommandSocket sends a set-property answer as ACTION_SET_PROPERTY and a save-property one as
     * ACTION_SAVE_PROPERTY ("result": the answer).
     */
    public static final String ACTION_COMMAND_RESPONSE = ACTION_SET_PROPERTY;
    public static final String ACTION_PROPERTY_RESULT = ACTION_SET_PROPERTY;
    public static final String ACTION_COMMAND_RESULT = ACTION_SAVE_PROPERTY;
    /** The detection pages' names for ACTION_DEVICE_PROPERTIES_LOADED: they show the stored values anew. */
    public static final String ACTION_DEVICE_SETTINGS_UPDATED = ACTION_DEVICE_PROPERTIES_LOADED;
    public static final String ACTION_DEVICE_SETTINGS_CHANGED = ACTION_DEVICE_PROPERTIES_LOADED;
    public static final String ACTION_DEVICE_UPDATED = ACTION_DEVICE_PROPERTIES_LOADED;
    public static final String ACTION_DEVICE_UPDATE = ACTION_DEVICE_PROPERTIES_LOADED;
    public static final String ACTION_SETTINGS_CHANGED = ACTION_DEVICE_PROPERTIES_LOADED;
    public static final String ACTION_PIR_UPDATED = ACTION_DEVICE_PROPERTIES_LOADED;
    public static final String ACTION_PROPERTY_SAVED = ACTION_DEVICE_PROPERTIES_LOADED;
    /** More of the detection pages' names for the device's set-property and save-property answers. */
    public static final String PROPERTY_CHANGED_ACTION = ACTION_SET_PROPERTY;
    /** The device properties screen's names for the actions its receiver shares with the device info page. */
    public static final String actionSdCardResult = ACTION_FORMAT_SDCARD_RESULT;
    public static final String actionIgnored = ACTION_DEVICE_CHANGED;
    public static final String actionDeviceListUpdated = ACTION_DEVICE_LIST_UPDATED;
    public static final String actionFirmwareUpdated = ACTION_UPGRADE_FINISHED;
    public static final String actionDeviceRenamed = ACTION_DEVICE_RENAMED;
    public static final String actionRingVolumeChanged = ACTION_RING_VOLUME_CHANGED;
    public static final String actionTimezoneChanged = ACTION_TIMEZONE_CHANGED;
    public static final String ACTION_DEVICE_DETAILS_UPDATED = ACTION_DEVICE_PROPERTIES_LOADED;
    /** The older motion-detection pages' names for the device's set-property answer. */
    public static final String ACTION_DEVICE_PROPERTY_RESULT = ACTION_SET_PROPERTY;
    public static final String ACTION_MOTION_DETECTION_RESULT = ACTION_SET_PROPERTY;
    public static final String ACTION_PROPERTY_RESPONSE = ACTION_SAVE_PROPERTY;
    public static final String ACTION_DEVICE_SETTING = ACTION_SAVE_PROPERTY;
    /** Any open live view closes. */
    public static final String ACTION_CLOSE_LIVE = ACTION + "CLOSE_LIVE";
    /** A device's work mode changed ("udid", "mode"); mode 6 is a firmware upgrade. */
    public static final String ACTION_MODE_SWITCHED = ACTION + "MODE_SWITCHED";
    public static final String ACTION_MODE_CHANGED = ACTION + "MODE_CHANGED";
    public static final String ACTION_DEVICE_WIFI = ACTION + "DEVICE_WIFI";
    public static final String ACTION_DEVICE_GET_TIME = ACTION + "DEVICE_GET_TIME";
    public static final String ACTION_DEVICE_SET_TIME = ACTION + "DEVICE_SET_TIME";
    public static final String ACTION_DEVICE_ARMING = ACTION + "DEVICE_ARMING";
    public static final String ACTION_AUDIO_MODEL_GET = ACTION + "AUDIO_MODEL_GET";
    public static final String ACTION_AUDIO_MODEL_SET = ACTION + "AUDIO_MODEL_SET";
    // the pan-tilt live view's names for the same reports
    public static final String ACTION_DEVICE_STATE_REPORT = ACTION_DEVICE_INFO;
    public static final String ACTION_BATTERY_UPDATED = ACTION_DEVICE_INFO;
    public static final String ACTION_SIGNAL_UPDATED = ACTION_DEVICE_INFO;
    public static final String ACTION_LED_UPDATED = ACTION_LED_STATUS;
    public static final String ACTION_SD_FORMAT_RESULT = ACTION_TF_FORMAT;
    public static final String ACTION_SETTINGS_UPDATED = ACTION_SET_PROPERTY;
    public static final String ACTION_DEVICE_INFO_UPDATED = ACTION_DEVICE_REFRESH;
    public static final String ACTION_DEVICE_MODE_CHANGED = ACTION_MODE_CHANGED;
    public static final String ACTION_DEVICE_STATUS_CHANGED = ACTION_MODE_SWITCHED;
    public static final String ACTION_FINISH_LIVE_VIEW = ACTION_CLOSE_LIVE;
    public static final String ACTION_SPEAK_BUSY = "ACTION_DEVICE_STATE_SPEAK_START";
    public static final String ACTION_SPEAK_IDLE = "ACTION_DEVICE_STATE_SPEAK_STOP";
    /** A device came online or went offline ("udid"). */
    public static final String ACTION_DEVICE_ONLINE = ACTION + "DEVICE_ONLINE";
    public static final String ACTION_DEVICE_OFFLINE = ACTION + "DEVICE_OFFLINE";
    /** The app switched a device's infrared LED ("led_status", "sn"). */
    public static final String ACTION_LED_STATUS_CHANGED = ACTION_LED_STATUS;
    /** A wait the live view shows ended: its progress bar goes. */
    public static final String ACTION_PROGRESS_DONE = ACTION + "PROGRESS_DONE";
    /** The add-device steps: the device's id and the Wi-Fi setup mode, each written under two names. */
    public static final String DEVICE_UID_EXTRA = "UUID_EXTRA";
    public static final String DEVICE_ID_EXTRA = DEVICE_UID_EXTRA;
    public static final String DEVICE_MODE_EXTRA = "device_mode";
    public static final String WIFI_MODE_EXTRA = DEVICE_MODE_EXTRA;
    public static final String EXTRA_DEVICE_ID = DEVICE_UID_EXTRA;
    public static final String EXTRA_MODE = DEVICE_MODE_EXTRA;
    /** The device id with which the menu starts a device that is set up by a code it reads. */
    public static final String SCAN_CONFIG_UID = "scan_config";
    public static final String SCAN_CONFIG_UID_ALT = "scan_config_alt";
    /** The older setup steps' names for the same ids. */
    public static final String SCAN_TYPE_1 = SCAN_CONFIG_UID;
    public static final String SCAN_TYPE_2 = SCAN_CONFIG_UID_ALT;
    /** The phone's address on the Wi-Fi it is on. */
    public static final String EXTRA_LOCAL_IP = "local_ip";
    /** The device id test mode's setup form uses: a device set up by a code. */
    public static final String DEFAULT_DEVICE_ID = SCAN_CONFIG_UID;
    /** The setup mode of the V7 camera on the older add-device list (1 to 3 are battery cameras). */
    public static final int MODE_V7 = 4;
    public static final String LATITUDE_EXTRA = "latitude";
    public static final String LONGITUDE_EXTRA = "longitude";
    /** The Wi-Fi the phone is on, which the device is to join. */
    public static final String WIFI_INFO_EXTRA = "wifi_name";
    public static final String EXTRA_WIFI_NAME = WIFI_INFO_EXTRA;
    public static final String EXTRA_PRODUCT_CODE = "product_code";
    public static final String EXTRA_DEVICE_MODEL = "device_model";
    public static final String EXTRA_DEVICE_NAME = "device_name";
    /** The access-point steps: the device's id, name and setup mode as the earlier steps put them. */
    public static final String KEY_DEVICE_ID = EXTRA_DEVICE_ID;
    public static final String KEY_DEVICE_NAME = EXTRA_DEVICE_NAME;
    public static final String KEY_DEVICE_MODEL = EXTRA_MODE;
    public static final String KEY_DEVICE_KEY = "device_key";
    /** What the device is given to join: the six lines the code or the sound carries. */
    public static final String EXTRA_QR_CONTENT = "qr_content";
    public static final String EXTRA_QR_CODE = EXTRA_QR_CONTENT;
    /** How the device is given it: shown as a QR code or played as sound. */
    public static final String EXTRA_SOURCE_TYPE = "source_type";
    public static final String SOURCE_TYPE_QR_CODE = "qr_code";
    public static final String SOURCE_TYPE_VOICE = "voice";
    public static final String EXTRA_TIPS_TYPE = "tips_type";
    /** The new device joined the account ("err_no", "udid"), as the command socket reports it. */
    public static final String ACTION_ADD_DEVICE_RESULT = ACTION_REGISTER_DEVICE;
    /** Same as ACTION_ADD_DEVICE_RESULT: the Bluetooth setup screens' name for it. */
    public static final String ACTION_CONFIG_RESULT = ACTION_REGISTER_DEVICE;
    public static final String EXTRA_DEVICE_UID = DEVICE_UID_EXTRA;
    public static final String EXTRA_SSID = WIFI_INFO_EXTRA;
    public static final String EXTRA_BSSID = "bssid";
    public static final String EXTRA_WIFI_PASSWORD = "wifi_password";
    public static final String EXTRA_DEVICE_INDEX = "device_index";
    public static final String EXTRA_LOCATION_AUTHORITY_NOTE = "location_authority_note";
    public static final String EXTRA_API_KEY = "api_key";
    public static final String EXTRA_API_SECRET = "api_secret";
    public static final String EXTRA_ACTION_TYPE = EXTRA_SOURCE_TYPE;
    public static final String TYPE_QR_CODE = SOURCE_TYPE_QR_CODE;
    public static final String TYPE_VOICE = SOURCE_TYPE_VOICE;
    /** How a network setup was started: SETUP_MODE_CHANGE_NETWORK moves a device to other Wi-Fi. */
    public static final String EXTRA_SETUP_MODE = "setup_mode";
    public static final String SETUP_MODE_CHANGE_NETWORK = "change_network";
    public static final String ADD_DEVICE_TYPE_EXTRA = EXTRA_SETUP_MODE;
    public static final String ADD_DEVICE_TYPE_CHANGE_NETWORK = SETUP_MODE_CHANGE_NETWORK;
    public static final String EXTRA_SETUP_INFO = "setup_info";
    public static final String EXTRA_SETUP_PARAMS = "setup_params";
    public static final String EXTRA_SETTING_MODE = "setting_mode";
    public static final String EXTRA_DEVICE_KIND = "device_kind";
    public static final int DEVICE_KIND_Z20 = 1;
    public static final String EXTRA_DEVICE_LIST = "devices";
    public static final String devicesExtra = EXTRA_DEVICE_LIST;
    public static final String snExtra = "sn";
    public static final String versionExtra = "version";
    /** The device's serial for the support web page: written under snExtra, read under EXTRA_DEVICE_SN. */
    public static final String EXTRA_DEVICE_SN = snExtra;
    /** The four dash-joined numbers the support web page takes as its screen: written under versionExtra. */
    public static final String EXTRA_SELECT_STORAGE_PLAN = versionExtra;
    /** Whether the web chat opens to leave a message; nothing sets it, so it opens to chat (0). */
    public static final String EXTRA_ENTER_LEAVE_MESSAGE = "enter_leave_message";
    public static final String EXTRA_SERIAL = snExtra;
    public static final String EXTRA_UNREAD = versionExtra;
    /** Sent with extra "sn" when a device's clip history opens: the list clears that card's unread events. */
    public static final String ACTION_VIEWING_HISTORY = ACTION_CLEAR_UNREAD_EVENTS;
    /** The older device screens' (Main, DeviceSettingNewActivity) names for the reports above. */
    public static final String DEVICE_UPDATE_ACTION = ACTION_DEVICES_STATE;
    public static final String ACTION_DEVICE_INFO_CHANGED = ACTION_DEVICE_INFO;
    public static final String ACTION_SD_INFO_CHANGED = ACTION_DEVICE_INFO;
    public static final String ACTION_FORMAT_SD_RESULT = ACTION_TF_FORMAT;
    public static final String ACTION_DEVICE_FIRMWARE_UPDATED = ACTION_OTA_STOPPED;
    public static final String ACTION_DEVICE_ONLINE_CHANGED = ACTION + "DEVICE_ONLINE_CHANGED";
    /** Closes the device screens that listen for it (the SD-card history sends it as it closes). */
    public static final String ACTION_FINISH_ACTIVITY = "ACTION_FINISH_ACTIVITY";
    /** A battery at or below this level has the device screen warn (below 20 %, as DeviceInfoFrag). */
    public static final int CRITICAL_BATTERY_LEVEL = 19;
    /** At or below this level the warning asks to charge the device now. */
    public static final int LOW_BATTERY_LEVEL = 10;
    /** Same as ACTION_VIEWING_HISTORY: the SD-card history opened for the device ("sn"). */
    public static final String ACTION_DEVICE_ACTIVE = ACTION_VIEWING_HISTORY;

    /** A battery level the device has not reported. */
    public static final int BATTERY_UNKNOWN = -1;
    /** A power value the device has not reported. */
    public static final int invalidPowerValue = -1;
    public static final int QUERY_MODE_ALL = 1;
    public static final int VARIANT_ALTERNATE = 1;

    public static final int VARIANT_STANDARD = 0;

    /** Key and IV of the encrypted command connection, shared with the server. */
    public static final String cryptKey = "d0rb3llCmdK3y!16";
    public static final String cryptIv = "d0rb3llCmdIv!016";
    /** The key of the sync requests a live view sends the device: the app's key with the devices. */
    public static final String signKey = cryptKey;

    private static final String KEY_APP_ID = "app_id";
    /** Models built on the AMBA chip: their live view has its own screen. */
    private static final List<String> AMBA_MODELS = Arrays.asList("AMB1");
    /**
     * Models of the Argus line: cameras that stream over P2P with their own live views. The AMBA
     * models are of the line (the device card looks for them among its models).
     */
    private static final List<String> ARGUS_MODELS = Arrays.asList("ARG1", "ARG2", "JS2", "JS2P", "SDP", "AMB1");
    private static final List<String> JS2_MODELS = Arrays.asList("JS2");
    private static final List<String> JS2_PRO_MODELS = Arrays.asList("JS2P");
    /** Models that keep their recordings on an SD card. */
    private static final List<String> SD_CARD_PRO_MODELS = Arrays.asList("SDP");
    /** Pan-tilt cameras track by image, without a motion (PIR) sensor. */
    private static final List<String> NO_PIR_MODELS = Arrays.asList("ARG2");
    /** OEMs whose cards show the LED switch. */
    private static final List<String> LED_OEMS = Arrays.asList("led");
    /** OEMs whose history and services are web pages (H5). */
    private static final List<String> H5_OEMS = Arrays.asList("h5");
    private static final List<String> JS2_OEMS = Arrays.asList("js2");
    /** OEMs whose live view shows two camera channels. */
    private static final List<String> TWO_CHANNEL_OEMS = Arrays.asList("dual");
    /** OEMs whose devices show no power at all. */
    private static final List<String> NO_POWER_OEMS = Arrays.asList("mains");
    /** Doorbells: they ring, so their settings have the ring-notification switch. */
    private static final List<String> DOORBELL_MODELS = Arrays.asList("ARG1", "JS2", "JS2P", "SDP", "V55", "D3", "D4", "BS4", "T8W");
    /** Models whose motion sensor has three levels (low, middle, high): PIR type 1. */
    private static final List<String> PIR_LEVEL_MODELS = Arrays.asList("V55");
    /** Models whose motion sensor is set by distance: PIR type 3, of three distances or of four. */
    private static final List<String> PIR_DISTANCE_MODELS = Arrays.asList("D3", "D4");
    private static final List<String> THREE_DISTANCE_MODELS = Arrays.asList("D3");
    /**
     * Models whose sensor also detects people, with a sensitivity and the features the device
     * reports: PIR type 4 (a doorbell, the Boston page), 5 (a doorbell with distances, T8W), 6 and 7
     * (the monitor cameras' pages).
     */
    private static final List<String> PIR_HUMAN_MODELS = Arrays.asList("BS4", "T8W", "M6", "M7");
    /** OEMs whose devices measure the light and turn their light on below a level set in the app. */
    private static final List<String> LIGHT_SENSOR_OEMS = Arrays.asList("light", "light25");
    /** Of those, the OEMs whose devices have the light setting from firmware 2.5.0 only. */
    private static final List<String> LIGHT_SENSOR_VERSION_CHECK_OEMS = Arrays.asList("light25");
    /** OEMs whose devices always get motion_enable = 1 with their detection settings. */
    private static final List<String> MOTION_ENABLE_OEMS = Arrays.asList("motion");
    /** OEMs whose devices take no motion_enable at all. */
    private static final List<String> MOTION_DISABLED_OEMS = Arrays.asList("nomotion");
    /** OEMs whose cameras are ball cameras: the motion-notification switch has their label. */
    private static final List<String> BALL_NOTIFY_OEMS = Arrays.asList("ball");
    /** OEMs whose devices keep the notifications apart from detection (detection does not switch them). */
    private static final List<String> SEPARATE_NOTIFY_OEMS = Arrays.asList("separate");
    private static final List<String> DOORBELL_NOTIFY_OEMS = Arrays.asList("bellnotify");
    private static final List<String> NOTIFY_LIMITED_OEMS = Arrays.asList("limited");
    /** OEMs whose devices code human detection as 130 (the monitor page's switch rule). */
    private static final List<String> PIR130_OEMS = Arrays.asList("pir130");
    /** Models whose motion sensor is on at its default sensitivity until set. */
    private static final List<String> DEFAULT_PIR_MODELS = Arrays.asList("ARG1");
    /** Models that detect people by image: labels and motion detection are on until set. */
    private static final List<String> IMAGE_DETECTION_MODELS = Arrays.asList("ARG2");
    private static final List<String> Z20_MODELS = Arrays.asList("Z20");
    private static final List<Integer> DIRECT_VOLUME_TYPES = Arrays.asList(2);
    /** Models powered by mains only: no battery to show or refresh. */
    private static final List<String> NO_BATTERY_MODELS = Arrays.asList("ARG2");
    /** Models on a cable with a backup battery: offline they show the cable. */
    private static final List<String> CABLE_MODELS = Arrays.asList("AMB1");
    /** Models that show their battery as an icon only. */
    private static final List<String> BATTERY_ICON_ONLY_MODELS = Arrays.asList("JS2");
    /** Models that show the battery level only when it is full. */
    private static final List<String> FULL_BATTERY_TEXT_MODELS = Arrays.asList("JS2P");
    /** Models that stream pictures (JPEG) only: no video, no recordings to look back at. */
    private static final List<String> JPEG_ONLY_MODELS = Arrays.asList("JPG1");
    /** Models of the LiveHome line: their upload speed comes from the device's own report. */
    private static final List<String> LIVE_HOME_MODELS = Arrays.asList("AMB1");
    /** Models with a light the live view can set. */
    private static final List<String> LIGHT_MODELS = Arrays.asList("ARG2");
    /** Models whose live view can switch between one and several screens. */
    private static final List<String> SCREEN_SWITCH_MODELS = Arrays.asList("ARG2");
    /** OEMs whose devices' detection zones are always rectangles. */
    private static final List<String> RECT_DETECTION_OEMS = Arrays.asList("rect");
    /** OEMs whose devices take a detection grid from firmware 2.1.2, 2.0.5 or 2.0.0 on. */
    private static final List<String> GRID_SINCE_212_OEMS = Arrays.asList("grid212");
    private static final List<String> GRID_SINCE_205_OEMS = Arrays.asList("grid205");
    private static final List<String> GRID_SINCE_200_OEMS = Arrays.asList("grid200");
    /** Device types that stream pictures: a camera and a doorbell. */
    private static final int DEVICE_TYPE_JPEG_CAMERA = 5;
    private static final int DEVICE_TYPE_JPEG_DOORBELL = 6;
    /** Indoor intercom units: they keep their live view when the device reports offline. */
    private static final int DEVICE_TYPE_INTERCOM = 3;
    /** Device types on mains power with no battery, and those whose battery charges from a cable. */
    private static final List<Integer> MAINS_TYPES = Arrays.asList(3);
    private static final List<Integer> CHARGEABLE_TYPES = Arrays.asList(2);
    /** Device types whose wide lens shows the whole picture (the "full" preview icon). */
    private static final List<Integer> FULL_PREVIEW_TYPES = Arrays.asList(4);
    /** Device types that cancel the echo themselves: the app's canceller runs in its plain mode. */
    private static final List<Integer> NATIVE_AEC_TYPES = Arrays.asList(DEVICE_TYPE_JPEG_DOORBELL);
    /** Device types whose speaker is quiet: the app keeps the gain of the audio it plays. */
    private static final List<Integer> PLAY_GAIN_TYPES = Arrays.asList(DEVICE_TYPE_DOORBELL);
    private static final Map<Integer, CloudStorageInfo> cloudStoragePlans = new HashMap<>();
    private static final Map<Integer, CloudSaleInfo> cloudSaleCards = new HashMap<>();

    private static Context appContext;

    /** Name sent to the server in the AppName header and used in help page addresses. */
    public static String appName = "Doorbell";
    /** Same as appName: the app's part of the help pages' addresses and the AppName header. */
    public static String APP_NAME = appName;
    /**
     * Names this installation's uploads to the support chat's object store (the start of each
     * picture's key); the app's id, set when the app starts.
     */
    public static String deviceKey = "";
    public static String appVersion = "";
    public static String mCurrentAPKVersionName = "";
    public static int appVariant = VARIANT_STANDARD;
    public static int appVersionCode = 0;
    /** The full app (with cloud and customer service) or a plain one. */
    public static final int appModeFull = 1;
    public static int appMode = appModeFull;
    public static final int MODE_NORMAL = appModeFull;
    /** Firmware upgrades offered on the device card (upgradeModeOta) or only in settings. */
    public static final int upgradeModeOta = 1;
    public static int upgradeMode = upgradeModeOta;
    /** Which devices' firmware is asked for: those online, or all (QUERY_MODE_ALL). */
    public static int queryMode = 0;
    public static boolean testMode = false;
    /** 1: buy through the store's product details (billing 5 and later); else its older SKU details. */
    public static int useNewBilling = 0;
    /** A store purchase was launched and its result has not come back yet. */
    public static boolean purchaseStarted = false;
    /** Broadcast with the extra "payState" when a purchase screen in edit mode gets its result. */
    public static String payResultAction = "com.dravivia.doorbell.PAY_RESULT";
    /** The phone has the Google Play store app; without it and without Play services no plan is sold. */
    public static boolean hasGooglePlay = false;
    /** The phone has Google Play services. */
    public static boolean hasGoogleServices = false;
    public static boolean useH5Service = false;
    /** This product's part of the support pages' address. */
    public static String productUrl = "doorbell";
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
    /** userRole of an account that is not a master account (login's master 0). */
    public static final int ROLE_GUEST = 0;
    public static boolean loginRequired = true;
    public static boolean isLoggedIn = false;
    public static boolean logoutInProgress = false;
    /** Set while an account is being logged out or deleted. */
    public static boolean isLoggingOut = false;
    public static boolean isLogout = false;
    /** When set, a failed setup closes only its own screen and keeps the add-device pages. */
    public static boolean keepAddDevicePages = false;
    /** Set while an added device is set up again (a new network); setup then just closes on success. */
    public static boolean isReconfiguring = false;
    /** The Bluetooth device the setup screens found and connected to. */
    public static com.dravivia.doorbell.ble.BleDevice connectedBleDevice;
    public static boolean isDebug = false;
    /** The support mailbox the server names (contact_us_email). */
    public static String supportEmail = "";
    /** Height of the system status bar, for screens drawn under it. */
    public static int statusBarHeight = 0;
    /** The screen's width and height in pixels, as the detection-zone editor last measured them. */
    public static int[] screenSize = new int[2];
    public static boolean notifyMuted = false;

    // flags from the server config
    public static boolean ostFlag = false;
    public static boolean useKcp = false;
    /** chat_service_enabled: 1 when the customer-service chat is on. */
    public static int chatServiceEnabled = 0;
    /** The customer-service chat's socket took the login (resultCode 0). */
    public static boolean isSocketLoggedIn = false;
    /** Set while a screen counts its own unread chat messages: the socket then sends no unread-count broadcast. */
    public static boolean skipUnreadRefresh = false;
    /** The chat leaves out the cloud-storage offers. */
    public static boolean cloudStorageHidden = false;
    /** The promotion messages' button (TalkAdapter): the promotion state, 0 on, 1 off (mute_tgmsg). */
    public static int displayMode = 0;
    /** The redeem cards the server described, by "CODESN:" + code: the whole reply. */
    public static final java.util.Map<String, org.json.JSONObject> cloudCardInfos = new java.util.concurrent.ConcurrentHashMap<>();
    /** The account's name as login gave it (also userAccount); the chat's own messages carry it (SessionHolder.nickname() reads the stored one). */
    public static String userName = "";
    /** The account's id as login gave it (uid): the prefix of the chat pictures' upload keys. */
    public static String userKey = "";
    /** Set when a chat picture's upload has finished; the chat then sends its address. */
    public static volatile boolean uploadReady = false;
    /** Set while the feedback chat is on screen. */
    public static boolean feedbackVisible = false;
    /** The promotion messages' button (TalkAdapter2): the promotion state, 0 on, 1 off (mute_tgmsg). */
    public static int notifySwitchState = 0;
    /** The chat's promotion messages: 0 on, 1 off (mute_tgmsg), as the server last took it. */
    public static int promotionState = 0;
    /** The broadcast that tells the screens the promotion state changed (extra "promotion"). */
    public static final String promotionAction = PROMOTION_ACTION;
    /**
     * The account's customer-service states per tab (service_states: service, evaluation,
     * advertise, satisfaction); 0 means the tab's service is restricted for the account.
     */
    public static int[] serviceStates = null;
    /** The chat role login gave (chat_role), which the question chat's say command carries. */
    public static int chatRole = 0;
    /** The page a link in the chat opens: written under EXTRA_URL, read under URL_EXTRA. */
    public static final String EXTRA_URL = "extra_url";
    public static final String URL_EXTRA = EXTRA_URL;
    public static boolean webChatEnabled = false;
    public static int[] chatButtonsEnabled;
    public static int promotionMode = 0;
    public static boolean muted = false;
    /** The server asks for the cloud-storage logs or the notification logs to be uploaded. */
    public static boolean cloudReport = false;
    public static boolean notificationReport = false;
    public static int newGooglePay = 0;
    public static boolean overseaStoreAccount = false;
    public static int googleNewVersion = 0;
    public static String upgradePushId = "";
    public static boolean reportPending = false;
    public static boolean communicationStarted = false;
    public static String userAccount = "";
    /** The folder under android_logs/ in the object store that this app's logs go to: the account. */
    public static String mLogFolderName = "";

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

    /** Play billing is offered on this phone. */
    public static boolean isBillingEnabled = false;

    // push
    public static String pendingTokenToUnbind = "";
    public static boolean pushTokenSent = false;
    public static String pendingAction = "";
    public static long pendingTime = 0;

    /** The account's devices as the server lists them: the list the home screen shows and fills. */
    public static List<Device> deviceList = MainDeviceListFrag.deviceList;
    /** The same list, under the name the time-zone page uses. */
    public static List<Device> devices = deviceList;
    /** The same list, under the name the home screen gives it. */
    public static List<Device> deviceCache = deviceList;
    /** The same list, under the name the older device pages look it up in. */
    public static List<Device> SkuInfo = deviceList;
    public static List<Device> mDevices = deviceList;
    /** Set while a screen must not reload the device list. */
    public static boolean loadingBlocked = false;
    public static boolean bannerPaused = false;
    /** The device whose firmware upgrade this app started, while it runs. */
    /** The step where the phone joins the device's own Wi-Fi is on screen. */
    public static boolean isConnectWiFiPageShowing = false;
    /** The setup screens close only themselves when a device was added (not the whole setup). */
    public static boolean finishOnlySelf = false;
    /** The firmware an SD-card device was told to take to record to the cloud: {deviceSN, downloadUrl, mcuVer, firmwareVer}. */
    public static String upgradeInfo = "";
    public static boolean isOtaUpgrading = false;
    public static String currentSn = "";
    /** The device whose settings are open. */
    public static String currentDeviceSn = "";
    /** New events already shown, cleared when a screen opens. */
    public static final Map<String, Long> eventHashMap = new HashMap<>();

    private static String appId;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        mCurrentAPKVersionName = appVersion;
        deviceKey = getAppId();
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        checkGooglePlay(this);
    }

    /** Whether the phone has the Play store app and Play services, which the purchase screens need. */
    public static void checkGooglePlay(Context context) {
        hasGooglePlay = isInstalled(context, "com.android.vending");
        hasGoogleServices = isInstalled(context, "com.google.android.gms");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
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

    /** Same as getAppId: the app's id the devices know it by. */
    public static String getUdid() {
        return getAppId();
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static final String KEY_DEVICE_LIST = "device_list_cache";

    /** The last device list reply, to draw the home screen before the server answers. */
    public static JSONObject getCachedDeviceList(Context context) throws JSONException {
        return new JSONObject(PrefsUtils.getString(context, KEY_DEVICE_LIST, ""));
    }

    public static void saveCachedDeviceList(Context context, String reply) {
        PrefsUtils.putString(context, KEY_DEVICE_LIST, reply);
    }

    /** This app is upgrading the device's firmware now. */
    public static boolean isUpgrading(Device device, Activity activity) {
        return isOtaUpgrading && device.getSn() != null && device.getSn().equals(currentSn);
    }

    public static void openUrl(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The server says a newer app is out. */
    public static void showAppUpdate(Context context) {
        if (context instanceof Activity) {
            UpdateDialog.show((Activity) context, context.getString(R.string.firmware_update_title),
                    context.getString(R.string.app_update_message), 0);
        }
    }

    /** What a kind of device can do: the app's table by model; unknown models have a PIR sensor. */
    public static DeviceFeatures getDeviceFeatures(int productType, String model) {
        boolean pir = !NO_PIR_MODELS.contains(model);
        return new DeviceFeatures(false, false, false, false, false, false, false, false, false, pir);
    }

    /** The cloud plan of the id, from the plans the server described; null when unknown. */
    public static CloudStorageInfo getCloudStorageInfo(int id) {
        return cloudStoragePlans.get(id);
    }

    public static CloudSaleInfo getCloudSaleInfo(int id) {
        return cloudSaleCards.get(id);
    }

    /** The account under which the app logs in to the P2P server. */
    public static String getLoginKey() {
        return PrefsUtils.getString(appContext, "login_username", "");
    }

    /** The alternate brand shows its own logos. */
    public static boolean isSpecialVersion() {
        return appVariant == VARIANT_ALTERNATE;
    }

    /** Stops writing the app's log file while it is being uploaded. */
    public static void closeLog() {
        LogHelper.paused = true;
    }

    public static void openLog() {
        LogHelper.paused = false;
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

    public static boolean usesRectDetection(String oem) {
        return RECT_DETECTION_OEMS.contains(oem);
    }

    public static boolean usesGridSince212(String oem) {
        return GRID_SINCE_212_OEMS.contains(oem);
    }

    public static boolean usesGridSince205(String oem) {
        return GRID_SINCE_205_OEMS.contains(oem);
    }

    public static boolean usesGridSince200(String oem) {
        return GRID_SINCE_200_OEMS.contains(oem);
    }

    /** Mains-powered devices stream on while the cloud reports them offline. */
    public static boolean keepsLiveWhenOffline(String oem) {
        return isNoPowerOem(oem);
    }

    public static boolean isH5Oem(String oem) {
        return H5_OEMS.contains(oem);
    }

    public static boolean isJs2Oem(String oem) {
        return JS2_OEMS.contains(oem);
    }

    public static boolean isLedOem(String oem) {
        return LED_OEMS.contains(oem);
    }

    /** LED OEMs warn that the infrared light turns off while the LED is on. */
    public static boolean isIrLightTipsOem(String oem) {
        return isLedOem(oem);
    }

    /** H5 OEMs show the other avatar on their cards. */
    public static boolean isAltAvatarOem(String oem) {
        return isH5Oem(oem);
    }

    public static boolean isTwoChannelOem(String oem) {
        return TWO_CHANNEL_OEMS.contains(oem);
    }

    public static boolean isNoPowerOem(String oem) {
        return NO_POWER_OEMS.contains(oem);
    }

    /** H5 OEMs show the battery only when it is full. */
    public static boolean isHideLowPowerOem(String oem) {
        return isH5Oem(oem);
    }

    public static boolean isHidePowerOem(String oem) {
        return isNoPowerOem(oem);
    }

    /** Offline H5 devices show no power: the level they last sent is old. */
    public static boolean isHideOfflinePowerOem(String oem) {
        return isH5Oem(oem);
    }

    public static boolean isHidePowerTextOem(String oem) {
        return isNoPowerOem(oem);
    }

    public static boolean isHidePowerPercentOem(String oem) {
        return isNoPowerOem(oem);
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

    /**
     * The SD-card models (by product key, their model) put a cover of each recording in the
     * object store ("download/<sn>/yyyyMMdd_HHmmss.jpg"), so their history shows covers.
     */
    public static boolean supportsThumbnails(int productId, String productKey) {
        return SD_CARD_PRO_MODELS.contains(productKey);
    }

    /** The SD-card models upload a recording under the object name the app gives. */
    public static boolean supportsTimestampName(int productId, String productKey) {
        return SD_CARD_PRO_MODELS.contains(productKey);
    }

    /**
     * A sleeping device (status 1) wakes on the app's first file query and may answer it before
     * it is linked (-3): it is asked again.
     */
    public static boolean needsRetry(Device device) {
        return device != null && device.getStatus() == 1;
    }

    public static boolean isAmbaDevice(Device device) {
        return device != null && AMBA_MODELS.contains(device.getModel());
    }

    public static boolean isArgusDevice(Device device) {
        return device != null && ARGUS_MODELS.contains(device.getModel());
    }

    /** Device types whose chime volume the server keeps and the device then fetches. */
    public static boolean isDirectVolumeType(int deviceType) {
        return DIRECT_VOLUME_TYPES.contains(deviceType);
    }

    public static boolean supportsNotify(String model) {
        return DOORBELL_MODELS.contains(model);
    }

    public static boolean hasDefaultPir(String model) {
        return DEFAULT_PIR_MODELS.contains(model);
    }

    public static boolean hasDefaultNnLabel(String model) {
        return IMAGE_DETECTION_MODELS.contains(model);
    }

    public static boolean hasDefaultMotion(String model) {
        return IMAGE_DETECTION_MODELS.contains(model);
    }

    public static boolean isZ20(String model) {
        return Z20_MODELS.contains(model);
    }

    public static boolean hasNoBattery(String model) {
        return NO_BATTERY_MODELS.contains(model);
    }

    public static boolean hidesBatteryRefresh(String model) {
        return hasNoBattery(model);
    }

    public static boolean isCablePowered(String model) {
        return CABLE_MODELS.contains(model);
    }

    public static boolean hidesBatteryLevel(String model) {
        return BATTERY_ICON_ONLY_MODELS.contains(model);
    }

    public static boolean hidesRawBatteryLevel(String model) {
        return hidesBatteryLevel(model);
    }

    public static boolean hidesEncodedBatteryLevel(String model) {
        return hidesBatteryLevel(model);
    }

    public static boolean hidesPartialBatteryLevel(String model) {
        return FULL_BATTERY_TEXT_MODELS.contains(model);
    }

    /** Cameras without a motion sensor show the camera type icon instead of the doorbell's. */
    public static boolean usesAltTypeIcon(String model) {
        return NO_PIR_MODELS.contains(model);
    }

    /** The picture shown until the device's own picture loads (or when it fails). */
    public static int getDefaultImage(String model, boolean small) {
        return small ? R.mipmap.banner_default : R.drawable.cover;
    }

    /** Same as getDefaultImage, for callers that know the device's OEM. */
    public static int getDeviceIconRes(String oem, boolean small) {
        return getDefaultImage(oem, small);
    }

    /** Same as getDefaultImage, for callers that know the device's OEM. */
    public static int getDeviceIcon(String oem, boolean small) {
        return getDefaultImage(oem, small);
    }

    /** Same as getDefaultImage, for callers that know the device's OEM. */
    public static int getPlaceholder(String oem, boolean small) {
        return getDefaultImage(oem, small);
    }

    /** Same as getDefaultImage, for callers that know the device's type. */
    public static int getPlaceholder(int deviceType, boolean small) {
        return getDefaultImage(null, small);
    }

    /** Same as getDefaultImage, for callers that know the device's type. */
    public static int getDeviceImageRes(int deviceType, boolean small) {
        return getDefaultImage(null, small);
    }

    /** Same as isAmbaDevice. */
    public static boolean isAMBADevice(Device device) {
        return isAmbaDevice(device);
    }

    /** A device that is offline has its camera off: there is nothing to watch. */
    public static boolean isLiveViewUnavailable(Device device, Context context) {
        return device == null || device.getState() == 0;
    }

    public static boolean isBellType(int deviceType) {
        return deviceType == DEVICE_TYPE_DOORBELL;
    }

    /** Same as hasDefaultMotion: these devices detect motion in the picture, on by default. */
    public static boolean isDetectionMotionDevices(String name) {
        return hasDefaultMotion(name);
    }

    public static boolean isJpegDevice(int deviceType) {
        return deviceType == DEVICE_TYPE_JPEG_CAMERA;
    }

    public static boolean isJpegDoorbell(int deviceType) {
        return deviceType == DEVICE_TYPE_JPEG_DOORBELL;
    }

    /** Picture devices have one size only: the live view shows no HD/SD switch. */
    public static boolean isSingleResolution(int deviceType) {
        return isJpegDevice(deviceType) || isJpegDoorbell(deviceType);
    }

    public static boolean isFullPreview(int deviceType) {
        return FULL_PREVIEW_TYPES.contains(deviceType);
    }

    /** Picture devices record nothing to look back at. */
    public static boolean isHistorySupported(int deviceType) {
        return !isSingleResolution(deviceType);
    }

    public static boolean isHistorySupported(String model) {
        return !isJpegOnlyModel(model);
    }

    /** Js2 devices stream JPEG pictures. */
    public static boolean isJpegModel(String model) {
        return isJs2Model(model);
    }

    public static boolean isJpegOnlyModel(String model) {
        return JPEG_ONLY_MODELS.contains(model);
    }

    /** A picture-only device records no clip the phone starts: its history has no Phone filter. */
    public static boolean isPhoneHidden(String model) {
        return isJpegOnlyModel(model);
    }

    public static boolean isLiveHomeModel(String model) {
        return LIVE_HOME_MODELS.contains(model);
    }

    public static boolean isDoorbellModel(String model) {
        return DOORBELL_MODELS.contains(model);
    }

    /** The model has a motion (PIR) sensor. */
    public static boolean isPirSupported(String model) {
        return !NO_PIR_MODELS.contains(model);
    }

    /**
     * Which motion-detection page the model's sensor takes: 1 three levels, 3 a distance, 0 (any
     * other model) a level on the semicircle's scale.
     */
    public static int getPirType(String model) {
        if (PIR_HUMAN_MODELS.contains(model)) {
            return 4 + PIR_HUMAN_MODELS.indexOf(model);
        }
        return PIR_LEVEL_MODELS.contains(model) ? 1 : PIR_DISTANCE_MODELS.contains(model) ? 3 : 0;
    }

    public static boolean isLightSensorDevices(String oem) {
        return LIGHT_SENSOR_OEMS.contains(oem);
    }

    public static boolean isLightSensorVersionCheckDevices(String oem) {
        return LIGHT_SENSOR_VERSION_CHECK_OEMS.contains(oem);
    }

    public static boolean isMotionEnableDevices(String oem) {
        return MOTION_ENABLE_OEMS.contains(oem);
    }

    public static boolean isMotionDisabledDevices(String oem) {
        return MOTION_DISABLED_OEMS.contains(oem);
    }

    public static boolean isBallNotifyDevices(String oem) {
        return BALL_NOTIFY_OEMS.contains(oem);
    }

    public static boolean isSeparateNotifyDevices(String oem) {
        return SEPARATE_NOTIFY_OEMS.contains(oem);
    }

    public static boolean isDoorbellNotifyDevices(String oem) {
        return DOORBELL_NOTIFY_OEMS.contains(oem);
    }

    public static boolean isNotifyLimitedDevices(String oem) {
        return NOTIFY_LIMITED_OEMS.contains(oem);
    }

    public static boolean isPir130Devices(String oem) {
        return PIR130_OEMS.contains(oem);
    }

    /** The variant of the distance page: 4 for a sensor of three distances, 0 for four. */
    public static int getPirLevelType(String model) {
        return THREE_DISTANCE_MODELS.contains(model) ? 4 : 0;
    }

    /** Same as hidesBatteryLevel: the battery shows as an icon only. */
    public static boolean isBatteryHidden(String model) {
        return hidesBatteryLevel(model);
    }

    public static boolean isBatteryIconModel(String model) {
        return hidesBatteryLevel(model);
    }

    /** Same as isCablePowered: on its cable the battery level means nothing. */
    public static boolean isBatteryOnlyModel(String model) {
        return isCablePowered(model);
    }

    /** Same as hidesPartialBatteryLevel: the level shows only when the battery is full. */
    public static boolean isBatteryModel(String model) {
        return hidesPartialBatteryLevel(model);
    }

    /** Same as hasNoBattery: these models never show a battery. */
    public static boolean isBatterySupported(String model) {
        return hasNoBattery(model);
    }

    public static boolean isPoweredModel(String model) {
        return hasNoBattery(model);
    }

    /** The type-based twins of the battery rules above, for the device-info reports. */
    public static boolean hidesBatteryText(int deviceType) {
        return isSingleResolution(deviceType);
    }

    public static boolean isExternalPower(int deviceType) {
        return MAINS_TYPES.contains(deviceType);
    }

    public static boolean isChargeable(int deviceType) {
        return CHARGEABLE_TYPES.contains(deviceType);
    }

    public static boolean hasNoBattery(int deviceType) {
        return MAINS_TYPES.contains(deviceType);
    }

    public static boolean isWiredType(int deviceType) {
        return MAINS_TYPES.contains(deviceType);
    }

    public static boolean isIntercomType(int deviceType) {
        return deviceType == DEVICE_TYPE_INTERCOM;
    }

    public static boolean isCameraType(int deviceType) {
        return !isBellType(deviceType) && !isIntercomType(deviceType);
    }

    /** The live view's "live" dots: shown for devices that stream video, not pictures. */
    public static boolean hasDotIndicator(int deviceType) {
        return !isSingleResolution(deviceType);
    }

    /** Cloud-storage models: their recordings go to the cloud, not to an SD card. */
    public static boolean isStorageModel(String model) {
        return !isSdCardProModel(model);
    }

    /** The device has the cloud-storage service, so its recordings can be watched. */
    public static boolean hasStorageAccess(Context context, Device device) {
        return device != null && device.getCloudSupport() == 1;
    }

    /** Picture devices keep no cloud recordings, so the live view never warns about them. */
    public static boolean isCloudStorageTipDisabled(int deviceType) {
        return isSingleResolution(deviceType);
    }

    public static boolean useDefaultAecMode(int deviceType) {
        return NATIVE_AEC_TYPES.contains(deviceType);
    }

    public static boolean isPlayAudioGainEnabled(int deviceType) {
        return PLAY_GAIN_TYPES.contains(deviceType);
    }

    public static boolean isScreenSwitchModel(String model) {
        return SCREEN_SWITCH_MODELS.contains(model);
    }

    public static boolean isLightModel(String model) {
        return LIGHT_MODELS.contains(model);
    }

    public static boolean isNoLightModel(String model) {
        return !isLightModel(model);
    }

    public static boolean isSdCardDevice(String sn) {
        Device device = findDevice(sn);
        return device != null && device.isSdCardDevice();
    }

    /** Same as isTwoChannelOem for the device of the serial: its live view has two lenses. */
    public static boolean isDualLens(String sn) {
        Device device = findDevice(sn);
        return device != null && isTwoChannelOem(device.getOem());
    }

    /** Recordings of an SD-card device are saved to the phone: before Android 10 that needs storage permission. */
    public static boolean hasStoragePermission(Context context, Device device) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    // the pan-tilt live view's names for the same rules

    /** Same as isJpegOnlyModel: the device sends still pictures. */
    public static boolean isSnapshotModel(String model) {
        return isJpegOnlyModel(model);
    }

    /** Same as isSdCardProModel. */
    public static boolean isSdCardModel(String model) {
        return isSdCardProModel(model);
    }

    /** The device has a card in, as its stored status or the device list gives the card's size. */
    public static boolean hasSdCard(Context context, Device device) {
        com.dravivia.doorbell.model.DeviceStatus status = com.dravivia.doorbell.util.DeviceSettingsStore.getStatus(context, device.getSn());
        return status != null ? status.getTfVolume() > 0 : device.hasSdCard();
    }

    /** Same as isHistorySupported. */
    public static boolean supportsHistoryButton(String model) {
        return isHistorySupported(model);
    }

    /** Same as isLiveHomeModel: the upload speed is the device's own report. */
    public static boolean hasFixedUploadSpeed(String model) {
        return isLiveHomeModel(model);
    }

    /** Same as isDoorbellModel: the upload speed is the device's own report. */
    public static boolean hasRelayUploadSpeed(String model) {
        return isDoorbellModel(model);
    }

    /** Same as hasNoBattery: these models never show a battery. */
    public static boolean hidesBatteryText(String model) {
        return hasNoBattery(model);
    }

    public static boolean isBatteryTextHidden(String model) {
        return hasNoBattery(model);
    }

    public static boolean isBatteryIconHidden(String model) {
        return hasNoBattery(model);
    }

    /** Same as isCablePowered: on its cable the battery level means nothing. */
    public static boolean hidesBatteryWhenCharging(String model) {
        return isCablePowered(model);
    }

    public static boolean isPowerOutletModel(String model) {
        return isCablePowered(model);
    }

    /** Same as hidesPartialBatteryLevel: the level shows only when the battery is full. */
    public static boolean showsBatteryWhenFull(String model) {
        return hidesPartialBatteryLevel(model);
    }

    /** Same as isStorageModel. */
    public static boolean limitsCloudAccess(String model) {
        return isStorageModel(model);
    }

    /** Same as hasStorageAccess. */
    public static boolean canAccessCloud(Context context, Device device) {
        return hasStorageAccess(context, device);
    }

    /** Doorbells open their recordings from a live view only with the latest firmware. */
    public static boolean needsLatestFirmware(int deviceType) {
        return isBellType(deviceType);
    }

    /** The device need not take an upgrade first (the rule of checkUpgrade). */
    public static boolean hasLatestFirmware(Context context, Device device) {
        return !checkUpgrade(device, context);
    }

    /** Picture devices have no infrared LED the live view could switch. */
    public static boolean supportsLed(int deviceType) {
        return !isSingleResolution(deviceType);
    }

    /** Doorbells and indoor units have no motor: the live view hides the pan-tilt reset button. */
    public static boolean hidesCenterButton(int deviceType) {
        return !isCameraType(deviceType);
    }

    /** Same as hidesBatteryText: the battery shows as an icon only. */
    public static boolean showsBatteryIconOnly(int deviceType) {
        return hidesBatteryText(deviceType);
    }

    /** Same as hasNoBattery. */
    public static boolean hidesBattery(int deviceType) {
        return hasNoBattery(deviceType);
    }

    /** Devices on mains power keep their infrared LED on when the live view pauses. */
    public static boolean keepsLedOnPause(int deviceType) {
        return isExternalPower(deviceType);
    }

    /** A device of the model among the account's turns (pan-tilt), as the device list says. */
    public static boolean isPanTiltModel(String model) {
        for (Device device : new ArrayList<>(deviceList)) {
            if (device.getModel() != null && device.getModel().equals(model) && device.getPanTilt() == 1) {
                return true;
            }
        }
        return false;
    }

    /** Same as isScreenSwitchModel: the device streams in two sizes. */
    public static boolean isDualStreamModel(String model) {
        return isScreenSwitchModel(model);
    }

    /** The live dots show for devices that stream video, not pictures. */
    public static boolean isDotAnimationModel(String model) {
        return !isJpegModel(model) && !isJpegOnlyModel(model);
    }

    /** Same as isLightModel. */
    public static boolean supportsLight(String model) {
        return isLightModel(model);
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

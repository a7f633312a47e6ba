package com.dravivia.doorbell.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravivia.doorbell.DoorbellApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One of the account's devices, as the server lists it and the command socket updates it. Two
 * devices are the same device when their serials are equal; the serial, like some other values,
 * is read under several names that all read one field.
 */
public class Device implements Parcelable {

    /** The device's serial; every name of it reads this field. */
    private String sn;
    /** The server's numeric id of the device. */
    private int deviceNumber;
    private String name;
    private String model;
    /** Online state: -1 unknown, 0 offline, 1 online, 2 online over cellular, 3 waking up. */
    private int state;
    private int mode;
    private int deviceType;
    private int category;
    /** Which events are pushed: 0 none, 1 ring only, 2 motion only, 3 both. */
    private int forceUpgrade;
    private int panTilt;
    private int twoWayIntercom;
    /** The device has settings waiting to be synced to it. */
    private boolean pending;
    /** The device is bound to this account. */
    private boolean bound;
    private String timezone;
    private String alias;
    private boolean hasPir;
    private double lat;
    private double lng;
    private boolean owner;
    private int ringVolume;
    private int pmMode;
    private int noticeType;
    private int init;
    private String mac;
    private String firmwareVersion;
    private String mcuVersion;
    /** Where the firmware upgrade waiting for the device is. */
    private String downloadUrl;
    private String oem;
    private int order;
    private int vip;
    private int dateline;
    private int upgradeCloud;
    private int cloudService;
    private int closeCloudStorageInlet;
    private int bsTrackModeEnabled;
    private int nnLabelEnabled;
    private int nightModeEnabled;
    private int reverseVideoEnabled;
    private int guardPositionEnabled;
    private int detectionDeviceEnabled;
    private int pantiltDeviceEnabled;
    private int videoDefinitionSwitchEnabled;
    private String turntableUrl;
    private int ledEnabled;
    private int enableSetLedTime;
    private int cloudTrialUnsub;
    private int cloudSubEntry;
    private int motionBtnEnable;
    private int playbackFree;
    private int playbackOssRowCount;
    private int pwrPir;
    private int autoPirClose;
    private int productId;
    private int subId;
    private int latest;
    private int ledState;
    private int ledOpenTime;
    private int serviceDaysHide;
    private int[] chatTabDisplay;
    /** The device's coupon (coupon_state 1 with coupon_code: a coupon is running, so chat sales are refused). */
    private int couponState;
    private String couponCode;
    /** The device's support web page (web_url), which the customer-service screen's web view goes back through. */
    private String webUrl;
    private int subscription;
    private String cloudProductId;
    private int saleDiscount;
    private String priceText;
    private boolean featureM;
    private boolean featureC;
    private boolean featureR;
    private boolean featureF;
    private boolean featureE;
    private boolean featureG;
    private boolean featureY;
    private boolean featureMa;
    private boolean featureZ;
    private boolean featureQ;
    private int cloudStorageId;
    private int cloudSaleId;
    private String cloudName;
    private String cloudPrice;
    private int cloudCycleDays;
    private int cloudServiceDays;
    private int cloudDiscount;
    private int pir;
    private int pirDuration;
    private int apkVersion;
    private int cycleDays;
    private int serviceDays;
    private String expDate;
    private int leftDays;
    private int isFree;
    private ExpandItem expandItem;
    private int ossFromId;
    private String endpoint;
    private String bucket;
    /** Unread events: the list's count, then the badge total. */
    private int unreadCount;
    /** Unread events by kind (four counters). */
    private int[] unreadByType;
    private int signal;
    private int battery;
    private boolean batteryValid;
    private int wifi;
    private int sdSize;
    private int sdFreeSize;
    private List<Advertisement> advertisements;
    private int badgeCount;
    private int bannerIndex;
    private int audioChannel;
    private int cloudTrialDays;
    private int cloudVisible;
    private int dayCount;
    private String imageUrl;
    private int labelFlag;
    private int networkType;
    private int productType;
    private int sdUpgradeFlag;
    private int upgradeProgress;
    private int upgradeStep;
    private boolean highlighted;
    /** Picked in the history's device filter. */
    private boolean selected;
    private int cameraType;
    /** The live preview's size: 0 HD, else the smaller one. */
    private int resolution;
    /** Which lens of a dual-lens device the live view shows. */
    private int channelType;
    /** 1 when the device keeps recordings the live view can open. */
    private int historyFlag;
    /** 1 when the device reported a weak Wi-Fi signal. */
    private int weakSignal;
    /** How the live view's talk button works: 1 a tap starts and ends talking, else hold to talk. */
    private int talkMode;
    /** 1 while the device is reached over its own access point. */
    private int apMode;
    /** 1 when the device turns its infrared light off by itself. */
    private int irLedAutoOff;
    /** 1 when the device's light follows its LED, which the live view then shows twice. */
    private int lightType;
    /** Whether the app is told of the device's events; false once it went offline. */
    private boolean pushEnabled = true;
    private int deviceKind;    /** The LED countdown of the device's card is running. */
    public boolean ledTiming;

    public Device() {
    }

    private Device(Parcel in) {
        try {
            for (Field f : parcelFields()) {
                f.set(this, in.readValue(Device.class.getClassLoader()));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSn() {
        return sn;
    }

    public String getSerial() {
        return sn;
    }

    public String getId() {
        return sn;
    }

    public String getDeviceId() {
        return sn;
    }

    public String getDeviceSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /** Same as getSn. */
    public String getSerialNumber() {
        return sn;
    }

    /** Same as setSn. */
    public void setSerialNumber(String sn) {
        this.sn = sn;
    }

    /** Seconds of a clip the plan no longer keeps that still play before the purchase prompt. */
    public int getPreviewSeconds() {
        return playbackFree;
    }

    /** Rows of the clip history's day strip: more than one shows two weeks. */
    public int getChannelCount() {
        return playbackOssRowCount;
    }

    /** Its clips can be rung ones: a doorbell model. */
    public boolean supportsDoorbell() {
        return DoorbellApplication.isDoorbellModel(model);
    }

    /** Its clips can be motion ones: it has a PIR sensor. */
    public boolean supportsPir() {
        return hasPir;
    }

    /** Same as getVersionParts: the four parts the web support screen is given. */
    public int[] getAlarmCounts() {
        return getVersionParts();
    }

    public void setDeviceId(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getName() {
        return name;
    }

    public String getDeviceName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return state;
    }

    public int getOnlineState() {
        return state;
    }

    public int getOnlineStatus() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int state) {
        this.state = state;
    }

    public void setConnectState(int state) {
        this.state = state;
    }

    public boolean isOnline() {
        return state != 0;
    }

    public int getNetworkStatus() {
        return state;
    }

    public void setNetworkStatus(int state) {
        this.state = state;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /** Same as the notice type: which events ring the phone (1 ring, 2 motion, 3 both). */
    public int getPushMode() {
        return noticeType;
    }

    public void setPushMode(int pushMode) {
        this.noticeType = pushMode;
    }

    public int getForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(int forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    /** 1 for a pan-tilt device; the device list gives it as pantilt_device_enabled. */
    public int getPanTilt() {
        return panTilt != 0 ? panTilt : pantiltDeviceEnabled;
    }

    public void setPanTilt(int panTilt) {
        this.panTilt = panTilt;
    }

    /**
     * 1 for a two-way intercom device: by the same rule the command socket opens its live view by
     * (category 1, or a JS2 model).
     */
    public int getTwoWayIntercom() {
        if (twoWayIntercom != 0) return twoWayIntercom;
        return getCategory() == 1 || DoorbellApplication.isJs2Model(getModel()) || DoorbellApplication.isJs2ProModel(getModel()) ? 1 : 0;
    }

    public void setTwoWayIntercom(int twoWayIntercom) {
        this.twoWayIntercom = twoWayIntercom;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setHasPir(boolean hasPir) {
        this.hasPir = hasPir;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setRingVolume(int ringVolume) {
        this.ringVolume = ringVolume;
    }

    public void setPmMode(int pmMode) {
        this.pmMode = pmMode;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public void setInit(int init) {
        this.init = init;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setFirmwareVer(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public void setMcuVer(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getOem() {
        return oem;
    }

    public void setOem(String oem) {
        this.oem = oem;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setDateline(int dateline) {
        this.dateline = dateline;
    }

    public int getUpgradeCloud() {
        return upgradeCloud;
    }

    public void setUpgradeCloud(int upgradeCloud) {
        this.upgradeCloud = upgradeCloud;
    }

    public void setCloudService(int cloudService) {
        this.cloudService = cloudService;
    }

    public void setCloseCloudStorageInlet(int closeCloudStorageInlet) {
        this.closeCloudStorageInlet = closeCloudStorageInlet;
    }

    public int getTrackModeEnabled() {
        return bsTrackModeEnabled;
    }

    public void setBsTrackModeEnabled(int bsTrackModeEnabled) {
        this.bsTrackModeEnabled = bsTrackModeEnabled;
    }

    public void setNnLabelEnabled(int nnLabelEnabled) {
        this.nnLabelEnabled = nnLabelEnabled;
    }

    public void setNightModeEnabled(int nightModeEnabled) {
        this.nightModeEnabled = nightModeEnabled;
    }

    public void setReverseVideoEnabled(int reverseVideoEnabled) {
        this.reverseVideoEnabled = reverseVideoEnabled;
    }

    public void setGuardPositionEnabled(int guardPositionEnabled) {
        this.guardPositionEnabled = guardPositionEnabled;
    }

    public void setDetectionDeviceEnabled(int detectionDeviceEnabled) {
        this.detectionDeviceEnabled = detectionDeviceEnabled;
    }

    public void setPantiltDeviceEnabled(int pantiltDeviceEnabled) {
        this.pantiltDeviceEnabled = pantiltDeviceEnabled;
    }

    public void setVideoDefinitionSwitchEnabled(int videoDefinitionSwitchEnabled) {
        this.videoDefinitionSwitchEnabled = videoDefinitionSwitchEnabled;
    }

    public void setTurntableUrl(String turntableUrl) {
        this.turntableUrl = turntableUrl;
    }

    public int getLedEnabled() {
        return ledEnabled;
    }

    public void setEnableLedLight(int ledEnabled) {
        this.ledEnabled = ledEnabled;
    }

    public void setEnableSetLedTime(int enableSetLedTime) {
        this.enableSetLedTime = enableSetLedTime;
    }

    public void setCloudTrialUnsub(int cloudTrialUnsub) {
        this.cloudTrialUnsub = cloudTrialUnsub;
    }

    public void setCloudSubEntry(int cloudSubEntry) {
        this.cloudSubEntry = cloudSubEntry;
    }

    public void setMotionBtnEnable(int motionBtnEnable) {
        this.motionBtnEnable = motionBtnEnable;
    }

    public void setPlaybackFree(int playbackFree) {
        this.playbackFree = playbackFree;
    }

    public void setPlaybackOssRowCount(int playbackOssRowCount) {
        this.playbackOssRowCount = playbackOssRowCount;
    }

    public void setPwrPir(int pwrPir) {
        this.pwrPir = pwrPir;
    }

    public void setAutoPirClose(int autoPirClose) {
        this.autoPirClose = autoPirClose;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public void setLatest(int latest) {
        this.latest = latest;
    }

    public int getLedState() {
        return ledState;
    }

    public void setLedState(int ledState) {
        this.ledState = ledState;
    }

    public void setLedOpenTime(int ledOpenTime) {
        this.ledOpenTime = ledOpenTime;
    }

    public void setServiceDaysHide(int serviceDaysHide) {
        this.serviceDaysHide = serviceDaysHide;
    }

    public int[] getChatTabDisplay() {
        return chatTabDisplay;
    }

    public void setChatTabDisplay(int[] chatTabDisplay) {
        this.chatTabDisplay = chatTabDisplay;
    }

    public int getCouponState() {
        return couponState;
    }

    public void setCouponState(int couponState) {
        this.couponState = couponState;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public int getSubscriptionStatus() {
        return subscription;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    /** Same as getSubscriptionStatus(): 0 when the device has no paid plan. */
    public int getPayType() {
        return subscription;
    }

    public String getSubscriptionId() {
        return cloudProductId;
    }

    public void setCloudProductId(String cloudProductId) {
        this.cloudProductId = cloudProductId;
    }

    public void setSaleDiscount(int saleDiscount) {
        this.saleDiscount = saleDiscount;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public void setFeatureM(boolean featureM) {
        this.featureM = featureM;
    }

    public void setFeatureC(boolean featureC) {
        this.featureC = featureC;
    }

    public void setFeatureR(boolean featureR) {
        this.featureR = featureR;
    }

    public void setFeatureF(boolean featureF) {
        this.featureF = featureF;
    }

    public void setFeatureE(boolean featureE) {
        this.featureE = featureE;
    }

    public void setFeatureG(boolean featureG) {
        this.featureG = featureG;
    }

    public void setFeatureY(boolean featureY) {
        this.featureY = featureY;
    }

    public void setFeatureMa(boolean featureMa) {
        this.featureMa = featureMa;
    }

    public void setFeatureZ(boolean featureZ) {
        this.featureZ = featureZ;
    }

    public void setFeatureQ(boolean featureQ) {
        this.featureQ = featureQ;
    }

    public int getCloudStorageId() {
        return cloudStorageId;
    }

    public int getCloudSaleId() {
        return cloudSaleId;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public void setCloudPrice(String cloudPrice) {
        this.cloudPrice = cloudPrice;
    }

    public void setCloudCycleDays(int cloudCycleDays) {
        this.cloudCycleDays = cloudCycleDays;
    }

    public void setCloudServiceDays(int cloudServiceDays) {
        this.cloudServiceDays = cloudServiceDays;
    }

    public void setCloudDiscount(int cloudDiscount) {
        this.cloudDiscount = cloudDiscount;
    }

    public void setPir(int pir) {
        this.pir = pir;
    }

    public void setPirDuration(int pirDuration) {
        this.pirDuration = pirDuration;
    }

    public void setApkVersion(int apkVersion) {
        this.apkVersion = apkVersion;
    }

    public void setCycleDays(int cycleDays) {
        this.cycleDays = cycleDays;
    }

    public void setServiceDays(int serviceDays) {
        this.serviceDays = serviceDays;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setLeftDays(int leftDays) {
        this.leftDays = leftDays;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public ExpandItem getExpandItem() {
        return expandItem;
    }

    public void setExpandItem(ExpandItem expandItem) {
        this.expandItem = expandItem;
    }

    public void setOssFromId(int ossFromId) {
        this.ossFromId = ossFromId;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    /** The object store its recordings go to. */
    public String getEndpoint() {
        return endpoint;
    }

    /** Same as getEndpoint. */
    public String getServerUrl() {
        return endpoint;
    }

    public String getBucketName() {
        return bucket;
    }

    /** Same as getBucketName. */
    public String getToken() {
        return bucket;
    }

    public int getProductId() {
        return productId;
    }

    /** The product's key: its model. */
    public String getProductKey() {
        return model;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUnreadEvents(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int[] getUnreadByType() {
        return unreadByType;
    }

    public int[] getUnreadCounts() {
        return unreadByType;
    }

    public void setUnreadByType(int[] unreadByType) {
        this.unreadByType = unreadByType;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean hasBatteryInfo() {
        return batteryValid;
    }

    public void setBatteryValid(boolean batteryValid) {
        this.batteryValid = batteryValid;
    }

    public void setWifi(int wifi) {
        this.wifi = wifi;
    }

    public void setSdSize(int sdSize) {
        this.sdSize = sdSize;
    }

    public void setSdFreeSize(int sdFreeSize) {
        this.sdFreeSize = sdFreeSize;
    }

    public List<Advertisement> getAds() {
        return advertisements;
    }

    public List<Advertisement> getAdvertisements() {
        return advertisements;
    }

    public void setAdvertisements(List<Advertisement> advertisements) {
        this.advertisements = advertisements;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public int getBannerIndex() {
        return bannerIndex;
    }

    public void setBannerIndex(int bannerIndex) {
        this.bannerIndex = bannerIndex;
    }

    /** Same as getBadgeCount: the promotion messages' badge, which the list keeps on its first device. */
    public int getAdUnreadCount() {
        return badgeCount;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    /** Same as getServiceDays: the cloud plan's days, the list's cloud_storage service_days. */
    public int getCloudDays() {
        return serviceDays;
    }

    public int getCloudTrialDays() {
        return cloudTrialDays;
    }

    public int getCloudVisible() {
        return cloudVisible;
    }

    public int getDayCount() {
        return dayCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** Same as getImageUrl. */
    public String getIconUrl() {
        return imageUrl;
    }

    /** Same as getDeviceType. */
    public int getType() {
        return deviceType;
    }

    public int getLabelFlag() {
        return labelFlag;
    }

    /** The LED's seconds left: the list's led_open_time, counted down on the card. */
    public int getLedSeconds() {
        return ledOpenTime;
    }

    public void setLedSeconds(int ledSeconds) {
        this.ledOpenTime = ledSeconds;
    }

    /** Same as getLedEnabled: the list's enable_led_light. */
    public int getLedSupport() {
        return ledEnabled;
    }

    /** The list's enable_set_led_time: 1 when the LED's on-time is set from the app. */
    public int getLedTimerMode() {
        return enableSetLedTime;
    }

    public int getNetworkType() {
        return networkType;
    }

    /** How the device is connected: 1 Wi-Fi, 2 cellular; 0 when the list does not say. */
    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    /** Power, as the list's battery_level: a battery device has bits 8-15 set and its level in the low byte. */
    public int getPowerValue() {
        return batteryValid ? battery : DoorbellApplication.invalidPowerValue;
    }

    public int getProductType() {
        return productType;
    }

    /** 1 when the SD-card device can switch to recording to the cloud. */
    public void setSdUpgradeFlag(int sdUpgradeFlag) {
        this.sdUpgradeFlag = sdUpgradeFlag;
    }

    public int getSdUpgradeFlag() {
        return sdUpgradeFlag;
    }

    public int getUpgradeProgress() {
        return upgradeProgress;
    }

    public void setUpgradeProgress(int upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    /** The upgrade's step, which the list's upgrade receiver keeps with setState (3, 4, 16, 18). */
    public int getUpgradeStep() {
        return state;
    }

    /** Same as getMode: what the device is doing (5 records to its SD card, 6 upgrades). */
    public int getWorkState() {
        return mode;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getDeviceKind() {
        return deviceKind;
    }

    public void setLedTiming(boolean ledTiming) {
        this.ledTiming = ledTiming;
    }

    /** The firmware version's numbers, "1.0.2.21" giving {1, 0, 2, 21}; null when unknown. */
    public int[] getVersionParts() {
        if (firmwareVersion == null || firmwareVersion.isEmpty()) {
            return null;
        }
        String[] parts = firmwareVersion.split("\\.");
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i].replaceAll("\\D", ""));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }

    /** The firmware's minor number in the second byte and its build number in the low byte. */
    public int getVersionInt() {
        int[] parts = getVersionParts();
        if (parts == null || parts.length < 2) {
            return 0;
        }
        return ((parts[parts.length - 2] & 0xFF) << 8) | (parts[parts.length - 1] & 0xFF);
    }

    /** The device keeps its recordings on an SD card. */
    public String getUdid() {
        return sn;
    }

    public void setUdid(String sn) {
        this.sn = sn;
    }

    public boolean isOwner() {
        return owner;
    }

    /** Only the owner changes the device's settings; an account it is shared with sees them. */
    public boolean canEdit() {
        return owner;
    }

    /** The brand the device is sold under: its OEM. */
    public String getBrand() {
        return oem;
    }

    /** Same as getSn: the peer the P2P relay connects to. */
    public String getPeerId() {
        return sn;
    }

    /** Same as getMode. */
    public int getWorkMode() {
        return mode;
    }

    public void setWorkMode(int mode) {
        this.mode = mode;
    }

    /** The product the app's tables key on: the device's model. */
    public String getProductName() {
        return model;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTimeZone() {
        return timezone;
    }

    public void setTimeZone(String timezone) {
        this.timezone = timezone;
    }

    /** Only the owner may change the device's settings. */
    public boolean isEditable() {
        return owner;
    }

    public String getMac() {
        return mac;
    }

    public int getRingVolume() {
        return ringVolume;
    }

    /** The device reported a ring volume, so it has a chime whose volume can be set. */
    public boolean hasRingVolume() {
        return ringVolume > 0;
    }

    /** Which events are notified (the list's notice_type): 0 none, 1 ring, 2 motion, 3 both, 255 all. */
    public int getNotificationMode() {
        return noticeType;
    }

    public int getBatteryLevel() {
        return battery;
    }

    public void setBatteryLevel(int battery) {
        this.battery = battery;
    }

    /** The device has an SD card: the list reported its size. */
    public boolean hasSdCard() {
        return sdSize > 0;
    }

    /** Its motion-detection page exists: the device has a PIR sensor. */
    public boolean isPirSettingSupported() {
        return hasPir;
    }

    /** Which motion-detection page the device's kind has, by its model. */
    public int getPirType() {
        return DoorbellApplication.getPirType(model);
    }

    /** The variant of that page, by its model. */
    public int getPirLevelType() {
        return DoorbellApplication.getPirLevelType(model);
    }

    /** The detection pages' names for isPirSettingSupported: the page shows the sensor's setting. */
    public boolean hasMotionSetting() {
        return hasPir;
    }

    public boolean hasMotionSettings() {
        return hasPir;
    }

    public boolean isMotionSettingSupported() {
        return hasPir;
    }

    /** The detection pages show the ring and motion notification switches: the device rings. */
    public boolean hasNotifySetting() {
        return DoorbellApplication.supportsNotify(model);
    }

    public boolean hasNotifySettings() {
        return hasNotifySetting();
    }

    public boolean isNotifySettingSupported() {
        return hasNotifySetting();
    }

    /** The detection pages' names for the notice type (getNotificationMode). */
    public int getNotificationState() {
        return noticeType;
    }

    public int getNotifyMode() {
        return noticeType;
    }

    public int getRingMode() {
        return noticeType;
    }

    /**
     * The detection pages' names for canEdit: the motion sensor may be set (the owner); an account
     * the device is shared with sees the setting only.
     */
    public boolean isPirConfigurable() {
        return owner;
    }

    public boolean isPirAdjustable() {
        return owner;
    }

    public boolean isPirDistanceAdjustable() {
        return owner;
    }

    public boolean isTouchable() {
        return owner;
    }

    /** 1 when this account may change the device's settings (the owner), 0 when it may not. */
    public int getEditPermission() {
        return owner ? 1 : 0;
    }

    /** Whether the motion sensor is powered (the list's pwr_pir): 0 off or unknown. */
    public int getPirState() {
        return pwrPir;
    }

    /**
     * The sensor's level before any was stored for the device, on the scales of the detection
     * pages, where 1 reaches farthest: the middle level (2) for the models whose sensor is on at
     * its default sensitivity until set, else 0 (off).
     */
    public int getPirLevel() {
        return DoorbellApplication.hasDefaultPir(model) ? 2 : 0;
    }

    public int getPirSensitivity() {
        return getPirLevel();
    }

    public int getMotionMode() {
        return getPirLevel();
    }

    /** The sensor's setting the device reported in the list ("PIR"), as the pages encode it. */
    public int getPir() {
        return pir;
    }

    /** The JSON detection pages' names for getPir: the value shown until one is stored for the device. */
    public int getDefaultPir() {
        return pir;
    }

    public int getDefaultPirValue() {
        return pir;
    }

    public int defaultPirValue() {
        return pir;
    }

    public int getPirDefault() {
        return pir;
    }

    /** The JSON detection pages' names for the notice type (ring 1, motion 2, both 3). */
    public int getPirValue() {
        return noticeType;
    }

    public int getNotifyState() {
        return noticeType;
    }

    public int getNotification() {
        return noticeType;
    }

    public int notificationValue() {
        return noticeType;
    }

    public int getPirNotifyMode() {
        return noticeType;
    }

    public int getDetectionMode() {
        return noticeType;
    }

    public int getPirMode() {
        return noticeType;
    }

    /** The JSON detection pages' names for the owner: 1 may change the settings, 0 a guest. */
    public int getAccessLevel() {
        return owner ? 1 : 0;
    }

    public int getPermissionLevel() {
        return owner ? 1 : 0;
    }

    public boolean isPirSettingEnabled() {
        return owner;
    }

    public boolean isCanSetting() {
        return owner;
    }

    public boolean isSettingEnabled() {
        return owner;
    }

    public boolean isConfigurable() {
        return owner;
    }

    public boolean isCanControl() {
        return owner;
    }

    public boolean canEditPir() {
        return owner;
    }

    public boolean canConfigure() {
        return owner;
    }

    /** Same as getStatus: 0 while the device is offline. */
    public int status() {
        return state;
    }

    public boolean supportsMotion() {
        return hasPir;
    }

    public boolean isSupportMotionSetting() {
        return hasPir;
    }

    public boolean isPirSupported() {
        return hasPir;
    }

    public boolean isHasMotion() {
        return hasPir;
    }

    public boolean isHasNotify() {
        return hasNotifySetting();
    }

    /** The page shows the ring-notification row: the device rings. */
    public boolean hasRingLayout() {
        return hasNotifySetting();
    }

    public boolean supportsRing() {
        return hasNotifySetting();
    }

    /** 1: the page shows the row of the per-type notification switches (a device that rings). */
    public int getRingType() {
        return hasNotifySetting() ? 1 : 0;
    }

    public int getMotionSupport() {
        return getRingType();
    }

    public int getSupportSwitch() {
        return getRingType();
    }

    /** 0: the sensor is not powered (the list's pwr_pir), so the human-detection page is off. */
    public int getHumanDetection() {
        return pwrPir;
    }

    /** 1: the device has the colour night mode (the list's c_night_mode_enabled). */
    public int hasNightMode() {
        return nightModeEnabled;
    }

    public int getNightModeSupport() {
        return nightModeEnabled;
    }

    public int getSupportCNightMode() {
        return nightModeEnabled;
    }

    public int getNightModeType() {
        return nightModeEnabled;
    }

    /** 1: the device follows a person it sees (the list's bs_track_mode_enabled). */
    public int hasBsTrack() {
        return bsTrackModeEnabled;
    }

    public int getTrackModeSupport() {
        return bsTrackModeEnabled;
    }

    public int getSupportBsTrackMode() {
        return bsTrackModeEnabled;
    }

    public int getBsTrackType() {
        return bsTrackModeEnabled;
    }

    /** 1: the device marks the people it sees (the list's nn_label_enabled). */
    public int hasNnMode() {
        return nnLabelEnabled;
    }

    public int getNnLabelSupport() {
        return nnLabelEnabled;
    }

    public int getSupportNnMode() {
        return nnLabelEnabled;
    }

    public int getNnType() {
        return nnLabelEnabled;
    }

    /** 1: the device takes detection zones (the list's detetion_device_enabled). */
    public int hasDetection() {
        return detectionDeviceEnabled;
    }

    public int getTwoDetectionSupport() {
        return detectionDeviceEnabled;
    }

    public int getSupportSwitchDetection() {
        return detectionDeviceEnabled;
    }

    public int getDetectionType() {
        return detectionDeviceEnabled;
    }

    public int detectionType() {
        return detectionDeviceEnabled;
    }

    /** 1: the device can flip its picture (the list's reverse_video_enabled). */
    public int hasReverseVideo() {
        return reverseVideoEnabled;
    }

    public int getReverseVideoSupport() {
        return reverseVideoEnabled;
    }

    public int getSupportReverseVideo() {
        return reverseVideoEnabled;
    }

    public int getReverseVideoType() {
        return reverseVideoEnabled;
    }

    /** 1: the device turns back to a guard position (the list's guard_position_enabled). */
    public int hasGuardPosition() {
        return guardPositionEnabled;
    }

    public int getGuardPositionSupport() {
        return guardPositionEnabled;
    }

    public int getSupportGuardPosition() {
        return guardPositionEnabled;
    }

    public int getGuardPositionType() {
        return guardPositionEnabled;
    }

    /** Has the device take the settings it has not taken yet (DeviceApi.syncDevice). */
    public void refreshSettings() {
        com.dravivia.doorbell.api.DeviceApi.syncDevice(sn);
    }

    /** The device has the cloud-storage service. */
    public int getCloudSupport() {
        return cloudService;
    }

    /** A device with cloud service keeps recordings on the server, so deleting it asks about them. */
    public boolean isServerDevice() {
        return cloudService == 1;
    }

    /** The settings show the redeem tab: the device has the cloud subscription entry. */
    public int getRedeemSupport() {
        return cloudSubEntry;
    }

    /** The settings show the SD-card-to-cloud offer: the device may upgrade to cloud storage. */
    public int getShowAd() {
        return upgradeCloud;
    }

    /** 1 when the cloud-storage purchase entry is closed: only the history is shown. */
    public int getLandingPage() {
        return closeCloudStorageInlet;
    }

    public String getCloudExpireTime() {
        return expDate;
    }

    public String getCoverUrl() {
        return imageUrl;
    }

    public String getTypeImageUrl() {
        return imageUrl;
    }

    /** How the device is connected: 0 unknown, 1 Wi-Fi, 2 cellular. */
    public int getConnectType() {
        return networkType;
    }

    public int getUpgradeStatus() {
        return upgradeStep;
    }

    public int[] getUnreadCountArray() {
        return unreadByType;
    }

    /** Same as getSn. */
    public String getUid() {
        return sn;
    }

    public String getAlias() {
        return alias;
    }

    /** Same as getLedState: the device reports it as "led_state" and as "led_status". */
    public int getLedStatus() {
        return ledState;
    }

    public void setLedStatus(int ledStatus) {
        this.ledState = ledStatus;
    }

    /** Same as getLedSupport: the device's light is its LED. */
    public int getLightSupport() {
        return ledEnabled;
    }

    /** Same as getLedState. */
    public int getLightState() {
        return ledState;
    }

    /** The infrared light follows night mode: 1 while night mode is on. */
    public int getIrLedMode() {
        return nightModeEnabled;
    }

    /** Same as getMode: 6 while the device upgrades. */
    public int getDeviceStatus() {
        return mode;
    }

    /** Same as getState. */
    public int getProcessStatus() {
        return state;
    }

    /** The device can switch its live preview between two sizes. */
    public int getMultiScreen() {
        return videoDefinitionSwitchEnabled;
    }

    /** Same as getMultiScreen. */
    public int getScreenOption() {
        return videoDefinitionSwitchEnabled;
    }

    /** Same as getMultiScreen. */
    public int getScreenSwitch() {
        return videoDefinitionSwitchEnabled;
    }

    public int getResolution() {
        return resolution;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getHistoryFlag() {
        return historyFlag;
    }

    public int getWeakSignal() {
        return weakSignal;
    }

    /** A firmware newer than the device's is out (latest 0), or the device has the latest (1). */
    public void setUpdateAvailable(boolean updateAvailable) {
        this.latest = updateAvailable ? 0 : 1;
    }

    public boolean isSdCardDevice() {
        return DoorbellApplication.isSdCardProModel(model);
    }

    // the pan-tilt live view's names

    public int getTalkMode() {
        return talkMode;
    }

    public int getApMode() {
        return apMode;
    }

    /** Same as getHistoryFlag. */
    public int getHistoryState() {
        return historyFlag;
    }

    public int getIrLedAutoOff() {
        return irLedAutoOff;
    }

    /** Same as getIrLedMode: the infrared light is on while night mode is. */
    public int getIrLedStatus() {
        return nightModeEnabled;
    }

    public void setIrLedStatus(int irLedStatus) {
        this.nightModeEnabled = irLedStatus;
    }

    public int getLightType() {
        return lightType;
    }

    /** Same as getResolution. */
    public int getResolutionType() {
        return resolution;
    }

    /** Same as getMultiScreen. */
    public int getScreenMode() {
        return videoDefinitionSwitchEnabled;
    }

    /** Same as hasSdCard. */
    public boolean isSdCardEnabled() {
        return hasSdCard();
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    /** Same as setDeviceType. */
    public void setType(int type) {
        this.deviceType = type;
    }

    // The device properties screen's and its motion pages' names for the members above.

    /** Same as getSn. */
    public String getUuid() {
        return sn;
    }

    /** Same as setSn. */
    public void setUuid(String sn) {
        this.sn = sn;
    }

    /** Same as getState (6: a forced firmware upgrade is waiting). */
    public int getDeviceState() {
        return state;
    }

    /** Same as setState. */
    public void setDeviceState(int state) {
        this.state = state;
    }

    /** Same as getStatus. */
    public int getConnectStatus() {
        return getStatus();
    }

    /** Same as setStatus. */
    public void setConnectStatus(int status) {
        setStatus(status);
    }

    /** Same as getPirType: which motion page the device has. */
    public int getMotionType() {
        return getPirType();
    }

    /** Same as getPirLevelType. */
    public int getMotionSubType() {
        return getPirLevelType();
    }

    /** Same as isEditable. */
    public boolean hasEditPermission() {
        return isEditable();
    }

    /** Same as hasRingVolume. */
    public boolean supportsRingVolume() {
        return hasRingVolume();
    }

    /** Same as getShowAd: the SD-card-to-cloud offer. */
    public int hasAdvert() {
        return getShowAd();
    }

    /** Same as getRedeemSupport: 1 when the device has the cloud-plan entry. */
    public int getCloudStorageType() {
        return getRedeemSupport();
    }

    public int getServiceDays() {
        return serviceDays;
    }

    /** Same as getCloudExpireTime. */
    public String getExpireTime() {
        return expDate;
    }

    /** Same as setExpDate. */
    public void setExpireTime(String expDate) {
        this.expDate = expDate;
    }

    /** Same as getMac. */
    public String getMacAddress() {
        return getMac();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Device)) return false;
        String other = ((Device) o).sn;
        return sn == null ? other == null : sn.equals(other);
    }

    @Override
    public int hashCode() {
        return sn == null ? 0 : sn.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The device goes into a parcel whole: every field it holds, in the order of their names. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (Field f : parcelFields()) {
                dest.writeValue(f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> parcelFields() {
        List<Field> fields = new ArrayList<>();
        for (Field f : Device.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        fields.sort(Comparator.comparing(Field::getName));
        return fields;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public void setDeviceSN(String sn) {
        this.sn = sn;
    }

    /** Same as getSubscriptionStatus. */
    public int getServiceType() {
        return subscription;
    }

    /** Same as getSubscriptionId: the store product the device is subscribed to. */
    public String getSubsId() {
        return cloudProductId;
    }

    /** Same as getSubscriptionId. */
    public String getSubsID() {
        return cloudProductId;
    }

    /** Same as getSubscriptionId. */
    public String getServiceOrderId() {
        return cloudProductId;
    }

    /** After the server confirmed an order: the device's subscription state. */
    public void setServiceState(int state) {
        this.subscription = state;
    }

    /** After the server confirmed an order: the product it bought. */
    public void setServiceSku(String sku) {
        this.cloudProductId = sku;
    }

    /** Same as getExpandItem: the offer the device card carries. */
    public ExpandItem getExpandItemClick() {
        return expandItem;
    }
}

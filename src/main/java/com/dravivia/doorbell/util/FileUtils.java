package com.dravivia.doorbell.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.widget.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small static helpers shared by the screens.
 */
public class FileUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** The loading dialog on screen, if any; screens close it when they go. */
    public static Dialog loadingDialog;
    /** Set while the kick-out dialog is up: the app then makes no new connections. */
    public static boolean exitDialogShown = false;
    /** Set while a long file operation runs; the device list is not reloaded meanwhile. */
    public static boolean busy = false;

    /**
     * The language code the server and the help pages use: "cn" for Chinese, otherwise the
     * system's two-letter code ("en" when there is none).
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
        if (language.isEmpty()) {
            return "en";
        }
        return language.equals("zh") ? "cn" : language;
    }

    /** The name with every character other than a letter, a digit, "-" and "_" left out. */
    public static String sanitizeName(String name) {
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9_-]", "");
    }

    /** Same as FileUtils2.getFilePathByUri. */
    public static String getFilePathByUri(Context context, android.net.Uri uri) {
        return FileUtils2.getFilePathByUri(context, uri);
    }

    /** Same as FileUtils2.getUriForFile. */
    public static android.net.Uri getUriForFile(Context context, File file) {
        return FileUtils2.getUriForFile(context, file);
    }

    /**
     * The value's four bytes, lowest first.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Identifies this phone to the command socket. */
    public static String getDeviceId() {
        return DoorbellApplication.getAppId();
    }

    /** The phone's time zone, which a device takes when it joins the phone's network. */
    public static String getTimezone() {
        return java.util.TimeZone.getDefault().getID();
    }

    /** A new id for a request whose result is asked for later. */
    public static String createRequestId() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /** The app's own files folder. */
    public static String getAppDir(Activity activity) {
        return activity.getFilesDir().getPath();
    }

    public static String getBaseDir() {
        return DoorbellApplication.getAppContext().getFilesDir().getPath();
    }

    /** Same as getBaseDir. */
    public static String getSdcardDir() {
        return getBaseDir();
    }

    /** Same as getCacheRoot. */
    public static String getStorageRoot(Context context) {
        return getCacheRoot(context);
    }

    /** A screen of at least 600 dp on its shorter side. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The phone's screen has a notch (a cutout the display reports). */
    public static boolean hasNotch(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) return false;
        android.view.WindowManager wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getCutout() != null;
    }

    /** Same as getCacheRoot. */
    public static String getSdcardRoot(Context context) {
        return getCacheRoot(context);
    }

    /** The phone shows a navigation bar (not only gestures or hardware keys). */
    public static boolean hasNavigationBar(Context context) {
        android.content.res.Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /** Same as getCacheRoot. */
    public static String getRootDir(Context context) {
        return getCacheRoot(context);
    }

    /** Same as deleteDir. */
    public static void setFlag(String path, boolean removeSelf) {
        deleteDir(path, removeSelf);
    }

    /** The name of the Wi-Fi the phone is on, or "" when it is on none or the name is hidden. */
    public static String getCurrentWifiName(Context context) {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (TextUtils.isEmpty(ssid) || ssid.startsWith("<")) {
            return "";
        }
        return ssid.replace("\"", "");
    }

    /** The phone's address on the Wi-Fi it is on, as "a.b.c.d", or "" when it has none. */
    public static String getLocalIp(Context context) {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        return ip == 0 ? "" : ipText(ip);
    }

    /** An IPv4 address as Android's Wi-Fi classes give it (lowest byte first), as "a.b.c.d". */
    public static String ipText(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /** Same as getCurrentWifiName. */
    public static String getWifiInfo(Context context) {
        return getCurrentWifiName(context);
    }

    /** The password the user last gave for the Wi-Fi, or "". */
    public static String getWifiPassword(Context context, String ssid) {
        return PrefsUtils.getString(context, "WIFI_PSW_" + ssid, "");
    }

    /** Same as getWifiPassword. */
    public static String getSavedWifiPassword(Context context, String ssid) {
        return getWifiPassword(context, ssid);
    }

    public static void saveWifiPassword(Context context, String ssid, String password) {
        PrefsUtils.putString(context, "WIFI_PSW_" + ssid, password);
    }

    /** The last line of what a new device is given: the phone's time zone, for the device's clock. */
    public static String getQrExtraField() {
        return getTimezone();
    }

    /** Same as getQrExtraField. */
    public static String getConfigExtra() {
        return getQrExtraField();
    }

    /** Same as getSdcardDir. */
    /**
     * The first part of an uploaded chat picture's name: the account's key with anything but
     * letters, digits, '-' and '_' made '_' ("android" when there is no key).
     */
    public static String buildPrefix(String key) {
        if (TextUtils.isEmpty(key)) return "android";
        return key.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    /** Same as buildPrefix. */
    public static String uniqueId(String key) {
        return buildPrefix(key);
    }

    public static String getBasePath() {
        return getSdcardDir();
    }

    /** Same as getCacheRoot. */
    public static String getStorageDir(Context context) {
        return getCacheRoot(context);
    }

    /** Same as getCacheRoot. */
    public static String getRootPath(Context context) {
        return getCacheRoot(context);
    }

    /** Same as getCacheRoot. */
    public static String getCachePath(Context context) {
        return getCacheRoot(context);
    }

    /** Same as deleteDir. */
    public static void deleteFiles(String path, boolean removeSelf) {
        deleteDir(path, removeSelf);
    }

    /** Same as deleteDir. */
    public static void delete(String path, boolean removeSelf) {
        deleteDir(path, removeSelf);
    }

    /** The app's cache folder, where covers and videos are kept. */
    public static String getCacheRoot(Context context) {
        return context.getCacheDir().getPath();
    }

    public static void prepareDir(File dir) {
        dir.mkdirs();
    }

    /** Bytes of every file under the folder. */
    public static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    /** The folder and all it holds. */
    public static void deleteFolder(String path) {
        deleteDir(path, true);
    }

    /** Deletes what the folder holds, and the folder itself when removeSelf is set. */
    public static void deleteDir(String path, boolean removeSelf) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f.getPath(), true);
                } else {
                    f.delete();
                }
            }
        }
        if (removeSelf) {
            dir.delete();
        }
    }

    /** A span of seconds as the user reads it: "1 h 30 min", "45 min". */
    public static String formatTime(Context context, int seconds) {
        int hours = seconds / 3600, minutes = (seconds % 3600 + 59) / 60;
        if (minutes == 60) {
            hours++;
            minutes = 0;
        }
        if (hours == 0) {
            return context.getString(R.string.time_minutes, minutes);
        }
        return minutes == 0 ? context.getString(R.string.time_hours, hours)
                : context.getString(R.string.time_hours_minutes, hours, minutes);
    }

    public static void mkdirs(String path) {
        new File(path).mkdirs();
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readFile(String path) {
        return readBytes(path);
    }

    /** Same as readFile. */
    public static byte[] readBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The battery level in a device's power value (its low byte). */
    public static int getPowerPercent(int powerValue) {
        return powerValue & 0xFF;
    }

    /** A battery device shows its battery (low below 20 %), others the mains plug. */
    public static int getPowerIcon(Device device) {
        int power = device.getPowerValue();
        if (((power >> 8) & 0xFF) == 0) {
            return R.mipmap.ic_power_plug;
        }
        return getPowerPercent(power) < 20 ? R.mipmap.ic_power_low : R.mipmap.ic_power_battery;
    }

    /** Network type 2 is cellular; the rest is Wi-Fi. */
    public static int getNetworkIcon(int networkType) {
        return networkType == 2 ? R.mipmap.ic_net_cellular : R.mipmap.ic_net_wifi;
    }

    /** A packed battery value (bits 8-15 set): its level is the low byte. */
    public static int getBatteryPercent(int batteryValue) {
        return getPowerPercent(batteryValue);
    }

    /** The battery icon for a level (plain or packed); products without a battery show the plug. */
    public static int getBatteryIcon(int batteryLevel, Device device) {
        if (DoorbellApplication.hasNoBattery(device.getProductName())) {
            return R.mipmap.ic_power_plug;
        }
        if (batteryLevel == DoorbellApplication.BATTERY_UNKNOWN) {
            return R.mipmap.ic_power_battery;
        }
        int percent = ((batteryLevel >> 8) & 0xFF) == 0 ? batteryLevel & 0xFF : getBatteryPercent(batteryLevel);
        return percent < 20 ? R.mipmap.ic_power_low : R.mipmap.ic_power_battery;
    }

    /** The Wi-Fi bars for a signal of this RSSI (dBm): two above -60, else one. */
    public static int getWifiIcon(int rssi) {
        return rssi > -60 ? R.drawable.wifi_2 : R.drawable.wifi_1;
    }

    /** A duration in seconds as mm:ss (h:mm:ss from an hour on). */
    /** As formatDuration, for a player position in seconds (whole seconds shown). */
    public static String formatDuration(float seconds) {
        return formatDuration((long) seconds);
    }

    /** Same as formatDuration: a player position or length in seconds. */
    public static String formatTime(float seconds) {
        return formatDuration(seconds);
    }

    /** Same as formatDuration. */
    public static String formatTime(long seconds) {
        return formatDuration(seconds);
    }

    public static String formatDuration(long seconds) {
        return DeviceInfo.formatDuration((int) seconds);
    }

    /** The day of a time written "yyyy-MM-dd HH:mm:ss"; empty when there is none. */
    public static String formatDate(String dateTime) {
        return dateTime == null ? "" : dateTime.split(" ")[0];
    }

    /** How strong a Wi-Fi signal of this RSSI (dBm) is, in words. */
    public static String getSignalText(int rssi, Context context) {
        if (rssi > -60) {
            return context.getString(R.string.signal_strong);
        }
        return context.getString(rssi > -75 ? R.string.signal_medium : R.string.signal_weak);
    }

    public static String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /** Same as isValidEmail. */
    public static boolean isEmail(String email) {
        return isValidEmail(email);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    /** The key that stands for the account in upload names: the MD5 of the lower-cased email. */
    public static String toAccountKey(String email) {
        return md5(email == null ? "" : email.toLowerCase(Locale.US));
    }

    /** The MD5 hex digest of the text, cut to length characters. */
    public static String sign(String text, int length) {
        String digest = md5(text);
        return digest.substring(0, Math.min(length, digest.length()));
    }

    public static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The account was logged in on another phone: the session is dropped and the user goes back
     * to the login form.
     */
    public static void showKickOutDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || exitDialogShown) {
            return;
        }
        exitDialogShown = true;
        PrefsUtils.putString(activity, "session_id", "");
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.kick_out_title)
                .setMessage(R.string.kick_out_message)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, (d, which) -> {
                    exitDialogShown = false;
                    ActivityStack.getInstance().backToLogin(activity);
                })
                .create();
        dialog.show();
        dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(android.view.View v) {
            }

            @Override
            public void onViewDetachedFromWindow(android.view.View v) {
                exitDialogShown = false;
            }
        });
    }

    /** The currency sign of a store price such as "$9.99" or "9,99 €": the text around the number. */
    public static String getCurrencySymbol(String price) {
        if (price == null) return "";
        return price.replaceAll("[0-9.,\\s]", "");
    }

    /** The number of a store price such as "$9.99" or "9,99 €", with a decimal point. */
    public static double getPriceNumber(String price) {
        if (price == null) return 0;
        String number = price.replaceAll("[^0-9.,]", "");
        int comma = number.lastIndexOf(',');
        if (comma > number.lastIndexOf('.') && number.length() - comma <= 3) {
            number = number.replace(".", "").replace(',', '.');
        } else {
            number = number.replace(",", "");
        }
        return number.isEmpty() ? 0 : Double.parseDouble(number);
    }

    /** The amount with two decimals, written with the decimal mark the store price uses. */
    public static String formatPrice(String amount, String price) {
        String text = String.format(java.util.Locale.US, "%.2f", Double.parseDouble(amount));
        if (price != null && price.lastIndexOf(',') > price.lastIndexOf('.')) {
            text = text.replace('.', ',');
        }
        return text;
    }
}

package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the phone the app runs on.
 */
public class DeviceInfo {

    /**
     * The name the server gives a group or a kind of device, in the phone's language when the app
     * has a string of that name, else as the server wrote it.
     */
    public static String getLocalizedName(Context context, String name) {
        if (name == null) return "";
        int id = context.getResources().getIdentifier(name.toLowerCase(java.util.Locale.US).replaceAll("[^a-z0-9]+", "_"),
                "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** A message with one button that closes it. */
    public static void showDialog(Activity activity, String message, String button) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(button, null).show();
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** A UTC time written in the pattern, in epoch milliseconds; 0 when it does not parse. */
    public static long parseUtcMillis(String time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** Same as parseUtcMillis. */
    public static long parseTime(String time, String pattern) {
        return parseUtcMillis(time, pattern);
    }

    /** Same as parseUtcMillis. */
    public static long parseTimeMillis(String time, String pattern) {
        return parseUtcMillis(time, pattern);
    }

    /** The day of the time (epoch milliseconds) as "yyyyMMdd". */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date(millis));
    }

    /** Same as isCloudEncrypted: the SD-card history's credentials, under the serial, endpoint and role. */
    public static boolean isCredentialExpired(VideoFile file, Context context) {
        return isCloudEncrypted(file, context);
    }

    /**
     * As isReportable, for the credentials a clip history keeps under the clip's serial, endpoint
     * and file id: none are kept, or the kept ones expire within a minute.
     */
    public static boolean isCloudEncrypted(VideoFile file, Context context) {
        String saved = PrefsUtils.getString(context, file.getDeviceSn() + file.getEndpoint() + file.getFileId(), "");
        try {
            long expiration = new JSONObject(saved).getLong("Expiration");
            return expiration - System.currentTimeMillis() < 60_000;
        } catch (JSONException e) {
            return true;
        }
    }

    /**
     * Whether new storage credentials must be fetched for the file's bucket, region and role:
     * none are kept, or the kept ones expire within a minute.
     */
    public static boolean isReportable(VideoFile file, Context context) {
        String saved = PrefsUtils.getString(context, file.getBucket() + file.getRegion() + file.getRole(), "");
        try {
            long expiration = new JSONObject(saved).getLong("Expiration");
            return expiration - System.currentTimeMillis() < 60_000;
        } catch (JSONException e) {
            return true;
        }
    }

    /**
     * A copy of the picture at most 1280 pixels on its longer side, as a JPEG beside it
     * ("<name>.upload.jpg"), for uploading; the picture itself when it cannot be read or written.
     */
    public static String compressPicture(String path) {
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        if (longer <= 0) {
            return path;
        }
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longer > 1280 * options.inSampleSize) {
            options.inSampleSize *= 2;
        }
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        String out = path + ".upload.jpg";
        try (java.io.FileOutputStream stream = new java.io.FileOutputStream(out)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, stream);
            return out;
        } catch (java.io.IOException e) {
            return path;
        }
    }

    /**
     * A redeem card's description as the server gave it (kept in DoorbellApplication.cloudCardInfos
     * under the card's "CODESN:" text); null until it has been fetched.
     */
    public static com.dravivia.doorbell.model.CardInfo find(String type) {
        JSONObject reply = type == null ? null : com.dravivia.doorbell.DoorbellApplication.cloudCardInfos.get(type);
        JSONObject content = reply == null ? null : reply.optJSONObject("content");
        if (content == null) return null;
        com.dravivia.doorbell.model.CardInfo info = new com.dravivia.doorbell.model.CardInfo();
        info.setName(content.optString("product_name").replace("\n", ""));
        info.setRedeemed(content.optInt("export_status") == 2);
        info.setImageUrl(content.optString("img1", null));
        info.setRedeemedImageUrl(content.optString("img2", null));
        return info;
    }

    /** A new list holding the same items. */
    public static <T> ArrayList<T> copyOf(List<T> list) {
        return new ArrayList<>(list);
    }

    /** Before the picture choice opens: the keyboard goes down. */
    public static void showImagePicker(android.app.Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard of the activity's focused view, if it shows. */
    public static void hideKeyboard(android.app.Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** The name of the device whose live view is open, empty when none is. */
    public static String currentName = "";

    /** A live view opened for the device of this name: new-event pop-ups wait until it closes. */
    public static void setCurrentName(String name) {
        currentName = name == null ? "" : name;
        DoorbellApplication.isLiveViewActive = true;
    }

    /** Same as setCurrentName, for the device of this serial. */
    public static void setCurrentDeviceId(String sn) {
        Device device = DoorbellApplication.findDevice(sn);
        setCurrentName(device != null ? device.getName() : sn);
    }

    /** The live view has gone: pop-ups for new events show again. */
    public static void release() {
        currentName = "";
        DoorbellApplication.isLiveViewActive = false;
    }

    /** The device of the open live view is awake: what woke it has been handled. */
    public static void onDeviceOnline() {
        DoorbellApplication.wakeupType = "";
    }

    /** Same as onDeviceOnline: the device answered the wakeup. */
    public static void resetWakeup() {
        onDeviceOnline();
    }

    /** The screen turned back to portrait: the status and navigation bars show again. */
    public static void onPortrait(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * A detection grid's cell list as the server keeps it (hex digits, in either case, maybe with
     * separators) as the lower-case hex string the grid view reads; null when there is none.
     */
    public static String toGridHex(String list) {
        if (list == null) return null;
        return list.replaceAll("[^0-9A-Fa-f]", "").toLowerCase(Locale.US);
    }

    /** The phone's main instruction set, as "arm64-v8a" or "armeabi-v7a". */
    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    /**
     * The entry of a comma-separated list of user names that belongs to this login: the one whose
     * text before its "@" equals the login; empty when none does.
     */
    public static String findUserName(String login, String userNames) {
        if (login == null || userNames == null) return "";
        for (String name : userNames.split(",")) {
            String user = name.trim();
            int at = user.indexOf('@');
            String local = at > 0 ? user.substring(0, at) : user;
            if (local.equalsIgnoreCase(login.trim())) return user;
        }
        return "";
    }

    /** A device's network status ("relay;cloud", "relay|cloud" or "relay cloud") as "relay,cloud". */
    public static String decodeNetworkStatus(String status) {
        return status == null ? "" : status.trim().replaceAll("[;| ]+", ",");
    }

    /** The latencies in a decoded network status, in its order; entries that are no number are left out. */
    public static List<Float> parseNetworkStatus(String status) {
        List<Float> values = new ArrayList<>();
        if (status == null) return values;
        for (String part : status.split(",")) {
            try {
                values.add(Float.parseFloat(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return values;
    }
    /** Whether the text is the serial of one of the account's devices (the chat offers to copy it). */
    public static boolean isDeviceSn(String text) {
        if (text == null) return false;
        String sn = text.trim();
        for (com.dravivia.doorbell.model.Device device : new ArrayList<>(DoorbellApplication.deviceList)) {
            if (sn.equalsIgnoreCase(device.getSn())) return true;
        }
        return false;
    }

    /**
     * The device's light threshold ("bulb_sensor", counted in tenths of a step) for a position of
     * the light-sensing slider (ELightSensSeekBar, 0 to 10): ValueConverter read back.
     */
    public static Number progressToBulbSensor(int progress) {
        return progress * 10;
    }

    /** The slider position of a light level the device reports ("light_leve", in tenths of a step). */
    public static float lightLevelToProgress(int lightLevel) {
        return (float) ValueConverter.convert((float) lightLevel);
    }

    /**
     * Logs a line of the device's purchase and order history, tagged with the device, and adds it
     * with its time to the device's cloud log (<files>/<account>_<sn>_cloud_log.txt), which the
     * device list uploads when the server asks for it.
     */
    public static void reportLog(Context context, String message, String sn) {
        com.dravivia.doorbell.util.Logger.log("device log " + sn, message);
        java.io.File log = new java.io.File(context.getFilesDir(), DoorbellApplication.userAccount + "_" + sn + "_cloud_log.txt");
        try (java.io.FileWriter out = new java.io.FileWriter(log, true)) {
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()) + " " + message + "\n");
        } catch (java.io.IOException e) {
            com.dravivia.doorbell.util.Logger.log("device log " + sn, e.toString());
        }
    }

    /** Same as reportLog. */
    public static void report(Context context, String message, String sn) {
        reportLog(context, message, sn);
    }

    /** The value rounded half up to two decimal places. */
    public static double roundToTwoDecimals(double value) {
        return java.math.BigDecimal.valueOf(value).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /** The screen draws its own title bar: a light status bar with dark icons above it. */
    public static void initStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(android.graphics.Color.WHITE);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}

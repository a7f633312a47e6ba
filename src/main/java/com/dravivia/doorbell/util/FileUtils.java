package com.dravivia.doorbell.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;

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
    }
}

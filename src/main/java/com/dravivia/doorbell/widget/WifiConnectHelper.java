/*
 * Holds at most one confirmation dialog in a static field: show dismisses any earlier one before
 * building the next, the confirm button runs the callback, and isShowing and dismiss act on the
 * stored dialog.
 */
package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.dravivia.doorbell.R;

/**
 * Asks the user to check the Wi-Fi name and password the device is to join before they are sent.
 */
public class WifiConnectHelper {

    public interface TipCallback {
        void onConfirm();
    }

    private static AlertDialog dialog;

    public static void show(Activity activity, String ssid, String password, TipCallback callback) {
        // Closes the previous dialog before its reference is overwritten.
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.wifi_confirm_title)
                .setMessage(activity.getString(R.string.wifi_confirm_message, ssid, password))
                .setPositiveButton(R.string.confirm, (d, which) -> callback.onConfirm())
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    /** Same as show. */
    public static void showTip(Activity activity, String ssid, String password, TipCallback callback) {
        show(activity, ssid, password, callback);
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so isShowing reports false and a repeated dismiss does nothing.
            dialog = null;
        }
    }
}

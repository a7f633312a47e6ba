package com.dravivia.doorbell.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * A status toast that can be taken back when the work it announces is done.
 */
public class ToastHelper {

    private static Toast toast;

    public static void show(Context context, int textRes) {
        dismiss();
        if (context == null) {
            return;
        }
        toast = Toast.makeText(context, textRes, Toast.LENGTH_LONG);
        toast.show();
    }

    /** Same as LoadingDialog.show: a wait that blocks the screen. */
    public static void showLoading(Context context, int textRes) {
        LoadingDialog.show(context, textRes);
    }

    public static void dismissLoading() {
        LoadingDialog.dismiss();
    }

    /** Same as dismiss. */
    public static void cancelToast() {
        dismiss();
    }

    public static void dismiss() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}

package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravivia.doorbell.R;

/**
 * The purchase screens' "please wait" dialog, kept apart from LoadingDialog so that a reply that
 * closes one does not close the other. hide() and dismiss() both close it.
 */
public class LoadingDialog2 {
    private static Dialog dialog;

    public static void show(Context context, int textRes) {
        dismiss();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Dialog d = new Dialog(context, R.style.loading_dialog);
        View view = View.inflate(context, R.layout.dialog_loading, null);
        if (textRes != 0) {
            ((TextView) view.findViewById(R.id.loading_text)).setText(textRes);
        }
        d.setContentView(view);
        d.setCancelable(false);
        d.show();
        dialog = d;
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void hide() {
        dismiss();
    }

    public static void dismiss() {
        Dialog d = dialog;
        dialog = null;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (IllegalArgumentException e) {
                // its window has already gone with its screen
            }
        }
    }
}

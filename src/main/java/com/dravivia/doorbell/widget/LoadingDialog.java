package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.FileUtils;

/**
 * The one modal "please wait" dialog, with a message; screens close it when the reply comes.
 */
public class LoadingDialog {

    public static void show(Context context, int textRes) {
        dismiss();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        View view = View.inflate(context, R.layout.dialog_loading, null);
        if (textRes != 0) {
            ((TextView) view.findViewById(R.id.loading_text)).setText(textRes);
        }
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        FileUtils.loadingDialog = dialog;
    }

    /** The same dialog; when cancelable, the back key closes it. */
    public static void showWithCancel(Context context, int textRes, boolean cancelable) {
        show(context, textRes);
        Dialog dialog = FileUtils.loadingDialog;
        if (dialog != null) dialog.setCancelable(cancelable);
    }

    public static boolean isShowing() {
        Dialog dialog = FileUtils.loadingDialog;
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss() {
        Dialog dialog = FileUtils.loadingDialog;
        FileUtils.loadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window has already gone with its screen
            }
        }
    }
}

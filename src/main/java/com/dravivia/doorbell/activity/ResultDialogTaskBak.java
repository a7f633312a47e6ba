/*
 * Builds and shows an AlertDialog titled with titleResId, whose positive button gets a
 * DialogDismissListener holding this task and the dialog.
 */
package com.dravivia.doorbell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the bind-result dialog. DialogDismissListener reads titleResId later to decide whether to
 * close the activity.
 */
class ResultDialogTaskBak implements Runnable {
    final AddDeviceListBak activity;
    final int titleResId;

    ResultDialogTaskBak(AddDeviceListBak activity, int titleResId) {
        this.activity = activity;
        this.titleResId = titleResId;
    }

    @Override
    public void run() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
        alertDialog.setTitle(this.titleResId);
        // The listener reaches the activity and titleResId through this task. The task must run on
        // the UI thread, since it shows a dialog.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.activity.getString(2131820544), new DialogDismissListener(this, alertDialog));
        alertDialog.show();
    }
}

/*
 * Handles the confirm button of the add-result dialog. It always dismisses the dialog, and it
 * finishes the AddDeviceList screen only when the dialog's message was INFO_ADD_DEVICE_SUCCESS, so
 * any error leaves the user on the list.
 */
package com.dravivia.doorbell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravivia.doorbell.R;

class ResultDialogListener implements DialogInterface.OnClickListener {
    final ResultDialogTask task;
    final AlertDialog dialog;

    ResultDialogListener(ResultDialogTask task, AlertDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
        if (R.string.INFO_ADD_DEVICE_SUCCESS == task.messageResId) {
            task.activity.finish();
        }
    }
}

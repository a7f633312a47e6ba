/*
 * Builds and shows the add-result AlertDialog for an AddDeviceList, titled with the given string
 * resource, with one confirm button handled by ResultDialogListener.
 */
package com.dravivia.doorbell.activity;

import android.app.AlertDialog;

import com.dravivia.doorbell.R;

class ResultDialogTask implements Runnable {
    final AddDeviceList activity;
    final int messageResId;

    ResultDialogTask(AddDeviceList activity, int messageResId) {
        this.activity = activity;
        this.messageResId = messageResId;
    }

    @Override
    public void run() {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(messageResId);
        // -1 is DialogInterface.BUTTON_POSITIVE. The listener receives this task so it can read
        // messageResId and reach the activity.
        dialog.setButton(-1, activity.getString(R.string.INFO_CONFIRM), new ResultDialogListener(this, dialog));
        dialog.show();
    }
}

/*
 * Handles a press on the bind-result dialog by dismissing it, and also finishes the owning
 * activity when titleResId matches the id handleBindResult picks for resultCode 0.
 */
package com.dravivia.doorbell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
     /**
      * Read only in onClick, for its titleResId and activity.
      */
     final ResultDialogTaskBak task;
     final AlertDialog dialog;

     DialogDismissListener(ResultDialogTaskBak task, AlertDialog dialogRef) {
          this.task = task;
          this.dialog = dialogRef;
     }

     @Override
     public void onClick(DialogInterface dialogInterface, int i) {
          this.dialog.dismiss();
          // close the screen only after a successful bind
          if (2131821328 == this.task.titleResId) {
               this.task.activity.finish();
          }
     }
}

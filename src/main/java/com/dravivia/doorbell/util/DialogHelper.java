package com.dravivia.doorbell.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Small feedback for the user's touch.
 */
public class DialogHelper {

    /** Tells the user that every recording picked was deleted. */
    public static void showAllDeleted() {
        Context context = com.dravivia.doorbell.DoorbellApplication.getAppContext();
        android.widget.Toast.makeText(context, com.dravivia.doorbell.R.string.msg_all_deleted, android.widget.Toast.LENGTH_LONG).show();
    }

    /** A short vibration, as when a card is picked up to be dragged. */
    public static void delay(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /** Same as delay. */
    public static void vibrate(Context context, long milliseconds) {
        delay(context, (int) milliseconds);
    }
}

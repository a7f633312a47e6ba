/*
 * Turns incoming Firebase messages into system notifications that open the Devices screen.
 * onMessageReceived takes the channel, title and body from the notification payload and the uuid,
 * action and time values from the data payload, then posts a notification whose tap intent carries
 * them. Below API 26 nothing is shown, and onDeletedMessages only logs.
 */
package com.dravivia.doorbell;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.util.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService() {
    }

    @Override
    public void onDeletedMessages() {
        Logger.log("JJJJ44", "onDeletedMessages");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger.log("JJJJ44", "onMessageReceived");
        try {
            // A fixed id of 0 means each new notification replaces the one already shown instead
            // of stacking.
            int notifyId = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26+ a notification appears only on a channel that already exists, so the
                // channel id in the payload must name a registered channel.
                String channelId = message.getNotification().getChannelId();
                String title = message.getNotification().getTitle();
                String body = message.getNotification().getBody();
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(this, channelId);
                notification.setTicker("LiveHome");
                notification.setSmallIcon(com.dravivia.doorbell.R.drawable.icon_jpush);
                notification.setContentTitle(title);
                notification.setContentText(body);
                Intent intent = new Intent(this, Devices.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("uuid", message.getData().get("uuid"));
                intent.putExtra("action", message.getData().get("action"));
                intent.putExtra("time", message.getData().get("time"));
                PendingIntent pendingIntent = null;
                // From API 31 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE.
                // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused
                // and its extras are replaced by the latest message's.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                }

                notification.setContentIntent(pendingIntent);
                Notification n = notification.build();
                // Assigning rather than OR-ing leaves auto-cancel as the only flag, so tapping the
                // notification dismisses it.
                n.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(notifyId, n);
            }

        } catch (Exception e) {
            // Any failure ends here and is only logged, including a message without a notification
            // payload, where getNotification() returns null.
            Logger.log("JJJJ44", e.getMessage());
        }
    }


}

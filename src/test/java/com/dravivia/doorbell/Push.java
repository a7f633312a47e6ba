package com.dravivia.doorbell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The push hosts' part: each delivers to the app's handler the way its service would. */
public class Push {

    /** FCM delivers a notification message about the device; the user taps the notification. */
    public static void fcm(String sn, String action) throws Exception {
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("gcm.n.e", "1")
                .addData("gcm.n.title", sn)
                .addData("gcm.n.body", action)
                .addData("gcm.n.android_channel_id", "events")
                .addData("uuid", sn).addData("action", action)
                .addData("time", String.valueOf(System.currentTimeMillis() / 1000))
                .build();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        if (n != null) n.contentIntent.send();
    }

    /** The user taps a vivo notification about the device. */
    public static void vivoClick(String sn, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("udid", sn);
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        new MyVivoPushReceiver().onNotificationMessageClicked(RuntimeEnvironment.getApplication(),
                new UPSNotificationMessage(System.currentTimeMillis(), "", params));
    }

    /** Xiaomi's service registered the app under the id. */
    public static void miRegistered(String regId) {
        new MyMiPushBroadcast().onCommandResult(RuntimeEnvironment.getApplication(),
                new MiPushCommandMessage("register", 0L, Collections.singletonList(regId)));
    }
}

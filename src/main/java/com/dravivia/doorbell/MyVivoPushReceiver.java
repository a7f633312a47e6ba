/*
 * Handles two vivo push events: a notification click and a new registration id. When a
 * VivoCallback is registered, both events go to it, with the argument that does not apply set to
 * null. Without one, a click is turned into pending state on DoorbellApplication and Devices,
 * followed by a broadcast of Devices.notifyPreviewStartAction.
 */
package com.dravivia.doorbell;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.util.Logger;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

public class MyVivoPushReceiver extends OpenClientPushMessageReceiver {
   public static final String TAG =  MyVivoPushReceiver.class.getSimpleName();

    public interface VivoCallback {
        void onPushEvent(UPSNotificationMessage msg, String regId);
    }
    /**
     * Only one callback is kept; registering replaces the previous one, and passing null restores
     * the fallback path.
     */
    private static VivoCallback vCallback;
    public static void registerPushCallback(VivoCallback callback) {
        vCallback = callback;
    }
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String customContent = msg.getSkipContent();
        String notifyString = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContent;
        Log.d(TAG, notifyString);

        if (vCallback != null) {
            vCallback.onPushEvent(msg, null);
        } else {
            Map<String ,String > map = msg.getParams();
            String action =  map.get("action");
            String udid =  map.get("udid");
            String time = map.get("time");
            // The time param must be a decimal number; a missing or non-numeric value makes
            // parseLong throw NumberFormatException before any pending state is set.
            long l_time = Long.parseLong(time);
            Log.i(">>>:MyVivoPushReceiver","action="+action+"__time="+l_time+"__udid="+udid+"_token=");
            DoorbellApplication.pendingAction = action;
            DoorbellApplication.pendingTime = l_time;
            Devices.pendingUdid = udid;
            // The pending values are written before the broadcast, so a receiver handling it can
            // already read them.
            context.sendBroadcast(new Intent(Devices.notifyPreviewStartAction));
            Logger.debug("<<<:","发送通知出去");
        }
    }
    @Override
    public void onReceiveRegId(Context context, String regId) {
        String responseString = "onReceiveRegId regId = " + regId;
        Log.d(TAG, responseString);
        if (vCallback != null)
            vCallback.onPushEvent(null, regId);
    }
}

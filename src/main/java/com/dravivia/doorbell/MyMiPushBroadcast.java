/*
 * Receives Xiaomi push SDK events and relays each one to in-app listeners as an Intent with action
 * ACTION_UPDATEUI and a "log" extra describing the event. Listeners live in a static list shared
 * by all receiver instances and guarded by CALLBACK_LOCK, so registering, unregistering and
 * dispatching never overlap. A successful register command result also saves the registration id
 * as the push token and requests its upload to the doorbell server before the event is relayed.
 */
package com.dravivia.doorbell;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.util.PrefsUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyMiPushBroadcast extends PushMessageReceiver {
    /**
     * Holds only the most recently built event Intent; each callback overwrites it before
     * dispatching.
     */
    private Intent intent;
    public final static String ACTION_UPDATEUI = "action.updateUI";
    public final static String ACTION_TOKEN = "action.updateToken";
    public static final String TAG = "Veyes_MyMiPushBroadcast";

    public interface PushCallback{
        void onPushIntent(Intent intent);
    }
    /**
     * Static so that listeners registered anywhere in the app receive events from whichever
     * receiver instance the system creates for a broadcast.
     */
    private static List<PushCallback> pushCallbacks = new ArrayList<>();
    private static final Object CALLBACK_LOCK = new Object();

    /**
     * Delivers the intent to every non-null listener on the calling thread while holding the lock.
     * A listener must not register or unregister from inside onPushIntent, because the list is
     * being iterated at that moment.
     */
    private static void callBack(Intent intent) {
        synchronized (CALLBACK_LOCK) {
            for (PushCallback callback:pushCallbacks) {
                if (null != callback) {
                    callback.onPushIntent(intent);
                }
            }
        }
    }

    /**
     * Duplicates are detected with equals(), so registering the same listener twice still delivers
     * each event once.
     */
    public static void registerPushCallback(PushCallback callback) {
        synchronized (CALLBACK_LOCK) {
            if (!pushCallbacks.contains(callback)) {
                pushCallbacks.add(callback);
            }
        }
    }

    /**
     * Removes one occurrence; unregistering a listener that was never added does nothing.
     */
    public static void unRegisterPushCallback(PushCallback callback) {
        synchronized (CALLBACK_LOCK) {
            if (pushCallbacks.contains(callback)) {
                pushCallbacks.remove(callback);
            }
        }
    }
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(TAG, "onReceivePassThroughMessage: " + message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);

        intent.putExtra("log", "onReceivePassThroughMessage message is:" + message.toString());
        callBack(intent);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageClicked: " + message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);

        intent.putExtra("log", "onNotificationMessageClicked message is:" + message.toString());
        callBack(intent);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageArrived: " + message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onNotificationMessageArrived message is:" + message.toString());
        callBack(intent);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onCommandResult: " + message.toString());
        // Only a successful register command (result code 0) with a non-empty first argument is
        // treated as a new registration id.
        if ("register".equals(message.getCommand())) {
            if (message.getResultCode() == 0L) {
                List<String> args = message.getCommandArguments();
                if (args.size() > 0) {
                    String regId = args.get(0);
                    if (!TextUtils.isEmpty(regId)) {
                        // The id is saved with an M: prefix under PUSH_TOKEN before the upload is
                        // requested; the upload's result callback does nothing.
                        PrefsUtils.saveString(context, "PUSH_TOKEN", "M:" + regId);
                        DoorbellServerApi.instance.getInstance().uploadPushToken(context, (code, data) -> {
                        });
                    }
                }
            }
        }
        // Every command result, whether a registration or not, is still relayed to listeners.
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onCommandResult message is:" + message.toString());
        callBack(intent);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onReceiveRegisterResult: " + message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onReceiveRegisterResult message is:" + message.toString());
        callBack(intent);
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // Apart from the superclass handling, the missing permissions are only logged.
        super.onRequirePermissions(context, permissions);
        Log.e(TAG, "onRequirePermissions is called. need permission" + Arrays.toString(permissions));
        if (Build.VERSION.SDK_INT >= 23) {
            int version = context.getApplicationInfo().targetSdkVersion;
        }
    }

}

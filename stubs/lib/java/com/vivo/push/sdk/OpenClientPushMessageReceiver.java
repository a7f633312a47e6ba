// Stand-in for the vivo push SDK's receiver base class (the SDK is not served by any registry).
// The push service is not rebuilt: whoever plays the service (a test) calls the callbacks
// directly with the stand-in message type.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    /** The service's broadcasts carry nothing this stand-in reads. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}

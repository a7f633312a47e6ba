// Bring-up placeholder: PlaybackGate comes into the build with its own issue.
package com.dravivia.doorbell.widget;

import android.app.Activity;

import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.pay.SkuDetailItem;
import com.dravivia.doorbell.pay.billing.PurchaseManager;

import java.util.List;

public class PlaybackGate {
    public static void start(Activity activity, List<SkuDetailItem> skus, Device device, PurchaseManager manager, boolean auto) {
    }
}

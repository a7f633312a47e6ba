package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.pay.SkuDetailItem;
import com.dravivia.doorbell.pay.billing.PurchaseManager;
import com.dravivia.doorbell.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The cloud-plan prompt of the clip histories: the plans the store sold for the device, each with
 * its title and price. A tap buys the plan through the screen's PurchaseManager, whose callbacks
 * tell the screen the outcome (a paid plan closes it). Shown by itself once the store has
 * answered (auto: the prompt's daily quota allowed it), or from the cloud button and for a clip
 * past the plan's days. One at a time.
 */
public class PlaybackGate {

    private static Dialog dialog;

    public static void start(Activity activity, List<SkuDetailItem> skus, Device device, PurchaseManager manager, boolean auto) {
        dismiss();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_playback_gate, null);
        TextView title = view.findViewById(R.id.playback_gate_title);
        title.setText(auto ? R.string.playback_gate_offer : R.string.playback_gate_choose);
        LinearLayout plans = view.findViewById(R.id.playback_gate_plans);
        for (SkuDetailItem sku : skus) {
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_playback_gate_plan, plans, false);
            row.setText(sku.getTitle() + "  " + sku.getPrice());
            row.setOnClickListener(v -> buy(activity, sku, device, manager));
            plans.addView(row);
        }
        view.findViewById(R.id.playback_gate_later).setOnClickListener(v -> dismiss());
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.show();
    }

    /** Same as start. */
    public static void show(Activity activity, List<SkuDetailItem> skus, Device device, PurchaseManager manager, boolean auto) {
        start(activity, skus, device, manager, auto);
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * As the purchase screen buys a plan: a device that already holds a subscription gets none over
     * it; otherwise the device and product are kept as the last started and pressed order, and the
     * store's purchase flow opens.
     */
    private static void buy(Activity activity, SkuDetailItem sku, Device device, PurchaseManager manager) {
        if (device.getPayType() == 1 && !TextUtils.isEmpty(device.getSubsId())) {
            Toast.makeText(activity, R.string.cloud_storage_downgrade, Toast.LENGTH_LONG).show();
            return;
        }
        ProductDetails product = sku.getPurchaseInfo();
        SkuDetails details = sku.getSkuDetails();
        if (manager == null || (product == null && details == null)) {
            Toast.makeText(activity, R.string.purchase_online_2, Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject order = new JSONObject();
        try {
            order.put("deviceSN", device.getDeviceSn());
            order.put("sku", product != null ? product.getProductId() : details.getSku());
        } catch (JSONException e) {
            return;
        }
        PrefsUtils.putString(activity, "LAST_START_PURCHASE_INFO_NEW_" + device.getDeviceSn(), order.toString());
        PrefsUtils.putString(activity, "LAST_PRESS_PURCHASE_INFO_NEW_" + device.getDeviceSn(), order.toString());
        dismiss();
        DoorbellApplication.purchaseStarted = true;
        if (product != null) {
            manager.launchProductFlow(activity, product, 0);
        } else {
            manager.launchSkuFlow(activity, details, 0);
        }
    }
}

/*
 * Shows local network information for a Device passed under "DEVICE_EXTRA". Owners can start the
 * change-network flow, and others get a toast. onCreate registers DeviceNetInfoDeletedReceiver for
 * the deletion action and onDestroy unregisters it. When a deletion broadcast names this device's
 * UUID, the screen finishes at once unless a DeviceNetInfo is the current activity in
 * ActivityStack. In that case it shows a dialog whose button finishes it.
 */
package com.dravivia.doorbell.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;

public class DeviceNetInfo extends BaseActivity {
    Device device;
    @BindView(R.id.title)
    TextView mTitle;
    /**
     * Kept as a field so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    DeviceNetInfo.DeviceNetInfoDeletedReceiver deviceReceiver = new DeviceNetInfo.DeviceNetInfoDeletedReceiver();


    public void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only the deletion action is filtered. Offline broadcasts do not reach this screen.
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        registerReceiver(deviceReceiver, filter);
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    @OnClick(R.id.change_network)
    void changeNetWork() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
            // The type extra carries the change-network value of ADD_DEVICE_TYPE_EXTRA, and
            // UUID_EXTRA names which device it applies to.
            intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE_EXTRA, DoorbellApplication.ADD_DEVICE_TYPE_CHANGE_NETWORK);
            intent.putExtra("UUID_EXTRA", device.getUuid());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.device_net_network_warnning, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.device_network_info);
        ButterKnife.bind(this);

        mTitle.setText(R.string.local_net_info);
        Intent list = getIntent();
        // Both changeNetWork and the receiver dereference this, so it must be set before any click
        // or broadcast arrives.
        device = (Device) list.getParcelableExtra("DEVICE_EXTRA");
        // Registered after device is assigned, because the receiver reads it.
        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must stay paired with the single registration, because unregistering an unknown receiver
        // throws.
        unregisterReceiver(deviceReceiver);
    }

    @OnClick(R.id.test_spped)
    void testSpeed() {
    }

    @OnClick(R.id.check)
    void check() {
    }

    private class DeviceNetInfoDeletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String deviceUUID = intent.getStringExtra("udid");
                // The UUID comes from the "udid" extra. Broadcasts for other devices fall through
                // without effect.
                if (device.getUuid().equals(deviceUUID)) {
                    // Notify only when this page is in front; otherwise just close it
                    final Activity preActivity = ActivityStack.getInstance().currentActivity();
                    // Any DeviceNetInfo instance on top passes this check, not necessarily this
                    // one.
                    if (preActivity == null || !(preActivity instanceof DeviceNetInfo)) {
                        finish();
                    } else {
                        String deicename = "";
                        final AlertDialog alertDialog = new AlertDialog.Builder(DeviceNetInfo.this).create();
                        if (DoorbellApplication.SkuInfo != null && DoorbellApplication.SkuInfo.size() > 0) {
                            // This local Device only carries the UUID as a search key for indexOf,
                            // which compares it with the SkuInfo entries through Device.equals.
                            Device device = new Device();
                            device.setUuid(deviceUUID);
                            int index = DoorbellApplication.SkuInfo.indexOf(device);
                            if (index >= 0) {
                                deicename = DoorbellApplication.SkuInfo.get(index).getName();
                            }
                        }
                        // With no match, deicename stays empty and the title is just the warning
                        // string.
                        alertDialog.setTitle(getResources().getString(R.string.device_deleted_warnning) + deicename);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.i_know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                finish();
                            }
                        });
                        // Outside taps are ignored so the screen closes through the button, which
                        // also calls finish.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            }
        }
    }
}

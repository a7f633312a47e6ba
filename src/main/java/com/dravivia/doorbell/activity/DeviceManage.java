/*
 * Shows a management screen for one Device, taken from the launching Intent under "DEVICE_EXTRA".
 * Its click handlers open rename, transfer, volume and share screens. Rename, transfer and share
 * require device.isOwner() and show a toast otherwise, while volume opens for anyone. onCreate
 * binds the views, reads the device and registers DeviceDeletedReceiver, and onDestroy unregisters
 * it, so the receiver lives as long as the activity. The receiver marks the held device offline,
 * or closes the screen when a deletion broadcast names this device's UUID.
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

public class DeviceManage extends BaseActivity {
    @BindView(R.id.title)
    TextView title;
    /**
     * Assigned once in onCreate from the Intent. The four feature handlers and the receiver all
     * dereference it.
     */
    Device device;
    /**
     * Created together with the activity, so the same instance reaches both registerReceiver and
     * unregisterReceiver.
     */
    DeviceDeletedReceiver deviceReceiver = new DeviceDeletedReceiver();


    public void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_DEVICE_OFFLINE);
        // The deletion action is a literal string, so the broadcast sender must use exactly this
        // text for the filter to match.
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        registerReceiver(deviceReceiver, filter);
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests dark status-bar icons for a light background before the layout is set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.devicemanage);
        ButterKnife.bind(this);

        Intent list = getIntent();
        // The cast relies on Device being Parcelable, and the key must match the one the caller
        // used with putExtra.
        device = (Device) list.getParcelableExtra("DEVICE_EXTRA");

        title.setText(R.string.device_mangement);
        // Registered last, after device is assigned, because the receiver reads it.
        registerActionReceiver();
    }
    @OnClick(R.id.renameDevice)
    void renameDevice() {
        if (device.isOwner()) {
            Intent setting = new Intent(this, RenameDevice.class);
            setting.putExtra("DEVICE_EXTRA", device);
            startActivity(setting);
        } else {
            Toast.makeText(this, R.string.device_setting_warnning, Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs one-to-one with the registration in onCreate. Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        unregisterReceiver(deviceReceiver);
    }

    @OnClick(R.id.openTransfer)
    void openTransfer() {
        if (device.isOwner()) {
            Intent transferIntent = new Intent(this, TransferDeviceActivity.class);
            transferIntent.putExtra("DEVICE_EXTRA", device);
            startActivity(transferIntent);
        } else {
            Toast.makeText(this, R.string.transfer_permission_denied, Toast.LENGTH_LONG).show();
        }

    }
    @OnClick(R.id.openVolume)
    void openVolume() {
        Intent setting = new Intent(this, SettingVolume.class);
        // Volume receives the UUID and the owner flag as separate extras rather than the whole
        // Device, and opens regardless of role.
        setting.putExtra("UUID_EXTRA", device.getUuid());
        setting.putExtra("ROLE_EXTRA", device.isOwner());
        startActivity(setting);
    }
    @OnClick(R.id.selectWayToShare)
    void selectWayToShare() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, ShareDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.not_available, Toast.LENGTH_LONG).show();
        }
    }

    private class DeviceDeletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DoorbellApplication.ACTION_DEVICE_OFFLINE.equals(intent.getAction())) {
                // Writes 0 as the connect state on this activity's Device object only.
                device.setConnectState(0);
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                // The deleted device's UUID arrives under "udid". Comparing it with the held
                // device means deletions of other devices are ignored.
                String deviceUUID = intent.getStringExtra("udid");
                if (device.getUuid().equals(deviceUUID)) {
                    // Notify only when this page is in front; otherwise just close it
                    final Activity preActivity = ActivityStack.getInstance().currentActivity();
                    // Any DeviceManage on top passes this check, not only this instance.
                    if (preActivity == null || !(preActivity instanceof DeviceManage)) {
                        finish();
                    } else {
                        String deicename="";
                        final AlertDialog alertDialog = new AlertDialog.Builder(DeviceManage.this).create();
                        if (DoorbellApplication.SkuInfo != null && DoorbellApplication.SkuInfo.size() > 0) {
                            // A throwaway Device carrying only the UUID acts as the search key and
                            // shadows the field inside this block. indexOf compares it with each
                            // SkuInfo entry through Device.equals. When the result is -1, the name
                            // stays empty and the title shows the warning text alone.
                            Device device = new Device();
                            device.setUuid(deviceUUID);
                            int index = DoorbellApplication.SkuInfo.indexOf(device);
                            if (index >= 0) {
                                deicename = DoorbellApplication.SkuInfo.get(index).getName();
                            }
                        }
                        alertDialog.setTitle(getResources().getString(R.string.device_deleted_warnning) + deicename);
                        // Pressing the button both dismisses the dialog and finishes the activity.
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.i_know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                finish();
                            }
                        });
                        // Taps outside the dialog do not dismiss it, which steers the user to the
                        // button.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            }
        }
    }
}

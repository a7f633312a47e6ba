/*
 * Lets the user choose how to move a doorbell device onto another Wi-Fi network: an access-point
 * route that opens AddDeviceOpenWiFi, or a remote route that opens ChangeDeviceNetworkByRemote.
 * The Device arrives as a parcelable extra and is kept in a field. A receiver, registered in
 * onCreate and unregistered in onDestroy, copies fresh status values into that field whenever a
 * device-list broadcast names the same serial number. Both click handlers read those values at
 * click time, so a newer broadcast can change which route is allowed.
 */
package com.dravivia.doorbell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;

import java.util.ArrayList;

public class ChangeDeviceNetwork extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.mChangeByAPViews)
    RelativeLayout mChangeByAPViews;
    @BindView(R.id.mChangeByAPTips)
    TextView mChangeByAPTips;

    /**
     * Read from the DEVICE_EXTRA extra in onCreate and dereferenced there, so callers must pass
     * it; DeviceListReceiver later overwrites its status fields in place.
     */
    Device device;

    DeviceListReceiver deviceReceiver = new DeviceListReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_change_device_network);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        device = intent.getParcelableExtra("DEVICE_EXTRA");
        title.setText(R.string.change_network);
        btnRight.setVisibility(View.INVISIBLE);
        // Registered before the connect-type check so updates arrive however the screen is laid
        // out; onDestroy unregisters it, so the two calls must stay paired.
        registerActionReceiver();
        // Connect type 1 hides both the AP entry and its tips, which leaves only the remote route
        // on screen.
        if (device.getConnectType() == 1) {
            mChangeByAPViews.setVisibility(View.GONE);
            mChangeByAPTips.setVisibility(View.GONE);

        }
    }

    void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_LIST);
        registerReceiver(deviceReceiver, intentFilter);
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.mChangeByAPViews)
    void changeNetworkByAPMode() {
        // Any status other than 6 opens the AP setup screen in change-network mode, passing the
        // serial as UUID_EXTRA together with the device type; status 6 only shows the
        // device_on_line toast.
        if (device.getStatus() != 6) {
            //通过AP模式配网，跳转到开始配网的界面
            Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
            intent.putExtra(DoorbellApplication.EXTRA_SETUP_MODE, DoorbellApplication.SETUP_MODE_CHANGE_NETWORK);
            intent.putExtra("UUID_EXTRA", device.getSn());
            intent.putExtra(DoorbellApplication.EXTRA_DEVICE_TYPE, device.getDeviceType());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.device_on_line, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.mChangeByRemoteViews)
    void changeNetworkByRemoteMode() {
        // Both conditions must hold, status not 6 and network status 2, or only the
        // offline_diff_nets toast appears; the extras match the AP route so the next screen finds
        // the device by UUID_EXTRA.
        if (device.getStatus() != 6 && device.getNetworkStatus() == 2) {
            //通过远程配网，跳转到输入名称密码界面
            Intent intent = new Intent(this, ChangeDeviceNetworkByRemote.class);
            intent.putExtra(DoorbellApplication.EXTRA_SETUP_MODE, DoorbellApplication.SETUP_MODE_CHANGE_NETWORK);
            intent.putExtra("UUID_EXTRA", device.getSn());
            intent.putExtra(DoorbellApplication.EXTRA_DEVICE_TYPE, device.getDeviceType());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.offline_diff_nets, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(deviceReceiver);
    }

    class DeviceListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DoorbellApplication.ACTION_DEVICE_LIST)) {
                // Copies only network status and status from the first entry whose serial matches
                // the held device, then stops; a missing or empty list leaves the device
                // unchanged.
                ArrayList<Device> list = intent.getParcelableArrayListExtra("devices");
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Device listDev = list.get(i);
                        if (listDev.getSn().equals(device.getSn())) {
                            device.setNetworkStatus(listDev.getNetworkStatus());
                            device.setStatus(listDev.getStatus());
                            return;
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows offline tips for a Device passed under "DEVICE_EXTRA". onCreate gives the toolbar a white
 * background, colours the title, hides the right-hand button and registers DeviceOffLineReceiver
 * for ACTION_DEVICE_STATUS_CHANGED. onDestroy unregisters the receiver.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;

public class DeviceOffLine extends BaseActivity {
    @BindView(R.id.btnToolbar)
    Toolbar btnToolbar;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.title)
    TextView title;
    Device device;
    /**
     * One instance serves both registration and unregistration.
     */
    DeviceOffLine.DeviceOffLineReceiver deviceReceiver = new DeviceOffLine.DeviceOffLineReceiver();

    void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_DEVICE_STATUS_CHANGED);
        registerReceiver(deviceReceiver, filter);
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.offline);
        ButterKnife.bind(this);

        Intent list = getIntent();
        device = (Device) list.getParcelableExtra("DEVICE_EXTRA");
        title.setText(R.string.oflinetips);
        title.setTextColor(getColor(R.color.devicemanage));
        // INVISIBLE keeps the button's space in the layout, unlike GONE, so the title position
        // does not shift.
        btnRight.setVisibility(View.INVISIBLE);
        // getDrawable on a colour resource yields a drawable filled with that colour.
        btnToolbar.setBackground(getDrawable(R.color.white));

        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Removing that call would make this one throw.
        unregisterReceiver(deviceReceiver);
    }

    class DeviceOffLineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}

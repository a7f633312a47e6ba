/*
 * Shows the names of the devices in DoorbellApplication.deviceList and opens DeviceSettingActivity
 * for the tapped row. Each resume refills a private copy and builds the names from it in the same
 * order, so a row's position picks the matching Device.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's devices, opened from the Me tab. A device opens its settings, as the settings
 * button of its card on the home screen does.
 */
public class MyDevicesActivity extends BaseActivity {

    /**
     * A snapshot of the shared list, taken in onResume. The click listener indexes it by position,
     * so it must stay in step with the adapter's names.
     */
    private final List<Device> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_my_devices);
        ((TextView) findViewById(R.id.title)).setText(R.string.my_devices);
        findViewById(R.id.btn_left).setOnClickListener(v -> finish());
        ListView list = findViewById(R.id.device_list);
        list.setEmptyView(findViewById(R.id.empty_view));
        list.setOnItemClickListener((parent, view, position, id) -> openSettings(devices.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The home screen keeps the list current; a rename or a removal shows on return.
        devices.clear();
        if (DoorbellApplication.deviceList != null) {
            devices.addAll(DoorbellApplication.deviceList);
        }
        List<String> names = new ArrayList<>();
        for (Device device : devices) {
            names.add(device.getName());
        }
        ((ListView) findViewById(R.id.device_list)).setAdapter(new ArrayAdapter<>(this, R.layout.item_my_device, R.id.device_name, names));
    }

    private void openSettings(Device device) {
        Intent intent = new Intent(this, DeviceSettingActivity.class);
        intent.putExtra("DEVICE_EXTRA", device);
        // The three update extras go together or not at all. A device with a firmware version and
        // a URL but an empty MCU version gets only DEVICE_EXTRA.
        if (!TextUtils.isEmpty(device.getMcuVersion()) && !TextUtils.isEmpty(device.getFirmwareVersion()) && !TextUtils.isEmpty(device.getDownloadUrl())) {
            intent.putExtra("MCU_VER_EXTRA", device.getMcuVersion());
            intent.putExtra("FIRMWARE_VER_EXTRA", device.getFirmwareVersion());
            intent.putExtra("DOWNLOAD_URL_EXTRA", device.getDownloadUrl());
        }
        startActivity(intent);
    }
}

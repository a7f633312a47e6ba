/*
 * Renames the device from DEVICE_EXTRA. saveName checks the trimmed text, shows a loading dialog
 * and calls DoorbellServerApi. The reply is posted to the UI thread as onRenamed, which dismisses
 * the dialog and, on code 0, renames the matching entries in the app's list and cache, broadcasts,
 * and finishes.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.widget.LoadingDialog;

import java.util.List;

import app.net.callback.DoorbellServerApi;

/**
 * The owner gives the device (DEVICE_EXTRA) a new name. The server keeps it; the open screens
 * hear of it through ACTION_DEVICE_RENAMED ("sn", "name") and the device list reloads.
 */
public class RenameDevice extends BaseActivity {

    Device device;
    EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_device);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");

        ((TextView) findViewById(R.id.activity_title)).setText(R.string.rename_device);
        findViewById(R.id.btn_left).setOnClickListener(v -> finish());
        nameEdit = findViewById(R.id.device_name_et);
        nameEdit.setText(device.getName());
        findViewById(R.id.btn_save_name).setOnClickListener(v -> saveName());
    }

    void saveName() {
        // Trimming means input of only spaces counts as empty. It is refused with a toast and the
        // server is never called.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.device_name_empty, Toast.LENGTH_LONG).show();
            return;
        }
        LoadingDialog.show(this, R.string.loading);
        // The callback is posted with runOnUiThread before it touches views. It uses the name
        // captured here, so later edits to the field don't change what is stored.
        DoorbellServerApi.getInstance().renameDevice(this, device.getSn(), name,
                (code, data) -> runOnUiThread(() -> onRenamed(code, name)));
    }

    private void onRenamed(int code, String name) {
        LoadingDialog.dismiss();
        // Any non-zero code is a failure: the lists stay unchanged and the screen stays open for
        // another try.
        if (code != 0) {
            Toast.makeText(this, R.string.failed_request_server, Toast.LENGTH_LONG).show();
            return;
        }
        rename(DoorbellApplication.deviceList, name);
        rename(DoorbellApplication.deviceCache, name);
        Intent renamed = new Intent(DoorbellApplication.ACTION_DEVICE_RENAMED);
        renamed.putExtra("sn", device.getSn());
        renamed.putExtra("name", name);
        sendBroadcast(renamed);
        // ACTION_DEVICE_CHANGED follows without extras, after the renamed broadcast.
        sendBroadcast(new Intent(DoorbellApplication.ACTION_DEVICE_CHANGED));
        Toast.makeText(this, R.string.rename_succeed, Toast.LENGTH_LONG).show();
        finish();
    }

    private void rename(List<Device> devices, String name) {
        // indexOf finds the entry through Device.equals. A null list or no match (-1) leaves that
        // list alone. The found object is renamed in place, so every reference to it sees the new
        // name.
        int index = devices == null ? -1 : devices.indexOf(device);
        if (index >= 0) {
            devices.get(index).setName(name);
        }
    }
}

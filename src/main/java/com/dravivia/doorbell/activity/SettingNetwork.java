/*
 * Lets the user send a new Wi-Fi name and password to one device, then waits for the device's
 * answer as a broadcast. onCreate reads the device UUID from the launching intent and registers
 * WifiResultReceiver for DoorbellApplication.WIFI_RESULT_ACTION. onDestroy unregisters it, so the
 * receiver lives as long as the activity. save keeps the trimmed name in the wifiName field, shows
 * a loading dialog and calls DeviceApi.changeNetwork. The receiver later dismisses the dialog and
 * reads err_no; only when err_no is 0 does it store wifiName under the UUID and close the screen.
 */
package com.dravivia.doorbell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingNetwork extends BaseActivity {

    @BindView(R.id.ed_wifi_name)
    EditText mWiFiName;
    @BindView(R.id.ed_wifi_psw)
    EditText mWiFiPSW;
    @BindView(R.id.change_input_type)
    ImageView mChangeInputType;

    @BindView(R.id.btn_right)
    Button mRigthBtn;

    @BindView(R.id.title)
    TextView mTitle;

    String deviceUuid;
    String wifiName;
    /**
     * Created with the activity so the very instance registered in onCreate is the one
     * unregistered in onDestroy; unregisterReceiver throws for a receiver that was never
     * registered.
     */
    WifiResultReceiver resultReceiver = new WifiResultReceiver();

    @OnClick(R.id.btn_left)
    void back() {
        this.finish();
    }

    @OnClick(R.id.change_input_type)
    void changeInputType() {
        // Toggles the password field. Any input type other than 0x91 switches to 0x91, so the
        // first tap always lands on 0x91 whatever the layout set.
        if (mWiFiPSW.getInputType() != 0x91) {
            mWiFiPSW.setInputType(0x91);
            mChangeInputType.setImageResource(2131624615);
        } else {
            mWiFiPSW.setInputType(0x81);
            mChangeInputType.setImageResource(2131624613);
        }
        // After the type change the caret is put after the last character of the password; an
        // empty field is skipped because there is nothing to place it after.
        String pswString = mWiFiPSW.getText().toString();
        if (!TextUtils.isEmpty(pswString))
            mWiFiPSW.setSelection(pswString.length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131492963);
        ButterKnife.bind(this);
        // The device the new Wi-Fi goes to, and the key under which its name is stored.
        deviceUuid = getIntent().getStringExtra("UUID_EXTRA");
        mRigthBtn.setText("保存");
        mTitle.setText("更改网络");
        // Registered during onCreate, before the save button can be tapped, so a reply to any save
        // is received while the activity exists.
        registerResultReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultReceiver);
    }

    @OnClick(R.id.btn_right)
    void save() {
        // wifiName lives in a field because the receiver, not this method, persists it once the
        // device confirms. The password is sent as typed, untrimmed and possibly empty; only a
        // blank name stops the request, and in that case nothing is shown to the user.
        wifiName = mWiFiName.getText().toString().trim();
        String wifiPSW = mWiFiPSW.getText().toString();
        if (!TextUtils.isEmpty(wifiName.trim())) {
            LoadingDialog.show(this, 2131820972);
            DeviceApi.changeNetwork(deviceUuid, wifiName.trim(), wifiPSW, FileUtils.createRequestId());
        }
    }

    void registerResultReceiver() {
        IntentFilter resultFilter = new IntentFilter();
        resultFilter.addAction(DoorbellApplication.WIFI_RESULT_ACTION);
        registerReceiver(resultReceiver, resultFilter);
    }

    class WifiResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on this action dismisses the dialog, but one with a missing or empty
            // result is otherwise ignored.
            String resultJ = intent.getStringExtra("result");
            LoadingDialog.dismiss();
            if (!TextUtils.isEmpty(resultJ)) {
                // err_no stays -1 when the JSON can't be parsed or lacks the key, so those replies
                // report failure. For example, {"err_no":0} saves the name and finishes, while
                // {"err_no":3} only shows the failure toast and keeps the screen open for another
                // try.
                int err_no = -1;
                try {
                    JSONObject jsonObject = new JSONObject(resultJ);
                    err_no = jsonObject.getInt("err_no");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (err_no == 0) {
                    DeviceSettingsStore.saveWifiName(SettingNetwork.this, deviceUuid, wifiName);
                    Toast.makeText(SettingNetwork.this, "设置成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(SettingNetwork.this, "设置失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}

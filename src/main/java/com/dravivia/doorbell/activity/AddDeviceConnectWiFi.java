/*
 * Drives the step of device setup where the user must join the doorbell's own Wi‑Fi before
 * entering home network details. onCreate reads the device id, key, name and model from the
 * launching intent and keeps them in fields. When Next is tapped, the current connection is
 * checked by SSID, and only a match opens AddDeviceInputWiFiInfo with those same four values. A
 * shared DoorbellApplication flag is set while this screen exists and cleared in onDestroy.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.BaseActivity;

import java.util.List;
import java.util.Locale;

public class AddDeviceConnectWiFi extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.mDeviceImg)
    ImageView mDeviceImg;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }


    /**
     * Passes on the four values read in onCreate unchanged; this screen is not finished, so it
     * stays on the back stack under the next one.
     */
    private void openInputWiFiInfo() {
        Intent openInputWiFiInfo = new Intent(AddDeviceConnectWiFi.this, AddDeviceInputWiFiInfo.class);
        openInputWiFiInfo.putExtra(DoorbellApplication.KEY_DEVICE_ID,deviceId);
        openInputWiFiInfo.putExtra(DoorbellApplication.KEY_DEVICE_KEY,deviceKey);
        openInputWiFiInfo.putExtra(DoorbellApplication.KEY_DEVICE_NAME,deviceName);
        openInputWiFiInfo.putExtra(DoorbellApplication.KEY_DEVICE_MODEL,deviceModel);
        startActivity(openInputWiFiInfo);
    }

    @OnClick(R.id.bt_next)
    void next() {
        if (isConnectedToDoorbellWiFi()) {
            openInputWiFiInfo();
        } else {
            // The user stays here and can retry Next after switching networks in system settings.
            Toast.makeText(this, R.string.please_connect_wifi, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Assigned in onCreate from the application context, so it is null until then.
     */
    WifiManager wifiManager;

    // When the current SSID is hidden or already names the doorbell, it is looked up
    // again among the configured networks; an undeterminable SSID counts as connected.
    @SuppressLint("MissingPermission")
    private boolean isConnectedToDoorbellWiFi() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String connectedWiFi = "";
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(ssid)) {
                // Placeholders such as "<unknown ssid>" and names without surrounding quotes are
                // treated as unknown and fall through to the configured-network lookup below.
                if ((ssid.startsWith("<") && ssid.endsWith(">")) || !ssid.startsWith("\"") || !ssid.endsWith("\"")) {
                    connectedWiFi = "";
                } else {
                    connectedWiFi = TextUtils.substring(ssid, 1, ssid.length() - 1);
                }
                if (!TextUtils.isEmpty(connectedWiFi)) {
                    if (connectedWiFi.toLowerCase(Locale.US).contains("doorbell")) {
                        connectedWiFi = "";
                    }
                }
            }
            // Example: getSSID gives "\"Doorbell_12\"", which becomes "Doorbell_12", is cleared,
            // and is then resolved again through the matching networkId; if no configured entry
            // matches, it stays empty.
            if (TextUtils.isEmpty(connectedWiFi)) {
                int networkId = wifiInfo.getNetworkId();
                List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
                if (wifiConfigurations != null) {
                    for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                        if (wifiConfiguration.networkId == networkId) {
                            connectedWiFi = wifiConfiguration.SSID;
                        }
                    }
                }
                // Configured SSIDs are usually stored in quotes, so stripping them here lets the
                // later name checks match.
                connectedWiFi = connectedWiFi.replace("\"", "");
            }
        }
        // Covers a null WifiInfo and a failed lookup alike, letting the user continue.
        if (TextUtils.isEmpty(connectedWiFi)) {
            return true;
        }
        String lowerCaseConnectedWiFi = connectedWiFi.toLowerCase(Locale.US);
        // Example: "HomeNet" yields false and the toast, while "BatteryCam_A1" or "MyDoorbell"
        // yields true.
        return lowerCaseConnectedWiFi.contains("doorbell")   || lowerCaseConnectedWiFi.contains("batterycam");
    }

    /**
     * With no body, the system back action does nothing; only btn_left leaves this screen.
     */
    @Override
    public void onBackPressed() {
    }
    private String deviceId;
    private String deviceKey;
    private String deviceName;
    private int deviceModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_connect_wifi);
        ButterKnife.bind(this);
        title.setText(R.string.addWifiPwd);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Intent it = getIntent();
        // Stays true for the life of this activity and is reset in onDestroy.
        DoorbellApplication.isConnectWiFiPageShowing=true;
        deviceId = it.getStringExtra(DoorbellApplication.KEY_DEVICE_ID);
        deviceKey = it.getStringExtra(DoorbellApplication.KEY_DEVICE_KEY);
        deviceName = it.getStringExtra(DoorbellApplication.KEY_DEVICE_NAME);
        // Defaults to 0 when the extra is absent, which keeps the layout's default image.
        deviceModel =it.getIntExtra(DoorbellApplication.KEY_DEVICE_MODEL,0);

        // Any non-zero model shows the battery camera picture.
        if (deviceModel != 0){
            mDeviceImg.setImageResource(R.drawable.device_img_battery_cam_ntpd_200);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoorbellApplication.isConnectWiFiPageShowing=false;
    }

    final int launchMode=1;


    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };
}

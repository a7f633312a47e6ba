/*
 * Shows one step of the add-device flow. onCreate asks for coarse location if it is not yet
 * granted and reads the Wi-Fi info. It also stores the device UID, coordinates, mode and ChildNote
 * passed in by the previous screen, then chooses the picture and title to show. next() forwards
 * those same fields as extras to one of two setup screens, while back() and no() just close this
 * screen. The fields are written only in onCreate, so next() always sends what was read at
 * creation.
 */
package com.dravivia.doorbell.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.ChildNote;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PermissionUtil;

public class AddDeviceNewLEDBlinking extends BaseActivity {

    @BindView(2131296379)
    TextView title;
    @BindView(2131296508)
    ImageButton btnLeft;
    @BindView(2131297599)
    ImageView mImageView;


    /**
     * Filled once in onCreate and passed on unchanged by next(). wifiInfo starts as an empty
     * string but is replaced by FileUtils.getWifiInfo in onCreate.
     */
    private String deviceUid, latitude, longitude, wifiInfo = "";
    private int deviceMode;
    private ChildNote childNote;

    @OnClick(2131296508)
    void back() {
        finish();
    }

    @OnClick(2131296470)
    void no() {
        finish();
    }

    @OnClick(2131296471)
    void next() {
        Intent i = new Intent();
        // Calling equals on the constants means a null deviceUid raises no exception. With no UID
        // extra, both tests are false and the flow goes to AddDeviceConnectWiFi.
        if (DoorbellApplication.SCAN_CONFIG_UID.equals(deviceUid) || DoorbellApplication.SCAN_CONFIG_UID_ALT.equals(deviceUid)) {
            i.setClass(this, AddDeviceInputWiFiInfoForScan.class);
        } else {
            i.setClass(this, AddDeviceConnectWiFi.class);
        }
        i.putExtra(DoorbellApplication.DEVICE_UID_EXTRA, deviceUid);
        i.putExtra(DoorbellApplication.LATITUDE_EXTRA, latitude);
        i.putExtra(DoorbellApplication.LONGITUDE_EXTRA, longitude);
        i.putExtra(DoorbellApplication.WIFI_INFO_EXTRA, wifiInfo);
        i.putExtra(DoorbellApplication.DEVICE_MODE_EXTRA, deviceMode);
        // The ChildNote travels under a literal key rather than a DoorbellApplication constant,
        // the same literal that onCreate reads it back with.
        i.putExtra("CHILDNOTE_EXTRA", childNote);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//将状态栏改为白色，黑色文字
        setContentView(2131492900);
        ButterKnife.bind(this);
        title.setText(2131820658);
        //请求权限
        boolean needsGrant = PermissionUtil.Companion.needsPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // This class does not handle the user's answer to the request; onCreate carries on
        // straight after showing the long toast.
        if (needsGrant) {
            PermissionUtil.Companion.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            Logger.log("isGrant", "isGrant2=" + needsGrant);
            Toast.makeText(this, 2131821284, Toast.LENGTH_LONG).show();
        }
        wifiInfo = FileUtils.getWifiInfo(this);
        Intent intent = getIntent();
        deviceUid = intent.getStringExtra(DoorbellApplication.DEVICE_UID_EXTRA);
        latitude = intent.getStringExtra(DoorbellApplication.LATITUDE_EXTRA);
        longitude = intent.getStringExtra(DoorbellApplication.LONGITUDE_EXTRA);
        deviceMode = intent.getIntExtra(DoorbellApplication.DEVICE_MODE_EXTRA, 0);
        // getSerializableExtra gives null when the extra is absent, which sends the picture choice
        // below into its first branch.
        childNote = (ChildNote) intent.getSerializableExtra("CHILDNOTE_EXTRA");
        boolean iz20 = intent.getBooleanExtra("isZ20", false);
        // There are three outcomes. If there is no ChildNote or no image URL and isZ20 is true, a
        // fixed bitmap is loaded. If there is no ChildNote or no image URL and isZ20 is false,
        // nothing is loaded and mImageView keeps what the layout gives it. Otherwise the pairing
        // image is loaded, although the emptiness test is made on getImageUrl, not
        // getPairingImageUrl.
        if (null == childNote || null == childNote.getImageUrl() || childNote.getImageUrl().isEmpty()) {
            if (iz20) {
                ((RequestBuilder) Glide.with(AddDeviceNewLEDBlinking.this)
                        .asBitmap()
                        .load(2131624846)
                        .centerCrop())
                        .into(mImageView);
            }
        } else {
            ((RequestBuilder) Glide.with(AddDeviceNewLEDBlinking.this)
                    .asBitmap()
                    .load(childNote.getPairingImageUrl())
                    .centerCrop())
                    .into(mImageView);
            // Only when a ChildNote with an image URL is present can this case-sensitive match on
            // "B1" replace the title set earlier in onCreate.
            if (childNote.getModel().equals("B1")) {
                title.setText(2131821352);
            }
        }
    }

}

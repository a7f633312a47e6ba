/*
 * Lets the user switch a device's fill light off or pick auto or a 25, 50, 75 or 100 percent
 * level. onCreate reads the device id from "UUID_EXTRA", takes the starting level from the stored
 * DeviceStatus and marks it on the switch and level images. The level clicks and the switch only
 * change pendingLevel and the marks; save sends pendingLevel with DeviceApi.setFillLight.
 * LightResultReceiver then handles ACTION_FILL_LIGHT_RESULT, and on err_no 0 copies pendingLevel
 * into lightLevel and stores it through DeviceSettingsStore.saveFillLight.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFillLight extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView              mTitle;
    @BindView(R.id.btn_right)
    Button                mRigthBtn;
    @BindView(R.id.switch_fill_light)
    Switch                mSwitch;
    @BindView(R.id.imgv_mode1)
    ImageView             mLEDModeImg1;
    @BindView(R.id.imgv_mode2)
    ImageView             mLEDModeImg2;
    @BindView(R.id.imgv_mode3)
    ImageView             mLEDModeImg3;
    @BindView(R.id.imgv_mode4)
    ImageView             mLEDModeImg4;
    @BindView(R.id.imgv_mode_auto)
    ImageView             mLEDModeImgAuto;
    @BindView(R.id.layout_level)
    LinearLayout          mLevelViews;

    /**
     * Level last confirmed by the device, using the encoding given above the switch statement in
     * onCreate.
     */
    int                   lightLevel            = 0;

    /**
     * Starts at the stored level, or 0 when no stored status exists.
     */
    int                   pendingLevel          = -1;
    /**
     * pendingLevel as it was when the switch went off; for example 50, then off, then on restores
     * pendingLevel to 50.
     */
    int                   levelBeforeOff        = 0;
    String                uuid;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    LightResultReceiver   receiver5             = new LightResultReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_set_light);
        ButterKnife.bind(this);
        registerLightReceiver();
        uuid = getIntent().getStringExtra("UUID_EXTRA");
        mTitle.setText(R.string.activity_device_settings_item_light_title);
        // Turning the switch off selects level 0. Turning it back on restores the level chosen
        // before it was turned off.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    mLevelViews.setVisibility(View.VISIBLE);
                    // When the screen opened with the light off, levelBeforeOff is still 0, so
                    // turning on leaves pendingLevel 0 until a level is tapped.
                    if (pendingLevel == 0) {
                        pendingLevel = levelBeforeOff;
                    }
                } else {
                    mLevelViews.setVisibility(View.GONE);
                    levelBeforeOff = pendingLevel;
                    pendingLevel = 0;
                }
            }
        });
        // With no stored status lightLevel stays 0 and the screen opens with the light off.
        DeviceStatus status = DeviceSettingsStore.getStatus(this, uuid);
        if (status != null) {
            lightLevel = status.getFillLightLevel();
        }
        // Set before the switch calls below: when setChecked(true) fires the listener, it sees the
        // stored nonzero level and leaves it alone.
        pendingLevel = lightLevel;
        // 0 = off, 1 = auto, otherwise the brightness in percent
        switch (lightLevel) {
            case 0:
                mLevelViews.setVisibility(View.GONE);
                mSwitch.setChecked(false);
                break;
            case 1:
                mLevelViews.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                mLEDModeImgAuto.setVisibility(View.VISIBLE);
                break;
            case 25:
                mLevelViews.setVisibility(View.VISIBLE);
                mLEDModeImg1.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                break;
            case 50:
                mLevelViews.setVisibility(View.VISIBLE);
                mLEDModeImg2.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                break;
            case 75:
                mLevelViews.setVisibility(View.VISIBLE);
                mLEDModeImg3.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                break;
            case 100:
                mLevelViews.setVisibility(View.VISIBLE);
                mLEDModeImg4.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        unregisterReceiver(receiver5);
    }

    void registerLightReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_FILL_LIGHT_RESULT);
        registerReceiver(receiver5, filter);
    }

    @OnClick(R.id.img_back)
    void back() {

        finish();
    }

    @OnClick(R.id.btn_right)
    void save() {

        // Sends pendingLevel as it stands, which is 0 when the switch is off; the reply comes back
        // through LightResultReceiver.
        DeviceApi.setFillLight(uuid, pendingLevel);
    }

    @OnClick(R.id.img_mode_level1)
    void setLEDModeLevel1() {

        // Each level click stores its percent in pendingLevel and moves the mark; nothing is sent
        // until save.
        pendingLevel = 25;
        selectLedMode(R.id.img_mode_level1);
    }

    @OnClick(R.id.img_mode_level2)
    void setLEDModeLevel2() {

        pendingLevel = 50;
        selectLedMode(R.id.img_mode_level2);
    }

    @OnClick(R.id.img_mode_level3)
    void setLEDModeLevel3() {

        pendingLevel = 75;
        selectLedMode(R.id.img_mode_level3);
    }

    @OnClick(R.id.img_mode_level4)
    void setLEDModeLevel4() {

        pendingLevel = 100;
        selectLedMode(R.id.img_mode_level4);
    }

    @OnClick(R.id.img_mode_auto)
    void setLEDModeAuto() {

        // 1 is the auto setting in the level encoding.
        pendingLevel = 1;
        selectLedMode(R.id.img_mode_auto);
    }

    /**
     * Hides all five marks, then shows the one that belongs to the clicked view; an id not listed
     * leaves every mark hidden. Click targets are the img_mode_* views, while the marks are the
     * imgv_mode_* images.
     */
    void selectLedMode(int viewId) {

        mLEDModeImgAuto.setVisibility(View.GONE);
        mLEDModeImg1.setVisibility(View.GONE);
        mLEDModeImg2.setVisibility(View.GONE);
        mLEDModeImg3.setVisibility(View.GONE);
        mLEDModeImg4.setVisibility(View.GONE);
        switch (viewId) {
            case R.id.img_mode_auto:
                mLEDModeImgAuto.setVisibility(View.VISIBLE);
                break;
            case R.id.img_mode_level1:
                mLEDModeImg1.setVisibility(View.VISIBLE);
                break;
            case R.id.img_mode_level2:
                mLEDModeImg2.setVisibility(View.VISIBLE);
                break;
            case R.id.img_mode_level3:
                mLEDModeImg3.setVisibility(View.VISIBLE);
                break;
            case R.id.img_mode_level4:
                mLEDModeImg4.setVisibility(View.VISIBLE);
                break;
        }
    }

    class LightResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String res = intent.getStringExtra("result");
            // Starts at -1 so a parse failure falls into the failure branch.
            int err = -1;
            // Dismissed before the result is checked, so the dialog closes even when the result is
            // empty.
            LoadingDialog.dismiss();
            // An empty result gives no toast and changes nothing.
            if (!TextUtils.isEmpty(res)) {
                try {
                    JSONObject json = new JSONObject(res);
                    err = json.getInt("err_no");
                    if (err == 0) {
                        lightLevel = pendingLevel;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (err == 0) {
                    // The stored level is pendingLevel, equal to lightLevel after the assignment
                    // above, so reopening the screen shows it.
                    DeviceSettingsStore.saveFillLight(SettingFillLight.this, uuid, -1, pendingLevel);
                    Toast.makeText(SettingFillLight.this, R.string.set_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SettingFillLight.this, R.string.set_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}

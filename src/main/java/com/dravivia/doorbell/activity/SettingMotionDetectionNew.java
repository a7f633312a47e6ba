/*
 * Shows a motion-detection level on a vertical scale, mirrors it as a sector in a zone view, and
 * sends a new level to the device. onCreate binds the views, reads the Device from the intent and
 * calls initViews. initViews decodes the stored PIR value from preferences, with the device's PIR
 * value as fallback. Scale changes pass through setLevel. saveProperty sends level << 8 through
 * DeviceApi.setProperty and keeps it in pendingProperty. SaveResultReceiver handles the result
 * broadcast and, on err_no 0, writes pendingProperty to preferences and the local property. The
 * receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;


import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneView;
import com.dravivia.doorbell.widget.SectorZoneView.SectorZoneBuilder;
import com.dravivia.doorbell.widget.VerticalScaleView;
import com.dravivia.doorbell.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMotionDetectionNew extends BaseActivity {

    @BindView(R.id.btnRight)
    Button mBtnRight;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.detectLevelTitle)
    TextView mDetectLevelTitle;
    @BindView(R.id.action_view)
    RelativeLayout mActionViews;
    @BindView(R.id.motionZone)
    MotionDetectionZoneView mZoneView;
    @BindView(R.id.startTips)
    TextView mScaleViewStartTips;
    @BindView(R.id.endTips)
    TextView mScaleViewEndTips;
    @BindView(R.id.scaleView)
    VerticalScaleView mScaleView;

    @BindView(R.id.set_view)
    RelativeLayout mSetViews;
    @BindView(R.id.tips)
    TextView mTips;
    @BindView(R.id.tvDes_1)
    TextView mTVDes1;

    /**
     * Level currently chosen on the scale. saveProperty turns maxLevel into 0 before sending.
     */
    int level = 0;
    /**
     * Level last confirmed by the device or read from preferences. A request is sent only when
     * level differs from it.
     */
    int savedLevel = 0;
    /**
     * Number of scale steps. It is the size passed to SectorZoneBuilder.build and the level that
     * means detection off.
     */
    int maxLevel = 26;

    /**
     * Sectors looked up by level - 1, giving the start and end angles drawn by mZoneView.
     */
    SectorZoneBuilder.Sector[] zoneSectors;

    SaveResultReceiver resultReceiver = new SaveResultReceiver();

    Device device;

    @OnClick
    void back() {
        finish();
    }

    /**
     * Must run after ButterKnife.bind and after device is set, since it uses the bound views and
     * the device's id, PIR value and editability.
     */
    private void initViews() {
        title.setText(R.string.pir_setting_title);
        mScaleViewStartTips.setText(String.format(getResources().getString(R.string.scale_tips), "1"));
        mScaleViewEndTips.setText(String.format(getResources().getString(R.string.scale_tips), "" + maxLevel));
        zoneSectors = new SectorZoneBuilder().build(maxLevel);

        // The zone view gets half of the first screen dimension as width and the whole of it as
        // height; a first dimension of 1080 gives 540 by 1080.
        int[] screenSize = DisplayUtils.getScreenSize(this);
        int width = screenSize[0] / 2;
        int height = screenSize[0];

        RelativeLayout.LayoutParams beeViewParams = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        beeViewParams.width = width;
        beeViewParams.height = height;
        mZoneView.setLayoutParams(beeViewParams);

        // Values 1..3 are legacy presets (thirds of the range); otherwise the level is stored in the upper bits
        savedLevel = PrefsUtils.getInt(this, "DEVICE_PIR_" + device.getDeviceId(), device.getPir() << 8);
        // With no stored value, the default is the device's PIR value shifted left by 8, which
        // decodes back to that PIR value. With maxLevel 26: 1 gives 8, 2 gives 52/3 = 17, 3 gives
        // 26, and 2560 (10 << 8) gives 10.
        if (savedLevel == 1)
            savedLevel = maxLevel/3;
        else if (savedLevel == 2)
            savedLevel = maxLevel*2/3;
        else if (savedLevel == 3)
            savedLevel = maxLevel;
        else
            savedLevel = savedLevel >> 8;

        // level takes the decoded value before the clamping below; only savedLevel is limited to
        // 0..maxLevel.
        level = savedLevel;
        if (savedLevel > maxLevel) {
            savedLevel = maxLevel;
        }
        if (savedLevel < 0) {
            savedLevel = 0;
        }

        // Sector index for the decoded level, or 0 when savedLevel is 0.
        int viewIndex = savedLevel - 1 >= 0 ? savedLevel - 1 : 0;

        // Level 0 (detection off) is shown at the far end of the scale
        if (savedLevel == 0) {
            savedLevel = maxLevel;
            viewIndex = maxLevel - 1;
        }
        mZoneView.setSector(zoneSectors[viewIndex].startAngle, zoneSectors[viewIndex].endAngle);
        mScaleView.setMin(0);
        mScaleView.setMax(maxLevel);
        mScaleView.setValue(savedLevel);
        mScaleView.setInterval(5);
        mScaleView.setTextOffset(20);

        // A non-editable device is shown read-only: the scale ignores touch, the save button is
        // removed and mTips appears.
        if(!device.isEditable()){
            mScaleView.setTouchable(false);
            mBtnRight.setVisibility(View.GONE);
            mTips.setVisibility(View.VISIBLE);
        }

        // Uses level rather than savedLevel, so a stored 0 reads as closed while the scale sits at
        // maxLevel.
        updateLevelDescription(level);

        // Every scale change goes through setLevel, which keeps level, the sector and the
        // description in step.
        mScaleView.setSetValueCallBack(i -> setLevel(i));
        mBtnRight.setText(R.string.save);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.motion_detection_setting_new);
        ButterKnife.bind(this);

        // getParcelableExtra gives null when DEVICE_EXTRA is absent, and the getModel call then
        // throws NullPointerException.
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        if(DoorbellApplication.isPirSupported(device.getModel())){
            maxLevel = 26;
        }
        initViews();
        registerResultReceiver();
    }

    /**
     * Pairs with registerResultReceiver. unregisterReceiver throws for a receiver that is not
     * registered, so the two calls must stay matched.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultReceiver);
    }

    /**
     * Clamps to 1..maxLevel so value - 1 is a valid sector index; for example, a scale value of 0
     * becomes 1 and shows the first sector.
     */
    private void setLevel(int value) {
        if (value < 1) value = 1;
        if (value > maxLevel) value = maxLevel;
        mZoneView.setSector(zoneSectors[value - 1].startAngle, zoneSectors[value - 1].endAngle);
        level = value;
        updateLevelDescription(value);
    }

    /**
     * maxLevel or 0 shows the closed text with an empty title; 1..8 is high, 9..15 normal, and 16
     * up to maxLevel - 1 low. A level of 12, for example, shows normal.
     */
    private void updateLevelDescription(int level) {
        if (level >= maxLevel || level == 0) {
            mTVDes1.setText(R.string.motion_detection_closed);
            mDetectLevelTitle.setText("");
        } else {
            if (level <= 8) {
                mTVDes1.setText(R.string.motion_detection_high);
                mDetectLevelTitle.setText(getResources().getString(R.string.high) + " - ");
            } else if (level <= 15) {
                mTVDes1.setText(R.string.motion_detection_normal);
                mDetectLevelTitle.setText(getResources().getString(R.string.normal) + " - ");
            } else {
                mTVDes1.setText(R.string.motion_detection_low);
                mDetectLevelTitle.setText(getResources().getString(R.string.low) + " - ");
            }
        }
    }

    /**
     * Encoded value of the last request; the receiver stores exactly this value on success.
     */
    int pendingProperty = 0;

    @OnClick
    void saveProperty() {
        // The maximum level means detection off, which the device stores as 0
        if (level == maxLevel) {
            level = 0;
        }
        // An unchanged level sends nothing and shows neither the dialog nor a toast. Level 10 is
        // sent as 10 << 8 = 2560.
        if (savedLevel != level) {
            LoadingDialog.show(this, R.string.waiting);
            pendingProperty = level << 8;
            DeviceApi.setProperty(device.getDeviceId(), "PIR", pendingProperty);
        }
    }

    /**
     * Every ACTION_SET_PROPERTY_RESULT broadcast reaches SaveResultReceiver while this activity is
     * alive.
     */
    void registerResultReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_SET_PROPERTY_RESULT);
        registerReceiver(resultReceiver, intentFilter);
    }

    /**
     * Reads the outcome from the err_no field of the JSON carried in the "result" extra, and
     * dismisses the loading dialog on every broadcast.
     */
    class SaveResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            LoadingDialog.dismiss();
            // errNo stays -1 when parsing fails or err_no is missing, which leads to the fail
            // toast. An empty or missing result skips both toasts.
            int errNo = -1;
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    errNo = jsonObject.getInt("err_no");
                    if(errNo == 0){
                        // Recording the confirmed level means a second save of the same level
                        // sends nothing.
                        savedLevel = level;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(errNo == 0){
                    // Stored under the same key initViews reads, so reopening the screen decodes
                    // this value with >> 8.
                    PrefsUtils.putInt(SettingMotionDetectionNew.this, "DEVICE_PIR_" + device.getDeviceId(), pendingProperty);
                    DeviceApi.updateLocalProperty(device.getDeviceId(), "PIR", pendingProperty);
                    Toast.makeText(SettingMotionDetectionNew.this, R.string.success, Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(SettingMotionDetectionNew.this, R.string.fail, Toast.LENGTH_LONG).show();
                }

            }
        }
    }
}

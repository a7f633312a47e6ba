/*
 * Lets the user turn a device's motion detection off or choose low, middle or high sensitivity.
 * setupViews reads the stored PIR level (0 off, 1 to 3 low to high) and shows it through the
 * switch and a seek bar snapped to 0, 50 or 100, with setLevelUi marking the chosen band.
 * saveProperty maps the switch and bar back to 0 to 3 and sends it with DeviceApi.setProperty
 * under the "PIR" key unless it equals the stored level. MotionResultReceiver handles
 * ACTION_MOTION_DETECTION_RESULT and, on err_no 0, commits the level, stores it and reports it
 * with DeviceApi.updateProperty.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;


import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMotionDetection extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView              title;
    @BindView(R.id.btn_right)
    Button                mBtnRight;
    @BindView(R.id.switch_fill_light)
    Switch                mSwitch;
    @BindView(R.id.tv_motion_detection_value)
    TextView              mDetectionValueTV;
    @BindView(R.id.layout_sensor)
    RelativeLayout        mSetViews;
    @BindView(R.id.tips_layout)
    LinearLayout          mTipViews;
    
    @BindView(R.id.sb_sensor)
    SeekBar               mSB;
    @BindView(R.id.tv_low_sensitivity_des)
    TextView              mTVDes1;
    @BindView(R.id.imgv_low)
    ImageView             mImgLevel1;
    @BindView(R.id.tv_middle_sensitivity_des)
    TextView              mTVDes2;
    @BindView(R.id.imgv_middle)
    ImageView             mImgLevel2;
    @BindView(R.id.tv_high_sensitivity_des)
    TextView              mTVDes3;
    @BindView(R.id.imgv_high)
    ImageView             mImgLevel3;

    @BindView(R.id.tv_tips)
    TextView              mTips;

    /**
     * From the "DEVICE_EXTRA" extra; setupViews dereferences it at once.
     */
    Device                device;

    /**
     * Last confirmed PIR level; stays 0 when no stored status exists.
     */
    int                   level                 = 0;
    /**
     * Computed from the switch and bar in saveProperty and committed to level only on a successful
     * result.
     */
    int                   pendingLevel          = 0;

    MotionResultReceiver  receiver6             = new MotionResultReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_motion_detection);
        ButterKnife.bind(this);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        setupViews();
        registerMotionReceiver();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        unregisterReceiver(receiver6);
    }

    void registerMotionReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_MOTION_DETECTION_RESULT);
        registerReceiver(receiver6, filter);
    }

    private void setupViews() {

        title.setText(R.string.activity_device_settings_item_motion_detection_title);
        DeviceStatus status = DeviceSettingsStore.getStatus(this, device.getUdid());
        // Without a stored status the switch, bar and marks keep their layout state.
        if (status != null) {
            level = status.getPirLevel();
            if (level == 0) {
                // The switch listener is attached further down, so these setChecked calls don't
                // run it; the views are hidden here directly.
                mSwitch.setChecked(false);
                mDetectionValueTV.setVisibility(View.GONE);
                mSetViews.setVisibility(View.GONE);
                mTipViews.setVisibility(View.GONE);
            } else {
                mSwitch.setChecked(true);
                // Level 1 maps to progress 0, 2 to 50, and any other nonzero value to 100; the bar
                // listener is not attached yet, so setProgress inside setLevelUi triggers nothing.
                if (level == 1)
                    setLevelUi(0, true);
                else if (level == 2)
                    setLevelUi(50, true);
                else
                    setLevelUi(100, true);
            }
        }
        mBtnRight.setText(R.string.save);
        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // On release the bar snaps to its band, for example 40 to 50.
                int p = seekBar.getProgress();
                setLevelUi(p, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // During a drag only the label, marks and colors follow; the bar keeps the
                // finger's position until release.
                setLevelUi(progress, false);
            }
        });
        // Turning the switch on or off only shows or hides the level views; nothing is sent until
        // save.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    mDetectionValueTV.setVisibility(View.VISIBLE);
                    mSetViews.setVisibility(View.VISIBLE);
                    mTipViews.setVisibility(View.VISIBLE);
                } else {
                    mDetectionValueTV.setVisibility(View.GONE);
                    mSetViews.setVisibility(View.GONE);
                    mTipViews.setVisibility(View.GONE);
                }
            }
        });
        // A non-editable device gets a read-only screen: no save button, disabled bar and switch,
        // and the tip shown.
        if (!device.isEditable()) {
            mBtnRight.setVisibility(View.GONE);
            mSB.setEnabled(false);
            mSwitch.setEnabled(false);
            mTips.setVisibility(View.VISIBLE);
        }
    }

    // shows the sensitivity band of the progress; snaps the bar to it when flag is set
    private void setLevelUi(int p, boolean flag) {

        // Bands are 0 to 33 low, 34 to 65 middle, and 66 and up high, matching saveProperty; the
        // chosen band is shown in the label, its image and the red description color.
        if (p <= 33) {
            mDetectionValueTV.setText(R.string.detection_tip1);
            mImgLevel1.setVisibility(View.VISIBLE);
            mImgLevel2.setVisibility(View.GONE);
            mImgLevel3.setVisibility(View.GONE);
            mTVDes1.setTextColor(getResources().getColor(R.color.app_red));
            mTVDes2.setTextColor(getResources().getColor(R.color.light_gray));
            mTVDes3.setTextColor(getResources().getColor(R.color.light_gray));
            if (flag) {
                mSB.setProgress(0);
            }
        } else if (p > 33 && p < 66) {
            mDetectionValueTV.setText(R.string.detection_tip2);
            mImgLevel1.setVisibility(View.GONE);
            mImgLevel2.setVisibility(View.VISIBLE);
            mImgLevel3.setVisibility(View.GONE);
            mTVDes1.setTextColor(getResources().getColor(R.color.light_gray));
            mTVDes2.setTextColor(getResources().getColor(R.color.app_red));
            mTVDes3.setTextColor(getResources().getColor(R.color.light_gray));

            if (flag) {
                mSB.setProgress(50);
            }

        } else {
            mDetectionValueTV.setText(R.string.detection_tip3);
            mImgLevel1.setVisibility(View.GONE);
            mImgLevel2.setVisibility(View.GONE);
            mImgLevel3.setVisibility(View.VISIBLE);
            mTVDes1.setTextColor(getResources().getColor(R.color.light_gray));
            mTVDes2.setTextColor(getResources().getColor(R.color.light_gray));
            mTVDes3.setTextColor(getResources().getColor(R.color.app_red));

            if (flag) {
                mSB.setProgress(100);
            }
        }
    }

    @OnClick(R.id.img_back)
    void back() {

        finish();
    }

    @OnClick(R.id.btn_right)
    void saveProperty() {

        // With the switch off the bar position is ignored and 0 is sent.
        if (!mSwitch.isChecked()) {
            pendingLevel = 0;
        } else {
            int p = mSB.getProgress();
            // Same band limits as setLevelUi; for example progress 50 gives 2 and progress 100
            // gives 3.
            if (p <= 33) {
                pendingLevel = 1;
            } else if (p > 33 && p < 66) {
                pendingLevel = 2;
            } else {
                pendingLevel = 3;
            }
        }
        // No request when nothing changed; for example stored level 2 with the bar at 50 returns
        // here without a dialog.
        if (level == pendingLevel) {
            return;
        }
        // The dialog stays up until MotionResultReceiver dismisses it.
        LoadingDialog.show(this, R.string.loading_pls);
        DeviceApi.setProperty(device.getUdid(), "PIR", pendingLevel);
    }

    class MotionResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String res = intent.getStringExtra("result");
            // -1 until parsed, so malformed JSON or a missing err_no counts as failure.
            int err = -1;
            // Dismissed first, so even an empty result closes the dialog.
            LoadingDialog.dismiss();
            // An empty result ends here with no toast and level unchanged.
            if (!TextUtils.isEmpty(res)) {
                try {
                    JSONObject json = new JSONObject(res);
                    err = json.getInt("err_no");
                    if (err == 0) {
                        level = pendingLevel;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (err == 0) {
                    // level now equals pendingLevel, so the stored value, the property update and
                    // the next skip check agree.
                    DeviceSettingsStore.savePirLevel(SettingMotionDetection.this, device.getUdid(), level);
                    DeviceApi.updateProperty(device.getUdid(), "PIR", pendingLevel);
                    Toast.makeText(SettingMotionDetection.this, R.string.set_success, Toast.LENGTH_LONG).show();
                } else {
                    // On failure level keeps its old value, so the same choice can be saved again.
                    Toast.makeText(SettingMotionDetection.this, R.string.set_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}

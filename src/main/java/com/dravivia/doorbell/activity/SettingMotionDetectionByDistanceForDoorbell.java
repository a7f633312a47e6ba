/*
 * Lets the user pick a motion-detection distance level for a doorbell on a three-step vertical
 * scale and an alert duration from a slide-up list, then sends the level and keeps both locally
 * once the device accepts. onCreate binds views, takes the Device from the intent, restores level
 * and duration from prefs in initViews, and registers ResultReceiver until onDestroy.
 * onLevelChanged turns scale positions into pendingLevel, the list handlers set durationSeconds,
 * and saveProperty sends pendingLevel << 8 as "PIR". ResultReceiver promotes the pending values to
 * saved ones only when the reply's err_no is 0.
 */
package com.dravivia.doorbell.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.dravivia.doorbell.widget.SectorZoneView.SectorZoneBuilder;
import com.dravivia.doorbell.widget.VerticalScaleViewByDistanceForDoorbell;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMotionDetectionByDistanceForDoorbell extends BaseActivity {

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.btn_right)
    Button mBtnRight;

    @BindView(R.id.tv_des)
    TextView mDetectLevelTitle;

    @BindView(R.id.tv_des_1)
    TextView mTVDes1;

    @BindView(R.id.zoneView)
    MotionDetectionZoneViewByDistanceForDoorbell mZoneView;

    @BindView(R.id.actionViews)
    RelativeLayout mActionViews;

    @BindView(R.id.setViews)
    RelativeLayout mSetViews;

    @BindView(R.id.scale)
    VerticalScaleViewByDistanceForDoorbell mScaleView;

    @BindView(R.id.scale_start)
    TextView mScaleViewStartTips;

    @BindView(R.id.scale_end)
    TextView mScaleViewEndTips;

    @BindView(R.id.tv_tips)
    TextView mTips;

    @BindView(R.id.relativeLayout_alert_switch)
    RelativeLayout mRelativeLayoutAlertSwitch;

    @BindView(R.id.textV_alert_views)
    TextView mAlertViewsValue;

    @BindView(R.id.relativeLayout_alert_views)
    RelativeLayout mRelativeLayoutAlertViews;

    @BindView(R.id.relativeLayout_alert_views_content)
    RelativeLayout mRelativeLayoutAlertViewsContent;

    @BindView(R.id.img_alert_closed)
    ImageView mAlertViewsClosed;

    @BindView(R.id.img_alert_2)
    ImageView mAlertViews2;

    @BindView(R.id.img_alert_5)
    ImageView mAlertViews5;

    @BindView(R.id.img_alert_10)
    ImageView mAlertViews10;

    /**
     * Comes from the "DEVICE_EXTRA" extra; its id names both prefs keys and the request target,
     * and its PIR level and edit permission set up the screen.
     */
    Device device;

    /**
     * Listens for ACTION_DEVICE_PROPERTY_RESULT between onCreate and onDestroy.
     */
    ResultReceiver resultReceiver = new ResultReceiver();

    /**
     * savedLevel is the last confirmed level and pendingLevel is the one on screen. Save sends
     * when they differ or when the duration has changed.
     */
    int savedLevel = 0;
    /**
     * Confirmed duration in seconds, loaded from prefs and updated after a successful save.
     */
    int savedDuration = 0;
    int pendingLevel = 0;
    /**
     * Duration picked in the list; the handlers set only 0, 120, 300 or 600.
     */
    private int durationSeconds = 0;

    /**
     * Packed level sent by the last save (level 15 gives 3840); the receiver writes this value on
     * success.
     */
    int pendingPirValue = 0;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_motion_detection_setting_by_distance_for_doorbell);

        ButterKnife.bind(this);

        device = getIntent().getParcelableExtra("DEVICE_EXTRA");

        // Saved values are loaded before the receiver can deliver a result.
        initViews();
        registerResultReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(resultReceiver);
    }

    private void initViews(){
        title.setText(R.string.action_more_set_motion_detection);

        mScaleViewStartTips.setText(String.format(getResources().getString(R.string.warn_object_distance), "1"));
        mScaleViewEndTips.setText(String.format(getResources().getString(R.string.warn_object_distance), "15"));

        SectorZoneBuilder sectorZoneBuilder = new SectorZoneBuilder();

        int[] screensize = DisplayUtils.getScreenSize(this);
        ViewGroup.LayoutParams params = mZoneView.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)params;
        // Zone view becomes half of screensize[0] wide and screensize[0] tall, e.g. 720 gives 360
        // by 720; the cast needs a RelativeLayout parent.
        layoutParams.width = screensize[0] / 2;
        layoutParams.height = screensize[0];
        mZoneView.setLayoutParams(layoutParams);

        // Fallback used only without a stored value: device PIR level 3 gives 1, 2 gives 5, 1
        // gives 15, anything else 0. No PIR level maps to 10 here.
        int defaultSensity = 1;
        if (device.getPirLevel() == 3){
            defaultSensity = 1;
        }else {
            if (device.getPirLevel() == 2) {
                defaultSensity = 5;
            } else if (device.getPirLevel() == 1) {
                defaultSensity = 15;
            } else {
                defaultSensity = 0;
            }
        }
        //需要根据设备PIR状态来初始化
        String key = "DEVICE_PIR_" + device.getDeviceId();
        // The fallback is packed like stored values, so PIR level 1 gives 15 << 8 = 3840, decoding
        // back to 15.
        int pirStatus =  PrefsUtils.getInt(this, key, defaultSensity << 8);
        String durationKey = "DEVICE_PIR_DURATION_" + device.getDeviceId();
        // Both start from the same stored duration, so the list alone does not make Save send.
        durationSeconds = savedDuration = PrefsUtils.getInt(this, durationKey, 0);

        // The level sits above the low 8 bits; dividing out gives it and the clamp keeps it in
        // 0..15, so a stored 5120 yields 20, clamped to 15.
        savedLevel = pirStatus >> 8;
        if (savedLevel > 15){
            savedLevel = 15;
        }

        if (savedLevel < 0){
            savedLevel = 0;
        }
        pendingLevel = savedLevel;
        mZoneView.setPIRDistanceValue(pendingLevel);

        mScaleView.setMin(0);
        mScaleView.setMax(2);
        Logger.d(">>>>>OriginalPIR:", savedLevel + "_mPIRDurationToSet=" + durationSeconds);
        // Three positions: 15 gives 2, 5 to 14 give 1, 0 to 4 give 0. A stored 10 therefore shows
        // at position 1 next to the des_4 text.
        mScaleView.setValue(savedLevel >= 15 ? 2 : (savedLevel >= 5 ? 1 : 0));

        // Read-only users get a scale that ignores touch, a hidden Save button and a visible tip.
        if (!device.hasEditPermission()) {
            mScaleView.setTouchable(false);
            mBtnRight.setVisibility(View.GONE);
            mTips.setVisibility(View.VISIBLE);
        }

        updateLevelDescription(pendingLevel);
        mScaleView.setSetValueCallBack(val -> {
            onLevelChanged(val);
        });

        mBtnRight.setText(R.string.action_save);

        updateAlertSelection();
    }

    /**
     * Clamps to 0..2 and maps position 0 to level 1, 1 to 5 and 2 to 15, so this screen never
     * produces 10 and a saved 0 turns into 1 once the user settles on position 0. The zone view
     * and description follow the new level.
     */
    private void onLevelChanged(int val) {
        if (val < 0){
            val = 0;
        }

        if (val > 2){
            val = 2;
        }

        if (val == 0){
            pendingLevel = 1;
        }else if (val == 1){
            pendingLevel = 5;
        }else if (val == 2){
            pendingLevel = 15;
        }else if (val == 3){
            pendingLevel = 0;
        }

        mZoneView.setPIRDistanceValue(pendingLevel);
        updateLevelDescription(pendingLevel);
    }

    /**
     * Content slides 330 dp down in 200 ms as the overlay fades to 0.2; the overlay becomes GONE
     * at the end of the slide.
     */
    private void hideAlertViews(){
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator = ObjectAnimator.ofFloat(mRelativeLayoutAlertViewsContent, "translationY", 0.0f, DisplayUtils.dp2px(SettingMotionDetectionByDistanceForDoorbell.this, 330.0f));
        objectAnimator.setDuration(200);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                mRelativeLayoutAlertViews.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });

        ObjectAnimator objectAnimator2 = new ObjectAnimator();
        objectAnimator2 = ObjectAnimator.ofFloat(mRelativeLayoutAlertViews, "alpha", 1.0f, 0.2f);
        objectAnimator2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        objectAnimator2.setDuration(200);
        objectAnimator2.start();
    }

    /**
     * Overlay is visible immediately, then the content slides up to 0 and the overlay fades back
     * to 1 over 200 ms.
     */
    private void showAlertViews(){
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator = ObjectAnimator.ofFloat(mRelativeLayoutAlertViewsContent, "translationY", DisplayUtils.dp2px(SettingMotionDetectionByDistanceForDoorbell.this, 330.0f), 0.0f);
        objectAnimator.setDuration(200);
        objectAnimator.start();
        mRelativeLayoutAlertViews.setVisibility(View.VISIBLE);

        ObjectAnimator objectAnimator2 = new ObjectAnimator();
        objectAnimator2 = ObjectAnimator.ofFloat(mRelativeLayoutAlertViews, "alpha", 0.2f, 1.0f);
        objectAnimator2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        objectAnimator2.setDuration(200);
        objectAnimator2.start();
    }

    /**
     * Exactly one check mark shows for 0, 120, 300 or 600; other values show none and keep the
     * label for 0.
     */
    private void updateAlertSelection(){
        mAlertViewsClosed.setVisibility(durationSeconds == 0?View.VISIBLE:View.GONE);
        mAlertViews2.setVisibility(durationSeconds == 120?View.VISIBLE:View.GONE);
        mAlertViews5.setVisibility(durationSeconds == 300?View.VISIBLE:View.GONE);
        mAlertViews10.setVisibility(durationSeconds == 600?View.VISIBLE:View.GONE);

        String alertShowContent = "关闭";
        if (durationSeconds == 120){
            alertShowContent = "2分钟";
        }else if (durationSeconds == 300){
            alertShowContent = "5分钟";
        }else if (durationSeconds == 600){
            alertShowContent = "10分钟";
        }

        mAlertViewsValue.setText(alertShowContent);
    }

    /**
     * 0 selects des_1, 1 selects des_2, 5 or 10 select des_4, and all other levels such as 15
     * select des_3.
     */
    private void updateLevelDescription(int levelVal){
        if (levelVal == 0){
            mTVDes1.setText(R.string.warn_use_object_detection_des_1);
        }else if (levelVal == 1){
            mTVDes1.setText(R.string.warn_use_object_detection_des_2);
        }else if (levelVal == 5){
            mTVDes1.setText(R.string.warn_use_object_detection_des_4);
        }else if (levelVal == 10){
            mTVDes1.setText(R.string.warn_use_object_detection_des_4);
        }else{
            mTVDes1.setText(R.string.warn_use_object_detection_des_3);
        }
    }

    void registerResultReceiver(){
        IntentFilter mActionReceiver = new IntentFilter();
        mActionReceiver.addAction(DoorbellApplication.ACTION_DEVICE_PROPERTY_RESULT);
        registerReceiver(resultReceiver, mActionReceiver);
    }

    @OnClick
    void back(){
        finish();
    }

    @OnClick
    void saveProperty(){
        // An unchanged screen sends no request and shows no dialog. The request carries only the
        // packed level, e.g. 5 sends 1280; the duration is stored by the receiver when the reply
        // succeeds.
        if (savedLevel != pendingLevel || savedDuration != durationSeconds){
            pendingPirValue = pendingLevel << 8;
            LoadingDialog.show(this, R.string.progress_save_setting);
            DeviceApi.setProperty(device.getDeviceId(), "PIR", pendingPirValue);
        }
    }

    /**
     * Duration taps update only the screen and close the list; saving needs the Save button and a
     * successful reply.
     */
    @OnClick
    void clickAlertClosed(){
        durationSeconds = 0;
        updateAlertSelection();

        hideAlertViews();
    }

    @OnClick
    void clickAlert2(){
        durationSeconds = 120;
        updateAlertSelection();

        hideAlertViews();
    }

    @OnClick
    void clickAlert5(){
        durationSeconds = 300;
        updateAlertSelection();

        hideAlertViews();
    }

    @OnClick
    void clickAlert10(){
        durationSeconds = 600;
        updateAlertSelection();

        hideAlertViews();
    }

    @OnClick
    void clickAlertViewsBG(){
        hideAlertViews();
    }

    @OnClick
    void clickAlertCancel(){
        hideAlertViews();
    }

    /**
     * Toggles the list based on the overlay's current visibility.
     */
    @OnClick
    void clickAlertSwitchView(){
        if (mRelativeLayoutAlertViews.getVisibility() == View.VISIBLE){
            hideAlertViews();
        }else{
            showAlertViews();
        }
    }


    class ResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result_json = intent.getStringExtra("result");
            // Any broadcast closes the dialog; an empty result then does nothing further.
            LoadingDialog.dismiss();
            if (!TextUtils.isEmpty(result_json)) {
                // -1 keeps parse failures and a missing "err_no" on the failure toast.
                int err_no = -1;
                try {
                    JSONObject  result = new JSONObject(result_json);
                    err_no = result.getInt("err_no");
                    if (err_no == 0){
                        savedLevel = pendingLevel;
                        savedDuration = durationSeconds;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Writes the packed level and the duration under the keys initViews reads and
                // updates the local property copy, so a reopened screen shows the confirmed
                // settings.
                if (err_no == 0) {
                    String key = "DEVICE_PIR_" + device.getDeviceId();
                    PrefsUtils.putInt(SettingMotionDetectionByDistanceForDoorbell.this, key, pendingPirValue);

                    String durationKey = "DEVICE_PIR_DURATION_" + device.getDeviceId();
                    PrefsUtils.putInt(SettingMotionDetectionByDistanceForDoorbell.this, durationKey, durationSeconds);

                    DeviceApi.updateLocalProperty(device.getDeviceId(), "PIR", pendingPirValue);
                    Toast.makeText(SettingMotionDetectionByDistanceForDoorbell.this, R.string.result_setting_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SettingMotionDetectionByDistanceForDoorbell.this, R.string.result_setting_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}

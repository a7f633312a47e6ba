/*
 * Lets the user view and change a doorbell's PIR detection distance and its ring/motion
 * notification switches. After the views are bound, onActivityCreated runs j(), which reads the
 * Device from the activity intent, applies capability flags and then calls loadSettings, which
 * turns the device's PIR level or a stored per-device value into a level clamped to 0..15. The
 * slider and detection switch change only selectedLevel. The level is sent when the owning
 * activity calls the save callback, and PirSettingReceiver confirms or forwards the result from
 * broadcasts. Notification switches are sent on their own after a one-second delay, and a failed
 * reply puts them back to previousMode.
 */
package com.dravivia.doorbell.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewForDistance;
import com.dravivia.doorbell.widget.VerticalScaleViewNew;
import com.dravivia.doorbell.widget.LoadingDialog;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPIRForDistanceLevel4Frag extends Fragment {
    @BindView(R.id.detection_switch)  Switch mSwitchDetection;
    @BindView(R.id.notity_switch_ring)  Switch mSwitchRing;
    @BindView(R.id.notity_switch_motion)  Switch mSwitchMotion;

    @BindView(R.id.detection_view)  RelativeLayout mSetViews;
    @BindView(R.id.notification_view)  RelativeLayout mActionViews;
    @BindView(R.id.detection_view_level)  TextView mDetectLevelTitle;
    @BindView(R.id.detection_view_tips)  TextView mTips;
    @BindView(R.id.tv_des_1)  TextView mTVDes1;

    @BindView(R.id.detection_blocks_view)  MotionDetectionZoneViewForDistance mZoneView;
    @BindView(R.id.detection_slider_scroll_view)  VerticalScaleViewNew mScaleView;

    @BindView(R.id.notification_action)
    RelativeLayout mMotionSettingViews;
    @BindView(R.id.notification_ring)  RelativeLayout mNotifyViews;
    @BindView(R.id.notification_motion_interval)  TextView notifyMotionDivider;


    /**
     * Read from the launching intent in j(). Every other method dereferences it, so none of them
     * must run before j().
     */
    Device device;
    private Handler handler = new Handler();
    private Handler notifyHandler = new Handler();
    /**
     * savedLevel is the level the device is known to hold and selectedLevel is the one shown.
     * save() sends only when they differ, and a set-property success copies selectedLevel into
     * savedLevel.
     */
    int savedLevel = 0;
    int selectedLevel = 0;

    private boolean isReady = false;
    private Handler initHandler = new Handler();

    /**
     * Turning detection on picks the farthest level, 15, and unlocks the slider only where the
     * device allows distance changes. Turning it off sets level 0 and locks the slider. The zone
     * view, slider and description are then all updated from the same selectedLevel.
     */
    CompoundButton.OnCheckedChangeListener detectionCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // 未开启PIR 或未知
            if( SetPIRForDistanceLevel4Frag.this.device.getPirState() == 0 && SetPIRForDistanceLevel4Frag.this.isReady){
                // With PIR reported off, the switch is set to the opposite of the new value, a
                // toast is shown, and selectedLevel is left unchanged.
                mSwitchDetection.setChecked(!b);
                Toast.makeText(getActivity(), R.string.the_pir_switch_off, Toast.LENGTH_SHORT).show();
                return;
            }

            if (b) {
                selectedLevel = 15;
                if(device.isPirDistanceAdjustable()){
                    mScaleView.setTouchable(true);
                }
            } else {
                selectedLevel = 0;
                mScaleView.setTouchable(false);
            }
            mScaleView.setValue(selectedLevel);
            mZoneView.setPIRDistanceValue(selectedLevel);
            showDescription(selectedLevel);
        }
    };

    /**
     * Must run after onCreateView has bound the views, which is why onActivityCreated calls it. It
     * ends by loading the settings and starting the isReady timer.
     */
    private void j(){
        int[] size;

        device = (Device) this.getActivity().getIntent().getParcelableExtra("DEVICE_EXTRA");

        // 基本界面设定
        size = DisplayUtils.getScreenSize(getActivity());
        RelativeLayout.LayoutParams scaleLayoutParams = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        // The zone view is sized from screen width only: on a 1080 px wide screen it becomes 486
        // px wide and 972 px tall.
        scaleLayoutParams.width = (int) (size[0] * 0.45);
        scaleLayoutParams.height = (int) (size[0] * 0.9);
        mZoneView.setLayoutParams(scaleLayoutParams);

        if(!device.isPirDistanceAdjustable()){
            //   如果功能不支持，也是显示状态，只是不能改变
            mScaleView.setTouchable(false);
            mTips.setVisibility(View.VISIBLE);
            mSwitchDetection.setEnabled(false);
        }

        // Slider moves go through onScaleValueChanged, which maps the slider position to a
        // distance level.
        mScaleView.setSetValueCallBack((c) -> onScaleValueChanged(c));

        // Either unsupported section also hides the divider they share.
        if(!device.isMotionSettingSupported()) {
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        if(!device.isNotifySettingSupported()) {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        // Notification mode
        notifyMode = device.getNotifyMode();
        // 1: ring
        if (notifyMode == 1 || notifyMode == 3||notifyMode == 255) {
            // notifyMode 1 means ring only, 2 motion only and 3 both, and 255 is shown as both. 0
            // or any other value leaves both switches off.
            mSwitchRing.setChecked(true);
        }else {
            mSwitchRing.setChecked(false);
        }
        // 2: motion
        if (notifyMode == 2 || notifyMode == 3 || notifyMode == 255) {
            mSwitchMotion.setChecked(true);
        }else {
            mSwitchMotion.setChecked(false);
        }
        // Listeners are attached after the initial setChecked calls, so loading the current mode
        // does not send anything.
        mSwitchRing.setOnCheckedChangeListener((compoundButton, b) -> onRingChanged(compoundButton, b));
        mSwitchMotion.setOnCheckedChangeListener((compoundButton, b) -> onMotionChanged(compoundButton, b));

        loadSettings();

        // The PIR-off check only applies once the initial setup has settled
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isReady = true;
            }
        }, 300);

    }


    /**
     * Slider positions 0 to 3 map to levels 1, 5, 10 and 15, so position 2 gives level 10 and the
     * description_3 text. Out-of-range positions are clamped first: for example, -1 becomes 0 and
     * gives level 1. Only the preview changes here; nothing is sent to the device.
     */
    private void onScaleValueChanged(int value){
        // 未开启PIR 或未知
        if( SetPIRForDistanceLevel4Frag.this.device.getPirState() == 0 && SetPIRForDistanceLevel4Frag.this.isReady){
            Toast.makeText(getActivity(), R.string.the_pir_switch_off, Toast.LENGTH_SHORT).show();
            return;
        }
        if (value < 0) {
            value = 0;
        }
        if (value > 3) {
            value = 3;
        }
        // 调整和显示感应距离的大小
        if (value == 0) {
            selectedLevel = 1;
        }else if(value == 1) {
            selectedLevel = 5;
        }else if(value == 2) {
            selectedLevel = 10;
        }else if(value == 3) {
            selectedLevel = 15;
        }else if(value== 4) {
            selectedLevel = 0;
        }
        mZoneView.setPIRDistanceValue(selectedLevel);
        // 距离判断文字描述
        showDescription(this.selectedLevel);
    }

    /**
     * Level 0 and level 1 each have their own text, and 5 and 10 share one. Every other level,
     * including 15, falls through to the last text.
     */
    private void showDescription(int value){
        if (value == 0) {
            mTVDes1.setText(R.string.detection_level_description_5);
        }else if(value == 1) {
            mTVDes1.setText(R.string.detection_level_description_4);
        }else if(value == 5 || value == 10)  {
            mTVDes1.setText(R.string.detection_level_description_3);
        }else {
            mTVDes1.setText(R.string.detection_level_description_2);
        }
    }


    /**
     * Updates the notification mode from the ring switch and sends it.
     */
    private void onRingChanged(CompoundButton compoundButton, boolean c){
        // suppressListener is set by restoreOnFailure. The first switch callback that follows
        // clears it and returns, so reverting a switch does not send the old mode again.
        if( suppressListener ) {
            suppressListener = false;
            return;
        }

        // Saved so restoreOnFailure can put both switches back if the server rejects the new mode.
        this.previousMode = notifyMode;
        // Turning ring on adds the ring part: 0 becomes 1, 2 and 255 become 3, and 1 or 3 stay.
        // Values outside these five are left unchanged.
        if( c ){
            if ( notifyMode == 0)
                notifyMode = 1;
            else if( notifyMode == 1)
                notifyMode = 1;
            else if( notifyMode == 2)
                notifyMode = 3;
            else if( notifyMode == 255)
                notifyMode = 3;
            else if( notifyMode == 3)
                notifyMode = 3;
        }
        else {
            // Turning ring off keeps only the motion part: 1 becomes 0, and 3 and 255 become 2.
            if ( notifyMode == 0)
                notifyMode = 0;
            else if( notifyMode == 1)
                notifyMode = 0;
            else if( notifyMode == 2)
                notifyMode = 2;
            else if( notifyMode == 255)
                notifyMode = 2;
            else if( notifyMode == 3)
                notifyMode = 2;
        }

        sendWithDelay(notifyMode);
    }

    /**
     * notifyMode holds the mode last chosen on screen, not the Device's stored value. previousMode
     * is the value before the latest switch change.
     */
    int notifyMode = 0;
    int previousMode = 0;
    /**
     * Updates the notification mode from the motion switch and sends it.
     */
    private void onMotionChanged(CompoundButton compoundButton, boolean c){
        if( suppressListener ) {
            suppressListener = false;
            return;
        }

        this.previousMode = notifyMode;
        // Turning motion on adds the motion part: 0 becomes 2, and 1 and 255 become 3.
        if (c) {
            if ( notifyMode == 0)    {
                this.notifyMode = 2;
            }
            else if( notifyMode == 1) {
                this.notifyMode = 3;
            }
            else if( notifyMode == 2) {
                notifyMode = 2;
            }
            else if( notifyMode == 255) {
                notifyMode = 3;
            }
            else if( notifyMode == 3) {
                notifyMode = 3;
            }
        }
        else {
            // Turning motion off keeps only the ring part: 2 becomes 0, and 3 and 255 become 1.
            if ( notifyMode == 0)   {
                notifyMode = 0;
            }
            else if( notifyMode == 1) {
                notifyMode = 1;
            }
            else if( notifyMode == 2) {
                notifyMode = 0;
            }
            else if( notifyMode == 255) {
                notifyMode = 1;
            }
            else if( notifyMode == 3) {
                notifyMode = 1;
            }
        }

        sendWithDelay(notifyMode);
    }

    boolean suppressListener = false;

    /**
     * Result 0 means the mode was accepted. It is then broadcast as ACTION_SET_NOTIFICATION with
     * the device serial and this screen's notifyMode. Any other result reverts the switches.
     */
    private void onSaveResult(int result) {
        LoadingDialog.dismiss();
        if (result == 0) {
            // 修改指令正确，需要发送广播
            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
            intent.putExtra("sn", device.getSn());
            intent.putExtra("notification", notifyMode); // 非DEVICE中设定值
            getActivity().sendBroadcast(intent);

            Toast.makeText(getActivity(), R.string.setting_success_fail, Toast.LENGTH_LONG).show();
        } else {
            restoreOnFailure();
        }
    }

    /**
     * The server callback is moved onto the UI thread. It is dropped if the fragment has no
     * activity, either now or when the posted code runs.
     */
    private void handleResultOnUi(int result, Object obj) {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> { if (getActivity() != null) onSaveResult(result); });
    }

    private void sendSetting(int mode){
        DoorbellServerApi.getInstance().setNotification(getActivity(), device.getSn(), mode, (result, obj) -> handleResultOnUi(result, obj));
    }

    /**
     * The loading dialog shows at once, and the request goes out one second later with the mode
     * captured at the time of the change. Each toggle posts its own request, and onDestroy cancels
     * any still pending.
     */
    private void sendWithDelay(int mode){
        LoadingDialog.show(getActivity(), R.string.in_setting_hint);
        notifyHandler.postDelayed(() -> sendSetting(mode), 1000);
    }


    /**
     * Registered in onCreate for command-result, property-result and device-update broadcasts.
     */
    class PirSettingReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A device update for this device's serial reloads the PIR state. Updates for other
            // serials or with no serial are ignored.
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_UPDATED)) {
                String sn = intent.getStringExtra("sn");
                if (!TextUtils.isEmpty(sn)) {
                    if (device.getSn().equals(sn)) {
                        loadSettings();
                    }
                }
            }
            else {
                // Any other action carries a JSON "result", and the dialog is dismissed even when
                // it is empty. A missing "err_no" throws, and the exception is only logged.
                String result = intent.getStringExtra("result");
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonResponse = new JSONObject(result);
                        int errNo = jsonResponse.getInt("err_no");
                        if (jsonResponse.has("cmd")) {
                            if (jsonResponse.get("cmd").equals("set-property")) {
                                LoadingDialog.dismiss();
                                if (errNo == 0) {
                                    // Success makes the sent level the new baseline and stores the
                                    // encoded value per serial. loadSettings prefers this stored
                                    // value over the device's own PIR level on the next load.
                                    savedLevel = selectedLevel;
                                    PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn(), encodedPirValue);
                                    Toast.makeText(getActivity(), R.string.setting_success_fail, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.setting_error_fail, Toast.LENGTH_LONG).show();
                                }
                            } else if (jsonResponse.get("cmd").equals("save-property")) {
                                // A save-property reply causes the same encoded value to be sent
                                // with DeviceApi.saveProperty.
                                DeviceApi.saveProperty(device.getSn(), "PIR", encodedPirValue);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This clears every pending post on the shared handler. That includes the 5 s
                    // setProperty retry.
                    handler.removeCallbacksAndMessages(null);
                }
            }

        }
    }

    boolean unusedFlag = false;
    /**
     * Holds the level in the upper byte: level 10 is stored as 10 << 8 = 2560, and loadSettings
     * shifts right by 8 to get 10 back.
     */
    int encodedPirValue = 0;
    PirSettingReceiver receiver = new PirSettingReceiver();
    /**
     * Returned by getSaveCallback. save sends the PIR level only when it differs from savedLevel.
     */
    DeviceSettingActivity.SaveCallback saveListener = new DeviceSettingActivity.SaveCallback() {
        @Override
        public void save() {
            if(savedLevel != selectedLevel) {
                encodedPirValue = selectedLevel << 8; // 更改机器PIR值 Level 1Byte
                LoadingDialog.show(getActivity(), R.string.in_setting_hint);
                DeviceApi.setProperty(device.getSn(), "PIR", encodedPirValue);
                // Sends the same value again after 5 s unless a result broadcast clears the
                // handler first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceApi.setProperty(device.getSn(), "PIR", encodedPirValue);
                    }
                }, 5000);
            }
        }
    };
    public DeviceSettingActivity.SaveCallback getSaveCallback() {
        return saveListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        j();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy, so it lives for the whole
        // fragment, not just while it is visible.
        super.onCreate(savedInstanceState);
        // 接受SETPROPERTY
        registerSettingReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied. ButterKnife
        // then fills the @BindView fields from this view.
        View view = inflater.inflate(R.layout.settings_content, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending PIR retry and any notification sends, so they cannot run after the
        // fragment is destroyed.
        this.handler.removeCallbacksAndMessages(null);
        this.notifyHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(this.receiver);
    }


    @Override
    public void onResume() {
        // Runs on every resume, so the stored level or device state is reapplied each time the
        // screen returns.
        super.onResume();
        // 设定初始前PIR状态/重新载入时
        loadSettings();
    }


    void registerSettingReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_COMMAND_RESULT);
        intentFilter.addAction(DoorbellApplication.ACTION_PROPERTY_RESULT);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_UPDATED);

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(getActivity(), this.receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /*
    * Restores the switches to the previous mode after a failed save.
    * */
    void restoreOnFailure() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();

                // Set before setChecked, so the switch callback that follows returns without
                // sending.
                suppressListener = true;
                notifyMode = previousMode;

                if (notifyMode == 1 || notifyMode == 3 || notifyMode == 255) {
                    mSwitchRing.setChecked(true);
                }
                else {
                    mSwitchRing.setChecked(false);
                }

                if (notifyMode == 2 || notifyMode == 3 || notifyMode == 255) {
                    mSwitchMotion.setChecked(true);
                }
                else {
                    mSwitchMotion.setChecked(false);
                }


                // 返回错误时，将CheckBox设定成之前的状态

                Toast.makeText(SetPIRForDistanceLevel4Frag.this.getActivity(), R.string.setting_error_fail, Toast.LENGTH_LONG).show();

            }
        });
    }


    /*
     * 初始化界面 PIR设定
     * */
    private void loadSettings() {
        int i;
        int level = 0;
        // Device PIR levels run opposite to distance: level 4 maps to 1, 3 to 5, 2 to 10 and 1 to
        // 15. Any other value maps to 0, meaning off.
        if (this.device.getPirLevel() == 4) {
            level = 1;
        } else if (this.device.getPirLevel() == 3) {
            level = 5;
        } else if (this.device.getPirLevel() == 2) {
            level = 10;
        } else if (this.device.getPirLevel() == 1) {
            level = 15;
        }

        // The stored value wins when present. Otherwise the mapped device level is encoded and
        // then decoded: device level 3 with nothing stored gives 5 << 8 = 1280, and 1280 >> 8 = 5.
        savedLevel = PrefsUtils.getInt(getActivity(), "DEVICE_PIR_" + device.getSn(), level << 8) >> 8;

        // Clamped to 0..15, so a stored value outside that range is pulled back to the nearest
        // end.
        if( savedLevel > 15 ) savedLevel = 15;
        if( savedLevel < 0 ) savedLevel = 0;
        selectedLevel = savedLevel;

        i = savedLevel;
        mZoneView.setPIRDistanceValue(i);

        mScaleView.setMin(0); // 定义Scroll Min
        mScaleView.setMax(3); // 定义Scroll Max


        // The detection listener is detached while the switch is set, so loading neither triggers
        // the PIR-off check nor changes selectedLevel. It is reattached below.
        mSwitchDetection.setOnCheckedChangeListener(null);
        if (savedLevel == 0) {
            mSwitchDetection.setChecked(false);
            mScaleView.setTouchable(false);
        } else {
            mSwitchDetection.setChecked(true);
        }
        mScaleView.setValue(savedLevel);

        mSwitchDetection.setOnCheckedChangeListener(detectionCheckListener);
        showDescription(this.selectedLevel);
    }
}

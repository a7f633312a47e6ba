/*
 * Lets the user choose a PIR motion detection distance for a doorbell and turn ring and motion
 * notifications on or off. initView reads the Device from the activity intent, sizes the zone view
 * and sets the two notification switches. loadSettings turns the stored PIR value into a level and
 * shows it on the detection switch, the scale and the zone view. The host activity's save callback
 * sends a changed level as a device property, and SettingResultReceiver handles the command
 * results that come back as broadcasts. Notification switch changes go through applyPirSetting to
 * the server API, and revertState restores the switches when that call fails.
 */
package com.dravivia.doorbell.fragment;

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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.dravivia.doorbell.widget.VerticalScaleViewByDistanceForDoorbell;
import com.dravivia.doorbell.widget.LoadingDialog;

import app.net.callback.DoorbellServerApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PIR motion detection settings by distance.
 */
public class SetPIRForDistanceLevel3Frag extends Fragment {

    /**
     * Read from the activity intent in initView; every listener and loadSettings dereference it,
     * so none of them may run before initView.
     */
    Device device;
    /**
     * Carries only the delayed PIR resend from the save callback; the result receiver and
     * onDestroy both clear it.
     */
    private Handler handler = new Handler();
    /**
     * Level last loaded or confirmed by the device, clamped to 0..15 by loadSettings; save sends
     * only when pendingLevel differs from it.
     */
    int savedLevel = 0;
    int pirDuration = 0;
    /**
     * Level chosen on screen but not yet saved: the detection switch sets it to 15 or 0, and the
     * scale sets it to 1, 5 or 15.
     */
    int pendingLevel = 0;
    @BindView(R.id.tv_detect_level_title)
    TextView mDetectLevelTitle;
    @BindView(R.id.switch_detection)
    Switch mSwitchDetection;
    @BindView(R.id.zone_view)
    MotionDetectionZoneViewByDistanceForDoorbell mZoneView;
    @BindView(R.id.view_sensitivity)
    VerticalScaleViewByDistanceForDoorbell mScaleView;
    @BindView(R.id.set_level_action_bar)
    RelativeLayout mSetViews;
    @BindView(R.id.action_bar)
    RelativeLayout mActionViews;
    @BindView(R.id.motion_detection_tips)
    TextView mTips;
    @BindView(R.id.tv_des_1)
    TextView mTVDes1;
    @BindView(R.id.switch_ring)
    Switch mSwitchRing;
    @BindView(R.id.switch_motion)
    Switch mSwitchMotion;
    @BindView(R.id.rl_pir_setting_value)
    RelativeLayout mMotionSettingViews;
    @BindView(R.id.tv_motion_detection_divide_notification)
    TextView notifyMotionDivider;
    @BindView(R.id.rl_ring_motion_setting)
    RelativeLayout mNotifyViews;

    public SetPIRForDistanceLevel3Frag() {

    }

    /**
     * Stays false for 300 ms after initView, so the offline checks let switch and scale changes
     * made during setup through.
     */
    private boolean initialized = false;


    /**
     * Runs the 300 ms initialized flag and the 1000 ms notification sends; the result receiver
     * does not clear it, only onDestroy does.
     */
    private Handler delayHandler = new Handler();

    CompoundButton.OnCheckedChangeListener detectionCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean bPIR) {

            // Once set up, an offline device rejects the change: the switch is flipped back, a
            // toast is shown, and the level and views stay as they were.
            if (device.getOnlineStatus() == 0 && initialized) {
                mSwitchDetection.setChecked(!bPIR);
                Toast.makeText(getActivity(), R.string.str_device_offline, Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (bPIR) {
                    // Turning detection on always starts at the farthest level, 15, whatever level
                    // was saved before.
                    pendingLevel = 15;
                    if (device.isPirAdjustable()) {
                        mScaleView.setTouchable(true);
                    }

                } else {
                    pendingLevel = 0;
                    mScaleView.setTouchable(false);

                }
            }
            // Both paths move the scale and zone view to the new level, so switching off shows 0
            // and switching on shows 15.
            mScaleView.setValue(pendingLevel);
            mZoneView.setPIRDistanceValue(pendingLevel);
            updateDescription(pendingLevel);

        }
    };


    /**
     * Maps scale positions 0, 1 and 2 to levels 1, 5 and 15, clamping anything outside 0..2 first;
     * for example a position of 4 is clamped to 2 and gives 15. Only the pending level and the
     * display change, and nothing is sent until the save callback runs.
     */
    private void onLevelChanged(int progress) {

        if (device.getOnlineStatus() == 0 && initialized) {
            Toast.makeText(getActivity(), R.string.str_device_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        if (progress < 0) progress = 0;
        if (progress > 2) progress = 2;
        if (progress == 0) {

            pendingLevel = 1;
        } else if (progress == 1) {
            pendingLevel = 5;
        } else if (progress == 2) {
            pendingLevel = 15;
        } else if (progress == 3) {
            pendingLevel = 0;
        }
        mZoneView.setPIRDistanceValue(pendingLevel);
        updateDescription(pendingLevel);
    }

    /**
     * Chooses the description for a level: 0 gives the off text, 1 the one-meter text, 5 or 10 the
     * 50 cm text, and any other value, including 15, the two-meter text.
     */
    private void updateDescription(int value) {
        if (value == 0) {
            mTVDes1.setText(R.string.str_trigger_off);
        } else if (value == 1) {
            mTVDes1.setText(R.string.str_trigger_1_meter);
        } else if (value == 5 || value == 10) {
            mTVDes1.setText(R.string.str_trigger_50_cm);
        } else {
            mTVDes1.setText(R.string.str_trigger_2_meters);
        }

    }


    /**
     * Last value built by save; the receiver stores it in preferences on success and sends it
     * again with save-property.
     */
    int pirValue = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    SettingResultReceiver resultReceiver = new SettingResultReceiver();

    /**
     * Handed to the host activity through getSaveCallback. When the level has changed, it is
     * shifted so that level 5 gives 5 << 8 = 1280, sent as the PIR property, and sent again after
     * 5000 ms unless a non-empty command result arrives first and clears handler.
     */
    DeviceSettingActivity.SaveCallback settingCallback = new DeviceSettingActivity.SaveCallback() {
        @Override
        public void save() {
            if (savedLevel != pendingLevel) {

                int pirLevel = pendingLevel;
                // the distance level is kept in the high byte
                pirValue = (pirLevel << 8);
                LoadingDialog.show(SetPIRForDistanceLevel3Frag.this.getActivity(), R.string.str_setting);
                DeviceApi.setProperty(device.getSn(), "PIR", pirValue);
                // send the value once more after a delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceApi.setProperty(device.getSn(), "PIR", pirValue);
                    }
                }, 5000);
            }


        }
    };

    /**
     * Notification bits as this code uses them: 0 neither, 1 ring only, 2 motion only, 3 both;
     * 0xff is treated as both.
     */
    int ringState = 0;
    /**
     * State before the last switch change, put back by revertState when the server call fails.
     */
    int previousState = 0;
    /**
     * Set by revertState so that the first switch callback it causes is skipped instead of sending
     * a new state.
     */
    boolean suppressListener = false;

    /**
     * Needs bound views and the activity intent, so it runs from onActivityCreated after
     * onCreateView has bound the fields.
     */
    private void initView() {
        device = this.getActivity().getIntent().getParcelableExtra("DEVICE_EXTRA");
        int screenWidth = DisplayUtils.getScreenSize(getActivity())[0];
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();

        // The zone view is sized from the screen width, 40% wide and 80% tall; a 1080 px wide
        // screen gives 432 by 864.
        layoutParams.width = (int) (screenWidth * 0.4);
        layoutParams.height = (int) (screenWidth * 0.8);
        mZoneView.setLayoutParams(layoutParams);
        // A device without an adjustable PIR gets a read-only scale, a visible tip and a disabled
        // detection switch.
        if (!device.isPirAdjustable()) {
            mScaleView.setTouchable(false);
            mTips.setVisibility(View.VISIBLE);
            mSwitchDetection.setEnabled(false);
        }

        // Scale drags feed onLevelChanged, which only updates the pending level and the display.
        mScaleView.setSetValueCallBack(this::onLevelChanged);
        if (!device.isPirSettingSupported()) {
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }
        if (!device.isNotifySettingSupported()) {

            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        ringState = device.getNotificationState();

        // The switches are set before their listeners are attached, so this setup sends nothing to
        // the server.
        if (ringState == 1 || ringState == 3 || ringState == 0xff) {

            mSwitchRing.setChecked(true);
        } else {
            mSwitchRing.setChecked(false);
        }
        if (ringState == 2 || ringState == 3 || ringState == 0xff) {

            mSwitchMotion.setChecked(true);
        } else {
            mSwitchMotion.setChecked(false);
        }
        mSwitchRing.setOnCheckedChangeListener((compoundButton, checked) -> this.onRingChanged(compoundButton, checked));
        mSwitchMotion.setOnCheckedChangeListener((compoundButton, checked) -> this.onMotionChanged(compoundButton, checked));

        // initialized turns true 300 ms later, after this synchronous load and its switch
        // callbacks have run.
        loadSettings();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initialized = true;
            }
        }, 300);
    }

    public DeviceSettingActivity.SaveCallback getSaveCallback() {
        return settingCallback;

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Registers the receiver before any view exists; onDestroy unregisters it through the
     * activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerResultReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pir_set_level3, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping pending callbacks keeps a PIR resend or a notification send from running after
        // the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        this.getActivity().unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from preferences on each resume, so on first show loadSettings runs twice: once
        // from initView and once here.
        loadSettings();
    }

    void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_COMMAND_RESULT);
        filter.addAction(DoorbellApplication.ACTION_COMMAND_RESPONSE);
        filter.addAction(DoorbellApplication.ACTION_DEVICE_SETTINGS_CHANGED);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this.getActivity(), resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Sets or clears the ring bit. Checked maps 0 to 1 and maps 2, 3 or 0xff to 3; unchecked maps
     * 1 to 0 and maps 3 or 0xff to 2. The result is then sent, and previousState keeps the old
     * value for revertState.
     */
    private void onRingChanged(CompoundButton compoundButton, boolean checked) {
        if (suppressListener) {
            suppressListener = false;
            return;
        }
        previousState = ringState;
        if (checked) {
            if (ringState == 0) {
                ringState = 1;
            } else if (ringState == 1) {
                // already on
            } else if (ringState == 2) {
                ringState = 3;
            } else if (ringState == 0xff || ringState == 3) {
                ringState = 3;
            }
        } else {
            if (ringState == 0) {
                ringState = 0;
            } else if (ringState == 1) {
                ringState = 0;
            } else if (ringState == 2) {
                ringState = 2;
            } else if (ringState == 0xff || ringState == 3) {

                ringState = 2;
            }
        }


        applyPirSetting(ringState);
    }

    /**
     * Sets or clears the motion bit. Checked maps 0 to 2 and maps 1, 3 or 0xff to 3; unchecked
     * maps 2 to 0 and maps 3 or 0xff to 1. Other states are kept as they are before the send.
     */
    private void onMotionChanged(CompoundButton compoundButton, boolean checked) {
        if (suppressListener) {
            suppressListener = false;
            return;
        }
        previousState = ringState;
        if (checked) {
            if (ringState == 0) {
                ringState = 2;
            } else if (ringState == 1) {
                ringState = 3;
            } else if (ringState == 2) {
                ringState = 2;
            } else if (ringState == 0xff || ringState == 3) {
                ringState = 3;
            }
        } else {
            if (ringState == 0) {
                ringState = 0;
            } else if (ringState == 1) {
                ringState = 1;
            } else if (ringState == 2) {
                ringState = 0;
            } else if (ringState == 0xff || ringState == 3) {

                ringState = 1;
            }
        }

        applyPirSetting(ringState);

    }

    /**
     * Runs on the UI thread. Code 0 broadcasts the device serial and new state under "sn" and
     * "notification" and shows success; any other code restores the switches.
     */
    private void onSetResult(int code) {
        LoadingDialog.dismiss();
        if (code == 0) {
            Intent action = new Intent("ACTION_SET_NOTIFICATION");
            action.putExtra("sn", device.getSn());
            action.putExtra("notification", ringState);
            getActivity().sendBroadcast(action);
            Toast.makeText(this.getActivity(), R.string.str_set_success, Toast.LENGTH_LONG).show();
        } else {

            revertState();

        }
    }

    /**
     * The server callback can arrive after the fragment has been detached, and then the result is
     * dropped.
     */
    private void postSetResult(int code, Object result) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            this.onSetResult(code);
        });
    }

    /**
     * Despite the parameter name, the value is the notification state built by the switch
     * handlers, which the server API sets for this device.
     */
    private void sendPirValue(int pirValue) {


        DoorbellServerApi.instance.getInstance().setNotification(getActivity(), device.getSn(), pirValue, (code, result) -> {
            this.postSetResult(code, result);
        });


    }

    /**
     * The send happens 1000 ms later on delayHandler, which the receiver leaves alone. onDestroy
     * cancels it.
     */
    private void applyPirSetting(int pirValue) {
        LoadingDialog.show(getActivity(), R.string.str_setting);
        delayHandler.postDelayed(() -> {
            sendPirValue(pirValue);

        }, 1000);


    }

    /**
     * Settings-changed broadcasts for this device reload the screen. Every other action is treated
     * as a command result whose "result" extra holds JSON with err_no and cmd.
     */
    class SettingResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_SETTINGS_CHANGED)) {
                String sn = intent.getStringExtra("sn");
                if (!TextUtils.isEmpty(sn) && device.getSn().equals(sn)) {
                    loadSettings();
                }
                return;
            }
            String result = intent.getStringExtra("result");
            // The loading dialog is dismissed for any result broadcast, even one with an empty
            // result.
            LoadingDialog.dismiss();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing err_no throws and is caught, so the result is only logged and
                    // the pending PIR resend is still cancelled.
                    int errNo = object.getInt("err_no");
                    if (object.has("cmd")) {
                        if (object.get("cmd").equals("set-property")) {
                            LoadingDialog.dismiss();
                            if (errNo == 0) {
                                // On success the pending level becomes the saved one, and pirValue
                                // is stored under the per-device key that loadSettings reads.
                                savedLevel = pendingLevel;
                                PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn(), (pirValue));
                                Toast.makeText(getActivity(), R.string.str_set_success, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.str_set_fail, Toast.LENGTH_LONG).show();
                            }
                        } else if (object.get("cmd").equals("save-property")) {

                            // A save-property result makes the app send the same PIR value to be
                            // persisted on the device.
                            DeviceApi.saveProperty(device.getSn(), "PIR", pirValue);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This clears every pending callback on handler, including the PIR resend.
                handler.removeCallbacksAndMessages(null);
            }

        }
    }


    /**
     * Builds a default from PIR sensitivity for when nothing is stored: 3 gives 1 << 8 = 256, 2
     * gives 1280, 1 gives 3840, and anything else gives 0. The stored or default value is shifted
     * right 8 bits, so 1280 gives level 5, and is clamped to 0..15 before the views are set.
     */
    private void loadSettings() {
        int defaulSettingtValue;
        if (device.getPirSensitivity() == 3) {
            defaulSettingtValue = (1 << 8); //low level
        } else if (device.getPirSensitivity() == 2) {
            defaulSettingtValue = (5 << 8);//mid level
        } else if (device.getPirSensitivity() == 1) {
            defaulSettingtValue = (15 << 8);//high level
        } else {
            defaulSettingtValue = 0;
        }


        int value = PrefsUtils.getInt(getActivity(), "DEVICE_PIR_" + device.getSn(), defaulSettingtValue);

        pirDuration = PrefsUtils.getInt(getActivity(), "DEVICE_PIR_DURATION_" + device.getSn(), 0x00);
        savedLevel = (int) (value >> 8);
        if (savedLevel > 15) {
            savedLevel = 15;
        }
        if (savedLevel < 0) {
            savedLevel = 0;
        }
        pendingLevel = savedLevel;
        mZoneView.setPIRDistanceValue(pendingLevel);
        mScaleView.setMin(0);
        // The range 0..2 matches the three scale positions that onLevelChanged maps to levels.
        mScaleView.setMax(2);
        mSwitchDetection.setOnCheckedChangeListener(null);
        if (savedLevel == 0) {
            mSwitchDetection.setChecked(false);
            mScaleView.setTouchable(false);
        } else {
            mSwitchDetection.setChecked(true);
            mScaleView.setTouchable(device.isPirAdjustable());
        }
        mScaleView.setValue(pendingLevel);

        // The switch is set with no listener attached, so a reload keeps the loaded level.
        mSwitchDetection.setOnCheckedChangeListener(detectionCheckedListener);
        updateDescription(pendingLevel);

    }

    /**
     * Restores ringState from previousState and resets both switches with the same bit tests
     * initView uses, then reports failure.
     */
    void revertState() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();

                // The flag is cleared by whichever switch listener fires first, so only that one
                // callback is skipped.
                suppressListener = true;
                ringState = previousState;
                if (ringState == 1 || ringState == 3 || ringState == 0xff) {

                    mSwitchRing.setChecked(true);
                } else {
                    mSwitchRing.setChecked(false);
                }
                if (previousState == 2 || previousState == 3 || previousState == 0xff) {

                    mSwitchMotion.setChecked(true);
                } else {
                    mSwitchMotion.setChecked(false);
                }
                Toast.makeText(getActivity(), R.string.str_set_fail, Toast.LENGTH_LONG).show();

            }
        });


    }


}

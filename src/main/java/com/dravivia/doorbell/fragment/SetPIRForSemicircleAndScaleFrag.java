/*
 * Lets the user choose a motion-detection sensitivity level for a doorbell on a vertical scale,
 * mirrored as a sector on a zone view, and turn ring and motion notifications on or off. onResume
 * reads the stored PIR value from preferences, falling back to the device's motion mode, and sets
 * up the scale. Dragging the scale goes through applyLevel, which changes only selectedLevel and
 * the display. The level is sent as a PIR property only when the host activity calls the save
 * callback, with one repeat after 5 seconds, and a receiver registered in onCreate and
 * unregistered in onDestroy stores the value when a set-property reply succeeds. A switch change
 * instead computes a new notification mode, sends it to the server a second later, and restores
 * the previous switch states if the server rejects it.
 */
package com.dravivia.doorbell.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneView;
import com.dravivia.doorbell.widget.SectorZoneView.SectorZoneBuilder;
import com.dravivia.doorbell.widget.VerticalScaleView;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPIRForSemicircleAndScaleFrag extends Fragment {

    @BindView(2131296370)
    RelativeLayout mActionViews;

    @BindView(2131296784)
    TextView mDetectLevelTitle;
    @BindView(2131297432)
    RelativeLayout mMotionSettingViews;
    @BindView(2131297361)
    RelativeLayout mNotifyViews;
    @BindView(2131297920)
    VerticalScaleView mScaleView;
    @BindView(2131297921)
    TextView mScaleViewEndTips;
    @BindView(2131297922)
    TextView mScaleViewStartTips;
    @BindView(2131296809)
    RelativeLayout mSetViews;

    @BindView(2131297356)
    Switch mSwitchMotion;

    @BindView(2131297352)
    Switch mSwitchRing;

    @BindView(2131296777)
    TextView mTVDes1;

    @BindView(2131297992)
    TextView mTips;

    @BindView(2131298339)
    MotionDetectionZoneView mZoneView;

    @BindView(2131297357)
    TextView notifyMotionDivider;
    /**
     * Handler on the looper of the thread that creates the fragment. It runs both the one-second
     * delayed notification send and the 5-second PIR retry, and onDestroy removes all of its
     * callbacks.
     */
    private Handler handler = new Handler();
    /**
     * Token attached only to the PIR retry, so the receiver can cancel that retry with
     * removeCallbacksAndMessages without dropping a pending notification send.
     */
    private final Object pirRetryToken = new Object();
    Device device;
    ResultReceiver resultReceiver = new ResultReceiver();
    SectorZoneBuilder.Sector[] zones;
    /**
     * savedLevel is the level last loaded or confirmed by the device, and selectedLevel is the one
     * chosen on the scale. Level 0 and maxLevel both mean full range, so save() treats them as
     * equal: a saved 26 and a selected 0 send nothing.
     */
    int savedLevel = 0, selectedLevel = 0, maxLevel = 26;
    // 1 = ring notification, 2 = motion notification, 3 or 255 = both
    int ringMode = 0;
    /**
     * Mode before the latest switch change; revertSwitches restores ringMode and both switches
     * from it when the server rejects the change.
     */
    int lastMode = 0;
    /**
     * Raised just before revertSwitches calls setChecked, so the listener that call fires is
     * swallowed instead of submitting again; the listener clears it.
     */
    boolean ignoreSwitchEvent = false;

    // PIR property value sent to the device: level in the high byte
    int pirValue = 0;
    /**
     * Handed to DeviceSettingActivity through getSaveCallback; save() runs when the user saves
     * there.
     */
    DeviceSettingActivity.SaveCallback settingCallback = new DeviceSettingActivity.SaveCallback() {
        // Sends the PIR level only when it differs from savedLevel. Nothing here changes
        // savedLevel or the preferences, which change only when the receiver sees a successful
        // set-property reply.
        @Override
        public void save() {
            SetPIRForSemicircleAndScaleFrag pIRForSemicircleAndScaleFrag = SetPIRForSemicircleAndScaleFrag.this;
            // Folds maxLevel to 0 before comparing and sending, so both forms of the full range
            // compare equal.
            if (pIRForSemicircleAndScaleFrag.selectedLevel == pIRForSemicircleAndScaleFrag.maxLevel) {
                pIRForSemicircleAndScaleFrag.selectedLevel = 0;
            }
            SetPIRForSemicircleAndScaleFrag pIRForSemicircleAndScaleFrag2 = SetPIRForSemicircleAndScaleFrag.this;
            if ((pIRForSemicircleAndScaleFrag2.savedLevel == pIRForSemicircleAndScaleFrag2.maxLevel ? 0 : pIRForSemicircleAndScaleFrag2.savedLevel) != pIRForSemicircleAndScaleFrag2.selectedLevel) {
                // ResultReceiver dismisses this dialog when a set-property or save-property
                // broadcast arrives.
                LoadingDialog.show(SetPIRForSemicircleAndScaleFrag.this.getActivity(), R.string.setting_doorbell);
                SetPIRForSemicircleAndScaleFrag pIRForSemicircleAndScaleFrag3 = SetPIRForSemicircleAndScaleFrag.this;
                // Puts the level in the high byte, e.g. level 10 gives 10 << 8 = 2560.
                pIRForSemicircleAndScaleFrag3.pirValue = pIRForSemicircleAndScaleFrag3.selectedLevel << 8;
                DeviceApi.setProperty(SetPIRForSemicircleAndScaleFrag.this.device.getSn(), "PIR", SetPIRForSemicircleAndScaleFrag.this.pirValue);
                // Repeats the same command after 5 seconds. ResultReceiver cancels this retry on
                // any non-empty result, once the device answers;
                // onDestroy cancels it too.
                SetPIRForSemicircleAndScaleFrag.this.handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        DeviceApi.setProperty(SetPIRForSemicircleAndScaleFrag.this.device.getSn(), "PIR", SetPIRForSemicircleAndScaleFrag.this.pirValue);
                    }
                }, SetPIRForSemicircleAndScaleFrag.this.pirRetryToken, SystemClock.uptimeMillis() + 5000);
            }
        }
    };

    /**
     * initViews needs both the fields bound in onCreateView and the activity's intent extra, so it
     * runs after both exist. loadLevel in onResume then relies on the zones and device set up
     * here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        initViews();
    }

    /**
     * Returns the same callback instance on every call, so the host can hold on to it.
     */
    public DeviceSettingActivity.SaveCallback getSaveCallback() {
        return this.settingCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the
        // fragment's whole lifetime rather than per view. It needs getActivity(), which is
        // available once the fragment is attached.
        registerResultReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_set_pir_semicircle_scale, null);
        // Fills the @BindView fields through the generated binding class in the next file.
        ButterKnife.bind(this, inflate);
        return inflate;
    }

    private void initViews() {
        // The host activity must put a Device under DEVICE_EXTRA; the rest of the fragment
        // dereferences it without a null check.
        this.device = (Device) getActivity().getIntent().getParcelableExtra("DEVICE_EXTRA");
        if (DoorbellApplication.isPirSupported(this.device.getModel())) {
            this.maxLevel = 26;
        }
        // The scale end labels show level 1 and maxLevel, e.g. "26" with the default maximum.
        this.mScaleViewStartTips.setText(String.format(getResources().getString(R.string.sensitivity_level_value), new Object[]{"1"}));
        TextView textView = this.mScaleViewEndTips;
        textView.setText(String.format(getResources().getString(R.string.sensitivity_level_value), new Object[]{this.maxLevel + ""}));
        // One sector per level: entry k-1 holds the angles for level k, which is how applyLevel
        // and loadLevel index it.
        this.zones = new SectorZoneBuilder().build(this.maxLevel);
        int[] screenSize = DisplayUtils.getScreenSize(getActivity());
        // Sizes the zone view from the first screen-size value only: 45% of it wide and 90% tall,
        // e.g. 1080 gives 486 by 972.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mZoneView.getLayoutParams();
        double d = (double) screenSize[0];
        layoutParams.width = (int) (d * 0.45d);
        double d2 = (double) screenSize[0];
        layoutParams.height = (int) (d2 * 0.9d);
        this.mZoneView.setLayoutParams(layoutParams);
        // The shared divider is hidden when either section is hidden.
        if (!this.device.hasMotionSettings()) {
            this.mMotionSettingViews.setVisibility(View.GONE);
            this.notifyMotionDivider.setVisibility(View.GONE);
        }
        if (!this.device.hasNotifySettings()) {
            this.mNotifyViews.setVisibility(View.GONE);
            this.notifyMotionDivider.setVisibility(View.GONE);
        }
        // A non-touchable scale is disabled and shows mTips; the offline state
        // is only applied to a touchable scale.
        if (!this.device.isTouchable()) {
            this.mScaleView.setTouchable(false);
            this.mTips.setVisibility(View.VISIBLE);
        } else if (this.device.getOnlineStatus() == 0) {
            this.mScaleView.setDeviceOffline(true);
        }
        this.mScaleView.setSetValueCallBack(value -> applyLevel(value));
        // The ring switch is on for modes 1, 3 and 255, and the motion switch for 2, 3 and 255;
        // any other value leaves a switch off. Both are set before the listeners are attached, so
        // this initial state is not submitted.
        int ringMode2 = this.device.getRingMode();
        this.ringMode = ringMode2;
        if (ringMode2 == 1 || ringMode2 == 3 || ringMode2 == 255) {
            this.mSwitchRing.setChecked(true);
        } else {
            this.mSwitchRing.setChecked(false);
        }
        int i = this.ringMode;
        if (i == 2 || i == 3 || i == 255) {
            this.mSwitchMotion.setChecked(true);
        } else {
            this.mSwitchMotion.setChecked(false);
        }
        this.mSwitchRing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SetPIRForSemicircleAndScaleFrag.this.onRingChanged(compoundButton, z);
            }
        });
        this.mSwitchMotion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SetPIRForSemicircleAndScaleFrag.this.onMotionChanged(compoundButton, z);
            }
        });
    }

    /**
     * Clamps the scale value into 1..maxLevel before indexing zones, e.g. 0 becomes 1 and 30
     * becomes 26, so the sector lookup stays in range and selectedLevel never becomes 0 here.
     */
    private void applyLevel(int i) {
        int i2;
        if (i < 1) {
            i2 = 1;
        } else {
            i2 = i;
        }
        int i3 = this.maxLevel;
        if (i2 > i3) {
            i2 = i3;
        }
        MotionDetectionZoneView motionDetectionZoneView = this.mZoneView;
        SectorZoneBuilder.Sector[] sectorArr = this.zones;
        int i4 = i2 - 1;
        motionDetectionZoneView.setSector(sectorArr[i4].startAngle, sectorArr[i4].endAngle);
        this.selectedLevel = i2;
        updateDescription(i2);
    }

    /**
     * Removing all callbacks drops both a pending notification send and the PIR retry; the
     * unregister pairs with registerResultReceiver in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(this.resultReceiver);
    }

    /**
     * Reloads the level on every resume, so a choice not yet saved is replaced by the stored
     * value.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadLevel();
    }

    /**
     * Switching ring on turns 0 into 1 and turns 2, 3 or 255 into 3. Switching it off turns 1 into
     * 0 and turns 3 or 255 into 2. Any other combination keeps the mode, e.g. 1 switched on stays
     * 1. The previous mode goes to lastMode for revertSwitches.
     */
    private void onRingChanged(CompoundButton compoundButton, boolean z) {
        // Skips the event caused by the setChecked calls in revertSwitches and clears the flag.
        if (this.ignoreSwitchEvent) {
            this.ignoreSwitchEvent = false;
            return;
        }
        this.lastMode = this.ringMode;
        int i = this.ringMode;
        if (z) {
            int i2 = this.ringMode;
            if (i2 == 0) {
                i = 1;
            } else if (i2 != 1) {
                if (i2 == 2) {
                    i = 3;
                } else if (i2 == 255 || i2 == 3) {
                    i = 3;
                }
            }
            this.ringMode = i;
        } else {
            int i3 = this.ringMode;
            if (i3 == 0) {
                i = 0;
            } else if (i3 == 1) {
                i = 0;
            } else if (i3 == 2) {
                i = 2;
            } else if (i3 == 255 || i3 == 3) {
                i = 2;
            }
            this.ringMode = i;
        }
        submitLevel(this.ringMode);
    }

    /**
     * Switching motion on turns 0 into 2 and turns 1, 3 or 255 into 3. Switching it off turns 2
     * into 0 and turns 3 or 255 into 1. Mode 255 is only ever read here and never produced.
     */
    private void onMotionChanged(CompoundButton compoundButton, boolean z) {
        if (this.ignoreSwitchEvent) {
            this.ignoreSwitchEvent = false;
            return;
        }
        this.lastMode = this.ringMode;
        int i = this.ringMode;
        if (z) {
            int i2 = this.ringMode;
            if (i2 == 0) {
                i = 2;
            } else if (i2 == 1) {
                i = 3;
            } else if (i2 == 2) {
                i = 2;
            } else if (i2 == 255 || i2 == 3) {
                i = 3;
            }
            this.ringMode = i;
        } else {
            int i3 = this.ringMode;
            if (i3 == 0) {
                i = 0;
            } else if (i3 == 1) {
                i = 1;
            } else if (i3 == 2) {
                i = 0;
            } else if (i3 == 255 || i3 == 3) {
                i = 1;
            }
            this.ringMode = i;
        }
        submitLevel(this.ringMode);
    }

    /**
     * Code 0 means success. The new mode is then broadcast as ACTION_SET_NOTIFICATION with the
     * serial and mode, and any other code restores the switches.
     */
    private void onSetResult(int i) {
        LoadingDialog.dismiss();
        if (i == 0) {
            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
            intent.putExtra("sn", this.device.getSn());
            intent.putExtra("notification", this.ringMode);
            getActivity().sendBroadcast(intent);
            Toast.makeText(getActivity(), R.string.setting_saved, Toast.LENGTH_LONG).show();
            return;
        }
        revertSwitches();
    }

    /**
     * Moves the server result onto the UI thread before views and toasts are touched; obj is not
     * read.
     */
    private void handleResult(final int i, Object obj) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetPIRForSemicircleAndScaleFrag.this.onSetResult(i);
            }
        });
    }

    /**
     * Sends the notification mode to the server; the reply comes back through handleResult.
     */
    private void sendSetting(int i) {
        DoorbellServerApi.getInstance().setNotification(getActivity(), this.device.getSn(), i, (code, obj) -> handleResult(code, obj));
    }

    /**
     * Shows the dialog at once and sends the mode one second later. The runnable carries no token,
     * so the receiver's retry cancellation leaves it alone, while onDestroy drops it.
     */
    private void submitLevel(final int i) {
        LoadingDialog.show(getActivity(), R.string.setting_doorbell);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SetPIRForSemicircleAndScaleFrag.this.sendSetting(i);
            }
        }, 1000);
    }

    private void loadLevel() {
        // The default is the device's motion mode shifted into the high byte. With nothing stored,
        // a motion mode of 10 reads as 2560 and decodes to level 10.
        int i2 = PrefsUtils.getInt(getActivity(), "DEVICE_PIR_" + this.device.getSn(), this.device.getMotionMode() << 8);
        int i3 = 0;
        // Values 1-3 are coarse levels; otherwise the level is held in the high byte
        if (i2 == 1) {
            // With maxLevel 26, the coarse values 1, 2 and 3 give levels 8, 17 and 26.
            this.savedLevel = this.maxLevel / 3;
        } else if (i2 == 2) {
            this.savedLevel = (this.maxLevel * 2) / 3;
        } else if (i2 == 3) {
            this.savedLevel = this.maxLevel;
        } else {
            this.savedLevel = i2 >> 8;
        }
        int i4 = this.savedLevel;
        // selectedLevel takes the decoded level before the clamp and the 0-to-maxLevel mapping
        // below. A stored 0 therefore leaves selectedLevel at 0 while the scale shows maxLevel.
        this.selectedLevel = i4;
        int i5 = this.maxLevel;
        if (i4 > i5) {
            this.savedLevel = i5;
        }
        if (this.savedLevel < 0) {
            this.savedLevel = 0;
        }
        // i3 becomes the zones index: level k uses entry k-1. Level 0 is shown as full range, so
        // savedLevel becomes maxLevel and the index becomes maxLevel-1, e.g. 25.
        int i6 = this.savedLevel;
        if (i6 - 1 >= 0) {
            i3 = i6 - 1;
        }
        if (i6 == 0) {
            this.savedLevel = this.maxLevel;
            i3 = this.maxLevel - 1;
        }
        MotionDetectionZoneView motionDetectionZoneView = this.mZoneView;
        SectorZoneBuilder.Sector[] sectorArr = this.zones;
        motionDetectionZoneView.setSector(sectorArr[i3].startAngle, sectorArr[i3].endAngle);
        this.mScaleView.setMin(0);
        this.mScaleView.setMax(this.maxLevel);
        this.mScaleView.setValue(this.savedLevel);
        this.mScaleView.setInterval(5);
        this.mScaleView.setTextOffset(20);
        updateDescription(this.selectedLevel);
    }

    /**
     * Level 0, or maxLevel and above, shows the general range text with an empty title. Levels 1-8
     * are long range, 9-15 medium and 16 up to maxLevel-1 short, so a lower level means a longer
     * range: 5 is long and 20 is short.
     */
    private void updateDescription(int i) {
        if (i >= this.maxLevel || i == 0) {
            this.mTVDes1.setText(R.string.range_of_the_sensor_motion_detection);
            this.mDetectLevelTitle.setText("");
        } else if (i <= 8) {
            this.mTVDes1.setText(R.string.long_range_explain);
            TextView textView = this.mDetectLevelTitle;
            StringBuilder sb = new StringBuilder();
            sb.append(getResources().getString(R.string.long_range));
            sb.append(" - ");
            textView.setText(sb.toString());
        } else if (i <= 15) {
            this.mTVDes1.setText(R.string.medium_range_explain);
            TextView textView2 = this.mDetectLevelTitle;
            StringBuilder sb2 = new StringBuilder();
            sb2.append(getResources().getString(R.string.medium_range));
            sb2.append(" - ");
            textView2.setText(sb2.toString());
        } else {
            this.mTVDes1.setText(R.string.short_range_explain);
            TextView textView3 = this.mDetectLevelTitle;
            StringBuilder sb3 = new StringBuilder();
            sb3.append(getResources().getString(R.string.short_range));
            sb3.append(" - ");
            textView3.setText(sb3.toString());
        }
    }

    /**
     * Listens for set-property, save-property and device-update broadcasts; RECEIVER_NOT_EXPORTED
     * keeps broadcasts from other apps out.
     */
    void registerResultReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_SET_PROPERTY);
        intentFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_UPDATE);
        ContextCompat.registerReceiver(getActivity(), this.resultReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Restores ringMode from lastMode and sets the switches with the same mode rules as initViews.
     * ignoreSwitchEvent is raised first so the listener fired by setChecked does not submit again.
     */
    void revertSwitches() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                SetPIRForSemicircleAndScaleFrag pIRForSemicircleAndScaleFrag = SetPIRForSemicircleAndScaleFrag.this;
                pIRForSemicircleAndScaleFrag.ignoreSwitchEvent = true;
                pIRForSemicircleAndScaleFrag.ringMode = pIRForSemicircleAndScaleFrag.lastMode;
                SetPIRForSemicircleAndScaleFrag pIRForSemicircleAndScaleFrag2 = SetPIRForSemicircleAndScaleFrag.this;
                if (pIRForSemicircleAndScaleFrag2.lastMode == 1 || pIRForSemicircleAndScaleFrag2.lastMode == 3 || SetPIRForSemicircleAndScaleFrag.this.lastMode == 255) {
                    SetPIRForSemicircleAndScaleFrag.this.mSwitchRing.setChecked(true);
                } else {
                    SetPIRForSemicircleAndScaleFrag.this.mSwitchRing.setChecked(false);
                }
                SetPIRForSemicircleAndScaleFrag pIRForSemicircleAndScaleFrag3 = SetPIRForSemicircleAndScaleFrag.this;
                if (pIRForSemicircleAndScaleFrag3.lastMode == 2 || SetPIRForSemicircleAndScaleFrag.this.lastMode == 3 || SetPIRForSemicircleAndScaleFrag.this.lastMode == 255) {
                    SetPIRForSemicircleAndScaleFrag.this.mSwitchMotion.setChecked(true);
                } else {
                    SetPIRForSemicircleAndScaleFrag.this.mSwitchMotion.setChecked(false);
                }
                Toast.makeText(SetPIRForSemicircleAndScaleFrag.this.getActivity(), R.string.setting_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A device update for this device's serial reloads the level, and an update for another serial
     * or with none is ignored. Every other action is treated as a command reply carrying JSON in
     * the result extra.
     */
    class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_UPDATE)) {
                String stringExtra = intent.getStringExtra("sn");
                if (!TextUtils.isEmpty(stringExtra) && SetPIRForSemicircleAndScaleFrag.this.device.getSn().equals(stringExtra)) {
                    SetPIRForSemicircleAndScaleFrag.this.loadLevel();
                    return;
                }
                return;
            }
            String stringExtra2 = intent.getStringExtra("result");
            LoadingDialog.dismiss();
            // A reply without err_no throws JSONException and is only logged, but the retry below
            // is still cancelled.
            if (!TextUtils.isEmpty(stringExtra2)) {
                try {
                    JSONObject jSONObject = new JSONObject(stringExtra2);
                    int i = jSONObject.getInt("err_no");
                    if (jSONObject.has("cmd")) {
                        if (jSONObject.get("cmd").equals("set-property")) {
                            LoadingDialog.dismiss();
                            // On success the selected level becomes the saved one, and pirValue is
                            // stored under DEVICE_PIR_<sn>, the key loadLevel reads back.
                            if (i == 0) {
                                SetPIRForSemicircleAndScaleFrag pIRForSemicircleAndScaleFrag = SetPIRForSemicircleAndScaleFrag.this;
                                pIRForSemicircleAndScaleFrag.savedLevel = pIRForSemicircleAndScaleFrag.selectedLevel;
                                PrefsUtils.putInt(SetPIRForSemicircleAndScaleFrag.this.getActivity(), "DEVICE_PIR_" + SetPIRForSemicircleAndScaleFrag.this.device.getSn(), SetPIRForSemicircleAndScaleFrag.this.pirValue);
                                Toast.makeText(SetPIRForSemicircleAndScaleFrag.this.getActivity(), R.string.setting_saved, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SetPIRForSemicircleAndScaleFrag.this.getActivity(), R.string.setting_failed, Toast.LENGTH_LONG).show();
                            }
                        } else if (jSONObject.get("cmd").equals("save-property")) {
                            // A save-property reply sends saveProperty with the current pirValue.
                            DeviceApi.saveProperty(SetPIRForSemicircleAndScaleFrag.this.device.getSn(), "PIR", SetPIRForSemicircleAndScaleFrag.this.pirValue);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any non-empty result cancels the pending 5-second PIR retry.
                SetPIRForSemicircleAndScaleFrag.this.handler.removeCallbacksAndMessages(SetPIRForSemicircleAndScaleFrag.this.pirRetryToken);
            }
        }
    }
}

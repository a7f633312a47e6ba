/*
 * Lets the user set a doorbell's PIR detection level and its ring and motion notification
 * switches. Each notification toggle computes a new mode, shows a loading dialog and sends it to
 * the server one second later, and it rolls the switches back if that save fails. The detection
 * level is sent only when the host activity runs the save callback. That callback sends a PIR
 * property command and repeats it after five seconds unless a command result arrives first. A
 * receiver registered in onCreate handles those results and device status updates, and
 * initSettings must run before loadDetectionState because both use the device read from the
 * intent.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPIRForHumenDetectionTriangleV55Frag extends Fragment {

    @BindView(R.id.tv_tips)
    TextView mTips;

    @BindView(R.id.rl_action_views)
    RelativeLayout mActionViews;

    @BindView(R.id.tv_detection_value)
    TextView mDetectionValueTV;

    @BindView(R.id.ll_tips)
    LinearLayout mTipViews;

    @BindView(R.id.img_level_1)
    ImageView mImgLevel1;
    @BindView(R.id.img_level_2)
    ImageView mImgLevel2;
    @BindView(R.id.img_level_3)
    ImageView mImgLevel3;

    @BindView(R.id.tv_des_1)
    TextView mTVDes1;
    @BindView(R.id.tv_des_2)
    TextView mTVDes2;
    @BindView(R.id.tv_des_3)
    TextView mTVDes3;

    @BindView(R.id.switch_ring)
    Switch mSwitchRing;

    @BindView(R.id.switch_motion)
    Switch mSwitchMotion;

    @BindView(R.id.switch_detection)
    Switch mSwitchDetection;

    @BindView(R.id.rl_motion_views)
    RelativeLayout mMotionSettingViews;

    @BindView(R.id.tv_notify_motion_divider)
    TextView notifyMotionDivider;

    @BindView(R.id.rl_notify_views)
    RelativeLayout mNotifyViews;

    /**
     * Notification mode as bits: 1 turns the ring switch on, 2 the motion switch, 3 both, and 255
     * is shown as both as well.
     */
    int notificationMode = 0;
    /**
     * Mode before the latest toggle, copied back by restoreNotificationSwitches when the server
     * save fails.
     */
    int savedNotificationMode = 0;

    /**
     * When true, the next ring or motion switch callback clears it and returns without saving, so
     * setChecked calls made during a restore do not start a new save.
     */
    boolean ignoreSwitchChange = false;

    /**
     * Holds only the delayed PIR resend, which the receiver clears once a command result arrives.
     */
    private Handler delayHandler = new Handler();

    /**
     * Level the device is known to have: 0 off, 1 low, 2 mid and 3 high, the same scale
     * computeSelectedLevel produces.
     */
    int savedDetectionLevel = 0; //关闭
    /**
     * Level picked in the UI; save compares it with savedDetectionLevel to decide whether anything
     * is sent.
     */
    int selectedDetectionLevel = 0;

    @BindView(R.id.sb)
    SeekBar mSB;
    /**
     * Stays false for 300 ms after initSettings, so switch and bar changes made during setup skip
     * the read-only check.
     */
    private boolean seekBarReady = false;
    Device device;

    /**
     * Runs the delayed notification send and the seekBarReady flip, and both are dropped in
     * onDestroy.
     */
    private Handler uiHandler = new Handler();

    SettingResultReceiver resultReceiver = new SettingResultReceiver();

    public SetPIRForHumenDetectionTriangleV55Frag() {
    }

    /**
     * Mirrors the cached PIR level onto the switch and bar, and keeps the old saved level if no
     * status is cached. Level 1 maps to progress 0, level 2 to 50 and any other non-zero level to
     * 100.
     */
    private void loadDetectionState() {
        DeviceStatus deviceStatus = DeviceSettingsStore.getDeviceStatus(getActivity(), device.getSn());

        if (deviceStatus != null) {
            savedDetectionLevel = deviceStatus.getPirLevel();

            if (savedDetectionLevel == 0) {
                mSwitchDetection.setChecked(false);
                mActionViews.setVisibility(View.GONE);
            } else {
                mSwitchDetection.setChecked(true);
                mActionViews.setVisibility(View.VISIBLE);

                if (savedDetectionLevel == 1) {
                    updateDetectionLevel(0, true);
                } else if (savedDetectionLevel == 2) {
                    updateDetectionLevel(50, true);
                } else {
                    updateDetectionLevel(100, true);
                }
            }
        }

        // Resetting the selection to the saved level discards any choice that was not saved.
        selectedDetectionLevel = savedDetectionLevel;
    }

    /**
     * Maps a bar value to one of three bands (33 or less is low, 34 to 65 is mid, 66 and up is
     * high) and highlights that band's image and label, so 40 shows mid. With update true the bar
     * also snaps to 0, 50 or 100.
     */
    private void updateDetectionLevel(int value, boolean update) {

        if (value <= 33) {
            mDetectionValueTV.setText(R.string.push_set_level_low);
            mImgLevel1.setVisibility(View.VISIBLE);
            mImgLevel2.setVisibility(View.GONE);
            mImgLevel3.setVisibility(View.GONE);

            mTVDes1.setTextColor(getResources().getColor(R.color.loginEditHintRed));
            mTVDes2.setTextColor(getResources().getColor(R.color.text_hint));
            mTVDes3.setTextColor(getResources().getColor(R.color.text_hint));
            // onProgressChanged passes false, so the callback fired by this setProgress updates
            // the labels without snapping again.
            if (update) {
                mSB.setProgress(0);
            }
        } else if (value > 33 && value < 66) {
            mDetectionValueTV.setText(R.string.push_set_level_mid);
            mImgLevel1.setVisibility(View.GONE);
            mImgLevel2.setVisibility(View.VISIBLE);
            mImgLevel3.setVisibility(View.GONE);

            mTVDes1.setTextColor(getResources().getColor(R.color.text_hint));
            mTVDes2.setTextColor(getResources().getColor(R.color.loginEditHintRed));
            mTVDes3.setTextColor(getResources().getColor(R.color.text_hint));

            if (update) {
                mSB.setProgress(50);
            }

        } else {
            mDetectionValueTV.setText(R.string.push_set_level_high);
            mImgLevel1.setVisibility(View.GONE);
            mImgLevel2.setVisibility(View.GONE);
            mImgLevel3.setVisibility(View.VISIBLE);

            mTVDes1.setTextColor(getResources().getColor(R.color.text_hint));
            mTVDes2.setTextColor(getResources().getColor(R.color.text_hint));
            mTVDes3.setTextColor(getResources().getColor(R.color.loginEditHintRed));

            if (update) {
                mSB.setProgress(100);
            }
        }

    }

    private void initSettings() {
        // The device comes from the activity intent and stays null until this runs, which is why
        // onResume and the receiver depend on this having run first.
        device = getActivity().getIntent().getParcelableExtra("DEVICE_EXTRA");

        // Devices that are not PIR-configurable show the tip and lock both detection controls.
        if (!device.isPirConfigurable()) {
            mTips.setVisibility(View.VISIBLE);
            mSwitchDetection.setEnabled(false);
            mSB.setEnabled(false);
        } else {
            mTips.setVisibility(View.GONE);
            mSwitchDetection.setEnabled(true);
            mSB.setEnabled(true);
        }

        // The shared divider is hidden when either the motion or the notify section is hidden.
        if (!device.hasMotionSetting()) {
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        if (!device.hasNotifySetting()) {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        notificationMode = device.getNotificationMode();

        // Modes 1, 3 and 255 have the ring bit, and modes 2, 3 and 255 have the motion bit below.
        if (notificationMode == 1 || notificationMode == 3 || notificationMode == 255) {
            mSwitchRing.setChecked(true);
        } else {
            mSwitchRing.setChecked(false);
        }

        if (notificationMode == 2 || notificationMode == 3 || notificationMode == 255) {
            mSwitchMotion.setChecked(true);
        } else {
            mSwitchMotion.setChecked(false);
        }

        // Listeners are attached only after the initial setChecked calls, so showing the current
        // mode does not trigger a save.
        mSwitchRing.setOnCheckedChangeListener((compoundButton, checked) -> onRingSwitchChanged(compoundButton, checked));

        mSwitchMotion.setOnCheckedChangeListener((compoundButton, checked) -> onMotionSwitchChanged(compoundButton, checked));

        mSwitchDetection.setOnCheckedChangeListener((compoundButton, checked) -> onDetectionSwitchChanged(compoundButton, checked));

        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Dragging updates only the labels, and the bar snaps to its band's stop when the
                // touch ends.
                updateDetectionLevel(progress, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Until seekBarReady is true, the permission check is bypassed, so setup-time
                // changes never show the read-only toast. A user who cannot edit gets the bar back
                // at the selected level.
                if (device.getEditPermission() == 0 && seekBarReady) {

                    Toast.makeText(getActivity(), R.string.push_cannot_edit_content, Toast.LENGTH_SHORT).show();
                    // Level 1 returns the bar to 0, level 2 to 50 and any other level to 100.
                    updateDetectionLevel(selectedDetectionLevel == 1 ? 0 : selectedDetectionLevel == 2 ? 50 : 100, true);

                } else {
                    int progress = seekBar.getProgress();
                    updateDetectionLevel(progress, true);
                }
            }
        });

        // After 300 ms, permission checks apply to the detection switch and the bar.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekBarReady = true;
            }
        }, 300);
    }

    /**
     * Sets or clears the ring bit and saves at once. For example, mode 2 with ring turned on
     * becomes 3, and mode 3 or 255 with ring turned off becomes 2.
     */
    private void onRingSwitchChanged(CompoundButton compoundButton, boolean checked) {
        if (ignoreSwitchChange) {
            ignoreSwitchChange = false;
            return;
        }

        // Remembered before the change so that a failed save can roll back to it.
        savedNotificationMode = this.notificationMode;

        if (checked) {
            if (notificationMode == 0) {
                notificationMode = 1;
            } else if (notificationMode == 1) {
                //do nothing
            } else if (notificationMode == 2) {
                notificationMode = 3;
            } else if (notificationMode == 255 || notificationMode == 3) {
                notificationMode = 3;
            }
        } else {
            if (notificationMode == 0) {
                notificationMode = 0;
            } else if (notificationMode == 1) {
                notificationMode = 0;
            } else if (notificationMode == 2) {
                notificationMode = 2;
            } else if (notificationMode == 255 || notificationMode == 3) {
                notificationMode = 2;
            }
        }

        saveNotificationSetting(notificationMode);
    }

    /**
     * Does the same as the ring handler for the motion bit: mode 1 with motion on becomes 3, mode
     * 3 or 255 with motion off becomes 1, and mode 2 turned off becomes 0.
     */
    private void onMotionSwitchChanged(CompoundButton compoundButton, boolean checked) {
        if (ignoreSwitchChange) {
            ignoreSwitchChange = false;
            return;
        }

        savedNotificationMode = this.notificationMode;

        if (checked) {
            if (notificationMode == 0) {
                notificationMode = 2;
            } else if (notificationMode == 1) {
                notificationMode = 3;
            } else if (notificationMode == 2) {
                //do nothing
            } else if (notificationMode == 255 || notificationMode == 3) {
                notificationMode = 3;
            }
        } else {
            if (notificationMode == 0) {
                notificationMode = 0;
            } else if (notificationMode == 1) {
                notificationMode = 1;
            } else if (notificationMode == 2) {
                notificationMode = 0;
            } else if (notificationMode == 255 || notificationMode == 3) {
                notificationMode = 1;
            }
        }

        saveNotificationSetting(notificationMode);
    }

    /**
     * Only shows or hides the level controls, and the level itself is sent when save runs. Once
     * setup is over, a user without edit permission sees the switch flipped back and a toast.
     */
    private void onDetectionSwitchChanged(CompoundButton compoundButton, boolean checked) {
        if (device.getEditPermission() == 0 && seekBarReady) {
            mSwitchDetection.setChecked(!checked);
            Toast.makeText(getActivity(), R.string.push_cannot_edit_content, Toast.LENGTH_SHORT).show();
        } else {
            if (checked) {
                mActionViews.setVisibility(View.VISIBLE);
            } else {
                mActionViews.setVisibility(View.GONE);
            }

        }
    }

    private void handleSaveResult(int success) {
        LoadingDialog.dismiss();
        // Error code 0 means success, and the new mode is then broadcast together with the serial
        // number; any other code rolls the switches back.
        if (success == 0) {
            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
            intent.putExtra("sn", device.getSn());
            intent.putExtra("notification", notificationMode);
            getActivity().sendBroadcast(intent);
            Toast.makeText(getActivity(), R.string.settings_result_success, Toast.LENGTH_LONG).show();
        } else {
            restoreNotificationSwitches();
        }
    }

    // 运行在UI线程
    private void postSaveResult(int err_code, Object data) {
        // Returns early when the fragment is no longer attached; otherwise the result is handled
        // on the UI thread.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            handleSaveResult(err_code);
        });
    }

    private void sendNotificationSetting(int mode) {

        // The callback's error code decides between the success broadcast and the rollback.
        DoorbellServerApi.getInstance().setNotificationMode(getActivity(), device.getSn(), mode,
                (err_code, data) -> {
                    postSaveResult(err_code, data);
                });
    }

    private void saveNotificationSetting(int mode) {
        // The dialog shows at once and the send happens one second later on uiHandler, so a
        // fragment destroyed within that second never sends.
        LoadingDialog.show(getActivity(), R.string.settings_saving);

        uiHandler.postDelayed(() -> sendNotificationSetting(mode), 1000);
    }

    /**
     * Undoes a failed save by restoring the previous mode and setting both switches again with the
     * same rule initSettings uses.
     */
    void restoreNotificationSwitches() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();

                // Set before setChecked so that the callback it fires returns without saving, and
                // each such callback clears the flag again.
                ignoreSwitchChange = true;
                notificationMode = savedNotificationMode;

                if (notificationMode == 1 || notificationMode == 3 || notificationMode == 255) {
                    mSwitchRing.setChecked(true);
                } else {
                    mSwitchRing.setChecked(false);
                }

                if (notificationMode == 2 || notificationMode == 3 || notificationMode == 255) {
                    mSwitchMotion.setChecked(true);
                } else {
                    mSwitchMotion.setChecked(false);
                }

                Toast.makeText(getActivity(), R.string.settings_result_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Turns the UI into a level: switch off gives 0, otherwise progress of 33 or less gives 1, 34
     * to 65 gives 2 and 66 or more gives 3. For example, progress 50 gives 2.
     */
    void computeSelectedLevel() {
        if (!mSwitchDetection.isChecked()) {
            selectedDetectionLevel = 0;
        } else {
            int progress = mSB.getProgress();

            if (progress <= 33) {
                selectedDetectionLevel = 1;
            } else if (progress > 33 && progress < 66) {
                selectedDetectionLevel = 2;
            } else {
                selectedDetectionLevel = 3;
            }
        }
    }

    /**
     * Called by the host activity on save, and it sends nothing when the selected level equals the
     * saved one. Otherwise it sends the PIR property and queues the same command again five
     * seconds later; the receiver cancels that repeat when a result arrives and updates
     * savedDetectionLevel on success.
     */
    DeviceSettingActivity.SaveCallback settingCallback = new DeviceSettingActivity.SaveCallback() {

        @Override
        public void save() {
            computeSelectedLevel();

            if (savedDetectionLevel != selectedDetectionLevel) {
                LoadingDialog.show(getActivity(), R.string.settings_saving);

                DeviceApi.setProperty(device.getSn(), "PIR", selectedDetectionLevel);

                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceApi.setProperty(device.getSn(), "PIR", selectedDetectionLevel);

                    }
                }, 5000);

            }
        }
    };

    /**
     * Lets the host activity reach the save callback.
     */
    public DeviceSettingActivity.SaveCallback getSaveCallback() {
        return settingCallback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the bound views exist when initSettings uses them.
        super.onActivityCreated(savedInstanceState);

        initSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so command results are received for the
        // fragment's whole lifetime.
        registerResultReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.darts_set_pir_for_humen_detection_panel, null);
        // Fills the annotated view fields, which stay null until this runs.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops pending PIR resends, delayed notification sends and the seekBarReady flip before
        // the receiver is removed.
        delayHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);

        getActivity().unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the cached level on each resume, which discards any unsaved selection.
        loadDetectionState();
    }

    void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_COMMAND_RESULT);
        filter.addAction(DoorbellApplication.ACTION_COMMAND_RESPONSE);
        filter.addAction(DoorbellApplication.ACTION_DEVICE_SETTINGS_UPDATED);
        // Not exported, so broadcasts from other apps do not reach this receiver.
        ContextCompat.registerReceiver(getActivity(), resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Handles status updates for this device and JSON command results for the PIR property.
     */
    class SettingResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_SETTINGS_UPDATED)) {

                String sn = intent.getStringExtra("sn");

                // Updates that name another device, or no device, are ignored.
                if (!TextUtils.isEmpty(sn) && device.getSn().equals(sn)) {
                    loadDetectionState();
                }

            } else {
                // Result and response broadcasts carry a JSON string with err_no and, optionally,
                // cmd.
                String result = intent.getStringExtra("result");

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);

                        // getInt throws JSONException when err_no is missing, and that skips
                        // everything below, including the cancel of the resend.
                        int err_code = json.getInt("err_no");

                        if (json.has("cmd")) {
                            Object cmd = json.get("cmd");

                            // A set-property result ends the save: the dialog closes, and on
                            // err_no 0 the selection becomes the saved level and is stored under
                            // DEVICE_PIR_ plus the serial number.
                            if (cmd.equals("set-property")) {
                                LoadingDialog.dismiss();

                                if (err_code == 0) {
                                    savedDetectionLevel = selectedDetectionLevel;
                                }

                                if (err_code == 0) {
                                    PrefsUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn(), selectedDetectionLevel);

                                    Toast.makeText(getActivity(), R.string.settings_result_success, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.settings_result_fail, Toast.LENGTH_LONG).show();
                                }
                            } else if (cmd.equals("save-property")) {
                                // A save-property message is answered by asking the device to save
                                // the selected PIR level.
                                DeviceApi.saveProperty(device.getSn(), "PIR", selectedDetectionLevel);

                            }
                        }

                        // Any parsed result cancels the pending five-second resend, not only a
                        // set-property one.
                        delayHandler.removeCallbacksAndMessages(null);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

/*
 * Runs a device's human-detection and notification settings screen: it reads a Device from the
 * host activity's intent, shows only the rows that device supports, and fills the switches and
 * sensitivity bar from values cached in PrefsUtils under keys that start with "DEVICE_PIR_" plus
 * the serial. The two notify switches fold into one notifyState, which is saved through
 * DoorbellServerApi after a one-second delay and rolled back on failure. The detection values are
 * sent by sendPirSettings, which runs when saveCallback is invoked. Their outcome arrives as a
 * broadcast to SetPropertyBroadcastReceiver, which caches the accepted PIR value, while
 * TimeoutHandler closes the loading dialog if no reply comes within ten seconds. loadPirSettings
 * runs again on each onResume and on each device-updated broadcast for the same serial, so the
 * switches always come back to the cached values.
 */
package com.dravivia.doorbell.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.activity.DeviceSettingActivity
import com.dravivia.doorbell.activity.LiveViewForTwoDetection
import com.dravivia.doorbell.api.DeviceApi
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.DisplayUtils
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.EBubbleSeekBar
import com.dravivia.doorbell.widget.LoadingDialog

import org.json.JSONException
import org.json.JSONObject

/**
 * State shared by every method: the view fields are set in onCreateView, device is set in initUi,
 * and the Int fields mirror the prefs entries that loadPirSettings reads.
 */
class SetPIRForHumanDetectionTriangleBostonTypeFrag2New : Fragment() {
    lateinit var motionSettingViews: RelativeLayout
    lateinit var scrollView: ScrollView
    lateinit var humanContent: TextView
    lateinit var arcSeekBar: EBubbleSeekBar
    /**
     * Taken from the intent extra "DEVICE_EXTRA" in initUi, and passed on unchanged to the live
     * view; the !! there throws if the extra is missing.
     */
    lateinit var device: Device
    /**
     * On detection-motion devices this holds 0 or 1. On other devices it is a bit set: 0x80 for
     * the detection switch plus 0x02 for the notify switch, so both on gives 0x82. It is written
     * back to prefs only after a successful set-property reply.
     */
    var pirState = 0
        private set
    private var nightMode = 0
    private var bsTrackMode = 0
    private var nnLabel = 0
    private var motionEnable = 0
    private var reverseVideo = 0
    private var guardPosition = 0
    /**
     * Scratch value reused by every save method; it holds 1 for a checked switch and 0 for an
     * unchecked one.
     */
    private var switchValue = 0
    /**
     * 0 off, 1 bell, 2 motion, 3 both, 0xFF all. The door switch is shown on for 1, 3 and 0xFF,
     * and the motion switch for 2, 3 and 0xFF.
     */
    var notifyState = 0
        private set
    /**
     * Set to false at the start of loadPirSettings and back to true 300 ms later. While it is
     * false, the guest guards and the bs-track clearing in the switch listeners let programmatic
     * setChecked calls through.
     */
    private var initialized = false
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; onDestroy and the receiver both clear it.
     */
    val uiHandler = Handler()
    private var humanDetectMode = PIR_DETECTION_MODE_AI
    /**
     * Starts at 25 and is replaced by the cached "nn_sens" value, clamped to 15..50;
     * buildSettingsJson sends it unchanged.
     */
    private var sensitivity = DEFAULT_SENSITIVITY
    /**
     * Set by notifySaveFailed before it flips a notify switch back in code. The next notify
     * listener call clears it and returns early, so the rollback does not start another save.
     */
    private var ignoreNextChange = false
    /**
     * Last notify state accepted by the server; restored by notifySaveFailed.
     */
    private var savedNotifyState = 0
    /**
     * Gets MSG_WHAT_SAVE_TIMEOUT ten seconds after sendPirSettings; the receiver removes that
     * message when a matching set-property success arrives first.
     */
    val timeoutHandler: Handler = TimeoutHandler()
    /**
     * Runs the delayed switch to initialized after each settings load, and the delayed notify
     * save requests.
     */
    private val delayHandler = Handler()
    /**
     * Registered on the activity in initUi and unregistered from the activity in onDestroy, so
     * both calls must use the same context.
     */
    private val propertyReceiver = SetPropertyBroadcastReceiver()
    /**
     * Suffix of the prefs key last written by a save method; cleared when the saveProperty request
     * reports back, whatever its error code.
     */
    var pendingKey = ""

    /**
     * Only inflates the layout and caches the views that later methods reach through fields.
     * Inflating with a null parent drops the root's layout_ attributes from the XML.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_pir_for_human_detection_triangle_boston_type_frag2_new, null)
        motionSettingViews = v.findViewById(R.id.motion_setting_views)
        scrollView = v.findViewById(R.id.main_scroll)
        arcSeekBar = v.findViewById(R.id.arc_seek_bar)
        humanContent = v.findViewById(R.id.human_content)

        return v
    }

    /**
     * initUi needs both requireView() and the host activity's intent, so it runs here, after the
     * view exists and the activity is attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUi()
    }

    /**
     * Sets row visibility from the device's capability flags, then disables inputs for devices
     * that cannot be configured. Visibility is finished before loadPirSettings attaches listeners
     * and fills values.
     */
    private fun initUi() {
        val activity = requireActivity()
        device = activity.intent.getParcelableExtra("DEVICE_EXTRA")!!

        // Only the motion-setting container is hidden here; the rows inside it are still shown or
        // hidden by the checks below.
        if (!device.hasMotionSettings()) {
            motionSettingViews.visibility = GONE
        }

        DisplayUtils.adjustForScreen(activity)
        // Registered before the first load, so a device-updated broadcast for this serial can
        // already trigger a reload.
        registerPropertyReceiver()

        notifyState = device.notifyState
        // Baseline for notifySaveFailed: rollback restores the last state the server accepted, not
        // the state the user last picked.
        savedNotifyState = notifyState
        // Example: notifyState 3 checks both switches, 1 checks only the door switch, and 0xFF
        // checks both.
        requireView().findViewById<Switch>(R.id.main_notify_motion).isChecked =
            notifyState == NOTIFY_STATE_MOTION_2 || notifyState == NOTIFY_STATE_BOTH_3 || notifyState == NOTIFY_STATE_ALL
        requireView().findViewById<Switch>(R.id.main_notify_door2).isChecked =
            notifyState == NOTIFY_STATE_BELL_1 || notifyState == NOTIFY_STATE_BOTH_3 || notifyState == NOTIFY_STATE_ALL

        // Disabled views take no taps, but listeners are still attached later, so programmatic
        // setChecked calls still reach them.
        if (!device.isConfigurable) {
            requireView().findViewById<View>(R.id.setting_tips).visibility = VISIBLE
            requireView().findViewById<View>(R.id.main_notify_switch).isEnabled = false
            requireView().findViewById<View>(R.id.detection_switch).isEnabled = false
            requireView().findViewById<View>(R.id.c_night_mode).isEnabled = false
            requireView().findViewById<View>(R.id.bs_track_mode).isEnabled = false
            requireView().findViewById<View>(R.id.nn_mode).isEnabled = false
            requireView().findViewById<View>(R.id.motion_mode).isEnabled = false
            requireView().findViewById<View>(R.id.reverse_video_mode).isEnabled = false
            requireView().findViewById<View>(R.id.guard_position_mode).isEnabled = false
            arcSeekBar.setTouchable(false)
        }
        // The two notify switches and their divider appear only when the ring type equals
        // DOORBELL_NOTIFY_MODE_BELL (1).
        if (device.getRingType() == DOORBELL_NOTIFY_MODE_BELL) {
            requireView().findViewById<View>(R.id.switch_views).visibility = VISIBLE
            requireView().findViewById<View>(R.id.main_notify_motion_divider).visibility = VISIBLE
        } else {
            requireView().findViewById<View>(R.id.switch_views).visibility = GONE
            requireView().findViewById<View>(R.id.main_notify_motion_divider).visibility = GONE
        }
        if (device.hasRingLayout()) {
            requireView().findViewById<View>(R.id.ring_divider_tx2).visibility = VISIBLE
            requireView().findViewById<View>(R.id.ring_layout2).visibility = VISIBLE
        } else {
            requireView().findViewById<View>(R.id.ring_divider_tx2).visibility = GONE
            requireView().findViewById<View>(R.id.ring_layout2).visibility = GONE
        }

        val isBallNotifyDevices: Boolean = DoorbellApplication.isBallNotifyDevices(device.oem)
        if (isBallNotifyDevices) {
            (requireView().findViewById<View>(R.id.main_notify_motion_tip) as TextView).setText(R.string.device_setting_ball_name)
        }
        // Any feature that needs a row inside switch_type_views shows that container first if it
        // is still hidden. Each block repeats the check, so the blocks work in any order.
        if (device.hasNightMode() == 1) {
            if (requireView().findViewById<View>(R.id.switch_type_views).visibility == GONE) {
                requireView().findViewById<View>(R.id.switch_type_views).visibility = VISIBLE
            }
            requireView().findViewById<View>(R.id.c_night_mode_switch_views).visibility = VISIBLE
        }

        // The bs-track divider is shown only while the night-mode row is still hidden, so this
        // block depends on the night-mode block above having run first.
        if (device.hasBsTrack() == 1) {
            if (requireView().findViewById<View>(R.id.switch_type_views).visibility == GONE) {
                requireView().findViewById<View>(R.id.switch_type_views).visibility = VISIBLE
            }
            if (requireView().findViewById<View>(R.id.c_night_mode_switch_views).visibility == GONE) {
                requireView().findViewById<View>(R.id.bs_track_mode_divider).visibility = VISIBLE
            }
            requireView().findViewById<View>(R.id.bs_track_mode_views).visibility = VISIBLE
        }
        // The nn divider reads the visibility set by the two blocks above, so those blocks must
        // stay ahead of this one.
        if (device.hasNnMode() == 1) {
            if (requireView().findViewById<View>(R.id.switch_type_views).visibility == GONE) {
                requireView().findViewById<View>(R.id.switch_type_views).visibility = VISIBLE
            }
            if (requireView().findViewById<View>(R.id.c_night_mode_switch_views).visibility == VISIBLE || requireView().findViewById<View>(R.id.bs_track_mode_views).visibility == VISIBLE) {
                requireView().findViewById<View>(R.id.nn_mode_divider).visibility = VISIBLE
            }
            requireView().findViewById<View>(R.id.nn_mode_views).visibility = VISIBLE
        }
        // Motion-enable devices only reveal the container here; no row of their own is shown.
        val isMotionEnableDevices: Boolean = DoorbellApplication.isMotionEnableDevices(device.oem)
        if (isMotionEnableDevices) {
            if (requireView().findViewById<View>(R.id.switch_type_views).visibility == GONE) {
                requireView().findViewById<View>(R.id.switch_type_views).visibility = VISIBLE
            }
        }
        // The detection row lies outside switch_type_views and needs no container check; tapping
        // it opens the live view.
        if (device.hasDetection() == 1) requireView().findViewById<View>(R.id.switch_detection_views).visibility =
            VISIBLE

        if (device.hasReverseVideo() == 1) {
            if (requireView().findViewById<View>(R.id.switch_type_views).visibility == GONE) {
                requireView().findViewById<View>(R.id.switch_type_views).visibility = VISIBLE
            }
            requireView().findViewById<View>(R.id.reverse_video_divider).visibility = VISIBLE
            requireView().findViewById<View>(R.id.reverse_video_switch_views).visibility = VISIBLE
        }
        if (device.hasGuardPosition() == 1) {
            if (requireView().findViewById<View>(R.id.switch_type_views).visibility == GONE) {
                requireView().findViewById<View>(R.id.switch_type_views).visibility = VISIBLE
            }
            requireView().findViewById<View>(R.id.guard_position_divider).visibility = VISIBLE
            requireView().findViewById<View>(R.id.guard_position_switch_views).visibility = VISIBLE
        }

        // Runs last, so the cached values and listeners apply to the final layout.
        loadPirSettings()
    }

    /**
     * Reads every cached value, sets the switches and the sensitivity bar, then attaches all
     * listeners again, replacing those from the last call. It runs from initUi, onResume and the
     * device-updated broadcast, so the first display loads twice.
     */
    private fun loadPirSettings() {
        initialized = false
        pirState = PrefsUtils.getInt(activity, "DEVICE_PIR_" + device.sn, device.pirDefault)
        // The fallback is the field's current value, so the first load on a fresh install uses
        // DEFAULT_SENSITIVITY (25).
        sensitivity = PrefsUtils.getInt(
            requireActivity(),
            "DEVICE_PIR_" + device.sn + "nn_sens",
            sensitivity
        )
        nightMode = PrefsUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "c_night_mode", 0)
        bsTrackMode =
            PrefsUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "bs_track_mode", 0)
        nnLabel = PrefsUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "nn_label", 0)
        motionEnable =
            PrefsUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "motion_enable", 0)
        reverseVideo =
            PrefsUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "reverse_video", 0)
        guardPosition =
            PrefsUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "guard_position", 0)
        // On a first call no listener is attached yet. On later calls, a state change here reaches
        // the checked-change listeners left by the previous call.
        if (nightMode == 1) {
            requireView().findViewById<Switch>(R.id.c_night_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.c_night_mode).isChecked = false
        }
        if (bsTrackMode == 1) {
            requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = false
        }

        if (nnLabel == 1) {
            requireView().findViewById<Switch>(R.id.nn_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.nn_mode).isChecked = false
        }

        if (motionEnable == 1) {
            requireView().findViewById<Switch>(R.id.motion_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.motion_mode).isChecked = false
        }

        if (reverseVideo == 1) {
            requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked = false
        }

        if (guardPosition == 1) {
            requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked = false
        }

        // Clamps to 15..50: a cached 60 becomes 50 and a cached 10 becomes 15. The bar and label
        // then show the clamped value.
        if (sensitivity < HUMAN_SETTING_SENSOR_MIN) {
            sensitivity = HUMAN_SETTING_SENSOR_MIN
        } else if (sensitivity > HUMAN_SETTING_SENSOR_MAX) {
            sensitivity = HUMAN_SETTING_SENSOR_MAX
        }
        arcSeekBar.setProgress(
            sensitivity
        )
        updateSensitivityLabel(sensitivity)

        // Adds or removes the motion part of notifyState and keeps the bell part, e.g. 1 plus
        // motion on gives 3, 3 with motion off gives 1, and 0xFF with motion on gives 3. A state
        // outside the five listed values is saved unchanged.
        requireView().findViewById<Switch>(R.id.main_notify_motion)
            .setOnCheckedChangeListener { _: CompoundButton, on: Boolean ->
                if (ignoreNextChange) {
                    ignoreNextChange = false
                    return@setOnCheckedChangeListener
                }
                if (on) {
                    when (notifyState) {
                        NOTIFY_STATE_OFF -> notifyState = NOTIFY_STATE_MOTION_2
                        NOTIFY_STATE_BELL_1 -> notifyState = NOTIFY_STATE_BOTH_3
                        NOTIFY_STATE_MOTION_2 -> notifyState = NOTIFY_STATE_MOTION_2
                        NOTIFY_STATE_ALL -> notifyState = NOTIFY_STATE_BOTH_3
                        NOTIFY_STATE_BOTH_3 -> notifyState = NOTIFY_STATE_BOTH_3
                    }
                } else {
                    when (notifyState) {
                        NOTIFY_STATE_OFF -> notifyState = NOTIFY_STATE_OFF
                        NOTIFY_STATE_BELL_1 -> notifyState = NOTIFY_STATE_BELL_1
                        NOTIFY_STATE_MOTION_2 -> notifyState = NOTIFY_STATE_OFF
                        NOTIFY_STATE_ALL -> notifyState = NOTIFY_STATE_BELL_1
                        NOTIFY_STATE_BOTH_3 -> notifyState = NOTIFY_STATE_BELL_1
                    }
                }
                // Every real toggle triggers a save with the new combined state; the switch is not
                // reverted until the server rejects it.
                saveNotifyState(notifyState)
            }

        // Mirror of the motion switch for the bell part: 2 plus door on gives 3, 3 with door off
        // gives 2, and 0xFF with door off gives 2.
        requireView().findViewById<Switch>(R.id.main_notify_door2)
            .setOnCheckedChangeListener { b: CompoundButton, on: Boolean ->
                if (ignoreNextChange) {
                    ignoreNextChange = false
                    return@setOnCheckedChangeListener
                }
                if (on) {
                    when (notifyState) {
                        NOTIFY_STATE_OFF -> notifyState = NOTIFY_STATE_BELL_1
                        NOTIFY_STATE_BELL_1 -> notifyState = NOTIFY_STATE_BELL_1
                        NOTIFY_STATE_MOTION_2 -> notifyState = NOTIFY_STATE_BOTH_3
                        NOTIFY_STATE_ALL -> notifyState = NOTIFY_STATE_BOTH_3
                        NOTIFY_STATE_BOTH_3 -> notifyState = NOTIFY_STATE_BOTH_3
                    }
                } else {
                    when (notifyState) {
                        NOTIFY_STATE_OFF -> notifyState = NOTIFY_STATE_OFF
                        NOTIFY_STATE_BELL_1 -> notifyState = NOTIFY_STATE_OFF
                        NOTIFY_STATE_MOTION_2 -> notifyState = NOTIFY_STATE_MOTION_2
                        NOTIFY_STATE_ALL -> notifyState = NOTIFY_STATE_MOTION_2
                        NOTIFY_STATE_BOTH_3 -> notifyState = NOTIFY_STATE_MOTION_2
                    }
                }
                saveNotifyState(notifyState)
            }

        // For a guest, after loading has finished, the change is reversed in code and a toast is
        // shown. Turning notify off also unchecks the detection switch, whose listener then runs
        // in turn.
        requireView().findViewById<Switch>(R.id.main_notify_switch)
            .setOnCheckedChangeListener { b: CompoundButton, on: Boolean ->
                if (device.getAccessLevel() == ACCESS_LEVEL_GUEST && initialized) {
                    requireView().findViewById<Switch>(R.id.main_notify_switch)
                        .setChecked(!on)
                    Toast.makeText(
                        activity,
                        R.string.device_setting_not_open_this_power,
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnCheckedChangeListener
                }
                // The value assigned inside the inner check is overwritten at once, so on is
                // always followed by PIR_STATE_ON.
                if (on) {
                    if (humanDetectMode == PIR_STATE_OFF) {
                        humanDetectMode = 15
                    }
                    humanDetectMode = PIR_STATE_ON
                } else {
                    requireView().findViewById<Switch>(R.id.detection_switch).setChecked(on)
                }
            }

        // Checking detection also checks notify, except on doorbell-notify and detection-motion
        // devices. Unchecking it after loading clears bs-track, whose listener then saves 0.
        requireView().findViewById<Switch>(R.id.detection_switch)
            .setOnCheckedChangeListener { b: CompoundButton, on: Boolean ->
                if (device.getAccessLevel() == ACCESS_LEVEL_GUEST && initialized) {
                    requireView().findViewById<Switch>(R.id.detection_switch)
                        .setChecked(!on)
                    Toast.makeText(
                        activity,
                        R.string.device_setting_not_open_this_power,
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnCheckedChangeListener
                }
                if (on) {
                    // Together with saveBsTrackMode this keeps bs-track and detection linked:
                    // bs-track on forces detection on, and detection off forces bs-track off.
                    if (!DoorbellApplication.isDoorbellNotifyDevices(device.oem) && !DoorbellApplication.isDetectionMotionDevices(
                            device.oem
                        )
                    ) {
                        requireView().findViewById<Switch>(R.id.main_notify_switch)
                            .setChecked(on)
                    }
                } else {
                    if (device.hasBsTrack() == 1 && initialized) {
                        if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked()) {
                            requireView().findViewById<Switch>(R.id.bs_track_mode).setChecked(false)
                        }
                    }
                }
            }

        // Guests get the same disabled controls as non-configurable devices, except that the tips
        // row stays hidden. The guest checks in the listeners above cover the changes this does
        // not stop.
        if (device.getAccessLevel() == ACCESS_LEVEL_GUEST) {
            arcSeekBar.setTouchable(false)
            requireView().findViewById<View>(R.id.main_notify_switch).isEnabled = false
            requireView().findViewById<View>(R.id.detection_switch).isEnabled = false
            requireView().findViewById<View>(R.id.c_night_mode).isEnabled = false
            requireView().findViewById<View>(R.id.bs_track_mode).isEnabled = false
            requireView().findViewById<View>(R.id.nn_mode).isEnabled = false
            requireView().findViewById<View>(R.id.motion_mode).isEnabled = false
            requireView().findViewById<View>(R.id.reverse_video_mode).isEnabled = false
            requireView().findViewById<View>(R.id.guard_position_mode).isEnabled = false
        }
        // Every progress change and the final release go through onSensitivityChanged. Touch start
        // asks the ScrollView to stop intercepting touches so a drag stays on the bar, and a
        // change or the release hands touches back.
        arcSeekBar.setOnProgressChangedListener(object :
            EBubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                bubbleSeekBar: EBubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
                tag: Boolean,
            ) {
                onSensitivityChanged(bubbleSeekBar!!.progress)
                scrollView.requestDisallowInterceptTouchEvent(false)
            }

            override fun onStartTrackingTouch(
                bubbleSeekBar: EBubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
                tag: Boolean,
            ) {
                scrollView.requestDisallowInterceptTouchEvent(true)
                // Uses the same thresholds as updateSensitivityLabel, so 26 reads high, 27..38
                // normal and 39 or more low; a lower value means a higher sensitivity label.
                uiHandler.post {
                    if (progress < 27) {
                        humanContent.text = getResources().getText(R.string.human_detection_sensitivity_high)
                    } else if (progress >= 27 && progress < 39) {
                        humanContent.text = getResources().getText(R.string.human_detection_sensitivity_normal)
                    } else {
                        humanContent.text = getResources().getText(R.string.human_detection_sensitivity_low)
                    }
                }
            }

            override fun onStopTrackingTouch(
                bubbleSeekBar: EBubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
            ) {
                onSensitivityChanged(bubbleSeekBar!!.progress)
                scrollView.requestDisallowInterceptTouchEvent(false)
            }
        })
        // The refresh is posted, and initialized turns true 300 ms later, so the programmatic
        // switch changes in refreshSwitchStates pass through the guest guards.
        refreshSwitchStates()
        delayHandler.postDelayed({ initialized = true }, 300)


        // Night mode, bs-track and nn use checked-change listeners, so programmatic setChecked
        // calls also save them.
        requireView().findViewById<Switch>(R.id.c_night_mode)
            .setOnCheckedChangeListener { _: CompoundButton, _: Boolean ->
                saveNightMode()
            }

        requireView().findViewById<Switch>(R.id.bs_track_mode)
            .setOnCheckedChangeListener { _: CompoundButton, _: Boolean ->
                saveBsTrackMode()
            }

        requireView().findViewById<Switch>(R.id.nn_mode)
            .setOnCheckedChangeListener { _: CompoundButton, _: Boolean ->
                saveNnLabel()
            }

        // Motion, reverse-video and guard-position use click listeners, so only a user tap saves
        // them; the setChecked calls in loadPirSettings do not.
        requireView().findViewById<Switch>(R.id.motion_mode)
            .setOnClickListener {
                saveMotionEnable()
            }

        requireView().findViewById<View>(R.id.switch_detection_views)
            .setOnClickListener {
                openLiveView()
            }
        requireView().findViewById<Switch>(R.id.reverse_video_mode)
            .setOnClickListener {
                saveReverseVideo()
            }

        requireView().findViewById<Switch>(R.id.guard_position_mode)
            .setOnClickListener {
                saveGuardPosition()
            }

    }

    /**
     * Each save method only writes 0 or 1 to the prefs key that loadPirSettings reads for that
     * toggle. Nothing is sent to the device here, because buildSettingsJson later reads the
     * switches directly.
     */
    fun saveGuardPosition() {
        switchValue = if (requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked()) {
            1
        } else {
            0
        }
        guardPosition = switchValue
        pendingKey = "guard_position"
        PrefsUtils.putInt(requireActivity(), "DEVICE_PIR_" + device.sn + pendingKey, switchValue)
    }

    fun saveMotionEnable() {
        if (requireView().findViewById<Switch>(R.id.motion_mode).isChecked()) {
            switchValue = 1
        } else {
            switchValue = 0
        }
        motionEnable = switchValue
        pendingKey = "motion_enable"
        PrefsUtils.putInt(requireActivity(), "DEVICE_PIR_" + device.sn + pendingKey, switchValue)
    }

    fun saveNnLabel() {
        if (requireView().findViewById<Switch>(R.id.nn_mode).isChecked()) {
            switchValue = 1
        } else {
            switchValue = 0
        }
        nnLabel = switchValue
        pendingKey = "nn_label"
        PrefsUtils.putInt(requireActivity(), "DEVICE_PIR_" + device.sn + pendingKey, switchValue)
    }

    fun saveReverseVideo() {
        if (requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked()) {
            switchValue = 1
        } else {
            switchValue = 0
        }
        reverseVideo = switchValue
        pendingKey = "reverse_video"
        PrefsUtils.putInt(requireActivity(), "DEVICE_PIR_" + device.sn + pendingKey, switchValue)
    }

    /**
     * Checking bs-track also checks detection when detection is off or the cached pirState is 0.
     * Checking detection may in turn check notify through its listener.
     */
    fun saveBsTrackMode() {
        if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked()) {
            switchValue = 1
            if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked() || pirState == HUMAN_DETECTION_STATE_OFF) {
                requireView().findViewById<Switch>(R.id.detection_switch).setChecked(true)
            }
        } else {
            switchValue = 0
        }
        bsTrackMode = switchValue
        pendingKey = "bs_track_mode"
        PrefsUtils.putInt(requireActivity(), "DEVICE_PIR_" + device.sn + pendingKey, switchValue)
    }

    /**
     * The guest check returns before the prefs write, so a guest's cached value never changes
     * here.
     */
    fun saveNightMode() {
        if (device.getAccessLevel() == ACCESS_LEVEL_GUEST) {
            Toast.makeText(
                activity,
                R.string.device_setting_not_open_this_power,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (requireView().findViewById<Switch>(R.id.c_night_mode).isChecked()) {
            switchValue = 1
        } else {
            switchValue = 0
        }
        nightMode = switchValue
        pendingKey = "c_night_mode"
        PrefsUtils.putInt(requireActivity(), "DEVICE_PIR_" + device.sn + pendingKey, switchValue)
    }

    /**
     * Hands the same Device parcel to the live view under the extra key that initUi reads.
     */
    fun openLiveView() {
        val it = Intent()
        it.setClass(requireActivity(), LiveViewForTwoDetection::class.java)
        it.putExtra("DEVICE_EXTRA", device)
        startActivity(it)
    }

    /**
     * The receiver is registered on the activity as not exported, so it only gets these three
     * actions from inside the app.
     */
    fun registerPropertyReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DoorbellApplication.ACTION_COMMAND_RESPONSE)
        intentFilter.addAction(DoorbellApplication.ACTION_COMMAND_RESULT)
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_UPDATED)
        ContextCompat.registerReceiver(requireActivity(), propertyReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Example: 25 shows high, 30 shows normal, and 45 shows low. The thresholds match the ones in
     * the bar's touch-start handler.
     */
    private fun updateSensitivityLabel(level: Int) {
        humanContent.text = getResources().getText(
            if (level < 27) R.string.human_detection_sensitivity_high
            else if (level < 39) R.string.human_detection_sensitivity_normal
            else R.string.human_detection_sensitivity_low
        )
    }

    /**
     * Posted to uiHandler. It clears both switches, then checks them again from the cached values,
     * and each setChecked call fires the listeners attached in loadPirSettings.
     */
    private fun refreshSwitchStates() {
        uiHandler.post {
            requireView().findViewById<Switch>(R.id.detection_switch)
                .setChecked(false)
            requireView().findViewById<Switch>(R.id.main_notify_switch)
                .setChecked(false)
            val isDetectionMotionDevices: Boolean =
                DoorbellApplication.isDetectionMotionDevices(device.oem)
            // Detection-motion devices store plain flags: notify follows motionEnable and
            // detection follows any nonzero pirState.
            if (isDetectionMotionDevices) {
                if (motionEnable != 0) {
                    requireView().findViewById<Switch>(R.id.main_notify_switch)
                        .setChecked(true)
                }
                if (pirState != 0) {
                    requireView().findViewById<Switch>(R.id.detection_switch)
                        .setChecked(true)
                }
            } else {
                // (x or mask) == x checks that every bit of the mask is already set. Example: 0x82
                // has 0x80, so detection and notify turn on; 0x82 also contains 0x02, so notify
                // stays on in the block below.
                if ((pirState or HUMAN_MASK_HUMAN_LEVEL) == pirState) {
                    requireView().findViewById<Switch>(R.id.detection_switch)
                        .setChecked(true)
                    if (!requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked() && requireView().findViewById<Switch>(R.id.detection_switch).isChecked()) {
                        requireView().findViewById<Switch>(R.id.main_notify_switch)
                            .setChecked(true)
                    }
                }
                // Notify turns on when pirState holds all of 0x03, 0x02 or 0x01. A nonzero state
                // that matches none of them, such as 0x80, keeps whatever the block above set.
                if (pirState != 0) {
                    if ((pirState or HUMAN_DETECTION_STATE_BOTH) == pirState
                        ||
                        (pirState or HUMAN_DETECTION_STATE_MOTION) == pirState
                        ||
                        (pirState or HUMAN_DETECTION_STATE_HUMAN) == pirState
                    ) {
                        requireView().findViewById<Switch>(R.id.main_notify_switch)
                            .setChecked(true)
                        humanDetectMode = PIR_DETECTION_MODE_AI
                    }
                } else {
                    requireView().findViewById<Switch>(R.id.main_notify_switch)
                        .setChecked(false)
                }
            }
        }
    }

    /**
     * Moving the bar turns detection on, and on non-detection-motion devices also turns notify on.
     * Nothing is sent from here; sendPirSettings does that through saveCallback.
     */
    fun onSensitivityChanged(level: Int) {
        sensitivity = level
        updateSensitivityLabel(level)
        // Turning detection on this way fires its listener, which may itself check notify before
        // the check below runs.
        if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked()) {
            requireView().findViewById<Switch>(R.id.detection_switch).setChecked(true)
        }
        if (!DoorbellApplication.isDetectionMotionDevices(device.oem)) {
            if (!requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked() && requireView().findViewById<Switch>(
                    R.id.detection_switch
                ).isChecked()
            ) {
                requireView().findViewById<Switch>(R.id.main_notify_switch)
                    .setChecked(true)
            }
        }
    }

    /**
     * Starts the ten-second timeout first, so the dialog closes even if no reply arrives. It then
     * derives pirState from the two switches and sends it with the other settings; the outcome
     * comes back through the broadcast receiver.
     */
    fun sendPirSettings() {
        timeoutHandler.sendEmptyMessageDelayed(MSG_WHAT_SAVE_TIMEOUT, SAVE_TIMEOUT_MS.toLong())
        val isDetectionMotionDevices: Boolean =
            DoorbellApplication.isDetectionMotionDevices(device.oem)
        if (isDetectionMotionDevices) {
            if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked()) {
                pirState = 1
            } else {
                pirState = 0
            }
        } else {
            // The PIR value combines the notify bit with the human-detection mask bit
            val humanLevel: Int =
                if (requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked()) HUMAN_DETECTION_STATE_MOTION else HUMAN_DETECTION_STATE_OFF
            val humanEnable: Int =
                if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked()) HUMAN_MASK_HUMAN_LEVEL else HUMAN_DETECTION_STATE_OFF
            // Example: notify on and detection on give 0x02 + 0x80 = 0x82 (130), detection alone
            // gives 0x80, and notify alone gives 0x02.
            pirState = humanLevel + humanEnable
        }
        val json = buildSettingsJson()
        LoadingDialog.show(requireActivity(), R.string.setting_human_detection_tx)
        DeviceApi.setPirSettings(device.sn, json)
    }

    /**
     * Builds the payload from the live switch states, not the cached fields; only PIR and nn_sens
     * are always present. A capability flag other than 1 leaves its key out, so the device keeps
     * its current value.
     */
    fun buildSettingsJson(): JSONObject {
        val obj = JSONObject()
        obj.put("PIR", pirState)
        // For bell ring types, motion_enable follows the notify switch on detection-motion
        // devices, is 1 on motion-enable devices, and is left out otherwise. Other ring types
        // always send 0.
        if (device.getRingType() == DOORBELL_NOTIFY_MODE_BELL) {
            val isDetectionMotionDevices: Boolean =
                DoorbellApplication.isDetectionMotionDevices(device.oem)
            if (isDetectionMotionDevices) {
                if (requireView().findViewById<Switch>(R.id.main_notify_switch)
                        .isChecked()
                ) {
                    obj.put("motion_enable", 1)
                } else {
                    obj.put("motion_enable", 0)
                }
            } else {
                val isMotionEnableDevices: Boolean =
                    DoorbellApplication.isMotionEnableDevices(device.oem)
                if (isMotionEnableDevices) {
                    obj.put("motion_enable", 1)
                }
            }
        } else {
            obj.put("motion_enable", 0)
        }
        if (device.hasNightMode() == 1) {
            if (requireView().findViewById<Switch>(R.id.c_night_mode).isChecked()) {
                obj.put("c_night_mode", 1)
            } else {
                obj.put("c_night_mode", 0)
            }
        }
        // Example for a bell-type device with only night mode: keys PIR 130, c_night_mode 0,
        // nn_sens 25, and no motion_enable unless the oem is in one of the two lists.
        obj.put("nn_sens", sensitivity)
        if (device.hasBsTrack() == 1) {
            if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked()) {
                obj.put("bs_track_mode", 1)
            } else {
                obj.put("bs_track_mode", 0)
            }
        }
        if (device.hasNnMode() == 1) {
            if (requireView().findViewById<Switch>(R.id.nn_mode).isChecked()) {
                obj.put("nn_label", 1)
            } else {
                obj.put("nn_label", 0)
            }
        }
        if (device.hasReverseVideo() == 1) {
            if (requireView().findViewById<Switch>(R.id.reverse_video_mode)
                    .isChecked()
            ) {
                obj.put("reverse_video", 1)
            } else {
                obj.put("reverse_video", 0)
            }
        }
        if (device.hasGuardPosition() == 1) {
            if (requireView().findViewById<Switch>(R.id.guard_position_mode)
                    .isChecked()
            ) {
                obj.put("guard_position", 1)
            } else {
                obj.put("guard_position", 0)
            }
        }
        return obj
    }

    /**
     * Invoking this callback runs sendPirSettings, which is the only path in this class that sends
     * the PIR settings.
     */
    val saveCallback: DeviceSettingActivity.SaveCallback? =
        DeviceSettingActivity.SaveCallback { sendPirSettings() }

    /**
     * Shows the dialog at once and sends setProperty after 1000 ms, but only if the fragment is
     * still attached. Each toggle posts its own delayed request, and earlier ones are not
     * cancelled.
     */
    private fun saveNotifyState(state: Int) {
        LoadingDialog.show(activity, R.string.setting_human_detection_tx)
        delayHandler.postDelayed({
            val act = activity
            if (act != null) {
                DoorbellServerApi.getInstance()
                    .setProperty(act, device.sn, state, object : ApiCallback {
                        override fun onResult(err: Int, obj: Any?) {
                            act.runOnUiThread {
                                LoadingDialog.dismiss()
                                // err 0 makes this state the new rollback baseline and broadcasts
                                // ACTION_SET_NOTIFICATION with the serial and the current
                                // notifyState.
                                if (err == 0) {
                                    savedNotifyState = state
                                    val intent = Intent("ACTION_SET_NOTIFICATION")
                                    intent.putExtra("sn", device.sn)
                                    intent.putExtra("notification", notifyState)
                                    act.sendBroadcast(intent)
                                    Toast.makeText(
                                        act,
                                        R.string.device_setting_set_success,
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else if (view != null) {
                                    notifySaveFailed()
                                }
                            }
                        }
                    })
            }
        }, 1000)
    }

    /**
     * Restores the last accepted state and sets both switches to match it. ignoreNextChange is
     * true only when the switch is about to flip, so its listener swallows that one callback.
     */
    fun notifySaveFailed() {
        requireActivity().runOnUiThread {
            LoadingDialog.dismiss()
            notifyState = savedNotifyState
            val motion = requireView().findViewById<Switch>(R.id.main_notify_motion)
            val motionOn =
                notifyState == NOTIFY_STATE_MOTION_2 || notifyState == NOTIFY_STATE_BOTH_3 || notifyState == NOTIFY_STATE_ALL
            // Example: saved 1, failed attempt 3. The motion switch goes from on to off, so the
            // flag is set and consumed. The door switch stays on, so the flag becomes false.
            ignoreNextChange = motion.isChecked != motionOn
            motion.isChecked = motionOn
            val door = requireView().findViewById<Switch>(R.id.main_notify_door2)
            val doorOn =
                notifyState == NOTIFY_STATE_BELL_1 || notifyState == NOTIFY_STATE_BOTH_3 || notifyState == NOTIFY_STATE_ALL
            ignoreNextChange = door.isChecked != doorOn
            door.isChecked = doorOn
            Toast.makeText(activity, R.string.device_setting_set_failure, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Dropping the posted work keeps delayed callbacks that call requireView from running after
     * destroy; it also drops any notify save still waiting for its one-second delay.
     */
    override fun onDestroy() {
        super.onDestroy()
        uiHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
        requireActivity().unregisterReceiver(propertyReceiver)
    }

    /**
     * Reloads from prefs on every resume, so values cached while the screen was hidden, such as
     * pirState from a set-property reply, are shown.
     */
    override fun onResume() {
        super.onResume()
        loadPirSettings()
    }

    /**
     * Inner class, so it reads device, pirState and the views of the fragment. Device updates for
     * this serial trigger a reload. Other actions carry a JSON "result" string whose "cmd" selects
     * between a set-property reply and a save-property request.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            if (DoorbellApplication.ACTION_DEVICE_UPDATED == intent.action) {
                val sn = intent.getStringExtra("sn")
                // TextUtils.isEmpty also treats a missing extra (null) as empty, so updates
                // without a serial are ignored.
                if (!TextUtils.isEmpty(sn) && device.sn == sn) {
                    loadPirSettings()
                }
                return
            }
            if (!TextUtils.isEmpty(result)) {
                try {
                    val json = JSONObject(result)
                    if (json.has("cmd")) {
                        if (json.get("cmd") == "set-property") {
                            // getInt throws JSONException when err_no is missing; the catch below
                            // logs it, and the uiHandler clearing still runs.
                            if (json.getInt("err_no") == 0) {
                                // A success for another device's udid leaves the dialog and
                                // timeout alone; a failure code shows the toast whatever the udid
                                // is.
                                if (json.has("udid") && json.get("udid").toString() == device.sn) {
                                    timeoutHandler.removeMessages(MSG_WHAT_SAVE_TIMEOUT)
                                    LoadingDialog.dismiss()
                                    // Caches the pirState computed by sendPirSettings under the
                                    // base key, so the next loadPirSettings shows what the device
                                    // accepted.
                                    PrefsUtils.putInt(
                                        requireActivity(),
                                        "DEVICE_PIR_" + device.sn,
                                        pirState
                                    )
                                    Toast.makeText(
                                        requireActivity(),
                                        R.string.device_setting_set_success,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } else {
                                Toast.makeText(
                                    requireActivity(),
                                    R.string.device_setting_set_failure,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else if (json.get("cmd") == "save-property") {
                            // Persists the same settings two ways, through DeviceApi.saveSettings
                            // and through DoorbellServerApi.saveProperty. The second call happens
                            // only while the fragment is attached, and its callback clears
                            // pendingKey.
                            val save = buildSettingsJson()
                            DeviceApi.saveSettings(device.sn, save)
                            val act = activity
                            if (act != null) {
                                val settings = buildSettingsJson()
                                DoorbellServerApi.getInstance().saveProperty(
                                    act, device.sn, settings,
                                    object : ApiCallback {
                                        override fun onResult(err: Int, obj: Any?) {
                                            pendingKey = ""
                                        }
                                    })
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Clears every pending uiHandler post.
                uiHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Only closes the loading dialog; no failure toast is shown when the reply does not come in
     * time.
     */
    class TimeoutHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (MSG_WHAT_SAVE_TIMEOUT == msg.what) {
                LoadingDialog.dismiss()
            }
        }
    }

    companion object {
        private const val MSG_WHAT_SAVE_TIMEOUT = 1
        /**
         * Ten seconds, in milliseconds, as sendEmptyMessageDelayed expects.
         */
        private const val SAVE_TIMEOUT_MS = 10 * 1000

        private const val PIR_DETECTION_MODE_AI = 0x01
        private const val PIR_STATE_OFF = 0
        private const val PIR_STATE_ON = 0x01

        private const val NOTIFY_STATE_OFF = 0
        private const val NOTIFY_STATE_BELL_1 = 1
        private const val NOTIFY_STATE_MOTION_2 = 2
        private const val NOTIFY_STATE_BOTH_3 = 3
        /**
         * Both notify switches show as on for this value. Any toggle replaces it with 1, 2 or 3,
         * so it is never produced by this screen.
         */
        private const val NOTIFY_STATE_ALL = 0xFF

        private const val DOORBELL_NOTIFY_MODE_BELL = 1
        private const val ACCESS_LEVEL_GUEST = 0

        /**
         * Bit tested and set for the detection switch; the HUMAN_DETECTION_STATE values are the
         * low bits tested and set for notify.
         */
        private const val HUMAN_MASK_HUMAN_LEVEL = 0x80
        private const val HUMAN_DETECTION_STATE_OFF = 0x00
        private const val HUMAN_DETECTION_STATE_MOTION = 0x02
        private const val HUMAN_DETECTION_STATE_HUMAN = 0x01
        private const val HUMAN_DETECTION_STATE_BOTH = 0x03
        /**
         * Range enforced on the cached sensitivity before it reaches the bar and the nn_sens
         * field.
         */
        private const val HUMAN_SETTING_SENSOR_MIN = 15
        private const val HUMAN_SETTING_SENSOR_MAX = 50
        private const val DEFAULT_SENSITIVITY = 25
    }
}

/*
 * Shows and edits a doorbell device's motion and human-detection settings, and sends them to the
 * device and the server. onActivityCreated runs setupViews, which reads the Device from the host
 * activity's intent, registers the receiver and shows or hides rows by capability flags and oem
 * checks. onResume, and any ACTION_SETTINGS_CHANGED for the same sn, run loadSettings, which
 * restores values from PrefsUtils under "DEVICE_PIR_" + sn + key, attaches listeners, queues
 * refreshSwitchStates and marks the state settled 300 ms later. Single switches write prefs and
 * set pendingKey, while savePirSettings packs pirState with buildSettingsJson and calls
 * DeviceApi.setProperty. SetPropertyBroadcastReceiver handles the results and pushes the same JSON
 * to DoorbellServerApi when a switch is pending. The motion-notify switch takes its own path
 * through notifyState and setNotification, and rolls back if that fails.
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
import android.view.ViewGroup
import android.widget.LinearLayout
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
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.DeviceInfo
import com.dravivia.doorbell.widget.EBubbleSeekBar
import com.dravivia.doorbell.widget.ELightSensSeekBar
import com.dravivia.doorbell.widget.LoadingDialog
import org.json.JSONException
import org.json.JSONObject

/**
 * Settings fragment for PIR motion detection with human detection.
 * Allows configuring motion alerts, detection sensitivity, and related options.
 */
class SetPIRForHumanDetectionMonitorType6New : Fragment() {

    // --- Human Content Text View ---
    lateinit var humanContent: TextView

    // --- Key of the switch that was saved last
    var pendingKey = ""

    // --- Set once the initial switch states have been applied
    private var settled = false

    // --- ON/OFF value of the switch that was saved last
    private var tempState = 0

    // --- PIR state
    var pirState = 0
        /**
         * Only this class writes pirState: loadSettings reads it from prefs (defaulting to
         * device.pir) and savePirSettings rebuilds it from the switches.
         */
        private set

    // --- Notify state
    var notifyState = 0
        /**
         * notifyState starts as device.notification in setupViews and then changes only in
         * onMotionNotifyChanged and restoreNotifyState; the values 2, 3 and 0xFF show
         * main_notify_motion as checked, so for example 1 shows it unchecked.
         */
        private set

    /**
     * Set by restoreNotifyState just before it re-checks main_notify_motion, so the listener call
     * that follows does not submit again; onMotionNotifyChanged clears it when it swallows that
     * call.
     */
    private var ignoreNextChange = false

    /**
     * Read through isBusy; the receiver sets it back to false after every set-property result,
     * whether or not that result was skipped.
     */
    private var busy = false // Skips the next set-property result after a light level refresh

    // --- UI Components ---
    lateinit var arcSeekBar: EBubbleSeekBar
    /**
     * Hidden in setupViews when the device does not support motion settings.
     */
    lateinit var motionSettingViews: RelativeLayout
    /**
     * The arc listener stops this from intercepting touches while a drag starts and allows it
     * again on progress and on stop, so dragging the arc does not scroll the page.
     */
    lateinit var scrollView: ScrollView

    // --- Device Information ---
    lateinit var device: Device

    /**
     * Progress holds the stored bulb_sensor value and is converted with
     * DeviceInfo.progressToBulbSensor when saved; the cycle progress shows the light level from
     * prefs or from an ACTION_LIGHT_LEVEL broadcast.
     */
    lateinit var lightSensSeekBar: ELightSensSeekBar

    /**
     * Bound to the looper of the thread that creates the fragment; refreshSwitchStates and the
     * sensitivity text post to it, and both the receiver and onDestroy clear every post on it.
     */
    val uiHandler = Handler()

    /**
     * Cached per-switch values restored by loadSettings and updated by the save methods;
     * buildSettingsJson reads the switches themselves rather than these fields.
     */
    private var nnLabel = 0
    private var motionEnable = 0
    private var bsTrackMode = 0
    private var nightMode = 0
    private var sensitivityMode = 1
    /**
     * Arc value sent as nn_sens; loadSettings clamps it to 15..50, so a stored 10 shows as 15 and
     * a stored 60 as 50.
     */
    private var sensitivity = 25
    /**
     * Loaded only on light-sensor devices, with 0 as the default when no pref exists.
     */
    private var bulbSensor = 1
    private var lightLevel = 1

    /**
     * Carries the 300 ms settle delay and the 1 s delayed notify send, and is cleared only in
     * onDestroy.
     */
    private var delayHandler = Handler()

    private var guardPosition = 0
    private var reverseVideo = 0

    // --- Receiver for device property results
    private val receiver = SetPropertyBroadcastReceiver()

    /**
     * Callback for saving settings from the activity.
     */
    var saveCallback: DeviceSettingActivity.SaveCallback =
        DeviceSettingActivity.SaveCallback { this.savePirSettings() }
        /**
         * Wraps savePirSettings, so calling the callback runs the full save; it needs the
         * fragment's view, because savePirSettings reads the switch states.
         */
        private set

    /**
     * Handles setup after activity creation.
     * Checks device capabilities and sets up UI.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // setupViews runs here and not in onCreateView because it reads this.view, which is set
        // only after onCreateView returns.
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    /**
     * Saves the NN label setting.
     * Updates SharedPreferences with the new value.
     */
    fun saveNnLabel() {
        // tempState holds the last written value; together with pendingKey it tells the receiver
        // which switch to push to the server on the next property result.
        this.tempState = if (this.view!!.findViewById<Switch>(R.id.nn_mode).isChecked()) 1 else 0 // ON and OFF Flag
        this.nnLabel = this.tempState // Store to result for later use

        //SharedPreferences Key setting
        pendingKey = "nn_label"
        // Save through Preferenece
        PrefsUtils.putInt(this.activity!!, "DEVICE_PIR_" + device.sn + pendingKey, tempState)
    }

    /**
     * Saves the motion enable setting.
     * Updates SharedPreferences with the new value.
     */
    fun saveMotionEnable() {
        // The motion_mode switch saves only through its click listener, so programmatic setChecked
        // calls in loadSettings never reach this method.
        this.tempState = if (this.view!!.findViewById<Switch>(R.id.motion_mode).isChecked()) 1 else 0 // ON and OFF Flag
        this.motionEnable = this.tempState // Store to result for later use

        //SharedPreferences Key setting
        pendingKey = "motion_enable"
        // Save through Preferenece
        PrefsUtils.putInt(this.activity!!, "DEVICE_PIR_" + device.sn + pendingKey, tempState)
    }

    /**
     * Same pattern as the other save methods: read the switch, cache it, set pendingKey and store
     * it under "DEVICE_PIR_" + sn + "reverse_video", the key that loadSettings reads back.
     */
    fun savePirSettingsReverseVideo() {
        this.tempState = if (this.view!!.findViewById<Switch>(R.id.reverse_video_mode).isChecked()) 1 else 0 // ON and OFF Flag
        this.reverseVideo = this.tempState // Store to result for later use

        //SharedPreferences Key setting
        pendingKey = "reverse_video"
        // Save through Preferenece
        PrefsUtils.putInt(this.activity!!, "DEVICE_PIR_" + device.sn + pendingKey, tempState)
    }

    /**
     * Stores under the "guard_position" suffix that loadSettings reads; it runs only from the
     * click listener.
     */
    fun saveGuardPosition() {
        this.tempState = if (this.view!!.findViewById<Switch>(R.id.guard_position_mode).isChecked()) 1 else 0 // ON and OFF Flag
        this.guardPosition = this.tempState // Store to result for later use

        //SharedPreferences Key setting
        pendingKey = "guard_position"
        // Save through Preferenece
        PrefsUtils.putInt(this.activity!!, "DEVICE_PIR_" + device.sn + pendingKey, tempState)
    }

    /**
     * Saves the bs track mode setting.
     * Updates SharedPreferences.
     */
    fun saveBsTrack() {
        // Turning tracking on also forces detection_switch on when detection is off or pirState is
        // 0; turning tracking off leaves detection as it is.
        if (this.view!!.findViewById<Switch>(R.id.bs_track_mode).isChecked()) { // ON and OFF Flag
            this.tempState = 1
            if (!this.view!!.findViewById<Switch>(R.id.detection_switch).isChecked() || this.pirState == 0) {
                // Checking a switch that is already checked fires no change listener, so in the
                // pirState == 0 case with detection already on, this only re-asserts the switch
                // and pirState stays as it is until the next save.
                this.view!!.findViewById<Switch>(R.id.detection_switch).isChecked = true
            }
        } else {
            this.tempState = 0 // ON and OFF Flag
        }

        this.bsTrackMode = this.tempState

        //SharedPreferences Key setting
        pendingKey = "bs_track_mode"
        // Save through Preferenece
        PrefsUtils.putInt(this.activity!!, "DEVICE_PIR_" + device.sn + pendingKey, tempState)
    }

    /**
     * Saves the night mode setting.
     * Updates SharedPreferences with the new value.
     */
    fun saveNightMode() {
        // Saves only to prefs and pendingKey; the device sees the change through savePirSettings,
        // and the server through the receiver's pending-key push.
        this.tempState = if (this.view!!.findViewById<Switch>(R.id.c_night_mode).isChecked()) 1 else 0 // ON and OFF Flag
        this.nightMode = this.tempState // Store to result for later use

        //SharedPreferences Key setting
        pendingKey = "c_night_mode"
        // Save through Preferenece
        PrefsUtils.putInt(this.activity!!, "DEVICE_PIR_" + device.sn + pendingKey, tempState)
    }

    /**
     * Blocks run in order, so a later block can override an earlier one: for example, switch_views
     * shown for detection-motion devices is hidden again further down when motionSupport is not 1.
     */
    private fun setupViews() {
        // The !! throws when the host activity was started without a DEVICE_EXTRA parcel;
        // everything below and every other method assume that device is set.
        this.device = activity!!.intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!

        if (!device.isSupportMotionSetting) {
            motionSettingViews.visibility = View.GONE
        }

        // Pairs with the unregisterReceiver call in onDestroy.
        registerReceivers();

        // --- Check the correct notify state ---
        notifyState = device.notification
        // Notification values 2, 3 and 0xFF count as motion notify on, matching the check in
        // restoreNotifyState.
        if (notifyState == 2 || notifyState == 3 || notifyState == 0xFF) {
            this.view!!.findViewById<Switch>(R.id.main_notify_motion).setChecked(true)
        } else {
            this.view!!.findViewById<Switch>(R.id.main_notify_motion).setChecked(false)
        }

        // The English labels are set first; on a ball-notify device the next block replaces
        // main_notify_motion_tip with a string resource, so that text wins.
        if ("en" == FileUtils.getLanguage()) {
            this.view!!.findViewById<TextView>(R.id.main_notify_motion_tip).text = "Human Detection Alert"
            this.view!!.findViewById<TextView>(R.id.humanoid_tracking).text = "Human Tracking"
        }

        val isT6New = DoorbellApplication.isBallNotifyDevices(device.oem)
        if (isT6New) {
            this.view!!.findViewById<TextView>(R.id.main_notify_motion_tip).setText(R.string.motion_alert_keep_watch)
        }

        // Non-editable devices show setting_tips and lock every switch and the arc; loadSettings
        // applies the same lock when humanDetection is 0, and nothing in this class enables them
        // again.
        if (!device.isEditable) {
            this.view!!.findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            this.view!!.findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.detection_switch).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.c_night_mode).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.bs_track_mode).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.nn_mode).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.motion_mode).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.reverse_video_mode).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.guard_position_mode).isEnabled = false
            arcSeekBar.setTouchable(false)
        }

        // Shown here, but the motionSupport check further down decides the final visibility of the
        // same two views.
        val isT6PlusN = DoorbellApplication.isDetectionMotionDevices(device.oem)
        if (isT6PlusN) {
            this.view!!.findViewById<LinearLayout>(R.id.switch_views).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.main_notify_motion_divider).visibility = View.VISIBLE
        }

        val isSupportLightSensor = DoorbellApplication.isLightSensorDevices(device.oem)
        if (isSupportLightSensor) {
            this.view!!.findViewById<RelativeLayout>(R.id.light_sensing_view).visibility = View.VISIBLE

            try {
                // The firmware version is compared as an integer with its dots removed: "2.4.9"
                // becomes 249 and hides the row, while "2.5.0" becomes 250 and keeps it.
                if (DoorbellApplication.isLightSensorVersionCheckDevices(device.oem)) {
                    var tmp = device.firmwareVersion
                    if (tmp != null && tmp.isNotEmpty()) {
                        if (Integer.parseInt(tmp.replace(".", "")) < 250) {
                            this.view!!.findViewById<RelativeLayout>(R.id.light_sensing_view).visibility = View.GONE
                        }
                    }
                }
            } catch (ex: Exception) {
                // an unparsable firmware version keeps the view visible
            }

            // Only the light seek bar is disabled here; the switches were already disabled in the
            // non-editable block above.
            if (!device.isEditable) {
                lightSensSeekBar.setEnabled(false)
            }
        } else {
            this.view!!.findViewById<RelativeLayout>(R.id.light_sensing_view).visibility = View.GONE
        }

        // This check runs after the detection-motion block, so motionSupport alone decides whether
        // switch_views and its divider end up visible.
        if (device.motionSupport == 1) {
            this.view!!.findViewById<LinearLayout>(R.id.switch_views).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.main_notify_motion_divider).visibility = View.VISIBLE
        } else {
            this.view!!.findViewById<LinearLayout>(R.id.switch_views).visibility = View.GONE
            this.view!!.findViewById<TextView>(R.id.main_notify_motion_divider).visibility = View.GONE
        }

        // Each optional feature opens the shared switch_type_views container if it is still hidden
        // and then reveals its own row and divider.
        if (device.nightModeSupport == 1) {
            if (this.view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                this.view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }

            this.view!!.findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility = View.VISIBLE
        }

        if (device.trackModeSupport == 1) {
            if (this.view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                this.view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }

            this.view!!.findViewById<TextView>(R.id.bs_track_mode_divider).visibility = View.VISIBLE
            this.view!!.findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility = View.VISIBLE
        }

        if (device.nnLabelSupport == 1) {
            if (this.view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                this.view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }

            // The nn divider appears only when the night mode or tracking row is visible above it,
            // so the nn row gets no divider when it is the first visible row.
            if (this.view!!.findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility == View.VISIBLE
                    || this.view!!.findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility == View.VISIBLE) {
                this.view!!.findViewById<TextView>(R.id.nn_mode_divider).visibility = View.VISIBLE
            }

            this.view!!.findViewById<LinearLayout>(R.id.nn_mode_views).visibility = View.VISIBLE
        }

        // Motion-enable devices only open the container; no row of their own is revealed here.
        val isBLG = DoorbellApplication.isMotionEnableDevices(device.oem)
        if (isBLG) {
            if (this.view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                this.view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
        }

        // The row opens the live view when clicked; the click listener is attached in
        // loadSettings.
        if (device.twoDetectionSupport == 1) {
            this.view!!.findViewById<RelativeLayout>(R.id.switch_detection_views).visibility = View.VISIBLE
        }

        if (device.reverseVideoSupport == 1) {
            if (this.view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                this.view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }

            this.view!!.findViewById<TextView>(R.id.reverse_video_divider).visibility = View.VISIBLE
            this.view!!.findViewById<LinearLayout>(R.id.reverse_video_switch_views).visibility = View.VISIBLE
        }

        if (device.guardPositionSupport == 1) {
            if (this.view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                this.view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }

            this.view!!.findViewById<TextView>(R.id.guard_position_divider).visibility = View.VISIBLE
            this.view!!.findViewById<LinearLayout>(R.id.guard_position_switch_views).visibility = View.VISIBLE
        }
    }

    /**
     * Returns whether the fragment is busy (waiting for device response).
     */
    fun isBusy(): Boolean {
        // True between a light-level request in loadSettings and the next set-property result
        // handled by the receiver.
        return busy
    }

    fun setBusy(busy: Boolean) {
        this.busy = busy
    }

    /**
     * Registers broadcast receivers for device property updates.
     */
    fun registerReceivers() {
        // All four actions go to one receiver, which tells them apart by intent.action and, for
        // result broadcasts, by the cmd field of the JSON.
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.ACTION_PROPERTY_RESULT)
        filter.addAction(DoorbellApplication.ACTION_COMMAND_RESULT)
        filter.addAction(DoorbellApplication.ACTION_SETTINGS_CHANGED)
        filter.addAction(DoorbellApplication.ACTION_LIGHT_LEVEL)
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(activity!!, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Handles main notify switch changes.
     */
    private fun onMainNotifyChanged(isChecked: Boolean) {
        // After markSettled, a device with humanDetection 0 gets the toggle reverted and a failure
        // toast; before that, changes made while loadSettings restores state are accepted.
        if (device.humanDetection == 0 && settled) {
            this.view!!.findViewById<Switch>(R.id.main_notify_switch).setChecked(!isChecked)
            Toast.makeText(activity, R.string.fail_to_save_settings, Toast.LENGTH_SHORT).show()
            return
        } else {
            // Turning main notify off also turns detection off, which runs onDetectionChanged in
            // turn.
            if (isChecked) {
                if (sensitivityMode == 0) {
                    sensitivityMode = 15
                }
                sensitivityMode = 1
            } else {
                this.view!!.findViewById<Switch>(R.id.detection_switch).setChecked(isChecked)
            }
        }
    }

    /**
     * Handles detection switch changes.
     * Enables or disables human detection.
     */
    private fun onDetectionChanged(isChecked: Boolean) {
        // Uses the same settled and humanDetection rule as onMainNotifyChanged: after settling, a
        // device without human detection has the toggle reverted.
        if (device.humanDetection == 0 && settled) {
            this.view!!.findViewById<Switch>(R.id.detection_switch).setChecked(!isChecked)
            Toast.makeText(activity, R.string.fail_to_save_settings, Toast.LENGTH_SHORT).show()
            return
        } else {
            if (isChecked) {
                // On devices that are neither separate-notify nor detection-motion, turning
                // detection on also turns main notify on; savePirSettings packs both switches into
                // one pirState there.
                if (!DoorbellApplication.isSeparateNotifyDevices(device.oem) && !DoorbellApplication.isDetectionMotionDevices(device.oem)) {
                    this.view!!.findViewById<Switch>(R.id.main_notify_switch).setChecked(isChecked)
                }
            } else {
                // Clearing tracking waits until settled, so restoring switches in loadSettings
                // does not wipe a stored tracking value; unchecking bs_track_mode runs
                // saveBsTrack, which stores 0.
                if (device.trackModeSupport == 1 && settled && this.view!!.findViewById<Switch>(R.id.bs_track_mode).isChecked()) {
                    this.view!!.findViewById<Switch>(R.id.bs_track_mode).setChecked(false)
                }
            }
        }
    }

    /**
     * Saves the night mode switch when it changes.
     */
    private fun onNightModeChanged(isChecked: Boolean) {
        // Writes to prefs only; the value reaches the device and server later, through
        // savePirSettings or the receiver's pendingKey push.
        saveNightMode()
    }

    private fun onBsTrackChanged(isChecked: Boolean) {
        saveBsTrack()
    }

    private fun onNnModeChanged(isChecked: Boolean) {
        saveNnLabel()
    }

    /**
     * Click listeners fire only on user taps, unlike change listeners, so loadSettings can set
     * motion_mode, reverse_video_mode and guard_position_mode without saving them.
     */
    private fun onMotionModeClick(v: View?) {
        saveMotionEnable()
    }

    private fun onDetectionViewClick(v: View?) {
        openLiveView()
    }

    private fun onReverseVideoClick(v: View?) {
        savePirSettingsReverseVideo()
    }

    private fun onGuardPositionClick(v: View?) {
        saveGuardPosition()
    }

    /**
     * Runs 300 ms after loadSettings queues refreshSwitchStates, so switch changes made while
     * restoring state are not treated as user edits.
     */
    private fun markSettled() {
        settled = true
    }

    /**
     * Opens the live view activity for human detection.
     */
    fun openLiveView() {
        // Passes the same Device parcel under DEVICE_EXTRA, the key setupViews reads.
        val it = Intent()
        it.setClass(activity!!, LiveViewForTwoDetection::class.java)
        it.putExtra("DEVICE_EXTRA", device)
        startActivity(it)
    }

    /**
     * Saves the current PIR and related settings to the device.
     * Sends updated settings to the server.
     */
    fun savePirSettings() {
        // A 10 s fallback dismisses the loading dialog if no matching set-property success
        // arrives; on success the receiver removes message 1.
        messageHandler.sendEmptyMessageDelayed(1, 10000)
        // Detection-motion devices send 0 or 1 from detection_switch; other devices add 2 for main
        // notify and 0x080 for detection, so both on gives 130 and detection alone gives 128.
        if (DoorbellApplication.isDetectionMotionDevices(device.oem)) {
            if (this.view!!.findViewById<Switch>(R.id.detection_switch).isChecked()) {
                pirState = 1
            } else {
                pirState = 0
            }
        } else {
            var mainNotifyValue = 0
            if (this.view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked()) {
                mainNotifyValue = 2
            }
            var detectionValue = 0
            if (this.view!!.findViewById<Switch>(R.id.detection_switch).isChecked()) {
                detectionValue = 0x080
            }

            pirState = 0 + mainNotifyValue + detectionValue
        }
        // buildSettingsJson reads pirState, so it must run after the assignment above.
        val jObj = buildSettingsJson()
        LoadingDialog.show(activity!!, R.string.loading);
        DeviceApi.setProperty(device.sn, jObj);
    }

    /**
     * Builds the JSON object for saving PIR and related settings.
     */
    fun buildSettingsJson(): JSONObject {
        // Called by savePirSettings and three times in the receiver; it reads the live switch
        // states, so the JSON reflects the UI even if the cached fields differ.
        val jObj = JSONObject()
        jObj.put("PIR", pirState)

        // With motionSupport, detection-motion devices send main_notify_switch as motion_enable
        // and motion-enable devices always send 1, while any other device sends no key; without
        // motionSupport, 0 is sent.
        if (device.motionSupport == 1) {
            if (DoorbellApplication.isDetectionMotionDevices(device.oem)) {
                if (this.view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked()) {
                    jObj.put("motion_enable", 1)
                } else {
                    jObj.put("motion_enable", 0)
                }
            } else if (DoorbellApplication.isMotionEnableDevices(device.oem)) {
                jObj.put("motion_enable", 1)
            }
        } else {
            jObj.put("motion_enable", 0)
        }

        if (device.nightModeSupport == 1) {
            if (this.view!!.findViewById<Switch>(R.id.c_night_mode).isChecked()) {
                jObj.put("c_night_mode", 1)
            } else {
                jObj.put("c_night_mode", 0)
            }
        }

        // nn_sens is always sent, using the last value from the arc or from prefs.
        jObj.put("nn_sens", sensitivity)

        if (device.trackModeSupport == 1) {
            if (this.view!!.findViewById<Switch>(R.id.bs_track_mode).isChecked()) {
                jObj.put("bs_track_mode", 1)
            } else {
                jObj.put("bs_track_mode", 0)
            }
        }

        if (device.nnLabelSupport == 1) {
            if (this.view!!.findViewById<Switch>(R.id.nn_mode).isChecked()) {
                jObj.put("nn_label", 1)
            } else {
                jObj.put("nn_label", 0)
            }
        }

        if (device.reverseVideoSupport == 1) {
            if (this.view!!.findViewById<Switch>(R.id.reverse_video_mode).isChecked()) {
                jObj.put("reverse_video", 1)
            } else {
                jObj.put("reverse_video", 0)
            }
        }

        if (device.guardPositionSupport == 1) {
            if (this.view!!.findViewById<Switch>(R.id.guard_position_mode).isChecked()) {
                jObj.put("guard_position", 1)
            } else {
                jObj.put("guard_position", 0)
            }
        }

        if (DoorbellApplication.isLightSensorDevices(device.oem)) {
            // Only light-sensor devices send bulb_sensor, converted from the seek bar progress and
            // sent as a float.
            jObj.put("bulb_sensor", DeviceInfo.progressToBulbSensor(lightSensSeekBar.getProgress()).toFloat())
        }

        return jObj
    }

    /**
     * BroadcastReceiver for handling property change events from the device.
     * Updates UI and state based on device responses.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {

        /**
         * The sn checks keep broadcasts for other devices from reloading or moving this screen's
         * controls.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            // A settings change for this sn reloads prefs and switch states through the same
            // loadSettings that onResume uses.
            if (DoorbellApplication.ACTION_SETTINGS_CHANGED == intent.action) {
                val sn = intent.getStringExtra("sn")
                if (!TextUtils.isEmpty(sn) && device.sn.equals(sn)) {
                    loadSettings()
                }
            } else if (DoorbellApplication.ACTION_LIGHT_LEVEL == intent.action) {
                val sn = intent.getStringExtra("sn")
                if (sn != null && sn.equals(device.sn) && DoorbellApplication.isLightSensorDevices(device.oem)) {
                    // The extra key "light_leve" matches the pref key read in loadSettings; a
                    // missing extra is treated as 0 before conversion.
                    val cycleProgress = DeviceInfo.lightLevelToProgress(intent.getIntExtra("light_leve", 0))
                    lightSensSeekBar.setCycleProgress(cycleProgress)
                }
            } else if (!TextUtils.isEmpty(result)) {
                try {
                    val jObj = JSONObject(result)
                    if (jObj.has("cmd")) {
                        if (jObj.get("cmd") == "set-property") {
                            // While busy, the result of the light-level refresh is dropped with no
                            // toast, and busy is then cleared whatever the outcome.
                            if (!isBusy()) {
                                if (jObj.getInt("err_no") == 0) {
                                    // Success needs err_no 0 and a udid equal to this device's sn;
                                    // a success for another device leaves the dialog and timeout
                                    // in place, while any non-zero err_no shows the failure toast
                                    // without checking the udid.
                                    if (jObj.has("udid") && jObj.get("udid").toString().equals(device.sn)) {
                                        messageHandler.removeMessages(1)
                                        LoadingDialog.dismiss()
                                        // Only the packed pirState is stored here, under the key
                                        // with no suffix, which loadSettings reads first.
                                        PrefsUtils.putInt(activity!!, "DEVICE_PIR_" + device.sn, pirState)
                                        Toast.makeText(activity!!, R.string.auto_save_settings_success, Toast.LENGTH_LONG).show()
                                    }
                                } else {
                                    Toast.makeText(activity!!, R.string.auto_save_settings_failed, Toast.LENGTH_LONG).show()
                                }
                            }
                            setBusy(false)
                        } else if (jObj.get("cmd") == "save-property") {
                            // Builds the JSON twice: one copy goes to the device through
                            // saveProperty and the other to the server, whose callback clears
                            // pendingKey.
                            val settings = buildSettingsJson()
                            DeviceApi.saveProperty(device.sn, settings)
                            val activity = activity
                            if (activity != null) {
                                val properties = buildSettingsJson()
                                DoorbellServerApi.getInstance().setProperties(activity, device.sn, properties, object : ApiCallback {
                                    override fun onResult(code: Int, data: Any?) {
                                        pendingKey = ""
                                    }
                                })
                            }
                        }
                        // Runs after any cmd while a switch saved by one of the save methods is
                        // still pending; pendingKey is cleared only in the server callback, so
                        // results that arrive before it returns push again.
                        if (pendingKey.equals("c_night_mode")
                                || pendingKey.equals("bs_track_mode")
                                || pendingKey.equals("nn_label")
                                || pendingKey.equals("motion_enable")
                                || pendingKey.equals("reverse_video")
                                || pendingKey.equals("guard_position")) {
                            val activity = activity
                            if (activity != null) {
                                val properties = buildSettingsJson()
                                DoorbellServerApi.getInstance().setProperties(activity, device.sn, properties, object : ApiCallback {
                                    override fun onResult(code: Int, data: Any?) {
                                        pendingKey = ""
                                    }
                                })
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // This drops every pending uiHandler post, including a queued refreshSwitchStates
                // run.
                uiHandler.removeCallbacksAndMessages(null)
            }
        }

    }

    /**
     * Only message 1 is used: the 10 s dialog timeout queued by savePirSettings.
     */
    val messageHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> LoadingDialog.dismiss()
                else -> {
                }
            }
        }
    }

    /**
     * Inflates the layout and binds the views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // applied.
        val view = inflater.inflate(R.layout.fragment_motion_setting_monitor_t6_new, null)
        motionSettingViews = view.findViewById(R.id.motion_setting_views)
        scrollView = view.findViewById<ScrollView>(R.id.main_scroll)
        arcSeekBar = view.findViewById(R.id.arc_seek_bar)
        lightSensSeekBar = view.findViewById(R.id.light_sens_bar)
        humanContent = view.findViewById(R.id.human_content)

        // Return the view
        return view
    }

    /**
     * Called when the fragment is being closed.
     * Clears pending callbacks and unregisters the receiver.
     */
    override fun onDestroy() {
        // Clearing both handlers stops queued refreshSwitchStates, markSettled and delayed notify
        // sends from reaching view!! after destruction.
        super.onDestroy()
        uiHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
        // Undoes the registration made in setupViews through registerReceivers.
        activity!!.unregisterReceiver(receiver)
    }

    /**
     * Reloads on every resume, so returning from the live view shows the stored state again.
     */
    override fun onResume() {
        super.onResume()
        loadSettings()
    }

    /**
     * Loads settings from SharedPreferences and updates UI.
     */
    private fun loadSettings() {
        // settled goes false so that onMainNotifyChanged and onDetectionChanged accept the
        // programmatic changes below until markSettled runs.
        settled = false
        // Initialize the values with current settings from SharedPreferences
        pirState = PrefsUtils.getInt(activity, "DEVICE_PIR_" + device.sn, device.pir)
        // Unlike the other keys, which default to 0, nn_sens falls back to the current sensitivity
        // field, which is 25 before any load.
        sensitivity = PrefsUtils.getInt(activity!!, "DEVICE_PIR_" + device.sn + "nn_sens", sensitivity)
        nightMode = PrefsUtils.getInt(activity!!, "DEVICE_PIR_" + device.sn + "c_night_mode", 0)
        bsTrackMode = PrefsUtils.getInt(activity!!, "DEVICE_PIR_" + device.sn + "bs_track_mode", 0)
        nnLabel = PrefsUtils.getInt(activity!!, "DEVICE_PIR_" + device.sn + "nn_label", 0)
        motionEnable = PrefsUtils.getInt(activity!!, "DEVICE_PIR_" + device.sn + "motion_enable", 0)
        reverseVideo = PrefsUtils.getInt(activity!!, "DEVICE_PIR_" + device.sn + "reverse_video", 0)
        guardPosition = PrefsUtils.getInt(activity!!, "DEVICE_PIR_" + device.sn + "guard_position", 0)
        if (DoorbellApplication.isLightSensorDevices(device.oem)) {
            bulbSensor = PrefsUtils.getInt(activity!!, "DEVICE_PIR_" + device.sn + "bulb_sensor", 0)
            lightLevel = PrefsUtils.getInt(activity!!, "DEVICE_PIR_" + device.sn + "light_leve", 0)

            lightSensSeekBar.setProgress(bulbSensor)
            lightSensSeekBar.setCycleProgress(lightLevel.toFloat())
            // Asks the device for a fresh light level, which comes back as ACTION_LIGHT_LEVEL;
            // busy is set right after the request.
            DeviceApi.requestProperty(device.sn, "light_leve", 1) // do refresh

            busy = true
        }

        // On a repeated loadSettings the change listeners attached at the end of the previous run
        // are still in place, so a value that changes here runs the matching save method.
        this.view!!.findViewById<Switch>(R.id.c_night_mode).setChecked(nightMode == 1)
        this.view!!.findViewById<Switch>(R.id.bs_track_mode).setChecked(bsTrackMode == 1)
        this.view!!.findViewById<Switch>(R.id.nn_mode).setChecked(nnLabel == 1)
        this.view!!.findViewById<Switch>(R.id.motion_mode).setChecked(motionEnable == 1)
        this.view!!.findViewById<Switch>(R.id.reverse_video_mode).setChecked(reverseVideo == 1)
        this.view!!.findViewById<Switch>(R.id.guard_position_mode).setChecked(guardPosition == 1)

        // Clamped before being shown: a stored 12 becomes 15 and a stored 55 becomes 50.
        if (sensitivity < 15) {
            sensitivity = 15
        } else if (sensitivity > 50) {
            sensitivity = 50
        }
        arcSeekBar.setProgress(sensitivity);
        // These three listeners are attached before refreshSwitchStates runs, so its setChecked
        // calls go through them while settled is still false.
        this.view!!.findViewById<Switch>(R.id.main_notify_motion).setOnCheckedChangeListener { _, isChecked -> onMotionNotifyChanged(isChecked) }
        this.view!!.findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener { _, isChecked -> onMainNotifyChanged(isChecked) }
        this.view!!.findViewById<Switch>(R.id.detection_switch).setOnCheckedChangeListener { _, isChecked -> onDetectionChanged(isChecked) }

        // Disable all controls when human detection is off
        if (device.humanDetection == 0) {
            // The same lock as for non-editable devices in setupViews, applied on every load for
            // devices without human detection.
            arcSeekBar.setTouchable(false)
            this.view!!.findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.detection_switch).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.c_night_mode).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.bs_track_mode).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.nn_mode).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.motion_mode).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.reverse_video_mode).isEnabled = false
            this.view!!.findViewById<Switch>(R.id.guard_position_mode).isEnabled = false
        }

        arcSeekBar.setOnProgressChangedListener(object : EBubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                // The value is read back from the bar rather than from the progress argument, and
                // each change also forces detection on through onSensitivityChanged.
                onSensitivityChanged(bubbleSeekBar!!.progress)
                scrollView.requestDisallowInterceptTouchEvent(false)
            }

            override fun onStartTrackingTouch(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                scrollView.requestDisallowInterceptTouchEvent(true)
                // Thresholds: below 27 shows low, 27 to 38 medium, and 39 and up high, so 30 shows
                // the medium text; it uses the progress at touch start, and a result broadcast can
                // drop the post before it runs.
                uiHandler.post {
                    if (progress < 27) {
                        humanContent.text = resources.getText(R.string.human_detection_des_low)
                    } else if (progress >= 27 && progress < 39) {
                        humanContent.text = resources.getText(R.string.human_detection_des_medium)
                    } else {
                        humanContent.text = resources.getText(R.string.human_detection_des_high)
                    }
                }
            }

            override fun onStopTrackingTouch(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float) {
                // Applies the final value on release; it is not saved until savePirSettings sends
                // nn_sens.
                onSensitivityChanged(bubbleSeekBar!!.progress)
                scrollView.requestDisallowInterceptTouchEvent(false)
            }
        })


        // Queued rather than run now, so the switch states are applied after this method has
        // attached all its listeners.
        refreshSwitchStates();

        // The 300 ms settle delay starts here; refreshSwitchStates is normally handled before it
        // ends.
        delayHandler.postDelayed({ markSettled() }, 300);

        // Attached after the restore above, so the first load's setChecked calls do not run the
        // save methods.
        this.view!!.findViewById<Switch>(R.id.c_night_mode).setOnCheckedChangeListener { _, isChecked -> onNightModeChanged(isChecked) }
        this.view!!.findViewById<Switch>(R.id.bs_track_mode).setOnCheckedChangeListener { _, isChecked -> onBsTrackChanged(isChecked) }
        this.view!!.findViewById<Switch>(R.id.nn_mode).setOnCheckedChangeListener { _, isChecked -> onNnModeChanged(isChecked) }
        // Tap-only listeners; switch_detection_views opens the live view instead of saving.
        this.view!!.findViewById<Switch>(R.id.motion_mode).setOnClickListener { v -> onMotionModeClick(v) }
        this.view!!.findViewById<RelativeLayout>(R.id.switch_detection_views).setOnClickListener { v -> onDetectionViewClick(v) }
        this.view!!.findViewById<Switch>(R.id.reverse_video_mode).setOnClickListener { v -> onReverseVideoClick(v) }

        this.view!!.findViewById<Switch>(R.id.guard_position_mode).setOnClickListener { v -> onGuardPositionClick(v) }
    }

    /**
     * Both switches are reset to off first and then turned on from motionEnable or the pirState
     * bits.
     */
    private fun refreshSwitchStates() {
        val runnable = Runnable {
            this.view!!.findViewById<Switch>(R.id.detection_switch).setChecked(false)
            this.view!!.findViewById<Switch>(R.id.main_notify_switch).setChecked(false)

            // On detection-motion devices main notify follows motionEnable, and detection is on
            // for any non-zero pirState.
            if (DoorbellApplication.isDetectionMotionDevices(device.oem)) {
                if (motionEnable != 0) {
                    this.view!!.findViewById<Switch>(R.id.main_notify_switch).setChecked(true)
                }

                if (pirState != 0) {
                    this.view!!.findViewById<Switch>(R.id.detection_switch).setChecked(true)
                }
            } else {
                // (pirState or 0x80) == pirState tests whether bit 0x80 is set, so 130 passes and
                // 2 fails; detection on then forces main notify on.
                if ((pirState or 0x80) == pirState) {
                    this.view!!.findViewById<Switch>(R.id.detection_switch).setChecked(true)
                    if (!this.view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked && this.view!!.findViewById<Switch>(R.id.detection_switch).isChecked) {
                        this.view!!.findViewById<Switch>(R.id.main_notify_switch).setChecked(true)
                    }
                }

                if (pirState != 0) {
                    // The three tests come down to either of the two low bits being set, so 2 or
                    // 130 turns main notify on; for 128 alone they fail, but the 0x80 branch above
                    // has already turned it on.
                    if ((pirState or 0x03) == pirState || (pirState or 0x02) == pirState || (pirState or 0x01) == pirState) {
                        this.view!!.findViewById<Switch>(R.id.main_notify_switch).setChecked(true)
                        sensitivityMode = 1
                    }
                } else {
                    // With pirState 0 main notify stays off, as it was after the reset at the top.
                    this.view!!.findViewById<Switch>(R.id.main_notify_switch).setChecked(false)
                }
            }
        }

        uiHandler.post(runnable)
    }

    /**
     * The dialog is shown at once, while the request itself waits on delayHandler.
     */
    private fun submitNotifyState(notification: Int) {
        LoadingDialog.show(activity, R.string.loading)
        // The dialog is shown first and the request is sent 1 s later on delayHandler, which the
        // receiver leaves alone.
        delayHandler.postDelayed({ sendNotifyState(notification) }, 1000)
    }

    /**
     * If the fragment has no activity when the delay ends, no request is sent.
     */
    private fun sendNotifyState(notification: Int) {
        val activity = activity
        if (activity != null) {
            DoorbellServerApi.getInstance().setNotification(activity, this.device.sn, notification, object : ApiCallback {
                override fun onResult(code: Int, data: Any?) {
                    // The result is moved onto the UI thread through the activity; if the fragment
                    // has no activity by then, nothing happens.
                    this@SetPIRForHumanDetectionMonitorType6New.activity?.runOnUiThread { handleSaveResult(code) }
                }
            })
        }
    }

    /**
     * Code 0 counts as success and broadcasts ACTION_SET_NOTIFICATION carrying sn and the new
     * notifyState; any other code rolls the toggle back.
     */
    private fun handleSaveResult(result: Int) {
        LoadingDialog.dismiss()
        if (result == 0) {
            val it = Intent("ACTION_SET_NOTIFICATION")
            it.putExtra("sn", device.sn)
            it.putExtra("notification", notifyState)
            activity!!.sendBroadcast(it)
            Toast.makeText(activity, R.string.auto_save_settings_success, Toast.LENGTH_LONG).show()
        } else {
            onNotifySaveFailed()
        }
    }

    /**
     * Routes through runOnUiThread, so it can also be called from a thread other than the UI
     * thread.
     */
    fun onNotifySaveFailed() {
        activity!!.runOnUiThread { restoreNotifyState() }
    }

    private fun restoreNotifyState() {
        LoadingDialog.dismiss()
        // The toggle flipped the motion bit (2) of notifyState; the failed save flips it back.
        notifyState = notifyState xor 2
        // Suppresses the listener call that the setChecked below triggers, so the rollback is not
        // submitted again.
        ignoreNextChange = true
        // For example, a failed change from 0 to 2 flips back to 0 and leaves the switch
        // unchecked.
        this.view!!.findViewById<Switch>(R.id.main_notify_motion).setChecked(notifyState == 2 || notifyState == 3 || notifyState == 255)
        Toast.makeText(activity, R.string.auto_save_settings_failed, Toast.LENGTH_LONG).show()
    }

    /**
     * Any arc change forces detection on and, on devices other than detection-motion, main notify
     * too; nothing is saved until savePirSettings runs.
     */
    fun onSensitivityChanged(progress: Int) {
        // Update sensitivity value when changed
        sensitivity = progress
        if (!this.view!!.findViewById<Switch>(R.id.detection_switch).isChecked) {
            this.view!!.findViewById<Switch>(R.id.detection_switch).isChecked = true
        }

        if (!DoorbellApplication.isDetectionMotionDevices(device.oem) && this.view!!.findViewById<Switch>(R.id.detection_switch).isChecked && !this.view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked) {
            this.view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = true
        }
    }

    private fun onMotionNotifyChanged(checked: Boolean) {
        // When checked, bit 2 is set: 0 becomes 2, 1 becomes 3, 2 stays 2, and 3 or 255 become 3.
        // When unchecked, 2 becomes 0, 3 or 255 become 1, and 0 and 1 stay. Any other value is
        // left as it is.
        if (!ignoreNextChange) {
            if (checked) {
                val current = notifyState
                if (current == 0) {
                    notifyState = 2
                } else if (current == 1) {
                    notifyState = 3
                } else if (current == 2) {
                    notifyState = 2
                } else if (current == 255 || current == 3) {
                    notifyState = 3
                }
            } else {
                val current = notifyState
                if (current == 0) {
                    notifyState = 0
                } else if (current == 1) {
                    notifyState = 1
                } else if (current == 2) {
                    notifyState = 0
                } else if (current == 255 || current == 3) {
                    notifyState = 1
                }
            }
            // Every user toggle is submitted, even when notifyState did not change.
            submitNotifyState(notifyState)
            return
        }
        // The swallowed call clears the flag, so the next toggle submits as usual.
        ignoreNextChange = false
    }

    companion object
}

/*
 * Shows a doorbell device's detection settings and sends changes to the device and server: a
 * motion notification mode, PIR on or off with a sensitivity slider, and a set of on/off device
 * properties. setupViews reads the Device from the host activity's intent, shows the rows whose
 * support flags are set, registers the receiver and calls loadSettings, which fills the fields and
 * switches from per-serial preferences and attaches the listeners. Changes leave by three routes:
 * the motion switch posts a notification mode to the server after one second, applyPirSetting (run
 * by saveCallback) sends PIR and nn_sens together, and each save method sends one property through
 * DeviceApi. Device replies come back as broadcasts, and SetPropertyBroadcastReceiver commits PIR
 * values to preferences and reports a pending toggle to the server.
 */
package com.dravivia.doorbell.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.EBubbleSeekBar
import com.dravivia.doorbell.widget.LoadingDialog

import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionMonitorType6 : Fragment() {
    /**
     * Set by the main notify listener and, in loadSettings, to pirLevel != 0; onSensitivityChanged
     * reads it to decide whether to switch main notify on.
     */
    private var mainNotifyEnabled = false
    /**
     * Follows detection_switch whenever its listener accepts a change; updatePirFromDetection
     * turns it into pirToSet 1 or 0.
     */
    private var detectionEnabled = false
    /**
     * Loaded from DEVICE_PIR_DURATION_<sn> with default 0 and copied into duration.
     */
    private var savedDuration = /* 00 */0
    /**
     * PIR value waiting to be sent; it becomes pirLevel, and is stored, only when a set-property
     * reply reports success.
     */
    var pirToSet = /* 00 */0
    /**
     * This field and the next five hold 0 or 1; loadSettings reads each from preferences, and its
     * save method overwrites it with the value it sends.
     */
    private var c_night_mode = /* 00 */0
    private var bs_track_mode = /* 00 */0
    private var nn_label = /* 00 */0
    private var motion_enable = /* 00 */0
    private var reverse_video_state = /* 00 */0
    private var guard_position_state = /* 00 */0
    /**
     * Notification mode sent to the server; 2, 3 and 255 count as motion on for switchMotion.
     */
    var detectionMode = /* 00 */0
    /**
     * Mode in force before the last switchMotion change; onDetectionModeFailed puts it back.
     */
    private var previousMode = /* 00 */0
    /**
     * Makes the switchMotion listener skip one call, so restoring the switch after a failure does
     * not send the mode again.
     */
    private var ignoreModeChange = false
    private var firstLoad = true
    /**
     * The callback returns false, so messages still go to normal dispatch; it holds only the
     * delayed detection-mode request, which onDestroy drops.
     */
    private val callbackHandler = Handler(Handler.Callback { false })
    /**
     * Carries the updateDetectionSwitch post and the 5-second PIR resend; both the receiver and
     * onDestroy clear it.
     */
    private val handler = Handler()
    /**
     * Written to preferences on a successful set-property reply; in this class it only ever takes
     * savedDuration's value.
     */
    var duration = /* 00 */0
    /**
     * Slider value not yet sent; applyPirSetting sends it when it differs from savedNnSensitivity,
     * the last value sent or loaded.
     */
    var nnSensitivity = 25
    private var savedNnSensitivity = 25
    /**
     * Last PIR level the device confirmed; it defaults to device.pir when nothing is stored for
     * the serial.
     */
    var pirLevel = /* 00 */0
    lateinit var switchMotion: Switch
    lateinit var motionSettingViews: RelativeLayout
    lateinit var mainNotifyDivider: TextView
    lateinit var arcSeekBar: EBubbleSeekBar
    lateinit var device: Device

    /**
     * Only sets settingsReady 300 ms after each loadSettings.
     */
    private val delayHandler = Handler()


    /**
     * Registered in setupViews and unregistered in onDestroy.
     */
    private val propertyReceiver = SetPropertyBroadcastReceiver()

    /**
     * Called from onActivityCreated, after onCreateView has bound the lateinit views, so
     * requireView() succeeds here. The receiver is registered before loadSettings so no device
     * reply is missed once listeners can send requests. The shared switch_type_views container is
     * shown by whichever supported feature comes first; each later block finds it visible and only
     * shows its own row and divider.
     */
    private fun setupViews() {
        // Throws if the intent has no DEVICE_EXTRA or it is not a Device.
        device = activity!!.intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA") as Device
        if (!device.isMotionSettingSupported) {
            motionSettingViews.visibility = View.GONE
        }
        DisplayUtils.setup(activity)
        registerPropertyReceiver()
        detectionMode = device.detectionMode
        // Same rule as onDetectionModeFailed: 2, 3 and 255 mean motion on, so mode 1 leaves
        // switchMotion off.
        val motionOn =
            detectionMode == 2 || detectionMode == 3 || detectionMode == 255
        switchMotion.isChecked = motionOn
        // When settings are not enabled, the tips text is shown, these switches are disabled and
        // the slider stops taking touches.
        if (!device.isSettingEnabled) {
            requireView().findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.c_night_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.bs_track_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.nn_mode).isEnabled = false
            this.arcSeekBar.setTouchable(false)
        }
        if (this.device.supportSwitch == 1) {
            requireView().findViewById<LinearLayout>(R.id.switch_views).visibility = View.VISIBLE
        }
        if (this.device.supportCNightMode == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility = View.VISIBLE
        }
        if (this.device.supportBsTrackMode == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            if (requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility == View.GONE) {
                requireView().findViewById<TextView>(R.id.bs_track_mode_divider).visibility = View.VISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility = View.VISIBLE
        }
        if (this.device.supportNnMode == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            // The NN divider is shown only when a night mode or tracking row is already visible
            // above it.
            if (requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility == View.VISIBLE || requireView().findViewById<LinearLayout>(
                    R.id.bs_track_mode_views
                ).visibility == View.VISIBLE
            ) {
                requireView().findViewById<TextView>(R.id.nn_mode_divider).visibility = View.VISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.nn_mode_views).visibility = View.VISIBLE
        }
        val motionEnable = DoorbellApplication.isMotionEnableDevices(this.device.oem)
        if (motionEnable) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
        }
        if (this.device.supportSwitchDetection == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).visibility = View.VISIBLE
        }
        if (this.device.supportReverseVideo == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.reverse_video_divider).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.reverse_video_switch_views).visibility = View.VISIBLE
        }
        if (this.device.supportGuardPosition == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.guard_position_divider).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.guard_position_switch_views).visibility = View.VISIBLE
        }
        loadSettings()
    }

    /**
     * Shows the loading dialog, then after one second on callbackHandler sends the mode with the
     * activity captured at that time; if the fragment has no activity by then, nothing is sent. On
     * success it broadcasts ACTION_SET_NOTIFICATION with the serial and the detectionMode field,
     * which equals mode because the only caller passes that field.
     */
    private fun sendDetectionMode(mode: Int) {
        LoadingDialog.show(activity, 2131820972)
        callbackHandler.postDelayed({
            val currentActivity = activity
            if (currentActivity != null) {
                DoorbellServerApi.getInstance().setNotification(
                    currentActivity,
                    device.sn,
                    mode,
                    object : ApiCallback {
                        override fun onResult(resultCode: Int, data: Any?) {
                            currentActivity.runOnUiThread {
                                LoadingDialog.dismiss()
                                if (resultCode == 0) {
                                    val intent = Intent("ACTION_SET_NOTIFICATION")
                                    intent.putExtra("sn", device.sn)
                                    intent.putExtra("notification", detectionMode)
                                    currentActivity.sendBroadcast(intent)
                                    Toast.makeText(currentActivity, 2131820842, Toast.LENGTH_LONG)
                                        .show()
                                } else if (activity != null) {
                                    onDetectionModeFailed()
                                }
                            }
                        }
                    })
            }
        }, 1000L)
    }

    /**
     * Runs as a post on handler, so the receiver's removeCallbacksAndMessages can cancel it before
     * it runs. For PIR130 OEMs any nonzero level counts as on; for others only exactly 1 does,
     * e.g. pirLevel 2 checks the switch on a PIR130 device and clears it on others.
     */
    private fun updateDetectionSwitch() {
        handler.post {
            if (DoorbellApplication.isPir130Devices(device.oem)) {
                if (pirLevel != 0) {
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
                } else {
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
                }
            } else {
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = (pirLevel == 1)
            }
        }
    }

    /**
     * Runs from setupViews, from every onResume and on a settings-changed broadcast for this
     * serial, so the first show loads twice. Each run re-reads preferences under keys
     * DEVICE_PIR_<sn> plus a suffix, sets the switches, replaces the listeners and schedules
     * settingsReady again.
     */
    private fun loadSettings() {
        pirLevel = PrefsUtils.getInt(
            activity, "DEVICE_PIR_" + device.sn,
            device.pir
        )
        savedDuration = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_DURATION_" + device.sn, 0
        )
        duration = savedDuration
        pirToSet = pirLevel
        // The default is the current field, 25 on the first load, so a missing key keeps the value
        // in memory.
        savedNnSensitivity = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.sn + "nn_sens", savedNnSensitivity
        )
        nnSensitivity = savedNnSensitivity
        c_night_mode = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.sn + "c_night_mode",
            0
        )
        bs_track_mode = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.sn + "bs_track_mode",
            0
        )
        nn_label = PrefsUtils.getInt(activity!!, "DEVICE_PIR_" + device.sn + "nn_label", 0)
        motion_enable = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.sn + "motion_enable", 0
        )
        reverse_video_state = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.sn + "reverse_video", 0
        )
        guard_position_state = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.sn + "guard_position", 0
        )
        // These six switches use click listeners, so setting isChecked here sends nothing to the
        // device.
        if (c_night_mode == 1) {
            requireView().findViewById<Switch>(R.id.c_night_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.c_night_mode).isChecked = false
        }
        if (bs_track_mode == 1) {
            requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = false
        }
        if (nn_label == 1) {
            requireView().findViewById<Switch>(R.id.nn_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.nn_mode).isChecked = false
        }
        if (motion_enable == 1) {
            requireView().findViewById<Switch>(R.id.motion_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.motion_mode).isChecked = false
        }


        if (reverse_video_state == 1) {
            requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked = false
        }

        if (guard_position_state == 1) {
            requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked = false
        }

        // The slider is held to 15–50: a stored 60 shows as 50, 10 as 15, and the default 25 as
        // 25.
        var sensi = savedNnSensitivity * 100 / 100
        if (sensi < 15) {
            sensi = 15
        } else if (sensi > 50) {
            sensi = 50
        }
        arcSeekBar.setProgress(sensi)
        // Motion on adds motion to the mode and off removes it: on maps 0→2 and 1→3, off maps 2→0
        // and 3 or 255→1. Any other value is left unchanged but is still sent.
        switchMotion.setOnCheckedChangeListener { buttonView, isChecked ->
            if (ignoreModeChange) {
                ignoreModeChange = false
                return@setOnCheckedChangeListener
            }
            val oldMode = detectionMode
            previousMode = oldMode
            if (isChecked) {
                if (oldMode == 0) {
                    detectionMode = 2
                } else if (oldMode == 1) {
                    detectionMode = 3
                } else if (oldMode == 2) {
                    detectionMode = 2
                } else if (oldMode == 255 || oldMode == 3) {
                    detectionMode = 3
                }
            } else {
                if (oldMode == 0) {
                    detectionMode = 0
                } else if (oldMode == 1) {
                    detectionMode = 1
                } else if (oldMode == 2) {
                    detectionMode = 0
                } else if (oldMode == 255 || oldMode == 3) {
                    detectionMode = 1
                }
            }
            sendDetectionMode(detectionMode)
        }
        // While the device is offline (status 0) and settingsReady is set, a change is undone with
        // a toast; during the 300 ms after a load, the code's own updates pass through.
        requireView().findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (device.status == 0 && settingsReady) {
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = !isChecked
                Toast.makeText(activity, 2131820831, Toast.LENGTH_SHORT).show()
            } else {
                mainNotifyEnabled = isChecked
                if (isChecked) {
                    if (pendingMode == 0) {
                        pendingMode = 15
                    }
                    pendingMode = 1
                } else {
                    // Turning main notify off also turns detection off, which runs the detection
                    // listener.
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = isChecked
                }
            }
        }
        // Detection on forces main notify on; detection off clears the tracking switch as
        // described below.
        requireView().findViewById<Switch>(R.id.detection_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (device.status == 0 && settingsReady) {
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = !isChecked
                Toast.makeText(activity, 2131820831, Toast.LENGTH_SHORT).show()
            } else {
                detectionEnabled = isChecked
                if (isChecked) {
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = isChecked
                } else {
                    // This clears `bs_track_mode` only on screen; the click listener does not
                    // fire. `saveCallback` later sends the cleared value through
                    // `saveBsTrackMode` once the detection switch is off.
                    if (this.device.supportBsTrackMode == 1 && requireView().findViewById<Switch>(
                            R.id.bs_track_mode
                        ).isChecked
                    ) {
                        requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = false
                    }
                }
            }
        }
        // An offline device cannot have its sensitivity changed.
        if (device.status == 0) {
            arcSeekBar.setTouchable(false)
        }
        // The value is recorded when a touch starts and when it stops; changes in between are
        // ignored. onSensitivityChanged only stores it, and applyPirSetting sends it later.
        arcSeekBar.setOnProgressChangedListener(object :
            EBubbleSeekBar.OnProgressChangedListener {
            override fun onStartTrackingTouch(
                seekBar: EBubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
                onSensitivityChanged(seekBar!!.getProgress())
            }

            override fun onProgressChanged(
                seekBar: EBubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
            }

            override fun onStopTrackingTouch(
                seekBar: EBubbleSeekBar?,
                progress: Int,
                progressFloat: Float
            ) {
                onSensitivityChanged(seekBar!!.getProgress())
            }
        })
        requireView().findViewById<Switch>(R.id.c_night_mode).setOnClickListener { saveCNightMode() }
        requireView().findViewById<Switch>(R.id.bs_track_mode).setOnClickListener { saveBsTrackMode() }
        requireView().findViewById<Switch>(R.id.nn_mode).setOnClickListener { saveNnLabel() }
        requireView().findViewById<Switch>(R.id.motion_mode).setOnClickListener { saveMotionEnable() }
        requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).setOnClickListener { openLiveView() }
        requireView().findViewById<Switch>(R.id.reverse_video_mode).setOnClickListener { saveReverseVideo() }
        requireView().findViewById<Switch>(R.id.guard_position_mode).setOnClickListener { saveGuardPosition() }
        // This runs before the posted updateDetectionSwitch, so mainNotifyEnabled is already set
        // when that post changes the detection switch.
        mainNotifyEnabled = pirLevel != 0
        updateDetectionSwitch()
        delayHandler.postDelayed(
            { settingsReady = true }, 300L
        )
    }

    /**
     * applyPirSetting copies nnSensitivity into savedNnSensitivity, and pirLevel changes only when
     * a broadcast arrives, so after that call only a PIR difference makes the test true. Example:
     * pirLevel 1 and detection off give pirToSet 0, and with bs_track_mode 1 the tracking state is
     * sent as well.
     */
    val saveCallback: DeviceSettingActivity.SaveCallback? =
        DeviceSettingActivity.SaveCallback {
            applyPirSetting()
            if (pirLevel != pirToSet || savedNnSensitivity != nnSensitivity) {
                val bs_track =
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked
                if (!bs_track) {
                    if (device.supportBsTrackMode == 1 && bs_track_mode == 1) {
                        saveBsTrackMode()
                    }
                }
            }
        }
    private var pendingMode = 1
    /**
     * Only one pending toggle is tracked: each save method overwrites pendingKey and toggleValue,
     * and the receiver reports them on the next command reply.
     */
    var pendingKey = ""
    var toggleValue = 0
    /**
     * Once true it stays true; it only turns on the offline checks in the two switch listeners.
     */
    private var settingsReady = false
    /**
     * PIR is always sent as 0 or 1, so a stored level of 2 becomes 1 when detection is on.
     */
    fun updatePirFromDetection() {
        pirToSet = if (detectionEnabled) 1 else 0
    }

    /**
     * Runs on the UI thread; ignoreModeChange is set before the switch is restored so that the
     * listener does not send the old mode again.
     */
    fun onDetectionModeFailed() {
        activity!!.runOnUiThread {
            LoadingDialog.dismiss()
            ignoreModeChange = true
            detectionMode = previousMode
            if (detectionMode == 2 || detectionMode == 3 || detectionMode == 255) {
                switchMotion.isChecked = true
            } else {
                switchMotion.isChecked = false
            }
            Toast.makeText(activity, 2131820841, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Touching the slider turns detection on; that switch's listener runs during the assignment
     * and sets detectionEnabled, which the next check reads.
     */
    fun onSensitivityChanged(config: Int) {
        if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }
        if (!mainNotifyEnabled && detectionEnabled) {
            requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
        }
        nnSensitivity = config
    }

    /**
     * Sends only when the PIR or the sensitivity differs from the last value. Example: pirLevel 1,
     * nn 25, detection off and slider at 30 send PIR 0 with nn_sens 30. savedNnSensitivity is
     * updated at once, while pirLevel waits for a successful set-property broadcast.
     */
    fun applyPirSetting() {
        updatePirFromDetection()
        Logger.debug(">>>valueToSet", "valueToSet=" + pirToSet)
        if (pirLevel != pirToSet || savedNnSensitivity != nnSensitivity
        ) {
            LoadingDialog.show(activity!!, 2131820972)
            DeviceApi.setProperties(
                device.sn,
                "PIR",
                pirToSet,
                "nn_sens",
                nnSensitivity
            )
            savedNnSensitivity = nnSensitivity
            // Resend once in case the device missed the first request
            handler.postDelayed({
                DeviceApi.setProperties(device.sn, "PIR", pirToSet, "nn_sens", nnSensitivity)
            }, 5000L)
        }
    }

    /**
     * Same pattern as the other save methods: read the switch, store the field, record pendingKey
     * and toggleValue for the receiver, show the loading dialog and send one property; a
     * set-property reply dismisses the dialog.
     */
    fun saveCNightMode() {
        toggleValue = if (requireView().findViewById<Switch>(R.id.c_night_mode).isChecked) {
            1
        } else {
            0
        }
        c_night_mode = toggleValue
        pendingKey = "c_night_mode"
        LoadingDialog.show(activity!!, 2131820972)
        DeviceApi.setProperty(
            device.sn,
            pendingKey,
            toggleValue
        )
    }

    /**
     * Tracking needs detection, so turning it on while detection is off or pirLevel is 0 first
     * switches detection on and runs applyPirSetting. The PIR request goes out before the tracking
     * property, and both use the same loading dialog.
     */
    fun saveBsTrackMode() {
        if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked) {
            toggleValue = 1
            if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked || pirLevel == 0) {
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
                detectionEnabled = true
                // Sends nothing when pirToSet already equals pirLevel and the sensitivity is
                // unchanged, e.g. with detection off but pirLevel already 1.
                applyPirSetting()
            }
        } else {
            toggleValue = 0
        }
        bs_track_mode = toggleValue
        pendingKey = "bs_track_mode"
        LoadingDialog.show(activity!!, 2131820972)
        DeviceApi.setProperty(
            device.sn,
            pendingKey,
            toggleValue
        )
    }

    fun saveNnLabel() {
        toggleValue = if (requireView().findViewById<Switch>(R.id.nn_mode).isChecked) {
            1
        } else {
            0
        }
        nn_label = toggleValue
        pendingKey = "nn_label"
        LoadingDialog.show(activity!!, 2131820972)
        DeviceApi.setProperty(
            device.sn,
            pendingKey,
            toggleValue
        )
    }

    /**
     * Sends the motion_mode switch state as motion_enable.
     */
    fun saveMotionEnable() {

        toggleValue = if (requireView().findViewById<Switch>(R.id.motion_mode).isChecked) {
            1
        } else {
            0
        }
        motion_enable = toggleValue
        pendingKey = "motion_enable"
        LoadingDialog.show(activity!!, 2131820972)

        DeviceApi.setProperty(
            device.sn,
            pendingKey,
            toggleValue
        )

    }

    /**
     * Sends the reverse_video_mode switch state under the key reverse_video.
     */
    fun saveReverseVideo() {
        toggleValue = if (requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked) {
            1
        } else {
            0
        }
        reverse_video_state = toggleValue
        pendingKey = "reverse_video"
        LoadingDialog.show(activity!!, 2131820972)

        DeviceApi.setProperty(
            device.sn,
            pendingKey,
            toggleValue
        )

    }

    /**
     * Sends the guard_position_mode switch state under the key guard_position.
     */
    fun saveGuardPosition() {
        toggleValue = if (requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked) {
            1
        } else {
            0
        }
        guard_position_state = toggleValue
        pendingKey = "guard_position"
        LoadingDialog.show(activity!!, 2131820972)

        DeviceApi.setProperty(
            device.sn,
            pendingKey,
            toggleValue
        )

    }

    /**
     * Listens for property replies, command replies and settings changes; RECEIVER_NOT_EXPORTED
     * keeps broadcasts from other apps out.
     */
    fun registerPropertyReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.ACTION_PROPERTY_RESPONSE)
        filter.addAction(DoorbellApplication.ACTION_COMMAND_RESPONSE)
        filter.addAction(DoorbellApplication.ACTION_DEVICE_SETTINGS_CHANGED)
        ContextCompat.registerReceiver(activity!!, propertyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Opens the live view for the same Device, passed under the same extra key this fragment
     * reads.
     */
    fun openLiveView() {
        val intent = Intent()
        intent.setClass(activity!!, LiveViewForTwoDetection::class.java)
        intent.putExtra("DEVICE_EXTRA", device)
        startActivity(intent)
    }

    /**
     * setupViews must run here, after the view exists, because it looks views up through
     * requireView().
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    /**
     * Inflated with a null root, so the inflater does not apply the root's layout params. Only
     * these four views are bound here; the rest are looked up through requireView() each time they
     * are used.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(2131493063, null)
        switchMotion = rootView.findViewById<View>(R.id.main_notify_motion) as Switch
        motionSettingViews = rootView.findViewById(R.id.motion_setting_views)
        mainNotifyDivider = rootView.findViewById(R.id.main_notify_motion_divider)
        arcSeekBar = rootView.findViewById(R.id.arc_seek_bar)
        return rootView
    }




    /**
     * `handler` and `callbackHandler` are cleared here. The `delayHandler` post just sets a flag.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        callbackHandler.removeCallbacksAndMessages(null)
        // Pairs with the registration in setupViews.
        activity!!.unregisterReceiver(propertyReceiver)
    }

    /**
     * Re-reads preferences on each return, so values stored while another screen was open are
     * shown.
     */
    override fun onResume() {
        super.onResume()
        loadSettings()
    }

    companion object {}

    /**
     * resultCode is ignored; pendingKey is emptied either way, so later command replies stop
     * reporting the toggle.
     */
    internal inner class ClearPropertyCallback(private val type: SetPIRForHumanDetectionMonitorType6) :
        ApiCallback {
        override fun onResult(resultCode: Int, data: Any?) {
            type.pendingKey = ""
        }
    }

    /**
     * A settings-changed broadcast reloads only when its serial matches this device. Any other
     * broadcast with a non-empty result is parsed as JSON for a cmd field.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            if (DoorbellApplication.ACTION_DEVICE_SETTINGS_CHANGED == intent.action) {
                val sn = intent.getStringExtra("sn")
                if (!TextUtils.isEmpty(sn) && device.sn == sn) {
                    loadSettings()
                }
            } else if (!TextUtils.isEmpty(result)) {
                try {
                    val resultJson = JSONObject(result)
                    if (resultJson.has("cmd")) {
                        // Every set-property reply dismisses the dialog, and on err_no 0 commits
                        // pirToSet as pirLevel and stores it with duration, whether the request
                        // was a PIR update or a single toggle.
                        if (resultJson.get("cmd") == "set-property") {
                            LoadingDialog.dismiss()
                            // A reply without err_no throws JSONException, which is caught below
                            // after the dialog is already gone.
                            val errno = resultJson.getInt("err_no")
                            if (errno == 0) {
                                pirLevel = pirToSet
                                PrefsUtils.putInt(
                                    activity!!, "DEVICE_PIR_" + device.sn,
                                    pirToSet
                                )
                                PrefsUtils.putInt(
                                    activity!!,
                                    "DEVICE_PIR_DURATION_" + device.sn,
                                    duration
                                )
                                Toast.makeText(activity!!, 2131820842, Toast.LENGTH_LONG)
                                    .show()
                            } else {
                                Toast.makeText(activity!!, 2131820841, Toast.LENGTH_LONG)
                                    .show()
                            }
                        } else if (resultJson.get("cmd") == "save-property") {
                            DeviceApi.saveProperties(
                                device.sn,
                                "PIR",
                                pirToSet,
                                "nn_sens",
                                nnSensitivity
                            )
                        }
                        // Runs for any reply that has a cmd while a toggle is pending, so the key
                        // and value go to the server until ClearPropertyCallback empties
                        // pendingKey.
                        if (pendingKey == "c_night_mode" || pendingKey == "bs_track_mode" || pendingKey == "nn_label" || pendingKey == "motion_enable" || pendingKey == "reverse_video" || pendingKey == "guard_position"
                        ) {
                            // This local is the fragment's activity at the time of the reply; the
                            // update is skipped if the fragment has detached.
                            val activity = activity
                            if (activity != null) {
                                DoorbellServerApi.getInstance().updateProperty(
                                    activity,
                                    device.sn,
                                    pendingKey,
                                    toggleValue.toString(),
                                    ClearPropertyCallback(this@SetPIRForHumanDetectionMonitorType6)
                                )
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // A reply that is not valid JSON is only logged; the handler clear below still
                    // runs.
                    e.printStackTrace()
                }
                // This clears every pending post on `handler`, not just the current one. That
                // includes the 5-second PIR resend and a queued `updateDetectionSwitch`. A
                // detection-mode request waits on `callbackHandler` and is not affected. Any
                // response that carries a "result" extra triggers it.
                handler.removeCallbacksAndMessages(null)
            }
        }


    }
}

/*
 * Shows and edits a doorbell's motion (PIR) detection and notification settings in a fragment. It
 * reads the device from the host activity's intent and builds the screen in setupViews.
 * loadSettings copies values stored in PrefsUtils into the switches and the sensitivity seek bar,
 * and it runs again on every resume. Each feature toggle writes its value to prefs and records its
 * key in currentKey. The host's save action calls commitPirSettings, which uploads the PIR JSON.
 * Command responses arrive through a broadcast receiver, which confirms the upload and pushes the
 * same JSON to the server. The ring and motion notification switches go through a separate request
 * whose failure rolls the switches back.
 */
package com.dravivia.doorbell.fragment

import android.app.Activity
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
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.EBubbleSeekBar
import com.dravivia.doorbell.widget.LoadingDialog
import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionMonitorType7 : Fragment() {
    companion object {
    }

    /**
     * PIR bit flags read from prefs or rebuilt in commitPirSettings: 2 means notification and 128
     * means detection, so both on is 130. Devices in the detection-motion list use plain 0 or 1
     * instead.
     */
    var pirState: Int = 0
        private set
    /**
     * Notification mode shared by the ring and motion switches: 0 is none, 1 is ring only, 2 is
     * motion only, and 3 or 255 counts as both. It changes as soon as a switch is flipped, before
     * the server confirms it.
     */
    var notifyMode: Int = 0
        private set
    /**
     * Set just before a notification switch is changed from code, so that switch's listener skips
     * one callback and sends no request; the listener then clears it.
     */
    private var ignoreChange = false
    private var nightMode = 0
    private var bsTrackMode = 0
    private var nnLabel = 0
    private var motionEnable = 0
    private var reverseVideo = 0
    private var guardPosition = 0
    /**
     * Seek bar value, clamped to 15..50 in loadSettings and sent as "nn_sens".
     */
    private var sensitivity: Int = 25
    /**
     * False while loadSettings applies stored values and true again 300 ms later. The
     * permission-level and bs-track checks in the switch listeners only act when this is true, so
     * switch changes made from code during loading pass through.
     */
    private var inputEnabled = false
    /**
     * Runs refreshSwitchStates and seek-bar label updates. The receiver clears it after each
     * command response, and onDestroy clears it too.
     */
    val handler = Handler()
    /**
     * Written by the notification switch listeners and refreshSwitchStates but not read by
     * buildSettingsJson.
     */
    private var notifyLevel: Int = 1
    /**
     * Last 0/1 value written by one of the save* toggle methods; it is also copied into that
     * toggle's own field.
     */
    private var pendingState: Int = 0
    private val delayHandler = Handler()
    private val notifyHandler = Handler()
    /**
     * Last notifyMode the server accepted; onNotifyModeFailed restores the switches to this value.
     */
    private var confirmedNotifyMode = 0
    lateinit var device: Device
    private val receiver = SetPropertyBroadcastReceiver()
    /**
     * Dismisses the loading dialog 10 s after commitPirSettings if no successful set-property
     * response removes message 1 first.
     */
    val timeoutHandler: Handler = DismissLoadingHandler()
    lateinit var motionSettingViews: RelativeLayout
    lateinit var scrollView: ScrollView
    lateinit var arcSeekBar: EBubbleSeekBar
    lateinit var humanContent: TextView
    lateinit var switchRing: Switch

    /**
     * Lets the host activity's save action trigger commitPirSettings.
     */
    val saveCallback: DeviceSettingActivity.SaveCallback? = DeviceSettingActivity.SaveCallback { commitPirSettings() }

    /**
     * Key of the toggle changed last, or empty. While it holds a toggle key, every command
     * response sends the settings to the server again, until one of the server callbacks clears
     * it.
     */
    var currentKey:String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the layout's root layout params are not applied. The
        // lateinit views are bound here and must not be touched before this runs.
        val layout = inflater.inflate(2131493064, null)
        motionSettingViews = layout.findViewById(R.id.motion_setting_views)
        scrollView = layout.findViewById(R.id.main_scroll)
        arcSeekBar = layout.findViewById(R.id.arc_seek_bar)
        humanContent = layout.findViewById(R.id.human_content)
        switchRing = layout.findViewById(R.id.main_notify_door)
        return layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        // setupViews already calls loadSettings, so on first show the settings load once from
        // onActivityCreated and again here.
        loadSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        notifyHandler.removeCallbacksAndMessages(null)
        // Undoes registerStatusReceiver. handler and notifyHandler are cleared first so no delayed
        // request runs after this point.
        activity!!.unregisterReceiver(receiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViews() {
        // Throws if the intent carries no Device under "DEVICE_EXTRA". This must run first,
        // because every step below and the receiver read device.
        device = activity!!.intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        if (!device.supportsPir()) {
            motionSettingViews.visibility = View.GONE
        }
        // Registered only after device is set, because onReceive compares serial numbers against
        // it.
        registerStatusReceiver()
        notifyMode = device.getPirNotifyMode()
        confirmedNotifyMode = notifyMode

        // A notifyMode of 2, 3 or 255 means motion notification is on. For example, 255 turns both
        // this switch and the ring switch on.
        requireView().findViewById<Switch>(R.id.main_notify_motion).isChecked =
            (notifyMode == 2 || notifyMode == 3 || notifyMode == 255)

        switchRing.isChecked = (notifyMode == 1 || notifyMode == 3 || notifyMode == 255)

        val isBallNotify = DoorbellApplication.isBallNotifyDevices(device.getOem())
        if (isBallNotify) {
            requireView().findViewById<TextView>(R.id.main_notify_motion_tip).setText(2131820929)
        }

        // A device that cannot edit PIR gets every toggle disabled and the seek bar locked, and a
        // tip is shown. permission level 0 does the same in loadSettings.
        if (!device.canEditPir()) {
            requireView().findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.c_night_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.bs_track_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.nn_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.motion_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.reverse_video_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.guard_position_mode).isEnabled = false
            arcSeekBar.setTouchable(false)
        }

        /* doorbell chime */
        switchRing.setOnCheckedChangeListener { buttonView, isChecked ->
            if (ignoreChange) {
                ignoreChange = false
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                // Turning the ring on adds it to whatever motion setting is active: 0 becomes 1
                // and 2 becomes 3. Mode 255 becomes 3, so 255 never survives a toggle.
                when (notifyMode) {
                    0 -> {
                        notifyMode = 1
                    }
                    1 -> {
                        notifyMode = 1
                    }
                    2 -> {
                        notifyMode = 3
                    }
                    3 -> {
                        notifyMode = 3
                    }
                    255 -> {
                        notifyMode = 3
                    }
                }
            } else {
                // Turning the ring off keeps only the motion part: 3 or 255 becomes 2 and 1
                // becomes 0. Any other value is sent unchanged.
                when (notifyMode) {
                    0 -> {
                        notifyMode = 0
                    }
                    1 -> {
                        notifyMode = 0
                    }
                    2 -> {
                        notifyMode = 2
                    }
                    3 -> {
                        notifyMode = 2
                    }
                    255 -> {
                        notifyMode = 2
                    }
                }
            }
            // Sent on every user change, even when the mapping leaves the mode as it was, for
            // example ring on while already 1.
            sendNotifyMode(notifyMode)
        }
        /* show switches + divider */
        if (DoorbellApplication.isDetectionMotionDevices(device.getOem())) {
            requireView().findViewById<LinearLayout>(R.id.switch_views).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.main_notify_motion_divider).visibility = View.VISIBLE
        }
        // This ring-type check runs after the detection-motion check above and overwrites it, so
        // the switch rows and divider end up visible only when ring type is 1.
        if (device.getRingType() == 1) {
            requireView().findViewById<LinearLayout>(R.id.switch_views).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.main_notify_motion_divider).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.switch_views).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.main_notify_motion_divider).visibility = View.GONE
        }
        /* Night Mode */
        if (device.getNightModeType() == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility = View.VISIBLE
        }
        /* BS Track */
        if (device.getBsTrackType() == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.bs_track_mode_divider).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility = View.VISIBLE
        }
        /* NN Label */
        if (device.getNnType() == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            // The NN divider is shown only when a row above it (night mode or bs track) is
            // visible. This keeps the divider from sitting at the top of the group.
            if (requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility == View.VISIBLE || requireView().findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility == View.VISIBLE){
                requireView().findViewById<TextView>(R.id.nn_mode_divider).visibility = View.VISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.nn_mode_views).visibility = View.VISIBLE
        }
        /* Motion Enable */
        if (DoorbellApplication.isMotionEnableDevices(device.getOem())) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
        }
        /* Detection Devices */
        if (device.getDetectionType() == 1) {
            requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).visibility = View.VISIBLE
        }
        /* Reverse Video */
        if (device.getReverseVideoType() == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.reverse_video_divider).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.reverse_video_switch_views).visibility = View.VISIBLE
        }
        /* Guard Position */
        if (device.getGuardPositionType() == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.guard_position_divider).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.guard_position_switch_views).visibility = View.VISIBLE
        }
        loadSettings()
    }

    private fun loadSettings() {
        // Cleared first so that switches set from code in this method and in refreshSwitchStates
        // do not trigger the permission toast. The delay at the end turns it back on.
        inputEnabled = false
        // All values use the key "DEVICE_PIR_" plus the serial, with a suffix per feature. The
        // save* methods and the receiver write these same keys, so a reload shows what was last
        // saved.
        pirState = PrefsUtils.getInt(
            activity, "DEVICE_PIR_" + device.getSn(), device.getPirDefault()
        )
        // The default is the current field value, 25 on first load, so a missing pref keeps the
        // last value in memory.
        sensitivity = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.getSn() + "nn_sens", sensitivity
        )
        nightMode = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.getSn() + "c_night_mode", 0
        )
        bsTrackMode = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.getSn() + "bs_track_mode", 0
        )
        nnLabel = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.getSn() + "nn_label", 0
        )
        motionEnable = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.getSn() + "motion_enable", 0
        )
        reverseVideo = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.getSn() + "reverse_video", 0
        )
        guardPosition = PrefsUtils.getInt(
            activity!!, "DEVICE_PIR_" + device.getSn() + "guard_position", 0
        )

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

        // Keeps the stored value within the seek bar's range. For example, 10 becomes 15 and 60
        // becomes 50.
        if (sensitivity < 15) {
            sensitivity = 15
        } else if (sensitivity > 50) {
            sensitivity = 50
        }
        arcSeekBar.setProgress(sensitivity)

        /* motion */
        requireView().findViewById<Switch>(R.id.main_notify_motion).setOnCheckedChangeListener { buttonView, isChecked ->
            if (ignoreChange) {
                ignoreChange = false
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                when (notifyMode) {
                    0 -> {
                        notifyMode = 2
                    }
                    1 -> {
                        notifyMode = 3
                    }
                    2 -> {
                        notifyMode = 2
                    }
                    3 -> {
                        notifyMode = 3
                    }
                    255 -> {
                        notifyMode = 3
                    }
                }
            } else {
                when (notifyMode) {
                    0 -> {
                        notifyMode = 0
                    }
                    1 -> {
                        notifyMode = 1
                    }
                    2 -> {
                        notifyMode = 0
                    }
                    3 -> {
                        notifyMode = 1
                    }
                    255 -> {
                        notifyMode = 1
                    }
                }
            }
            sendNotifyMode(notifyMode)
        }
        requireView().findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (device.getPermissionLevel() == 0 && inputEnabled) {
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = !isChecked
                Toast.makeText(activity, 2131820831, Toast.LENGTH_SHORT).show()
            } else {
                if (isChecked) {
                    // Whichever branch runs, notifyLevel ends up 1 when the switch turns on.
                    if (notifyLevel == 0) {
                        notifyLevel = 15
                    }
                    notifyLevel = 1
                } else {
                    // Turning notification off also turns detection off, which in turn can turn bs
                    // track off through the detection listener.
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = isChecked
                }
            }
        }
        requireView().findViewById<Switch>(R.id.detection_switch).setOnCheckedChangeListener() { buttonView, isChecked ->
            if (device.getPermissionLevel() == 0 && inputEnabled) {
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = !isChecked
                Toast.makeText(activity, 2131820831, Toast.LENGTH_SHORT).show()
            } else {
                if (isChecked) {
                    val isNotifyLimited = DoorbellApplication.isNotifyLimitedDevices(device.getOem())
                    val isDetectionMotion =
                        DoorbellApplication.isDetectionMotionDevices(device.getOem())
                    // On notify-limited or detection-motion devices, detection stays independent,
                    // so the notification switch is left alone.
                    if (isNotifyLimited || isDetectionMotion) {
                        return@setOnCheckedChangeListener
                    }
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = isChecked
                } else {
                    // Bs track needs detection. When detection is turned off after loading, bs
                    // track is switched off too, and its listener saves 0 for bs track.
                    if (device.getBsTrackType() == 1 && inputEnabled) {
                        if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked) {
                            requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = false
                        }
                    }
                }
            }
        }

        if (device.getPermissionLevel() == 0) {
            arcSeekBar.setTouchable(false)
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.c_night_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.bs_track_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.nn_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.motion_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.reverse_video_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.guard_position_mode).isEnabled = false
        }
        // Dragging the bar counts as turning detection on, through applySensitivity. The scroll
        // view is told not to intercept touches while the drag lasts and released on change or
        // stop.
        arcSeekBar.setOnProgressChangedListener(object : EBubbleSeekBar.OnProgressChangedListener{
            override fun onProgressChanged(bar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                applySensitivity(bar!!.progress)
                scrollView.requestDisallowInterceptTouchEvent(false)
            }
            override fun onStartTrackingTouch(bar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                scrollView.requestDisallowInterceptTouchEvent(true)
                handler.post {
                    updateHumanContent(progress)
                }
            }
            override fun onStopTrackingTouch(bar: EBubbleSeekBar?, progress: Int, progressFloat: Float) {
                applySensitivity(bar!!.progress)
                scrollView.requestDisallowInterceptTouchEvent(false)
            }
            private fun updateHumanContent(progress: Int) {
                // The three labels split the 15..50 range: below 27, 27 to 38, and 39 and above.
                // For example, 30 picks the middle label.
                if (progress < 27) {
                    humanContent.setText(resources.getText(2131820932))
                } else if (progress >= 27 && progress < 39) {
                    humanContent.setText(resources.getText(2131820933))
                } else {
                    humanContent.setText(resources.getText(2131820931))
                }
            }
        })
        // This posts to handler, so the switches update after this method returns but normally
        // before the 300 ms delay below re-enables input.
        refreshSwitchStates()
        delayHandler.postDelayed(
            { inputEnabled = true }, 300
        )

        // Night Mode
        requireView().findViewById<Switch>(R.id.c_night_mode).setOnCheckedChangeListener { buttonView, isChecked ->
            saveNightMode()
        }
        // BS Track
        requireView().findViewById<Switch>(R.id.bs_track_mode).setOnCheckedChangeListener { buttonView, isChecked ->
            saveBsTrackMode()
        }
        // NN
        requireView().findViewById<Switch>(R.id.nn_mode).setOnCheckedChangeListener { buttonView, isChecked ->
            saveNnLabel()
        }
        // Click listeners fire only on user taps, not when isChecked is set from code, so
        // loadSettings setting these switches does not save anything.
        requireView().findViewById<Switch>(R.id.motion_mode).setOnClickListener {
            saveMotionEnable()
        }
        requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).setOnClickListener {
            openLiveView()
        }
        requireView().findViewById<Switch>(R.id.reverse_video_mode).setOnClickListener {
            saveReverseVideo()
        }
        requireView().findViewById<Switch>(R.id.guard_position_mode).setOnClickListener {
            saveGuardPosition()
        }
    }

    /**
     * Like every save* toggle, this stores 0 or 1 in prefs and records currentKey. The server push
     * happens in the receiver on a later command response, not here.
     */
    fun saveMotionEnable() {
        pendingState = if (requireView().findViewById<Switch>(R.id.motion_mode).isChecked) 1 else 0
        motionEnable = pendingState
        currentKey = "motion_enable"
        PrefsUtils.putInt(
            activity!!, "DEVICE_PIR_" + device.getSn() + currentKey, pendingState
        )
    }

    fun saveNnLabel() {
        pendingState = if (requireView().findViewById<Switch>(R.id.nn_mode).isChecked) 1 else 0
        nnLabel = pendingState
        currentKey = "nn_label"
        PrefsUtils.putInt(
            activity!!, "DEVICE_PIR_" + device.getSn() + currentKey , pendingState
        )
    }

    /**
     * The receiver is not exported, so only broadcasts from inside the app reach it. onDestroy
     * unregisters it.
     */
    fun registerStatusReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.ACTION_COMMAND_RESPONSE)
        filter.addAction(DoorbellApplication.ACTION_COMMAND_RESULT)
        filter.addAction(DoorbellApplication.ACTION_PROPERTY_SAVED)
        ContextCompat.registerReceiver(activity!!, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    fun saveBsTrackMode() {
        if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked) {
            pendingState = 1
            // Turning bs track on also forces detection on when the switch is off or the stored
            // pirState is 0. That can in turn turn the notification switch on.
            if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked || pirState == 0) {
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
            }
        } else {
            pendingState = 0
        }
        bsTrackMode = pendingState
        currentKey = "bs_track_mode"
        PrefsUtils.putInt(
            activity!!, "DEVICE_PIR_"
                    + device.getSn() + currentKey , pendingState
        )
    }

    fun saveReverseVideo() {
        pendingState = if (requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked) 1 else 0
        reverseVideo = pendingState
        currentKey = "reverse_video"
        PrefsUtils.putInt(
            activity!!, "DEVICE_PIR_"
                    + device.getSn() + currentKey , pendingState
        )
    }

    fun saveNightMode() {
        pendingState = if (requireView().findViewById<Switch>(R.id.c_night_mode).isChecked) 1 else 0
        nightMode = pendingState
        currentKey = "c_night_mode"
        PrefsUtils.putInt(
            activity!!, "DEVICE_PIR_"
                    + device.getSn() + currentKey , pendingState
        )
    }


    /**
     * The timeout is scheduled before the upload starts, so a missing response still clears the
     * dialog after 10 s. The success path in the receiver cancels it and stores pirState.
     */
    fun commitPirSettings() {
        timeoutHandler.sendEmptyMessageDelayed(1, 10000)
        if (DoorbellApplication.isDetectionMotionDevices(device.getOem())) {
            // Detection-motion devices send plain 0/1. Other devices add the flags, for example
            // notification and detection both on give 2 + 128 = 130.
            pirState = if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked) 1 else 0
        } else {
            // PIR flags: 2 for notification, 128 for detection
            pirState = 0
            if (requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked) {
                pirState += 2
            }
            if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
                pirState += 128
            }

        }
        val json = buildSettingsJson()
        LoadingDialog.show(activity!!, 2131820972)
        DeviceApi.uploadPirSettings(device.getSn(), json)
    }

    fun openLiveView() {
        val intent = Intent()
        intent.setClass(activity!!, LiveViewForTwoDetection::class.java)
        intent.putExtra("DEVICE_EXTRA", device)
        startActivity(intent)
    }


    /**
     * Reads the live switch states, not the prefs fields. Each optional key is included only when
     * the device reports that feature type as 1; "PIR" and "nn_sens" are always included.
     */
    fun buildSettingsJson(): JSONObject {
        val json = JSONObject()
        json.put("PIR", pirState)
        // For ring type 1, detection-motion devices send motion_enable following the notification
        // switch, and motion-enable devices always send 1. For other ring types, 0 is sent unless
        // the device is in the motion-disabled list.
        if (device.getRingType() == 1) {
            if (DoorbellApplication.isDetectionMotionDevices(device.getOem())) {
                if (requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked) {
                    json.put("motion_enable", 1)
                } else {
                    json.put("motion_enable", 0)
                }
            } else {
                if (DoorbellApplication.isMotionEnableDevices(device.getOem())) {
                    json.put("motion_enable", 1)
                }
            }
        } else {
            if (!DoorbellApplication.isMotionDisabledDevices(device.getOem())) {
                json.put("motion_enable", 0)
            }
        }
        if (device.getNightModeType() == 1) {
            if (requireView().findViewById<Switch>(R.id.c_night_mode).isChecked) {
                json.put("c_night_mode", 1)
            } else {
                json.put("c_night_mode", 0)
            }
        }
        json.put("nn_sens", sensitivity)
        if (device.getBsTrackType() == 1) {
            if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked) {
                json.put("bs_track_mode", 1)
            } else {
                json.put("bs_track_mode", 0)
            }
        }
        if (device.getNnType() == 1) {
            if (requireView().findViewById<Switch>(R.id.nn_mode).isChecked) {
                json.put("nn_label", 1)
            } else {
                json.put("nn_label", 0)
            }
        }
        if (device.getReverseVideoType() == 1) {
            if (requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked) {
                json.put("reverse_video", 1)
            } else {
                json.put("reverse_video", 0)
            }
        }
        if (device.getGuardPositionType() == 1) {
            if (requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked) {
                json.put("guard_position", 1)
            } else {
                json.put("guard_position", 0)
            }
        }
        return json
    }


    /**
     * Nested rather than inner, so it holds no reference to the fragment. It is built with the
     * no-argument Handler constructor on the thread that creates the fragment.
     */
    class DismissLoadingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                LoadingDialog.dismiss()
            }
        }
    }

    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val str = intent.getStringExtra("result")
            // A saved-property broadcast for this device reloads everything from prefs. Broadcasts
            // for other serials, or with no serial, are ignored.
            if (DoorbellApplication.ACTION_PROPERTY_SAVED == intent.action) {
                val sn = intent.getStringExtra("sn")
                if (!TextUtils.isEmpty(sn) && device.getSn() == sn) {
                    loadSettings()
                }
            } else if (!TextUtils.isEmpty(str)) {
                try {
                    val obj = JSONObject(str)
                    if (obj.has("cmd")) {
                        val cmd = obj.get("cmd")
                        // "err_no" must be present or getInt throws, and the catch below only logs
                        // it. Success is applied only when "udid" matches this device, but any
                        // non-zero error shows the failure toast.
                        if (cmd == "set-property") {
                            val errCode = obj.getInt("err_no")
                            if (errCode == 0) {
                                if (obj.has("udid") && obj.get("udid").toString() == device.getSn()) {
                                    timeoutHandler.removeMessages(1)
                                    LoadingDialog.dismiss()
                                    // Persisting pirState only after the device confirms it keeps
                                    // the stored value in line with the device. loadSettings reads
                                    // this key.
                                    PrefsUtils.putInt(
                                        activity!!,
                                        "DEVICE_PIR_" + device.getSn(),
                                        pirState
                                    )
                                    Toast.makeText(activity!!, 2131820842, Toast.LENGTH_LONG).show()
                                }
                            } else {
                                Toast.makeText(activity!!, 2131820841, Toast.LENGTH_LONG).show()
                            }
                        } else if (cmd == "save-property") {
                            val json = buildSettingsJson()
                            DeviceApi.cachePirSettings(device.getSn(), json)
                            activity?.let {
                                val settings = buildSettingsJson()
                                DoorbellServerApi.getInstance()
                                    .saveDeviceProperty(it, device.getSn(), settings, SavePropertyCallback(this@SetPIRForHumanDetectionMonitorType7))
                            }
                        }
                        // This runs for any command response that carries "cmd", after either
                        // branch above, as long as a toggle key is pending. A single response can
                        // therefore save the properties twice.
                        if (currentKey == "c_night_mode" || currentKey == "bs_track_mode" || currentKey == "nn_label" || currentKey == "motion_enable" || currentKey == "reverse_video" || currentKey == "guard_position") {
                            activity?.let {
                                val settings = buildSettingsJson()
                                DoorbellServerApi.getInstance().saveDeviceProperty(
                                    it,
                                    device.getSn(),
                                    settings,
                                    PropertyChangeCallback(this@SetPIRForHumanDetectionMonitorType7)
                                )
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // This clears every pending callback on handler.
                handler.removeCallbacksAndMessages(null)
            }
        }

        /**
         * Clears the pending key on the fragment once the server call returns, whatever the
         * status, so later responses stop saving again.
         */
        inner class PropertyChangeCallback(val type: SetPIRForHumanDetectionMonitorType7): ApiCallback {
            override fun onResult(status: Int, data: Any?) {
                type.currentKey = ""
            }
        }

        inner class SavePropertyCallback(val type: SetPIRForHumanDetectionMonitorType7): ApiCallback {
            override fun onResult(status: Int, data: Any?) {
                type.currentKey = ""
            }
        }
    }

    /**
     * Shows the dialog and waits 1 s before sending. onDestroy clears notifyHandler, so a request
     * still waiting is dropped when the fragment goes away.
     */
    private fun sendNotifyMode(notifyMode: Int) {
        LoadingDialog.show(activity, 2131820972)
        notifyHandler.postDelayed({ sendNotifyModeRequest(notifyMode) }, 1000)
    }

    private fun sendNotifyModeRequest(notifyMode: Int) {
        val activeActivity: Activity? = activity
        if (activeActivity != null) {
            DoorbellServerApi.getInstance().setNotification(
                activeActivity, device.getSn(), notifyMode, object : ApiCallback {
                    override fun onResult(status: Int, data: Any?) {
                        // The callback may arrive after the fragment is detached. In that case
                        // nothing is done, and the dialog is left to whatever dismisses it next.
                        val host = activity ?: return
                        host.runOnUiThread {
                            LoadingDialog.dismiss()
                            if (status == 0) {
                                // The value captured when the request was posted becomes the
                                // rollback point. The broadcast below sends the notifyMode field
                                // as it is at the time of the response.
                                confirmedNotifyMode = notifyMode
                                val refreshIntent = Intent("ACTION_SET_NOTIFICATION")
                                refreshIntent.putExtra("sn", device.getSn())
                                refreshIntent.putExtra("notification", this@SetPIRForHumanDetectionMonitorType7.notifyMode)
                                host.sendBroadcast(refreshIntent)
                                Toast.makeText(host, 2131820842, Toast.LENGTH_LONG).show()
                            } else if (activity != null) {
                                onNotifyModeFailed()
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Restores the switches to the last confirmed mode. ignoreChange is set only when a switch
     * actually changes, because setting the same value fires no listener and would leave the flag
     * set, which would swallow the user's next toggle.
     */
    fun onNotifyModeFailed() {
        activity!!.runOnUiThread {
            LoadingDialog.dismiss()
            notifyMode = confirmedNotifyMode
            // Uses the same decoding as setupViews. For example, a confirmed 1 gives motion off
            // and ring on.
            val motionOn = (notifyMode == 2 || notifyMode == 3 || notifyMode == 255)
            val motionSwitch = requireView().findViewById<Switch>(R.id.main_notify_motion)
            if (motionSwitch.isChecked != motionOn) {
                ignoreChange = true
                motionSwitch.isChecked = motionOn
            }
            val ringOn = (notifyMode == 1 || notifyMode == 3 || notifyMode == 255)
            if (switchRing.isChecked != ringOn) {
                ignoreChange = true
                switchRing.isChecked = ringOn
            }
            Toast.makeText(activity, 2131820841, Toast.LENGTH_LONG).show()
        }
    }

    private fun refreshSwitchStates() {
        handler.post {
            // Both switches start off, so only the flags below turn them back on.
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
            requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = false
            if (DoorbellApplication.isDetectionMotionDevices(device.getOem())) {
                if (motionEnable != 0) {
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                }
                if (pirState != 0) {
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
                }
                return@post
            }
            // True when bit 128 is set, for example 130 or 128. Detection alone also forces the
            // notification switch on, so 128 shows both switches on.
            if ((pirState or 128) == pirState) {
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
                if (!requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked && requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                }
            }
            if (pirState != 0) {
                // True when bit 1 or bit 2 is set, for example 2 or 130. A non-zero pirState
                // always ends here and skips the reset below, so only 0 leaves both switches off.
                if ((pirState or 3) == pirState || (pirState or 2) == pirState || (pirState or 1) == pirState) {
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                    notifyLevel = 1
                }
                return@post
            }
            requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = false
        }
    }

    /**
     * Called from the seek-bar listener. It changes only the field and the switches, so the new
     * value reaches the device only with the next commitPirSettings.
     */
    fun applySensitivity(sensitivity: Int) {
        this.sensitivity = sensitivity
        if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }
        // Detection-motion devices keep notification independent of detection. Other devices turn
        // notification on along with detection, matching the switch listeners.
        if (!DoorbellApplication.isDetectionMotionDevices(device.getOem())
            && !requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked
            && requireView().findViewById<Switch>(R.id.detection_switch).isChecked
        ) {
            requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
        }
    }

    /**
     * Stores the guard position the same way as the other toggles. It is sent as "guard_position"
     * only when the device's guard-position type is 1.
     */
    fun saveGuardPosition() {
        pendingState = if (requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked) 1 else 0
        guardPosition = pendingState
        currentKey = "guard_position"
        PrefsUtils.putInt(
            activity!!, "DEVICE_PIR_"
                    + device.getSn() + currentKey , pendingState
        )
    }
}

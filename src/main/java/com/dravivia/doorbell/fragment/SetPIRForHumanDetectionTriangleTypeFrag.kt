/*
 * Lets the user edit a doorbell's PIR motion-detection setting and its notification mode.
 * onCreateView binds the views, then onActivityCreated runs setupViews, which reads the device
 * from the intent, loads the stored PIR value and wires the switches, followed by updatePirViews,
 * which decodes that value's bits back into the scale, zone and tab views. Each notify-mode switch
 * change is sent to the server after a 1000 ms delay and is rolled back if the server reports an
 * error. The settings screen's save callback packs the switches, distance and tab side into one
 * PIR value and sends it, with a single resend after 5000 ms. SetPropertyBroadcastReceiver handles
 * the device's property result, cancelling that resend and persisting the value on success.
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
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.dravivia.doorbell.api.DeviceApi
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.DisplayUtils
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.LoadingDialog
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell
import com.dravivia.doorbell.widget.VerticalScaleViewByDistanceForDoorbell
import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionTriangleTypeFrag : Fragment() {
    /**
     * Bit 0 of the mode drives the ring switch and bit 1 drives the motion switch, so 1 means ring
     * only, 2 means motion only and 3 means both; 255 is shown the same as 3.
     */
    var notifyMode = 0
        private set
    /**
     * Mode from before the latest switch change; revertNotifyMode restores it when the server
     * rejects the new mode.
     */
    private var previousNotifyMode = 0
    /**
     * Set just before revertNotifyMode re-checks the switches; the first listener that fires
     * clears it and returns without sending.
     */
    private var ignoreModeChange = false

    lateinit var mSwitchRing: Switch
    lateinit var mSwitchMotion: Switch
    lateinit var mMotionSettingViews: RelativeLayout
    lateinit var mNotifyViews: RelativeLayout
    lateinit var mNotifyMotionDivider: TextView
    lateinit var notifyTabBg: ImageView
    lateinit var notifyTabImg: ImageView
    lateinit var notifyTabLayout: RelativeLayout
    lateinit var notifyBgLayout: RelativeLayout

    /**
     * Tab side packed into the low bits of the PIR value: right gives 2 and left gives 1.
     */
    private var tabOnRight = false
    /**
     * Mirrors main_notify_switch; while false, computePirValue yields 0 no matter what the other
     * controls hold.
     */
    private var mainNotifyOn = false
    /**
     * Adds 128 (bit 0x80) to the computed PIR value; it is kept while the main switch is off so it
     * can be restored later.
     */
    private var detectionOn = false

    lateinit var mDevice: Device
    /**
     * Last PIR value known to be on the device, taken from prefs or set after a successful result;
     * applyPirSetting sends only when pirValueToSet differs from it.
     */
    private var pirValue = 0
    var pirValueToSet = 0
        private set
    private var defaultPirValue = 0
    /**
     * Set to 1, 5 or 15 by onScaleChanged; the initial 0 makes computePirValue pick radar level
     * 48, the same as 1.
     */
    private var distanceValue = 0
    private var savedDuration = 0
    var duration = 0
        private set

    private val handler = Handler(Handler.Callback { msg -> this.handleMessage(msg) })
    private val mainHandler = Handler()
    /**
     * Scheduled 5000 ms after a PIR send and cancelled by the receiver when any non-empty result
     * arrives.
     */
    private val resendPirRunnable = Runnable { this.resendPirSetting() }

    /**
     * Registered in setupViews and unregistered in onDestroy.
     */
    private var receiver: SetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()

    // Invoked by the settings screen to push the edited PIR value to the device
    private var pirSaveCallback: DeviceSettingActivity.SaveSettingCallback =
        DeviceSettingActivity.SaveSettingCallback { applyPirSetting() }

    /**
     * Lets DeviceSettingActivity trigger applyPirSetting when the user saves.
     */
    fun getSaveCallback(): DeviceSettingActivity.SaveSettingCallback? {
        return pirSaveCallback
    }

    /**
     * Returns false for every message, so the Handler falls back to its default handling.
     */
    private fun handleMessage(msg: Message): Boolean {
        return false
    }

    /**
     * Prefs keys include the device serial; the PIR value defaults to the device's default PIR and
     * the duration defaults to 0. The "to set" copies start equal to the stored values, so saving
     * without changes sends nothing.
     */
    private fun loadPirSettings() {
        pirValue = PrefsUtils.getInt(requireActivity(), "DEVICE_PIR_" + this.mDevice.getSn(), this.mDevice.getDefaultPir())
        savedDuration = PrefsUtils.getInt(requireActivity(),
            "DEVICE_PIR_DURATION_" + this.mDevice.getSn(),
            0
        )
        duration = savedDuration
        pirValueToSet = pirValue
    }

    private fun setupViews() {
        val activity: Activity = requireActivity()
        // A Device extra under "DEVICE_EXTRA" must be present; otherwise the non-null assertion
        // throws.
        mDevice = (activity!!.getIntent().getParcelableExtra<Parcelable>("DEVICE_EXTRA") as Device?)!!

        // Must follow the mDevice assignment, because the prefs keys are built from its serial.
        loadPirSettings()

        val screenSize = DisplayUtils.getScreenSize(activity)
        val zoneView = requireView().findViewById<View>(R.id.zone_view) as MotionDetectionZoneViewByDistanceForDoorbell
        val layoutParams = zoneView.layoutParams
        // Both zone sizes derive from screen width; for a width of 1080 the view becomes 486 by
        // 972 pixels.
        layoutParams.width = (screenSize[0] * 0.45).toInt()
        layoutParams.height = (screenSize[0] * 0.9).toInt()
        zoneView.layoutParams = layoutParams

        if (!mDevice.isHasMotion()) {
            mMotionSettingViews.visibility = View.GONE
        }

        if (!mDevice.isHasNotify()) {
            mNotifyViews.visibility = View.GONE
        }

        (requireView().findViewById<View>(R.id.scale_view) as VerticalScaleViewByDistanceForDoorbell).setSetValueCallBack { value -> this.onScaleChanged(value) }

        registerPirReceiver()

        notifyMode = mDevice.getNotifyMode()
        mSwitchRing.isChecked = notifyMode == 1 || notifyMode == 3 || notifyMode == 255
        mSwitchMotion.isChecked = notifyMode == 2 || notifyMode == 3 || notifyMode == 255

        // Ring switch sets or clears bit 0 of the mode: turning it on maps 0→1, 2→3 and 3 or
        // 255→3; turning it off maps 1→0 and 3 or 255→2. The result is sent even when it is
        // unchanged.
        mSwitchRing.setOnCheckedChangeListener { buttonView, wantOn ->
            if (ignoreModeChange) {
                ignoreModeChange = false
                return@setOnCheckedChangeListener
            }
            previousNotifyMode = notifyMode
            if (wantOn) {
                if (notifyMode == 0) {
                    notifyMode = 1
                } else if (notifyMode == 1) {
                    notifyMode = 1
                } else if (notifyMode == 2) {
                    notifyMode = 3
                } else if (notifyMode == 255 || notifyMode == 3) {
                    notifyMode = 3
                }
            } else if (notifyMode == 0) {
                notifyMode = 0
            } else if (notifyMode == 1) {
                notifyMode = 0
            } else if (notifyMode == 2) {
                notifyMode = 2
            } else if (notifyMode == 255 || notifyMode == 3) {
                notifyMode = 2
            }
            sendNotifyMode(notifyMode)
        }

        // Motion switch sets or clears bit 1 the same way: on maps 0→2 and 1→3; off maps 2→0 and 3
        // or 255→1.
        mSwitchMotion.setOnCheckedChangeListener { buttonView, wantOn ->
            if (ignoreModeChange) {
                ignoreModeChange = false
                return@setOnCheckedChangeListener
            }
            previousNotifyMode = notifyMode
            if (wantOn) {
                if (notifyMode == 0) {
                    notifyMode = 2
                } else if (notifyMode == 1) {
                    notifyMode = 3
                } else if (notifyMode == 2) {
                    notifyMode = 2
                } else if (notifyMode == 255 || notifyMode == 3) {
                    notifyMode = 3
                }
            } else if (notifyMode == 0) {
                notifyMode = 0
            } else if (notifyMode == 1) {
                notifyMode = 1
            } else if (notifyMode == 2) {
                notifyMode = 0
            } else if (notifyMode == 255 || notifyMode == 3) {
                notifyMode = 1
            }
            sendNotifyMode(notifyMode)
        }

        // While the main switch is off, a tap moves the tab to the right and turns the main switch
        // on, whose listener then draws it on the right; while it is on, the tab side toggles.
        notifyBgLayout.setOnClickListener {
            if (!mainNotifyOn) {
                if (!tabOnRight) {
                    tabOnRight = !tabOnRight
                }
                (requireView().findViewById<View>(R.id.main_notify_switch) as Switch).isChecked = true
            } else {
                postToggleNotifyTab()
            }
        }

        (requireView().findViewById<View>(R.id.main_notify_switch) as Switch).setOnCheckedChangeListener { buttonView, wantOn ->
            mainNotifyOn = wantOn
            // When turned on, the tab is drawn at its current side and the detection switch shows
            // the remembered detectionOn. When turned off, the tab is drawn left and grey and the
            // detection switch is unchecked, but detectionOn keeps its value because the detection
            // listener ignores an off change while main is off.
            if (wantOn) {
                if (tabOnRight) {
                    showTabRight()
                } else {
                    showTabLeft()
                }
                (requireView().findViewById<View>(R.id.detection_switch) as Switch).isChecked = detectionOn
            } else {
                showTabLeft()
                (requireView().findViewById<View>(R.id.detection_switch) as Switch).isChecked = false
            }
        }

        (requireView().findViewById<View>(R.id.detection_switch) as Switch).setOnCheckedChangeListener { buttonView, wantOn ->
            if (mainNotifyOn) {
                // While main is off, turning detection on also turns main on, so detection cannot
                // be active without the main switch.
                detectionOn = wantOn
            } else if (wantOn) {
                detectionOn = true
                (requireView().findViewById<View>(R.id.main_notify_switch) as Switch).isChecked = wantOn
            }
        }

        // Devices that cannot be configured show a tip and have the main switch, tab area and
        // detection switch disabled.
        if (!mDevice.isCanSetting()) {
            (requireView().findViewById<View>(R.id.setting_tips) as TextView).visibility = View.VISIBLE
            (requireView().findViewById<View>(R.id.main_notify_switch) as Switch).isEnabled = false
            notifyBgLayout.isEnabled = false
            (requireView().findViewById<View>(R.id.detection_switch) as Switch).isEnabled = false
        }
        if (pirValue == 0) {
            defaultPirValue = mDevice.getDefaultPir()
        }
        (requireView().findViewById<View>(R.id.main_notify_switch) as Switch).isChecked = pirValue != 0
        // Assigned directly as well, because setChecked fires the listener only when the checked
        // state actually changes.
        mainNotifyOn = pirValue != 0
    }

    /**
     * Negative scale values are clamped to 0; positions 0, 1 and 2 map to distances 1, 5 and 15,
     * and any other value leaves distanceValue unchanged.
     */
    private fun onScaleChanged(value: Int) {
        var v = value
        v = if (v < 0) 0 else v
        if (v == 0) {
            distanceValue = 1
        } else if (v == 1) {
            distanceValue = 5
        } else if (v == 2) {
            distanceValue = 15
        }
        (requireView().findViewById<View>(R.id.zone_view) as MotionDetectionZoneViewByDistanceForDoorbell).setPIRDistanceValue(distanceValue)
    }

    private fun applyPirSetting() {
        computePirValue()
        Logger.log(">>>valueToSet", "valueToSet=" + pirValueToSet)
        // Nothing is sent when the computed value matches the stored one. Otherwise the send is
        // repeated once after 5000 ms, unless the result broadcast arrives first and cancels the
        // resend.
        if (pirValue != pirValueToSet) {
            // The loading dialog is dismissed by the receiver when a result broadcast arrives.
            LoadingDialog.show(requireActivity(), R.string.please_hand_on)
            DeviceApi.sendProperty(mDevice.getSn(), "PIR", pirValueToSet)
            mainHandler.postDelayed(resendPirRunnable, 5000)
        }
    }

    /**
     * Sends the current pirValueToSet once and does not schedule itself again.
     */
    private fun resendPirSetting() {
        DeviceApi.sendProperty(mDevice.getSn(), "PIR", pirValueToSet)
    }

    /**
     * The value is captured now, so later switch flips do not change what this delayed send
     * transmits.
     */
    private fun sendNotifyMode(val_to_set: Int) {
        LoadingDialog.show(activity, R.string.please_hand_on)
        mainHandler.postDelayed({ sendNotifyModeToDevice(val_to_set) }, 1000)
    }

    private fun sendNotifyModeToDevice(val_to_set: Int) {
        // Skips the send if the fragment has detached during the 1000 ms delay.
        val activity = activity ?: return
        DoorbellServerApi.getInstance().setNotifyMode(
            activity,
            mDevice.getSn(),
            val_to_set,
            object : ApiCallback {
                override fun onResult(errno: Int, data: Any?) {
                    // Moves the result to the UI thread and drops it if the fragment is no longer
                    // added.
                    activity.runOnUiThread { if (isAdded) handleNotifyResult(errno) }
                }
            }
        )
    }

    /**
     * A non-zero errno rolls the switches back; errno 0 broadcasts ACTION_SET_NOTIFICATION with
     * the serial and the current mode.
     */
    private fun handleNotifyResult(errno: Int) {
        LoadingDialog.dismiss()
        if (errno != 0) {
            revertNotifyModeOnUi()
            return
        }
        val intent = Intent("ACTION_SET_NOTIFICATION")
        intent.putExtra("sn", mDevice.getSn())
        intent.putExtra("notification", notifyMode)
        requireActivity()!!.sendBroadcast(intent)
        Toast.makeText(activity, R.string.save_successful, Toast.LENGTH_LONG).show()
    }

    fun revertNotifyModeOnUi() {
        val activity = requireActivity()
        activity!!.runOnUiThread { this.revertNotifyMode() }
    }

    /**
     * Restores the previous mode and re-syncs both switches, with ignoreModeChange set so the
     * listener does not send the restored mode again.
     */
    private fun revertNotifyMode() {
        LoadingDialog.dismiss()
        ignoreModeChange = true
        notifyMode = previousNotifyMode
        mSwitchRing.isChecked = notifyMode == 1 || notifyMode == 3 || notifyMode == 255
        mSwitchMotion.isChecked = notifyMode == 2 || notifyMode == 3 || notifyMode == 255
        Toast.makeText(activity, R.string.net_faild, Toast.LENGTH_LONG).show()
    }

    /**
     * RelativeLayout rules 9 and 11 are ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT, so this moves
     * the tab to the right edge. Non-configurable devices are always grey; otherwise the style
     * follows mainNotifyOn.
     */
    fun showTabRight() {
        val params = notifyTabLayout.layoutParams as RelativeLayout.LayoutParams
        params.removeRule(9)
        params.addRule(11)
        notifyTabLayout.setLayoutParams(params)
        if (!mDevice.isCanSetting()) {
            notifyTabBg.setBackgroundResource(R.drawable.notify_disable_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.notify_tab_right_off)
            notifyTabLayout.setBackgroundResource(R.drawable.circle_bg_gray)
        } else if (mainNotifyOn) {
            notifyTabBg.setBackgroundResource(R.drawable.notify_on_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.notify_tab_right_on)
            notifyTabLayout.setBackgroundResource(R.drawable.circle_bg)
        } else {
            notifyTabBg.setBackgroundResource(R.drawable.notify_disable_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.notify_tab_left_off)
            notifyTabLayout.setBackgroundResource(R.drawable.circle_bg_gray)
        }
    }

    /**
     * Moves the tab to the left edge; unlike showTabRight, the style here depends only on
     * mainNotifyOn.
     */
    fun showTabLeft() {
        val params = notifyTabLayout.layoutParams as RelativeLayout.LayoutParams
        params.removeRule(11)
        params.addRule(9)
        notifyTabLayout.setLayoutParams(params)
        if (mainNotifyOn) {
            notifyTabBg.setBackgroundResource(R.drawable.notify_on_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.notify_tab_left_on)
            notifyTabLayout.setBackgroundResource(R.drawable.circle_bg)
            return
        }
        notifyTabBg.setBackgroundResource(R.drawable.notify_disable_bg)
        notifyTabImg.setBackgroundResource(R.mipmap.notify_tab_left_off)
        notifyTabLayout.setBackgroundResource(R.drawable.circle_bg_gray)
    }

    fun postToggleNotifyTab() {
        // Posted so the toggle runs after the current click has finished.
        mainHandler.post { this.toggleNotifyTab() }
    }

    private fun toggleNotifyTab() {
        if (tabOnRight) {
            showTabLeft()
            tabOnRight = false
        } else {
            showTabRight()
            tabOnRight = true
        }
    }

    /**
     * Builds side | (detection + radar), where side is 1 or 2, detection is 0 or 128 and radar is
     * 16, 32 or 48; the parts use separate bits. For example, main on, detection on, distance 5
     * and tab right give 2 | (128 + 32) = 162 (0xA2). With main off the result is 0.
     */
    fun computePirValue() {
        var i: Int = 2
        var pirValue: Int
        if (mainNotifyOn) {
            var dValue = 0
            if (detectionOn) {
                dValue = 128//127 + 1
            }
            // Distance 5 gives 32 (0x20), distance 15 gives 16 (0x10), and any other distance
            // gives 48 (0x30).
            val radarLevel = if (distanceValue == 5) {
                32
            } else {
                if (distanceValue == 15) 16 else 48
            }
            if (!tabOnRight) {
                i = 1
            }
            pirValue = i or (dValue + radarLevel)
        } else {
            pirValue = 0
        }
        pirValueToSet = pirValue
    }

    private fun updatePirViews() {
        // (x or m) == x holds only when every bit of m is set in x. Checking the detection switch
        // runs its listener, which records detectionOn because setupViews already set
        // mainNotifyOn.
        if ((pirValue or 0x80) == pirValue) {
            Logger.log("setUpdatePIRViewsDisplay", "包含0x80")
            (requireView().findViewById<View>(R.id.detection_switch) as Switch).isChecked = true
        }

        // 0x30 is tested first because a value holding 48 would also pass the 0x20 and 0x10 tests.
        // For 0xA2, the 0x30 test fails, 0x20 matches and distance 5 is shown.
        if ((pirValue or 0x30) == pirValue) {
            Logger.log("setUpdatePIRViewsDisplay", "包含0x30")
            (requireView().findViewById<View>(R.id.scale_view) as VerticalScaleViewByDistanceForDoorbell).setValue(1)
            (requireView().findViewById<View>(R.id.zone_view) as MotionDetectionZoneViewByDistanceForDoorbell).setPIRDistanceValue(1)
        } else if ((pirValue or 0x20) == pirValue) {
            Logger.log("setUpdatePIRViewsDisplay", "包含0x20")
            (requireView().findViewById<View>(R.id.scale_view) as VerticalScaleViewByDistanceForDoorbell).setValue(5)
            (requireView().findViewById<View>(R.id.zone_view) as MotionDetectionZoneViewByDistanceForDoorbell).setPIRDistanceValue(5)
        } else if ((pirValue or 0x10) == pirValue) {
            Logger.log("setUpdatePIRViewsDisplay", "包含0x10")
            (requireView().findViewById<View>(R.id.scale_view) as VerticalScaleViewByDistanceForDoorbell).setValue(15)
            (requireView().findViewById<View>(R.id.zone_view) as MotionDetectionZoneViewByDistanceForDoorbell).setPIRDistanceValue(15)
        }

        // Bit 2 is tested before bit 1, so a value with both set shows the tab on the right; a
        // value with neither leaves the side unchanged.
        if ((pirValue or 2) == pirValue) {
            showTabRight()
            tabOnRight = true
        } else if ((pirValue or 1) == pirValue) {
            showTabLeft()
            tabOnRight = false
        }
    }

    fun registerPirReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.ACTION_PROPERTY_RESULT)
        // Not exported, so only broadcasts sent from within the app reach the receiver.
        ContextCompat.registerReceiver(requireActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Updates the confirmed value, so later saves compare against it.
     */
    fun setPirValue(value: Int) {
        pirValue = value
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // setupViews must run first: it loads pirValue and sets mainNotifyOn, and updatePirViews
        // depends on both.
        setupViews()
        updatePirViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.activity_set_pir_for_human_detection_triangle_type, null as ViewGroup?)
        mSwitchRing = v.findViewById<View>(R.id.main_notify) as Switch
        mSwitchMotion = v.findViewById<View>(R.id.main_notify_motion) as Switch
        mMotionSettingViews = v.findViewById<View>(R.id.motion_setting_views) as RelativeLayout
        mNotifyMotionDivider = v.findViewById<View>(R.id.main_notify_motion_divider) as TextView
        mNotifyViews = v.findViewById<View>(R.id.main_notify_views) as RelativeLayout
        notifyTabBg = v.findViewById<View>(R.id.notify_tab_bg) as ImageView
        notifyTabImg = v.findViewById<View>(R.id.notify_tab_img) as ImageView
        notifyTabLayout = v.findViewById<View>(R.id.notify_tab_layout) as RelativeLayout
        notifyBgLayout = v.findViewById<View>(R.id.notify_bg_layout) as RelativeLayout

        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending PIR resends, delayed notify-mode sends and tab toggles before the fragment
        // goes away.
        mainHandler.removeCallbacksAndMessages(null)
        requireActivity()!!.unregisterReceiver(this.receiver)
    }

    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {

        /**
         * Dismisses the dialog for every result; an empty result changes nothing else. Unparseable
         * JSON leaves i at -1 and shows the failure toast. On err_no 0, the value and duration are
         * saved to prefs and reported back through DeviceApi.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            LoadingDialog.dismiss()
            if (!TextUtils.isEmpty(result)) {
                var i = -1
                try {
                    val root = JSONObject(result)
                    i = root.getInt("err_no")
                    if (i == 0) {
                        setPirValue(pirValueToSet)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                mainHandler.removeCallbacks(resendPirRunnable)

                if (i == 0) {
                    PrefsUtils.putInt(requireActivity(), "DEVICE_PIR_" + mDevice.getSn(), pirValueToSet)
                    PrefsUtils.putInt(requireActivity(), "DEVICE_PIR_DURATION_" + mDevice.getSn(), duration)
                    DeviceApi.reportProperty(mDevice.getSn(), "PIR", pirValueToSet)

                    Toast.makeText(requireActivity(), R.string.save_successful, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(requireActivity(), R.string.net_faild, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    companion object {
    }
}

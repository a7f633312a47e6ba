/*
 * Shows and edits a doorbell's PIR settings through two separate paths. The ring and motion
 * switches map to a mode value (0 to 3, with 255 handled like 3). sendPirMode pushes that mode to
 * the server after a one-second delay and restores the switches if the call fails. The
 * notification switch, the detection switch and the sliding tab only change local flags. When the
 * host activity invokes saveCallback, computePirValue packs those flags into one PIR value and
 * DeviceApi.setProperty sends it. The inner receiver then confirms or rejects that value and
 * stores it in preferences. onCreateView must bind the views before onActivityCreated runs setup,
 * and onDestroy clears pending callbacks and unregisters the receiver.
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
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.LoadingDialog

import org.json.JSONException
import org.json.JSONObject

/**
 * PIR Fragment for Triangle Boston devices
 * Handles motion detection and notification settings
 */
class SetPIRForHumanDetectionTriangleBostonTypeFrag : Fragment() {
    // Views
    lateinit var switchRing: Switch
    /**
     * Ring and motion each hold one half of mode: 1 is ring only, 2 is motion only, and 3 or 255
     * is both.
     */
    lateinit var switchMotion: Switch
    lateinit var motionSettingViews: RelativeLayout
    lateinit var notifyViews: RelativeLayout
    lateinit var motionDivider: TextView
    lateinit var notifyTabBg: ImageView
    lateinit var notifyTabImg: ImageView
    lateinit var notifyTabLayout: RelativeLayout
    lateinit var notifyBgLayout: RelativeLayout

    // State flags
    private var notifyOn = false
    /**
     * notifyOn is the tab position (true means right), mainNotifyOn mirrors the main switch, and
     * detectionOn keeps the detection choice while the main switch is off.
     */
    private var mainNotifyOn = false
    private var detectionOn = false

    /**
     * Set only by revertPirMode; the first switch listener that sees it clears it and returns
     * without sending a mode.
     */
    private var ignoreCheckChange = false
    private var previousMode = 0

    private var defaultPirValue = 0
    private var savedDuration = 0
    private var pendingValue = 0
    /**
     * Last PIR value loaded from preferences or confirmed by the receiver; saveCallback compares
     * pendingValue against it.
     */
    var pirState = 0
    private var duration = 0
    private var mode = 0

    lateinit var device: Device

    private val uiHandler = Handler()
    private val messageHandler = Handler { false }

    /**
     * Resends the same pendingValue once; it is posted only by saveCallback and removed by the
     * receiver when a result arrives.
     */
    private val retryRunnable = Runnable {
        DeviceApi.setProperty(device.sn, "PIR", pendingValue)
    }

    private val propertyReceiver = SetPropertyBroadcastReceiver()

    fun getPendingValue(): Int = pendingValue
    fun getDuration(): Int = duration
    fun getMode(): Int = mode

    /**
     * Preferences are keyed by serial number and fall back to the device default, so pendingValue
     * starts equal to pirState and a save with no edits sends nothing.
     */
    private fun loadPirSettings() {
        pirState = PrefsUtils.getInt(activity!!, "DEVICE_PIR_${device.sn}", device.defaultPirValue)
        savedDuration = PrefsUtils.getInt(activity!!, "DEVICE_PIR_DURATION_${device.sn}", 0)
        duration = savedDuration
        pendingValue = pirState
    }
    private fun setUpViews() {
        device = activity!!.intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        loadPirSettings()

        if (!device.hasMotionSetting()) {
            motionSettingViews.visibility = View.GONE
        }
        if (!device.hasNotifySetting()) {
            notifyViews.visibility = View.GONE
        }

        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerPropertyReceiver()

        mode = device.pirValue
        switchRing.isChecked = mode == 1 || mode == 3 || mode == 255
        switchMotion.isChecked = mode == 2 || mode == 3 || mode == 255
        // Mode transitions: checking ring turns 0 into 1 and 2 into 3, while unchecking it turns 1
        // into 0 and 3 or 255 into 2. For example, 255 with ring unchecked becomes 2.
        switchRing.setOnCheckedChangeListener { _, isChecked ->
            if (ignoreCheckChange) {
                ignoreCheckChange = false
                return@setOnCheckedChangeListener
            }
            previousMode = mode
            if (isChecked) {
                when (mode) {
                    0 -> mode = 1
                    1 -> {}
                    2 -> mode = 3
                    255, 3 -> mode = 3
                }
            } else {
                when (mode) {
                    0 -> {}
                    1 -> mode = 0
                    2 -> {}
                    255, 3 -> mode = 2
                }
            }
            sendPirMode(mode)
        }

        // Motion mirrors ring: checking turns 0 into 2 and 1 into 3, while unchecking turns 3 or
        // 255 into 1 and leaves 1 as it is.
        switchMotion.setOnCheckedChangeListener { _, isChecked ->
            if (ignoreCheckChange) {
                ignoreCheckChange = false
                return@setOnCheckedChangeListener
            }
            previousMode = mode
            if (isChecked) {
                when (mode) {
                    0 -> mode = 2
                    1 -> mode = 3
                    2 -> {}
                    255, 3 -> mode = 3
                }
            } else {
                when (mode) {
                    0, 2 -> mode = 0
                    1 -> {}
                    255, 3 -> mode = 1
                }
            }
            sendPirMode(mode)
        }

        // While the main switch is off, a tap forces the tab to the right by setting notifyOn
        // before switching main on, whose listener then aligns the tab; otherwise the tap flips
        // the tab.
        notifyBgLayout.setOnClickListener {
            if (!mainNotifyOn) {
                if (!notifyOn) {
                    notifyOn = !notifyOn
                }
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
            } else {
                scheduleNotifyToggle()
            }
        }

        // Setting isChecked from code also fires this listener when the state changes, so the
        // programmatic sets below go through it too.
        requireView().findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener { _, isChecked ->
            mainNotifyOn = isChecked
            if (isChecked) {
                if (notifyOn) {
                    alignTabRight()
                } else {
                    alignTabLeft()
                }
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = detectionOn
            } else {
                alignTabLeft()
                // detectionOn is not cleared here because mainNotifyOn is already false when the
                // detection listener runs, so turning main back on restores the earlier choice.
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
            }
        }

        requireView().findViewById<Switch>(R.id.detection_switch).setOnCheckedChangeListener { _, isChecked ->
            if (mainNotifyOn) {
                detectionOn = isChecked
            } else {
                // Checking detection while main is off switches main on; main's listener then
                // re-checks detection with detectionOn, which is already true.
                if (isChecked) {
                    detectionOn = true
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = isChecked
                }
            }
        }

        // A device with PIR settings disabled keeps its values visible but makes these controls
        // inert and shows a tip.
        if (!device.isPirSettingEnabled) {
            requireView().findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            notifyBgLayout.isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
        }

        if (pirState == 0) {
            defaultPirValue = device.defaultPirValue
        }

        // If the switch is already in this state, no listener fires, so the next line sets
        // mainNotifyOn directly. Tab and detection are set afterwards by updateViewsFromState,
        // which onActivityCreated calls after this method.
        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = pirState != 0
        mainNotifyOn = pirState != 0
    }

    /**
     * The mode is sent one second after the loading dialog appears. The callback may run off the
     * UI thread, so it hops back with runOnUiThread and bails out if the fragment has lost its
     * activity.
     */
    private fun sendPirMode(i: Int) {
        LoadingDialog.show(activity, 2131820972)
        uiHandler.postDelayed({
            activity?.let {
                DoorbellServerApi.getInstance().setPirMode(it, device.sn, i, object : ApiCallback {
                    override fun onResult(err_no: Int, result: Any?) {
                        activity?.runOnUiThread {
                            if (activity == null) return@runOnUiThread
                            LoadingDialog.dismiss()
                            if (err_no == 0) {
                                activity!!.sendBroadcast(Intent("ACTION_SET_NOTIFICATION").apply {
                                    putExtra("sn", device.sn)
                                    putExtra("notification", mode)
                                })
                                Toast.makeText(activity, 2131820842, Toast.LENGTH_LONG).show()
                            } else {
                                revertPirMode()
                            }
                        }
                    }
                })
            }
        }, 1000)
    }

    /**
     * Restores only one step back (previousMode) and rebuilds both switches from it with the same
     * mapping used at setup.
     */
    fun revertPirMode() {
        activity!!.runOnUiThread {
            LoadingDialog.dismiss()
            ignoreCheckChange = true
            mode = previousMode
            switchRing.isChecked = mode == 1 || mode == 3 || mode == 255
            switchMotion.isChecked = mode == 2 || mode == 3 || mode == 255
            Toast.makeText(activity, 2131820841, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Posted to the UI handler rather than run inline; each call flips notifyOn and moves the tab
     * to match.
     */
    fun scheduleNotifyToggle() {
        uiHandler.post {
            if (notifyOn) {
                alignTabLeft()
                notifyOn = false
            } else {
                alignTabRight()
                notifyOn = true
            }
        }
    }

    private fun updateViewsFromState() {
        // Each check tests whether a flag's bits are all set. For 130 (128 + 2), detection is
        // checked and the tab goes right; 129 moves it left; 0 matches neither branch. The notify
        // test runs first, so 3 lands right.
        if ((pirState or PIR_VALUE_DETECT_FLAG) == pirState) {
            Logger.debug("setUpdatePIRViewsDisplay", "包含0x80")
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }

        if ((pirState or PIR_VALUE_NOTIFY_FLAG) == pirState) {
            alignTabRight()
            notifyOn = true
        } else if ((pirState or PIR_VALUE_RING_FLAG) == pirState) {
            alignTabLeft()
            notifyOn = false
        }
    }

    /**
     * Handles the property-result broadcast for saveCallback's request. An empty result only
     * closes the dialog and leaves the retry queued.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            LoadingDialog.dismiss()
            if (!TextUtils.isEmpty(result)) {
                var err_no = -1
                try {
                    // Unparseable JSON leaves err_no at -1, which takes the failure branch below.
                    err_no = JSONObject(result).getInt("err_no")
                    if (err_no == 0) {
                        pirState = pendingValue
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Cancels the 5000 ms retry queued by saveCallback.
                uiHandler.removeCallbacks(retryRunnable)
                // On success, pendingValue is persisted together with duration; in this class
                // duration only holds the value loaded from preferences.
                if (err_no == 0) {
                    PrefsUtils.putInt(activity!!, "DEVICE_PIR_${device.sn}", pendingValue)
                    PrefsUtils.putInt(activity!!, "DEVICE_PIR_DURATION_${device.sn}", getDuration())
                    DeviceApi.saveProperty(device.sn, "PIR", pendingValue)
                    Toast.makeText(activity!!, 2131820842, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity!!, 2131820841, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Run by the host activity on save: it rebuilds pendingValue from the controls and sends it
     * only if it differs from the confirmed pirState. A 5000 ms resend is queued in case no result
     * broadcast arrives.
     */
    val saveCallback: DeviceSettingActivity.SaveCallback? = DeviceSettingActivity.SaveCallback {
        computePirValue()

        Logger.debug(">>>valueToSet", "valueToSet=$pendingValue")
        if (pirState != pendingValue) {
            LoadingDialog.show(activity!!, 2131820972)
            DeviceApi.setProperty(device.sn, "PIR", pendingValue)
            uiHandler.postDelayed(retryRunnable, 5000)
        }
    }

    fun registerPropertyReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.ACTION_PROPERTY_RESULT)
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(activity!!, propertyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    fun alignTabRight() {
        val params = notifyTabLayout.layoutParams as RelativeLayout.LayoutParams
        // RelativeLayout rules accumulate, so the opposite alignment must be removed first.
        // Reassigning layoutParams then requests a new layout.
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        notifyTabLayout.layoutParams = params

        // Devices with PIR settings disabled always get the inactive resources here, whatever
        // mainNotifyOn holds.
        if (!device.isPirSettingEnabled) {
            notifyTabBg.setBackgroundResource(2131230841)
            notifyTabImg.setBackgroundResource(2131624791)
            notifyTabLayout.setBackgroundResource(2131231169)
        } else if (mainNotifyOn) {
            notifyTabBg.setBackgroundResource(2131230833)
            notifyTabImg.setBackgroundResource(2131624792)
            notifyTabLayout.setBackgroundResource(2131231100)
        } else {
            notifyTabBg.setBackgroundResource(2131230841)
            notifyTabImg.setBackgroundResource(2131624793)
            notifyTabLayout.setBackgroundResource(2131231169)
        }
    }

    /**
     * Unlike alignTabRight, the left position chooses its resources from mainNotifyOn alone.
     */
    fun alignTabLeft() {

        val params = notifyTabLayout.layoutParams as RelativeLayout.LayoutParams
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        notifyTabLayout.layoutParams = params
        if (mainNotifyOn) {
            notifyTabBg.setBackgroundResource(2131230833)
            notifyTabImg.setBackgroundResource(2131624794)
            notifyTabLayout.setBackgroundResource(2131231100)
        } else {
            notifyTabBg.setBackgroundResource(2131230841)
            notifyTabImg.setBackgroundResource(2131624793)
            notifyTabLayout.setBackgroundResource(2131231169)
        }
    }

    fun computePirValue() {
        // Bit 128 carries detection and the low bits carry the tab: 2 on the right, 1 on the left.
        // Example: main on, detection on, tab left gives 128 + 1 = 129; main off always gives 0.
        pendingValue =
            if (mainNotifyOn) {
                (if (detectionOn) '\u0080'.code else 0) + (if (notifyOn) 2 else 1)
            } else {
                0
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Binds every lateinit view here, so setup in onActivityCreated can rely on them.
        val view = inflater.inflate(2131493066, null)
        switchRing = view.findViewById(R.id.main_notify)
        switchMotion = view.findViewById(R.id.main_notify_motion)
        motionSettingViews = view.findViewById(R.id.motion_setting_views)
        motionDivider = view.findViewById(R.id.main_notify_motion_divider)
        notifyViews = view.findViewById(R.id.main_notify_views)
        notifyTabBg = view.findViewById(R.id.notify_tab_bg)
        notifyTabImg = view.findViewById(R.id.notify_tab_img)
        notifyTabLayout = view.findViewById(R.id.notify_tab_layout)
        notifyBgLayout = view.findViewById(R.id.notify_bg_layout)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpViews()
        updateViewsFromState()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending runnable, including a delayed mode send or PIR retry,
        // before the receiver is unregistered.
        uiHandler.removeCallbacksAndMessages(null)
        activity!!.unregisterReceiver(propertyReceiver)
    }

    /**
     * Bit masks decoded by updateViewsFromState and built by computePirValue.
     */
    companion object {
        const val PIR_VALUE_DETECT_FLAG = 128
        const val PIR_VALUE_NOTIFY_FLAG = 2
        const val PIR_VALUE_RING_FLAG = 1
    }

}

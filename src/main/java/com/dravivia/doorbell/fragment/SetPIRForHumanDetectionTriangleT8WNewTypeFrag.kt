/*
 * Edits a doorbell's motion (PIR) detection and notification settings. initialize reads the device
 * from the activity intent and wires the listeners, and loadDevicePIR then maps the stored PIR
 * bits and sensitivity onto the switches, distance scale, zone view and seek bar. The ring and
 * motion switches change a combined notification code that setPIRValue sends to the server at
 * once; restoreValue rolls the code back if the server reports an error. Distance, human detection
 * and sensitivity are only collected locally until saveCallback runs. saveCallback packs them with
 * calculatePirValue and sends them, and the broadcast receiver commits the result to preferences
 * when the device confirms it.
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
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.EBubbleSeekBar
import com.dravivia.doorbell.widget.LoadingDialog
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell
import com.dravivia.doorbell.widget.VerticalScaleViewByDistanceForPicDoorbell
import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionTriangleT8WNewTypeFrag : Fragment() {

    lateinit var mSwitchMotion: Switch

    lateinit var mSwitchRing: Switch
    lateinit var mMotionSettingViews: RelativeLayout
    lateinit var mScrollView: ScrollView
    lateinit var mArcSeekBar: EBubbleSeekBar
    lateinit var ll: LinearLayout
    lateinit var human_content: TextView
    lateinit var mTipsTV: TextView
    lateinit var mZoneView: MotionDetectionZoneViewByDistanceForDoorbell
    lateinit var mainNotifyMotionDivider: TextView
    lateinit var ringDividerTx: TextView
    lateinit var ringLayout: LinearLayout

    /**
     * Mirrors main_notify_switch and starts true for any nonzero stored value; calculatePirValue
     * adds the motion and distance bits only while it is true.
     */
    private var haveMotionDetection = false
    /**
     * Follows detection_switch, but calculatePirValue overwrites it from the switch itself before
     * building the value.
     */
    private var switchMotionDetection = false

    lateinit var mDevice: Device

    /**
     * Value built by calculatePirValue and sent to the device; copied into pirSetting and
     * preferences only when the set-property reply has err_no 0.
     */
    var pirValue = 0
        private set

    /**
     * Last committed PIR value; saveCallback compares it with pirValue to decide whether anything
     * needs sending.
     */
    var pirSetting = 0

    private var pirDoorbellValue = 0

    private var savedPirDuration = 0

    /**
     * Assigned only in loadDevicePIR from preferences, and written back unchanged on a successful
     * set-property reply.
     */
    var pirDuration = 0
        private set

    /**
     * Holds 0, 1, 5 or 15; 0 means motion detection is off and selects the default tip text.
     */
    private var pirDistance = 0

    var sensitivity = 25
        private set

    /**
     * Last sensitivity that was loaded or sent; saveCallback resends when sensitivity differs from
     * it.
     */
    private var sensitivity_temp = sensitivity

    private var active = true
    private var messageHandler = Handler(Handler.Callback { false })

    /**
     * Stays false for 300 ms after initialize, so the offline guards in the switch listeners do
     * not undo the switch states set while loading.
     */
    private var isLoaded = false

    /**
     * Runs posted view updates and the 5 s resend from saveCallback; cleared when a command result
     * broadcast arrives and in onDestroy.
     */
    private val handler = Handler()

    /**
     * Delays each notification change by 1 s before the server call; cleared in onDestroy so no
     * call starts after the fragment is gone.
     */
    private val notifyHandler = Handler()

    private var initialization = Handler()

    private var receiver = SetPropertyBroadcastReceiver()

    var notificationValue = 0
        private set

    /**
     * Notification code from before the latest toggle, used by restoreValue when the server
     * rejects the change.
     */
    private var pastSwitchValue = 0

    /**
     * Set just before restoreValue flips a switch so that switch's listener skips one run and does
     * not send the old value again.
     */
    private var isSwitching = false

    /**
     * Preferences are keyed by the device serial, so each device keeps its own PIR value, duration
     * and sensitivity.
     */
    private fun loadDevicePIR() {
        pirSetting = PrefsUtils.getInt(activity, "DEVICE_PIR_" + mDevice.sn, mDevice.defaultPirValue())

        savedPirDuration = PrefsUtils.getInt(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, 0)
        pirDuration = savedPirDuration

        pirValue = pirSetting

        sensitivity_temp = PrefsUtils.getInt(activity!!, "DEVICE_PIR_" + mDevice.sn + "nn_sens", sensitivity_temp)
        sensitivity = sensitivity_temp
        // The seek bar shows the stored sensitivity clamped to 15..50 while sensitivity keeps the
        // raw value; for example, a stored 60 shows as 50 and sensitivity stays 60.
        var cc = 0
        if (sensitivity_temp < 15) {
            cc = 15
        } else if (sensitivity_temp > 50) {
            cc = 50
        } else {
            cc = sensitivity_temp
        }
        mArcSeekBar.setProgress(cc)

        if (pirSetting == 0) {
            pirDoorbellValue = mDevice.defaultPirValue()
        }

        haveMotionDetection = pirSetting != 0

        setUpdatePIRViewsDisplay()

    }

    private fun setUpdatePIRViewsDisplay() {
        // Posted because it reads view, which the caller may not yet be able to use, and so that
        // the switch listeners see the new states after initialize has finished wiring them.
        handler.post {
            val detectionSwitch = view!!.findViewById<Switch>(R.id.detection_switch)
            detectionSwitch.isChecked = false

            // The test (x or m) == x holds only when every bit of m is already set in x; for
            // example, 0xB2 contains 0x80 and 0x30.
            if (pirSetting > 0) {
                // bit 0x80: human (nn) detection enabled
                if ((pirSetting or 0x80) == pirSetting) {
                    Logger.log("setUpdatePIRViewsDisplay", "包含0x80")
                    detectionSwitch.isChecked = true
                }

                // bits 0x30 / 0x20 / 0x10: distance level
                if ((pirSetting or 0x30) == pirSetting) {
                    pirDistance = 1
                } else if ((pirSetting or 0x20) == pirSetting) {
                    pirDistance = 5
                } else if ((pirSetting or 0x10) == pirSetting) {
                    pirDistance = 15
                }

                view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                mZoneView.setPIRDistanceValue(pirDistance)
                val scaleView = view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                scaleView.setMin(0)
                scaleView.setMax(2)
                scaleView.setValue(pirDistance)
            } else {
                pirDistance = 0
                view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = false

                view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setShowCursorCircle(false)

                detectionSwitch.isChecked = false
                mZoneView.setPIRDistanceValue(0)
                mZoneView.refresh()
            }
            updateTipsText(pirDistance)
        }
    }

    private fun initialize() {
        val activity = getActivity()!!
        // Requires the hosting activity's intent to carry a Device under DEVICE_EXTRA; without it
        // the cast throws here.
        mDevice = activity.intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device

        if (!mDevice.supportsMotion()) {
            mMotionSettingViews.visibility = View.GONE
        }
        // status 0: device offline
        if (mDevice.status() == 0) {
            view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setDeviceOffline(true)
        }
        // The zone view is sized from the first entry of the screen size: with 1080, it becomes
        // 432 wide and 864 tall.
        val screen = DisplayUtils.getScreenSize(activity)
        val layoutParam = mZoneView.layoutParams as RelativeLayout.LayoutParams
        layoutParam.width = (screen[0] * 0.4).toInt()
        layoutParam.height = (screen[0] * 0.8).toInt()
        mZoneView.layoutParams = layoutParam

        mDevice.supportsRing()

        if (DoorbellApplication.isBallNotifyDevices(mDevice.oem)) {
            view!!.findViewById<TextView>(R.id.main_notify_motion_tip).setText(2131820929)
        }

        if (mDevice.detectionType() == 1) {
            view!!.findViewById<RelativeLayout>(R.id.switch_detection_views).visibility = View.VISIBLE
        }

        if (!mDevice.supportsRing()) {
            ringDividerTx.visibility = View.GONE
            ringLayout.visibility = View.GONE
        }

        registerPropertyReceiver()

        // 0: off, 1: ring only, 2: motion only, 3 / 255: both
        notificationValue = mDevice.notificationValue()
        mSwitchRing.isChecked = notificationValue == 1 || notificationValue == 3 || notificationValue == 255
        mSwitchMotion.isChecked = notificationValue == 2 || notificationValue == 3 || notificationValue == 255

        // From the current code, checking ring gives 0→1, 2→3 and 3 or 255→3, and unchecking gives
        // 1→0 and 3 or 255→2. Any other code is left unchanged but still sent.
        mSwitchRing.setOnCheckedChangeListener { _compoundButton, value ->

            if (isSwitching) {
                isSwitching = false
                return@setOnCheckedChangeListener
            }

            pastSwitchValue = notificationValue

            if (value) {
                if (notificationValue == 0) {
                    notificationValue = 1
                } else if (notificationValue == 1) {
                    notificationValue = 1
                } else if (notificationValue == 2) {
                    notificationValue = 3
                } else if (notificationValue == 255 || notificationValue == 3) {
                    notificationValue = 3
                }
            } else {
                if (notificationValue == 0) {
                    notificationValue = 0
                } else if (notificationValue == 1) {
                    notificationValue = 0
                } else if (notificationValue == 2) {
                    notificationValue = 2
                } else if (notificationValue == 255 || notificationValue == 3) {
                    notificationValue = 2
                }
            }
            setPIRValue(notificationValue)
        }

        // Scale positions 0, 1 and 2 become distances 1, 5 and 15. If motion was off, the main
        // switch is turned on, and its listener then redraws the zone and scale.
        view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setSetValueCallBack { value ->
            var level = value
            if (value < 0) {
                level = 0
            } else if (level > 2) {
                level = 2
            }

            if (level == 0) {
                pirDistance = 1
            } else if (value == 1) {
                pirDistance = 5
            } else if (value == 2) {
                pirDistance = 15
            }
            view!!.findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view).setPIRDistanceValue(pirDistance)
            updateTipsText(pirDistance)

            // Keeps the scroll view from taking over the drag on the scale.
            mScrollView.requestDisallowInterceptTouchEvent(true)

            val mainNotifySwitch = view!!.findViewById<Switch>(R.id.main_notify_switch)
            if (!mainNotifySwitch.isChecked) {
                switchMotionDetection = true
                mainNotifySwitch.isChecked = true
            }
        }

        // The mirror of the ring mapping: checking motion gives 0→2 and 1→3, and unchecking gives
        // 2→0 and 3 or 255→1.
        mSwitchMotion.setOnCheckedChangeListener { _compoundButton, value ->

            if (isSwitching) {
                isSwitching = false
                return@setOnCheckedChangeListener
            }

            pastSwitchValue = notificationValue

            if (value) {
                if (notificationValue == 0) {
                    notificationValue = 2
                } else if (notificationValue == 1) {
                    notificationValue = 3
                } else if (notificationValue == 2) {
                    notificationValue = 2
                } else if (notificationValue == 255 || notificationValue == 3) {
                    notificationValue = 3
                }
            } else {
                if (notificationValue == 0) {
                    notificationValue = 0
                } else if (notificationValue == 1) {
                    notificationValue = 1
                } else if (notificationValue == 2) {
                    notificationValue = 0
                } else if (notificationValue == 255 || notificationValue == 3) {
                    notificationValue = 1
                }
            }
            setPIRValue(notificationValue)

        }

        // When the device is offline, a user change is flipped back. CompoundButton does not call
        // the listener again while it is already notifying, so the revert does not recurse.
        view!!.findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener { _compoundButton, value ->
            if (mDevice.status() == 0 && isLoaded) {
                view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = !value
                Toast.makeText(getActivity(), 2131820831, Toast.LENGTH_SHORT).show()
            } else {
                haveMotionDetection = value
                if (value) {
                    // Enabling motion with no distance chosen falls back to 15, the farthest level
                    // of the mapping.
                    if (pirDistance == 0) {
                        pirDistance = 15
                    }
                    val scaleView = view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                    scaleView.setShowCursorCircle(true)
                    mZoneView.refresh()
                    mZoneView.setPIRDistanceValue(pirDistance)
                    scaleView.setValue(pirDistance)
                    updateTipsText(pirDistance)
                } else {
                    // Turning motion off also clears human detection through that switch's own
                    // listener, so calculatePirValue then yields 0.
                    view!!.findViewById<Switch>(R.id.detection_switch).isChecked = false
                    view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setShowCursorCircle(false)
                    mZoneView.setPIRDistanceValue(0)
                    mZoneView.refresh()
                    updateTipsText(0)
                }
            }
        }

        view!!.findViewById<Switch>(R.id.detection_switch).setOnCheckedChangeListener { _compoundButton, value ->
            if (mDevice.status() == 0 && isLoaded) {
                view!!.findViewById<Switch>(R.id.detection_switch).isChecked = !value
                Toast.makeText(getActivity(), 2131820831, Toast.LENGTH_SHORT).show()
            } else {
                switchMotionDetection = value
                // Human detection cannot be on without motion, so enabling it also turns on the
                // main switch.
                if (!haveMotionDetection && value) {
                    switchMotionDetection = true
                    view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = value
                }
            }
        }

        // Devices that cannot be configured keep their controls visible but unusable, and a tip
        // explains why.
        if (!mDevice.canConfigure()) {
            view!!.findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            view!!.findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            view!!.findViewById<Switch>(R.id.detection_switch).isEnabled = false
            view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setTouchable(false)
            mArcSeekBar.setTouchable(false)
        }
        if (mDevice.status() == 0) {
            mArcSeekBar.setTouchable(false)
        }

        mArcSeekBar.setOnProgressChangedListener(object : EBubbleSeekBar.OnProgressChangedListener {

            override fun onStartTrackingTouch(eBubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {

                mScrollView.requestDisallowInterceptTouchEvent(true)
                handler.post {

                    // The label is chosen only when a touch starts: below 27 gives the first text,
                    // 27 to 38 the second, and 39 or more the third; for example, 30 picks the
                    // second.
                    if (progress < 27) {
                        human_content.text = resources.getText(2131820932)
                    } else if (progress >= 27 && progress < 39) {
                        human_content.text = resources.getText(2131820933)
                    } else {
                        human_content.text = resources.getText(2131820931)
                    }

                }

            }

            override fun onStopTrackingTouch(eBubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float) {
                // Any sensitivity change also turns on human detection through
                // setSensitivityLevel.
                setSensitivityLevel(eBubbleSeekBar!!.progress)
                mScrollView.requestDisallowInterceptTouchEvent(false)
            }

            override fun onProgressChanged(eBubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                setSensitivityLevel(eBubbleSeekBar!!.progress)
                mScrollView.requestDisallowInterceptTouchEvent(false)
            }
        })

        view!!.findViewById<RelativeLayout>(R.id.switch_detection_views).setOnClickListener(View.OnClickListener {
            openLiveView()
        })

        // Loads only after every listener is attached, so the posted switch updates also refresh
        // the zone and scale through those listeners.
        loadDevicePIR()

        initialization.postDelayed(Runnable { isLoaded = true }, 300)

    }

    /**
     * The code is sent with setPirMode after 1 s. Two toggles within that second each send their
     * own value, while pastSwitchValue keeps only the code from before the last toggle.
     */
    private fun setPIRValue(value: Int) {

        LoadingDialog.show(activity, 2131820972)

        notifyHandler.postDelayed(Runnable {

            val activity = activity
            if (activity != null) {
                DoorbellServerApi.getInstance().setPirMode(activity, mDevice.sn, value, object : ApiCallback {
                    override fun onResult(err_no: Int, data: Any?) {
                        // The reply is ignored if the fragment has lost its activity; otherwise it
                        // is handled on the UI thread.
                        val currentActivity = getActivity() ?: return
                        currentActivity.runOnUiThread {
                            LoadingDialog.dismiss()
                            if (err_no == 0) {
                                // On success, other screens are told the new code through an app
                                // broadcast carrying the serial and the code.
                                val intent = Intent("ACTION_SET_NOTIFICATION")
                                intent.putExtra("sn", mDevice.sn)
                                intent.putExtra("notification", notificationValue)
                                currentActivity.sendBroadcast(intent)

                                Toast.makeText(getActivity(), 2131820842, Toast.LENGTH_LONG).show()

                            } else {
                                restoreValue()
                            }
                        }
                    }
                })
            }


        }, 1000)
    }

    /**
     * Restores the code and switch states from pastSwitchValue. isSwitching is set only when a
     * switch really changes, because only then does its listener run and consume the flag. The
     * listener runs inside setChecked, so the first flag is used up before the second switch is
     * touched.
     */
    fun restoreValue() {
        getActivity()?.runOnUiThread {
            LoadingDialog.dismiss()

            notificationValue = pastSwitchValue

            val ringChecked = (pastSwitchValue == 1 || pastSwitchValue == 3 || pastSwitchValue == 255)
            if (mSwitchRing.isChecked != ringChecked) {
                isSwitching = true
                mSwitchRing.isChecked = ringChecked
            }
            val motionChecked = (pastSwitchValue == 2 || pastSwitchValue == 3 || pastSwitchValue == 255)
            if (mSwitchMotion.isChecked != motionChecked) {
                isSwitching = true
                mSwitchMotion.isChecked = motionChecked
            }
            Toast.makeText(activity, 2131820841, Toast.LENGTH_LONG).show()

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the layout's root layout parameters are not applied; the
        // cached views are bound here before initialize uses them.
        val rootView = inflater.inflate(2131493070, null)
        mSwitchRing = rootView.findViewById(R.id.main_notify_door)
        mSwitchMotion = rootView.findViewById(R.id.main_notify_motion)
        mMotionSettingViews = rootView.findViewById(R.id.motion_setting_views)
        mainNotifyMotionDivider = rootView.findViewById(R.id.main_notify_motion_divider)
        ringDividerTx = rootView.findViewById(R.id.ring_divider_tx)
        ringLayout = rootView.findViewById(R.id.ring_layout)
        human_content = rootView.findViewById(R.id.human_content)
        mScrollView = rootView.findViewById(R.id.main_scroll)
        mArcSeekBar = rootView.findViewById(R.id.arc_seek_bar)
        ll = rootView.findViewById(R.id.action_views)
        mTipsTV = rootView.findViewById(R.id.detect_level_1_tv)
        mZoneView = rootView.findViewById(R.id.zone_view)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initialize needs both the inflated view and the activity, which are both available at
        // this point.
        initialize()

    }

    override fun onDestroy() {
        super.onDestroy()

        handler.removeCallbacksAndMessages(null)
        notifyHandler.removeCallbacksAndMessages(null)

        // Pairs with the registration in initialize; the receiver is registered once per fragment
        // instance.
        activity!!.unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        // Reloads from preferences so changes stored while the screen was hidden are shown; on
        // first display this repeats the load that initialize performed.
        loadDevicePIR()
    }

    fun registerPropertyReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.ACTION_COMMAND_RESPONSE)
        filter.addAction(DoorbellApplication.ACTION_DEVICE_SETTING)
        filter.addAction(DoorbellApplication.ACTION_PIR_UPDATED)
        // Registered as not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(activity!!, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            // A PIR update for another serial is ignored; one for this device reloads the stored
            // state.
            if (DoorbellApplication.ACTION_PIR_UPDATED == intent.action) {
                val sn = intent.getStringExtra("sn")
                if (!TextUtils.isEmpty(sn)) {
                    if (mDevice.sn == sn) {
                        loadDevicePIR()
                    }
                }
                return
            }

            val result = intent.getStringExtra("result")

            // Every command or setting broadcast closes the loading dialog, whatever its content.
            LoadingDialog.dismiss()

            if (!TextUtils.isEmpty(result)) {
                try {
                    val value = JSONObject(result)

                    if (value.has("cmd")) {
                        if (value.get("cmd") == "set-property") {
                            LoadingDialog.dismiss()
                            // Only an err_no of 0 commits pirValue as the new baseline; on failure
                            // pirSetting keeps the old value, so the next save sends again.
                            if (value.getInt("err_no") == 0) {
                                pirSetting = pirValue
                                PrefsUtils.putInt(activity!!, "DEVICE_PIR_" + mDevice.sn, pirValue)
                                PrefsUtils.putInt(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, pirDuration)
                                Toast.makeText(activity!!, 2131820842, Toast.LENGTH_LONG).show()


                            } else {
                                Toast.makeText(activity!!, 2131820841, Toast.LENGTH_LONG).show()
                            }

                        } else if (value.get("cmd") == "save-property") {
                            DeviceApi.saveProperty(mDevice.sn, "PIR", pirValue, "nn_sens", sensitivity)
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Any non-empty result, even one that fails to parse, cancels the pending 5 s
                // resend and any queued view updates.
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Maps the distances 1, 5 and 15 to their tip texts, and any other value, including 0 for
     * motion off, to the default tip.
     */
    fun updateTipsText(userType: Int) {
        when (userType) {
            1 -> {
                mTipsTV.setText(2131821154)
            }
            5 -> {
                mTipsTV.setText(2131821158)
            }
            15 -> {
                mTipsTV.setText(2131821156)
            }
            else -> {
                mTipsTV.setText(2131821152)
            }
        }
    }

    /**
     * The parameter shadows the field of the same name, so the field sensitivity_temp is left
     * alone and saveCallback can still detect the change.
     */
    fun setSensitivityLevel(sensitivity_temp: Int) {
        val detectionSwitch = view!!.findViewById<Switch>(R.id.detection_switch)
        if (!detectionSwitch.isChecked) {
            detectionSwitch.isChecked = true
        }

        // switchMotionDetection is true here only after the scale or the detection switch asked
        // for motion, in which case the main switch is turned on to match.
        if (!haveMotionDetection && switchMotionDetection) {
            switchMotionDetection = true
            view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = true
        }

        sensitivity = sensitivity_temp
    }

    fun openLiveView() {
        val intent = Intent()
        // Opens the live view for the same device, passed under the same extra key that initialize
        // reads.
        intent.setClass(activity!!, LiveViewForTwoDetection::class.java)
        intent.putExtra("DEVICE_EXTRA", mDevice)
        startActivity(intent)

    }

    // Builds the PIR value: 0x02 motion on, 0x30 / 0x20 / 0x10 distance level, 0x80 human detection
    fun calculatePirValue() {
        // Example: motion on, distance 5 and human detection on give 128 + 32 + 2 = 162 (0xA2);
        // motion off with detection on gives 128 alone.
        var distanceValue: Int
        var motionValue: Int
        if (haveMotionDetection) {
            motionValue = 2
            distanceValue = if (pirDistance == 5) 32 else if (pirDistance == 15) 16 else 48
        } else {
            motionValue = 0
            distanceValue = 0
        }

        switchMotionDetection = view!!.findViewById<Switch>(R.id.detection_switch).isChecked

        pirValue = (if (switchMotionDetection) 128 else 0) + distanceValue + motionValue
    }

    var saveCallback: DeviceSettingActivity.SaveCallback? = DeviceSettingActivity.SaveCallback {

        calculatePirValue()

        Logger.log(">>>valueToSet", "valueToSet=" + pirValue)

        // Sends only when the packed value or the sensitivity changed. sensitivity_temp is updated
        // at once, while pirSetting changes only after a successful reply. The single resend after
        // 5 s is cancelled by the next command result broadcast.
        if ((pirSetting != pirValue) || sensitivity_temp != sensitivity) {
            LoadingDialog.show(activity!!, 2131820972)
            DeviceApi.setPropertyValue(mDevice.sn, "PIR", pirValue, "nn_sens", sensitivity)
            sensitivity_temp = sensitivity
            handler.postDelayed(Runnable { DeviceApi.setPropertyValue(mDevice.sn, "PIR", pirValue, "nn_sens", sensitivity) }, 5000)
        }
    }
        private set

    companion object
}

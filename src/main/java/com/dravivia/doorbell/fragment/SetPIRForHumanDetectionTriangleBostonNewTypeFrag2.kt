/*
 * Edits a doorbell's motion-detection settings: a distance chosen on a vertical scale, a notify
 * switch, a detection switch, a sensitivity dial and a separate motion-mode switch. onCreateView
 * binds the views. onActivityCreated then runs initViews, which loads the stored byte-coded value
 * and the sensitivity from preferences and attaches listeners, and then applyPirState, which
 * decodes that value into the switches and the zone drawing. User input only changes the fields
 * pirDistance, notifyOn, motionEnabled and sensitivity. Saving through saveCallback encodes them
 * in computePirValue and sends them, and the property broadcast receiver commits and stores them
 * once the device reports success. The motion-mode switch takes its own path: it sends pirMode to
 * the server after a one-second delay and reverts the switch when that fails.
 */
package com.dravivia.doorbell.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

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
import com.dravivia.doorbell.widget.VerticalScaleViewByDistanceForPicDoorbell
import com.dravivia.doorbell.widget.mode.ArcSeekBar
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi

import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionTriangleBostonNewTypeFrag2 : Fragment() {
    /**
     * Read from preferences and written back under the device's duration key; nothing here changes
     * it between load and save.
     */
    var duration: Int = 0
    /**
     * Sensitivity last confirmed by the device. submitPirSettings compares sensitivity against it
     * to decide whether to send, and the receiver updates it only on success.
     */
    private var savedSensitivity: Int = 25

    //初始底层值
    var pirValue: Int = 0

    //要设置的底层值
    var pirValueToSet: Int = 0
    /**
     * pirMode as it was before the last motion-switch toggle; restoreState puts it back when the
     * server rejects the new mode.
     */
    private var preMotionMode: Int = 0

    //出厂默认时的设备等级
    private var deviceLevel: Int = 0
    private var savedDuration: Int = 0
    /**
     * Set by restoreState just before it checks the motion switch from code, so
     * onMotionSwitchChanged consumes that one callback by clearing the flag instead of sending
     * another mode.
     */
    private var suppressSwitchEvent: Boolean = false
    /**
     * Decodes pirValue bit by bit. 0x80 checks the detection switch. The two bits under 0x30 pick
     * the distance: both set gives 1, only 0x20 gives 5, only 0x10 gives 15, and neither leaves
     * pirDistance unchanged. 0x2 sets detectionFlag true, otherwise 0x1 sets it false. It must run
     * after initViews, because the listeners attached there fire on these setChecked calls and so
     * also set notifyOn and motionEnabled. Example: 146 (0x92) has 0x80 and 0x10 set, so notify is
     * on and the distance is 15.
     */
    private var applyPirState = {
        // 1，设置动态检测通知
        if ((pirValue or 0x80) == pirValue) { //包含此值
            Logger.log("setUpdatePIRViewsDisplay", "包含0x80")
            requireView().findViewById<Switch>(R.id.detection_switch).setChecked(true)
        }

        // 2，设置动态检测距离
        if ((pirValue or 0x30) == pirValue) {
            pirDistance = 1
        } else if ((pirValue or 0x20) == pirValue) {
            pirDistance = 5
        } else if ((pirValue or 0x10) == pirValue) {
            pirDistance = 15
        }
        requireView().findViewById<Switch>(R.id.main_notify_switch).setChecked(pirDistance != 0)

        // 3，基础类别
        if ((pirValue or 0x2) == pirValue) {
            enableDetection()
            this.detectionFlag = true
        } else if ((pirValue or 0x1) == pirValue) {
            disableDetection()
            this.detectionFlag = false
        }

        // 4，根据pirValue赋值,更新ui
        zoneView.setPIRDistanceValue(pirDistance)
        val verticalScaleView = requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
        verticalScaleView.setMin(0)
        verticalScaleView.setMax(2)
        verticalScaleView.setValue(pirDistance)
        if (pirDistance == 0) {
            // A zero distance here means no distance bit was set, so the scale shows no cursor.
            verticalScaleView.setShowCursorCircle(false)
        }
        updateTipsText(pirDistance)
    }

    /**
     * Motion mode sent to the server. The motion switch shows on for 2, 3 and 255, and
     * onMotionSwitchChanged moves it between 0 and 2 or between 1 and 3.
     */
    var pirMode: Int = 0

    /**
     * Callback from the vertical scale. Negative values are raised to 0; 0 selects distance 1, 1
     * selects 5 and 2 selects 15, and the zone view and tip follow. Picking a distance also turns
     * the notify switch on if it was off, and that switch's listener then sets motionEnabled, so
     * the chosen distance is included in the next save.
     */
    private fun onScaleValueSet(value: Int) {
        var value = value
        if (value < 0) value = 0
        var distance = if (value > 2) 2 else value
        if (distance == 0) {
            pirDistance = 1
        } else if (value == 1) {
            pirDistance = 5
        } else if (value == 2) {
            pirDistance = 15
        }
        requireView().findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view).setPIRDistanceValue(pirDistance)
        updateTipsText(pirDistance)
        // Keeps the scroll view from taking over the touch while the scale is being dragged.
        scrollView.requestDisallowInterceptTouchEvent(true)
        //同步状态
        var id = R.id.main_notify_switch
        if (!requireView().findViewById<Switch>(id).isChecked()) {
            notifyOn = true
            requireView().findViewById<Switch>(id).isChecked = true
        }
    }

    /**
     * Switching on maps 0 to 2 and 1 to 3; switching off maps 2 to 0 and 3 to 1; 255 is handled
     * like 3. Any other mode is sent unchanged. Example: mode 1 switched on becomes 3. The old
     * mode is kept in preMotionMode first, so a failed send can restore it.
     */
    private fun onMotionSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (suppressSwitchEvent) {
            suppressSwitchEvent = false
        } else {
            preMotionMode = pirMode
            if (isChecked) {
                if (pirMode == 0) {
                    pirMode = 2
                } else if (pirMode == 1) {
                    pirMode = 3
                } else if (pirMode == 2) {
                    pirMode = 2
                } else if (pirMode == 255 || pirMode == 3) {
                    pirMode = 3
                }
            } else {
                if (pirMode == 0) {
                    pirMode = 0
                } else if (pirMode == 1) {
                    pirMode = 1
                } else if (pirMode == 2) {
                    pirMode = 0
                } else if (pirMode == 255 || pirMode == 3) {
                    pirMode = 1
                }
            }
            applyPirMode(pirMode)
        }
    }

    /**
     * Listener of the notify switch and, apart from initViews, the only place motionEnabled
     * changes. Turning it on restores the last distance or falls back to 15. Turning it off draws
     * the zone as closed but leaves pirDistance as it was, so switching on again shows the earlier
     * distance.
     */
    private var notificationSwitchChanged = { buttonView: CompoundButton, isChecked: Boolean ->
        motionEnabled = isChecked
        if (isChecked) {
            if (pirDistance == 0) {
                pirDistance = 15
            }
            val verticalScaleView =
                requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
            verticalScaleView.setShowCursorCircle(true)
            zoneView.refresh()
            zoneView.setPIRDistanceValue(pirDistance)
            verticalScaleView.setValue(pirDistance)
        } else {
            requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                .setShowCursorCircle(false)
            //0为关闭动作侦测，关闭区域
            zoneView.setPIRDistanceValue(0)
            zoneView.refresh()
            // Zero matches none of the specific tips in updateTipsText, so the general tip is
            // shown.
            updateTipsText(0)
        }
    }

    /**
     * Listener of the detection switch, which sets notifyOn. If motion is off, turning this on
     * also turns the notify switch on, which in turn enables motion.
     */
    private var detectionSwitchChanged =
        { buttonView: CompoundButton?, isChecked: Boolean ->
            notifyOn = isChecked
            if (!motionEnabled) {
                if (isChecked) {
                    notifyOn = true
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked =
                        isChecked
                }
            }
        }

    /**
     * Called when the sensitivity dial is touched. If the detection switch was off, checking it
     * fires its listener, which sets notifyOn and, with motion off, turns the notify switch on as
     * well.
     */
    fun sensitivityChanged(value: Int) {
        if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked()) {
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }

        if (!motionEnabled) {
            if (notifyOn) {
                notifyOn = true
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
            }
        }
        sensitivity = value
    }

    private var notifyOn: Boolean = false
    var sensitivity: Int = 25
    private var detectionFlag: Boolean = true
    private var motionEnabled: Boolean = false
    private var pirDistance: Int = 0
    /**
     * Called by the settings activity to save; it only runs submitPirSettings.
     */
    var saveCallback: DeviceSettingActivity.SaveCallback? = DeviceSettingActivity.SaveCallback {
        submitPirSettings()
    }

    private var messageHandler: Handler = Handler(Handler.Callback { false })

    //延迟处理设置超时操作
    private val delayHandler: Handler = Handler()

    /**
     * Repeats the property update. It is posted five seconds after a submit and cancelled by the
     * receiver or by onDestroy.
     */
    private val resendTask = Runnable { this.resendPirSettings() }

    lateinit var scrollView: ScrollView
    lateinit var arcSeekBar: ArcSeekBar
    lateinit var actionViews: LinearLayout
    lateinit var seekBarTx: TextView
    lateinit var tipsText: TextView
    lateinit var zoneView: MotionDetectionZoneViewByDistanceForDoorbell
    lateinit var motionSwitch: Switch
    lateinit var motionSettingViews: RelativeLayout
    lateinit var motionDividerText: TextView

    lateinit var device: Device
    /**
     * Registered on the activity in registerPropertyReceiver and unregistered in onDestroy.
     */
    private var propertyReceiver: SetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()

    /**
     * Needs the view already created, since it calls requireView, and needs the device passed in
     * the activity intent under DEVICE_EXTRA. loadPirSettings runs first because the deviceLevel
     * check and the motionEnabled line read pirValue.
     */
    private fun initViews() {
        val activity = getActivity()!!
        device = activity.intent.getParcelableExtra("DEVICE_EXTRA")!!
        loadPirSettings()

        val isPirSupported = device.isPirSupported
        if (!isPirSupported) {
            motionSettingViews.visibility = View.GONE
        }

        var screenSize = DisplayUtils.getScreenSize(activity)
        var layoutParams = zoneView.getLayoutParams() as RelativeLayout.LayoutParams
        // Sizes the zone view from the first screen dimension; for example, 1080 gives 432 wide
        // and 864 high.
        layoutParams.width = (0.4 * screenSize[0]).toInt()
        layoutParams.height = (0.8 * screenSize[0]).toInt()
        zoneView.setLayoutParams(layoutParams)

        device.refreshSettings()
        registerPropertyReceiver()

        //3.动态侦测侦测通知设置接口
        pirMode = device.pirMode
        //4.将动态侦测通知设置展示
        motionSwitch.setChecked(pirMode == 2 || pirMode == 3 || pirMode == 255)

        // The integer arithmetic leaves the stored sensitivity unchanged; for example, 25 gives
        // 25.
        var progress = 100 * savedSensitivity / 100
        arcSeekBar.setProgress(progress)
        seekBarTx.setText("" + progress)

        //5.动态检测距离调节---竖直方向，设置距离变化
        val verticalScaleView =
            requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
        verticalScaleView.setSetValueCallBack(VerticalScaleViewByDistanceForPicDoorbell.ValueCallBack {value-> onScaleValueSet(value) })

        // The listener is attached only after the initial setChecked above, so showing the stored
        // mode does not send it back to the server.
        motionSwitch.setOnCheckedChangeListener { buttonView, isChecked -> onMotionSwitchChanged(buttonView, isChecked) }
        //1.上方通知开关
        requireView().findViewById<Switch>(R.id.main_notify_switch)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                notificationSwitchChanged(
                    buttonView, isChecked
                )
            }
        requireView().findViewById<Switch>(R.id.detection_switch)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                detectionSwitchChanged(
                    buttonView, isChecked
                )
            }

        if (!device.isCanControl) { //不可控，禁用
            requireView().findViewById<TextView>(R.id.setting_tips).visibility =
                View.VISIBLE
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
            verticalScaleView.setTouchable(false)
            arcSeekBar.setTouchable(false)
        }

        //第一次加载警戒距离
        if (pirValue == 0) {
            //获取底层初始化等级
            deviceLevel = device.deviceType
        }

        // A stored value whose low byte is 0 means motion detection is off.
        this.motionEnabled = (pirValue and 0xFF) != 0

        //7.动态侦测灵敏度调节
        arcSeekBar.setOnProgressChangeListener(object : ArcSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(
                arcSeekBar: ArcSeekBar, progress: Int, fromUser: Boolean
            ) {
                // Keeps the scroll view from intercepting the drag while the dial moves.
                scrollView.requestDisallowInterceptTouchEvent(true)
                seekBarTx.setText("" + arcSeekBar.progress)
            }

            override fun onStartTrackingTouch(seekBar: ArcSeekBar) {
                sensitivityChanged(seekBar.progress)
                scrollView.requestDisallowInterceptTouchEvent(false)
            }

            override fun onStopTrackingTouch(seekBar: ArcSeekBar) {
                val progress = seekBar.progress
                sensitivityChanged(progress)
                scrollView.requestDisallowInterceptTouchEvent(true)
            }
        })
    }

    /**
     * The default stored value depends on device type (4 gives 1, 3 gives 5, 2 gives 10, 1 gives
     * 15, any other gives 0), shifted left by eight bits. Type 3 therefore gives 1280 (0x500),
     * whose low byte is 0, so motion starts disabled and no distance bit is set. pirValueToSet and
     * sensitivity start equal to the loaded values, so nothing is sent until the user changes
     * something.
     */
    private fun loadPirSettings() {
        var defaultPir: Int =
            if (device.deviceType == 4) 1
            else if (device.deviceType == 3) 5
            else if (device.deviceType == 2) 10
            else if (device.deviceType == 1) 15
            else 0

        this.pirValue = PrefsUtils.getInt(activity, "DEVICE_PIR_" + device.sn, defaultPir shl 8)
        this.savedDuration = PrefsUtils.getInt(activity!!, "DEVICE_PIR_DURATION_" + device.sn, 0)
        this.duration = savedDuration
        this.pirValueToSet = this.pirValue
        this.savedSensitivity =
            PrefsUtils.getInt(activity!!, "DEVICE_PIR_" + device.sn + "nn_sens", this.savedSensitivity)
        this.sensitivity = this.savedSensitivity
    }

    fun registerPropertyReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.PROPERTY_CHANGED_ACTION)
        // Registered as not exported, so broadcasts from other apps do not reach the receiver.
        ContextCompat.registerReceiver(activity!!, this.propertyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Shows the wait dialog and sends the mode one second later. The dialog is dismissed in
     * onSetPirResult or in restoreState.
     */
    private fun applyPirMode(mode: Int) {
        LoadingDialog.show(this.activity, R.string.wait_a_moment)
        delayHandler.postDelayed({
            this.sendPirMode(mode)
        }, 1000L)
    }

    private fun sendPirMode(mode: Int) {
        val activity = this.activity
        if (activity != null) {
            val api = DoorbellServerApi.getInstance()
            // The reply is handled on the UI thread; if the fragment is no longer attached,
            // getActivity() is null and the reply is dropped.
            api.setPirMode(activity, device.sn, mode, object : ApiCallback {
                override fun onResult(errno: Int, result: Any?) {
                    getActivity()?.runOnUiThread(Runnable { this.onSetPirResult(errno) })
                }

                private fun onSetPirResult(errno: Int) {
                    LoadingDialog.dismiss()
                    // On success, the ACTION_SET_NOTIFICATION broadcast carries the serial number
                    // and the new pirMode to other receivers.
                    if (errno == 0) {
                        val intent = Intent("ACTION_SET_NOTIFICATION")
                        intent.putExtra("sn", device.sn)
                        intent.putExtra("notification", pirMode)
                        getActivity()!!.sendBroadcast(intent)
                        Toast.makeText(getActivity(), R.string.setting_success_tip, Toast.LENGTH_LONG).show()
                    } else {
                        this@SetPIRForHumanDetectionTriangleBostonNewTypeFrag2.revertOnFailure()
                    }
                }
            })
        }
    }

    /**
     * Receives the device's answer to a property update as a JSON string in the result extra. An
     * empty result only dismisses the dialog and leaves the resend pending. A non-zero err_no, or
     * JSON that cannot be parsed (errno stays -1), shows the failure toast without committing
     * anything.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            LoadingDialog.dismiss()
            if (!TextUtils.isEmpty(result)) {
                var errno = -1

                try {
                    val json = JSONObject(result)
                    errno = json.getInt("err_no")
                    if (errno == 0) {
                        // Committing here makes pirValue and savedSensitivity the new baseline, so
                        // saving again with no further changes sends nothing.
                        pirValue = pirValueToSet
                        savedSensitivity = sensitivity
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Clears the pending five-second resend; a mode send still waiting is kept.
                delayHandler.removeCallbacks(resendTask)
                val activity = getActivity()!!
                if (errno == 0) {
                    // Stores the value so loadPirSettings reads it next time, and records it
                    // through DeviceApi.
                    PrefsUtils.putInt(activity, "DEVICE_PIR_" + device.sn, pirValueToSet)
                    PrefsUtils.putInt(activity, "DEVICE_PIR_DURATION_" + device.sn, duration)
                    DeviceApi.saveDeviceProperty(device.sn, "PIR", pirValueToSet, "nn_sens", sensitivity)
                    //设置成功
                    Toast.makeText(activity, R.string.setting_success_tip, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, R.string.setting_failed_tip, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Runs on the UI thread after the server rejects a mode. suppressSwitchEvent is set before
     * setChecked so the resulting listener call does not send the old mode back to the server.
     */
    private fun restoreState() {
        LoadingDialog.dismiss()

        this.suppressSwitchEvent = true
        this.pirMode = this.preMotionMode
        this.motionSwitch.setChecked(
            this.preMotionMode == 2
                    || this.preMotionMode == 3
                    || this.preMotionMode == 255
        )
        Toast.makeText(activity, R.string.setting_failed_tip, Toast.LENGTH_LONG).show()
    }

    fun revertOnFailure() {
        val activity = this.activity
        activity!!.runOnUiThread(Runnable { this.restoreState() })
    }

    /**
     * Chooses the tip by distance: 15 (0x0f) gives the indoor tip, 5 the tri-ball tip, and 1 the
     * closed tip. Any other value, including 0, gives the general tip.
     */
    fun updateTipsText(v1: Int) {
        if (v1 == 0x0f) {
            this.tipsText.setText(R.string.motion_detection_settings_tip_indoor)
        } else if (v1 == 5) {
            this.tipsText.setText(R.string.motion_detection_settings_tip_tri_ball)
        } else if (v1 == 1) {
            this.tipsText.setText(R.string.motion_detection_settings_tip_pir_close)
        } else {
            this.tipsText.setText(R.string.motion_detection_settings_tip)
        }
    }

    fun enableDetection() {

    }

    fun disableDetection() {

    }

    /**
     * Encodes the UI state as the reverse of applyPirState: 128 when notifyOn, plus 32 for
     * distance 5, 16 for 15 and 48 for anything else, plus 2 for detection on. Example: notify on
     * at distance 5 gives 128 + 32 + 2 = 162 (0xA2). With motion off the result is 0, whatever the
     * other fields hold.
     */
    fun computePirValue() {
        if(motionEnabled){
            //通知
             val v1 = if (notifyOn) 128 else 0
            //距离
            val signalValue = when (pirDistance) {
                5 -> 32
                15 -> 16
                else -> 48
            }
            //开关
             val v3 = 2

            pirValueToSet = v1 + signalValue + v3
        }else{
            pirValueToSet = 0
        }
    }

    /**
     * Sends only when the encoded value or the sensitivity differs from the last confirmed one;
     * otherwise it returns without showing the dialog. The receiver handles the answer later and
     * does the committing.
     */
    private fun submitPirSettings() {
        computePirValue()
        Logger.log(">>>valueToSet","valueToSet="+pirValueToSet)
        if (pirValue != pirValueToSet || savedSensitivity != sensitivity) {
            LoadingDialog.show(activity!!, R.string.wait_a_moment)
            DeviceApi.updateDeviceProperty(device.sn, "PIR", pirValueToSet, "nn_sens", sensitivity)
            // Sends once more after five seconds unless a reply cancels resendTask first.
            delayHandler.postDelayed(resendTask, 5000L)
        }
    }

    private fun resendPirSettings() {
        DeviceApi.updateDeviceProperty(device.sn, "PIR", pirValueToSet, "nn_sens", sensitivity)
    }

    /**
     * initViews must come before applyPirState, because it sets device and pirValue and attaches
     * the listeners that applyPirState's switch changes rely on.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        applyPirState.invoke()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent container. This method only binds views; everything that needs
        // the device waits for onActivityCreated.
        var rootView =
            inflater.inflate(R.layout.camera_set_pir_for_human_detection_boston_doorbell_new_type_new2, null)

        this.motionSwitch = rootView.findViewById(R.id.main_notify_motion)
        this.motionSettingViews = rootView.findViewById(R.id.motion_setting_views)
        this.motionDividerText = rootView.findViewById(R.id.main_notify_motion_divider)
        this.scrollView = rootView.findViewById(R.id.main_scroll)
        this.arcSeekBar = rootView.findViewById(R.id.arc_seek_bar)
        this.actionViews = rootView.findViewById(R.id.action_views)
        this.seekBarTx = rootView.findViewById(R.id.seek_bar_tx)
        this.tipsText = rootView.findViewById(R.id.detect_level_1_tv)
        this.zoneView = rootView.findViewById(R.id.zone_view)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels both a pending resend and a mode send not yet made, then detaches the receiver
        // registered in initViews.
        this.delayHandler.removeCallbacksAndMessages(null as Any?)
        activity!!.unregisterReceiver(this.propertyReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}

/*
 * Lets the user pick one of three motion-detection circles drawn by a TriangleView, toggle a
 * human-detection option, and turn detection on or off, then sends the resulting PIR value to the
 * device. onCreate reads the Device from the intent, seeds the stored values from preferences,
 * lays the views out relative to the screen width, wires the listeners and registers a result
 * receiver. Circle taps, the checkbox and the switch all edit valueToSet and lastValue, while
 * property animators on the TriangleView extend or retract the chosen circle's line. The Done
 * button sends valueToSet only when it differs from savedPirMode. The receiver then reads err_no
 * from the result broadcast and, on 0, persists the value and reports success.
 */
package com.dravivia.doorbell.activity

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.api.DeviceApi
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.DisplayUtils
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.LoadingDialog
import com.dravivia.doorbell.widget.TriangleView

import org.json.JSONException
import org.json.JSONObject

class SettingMotionDetectionForHumanDetectionTriangleType : BaseActivity() {
    companion object

    /**
     * Pixel width taken from index 0 of DisplayUtils.getScreenSize. Every size and margin in
     * layoutViews is derived from it, so onCreate assigns it before initViews runs.
     */
    private var screenWidth: Int = 0
    private lateinit var triangleView: TriangleView
    lateinit var device: Device
    /**
     * Value last confirmed for the device. It is loaded from preferences and replaced only after a
     * result broadcast with err_no 0, and Done compares valueToSet against it to decide whether to
     * send anything.
     */
    var savedPirMode: Int = 0

    // PIR value: 0 = off, 1..3 = circle A..C, 129..131 = the same circle with human detection
    var valueToSet: Int = 0

    /**
     * Value to restore when the switch is turned back on. Switching off copies valueToSet here
     * before zeroing it, and switching on with lastValue 0 falls back to 2 (circle B).
     */
    private var lastValue: Int = 0

    /**
     * Duration read from preferences under the DEVICE_PIR_DURATION_ key, defaulting to 0.
     */
    private var savedDuration: Int = 0

    /**
     * Starts as savedDuration and is written back to preferences next to the PIR value after a
     * successful result.
     */
    var duration: Int = 0
    /**
     * Resolves to the activity so the inner receiver can pass it as a Context, where a bare this
     * would mean the receiver.
     */
    val self by lazy { this }

    //当前的状态A,B or C,选中的那个时候的状态
    private var mode: Int = 2

    /**
     * Runs two 300 ms animators together on circle C's line end, X and Y, from its start point to
     * its stop point. ObjectAnimator drives the named properties through TriangleView setters, so
     * those property names must match the view.
     */
    private fun extendCircleC() {
        val animator = ObjectAnimator.ofFloat(
            triangleView, "circleCLineStopY",
            triangleView.circleCLineStartY,
            triangleView.circleCLineStopY
        )
        animator.duration = 300
        animator.start()

        val animatorX = ObjectAnimator.ofFloat(
            triangleView, "circleCLineStopX",
            triangleView.circleCLineStartX,
            triangleView.circleCLineStopX
        )
        animatorX.duration = 300
        animatorX.start()
    }


    /**
     * Mirror of extendCircleC: animates circle C's line end from the stop point back to the start
     * point over 300 ms.
     */
    private fun retractCircleC() {
        val animator = ObjectAnimator.ofFloat(
            triangleView, "circleCLineStopY",
            triangleView.circleCLineStopY,
            triangleView.circleCLineStartY
        )
        animator.duration = 300
        animator.start()

        val animatorX = ObjectAnimator.ofFloat(
            triangleView, "circleCLineStopX",
            triangleView.circleCLineStopX,
            triangleView.circleCLineStartX
        )
        animatorX.duration = 300
        animatorX.start()
    }

    // mode 1 = circle A, 2 = circle B, anything else = circle C
    private fun updateCircleImages(value: Int) {
        // Chooses by the mode field rather than the argument. The selected circle gets its own
        // image, and in modes 1 and 2 circle C uses the same image resource.
        when (mode) {
            1 -> {

                // The line is extended only when detection is on, so a closed triangle stays
                // without a drawn line.
                if (valueToSet != 0) {
                    extendCircleA()
                }

                findViewById<ImageView>(R.id.circle_a_image)
                    .setImageResource(2131624258)
                findViewById<ImageView>(R.id.circle_b_image)
                    .setImageResource(2131624257)
                findViewById<ImageView>(R.id.circle_c_image)
                    .setImageResource(2131624261)
            }

            2 -> {

                if (valueToSet != 0) {
                    extendCircleB()
                }


                findViewById<ImageView>(R.id.circle_a_image)
                    .setImageResource(2131624259)
                findViewById<ImageView>(R.id.circle_b_image)
                    .setImageResource(2131624256)
                findViewById<ImageView>(R.id.circle_c_image)
                    .setImageResource(2131624261)
            }

            else -> {

                if (valueToSet != 0) {
                    extendCircleC()
                }


                findViewById<ImageView>(R.id.circle_a_image)
                    .setImageResource(2131624259)
                findViewById<ImageView>(R.id.circle_b_image)
                    .setImageResource(2131624257)
                findViewById<ImageView>(R.id.circle_c_image)
                    .setImageResource(2131624260)
            }
        }


    }

    /**
     * Used by initViews to post applyMode with a delay. Its callback returns false and handles no
     * messages itself.
     */
    private val handler = Handler {
        false
    }

    /**
     * Adds or removes the human-detection variant of the selected circle by moving valueToSet
     * between the plain value and the value 128 higher, and swaps the checkbox image to match. For
     * example, in mode 2 with valueToSet 2, one tap sets 130 and shows the checked image, and a
     * second tap sets 2 again.
     */
    private fun toggleHumanCheck() {
        when (mode) {
            2 -> {
                when (valueToSet) {
                    2 -> {
                        findViewById<ImageButton>(R.id.notification_img_human_check)
                            .setImageResource(R.mipmap.checkbox_check_img)
                        valueToSet = 130
                    }
                    130 -> {
                        valueToSet = 2
                        findViewById<ImageButton>(R.id.notification_img_human_check)
                            .setImageResource(2131624281)
                    }
                    else -> {
                    }
                }
                // Keeps the restore value in step, so switching detection off and on again brings
                // back the toggled choice.
                lastValue = valueToSet
            }
            3 -> {
                when (valueToSet) {
                    3 -> {
                        findViewById<ImageButton>(R.id.notification_img_human_check)
                            .setImageResource(R.mipmap.checkbox_check_img)
                        valueToSet = 131
                    }
                    131 -> {

                        valueToSet = 3
                        findViewById<ImageButton>(R.id.notification_img_human_check)
                            .setImageResource(2131624281)
                    }
                }
            }
        }
    }

    /**
     * Makes the content area a square of screenWidth and places circle A centred near the top,
     * with B and C at one quarter and three quarters of the width. With screenWidth 1080, A's top
     * margin is 360 minus dp2px(10); B and C get top margin 900 minus dp2px(40), and left margins
     * of 270 and 810 minus dp2px(30).
     */
    private fun layoutViews() {
        val contentViewParams =
            findViewById<RelativeLayout>(R.id.content_views).layoutParams as RelativeLayout.LayoutParams
        contentViewParams.width = screenWidth
        contentViewParams.height = screenWidth
        // Assigning the edited params back is what makes the view lay itself out again with the
        // new size.
        findViewById<RelativeLayout>(R.id.content_views).layoutParams = contentViewParams

        val aParam =
            findViewById<ImageView>(R.id.circle_a_image).layoutParams as RelativeLayout.LayoutParams
        aParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
        aParam.topMargin = screenWidth / 3 - DisplayUtils.dp2px(this, 10f)
        findViewById<ImageView>(R.id.circle_a_image).layoutParams = aParam

        val txtAParam =
            findViewById<TextView>(R.id.circle_a_txt).layoutParams as RelativeLayout.LayoutParams
        txtAParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
        txtAParam.addRule(RelativeLayout.BELOW, R.id.circle_a_image)
        findViewById<TextView>(R.id.circle_a_txt).layoutParams = txtAParam

        val bParam =
            findViewById<RelativeLayout>(R.id.circle_b_views).layoutParams as RelativeLayout.LayoutParams
        // Integer arithmetic: the multiplication happens before the division, so 1080 * 5 / 6
        // gives exactly 900.
        bParam.topMargin = screenWidth * 5 / 6 - DisplayUtils.dp2px(this, 40f)
        bParam.leftMargin = screenWidth / 4 - DisplayUtils.dp2px(this, 30f)
        findViewById<RelativeLayout>(R.id.circle_b_views).layoutParams = bParam

        val cParam =
            findViewById<RelativeLayout>(R.id.circle_c_views).layoutParams as RelativeLayout.LayoutParams
        cParam.topMargin = screenWidth * 5 / 6 - DisplayUtils.dp2px(this, 40f)
        cParam.leftMargin = screenWidth * 3 / 4 - DisplayUtils.dp2px(this, 30f)
        findViewById<RelativeLayout>(R.id.circle_c_views).layoutParams = cParam

        val humanCheckViewParams =
            findViewById<RelativeLayout>(R.id.notification_human_check_views).layoutParams as RelativeLayout.LayoutParams
        // Places the human-check row at the same height as circles B and C, but only 5 dp higher
        // instead of 40.
        humanCheckViewParams.topMargin = screenWidth * 5 / 6 - DisplayUtils.dp2px(this, 5f)
        findViewById<RelativeLayout>(R.id.notification_human_check_views).layoutParams =
            humanCheckViewParams
    }

    /**
     * Order matters: screenWidth must be set before layoutViews, and device before loadSettings,
     * because the preference keys use deviceId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks the system for dark status-bar icons on a light background.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        val size = DisplayUtils.getScreenSize(this)
        screenWidth = size[0]

        setContentView(R.layout.activity_setting_pir)


        val extra = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")
        // The screen requires DEVICE_EXTRA to hold a Device; a null extra or another type makes
        // this cast throw.
        device = extra as Device

        loadSettings()

        initViews()

        // When detection is stored as off, the restore point becomes the device's own pirMode, so
        // switching on shows that value; if that is also 0, the switch listener falls back to 2.
        if (savedPirMode == 0) {
            lastValue = device.pirMode
        } else {
            lastValue = savedPirMode
        }

        // Runs after initViews has attached the listener, so if this changes the switch state, the
        // switch handler runs as well.
        findViewById<Switch>(R.id.main_notify_switch).isChecked = savedPirMode != 0

        registerActionReceiver()

    }

    /**
     * Preference keys are per device. The stored PIR value defaults to device.pirMode, and
     * valueToSet starts equal to savedPirMode, so Done sends nothing until the user changes
     * something.
     */
    private fun loadSettings() {
        savedPirMode = PrefsUtils.getInt(
            this,
            "DEVICE_PIR_" + device.deviceId,
            device.pirMode
        )
        savedDuration = PrefsUtils.getInt(
            this,
            "DEVICE_PIR_DURATION_" + device.deviceId,
            0
        )

        duration = savedDuration
        valueToSet = savedPirMode
    }

    private fun initViews() {

        layoutViews()

        triangleView = findViewById<TriangleView>(R.id.triangleView)

        updateHumanCheckState(savedPirMode)

        triangleView.isClosed = savedPirMode == 0

        // Runs applyMode 100 ms later on the main thread, after onCreate has returned, rather than
        // inline.
        handler.postDelayed({ applyMode(savedPirMode) }, 100)

        // The listener gets a circle constant and a MotionEvent action. Selection changes only on
        // ACTION_UP, only for an editable device, and only while detection is on. Choosing a
        // circle resets the checkbox image and sets valueToSet to the plain circle number, so
        // picking A after having 130 gives 1.
        triangleView.setOnTouchListener(TriangleView.ModeSelectedListener { i, i1 ->

            if (device.isEditable) {
                if (valueToSet != 0) {
                    findViewById<ImageButton>(R.id.notification_img_human_check)
                        .setImageResource(2131624281)
                    when (i) {
                        TriangleView.CIRCLE_A_MODE -> {
                            when (i1) {
                                MotionEvent.ACTION_UP -> {

                                    if (valueToSet != 1) {
                                        valueToSet = 1
                                    }

                                    changeMode(1)
                                }
                            }
                        }
                        TriangleView.CIRCLE_B_MODE -> {
                            when (i1) {
                                MotionEvent.ACTION_UP -> {

                                    if (
                                        valueToSet != 2
                                        || valueToSet != 130
                                    ) {
                                        valueToSet = 2
                                    }

                                    changeMode(2)
                                }
                            }
                        }
                        TriangleView.CIRCLE_C_MODE -> {
                            when (i1) {
                                MotionEvent.ACTION_UP -> {

                                    if (
                                        valueToSet != 3
                                        || valueToSet != 131
                                    ) {
                                        valueToSet = 3
                                    }

                                    changeMode(3)
                                }
                            }
                        }
                    }

                    // Keeps the restore value equal to the new selection for the next time the
                    // switch goes off and on.
                    lastValue = valueToSet
                }
            }

        })



        findViewById<TextView>(R.id.activity_title).text = getString(R.string.activity_labbel_motion_detection_sensitivity)


        findViewById<Button>(R.id.btn_right).text = getString(R.string.activity_button_done)

        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { finish() }

        findViewById<ImageButton>(R.id.notification_img_human_check).setOnClickListener { toggleHumanCheck() }

        findViewById<TextView>(R.id.switch_label_human).setOnClickListener { toggleHumanCheck() }

        // Worked example: switching on with lastValue 130 sets valueToSet to 130, extends circle
        // B's line and reopens the triangle. Switching off then stores 130 back in lastValue, sets
        // valueToSet to 0, retracts B and closes the triangle.
        findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener { compoundButton, open ->
            if (open) {


                if (lastValue == 0) {
                    lastValue = 2
                }
                valueToSet = lastValue
                when (valueToSet) {
                    1, 129 -> {
                        extendCircleA()
                    }
                    2, 130 -> {
                        extendCircleB()
                    }
                    3, 131 -> {
                        extendCircleC()
                    }
                    else -> {

                    }
                }

                triangleView.isClosed = false

            } else {

                lastValue = valueToSet
                valueToSet = 0
                when (lastValue) {
                    1, 129 -> {
                        retractCircleA()
                    }
                    2, 130 -> {
                        retractCircleB()
                    }
                    3, 131 -> {

                        retractCircleC()
                    }
                    else -> {

                    }
                }
                triangleView.isClosed = true
            }

            // Refreshes the checkbox image and its enabled state to match the new on or off value.
            updateHumanCheckState(valueToSet)


        }

        // Sends only when the value differs from the confirmed one. The loading dialog shown here
        // is dismissed by SetPropertyBroadcastReceiver when any result broadcast arrives.
        findViewById<Button>(R.id.btn_right).setOnClickListener {
            Logger.log(">>>valueToSet", "valueToSet=" + valueToSet)
            if (savedPirMode != valueToSet) {
                LoadingDialog.show(this, R.string.activity_msg_operating)
                DeviceApi.setProperty(device.deviceId, "PIR", valueToSet)
            }
        }

        // For a read-only device, Done is hidden, a tip is shown and the switch is disabled; the
        // circle listener also ignores taps because it checks isEditable.
        if (!device.isEditable) {
            findViewById<Button>(R.id.btn_right).setVisibility(View.GONE)
            findViewById<TextView>(R.id.setting_tips).setVisibility(View.VISIBLE)
            findViewById<Switch>(R.id.main_notify_switch).setEnabled(false)
        }


    }

    /**
     * When the value is 0, the controls are disabled, and a hint image replaces the checkbox if
     * the remembered value was 130 or 131. Otherwise the controls are enabled, the checked image
     * is shown for 130 or 131, and the unchecked image is shown for any other value.
     */
    private fun updateHumanCheckState(value: Int) {
        if (value == 0) {


            setHumanControlsEnabled(false)

            when (lastValue) {
                130 -> {
                    findViewById<ImageButton>(R.id.notification_img_human_check)
                        .setImageResource(R.mipmap.hint_question)
                }
                131 -> {
                    findViewById<ImageButton>(R.id.notification_img_human_check)
                        .setImageResource(R.mipmap.hint_question)
                }
            }
        } else {
            setHumanControlsEnabled(true)
            when (value) {
                131 -> {
                    findViewById<ImageButton>(R.id.notification_img_human_check)
                        .setImageResource(R.mipmap.checkbox_check_img)
                }
                130 -> {
                    findViewById<ImageButton>(R.id.notification_img_human_check)
                        .setImageResource(R.mipmap.checkbox_check_img)
                }
                else -> {
                    findViewById<ImageButton>(R.id.notification_img_human_check)
                        .setImageResource(2131624281)
                }
            }
        }
    }

    /**
     * The previous circle's line is retracted before the selection moves. Re-tapping the selected
     * circle returns early, so its line stays extended. Any previous mode other than 1 or 2
     * retracts circle C.
     */
    private fun changeMode(toMode: Int) {
        val prevMode = triangleView.getSelectedMode()
        if (prevMode == toMode) return
        when (prevMode) {

            1 -> retractCircleA()
            2 -> retractCircleB()
            else -> retractCircleC()
        }

        mode = toMode
        triangleView.setSelectedMode(mode)
        updateCircleImages(mode)
    }

    private fun setHumanControlsEnabled(enable: Boolean) {
        findViewById<ImageButton>(R.id.notification_img_human_check).isEnabled = enable
        findViewById<TextView>(R.id.switch_label_human).isEnabled = enable
    }

    /**
     * Maps a stored PIR value to a circle: 1 and 129 give A, 3 and 131 give C, and 2 gives B.
     * Every other value, including 0 and 130, falls to the else branch and also selects B.
     */
    private fun applyMode(value: Int) {
            when (value) {
                1 -> {
                    mode = 1
                }
                129 -> {
                    mode = 1
                }
                2 -> {
                    mode = 2
                }
                3 -> {
                    mode = 3
                }
                131 -> {
                    mode = 3
                }
                else -> {
                    mode = 2
                }
            }
            triangleView.setSelectedMode(mode)
            updateCircleImages(mode)
    }

    /**
     * Circle A animates only its Y stop, starting from triangleView.startY, over 300 ms.
     */
    private fun extendCircleA() {
        val animator = ObjectAnimator.ofFloat(
            triangleView, "circleALineStopY",
            triangleView.startY,
            triangleView.circleALineStopY
        )
        animator.duration = 300
        animator.start()
    }

    /**
     * Moves circle A's Y stop back to triangleView.startY over 300 ms.
     */
    private fun retractCircleA() {
        val animator = ObjectAnimator.ofFloat(
            triangleView, "circleALineStopY",
            triangleView.circleALineStopY,
            triangleView.startY
        )
        animator.duration = 300
        animator.start()
    }

    /**
     * Same pattern as circle C: X and Y of circle B's line end animate together, from start to
     * stop, over 300 ms.
     */
    private fun extendCircleB() {
        val animator = ObjectAnimator.ofFloat(
            triangleView, "circleBLineStopY",
            triangleView.circleBLineStartY,
            triangleView.circleBLineStopY
        )
        animator.duration = 300
        animator.start()

        val animatorX = ObjectAnimator.ofFloat(
            triangleView, "circleBLineStopX",
            triangleView.circleBLineStartX,
            triangleView.circleBLineStopX
        )
        animatorX.duration = 300
        animatorX.start()
    }


    /**
     * Moves both of circle B's end coordinates back from the stop point to the start point over
     * 300 ms.
     */
    private fun retractCircleB() {
        val animator = ObjectAnimator.ofFloat(
            triangleView, "circleBLineStopY",
            triangleView.circleBLineStopY,
            triangleView.circleBLineStartY
        )
        animator.duration = 300
        animator.start()

        val animatorX = ObjectAnimator.ofFloat(
            triangleView, "circleBLineStopX",
            triangleView.circleBLineStopX,
            triangleView.circleBLineStartX
        )
        animatorX.duration = 300
        animatorX.start()
    }


    /**
     * One instance is kept in a field so that the same object is both registered in onCreate and
     * unregistered in onDestroy.
     */
    private val receiver8 = SetPropertyBroadcastReceiver()


    /**
     * Listens for ACTION_PROPERTY_RESULT, the broadcast that the receiver expects to carry the
     * answer to DeviceApi.setProperty.
     */
    fun registerActionReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.ACTION_PROPERTY_RESULT)
        registerReceiver(receiver8, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerActionReceiver; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(receiver8)
    }

    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        /**
         * Any result broadcast dismisses the loading dialog; an empty or missing result then shows
         * no message. errNo stays -1 if the JSON cannot be parsed or lacks err_no, which leads to
         * the failure toast. For example, {"err_no":0} adopts valueToSet as savedPirMode, writes
         * preferences, updates the device property and shows the success toast.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            LoadingDialog.dismiss()
            if (!TextUtils.isEmpty(result)) {
                var errNo = -1
                try {
                    val json = JSONObject(result)
                    errNo = json.getInt("err_no")
                    if (errNo == 0) {
                        savedPirMode = valueToSet
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (errNo == 0) {
                    // Persisting here makes loadSettings return the new value the next time the
                    // screen opens.
                    PrefsUtils.putInt(self, "DEVICE_PIR_" + device.deviceId, valueToSet)
                    PrefsUtils.putInt(self, "DEVICE_PIR_DURATION_" + device.deviceId, duration)
                    DeviceApi.updateProperty(device.deviceId, "PIR", valueToSet)
                    Toast.makeText(self, R.string.activity_msg_set_success, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(self, R.string.activity_msg_set_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}

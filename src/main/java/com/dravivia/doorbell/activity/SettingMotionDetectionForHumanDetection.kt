/*
 * Shows and edits one device's motion-detection notification mode, which is kept as an integer in
 * preferences under a key built from the device id. onCreate loads the stored mode, builds the
 * listeners, draws the mode icons and registers a broadcast receiver. The main switch and the mode
 * buttons change only currentMode, with lastEnabledMode remembering the mode to restore when the
 * switch goes back on. Saving sends currentMode through DeviceApi, and the receiver writes it to
 * preferences only when the reply reports success.
 */
package com.dravivia.doorbell.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.api.DeviceApi
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.DialogHelper
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.LoadingDialog
import org.json.JSONException
import org.json.JSONObject

class SettingMotionDetectionForHumanDetection : BaseActivity() {

	companion object

	/**
	 * Mode currently shown in the UI; 0 means the main switch is off.
	 */
	private var currentMode: Int = 0
	/**
	 * Mode to restore when the main switch is turned back on; updateModeIcons also reads it to
	 * mark buttons while the mode is 0.
	 */
	private var lastEnabledMode: Int = 0

	private var duration: Int = 0 // Duration for PIR
	private var storedDuration: Int = 0 // Duration for PIR

	lateinit var mDevice: Device

	/**
	 * Last mode confirmed by preferences or by a successful save; the save button sends a request
	 * only when currentMode differs from it.
	 */
	var originalMode: Int = 0

	/**
	 * Gives the inner receiver a Context reference to this activity for preferences and toasts.
	 */
	val self: SettingMotionDetectionForHumanDetection by lazy { this }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
		setContentView(2131492938)
		val parcelableExtra = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")
		mDevice = parcelableExtra!! as Device
		loadPirSettings()
		initViews()
		// With a stored mode of 0 there is no remembered mode, so 2 is used; turning the switch on
		// then selects 2, and the mode-0 icon pass marks the notification_img_check button.
		if (originalMode == 0)
			lastEnabledMode = 2
		updateModeIcons(originalMode)
		val notifyDisabled = (originalMode == 0)
		// The listener is detached while the initial state is set, so restoring the stored state
		// does not run it.
		findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener(null)
		findViewById<Switch>(R.id.main_notify_switch).isChecked = !notifyDisabled
		findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener(onCheckedChangeListener)
		registerActionReceiver()
	}

	override fun onDestroy() {
		super.onDestroy()
		unregisterReceiver(receiver7)
	}

	private fun loadPirSettings() {
		// With no stored value the mode defaults to 2 and the duration to 0.
		originalMode = PrefsUtils.getInt(this, "DEVICE_PIR_" + mDevice.getDeviceId(), 2)
		duration = PrefsUtils.getInt(this, "DEVICE_PIR_DURATION_" + mDevice.getDeviceId(), 0)
		storedDuration = duration
		//Keeps track of the mode at each listener call
		currentMode = originalMode
	}

	lateinit var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener
	lateinit var onModeCheckedListener: View.OnClickListener
	private fun initViews() {
		(findViewById<View>(R.id.activity_title) as TextView).text = getString(2131820817)
		findViewById<Button>(R.id.btn_right).text = getString(2131821295)
		findViewById<ImageButton>(R.id.btn_left).setOnClickListener { finish() }
		// Off stores the current mode and sets 0; on restores the stored mode and re-enables the
		// buttons. For example, 131 with the switch off gives lastEnabledMode 131 and currentMode
		// 0, and on again gives 131.
		onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
			if (findViewById<Switch>(R.id.main_notify_switch).id == buttonView.id) {        //Main Switch
				if (isChecked) {
					if (lastEnabledMode == 0) {
						lastEnabledMode = 2
					}
					currentMode = lastEnabledMode
					setModeButtonsEnabled(true)
				} else {
					lastEnabledMode = currentMode
					currentMode = 0
				}
				updateModeIcons(currentMode)
			}
		}

		// The human buttons toggle a variant of the image or video mode. From 3, tapping
		// notification_img_human_check gives 130, and tapping it again gives 2.
		onModeCheckedListener = View.OnClickListener { v ->
			if (findViewById<ImageButton>(R.id.notification_text_check).id == v.id) {
				currentMode = 1
			} else if (findViewById<ImageButton>(R.id.notification_img_check).id == v.id) {
				// Tapping the image button while in 2 or 130 does nothing, so it never clears the
				// human variant.
				if (currentMode == 2 || currentMode == 130) { return@OnClickListener }
				currentMode = 2
			} else if (findViewById<ImageButton>(R.id.notification_video_check).id == v.id) {
				if (currentMode == 3 || currentMode == 131) { return@OnClickListener }
				currentMode = 3
			} else if (findViewById<ImageButton>(R.id.notification_img_human_check).id == v.id) {
				currentMode = if (currentMode == 130) 2 else 130
			} else if (findViewById<ImageButton>(R.id.notification_video_human_check).id == v.id) {
				currentMode = if (currentMode == 131) 3 else 131
			}
			DialogHelper.vibrate(this@SettingMotionDetectionForHumanDetection, 15L)
			updateModeIcons(currentMode)
		}

		findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener(onCheckedChangeListener)

		findViewById<ImageButton>(R.id.notification_text_check).setOnClickListener(onModeCheckedListener)
		findViewById<ImageButton>(R.id.notification_img_check).setOnClickListener(onModeCheckedListener)
		findViewById<ImageButton>(R.id.notification_video_check).setOnClickListener(onModeCheckedListener)
		findViewById<ImageButton>(R.id.notification_img_human_check).setOnClickListener(onModeCheckedListener)
		findViewById<ImageButton>(R.id.notification_video_human_check).setOnClickListener(onModeCheckedListener)

		// The loading dialog shown here stays up until SetPropertyBroadcastReceiver dismisses it.
		// An unchanged mode sends nothing.
		findViewById<Button>(R.id.btn_right).setOnClickListener {
			Logger.debug(">>>valueToSet", "valueToSet=" + currentMode)
			if (originalMode != currentMode) {
				LoadingDialog.show(this, 2131820972)
				DeviceApi.setProperty(mDevice.getDeviceId(), "PIR", currentMode)
			}
		}
		// Read-only devices hide the save button, show the tip text and disable every control.
		if (!mDevice.isEditable()) {
			findViewById<Button>(R.id.btn_right).visibility = View.GONE
			findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
			findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
			setModeButtonsEnabled(false)
		}
	}

	/**
	 * Only the five mode buttons are affected; the main switch keeps its own enabled state.
	 */
	private fun setModeButtonsEnabled(isEnabled: Boolean) {
		findViewById<ImageButton>(R.id.notification_text_check).isEnabled = isEnabled
		findViewById<ImageButton>(R.id.notification_img_check).isEnabled = isEnabled
		findViewById<ImageButton>(R.id.notification_img_human_check).isEnabled = isEnabled
		findViewById<ImageButton>(R.id.notification_video_check).isEnabled = isEnabled
		findViewById<ImageButton>(R.id.notification_video_human_check).isEnabled = isEnabled
	}

	/**
	 * Updates all of the mode button's image to their appropriate states(checked or not)
	 * @param mode - the notification mode to select in the UI.
	 */
	private fun updateModeIcons(mode: Int) {
		// While notifications are off, only the buttons of lastEnabledMode get an image, and every
		// other button keeps its current image.
		if (mode == 0) {
			setModeButtonsEnabled(false)
			when (lastEnabledMode) {
				1 -> findViewById<ImageButton>(R.id.notification_text_check).setImageResource(2131624335)
				2 -> findViewById<ImageButton>(R.id.notification_img_check).setImageResource(2131624335)
				130 -> {
					findViewById<ImageButton>(R.id.notification_img_check).setImageResource(2131624335)
					findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(2131624335)
				}
				3 -> findViewById<ImageButton>(R.id.notification_video_check).setImageResource(2131624335)
				129 -> findViewById<ImageButton>(R.id.notification_text_check).setImageResource(2131624335)
				131 -> {
					findViewById<ImageButton>(R.id.notification_video_check).setImageResource(2131624335)
					findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(2131624335)
				}
			}
		} else {
			// Each nonzero mode sets an image on all five buttons. Modes 130 and 131 give their
			// human button a different image from the other modes, 129 draws the same as 1, and
			// any other value leaves the icons unchanged.
			when (mode) {
				1 -> {
					findViewById<ImageButton>(R.id.notification_text_check).setImageResource(2131624337)
					findViewById<ImageButton>(R.id.notification_img_check).setImageResource(2131624281)
					findViewById<ImageButton>(R.id.notification_video_check).setImageResource(2131624281)
					findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(2131624339)
					findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(2131624339)
				}
				130 -> {
					findViewById<ImageButton>(R.id.notification_text_check).setImageResource(2131624281)
					findViewById<ImageButton>(R.id.notification_img_check).setImageResource(2131624337)
					findViewById<ImageButton>(R.id.notification_video_check).setImageResource(2131624281)
					findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(2131624334)
					findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(2131624339)
				}
				131 -> {
					findViewById<ImageButton>(R.id.notification_text_check).setImageResource(2131624281)
					findViewById<ImageButton>(R.id.notification_img_check).setImageResource(2131624281)
					findViewById<ImageButton>(R.id.notification_video_check).setImageResource(2131624337)
					findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(2131624339)
					findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(2131624334)
				}
				2 -> {
					findViewById<ImageButton>(R.id.notification_text_check).setImageResource(2131624281)
					findViewById<ImageButton>(R.id.notification_img_check).setImageResource(2131624337)
					findViewById<ImageButton>(R.id.notification_video_check).setImageResource(2131624281)
					findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(2131624339)
					findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(2131624339)
				}
				3 -> {
					findViewById<ImageButton>(R.id.notification_text_check).setImageResource(2131624281)
					findViewById<ImageButton>(R.id.notification_img_check).setImageResource(2131624281)
					findViewById<ImageButton>(R.id.notification_video_check).setImageResource(2131624337)
					findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(2131624339)
					findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(2131624339)
				}
				129 -> {
					findViewById<ImageButton>(R.id.notification_text_check).setImageResource(2131624337)
					findViewById<ImageButton>(R.id.notification_img_check).setImageResource(2131624281)
					findViewById<ImageButton>(R.id.notification_video_check).setImageResource(2131624281)
					findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(2131624339)
					findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(2131624339)
				}
			}
		}
	}

	fun getMode(): Int {
		return currentMode
	}
	/**
	 * Returns the duration as loaded, so a save writes back the same duration it read.
	 */
	fun getDuration(): Int {
		return storedDuration
	}

	/**
	 * Must run after receiver7 exists and be paired with the unregisterReceiver in onDestroy,
	 * which throws if the receiver was never registered.
	 */
	fun registerActionReceiver() {
		val filter = IntentFilter()
		filter.addAction(DoorbellApplication.ACTION_SET_PROPERTY)
		// From API 33 a registration flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver7, filter, Context.RECEIVER_NOT_EXPORTED)
		} else {
			registerReceiver(receiver7, filter)
		}
	}

	/**
	 * Created when the activity is constructed, so it already exists when onCreate registers it.
	 */
	private var receiver7 = SetPropertyBroadcastReceiver()

	inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {

		// Every broadcast dismisses the dialog. A null or empty result ends there with no toast.
		override fun onReceive(context: Context, intent: Intent) {
			val result = intent.getStringExtra("result")
			LoadingDialog.dismiss()
			if (!TextUtils.isEmpty(result)) {
				// Stays -1 if the JSON cannot be parsed or has no err_no, which leads to the
				// failure toast.
				var errNo = -1
				try {
					val jsonObject = JSONObject(result!!)
					errNo = jsonObject.getInt("err_no")
					if (errNo == 0) {
						// Making the saved mode the new baseline means pressing save again without
						// changes sends nothing.
						originalMode = getMode()
					}
				} catch (e: JSONException) {
					e.printStackTrace()
				}

				if (errNo == 0) {

					// Preferences are written only after the reply confirms success, so the next
					// onCreate loads the mode the device accepted.
					PrefsUtils.putInt(self, "DEVICE_PIR_" + mDevice.getDeviceId(), getMode())
					PrefsUtils.putInt(self, "DEVICE_PIR_DURATION_" + mDevice.getDeviceId(), getDuration())

					DeviceApi.updateProperty(mDevice.getDeviceId(), "PIR", getMode())
					Toast.makeText(self, 2131820842, Toast.LENGTH_LONG).show()
				} else {
					Toast.makeText(self, 2131820841, Toast.LENGTH_LONG).show()
				}
			}
		}
	}
}

/*
 * Collects why the user is removing a device, asks the server to delete it, and broadcasts the
 * result on success. Two toggle rows set reason flags, and onSubmitClick turns them into a comma
 * list. Server devices go through confirmDelete, which opens either a keep-or-delete choice dialog
 * (state 0) or a plain confirmation; all other devices are deleted at once. Both request methods
 * add the same diagnostic suffix to the typed feedback. On code 0 they toast, broadcast the udid
 * and finish. mDevice is set in onCreate, and every handler depends on it.
 */
package com.dravivia.doorbell.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Toast
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.DisplayUtils
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.onlinehelp.views.CustomerServiceCenter

class DeleteDeviceActivity : BaseActivity() {
    /**
     * Read from "DEVICE_EXTRA" in onCreate; every click handler and request uses it, so none may
     * run before onCreate.
     */
    lateinit var mDevice: Device
    /**
     * Flipped by the reason rows and read only when building the reason list in onSubmitClick.
     */
    private var reasonOneSelected = false
    private var reasonTwoSelected = false
    /**
     * Kept so onDestroy can dismiss the choice dialog before the activity's window goes away.
     */
    private var reasonDialog: Dialog? = null
    private fun submitDeleteRequest(reason: String) {
        var feedBack = findViewById<EditText>(R.id.edit_text).text.toString()
        // Fields joined with "|": a marker, the OS version, a labelled app version, the stored
        // login username (empty if none) and the device name. Example: typed "slow" becomes
        // "slow|APK|os:Android 10|<label> 2.1|user|Door".
        feedBack += "|APK|os:Android " + FileUtils.getAndroidVersion() + "|" + getString(2131820677) + " " + DoorbellApplication.mCurrentAPKVersionName + "|" + PrefsUtils.getString(this, "login_username", "") + "|" + mDevice.getName()
        DoorbellServerApi.getInstance().deleteDevice(this, mDevice, feedBack, reason, object : ApiCallback {
            override fun onResult(i: Int, o: Any?) {
                // Toast, broadcast and finish are posted to the main thread, since they touch the
                // UI and the activity.
                runOnUiThread {
                    // Only code 0 counts as success; any other code just toasts and leaves the
                    // screen open, so the user can submit again.
                    if (i == 0) {
                        Toast.makeText(this@DeleteDeviceActivity, 2131820799, Toast.LENGTH_LONG).show()
                        // Dispatch deleted message
                        val mIntent = Intent("ACTION_DEVICE_HAS_BEEN_DELETED")
                        // Receivers of ACTION_DEVICE_HAS_BEEN_DELETED get the udid to tell which
                        // device was removed.
                        mIntent.putExtra("udid", mDevice.getUdid())
                        this@DeleteDeviceActivity.sendBroadcast(mIntent) // 发送广播
                        finish()
                    } else {
                        Toast.makeText(this@DeleteDeviceActivity, 2131821083, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * Same flow as submitDeleteRequest, but calls deleteServerDevice with the type picked in the
     * choice dialog: 1 for the retain option, otherwise 0.
     */
    private fun submitDeleteRequestWithType(reason: String, type: Int) {
        var feedBack = findViewById<EditText>(R.id.edit_text).text.toString()
        feedBack += "|APK|os:Android " + FileUtils.getAndroidVersion() + "|" + getString(2131820677) + " " + DoorbellApplication.mCurrentAPKVersionName + "|" + PrefsUtils.getString(this, "login_username", "") + "|" + mDevice.getName()
        DoorbellServerApi.getInstance().deleteServerDevice(this, mDevice, feedBack, type, reason, object : ApiCallback {
            override fun onResult(i: Int, o: Any?) {
                runOnUiThread {
                    if (i == 0) {
                        Toast.makeText(this@DeleteDeviceActivity, 2131820799, Toast.LENGTH_LONG).show()
                        // Dispatch deleted message
                        val mIntent = Intent("ACTION_DEVICE_HAS_BEEN_DELETED")
                        mIntent.putExtra("udid", mDevice.getUdid())
                        this@DeleteDeviceActivity.sendBroadcast(mIntent) // 发送广播
                        finish()
                    } else {
                        Toast.makeText(this@DeleteDeviceActivity, 2131821083, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onChangeNetworkClick(v: View) {
        val mIntent = Intent(this, ChangeDeviceNetwork::class.java)
        // Passed on under the same extra key this screen reads its device from.
        mIntent.putExtra("DEVICE_EXTRA", mDevice)
        startActivity(mIntent)
    }

    private fun onReasonTwoClick(v: View) {
        // Each tap flips the flag and swaps both the icon and the row background between two
        // drawable pairs, so the look always matches the flag.
        if (!reasonTwoSelected) {
            reasonTwoSelected = true
            findViewById<ImageView>(R.id.reason_img_2).background = resources.getDrawable(2131624098)
            findViewById<RelativeLayout>(R.id.reason_2).background = resources.getDrawable(2131230840)
        } else {
            reasonTwoSelected = false
            findViewById<ImageView>(R.id.reason_img_2).background = resources.getDrawable(2131624097)
            findViewById<RelativeLayout>(R.id.reason_2).background = resources.getDrawable(2131230839)
        }
    }

    private fun onReasonOneClick(v: View) {
        if (!reasonOneSelected) {
            reasonOneSelected = true
            findViewById<ImageView>(R.id.reason_img_1).background = resources.getDrawable(2131624098)
            findViewById<RelativeLayout>(R.id.reason_1).background = resources.getDrawable(2131230840)
        } else {
            reasonOneSelected = false
            findViewById<ImageView>(R.id.reason_img_1).background = resources.getDrawable(2131624097)
            findViewById<RelativeLayout>(R.id.reason_1).background = resources.getDrawable(2131230839)
        }
    }

    private fun onSubmitClick(v: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden before any dialog or request starts.
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.edit_text).windowToken, 0);
        // Both reasons give "1,2", one gives "1" or "2", and neither gives the fallback "5".
        var listStr = ""
        if (reasonOneSelected) {
            listStr += "1"
        }
        if (reasonTwoSelected) {
            // Adds a comma only when "1" is already in the list.
            if (TextUtils.isEmpty(listStr)) {
                listStr += "2"
            } else {
                listStr += ",2"
            }
        }
        if (TextUtils.isEmpty(listStr)) {
            listStr += "5"
        }
        // Only server devices get a confirmation step; all others are sent with no prompt.
        if (mDevice.isServerDevice()) {
            confirmDelete(listStr)
        } else {
            submitDeleteRequest(listStr)
        }
    }

    private fun onServerClick(v: View) {
        val mIntent = Intent(this, CustomerServiceCenter::class.java)
        mIntent.putExtra("DEVICE_EXTRA", mDevice)
        // The device's unread counts go along for the customer-service screen.
        mIntent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", mDevice.getUnreadCountArray())
        startActivity(mIntent)
    }

    private fun confirmDelete(reason: String) {
        // In state 0, the choice dialog's confirm sends through deleteServerDevice with a type. In
        // any other state, the confirm dialog's positive button uses submitDeleteRequest without
        // one.
        if (mDevice.getState() == 0) {
            // Show delete choice dialog
            showReasonDialog(reason)
        } else {
            val confirmBuilder = AlertDialog.Builder(this)
            // Built before the buttons are added, so their lambdas can capture alertDialog and
            // dismiss it.
            val alertDialog = confirmBuilder.create()
            alertDialog.setTitle(2131820805)
            alertDialog.setMessage(getString(2131820773))
            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, getString(2131820544)
            ) { dialog, which -> onConfirmPositiveClick(reason, alertDialog, dialog, which) }
            alertDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE, getString(2131820700)
            ) { dialog, which -> onConfirmNegativeClick(alertDialog, dialog, which) }
            alertDialog.show()
        }
    }

    private fun onConfirmPositiveClick(reason: String, alertDialog: AlertDialog, dialog: DialogInterface?, which: Int) {
        submitDeleteRequest(reason)
        // Dismissed as soon as the request starts, not when its result comes back.
        alertDialog.dismiss()
    }

    private fun onConfirmNegativeClick(alertDialog: AlertDialog, dialog: DialogInterface?, which: Int) {
        alertDialog.dismiss()
    }

    private fun showReasonDialog(reason: String) {
        val dialog = Dialog(this, 2131886323)
        reasonDialog = dialog
        val inflater = layoutInflater
        val layout = inflater.inflate(2131493028, null)
        dialog.setContentView(layout)
        // 1 when the retain option is confirmed, otherwise 0
        var type = 0
        val radioGroup = layout.findViewById<RadioGroup>(R.id.group)
        layout.findViewById<View>(R.id.confirm).setOnClickListener {
            // Read at confirm time, so the latest radio choice counts; R.id.retain gives 1, any
            // other button or none gives 0.
            type = if (radioGroup.checkedRadioButtonId == R.id.retain) 1 else 0
            // The dialog stays open here; on success the activity finishes and onDestroy dismisses
            // it.
            submitDeleteRequestWithType(reason, type)
        }
        // Cancel operation
        layout.findViewById<View>(R.id.close).setOnClickListener { v: View -> onDialogCloseClick(dialog, v) }
        val window = dialog.window
        // set the dialog size
        val lp = window!!.attributes
        // Width and height are given in dp and turned into pixels by DisplayUtils.dpToPx.
        lp.width = DisplayUtils.dpToPx(this, 320f)
        lp.height = DisplayUtils.dpToPx(this, 210f)
        window.attributes = lp

        dialog.show()
    }

    private fun onDialogCloseClick(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(2131492915)
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            // change the status bar color
            window.statusBarColor = resources.getColor(2131100112)
        }
        // The !! requires the extra to be present, and the cast requires it to be a Device;
        // otherwise onCreate throws.
        mDevice = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { v: View -> onBackClick(v) }
        findViewById<RelativeLayout>(R.id.reason_6).setOnClickListener { v: View -> onChangeNetworkClick(v) }
        // The change-network row is hidden for device type 0; its click listener is still attached
        // above.
        if (mDevice.getDeviceType() == 0) {
            findViewById<RelativeLayout>(R.id.reason_6).visibility = View.GONE
        }
        findViewById<RelativeLayout>(R.id.reason_2).setOnClickListener { v: View -> onReasonTwoClick(v) }
        findViewById<RelativeLayout>(R.id.reason_1).setOnClickListener { v: View -> onReasonOneClick(v) }
        findViewById<Button>(R.id.btn_right).setOnClickListener { v: View -> onSubmitClick(v) }
        findViewById<LinearLayout>(R.id.server_layout).setOnClickListener { v: View -> onServerClick(v) }
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy, so the dialog does not outlive the activity.
        reasonDialog?.dismiss()
        reasonDialog = null
        super.onDestroy()
    }
}

/*
 * Lets the user hand a device over to another account by email, either typed into a field or
 * picked from the share list passed in the intent. onCreate reads the device and list from intent
 * extras, builds the numbered list and wires the buttons. A typed address goes through the checks
 * in onSendClick, and a tapped list entry goes through a confirm dialog. Both paths show the
 * loading dialog and end in shareToEmail, which calls the server and on success broadcasts a
 * device-list change and closes this screen and DeviceSettingActivity.
 */
package com.dravivia.doorbell.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.adapter.NumberedListAdapter
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.ShareEmail
import com.dravivia.doorbell.util.ActivityStack
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.DisplayUtils
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.LoadingDialog
import com.dravivia.doorbell.widget.SpaceItemDecoration

class TransferDeviceActivity : BaseActivity() {

    /**
     * Replaced in onCreate by the list from the intent, and that list is what the adapter is
     * given, so positions passed to onEmailItemClick index into it.
     */
    private var emailList = arrayListOf<ShareEmail>()
    lateinit var shareEmailListAdapter: NumberedListAdapter
    private var layoutManager: LinearLayoutManager? = null
    private var device: Device? = null

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onSendClick(v: View) {
        val email = findViewById<EditText>(R.id.transfer_email_et).text.toString().trim()

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.input_share_email, Toast.LENGTH_LONG).show()
            return
        }

        if (!FileUtils.isEmail(email)) {
            Toast.makeText(this, R.string.email_error, Toast.LENGTH_LONG).show()
            return
        }

        val username = PrefsUtils.getString(this, "login_username", "")

        if (!TextUtils.isEmpty(username) && email.equals(username, true)) {
            Toast.makeText(this, R.string.transfer_device_alert, Toast.LENGTH_LONG).show()
            return
        }

        LoadingDialog.show(this, R.string.loading)
        shareToEmail(email)
    }

    /**
     * position comes from the adapter's click callback, and the entry's address must be confirmed
     * before any transfer starts.
     */
    private fun onEmailItemClick(position: Int) {
        val email = emailList[position].email
        showConfirmDialog(false, email)
    }

    /**
     * With shouldMakeUnavailable false, as in the one call here, the title is the
     * share_confirm_cancel text, then ":", then the address. Confirm starts the transfer to that
     * address, and Cancel only dismisses.
     */
    private fun showConfirmDialog(shouldMakeUnavailable: Boolean, email: String) {
        val dialog = AlertDialog.Builder(this).create()
        val title: String =
            if (shouldMakeUnavailable) resources.getString(R.string.share_confirm_available) + ":" + email
            else resources.getString(R.string.share_confirm_cancel) + ":" + email
        dialog.setTitle(title)

        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(R.string.confirm)
        ) { dialogInterface, which -> onConfirmShare(email, dialogInterface, which) }
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getString(R.string.cancel)
        ) { dialogInterface, which -> onDialogCancel(dialog, dialogInterface, which) }

        dialog.show()
    }

    private fun onConfirmShare(
        email: String, @Suppress("UNUSED_PARAMETER") dialog: DialogInterface,
        @Suppress("UNUSED_PARAMETER") which: Int
    ) {
        LoadingDialog.show(this, R.string.loading)
        shareToEmail(email)
    }

    private fun onDialogCancel(dialog: AlertDialog, @Suppress("UNUSED_PARAMETER") d: DialogInterface, @Suppress("UNUSED_PARAMETER") which: Int) {
        dialog.dismiss()
    }

    /**
     * Needs device set from the DEVICE_EXTRA extra, because the !! throws otherwise. Status 0
     * counts as success, and any other status gets the same server-failure toast and leaves the
     * screen open for another try.
     */
    private fun shareToEmail(email: String) {
        val api = DoorbellServerApi.instance

        api.transferDevice(this, device!!.sn, email, object : ApiCallback {
            override fun onResult(status: Int, data: Any?) {
                // The loading dialog shown by the caller is dismissed here in both outcomes. The
                // work is posted to the UI thread because it touches views and finishes
                // activities.
                runOnUiThread {
                    LoadingDialog.dismiss()

                    if (status == 0) {
                        sendBroadcast(Intent(DoorbellApplication.ACTION_DEVICE_LIST_CHANGED))

                        Toast.makeText(
                            this@TransferDeviceActivity,
                            R.string.transfer_device_succeed,
                            Toast.LENGTH_LONG
                        ).show()
                        ActivityStack.getInstance().finishActivity(DeviceSettingActivity::class.java)
                        finish()
                    } else {
                        Toast.makeText(
                            this@TransferDeviceActivity,
                            R.string.connection_to_server_failed,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_transfer_device)
        device = intent.getParcelableExtra("DEVICE_EXTRA")
        // The share list extra is required: the !! throws at creation if it is missing.
        emailList = intent.getParcelableArrayListExtra<ShareEmail>("EXTRA_SHARE_EMAIL_LIST")!!

        findViewById<TextView>(R.id.activity_title).setText(R.string.transfer_device)
        findViewById<Button>(R.id.btn_right).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { onBackClick(it) }

        // Each entry's selected flag is cleared before the adapter is built, whatever state it
        // arrived with.
        for (i in emailList.indices) {
            emailList[i].setSelected(false)
        }

        // An empty list shows the placeholder layout and hides the RecyclerView, but the adapter
        // is still attached either way.
        if (emailList.size < 1) {
            findViewById<RelativeLayout>(R.id.share_empty_layout).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.share_list).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.share_empty_layout).visibility = View.GONE
            findViewById<RecyclerView>(R.id.share_list).visibility = View.VISIBLE
        }

        shareEmailListAdapter = NumberedListAdapter(this, emailList) { position ->
            onEmailItemClick(position)
        }

        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.share_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.share_list).adapter = shareEmailListAdapter
        findViewById<RecyclerView>(R.id.share_list).addItemDecoration(
            SpaceItemDecoration(
                DisplayUtils.dip2px(
                    this,
                    8f
                )
            )
        )
        shareEmailListAdapter.notifyDataSetChanged()
        findViewById<Button>(R.id.transfer_btn).setOnClickListener { onSendClick(it) }
    }
}

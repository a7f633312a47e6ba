/*
 * Lists the accounts a device is shared with and lets the owner remove them, open a QR-code share,
 * share by email or transfer the device to another account. onResume reloads the list from the
 * server into emailList, which is the same list instance the adapter shows, so each callback edits
 * that list and then calls notifyDataSetChanged. Removal goes through shareToEmails, which sends
 * deleteShares and on success drops every entry held in selectedEmails, so that list must be
 * filled before the call. Each server reply arrives on an ApiCallback and is moved to the UI
 * thread before the loading dialog is dismissed and views change.
 */
package com.dravivia.doorbell.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.adapter.SelectableListAdapter
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.ShareEmail
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.DisplayUtils
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.LoadingDialog
import com.dravivia.doorbell.widget.SpaceItemDecoration
import org.json.JSONArray
import org.json.JSONObject

class ShareDeviceActivity : BaseActivity() {
    /**
     * Backing list handed to the adapter at construction; it is cleared and refilled in place
     * rather than replaced, so the adapter keeps seeing it.
     */
    private var emailList  = arrayListOf<ShareEmail>()
    /**
     * Entries to drop from emailList after a successful deleteShares; both the single-entry dialog
     * path and the delete button rebuild it just before calling shareToEmails.
     */
    private var selectedEmails = mutableListOf<ShareEmail>()
    private lateinit var shareEmailListAdapter: SelectableListAdapter
    private lateinit var device: Device
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Captured once below and mutated on every animation frame, then reassigned to top_views so
     * the new height takes effect.
     */
    private lateinit var layoutParams: RelativeLayout.LayoutParams

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dark status bar icons
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_share_device)
        // The activity requires a Device under DEVICE_EXTRA; without one the !! throws and the
        // screen never opens.
        device = intent.getParcelableExtra("DEVICE_EXTRA")!!
        val requestOptions: RequestOptions = RequestOptions()
        // The same device-type drawable is used while loading and on failure, so a missing
        // imageUrl still shows a type-specific picture.
        requestOptions.placeholder(DoorbellApplication.getPlaceholder(device.deviceType, false))
        requestOptions.error(DoorbellApplication.getPlaceholder(device.deviceType, false))
        Glide.with(this)
            .load(device.imageUrl)
            .apply(requestOptions)
            .into(findViewById<ImageView>(R.id.main_device_img))
        findViewById<TextView>(R.id.activity_title).text=getString(R.string.transfer)
        findViewById<Button>(R.id.btn_right).visibility=View.INVISIBLE
        // The click lambda receives the tapped position; selected entries fill selectedEmails so
        // that a confirmed removal can drop that one entry, while unselected ones leave it
        // untouched.
        shareEmailListAdapter = SelectableListAdapter(this, emailList)
        {
            // a selected entry asks to share, an unselected one asks to transfer
            if (emailList[it].isSelected) {
                selectedEmails.clear()
                selectedEmails.add(emailList[it])
                showConfirmDialog(true, emailList[it].email)
            }else{
                showConfirmDialog(false, emailList[it].email)
            }
        }
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.share_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.share_list).adapter = shareEmailListAdapter
        findViewById<RecyclerView>(R.id.share_list).addItemDecoration(SpaceItemDecoration(DisplayUtils.dpToPx(this, 8f)))
        // An empty stored username leaves the owner name the layout already shows.
        val ownerName = PrefsUtils.getString(this, "login_username", "")
        if (!TextUtils.isEmpty(ownerName)) {
            findViewById<TextView>(R.id.share_device_owner_name).text = ownerName
        }
        findViewById<ImageButton>(R.id.btn_delete).setOnClickListener {
            // This local list comes from the adapter and shadows the field of the same name; only
            // its selected entries are collected.
            val emailList = shareEmailListAdapter.getItems()
            selectedEmails.clear()
            if (emailList != null && emailList.isNotEmpty()) {
                emailList.forEach {
                    if (it.isSelected) {
                        selectedEmails.add(it)
                    }
                }
            }
            // Nothing happens, and no loading dialog appears, when no entry is selected.
            if (selectedEmails.size>0) {
                val size = selectedEmails.size
                var emails = ""
                // Joins the addresses with commas and no trailing comma, e.g. entries a@x and b@y
                // become "a@x,b@y".
                for (i in 0..<size) {
                    emails += if (i != selectedEmails.size - 1) {
                        selectedEmails[i].email + ","
                    } else {
                        selectedEmails[i].email
                    }
                }
                // The loading dialog is dismissed inside shareToEmails' callback, whatever the
                // result.
                LoadingDialog.show(this@ShareDeviceActivity, R.string.loading)
                shareToEmails(emails)
            }
        }
        findViewById<Button>(R.id.share_qrcode_btn).setOnClickListener {
            generateQrCode(device.sn)
        }
        findViewById<Button>(R.id.share_email_btn).setOnClickListener {
            val intent = Intent(this, ShareDeviceByEmail::class.java)
            intent.putExtra("DEVICE_EXTRA", device)
            startActivity(intent)
        }
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener {
            finish()
        }
        layoutParams= findViewById<RelativeLayout>(R.id.top_views).layoutParams as RelativeLayout.LayoutParams
        // Grows top_views from 0 to 220 dp over 200 ms, then hides the transfer views and marks
        // every entry selected.
        findViewById<Button>(R.id.btn_right).setOnClickListener {
            val value=DisplayUtils.dpToPx(this@ShareDeviceActivity,220f)
            val valueAnimator = ValueAnimator.ofInt(0, value)
            valueAnimator.addUpdateListener {it ->
                val height = it.animatedValue as Int
                layoutParams.height = height
                findViewById<RelativeLayout>(R.id.top_views).layoutParams = layoutParams
            }
            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                }
                override fun onAnimationEnd(p0: Animator) {
                    findViewById<RelativeLayout>(R.id.transfer_views).visibility=View.GONE
                    setAllSelected(true)
                }
                override fun onAnimationCancel(p0: Animator) {
                }
                override fun onAnimationRepeat(p0: Animator) {
                }
            })
            valueAnimator.duration = 200
            valueAnimator.start()
            findViewById<Button>(R.id.btn_right).visibility=View.GONE
        }
        findViewById<ImageButton>(R.id.device_manage_transfer_views).setOnClickListener {
            val intent = Intent(this, TransferDeviceActivity::class.java)
            intent.putExtra("DEVICE_EXTRA", device)
            // Passes the list as currently loaded, so entries fetched after this tap do not reach
            // the next screen.
            intent.putExtra("EXTRA_SHARE_EMAIL_LIST",emailList)
            startActivity(intent)
        }
        findViewById<Button>(R.id.transfer).setOnClickListener {
            // Checks run in order: empty input, then email format, then whether it matches the
            // signed-in username ignoring case; only input that passes all three starts a
            // transfer.
            val contact=findViewById<EditText>(R.id.transfer_et).text.toString().trim()
            if(!TextUtils.isEmpty(contact)){
                if (FileUtils.isValidEmail(contact)) {
                    val username=PrefsUtils.getString(this, "login_username", "")
                    if(!TextUtils.isEmpty(username)&&contact.equals(username, true)){
                        Toast.makeText(this, R.string.transfer_confirm_note, Toast.LENGTH_LONG).show()
                    }else{
                        LoadingDialog.show(this@ShareDeviceActivity, R.string.loading)
                        shareToAccount(contact)
                    }
                }else{
                    Toast.makeText(this@ShareDeviceActivity, R.string.invalid_email_format, Toast.LENGTH_LONG).show()
                }
            }else{
                Toast.makeText(this@ShareDeviceActivity, R.string.hint_email_address_empty, Toast.LENGTH_LONG).show()
            }
        }
    }

     /**
      * Sets the flag on every loaded entry and redraws the list; with an empty list it only
      * triggers the redraw.
      */
     fun setAllSelected(isSelected:Boolean){
          val size = emailList.size
          for(i in 0..<size){
              emailList[i].isSelected =isSelected
          }
         shareEmailListAdapter.notifyDataSetChanged()
       }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the email-share or transfer screens refetches
        // the list.
        DoorbellServerApi.getInstance().getShareEmails(device.sn, this, object : ApiCallback {
            override fun onResult(resultCode: Int, result: Any?) {
                runOnUiThread {
                    LoadingDialog.dismiss()
                    if (resultCode== 0) {
                        if (result != null) {
                            try {
                                result as JSONArray
                                // Only a non-empty array replaces the list; an empty array leaves
                                // the previous entries shown.
                                if (result.length() > 0) {
                                    emailList.clear()
                                    for (i in 0..<result.length()) {
                                        val jsonObject = result.getJSONObject(i)
                                        val shareEmail = ShareEmail()
                                        shareEmail.email=jsonObject.getString("email")
                                        shareEmail.day=jsonObject.getString("day")
                                        // Every fetched entry starts selected.
                                        shareEmail.isSelected=true
                                        emailList.add(shareEmail)
                                    }
                                    shareEmailListAdapter.notifyDataSetChanged()
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }
                }
            }
        })
    }

    private fun shareToEmails(emails:String){
        DoorbellServerApi.getInstance().deleteShares(this, emails, device.sn, object : ApiCallback {
            override fun onResult(resultCode: Int, result: Any?) {
                runOnUiThread {
                    LoadingDialog.dismiss()
                    if (resultCode == 0) {
                        // removeAll compares with equals, so the entries gathered from the adapter
                        // are matched against the field list.
                        emailList.removeAll(selectedEmails)
                        shareEmailListAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }
    private fun generateQrCode(sn: String?) {
        DoorbellServerApi.getInstance().getQrCode(this, sn, object : ApiCallback {
            override fun onResult(resultCode: Int, result: Any?) {
                runOnUiThread {
                    LoadingDialog.dismiss()
                    // The outer code reports the call itself; the JSON body carries its own
                    // resultCode, and both must be 0 with a "content" object present to build the
                    // QR payload.
                    if (resultCode == 0) {
                        result as JSONObject
                        if ((result.has("resultCode") && result.getInt("resultCode") == 0) && result.has("content")) {
                            try {
                                val qrKey = result.getJSONObject("content").getString("qrKey")
                                val jsonObject = JSONObject()
                                // The key is written as lowercase "qrkey" even though it is read
                                // from "qrKey". The owner's session stays out of the code: a
                                // scanner needs only the key.
                                jsonObject.put("qrkey", qrKey)
                                jsonObject.put("app_id", DoorbellApplication.getAppId())
                                val intent = Intent(this@ShareDeviceActivity, ShareDeviceByQRCode::class.java)
                                intent.putExtra("content", jsonObject.toString())
                                intent.putExtra("DEVICE_EXTRA", device)
                                startActivity(intent)
                            } catch (_: Exception) {
                                Toast.makeText(this@ShareDeviceActivity, R.string.unknown_error, Toast.LENGTH_LONG).show()
                            }
                        } else {
                            // optInt gives 0 when "resultCode" is absent, so a reply such as
                            // {"resultCode":0} with no content falls through to the unknown-error
                            // toast.
                            if (result.optInt("resultCode") == 10006) {
                                // Asks the app to sign the user in again.
                                sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                            } else if (result.optInt("resultCode") == 10024) {
                                Toast.makeText(
                                    this@ShareDeviceActivity,
                                    R.string.share_count_restricted,
                                    Toast.LENGTH_LONG
                                ).show()
                            } else if (result.optInt("resultCode") == -1) {
                                // Shows the server's own "msg" text; a reply without "msg" throws
                                // here.
                                Toast.makeText(
                                    this@ShareDeviceActivity,
                                    result.getString("msg"),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                Toast.makeText(this@ShareDeviceActivity, R.string.unknown_error, Toast.LENGTH_LONG).show()
                            }
                        }
                    } else {
                        Toast.makeText(this@ShareDeviceActivity, R.string.unknown_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }
    private fun shareToAccount(email: String?) {
        DoorbellServerApi.getInstance().transferDevice(this, device.sn, email, object : ApiCallback {
            override fun onResult(resultCode: Int, result: Any?) {
                runOnUiThread {
                    LoadingDialog.dismiss()
                    if (resultCode == 0) {
                        // Tells other screens the device's sharing changed before confirming to
                        // the user.
                        this@ShareDeviceActivity.sendBroadcast(Intent(DoorbellApplication.SHARE_DEVICE_ACTION))
                        Toast.makeText(this@ShareDeviceActivity, R.string.shared_device, Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(this@ShareDeviceActivity, R.string.unknown_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * isShare chooses both the title text and the call made on confirm: true sends deleteShares
     * for that one address, false starts a transfer to it.
     */
    private fun showConfirmDialog(isShare:Boolean, email: String) {
        val builder = AlertDialog.Builder(this)
        val dialog: AlertDialog = builder.create()
        // The title joins the label and address with a colon, e.g. the confirm_share text followed
        // by ":a@x".
        dialog.setTitle(if(isShare) this.resources.getString(R.string.confirm_share)+":"+email else this.resources.getString(R.string.confirm_transfer)+":"+email)
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm)) { dialog1: DialogInterface, which: Int ->
            LoadingDialog.show(this@ShareDeviceActivity, R.string.loading)
            if(isShare){
                shareToEmails(email)
            }else{
                shareToAccount(email)
            }
        }
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel)) { dialog1: DialogInterface, which: Int ->
            dialog.dismiss()
        }
        dialog.show()
    }
}

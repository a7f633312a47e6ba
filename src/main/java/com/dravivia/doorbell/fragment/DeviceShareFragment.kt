/*
 * Shows who a doorbell device is shared with and lets the owner share it by QR code or email,
 * remove shares, or transfer ownership. The device comes from the host activity's intent in
 * initViews, which also builds the list adapter over emailList and wires every button. onResume
 * then reloads the share list and caches the device's properties in preferences. Server calls
 * report back through ApiCallback and move their UI work onto the main thread, and the loading
 * dialog shown before a request is dismissed in its callback. Removal sends a comma-joined email
 * string but prunes the local list from selectedEmails, so that list must be filled first.
 */
package com.dravivia.doorbell.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.activity.ShareDeviceByEmail
import com.dravivia.doorbell.activity.ShareDeviceByQRCode
import com.dravivia.doorbell.activity.TransferDeviceActivity
import com.dravivia.doorbell.adapter.NumberedListAdapter
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.ShareEmail
import com.dravivia.doorbell.util.DeviceSettingsStore
import com.dravivia.doorbell.util.DisplayUtils
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.LoadingDialog
import com.dravivia.doorbell.widget.SpaceItemDecoration
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Most views are looked up through requireView() each time they are used. That means the methods
 * touching views only work between onCreateView and onDestroyView.
 */
class DeviceShareFragment : Fragment() {
    /**
     * Set in initViews from the host intent's "DEVICE_EXTRA". Reading it before onActivityCreated
     * throws, because it is lateinit.
     */
    lateinit var device: Device

    /**
     * Created in initViews over emailList itself, so changes made to emailList in onResume and
     * removeShares act on the same list the adapter holds.
     */
    lateinit var shareEmailListAdapter: NumberedListAdapter
    private var layoutManager: LinearLayoutManager? = null
    lateinit var layoutParams: RelativeLayout.LayoutParams
    val emailList: ArrayList<ShareEmail> = ArrayList()
    /**
     * Emails picked for removal, filled by onDeleteClicked or a row click. removeShares uses it to
     * decide which entries leave emailList once the server reports success.
     */
    val selectedEmails: MutableList<ShareEmail> = ArrayList()
    /**
     * isShare picks the wording and the action. When true, confirming removes the share for email.
     * When false, confirming transfers the device to email. The loading dialog shown on OK is
     * dismissed only in the server callback of the chosen call.
     */
    private fun showConfirmDialog(isShare: Boolean, email: String) {
        val alertDialog =
            AlertDialog.Builder(activity).create()
        if (isShare) {
            alertDialog.setTitle(resources.getString(R.string.device_manage_delete_share_tips) + ":" + email)
        } else {
            alertDialog.setTitle(resources.getString(R.string.device_manage_transfer_tips) + ":" + email)
        }
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)
        ) { dialog, which ->
            LoadingDialog.show(activity, R.string.wait)
            if (isShare) {
                removeShares(email)
            } else {
                transferDevice(email)
            }
        }
        alertDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_cancel)
        ) { dialog, which -> alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Asks the server to move the device identified by device.sn to the account for email. Code 0
     * counts as success, and any other code shows the generic failure text.
     */
    private fun transferDevice(email: String) {
        val _activity = activity
        if (_activity != null) {
            DoorbellServerApi.getInstance().transferDevice(
                _activity,
                device.sn,
                email,
                object : ApiCallback {
                    override fun onResult(code: Int, result: Any?) {
                        // The activity is read again here because the fragment may no longer be
                        // attached when the result arrives. If it is null, nothing is shown.
                        val hostActivity = activity
                        if (hostActivity != null) {
                            hostActivity.runOnUiThread(Runnable {
                                LoadingDialog.dismiss()
                                if (code == 0) {
                                    val currentActivity = activity
                                    if (currentActivity != null) {
                                        // Success is broadcast so other screens listening for
                                        // ACTION_DEVICES_CHANGED can refresh their device lists.
                                        currentActivity.sendBroadcast(Intent(DoorbellApplication.ACTION_DEVICES_CHANGED))
                                    }
                                    Toast.makeText(
                                        activity,
                                        R.string.device_manage_transfer_success,
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        activity,
                                        R.string.device_share_add_failure,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            })
                        }
                    }
                })
        }
    }

    /**
     * email may hold several addresses joined by commas, as built by onDeleteClicked. Whatever
     * email holds, the local list drops the entries in selectedEmails. A failed call leaves the
     * list untouched and shows no message.
     */
    private fun removeShares(email: String) {
        val _activity = activity
        if (_activity != null) {
            DoorbellServerApi.getInstance().deleteShares(
                _activity, email,
                device.sn,
                object : ApiCallback {
                    override fun onResult(code: Int, result: Any?) {
                        val hostActivity = activity
                        if (hostActivity != null) {
                            hostActivity.runOnUiThread(Runnable {
                                LoadingDialog.dismiss()
                                if (code == 0) {
                                    // Uses equality to match entries, so only objects in
                                    // selectedEmails that are also in emailList are removed.
                                    emailList.removeAll(selectedEmails)
                                    shareEmailListAdapter.resetCounter()
                                    // When the last share is removed, the list is swapped for the
                                    // empty-state layout.
                                    if (emailList.size == 0) {
                                        showEmptyView()
                                    }
                                }
                            })
                        }
                    }
                })
        }
    }

    /**
     * Requests a share key for the device serial number. On success it opens ShareDeviceByQRCode
     * with a JSON payload and the device.
     */
    private fun requestQrCode(sn: String) {
        val _activity = activity
        if (_activity != null) {
            DoorbellServerApi.getInstance().getShareQrKey(_activity, sn, object : ApiCallback {
                override fun onResult(code: Int, result: Any?) {
                    activity?.runOnUiThread(Runnable {
                        LoadingDialog.dismiss()
                        if (code == 0) {
                            // A transport code of 0 only means a reply arrived. The body's own
                            // "resultCode" decides which branch runs, and a valid result also
                            // needs "content".
                            val resultObject = result as JSONObject
                            // resultObject 中包含错误码和错误信息
                            if (resultObject.has("resultCode")
                                && resultObject.getInt("resultCode") == 0
                                && resultObject.has("content")
                            ) {
                                try {
                                    val cont =
                                        resultObject.getJSONObject("content")
                                    val qrKey =
                                        cont.getString("qrKey")
                                    // The payload carries the server key under "qrkey" and this
                                    // app's id under "app_id", serialized to a string for the
                                    // "content" extra.
                                    val contentJson = JSONObject()
                                    contentJson.put("qrkey", qrKey)
                                    contentJson.put(
                                        "app_id",
                                        DoorbellApplication.getAppId()
                                    )
                                    val shareIntent = Intent(
                                        activity,
                                        ShareDeviceByQRCode::class.java
                                    )
                                    shareIntent.putExtra("content", contentJson.toString())
                                    shareIntent.putExtra("DEVICE_EXTRA", device)
                                    val hostActivity = activity
                                    hostActivity?.startActivity(shareIntent)
                                } catch (e: Exception) {
                                }
                            } else if (resultObject.optInt("resultCode") == 10006) {
                                val hostActivity = activity
                                if (hostActivity != null) {
                                    hostActivity.sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                                }
                            } else if (resultObject.optInt("resultCode") == -1) {
                                Toast.makeText(
                                    activity,
                                    resultObject.optString("msg"),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else if (resultObject.optInt("resultCode") == 10024) {
                                Toast.makeText(
                                    activity,
                                    R.string.shared_qrcode_fail,
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                Toast.makeText(
                                    activity,
                                    R.string.device_share_add_failure,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else {
                            Toast.makeText(activity, R.string.device_share_add_failure, Toast.LENGTH_LONG).show()
                        }
                    })
                }
            })
        }
    }

    /**
     * The view argument is not read. The request goes out for the current device at once.
     */
    private fun onShareQrcodeClicked(view: View) {
        requestQrCode(device.sn)
    }

    /**
     * Sharing by email happens in its own activity, which gets the device through the same
     * "DEVICE_EXTRA" key this fragment reads.
     */
    private fun onShareEmailClicked(view: View) {
        val shareIntent =
            Intent(activity, ShareDeviceByEmail::class.java)
        shareIntent.putExtra("DEVICE_EXTRA", device)
        startActivity(shareIntent)
    }

    private fun onDeleteClicked(view: View) {
        // This local variable shadows the emailList field and holds whatever the adapter returns,
        // which may be null.
        val emailList: List<ShareEmail>? =
            shareEmailListAdapter.getItems()
        selectedEmails.clear()
        if (emailList != null && emailList.size > 0) {
            for (sm in emailList) {
                if (sm.isChecked) {
                    selectedEmails.add(sm)
                }

            }
        }
        if (selectedEmails.size > 0) {
            val size = selectedEmails.size
            var emails = ""
            for (i in 0 until size) {
                emails += if (i != selectedEmails.size - 1) selectedEmails[i].email + "," else selectedEmails[i].email
            }
            LoadingDialog.show(activity, R.string.wait)
            removeShares(emails)
        }
    }

    /**
     * Shows the empty-state layout and hides the RecyclerView. hideEmptyView does the opposite.
     * Both need the view to exist, or requireView() throws.
     */
    fun showEmptyView() {
        requireView().findViewById<RelativeLayout>(R.id.share_empty_layout).visibility = (View.VISIBLE)
        requireView().findViewById<RecyclerView>(R.id.share_list).visibility = (View.GONE)
    }

    fun hideEmptyView() {
        requireView().findViewById<RelativeLayout>(R.id.share_empty_layout).visibility = (View.GONE)
        requireView().findViewById<RecyclerView>(R.id.share_list).visibility = (View.VISIBLE)
    }

    /**
     * Runs from onActivityCreated, so device and shareEmailListAdapter are set before onResume
     * uses them. The intent must carry a Device under "DEVICE_EXTRA", or the !! throws.
     */
    private fun initViews() {
        device =
            activity!!.intent.getParcelableExtra("DEVICE_EXTRA")!!
        // The device icon for the device's oem is used both while the image loads and when loading
        // imageUrl fails.
        val options = RequestOptions()
        options.placeholder(DoorbellApplication.getDeviceIcon(device.oem, false))
        options.error(DoorbellApplication.getDeviceIcon(device.oem, false))
        val hostActivity = activity!!
        Glide.with(hostActivity).load(
            device.imageUrl
        )
            .apply(options)
            .into(requireView().findViewById<ImageView>(R.id.main_device_img))
        // The row callback receives a position in emailList. A checked row becomes the only
        // selected entry and opens the removal prompt. An unchecked row opens the transfer prompt
        // for that email.
        shareEmailListAdapter = NumberedListAdapter(
            hostActivity,
            emailList
        ) { position ->
            if (emailList[position].isChecked) {
                selectedEmails.clear()
                selectedEmails.add(emailList[position])
                showConfirmDialog(
                    true,
                    emailList[position].email
                )
            } else {
                showConfirmDialog(
                    false,
                    emailList[position].email
                )
            }
        }
        layoutManager = LinearLayoutManager(hostActivity)
        requireView().findViewById<RecyclerView>(R.id.share_list).setLayoutManager(
            layoutManager!!
        )
        requireView().findViewById<RecyclerView>(R.id.share_list).setAdapter(shareEmailListAdapter)
        // Adds 8dp between rows, converted to pixels for this screen's density.
        requireView().findViewById<RecyclerView>(R.id.share_list).addItemDecoration(
            SpaceItemDecoration(
                DisplayUtils.dip2px(hostActivity, 8f)
            )
        )
        // The owner name shown is the stored login username. If none is stored, the layout's own
        // text stays.
        val loginName: String =
            PrefsUtils.getString(hostActivity, "login_username", "")
        if (!TextUtils.isEmpty(loginName)) {
            requireView().findViewById<TextView>(R.id.share_device_owner_name).setText(loginName)
        }

        requireView().findViewById<ImageButton>(R.id.share_qrcode_btn).setOnClickListener {
            this.onShareQrcodeClicked(requireView().findViewById<ImageButton>(R.id.share_qrcode_btn))
        }

        requireView().findViewById<ImageButton>(R.id.share_email_btn).setOnClickListener {
            this.onShareEmailClicked(requireView().findViewById<ImageButton>(R.id.share_email_btn))
        }

        requireView().findViewById<ImageButton>(R.id.btn_delete).setOnClickListener {
            this.onDeleteClicked(requireView().findViewById<ImageButton>(R.id.btn_delete))
        }

        layoutParams =
            requireView().findViewById<RelativeLayout>(R.id.top_views).layoutParams as RelativeLayout.LayoutParams

        // The full share list goes to TransferDeviceActivity along with the device, under
        // "EXTRA_SHARE_EMAIL_LIST".
        requireView().findViewById<ImageButton>(R.id.device_manage_transfer_views)
            .setOnClickListener {
            val transferIntent =
                Intent(activity, TransferDeviceActivity::class.java)
            transferIntent.putExtra("DEVICE_EXTRA", device)
            transferIntent.putExtra("EXTRA_SHARE_EMAIL_LIST",emailList)
                startActivity(transferIntent)
            }

        requireView().findViewById<Button>(R.id.transfer).setOnClickListener({
            val email: String =
                requireView().findViewById<EditText>(R.id.transfer_et).getText().toString().trim()
            if (!TextUtils.isEmpty(email)) {
                if (FileUtils.isValidEmail(email)) {
                    val userName: String =
                        PrefsUtils.getString(activity, "login_username", "")
                    if (!TextUtils.isEmpty(userName) && email.equals(userName, ignoreCase = true)) {
                        Toast.makeText(
                            activity,
                            R.string.device_manage_transfer_not_yourself,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        LoadingDialog.show(activity, R.string.wait)
                        transferDevice(email)
                    }
                } else {
                    Toast.makeText(
                        activity,
                        R.string.device_share_tips_valid_email_address,
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(
                    activity,
                    R.string.device_share_tips_input_email_address,
                    Toast.LENGTH_LONG
                ).show()
            }
        })

    }

    /**
     * Views are wired here rather than in onCreateView, after the layout has been inflated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }
override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated with a null parent, so the layout is not attached to container and its root
        // layout params are not taken from it.
        return inflater.inflate(R.layout.device_share, null)

    }



    /**
     * Runs on every return to the screen, so the share list and cached properties are fetched
     * again each time. device must already be set by initViews.
     */
    override fun onResume() {
        super.onResume()
        DoorbellServerApi.getInstance().getShareList(device.sn, activity!!, object : ApiCallback {
            override fun onResult(code: Int, result: Any?) {
                activity?.runOnUiThread {
                    LoadingDialog.dismiss()
                    // The empty state is shown first and hidden only once at least one entry has
                    // been parsed. An error code, a null result, an empty array or a parse failure
                    // all leave it showing.
                    showEmptyView()
                    if (code == 0
                        && result != null
                    ) {
                        try {
                            val jsonArray = result as JSONArray
                            // The old entries are cleared before parsing, so a reply that fails
                            // midway leaves only the entries parsed before the failure.
                            emailList.clear()
                            shareEmailListAdapter.resetCounter()
                            if (jsonArray.length() > 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val `object` = jsonArray.getJSONObject(i)
                                    val email = ShareEmail()
                                    email.email = `object`.getString("email")
                                    email.day = `object`.getString("day")
                                    // Every loaded entry starts checked, so a delete press with no
                                    // changes selects all of them.
                                    email.isChecked = true
                                    emailList.add(email)
                                }
                                hideEmptyView()
                                shareEmailListAdapter.resetCounter()
                            }
                        } catch (e: Exception) {
                        }

                    }

                }
            }
        })
        // Caches the device's properties for other settings screens. Each known field is stored
        // under "DEVICE_PIR_" + serial + field name, and the key is removed when the field is
        // absent. For example, serial "A1" with "nn_label": 2 stores 2 under
        // "DEVICE_PIR_A1nn_label".
        DoorbellServerApi.getInstance().getDeviceProperties(activity!!, device.sn, object : ApiCallback {
            override fun onResult(code: Int, result: Any?) {
                if (activity != null) {
                    // Only the dialog dismissal moves to the main thread. The preference writes
                    // below run on whichever thread delivers the callback.
                    activity!!.runOnUiThread(Runnable { LoadingDialog.dismiss() })
                }
                var jsonInfo: JSONObject? = null
                if (result != null) {
                    jsonInfo = result as JSONObject
                    try {
                        // A "properties" value that is not a JSON object throws JSONException
                        // here. The catch below then skips all the writes.
                        if (jsonInfo.has("properties") && jsonInfo.getJSONObject("properties") != null) {
                            val propertiesObject = jsonInfo.getJSONObject("properties")
                            // Without an activity there is no context for the stores, so nothing
                            // is saved.
                            if (activity == null) {
                                return
                            }
                            DeviceSettingsStore.saveProperties(
                                activity,
                                device.sn,
                                propertiesObject
                            )
                            if (propertiesObject.has("nn_sens")) {
                                val nnSens = propertiesObject.getInt("nn_sens")
                                PrefsUtils.putInt(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "nn_sens",
                                    nnSens
                                )
                            } else {
                                PrefsUtils.remove(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "nn_sens"
                                )
                            }
                            // "PIR" is stored under "DEVICE_PIR_" + serial with no suffix. When it
                            // is absent, the stored duration key for the same serial is removed
                            // too.
                            if (propertiesObject.has("PIR")) {
                                val PIR = propertiesObject.getInt("PIR")
                                PrefsUtils.putInt(activity, "DEVICE_PIR_" + device.sn, PIR)
                            } else {
                                PrefsUtils.remove(activity, "DEVICE_PIR_" + device.sn)
                                PrefsUtils.remove(
                                    activity,
                                    "DEVICE_PIR_DURATION_" + device.sn
                                )
                            }
                            if (propertiesObject.has("nn_sens")) {
                                val nnSens = propertiesObject.getInt("nn_sens")
                                PrefsUtils.putInt(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "nn_sens",
                                    nnSens
                                )
                            } else {
                                PrefsUtils.remove(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "nn_sens"
                                )
                            }
                            if (propertiesObject.has("c_night_mode")) {
                                val cNightMode = propertiesObject.getInt("c_night_mode")
                                PrefsUtils.putInt(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "c_night_mode",
                                    cNightMode
                                )
                            } else {
                                PrefsUtils.remove(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "c_night_mode"
                                )
                            }
                            if (propertiesObject.has("bs_track_mode")) {
                                val bsTrackMode = propertiesObject.getInt("bs_track_mode")
                                PrefsUtils.putInt(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "bs_track_mode",
                                    bsTrackMode
                                )
                            } else {
                                PrefsUtils.remove(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "bs_track_mode"
                                )
                            }
                            if (propertiesObject.has("nn_label")) {
                                val nnLabel = propertiesObject.getInt("nn_label")
                                PrefsUtils.putInt(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "nn_label",
                                    nnLabel
                                )
                            } else {
                                PrefsUtils.remove(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "nn_label"
                                )
                            }
                            // When the device reports no "motion_enable", devices whose oem counts
                            // as motion-detecting get a default of 1 and the rest have the key
                            // removed.
                            if (propertiesObject.has("motion_enable")) {
                                val motionEnable = propertiesObject.getInt("motion_enable")
                                PrefsUtils.putInt(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "motion_enable",
                                    motionEnable
                                )
                            } else {
                                val isDetectionMotion =
                                    DoorbellApplication.isDetectionMotionDevices(
                                        device.oem
                                    )
                                if (isDetectionMotion) {
                                    PrefsUtils.putInt(
                                        activity,
                                        "DEVICE_PIR_" + device.sn + "motion_enable",
                                        1
                                    )
                                } else {
                                    PrefsUtils.remove(
                                        activity,
                                        "DEVICE_PIR_" + device.sn + "motion_enable"
                                    )
                                }
                            }
                            if (propertiesObject.has("reverse_video")) {
                                val reverseVideo = propertiesObject.getInt("reverse_video")
                                PrefsUtils.putInt(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "reverse_video",
                                    reverseVideo
                                )
                            } else {
                                PrefsUtils.remove(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "reverse_video"
                                )
                            }
                            // A value that cannot be read as an int throws JSONException. Keys
                            // after that point keep their earlier stored values, while keys
                            // already handled in this pass stay updated.
                            if (propertiesObject.has("guard_position")) {
                                val guardPosition = propertiesObject.getInt("guard_position")
                                PrefsUtils.putInt(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "guard_position",
                                    guardPosition
                                )
                            } else {
                                PrefsUtils.remove(
                                    activity,
                                    "DEVICE_PIR_" + device.sn + "guard_position"
                                )
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })



    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

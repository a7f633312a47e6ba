/*
 * Runs a firmware upgrade request for one device and finishes the screen when the device reports
 * the download. Construction stores the activity and device and registers StateReceive at once, so
 * unregisterStateReceiver has to be called before the activity goes away. Device-list broadcasts
 * copy status and mode into mDevice, and startUpgrade checks those values before asking the server
 * for upgrade info. A complete answer is reported through DeviceApi and kept app-wide as JSON. A
 * later OTA-download broadcast for the same serial closes the loading dialog, broadcasts
 * DEVICE_PROPERTIES_FINISH and finishes the activity.
 */
package com.dravivia.doorbell.sth.presenter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.widget.Toast

import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.api.DeviceApi
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.LoadingDialog

import org.json.JSONException
import org.json.JSONObject

class UpgradeSDCardToCloudStoragePresenter(context: Activity, device: Device) {
    lateinit var stateReceiver: StateReceive
    lateinit var mDevice: Device
    lateinit var mContext: Activity
    /**
     * Called from init, so the receiver is live as soon as the presenter exists.
     */
    fun registerStateReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_LIST)
        intentFilter.addAction(DoorbellApplication.ACTION_OTA_DOWNLOAD)
        mContext.registerReceiver(stateReceiver, intentFilter)
    }

    /**
     * The four values are written into one JSON object string in DoorbellApplication.upgradeInfo,
     * replacing any earlier value.
     */
    @Throws(JSONException::class)
    fun saveUpgradeInfo(
            deviceSN: String,
            downloadUrl: String,
            mcuVer: String,
            firmwareVer: String
    ) {
        val json = JSONObject()
        json.put("deviceSN", deviceSN)
        json.put("downloadUrl", downloadUrl)
        json.put("mcuVer", mcuVer)
        json.put("firmwareVer", firmwareVer)
        DoorbellApplication.upgradeInfo = json.toString()
    }

    inner class StateReceive : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent makes the !! throw inside onReceive.
            if (intent!!.action == DoorbellApplication.ACTION_DEVICE_LIST) {
                val devices = intent.getParcelableArrayListExtra<Device>("devices")
                val cmd = intent.getStringExtra("cmd")
                // If the "devices" extra is absent, the list is null and the !! throws.
                if (devices!!.size > 0) {
                    for (i in 0 until devices.size) {
                        val d = devices[i]
                        // Matching uses Device equality. Only status and mode are copied, so
                        // mDevice stays the same object the presenter was built with.
                        if (mDevice == d) {
                            mDevice.status = d.status
                            mDevice.mode = d.mode
                            Logger.log(">>>>>", "mDevice.status=" + mDevice.status + "--mDevice.mode=" + mDevice.mode)
                        }
                    }
                }
            } else if (intent.action == DoorbellApplication.ACTION_OTA_DOWNLOAD) {
                // Only the "udid" extra decides the match, by comparison with mDevice.sn.
                val sn = intent.getStringExtra("udid")
                val mode = intent.getIntExtra("mode", 0)
                if (mDevice.sn.equals(sn)) {
                    LoadingDialog.dismiss()
                    // The finish broadcast goes out before finish(), and both run on the UI
                    // thread.
                    mContext.runOnUiThread {
                        val intent = Intent("DEVICE_PROPERTIES_FINISH")
                        mContext.sendBroadcast(intent)
                        mContext.finish()
                    }
                }
            }
        }
    }

    fun unregisterStateReceiver() {
        if (stateReceiver != null) {
            mContext.unregisterReceiver(stateReceiver)
        }
    }

    fun startUpgrade(deviceSN: String) {
        // The upgrade proceeds only when status is 2 and mode is 3, as last set at construction or
        // by a device-list broadcast. For example, status 2 with mode 1 shows the toast and
        // returns with no network call and no loading dialog.
        if (mDevice.status != 2 || mDevice.mode != 3) {
            Toast.makeText(mContext, R.string.msg_you_can_not_upgrade_at_this_time, Toast.LENGTH_LONG).show()
            return
        }
        // Once upgrade info is reported, the dialog is closed by the properties broadcast, not by this callback.
        LoadingDialog.show(mContext, R.string.loading)
        DoorbellServerApi.getInstance().requestUpgradeInfo(mContext, deviceSN, object : ApiCallback {
            override fun onResult(code: Int, response: Any?) {
                // Code 0 takes the parsing path. Any other code dismisses the dialog and shows the
                // error toast.
                if (code == 0) {
                    try {
                        // A response that is not a JSONObject throws ClassCastException, which the
                        // catch below handles.
                        val json = response as JSONObject
                        // A response without "content" only closes the loading dialog.
                        if (json.has("content")) {
                            val content = json.getJSONObject("content")
                            val mcuVer = content.getString("mcu_ver")
                            val firmwareVer = content.getString("firmware_ver")
                            val downloadUrl = content.getString("download_url")
                            // A session id missing from prefs falls back to the supplied default
                            // and is checked with the other values below.
                            val sessionId = PrefsUtils.getString(mContext, "session_id", "")
                            // If any of the four values is empty, the dialog is only dismissed: no
                            // toast is shown and nothing is reported or saved.
                            if (TextUtils.isEmpty(mcuVer) ||
                                    TextUtils.isEmpty(firmwareVer) ||
                                    TextUtils.isEmpty(downloadUrl) ||
                                    TextUtils.isEmpty(sessionId)) {
                                mContext.runOnUiThread { LoadingDialog.dismiss() }
                                return
                            }
                            // The report is sent before the info is saved locally. The loading
                            // dialog is left open on this path.
                            DeviceApi.reportUpgradeInfo(mDevice.sn, "firmware", "1.0.0", downloadUrl, sessionId, mcuVer, firmwareVer)
                            saveUpgradeInfo(mDevice.sn, downloadUrl, mcuVer, firmwareVer)
                        } else {
                            mContext.runOnUiThread { LoadingDialog.dismiss() }
                        }
                    } catch (e: Exception) {
                        mContext.runOnUiThread(Runnable {
                            LoadingDialog.dismiss()
                            Toast.makeText(mContext, 2131821362, Toast.LENGTH_LONG).show()
                        })
                    }
                } else {
                    mContext.runOnUiThread {
                        LoadingDialog.dismiss()
                        Toast.makeText(mContext, 2131821362, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * The init block runs at construction, so the receiver is registered before any method can be
     * called.
     */
    init {
        mContext = context
        mDevice = device
        stateReceiver = StateReceive()
        registerStateReceiver()
    }
}

/*
 * Runs the move of one device from SD-card storage to cloud storage for an Activity. The
 * constructor registers a receiver for device status and mode broadcasts. Status broadcasts copy
 * status and mode into mDevice, and startUpgrade goes ahead only when those copied values are
 * status 2 and mode 3. startUpgrade fetches version data through RequestManager, sends a firmware
 * upgrade through CloudApi, and records the details in DoorbellApplication.upgradeInfo. A later
 * mode broadcast for the same device dismisses the loading dialog and finishes the activity. The
 * owner must call unregisterStateReceiver before the activity is destroyed, or the registration
 * leaks.
 */
package com.dravivia.doorbell.presenter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.widget.Toast
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.api.CloudApi
import com.dravivia.doorbell.common.Logger
import com.dravivia.doorbell.common.Preferences
import com.dravivia.doorbell.widget.LoadingDialog
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import org.json.JSONObject

class UpgradeSDCardToCloudStoragePresenter(context: Activity, device: Device) {
    /**
     * It is an inner class so it can read and update the presenter's mDevice and mContext.
     */
    inner class StateReceive: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if(intent!!.action == DoorbellApplication.DEVICE_STATUS_ACTION) {
                val devices: ArrayList<Device> = intent.getParcelableArrayListExtra("devices")
                intent.getStringExtra("cmd")
                if (devices != null && devices.size > 0) {
                    for (i in devices.indices) {
                        val device = devices[i]
                        // The match uses Device.equals, and only status and mode are copied. For
                        // example, an equal device with status 2 and mode 3 in the list lets the
                        // next startUpgrade call proceed.
                        if (mDevice == device) {
                            mDevice.status = device.status
                            mDevice.mode = device.mode
                            Logger.d(">>>>>","mDevice.status="+mDevice.status+"--mDevice.mode="+mDevice.mode)
                        }
                    }
                }
            } else if (intent.action == DoorbellApplication.DEVICE_MODE_ACTION) {
                val udid = intent.getStringExtra("udid")
                intent.getIntExtra("mode", 0)
                // Any mode broadcast whose udid equals mDevice.sn ends the flow, whatever mode it
                // carries.
                if (mDevice.sn == udid) {
                    LoadingDialog.dismiss()
                    mContext.runOnUiThread {
                        mContext.sendBroadcast(Intent("DEVICE_PROPERTIES_FINISH"))
                        mContext.finish()
                    }
                }
            }
        }
    }

    /**
     * init assigns all three before calling registerStateReceiver, which reads mContext and
     * stateReceiver, so that order must stay.
     */
    lateinit var stateReceiver: StateReceive
    lateinit var mContext: Activity
    lateinit var mDevice: Device
    init {
        mContext = context
        mDevice = device
        stateReceiver = StateReceive()
        registerStateReceiver()
    }

    fun registerStateReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DoorbellApplication.DEVICE_STATUS_ACTION) // 设备状态改变广播
        intentFilter.addAction(DoorbellApplication.DEVICE_MODE_ACTION)
        mContext.registerReceiver(stateReceiver, intentFilter)
    }

    /**
     * The JSON string is held in a static on DoorbellApplication, and each call overwrites the
     * previous value.
     */
    fun saveUpgradeInfo(deviceSN: String, downloadUrl: String, mcuVer: String, firmwareVer: String) {
        val data = JSONObject()
        data.put("deviceSN", deviceSN)
        data.put("downloadUrl", downloadUrl)
        data.put("mcuVer", mcuVer)
        data.put("firmwareVer", firmwareVer)
        DoorbellApplication.upgradeInfo = data.toString()
    }

    /**
     * Call this once. Calling unregisterReceiver for a receiver that is not registered throws
     * IllegalArgumentException.
     */
    fun unregisterStateReceiver() {
        if (stateReceiver != null) {
            mContext.unregisterReceiver(stateReceiver)
        }
    }

    /**
     * The version request uses deviceSN, while CloudApi and saveUpgradeInfo use mDevice.sn. If the
     * gate fails, only a toast appears and no request is sent.
     */
    fun startUpgrade(deviceSN: String) {
        if (mDevice.status == 2 && mDevice.mode == 3) {
            LoadingDialog.show(mContext, 2131755336)
            // Every failure path dismisses the dialog and shows the same toast. On success the
            // dialog stays open until the mode broadcast for this device arrives.
            RequestManager.getInstance().upgradeSDCardToCloudStorage(mContext, deviceSN, object : RequestCallBack {
                override fun onResult(result: Int, obj: Any?) {
                    if (result == 0) {
                        try {
                            // A result that is not a JSONObject throws ClassCastException, and a
                            // missing key makes getString throw JSONException. Both are caught
                            // below.
                            val data = obj as JSONObject
                            if (data.has("content")) {
                                val content = data.getJSONObject("content")
                                val mcuVer = content.getString("mcu_ver")
                                val firmwareVer = content.getString("firmware_ver")
                                val downloadUrl = content.getString("download_url")
                                // The session id falls back to an empty string, which fails the
                                // check below.
                                val sessionId = Preferences.getString(mContext, "session_id", "")

                                // TextUtils.isEmpty treats null as empty, so all four values must
                                // be present and non-empty.
                                if (!TextUtils.isEmpty(mcuVer) && !TextUtils.isEmpty(firmwareVer) && !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(sessionId)) {
                                    CloudApi.upgradeFirmware(mDevice.sn, "firmware",
                                        "1.0.0",
                                        downloadUrl,
                                        sessionId,
                                        mcuVer,
                                        firmwareVer
                                    )
                                    saveUpgradeInfo(mDevice.sn, downloadUrl, mcuVer, firmwareVer)
                                } else {
                                    mContext.runOnUiThread {
                                        LoadingDialog.dismiss()
                                        Toast.makeText(mContext, 2131755587, Toast.LENGTH_LONG).show()
                                    }
                                }
                            } else {
                                mContext.runOnUiThread {
                                    LoadingDialog.dismiss()
                                    Toast.makeText(mContext, 2131755587, Toast.LENGTH_LONG).show()
                                }
                            }
                        } catch (e: Exception) {
                            mContext.runOnUiThread {
                                LoadingDialog.dismiss()
                                Toast.makeText(mContext, 2131755587, Toast.LENGTH_LONG).show()
                            }
                        }
                    } else {
                        mContext.runOnUiThread{
                            LoadingDialog.dismiss()
                            Toast.makeText(mContext, 2131755587, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            })
        } else {
            // This toast runs on the caller's thread, so startUpgrade must be called from a thread
            // with a Looper, normally the main one.
            Toast.makeText(mContext, 2131755197, Toast.LENGTH_LONG).show()
        }
    }
}

/*
 * Fetches the service queue of one device from the doorbell server and parses it into PurchaseItem
 * entries. onCreate sets the layout and calls loadQueue. loadQueue sets the title and back button,
 * reads the Device from the intent and requests queue info using its serial number. The
 * asynchronous callback reads top-level fields and an optional queue array, then appends one item
 * per array entry to queueItems.
 */
package com.dravivia.doorbell.pay

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import com.dravivia.doorbell.R
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.pay.inapp.PurchaseItem
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.Logger
import org.json.JSONObject

class PurchaseUsedActivity : BaseActivity(){
    lateinit var mDevice: Device
    /**
     * Only appended to by the callback and never cleared.
     */
    val queueItems: MutableList<PurchaseItem> = mutableListOf()

    fun loadQueue() {
        val title = findViewById<TextView>(R.id.activity_title)
        title.text = getText(R.string.my_services)

        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { finish() }

        // Throws if the "DEVICE_EXTRA" extra is missing or is not a Device.
        mDevice = this.getIntent().getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device

        val doorbellServerApi: DoorbellServerApi = DoorbellServerApi.getInstance()
        val deviceId = mDevice.sn

        doorbellServerApi.requestQueueInfo(
            this,
            deviceId,
            object: ApiCallback {
                override fun onResult(responseCode: Int, data: Any?) {
                    // A code of -1 returns at once, so nothing is added.
                    if (responseCode == -1) return
                    try {
                        // If data is not a JSONObject, the cast throws and the catch below logs
                        // it.
                        val objApiResp = data as JSONObject

                        // If any of these five keys is missing, getString or getInt throws, and
                        // the queue is never read.
                        val currentService = objApiResp.getString("info")
                        val isFreeTrial = objApiResp.getInt("is_free")
                        val remainDays = objApiResp.getInt("left_days")
                        val cycleDays = objApiResp.getInt("cycle_days")
                        val serviceDays = objApiResp.getInt("service_days")

                        // The queue key is optional; when it is absent or the array is empty,
                        // queueItems stays unchanged.
                        if (objApiResp.has("queue")) {
                            val queueArray = objApiResp.getJSONArray("queue")
                            if (queueArray != null && queueArray.length() > 0) {
                                for (i in 0 until queueArray.length()) {
                                    // Maps entry keys onto PurchaseItem fields one to one: info to
                                    // orderNumber, cycle_days to quantity, service_days to status,
                                    // start_time to productId, end_time to signature, os_pay_id to
                                    // purchaseToken.
                                    var item = PurchaseItem()
                                    val joForSkuToBeUsed = queueArray.get(i) as JSONObject
                                    item.orderNumber = joForSkuToBeUsed.getString("info")
                                    item.quantity = joForSkuToBeUsed.getInt("cycle_days")
                                    item.status = joForSkuToBeUsed.getInt("service_days")
                                    item.productId = joForSkuToBeUsed.getString("start_time")
                                    item.signature = joForSkuToBeUsed.getString("end_time")
                                    item.purchaseToken = joForSkuToBeUsed.getString("os_pay_id")
                                    // A bad entry throws and stops the loop, keeping the items
                                    // added before it; if entry 2 of 4 lacks end_time, two items
                                    // remain.
                                    queueItems.add(item)
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        Logger.log(">>>log", ex.message)
                    }
                }

            }
        )


    }

    /**
     * The layout must be set before loadQueue looks up the title and back button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().decorView
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        setContentView(R.layout.sok_purchse_used)

        loadQueue()
    }
}

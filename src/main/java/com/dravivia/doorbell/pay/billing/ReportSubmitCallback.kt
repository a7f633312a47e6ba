/*
 * Receives the result of an order-submit request and appends a failure or success suffix to the
 * shared message. When purchaseManager.checkingOrders is set, it logs that message and broadcasts
 * "DEVICE_REPORT_HISTORY" so the history flow can continue. Otherwise it shows the message in a
 * dialog. Only on success, with resultCode exactly 0 in the JSON reply, are both the stored start
 * order and the stored press order for orderId cleared.
 */
package com.dravivia.doorbell.pay.billing

import android.content.Intent
import app.net.callback.ApiCallback
import com.dravivia.doorbell.widget.DeviceInfo
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class ReportSubmitCallback(
    private val messageRef: Ref.ObjectRef<String>,
    private val purchaseManager: PurchaseManager,
    private val orderId: String
) :
    ApiCallback {
    override fun onResult(i: Int, obj: Any?) {
        if (i == -1) {
            messageRef.element = messageRef.element + "失败"
            if (purchaseManager.checkingOrders) {
                purchaseManager.logMessage = purchaseManager.logMessage + "\n" + messageRef.element
                val intent = Intent()
                intent.action = "DEVICE_REPORT_HISTORY"
                purchaseManager.context.sendBroadcast(intent)
            } else {
                DeviceInfo.showDialog(
                    purchaseManager.context, messageRef.element,
                    purchaseManager.device!!.deviceId
                )
            }
        } else {
            messageRef.element = messageRef.element + "成功"
            if (purchaseManager.checkingOrders) {
                purchaseManager.logMessage = purchaseManager.logMessage + "\n" + messageRef.element
                val intent = Intent()
                intent.action = "DEVICE_REPORT_HISTORY"
                purchaseManager.context.sendBroadcast(intent)
            } else {
                DeviceInfo.showDialog(
                    purchaseManager.context,
                    messageRef.element, purchaseManager.device!!.deviceId
                )
            }
            // Parsing happens after the user-facing notice, so a bad reply changes nothing stored,
            // and its exception is swallowed.
            try {
                val jSONObject = obj as JSONObject
                val result = if (jSONObject.has("resultCode"))
                    jSONObject.getInt("resultCode")
                else -1
                // A missing resultCode becomes -1 and, like any non-zero code, keeps both stored
                // orders.
                if (result == 0) {
                    purchaseManager.clearLastStartOrder(purchaseManager.context, orderId)
                    purchaseManager.clearLastPressOrder(purchaseManager.context, orderId)
                }
            } catch (e: Exception) {
            }
        }
    }
}

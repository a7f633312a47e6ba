/*
 * Receives the result of an order-report request and appends a failure or success suffix to a
 * message shared through Ref.ObjectRef, so the caller's string changes too. It shows that message
 * in a dialog. When the call succeeds, it reads the JSON reply: resultCode 0 with a non-empty
 * content array clears the stored press order. An empty content array instead triggers another
 * reportRetryOrder with the same order, token and sku.
 */
package com.dravivia.doorbell.pay.billing

import app.net.callback.ApiCallback
import com.dravivia.doorbell.widget.DeviceInfo
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class ReportResultCallback(
    private val messageRef: Ref.ObjectRef<String>,
    private val purchaseManager: PurchaseManager,
    private val orderId: String,
    private val purchaseToken: String,
    private val sku: String
) : ApiCallback {
    override fun onResult(i: Int, obj: Any?) {
        // An onResult code of -1 is the failure case; any other value is treated as success.
        if (i == -1) {
            messageRef.element = messageRef.element + "失败"
            DeviceInfo.showDialog(purchaseManager.context, messageRef.element,
                purchaseManager.device!!.deviceId)
        } else {
            try {
                messageRef.element = messageRef.element + "成功"
                DeviceInfo.showDialog(purchaseManager.context, messageRef.element,
                    purchaseManager.device!!.deviceId)
                // The dialog is already shown before this point; a reply that is not a JSONObject,
                // or a parse error, is swallowed and leaves the stored order untouched.
                val jSONObject = obj as JSONObject
                val result = if (jSONObject.has("resultCode"))
                    jSONObject.getInt("resultCode")
                else -1
                if (result == 0 && jSONObject.has("content")) {
                    if ((jSONObject["content"] as JSONArray).length() > 0) {
                        purchaseManager.clearLastPressOrder(purchaseManager.context, orderId)
                    } else {
                        // Each empty reply issues another report, and this class sets no limit on
                        // how often that repeats.
                        purchaseManager.reportRetryOrder(orderId, purchaseToken, sku)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}

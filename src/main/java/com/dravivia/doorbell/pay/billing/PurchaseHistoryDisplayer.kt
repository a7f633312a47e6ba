/*
 * Handles the Play Billing purchase-history reply by matching each local PurchaseInfo to a history
 * record whose productId equals its sku. For the first matching record of each PurchaseInfo, it
 * passes that PurchaseInfo's deviceSN, plus the record's token and productId, to
 * purchaseManager.checkOrderReported. If no record matched any PurchaseInfo, or there was nothing
 * to compare, it builds a message. That message goes to purchaseManager.logMessage while
 * checkingOrders is set, and otherwise to a dialog. billingResult is never inspected.
 */
package com.dravivia.doorbell.pay.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.dravivia.doorbell.model.PurchaseInfo
import com.dravivia.doorbell.widget.DeviceInfo
import org.json.JSONObject

class PurchaseHistoryDisplayer(val purchaseInfos: List<PurchaseInfo>?, val purchaseManager: PurchaseManager) : PurchaseHistoryResponseListener {
    override fun onPurchaseHistoryResponse(billingResult: BillingResult, list: MutableList<PurchaseHistoryRecord>?) {
        // A non-null but empty history list still enters this branch and ends in the "no matching
        // order" message, while a null list or null or empty purchaseInfos goes to the else
        // branch.
        if (list != null && purchaseInfos != null && purchaseInfos.size > 0) {
            var foundGoogleInApp = false
            val orderIds = StringBuffer()
            val googleSkus = StringBuffer()
            for (pe in purchaseInfos) {
                // Keys are concatenated with no separator between entries, e.g. "A_x" then "B_y"
                // gives "A_xB_y"; a null field is appended as "null".
                orderIds.append(pe.deviceSN)
                orderIds.append("_")
                orderIds.append(pe.sku)
                for (ph in list) {
                    val json = ph.originalJson
                    // Because this test sits inside the record loop, an entry with a null deviceSN
                    // or sku skips every record and only shows up in orderIds.
                    if (pe.deviceSN == null || pe.sku == null) {
                        continue
                    }
                    // A malformed originalJson makes JSONObject throw, and nothing here catches
                    // it.
                    val obj = JSONObject(json)
                    if (obj.has("productId") && obj.has("purchaseToken")) {
                        val product = obj["productId"]
                        val purchaseToken = obj["purchaseToken"]
                        // Every productId examined is collected, so records are listed again for
                        // each PurchaseInfo, up to the point where that entry breaks.
                        googleSkus.append(product)
                        if (product !== null && purchaseToken !== null) {
                            // sku is compared by equals with the raw JSON value, which matches
                            // when the productId was stored as a JSON string.
                            if (pe.sku == product) {
                                purchaseManager.checkOrderReported(
                                    pe.deviceSN,
                                    purchaseToken.toString(),
                                    product.toString()
                                )
                                // The flag is shared by all entries, so one match anywhere
                                // suppresses the message for the whole response.
                                foundGoogleInApp = true
                                break
                            }
                        }
                    }
                }
            }
            if (!foundGoogleInApp) {
                val info =
                    "从google查到了，但是没有匹配的订单号:$orderIds,$googleSkus"
                if (purchaseManager.checkingOrders) {
                    purchaseManager.logMessage += "\n" + info
                } else {
                    DeviceInfo.showDialog(
                        purchaseManager.context,
                        info,
                        purchaseManager.device!!.deviceId
                    )
                }
            }
        } else {
            val info = "没有从google查到数据"
            if (purchaseManager.checkingOrders) {
                purchaseManager.logMessage += "\n$info"
            } else {
                DeviceInfo.showDialog(
                    purchaseManager.context,
                    info, purchaseManager.device!!.deviceId
                )
            }
        }
    }
}

/*
 * Handles a purchase-history reply for orders that still need reporting, using the same
 * sku-to-productId matching as the displayer. On each first match it resets a fresh Device that
 * carries only the deviceSN, re-reports the order through purchaseManager.reportRetryOrder and
 * logs the product. After the loop it appends a summary to purchaseManager.logMessage whether or
 * not anything matched. Every path ends by broadcasting "DEVICE_REPORT_HISTORY", so a receiver
 * hears exactly once per response.
 */
package com.dravivia.doorbell.pay.billing

import android.content.Intent
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.PurchaseInfo
import org.json.JSONObject

class PurchaseHistoryReporter(
    val purchaseInfos: List<PurchaseInfo>?,
    val purchaseManager: PurchaseManager
):PurchaseHistoryResponseListener {
    override fun onPurchaseHistoryResponse(billingResult: BillingResult, list: MutableList<PurchaseHistoryRecord>?) {
        if (list != null && purchaseInfos != null && purchaseInfos.size > 0) {
            val orderIds = StringBuffer()
            val googleSkus = StringBuffer()
            for (pe in purchaseInfos) {
                orderIds.append(pe.deviceSN)
                orderIds.append("_")
                orderIds.append(pe.sku)
                // "!!" is appended after each entry and again for each record holding both keys,
                // e.g. one entry "A_x" and two such records give "A_x!!!!!!".
                orderIds.append("!!")
                for (ph in list) {
                    val json = ph.originalJson
                    if (pe.deviceSN == null || pe.sku == null) {
                        continue
                    }
                    val obj = JSONObject(json)
                    if (obj.has("productId") && obj.has("purchaseToken")) {
                        val product = obj["productId"]
                        val purchaseToken = obj["purchaseToken"]
                        googleSkus.append(product)
                        orderIds.append("!!")
                        if (product !== null && purchaseToken !== null) {
                            if (pe.sku == product) {
                                // resetDevice runs before reportRetryOrder; an exception from
                                // either is swallowed, and the success log line below is still
                                // written.
                                try {
                                    val device = Device()
                                    device.setDeviceSN(pe.deviceSN)
                                    purchaseManager.resetDevice(device)
                                    purchaseManager.reportRetryOrder(
                                        pe.deviceSN,
                                        purchaseToken.toString(),
                                        product.toString()
                                    )
                                } catch (ex: Exception) {
                                }
                                val info = "有没有上报的订单，从google查到了，并且上报了" + pe.deviceSN + ",产品ID:" + product
                                purchaseManager.logMessage += "\n" + info
                                // Only the scan of records for this entry stops; later
                                // PurchaseInfo entries are still matched.
                                break
                            }
                        }
                    }
                }
            }
            // This line is reached after the loop in every non-null case, including when matches
            // were reported above.
            val info = "有没有上报的订单，从google查到了，但是没有匹配的订单号:$orderIds,$googleSkus";
            purchaseManager.logMessage += "\n" + info
            val intent2 = Intent()
            intent2.action = "DEVICE_REPORT_HISTORY"
            purchaseManager.context.sendBroadcast(intent2)
        } else {
            purchaseManager.logMessage += "\n有没有上报的订单，但是没有从google查到"
            val intent2 = Intent()
            intent2.action = "DEVICE_REPORT_HISTORY"
            purchaseManager.context.sendBroadcast(intent2)
        }
    }
}

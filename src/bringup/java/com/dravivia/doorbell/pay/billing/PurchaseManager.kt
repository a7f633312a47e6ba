// Bring-up placeholder: PurchaseManager comes into the build with its own issue.
package com.dravivia.doorbell.pay.billing

import android.app.Activity
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.PurchaseInfo

class PurchaseManager {
    var logMessage: String = ""

    fun getLastPressOrders(context: Activity, list: List<Device>): List<PurchaseInfo>? = null

    fun getLastStartOrders(context: Activity, list: List<Device>): List<PurchaseInfo>? = null

    fun checkUnconfirmedOrders(context: Activity, list: List<PurchaseInfo>) {
    }

    fun reconcileUnconfirmedOrders(context: Activity, list: List<PurchaseInfo>) {
    }

    fun reconnectBillingClient(context: Activity) {
    }
}

// Bring-up placeholder: PurchaseManager comes into the build with its own issue.
package com.dravivia.doorbell.pay.billing

import android.app.Activity
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.PurchaseInfo
import com.dravivia.doorbell.pay.EkenSkuDetail
import java.util.Objects

class PurchaseManager {
    interface QuerySkuCallback {
        fun onServiceInfoUpdated(currentPurchaseInfo: String, isFree: Int, leftDays: Int, cycleDays: Int, serviceDays: Int)
        fun onPurchaseResult(code: Int, list: MutableList<EkenSkuDetail>?)
        fun onSkuDetailsLoaded(code: Int, list: MutableList<EkenSkuDetail>?)
        fun onProductsLoaded(list: MutableList<EkenSkuDetail>)
        fun onPopupConfig(interval: Int, total: Int)
    }

    interface PayResultCallback {
        fun onPayResult(code: Int, result: Objects?)
    }

    var device: Device? = null

    fun startCloudStorageQuery(context: Activity, querySkuDetailCallBack: QuerySkuCallback, payResultCallBack: PayResultCallback) {
    }

    fun endConnection() {
    }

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

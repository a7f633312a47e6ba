/*
 * Sells device service plans through Play Billing. attach() asks the doorbell server for the
 * device's current service, its queued service periods and the plans on offer, then builds a
 * billing client and looks up SkuDetails for those plans, reporting each stage through
 * QuerySkuDetailCallBack. A purchase made with launchBillingFlow comes back through the
 * PurchasesUpdatedListener and is verified on the server. It is then saved in preferences as
 * unconfirmed and consumed, and a non-negative consume result clears the saved record and
 * broadcasts a device-list refresh. resumePendingOrder and queryPurchaseHistory pick up orders
 * that stopped partway through that chain. setDevice must run before attach, and every billing
 * call needs the client that initBillingClient builds.
 */
package com.dravivia.doorbell.pay.billing

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.dravivia.doorbell.R
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.PurchaseInfo
import com.dravivia.doorbell.pay.inapp.PurchaseItem
import com.dravivia.doorbell.pay.inapp.SkuDetailItem
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.LoadingDialog
import com.dravivia.doorbell.widget.LoadingDialog2
import org.json.JSONObject
import java.util.Objects

class DevicesPresenter {
    /**
     * Plans offered by the server, rebuilt on each queryPurchaseInfo reply; querySkuDetails later
     * attaches matching SkuDetails to these same objects and passes this list itself to
     * onPurchases.
     */
    val purchases: MutableList<SkuDetailItem> = mutableListOf()
    /**
     * Service periods queued after the current one, cleared and refilled from curr_service.queue
     * on each server reply.
     */
    val queue: MutableList<PurchaseItem> = mutableListOf()
    /**
     * Built only in initBillingClient, which runs only after the server returns at least one plan;
     * using launchBillingFlow, queryPurchaseHistory or consumePurchase before then throws because
     * the property is uninitialized.
     */
    private lateinit var billingClient: BillingClient
    private lateinit var purchasesUpdatedListener: PurchasesUpdatedListener

    private lateinit var context: Activity
    private lateinit var device: Device
    private lateinit var querySkuDetailCallBack: QuerySkuDetailCallBack
    private lateinit var payResultCallBack: PayResultCallBack

    /**
     * Set together with the four counters below only when the reply contains curr_service;
     * otherwise the counters keep earlier values (zero at start) and this property stays
     * uninitialized.
     */
    private lateinit var currentPurchaseInfo: String
    private var isFree = 0
    private var cycleDays = 0
    private var leftDays = 0
    private var serviceDays = 0

    // 用户下单
    fun launchBillingFlow(activity: Activity?, skuDetails: SkuDetails?) {
        // Both arguments are force-unwrapped, so a null activity or skuDetails throws before any
        // billing call. The returned code only tells whether the flow could start; the purchase
        // outcome arrives later in purchasesUpdatedListener.
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build()
        val responseCode = billingClient.launchBillingFlow(activity!!, flowParams).responseCode
        // Listed failure codes are shown by name as a long toast on the attached activity, not on
        // the activity passed in; OK and codes not listed are only logged.
        when (responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Toast.makeText(context, "USER_CANCELED", Toast.LENGTH_LONG).show()
            }
            BillingClient.BillingResponseCode.ERROR -> {
                Toast.makeText(context, "ERROR", Toast.LENGTH_LONG).show()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Toast.makeText(context, "BILLING_UNAVAILABLE", Toast.LENGTH_LONG).show()
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                Toast.makeText(context, "ITEM_UNAVAILABLE", Toast.LENGTH_LONG).show()
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Toast.makeText(context, "ITEM_ALREADY_OWNED", Toast.LENGTH_LONG).show()
            }
        }
        Logger.log("DevicesPresenter", "responseCode=" + responseCode)
    }

    /** 如果当前设备拥有未被确认的服务，那么立即开始确认未确认的订单**/
    fun resumePendingOrder() {
        val info = loadUnconfirmedOrder(context)
        info?.let {
            // Within this class the record is written only with PENDING, after the server has
            // accepted the order, so that branch just consumes; a stored PURCHASED state goes
            // through server verification first.
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                startVerification(it.orderID!!, it.purchaseToken!!, it.packageName!!, it.sku!!)
            } else if (it.purchaseState == Purchase.PurchaseState.PENDING) {
                consumePurchase(it.purchaseToken!!)
            }
        }
    }

    // 查询已有的购买，处理其中未确认且处于待处理状态的订单
    fun queryPurchaseHistory(skuType: String) {
        // The billing result code is not checked, and an empty list does nothing. Only purchases
        // that are both unacknowledged and still PENDING are passed on, so PURCHASED ones returned
        // here are left alone.
        billingClient.queryPurchasesAsync(skuType
        ) { billingResult: BillingResult, purchases1: List<Purchase> ->
            if (purchases1.size > 0) {
                for (purchase in purchases1) {
                    if (!purchase.isAcknowledged && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                        processPurchase(purchase)
                    }
                }
            }
        }
    }

    // 开始服务端验证
    private fun startVerification(orderID: String, purchaseToken: String, packageName: String, sku: String ) {
        val validator = DoorbellServerApi.getInstance()
        // Server callback code -1 means the request failed; any other code is treated as a reply
        // whose JSON resultCode decides the outcome, with 0 meaning verified and a missing key
        // counting as -1.
        validator.verifyPurchase(
            context,
            device.sn,
            orderID,
            purchaseToken,
            packageName,
            sku,
        ) { code: Int, data: Any? ->
            if (code == -1) {
                context.runOnUiThread {
                    LoadingDialog.dismiss()
                    Toast.makeText(context, R.string.client_query_order_status_fail, Toast.LENGTH_LONG).show()
                }
                return@verifyPurchase
            }
            try {
                val jsonObject = data as JSONObject
                Logger.log("DevicesPresenter", "确认购买结果=$jsonObject")
                var resultCode = -1
                if (jsonObject.has("resultCode")) {
                    resultCode = jsonObject.getInt("resultCode")
                }
                // On resultCode 0 the order is saved as PENDING before consuming, so if the app
                // stops between the two steps, resumePendingOrder consumes it without verifying
                // again. A non-zero resultCode only closes the dialog, with no message. If data is
                // not a JSONObject, the exception is caught before this block runs, so no dialog
                // is dismissed and no message is shown.
                context.runOnUiThread {
                    LoadingDialog.dismiss()
                    if (resultCode == 0) {
                        Toast.makeText(context, R.string.client_query_order_status_suc, Toast.LENGTH_LONG)
                            .show()
                        // device.sn is force-unwrapped here, so a device without a serial number
                        // throws inside the UI-thread block.
                        recordUnconfirmedOrder(context, device.sn!!, orderID, purchaseToken, packageName, sku, Purchase.PurchaseState.PENDING)
                        consumePurchase(purchaseToken)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Acknowledged purchases and those in neither PURCHASED nor PENDING state are ignored. The
     * product ID is the first entry of skus, or an empty string when the list is empty; orderId,
     * purchaseToken and packageName are force-unwrapped.
     */
    private fun processPurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED || purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            // 如果订单未得到确认
            if (!purchase.isAcknowledged) {
                // 在服务端验证购买信息
                val productID = if (purchase.skus.isNullOrEmpty()) "" else purchase.skus[0]
                val orderID = purchase.orderId
                val purchaseToken = purchase.purchaseToken
                val packageName = purchase.packageName

                startVerification(orderID!!, purchaseToken!!, packageName!!, productID)
            }
        }
    }

    // 查询未被确认的订单
    fun loadUnconfirmedOrder(context: Activity): PurchaseInfo? {
        val purchaseInfo = PurchaseInfo()
        // One preference key holds a single record, so at most one unconfirmed order is tracked
        // and recordUnconfirmedOrder overwrites any earlier one. Returns null when nothing is
        // saved, when any string field is empty or when orderStatus is not positive (a stored 0
        // gives null). A missing key or malformed JSON makes JSONObject throw out of this method.
        val data = PrefsUtils.getString(context, "CLIENT_UNCONFIRMED_ORDER", "")
        if (!TextUtils.isEmpty(data)) {
            val jsonObject = JSONObject(data)
            val deviceSN = jsonObject.getString("deviceSN")
            val orderID = jsonObject.getString("orderID")
            val purchaseToken = jsonObject.getString("purchaseToken")
            val packageName = jsonObject.getString("packageName")
            val sku = jsonObject.getString("sku")
            val orderStatus = jsonObject.getInt("orderStatus")
            if (!TextUtils.isEmpty(deviceSN) && !TextUtils.isEmpty(orderID) && !TextUtils.isEmpty(purchaseToken) &&
                    !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(sku) && orderStatus > 0) {
                purchaseInfo.deviceSN = deviceSN
                purchaseInfo.orderID = orderID
                purchaseInfo.purchaseToken = purchaseToken
                purchaseInfo.packageName = packageName
                purchaseInfo.sku = sku
                purchaseInfo.purchaseState = orderStatus
                return purchaseInfo
            }
        }
        return null
    }

    // 记录未被确认的订单
    fun recordUnconfirmedOrder(context: Activity, deviceSN: String, orderID: String, purchaseToken: String, packageName: String, sku: String, orderStatus: Int) {
        // Key names and the purchase state stored as orderStatus must match what
        // loadUnconfirmedOrder reads back.
        val jsonObject = JSONObject()
        jsonObject.put("deviceSN", deviceSN)
        jsonObject.put("orderID", orderID)
        jsonObject.put("purchaseToken", purchaseToken)
        jsonObject.put("packageName", packageName)
        jsonObject.put("sku", sku)
        jsonObject.put("orderStatus", orderStatus)
        PrefsUtils.putString(context, "CLIENT_UNCONFIRMED_ORDER", jsonObject.toString())
    }

    // 消耗商品
    fun consumePurchase(purchaseToken: String) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        val listener = ConsumeResponseListener { billingResult: BillingResult, p1: String ->
            Logger.log("DevicesPresenter", "消耗商品结果：" + billingResult.responseCode + "_p1=" + p1)
            // Any non-negative response code clears the saved record and sends
            // ACTION_UPDATE_DEVICES_LIST_AFTER_BUY; a negative code keeps the record so
            // resumePendingOrder can try again. LoadingDialog2 is dismissed in both cases.
            if (billingResult.responseCode >= 0) {
                PrefsUtils.putString(context, "CLIENT_UNCONFIRMED_ORDER", "")
                context.sendBroadcast(Intent("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY"))
            }
            LoadingDialog2.dismiss()
        }
        billingClient.consumeAsync(consumeParams, listener)
    }

    fun setDevice(device: Device) {
        this.device = device
    }

    /**
     * device must already be set through setDevice, because queryPurchaseInfo reads device.sn at
     * once and the lateinit field throws if it is unset.
     */
    fun attach(context: Activity, querySkuDetailCallBack: QuerySkuDetailCallBack, payResultCallBack: PayResultCallBack) {
        this.context = context
        this.querySkuDetailCallBack = querySkuDetailCallBack
        this.payResultCallBack = payResultCallBack
        queryPurchaseInfo()
    }

    private fun queryPurchaseInfo() {
        val validator = DoorbellServerApi.getInstance()
        // Server code -1 reports failure through onPurchases on the UI thread. Other codes are
        // parsed below, and those callbacks are called directly from the reply callback, not
        // through runOnUiThread.
        validator.requestDeviceConfig(context, device.sn, ApiCallback { code, data ->
            if (code == -1) {
                context.runOnUiThread {
                    LoadingDialog.dismiss()
                    querySkuDetailCallBack.onPurchases(-1, null)
                }
                return@ApiCallback
            }
            // Any exception while parsing is only logged, so that reply produces neither
            // onPurchases nor billing setup.
            try {
                val jsonObject = data as JSONObject
                queue.clear()
                // Without curr_service, onServiceInfo and onQueue are skipped entirely.
                if (jsonObject.has("curr_service")) {
                    val currentService = jsonObject.getJSONObject("curr_service")
                    currentPurchaseInfo = currentService.getString("info")
                    isFree = currentService.getInt("is_free")
                    leftDays = currentService.getInt("left_days")
                    cycleDays = currentService.getInt("cycle_days")
                    serviceDays = currentService.getInt("service_days")
                    querySkuDetailCallBack.onServiceInfo(currentPurchaseInfo, isFree, leftDays, cycleDays, serviceDays)
                    // onQueue fires whenever the queue key exists, even for an empty array, and
                    // always with code 0.
                    if (currentService.has("queue")) {
                        val array = currentService.getJSONArray("queue")
                        if (array != null && array.length() > 0) {
                            val count = array.length()
                            for (i in 0 until count) {
                                val item = PurchaseItem()
                                // This local shadows the queue field, which is why the add below
                                // uses this.queue; after the loop, queue passed to onQueue again
                                // means the field.
                                val queue = array[i] as JSONObject
                                item.info = queue.getString("info")
                                item.cycleDays = queue.getInt("cycle_days")
                                item.serviceDays = queue.getInt("service_days")
                                item.startTime = queue.getString("start_time")
                                item.endTime = queue.getString("end_time")
                                item.osPayId = queue.getString("os_pay_id")
                                this.queue.add(item)
                            }
                        }

                        querySkuDetailCallBack.onQueue(0, queue)
                    }
                }

                purchases.clear()
                if (jsonObject.has("purchase")) {
                    val array = jsonObject.getJSONArray("purchase")
                    val count = array.length()
                    for (i in 0 until count) {
                        val skuDetail = array[i] as JSONObject
                        Logger.log(">>>", skuDetail.getString("os_pay_id"))
                        val item = SkuDetailItem()
                        item.title = skuDetail.getString("title")
                        item.info = skuDetail.getString("info")
                        item.cycleDays = skuDetail.getInt("cycle_days")
                        item.serviceDuration = skuDetail.getInt("service_duration")
                        item.osPayId = skuDetail.getString("os_pay_id")
                        item.price = skuDetail.getString("price")
                        item.level = skuDetail.getInt("level")
                        purchases.add(item)
                    }
                }
                // An empty plan list ends with onPurchases(-1) and no billing client is built.
                if (purchases.size > 0) {
                    initBillingClient()
                } else {
                    querySkuDetailCallBack.onPurchases(-1, null)
                }
            } catch (e: Exception) {
                Logger.log(">>>log", e.message)
            }
        })
    }

    fun initBillingClient() {
        // onPayResult gets 0 for OK with a purchase list, -2 when the user cancels and -1 for
        // everything else, including OK with a null list. The 0 is sent before any purchase is
        // verified, so it marks the end of the payment flow, not server confirmation.
        purchasesUpdatedListener = PurchasesUpdatedListener { billingResult: BillingResult, purchases: List<Purchase>? ->
            Logger.log("DevicesPresenter", "billingResult.responseCode()=" + billingResult.responseCode)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                payResultCallBack.onPayResult(0, null)
                for (purchase in purchases) {
                    Logger.log("DevicesPresenter", "purchase.toString()=$purchase")
                    processPurchase(purchase)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                payResultCallBack.onPayResult(-2, null)
                // Handle an error caused by a user cancelling the purchase flow.
            } else {
                payResultCallBack.onPayResult(-1, null)
                // Handle any other error codes.
            }
        }

        // enablePendingPurchases lets purchases arrive in PENDING state, which processPurchase
        // also sends to verification. Each call builds a new client and replaces both the listener
        // and the previous client reference.
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(purchasesUpdatedListener)
            .build()
        // Only a successful setup goes on to querySkuDetails; a failed setup or a later
        // disconnection is only logged, with no reconnect and no callback to the UI.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Logger.log("DevicesPresenter", "onBillingSetupFinished,billingResult.getResponseCode()=" + billingResult.responseCode)
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
                Logger.log("DevicesPresenter", "onBillingServiceDisconnected")
            }
        })
    }

    // 查询内购商品信息
    fun querySkuDetails() {
        // SKU IDs are the osPayId of each server plan in list order; all are queried as INAPP, the
        // type that consumePurchase later consumes.
        val skuList: MutableList<String?> = java.util.ArrayList()
        for (item in purchases) {
            skuList.add(item.osPayId)
        }
        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        val skuDetailsResponseListener =
            SkuDetailsResponseListener { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? ->
                Logger.log("DevicesPresenter", "onSkuDetailsResponse,billingResult.getResponseCode()=" + billingResult.responseCode)
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null && skuDetailsList.size > 0) {
                        Logger.log("DevicesPresenter", "onSkuDetailsResponse,billingResult.getResponseCode()=" + billingResult.responseCode + "_list.size=" + skuDetailsList.size)
                        // Process the result.
                        for (i in purchases.indices) {
                            for (details in skuDetailsList) {
                                if (purchases[i].osPayId == details.sku) {
                                    purchases[i].skuDetails = details
                                    break
                                }
                            }
                        }

                        querySkuDetailCallBack.onPurchases(0, purchases)
                    } else {
                        // A non-OK result and an empty or null list both report -1 with no list.
                        querySkuDetailCallBack.onPurchases(-1, null)
                    }
                } else {
                    querySkuDetailCallBack.onPurchases(-1, null)
                }
            }
        billingClient.querySkuDetailsAsync(builder.build(), skuDetailsResponseListener)
    }

    /**
     * Codes passed to these methods in this class are 0 for success and -1 for failure.
     */
    interface QuerySkuDetailCallBack {
        fun onPurchases(code: Int, list: List<SkuDetailItem>?)
        fun onServiceInfo(info: String, isFree: Int, leftDays: Int, cycleDays: Int, serviceDays: Int)
        fun onQueue(code: Int, queue: List<PurchaseItem>?)

        companion object Holder {}
    }

    interface PayResultCallBack {
        /**
         * code is 0, -1 or -2 as set in initBillingClient; data is null in every call made by this
         * class.
         */
        fun onPayResult(code: Int, data: Objects?)

        companion object Holder {}
    }
}

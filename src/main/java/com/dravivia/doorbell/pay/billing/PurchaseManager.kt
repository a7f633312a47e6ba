/*
 * Sells store products through Google Play Billing and reports each completed purchase to the
 * app's own server for one doorbell device. A start method stores the activity and callbacks and
 * fetches the product catalogue from the server into serviceList. startConnection then connects a
 * BillingClient, buildProductList narrows the catalogue to productList, and Play product details
 * flow back through QuerySkuCallback. After a launch method opens the purchase sheet,
 * onPurchasesUpdated passes each purchase to handlePurchase, which stores it in SharedPreferences
 * and submits it with reportStartOrder or reportPressOrder. Set device and call one start method
 * before any launch, report or query, because almost every path dereferences device and the
 * lateinit context and callbacks.
 */
package com.dravivia.doorbell.pay.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.Toast
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.activity.DeviceSettingActivity
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.PurchaseInfo
import com.dravivia.doorbell.pay.SkuDetailItem
import com.dravivia.doorbell.pay.PurchaseOnlineActivity
import com.dravivia.doorbell.pay.PurchaseServiceActivity
import com.dravivia.doorbell.util.ActivityStack
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.DeviceInfo
import com.dravivia.doorbell.widget.LoadingDialog
import com.dravivia.doorbell.widget.LoadingDialog2
import com.dravivia.onlinehelp.bean.CloudStorage
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.Objects

/**
 * Holds all billing state for one screen at a time: context, device, both callbacks and the two
 * product lists are overwritten by each start method, so two screens sharing one instance see each
 * other's values.
 */
class PurchaseManager {

    /**
     * Receives catalogue, Play details and purchase outcome events; each method may be called from
     * server or billing callbacks as well as from inside runOnUiThread blocks.
     */
    interface QuerySkuCallback {
        fun onServiceInfoUpdated(
            currentPurchaseInfo: String,
            isFree: Int,
            leftDays: Int,
            cycleDays: Int,
            serviceDays: Int
        )

        /**
         * Gets -1 when billing setup, disconnection or an empty catalogue ends the flow, 101 when
         * a catalogue request returns code -1, and 100 after the server accepts an order with
         * resultCode 0.
         */
        fun onPurchaseResult(code: Int, list: List<SkuDetailItem>?)
        /**
         * Gets code 0 with the whole productList once at least one Play detail came back, or -1
         * with null when the query failed or returned nothing.
         */
        fun onSkuDetailsLoaded(code: Int, list: List<SkuDetailItem>?)
        /**
         * Gets the full serviceList before the Play connection starts, so the screen can draw
         * prices the server sent even if Play later fails.
         */
        fun onProductsLoaded(list: List<SkuDetailItem>)
        /**
         * Gets the interval and total values from the server's popup_config object, each
         * defaulting to 0 when its key is missing.
         */
        fun onPopupConfig(interval: Int, total: Int)

        companion object
    }

    /**
     * Every call in this class passes null for result: -2 when the user cancels the Play sheet and
     * -1 for any other non-OK outcome.
     */
    interface PayResultCallback {
        fun onPayResult(code: Int, result: Objects?)

        companion object
    }

    /**
     * Null until startConnection, checkUnconfirmedOrders, reconcileUnconfirmedOrders or
     * reconnectBillingClient builds it, and reset to null by endConnection; most query methods
     * dereference it with !! and throw while it is null.
     */
    private var billingClient: BillingClient? = null
    /**
     * Rebuilt by each method that creates a client, and the client keeps whichever listener it was
     * built with, so a client made by checkUnconfirmedOrders keeps the no-op listener even after
     * startConnection assigns a new one here.
     */
    private var billingListener: PurchasesUpdatedListener? = null
    /**
     * Only the start methods set this; it stays null until then, and every use goes through ?. so
     * events before that are dropped.
     */
    var querySkuCallback: QuerySkuCallback? = null
        private set
    /**
     * Lateinit: onPurchasesUpdated throws if a purchase result arrives before a start method has
     * set it.
     */
    lateinit var payResultCallback: PayResultCallback
    /**
     * Replaced by every start, launch and check method; toasts, dialogs, preferences and
     * runOnUiThread all use the latest activity.
     */
    lateinit var context: Activity
    /**
     * Must be set through resetDevice before purchase handling or server calls, which read
     * device!!.sn; endConnection clears it.
     */
    var device: Device? = null
    /**
     * Set true after a successful setup and read by startConnection and reconnectBillingClient to
     * skip reconnecting; no code in this class sets it back to false.
     */
    var connected = false
    /**
     * Counts failed setups and disconnections in reconnectBillingClient; any successful setup
     * resets it to 0.
     */
    var reconnectCount: Int = 0
    /**
     * When true, checkOrderReported and reportRetryOrder add their messages to logMessage instead
     * of sending each one through DeviceInfo.reportLog.
     */
    var checkingOrders = false
        private set
    /**
     * Saved by both launch methods and sent with every start order, so a retry reuses the request
     * code of the most recent launch.
     */
    private var pendingRequestCode: Int = 0
    /**
     * Counts failed start order submissions; reportStartOrder stops scheduling delayed retries
     * once it reaches 3.
     */
    var retryCount: Int = 0
    /**
     * Lateinit: set only when a server reply contains curr_service with info, and reading it
     * earlier throws.
     */
    lateinit var currentPurchaseInfo: String
    var isFree: Int = 0
    var leftDays: Int = 0
    var cycleDays: Int = 0
    var serviceDays: Int = 0
    private var cloudMode = false
    lateinit var cloudStorage: CloudStorage
    /**
     * Value 1 selects SUBS product queries and reportStartOrder; any other value selects INAPP
     * queries and reportPressOrder. queryCloudStorageProducts overwrites it from each item's
     * is_subscribe, so the last item in the list wins.
     */
    var subscriptionType = 1
    /**
     * The full server catalogue; buildProductList removes from it entries whose id is already
     * bound to a device, so the list shrinks in place.
     */
    var serviceList: MutableList<SkuDetailItem> = java.util.ArrayList()
        private set
    /**
     * Holds at most one product per maxCount group, chosen from serviceList by buildProductList;
     * Play details are written onto these same objects and the list is handed to
     * onSkuDetailsLoaded.
     */
    private var productList: MutableList<SkuDetailItem> = java.util.ArrayList()
    /**
     * Collects text while reconciling orders; nothing in this class clears it, so entries pile up
     * across calls.
     */
    var logMessage = ""

    // Re-submits a failed start order after a delay
    val handler: Handler = object : Handler() {
        // The no-arg Handler binds to the Looper of the thread that builds this manager, so the
        // manager must be created on a thread with a Looper, normally the main thread.
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only what == 1 is handled; reportStartOrder posts it with the four order strings in
            // the bundle.
            when (msg.what) {
                1 -> {
                    val bundle = msg.data
                    val orderID = bundle.getString("orderID")
                    val purchaseToken = bundle.getString("purchaseToken")
                    val packageName = bundle.getString("packageName")
                    val sku = bundle.getString("sku")
                    // toString() turns a missing bundle entry into the text "null" rather than
                    // throwing.
                    reportStartOrder(orderID.toString(), purchaseToken.toString(), packageName.toString(), sku.toString())
                }
            }
        }
    }

    /**
     * Registered as the PurchasesUpdatedListener in startConnection, so Play reports the result of
     * each launched purchase sheet here.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        DeviceInfo.reportLog(context, "google有收到回调，状态值：${billingResult.responseCode}", device!!.sn)
        // An OK result with a null list falls through to the last branch and reports -1.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            val isOnlinePurchase = ActivityStack.getInstance().currentActivity() is PurchaseOnlineActivity
            for (purchase in list) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            payResultCallback.onPayResult(-2, null)
            DeviceInfo.reportLog(context, "用户取消了,没支付", device!!.sn)
        } else {
            payResultCallback.onPayResult(-1, null)
            DeviceInfo.reportLog(context, "支付失败", device!!.sn)
        }
    }

    /**
     * Handles only the Play states PURCHASED (1) and PENDING (2); purchases in any other state are
     * ignored without logging.
     */
    fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == 1 || purchase.purchaseState == 2) {
            val isAutoRenewing = purchase.isAcknowledged
            var subscriptionID = ""
            // Takes the first product id, checking the newer products list first and the older
            // skus list second; with both empty the id stays the empty string.
            if (purchase.products != null && purchase.products.size > 0) {
                subscriptionID = purchase.products[0]
            } else if (purchase.skus != null && purchase.skus.size > 0) {
                subscriptionID = if ("" == purchase.skus[0]) "" else purchase.skus[0]
            }
            DeviceInfo.reportLog(context, "收到google回调，准备上报", device!!.sn)
            val orderID = purchase.orderId!!
            val purchaseToken = purchase.purchaseToken
            val packageName = purchase.packageName
            // The order is written with status 1 before it is submitted, so a failed or
            // interrupted submission leaves a record that resubmitLastOrder can send again.
            saveUnconfirmedOrder(context, device!!.sn, orderID, purchaseToken, packageName, subscriptionID, 1)
            // Routing follows the current subscriptionType, not the purchase itself, so a purchase
            // that arrives after another catalogue has changed that value takes the other server
            // path.
            if (subscriptionType == 1) {
                reportStartOrder(orderID, purchaseToken, packageName, subscriptionID)
            } else {
                reportPressOrder(orderID, purchaseToken, packageName, subscriptionID)
            }
            // The waiting dialog appears only when the top activity is one of the three purchase
            // or settings screens and no dialog is already shown; reportStartOrder,
            // reportPressOrder or onAcknowledgeResponse later dismiss it.
            if (!context.isFinishing) {
                if (ActivityStack.getInstance().currentActivity() != null && (ActivityStack.getInstance()
                        .currentActivity() is PurchaseServiceActivity || ActivityStack.getInstance()
                        .currentActivity() is PurchaseOnlineActivity || ActivityStack.getInstance()
                        .currentActivity() is DeviceSettingActivity) && !LoadingDialog2.isShowing()
                ) {
                    try {
                        context.runOnUiThread {
                            showPurchaseWaiting()
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

    private fun showPurchaseWaiting() {
        LoadingDialog2.show(context, R.string.purchase_waiting)
    }


    /**
     * Copies each ProductDetails onto the productList entry with the same id, stopping at the
     * first match; entries with no match keep their old purchaseInfo but are still passed to the
     * callback.
     */
    private fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A reply with no details at all is reported as -1, although productList itself is
            // left as it was.
            if (productDetailsList.size > 0) {
                var productIds = StringBuffer()
                // Example: productList ids [a, b] and details for [b] give only b its details,
                // productIds becomes "b," and the log counts 2 products.
                for (j in productList.indices) {
                    for (purchase in productDetailsList) {
                        if (productList[j].subscriptionId == purchase.productId) {
                            productList[j].purchaseInfo = purchase
                            productIds.append(purchase.productId)
                            productIds.append(",")
                            break
                        }
                    }
                }
                querySkuCallback?.onSkuDetailsLoaded(0, productList)
                DeviceInfo.reportLog(
                    context,
                    "从google查到了" + productList.size + "个产品信息," + productIds.toString() + ",设备id:" + device?.sn,
                    device?.sn
                )
            } else {
                querySkuCallback?.onSkuDetailsLoaded(-1, null)
                DeviceInfo.reportLog(
                    context,
                    "没有查到了该产品信息," + productList[0].subscriptionId + ",设备id:" + device?.sn,
                    device?.sn
                )
            }
        } else {
            querySkuCallback?.onSkuDetailsLoaded(-1, null)
            DeviceInfo.reportLog(
                context,
                "获取该产品信息超时," + productList[0].subscriptionId + ",设备id:" + device?.sn,
                device?.sn
            )
        }
    }

    /**
     * Any non-negative response code, OK (0) included, clears the stored unconfirmed order and
     * broadcasts the device list refresh; the loading dialog is dismissed in every case.
     */
    private fun onAcknowledgeResponse(billingResult: BillingResult, str: String) {
        if (billingResult.responseCode >= 0) {
            PrefsUtils.putString(context, "CLIENT_UNCONFIRMED_ORDER", "")
            context.sendBroadcast(Intent("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY"))
        }
        LoadingDialog2.dismiss()
    }

    /**
     * Does the same matching as onProductDetailsResponse for the legacy API, but writes skuDetails
     * instead of purchaseInfo and also treats a null list as empty.
     */
    private fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList != null && skuDetailsList.size > 0) {
                var productIds = StringBuffer()
                for (j in productList.indices) {
                    for (skuDetails in skuDetailsList) {
                        if (productList[j].subscriptionId == skuDetails.sku) {
                            productList[j].skuDetails = skuDetails
                            productIds.append(skuDetails.sku)
                            productIds.append(",")
                            break
                        }
                    }
                }
                querySkuCallback?.onSkuDetailsLoaded(0, productList)
                DeviceInfo.reportLog(
                    context,
                    "从google查到了" + productList.size + "个产品信息," + productIds.toString() + ",设备id:" + device?.sn,
                    device?.sn
                )
            } else {
                querySkuCallback?.onSkuDetailsLoaded(-1, null)
                DeviceInfo.reportLog(
                    context,
                    "没有查到了该产品信息," + productList[0].subscriptionId + ",设备id:" + device?.sn,
                    device?.sn
                )
            }
        } else {
            querySkuCallback?.onSkuDetailsLoaded(-1, null)
            DeviceInfo.reportLog(
                context,
                "获取该产品信息超时," + productList[0].subscriptionId + ",设备id:" + device?.sn,
                device?.sn
            )
        }
    }

    /**
     * Returns one entry for each device that has a stored press record, skipping the rest; the
     * result is never null, and is empty for an empty device list.
     */
    fun getLastPressOrders(context: Activity, list: List<Device>): List<PurchaseInfo>? {
        val purchaseInfoList: MutableList<PurchaseInfo> = java.util.ArrayList()
        if (list.size > 0) {
            for (j in list.indices) {
                val `in` = getLastPressOrder(context, list[j].sn)
                `in`?.let { purchaseInfoList.add(it) }
            }
        }
        return purchaseInfoList
    }

    /**
     * Stores the activity and request code first, because onPurchasesUpdated and reportStartOrder
     * later read both.
     */
    fun launchSkuFlow(context: Activity?, skuDetails: SkuDetails?, requestCode: Int) {
        this.context = context!!
        this.pendingRequestCode = requestCode
        // Requires a non-null SkuDetails from the legacy query and a built billingClient; either
        // being null throws.
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build()
        // Only the immediate launch code is checked here; on OK the sheet opens and the final
        // outcome arrives later in onPurchasesUpdated.
        val responseCode = billingClient!!.launchBillingFlow(context, params).responseCode
        when (responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Toast.makeText(this.context, "USER_CANCELED", Toast.LENGTH_LONG).show()
            }

            BillingClient.BillingResponseCode.ERROR -> {
                Toast.makeText(this.context, "ERROR", Toast.LENGTH_LONG).show()
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Toast.makeText(this.context, "BILLING_UNAVAILABLE", Toast.LENGTH_LONG).show()
            }

            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                Toast.makeText(this.context, "ITEM_UNAVAILABLE", Toast.LENGTH_LONG).show()
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Toast.makeText(this.context, "ITEM_ALREADY_OWNED", Toast.LENGTH_LONG).show()
            }

            else -> {}
        }
        Logger.log("DevicesPresenter", "responseCode=$responseCode")
    }

    /**
     * Result depends on whether the catalogue is loaded: with entries it returns the matching
     * item's leftDays, which the parsers fill from is_subscribe, or 0 when there is no match.
     */
    fun getSubscribeState(serviceId: String): Int {
        // Example: a loaded item with id "x" and is_subscribe 1 makes getSubscribeState("x")
        // return 1, and an unknown id returns 0.
        if (serviceList.size >= 1) {
            for (j in serviceList.indices) {
                if (serviceList[j].subscriptionId == serviceId) {
                    return serviceList[j].leftDays
                }
            }
            return 0
        }
        // With an empty catalogue the id is guessed from its prefix: "SUB_year" gives 1, "year"
        // gives 0, and an empty id gives 0.
        var isSubscribe: Int
        isSubscribe = if (!TextUtils.isEmpty(serviceId)) {
            if (serviceId.lowercase(Locale.US).startsWith("sub_")) 1 else 0
        } else {
            0
        }
        return isSubscribe
    }

    /**
     * Reuses a connected client and only re-runs the product queries; otherwise it builds a fresh
     * client with pending purchases enabled and queries once setup succeeds.
     */
    fun startConnection() {
        // A new listener is made on every call, but a reused client keeps the listener it was
        // built with.
        billingListener = PurchasesUpdatedListener { billingResult, list: MutableList<Purchase>? ->
            onPurchasesUpdated(billingResult, list)
        }
        if (connected && billingClient != null) {
            buildProductList()
            querySkuDetailsByFeature()
        } else {
            billingClient = null
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(billingListener!!).build()
            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        connected = true
                        reconnectCount = 0
                        buildProductList()
                        querySkuDetailsByFeature()
                    } else {
                        // Setup failure and later disconnection both end the flow with -1; this
                        // path makes no retry.
                        querySkuCallback?.onPurchaseResult(-1, null)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    querySkuCallback?.onPurchaseResult(-1, null)
                }
            })
        }
    }

    /**
     * Takes a catalogue the caller already has instead of fetching one; with an empty list it
     * returns without any callback and without connecting.
     */
    fun startWithProducts(
        context: Activity, ekenSkuDetails: MutableList<SkuDetailItem>,
        querySkuDetailCallBack: QuerySkuCallback,
        payResultCallBack: PayResultCallback
    ) {
        this.context = context
        serviceList = ekenSkuDetails
        querySkuCallback = querySkuDetailCallBack
        payResultCallback = payResultCallBack
        cloudMode = false
        // Play is contacted only for a non-empty catalogue, because buildProductList and the
        // detail queries expect at least one product.
        if (serviceList.size > 0) {
            querySkuCallback?.onProductsLoaded(serviceList)
            startConnection()
        }
    }

    fun getLastStartOrders(context: Activity, list: List<Device>): List<PurchaseInfo>? {
        val purchaseInfoList: MutableList<PurchaseInfo> = java.util.ArrayList()
        if (list.size > 0) {
            for (j in list.indices) {
                val `in` = getLastStartOrder(context, list[j].sn)
                `in`?.let { purchaseInfoList.add(it) }
            }
        }
        return purchaseInfoList
    }

    /**
     * Each start method stores context and callbacks, then runs one server catalogue request; that
     * request's callback calls startConnection when the catalogue is not empty.
     */
    fun startCloudStorageQuery(
        context: Activity, querySkuDetailCallBack: QuerySkuCallback,
        payResultCallBack: PayResultCallback
    ) {
        this.context = context
        querySkuCallback = querySkuDetailCallBack
        payResultCallback = payResultCallBack
        queryCloudStorageInfo()
    }

    /**
     * Reads the single order record that saveUnconfirmedOrder writes; it returns null unless every
     * string field is non-empty and orderStatus is above 0.
     */
    fun getUnconfirmedOrder(context: Activity): PurchaseInfo? {
        val `in` = PurchaseInfo()
        // Stored text that is not valid JSON, or that lacks one of the six keys, makes JSONObject
        // or getString throw out of this method.
        val oldData = PrefsUtils.getString(context, "CLIENT_UNCONFIRMED_ORDER", "")
        if (!TextUtils.isEmpty(oldData)) {
            val json = JSONObject(oldData!!)
            val deviceSN = json.getString("deviceSN")
            val orderID = json.getString("orderID")
            val purchaseToken = json.getString("purchaseToken")
            val packageName = json.getString("packageName")
            val sku = json.getString("sku")
            val orderStatus = json.getInt("orderStatus")
            if (!TextUtils.isEmpty(deviceSN) && !TextUtils.isEmpty(orderID) && !TextUtils.isEmpty(
                    purchaseToken
                ) && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(sku) && orderStatus > 0
            ) {
                `in`.deviceSN = deviceSN
                `in`.orderID = orderID
                `in`.purchaseToken = purchaseToken
                `in`.packageName = packageName
                `in`.sku = sku
                `in`.purchaseState = orderStatus
                return `in`
            }
        }
        return null
    }

    /**
     * Uses device.expandItemClick, so the device must carry that selection before this call.
     */
    fun startServiceQuery(
        context: Activity, querySkuDetailCallBack: QuerySkuCallback,
        payResultCallBack: PayResultCallback
    ) {
        this.context = context
        querySkuCallback = querySkuDetailCallBack
        payResultCallback = payResultCallBack
        queryDeviceServices()
    }

    fun startServiceProductQuery(
        context: Activity, querySkuDetailCallBack: QuerySkuCallback,
        payResultCallBack: PayResultCallback
    ) {
        this.context = context
        querySkuCallback = querySkuDetailCallBack
        payResultCallback = payResultCallBack
        queryServiceProducts()
    }

    /**
     * Sets cloudMode and stores the CloudStorage object, which queryCloudStorageProducts sends to
     * the server.
     */
    fun startCloudStorageProductQuery(
        context: Activity, mCloudStorage: CloudStorage,
        querySkuDetailCallBack: QuerySkuCallback,
        payResultCallBack: PayResultCallback
    ) {
        this.context = context
        querySkuCallback = querySkuDetailCallBack
        payResultCallback = payResultCallBack
        cloudMode = true
        cloudStorage = mCloudStorage
        queryCloudStorageProducts()
    }

    /**
     * Requires subscription ProductDetails with at least one offer; the first offer's token is
     * always used, and a missing offer list or a null argument throws.
     */
    fun launchProductFlow(context: Activity?, pd: ProductDetails?, requestCode: Int) {
        this.context = context!!
        this.pendingRequestCode = requestCode
        // Exactly one product is sent per launch, so the sheet always shows a single item.
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(pd!!)
                .setOfferToken(pd.subscriptionOfferDetails?.get(0)!!.offerToken)
                .build()
        )
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        val responseCode = billingClient!!.launchBillingFlow(context, params).responseCode
        when (responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Toast.makeText(this.context, "USER_CANCELED", Toast.LENGTH_LONG).show()
            }

            BillingClient.BillingResponseCode.ERROR -> {
                Toast.makeText(this.context, "ERROR", Toast.LENGTH_LONG).show()
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Toast.makeText(this.context, "BILLING_UNAVAILABLE", Toast.LENGTH_LONG).show()
            }

            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                Toast.makeText(this.context, "ITEM_UNAVAILABLE", Toast.LENGTH_LONG).show()
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Toast.makeText(this.context, "ITEM_ALREADY_OWNED", Toast.LENGTH_LONG).show()
            }

            else -> {}
        }
        Logger.log("DevicesPresenter", "responseCode=$responseCode")
    }

    /**
     * Connects Play to look up stored orders in the subscription purchase history and logs
     * progress into logMessage through queryUnconfirmedSubs.
     */
    fun checkUnconfirmedOrders(context: Activity, list: List<PurchaseInfo>) {
        this.context = context
        checkingOrders = true
        // A client is built only when none exists; this one gets a listener that ignores purchase
        // updates, so a client that already exists keeps its own listener.
        if (billingClient == null) {
            billingListener = PurchasesUpdatedListener { result: BillingResult, purchases: MutableList<Purchase>? ->
                ignoreSkuResult(result, purchases)
            }
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(billingListener!!).build()
        }
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true
                    reconnectCount = 0
                    // This local result shadows the setup result; from here on only the feature
                    // check decides.
                    val billingResult =
                        billingClient!!.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Records support for the newer product API in both the global flag and
                        // preferences before the history query.
                        DoorbellApplication.googleNewVersion = 1
                        PrefsUtils.putInt(
                            context,
                            "GOOGLE_NEW_VERSION",
                            1
                        )
                        // History is queried only when the list is non-empty and useNewBilling is
                        // 1; otherwise the connection succeeds and nothing more happens.
                        if (list.size > 0 && DoorbellApplication.useNewBilling == 1) {
                            queryUnconfirmedSubs(list)
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Same connection and feature steps as checkUnconfirmedOrders, but the history goes to
     * PurchaseHistoryDisplayer and no logMessage line is added.
     */
    fun reconcileUnconfirmedOrders(context: Activity, list: List<PurchaseInfo>) {
        this.context = context
        checkingOrders = true
        if (billingClient == null) {
            billingListener = PurchasesUpdatedListener { result: BillingResult, purchases: MutableList<Purchase>? ->
                ignoreProductResult(result, purchases)
            }
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(billingListener!!).build()
        }
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true
                    reconnectCount = 0
                    val billingResult =
                        billingClient!!.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        DoorbellApplication.googleNewVersion = 1
                        PrefsUtils.putInt(
                            context,
                            "GOOGLE_NEW_VERSION",
                            1
                        )
                        if (list.size > 0 && DoorbellApplication.useNewBilling == 1) {
                            queryUnconfirmedSubsSilent(list)
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Resends the stored order only while the catalogue marks its sku as subscribed and its stored
     * status is 1, the status handlePurchase writes; status 2 records are left alone.
     */
    fun resubmitLastOrder() {
        val purchaseInfo = getUnconfirmedOrder(context)
        if (purchaseInfo != null) {
            if (getSubscribeState(purchaseInfo.sku) == 1 && purchaseInfo.purchaseState == 1) {
                reportStartOrder(
                    purchaseInfo.orderID,
                    purchaseInfo.purchaseToken,
                    purchaseInfo.packageName,
                    purchaseInfo.sku
                )
            }
        }
    }

    /**
     * Asks Play for purchases it already holds of the given type; it returns at once when no
     * client has been built yet.
     */
    fun queryPurchasesByType(skuType: String) {
        if (billingClient == null) {
            return
        }
        billingClient!!.queryPurchasesAsync(skuType, object : PurchasesResponseListener {
            override fun onQueryPurchasesResponse(
                billingResult: BillingResult,
                purchaseList: MutableList<Purchase>
            ) {
                if (purchaseList.size > 0) {
                    for (purchase in purchaseList) {
                        // Only state-2 (pending) purchases for which purchase.isAcknowledged is false are
                        // passed on. Other purchases from this query are left alone.
                        if (!purchase.isAcknowledged && purchase.purchaseState == 2) {
                            handlePurchase(purchase)
                        }
                    }
                }
            }
        })
    }

    /**
     * Both history queries cover SUBS only; in-app purchases are not searched.
     */
    fun queryUnconfirmedSubs(unconfirmedOrders: List<PurchaseInfo>) {
        logMessage += "\n有购买记录，但是没有上报，从google查"
        val purchasesParams: QueryPurchaseHistoryParams =
            QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        billingClient!!.queryPurchaseHistoryAsync(purchasesParams, PurchaseHistoryReporter(unconfirmedOrders, this))
    }

    fun queryUnconfirmedSubsSilent(unconfirmedOrders: List<PurchaseInfo>) {
        val purchasesParams: QueryPurchaseHistoryParams =
            QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        billingClient!!.queryPurchaseHistoryAsync(purchasesParams, PurchaseHistoryDisplayer(unconfirmedOrders, this))
    }

    /**
     * Builds a log line once and passes it, wrapped in an ObjectRef, to ReportResultCallback along
     * with this manager and the order details.
     */
    fun checkOrderReported(sn: String, purchaseToken: String, sku: String) {
        val msg = "检查订单是否存在是否上报了,设备id:$sn,sku:$sku"
        // Inside a reconciliation run the line goes to logMessage; outside one it is reported at
        // once, which needs device to be set.
        if (checkingOrders) {
            logMessage += "\n$msg"
        } else {
            DeviceInfo.reportLog(context, msg, device!!.sn)
        }
        DoorbellServerApi.getInstance()
            .checkOrder(context, sn, sku, ReportResultCallback(Ref.ObjectRef<String>().apply { element = msg }, this, sn, purchaseToken, sku))
    }

    /**
     * Builds one Product entry per productList item using the type chosen by subscriptionType; an
     * empty productList still sends a request with no products.
     */
    fun querySkuDetails() {
        val skuType = if (subscriptionType != 1) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS
        val products = java.util.ArrayList<QueryProductDetailsParams.Product>()
        for (product in productList) {
            val productParam = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product.subscriptionId)
                .setProductType(skuType)
                .build()
            products.add(productParam)
        }
        val params: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build()
        // The details arrive in onProductDetailsResponse, which fills purchaseInfo on the matching
        // productList items.
        billingClient!!.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            onProductDetailsResponse(billingResult, productDetailsList)
        }
    }

    /**
     * Sends the token to consumeAsync; the outcome goes to onAcknowledgeResponse, which clears the
     * stored order and refreshes the device list.
     */
    fun acknowledgePurchase(purchaseToken: String) {
        val consumeParams: ConsumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient!!.consumeAsync(consumeParams) { billingResult, str ->
            onAcknowledgeResponse(billingResult, str)
        }
    }

    /**
     * Sends the same product ids as querySkuDetails through the older SkuDetails API, with SUBS
     * only when subscriptionType is 1.
     */
    fun querySkuDetailsLegacy() {
        val skuList = java.util.ArrayList<String>()
        for (product in productList) {
            skuList.add(product.subscriptionId)
        }
        val params = SkuDetailsParams.newBuilder()
        if (subscriptionType == 1) {
            params.setSkusList(skuList).setType(BillingClient.ProductType.SUBS)
        } else {
            params.setSkusList(skuList).setType(BillingClient.ProductType.INAPP)
        }
        billingClient!!.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            onSkuDetailsResponse(billingResult, skuDetailsList)
        }
    }

    /**
     * Returns without work while a client is connected and reconnectCount is at most 20; otherwise
     * it builds a client if needed and starts a connection.
     */
    fun reconnectBillingClient(context: Activity) {
        // Example: connected true with reconnectCount 5 returns here, but with reconnectCount 21
        // the method opens a new connection on the existing client.
        if (connected && billingClient != null && reconnectCount <= 20) {
            return
        }
        // A newly built client gets a listener that ignores purchase updates, so purchases
        // arriving on it are not handled.
        if (billingClient == null) {
            billingListener = PurchasesUpdatedListener { result: BillingResult, purchases: MutableList<Purchase>? ->
                ignoreBillingResult(result, purchases)
            }
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(billingListener!!).build()
        }
        if (billingClient != null) {
            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        connected = true
                        reconnectCount = 0
                        Logger.debug("JJJJJ", "连接上google服务")
                    } else {
                        // Each failure bumps the counter and calls this method again at once, with
                        // no delay between attempts.
                        reconnectCount++
                        reconnectBillingClient(context)
                        Logger.debug("JJJJJ", "没连接上google服务，重连1")
                    }
                }

                override fun onBillingServiceDisconnected() {
                    reconnectCount++
                    reconnectBillingClient(context)
                    Logger.debug("JJJJJ", "没连接上google服务，重连2")
                }
            })
        }
    }

    /**
     * Picks the newer product API only when Play supports PRODUCT_DETAILS and useNewBilling is 1;
     * in every other case the legacy SkuDetails query runs.
     */
    fun querySkuDetailsByFeature() {
        val result =
            billingClient!!.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
        // Example: PRODUCT_DETAILS supported but useNewBilling 0 still takes the legacy path.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && DoorbellApplication.useNewBilling == 1) {
            querySkuDetails()
        } else {
            querySkuDetailsLegacy()
        }
    }

    /**
     * After this, device is null, so device!! calls throw until resetDevice runs, and the next
     * startConnection builds a new client.
     */
    fun endConnection() {
        if (billingClient != null) {
            billingClient!!.endConnection()
        }
        billingClient = null
        billingListener = null
        device = null
    }

    /**
     * Removes the per-device press record; an empty or missing value leaves preferences untouched.
     */
    fun clearLastPressOrder(context: Activity, deviceSN: String) {
        val time = PrefsUtils.getString(context, "LAST_PRESS_PURCHASE_INFO_NEW_$deviceSN", "")
        if (!TextUtils.isEmpty(time)) {
            PrefsUtils.remove(context, "LAST_PRESS_PURCHASE_INFO_NEW_$deviceSN")
        }
    }

    // Drops products already bound to a device, then picks one random product per group
    fun buildProductList() {
        // productList is rebuilt from scratch on every call, so Play details copied onto the
        // earlier picks are no longer referenced from it.
        productList.clear()
        var noLeft = ""
        // Each device's bound id is removed from serviceList; the removal matches only if
        // SkuDetailItem equality compares the subscriptionId set here.
        if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size > 0) {
            for (j in DoorbellApplication.deviceList.indices) {
                val subscriptionID = DoorbellApplication.deviceList[j].subsID
                if (!TextUtils.isEmpty(subscriptionID)) {
                    val esd = SkuDetailItem()
                    esd.subscriptionId = subscriptionID
                    serviceList.remove(esd)
                    noLeft = subscriptionID
                }
            }
        }
        // noLeft holds the last non-empty subscription id found across the device list, used only
        // in this log line.
        if (serviceList.size == 0) {
            DeviceInfo.reportLog(
                context, "产品数量为0，最后一个产品id是：$noLeft" + "所以不会显示出来,设备id:" + device?.sn,
                device?.sn
            )
        }
        if (serviceList.size > 0) {
            val limit1List = java.util.ArrayList<SkuDetailItem>()
            val ungroupedList = java.util.ArrayList<SkuDetailItem>()
            val limitTwoList = java.util.ArrayList<SkuDetailItem>()
            val limit3List = java.util.ArrayList<SkuDetailItem>()
            // Items are grouped by maxCount, which the parsers fill from the server's group field:
            // 1, 2 and 3 get their own lists and any other value is ungrouped.
            for (j in serviceList.indices) {
                if (serviceList[j].maxCount == 1) {
                    limit1List.add(serviceList[j])
                } else if (serviceList[j].maxCount == 2) {
                    limitTwoList.add(serviceList[j])
                } else if (serviceList[j].maxCount == 3) {
                    limit3List.add(serviceList[j])
                } else {
                    ungroupedList.add(serviceList[j])
                }
            }
            // Picks are added in the order ungrouped, 1, 2, 3, one per non-empty list. Example:
            // maxCount values [0, 1, 1, 3] give three products: the 0 item, one of the two
            // maxCount 1 items at random, and the 3 item.
            if (ungroupedList.size == 1) {
                productList.add(ungroupedList[0])
            } else if (ungroupedList.size > 1) {
                val randomIndex = (0 until ungroupedList.size).random()
                productList.add(ungroupedList[randomIndex])
            }
            if (limit1List.size == 1) {
                productList.add(limit1List[0])
            } else if (limit1List.size > 1) {
                val randomIndex = (0 until limit1List.size).random()
                productList.add(limit1List[randomIndex])
            }
            if (limitTwoList.size == 1) {
                productList.add(limitTwoList[0])
            } else if (limitTwoList.size > 1) {
                val randomIndex = (0 until limitTwoList.size).random()
                productList.add(limitTwoList[randomIndex])
            }
            if (limit3List.size == 1) {
                productList.add(limit3List[0])
            } else if (limit3List.size > 1) {
                val randomIndex = (0 until limit3List.size).random()
                productList.add(limit3List[randomIndex])
            }
        }
    }

    /**
     * Clears the per-device start record and also the single stored unconfirmed order, whatever
     * device that order belongs to.
     */
    fun clearLastStartOrder(context: Activity, deviceSN: String) {
        val time = PrefsUtils.getString(context, "LAST_START_PURCHASE_INFO_NEW_$deviceSN", "")
        if (!TextUtils.isEmpty(time)) {
            PrefsUtils.remove(context, "LAST_START_PURCHASE_INFO_NEW_$deviceSN")
        }
        // Removal is wrapped so a preference error cannot stop the caller's success path.
        try {
            PrefsUtils.remove(context, "CLIENT_UNCONFIRMED_ORDER")
        } catch (e: Exception) {

        }
    }

    /**
     * Fetches the extended services catalogue for device.expandItemClick; when its data is null no
     * request is sent and no callback fires.
     */
    fun queryDeviceServices() {
        val param = device!!.expandItemClick
        val publicInfo = param.data
        if (publicInfo != null) {
            DoorbellServerApi.getInstance().getExpandServices(
                context,
                device!!.sn,
                publicInfo.cloudProductId,
                publicInfo.cloudType,
                param.itemType,
                object : ApiCallback {
                    override fun onResult(code: Int, result: Any?) {
                        // Code -1 reports 101 on the UI thread; any other code is treated as a
                        // reply and parsed.
                        if (code == -1) {
                            context.runOnUiThread {
                                LoadingDialog.dismiss()
                                querySkuCallback?.onPurchaseResult(101, null)
                            }
                        } else {
                            try {
                                val j = result as JSONObject
                                // Each curr_service field is optional here; missing keys keep the
                                // previous values, and the callback still gets all five.
                                if (j.has("curr_service")) {
                                    val jsonServiceObj =
                                        j.getJSONObject("curr_service")
                                    if (jsonServiceObj.has("info")) {
                                        val info =
                                            jsonServiceObj.getString("info")
                                        currentPurchaseInfo = info
                                    }
                                    if (jsonServiceObj.has("is_free")) {
                                        isFree =
                                            jsonServiceObj.getInt("is_free")
                                    }
                                    if (jsonServiceObj.has("left_days")) {
                                        leftDays =
                                            jsonServiceObj.getInt("left_days")
                                    }
                                    if (jsonServiceObj.has("cycle_days")) {
                                        cycleDays =
                                            jsonServiceObj.getInt("cycle_days")
                                    }
                                    if (jsonServiceObj.has("service_days")) {
                                        serviceDays =
                                            jsonServiceObj.getInt("service_days")
                                    }
                                    querySkuCallback?.onServiceInfoUpdated(
                                        currentPurchaseInfo,
                                        isFree,
                                        leftDays,
                                        cycleDays,
                                        serviceDays
                                    )
                                }
                                // The old catalogue is cleared before parsing, so a reply without
                                // content leaves serviceList empty and ends in
                                // onPurchaseResult(-1).
                                serviceList.clear()
                                if (j.has("content")) {
                                    val content = j.getJSONArray("content")
                                    val n = content.length()
                                    for (o in 0 until n) {
                                        val jsonService =
                                            content.get(o) as JSONObject
                                        val `in` = SkuDetailItem()
                                        var isDone = false
                                        // An info value containing a newline supplies both texts:
                                        // "Gold\n30 days\nextra" gives title "Gold" and
                                        // description "30 days", and any later lines are dropped.
                                        try {
                                            if (jsonService.has("info")) {
                                                val str =
                                                    jsonService.getString("info")
                                                val texts =
                                                    str.split("\n")
                                                if (texts.size > 1) {
                                                    `in`.title = texts[0]
                                                    `in`.description = texts[1]
                                                    isDone = true
                                                }
                                            }
                                        } catch (e: Exception) {
                                        }
                                        // Without a newline the title comes from title and the
                                        // description is the whole info string.
                                        if (!isDone) {
                                            if (jsonService.has("title")) {
                                                val title =
                                                    jsonService.getString("title")
                                                `in`.title = title
                                            }
                                            if (jsonService.has("info")) {
                                                val info =
                                                    jsonService.getString("info")
                                                `in`.description = info
                                            }
                                        }
                                        // Every item field is optional here, and absent keys keep
                                        // the SkuDetailItem defaults; the mapping writes
                                        // is_subscribe into leftDays, hot into freeDays, group
                                        // into maxCount, trial_days into quantity, price2 into
                                        // orderId and discount into sortOrder.
                                        if (jsonService.has("cycle_days")) {
                                            `in`.cycleDays =
                                                jsonService.getInt("cycle_days")
                                        }
                                        if (jsonService.has("service_days")) {
                                            `in`.serviceDays =
                                                jsonService.getInt("service_days")
                                        }
                                        if (jsonService.has("os_pay_id")) {
                                            `in`.subscriptionId =
                                                jsonService.getString("os_pay_id")
                                        }
                                        if (jsonService.has("price")) {
                                            `in`.price =
                                                jsonService.getString("price")
                                        }
                                        if (jsonService.has("is_subscribe")) {
                                            `in`.leftDays =
                                                jsonService.getInt("is_subscribe")
                                        }
                                        if (jsonService.has("hot")) {
                                            `in`.freeDays =
                                                jsonService.getInt("hot")
                                        }
                                        if (jsonService.has("group")) {
                                            `in`.maxCount =
                                                jsonService.getInt("group")
                                        }
                                        if (jsonService.has("trial_days")) {
                                            `in`.quantity =
                                                jsonService.getInt("trial_days")
                                        }
                                        if (jsonService.has("price2")) {
                                            `in`.orderId =
                                                jsonService.getString("price2")
                                        }
                                        if (jsonService.has("discount")) {
                                            `in`.sortOrder =
                                                jsonService.getInt("discount")
                                        }
                                        serviceList.add(`in`)
                                    }
                                }
                                // A non-empty catalogue is published and then the Play connection
                                // starts, which leads on to buildProductList and the detail query.
                                if (serviceList.size > 0) {
                                    querySkuCallback?.onProductsLoaded(serviceList)
                                    startConnection()
                                } else {
                                    querySkuCallback?.onPurchaseResult(-1, null)
                                }
                            } catch (e: Exception) {
                                Logger.log(">>>log", e.message)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Submits a non-subscription order for device; the server reply is handled on the UI thread
     * and only resultCode 0 counts as success.
     */
    fun reportPressOrder(
        orderID: String,
        purchaseToken: String,
        packageName: String,
        sku: String
    ) {
        DoorbellServerApi.getInstance().submitPressOrder(
            context,
            device!!.sn,
            orderID,
            purchaseToken,
            packageName,
            sku,
            object : ApiCallback {
                override fun onResult(code: Int, result: Any?) {
                    // A network failure only toasts; this path has no retry and no callback.
                    if (code == -1) {
                        context.runOnUiThread {
                            LoadingDialog.dismiss()
                            Toast.makeText(context, R.string.net_error, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        try {
                            val j = result as JSONObject
                            // A reply without resultCode keeps -1, so the dialog closes with no
                            // message.
                            var resultCode = -1
                            if (j.has("resultCode")) {
                                resultCode = j.getInt("resultCode")
                            }
                            context.runOnUiThread {
                                LoadingDialog.dismiss()
                                // On success the order is stored with status 2, the start record
                                // is cleared, the token is consumed and the screen gets 100.
                                if (resultCode == 0) {
                                    Toast.makeText(
                                        context,
                                        R.string.purchase_succ,
                                        Toast.LENGTH_LONG
                                    ).show()
                                    saveUnconfirmedOrder(
                                        context,
                                        device!!.sn,
                                        orderID,
                                        purchaseToken,
                                        packageName,
                                        sku,
                                        2
                                    )
                                    clearLastStartOrder(context, device!!.sn)
                                    acknowledgePurchase(purchaseToken)
                                    querySkuCallback?.onPurchaseResult(100, null)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            })
    }

    /**
     * Fetches current service info plus a content object holding the cloud_storage list and
     * optional popup_config.
     */
    fun queryCloudStorageInfo() {
        DoorbellServerApi.getInstance().getCloudStorageInfo(
            context,
            device!!.sn,
            object : ApiCallback {
                override fun onResult(code: Int, result: Any?) {
                    if (code == -1) {
                        context.runOnUiThread {
                            LoadingDialog.dismiss()
                            querySkuCallback?.onPurchaseResult(-1, null)
                        }
                    } else {
                        try {
                            val j = result as JSONObject
                            // Unlike queryDeviceServices, all five curr_service keys are required
                            // here; a missing one throws into the outer catch, which only logs, so
                            // no callback fires.
                            if (j.has("curr_service")) {
                                val jsonServiceObj =
                                    j.getJSONObject("curr_service")
                                val info =
                                    jsonServiceObj.getString("info")
                                currentPurchaseInfo = info
                                isFree = jsonServiceObj.getInt("is_free")
                                leftDays = jsonServiceObj.getInt("left_days")
                                cycleDays = jsonServiceObj.getInt("cycle_days")
                                serviceDays = jsonServiceObj.getInt("service_days")
                                querySkuCallback?.onServiceInfoUpdated(
                                    currentPurchaseInfo,
                                    isFree,
                                    leftDays,
                                    cycleDays,
                                    serviceDays
                                )
                            }
                            // content must be a JSON object here, unlike the array used by the
                            // other catalogue parsers.
                            serviceList.clear()
                            if (j.has("content")) {
                                val content =
                                    j.getJSONObject("content")
                                if (content.has(
                                        "cloud_storage"
                                    )
                                ) {
                                    val jsonArray =
                                        content.getJSONArray("cloud_storage")
                                    val n = jsonArray.length()
                                    for (o in 0 until n) {
                                        val jsonService =
                                            jsonArray.get(o) as JSONObject
                                        val `in` = SkuDetailItem()
                                        var isDone = false
                                        try {
                                            val str =
                                                jsonService.getString("info")
                                            val texts =
                                                str.split("\n")
                                            if (texts.size > 1) {
                                                `in`.title = texts[0]
                                                `in`.description = texts[1]
                                                isDone = true
                                            }
                                        } catch (e: Exception) {
                                        }
                                        if (!isDone) {
                                            if (jsonService.has("title")) {
                                                val title =
                                                    jsonService.getString("title")
                                                `in`.title = title
                                            }
                                            if (jsonService.has("info")) {
                                                val info =
                                                    jsonService.getString("info")
                                                `in`.description = info
                                            }
                                        }
                                        if (jsonService.has("cycle_days")) {
                                            `in`.cycleDays =
                                                jsonService.getInt("cycle_days")
                                        }
                                        if (jsonService.has("service_days")) {
                                            `in`.serviceDays =
                                                jsonService.getInt("service_days")
                                        }
                                        if (jsonService.has("os_pay_id")) {
                                            `in`.subscriptionId =
                                                jsonService.getString("os_pay_id")
                                        }
                                        if (jsonService.has("price")) {
                                            `in`.price =
                                                jsonService.getString("price")
                                        }
                                        if (jsonService.has("is_subscribe")) {
                                            `in`.leftDays =
                                                jsonService.getInt("is_subscribe")
                                        }
                                        if (jsonService.has("hot")) {
                                            `in`.freeDays =
                                                jsonService.getInt("hot")
                                        }
                                        if (jsonService.has("group")) {
                                            `in`.maxCount =
                                                jsonService.getInt("group")
                                        }
                                        if (jsonService.has("trial_days")) {
                                            `in`.quantity =
                                                jsonService.getInt("trial_days")
                                        }
                                        serviceList.add(`in`)
                                    }
                                }
                                // popup_config is reported whether or not any products were
                                // parsed.
                                if (content.has("popup_config")) {
                                    val popupConfig =
                                        content.getJSONObject("popup_config")
                                    var intervalDays = 0
                                    var totalCount = 0
                                    if (popupConfig.has("interval")) {
                                        intervalDays =
                                            popupConfig.getInt("interval")
                                    }
                                    if (popupConfig.has("total")) {
                                        totalCount =
                                            popupConfig.getInt("total")
                                    }
                                    querySkuCallback?.onPopupConfig(intervalDays, totalCount)
                                }
                            }
                            // Fires the callback, or reports -1 for an empty list, only when
                            // parsing reached this point; an exception above only logs.
                            if (serviceList.size > 0) {
                                querySkuCallback?.onProductsLoaded(serviceList)
                                startConnection()
                            } else {
                                querySkuCallback?.onPurchaseResult(-1, null)
                            }
                        } catch (e: Exception) {
                            Logger.log(">>>log", e.message)
                        }
                    }
                }
            })
    }

    /**
     * Replaces the device used by every server call and log line.
     */
    fun resetDevice(device: Device) {
        this.device = null
        this.device = device
    }

    /**
     * Submits a start order together with pendingRequestCode; failures are retried through the
     * handler, and resultCode 0 marks device as served.
     */
    fun reportStartOrder(
        orderID: String,
        purchaseToken: String,
        packageName: String,
        sku: String
    ) {
        DoorbellServerApi.getInstance().submitStartOrder(
            context, device!!.sn,
            orderID,
            purchaseToken,
            packageName,
            sku,
            pendingRequestCode,
            object : ApiCallback {
                override fun onResult(code: Int, result: Any?) {
                    if (code == -1) {
                        // Example: the first three failures happen with retryCount 0, 1 and 2 and
                        // each schedules a retry 3000 ms later; the fourth failure sees 3 and
                        // shows the network error.
                        if (retryCount < 3) {
                            context.runOnUiThread {
                                DeviceInfo.reportLog(context, "订单上报失败 再次上报", device!!.sn)
                                val bundle = Bundle()
                                bundle.putString("orderID", orderID)
                                bundle.putString("purchaseToken", purchaseToken)
                                bundle.putString("packageName", packageName)
                                bundle.putString("sku", sku)
                                val msg = Message()
                                msg.what = 1
                                msg.data = bundle
                                handler.sendMessageDelayed(msg, 3000)
                            }
                        } else {
                            context.runOnUiThread {
                                LoadingDialog.dismiss()
                                LoadingDialog2.dismiss()
                                Toast.makeText(context, R.string.net_error, Toast.LENGTH_LONG).show()
                                DeviceInfo.reportLog(context, "订单上报失败", device!!.sn)
                            }
                        }
                        // Incremented after the retry decision, so the first failure is checked
                        // against 0.
                        retryCount++
                    } else {
                        try {
                            val j = result as JSONObject
                            // The success log is sent for any parsed reply, but only resultCode 0
                            // changes device state.
                            var resultCode = -1
                            if (j.has("resultCode")) {
                                resultCode = j.getInt("resultCode")
                            }
                            DeviceInfo.reportLog(context, "订单上报成功", device!!.sn)
                            context.runOnUiThread {
                                LoadingDialog.dismiss()
                                LoadingDialog2.dismiss()
                                // Both dialogs close for every parsed reply; a non-zero resultCode
                                // ends with no message and no callback.
                                if (resultCode == 0) {
                                    Toast.makeText(
                                        context,
                                        R.string.purchase_succ,
                                        Toast.LENGTH_LONG
                                    ).show()
                                    device!!.setServiceState(1)
                                    device!!.setServiceSku(sku)
                                    clearLastStartOrder(context, device!!.sn)
                                    context.sendBroadcast(Intent("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY"))
                                    querySkuCallback?.onPurchaseResult(100, null)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            })
    }

    /**
     * Fetches the standard service catalogue for device; the reply must be an object whose content
     * is an array.
     */
    fun queryServiceProducts() {
        DoorbellServerApi.getInstance().getServiceList(
            context, device!!.sn,
            object : ApiCallback {
                override fun onResult(code: Int, result: Any?) {
                    if (code == -1) {
                        context.runOnUiThread {
                            LoadingDialog.dismiss()
                            querySkuCallback?.onPurchaseResult(101, null)
                        }
                    } else {
                        try {
                            val j = result as JSONObject
                            // Here the curr_service keys are all required, and a missing one
                            // throws into the outer catch, which only logs.
                            if (j.has("curr_service")) {
                                val jsonServiceObj =
                                    j.getJSONObject("curr_service")
                                val info =
                                    jsonServiceObj.getString("info")
                                currentPurchaseInfo = info
                                isFree = jsonServiceObj.getInt("is_free")
                                leftDays = jsonServiceObj.getInt("left_days")
                                cycleDays = jsonServiceObj.getInt("cycle_days")
                                serviceDays = jsonServiceObj.getInt("service_days")
                                querySkuCallback?.onServiceInfoUpdated(
                                    currentPurchaseInfo,
                                    isFree,
                                    leftDays,
                                    cycleDays,
                                    serviceDays
                                )
                            }
                            serviceList.clear()
                            if (j.has("content")) {
                                val content = j.getJSONArray("content")
                                val n = content.length()
                                for (o in 0 until n) {
                                    val jsonService =
                                        content.get(o) as JSONObject
                                    val `in` = SkuDetailItem()
                                    var isDone = false
                                    try {
                                        val str =
                                            jsonService.getString("info")
                                        val texts =
                                            str.split("\n")
                                        if (texts.size > 1) {
                                            `in`.title = texts[0]
                                            `in`.description = texts[1]
                                            isDone = true
                                        }
                                    } catch (e: Exception) {
                                    }
                                    // Every item key other than info is read without a has check,
                                    // so one item missing a key stops the whole parse and no
                                    // callback fires.
                                    if (!isDone) {
                                        val title =
                                            jsonService.getString("title")
                                        `in`.title = title
                                        val info =
                                            jsonService.getString("info")
                                        `in`.description = info
                                    }
                                    // Same field mapping as queryDeviceServices: is_subscribe goes
                                    // to leftDays, hot to freeDays, group to maxCount and
                                    // trial_days to quantity.
                                    `in`.cycleDays =
                                        jsonService.getInt("cycle_days")
                                    `in`.serviceDays =
                                        jsonService.getInt("service_days")
                                    `in`.subscriptionId =
                                        jsonService.getString("os_pay_id")
                                    `in`.price =
                                        jsonService.getString("price")
                                    `in`.leftDays =
                                        jsonService.getInt("is_subscribe")
                                    `in`.freeDays =
                                        jsonService.getInt("hot")
                                    `in`.maxCount =
                                        jsonService.getInt("group")
                                    `in`.quantity =
                                        jsonService.getInt("trial_days")
                                    serviceList.add(`in`)
                                }
                            }
                            if (serviceList.size > 0) {
                                querySkuCallback?.onProductsLoaded(serviceList)
                                startConnection()
                            } else {
                                querySkuCallback?.onPurchaseResult(-1, null)
                            }
                        } catch (e: Exception) {
                            Logger.log(">>>log", e.message)
                        }
                    }
                }
            })
    }

    /**
     * Logs a resend line, to logMessage during reconciliation and to the server otherwise, then
     * resubmits the token and sku through ReportSubmitCallback.
     */
    fun reportRetryOrder(sn: String, purchaseToken: String, sku: String) {
        val msg = "订单重新上报,设备id:$sn,sku:$sku,token:$purchaseToken"
        if (checkingOrders) {
            logMessage += "\n$msg"
        } else {
            DeviceInfo.reportLog(context, msg, device!!.sn)
        }
        DoorbellServerApi.getInstance()
            .resubmitOrder(context, sn, purchaseToken, sku, ReportSubmitCallback(Ref.ObjectRef<String>().apply { element = msg }, this, sn))
    }

    /**
     * Sends cloudStorage, which startCloudStorageProductQuery must set first, and expects a bare
     * JSON array of products.
     */
    fun queryCloudStorageProducts() {
        DoorbellServerApi.getInstance().getCloudStorageProducts(
            context, device!!.sn,
            cloudStorage,
            object : ApiCallback {
                override fun onResult(code: Int, result: Any?) {
                    if (code == -1) {
                        context.runOnUiThread {
                            LoadingDialog.dismiss()
                            querySkuCallback?.onPurchaseResult(101, null)
                        }
                    } else {
                        try {
                            // A reply that is not a JSONArray throws into the catch below, which
                            // reports -1 to the screen.
                            val jsonArray = result as JSONArray
                            serviceList.clear()
                            val n = jsonArray.length()
                            for (o in 0 until n) {
                                val jsonService =
                                    jsonArray.get(o) as JSONObject
                                val `in` = SkuDetailItem()
                                var isDone = false
                                try {
                                    val str =
                                        jsonService.getString("info")
                                    val texts =
                                        str.split("\n")
                                    if (texts.size > 1) {
                                        `in`.title = texts[0]
                                        `in`.description = texts[1]
                                        isDone = true
                                    }
                                } catch (e: Exception) {
                                }
                                if (!isDone) {
                                    val title =
                                        jsonService.getString("title")
                                    `in`.title = title
                                    val info =
                                        jsonService.getString("info")
                                    `in`.description = info
                                }
                                // cycle_days, os_pay_id, price, is_subscribe, hot, group and title
                                // or info are required; service_days, trial_days, price2 and
                                // discount are optional.
                                `in`.cycleDays =
                                    jsonService.getInt("cycle_days")
                                if (jsonService.has("service_days")) {
                                    `in`.serviceDays =
                                        jsonService.getInt("service_days")
                                }
                                if (jsonService.has("trial_days")) {
                                    `in`.quantity =
                                        jsonService.getInt("trial_days")
                                }
                                `in`.subscriptionId =
                                    jsonService.getString("os_pay_id")
                                `in`.price =
                                    jsonService.getString("price")
                                `in`.leftDays =
                                    jsonService.getInt("is_subscribe")
                                `in`.freeDays =
                                    jsonService.getInt("hot")
                                `in`.maxCount =
                                    jsonService.getInt("group")
                                // is_subscribe fills position and also overwrites the manager's
                                // subscriptionType, which decides SUBS versus INAPP queries and
                                // the start versus press submission.
                                if (jsonService.has("is_subscribe")) {
                                    `in`.position =
                                        jsonService.getInt("is_subscribe")
                                    subscriptionType =
                                        jsonService.getInt("is_subscribe")
                                }
                                if (jsonService.has("price2")) {
                                    `in`.orderId =
                                        jsonService.getString("price2")
                                }
                                if (jsonService.has("discount")) {
                                    `in`.sortOrder =
                                        jsonService.getInt("discount")
                                }
                                serviceList.add(`in`)
                            }
                            // Parse errors end with -1 here, unlike the other catalogue parsers,
                            // whose catch only logs.
                            if (serviceList.size > 0) {
                                querySkuCallback?.onProductsLoaded(serviceList)
                                startConnection()
                            } else {
                                querySkuCallback?.onPurchaseResult(-1, null)
                            }
                        } catch (e: Exception) {
                            Logger.log(">>>log", e.message)
                            context.runOnUiThread {
                                LoadingDialog.dismiss()
                                querySkuCallback?.onPurchaseResult(-1, null)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Keeps one pending order in CLIENT_UNCONFIRMED_ORDER; each call overwrites any previous
     * order, whatever device it belonged to.
     */
    fun saveUnconfirmedOrder(
        context: Activity,
        deviceSN: String,
        orderID: String,
        purchaseToken: String,
        packageName: String,
        sku: String,
        productStatus: Int
    ) {
        // Drops the older LAST_START_PURCHASE_INFO record when it belongs to the same device;
        // malformed stored text is ignored.
        try {
            val time = PrefsUtils.getString(context, "LAST_START_PURCHASE_INFO", "")
            if (!TextUtils.isEmpty(time)) {
                val json = JSONObject(time!!)
                val dsn = json.getString("deviceSN")
                if (deviceSN == dsn) {
                    PrefsUtils.remove(context, "LAST_START_PURCHASE_INFO")
                }
            }
        } catch (e: Exception) {

        }
        val jsonObj = JSONObject()
        jsonObj.put("deviceSN", deviceSN)
        jsonObj.put("orderID", orderID)
        jsonObj.put("purchaseToken", purchaseToken)
        jsonObj.put("packageName", packageName)
        jsonObj.put("sku", sku)
        jsonObj.put("orderStatus", productStatus)
        // Written as one JSON object with six keys, the shape getUnconfirmedOrder reads back.
        PrefsUtils.putString(context, "CLIENT_UNCONFIRMED_ORDER", jsonObj.toString())
    }

    /**
     * Reads the per-device start record and fills only deviceSN and sku; an empty value or an
     * empty field gives null, and malformed JSON throws.
     */
    fun getLastStartOrder(context: Activity, deviceSN: String): PurchaseInfo? {
        val `in` = PurchaseInfo()
        val data = PrefsUtils.getString(context, "LAST_START_PURCHASE_INFO_NEW_$deviceSN", "")
        if (!TextUtils.isEmpty(data)) {
            val json = JSONObject(data!!)
            val dsn = json.getString("deviceSN")
            val sku = json.getString("sku")
            if (!TextUtils.isEmpty(dsn) && !TextUtils.isEmpty(sku)) {
                `in`.deviceSN = dsn
                `in`.sku = sku
                return `in`
            }
        }
        return null
    }

    /**
     * Same as getLastStartOrder but for the per-device press record.
     */
    fun getLastPressOrder(context: Activity, deviceSN: String): PurchaseInfo? {
        val `in` = PurchaseInfo()
        val data = PrefsUtils.getString(context, "LAST_PRESS_PURCHASE_INFO_NEW_$deviceSN", "")
        if (!TextUtils.isEmpty(data)) {
            val json = JSONObject(data!!)
            val dsn = json.getString("deviceSN")
            val sku = json.getString("sku")
            if (!TextUtils.isEmpty(dsn) && !TextUtils.isEmpty(sku)) {
                `in`.deviceSN = dsn
                `in`.sku = sku
                return `in`
            }
        }
        return null
    }

    /**
     * Listener bodies for the clients built by the check, reconcile and reconnect paths; purchase
     * updates delivered to those clients are discarded.
     */
    private fun ignoreSkuResult(billingResult: BillingResult, purchaseList: MutableList<Purchase>?) {
    }


    private fun ignoreProductResult(billingResult: BillingResult, purchaseList: MutableList<Purchase>?) {
    }

    private fun ignoreBillingResult(billingResult: BillingResult, purchaseList: MutableList<Purchase>?) {
    }

}

/*
 * Shows the subscription purchase screen for one device and starts a billing purchase when the
 * user picks a plan. onCreate reads an optional cloud-storage extra and picks one of two layouts
 * from it. loadIntentData then chooses a purchase mode and either fills the list from intent
 * extras or asks PurchaseManager to query products, whose results come back through
 * querySkuCallback. The callback filters and groups the products into skuList, and
 * updateStandardLayout or updateTrialLayout binds up to three or two entries into fixed view slots
 * through bindPlanSku or bindSaleSku. Clicks lead to purchaseSku or purchaseProduct, and a success
 * code or a pending pay broadcast closes this screen and several related activities on the
 * ActivityStack.
 */
package com.dravivia.doorbell.pay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.activity.DeviceSettingActivity
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnlineJs2
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.pay.billing.PurchaseManager
import com.dravivia.doorbell.util.ActivityStack
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.DisplayUtils
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.DeviceInfo
import com.dravivia.doorbell.widget.LoadingDialog2
import com.dravivia.onlinehelp.bean.CloudStorage
import com.dravivia.onlinehelp.views.CustomerServiceCenter
import org.json.JSONObject
import java.util.Objects

/**
 * Must be started with a parcelable Device under DEVICE_EXTRA; loadIntentData asserts it with !!,
 * so a missing extra throws during onCreate.
 */
class PurchaseOnlineActivity : BaseActivity() {
    /**
     * Created in loadIntentData after the Google Play check and stays null when neither Play nor
     * Play services is present. onDestroy and the two purchase methods test it before use, while
     * the query methods assert it with !!.
     */
    var purchaseManager: PurchaseManager? = null
        private set

    /**
     * Assigned first thing in loadIntentData; onStop and onDestroy read its serial for reports, so
     * it has to be set before any early exit.
     */
    lateinit var mDevice: Device
    /**
     * Non-null only when the launching intent carries a cloudStorage extra. It selects the layout
     * in onCreate and purchase mode 1 in loadIntentData, and supplies trial days and a price
     * string for display.
     */
    private var cloudStorage: CloudStorage? = null

    /**
     * Passed unchanged to launchSkuFlow and launchProductFlow. It is 1 for cloud storage, 2 for a
     * server-provided trial list and 4 for an item purchase, and stays 0 for the plain service
     * list query.
     */
    private var purchaseMode = 0
    /**
     * True only when trial entries came in the intent and Google services are present. In that
     * case entries are shown without a billing query, offer-card clicks go to onEditModeSku, the
     * pay-result receiver is registered, and onDestroy unregisters it instead of ending the
     * billing connection.
     */
    private var editMode: Boolean = false
    /**
     * Filled from SKU_TRIAL_DETAILS_FROM_SERVER in loadIntentData, then either shown directly in
     * edit mode or handed to startWithProducts.
     */
    private val trialSkus: MutableList<SkuDetailItem> = ArrayList()
    /**
     * Entries currently on screen; index 0, 1 and 2 map to the first, second and third view slot.
     * The layout methods only draw when the size is exactly 1, 2 or 3 (standard) or 1 or 2 (flat),
     * and leave the views untouched otherwise.
     */
    var skuList: MutableList<SkuDetailItem> = ArrayList()

    /**
     * Decided once in onCreate before setContentView. It must stay in step with the inflated
     * layout, because each update method looks up its own set of view ids.
     */
    private var standardLayout = true

    /**
     * Shared by every query path in this class, so product results from any purchase mode funnel
     * into the same filtering and layout update.
     */
    private val querySkuCallback: PurchaseManager.QuerySkuCallback =
        object : PurchaseManager.QuerySkuCallback {
            // Code 100 closes this screen together with the two playback activities, the
            // customer-service screen and the device settings screen. Code 101 reveals the
            // online_purchase_f text, and any other code only hides the loading dialog.
            override fun onPurchaseResult(resultCode: Int, skuDetails: List<SkuDetailItem>?) {
                // runOnUiThread runs the block at once when already on the main thread and posts
                // it otherwise, so the dialog is only touched from the main thread whichever
                // thread delivers the result.
                runOnUiThread {
                    LoadingDialog2.hide()
                }
                when (resultCode) {
                    100 -> {
                        ActivityStack.getInstance().finishActivity(
                            HistoricalVideosForPlayOnlineJs2::class.java
                        )
                        ActivityStack.getInstance().finishActivity(
                            HistoricalVideosForPlayOnline::class.java
                        )
                        ActivityStack.getInstance().finishActivity(
                            CustomerServiceCenter::class.java
                        )
                        ActivityStack.getInstance().finishActivity(
                            DeviceSettingActivity::class.java
                        )
                        finish()
                    }

                    101 -> {
                        runOnUiThread {
                            findViewById<TextView>(R.id.online_purchase_f).visibility =
                                View.VISIBLE
                        }
                    }
                }
            }

            // Resubmits the last order and starts a "subs" purchase query on every call, before
            // the result code is checked. The shown list is then replaced only on code 0 with a
            // non-null list; on any other code it is cleared without redrawing the views.
            override fun onSkuDetailsLoaded(
                resultCode: Int,
                skuDetails: List<SkuDetailItem>?
            ) {
                LoadingDialog2.hide()
                purchaseManager!!.resubmitLastOrder()
                purchaseManager!!.queryPurchasesByType("subs")
                // Clearing first means a failed copy below leaves an empty list, which the layout
                // methods treat as nothing to draw.
                skuList.clear()
                if (resultCode == 0 && skuDetails != null) {
                    try {
                        // The cast only changes the static type; addAll copies the element
                        // references into the field's own ArrayList, so later changes to the
                        // caller's list do not reach skuList.
                        skuList.addAll(skuDetails as MutableList<SkuDetailItem>)
                    } catch (e: Exception) {
                    }
                    // The redraw must match the layout inflated in onCreate, so the choice goes
                    // through isStandardLayout rather than the list size.
                    if (isStandardLayout()) {
                        updateStandardLayout()
                    } else {
                        updateTrialLayout()
                    }
                }
            }

            // Builds at most four entries from the server list. Products already subscribed by any
            // known device are dropped, and the rest are grouped by maxCount 1, 2, 3 or anything
            // else, keeping one entry per group. The result replaces the field skuList, and the
            // matching layout is redrawn even when the block fails.
            override fun onProductsLoaded(skuDetailsList: List<SkuDetailItem>) {
                try {
                    // The cast lets remove work directly on the incoming list. If that list does
                    // not support removal, remove throws, the catch swallows it and the previous
                    // skuList stays on screen.
                    val mSkuDetailsFromServer = skuDetailsList as MutableList<SkuDetailItem>
                    // This local shadows the field, so nothing on screen changes until the
                    // assignment after the grouping.
                    val skuList: MutableList<SkuDetailItem> = java.util.ArrayList<SkuDetailItem>()
                    val deviceList = DoorbellApplication.deviceList
                    if (deviceList != null && deviceList.size > 0) {
                        val size = deviceList.size
                        for (i in 0 until size) {
                            // Each device with a non-empty subsId marks that subscription as
                            // already owned and removes it from the offer.
                            val subsID = deviceList[i].subsId
                            if (!TextUtils.isEmpty(subsID)) {
                                // The probe has only subscriptionId set, so remove finds a match
                                // only if SkuDetailItem equality compares subscription ids. remove
                                // drops at most one matching entry per device.
                                val ekenSkuDetail = SkuDetailItem()
                                ekenSkuDetail.subscriptionId = subsID
                                mSkuDetailsFromServer.remove(ekenSkuDetail)
                            }
                        }
                    }
                    // When every product was filtered out, the field ends up as an empty list and
                    // the layout methods draw nothing.
                    if (mSkuDetailsFromServer.size > 0) {
                        val otherSkus: MutableList<SkuDetailItem> =
                            java.util.ArrayList<SkuDetailItem>()
                        val skuList2: MutableList<SkuDetailItem> =
                            java.util.ArrayList<SkuDetailItem>()
                        val skuList3: MutableList<SkuDetailItem> =
                            java.util.ArrayList<SkuDetailItem>()
                        val skuList4: MutableList<SkuDetailItem> =
                            java.util.ArrayList<SkuDetailItem>()
                        val size = mSkuDetailsFromServer.size
                        // Example: maxCount values 1, 1, 2 and 5 give skuList2 two entries,
                        // skuList3 one entry and otherSkus one entry, while skuList4 stays empty.
                        for (i in 0 until size) {
                            if (mSkuDetailsFromServer[i].maxCount == 1) {
                                skuList2.add(mSkuDetailsFromServer[i])
                            } else if (mSkuDetailsFromServer[i].maxCount == 2) {
                                skuList3.add(mSkuDetailsFromServer[i])
                            } else if (mSkuDetailsFromServer[i].maxCount == 3) {
                                skuList4.add(mSkuDetailsFromServer[i])
                            } else {
                                otherSkus.add(mSkuDetailsFromServer[i])
                            }
                        }
                        // one entry per group, picked at random when a group has several
                        if (otherSkus.size == 1) {
                            // Groups are appended in the fixed order other, 1, 2, 3. With the
                            // example above the final list is the maxCount 5 entry, then one of
                            // the two maxCount 1 entries, then the maxCount 2 entry; an empty
                            // group adds nothing.
                            skuList.add(otherSkus[0])
                        } else {
                            if (otherSkus.size > 1) {
                                // random() on the range picks an index from 0 to size minus 1, so
                                // the plan shown for a crowded group can differ between visits.
                                val index = (0 until otherSkus.size).random()
                                skuList.add(otherSkus[index])
                            }
                        }
                        if (skuList2.size == 1) {
                            skuList.add(skuList2[0])
                        } else {
                            if (skuList2.size > 1) {
                                val index = (0 until skuList2.size).random()
                                skuList.add(skuList2[index])
                            }
                        }
                        if (skuList3.size == 1) {
                            skuList.add(skuList3[0])
                        } else {
                            if (skuList3.size > 1) {
                                val index = (0 until skuList3.size).random()
                                skuList.add(skuList3[index])
                            }
                        }
                        if (skuList4.size == 1) {
                            skuList.add(skuList4[0])
                        } else {
                            if (skuList4.size > 1) {
                                val index = (0 until skuList4.size).random()
                                skuList.add(skuList4[index])
                            }
                        }
                    }
                    // Assigning the field last means a failure anywhere above leaves the old list
                    // intact.
                    this@PurchaseOnlineActivity.skuList = skuList
                } catch (e: Exception) {
                }
                // Runs outside the try, so the screen is redrawn from whichever list the field now
                // holds.
                if (isStandardLayout()) {
                    updateStandardLayout()
                } else {
                    updateTrialLayout()
                }
            }

            override fun onPopupConfig(popupSwitch: Int, popupProbability: Int) {}

            override fun onServiceInfoUpdated(
                currentSkuDetail: String,
                status: Int,
                daysLeft: Int,
                videosLeft: Int,
                autoRenew: Int
            ) {
            }
        }

    /**
     * Item-purchase path (mode 4). Product results arrive at querySkuCallback and the pay result
     * at this inline callback, where code 100 closes the same set of activities as the shared
     * callback.
     */
    private fun queryServiceSubscription() {
        purchaseManager!!
            .startServiceQuery(this, querySkuCallback, object : PurchaseManager.PayResultCallback {
                override fun onPayResult(resultCode: Int, obj: Objects?) {
                    runOnUiThread {
                        LoadingDialog2.hide()
                    }
                    if (resultCode == 100) {
                        ActivityStack.getInstance()
                            .finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                        ActivityStack.getInstance()
                            .finishActivity(HistoricalVideosForPlayOnline::class.java)
                        ActivityStack.getInstance()
                            .finishActivity(CustomerServiceCenter::class.java)
                        ActivityStack.getInstance()
                            .finishActivity(DeviceSettingActivity::class.java)
                        finish()
                    }
                }
            })
    }

    /**
     * Fallback path when neither cloud storage nor a trial list was given; purchaseMode stays 0.
     * Handles a pay result the same way as the other query methods.
     */
    private fun queryServiceList() {
        purchaseManager!!
            .startServiceProductQuery(
                this,
                querySkuCallback,
                object : PurchaseManager.PayResultCallback {
                    override fun onPayResult(resultCode: Int, obj: Objects?) {
                        runOnUiThread {
                            LoadingDialog2.hide()
                        }
                        if (resultCode == 100) {
                            ActivityStack.getInstance()
                                .finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                            ActivityStack.getInstance()
                                .finishActivity(HistoricalVideosForPlayOnline::class.java)
                            ActivityStack.getInstance()
                                .finishActivity(CustomerServiceCenter::class.java)
                            ActivityStack.getInstance()
                                .finishActivity(DeviceSettingActivity::class.java)
                            finish()
                        }
                    }
                })
    }

    /**
     * Non-edit trial path: hands the server-provided trialSkus to PurchaseManager together with
     * the shared callback, so the resulting products reach onSkuDetailsLoaded or onProductsLoaded.
     */
    private fun queryProductsWithList() {
        purchaseManager!!
            .startWithProducts(
                this, trialSkus,
                querySkuCallback,
                object : PurchaseManager.PayResultCallback {
                    override fun onPayResult(resultCode: Int, obj: Objects?) {
                        runOnUiThread {
                            LoadingDialog2.hide()
                        }
                        if (resultCode == 100) {
                            ActivityStack.getInstance()
                                .finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                            ActivityStack.getInstance()
                                .finishActivity(HistoricalVideosForPlayOnline::class.java)
                            ActivityStack.getInstance()
                                .finishActivity(CustomerServiceCenter::class.java)
                            ActivityStack.getInstance()
                                .finishActivity(DeviceSettingActivity::class.java)
                            finish()
                        }
                    }
                })
    }

    /**
     * Fills the flat layout. One entry shows the first card and hides the second; two entries show
     * both cards; any other size leaves the cards as they are.
     */
    fun updateTrialLayout() {
        if (skuList.size == 1) {
            runOnUiThread {
                findViewById<RelativeLayout>(R.id.purchase_layout_fs).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_fs2).visibility =
                    View.GONE
                // skuList is read inside the posted block, so the list is read when the block
                // runs, not when this method was called.
                val skuDetail = skuList[0]

                val serviceDayView = findViewById<TextView>(R.id.service_day_fs)
                val cycleDayView = findViewById<TextView>(R.id.cycle_day_fs)
                val saleView = findViewById<TextView>(R.id.purchase_sale_txt_fs)
                val purchaseButton = findViewById<Button>(R.id.btn_purchase_fs)
                val planTitleView = findViewById<TextView>(R.id.plan_title_txt_fs)
                val firstMonthView = findViewById<TextView>(R.id.purchase_first_month_price)
                val firstMonthNumView =
                    findViewById<TextView>(R.id.purchase_first_month_price_num)
                val layout = findViewById<RelativeLayout>(R.id.purchase_layout_fs)
                bindSaleSku(
                    skuDetail,
                    serviceDayView,
                    cycleDayView,
                    saleView,
                    purchaseButton,
                    planTitleView,
                    firstMonthView,
                    firstMonthNumView,
                    layout
                )
            }
        } else if (skuList.size == 2) {
            // Both flat cards are made visible before binding so that a previous one-entry state,
            // which hid the second card, is undone.
            runOnUiThread {
                findViewById<RelativeLayout>(R.id.purchase_layout_fs).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_fs2).visibility =
                    View.VISIBLE

                var skuDetail = skuList[0]
                var serviceDayView = findViewById<TextView>(R.id.service_day_fs)
                var cycleDayView = findViewById<TextView>(R.id.cycle_day_fs)
                var saleView = findViewById<TextView>(R.id.purchase_sale_txt_fs)
                var purchaseButton = findViewById<Button>(R.id.btn_purchase_fs)
                var planTitleView = findViewById<TextView>(R.id.plan_title_txt_fs)
                var firstMonthView = findViewById<TextView>(R.id.purchase_first_month_price)
                var firstMonthNumView =
                    findViewById<TextView>(R.id.purchase_first_month_price_num)
                var layout = findViewById<RelativeLayout>(R.id.purchase_layout_fs)
                bindSaleSku(
                    skuDetail,
                    serviceDayView,
                    cycleDayView,
                    saleView,
                    purchaseButton,
                    planTitleView,
                    firstMonthView,
                    firstMonthNumView,
                    layout
                )

                // The same variables are reused for the second card, now pointing at the views
                // with the 2 suffix.
                skuDetail = skuList[1]
                serviceDayView = findViewById<TextView>(R.id.service_day_fs2)
                cycleDayView = findViewById<TextView>(R.id.cycle_day_fs2)
                saleView = findViewById<TextView>(R.id.purchase_sale_txt_fs2)
                purchaseButton = findViewById<Button>(R.id.btn_purchase_fs2)
                planTitleView = findViewById<TextView>(R.id.plan_title_txt_fs2)
                firstMonthView = findViewById<TextView>(R.id.purchase_first_month_price2)
                firstMonthNumView = findViewById<TextView>(R.id.purchase_first_month_price_num2)
                layout = findViewById<RelativeLayout>(R.id.purchase_layout_fs2)
                bindSaleSku(
                    skuDetail,
                    serviceDayView,
                    cycleDayView,
                    saleView,
                    purchaseButton,
                    planTitleView,
                    firstMonthView,
                    firstMonthNumView,
                    layout
                )
            }
        }

    }

    /**
     * Fills the standard layout with one to three plan cards from skuList, showing exactly as many
     * card containers as entries and hiding the rest. Sizes outside 1 to 3 change nothing.
     */
    fun updateStandardLayout() {
        // Computed before the size check but used only by the three-card case, which applies it as
        // the content block's top margin.
        var purchaseLayoutMarginTop = DisplayUtils.calcTopMargin(this, 0f)
        if (skuList.size == 1) {
            runOnUiThread {
                findViewById<RelativeLayout>(R.id.purchase_layout_main).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_2).visibility =
                    View.GONE
                findViewById<RelativeLayout>(R.id.purchase_layout_3).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.online_purchase_conten_layout).visibility =
                    View.VISIBLE
                // In the one-card case the second and third containers were hidden above, so only
                // this slot is bound.
                val skuDetail = skuList[0]

                val serviceDayView = findViewById<TextView>(R.id.service_day)
                val cycleDayView = findViewById<TextView>(R.id.cycle_day)
                val priceView = findViewById<TextView>(R.id.purchase_price)
                val totalPriceView = findViewById<TextView>(R.id.purchase_totle_price)
                val discountView = findViewById<TextView>(R.id.discount_tv)
                val purchaseButton = findViewById<Button>(R.id.btn_purchase)
                val priceAverageView = findViewById<TextView>(R.id.purchase_price_average)
                val planTitleView = findViewById<TextView>(R.id.plan_title_txt)
                val layout = findViewById<RelativeLayout>(R.id.purchase_layout)

                val totalPriceLayout = findViewById<LinearLayout>(R.id.purchase_totle_price_ly)
                val purchaseTxtView = findViewById<TextView>(R.id.purchase_txt_fs)
                val dayTxtView = findViewById<TextView>(R.id.day_txt)
                val disTxtView = findViewById<TextView>(R.id.dis_txt)

                bindPlanSku(
                    skuDetail,
                    serviceDayView,
                    cycleDayView,
                    priceView,
                    totalPriceView,
                    discountView,
                    purchaseButton,
                    priceAverageView,
                    planTitleView,
                    layout,
                    totalPriceLayout,
                    purchaseTxtView,
                    dayTxtView,
                    disTxtView
                )
            }
        } else if (skuList.size == 2) {
            runOnUiThread {
                findViewById<RelativeLayout>(R.id.purchase_layout_main).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_2).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_3).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.online_purchase_conten_layout).visibility =
                    View.VISIBLE
                var skuDetail = skuList[0]

                var serviceDayView = findViewById<TextView>(R.id.service_day)
                var cycleDayView = findViewById<TextView>(R.id.cycle_day)
                var priceView = findViewById<TextView>(R.id.purchase_price)
                var totalPriceView = findViewById<TextView>(R.id.purchase_totle_price)
                var discountView = findViewById<TextView>(R.id.discount_tv)
                var purchaseButton = findViewById<Button>(R.id.btn_purchase)
                var priceAverageView = findViewById<TextView>(R.id.purchase_price_average)
                var planTitleView = findViewById<TextView>(R.id.plan_title_txt)
                var layout = findViewById<RelativeLayout>(R.id.purchase_layout)
                var totalPriceLayout = findViewById<LinearLayout>(R.id.purchase_totle_price_ly)
                var purchaseTxtView = findViewById<TextView>(R.id.purchase_txt_fs)

                var dayTxtView = findViewById<TextView>(R.id.day_txt)
                var disTxtView = findViewById<TextView>(R.id.dis_txt)
                bindPlanSku(
                    skuDetail,
                    serviceDayView,
                    cycleDayView,
                    priceView,
                    totalPriceView,
                    discountView,
                    purchaseButton,
                    priceAverageView,
                    planTitleView,
                    layout,
                    totalPriceLayout,
                    purchaseTxtView,
                    dayTxtView,
                    disTxtView
                )

                // The second card reuses the same variables with the _2 view ids.
                skuDetail = skuList[1]
                serviceDayView = findViewById<TextView>(R.id.service_day_2)
                cycleDayView = findViewById<TextView>(R.id.cycle_day_2)
                priceView = findViewById<TextView>(R.id.purchase_price_2)
                totalPriceView = findViewById<TextView>(R.id.purchase_totle_price_2)
                discountView = findViewById<TextView>(R.id.discount_tv_2)
                purchaseButton = findViewById<Button>(R.id.btn_purchase_2)
                priceAverageView = findViewById<TextView>(R.id.purchase_price_average_2)
                planTitleView = findViewById<TextView>(R.id.plan_title_txt_2)
                layout = findViewById<RelativeLayout>(R.id.purchase_layout_2)
                totalPriceLayout = findViewById<LinearLayout>(R.id.purchase_totle_price_ly_2)
                purchaseTxtView = findViewById<TextView>(R.id.purchase_txt_fs2)

                dayTxtView = findViewById<TextView>(R.id.day_txt2)
                disTxtView = findViewById<TextView>(R.id.dis_txt2)
                bindPlanSku(
                    skuDetail,
                    serviceDayView,
                    cycleDayView,
                    priceView,
                    totalPriceView,
                    discountView,
                    purchaseButton,
                    priceAverageView,
                    planTitleView,
                    layout,
                    totalPriceLayout,
                    purchaseTxtView,
                    dayTxtView,
                    disTxtView
                )
            }
        } else if (skuList.size == 3) {
            runOnUiThread {
                findViewById<RelativeLayout>(R.id.purchase_layout_main).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_2).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_3).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.online_purchase_conten_layout).visibility =
                    View.VISIBLE
                try {
                    // The cast requires the content block's parent to use RelativeLayout params.
                    // If it does not, the cast throws and the catch skips the margin, log and
                    // strike-through, but the cards below are still bound.
                    val layoutParams =
                        findViewById<LinearLayout>(R.id.online_purchase_conten_layout).layoutParams as RelativeLayout.LayoutParams
                    layoutParams.topMargin = purchaseLayoutMarginTop
                    findViewById<LinearLayout>(R.id.online_purchase_conten_layout).layoutParams =
                        layoutParams
                    // Measured heights can read as zero when this runs before a layout pass.
                    Logger.log(
                        ">>>height",
                        ("purchase_layout.measuredHeight=" + findViewById<RelativeLayout>(R.id.purchase_layout).measuredHeight
                                + "__purchase_layout.height=" + findViewById<RelativeLayout>(R.id.purchase_layout).height
                                + "__scrollView.height=" + findViewById<ScrollView>(R.id.scrollView).measuredHeight
                                + "__online_purchase_content.height=" + findViewById<TextView>(R.id.online_purchase_content).measuredHeight)
                    )
                    // When cloudStorage.price contains "|" after its first character, all three
                    // price views get a strike-through. A leading "|" gives index 0 and is
                    // ignored.
                    if (cloudStorage?.price != null) {
                        if (cloudStorage?.price!!.indexOf("|") > 0) {
                            // Assignment replaces the whole flag set of the paint with the
                            // strike-through flag alone; invalidate then redraws the view.
                            findViewById<TextView>(R.id.purchase_price).paint.flags =
                                Paint.STRIKE_THRU_TEXT_FLAG
                            findViewById<TextView>(R.id.purchase_price).invalidate()
                            findViewById<TextView>(R.id.purchase_price_2).paint.flags =
                                Paint.STRIKE_THRU_TEXT_FLAG
                            findViewById<TextView>(R.id.purchase_price_2).invalidate()
                            findViewById<TextView>(R.id.purchase_price_3).paint.flags =
                                Paint.STRIKE_THRU_TEXT_FLAG
                            findViewById<TextView>(R.id.purchase_price_3).invalidate()
                        }
                    }
                } catch (e: Exception) {
                }
                // The cards are bound after the try block, so a failure in the margin or
                // strike-through step never stops the plans from appearing.
                var skuDetail = skuList[0]

                var serviceDayView = findViewById<TextView>(R.id.service_day)
                var cycleDayView = findViewById<TextView>(R.id.cycle_day)
                var priceView = findViewById<TextView>(R.id.purchase_price)
                var totalPriceView = findViewById<TextView>(R.id.purchase_totle_price)
                var discountView = findViewById<TextView>(R.id.discount_tv)
                var purchaseButton = findViewById<Button>(R.id.btn_purchase)
                var priceAverageView = findViewById<TextView>(R.id.purchase_price_average)
                var planTitleView = findViewById<TextView>(R.id.plan_title_txt)
                var layout = findViewById<RelativeLayout>(R.id.purchase_layout)
                var totalPriceLayout = findViewById<LinearLayout>(R.id.purchase_totle_price_ly)
                var purchaseTxtView = findViewById<TextView>(R.id.purchase_txt_fs)

                var dayTxtView = findViewById<TextView>(R.id.day_txt)
                var disTxtView = findViewById<TextView>(R.id.dis_txt)
                bindPlanSku(
                    skuDetail,
                    serviceDayView,
                    cycleDayView,
                    priceView,
                    totalPriceView,
                    discountView,
                    purchaseButton,
                    priceAverageView,
                    planTitleView,
                    layout,
                    totalPriceLayout,
                    purchaseTxtView,
                    dayTxtView,
                    disTxtView
                )

                skuDetail = skuList[1]
                serviceDayView = findViewById<TextView>(R.id.service_day_2)
                cycleDayView = findViewById<TextView>(R.id.cycle_day_2)
                priceView = findViewById<TextView>(R.id.purchase_price_2)
                totalPriceView = findViewById<TextView>(R.id.purchase_totle_price_2)
                discountView = findViewById<TextView>(R.id.discount_tv_2)
                purchaseButton = findViewById<Button>(R.id.btn_purchase_2)
                priceAverageView = findViewById<TextView>(R.id.purchase_price_average_2)
                planTitleView = findViewById<TextView>(R.id.plan_title_txt_2)
                layout = findViewById<RelativeLayout>(R.id.purchase_layout_2)
                totalPriceLayout = findViewById<LinearLayout>(R.id.purchase_totle_price_ly_2)
                purchaseTxtView = findViewById<TextView>(R.id.purchase_txt_fs2)

                dayTxtView = findViewById<TextView>(R.id.day_txt2)
                disTxtView = findViewById<TextView>(R.id.dis_txt2)
                bindPlanSku(
                    skuDetail,
                    serviceDayView,
                    cycleDayView,
                    priceView,
                    totalPriceView,
                    discountView,
                    purchaseButton,
                    priceAverageView,
                    planTitleView,
                    layout,
                    totalPriceLayout,
                    purchaseTxtView,
                    dayTxtView,
                    disTxtView
                )

                // The third card uses the _3 ids and exists only in this three-entry case.
                skuDetail = skuList[2]
                serviceDayView = findViewById<TextView>(R.id.service_day_3)
                cycleDayView = findViewById<TextView>(R.id.cycle_day_3)
                priceView = findViewById<TextView>(R.id.purchase_price_3)
                totalPriceView = findViewById<TextView>(R.id.purchase_totle_price_3)
                discountView = findViewById<TextView>(R.id.discount_tv_3)
                purchaseButton = findViewById<Button>(R.id.btn_purchase_3)
                priceAverageView = findViewById<TextView>(R.id.purchase_price_average_3)
                planTitleView = findViewById<TextView>(R.id.plan_title_txt_3)
                layout = findViewById<RelativeLayout>(R.id.purchase_layout_3)
                totalPriceLayout = findViewById<LinearLayout>(R.id.purchase_totle_price_ly_3)
                purchaseTxtView = findViewById<TextView>(R.id.purchase_txt_fs3)

                dayTxtView = findViewById<TextView>(R.id.day_txt3)
                disTxtView = findViewById<TextView>(R.id.dis_txt3)
                bindPlanSku(
                    skuDetail,
                    serviceDayView,
                    cycleDayView,
                    priceView,
                    totalPriceView,
                    discountView,
                    purchaseButton,
                    priceAverageView,
                    planTitleView,
                    layout,
                    totalPriceLayout,
                    purchaseTxtView,
                    dayTxtView,
                    disTxtView
                )
            }
        }
    }

    /**
     * Binds one entry into a flat-layout card. The price comes from the old-style SkuDetails if
     * present, else from the ProductDetails offers, else, in edit mode, from the entry's own price
     * string. With none of these the day counts stay 0 and the price stays empty. Both the button
     * and the whole card call onSkuSelected with this entry.
     */
    private fun bindSaleSku(
        skuDetail: SkuDetailItem,
        serviceDayView: TextView,
        cycleDayView: TextView,
        saleView: TextView,
        purchaseButton: Button,
        planTitleView: TextView,
        firstMonthView: TextView,
        firstMonthNumView: TextView,
        layout: RelativeLayout
    ) {
        var serviceDays = 0
        var cycleDays = 0
        var price = ""

        if (skuDetail.skuDetails != null) {
            var skuDetails = skuDetail.skuDetails!!
            price = skuDetails.price
            var freeDays = skuDetail.quantity
            if (skuDetail.quantity == 0 && cloudStorage != null) {
                freeDays = cloudStorage!!.trialDays
            }
            serviceDays = skuDetail.serviceDays
            cycleDays = skuDetail.cycleDays
        } else if (skuDetail.purchaseInfo != null) {
            var pInfo = skuDetail.purchaseInfo!!
            // Precondition: the product must carry subscription offer details. The !! throws
            // otherwise, and nothing in this method catches it.
            var offerDetails = pInfo.subscriptionOfferDetails!!
            var offer: ProductDetails.SubscriptionOfferDetails
            var pricingDetails: ProductDetails.PricingPhases
            var index0 = 0
            // With more than one offer the second one (index 1) is used, and within it the second
            // pricing phase when there are at least two. Example: offers [A, B] where B has phases
            // [p0, p1] give p1's formatted price; a single offer with a single phase gives that
            // phase.
            if (offerDetails.size > 1) {
                index0 = 1
            }
            offer = offerDetails.get(index0)
            var index = 0
            pricingDetails = offer.pricingPhases
            if (pricingDetails.pricingPhaseList.size > 1) {
                index = 1
            }
            price = pricingDetails.pricingPhaseList.get(index).formattedPrice
            var freeDays = skuDetail.quantity
            serviceDays = skuDetail.serviceDays
            cycleDays = skuDetail.cycleDays
        } else if (editMode) {
            price = skuDetail.price!!
            var freeDays = skuDetail.quantity
            serviceDays = skuDetail.serviceDays
            cycleDays = skuDetail.cycleDays
        }
        serviceDayView.text = serviceDays.toString()

        cycleDayView.text = cycleDays.toString()


        // More than 180 service days picks the t3 title; everything else, including 0, gets t2.
        if (serviceDays > 180) {
            planTitleView.text = getString(R.string.purchase_online_t3)
        } else {
            planTitleView.text = getString(R.string.purchase_online_t2)
        }
        try {
            // The sale line formats the first-sale string with 30, then appends the price, a
            // slash, the service days and the day label. Example: price "$9.99" with 30 days gives
            // the formatted text followed by "$9.99/30" and the day label. An exception here
            // leaves all three texts unset.
            var symbol = FileUtils.getCurrencySymbol(price).toString()
            saleView.text = String.format(getString(R.string.purchase_first_sale_price), 30) +
                    price + "/" + serviceDays + getString(R.string.day)
            firstMonthView.text = String.format(getString(R.string.purchase_first_month_price), "0.1")

            firstMonthNumView.text = "$" + "0.1"
        } catch (e: Exception) {
        }

        // The button label is fixed here regardless of the price source.
        purchaseButton.text = getString(R.string.purchase_online_t6)

        purchaseButton.setOnClickListener(View.OnClickListener { view: View? ->
            onSkuSelected(
                skuDetail
            )
        })
        layout.setOnClickListener(View.OnClickListener { view: View? ->
            onSkuSelected(
                skuDetail
            )
        })
    }

    /**
     * Binds one entry into a standard-layout card. An entry with a non-empty orderId is shown as a
     * priced plan whose clicks buy directly. Every other entry is shown as an offer card whose
     * clicks go through onSkuSelected and so follow edit mode. Both branches compute a per-day
     * price for priceAverageView and choose a title by service days.
     */
    private fun bindPlanSku(
        skuDetail: SkuDetailItem,
        serviceDayView: TextView,
        cycleDayView: TextView,
        priceView: TextView,
        totalPriceView: TextView,
        discountView: TextView,
        purchaseButton: Button,
        priceAverageView: TextView,
        planTitleView: TextView,
        layout: RelativeLayout,
        totalPriceLayout: LinearLayout,
        purchaseTxtView: TextView,
        dayTxtView: TextView,
        disTxtView: TextView
    ) {
        var price = ""
        var serviceDays = 0
        var cycleDays = 0
        // These three views are reset to visible on every bind because the non-edit server-price
        // branch below makes them invisible, and the same views are bound again whenever the list
        // is redrawn.
        disTxtView.visibility = View.VISIBLE
        dayTxtView.visibility = View.VISIBLE
        priceAverageView.visibility = View.VISIBLE
        val orderId = skuDetail.orderId
        // On this branch orderId is read as price text: a "new|old" value is split into the two
        // prices that are shown.
        if (orderId != null && orderId.length > 0) {
            totalPriceLayout.visibility = View.VISIBLE
            purchaseTxtView.visibility = View.GONE
            priceView.visibility = View.VISIBLE
            if (orderId!!.indexOf("|") > 0) {
                // Example: orderId "4.99|9.99" gives priceView "$4.99", struck through, and
                // totalPriceView "$9.99". The "$" is fixed whatever the store currency. Without a
                // "|" after the first character neither text is set and no strike-through is
                // applied.
                val newPrice = orderId.substring(0, orderId.indexOf("|"))
                val oldPrice = orderId.substring(orderId.indexOf("|") + 1, orderId.length)
                priceView.text = "$" + newPrice
                totalPriceView.text = "$" + oldPrice

                priceView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
            // Shows 100 minus sortOrder, so a sortOrder of 70 displays "30".
            discountView.text = (100 - skuDetail.sortOrder).toString()
            // The price sources are tried in the same order as in bindSaleSku. The last branch
            // asserts the entry's own price with !! outside any try.
            if (skuDetail.skuDetails != null) {
                try {
                    price = skuDetail.skuDetails!!.price
                    serviceDays = skuDetail.serviceDays
                    cycleDays = skuDetail.cycleDays
                } catch (e: Exception) {
                }
            } else if (skuDetail.purchaseInfo != null) {
                try {
                    var pInfo = skuDetail.purchaseInfo!!
                    var offerDetails = pInfo.subscriptionOfferDetails!!
                    var offer: ProductDetails.SubscriptionOfferDetails
                    var pricingDetails: ProductDetails.PricingPhases
                    var index0 = 0
                    if (offerDetails.size > 1) {
                        index0 = 1
                    }
                    offer = offerDetails.get(index0)
                    var index = 0
                    pricingDetails = offer.pricingPhases
                    if (pricingDetails.pricingPhaseList.size > 1) {
                        index = 1
                    }
                    price = pricingDetails.pricingPhaseList.get(index).formattedPrice
                } catch (e: Exception) {
                }
                serviceDays = skuDetail.serviceDays
                cycleDays = skuDetail.cycleDays
            } else {
                price = skuDetail.price!!
                serviceDays = skuDetail.serviceDays
                cycleDays = skuDetail.cycleDays
            }


            serviceDayView.text = serviceDays.toString()

            cycleDayView.text = cycleDays.toString()


            // Four tiers by service days: above 180 gives t3, 91 to 180 gives t2, 31 to 90 gives
            // t4, and 30 or fewer gives t5.
            if (serviceDays > 180) {
                planTitleView.text = getString(R.string.purchase_online_t3)
            } else if (serviceDays > 90) {
                planTitleView.text = getString(R.string.purchase_online_t2)
            } else if (serviceDays > 30) {
                planTitleView.text = getString(R.string.purchase_online_t4)
            } else {
                planTitleView.text = getString(R.string.purchase_online_t5)
            }
            try {
                var priceNumber = FileUtils.getPriceNumber(price).toString()
                var symbol = FileUtils.getCurrencySymbol(price).toString()
                //总价格除以天数才是日平均价格
                var resultPriceDouble: Double =
                    DeviceInfo.roundToTwoDecimals(priceNumber.toDouble() / serviceDays.toDouble())
                // When the rounded daily price times the days falls short of the total, it is
                // raised in 0.001 steps until it covers the total, then rounded again. Example:
                // 9.99 over 30 days is 0.333; if rounding yields 0.33, then 0.33 × 30 = 9.9 is
                // below 9.99, so the value steps up to about 0.333 before the final rounding.
                if (resultPriceDouble * serviceDays < priceNumber.toDouble()) {//零点几个
                    var last = 0.001
                    while (resultPriceDouble * serviceDays < priceNumber.toDouble()) {//零点几个
                        resultPriceDouble += last
                    }
                    resultPriceDouble = DeviceInfo.roundToTwoDecimals(resultPriceDouble)
                }
                // formatPrice receives the original store text as its second argument, alongside
                // the computed number.
                var resultPrice = resultPriceDouble.toString()
                resultPrice = FileUtils.formatPrice(resultPrice, price)
                priceAverageView.text =
                    String.format(getString(2131821101), symbol + resultPrice)
            } catch (e: Exception) {
                priceAverageView.visibility = View.GONE
            }

            // Captured once, so both listeners use the SkuDetails present at bind time; the
            // ProductDetails fallback is read from the entry at click time.
            var finalSkuDetail = skuDetail.skuDetails
            // These listeners call purchaseSku or purchaseProduct directly, so in edit mode a
            // priced card still starts a purchase rather than going to onEditModeSku.
            purchaseButton.setOnClickListener(View.OnClickListener { view: View? ->
                if (finalSkuDetail != null) {
                    purchaseSku(
                        finalSkuDetail!!
                    )
                } else if (skuDetail.purchaseInfo != null) {
                    purchaseProduct(skuDetail.purchaseInfo)
                } else {
                    Toast.makeText(
                        this,
                        R.string.purchase_online_2,
                        Toast.LENGTH_LONG
                    ).show()
                }
            })

            layout.setOnClickListener(View.OnClickListener { view: View? ->
                if (finalSkuDetail != null) {
                    purchaseSku(
                        finalSkuDetail!!
                    )
                } else if (skuDetail.purchaseInfo != null) {
                    purchaseProduct(skuDetail.purchaseInfo)
                } else {
                    Toast.makeText(
                        this,
                        R.string.purchase_online_2,
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
        } else {
            // Offer cards hide the total and struck price views; the price text is still written
            // into the hidden priceView below.
            totalPriceLayout.visibility = View.GONE
            priceView.visibility = View.GONE
            // freeDays drives the button label at the end. It comes from quantity, falling back to
            // the cloud storage trial days on the SkuDetails path only.
            var freeDays = 0

            // Set only on the ProductDetails path and shown instead of the daily price when the
            // entry has rank 1; otherwise it stays empty.
            var resultNotFreePriceNumber = ""
            if (skuDetail.skuDetails != null) {
                try {
                    price = skuDetail.skuDetails!!.price
                    freeDays = skuDetail.quantity
                    if (skuDetail.quantity == 0 && cloudStorage != null) {
                        freeDays = cloudStorage!!.trialDays
                    }
                } catch (e: Exception) {
                }
                serviceDays = skuDetail.serviceDays
                cycleDays = skuDetail.cycleDays
            } else if (skuDetail.purchaseInfo != null && skuDetail.purchaseInfo!!.subscriptionOfferDetails != null) {
                var pInfo = skuDetail.purchaseInfo!!
                var offerDetails = pInfo.subscriptionOfferDetails!!
                try {
                    if (offerDetails.size > 0) {
                        var offer: ProductDetails.SubscriptionOfferDetails
                        var pricingDetails: ProductDetails.PricingPhases
                        // The not-free price is the first phase of offer 0 when that offer has
                        // phases, else the first phase of offer 1. The displayed price then
                        // follows the second-offer, second-phase rule. Example: offers [A with a0,
                        // a1; B with b0, b1] give not-free price a0 and price b1.
                        if (offerDetails.get(0).pricingPhases.pricingPhaseList.size > 0) {
                            offer = offerDetails.get(0)
                        } else {
                            offer = offerDetails.get(1)
                        }
                        pricingDetails = offer.pricingPhases
                        resultNotFreePriceNumber =
                            pricingDetails.pricingPhaseList.get(0).formattedPrice
                        try {
                            var offer: ProductDetails.SubscriptionOfferDetails
                            var pricingDetails: ProductDetails.PricingPhases
                            var index0 = 0
                            if (offerDetails.size > 1) {
                                index0 = 1
                            }
                            offer = offerDetails.get(index0)
                            var index = 0
                            pricingDetails = offer.pricingPhases
                            if (pricingDetails.pricingPhaseList.size > 1) {
                                index = 1
                            }
                            price = pricingDetails.pricingPhaseList.get(index).formattedPrice
                        } catch (e: java.lang.Exception) {
                        }
                    } else {
                        var index = 0
                        if (offerDetails.size > 1) {
                            index = 1
                        }
                        var offer = offerDetails.get(index)
                        if (offer.pricingPhases.pricingPhaseList.size > 1) {
                            index = 1
                        } else {
                            index = 0
                        }
                        var pricingDetails = offer.pricingPhases
                        price = pricingDetails.pricingPhaseList.get(index).formattedPrice
                    }
                } catch (e: java.lang.Exception) {
                }
                freeDays = skuDetail.quantity
                serviceDays = skuDetail.serviceDays
                cycleDays = skuDetail.cycleDays
            } else {
                // Outside edit mode an entry with neither store object keeps its price string, but
                // the per-day line, day label and discount label are made INVISIBLE, so they keep
                // their space in the card.
                if (!editMode) {
                    price = skuDetail.price!!
                    freeDays = skuDetail.quantity
                    serviceDays = skuDetail.serviceDays
                    cycleDays = skuDetail.cycleDays
                    dayTxtView.visibility = View.INVISIBLE
                    disTxtView.visibility = View.INVISIBLE
                    priceAverageView.visibility = View.INVISIBLE
                } else {
                    price = skuDetail.price!!
                    freeDays = skuDetail.quantity
                    serviceDays = skuDetail.serviceDays
                    cycleDays = skuDetail.cycleDays
                }
            }
            serviceDayView.text = serviceDays.toString()

            cycleDayView.text = cycleDays.toString()


            if (serviceDays > 180) {
                planTitleView.text = getString(R.string.purchase_online_t3)
            } else if (serviceDays > 90) {
                planTitleView.text = getString(R.string.purchase_online_t2)
            } else if (serviceDays > 30) {
                planTitleView.text = getString(R.string.purchase_online_t4)
            } else {
                planTitleView.text = getString(R.string.purchase_online_t5)
            }
            // The text is written even though priceView was hidden at the start of this branch.
            priceView.text = price
            try {
                var priceNumber = FileUtils.getPriceNumber(price).toString()
                var symbol = FileUtils.getCurrencySymbol(price).toString()
                //总价格除以天数才是日平均价格
                var resultPriceDouble: Double =
                    DeviceInfo.roundToTwoDecimals(priceNumber.toDouble() / serviceDays.toDouble())
                // Same rounding-up loop as in the priced branch; serviceDays is the divisor, so a
                // value of 0 changes the result to a non-finite number instead of throwing.
                if (resultPriceDouble * serviceDays < priceNumber.toDouble()) {//零点几个
                    var last = 0.001
                    while (resultPriceDouble * serviceDays < priceNumber.toDouble()) {//零点几个
                        resultPriceDouble += last
                    }
                    resultPriceDouble = DeviceInfo.roundToTwoDecimals(resultPriceDouble)
                }

                var resultPrice = resultPriceDouble.toString()
                resultPrice = FileUtils.formatPrice(resultPrice, price)
                priceAverageView.text =
                    String.format(getString(2131821101), symbol + resultPrice)
            } catch (e: Exception) {
                priceAverageView.visibility = View.GONE
            }
            // Rank 1 replaces the daily price with the not-free price text, relabels the day text,
            // hides the discount label and shows a sale line. Example: price "$9.99" and 30 days
            // give the formatted first-sale text, then " $9.99 / 30 " and the day label.
            if (skuDetail.rank == 1) {
                priceAverageView.text = resultNotFreePriceNumber

                dayTxtView.text = getString(R.string.sale_txt_3)
                purchaseTxtView.visibility = View.VISIBLE
                disTxtView.visibility = View.GONE
                purchaseTxtView.text =
                    String.format(getString(R.string.purchase_first_sale_price), 30) +
                            " " + price + " / " + serviceDays +
                            " " + getString(R.string.day)
            } else {
                purchaseTxtView.visibility = View.GONE
            }
            // Edit mode labels the button with cloud_storage_30 and hides the whole content block;
            // otherwise the label depends on free days and rank.
            if (editMode) {
                purchaseButton.text = getString(R.string.cloud_storage_30)
                findViewById<LinearLayout>(R.id.online_purchase_conten_layout).visibility =
                    View.GONE
            } else {
                // Example: freeDays 7 with rank 2 gives online_purchase_btn_purchase formatted
                // with 7; freeDays 0, or any rank 1 entry, gives first_upgrade_start.
                if (freeDays <= 0) {
                    purchaseButton.text = getString(R.string.first_upgrade_start)
                } else {
                    if (skuDetail.rank == 1) {
                        purchaseButton.text = getString(R.string.first_upgrade_start)
                    } else {
                        purchaseButton.text = String.format(
                            getString(R.string.online_purchase_btn_purchase),
                            freeDays
                        )
                    }
                }
            }
            // Going through onSkuSelected lets edit mode divert the click to onEditModeSku.
            purchaseButton.setOnClickListener(View.OnClickListener { view: View? ->
                onSkuSelected(
                    skuDetail
                )
            })
            layout.setOnClickListener(View.OnClickListener { view: View? ->
                onSkuSelected(
                    skuDetail
                )
            })
        }
    }

    /**
     * Starts a purchase for an old-style SkuDetails product. A device with payType 1 and a
     * non-empty subsId is stopped with the downgrade toast before anything is written. Otherwise
     * the serial and sku are stored, a report is sent, the application-wide purchaseStarted flag
     * is raised and the billing flow is launched with the current purchaseMode.
     */
    fun purchaseSku(mSkuDetail: SkuDetails) {
        if (mDevice.payType == 1
            && !TextUtils.isEmpty(mDevice.subsId)
        ) {
            Toast.makeText(
                this,
                R.string.cloud_storage_downgrade,
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // When purchaseManager is null because Google Play and its services are missing, the click
        // does nothing.
        if (purchaseManager != null) {
            // The stored value has the form {"deviceSN": serial, "sku": product id}. Both
            // preference keys end with the device serial, so each device keeps its own last
            // attempt.
            var obj = JSONObject()
            obj.put("deviceSN", mDevice.deviceSn)
            obj.put("sku", mSkuDetail.sku)

            PrefsUtils.putString(
                this,
                "LAST_START_PURCHASE_INFO_NEW_" + mDevice.deviceSn,
                obj.toString()
            )
            PrefsUtils.putString(
                this,
                "LAST_PRESS_PURCHASE_INFO_NEW_" + mDevice.deviceSn,
                obj.toString()
            )
            DeviceInfo.report(
                this,
                "点击了支付按钮，这是旧接口，设备id:" + mDevice.deviceSn + ",产品id:" + mSkuDetail.sku,
                mDevice.deviceSn
            )
            // Raised before launchSkuFlow, so it is already true even if the launch does not open
            // a purchase sheet.
            DoorbellApplication.purchaseStarted = true
            purchaseManager!!.launchSkuFlow(this, mSkuDetail, purchaseMode)
        }
    }

    /**
     * Cloud-storage path (mode 1). cloudStorage is asserted with !!, so this must only run when
     * the extra was present. Results reach querySkuCallback, and a pay result of 100 closes the
     * same set of activities.
     */
    fun purchaseCloudStorage() {
        purchaseManager!!
            .startCloudStorageProductQuery(this, cloudStorage!!,
                querySkuCallback, object : PurchaseManager.PayResultCallback {
                    override fun onPayResult(resultCode: Int, obj: Objects?) {
                        runOnUiThread {
                            LoadingDialog2.hide()
                        }
                        if (resultCode == 100) {
                            ActivityStack.getInstance()
                                .finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                            ActivityStack.getInstance()
                                .finishActivity(HistoricalVideosForPlayOnline::class.java)
                            ActivityStack.getInstance()
                                .finishActivity(CustomerServiceCenter::class.java)
                            ActivityStack.getInstance()
                                .finishActivity(DeviceSettingActivity::class.java)
                            finish()
                        }
                    }
                })
    }

    /**
     * ProductDetails counterpart of purchaseSku. It has the same downgrade guard, the same two
     * preference writes and a report, with productId as the sku value. productDetails is asserted
     * with !!, so a null argument throws once the guard and manager check pass.
     */
    fun purchaseProduct(productDetails: ProductDetails?) {
        if (mDevice.payType == 1
            && !TextUtils.isEmpty(mDevice.subsId)
        ) {
            Toast.makeText(
                this,
                R.string.cloud_storage_downgrade,
                Toast.LENGTH_LONG
            ).show()
            return
        }
        if (purchaseManager != null) {
            var obj = JSONObject()
            obj.put("deviceSN", mDevice.deviceSn)
            obj.put("sku", productDetails!!.productId)

            PrefsUtils.putString(
                this,
                "LAST_START_PURCHASE_INFO_NEW_" + mDevice.deviceSn,
                obj.toString()
            )

            DeviceInfo.report(
                this,
                "点击了支付按钮，这是新接口，设备id:" + mDevice.deviceSn + ",产品id:" + productDetails.productId,
                mDevice.deviceSn
            )
            PrefsUtils.putString(
                this,
                "LAST_PRESS_PURCHASE_INFO_NEW_" + mDevice.deviceSn,
                obj.toString()
            )
            DoorbellApplication.purchaseStarted = true
            purchaseManager!!.launchProductFlow(this, productDetails, purchaseMode)
        }
    }

    /**
     * Called only from the edit-mode branch of loadIntentData. onDestroy unregisters only when
     * editMode is true, so registration and unregistration stay paired.
     */
    fun registerActionReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DoorbellApplication.payResultAction)
        registerReceiver(payReceiver, intentFilter)
    }

    /**
     * Created with the activity so that the same instance is registered and later unregistered.
     */
    private val payReceiver: PurchaseOnlineActivity.SetPropertyBroadcastReceiver =
        SetPropertyBroadcastReceiver()

    /**
     * An inner class, so it can show toasts with the activity as context and call finish on it.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == DoorbellApplication.payResultAction) {
                // A missing payState reads as 0 and, like any value other than 1, only shows the
                // purchase_online_5 toast while the screen stays open.
                val payState = intent.getIntExtra("payState", 0)
                // payState 1 shows the pending toast and closes the same set of activities as a
                // code 100 result.
                if (payState == 1) {
                    Toast.makeText(
                        this@PurchaseOnlineActivity,
                        R.string.payPending,
                        Toast.LENGTH_SHORT
                    ).show()
                    ActivityStack.getInstance()
                        .finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                    ActivityStack.getInstance()
                        .finishActivity(HistoricalVideosForPlayOnline::class.java)
                    ActivityStack.getInstance()
                        .finishActivity(CustomerServiceCenter::class.java)
                    ActivityStack.getInstance().finishActivity(DeviceSettingActivity::class.java)
                    finish()
                } else {
                    Toast.makeText(
                        this@PurchaseOnlineActivity,
                        R.string.purchase_online_5,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Dispatch for clicks from bindSaleSku and from the offer cards of bindPlanSku. Edit mode goes
     * to onEditModeSku; otherwise SkuDetails takes precedence over ProductDetails, and an entry
     * with neither shows the purchase_online_2 toast.
     */
    fun onSkuSelected(mEKENSkuDetail: SkuDetailItem) {
        val skuDetails = mEKENSkuDetail.skuDetails
        if (editMode) {
            onEditModeSku(mEKENSkuDetail)
        } else {
            if (skuDetails != null) {
                purchaseSku(skuDetails)
            } else if (mEKENSkuDetail.purchaseInfo != null) {
                purchaseProduct(mEKENSkuDetail.purchaseInfo)
            } else {
                Toast.makeText(
                    this,
                    R.string.purchase_online_2,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    fun onEditModeSku(mEKENSkuDetail: SkuDetailItem) {}


    /**
     * Must run after setContentView, since it looks up views, and after cloudStorage is read in
     * onCreate, since it picks the mode from it. It returns early, without showing the dialog or
     * creating purchaseManager, when neither Google Play nor Play services is available.
     */
    fun loadIntentData() {
        mDevice = intent.getParcelableExtra("DEVICE_EXTRA")!!

        if (!DoorbellApplication.hasGooglePlay && !DoorbellApplication.hasGoogleServices) {
            findViewById<RelativeLayout>(R.id.no_google_play_service_views).visibility =
                View.VISIBLE
            findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
            return
        }
        // Shown before any query; each path hides it, either in the callbacks or directly in the
        // edit-mode branch.
        LoadingDialog2.show(this,R.string.trial_loading)
        // Server fields are stored under differently named item fields: trialDays becomes
        // cycleDays, cycleDays becomes serviceDays, period becomes price, daysUsed becomes
        // freeDays and position becomes rank.
        if (intent.hasExtra("SKU_TRIAL_DETAILS_FROM_SERVER")) {
            val mSkuDetailsFromServer =
                intent.getParcelableArrayListExtra<SkuFreeTrial>("SKU_TRIAL_DETAILS_FROM_SERVER")
            // A present key is not enough: if the list reads back as null, the !! throws.
            if (mSkuDetailsFromServer!!.size > 0) {
                val size = mSkuDetailsFromServer.size
                for (i in 0 until size) {
                    val skuDetail = SkuDetailItem()
                    skuDetail.title = mSkuDetailsFromServer.get(i).sku
                    skuDetail.description = mSkuDetailsFromServer.get(i).name
                    skuDetail.cycleDays = mSkuDetailsFromServer.get(i).trialDays
                    skuDetail.quantity = mSkuDetailsFromServer.get(i).quantity
                    skuDetail.serviceDays = mSkuDetailsFromServer.get(i).cycleDays
                    skuDetail.subscriptionId = mSkuDetailsFromServer.get(i).subscriptionId
                    skuDetail.price = mSkuDetailsFromServer.get(i).period
                    skuDetail.leftDays = mSkuDetailsFromServer.get(i).leftDays
                    skuDetail.freeDays = mSkuDetailsFromServer.get(i).daysUsed
                    skuDetail.maxCount = mSkuDetailsFromServer.get(i).maxCount
                    // orderId is copied only when non-null, so the item otherwise keeps its own
                    // default; bindPlanSku treats a null and an empty orderId the same.
                    if (mSkuDetailsFromServer.get(i).orderId != null) {
                        skuDetail.orderId = mSkuDetailsFromServer.get(i).orderId
                    }
                    skuDetail.sortOrder = mSkuDetailsFromServer.get(i).sortOrder
                    skuDetail.rank = mSkuDetailsFromServer.get(i).position
                    trialSkus.add(skuDetail)
                }
            }
            Logger.log(">>>", ">>>:" + mSkuDetailsFromServer.size)
        }
        // The override needs cloudStorage, which onCreate sets before this method runs; the
        // three-card layout later reads this price for its strike-through check.
        if (intent.hasExtra("price") && cloudStorage != null) {
            cloudStorage!!.price = intent.getStringExtra("price")
        }

        val isItemPurchase = intent.getBooleanExtra("DEVICE_ITEM_PURCHASE", false)

        // Created before the mode branches so every query and purchase method below can use it,
        // bound to this device.
        purchaseManager = PurchaseManager()
        purchaseManager!!.device = mDevice

        // Order of precedence: a cloud storage extra beats a trial list, which beats the
        // item-purchase flag; the final fallback is the plain service list with mode 0.
        if (cloudStorage != null) {
            purchaseMode = 1
            purchaseCloudStorage()
        } else if (trialSkus.size > 0) {
            purchaseMode = 2
            editMode = DoorbellApplication.hasGoogleServices
            // In edit mode the server list is shown as it is, with no billing query, so the
            // loading dialog is hidden here rather than in a callback.
            if (editMode) {
                skuList = trialSkus
                if (isStandardLayout()) {
                    updateStandardLayout()
                } else {
                    updateTrialLayout()
                }
                runOnUiThread {
                    LoadingDialog2.hide()
                }
                registerActionReceiver()
            } else {
                queryProductsWithList()
            }
        } else {
            if (isItemPurchase) {
                purchaseMode = 4
                queryServiceSubscription()
            } else {
                queryServiceList()
            }
        }
        // Sent only when billing is available, since the no-Play exit returns before this point.
        var message2 =
            "进入了订阅页面，设备id:" + mDevice.deviceSn
        DeviceInfo.report(
            this,
            message2,
            mDevice.deviceSn
        )
    }

    /**
     * Back arrow of the flat layout; it simply closes the screen.
     */
    fun initFlatBackButton() {
        findViewById<ImageView>(R.id.btn_left_fs).setOnClickListener { finish() }
    }

    /**
     * Back arrow of the standard layout; it also hands status bar setup to DeviceInfo and hides
     * the title view.
     */
    fun initStandardBackButton() {
        findViewById<ImageView>(R.id.btn_left).setOnClickListener { finish() }
        DeviceInfo.initStatusBar(this)
        findViewById<TextView>(R.id.purchase_title).visibility = View.GONE
    }

    /**
     * Reflects the layout chosen in onCreate; callers use it to pick the update method whose view
     * ids match the inflated layout.
     */
    fun isStandardLayout(): Boolean {
        return standardLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status bar flag requests dark status bar icons; assigning the value replaces
        // any other system UI flags.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // Read before the layout choice, because its firstPrice decides which layout to inflate.
        if (intent.hasExtra("cloudStorage")) {
            cloudStorage = intent.getParcelableExtra<Parcelable>("cloudStorage")!! as CloudStorage
        }

        // the flat (trial) layout is used only when a first price is given
        standardLayout = if (cloudStorage != null) {
            // Example: a firstPrice of "0.99" gives the flat layout, while null or "" gives the
            // standard one, as does a missing cloudStorage.
            !(cloudStorage!!.firstPrice != null
                    && cloudStorage!!.firstPrice!!.length > 0)
        } else {
            true
        }
        if (standardLayout) {
            // statusBarColor is only available from Lollipop, hence the version guard in both
            // branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = resources.getColor(R.color.colorBackground)
            }
            setContentView(R.layout.activity_purchase_online_new)
            initStandardBackButton()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = resources.getColor(R.color.colorTrialWhiteText)
            }
            setContentView(R.layout.activity_purchase_online_new_freeze)
            initFlatBackButton()
        }
        // Runs last because it reads views and cloudStorage, both set above.
        loadIntentData()

    }

    /**
     * In edit mode only the receiver is unregistered; otherwise the billing connection is ended if
     * a manager exists. unregisterReceiver throws for a receiver that was never registered, which
     * the editMode pairing avoids.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (editMode) {
            unregisterReceiver(payReceiver)
        } else {
            if (purchaseManager != null) {
                purchaseManager!!.endConnection()
            }
        }
        // mDevice is set at the top of loadIntentData, so this report has a serial even when the
        // screen exited early for lack of Google Play.
        DeviceInfo.report(
            this,
            "用户退出订阅页面Destroy，设备id:" + mDevice.deviceSn,
            mDevice.deviceSn
        )
    }

    /**
     * Sent each time the activity stops being visible, which happens when it is backgrounded as
     * well as when it is closed.
     */
    override fun onStop() {
        super.onStop()
        DeviceInfo.report(
            this,
            "用户准备退出订阅页面Stop，设备id:" + mDevice.deviceSn,
            mDevice.deviceSn
        )
    }

}

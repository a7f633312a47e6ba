/*
 * Lists purchasable service products for one device and starts the billing flow when a row is
 * picked. onCreate sets the layout, then initViews wires the title, the back button and an adapter
 * over skuList, reads the Device from the intent and creates the PurchaseManager. loadSkuDetails
 * then asks that manager for products, and its callbacks fill skuList and refresh the adapter on
 * the UI thread. initViews must run first, since the callbacks use the lateinit adapter and
 * manager. A purchase result of 100 closes several other screens and this one, and onDestroy ends
 * the manager's connection.
 */
package com.dravivia.doorbell.pay

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.dravivia.doorbell.R
import com.dravivia.doorbell.activity.DeviceSettingActivity
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnlineJs2
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.pay.billing.PurchaseManager
import com.dravivia.doorbell.util.ActivityStack
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.widget.DividerItemDecoration
import com.dravivia.doorbell.widget.LoadingDialog
import com.dravivia.onlinehelp.views.CustomerServiceCenter

class PurchaseServiceActivity : BaseActivity() {
    private val historySkus: MutableList<SkuDetailItem> = mutableListOf()
    private val pendingSkus: MutableList<SkuDetailItem> = mutableListOf()
    private val availableSkus: MutableList<SkuDetailItem> = mutableListOf()

    private val primaryMode = 1
    private val secondaryMode = 2

    lateinit var itemDecoration: RecyclerView.ItemDecoration
    lateinit var mSkuToBeUsedAdapter: SkuDetailAdapter
    lateinit var snapHelper: LinearSmoothScroller

    /**
     * Rows shown in the list; the same list is passed to the adapter at construction and handed to
     * updateItems after each load.
     */
    val skuList: MutableList<SkuDetailItem> = mutableListOf()

    lateinit var mBillingInAPPPresenter: PurchaseManager
    /**
     * Set only when a row with non-null skuDetails is picked, then passed straight to
     * launchSkuFlow.
     */
    var selectedSkuDetails: SkuDetails? = null
    lateinit var mDevice: Device

    /**
     * Must run before loadSkuDetails, because it assigns mSkuToBeUsedAdapter, mDevice and
     * mBillingInAPPPresenter, which the query callbacks and onDestroy read.
     */
    fun initViews() {
        val title = findViewById<TextView>(R.id.activity_title)
        title.text = getText(R.string.my_services)
        LoadingDialog.show(this, R.string.loading)

        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { finish() }

        val mCallback: SkuDetailAdapter.SkuActionCallback =
            object : SkuDetailAdapter.SkuActionCallback {
                // A row without skuDetails only shows a prompt; it neither changes the selection
                // nor starts billing.
                override fun onSkuSelected(skuDetail: SkuDetailItem) {
                    if (skuDetail.skuDetails != null) {
                        selectedSkuDetails = skuDetail.skuDetails!!
                        // Marks the picked row by equals, which compares subscriptionId only, so
                        // if two rows share id "a", picking either marks both.
                        for (entry in skuList) {
                            if (entry is SkuDetailItem) entry.selected = entry == skuDetail
                        }
                        mSkuToBeUsedAdapter.notifyDataSetChanged()

                        // A device whose serviceType is 1 and whose serviceOrderId is non-empty
                        // gets a toast instead of the billing flow; the row is still marked
                        // selected.
                        if (mDevice.serviceType == 1 && !TextUtils.isEmpty(mDevice.serviceOrderId)) {
                            Toast.makeText(
                                this@PurchaseServiceActivity, R.string.cant_subscribe_err_no_r1,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            mBillingInAPPPresenter.launchSkuFlow(
                                this@PurchaseServiceActivity,
                                selectedSkuDetails,
                                0
                            )
                        }
                    } else {
                        Toast.makeText(
                            this@PurchaseServiceActivity,
                            R.string.please_select_subscribe_item,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // Shows the given title and text in a dialog whose single OK button dismisses it.
                override fun showMessage(title: String, skuDetail: String) {
                    val alertDialog: AlertDialog =
                        AlertDialog.Builder(this@PurchaseServiceActivity).create()
                    alertDialog.setTitle(title)
                    alertDialog.setMessage(skuDetail)
                    alertDialog.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        this@PurchaseServiceActivity.resources.getString(R.string.OK)
                    ) { dialog: DialogInterface, which: Int ->
                        alertDialog.dismiss()
                    }
                    alertDialog.show()
                }
            }
        mSkuToBeUsedAdapter = SkuDetailAdapter(skuList, mCallback as SkuDetailAdapter.SkuActionCallback)

        itemDecoration =
            DividerItemDecoration(
                this,
                R.drawable.shape_linear_divider_decoration,
                15
            )
        findViewById<RecyclerView>(R.id.recycle_view_to_be_used).addItemDecoration(
            itemDecoration
        )
        findViewById<RecyclerView>(R.id.recycle_view_to_be_used).adapter = mSkuToBeUsedAdapter
        val layoutManager = LinearLayoutManager(this)
        layoutManager.isAutoMeasureEnabled = true
        findViewById<RecyclerView>(R.id.recycle_view_to_be_used).layoutManager = layoutManager

        LoadingDialog.show(this, R.string.loading)

        // The `!!` throws if the "DEVICE_EXTRA" extra is absent, and the cast throws if it is not
        // a Device.
        mDevice = this.getIntent().getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device

        mBillingInAPPPresenter = PurchaseManager()
        // The manager gets the device before loadSkuDetails starts any query with it.
        mBillingInAPPPresenter.device = this.mDevice

        // Scroller that aligns its target item with the top of the list when it is used for a
        // smooth scroll.
        snapHelper = object : LinearSmoothScroller(this@PurchaseServiceActivity) {
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }
    }

    /**
     * Starts the product query; results arrive through the anonymous callback, and pay results go
     * to a listener that ignores them.
     */
    fun loadSkuDetails() {
        mBillingInAPPPresenter.startServiceProductQuery(this, object : PurchaseManager.QuerySkuCallback {
            override fun onPopupConfig(
                optInt: Int,
                optInt1: Int
            ) {

            }

            // Dismisses the loading dialog and empties skuList first; rows are added only for
            // responseCode 0 with a non-null list, so any other code leaves the list empty.
            override fun onSkuDetailsLoaded(
                responseCode: Int,
                skuDetailsFromServer: List<SkuDetailItem>?
            ) {
                LoadingDialog.dismiss()

                skuList.clear()
                if (responseCode == 0 && skuDetailsFromServer != null) {
                    try {
                        // A failed cast or any other exception in this block is swallowed by the
                        // empty catch, keeping whatever was added before it.
                        skuList.addAll(skuDetailsFromServer as MutableList<SkuDetailItem>)

                        for (j in 0 until skuList.size) {
                            Logger.log("subsid", "subsid=" + skuList.get(j).subscriptionId)
                        }

                        // Adapter updates are posted to the UI thread, so the view is touched only
                        // there.
                        this@PurchaseServiceActivity.runOnUiThread {
                            mSkuToBeUsedAdapter!!.updateItems(skuList)
                        }
                    } catch (ex: Exception) {
                    }
                }
            }

            override fun onServiceInfoUpdated(
                currentSkuDetail: String,
                freeDays: Int,
                maxCount: Int,
                currentDevices: Int,
                deviceCapacity: Int
                ) {
                }

            // Unlike onSkuDetailsLoaded, this appends without clearing and does not dismiss the
            // loading dialog, so two calls with 3 rows each leave 6 rows.
            override fun onProductsLoaded(mSkuDetailsFromServer: List<SkuDetailItem>) {

                    try {
                        skuList.addAll(mSkuDetailsFromServer as MutableList<SkuDetailItem>)

                        for (j in 0 until skuList.size) {
                            Logger.log("subsid", "subsid=" + skuList.get(j).subscriptionId)
                        }

                        this@PurchaseServiceActivity.runOnUiThread {
                            mSkuToBeUsedAdapter!!.updateItems(skuList)
                        }
                    } catch (ex: Exception) {

                    }

            }

            // Dismisses the loading dialog for every code, but only code 100 closes screens.
            override fun onPurchaseResult(
                responseCode: Int,
                purchases: List<SkuDetailItem>?
            ) {

                runOnUiThread{
                    LoadingDialog.dismiss()
                }
                if (responseCode == 100) {
                    // Asks ActivityStack to finish these activity classes before this activity
                    // finishes itself.
                    ActivityStack.getInstance().finishActivity(DeviceSettingActivity::class.java)
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnline::class.java)
                    ActivityStack.getInstance().finishActivity(CustomerServiceCenter::class.java)
                    this@PurchaseServiceActivity.finish()
                }
            }
        }, NoOpPurchaseListener())
    }

    /**
     * The layout must be set before initViews looks up its views, and initViews must run before
     * loadSkuDetails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status-bar flag makes the system draw dark status-bar icons.
        getWindow().getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        setContentView(R.layout.sok_product_details)

        initViews()
        loadSkuDetails()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Relies on initViews having assigned the manager; it ends the manager's connection when
        // the screen goes away.
        mBillingInAPPPresenter.endConnection()
    }
}

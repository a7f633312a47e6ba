/*
 * Shows a device's cloud-storage service and sells in-app plans for it. onCreate reads the Device
 * from the "DEVICE_EXTRA" intent extra, passes it to a DevicesPresenter and attaches a callback
 * object. The presenter reports the current plan through onServiceInfo, the plans for sale through
 * onPurchases and queued plans through onQueue. These callbacks write the status fields and
 * billingItems, the list the SkuDetailsAdapter reads. Tapping a plan selects it and starts the
 * billing flow, the right-hand button queries purchase history again, and the CD key row opens
 * ExchangeCDKEY for the same device.
 */
package com.dravivia.doorbell.pay.inapp

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.dravivia.doorbell.R
import com.dravivia.doorbell.activity.ExchangeCDKEY
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.pay.billing.DevicesPresenter
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.widget.DividerItemDecoration
import com.dravivia.doorbell.widget.LoadingDialog2
import java.util.Objects

class BillingInAppActivity : BaseActivity() {

    /**
     * These four fields are set only when onServiceInfo reports status 0 with non-empty detail
     * text. In every other case they stay at 0.
     */
    var currentStatus: Int = 0
    var remainingDays: Int= 0
    var currentSkuIndex: Int = 0
    var currentSkuLevel: Int = 0

    /**
     * Set only when the tapped row carries SkuDetails, and then passed on to launchBillingFlow.
     */
    var selectedSkuDetails: SkuDetails? = null

    lateinit var device: Device

    private val skuDetailItems: MutableList<SkuDetailItem> = ArrayList()

    lateinit var skuAdapter: SkuDetailsAdapter
    lateinit var itemDecoration: RecyclerView.ItemDecoration
    lateinit var smoothScroller: LinearSmoothScroller
    lateinit var presenter: DevicesPresenter

    /**
     * Holds the rows the adapter shows. After onPurchases it holds SkuDetailItem rows, and after a
     * non-empty onQueue it holds only PurchaseItem rows. Both types can share the list because
     * both extend BillingItem.
     */
    val billingItems: MutableList<BillingItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_billing)
        // The adapter is built over billingItems. The callbacks below change that list and then
        // call notifyDataSetChanged.
        skuAdapter = SkuDetailsAdapter(billingItems, object : SkuDetailsAdapter.SkuClickListener {
            override fun onSkuClick(skuDetail: SkuDetailItem) {
                if (skuDetail.skuDetails != null) {
                    this@BillingInAppActivity.selectedSkuDetails = skuDetail.skuDetails
                    // Keeps a single selection. Neither SkuDetailItem nor BillingItem overrides
                    // equals, so == compares identity and only the tapped row stays selected. For
                    // example, tapping row B after row A leaves A false and B true. PurchaseItem
                    // rows are skipped.
                    billingItems.forEach {
                        if (it is SkuDetailItem) {
                            it.selected = it == skuDetail
                        }
                    }
                    skuAdapter.notifyDataSetChanged()
                    presenter.launchBillingFlow(this@BillingInAppActivity, this@BillingInAppActivity.selectedSkuDetails)
                } else {
                    // A row without store details cannot start a purchase, so only a toast is
                    // shown.
                    Toast.makeText(this@BillingInAppActivity, R.string.error_no_sku_found, Toast.LENGTH_LONG).show()
                }
            }
        })
        findViewById<TextView>(R.id.activity_title).text = this.getText(R.string.service_status_actual)
        itemDecoration = DividerItemDecoration(this, R.color.colorDivider, 15)


        findViewById<RecyclerView>(R.id.recycle_view_to_be_used).also {
            it.setHasFixedSize(true)
            it.addItemDecoration(itemDecoration)
            it.adapter = skuAdapter
            it.layoutManager = LinearLayoutManager(this)
        }
        // The loading dialog stays up until onPurchases dismisses it.
        LoadingDialog2.show(this, R.string.loading)
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener{ this.onCloseClicked(it) }

        // If the extra is missing or is not a Device, the !! or the cast throws here. The device
        // is set on the presenter before attach runs.
        device = this.intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device

        presenter = DevicesPresenter().also {
            it.setDevice(device)
        }

        presenter.attach(this, object : DevicesPresenter.QuerySkuDetailCallBack {
            override fun onServiceInfo(currentSkuDetail: String,status: Int, remainingDays: Int, skuIndex: Int, skuLevel: Int) {
                // Only status 0 with non-empty detail text updates the header. Any other report
                // leaves the top view and the fields as they were.
                if (!TextUtils.isEmpty(currentSkuDetail) && status == 0) {
                    runOnUiThread {
                        showTopView(this@BillingInAppActivity)
                    }
                    this@BillingInAppActivity.currentStatus = status
                    this@BillingInAppActivity.remainingDays = remainingDays
                    this@BillingInAppActivity.currentSkuIndex = skuIndex
                    this@BillingInAppActivity.currentSkuLevel = skuLevel

                    findViewById<TextView>(R.id.current_sku_name).setText(skuIndex.toString())

                    findViewById<TextView>(R.id.current_sku_detail).setText(currentSkuDetail)

                    // The days_left format string receives remainingDays, for example 12.
                    findViewById<TextView>(R.id.current_sku_remain_time).setText(String.format(this@BillingInAppActivity.resources.getString(R.string.days_left), remainingDays))

                    // Zero or negative days shows the expired label. For example, remainingDays 0
                    // gives service_expired and 1 gives label_title_service_storage.
                    if (remainingDays<1) {
                        findViewById<TextView>(R.id.current_sku_name_label).setText(R.string.service_expired)
                    } else {
                        findViewById<TextView>(R.id.current_sku_name_label).setText(R.string.label_title_service_storage)
                    }
                }
            }

            override fun onPurchases(code: Int, list: List<SkuDetailItem>?) {
                LoadingDialog2.dismiss()
                // After the plan list arrives, the presenter resumes any pending order and queries
                // INAPP purchase history.
                presenter.resumePendingOrder()
                presenter.queryPurchaseHistory(BillingClient.SkuType.INAPP)

                // On code 0 the rows are appended to billingItems, so a second successful call
                // adds the rows again after the first set.
                if (code == 0) {
                    try {
                        if (list != null) {
                            billingItems.addAll(list as MutableList<SkuDetailItem>)
                        }
                    } catch (e: Exception) {

                    }
                    // runOnUiThread runs the refresh at once when already on the main thread, and
                    // otherwise posts it there.
                    runOnUiThread { notifyAfterLoad(this@BillingInAppActivity)
                    }
                }
            }

            override fun onQueue(code: Int, list: List<PurchaseItem>?) {
                // Only a successful, non-empty list replaces the rows. Clearing first drops the
                // plan rows, so the screen then shows queued rows only. An empty or failed result
                // keeps the current rows.
                if (code == 0 && list != null && !list.isEmpty()) {
                    list.forEach {
                        // For queued rows, orderNumber holds the same value as PurchaseItem.info.
                        Logger.log(">>>S", it.orderNumber)
                    }
                    billingItems.clear()
                    billingItems.addAll(list)
                    runOnUiThread { notifyAfterUpdate(this@BillingInAppActivity)
                    }
                }
            }

            private fun showTopView(activity: BillingInAppActivity) {
                activity.findViewById<LinearLayout>(R.id.top_view).setVisibility(View.VISIBLE)
            }

            private fun notifyAfterLoad(activity: BillingInAppActivity) {
                activity.skuAdapter.notifyDataSetChanged()
            }

            private fun notifyAfterUpdate(activity: BillingInAppActivity) {
                activity.skuAdapter.notifyDataSetChanged()
            }
        }, PayResultListener())

        findViewById<ImageButton>(R.id.btn_right).setOnClickListener{ this.onRestoreClicked(it) }
        findViewById<ImageButton>(R.id.btn_right).visibility = View.VISIBLE

        // Snaps the scroll target to the top of the visible list.
        smoothScroller = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }

        findViewById<RelativeLayout>(R.id.cdkey_rl).setOnClickListener{ this.onCdkeyClicked(it) }
    }


    private fun onCloseClicked(view: View) {
        finish()
    }

    /**
     * Asks the presenter for INAPP purchase history again.
     */
    private fun onRestoreClicked(view: View) {
        presenter.queryPurchaseHistory(BillingClient.SkuType.INAPP)
    }

    /**
     * Passes on the same Device under the same extra key it arrived with.
     */
    private fun onCdkeyClicked(view: View) {
        val intent = Intent(this, ExchangeCDKEY::class.java)
        intent.putExtra("DEVICE_EXTRA", device)
        startActivity(intent)
    }



    class PayResultListener internal constructor() : DevicesPresenter.PayResultCallBack{
        override fun onPayResult(code: Int, objects: Objects?) {

        }

    }
}

/*
 * Shows the service plans a device can buy and starts the store purchase flow when the user taps
 * one. Android calls onCreateView first to inflate the layout. It then calls onActivityCreated,
 * where initViews builds the list adapter, reads the Device from the host activity's intent and
 * creates a PurchaseManager. The first onResume shows a loading dialog and starts the product
 * query. The query's callback methods refill the shared skuList and ask the adapter to redraw it,
 * and onDestroy ends the manager's connection.
 */
package com.dravivia.doorbell.pay

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.dravivia.doorbell.R
import com.dravivia.doorbell.activity.DeviceSettingActivity
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.pay.billing.PurchaseManager
import com.dravivia.doorbell.util.ActivityStack
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.widget.LineItemDecoration
import com.dravivia.doorbell.widget.LoadingDialog2
import java.util.Objects
import org.json.JSONObject

class PurchaseServiceFragment : Fragment() {
    /**
     * Created in initViews and used by onSkuSelected, queryPurchases and onDestroy; the !! calls
     * on it depend on onActivityCreated having run before any of them.
     */
    var purchaseManager: PurchaseManager? = null
        private set
    /**
     * Set when the user taps a row that has store details, and handed to launchSkuFlow as the
     * product to buy.
     */
    var currentSkuDetails: SkuDetails? = null
    lateinit var mSkuToBeUsedAdapter: SkuDetailAdapter
    lateinit var itemDecoration: RecyclerView.ItemDecoration
    lateinit var mDevice: Device
    /**
     * Makes the loading dialog and the product query run only on the first onResume, not each time
     * the screen comes back to the foreground.
     */
    private var haveInitialized = false
    /**
     * The same list instance is given to the adapter, so the query callbacks change it in place
     * and then ask the adapter to redraw it on the UI thread.
     */
    val skuList: MutableList<SkuDetailItem> = mutableListOf()
    lateinit var scroller: LinearSmoothScroller

    /**
     * Passed as the pay-result listener to startServiceProductQuery, and it ignores every result
     * it receives.
     */
    class NoOpPurchaseCallback : PurchaseManager.PayResultCallback {
        override fun onPayResult(code: Int, result: Objects?) {
            // No operation
        }
    }

    /**
     * Smooth scroller that ends with its target row lined up with the top of the list rather than
     * the nearest edge.
     */
    class SnapToTopScroller(context: FragmentActivity) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    private fun initViews() {
        val actionCallback: SkuDetailAdapter.SkuActionCallback = object : SkuDetailAdapter.SkuActionCallback {
            override fun showMessage(title: String, skuDetail: String) {
                val dialog = AlertDialog.Builder(requireActivity()).create()
                dialog.setTitle(title)
                dialog.setMessage(skuDetail)
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.ok_button_text)
                ) { dialog1: DialogInterface, which: Int -> dialog.dismiss() }
                dialog.show()
            }

            override fun onSkuSelected(skuDetail: SkuDetailItem) {
                // A row without store details cannot start a purchase, so the user gets an error
                // toast and the selection does not change.
                if (skuDetail.skuDetails != null) {
                    currentSkuDetails = skuDetail.skuDetails
                    // Exactly one row is marked as selected, compared with equals against the
                    // tapped row, and then the whole list is redrawn.
                    for (item in skuList) {
                        item.selected = item == skuDetail
                    }
                    mSkuToBeUsedAdapter.notifyDataSetChanged()

                    // ！！！防止连续购买
                    if (mDevice.getSubscriptionStatus() == 1 && !TextUtils.isEmpty(mDevice.getSubscriptionId())) {
                        Toast.makeText(requireActivity(), R.string.already_have_sub_purchase, Toast.LENGTH_LONG).show()
                    } else {
                        val objStr = JSONObject()
                        objStr.put("deviceSN", mDevice.getSn())
                        objStr.put("sku", currentSkuDetails!!.sku)
                        // Before the store flow starts, saves the device serial and SKU as JSON
                        // under a key made of the LAST_START_PURCHASE_INFO_NEW_ prefix plus the
                        // serial, so each device has its own entry.
                        PrefsUtils.putString(activity, "LAST_START_PURCHASE_INFO_NEW_" + mDevice.getSn(), objStr.toString())
                        purchaseManager!!.launchSkuFlow(requireActivity(), currentSkuDetails, 0)
                    }
                } else {
                    Toast.makeText(requireActivity(), R.string.system_error_try_again_later, Toast.LENGTH_LONG)
                            .show()
                }
            }
        }
        mSkuToBeUsedAdapter = SkuDetailAdapter(skuList, actionCallback)
        itemDecoration = LineItemDecoration(requireActivity(), R.color.linecolor, 15)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycle_view_to_be_used)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.adapter = mSkuToBeUsedAdapter
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.isAutoMeasureEnabled = true
        recyclerView.layoutManager = layoutManager
        // The host activity must pass the Device as a parcelable under DEVICE_EXTRA, and the !!
        // throws if it is missing; this runs before any row can be tapped.
        mDevice = this.requireActivity().intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        purchaseManager = null
        purchaseManager = PurchaseManager()
        purchaseManager!!.device = mDevice
        scroller = SnapToTopScroller(requireActivity())
    }

    /**
     * initViews calls requireView(), which works here because onCreateView has already returned
     * the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.log("PurchaseServiceFrag", "onActivityCreated")
        initViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no parent passed, the root's XML layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.layout_purchase_fragment, null as ViewGroup?)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check covers a fragment destroyed before initViews ever ran.
        if (purchaseManager != null) {
            purchaseManager!!.endConnection()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!haveInitialized) {
            haveInitialized = true
            LoadingDialog2.show(requireActivity(), R.string.loading_text)
            queryPurchases()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Results come back through the callback methods below, which post their list and view changes
     * with runOnUiThread.
     */
    private fun queryPurchases() {
        val callback: PurchaseManager.QuerySkuCallback = object : PurchaseManager.QuerySkuCallback {
            override fun onSkuDetailsLoaded(subStatus: Int, inApp: List<SkuDetailItem>?) {
                LoadingDialog2.dismiss()
                // The list is emptied each time the store answers, so a subStatus other than 0 or
                // a null list leaves it empty.
                skuList.clear()
                if (subStatus == 0 && inApp != null) {
                    try {
                        skuList.addAll(inApp.toMutableList())
                        for (i in skuList.indices) {
                            Logger.log("subsid", "subsid=" + skuList[i].subscriptionId)
                        }
                        // The fragment may be detached by the time the answer arrives, and
                        // requireActivity would then throw.
                        if (activity != null) {
                            requireActivity().runOnUiThread { mSkuToBeUsedAdapter.updateItems(skuList) }
                        }
                    } catch (e: Exception) {
                        // errors while filling the list are ignored
                    }
                }
            }

            override fun onProductsLoaded(mSkuDetailsFromServer: List<SkuDetailItem>) {
                // As in PurchaseServiceActivity: the server's products are listed at once, before
                // the store's details for them come in.
                try {
                    // Server products are added without clearing the list; only onSkuDetailsLoaded
                    // empties it.
                    skuList.addAll(mSkuDetailsFromServer)
                    for (i in skuList.indices) {
                        Logger.log("subsid", "subsid=" + skuList[i].subscriptionId)
                    }
                    if (activity != null) {
                        requireActivity().runOnUiThread { mSkuToBeUsedAdapter.updateItems(skuList) }
                    }
                } catch (e: Exception) {
                    // errors while filling the list are ignored
                }
            }

            override fun onServiceInfoUpdated(currentSkuDetail: String, expirationDate: Int, autorenew: Int, cycle_type: Int, cycle_quantity: Int) {
                // When a non-empty current SKU string is reported, the top_view section is hidden.
                if (!TextUtils.isEmpty(currentSkuDetail) && activity != null) {
                    requireActivity().runOnUiThread { requireView().findViewById<LinearLayout>(R.id.top_view).visibility = View.GONE }
                }
            }

            override fun onPopupConfig(popupThreshold: Int, popupInterval: Int) {

            }

            override fun onPurchaseResult(result: Int, skuDetails: List<SkuDetailItem>?) {
                // Always dismisses the loading dialog; a result of 100 also closes
                // DeviceSettingActivity through the activity stack.
                requireActivity().runOnUiThread { LoadingDialog2.dismiss() }
                if (result == 100) {
                    ActivityStack.getInstance().finishActivity(DeviceSettingActivity::class.java)
                }
            }
        }
        purchaseManager!!.startServiceProductQuery(requireActivity(), callback, NoOpPurchaseCallback())
    }
}

/*
 * Feeds a RecyclerView from a list of billing items. SkuDetailItem entries become selectable
 * tariff rows, and every other position is cast to PurchaseItem and shown as a "to be used" row.
 * getItemViewType chooses one of two view types, onCreateViewHolder inflates the matching layout
 * and captures the parent's Context, and onBindViewHolder fills the holder. Binding reads that
 * Context, so it depends on RecyclerView creating a holder before binding one. Tapping a tariff
 * row forwards its item to SkuClickListener. The adapter never changes selection itself, so the
 * caller must update the selected flags and notify the adapter.
 */
package com.dravivia.doorbell.pay.inapp

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.dravivia.doorbell.R

class SkuDetailsAdapter(private val list: List<BillingItem?>, private val mSkuDetailsAdapterCallBack: SkuClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The inflater is created from the first parent's Context and reused for all later rows.
     */
    private var layoutInflater: LayoutInflater? = null

    interface SkuClickListener {
        fun onSkuClick(skuDetail: SkuDetailItem)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any position that is not a SkuDetailItem, null included, gets the second type, so such
        // positions must hold a PurchaseItem or the cast in onBindViewHolder throws.
        return if (list[position] is SkuDetailItem) skuViewType else toBeUsedViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                  position: Int) {
        if (holder is SkuDetailViewHolder) {
            val skuDetailItem = list[position] as SkuDetailItem
            // The name is the item title followed by the localized tariff suffix, e.g. "Gold" plus
            // a space and that string.
            holder.nameView.text = skuDetailItem.title + " " + context.resources.getString(R.string.tariff_name)
            val skuDetail: SkuDetails? = skuDetailItem.skuDetails
            // Colour, visibility and text size are set on every bind because holders are recycled
            // between rows.
            holder.priceView.setTextColor(context.resources.getColor(R.color.cloud))
            holder.timeView.visibility = View.VISIBLE
            holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
            // Without store details the price slot shows the item's duration as a number;
            // otherwise it shows the price string from SkuDetails.
            if (skuDetail == null) {
                holder.priceView.text = skuDetailItem.duration.toString()
            } else {
                holder.priceView.text = skuDetail.price
            }
            holder.detailView.text = skuDetailItem.subtitle
            holder.timeView.text = "" + skuDetailItem.count
            // Each bind attaches a new listener that captures this position's item, so a recycled
            // holder never reports the previous row.
            holder.rootView.setOnClickListener { view -> notifySkuClicked(this@SkuDetailsAdapter, skuDetailItem, view,) }
            // Both branches set a background so that a recycled holder does not keep an earlier
            // row's highlight.
            if (skuDetailItem.selected) {
                holder.rootView.setBackground(context.resources.getDrawable(R.drawable.gradient_selected, null))
            } else {
                holder.rootView.setBackground(context.resources.getDrawable(R.drawable.gradient_clicks, null))
            }
        } else {
            // This cast also smart-casts holder for the field accesses below.
            holder as SkuToBeUsedViewHolder
            val skuDetailItem = list[position] as PurchaseItem
            holder.timeView.visibility = View.VISIBLE
            holder.priceView.text = context.getString(R.string.to_be_used)
            holder.detailView.text = skuDetailItem.orderNumber
            holder.timeView.text = "" + skuDetailItem.quantity
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        // The Context is overwritten on every holder creation with the current parent's Context.
        context = parent.context
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context)
        }
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == skuViewType) {
            val view = layoutInflater!!.inflate(R.layout.recycler_sku_detail, parent, false)
            viewHolder = SkuDetailViewHolder(view)
        } else {
            val view = layoutInflater!!.inflate(R.layout.recycler_sku_details_to_be_used, parent, false)
            viewHolder = SkuToBeUsedViewHolder(view)
        }
        return viewHolder
    }

    /**
     * The child views are looked up once per holder instead of on every bind.
     */
    inner class SkuDetailViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.sku_name)
        val detailView: TextView = itemView.findViewById(R.id.sku_detail)
        val priceView: TextView = itemView.findViewById(R.id.sku_price)
        val timeView: TextView = itemView.findViewById(R.id.sku_time)
        val rootView: LinearLayout = itemView.findViewById(R.id.root_view)
    }

    inner class SkuToBeUsedViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val detailView: TextView = itemView.findViewById(R.id.sku_detail)
        val priceView: TextView = itemView.findViewById(R.id.sku_price)
        val timeView: TextView = itemView.findViewById(R.id.sku_time)
        val rootView: LinearLayout = itemView.findViewById(R.id.root_view)
    }

    /**
     * This is lateinit, so reading it before the first onCreateViewHolder throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * These two values tie getItemViewType to onCreateViewHolder, so they must stay distinct.
     */
    private val skuViewType = 1
    private val toBeUsedViewType = 2

    /**
     * This forwards the tapped item to the callback held by the given adapter, and the view
     * argument is not used.
     */
    private fun notifySkuClicked(adapter: SkuDetailsAdapter, skuDetail: SkuDetailItem, view: View) {
        adapter.mSkuDetailsAdapterCallBack.onSkuClick(skuDetail)
    }
}

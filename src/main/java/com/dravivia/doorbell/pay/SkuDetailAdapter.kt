/*
 * Shows purchasable plans in a RecyclerView and reports taps to a SkuActionCallback.
 * getItemViewType chooses the view type, and onCreateViewHolder maps it to a layout and holder.
 * onCreateViewHolder also stores the parent's context in the shared context field, which
 * onBindViewHolder then uses for strings and drawables while it fills each holder according to its
 * class. Each bound row gets click listeners that pass, through small private handlers, to
 * onSkuSelected or to showMessage with formatted explanation text. Each row's highlight follows
 * the item's selected flag, and the whole list is swapped through updateItems.
 */
package com.dravivia.doorbell.pay

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.doorbell.R
import com.dravivia.doorbell.pay.inapp.PurchaseItem

/**
 * list is the first data set, and mSkuDetailsAdapterCallBack receives every selection and every
 * message request that comes from the rows.
 */
class SkuDetailAdapter(list: List<SkuDetailItem>, mSkuDetailsAdapterCallBack: SkuActionCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set from the parent in every onCreateViewHolder call. Binding and the click handlers read
     * it, so they rely on RecyclerView creating a holder before it binds the holder or delivers a
     * tap to it.
     */
    lateinit var context: Context
    /**
     * Built once from the first parent's context and reused for every later inflation.
     */
    private var layoutInflater: LayoutInflater? = null

    private var items: List<SkuDetailItem> = list;
    private val callback: SkuActionCallback = mSkuDetailsAdapterCallBack;
    /**
     * View type codes. onCreateViewHolder sends any value other than itemType to the to-be-used
     * layout.
     */
    private val itemType = 1
    private val serviceType = 2

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Because items is a List<SkuDetailItem>, the is-check holds at every position, so this
     * returns itemType for each row.
     */
    override fun getItemViewType(position: Int): Int {
        val `object`: Any = items.get(position)
        if (`object` is SkuDetailItem) {
            return itemType
        }
        return serviceType
    }

    /**
     * Replaces the whole list instead of merging it. notifyDataSetChanged makes every visible row
     * rebind, which is also how changed selected flags reach the backgrounds.
     */
    fun updateItems(newList: List<SkuDetailItem>){
        items = newList;
        notifyDataSetChanged();
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SkuDetailViewHolder) {
            val skuInfo = items[position];
            holder.countView.text = skuInfo.cycleDays.toString()
            val skuDetails = skuInfo.skuDetails;
            holder.titleView.setTextColor(context.resources.getColor(R.color.color_price_text))
            holder.daysView!!.visibility = View.VISIBLE
            holder.titleView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            // Uses the price from skuDetails when it is present, and otherwise the item's own
            // price string, so the row still shows a price when store details are absent.
            if (skuDetails == null){
                holder.titleView.text = skuInfo.price
            } else {
                holder.titleView!!.text = skuDetails.price
            }
            // Both numbers are turned into strings before formatting, so the template receives
            // cycleDays and then serviceDays as text.
            holder.descriptionView!!.text = String.format(context.getResources().getString(R.string.sku_detail_txt), skuInfo.cycleDays.toString(), skuInfo.serviceDays.toString())
            holder.daysView?.text = skuInfo.serviceDays.toString() + " " + context.resources.getString(R.string.days)

            // Listeners are set again on each bind, so a recycled holder reports its current item
            // rather than the one it showed before.
            holder.buttonLayout!!.setOnClickListener { view -> onItemClick(this, skuInfo, view) }
            if (skuInfo.selected) {
                holder.buttonLayout!!.background = context.resources.getDrawable(R.drawable.shape_selected, null)
            } else {
                holder.buttonLayout!!.background = context.resources.getDrawable(R.drawable.shape_not_selected, null)
            }
            // The badge appears only when freeDays is exactly 1. For 0 or 2 it is GONE, which also
            // removes the space it would take up.
            if (skuInfo.freeDays == 1) {
                holder.badgeLayout!!.visibility = View.VISIBLE
            } else {
                holder.badgeLayout!!.visibility = View.GONE

            }
        } else if (holder is SkuServiceViewHolder) {
            //get item
            val skuInfo = items[position]
            val skuDetails = skuInfo.skuDetails;
            // Same price fallback as in the branch above.
            if (skuDetails == null){
                holder.priceView!!.text = skuInfo.price;
            } else {
                holder.priceView!!.text = skuDetails.price;
            }
            holder.detailView!!.text = String.format(context.getResources().getString(R.string.sku_detail_service_txt), skuInfo.serviceDays)
            // Picks images by serviceDays. 365 uses the 365-day service image, plus the 14-day
            // history image when cycleDays is 14 and the 365-day one otherwise. 180 uses both
            // 180-day images. Any other value, such as 90, falls through to the 30-day images.
            if (skuInfo.serviceDays == 365) {
                holder.serviceImage!!.background = context.resources.getDrawable(R.drawable.service_img_365_days, null)
                if(skuInfo.cycleDays == 14) {
                    holder.historyImage!!.background = context.resources.getDrawable(R.drawable.history_img_14_days, null)
                }
                else{
                    holder.historyImage!!.background = context.resources.getDrawable(R.drawable.history_img_365_days, null)
                }
            } else if (skuInfo.serviceDays == 180) {
                holder.serviceImage!!.background = context.resources.getDrawable(R.drawable.service_img_180_days, null)
                holder.historyImage!!.background = context.resources.getDrawable(R.drawable.history_img_180_days, null)
            } else {
                holder.serviceImage!!.background = context.resources.getDrawable(R.drawable.service_img_30_days, null)
                holder.historyImage!!.background = context.resources.getDrawable(R.drawable.history_img_30_days, null)
            }
            // A tap on the row selects the plan, while taps on the service and history areas ask
            // the callback to show an explanation instead.
            holder.rootView!!.setOnClickListener { view -> onSubscribeClick(this, skuInfo, view) }
            holder.serviceLayout!!.setOnClickListener { view -> onServiceDaysClick(this, skuInfo, view) }
            holder.historyLayout!!.setOnClickListener { view -> onHistoryClick(this, skuInfo, view) }
            // The highlight reflects only the item's selected flag, and the adapter never changes
            // that flag itself.
            if (skuInfo.selected) {
                holder.rootView!!.background = context.resources.getDrawable(R.drawable.shape_selected, null)
            } else {
                holder.rootView!!.background = context.resources.getDrawable(R.drawable.shape_not_selected, null)
            }
        } else {
            // Reached for any holder that is neither of the two classes above, which is what
            // onCreateViewHolder returns for view types other than itemType.
            holder as SkuToBeUsedViewHolder
            val `object`: Any = items[position]
            // Treats the item as a PurchaseItem and shows a fixed to-be-used label, the order
            // number and the quantity.
            val skuRecord = `object` as PurchaseItem
            holder.timeView.setVisibility(View.VISIBLE)
            holder.priceView.setText(context.getString(R.string.toBeUsed))
            holder.detailView.setText(skuRecord.orderNumber)
            // Concatenating with an empty string turns the quantity into text for setText.
            holder.timeView.setText("" + skuRecord.quantity)
        }
    }

    /**
     * Passes the tapped item to onSkuSelected. onSubscribeClick does the same for taps on service
     * rows.
     */
    private fun onItemClick(adapter: SkuDetailAdapter, skuRecord: SkuDetailItem, v: View) {
        adapter.callback.onSkuSelected(skuRecord)
    }

    private fun onSubscribeClick(adapter: SkuDetailAdapter, skuRecord: SkuDetailItem, v: View) {
        adapter.callback.onSkuSelected(skuRecord)
    }

    /**
     * Asks the callback to show a titled explanation. The template receives serviceDays twice and
     * then cycleDays, and String.format applies the default locale.
     */
    private fun onServiceDaysClick(adapter: SkuDetailAdapter, skuRecord: SkuDetailItem, v: View) {
        adapter.callback.showMessage(
            adapter.context.resources.getString(R.string.pur_service_days),
            String.format(adapter.context.resources.getString(R.string.service_days_introduce), skuRecord.serviceDays, skuRecord.serviceDays, skuRecord.cycleDays))
    }

    /**
     * Same pattern, using the history title and a template filled with cycleDays.
     */
    private fun onHistoryClick(adapter: SkuDetailAdapter, skuRecord: SkuDetailItem, v: View) {
        adapter.callback.showMessage(
            adapter.context.resources.getString(R.string.history_record),
            String.format(adapter.context.resources.getString(R.string.history_cycledays), skuRecord.cycleDays))
    }

    /**
     * Refreshes context on every call. itemType rows get the service layout with
     * SkuServiceViewHolder, and any other type gets the to-be-used layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var v: View
        context = parent.context
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context)
        }
        if (viewType == itemType) {
            // attachToRoot is false because RecyclerView attaches the row itself. parent is still
            // passed so the root's layout params are resolved against it.
            v = layoutInflater!!.inflate(R.layout.list_item_sku_detail_new2, parent, false)
            return SkuServiceViewHolder(v)
        }
        v = layoutInflater!!.inflate(R.layout.list_item_to_be_used, parent, false)
        return SkuToBeUsedViewHolder(v)
    }

    /**
     * Implemented by the host. onSkuSelected receives taps that choose a plan, and showMessage
     * receives a title and a body to display.
     */
    interface SkuActionCallback {
        fun onSkuSelected(skuinfo: SkuDetailItem)

        fun showMessage(title: String, msg: String)
    }

    /**
     * Caches the text views of the to-be-used layout, so the lookups run once per holder instead
     * of on every bind.
     */
    internal inner class SkuToBeUsedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var detailView: TextView = itemView.findViewById(R.id.sku_detail)
            private set
        var priceView: TextView = itemView.findViewById(R.id.sku_price)
            private set
        var timeView: TextView = itemView.findViewById(R.id.sku_time)
            private set
        private var rootView: LinearLayout = itemView.findViewById(R.id.root_view)
    }

    /**
     * Holds the views that the first bind branch fills: cycle count, price title, days,
     * description, the clickable button area whose background marks selection, and the free-days
     * badge.
     */
    internal inner class SkuDetailViewHolder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var buttonLayout: RelativeLayout
            private set
        lateinit var badgeLayout: RelativeLayout
            private set
        lateinit var daysView: TextView
            private set
        lateinit var countView: TextView
            private set
        lateinit var titleView: TextView
            private set
        lateinit var descriptionView: TextView
            private set
    }

    /**
     * Caches the service layout's views, looked up once in init. The first four properties have no
     * initializer and are not lateinit, so Kotlin requires them to be assigned there.
     */
    internal inner class SkuServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var priceView: TextView
            private set
        var detailView: TextView
            private set
        var serviceImage: ImageView
            private set
        var historyImage: ImageView
            private set
        lateinit var serviceLayout: RelativeLayout
            private set
        lateinit var historyLayout: RelativeLayout
            private set
        lateinit var rootView: LinearLayout
            private set

        init {
            priceView = itemView.findViewById<TextView>(R.id.sku_price);
            detailView = itemView.findViewById<TextView>(R.id.sku_detail);
            serviceImage = itemView.findViewById<ImageView>(R.id.sku_service_img);
            historyImage = itemView.findViewById<ImageView>(R.id.sku_history_img);
            serviceLayout = itemView.findViewById<RelativeLayout>(R.id.sku_service_layout);
            historyLayout = itemView.findViewById<RelativeLayout>(R.id.sku_history_layout);
            rootView = itemView.findViewById<LinearLayout>(R.id.root_view);
        }
    }
}

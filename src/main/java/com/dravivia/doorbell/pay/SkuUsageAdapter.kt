/*
 * Builds one list row for each purchase item. Each row shows the item's status number in two text
 * views, its quantity, a formatted days-left line and a circular progress view. The status value
 * picks one of three colour and image styles. onCreateViewHolder stores the context that
 * onBindViewHolder then reads, so binding depends on RecyclerView creating a holder before it
 * binds one.
 */
package com.dravivia.doorbell.pay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.doorbell.R
import com.dravivia.doorbell.pay.inapp.PurchaseItem
import com.dravivia.doorbell.widget.view.ICloudCircleProgressView

/**
 * One row per PurchaseItem, showing its status value as text and as a circular progress, styled by
 * range.
 */
class SkuUsageAdapter(private val items: List<PurchaseItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigned from the parent in every onCreateViewHolder call; because it is lateinit, reading
     * it before any holder exists throws.
     */
    lateinit var context: Context
    /**
     * Created once, from the first parent's context, and reused for every later row.
     */
    private var inflater: LayoutInflater? = null
    private val viewType1 = 1
    private val viewType2 = 2
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns a UsageViewHolder.
        val viewHolder = holder as UsageViewHolder
        val item = items[position]
        viewHolder.daysTextView.text = item.status.toString() + ""
        viewHolder.totalDaysTextView.text = item.status.toString() + ""
        viewHolder.cycleTextView.text = item.quantity.toString() + ""
        // The localized purchase_days_left pattern gets the status as its argument, so status 45
        // produces that text with 45 filled in.
        val daysLeft: String = String.format(context.getString(R.string.purchase_days_left), item.status)
        viewHolder.daysLeftTextView.text = daysLeft
        // Style bands: a status above 180 gives 3, 31 to 180 gives 2, and 30 or less keeps 1. For
        // example, 200 uses text_prime and img_cycle3, 45 uses text_sec and img_cycle2, and 30
        // uses text_third and img_cycle1. Each branch sets all four colours and the image, so a
        // reused holder never keeps the styling of the row it showed before.
        var viewType = 1
        if (item.status > 180) {
            viewType = 3
            viewHolder.daysTextView.setTextColor(context.resources.getColor(R.color.text_prime))
            viewHolder.totalDaysTextView.setTextColor(context.resources.getColor(R.color.text_prime))
            viewHolder.cycleTextView.setTextColor(context.resources.getColor(R.color.text_prime))
            viewHolder.dayTextView.setTextColor(context.resources.getColor(R.color.text_prime))
            viewHolder.cycleImage.setBackground(context.resources.getDrawable(R.drawable.img_cycle3))
        } else if (item.status > 30) {
            viewType = 2
            viewHolder.daysTextView.setTextColor(context.resources.getColor(R.color.text_sec))
            viewHolder.totalDaysTextView.setTextColor(context.resources.getColor(R.color.text_sec))
            viewHolder.cycleTextView.setTextColor(context.resources.getColor(R.color.text_sec))
            viewHolder.dayTextView.setTextColor(context.resources.getColor(R.color.text_sec))
            viewHolder.cycleImage.setBackground(context.resources.getDrawable(R.drawable.img_cycle2))
        } else {
            viewHolder.daysTextView.setTextColor(context.resources.getColor(R.color.text_third))
            viewHolder.totalDaysTextView.setTextColor(context.resources.getColor(R.color.text_third))
            viewHolder.cycleTextView.setTextColor(context.resources.getColor(R.color.text_third))
            viewHolder.dayTextView.setTextColor(context.resources.getColor(R.color.text_third))
            viewHolder.cycleImage.setBackground(context.resources.getDrawable(R.drawable.img_cycle1))
        }
        // The progress view receives the status both as its label text and as its value, and
        // receives the band number as its colour style.
        viewHolder.circleView.setValue(item.status.toString() + "", item.status).setColorStyle(viewType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }
        // Every view type uses the same layout; attachToRoot is false so that RecyclerView
        // attaches the row itself.
        val view: View = inflater!!.inflate(R.layout.item_sku_to_be_used_new, parent, false)
        return UsageViewHolder(view)
    }

    /**
     * Looks up each row's views once, so binding needs no findViewById calls.
     */
    inner class UsageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val circleView: ICloudCircleProgressView
        val daysTextView: TextView
        val totalDaysTextView: TextView
        val cycleTextView: TextView
        val daysLeftTextView: TextView
        val dayTextView: TextView
        val cycleImage: ImageView

        init {
            circleView = itemView.findViewById(R.id.cirView)
            daysTextView = itemView.findViewById(R.id.cloud_storage_days_txt)
            totalDaysTextView = itemView.findViewById(R.id.cloud_storage_total_days_txt)
            cycleTextView = itemView.findViewById(R.id.cloud_storage_days_cycle_txt)
            daysLeftTextView = itemView.findViewById(R.id.cloud_storage_days_left_txt)
            dayTextView = itemView.findViewById(R.id.cloud_storage_day_txt)
            cycleImage = itemView.findViewById(R.id.cloud_storage_days_cycle_img)
        }
    }
}

/*
 * Shows a flat list of ChildItem entries as a grid with two devices per row. Each cell shows a
 * name, a Glide-loaded icon and an extra badge when blueFlag is 1. Row position p maps to entries
 * 2p and 2p+1, and getItemCount rounds up, so an odd last entry gets its own row with the second
 * cell hidden. Taps on either cell go to the single OnDeviceClickListener set through
 * setDeviceCallBack; with none set, taps do nothing.
 */
package com.dravivia.doorbell.setup.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dravivia.doorbell.R

import device.menu.model.bean.ChildItem

class DeviceGridAdapter(private val data: List<ChildItem>) :
    RecyclerView.Adapter<DeviceGridAdapter.DeviceViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder, which RecyclerView runs before any
     * onBindViewHolder, so it is initialised before Glide uses it.
     */
    lateinit var mContext: Context

    /**
     * Holds both cells of one row: views ending in 1 show entry 2p, and views ending in 2 show
     * entry 2p+1.
     */
    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon1: ImageView = itemView.findViewById(R.id.device_icon1)
        val name1: TextView = itemView.findViewById(R.id.device_name1)
        val item1: LinearLayout = itemView.findViewById(R.id.model_selection_item1)
        val icon2: ImageView = itemView.findViewById(R.id.device_icon2)
        val name2: TextView = itemView.findViewById(R.id.device_name2)
        val item2: LinearLayout = itemView.findViewById(R.id.model_selection_item2)
        val blueIcon1: ImageView = itemView.findViewById(R.id.blue_icon1)
        val blueIcon2: ImageView = itemView.findViewById(R.id.blue_icon2)
    }

    private var listener: OnDeviceClickListener? = null

    fun setDeviceCallBack(deviceCallBack: OnDeviceClickListener) {
        listener = deviceCallBack
    }

    interface OnDeviceClickListener {
        fun onDeviceSelected(item: ChildItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_device_grid, parent, false)
        mContext = parent.context
        return DeviceViewHolder(itemView)
    }

    /**
     * The listener is read at tap time rather than at bind time, so it may be set after rows are
     * bound.
     */
    private fun dispatchFirstClick(menuChildBean1: ChildItem, view: View) {
        listener?.onDeviceSelected(menuChildBean1)
    }

    private fun dispatchSecondClick(menuChildBean2: ChildItem, view: View) {
        listener?.onDeviceSelected(menuChildBean2)
    }

    // Each row shows two devices
    override fun getItemCount(): Int {
        // Rounds size / 2 up: 4 entries give 2 rows, 5 entries give 5 / 2 + 1 = 3 rows, and an
        // empty list gives none.
        return if (data.size == 0) 0 else if (data.size % 2 == 0) data.size / 2 else data.size / 2 + 1
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        // Row 2 covers entries 4 and 5. With five entries, index + 1 = 5 is out of range, so the
        // second cell is hidden.
        val index = position * 2

        // This holds for every row below getItemCount, so the first cell of a bound row is always
        // filled.
        if (index < data.size) {
            holder.item1.visibility = View.VISIBLE
            val menuChildBean1 = data[index]
            holder.name1.text = menuChildBean1.name
            // DiskCacheStrategy.ALL keeps both the fetched source and the transformed result in
            // Glide's disk cache.
            Glide.with(mContext).load(menuChildBean1.iconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon1)
            holder.item1.setOnClickListener { view -> dispatchFirstClick(menuChildBean1, view) }

            // The badge is shown or hidden on every bind, because the holder may have shown it for
            // another entry.
            if (menuChildBean1.blueFlag == 1) {
                holder.blueIcon1.visibility = View.VISIBLE
            } else {
                holder.blueIcon1.visibility = View.GONE
            }
        }

        if (index + 1 < data.size) {
            holder.item2.visibility = View.VISIBLE
            val menuChildBean2 = data[index + 1]
            holder.name2.text = menuChildBean2.name
            Glide.with(mContext).load(menuChildBean2.iconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon2)
            holder.item2.setOnClickListener { view -> dispatchSecondClick(menuChildBean2, view) }

            if (menuChildBean2.blueFlag == 1) {
                holder.blueIcon2.visibility = View.VISIBLE
            } else {
                holder.blueIcon2.visibility = View.GONE
            }
        } else {
            // The cell is hidden but not cleared, so its earlier name, icon and listener stay on
            // the view, where they cannot be seen or tapped.
            holder.item2.visibility = View.GONE
        }
    }
}

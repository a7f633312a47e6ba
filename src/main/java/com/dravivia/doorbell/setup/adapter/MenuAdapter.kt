/*
 * Shows a fixed menu of five device kinds whose titles, subtitles and icons are chosen by row
 * position alone. The DeviceCategory list is read only when a row's icon is tapped. The tap calls
 * the OnMenuClickListener set through setDeviceCallBack with data[position] and that position. So
 * the list has to hold an entry for each row that can be tapped, in the same order as the
 * hard-coded rows.
 */
package com.dravivia.doorbell.setup.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravivia.doorbell.R

import device.menu.model.bean.DeviceCategory

class MenuAdapter(private val data: List<DeviceCategory>) :
    RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    /**
     * Filled in onCreateViewHolder and used in onBindViewHolder for string, color and mipmap
     * lookups.
     */
    lateinit var mContext: Context

    inner class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.device_icon)
        val titleText: TextView = itemView.findViewById(R.id.device_name)
        val subtitleText: TextView = itemView.findViewById(R.id.device_node)
    }

    interface OnMenuClickListener {
        fun onMenuItemSelected(item: DeviceCategory, position: Int)
    }

    private var listener: OnMenuClickListener? = null

    fun setDeviceCallBack(deviceCallBack: OnMenuClickListener) {
        listener = deviceCallBack
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_menu, parent, false)
        mContext = parent.context
        return MenuViewHolder(itemView)
    }

    /**
     * Does nothing when no listener is set. Otherwise it indexes data by row position, so a tap on
     * row 4 needs at least five entries.
     */
    private fun dispatchItemClick(position: Int, view: View) {
        if (listener != null) {
            listener!!.onMenuItemSelected(data[position], position)
        }
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val resources = mContext.getResources()

        // Every case sets the subtitle's visibility, because a recycled holder may still show the
        // subtitle made visible for row 2.
        when (position) {
            0 -> {
                holder.titleText.text = resources.getString(R.string.smart_wifi_doorbell)
                holder.subtitleText.visibility = View.GONE
                holder.icon.setBackgroundResource(R.mipmap.smart_wifi_doorbell)
            }
            1 -> {
                holder.titleText.text = resources.getString(R.string.wifi_doorbell)
                holder.subtitleText.visibility = View.GONE
                holder.icon.setBackgroundResource(R.mipmap.wifi_button)
            }
            // Row 2 uses the same title string as row 1 and differs only by its subtitle and icon.
            2 -> {
                holder.titleText.text = resources.getString(R.string.wifi_doorbell)
                holder.subtitleText.text = "With Antenna"
                holder.subtitleText.visibility = View.VISIBLE
                holder.icon.setBackgroundResource(R.mipmap.sta_doorbell)
            }
            3 -> {
                holder.titleText.text = resources.getString(R.string.wired_doorbell)
                holder.subtitleText.text = "Bluetooth"
                holder.subtitleText.visibility = View.GONE
                holder.subtitleText.setTextColor(resources.getColor(R.color.gray))
                holder.icon.setBackgroundResource(R.mipmap.doorbell)
            }
            4 -> {
                holder.titleText.text = resources.getString(R.string.doorbell_signal_repeater)
                holder.subtitleText.visibility = View.GONE
                holder.subtitleText.setTextColor(resources.getColor(R.color.gray))
                holder.icon.setBackgroundResource(R.mipmap.single_repeater)
            }
        }

        // Only the icon is clickable, and the row position is captured when the row is bound.
        holder.icon.setOnClickListener { view -> dispatchItemClick(position, view) }
    }

    /**
     * Fixed at five to match the five when branches, regardless of data.size.
     */
    override fun getItemCount(): Int = 5
}

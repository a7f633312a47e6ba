/*
 * Lists Wi-Fi scan results by SSID and highlights one row, the selected position, with a visible
 * icon and a different background. The highlight starts on row 0 and moves only when the caller
 * invokes setSelectedPosition, which rebinds every row. Tapping a row reports its ScanResult to
 * the OnWifiClickListener but does not move the highlight by itself.
 */
package com.dravivia.doorbell.setup.adapter

import android.content.Context
import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravivia.doorbell.R

class WifiAdapter(private val data: List<ScanResult>) :
    RecyclerView.Adapter<WifiAdapter.WifiViewHolder>() {

    lateinit var context: Context
    /**
     * Starts at 0, so the first scan result is highlighted before any selection is made.
     */
    private var selectedPosition = 0

    inner class WifiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ssidText: TextView = itemView.findViewById(R.id.wifi_txt)
        val itemLayout: RelativeLayout = itemView.findViewById(R.id.wifi_item)
        val icon: ImageView = itemView.findViewById(R.id.wifi_img)
    }

    interface OnWifiClickListener {
        fun onWifiSelected(result: ScanResult)
    }

    private var listener: OnWifiClickListener? = null

    fun setDeviceCallBack(deviceCallBack: OnWifiClickListener) {
        listener = deviceCallBack
    }

    private fun dispatchResultClick(position: Int, view: View) {
        listener!!.onWifiSelected(data[position])
    }

    /**
     * notifyDataSetChanged rebinds all rows, which both clears the old highlight and draws the new
     * one.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_wifi_ssid, parent, false)
        context = parent.context
        return WifiViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: WifiViewHolder, position: Int) {
        holder.ssidText.text = data[position].SSID

        // Both the icon and the background are set on each bind, so a recycled row drops a
        // highlight left over from another position.
        if (selectedPosition == position) {
            holder.icon.visibility = View.VISIBLE
            holder.itemLayout.setBackgroundResource(R.color.button_dd7f_selected)
        } else {
            holder.icon.visibility = View.GONE
            holder.itemLayout.setBackgroundResource(R.color.button_grey)
        }

        // A click listener is attached only if one is set at bind time. So setDeviceCallBack has
        // to be called before the rows are bound, or the rows rebound afterwards.
        if (listener != null) {
            holder.itemLayout.setOnClickListener { view -> dispatchResultClick(position, view) }
        }
    }

    override fun getItemCount(): Int = data.size
}

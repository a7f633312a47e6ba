/*
 * Shows devices in a RecyclerView, one row per device with its name and an image loaded by Glide,
 * and passes a tapped row's device to the OnDeviceClickListener given at construction. The context
 * used for Glide is taken from the parent in onCreateViewHolder, which runs before a new holder is
 * first bound.
 */
package com.dravivia.doorbell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;

import java.util.List;

public class DeviceListAdapter2 extends RecyclerView.Adapter<DeviceListAdapter2.DeviceViewHolder> {
    OnDeviceClickListener listener;
    private List<Device> devices;
    private Context context;

    public DeviceListAdapter2(List<Device> devices, OnDeviceClickListener listener) {
        this.devices = devices;
        this.listener = listener;
    }

    /**
     * Looks up the device by the position captured at bind time, so the list must still hold that
     * index when the row is tapped; only the device is passed to the listener.
     */
    private void onRowClick(int position, View view) {
        listener.onItemClick(devices.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        holder.titleView.setText(devices.get(position).getName());
        // Each bind replaces the row's click listener, so a recycled row reports the device at its
        // current position.
        holder.layout.setOnClickListener(view -> onRowClick(position, view));
        RequestOptions requestOptions = new RequestOptions();
        // Both calls get the same type-based icon from getDeviceImageRes.
        requestOptions.placeholder(DoorbellApplication.getDeviceImageRes(devices.get(position).getType(), false));
        requestOptions.error(DoorbellApplication.getDeviceImageRes(devices.get(position).getType(), false));

        // The type-based icon shows while the image URL loads, and takes its place if the load
        // fails.
        Glide.with(context).load(devices.get(position).getImageUrl()).apply(requestOptions).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @NonNull
    @Override
    public DeviceListAdapter2.DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Saved for Glide in onBindViewHolder; every row gets its context from the same parent.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_item, parent, false);
        return new DeviceListAdapter2.DeviceViewHolder(v);
    }

    public interface OnDeviceClickListener {
        void onItemClick(Device item);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public TextView titleView;
        public ImageView imageView;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.device_name);
            imageView = itemView.findViewById(R.id.icon);
            layout = itemView.findViewById(R.id.itemContainer);
        }
    }

}

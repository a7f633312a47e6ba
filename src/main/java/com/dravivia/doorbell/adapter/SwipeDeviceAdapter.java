/*
 * Shows devices in a list that can be reordered and swiped away, with each row showing the
 * device's name, an image loaded by Glide and a drag handle. It acts as the item-swipe listener
 * for DeviceTouchCallback: a dismissed row is removed from the list, and a moved row is walked to
 * its new place, each followed by the matching RecyclerView notification. Touching the handle asks
 * the ItemDragListener to start a drag for that row.
 */
package com.dravivia.doorbell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.widget.DeviceTouchCallback;

import java.util.Collections;
import java.util.List;

public class SwipeDeviceAdapter extends RecyclerView.Adapter<SwipeDeviceAdapter.SwipeViewHolder> implements DeviceTouchCallback.ItemSwipeListener {
    /**
     * This is the caller's list object itself, not a copy, so removals and reorders made here
     * change it directly.
     */
    private List<Device> items;
    ItemDragListener listener;
    private Context context;

    public SwipeDeviceAdapter(List<Device> items, ItemDragListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Returns true so the handle consumes the touch; every touch event on the handle, not just the
     * first press, calls onStartDrag.
     */
    private boolean onDragTouch(SwipeViewHolder holder, View view, MotionEvent event){
        listener.onStartDrag(holder);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The device is removed from the list first, so the count is already smaller when the
        // removal is announced.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the items in between by one: moving from 1 to 3 swaps 1 with 2,
        // then 2 with 3, so the moved device ends at 3 and the two devices after it move up.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemMoveFinished() {

    }

    @Override
    public void onBindViewHolder(@NonNull SwipeViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getName());
        holder.handleView.setOnTouchListener((view, event) -> onDragTouch(holder, view, event));
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(DoorbellApplication.getPlaceholder(items.get(position).getType(), false));
        requestOptions.error(DoorbellApplication.getPlaceholder(items.get(position).getType(), false));

        Glide.with(context).load(items.get(position).getImageUrl()).apply(requestOptions).into(holder.iconView);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Saved for Glide in onBindViewHolder, which needs it set before the first bind.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_swipe_view, parent, false);

        return new SwipeViewHolder(v);
    }

    public class SwipeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView handleView;
        public ImageView iconView;

        public SwipeViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.device_name);
            handleView = itemView.findViewById(R.id.sortIcon);
            iconView = itemView.findViewById(R.id.icon);
        }
    }

    public interface ItemDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}

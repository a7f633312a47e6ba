/*
 * Lists device filters with a single check mark. An extra entry at position 0 stands for all
 * devices and starts selected. A tap first reports the tapped position to the FilterListener, then
 * moves the selection to that row and redraws the whole list.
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

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Device> items = new ArrayList<>();
    private Context context;
    private FilterListener listener;

    public FilterListAdapter(Context context, List<Device> items, FilterListener listener) {
        this.context = context;
        // Copies the caller's devices into this adapter's own list, so inserting the extra entry
        // leaves the caller's list unchanged; the Device objects themselves are shared, so their
        // selected flags are changed here as well.
        this.items.addAll(items);
        // First entry stands for "all devices" and starts selected
        Device item = new Device();
        item.setSelected(true);
        item.setName(context.getResources().getString(R.string.rcd_filter_item_title_airall));
        // Because the extra entry sits at 0, every caller device shifts down by one: filter
        // position 3 is the caller's device at index 2.
        this.items.add(0, item);
        this.listener = listener;
    }

    /**
     * Marks only the given row as selected and clears all the others, so at most one check mark
     * shows; a position outside the list clears them all.
     */
    private void selectPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            if (position == i) {
                items.get(i).setSelected(true);
            }
            else {
                items.get(i).setSelected(false);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        FilterViewHolder filterHolder = (FilterViewHolder)holder;
        filterHolder.titleView.setText(items.get(position).getName());
        filterHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the adapter position, which counts the all-devices entry.
                listener.onFilterSelected(position);
                selectPosition(position);
            }
        });

        if (items.get(position).isSelected()) {
            filterHolder.checkView.setVisibility(View.VISIBLE);
        }
        else {
            filterHolder.checkView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout filterLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_filter_item, parent, false);
        return new FilterViewHolder(filterLayout);
    }

    public interface FilterListener {
        void onFilterSelected(int position);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView titleView;
        ImageView checkView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout)itemView.findViewById(R.id.rcd_list_item_container);
            titleView = (TextView) itemView.findViewById(R.id.name);
            checkView = (ImageView) itemView.findViewById(R.id.checkView);
        }
    }
}

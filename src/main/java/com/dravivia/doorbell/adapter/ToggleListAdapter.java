/*
 * Shows SelectableItem labels with a check mark visible only on selected items, and reports a
 * tapped row's item to a ToggleSelectListener. The adapter leaves the selected flag alone, so any
 * change of the flag and any redraw is up to the listener or caller.
 */
package com.dravivia.doorbell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.model.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class ToggleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<SelectableItem> items = new ArrayList<>();
    ToggleSelectListener listener;

    /**
     * Holds the caller's list itself, so changes to it show after a notify call.
     */
    public ToggleListAdapter(Context context, List<SelectableItem> items, ToggleSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position) {
        ToggleViewHolder holder = (ToggleViewHolder) holderBase;
        holder.textView.setText(items.get(position).getLabel());

        if (items.get(position).isSelected()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens rather than captured at bind time, so
                // a row that has moved since binding still reports the item now at its index.
                int current = holder.getAdapterPosition();
                // NO_POSITION means the row's item was removed or the data changed without a
                // layout yet, so the tap is dropped.
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onToggleSelected(items.get(current));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(2131493145, parent, false);
        return new ToggleViewHolder(view);
    }

    class ToggleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView textView;
        ImageView checkIcon;

        public ToggleViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(2131297897);
            textView = itemView.findViewById(2131298331);
            checkIcon = itemView.findViewById(2131296605);
        }
    }

    /**
     * Receives the item itself, not its index.
     */
    public interface ToggleSelectListener {
        void onToggleSelected(SelectableItem item);
    }
}

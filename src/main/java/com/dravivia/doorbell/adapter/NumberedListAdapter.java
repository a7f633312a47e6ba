/*
 * Lists ShareEmail entries with title, subtitle, a selection icon and a running number shown as at
 * least two digits. A row tap sends only the row's position to the ItemClickListener; the adapter
 * does not change selection itself, so the caller updates the item's flag and notifies. getItems
 * hands back the same list the caller supplied.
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

import com.dravivia.doorbell.R;

import com.dravivia.doorbell.model.ShareEmail;

import java.util.ArrayList;
import java.util.List;

public class NumberedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<ShareEmail> items = new ArrayList<>();
    ItemClickListener listener;
    /**
     * Holds the number last shown. Each row is numbered by its position, starting at 1.
     */
    int counter = 0;

    public NumberedListAdapter(Context context, List<ShareEmail> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        counter = 0;
    }

    private void onItemClicked(int position, View view) {
        listener.onItemClick(position);
    }

    public List<ShareEmail> getItems() {return items;}

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears the number last shown. Every row is redrawn so the numbering starts again from the
     * top.
     */
    public void resetCounter() {
        counter = 0;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position) {
        NumberedViewHolder holder = (NumberedViewHolder) holderBase;
        holder.titleView.setText(items.get(position).getTitle());
        holder.subtitleView.setText(items.get(position).getSubtitle());

        String counterText;
        // Each number comes from the position alone, so rows show correct numbers whatever order
        // they are bound in: position 0 gives 1, shown as 01; position 9 gives 10; position 99
        // gives 100, shown as 99+.
        counter = position + 1;
        if (counter < 10) {
            counterText = "0" + counter;
        } else if (counter > 99) {
            counterText = "99+";
        } else {
            counterText = String.valueOf(counter);
        }

        holder.counterView.setText(counterText);

        // Selected rows and unselected rows get different icon images.
        if (items.get(position).isSelected()) {
            holder.iconView.setImageResource(2131624720);
        } else {
            holder.iconView.setImageResource(2131624723);
        }
        holder.rootLayout.setOnClickListener(v -> onItemClicked(position, v));
    }

    /**
     * Inflated against the parent for layout parameters but not attached, since RecyclerView
     * attaches rows itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
            .inflate(2131493124, parent, false);
        return new NumberedViewHolder(view);
    }

    /**
     * Caches the four views and the clickable root of one row so binding skips repeated lookups.
     */
    class NumberedViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView titleView;
        TextView subtitleView;
        TextView counterView;
        ImageView iconView;

        public NumberedViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(2131297030);
            subtitleView = itemView.findViewById(R.id.time);

            iconView = itemView.findViewById(2131296605);
            counterView = itemView.findViewById(2131298004);

            rootLayout = itemView.findViewById(2131297346);
        }
    }

    /**
     * Receives the adapter position of the tapped row, starting at 0.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}

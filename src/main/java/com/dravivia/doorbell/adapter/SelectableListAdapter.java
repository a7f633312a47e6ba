/*
 * Lists ShareEmail entries by title and subtitle with an icon that differs for selected and
 * unselected entries. A row tap reports only the row position to the SelectionListener; the
 * adapter never flips the selected flag, so the caller does and then notifies the adapter. The
 * list is the caller's own, handed back unchanged by getItems.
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

public class SelectableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<ShareEmail> items = new ArrayList<>();
    SelectionListener listener;

    /**
     * Keeps the caller's list, not a copy, so edits through either reference change what is shown
     * after a notify.
     */
    public SelectableListAdapter(Context context, List<ShareEmail> items, SelectionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private void onItemClicked(int position, View view) {
        listener.onItemSelected(position);
    }

    public List<ShareEmail> getItems() {return items;}

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position) {
        SelectableViewHolder holder = (SelectableViewHolder) holderBase;
        holder.titleView.setText(items.get(position).getTitle());
        holder.subtitleView.setText(items.get(position).getSubtitle());

        // Both branches set the icon since a reused row would otherwise keep the previous entry's
        // image.
        if (items.get(position).isSelected()) {
            holder.iconView.setImageResource(2131624096);
        } else {
            holder.iconView.setImageResource(2131624160);
        }

        holder.rootLayout.setOnClickListener(v -> onItemClicked(position, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context)
            .inflate(2131493125, parent, false);
        return new SelectableViewHolder(view);
    }

    class SelectableViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;

        public SelectableViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(2131297030);
            subtitleView = itemView.findViewById(R.id.time);

            iconView = itemView.findViewById(2131296605);

            rootLayout = itemView.findViewById(2131297346);
        }
    }

    /**
     * Gets the position bound to the tapped row, starting at 0.
     */
    public interface SelectionListener {
        void onItemSelected(int position);
    }
}

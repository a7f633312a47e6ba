/*
 * Shows one group's kinds of device as grid tiles, each bound from a ChildItem of the caller's
 * list, which is kept, not copied. A tile with an empty name is blank: its icon is hidden but
 * keeps its space, and it has no click handler. Only named tiles reach the listener, which gets
 * the tile's current adapter position.
 */
package app.menu.device.ui.list.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.device.model.ChildItem;

import com.bumptech.glide.Glide;
import com.dravivia.doorbell.R;

import java.util.List;

/**
 * The kinds of device of the picked group, as a grid of tiles; the blank tiles that fill a row
 * cannot be tapped.
 */
public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildHolder> {

    public interface ChildItemClickListener {
        void onItemClick(int position);
    }

    private final List<ChildItem> items;
    private ChildItemClickListener listener;

    public ChildAdapter(List<ChildItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ChildItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChildHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChildHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChildHolder holder, int position) {
        ChildItem item = items.get(position);
        // TextUtils.isEmpty treats null and "" alike, so either name marks a blank filler tile.
        boolean blank = TextUtils.isEmpty(item.getName());
        holder.name.setText(item.getName());
        // INVISIBLE rather than GONE keeps the tile's size, so a blank tile still fills its cell
        // in the row.
        holder.icon.setVisibility(blank ? View.INVISIBLE : View.VISIBLE);
        if (!blank) {
            Glide.with(holder.icon).load(item.getMenuImg()).placeholder(R.mipmap.ic_device_type_default).into(holder.icon);
        }
        // Holders are recycled, so a blank tile must clear any handler left by a named tile bound
        // to the same view before.
        holder.itemView.setOnClickListener(blank ? null : v -> {
            // The position is read at tap time, not captured at bind, so it follows moves in the
            // list; the listener may be unset or set later.
            if (listener != null) listener.onItemClick(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ChildHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ChildHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.child_icon);
            name = itemView.findViewById(R.id.child_name);
        }
    }
}

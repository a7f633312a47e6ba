/*
 * Lists the add-device menu's groups one row each, with a localized name and the picked or default
 * icon. The picked row is the index in selectedPosition, read on each bind. A tap only reports the
 * row's current position to the listener. The listener's owner moves the highlight by calling
 * setSelectedPosition and having the rows bound again.
 */
package app.menu.device.ui.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.device.model.DeviceCategory;

import com.bumptech.glide.Glide;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.DeviceInfo;

import java.util.List;

/**
 * The add-device menu's groups, one row each; the picked one is highlighted.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {

    public interface GroupItemClickListener {
        void onItemClick(int position);
    }

    private final List<DeviceCategory> items;
    private GroupItemClickListener listener;
    /**
     * Starts at 0, so the first group is highlighted before any pick; an index outside the list
     * highlights no row.
     */
    private int selectedPosition = 0;

    public GroupAdapter(List<DeviceCategory> items) {
        this.items = items;
    }

    public void setOnItemClickListener(GroupItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index: rows already on screen keep their old look until the adapter is told
     * they changed and binds them again.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        DeviceCategory item = items.get(position);
        boolean selected = position == selectedPosition;
        holder.name.setText(DeviceInfo.getLocalizedName(holder.itemView.getContext(), item.getName()));
        // Sets the row view's selected state, which a state-list background in the row layout can
        // follow.
        holder.itemView.setSelected(selected);
        Glide.with(holder.icon).load(selected ? item.getSelectedImg() : item.getDefaultImg())
                .placeholder(R.mipmap.ic_device_type_default).into(holder.icon);
        // The tap does not change the selection here; the position is read when tapped, so it
        // stays right after the list changes.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        GroupHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.group_icon);
            name = itemView.findViewById(R.id.group_name);
        }
    }
}

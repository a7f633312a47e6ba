/*
 * Shows a list of OptionItem rows, each with its label and a check mark that appears only on
 * selected items; tapping a row passes that item to the OptionSelectListener, which is left to
 * change selection and call setItems again.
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

import com.dravivia.doorbell.model.OptionItem;

import java.util.ArrayList;
import java.util.List;

public class OptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Owned by the adapter and starts empty, so nothing shows until setItems is called.
     */
    private List<OptionItem> items = new ArrayList<>();
    OptionSelectListener listener;

    public OptionListAdapter(Context context, OptionSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen until setItems runs again; a null argument throws at addAll after the old rows
     * are already cleared.
     */
    public void setItems(List<OptionItem> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position) {
        OptionViewHolder holder = (OptionViewHolder) holderBase;
        // Visibility is set both ways since rows are reused.
        holder.checkIcon.setVisibility(items.get(position).isSelected()?
                View.VISIBLE: View.GONE);
        holder.textView.setText(items.get(position).getLabel());

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOptionSelected(items.get(position));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(2131493141, parent, false);
        return new OptionViewHolder(view);
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView textView;
        ImageView checkIcon;

        public OptionViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(2131297897);
            textView = itemView.findViewById(2131298331);
            checkIcon = itemView.findViewById(2131296605);
        }
    }

    public interface OptionSelectListener {
        void onOptionSelected(OptionItem item);
    }
}

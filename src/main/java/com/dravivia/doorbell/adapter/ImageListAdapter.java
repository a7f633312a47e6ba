/*
 * Supplies a BaseAdapter list or grid of ChildNote cells, each showing the note's image loaded by
 * Glide and its name; tapping a cell hands that note to an ImageClickListener. The caller's list
 * is held directly and can be swapped with setItems.
 */
package com.dravivia.doorbell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivia.doorbell.model.ChildNote;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends BaseAdapter {
    private Context context;

    private List<ChildNote> items = new ArrayList<>();
    ImageClickListener listener;
    LayoutInflater inflater;

    public ImageListAdapter(Context context, List<ChildNote> items, ImageClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        this.inflater = LayoutInflater.from(context);
    }

    private void onItemClicked(int position, View view) {
        listener.onItemClick(items.get(position));
    }

    @Override
    public ChildNote getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the list reference, not its contents, and redraws; the new list is then shared with
     * the caller.
     */
    public void setItems(List<ChildNote> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = inflater.inflate(2131493081, null);

        ImageView imageView = v.findViewById(2131296823);
        TextView nameView = v.findViewById(2131296846);

        LinearLayout rootLayout = v.findViewById(2131297897);

        // Glide loads the image at the given path off the main thread as a bitmap sized to 248 by
        // 392 pixels and centre-cropped into the view.
        Glide.with(context)
                .asBitmap()
                .load(items.get(position).getImagePath())
                .centerCrop()
                .override(248, 392)
                .into(imageView);

        nameView.setText(items.get(position).getName());

        rootLayout.setOnClickListener(v1 -> onItemClicked(position, v1));
        return v;
    }

    /**
     * The id is just the position, so it changes when items move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface ImageClickListener {
        void onItemClick(ChildNote item);
    }
}

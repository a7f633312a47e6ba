/*
 * Binds video records to list rows with a title, a time, an event caption, a type icon, a
 * thumbnail, a duration, and play, delete, check and lock controls, and passes taps on to a
 * RecordActionListener. Each row's look comes from flags held on each VideoFile (selected, edit
 * mode, checked, locked, playing), together with the compact and showAction options fixed at
 * construction. A tap on the row reports the record and, outside multi-select, calls selectItem so
 * that only that row keeps the selected background. The check box only reports the record, and
 * play and delete report through their own callbacks.
 */
package com.dravivia.doorbell.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.widget.roundimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the constructor's list, which may be null; getItemCount then reports 0.
     */
    private List<VideoFile> records = new ArrayList<>();
    private Context context;
    /**
     * Decides only whether a row tap also moves the single selection; it does not show the check
     * boxes, which follow each record's own edit mode flag.
     */
    private boolean multiSelect = false;
    /**
     * When false, the delete button is hidden on every row.
     */
    private boolean showAction = false;
    /**
     * When true, the play button and the duration are hidden on every row.
     */
    private boolean compact = false;
    private RecordActionListener listener;
    // Header at the start of thumbnail files, skipped when decoding
    byte[] prefixBytes = new String("LiveHome").getBytes();

    public RecordListAdapter(Context context, List<VideoFile> records, RecordActionListener listener, boolean showAction, boolean compact) {
        this.context = context;
        this.records = records;
        this.listener = listener;
        this.showAction = showAction;
        this.compact = compact;
    }

    /**
     * Both handlers look up the record by the position captured at bind time.
     */
    private void onPlayClicked(int position, View view){
        listener.onRecordPlay(records.get(position));
    }

    private void onDeleteClicked(int position, View view){
        listener.onRecordDelete(records.get(position));
    }

    @Override
    public int getItemCount() {
        if (records != null) {
            return records.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Sets the selected flag on only the given record, clears it on all others, then rebinds every
     * row so the backgrounds update; a position outside the list clears every selection.
     */
    public void selectItem(int position) {
        for (int i = 0; i < records.size(); i++) {
            if (position == i) {
                records.get(i).setSelected(true);
            }
            else {
                records.get(i).setSelected(false);
            }
        }
        this.notifyDataSetChanged();
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Edit mode here only switches the multi-select flag; the records' own edit mode flags, which
     * show the check boxes, are not changed by this call.
     */
    public void setEditMode(boolean editMode) {
        setMultiSelect(editMode);
    }

    /** Rebinds the one row. */
    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The cast holds because onCreateViewHolder only creates RecordViewHolder rows.
        RecordViewHolder viewHolder = (RecordViewHolder)holder;
        viewHolder.titleView.setText(records.get(position).getTitle());
        viewHolder.timeView.setText(records.get(position).getTimeText());
        if (compact) {
            viewHolder.playButton.setVisibility(View.GONE);
            viewHolder.statusView.setVisibility(View.GONE);
        }
        else {
            viewHolder.playButton.setVisibility(View.VISIBLE);
            viewHolder.statusView.setVisibility(View.VISIBLE);
        }
        // The first row's badge is made invisible rather than gone, so it keeps its space and the
        // row lines up with the others.
        if (position == 0) {
            viewHolder.badgeView.setVisibility(View.INVISIBLE);
        }
        else {
            viewHolder.badgeView.setVisibility(View.VISIBLE);
        }
        // For PIR and button records, a getState() of 1 selects the first caption and white text,
        // and any other value selects the other caption and colour.
        if (records.get(position).getType() == VideoType.PIR) {
            viewHolder.durationView.setText(context.getResources().getString(records.get(position).getState() == 1 ? R.string.rcd_list_event_caption_fh : R.string.rcd_list_event_caption_fh1));
            viewHolder.durationView.setTextColor(context.getResources().getColor(records.get(position).getState() == 1 ? R.color.color_text_white : R.color.color_frontcam_bg));
            viewHolder.typeIcon.setImageResource(records.get(position).getState() == 1 ? R.mipmap.ic_record_type_pir_active_fh : R.mipmap.ic_record_type_pir_active_fh);
            viewHolder.timeView.setTextColor(records.get(position).getState() == 1 ? context.getResources().getColor(R.color.color_text_dark) : context.getResources().getColor(R.color.color_text_dark));
        }
        else if (records.get(position).getType() == VideoType.Phone) {
            viewHolder.durationView.setText(R.string.rcd_list_event_caption_volt);
            viewHolder.durationView.setTextColor(context.getResources().getColor(R.color.color_text_white));
            viewHolder.typeIcon.setImageResource(R.mipmap.ic_record_type_phone_active);
            viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.color_text_phone));
        }
        else {
            viewHolder.durationView.setText(context.getResources().getString(records.get(position).getState() == 1 ? R.string.rcd_list_event_caption : R.string.rcd_list_event_caption_1));
            viewHolder.durationView.setTextColor(context.getResources().getColor(records.get(position).getState() == 1 ? R.color.color_text_white : R.color.color_frontcam_bg));
            viewHolder.typeIcon.setImageResource(records.get(position).getState() == 1 ? R.mipmap.ic_record_type_button_active : R.mipmap.ic_record_type_button_inactive);
            viewHolder.timeView.setTextColor(records.get(position).getState() == 1 ? context.getResources().getColor(R.color.color_text_dark) : context.getResources().getColor(R.color.color_time_textcolor_rightcam));
        }
        if (records.get(position).getDownloadState() == DownloadState.Downloaded) {
            byte[] mediaData = null;
            Bitmap previewBitmap = null;
            // The file is read on the binding thread every time the row binds.
            mediaData = FileUtils.readFile(records.get(position).getThumbnailPath());
            if (mediaData != null) {
                try {
                    // Decoding starts after the prefix; any exception it throws falls back to the
                    // default thumbnail, and so does a null bitmap.
                    previewBitmap = BitmapFactory.decodeByteArray(mediaData, prefixBytes.length, mediaData.length - prefixBytes.length);
                    if (previewBitmap != null) {
                        viewHolder.thumbnailView.setImageBitmap(previewBitmap);
                    }
                    else {
                        viewHolder.thumbnailView.setImageResource(R.mipmap.img_thumbnail_default);
                    }
                } catch (Exception ex) {
                    viewHolder.thumbnailView.setImageResource(R.mipmap.img_thumbnail_default);
                }
            }
            else {
                viewHolder.thumbnailView.setImageResource(R.mipmap.img_thumbnail_default);
            }
        }
        else {
            viewHolder.thumbnailView.setImageResource(R.mipmap.img_thumbnail_default);
        }

        if (records.get(position).isEditMode()) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
            if (records.get(position).isChecked()) {
                viewHolder.checkView.setImageResource(R.mipmap.checkbox_on_background);
            }
            else {
                viewHolder.checkView.setImageResource(R.mipmap.checkbox_off_background);
            }
        }
        else {
            viewHolder.checkView.setVisibility(View.GONE);
        }
        // The row's position is captured at bind time; the size check skips the callback if the
        // list has since shrunk below that position.
        viewHolder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (records.size() > 0 && records.size() > position) {
                    listener.onRecordSelect(records.get(position));
                }
            }
        });
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (records.size() > 0 && records.size() > position) {
                    // In multi-select the row tap only reports the record; otherwise the row also
                    // becomes the single selected row.
                    if (multiSelect) {
                        listener.onRecordSelect(records.get(position));
                    }
                    else {
                        listener.onRecordSelect(records.get(position));
                        selectItem(position);
                    }
                }
            }
        });
        // The background follows the selected flag, which selectItem keeps set on at most one
        // record.
        if (records.get(position).isSelected()) {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.record_item_background_selected);
        } else {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.record_item_background);
        }
        if (records.get(position).isLocked()) {
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lockIcon.setVisibility(View.GONE);
        }
        // Integer division drops the remainder, so a duration of 90500 is formatted from 90.
        viewHolder.statusView.setText(FileUtils.formatDuration(records.get(position).getDuration() / 1000));
        // The icon shows stop or play according to the record's playing flag; the listener decides
        // what a tap does.
        viewHolder.playButton.setImageResource(records.get(position).isPlaying() ? R.mipmap.ic_record_stop : R.mipmap.ic_record_play);
        viewHolder.playButton.setOnClickListener(view -> onPlayClicked(position, view));
        // The delete listener is set even when the button is hidden, but a view that is gone
        // receives no taps.
        viewHolder.deleteButton.setVisibility(showAction ? View.VISIBLE : View.GONE);
        viewHolder.deleteButton.setOnClickListener(view -> onDeleteClicked(position, view));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the constructor's context and not attached, because RecyclerView adds the
        // row itself.
        RelativeLayout recordLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_rcd_list_item, parent, false);
        return new RecordViewHolder(recordLayout);
    }

    public interface RecordActionListener {
        void onRecordPlay(VideoFile record);
        void onRecordDelete(VideoFile record);
        void onRecordSelect(VideoFile record);
    }

    /**
     * Looks up each row's views once, so binding only sets their content.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView titleView;
        TextView timeView;
        TextView durationView;
        RoundedImageView thumbnailView;
        ImageView checkView;
        ImageView typeIcon;
        TextView statusView;
        ImageView lockIcon;
        RelativeLayout itemLayout;
        ImageButton playButton;
        ImageButton deleteButton;
        ImageView badgeView;
        public RecordViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout)itemView.findViewById(R.id.rcd_list_item_container);
            titleView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            thumbnailView = (RoundedImageView) itemView.findViewById(R.id.icon);
            checkView = (ImageView) itemView.findViewById(R.id.checkView);
            typeIcon = (ImageView) itemView.findViewById(R.id.rec_type_icon);
            statusView = (TextView) itemView.findViewById(R.id.status);
            lockIcon = (ImageView) itemView.findViewById(R.id.lock_icon);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_content);
            playButton = (ImageButton) itemView.findViewById(R.id.play);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete);
            badgeView = (ImageView) itemView.findViewById(R.id.itemBadge);
        }
    }
}

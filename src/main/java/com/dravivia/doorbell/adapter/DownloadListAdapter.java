/*
 * Binds video records to list rows that show the record's time, a type icon, a thumbnail, its
 * duration and its download progress. The icon and the time colour depend on the record's type and
 * on whether getState() equals 1; phone records look the same whatever their state. A thumbnail is
 * read from disk and decoded only for records in the Downloaded state. Any other state, a missing
 * file or a failed decode shows the default thumbnail.
 */
package com.dravivia.doorbell.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the constructor's list, which may be null; getItemCount then reports 0.
     */
    private List<VideoFile> records = new ArrayList<>();
    private Context context;
    // Header at the start of thumbnail files, skipped when decoding
    byte[] prefixBytes = new String("LiveHome").getBytes();

    public DownloadListAdapter(Context context, List<VideoFile> records) {
        this.context = context;
        this.records = records;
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

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates DownloadViewHolder rows.
        DownloadViewHolder listHolder = (DownloadViewHolder)holder;
        listHolder.nameView.setText(records.get(position).getTimeText());
        // A state of 1 picks the bright icon and text colour; any other state value picks the gray
        // versions.
        if (records.get(position).getType() == VideoType.PIR) {
            listHolder.typeIcon.setImageResource(records.get(position).getState() == 1 ? R.mipmap.ic_record_type_pir : R.mipmap.ic_record_type_pir_gray);
            listHolder.nameView.setTextColor(records.get(position).getState() == 1 ? context.getResources().getColor(R.color.color_text_bright) : context.getResources().getColor(R.color.color_time_textcolor_rightcam));
        }
        else if (records.get(position).getType() == VideoType.Phone) {
            listHolder.typeIcon.setImageResource(R.mipmap.ic_record_type_phone);
            listHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_text_phone));
        }
        else {
            listHolder.typeIcon.setImageResource(records.get(position).getState() == 1 ? R.mipmap.ic_record_type_button : R.mipmap.ic_record_type_button_gray);
            listHolder.nameView.setTextColor(records.get(position).getState() == 1 ? context.getResources().getColor(R.color.color_text_bright) : context.getResources().getColor(R.color.color_time_textcolor_rightcam));
        }

        if (records.get(position).getDownloadState() == DownloadState.Downloaded) {
            byte[] mediaData = null;
            Bitmap previewBitmap = null;
            // The file is read on the binding thread every time the row is bound.
            mediaData = FileUtils.readFile(records.get(position).getThumbnailPath());
            if (mediaData != null && mediaData.length >= prefixBytes.length) {
                // Skips the 8-byte prefix: a 1008-byte file decodes 1000 bytes from offset 8. A
                // file shorter than the prefix is not decoded.
                previewBitmap = BitmapFactory.decodeByteArray(mediaData, prefixBytes.length, mediaData.length - prefixBytes.length);
            }
            if (previewBitmap != null) {
                listHolder.thumbnailView.setImageBitmap(previewBitmap);
            }
            else {
                listHolder.thumbnailView.setImageResource(R.mipmap.img_thumbnail_default);
            }
        }
        else {
            listHolder.thumbnailView.setImageResource(R.mipmap.img_thumbnail_default);
        }

        // Integer division drops the remainder, so a duration of 65400 is formatted from 65.
        listHolder.statusView.setText(FileUtils.formatDuration(records.get(position).getDuration() / 1000));
        listHolder.progressBar.setProgress(records.get(position).getProgress());
        // The same progress value drives both the bar and the text, so 42 sets the bar to 42 and
        // the text to 42%.
        listHolder.percentView.setText(records.get(position).getProgress() + "%");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's, and uses the parent
        // only for layout parameters without attaching to it.
        RelativeLayout downloadLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_download_list_item, parent, false);
        return new DownloadViewHolder(downloadLayout);
    }

    /**
     * Holds the row's views, looked up once, so binding does not search the layout again.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView thumbnailView;
        ImageView typeIcon;
        TextView statusView;
        TextView percentView;
        ProgressBar progressBar;
        public DownloadViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.time);
            thumbnailView = (ImageView) itemView.findViewById(R.id.icon);
            typeIcon = (ImageView) itemView.findViewById(R.id.rec_type_icon);
            statusView = (TextView) itemView.findViewById(R.id.status);
            percentView = (TextView) itemView.findViewById(R.id.percent);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb);
        }
    }
}

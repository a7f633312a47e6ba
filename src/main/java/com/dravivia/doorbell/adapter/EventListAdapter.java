/*
 * Binds one device's doorbell events into RecyclerView rows, turning each event's type, answered
 * flag, play state, download state and new flag into icons, colours, texts and visibilities. Row
 * taps, play-icon taps and download taps go to an EventActionListener, and a row tap also moves
 * the single highlighted selection through selectItem. Row and download taps share lastClickTime,
 * so a row tap outside selection mode, or any download tap, within 2000 ms of the last accepted
 * tap is dropped.
 */
package com.dravivia.doorbell.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DoorbellEvent;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.widget.roundimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Off by default; when on, row taps are accepted without the 2000 ms wait. setSelectionMode
     * does not redraw rows, and no binding depends on it, since the click handler reads this field
     * at tap time.
     */
    private boolean selectionMode = false;
    /**
     * Fixed at construction; when false every thumbnail is hidden and no thumbnail file is read.
     */
    private boolean showThumbnails = false;

    private List<DoorbellEvent> items;
    EventActionListener actionListener;

    /**
     * Time in ms of the last accepted row or download tap; it starts at 0, so the first tap always
     * passes.
     */
    long lastClickTime;
    Device device;
    /**
     * Parses the stored event time; timeFormatter rewrites it with slashes and without seconds.
     * Locale.US keeps the digits fixed whatever the device locale.
     */
    SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat timeFormatter =  new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);

    // Thumbnail files start with this header, which is skipped when decoding
    byte[] headerBytes = new String("LiveHome").getBytes();

    /**
     * Keeps the caller's list itself, so selection flags set here show in the caller's objects and
     * any later list change needs the caller to notify.
     */
    public EventListAdapter(Context context, Device device, List<DoorbellEvent> items, EventActionListener actionListener, boolean showThumbnails) {
        this.context = context;
        this.device = device;
        this.items = items;
        this.actionListener = actionListener;
        this.showThumbnails = showThumbnails;
    }

    /**
     * Highlights the row at index and clears every other, then redraws all rows; an index outside
     * 0..size-1 clears every selection.
     */
    public void selectItem(int index) {
        for (int i=0; i<items.size(); i++) {
            if (index == i) {
                items.get(i).setSelected(true);
            } else {
                items.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Every view is set on both branches of each choice because RecyclerView reuses holders and an
     * untouched view would keep the previous row's state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position) {
        EventViewHolder holder = (EventViewHolder) holderBase;
        holder.nameView.setText(device.getName());

        // Stays empty when the stored time is null or does not fit the parse pattern, since every
        // exception is swallowed.
        String timeText = "";
        try {
            timeText = timeFormatter.format(dateParser.parse(items.get(position).getTime()));
        } catch (Exception ex) {
        }
        holder.timeView.setText(timeText);

        holder.dateView.setText(FileUtils.formatDate(items.get(position).getDate()));
        // This pick is replaced below by one that also depends on the answered flag, so the later
        // choice is what shows.
        if (items.get(position).getType() == VideoType.Phone) {
            holder.iconView.setImageResource(2131624300);
        } else if (items.get(position).getType() == VideoType.Doorbell) {
            holder.iconView.setImageResource(2131624296);
        } else if (items.get(position).getType() == VideoType.PIR) {
            holder.iconView.setImageResource(2131624309);
        }

        // PIR and Doorbell rows get an answered and an unanswered look, Phone rows get one look,
        // and any other type falls to the last branch and looks like Doorbell.
        if (items.get(position).getType() == VideoType.PIR) {
            holder.statusView.setText(items.get(position).isAnswered()?
                    context.getResources().getString(2131820992):
                    context.getResources().getString(2131821003));
            holder.statusView.setTextColor(items.get(position).isAnswered()?
                    context.getResources().getColor(2131099697):
                    context.getResources().getColor(2131099715));
            holder.iconView.setImageResource(items.get(position).isAnswered()?
                    2131624309: 2131624311);
            holder.timeView.setTextColor(items.get(position).isAnswered()?
                    context.getResources().getColor(2131100086):
                    context.getResources().getColor(2131100088));
        } else if (items.get(position).getType() == VideoType.Phone) {
            holder.statusView.setText(2131821027);
            holder.statusView.setTextColor(context.getResources().getColor(2131099697));
            holder.iconView.setImageResource(2131624300);
            holder.timeView.setTextColor(context.getResources().getColor(2131099698));
        } else {
            holder.statusView.setText(items.get(position).isAnswered()?
                    context.getResources().getString(2131820991):
                    context.getResources().getString(2131821002));
            holder.statusView.setTextColor(items.get(position).isAnswered()?
                    context.getResources().getColor(2131099697):
                    context.getResources().getColor(2131099715));
            holder.iconView.setImageResource(items.get(position).isAnswered()?
                    2131624296: 2131624298);
            holder.timeView.setTextColor(items.get(position).isAnswered()?
                    context.getResources().getColor(2131100086):
                    context.getResources().getColor(2131100088));
        }

        // The play-state icon shows only for playable events, with a different image while
        // playing.
        if (items.get(position).isPlayable()) {
            holder.stateIcon.setVisibility(View.VISIBLE);
            if (items.get(position).isPlaying()) {
                holder.stateIcon.setImageResource(2131624280);
            } else {
                holder.stateIcon.setImageResource(2131624281);
            }
        } else {
            holder.stateIcon.setVisibility(View.GONE);
        }

        // A tap on the play-state icon reports the event at once, with no wait and no change of
        // selection.
        holder.stateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onToggleClicked(items.get(position));
            }
        });

        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In selection mode every tap passes and restarts the timer; otherwise taps at
                // 1500 and 2600 ms after an accepted tap give one call, at 2600 ms, since only
                // gaps over 2000 ms pass.
                if (selectionMode) {
                    actionListener.onToggleClicked(items.get(position));
                    selectItem(position);
                    lastClickTime = System.currentTimeMillis();
                } else {
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - lastClickTime > 2000) {
                        actionListener.onToggleClicked(items.get(position));
                        selectItem(position);

                        lastClickTime = System.currentTimeMillis();
                    }
                }
            }
        });

        if (items.get(position).isSelected()) {
            holder.actionLayout.setBackgroundResource(2131231015);
        } else {
            holder.actionLayout.setBackgroundResource(2131231016);
        }

        if (showThumbnails) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            // The placeholder goes in first so a reused row never shows the previous event's
            // bitmap.
            if (items.get(position).getDownloadState() == DownloadState.Downloaded) {
                holder.thumbnail.setImageResource(2131624282);
                byte[] thumbnailBytes = FileUtils.readBytes(items.get(position).getThumbnailPath());
                // Needs more bytes than the header, which is skipped by length without comparing
                // its content: a 1,008-byte file is decoded from offset 8 for 1,000 bytes.
                if (thumbnailBytes != null && thumbnailBytes.length > headerBytes.length) {
                    int start = headerBytes.length;
                    int length = thumbnailBytes.length - start;

                    Bitmap thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, start, length);
                    // If the bytes do not decode as an image, the view keeps the placeholder.
                    if (thumbnail != null) {
                        holder.thumbnail.setImageBitmap(thumbnail);
                    }
                }
            } else {
                holder.thumbnail.setImageResource(2131624282);
            }
        } else {
            holder.thumbnail.setVisibility(View.GONE);
        }

        if (items.get(position).isNew()) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }

        // Uses the same timer as row taps even in selection mode, so a save within 2000 ms of an
        // accepted row tap is dropped, and an accepted save delays the next row tap outside
        // selection mode.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 2000) {
                    actionListener.onSaveClicked(items.get(position));
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * The parent supplies layout parameters only; RecyclerView attaches the row itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(2131493099, parent, false);
        return new EventViewHolder(view);
    }

    /**
     * Looks up each row view once per holder so binding reuses the references.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView dateView;
        TextView nameView;
        TextView timeView;
        TextView statusView;
        ImageView iconView;
        ImageView stateIcon;
        RoundedImageView thumbnail;
        RelativeLayout actionLayout;
        ImageView newBadge;
        ImageButton downloadButton;

        public EventViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(2131297897);
            timeView = itemView.findViewById(R.id.time);
            iconView = itemView.findViewById(2131298231);
            dateView = itemView.findViewById(2131297020);
            nameView = itemView.findViewById(2131297462);
            statusView = itemView.findViewById(2131298222);
            stateIcon = itemView.findViewById(2131296605);
            thumbnail = itemView.findViewById(2131296679);
            actionLayout = itemView.findViewById(2131296670);
            newBadge = itemView.findViewById(2131297130);
            downloadButton = itemView.findViewById(2131296942);
        }
    }

    /**
     * onToggleClicked comes from the play-state icon and the row; onSaveClicked comes only from
     * the download button.
     */
    public interface EventActionListener {
        void onToggleClicked(DoorbellEvent event);
        void onSaveClicked(DoorbellEvent event);
    }
}

/*
 * Connects the playback screen to its layout. The constructor looks up each view by id in source,
 * stores it in the matching field of target, and attaches click listeners that call target's
 * handlers. The required lookups fail when an id is missing or has another view type, so the
 * layout must provide every id used here. unbind drops target and clears every view field, and a
 * second call throws.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.dravivia.doorbell.R;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HistoricalVideosSupportSDCardPlayback_ViewBinding implements Unbinder {
    /**
     * Held until unbind, and null afterwards, which is how a repeated unbind is detected.
     */
    private HistoricalVideosSupportSDCardPlayback target;

    @UiThread
    public HistoricalVideosSupportSDCardPlayback_ViewBinding(HistoricalVideosSupportSDCardPlayback target, View source) {
        this.target = target;

        target.mSF = Utils.findRequiredViewAsType(source, R.id.sf, "field 'mSF'",SurfaceView.class);
        target.mType = Utils.findRequiredViewAsType(source, R.id.video_type, "field 'mType'",ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'",TextView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'",SeekBar.class);
        target.mTimePro = Utils.findRequiredViewAsType(source, R.id.time_pro, "field 'mTimePro'",TextView.class);
        target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'",TextView.class);
        target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.play_bottom_views, "field 'mPlayBottomViews'",RelativeLayout.class);
        // A view with both a field and a click handler is found once, cast into its field, and
        // then given a listener that calls the handler.
        View mPlayOrPauseView = Utils.findRequiredView(source, R.id.play_or_pause, "field 'mPlayOrPause' and method 'playOrPause'");
        target.mPlayOrPause = Utils.castView(mPlayOrPauseView, R.id.play_or_pause, "field 'mPlayOrPause'", ImageButton.class);
        // The debouncing listener drops clicks that follow too quickly, so a fast double tap calls
        // playOrPause once.
        mPlayOrPauseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playOrPause();
            }
        });
        View mPlayFont5View = Utils.findRequiredView(source, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
        target.mPlayFont5 = Utils.castView(mPlayFont5View, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
        mPlayFont5View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playFont5();
            }
        });
        View mPlayBack5View = Utils.findRequiredView(source, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
        target.mPlayBack5 = Utils.castView(mPlayBack5View, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
        mPlayBack5View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playBack5();
            }
        });
        target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
        target.mClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickViewClick();
            }
        });
        // back and save_media have handlers but no fields, so only listeners are attached to them.
        View back = Utils.findRequiredView(source, R.id.back, "method 'onClickBack'");
        back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
        View sim_save = Utils.findRequiredView(source, R.id.save_media, "method 'saveMedia'");
        sim_save.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveMedia();
            }
        });
    }

    @Override
    public void unbind() {
        // target is copied locally before the field is nulled, so the view fields can still be
        // cleared through it.
        HistoricalVideosSupportSDCardPlayback target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Only the field references are cleared and the listeners stay attached; back and
        // save_media have no fields to clear.
        target.mSF = null;
        target.mType = null;
        target.mTitle = null;
        target.mSeekBar = null;
        target.mTimePro = null;
        target.mDuration = null;
        target.mPlayBottomViews = null;
        target.mPlayOrPause = null;
        target.mPlayFont5 = null;
        target.mPlayBack5 = null;
        target.mClickView = null;
    }
}

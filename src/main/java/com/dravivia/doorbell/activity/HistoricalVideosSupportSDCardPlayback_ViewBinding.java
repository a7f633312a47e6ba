package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds views and click handlers of HistoricalVideosSupportSDCardPlayback by resource id when
 * ButterKnife.bind runs in its onCreate. Each findRequired call throws if the id is missing from
 * the layout or has the wrong type, naming the field or method in the message.
 */
public class HistoricalVideosSupportSDCardPlayback_ViewBinding implements Unbinder {

    @UiThread
    public HistoricalVideosSupportSDCardPlayback_ViewBinding(HistoricalVideosSupportSDCardPlayback target, View source) {

        target.mSF = Utils.findRequiredViewAsType(source, 2131296818, "field 'mSF'",SurfaceView.class);
        target.mType = Utils.findRequiredViewAsType(source, 2131297316, "field 'mType'",ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'",TextView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, 2131297059, "field 'mSeekBar'",SeekBar.class);
        target.mTimePro = Utils.findRequiredViewAsType(source, 2131297057, "field 'mTimePro'",TextView.class);
        target.mDuration = Utils.findRequiredViewAsType(source, 2131296675, "field 'mDuration'",TextView.class);
        target.mPlayBottomViews = Utils.findRequiredViewAsType(source, 2131296414, "field 'mPlayBottomViews'",RelativeLayout.class);
        View mPlayOrPauseView = Utils.findRequiredView(source, 2131297014, "field 'mPlayOrPause' and method 'playOrPause'");
        target.mPlayOrPause = Utils.castView(mPlayOrPauseView, 2131297014, "field 'mPlayOrPause'", ImageButton.class);
        // DebouncingOnClickListener ignores further clicks until the main thread runs its posted
        // re-enable, so a double tap does not run playOrPause twice.
        mPlayOrPauseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playOrPause();
            }
        });
        View mPlayFont5View = Utils.findRequiredView(source, 2131297013, "field 'mPlayFont5' and method 'playFont5'");
        target.mPlayFont5 = Utils.castView(mPlayFont5View, 2131297013, "field 'mPlayFont5'", ImageButton.class);
        mPlayFont5View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playFont5();
            }
        });
        View mPlayBack5View = Utils.findRequiredView(source, 2131297010, "field 'mPlayBack5' and method 'playBack5'");
        target.mPlayBack5 = Utils.castView(mPlayBack5View, 2131297010, "field 'mPlayBack5'", ImageButton.class);
        mPlayBack5View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playBack5();
            }
        });
        // Stored as a plain View, so no cast is needed.
        target.mClickView = Utils.findRequiredView(source, 2131296499, "field 'mClickView' and method 'onClickViewClick'");
        target.mClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickViewClick();
            }
        });
        // Only a click target; no field keeps this view.
        View back = Utils.findRequiredView(source, 2131296394, "method 'onClickBack'");
        back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
        View sim_save = Utils.findRequiredView(source, 2131296638, "method 'saveMedia'");
        sim_save.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveMedia();
            }
        });
    }
}

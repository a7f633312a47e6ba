/*
 * Binds SettingMotionDetectionNew's views from the inflated layout and clears them again in
 * unbind. Each view is found by id in source and type-checked. btnRight and leftBack also get
 * debounced listeners that call saveProperty and back, and those two views are kept here so unbind
 * can remove the listeners. unbind may be called only once, after the constructor has completed.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneView;
import com.dravivia.doorbell.widget.VerticalScaleView;

public class SettingMotionDetectionNew_ViewBinding implements Unbinder {
    private SettingMotionDetectionNew target;

    private View saveView;
    private View backView;

    /**
     * A missing id or a view of another class throws here, with the quoted field or method name in
     * the message. mZoneView and mScaleView must be MotionDetectionZoneView and VerticalScaleView.
     */
    public SettingMotionDetectionNew_ViewBinding(final SettingMotionDetectionNew target, View source) {
        this.target = target;

        View view;
        // btnRight serves as both the mBtnRight field and the save trigger, so a single lookup
        // feeds both.
        view = Utils.findRequiredView(source, R.id.btnRight, "field 'mBtnRight' and method 'saveProperty'");
        target.mBtnRight = Utils.castView(view, R.id.btnRight, "field 'mBtnRight'", Button.class);
        saveView = view;
        // Repeat clicks in quick succession are ignored, so a double tap starts only one save.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveProperty();
            }
        });
        target.mSetViews = Utils.findRequiredViewAsType(source, R.id.set_view, "field 'mSetViews'", RelativeLayout.class);
        target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detectLevelTitle, "field 'mDetectLevelTitle'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
        target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.tvDes_1, "field 'mTVDes1'", TextView.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_view, "field 'mActionViews'", RelativeLayout.class);
        target.mZoneView = Utils.findRequiredViewAsType(source, R.id.motionZone, "field 'mZoneView'", MotionDetectionZoneView.class);
        target.mScaleView = Utils.findRequiredViewAsType(source, R.id.scaleView, "field 'mScaleView'", VerticalScaleView.class);
        target.mScaleViewStartTips = Utils.findRequiredViewAsType(source, R.id.startTips, "field 'mScaleViewStartTips'", TextView.class);
        target.mScaleViewEndTips = Utils.findRequiredViewAsType(source, R.id.endTips, "field 'mScaleViewEndTips'", TextView.class);
        // leftBack has no activity field, so backView is the only reference used to detach its
        // listener.
        view = Utils.findRequiredView(source, R.id.leftBack, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    /**
     * A second call finds target already null and throws IllegalStateException.
     */
    @Override
    public void unbind() {
        SettingMotionDetectionNew target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mBtnRight = null;
        target.mSetViews = null;
        target.mDetectLevelTitle = null;
        target.title = null;
        target.mTips = null;
        target.mTVDes1 = null;
        target.mActionViews = null;
        target.mZoneView = null;
        target.mScaleView = null;
        target.mScaleViewStartTips = null;
        target.mScaleViewEndTips = null;

        // Both listeners capture the activity; removing them keeps the views from holding it after
        // unbinding.
        saveView.setOnClickListener(null);
        saveView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}

/*
 * Binds SettingDeviceVolume's views and clicks: the constructor looks up each required view in
 * source, stores it in the target's field and routes btn_right clicks to saveProperty and img_back
 * clicks to back; unbind reverses this and may run only once.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class SettingDeviceVolume_ViewBinding implements Unbinder {

    private SettingDeviceVolume target;

    /**
     * The clickable views are kept so unbind can detach their listeners.
     */
    private View                backView;

    private View                rightButtonView;

    public SettingDeviceVolume_ViewBinding(final SettingDeviceVolume target, View source) {

        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from source; the description string names
        // the field and method in that error.
        view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
        target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
        rightButtonView = view;
        // DebouncingOnClickListener can drop a click that follows another too closely, so a fast
        // double tap on save may run saveProperty only once.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {

                target.saveProperty();
            }
        });
        target.mVolumeValue = Utils.findRequiredViewAsType(source, R.id.tv_volume_value, "field 'mVolumeValue'", TextView.class);
        target.mSB = Utils.findRequiredViewAsType(source, R.id.sb_volume_value, "field 'mSB'", SeekBar.class);
        target.mSetViews = Utils.findRequiredViewAsType(source, R.id.layout_setting_views, "field 'mSetViews'", RelativeLayout.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.img_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {

                target.back();
            }
        });
    }

    @Override
    public void unbind() {

        SettingDeviceVolume target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnRight = null;
        target.mVolumeValue = null;
        target.mSB = null;
        target.mSetViews = null;
        target.title = null;
        target.mTips = null;

        // The listeners capture the target, so clearing them leaves the views no longer pointing
        // at the activity.
        rightButtonView.setOnClickListener(null);
        rightButtonView = null;
        backView.setOnClickListener(null);
        backView = null;

    }
}

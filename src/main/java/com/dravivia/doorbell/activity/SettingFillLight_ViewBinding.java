/*
 * Binds SettingFillLight's views and clicks. The constructor looks up each required view in
 * source, stores the switch, save button, title, five level marks and level layout in the target's
 * fields, and routes clicks on btn_right, img_back, img_mode_auto and img_mode_level1 to 4 to
 * save, back and the matching setLEDMode methods. unbind clears those fields and listeners and may
 * run only once.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class SettingFillLight_ViewBinding implements Unbinder {

    /**
     * Nulled by unbind, which uses that to refuse a second call.
     */
    private SettingFillLight target;

    /**
     * Each clickable view is kept only so unbind can detach its listener; of these, only btn_right
     * is also a target field.
     */
    private View             backView;

    private View             rightButtonView;

    private View             level1View;

    private View             level2View;

    private View             level3View;

    private View             level4View;

    private View             autoView;

    public SettingFillLight_ViewBinding(final SettingFillLight target, View source) {

        this.target = target;

        View view;
        // findRequiredViewAsType looks up and casts in one step, throwing when the view is missing
        // or of another type; the string names the field in that error.
        target.mSwitch = Utils.findRequiredViewAsType(source, R.id.switch_fill_light, "field 'mSwitch'", Switch.class);
        // btn_right is both a field and a click target, so it is looked up untyped once, then cast
        // for the field and given the listener.
        view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRigthBtn' and method 'save'");
        target.mRigthBtn = Utils.castView(view, R.id.btn_right, "field 'mRigthBtn'", Button.class);
        rightButtonView = view;
        // The debouncing listener can drop a click that follows another too closely, so a fast
        // double tap on save may send only one request.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {

                target.save();
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
        target.mLEDModeImg1 = Utils.findRequiredViewAsType(source, R.id.imgv_mode1, "field 'mLEDModeImg1'", ImageView.class);
        target.mLEDModeImg2 = Utils.findRequiredViewAsType(source, R.id.imgv_mode2, "field 'mLEDModeImg2'", ImageView.class);
        target.mLEDModeImg3 = Utils.findRequiredViewAsType(source, R.id.imgv_mode3, "field 'mLEDModeImg3'", ImageView.class);
        target.mLEDModeImg4 = Utils.findRequiredViewAsType(source, R.id.imgv_mode4, "field 'mLEDModeImg4'", ImageView.class);
        target.mLEDModeImgAuto = Utils.findRequiredViewAsType(source, R.id.imgv_mode_auto, "field 'mLEDModeImgAuto'", ImageView.class);
        target.mLevelViews = Utils.findRequiredViewAsType(source, R.id.layout_level, "field 'mLevelViews'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.img_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {

                target.back();
            }
        });
        // The clickable img_mode_* views differ from the imgv_mode_* marks bound above; tapping
        // one calls the setter, which shows the matching mark.
        view = Utils.findRequiredView(source, R.id.img_mode_auto, "method 'setLEDModeAuto'");
        autoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {

                target.setLEDModeAuto();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_mode_level1, "method 'setLEDModeLevel1'");
        level1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {

                target.setLEDModeLevel1();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_mode_level2, "method 'setLEDModeLevel2'");
        level2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {

                target.setLEDModeLevel2();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_mode_level3, "method 'setLEDModeLevel3'");
        level3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {

                target.setLEDModeLevel3();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_mode_level4, "method 'setLEDModeLevel4'");
        level4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {

                target.setLEDModeLevel4();
            }
        });
    }

    @Override
    public void unbind() {

        SettingFillLight target = this.target;
        // target is null only after an earlier unbind.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are nulled in the same set the constructor filled, so the activity no longer
        // points at the view tree.
        target.mSwitch = null;
        target.mRigthBtn = null;
        target.mTitle = null;
        target.mLEDModeImg1 = null;
        target.mLEDModeImg2 = null;
        target.mLEDModeImg3 = null;
        target.mLEDModeImg4 = null;
        target.mLEDModeImgAuto = null;
        target.mLevelViews = null;

        // Each of the seven click listeners is removed; the listeners capture the target, so this
        // releases the activity.
        rightButtonView.setOnClickListener(null);
        rightButtonView = null;
        backView.setOnClickListener(null);
        backView = null;
        autoView.setOnClickListener(null);
        autoView = null;
        level1View.setOnClickListener(null);
        level1View = null;
        level2View.setOnClickListener(null);
        level2View = null;
        level3View.setOnClickListener(null);
        level3View = null;
        level4View.setOnClickListener(null);
        level4View = null;

    }
}

/*
 * Connects SettingMotionDetection to its layout. Its widgets, among them a switch, a seek bar, a
 * value label, and three level images each with a description, are written into the activity's
 * fields. The save button and the back control are wired to saveProperty and back through
 * debounced listeners. Only those two views are kept here, so unbind can remove their listeners
 * after nulling the activity's fields. unbind may run once, after construction.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class SettingMotionDetection_ViewBinding implements Unbinder {
    private SettingMotionDetection target;

    private View saveView;
    private View backView;

    /**
     * Every lookup is required. An absent id or a view of an unexpected class throws immediately,
     * naming the field or method from the quoted text.
     */
    public SettingMotionDetection_ViewBinding(final SettingMotionDetection target, View source) {
        this.target = target;

        View view;
        // btnRight is fetched once and used both as the mBtnRight field and as the host of the
        // saveProperty listener.
        view = Utils.findRequiredView(source, R.id.btnRight, "field 'mBtnRight' and method 'saveProperty'");
        target.mBtnRight = Utils.castView(view, R.id.btnRight, "field 'mBtnRight'", Button.class);
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveProperty();
            }
        });
        // No handler is attached here to the switch or the seek bar; they are only stored in the
        // activity.
        target.mSwitch = Utils.findRequiredViewAsType(source, R.id.switcher, "field 'mSwitch'", Switch.class);
        target.mDetectionValueTV = Utils.findRequiredViewAsType(source, R.id.detection_value, "field 'mDetectionValueTV'", TextView.class);
        target.mSB = Utils.findRequiredViewAsType(source, R.id.sk, "field 'mSB'", SeekBar.class);
        target.mSetViews = Utils.findRequiredViewAsType(source, R.id.set_view, "field 'mSetViews'", RelativeLayout.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
        target.mTipViews = Utils.findRequiredViewAsType(source, R.id.tip_view, "field 'mTipViews'", LinearLayout.class);
        target.mImgLevel1 = Utils.findRequiredViewAsType(source, R.id.img_Level_1, "field 'mImgLevel1'", ImageView.class);
        target.mImgLevel2 = Utils.findRequiredViewAsType(source, R.id.img_Level_2, "field 'mImgLevel2'", ImageView.class);
        target.mImgLevel3 = Utils.findRequiredViewAsType(source, R.id.img_Level_3, "field 'mImgLevel3'", ImageView.class);
        target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.tvDes_1, "field 'mTVDes1'", TextView.class);
        target.mTVDes2 = Utils.findRequiredViewAsType(source, R.id.tvDes_2, "field 'mTVDes2'", TextView.class);
        target.mTVDes3 = Utils.findRequiredViewAsType(source, R.id.tvDes_3, "field 'mTVDes3'", TextView.class);
        // leftBack is bound for its click alone and keeps no activity field.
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
     * Uses a local copy of target so the method can keep clearing fields after this.target is
     * nulled. A repeated call throws IllegalStateException.
     */
    @Override
    public void unbind() {
        SettingMotionDetection target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mBtnRight = null;
        target.mSwitch = null;
        target.mDetectionValueTV = null;
        target.mSB = null;
        target.mSetViews = null;
        target.title = null;
        target.mTips = null;
        target.mTipViews = null;
        target.mImgLevel1 = null;
        target.mImgLevel2 = null;
        target.mImgLevel3 = null;
        target.mTVDes1 = null;
        target.mTVDes2 = null;
        target.mTVDes3 = null;

        // Detaching the listeners removes the views' references to the captured activity, and
        // dropping the stored views leaves this binding holding nothing.
        saveView.setOnClickListener(null);
        saveView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}

/*
 * Binds the detection fragment's annotated view fields from an inflated layout and clears them
 * again. The constructor looks up every id in the source view and fails if a view is missing or
 * has the wrong type. unbind nulls the same set of fields and may run only once per binding.
 */
package com.dravivia.doorbell.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class SetPIRForHumenDetectionTriangleV55Frag_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and cleared by unbind, so a null value marks these bindings as
     * already released.
     */
    private SetPIRForHumenDetectionTriangleV55Frag target;

    /**
     * Each lookup uses the required form, so a layout lacking any of these ids fails here instead
     * of leaving a null field. The quoted field name goes into that failure message.
     */
    public SetPIRForHumenDetectionTriangleV55Frag_ViewBinding(SetPIRForHumenDetectionTriangleV55Frag target, View source) {
        this.target = target;
        // Direct assignment works because the fields are package-private and this class is in the
        // fragment's package.
        target.mTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTips'", TextView.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.rl_action_views, "field 'mActionViews'", RelativeLayout.class);
        target.mDetectionValueTV = Utils.findRequiredViewAsType(source, R.id.tv_detection_value, "field 'mDetectionValueTV'", TextView.class);
        target.mTipViews = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'mTipViews'", LinearLayout.class);
        target.mImgLevel1 = Utils.findRequiredViewAsType(source, R.id.img_level_1, "field 'mImgLevel1'", ImageView.class);
        target.mImgLevel2 = Utils.findRequiredViewAsType(source, R.id.img_level_2, "field 'mImgLevel2'", ImageView.class);
        target.mImgLevel3 = Utils.findRequiredViewAsType(source, R.id.img_level_3, "field 'mImgLevel3'", ImageView.class);
        target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.tv_des_1, "field 'mTVDes1'", TextView.class);
        target.mTVDes2 = Utils.findRequiredViewAsType(source, R.id.tv_des_2, "field 'mTVDes2'", TextView.class);
        target.mTVDes3 = Utils.findRequiredViewAsType(source, R.id.tv_des_3, "field 'mTVDes3'", TextView.class);
        target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.switch_ring, "field 'mSwitchRing'", Switch.class);
        target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.switch_motion, "field 'mSwitchMotion'", Switch.class);
        target.mSwitchDetection = Utils.findRequiredViewAsType(source, R.id.switch_detection, "field 'mSwitchDetection'", Switch.class);
        target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.rl_motion_views, "field 'mMotionSettingViews'", RelativeLayout.class);
        target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.tv_notify_motion_divider, "field 'notifyMotionDivider'", TextView.class);
        target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.rl_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
        target.mSB = Utils.findRequiredViewAsType(source, R.id.sb, "field 'mSB'", SeekBar.class);
    }

    /**
     * Releases the same seventeen view references the constructor set, so the fragment no longer
     * holds these views.
     */
    @Override
    public void unbind() {
        SetPIRForHumenDetectionTriangleV55Frag target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTips = null;
        target.mActionViews = null;
        target.mDetectionValueTV = null;
        target.mTipViews = null;
        target.mImgLevel1 = null;
        target.mImgLevel2 = null;
        target.mImgLevel3 = null;
        target.mTVDes1 = null;
        target.mTVDes2 = null;
        target.mTVDes3 = null;
        target.mSwitchRing = null;
        target.mSwitchMotion = null;
        target.mSwitchDetection = null;
        target.mMotionSettingViews = null;
        target.notifyMotionDivider = null;
        target.mNotifyViews = null;
        target.mSB = null;
    }
}

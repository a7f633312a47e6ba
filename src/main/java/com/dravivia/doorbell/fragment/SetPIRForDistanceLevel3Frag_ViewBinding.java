/*
 * Binds the fragment's view fields to views in its layout by id and later clears them. The
 * constructor looks up each view under the given root and assigns it to the matching field of the
 * target. unbind drops the target reference and sets the same fields to null, so the fragment must
 * not touch those views after it.
 */
package com.dravivia.doorbell.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.dravivia.doorbell.widget.VerticalScaleViewByDistanceForDoorbell;

public class SetPIRForDistanceLevel3Frag_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and set to null by unbind, which is how a repeated unbind is
     * detected.
     */
    private SetPIRForDistanceLevel3Frag target;

    @UiThread
    public SetPIRForDistanceLevel3Frag_ViewBinding(SetPIRForDistanceLevel3Frag target, View source) {
        this.target = target;

        target.mSetViews = Utils.findRequiredViewAsType(source, R.id.set_level_action_bar, "field 'mSetViews'", RelativeLayout.class);
        target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.tv_detect_level_title, "field 'mDetectLevelTitle'", TextView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.motion_detection_tips, "field 'mTips'", TextView.class);
        target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.tv_des_1, "field 'mTVDes1'", TextView.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionViews'", RelativeLayout.class);
        target.mZoneView = Utils.findRequiredViewAsType(source, R.id.zone_view, "field 'mZoneView'", MotionDetectionZoneViewByDistanceForDoorbell.class);
        target.mScaleView = Utils.findRequiredViewAsType(source, R.id.view_sensitivity, "field 'mScaleView'", VerticalScaleViewByDistanceForDoorbell.class);
        target.mSwitchDetection = Utils.findRequiredViewAsType(source, R.id.switch_detection, "field 'mSwitchDetection'", Switch.class);
        target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.switch_ring, "field 'mSwitchRing'", Switch.class);
        target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.switch_motion, "field 'mSwitchMotion'", Switch.class);
        target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.rl_pir_setting_value, "field 'mMotionSettingViews'", RelativeLayout.class);
        target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.tv_motion_detection_divide_notification, "field 'notifyMotionDivider'", TextView.class);
        target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.rl_ring_motion_setting, "field 'mNotifyViews'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second call finds the target already null and throws IllegalStateException instead of
        // clearing again.
        SetPIRForDistanceLevel3Frag target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is dropped before the fields, so even a partly finished unbind cannot run
        // a second time.
        this.target = null;

        target.mSetViews = null;
        target.mDetectLevelTitle = null;
        target.mTips = null;
        target.mTVDes1 = null;
        target.mActionViews = null;
        target.mZoneView = null;
        target.mScaleView = null;
        target.mSwitchDetection = null;
        target.mSwitchRing = null;
        target.mSwitchMotion = null;
        target.mMotionSettingViews = null;
        target.notifyMotionDivider = null;
        target.mNotifyViews = null;
    }
}

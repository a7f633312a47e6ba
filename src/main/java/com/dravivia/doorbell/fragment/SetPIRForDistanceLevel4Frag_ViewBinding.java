/*
 * ButterKnife binder for SetPIRForDistanceLevel4Frag. The constructor looks up each of the
 * fragment's bound views in the inflated view by id and stores it in the matching field, and
 * unbind clears them again. The constructor must receive the root view that holds all of these
 * ids, or construction fails on the first one it cannot find.
 */
package com.dravivia.doorbell.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewForDistance;
import com.dravivia.doorbell.widget.VerticalScaleViewNew;

public class SetPIRForDistanceLevel4Frag_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can clear the fields later. It is null once unbind has run.
     */
    private SetPIRForDistanceLevel4Frag target;

    public SetPIRForDistanceLevel4Frag_ViewBinding(SetPIRForDistanceLevel4Frag target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has a different type, and
        // the quoted field name appears in that error.
        target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_view, "field 'mSetViews'", RelativeLayout.class);
        target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detection_view_level, "field 'mDetectLevelTitle'", TextView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.detection_view_tips, "field 'mTips'", TextView.class);
        target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.tv_des_1, "field 'mTVDes1'", TextView.class);

        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.notification_view, "field 'mActionViews'", RelativeLayout.class);
        target.mZoneView = Utils.findRequiredViewAsType(source, R.id.detection_blocks_view, "field 'mZoneView'", MotionDetectionZoneViewForDistance.class);
        target.mScaleView = Utils.findRequiredViewAsType(source, R.id.detection_slider_scroll_view, "field 'mScaleView'", VerticalScaleViewNew.class);

        // Only the views are bound here. The fragment attaches the switch listeners itself, in j()
        // and loadSettings.
        target.mSwitchDetection = Utils.findRequiredViewAsType(source, R.id.detection_switch, "field 'mSwitchDetection'", Switch.class);
        target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.notity_switch_ring, "field 'mSwitchRing'", Switch.class);
        target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.notity_switch_motion, "field 'mSwitchMotion'", Switch.class);

        target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.notification_action, "field 'mMotionSettingViews'", RelativeLayout.class);
        target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.notification_motion_interval, "field 'notifyMotionDivider'", TextView.class);
        target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.notification_ring, "field 'mNotifyViews'", RelativeLayout.class);

    }

    @Override
    public void unbind() {
        // The link to the fragment is dropped and the fragment's view fields are cleared.
        SetPIRForDistanceLevel4Frag target = this.target;
        // A second unbind returns here because target is already null, so calling unbind twice has
        // no further effect.
        if (target == null) return;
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

/*
 * Generated binding that ButterKnife.bind uses to fill the fragment's view fields from the
 * inflated layout and to clear them again.
 */
package com.dravivia.doorbell.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneView;
import com.dravivia.doorbell.widget.VerticalScaleView;

/**
 * Each field is looked up by id with findRequiredViewAsType, which throws, naming the field, when
 * the view is absent or of another type. A layout change that breaks a binding therefore fails at
 * bind time.
 */
public class SetPIRForSemicircleAndScaleFrag_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the bindings as cleared.
     */
    private SetPIRForSemicircleAndScaleFrag target;

    /**
     * Nulls every bound field so the fragment no longer refers to its views. A second call throws
     * IllegalStateException because target is already null.
     */
    @Override
    public void unbind() {
        SetPIRForSemicircleAndScaleFrag setPIRForSemicircleAndScaleFrag = this.target;
        if (setPIRForSemicircleAndScaleFrag != null) {
            setPIRForSemicircleAndScaleFrag.mSetViews = null;
            setPIRForSemicircleAndScaleFrag.mDetectLevelTitle = null;
            setPIRForSemicircleAndScaleFrag.mTips = null;
            setPIRForSemicircleAndScaleFrag.mTVDes1 = null;
            setPIRForSemicircleAndScaleFrag.mActionViews = null;
            setPIRForSemicircleAndScaleFrag.mZoneView = null;
            setPIRForSemicircleAndScaleFrag.mScaleView = null;
            setPIRForSemicircleAndScaleFrag.mScaleViewStartTips = null;
            setPIRForSemicircleAndScaleFrag.mScaleViewEndTips = null;
            setPIRForSemicircleAndScaleFrag.mSwitchRing = null;
            setPIRForSemicircleAndScaleFrag.mSwitchMotion = null;
            setPIRForSemicircleAndScaleFrag.mMotionSettingViews = null;
            setPIRForSemicircleAndScaleFrag.notifyMotionDivider = null;
            setPIRForSemicircleAndScaleFrag.mNotifyViews = null;
            this.target = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }

    /**
     * Binds all fourteen fields when constructed; each string argument only names its field in
     * error messages.
     */
    public SetPIRForSemicircleAndScaleFrag_ViewBinding(SetPIRForSemicircleAndScaleFrag setPIRForSemicircleAndScaleFrag, View view) {
        this.target = setPIRForSemicircleAndScaleFrag;
        setPIRForSemicircleAndScaleFrag.mSetViews = Utils.findRequiredViewAsType(view, R.id.setViews, "field 'mSetViews'", RelativeLayout.class);
        setPIRForSemicircleAndScaleFrag.mDetectLevelTitle = Utils.findRequiredViewAsType(view, R.id.detect_level_title, "field 'mDetectLevelTitle'", TextView.class);
        setPIRForSemicircleAndScaleFrag.mTips = Utils.findRequiredViewAsType(view, R.id.tv_tips, "field 'mTips'", TextView.class);
        setPIRForSemicircleAndScaleFrag.mTVDes1 = Utils.findRequiredViewAsType(view, R.id.tv_des1, "field 'mTVDes1'", TextView.class);
        setPIRForSemicircleAndScaleFrag.mActionViews = Utils.findRequiredViewAsType(view, R.id.actionViews, "field 'mActionViews'", RelativeLayout.class);
        setPIRForSemicircleAndScaleFrag.mZoneView = Utils.findRequiredViewAsType(view, R.id.zone_view, "field 'mZoneView'", MotionDetectionZoneView.class);
        setPIRForSemicircleAndScaleFrag.mScaleView = Utils.findRequiredViewAsType(view, R.id.scale_view, "field 'mScaleView'", VerticalScaleView.class);
        setPIRForSemicircleAndScaleFrag.mScaleViewStartTips = Utils.findRequiredViewAsType(view, R.id.scale_view_start_tips, "field 'mScaleViewStartTips'", TextView.class);
        setPIRForSemicircleAndScaleFrag.mScaleViewEndTips = Utils.findRequiredViewAsType(view, R.id.scale_view_end_tips, "field 'mScaleViewEndTips'", TextView.class);
        setPIRForSemicircleAndScaleFrag.mSwitchRing = Utils.findRequiredViewAsType(view, R.id.sw_ring, "field 'mSwitchRing'", Switch.class);
        setPIRForSemicircleAndScaleFrag.mSwitchMotion = Utils.findRequiredViewAsType(view, R.id.sw_motion, "field 'mSwitchMotion'", Switch.class);
        setPIRForSemicircleAndScaleFrag.mMotionSettingViews = Utils.findRequiredViewAsType(view, R.id.motionSettingViews, "field 'mMotionSettingViews'", RelativeLayout.class);
        // notifyMotionDivider is bound as a TextView, so the layout's view_divider must be a
        // TextView or a subclass of it.
        setPIRForSemicircleAndScaleFrag.notifyMotionDivider = Utils.findRequiredViewAsType(view, R.id.view_divider, "field 'notifyMotionDivider'", TextView.class);
        setPIRForSemicircleAndScaleFrag.mNotifyViews = Utils.findRequiredViewAsType(view, R.id.notifyViews, "field 'mNotifyViews'", RelativeLayout.class);
    }
}

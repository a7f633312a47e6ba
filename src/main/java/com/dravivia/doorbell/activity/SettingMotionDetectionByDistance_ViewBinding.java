/*
 * Binds SettingMotionDetectionByDistance to its layout. Typed views are written into the
 * activity's fields, and click listeners are installed that call the activity's save,
 * alert-switch, alert-panel, back and alert-option methods. unbind later reverses all of it. The
 * views carrying listeners are remembered in this class, because several of them have no field in
 * the activity and unbind needs them to detach the listeners. The constructor must complete before
 * unbind, and unbind may be called only once.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewForDistance;
import com.dravivia.doorbell.widget.VerticalScaleViewNew;

public class SettingMotionDetectionByDistance_ViewBinding implements Unbinder {
    /**
     * Target activity, or null once unbind has run. That null is what turns a second unbind into
     * an IllegalStateException.
     */
    private SettingMotionDetectionByDistance target;

    /**
     * Listener-bearing views retained solely so unbind can call setOnClickListener(null) on them.
     */
    private View saveView;
    private View alertSwitchView;
    private View alertViewsView;
    private View backView;
    private View alertClosedView;
    private View alert2View;
    private View alert5View;
    private View alert10View;
    private View alertCancelView;

    /**
     * Every lookup is mandatory. An absent id or a view of the wrong class throws at once, and the
     * message includes the quoted field or method name.
     */
    public SettingMotionDetectionByDistance_ViewBinding(final SettingMotionDetectionByDistance target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the mBtnRight field and the saveProperty listener, with castView
        // checking that the view really is a Button.
        view = Utils.findRequiredView(source, R.id.btnRight, "field 'mBtnRight' and method 'saveProperty'");
        target.mBtnRight = Utils.castView(view, R.id.btnRight, "field 'mBtnRight'", Button.class);
        saveView = view;
        // The debouncing listener drops repeat clicks that arrive in quick succession, so
        // saveProperty is not triggered twice by one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveProperty();
            }
        });
        // These views are only assigned and type-checked, and no listener is attached to them.
        target.mSetViews = Utils.findRequiredViewAsType(source, R.id.set_view, "field 'mSetViews'", RelativeLayout.class);
        target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detectLevelTitle, "field 'mDetectLevelTitle'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
        target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.tvDes_1, "field 'mTVDes1'", TextView.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_view, "field 'mActionViews'", RelativeLayout.class);
        // This screen expects MotionDetectionZoneViewForDistance and VerticalScaleViewNew; other
        // widget classes in the layout throw here.
        target.mZoneView = Utils.findRequiredViewAsType(source, R.id.motionZone, "field 'mZoneView'", MotionDetectionZoneViewForDistance.class);
        target.mScaleView = Utils.findRequiredViewAsType(source, R.id.scaleView, "field 'mScaleView'", VerticalScaleViewNew.class);
        target.mScaleViewStartTips = Utils.findRequiredViewAsType(source, R.id.startTips, "field 'mScaleViewStartTips'", TextView.class);
        target.mScaleViewEndTips = Utils.findRequiredViewAsType(source, R.id.endTips, "field 'mScaleViewEndTips'", TextView.class);

        // The alert-switch row is stored in mRelativeLayoutAlertSwitch and its clicks go to
        // clickAlertSwitchView.
        view = Utils.findRequiredView(source, R.id.layout_alarm_switch, "field 'mRelativeLayoutAlertSwitch' and method 'clickAlertSwitchView'");
        target.mRelativeLayoutAlertSwitch = Utils.castView(view, R.id.layout_alarm_switch, "field 'mRelativeLayoutAlertSwitch'", RelativeLayout.class);
        alertSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAlertSwitchView();
            }
        });
        // layout_invalid_setting gets a click handler for clickAlertViewsBG, while
        // layout_invalid_setting_content below is bound as a field only.
        view = Utils.findRequiredView(source, R.id.layout_invalid_setting, "field 'mRelativeLayoutAlertViews' and method 'clickAlertViewsBG'");
        target.mRelativeLayoutAlertViews = Utils.castView(view, R.id.layout_invalid_setting, "field 'mRelativeLayoutAlertViews'", RelativeLayout.class);
        alertViewsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAlertViewsBG();
            }
        });
        target.mRelativeLayoutAlertViewsContent = Utils.findRequiredViewAsType(source, R.id.layout_invalid_setting_content, "field 'mRelativeLayoutAlertViewsContent'", RelativeLayout.class);
        target.mAlertViewsClosed = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mAlertViewsClosed'", ImageView.class);
        target.mAlertViews2 = Utils.findRequiredViewAsType(source, R.id.iv_2, "field 'mAlertViews2'", ImageView.class);
        target.mAlertViews5 = Utils.findRequiredViewAsType(source, R.id.iv_5, "field 'mAlertViews5'", ImageView.class);
        target.mAlertViews10 = Utils.findRequiredViewAsType(source, R.id.iv_10, "field 'mAlertViews10'", ImageView.class);
        target.mAlertViewsValue = Utils.findRequiredViewAsType(source, R.id.tv_alert_switch, "field 'mAlertViewsValue'", TextView.class);
        // The remaining views are bound for clicks only. The activity keeps no reference to them,
        // so the View fields here are the only handles for detaching them later.
        view = Utils.findRequiredView(source, R.id.leftBack, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_iv_close, "method 'clickAlertClosed'");
        alertClosedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAlertClosed();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_iv_2, "method 'clickAlert2'");
        alert2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAlert2();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_iv_5, "method 'clickAlert5'");
        alert5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAlert5();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_iv_10, "method 'clickAlert10'");
        alert10View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAlert10();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_iv_cacel, "method 'clickAlertCancel'");
        alertCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAlertCancel();
            }
        });
    }

    /**
     * The local copy lets the method keep using the activity after this.target is cleared, and
     * clearing it first makes any later call throw.
     */
    @Override
    public void unbind() {
        SettingMotionDetectionByDistance target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the activity's fields stops it from keeping the old views reachable.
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
        target.mRelativeLayoutAlertSwitch = null;
        target.mRelativeLayoutAlertViews = null;
        target.mRelativeLayoutAlertViewsContent = null;
        target.mAlertViewsClosed = null;
        target.mAlertViews2 = null;
        target.mAlertViews5 = null;
        target.mAlertViews10 = null;
        target.mAlertViewsValue = null;

        // Each listener captures the activity, so it is removed before the stored view reference
        // is dropped.
        saveView.setOnClickListener(null);
        saveView = null;
        alertSwitchView.setOnClickListener(null);
        alertSwitchView = null;
        alertViewsView.setOnClickListener(null);
        alertViewsView = null;
        backView.setOnClickListener(null);
        backView = null;
        alertClosedView.setOnClickListener(null);
        alertClosedView = null;
        alert2View.setOnClickListener(null);
        alert2View = null;
        alert5View.setOnClickListener(null);
        alert5View = null;
        alert10View.setOnClickListener(null);
        alert10View = null;
        alertCancelView.setOnClickListener(null);
        alertCancelView = null;
    }
}

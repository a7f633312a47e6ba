/*
 * Connects the views of one motion-detection settings screen to the fields and click handlers of
 * SettingMotionDetectionByDistanceForDoorbell, and undoes that connection on request. The
 * constructor finds each view by id in source and stores a typed reference in the activity's
 * fields. It also attaches click listeners that forward to the activity's methods. The views
 * carrying listeners are kept here as well, so unbind can detach them. unbind may run only once,
 * after the constructor has completed, because it clears target and dereferences every stored
 * view.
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
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.dravivia.doorbell.widget.VerticalScaleViewByDistanceForDoorbell;

public class SettingMotionDetectionByDistanceForDoorbell_ViewBinding implements Unbinder {
    /**
     * The activity receiving the bindings. unbind sets it to null, and that null also marks that
     * the bindings were already cleared.
     */
    private SettingMotionDetectionByDistanceForDoorbell target;

    /**
     * Views that hold click listeners. They are kept apart because unbind nulls the activity's
     * fields first, and leftBack and the layout_iv_ rows have no activity field at all.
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
     * A missing id makes findRequiredView throw, and castView or findRequiredViewAsType throw when
     * the view has a different class. The quoted description names the field or method in that
     * error, so a mismatched layout fails here rather than with a later NullPointerException.
     */
    public SettingMotionDetectionByDistanceForDoorbell_ViewBinding(final SettingMotionDetectionByDistanceForDoorbell target, View source) {
        this.target = target;

        View view;
        // btnRight is both stored as mBtnRight and given a listener. It is fetched once as a plain
        // View and then cast, instead of being looked up twice.
        view = Utils.findRequiredView(source, R.id.btnRight, "field 'mBtnRight' and method 'saveProperty'");
        target.mBtnRight = Utils.castView(view, R.id.btnRight, "field 'mBtnRight'", Button.class);
        saveView = view;
        // DebouncingOnClickListener ignores repeat clicks arriving in quick succession, so a
        // double tap calls saveProperty once. The anonymous listener captures target, which is why
        // unbind has to remove it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveProperty();
            }
        });
        // Views without handlers are only looked up and type-checked, and none of them is kept in
        // the View fields above.
        target.mSetViews = Utils.findRequiredViewAsType(source, R.id.set_view, "field 'mSetViews'", RelativeLayout.class);
        target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detectLevelTitle, "field 'mDetectLevelTitle'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
        target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.tvDes_1, "field 'mTVDes1'", TextView.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_view, "field 'mActionViews'", RelativeLayout.class);
        // The zone and scale widgets are checked against the doorbell-specific distance classes,
        // so the layout must declare those types or subclasses of them.
        target.mZoneView = Utils.findRequiredViewAsType(source, R.id.motionZone, "field 'mZoneView'", MotionDetectionZoneViewByDistanceForDoorbell.class);
        target.mScaleView = Utils.findRequiredViewAsType(source, R.id.scaleView, "field 'mScaleView'", VerticalScaleViewByDistanceForDoorbell.class);
        target.mScaleViewStartTips = Utils.findRequiredViewAsType(source, R.id.startTips, "field 'mScaleViewStartTips'", TextView.class);
        target.mScaleViewEndTips = Utils.findRequiredViewAsType(source, R.id.endTips, "field 'mScaleViewEndTips'", TextView.class);

        // The alert-switch row both fills mRelativeLayoutAlertSwitch and forwards its clicks to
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
        // layout_invalid_setting takes clicks for clickAlertViewsBG, while the content container
        // bound next to it gets no listener.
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
        // leftBack and the four layout_iv_ rows get only a handler, each forwarding to one
        // activity method: back, clickAlertClosed, clickAlert2, clickAlert5, clickAlert10 or
        // clickAlertCancel.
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
     * Copies target to a local before nulling the field, so the remaining steps can still reach
     * the activity. A second call finds null and throws IllegalStateException.
     */
    @Override
    public void unbind() {
        SettingMotionDetectionByDistanceForDoorbell target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the activity's view fields lets the view hierarchy be released even while the
        // activity object lives on.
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

        // Removing each listener breaks the link from the view back to the captured activity. The
        // View field is nulled after that, so this binding holds no views either.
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

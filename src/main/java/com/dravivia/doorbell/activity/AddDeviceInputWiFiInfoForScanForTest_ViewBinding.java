/*
 * Connects AddDeviceInputWiFiInfoForScanForTest to its layout. The constructor finds each required
 * view in source, stores it in the activity's field, and routes clicks on btn_Left, next, psw and
 * btn_right to back(), next(), setInputType() and rightBtn(). The four click views are kept here
 * so that unbind() can remove their listeners. unbind() also nulls the activity's view fields, and
 * it can run only once.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class AddDeviceInputWiFiInfoForScanForTest_ViewBinding implements Unbinder {
    private AddDeviceInputWiFiInfoForScanForTest target;

    /**
     * Held only so that unbind() can clear their click listeners.
     */
    private View btnLeftView;
    private View nextView;
    private View rightBtnView;
    private View setInputTypeView;

    public AddDeviceInputWiFiInfoForScanForTest_ViewBinding(AddDeviceInputWiFiInfoForScanForTest target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no btn_Left view, so a missing id fails at bind time rather
        // than on first use.
        view = Utils.findRequiredView(source, R.id.btn_Left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view, R.id.btn_Left, "field 'btnLeft'", ImageButton.class);
        btnLeftView = view;
        // The debouncing listener drops a click that arrives before the previous click has
        // finished being handled on the main thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        // The remaining views are looked up and cast in one step, and each must exist with the
        // given type.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.mDeviceNameTV = Utils.findRequiredViewAsType(source, R.id.device_name_tv, "field 'mDeviceNameTV'", TextView.class);
        target.mWiFiNameTV = Utils.findRequiredViewAsType(source, R.id.wifi_name_tv, "field 'mWiFiNameTV'", TextView.class);
        target.mWiFiPswTV = Utils.findRequiredViewAsType(source, R.id.wifi_password_tv, "field 'mWiFiPswTV'", TextView.class);
        target.mDeviceNameEt = Utils.findRequiredViewAsType(source, R.id.device_name_et, "field 'mDeviceNameEt'", EditText.class);
        target.mWiFiNameEt = Utils.findRequiredViewAsType(source, R.id.wifi_name_et, "field 'mWiFiNameEt'", EditText.class);
        target.mWiFiPswEt = Utils.findRequiredViewAsType(source, R.id.wifi_password_et, "field 'mWiFiPswEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.next, "field 'mNext' and method 'next'");
        target.mNext = Utils.castView(view, R.id.next, "field 'mNext'", TextView.class);
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.next();
            }
        });
        target.mSettingViews = Utils.findRequiredViewAsType(source, R.id.setting_views, "field 'mSettingViews'", LinearLayout.class);
        target.mWiFiTitle = Utils.findRequiredViewAsType(source, R.id.wifi_title, "field 'mWiFiTitle'", TextView.class);
        // psw is bound only for its click, since this activity has no field for the button.
        view = Utils.findRequiredView(source, R.id.psw, "method 'setInputType'");
        setInputTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setInputType();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_right, "method 'rightBtn'");
        rightBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rightBtn();
            }
        });
    }

    @Override
    public void unbind() {
        AddDeviceInputWiFiInfoForScanForTest target = this.target;
        // A second unbind() throws, because target is already null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every view the constructor assigned, so the activity holds no views after
        // unbinding.
        target.btnLeft = null;
        target.title = null;
        target.mDeviceNameTV = null;
        target.mWiFiNameTV = null;
        target.mWiFiPswTV = null;
        target.mDeviceNameEt = null;
        target.mWiFiNameEt = null;
        target.mWiFiPswEt = null;
        target.mNext = null;
        target.mSettingViews = null;
        target.mWiFiTitle = null;

        // Removing the listeners means the views no longer hold click callbacks that refer to the
        // activity.
        btnLeftView.setOnClickListener(null);
        btnLeftView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        rightBtnView.setOnClickListener(null);
        rightBtnView = null;
        setInputTypeView.setOnClickListener(null);
        setInputTypeView = null;
    }
}

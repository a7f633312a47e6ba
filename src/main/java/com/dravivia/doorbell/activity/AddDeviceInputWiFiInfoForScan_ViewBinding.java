/*
 * Connects AddDeviceInputWiFiInfoForScan to its layout. The constructor finds each required view
 * in source, stores it in the activity's field, and routes clicks on btn_Left, next, psw and
 * btn_right to back(), next(), setInputType() and rightBtn(). It has to finish before onCreate()
 * hides views for mode 3 or adds the suggestion chips, since both use these fields. The four click
 * views are kept so that unbind() can remove their listeners. unbind() nulls the activity's fields
 * and can run only once.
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
import com.dravivia.doorbell.widget.WordWrapView;

public class AddDeviceInputWiFiInfoForScan_ViewBinding implements Unbinder {
    private AddDeviceInputWiFiInfoForScan target;

    /**
     * Held only so that unbind() can clear their click listeners.
     */
    private View btnLeftView;
    private View nextView;
    private View rightBtnView;
    private View setInputTypeView;

    public AddDeviceInputWiFiInfoForScan_ViewBinding(AddDeviceInputWiFiInfoForScan target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no btn_Left view, so a missing id fails at bind time.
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
        // Required even in mode 3, where onCreate() only hides it.
        target.mWiFiTips = Utils.findRequiredViewAsType(source, R.id.wifi_tips, "field 'mWiFiTips'", TextView.class);
        // Container that receives the room chips added by addSuggestionViews().
        target.mWordWrapView = Utils.findRequiredViewAsType(source, R.id.word_wrapview, "field 'mWordWrapView'", WordWrapView.class);
        // Bound both as the mPswSW field, whose icon setInputType() swaps, and as the click
        // target.
        view = Utils.findRequiredView(source, R.id.psw, "field 'mPswSW' and method 'setInputType'");
        target.mPswSW = Utils.castView(view, R.id.psw, "field 'mPswSW'", ImageButton.class);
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
        AddDeviceInputWiFiInfoForScan target = this.target;
        // A second unbind() throws, because target is already null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears all fourteen view fields the constructor assigned, including the three that only
        // this screen has.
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
        target.mWiFiTips = null;
        target.mWordWrapView = null;
        target.mPswSW = null;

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

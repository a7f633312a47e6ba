/*
 * Connects the views of the config screen's layout to the activity's fields and four click
 * handlers, and undoes this on unbind. The constructor looks up each id in the given root view and
 * casts it to the field's type. For btn_left, tv_next, iv_psd and btn_right it installs a
 * DebouncingOnClickListener that calls back, next, setInputType and rightBtn. The clickable views
 * are also kept in private fields so unbind can detach their listeners after nulling the
 * activity's view fields.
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

public class AddDeviceConfigBlutooth_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; null marks the binding as already released.
   */
  private AddDeviceConfigBlutooth target;

  /**
   * Held only so unbind can remove this view's listener; the next three fields serve the same
   * purpose.
   */
  private View viewBtnLeft;

  private View viewNext;

  private View viewPswSW;

  private View viewRightBtn;

  /**
   * Each lookup throws an exception naming the field or method when the layout lacks the id, so
   * binding fails as a whole if any of these views is missing.
   */
  public AddDeviceConfigBlutooth_ViewBinding(final AddDeviceConfigBlutooth target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source,R.id.btn_left,"field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view,R.id.btn_left,"field 'btnLeft'",ImageButton.class);
    viewBtnLeft = view;
    // The debouncing listener drops taps that arrive in quick succession, so a double tap calls
    // back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_main_bar_center, "field 'title'", TextView.class);
    target.mDeviceNameTV = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'mDeviceNameTV'", TextView.class);
    target.mWiFiNameTV = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'mWiFiNameTV'", TextView.class);
    target.mWiFiPswTV = Utils.findRequiredViewAsType(source, R.id.tv_wifi_psw, "field 'mWiFiPswTV'", TextView.class);
    target.mDeviceNameEt = Utils.findRequiredViewAsType(source, R.id.et_device_name, "field 'mDeviceNameEt'", EditText.class);
    target.mWiFiNameEt = Utils.findRequiredViewAsType(source, R.id.et_wifi_name, "field 'mWiFiNameEt'", EditText.class);
    target.mWiFiPswEt = Utils.findRequiredViewAsType(source, R.id.et_wifi_psw, "field 'mWiFiPswEt'", EditText.class);
    view = Utils.findRequiredView(source,R.id.tv_next,"field 'mNext' and method 'next'");
    target.mNext = Utils.castView(view,R.id.tv_next,"field 'mNext'",TextView.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.mSettingViews = Utils.findRequiredViewAsType(source, R.id.ll_setting_list, "field 'mSettingViews'", LinearLayout.class);
    target.mWiFiTitle = Utils.findRequiredViewAsType(source, R.id.tv_wifi, "field 'mWiFiTitle'", TextView.class);
    target.mWiFiTips = Utils.findRequiredViewAsType(source, R.id.tv_tips_wifi, "field 'mWiFiTips'", TextView.class);
    target.mWordWrapView = Utils.findRequiredViewAsType(source, R.id.wrapview_wifi, "field 'mWordWrapView'", WordWrapView.class);
    view = Utils.findRequiredView(source,R.id.iv_psd,"field 'mPswSW' and method 'setInputType'");
    target.mPswSW = Utils.castView(view,R.id.iv_psd,"field 'mPswSW'",ImageButton.class);
    viewPswSW = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setInputType();
      }
    });
    target.countdownLayout = Utils.findRequiredViewAsType(source, R.id.countdownLayout, "field 'countdownLayout'", LinearLayout.class);
    target.mTVProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mTVProgress'", TextView.class);
    // btn_right has no field on the activity; only its click is bound, to rightBtn.
    view = Utils.findRequiredView(source,R.id.btn_right,"method 'rightBtn'");
    viewRightBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightBtn();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceConfigBlutooth target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
    target.countdownLayout = null;
    target.mTVProgress = null;

    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewPswSW.setOnClickListener(null);
    viewPswSW = null;
    viewRightBtn.setOnClickListener(null);
    viewRightBtn = null;
  }
}

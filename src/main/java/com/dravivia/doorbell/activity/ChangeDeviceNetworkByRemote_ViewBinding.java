/*
 * Connects ChangeDeviceNetworkByRemote's annotated fields and click methods to the views under the
 * given root, following the ButterKnife binding pattern. The constructor looks up each required
 * id, casts it to the field's type and attaches debouncing click listeners for back, next, the
 * password toggle and the right button. unbind reverses this by nulling the target's fields and
 * detaching the listeners; it clears target first, so a second call throws.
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

public class ChangeDeviceNetworkByRemote_ViewBinding implements Unbinder {
  /**
   * Set to null at the start of unbind; that null is how a repeated unbind is detected.
   */
  private ChangeDeviceNetworkByRemote target;

  /**
   * These views are kept only so unbind can remove the listeners set on them.
   */
  private View viewBack;

  private View viewNext;

  private View viewPswSwitch;

  private View viewRightBtn;

  public ChangeDeviceNetworkByRemote_ViewBinding(final ChangeDeviceNetworkByRemote target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is missing, so every bound id
    // must exist in the bound layout.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    viewBack = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
    // double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mWiFiNameTV = Utils.findRequiredViewAsType(source, R.id.tv_WiFi_name, "field 'mWiFiNameTV'", TextView.class);
    target.mWiFiPswTV = Utils.findRequiredViewAsType(source, R.id.tv_WiFi_psw, "field 'mWiFiPswTV'", TextView.class);
    target.mWiFiNameEt = Utils.findRequiredViewAsType(source, R.id.et_WiFi_name, "field 'mWiFiNameEt'", EditText.class);
    target.mWiFiPswEt = Utils.findRequiredViewAsType(source, R.id.et_WiFi_psw, "field 'mWiFiPswEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'mNext' and method 'next'");
    target.mNext = Utils.castView(view, R.id.btnNext, "field 'mNext'", TextView.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.mSettingViews = Utils.findRequiredViewAsType(source, R.id.rl_set_WiFi, "field 'mSettingViews'", LinearLayout.class);
    target.mWiFiTitle = Utils.findRequiredViewAsType(source, R.id.tv_WiFi_title, "field 'mWiFiTitle'", TextView.class);
    target.mTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_sw_psw, "field 'mPswSW' and method 'setInputType'");
    target.mPswSW = Utils.castView(view, R.id.ib_sw_psw, "field 'mPswSW'", ImageButton.class);
    viewPswSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setInputType();
      }
    });
    // btn_right has a click method but no field in the target, so only its view and listener are
    // kept.
    view = Utils.findRequiredView(source, R.id.btn_right, "method 'rightBtn'");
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
    ChangeDeviceNetworkByRemote target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.mWiFiNameTV = null;
    target.mWiFiPswTV = null;
    target.mWiFiNameEt = null;
    target.mWiFiPswEt = null;
    target.mNext = null;
    target.mSettingViews = null;
    target.mWiFiTitle = null;
    target.mTimeTV = null;
    target.mPswSW = null;

    // Listeners are removed through the stored views, because the target's fields were already
    // nulled above.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewPswSwitch.setOnClickListener(null);
    viewPswSwitch = null;
    viewRightBtn.setOnClickListener(null);
    viewRightBtn = null;
  }
}

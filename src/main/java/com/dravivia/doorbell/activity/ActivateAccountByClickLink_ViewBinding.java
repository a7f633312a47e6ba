/*
 * Binds ActivateAccountByClickLink's view fields and click handlers, and undoes that in unbind.
 * The constructor finds each required view, failing if one is absent or of the wrong type. It
 * hooks the back button to back, the resend button to activateAccount and the go_login view to
 * goLogin, and keeps those three views so unbind can clear their listeners.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class ActivateAccountByClickLink_ViewBinding implements Unbinder {
  private ActivateAccountByClickLink target;

  private View btnLeftView;

  private View resendView;

  private View goLoginView;

  public ActivateAccountByClickLink_ViewBinding(final ActivateAccountByClickLink target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTV'", TextView.class);
    target.mTps = Utils.findRequiredViewAsType(source, R.id.tps, "field 'mTps'", TextView.class);
    target.mBigBG = Utils.findRequiredViewAsType(source, R.id.mBigBG, "field 'mBigBG'", ImageView.class);
    // The resend button serves as both a field, which the activity disables and relabels during
    // the countdown, and the trigger for sending the activation link again.
    view = Utils.findRequiredView(source, R.id.resend, "field 'mResend' and method 'activateAccount'");
    target.mResend = Utils.castView(view, R.id.resend, "field 'mResend'", Button.class);
    resendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.activateAccount();
      }
    });
    // go_login has no field; its only job is to close the activity through goLogin.
    view = Utils.findRequiredView(source, R.id.go_login, "method 'goLogin'");
    goLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goLogin();
      }
    });
  }

  @Override
  public void unbind() {
    ActivateAccountByClickLink target = this.target;
    // Calling unbind twice throws, since target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.mTitleTV = null;
    target.mTps = null;
    target.mBigBG = null;
    target.mResend = null;

    // Removing the listeners releases their references to the activity.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    resendView.setOnClickListener(null);
    resendView = null;
    goLoginView.setOnClickListener(null);
    goLoginView = null;
  }
}

/*
 * Binds About's view fields and click handlers to the views of its layout, and undoes that in
 * unbind. The constructor looks up each required view, throwing if one is missing or of the wrong
 * type, and stores it on the target. It then attaches debounced listeners that call back,
 * privacyPolicy and userAgreement, keeping the clicked views so unbind can detach those listeners.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class About_ViewBinding implements Unbinder {
  private About target;

  private View btnLeftView;

  private View privacyPolicyView;

  private View userAgreementView;

  public About_ViewBinding(final About target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap runs back only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.version, "field 'mVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_privacy_policy, "method 'privacyPolicy'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.privacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_user_agreement, "method 'userAgreement'");
    userAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.userAgreement();
      }
    });
  }

  @Override
  public void unbind() {
    About target = this.target;
    // A second unbind fails here, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnLeft = null;
    target.mVersion = null;

    // Detaching the listeners drops the anonymous classes' references to the activity.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    userAgreementView.setOnClickListener(null);
    userAgreementView = null;
  }
}

/*
 * ButterKnife binding for LostPassword. The constructor looks up each required view in source,
 * stores it in the activity's fields and attaches click listeners that call back, setPswLookable,
 * getMailCode and submit. The four clickable views are also kept here so unbind can detach their
 * listeners and clear every field; a second unbind throws.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class LostPassword_ViewBinding implements Unbinder {
  private LostPassword target;

  private View backView;

  private View pswSwitchView;

  private View getCodeView;

  private View submitView;

  public LostPassword_ViewBinding(final LostPassword target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at bind time if the layout lacks the id; the description string names
    // the field and method for that error.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    backView = view;
    // DebouncingOnClickListener ignores clicks that follow each other too closely, so a quick
    // double tap calls back once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mEmailET = Utils.findRequiredViewAsType(source, R.id.login_email_et, "field 'mEmailET'", EditText.class);
    target.mMailCodeET = Utils.findRequiredViewAsType(source, R.id.mMailCodeET, "field 'mMailCodeET'", EditText.class);
    target.mPSWET = Utils.findRequiredViewAsType(source, R.id.login_psw_et, "field 'mPSWET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.pswSW, "field 'mPswSW' and method 'setPswLookable'");
    target.mPswSW = Utils.castView(view, R.id.pswSW, "field 'mPswSW'", ImageButton.class);
    pswSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGetCode, "field 'mGetCodeBtn' and method 'getMailCode'");
    target.mGetCodeBtn = Utils.castView(view, R.id.btnGetCode, "field 'mGetCodeBtn'", TextView.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getMailCode();
      }
    });
    target.mBigBG = Utils.findRequiredViewAsType(source, R.id.mBigBG, "field 'mBigBG'", ImageView.class);
    target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.mImgTitle, "field 'mImgTitle'", ImageView.class);
    // The submit button has no field in the activity, only its click method, so it is held only in
    // submitView.
    view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'submit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    LostPassword target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.mEmailET = null;
    target.mMailCodeET = null;
    target.mPSWET = null;
    target.mPswSW = null;
    target.mGetCodeBtn = null;
    target.mBigBG = null;
    target.mImgTitle = null;

    // Removing the listeners stops these views from calling into the activity after unbinding.
    backView.setOnClickListener(null);
    backView = null;
    pswSwitchView.setOnClickListener(null);
    pswSwitchView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}

/*
 * ButterKnife binding for ModifyPassword. The constructor finds each required view in source,
 * assigns the activity's fields and wires the back button, the three eye buttons and the submit
 * button to their methods through debouncing click listeners. Those five views are kept here so
 * unbind can detach their listeners. unbind also nulls every bound field and throws if called a
 * second time.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class ModifyPassword_ViewBinding implements Unbinder {
  private ModifyPassword target;

  private View backView;

  private View pswSwitch1View;

  private View pswSwitch2View;

  private View pswSwitch3View;

  private View submitView;

  public ModifyPassword_ViewBinding(final ModifyPassword target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at bind time if the layout lacks the id; the description string names
    // the field and method for that error.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    backView = view;
    // DebouncingOnClickListener ignores clicks that follow each other too closely, so one quick
    // double tap runs the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.login_email_et, "field 'mEmail'", EditText.class);
    target.mOldPSW = Utils.findRequiredViewAsType(source, R.id.mOldPSW, "field 'mOldPSW'", EditText.class);
    // The layout id mNewPSW feeds the field mNewPSW1, the first new-password entry, whose eye
    // button is pswSW2.
    target.mNewPSW1 = Utils.findRequiredViewAsType(source, R.id.mNewPSW, "field 'mNewPSW1'", EditText.class);
    target.mNewPSW2 = Utils.findRequiredViewAsType(source, R.id.mNewPSW2, "field 'mNewPSW2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.pswSW1, "field 'mPswSW1' and method 'setPswLookable1'");
    target.mPswSW1 = Utils.castView(view, R.id.pswSW1, "field 'mPswSW1'", ImageButton.class);
    pswSwitch1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable1();
      }
    });
    view = Utils.findRequiredView(source, R.id.pswSW2, "field 'mPswSW2' and method 'setPswLookable2'");
    target.mPswSW2 = Utils.castView(view, R.id.pswSW2, "field 'mPswSW2'", ImageButton.class);
    pswSwitch2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable2();
      }
    });
    view = Utils.findRequiredView(source, R.id.pswSW3, "field 'mPswSW3' and method 'setPswLookable3'");
    target.mPswSW3 = Utils.castView(view, R.id.pswSW3, "field 'mPswSW3'", ImageButton.class);
    pswSwitch3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable3();
      }
    });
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
    ModifyPassword target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.mEmail = null;
    target.mOldPSW = null;
    target.mNewPSW1 = null;
    target.mNewPSW2 = null;
    target.mPswSW1 = null;
    target.mPswSW2 = null;
    target.mPswSW3 = null;
    target.mImgTitle = null;

    // Removing each listener stops these views from calling into the activity after unbinding.
    backView.setOnClickListener(null);
    backView = null;
    pswSwitch1View.setOnClickListener(null);
    pswSwitch1View = null;
    pswSwitch2View.setOnClickListener(null);
    pswSwitch2View = null;
    pswSwitch3View.setOnClickListener(null);
    pswSwitch3View = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}

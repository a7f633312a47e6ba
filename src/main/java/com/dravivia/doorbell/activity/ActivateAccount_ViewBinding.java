/*
 * Binds ActivateAccount's view fields and click handlers, and clears them again in unbind. The
 * constructor finds each required view, throwing if one is missing or of the wrong type, and
 * assigns the fields. It attaches debounced listeners: the back button to back, the get-code
 * button to getMailCode and the activate view to activateAccount. The three clicked views are kept
 * so unbind can detach their listeners.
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

public class ActivateAccount_ViewBinding implements Unbinder {
  private ActivateAccount target;

  private View btnLeftView;

  private View getCodeView;

  private View activateView;

  public ActivateAccount_ViewBinding(final ActivateAccount target, View source) {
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
    target.mMailCode = Utils.findRequiredViewAsType(source, R.id.mail_code, "field 'mMailCode'", EditText.class);
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTV'", TextView.class);
    // The get-code button serves as both a field, which the countdown relabels and disables, and
    // the trigger for requesting a new code.
    view = Utils.findRequiredView(source, R.id.get_code_btn, "field 'mGetCodeBtn' and method 'getMailCode'");
    target.mGetCodeBtn = Utils.castView(view, R.id.get_code_btn, "field 'mGetCodeBtn'", TextView.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.getMailCode();
      }
    });
    target.mBigBG = Utils.findRequiredViewAsType(source, R.id.mBigBG, "field 'mBigBG'", ImageView.class);
    // The activate view has no field; its only job is to submit the entered code through
    // activateAccount.
    view = Utils.findRequiredView(source, R.id.activate, "method 'activateAccount'");
    activateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.activateAccount();
      }
    });
  }

  @Override
  public void unbind() {
    ActivateAccount target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.mMailCode = null;
    target.mTitleTV = null;
    target.mGetCodeBtn = null;
    target.mBigBG = null;

    // Detaching the listeners removes their references to the activity.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    activateView.setOnClickListener(null);
    activateView = null;
  }
}

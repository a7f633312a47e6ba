/*
 * Connects UserAccountLogoutActivity's widgets to its fields and tap handlers. The back button and
 * the second page layout are both fields and click targets. The three confirm buttons are click
 * targets only, so their views are held just in this object. Each clickable view is stored so that
 * unbind can remove its listener. unbind clears the eight fields and the five listeners, and it
 * throws if called twice because it nulls target first.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class UserAccountLogoutActivity_ViewBinding implements Unbinder {
  private UserAccountLogoutActivity target;

  private View btnLeftView;

  /**
   * A tap on the page-2 layout hides the keyboard through hideSoftInput.
   */
  private View logoutLayout2View;

  private View confirmButton1View;

  private View confirmButton2View;

  private View confirmButton3View;

  /**
   * Each lookup throws an exception naming the field or method if its id is missing or has another
   * widget type, so the layout must hold every id used here.
   */
  public UserAccountLogoutActivity_ViewBinding(UserAccountLogoutActivity target, View view) {
    this.target = target;

    View clickView;
    clickView = Utils.findRequiredView(view, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(clickView, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = clickView;
    // The debouncing listener ignores further taps until the main thread has handled the current
    // one, so a quick double tap runs back() once.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.accountLogoutLayout1 = Utils.findRequiredViewAsType(view, R.id.account_logout_layout1, "field 'accountLogoutLayout1'", RelativeLayout.class);
    clickView = Utils.findRequiredView(view, R.id.account_logout_layout2, "field 'accountLogoutLayout2' and method 'hideSoftInput'");
    target.accountLogoutLayout2 = Utils.castView(clickView, R.id.account_logout_layout2, "field 'accountLogoutLayout2'", RelativeLayout.class);
    logoutLayout2View = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideSoftInput();
      }
    });
    target.accountLogoutLayout3 = Utils.findRequiredViewAsType(view, R.id.account_logout_layout3, "field 'accountLogoutLayout3'", RelativeLayout.class);
    target.accountUsernameTxt = Utils.findRequiredViewAsType(view, R.id.account_username_txt, "field 'accountUsernameTxt'", TextView.class);
    target.accountUsernameEdt = Utils.findRequiredViewAsType(view, R.id.account_username_edt, "field 'accountUsernameEdt'", EditText.class);
    target.accountLogoutTxt = Utils.findRequiredViewAsType(view, R.id.account_logout_txt, "field 'accountLogoutTxt'", TextView.class);
    target.activityTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'activityTitle'", TextView.class);
    // No field is set for the confirm buttons; only the listener and the stored view tie them to
    // this binding.
    clickView = Utils.findRequiredView(view, R.id.account_logout_confirm_btn1, "method 'changePageView1'");
    confirmButton1View = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePageView1();
      }
    });
    clickView = Utils.findRequiredView(view, R.id.account_logout_confirm_btn2, "method 'changePageView2'");
    confirmButton2View = clickView;
    // Each tap that gets through the debounce and the username check sends a new server request.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePageView2();
      }
    });
    clickView = Utils.findRequiredView(view, R.id.account_logout_confirm_btn3, "method 'changePageView3'");
    confirmButton3View = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePageView3();
      }
    });
  }

  @Override
  public void unbind() {
    UserAccountLogoutActivity target = this.target;
    // Guards against a second unbind, since target is the only mark that bindings are still live.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.accountLogoutLayout1 = null;
    target.accountLogoutLayout2 = null;
    target.accountLogoutLayout3 = null;
    target.accountUsernameTxt = null;
    target.accountUsernameEdt = null;
    target.accountLogoutTxt = null;
    target.activityTitle = null;

    // Listeners come off through the stored views, because the target's fields are already null at
    // this point.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    logoutLayout2View.setOnClickListener(null);
    logoutLayout2View = null;
    confirmButton1View.setOnClickListener(null);
    confirmButton1View = null;
    confirmButton2View.setOnClickListener(null);
    confirmButton2View = null;
    confirmButton3View.setOnClickListener(null);
    confirmButton3View = null;
  }
}

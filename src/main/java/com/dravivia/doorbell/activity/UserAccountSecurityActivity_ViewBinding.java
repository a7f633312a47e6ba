/*
 * Connects UserAccountSecurityActivity's widgets to its fields and tap handlers. The back button
 * is both a field and a click target, while the account messages, logout and password rows are
 * click targets only. unbind clears three fields and the four listeners through the stored views.
 * It throws on a second call because it nulls target first.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class UserAccountSecurityActivity_ViewBinding implements Unbinder {
  private UserAccountSecurityActivity target;

  private View btnLeftView;

  private View modifyPasswordView;

  private View userLogoutView;

  private View logoutView;

  public UserAccountSecurityActivity_ViewBinding(UserAccountSecurityActivity target, View view) {
    this.target = target;

    View clickView;
    // Each lookup throws an exception naming the field or method if its id is missing, so the
    // layout must contain every id used here.
    clickView = Utils.findRequiredView(view, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(clickView, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.activityTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'activityTitle'", TextView.class);
    target.mUserName = Utils.findRequiredViewAsType(view, R.id.account_user_name, "field 'mUserName'", TextView.class);
    clickView = Utils.findRequiredView(view, R.id.see_user_account_messages, "method 'userLogout'");
    userLogoutView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userLogout();
      }
    });
    // A tap here only opens the confirm dialog; signing out waits for that dialog's positive
    // button.
    clickView = Utils.findRequiredView(view, R.id.logout, "method 'logout'");
    logoutView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    clickView = Utils.findRequiredView(view, R.id.modify_psw, "method 'modifyPassword'");
    modifyPasswordView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyPassword();
      }
    });
  }

  @Override
  public void unbind() {
    UserAccountSecurityActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.activityTitle = null;
    target.mUserName = null;

    // Uses the stored views, because the target's own fields were already cleared above.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    userLogoutView.setOnClickListener(null);
    userLogoutView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    modifyPasswordView.setOnClickListener(null);
    modifyPasswordView = null;
  }
}

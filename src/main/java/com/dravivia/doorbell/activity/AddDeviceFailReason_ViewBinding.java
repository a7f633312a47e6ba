/*
 * Connects the AddDeviceFailReason layout to that activity. The constructor stores btnLeft and
 * title and sets listeners that call back() and tryAgain(). unbind() later releases the fields and
 * listeners exactly once.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class AddDeviceFailReason_ViewBinding implements Unbinder {
  private AddDeviceFailReason target;

  private View btnLeftView;

  private View tryAgainView;

  /**
   * Views are looked up in source, and each id is required, so a layout without btn_left, title or
   * tv_tryAgain fails at bind time.
   */
  public AddDeviceFailReason_ViewBinding(final AddDeviceFailReason target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler for btn_left.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // tv_tryAgain has no field in the activity, so only its View is kept here so that unbind can
    // detach the listener.
    view = Utils.findRequiredView(source, R.id.tv_tryAgain, "method 'tryAgain'");
    tryAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.tryAgain();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceFailReason target = this.target;
    // Guards against a repeated unbind, because target is set to null right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;

    // Detaching the listeners stops the clicks from calling into a destroyed activity.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    tryAgainView.setOnClickListener(null);
    tryAgainView = null;
  }
}

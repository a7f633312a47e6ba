/*
 * Connects the AddDeviceConnectWiFi layout to that activity. The constructor finds each view by
 * id, stores the widgets in the activity's fields and attaches click listeners that call back()
 * and next(). unbind() clears those fields and listeners and may run only once.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class AddDeviceConnectWiFi_ViewBinding implements Unbinder {

  private AddDeviceConnectWiFi target;

  private View btnLeftView;

  private View nextView;

  /**
   * Every lookup is required, so a layout missing one of these ids fails here rather than leaving
   * a null field.
   */
  public AddDeviceConnectWiFi_ViewBinding(final AddDeviceConnectWiFi target,View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so back() is not run twice for a double
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mDeviceImg = Utils.findRequiredViewAsType(source, R.id.mDeviceImg, "field 'mDeviceImg'", ImageView.class);
    // Only a listener is needed for bt_next, so no field is set for it.
    view = Utils.findRequiredView(source, R.id.bt_next, "method 'next'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.next();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceConnectWiFi target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.mDeviceImg = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}

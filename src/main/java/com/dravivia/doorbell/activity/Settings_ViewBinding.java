/*
 * Binds Settings' title and both header buttons from a layout root and routes debounced
 * left-button clicks to back. Only btn_left gets a listener, so it alone is kept as backView for
 * unbind to detach. unbind nulls the target first, which makes a second call throw
 * IllegalStateException.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class Settings_ViewBinding implements Unbinder {
  private Settings target;

  private View backView;

  public Settings_ViewBinding(final Settings target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // btn_right is looked up only to fill the field; no click handler is attached to it.
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    Settings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnRight = null;
    target.btnLeft = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}

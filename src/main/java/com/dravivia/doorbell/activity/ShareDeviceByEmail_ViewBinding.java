/*
 * Binds ShareDeviceByEmail's title, back button, email field and right button from a layout root.
 * It attaches debouncing listeners that call back on btn_left and startShare on
 * btn_share_by_email. The two clicked views are kept so unbind can detach their listeners after
 * nulling the four activity fields. Because unbind clears its target first, a second call throws
 * IllegalStateException.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class ShareDeviceByEmail_ViewBinding implements Unbinder {
  private ShareDeviceByEmail target;

  private View backView;

  private View shareView;

  public ShareDeviceByEmail_ViewBinding(final ShareDeviceByEmail target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mEDEmail = Utils.findRequiredViewAsType(source, R.id.edittext_share_by_email, "field 'mEDEmail'", EditText.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    // btn_share_by_email is fetched only for its click handler and is not assigned to any activity
    // field.
    view = Utils.findRequiredView(source, R.id.btn_share_by_email, "method 'startShare'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startShare();
      }
    });
  }

  @Override
  public void unbind() {
    ShareDeviceByEmail target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnLeft = null;
    target.mEDEmail = null;
    target.btnRight = null;

    backView.setOnClickListener(null);
    backView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}

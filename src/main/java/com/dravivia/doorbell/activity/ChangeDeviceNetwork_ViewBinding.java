/*
 * Binds ChangeDeviceNetwork's title, back button, right button, AP views and tips to its layout,
 * and routes clicks on the back button, the AP views and the remote views to back,
 * changeNetworkByAPMode and changeNetworkByRemoteMode. Views that carry listeners are remembered
 * so unbind can detach them after nulling the target's fields. unbind clears target first, so a
 * second call throws.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class ChangeDeviceNetwork_ViewBinding implements Unbinder {
  private ChangeDeviceNetwork target;

  private View viewBack;

  private View viewChangeByAP;

  private View viewChangeByRemote;

  public ChangeDeviceNetwork_ViewBinding(final ChangeDeviceNetwork target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    // castView checks the found view against ImageButton, so a layout that changes this view's
    // type fails here with the field description.
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // btn_right is bound only as a field with no click listener; the activity makes it invisible
    // in onCreate.
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    view = Utils.findRequiredView(source, R.id.mChangeByAPViews, "field 'mChangeByAPViews' and method 'changeNetworkByAPMode'");
    target.mChangeByAPViews = Utils.castView(view, R.id.mChangeByAPViews, "field 'mChangeByAPViews'", RelativeLayout.class);
    viewChangeByAP = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeNetworkByAPMode();
      }
    });
    target.mChangeByAPTips = Utils.findRequiredViewAsType(source, R.id.mChangeByAPTips, "field 'mChangeByAPTips'", TextView.class);
    // mChangeByRemoteViews has no field in the target, so viewChangeByRemote is the only reference
    // kept, and unbind uses it to detach the listener.
    view = Utils.findRequiredView(source, R.id.mChangeByRemoteViews, "method 'changeNetworkByRemoteMode'");
    viewChangeByRemote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeNetworkByRemoteMode();
      }
    });
  }

  @Override
  public void unbind() {
    ChangeDeviceNetwork target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnLeft = null;
    target.btnRight = null;
    target.mChangeByAPViews = null;
    target.mChangeByAPTips = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewChangeByAP.setOnClickListener(null);
    viewChangeByAP = null;
    viewChangeByRemote.setOnClickListener(null);
    viewChangeByRemote = null;
  }
}

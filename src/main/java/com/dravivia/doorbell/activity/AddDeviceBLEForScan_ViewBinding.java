/*
 * Wires AddDeviceBLEForScan to its layout for ButterKnife: the constructor finds each required
 * view in source, casts it into the activity's matching field, and attaches debounced click
 * listeners that call next(), scanBlutooth() and back(). It keeps the views that have listeners so
 * unbind() can detach them and null out the activity's fields.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class AddDeviceBLEForScan_ViewBinding implements Unbinder {
  private AddDeviceBLEForScan target;

  private View viewOpenWifiNext;

  private View viewOpenWifiScane;

  private View viewBack;

  public AddDeviceBLEForScan_ViewBinding(final AddDeviceBLEForScan target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType and findRequiredView throw if the id is missing from source or the
    // view has the wrong type; the quoted text names the field or method in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    target.mBleImg = Utils.findRequiredViewAsType(source, R.id.ble_img, "field 'mBleImg'", ImageView.class);
    target.mTVProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mTVProgress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.open_wifi_next, "field 'openWifiNext' and method 'next'");
    target.openWifiNext = Utils.castView(view, R.id.open_wifi_next, "field 'openWifiNext'", Button.class);
    viewOpenWifiNext = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a fast double
    // tap calls next() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.open_wifi_scane, "field 'openWifiScane' and method 'scanBlutooth'");
    target.openWifiScane = Utils.castView(view, R.id.open_wifi_scane, "field 'openWifiScane'", Button.class);
    viewOpenWifiScane = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.scanBlutooth();
      }
    });
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.my_toolbar, "field 'myToolbar'", Toolbar.class);
    target.bleTips = Utils.findRequiredViewAsType(source, R.id.ble_tips, "field 'bleTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceBLEForScan target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnRight = null;
    target.mBleImg = null;
    target.mTVProgress = null;
    target.openWifiNext = null;
    target.openWifiScane = null;
    target.myToolbar = null;
    target.bleTips = null;

    viewOpenWifiNext.setOnClickListener(null);
    viewOpenWifiNext = null;
    viewOpenWifiScane.setOnClickListener(null);
    viewOpenWifiScane = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}

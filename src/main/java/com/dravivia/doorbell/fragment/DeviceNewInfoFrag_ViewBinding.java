/*
 * Looks up the purchase layout in an inflated view and stores it in the fragment, then nulls that
 * field on unbind. A missing or mistyped view throws during construction, and a second unbind
 * throws as well.
 */
package com.dravivia.doorbell.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class DeviceNewInfoFrag_ViewBinding implements Unbinder {

  private DeviceNewInfoFrag target;

  public DeviceNewInfoFrag_ViewBinding(final DeviceNewInfoFrag target, View source) {
    this.target = target;

    target.purchaseLayout = Utils.findRequiredViewAsType(source, R.id.purchase_layout, "field 'purchaseLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DeviceNewInfoFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.purchaseLayout = null;
  }
}

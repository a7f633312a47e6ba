package com.dravivia.doorbell.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

/**
 * Looks up purchase_layout, the same id that DeviceInfoFrag's binding uses.
 */
public class DeviceNewInfoFrag_ViewBinding implements Unbinder {

  public DeviceNewInfoFrag_ViewBinding(final DeviceNewInfoFrag target, View source) {

    // The result stays in a local; no field of target is assigned.
    LinearLayout layout = Utils.c(source, R.id.purchase_layout, "field 'purchaseLayout'", LinearLayout.class);
    throw null;
  }
}

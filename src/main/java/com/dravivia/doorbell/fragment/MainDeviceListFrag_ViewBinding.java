/*
 * Fills the device-list fragment's fields from an inflated root view and routes taps on the
 * add-device row and the feedback view to the fragment's addDevice and goFeedback. All lookups and
 * casts happen in the constructor and throw if an id is missing or has another view type. The two
 * tapped views are kept here so unbind can remove their listeners after nulling the fragment
 * fields. Unbind works once and throws if called again.
 */
package com.dravivia.doorbell.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

/**
 * init UI
 */
public class MainDeviceListFrag_ViewBinding implements Unbinder {
  private MainDeviceListFrag target;

  private View viewAddDevice;

  private View viewGoFeedback;

  public MainDeviceListFrag_ViewBinding(final MainDeviceListFrag target, View source) {
    this.target = target;

    // recyclerViews and recyclerView are distinct ids: the first is cast to RelativeLayout and the
    // second to RecyclerView, so swapping them in the layout throws.
    target.mRecyclerViews = Utils.findRequiredViewAsType(source, R.id.recyclerViews, "field 'mRecyclerViews'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.add_device_views, "field 'mAddDeviceViews' and method 'addDevice'");
    target.mAddDeviceViews = Utils.castView(view, R.id.add_device_views, "field 'mAddDeviceViews'", RelativeLayout.class);
    viewAddDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addDevice();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSupportViews = Utils.findRequiredViewAsType(source, R.id.support_views, "field 'mSupportViews'", RelativeLayout.class);
    target.mFeedbackRedDot = Utils.findRequiredViewAsType(source, R.id.feedback_red_dot, "field 'mFeedbackRedDot'", TextView.class);
    target.mAdvertiseLayoutBG = Utils.findRequiredViewAsType(source, R.id.advertise_layout_bg, "field 'mAdvertiseLayoutBG'", RelativeLayout.class);
    target.mAdvertiseLayout = Utils.findRequiredViewAsType(source, R.id.advertise_layout, "field 'mAdvertiseLayout'", RelativeLayout.class);
    // go_feedback gets a handler but no fragment field, so only this binding holds a reference to
    // it.
    view = Utils.findRequiredView(source, R.id.go_feedback, "method 'goFeedback'");
    viewGoFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFeedback();
      }
    });
  }

  @Override
  public void unbind() {
    MainDeviceListFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViews = null;
    target.mAddDeviceViews = null;
    target.mRecyclerView = null;
    target.mSupportViews = null;
    target.mFeedbackRedDot = null;
    target.mAdvertiseLayoutBG = null;
    target.mAdvertiseLayout = null;

    // Detaching the listeners lets the views drop the anonymous listeners, which capture the
    // fragment.
    viewAddDevice.setOnClickListener(null);
    viewAddDevice = null;
    viewGoFeedback.setOnClickListener(null);
    viewGoFeedback = null;
  }
}

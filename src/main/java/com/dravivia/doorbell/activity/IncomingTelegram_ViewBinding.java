/*
 * Connects IncomingTelegram's name and time text views to the inflated layout and routes taps on
 * the hang-up and answer buttons to hangup and hangOn through debouncing listeners. The button
 * views are kept only so unbind can detach their listeners. unbind clears the screen's fields and
 * listeners, and a second call throws because target is cleared first.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class IncomingTelegram_ViewBinding implements Unbinder {
  private IncomingTelegram target;

  private View hangupView;

  private View hangOnView;

  public IncomingTelegram_ViewBinding(final IncomingTelegram target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id, or a view of another type, throws
    // IllegalStateException naming the field or method.
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.deviceName, "field 'mDeviceName'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hangup, "method 'hangup'");
    hangupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hangup();
      }
    });
    view = Utils.findRequiredView(source, R.id.hangOn, "method 'hangOn'");
    hangOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hangOn();
      }
    });
  }

  @Override
  public void unbind() {
    IncomingTelegram target = this.target;
    // target doubles as the bound marker; it is nulled before anything is cleared, so a repeated
    // unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceName = null;
    target.mTime = null;

    hangupView.setOnClickListener(null);
    hangupView = null;
    hangOnView.setOnClickListener(null);
    hangOnView = null;
  }
}

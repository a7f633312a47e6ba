/*
 * Wires SettingNetwork's views and click handlers to a given layout root and undoes that wiring on
 * unbind. The constructor looks up each required view, assigns it to the activity's
 * package-private fields and attaches debouncing click listeners that call save, changeInputType
 * and back. The three clicked views are kept so unbind can detach their listeners. unbind clears
 * the target first, so it works once and a second call throws IllegalStateException.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class SettingNetwork_ViewBinding implements Unbinder {
  private SettingNetwork target;

  private View saveView;

  private View backView;

  private View inputTypeView;

  /**
   * findRequiredView fails when an id is absent from source, so the layout must contain all six
   * ids used here; the description strings only name the field or method in that failure message.
   */
  public SettingNetwork_ViewBinding(final SettingNetwork target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRigthBtn' and method 'save'");
    target.mRigthBtn = Utils.castView(view, R.id.btn_right, "field 'mRigthBtn'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mWiFiName = Utils.findRequiredViewAsType(source, R.id.ed_wifi_name, "field 'mWiFiName'", EditText.class);
    target.mWiFiPSW = Utils.findRequiredViewAsType(source, R.id.ed_wifi_psw, "field 'mWiFiPSW'", EditText.class);
    view = Utils.findRequiredView(source, R.id.change_input_type, "field 'mChangeInputType' and method 'changeInputType'");
    target.mChangeInputType = Utils.castView(view, R.id.change_input_type, "field 'mChangeInputType'", ImageView.class);
    inputTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeInputType();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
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
    // Copying target to a local and nulling the field before anything else marks the binding as
    // spent, which is what the null check above detects on a repeat call.
    SettingNetwork target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRigthBtn = null;
    target.mTitle = null;
    target.mWiFiName = null;
    target.mWiFiPSW = null;
    target.mChangeInputType = null;

    saveView.setOnClickListener(null);
    saveView = null;
    inputTypeView.setOnClickListener(null);
    inputTypeView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

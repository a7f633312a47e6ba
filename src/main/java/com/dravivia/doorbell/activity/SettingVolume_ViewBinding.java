/*
 * Binds SettingVolume's title, save button, value label, seek bar and tips view from a layout
 * root. It routes save and back clicks through debouncing listeners to saveProperty and back. The
 * two clicked views are held so unbind can remove their listeners. unbind clears the target before
 * anything else, so it works once and a repeat call throws IllegalStateException.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class SettingVolume_ViewBinding implements Unbinder {
  private SettingVolume target;

  private View saveView;

  private View backView;

  public SettingVolume_ViewBinding(final SettingVolume target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // btn_right is both the mBtnRight field and the saveProperty trigger, so one lookup feeds both
    // and the view is kept as saveView for unbind.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveProperty();
      }
    });
    target.mVolumeValue = Utils.findRequiredViewAsType(source, R.id.vol_value, "field 'mVolumeValue'", TextView.class);
    target.mSB = Utils.findRequiredViewAsType(source, R.id.vol_control, "field 'mSB'", SeekBar.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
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
    SettingVolume target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the activity's view fields are null, so any later use of them in the activity
    // fails instead of reaching the old layout.
    target.title = null;
    target.mBtnRight = null;
    target.mVolumeValue = null;
    target.mSB = null;
    target.mTips = null;

    saveView.setOnClickListener(null);
    saveView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

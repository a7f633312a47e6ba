/*
 * Wires the views of DeviceSettingNewActivity to its fields and click handlers. The constructor
 * looks up each required view in source, casts it to the field's type and stores it on the target.
 * Clickable views also get a debouncing listener that calls the matching activity method, and the
 * view is kept so unbind can detach that listener. viewPager is not bound here; the activity finds
 * it itself.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class DeviceSettingNewActivity_ViewBinding implements Unbinder {
  private DeviceSettingNewActivity target;

  /**
   * These six view references exist only so unbind can remove their click listeners.
   */
  private View viewRightBtn;

  private View viewDeviceInfo;

  private View viewCdkey;

  private View viewPirSetting;

  private View viewShareDevice;

  private View viewLeftBtn;

  /**
   * A required lookup fails with an exception when the id is missing from source; the description
   * string names the field and handler for that message.
   */
  public DeviceSettingNewActivity_ViewBinding(final DeviceSettingNewActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // One lookup serves both the field and the click handler, so the stored field and the clicked
    // view are the same object.
    view = Utils.findRequiredView(source, R.id.right_btn, "field 'mRightBtn' and method 'onRightBtnClick'");
    target.mRightBtn = Utils.castView(view, R.id.right_btn, "field 'mRightBtn'", TextView.class);
    viewRightBtn = view;
    // DebouncingOnClickListener filters rapid repeated taps before calling doClick, which forwards
    // to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.deviceInfo_Views, "field 'mDeviceInfoViews' and method 'clickDeviceInfoTab'");
    target.mDeviceInfoViews = Utils.castView(view, R.id.deviceInfo_Views, "field 'mDeviceInfoViews'", RelativeLayout.class);
    viewDeviceInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDeviceInfoTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.CDKEY_Views, "field 'mCDKEYViews' and method 'clickRedeemTab'");
    target.mCDKEYViews = Utils.castView(view, R.id.CDKEY_Views, "field 'mCDKEYViews'", RelativeLayout.class);
    viewCdkey = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRedeemTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.PIR_Setting_Views, "field 'mPIRSettingViews' and method 'clickDetectionTab'");
    target.mPIRSettingViews = Utils.castView(view, R.id.PIR_Setting_Views, "field 'mPIRSettingViews'", RelativeLayout.class);
    viewPirSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDetectionTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_device_Views, "field 'mShareDeviceViews' and method 'clickShareTab'");
    target.mShareDeviceViews = Utils.castView(view, R.id.share_device_Views, "field 'mShareDeviceViews'", RelativeLayout.class);
    viewShareDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickShareTab();
      }
    });
    target.mDeviceInfoTabImg = Utils.findRequiredViewAsType(source, R.id.deviceInfo_tabImg, "field 'mDeviceInfoTabImg'", ImageView.class);
    target.mDeviceDetectionTabImg = Utils.findRequiredViewAsType(source, R.id.deviceDetection_tabImg, "field 'mDeviceDetectionTabImg'", ImageView.class);
    target.mDeviceRedeemTabImg = Utils.findRequiredViewAsType(source, R.id.deviceRedeem_tabImg, "field 'mDeviceRedeemTabImg'", ImageView.class);
    target.mDeviceShareTabImg = Utils.findRequiredViewAsType(source, R.id.deviceShare_tabImg, "field 'mDeviceShareTabImg'", ImageView.class);
    // The left button gets a listener only; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.left_btn, "method 'onLeftBtnClick'");
    viewLeftBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceSettingNewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity no longer holds on to views after unbinding.
    target.mTitle = null;
    target.mRightBtn = null;
    target.mDeviceInfoViews = null;
    target.mCDKEYViews = null;
    target.mPIRSettingViews = null;
    target.mShareDeviceViews = null;
    target.mDeviceInfoTabImg = null;
    target.mDeviceDetectionTabImg = null;
    target.mDeviceRedeemTabImg = null;
    target.mDeviceShareTabImg = null;

    // Removes each listener before dropping the view reference, so a later click cannot reach the
    // activity.
    viewRightBtn.setOnClickListener(null);
    viewRightBtn = null;
    viewDeviceInfo.setOnClickListener(null);
    viewDeviceInfo = null;
    viewCdkey.setOnClickListener(null);
    viewCdkey = null;
    viewPirSetting.setOnClickListener(null);
    viewPirSetting = null;
    viewShareDevice.setOnClickListener(null);
    viewShareDevice = null;
    viewLeftBtn.setOnClickListener(null);
    viewLeftBtn = null;
  }
}

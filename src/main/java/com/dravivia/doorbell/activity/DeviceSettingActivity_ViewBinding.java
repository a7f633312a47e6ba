/*
 * Wires DeviceSettingActivity's layout to its fields and click handlers. The constructor looks up
 * each required view by id, stores the typed view in the matching field and attaches a listener
 * that calls the matching handler method. unbind reverses this. The clickable views are also kept
 * in private fields so unbind can detach their listeners, and unbind may run once per instance.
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

public class DeviceSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private DeviceSettingActivity target;

  private View cdkeyView;

  private View deviceInfoView;

  private View leftBtnView;

  private View pirSettingView;

  private View rightBtnView;

  private View shareDeviceView;

  public DeviceSettingActivity_ViewBinding(final DeviceSettingActivity target, View source) {
    this.target = target;

    View view;
    // Looks up and casts in one step; the quoted text names the field in the failure message when
    // the id is absent.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    // Views that are both a field and a click target are looked up once and then cast, so the
    // field and the listener share the same view.
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mRightBtn' and method 'onRightBtnClick'");
    target.mRightBtn = Utils.castView(view, R.id.tv_right, "field 'mRightBtn'", TextView.class);
    rightBtnView = view;
    // The debouncing listener drops a click that arrives before it re-enables itself on the main
    // thread, so a quick double tap calls onRightBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_device_info, "field 'mDeviceInfoViews' and method 'clickDeviceInfoTab'");
    target.mDeviceInfoViews = Utils.castView(view, R.id.rl_device_info, "field 'mDeviceInfoViews'", RelativeLayout.class);
    deviceInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDeviceInfoTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_cdkey, "field 'mCDKEYViews' and method 'clickRedeemTab'");
    target.mCDKEYViews = Utils.castView(view, R.id.rl_cdkey, "field 'mCDKEYViews'", RelativeLayout.class);
    cdkeyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRedeemTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_pir_setting, "field 'mPIRSettingViews' and method 'clickDetectionTab'");
    target.mPIRSettingViews = Utils.castView(view, R.id.rl_pir_setting, "field 'mPIRSettingViews'", RelativeLayout.class);
    pirSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDetectionTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_share_device, "field 'mShareDeviceViews' and method 'clickShareTab'");
    target.mShareDeviceViews = Utils.castView(view, R.id.rl_share_device, "field 'mShareDeviceViews'", RelativeLayout.class);
    shareDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickShareTab();
      }
    });
    target.mDeviceInfoTabImg = Utils.findRequiredViewAsType(source, R.id.img_device_info_tab, "field 'mDeviceInfoTabImg'", ImageView.class);
    target.mDeviceDetectionTabImg = Utils.findRequiredViewAsType(source, R.id.img_device_detection_tab, "field 'mDeviceDetectionTabImg'", ImageView.class);
    target.mDeviceRedeemTabImg = Utils.findRequiredViewAsType(source, R.id.img_device_redeem_tab, "field 'mDeviceRedeemTabImg'", ImageView.class);
    target.mDeviceShareTabImg = Utils.findRequiredViewAsType(source, R.id.img_device_share_tab, "field 'mDeviceShareTabImg'", ImageView.class);
    // The left button has no field, only a click handler, so it is looked up just to attach
    // onLeftBtnClick.
    view = Utils.findRequiredView(source, R.id.tv_left, "method 'onLeftBtnClick'");
    leftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceSettingActivity target = this.target;
    // A second unbind throws instead of clearing already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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

    // Removing the listeners drops their references to the activity along with the stored views.
    cdkeyView.setOnClickListener(null);
    cdkeyView = null;
    deviceInfoView.setOnClickListener(null);
    deviceInfoView = null;
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
    pirSettingView.setOnClickListener(null);
    pirSettingView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
    shareDeviceView.setOnClickListener(null);
    shareDeviceView = null;
  }
}

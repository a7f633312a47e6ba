package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the device settings layout of Main: battery, Wi-Fi, SD card, version rows and switches,
 * plus the handlers for rename, network change, delete, format and fill light. Every lookup is
 * required. A missing id throws IllegalStateException with the description string, and a wrong
 * view type fails in castView.
 */
public class Main_ViewBinding implements Unbinder {
  /**
   * Must run on the main thread after the target's layout is set; the target's fields are non-null
   * only afterwards.
   */
  @UiThread
  public Main_ViewBinding(final Main target, View source) {
    target.mTitle = Utils.findRequiredViewAsType(source, 2131296349, "field 'mTitle'", TextView.class);
    View view;
    // The history bindings wire this id to back() without keeping a field. Here it is both btnLeft
    // and the back trigger.
    view = Utils.findRequiredView(source, 2131296423, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, 2131296423, "field 'btnLeft'", ImageButton.class);
    // All debounced listeners share one enabled flag, so only the first of several taps in one
    // frame runs its handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // The older SD card remaining text is also the click target for onClickSDCardInfo, while
    // mSDCardRemain below is display-only.
    view = Utils.findRequiredView(source, 2131296859, "field 'mSDCardRemainOld' and method 'onClickSDCardInfo'");
    target.mSDCardRemainOld = Utils.castView(view, 2131296859, "field 'mSDCardRemainOld'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSDCardInfo();
      }
    });
    target.mBatteryLevelImg = Utils.findRequiredViewAsType(source, 2131296847, "field 'mBatteryLevelImg'", ImageView.class);
    target.mBatteryLevelTV = Utils.findRequiredViewAsType(source, 2131296848, "field 'mBatteryLevelTV'", TextView.class);
    target.mWiFiSingle = Utils.findRequiredViewAsType(source, 2131296863, "field 'mWiFiSingle'", ImageView.class);
    // Switches are bound without listeners. Toggling one reaches the target only through listeners
    // the target sets itself.
    target.mSwitchRing = Utils.findRequiredViewAsType(source, 2131296851, "field 'mSwitchRing'", Switch.class);
    target.mSwitchMotion = Utils.findRequiredViewAsType(source, 2131296852, "field 'mSwitchMotion'", Switch.class);
    target.mTVMotionTip = Utils.findRequiredViewAsType(source, 2131296854, "field 'mTVMotionTip'", TextView.class);
    view = Utils.findRequiredView(source, 2131296593, "field 'mDeviceName' and method 'changeDeviceName'");
    target.mDeviceName = Utils.castView(view, 2131296593, "field 'mDeviceName'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDeviceName();
      }
    });
    view = Utils.findRequiredView(source, 2131296594, "field 'mDeviceNet' and method 'changeDeviceNet'");
    target.mDeviceNet = Utils.castView(view, 2131296594, "field 'mDeviceNet'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDeviceNet();
      }
    });
    target.mCover = Utils.findRequiredViewAsType(source, 2131296849, "field 'mCover'", ImageView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, 2131296857, "field 'mNotifyViews'", RelativeLayout.class);
    target.mSDCardTotal = Utils.findRequiredViewAsType(source, 2131297050, "field 'mSDCardTotal'", TextView.class);
    target.mSDCardRemain = Utils.findRequiredViewAsType(source, 2131297048, "field 'mSDCardRemain'", TextView.class);
    target.mFirmwareVersion = Utils.findRequiredViewAsType(source, 2131297033, "field 'mFirmwareVersion'", TextView.class);
    target.mMCUVersion = Utils.findRequiredViewAsType(source, 2131297039, "field 'mMCUVersion'", TextView.class);
    target.mAPPVersion = Utils.findRequiredViewAsType(source, 2131297023, "field 'mAPPVersion'", TextView.class);
    target.mUUIDNum = Utils.findRequiredViewAsType(source, 2131297028, "field 'mUUIDNum'", TextView.class);
    target.mFirmwareVerViews = Utils.findRequiredViewAsType(source, 2131297035, "field 'mFirmwareVerViews'", RelativeLayout.class);
    target.mMCUVerViews = Utils.findRequiredViewAsType(source, 2131297041, "field 'mMCUVerViews'", RelativeLayout.class);
    target.mFirmwareVerTips = Utils.findRequiredViewAsType(source, 2131297034, "field 'mFirmwareVerTips'", TextView.class);
    target.mMCUVerTips = Utils.findRequiredViewAsType(source, 2131297040, "field 'mMCUVerTips'", TextView.class);
    target.mSwitchBtn = Utils.findRequiredViewAsType(source, 2131297045, "field 'mSwitchBtn'", Switch.class);
    target.mBatteryLevel = Utils.findRequiredViewAsType(source, 2131297025, "field 'mBatteryLevel'", TextView.class);
    // In the history bindings this id is mRightBtn. Here the same title button is kept as mDelete
    // and calls delete().
    view = Utils.findRequiredView(source, 2131296428, "field 'mDelete' and method 'delete'");
    target.mDelete = Utils.castView(view, 2131296428, "field 'mDelete'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.delete();
      }
    });
    // The whole format row is the click target, not just a button inside it.
    view = Utils.findRequiredView(source, 2131297037, "field 'mFormatSDCardViews' and method 'formatSDCard'");
    target.mFormatSDCardViews = Utils.castView(view, 2131297037, "field 'mFormatSDCardViews'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.formatSDCard();
      }
    });
    target.mSDCardTotalViews = Utils.findRequiredViewAsType(source, 2131297133, "field 'mSDCardTotalViews'", RelativeLayout.class);
    target.mSDCardRemainViews = Utils.findRequiredViewAsType(source, 2131297132, "field 'mSDCardRemainViews'", RelativeLayout.class);
    target.mWiFiNameValue = Utils.findRequiredViewAsType(source, 2131296915, "field 'mWiFiNameValue'", TextView.class);
    target.mWiFiStatusValue = Utils.findRequiredViewAsType(source, 2131296919, "field 'mWiFiStatusValue'", TextView.class);
    target.mMacAddressValue = Utils.findRequiredViewAsType(source, 2131296909, "field 'mMacAddressValue'", TextView.class);
    // Method-only binding: openFillLight runs on click, and no field keeps the view.
    view = Utils.findRequiredView(source, 2131297043, "method 'openFillLight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openFillLight();
      }
    });
  }

  public void unbind() {
  }
}

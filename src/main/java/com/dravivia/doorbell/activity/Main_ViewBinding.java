/*
 * Connects the Main screen's device-detail layout to its fields and actions. The constructor
 * resolves each view under source by R.id, casts it to the field's type and stores it on target.
 * It attaches debounced listeners that call target's back, rename, network, SD card info, delete,
 * format and fill-light methods. It also binds battery, Wi-Fi, version, UUID, MAC address and SD
 * card read-outs, plus three Switch controls. Each lookup throws IllegalStateException for an
 * absent id or a mismatched type, so the layout must be inflated under source first.
 */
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

import com.dravivia.doorbell.R;

/**
 * No state is held; every reference lives on target once the constructor returns.
 */
public class Main_ViewBinding implements Unbinder {
  /**
   * Call on the main thread; fields assigned before a failing lookup stay set, and later ones are
   * not assigned.
   */
  @UiThread
  public Main_ViewBinding(final Main target, View source) {
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    View view;
    // The back button is stored as btnLeft and also given the back listener, using one lookup for
    // both.
    view = Utils.findRequiredView(source, R.id.btn_back_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_back_left, "field 'btnLeft'", ImageButton.class);
    // DebouncingOnClickListener drops a tap that arrives while its shared enabled flag is still
    // off, before the main-thread post that re-enables it, so rapid taps across these controls
    // collapse to one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // Of the two remaining-space views, only this one, bound from sd_card_free_remain_old, is
    // clickable; mSDCardRemain below is bound without a listener.
    view = Utils.findRequiredView(source, R.id.sd_card_free_remain_old, "field 'mSDCardRemainOld' and method 'onClickSDCardInfo'");
    target.mSDCardRemainOld = Utils.castView(view, R.id.sd_card_free_remain_old, "field 'mSDCardRemainOld'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSDCardInfo();
      }
    });
    target.mBatteryLevelImg = Utils.findRequiredViewAsType(source, R.id.device_battery_level, "field 'mBatteryLevelImg'", ImageView.class);
    target.mBatteryLevelTV = Utils.findRequiredViewAsType(source, R.id.device_battery_level_tv, "field 'mBatteryLevelTV'", TextView.class);
    target.mWiFiSingle = Utils.findRequiredViewAsType(source, R.id.device_img, "field 'mWiFiSingle'", ImageView.class);
    // The Switch fields get no listener from this binding, so toggling them calls nothing here.
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.switch_ring, "field 'mSwitchRing'", Switch.class);
    target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.switch_motion, "field 'mSwitchMotion'", Switch.class);
    target.mTVMotionTip = Utils.findRequiredViewAsType(source, R.id.tv_motion_tip, "field 'mTVMotionTip'", TextView.class);
    // The device name and network labels are TextViews that also act as buttons, calling
    // changeDeviceName and changeDeviceNet.
    view = Utils.findRequiredView(source, R.id.device_name, "field 'mDeviceName' and method 'changeDeviceName'");
    target.mDeviceName = Utils.castView(view, R.id.device_name, "field 'mDeviceName'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDeviceName();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_net, "field 'mDeviceNet' and method 'changeDeviceNet'");
    target.mDeviceNet = Utils.castView(view, R.id.device_net, "field 'mDeviceNet'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDeviceNet();
      }
    });
    target.mCover = Utils.findRequiredViewAsType(source, R.id.device_cover, "field 'mCover'", ImageView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.notify_views, "field 'mNotifyViews'", RelativeLayout.class);
    target.mSDCardTotal = Utils.findRequiredViewAsType(source, R.id.sd_card_free_total, "field 'mSDCardTotal'", TextView.class);
    target.mSDCardRemain = Utils.findRequiredViewAsType(source, R.id.sd_card_free_remain, "field 'mSDCardRemain'", TextView.class);
    target.mFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'mFirmwareVersion'", TextView.class);
    target.mMCUVersion = Utils.findRequiredViewAsType(source, R.id.mcu_version, "field 'mMCUVersion'", TextView.class);
    target.mAPPVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'mAPPVersion'", TextView.class);
    target.mUUIDNum = Utils.findRequiredViewAsType(source, R.id.uuid_show, "field 'mUUIDNum'", TextView.class);
    target.mFirmwareVerViews = Utils.findRequiredViewAsType(source, R.id.firmware_version_views, "field 'mFirmwareVerViews'", RelativeLayout.class);
    target.mMCUVerViews = Utils.findRequiredViewAsType(source, R.id.mcu_version_views, "field 'mMCUVerViews'", RelativeLayout.class);
    target.mFirmwareVerTips = Utils.findRequiredViewAsType(source, R.id.firmware_version_tips, "field 'mFirmwareVerTips'", TextView.class);
    target.mMCUVerTips = Utils.findRequiredViewAsType(source, R.id.mcu_version_tips, "field 'mMCUVerTips'", TextView.class);
    // mSwitchBtn is read from the anti_theft_switch id; the field and id names differ, so both
    // sides must stay paired when renaming.
    target.mSwitchBtn = Utils.findRequiredViewAsType(source, R.id.anti_theft_switch, "field 'mSwitchBtn'", Switch.class);
    target.mBatteryLevel = Utils.findRequiredViewAsType(source, R.id.battery_level, "field 'mBatteryLevel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.device_delete, "field 'mDelete' and method 'delete'");
    target.mDelete = Utils.castView(view, R.id.device_delete, "field 'mDelete'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.delete();
      }
    });
    // The whole format row is the tap target, cast to RelativeLayout, rather than a button inside
    // it.
    view = Utils.findRequiredView(source, R.id.sdcard_format_views, "field 'mFormatSDCardViews' and method 'formatSDCard'");
    target.mFormatSDCardViews = Utils.castView(view, R.id.sdcard_format_views, "field 'mFormatSDCardViews'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.formatSDCard();
      }
    });
    target.mSDCardTotalViews = Utils.findRequiredViewAsType(source, R.id.sdcard_total_views, "field 'mSDCardTotalViews'", RelativeLayout.class);
    target.mSDCardRemainViews = Utils.findRequiredViewAsType(source, R.id.sdcard_remain_views, "field 'mSDCardRemainViews'", RelativeLayout.class);
    target.mWiFiNameValue = Utils.findRequiredViewAsType(source, R.id.wifi_name_value, "field 'mWiFiNameValue'", TextView.class);
    target.mWiFiStatusValue = Utils.findRequiredViewAsType(source, R.id.wifi_status_value, "field 'mWiFiStatusValue'", TextView.class);
    target.mMacAddressValue = Utils.findRequiredViewAsType(source, R.id.mac_address_value, "field 'mMacAddressValue'", TextView.class);
    // fill_light is only given a listener; no field on target holds this view.
    view = Utils.findRequiredView(source, R.id.fill_light, "method 'openFillLight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openFillLight();
      }
    });
  }

  /**
   * Empty body: after unbind, target still holds all its views and the listeners remain attached.
   */
  public void unbind() {
  }
}

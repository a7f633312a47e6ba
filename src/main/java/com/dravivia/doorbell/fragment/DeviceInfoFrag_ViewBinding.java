/*
 * Looks up the views of the device-information screen inside an inflated root view, stores them in
 * the fragment's fields and routes taps on thirteen of them to the fragment's no-argument handler
 * methods. Every lookup runs once, in the constructor, and fails with an exception if an id is
 * missing or has another view type. Each view that gets a click handler is also kept in a private
 * field here, so that unbind can later detach the listener. Calling unbind nulls every fragment
 * field and listener and works only once; until then the binding keeps a reference to the
 * fragment.
 */
package com.dravivia.doorbell.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.view.ICloudCircleProgressView;
import com.github.ybq.android.spinkit.SpinKitView;

/**
 * init UI
 */
public class DeviceInfoFrag_ViewBinding implements Unbinder {
  /**
   * The fragment being filled in. Unbind sets it to null, which marks this binding as spent and
   * makes a second unbind throw.
   */
  private DeviceInfoFrag target;

  /**
   * This field and the twelve below hold the views that got a click listener, kept only so unbind
   * can call setOnClickListener(null) on those exact objects. Where the fragment also has a field
   * for the view, both refer to the same View.
   */
  private View viewCloudStorageServiceLayout;

  private View viewUpgradeBtn;

  private View viewFormatSDCard;

  private View viewSDCardRemain;

  private View viewRingVolume;

  private View viewTimezone;

  private View viewCloudStorageLabel;

  private View viewTopADGo;

  private View viewGetBattery;

  /**
   * The network, rename, fill-light and serial-copy views have no fragment field, so these private
   * references are the only handle unbind has on them.
   */
  private View viewSeNetwork;

  private View viewChangeDeviceName;

  private View viewOpenFillLight;

  private View viewCopyDeviceSN;

  /**
   * Binds against source, the root whose hierarchy must contain every id used below. The target
   * parameter is final because each anonymous click listener captures it, so the listeners call
   * the fragment directly rather than through this.target. The fragment fields must stay at least
   * package-visible, since this class assigns them from the same package.
   */
  public DeviceInfoFrag_ViewBinding(final DeviceInfoFrag target, View source) {
    this.target = target;

    // findRequiredViewAsType finds the id under source and casts the view to the given class. A
    // missing view or a view of another type throws IllegalStateException, and the quoted
    // description in the message names the fragment member involved.
    target.purchaseLayout = Utils.findRequiredViewAsType(source, R.id.purchase_layout, "field 'purchaseLayout'", LinearLayout.class);
    target.propertyScrollView = Utils.findRequiredViewAsType(source, R.id.property_scroll_view, "field 'propertyScrollView'", NestedScrollView.class);
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    // Scratch variable, reused for each view that gets a click handler, whether or not it also
    // gets a fragment field.
    View view;
    // Views with a handler are found untyped first and cast separately. That way the same View
    // object can go into both the fragment field and the listener-tracking field.
    view = Utils.findRequiredView(source, R.id.cloud_storage_service_layout, "field 'cloudStorageServiceLayout' and method 'cloudStorageUsedView'");
    target.cloudStorageServiceLayout = Utils.castView(view, R.id.cloud_storage_service_layout, "field 'cloudStorageServiceLayout'", RelativeLayout.class);
    viewCloudStorageServiceLayout = view;
    // The debouncing listener ignores a repeat tap that arrives before the re-enable it posts to
    // the view has run, so a fast double tap reaches cloudStorageUsedView once. The ignore flag is
    // shared by all such listeners, so a tap on another bound view in that moment is dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Runs on the main thread during click dispatch. The handler gets no arguments, so the
        // fragment cannot tell from the call which view was tapped.
        target.cloudStorageUsedView();
      }
    });
    target.cloudStorageUpIcon = Utils.findRequiredViewAsType(source, R.id.cloud_storage_upIcon, "field 'cloudStorageUpIcon'", ImageView.class);
    target.icloudServiceAllLayout = Utils.findRequiredViewAsType(source, R.id.icloud_service_all_layout, "field 'icloudServiceAllLayout'", LinearLayout.class);
    target.batteryViews = Utils.findRequiredViewAsType(source, R.id.battery_views, "field 'batteryViews'", RelativeLayout.class);
    target.mSDCardTotal = Utils.findRequiredViewAsType(source, R.id.sd_card_total, "field 'mSDCardTotal'", TextView.class);
    target.mSDCardRemain = Utils.findRequiredViewAsType(source, R.id.sd_card_remain, "field 'mSDCardRemain'", TextView.class);
    target.mFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'mFirmwareVersion'", TextView.class);
    target.mMCUVersion = Utils.findRequiredViewAsType(source, R.id.mcu_version, "field 'mMCUVersion'", TextView.class);
    target.mAPPVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'mAPPVersion'", TextView.class);
    target.mUUIDNum = Utils.findRequiredViewAsType(source, R.id.uuid_number, "field 'mUUIDNum'", TextView.class);
    target.mFirmwareVerViews = Utils.findRequiredViewAsType(source, R.id.firmware_version_view, "field 'mFirmwareVerViews'", RelativeLayout.class);
    target.mMCUVerViews = Utils.findRequiredViewAsType(source, R.id.mcu_version_view, "field 'mMCUVerViews'", RelativeLayout.class);
    target.mFirmwareVerTips = Utils.findRequiredViewAsType(source, R.id.firmware_version_tips, "field 'mFirmwareVerTips'", TextView.class);
    target.mMCUVerTips = Utils.findRequiredViewAsType(source, R.id.mcu_version_tips, "field 'mMCUVerTips'", TextView.class);
    target.mBatteryLevelImg = Utils.findRequiredViewAsType(source, R.id.battery_level_img, "field 'mBatteryLevelImg'", ImageView.class);
    target.mBatteryLevel = Utils.findRequiredViewAsType(source, R.id.battery_level, "field 'mBatteryLevel'", TextView.class);
    target.mBatteryLabel = Utils.findRequiredViewAsType(source, R.id.battery_title, "field 'mBatteryLabel'", TextView.class);
    target.mLoadingForBattery = Utils.findRequiredViewAsType(source, R.id.battery_loading, "field 'mLoadingForBattery'", ProgressBar.class);
    target.mRingVolumeValue = Utils.findRequiredViewAsType(source, R.id.ring_volume_value, "field 'mRingVolumeValue'", TextView.class);
    // The upgrade control is cast to Button, unlike the RelativeLayout rows around it, so the
    // layout must declare a Button or a subclass under upgrade_btn.
    view = Utils.findRequiredView(source, R.id.upgrade_btn, "field 'mUpgradeBtn' and method 'upgradeBtn'");
    target.mUpgradeBtn = Utils.castView(view, R.id.upgrade_btn, "field 'mUpgradeBtn'", Button.class);
    viewUpgradeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.upgradeBtn();
      }
    });
    // The format row and the remaining-space row below lead to two separate handlers, formatSDCard
    // and formatSDCard2, so a tap on either row reaches the fragment by its own method.
    view = Utils.findRequiredView(source, R.id.format_sd_card_views, "field 'mFormatSDCardViews' and method 'formatSDCard'");
    target.mFormatSDCardViews = Utils.castView(view, R.id.format_sd_card_views, "field 'mFormatSDCardViews'", RelativeLayout.class);
    viewFormatSDCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.formatSDCard();
      }
    });
    view = Utils.findRequiredView(source, R.id.sd_card_remain_views, "field 'mSDCardRemainViews' and method 'formatSDCard2'");
    target.mSDCardRemainViews = Utils.castView(view, R.id.sd_card_remain_views, "field 'mSDCardRemainViews'", RelativeLayout.class);
    viewSDCardRemain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.formatSDCard2();
      }
    });
    target.mWiFiNameValue = Utils.findRequiredViewAsType(source, R.id.wifi_name_value, "field 'mWiFiNameValue'", TextView.class);
    target.mWiFiStatusValue = Utils.findRequiredViewAsType(source, R.id.wifi_status_value, "field 'mWiFiStatusValue'", TextView.class);
    target.mMacAddressValue = Utils.findRequiredViewAsType(source, R.id.mac_address_value, "field 'mMacAddressValue'", TextView.class);
    // A tap on the row calls setRingVol. The value text mRingVolumeValue is a separate view bound
    // above, with no handler of its own.
    view = Utils.findRequiredView(source, R.id.ring_volume_views, "field 'mRingVolumeViews' and method 'setRingVol'");
    target.mRingVolumeViews = Utils.castView(view, R.id.ring_volume_views, "field 'mRingVolumeViews'", RelativeLayout.class);
    viewRingVolume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setRingVol();
      }
    });
    target.mCover = Utils.findRequiredViewAsType(source, R.id.setting_cover, "field 'mCover'", ImageView.class);
    // The handler is called by the name seTimeZone as it stands. This class calls each handler
    // directly, so renaming a handler in the fragment also requires changing the matching call
    // here.
    view = Utils.findRequiredView(source, R.id.timezone_views, "field 'mTimezoneViews' and method 'seTimeZone'");
    target.mTimezoneViews = Utils.castView(view, R.id.timezone_views, "field 'mTimezoneViews'", RelativeLayout.class);
    viewTimezone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seTimeZone();
      }
    });
    target.mTimezoneTV = Utils.findRequiredViewAsType(source, R.id.timezone_tv, "field 'mTimezoneTV'", TextView.class);
    target.mCloudStorageServiceValue = Utils.findRequiredViewAsType(source, R.id.cloud_storage_service_value, "field 'mCloudStorageServiceValue'", TextView.class);
    target.mCloudStorageServiceTitle = Utils.findRequiredViewAsType(source, R.id.cloud_storage_service_title, "field 'mCloudStorageServiceTitle'", TextView.class);
    // This label and cloudStorageServiceLayout are different ids with different handlers,
    // goCloudStorageService and cloudStorageUsedView.
    view = Utils.findRequiredView(source, R.id.cloud_storage_service_label, "field 'mCloudStorageLabel' and method 'goCloudStorageService'");
    target.mCloudStorageLabel = Utils.castView(view, R.id.cloud_storage_service_label, "field 'mCloudStorageLabel'", RelativeLayout.class);
    viewCloudStorageLabel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goCloudStorageService();
      }
    });
    target.mTopADViews = Utils.findRequiredViewAsType(source, R.id.top_ad_views, "field 'mTopADViews'", RelativeLayout.class);
    // top_go is cast to ImageButton and given toUpgradeCloudStorage. The top_ad_views layout bound
    // just above gets a field but no handler here.
    view = Utils.findRequiredView(source, R.id.top_go, "field 'mTopADGo' and method 'toUpgradeCloudStorage'");
    target.mTopADGo = Utils.castView(view, R.id.top_go, "field 'mTopADGo'", ImageButton.class);
    viewTopADGo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toUpgradeCloudStorage();
      }
    });
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.doorbell_name, "field 'deviceName'", TextView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.notify_views, "field 'mNotifyViews'", RelativeLayout.class);
    // mSwitchRing is bound with no listener, so any reaction to its checked state has to be set up
    // by the fragment.
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.switch_ring, "field 'mSwitchRing'", Switch.class);
    target.mWifiSingleStatus = Utils.findRequiredViewAsType(source, R.id.wifi_status, "field 'mWifiSingleStatus'", ImageView.class);
    // A tap on this ImageButton calls getBattery. The battery text, image and progress bar bound
    // above get fields only.
    view = Utils.findRequiredView(source, R.id.get_battery, "field 'mGetBattery' and method 'getBattery'");
    target.mGetBattery = Utils.castView(view, R.id.get_battery, "field 'mGetBattery'", ImageButton.class);
    viewGetBattery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getBattery();
      }
    });
    // cirView must be an ICloudCircleProgressView in the layout, or the cast in
    // findRequiredViewAsType throws.
    target.cirView = Utils.findRequiredViewAsType(source, R.id.cirView, "field 'cirView'", ICloudCircleProgressView.class);
    target.cloudStorageDaysTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_view_title, "field 'cloudStorageDaysTxt'", TextView.class);
    target.cloudStorageTotalDaysTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_services_all_days, "field 'cloudStorageTotalDaysTxt'", TextView.class);
    target.cloudStorageTotalLeftDaysTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_view_content, "field 'cloudStorageTotalLeftDaysTxt'", TextView.class);
    target.cloudStorageDaysCycleTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_days_cycle, "field 'cloudStorageDaysCycleTxt'", TextView.class);
    target.cloudStorageDaysCycleImg = Utils.findRequiredViewAsType(source, R.id.cloud_storage_days_cycle_icon, "field 'cloudStorageDaysCycleImg'", ImageView.class);
    target.cloudStorageDayTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_view_days, "field 'cloudStorageDayTxt'", TextView.class);
    target.icloudServiceLayout = Utils.findRequiredViewAsType(source, R.id.icloud_service_layout, "field 'icloudServiceLayout'", LinearLayout.class);
    target.icloudStorageLayout = Utils.findRequiredViewAsType(source, R.id.icloud_storage_layout, "field 'icloudStorageLayout'", LinearLayout.class);
    target.icloudFreeLayout = Utils.findRequiredViewAsType(source, R.id.icloud_free_layout, "field 'icloudFreeLayout'", RelativeLayout.class);
    target.icloudHistoryLayout = Utils.findRequiredViewAsType(source, R.id.icloud_history_layout, "field 'icloudHistoryLayout'", RelativeLayout.class);
    target.icloudHistoryTxt = Utils.findRequiredViewAsType(source, R.id.icloud_history_view_title, "field 'icloudHistoryTxt'", TextView.class);
    target.icloudFreeTxt = Utils.findRequiredViewAsType(source, R.id.icloud_free_view_days, "field 'icloudFreeTxt'", TextView.class);
    target.icloudFreeTitleTxt = Utils.findRequiredViewAsType(source, R.id.icloud_free_view_title, "field 'icloudFreeTitleTxt'", TextView.class);
    target.backlightModeRL = Utils.findRequiredViewAsType(source, R.id.backlightMode, "field 'backlightModeRL'", RelativeLayout.class);
    // Like the ring switch, the backlight switch gets a field but no listener here.
    target.backlightModeSwitch = Utils.findRequiredViewAsType(source, R.id.backlightMode_switch, "field 'backlightModeSwitch'", Switch.class);
    target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'mStatusTV'", TextView.class);
    target.mDeviceTypeImg = Utils.findRequiredViewAsType(source, R.id.deviceType_img, "field 'mDeviceTypeImg'", ImageView.class);
    target.mStatusViews = Utils.findRequiredViewAsType(source, R.id.status_views, "field 'mStatusViews'", RelativeLayout.class);
    // status_progressbar must be a SpinKitView from the spinkit library, not a platform
    // ProgressBar.
    target.mStatusProgressbar = Utils.findRequiredViewAsType(source, R.id.status_progressbar, "field 'mStatusProgressbar'", SpinKitView.class);
    // These four ids get a handler only, so their description strings name just the method, and no
    // castView call is needed.
    view = Utils.findRequiredView(source, R.id.se_network, "method 'seNetwork'");
    viewSeNetwork = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seNetwork();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_device_name, "method 'changeDeviceName'");
    viewChangeDeviceName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDeviceName();
      }
    });
    view = Utils.findRequiredView(source, R.id.openFillLight, "method 'openFillLight'");
    viewOpenFillLight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openFillLight();
      }
    });
    view = Utils.findRequiredView(source, R.id.copy_device_SN, "method 'copyDeviceSN'");
    viewCopyDeviceSN = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.copyDeviceSN();
      }
    });
  }

  /**
   * Undoes the constructor. It reads target into a local, clears this.target so any later call
   * hits the guard, then nulls every fragment field and detaches each listener. MainHistoryFrag
   * shows the pattern: the Unbinder is called from onDestroyView.
   */
  @Override
  public void unbind() {
    DeviceInfoFrag target = this.target;
    // A second call fails loudly here instead of doing nothing, because the first call already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops this binding's own reference to the fragment. The rest of the method works through the
    // local copy.
    this.target = null;

    // The fields are nulled, but the views stay in their hierarchy. Any fragment code that touches
    // one of these fields after unbind gets a NullPointerException.
    target.purchaseLayout = null;
    target.propertyScrollView = null;
    target.recycleView = null;
    target.cloudStorageServiceLayout = null;
    target.cloudStorageUpIcon = null;
    target.icloudServiceAllLayout = null;
    target.batteryViews = null;
    target.mSDCardTotal = null;
    target.mSDCardRemain = null;
    target.mFirmwareVersion = null;
    target.mMCUVersion = null;
    target.mAPPVersion = null;
    target.mUUIDNum = null;
    target.mFirmwareVerViews = null;
    target.mMCUVerViews = null;
    target.mFirmwareVerTips = null;
    target.mMCUVerTips = null;
    target.mBatteryLevelImg = null;
    target.mBatteryLevel = null;
    target.mBatteryLabel = null;
    target.mLoadingForBattery = null;
    target.mRingVolumeValue = null;
    target.mUpgradeBtn = null;
    target.mFormatSDCardViews = null;
    target.mSDCardRemainViews = null;
    target.mWiFiNameValue = null;
    target.mWiFiStatusValue = null;
    target.mMacAddressValue = null;
    target.mRingVolumeViews = null;
    target.mCover = null;
    target.mTimezoneViews = null;
    target.mTimezoneTV = null;
    target.mCloudStorageServiceValue = null;
    target.mCloudStorageServiceTitle = null;
    target.mCloudStorageLabel = null;
    target.mTopADViews = null;
    target.mTopADGo = null;
    target.deviceName = null;
    target.mNotifyViews = null;
    target.mSwitchRing = null;
    target.mWifiSingleStatus = null;
    target.mGetBattery = null;
    target.cirView = null;
    target.cloudStorageDaysTxt = null;
    target.cloudStorageTotalDaysTxt = null;
    target.cloudStorageTotalLeftDaysTxt = null;
    target.cloudStorageDaysCycleTxt = null;
    target.cloudStorageDaysCycleImg = null;
    target.cloudStorageDayTxt = null;
    target.icloudServiceLayout = null;
    target.icloudStorageLayout = null;
    target.icloudFreeLayout = null;
    target.icloudHistoryLayout = null;
    target.icloudHistoryTxt = null;
    target.icloudFreeTxt = null;
    target.icloudFreeTitleTxt = null;
    target.backlightModeRL = null;
    target.backlightModeSwitch = null;
    target.mStatusTV = null;
    target.mDeviceTypeImg = null;
    target.mStatusViews = null;
    target.mStatusProgressbar = null;

    // Removing the listener breaks the link from each view to its anonymous listener, which
    // captures the fragment. Without it, a view that outlives this binding would still call into
    // the fragment on a tap.
    viewCloudStorageServiceLayout.setOnClickListener(null);
    viewCloudStorageServiceLayout = null;
    viewUpgradeBtn.setOnClickListener(null);
    viewUpgradeBtn = null;
    viewFormatSDCard.setOnClickListener(null);
    viewFormatSDCard = null;
    viewSDCardRemain.setOnClickListener(null);
    viewSDCardRemain = null;
    viewRingVolume.setOnClickListener(null);
    viewRingVolume = null;
    viewTimezone.setOnClickListener(null);
    viewTimezone = null;
    viewCloudStorageLabel.setOnClickListener(null);
    viewCloudStorageLabel = null;
    viewTopADGo.setOnClickListener(null);
    viewTopADGo = null;
    viewGetBattery.setOnClickListener(null);
    viewGetBattery = null;
    // The handler-only views are detached the same way. Their private fields here are the only
    // references to them.
    viewSeNetwork.setOnClickListener(null);
    viewSeNetwork = null;
    viewChangeDeviceName.setOnClickListener(null);
    viewChangeDeviceName = null;
    viewOpenFillLight.setOnClickListener(null);
    viewOpenFillLight = null;
    viewCopyDeviceSN.setOnClickListener(null);
    viewCopyDeviceSN = null;
  }
}

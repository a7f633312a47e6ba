/*
 * Wires the views of the Devices activity to its fields and click handlers. The constructor looks
 * up 21 required views by id, casts them and stores them on the target. Seven clicked views get
 * debouncing listeners that call the target's handler methods. Two of those, the navigation device
 * and me texts, get a listener but no field. unbind clears the target, nulls every field and
 * detaches every listener, and may run only once.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class Devices_ViewBinding implements Unbinder {
  private Devices target;

  /**
   * These seven references exist only so unbind can remove the click listeners attached in the
   * constructor.
   */
  private View viewDeviceScan;

  private View viewDeviceSort;

  private View viewDeviceNotify;

  private View viewAddDevice;

  private View viewWelcomeConfirm;

  private View viewNavigationDevice;

  private View viewNavigationMe;

  /**
   * Each required lookup fails when its id is absent from source, so the layout must contain every
   * view listed here.
   */
  public Devices_ViewBinding(final Devices target, View source) {
    this.target = target;

    View view;
    // Plain fields with no click handler use findRequiredViewAsType, which does the lookup and the
    // cast in one step.
    target.viewPager2 = Utils.findRequiredViewAsType(source, R.id.viewpage, "field 'viewPager2'", ViewPager2.class);
    target.navigation_service_tv = Utils.findRequiredViewAsType(source, R.id.navigation_service_tv, "field 'navigation_service_tv'", TextView.class);
    target.navigation_satisfaction_tv = Utils.findRequiredViewAsType(source, R.id.navigation_satisfaction_tv, "field 'navigation_satisfaction_tv'", TextView.class);
    target.activityLogo = Utils.findRequiredViewAsType(source, R.id.activity_logo, "field 'activityLogo'", ImageView.class);
    target.activityTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'activityTitle'", TextView.class);
    target.activityTitleTxt = Utils.findRequiredViewAsType(source, R.id.activity_title_tv, "field 'activityTitleTxt'", TextView.class);
    target.navigation_device_image = Utils.findRequiredViewAsType(source, R.id.navigation_device_image, "field 'navigation_device_image'", ImageView.class);
    target.navigation_me_image = Utils.findRequiredViewAsType(source, R.id.navigation_me_image, "field 'navigation_me_image'", ImageView.class);
    // A view that is both a field and a click target is looked up once and then cast, so the field
    // and the listener share one view.
    view = Utils.findRequiredView(source, R.id.device_scan, "field 'deviceScan' and method 'devicesScan'");
    target.deviceScan = Utils.castView(view, R.id.device_scan, "field 'deviceScan'", ImageView.class);
    viewDeviceScan = view;
    // Each debouncing listener forwards a filtered tap to one handler method on the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.devicesScan();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_sort, "field 'deviceSort' and method 'sortDevice'");
    target.deviceSort = Utils.castView(view, R.id.device_sort, "field 'deviceSort'", ImageView.class);
    viewDeviceSort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_notify, "field 'deviceNotify' and method 'devicesNotify'");
    target.deviceNotify = Utils.castView(view, R.id.device_notify, "field 'deviceNotify'", ImageView.class);
    viewDeviceNotify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.devicesNotify();
      }
    });
    // The notify time text is a plain field and gets no listener, unlike the notify icon bound
    // above it.
    target.deviceNotifyTime = Utils.findRequiredViewAsType(source, R.id.device_notify_time, "field 'deviceNotifyTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_device, "field 'addDeviceImg' and method 'addDevice'");
    target.addDeviceImg = Utils.castView(view, R.id.add_device, "field 'addDeviceImg'", ImageView.class);
    viewAddDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDevice();
      }
    });
    target.navigationDeviceLayout = Utils.findRequiredViewAsType(source, R.id.navigation_device_layout, "field 'navigationDeviceLayout'", RelativeLayout.class);
    target.navigationMeLayout = Utils.findRequiredViewAsType(source, R.id.navigation_me_layout, "field 'navigationMeLayout'", RelativeLayout.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
    target.mAdvertiseLayoutBG = Utils.findRequiredViewAsType(source, R.id.advertiseLayoutBG, "field 'mAdvertiseLayoutBG'", RelativeLayout.class);
    target.mAdvertiseLayout = Utils.findRequiredViewAsType(source, R.id.advertiseLayout, "field 'mAdvertiseLayout'", RelativeLayout.class);
    target.mWelcomeMsg = Utils.findRequiredViewAsType(source, R.id.welcomes_msg, "field 'mWelcomeMsg'", TextView.class);
    target.mWelcomeMsgNoTipsCheckBox = Utils.findRequiredViewAsType(source, R.id.welcomes_msg_no_tips_checkbox, "field 'mWelcomeMsgNoTipsCheckBox'", CheckBox.class);
    // The welcome confirm control is cast to ImageButton, unlike the ImageView casts used for the
    // other clickable fields.
    view = Utils.findRequiredView(source, R.id.welcomes_msg_confirm, "field 'mWelcomeConfirm' and method 'welcomeConfirmClick'");
    target.mWelcomeConfirm = Utils.castView(view, R.id.welcomes_msg_confirm, "field 'mWelcomeConfirm'", ImageButton.class);
    viewWelcomeConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.welcomeConfirmClick();
      }
    });
    // Listener-only bindings: the two navigation texts call the bottom-tab handlers but get no
    // field on the target.
    view = Utils.findRequiredView(source, R.id.navigation_device_text, "method 'bottomTabOnClick1'");
    viewNavigationDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomTabOnClick1();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_me_text, "method 'bottomTabOnClick4'");
    viewNavigationMe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomTabOnClick4();
      }
    });
  }

  @Override
  public void unbind() {
    Devices target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all 21 bound fields so the activity no longer references any view.
    target.viewPager2 = null;
    target.navigation_service_tv = null;
    target.navigation_satisfaction_tv = null;
    target.activityLogo = null;
    target.activityTitle = null;
    target.activityTitleTxt = null;
    target.navigation_device_image = null;
    target.navigation_me_image = null;
    target.deviceScan = null;
    target.deviceSort = null;
    target.deviceNotify = null;
    target.deviceNotifyTime = null;
    target.addDeviceImg = null;
    target.navigationDeviceLayout = null;
    target.navigationMeLayout = null;
    target.titleLayout = null;
    target.mAdvertiseLayoutBG = null;
    target.mAdvertiseLayout = null;
    target.mWelcomeMsg = null;
    target.mWelcomeMsgNoTipsCheckBox = null;
    target.mWelcomeConfirm = null;

    // Detaches each of the seven listeners before dropping its view, so no click can reach the
    // target after unbinding.
    viewDeviceScan.setOnClickListener(null);
    viewDeviceScan = null;
    viewDeviceSort.setOnClickListener(null);
    viewDeviceSort = null;
    viewDeviceNotify.setOnClickListener(null);
    viewDeviceNotify = null;
    viewAddDevice.setOnClickListener(null);
    viewAddDevice = null;
    viewWelcomeConfirm.setOnClickListener(null);
    viewWelcomeConfirm = null;
    viewNavigationDevice.setOnClickListener(null);
    viewNavigationDevice = null;
    viewNavigationMe.setOnClickListener(null);
    viewNavigationMe = null;
  }
}

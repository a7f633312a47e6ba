/*
 * Binds DeviceProperties's view fields and click handlers to its layout: 46 target fields and 15
 * clickable views. Ten views are both a field and a click target, five only receive listeners, and
 * the rest are fields only. Each clickable view is also kept in a private field so unbind can
 * detach its DebouncingOnClickListener. unbind clears the target first, nulls every field it set,
 * and then removes each listener.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.github.ybq.android.spinkit.SpinKitView;

public class DeviceProperties_ViewBinding implements Unbinder {
    /**
     * Held until unbind. Null afterwards, which is how a repeated unbind is detected.
     */
    private DeviceProperties target;

    /**
     * One field per clickable view, in the order the listeners are attached. Unbind reads them to
     * detach each listener, which matters for the five views no target field refers to.
     */
    private View view2131298250;
    private View view2131296534;
    private View view2131297720;
    private View view2131297884;
    private View view2131296590;
    private View view2131297889;
    private View view2131297892;
    private View view2131298161;
    private View view2131296649;
    private View view2131298186;
    private View view2131296508;
    private View view2131297524;
    private View view2131296603;
    private View view2131297726;
    private View view2131297712;

    public DeviceProperties_ViewBinding(final DeviceProperties target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or has another type. The layout must therefore
        // contain all of these views before binding succeeds.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mSDCardTotal = Utils.findRequiredViewAsType(source, R.id.mSDCardTotal, "field 'mSDCardTotal'", TextView.class);
        target.mSDCardRemain = Utils.findRequiredViewAsType(source, R.id.mSDCardRemain, "field 'mSDCardRemain'", TextView.class);
        target.mFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.mFirmwareVersion, "field 'mFirmwareVersion'", TextView.class);
        target.mMCUVersion = Utils.findRequiredViewAsType(source, R.id.mMCUVersion, "field 'mMCUVersion'", TextView.class);
        target.mAPPVersion = Utils.findRequiredViewAsType(source, R.id.mAPPVersion, "field 'mAPPVersion'", TextView.class);
        target.mUUIDNum = Utils.findRequiredViewAsType(source, R.id.mUUIDNum, "field 'mUUIDNum'", TextView.class);
        // The version rows are typed as RelativeLayout. Changing the element type in the layout
        // breaks this cast at bind time, not at compile time.
        target.mFirmwareVerViews = Utils.findRequiredViewAsType(source, R.id.mFirmwareVerViews, "field 'mFirmwareVerViews'", RelativeLayout.class);
        target.mMCUVerViews = Utils.findRequiredViewAsType(source, R.id.mMCUVerViews, "field 'mMCUVerViews'", RelativeLayout.class);
        target.mFirmwareVerTips = Utils.findRequiredViewAsType(source, R.id.mFirmwareVerTips, "field 'mFirmwareVerTips'", TextView.class);
        target.mMCUVerTips = Utils.findRequiredViewAsType(source, R.id.mMCUVerTips, "field 'mMCUVerTips'", TextView.class);
        target.mBatteryLevelImg = Utils.findRequiredViewAsType(source, R.id.mBatteryLevelImg, "field 'mBatteryLevelImg'", ImageView.class);
        target.mBatteryLevel = Utils.findRequiredViewAsType(source, R.id.mBatteryLevel, "field 'mBatteryLevel'", TextView.class);
        target.mBatteryProgressbar = Utils.findRequiredViewAsType(source, R.id.mBatteryProgressbar, "field 'mBatteryProgressbar'", ProgressBar.class);
        target.mRingVolumeValue = Utils.findRequiredViewAsType(source, R.id.mRingVolumeValue, "field 'mRingVolumeValue'", TextView.class);
        // For a view that is both a field and a click target, findRequiredView fetches the plain
        // View, castView narrows it for the field, and the same object receives the listener. The
        // description string names both in any error.
        view = Utils.findRequiredView(source, R.id.mUpgradeBtn, "field 'mUpgradeBtn' and method 'upgradeBtn'");
        target.mUpgradeBtn = Utils.castView(view, R.id.mUpgradeBtn, "field 'mUpgradeBtn'", Button.class);
        view2131298250 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.upgradeBtn();
            }
        });
        // The id btn_right is bound to the field mDelete as an ImageButton and to delete(). The
        // names differ, so search by id when changing the layout.
        view = Utils.findRequiredView(source, R.id.btn_right, "field 'mDelete' and method 'delete'");
        target.mDelete = Utils.castView(view, R.id.btn_right, "field 'mDelete'", ImageButton.class);
        view2131296534 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.delete();
            }
        });
        // The format row is both a field and a click target that calls formatSDCard.
        view = Utils.findRequiredView(source, R.id.mFormatSDCardViews, "field 'mFormatSDCardViews' and method 'formatSDCard'");
        target.mFormatSDCardViews = Utils.castView(view, R.id.mFormatSDCardViews, "field 'mFormatSDCardViews'", RelativeLayout.class);
        view2131297720 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.formatSDCard();
            }
        });
        // The SD remaining-space row and the Wi-Fi text fields are plain lookups with no
        // listeners.
        target.mSDCardRemainViews = Utils.findRequiredViewAsType(source, R.id.mSDCardRemainViews, "field 'mSDCardRemainViews'", RelativeLayout.class);
        target.mWiFiNameValue = Utils.findRequiredViewAsType(source, R.id.mWiFiNameValue, "field 'mWiFiNameValue'", TextView.class);
        target.mWiFiStatusValue = Utils.findRequiredViewAsType(source, R.id.mWiFiStatusValue, "field 'mWiFiStatusValue'", TextView.class);
        target.mMacAddressValue = Utils.findRequiredViewAsType(source, R.id.mMacAddressValue, "field 'mMacAddressValue'", TextView.class);
        // Tapping the ring-volume row calls setRingVol. The row is also stored so the activity can
        // reach it.
        view = Utils.findRequiredView(source, R.id.mRingVolumeViews, "field 'mRingVolumeViews' and method 'setRingVol'");
        target.mRingVolumeViews = Utils.castView(view, R.id.mRingVolumeViews, "field 'mRingVolumeViews'", RelativeLayout.class);
        view2131297884 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setRingVol();
            }
        });
        // The CD key row forwards to goInputCDKEY and is kept as a RelativeLayout field.
        view = Utils.findRequiredView(source, R.id.mCDKEYViews, "field 'mCDKEYViews' and method 'goInputCDKEY'");
        target.mCDKEYViews = Utils.castView(view, R.id.mCDKEYViews, "field 'mCDKEYViews'", RelativeLayout.class);
        view2131296590 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goInputCDKEY();
            }
        });
        view = Utils.findRequiredView(source, R.id.mPIRSettingViews, "field 'mPIRSettingViews' and method 'goPIRSetting'");
        target.mPIRSettingViews = Utils.castView(view, R.id.mPIRSettingViews, "field 'mPIRSettingViews'", RelativeLayout.class);
        view2131297889 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goPIRSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.mShareDeviceViews, "field 'mShareDeviceViews' and method 'goShareDevice'");
        target.mShareDeviceViews = Utils.castView(view, R.id.mShareDeviceViews, "field 'mShareDeviceViews'", RelativeLayout.class);
        view2131297892 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goShareDevice();
            }
        });
        // The two switches and the motion and notify rows are bound as fields only, and no
        // listener is attached to them here.
        target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.mSwitchRing, "field 'mSwitchRing'", Switch.class);
        target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.mSwitchMotion, "field 'mSwitchMotion'", Switch.class);
        target.mTVMotionTip = Utils.findRequiredViewAsType(source, R.id.mTVMotionTip, "field 'mTVMotionTip'", TextView.class);
        target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.mMotionSettingViews, "field 'mMotionSettingViews'", RelativeLayout.class);
        target.mCover = Utils.findRequiredViewAsType(source, R.id.mCover, "field 'mCover'", ImageView.class);
        target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.mNotifyViews, "field 'mNotifyViews'", RelativeLayout.class);
        // seTimeZone is the method name as spelled in DeviceProperties. Renaming it there requires
        // the same change in this call.
        view = Utils.findRequiredView(source, R.id.mTimezoneViews, "field 'mTimezoneViews' and method 'seTimeZone'");
        target.mTimezoneViews = Utils.castView(view, R.id.mTimezoneViews, "field 'mTimezoneViews'", RelativeLayout.class);
        view2131298161 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.seTimeZone();
            }
        });
        target.mTimezoneTV = Utils.findRequiredViewAsType(source, R.id.mTimezoneTV, "field 'mTimezoneTV'", TextView.class);
        target.mCloudStorageServiceValue = Utils.findRequiredViewAsType(source, R.id.mCloudStorageServiceValue, "field 'mCloudStorageServiceValue'", TextView.class);
        // The id mCloudStorageLabel names a RelativeLayout row, not a text label, and forwards
        // taps to goCloudStorageService.
        view = Utils.findRequiredView(source, R.id.mCloudStorageLabel, "field 'mCloudStorageLabel' and method 'goCloudStorageService'");
        target.mCloudStorageLabel = Utils.castView(view, R.id.mCloudStorageLabel, "field 'mCloudStorageLabel'", RelativeLayout.class);
        view2131296649 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goCloudStorageService();
            }
        });
        target.mTopADViews = Utils.findRequiredViewAsType(source, R.id.mTopADViews, "field 'mTopADViews'", RelativeLayout.class);
        // The top banner button is an ImageButton whose taps call toUpgradeCloudStorage. Its
        // container mTopADViews is bound above without a listener.
        view = Utils.findRequiredView(source, R.id.mTopADGo, "field 'mTopADGo' and method 'toUpgradeCloudStorage'");
        target.mTopADGo = Utils.castView(view, R.id.mTopADGo, "field 'mTopADGo'", ImageButton.class);
        view2131298186 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toUpgradeCloudStorage();
            }
        });
        target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
        // The id notifyBar binds to the field notifyMotionDivider as a TextView.
        target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.notifyBar, "field 'notifyMotionDivider'", TextView.class);
        target.mWifiSingleStatus = Utils.findRequiredViewAsType(source, R.id.mWifiSingleStatus, "field 'mWifiSingleStatus'", ImageView.class);
        target.mSwitchViews = Utils.findRequiredViewAsType(source, R.id.mSwitchViews, "field 'mSwitchViews'", LinearLayout.class);
        target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.mStatusTV, "field 'mStatusTV'", TextView.class);
        target.mDeviceTypeImg = Utils.findRequiredViewAsType(source, R.id.mDeviceTypeImg, "field 'mDeviceTypeImg'", ImageView.class);
        target.mStatusViews = Utils.findRequiredViewAsType(source, R.id.mStatusViews, "field 'mStatusViews'", RelativeLayout.class);
        // SpinKitView comes from the spinkit library imported above, so that dependency must stay
        // on the classpath for this cast to resolve.
        target.mStatusProgressbar = Utils.findRequiredViewAsType(source, R.id.mStatusProgressbar, "field 'mStatusProgressbar'", SpinKitView.class);
        // From here on, the five views get listeners only. They exist on the target as no fields
        // and are reachable only through the private fields.
        view = Utils.findRequiredView(source, R.id.back, "method 'back'");
        view2131296508 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        // The network info row forwards to seNetwork.
        view = Utils.findRequiredView(source, R.id.mNetworkInfoViews, "method 'seNetwork'");
        view2131297524 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.seNetwork();
            }
        });
        view = Utils.findRequiredView(source, R.id.change_device_name, "method 'changeDeviceName'");
        view2131296603 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeDeviceName();
            }
        });
        // The fill-light row is click-only and calls openFillLight.
        view = Utils.findRequiredView(source, R.id.mToggleLightViews, "method 'openFillLight'");
        view2131297726 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openFillLight();
            }
        });
        // The SN row is click-only and calls copyDeviceSN.
        view = Utils.findRequiredView(source, R.id.mDeviceSNViews, "method 'copyDeviceSN'");
        view2131297712 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.copyDeviceSN();
            }
        });
    }

    @Override
    public void unbind() {
        DeviceProperties target = this.target;
        // The target is cleared before anything else, so a repeated call throws here instead of
        // failing on null view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the activity from holding views after unbinding. The list must
        // cover every field the constructor set, 46 in all.
        target.mTitle = null;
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
        target.mBatteryProgressbar = null;
        target.mRingVolumeValue = null;
        target.mUpgradeBtn = null;
        target.mDelete = null;
        target.mFormatSDCardViews = null;
        target.mSDCardRemainViews = null;
        target.mWiFiNameValue = null;
        target.mWiFiStatusValue = null;
        target.mMacAddressValue = null;
        target.mRingVolumeViews = null;
        target.mCDKEYViews = null;
        target.mPIRSettingViews = null;
        target.mShareDeviceViews = null;
        target.mSwitchRing = null;
        target.mSwitchMotion = null;
        target.mTVMotionTip = null;
        target.mMotionSettingViews = null;
        target.mCover = null;
        target.mNotifyViews = null;
        target.mTimezoneViews = null;
        target.mTimezoneTV = null;
        target.mCloudStorageServiceValue = null;
        target.mCloudStorageLabel = null;
        target.mTopADViews = null;
        target.mTopADGo = null;
        target.deviceName = null;
        target.notifyMotionDivider = null;
        target.mWifiSingleStatus = null;
        target.mSwitchViews = null;
        target.mStatusTV = null;
        target.mDeviceTypeImg = null;
        target.mStatusViews = null;
        target.mStatusProgressbar = null;

        // Listeners are detached in constructor order. Each view reference is dropped afterwards,
        // so the binding keeps no views once unbind returns.
        view2131298250.setOnClickListener(null);
        view2131298250 = null;
        view2131296534.setOnClickListener(null);
        view2131296534 = null;
        view2131297720.setOnClickListener(null);
        view2131297720 = null;
        view2131297884.setOnClickListener(null);
        view2131297884 = null;
        view2131296590.setOnClickListener(null);
        view2131296590 = null;
        view2131297889.setOnClickListener(null);
        view2131297889 = null;
        view2131297892.setOnClickListener(null);
        view2131297892 = null;
        view2131298161.setOnClickListener(null);
        view2131298161 = null;
        view2131296649.setOnClickListener(null);
        view2131296649 = null;
        view2131298186.setOnClickListener(null);
        view2131298186 = null;
        view2131296508.setOnClickListener(null);
        view2131296508 = null;
        view2131297524.setOnClickListener(null);
        view2131297524 = null;
        view2131296603.setOnClickListener(null);
        view2131296603 = null;
        view2131297726.setOnClickListener(null);
        view2131297726 = null;
        view2131297712.setOnClickListener(null);
        view2131297712 = null;
    }
}

/*
 * Builds a tabbed settings screen for the single device passed in the launching intent, with one
 * page per enabled feature inside a ViewPager2 that cannot be swiped. onCreate always adds the
 * device-info page first. It then adds the detection, purchase and share pages only when the
 * device's flags allow them, and hides the tab for any page it leaves out. The order of the
 * fragments list fixes each page's index, and tab clicks find their page by its position in that
 * list. A page-change callback records the shown fragment in currentFragment and restyles the
 * title, the tab icons and the right button. The right button sends a save to the shown detection
 * fragment after checking battery level and state, which a broadcast receiver keeps current on the
 * shared device object.
 */
package com.dravivia.doorbell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.adapter.FragmentListAdapter;
import com.dravivia.doorbell.fragment.DeviceInfoFrag;
import com.dravivia.doorbell.fragment.DeviceShareFragment;
import com.dravivia.doorbell.fragment.SetPIRForDistanceLevel3Frag;
import com.dravivia.doorbell.fragment.SetPIRForDistanceLevel4Frag;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonNewTypeFrag2;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag2New;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionTriangleT8WNewTypeFrag;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionTriangleTypeFrag;
import com.dravivia.doorbell.fragment.SetPIRForHumenDetectionTriangleV55Frag;
import com.dravivia.doorbell.fragment.SetPIRForSemicircleAndScaleFrag;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.pay.PurchaseServiceFragment;
import com.dravivia.doorbell.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DeviceSettingNewActivity extends BaseActivity {
    @BindView(R.id.right_btn)
    TextView mRightBtn;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.deviceInfo_Views)
    RelativeLayout mDeviceInfoViews;
    @BindView(R.id.CDKEY_Views)
    RelativeLayout mCDKEYViews;
    @BindView(R.id.PIR_Setting_Views)
    RelativeLayout mPIRSettingViews;
    @BindView(R.id.share_device_Views)
    RelativeLayout mShareDeviceViews;
    @BindView(R.id.deviceInfo_tabImg)
    ImageView mDeviceInfoTabImg;
    @BindView(R.id.deviceDetection_tabImg)
    ImageView mDeviceDetectionTabImg;
    @BindView(R.id.deviceRedeem_tabImg)
    ImageView mDeviceRedeemTabImg;
    @BindView(R.id.deviceShare_tabImg)
    ImageView mDeviceShareTabImg;

    /**
     * ButterKnife does not bind this field; onCreate looks it up after binding, so it is null
     * until then.
     */
    ViewPager2 viewPager;

    /**
     * Read from the intent in onCreate; the receiver overwrites its battery level and state in
     * place, and onRightBtnClick reads those values.
     */
    Device device;
    /**
     * currentFragment starts as the info page and follows page selection; detectionFrag,
     * redeemFrag and shareFrag stay null when their pages are not added.
     */
    Fragment currentFragment, detectionFrag, deviceInfoFrag, redeemFrag, shareFrag;
    /**
     * List order is page order: info, then detection, redeem and share, each present only if
     * onCreate added it.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Created with the activity and registered in onCreate, so the same instance can be
     * unregistered in onDestroy.
     */
    DeviceUpdateReceiver receiver2 = new DeviceUpdateReceiver();

    void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.DEVICE_UPDATE_ACTION);
        registerReceiver(receiver2, intentFilter);
    }

    /**
     * Tab clicks turn a fragment into a page index through the list, so indices depend on which
     * pages exist. With all four pages, detection is index 1; without a detection page, redeem
     * moves to index 1.
     */
    @OnClick(R.id.PIR_Setting_Views)
    void clickDetectionTab() {
        viewPager.setCurrentItem(fragments.indexOf(detectionFrag), true);
    }

    @OnClick(R.id.deviceInfo_Views)
    void clickDeviceInfoTab() {
        // The info page is always added first, so this always targets index 0.
        viewPager.setCurrentItem(fragments.indexOf(deviceInfoFrag), true);
    }

    @OnClick(R.id.CDKEY_Views)
    void clickRedeemTab() {
        // The redeem index is 1 plus one if a detection page exists: 2 with detection, 1 without.
        viewPager.setCurrentItem(fragments.indexOf(redeemFrag), true);
    }

    @OnClick(R.id.share_device_Views)
    void clickShareTab() {
        // Share is added last, so its index is fragments.size() - 1, for example 3 when all four
        // pages exist.
        viewPager.setCurrentItem(fragments.indexOf(shareFrag), true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status bar icons over a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The content view must be set before ButterKnife.bind, because binding looks up views
        // inside it.
        setContentView(2131492922);
        ButterKnife.bind(this);
        // The intent must carry a Device under this key; the code below dereferences it without a
        // null check.
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        // Paired with the unregisterReceiver call in onDestroy.
        registerActionReceiver();
        // Same title the page callback sets for the info page, which is shown first.
        mTitle.setText(2131820813);
        viewPager = findViewById(R.id.viewpage);
        // With swiping off, pages change only through the tab click handlers calling
        // setCurrentItem.
        viewPager.setUserInputEnabled(false);


        deviceInfoFrag = new DeviceInfoFrag();
        fragments.add(deviceInfoFrag);
        // The right button handler can run before any page change, so currentFragment must already
        // point at the shown page.
        currentFragment = deviceInfoFrag;

        // The PIR type picks the detection page. Types 1, 4 and 5 each get their own fragment.
        // Type 3 is split by PIR level type: 4 gets one fragment and any other value gets another.
        // Every other type falls back to the semicircle fragment.
        if (device.isPirSettingSupported()) {
            if (device.getPirType() == 1) {
                detectionFrag = new SetPIRForHumenDetectionTriangleV55Frag();
            } else if (device.getPirType() == 3) {
                if (device.getPirLevelType() == 4) {
                    detectionFrag = new SetPIRForDistanceLevel3Frag();
                } else {
                    detectionFrag = new SetPIRForDistanceLevel4Frag();
                }
            } else if (device.getPirType() == 4) {
                detectionFrag = new SetPIRForHumanDetectionTriangleBostonTypeFrag2New();
            } else if (device.getPirType() == 5) {
                detectionFrag = new SetPIRForHumanDetectionTriangleT8WNewTypeFrag();
            } else {
                detectionFrag = new SetPIRForSemicircleAndScaleFrag();

            }
            // Added right after the info page, so the detection page is always index 1 when
            // present.
            fragments.add(detectionFrag);
        } else {
            // GONE removes the tab from layout, so the remaining tabs take up its space.
            mPIRSettingViews.setVisibility(View.GONE);
        }


        // Only redeem support 1 gets the purchase page. Any other value hides its tab.
        if (device.getRedeemSupport() == 1) {
            redeemFrag = new PurchaseServiceFragment();
            fragments.add(redeemFrag);
        } else {
            mCDKEYViews.setVisibility(View.GONE);
        }

        // Ownership also decides, in the page callback, whether the detection page shows the right
        // button.
        if (device.isOwner()) {
            shareFrag = new DeviceShareFragment();
            fragments.add(shareFrag);
        } else {
            mShareDeviceViews.setVisibility(View.GONE);
        }

        // The adapter gets the same list the tab handlers and page callback index into; nothing
        // shown here changes the list after this point.
        FragmentListAdapter adapter = new FragmentListAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // This override and the next only call super and add no behaviour.
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Picks the branch by the type of the fragment at this index. The final else serves
            // every detection fragment, because only the info, share and purchase types are tested
            // first.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentFragment = fragments.get(position);
                if (currentFragment instanceof DeviceInfoFrag) {
                    // Each branch highlights one tab by giving it the background resource and
                    // clearing the other three, and sets that tab's selected icon variant.
                    mTitle.setText(2131820813);
                    mDeviceInfoTabImg.setImageResource(2131624116);
                    mDeviceDetectionTabImg.setImageResource(2131624108);
                    mDeviceRedeemTabImg.setImageResource(2131624101);
                    mDeviceShareTabImg.setImageResource(2131624113);
                    mDeviceInfoTabImg.setBackgroundResource(2131230952);
                    mDeviceDetectionTabImg.setBackground(null);
                    mDeviceRedeemTabImg.setBackground(null);
                    mDeviceShareTabImg.setBackground(null);
                    // INVISIBLE hides the button but keeps its space in the title bar.
                    mRightBtn.setVisibility(View.INVISIBLE);

                } else if (currentFragment instanceof DeviceShareFragment) {
                    mTitle.setText(2131821169);
                    mDeviceInfoTabImg.setImageResource(2131624118);
                    mDeviceDetectionTabImg.setImageResource(2131624108);
                    mDeviceRedeemTabImg.setImageResource(2131624101);
                    mDeviceShareTabImg.setImageResource(2131624112);
                    mRightBtn.setVisibility(View.INVISIBLE);
                    mDeviceInfoTabImg.setBackground(null);
                    mDeviceDetectionTabImg.setBackground(null);
                    mDeviceRedeemTabImg.setBackground(null);
                    mDeviceShareTabImg.setBackgroundResource(2131230952);
                } else if (currentFragment instanceof PurchaseServiceFragment) {
                    mTitle.setText(2131820726);
                    mDeviceInfoTabImg.setImageResource(2131624118);
                    mDeviceDetectionTabImg.setImageResource(2131624108);
                    mDeviceRedeemTabImg.setImageResource(2131624100);
                    mDeviceShareTabImg.setImageResource(2131624113);
                    mRightBtn.setVisibility(View.INVISIBLE);
                    mDeviceInfoTabImg.setBackground(null);
                    mDeviceDetectionTabImg.setBackground(null);
                    mDeviceRedeemTabImg.setBackgroundResource(2131230952);
                    mDeviceShareTabImg.setBackground(null);

                } else {
                    mTitle.setText(2131820817);
                    mDeviceInfoTabImg.setImageResource(2131624118);
                    mDeviceDetectionTabImg.setImageResource(2131624107);
                    mDeviceRedeemTabImg.setImageResource(2131624101);
                    mDeviceShareTabImg.setImageResource(2131624113);
                    mDeviceInfoTabImg.setBackground(null);
                    mDeviceDetectionTabImg.setBackgroundResource(2131230952);
                    mDeviceRedeemTabImg.setBackground(null);
                    mDeviceShareTabImg.setBackground(null);
                    // Only owners get a visible save button on the detection page; for others it
                    // is GONE, so onRightBtnClick is unreachable there.
                    if (device.isOwner()) {
                        mRightBtn.setVisibility(View.VISIBLE);
                        mRightBtn.setText(2131821295);
                    } else {
                        mRightBtn.setVisibility(View.GONE);
                    }
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered once in onCreate.
        super.onDestroy();
        unregisterReceiver(receiver2);
    }

    @OnClick(R.id.left_btn)
    void onLeftBtnClick() {
        finish();
    }

    @OnClick(R.id.right_btn)
    void onRightBtnClick() {
        // The info page skips these checks. A zero battery level stops the save with a toast. Only
        // when the battery is non-zero is state 6 checked, so battery 0 with state 6 shows just
        // the first toast.
        if (!(currentFragment instanceof DeviceInfoFrag)) {
            if (device.getBatteryLevel() == 0) {
                Toast.makeText(this, 2131820831, Toast.LENGTH_LONG).show();
                return;
            } else {
                if (device.getState() == 6) {
                    Toast.makeText(this, 2131820794, Toast.LENGTH_LONG).show();
                    return;
                }
            }

        }
        // Only the first matching type's save callback runs; an info, share or purchase fragment
        // matches none of them and nothing happens.
        if (currentFragment instanceof SetPIRForSemicircleAndScaleFrag) {
            ((SetPIRForSemicircleAndScaleFrag) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleTypeFrag) {
            ((SetPIRForHumanDetectionTriangleTypeFrag) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag) {
            ((SetPIRForHumanDetectionTriangleBostonTypeFrag) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForDistanceLevel4Frag) {
            ((SetPIRForDistanceLevel4Frag) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForDistanceLevel3Frag) {
            ((SetPIRForDistanceLevel3Frag) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleBostonNewTypeFrag2) {
            ((SetPIRForHumanDetectionTriangleBostonNewTypeFrag2) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleT8WNewTypeFrag) {
            ((SetPIRForHumanDetectionTriangleT8WNewTypeFrag) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag2New) {
            ((SetPIRForHumanDetectionTriangleBostonTypeFrag2New) currentFragment).getSaveCallback().save();

        }else if (currentFragment instanceof SetPIRForHumenDetectionTriangleV55Frag){
            ((SetPIRForHumenDetectionTriangleV55Frag) currentFragment).getSaveCallback().save();
        }
    }

    // Keeps battery level and state of the shown device in sync with broadcast updates.
    class DeviceUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.DEVICE_UPDATE_ACTION)) {
                ArrayList<Device> changedDevice = intent.getParcelableArrayListExtra("devices");
                if (changedDevice != null && changedDevice.size() > 0) {
                    for (int i = 0; i < changedDevice.size(); i++) {
                        // This local shadows the field, so the activity's device is reached
                        // through DeviceSettingNewActivity.this.
                        Device device = changedDevice.get(i);
                        if (device.getSn().equals(DeviceSettingNewActivity.this.device.getSn())) {
                            DeviceSettingNewActivity.this.device.setBatteryLevel(device.getBatteryLevel());
                            DeviceSettingNewActivity.this.device.setState(device.getState());

                        }
                    }
                }
            }
        }
    }
}

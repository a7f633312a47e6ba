/*
 * Shows the settings screen for one doorbell device as a pager whose pages depend on the device.
 * The device info page is always present. A detection page chosen by PIR type, a redeem page and
 * an owner-only share page are added when the device qualifies. The bottom tab rows move the
 * non-swipeable ViewPager2, except redeem, which opens a purchase activity. Each page change
 * retitles the header, highlights one tab icon and sets what the right title button shows, and a
 * tap on that button runs the visible page's save action. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, keeps the device's status and product type current and offers
 * to close the screen when this device is reported deleted.
 */
package com.dravivia.doorbell.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.fragment.DeviceInfoFrag;
import com.dravivia.doorbell.fragment.DeviceShareFragment;
import com.dravivia.doorbell.fragment.SetPIRForDistanceLevel3Frag;
import com.dravivia.doorbell.fragment.SetPIRForDistanceLevel4Frag;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionMonitorType6;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionMonitorType6New;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionMonitorType7;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonNewTypeFrag2;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag2New;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionTriangleT8WNewTypeFrag;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionTriangleTypeFrag;
import com.dravivia.doorbell.fragment.SetPIRForHumenDetectionTriangleV55Frag;
import com.dravivia.doorbell.fragment.SetPIRForSemicircleAndScaleFrag;
import com.dravivia.doorbell.pay.PurchaseOnlineActivity;
import com.dravivia.doorbell.pay.PurchaseServiceFragment;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DeviceSettingActivity extends BaseActivity {
    /**
     * Registered in onCreate through registerActionReceiver and unregistered in onDestroy, so the
     * same instance must serve both calls.
     */
    DeviceReceiver deviceReceiver = new DeviceReceiver();
    /**
     * Pager pages in tab order: a page's index here is its pager position, which the tab handlers
     * look up with indexOf. Example: an owner's device with no PIR support and no redeem gives
     * [info, share], so the share tab pages to position 1.
     */
    List<Fragment> fragments = new ArrayList<>();

    ViewPager2 viewPager;
    /**
     * The page last reported by onPageSelected, starting as the info page; onRightBtnClick chooses
     * its save action from this page's runtime type.
     */
    Fragment currentFragment;

    @BindView(R.id.tv_title)
    TextView mTitle;

    @BindView(R.id.tv_right)
    TextView mRightBtn;

    @BindView(R.id.rl_device_info)
    RelativeLayout mDeviceInfoViews;

    @BindView(R.id.rl_pir_setting)
    RelativeLayout mPIRSettingViews;

    @BindView(R.id.rl_cdkey)
    RelativeLayout mCDKEYViews;

    @BindView(R.id.rl_share_device)
    RelativeLayout mShareDeviceViews;

    /**
     * Kept so the tab handlers can find the page's position; each of these stays null when its
     * page is not added in onCreate.
     */
    DeviceInfoFrag deviceInfoFragment;
    Fragment detectionFragment;
    Fragment redeemFragment;
    Fragment shareFragment;

    @BindView(R.id.img_device_info_tab)
    ImageView mDeviceInfoTabImg;

    @BindView(R.id.img_device_detection_tab)
    ImageView mDeviceDetectionTabImg;

    @BindView(R.id.img_device_redeem_tab)
    ImageView mDeviceRedeemTabImg;

    @BindView(R.id.img_device_share_tab)
    ImageView mDeviceShareTabImg;

    /**
     * Read from the launching intent, then updated in place by DeviceReceiver, so onRightBtnClick
     * sees the latest broadcast status and product type.
     */
    Device device;
    /**
     * The last deleted-device dialog, kept so a repeated deletion broadcast does not open a second
     * dialog while one is showing.
     */
    AlertDialog dialog;

    int deviceType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The light status bar flag asks for dark status bar icons over a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_deivce_setting);
        // Binding must happen before any @BindView field is read, starting with mTitle a few lines
        // below.
        ButterKnife.bind(this);

        // The launching intent must carry the device under "DEVICE_EXTRA"; the next line
        // dereferences it with no null check.
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        deviceType = device.getDeviceType();

        // Registered only after device is set, because onReceive compares incoming udids against
        // it.
        registerActionReceiver();

        mTitle.setText(R.string.device_info);

        viewPager = findViewById(R.id.viewpager);
        // With swiping off, pages change only through the tab handlers calling setCurrentItem.
        viewPager.setUserInputEnabled(false);

        deviceInfoFragment = new DeviceInfoFrag();
        // saveInfo is left empty, so the activity does nothing when the info page calls this
        // listener.
        deviceInfoFragment.setListener(new DeviceInfoFrag.DeviceInfoListener() {
            @Override
            public void saveInfo() {


            }
        });
        fragments.add(deviceInfoFragment);
        currentFragment = deviceInfoFragment;

        // Picks the detection page by PIR type: 1 the V55 triangle page; 3 splits on PIR level
        // type, 4 giving the level-3 page and any other value the level-4 page; 4, 5, 6 and 7 have
        // their own pages; any other type gets the semicircle page. Without PIR support the tab is
        // hidden, so no tab points at a missing page.
        if (device.isPirSettingSupported()) {
            if (device.getPirType() == 1) {
                detectionFragment = new SetPIRForHumenDetectionTriangleV55Frag();
            } else if (device.getPirType() == 3) {
                if (device.getPirLevelType() == 4) {
                    detectionFragment = new SetPIRForDistanceLevel3Frag();
                } else {
                    detectionFragment = new SetPIRForDistanceLevel4Frag();
                }
            } else if (device.getPirType() == 4) {
                detectionFragment = new SetPIRForHumanDetectionTriangleBostonTypeFrag2New();
            } else if (device.getPirType() == 5) {
                detectionFragment = new SetPIRForHumanDetectionTriangleT8WNewTypeFrag();
            } else if (device.getPirType() == 6) {
                detectionFragment = new SetPIRForHumanDetectionMonitorType6New();
            }  else if (device.getPirType() == 7) {
                detectionFragment = new SetPIRForHumanDetectionMonitorType7();
            } else {
                detectionFragment = new SetPIRForSemicircleAndScaleFrag();
            }
            fragments.add(detectionFragment);
        } else {
            mPIRSettingViews.setVisibility(View.GONE);
        }

        // The redeem page needs redeem support equal to 1 and a device type of 0; otherwise its
        // tab is hidden.
        if (device.getRedeemSupport() == 1 && deviceType == 0) {
            redeemFragment = new PurchaseServiceFragment();
            fragments.add(redeemFragment);
        } else {
            mCDKEYViews.setVisibility(View.GONE);
        }

        // Only owners get the share page; for anyone else the share tab is hidden.
        if (device.isOwner()) {
            shareFragment = new DeviceShareFragment();
            fragments.add(shareFragment);
        } else {
            mShareDeviceViews.setVisibility(View.GONE);
        }

        // The adapter receives the list after every page is added, so pager positions match list
        // indexes from here on.
        FragmentListAdapter adapter = new FragmentListAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The position indexes fragments directly because the adapter was built from this
                // same list.
                currentFragment = fragments.get(position);

                // Each branch highlights exactly one of the four tab icons and resets the other
                // three, so only one tab ever looks selected.
                if (currentFragment instanceof DeviceInfoFrag) {
                    mTitle.setText(R.string.device_info);

                    mDeviceInfoTabImg.setImageResource(R.mipmap.icon_deviceinfo_highlighted);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.icon_setting);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.icon_cash);
                    mDeviceShareTabImg.setImageResource(R.mipmap.icon_mconnection);

                    mRightBtn.setVisibility(View.VISIBLE);
                    mRightBtn.setText(R.string.save);
                } else if (currentFragment instanceof DeviceShareFragment) {
                    mTitle.setText(R.string.share_to);

                    mDeviceInfoTabImg.setImageResource(R.mipmap.icon_deviceinfo);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.icon_setting);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.icon_cash);
                    mDeviceShareTabImg.setImageResource(R.mipmap.icon_mconnection_highlighted);

                    // INVISIBLE hides the button but keeps its space, unlike the GONE used for
                    // non-owners on the detection page.
                    mRightBtn.setVisibility(View.INVISIBLE);
                } else if (currentFragment instanceof PurchaseServiceFragment) {
                    mTitle.setText(R.string.device_medium_redeem);

                    mDeviceInfoTabImg.setImageResource(R.mipmap.icon_deviceinfo);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.icon_setting);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.icon_cash_highlighted);
                    mDeviceShareTabImg.setImageResource(R.mipmap.icon_mconnection);

                    mRightBtn.setVisibility(View.INVISIBLE);
                } else {
                    String language = FileUtils.getLanguage();
                    // A literal English title is used only for PIR type 6 when the language is
                    // "en"; every other case uses the string resource.
                    if(device.getPirType() == 6 && language.equals("en")) {
                        mTitle.setText("Settings");
                    }else {
                        mTitle.setText(R.string.interaction_setting);
                    }

                    mDeviceInfoTabImg.setImageResource(R.mipmap.icon_deviceinfo);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.icon_setting_highlighted);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.icon_cash);
                    mDeviceShareTabImg.setImageResource(R.mipmap.icon_mconnection);

                    // Non-owners get no "set to all" button on the detection page.
                    if (device.isOwner()) {
                        mRightBtn.setVisibility(View.VISIBLE);
                        mRightBtn.setText(R.string.set_to_all);
                    } else {
                        mRightBtn.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call made in onCreate.
        unregisterReceiver(deviceReceiver);
    }

    @OnClick(R.id.tv_left)
    void onLeftBtnClick() {
        finish();
    }

    @OnClick(R.id.tv_right)
    void onRightBtnClick() {
        // The device info page skips these checks
        if (!(currentFragment instanceof DeviceInfoFrag)) {

            // A status of 0 blocks saving with a toast; the value is the one DeviceReceiver last
            // copied from a broadcast.
            if (device.getStatus() == 0) {
                Toast.makeText(this, com.dravivia.doorbell.R.string.device_medium_tips2, Toast.LENGTH_LONG).show();
                return;
            }

            // Product type 6 also blocks saving, with its own toast.
            if (device.getProductType() == 6) {
                Toast.makeText(this, R.string.set_all_device_tips, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Runs the save action of the visible page by runtime type, first match winning; the share
        // and purchase pages match no branch, so a tap there does nothing.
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
        } else if (currentFragment instanceof DeviceInfoFrag) {
            ((DeviceInfoFrag) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleBostonNewTypeFrag2) {
            ((SetPIRForHumanDetectionTriangleBostonNewTypeFrag2) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleT8WNewTypeFrag) {
            ((SetPIRForHumanDetectionTriangleT8WNewTypeFrag) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag2New) {
            ((SetPIRForHumanDetectionTriangleBostonTypeFrag2New) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForHumenDetectionTriangleV55Frag) {
            ((SetPIRForHumenDetectionTriangleV55Frag) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionMonitorType6) {
            ((SetPIRForHumanDetectionMonitorType6) currentFragment).getSaveCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionMonitorType6New) {
            ((SetPIRForHumanDetectionMonitorType6New) currentFragment).getSaveCallback().save();
        }else if (currentFragment instanceof SetPIRForHumanDetectionMonitorType7) {
            ((SetPIRForHumanDetectionMonitorType7) currentFragment).getSaveCallback().save();
        }
    }

    @OnClick(R.id.rl_device_info)
    void clickDeviceInfoTab() {
        // The info page is added first, so this always pages to position 0.
        viewPager.setCurrentItem(fragments.indexOf(deviceInfoFragment), true);
    }

    @OnClick(R.id.rl_cdkey)
    void clickRedeemTab() {
        // Unlike the other tabs, redeem opens PurchaseOnlineActivity with the same device extra
        // instead of paging.
        Intent intent = new Intent(DeviceSettingActivity.this, PurchaseOnlineActivity.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    @OnClick(R.id.rl_pir_setting)
    void clickDetectionTab() {
        // This tab is visible only when detectionFragment was added, so indexOf finds a real
        // position here.
        viewPager.setCurrentItem(fragments.indexOf(detectionFragment), true);
    }

    @OnClick(R.id.rl_share_device)
    void clickShareTab() {
        viewPager.setCurrentItem(fragments.indexOf(shareFragment), true);
    }

    /**
     * Handles the two actions registered in registerActionReceiver; both match entries against the
     * shown device by udid.
     */
    class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_UPDATED)) {
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                if (devices != null && devices.size() > 0) {
                    // Scans the whole list and copies only status and product type from an entry
                    // with the same udid; other fields of device stay unchanged.
                    for (int i = 0; i < devices.size(); i++) {
                        Device temp = devices.get(i);
                        if (temp.getUdid().equals(device.getUdid())) {
                            device.setStatus(temp.getStatus());
                            device.setProductType(temp.getProductType());
                        }
                    }
                }
            }

            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                final String udid = intent.getStringExtra("udid");
                // A deletion reported for any other device is ignored.
                if (!device.getUdid().equals(udid))
                    return;

                showDeviceDeletedDialog(udid);
            }
        }
    }

    private void showDeviceDeletedDialog(final String udid) {
        // Returns early while a dialog is showing; otherwise each call builds a fresh dialog.
        if (dialog != null && dialog.isShowing())
            return;
        else
            dialog = new AlertDialog.Builder(this).create();

        // The name comes from the shared device list, searched with a probe Device that carries
        // only the udid, so a match depends on how Device.equals compares. With an empty list or
        // no match, the dialog is never shown, and the next broadcast builds another.
        if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
            Device device = new Device();
            device.setUdid(udid);
            int index = DoorbellApplication.deviceList.indexOf(device);
            if (index >= 0) {
                String deviceName = DoorbellApplication.deviceList.get(index).getName();
                dialog.setTitle(getResources().getString(R.string.delete_device_dialog_title) + deviceName);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // On confirm, broadcasts "TO_GET_UNREAD_CUSTOMER_SERVICE_MSG", dismisses,
                        // and finishes only if the udid still names the shown device.
                        sendBroadcast(new Intent("TO_GET_UNREAD_CUSTOMER_SERVICE_MSG"));
                        DeviceSettingActivity.this.dialog.dismiss();
                        if (udid.equals(DeviceSettingActivity.this.device.getUdid()))
                            finish();
                    }
                });
                // A touch outside does not dismiss the dialog, so the confirm button is the way to
                // close it by touch.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Filters for the devices-updated action and the "ACTION_DEVICE_HAS_BEEN_DELETED" action, the
     * two DeviceReceiver handles.
     */
    void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_DEVICES_UPDATED);
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        registerReceiver(deviceReceiver, filter);
    }

    /**
     * A one-method save action: onRightBtnClick calls save() on what each page's getSaveCallback()
     * returns.
     */
    public interface SaveCallback {
        public void save();
    }

    /**
     * The same save action under the name one detection page gives it.
     */
    public interface SaveSettingCallback extends SaveCallback {
    }
}

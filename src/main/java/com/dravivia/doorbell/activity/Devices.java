package com.dravivia.doorbell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.net.callback.DoorbellServerApi;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.adapter.FragmentListAdapter;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.fragment.MainMeFrag;
import com.dravivia.doorbell.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the device tab and the Me tab in a pager, the title bar's buttons, the
 * connection bar and the welcome message of a newly added device.
 */
public class Devices extends BaseActivity {

    /** Sent when a push notification about a device arrives. */
    public static final String ACTION_NOTIFY = "com.dravivia.doorbell.ACTION_NOTIFY";
    /** Sent when the user opens a push notification; the device tab then opens the preview. */
    public static final String notifyPreviewStartAction = "com.dravivia.doorbell.ACTION_NOTIFY_PREVIEW_START";

    /** The device whose preview a push notification asked for, until the device tab opens it. */
    public static String pendingUdid = "";
    public static boolean waitingHistory = false;
    public static boolean exitRequested = false;
    /** The connection bar at the bottom, shown while the command connection is down. */
    public static View bottomBar;
    public static TextView statusText;

    private static final int TAB_DEVICES = 0;
    private static final int TAB_ME = 1;

    ViewPager2 viewPager2;
    TextView navigation_service_tv;
    TextView navigation_satisfaction_tv;
    ImageView activityLogo;
    TextView activityTitle;
    TextView activityTitleTxt;
    ImageView navigation_device_image;
    ImageView navigation_me_image;
    ImageView deviceScan;
    ImageView deviceSort;
    ImageView deviceNotify;
    TextView deviceNotifyTime;
    ImageView addDeviceImg;
    RelativeLayout navigationDeviceLayout;
    RelativeLayout navigationMeLayout;
    RelativeLayout titleLayout;
    RelativeLayout mAdvertiseLayoutBG;
    RelativeLayout mAdvertiseLayout;
    TextView mWelcomeMsg;
    CheckBox mWelcomeMsgNoTipsCheckBox;
    ImageButton mWelcomeConfirm;

    private Unbinder unbinder;
    private final MainDeviceListFrag deviceListFrag = new MainDeviceListFrag();
    private final MainMeFrag meFrag = new MainMeFrag();
    private String welcomeDeviceSn;

    private final BroadcastReceiver welcomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showWelcome(intent.getStringExtra("deviceSN"), intent.getStringExtra("welcomeMsg"));
        }
    };

    /**
     * A push notification was opened: the devices' states, asked for, let the device tab open its
     * preview, once for each tap.
     */
    private final BroadcastReceiver previewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            waitingHistory = false;
            DeviceApi.sendPing();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        unbinder = ButterKnife.bind(this);
        bottomBar = findViewById(R.id.bottom_bar);
        statusText = findViewById(R.id.status_text);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(deviceListFrag);
        fragments.add(meFrag);
        viewPager2.setAdapter(new FragmentListAdapter(this, fragments));
        viewPager2.setUserInputEnabled(false);
        selectTab(TAB_DEVICES);

        ContextCompat.registerReceiver(this, welcomeReceiver, new IntentFilter("ACTION_SHOW_WELCOME_DIALOG"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, previewReceiver, new IntentFilter(notifyPreviewStartAction),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // An FCM notification's tap starts the list with its device, which opens as a vivo tap's does.
        Intent push = getIntent();
        if (savedInstanceState == null && push.getStringExtra("uuid") != null) {
            DoorbellApplication.pendingAction = push.getStringExtra("action");
            DoorbellApplication.pendingTime = Long.parseLong(push.getStringExtra("time"));
            pendingUdid = push.getStringExtra("uuid");
            previewReceiver.onReceive(this, push);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(welcomeReceiver);
        unregisterReceiver(previewReceiver);
        unbinder.unbind();
        super.onDestroy();
    }

    void bottomTabOnClick1() {
        selectTab(TAB_DEVICES);
    }

    void bottomTabOnClick4() {
        selectTab(TAB_ME);
    }

    private void selectTab(int tab) {
        viewPager2.setCurrentItem(tab, false);
        boolean devices = tab == TAB_DEVICES;
        navigation_device_image.setImageResource(devices ? R.mipmap.tab_device_selected : R.mipmap.tab_device_normal);
        navigation_me_image.setImageResource(devices ? R.mipmap.tab_me_normal : R.mipmap.tab_me_selected);
        activityTitleTxt.setText(devices ? R.string.tab_devices : R.string.tab_me);
        int buttons = devices ? View.VISIBLE : View.GONE;
        deviceScan.setVisibility(buttons);
        deviceSort.setVisibility(buttons);
        deviceNotify.setVisibility(buttons);
        addDeviceImg.setVisibility(buttons);
    }

    void devicesScan() {
        startActivity(new Intent(this, ScanQRCode.class));
    }

    void sortDevice() {
        Intent intent = new Intent(this, SortDevicesActivity.class);
        intent.putParcelableArrayListExtra(DoorbellApplication.DEVICE_LIST_EXTRA, MainDeviceListFrag.getDeviceList());
        startActivity(intent);
    }

    void devicesNotify() {
        meFrag.showNotifyMuteDialog(this, DoorbellApplication.notifyMuted);
    }

    void addDevice() {
        Intent intent = new Intent(this, AddDevicesByAr.class);
        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_TYPE, DoorbellApplication.DEVICE_TYPE_DOORBELL);
        startActivity(intent);
    }

    private void showWelcome(String sn, String message) {
        welcomeDeviceSn = sn;
        mWelcomeMsg.setText(message);
        mWelcomeMsgNoTipsCheckBox.setChecked(false);
        mAdvertiseLayoutBG.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the welcome message; with "don't show again" ticked the server stops sending it for
     * this device.
     */
    void welcomeConfirmClick() {
        mAdvertiseLayoutBG.setVisibility(View.GONE);
        if (mWelcomeMsgNoTipsCheckBox.isChecked() && welcomeDeviceSn != null) {
            DoorbellServerApi.getInstance().closeDeviceWelcome(this, welcomeDeviceSn, (code, data) -> { });
        }
    }
}

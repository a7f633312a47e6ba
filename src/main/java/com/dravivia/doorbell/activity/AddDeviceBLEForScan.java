/*
 * Drives one step of device setup: it scans for a Bluetooth LE device, connects to the first one
 * found, and then lets the user continue to either a Bluetooth configuration screen or a new-WiFi
 * screen. onCreate shows the scanning state, starts a ten-second countdown on countdownHandler
 * and, two seconds later, posts msgStartScan to stateHandler, which either scans at once or waits
 * for a BluetoothListenerReceiver broadcast before scanning. Scan and connection callbacks switch
 * the screen through stateHandler messages and set newDevice, the shared flag that next() reads to
 * pick the following activity, to which the launching intent's extras are forwarded.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.ble.BleHelper;
import com.dravivia.doorbell.ble.BleDevice;
import com.dravivia.doorbell.ble.callback.BleCallback;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.common.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.model.ChildNote;

import java.util.List;

public class AddDeviceBLEForScan extends BaseActivity {

    /**
     * Restarts the countdown and the scan once an ACTION_STATE_CHANGED broadcast reports STATE_ON;
     * every other state is ignored. It is registered only from enableBluetoothAndScan.
     */
    public class BluetoothListenerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON: //此处代表你可以设置自己状态改变后你希望App做的操作
                            // Message 21 is msgTick; clearing pending ticks before scheduling a
                            // new one keeps a single tick chain, so the countdown never runs twice
                            // as fast.
                            countdown = 10;
                            countdownHandler.removeMessages(21);
                            countdownHandler.sendEmptyMessageDelayed(21, 1000);
                            startScan();
                            break;
                    }
                    break;
            }
        }
    }
    private BluetoothListenerReceiver bluetoothReceiver;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.ble_img)
    ImageView mBleImg;
    @BindView(R.id.tv_progress)
    TextView mTVProgress;

    @BindView(R.id.open_wifi_next)
    Button openWifiNext;
    @BindView(R.id.open_wifi_scane)
    Button openWifiScane;

    @BindView(R.id.my_toolbar)
    Toolbar myToolbar;
    @BindView(R.id.ble_tips)
    TextView bleTips;

    /**
     * Values from the launching intent, kept so next() can forward them.
     */
    private String ssid;
    private String bssid;
    private String wifiPassword;
    private int deviceIndex;
    private ChildNote childNote;

    /**
     * Codes from msgScanning down to msgConnected, plus msgStartScan, go to stateHandler; msgTick
     * goes to countdownHandler. Each value must stay distinct within its handler.
     */
    final  int msgStartScan = 22;

    final int msgTick = 21;
    final int msgScanning = 20;
    final int msgBluetoothOff = 19;
    final int msgScanDone = 18;
    final int msgNoDevice = 17;
    final int msgConnected = 16;
    String deviceUid = "";
    String deviceName = "";

    /**
     * Seconds left in the scan window; each tick decrements it, and updateCountdown ends the
     * window once it drops below zero.
     */
    int countdown = 10;

    /**
     * Chooses where next() goes: true leads to AddDeviceOpenNewWiFi, false to
     * AddDeviceConfigBlutooth. It is set true on timeout, on connect failure and when scanning
     * waits on the receiver, and false while scanning and after a connection.
     */
    boolean newDevice = true;

    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgTick:
                    countdown--;
                    updateCountdown();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgStartScan:
                    enableBluetoothAndScan();
                    break;
                case msgScanning:
                    // The scanning state loads a still bitmap, unlike the other states, which load
                    // animated GIFs.
                    bleTips.setText(getResources().getString(2131821300));
                    RequestBuilder gifRequestBuilder = (RequestBuilder) Glide.with(AddDeviceBLEForScan.this)
                            .asBitmap()
                            .load(2131623956)
                            .centerCrop();
                    gifRequestBuilder.into(mBleImg);
                    break;
                case msgBluetoothOff:
                    bleTips.setText(getResources().getString(2131821088));
                    RequestBuilder gifRequestBuilder2 = (RequestBuilder) Glide.with(AddDeviceBLEForScan.this)
                            .asGif()
                            .load(2131623947)
                            .centerCrop();
                    gifRequestBuilder2.into(mBleImg);
                    mTVProgress.setVisibility(View.INVISIBLE);
                    break;
                // The scan window expired without a connection: both Next and Rescan are offered,
                // and Next will lead to the new-WiFi screen.
                case msgScanDone:
                    bleTips.setText(getResources().getString(2131821087));
                    RequestBuilder gifRequestBuilder3 = (RequestBuilder) Glide.with(AddDeviceBLEForScan.this)
                            .asGif()
                            .load(2131623952)
                            .centerCrop();
                    gifRequestBuilder3.into(mBleImg);
                    mTVProgress.setVisibility(View.INVISIBLE);
                    openWifiNext.setVisibility(View.VISIBLE);
                    openWifiScane.setVisibility(View.VISIBLE);
                    newDevice = true;
                    break;
                case msgNoDevice:
                    RequestBuilder gifRequestBuilder4 = (RequestBuilder) Glide.with(AddDeviceBLEForScan.this)
                            .asGif()
                            .load(2131623951)
                            .centerCrop();
                    gifRequestBuilder4.into(mBleImg);
                    mTVProgress.setVisibility(View.INVISIBLE);
                    break;
                // Only the tip, image and progress change here; connectDevice's callback sets the
                // buttons itself.
                case msgConnected:
                    bleTips.setText(getResources().getString(2131820676));
                    RequestBuilder gifRequestBuilder5 = (RequestBuilder) Glide.with(AddDeviceBLEForScan.this)
                            .asGif()
                            .load(2131623948)
                            .centerCrop();
                    gifRequestBuilder5.into(mBleImg);
                    mTVProgress.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    private BleDevice selectedDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131492905);
        ButterKnife.bind(this);

        btnRight.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        // next() calls setConfigMode on childNote when newDevice is true, so the CHILDNOTE_EXTRA
        // extra must be supplied.
        deviceUid = intent.getStringExtra(DoorbellApplication.EXTRA_DEVICE_UID);
        ssid = intent.getStringExtra(DoorbellApplication.EXTRA_SSID);
        bssid = intent.getStringExtra(DoorbellApplication.EXTRA_BSSID);
        wifiPassword = intent.getStringExtra(DoorbellApplication.EXTRA_WIFI_PASSWORD);
        deviceIndex = intent.getIntExtra(DoorbellApplication.EXTRA_DEVICE_INDEX, 0);
        childNote = (ChildNote)intent.getSerializableExtra("CHILDNOTE_EXTRA");
        deviceName = intent.getStringExtra(DoorbellApplication.EXTRA_DEVICE_NAME);

        title.setText(2131820653);
        // The scanning state shows at once, the first tick comes after one second and the actual
        // scan starts after two; the label reads "10s" until that first tick.
        stateHandler.sendEmptyMessage(msgScanning);
        mTVProgress.setText(countdown + "s");
        countdownHandler.sendEmptyMessageDelayed(msgTick, 1000);
        stateHandler.sendEmptyMessageDelayed(msgStartScan, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending tick and state message so no handler touches the views after
        // destruction, then stops any running scan.
        countdownHandler.removeMessages(msgTick);
        stateHandler.removeMessages(msgStartScan);
        countdownHandler.removeCallbacksAndMessages(null);
        stateHandler.removeCallbacksAndMessages(null);
        BleHelper.getInstance(this).stopScan();
        // The receiver is registered only when scanning had to wait for the STATE_ON broadcast, so
        // unregistering can fail here; that exception is ignored.
        try{
            unregisterReceiver(bluetoothReceiver);
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On success it cancels the countdown and any queued msgScanDone, so the timeout cannot
     * replace the connected state, and shows only Next. On failure it stops the countdown and
     * offers both Next, which then leads to the new-WiFi screen, and Rescan.
     */
    private void connectDevice(BleDevice selectedDevice) {
        BleHelper bleHelper = BleHelper.getInstance(this);
        bleHelper.connect(selectedDevice, new BleCallback() {
            @Override
            public void onConnected() {
                countdownHandler.removeMessages(msgTick);
                stateHandler.removeMessages(msgScanDone);
                newDevice = false;
                stateHandler.sendEmptyMessage(msgConnected);
                openWifiNext.setVisibility(View.VISIBLE);
                openWifiScane.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onConnectFailed(String message) {
                countdownHandler.removeMessages(msgTick);
                mTVProgress.setVisibility(View.INVISIBLE);
                openWifiNext.setVisibility(View.VISIBLE);
                openWifiScane.setVisibility(View.VISIBLE);
                newDevice = true;
                bleTips.setText(getResources().getString(2131820753));
            }
        });
    }


    /**
     * Marks the flow as not new, shows the countdown and scanning state and hides both buttons,
     * then drops any existing connection and scan before scanning so an earlier attempt's
     * callbacks don't overlap. Callers reset countdown and the tick messages themselves.
     */
    private void startScan() {
        newDevice = false;
        mTVProgress.setText(countdown + "s");
        mTVProgress.setVisibility(View.VISIBLE);
        stateHandler.sendEmptyMessage(msgScanning);
        openWifiNext.setVisibility(View.INVISIBLE);
        openWifiScane.setVisibility(View.INVISIBLE);
        BleHelper bleHelper = BleHelper.getInstance(this);
        bleHelper.disconnect();
        bleHelper.stopScan();
        bleHelper.scan(new BleCallback() {
            @Override
            public void onScanFinished(List<BleDevice> devices) {
                // A null or empty result leaves the screen as it is; the countdown then runs out
                // and msgScanDone offers the buttons. Only the first device is kept, as the
                // application-wide connectedBleDevice, and connected to.
                if (devices != null && devices.size() > 0) {
                    newDevice = false;
                    DoorbellApplication.connectedBleDevice = devices.get(0);
                    connectDevice(devices.get(0));
                }
            }

            @Override
            public void onDeviceScanned(BleDevice device) {
                // the first device found ends the scan
                BleHelper.getInstance(AddDeviceBLEForScan.this).stopScan();
            }
        });
    }

    private IntentFilter createStateFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * If BleManager's w() returns false, the screen shows the msgBluetoothOff state, offers Next
     * toward the new-WiFi screen, registers the state receiver and calls f(); the scan then starts
     * from the receiver on STATE_ON. Otherwise the scan starts at once.
     */
    private void enableBluetoothAndScan(){
        if (!com.clj.fastble.BleManager.getInstance().w()) {
            newDevice = true;

            mTVProgress.setVisibility(View.INVISIBLE);
            openWifiNext.setVisibility(View.VISIBLE);
            openWifiScane.setVisibility(View.INVISIBLE);
            stateHandler.sendEmptyMessage(msgBluetoothOff);
            bluetoothReceiver = new BluetoothListenerReceiver();
            registerReceiver(bluetoothReceiver, createStateFilter());
            com.clj.fastble.BleManager.getInstance().f();
        }else{
            startScan();
        }
    }

    /**
     * Starting from 10, ticks show 9s down to 0s; the eleventh tick makes countdown -1, so no
     * further tick is scheduled and msgScanDone is posted about eleven seconds after the countdown
     * began.
     */
    private void updateCountdown() {
        if (countdown >= 0) {
            mTVProgress.setText(countdown + "s");
            countdownHandler.sendEmptyMessageDelayed(msgTick, 1000);
        } else {
            stateHandler.sendEmptyMessage(msgScanDone);
        }
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    @OnClick(R.id.open_wifi_next)
    void next() {
        // ssid, deviceIndex and childNote go to either next screen; the branch adds the rest and
        // picks the target class.
        Intent intent = new Intent();
        intent.putExtra(DoorbellApplication.EXTRA_SSID, ssid);
        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_INDEX, deviceIndex);
        intent.putExtra("CHILDNOTE_EXTRA", childNote);
        if(newDevice){
            // Config mode is set to 0 and the extra put again; any AddDeviceOpenNewWiFi already on
            // ActivityStack is finished so only the new instance remains.
            childNote.setConfigMode(0);
            intent.putExtra("CHILDNOTE_EXTRA", childNote);
            ActivityStack.getInstance().finishActivity(AddDeviceOpenNewWiFi.class);
            intent.setClass(AddDeviceBLEForScan.this, AddDeviceOpenNewWiFi.class);
        }else{
            // After a connection the Bluetooth configuration screen also receives the BSSID, the
            // WiFi password and a location-authority note from AppUtils.
            intent.putExtra(DoorbellApplication.EXTRA_BSSID, bssid);
            intent.putExtra(DoorbellApplication.EXTRA_WIFI_PASSWORD, wifiPassword);
            String locationAuthorityNote = AppUtils.getLocationAuthorityNote(AddDeviceBLEForScan.this);
            intent.putExtra(DoorbellApplication.EXTRA_LOCATION_AUTHORITY_NOTE, locationAuthorityNote);
            intent.putExtra("CHILDNOTE_EXTRA", childNote);
            intent.setClass(AddDeviceBLEForScan.this, AddDeviceConfigBlutooth.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.open_wifi_scane)
    void scanBlutooth() {
        // Restarts the full ten-second window with a single tick chain, then scans again.
        countdown = 10;
        countdownHandler.removeMessages(msgTick);
        countdownHandler.sendEmptyMessageDelayed(msgTick, 1000);
        startScan();
    }
}

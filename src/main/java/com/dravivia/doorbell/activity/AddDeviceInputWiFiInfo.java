/*
 * Takes a device name and a home network, gets a setup key from the server, writes a six-line
 * payload to the device at the Wi-Fi gateway over TCP, and then counts down while waiting for the
 * add result to be broadcast. onCreate builds the network list from the last scan and registers
 * the result receiver. next() checks the input, requests the key, starts the wait and then sends,
 * in that order. The countdown and the receiver share the waiting flag and the main-thread
 * handler, and each ends in either failed() or closeSetup().
 */
package com.dravivia.doorbell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.callback.DoorbellServerApi;

import butterknife.ButterKnife;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.setup.adapter.WifiAdapter;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The access-point setup's last step, with the phone on the device's own Wi-Fi: the user names the
 * device and picks the home Wi-Fi; the app gets a key from the cloud and hands the device the same
 * six lines the QR code carries, over the device's Wi-Fi, then waits for the device to join the
 * account. When it cannot be reached or does not join in time, the fail-reason page opens.
 */
public class AddDeviceInputWiFiInfo extends BaseActivity {

    ImageButton btnLeft;
    TextView title;
    TextView mDeviceNameTV;
    TextView mWiFiNameTV;
    TextView mWiFiPswTV;
    EditText mDeviceNameEt;
    EditText mWiFiNameEt;
    EditText mWiFiPswEt;
    TextView mNext;
    LinearLayout mSettingViews;
    RelativeLayout mWaitViews;
    TextView mWaitTV;
    RecyclerView mWiFiListRV;
    ImageView mListWiFiBtn;
    ImageView mWaitImg;
    TextView mTimeTV;
    ImageButton mPswSW;

    /** The language names the device knows; others get "en". */
    private static final Map<String, String> LANGUAGES = new HashMap<>();

    static {
        // Each pair maps a Locale language code to the device's name for that language: a phone
        // set to fr_CA gives "fr", which sends "french", while "sv" has no entry and falls back to
        // "en".
        String[][] names = {{"zh", "cn"}, {"de", "german"}, {"da", "danish"}, {"nl", "dutch"}, {"fr", "french"},
                {"ja", "japanese"}, {"ko", "korean"}, {"pt", "portuguese"}, {"ru", "russian"}, {"es", "spanish"},
                {"tr", "turkish"}, {"it", "italian"}};
        for (String[] n : names) LANGUAGES.put(n[0], n[1]);
    }

    /** How long the device has to join the account once it has the Wi-Fi. */
    static final int WAIT_SECONDS = 120;

    private String deviceId, deviceName;
    /**
     * Filtered scan results shown by the adapter, filled once in onCreate.
     */
    private final List<ScanResult> networks = new ArrayList<>();
    /**
     * Runs on the main looper so tick can update views; removeCallbacksAndMessages(null) is how
     * the countdown is stopped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft;
    /**
     * True only from startWaiting until success or failed(); the receiver ignores results outside
     * that window.
     */
    private boolean waiting;

    /**
     * Runs once a second: starting at 120, the first run shows "119s" one second after the wait
     * begins, and the run that shows "0s" calls failed(), about 120 seconds in.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            mTimeTV.setText(secondsLeft + "s");
            if (secondsLeft > 0) {
                handler.postDelayed(this, 1000);
            } else {
                failed();
            }
        }
    };

    /**
     * Only err_no 0 counts as success; a missing extra reads as -1 and is treated as a failure.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!waiting) return;
            if (intent.getIntExtra("err_no", -1) == 0) {
                waiting = false;
                // Removes the pending tick so the countdown cannot later call failed() after a
                // success.
                handler.removeCallbacksAndMessages(null);
                Toast.makeText(AddDeviceInputWiFiInfo.this, R.string.add_device_succeeded, Toast.LENGTH_LONG).show();
                closeSetup();
            } else {
                failed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_input_wifi_info);
        ButterKnife.bind(this);
        title.setText(R.string.input_wifi_info);
        Intent intent = getIntent();
        deviceId = intent.getStringExtra(DoorbellApplication.KEY_DEVICE_ID);
        deviceName = intent.getStringExtra(DoorbellApplication.KEY_DEVICE_NAME);
        // Without a passed name, the field keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(deviceName)) mDeviceNameEt.setText(deviceName);
        mWaitViews.setVisibility(View.GONE);
        mWiFiListRV.setVisibility(View.GONE);

        // The home networks in reach, without the device's own.
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns the last scan's results; null is treated as an empty list.
        List<ScanResult> inReach = wifi.getScanResults();
        for (ScanResult result : inReach == null ? new ArrayList<ScanResult>() : inReach) {
            // Lowercasing with Locale.US lets the filter match any case, so "MyDoorbell" is
            // skipped; hidden networks with empty SSIDs are dropped too.
            String ssid = result.SSID == null ? "" : result.SSID.toLowerCase(Locale.US);
            if (!ssid.isEmpty() && !ssid.contains("doorbell") && !ssid.contains("batterycam")) networks.add(result);
        }
        WifiAdapter adapter = new WifiAdapter(networks);
        // Tapping a network fills in its SSID and any password that next() saved for it earlier,
        // then folds the list away.
        adapter.setDeviceCallBack(result -> {
            mWiFiNameEt.setText(result.SSID);
            mWiFiPswEt.setText(FileUtils.getWifiPassword(this, result.SSID));
            mWiFiListRV.setVisibility(View.GONE);
        });
        mWiFiListRV.setLayoutManager(new LinearLayoutManager(this));
        mWiFiListRV.setAdapter(adapter);
        // Not exported, so only broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(this, resultReceiver,
                new IntentFilter(DoorbellApplication.ACTION_ADD_DEVICE_RESULT), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onCreate.
        unregisterReceiver(resultReceiver);
    }

    void back() {
        finish();
    }

    void rightBtn() {
        finish();
    }

    void clickWiFiListDownOrUP() {
        mWiFiListRV.setVisibility(mWiFiListRV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void setInputType() {
        int visible = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        // Any input type other than the visible-password one counts as hidden, so the first tap
        // always reveals the password.
        boolean show = mWiFiPswEt.getInputType() != visible;
        mWiFiPswEt.setInputType(show ? visible : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPswSW.setImageResource(show ? R.mipmap.psw_on : R.mipmap.psw_off);
        // Puts the cursor back at the end of the text after the type change.
        mWiFiPswEt.setSelection(mWiFiPswEt.getText().length());
    }

    void next() {
        String name = mDeviceNameEt.getText().toString().trim();
        // Unlike the name and the password, the SSID is not trimmed, so a network name with edge
        // spaces is kept as typed.
        String ssid = mWiFiNameEt.getText().toString();
        String password = mWiFiPswEt.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(ssid)) {
            Toast.makeText(this, R.string.device_namepswd_cannt_empty, Toast.LENGTH_LONG).show();
            return;
        }
        // Saved before the request, so the list can refill the password next time even if this
        // setup fails.
        FileUtils.saveWifiPassword(this, ssid, password);
        LoadingDialog.show(this, R.string.loading);
        // The callback routes every view change through runOnUiThread, and it calls sendToDevice
        // directly.
        DoorbellServerApi.Companion.getInstance().getQrKey(this, name, null, null, (code, response) -> {
            String key = null;
            try {
                // A non-zero code or a missing content.qrKey leaves key null, which shows the
                // toast and sends nothing.
                if (code == 0) key = ((JSONObject) response).getJSONObject("content").getString("qrKey");
            } catch (JSONException ignored) {
            }
            if (TextUtils.isEmpty(key)) {
                runOnUiThread(() -> {
                    LoadingDialog.dismiss();
                    Toast.makeText(this, R.string.change_psw_fail, Toast.LENGTH_LONG).show();
                });
                return;
            }
            String language = LANGUAGES.get(Locale.getDefault().getLanguage().toLowerCase(Locale.US));
            // Six newline-terminated lines: for example base URL, "Home", "pw1234", the key,
            // "german", and the extra field.
            String payload = ServerConfig.apiBaseUrl + "\n" + ssid + "\n" + password + "\n" + key + "\n"
                    + (language == null ? "en" : language) + "\n" + FileUtils.getQrExtraField() + "\n";
            // The wait starts before the device is given its setup: the device may join, and its
            // result arrive, before the send returns.
            runOnUiThread(() -> {
                LoadingDialog.dismiss();
                startWaiting();
            });
            // A failed send ends the wait at once instead of letting the countdown run out.
            if (!sendToDevice(payload)) {
                runOnUiThread(this::failed);
            }
        });
    }

    /**
     * Hands the payload to the device, which answers on its own Wi-Fi at the phone's gateway, on
     * the port ServerConfig names.
     */
    private boolean sendToDevice(String payload) {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        // While the phone is on the device's Wi-Fi, its DHCP gateway is the device; 0 means there
        // is no lease and nothing is sent.
        int gateway = dhcp == null ? 0 : dhcp.gateway;
        if (gateway == 0) return false;
        String host = FileUtils.ipText(gateway);
        try (Socket socket = new Socket()) {
            // Waits at most 5000 ms to connect; try-with-resources closes the socket after the
            // flush, or after an IOException, which returns false.
            socket.connect(new InetSocketAddress(host, ServerConfig.deviceApPort), 5000);
            OutputStream out = socket.getOutputStream();
            out.write(payload.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Swaps the form for the wait view and schedules the first tick one second later.
     */
    private void startWaiting() {
        waiting = true;
        mSettingViews.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);
        mWaitViews.setVisibility(View.VISIBLE);
        secondsLeft = WAIT_SECONDS;
        mTimeTV.setText(secondsLeft + "s");
        handler.postDelayed(tick, 1000);
    }

    private void failed() {
        waiting = false;
        // Stops the countdown; this screen stays open beneath the fail-reason page, so going back
        // returns to the wait view.
        handler.removeCallbacksAndMessages(null);
        startActivity(new Intent(this, AddDeviceFailReason.class));
    }

    /** The device is on the account: every setup step closes. */
    private void closeSetup() {
        // Finishes each earlier setup screen that ActivityStack tracks, then this one, so back no
        // longer leads into setup.
        ActivityStack.getInstance().finishActivity(AddDeviceConnectWiFi.class);
        ActivityStack.getInstance().finishActivity(AddDeviceLEDBlinking.class);
        ActivityStack.getInstance().finishActivity(AddDeviceNewLEDBlinking.class);
        ActivityStack.getInstance().finishActivity(AddDeviceOpenWiFi.class);
        ActivityStack.getInstance().finishActivity(AddDeviceOpenNewWiFi.class);
        ActivityStack.getInstance().finishActivity(AddDevicesMenu.class);
        finish();
    }
}

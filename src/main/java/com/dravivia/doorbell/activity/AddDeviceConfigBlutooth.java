/*
 * Collects a device name and Wi-Fi credentials, fetches a qrKey from the server, then writes a
 * newline-separated config string to an already connected BLE device and waits for a result
 * broadcast. next() validates the input and calls requestDeviceKey(). The server reply comes back
 * to the main thread in onKeyResponse(), which calls sendConfig() to split the text into packets
 * on packetQueue and start a one-second countdown. sendHandler drains the queue one BLE write at a
 * time, and each success schedules the next write 100 ms later. countdownHandler ticks until
 * ConfigResultReceiver reports the device's result or the timer runs out and shows a retry dialog,
 * and an ACL disconnect broadcast stops the countdown and offers to leave.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.ble.BleDevice;
import com.dravivia.doorbell.ble.BleManager;
import com.dravivia.doorbell.ble.callback.BleCallback;
import com.dravivia.doorbell.model.ChildNote;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.WifiConnectHelper;
import com.dravivia.doorbell.widget.WordWrapView;

import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnFocusChangeListener so the three input fields can recolour their labels as focus
 * moves between them.
 */
public class AddDeviceConfigBlutooth extends BaseActivity implements View.OnFocusChangeListener {
    /**
     * Static, so one lock is shared by every instance of this activity; enqueuePacket holds it
     * while appending to packetQueue.
     */
    private static final Object sendLock = new Object();
    ConfigResultReceiver resultReceiver;
    AlertDialog countdownDialog;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.countdownLayout)
    LinearLayout countdownLayout;
    @BindView(R.id.et_device_name)
    EditText mDeviceNameEt;
    @BindView(R.id.tv_device_name)
    TextView mDeviceNameTV;
    @BindView(R.id.tv_next)
    TextView mNext;
    @BindView(R.id.iv_psd)
    ImageButton mPswSW;
    @BindView(R.id.ll_setting_list)
    LinearLayout mSettingViews;
    @BindView(R.id.tv_progress)
    TextView mTVProgress;
    @BindView(R.id.et_wifi_name)
    EditText mWiFiNameEt;
    @BindView(R.id.tv_wifi_name)
    TextView mWiFiNameTV;
    @BindView(R.id.et_wifi_psw)
    EditText mWiFiPswEt;
    @BindView(R.id.tv_wifi_psw)
    TextView mWiFiPswTV;
    @BindView(R.id.tv_tips_wifi)
    TextView mWiFiTips;
    @BindView(R.id.tv_wifi)
    TextView mWiFiTitle;
    @BindView(R.id.wrapview_wifi)
    WordWrapView mWordWrapView;
    @BindView(R.id.tv_main_bar_center)
    TextView title;
    /**
     * Set once in onCreate from the device locale, for example "fr" gives "french"; any language
     * not listed stays "en". It is sent as the fifth config field.
     */
    String languageCode;
    double ratio = 0.5;
    private BluetoothListenerReceiver bluetoothReceiver;
    private String deviceUid;
    private String apiKey;
    private String apiSecret;
    private String defaultWifiName;
    private int deviceType;
    private ChildNote childNote;
    /**
     * Taken from DoorbellApplication.connectedBleDevice in onCreate; while it is null,
     * sendNextPacket writes nothing and queued packets stay in the queue.
     */
    private BleDevice bleDevice = null;
    /**
     * Filled by onKeyResponse from the server reply and sent as the fourth config field.
     */
    String qrKey;
    String deviceName;
    String wifiName;
    String wifiPassword;
    /**
     * Message code for the per-second countdown tick; sendConfig also checks for a pending message
     * with this code to tell whether a configuration is already in progress.
     */
    final int countdownWhat = 21;
    /**
     * Each tick decrements before displaying, so 60 shows "59s" after the first second, and the
     * timeout branch runs when the value reaches -1, about 61 seconds after the start.
     */
    int secondsLeft = 60;
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored; removeCallbacksAndMessages elsewhere also clears
            // the hide runnable that the timeout posts on this handler.
            if (msg.what != countdownWhat) {
                return;
            }
            secondsLeft--;
            tickCountdown();
        }
    };
    /**
     * Counts consecutive write failures; it is reset to 0 after any successful write, so the retry
     * budget applies to each run of failures rather than to the whole config.
     */
    int retryCount = 0;
    /**
     * The packet most recently taken off the queue, kept so onFailure can put the same bytes back
     * at the head.
     */
    byte[] pendingPacket = null;
    /**
     * Every message, whatever its code, triggers one sendNextPacket call; the queue is drained by
     * chaining these delayed messages, not by a loop.
     */
    Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendNextPacket();
        }
    };
    /**
     * FIFO of BLE payloads of at most 62 bytes each; enqueuePacket appends and sendNextPacket
     * takes from the head.
     */
    private LinkedList<byte[]> packetQueue = new LinkedList<>();

    /**
     * Builds six device name suggestions styled alike, each of which fills the name field when
     * tapped. They are added in a different order from creation, so they appear as home, back
     * yard, office, garage, holiday, tethering.
     */
    private void addQuickTips() {
        final TextView hint1 = new TextView(this);
        hint1.setText(R.string.tethering);
        hint1.setBackgroundResource(R.drawable.round_btn_gray);
        hint1.setTextColor(Color.BLACK);
        hint1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindHintClick(hint1);

        final TextView hint2 = new TextView(this);
        hint2.setText(R.string.home);
        hint2.setBackgroundResource(R.drawable.round_btn_gray);
        hint2.setTextColor(Color.BLACK);
        hint2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindHintClick(hint2);

        final TextView hint3 = new TextView(this);
        hint3.setText(R.string.office);
        hint3.setBackgroundResource(R.drawable.round_btn_gray);
        hint3.setTextColor(Color.BLACK);
        hint3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindHintClick(hint3);

        final TextView hint4 = new TextView(this);
        hint4.setText(R.string.garage);
        hint4.setBackgroundResource(R.drawable.round_btn_gray);
        hint4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hint4.setTextColor(Color.BLACK);
        bindHintClick(hint4);

        final TextView hint5 = new TextView(this);
        hint5.setText(R.string.backYard);
        hint5.setBackgroundResource(R.drawable.round_btn_gray);
        hint5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hint5.setTextColor(Color.BLACK);
        bindHintClick(hint5);

        final TextView hint6 = new TextView(this);
        hint6.setText(R.string.holiday);
        hint6.setBackgroundResource(R.drawable.round_btn_gray);
        hint6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hint6.setTextColor(Color.BLACK);
        bindHintClick(hint6);

        mWordWrapView.addView(hint2);
        mWordWrapView.addView(hint5);
        mWordWrapView.addView(hint3);
        mWordWrapView.addView(hint4);
        mWordWrapView.addView(hint6);
        mWordWrapView.addView(hint1);
    }

    /**
     * Hides and stops the countdown tick first so the timeout path cannot open a second dialog,
     * then offers a single confirm that closes the BLE scan screen and this activity.
     */
    private void showDisconnectDialog() {
        countdownLayout.setVisibility(View.GONE);
        countdownHandler.removeMessages(countdownWhat);

        if (WifiConnectHelper.isShowing()) {
            WifiConnectHelper.dismiss();
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.device_ble_disconnected);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        ActivityStack.getInstance().finishActivity(AddDeviceBLEForScan.class);
                        finish();
                    }
                });
        dialog.show();
        // Only outside touches are blocked; the dialog stays cancelable, so the back key dismisses
        // it without running the confirm action.
        dialog.setCanceledOnTouchOutside(false);
    }

    // splits the text into packets of at most 62 bytes and queues them for sending
    private void sendChunked(String text) {
        // getBytes uses the platform default charset, UTF-8 on Android, so the 62-byte limit
        // counts encoded bytes and a multi-byte character can be split across two packets.
        byte[] data = text.getBytes();
        if (data.length > 62) {
            byte[] tmp = new byte[data.length];
            System.arraycopy(data, 0, tmp, 0, tmp.length);
            // Worked example with 150 bytes: the first pass queues bytes 0-61 and leaves 88, the
            // second queues 62-123 and leaves 26, then the loop ends and the 26-byte tail is
            // queued, three packets in all.
            int offset = 0;
            do {
                if (tmp.length <= 62) {
                    enqueuePacket(tmp);
                    sendHandler.sendEmptyMessageDelayed(0, 100L);
                    return;
                }
                byte[] chunk = new byte[62];
                System.arraycopy(tmp, 0, chunk, 0, 62);
                enqueuePacket(chunk);
                offset += 62;
                tmp = new byte[data.length - offset];
                System.arraycopy(data, offset, tmp, 0, tmp.length);
            } while (tmp.length > 62);
            enqueuePacket(tmp);
        } else {
            enqueuePacket(data);
        }
        // Starts draining after 100 ms; later packets are sent by the onSuccess chain in
        // sendNextPacket.
        sendHandler.sendEmptyMessageDelayed(0, 100L);
    }

    private void requestDeviceKey() {
        // Asks the server for a qrKey tied to the typed device name, using the key and secret
        // passed in the intent; the reply is routed through postKeyResponse.
        DoorbellServerApi.Companion.getInstance().getQrKey(this, deviceName, apiKey, apiSecret, (code, content) -> postKeyResponse(code, content));
    }

    /**
     * Result code 0 means success, and the key is read from the "qrKey" field of the nested
     * "content" object. A non-empty key starts sendConfig with the credentials stored by next().
     * An empty key or a JSON error leaves the screen idle with the loading dialog closed.
     */
    private void onKeyResponse(int apiResultCode, Object content) {
        LoadingDialog.dismiss();
        if (apiResultCode == 0) {
            try {
                JSONObject obj = ((JSONObject) content).getJSONObject("content");
                qrKey = obj.getString("qrKey");
                if (!TextUtils.isEmpty(qrKey)) {
                    LoadingDialog.dismiss();
                    sendConfig(wifiName, wifiPassword);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.fail_to_get_qr, Toast.LENGTH_LONG).show();
        }
    }

    private void postKeyResponse(int apiResultCode, Object content) {
        // runOnUiThread runs onKeyResponse on the main thread whichever thread delivers the server
        // reply, since it shows toasts and changes views.
        runOnUiThread(() -> onKeyResponse(apiResultCode, content));
    }

    /**
     * Matches ACL disconnects of any Bluetooth device; the receiver does not compare the device
     * with bleDevice.
     */
    private IntentFilter buildDisconnectFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        return filter;
    }

    /**
     * Does nothing while the countdown is running, since the config is then already queued.
     * Otherwise builds six fields, each ending in \n, in a fixed order: base URL, SSID, password,
     * qrKey, language code, extra. It then queues them for BLE and starts the countdown.
     */
    private void sendConfig(String ssid, String pswd) {
        // A countdown already running means the config is already queued.
        if (countdownHandler.hasMessages(countdownWhat)) {
            return;
        }
        //该格式的值用\n间隔，所以参数中禁止出现\n
        String dn = ServerConfig.apiBaseUrl + "\n" + ssid + "\n" + pswd + "\n" + qrKey + "\n" + languageCode + "\n" + FileUtils.getConfigExtra() + "\n";
        // For example, SSID "Home" and password "abc" give the base URL, "Home", "abc", the key,
        // the language code and the extra, each followed by \n. The countdown starts here whether
        // or not any packet is written.
        sendChunked(dn);
        countdownLayout.setVisibility(View.VISIBLE);
        countdownHandler.sendEmptyMessageDelayed(countdownWhat, 1000L);

        if (WifiConnectHelper.isShowing()) {
            WifiConnectHelper.dismiss();
        }
    }

    private void sendNextPacket() {
        // With an empty queue it returns without scheduling anything, which ends the send chain
        // until sendChunked posts again.
        if (bleDevice == null || packetQueue == null || packetQueue.size() <= 0) {
            return;
        }
        // Takes the oldest packet; each call writes one packet only.
        pendingPacket = packetQueue.remove(0);
        BleManager.getInstance(this).write(bleDevice, pendingPacket,
                new BleCallback() {
                    @Override
                    public void onSuccess() {
                        // A success clears the failure count and schedules the next packet, so
                        // packets go out one at a time, 100 ms after each successful write.
                        retryCount = 0;
                        sendHandler.sendEmptyMessageDelayed(0, 100);
                    }

                    // Once retryCount exceeds 10, the packet is not requeued and no message is
                    // scheduled, so the send chain stops with the rest of the queue in place.
                    @Override
                    public void onFailure(String error) {
                        // puts the failed packet back at the head of the queue, up to 11 retries
                        if (retryCount <= 10) {
                            retryCount++;
                            packetQueue.addFirst(pendingPacket);
                            sendHandler.sendEmptyMessageDelayed(0, 100);
                        }
                    }
                }
        );
    }

    /**
     * Copies the tapped suggestion's own text into the device name field; an empty label leaves
     * the field unchanged.
     */
    private void bindHintClick(TextView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = view.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    mDeviceNameEt.setText(str);
                }
            }
        });
    }

    /**
     * Shows the given message for either config outcome. Confirming finishes each listed
     * add-device activity and then this one; unlike the cancel path of showRetryDialog, it does
     * not check keepAddDevicePages.
     */
    private void showErrorDialog(int resId) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(resId);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        ActivityStack.getInstance().finishActivity(AddDeviceInputWiFiInfoForScan.class);
                        ActivityStack.getInstance().finishActivity(AddDeviceLEDBlinking.class);
                        ActivityStack.getInstance().finishActivity(AddDeviceOpenWiFi.class);
                        ActivityStack.getInstance().finishActivity(AddDeviceList.class);
                        ActivityStack.getInstance().finishActivity(AddDeviceOpenNewWiFi.class);
                        ActivityStack.getInstance().finishActivity(AddDeviceNewLEDBlinking.class);
                        ActivityStack.getInstance().finishActivity(AddDeviceBLEForScan.class);
                        ActivityStack.getInstance().finishActivity(AddDevicesMenu.class);
                        finish();
                    }
                });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Runs on each tick after secondsLeft is decremented: a value of 0 or more is shown and the
     * next tick is scheduled, and -1 ends the countdown.
     */
    private void tickCountdown() {
        if (secondsLeft >= 0) {
            mTVProgress.setText(secondsLeft + "s");
            countdownHandler.sendEmptyMessageDelayed(countdownWhat, 1000L);
        } else {
            // Clears every pending message and runnable on countdownHandler before the hide
            // runnable is posted, so that runnable itself survives.
            countdownHandler.removeCallbacksAndMessages(null);
            mTVProgress.setText(R.string.timeout);
            countdownHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdownLayout.setVisibility(View.GONE);
                }
            }, 1000L);
            // The retry dialog opens at once while the timeout text stays visible for one more
            // second.
            showRetryDialog();
        }
    }

    /**
     * err_no 0 shows the done message; any other value, including a missing extra read as -1,
     * shows fail_to_get_qr. In both cases the countdown stops first.
     */
    private class ConfigResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_CONFIG_RESULT)) {
                int err = intent.getIntExtra("err_no", -1);
                countdownHandler.removeCallbacksAndMessages(null);
                int resId = R.string.fail_to_get_qr;
                if (err == 0) {
                    resId = R.string.dialog_message_input_done;
                }
                showErrorDialog(resId);
            }
        }
    }

    /**
     * Any ACL disconnect opens the disconnect dialog; buildDisconnectFilter registers no other
     * action.
     */
    public class BluetoothListenerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    showDisconnectDialog();
                    break;
            }
        }
    }

    public void registerActionReceiver() {
        resultReceiver = new ConfigResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_CONFIG_RESULT);
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps are not delivered to this
        // receiver.
        ContextCompat.registerReceiver(this, resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The append is synchronized; this only queues and does not start sending.
     */
    public void enqueuePacket(byte[] pack) {
        synchronized (sendLock) {
            packetQueue.addLast(pack);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_config_bluetooth);

        // Must follow setContentView so the generated binding can find the views by id.
        ButterKnife.bind(this);
        title.setText(R.string.scan_add_device);

        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);

        Intent it = getIntent();
        deviceUid = it.getStringExtra(DoorbellApplication.EXTRA_DEVICE_UID);
        apiKey = it.getStringExtra(DoorbellApplication.EXTRA_API_KEY);
        apiSecret = it.getStringExtra(DoorbellApplication.EXTRA_API_SECRET);
        defaultWifiName = it.getStringExtra(DoorbellApplication.EXTRA_WIFI_NAME);
        deviceType = it.getIntExtra(DoorbellApplication.EXTRA_DEVICE_TYPE, 0);
        childNote = (ChildNote) it.getSerializableExtra("CHILDNOTE_EXTRA");
        bleDevice = DoorbellApplication.connectedBleDevice;

        // Type 3 needs no Wi-Fi credentials, so its fields, labels, toggle and tip are hidden, and
        // next() checks only the device name for it.
        if (deviceType == 3) {
            mWiFiPswTV.setVisibility(View.GONE);
            mWiFiNameTV.setVisibility(View.GONE);
            mWiFiPswEt.setVisibility(View.GONE);
            mWiFiNameEt.setVisibility(View.GONE);
            mPswSW.setVisibility(View.GONE);
            mWiFiTips.setVisibility(View.GONE);
        }
        // Falls back to the phone's current Wi-Fi when the intent gives no SSID, then pre-fills
        // any password saved for that SSID.
        if (TextUtils.isEmpty(defaultWifiName)) {
            defaultWifiName = FileUtils.getCurrentWifiName(this);
        }
        mWiFiNameEt.setText(defaultWifiName);
        if (!TextUtils.isEmpty(defaultWifiName)) {
            String pwd = FileUtils.getSavedWifiPassword(this, defaultWifiName);
            mWiFiPswEt.setText(pwd);
        }
        // Any non-zero type presets the name to "Camera", which the suggestion buttons or typing
        // can replace.
        if (deviceType != 0) {
            String name = "Camera";
            mDeviceNameEt.setText(name);
        }

        addQuickTips();

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Languages are compared in lower case under Locale.US; for example "ja" yields "japanese"
        // and "sv" stays "en".
        languageCode = "en";
        if (!TextUtils.isEmpty(language)) {
            if (language.toLowerCase(Locale.US).equals("zh")) {
                languageCode = "cn";
            } else if (language.toLowerCase(Locale.US).equals("de")) {
                languageCode = "german";
            } else if (language.toLowerCase(Locale.US).equals("da")) {
                languageCode = "danish";
            } else if (language.toLowerCase(Locale.US).equals("nl")) {
                languageCode = "dutch";
            } else if (language.toLowerCase(Locale.US).equals("fr")) {
                languageCode = "french";
            } else if (language.toLowerCase(Locale.US).equals("ja")) {
                languageCode = "japanese";
            } else if (language.toLowerCase(Locale.US).equals("ko")) {
                languageCode = "korean";
            } else if (language.toLowerCase(Locale.US).equals("pt")) {
                languageCode = "portuguese";
            } else if (language.toLowerCase(Locale.US).equals("ru")) {
                languageCode = "russian";
            } else if (language.toLowerCase(Locale.US).equals("es")) {
                languageCode = "spanish";
            } else if (language.toLowerCase(Locale.US).equals("tr")) {
                languageCode = "turkish";
            } else if (language.toLowerCase(Locale.US).equals("it")) {
                languageCode = "italian";
            }
        }
        registerActionReceiver();
        // Kept in a field so onDestroy can unregister it.
        registerReceiver(bluetoothReceiver = new AddDeviceConfigBlutooth.BluetoothListenerReceiver(), buildDisconnectFilter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick or hide runnable touches views after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(resultReceiver);

        // Deletes the PCM cache directory's files under the app storage dir.
        FileUtils.deleteFiles(FileUtils.getStorageDir(this) + ServerConfig.pcmCacheDir, false);

        // Releases the shared BleManager when this screen closes.
        BleManager.getInstance(this).release();
        // Any exception from unregistering the Bluetooth receiver is ignored.
        try {
            unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the focused field's label in the main blue and returns it to gray when focus leaves.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();

        switch (id) {
            case R.id.et_device_name:
                if (hasFocus) {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.colorMainBlue));
                } else {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.colorTVGray));
                }
                break;
            case R.id.et_wifi_name:
                if (hasFocus) {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.colorMainBlue));
                } else {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.colorTVGray));
                }
                break;
            case R.id.et_wifi_psw:
                if (hasFocus) {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.colorMainBlue));
                    // Focusing an empty password field fills in the password saved for the SSID
                    // currently typed.
                    if (TextUtils.isEmpty(mWiFiPswEt.getText())) {
                        String pwd = FileUtils.getSavedWifiPassword(this, mWiFiNameEt.getText().toString());
                        mWiFiPswEt.setText(pwd);
                    }
                } else {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.colorTVGray));
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    /**
     * Non-cancelable choice after a timeout. Retry restarts the 60-second countdown from a cleared
     * handler. Cancel closes the listed wizard screens unless
     * DoorbellApplication.keepAddDevicePages is set, and finishes this activity in either case.
     */
    void showRetryDialog() {
        countdownDialog = new AlertDialog.Builder(this).setTitle(R.string.configfailed)
                .setPositiveButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                countdownHandler.removeCallbacksAndMessages(null);
                                countdownLayout.setVisibility(View.VISIBLE);
                                // Reset here because tickCountdown left it at -1.
                                secondsLeft = 60;
                                mTVProgress.setText("60s");
                                countdownHandler.sendEmptyMessageDelayed(countdownWhat, 1000L);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                countdownDialog.dismiss();
                                if (!DoorbellApplication.keepAddDevicePages) {
                                    ActivityStack.getInstance().finishActivity(AddDeviceInputWiFiInfoForScan.class);
                                    ActivityStack.getInstance().finishActivity(AddDeviceLEDBlinking.class);
                                    ActivityStack.getInstance().finishActivity(AddDeviceOpenWiFi.class);
                                    ActivityStack.getInstance().finishActivity(AddDeviceList.class);
                                    ActivityStack.getInstance().finishActivity(AddDeviceOpenNewWiFi.class);
                                    ActivityStack.getInstance().finishActivity(AddDeviceNewLEDBlinking.class);
                                    ActivityStack.getInstance().finishActivity(AddDeviceBLEForScan.class);
                                    ActivityStack.getInstance().finishActivity(AddDevicesMenu.class);
                                }
                                finish();
                            }
                        })
                .setCancelable(false).create();
        countdownDialog.show();
    }

    @OnClick(R.id.tv_next)
    void next() {
        deviceName = mDeviceNameEt.getText().toString();
        wifiName = mWiFiNameEt.getText().toString();

        wifiPassword = mWiFiPswEt.getText().toString();
        int deviceType = this.deviceType;
        if (deviceType == 3) {
            if (TextUtils.isEmpty(deviceName)) {
                Toast.makeText(this, R.string.device_name_hint, Toast.LENGTH_LONG).show();
            } else {
                requestDeviceKey();
            }
        } else {
            // A blank password is allowed and sent as an empty field; a non-blank one has leading
            // and trailing whitespace trimmed.
            if (TextUtils.isEmpty(wifiPassword)) {
                wifiPassword = "";
            } else {
                wifiPassword = wifiPassword.trim();
            }
            if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(wifiName)) {
                Toast.makeText(this, R.string.device_all_hint, Toast.LENGTH_LONG).show();
            } else {
                WifiConnectHelper.showTip(this, wifiName, wifiPassword, new WifiConnectHelper.TipCallback() {
                    @Override
                    public void onConfirm() {
                        FileUtils.saveWifiPassword(AddDeviceConfigBlutooth.this, wifiName, wifiPassword);
                        requestDeviceKey();
                    }
                });
            }
        }
    }

    @OnClick(R.id.btn_right)
    void rightBtn() {
        finish();
    }

    /**
     * Any input type other than 0x91 switches to 0x91, and 0x91 switches back to 0x81. The eye
     * icon is updated to match.
     */
    @OnClick(R.id.iv_psd)
    void setInputType() {
        if (mWiFiPswEt.getInputType() != 0x91) {
            mWiFiPswEt.setInputType(0x91);
            mPswSW.setImageResource(R.drawable.psd_open);
        } else {
            mWiFiPswEt.setInputType(0x81);
            mPswSW.setImageResource(R.drawable.psd_close);
        }
        // Moves the cursor to the end of the text after the input type change.
        String text = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            mWiFiPswEt.setSelection(text.length());
        }
    }
}

/*
 * Sends a remote Wi-Fi change request for one device and follows it to a result. next validates
 * the entered SSID and calls startConnect, which creates a request id and calls
 * DeviceApi.changeNetwork. The server's first reply arrives as an ACTION_RESULT broadcast handled
 * by ConnectResultReceiver, which starts a 180-second countdown and schedules the first poll 10
 * seconds later. queryConnectResult asks DoorbellServerApi for the outcome by request id, and
 * handleConnectResult turns the reply into handler messages that repoll after 5 seconds, report
 * success or report an error. The connecting flag, requestId and countdownSeconds are shared by
 * these steps, and the handler queue orders them.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.widget.LoadingDialog;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDeviceNetworkByRemote extends BaseActivity implements View.OnFocusChangeListener {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.rl_set_WiFi)
    LinearLayout mSettingViews;
    @BindView(R.id.tv_WiFi_name)
    TextView mWiFiNameTV;
    @BindView(R.id.tv_WiFi_psw)
    TextView mWiFiPswTV;
    @BindView(R.id.et_WiFi_name)
    EditText mWiFiNameEt;
    @BindView(R.id.et_WiFi_psw)
    EditText mWiFiPswEt;
    @BindView(R.id.tv_WiFi_title)
    TextView mWiFiTitle;
    @BindView(R.id.tv_time)
    TextView mTimeTV;
    @BindView(R.id.btnNext)
    TextView mNext;
    @BindView(R.id.ib_sw_psw)
    ImageButton mPswSW;

    /**
     * Copied from the inputs in next just before startConnect sends them; a blank password is held
     * as an empty string.
     */
    String wifiName;
    String wifiPassword;
    String language;

    /**
     * uuid is the device serial from UUID_EXTRA; it names the device in the change request, the
     * saved Wi-Fi name and the timezone broadcast.
     */
    private String setupMode, setupInfo, setupParams, uuid;

    WifiManager wifiManager;
    private String currentSsid;
    /**
     * Kept so showRetryDialog can skip building a second dialog while one is still showing.
     */
    AlertDialog retryDialog;

    /**
     * Message codes for the handler below; msgError carries the server result code in msg.obj as a
     * boxed Integer.
     */
    final int msgCountdown = 0x11;
    final int msgSuccess = 0x12;
    final int msgRetry = 0x13;
    final int msgError = 0x14;

    double scale = 0.5;
    /**
     * Seconds left on the visible countdown; each msgCountdown tick subtracts one, and only the
     * retry button resets it to 180.
     */
    int countdownSeconds = 180;

    /**
     * Runs the countdown, polling and outcome steps on the queue it was created on, so they take
     * effect in the order they were posted.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("StringFormatInvalid")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgCountdown:
                    // Example: starting at 180, the first tick shows 179s, and the 180th tick
                    // shows 0s and opens the retry dialog instead of posting another tick.
                    countdownSeconds -= 1;
                    mTimeTV.setText(countdownSeconds + "s");
                    //以1秒钟为间隔，从180s递减到0s
                    if (countdownSeconds > 0) {
                        handler.sendEmptyMessageDelayed(msgCountdown, 1000);
                    } else {
                        showRetryDialog();
                    }
                    break;

                case msgSuccess:
                    // Clearing connecting lets a later request start. The SSID saved is the
                    // trimmed text of the name field, whereas wifiName was sent untrimmed.
                    connecting = false;
                    Toast.makeText(ChangeDeviceNetworkByRemote.this, R.string.connect_ok, Toast.LENGTH_LONG).show();
                    DeviceSettingsStore.saveWifiName(ChangeDeviceNetworkByRemote.this, uuid, mWiFiNameEt.getText().toString().trim());
                    //获取到新的 Wi-Fi ssid 以后，立马刷新时区信息
                    if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                        Device device = new Device();
                        device.setSn(uuid);
                        for (int i = 0; i < DoorbellApplication.deviceList.size(); i++) {
                            if (DoorbellApplication.deviceList.get(i).equals(device)) {
                                DoorbellApplication.deviceList.get(i).setTimezone(FileUtils.getTimezone());
                                //更新时区信息
                                Intent timezoneReuqestIntent = new Intent(DoorbellApplication.ACTION_TIMEZONE);
                                timezoneReuqestIntent.putExtra("timezone", FileUtils.getTimezone());
                                timezoneReuqestIntent.putExtra("sn", device.getSn());
                                sendBroadcast(timezoneReuqestIntent);
                                break;
                            }
                        }
                    }

                    // finish runs whether or not a matching device was found.
                    finish();
                    break;

                case msgRetry:
                    // Polls again after 5 seconds; this repeats for as long as the server answers
                    // 99 or the call fails, regardless of the countdown.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryConnectResult();
                        }
                    }, 5000);
                    break;

                case msgError:
                    connecting = false;
                    // Codes -5 to -9 map to fixed English messages, and any other code falls back
                    // to the err_occur string; for example, -8 shows "Wrong password".
                    int errCode = (int) msg.obj;
                    String err = getResources().getString(R.string.err_occur);
                    if (errCode == -5) {
                        err = "Connection failed";
                    } else if (errCode == -6) {
                        err = "AP not found";
                    } else if (errCode == -7) {
                        err = "Authentication failed";
                    } else if (errCode == -8) {
                        err = "Wrong password";
                    } else if (errCode == -9) {
                        err = "Get IP timeout";
                    }
                    Toast.makeText(ChangeDeviceNetworkByRemote.this, err, Toast.LENGTH_LONG).show();
                    // Drops pending ticks and polls before finishing so none of them fire after
                    // the screen closes.
                    handler.removeCallbacksAndMessages(null);
                    finish();
                    break;
            }
        }
    };
    //是否连接中
    private boolean connecting = false;

    private void startConnect() {
        // Ignores taps while a request is in flight; ConnectResultReceiver clears the flag on the
        // first reply and sets it again if the request was accepted.
        if (connecting) {
            return;
        }
        // A fresh id for each attempt ties the later polls in queryConnectResult to this request.
        requestId = FileUtils.createRequestId();
        connecting = true;
        LoadingDialog.show(this, R.string.connecting);
        DeviceApi.changeNetwork(uuid, wifiName, wifiPassword, requestId);
    }


    //请求ID
    String requestId = "";

    //通过远程配网，查询连接结果
    private void queryConnectResult() {
        DoorbellServerApi.Companion.getInstance().queryChangeNetworkResult(this, requestId, (errorCode, o) -> handleConnectResult(errorCode, o));
    }

    /**
     * An errorCode other than 0 only schedules a retry. With 0, the payload is cast to JSONObject;
     * a reply without resultCode, a JSON error or the relogin codes 10006 and 10010 post no
     * handler message, so polling stops while the countdown keeps running.
     */
    private void handleConnectResult(int errorCode, Object o) {
        if (errorCode == 0) {
            try {
                //SUCCESS
                JSONObject json = (JSONObject) o;
                if (json.has("resultCode")) {
                    int resultCode = json.getInt("resultCode");
                    if (resultCode == 0) {
                        //配网成功
                        handler.sendEmptyMessage(msgSuccess);
                    } else if (resultCode == 99) {
                        //需要重新查询配网结果
                        handler.sendEmptyMessage(msgRetry);

                    } else if (resultCode == 10006 || resultCode == 10010) {
                        //请求要求是重新登录
                        sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));

                    } else {
                        // Any other result code goes to msgError with the code boxed in obj.
                        Message msg = new Message();
                        msg.what = msgError;
                        msg.obj = resultCode;
                        handler.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            handler.sendEmptyMessage(msgRetry);
        }
    }

    /**
     * Only ACTION_RESULT reaches resultReceiver; onDestroy unregisters it.
     */
    void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_RESULT);
        registerReceiver(resultReceiver, intentFilter);
    }

    /**
     * Shown when the countdown reaches 0. Retry restarts only the countdown, sending no new
     * request or poll, and Cancel finishes the activity; setCancelable(false) means one of the two
     * buttons must be chosen.
     */
    void showRetryDialog() {
        if (retryDialog != null && retryDialog.isShowing()) return;
        retryDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.connect_fail_retry)
                .setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        countdownSeconds = 180;
                        mTimeTV.setText(countdownSeconds + "s");
                        handler.sendEmptyMessageDelayed(msgCountdown, 1000);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        retryDialog.show();
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.btnNext)
    void next() {
        // An empty SSID blocks the request with the input_ssid toast; an empty password is
        // allowed.
        wifiName = mWiFiNameEt.getText().toString();
        wifiPassword = mWiFiPswEt.getText().toString();
        if (TextUtils.isEmpty(wifiPassword)) {
            wifiPassword = "";
        }

        if (!TextUtils.isEmpty(wifiName)) {
            // Clearing focus fires onFocusChange, which returns both labels to the secondary color
            // before the request starts.
            mWiFiNameEt.clearFocus();//清除焦点
            mWiFiPswEt.clearFocus();//清除焦点
            startConnect();
        } else {
            Toast.makeText(this, R.string.input_ssid, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.rl_set_net);
        ButterKnife.bind(this);
        title.setText(R.string.tv_config_net);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);
        Intent intent = getIntent();
        setupMode = intent.getStringExtra(DoorbellApplication.EXTRA_SETUP_MODE);
        setupInfo = intent.getStringExtra(DoorbellApplication.EXTRA_SETUP_INFO);
        setupParams = intent.getStringExtra(DoorbellApplication.EXTRA_SETUP_PARAMS);
        uuid = intent.getStringExtra("UUID_EXTRA");

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Prefills the SSID field from the current connection. A quoted SSID is unwrapped, an
        // angle-bracketed one counts as unknown, and any name containing "doorbell" in any case is
        // cleared; for example, "Home" becomes Home and "Doorbell_AP" becomes empty. An SSID that
        // is neither quoted nor bracketed leaves currentSsid null.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(ssid)){
                if (ssid.startsWith("<") && ssid.endsWith(">")) {
                    //getSSID 返回<unknown ssid>
                    currentSsid = "";
                } else if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    currentSsid = TextUtils.substring(ssid, 1, ssid.length() - 1);
                }
                if (!TextUtils.isEmpty(currentSsid)) {
                    if (currentSsid.toLowerCase(Locale.US).contains("doorbell")) {
                        currentSsid = "";
                    }
                }
            }
            // When no usable name remains, the SSID of the configured network whose id equals the
            // current connection's is used, with quotes removed; this path does not apply the
            // "doorbell" check.
            if (TextUtils.isEmpty(currentSsid)) {
                int networkId = wifiInfo.getNetworkId();
                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                WifiConfiguration config;
                // The loop scans the whole list, so the last configuration with a matching id
                // wins.
                for (int i = 0; configuredNetworks != null && i < configuredNetworks.size(); i++) {
                    config = configuredNetworks.get(i);
                    if (config.networkId == networkId) {
                        currentSsid = config.SSID;
                    }
                }
                if (currentSsid != null) currentSsid = currentSsid.replace("\"", "");
            }


            // This lookup only prints the connected network's SSID to standard output; it does not
            // change currentSsid.
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info.isConnected()) {
                if (info.getExtraInfo() != null) {
                    String wifiSSID = info.getExtraInfo().replace("\"", "");
                    System.out.println("wifiSSID=" + wifiSSID);
                }
            }
        }
        mWiFiNameEt.setText(currentSsid);

        // Maps the system language code to the name kept in language, defaulting to "en" for
        // unlisted codes; for example, a German system gives "german".
        Locale locale = Locale.getDefault();
        String systemLanguage = locale.getLanguage();
        language = "en";
        if (!TextUtils.isEmpty(systemLanguage)) {

            if (systemLanguage.toLowerCase(Locale.US).equals("zh")) {
                language = "cn";
            } else if (systemLanguage.toLowerCase(Locale.US).equals("de")) {
                language = "german";
            } else if (systemLanguage.toLowerCase(Locale.US).equals("da")) {
                language = "danish";
            } else if (systemLanguage.toLowerCase(Locale.US).equals("nl")) {
                language = "dutch";
            } else if (systemLanguage.toLowerCase(Locale.US).equals("fr")) {
                language = "french";
            } else if (systemLanguage.toLowerCase(Locale.US).equals("ja")) {
                language = "japanese";
            } else if (systemLanguage.toLowerCase(Locale.US).equals("ko")) {
                language = "korean";
            } else if (systemLanguage.toLowerCase(Locale.US).equals("pt")) {
                language = "portuguese";
            } else if (systemLanguage.toLowerCase(Locale.US).equals("ru")) {
                language = "russian";
            } else if (systemLanguage.toLowerCase(Locale.US).equals("es")) {
                language = "spanish";
            } else if (systemLanguage.toLowerCase(Locale.US).equals("tr")) {
                language = "turkish";
            } else if (systemLanguage.toLowerCase(Locale.US).equals("it")) {
                language = "italian";
            }
        }

        //注册广播接受者
        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and any pending poll before the receiver is unregistered.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(resultReceiver);
        finish();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.et_WiFi_name:
                if (hasFocus) {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.blackPrimary));
                } else {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.blackViceText));
                }
                break;
            case R.id.et_WiFi_psw:
                if (hasFocus) {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.blackPrimary));
                } else {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.blackViceText));
                }
                break;
            default:
                break;
        }
    }


    /**
     * Receives the server's first answer to the change request; err_no 0 starts the countdown and
     * the first poll 10 seconds later, and any other value dismisses the loading dialog and clears
     * connecting so the request can be sent again.
     */
    class ConnectResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            LoadingDialog.dismiss();
            connecting = false;
            // The dialog and flag are cleared before parsing, so an empty result, an unparsable
            // one or one without err_no leaves the screen ready for another tap.
            if (TextUtils.isEmpty(result)) return;
            try {
                JSONObject json = new JSONObject(result);
                int resultCode = json.getInt("err_no");
                if (resultCode == 0) {
                    // On acceptance, connecting is set again so a tap on next during the wait is
                    // ignored.
                    connecting = true;
                    mTimeTV.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(msgCountdown, 1000);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryConnectResult();
                        }
                    }, 10 * 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A field initializer, so the instance exists before onCreate registers it.
     */
    ConnectResultReceiver resultReceiver = new ConnectResultReceiver();

    @OnClick(R.id.btn_right)
    void rightBtn() {
        finish();
    }

    @OnClick(R.id.ib_sw_psw)
    void setInputType() {
        // Switches between two fixed input types and swaps the eye icon to match, then puts the
        // cursor back at the end of any entered text.
        if (mWiFiPswEt.getInputType() != 0x00000091) {
            mWiFiPswEt.setInputType(0x00000091);
            mPswSW.setImageResource(R.mipmap.psd_off);
        } else {
            mWiFiPswEt.setInputType(0x00000081);
            mPswSW.setImageResource(R.mipmap.psd_on);
        }
        String pwdStr = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(pwdStr)) mWiFiPswEt.setSelection(pwdStr.length());
    }
}

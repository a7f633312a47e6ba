/*
 * Collects a device name, Wi-Fi name and password under fixed device ids and mode 2, asks
 * DoorbellServerApi for a qrKey, and opens QRCodeToDoorbell with the newline-separated setup
 * payload. onCreate() restores the last Wi-Fi name and password from PrefsUtils, and next() writes
 * them back before validating the input and calling requestQrKey(). onQrKeyResult() moves the
 * reply onto the UI thread, where handleQrKeyResponse() stores qrKey and calls
 * startConfigActivity(). This path has no confirmation dialog, no password trimming and no
 * per-network password lookup.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.LoadingDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceInputWiFiInfoForScanForTest extends BaseActivity implements View.OnFocusChangeListener {

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.btn_Left)
    ImageButton btnLeft;

    @BindView(R.id.device_name_tv)
    TextView mDeviceNameTV;

    @BindView(R.id.wifi_name_tv)
    TextView mWiFiNameTV;

    @BindView(R.id.wifi_password_tv)
    TextView mWiFiPswTV;

    @BindView(R.id.device_name_et)
    EditText mDeviceNameEt;

    @BindView(R.id.wifi_name_et)
    EditText mWiFiNameEt;

    @BindView(R.id.wifi_password_et)
    EditText mWiFiPswEt;

    @BindView(R.id.next)
    TextView mNext;

    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;

    @BindView(R.id.wifi_title)
    TextView mWiFiTitle;

    private int mode;

    double ratio = 0.5;
    /**
     * Set by next() and read again when the asynchronous reply arrives.
     */
    String qrKey, deviceName, wifiName, wifiPassword;
    private String deviceId, productCode, deviceModel;
    private String savedWifiName;
    String languageCode;

    /**
     * The callback may arrive off the UI thread, so it goes through onQrKeyResult().
     */
    private void requestQrKey() {
        DoorbellServerApi.Companion.getInstance().getQrKey(this, deviceName, productCode, deviceModel, (code, response) -> onQrKeyResult(code, response));
    }

    /**
     * A code of 0 with a non-empty qrKey opens the next screen. An empty key or a JSONException
     * keeps the user here with the dialog closed, and any other code shows change_psw_fail.
     */
    private void handleQrKeyResponse(int code, Object response) {
        LoadingDialog.dismiss();
        if (code == 0) {
            try {
                qrKey = ((JSONObject) response).getJSONObject("content").getString("qrKey");
                if (!TextUtils.isEmpty(qrKey)) {
                    LoadingDialog.dismiss();
                    startConfigActivity(wifiName, wifiPassword);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.change_psw_fail, Toast.LENGTH_LONG).show();
        }
    }

    private void onQrKeyResult(int code, Object response) {
        AddDeviceInputWiFiInfoForScanForTest.this.runOnUiThread(() -> handleQrKeyResponse(code, response));
    }

    /**
     * Always opens QRCodeToDoorbell. Unlike the scan screen, it adds no source-type or
     * CHILDNOTE_EXTRA extra.
     */
    private void startConfigActivity(String wifi_name, String wifi_password) {
        Intent intent = new Intent(this, QRCodeToDoorbell.class);

        // Configuration payload, one field per line
        String extras = ServerConfig.apiBaseUrl + "\n" + wifi_name + "\n"
                + wifi_password + "\n"
                + qrKey + "\n" + languageCode + "\n"+FileUtils.getQrExtraField()+"\n";
        intent.putExtra(DoorbellApplication.EXTRA_QR_CONTENT, extras);


        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_NAME, deviceName);
        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(DoorbellApplication.EXTRA_MODE, mode);
        startActivity(intent);
    }

    @OnClick(R.id.btn_Left)
    void back() {
        finish();
    }

    @OnClick(R.id.next)
    void next() {
        deviceName = mDeviceNameEt.getText().toString();
        wifiName = mWiFiNameEt.getText().toString();
        wifiPassword = mWiFiPswEt.getText().toString();

        // An empty password is stored and sent as an empty string. Any other password is used
        // exactly as typed, spaces included.
        if (TextUtils.isEmpty(wifiPassword)) {
            wifiPassword = "";
        }
        // Saved before the empty-field check, so even a rejected attempt is restored the next time
        // the screen opens.
        PrefsUtils.putString(this, "FOR_TEST_WIFI_PWD", wifiPassword);
        PrefsUtils.putString(this, "FOR_TEST_WIFI_NAME", wifiName);
        // With both fields filled, the request goes out at once, with no confirmation step.
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(wifiName)) {
            Toast.makeText(this, R.string.device_namepswd_cannt_empty, Toast.LENGTH_LONG).show();
        } else {
            requestQrKey();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_input_wifi_info_for_scan_for_test);
        ButterKnife.bind(this);
        title.setText(R.string.input_wifi_info);

        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);
        // Both values default to an empty string on first use.
        mWiFiPswEt.setText(PrefsUtils.getString(this, "FOR_TEST_WIFI_PWD",""));
        savedWifiName = PrefsUtils.getString(this, "FOR_TEST_WIFI_NAME","");
        mWiFiNameEt.setText(savedWifiName);


        // Fixed identifiers and mode. productCode and deviceModel go to getQrKey(), and deviceId
        // and mode go to the next screen.
        deviceId = DoorbellApplication.DEFAULT_DEVICE_ID;
        productCode = "0.0";
        deviceModel = "0.0";
        mode = 2;
        mDeviceNameEt.setText("Battery Camera");

        // Language name passed to the device in the configuration payload
        String lcl = java.util.Locale.getDefault().getLanguage();
        // Stays en unless the lower-cased default language matches one of the listed codes; for
        // example, ja gives japanese.
        languageCode = "en";
        if (!TextUtils.isEmpty(lcl)) {
            if (lcl.toLowerCase(Locale.US).equals("zh")) {
                languageCode = "cn";
            } else if (lcl.toLowerCase(Locale.US).equals("de")) {
                languageCode = "german";
            } else if (lcl.toLowerCase(Locale.US).equals("da")) {
                languageCode = "danish";
            } else if (lcl.toLowerCase(Locale.US).equals("nl")) {
                languageCode = "dutch";
            } else if (lcl.toLowerCase(Locale.US).equals("fr")) {
                languageCode = "french";
            } else if (lcl.toLowerCase(Locale.US).equals("ja")) {
                languageCode = "japanese";
            } else if (lcl.toLowerCase(Locale.US).equals("ko")) {
                languageCode = "korean";
            } else if (lcl.toLowerCase(Locale.US).equals("pt")) {
                languageCode = "portuguese";
            } else if (lcl.toLowerCase(Locale.US).equals("ru")) {
                languageCode = "russian";
            } else if (lcl.toLowerCase(Locale.US).equals("es")) {
                languageCode = "spanish";
            } else if (lcl.toLowerCase(Locale.US).equals("tr")) {
                languageCode = "turkish";
            } else if (lcl.toLowerCase(Locale.US).equals("it")) {
                languageCode = "italian";
            }
        }
    }

    /**
     * Only recolors the labels. Unlike the scan screen, focusing the password field does not
     * reload a stored password.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.device_name_et:
                if (b) {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.white_translucent));
                }
                break;
            case R.id.wifi_name_et:
                if (b) {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.white_translucent));
                }
                break;
            case R.id.wifi_password_et:
                if (b) {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.white_translucent));
                }
                break;
        }
    }

    @OnClick(R.id.btn_right)
    void rightBtn() {
        finish();
    }

    /**
     * Toggles between visible and hidden password input; there is no icon to swap here. Any type
     * other than the exact visible-password pair switches the field to visible.
     */
    @OnClick(R.id.psw)
    void setInputType() {
        if (mWiFiPswEt.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Puts the cursor back at the end of the text after the type change. This is skipped when
        // the field is empty.
        String pwd = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(pwd)) {
            mWiFiPswEt.setSelection(pwd.length());
        }
    }

}

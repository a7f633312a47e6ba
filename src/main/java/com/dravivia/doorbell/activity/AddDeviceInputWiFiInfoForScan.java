/*
 * Collects a device name and, outside mode 3, the Wi-Fi name and password for a new device, asks
 * DoorbellServerApi for a qrKey, and hands everything to the next setup screen. next() reads the
 * three input fields into shared fields. Outside mode 3 it trims the password and checks that the
 * name fields are set, and only after the WifiConnectHelper dialog is confirmed does it save the
 * password and call requestQrKey(). onQrKeyResult() moves the server reply onto the UI thread, and
 * handleQrKeyResponse() stores qrKey and calls startConfigActivity(), which picks
 * BluetoothToDoorbell or QRCodeToDoorbell and packs the newline-separated payload. onCreate() must
 * run first, because it fills the ids, mode, deviceInfo and languageCode that the later steps
 * read.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.dravivia.doorbell.model.ChildNote;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.WifiConnectHelper;
import com.dravivia.doorbell.widget.WordWrapView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own focus listener for the three input fields, so focus changes on any of them go to
 * onFocusChange().
 */
public class AddDeviceInputWiFiInfoForScan extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * Read from the launching Intent in onCreate(). productCode and deviceModel are sent to
     * getQrKey(), and deviceId is passed on to the next screen.
     */
    private String deviceId, productCode, deviceModel;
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
    @BindView(R.id.wifi_tips)
    TextView mWiFiTips;
    @BindView(R.id.word_wrapview)
    WordWrapView mWordWrapView;
    @BindView(R.id.psw)
    ImageButton mPswSW;
    /**
     * Wi-Fi name whose stored password the password field currently shows. onCreate() sets it from
     * the Intent or the phone's current network, and onFocusChange() moves it forward when the
     * name is edited.
     */
    private String savedWifiName;
    /**
     * Setup mode from the Intent, 0 when the extra is absent. Mode 3 hides the Wi-Fi inputs and
     * skips their checks, and any non-zero mode pre-fills the device name.
     */
    private int mode;
    /**
     * May be null. When present, its pair mode chooses the next screen, its device model can
     * change the title, and it is passed on under CHILDNOTE_EXTRA.
     */
    private ChildNote deviceInfo;


    double ratio = 0.5;

    /**
     * Filled by next() and read again when the asynchronous server reply arrives, so they hold the
     * values from the most recent click.
     */
    String qrKey, deviceName, wifiName, wifiPassword;
    String  languageCode;

    /**
     * Adds six preset room names to the word-wrap view, each styled the same way and wired to fill
     * the device name field. The display order follows the addView calls, not the creation order:
     * bedroom, living room, garage, garden, bathroom, kitchen.
     */
    private void addSuggestionViews() {
        TextView textView = new TextView(this);
        textView.setText(R.string.kitchen);
        textView.setBackgroundResource(R.drawable.item_background_tv);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindSuggestionClick(textView);
        TextView textView2 = new TextView(this);
        textView2.setText(R.string.bedroom);
        textView2.setBackgroundResource(R.drawable.item_background_tv);
        textView2.setTextColor(Color.BLACK);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindSuggestionClick(textView2);
        TextView textView3 = new TextView(this);
        textView3.setText(R.string.garage);
        textView3.setBackgroundResource(R.drawable.item_background_tv);
        textView3.setTextColor(Color.BLACK);
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindSuggestionClick(textView3);
        TextView textView4 = new TextView(this);
        textView4.setText(R.string.garden);
        textView4.setBackgroundResource(R.drawable.item_background_tv);
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView4.setTextColor(Color.BLACK);
        bindSuggestionClick(textView4);
        TextView textView5 = new TextView(this);
        textView5.setText(R.string.livingroom);
        textView5.setBackgroundResource(R.drawable.item_background_tv);
        textView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView5.setTextColor(Color.BLACK);
        bindSuggestionClick(textView5);
        TextView textView6 = new TextView(this);
        textView6.setText(R.string.bathroom);
        textView6.setBackgroundResource(R.drawable.item_background_tv);
        textView6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView6.setTextColor(Color.BLACK);
        bindSuggestionClick(textView6);
        mWordWrapView.addView(textView2);
        mWordWrapView.addView(textView5);
        mWordWrapView.addView(textView3);
        mWordWrapView.addView(textView4);
        mWordWrapView.addView(textView6);
        mWordWrapView.addView(textView);
    }

    /**
     * Sends the device name, product code and model. The reply comes back through onQrKeyResult(),
     * possibly off the UI thread, so nothing here touches views.
     */
    private void requestQrKey() {
        DoorbellServerApi.Companion.getInstance().getQrKey(this, deviceName, productCode, deviceModel, (code, response) -> onQrKeyResult(code, response));
    }

    /**
     * Runs on the UI thread. A code of 0 with a non-empty qrKey moves on to the next screen. An
     * empty qrKey, or a JSONException from a missing content or qrKey entry, leaves the user here
     * with the loading dialog closed. Any other code shows the change_psw_fail message.
     */
    private void handleQrKeyResponse(int code, Object response) {
        LoadingDialog.dismiss();
        if (code == 0) {
            try {
                // Expects a reply shaped like content.qrKey, and on code 0 it treats the response
                // as a JSONObject.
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

    /**
     * Moves the result to the UI thread, because handleQrKeyResponse() shows toasts and starts an
     * activity.
     */
    private void onQrKeyResult(int code, Object response) {
        AddDeviceInputWiFiInfoForScan.this.runOnUiThread(() -> handleQrKeyResponse(code, response));
    }

    /**
     * Pair mode 1 on deviceInfo leads to BluetoothToDoorbell. A null deviceInfo or any other pair
     * mode leads to QRCodeToDoorbell.
     */
    private void startConfigActivity(String wifi_name, String wifi_password) {
        Intent intent;
        if (deviceInfo != null && deviceInfo.getPairMode() == 1) {
            intent = new Intent(this, BluetoothToDoorbell.class);
        } else {
            intent = new Intent(this, QRCodeToDoorbell.class);
        }

        // Configuration payload, one field per line
        String extras = ServerConfig.apiBaseUrl + "\n" + wifi_name + "\n"
                + wifi_password + "\n"
                + qrKey + "\n" + languageCode + "\n"+ FileUtils.getQrExtraField()+"\n";

        // Example: base URL U, Wi-Fi Home, password abc, qrKey K, language german and extra field
        // X give the six lines U, Home, abc, K, german and X, each followed by a newline.
        intent.putExtra(DoorbellApplication.EXTRA_QR_CONTENT, extras);
        // The source type is the QR-code value even when the Bluetooth screen is the target.
        intent.putExtra(DoorbellApplication.EXTRA_SOURCE_TYPE, DoorbellApplication.SOURCE_TYPE_QR_CODE);


        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_NAME, deviceName);
        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(DoorbellApplication.EXTRA_MODE, mode);
        intent.putExtra("CHILDNOTE_EXTRA", deviceInfo);
        startActivity(intent);
        // Closes the Wi-Fi confirmation dialog opened by next() if it is still showing; in mode 3
        // that dialog was never opened.
        if (WifiConnectHelper.isShowing()) {
            WifiConnectHelper.dismiss();
        }
    }

    /**
     * Copies the tapped chip's text into the device name field. Empty text leaves the field
     * unchanged.
     */
    private void bindSuggestionClick(final TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceName = textView.getText().toString();
                if (!TextUtils.isEmpty(deviceName)) {
                    mDeviceNameEt.setText(deviceName);
                }
            }
        });
    }

    @OnClick(R.id.btn_Left)
    void back() {
        finish();
    }

    /**
     * Validates the input and starts the qrKey request. No request is sent while a required field
     * is empty.
     */
    @OnClick(R.id.next)
    void next() {
        deviceName = mDeviceNameEt.getText().toString();
        wifiName = mWiFiNameEt.getText().toString();
        wifiPassword = mWiFiPswEt.getText().toString();

        // Only the device name is required in mode 3. The hidden Wi-Fi fields are still read
        // above, keep whatever onCreate() put in them, and are not trimmed.
        if (mode == 3) {
            if (TextUtils.isEmpty(deviceName)) {
                Toast.makeText(this, R.string.life_style_be_cannt_empyt, Toast.LENGTH_LONG).show();
            } else {
                requestQrKey();
            }
        } else {
            // Example: a password of two spaces is not empty, so it is trimmed to an empty string,
            // and " abc " becomes "abc".
            if (TextUtils.isEmpty(wifiPassword)) {
                wifiPassword = "";
            } else {
                wifiPassword = wifiPassword.trim();
            }

            if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(wifiName)) {
                Toast.makeText(this, R.string.device_namepswd_cannt_empty, Toast.LENGTH_LONG).show();
            } else {
                // The password is stored under this Wi-Fi name, and the request is sent, only from
                // onConfirm().
                WifiConnectHelper.show(this, wifiName, wifiPassword, new WifiConnectHelper.TipCallback() {
                    @Override
                    public void onConfirm() {
                        FileUtils.saveWifiPassword(AddDeviceInputWiFiInfoForScan.this, wifiName, wifiPassword);
                        requestQrKey();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status bar icons, for use over a light status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_input_wifi_info_for_scan);
        // Must run before any bound view is used below, because those fields stay null until it
        // does.
        ButterKnife.bind(this);
        title.setText(R.string.input_wifi_info);

        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);

        Intent intent = getIntent();
        deviceId = intent.getStringExtra(DoorbellApplication.EXTRA_DEVICE_ID);
        productCode = intent.getStringExtra(DoorbellApplication.EXTRA_PRODUCT_CODE);
        deviceModel = intent.getStringExtra(DoorbellApplication.EXTRA_DEVICE_MODEL);
        savedWifiName = intent.getStringExtra(DoorbellApplication.EXTRA_WIFI_NAME);
        mode = intent.getIntExtra(DoorbellApplication.EXTRA_MODE, 0);
        deviceInfo = (ChildNote) intent.getSerializableExtra("CHILDNOTE_EXTRA");
        // Mode 3 asks for the device name only, no Wi-Fi credentials
        if (mode == 3) {
            mWiFiPswTV.setVisibility(View.GONE);
            mWiFiNameTV.setVisibility(View.GONE);
            mWiFiPswEt.setVisibility(View.GONE);
            mWiFiNameEt.setVisibility(View.GONE);
            mPswSW.setVisibility(View.GONE);
            mWiFiTips.setVisibility(View.GONE);
        }
        // The B1 model gets its own title. The null checks let a missing deviceInfo or model keep
        // the default title.
        if (deviceInfo != null && deviceInfo.getDeviceModel() != null && deviceInfo.getDeviceModel().equals("B1")) {
            title.setText(R.string.input_b1_wifi_info);
        }
        // Falls back to the network the phone is on when the Intent gives no Wi-Fi name.
        if (TextUtils.isEmpty(savedWifiName)) {
            savedWifiName = FileUtils.getCurrentWifiName(this);
        }
        mWiFiNameEt.setText(savedWifiName);
        // Pre-fills the password stored for that name. The password field is left untouched when
        // there is no name.
        if (!TextUtils.isEmpty(savedWifiName)) {
            String psw = FileUtils.getWifiPassword(this, savedWifiName);
            mWiFiPswEt.setText(psw);
        }
        // Mode 0 leaves the device name empty, for the user to type it or pick a chip.
        if (mode != 0) {
            mDeviceNameEt.setText("Camera");
        }


        addSuggestionViews();
        // Language name passed to the device in the configuration payload
        String lcl = java.util.Locale.getDefault().getLanguage();
        // Stays en when the locale's language is empty or not in the list, so sv gives en. The
        // match ignores case, so de gives german.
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
     * Turns the label of the focused field white and back to white_translucent when focus leaves.
     * Views other than the three inputs are ignored.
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
                    // When this field gains focus after the Wi-Fi name has changed, its text is
                    // replaced by the value stored for the new name. Edits made for the same name
                    // are kept.
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.white));
                    String currentName = mWiFiNameEt.getText().toString();
                    if (!TextUtils.equals(currentName, savedWifiName)) {
                        savedWifiName = currentName;
                        String psw = FileUtils.getWifiPassword(this, currentName);
                        mWiFiPswEt.setText(psw);
                    }
                } else {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.white_translucent));
                }
                break;
        }
    }

    /**
     * The right title-bar button also just closes the screen.
     */
    @OnClick(R.id.btn_right)
    void rightBtn() {
        finish();
    }

    /**
     * Toggles between visible and hidden password input and swaps the eye icon. Any input type
     * other than the exact visible-password pair counts as hidden, so the first tap shows the
     * text.
     */
    @OnClick(R.id.psw)
    void setInputType() {
        if (mWiFiPswEt.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        // Puts the cursor back at the end of the text after the input type changes. This is
        // skipped when the field is empty.
        String pwd = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(pwd)) {
            mWiFiPswEt.setSelection(pwd.length());
        }
    }

}

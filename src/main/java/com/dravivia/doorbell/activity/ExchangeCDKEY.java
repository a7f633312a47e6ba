package com.dravivia.doorbell.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.widget.LoadingDialog;

import org.json.JSONObject;

import java.util.Locale;

import app.net.callback.DoorbellServerApi;

/**
 * Redeems a code (a CDKEY, as support hands one out in the chat) for the device (DEVICE_EXTRA),
 * with the server's redeem call the chat uses: a code is 12 characters once its spaces are gone
 * and is sent upper-cased. The server's resultCode says what came of it: 0 redeemed, 10006 or
 * 10100 no such code, 10079 or 10203 already redeemed.
 */
public class ExchangeCDKEY extends BaseActivity {

    Device device;
    EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_cdkey);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");

        ((TextView) findViewById(R.id.activity_title)).setText(R.string.exchange_cdkey_title);
        findViewById(R.id.btn_left).setOnClickListener(v -> finish());
        codeEdit = findViewById(R.id.cdkey_et);
        findViewById(R.id.btn_exchange).setOnClickListener(v -> exchange());
    }

    void exchange() {
        String code = codeEdit.getText().toString().replace(" ", "");
        if (code.length() != 12) {
            Toast.makeText(this, R.string.string_prompt_code_no_found, Toast.LENGTH_LONG).show();
            return;
        }
        LoadingDialog.show(this, R.string.string__processing);
        DoorbellServerApi.getInstance().redeemCode(this, code.toUpperCase(Locale.US), device.getSn(),
                (what, result) -> runOnUiThread(() -> onExchanged(what, result)));
    }

    private void onExchanged(int what, Object result) {
        LoadingDialog.dismiss();
        int prompt = R.string.string_prompt_account_error;
        if (what == 0 && result instanceof JSONObject) {
            switch (((JSONObject) result).optInt("resultCode", -1)) {
                case 0:
                    prompt = R.string.talk_prompt_redeem_success;
                    break;
                case 10006:
                case 10100:
                    prompt = R.string.string_prompt_code_no_found;
                    break;
                case 10079:
                case 10203:
                    prompt = R.string.string_prompt_code_already_redeemed;
                    break;
            }
        }
        Toast.makeText(this, prompt, Toast.LENGTH_LONG).show();
        if (prompt == R.string.talk_prompt_redeem_success) {
            finish();
        }
    }
}

/*
 * Shares the device passed in DEVICE_EXTRA with another account, identified by email address.
 * startShare checks the typed address, refuses the signed-in user's own address, shows a loading
 * dialog and calls DoorbellServerApi.shareDevice. dispatchShareResponse moves the callback onto
 * the UI thread, where handleShareResponse picks a toast message from the result. On success the
 * dialog stays up for three seconds and then the screen closes. On other result codes the dialog
 * is dismissed at once, and two session codes also broadcast TO_RELOGIN_ACTION.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.ShareEmail;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDeviceByEmail extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.edittext_share_by_email)
    EditText mEDEmail;
    @BindView(R.id.btn_right)
    Button btnRight;

    List<ShareEmail> shareMembers = new ArrayList<>();

    Device device;
    /**
     * i is the call status: anything but 0 gives the generic failure toast. With i equal to 0, o
     * is read as a JSONObject, and resultCode stays -1 when the key is absent, which also ends on
     * the generic message.
     */
    private void handleShareResponse(int i, Object o) {
        int megId = 2131821083;
        if (i == 0) {
            int resultCode = -1;
            try {
                JSONObject jsonObject = ((JSONObject) o);
                if (jsonObject.has("resultCode"))
                    resultCode = jsonObject.getInt("resultCode");
                if (resultCode == 0) {
                    megId = 2131821328;
                    // Posting on btnRight runs the delayed dismiss and close on the main thread,
                    // while the success toast below shows in the meantime.
                    btnRight.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            back();
                        }
                    }, 3000);
                } else {
                    LoadingDialog.dismiss();
                    if (resultCode == 10031) {
                        megId = 2131821170;
                    } else if (resultCode == 10024) {
                        megId = 2131820846;
                    } else if (resultCode == 10006 || resultCode == 10010) {
                        megId = 2131821314;
                        //跳转到登录界面
                        Intent intent = new Intent();
                        intent.setAction("TO_RELOGIN_ACTION");
                        sendBroadcast(intent);
                    }
                }
                Toast.makeText(ShareDeviceByEmail.this, megId, Toast.LENGTH_LONG).show();
            } catch (JSONException e) {

            }
        } else {
            LoadingDialog.dismiss();
            Toast.makeText(ShareDeviceByEmail.this, 2131821083, Toast.LENGTH_LONG).show();
        }
    }

    private void dispatchShareResponse(int i, Object o) {
        // handleShareResponse touches the dialog and shows toasts, so it is run on the UI thread
        // whatever thread the server callback arrives on.
        runOnUiThread(() -> {
            handleShareResponse(i, o);
        });
    }

    private void sendShareRequest(String str) {
        DoorbellServerApi.Companion.getInstance().shareDevice(this, device.getDeviceId(), str, (i, o) -> {
            dispatchShareResponse(i, o);
        });
    }

    @OnClick(R.id.btn_left)
    void back() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131492926);
        ButterKnife.bind(this);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        title.setText(2131820871);
        btnRight.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.btn_share_by_email)
    void startShare() {
        // Empty and malformed addresses get the same toast. Typing the address stored under
        // login_username shows the same message that result code 10031 gets, and no request is
        // sent.
        String email = mEDEmail.getText().toString().trim();
        if (!TextUtils.isEmpty(email)) {
            if (FileUtils.isValidEmail(email)) {
                String userEmail = PrefsUtils.getString(this,"login_username","");
                if (!TextUtils.isEmpty(userEmail) && email.equals(userEmail)){
                    Toast.makeText(ShareDeviceByEmail.this,2131821170, Toast.LENGTH_LONG).show();
                    return;
                }
                LoadingDialog.show(this, 2131820972);
                sendShareRequest(email);
            } else {
                Toast.makeText(ShareDeviceByEmail.this, 2131820587, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(ShareDeviceByEmail.this, 2131820587, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Screen for changing a password with the old one. submit checks the email, that both new entries
 * match, and that new and old passwords are 5 to 16 characters, then shows a loading dialog and
 * sends the change request. The server callback goes through handleChangeResult on the main
 * thread, which dismisses the dialog and acts on resultCode. When onCreate received a non-empty
 * username extra, the email field is locked to it and a successful change clears the stored
 * session values and returns to login; otherwise success just closes the screen. Three eye buttons
 * each toggle the visibility of one password field.
 */
package com.dravivia.doorbell.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassword extends BaseActivity {
    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.login_email_et)
    EditText mEmail;
    @BindView(R.id.mOldPSW)
    EditText mOldPSW;
    @BindView(R.id.mNewPSW)
    EditText mNewPSW1;
    @BindView(R.id.mNewPSW2)
    EditText mNewPSW2;

    @BindView(R.id.pswSW1)
    ImageButton mPswSW1;
    @BindView(R.id.pswSW2)
    ImageButton mPswSW2;
    @BindView(R.id.pswSW3)
    ImageButton mPswSW3;

    @BindView(R.id.mImgTitle)
    ImageView mImgTitle;

    /**
     * Filled from the username intent extra; when non-empty, success takes the login path instead
     * of just closing the screen.
     */
    String username;

    @OnClick void back() {
        finish();
    }

    /**
     * Written by handleChangeResult for the latest reply; resultCode is set back to -1 before each
     * parse, so a reply without it counts as failure.
     */
    int resultCode = -1;
    String message = "";

    /**
     * status 0 means the request completed, and result is then cast to a JSONObject. resultCode 0
     * succeeds, 10005 shows wrong_password and every other value shows reset_failure. A non-zero
     * status shows network_exception, and a JSONException is only printed.
     */
    private void handleChangeResult(final int status, final Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                if (status == 0) {
                    try {
                        JSONObject jo = (JSONObject) result;
                        resultCode = -1;
                        if (jo.has("resultCode")) {
                            resultCode = jo.getInt("resultCode");
                        }
                        if (jo.has("msg")) {
                            message = jo.getString("msg");
                        }
                        if (resultCode == 0) {
                            Toast.makeText(ModifyPassword.this, R.string.reset_success, Toast.LENGTH_LONG).show();
                            if (!TextUtils.isEmpty(username)) {
                                // Empties the session_id and MASTER preferences before
                                // ActivityStack returns to the login screen.
                                PrefsUtils.putString(ModifyPassword.this, "session_id", "");
                                PrefsUtils.putString(ModifyPassword.this, "MASTER", "");
                                ActivityStack.getInstance().backToLogin(ModifyPassword.this);
                            } else finish();
                        } else if (resultCode == 10005) {
                            Toast.makeText(ModifyPassword.this, R.string.wrong_password, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ModifyPassword.this, R.string.reset_failure, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ModifyPassword.this, R.string.network_exception, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void requestChangePassword(String mail, final String oldPwdStr, final String newPwdStr) {
        // The callback is not assumed to be on the main thread; handleChangeResult posts back to
        // it.
        DoorbellServerApi.Companion.getInstance().changePassword(this, mail, oldPwdStr, newPwdStr, (status, result) -> {
            handleChangeResult(status, result);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light status bar icons are set before the layout and kept by the OR below, which also
        // lets the layout draw under the transparent bar; hence the back button's top margin.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_modify_password);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
        lp1.topMargin = DoorbellApplication.statusBarHeight;
        btnLeft.setLayoutParams(lp1);
        btnLeft.setVisibility(View.VISIBLE);
        mImgTitle.setImageResource(DoorbellApplication.isSpecialVersion() ? R.drawable.title_logo_sp : R.drawable.title_logo);

        if (getIntent().hasExtra("username")) {
            username = getIntent().getStringExtra("username");
        }
        // A disabled field keeps submit sending the extra's username as the email.
        if (!TextUtils.isEmpty(username)) {
            mEmail.setText(username);
            mEmail.setEnabled(false);
        }
    }

    /**
     * Toggles the old-password field; setPswLookable2 and setPswLookable3 do the same for the two
     * new-password fields with their own eye buttons.
     */
    @OnClick void setPswLookable1() {
        if(mOldPSW.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {  //设置密码可见
            mOldPSW.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW1.setImageResource(R.drawable.eye_opened);
        } else {  //隐藏密码
            mOldPSW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW1.setImageResource(R.drawable.eye_closed);
        }
        String pwdStr = mOldPSW.getText().toString();
        // Puts the cursor back at the end after the type change; skipped when the field is empty.
        if(!TextUtils.isEmpty(pwdStr)) mOldPSW.setSelection(pwdStr.length());
    }

    @OnClick void setPswLookable2() {
        if(mNewPSW1.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {  //设置密码可见
            mNewPSW1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW2.setImageResource(R.drawable.eye_opened);
        } else {  //隐藏密码
            mNewPSW1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW2.setImageResource(R.drawable.eye_closed);
        }
        String pwdStr = mNewPSW1.getText().toString();
        if(!TextUtils.isEmpty(pwdStr)) mNewPSW1.setSelection(pwdStr.length());
    }

    @OnClick void setPswLookable3() {
        if(mNewPSW2.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {  //设置密码可见
            mNewPSW2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW3.setImageResource(R.drawable.eye_opened);
        } else {  //隐藏密码
            mNewPSW2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW3.setImageResource(R.drawable.eye_closed);
        }
        String pwdStr = mNewPSW2.getText().toString();
        if(!TextUtils.isEmpty(pwdStr)) mNewPSW2.setSelection(pwdStr.length());
    }

    /**
     * Checks stop at the first failure, and the email only has to be non-empty, with no format
     * check. A mismatch is reported before length, so "abcd" typed twice passes the match and
     * fails length, while "abcde" and "abcdf" show diff_pwd.
     */
    @OnClick void submit() {
        String emailStr = mEmail.getText().toString().trim();
        if(TextUtils.isEmpty(emailStr)) {
            Toast.makeText(this, R.string.email_can_not_be_empty, Toast.LENGTH_LONG).show();
            return;
        }
        final String newPsw = mNewPSW1.getText().toString().trim();
        final String newPsw2 = mNewPSW2.getText().toString().trim();
        if(!newPsw2.equals(newPsw)) {
            Toast.makeText(this, R.string.diff_pwd, Toast.LENGTH_LONG).show();
            return;
        }
        if(newPsw.length() < 5 || newPsw.length() > 16) {
            Toast.makeText(this, R.string.wrong_pwd_length, Toast.LENGTH_LONG).show();
            return;
        }

        final String oldPsw = mOldPSW.getText().toString().trim();
        // The old password gets the same 5 to 16 range, checked only after the new ones pass.
        if(oldPsw.length() < 5 || oldPsw.length() > 16) {
            Toast.makeText(this, R.string.wrong_pwd_length, Toast.LENGTH_LONG).show();
            return;
        }
        LoadingDialog.show(this, R.string.loading);

        requestChangePassword(emailStr, oldPsw, newPsw);
    }



}

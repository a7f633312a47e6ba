/*
 * Account settings screen that shows the saved username and leads to the account logout flow, the
 * password change screen, or signing out. Signing out goes through a confirm dialog. After
 * confirming, the session is cleared at once; half a second later the stored session values are
 * wiped and the app restarts at the login screen. Unlike the account logout flow, this path keeps
 * the saved username.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.LoadingDialog;

public class UserAccountSecurityActivity extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.title)
    TextView activityTitle;

    @BindView(R.id.account_user_name)
    TextView mUserName;

    /**
     * Runs the delayed sign-out step on the thread that created the activity.
     */
    Handler delayHandler = new Handler();

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(getResources().getColor(R.color.activity_title_bg));

        setContentView(R.layout.activity_setting_account_security);
        ButterKnife.bind(this);

        String user = PrefsUtils.getString(this, "login_username","");
        // An empty saved name leaves the field with whatever text the layout gives it.
        if(!TextUtils.isEmpty(user)) {
            mUserName.setText(user);
        }
    }

    @OnClick(R.id.btn_left)
    void back(){
        finish();
    }

    @OnClick(R.id.see_user_account_messages)
    void userLogout(){
        startActivity(new Intent(UserAccountSecurityActivity.this,UserAccountLogoutActivity.class));
    }

    @OnClick(R.id.logout)
    void logout(){
        showExitDialog();
    }

    @OnClick(R.id.modify_psw)
    void modifyPassword(){
        Intent modifyPasswordIntent =  new Intent(this,ModifyPassword.class);
        String user = PrefsUtils.getString(this, "login_username","");

        // The username extra is added only when one is saved, so ModifyPassword may receive no
        // username.
        if(!TextUtils.isEmpty(user)) {
            modifyPasswordIntent.putExtra("username",user);
        }

        startActivity(modifyPasswordIntent);
    }

    private void showExitDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(UserAccountSecurityActivity.this).create();
        dialog.setTitle(R.string.dialog_logout);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.text_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
            // The dismiss below acts on the outer dialog, not on the click parameter dialog1; the
            // loading dialog then covers the 500 ms wait before the delayed step.
            DoorbellApplication.isLoggingOut = true;
            DeviceApi.clearSession(null);
            dialog.dismiss();
            LoadingDialog.show(UserAccountSecurityActivity.this,R.string.loading);

            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the session id and MASTER are cleared; the saved username and the
                    // remember-me setting stay for the next login.
                    PrefsUtils.putString(UserAccountSecurityActivity.this, "session_id", "");
                    PrefsUtils.putString(UserAccountSecurityActivity.this, "MASTER", "");
                    DoorbellApplication.isLoggedIn = false;
                    LoadingDialog.dismiss();
                    ActivityStack.getInstance().restartToLogin(UserAccountSecurityActivity.this);
                }
            }, 500);
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Here dialog is the click parameter, which shadows the outer dialog variable.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

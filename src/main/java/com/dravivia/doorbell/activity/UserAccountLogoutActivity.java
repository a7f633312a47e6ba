/*
 * Walks the user through an account logout request in three pages shown one at a time: an intro
 * page, a page where the username is typed to confirm, and a success page with a countdown.
 * currentPage records which page is visible, and back() steps backwards through the pages. The
 * confirm request goes to the server, and its reply is moved to the UI thread. There it either
 * opens the success page or shows a toast chosen by the result code. When the countdown ends, or
 * the user taps the last button, logout() clears the stored session and login data and restarts at
 * the login screen.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountLogoutActivity extends BaseActivity {

    /**
     * Seconds left on the success page. It starts at 5, only ever counts down, and is not reset
     * when the countdown stops, so returning to the success page resumes from the remaining value.
     */
    int countdownSeconds = 5;

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.account_logout_layout1)
    RelativeLayout accountLogoutLayout1;
    @BindView(R.id.account_logout_layout2)
    RelativeLayout accountLogoutLayout2;
    @BindView(R.id.account_logout_layout3)
    RelativeLayout accountLogoutLayout3;

    @BindView(R.id.account_username_txt)
    TextView accountUsernameTxt;
    @BindView(R.id.account_username_edt)
    EditText accountUsernameEdt;
    @BindView(R.id.account_logout_txt)
    TextView accountLogoutTxt;

    @BindView(R.id.title)
    TextView activityTitle;

    /**
     * Page indexes for currentPage; layouts 1 to 3 are the pages 0 to 2.
     */
    private int PAGE_FIRST = 0;
    private int PAGE_SECOND = 1;
    private int PAGE_THIRD = 2;
    private int currentPage = PAGE_FIRST;

    /**
     * Created without a looper, so it posts to the thread that builds the activity. Each tick with
     * seconds left decrements the count, shows the new value and schedules the next tick one
     * second later; a tick at zero logs out. Traced from 5: the success page shows 5, then 4, 3,
     * 2, 1 and 0 at one-second steps, and logout runs on the tick about 6 seconds after success.
     */
    Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(countdownSeconds == 0){
                logout();
            }else {
                countdownSeconds--;
                accountLogoutTxt.setText(String.format(getResources().getString(R.string.setting_account_logout_success_hint), "" + countdownSeconds));
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(getResources().getColor(R.color.activity_title_bg));

        setContentView(R.layout.activity_account_logout);
        ButterKnife.bind(this);

        String currentUser = PrefsUtils.getString(this, "login_username","");
    	accountUsernameTxt.setText(currentUser);

        currentPage = PAGE_FIRST;
        activityTitle.setText(R.string.account_logout);
    }

    /**
     * On page 3 it also removes pending ticks, so the countdown stops and logout does not fire; on
     * page 1 it closes the activity.
     */
    @OnClick(R.id.btn_left)
    void back(){
        if(currentPage == PAGE_THIRD){
            activityTitle.setText(R.string.setting_account_logout_confirm_title);
            currentPage = PAGE_SECOND;
            btnLeft.setVisibility(View.VISIBLE);
            countdownHandler.removeMessages(0);

            accountLogoutLayout1.setVisibility(View.GONE);
            accountLogoutLayout2.setVisibility(View.VISIBLE);
            accountLogoutLayout3.setVisibility(View.GONE);
        }else if(currentPage == PAGE_SECOND){
            activityTitle.setText(R.string.account_logout);
            currentPage = PAGE_FIRST;
            btnLeft.setVisibility(View.VISIBLE);

            accountLogoutLayout1.setVisibility(View.VISIBLE);
            accountLogoutLayout2.setVisibility(View.GONE);
            accountLogoutLayout3.setVisibility(View.GONE);
        }else if(currentPage == PAGE_FIRST){
            finish();
        }
    }

    @OnClick(R.id.account_logout_confirm_btn1)
    void changePageView1(){
        // Any device still in the app's device list blocks moving on; the dialog only informs, and
        // its OK button just closes it.
        if(DoorbellApplication.deviceList.size() > 0){
            showErrorDialog();
            return;
        }

        activityTitle.setText(R.string.setting_account_logout_confirm_title);
        currentPage = PAGE_SECOND;

        accountLogoutLayout1.setVisibility(View.GONE);
        accountLogoutLayout1.setVisibility(View.GONE);
        accountLogoutLayout2.setVisibility(View.VISIBLE);
        accountLogoutLayout3.setVisibility(View.GONE);
    }

    @OnClick(R.id.account_logout_confirm_btn2)
    void changePageView2(){
        String username = accountUsernameEdt.getText().toString();
        // Accepts 5 to 16 characters inclusive; for example, "abcd" (4 characters) is rejected
        // with a toast and no request is sent.
        if(username.length()< 5 || username.length() > 16){
            Toast.makeText(UserAccountLogoutActivity.this, R.string.user_password_format_error, Toast.LENGTH_LONG).show();
            return;
        }

        DeviceInfo.hideKeyboard(accountUsernameEdt);

        // The loading dialog stays up until handleLogoutResponse dismisses it as its first step,
        // on success and on failure alike.
        LoadingDialog.show(this,R.string.loading);
        requestLogout(username);
    }

    @OnClick(R.id.account_logout_confirm_btn3)
    void changePageView3(){
        // Pending ticks are removed after logging out, so the countdown handler cannot call logout
        // a second time.
        logout();
        countdownHandler.removeMessages(0);
    }

    @OnClick(R.id.account_logout_layout2)
    void hideSoftInput(){
        DeviceInfo.hideKeyboard(accountUsernameEdt);
    }

    /**
     * Besides ending the session, it empties the saved username and turns off remember-me, so the
     * login screen opens with no stored account.
     */
    void logout(){
    	DoorbellApplication.isLoggingOut = true;
        DeviceApi.clearSession(null);

        PrefsUtils.putString(this, "session_id", "");
        PrefsUtils.putString(this, "MASTER", "");
        PrefsUtils.putString(this, "login_username", "");
        PrefsUtils.putBoolean(this,"LOGIN_REMEMBER_ME_CHECKED",false);
        ActivityStack.getInstance().restartToLogin(UserAccountLogoutActivity.this);
    }

    private void requestLogout(String username){
        // The reply goes through postLogoutResponse, which runs the handling on the UI thread
        // because it changes views.
        DoorbellServerApi.Companion.getInstance().logoutRequest(UserAccountLogoutActivity.this,username,(code, args) -> UserAccountLogoutActivity.this.postLogoutResponse (code, args));
    }

    private void postLogoutResponse(int code, Object returnData){
    	runOnUiThread(()->UserAccountLogoutActivity.this.handleLogoutResponse(code,returnData));
    }

    private void handleLogoutResponse(int code, Object returnData){
        LoadingDialog.dismiss();

        // Any non-zero code shows the generic failure toast without reading the reply body.
        if(code != 0){
            Toast.makeText(UserAccountLogoutActivity.this, R.string.user_logout_failed, Toast.LENGTH_LONG).show();
            return;
        }

        // Stays -1 when the reply has no resultCode, which leads to the generic failure toast.
        int resultCode = -1;
        try {
            JSONObject returnObj = (JSONObject) returnData;
            if (returnObj.has("resultCode")) {
                resultCode = returnObj.getInt("resultCode");
            }

            // On success it shows page 3, hides the back button and starts the countdown from the
            // current countdownSeconds.
            if (resultCode == 0) {
                activityTitle.setText(R.string.user_logout_success);
                currentPage = PAGE_THIRD;
                accountLogoutLayout1.setVisibility(View.GONE);
                accountLogoutLayout2.setVisibility(View.GONE);
                accountLogoutLayout3.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.GONE);
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
                accountLogoutTxt.setVisibility(View.VISIBLE);
                accountLogoutTxt.setText(String.format(getResources().getString(R.string.setting_account_logout_success_hint), "" + countdownSeconds));
            } else {
                // Known codes pick a specific message, and 10006 and 10010 also broadcast
                // TO_RELOGIN_ACTION to any registered receiver; every other code keeps the generic
                // failure text.
                int msgId = R.string.user_logout_failed;
                if (resultCode == 10080) {
                    msgId = R.string.user_register_password_error;
                } else if (resultCode == 10081) {
                    msgId = R.string.delete_account_have_other_device;
                } else if (resultCode == 10006 || resultCode == 10010) {
                    msgId = R.string.please_relogin;
                    sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                }
                Toast.makeText(UserAccountLogoutActivity.this, msgId, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
        }
    }

    private void showErrorDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(getResources().getString(R.string.delete_account_have_other_device));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

}

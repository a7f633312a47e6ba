/*
 * Screen for resetting a forgotten password in two server round trips. getMailCode checks the
 * email and asks the server to send a code; submit checks the email, a six-character code and a 5
 * to 16 character password before asking the server to reset. Both requests show a LoadingDialog,
 * and their callbacks move to the main thread, where the dialog is dismissed and the JSON reply is
 * read. A successful code request opens a notice dialog and starts a 60-second countdown on
 * countdownHandler that keeps the get-code button unclickable; onDestroy clears any pending tick.
 * A successful reset shows a toast and closes the screen.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LostPassword extends BaseActivity {
    /**
     * Notice shown after a code is sent; kept so showAlertDialog can avoid opening a second copy
     * and dismissDialog can close it.
     */
    AlertDialog alertDialog;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.login_email_et)
    EditText mEmailET;
    @BindView(R.id.mMailCodeET)
    EditText mMailCodeET;

    @BindView(R.id.login_psw_et)
    EditText mPSWET;
    @BindView(R.id.pswSW)
    ImageButton mPswSW;
    @BindView(R.id.btnGetCode)
    TextView mGetCodeBtn;

    @BindView(R.id.mBigBG)
    ImageView mBigBG;
    @BindView(R.id.mImgTitle)
    ImageView mImgTitle;

    /**
     * Seconds left before the get-code button is enabled again; handleMailCodeResult sets it back
     * to 60 on each send and every tick takes one off.
     */
    int countdownSeconds = 60;
    /**
     * Message code for countdown ticks; handleMessage ignores messages with any other what value.
     */
    public static int COUNTDOWN_WHAT = 18;
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler(){
        // Runs once per second on the main thread. Starting from 60, ticks show 59 S down to 1 S,
        // and the sixtieth tick brings the counter to 0. That tick restores the button's text and
        // background and makes it clickable again instead of posting another tick.
        public void handleMessage(android.os.Message msg) {
            if(COUNTDOWN_WHAT == msg.what) {
                if(--countdownSeconds <= 0) {
                    mGetCodeBtn.setClickable(true);
                    mGetCodeBtn.setText(R.string.get_code_again);
                    mGetCodeBtn.setBackgroundResource(R.drawable.corner_btn_selector);
                } else {
                    mGetCodeBtn.setText(countdownSeconds + " S");
                    countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
                }
            }
        }
    };

    @OnClick void back() {
        finish();
    }

    /**
     * Empty is checked before format so an empty field gets its own message; only a valid address
     * reaches the server, behind a loading dialog that handleMailCodeResult dismisses.
     */
    @OnClick void getMailCode() {
        String emailStr = mEmailET.getText().toString().trim();
        if(TextUtils.isEmpty(emailStr)) {
            Toast.makeText(this, R.string.email_can_not_be_empty, Toast.LENGTH_LONG).show();
            return;
        }
        if(!FileUtils.isValidEmail(emailStr)) {
            Toast.makeText(this, R.string.wrong_email, Toast.LENGTH_LONG).show();
            return;
        }
        LoadingDialog.show(this, R.string.loading);
        requestMailCode(emailStr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light status bar flag is set before the layout; the Lollipop branch below ORs further
        // flags onto the current value and so keeps it.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_lost_password);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw under a transparent status bar, which is why the back button
            // below is pushed down by the status bar height.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        int[] screenWH = DisplayUtils.getScreenSize(this);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mBigBG.getLayoutParams();
        // Keeps a 1056:1125 ratio against the first screen size value: for 1080 the product
        // 1215000 divided by 1056 truncates to 1150. Multiplying first keeps precision in the
        // integer division.
        lp1.height = screenWH[0]*1125/1056;
        mBigBG.setLayoutParams(lp1);
        lp1 = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
        lp1.topMargin = DoorbellApplication.statusBarHeight;
        btnLeft.setLayoutParams(lp1);
        btnLeft.setVisibility(View.VISIBLE);
        // Uses the alternate title logo when isSpecialVersion returns true.
        mImgTitle.setImageResource(DoorbellApplication.isSpecialVersion() ? R.drawable.title_logo_sp : R.drawable.title_logo);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so the handler does not touch the button after the
        // screen is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Switches between exactly the visible-password type and text class with password variation;
     * the first tap shows the text unless the field already holds exactly the visible type.
     */
    @OnClick void setPswLookable() {
        if(mPSWET.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {  //设置密码可见
            mPSWET.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.drawable.eye_opened);
        } else {  //隐藏密码
            mPSWET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.drawable.eye_closed);
        }
        String pwdStr = mPSWET.getText().toString();
        // Puts the cursor back at the end of the text after the type change; skipped when the
        // field is empty.
        if(!TextUtils.isEmpty(pwdStr)) mPSWET.setSelection(pwdStr.length());
    }

    /**
     * Checks run in order email, code, password and stop at the first failure. An empty or
     * malformed email both show wrong_email. The trimmed code must be exactly 6 characters and the
     * trimmed password 5 to 16, so "abcd" fails and "abcde" passes.
     */
    @OnClick void submit() {
        String emailStr = mEmailET.getText().toString().trim();
        if(TextUtils.isEmpty(emailStr) || !FileUtils.isValidEmail(emailStr)) {
            Toast.makeText(this, R.string.wrong_email, Toast.LENGTH_LONG).show();
            return;
        }

        String codeStr = mMailCodeET.getText().toString().trim();
        if(TextUtils.isEmpty(codeStr) || codeStr.length() != 6) {
            Toast.makeText(this, R.string.wrong_code, Toast.LENGTH_LONG).show();
            return;
        }

        String psw = mPSWET.getText().toString().trim();
        if(psw.length() < 5 || psw.length() > 16) {
            Toast.makeText(this, R.string.wrong_pwd_length, Toast.LENGTH_LONG).show();
            return;
        }

        LoadingDialog.show(this, R.string.loading);
        requestPasswordReset(emailStr, psw, codeStr);
    }

    private void requestPasswordReset(String mailStr, String pwdStr, String mailCodeStr) {
        // The callback is not assumed to be on the main thread, so the result goes through
        // postResetResult.
        DoorbellServerApi.Companion.getInstance().resetPassword(this, mailStr, pwdStr, mailCodeStr, (status, result) -> {
            postResetResult(status, result);
        });
    }

    /**
     * status 0 means the request completed, and result is then cast to a JSONObject; any other
     * status shows network_exception. Success needs resultCode 0; otherwise the server's msg is
     * shown, or an empty string when it is absent. A JSONException is only printed, after the
     * loading dialog is already gone.
     */
    private void postResetResult(final int status, final Object result) {
        runOnUiThread(() -> {
            LoadingDialog.dismiss();
            if (status == 0) {
                try {
                    // Reset before each reply so an earlier success cannot carry over into this
                    // one.
                    resultStatus = -1;
                    String msg = "";
                    JSONObject jo = (JSONObject) result;
                    if (jo.has("resultCode") && jo.getInt("resultCode") == 0) {
                        resultStatus = 0;
                    }
                    if (jo.has("msg")) {
                        msg = jo.getString("msg");
                    }
                    if (resultStatus == 0) {
                        Toast.makeText(LostPassword.this, R.string.reset_success, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(LostPassword.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(LostPassword.this, R.string.network_exception, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Outcome of the latest reset reply, -1 for failure and 0 for success, written by
     * postResetResult.
     */
    int resultStatus = -1;

    private void showAlertDialog() {
        // Returns early while the notice is still open so repeated sends do not stack dialogs.
        if (alertDialog!=null && alertDialog.isShowing()) return;
        alertDialog = (new AlertDialog.Builder(this)).create();
        alertDialog.setTitle(R.string.send_mail_hint);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm_btn_text), (dialog, which) -> dismissDialog(dialog, which));
        // Touching outside does not close the notice; the confirm button's dismissDialog does.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void requestMailCode(String mailStr) {
        DoorbellServerApi.Companion.getInstance().sendMailCode(this, mailStr, (status, result) -> {
            postMailCodeResult(status, result);
        });
    }

    private void postMailCodeResult(final int status, final Object result) {
        // Moves to the main thread because the dialog, toasts and button touched by the handler
        // must be used there.
        runOnUiThread(() -> handleMailCodeResult(status, result));
    }

    private void handleMailCodeResult(final int status, final Object result) {
        LoadingDialog.dismiss();
        if (status == 0) {
            // Stays -1 when resultCode is missing or unreadable, which ends in the
            // network_exception toast below.
            int resultCode = -1;
            JSONObject jo = (JSONObject) result;
            if (jo.has("resultCode")) {
                try {
                    resultCode = jo.getInt("resultCode");
                } catch (JSONException e) {}
            }
            if (resultCode == 0) {
                showAlertDialog();
                // Set back to 60 before the first tick is posted, so each send counts the full
                // minute again.
                countdownSeconds = 60;
                mGetCodeBtn.setText("60 S");
                mGetCodeBtn.setBackgroundResource(R.drawable.chronometer_bg);
                mGetCodeBtn.setClickable(false);
                countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
            }
            else if (10004 == resultCode) {
                Toast.makeText(LostPassword.this, R.string.email_not_registered, Toast.LENGTH_LONG).show();
            }
            else if (10006 == resultCode || 10010 == resultCode) {
                sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                Toast.makeText(LostPassword.this, R.string.account_other_login, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(LostPassword.this, R.string.network_exception, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(LostPassword.this, R.string.network_exception, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both parameters are ignored; the stored alertDialog is the one closed.
     */
    private void dismissDialog(DialogInterface dialog, int i) {
        alertDialog.dismiss();
    }

}

/*
 * Drives the sign-in and sign-up screen. One layout holds a login section and a register section,
 * and the section on view decides which submit button the user can reach. Login validates the
 * fields, sends the lowercased email to DoorbellServerApi, stores the returned session and role
 * data in PrefsUtils and DoorbellApplication, then opens Devices. Registration needs privacy
 * consent first, then calls the server; on success it connects a SocketClient to the address
 * fetched when the register section was shown and opens a CountdownDialog. The dialog's resend
 * button is gated by a 60-second Handler countdown and a step counter, and the socket's activation
 * callback closes the dialog and returns to login, with UI work from callbacks routed through
 * runOnUiThread.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.core.NetContext;
import app.net.callback.ApiCallback;
import app.net.callback.DoorbellServerApi;
import app.link.command.SocketClient;

import com.bumptech.glide.Glide;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.AppUpdateUtil;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.AutoFitTextView;
import com.dravivia.doorbell.widget.CountdownDialog;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.UpdateDialog;
import com.dravivia.doorbell.widget.dialog.PrivacyDialog;
import com.dravivia.onlinehelp.presenter.ChatPresenter;

import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOrLogin extends BaseActivity {

    /**
     * Started by checkAppUpdate from onCreate and cancelled in onStop; onResume does not restart
     * it, so a screen that is stopped and then resumed runs no further update check.
     */
    AppUpdateUtil appUpdateChecker;
    @BindView(R.id.mSupportViews)
    LinearLayout mSupportViews;
    @BindView(R.id.supportIcon)
    ImageView supportIcon;
    @BindView(R.id.mRegisterIDRL)
    RelativeLayout mRegisterIDRL;
    @BindView(R.id.mRegisterIDHintTV)
    TextView mRegisterIDHintTV;
    @BindView(R.id.mRegisterPasswordRL)
    RelativeLayout mRegisterPasswordRL;
    @BindView(R.id.mRegisterPasswordHintTV)
    TextView mRegisterPasswordHintTV;
    @BindView(R.id.mUserLoginAgreementCB)
    CheckBox mUserLoginAgreementCB;
    @BindView(R.id.mUserLoginAgreementTV)
    TextView mUserLoginAgreementTV;
    @BindView(R.id.mRememberMeCK)
    CheckBox mRememberMeCK;

    /**
     * Set from the show_privacy_this_time extra and turned true once the user agrees in
     * PrivacyDialog; while it is true, registration skips the dialog.
     */
    private Boolean agreedPrivacy = false;
    /**
     * Filled from the login_or_register extra; a true value makes onCreate show the register
     * section and fetch the server address, while false keeps the visibility the layout declares.
     */
    private boolean isLoginMode = true;

    @BindView(R.id.mImgTitle)
    ImageView mImgTitle;


    @BindView(R.id.mPswSW)
    ImageButton mPswSW;
    @BindView(R.id.mLoginPasswordRL)
    RelativeLayout mLoginPasswordRL;
    @BindView(R.id.mLoginPasswordHintTV)
    TextView mLoginPasswordHintTV;
    @BindView(R.id.mLoginUserNameRL)
    RelativeLayout mLoginUserNameRL;
    @BindView(R.id.mLoginUserNameHintTV)
    TextView mLoginUserNameHintTV;
    @BindView(R.id.mRegisterIDConfirmRL)
    RelativeLayout mRegisterIDConfirmRL;
    @BindView(R.id.mRegisterIDConfirmHintTV)
    TextView mRegisterIDConfirmHintTV;

    int designHeight = 1080;
    @BindView(R.id.mTVTitle)
    TextView mTVTitle;
    @BindView(R.id.RlRegister)
    ScrollView RlRegister;
    @BindView(R.id.mSwitchLogin)
    TextView mSwitchLogin;
    @BindView(R.id.RlLogin)
    RelativeLayout RlLogin;
    @BindView(R.id.mEmail)
    EditText mEmail;
    @BindView(R.id.mPassword)
    EditText mPassword;
    @BindView(R.id.mPasswordC)
    EditText mPasswordC;
    @BindView(R.id.mUserAgreementTV)
    TextView mUserAgreementTV;
    @BindView(R.id.mUserAgreementCB)
    CheckBox mUserAgreementCB;
    @BindView(R.id.mUserAgreementViews)
    RelativeLayout mUserAgreementViews;
    @BindView(R.id.mSwitchRegister)
    TextView mSwitchRegister;
    @BindView(R.id.mEmailForLogin)
    EditText mEmailForLogin;
    @BindView(R.id.mPasswordForLogin)
    EditText mPasswordForLogin;
    @BindView(R.id.btnGoFindPsw)
    TextView btnGoFindPsw;
    @BindView(R.id.mMessageRedDot)
    TextView mMessageRedDot;
    @BindView(R.id.mGoHelpCenter)
    AutoFitTextView mGoHelpCenter;
    @BindView(R.id.mBigBG)
    ImageView mBigBG;

    /**
     * Keeps activation from being handled twice. It is reset to false before each socket connect
     * and when the dialog is closed, and onAccountActivate sets it true; while it is true, resend
     * only shows the code_sent toast.
     */
    private boolean codeSent = false;

    boolean isRegistering = false;
    /**
     * Step of the verify dialog's flow: showVerifyDialog sets 1, the countdown moves 1 to 2 when
     * it reaches zero, and a resend press moves 2 to 3.
     */
    int verifyStep = 0;
    /**
     * Replaced on each showVerifyDialog call; the countdown handler and the listeners dereference
     * it, so countdown messages must only be posted after it is assigned.
     */
    CountdownDialog verifyDialog = null;
    /**
     * Message what-code of the countdown chain; startCountdown removes pending messages with this
     * code before posting, so only one chain runs at a time.
     */
    public static int countdownWhat = 0x12;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so handleMessage may touch views. Each tick lowers countdownSeconds by one and
     * reposts after 1000 ms until the value hits zero: starting from 60, the first tick shows "59
     * s" and the sixtieth enables resend.
     */
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (RegisterOrLogin.countdownWhat == msg.what) {

                countdownSeconds--;

                // At zero the chain stops reposting, resend is enabled again, and a dialog still
                // on step 1 advances to step 2.
                if (countdownSeconds <= 0) {

                    verifyDialog.setResendEnabled(true);
                    verifyDialog.setResendText(getString(R.string.resend));
                    verifyDialog.setResendBackground(R.drawable.bt_gray_bg);
                    if (verifyStep == 1) {
                        verifyStep = 2;
                        verifyDialog.setStep(2);
                    }

                } else {

                    verifyDialog.setResendText(countdownSeconds + " s");
                    countdownHandler.sendEmptyMessageDelayed(countdownWhat, 1000);

                }

            }

        }
    };
    /**
     * Seconds left on the resend countdown; startCountdown sets it to 60 and the handler
     * decrements it once per tick.
     */
    int countdownSeconds = 60;
    /**
     * Written by the unread-count callback and read by the UI runnable that callback posts; it is
     * reset to 0 before each request so a failed request hides the badge.
     */
    int unreadCount = 0;

    /**
     * Filled by fetchServerAddress and kept at the initial values until that request succeeds;
     * onRegisterSuccess connects with whatever values are present at that moment.
     */
    String serverIp = "";
    int serverPort = 0;
    /**
     * Created by fetchServerAddress with connectionListener attached, connected in
     * onRegisterSuccess, and disconnected on activation, on dialog close or on the dialog's login
     * click.
     */
    SocketClient serverConnection = null;

    /**
     * Receives the account-activation event over the socket. The first event after a connect
     * dismisses the dialog, switches to login with the email filled in, and disconnects; codeSent
     * is then set, so later events skip this work and resend only shows a toast.
     */
    private ChatPresenter connectionListener = new ChatPresenter() {

        @Override
        public void onAccountActivate(String from, String eMail) {

            if (!codeSent) {
                try {

                    verifyDialog.dismiss();
                    // View changes are posted to the UI thread. Any exception in this block is
                    // swallowed, and codeSent is still set below.
                    runOnUiThread(() -> {

                        goLogin();
                        mEmailForLogin.setText(eMail);
                        Toast.makeText(RegisterOrLogin.this, R.string.code_sent, Toast.LENGTH_LONG).show();

                    });
                    if (serverConnection != null) {
                        serverConnection.disconnect();
                    }

                } catch (Exception e) {

                }
            }
            codeSent = true;

        }

    };

    @OnClick(R.id.mGoHelpCenter)
    void goHelpCenter() {
        Intent intent = new Intent(RegisterOrLogin.this, CustomerServiceForSignInLogin.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnGoFindPsw)
    void goFindPsw() {
        Intent intent = new Intent(RegisterOrLogin.this, LostPassword.class);
        startActivity(intent);
    }

    @OnClick(R.id.mSwitchLogin)
    void switchLogin() {
        goLogin();
    }

    @OnClick(R.id.goLookUserLoginAgreement)
    void goLookUserLoginAgreement() {

        showUserAgreement();
    }

    /**
     * Shared by both agreement links: it opens a bottom-style Dialog whose WebView loads
     * ServerConfig.installAgreementUrl with an AppName header taken from the app_name resource.
     */
    private void showUserAgreement() {

        Dialog d = new Dialog(this, R.style.bottom_dialog);
        View v = getLayoutInflater().inflate(R.layout.user_agreement, null);
        d.setContentView(v);
        WebView wv = (WebView) v.findViewById(R.id.webView1);
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("AppName", getResources().getString(R.string.app_name));
        wv.loadUrl(ServerConfig.installAgreementUrl, extraHeaders);
        d.show();
    }

    @OnClick(R.id.setPswLookable)
    void setPswLookable() {

        // 144 equals InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD on its own. The visible branch
        // sets that value without TYPE_CLASS_TEXT, so the next tap sees exactly 144 and hides the
        // password again; any other type, including the class-plus-password value, switches to
        // visible.
        if (mPasswordForLogin.getInputType() != 144) {
            mPasswordForLogin.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.ic_psw_cansee);
        } else {
            mPasswordForLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.mipmap.ic_psw_cannotsee);
        }
        // Changing the input type moves the cursor, so it is put back at the end of any text
        // already entered.
        String text = mPasswordForLogin.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            mPasswordForLogin.setSelection(text.length());
        }
    }

    @OnClick(R.id.deleteUserNameInput)
    void deleteUserNameInput() {
        mEmailForLogin.setText("");
    }

    @OnClick(R.id.goLookUserAgreement)
    void goLookUserAgreement() {

        showUserAgreement();
    }

    @OnClick(R.id.mSwitchRegister)
    void switchRegister() {
        switchToRegisterView();
    }

    /**
     * Besides showing the register section and the help views, it starts fetchServerAddress, which
     * also replaces serverConnection, so every switch to register drops the previous socket.
     */
    void switchToRegisterView() {

        mTVTitle.setText("Welcome \n" + getResources().getString(R.string.txt_register));

        RlRegister.setVisibility(View.VISIBLE);
        mSupportViews.setVisibility(View.VISIBLE);
        RlLogin.setVisibility(View.GONE);
        fetchServerAddress();
    }

    /**
     * Reverse of switchToRegisterView, except that it leaves serverConnection untouched and
     * fetches nothing.
     */
    void goLogin() {

        mTVTitle.setText("Welcome \n" + getResources().getString(R.string.txt_login));

        RlLogin.setVisibility(View.VISIBLE);
        RlRegister.setVisibility(View.GONE);
        mSupportViews.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The light status bar flag is set first; the Lollipop block below ORs its own flags into
        // the existing value, so this flag survives.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_register_or_login);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Fully transparent status bar; together with the layout-fullscreen flag, the content
            // draws beneath it.
            getWindow().setStatusBarColor(0x00000000);
        }

        isLoginMode = getIntent().getBooleanExtra("login_or_register", false);
        agreedPrivacy = getIntent().getBooleanExtra("show_privacy_this_time", false);
        mUserAgreementTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUserAgreementTV.getPaint().setAntiAlias(true);//抗锯齿
        mUserAgreementTV.setText(Html.fromHtml(getResources().getString(R.string.agree_users_agreement)));
        mUserLoginAgreementTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUserLoginAgreementTV.getPaint().setAntiAlias(true);//抗锯齿
        mUserLoginAgreementTV.setText(Html.fromHtml(getResources().getString(R.string.agree_users_agreement)));

        // The login title is the default; the branch below overrides it when the register section
        // is shown instead.
        mTVTitle.setText("Welcome \n" + getResources().getString(R.string.txt_login));

        if (isLoginMode) {
            RlLogin.setVisibility(View.GONE);
            RlRegister.setVisibility(View.VISIBLE);
            mSupportViews.setVisibility(View.VISIBLE);

            mTVTitle.setText("Welcome \n" + getResources().getString(R.string.txt_register));
            fetchServerAddress();
        }

        // The registration agreement box starts checked. validateAndRegister never reads it,
        // because consent is tracked by agreedPrivacy.
        mUserAgreementCB.setChecked(true);
        mImgTitle.setImageResource(DoorbellApplication.isDefaultBrand() ? R.mipmap.bg_login_logo : R.mipmap.bg_login_logo_lc);

        // Only the username is restored, and only when remember-me was saved as checked; the
        // stored password is read, but its value is not used.
        String userName = PrefsUtils.getString(RegisterOrLogin.this, "login_username", "");
        PrefsUtils.getString(RegisterOrLogin.this, "login_pwd", "");
        Boolean rememberMe = PrefsUtils.getBoolean(RegisterOrLogin.this, "LOGIN_REMEMBER_ME_CHECKED", false);
        if (rememberMe) {
            mEmailForLogin.setText(userName);
        }
        mRememberMeCK.setChecked(rememberMe);

        // Unchecking remember-me clears the stored password at once, while the checked state
        // itself is saved only after a successful login.
        mRememberMeCK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    PrefsUtils.putString(RegisterOrLogin.this, "login_pwd", "");
                }
            }
        });

        // The two login fields swap between the focused and unfocused backgrounds and show their
        // hint only while focused.
        mEmailForLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mLoginUserNameRL.setBackgroundResource(R.drawable.bg_fcs_et);
                    mLoginUserNameHintTV.setVisibility(View.VISIBLE);
                } else {
                    mLoginUserNameRL.setBackgroundResource(R.drawable.bg_ucs_et);
                    mLoginUserNameHintTV.setVisibility(View.GONE);
                }
            }
        });
        mPasswordForLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mLoginPasswordRL.setBackgroundResource(R.drawable.bg_fcs_et);
                    mLoginPasswordHintTV.setVisibility(View.VISIBLE);
                } else {
                    mLoginPasswordRL.setBackgroundResource(R.drawable.bg_ucs_et);
                    mLoginPasswordHintTV.setVisibility(View.GONE);
                }
            }
        });
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    mEmail.setBackgroundResource(R.drawable.bg_fcs_et);
                    mRegisterIDHintTV.setTextColor(getResources().getColor(R.color.txt_light_blue));
                    mRegisterIDHintTV.setText(R.string.min_length_username_hint);
                    mRegisterIDHintTV.setVisibility(View.VISIBLE);
                } else {
                    String s = mEmail.getText().toString();
                    int index = s.lastIndexOf("@");
                    if (index > -1) {
                        // Warn when the last two domain parts repeat
                        String[] split = s.substring(index).split("\\.");
                        if (split.length > 2 && split[split.length - 1].equals(split[split.length - 2])) {
                            mEmail.setBackgroundResource(R.drawable.bg_iderror_et);
                            mRegisterIDHintTV.setTextColor(getResources().getColor(R.color.txt_light_red));
                            String doubledDomain = split[split.length - 1] + "." + split[split.length - 2];
                            mRegisterIDHintTV.setText(String.format(getResources().getString(R.string.repeat_domain), doubledDomain));
                            mRegisterIDHintTV.setVisibility(View.VISIBLE);
                        } else {
                            mEmail.setBackgroundResource(R.drawable.bg_ucs_et);
                            mRegisterIDHintTV.setVisibility(View.GONE);
                        }
                    } else {
                        mEmail.setBackgroundResource(R.drawable.bg_ucs_et);
                        mRegisterIDHintTV.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Consuming the long-press and marking the field not long-clickable make a long-press do
        // nothing on this field; the confirm field below gets the same treatment.
        mEmail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mEmail.setLongClickable(false);

        // mPasswordC holds the repeated email, not a password: validateAndRegister requires it to
        // equal mEmail. It gets the same repeated-domain check as mEmail, using its own hint view.
        mPasswordC.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    mPasswordC.setBackgroundResource(R.drawable.bg_fcs_et);
                    mRegisterIDConfirmHintTV.setTextColor(getResources().getColor(R.color.txt_light_blue));
                    mRegisterIDConfirmHintTV.setText(R.string.min_length_username_hint_2);
                    mRegisterIDConfirmHintTV.setVisibility(View.VISIBLE);
                } else {
                    String s = mPasswordC.getText().toString();
                    int index = s.lastIndexOf("@");
                    if (index > -1) {
                        String[] split = s.substring(index).split("\\.");
                        if (split.length > 2 && split[split.length - 1].equals(split[split.length - 2])) {
                            mPasswordC.setBackgroundResource(R.drawable.bg_iderror_et);
                            mRegisterIDConfirmHintTV.setTextColor(getResources().getColor(R.color.txt_light_red));
                            String doubledDomain = split[split.length - 1] + "." + split[split.length - 2];
                            mRegisterIDConfirmHintTV.setText(String.format(getResources().getString(R.string.repeat_domain), doubledDomain));
                            mRegisterIDConfirmHintTV.setVisibility(View.VISIBLE);
                        } else {
                            mPasswordC.setBackgroundResource(R.drawable.bg_ucs_et);
                            mRegisterIDConfirmHintTV.setVisibility(View.GONE);
                        }
                    } else {
                        mPasswordC.setBackgroundResource(R.drawable.bg_ucs_et);
                        mRegisterIDConfirmHintTV.setVisibility(View.GONE);
                    }
                }
            }
        });

        mPasswordC.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mPasswordC.setLongClickable(false);

        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mPassword.setBackgroundResource(R.drawable.bg_fcs_et);
                    mRegisterPasswordHintTV.setVisibility(View.VISIBLE);
                } else {
                    mPassword.setBackgroundResource(R.drawable.bg_ucs_et);
                    mRegisterPasswordHintTV.setVisibility(View.GONE);
                }
            }
        });
        // The update check and the support icon load run last, after the views are bound and the
        // listeners are set.
        checkAppUpdate();
        loadSupportIcon();
    }

    private void checkAppUpdate() {

        // showAppUpdateDialog posts its own UI work with runOnUiThread, so the thread on which the
        // checker invokes this callback does not matter.
        appUpdateChecker = new AppUpdateUtil();
        appUpdateChecker.startWork(RegisterOrLogin.this, (versionInt1, updateContent) -> RegisterOrLogin.this.showAppUpdateDialog(versionInt1, updateContent));
    }

    private void fetchServerAddress() {

        // The request is asynchronous. The socket object below is created right away, while
        // serverIp and serverPort are filled only when a response with statusCode 0 and a content
        // object arrives; missing keys or a JSONException leave the earlier values in place.
        DoorbellServerApi.getInstance().getSocketServer(this, new ApiCallback() {
            @Override
            public void onResult(int statusCode, @Nullable Object response) {

                if (0 == statusCode) {
                    try {
                        JSONObject j = (JSONObject) response;
                        if (j.has("content")) {
                            JSONObject content = j.getJSONObject("content");
                            if (content.has("ip")) {
                                serverIp = content.getString("ip");
                            }
                            if (content.has("port")) {
                                serverPort = content.getInt("port");
                            }
                        }
                    } catch (JSONException e) {
                    }
                }

            }
        });

        // Any earlier socket is disconnected before it is replaced, so this field holds at most
        // one SocketClient.
        if (serverConnection != null) {
            serverConnection.disconnect();
        }
        serverConnection = new SocketClient();
        serverConnection.setPresenter(connectionListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        refreshUnreadCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (appUpdateChecker != null) {
            appUpdateChecker.cancelWork();
        }
    }

    /**
     * The badge count comes from content.count when resultCode is 0 and the count is positive.
     * Anything else, including a null response, which throws inside the try, leaves the count at 0
     * and hides the badge.
     */
    private void refreshUnreadCount() {

        unreadCount = 0;
        DoorbellServerApi.getInstance().getUnreadCount(this, new ApiCallback() {

            @Override
            public void onResult(int statusCode, Object response) {

                try {
                    JSONObject json = (JSONObject) response;
                    int s = json.getInt("resultCode");
                    if (s == 0) {

                        if (json.has("content") && json.getJSONObject("content") != null && json.getJSONObject("content").getInt("count") > 0) {
                            unreadCount = json.getJSONObject("content").getInt("count");
                        }

                    }

                } catch (Exception ex) {


                }

                runOnUiThread(() -> {
                    if (unreadCount > 0) {
                        // The badge is shown only while this activity is on top of ActivityStack;
                        // hiding happens regardless of which activity is on top.
                        if (ActivityStack.getInstance().getTopActivity() instanceof RegisterOrLogin) {
                            mMessageRedDot.setVisibility(View.VISIBLE);
                            mMessageRedDot.setText("" + unreadCount);
                        }
                    } else {
                        mMessageRedDot.setText("");
                        mMessageRedDot.setVisibility(View.GONE);
                    }

                });

            }
        });
    }

    private void loadSupportIcon() {
        // Glide loads the bundled support icon, center-cropped, with the request tied to this
        // activity.
        Glide.with(this).asBitmap().load(R.mipmap.support_icon).centerCrop().into(supportIcon);
    }

    /**
     * Called from the update checker. The title is the firmware_update_title string followed by
     * the version in parentheses, and nothing is shown if another activity is on top when the
     * runnable runs.
     */
    private void showAppUpdateDialog(String versionStr, String updateContent) {

        Logger.log("APPUpdateUtil", "versionInt" + versionStr + "  updateContent" + updateContent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (ActivityStack.getInstance().getTopActivity() instanceof RegisterOrLogin) {
                    Logger.log("APPUpdateUtil", "show app update dialog");
                    String title = RegisterOrLogin.this.getResources().getString(R.string.firmware_update_title)
                            + "(" + versionStr + ")";
                    UpdateDialog.show(RegisterOrLogin.this, title, updateContent, 0);
                }
            }
        });
    }

    @OnClick(R.id.submitLogin)
    void submitLogin() {
        String userName = mEmailForLogin.getText().toString().trim();
        String pwd = mPasswordForLogin.getText().toString().trim();

        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
            if (!FileUtils.isValidEmail(userName)) {
                Toast.makeText(this, R.string.wrong_username, Toast.LENGTH_LONG).show();
                return;
            }
            if (userName.length() < 5 || userName.length() > 64) {
                Toast.makeText(this, R.string.length_lr, Toast.LENGTH_LONG).show();
                return;
            }
            if (pwd.length() < 5 || pwd.length() > 16) {
                Toast.makeText(this, R.string.length_limit_login, Toast.LENGTH_LONG).show();
                return;
            }

            // The LoadingDialog stays up until a branch of the loginAccount callback dismisses it.
            LoadingDialog.show(RegisterOrLogin.this, R.string.loading);
            loginAccount(userName, pwd);
        } else {
            Toast.makeText(this, R.string.str_login_error, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Global login state is set before the request, so it holds the attempted email even if login
     * fails. The server and the log folder get the email lowercased with Locale.US, while the user
     * key is derived from the email as typed.
     */
    private void loginAccount(final String email, final String pwd) {

        DoorbellApplication.loginEmail = email;
        DoorbellApplication.mLogFolderName = email.toLowerCase(Locale.US);
        NetContext.instance.setUserKey(FileUtils.toAccountKey(DoorbellApplication.loginEmail));


        DoorbellServerApi.getInstance().login(this, email.toLowerCase(Locale.US), pwd, new ApiCallback() {
            @Override
            public void onResult(int statusCode, @Nullable Object response) {

                // -1 means the request did not complete, so no response parsing is attempted.
                if (statusCode == -1) {
                    runOnUiThread(() -> onNetworkError());
                    return;
                }

                try {
                    JSONObject json = (JSONObject) response;

                    int s = json.getInt("resultCode");
                    // Only resultCode 0 with content reaches the success path, and inside it only
                    // a non-empty session_id leads on to onLoginSuccess; any other code goes to
                    // handleLoginError.
                    if (s == 0 && json.has("content")) {


                        if (json.getJSONObject("content").has("session_id")) {

                            String sessionId = json.getJSONObject("content").getString("session_id");
                            String account = json.getJSONObject("content").getString("username");
                            int uid = json.getJSONObject("content").getInt("uid");

                            if (!TextUtils.isEmpty(sessionId)) {

                                // Account, uid, the typed password and the session id are saved to
                                // PrefsUtils; account and uid are also copied into
                                // DoorbellApplication.
                                PrefsUtils.putString(RegisterOrLogin.this, "login_username",
                                        account);
                                DoorbellApplication.userName = account;
                                DoorbellApplication.userAccount = account;
                                DoorbellApplication.userKey = "" + uid;
                                PrefsUtils.putInt(RegisterOrLogin.this, "login_user_id",
                                        uid);
                                PrefsUtils.putString(RegisterOrLogin.this, "login_pwd",
                                        pwd);
                                PrefsUtils.putString(RegisterOrLogin.this, "session_id", sessionId);

                                // master is stored under two keys, MASTER and LOGIN_USER_ROLE, and
                                // is also set as DoorbellApplication.userRole; chat_role goes to
                                // LOGIN_ROLE and to chatRole.
                                if (json.getJSONObject("content").has("master")) {
                                    PrefsUtils.putInt(RegisterOrLogin.this, "MASTER", json.getJSONObject("content").getInt("master"));
                                }

                                if (json.getJSONObject("content").has("chat_role")) {
                                    PrefsUtils.putInt(RegisterOrLogin.this, "LOGIN_ROLE", json.getJSONObject("content").getInt("chat_role"));
                                    DoorbellApplication.chatRole = json.getJSONObject("content").getInt("chat_role");
                                }
                                if (json.getJSONObject("content").has("master")) {
                                    int mIsMaster = json.getJSONObject("content").getInt("master");
                                    PrefsUtils.putInt(RegisterOrLogin.this, "LOGIN_USER_ROLE", mIsMaster);
                                    DoorbellApplication.userRole = mIsMaster;
                                }

                                runOnUiThread(() -> onLoginSuccess());
                            }
                        }
                    } else {
                        runOnUiThread(() -> handleLoginError(s, email, json));
                    }
                } catch (JSONException e) {
                    // A JSONException anywhere in parsing, such as a missing username or uid, ends
                    // in the same network_error toast as a failed request.
                    e.printStackTrace();
                    runOnUiThread(() -> onParseError());
                }
            }

            private void onNetworkError() {
                LoadingDialog.dismiss();
                Toast.makeText(RegisterOrLogin.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }

            // Remember-me is persisted only here, after a successful login; then Devices starts,
            // loginRequired is cleared and this activity finishes.
            private void onLoginSuccess() {

                PrefsUtils.putBoolean(RegisterOrLogin.this, "LOGIN_REMEMBER_ME_CHECKED", mRememberMeCK.isChecked());

                LoadingDialog.dismiss();
                Intent intent = new Intent(RegisterOrLogin.this, Devices.class);
                startActivity(intent);
                DoorbellApplication.loginRequired = false;
                finish();

            }

            // Runs on the UI thread. 10016 opens the verify dialog in style 1 after a 100 ms
            // delay, 10005 and 10004 map to fixed toasts, and any other code shows the server's
            // msg text.
            private void handleLoginError(int resultCode, String email, JSONObject json) {
                LoadingDialog.dismiss();
                try {
                    if (resultCode == 10016) {
                        // The Handler is created on the UI thread, so the delayed runnable runs
                        // there too.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterOrLogin.this, R.string.account_unverify, Toast.LENGTH_LONG).show();
                                showVerifyDialog(email, 1);
                            }
                        }, 100);
                    } else if (resultCode == 10005) {
                        Toast.makeText(RegisterOrLogin.this, R.string.too_many_login_fails, Toast.LENGTH_LONG).show();
                    } else if (resultCode == 10004) {
                        Toast.makeText(RegisterOrLogin.this, R.string.account_not_exist, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(RegisterOrLogin.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void onParseError() {
                LoadingDialog.dismiss();
                Toast.makeText(RegisterOrLogin.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @OnClick(R.id.submitRegister)
    void submitRegister() {
        checkAgreementAndRegister();
    }

    /**
     * Registration is gated on consent. Without agreedPrivacy, a PrivacyDialog asks first, and the
     * positive button sets the flag for the rest of this activity's life and goes straight on to
     * validation.
     */
    private void checkAgreementAndRegister() {
        if (agreedPrivacy) {
            validateAndRegister();
        } else {
            PrivacyDialog builder =
                    new PrivacyDialog(RegisterOrLogin.this, getString(R.string.txt_privacy_1), getString(R.string.txt_privacy_2));//隐私条款和用户协议
            builder.setNegativeText(getResources().getString(R.string.cancel));
            builder.setPositiveButton(getResources().getString(R.string.txt_agree), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    agreedPrivacy = true;
                    validateAndRegister();
                }
            });
            builder.setOnUserAgreementClickListener(view -> openUserAgreement(view));
            builder.setOnPrivacyPolicyClickListener(view -> openPrivacyPolicy(view));
            builder.show();
        }
    }

    /**
     * openUserAgreement passes 0 and openPrivacyPolicy passes 1 under EXTRA_AGREEMENT_TYPE; both
     * open UserAgreementActivity.
     */
    private void openUserAgreement(View view) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        intent.putExtra(DoorbellApplication.EXTRA_AGREEMENT_TYPE,0);
        startActivity(intent);
    }
    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        intent.putExtra(DoorbellApplication.EXTRA_AGREEMENT_TYPE,1);
        startActivity(intent);
    }

    void validateAndRegister() {
        String mail = mEmail.getText().toString().trim();
        String pwd = mPassword.getText().toString().trim();
        String pwdConfirm = mPasswordC.getText().toString().trim();

        if (!TextUtils.isEmpty(mail) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdConfirm)) {
            if (!FileUtils.isValidEmail(mail)) {
                Toast.makeText(this, R.string.wrong_username, Toast.LENGTH_LONG).show();
                return;
            }
            if (mail.length() > 64) {
                Toast.makeText(this, R.string.length_lr, Toast.LENGTH_LONG).show();
                return;
            }
            if (!pwdConfirm.equals(mail)) {
                Toast.makeText(this, R.string.user_name_is_not_same, Toast.LENGTH_LONG).show();
                return;
            }
            if (pwd.length() < 5 || pwd.length() > 16) {
                Toast.makeText(this, R.string.length_limit_login, Toast.LENGTH_LONG).show();
                return;
            }

            LoadingDialog.show(RegisterOrLogin.this, R.string.loading);
            registerAccount(mail, pwd);
        } else {
            Toast.makeText(this, R.string.str_login_error, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sets loginEmail before the request and hands the result, together with the email, to
     * handleRegisterResponse.
     */
    private void registerAccount(final String email, final String pwd) {

        DoorbellApplication.loginEmail = email;
        DoorbellServerApi.getInstance().register(this, email, pwd,
                (statusCode, response) -> RegisterOrLogin.this.handleRegisterResponse(email, statusCode, response));

    }

    /**
     * resultCode 0 leads to onRegisterSuccess. 10002 shows email_exist and fills the login email
     * field without switching views, 10010 shows the wrong_username toast, and any other code
     * shows msg; a JSONException falls back to network_error.
     */
    private void handleRegisterResponse(final String email, int statusCode, @Nullable Object response) {
        this.isRegistering = false;
        if (statusCode == -1) {
            runOnUiThread(() -> onRegisterFailed());
            return;
        }

        try {
            JSONObject json = (JSONObject) response;
            Log.d(">>>$", json.toString());

            if (json.has("resultCode") && json.getInt("resultCode") == 0) {
                runOnUiThread(() -> onRegisterSuccess(email));
            } else if (json.has("resultCode") && json.getInt("resultCode") == 10002) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        Toast.makeText(RegisterOrLogin.this, R.string.email_exist, Toast.LENGTH_LONG).show();
                        mEmailForLogin.setText(email);
                    }
                });
            } else if (json.has("resultCode") && json.getInt("resultCode") == 10010) {
                runOnUiThread(() -> showTooFrequentError());
            } else {
                runOnUiThread(() -> showServerMessage(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(() -> showNetworkError());
        }
    }

    private void onRegisterFailed() {
        LoadingDialog.dismiss();
        Toast.makeText(RegisterOrLogin.this, R.string.network_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Order matters: codeSent is cleared before connect so that the first activation event is
     * handled, and the dialog opens 100 ms later through a Handler. serverConnection is created by
     * fetchServerAddress, which runs each time code shows the register section.
     */
    private void onRegisterSuccess(String email) {
        LoadingDialog.dismiss();
        new Handler().postDelayed(() -> showVerifyDialogDelayed(email), 100);
        codeSent = false;
        serverConnection.connect(serverIp, serverPort, email);
    }

    /**
     * The registration path uses style 2, which starts the countdown without an email lookup.
     */
    private void showVerifyDialogDelayed(String email) {
        showVerifyDialog(email, 2);
    }

    private void showTooFrequentError() {
        LoadingDialog.dismiss();
        Toast.makeText(RegisterOrLogin.this, R.string.wrong_username, Toast.LENGTH_LONG).show();
    }

    private void showServerMessage(JSONObject json) {
        LoadingDialog.dismiss();
        try {
            Toast.makeText(RegisterOrLogin.this, json.getString("msg"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showNetworkError() {
        LoadingDialog.dismiss();
        Toast.makeText(RegisterOrLogin.this, R.string.network_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a new CountdownDialog for the email and attaches the login, resend and close
     * listeners. Style 1, used after an unverified login, shows step 3 and looks up the email, and
     * a successful lookup starts the countdown; any other style shows step 1 and starts the
     * countdown at once. In both cases verifyStep begins at 1, so the end of the countdown moves
     * the dialog to step 2.
     */
    private void showVerifyDialog(final String email, int style) {

        String dialogText = String.format(getResources().getString(R.string.verify_dialog_content), email);

        verifyDialog = new CountdownDialog();
        verifyDialog.show(RegisterOrLogin.this);
        // The login button drops the socket, closes the dialog and returns to the login form with
        // the email filled in.
        verifyDialog.setOnLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serverConnection != null) {
                    serverConnection.disconnect();
                }
                verifyDialog.dismiss();
                goLogin();
                mSwitchRegister.setText(R.string.txt_register);
                mEmailForLogin.setText(email);
            }
        });
        verifyDialog.setOnResendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // After activation, resend only reports that the code was sent. Otherwise it
                // repeats the email lookup, which restarts the countdown on success, and a dialog
                // on step 2 moves to step 3.
                if (codeSent) {
                    Toast.makeText(RegisterOrLogin.this, R.string.code_sent, Toast.LENGTH_LONG).show();
                } else {
                    verifyDialog.setResendBackground(R.drawable.bt_round_bg);
                    fetchRegisteredEmails(email);
                    if(verifyStep==2){
                        verifyStep=3;
                        verifyDialog.setStep(3);
                    }
                }
            }
        });
        // Closing the dialog drops the socket and clears codeSent, so a later connect will handle
        // activation again.
        verifyDialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (serverConnection != null) {
                    serverConnection.disconnect();
                }
                codeSent = false;
                verifyDialog.dismiss();
            }
        });
        verifyStep = 1;
        verifyDialog.contentText.setText(Html.fromHtml(dialogText));

        if (style == 1) {
            countdownSeconds = 60;
            verifyDialog.setStep(3);
            fetchRegisteredEmails(email);
        } else {
            verifyDialog.setStep(verifyStep);
            startCountdown();
        }
    }

    /**
     * Removing pending messages first keeps a single tick chain; two chains would decrement
     * countdownSeconds twice per second. The resend button stays disabled until the handler
     * reaches zero.
     */
    private void startCountdown() {

        countdownSeconds = 60;
        verifyDialog.setResendEnabled(false);

        verifyDialog.setResendText(countdownSeconds + " s");
        countdownHandler.removeMessages(countdownWhat);
        countdownHandler.sendEmptyMessageDelayed(countdownWhat, 1000);
    }

    /**
     * Shows the loading dialog and asks the server about the email. On status 0, an emails array
     * in content restarts the countdown, content without emails but with resultCode 10033 shows
     * common_error, and a JSONException leads to a second check for 10033; any other status
     * dismisses the loading dialog with request_failed.
     */
    private void fetchRegisteredEmails(String email) {

        LoadingDialog.show(RegisterOrLogin.this, R.string.loading);
        DoorbellServerApi.getInstance().checkEmail(this, email, new ApiCallback() {

            @Override
            public void onResult(int s, Object response) {
                if (0 == s) {
                    try {
                        JSONObject json = (JSONObject) response;
                        if (json.has("content")) {
                            if (json.getJSONObject("content").has("emails")) {
                                JSONArray array = json.getJSONObject("content").getJSONArray("emails");
                                runOnUiThread(() -> showRegisteredEmails(array, email));
                            } else if (json.has("resultCode") && json.getInt("resultCode") == 10033) {
                                runOnUiThread(() -> showEmailsError());
                            }
                        }
                    } catch (JSONException ex) {
                        // "content" may not be an object, so check the result code again
                        try {
                            JSONObject json = (JSONObject) response;
                            if (json.has("resultCode") && json.getInt("resultCode") == 10033) {
                                runOnUiThread(() -> showEmailsErrorFallback());
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                    // The dismiss runs after every status-0 reply that parses or throws a
                    // JSONException, including replies that start nothing.
                    runOnUiThread(() -> LoadingDialog.dismiss());

                } else {
                    runOnUiThread(() -> onEmailsRequestFailed());
                }
            }

            // When the array is non-empty, the dialog text is rebuilt from the same format string
            // and email; the 60-second countdown restarts whether or not any emails came back.
            private void showRegisteredEmails(JSONArray array, String email) {

                if (array != null && array.length() > 0) {
                    try {
                        String dialogText = String.format(getResources().getString(R.string.verify_dialog_content), email);
                        verifyDialog.contentText.setText(Html.fromHtml(dialogText));
                    } catch (Exception ex) {
                    }
                }
                startCountdown();

            }

            private void showEmailsError() {

                Toast.makeText(RegisterOrLogin.this, R.string.common_error, Toast.LENGTH_LONG).show();

            }

            private void showEmailsErrorFallback() {

                Toast.makeText(RegisterOrLogin.this, R.string.common_error, Toast.LENGTH_LONG).show();

            }

            private void onEmailsRequestFailed() {
                LoadingDialog.dismiss();
                Toast.makeText(RegisterOrLogin.this, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        });

    }


}

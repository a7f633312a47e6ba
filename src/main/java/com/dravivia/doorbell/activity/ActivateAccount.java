/*
 * Activates an account with a six-digit code sent by email. On start the screen does one of two
 * things: with type 1, the default, it requests a code right away; otherwise it assumes a code was
 * just sent and only starts the 60-second resend countdown. getMailCode checks that the username
 * is a valid email before asking the server. Server replies come back through callbacks that
 * switch to the UI thread, and the countdown runs on delayed messages to countdownHandler, which
 * onDestroy clears.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.widget.LoadingDialog;

public class ActivateAccount extends BaseActivity {
	/**
	 * Message code that identifies a countdown tick in countdownHandler.
	 */
	public static int WHAT_COUNTDOWN = 18;
	@BindView(R.id.btn_left)
	ImageButton btnLeft;
	@BindView(R.id.title)
	TextView mTitleTV;

	@BindView(R.id.mail_code)
	EditText mMailCode;

	@BindView(R.id.get_code_btn)
	TextView mGetCodeBtn;

	@BindView(R.id.mBigBG)
	ImageView mBigBG;

	String username;

	int countdown = 60;

	int screenWidth = 1080;


	private void sendMailCode(String user) {
		DoorbellServerApi.instance.getInstance().requestMailCode(this,user,(a,b)->onRequestCodeCallback(a, b));
	}

	private void onRequestCodeResult(int code) {
		LoadingDialog.dismiss();
		// Only -1 counts as failure; any other code starts the countdown.
		if (code == -1) {
			Toast.makeText(this, R.string.unknow_error, Toast.LENGTH_LONG).show();
		} else {
			startCountdown();
		}
	}
	private void onRequestCodeCallback(int code, Object obj) {
		// The result is handled through runOnUiThread because it dismisses a dialog and updates
		// views.
		runOnUiThread(() -> onRequestCodeResult(code));
	}
	private void onVerifyResult(int code) {
		LoadingDialog.dismiss();
		// Here only 0 counts as success, and the activity closes after the success toast.
		if (code == 0) {
			Toast.makeText(this, R.string.account_activate_successed, Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(this, R.string.unknow_error, Toast.LENGTH_LONG).show();
		}
	}
	private void onVerifyCallback(int code, Object obj) {
		runOnUiThread(() ->  onVerifyResult(code));
	}

	private void verifyMailCode(String code) {
		DoorbellServerApi.instance.getInstance().submitActivationCode(this,username,code,(a,b)->onVerifyCallback(a, b));
	}

	@SuppressLint("HandlerLeak")
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Each tick lowers countdown by one and schedules the next tick a second later.
			// Starting at 60, the label reads 59 S after the first second, and the button is
			// re-enabled on the sixtieth tick, when countdown reaches 0.
			if (WHAT_COUNTDOWN == msg.what) {
				countdown--;
				if (countdown <= 0) {
					mGetCodeBtn.setClickable(true);
					mGetCodeBtn.setText(R.string.get_verify_code);
					mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.button_green));
				} else {
					mGetCodeBtn.setText(countdown + " S");
					countdownHandler.sendEmptyMessageDelayed(WHAT_COUNTDOWN, 1000);
				}
			}
		}

	};


	private void startCountdown() {
		countdown = 60;
		mGetCodeBtn.setText("60 S");
		mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.button_green_n));
		// The button stays unclickable until the countdown ends, so no new code can be requested
		// during it.
		mGetCodeBtn.setClickable(false);
		countdownHandler.sendEmptyMessageDelayed(WHAT_COUNTDOWN, 1000);
	}

	int type = 0;


	@OnClick
	void activateAccount() {
		String code = mMailCode.getText().toString().trim();
		// The code must be exactly six characters after trimming; otherwise nothing is sent to the
		// server.
		if (TextUtils.isEmpty(code) || code.length()!=6) {
			Toast.makeText(this, R.string.verify_code_error, Toast.LENGTH_LONG).show();
		} else {
			verifyMailCode(code);
		}
	}

	@OnClick
	void back() {
		finish();
	}


	@OnClick
	void getMailCode() {
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.input_username, Toast.LENGTH_LONG).show();
			return;
		}
		if (FileUtils.isValidEmail(username)) {

		} else {
			Toast.makeText(this, R.string.format_mail_wrong, Toast.LENGTH_LONG).show();
			return;
		}
		LoadingDialog.show(this, R.string.requesting);
		sendMailCode(username);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activation_account);
		ButterKnife.bind(this);
		username = getIntent().getStringExtra("username");
		type = getIntent().getIntExtra("type", 1);
		screenWidth = DisplayUtils.getScreenSize(this)[0];
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBigBG.getLayoutParams();
		// Keeps a 1056:1125 width-to-height ratio; a 1080-pixel-wide screen gives a height of 1080
		// * 1125 / 1056 = 1150 with integer division.
		params.height = screenWidth * 1125 / 1056;
		mBigBG.setLayoutParams(params);
		mTitleTV.setText(R.string.account_activate);
		if (type == 1) {
			getMailCode();
		} else {
			startCountdown();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the handler no longer touches the views after the activity is
		// destroyed.
		countdownHandler.removeCallbacksAndMessages(null);
	}
}

/*
 * Tells the user that an activation link was emailed to their username and lets them resend it,
 * with a 60-second wait between sends. With type 1, the default, onCreate disables the resend
 * button and requests a link at once, and the countdown starts only when the server answers 0.
 * With any other type, the countdown starts straight away. The resend button and onResendResult
 * form a loop: a failed send re-enables the button, and a successful one restarts the countdown.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.dravivia.doorbell.widget.LoadingDialog;

public class ActivateAccountByClickLink extends BaseActivity {
	public static int WHAT_COUNTDOWN = 18;
	@BindView(R.id.btn_left)
	ImageButton btnLeft;
	@BindView(R.id.title)
	TextView mTitleTV;

	@BindView(R.id.tps)
	TextView mTps;

	@BindView(R.id.resend)
	Button mResend;

	@BindView(R.id.mBigBG)
	ImageView mBigBG;

	String username;

	int countdown = 60;

	int screenWidth = 1080;

	private void onResendResult(int code,Object obj) {
		// The server answer is handled on the UI thread because it dismisses the dialog and
		// changes views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.dismiss();
				if (code == 0) {
					startCountdown();
					Toast.makeText(ActivateAccountByClickLink.this,"邮件发送成功，请去邮箱查看邮件", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ActivateAccountByClickLink.this,R.string.unknow_error, Toast.LENGTH_LONG).show();
					mResend.setClickable(true);
					mResend.setText("重发邮件");
					mResend.setBackgroundResource(R.drawable.green_bg_round);
				}
			}
		});
	}

	private void sendActivationLink(String user) {
		DoorbellServerApi.instance.getInstance().checkEmail(this,user,(a,b)->onResendResult(a, b));
	}


	@SuppressLint("HandlerLeak")
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick counts down one second and updates the label. At 0 the button becomes
			// clickable again with the plain resend label and the green background, and no further
			// tick is scheduled.
			if (WHAT_COUNTDOWN == msg.what) {
				countdown--;
				if (countdown <= 0) {
					mResend.setClickable(true);
					mResend.setText("重发邮件");
					mResend.setBackgroundResource(R.drawable.green_bg_round);
				} else {
					mResend.setText("重发邮件(" + countdown + "S)");
					countdownHandler.sendEmptyMessageDelayed(WHAT_COUNTDOWN, 1000);
				}
			}
		}

	};


	private void startCountdown() {
		countdown = 60;
		mResend.setText("重发邮件(" + countdown + "S)");
		mResend.setBackgroundResource(R.drawable.green_n_bg_round);
		// Unclickable while counting, so resending is blocked until the countdown finishes.
		mResend.setClickable(false);
		countdownHandler.sendEmptyMessageDelayed(WHAT_COUNTDOWN, 1000);
	}

	int type = 0;



	@OnClick
	void activateAccount() {
		sendActivationLink(username);
	}

	@OnClick
	void back() {
		finish();
	}

	@OnClick
	void goLogin() {
		finish();
	}
	@SuppressLint("StringFormatInvalid")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activation_account_by_clk);
		ButterKnife.bind(this);
		username = getIntent().getStringExtra("username");
		type = getIntent().getIntExtra("type",1);
		screenWidth = DisplayUtils.getScreenSize(this)[0];
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBigBG.getLayoutParams();
		params.height = screenWidth*1125/1056;
		mBigBG.setLayoutParams(params);
		mTitleTV.setText(R.string.account_activate);
		// The string resource is formatted with the username as its argument.
		String tps = String.format(getResources().getString(R.string.have_send_link_to_you), username);
		mTps.setText(tps);
		if (type == 1) {
			// Shows the 60-second waiting state without starting the countdown; the ticks begin
			// only if onResendResult reports a successful send.
			countdown = 60;
			mResend.setText("重发邮件(" + countdown + "S)");
			mResend.setBackgroundResource(R.drawable.green_n_bg_round);
			mResend.setClickable(false);
			sendActivationLink(username);
		} else {
			startCountdown();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending ticks so none run against the views of a destroyed activity.
		countdownHandler.removeCallbacksAndMessages(null);
	}
}

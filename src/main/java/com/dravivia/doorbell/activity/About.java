/*
 * Shows the About screen with the app version and links to the privacy policy and the user
 * agreement. Views are bound after setContentView, and About_ViewBinding wires the back button and
 * the two link views to back, privacyPolicy and userAgreement.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.BaseActivity;

public class About extends BaseActivity {
	@BindView(R.id.title)
	TextView title;

	@BindView(R.id.btn_left)
	ImageButton btnLeft;

	@BindView(R.id.version)
	TextView mVersion;

	@OnClick
	void back() {
		finish();
	}

	@OnClick
	void privacyPolicy() {
		Intent intent = new Intent(this, UserAgreementActivity.class);
		// UserAgreementActivity receives the agreement type as an extra: 1 here for the privacy
		// policy, 0 below for the user agreement.
		intent.putExtra(DoorbellApplication.EXTRA_AGREEMENT_TYPE, 1);
		startActivity(intent);
	}

	@OnClick
	void userAgreement() {
		Intent intent = new Intent(this, UserAgreementActivity.class);
		intent.putExtra(DoorbellApplication.EXTRA_AGREEMENT_TYPE, 0);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.about);
		// Must follow setContentView, because binding looks up views in the layout just inflated.
		ButterKnife.bind(this);
		mVersion.setText(DoorbellApplication.appVersion);
		title.setText(R.string.main_doorbell_about);
		btnLeft.setVisibility(View.VISIBLE);
	}
}

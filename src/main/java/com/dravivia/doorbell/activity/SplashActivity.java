package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsUtils;

/**
 * The launcher: a saved login goes straight to the home screen, none to the welcome page.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = !TextUtils.isEmpty(PrefsUtils.getString(this, "session_id", ""));
        startActivity(new Intent(this, loggedIn ? Devices.class : StartActivity.class));
        finish();
    }
}

package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.BaseActivity;

/**
 * The welcome page before login: one button opens the login form, the other the register form.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.start_login).setOnClickListener(v -> openAccountForm(false));
        findViewById(R.id.start_register).setOnClickListener(v -> openAccountForm(true));
    }

    /**
     * RegisterOrLogin opens its register form when "login_or_register" is true; the privacy
     * agreement has not been accepted yet, so it asks for it before registering.
     */
    private void openAccountForm(boolean register) {
        Intent intent = new Intent(this, RegisterOrLogin.class);
        intent.putExtra("login_or_register", register);
        intent.putExtra("show_privacy_this_time", false);
        startActivity(intent);
    }
}

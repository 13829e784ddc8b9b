package com.bravitia.csb.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.bravitia.csb.activity.HomeActivity;
import com.bravitia.csb.activity.login.LoginActivity;
import com.bravitia.csb.utils.PreferencesUtils;

/**
 * Start screen after the terms: a stored token opens HomeActivity, none opens LoginActivity.
 * It finishes at once, so neither screen's double-back exit lands on it.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(PreferencesUtils.getString("token"))) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}

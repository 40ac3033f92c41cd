/*
 * Welcome screen whose three buttons each open a separate account screen and then close this one.
 */
package com.dorvidex.idear.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvidex.idear.R;

/**
 * 欢迎：注册、登录或找回帐号
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		findViewById(R.id.regBtn).setOnClickListener(this);
		findViewById(R.id.loginBtn).setOnClickListener(this);
		findViewById(R.id.forgotBtn).setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.regBtn) {
			intent.setClass(this, RegisterActivity.class);
		} else if (v.getId() == R.id.loginBtn) {
			intent.setClass(this, LoginActivity.class);
		} else {
			intent.setClass(this, ForgotActivity.class);
		}
		startActivity(intent);
		// Finishing removes the welcome screen from the back stack, so Back from the opened screen
		// does not return to it.
		finish();
	}
}

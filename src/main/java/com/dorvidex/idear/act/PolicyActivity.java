/*
 * Shows the terms-of-service page by loading a bundled HTML asset into the layout's WebView once,
 * when the activity is created.
 */
package com.dorvidex.idear.act;

import android.os.Bundle;
import android.webkit.WebView;

import com.dorvidex.idear.R;

/**
 * 服务条款
 */
public class PolicyActivity extends BaseActivity{

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy);
		render();
	}
	
	private void render(){
		WebView tView = findViewById(R.id.policyContentView);
		tView.loadUrl("file:///android_asset/html/policy.htm");
	}
	
}

/*
 * Shows the help page bundled in the app's assets in a WebView, loaded once when the screen is
 * created.
 */
package com.dorvidex.idear.act;

import android.os.Bundle;
import android.webkit.WebView;

import com.dorvidex.idear.R;

public class HelpActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		this.render();
	}
	private void render(){
		WebView helpContentView = this.findViewById(R.id.helpContentView);
		helpContentView.loadUrl("file:///android_asset/html/help.htm");
	}
}

/*
 * Mirrors a button's focus onto a separate view's selected state; the view passed to onFocusChange
 * is ignored.
 */
package com.dorvidex.idear.act.listener;

import android.view.View;

/**
 * Shows the layout around a title-bar button selected while the button has the focus.
 */
public class TitleBarButtonOnFocusChangeListener implements View.OnFocusChangeListener {

	private View layout;

	public TitleBarButtonOnFocusChangeListener(View layout) {
		this.layout = layout;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		layout.setSelected(hasFocus);
	}
}

/*
 * Mirrors a button's touch onto a separate view's pressed state, set on down and cleared on up or
 * cancel.
 */
package com.dorvidex.idear.act.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the layout around a title-bar button pressed while the button is touched. The touch is
 * not consumed, so the click still goes through.
 */
public class TitleBarButtonOnTouchListener implements View.OnTouchListener {

	private View layout;

	public TitleBarButtonOnTouchListener(View layout) {
		this.layout = layout;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Other actions such as ACTION_MOVE leave the pressed state unchanged, so it holds until
		// the touch ends or is cancelled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			layout.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			layout.setPressed(false);
		}
		return false;
	}
}

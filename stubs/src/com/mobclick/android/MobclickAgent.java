/*
 * Stand-in for the analytics SDK (com.mobclick.android), an outside service that is not rebuilt:
 * the three calls the activities make, which report nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}
}

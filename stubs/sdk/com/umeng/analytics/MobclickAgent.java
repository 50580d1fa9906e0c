/*
 * Stand-in for the Umeng analytics SDK, which is not on any served registry: it records nothing.
 * Only the members the app calls.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

/*
 * Stand-in for the JPush push SDK (not on any served registry; there is no push service to
 * register the alias with). Only the members the app calls.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setAlias(Context context, String alias, Object callback) {
	}
}

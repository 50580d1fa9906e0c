/*
 * Stand-in for ShareSDK 2.x (not on any served registry): the app shares through the system's
 * share chooser instead, so there is nothing to start or stop.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}

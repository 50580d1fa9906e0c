/*
 * Converts dp to pixels through a new DemenUtil built on each call.
 */
package com.welderen.frame.utils;

import android.content.Context;

/**
 * dp和px转换
 */
public class DensityUtil {

	public static int dip2px(Context context, int dip) {
		return new DemenUtil(context).dipToPx(dip);
	}
}

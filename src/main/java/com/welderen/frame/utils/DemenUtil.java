/*
 * Reads the screen's pixel size and converts between dp and px using the context's display
 * density.
 */
package com.welderen.frame.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

//屏幕尺寸的工具类(px = dp * (dpi / 160)，dpi=像素)
public class DemenUtil {
	private DisplayMetrics mDisplayMetrics;

	public DemenUtil(Context context) {
		mDisplayMetrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * 获取屏幕宽的像素
	 * 
	 * @return
	 */
	public int getWidthPx() {

		return mDisplayMetrics.widthPixels;
	}

	/**
	 * 获取屏幕的高的像素
	 * 
	 * @return
	 */
	public int getHeightPx() {
		return mDisplayMetrics.heightPixels;
	}

	/**
	 * 转换dp为px
	 * 
	 * @return
	 */
	public int dipToPx(int dip) {
		// Multiplies by density and truncates: 10 dp at density 2.0 gives 20 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, mDisplayMetrics);
	}

	/**
	 * 转换px为dp
	 * 
	 * @return
	 */
	public int pxToDip(int px) {
		// Divides by density and truncates: 25 px at density 2.0 gives 12.5, returned as 12.
		return (int) (px / mDisplayMetrics.density);
	}
}

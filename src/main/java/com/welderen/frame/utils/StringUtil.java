/*
 * Rejects null; otherwise the whole string must be 1 followed by exactly ten digits.
 */
package com.welderen.frame.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 大陆手机号：1开头的11位数字 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1\\d{10}");
	}
}

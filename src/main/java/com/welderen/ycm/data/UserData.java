/*
 * Keeps the signed-in user's fields as strings in a private SharedPreferences file. Each
 * getInstance builds a new wrapper, but all of them reach the same file through the application
 * context, so values saved through one are seen by the others. Writes use commit, so they are
 * stored by the time save returns.
 */
package com.welderen.ycm.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户的信息，保存在SharedPreferences中
 */
public class UserData {

	private static final String PREFS_NAME = "user_data";
	private SharedPreferences mPrefs;

	private UserData(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static UserData getInstance(Context context) {
		return new UserData(context);
	}

	/** 没有保存用户时为true */
	public boolean isEmpty() {
		return getString("id_user") == null;
	}

	/** 没有该项时返回null */
	public String getString(String key) {
		return mPrefs.getString(key, null);
	}

	public void save(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	/** keys和values按下标对应 */
	public void save(String[] keys, String[] values) {
		SharedPreferences.Editor editor = mPrefs.edit();
		// values must be at least as long as keys; any extra values are ignored.
		for (int i = 0; i < keys.length; i++) {
			editor.putString(keys[i], values[i]);
		}
		editor.commit();
	}

	/** 清空用户信息（退出登录） */
	public void cleanData() {
		mPrefs.edit().clear().commit();
	}
}

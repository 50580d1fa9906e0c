/*
 * SQLite store with one table that maps a text key to cached JSON text. getCacheData returns the
 * stored text or null. updateCacheData inserts the row for its key or replaces it, so each key
 * holds at most one value. Both methods open the database on each call and close it before
 * returning.
 */
package com.welderen.ycm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 列表数据缓存，按key保存返回的json文本
 */
public class CacheDataBase extends SQLiteOpenHelper {

	private static final String DB_NAME = "cache.db";
	private static final String TABLE = "cache_data";

	public CacheDataBase(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// cache_key as primary key is what lets CONFLICT_REPLACE overwrite an existing row.
		db.execSQL("CREATE TABLE " + TABLE
				+ " (cache_key TEXT PRIMARY KEY, cache_value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 没有缓存时返回null */
	public String getCacheData(String key) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "cache_value" },
				"cache_key = ?", new String[] { key }, null, null, null);
		// The primary key allows zero or one row; with none the result is null.
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return value;
	}

	public void updateCacheData(String key, String value) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("cache_key", key);
		values.put("cache_value", value);
		db.insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}
}

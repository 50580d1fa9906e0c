/*
 * Compresses a bitmap into a file with the given format and quality, after creating the parent
 * directories. It returns what compress reports, and false if opening or closing the file throws.
 */
package com.welderen.frame.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtils {

	/** 把图片按格式和质量写入文件，成功返回true */
	public static boolean saveBitmapToImageFile(Context context,
			Bitmap.CompressFormat format, Bitmap bitmap, File file, int quality) {
		// getParentFile is null for a bare file name, so the file must include a directory.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean saved = bitmap.compress(format, quality, out);
			out.close();
			return saved;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}

/*
 * Thin wrapper over the ImageLoader singleton, which must be initialised before displayImage runs.
 * The options show one placeholder while loading, on failure and for an empty uri, and cache in
 * memory and on disk.
 */
package com.welderen.frame.imgcache;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载，基于ImageLoader（在MjkdApplication中初始化）
 */
public class ImageCache {

	private ImageLoader mLoader = ImageLoader.getInstance();

	/**
	 * The context is not read; each call returns a new wrapper around the same shared loader.
	 */
	public static ImageCache from(Context context) {
		return new ImageCache();
	}

	/**
	 * @param placeholder
	 *            加载中及加载失败时显示的图片
	 */
	public void displayImage(ImageView view, String url, int placeholder) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder).showImageOnFail(placeholder)
				.showImageForEmptyUri(placeholder).cacheInMemory(true)
				.cacheOnDisk(true).build();
		mLoader.displayImage(url, view, options);
	}

	/** 停止正在进行的加载 */
	public void stop() {
		mLoader.stop();
	}
}

/*
 * Gallery that reports whether a finger is on it and can step to the next item when asked.
 * onTouchEvent sets the flag on down and clears it on up or cancel. The field is volatile, so a
 * reader on another thread sees the latest value.
 */
package com.welderen.ycm.weidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 公告图片滚动，可自动切换到下一张，触摸时不切换
 */
@SuppressWarnings("deprecation")
public class NoticeGallery extends Gallery {

	private volatile boolean mOnTouch = false;

	public NoticeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOnTouch() {
		return mOnTouch;
	}

	/** 切换到下一张（直接选中，不靠滑动：整屏宽的图片旁边没有可滑到的下一张） */
	public void next() {
		// Nothing happens while the gallery has no items.
		if (getCount() > 0)
			setSelection(getSelectedItemPosition() + 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mOnTouch = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mOnTouch = false;
		}
		return super.onTouchEvent(event);
	}
}

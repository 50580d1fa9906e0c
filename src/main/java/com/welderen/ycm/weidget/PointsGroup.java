/*
 * A RadioGroup of 15 dp page-indicator dots. initPoints rebuilds the dots when the count changes,
 * and checkedPosition checks one by index. Each dot's view id equals its index, which is what lets
 * check(position) find it.
 */
package com.welderen.ycm.weidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welderen.frame.utils.DemenUtil;
import com.welderen.ycm.R;

/**
 * 管理多个点的radiogroup
 * 
 * 
 */
public class PointsGroup extends RadioGroup {
	/**
	 * 参数
	 */
	private LayoutParams mParams;
	/**
	 * 点的个数
	 */
	private int mPoinsCount = 1;

	public PointsGroup(Context context) {
		super(context);
		init(context, null);
	}

	public PointsGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		DemenUtil demeUtil = new DemenUtil(context);
		// 点的大小
		int point_size = demeUtil.dipToPx(15);
		mParams = new LayoutParams(point_size, point_size);
	}

	public int getPointsCount() {
		return mPoinsCount;
	}

	/**
	 * 初始化设置计数
	 * 
	 * @param count
	 */
	public void initPoints(int count) {
		// 计数有变更；一个及以下不显示点
		if (count != mPoinsCount) {
			// 记录
			mPoinsCount = count;
			// 删除之前的点
			this.removeAllViews();
			// 增加
			for (int i = 0; count > 1 && i < count; i++) {
				// A count of 1 or less adds no dots. mPoinsCount starts at 1, so a first call with
				// 1 does nothing, and a repeat call with the same count does no work.
				RadioButton rbt = new RadioButton(getContext());
				rbt.setLayoutParams(mParams);
				rbt.setId(i);
				rbt.setClickable(false);
				rbt.setBackgroundColor(Color.TRANSPARENT);
				rbt.setButtonDrawable(R.drawable.rbtn_point);
				this.addView(rbt);
			}
		}
	}

	/**
	 * 设值当前位置
	 * 
	 * @param position
	 */
	public void checkedPosition(int position) {
		// Positions outside 0 to count-1 are ignored. This keeps the requested id within the range
		// that initPoints assigned.
		if (position >= 0 && position < mPoinsCount) {
			this.check(position);
		}
	}
}

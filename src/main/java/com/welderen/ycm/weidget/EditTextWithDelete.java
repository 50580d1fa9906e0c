/*
 * EditText that shows a delete icon at its right edge while it holds text and clears the text when
 * the icon is tapped. The constructor and a text watcher both call showDelete, which swaps only
 * the right-hand compound drawable and keeps the other three. A finger lifted inside the right
 * padding counts as a tap on the icon.
 */
package com.welderen.ycm.weidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welderen.ycm.R;

/**
 * 带删除图标的输入框，有内容时显示图标，点击图标清空
 */
public class EditTextWithDelete extends EditText {

	private Drawable mDelete;

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDelete = context.getResources().getDrawable(R.drawable.edit_text_delete);
		// setCompoundDrawables draws with the bounds as they are, so the intrinsic size has to be
		// set here or the icon has no area.
		mDelete.setBounds(0, 0, mDelete.getIntrinsicWidth(), mDelete.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showDelete(s.length() > 0);
			}
		});
		// Covers text that the base constructor already set from XML before the watcher was
		// attached.
		showDelete(length() > 0);
	}

	private void showDelete(boolean show) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], show ? mDelete : null, d[3]);
	}

	/**
	 * Once an error is cleared, TextView keeps putting back the right-hand drawable it saved when
	 * the error appeared; fresh drawables forget it, so the icon follows the text again.
	 */
	@Override
	public void setError(CharSequence error, Drawable icon) {
		super.setError(error, icon);
		if (error == null) {
			Drawable[] d = getCompoundDrawables();
			setCompoundDrawables(null, null, null, null);
			setCompoundDrawables(d[0], d[1], length() > 0 ? mDelete : null, d[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP counts, and only while the icon is shown; the hit area runs from the
		// right edge back by the total right padding, which includes the icon's width.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			// Returning true consumes the up event, so the base EditText does not handle it.
			return true;
		}
		return super.onTouchEvent(event);
	}
}

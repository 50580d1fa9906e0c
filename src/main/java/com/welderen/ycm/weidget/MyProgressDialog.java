/*
 * Loading dialog with the LoginDialog style and the mydialog layout; setMessage changes the text
 * of tv_msg in that layout.
 */
package com.welderen.ycm.weidget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welderen.ycm.R;

/**
 * 加载中对话框
 */
public class MyProgressDialog extends Dialog {

	private TextView tv_msg;

	public MyProgressDialog(Context context) {
		super(context, R.style.LoginDialog);
		setContentView(R.layout.mydialog);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
	}

	public void setMessage(String message) {
		tv_msg.setText(message);
	}
}

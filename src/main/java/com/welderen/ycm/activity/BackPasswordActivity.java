/*
 * Asks the server to send a new password by SMS to a checked phone number. The button then shows a
 * 60-second countdown and stays disabled until it ends.
 */
package com.welderen.ycm.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.frame.utils.StringUtil;
import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class BackPasswordActivity extends MjkdActivity {

	private ImageButton bt_back;
	private Button bt_back_password;
	private EditText et_phone;
	private UserData data;
	private ProgressDialog mProgressDialog;

	@Override
	protected int setLayoutResID() {

		return R.layout.back_password_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		et_phone = (EditText) findViewById(R.id.et_phone);
		bt_back_password = (Button) findViewById(R.id.bt_back_password);

		bt_back_password.setOnClickListener(this);
		bt_back.setOnClickListener(this);

		mProgressDialog = new ProgressDialog(context);
		data = UserData.getInstance(context);
	}

	/**
	 * Seconds left in the countdown; shared with runnable and set back to 60 when the countdown
	 * ends.
	 */
	int count = 60;
	Handler handler = new Handler();
	/**
	 * Each run shows count, decrements it and posts itself again after 1 s. From 60 it shows 60
	 * down to 1, and the 61st run, about 60 s later, restores the text and colour and re-enables
	 * the button.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (count > 0) {
				bt_back_password.setText("短信获取新密码(" + count + ")");
				count--;
				handler.postDelayed(runnable, 1000);
			} else {
				bt_back_password.setText("短信获取新密码");
				bt_back_password.setTextColor(Color.parseColor("#ffc10000"));
				bt_back_password.setEnabled(true);
				count = 60;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops the pending tick so the countdown stops updating the button once the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_back_password:

			String phone_no = et_phone.getText().toString().trim();
			// An invalid number only marks the field; no countdown starts and no request is sent.
			if (!StringUtil.isMobileNO(phone_no)) {
				et_phone.setError("手机号码格式不正确");
				et_phone.requestFocus();
			} else {

				// The countdown starts before the request and runs to the end whatever the server
				// replies.
				handler.post(runnable);
				bt_back_password.setTextColor(Color.parseColor("#999999"));
				bt_back_password.setEnabled(false);
				mProgressDialog.setMessage("正在发送短信至您的手机");
				mProgressDialog.show();
				Parameter param = new Parameter();
				param.setParam("t", "FindPassword");
				param.setParam("phone", phone_no);

				NetWork.doPost(param, new TaskHandler() {
					@Override
					public void result(int code, String resMsg) {
						mProgressDialog.dismiss();
						if (code == 0) {
							try {
								JSONObject json = new JSONObject(resMsg);
								// The server's msg is shown whatever ret is, but a missing ret
								// still throws JSONException and shows the generic failure.
								json.getInt("ret");
								Toast.makeText(context,
										json.getString("msg"), Toast.LENGTH_LONG).show();
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context, R.string.request_fail,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, R.string.request_fail, Toast.LENGTH_LONG)
									.show();
						}
					}
				});

			}
			break;
		default:
			break;
		}
	}

}

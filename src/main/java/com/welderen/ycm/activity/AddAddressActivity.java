/*
 * Form for a new delivery address. On submit, the name, address and phone are checked in that
 * order, then sent with the stored user id as an AddDeliveryAddr request. Success closes the
 * screen, and a failure shows the server's message or a generic error.
 */
package com.welderen.ycm.activity;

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
import com.welderen.ycm.weidget.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends MjkdActivity {
	private MyProgressDialog mProgressDialog;
	/**
	 * True from the moment a request is sent until its callback runs; it blocks a second submit.
	 */
	private boolean isRequest = false;
	private ImageButton bt_back;
	private EditText et_name, et_address, et_tel;
	private Button bt_submit;

	@Override
	protected int setLayoutResID() {

		return R.layout.add_address_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		et_name = (EditText) findViewById(R.id.et_name);
		et_address = (EditText) findViewById(R.id.et_address);
		et_tel = (EditText) findViewById(R.id.et_tel);
		bt_submit = (Button) findViewById(R.id.bt_submit);

		bt_back.setOnClickListener(this);
		bt_submit.setOnClickListener(this);

		mProgressDialog = new MyProgressDialog(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_submit:
			request();
			break;
		default:
			break;
		}

	}

	private void request() {
		// While a request is pending, another tap only shows the dialog again and sends nothing.
		if (isRequest) {
			mProgressDialog.show();
		} else {
			String name = et_name.getText().toString().trim();
			String address = et_address.getText().toString().trim();
			String tel = et_tel.getText().toString().trim();

			// Only the first empty or invalid field gets an error and focus, and nothing is sent
			// until all three pass.
			if (name.equals("")) {
				et_name.setError("请输入姓名");
				et_name.requestFocus();
			} else if (address.equals("")) {
				et_address.setError("请输入地址");
				et_address.requestFocus();
			} else if (!StringUtil.isMobileNO(tel)) {
				et_tel.setError("请输入正确的电话号码");
				et_tel.requestFocus();
			} else {
				isRequest = true;
				mProgressDialog.show();
				Parameter param = new Parameter();
				param.setParam("t", "AddDeliveryAddr");
				param.setParam("id_user",
						UserData.getInstance(context).getString("id_user"));
				param.setParam("name_user", name);
				param.setParam("address", address);
				param.setParam("telephone", tel);

				NetWork.doPost(param, new TaskHandler() {
					@Override
					public void result(int code, String resMsg) {
						// Reset before the result is checked, so any outcome allows another
						// submit.
						isRequest = false;
						mProgressDialog.dismiss();
						if (code == 0) {
							try {
								JSONObject json = new JSONObject(resMsg);
								int ret = json.getInt("ret");
								// A ret of 1 means the address was added, and the screen closes;
								// any other ret shows the server's msg.
								if (ret == 1) {
									Toast.makeText(context, "添加成功", Toast.LENGTH_LONG).show();
									finish();
								} else {
									Toast.makeText(context,
											json.getString("msg"), Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context, R.string.request_fail,
										Toast.LENGTH_LONG).show();
							}
						} else {
							// A code other than 0 means no usable response, so only the generic
							// failure text is shown.
							Toast.makeText(context, R.string.request_fail, Toast.LENGTH_LONG)
									.show();
						}
					}
				});
			}
		}
	}
}

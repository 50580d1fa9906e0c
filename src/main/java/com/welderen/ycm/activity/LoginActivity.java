/*
 * Shows the login form, checks that both account and password are non-empty after trimming, and
 * posts a "Login" request through NetWork. On a reply with ret 1 it stores the credentials and
 * fifteen profile fields in UserData, sets the push alias to the user id, returns result 1,
 * finishes and opens MainActivity. The isLogin flag is raised when the request is sent and lowered
 * when the callback runs, so taps in between only show the progress dialog again. A bad ret, an
 * unparsable body or a non-zero transport code each end in a toast.
 */
package com.welderen.ycm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.weidget.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends MjkdActivity {

	private EditText et_login_id;
	private EditText et_login_pwd;
	private Button bt_login;
	private ImageButton bt_back;
	private Button bt_forget_password;
	/**
	 * True from the moment a request is sent until its callback runs; login() reads it to keep a
	 * second request from being posted.
	 */
	private boolean isLogin = false;
	private MyProgressDialog mProgressDialog;
	/**
	 * Set in onCreateView; the login callback writes credentials and profile fields through it, so
	 * it must exist before any reply arrives.
	 */
	private UserData data;
	@Override
	protected int setLayoutResID() {
		return R.layout.login_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		et_login_id = (EditText) findViewById(R.id.et_login_id);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_forget_password = (Button) findViewById(R.id.bt_forget_password);
		// All three buttons share this activity as listener; onClick picks the action by view id.
		bt_back.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_forget_password.setOnClickListener(this);
		mProgressDialog = new MyProgressDialog(context);
		mProgressDialog.setMessage(getString(R.string.is_login));
		data = UserData.getInstance(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_login:
			login();
			break;
		case R.id.bt_forget_password:
			//找回密码
			Intent it = new Intent(this,BackPasswordActivity.class);
			startActivity(it);
			break;
		}
	}

	private void login() {
		// A request is already pending, so the dialog is shown again and nothing is posted.
		if (isLogin) {
			mProgressDialog.show();
		} else {
			// Input is trimmed, so an entry of only spaces counts as empty and is refused below.
			final String id = et_login_id.getText().toString().trim();
			final String pwd = et_login_pwd.getText().toString().trim();
			if (id.equals("")) {
				et_login_id.requestFocus();
				Toast.makeText(context, R.string.input_id, Toast.LENGTH_LONG)
						.show();
			} else if (pwd.equals("")) {
				et_login_pwd.requestFocus();
				Toast.makeText(context, R.string.input_pwd, Toast.LENGTH_LONG)
						.show();
			} else {
				// Raised before posting so any tap before the callback lands in the branch above.
				isLogin = true;
				mProgressDialog.show();
				Parameter param = new Parameter();
				param.setParam("t", "Login");

				param.setParam("account", id);
				param.setParam("password", pwd);
				NetWork.doPost(param, new TaskHandler() {

					@Override
					public void result(int code, String resMsg) {

						// Lowered first, whatever the outcome, so the user can retry after a
						// failure.
						isLogin = false;
						mProgressDialog.dismiss();
						// Code 0 only means the request got a reply; the ret field in the body
						// decides whether the login was accepted.
						if (code == 0) {

							try {
								JSONObject json = new JSONObject(resMsg);
								int ret = json.getInt("ret");
								if (ret == 1) {
									data.save("LoginId", id);
									data.save("LoginPwd", pwd);
									Toast.makeText(context, R.string.login_success,
											Toast.LENGTH_LONG).show();
									
									JSONObject info = json.getJSONObject("data");

									// keys and vlues are parallel arrays of 15 entries: vlues[i]
									// holds the data field named by keys[i], so a new field must
									// go at the same index in both.
									String[] keys = new String[] { "id_user",
											"picture", "name_user",
											"garage_name", "garage_add", "tel",
											"email", "province", "city", "sex",
											"date_birth", "pointn", "level",
											"remark", "pointh" };
									String[] vlues = new String[keys.length];
									vlues[0] = info.getString("id_user");
									vlues[1] = info.getString("picture");
									vlues[2] = info.getString("name_user");
									vlues[3] = info.getString("garage_name");
									vlues[4] = info.getString("garage_add");
									vlues[5] = info.getString("tel");
									vlues[6] = info.getString("email");
									vlues[7] = info.getString("province");
									vlues[8] = info.getString("city");
									vlues[9] = info.getString("sex");
									vlues[10] = info.getString("date_birth");
									vlues[11] = info.getString("pointn");
									vlues[12] = info.getString("level");
									vlues[13] = info.getString("remark");
									vlues[14] = info.getString("pointh");
									data.save(keys, vlues);
									// The push alias is the same id_user just saved, so pushes
									// addressed to that id reach this device.
									JPushInterface.setAlias(context, info.getString("id_user"), null);
									
									// Result 1 tells a caller that started this screen for a
									// result that the login succeeded; MainActivity is then opened
									// as a new screen.
									setResult(1);
									finish();
									startActivity(new Intent(context,
											MainActivity.class));
								} else {
									Toast.makeText(context, R.string.login_fail,
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context, R.string.request_fail,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, R.string.request_fail,
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}

	}

}

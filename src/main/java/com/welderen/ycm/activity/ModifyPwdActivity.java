/*
 * Handles the change-password form: the old password must be at least 6 characters, the new one at
 * least 6 and both new entries equal, all after trimming. It then posts "UpdatePassword" with the
 * stored id_user; on ret 1 it saves the new password under LoginPwd and finishes, on any other ret
 * it clears all three fields. isRequest is raised when posting and lowered in the callback, so
 * taps while a request is pending are ignored.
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
import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends MjkdActivity {

	private ImageButton bt_back;
	private Button bt_modify;

	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_new_pwd_sure;
	
	private boolean isRequest=false;

	@Override
	protected int setLayoutResID() {
		return R.layout.modify_pwd_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_modify = (Button) findViewById(R.id.bt_modify);

		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_new_pwd_sure = (EditText) findViewById(R.id.et_new_pwd_sure);

		bt_back.setOnClickListener(this);
		bt_modify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_modify:
			modifyPwd();
			break;
		}
	}

	private void modifyPwd() {
		// Taps while a request is pending are dropped with no feedback.
		if(isRequest){
			return;
		}
		String oldPwd = et_old_pwd.getText().toString().trim();
		String newPwd1 = et_new_pwd.getText().toString().trim();
		String newPwd2 = et_new_pwd_sure.getText().toString().trim();
		
		// Checked after trimming, so for example "12345" or "  12345 " is refused here before any
		// request.
		if(oldPwd.length()<6){
			Toast.makeText(context, "请输入正确的原密码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		if(newPwd1.length()<6){
			Toast.makeText(context, "请输入至少6位的新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The comparison uses the trimmed texts, so entries that differ only in outer spaces are
		// accepted.
		if(!newPwd1.equals(newPwd2)){
			Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		
		isRequest=true;
		
		Parameter param = new Parameter();
		param.setParam("t", "UpdatePassword");
		param.setParam("id_user", UserData.getInstance(this).getString("id_user"));
		param.setParam("oldpwd", oldPwd);
		// newPwd2 equals newPwd1 here, since the check above returned otherwise.
		param.setParam("newpwd", newPwd2);
		
		NetWork.doPost(param, new TaskHandler() {
			
			@Override
			public void result(int code, String resMsg) {
				// Lowered first so the form can be submitted again whatever the reply.
				isRequest=false;
				if(code==0){
					try {
						JSONObject json = new JSONObject(resMsg);
						int ret = json.getInt("ret");
						if(ret==1){
							// 静默登录用保存的密码，改为新密码
							UserData.getInstance(context).save("LoginPwd", newPwd2);
							Toast.makeText(context, "密码修改成功，请牢记您的新密码", Toast.LENGTH_LONG).show();
							finish();
						}else{
							// Any ret other than 1 is reported as a wrong old password, and all
							// three fields are cleared.
							et_new_pwd.setText("");
							et_new_pwd_sure.setText("");
							et_old_pwd.setText("");
							et_old_pwd.requestFocus();
							Toast.makeText(context, "原密码错误，请重新输入", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// An unparsable reply is only logged: no toast, the fields keep their text
						// and the screen stays open.
						e.printStackTrace();
					}
				}else{
					// On a transport failure resMsg is shown as it came.
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

}

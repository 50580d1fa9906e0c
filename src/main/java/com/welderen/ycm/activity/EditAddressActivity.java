/*
 * Edits or deletes one saved delivery address passed in as an AddressModel under the intent extra
 * "MODEL". Save validates the three fields and posts an UpdateDeliveryAddr request; delete asks
 * for confirmation and posts DelDeliveryAddr, both keyed by the model's id_address. The isRequest
 * flag, shared by both paths, lets only one request run at a time, and each callback clears it and
 * closes the progress dialog before reading the reply. On success the screen closes; otherwise the
 * server's msg or a generic failure text is shown.
 */
package com.welderen.ycm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.welderen.ycm.model.AddressModel;
import com.welderen.ycm.weidget.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends MjkdActivity {

	private ImageButton bt_back;
	private EditText et_name;
	private EditText et_address;
	private EditText et_tel;
	private Button bt_save;
	private Button bt_del;
	
	private MyProgressDialog mProgressDialog;
	
	@Override
	protected int setLayoutResID() {
		return R.layout.edit_address_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		et_name = (EditText) findViewById(R.id.et_name);
		et_address = (EditText) findViewById(R.id.et_address);
		et_tel = (EditText) findViewById(R.id.et_tel);
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_del = (Button) findViewById(R.id.bt_del);
		bt_back.setOnClickListener(this);
		bt_del.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		
		mProgressDialog = new MyProgressDialog(context);
		
		// The extra must be present and be an AddressModel, since its fields are read straight
		// away.
		model = (AddressModel) getIntent().getSerializableExtra("MODEL");
		
		et_name.setText(model.name_user);
		et_address.setText(model.address);
		et_tel.setText(model.telephone);
	}
	
	AddressModel model;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_del:
			new AlertDialog.Builder(this) 
			.setTitle("")
			.setMessage("确认删除？") 
			.setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {
						// Deletion runs only from the positive button; the negative button has no
						// listener and just closes the dialog.
						public void onClick(DialogInterface dialog, int which) { 
							del();
						} 
					} 

			) 
			.setNegativeButton(		
					"取消", 
					null
				    ) 
			.create().show();
			break;
		case R.id.bt_save:
			edit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * True from the moment a save or delete is posted until its callback runs; while set, further
	 * taps only re-show the progress dialog.
	 */
	private boolean isRequest = false;
	
	private void edit(){
		if(isRequest){
			mProgressDialog.show();
		}else{
			String name = et_name.getText().toString().trim();
			String address = et_address.getText().toString().trim();
			String tel = et_tel.getText().toString().trim();
			// Checks run in order and stop at the first failure, which gets the error mark and
			// focus: empty name, then empty address, then a phone number that
			// StringUtil.isMobileNO rejects.
			if(name.equals("")){
				et_name.setError("请输入姓名");
				et_name.requestFocus();
			}else if (address.equals("")) {
				et_address.setError("请输入地址");
				et_address.requestFocus();
			}else if (!StringUtil.isMobileNO(tel)) {
				et_tel.setError("请输入正确的电话号码");
				et_tel.requestFocus();
			}else{
				isRequest = true;
				mProgressDialog.show();
				final Parameter param = new Parameter();
				param.setParam("t", "UpdateDeliveryAddr");
				param.setParam("id_address", model.id_address);
				param.setParam("name_user", name);
				param.setParam("address", address);
				param.setParam("telephone", tel);
	
				NetWork.doPost(param,new TaskHandler(){
					@Override
					public void result(int code, String resMsg) {
						// Cleared first, so a later tap can send again whatever the outcome below.
						isRequest = false;
						mProgressDialog.dismiss();
						// code 0 means the request itself went through; the body must then be JSON
						// whose ret is 1 for success, and any other ret shows its msg text.
						// Unparsable JSON falls back to the generic failure string.
						if(code==0){
							try {
								JSONObject json = new JSONObject(resMsg);
								int ret = json.getInt("ret");
								if(ret==1){
									Toast.makeText(context, "保存成功",Toast.LENGTH_LONG).show();
									finish();
								}else{
									Toast.makeText(context, json.getString("msg"),Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context, R.string.request_fail,Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(context, R.string.request_fail,Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			
		}
	}
	
	private void del(){
		if(isRequest){
			mProgressDialog.show();
		}else{
			isRequest = true;
			mProgressDialog.show();
			Parameter param = new Parameter();
			param.setParam("t", "DelDeliveryAddr");
			param.setParam("id_address", model.id_address);

			NetWork.doPost(param,new TaskHandler(){
				@Override
				public void result(int code, String resMsg) {
					isRequest = false;
					mProgressDialog.dismiss();
					if(code==0){
						try {
							JSONObject json = new JSONObject(resMsg);
							int ret = json.getInt("ret");
							if(ret==1){
								Toast.makeText(context, "删除成功",Toast.LENGTH_LONG).show();
								finish();
							}else{
								Toast.makeText(context, json.getString("msg"),Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, R.string.request_fail,Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(context, R.string.request_fail,Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}


}

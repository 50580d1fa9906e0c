/*
 * Shows one recommended member's submitted details and the review state, read from the
 * RecommendModel passed in the MODEL extra. A rejected entry shows a resubmit button, which hands
 * the same model to RecommendMemberActivity and closes this screen.
 */
package com.welderen.ycm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.model.RecommendModel;

public class MyRecommendActivity extends MjkdActivity{
	private ImageButton bt_back;
	EditText et_name;
	EditText et_factory_name;
	EditText et_factory_address;
	EditText et_tel;
	EditText et_qq;
	
	TextView tv_birthday;
	TextView tv_area;
	TextView tv_sex;
	
	TextView tv_state;
	
	Button bt_recommit;
	
	RecommendModel model;
	@Override
	protected int setLayoutResID() {
		return R.layout.my_recommend_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton)findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_factory_name = (EditText) findViewById(R.id.et_factory_name);
		et_factory_address = (EditText) findViewById(R.id.et_factory_address);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_qq = (EditText) findViewById(R.id.et_qq);
		
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		
		tv_state = (TextView) findViewById(R.id.tv_state);
		bt_recommit = (Button) findViewById(R.id.bt_recommit);
		
		// The screen expects a RecommendModel under MODEL, and the lines below read it with no
		// null check.
		model = (RecommendModel) this.getIntent().getSerializableExtra("MODEL");
		
		et_name.setText(model.name_user);
		et_factory_name.setText(model.garage_name);
		et_factory_address.setText(model.garage_add);
		et_tel.setText(model.tel);
		et_qq.setText(model.qq);
		
		tv_birthday.setText(model.birthday);
		tv_area.setText(model.province + " " + model.city);
		// A sex value of 1 picks the first label, and any other value picks the second.
		tv_sex.setText((1 == model.sex)?"女":"男");
		
		// State 0 means under review, 1 means passed with the point award shown, and 2 means
		// rejected with the remark shown. Only state 2 makes bt_recommit visible and registers its
		// listener; any other value leaves tv_state as the layout set it.
		switch(model.checkState){
		case 0:
			tv_state.setText("管理员审核中");
			break;
		case 1:
			tv_state.setText("审核已通过，获得"+model.point+"积分");
			break;
		case 2:
			tv_state.setText("审核未通过，原因："+model.remark);
			bt_recommit.setVisibility(View.VISIBLE);
			bt_recommit.setOnClickListener(this);
			break;
		}
		
		
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_recommit:
			Intent intent = new Intent(this, RecommendMemberActivity.class);
			// The model is sent under the lower-case key model, not the MODEL key read here.
			// finish removes this screen, so pressing back does not return to it.
			intent.putExtra("model", model);
			this.startActivity(intent);
			finish();
			break;
		}
	}

}

/*
 * Shows the member's level, current points and lifetime points, a list of point records split into
 * two tabs, and links to a record search screen and a rules page. On create, the three labels are
 * filled from the values cached in UserData. The list starts on the "G" tab. A background login
 * request is then sent with the stored credentials, and a successful reply overwrites the cached
 * profile and fills the labels again. The tab index currIndex and the adapter field are shared by
 * the click handler and onCreateView, and they must agree.
 */
package com.welderen.ycm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.adapter.IntegralRecordAdapter;
import com.welderen.ycm.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntegralActivity extends MjkdActivity{
	ImageButton bt_back;
	ListView lv_record;
	IntegralRecordAdapter mIntegralRecordAdapter;
	Button bt_rule;
	Button bt_search;
	
	LinearLayout ll_tab_bg;
	TextView tv_tab_get;
	TextView tv_tab_lose;
	
	TextView tv_level;
	TextView tv_integral;
	TextView tv_history_integral;
	
	/**
	 * It starts at 1 because onCreateView installs the "G" adapter first, so the first tap on the
	 * already active tab changes nothing.
	 */
	int currIndex = 1; //1 = gained points tab ("G"), 2 = spent points tab ("P")
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_search:
			Intent intent = new Intent(context, IntegralSearchActivity.class);
			this.startActivity(intent);
			break;
		case R.id.bt_rule:
			Intent intent2 = new Intent(context, WebViewActivity.class);
			intent2.putExtra("title",  "积分规则");
			intent2.putExtra("url",  "http://www.app-host.example:5008/HtmlPage/PointsRule.html");
			this.startActivity(intent2);
			break;	
		case R.id.tv_tab_get:
			// This guard keeps a second tap on the active tab from rebuilding the list. Otherwise
			// the tab background, both text styles and a new adapter are swapped in together.
			if(currIndex != 1){
				currIndex = 1;
				ll_tab_bg.setBackgroundResource(R.drawable.bg_tab_left);
				tv_tab_get.setTextAppearance(context, R.style.tab_checked);
				tv_tab_lose.setTextAppearance(context, R.style.tab_normal);
				
				// A new adapter is built on each switch instead of changing the old one's filter,
				// and refresh is called once it is attached to the list.
				mIntegralRecordAdapter = new IntegralRecordAdapter(context, "G",null,null);
				lv_record.setAdapter(mIntegralRecordAdapter);
				mIntegralRecordAdapter.refresh();
			}
			break;
		case R.id.tv_tab_lose:
			if(currIndex != 2){
				currIndex = 2;
				ll_tab_bg.setBackgroundResource(R.drawable.bg_tab_right);
				tv_tab_get.setTextAppearance(context, R.style.tab_normal);
				tv_tab_lose.setTextAppearance(context, R.style.tab_checked);
				
				mIntegralRecordAdapter = new IntegralRecordAdapter(context, "P",null,null);
				lv_record.setAdapter(mIntegralRecordAdapter);
				mIntegralRecordAdapter.refresh();
			}
			break;	
		default:
			break;
		}
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.my_integral;
	}

	@Override
	protected void onCreateView() {
		lv_record = (ListView) this.findViewById(R.id.lv_record);
		
		bt_back = (ImageButton) this.findViewById(R.id.bt_back);
		bt_rule = (Button) this.findViewById(R.id.bt_rule);
		bt_search = (Button) this.findViewById(R.id.bt_search);
		bt_back.setOnClickListener(this);
		bt_rule.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		
		
		ll_tab_bg = (LinearLayout) this.findViewById(R.id.ll_tab_bg);
		tv_tab_get = (TextView) this.findViewById(R.id.tv_tab_get);
		tv_tab_lose = (TextView) this.findViewById(R.id.tv_tab_lose);
		tv_tab_get.setOnClickListener(this);
		tv_tab_lose.setOnClickListener(this);

		
		tv_level = (TextView) this.findViewById(R.id.tv_level);
		tv_integral = (TextView) this.findViewById(R.id.tv_integral);
		tv_history_integral = (TextView) this.findViewById(R.id.tv_history_integral);
		
		// These labels first show whatever UserData cached from an earlier login. refreshUserData
		// below may replace them after the server replies.
		tv_level.setText("会员等级："+UserData.getInstance(context).getString("level"));
		tv_integral.setText("当前积分："+UserData.getInstance(context).getString("pointn"));
		tv_history_integral.setText("历史累计积分："+UserData.getInstance(context).getString("pointh"));
		
		
		mIntegralRecordAdapter = new IntegralRecordAdapter(context, "G",null,null);
		lv_record.setAdapter(mIntegralRecordAdapter);
		mIntegralRecordAdapter.refresh();
		
		refreshUserData();
	}

	
	/**
	 * Logs in again with the stored LoginId and LoginPwd to get the latest profile. If either
	 * value is missing, nothing is sent and the cached labels stay. The reply is handled in the
	 * TaskHandler callback, where only transport code 0 together with ret 1 leads to a save.
	 */
	public void refreshUserData(){
		UserData data = UserData.getInstance(this);
		String phone = data.getString("LoginId");
		String password = data.getString("LoginPwd");
		if(phone == null || password == null){
			return;
		}
		Parameter param = new Parameter();
		param.setParam("t", "Login");
		param.setParam("account", phone);
		param.setParam("password", password);
		NetWork.doPost(param, new TaskHandler() {
			@Override
			public void result(int code, String resMsg) {
				if(code == 0){
					try {
						JSONObject object = new JSONObject(resMsg);
						int ret = object.getInt("ret");
						if(ret == 1){
							JSONObject user = object.getJSONObject("data");
							
							// keys and the values filled below are matched by index, so a new
							// field must be added at the same position in both.
							String[] keys = new String[]{
									"id_user",
									"picture",
									"name_user",
									"garage_name",
									"garage_add",
									"tel",
									"email",
									"province",
									"city",
									"sex",
									"date_birth",
									"pointn",
									"level",
									"remark",
									"pointh",
							};
							// All fifteen fields are read before save is called. If any field is
							// absent, getString throws JSONException, the catch prints it, and
							// nothing from this reply is stored or shown.
							String[] values = new String[keys.length];
							values[0] = user.getString("id_user");
							values[1] = user.getString("picture");
							values[2] = user.getString("name_user");
							values[3] = user.getString("garage_name");
							values[4] = user.getString("garage_add");
							values[5] = user.getString("tel");
							values[6] = user.getString("email");
							values[7] = user.getString("province");
							values[8] = user.getString("city");
							values[9] = user.getString("sex");
							values[10] = user.getString("date_birth");
							values[11] = user.getString("pointn");
							values[12] = user.getString("level");
							values[13] = user.getString("remark");
							values[14] = user.getString("pointh");
							
							data.save(keys, values);
							
							// The labels are read back from UserData after the save, so they show
							// the values just written.
							tv_level.setText("会员等级："+UserData.getInstance(context).getString("level"));
							tv_integral.setText("当前积分："+UserData.getInstance(context).getString("pointn"));
							tv_history_integral.setText("历史累计积分："+UserData.getInstance(context).getString("pointh"));
						}
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}		
		});	
	}	
	
}

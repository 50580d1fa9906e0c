/*
 * Edits the signed-in user's profile, prefilled from UserData, and sends it as an UpdateUser
 * request. The area is picked in a WheelDialog that reports back through mHandler, and the
 * birthday through a DatePickerDialog that refuses dates not before the screen's creation time.
 * Submitting checks the required fields in order, posts all values with the stored id_user, and on
 * success writes the same values back to UserData under the same keys before closing. The sex
 * spinner uses the nested SexSpinnerAdapter, whose entry order sets the index used when
 * prefilling.
 */
package com.welderen.ycm.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.frame.utils.StringUtil;
import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.weidget.MyProgressDialog;
import com.welderen.ycm.weidget.WheelDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends MjkdActivity {

	ImageButton bt_back;
	EditText et_name;
	EditText et_factory_name;
	EditText et_factory_address;
	EditText et_tel;
	EditText et_email;
	TextView tv_area;
	Spinner sp_sex;
	TextView tv_birthday;
	EditText et_remark;
	Button bt_submit;
	TextView tv_birthday_remark;
	
	/**
	 * Any message the wheel dialog sends replaces the area text; msg.obj is turned into a String
	 * by concatenation, so a null obj would show as "null".
	 */
	Handler mHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			
			tv_area.setText(msg.obj+"");
			
		}
	};
	
	@Override
	protected int setLayoutResID() {
		return R.layout.edit_info;
	}

	@Override
	protected void onCreateView() {
		
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		et_factory_name = (EditText) findViewById(R.id.et_factory_name);
		et_factory_address = (EditText) findViewById(R.id.et_factory_address);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_email = (EditText) findViewById(R.id.et_email);
		tv_area = (TextView) findViewById(R.id.tv_area);
		sp_sex = (Spinner) findViewById(R.id.sp_sex);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_birthday_remark = (TextView) findViewById(R.id.tv_birthday_remark);
		et_remark = (EditText) findViewById(R.id.et_remark);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		
		sp_sex.setAdapter(new SexSpinnerAdapter(context));
		
		data = UserData.getInstance(this);
		et_name.setText(data.getString("name_user"));
		et_factory_name.setText(data.getString("garage_name"));
		et_factory_address.setText(data.getString("garage_add"));
		et_tel.setText(data.getString("tel"));
		et_email.setText(data.getString("email"));
		// Index 1 is the second entry in SexSpinnerAdapter's list; any other stored value, or
		// none, selects index 0.
		sp_sex.setSelection("女".equals(data.getString("sex")) ? 1 : 0);
		if(data.getString("province")!=null&&data.getString("city")!=null){
			// The area reads "province city" with one space, the form later split apart on submit;
			// it keeps its layout text when either part is missing.
			tv_area.setText(data.getString("province")+" "+data.getString("city"));
		}
		tv_birthday.setText(data.getString("date_birth"));
		
		// The remark beside the birthday is hidden only while no birth date is stored.
		if(data.getString("date_birth")==null||"".equals(data.getString("date_birth"))){
			tv_birthday_remark.setVisibility(View.GONE);
		}
		
		et_remark.setText(data.getString("remark"));
		
		// Captures the creation moment once; it is the upper limit for birthdays, and the picker
		// opens on the same month and day in the current year minus 20.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR)-20;
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
	}

	UserData data;
	MyProgressDialog mProgressDialog;
	
	Calendar calendar;
	int year,month,day;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			
			finish();
			
			break;
		case R.id.bt_submit:
			
			final String name = et_name.getText().toString().trim();
			final String factory_name = et_factory_name.getText().toString().trim();
			final String factory_address = et_factory_address.getText().toString().trim();
			final String tel = et_tel.getText().toString().trim();
			final String email = et_email.getText().toString().trim();
			final String area = tv_area.getText().toString().trim();
			final String sex = sp_sex.getSelectedItem().toString().trim();
			final String birthday = tv_birthday.getText().toString().trim();
			final String remark = et_remark.getText().toString().trim();
			
			// Checks stop at the first failure, in order: name, factory name, factory address,
			// phone via StringUtil.isMobileNO, area, birthday; email and remark are sent
			// unchecked.
			if(name.equals("")){
				et_name.setError("请输入姓名");
				et_name.requestFocus();
			}else if(factory_name.equals("")){
				et_factory_name.setError("请输入厂名");
				et_factory_name.requestFocus();
			}else if(factory_address.equals("")){
				et_factory_address.setError("请输入厂址");
				et_factory_address.requestFocus();
			}else if(!StringUtil.isMobileNO(tel)){
				et_tel.setError("请输入正确的电话号码");
				et_tel.requestFocus();
			}else if(area.equals("")){
				tv_area.setError("请选择地区");
				tv_area.requestFocus();
			}else if(birthday.equals("")){
				tv_birthday.setError("请输入生日");
				tv_birthday.requestFocus();
			}else{
				// A new progress dialog is made for each submit and dismissed in the callback.
				mProgressDialog = new MyProgressDialog(context);
				mProgressDialog.show();
				Parameter param = new Parameter();
				param.setParam("t", "UpdateUser");
				param.setParam("id_user", data.getString("id_user"));
				param.setParam("name_user", name);
				param.setParam("garage_name", factory_name);
				param.setParam("garage_add", factory_address);
				param.setParam("tel", tel);
				param.setParam("email", email);
				// The area text is split on spaces; index 0 goes out as province and index 1 as
				// city, and the same two parts are saved locally on success.
				final String []areaStr = area.split(" ");
				param.setParam("province", areaStr[0]);
				param.setParam("city", areaStr[1]);
				param.setParam("sex", sex);
				param.setParam("remark", remark);
				param.setParam("date_birth", birthday);

				NetWork.doPost(param,new TaskHandler(){
					@Override
					public void result(int code, String resMsg) {
						mProgressDialog.dismiss();
						// code 0 means the request went through; ret 1 in the JSON body is
						// success, any other ret shows its msg, and unparsable JSON or a non-zero
						// code shows the generic failure string.
						if(code==0){
							try {
								JSONObject json = new JSONObject(resMsg);
								int ret = json.getInt("ret");
								if(ret==1){
									Toast.makeText(context, "修改成功",Toast.LENGTH_LONG).show();
									
									// Both arrays are matched by index, so keys and values must
									// stay in the same order.
									String []parma = {"name_user","garage_name","garage_add","tel","email","province","city","sex","remark","date_birth"};
									String []values = new String[parma.length];
									values[0] = name;
									values[1] = factory_name;
									values[2] = factory_address;
									values[3] = tel;
									values[4] = email;
									values[5] = areaStr[0];
									values[6] = areaStr[1];
									values[7] = sex;
									values[8] = remark;
									values[9] = birthday;
									// Written only after the server accepts, so the local copy
									// changes only when the update succeeds.
									data.save(parma,values);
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
						
			break;
		case R.id.tv_area:
			
			WheelDialog wheelDialog = new WheelDialog(context, mHandler);

			wheelDialog.setTitle("请选择省市");

			wheelDialog.show();
			
			break;
		case R.id.tv_birthday:
			
			// The picker opens only while no birthday is shown; once one is set, later taps on the
			// field do nothing.
			if(tv_birthday.getText().toString().equals("")){
				new DatePickerDialog(context,new DatePickerDialog.OnDateSetListener(){

					@Override
					public void onDateSet(DatePicker datePicker, int year,
							int month, int day) {
						
						Calendar selected = Calendar.getInstance();
						selected.set(year, month, day, 0, 0, 0);
						// The chosen date, at midnight, must be before the moment the screen was
						// created, so today's date passes.
						if(calendar.after(selected)){
							// month is zero-based, so it is shown plus one: a month value of 0
							// appears as 1.
							tv_birthday.setText(year+"."+(month+1)+"."+day);
						}else{
							Toast.makeText(context, "选择日期不能大于当前日期",Toast.LENGTH_SHORT).show();
						}
						
						
					}
					
				},year,month,day).show();
			}
			
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Supplies the two fixed entries for sp_sex; their order must stay as is, since prefilling
	 * selects by index and submit sends the chosen text.
	 */
	public class SexSpinnerAdapter extends BaseAdapter {
		private Context mContext;
		
		String [] list = {"男","女"};
		
        public SexSpinnerAdapter(Context context) {
            mContext = context;
        }
        
        @Override
        public int getCount() {
            return list.length;
        }
        
        @Override
        public String getItem(int position) {
            return list[position];
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Reuses a passed-in row only when it carries a ViewHolder tag; otherwise it inflates
            // the platform's simple spinner item and tags it.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, null);
                viewHolder.text1 = (TextView) convertView.findViewById(android.R.id.text1);

                convertView.setTag(viewHolder);
            }
            viewHolder.text1.setText(list[position]);
            return convertView;
        }
        
        class ViewHolder {
            TextView text1;
        }
        
    }

}

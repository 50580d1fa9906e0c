/*
 * Form for recommending a new member or editing an existing recommendation. When a RecommendModel
 * arrives under the "model" extra, the fields are prefilled and submit sends UpdateRecommend with
 * its id. Otherwise submit sends RecommendUser with the current user's id. The area comes from
 * WheelDialog, which posts its text back through mHandler, and the birthday comes from a
 * DatePickerDialog. Submission checks the required fields in order, posts the form, and closes the
 * screen only when the server returns ret 1.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.frame.utils.StringUtil;
import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.model.RecommendModel;
import com.welderen.ycm.weidget.MyProgressDialog;
import com.welderen.ycm.weidget.WheelDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendMemberActivity extends MjkdActivity {
	private ImageButton bt_back;
	ImageView iv_recommend;
	EditText et_name,et_factory_name,et_factory_address,et_tel,et_qq;
	TextView tv_birthday,tv_area;
	Spinner sp_sex;
	Button bt_submit;
	MyProgressDialog mProgressDialog;
	/**
	 * Supplies id_user, which is sent only when creating a new recommendation.
	 */
	UserData data;
	
	/**
	 * The moment the screen was created. It is the upper bound for a birthday and the basis for
	 * the picker's starting date.
	 */
	Calendar c;
	/**
	 * The picker's starting date: if the current year is Y, it opens on today's month and day in
	 * year Y-20. month is zero-based, as Calendar returns it.
	 */
	int year,month,day;
	
	RecommendModel model;
	
	// receives the "province city" text picked in WheelDialog
	Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			tv_area.setText(msg.obj+"");
		};
	};
	
	@Override
	protected int setLayoutResID() {
		return R.layout.recommend_member;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		iv_recommend = (ImageView) findViewById(R.id.iv_recommend);
		ImageLoader.getInstance().displayImage("http://www.points-shop.example:5008/UploadFiles/Image/RecommendUser/recommend.jpg", iv_recommend);
		et_name = (EditText) findViewById(R.id.et_name);
		et_factory_name = (EditText) findViewById(R.id.et_factory_name);
		et_factory_address = (EditText) findViewById(R.id.et_factory_address);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_qq = (EditText) findViewById(R.id.et_qq);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_area = (TextView) findViewById(R.id.tv_area);
		sp_sex = (Spinner) findViewById(R.id.sp_sex);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		sp_sex.setAdapter(new SexSpinnerAdapter(context));
		data = UserData.getInstance(this);
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR) - 20;
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		model = (RecommendModel) getIntent().getSerializableExtra("model");
		if (model!=null) {
			et_name.setText(model.name_user);
			et_factory_name.setText(model.garage_name);
			et_factory_address.setText(model.garage_add);
			et_tel.setText(model.tel);
			et_qq.setText(model.qq);
			// The stored sex is used directly as the spinner index: 0 selects the first label and
			// 1 the second, which matches the "0"/"1" mapping on submit.
			sp_sex.setSelection(model.sex);
			// Province and city are joined with one space, because submit splits the area text on
			// a space to get them back.
			tv_area.setText(model.province+" "+model.city);
			tv_birthday.setText(model.birthday);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
			
		case R.id.bt_submit:
			String name = et_name.getText().toString().trim();
			String factory_name = et_factory_name.getText().toString().trim();
			String factory_address = et_factory_address.getText().toString().trim();
			String tel = et_tel.getText().toString().trim();
			String qq = et_qq.getText().toString().trim();
			String birthday = tv_birthday.getText().toString().trim();
			String area = tv_area.getText().toString().trim();
			String sex = sp_sex.getSelectedItem().toString().trim();
			
			// Checks stop at the first failure, and break leaves the switch without sending
			// anything. QQ and birthday are not checked and may be sent empty.
			if (name.equals("")) {
				et_name.setError("请输入姓名");
				et_name.requestFocus();
				break;
			}
			if (factory_name.equals("")) {
				et_factory_name.setError("请输入厂名");
				et_factory_name.requestFocus();
				break;
			}
			if (factory_address.equals("")) {
				et_factory_address.setError("请输入厂址");
				et_factory_address.requestFocus();
				break;
			}
			// The phone must pass StringUtil.isMobileNO. An empty field fails this check like any
			// other rejected value.
			if (!StringUtil.isMobileNO(tel)) {
				et_tel.setError("请输入正确的电话号码");
				et_tel.requestFocus();
				break;
			}
			if (area.equals("")) {
				tv_area.setError("请选择地区");
				tv_area.requestFocus();
				break;
			}
			
			mProgressDialog = new MyProgressDialog(context);
			mProgressDialog.show();
			
			Parameter param = new Parameter();
			if (model != null) {
				param.setParam("t", "UpdateRecommend");
				param.setParam("id_recommend", model.id_recommend);
			} else {
				param.setParam("t", "RecommendUser");
				param.setParam("id_user", data.getString("id_user"));
			}
			param.setParam("name_user", name);
			param.setParam("garage_name", factory_name);
			param.setParam("garage_add", factory_address);
			param.setParam("tel", tel);
			// Area text such as "A B" gives province "A" and city "B".
			String[] s = area.split(" ");
			param.setParam("province", s[0]);
			param.setParam("city", s[1]);
			// The second spinner label is sent as "1", and any other label as "0".
			param.setParam("sex", sex.equals("女") ? "1" : "0");
			param.setParam("qq", qq);
			param.setParam("birthday", birthday);
			NetWork.doPost(param, new TaskHandler() {

				@Override
				public void result(int code, String resMsg) {
					// The dialog is dismissed before the result is checked, so it closes on every
					// outcome.
					mProgressDialog.dismiss();
					
					if (code == 0) {
						try {
							JSONObject json = new JSONObject(resMsg);
							int ret = json.getInt("ret");
							if (ret == 1) {
								Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
								// The screen closes only on success. On a server or network
								// failure the filled form stays so the user can try again.
								finish();
							} else {
								Toast.makeText(context, json.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, R.string.request_fail, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, R.string.request_fail, Toast.LENGTH_LONG).show();
					}
				}
			});
			break;
			
		case R.id.tv_area:
			WheelDialog wheelDialog = new WheelDialog(context, mHandler);
			wheelDialog.setTitle("请选择省市");
			wheelDialog.show();
			break;
			
		case R.id.tv_birthday:
			new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar ca = Calendar.getInstance();
					// The picked date at midnight: today's date falls before c and passes.
					ca.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					// A later date is refused with a toast. An accepted date is shown with a
					// one-based month and no zero padding: monthOfYear 2 and dayOfMonth 5 give
					// ".3.5" after the year.
					if (c.after(ca)) {
						tv_birthday.setText(year+"."+(monthOfYear+1)+"."+dayOfMonth);
					} else {
						Toast.makeText(context, "选择日期不能大于当前日期", Toast.LENGTH_SHORT).show();
					}
				}
			}, year, month, day).show();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Supplies the two sex labels to sp_sex. Their order fixes the index stored in model.sex and
	 * the "1"/"0" value sent on submit.
	 */
	public class SexSpinnerAdapter extends BaseAdapter {

		private Context mContext;
		String[] list = {"男","女"};
		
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
			// A recycled view that has no ViewHolder tag is treated as new and inflated again, so
			// text1 is never looked up on an untagged view.
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, null);
				viewHolder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text1.setText(list[position]);
			return convertView;
		}

		class ViewHolder {
			TextView text1;
		}
	}
}

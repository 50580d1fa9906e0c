/*
 * Lets the user choose a date range and a record type, then lists point records for that range.
 * Two DatePickerDialogs edit the start and end fields. Each checks the picked date against the
 * time the screen opened (c) and against the other field, and stores it only when both checks
 * pass. The search button requires both dates. It maps the spinner label to "G" or "P" and
 * attaches a fresh IntegralRecordAdapter, which it refreshes.
 */
package com.welderen.ycm.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.adapter.IntegralRecordAdapter;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.weidget.MyListView;
import com.welderen.ycm.weidget.MyProgressDialog;

import java.util.Calendar;

public class IntegralSearchActivity extends MjkdActivity {

	ImageButton bt_back;
	TextView tv_start_time, tv_end_time;// 开始时间 结束时间
	Spinner sp_type;// 下拉类型
	Button bt_search;// 搜索
	MyListView list_view;
	IntegralRecordAdapter mIntegralRecordAdapter;
	MyProgressDialog mProgressDialog;
	UserData data;
	/**
	 * Captured once when the screen is created and reused by both pickers as "now", so the upper
	 * bound is the moment the screen opened.
	 */
	Calendar c;
	
	/**
	 * Months use Calendar's 0-based index. The start defaults to one month index before today and
	 * the end to today. These fields only seed the dialogs; the text fields stay empty until a
	 * date is accepted.
	 */
	int start_year, start_month, start_day;
	int end_year, end_month, end_day;

	@Override
	protected int setLayoutResID() {
		return R.layout.integral_search_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		sp_type = (Spinner) findViewById(R.id.sp_type);
		bt_search = (Button) findViewById(R.id.bt_search);
		list_view = (MyListView) findViewById(R.id.list_view);

		bt_search.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);

		sp_type.setAdapter(new TypeSpinnerAdapter(context));
		
		data = UserData.getInstance(this);
		
		c = Calendar.getInstance();
		start_year = c.get(Calendar.YEAR);
		start_month = c.get(Calendar.MONTH)-1;
		start_day = c.get(Calendar.DAY_OF_MONTH);
		
		end_year = c.get(Calendar.YEAR);
		end_month = c.get(Calendar.MONTH);
	    end_day = c.get(Calendar.DAY_OF_MONTH);
	    
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.tv_start_time:
			DatePickerDialog dd = new DatePickerDialog(context,new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int y, int m,int d) {
					
					// The picked date is moved back one day, keeping the current time of day,
					// before the strict comparisons. Picking today gives yesterday, which is
					// before c, so it is accepted. Picking tomorrow gives a time later today than
					// c, so it is rejected.
					Calendar c1 = Calendar.getInstance();
					c1.set(y, m, d-1);
					
					Calendar c2 = Calendar.getInstance();
					c2.set(end_year, end_month, end_day);
					
					if (!c.after(c1)) {
						Toast.makeText(context, "选择日期必须小于或等于当前日期", Toast.LENGTH_SHORT).show();
					}else if (!c1.before(c2)) {
						Toast.makeText(context, "选择日期必须小于或等于结束日期", Toast.LENGTH_SHORT).show();
					}else{
						// The fields change only on acceptance, so the next dialog opens at the
						// last accepted date. The end picker's lower bound also reads these
						// fields.
						start_year=y;
						start_month=m;
						start_day=d;
						// Shown month is m + 1, because the picker's index 0 is the first month.
						// Days and months are not zero-padded.
						tv_start_time.setText(y + "-" + (m + 1) + "-" + d);
					}
					
					
				}
			},start_year, start_month, start_day);
			dd.show();
			break;
		case R.id.tv_end_time:
			new DatePickerDialog(context,new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int y, int m,int d) {
					
					Calendar c1 = Calendar.getInstance();
					// Here the start is moved back two days and the pick back one. A pick equal to
					// the start gives start-1, which is after start-2, so it is accepted. A pick
					// one day before the start gives start-2 at a later time, so it is rejected.
					c1.set(y, m, d-1);
					
					Calendar c2 = Calendar.getInstance();
					c2.set(start_year, start_month, start_day-2);
					
					if (!c.after(c1)) {
						Toast.makeText(context, "选择日期必须小于或等于当前日期", Toast.LENGTH_SHORT).show();
					}else if (!c1.after(c2)) {
						Toast.makeText(context, "选择日期必须大于或等于开始日期", Toast.LENGTH_SHORT).show();
					}else{
						end_year=y;
						end_month=m;
						end_day=d;
						tv_end_time.setText(y + "-" + (m + 1) + "-" + d);
					}
					
					
				}
			},end_year, end_month, end_day).show();
			break;
		case R.id.bt_search:
			String start_time = tv_start_time.getText().toString().trim();
			String end_time = tv_end_time.getText().toString().trim();
			String type = sp_type.getSelectedItem().toString().trim();
			// Empty text means no date has been accepted yet. The error is shown on the field and
			// the search stops.
			if (start_time.equals("")) {
				tv_start_time.setError("请选择开始时间");
				tv_start_time.requestFocus();
				return;
			}
			if (end_time.equals("")) {
				tv_end_time.setError("请选择结束时间");
				tv_end_time.requestFocus();
				return;
			}
		
			// Only the first spinner label maps to "G". Any other selection maps to "P".
			String points_type="";
			if(type.equals("获取积分记录")){
				points_type="G";
			}else{
				points_type="P";
			}
			// A new adapter is built on every search from the displayed date strings and attached
			// before refresh is called.
			mIntegralRecordAdapter= new IntegralRecordAdapter(context,points_type,start_time,end_time);
			list_view.setAdapter(mIntegralRecordAdapter);
			mIntegralRecordAdapter.refresh();
			break;
		default:
			break;
		}

	}

	/**
	 * A fixed two-label adapter. getItem returns the String itself, so
	 * getSelectedItem().toString() yields the label compared against in the search.
	 */
	public class TypeSpinnerAdapter extends BaseAdapter {
		String[] list = { "获取积分记录", "积分消耗记录"};
		private Context mContext;

		public TypeSpinnerAdapter(Context context) {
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
			ViewHolder viewHolder;
			// A recycled view without a tag gets a fresh holder, so the cast in the else branch
			// always finds a ViewHolder.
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

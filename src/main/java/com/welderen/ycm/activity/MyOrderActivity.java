/*
 * Lists the user's orders under three tabs: points-exchange orders, lottery orders, and a search
 * form. All tabs share one PullListView. Its pull-to-refresh and load-more actions call whichever
 * OrderAdapter is in the mOrderAdapter field, so each tab switch or search replaces that field and
 * restarts the refresh. The search takes the order type and state from two spinners backed by the
 * inner adapters, a date range picked through DatePickerDialogs and kept in six int fields, and a
 * keyword. Tapping a row opens that order's detail screen.
 */
package com.welderen.ycm.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.adapter.OrderAdapter;
import com.welderen.ycm.model.OrderModel;
import com.welderen.ycm.weidget.MyProgressDialog;
import com.welderen.ycm.weidget.PullListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyOrderActivity extends MjkdActivity implements AdapterView.OnItemClickListener {
	/**
	 * 0 is the points-order tab (type "D"), 1 the lottery tab (type "C") and 2 the search form. It
	 * starts at 0 to match the adapter installed in onCreateView.
	 */
	int current_tab = 0;
	
	ImageButton bt_back;
	PullListView list_view;
	OrderAdapter mOrderAdapter;
	LinearLayout ll_search;
	TextView tv_integral_order;
	TextView tv_lottery_order;
	TextView tv_order_search;
	EditText et_keyword;
	TextView tv_start_time;
	TextView tv_end_time;
	Button bt_search;
	Button bt_research;
	
	/**
	 * These hold the year, month and day of the chosen range, with months zero-based as Calendar
	 * and DatePickerDialog use them. They seed each picker and serve as the other end of the range
	 * in each picker's check.
	 */
	int start_year;
	int start_month;
	int start_day;
	int end_year;
	int end_month;
	int end_day;
	/**
	 * This is captured once in onCreateView, and both pickers' checks compare against it rather
	 * than against the moment a date is picked.
	 */
	Calendar c;
	
	Spinner sp_type;
	Spinner sp_state;
	
	MyProgressDialog mProgressDialog;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.tv_start_time:
			// The picker opens on the stored start date. The listener stores the new date and
			// rewrites the label only after both checks pass, so a rejected pick keeps the old
			// value.
			new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker arg0, int year, int month, int day) {
					Calendar start_cal = Calendar.getInstance();
					start_cal.set(year, month, day-1);
					
					Calendar end_cal = Calendar.getInstance();
					end_cal.set(end_year, end_month, end_day);
					
					// Both checks compare start_cal against a bound: c in the first, the stored
					// end date in the second. A failing check shows a toast and returns before any
					// field changes.
					if(!c.after(start_cal)){
						Toast.makeText(context, "选择日期必须小于或等于当前日期", Toast.LENGTH_SHORT).show();
						return;
					}
					if(!start_cal.before(end_cal)){
						Toast.makeText(context, "选择日期必须小于或等于结束日期", Toast.LENGTH_SHORT).show();
						return;
					}
					
					start_year = year;
					start_month = month;
					start_day = day;
					// The label adds one to the zero-based month, so a picked month value of 0
					// shows as 1.
					tv_start_time.setText(year+"-"+(month+1)+"-"+day);
				}
			}, start_year, start_month, start_day).show();
			break;
		case R.id.tv_end_time:
			// This mirrors the start picker. It opens on the stored end date and compares end_cal
			// with c and with a calendar built from the start fields. Only when both checks pass
			// does it store the date and update the label.
			new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker arg0, int year, int month, int day) {
					Calendar end_cal = Calendar.getInstance();
					end_cal.set(year, month, day-1);
					
					Calendar start_cal = Calendar.getInstance();
					start_cal.set(start_year, start_month, start_day-2);
					
					if(!c.after(end_cal)){
						Toast.makeText(context, "选择日期必须小于当前日期", Toast.LENGTH_SHORT).show();
						return;
					}
					if(!end_cal.after(start_cal)){
						Toast.makeText(context, "选择日期必须大于或等于开始日期", Toast.LENGTH_SHORT).show();
						return;
					}
					end_year = year;
					end_month = month;
					end_day = day;
					tv_end_time.setText(year+"-"+(month+1)+"-"+day);
				}
			}, end_year, end_month, end_day).show();
			break;
		case R.id.bt_search:
			bt_research.setVisibility(View.VISIBLE);
			list_view.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
			// The search reads the date labels' text, not the int fields, so the dates sent are
			// exactly what the labels show: year-month-day when a picker has set them.
			String start_time = tv_start_time.getText().toString().trim();
			String end_time = tv_end_time.getText().toString().trim();
			String keyward = et_keyword.getText().toString().trim();
			
			// Each selected item is the spinner adapter's Model, and its key is what gets sent.
			// The first entries carry an empty key, so they send an empty filter. The second
			// filter argument is always empty here.
			String forwho = ((TypeSpinnerAdapter.Model)sp_type.getSelectedItem()).key;
			String cstatus = ((StateSpinnerAdapter.Model)sp_state.getSelectedItem()).key;
			// Search results use the same list and the field-based action listener, so pull and
			// load-more then run against this search adapter.
			mOrderAdapter = new OrderAdapter(context,  list_view, forwho, "", cstatus, start_time, end_time, keyward);
			list_view.setAdapter(mOrderAdapter);
			list_view.startRefresh();
			break;
		case R.id.tv_integral_order:
			// Each tab case runs only when that tab is not already active. It resets all three tab
			// styles and backgrounds, then records the new index.
			if(current_tab != 0){
				tv_integral_order.setTextAppearance(context, R.style.order_tab_checked);
				tv_lottery_order.setTextAppearance(context, R.style.order_tab_normal);
				tv_order_search.setTextAppearance(context, R.style.order_tab_normal);
				tv_integral_order.setBackgroundResource(R.drawable.order_tab_left_checked);
				tv_lottery_order.setBackgroundResource(R.drawable.order_tab_center_normal);
				tv_order_search.setBackgroundResource(R.drawable.order_tab_right_normal);
				current_tab = 0;
				
				// A new adapter with only the type filter set replaces the old one. bt_research is
				// hidden because it belongs only to search results.
				mOrderAdapter = new OrderAdapter(context,  list_view, "D", "", "", "", "", "");
				list_view.setAdapter(mOrderAdapter);
				list_view.startRefresh();
				list_view.setVisibility(View.VISIBLE);
				ll_search.setVisibility(View.GONE);
				bt_research.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_lottery_order:
			if(current_tab != 1){
				tv_integral_order.setTextAppearance(context, R.style.order_tab_normal);
				tv_lottery_order.setTextAppearance(context, R.style.order_tab_checked);
				tv_order_search.setTextAppearance(context, R.style.order_tab_normal);
				tv_integral_order.setBackgroundResource(R.drawable.order_tab_left_normal);
				tv_lottery_order.setBackgroundResource(R.drawable.order_tab_center_checked);
				tv_order_search.setBackgroundResource(R.drawable.order_tab_right_normal);
				current_tab = 1;
				
				mOrderAdapter = new OrderAdapter(context,  list_view, "C", "", "", "", "", "");
				list_view.setAdapter(mOrderAdapter);
				list_view.startRefresh();
				list_view.setVisibility(View.VISIBLE);
				ll_search.setVisibility(View.GONE);
				bt_research.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_order_search:
			// The search tab shows the form without loading anything, and the list keeps whatever
			// adapter was installed last.
			if(current_tab != 2){
				tv_integral_order.setTextAppearance(context, R.style.order_tab_normal);
				tv_lottery_order.setTextAppearance(context, R.style.order_tab_normal);
				tv_order_search.setTextAppearance(context, R.style.order_tab_checked);
				tv_integral_order.setBackgroundResource(R.drawable.order_tab_left_normal);
				tv_lottery_order.setBackgroundResource(R.drawable.order_tab_center_normal);
				tv_order_search.setBackgroundResource(R.drawable.order_tab_right_checked);
				current_tab = 2;
				
				list_view.setVisibility(View.GONE);
				ll_search.setVisibility(View.VISIBLE);
				bt_research.setVisibility(View.GONE);
			}
			break;
		// Goes back from results to the form, leaving the earlier inputs in their fields.
		case R.id.bt_research:
			bt_research.setVisibility(View.GONE);
			list_view.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected int setLayoutResID() {
		return R.layout.my_order_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		tv_integral_order = (TextView) findViewById(R.id.tv_integral_order);
		tv_lottery_order = (TextView) findViewById(R.id.tv_lottery_order);
		tv_order_search = (TextView) findViewById(R.id.tv_order_search);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		bt_search = (Button) findViewById(R.id.bt_search);
		bt_research = (Button) findViewById(R.id.bt_research);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		
		sp_type = (Spinner) findViewById(R.id.sp_type);
		sp_type.setAdapter(new TypeSpinnerAdapter(context));
		sp_state = (Spinner) findViewById(R.id.sp_state);
		sp_state.setAdapter(new StateSpinnerAdapter(context));
		
		tv_integral_order.setOnClickListener(this);
		tv_lottery_order.setOnClickListener(this);
		tv_order_search.setOnClickListener(this);
		bt_research.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		
		list_view = (PullListView) findViewById(R.id.list_view);
		mOrderAdapter = new OrderAdapter(context,  list_view, "D", "", "", "", "", "");
		list_view.setAdapter(mOrderAdapter);
		list_view.setOnItemClickListener(this);
		// The listener reads mOrderAdapter each time it is called, so it follows every later
		// replacement of the field without being registered again.
		list_view.setOnActionListener(new PullListView.OnActionListener() {
			@Override
			public void refreshAction() {
				mOrderAdapter.refresh();
			}
			@Override
			public void loadMoreAction() {
				mOrderAdapter.loadmore();
			}
		});
		list_view.startRefresh();
		
		// By default the end date is today, and the start date has the same year and day with the
		// month index one lower. These values only matter once a picker opens.
		c = Calendar.getInstance();
		start_year = c.get(Calendar.YEAR);
		start_month = c.get(Calendar.MONTH)-1;
		start_day = c.get(Calendar.DAY_OF_MONTH);
		end_year = c.get(Calendar.YEAR);
		end_month = c.get(Calendar.MONTH);
		end_day = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The position is shifted down by one before the lookup. A null model opens nothing;
		// otherwise the model goes to OrderDetailActivity under the MODEL extra.
		OrderModel model = mOrderAdapter.getItem(position-1);
		if(model != null){
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("MODEL", model);
			this.startActivity(intent);
		}
	}
	
	//订单类别：D(积分订单)， C(抽奖订单)
	public class TypeSpinnerAdapter extends BaseAdapter{
		private Context mContext;
		List<Model> mList;
		/**
		 * The entries are fixed: an empty key at index 0, then D and C. The spinner shows value
		 * and the search sends key.
		 */
		public TypeSpinnerAdapter(Context context){
			mContext = context;
			mList = new ArrayList<Model>();
			
			mList.add(new Model("", "不限"));
			mList.add(new Model("D", "积分兑换订单"));
			mList.add(new Model("C", "大转盘抽奖订单"));
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Model getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder; 
			// A recycled view is reused only if it carries a ViewHolder tag. Otherwise the
			// platform simple_spinner_item layout is inflated and tagged. BaseAdapter's drop-down
			// view falls back to this same method, so the open list and the closed spinner render
			// alike.
			if(view != null && view.getTag() != null){
				viewHolder = (ViewHolder) view.getTag();
			}
			else{
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, null);
				viewHolder.text1 = (TextView) view.findViewById(android.R.id.text1);
				view.setTag(viewHolder);
			}
			viewHolder.text1.setText(mList.get(position).value);
			return view;
		}

		/**
		 * key is the value passed to the order query, and value is the text shown in the spinner.
		 */
		class Model{
			String key;
			String value;
			public Model(String key, String value){
				this.key = key;
				this.value = value;
			}
		}
		class ViewHolder{
			TextView text1;
		}
	}
	
	//订单状态：Y(发货)， N(未发货)， C(取消)
	public class StateSpinnerAdapter extends BaseAdapter{
		private Context mContext;
		List<Model> mList;
		/**
		 * The entries are fixed: an empty key first, then Y, N and C, in the order the comment
		 * above lists them.
		 */
		public StateSpinnerAdapter(Context context){
			mContext = context;
			mList = new ArrayList<Model>();
			mList.add(new Model("", "不限"));
			mList.add(new Model("Y", "已发货"));
			mList.add(new Model("N", "未发货"));
			mList.add(new Model("C", "已取消"));
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Model getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder; 
			if(view != null && view.getTag() != null){
				viewHolder = (ViewHolder) view.getTag();
			}
			else{
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, null);
				viewHolder.text1 = (TextView) view.findViewById(android.R.id.text1);
				view.setTag(viewHolder);
			}
			viewHolder.text1.setText(mList.get(position).value);
			return view;
		}
		
		class Model{
			String key;
			String value;
			public Model(String key, String value){
				this.key = key;
				this.value = value;
			}
		}
		class ViewHolder{
			TextView text1;
		}
	}
}

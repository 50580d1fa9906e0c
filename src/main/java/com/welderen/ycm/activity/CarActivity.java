/*
 * Shows a cart-like list of CarModel rows through CarAdapter, with a select-all checkbox, an edit
 * mode for deleting rows and a submit button that opens OrderSubmitActivity. The activity hands
 * its views and handler to the adapter, and the handler feeds the all-selected state back so
 * cb_all stays in step. Pull-to-refresh and onResume both reload through the adapter.
 */
package com.welderen.ycm.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.adapter.CarAdapter;
import com.welderen.ycm.model.CarModel;
import com.welderen.ycm.weidget.MyListView;

public class CarActivity extends MjkdActivity implements AdapterView.OnItemClickListener{
	
	private ImageButton bt_back;
	
	MyListView list_view;
	CheckBox cb_all;
	TextView tv_title;
	TextView tv_count;
	TextView tv_none;
	Button bt_submit,bt_edit,bt_del;
	public static CarActivity activity;
	LinearLayout ll_have;
	
	
	/**
	 * Static and rebuilt in each onCreateView, so it must exist before onResume or any listener
	 * below uses it.
	 */
	public static CarAdapter mCarAdapter;
	SwipeRefreshLayout swipe_container;
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what == 1 means every row is selected; any other value clears the flag, and the
			// checkbox is then set to match.
			if (msg.what==1) {
				isAllSelect = true;
			}else{
				isAllSelect = false;
			}
			cb_all.setChecked(isAllSelect);
		}
	};
	
	@Override
	protected int setLayoutResID() {
		return R.layout.car_activity;
	}

	@Override
	protected void onCreateView() {
		activity = this;
		
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		
		list_view = (MyListView) findViewById(R.id.list_view);
		cb_all = (CheckBox) findViewById(R.id.cb_all);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_none = (TextView) findViewById(R.id.tv_none);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setColorScheme(android.R.color.holo_blue_bright,  
                android.R.color.holo_green_light,   
                android.R.color.holo_orange_light,   
                android.R.color.holo_red_light);
		swipe_container.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
			
					@Override
					public void onRefresh() {
						mCarAdapter.refresh();
						
						Log.e("onRefresh", "onRefresh");
					}

				});
		
		ll_have = (LinearLayout) findViewById(R.id.ll_have);
		bt_del = (Button) findViewById(R.id.bt_del);
		bt_edit = (Button) findViewById(R.id.bt_edit);
		bt_edit.setOnClickListener(this);
		bt_del.setOnClickListener(this);
		
		cb_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips the shared flag first and then applies it to all rows: a tap on an
				// unchecked box selects everything, a tap on a checked box clears everything.
				if (isAllSelect){
					isAllSelect = false;
				}else{
					isAllSelect = true;
				}
				mCarAdapter.selectAll(isAllSelect);
			}
		});
		
		// The adapter gets the container, the empty and count views, the three buttons and the
		// handler, so it can update them itself.
		mCarAdapter = new CarAdapter(this,swipe_container,ll_have,tv_none,tv_count,bt_edit,bt_del,bt_submit,handler);
		list_view.setAdapter(mCarAdapter);
		list_view.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads each time the screen returns and hides the edit button, content block and empty
		// label.
		mCarAdapter.refresh();
		bt_edit.setVisibility(View.GONE);
		ll_have.setVisibility(View.GONE);
		tv_none.setVisibility(View.GONE);
	}

	/**
	 * This starts true. The adapter posts to the handler after every reload and row change, so
	 * it and cb_all follow the rows.
	 */
	boolean isAllSelect = true;
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_submit:
			// Submission needs at least one selected row; an empty selection only shows a short
			// toast.
			if (mCarAdapter.getSelectList().size()>0) {
				Intent intent = new Intent(context,OrderSubmitActivity.class);
				startActivity(intent);
			}else {
				Toast.makeText(this, "请勾选要结算的商品", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_edit:
			// CarAdapter.edit is a static flag; entering edit mode redraws the rows and swaps the
			// count and submit controls for the delete button, while leaving it clears the flag
			// and calls mCarAdapter.edit().
			if (!CarAdapter.edit) {
				CarAdapter.edit = true;
				mCarAdapter.notifyDataSetChanged();
				bt_edit.setText("完成");
				tv_count.setVisibility(View.GONE);
				bt_del.setVisibility(View.VISIBLE);
				bt_submit.setVisibility(View.GONE);
			}else {
				CarAdapter.edit = false;
				mCarAdapter.edit();
			}
			break;
		case R.id.bt_del:
			mCarAdapter.delete();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CarModel model = mCarAdapter.getItem(position);
		// A null item means nothing to open, and the tap is ignored.
		if (model!=null) {
			Intent intent = new Intent(this,GoodsDetailActivity.class);
			intent.putExtra("MODEL", model.prize);
			startActivity(intent);
		}
	}
	
	
	
}

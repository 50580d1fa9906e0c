/*
 * Lists exchange records in a ListView through ExchangeRecordAdapter, loading them once when the
 * screen is built; the back button closes the screen.
 */
package com.welderen.ycm.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.adapter.ExchangeRecordAdapter;

public class ExchangeRecordActivity extends MjkdActivity {

	private ImageButton bt_back;
	
	ListView lv_record;
	ExchangeRecordAdapter mExchangeRecordAdapter;
	
	@Override
	protected int setLayoutResID() {
		return R.layout.exchange_record_activity;
	}

	@Override
	protected void onCreateView() {
		
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		lv_record = (ListView) findViewById(R.id.lv_record);
		mExchangeRecordAdapter = new ExchangeRecordAdapter(context);
		lv_record.setAdapter(mExchangeRecordAdapter);
		
		// Called only here, after the adapter is attached; returning to this screen does not
		// reload the list.
		mExchangeRecordAdapter.refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			
			finish();
			
			break;
		default:
			break;
		}
		
	}

}

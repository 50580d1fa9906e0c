/*
 * Lists the user's addresses through AddressAdapter. With the is_select extra, a tap returns the
 * address to the caller; without it, the tap opens the address in EditAddressActivity.
 */
package com.welderen.ycm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.adapter.AddressAdapter;
import com.welderen.ycm.model.AddressModel;

public class AddressActivity extends MjkdActivity implements
		AdapterView.OnItemClickListener {
	AddressAdapter mAdapter;
	ListView list_view;
	ImageButton bt_back;
	Button bt_add;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_add:			
			startActivity(new Intent(this, AddAddressActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected int setLayoutResID() {

		return R.layout.address_activity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every resume, so an address added or edited on another screen shows on
		// return. mAdapter is set in onCreateView during onCreate, before the first onResume.
		mAdapter.refresh();
	}

	@Override
	protected void onCreateView() {
		list_view = (ListView) findViewById(R.id.list_view);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_add = (Button) findViewById(R.id.bt_add);

		bt_back.setOnClickListener(this);
		bt_add.setOnClickListener(this);
		list_view.setOnItemClickListener(this);
		mAdapter = new AddressAdapter(context);
		list_view.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AddressModel model = mAdapter.getItem(position);
		if (model != null) {
			// In select mode the model goes back in the launching intent with result code 99,
			// which the caller must match.
			if (getIntent().getBooleanExtra("is_select", false)) {
				Intent intent = getIntent();
				intent.putExtra("MODEL", model);
				setResult(99, intent);
				finish();
			} else {
				// In normal mode a tap opens the address for editing.
				Intent intent = new Intent(this, EditAddressActivity.class);
				intent.putExtra("MODEL", model);
				startActivity(intent);
			}

		}
	}
}

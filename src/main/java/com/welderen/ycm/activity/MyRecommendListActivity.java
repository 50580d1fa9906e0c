/*
 * Shows the user's recommendations in a pull-to-refresh list, and RecommendAdapter does the
 * fetching. Pulling down calls refresh, and reaching the end calls loadmore. Tapping a row opens
 * MyRecommendActivity with that row's RecommendModel under the "MODEL" extra.
 */
package com.welderen.ycm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.adapter.RecommendAdapter;
import com.welderen.ycm.model.RecommendModel;
import com.welderen.ycm.weidget.PullListView;

public class MyRecommendListActivity extends MjkdActivity implements AdapterView.OnItemClickListener {

	ImageButton bt_back;
	PullListView list_view;
	RecommendAdapter mRecommendAdapter;
	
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

	@Override
	protected int setLayoutResID() {
		return R.layout.my_recommend_list_activity;
	}

	@Override
	protected void onCreateView() {
		list_view = (PullListView) findViewById(R.id.list_view);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		// The adapter gets the list view as well as the context, and onCreateView wires the pull
		// actions straight to the adapter's refresh and loadmore.
		mRecommendAdapter = new RecommendAdapter(context, list_view);
		list_view.setAdapter(mRecommendAdapter);
		list_view.setOnItemClickListener(this);
		list_view.setOnActionListener(new PullListView.OnActionListener() {
			
			@Override
			public void refreshAction() {
				mRecommendAdapter.refresh();
			}
			
			@Override
			public void loadMoreAction() {
				mRecommendAdapter.loadmore();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first showing and again on every return to the foreground, so the list
		// reloads without a manual pull.
		list_view.startRefresh();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is offset by one for the pull-to-refresh header row
		RecommendModel model = mRecommendAdapter.getItem(position-1);
		// When the adapter gives no model for the adjusted position, the tap does nothing.
		if (model != null) {
			Intent intent = new Intent(this, MyRecommendActivity.class);
			intent.putExtra("MODEL", model);
			startActivity(intent);
		}
	}
}

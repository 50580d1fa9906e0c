/*
 * A pull-to-refresh list of knowledge entries. The list's refresh and load-more gestures call the
 * adapter's refresh and loadmore, and startRefresh at creation triggers the first load. Tapping an
 * entry opens WebViewActivity with that entry's title and content.
 */
package com.welderen.ycm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.adapter.KnowledgeAdapter;
import com.welderen.ycm.model.KnowledgeModel;
import com.welderen.ycm.weidget.PullListView;

public class KnowledgeActivity extends MjkdActivity implements AdapterView.OnItemClickListener {

	ImageButton bt_back;
	PullListView lv_knowledge;
	KnowledgeAdapter mKnowledgeAdapter;

	@Override
	protected int setLayoutResID() {
		return R.layout.knowledge_activity;
	}

	@Override
	protected void onCreateView() {
		lv_knowledge = (PullListView) findViewById(R.id.lv_knowledge);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		// The adapter is given the list as well as the context.
		mKnowledgeAdapter = new KnowledgeAdapter(context, lv_knowledge);
		lv_knowledge.setAdapter(mKnowledgeAdapter);
		lv_knowledge.setOnItemClickListener(this);

		lv_knowledge.setOnActionListener(new PullListView.OnActionListener() {

			@Override
			public void refreshAction() {
				mKnowledgeAdapter.refresh();
			}

			@Override
			public void loadMoreAction() {
				mKnowledgeAdapter.loadmore();
			}
		});
		lv_knowledge.startRefresh();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of adapter indices, so subtracting one maps the first entry
		// to index 0. The null check skips taps for which the adapter returns no model.
		KnowledgeModel model=mKnowledgeAdapter.getItem(position-1);
		if (model != null) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", model.title);
			intent.putExtra("content", model.content);
			startActivity(intent);
		}
	}
}

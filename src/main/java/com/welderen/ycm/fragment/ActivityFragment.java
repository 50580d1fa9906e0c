/*
 * Shows a list of news items and opens the tapped one in WebViewActivity. The adapter is created
 * and asked to refresh each time the view is built, and each click reads the item at the clicked
 * position back from that same adapter, passing its name_roll as the title and its content as the
 * page body.
 */
package com.welderen.ycm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welderen.ycm.R;
import com.welderen.ycm.activity.WebViewActivity;
import com.welderen.ycm.adapter.NewsAdapter;
import com.welderen.ycm.model.NewsModel;

public class ActivityFragment extends Fragment implements AdapterView.OnItemClickListener{
	ListView lv_activity;
	NewsAdapter mNewsAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_fragment, container,false);
		lv_activity=(ListView)view.findViewById(R.id.list_view);
		// A new adapter is made on every view creation, so the list reloads whenever the view is
		// recreated.
		mNewsAdapter=new NewsAdapter(getActivity());
		lv_activity.setAdapter(mNewsAdapter);
		lv_activity.setOnItemClickListener(this);
		mNewsAdapter.refresh();
		return view;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NewsModel model=mNewsAdapter.getItem(position);
		// A null item at the clicked position opens nothing.
		if(model!=null){
			Intent intent=new Intent(getActivity(),WebViewActivity.class);
			intent.putExtra("title", model.name_roll);
			intent.putExtra("content", model.content);
			startActivity(intent);
		}
	}
}

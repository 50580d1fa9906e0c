/*
 * Lists news bulletin entries by title and publish date. refresh fills an empty list from the
 * single news cache entry, then always asks the server. A successful reply replaces the whole list
 * and overwrites that cache. refresh and the network callback share isRequest, so a refresh is
 * ignored while one is pending. No progress dialog or paging is used.
 */
package com.welderen.ycm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.ycm.R;
import com.welderen.ycm.data.CacheDataBase;
import com.welderen.ycm.model.NewsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * One fixed key, so all news shares a single cache entry.
	 */
	private static final String CACHE_KEY = "News";
	private ArrayList<NewsModel> mPlanList;
	private boolean isRequest = false;

	public NewsAdapter(Context c) {
		this.mContext = c;

		mPlanList = new ArrayList<NewsModel>();
	}

	public boolean isListEmpty() {
		return mPlanList.isEmpty();
	}

	@Override
	public int getCount() {
		return mPlanList.size();
	}

	@Override
	public NewsModel getItem(int position) {
		// Out-of-range positions give null, which getView uses directly, so positions are expected
		// to stay below getCount.
		return position >= 0 && position < getCount() ? mPlanList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A row is inflated and its two text views looked up once; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			LayoutInflater factoryinflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = factoryinflater
					.inflate(R.layout.item_news, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsModel model = getItem(position);

		holder.tv_name.setText(model.name_roll);
		holder.tv_time.setText(model.date_pub);
		return convertView;
	}

	/**
	 * Returns at once while a request is pending; cached rows are used only when nothing is shown
	 * yet.
	 */
	public void refresh() {
		if (isRequest)
			return;
		isRequest = true;

		if (isListEmpty()) {
			CacheDataBase db = new CacheDataBase(mContext);
			String data = db.getCacheData(CACHE_KEY);
			if (data != null) {
				try {
					JSONArray array = new JSONArray(data);

					doJson(array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			notifyDataSetChanged();
		}
		getDataFromNet();
	}

	/**
	 * 从网络获取数据
	 */
	private void getDataFromNet() {

		Parameter param = new Parameter();
		// The request carries only the type parameter, with no paging values.
		param.setParam("t", "NewsBulletin2");

		NetWork.doGet(param, new TaskHandler() {

			@Override
			public void result(int resultCode, String resultData) {

				// A non-zero code, a ret other than 1 or a JSON error keeps the current list and
				// cache, and isRequest is still cleared below.
				if (resultCode == 0) {
					JSONObject jsonPlan;
					try {
						jsonPlan = new JSONObject(resultData);

						int ret = jsonPlan.getInt("ret");
						if (ret == 1) {
							doJson(jsonPlan.getJSONArray("data"));
							notifyDataSetChanged();

							// 更新缓存
							CacheDataBase db = new CacheDataBase(mContext);
							// The raw array text is cached in the form refresh parses back.
							db.updateCacheData(CACHE_KEY,
									jsonPlan.getString("data"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				isRequest = false;
			}
		});
	}

	/**
	 * 解析JSON数据
	 * 
	 * @param array
	 * @throws JSONException
	 */
	private void doJson(JSONArray array) throws JSONException {
		// A temporary list keeps the old rows if any element fails to parse.
		ArrayList<NewsModel> tempPlanList = new ArrayList<NewsModel>();
		for (int i = 0; i < array.length(); ++i) {
			NewsModel model = new NewsModel(array.getJSONObject(i));
			tempPlanList.add(model);
		}
		mPlanList.clear();
		mPlanList.addAll(tempPlanList);
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_time;
	}
}

/*
 * Feeds a pull-to-refresh list of knowledge article titles, each drawn as a button built in code,
 * and drives paging on that list. refresh resets to page 1, fills an empty list from the cache,
 * then fetches page 1, which replaces the list and the cache. loadmore fetches the next page and
 * appends it without touching the cache. Both share isRequest, so only one request runs at a time,
 * and both compare the server's total against page to turn load more on or off.
 */
package com.welderen.ycm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.ycm.R;
import com.welderen.ycm.data.CacheDataBase;
import com.welderen.ycm.model.KnowledgeModel;
import com.welderen.ycm.weidget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeAdapter extends BaseAdapter {
	private Context mContext;

	private static final String CACHE_KEY = "Knowledge";
	private ArrayList<KnowledgeModel> mList;
	private boolean isRequest = false;
	/**
	 * The list view is told whether more pages exist and when a refresh or load-more has finished.
	 */
	private PullListView mListView;

	public KnowledgeAdapter(Context c, PullListView listView) {
		mContext = c;
		mListView = listView;

		mList = new ArrayList<KnowledgeModel>();
	}

	public boolean isListEmpty() {
		return mList.isEmpty();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public KnowledgeModel getItem(int position) {
		return position >= 0 && position < getCount() ? mList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button button;
		if (convertView == null) {
			// Each row is one Button configured here once; because the button itself is the
			// convertView, recycled rows only need new text.
			button = new Button(mContext);

			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			button.setLayoutParams(param);

			button.setBackgroundResource(R.color.white);
			button.setTextColor(Color.rgb(44, 44, 44));
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setSingleLine(true);
			button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			button.setPadding(20, 0, 20, 0);
			// Focus and click are switched off on the button so taps reach the list view's own row
			// handling.
			button.setFocusable(false);
			button.setClickable(false);

			Drawable rightDrawable = mContext.getResources().getDrawable(
					R.drawable.arrow_of_more);

			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// minimum size.
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
					rightDrawable.getMinimumHeight());
			button.setCompoundDrawables(null, null, rightDrawable, null);
			button.setCompoundDrawablePadding(20);

			convertView = button;
		} else {
			button = (Button) convertView;
		}

		KnowledgeModel model = getItem(position);

		button.setText(model.title);

		return convertView;
	}

	public void refresh() {
		if (isRequest)
			return;
		isRequest = true;

		// Resetting page makes the next loadmore ask for page 2.
		page = 1;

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
	 * total is compared against page as a page count; both start at 1, so load more stays off
	 * until a reply reports more.
	 */
	private int total = 1;
	private int page = 1;

	private void getDataFromNet() {

		Parameter param = new Parameter();
		param.setParam("t", "KnowledgeSharing");
		param.setParam("page", page + "");

		NetWork.doGet(param, new TaskHandler() {

			@Override
			public void result(int resultCode, String resultData) {

				if (resultCode == 0) {
					JSONObject jsonPlan;
					try {
						jsonPlan = new JSONObject(resultData);

						int ret = jsonPlan.getInt("ret");
						if (ret == 1) {
							total = jsonPlan.getInt("total");
							// Page 1 replaces every row, including any appended by earlier
							// loadmore calls, and only page 1 is written to the cache.
							doJson(jsonPlan.getJSONArray("data"));

							// 更新缓存
							CacheDataBase db = new CacheDataBase(mContext);
							db.updateCacheData(CACHE_KEY,
									jsonPlan.getString("data"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// This runs even when the request failed, using the last known total. With total 3
				// after page 1, 3 > 1 enables load more; with no further pages, an empty list
				// shows a no-data message and a filled one shows an all-shown message.
				if (total > page) {
					mListView.loadmoreEnable(true, false, null);
				} else if (getCount() == 0) {
					mListView.loadmoreEnable(false, true, "暂无数据");
				} else {
					mListView.loadmoreEnable(false, false, "已显示所有数据");
				}

				// Ends the pull-to-refresh state before the list is redrawn.
				mListView.completeRefresh();

				notifyDataSetChanged();

				isRequest = false;
			}
		});
	}

	/**
	 * Rows are built in a temporary list first, so a parse error thrown midway leaves mList
	 * unchanged.
	 */
	private void doJson(JSONArray array) throws JSONException {
		ArrayList<KnowledgeModel> tempList = new ArrayList<KnowledgeModel>();
		for (int i = 0; i < array.length(); ++i) {
			KnowledgeModel model = new KnowledgeModel(array.getJSONObject(i));

			tempList.add(model);
		}
		mList.clear();
		mList.addAll(tempList);
	}

	public void loadmore() {
		if (isRequest)
			return;
		// page is incremented before the request and rolled back on failure, so a failed call is
		// asked for again on the next loadmore.
		page++;
		isRequest = true;

		Parameter param = new Parameter();
		param.setParam("t", "KnowledgeSharing");
		param.setParam("page", page + "");

		NetWork.doGet(param, new TaskHandler() {

			@Override
			public void result(int resultCode, String resultData) {

				if (resultCode == 0) {
					JSONObject jsonPlan;
					try {
						jsonPlan = new JSONObject(resultData);

						int ret = jsonPlan.getInt("ret");
						if (ret == 1) {
							total = jsonPlan.getInt("total");

							JSONArray array = jsonPlan.getJSONArray("data");
							ArrayList<KnowledgeModel> tempPlanList = new ArrayList<KnowledgeModel>();
							for (int i = 0; i < array.length(); ++i) {
								KnowledgeModel model = new KnowledgeModel(
										array.getJSONObject(i));

								tempPlanList.add(model);
							}
							// Rows are appended, not replaced, and the cache is left holding page
							// 1 only.
							mList.addAll(tempPlanList);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						page--;
					}
				} else {
					page--;
				}

				// After page 3 of 3, 3 > 3 is false, so load more is switched off with the
				// all-shown message; this path has no separate empty-list message.
				if (total > page) {
					mListView.loadmoreEnable(true, false, null);
				} else {
					mListView.loadmoreEnable(false, false, "已显示所有数据");
				}

				// completeLoadmore ends the load-more state, matching completeRefresh in the
				// refresh path.
				mListView.completeLoadmore();

				notifyDataSetChanged();

				isRequest = false;
			}
		});
	}

}

/*
 * Lists a user's points records (date, remark and point amount) filtered by points type and an
 * optional date range. refresh shows cached rows for the same user and filters when the list is
 * empty, then always requests the server. A successful reply replaces the list and rewrites that
 * cache entry. refresh and the network callback share the isRequest flag, which blocks a second
 * refresh until the callback has run. A progress dialog covers each request.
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
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.model.IntegralRecordModel;
import com.welderen.ycm.weidget.MyProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralRecordAdapter extends BaseAdapter {

	private Context mContext;
	private static final String CACHE_KEY = "IntegralRecord";
	private ArrayList<IntegralRecordModel> mPlanList;
	private boolean isRequest = false;

	MyProgressDialog mProgressDialog;

	String points_type;

	String start_time;

	String end_time;

	/** The cache is kept apart for each user, points type and date range. */
	private String cacheKey;

	public IntegralRecordAdapter(Context c, String points_type, String start_time, String end_time) {
		this.mContext = c;
		this.points_type = points_type;
		mProgressDialog = new MyProgressDialog(c);
		mPlanList = new ArrayList<IntegralRecordModel>();
		this.start_time = start_time;
		this.end_time = end_time;
		// The user id is read once here, while getDataFromNet reads it again on every request.
		// User 42, type 1 and empty dates give "IntegralRecord|42|1||"; a null date is written as
		// "null".
		cacheKey = CACHE_KEY + "|" + UserData.getInstance(c).getString("id_user") + "|" + points_type + "|"
				+ start_time + "|" + end_time;
	}

	public boolean isListEmpty() {
		return mPlanList.isEmpty();
	}

	@Override
	public int getCount() {
		return mPlanList.size();
	}

	@Override
	public IntegralRecordModel getItem(int position) {
		// Positions outside the list give null; getView uses the result directly, so it expects
		// positions below getCount.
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

		// The row layout is inflated and its three text views found once, then reused through the
		// holder in the tag.
		if (convertView == null) {
			LayoutInflater factoryinflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = factoryinflater
					.inflate(R.layout.item_integral_record, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IntegralRecordModel model = getItem(position);

		holder.tv_time.setText(model.date); 
		holder.tv_remark.setText(model.remark);
		// The amount is shown with a unit suffix appended after the number.
		holder.tv_point.setText(model.point+"分");
		

		return convertView;
	}

	/**
	 * Returns at once while a request is pending. The cache is read only for an empty list, so
	 * rows already shown stay until fresh server data arrives.
	 */
	public void refresh() {
		if (isRequest)
			return;
		isRequest = true;

		if (isListEmpty()) {
			CacheDataBase db = new CacheDataBase(mContext);
			String data = db.getCacheData(cacheKey);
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
		param.setParam("t", "PointsRecord2");
		// Only page 1 with a page size of 1000 is asked for, so at most 1000 records come back in
		// one reply.
		param.setParam("page", "1");
		param.setParam("pagesize", "1000");
		param.setParam("id_user", UserData.getInstance(mContext).getString("id_user"));
		param.setParam("points_type", points_type);
		// Null or empty dates are left out of the query rather than sent blank, though the cache
		// key still includes them.
		if(start_time!=null&&!start_time.equals("")){
			param.setParam("begindate", start_time);
		}
		if(end_time!=null&&!end_time.equals("")){
			param.setParam("enddate", end_time);
		}
		
		mProgressDialog.show();

		NetWork.doGet(param, new TaskHandler() {

			@Override
			public void result(int resultCode, String resultData) {
				// The dialog is closed before anything else, so it also goes away on failure.
				mProgressDialog.dismiss();

				// On a non-zero code, a ret other than 1 or a parse error, the list and cache are
				// unchanged and isRequest is still reset below.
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
							// The raw array text is cached in the same form refresh parses back.
							db.updateCacheData(cacheKey,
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
		// Parsing into a temporary list means a bad element throws before mPlanList is cleared, so
		// the old rows survive.
		ArrayList<IntegralRecordModel> tempPlanList = new ArrayList<IntegralRecordModel>();
		for (int i = 0; i < array.length(); ++i) {
			IntegralRecordModel model = new IntegralRecordModel(array.getJSONObject(i));
			tempPlanList.add(model);
		}
		mPlanList.clear();
		mPlanList.addAll(tempPlanList);
	}

	private static class ViewHolder {
		TextView tv_time;
		TextView tv_remark;
		TextView tv_point;
	}
}

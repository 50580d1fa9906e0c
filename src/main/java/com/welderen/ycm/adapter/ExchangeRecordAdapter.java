/*
 * Lists the user's prize records fetched with isExchange "1"; each row shows the prize level and
 * name, the draw name and two dates. refresh() fills an empty list from the local cache under
 * CACHE_KEY, then always asks the server with t=WinningRecord. A good reply replaces the rows,
 * redraws them and overwrites the cache. isRequest blocks overlapping refreshes until the network
 * callback clears it. No progress dialog is shown here.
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
import com.welderen.ycm.model.WinningRecordModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑奖记录
 * 
 */
public class ExchangeRecordAdapter extends BaseAdapter{
	private static final String CACHE_KEY = "ExchangeRecord";
	private Context mContext;
	private ArrayList<WinningRecordModel> mPlanList;
	/**
	 * Set in refresh and cleared only in the network callback, so repeat calls during a request do
	 * nothing.
	 */
	private boolean isRequest = false;

	public ExchangeRecordAdapter(Context context) {
		mContext = context;
		mPlanList = new ArrayList<WinningRecordModel>();
	}

	public boolean isListEmpty() {
		return mPlanList.isEmpty();
	}

	@Override
	public int getCount() {
		return mPlanList.size();
	}

	@Override
	public WinningRecordModel getItem(int position) {
		// A position out of range gives null instead of throwing.
		if (position >= 0 && position < getCount()) {
			return mPlanList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its four views stored in a ViewHolder tag only when no recycled
		// row is passed in.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_exchange_record, null);
			holder = new ViewHolder();
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_activity_name=(TextView) convertView.findViewById(R.id.tv_activity_name);
			holder.tv_winning_time=(TextView) convertView.findViewById(R.id.tv_winning_time);
			holder.tv_exchange_time=(TextView) convertView.findViewById(R.id.tv_exchange_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WinningRecordModel model = getItem(position);
		// Joins level and name, e.g. level "1" and name "Cup" give "1等奖：Cup".
		holder.tv_name.setText(model.prizeLevel+"等奖："+model.namePrize);
		holder.tv_activity_name.setText(model.nameDraw);
		holder.tv_winning_time.setText("中奖时间："+model.createDate);
		holder.tv_exchange_time.setText("兑奖时间："+model.exchangeDate);
		return convertView;
	}
	
	public void refresh() {
		if (!isRequest) {
			isRequest = true;
			// The cache is read only while the list is empty, so it never overwrites rows already
			// loaded from the server; a malformed cache string is logged and skipped.
			if (isListEmpty()) {
				CacheDataBase db = new CacheDataBase(mContext);
				String cacheData = db.getCacheData(CACHE_KEY);
				if (cacheData != null) {
					try {
						JSONArray jArray = new JSONArray(cacheData);
						doJson(jArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				notifyDataSetChanged();
			}
			getDataFromNet();
		}
	}
	
	private void getDataFromNet(){
		Parameter p = new Parameter();
		p.setParam("t", "WinningRecord");
		p.setParam("id_user",UserData.getInstance(mContext).getString("id_user"));
		p.setParam("isExchange", "1");
		NetWork.doGet(p, new TaskHandler() {
			@Override
			public void result(int ret, String data) {
				// The rows change only when the handler's ret is 0 and the body's "ret" is 1; the
				// raw "data" array text is then cached for the next cold start.
				if (ret == 0) {
					try {
						JSONObject jObject = new JSONObject(data);
						if(jObject.getInt("ret")==1){
							doJson(jObject.getJSONArray("data"));
							notifyDataSetChanged();
							CacheDataBase db = new CacheDataBase(mContext);
							db.updateCacheData(CACHE_KEY, jObject.getString("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Cleared on every outcome, including parse errors, so a later refresh can run.
				isRequest = false;
			}
		});
	}
	
	/**
	 * Parses into a temporary list so a bad element throws before mPlanList is cleared, leaving
	 * the old rows.
	 */
	private void doJson(JSONArray mJsonArray) throws JSONException{
		ArrayList<WinningRecordModel> list = new ArrayList<WinningRecordModel>();
		for (int i = 0; i < mJsonArray.length(); i++) {
			JSONObject jsonObj = mJsonArray.getJSONObject(i);
			WinningRecordModel model = new WinningRecordModel(jsonObj);
			list.add(model);
		}
		mPlanList.clear();
		mPlanList.addAll(list);
	}
	private static class ViewHolder {
		TextView tv_name;//奖品名称
		TextView tv_activity_name;//所属活动
		TextView tv_winning_time;//中奖时间
		TextView tv_exchange_time;//兑换时间
	}
}

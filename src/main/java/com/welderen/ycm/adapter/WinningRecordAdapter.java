/*
 * Lists the current user's prize records that have not been exchanged; the adapter stays empty
 * until refresh succeeds. refresh sends a GET with t=WinningRecord and isExchange=0. When the
 * reply has code 0 and ret 1, it parses each entry of data into a WinningRecordModel, swaps the
 * list, redraws, and writes the count into the TextView passed in. Any other outcome leaves the
 * list and the count as they were.
 */
package com.welderen.ycm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.model.WinningRecordModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待兑换的中奖记录（isExchange为0），数量写在传入的TextView中
 */
public class WinningRecordAdapter extends BaseAdapter {
	private Context mContext;
	private TextView tv_count;
	private ArrayList<WinningRecordModel> mList = new ArrayList<WinningRecordModel>();

	public WinningRecordAdapter(Context context, TextView count) {
		mContext = context;
		tv_count = count;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public WinningRecordModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; the id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row passed back by the list is reused, and only a null convertView is inflated.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_winning_record, null);
		}
		// The name line reads as the level, then 等奖：, then the prize name; level 1 gives "1等奖："
		// followed by the name.
		WinningRecordModel model = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(model.prizeLevel
				+ "等奖：" + model.namePrize);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(model.createDate);
		return convertView;
	}

	public void refresh() {
		Parameter p = new Parameter();
		p.setParam("t", "WinningRecord");
		p.setParam("id_user", UserData.getInstance(mContext).getString("id_user"));
		p.setParam("isExchange", "0");
		NetWork.doGet(p, new TaskHandler() {
			@Override
			public void result(int code, String data) {
				// Nonzero codes, HTTP statuses or -1, are dropped without notice.
				if (code == 0) {
					try {
						JSONObject jObject = new JSONObject(data);
						if (jObject.getInt("ret") == 1) {
							JSONArray array = jObject.getJSONArray("data");
							ArrayList<WinningRecordModel> list = new ArrayList<WinningRecordModel>();
							for (int i = 0; i < array.length(); i++) {
								list.add(new WinningRecordModel(array.getJSONObject(i)));
							}
							// The finished list replaces the old one in a single assignment on the
							// main thread, so getView never sees a half-filled list.
							mList = list;
							notifyDataSetChanged();
							tv_count.setText(String.valueOf(list.size()));
						}
					} catch (JSONException e) {
						// A malformed reply is only logged, and the previous list stays on screen.
						e.printStackTrace();
					}
				}
			}
		});
	}
}

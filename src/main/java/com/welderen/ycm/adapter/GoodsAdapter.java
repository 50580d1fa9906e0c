/*
 * Supplies a list view with prize goods for one search keyword, showing name, image and point
 * cost. refresh fills an empty list from the local cache entry for that keyword, then always asks
 * the server. A successful reply replaces the whole list and overwrites that cache entry. The
 * isRequest flag is shared by refresh and the network callback, so a second refresh is ignored
 * until the callback has run. A progress dialog covers each request.
 */
package com.welderen.ycm.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.ycm.R;
import com.welderen.ycm.app.MjkdApplication;
import com.welderen.ycm.data.CacheDataBase;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.model.GoodsModel;
import com.welderen.ycm.weidget.MyProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsAdapter extends BaseAdapter {

	private Context mContext;
	private static final String CACHE_KEY = "Goods";
	private ArrayList<GoodsModel> mPlanList;
	private boolean isRequest = false;

	MyProgressDialog mProgressDialog;

	String keyword;

	/** The cache is kept apart for each keyword. */
	private String cacheKey;

	public GoodsAdapter(Context c, String keyword) {
		this.mContext = c;
		this.keyword = keyword;
		// Keyword "tea" gives "Goods|tea", so different searches never overwrite each other's
		// cache; a null keyword gives "Goods|null".
		cacheKey = CACHE_KEY + "|" + keyword;
		mProgressDialog = new MyProgressDialog(c);
		mPlanList = new ArrayList<GoodsModel>();
	}

	public boolean isListEmpty() {
		return mPlanList.isEmpty();
	}

	@Override
	public int getCount() {
		return mPlanList.size();
	}

	@Override
	public GoodsModel getItem(int position) {
		// Out-of-range positions yield null instead of throwing; getView uses the result directly,
		// so it expects positions below getCount.
		return position >= 0 && position < getCount() ? mPlanList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated and its views looked up once; recycled rows reuse the holder kept
		// in the tag.
		if (convertView == null) {
			LayoutInflater factoryinflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = factoryinflater
					.inflate(R.layout.item_shop, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
			holder.tv_preferential_point = (TextView) convertView.findViewById(R.id.tv_preferential_point);
			// The picture height is a third of the screen width held by the application, and it is
			// set only when the row is created.
			holder.iv_pic.getLayoutParams().height = MjkdApplication.getInstance().mScreenWidth/3;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsModel model = getItem(position);

		holder.tv_name.setText(model.name_prize);
		// A dispoint that is present and not the string "0" selects the discount branch: point 500
		// and dispoint 400 put 400 in tv_preferential_point and 500, struck through, in tv_point.
		if(model.dispoint != null && !"0".equals(model.dispoint)){
			holder.tv_preferential_point.setText("兑换积分："+model.dispoint+"分");
			holder.tv_point.setText("兑换积分："+model.point+"分");
			holder.tv_point.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}else{
			// Without a discount the regular point value goes in the main price field.
			holder.tv_preferential_point.setText("兑换积分："+model.point+"分");
			holder.tv_point.setVisibility(View.GONE);
		}
		holder.tv_point.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(model.picture, holder.iv_pic);

		return convertView;
	}

	/**
	 * Cached rows are loaded only when the list is empty, so rows already on screen are not
	 * replaced by older cached rows before the server answers.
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
		param.setParam("t", "ExchangePrizeList2");
		param.setParam("uid", UserData.getInstance(mContext).getString("id_user"));
		param.setParam("keyword", keyword);

		mProgressDialog.show();

		NetWork.doGet(param, new TaskHandler() {

			@Override
			public void result(int resultCode, String resultData) {
				// The dialog is dismissed first, whatever the result code.
				mProgressDialog.dismiss();

				// A non-zero resultCode, a ret other than 1 or a JSON error leaves the list and
				// cache as they were, and isRequest is still cleared below.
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
							// The raw text of the data array is stored, which is the form refresh
							// parses back with new JSONArray.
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
		// Rows are parsed into a temporary list first, so if any element fails the exception
		// propagates before mPlanList is cleared and the old rows stay.
		ArrayList<GoodsModel> tempPlanList = new ArrayList<GoodsModel>();
		for (int i = 0; i < array.length(); ++i) {
			GoodsModel model = new GoodsModel(array.getJSONObject(i));
			tempPlanList.add(model);
		}
		mPlanList.clear();
		mPlanList.addAll(tempPlanList);
	}

	private static class ViewHolder {
		ImageView iv_pic;
		TextView tv_name;
		TextView tv_point;
		TextView tv_preferential_point;
	}
}

/*
 * Shows the goods of an order being submitted, using a list passed in by the caller. The adapter
 * keeps that same list object and getList returns it, so a change made through either reference is
 * seen through both. Each row shows the name, the quantity, a points or prize label and a picture
 * loaded by Universal Image Loader.
 */
package com.welderen.ycm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welderen.ycm.R;
import com.welderen.ycm.model.CarModel;

import java.util.ArrayList;

public class OrderSubmitAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CarModel> mList;

	public OrderSubmitAdapter(Context context, ArrayList<CarModel> list) {
		mContext = context;
		mList = list;
	}

	public ArrayList<CarModel> getList() {
		return mList;
	}

	public boolean isListEmpty() {
		return mList.isEmpty();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CarModel getItem(int position) {
		return (position >= 0 && position < getCount()) ? mList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused here: every call inflates a new row, so the ViewHolder is
		// only a local bundle of views and is not stored as a tag.
		ViewHolder holder = new ViewHolder();
		LayoutInflater inf = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inf.inflate(R.layout.item_order_goods, null);
		holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);

		CarModel model = getItem(position);
		holder.tv_name.setText(model.name_prize);
		holder.tv_num.setText(model.number);
		// Items with prize_type "C" show a fixed prize label in place of a points figure; because
		// equals is called on the literal, a null prize_type takes the points branch.
		holder.tv_point.setText("C".equals(model.prize_type)
				? "大转盘奖品" : model.point + "积分");
		ImageLoader.getInstance().displayImage(model.prize.picture,
				holder.iv_pic);

		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_pic;
		TextView tv_point;
		TextView tv_name;
		TextView tv_num;
	}

}

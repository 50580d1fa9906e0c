/*
 * Shows the current user's addresses in a list, one row each with name, phone and address.
 * refresh() fills an empty list from the local cache under CACHE_KEY, then asks the server with
 * t=DeliveryAddress. A good reply replaces the rows, redraws them and overwrites the cache.
 * isRequest blocks overlapping refreshes until the network callback clears it. Cache and network
 * data both go through doJson, which swaps the whole list contents.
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
import com.welderen.ycm.model.AddressModel;
import com.welderen.ycm.weidget.MyProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter{
	private static final String CACHE_KEY = "Address";
	private Context mContext;
	private ArrayList<AddressModel> mList;
	/**
	 * Set in refresh and cleared only in the network callback, so calling refresh again while a
	 * request is pending does nothing.
	 */
	private boolean isRequest = false;
	MyProgressDialog mProgressDialog;

	public AddressAdapter(Context context) {
		mContext = context;
		mProgressDialog= new MyProgressDialog(context);
		mList = new ArrayList<AddressModel>();
	}

	public boolean isListEmpty() {
		return mList.isEmpty();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AddressModel getItem(int position) {
		// A position out of range gives null instead of throwing.
		if (position >= 0 && position < getCount()) {
			return mList.get(position);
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
		// Rows are reused: a row is inflated and its views stored in a ViewHolder tag only when
		// there is no recycled row; otherwise the tag supplies the stored views.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_address, null);
			holder = new ViewHolder();
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone=(TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_address=(TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressModel model = getItem(position);
		holder.tv_name.setText(model.name_user);
		holder.tv_phone.setText(model.telephone);
		holder.tv_address.setText(model.address);
		return convertView;
	}
	
	public void refresh() {
		if (!isRequest) {
			isRequest = true;
			// The cache is read only while the list is empty. This shows saved rows at once on
			// first load but never overwrites rows already loaded from the server. The redraw
			// happens even when nothing was cached.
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
		p.setParam("t", "DeliveryAddress");
		p.setParam("id_user",UserData.getInstance(mContext).getString("id_user"));
		mProgressDialog.show();
		NetWork.doGet(p, new TaskHandler() {
			@Override
			public void result(int ret, String data) {
				// The dialog is dismissed before the result is checked, so it closes on failure
				// too.
				mProgressDialog.dismiss();
				// The rows are replaced only when the handler's ret is 0 and the body's "ret"
				// field is 1; otherwise the current rows stay.
				if (ret == 0) {
					try {
						JSONObject jObject = new JSONObject(data);
						if(jObject.getInt("ret")==1){
							doJson(jObject.getJSONArray("data"));
							notifyDataSetChanged();
							CacheDataBase db = new CacheDataBase(mContext);
							// The raw "data" array text is stored, so refresh can parse it
							// straight back with new JSONArray.
							db.updateCacheData(CACHE_KEY, jObject.getString("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Cleared on every outcome, including JSON errors, so a later refresh can run.
				isRequest = false;
			}
		});
	}
	
	/**
	 * Parses into a temporary list first. If any element fails, the exception leaves before mList
	 * is cleared, so the old rows remain.
	 */
	private void doJson(JSONArray mJsonArray) throws JSONException{
		ArrayList<AddressModel> list = new ArrayList<AddressModel>();
		for (int i = 0; i < mJsonArray.length(); i++) {
			JSONObject jsonObj = mJsonArray.getJSONObject(i);
			AddressModel model = new AddressModel(jsonObj);
			list.add(model);
		}
		mList.clear();
		mList.addAll(list);
	}
	
	private static class ViewHolder {
		TextView tv_name;
		TextView tv_phone;
		TextView tv_address;
	}
}

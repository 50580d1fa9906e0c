/*
 * Lists a user's orders for one set of filters, paged from the network, with a local cache used to
 * fill the first page. refresh resets to page 1, shows cached JSON if the list is empty, then
 * requests page 1 and replaces the list. loadmore requests the next page and appends it. Both
 * share page, total and isRequest, and isRequest stops either from starting while another request
 * is pending. After each response the PullListView is told whether more pages exist, and its
 * refresh or load-more state is completed.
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
import com.welderen.ycm.model.OrderModel;
import com.welderen.ycm.weidget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {
	private static final String CACHE_KEY = "Order";
	private Context mContext;
	private ArrayList<OrderModel> mList;
	private PullListView mListView;
	
	/**
	 * Starting at 1 with page 1 makes total > page false, so no further page is offered before a
	 * response sets total.
	 */
	private int total = 1;
	private int page = 1;
	private boolean isRequest = false;
	
	String otype;
	String ptype;
	String state;
	String beginDate;
	String endDate;
	String keyword;

	/** The cache is kept apart for each user and filter. */
	private String cacheKey;
	
	public OrderAdapter(Context c, PullListView listView, String otype, String ptype, String state, String beginDate, String endDate, String keyword){
		mContext = c;
		mListView = listView;
		mList = new ArrayList<OrderModel>();
		
		this.otype = otype;
		this.ptype = ptype;
		this.state = state;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.keyword = keyword;
		// Joining the user id and every filter with "|" gives each user and filter combination its
		// own cache entry; a null filter becomes the text "null" in the key.
		cacheKey = CACHE_KEY + "|" + UserData.getInstance(c).getString("id_user") + "|" + otype + "|" + ptype + "|"
				+ state + "|" + beginDate + "|" + endDate + "|" + keyword;
	}
	
	public boolean isListEmpty(){
		return mList.isEmpty();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public OrderModel getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return (position>=0 && position<getCount())? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			LayoutInflater inf = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.item_order, null);
			holder = new ViewHolder();
			holder.tv_order_no = (TextView)convertView.findViewById(R.id.tv_order_no);
			holder.tv_order_type = (TextView)convertView.findViewById(R.id.tv_order_type);
			holder.tv_goods_name = (TextView)convertView.findViewById(R.id.tv_goods_name);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_state = (TextView)convertView.findViewById(R.id.tv_state);
			holder.tv_card = (TextView)convertView.findViewById(R.id.tv_card);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		OrderModel model = getItem(position);
		holder.tv_order_no.setText("订单号："+model.order_no);
		String type_str = "";
		// Only ptype "S" and "C" get a type label; any other value leaves the text after the
		// prefix empty.
		if(model.ptype.equals("S"))
		{
			type_str = "实物订单";
		}
		else if(model.ptype.equals("C"))
		{
			type_str = "虚拟充值卡";
		}
		holder.tv_order_type.setText("订单类型："+type_str);
		holder.tv_goods_name.setText("商品名："+model.name_prize);
		holder.tv_time.setText("订单日期："+model.orderDate);
		String state_str = "";
		// State codes Y, N and C each map to a status label; any other code shows an empty state.
		if(model.state.equals("Y")){
			state_str = "已发货";
		}else if(model.state.equals("N")){
			state_str = "未发货";
		}else if(model.state.equals("C")){
			state_str = "已取消";
		}
		holder.tv_state.setText(state_str);
		
		// The card line is shown only when the order carries a non-empty card number.
		if(model.num_card != null && !"".equals(model.num_card)){
			holder.tv_card.setVisibility(View.VISIBLE);
		}else{
			holder.tv_card.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public void refresh(){
		if(!isRequest){
			page = 1;
			isRequest = true;
			
			// Cached data is loaded only when nothing is shown yet, so a pull-to-refresh over
			// existing rows keeps them until the network answers.
			if(isListEmpty()){
				CacheDataBase db = new CacheDataBase(mContext);
				String data = db.getCacheData(cacheKey);
				if(data != null){
					try {
						JSONArray jarr = new JSONArray(data);
						doJson(jarr);
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				notifyDataSetChanged();
			}
			// The network call runs whether or not cached data was found; its callback is what
			// clears isRequest.
			getDataFromNet();
		}
	}
	
	private static class ViewHolder{
		TextView tv_order_no;
		TextView tv_order_type;
		TextView tv_goods_name;
		TextView tv_time;
		TextView tv_state;
		TextView tv_card;
	}
	
	private void getDataFromNet(){
		Parameter param = new Parameter();
		param.setParam("t", "OrderList2");
		param.setParam("id_user", UserData.getInstance(mContext).getString("id_user"));
		param.setParam("otype", otype);
		param.setParam("ptype", ptype);
		param.setParam("state", state);
		param.setParam("beginDate", beginDate);
		param.setParam("endDate", endDate);
		param.setParam("keyword", keyword);
		// page is always 1 here, because only refresh calls this method and it resets page first.
		param.setParam("page", page+"");
		
		NetWork.doGet(param, new TaskHandler(){

			@Override
			public void result(int state, String resMsg) {
				if(state == 0){
					try {
						JSONObject jobj = new JSONObject(resMsg);
						
						int ret = jobj.getInt("ret");
						if(ret == 1){
							total = jobj.getInt("total");
							JSONArray array = jobj.getJSONArray("data");
							// doJson replaces the list, so page 1 never stacks on top of cached
							// rows or earlier pages.
							doJson(array);
							
							CacheDataBase db = new CacheDataBase(mContext);
							// Stores the raw data array string, the same form that refresh parses
							// back with new JSONArray.
							db.updateCacheData(cacheKey, jobj.getString("data"));
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				
				// Decided from the last total received, even when this request failed; e.g. total
				// 3 with page 1 enables load more, while total 1 with no rows shows the no-data
				// text.
				if(total > page){
					mListView.loadmoreEnable(true, false, null);
				}else{
					if(getCount() == 0){
						mListView.loadmoreEnable(false, true, "暂无数据");
					}else{
						mListView.loadmoreEnable(false, false, "已显示所有数据");
					}
				}
				mListView.completeRefresh();
				notifyDataSetChanged();
				isRequest = false;
			}
			
		});
	}
	
	/**
	 * Builds the new list first and clears mList only after every item parses, so a bad item keeps
	 * the old rows.
	 */
	private void doJson(JSONArray array) throws JSONException{
		ArrayList<OrderModel> list = new ArrayList<OrderModel>();
		
		for(int i=0; i<array.length(); i++){
			JSONObject jobj = array.getJSONObject(i);
			OrderModel model = new OrderModel(jobj);
			list.add(model);
		}
		
		mList.clear();
		mList.addAll(list);
	}

	public void loadmore(){
		if(!isRequest){
			// page is advanced before the request and rolled back on failure, so a failed load is
			// asked for again on the next try.
			page += 1;
			isRequest = true;
			
			Parameter param = new Parameter();
			param.setParam("t", "OrderList2");
			param.setParam("id_user", UserData.getInstance(mContext).getString("id_user"));
			param.setParam("otype", otype);
			param.setParam("ptype", ptype);
			param.setParam("state", state);
			param.setParam("beginDate", beginDate);
			param.setParam("endDate", endDate);
			param.setParam("keyword", keyword);
			param.setParam("page", page+"");
			
			NetWork.doGet(param, new TaskHandler(){

				@Override
				public void result(int state, String resMsg) {
					if(state == 0){
						try{
							JSONObject jobj = new JSONObject(resMsg);
							
							int ret = jobj.getInt("ret");
							if(ret == 1){
								total = jobj.getInt("total");
								JSONArray array = jobj.getJSONArray("data");
								ArrayList<OrderModel> list = new ArrayList<OrderModel>();
								for(int i=0; i<array.length(); i++){
									JSONObject o = array.getJSONObject(i);
									OrderModel model = new OrderModel(o);
									list.add(model);
								}
								// Appends rather than replaces, and this page is not written to
								// the cache, so the cache holds only page 1.
								mList.addAll(list);
							}
						}catch(JSONException e){
							e.printStackTrace();
							page -= 1;
						}
					}else{
						page -= 1;
					}
					
					// E.g. with total 3, once loads reach page 3, total > page is false and load
					// more is turned off with the all-shown text.
					if(total > page){
						mListView.loadmoreEnable(true, false, null);
					}else{
						mListView.loadmoreEnable(false, false, "已显示所有数据");
					}
					mListView.completeLoadmore();
					notifyDataSetChanged();
					isRequest = false;
				}
				
			});
		}
	}
}

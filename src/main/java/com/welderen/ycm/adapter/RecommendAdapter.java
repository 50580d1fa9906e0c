/*
 * Lists the users the current user has recommended, with their review status, in pages fetched
 * from the network. refresh resets to page 1, fills an empty list from cached JSON, then requests
 * page 1 and replaces the list. loadmore requests the next page and appends it. page, total and
 * isRequest are shared by both paths, and isRequest allows only one pending request at a time.
 * Each response updates the PullListView's load-more state and ends its refresh or load-more
 * animation.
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
import com.welderen.ycm.model.RecommendModel;
import com.welderen.ycm.weidget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAdapter extends BaseAdapter {
	/**
	 * The cache key is this constant alone, with no user id or other part added.
	 */
	private static final String CACHE_KEY = "MyRecommend";
	private Context mContext;
	private ArrayList<RecommendModel> mList;
	private PullListView mListView;
	
	private boolean isRequest = false;
	/**
	 * Starting at 1 with page 1 means no next page is offered until a response sets total.
	 */
	private int total = 1;
	private int page = 1;
	
	public RecommendAdapter(Context c, PullListView listView){
		mContext = c;
		mListView = listView;
		mList = new ArrayList<RecommendModel>();
	}
	
	public boolean isListEmpty(){
		return mList.isEmpty();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public RecommendModel getItem(int position) {
		return (position>=0&&position<getCount())? mList.get(position) : null;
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
			convertView = inf.inflate(R.layout.item_recommend, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		RecommendModel model = getItem(position);
		String state_str = "";
		// checkState values 0, 1 and 2 each map to a review label; any other value leaves the
		// parentheses empty.
		if(model.checkState == 0){
			state_str = "管理员审核中";
		}else if(model.checkState == 1){
			state_str = "审核通过";
		}else if(model.checkState == 2){
			state_str = "审核未通过";
		}
		holder.tv_name.setText(model.name_user+"("+state_str+")");
		holder.tv_time.setText(model.createDate);
		
		return convertView;
	}

	public void refresh(){
		if(!isRequest){
			page = 1;
			isRequest = true;
			
			// Cached rows are loaded only when the list is empty, so existing rows stay visible
			// during a pull-to-refresh.
			if(isListEmpty()){
				CacheDataBase db = new CacheDataBase(mContext);
				String data = db.getCacheData(CACHE_KEY);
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
			getDataFromNet();
		}
	}
	private void getDataFromNet(){
		Parameter param = new Parameter();
		param.setParam("t", "MyRecommend2");
		param.setParam("id_user", UserData.getInstance(mContext).getString("id_user"));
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
							// Replaces the list with page 1, then stores the raw data array under
							// the cache key for the next start with an empty list.
							doJson(array);
							
							CacheDataBase db = new CacheDataBase(mContext);
							db.updateCacheData(CACHE_KEY, jobj.getString("data"));
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				
				if(total > page){
					mListView.loadmoreEnable(true, false, null);
				}else{
					// When total is not above page, an empty list shows the no-data text; a
					// non-empty list shows the all-shown text and then has its load-more footer
					// removed entirely.
					if(getCount() == 0){
						mListView.loadmoreEnable(false, true, "暂无数据");
					}else{
						mListView.loadmoreEnable(false, false, "已显示所有数据");
						mListView.removeLoadmore();
					}
				}
				mListView.completeRefresh();
				notifyDataSetChanged();
				isRequest = false;
			}
			
		});
	}
	
	/**
	 * Parses into a new list before clearing, so a JSONException partway through keeps the
	 * previous rows.
	 */
	private void doJson(JSONArray array) throws JSONException{
		ArrayList<RecommendModel> list = new ArrayList<RecommendModel>();
		
		for(int i=0; i<array.length(); i++){
			JSONObject jobj = array.getJSONObject(i);
			RecommendModel model = new RecommendModel(jobj);
			list.add(model);
		}
		
		mList.clear();
		mList.addAll(list);
	}

	private static class ViewHolder{
		TextView tv_name;
		TextView tv_time;
	}

	public void loadmore(){
		if(!isRequest){
			// Incremented before the call and restored when the call fails.
			page += 1;
			isRequest = true;
			
			Parameter param = new Parameter();
			param.setParam("t", "MyRecommend2");
			param.setParam("id_user", UserData.getInstance(mContext).getString("id_user"));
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
								ArrayList<RecommendModel> list = new ArrayList<RecommendModel>();
								for(int i=0; i<array.length(); i++){
									JSONObject o = array.getJSONObject(i);
									RecommendModel model = new RecommendModel(o);
									list.add(model);
								}
								// Appends the page; only page 1 from refresh ever reaches the
								// cache.
								mList.addAll(list);
							}
						}catch(JSONException e){
							e.printStackTrace();
							page -= 1;
						}
					}else{
						page -= 1;
					}
					
					// E.g. with total 4 and page 2, load more stays on; once page reaches 4 it is
					// turned off, but unlike after refresh the footer is not removed.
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

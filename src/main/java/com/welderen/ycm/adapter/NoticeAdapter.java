/*
 * Feeds a Gallery of notice images that scrolls as if it never ends. refresh starts one network
 * request at a time, and doJson replaces the whole list with the parsed notices. getCount,
 * getListPosition and getItem then map any gallery position back onto that list. A TextView passed
 * in by the caller shows the loading, empty or failure text while the request runs. isRequest is
 * set by refresh and cleared only in the request callback, so a refresh made during a pending
 * request is dropped.
 */
package com.welderen.ycm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.frame.imgcache.ImageCache;
import com.welderen.ycm.R;
import com.welderen.ycm.model.NoticeModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAdapter extends BaseAdapter {
	private Context mContext;
	private ImageCache mCache;
	private int width;
	private int height;
	private ArrayList<NoticeModel> mNoticeList;
	private TextView tv_notice_loading;
	private boolean isRequest = false;
	
	public NoticeAdapter(Context c, ImageCache cache, int w, int h, TextView tv_loading){
		mContext = c;
		mCache = cache;
		width = w;
		height = h;
		mNoticeList = new ArrayList<NoticeModel>();
		tv_notice_loading = tv_loading;
	}
	
	public boolean isRequest(){
		return isRequest;
	}
	
	public boolean isListEmpty(){
		return mNoticeList.isEmpty();
	}
	
	public int getRealCount(){
		return mNoticeList.size();
	}
	
	@Override
	public int getCount() {
		// Reporting Integer.MAX_VALUE instead of the real size lets the gallery keep scrolling in
		// either direction; getRealCount gives the true size.
		return isListEmpty() ? 0 : Integer.MAX_VALUE;
	}

	public int getListPosition(int position){
		// Wraps a gallery position onto the list, e.g. position 7 with 3 notices gives 7 % 3 = 1;
		// with one notice every position maps to 0.
		return mNoticeList.size()>1? position%mNoticeList.size() : 0;
	}
	
	@Override
	public NoticeModel getItem(int position) {
		return mNoticeList.get(getListPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// A recycled view is reused as is; only new ImageViews get the constructor's width and
		// height and centre-crop scaling.
		if(convertView == null){
			iv = new ImageView(mContext);
			Gallery.LayoutParams lp = new Gallery.LayoutParams(width, height);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}else{
			iv = (ImageView)convertView;
		}
		NoticeModel model = getItem(position);
		
		// The cache fills the image from model.picture and shows the default drawable until it
		// arrives.
		mCache.displayImage(iv, model.picture, R.drawable.default_image);
		
		return iv;
	}
	
	public void refresh(){
		if(!isRequest)
		{
			isRequest = true;
			getDataFromNet();
		}
	}
	
	private void getDataFromNet(){
		tv_notice_loading.setText("正在加载公告...");
		Parameter param = new Parameter();
		param.setParam("t", "SysBulletin");
		NetWork.doGet(param, new TaskHandler(){

			@Override
			public void result(int state, String resMsg) {
				if(state == 0)
				{
					try {
						JSONObject jobj = new JSONObject(resMsg);
						int ret = jobj.getInt("ret");
						if(ret == 1){
							JSONArray data = jobj.getJSONArray("data");
							doJson(data);
							notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// Runs even after a parse error, so the label matches whatever list is
						// held: hidden when notices exist, otherwise set to the no-notice text.
						if(getCount() > 0)
							tv_notice_loading.setVisibility(View.GONE);
						else
							tv_notice_loading.setText("暂无公告");
					}
				}else{
					tv_notice_loading.setText("公告加载失败，点击重试");
				}
				// Cleared on every path, success or failure, so the next refresh can send a new
				// request.
				isRequest = false;
			}
			
		});
	}
	
	private void doJson(JSONArray data) throws JSONException{
		ArrayList<NoticeModel> list = new ArrayList<NoticeModel>();
		
		for(int i = 0; i < data.length(); i++){
			JSONObject jobj = data.getJSONObject(i);
			NoticeModel model = new NoticeModel(jobj);
			list.add(model);
		}
		
		// mList is cleared only after every item has parsed, so a JSONException partway through
		// the array keeps the previous notices.
		mNoticeList.clear();
		mNoticeList.addAll(list);
	}
}

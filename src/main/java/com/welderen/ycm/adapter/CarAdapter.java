/*
 * Backs a shopping-cart list where each row has a checkbox. It keeps the selection, a point total
 * and the screen's views (empty text, total label, edit, delete and submit buttons) in step with
 * the data. getDataFromNet loads the cart, doJson marks every row selected, and Count sums number
 * times point over the selected rows into mSelectList and tv_count. Checkbox changes and reloads
 * send message 1 or 0 on the handler, depending on whether every row is selected. The static edit
 * flag gives non-lottery rows minus/plus buttons; their changes gather in editMap until edit()
 * sends them, and delete() sends the checked ids.
 */
package com.welderen.ycm.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.model.CarModel;
import com.welderen.ycm.weidget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车 adapter
 * 
 */
public class CarAdapter extends BaseAdapter{
	private static final String CACHE_KEY = "Car";
	private Context mContext;
	/**
	 * Rebuilt by Count and selectAll; getSelectList hands out this same list object, so callers
	 * see each rebuild.
	 */
	private ArrayList<CarModel> mSelectList;
	private ArrayList<CarModel> mList;
	/**
	 * Keyed by row position 0..n-1 as loaded by doJson. Count, isAllSelect, selectAll and delete
	 * walk keys 0..size()-1 and index mList with them. getView unboxes the entry for its position,
	 * so every row needs an entry.
	 */
	private HashMap<Integer,Boolean> isSelected ;
	/**
	 * Cart item id to new quantity text; a later change to the same item overwrites the earlier
	 * one. Cleared on each reload.
	 */
	private HashMap<String,String> editMap ;
	List<String> deleteIds ;
	LinearLayout ll_have;
	TextView tv_none,tv_count;
	Button bt_edit,bt_del,bt_submit;
	private boolean isRequest = false;
	MyProgressDialog mProgressDialog;
	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Count and selectAll reset this to zero before summing.
	 */
	int count;//计算选中项之和
	Handler handler;//用于通知全选的状态
	/**
	 * Static, so it is shared by every instance; each constructor resets it to false.
	 */
	public static boolean edit = false;//是否处于编辑状态
	
	public CarAdapter(Context context,SwipeRefreshLayout swipeRefreshLayout,LinearLayout ll_have,
			TextView tv_none,TextView tv_count,Button bt_edit,Button bt_del,Button bt_submit,Handler handler) {
		mContext = context;
		mProgressDialog= new MyProgressDialog(context);
		mSelectList = new ArrayList<CarModel>();
		mList = new ArrayList<CarModel>();
		isSelected = new HashMap<Integer, Boolean>();
		editMap = new HashMap<String, String>();
		this.ll_have = ll_have;
		this.tv_none = tv_none;
		this.tv_count = tv_count;
		this.bt_edit = bt_edit;
		this.swipeRefreshLayout = swipeRefreshLayout;
		deleteIds = new ArrayList<String>();
		edit = false;
		this.handler = handler;
		this.bt_del = bt_del;
		this.bt_submit = bt_submit;
	}
	
	public ArrayList<CarModel> getSelectList() {
		return mSelectList;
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
		if (position >= 0 && position < getCount()) {
			return mList.get(position);
		}
		return null;
	}

	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	private static class ViewHolder {
		CheckBox check_box;//是否选中
		ImageView iv_pic;//礼品照片
		TextView tv_name;//礼品名称
		TextView tv_num;//礼品数量
		TextView tv_point;//礼品积分
		Button btJian;//减数
		Button btJia;//加数
		TextView tvNum;//礼品编辑数量
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The layout is picked on every call from prize_type and edit. convertView is therefore
		// ignored and a new row is inflated each time.
		final ViewHolder holder = new ViewHolder();
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final CarModel model = getItem(position);
		// Lottery rows keep the plain layout. In edit mode their checkbox is hidden and their
		// selection forced to false, so Count and delete skip them.
		if(model.prize_type.equals("C")){//判断是不是彩票
			convertView = mInflater.inflate(R.layout.item_car_lottery, null);
			holder.check_box=(CheckBox) convertView.findViewById(R.id.check_box);
			holder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_name.setText(model.name_prize);
			holder.tv_num.setText(model.number);
			if(edit){
				holder.check_box.setVisibility(View.INVISIBLE);
				isSelected.put(position, false);//彩票不能编辑
			}else {
				holder.check_box.setVisibility(View.VISIBLE);
			}
		}else{
			if(edit){//点击编辑后
				convertView = mInflater.inflate(R.layout.item_car_edit, null);
				holder.check_box=(CheckBox) convertView.findViewById(R.id.check_box);
				holder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_point=(TextView) convertView.findViewById(R.id.tv_point);
				holder.btJian = (Button) convertView.findViewById(R.id.btJian);
				holder.btJia = (Button) convertView.findViewById(R.id.btJia);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
				holder.tvNum.setText(model.number);
				
				holder.btJian.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Quantity stays within 1..99. model.number is changed in place, so the
						// row and Count use the new value before the server confirms it.
						if(Integer.valueOf(model.number)>1){
							model.number = ""+(Integer.valueOf(model.number)-1);
							holder.tvNum.setText(model.number);
							// Only the latest quantity per item is kept for edit() to send.
							editMap.put(model.id_shopcar, model.number);
						}
					}
				});
				holder.btJia.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(Integer.valueOf(model.number)<99){
							model.number = ""+(Integer.valueOf(model.number)+1);
							holder.tvNum.setText(model.number);
							editMap.put(model.id_shopcar, model.number);
						}
					}
				});
			}else{
				convertView = mInflater.inflate(R.layout.item_car, null);
				holder.check_box=(CheckBox) convertView.findViewById(R.id.check_box);
				holder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_point=(TextView) convertView.findViewById(R.id.tv_point);
				holder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
				holder.tv_name.setText(model.name_prize);
				holder.tv_num.setText(model.number);
			}
			holder.tv_point.setText(model.point+"积分");
		}
		// On a freshly inflated row no listener is attached yet, so this setChecked does not
		// trigger onCheckedChanged.
		holder.check_box.setChecked(isSelected.get(position));//根据isSelectd 来设置checkbox的选中状况  
		holder.check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
			  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                isSelected.put(position, isChecked);  
                Count();  
                //根据选中的长度来刷新全选的状态
                handler.sendEmptyMessage(isAllSelect() ? 1 : 0);
            }  
        });  
		// The image is loaded asynchronously by Universal Image Loader from the prize's picture
		// URL.
		ImageLoader.getInstance().displayImage(model.prize.picture, holder.iv_pic);
		return convertView;
	}
	
	/**
	 * Goes straight to the network with no cache; isRequest blocks overlapping calls until the
	 * callback clears it.
	 */
	public void refresh() {
		if (!isRequest) {
			isRequest = true;
			getDataFromNet();
		}
	}
	
	/**
	 * Builds two comma-joined strings with a trailing comma from editMap in one pass, so the k-th
	 * id matches the k-th quantity. For example {5→2, 9→3} gives "5,9," and "2,3," (HashMap
	 * order). With no edits it only restores the normal toolbar and redraws locally.
	 */
	public void edit(){
		int nums = editMap.size();
		String id_shopcars = "";
		String numss = "";
		if(nums!=0){
			for (Map.Entry<String, String> entry : editMap.entrySet()) {
				id_shopcars = id_shopcars+entry.getKey()+",";
		        numss = numss+entry.getValue()+",";
		        System.out.println("key= " + entry.getKey() + " and value= "+ entry.getValue());
		    }
			Parameter p = new Parameter();
			p.setParam("t", "UpdateShopCar");
			p.setParam("id_shopcars",id_shopcars);
			p.setParam("nums",numss);
			mProgressDialog.show();
			NetWork.doGet(p, new TaskHandler() {
				@Override
				public void result(int ret, String data) {
					mProgressDialog.dismiss();
					if (ret == 0) {
						try {
							JSONObject jObject = new JSONObject(data);
							if(jObject.getInt("ret")==1){
								// On success the cart reloads, which clears editMap in doJson, and
								// the normal toolbar returns; a server refusal shows its "msg".
								refresh();
								editFinish();
							}else{
								Toast.makeText(mContext, jObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(mContext, R.string.request_fail,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			editFinish();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Restores the toolbar and recomputes the total; it does not change the edit flag.
	 */
	void editFinish(){
		bt_edit.setText("编辑");
		tv_count.setVisibility(View.VISIBLE);
		bt_del.setVisibility(View.GONE);
		bt_submit.setVisibility(View.VISIBLE);
		Count();
	}
	/**
	 * Collects id_shopcar of every checked position into a string such as "3,8,"; on success the
	 * cart reloads.
	 */
	public void delete(){
		String id_shopcars = "";
		int isSelectedSize = isSelected.size();
		for(int i = 0;i<isSelectedSize;i++){
			if(isSelected.get(i)){
				id_shopcars = id_shopcars+mList.get(i).id_shopcar+",";
			}
		}
		Parameter p = new Parameter();
		p.setParam("t", "DelShopCar");
		p.setParam("id_shopcars",id_shopcars);
		mProgressDialog.show();
		NetWork.doGet(p, new TaskHandler() {
			@Override
			public void result(int ret, String data) {
				mProgressDialog.dismiss();
				if (ret == 0) {
					try {
						JSONObject jObject = new JSONObject(data);
						if(jObject.getInt("ret")==1){
							refresh();
						}else{
							Toast.makeText(mContext, jObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void getDataFromNet(){
		// The spinner is shown before the request and hidden in the callback whatever the outcome.
		swipeRefreshLayout.setRefreshing(true);
		Parameter p = new Parameter();
		p.setParam("t", "MyShopCar");
		p.setParam("id_user",UserData.getInstance(mContext).getString("id_user"));
		NetWork.doGet(p, new TaskHandler() {
			@Override
			public void result(int ret, String data) {
				swipeRefreshLayout.setRefreshing(false);
				if (ret == 0) {
					try {
						JSONObject jObject = new JSONObject(data);
						if(jObject.getInt("ret")==1){
							doJson(jObject.getJSONArray("data"));
							notifyDataSetChanged();
							// After a successful doJson every row is selected, so this sends 1.
							handler.sendEmptyMessage(isAllSelect() ? 1 : 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				isRequest = false;
				// Visibility follows the current list size, so a failed request keeps whatever
				// rows were already loaded.
				if(mList.size()>0){
					bt_edit.setVisibility(View.VISIBLE);
					ll_have.setVisibility(View.VISIBLE);
					tv_none.setVisibility(View.GONE);
					Count();
				}else{
					bt_edit.setVisibility(View.GONE);
					ll_have.setVisibility(View.GONE);
					tv_none.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Example: rows 0 (number "2", point "50") and 1 (number "1", point "30") both selected give
	 * count 2*50 + 1*30 = 130 and the label "合计：130积分". Non-numeric number or point text throws
	 * NumberFormatException.
	 */
	public int Count(){
		count = 0;
		mSelectList.clear();
		for(int i=0 ;i<isSelected.size();i++){
			if(isSelected.get(i)){
				Log.e("mList.size()", mList.size()+"");
				CarModel car = mList.get(i);
				mSelectList.add(car);
				count+=(Integer.valueOf(car.number))*(Integer.valueOf(car.point));
			}
		}
		tv_count.setText("合计："+count+"积分");
		return count;
	}
	
	/**
	 * Returns true for an empty map.
	 */
	public boolean isAllSelect(){
		for(int i=0 ;i<isSelected.size();i++){
			if(!isSelected.get(i)){
				return false; 
			}
		}
		return true;
	}
	
	/**
	 * Sets every entry to isAll, then totals the same way as Count; with false the total is 0 and
	 * mSelectList is empty. The redraw updates the checkboxes without firing their listeners.
	 */
	public void selectAll(boolean isAll){
		count = 0;
		mSelectList.clear();
		for(int i=0 ;i<isSelected.size();i++){
			isSelected.put(i,isAll);
			if(isSelected.get(i)){
				CarModel car = mList.get(i);
				mSelectList.add(car);
				count+=(Integer.valueOf(car.number))*(Integer.valueOf(car.point));
			}
		}
		tv_count.setText("合计："+count+"积分");
		notifyDataSetChanged();
	}
	
	/**
	 * Every row starts selected, and pending quantity edits are dropped because the server's
	 * values replace them.
	 */
	private void doJson(JSONArray mJsonArray) throws JSONException{
		ArrayList<CarModel> list = new ArrayList<CarModel>();
		isSelected.clear();
		editMap.clear();
		for (int i = 0; i < mJsonArray.length(); i++) {
			JSONObject jsonObj = mJsonArray.getJSONObject(i);
			CarModel model = new CarModel(jsonObj);
			list.add(model);
			isSelected.put(i, true);//默认全选
			count+=(Integer.valueOf(model.number))*(Integer.valueOf(model.point));
		}
		mList.clear();
		mList.addAll(list);
	}
}

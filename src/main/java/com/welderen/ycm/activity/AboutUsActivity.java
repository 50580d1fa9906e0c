/*
 * Screen that loads contact entries from the server and adds one row per entry to ll_contact.
 * Entries with call set to 1 dial their number when tapped.
 */
package com.welderen.ycm.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.model.ContactUsModel;
import com.welderen.ycm.weidget.MyProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends MjkdActivity{

	private ImageButton bt_back;
	private ArrayList<ContactUsModel> mList = new ArrayList<ContactUsModel>();
	MyProgressDialog mProgressDialog;
	LinearLayout ll_contact;
	
	@Override
	protected int setLayoutResID() {
		
		return R.layout.about_us_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);		
		bt_back.setOnClickListener(this);
		
		ll_contact = (LinearLayout) findViewById(R.id.ll_contact);

		
		getData();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		default:
			break;
		}
		
	}

	
	/**
	 * A new progress dialog is made and shown for each load; the callback dismisses it whatever
	 * the outcome.
	 */
	void getData(){
		mProgressDialog = new MyProgressDialog(context);
		mProgressDialog.show();
		Parameter param = new Parameter();
		param.setParam("t", "GetContactus");
		NetWork.doPost(param, new TaskHandler() {
			
			@Override
			public void result(int code, String resMsg) {
				mProgressDialog.dismiss();
				try{
					// A code other than 0, or a ret other than 1, only dismisses the dialog and
					// adds no rows.
					if(code==0){
						JSONObject json = new JSONObject(resMsg);
						int ret = json.getInt("ret");
						if(ret==1){
							// doJson refills mList first, so the loop below builds rows from this
							// response only.
							doJson(json.getJSONArray("data"));
							
							for(final ContactUsModel model : mList){
								LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								// Inflated with no parent; the row's layout params are applied
								// when addView adds it.
								final View view = inflater.inflate(R.layout.item_contact, null);
								TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
								tv_name.setText(model.var_name+":");
								
								TextView tv_remark = (TextView) view.findViewById(R.id.tv_remark);
								tv_remark.setText(model.remark);

								TextView tv_tel = (TextView) view.findViewById(R.id.tv_tel);
								tv_tel.setText(model.tel);
								
								// Only entries with call equal to 1 get a click listener; the
								// others are text only.
								if(model.call==1){
									view.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// ACTION_CALL dials straight away, which Android
											// allows only with the CALL_PHONE permission.
											Intent  intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+model.tel));
											startActivity(intent);											
										}
										
									});
								}
								
								
								// Rows are appended without clearing ll_contact, so each getData
								// call adds another full set.
								ll_contact.addView(view);
							}
							
						}
					}
					
				}catch(JSONException e){
					e.printStackTrace();
					Toast.makeText(context, R.string.request_fail, Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
	
	/**
	 * Parses into a new list and swaps it into mList only after every element has parsed, so a
	 * JSONException midway leaves mList as it was.
	 */
	private void doJson(JSONArray array) throws JSONException{
		ArrayList<ContactUsModel> list = new ArrayList<ContactUsModel>();
		for(int i=0;i<array.length();i++){
			ContactUsModel model = new ContactUsModel(array.getJSONObject(i));
			list.add(model);
		}
		mList.clear();
		mList.addAll(list);
	}
	
}

/*
 * Shows a menu whose buttons open help, knowledge, about, contact and link screens, check for an
 * app update, or share a download link. ShareSDK is initialised with the activity context when the
 * view is built and stopped with that same context in onDestroy. onDestroy also clears the update
 * listener. onClick switches on the view id; the update button starts a forced check with
 * UmengUpdateAgent and registers a listener that turns the returned status into an update dialog
 * or a toast.
 */
package com.welderen.ycm.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.welderen.ycm.R;
import com.welderen.ycm.activity.AboutUsActivity;
import com.welderen.ycm.activity.FriendLinksActivity;
import com.welderen.ycm.activity.HelpCenterActivity;
import com.welderen.ycm.activity.KnowledgeActivity;
import com.welderen.ycm.activity.WebViewActivity;
import com.welderen.ycm.app.MjkdApplication;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Random;

public class MoreFragment extends Fragment implements View.OnClickListener{
	Button bt_help_center;
	Button bt_knowledge_share;
	Button bt_about_us;
	Button bt_contact_us;
	Button bt_friend_links;
	Button bt_check_update;
	/**
	 * The hosting activity, captured in onCreateView and then used by clicks, callbacks and
	 * onDestroy.
	 */
	Context context;
	Button bt_share_friend;

	 /**
	  * Math.random() lies in [0,1), so 1 + it * 100 truncates to an integer from 1 to 100. It is
	  * fixed for each fragment instance and appended as the v value of the about-page address.
	  */
	 int rad=(int) (1 + Math.random()*(100-1+1));  
	 Random r;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=getActivity();
		View view=inflater.inflate(R.layout.more_fragment, container,false);
		bt_help_center=(Button)view.findViewById(R.id.bt_help_center);
		bt_knowledge_share=(Button)view.findViewById(R.id.bt_knowledge_share);
		bt_about_us=(Button)view.findViewById(R.id.bt_about_us);
		bt_contact_us=(Button)view.findViewById(R.id.bt_contact_us);
		bt_friend_links=(Button)view.findViewById(R.id.bt_friend_links);
		bt_check_update=(Button)view.findViewById(R.id.bt_check_update);
		bt_share_friend=(Button)view.findViewById(R.id.bt_share_friend);
		bt_help_center.setOnClickListener(this);
		bt_knowledge_share.setOnClickListener(this);
		bt_about_us.setOnClickListener(this);
		bt_contact_us.setOnClickListener(this);
		bt_friend_links.setOnClickListener(this);
		bt_check_update.setOnClickListener(this);
		bt_share_friend.setOnClickListener(this);
		ShareSDK.initSDK(context);
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the context captured in onCreateView, so it stops the SDK for the same context it
		// was started with.
		ShareSDK.stopSDK(context);
		// Clearing the listener releases the anonymous callback, which holds context.
		UmengUpdateAgent.setUpdateListener(null);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_help_center:
			Intent intent=new Intent(context,HelpCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_knowledge_share:
			Intent intent1=new Intent(context,KnowledgeActivity.class);
			startActivity(intent1);
			break;
		case R.id.bt_about_us:
			// The about page is opened by address through the url extra rather than by passing
			// content.
			Intent intent2=new Intent(context,WebViewActivity.class);
			intent2.putExtra("title", "关于会员俱乐部");
			String url="http://www.club-portal.example:5008/HtmlPage/ClubIntr.html?v="+rad;
			intent2.putExtra("url", url);
			startActivity(intent2);
			break;
		case R.id.bt_contact_us:
			Intent intent3=new Intent(context,AboutUsActivity.class);
			startActivity(intent3);
			break;
		case R.id.bt_friend_links:
			Intent intent4=new Intent(context,FriendLinksActivity.class);
			startActivity(intent4);
			break;
		case R.id.bt_check_update:
			UmengUpdateAgent.forceUpdate(context);
			// The listener is registered right after forceUpdate. It handles statuses 0 to 3: 0
			// shows the update dialog, 1 says the app is already current, 2 says updates run only
			// over Wi-Fi, and 3 reports a timeout. Any other status does nothing.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(context, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2: // none wifi
						Toast.makeText(context, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			});
			break;
		case R.id.bt_share_friend:
			// Hands the download address and its caption to the application's showShare, together
			// with the other arguments as written.
			MjkdApplication.getInstance().showShare(false, null, "http://appstore.download-site.example/viewapp.aspx?id=109", null, "金牌技师积分下载地址", "金牌技师积分下载地址：http://appstore.download-site.example/viewapp.aspx?id=109");
			break;
		default:
			break;
		}
	}



}

/*
 * Shows three link rows that each open a fixed web address through an ACTION_VIEW intent, left to
 * whatever app on the device handles such links, plus a back button that closes the screen.
 */
package com.welderen.ycm.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;

public class FriendLinksActivity extends MjkdActivity {
	
	ImageButton bt_back;
	LinearLayout ll_official_website,ll_tmall,ll_weibo;

	@Override
	protected int setLayoutResID() {
		return R.layout.friend_links_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		
		ll_official_website =(LinearLayout) findViewById(R.id.ll_official_website);
		ll_tmall = (LinearLayout) findViewById(R.id.ll_tmall);
		ll_weibo = (LinearLayout) findViewById(R.id.ll_weibo);
		
		ll_official_website.setOnClickListener(this);
		ll_tmall.setOnClickListener(this);
		ll_weibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			
			finish();
			
			break;
		case R.id.ll_official_website:
			
			// uri and intent are declared in this case and reused by the later cases, since all
			// cases of a switch share one scope.
			Uri uri = Uri.parse("http://www.acme-oil.example/");
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			// startActivity throws ActivityNotFoundException when no installed app can handle the
			// http address, and nothing here catches it.
			startActivity(intent);
			
			break;
		case R.id.ll_tmall:
			
			uri = Uri.parse("http://acmeoil-shop.example/");
			intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
			
			break;
		case R.id.ll_weibo:
			
			uri = Uri.parse("http://e.weibo.com/acmeoil");
			intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}

}

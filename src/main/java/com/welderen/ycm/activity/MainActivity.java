/*
 * Hosts four tab fragments in R.id.fragment_container and switches them with radio buttons.
 * currIndex holds the selected tab; change() checks its radio button and calls switchContent,
 * which adds a fragment the first time and after that only hides and shows, so each tab's fragment
 * is created once. Back on a non-home tab returns to home; on home it asks before finishing. A
 * static field exposes the live instance.
 */
package com.welderen.ycm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.welderen.ycm.R;
import com.welderen.ycm.app.MjkdApplication;
import com.welderen.ycm.fragment.ActivityFragment;
import com.welderen.ycm.fragment.HomeFragment;
import com.welderen.ycm.fragment.MoreFragment;
import com.welderen.ycm.fragment.MyFragment;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

/**
 * 主页面
 */
public class MainActivity extends FragmentActivity {

	/** 主页tab */
	public RadioButton rb_home;
	/** 活动tab */
	public RadioButton rb_activity;
	/** 我的tab */
	public RadioButton rb_my;
	/** 更多tab */
	public RadioButton rb_more;
	/**fragment事物*/
	private FragmentTransaction transaction;
	/**
	 * Indexed by tab: 0 home, 1 activity, 2 my, 3 more; the order must match the MyOnClickListener
	 * indices and the cases in change().
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private int currIndex = 0;

	/**
	 * tab点击事件,改变fragment
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Tapping the tab already selected does nothing.
			if (index != currIndex) {
				currIndex = index;
				change();
			}

		}
	}

	private Fragment fromFragment;

	/**
	 * 切换fragment
	 * @param to
	 */
	public void switchContent(Fragment to) {
		FragmentManager fm = this.getSupportFragmentManager();

		FragmentTransaction transaction = fm.beginTransaction();
		// The first call only adds; fromFragment then tracks the fragment on screen.
		if (fromFragment == null) {
			transaction.add(R.id.fragment_container, to).commitAllowingStateLoss();
			fromFragment = to;

		} else if (fromFragment != null && fromFragment != to) {

			// A fragment is added on its first visit and only shown afterwards, so going back to a
			// tab keeps its fragment instance.
			if (!to.isAdded())
				transaction.hide(fromFragment).add(R.id.fragment_container, to);
			else
				transaction.hide(fromFragment).show(to);
			
			fromFragment = to;
			// Unlike commit(), this does not throw if the activity's state has already been saved;
			// the change may then be lost on restore.
			transaction.commitAllowingStateLoss();

		}

	}

	private void change() {

		switch (currIndex) {
		case 0:
			rb_home.setChecked(true);
			break;
		case 1:
			rb_activity.setChecked(true);
			break;
		case 2:
			rb_my.setChecked(true);
			break;
		case 3:
			rb_more.setChecked(true);
			break;
		}

		// 切换fragment
		switchContent(fragments.get(currIndex));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first display of the home tab happens here, not in onCreate; on a later resume
		// fromFragment already equals the fragment, so switchContent does nothing.
		change();
	}

	public static Activity activity; // 实例，方便关闭

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are created anew below, so none is restored from a saved state.
		super.onCreate(null);
		setContentView(R.layout.main_activity);
		
		UmengUpdateAgent.update(this);
		// Cleared in onDestroy only while it still points to this instance, so a newer instance's
		// reference survives an older one's destruction.
		activity = this;

		rb_home = (RadioButton) findViewById(R.id.rb_home);
		rb_activity = (RadioButton) findViewById(R.id.rb_activity);
		rb_my = (RadioButton) findViewById(R.id.rb_my);
		rb_more = (RadioButton) findViewById(R.id.rb_more);

		rb_home.setOnClickListener(new MyOnClickListener(0));
		rb_activity.setOnClickListener(new MyOnClickListener(1));
		rb_my.setOnClickListener(new MyOnClickListener(2));
		rb_more.setOnClickListener(new MyOnClickListener(3));

		fragments.add(new HomeFragment());
		fragments.add(new ActivityFragment());
		fragments.add(new MyFragment());
		fragments.add(new MoreFragment());

		MjkdApplication.getInstance().refreshUserData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this) {
			activity = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first returns to the home tab; only from home does it ask to exit.
		if(currIndex != 0){
			currIndex = 0;
			change();
		}else{
			new AlertDialog.Builder(this)
			.setTitle("")
			.setMessage("是否确认退出"+getResources().getString(R.string.app_name)+"？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			}).setNegativeButton("取消", null).create().show();
		}
		
	}

}

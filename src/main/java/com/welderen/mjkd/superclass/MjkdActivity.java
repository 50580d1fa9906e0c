/*
 * Base class for the app's screens. onCreate registers the activity with ActsManager, sets the
 * layout chosen by setLayoutResID, prepares context and the image cache, and then hands off to
 * onCreateView. finish() and the back key go through ActsManager, which removes the activity from
 * its stack before really finishing it. The class also wraps Umeng analytics calls into resume and
 * pause and offers keyboard and delayed-task helpers.
 */
package com.welderen.mjkd.superclass;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welderen.frame.imgcache.ImageCache;
import com.welderen.frame.manage.ActsManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MjkdActivity extends Activity implements View.OnClickListener {
	protected Context context;
	protected ImageCache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the layout is set, so the activity is on the manager's stack even
		// while its view is built.
		ActsManager.getInstance().addActivity(this);
		setContentView(setLayoutResID());
		context = this;
		mCache = ImageCache.from(this);
		// Called last, so subclasses can already use context and mCache.
		onCreateView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计，记录activity打开时间
	}

	@Override
	protected void onPause() {
		mCache.stop();
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计，记录activity关闭时间
	}

	@Override
	protected void onDestroy() {
		// Also when the system destroys the activity without finish, such as on rotation.
		ActsManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// ActsManager removes this activity and calls finishActivity, which reaches
		// Activity.finish without re-entering this override.
		ActsManager.getInstance().finishActivity(this);
	}

	public void finishActivity() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same manager path as finish().
		finish();
	}
	/****************************************abstract 子类去实现**********************************/
	/**
	 * 初始化xml
	 * 
	 * @return
	 */
	protected abstract int setLayoutResID();

	/**
	 * 初始化控件
	 */
	protected abstract void onCreateView();

	// 关闭软键盘
	protected void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window's own token, so this works when no view has focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 打开软件盘
	protected void openKeyboard() {
		// The task runs after 500 ms on the Timer's own thread, reading whatever view has focus at
		// that moment.
		delayToDo(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(getCurrentFocus(), 0);
			}
		}, 500);
	}

	// 延时任务，一定时间后执行
	protected void delayToDo(TimerTask timerTask, long time) {
		// Each call creates a new Timer for one task.
		Timer timer = new Timer();
		timer.schedule(timerTask, time);
	}
}

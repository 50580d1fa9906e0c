/*
 * Shows the splash layout, stores the screen size and device ID in the MjkdApplication singleton,
 * then starts a worker thread that creates the upload directory if needed and waits until more
 * than two seconds have passed. The worker then sends START_OVER to a Handler made on the main
 * thread. That handler opens LoginActivity when UserData is empty and MainActivity otherwise, and
 * finishes this activity so that back from the next screen does not return here.
 */
package com.welderen.ycm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.welderen.frame.constant.FrameConstant;
import com.welderen.frame.manage.ExceptionManage;
import com.welderen.ycm.R;
import com.welderen.ycm.app.MjkdApplication;
import com.welderen.ycm.data.UserData;

import java.io.File;

/**
 * 启动页面
 * 
 */
public class StartActivity extends Activity implements Runnable {

	/** 每次启动图片停留时间 */
	private static final long START_TIME_IN_MILLS = 2000L;

	/** 启动等待结束后发送的消息 */
	private static final int START_OVER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start_activity);

		ExceptionManage.startCatchExcepteion(getApplication());

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		MjkdApplication.getInstance().mScreenWidth = metric.widthPixels;
		MjkdApplication.getInstance().mScreenHeight = metric.heightPixels;

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		MjkdApplication.getInstance().DEVICE_ID = tm.getDeviceId();

		// The thread runs run() below, and onCreate returns at once, so the splash layout can draw
		// while the wait goes on.
		new Thread(this).start();
	}

	@Override
	public void onBackPressed() {
		// 这是启动页面所以对back键的事件给concel掉,防止在启动页面未结束之前用户按退出键退出应用
	}

	@Override
	public void run() {
		long timeCalc = 0;
		long start = System.currentTimeMillis();
		
		File uploadFilePath = new File(FrameConstant.UPLOAD_FILE_DIR_PATH);
		// 创建传输文件临时存放目录
		if (!uploadFilePath.exists()) {
			uploadFilePath.mkdirs();
		}

		// The time is measured from before the directory check, so that work counts toward the
		// wait. If mkdirs takes 300 ms, the loop spins about 1.7 s more, and the total is still
		// just over 2000 ms.
		long end = System.currentTimeMillis();
		timeCalc = end - start;

		while (timeCalc <= START_TIME_IN_MILLS) {
			timeCalc = System.currentTimeMillis() - start;

			Thread.yield();
		}

		// The message goes through the handler so that startActivity and finish run on the main
		// thread whose looper the handler was built on, not on this worker.
		handler.sendEmptyMessage(START_OVER);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_OVER:

				// Routing depends only on whether any user data is stored: none means the user
				// must log in first.
				if (UserData.getInstance(StartActivity.this).isEmpty()) {
					Intent intent = new Intent(StartActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(StartActivity.this,
							MainActivity.class);
					startActivity(intent);
				}

				StartActivity.this.finish();

				break;

			default:
				break;
			}
		};
	};

}

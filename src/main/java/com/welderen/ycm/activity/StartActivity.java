package com.welderen.ycm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.welderen.frame.constant.FrameConstant;
import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.frame.manage.ExceptionManage;
import com.welderen.ycm.R;
import com.welderen.ycm.app.MjkdApplication;
import com.welderen.ycm.data.UserData;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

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

		// Installed before the device-ID and thread work below, so failures in those steps are
		// also caught.
		ExceptionManage.startCatchExcepteion(getApplication());

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		MjkdApplication.getInstance().mScreenWidth = metric.widthPixels;
		MjkdApplication.getInstance().mScreenHeight = metric.heightPixels;

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Stored on the application singleton so later screens can read the device ID without
		// asking the telephony service again.
		MjkdApplication.getInstance().DEVICE_ID = tm.getDeviceId();

		// The wait runs off the main thread; run() only hands control back through the handler.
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

		long end = System.currentTimeMillis();
		timeCalc = end - start;

		// Spins until more than START_TIME_IN_MILLS has passed since start, counting the directory
		// setup, so the splash shows about 2000 ms however long mkdirs takes.
		while (timeCalc <= START_TIME_IN_MILLS) {
			timeCalc = System.currentTimeMillis() - start;

			Thread.yield();
		}

		// Posted to the handler so the activity switch happens on the main thread that created it.
		handler.sendEmptyMessage(START_OVER);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_OVER:

				// An empty UserData means no stored login, so the user goes to LoginActivity;
				// otherwise straight to MainActivity.
				if (UserData.getInstance(StartActivity.this).isEmpty()) {
					Intent intent = new Intent(StartActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(StartActivity.this,
							MainActivity.class);
					startActivity(intent);
				}

				// Finishing the splash keeps it off the back stack, so Back from the next screen
				// does not return here.
				StartActivity.this.finish();

				break;

			default:
				break;
			}
		};
	};

	/**
	 * 刷新本地用户信息(已经登陆过，需要刷新客户信息)
	 */
	private void refreshUserData() {
		UserData data = UserData.getInstance(this);

		String userCode = data.getString("LoginId");
		String password = data.getString("LoginPwd");

		// Without both a stored account and password no login request is sent and local data stays
		// as it is.
		if ((userCode == null) || (password == null)) {
			return;
		}

		Parameter p = new Parameter();
		p.setParam("t", "Login"); // 操作类型 登录
		p.setParam("account", userCode);
		p.setParam("password", password);
		
		NetWork.doPost(p, new TaskHandler() {
			@Override
			public void result(int state, String result) {
				if (state == 0) {
					try {
						JSONObject jsonObject = new JSONObject(result);

						// 结果码
						int ret = jsonObject.getInt("ret");
						if (ret == 1) {
							JSONObject dataz = jsonObject.getJSONObject("data");

							// keys and values are matched by index; adding a field means adding it
							// at the same position in both.
							String[] keys = { "id_user", "picture",
									"name_user", "garage_name", "garage_add",
									"tel", "email", "province", "city", "sex",
									"date_birth", "pointn", "level", "remark",
									"pointh" };
							String[] values = new String[keys.length];
							values[0] = dataz.getString("id_user");
							values[1] = dataz.getString("picture");
							values[2] = dataz.getString("name_user");
							values[3] = dataz.getString("garage_name");
							values[4] = dataz.getString("garage_add");
							values[5] = dataz.getString("tel");
							values[6] = dataz.getString("email");
							values[7] = dataz.getString("province");
							values[8] = dataz.getString("city");
							values[9] = dataz.getString("sex");
							values[10] = dataz.getString("date_birth");
							values[11] = dataz.getString("pointn");
							values[12] = dataz.getString("level");
							values[13] = dataz.getString("remark");
							values[14] = dataz.getString("pointh");

							UserData data = UserData
									.getInstance(getApplicationContext());
							// Local data is overwritten only when ret is 1; other results and JSON
							// errors leave it unchanged.
							data.save(keys, values);

							// The push alias is set to id_user so pushes reach this account.
							JPushInterface.setAlias(getApplicationContext(),
									dataz.getString("id_user"), null);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}

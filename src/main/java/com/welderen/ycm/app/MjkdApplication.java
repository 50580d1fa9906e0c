/*
 * Application object that stores itself as the static instance in onCreate and initialises the
 * shared ImageLoader with default settings, which ImageCache relies on. refreshUserData logs in
 * again with the stored LoginId and LoginPwd. On success it copies fifteen profile fields into
 * UserData and sets the push alias to the user id. showShare sends plain text through the system
 * share chooser.
 */
package com.welderen.ycm.app;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.ycm.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用
 */
public class MjkdApplication extends Application {

	private static MjkdApplication instance;

	/** 屏幕宽高（像素），启动页写入 */
	public int mScreenWidth;
	public int mScreenHeight;
	/** 设备ID，启动页写入 */
	public String DEVICE_ID;

	/**
	 * Returns null until onCreate has run.
	 */
	public static MjkdApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 刷新本地用户信息(已经登陆过，需要刷新客户信息)
	 */
	public void refreshUserData() {
		UserData data = UserData.getInstance(this);

		String userCode = data.getString("LoginId");
		String password = data.getString("LoginPwd");

		// Without both stored credentials nothing is sent, so a user who never logged in stays
		// signed out.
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
				// Only code 0 with ret 1 changes anything; other replies leave the stored profile
				// as it was.
				if (state == 0) {
					try {
						JSONObject jsonObject = new JSONObject(result);

						// 结果码
						int ret = jsonObject.getInt("ret");
						if (ret == 1) {
							JSONObject user = jsonObject.getJSONObject("data");

							String[] keys = { "id_user", "picture",
									"name_user", "garage_name", "garage_add",
									"tel", "email", "province", "city", "sex",
									"date_birth", "pointn", "level", "remark",
									"pointh" };
							// values[i] pairs with keys[i]. getString throws if a field is
							// missing, and since save runs only after all fifteen reads, nothing
							// is then stored.
							String[] values = new String[keys.length];
							values[0] = user.getString("id_user");
							values[1] = user.getString("picture");
							values[2] = user.getString("name_user");
							values[3] = user.getString("garage_name");
							values[4] = user.getString("garage_add");
							values[5] = user.getString("tel");
							values[6] = user.getString("email");
							values[7] = user.getString("province");
							values[8] = user.getString("city");
							values[9] = user.getString("sex");
							values[10] = user.getString("date_birth");
							values[11] = user.getString("pointn");
							values[12] = user.getString("level");
							values[13] = user.getString("remark");
							values[14] = user.getString("pointh");

							UserData data = UserData
									.getInstance(getApplicationContext());
							data.save(keys, values);

							// The alias is set only after the profile has been saved, so it
							// follows a successful login.
							JPushInterface.setAlias(getApplicationContext(),
									user.getString("id_user"), null);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	/**
	 * 分享：把标题、内容和链接交给系统的分享选择
	 */
	public void showShare(boolean silent, String platform, String url,
			String imagePath, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The link is added after a space unless the text already contains it; text "hi" with url
		// "u" gives "hi u".
		intent.putExtra(Intent.EXTRA_TEXT, text.contains(url) ? text : text + " " + url);
		Intent chooser = Intent.createChooser(intent, title);
		// An Application context has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(chooser);
	}
}

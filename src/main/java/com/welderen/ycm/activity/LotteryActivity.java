/*
 * Runs a prize-wheel page. At creation it loads the winning records and requests
 * "NowDrawActivities", whose data becomes model and fills the rule and info texts; until that
 * arrives model is null and the centre button does nothing. Tapping the centre button asks for
 * confirmation, where draws of type "C" also need isQualification 1, then either fetches a
 * questionnaire or draws at once. lottery() posts "RotorLotteryDraw", turns the prize level into a
 * wheel stop position, stops the wheel and refreshes records and app user data. The questionnaire
 * dialog gets handler and starts the draw by sending it message 2.
 */
package com.welderen.ycm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.frame.utils.DensityUtil;
import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.adapter.WinningRecordAdapter;
import com.welderen.ycm.app.MjkdApplication;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.model.LotteryModel;
import com.welderen.ycm.model.QuestionnaireModel;
import com.welderen.ycm.weidget.Circleview;
import com.welderen.ycm.weidget.MyProgressDialog;
import com.welderen.ycm.weidget.QuestionnaireDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转盘抽奖页面
 */
public class LotteryActivity extends MjkdActivity {

	private ImageButton bt_back;

	/**
	 * 转盘
	 */
	Circleview wheel;

	/**
	 * 兑换记录
	 */
	Button bt_exchange_record;

	/**
	 * 规则
	 */
	TextView tv_rule;

	/**
	 * 信息条
	 */
	TextView tv_info;

	/**
	 * 未兑换
	 */
	TextView tv_wait_exchange;

	/**
	 * 奖励记录
	 */
	ListView lv_record;

	WinningRecordAdapter mWinningRecordAdapter;

	MyProgressDialog mProgressDialog;

	LotteryModel model;

	/**
	 * Message 2 runs lottery(); other values are ignored. question() sends 2 when no questionnaire
	 * comes back, and QuestionnaireDialog receives this handler to do the same. It binds to the
	 * looper of the thread that builds the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				lottery();
				break;

			}
		};
	};

	/**
	 * Shows msg.obj as a long toast; the concatenation with "" turns a null obj into the text
	 * "null".
	 */
	Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(context, msg.obj + "", Toast.LENGTH_LONG).show();
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		// Matches the draw button, which is given id 1 in onCreateView. The frame holding the
		// wheel also uses this listener, but its id has no case here, so taps on it are ignored.
		case 1:
			/**
			 * 抽奖
			 */
			// Nothing to draw until the draw's info has arrived.
			if (model == null) {
				break;
			}
			// Only draws of type "C" check isQualification; any other type goes straight to the
			// confirmation dialog.
			if ("C".equals(model.drawType)) {
				if (model.isQualification == 1) {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(model.drawInfo + "是否继续？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// With isQuestion 1 the questionnaire is fetched first
											// and the draw happens later through handler;
											// otherwise the draw starts now.
											if (model.isQuestion == 1) {
												question();
											} else {
												lottery();
											}
										}
									}).setNegativeButton("取消", null).create()
							.show();
				} else {
					Toast.makeText(context, "您没有抽奖资格", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(model.drawInfo + "是否继续？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										if (model.isQuestion == 1) {
											question();
										} else {
											lottery();
										}
									}
								}).setNegativeButton("取消", null).create()
						.show();
			}

			break;
		case R.id.bt_exchange_record:

			/**
			 * 兑换记录
			 */
			startActivity(new Intent(context, ExchangeRecordActivity.class));

			break;
		}
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.lottery_activity;
	}

	@Override
	protected void onCreateView() {

		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		bt_exchange_record = (Button) findViewById(R.id.bt_exchange_record);
		bt_exchange_record.setOnClickListener(this);

		tv_rule = (TextView) findViewById(R.id.tv_rule);
		tv_info = (TextView) findViewById(R.id.tv_info);

		tv_wait_exchange = (TextView) findViewById(R.id.tv_wait_exchange);

		/**
		 * 抽奖记录
		 */
		lv_record = (ListView) findViewById(R.id.lv_record);
		// The wheel and the draw button are stacked in this frame, the button centred over the
		// wheel by gravity.
		FrameLayout layout = (FrameLayout) findViewById(R.id.Lottery);
		layout.setOnClickListener(this);

		mWinningRecordAdapter = new WinningRecordAdapter(context,
				tv_wait_exchange);
		lv_record.setAdapter(mWinningRecordAdapter);
		mWinningRecordAdapter.refresh();

		// The wheel is given the screen width in pixels and a height of 300dp converted to pixels.
		int screnWidth = getWindowManager().getDefaultDisplay().getWidth();
		wheel = new Circleview(this, screnWidth);
		layout.addView(wheel, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 300)));

		/**
		 * 抽奖按钮
		 */
		Button bt_lottery = new Button(context);
		bt_lottery.setBackgroundResource(R.drawable.bt_lottery);
		FrameLayout.LayoutParams bt_lottery_lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		bt_lottery_lp.gravity = Gravity.CENTER;
		bt_lottery.setLayoutParams(bt_lottery_lp);
		layout.addView(bt_lottery);
		// This id must stay 1 to match the case in onClick.
		bt_lottery.setId(1);
		bt_lottery.setOnClickListener(this);

		mProgressDialog = new MyProgressDialog(context);

		// Requests the draw info that fills model; the draw button stays inert until this reply
		// sets it.
		init();
	}

	/**
	 * 抽奖
	 */
	void lottery() {

		// Reads model.id_rotordraw below, so it may only run once init has set model; the click
		// path checks this.
		mProgressDialog.show();

		Parameter param = new Parameter();
		param.setParam("t", "RotorLotteryDraw");
		param.setParam("id_user", UserData.getInstance(context).getString(
				"id_user"));
		param.setParam("id_rotordraw", model.id_rotordraw);

		NetWork.doPost(param, new TaskHandler() {

			@Override
			public void result(int code, String resMsg) {
				mProgressDialog.dismiss();
				if (code == 0) {

					try {
						JSONObject json = new JSONObject(resMsg);
						int ret = json.getInt("ret");
						if (ret == 1) {
							JSONObject o = json.getJSONObject("data");
//							string drawInfo 抽奖结果说明
//							int prizeLevel 奖励级别（0：未中奖）
							model.drawInfo = o.getString("drawInfo");
							// 0 means no prize; msg is built from the server's level before the
							// remap below.
							int prizeLevel = o.getInt("prizeLevel");
							String msg;
							if (prizeLevel == 0) {
								msg = "很遗憾，没有中奖。";
							} else {
								msg = "恭喜您，抽中了" + prizeLevel + "等奖";
							}
							// 奖励级别映射到转盘停止位置
							if(prizeLevel == 2 )
								prizeLevel = 3;
							else if(prizeLevel == 3)
								prizeLevel = 5;
								
							// The remap sends level 2 to stop place 3 and level 3 to place 5; 0, 1
							// and other values pass unchanged. For example a server level 3 gives
							// msg "…3等奖" but stops the wheel at place 5.
							wheel.setStopPlace(prizeLevel, msg);
							wheel.setStopRoter(false);
							
							tv_info.setText(model.drawInfo);
							// Uses the remapped value, but 0 stays 0, so the records refresh only
							// after a win.
							if(prizeLevel!=0){
								//抽中了,刷新记录
								mWinningRecordAdapter.refresh();
							}
							// App-wide user data is reloaded after every successful draw, won or
							// lost.
							MjkdApplication.getInstance().refreshUserData();
						} else {
							// The server's msg is shown as is; if msg is missing, getString throws
							// and the catch shows request_fail instead.
							Toast.makeText(context, json.getString("msg"),Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.request_fail,Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.request_fail,Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 获取信息
	 */
	void init() {
		Parameter param = new Parameter();
		param.setParam("t", "NowDrawActivities");
		param.setParam("id_user", UserData.getInstance(context).getString(
				"id_user"));

		mProgressDialog.show();
		NetWork.doPost(param, new TaskHandler() {

			@Override
			public void result(int code, String resMsg) {
				mProgressDialog.dismiss();
				if (code == 0) {

					try {
						JSONObject json = new JSONObject(resMsg);
						int ret = json.getInt("ret");
						if (ret == 1) {
							// Replaces model on each successful reply; LotteryModel reads the data
							// object.
							model = new LotteryModel(json.getJSONObject("data"));

							tv_rule.setText(model.rulesIntr);
							tv_info.setText(model.drawInfo);

						} else {
							Toast.makeText(context, json.getString("msg"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.request_fail,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.request_fail,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Fetches the questionnaire for the current draw; a reply with ret other than 1 is taken to
	 * mean none is needed and the draw starts.
	 */
	void question() {

		/**
		 * 获取问卷
		 */
		Parameter param = new Parameter();
		param.setParam("t", "Questionnaire");
		param.setParam("id_user", UserData.getInstance(context).getString(
				"id_user"));
		param.setParam("id_rotordraw", model.id_rotordraw);

		mProgressDialog.show();
		NetWork.doPost(param, new TaskHandler() {

			@Override
			public void result(int code, String resMsg) {
				mProgressDialog.dismiss();
				if (code == 0) {

					try {
						JSONObject json = new JSONObject(resMsg);
						int ret = json.getInt("ret");
						if (ret == 1) {
							QuestionnaireModel questionnaireModel = new QuestionnaireModel(
									json.getJSONObject("data"));
							// The dialog gets the draw id and handler so it can trigger the draw
							// with message 2 when done.
							new QuestionnaireDialog(context,
									model.id_rotordraw, questionnaireModel,
									handler).show();
						} else {

							// Sending the message instead of calling lottery() queues the draw, so
							// it runs after this callback returns.
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.request_fail,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.request_fail,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}

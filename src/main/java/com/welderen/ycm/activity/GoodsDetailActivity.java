/*
 * Shows one prize passed in through the intent, lets the user choose a quantity, and adds it to
 * the shopping cart with a server request. onCreateView fills the labels and decides whether a
 * discounted point price applies. onClick adjusts the quantity, sends the AddShopCar request, and
 * opens the usage-instructions page. The discount test is repeated before sending, so the price
 * the user sees is the price that is submitted. On success, a dialog offers to go to CarActivity
 * or to close this screen.
 */
package com.welderen.ycm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.model.GoodsModel;
import com.welderen.ycm.weidget.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends MjkdActivity{

	ImageButton bt_back;
	TextView tv_name, tv_point, tv_num_name, tv_num_prize;
	TextView tv_color, tv_manufacturer, tv_price, tv_pattern;
	TextView tv_preferential_point;
	TextView tvNum;// 购买商品数量
	TextView tv_source; // 货源情况
	Button btJian, btJia,bt_description;// 增减按钮
	Button bt_buy; // 立即购买
	ImageView iv_pic;
	MyProgressDialog mProgressDialog;
	GoodsModel model;
	/**
	 * Quantity sent as "number". Only the +/- buttons change it, and each checks its bound before
	 * stepping, so it stays within min..max (1..1000).
	 */
	private int n = 1;//购买个数
	private int max=1000;//购买个数最大值
	private int min=1;//购买个数最小值
	
	@Override
	protected int setLayoutResID() {
		return R.layout.goods_detail;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		tvNum = (TextView) findViewById(R.id.tvNum);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_point = (TextView) findViewById(R.id.tv_point);
		tv_num_name = (TextView) findViewById(R.id.tv_num_name);
		tv_num_prize = (TextView) findViewById(R.id.tv_num_prize);
		tv_color = (TextView) findViewById(R.id.tv_color);
		tv_manufacturer = (TextView) findViewById(R.id.tv_manufacturer);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_pattern = (TextView) findViewById(R.id.tv_pattern);
		tv_preferential_point = (TextView) findViewById(R.id.tv_preferential_point);
		tv_source = (TextView) findViewById(R.id.tv_source);
		bt_description = (Button) findViewById(R.id.bt_description);

		// The launching intent must carry a GoodsModel under "MODEL", because every line below
		// reads from it without a null check.
		model = (GoodsModel) getIntent().getSerializableExtra("MODEL");
		tv_name.setText(model.name_prize);
		tv_point.setText("兑换积分："+model.point);
		tv_num_name.setText("奖品名称:" + model.name_prize);
		tv_num_prize.setText("奖品编号:" + model.num_prize);
		tv_color.setText("颜色:" + model.color);
		tv_manufacturer.setText("制作商:" + model.manufacturer);
		tv_price.setText("市场参考价格:" + model.price);
		tv_pattern.setText("型号规格:" + model.pattern);
		// Stock text depends only on num > 0, so zero or a negative count shows the out-of-stock
		// label. The buy button stays enabled either way.
		tv_source.setText((model.num > 0 ? "货源充足" : "缺货"));
		
		// A discount counts only when dispoint is non-null and not "0". Then the discounted price
		// goes in tv_preferential_point and the original stays in tv_point, struck through.
		// Example: point "500", dispoint "300" shows 300 and a struck 500.
		if(model.dispoint!=null&&!"0".equals(model.dispoint)){
			tv_preferential_point.setText("优惠兑换积分："+model.dispoint+"分");
			tv_point.setText("兑换积分："+model.point+"分");
			tv_point.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		}else{
			tv_preferential_point.setText("兑换积分："+model.point+"分");
			// With no discount, the normal price moves to tv_preferential_point, so tv_point is
			// hidden to avoid showing it twice.
			tv_point.setVisibility(View.GONE);
		}

		btJian = (Button) findViewById(R.id.btJian);
		btJia = (Button) findViewById(R.id.btJia);
		bt_buy = (Button) findViewById(R.id.bt_buy);
		btJian.setOnClickListener(this);
		btJia.setOnClickListener(this);
		bt_buy.setOnClickListener(this);

		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		ImageLoader.getInstance().displayImage(model.picture, iv_pic);
		
		// The description button is shown and given a listener only when InstructionsUse has text,
		// so the bt_description case in onClick is reached only with content to show.
		if(model.InstructionsUse!=null&&!model.InstructionsUse.equals("")){
			bt_description.setVisibility(View.VISIBLE);
			bt_description.setOnClickListener(this);
		}else{
			bt_description.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.btJian:
			if (n > min) {
				n--;
				tvNum.setText(n + "");
			}
			break;
		case R.id.btJia:
			if (n < max) {
				n++;
				tvNum.setText(n + "");
			}
			break;
		case R.id.bt_buy:
			// A new dialog is made on every tap. The callback dismisses it before checking the
			// result.
			mProgressDialog=new MyProgressDialog(this);
			mProgressDialog.show();
			Parameter param = new Parameter();
			param.setParam("t", "AddShopCar");
			param.setParam("id_user", UserData.getInstance(this).getString("id_user"));
			param.setParam("num_prize", model.num_prize);
			param.setParam("number", n+"");
			// The unit price sent uses the same discount rule as the display. With point "500" and
			// dispoint "300", "300" is sent.
			String p=model.point;
			if(model.dispoint!=null
					&&!"0".equals(model.dispoint)){
				p=model.dispoint;
			}
			param.setParam("point", p+"");
			NetWork.doPost(param, new TaskHandler() {
				@Override
				public void result(int code, String resMsg) {
					mProgressDialog.dismiss();
					// Code 0 means a reply arrived. Its JSON "ret" must be 1 for success, and
					// otherwise the server's "msg" is toasted. A JSONException is only printed, so
					// a malformed reply just closes the progress dialog.
					if (code == 0) {
						try {
							JSONObject json=new JSONObject(resMsg);
							if (json.getInt("ret") == 1) {
								// The positive button opens the cart and leaves this screen on the
								// back stack. The negative button closes this screen.
								new AlertDialog.Builder(context).setTitle("")
								.setMessage("已加入购物车")
								.setPositiveButton("立即结算", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent=new Intent(context,CarActivity.class);
										startActivity(intent);
									}
								}).setNegativeButton("继续兑换", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).create().show();
							}else{
								Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// Any non-zero code shows the generic request-failure text.
						Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		case R.id.bt_description:
			Intent intent2 = new Intent(this,WebViewActivity.class);
			intent2.putExtra("title", "使用说明");
			intent2.putExtra("content", model.InstructionsUse);
			startActivity(intent2);
			break;
		default:
			break;
		}

	}

}

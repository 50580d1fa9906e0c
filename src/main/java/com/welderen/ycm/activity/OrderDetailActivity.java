/*
 * Displays one order that arrives as a serialized OrderModel under the "MODEL" extra. onCreateView
 * first looks up every view and then fills all of them from the model in a single pass, so the
 * extra must be present when the screen is created. The logistics and card sections keep their
 * layout visibility unless the model has a non-empty waybill or card number. The use button
 * appears only for ptype "C", and it opens WebViewActivity with a fixed title and page address.
 */
package com.welderen.ycm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.model.OrderModel;
import com.welderen.ycm.weidget.MyProgressDialog;

public class OrderDetailActivity extends MjkdActivity {

	ImageButton bt_back;
	Button bt_use;
	LinearLayout ll_logistics,ll_card;
	TextView tv_logistics_no,tv_logistics_company,tv_order_no,tv_order_time;
	TextView tv_username,tv_phone,tv_address,tv_card_no,tv_card_password;
	TextView tv_shop_count,tv_count,tv_point,tv_num,tv_name,tv_remark,tv_play_type;
	OrderModel model;
	MyProgressDialog mProgressDialog;
	
	ImageView iv_pic;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		// The title and url extras are read by WebViewActivity, and the address is a fixed
		// constant.
		case R.id.bt_use:
			Intent intent = new Intent(OrderDetailActivity.this,WebViewActivity.class);
			intent.putExtra("title", "如何充值");
			intent.putExtra("url", "http://www.points-shop.example:5008/HtmlPage/RechargeExplain.html");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.order_detail;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		bt_use = (Button) findViewById(R.id.bt_use);
		bt_use.setOnClickListener(this);
		ll_logistics = (LinearLayout) findViewById(R.id.ll_logistics);
		tv_logistics_no = (TextView) findViewById(R.id.tv_logistics_no);
		tv_logistics_company = (TextView) findViewById(R.id.tv_logistics_company);
		ll_card = (LinearLayout) findViewById(R.id.ll_card);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_card_no = (TextView) findViewById(R.id.tv_card_no);
		tv_card_password = (TextView) findViewById(R.id.tv_card_password);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_point = (TextView) findViewById(R.id.tv_point);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_shop_count = (TextView) findViewById(R.id.tv_shop_count);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_play_type = (TextView) findViewById(R.id.tv_play_type);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		
		model = (OrderModel) getIntent().getSerializableExtra("MODEL");
		String state = "";
		// The state codes "Y", "N" and "C" each map to a label. Any other code leaves state as "",
		// so an order_no of 1001 would show as the prefix followed by "1001()".
		if (model.state.equals("Y")) {
			state = "已发货";
		} else if (model.state.equals("N")) {
			state = "未发货";
		} else if (model.state.equals("C")) {
			state = "已取消";
		}
		tv_order_no.setText("订单号：" + model.order_no + "("+state+")");
		tv_order_time.setText("提交时间：" + model.orderDate);
		// Both the goods subtotal and the total show the same points value, because nothing is
		// added to or taken from it here.
		tv_shop_count.setText("商品合计：" + model.points + "积分");
		tv_count.setText("合计：" + model.points + "积分");
		
		tv_username.setText(model.consignee);
		tv_phone.setText(model.consignee_phone);
		tv_address.setText(model.consignee_add);
		
		tv_name.setText(model.name_prize);
		tv_point.setText(model.point_prize + "积分");
		tv_num.setText(model.number);
		
		
		// The image loads asynchronously into iv_pic from the model's picture address.
		ImageLoader.getInstance().displayImage(model.picture, iv_pic);
		
		
		tv_remark.setText("备注："+model.remark);
		// A null or empty waybill leaves the logistics block at its layout visibility, and its
		// text views stay unset.
		if (model.waybill_no != null && !"".equals(model.waybill_no)) {
			ll_logistics.setVisibility(View.VISIBLE);
			tv_logistics_no.setText("运单号："+model.waybill_no);
			tv_logistics_company.setText(model.express);
		}
		// The card block works the same way, keyed on num_card, and the card password is shown
		// next to the number.
		if (model.num_card != null && !"".equals(model.num_card)) {
			ll_card.setVisibility(View.VISIBLE);
			tv_card_no.setText("卡号：" + model.num_card);
			tv_card_password.setText("卡密：" + model.pay_card);
		}
		
		// The payment line is overwritten only for otype "C". For any other value it keeps the
		// text from the layout.
		if ("C".equals(model.otype)) {
			tv_play_type.setText("支付方式：大转盘奖品");
		}
		if ("C".equals(model.ptype)) {
			bt_use.setVisibility(View.VISIBLE);
		}
	}
}

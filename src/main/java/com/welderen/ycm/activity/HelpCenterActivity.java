/*
 * A help menu with a back button and two rows. Each row opens WebViewActivity with a title and a
 * "url" extra pointing at a fixed page. The other screens here pass "content" instead.
 */
package com.welderen.ycm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;

public class HelpCenterActivity extends MjkdActivity {

	ImageButton bt_back;
	LinearLayout ll_rule;// 积分规则
	LinearLayout ll_order_center;// 常见问题

	@Override
	protected int setLayoutResID() {
		return R.layout.help_center_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		ll_rule = (LinearLayout) findViewById(R.id.ll_rule);
		ll_order_center = (LinearLayout) findViewById(R.id.ll_order_center);
		ll_rule.setOnClickListener(this);
		ll_order_center.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.ll_rule:
			// Each branch builds its own intent with a title matching the row's label and a page
			// address.
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "积分规则");
			intent.putExtra("url", "http://www.points-portal.example:5008/HtmlPage/PointsRule.html");
			startActivity(intent);
			break;
		case R.id.ll_order_center:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "常见问题");
			intent.putExtra("url", "http://www.points-portal.example:5008/HtmlPage/Faq.html");
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}

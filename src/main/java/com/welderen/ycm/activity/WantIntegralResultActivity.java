/*
 * Shows the outcome of a points exchange from two intent extras. A non-empty "name" means success
 * and is shown. A missing or empty "name" sets the failure title and hides the name row. "text"
 * fills the content in both cases, and the back button closes the screen.
 */
package com.welderen.ycm.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;

/**
 * 积分兑换结果："name"为空表示兑换码未通过，"text"为结果说明或服务器的提示
 */
public class WantIntegralResultActivity extends MjkdActivity {

	private ImageButton bt_back;
	private TextView tv_title;
	private TextView tv_name;
	private TextView tv_content;

	@Override
	protected int setLayoutResID() {
		return R.layout.want_integral_result;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_content = (TextView) findViewById(R.id.tv_content);
		bt_back.setOnClickListener(this);

		String name = getIntent().getStringExtra("name");
		// Null and empty count as the same, so a caller signals failure by leaving the extra out.
		if (name == null || name.length() == 0) {
			tv_title.setText("兑换失败");
			tv_name.setVisibility(View.GONE);
		} else {
			tv_title.setText("兑换成功");
			tv_name.setText(name);
		}
		tv_content.setText(getIntent().getStringExtra("text"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		default:
			break;
		}
	}
}

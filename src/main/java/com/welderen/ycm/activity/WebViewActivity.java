/*
 * Shows a web page or an HTML string under a title taken from the intent. A non-null "url" extra
 * is loaded; otherwise "content" is rendered as UTF-8 HTML with no base URL. A plain WebViewClient
 * keeps link clicks inside this WebView.
 */
package com.welderen.ycm.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;

/**
 * 网页：显示"title"，打开"url"，没有url时显示"content"
 */
public class WebViewActivity extends MjkdActivity {

	private ImageButton bt_back;
	private TextView tv_title;
	private WebView webView;

	@Override
	protected int setLayoutResID() {
		return R.layout.webview_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webView);
		bt_back.setOnClickListener(this);

		tv_title.setText(getIntent().getStringExtra("title"));
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// An empty url string still takes this branch; only a missing extra falls back to content.
		if (url != null) {
			webView.loadUrl(url);
		} else {
			webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"),
					"text/html", "UTF-8", null);
		}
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

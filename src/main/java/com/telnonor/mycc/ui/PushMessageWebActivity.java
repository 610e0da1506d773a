/*
 * Shows the web page a push message points to. onCreate reads the URL and title extras from the
 * launching Intent, sets the title and a back button in the title bar, gives the same URL to the
 * title bar's right-side action, and loads it in the layout's WebView.
 */
package com.telnonor.mycc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnonor.mycc.R;

/**
 * 推送消息的来源网页。标题栏显示消息主题，右侧按钮用浏览器打开该网址。
 */
public class PushMessageWebActivity extends PushMessageTitleActivity {
	public static final String intentKeyUrl = "URL";
	public static final String intentKeyTitle = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushmsg_web);

		Intent intent = getIntent();
		String url = intent.getStringExtra(intentKeyUrl);
		String title = intent.getStringExtra(intentKeyTitle);

		// 设置页面标题
		setTitleName(title);
		setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushMessageWebActivity.this.finish();
			}
		});
		setTitleRightWebAction(url);

		WebView webView = (WebView) findViewById(R.id.pushmsg_web_view);
		// 页面内的链接仍在本页面打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}

/*
 * Feedback screen. The title bar's send button reads the text box; blank text only shows a short
 * prompt and the screen stays open, while other text goes out in an ACTION_SEND Intent as
 * EXTRA_TEXT before the screen closes.
 */
package com.telnonor.mycc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.R;

/**
 * 意见反馈。发送按钮把输入的内容交给邮件应用(ACTION_SEND)，然后关闭页面。
 */
public class SuggestActivity extends MyccBaseActivity {

	private EditText contentEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);

		// 设置页面标题
		setTitleBackground(true);
		setTitleName(getString(R.string.suggest_title));
		// Only the back button on the left and the send button on the right stay visible; the
		// second and third right-hand slots are hidden.
		setTitleRight2ActionHide();
		setTitleRight3ActionHide();
		setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SuggestActivity.this.finish();
			}
		});

		contentEdt = (EditText) findViewById(R.id.suggest_content);

		setTitleRightAction(R.drawable.send, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEdt.getText().toString();
				// 内容为空时不发送
				if (StringUtils.isBlank(content)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.suggest_input_content),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				// message/rfc822 只匹配邮件应用
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(intent);
				// finish runs straight after the hand-off, so the typed text is not kept here,
				// whether or not the mail is actually sent.
				SuggestActivity.this.finish();
			}
		});
	}
}

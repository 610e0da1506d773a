/*
 * Base for push-message screens that lays a fixed-height title bar over the page. setContentView
 * stacks the inflated page and the push_msg_title header in a white FrameLayout, with the header
 * on top. The page is padded down by the title height so its content starts below the bar.
 * setTitleRightWebAction looks up views that setContentView inflated, so it has to be called after
 * it.
 */
package com.telnonor.mycc.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.mycc.R;

public abstract class PushMessageTitleActivity extends MyccBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public void setContentView(int layoutResID) {

		titleBackgroudVisible = true;
		
		FrameLayout out = new FrameLayout(this);

		out.setLayoutParams(new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT));
		
		out.setBackgroundColor(Color.WHITE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
		
		// The layout is inflated without a parent, so these explicit params decide its size inside
		// the frame.
		bodyView = inflater.inflate(layoutResID, null);
		bodyView.setLayoutParams(bodyParams);
		
		FrameLayout.LayoutParams headParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			(int)getResources().getDimension(R.dimen.title_height));

		headView = inflater.inflate(R.layout.push_msg_title,	null);
		headView.setBackgroundResource(R.color.title_background);
		
		headView.setLayoutParams(headParams);
		
		// A FrameLayout draws later children above earlier ones, so adding the header second makes
		// it cover the padded top strip of the page.
		out.addView(bodyView);
		out.addView(headView);
		// 为标题栏留出顶部空间
		bodyView.setPadding(0, (int)getResources().getDimension(R.dimen.title_height), 0, 0);

		super.setContentView(out);
	}

	public void setTitleRightWebAction(String url) {

		// 进入web主页
		final TextView webLabel = (TextView) this.findViewById(R.id.title_action_goto_web);
		webLabel.setText(url);
		
		ImageView rightAction1 = (ImageView) this.findViewById(R.id.title_action_right);
		rightAction1.setVisibility(View.VISIBLE);
		rightAction1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right action forwards a synthetic ACTION_UP at position (0,0) to the label,
				// so the label's own touch handling reacts as if the label had been tapped.
				webLabel.onTouchEvent(MotionEvent.obtain(10, 10, MotionEvent.ACTION_UP, 0, 0, 0));
			}
		});
	}
	
}

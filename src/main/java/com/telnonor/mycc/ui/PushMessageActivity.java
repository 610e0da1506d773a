/*
 * Lists stored push messages and refreshes them while the screen is visible. onCreate builds the
 * list and calls loadingData, which shows a progress dialog and reads every message from the data
 * manager on a background thread. Back on the main thread it replaces the adapter's list, sets the
 * title from the first message's theme and marks all messages read. A receiver registered in
 * onResume and unregistered in onPause calls loadingData again on each push broadcast. Each row
 * shows at most five content lines and expands or collapses by stepping the line limit from a
 * worker thread through a main-thread Handler.
 */
package com.telnonor.mycc.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.ui.wedget.MyccTextView;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MainActivity;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.PushMessage;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PushMessageActivity extends MyccBaseActivity {

	/**
	 * Created once in onCreate so the same instance is registered in onResume and unregistered in
	 * onPause. These calls must stay paired, because unregistering a receiver that is not
	 * registered throws.
	 */
	private PushMessagerReceiver pmsgReceiver;

	/**
	 * Owns the displayed messages. loadingData only changes its list from the main thread.
	 */
	private ListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.pmsgReceiver = new PushMessagerReceiver();
		
		setContentView(R.layout.activity_pushmsg);
		
		// 设置页面标题
		setTitleRightActionHide();
		setTitleRight2ActionHide();
		setTitleRight3ActionHide();
		setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushMessageActivity.this.finish();
			}
		});

		ListView listView = (ListView) this.findViewById(R.id.pushmsg_swipelist);
		this.listAdapter = new ListAdapter(this, listView);
		listView.setAdapter(this.listAdapter);

		this.loadingData();
	}

	/** 加载数据显示等待对话框 */
	private void loadingData() {

		final String pgTitle = getString(R.string.loading_data_title);
		final String pgMsg = getString(R.string.pushmsg_list_loading_data_detail);
		final ProgressDialog progress = ProgressDialog.show(this, pgTitle, pgMsg);
		progress.show();

		new Thread() {
			public void run() {
				// The query runs off the main thread. A null or empty result leaves the list empty
				// and keeps the default title.
				final ArrayList<PushMessage> msgList = MyccApplication.getDataManager()
						.getAllPushMessages();
				// The Handler is bound to the main looper because the adapter, title and dialog
				// must only be touched on the UI thread.
				new Handler(PushMessageActivity.this.getMainLooper()).post(new Runnable() {
					public void run() {
						progress.dismiss();
						
						// 头部显示的默认主题
						String title = PushMessageActivity.this.getString(R.string.default_push_message_theme);
						// Clearing first makes each reload, such as one per broadcast, replace the
						// rows instead of appending duplicates.
						PushMessageActivity.this.listAdapter.msgList.clear();
						if (msgList != null && msgList.size() > 0) {
							// Only the first message's theme can become the page title. A blank
							// theme keeps the default string.
							String theme = msgList.get(0).theme;
							if(StringUtils.isNotBlank(theme)) {
								title = theme;
							}
							PushMessageActivity.this.listAdapter.msgList.addAll(msgList);
						}
						
						// 更新消息主题
						PushMessageActivity.this.setTitleName(title);
																								
						// 更新列表项
						PushMessageActivity.this.listAdapter.notifyDataSetChanged();
						// 标记已读所有推送消息为已读状态
						MyccApplication.getDataManager().setAllPushMessageReaded();
					}
				});
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction(MainActivity.pushMsgReceiverAction);
		// Broadcasts are only received while the screen is resumed. onResume does not reload, so
		// messages pushed in the background appear on the next broadcast or the next onCreate.
		this.registerReceiver(this.pmsgReceiver, filter);

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		this.unregisterReceiver(this.pmsgReceiver);

		MobclickAgent.onPause(this);
	}

	private final class PushMessagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast triggers a full reload with a new progress dialog rather than
			// inserting just the new message.
			PushMessageActivity.this.loadingData();
		}
	}

	/**
	 * The adapter is static, so the activity is held through an explicit field and used to start
	 * the web page. msgList is final, so loadingData refills the same instance the ListView is
	 * observing.
	 */
	private static final class ListAdapter extends BaseAdapter {

		private final ArrayList<PushMessage> msgList = new ArrayList<PushMessage>();

		private LayoutInflater inflater;

		private ListView listView;
		
		private PushMessageActivity context;

		private SimpleDateFormat dateFormat;

		public ListAdapter(PushMessageActivity context, ListView swipeListView) {

			this.inflater = LayoutInflater.from(context);
			this.listView = swipeListView;
			// Push times are shown at day precision, so the time of day is dropped.
			this.dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			this.context = context;
		}

		@Override
		public int getCount() {

			return this.msgList.size();
		}

		@Override
		public Object getItem(int position) {

			return this.msgList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The position doubles as the item id, so ids shift whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled. A row is inflated and its subviews cached in a ViewHolder tag
			// only the first time, and later calls reuse that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(
						R.layout.list_item_pushmsg, null);

				holder.contentLabel = (MyccTextView) convertView
						.findViewById(R.id.pushmsg_list_item_content);
				holder.titleLabel = (TextView) convertView
						.findViewById(R.id.pushmsg_list_item_title);
				holder.timeLabel = (TextView) convertView
						.findViewById(R.id.pushmsg_list_item_time);
				holder.itemView = convertView
						.findViewById(R.id.pushmsg_list_item);
				holder.moreView = convertView
						.findViewById(R.id.pushmsg_list_item_more);
				holder.sourceView = convertView
						.findViewById(R.id.pushmsg_list_item_source);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PushMessage msg = this.msgList.get(position);
			
			// A blank title falls back to the message's theme.
			String title = msg.title;
			 if (StringUtils.isBlank(title)) {
				 title = msg.theme;
			 }
			 
			holder.titleLabel.setText(title);
			// pushTime is passed straight to Date, so it is read as epoch milliseconds.
			holder.timeLabel.setText(this.dateFormat.format(new Date(msg.pushTime)));
			// Removes the theme wrapped in '#' markers from the body. For example, theme "News"
			// with content "#News# hello" gives "hello".
			final String content = msg.content.replace("#" + msg.theme + "#", "").trim();
			holder.contentLabel.setText(content);
			// Every bind resets the row to the collapsed five-line state, because a recycled view
			// may still be expanded.
			holder.contentLabel.setMaxLines(5);
			
			final MyccTextView contentLabel = holder.contentLabel;
			final View moreView = holder.moreView;
			
			// The line count is only known after layout, so the more link is decided 500 ms later.
			// It is hidden when the content has fewer than five lines and shown otherwise.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(contentLabel.getLineCount() < 5) {
						moreView.setVisibility(View.GONE);
					} else {
						moreView.setVisibility(View.VISIBLE);
					}
				}
			}, 500);
			
			moreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expands the row. The value from getMaxLinesForOldVersion16 is the starting
					// limit, then the limit is lifted so getLineCount reports the full text. For
					// example, with 5 of 12 lines visible, limits 6 through 12 are sent 20 ms
					// apart, and at 12 the row becomes clickable again.
					final int minLine = contentLabel.getMaxLinesForOldVersion16();
					contentLabel.setMaxLines(Integer.MAX_VALUE);
					contentLabel.setText(content);
					final int maxLine = contentLabel.getLineCount();
					// Created inside a click callback, so it is bound to the main looper and lets
					// the worker thread below change the view.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if(msg.what >= maxLine) {
								contentLabel.setMaxLines(maxLine);
								contentLabel.setClickable(true);
							} else {
								contentLabel.setMaxLines(msg.what);
							}
						}
					};
					// Content clicks are blocked during the animation. Only the step that reaches
					// maxLine re-enables them.
					contentLabel.setClickable(false);
					new Thread() {
						@Override
						public void run() {
							// Math.min covers text that is no longer than the current limit. At
							// least maxLine itself is then sent, so clicking is always re-enabled.
							for (int i = Math.min(minLine + 1, maxLine); i <= maxLine; i++) {
								handler.sendEmptyMessage(i);
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
					moreView.setVisibility(View.GONE);
				}
			});
			
			holder.contentLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// A limit above five means the row is expanded, so this click collapses it.
					// Otherwise it expands the row exactly as the more link does.
					if(contentLabel.getMaxLinesForOldVersion16() > 5) {
						final int maxLine = contentLabel.getLineCount();
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								contentLabel.setMaxLines(msg.what);
								if(msg.what == 5) {
									contentLabel.setClickable(true);
									moreView.setVisibility(View.VISIBLE);
								}
							}
						};
						contentLabel.setClickable(false);
						new Thread() {
							@Override
							public void run() {
								// Sends limits from maxLine-1 down to 5. For example, 12 lines
								// sends 11 through 5, and the step that reaches 5 restores
								// clicking and the more link.
								for (int i = maxLine; i > 5; i--) {
									handler.sendEmptyMessage(i-1);
									try {
										Thread.sleep(20);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}.start();
					} else {
						final int minLine = contentLabel.getMaxLinesForOldVersion16();
						contentLabel.setMaxLines(Integer.MAX_VALUE);
						contentLabel.setText(content);
						final int maxLine = contentLabel.getLineCount();
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if(msg.what >= maxLine) {
									contentLabel.setMaxLines(maxLine);
									contentLabel.setClickable(true);
								} else {
									contentLabel.setMaxLines(msg.what);
								}
							}
						};
						contentLabel.setClickable(false);
						new Thread() {
							@Override
							public void run() {
								for (int i = Math.min(minLine + 1, maxLine); i <= maxLine; i++) {
									handler.sendEmptyMessage(i);
									try {
										Thread.sleep(20);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}.start();
						moreView.setVisibility(View.GONE);

					}
				}
			});
			
			// The source link is shown only for messages with a URL. It opens
			// PushMessageWebActivity with the theme as the page title and records an analytics
			// event.
			if(StringUtils.isNotBlank(msg.url)) {
				holder.sourceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!StringUtils.isBlank(msg.url)) {
                            Intent intent = new Intent(ListAdapter.this.context, PushMessageWebActivity.class);
                            intent.putExtra(PushMessageWebActivity.intentKeyUrl, msg.url);
                            intent.putExtra(PushMessageWebActivity.intentKeyTitle, msg.theme);
                            ListAdapter.this.context.startActivity(intent);
							MobclickAgent.onEvent(ListAdapter.this.context, MyccConstants.eventPushMsgViewContent);
                        }
					}
				});
				holder.sourceView.setVisibility(View.VISIBLE);
			} else {
				holder.sourceView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}

	/**
	 * Caches one row's subviews on its convertView, so recycled rows skip the findViewById
	 * lookups.
	 */
	private static final class ViewHolder {
		public MyccTextView contentLabel;
		public TextView titleLabel;
		public TextView timeLabel;
		public View itemView;
		public View moreView;
		public View sourceView;
	}
}

/*
 * Shows the home screen: a swipe list that can begin with a push message row, followed by
 * businesses and notes sorted newest first, plus title actions and a menu overlay that open
 * search, create, customer, track and note screens. onCreate wires every view and then calls
 * loadData, which builds the list on a worker thread and hands it to a Handler that fills
 * MainListAdapter and toggles the empty view. Screens started for a result call loadData again
 * when they return RESULT_OK. A broadcast receiver, registered in onResume and unregistered in
 * onPause, calls refreshPushMessageShow whenever a push message is saved. onCreate and finish set
 * and clear the application's activity-open flag, which decides where a custom notification leads.
 */
package com.telnonor.mycc;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.ui.wedget.MyPopupMenu;
import com.telnonor.appBase.ui.wedget.MyPopupMenu.ItemOnClickListener;
import com.telnonor.appBase.utils.AndroidUtils;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.bean.Note;
import com.telnonor.mycc.data.bean.PushMessage;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.resource.ReadCstRecordForMobileHandler;
import com.telnonor.mycc.ui.MoreActivity;
import com.telnonor.mycc.ui.PushMessageActivity;
import com.telnonor.mycc.ui.biz.BizDetailActivity;
import com.telnonor.mycc.ui.biz.BizMainActivity;
import com.telnonor.mycc.ui.biz.MainListAdapter;
import com.telnonor.mycc.ui.biz.MainListAdapter.MainListAdapterBean;
import com.telnonor.mycc.ui.cst.CustomerDetailActivity;
import com.telnonor.mycc.ui.cst.CustomerListActivity;
import com.telnonor.mycc.ui.note.NoteEditActivity;
import com.telnonor.mycc.ui.search.SearchActivity;
import com.telnonor.mycc.ui.track.MyTrackActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainActivity extends MyccBaseActivity {
	// 来自自定义消息打开App按键的键值
	public static final String openKeyFormCustomNotice = "fromCustomNotification";
	/**
	 * Item ids given to MyPopupMenu and matched by addAction to pick the screen to open.
	 */
	private static final long addActionNewBizId = 1;
	private static final long addActionNewCstId = 2;
	private static final long addActionTaskPhotoId = 3;
	private static final long addActionMyCstsId = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is created here but only registered in onResume, and onPause unregisters
		// this same instance. openActivity below marks MainActivity as open, so custom push
		// notifications stop relaunching it until finish clears the flag.
		pmsgReceiver = new PushMessagerReceiver();

		// 设置应用激活标识
		MyccApplication.getInstance().openActivity();
		// 处理来自自定义消息打开的App
		if (getIntent()
				.getBooleanExtra(MainActivity.openKeyFormCustomNotice, false)) {
			// Reached only when the launch intent carries the extra set to true, which
			// MyccApplication adds to the notification intent while no MainActivity is flagged
			// open; a normal launch defaults to false and logs nothing.
			MobclickAgent.onEvent(MainActivity.this, MyccConstants.eventPushMsgOpenAppFromNotification);
		}
		setContentView(R.layout.activity_main);
		// title 激活，隐藏按钮1和3
		setTitleBackground(true);
		this.setTitleRight3ActionHide();
		setTitleName(getString(R.string.main_title));
		// Clicking the overlay itself hides it, and the other actions below hide it too before
		// opening a screen.
		final View menuDialog = findViewById(R.id.main_menu_dialog);
		menuDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.setVisibility(View.GONE);
			}
		});
		// 设置搜索操作入口
		setTitleRightAction(R.drawable.search, new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.setVisibility(View.GONE);
				Intent intent = new Intent(MainActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
		// 设置新增主体操作入口
		setTitleRight2Action(R.drawable.add, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each click with three items (new business, new customer,
				// my customers); choosing one passes its id to addAction.
				MyPopupMenu menu = new MyPopupMenu(MainActivity.this);
				menu.addMenu(addActionNewBizId,
						getString(R.string.main_add_action_new_biz),
						R.drawable.menu_add_biz);
				menu.addMenu(addActionNewCstId,
						getString(R.string.main_add_action_new_cst),
						R.drawable.menu_add_cst);
				// 隐藏新建拍照任务
				menu.addMenu(addActionMyCstsId,
						getString(R.string.main_add_action_new_my_csts),
						R.drawable.menu_my_csts);
				menu.setItemClickListener(new ItemOnClickListener() {
					@Override
					public void onClick(int position, long itemId,
							String itemTitle) {
						addAction(itemId);
					}
				});
				// Anchored to the right title action, with both offsets converted from dp to
				// pixels.
				menu.showMenu(findViewById(R.id.title_action_right),
						(int) AndroidUtils.dip2px(-65),
						(int) AndroidUtils.dip2px(-10));
			}
		});
		// The add action is set up above but hidden at once, so new items are reached through
		// main_menu_add_more and the overlay instead.
		setTitleRight2ActionHide();
		setTitleLeftAction(R.drawable.menu, new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.setVisibility(View.GONE);
				Intent intent = new Intent(MainActivity.this,
						MoreActivity.class);
				startActivity(intent);
			}
		});

		// noBizView is shown when the adapter has no business or note beans, while the list itself
		// stays visible in both cases.
		noBizView = findViewById(R.id.main_biz_none);
		swipeListView = (SwipeListView) findViewById(R.id.main_biz_swipelist);
		adapter = new MainListAdapter(this, swipeListView);
		swipeListView.setAdapter(adapter);

		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// position indexes the adapter's full list, so when loadData found a push message
				// it sits at 0 and the beans start at 1.
				Object obj = adapter.getList().get(position);
				if (obj instanceof MainListAdapter.MainListAdapterBean) {
					MainListAdapter.MainListAdapterBean bean = (MainListAdapterBean) obj;
					// 类型 1: 主体, 2: 便签
					if (bean.type == 1) {
						Business biz = (Business) bean.data;
						Intent intent = new Intent(MainActivity.this,
								BizMainActivity.class);
						intent.putExtra(BizMainActivity.intentKeyBiz, biz);
						// Started for a result so that a RESULT_OK return reloads the list in
						// onActivityResult.
						startActivityForResult(intent, 0);
					} else if (bean.type == 2) {
						Intent intent = new Intent(MainActivity.this,
								NoteEditActivity.class);
						// Passes edit mode false together with the existing note; the new-note
						// button passes true and no note.
						intent.putExtra(NoteEditActivity.intentKeyEditModel, false);
						intent.putExtra(NoteEditActivity.intentkeyNote, (Note) bean.data);
						startActivityForResult(intent, 0);
						menuDialog.setVisibility(View.GONE);
						MobclickAgent.onEvent(MainActivity.this, MyccConstants.eventNoteView);
					}
				} else if (obj instanceof PushMessage) {
					Intent intent = new Intent(MainActivity.this,
							PushMessageActivity.class);
					startActivity(intent);
					MobclickAgent.onEvent(MainActivity.this, MyccConstants.eventPushMsgViewList);
				}
			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				swipeListView.closeOpenedItems();
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				// Closing every open row before another starts opening keeps at most one row
				// swiped open.
				swipeListView.closeOpenedItems();
			}

			@Override
			public void onOpened(int position, boolean toRight) {
				// A push message row is closed as soon as it opens, so it cannot stay swiped.
				Object obj = adapter.getList().get(position);
				if (obj instanceof PushMessage) {
					swipeListView.closeOpenedItems();
				}
			}
		});

		// 测量屏幕宽度
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float px = this.getResources().getDimension(
				R.dimen.list_item_swipe_size);

		// The offset is the screen width minus list_item_swipe_size; e.g. a 720 px wide screen and
		// a 120 px dimension give 600.
		swipeListView.setOffsetRight(display.getWidth() - px); // 滑出多少宽度

		// Runs after the adapter is attached, because the Handler inside loadData writes into
		// adapter.
		loadData();
		this.findViewById(R.id.main_menu_add_more).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shows the overlay; the three main_menu_dialog_* buttons below hide it
						// again after acting.
						menuDialog.setVisibility(View.VISIBLE);
					}
				});
		this.findViewById(R.id.main_menu_my_csts).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						addAction(addActionMyCstsId);
					}
				});
		this.findViewById(R.id.main_menu_my_track).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this,
								MyTrackActivity.class);
						startActivity(intent);
						MobclickAgent.onEvent(MainActivity.this, MyccConstants.eventTracksView);
					}
				});

		this.findViewById(R.id.main_menu_dialog_new_biz).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						addAction(addActionNewBizId);
						menuDialog.setVisibility(View.GONE);
					}
				});
		this.findViewById(R.id.main_menu_dialog_new_cst).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						addAction(addActionNewCstId);
						menuDialog.setVisibility(View.GONE);
					}
				});
		this.findViewById(R.id.main_menu_dialog_new_note).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this,
								NoteEditActivity.class);
						intent.putExtra(NoteEditActivity.intentKeyEditModel, true);
						// Edit mode true with no note; started for a result so a saved note
						// reloads the list.
						startActivityForResult(intent, 0);
						menuDialog.setVisibility(View.GONE);
					}
				});

		// 设置版本升级
		UmengUpdateAgent.setUpdateAutoPopup(true);
		// The update check pops up its prompt by itself, uses no custom listener and runs on any
		// network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		// 设置自定义消息推送接收器
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// Pairs with the message handler that MyccApplication.onCreate registers on the same
		// PushAgent.
		mPushAgent.enable();

		// 从系统导入新的通话记录和短信(在自己的线程中执行)
		ReadCstRecordForMobileHandler.read(this);
	}

	/**
	 * Assigned in onCreate and read by the listeners and refresh methods, so they are null before
	 * onCreate runs.
	 */
	private MainListAdapter adapter;
	private SwipeListView swipeListView;
	private PushMessagerReceiver pmsgReceiver;
	private View noBizView;

	/**
	 * Reads the first push message and the unread count on the calling thread and hands both to
	 * the adapter; called from onResume and from the push broadcast receiver.
	 */
	public void refreshPushMessageShow() {
		IDataManager manager = MyccApplication.getDataManager();
		PushMessage pmsg = manager.getFristPushMessage();
		int count = manager.getUnReadPushMessageCount();
		adapter.setMsgInfo(pmsg, count);
	}

	/**
	 * A null or empty bean list shows noBizView, otherwise it is hidden.
	 */
	public void refreshBodyView() {
		ArrayList<MainListAdapter.MainListAdapterBean> beanList = adapter
				.getBeanList();
		if (beanList == null || beanList.size() == 0) {
			swipeListView.setVisibility(View.VISIBLE);
			noBizView.setVisibility(View.VISIBLE);
		} else {
			swipeListView.setVisibility(View.VISIBLE);
			noBizView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a progress dialog, then gathers the push message, businesses and notes on a new thread
	 * and posts the combined list to a Handler created here. loadData is called from onCreate and
	 * onActivityResult, so the Handler is bound to the UI thread and adapter updates happen there.
	 * Each call starts a fresh thread and dialog.
	 */
	private void loadData() {
		String pgTitle = getString(R.string.loading_data_title);
		String pgMsg = getString(R.string.main_list_loading_data_detail);
		final ProgressDialog progress = ProgressDialog.show(this, pgTitle,
				pgMsg);
		progress.show();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.obj is the list built below and msg.what carries the unread push message
				// count.
				adapter.setList((ArrayList<Object>) msg.obj, msg.what);
				refreshBodyView();
			};
		};
		// 开启线程载入biz和note记录
		new Thread() {
			public void run() {
				// Without prepare, Looper.myLooper() in the finally block would return null.
				Looper.prepare();
				try {
					IDataManager manager = MyccApplication.getDataManager();
					PushMessage pmsg = manager.getFristPushMessage();
					int count = manager.getUnReadPushMessageCount();
					ArrayList<Object> resultList = new ArrayList<Object>();
					// The push message, if any, goes first and stays first, because only beanList
					// is sorted afterwards.
					if (pmsg != null) {
						resultList.add(pmsg);
					}
					ArrayList<Business> bizList = manager.getBizInfos();
					ArrayList<MainListAdapterBean> beanList = new ArrayList<MainListAdapterBean>();
					// 装载biz
					if (bizList != null && bizList.size() > 0) {
						for (Business biz : bizList) {
							MainListAdapterBean bean = new MainListAdapterBean();
							bean.id = biz.id;
							bean.title = biz.name;
							bean.time = biz.modifyTime;
							bean.mark = biz.mark;
							// Businesses become type 1 beans and notes type 2, matching the checks
							// in onClickFrontView.
							bean.type = 1;
							bean.data = biz;
							beanList.add(bean);
						}
					}
					// 装载note
					String fastSign = getString(R.string.note_sign_fast);
					ArrayList<Note> noteList = manager.getNoteList();
					if (noteList != null && noteList.size() > 0) {
						for (Note note : noteList) {
							MainListAdapterBean bean = new MainListAdapterBean();
							bean.id = note.id;
							bean.time = note.modifyTime;
							bean.mark = note.mark;
							bean.type = 2;
							bean.data = note;
							beanList.add(bean);
							// A note with blank content is titled with the note_sign_fast string
							// instead.
							if (StringUtils.isNotBlank(note.content)) {
								bean.title = note.content;
							} else {
								bean.title = fastSign;
							}
						}
					}
					Collections.sort(beanList,
							new Comparator<MainListAdapterBean>() {
								@Override
								public int compare(MainListAdapterBean lhs,
										MainListAdapterBean rhs) {
									// Sorts by time descending: lhs 200 against rhs 100 gives v =
									// 100, so -1 and lhs comes first; equal times return 0 and
									// keep their order, since Collections.sort is stable.
									long v = (lhs.time - rhs.time);
									return (v == 0) ? 0 : ((v < 0) ? 1 : -1);
								}
							});
					resultList.addAll(beanList);
					// biz装载完毕
					Message msg = Message.obtain();
					msg.obj = resultList;
					// The count rides in what so the Handler gets it and the list in one message.
					msg.what = count;
					handler.sendMessage(msg);
				} finally {
					// In finally, so the dialog closes even when a data manager call throws and no
					// message is sent.
					progress.dismiss();
					// Quit first, so loop() returns at once and the thread ends.
					Looper.myLooper().quit();
					Looper.loop();
				}
			};
		}.start();
	}

	/**
	 * Maps a menu item id to its screen; only a new business is started for a result, so only it
	 * can trigger a reload. Ids with no branch do nothing.
	 */
	private void addAction(long itemId) {
		if (itemId == addActionNewBizId) {
			Intent intent = new Intent(MainActivity.this,
					BizDetailActivity.class);
			startActivityForResult(intent, 0);
		} else if (itemId == addActionNewCstId) {
			Intent intent = new Intent(MainActivity.this,
					CustomerDetailActivity.class);
			startActivity(intent);
		} else if (itemId == addActionMyCstsId) {
			Intent intent = new Intent(MainActivity.this,
					CustomerListActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any screen started for a result here that returns RESULT_OK reloads the whole list;
		// other results leave it unchanged.
		if (resultCode == RESULT_OK) {
			loadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 注册自定义消息接收器
		IntentFilter filter = new IntentFilter();
		// Must match the action MyccApplication broadcasts after saving a push message.
		filter.addAction(MainActivity.pushMsgReceiverAction);
		registerReceiver(pmsgReceiver, filter);

		// Refreshed on every resume, since broadcasts sent while paused are not received after
		// onPause unregisters.
		refreshPushMessageShow();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 注销自定义消息接收器
		unregisterReceiver(pmsgReceiver);
		MobclickAgent.onPause(this);
	}

	/**
	 * Broadcast action shared with MyccApplication to announce a newly saved push message.
	 */
	public static final String pushMsgReceiverAction = "com.telnonor.pushmessage.receiver.action";

	// 秒拍消息接收器
	private final class PushMessagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so it can update the adapter directly.
			refreshPushMessageShow();
		}
	}

	@Override
	public void finish() {
		// 设置应用激活标识
		MyccApplication.getInstance().closeActivity();
		// Clearing the flag first makes later custom notifications start MainActivity again with
		// the notice extra.
		super.finish();
	}
}

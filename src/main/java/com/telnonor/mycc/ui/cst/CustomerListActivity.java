/*
 * Shows customers in a swipeable list, either as a sublist passed in the launching intent or as
 * the full set loaded and sorted on a worker thread. Both paths hand the list to
 * CustomerListAdapter, whose show list (customers mixed with company rows) then drives taps,
 * swipes, the right-hand letter index and the floating initial label. A sort menu maps the chosen
 * label to show type 1, 2 or 3 for the adapter, and type 3 hides the letter index. Tapping a
 * company row relaunches this same activity with that company's customers, and any child screen
 * that returns RESULT_OK causes a reload.
 */
package com.telnonor.mycc.ui.cst;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.ui.wedget.MyListIndexView;
import com.telnonor.appBase.ui.wedget.MyPopupMenu;
import com.telnonor.appBase.utils.AndroidUtils;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Company;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.ui.search.SearchActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomerListActivity extends MyccBaseActivity {

	// 添加包含的客户列表跳转
	public static final String intentKeyCsts = "csts";
	/**
	 * Read only when the customer list extra is present; a non-blank value replaces the default
	 * title.
	 */
	public static final String intentKeyCompanyName = "companyName";
	
	private CustomerListAdapter listAdapter = null;
	private TextView initialLabel;
	private MyListIndexView indexView = null;
	private SwipeListView listView = null;
	
	/**
	 * Its tag holds a Boolean set in loadData: true enables hiding and showing this bar on scroll,
	 * false keeps it hidden.
	 */
	private View menuView;
	private View mainView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_csts_list);
		setTitleBackground(true);
		// my contact
		setTitleName(getString(R.string.my_customer));
		// back button
		setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// search button
		setTitleRight2Action(R.drawable.search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerListActivity.this, SearchActivity.class);
				intent.putExtra(SearchActivity.intentKeySearchType, SearchActivity.searchTypeCst);
				startActivity(intent);
			}
		});
		setTitleRight3ActionHide();
		
		initialLabel = (TextView) findViewById(R.id.my_csts_list_initial);
		menuView = findViewById(R.id.my_csts_list_menu_layout);
		mainView = findViewById(R.id.my_csts_list_main);
		
		// contact menu action listener
		setTitleRightAction(R.drawable.add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyPopupMenu menu = new MyPopupMenu(CustomerListActivity.this);
				menu.addMenu(1L, getString(R.string.main_add_action_new_cst), R.drawable.menu_add_cst);
				menu.addMenu(2L, getString(R.string.customer_import), R.drawable.menu_add_contact);
				menu.setItemClickListener(new MyPopupMenu.ItemOnClickListener() {
					@Override
					public void onClick(int currPage, long selectId, String selectStr) {
						// These ids match the ones passed to addMenu. Both branches use request
						// code 0, but onActivityResult reloads on RESULT_OK whatever the request
						// code is.
						if (selectId == 1) {
							// new customer
							Intent intent = new Intent(CustomerListActivity.this, CustomerDetailActivity.class);
							startActivityForResult(intent, 0);
							
						} else if (selectId == 2) {
							// import contacts
							Intent intent = new Intent(CustomerListActivity.this, GotoImportCustomerActivity.class);
							startActivityForResult(intent, 0);
						}
					}
				});
				// 弹出菜单
				menu.showMenu(findViewById(R.id.title_action_right),
						(int)AndroidUtils.dip2px(180.0F), (int)AndroidUtils.dip2px(-140.0F)
						, (int)AndroidUtils.dip2px(-15.0F));
			}
		});

		// 初始化首字母的按钮
		final TextView indexTagLabel = (TextView) findViewById(R.id.my_csts_list_index_hint);
		// right index view
		indexView = (MyListIndexView) findViewById(R.id.my_csts_list_index);
		indexView.setIndexListener(new MyListIndexView.MyListIndexViewListener() {
			@Override
			public void indexChange(String indexStr) {
				// 列表选中到
				ArrayList<Object> itemObjectList = listAdapter.getShowList();

				// Linear scan of the shown list that skips company rows; the first customer whose
				// full pinyin starts with the index wins. For example, index "M" selects the first
				// "M..." entry. If nothing matches, the selection and hint label stay unchanged.
				int len = itemObjectList.size();
				for(int i = 0; i < len; i++) {
					Object item = itemObjectList.get(i);
					if (item instanceof Customer) {
						Customer cst = (Customer) item;
						if (cst.nameFullPinyin.startsWith(indexStr)) {
							indexTagLabel.setText(indexStr);
							indexTagLabel.setVisibility(View.VISIBLE);
							listView.setSelection(i);
							return;
						}
					}
				}
			}
			@Override
			public void indexScrollEnd() {
				// Keeps the letter hint on screen for 500 ms after the index drag ends, then hides
				// it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						indexTagLabel.setVisibility(View.GONE);
					}
				}, 500L);
			}
		});
		
		// contact list
		listView = (SwipeListView) findViewById(R.id.my_csts_list_swipelist);
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// The position indexes the adapter's show list, so the item may be a Customer or a
				// Company.
				Object item = listAdapter.getShowList().get(position);
				if (item instanceof Customer) {
					Customer cst = (Customer)item; 
					Intent intent = new Intent(CustomerListActivity.this, CustomerMainActivity.class);
					intent.putExtra(CustomerMainActivity.intentKeyCstId, cst.id);
					startActivityForResult(intent, 0);
					MobclickAgent.onEvent(CustomerListActivity.this, MyccConstants.eventCstViewFromList);
				} else {
					// 这个是公司，查看公司列表
					Company company = (Company)item;
					// Collects every customer whose trimmed company field exactly equals the
					// company name. The collected list and the name are then passed to a new
					// instance of this activity, which takes the intent branch of loadData.
					ArrayList<Customer> cstList = listAdapter.getCustomerList();
					ArrayList<Customer> cmpCstList = new ArrayList<Customer>();
					for (Customer cst : cstList) {
						if (cst.company != null && company.name.equals(cst.company.trim())) {
							cmpCstList.add(cst);
						}
					}
					
					Intent intent = new Intent(CustomerListActivity.this, CustomerListActivity.class);
					intent.putExtra(CustomerListActivity.intentKeyCsts, cmpCstList);
					intent.putExtra(CustomerListActivity.intentKeyCompanyName, company.name);
					startActivityForResult(intent, 1);
				}
			}
			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				// Tapping the revealed back view only closes open rows.
				listView.closeOpenedItems();
			}
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				// Closes any open row before another starts opening, so at most one stays open.
				listView.closeOpenedItems();
			}
			@Override
			public void onOpened(int position, boolean toRight) {
				Object obj = listAdapter.getShowList().get(position);
				// Only customer rows may stay swiped open; a company row is closed as soon as it
				// opens.
				if(!(obj instanceof Customer)){
					listView.closeOpenedItems();
				}
			}
		});
		listAdapter = new CustomerListAdapter(this, listView);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Remembers the last first-visible position and the scroll direction. Type 1 means the
			// list moved forward and the bar should hide; type 2 means it moved back and the bar
			// should show.
			private int perFirstItem = 0;
			private int type = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The direction is applied only when the scroll state changes, not on every
				// onScroll call. Showing the bar adds 56dp of top padding so it does not cover the
				// list.
				if (type == 1) {
					menuView.setVisibility(View.GONE);
					mainView.setPadding(0, 0, 0, 0);
				} else if (type == 2) {
					menuView.setVisibility(View.VISIBLE);
					mainView.setPadding(0, (int) AndroidUtils.dip2px(56.0F), 0, 0);
				}
			}
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (menuView != null) {
					Boolean menuShow = (Boolean) menuView.getTag();
					// This runs only when the tag is true, i.e. for the fully loaded list and not
					// a company sublist.
					if (menuShow != null && menuShow) {
						if (perFirstItem < firstVisibleItem) {
							perFirstItem = firstVisibleItem;
							type = 1;
						} else if (perFirstItem > firstVisibleItem){
							perFirstItem = firstVisibleItem;
							type = 2;
						}
					}
				}
				// Shown in every mode except type 3. A company row sets the label to the company
				// heading. A customer highlights the index with its uppercased first pinyin letter
				// while the label shows that letter as stored; for example, "zhang" gives index
				// "Z" and label "z".
				if (listAdapter.getShowType() != 3
						&& listAdapter.getShowList() != null && listAdapter.getShowList().size() != 0) {
					Object item = listAdapter.getShowList().get(firstVisibleItem);
					if (!(item instanceof Customer)) {
						initialLabel.setVisibility(View.VISIBLE);
						initialLabel.setText(getString(R.string.company));
					} else {
						Customer cst = (Customer)item;
						String pinyin = cst.nameFullPinyin;
						if (StringUtils.isNotBlank(pinyin)) {
							String index = pinyin.substring(0, 1).toUpperCase();
							indexView.notifyIndexNeedChange(index);
						}
						initialLabel.setVisibility(View.VISIBLE);
						initialLabel.setText(cst.nameFullPinyin.substring(0, 1));
					}
				}	
			}
		});

		// 设置从左边打开的距离
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float swipe = getResources().getDimension(R.dimen.list_item_swipe_size);
		// The right offset is the screen width minus the swipe dimension. For example, a 1080 px
		// screen and a 200 px swipe size give 880.
		listView.setOffsetRight(display.getWidth() - swipe);
		
		// The show type is set before the data arrives, so the first adapter refresh already uses
		// pinyin mode 1.
		setListShowType(1);
		initSortMenu();
		loadData();
	}
	
	@SuppressWarnings("unchecked")
	private void loadData() {
		Intent intent = getIntent();
		// Present only when this screen was opened from a company row. In that case no background
		// load runs, and the scroll-driven menu bar stays hidden because its tag is false.
		ArrayList<Customer> cstList = (ArrayList<Customer>) intent.getSerializableExtra(intentKeyCsts);
		if (cstList != null) {
			// intent carries a customer list
			mainView.setPadding(0, 0, 0, 0);
			menuView.setVisibility(View.GONE);
			listAdapter.updateCstsWithoutNotify(cstList);
			listAdapter.notifyDataSetChanged();
			menuView.setTag(new Boolean(false));
			String titleName = intent.getStringExtra(intentKeyCompanyName);
			if (StringUtils.isNotBlank(titleName)) {
				setTitleName(titleName);
			}
		} else {
			menuView.setTag(new Boolean(true));
			final String pgTitle = getString(R.string.loading_data_title);
			final String pgMsg = getString(R.string.my_cst_list_loading_data_detail);
	        //消息处理  
	        final Handler handler = new Handler() {  
	            @Override  
	            public void handleMessage(Message msg) {
	                listAdapter.updateCstsWithoutNotify((ArrayList<Customer>) msg.obj);
	                listAdapter.notifyDataSetChanged();
	            }  
	        };

	        // The dialog is dismissed in the worker's finally block, so it closes even if loading
	        // or sorting throws.
	        final ProgressDialog progress = ProgressDialog.show(this, pgTitle, pgMsg);
	        progress.show();
	        new Thread() {
	            @Override  
	            public void run() {
	                Looper.prepare();
	                try {
						// The data is fetched and sorted off the UI thread; the adapter update
						// and refresh are posted back through the handler.
						ArrayList<Customer> cstList = MyccApplication.getDataManager().getCstSimpleInfos(true);
						// names starting with "#" go last
						Collections.sort(cstList, new Comparator<Customer>() {
							@Override
							public int compare(Customer lhs, Customer rhs) {
								// Names whose pinyin starts with "#" sort after all others; the
								// rest use case-sensitive String order. For example, "#abc"
								// against "li" returns 1, so "li" comes first.
								boolean lhsHash = lhs.nameFullPinyin.startsWith("#");
								boolean rhsHash = rhs.nameFullPinyin.startsWith("#");
								if (lhsHash != rhsHash) {
									return lhsHash ? 1 : -1;
								}
								return lhs.nameFullPinyin.compareTo(rhs.nameFullPinyin);
							}
						});
						// Message what is 0 and obj is the sorted list, which handleMessage casts
						// back.
						handler.sendMessage(handler.obtainMessage(0, cstList));
					} finally {
						progress.dismiss();
						Looper.myLooper().quit();
						Looper.loop();
					}
	            }
	        }.start();
		}
	}
	

	private void initSortMenu() {
		final View sortMenuView = findViewById(R.id.my_csts_list_menu);
		sortMenuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing tag counts as closed, so the first click opens the menu.
				Boolean isShow = (Boolean) sortMenuView.getTag();
				if (isShow == null) {
					isShow = false;
				}
				updateSortMenuShow(!isShow);
			}
		});
		
		final TextView menu1 = (TextView) findViewById(R.id.my_csts_list_menu1);
		menu1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item's current text is the sort label; updateListSort matches that text, not
				// the view, to choose the mode.
				String menu = menu1.getText().toString();
				updateListSort(menu);
			}
		});
		final TextView menu2 = (TextView) findViewById(R.id.my_csts_list_menu2);
		menu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String menu = menu2.getText().toString();
				updateListSort(menu);
			}
		});
	}
	
	private void updateListSort(String sortStr) {
		String pinyinOrder = getString(R.string.order_by_pinyin_initial);
		String companyOrder = getString(R.string.order_by_company);
		int showType;
		// Pinyin maps to 1 and company to 2. Any other label, such as the message-time one, maps
		// to 3.
		if (sortStr.equals(pinyinOrder)) {
			showType = 1;
		} else if (sortStr.equals(companyOrder)) {
			showType = 2;
		} else {
			showType = 3;
		}
		listAdapter.setShowType(showType);
		updateSortMenuShow(false);
		setListShowType(showType);
		TextView menuText = (TextView) findViewById(R.id.my_csts_list_menu_text);
		// The chosen label becomes the header text, which updateSortMenuShow reads to decide the
		// two alternatives to offer.
		menuText.setText(sortStr);
	}
	
	private void updateSortMenuShow(boolean isShow) {
		TextView menu1 = (TextView) findViewById(R.id.my_csts_list_menu1);
		TextView menu2 = (TextView) findViewById(R.id.my_csts_list_menu2);
		TextView menuText = (TextView) findViewById(R.id.my_csts_list_menu_text);
		ImageView menuTagImg = (ImageView) findViewById(R.id.my_csts_list_menu_tag);
		View sortMenuView = findViewById(R.id.my_csts_list_menu);

		int color;
		if (isShow) {
			menu1.setVisibility(View.VISIBLE);
			menu2.setVisibility(View.VISIBLE);
			color = getResources().getColor(R.color.cst_list_sort_menu_text_selected);
			menuText.setTextColor(color);
			menuTagImg.setImageResource(R.drawable.up_arrow);
			
			String pinyinOrder = getString(R.string.order_by_pinyin_initial);
			String timeOrder = getString(R.string.order_by_message_time);
			String companyOrder = getString(R.string.order_by_company);
			String showText = menuText.getText().toString();
			// The two items always offer the labels that are not currently selected. For example,
			// with pinyin selected, menu1 shows time and menu2 shows company.
			if (showText.equals(pinyinOrder)) {
				menu1.setText(timeOrder);
				menu2.setText(companyOrder);
			} else if(showText.equals(timeOrder)) {
				menu1.setText(pinyinOrder);
				menu2.setText(companyOrder);
			} else {
				menu1.setText(pinyinOrder);
				menu2.setText(timeOrder);
			}
		} else {
			menu1.setVisibility(View.GONE);
			menu2.setVisibility(View.GONE);
			color = getResources().getColor(R.color.cst_list_sort_menu_text);
			menuText.setTextColor(color);
			menuTagImg.setImageResource(R.drawable.down_arrow);
		}
		// Records the open state that the header click handler toggles.
		sortMenuView.setTag(new Boolean(isShow));
	}
	
	private void setListShowType(int showType) {
		// Mode 3 hides the initial label and the letter index. onScroll also skips label updates
		// in this mode.
		if (showType == 3) {
			initialLabel.setVisibility(View.GONE);
			indexView.setVisibility(View.GONE);
		} else {
			initialLabel.setVisibility(View.VISIBLE);
			indexView.setVisibility(View.VISIBLE);
		}
		
		listAdapter.setShowType(showType);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any child result of RESULT_OK reloads the data. For a company sublist, the reload reads
		// the same intent extra again, so the screen keeps showing that sublist.
		if (resultCode == RESULT_OK) {
			loadData();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics tracks the page session through this onResume call and the matching
		// onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Implements a search screen that queries the data manager on every edit of the input box and
 * lists the matches, opening a business, customer or note screen when a row is tapped. Text
 * changes flow through afterTextChanged into search(), which either narrows the cached
 * searchResultMap or queries again, then hands a copy of the map's values to ListAdapter. In
 * customer mode a flow of up to ten customer tags is shown while there are no results, and tapping
 * a tag searches for it. About 500 ms after setup, the soft keyboard is requested for the input
 * box.
 */
package com.telnonor.mycc.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonor.appBase.ui.wedget.FlowLayout;
import com.telnonor.appBase.utils.AndroidUtils;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.bean.Note;
import com.telnonor.mycc.data.bean.Tag;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.ui.biz.BizMainActivity;
import com.telnonor.mycc.ui.cst.CustomerMainActivity;
import com.telnonor.mycc.ui.note.NoteEditActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SearchActivity extends Activity {

	/**
	 * Intent extra read in onCreate to pick the mode. Only searchTypeCst changes the hint and
	 * shows the tag group; the value is passed to searchBizAndCst in every mode.
	 */
	public static final String intentKeySearchType = "type";
	public static final int searchTypeAll = 0;
	public static final int searchTypeCst = 1;

	private int searchType;
	/**
	 * Keyword that searchResultMap currently reflects. It is null after a blank search, and
	 * search() checks it to decide whether it can narrow the cached results.
	 */
	private String keyword;
	// 用LinkedHashMap保证结果按添加顺序排列
	private final Map<String, SearchResultData> searchResultMap = new LinkedHashMap<String, SearchResultData>();
	private ListAdapter listAdapter;
	private IDataManager dataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();

		// A missing extra falls back to searchTypeAll.
		searchType = getIntent().getIntExtra(intentKeySearchType, searchTypeAll);

		setContentView(R.layout.activity_search);
		listAdapter = new ListAdapter(this);
		dataManager = MyccApplication.getDataManager();
		initViews();
	}

	private void initViews() {
		findViewById(R.id.search_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final View searchIconView = findViewById(R.id.search_input_search_logo);
		final View clearInputView = findViewById(R.id.search_input_clear);
		final EditText inputView = (EditText) findViewById(R.id.search_input_edit);
		if (searchType == searchTypeCst) {
			inputView.setHint(getString(R.string.search_customer));
		}
		inputView.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Runs on every edit, including the setText("") from the clear button, so clearing the
			// box also empties the results.
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (StringUtils.isBlank(str)) {
					searchIconView.setVisibility(View.VISIBLE);
					clearInputView.setVisibility(View.GONE);
				} else {
					searchIconView.setVisibility(View.GONE);
					clearInputView.setVisibility(View.VISIBLE);
				}
				search(str);
			}
		});

		clearInputView.setVisibility(View.GONE);
		clearInputView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inputView.setText("");
			}
		});

		final ListView listView = (ListView) findViewById(R.id.search_result_list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes the adapter's own list directly, which matches the rows
				// shown because updateDatas replaces that whole list.
				SearchResultData data = listAdapter.dataList.get(position);
				if (data.type == SearchResultData.typeBiz) {
					Business biz = dataManager.getBizInfo(data.id);
					if (biz == null) {
						Toast.makeText(SearchActivity.this, "The business is not exist, App error?",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(SearchActivity.this, BizMainActivity.class);
						intent.putExtra(BizMainActivity.intentKeyBiz, biz);
						startActivity(intent);
					}
				} else if (data.type == SearchResultData.typeCst) {
					Intent intent = new Intent(SearchActivity.this, CustomerMainActivity.class);
					intent.putExtra(CustomerMainActivity.intentKeyCstId, data.id);
					startActivity(intent);
				} else if (data.type == SearchResultData.typeNote) {
					Note note = dataManager.getNote(data.id);
					Intent intent = new Intent(SearchActivity.this, NoteEditActivity.class);
					intent.putExtra(NoteEditActivity.intentkeyNote, note);
					// The note screen is opened with its edit-model extra set to false.
					intent.putExtra(NoteEditActivity.intentKeyEditModel, false);
					startActivity(intent);
				}
			}
		});

		// The Handler is created on the UI thread, so handleMessage runs there and may touch
		// inputView.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 自动弹出键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
			}
		};

		// 延时
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		initTagGroupView();
	}

	// 初始化标签组界面
	private void initTagGroupView() {
		// The tag group exists only in customer mode; in other modes it is hidden and never
		// filled.
		if (searchType != searchTypeCst) {
			findViewById(R.id.search_tag_group).setVisibility(View.GONE);
			return;
		}

		final ArrayList<Tag> tagArrays = MyccApplication.getDataManager()
				.getTagsByType(Tag.typeCst);
		// With no customer tags, the group keeps whatever visibility the layout gives it.
		if (tagArrays == null || tagArrays.size() == 0) {
			return;
		}

		// Only the first ten tags, in the order the data manager returns them, are shown; with 14
		// tags, size becomes 10.
		final int tagAmount = 10;
		int size = tagArrays.size();
		if (size > tagAmount) {
			size = tagAmount;
		}
		final ArrayList<String> tagList = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			tagList.add(tagArrays.get(i).value);
		}

		final FlowLayout flowLayout = (FlowLayout) findViewById(R.id.search_tag_group);
		flowLayout.setVisibility(View.VISIBLE);
		int margin = (int) AndroidUtils.dip2px(6);
		for (String tag : tagList) {

			TagView tagView = new TagView(this, tag);
			tagView.viewListener = new TagViewListener() {

				@Override
				public void onClickLabel(String tag) {
					// This searches the tag text without putting it in the input box, so the next
					// edit searches from the box's own text.
					search(tag);
					// This runs after search(), which may have made the group visible because
					// there were no results, so the group stays hidden even when a tag matches
					// nothing.
					flowLayout.setVisibility(View.GONE);
				}
			};
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, margin);
			flowLayout.addView(tagView, params);
		}
	}

	/**
	 * Rebuilds the result list for newKeyWord, either by filtering the cached map or by querying
	 * again, then pushes the results to the adapter and toggles the tag group.
	 */
	private void search(String newKeyWord) {
		ArrayList<SearchResultData> dataList;
		if (StringUtils.isBlank(newKeyWord)) {
			keyword = null;
			searchResultMap.clear();
		} else {
			// 缩小范围
			if (StringUtils.isNotBlank(keyword) && newKeyWord.startsWith(keyword)) {
				Set<String> keySet = searchResultMap.keySet();
				// Keys are collected first and removed afterwards, because removing from the map
				// while iterating its keySet would throw ConcurrentModificationException.
				ArrayList<String> deleteKeyList = new ArrayList<String>();
				for (String key : keySet) {
					if (searchResultMap.get(key).keyWord.contains(newKeyWord) == false) {
						deleteKeyList.add(key);
					}
				}
				for (String key : deleteKeyList) {
					searchResultMap.remove(key);
				}
				keyword = newKeyWord;
			} else { // 扩大范围，重新搜索
				searchResultMap.clear();
				dataList = dataManager.searchBizAndCst(newKeyWord, searchType);
				int size = dataList.size();
				for (int i = 0; i < size; i++) {
					SearchResultData data = dataList.get(i);
					// The key joins keyWord, type and index, so rows that share a keyWord and type
					// stay separate. For example, keyWord "Li", type 2 and index 0 give "Li20".
					searchResultMap.put(data.keyWord + data.type + i, data);
				}
				keyword = newKeyWord;
			}
		}

		// The list is rebuilt from the map, and the LinkedHashMap keeps the order in which the
		// query returned the results.
		dataList = new ArrayList<SearchResultData>();
		Set<String> keySet = searchResultMap.keySet();
		for (String key : keySet) {
			dataList.add(searchResultMap.get(key));
		}
		listAdapter.updateDatas(dataList);

		// In customer mode the tag group is hidden whenever there are results and shown when there
		// are none, including after a blank input.
		if (searchType == searchTypeCst) {
			if (searchResultMap.size() > 0) {
				findViewById(R.id.search_tag_group).setVisibility(View.GONE);
			} else {
				findViewById(R.id.search_tag_group).setVisibility(View.VISIBLE);
			}
		}
	}

	private static final class HolderView {
		public ImageView logoImg;
		public TextView titleLabel;
		public TextView remarkLabel;
	}

	/**
	 * Adapter backed by its own list, which only updateDatas replaces.
	 */
	private static final class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private final ArrayList<SearchResultData> dataList = new ArrayList<SearchResultData>();
		private Context context;

		public ListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * The incoming list is copied into dataList, so the caller's list can change afterwards
		 * without affecting the rows.
		 */
		public void updateDatas(ArrayList<SearchResultData> dataList) {
			this.dataList.clear();
			this.dataList.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// Recycled rows carry the HolderView attached below, which saves the findViewById
			// lookups.
			if (convertView != null) {
				holderView = (HolderView) convertView.getTag();
			} else {
				holderView = new HolderView();
				convertView = inflater.inflate(R.layout.list_item_search, null);
				holderView.logoImg = (ImageView) convertView.findViewById(R.id.search_list_item_logo);
				holderView.titleLabel = (TextView) convertView.findViewById(R.id.search_list_item_title);
				holderView.remarkLabel = (TextView) convertView.findViewById(R.id.search_list_item_remark);
				convertView.setTag(holderView);
			}

			SearchResultData data = dataList.get(position);
			// Only resource icons are set here; rows of other icon types leave the image view
			// unchanged.
			if (data.iconType == SearchResultData.iconTypeRes) {
				holderView.logoImg.setImageResource(data.iconResId);
			}
			// A blank title on a note row shows the note_sign_fast string instead; other row types
			// show the title as it is.
			if (StringUtils.isNotBlank(data.title)) {
				holderView.titleLabel.setText(data.title);
			} else if (data.type == SearchResultData.typeNote) {
				holderView.titleLabel.setText(context.getString(R.string.note_sign_fast));
			} else {
				holderView.titleLabel.setText(data.title);
			}
			holderView.remarkLabel.setText(data.detail);
			return convertView;
		}
	}

	private interface TagViewListener {

		void onClickLabel(String tag);

	}

	/**
	 * A single rounded tag made of a clickable LinearLayout holding one label, which reports
	 * clicks to viewListener with its tag text.
	 */
	private static class TagView extends RelativeLayout {

		private LinearLayout topLayout = null;
		/**
		 * The margins are given in dp and converted to pixels when each view is built.
		 */
		private int labelHorizontalMargin = (int) AndroidUtils.dip2px(12);
		private int labelVerticalMargin = (int) AndroidUtils.dip2px(9);
		private TextView labelView = null;
		private TagViewListener viewListener;
		private String tag;

		public TagView(Context context, String tag) {
			super(context);
			this.tag = tag;
			initTag(tag);
		}

		private void initTag(final String tag) {
			topLayout = new LinearLayout(getContext());
			topLayout.setBackgroundResource(R.drawable.st_tag_unselected_background);
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			topLayout.setGravity(Gravity.CENTER);
			topLayout.setClickable(true);
			topLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (viewListener != null) {
						viewListener.onClickLabel(tag);
					}
				}
			});
			// Any action other than ACTION_UP shows the selected colours, and ACTION_UP restores
			// the unselected ones. Returning false leaves the event unconsumed, so the click
			// listener still fires.
			topLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {

					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						labelView.setTextColor(Color.parseColor("#808080"));
						topLayout.setBackgroundResource(R.drawable.st_tag_unselected_background);
					} else {
						labelView.setTextColor(getContext().getResources().getColor(
								R.color.select_tag_tag_selected));
						topLayout.setBackgroundResource(R.drawable.st_tag_selected_background);
					}
					return false;
				}
			});

			labelView = new TextView(getContext());
			labelView.setText(tag);
			labelView.setTextSize(14f);
			labelView.setSingleLine(true);
			labelView.setGravity(Gravity.CENTER);
			labelView.setTextColor(Color.parseColor("#808080"));

			LayoutParams params;

			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) AndroidUtils.dip2px(35));
			params.setMargins(0, 0, 0, 0);
			this.addView(topLayout, params);

			LinearLayout.LayoutParams childViewParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			childViewParams.setMargins(labelHorizontalMargin, labelVerticalMargin,
					labelHorizontalMargin, labelVerticalMargin);
			topLayout.addView(labelView, childViewParams);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is resumed here and paused in onPause, so the two calls stay
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

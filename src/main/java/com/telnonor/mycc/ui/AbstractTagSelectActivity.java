/*
 * Implements a screen where the user builds a bounded list of tags, starting from the intent's
 * selected list, and returns it as an activity result. A subclass supplies the full tag list,
 * shown as toggleable tags, and the suggestion list for an auto-complete field. The selected area
 * holds one deletable TagView per selected tag, followed by a TagAddView while the count is below
 * MyccConstants.tagSize. Every change goes through selectedTagList first and then through
 * addSelectedTagView or removeSelectedTagView, which keep the views and the add field in step with
 * that list. On leaving, the list is compared with a snapshot taken at start to decide whether to
 * return it.
 */
package com.telnonor.mycc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.ui.wedget.FlowLayout;
import com.telnonor.appBase.utils.AndroidUtils;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.R;

import java.util.ArrayList;

public abstract class AbstractTagSelectActivity extends MyccBaseActivity {

	// The key of intent extras data selected
	public static final String intentKeySelected = "selected";

	// selected tag list
	protected ArrayList<String> selectedTagList;
	// selected tag list initialization
	protected ArrayList<String> selectedTagBakList;
	/**
	 * Tags offered for toggling, taken from getAllTagList once in onCreate; an empty list is used
	 * when the subclass returns null.
	 */
	protected ArrayList<String> allTagList;

	private FlowLayout selectedTagLayout;
	private FlowLayout allTagLayout;
	private TagAddView tagAddView;

	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_tags);

		// Missing extra gives an empty starting selection, which also makes TagAddView close the
		// keyboard in its constructor.
		selectedTagList = getIntent().getStringArrayListExtra(intentKeySelected);
		if (selectedTagList == null) {
			selectedTagList = new ArrayList<String>();
		}
		selectedTagBakList = new ArrayList<String>();
		for(String str:selectedTagList){
			selectedTagBakList.add(str);
		}

		// Must run before initTagsView, which builds one TagView per entry in this list.
		allTagList = this.getAllTagList();
		if (allTagList == null) {
			allTagList = new ArrayList<String>();
		}
		
		setTitleName(getString(R.string.add_tag));
		setTitleRight2ActionHide();
		setTitleRight3ActionHide();

		setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only asks about saving when the selection differs; the check first commits any
				// half-typed text, so typed but unconfirmed text also counts as a change.
				if(saveAndCheckSelectedTag()){
					AlertDialog.Builder builder = new AlertDialog.Builder(AbstractTagSelectActivity.this);
					builder.setMessage(getString(R.string.exit_without_save_edit_warn))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.un_save),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Finishes without calling setResult, so the caller
											// gets no selected list.
											AbstractTagSelectActivity.this.finish();
										}
									})
							.setNegativeButton(getString(R.string.save),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
											Intent intent = new Intent();
											intent.putExtra(intentKeySelected,
													selectedTagList);
											AbstractTagSelectActivity.this.setResult(Activity.RESULT_OK, intent);
											AbstractTagSelectActivity.this.finish();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}else{
					AbstractTagSelectActivity.this.finish();
				}
			}
		});
		setTitleRightAction(R.drawable.check, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no change, the activity finishes without a result; only an edited list is
				// sent back under intentKeySelected.
				if(saveAndCheckSelectedTag()){
					Intent intent = new Intent();
					intent.putExtra(intentKeySelected, selectedTagList);
					AbstractTagSelectActivity.this.setResult(Activity.RESULT_OK, intent);
				}
				AbstractTagSelectActivity.this.finish();
			}
		});
		
		// Shared by both tag areas and the root view: a tap on empty space commits typed text
		// through closeSoftKeyboard and hides every delete button.
		View.OnClickListener layoutClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAddTagViewInput();
				closeAllDeleteBtn();
			}
		};
		
		selectedTagLayout = (FlowLayout) findViewById(R.id.select_tag_selected);
		selectedTagLayout.setClickable(true);
		selectedTagLayout.setOnClickListener(layoutClickListener);
		
		allTagLayout = (FlowLayout) findViewById(R.id.select_tag_all);
		allTagLayout.setClickable(true);
		allTagLayout.setOnClickListener(layoutClickListener);
		
		findViewById(R.id.select_tag_main).setOnClickListener(layoutClickListener);
		
		// Anonymous subclass filling in the two hooks TagAddView calls; the boolean passes true
		// when nothing is selected yet.
		tagAddView = new TagAddView(this, selectedTagList.size() == 0) {
			
			@Override
			public void finishEdit(String str) {
				// Blank text and tags already selected are ignored, so typing an existing tag
				// twice adds it once.
				if(!StringUtils.isBlank(str) && !selectedTagList.contains(str)){
					selectedTagList.add(str);
					addSelectedTagView(str);
					// 选中之后需要设置
					int count = allTagLayout.getChildCount();
					View view = null;
					// Marks the matching entry in the full list as selected too, so both areas
					// agree; stops at the first match.
					for (int i = 0; i < count; i++) {
						view = allTagLayout.getChildAt(i);
						if (view instanceof TagView) {
							TagView tv = (TagView) view;
							if (tv.tag.equals(str)) {
								tv.setSelected(true);
								break;
							}
						}
					}
				}
			}
			
			@Override
			public void editStatusChange(boolean status) {
				// While the field holds non-blank text the full tag list is hidden, leaving room
				// for the suggestion drop-down; it reappears when the text is cleared.
				if (!status) {
					allTagLayout.setVisibility(View.VISIBLE);
				} else {
					allTagLayout.setVisibility(View.GONE);
				}
			}
		};
		// Selected views are built before updateAddTagView so the add field ends up after them.
		initTagsView();
		updateAddTagView();
		// 如果已选择列表不为零，延时后关闭键盘
        if(selectedTagList.size() != 0){
            // Created on the UI thread, so handleMessage and the keyboard call run there rather
            // than on the background thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 关闭软键盘
                    tagAddView.closeSoftKeyboard();
                }
            };
            // Waits about 500 ms off the UI thread, then posts an empty message so the keyboard is
            // closed after the screen has had time to show.
            new Thread() {
                public void run() {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
        
	}

	private void closeAddTagViewInput() {
		tagAddView.closeSoftKeyboard();
	}
	
	/**
	 * Compares the selected tag list with the list it started with.
	 * 
	 * @return whether selected tag list have changed, if not, return false
	 */
	protected boolean saveAndCheckSelectedTag(){
		// tagAddView 的里面选中了tag,还未调用到该方法，所以需要 关闭键盘 想调用tagAddView的closeSoftKeyboard()
		tagAddView.closeSoftKeyboard();
		// Equal size plus every current tag found in the snapshot means no change; e.g. snapshot
		// [a, b] against [b, a] gives false, against [a, c] gives true at c.
		if(selectedTagBakList.size() == selectedTagList.size()){
			for(String str:selectedTagList){
				if(!selectedTagBakList.contains(str)){
					return true;
				}
			}
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Walks only the selected area; tags in the full list have delete disabled and never show the
	 * button.
	 */
	private void closeAllDeleteBtn() {
		int count = selectedTagLayout.getChildCount();
		View v = null;
		for (int i = 0; i < count; i++) {
			v = selectedTagLayout.getChildAt(i);
			if (v instanceof TagView) {
				((TagView) v).hideDeleteBtn();
			}
		}
	}
	
	/**
	 * Suggestions for the auto-complete field; read once when TagAddView is constructed in
	 * onCreate, and null or empty is accepted.
	 */
	protected abstract ArrayList<String> getAssistTags();
	
	/**
	 * Source of the toggleable tags; null is replaced by an empty list in onCreate.
	 */
	protected abstract ArrayList<String> getAllTagList();
	
	private void initTagsView(){
		// 新增时恢复已经选择的tag
		for (String tag : selectedTagList) {
			addSelectedTagView(tag);
		}

		for (final String tag : allTagList) {
			// Tags from the full list are never deleted, only toggled, so each gets a listener
			// whose onClickDelete does nothing.
			final TagView tagView = new TagView(this, tag);
			//所有的tag没有删除的功能所以只能一直为false
			tagView.setDeleteEnable(false);
			
			tagView.viewListener = new TagViewListener() {
				@Override
				public void onClickDelete(String tag) {
				}
				
				@Override
				public void onClickLabel(String tag) {
					closeAllDeleteBtn();
					
					// 取消已选中的TAG
					if (tagView.selected) {
						// Deselecting removes the tag from the list and its view in the selected
						// area, then greys this view.
						if (selectedTagList.contains(tag)) {
							selectedTagList.remove(tag);
							removeSelectedTagView(tag);
						}
						tagView.setSelected(false);
					}
					// 选中打开已选中的TAG
					else if(selectedTagList.size()<MyccConstants.tagSize) {
						tagView.setSelected(true);
						if (!selectedTagList.contains(tag)) {
							selectedTagList.add(tag);
							addSelectedTagView(tag);
						}
					}
				}
			};
			
			// Initial state mirrors the starting selection, so tags passed in by the intent appear
			// highlighted.
			if (selectedTagList.contains(tag)) {
				tagView.setSelected(true);
			} else {
				tagView.setSelected(false);
			}
			
			FlowLayout.LayoutParams tagParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tagParams.setMargins(0, 0, (int)AndroidUtils.dip2px(7), (int)AndroidUtils.dip2px(8));
			allTagLayout.addView(tagView, tagParams);
		}	
	}
	
	private void addSelectedTagView(String tag) {
		// The add field is taken out first so the new tag is appended before it; updateAddTagView
		// puts it back at the end when there is room.
		selectedTagLayout.removeView(tagAddView);
		
		final TagView tagView = new TagView(AbstractTagSelectActivity.this, tag);
		tagView.setSelected(true);
		tagView.setDeleteEnable(true);
		
		tagView.viewListener = new TagViewListener() {
			
			@Override
			public void onClickDelete(String tag) {
				// Removes the tag from the list and its view here, then clears the highlight on
				// the matching entry in the full list.
				selectedTagList.remove(tag);
				removeSelectedTagView(tag);
				// 取消已选中的tag，改变颜色
				int count = allTagLayout.getChildCount();
				for (int i = 0; i < count; i++) {
					TagView tv = (TagView) allTagLayout.getChildAt(i);
					if (tv.tag.equals(tag)) {
						tv.setSelected(false);
					}
				}
			}
			
			@Override
			public void onClickLabel(String tag) {
				// Tapping a selected tag hides all other delete buttons, then toggles this tag's
				// own button.
				closeAllDeleteBtn();
				tagView.changeDeleteButtonShow();
			}
			
		};
		tagView.setSelected(true);
		
		FlowLayout.LayoutParams tagParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tagParams.setMargins(0, 0, (int)AndroidUtils.dip2px(7), (int)AndroidUtils.dip2px(8));
		selectedTagLayout.addView(tagView, tagParams);
		
		updateAddTagView();
	}
	
	/**
	 * Removes every TagView in the selected area whose tag equals the argument, then re-checks
	 * whether the add field should return.
	 */
	private void removeSelectedTagView(String tag) {
		int count = selectedTagLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = selectedTagLayout.getChildAt(i);
			if (v instanceof TagView) {
				TagView tv = (TagView) v;
				if (tv.tag.equals(tag)) {
					selectedTagLayout.removeView(tv);
				}
			}
		}
		
		updateAddTagView();
	}
	
	/**
	 * Removing first keeps at most one copy of the add field; it is re-added only below tagSize,
	 * so a full selection shows no input.
	 */
	private synchronized void updateAddTagView() {
		selectedTagLayout.removeView(tagAddView);
		
		if (selectedTagList.size() < MyccConstants.tagSize) {
			FlowLayout.LayoutParams addParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			addParams.setMargins(0, 0, (int)AndroidUtils.dip2px(7), (int)AndroidUtils.dip2px(8));
			selectedTagLayout.addView(tagAddView, addParams);
			
		}
	}
	
	/**
	 * Auto-complete input shown after the selected tags; committed text reaches the activity
	 * through the finishEdit hook and text changes through editStatusChange, both empty here and
	 * overridden in onCreate.
	 */
	protected class TagAddView extends RelativeLayout {

		private int mLabelMargin = (int) AndroidUtils.dip2px(7);// 上下左右margin
		private int mLabelPadding = (int) AndroidUtils.dip2px(5);// 上下左右padding
		private int mLabelColor;
		private int mAssistListViewWidth;

		private AutoCompleteTextView mEdit;
		private AddTagAssistAdapter mAssistAdapter;
		
		public TagAddView(AbstractTagSelectActivity context, boolean keyborad) {
			super(context);
			
			mLabelColor = context.getResources().getColor(R.color.select_tag_tag_unselected);
			
			ArrayList<String> tagList = context.getAssistTags();
			
			mAssistAdapter = new AddTagAssistAdapter(context, tagList);
			
			// Sizes the drop-down to the longest suggestion by character count: its width at 14 dp
			// text plus dip2px(48); e.g. 120 px text and a dip2px(48) of 96 gives 216.
			if (tagList != null && tagList.size() > 0) {
				
				String maxStr = "";
				for (String tag : tagList) {
					if (tag.length() > maxStr.length()) {
						maxStr = tag;
					}
				}
				
				TextPaint paint = new TextPaint();
				paint.setTextSize(AndroidUtils.dip2px(14));
				
				mAssistListViewWidth = (int) paint.measureText(maxStr) + (int) AndroidUtils.dip2px(48);
				
			}else{
				// MATCH_PARENT works here as a marker for no suggestions; initViews then leaves
				// the drop-down width at its default.
				mAssistListViewWidth = LayoutParams.MATCH_PARENT;
			}
			
			initViews();
			if(keyborad){
	            closeSoftKeyboard();
			}
		}
		
		private void initViews() {
			LinearLayout topLayout = new LinearLayout(getContext());
			topLayout.setBackgroundResource(R.drawable.st_tag_unselected_background);
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			topLayout.setGravity(Gravity.CENTER);
			
			LayoutParams topParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)AndroidUtils.dip2px(35));
			topParams.setMargins(mLabelMargin, mLabelMargin, mLabelMargin, mLabelMargin);
			
			addView(topLayout, topParams);
			
			mEdit = new AutoCompleteTextView(getContext());
			mEdit.setHint(R.string.add_tag);
			mEdit.setHintTextColor(mLabelColor);
			mEdit.setTextSize(14);
			mEdit.setTextColor(Color.BLACK);
			mEdit.setSingleLine();
			mEdit.setGravity(Gravity.CENTER_VERTICAL);
			mEdit.setBackgroundResource(R.drawable.st_tag_edit_background);
			// A threshold of 1 starts filtering suggestions from the first typed character.
			mEdit.setThreshold(1);
			mEdit.setAdapter(mAssistAdapter);
			mEdit.setDropDownVerticalOffset((int)AndroidUtils.dip2px(6));
			mEdit.setDropDownHorizontalOffset((int)AndroidUtils.dip2px(-6));
			mEdit.setDropDownBackgroundResource(R.drawable.st_tag_edit_background);
			if (mAssistListViewWidth != LayoutParams.MATCH_PARENT) {
				mEdit.setDropDownWidth(mAssistListViewWidth);
			}
			
			LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			editParams.setMargins(mLabelPadding, 0, mLabelPadding, 0);
			topLayout.addView(mEdit, editParams);
			
			
			
			mEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Any non-blank text reports true, so the full tag list hides while typing;
					// clearing the text reports false and shows it again.
					String str = s.toString();
					boolean status = false;
					if (StringUtils.isNotBlank(str)) {
						status = true;
					}
					editStatusChange(status);
				}
			});
			
			mEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus commits whatever was typed, as tapping elsewhere does.
					if (!hasFocus) {
						closeSoftKeyboard();
					}
				}
			});
			
		}
		
		/**
		 * Hides the input method, then commits non-blank text through finishEdit and clears the
		 * field; the clear fires afterTextChanged with empty text, which reports false.
		 */
		public void closeSoftKeyboard() {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	        imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0); 
			String str = mEdit.getEditableText().toString();
			if (StringUtils.isNotBlank(str)) {
				finishEdit(str);
				mEdit.setText("");
			}
		}
		
		public void finishEdit(String str) {
			
		}
		
		public void editStatusChange(boolean status) {
		}
	
	}
	
/**
 * Callbacks from a TagView: a tap on its label or on its delete button, each passing the tag
 * string.
 */
private interface TagViewListener {
		
		public void onClickDelete(String tag);
		public void onClickLabel(String tag);
	}
	
	/**
	 * One tag drawn as a coloured box with a delete icon; clicks are routed to viewListener, which
	 * the activity sets after construction.
	 */
	private class TagView extends RelativeLayout {

		private ImageView deleteImg = null;
		private LinearLayout topLayout = null;
		private TextView labelView = null;
		private int labelMargin = (int) AndroidUtils.dip2px(7);// 标签上下左右margin
		private int deleteBtnSize = (int) AndroidUtils.dip2px(24);// 删除按钮大小
		private int labelPadding = (int) AndroidUtils.dip2px(5);// 标签上下左右padding
		private int selectedTextColor;
		private int unselectedTextColor;
		private TagViewListener viewListener;
		/**
		 * Own selection flag, read by the full-list listener to decide between select and
		 * deselect.
		 */
		private boolean selected = false;
		private String tag;
		private boolean enableDelete = true;
		
		public TagView(Context context , String tag) {
			super(context);
			
			selectedTextColor = context.getResources().getColor(R.color.select_tag_tag_selected);
			unselectedTextColor = context.getResources().getColor(R.color.select_tag_tag_unselected);
			
			this.tag = tag;
			initTag(tag);
		}
		
		/**
		 * Does not call the superclass; selection is kept in the selected field and shown only by
		 * text colour and background.
		 */
		@Override
		public void setSelected(boolean selected) {
			this.selected = selected;
			if (selected) {
				labelView.setTextColor(selectedTextColor);
				topLayout.setBackgroundResource(R.drawable.st_tag_selected_background);
			} else {
				labelView.setTextColor(unselectedTextColor);
				topLayout.setBackgroundResource(R.drawable.st_tag_unselected_background);
			}
		}
		
		public void setDeleteEnable(boolean enable) {
			this.enableDelete = enable;
		}
		
		/**
		 * With delete disabled the button is forced hidden; otherwise each call flips it between
		 * GONE and VISIBLE.
		 */
		public void changeDeleteButtonShow() {
			if(!enableDelete){
				deleteImg.setVisibility(View.GONE);
			}else if (deleteImg.getVisibility() == View.VISIBLE) {
				deleteImg.setVisibility(View.GONE);
			} else if (deleteImg.getVisibility() == View.GONE) {
				deleteImg.setVisibility(View.VISIBLE);
			}
		}
		
		public void hideDeleteBtn() {
			deleteImg.setVisibility(View.GONE);
		}
		
		private void initTag(final String tag) {
			
			topLayout = new LinearLayout(getContext());
			topLayout.setBackgroundResource(R.drawable.st_tag_unselected_background);
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			topLayout.setGravity(Gravity.CENTER);
			topLayout.setClickable(true);
			topLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewListener != null) {
						viewListener.onClickLabel(tag);
					}
				}
			});
			
			labelView = new TextView(getContext());
			labelView.setText(tag);
			labelView.setTextSize(14);
			labelView.setTextColor(getContext().getResources().getColor(R.color.my_tag_text));
			labelView.setSingleLine(true);
			labelView.setGravity(Gravity.CENTER);
			labelView.setTextColor(unselectedTextColor);

			LayoutParams topParams;
			// Tags of three characters or fewer get the measured width of a fixed reference string
			// at the label's text size, so short tags share one width; longer tags wrap their
			// content.
			if (tag.length()<=3) {
				float len = labelView.getPaint().measureText("添加标签");
				topParams = new LayoutParams((int)len, (int)AndroidUtils.dip2px(35));
			}
			else {
				topParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)AndroidUtils.dip2px(35));
			}

			// The margin leaves space around the box for the delete icon, which is added later to
			// this RelativeLayout without position rules and so sits at its top-left corner over
			// the box edge.
			topParams.setMargins(labelMargin, labelMargin, labelMargin, labelMargin);
			//当前一个标签的布局
			addView(topLayout, topParams);
			//TextView的布局值
			LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tagParams.setMargins(labelPadding, labelPadding, labelPadding, labelPadding);
			topLayout.addView(labelView, tagParams);
			
			deleteImg = new ImageView(getContext());
			deleteImg.setClickable(true);
			deleteImg.setImageResource(R.drawable.delete);
			// Hidden until changeDeleteButtonShow reveals it.
			deleteImg.setVisibility(View.GONE);
			deleteImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (viewListener != null) {
						viewListener.onClickDelete(tag);
					}
				}
			});
			
			
			LayoutParams deleteParams = new LayoutParams(deleteBtnSize, deleteBtnSize);
			addView(deleteImg, deleteParams);
		}
	}
	
	/**
	 * Suggestion adapter for the auto-complete field: keeps its own copy of the suggestions and
	 * exposes only those left by the last filtering pass.
	 */
	private static final class AddTagAssistAdapter extends BaseAdapter implements Filterable {

		private Context mContext;
		private Filter filter;
		/**
		 * Filled once in the constructor; later changes to the caller's list do not reach the
		 * filter.
		 */
		private final ArrayList<String> mTagList = new ArrayList<String>();
		private ArrayList<String> mFilteredList = new ArrayList<String>();
		private int labelMargin;
		
		public AddTagAssistAdapter(Context context, ArrayList<String> tagList) {
			//mContext => AbstractTagSelectActivity 
			mContext = context;
			labelMargin = (int)AndroidUtils.dip2px(16);
			
			if(tagList != null && tagList.size() > 0){
				mTagList.addAll(tagList);
			}
			
			filter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					ArrayList<String> list = new ArrayList<String>();
					// Case-sensitive prefix match: typing "ab" keeps "abc" but not "Abc" or "cab".
					for (String tag : mTagList) {
						if (tag.startsWith(constraint.toString())) {
							list.add(tag);
						}
					}
					
					filterResults.values = list;
					filterResults.count = list.size();
					
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// Cleared before checking results, so an empty match leaves getCount at zero
					// and the adapter invalidated instead of showing stale entries.
					mFilteredList.clear();
					ArrayList<String> list = (ArrayList<String>)results.values;
					if (list != null && list.size() > 0) {
						mFilteredList.addAll(list);
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}

		@Override
		public int getCount() {
			return mFilteredList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFilteredList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView label;
			// A new row stores its TextView with setTag, so a recycled row is updated through
			// getTag without a lookup.
			if (convertView == null) {
				LinearLayout layout = new LinearLayout(mContext);
				layout.setBackgroundResource(R.drawable.list_item_background_selector);
				label = new TextView(mContext);
				label.setGravity(Gravity.CENTER);
				label.setTextColor(mContext.getResources().getColor(R.color.select_tag_tag_unselected));
				label.setTextSize(14);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(labelMargin, labelMargin, labelMargin, labelMargin);
				layout.addView(label, params);
				convertView = layout;
				convertView.setTag(label);
			} else {
				label = (TextView) convertView.getTag();
			}

			label.setText(mFilteredList.get(position));

			return convertView;
		}

		@Override
		public Filter getFilter() {
			return filter;
		}
	}
	
}

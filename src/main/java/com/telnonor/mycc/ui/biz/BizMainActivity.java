/*
 * Shows one Business with its tags, its records in a swipe list and a graph of related customers,
 * and keeps these in step with the screens it opens. onCreate needs the Business extra, loads
 * relations and records into two lists through the application data manager, and only then builds
 * the views from those lists. User actions either change the store directly (tag removal, relation
 * label edits and deletes) or start another activity under one of five request codes, and
 * onActivityResult merges each result back into biz, the lists and the views. Changes set
 * RESULT_OK without data, so the caller knows to refresh.
 */
package com.telnonor.mycc.ui.biz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.ui.wedget.MyRelationDialog;
import com.telnonor.appBase.ui.wedget.MyTagGroupView;
import com.telnonor.appBase.ui.wedget.MyccContentShareDialog;
import com.telnonor.appBase.ui.wedget.relationview.MyccRelationView;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.data.bean.Relation;
import com.telnonor.mycc.data.bean.Tag;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.resource.AppImageResource;
import com.telnonor.mycc.ui.RecordEditActivity;
import com.telnonor.mycc.ui.cst.CustomerMainActivity;
import com.telnonor.mycc.ui.cst.SelectCustomerActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BizMainActivity extends MyccBaseActivity{
	public static final String intentKeyBiz = "biz";
	/**
	 * Request codes that onActivityResult uses to tell which started screen a result comes from.
	 */
	private static final int reqCodeNewRelation = 1;
    private static final int reqCodeBizDetail = 2;
    private static final int reqCodeBizRelation = 3;
    private static final int reqCodeBizTag = 4;
    private static final int requestCodeAddRecord = 5;
    
	private Business biz;
	
	private MyTagGroupView tagGroupView;
	
	private MyccRelationView mRelationView;
    
    /**
     * Relations of biz to customers; the graph's leaf nodes mirror this list, matched by targetId.
     */
    private ArrayList<Relation> bizRelationList;
    
    /**
     * Shared with the adapter by reference; reloads clear and refill this same list before handing
     * it back.
     */
    private ArrayList<Record> bizRecordList;
    private BizMainAdapter recordListAdapter;
	
	IDataManager dataManager;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_main);
        
        biz = (Business) getIntent().getSerializableExtra(intentKeyBiz);
        
        bizRecordList = new ArrayList<Record>();
        bizRelationList = new ArrayList<Relation>();
        dataManager = MyccApplication.getDataManager();
        // Must run before initViews, which builds the initial leaf nodes and the adapter from
        // these lists.
        loadBizDatas();
        
        initViews();
	}
	
	private void loadBizDatas(){
		// biz.id is read without a check, so the Business intent extra is required; a null or
		// empty result leaves a list empty.
		ArrayList<Relation> blist = dataManager.getBizRelations(biz.id);
		if (blist != null && blist.size() >0) {
			bizRelationList.addAll(blist);
		}
		
		ArrayList<Record> rlist = dataManager.getBizRecords(biz.id);
		if (rlist != null && rlist.size() >0) {
			bizRecordList.addAll(rlist);
		}
	}
	
	/**
	 * The list is cleared even when the store returns nothing, so the graph then ends with no
	 * leaves.
	 */
	private void reloadRelation(){
		ArrayList<Relation> blist = dataManager.getBizRelations(biz.id);
		bizRelationList.clear();
		if (blist != null && blist.size() >0) {
			bizRelationList.addAll(blist);
		}
		
		updateRelationView();
	}

	/**
     * 更新页面的标题
     */
    private void updateTopViewContent() {
    	setTitleName(biz.name, Gravity.LEFT, 73);
    }
    
    /**
     * 更新关系图
     */
    private void updateRelationView(){
    	// Rebuilds every leaf from the list. Only the drawable icon type maps to a head image
    	// resource; the file type and any other type fall back to cst_default.
    	mRelationView.removeAllLeafNodes();
    	
		for (Relation relation : bizRelationList) {
			if (relation.targetIconType == Customer.iconTypeDrawable) {
				int headIconId = AppImageResource.getHeadIconResourceId(relation.targetIconPath, getApplicationContext());
				mRelationView.addLeafNode(relation.targetName, relation.relation, relation.targetId, headIconId);
			}else if (relation.targetIconType == Customer.iconTypeFile) {
				mRelationView.addLeafNode(relation.targetName, relation.relation, relation.targetId, R.drawable.cst_default);
			}else {
				mRelationView.addLeafNode(relation.targetName, relation.relation, relation.targetId, R.drawable.cst_default);
			}
		}
    }
    
    private void initViews() {
    	setTitleBackground(false);
    	setTitleRightActionHide();
        setTitleRight2ActionHide();
        setTitleRight3ActionHide();
        setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BizMainActivity.this.finish();
			}
		});
        
    	updateTopViewContent();
    	
    	// The detail editor gets the current biz; its result carries the saved name and detail
    	// back under reqCodeBizDetail.
    	View logoImgView = findViewById(R.id.biz_main_head_logo);
    	logoImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BizMainActivity.this, BizDetailActivity.class);
		    	intent.putExtra(BizDetailActivity.intentKeyBiz, biz);
		    	startActivityForResult(intent, reqCodeBizDetail);
			}
		});
    	
    	tagGroupView = (MyTagGroupView) findViewById(R.id.biz_main_tagViewGroups);
    	tagGroupView.setTagList(biz.tagList);
    	tagGroupView.setMyTagGroupViewListener(new MyTagGroupView.MyTagGroupViewListener() {
			@Override
			public void clickAddTag() {
				Intent intent = new Intent(BizMainActivity.this, BizTagSelectActivity.class);
				intent.putExtra(BizTagSelectActivity.intentKeySelected, biz.tagList);
				startActivityForResult(intent, reqCodeBizTag);
			}

			@Override
			public void afterRemoveTag(String tag) {
				dataManager.removeBizTag(biz.id, tag);
				biz.removeTag(tag);
				setResult(RESULT_OK);
				
				MobclickAgent.onEvent(BizMainActivity.this, MyccConstants.eventBizTagDelete);
			}
		});
    	
    	SwipeListView swipeListView = (SwipeListView) findViewById(R.id.biz_main_record_list);
    	WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	float swipe = getResources().getDimension(R.dimen.biz_main_record_list_item_swipe_size);
		// The offset is the screen width minus the swipe dimension, e.g. a width of 1080 and a
		// swipe size of 200 give 880.
		swipeListView.setOffsetRight(display.getWidth() - swipe);
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				swipeListView.closeOpenedItems();
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				// Closes any row already open as soon as another one starts to open.
				swipeListView.closeOpenedItems();
			}
		});
		
		swipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Holds the value from the last onScroll: whether row 0 is the first visible row. Tag
			// bar visibility only changes when the scroll state changes, using that last value, so
			// the bar shows again only while the list is at its top.
			private int type=0;//1：位顶；2：非顶部；
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (type == 1) {
					findViewById(R.id.biz_main_tagViewGroups).setVisibility(View.VISIBLE);
				}else {
					findViewById(R.id.biz_main_tagViewGroups).setVisibility(View.GONE);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem == 0) {
					type = 1;
				}else {
					type = 2;
				}	
			}
		});
		
		MyccContentShareDialog recordShareDialog = (MyccContentShareDialog)findViewById(R.id.biz_main_record_share_dialog);
    	recordListAdapter = new BizMainAdapter(this, swipeListView, recordShareDialog);
    	swipeListView.setAdapter(recordListAdapter);
    	// The adapter receives the same list object that later record reloads refill.
    	recordListAdapter.setRecordList(bizRecordList);
    	
    	View addRecordBtn = findViewById(R.id.biz_main_record_input_add);
    	addRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// New records target biz.id with the business record type; on return the record
				// list is reloaded whatever the result code.
				Intent intent = new Intent(BizMainActivity.this, RecordEditActivity.class);
				intent.putExtra(RecordEditActivity.intentKeyTargetId, biz.id);
				intent.putExtra(RecordEditActivity.intentKeyRecordType, Record.typeBiz);
				startActivityForResult(intent, requestCodeAddRecord);
			}
		});
    	
    	mRelationView = (MyccRelationView) findViewById(R.id.biz_main_relation_view);
    	mRelationView.setCenterNodeImageResource(R.drawable.biz_default);
    	
    	mRelationView.setMyccRelationViewListener(new MyccRelationView.MyccRelationViewListener() {
			
			@Override
			public void afterDeleteRelationView(long tag) {
				// Deletes from the store first, then the first list entry with that targetId; the
				// break is needed because removing inside a for-each would make the next iteration
				// throw ConcurrentModificationException.
				dataManager.removeBizRelation(biz.id, tag);
				
				for (Relation relation : bizRelationList) {
					if (relation.targetId == tag) {
						bizRelationList.remove(relation);
						break;
					}
				}
				
				MobclickAgent.onEvent(BizMainActivity.this, MyccConstants.eventBizRelationDelete);
			}
			
			@Override
			public void clickRelationLabelView(long tag) {
				// The tapped tag must match a relation in the list, since relation is dereferenced
				// below without a check.
				Relation found = null;
				for (Relation rn : bizRelationList) {
					if (rn.targetId == tag) {
						found = rn;
						break;
					}
				}
				Relation relation = found;
				
				MyRelationDialog dialog = new MyRelationDialog(BizMainActivity.this, relation.relation, Tag.typeBizCstRelation, false);
				dialog.setLeftRelationView(R.drawable.biz_default, biz.name);
				if (relation.targetIconType == Customer.iconTypeDrawable) {
					int headId = AppImageResource.getHeadIconResourceId(relation.targetIconPath, getApplicationContext());
					dialog.setRightRelationView(headId, relation.targetName);
				}else if (relation.targetIconType == Customer.iconTypeFile) {
					dialog.setRightRelationView(-1, relation.targetName);
				}else {
					dialog.setRightRelationView(-1, relation.targetName);
				}
				dialog.setCancelable(true);
				dialog.setDialogListener(new MyRelationDialog.MyRelationDialogListener() {
					@Override
					public void submit(String content) {
						// saveBizRelation serves both new and edited labels; the in-memory
						// relation and the graph label are updated to match without a reload.
						dataManager.saveBizRelation(biz.id, tag, content);
						relation.relation = content;
						mRelationView.setRelationLabel(content, relation.targetId);
						
						MobclickAgent.onEvent(BizMainActivity.this, MyccConstants.eventBizRelationModify);
					}
					
					@Override
					public void cancel() {
					}
				});
				dialog.show();
			}
			
			@Override
			public void clickLogoView(long tag) {
				Intent intent = new Intent(BizMainActivity.this, CustomerMainActivity.class);
				// The customer screen is opened with its relation view shown, and its OK result
				// triggers reloadRelation.
				intent.putExtra(CustomerMainActivity.intentKeyCstId, tag);
				intent.putExtra(CustomerMainActivity.intentKeyShowRelation, true);
				startActivityForResult(intent, reqCodeBizRelation);
				
				MobclickAgent.onEvent(BizMainActivity.this, MyccConstants.eventBizRelation2Cst);
			}
			
			@Override
			public void clickAddView() {
				// Collects the IDs of every customer already linked and passes them to the
				// selector under its disabled-IDs key.
				ArrayList<Long> cstIdList = new ArrayList<Long>();
				for (Relation relation : bizRelationList) {
					cstIdList.add(relation.targetId);
				}
				
		    	Intent intent = new Intent(BizMainActivity.this, SelectCustomerActivity.class);
		    	intent.putExtra(SelectCustomerActivity.intentKeydisableCstIds, cstIdList);
		    	startActivityForResult(intent, BizMainActivity.reqCodeNewRelation);
			}
		});
    	
    	// Builds the initial leaf nodes with the same icon mapping as updateRelationView but
    	// without clearing first, so it relies on the graph being empty at creation.
    	for (Relation relation : bizRelationList) {
			if (relation.targetIconType == Customer.iconTypeDrawable) {
				int headIconId = AppImageResource.getHeadIconResourceId(relation.targetIconPath, getApplicationContext());
				mRelationView.addLeafNode(relation.targetName, relation.relation, relation.targetId, headIconId);
			}else if (relation.targetIconType == Customer.iconTypeFile) {
				mRelationView.addLeafNode(relation.targetName, relation.relation, relation.targetId, R.drawable.cst_default);
			}else {
				mRelationView.addLeafNode(relation.targetName, relation.relation, relation.targetId, R.drawable.cst_default);
			}
		}
    	
    	View recordTabBtn = findViewById(R.id.biz_main_record_tab);
    	recordTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setShowTab(BIZ_MAIN_TAB_FOR_RECORD);
			}
		});
    	
    	View relationTabBtn = findViewById(R.id.biz_main_relation_tab);
    	relationTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setShowTab(BIZ_MAIN_TAB_FOR_RELATION);
			}
		});
    	
    	setShowTab(BIZ_MAIN_TAB_FOR_RECORD);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Every touch-down anywhere hides the tags' delete buttons, and dispatch then continues
    	// normally, so the tap still reaches its target.
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
    		MyTagGroupView tagGroupView = (MyTagGroupView) findViewById(R.id.biz_main_tagViewGroups);
		    tagGroupView.hideAllDeleteBtn();
    	}
    	return super.dispatchTouchEvent(ev);
    }
    
    private static final int BIZ_MAIN_TAB_FOR_RECORD = 1;
    private static final int BIZ_MAIN_TAB_FOR_RELATION = 2;
    /**
     * Any value other than BIZ_MAIN_TAB_FOR_RECORD shows the relation tab.
     */
    private void setShowTab(int tab){
    	// Views are looked up on each call; the chosen tab's button gets the selected color and
    	// its panel is shown, while the other tab's panel is hidden.
    	Button recordTabBtn = (Button) findViewById(R.id.biz_main_record_tab);
    	Button relationTabBtn = (Button) findViewById(R.id.biz_main_relation_tab);
    	View recordView = findViewById(R.id.biz_main_record);
    	View relationView = findViewById(R.id.biz_main_relation);
    	
    	if (tab == BIZ_MAIN_TAB_FOR_RECORD) {
    		recordTabBtn.setTextColor(getResources().getColor(R.color.biz_main_tab_text_selected));
    		recordView.setVisibility(View.VISIBLE);
    		
    		relationTabBtn.setTextColor(getResources().getColor(R.color.biz_main_tab_text_normal));
    		relationView.setVisibility(View.GONE);
    	}else {
    		recordTabBtn.setTextColor(getResources().getColor(R.color.biz_main_tab_text_normal));
    		recordView.setVisibility(View.GONE);
    		
    		relationTabBtn.setTextColor(getResources().getColor(R.color.biz_main_tab_text_selected));
    		relationView.setVisibility(View.VISIBLE);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode == reqCodeNewRelation){
    		if (resultCode == RESULT_OK) {
    			final Customer cst = (Customer) data.getSerializableExtra(SelectCustomerActivity.intentKeyCustomer);
    			// The dialog starts with no label and is set not cancelable; nothing is stored
    			// unless submit runs, as cancel does nothing.
    			MyRelationDialog dialog = new MyRelationDialog(BizMainActivity.this, null, Tag.typeBizCstRelation, true);
    			dialog.setLeftRelationView(R.drawable.biz_default, biz.name);
				if (cst.iconType == Customer.iconTypeDrawable) {
					int headId = AppImageResource.getHeadIconResourceId(cst.iconPath, BizMainActivity.this);
					dialog.setRightRelationView(headId, cst.name);
				}else if (cst.iconType == Customer.iconTypeFile) {
					dialog.setRightRelationView(-1, cst.name);
				}else {
					dialog.setRightRelationView(-1, cst.name);
				}
				dialog.setCancelable(false);
				dialog.setDialogListener(new MyRelationDialog.MyRelationDialogListener() {
					@Override
					public void submit(String relation) {
						// Submit stores the relation, appends a matching Relation to the list and
						// adds its leaf, keeping list and graph aligned without a reload.
						dataManager.saveBizRelation(biz.id, cst.id, relation);
						Relation rn = new Relation();
						rn.targetId = cst.id;
						rn.targetName = cst.name;
						rn.relation = relation;
						rn.targetIconPath = cst.iconPath;
						rn.targetIconType = cst.iconType;
						bizRelationList.add(rn);
						
						if (cst.iconType == Customer.iconTypeDrawable) {
							int headIconId = AppImageResource.getHeadIconResourceId(rn.targetIconPath, getApplicationContext());
							mRelationView.addLeafNode(rn.targetName, rn.relation, rn.targetId, headIconId);
						}else if (cst.iconType == Customer.iconTypeFile) {
							mRelationView.addLeafNode(rn.targetName, rn.relation, rn.targetId, R.drawable.cst_default);
						}else {
							mRelationView.addLeafNode(rn.targetName, rn.relation, rn.targetId, R.drawable.cst_default);
						}
						
						MobclickAgent.onEvent(BizMainActivity.this, MyccConstants.eventBizRelationAdd);

					}
					
					@Override
					public void cancel() {
						
					}
				});
				dialog.show();
    		}
    	}else if (requestCode == reqCodeBizDetail) {
			if (resultCode == RESULT_OK) {
				Business b = (Business) data.getSerializableExtra(BizDetailActivity.intentKeyBiz);
				// Only name and detail are copied from the returned Business; biz keeps its own id
				// and tag list.
				biz.name = b.name;
				biz.detail = b.detail;
				
				updateTopViewContent();
				
				setResult(RESULT_OK);
			}
		}else if (requestCode == reqCodeBizRelation) {
			if (resultCode == RESULT_OK) {
				reloadRelation();
				setResult(RESULT_OK);
			}
		}else if (requestCode == reqCodeBizTag) {
			if (resultCode == RESULT_OK) {
				// Works out the difference between biz.tagList and the selection. Example: old [a,
				// b] and selected [b, c] give addTags [c] and removeTags [a]; an empty or missing
				// selection removes every old tag, and no old tags adds the whole selection.
				ArrayList<String> selectTagList = data.getStringArrayListExtra(BizTagSelectActivity.intentKeySelected);
				
				ArrayList<String> removeTags = new ArrayList<String>();
				ArrayList<String> addTags = new ArrayList<String>();
				
				ArrayList<String> oldTags = new ArrayList<String>();
				if (biz.tagList != null) {
					oldTags.addAll(biz.tagList);
				}
				
				//获取变化的 Tag，分为 添加 和 删除 两种操作。
				if (selectTagList == null || selectTagList.size() == 0) {
					removeTags.addAll(oldTags);
				}else {
					if (oldTags.size() == 0) {
						addTags.addAll(selectTagList);
					}else {
						for (String string : selectTagList) {
							if (!oldTags.contains(string)) {
								addTags.add(string);
							}
						}
						
						for (String string : oldTags) {
							if (!selectTagList.contains(string)) {
								removeTags.add(string);
							}
						}
					}
				}
				
				for (String addTag : addTags) {
					dataManager.saveBizTag(biz.id, addTag);
					tagGroupView.addTag(addTag);
					biz.addTag(addTag);
					
					// Each added tag also passes saveBizInfo a fresh Business that holds only
					// biz.id.
					Business b = new Business();
					b.id = biz.id;
					dataManager.saveBizInfo(b);
					
					setResult(RESULT_OK);
					
					MobclickAgent.onEvent(BizMainActivity.this, MyccConstants.eventBizTagAdd);
				}
				
				for (String removeTag : removeTags) {
					dataManager.removeBizTag(biz.id, removeTag);
					biz.removeTag(removeTag);
					tagGroupView.removTag(removeTag, false);
					// setResult runs once per changed tag, so when the selection matches the old
					// tags no result is set here.
					setResult(RESULT_OK);
					
					MobclickAgent.onEvent(BizMainActivity.this, MyccConstants.eventBizTagDelete);
				}
			}
		}else if (requestCode == requestCodeAddRecord) {
			// Runs whatever the result code: records are reloaded from the store into the shared
			// list, the adapter is reset and the result is always marked OK.
			ArrayList<Record> rlist = dataManager.getBizRecords(biz.id);
	    	bizRecordList.clear();
			if (rlist != null && rlist.size() >0) {
				bizRecordList.addAll(rlist);
			}
			recordListAdapter.setRecordList(bizRecordList);
			setResult(RESULT_OK);
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Paired with onPause for the analytics session tracking of this screen.
    	MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}

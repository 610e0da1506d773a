/*
 * Shows one customer's page: a header with name and head image, a tag group, a swipeable record
 * list and a relation graph, with two tabs switching between records and relations. onCreate reads
 * the customer id from the Intent and loads the customer and its relations from the data manager,
 * then initViews wires every view. Sub-screens for detail, tag selection, new relation, a related
 * customer and a new record are opened with startActivityForResult, and onActivityResult reloads
 * or patches the in-memory customer, cstRelationList and the views by request code.
 * cstRelationList is the shared source the relation graph is drawn from, so it must change
 * together with the data manager.
 */
package com.telnonor.mycc.ui.cst;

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
import com.telnonor.appBase.ui.wedget.RoundImageView;
import com.telnonor.appBase.ui.wedget.relationview.MyccRelationView;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.data.bean.Relation;
import com.telnonor.mycc.data.bean.Tag;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.resource.AppImageResource;
import com.telnonor.mycc.ui.RecordEditActivity;
import com.telnonor.mycc.ui.biz.BizMainAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CustomerMainActivity extends MyccBaseActivity {

	
	/**
	 * Intent extra keys: cstId is a required long, showRelation picks the starting tab; this
	 * activity uses both itself when it opens a related customer.
	 */
	public final static String intentKeyCstId = "cstId";
	public final static String intentKeyShowRelation = "showRelation";
	/**
	 * Taken from the Intent; -1 means absent. Records are loaded by this id, while relation and
	 * tag calls use customer.id.
	 */
	private long cstId;

	/**
	 * Package-private so CustomerMainActivityTagAddListener can reach it, like dataManager and
	 * customer below.
	 */
	MyTagGroupView tagGroupView;
	private MyccRelationView mRelationView;
	IDataManager dataManager;

	Customer customer;
	/**
	 * In-memory relations of the current customer; the graph nodes and the disabled-id list for
	 * picking a new relation are both built from it, so every add or remove must also update this
	 * list.
	 */
	private ArrayList<Relation> cstRelationList;

	/**
	 * Request codes that onActivityResult uses to tell which sub-screen returned.
	 */
	private static final int reqCodeNewRelation = 1;
	private static final int reqCodeCstDetail = 2;
	private static final int reqCodeCstRelation = 3;
	private static final int reqCodeCstTag = 4;
	private static final int requestCodeAddRecord = 5;

	private BizMainAdapter recordListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biz_main);
		//取出标记位，是否需要显示
		cstId = getIntent().getLongExtra(intentKeyCstId, -1);
		boolean isShowRelation = getIntent().getBooleanExtra(
				intentKeyShowRelation, false);

		// getLongExtra yields -1 when the extra is missing, so a missing id fails here before any
		// data is loaded.
		if (cstId == -1) {
			throw new IllegalArgumentException("打开客户主界面时，Intent参数cstId为空，这是不允许的");
		}
		// Created before initViews because updateRelationView iterates it while the views are
		// being set up.
		cstRelationList = new ArrayList<Relation>();
		dataManager = MyccApplication.getDataManager();

		customer = dataManager.getCstInfo(cstId);
		ArrayList<Relation> relations = dataManager.getCstRelation(cstId);
		if (relations != null && relations.size() > 0) {
			cstRelationList.addAll(relations);
		}

		// Must run after customer is loaded, since initViews reads its name, icon type and
		// tagList.
		initViews(isShowRelation);
	}

	/**
	 * Re-fetches the records by cstId and hands the whole list to the adapter; used after the
	 * detail screen returns OK.
	 */
	private void reloadRecord() {
		ArrayList<Record> records = dataManager.getCstRecords(cstId);
		recordListAdapter.setRecordList(records);
	}

	/**
	 * Cleared before refilling, so a null or empty result leaves the list empty rather than
	 * stale. The graph is redrawn from that list.
	 */
	private void reloadRelation() {
		ArrayList<Relation> relations = dataManager.getCstRelation(customer.id);
		cstRelationList.clear();
		if (relations != null && relations.size() > 0) {
			cstRelationList.addAll(relations);
		}
		updateRelationView();
	}

	/**
	 * 
	 * @param isShowRelation
	 *            是否需要显示关系界面，true为显示关系，false为不显示
	 */
	private void initViews(final boolean isShowRelation) {
		setTitleBackground(false);
		setTitleRightActionHide();
		setTitleRight2ActionHide();
		setTitleRight3ActionHide();

		setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Fills the title and head image from customer; it is called again whenever customer is
		// reloaded.
		updateTopViewContent();

		//头像点击事件，跳转到客户详情
		View logoImgView = findViewById(R.id.biz_main_head_logo);
		logoImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerMainActivity.this,
						CustomerDetailActivity.class);
				intent.putExtra(CustomerDetailActivity.intentKeyCustomerId,
						customer.id);
				startActivityForResult(intent, reqCodeCstDetail);
			}
		});

		tagGroupView = (MyTagGroupView) findViewById(R.id.biz_main_tagViewGroups);
		tagGroupView.setTagList(customer.tagList);
		tagGroupView
				.setMyTagGroupViewListener(new MyTagGroupView.MyTagGroupViewListener() {

					@Override
					public void clickAddTag() {
						Intent intent = new Intent(CustomerMainActivity.this,
								CustomerTagSelectActivity.class);
						// The current tags go to the selector; the reqCodeCstTag branch of
						// onActivityResult diffs its answer against customer.tagList.
						intent.putExtra(CustomerTagSelectActivity.intentKeySelected,
								customer.tagList);

						startActivityForResult(intent, reqCodeCstTag);
					}

					@Override
					public void afterRemoveTag(String tag) {
						// Persists the removal, then drops the tag from the in-memory customer so
						// a later tag diff does not see it again.
						dataManager.removeCstTag(customer.id, tag);
						customer.removeTag(tag);
						setResult(RESULT_OK);
						MobclickAgent.onEvent(CustomerMainActivity.this, MyccConstants.eventCstTagDelete);
					}
				});

		// 记录列表
		final SwipeListView swipeListView = (SwipeListView) findViewById(R.id.biz_main_record_list);
		// Right offset is the screen width minus the swipe dimension, e.g. a 720 px wide screen
		// and a 120 px swipe size give 600.
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		float swipe = getResources().getDimension(R.dimen.biz_main_record_list_item_swipe_size);
		swipeListView.setOffsetRight(display.getWidth() - swipe);
		// Keeps at most one row open: starting to open a row closes the others, and tapping a back
		// view closes them too.
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener(){
			
			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				
				swipeListView.closeOpenedItems();
			}
			

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				swipeListView.closeOpenedItems();
			}
			
			
		});
		
		// type is set by onScroll: 1 while the first visible row is row 0, 2 otherwise. Each
		// scroll-state change then shows the tag group for 1 and hides it for any other value,
		// including the starting 0.
		swipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			private int type = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if (type == 1) {
					findViewById(R.id.biz_main_tagViewGroups).setVisibility(View.VISIBLE);
					
				} else {
					findViewById(R.id.biz_main_tagViewGroups).setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					type = 1;
					
				} else {
					type = 2;
				}
			}
		});
		
		MyccContentShareDialog recordShareDialog = (MyccContentShareDialog) findViewById(R.id.biz_main_record_share_dialog);
		recordListAdapter = new BizMainAdapter(this, swipeListView, recordShareDialog);
		swipeListView.setAdapter(recordListAdapter);
		
		// First load of the records; later loads go through reloadRecord or the
		// requestCodeAddRecord branch.
		ArrayList<Record> records = dataManager.getCstRecords(cstId);
		
		recordListAdapter.setRecordList(records);
		
		//消息添加按钮
		View addRecordBtn = findViewById(R.id.biz_main_record_input_add);
		addRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerMainActivity.this, 
						RecordEditActivity.class);
				// The new record targets this customer with Record.typeCst; on RESULT_OK the list
				// is reloaded.
				intent.putExtra(RecordEditActivity.intentKeyTargetId, cstId);
				intent.putExtra(RecordEditActivity.intentKeyRecordType, Record.typeCst);
				startActivityForResult(intent, requestCodeAddRecord);
			}
		});
		
		

		// 关系图控件
		mRelationView = (MyccRelationView) findViewById(R.id.biz_main_relation_view);
		// Each graph node carries the relation's targetId as its tag, which is how these callbacks
		// find the matching Relation.
		mRelationView.setMyccRelationViewListener(new MyccRelationView.MyccRelationViewListener() {

			@Override
			public void afterDeleteRelationView(long tag) {
				// Persists the delete, then removes the first Relation with that targetId; the
				// break is needed because removing from the list during a for-each would throw
				// ConcurrentModificationException on the next step.
				dataManager.removeCstsRelation(customer.id, tag);

				// 内存中移除该对象
				for (Relation relation : cstRelationList) {
					if (relation.targetId == tag) {
						cstRelationList.remove(relation);
						break;
					}
				}
				setResult(RESULT_OK);
				
				MobclickAgent.onEvent(CustomerMainActivity.this, MyccConstants.eventCstRelationDelete);
			}

			@Override
			public void clickRelationLabelView(final long tag) {
				// Looks up the clicked relation by targetId in cstRelationList.
				Relation r = null;
				for (Relation rn : cstRelationList) {
					if (rn.targetId == tag) {
						r = rn;
						break;
					}
				}

				final Relation relation = r;
				MyRelationDialog dialog = new MyRelationDialog(
						CustomerMainActivity.this, relation.relation,
						Tag.typeCstRelation, false);
				// Only iconTypeDrawable has a head-icon resource from the icon path. The other types
				// pass -1.
				switch (relation.targetIconType) {
				case Customer.iconTypeDefault:
					dialog.setRightRelationView(-1, relation.targetName);
					break;
				case Customer.iconTypeDrawable:
					int resId = AppImageResource.getHeadIconResourceId(
							relation.targetIconPath, getApplicationContext());
					dialog.setRightRelationView(resId, relation.targetName);
					break;
				case Customer.iconTypeFile:
					dialog.setRightRelationView(-1, relation.targetName);
					break;
				}

				// The left side of the dialog shows the current customer, with the same icon rule
				// as the right side.
				switch (customer.iconType) {
				case Customer.iconTypeDefault:
					dialog.setLeftRelationView(-1, customer.name);
					break;
				case Customer.iconTypeDrawable:
					int resId = AppImageResource.getHeadIconResourceId(
							customer.iconPath, getApplicationContext());
					dialog.setLeftRelationView(resId, customer.name);
					break;
				case Customer.iconTypeFile:
					dialog.setLeftRelationView(-1, customer.name);
					break;
				}

				dialog.setCancelable(true);
				dialog.setDialogListener(new MyRelationDialog.MyRelationDialogListener() {

					@Override
					public void submit(String relationStr) {
						// Persists the new label, then updates both the in-memory Relation and the
						// graph label so neither needs a reload.
						dataManager.saveCstsRelation(customer.id, tag,
								relationStr);
						relation.relation = relationStr;
						mRelationView.setRelationLabel(relationStr, relation.targetId);
						MobclickAgent.onEvent(CustomerMainActivity.this, MyccConstants.eventCstRelationModify);
					}

					@Override
					public void cancel() {

					}
				});

				dialog.show();
			}

			@Override
			public void clickLogoView(long tag) {
				// Opens another instance of this activity for the related customer on the relation
				// tab; its RESULT_OK makes this screen reload the customer and relations.
				Intent intent = new Intent(CustomerMainActivity.this,
						CustomerMainActivity.class);
				intent.putExtra(intentKeyCstId, tag);
				intent.putExtra(intentKeyShowRelation, true);
				startActivityForResult(intent, reqCodeCstRelation);
				MobclickAgent.onEvent(CustomerMainActivity.this, MyccConstants.eventCstViewFromRelation);
			}

			@Override
			public void clickAddView() {
				// 选择客户时需要禁掉的客户ID列表
				ArrayList<Long> cstIdList = new ArrayList<Long>();
				// Existing relation targets plus the customer itself are disabled, so the picker
				// cannot give a duplicate or a self-relation; e.g. customer 3 related to 7 and 9
				// sends [7, 9, 3].
				for (Relation rn : cstRelationList) {
					cstIdList.add(rn.targetId);
				}
				cstIdList.add(customer.id);

				Intent intent = new Intent(CustomerMainActivity.this,
						SelectCustomerActivity.class);
				intent.putExtra(SelectCustomerActivity.intentKeydisableCstIds,
						cstIdList);
				startActivityForResult(intent, reqCodeNewRelation);
			}
		});
		// First draw of the graph, done after the listener is attached.
		updateRelationView();

		// 消息和关联两个Tab按钮
		final View recordTabBtn = findViewById(R.id.biz_main_record_tab);
		recordTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setShowTab(1);
			}
		});

		final Button relationTabBtn = (Button) findViewById(R.id.biz_main_relation_tab);
		relationTabBtn.setText(R.string.relation);
		relationTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setShowTab(2);
			}
		});

		// 标记决定显示哪个tab
		if (isShowRelation) {
			setShowTab(2);
		} else {
			setShowTab(1);
		}

	}

	/**
	 * <p>
	 * Description: 根据cstRelationList刷新客户关系图 / <p>
	 */
	private void updateRelationView() {
		// Clears every leaf and re-adds one per entry of cstRelationList, then sets the centre
		// image from customer.
		mRelationView.removeAllLeafNodes();
		for (Relation relation : cstRelationList) {
			// iconTypeDrawable uses the resource from targetIconPath. Every other type gets the default
			// customer image.
			if (relation.targetIconType == Customer.iconTypeDrawable) {
				int resId = AppImageResource.getHeadIconResourceId(
						relation.targetIconPath, getApplicationContext());
				mRelationView.addLeafNode(relation.targetName, relation.relation,
						relation.targetId, resId);
			} else if (relation.targetIconType == Customer.iconTypeFile) {
				mRelationView.addLeafNode(relation.targetName, relation.relation,
						relation.targetId, R.drawable.cst_default);
			} else {
				mRelationView.addLeafNode(relation.targetName, relation.relation,
						relation.targetId, R.drawable.cst_default);
			}
		}

		switch (customer.iconType) {
		case Customer.iconTypeDefault:
			mRelationView.setCenterNodeImageResource(R.drawable.cst_default);
			break;
		case Customer.iconTypeDrawable:
			int resId = AppImageResource.getHeadIconResourceId(customer.iconPath,
					getApplicationContext());
			mRelationView.setCenterNodeImageResource(resId, true);
			break;
		case Customer.iconTypeFile:
			mRelationView.setCenterNodeImageResource(R.drawable.cst_default);
			break;
		}
	}

	/**
	 * <p>
	 * Description: 这里保证TitleBar和头像，用户资料同步，以User为准 / <p>
	 */
	private void updateTopViewContent() {
		setTitleName(customer.name, Gravity.LEFT, 73);

		// 设置头像
		RoundImageView headImg = (RoundImageView) findViewById(R.id.biz_main_head_logo);
		// Only iconTypeDrawable uses iconPath; the default and file types both show cst_default.
		switch (customer.iconType) {
		case Customer.iconTypeDefault:
			headImg.setImageResource(R.drawable.cst_default);
			break;
		case Customer.iconTypeDrawable:
			int resId = AppImageResource.getHeadIconResourceId(
					customer.iconPath, this);
			headImg.setImageResource(resId);
			break;
		case Customer.iconTypeFile:
			headImg.setImageResource(R.drawable.cst_default);
			break;
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each ACTION_DOWN anywhere hides the tag delete buttons first; super is still called, so
		// the touch is handled as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			MyTagGroupView tagGroupView = (MyTagGroupView) findViewById(R.id.biz_main_tagViewGroups);
			tagGroupView.hideAllDeleteBtn();
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * <p>
	 * Description: 关系那部分切换Tab会显示哪个界面/ <p>
	 * 
	 * @param tab
	 *            为1代表是显示操作记录，为2代表是显示关系界面
	 */
	private void setShowTab(int tab) {
		// Any value other than 1 shows the relation tab.
		Button recordTabBtn = (Button) findViewById(R.id.biz_main_record_tab);
		Button relationTabBtn = (Button) findViewById(R.id.biz_main_relation_tab);
		View recordView = findViewById(R.id.biz_main_record);
		View relationView = findViewById(R.id.biz_main_relation);
		if (tab == 1) {
			recordTabBtn.setTextColor(getResources().getColor(
					R.color.biz_main_tab_text_selected));
			recordView.setVisibility(View.VISIBLE);

			relationTabBtn.setTextColor(getResources().getColor(
					R.color.biz_main_tab_text_normal));
			relationView.setVisibility(View.GONE);
		} else {
			recordTabBtn.setTextColor(getResources().getColor(
					R.color.biz_main_tab_text_normal));
			recordView.setVisibility(View.GONE);

			relationTabBtn.setTextColor(getResources().getColor(
					R.color.biz_main_tab_text_selected));
			relationView.setVisibility(View.VISIBLE);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////以下是Event事件响应///////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * Description: 处理各子页面返回的结果 / <p>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == reqCodeNewRelation) {
			if (resultCode == RESULT_OK) {
				// 获取添加的客户
				final Customer cst = (Customer) data
						.getSerializableExtra(SelectCustomerActivity.intentKeyCustomer);

				// Starts with no relation text, unlike the edit dialog, which is passed the
				// existing label.
				MyRelationDialog dialog = new MyRelationDialog(
						CustomerMainActivity.this, null,
						Tag.typeCstRelation, true);

				switch (cst.iconType) {
				case Customer.iconTypeDefault:
					dialog.setRightRelationView(-1, cst.name);
					break;
				case Customer.iconTypeDrawable:
					int resId = AppImageResource.getHeadIconResourceId(
							cst.iconPath, this);
					dialog.setRightRelationView(resId, cst.name);
					break;
				case Customer.iconTypeFile:
					dialog.setRightRelationView(-1, cst.name);
					break;
				}

				switch (customer.iconType) {
				case Customer.iconTypeDefault:
					dialog.setLeftRelationView(-1, customer.name);
					break;
				case Customer.iconTypeDrawable:
					int resId = AppImageResource.getHeadIconResourceId(
							customer.iconPath, this);
					dialog.setLeftRelationView(resId, customer.name);
					break;
				case Customer.iconTypeFile:
					dialog.setLeftRelationView(-1, customer.name);
					break;
				}

				// Not cancelable, so it can only be closed through its own submit or cancel
				// actions.
				dialog.setCancelable(false);
				dialog.setDialogListener(new MyRelationDialog.MyRelationDialogListener() {

					@Override
					public void submit(String relation) {

						// Persists the relation, builds a matching Relation, appends it to
						// cstRelationList and adds a single leaf rather than redrawing the whole
						// graph.
						dataManager.saveCstsRelation(customer.id, cst.id,
								relation);

						Relation rn = new Relation();
						rn.targetId = cst.id;
						rn.targetName = cst.name;
						rn.relation = relation;
						rn.targetIconPath = cst.iconPath;
						rn.targetIconType = cst.iconType;

						cstRelationList.add(rn);

						// 添加进关系图
						if (cst.iconType == Customer.iconTypeDrawable) {

							int resId = AppImageResource.getHeadIconResourceId(
									rn.targetIconPath, getApplicationContext());
							mRelationView.addLeafNode(rn.targetName, rn.relation,
									rn.targetId, resId);
						} else if (cst.iconType == Customer.iconTypeFile) {
							mRelationView.addLeafNode(rn.targetName, rn.relation,
									rn.targetId, R.drawable.cst_default);
						} else {
							mRelationView.addLeafNode(rn.targetName, rn.relation,
									rn.targetId, R.drawable.cst_default);
						}
						MobclickAgent.onEvent(CustomerMainActivity.this, MyccConstants.eventCstRelationAdd);
					}

					@Override
					public void cancel() {

					}
				});

				dialog.show();

			}
		} else if (requestCode == reqCodeCstDetail) {
			if (resultCode == RESULT_OK) {
				// Reloads the customer from the data manager, then refreshes the header, the
				// graph's centre image and the records.
				customer = dataManager.getCstInfo(customer.id);
				updateTopViewContent();
				
				switch (customer.iconType) {
				case Customer.iconTypeDefault:
					mRelationView.setCenterNodeImageResource(R.drawable.cst_default);
					break;
				case Customer.iconTypeDrawable:
					int resId = AppImageResource.getHeadIconResourceId(
							customer.iconPath, getApplicationContext());
					mRelationView.setCenterNodeImageResource(resId, true);
					break;
				case Customer.iconTypeFile:
					mRelationView.setCenterNodeImageResource(R.drawable.cst_default);
					break;
				}
				
				reloadRecord();
				setResult(RESULT_OK);
			}

		} else if (requestCode == reqCodeCstRelation) {
			if (resultCode == RESULT_OK) {
				// 重取出客户Id变量
				customer = dataManager.getCstInfo(customer.id);
				updateTopViewContent();

				// Runs after customer is replaced so reloadRelation queries with the refreshed
				// customer.id.
				reloadRelation();

				setResult(RESULT_OK);
			}
		} else if (requestCode == reqCodeCstTag) {
			if (resultCode == RESULT_OK) {
				// The selection is diffed against a copy of customer.tagList, e.g. current [A, B]
				// and selected [B, C] give add [C] and delete [A]; a null or empty selection
				// deletes every current tag.
				ArrayList<String> selectedTagList = data
						.getStringArrayListExtra(CustomerTagSelectActivity.intentKeySelected);

				ArrayList<String> deleteTagList = new ArrayList<String>();
				ArrayList<String> addTagList = new ArrayList<String>();

				// A copy, so customer.addTag and removeTag below do not change the list being
				// compared.
				ArrayList<String> tagList = new ArrayList<String>();
				if (customer.tagList != null) {
					tagList.addAll(customer.tagList);
				}

				if (selectedTagList == null || selectedTagList.size() == 0) {
					deleteTagList.addAll(tagList);

				} else {
					if (tagList.size() == 0) {
						addTagList.addAll(selectedTagList);
					} else {
						for (String tag : selectedTagList) {
							if (!tagList.contains(tag)) {
								addTagList.add(tag);
							}
						}

						for (String tag : tagList) {
							if (!selectedTagList.contains(tag)) {
								deleteTagList.add(tag);
							}
						}
					}
				}

				// Additions run before deletions; each tag is persisted, shown and mirrored in
				// customer, and RESULT_OK is set only if at least one tag changed.
				for (String tag : addTagList) {
					dataManager.saveCstTag(customer.id, tag);
					tagGroupView.addTag(tag);
					customer.addTag(tag);
					setResult(RESULT_OK);

					MobclickAgent.onEvent(this, MyccConstants.eventCstTagAdd);
				}

				for (String tag : deleteTagList) {
					dataManager.removeCstTag(customer.id, tag);
					customer.removeTag(tag);
					tagGroupView.removTag(tag, false);
					setResult(RESULT_OK);

					MobclickAgent.onEvent(this, MyccConstants.eventCstTagDelete);
				}

			}
		} else if (requestCode == requestCodeAddRecord) {
			if (resultCode == RESULT_OK) {
				// Same reload as reloadRecord: the whole list is fetched again by cstId.
				ArrayList<Record> records = dataManager.getCstRecords(cstId);
				recordListAdapter.setRecordList(records);
				setResult(RESULT_OK);
			}
		}
	}

	@Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this);          
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Lists note templates and returns the one the user picks. loadData fills templateList from the
 * data manager and copies the names into listAdapter, so a row position indexes both. A tap
 * returns that template's content as an OK result. The add button and the long-press Edit option
 * open NoteTemplateEditActivity for a result, and an OK result triggers a reload; Delete removes
 * the template by id and reloads at once.
 */
package com.telnonor.mycc.ui.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.NoteTemplate;

import java.util.ArrayList;

/**
 * 笔记模板列表。点击一个模板返回它的内容(noteTemplateContent)；标题栏"+"新建模板；长按一个模板可编辑或删除。
 */
public class NoteTemplateListActivity extends MyccBaseActivity {
	public static final String intentKeyNoteTemplateContent = "noteTemplateContent";

	/**
	 * Holds the templates behind the rows, in the same order as listAdapter; the click handlers
	 * look rows up here by position, so loadData refreshes both together.
	 */
	private ArrayList<NoteTemplate> templateList = new ArrayList<NoteTemplate>();
	private ArrayAdapter<String> listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_template_list);

		setTitleBackground(true, Color.parseColor("#857A6A"));
		setTitleName(getString(R.string.note_template_list_title));
		setTitleRight3ActionHide();
		setTitleRight2ActionHide();
		setTitleLeftAction(R.drawable.back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 新建模板
		setTitleRightAction(R.drawable.add, new OnClickListener() {
			@Override
			public void onClick(View v) {
				editTemplate(null);
			}
		});

		ListView listView = (ListView) findViewById(R.id.note_tmp_list);
		listAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		listView.setAdapter(listAdapter);
		// 点击：把模板内容返回给笔记编辑页面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Only the content string goes back to the caller, not the template's id or name.
				intent.putExtra(intentKeyNoteTemplateContent,
						templateList.get(position).content);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// 长按：编辑或删除模板。返回true，长按后不再触发点击
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final NoteTemplate noteTemplate = templateList.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(NoteTemplateListActivity.this);
				// setCancelable(false) stops Back and outside touches from closing the dialog, so
				// one of its three buttons has to close it.
				builder.setMessage(noteTemplate.name)
						.setCancelable(false)
						.setPositiveButton(getString(R.string.note_template_opt_edit),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										editTemplate(noteTemplate);
									}
								})
						.setNeutralButton(getString(R.string.note_template_opt_delete),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// The template is deleted from storage right away, then
										// loadData rebuilds both lists so positions line up again.
										MyccApplication.getDataManager()
												.deleteNoteTemplate(noteTemplate.id);
										loadData();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}
		});

		// listAdapter has to exist before this call, because loadData writes into it.
		loadData();
	}

	/**
	 * 打开模板编辑页面，noteTemplate为null时新建
	 */
	private void editTemplate(NoteTemplate noteTemplate) {
		Intent intent = new Intent(NoteTemplateListActivity.this,
				NoteTemplateEditActivity.class);
		if (noteTemplate != null) {
			intent.putExtra(NoteTemplateEditActivity.intentKeyNoteTemplate,
					noteTemplate);
		}
		// The request code 0 is never checked; onActivityResult reloads on any OK result.
		startActivityForResult(intent, 0);
	}

	private void loadData() {
		ArrayList<NoteTemplate> list = MyccApplication.getDataManager()
				.getNoteTemplateList();
		templateList.clear();
		// A null list from the data manager leaves the screen empty instead of failing.
		if (list != null) {
			templateList.addAll(list);
		}
		// Each add notifies the ListView, so after a reload a tap at position n maps to the new
		// templateList entry n.
		listAdapter.clear();
		for (NoteTemplate noteTemplate : templateList) {
			listAdapter.add(noteTemplate.name);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 模板新建或修改后重新加载
		if (resultCode == RESULT_OK) {
			loadData();
		}
	}
}

/*
 * Edits or creates a note template made of a name and content. One text watcher on both fields
 * keeps isChange true while they differ from the template passed in the intent, or while either is
 * non-blank for a new template. saveNoteTemplate writes only on a change and returns 1 for a blank
 * name or 2 for blank content; the check button shows a toast for these, while finish asks whether
 * to leave without saving. Because finish saves first, closing the screen through finish stores
 * valid changes.
 */
package com.telnonor.mycc.ui.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.NoteTemplate;

public class NoteTemplateEditActivity extends MyccBaseActivity {
	/**
	 * Extra holding the serialized template; when it is absent a new template is created on save.
	 */
	public static final String intentKeyNoteTemplate = "noteTemplate";

	private EditText nameEdt;
	private EditText contentEdt;
	private boolean isChange;

	private NoteTemplate noteTemplate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_template_edit);

		Intent intent = getIntent();
		noteTemplate = (NoteTemplate) intent
				.getSerializableExtra(intentKeyNoteTemplate);

		setTitleBackground(true, Color.parseColor("#857A6A"));
		setTitleName(getString(R.string.edit_note_template));
		setTitleRight3ActionHide();
		setTitleRight2ActionHide();
		setTitleLeftAction(R.drawable.back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRightAction(R.drawable.check, new OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = saveNoteTemplate();
				if (i == 0) {
					finish();
				} else if (i == 1) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.input_note_template_name),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast
							.makeText(
									getApplicationContext(),
									getString(R.string.input_note_template_content),
									Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Reads both fields whichever one changed, so a single watcher can serve both editors.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = nameEdt.getText().toString();
				String content = contentEdt.getText().toString();
				// Example: editing name "A" to "AB" and back to "A" sets isChange to true and then
				// false again; a null stored field never equals the field text, so it always
				// counts as changed.
				if (noteTemplate != null) {
					if (!name.equals(noteTemplate.name)
							|| !content.equals(noteTemplate.content)) {
						isChange = true;
					} else {
						isChange = false;
					}
				} else {
					if (StringUtils.isNotBlank(name)
							|| StringUtils.isNotBlank(content)) {
						isChange = true;
					} else {
						isChange = false;
					}
				}
			}
		};

		nameEdt = (EditText) findViewById(R.id.note_tmp_edit_title);
		contentEdt = (EditText) findViewById(R.id.note_tmp_edit_content);

		nameEdt.addTextChangedListener(textWatcher);
		contentEdt.addTextChangedListener(textWatcher);

		// The name setText fires the watcher while content is still empty, so isChange is briefly
		// true; the content setText compares both fields again and settles it. The cursor is
		// placed at the end of each field.
		if (noteTemplate != null) {
			nameEdt.setText(noteTemplate.name);
			nameEdt.setSelection(noteTemplate.name == null ? 0
					: noteTemplate.name.length());
			contentEdt.setText(noteTemplate.content);
			contentEdt
					.setSelection(noteTemplate.content == null ? 0
							: noteTemplate.content.length());
		}
	}

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameEdt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
	}

	/**
	 * 如果发生更改时，保存笔记模板 若笔记模板名为空，返回1; 若笔记模板内容为空，返回2；否则返回0;
	 */
	private int saveNoteTemplate() {
		// Unchanged input returns 0 even when blank, so an untouched new template closes silently;
		// the name is checked first, so both blank reports 1.
		if (isChange) {
			String name = nameEdt.getText().toString();
			if (StringUtils.isBlank(name)) {
				return 1;
			}

			String content = contentEdt.getText().toString();
			if (StringUtils.isBlank(content)) {
				return 2;
			}

			if (noteTemplate == null) {
				noteTemplate = new NoteTemplate();
			}
			noteTemplate.name = name;
			noteTemplate.content = content;
			noteTemplate.modifyTime = System.currentTimeMillis();
			MyccApplication.getDataManager().saveNoteTemplate(noteTemplate);

			setResult(Activity.RESULT_OK);
		}

		return 0;
	}

	/**
	 * A blank field opens a dialog that cannot be dismissed without a choice: Exit calls
	 * super.finish and skips saving, Cancel keeps the screen open.
	 */
	@Override
	public void finish() {
		int i = saveNoteTemplate();
		if (i != 0) {
			String detail = null;
			if (i == 1) {
				detail = getString(R.string.exit_note_template_edit_with_name);
			} else {
				detail = getString(R.string.exit_note_template_edit_with_content);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(NoteTemplateEditActivity.this);
			builder.setMessage(detail)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.exit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									NoteTemplateEditActivity.super.finish();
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
		} else {
			super.finish();
		}
	}
}

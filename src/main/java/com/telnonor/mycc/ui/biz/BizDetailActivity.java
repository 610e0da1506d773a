/*
 * Lets the user create a Business, or edit the name and detail of one passed in the intent, and
 * hands the saved object back to the caller. onCreate loads the optional Business and picks a
 * state. One TextWatcher on both fields compares the text with the loaded values (or, for a new
 * Business, with blankness) and keeps isChangeNoSave current, switching the title's right action
 * between the save check and the edit icon. saveEdit writes through the application data manager.
 * finish makes a last save of pending edits, or asks before dropping them, and returns the
 * Business as its result only after a save has succeeded.
 */
package com.telnonor.mycc.ui.biz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.manager.IDataManager;
import com.umeng.analytics.MobclickAgent;

public class BizDetailActivity extends MyccBaseActivity {
	public static final String intentKeyBiz = "biz";
	
	private EditText nameEdt;
	private EditText contentEdt;
	
	private Business biz;
	/**
	 * True while the fields differ from the last loaded or saved values; finish reads it to decide
	 * whether to save before leaving.
	 */
	private boolean isChangeNoSave;
	
	/**
	 * Set by any successful save and never cleared, so finish still returns RESULT_OK with the
	 * Business when later edits are dropped.
	 */
	private boolean hasChanged;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_detail);
        
        setTitleBackground(true);
        setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BizDetailActivity.this.finish();
			}
		});
        setTitleRight2ActionHide();
        setTitleRight3ActionHide();
        
        // Both fields share this watcher, so each change rechecks the pair. For a new Business any
        // non-blank field counts as unsaved; for an existing one, only text differing from
        // biz.name or biz.detail does, and restoring both exactly returns to the detail state.
        TextWatcher watcher = new TextWatcher() {
			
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
				String name = nameEdt.getText().toString();
				String content = contentEdt.getText().toString();
				if (biz == null) {
					if (StringUtils.isNotBlank(name) || StringUtils.isNotBlank(content)) {
						isChangeNoSave = true;
						toEditState();
					}else {
						isChangeNoSave = false;
					}
				}else {
					if (biz.name.equals(name) && biz.detail.equals(content)) {
						isChangeNoSave = false;
						toDetailState();
					}else {
						isChangeNoSave = true;
						toEditState();
					}
				}
			}
		};
		
		nameEdt = (EditText) findViewById(R.id.biz_detail_name);
		contentEdt = (EditText) findViewById(R.id.biz_detail_content);
		nameEdt.addTextChangedListener(watcher);
		contentEdt.addTextChangedListener(watcher);
		
		isChangeNoSave = false;
		hasChanged = false;
		
		// The watcher is already attached, so the setText calls below fire it while biz is set:
		// after the name alone the detail field may still differ, so the state can pass through
		// edit; the explicit toDetailState afterwards settles the final title and action.
		biz = (Business) this.getIntent().getSerializableExtra(intentKeyBiz);
		if (biz != null) {
			nameEdt.setText(biz.name);
			contentEdt.setText(biz.detail);
			
			toDetailState();
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}else {
			setTitleName(getString(R.string.biz_detail_title_new));
			toEditState();
		}
    }
	
	/**
	 * Only the right action changes here; the title keeps whatever was set, so a new Business
	 * keeps its new-entry title.
	 */
	private void toEditState() {
		setTitleRightAction(R.drawable.check, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveEdit(true) == 0) {
					toDetailState();
				}
			}
		});
	}
	
	private void toDetailState() {
		closeSoftKeyboard();
		setTitleName(getString(R.string.biz_detail_title_detail));
		setTitleRightAction(R.drawable.edit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toEditState();
			}
		});
	}
	
	private void closeSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameEdt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
	}
	
	/**
	 * Returns 0 after saving, or 1 when the name is blank, in which case no state changes and
	 * isBackHint only decides whether a toast shows. On success it logs an add or a modify event
	 * depending on whether biz existed, then copies both fields in.
	 */
	private int saveEdit(boolean isBackHint) {
		boolean isSuccess = true;
		String name = nameEdt.getText().toString();
		if (StringUtils.isBlank(name)) {
			isSuccess = false;
			if (isBackHint) {
				Toast.makeText(BizDetailActivity.this, getString(R.string.biz_detail_edit_name_empty), Toast.LENGTH_SHORT).show();
			}
		}else {
			String content = contentEdt.getText().toString();
			if (biz == null) {
				biz = new Business();
				biz.id = IDataManager.newObjectId;
				
				MobclickAgent.onEvent(BizDetailActivity.this, MyccConstants.eventBizAdd);
			}else {
				MobclickAgent.onEvent(BizDetailActivity.this, MyccConstants.eventBizModify);
			}
			biz.detail = content;
			biz.name = name;
			// The returned object replaces biz, so after a first save later saves count as
			// modifications and the result extra carries it.
			biz = MyccApplication.getDataManager().saveBizInfo(biz);
			isSuccess = true;
			
			isChangeNoSave = false;
			hasChanged = true;
		}
		return isSuccess?0:1;
	}

	/**
	 * The back action also ends up here. Pending edits are saved without a toast. If that fails, a
	 * non-cancelable dialog asks; Exit drops the pending edits and finishes, still returning an
	 * earlier save, and Cancel keeps the screen open.
	 */
	@Override
	public void finish() {
		if (isChangeNoSave) {
			int reesultCode = saveEdit(false);
			if (reesultCode != 0) {
				String tips;
				if (reesultCode == 1) {
					tips = getString(R.string.exit_without_save_by_business_name_warn);
				}else {
					tips = getString(R.string.exit_without_save_warn);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage(tips)
		               .setCancelable(false)
		               .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   // Clearing the flag first makes the nested finish skip the save
		                	   // attempt and go straight to returning any earlier save.
		                	   isChangeNoSave = false;
		                	   BizDetailActivity.this.finish();
		                   }
		               })
		               .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                   }
		               });
		        AlertDialog alert = builder.create();
		        alert.show();
		        
		        return;
			}
		}
		
		if (hasChanged) {
			Intent intent = new Intent();
			intent.putExtra(intentKeyBiz, biz);
			setResult(RESULT_OK, intent);
		}
		
	    super.finish();
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}

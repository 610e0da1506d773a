/*
 * Edits one note: the note arrives serialized in the intent, its text fills contentEdt, and each
 * edit is compared with the stored content to switch between view mode (send button, share dialog)
 * and edit mode (check button, save). A one-shot location request fills latLng and address from
 * its first result and then stops the client. isChange, isLocationChange and isEditModel are
 * shared by the text watcher, the location callback, the clear button and saveNote, which writes
 * through the data manager only while isChange is set. finish calls saveNote first, so pending
 * changes are saved whenever the screen closes through finish.
 */
package com.telnonor.mycc.ui.note;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.ui.wedget.MyccContentShareDialog;
import com.telnonor.appBase.utils.AndroidUtils;
import com.telnonor.appBase.utils.MLog;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Note;
import com.telnonor.mycc.resource.MyccParamManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NoteEditActivity extends MyccBaseActivity {

	/**
	 * Extras read in onCreate: a boolean that starts the screen in edit mode, and the serialized
	 * Note to show; no note means a new one is being written.
	 */
	public static final String intentKeyEditModel = "editModel";
	public static final String intentkeyNote = "note";

	/**
	 * Set when text or location differs from the stored note; saveNote writes only while it is
	 * true and then clears it.
	 */
	private boolean isChange = false;
	/**
	 * Keeps isChange true after a location change even if the text is typed back to the stored
	 * content.
	 */
	private boolean isLocationChange = false;
	private boolean isEditModel;
	private MyccContentShareDialog contentShareDialog;
	private TextView timeLabel;
	private TextView countLabel;
	private EditText contentEdt;
	private TextView locationLabel;
	private View locationClearView;
	/**
	 * Held as "lat,lng" text; null when no location is attached, and saveNote discards a new note
	 * whose content and latLng are both blank.
	 */
	private String latLng = null;
	private String address = null;
	/**
	 * True from start() until the first callback; location() ignores taps while it is set, and
	 * finish() stops the client only then.
	 */
	private boolean isLocating = false;
	private Note note;
	private SimpleDateFormat dateFormat;
	private LocationClient mLocationClient;
	private BDLocationListener mLocationListener;

	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_edit);

		Intent intent = getIntent();
		isEditModel = intent.getBooleanExtra(intentKeyEditModel, false);
		note = (Note) intent.getSerializableExtra(intentkeyNote);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The pattern starts with a four-digit year plus a one-character suffix, which
		// updateShowByEditModel strips for the current year.
		dateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm");
		contentShareDialog = (MyccContentShareDialog) findViewById(R.id.note_edit_content_opt);
		setTitleBackground(true, Color.parseColor("#857A6A"));
		setTitleName(getString(R.string.note));
		setTitleRight3ActionHide();
		// Hides the share dialog before finish, which also saves any pending change.
		setTitleLeftAction(R.drawable.back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentShareDialog.hideDialog();
				NoteEditActivity.this.finish();
			}
		});
		// Request code 0; the chosen template text comes back in onActivityResult.
		setTitleRight2Action(R.drawable.list, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoteEditActivity.this,
						NoteTemplateListActivity.class);
				startActivityForResult(intent, 0);
				contentShareDialog.hideDialog();
			}
		});

		timeLabel = (TextView) findViewById(R.id.note_edit_time);
		countLabel = (TextView) findViewById(R.id.note_edit_count);
		contentEdt = (EditText) findViewById(R.id.note_edit_content);
		contentEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			// Runs on every edit, including the setText in onCreate. Typing the stored content
			// back clears isChange and returns to view mode, unless the location was changed.
			// Without a stored note, any edit, even one back to empty, counts as a change.
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				boolean newEditModel = false;

				if (note != null && note.content != null) {
					if (note.content.equals(str) && !isLocationChange) {
						isChange = false;
						newEditModel = false;
					} else {
						isChange = true;
						newEditModel = true;
					}
				} else {
					isChange = true;
					newEditModel = true;
				}

				// String length counts UTF-16 units, so a character outside the Basic Multilingual
				// Plane counts as two.
				countLabel.setText("" + str.length());
				// The title action is rebound only when the mode flips, not on every keystroke.
				if (isEditModel != newEditModel) {
					isEditModel = newEditModel;

					updateShowByEditModel();
				}
			}
		});
		contentEdt.setClickable(true);
		contentEdt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// View mode removes focus from the editor, so a tap has to restore focus and
				// cursor and open the keyboard.
				contentEdt.setCursorVisible(true);
				contentEdt.setFocusableInTouchMode(true);
				contentEdt.setFocusable(true);
				inputMethodManager.showSoftInput(contentEdt, 0);
			}
		});

		// setText fires the watcher: when it matches a non-null stored content the screen switches
		// to view mode even if the intent asked for edit mode; a null content becomes empty text
		// and counts as a change, forcing edit mode.
		if (note != null) {
			contentEdt.setText(note.content);
		}

		// Needed because the watcher redraws only when the mode flips; a new note gets no setText,
		// so the title action and time label would otherwise stay unset.
		updateShowByEditModel();

		locationLabel = (TextView) findViewById(R.id.note_edit_address);
		locationClearView = findViewById(R.id.note_edit_address_close);
		locationLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				location();
			}
		});
		locationClearView.setClickable(true);
		// Clearing counts as a change and forces edit mode so the check button appears and the
		// removal can be saved.
		locationClearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				latLng = null;
				address = null;
				locationLabel.setText(null);
				locationLabel.setHint(getString(R.string.note_edit_location));
				locationLabel.setClickable(true);
				locationClearView.setVisibility(View.GONE);
				isChange = true;
				isLocationChange = true;
				isEditModel = true;
				updateShowByEditModel();
			}
		});

		// A stored location makes the label unclickable, so no new request starts until it is
		// cleared.
		if (note != null && StringUtils.isNotBlank(note.latlng)) {
			locationLabel.setText(note.address);
			locationLabel.setClickable(false);
			locationClearView.setVisibility(View.VISIBLE);

			latLng = note.latlng;
			address = note.address;
		} else {
			locationLabel.setHint(getString(R.string.note_edit_location));
			locationLabel.setClickable(true);
			locationClearView.setVisibility(View.GONE);
		}
	}

	/**
	 * In edit mode the right action saves and returns to view mode; in view mode it shares the
	 * text and the editor loses focus, so taps reach the click listener in onCreate.
	 */
	private void updateShowByEditModel() {
		if (isEditModel) {
			contentEdt.setCursorVisible(true);
			setTitleRightAction(R.drawable.check, new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveNote();

					isEditModel = false;
					updateShowByEditModel();
				}
			});
		} else {
			setTitleRightAction(R.drawable.send, new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
					contentShareDialog.showDialog(contentEdt.getText()
							.toString());
					MobclickAgent.onEvent(NoteEditActivity.this, MyccConstants.eventNoteShare);
				}
			});
			contentEdt.setCursorVisible(false);
			contentEdt.setFocusableInTouchMode(false);
			contentEdt.setFocusable(false);
		}

		// New notes show the current time, stored notes their modifyTime.
		long modifyTime = System.currentTimeMillis();
		if (note != null) {
			modifyTime = note.modifyTime;
		}
		Date date = new Date(modifyTime);
		String timeStr = dateFormat.format(date);
		String yearStr = String.valueOf(Calendar.getInstance().get(
				Calendar.YEAR));
		// For a time in the current year the first five characters (four year digits and the
		// suffix) are dropped, leaving month, day and time.
		if (timeStr.startsWith(yearStr)) {
			timeStr = timeStr.substring(5);
		}
		timeLabel.setText(timeStr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Template text is appended on a new line only when the editor already has non-whitespace
		// text; the append fires the text watcher, which marks the change.
		if (resultCode == RESULT_OK) {
			String tmp = data.getStringExtra(NoteTemplateListActivity.intentKeyNoteTemplateContent);
			if(tmp != null){
				String content = contentEdt.getText().toString();
				if(content.trim().length() > 0) contentEdt.append("\n");
				contentEdt.append(tmp);
				MobclickAgent.onEvent(NoteEditActivity.this, MyccConstants.eventNoteUseTemplate);
			}
		}
	}

	/**
	 * synchronized together with isLocating keeps one request running; the client and listener are
	 * built on the first call and reused afterwards.
	 */
	private synchronized void location() {
		if (!isLocating) {
			if (mLocationClient == null) {
				mLocationClient = new LocationClient(getApplicationContext());
				LocationClientOption locationOption = new LocationClientOption();
				locationOption.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
				locationOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
				locationOption.setScanSpan(15000);// 设置发起定位请求的间隔时间为15000ms
				locationOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
				locationOption.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
				mLocationClient.setLocOption(locationOption);

				// Handles only the first result: its finally block unregisters the listener, stops
				// the client and clears isLocating even if handling throws.
				mLocationListener = new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation location) {

						try {
							int type = location.getLocType();
							switch (type) {
							// 定位成功的结果类型
							case BDLocation.TypeNetWorkLocation:
							case BDLocation.TypeGpsLocation:
							case BDLocation.TypeCacheLocation: {
								StringBuilder sb = new StringBuilder();
								sb.append(location.getAddrStr()).append(", (")
										.append(location.getLatitude())
										.append(",")
										.append(location.getLongitude())
										.append(")");
								latLng = location.getLatitude() + ","
										+ location.getLongitude();
								address = location.getAddrStr();
								DisplayMetrics dm = getResources()
										.getDisplayMetrics();
								// Caps the label at the screen width minus 78 dp.
								locationLabel.setMaxWidth((int) (dm.widthPixels - AndroidUtils
										.dip2px(78.0F)));
								locationLabel.setText(address);
								locationLabel.setClickable(false);
								locationClearView.setVisibility(View.VISIBLE);
								break;
							}

							// On failure the label shows the failure hint and becomes clickable
							// again, so the user can retry.
							default:
								MLog.e("百度定位失败，类型-{}", type);
								locationLabel.setText(null);
								locationLabel
										.setHint(getString(R.string.note_edit_location_failure));
								locationLabel.setClickable(true);
								locationClearView.setVisibility(View.GONE);
								break;
							}
							// Success and failure both mark a location change and enter edit mode;
							// on failure latLng and address keep their earlier values.
							isChange = true;
							isLocationChange = true;
							isEditModel = true;
							updateShowByEditModel();
						} finally {
							mLocationClient
									.unRegisterLocationListener(mLocationListener);
							mLocationClient.stop();
							isLocating = false;
						}
					}
				};
				isLocating = false;
			}

			// Registration is repeated on each call because the callback unregisters the listener
			// after every result.
			mLocationClient.registerLocationListener(mLocationListener);
			mLocationClient.start();
			isLocating = true;

			locationLabel.setHint(getString(R.string.note_edit_locating));
		}
	}

	/**
	 * 如果发生更改，保存笔记；若新建笔记为空，返回1；否则返回0
	 */
	private int saveNote() {
		// Flags are cleared before the blank check, so an empty new note is dropped and nothing
		// more is saved until another edit.
		if (isChange) {
			isChange = false;
			isLocationChange = false;
			String content = contentEdt.getText().toString();

			if (note == null) {
				if (StringUtils.isBlank(content) && StringUtils.isBlank(latLng)) {
					return 1;
				}

				note = new Note();
				note.createTime = System.currentTimeMillis();
				MobclickAgent.onEvent(NoteEditActivity.this, MyccConstants.eventNoteAdd);
			} else {
				MobclickAgent.onEvent(NoteEditActivity.this, MyccConstants.eventNoteModify);
			}

			note.address = address;
			note.latlng = latLng;
			note.modifyTime = System.currentTimeMillis();
			note.content = content;

			MyccApplication.getDataManager().saveNote(note);
			MyccParamManager.reBuildRecordDistance();

			// RESULT_OK tells the caller that a note was written.
			setResult(RESULT_OK);
			inputMethodManager.hideSoftInputFromWindow(contentEdt
					.getWindowToken(), 0);
		}

		return 0;
	}

	@Override
	public void finish() {
		saveNote();
		// Stops a request still in progress so its listener gets no result after the activity is
		// finished.
		if (isLocating) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
		}

		super.finish();
	}
}

/*
 * Shows one contact for viewing or editing, or a blank form for adding one, depending on whether
 * the intent carries a customer id. An existing record is loaded on a worker thread and copied
 * into nine edit fields and the head icon. One shared text watcher compares the fields with the
 * loaded Customer after every edit. It sets isChangeNoSave and switches the title bar's right
 * button between save and edit. saveEdit writes through the data manager and passes only newly
 * added phone numbers to ReadCstRecordForMobileHandler. finish() saves pending changes without
 * asking, and reports RESULT_OK once any save has succeeded.
 */
package com.telnonor.mycc.ui.cst;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.ui.wedget.RoundImageView;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.resource.AppImageResource;
import com.telnonor.mycc.resource.ReadCstRecordForMobileHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 联系人详情
 */
public class CustomerDetailActivity extends MyccBaseActivity {

	// Intent中客户ID的键
	public final static String intentKeyCustomerId = "cstId";

	/**
	 * Null while adding a contact until the first successful save; otherwise set by the loading
	 * thread, then replaced by the object saveCstInfo returns.
	 */
	private Customer customer;
	private RoundImageView iconBtn;
	private EditText nameEdt;
	private EditText companyEdt;
	private EditText dutyEdt;
	private EditText phoneEdt;
	private EditText qqEdit;
	private EditText nativePlaceEdit;
	private EditText wechatEdt;
	private EditText weiboEdt;
	private EditText remarkEdit;
	/**
	 * Icon type and path currently chosen in this screen; they reach customer only inside
	 * saveEdit, so choosing an icon alone does not change the stored record.
	 */
	private int iconType;
	private String iconPath;
	/**
	 * True while the fields or icon differ from what is stored; finish() reads it to decide
	 * whether to save before closing.
	 */
	private boolean isChangeNoSave;
	/**
	 * Set after any successful save and never cleared, so finish() reports RESULT_OK even if later
	 * edits were abandoned.
	 */
	private boolean hasChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cst_detail);
		setTitleBackground(true);
		// 添加返回按钮
		setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRight2ActionHide();
		setTitleRight3ActionHide();
		iconBtn = (RoundImageView) this.findViewById(R.id.cst_detail_head);
		iconBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent selectIconIntent = new Intent(
						CustomerDetailActivity.this, SelectIconActivity.class);
				// 判断是否存在已选择过的图标类型
				selectIconIntent.putExtra(SelectIconActivity.intentKeySelectedType, iconType);
				// A path is sent only once one exists, so for a new contact the selector receives
				// only the iconTypeDefault set in onCreate.
				if (iconPath != null) {
					selectIconIntent.putExtra(SelectIconActivity.intentKeySelectedPath, iconPath);
				}
				// Request code 0 is not examined in onActivityResult, which treats every RESULT_OK
				// as an icon choice.
				startActivityForResult(selectIconIntent, 0);
			}
		});
		// edit 监听器
		TextWatcher tw = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 判断是否更改了
				String cstName = nameEdt.getText().toString();
				String cstCompany = companyEdt.getText().toString();
				String cstDuty = dutyEdt.getText().toString();
				String cstPhone = phoneEdt.getText().toString();
				String cstQQ = qqEdit.getText().toString();
				String cstWeibo = weiboEdt.getText().toString();
				String cstWechat = wechatEdt.getText().toString();
				String nativePlace = nativePlaceEdit.getText().toString();
				String cstRemark = remarkEdit.getText().toString();
				// For a new contact, any non-blank field counts as an unsaved change. For an
				// existing one, every field must equal its stored value, a null stored value
				// counting as empty. Typing the original values back returns to detail state.
				if (customer == null) {// 新添联系人
					if (StringUtils.isNotBlank(cstName)
							|| StringUtils.isNotBlank(cstCompany)
							|| StringUtils.isNotBlank(cstDuty)
							|| StringUtils.isNotBlank(cstPhone)
							|| StringUtils.isNotBlank(cstQQ)
							|| StringUtils.isNotBlank(cstWeibo)
							|| StringUtils.isNotBlank(cstWechat)
							|| StringUtils.isNotBlank(nativePlace)
							|| StringUtils.isNotBlank(cstRemark)) {
						isChangeNoSave = true;
						toEditState();
					} else {
						isChangeNoSave = false;
					}
				} else { // 已有联系人
					if (cstName.equals(customer.name)
							&& cstCompany.equals(customer.company != null ? customer.company : "")
							&& cstDuty.equals(customer.duty != null ? customer.duty : "")
							&& cstPhone.equals(customer.phone != null ? customer.phone : "")
							&& cstQQ.equals(customer.qq != null ? customer.qq : "")
							&& cstWeibo.equals(customer.weibo != null ? customer.weibo : "")
							&& cstWechat.equals(customer.wechat != null ? customer.wechat : "")
							&& nativePlace.equals(customer.nativePlace != null ? customer.nativePlace : "")
							&& cstRemark.equals(customer.remark != null ? customer.remark : "")) {
						isChangeNoSave = false;
						// 已经改回来了
						toDetailState();
					} else {
						isChangeNoSave = true;
						toEditState();
					}
				}
			}
		};
		nameEdt = (EditText) findViewById(R.id.cst_detail_name);
		companyEdt = (EditText) findViewById(R.id.cst_detail_company);
		dutyEdt = (EditText) findViewById(R.id.cst_detail_duty);
		phoneEdt = (EditText) findViewById(R.id.cst_detail_phone);
		qqEdit = (EditText) findViewById(R.id.cst_detail_qq);
		wechatEdt = (EditText) findViewById(R.id.cst_detail_wechat);
		weiboEdt = (EditText) findViewById(R.id.cst_detail_weibo);
		nativePlaceEdit = (EditText) findViewById(R.id.cst_detail_native_place);
		remarkEdit = (EditText) findViewById(R.id.cst_detail_remark);
		nameEdt.addTextChangedListener(tw);
		companyEdt.addTextChangedListener(tw);
		dutyEdt.addTextChangedListener(tw);
		phoneEdt.addTextChangedListener(tw);
		qqEdit.addTextChangedListener(tw);
		wechatEdt.addTextChangedListener(tw);
		weiboEdt.addTextChangedListener(tw);
		nativePlaceEdit.addTextChangedListener(tw);
		remarkEdit.addTextChangedListener(tw);
		// 初始化状态
		isChangeNoSave = false;
		hasChanged = false;
		// 判断是详情还是编辑
		long cstId = getIntent().getLongExtra(intentKeyCustomerId, -1);
		if (cstId != -1) {
			// Loading is asynchronous, so toDetailState below runs before the fields are filled.
			// Each setText then re-runs the watcher. Fields still empty differ from the record,
			// which briefly selects edit state. After the last field (remark) is set, all match
			// and detail state returns.
			loadCustomerInfo(cstId);
			// 获取数据后转到详情
			toDetailState();
		} else {
			// 新添加Head Icon Id
			iconType = Customer.iconTypeDefault;
			// 设置Title
			setTitleName(getString(R.string.cst_new));
			// 转到添加页面
			toEditState();
		}
	}

	// 载入联系人信息
	private void loadCustomerInfo(final long cstId) {
		String pgTitle = getString(R.string.loading_data_title);
		String pgMsg = getString(R.string.cst_detail_loading_data_detail);
		final ProgressDialog progress = ProgressDialog.show(this, pgTitle,
				pgMsg);
		progress.show();
		// The customer is loaded off the main thread and shown on it. The progress dialog is
		// dismissed in finally, so it closes even if getCstInfo throws.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// customer is assigned on the worker thread before the UI runnable is posted,
					// so the watcher already sees it when the fields are filled.
					customer = MyccApplication.getDataManager().getCstInfo(
							cstId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nameEdt.setText(customer.name);
							companyEdt.setText(customer.company);
							dutyEdt.setText(customer.duty);
							phoneEdt.setText(customer.phone);
							qqEdit.setText(customer.qq);
							wechatEdt.setText(customer.wechat);
							weiboEdt.setText(customer.weibo);
							nativePlaceEdit.setText(customer.nativePlace);
							remarkEdit.setText(customer.remark);
							// The stored icon is copied into the screen's fields so that a later
							// save without a new choice keeps the same icon.
							iconType = customer.iconType;
							iconPath = customer.iconPath;
							// Only the drawable icon type is drawn; for the file type the view
							// keeps its layout image.
							if (customer.iconType == Customer.iconTypeDrawable) {
								iconBtn.setImageResource(AppImageResource
										.getHeadIconResourceId(customer.iconPath,
												CustomerDetailActivity.this));
							} else if (customer.iconType == Customer.iconTypeFile) {
								// TODO:对本地图片的处理
							}
							// 设置输入法的状态
							getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
					});
				} finally {
					// 关闭进度框
					progress.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		}.start();
	}

	// 添加进入编辑状态
	private void toEditState() {
		// 对标题栏目的控制
		setTitleRightAction(R.drawable.check, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存联系人信息
				int result = saveEdit(true);
				// A non-zero result means the name was blank; the toast has been shown and the
				// form stays in edit state.
				if (result == 0) {
					// 保存成功就转到详情页面
					toDetailState();
				}
			}
		});
	}

	// 切换到只读
	private void toDetailState() {
		// 隐藏输入键盘
		closeSoftKeyboard();
		// 设置标题
		setTitleName(getString(R.string.cst_detail));
		// 编辑
		setTitleRightAction(R.drawable.edit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toEditState();
			}
		});
	}

	// 做软键盘隐藏
	private void closeSoftKeyboard() {
		// The same hide call is repeated for each field's window token, so it does not depend on
		// which field has focus.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameEdt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(companyEdt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(dutyEdt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(phoneEdt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(qqEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(wechatEdt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(weiboEdt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(nativePlaceEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(remarkEdit.getWindowToken(), 0);
	}

	/**
	 * 保存保存修改到数据库
	 * 
	 * @return 0-保存成功 1-没有填写联系人姓名，错误
	 */
	private int saveEdit(boolean toastHint) {
		int result = 0;
		// 获取数据
		String cstName = nameEdt.getText().toString();
		if (StringUtils.isBlank(cstName)) {
			if (toastHint) {
				Toast.makeText(CustomerDetailActivity.this,
						getString(R.string.cst_detail_edit_name_empty),
						Toast.LENGTH_SHORT).show();
			}
			result = 1;
		} else {
			String cstCompany = companyEdt.getText().toString();
			String cstDuty = dutyEdt.getText().toString();
			String cstPhone = phoneEdt.getText().toString();
			String cstQQ = qqEdit.getText().toString();
			String cstWeibo = weiboEdt.getText().toString();
			String cstWechat = wechatEdt.getText().toString();
			String nativePlace = nativePlaceEdit.getText().toString();
			String cstRemark = remarkEdit.getText().toString();

			if (customer == null) {
				// A new contact gets IDataManager.newObjectId as its id; the object returned by
				// saveCstInfo below replaces this one.
				customer = new Customer();
				// 原本进入详情状态时，customer数据对象就已经被初始化了
				customer.id = IDataManager.newObjectId;
				MobclickAgent.onEvent(CustomerDetailActivity.this, MyccConstants.eventCstAdd);
			} else {
				MobclickAgent.onEvent(CustomerDetailActivity.this, MyccConstants.eventCstModify);
			}
			// The old phone string must be captured before it is overwritten, because the
			// new-number check below compares against it.
			String oldPhoneStr = customer.phone;
			customer.name = cstName;
			customer.company = cstCompany;
			customer.duty = cstDuty;
			customer.phone = cstPhone;
			customer.qq = cstQQ;
			customer.weibo = cstWeibo;
			customer.wechat = cstWechat;
			customer.nativePlace = nativePlace;
			customer.remark = cstRemark;
			customer.iconType = iconType;
			customer.iconPath = iconPath;
			// From here on, customer is the object the data manager returned, so customer.id and
			// customer.phone come from the saved record.
			customer = MyccApplication.getDataManager().saveCstInfo(customer);
			// Example: the old value "123，456" becomes "123","456". The new value "456, 789"
			// becomes "456","789" after trimming. Removing the old numbers leaves ["789"] to be
			// read. A new contact has no old value, so every non-empty number is passed.
			if (customer.phone != null && !customer.phone.equals(oldPhoneStr)) {
				// 去除原有电话，不过当前电话里包含的，就说明当前新添加的电话
				String[] oldPhones = null;
				if (oldPhoneStr != null) {
					// 注意中文逗号分割
					oldPhoneStr = oldPhoneStr.replace("，", ",");
					oldPhones = oldPhoneStr.split(",");
				}
				ArrayList<String> phoneList = new ArrayList<String>();
				String newPhoneStr = customer.phone.replace("，", ",");
				String[] newPhones = newPhoneStr.split(",");
				for (String newPhone : newPhones) {
					// Empty pieces, such as those from a trailing comma or a blank phone field,
					// are skipped, so an empty phone field yields an empty list and no read.
					if (newPhone.trim().length() != 0) {
						phoneList.add(newPhone.trim());
					}
				}
				if (oldPhones != null) {
					for (String oldPhone : oldPhones) {
						oldPhone = oldPhone.trim();
						if (phoneList.contains(oldPhone)) {
							// remove(Object) drops only the first match, so a number typed twice
							// in the new value stays in the list once.
							phoneList.remove(oldPhone);
						}
					}
				}
				if (phoneList.size() > 0) {
					ReadCstRecordForMobileHandler.read(
							CustomerDetailActivity.this, customer.id, phoneList);
				}
			}
			// 已经保存
			isChangeNoSave = false;
			hasChanged = true;
		}
		return result;
	}

	@Override
	public void finish() {
		if (isChangeNoSave) {// 数据未保存
			// The save runs without a toast, because the dialog below gives the reason instead.
			int result = saveEdit(false);
			if (result != 0) {
				String info;
				if (result == 1) {
					info = getString(R.string.exit_without_save_by_customer_name_warn);
				} else {
					info = getString(R.string.exit_without_save_warn);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(info)
						.setCancelable(false)
						.setPositiveButton(getString(R.string.exit),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// This calls the base finish directly, so no result is set
										// here, even if an earlier save set hasChanged.
										CustomerDetailActivity.super.finish();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// Cancel leaves isChangeNoSave true, so the next finish()
										// attempt asks again.
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				return;
			}
		}
		// The returned intent has no extras; RESULT_OK alone tells the caller that something was
		// saved.
		if (hasChanged) {
			Intent result = new Intent();
			setResult(RESULT_OK, result);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// This local shadows the field and is copied into it only when the path really
			// changed; if the type extra is missing, iconTypeDefault is used.
			int iconType = data.getIntExtra(SelectIconActivity.intentKeySelectedType, Customer.iconTypeDefault);
			String selectedPath = data.getStringExtra(SelectIconActivity.intentKeySelectedPath);
			// Only a non-null path that differs from the current one counts as a change. Only
			// iconTypeDrawable is drawn here; other types are just stored and saved.
			if (selectedPath != null && !selectedPath.equals(iconPath)) {
				this.iconType = iconType;
				this.iconPath = selectedPath;
				if (iconType == Customer.iconTypeDrawable) {
					iconBtn.setImageResource(AppImageResource
							.getHeadIconResourceId(iconPath, this));
				}
				isChangeNoSave = true;
				// Choosing a new icon makes the form unsaved even if no text changed.
				toEditState();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session calls are paired here and in onPause, so each visible period is
		// counted.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

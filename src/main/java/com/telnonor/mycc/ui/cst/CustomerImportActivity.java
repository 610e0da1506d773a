/*
 * Shows the device's phone contacts as a pinyin-sorted list, lets the user pick some, and saves
 * the picks as customers. loadData reads the contacts and the existing contact-id-to-customer map
 * on a worker thread, then a main-thread Handler fills the adapter and preselects contacts whose
 * id is already in that map. selectedContactMap, keyed by contact id, is shared by the row clicks,
 * the select-all toggle, row rendering, the title count and the submit worker. On submit, a
 * background thread builds Customer objects, saves them, and hands new or changed phone numbers to
 * ReadCstRecordForMobileHandler.read. It then posts the count back so the screen can close.
 */
package com.telnonor.mycc.ui.cst;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.ui.wedget.MyListIndexView;
import com.telnonor.appBase.ui.wedget.MyListIndexView.MyListIndexViewListener;
import com.telnonor.appBase.utils.MLog;
import com.telnonor.appBase.utils.MobileContactUtils;
import com.telnonor.appBase.utils.MobileContactUtils.Contact;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.resource.ReadCstRecordForMobileHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class CustomerImportActivity extends MyccBaseActivity {

	private ImageView selectAllImg;
	private TextView selectAllLabel;
	private String title;

	/**
	 * Contacts the user has ticked, keyed by contact id; a row is drawn as checked exactly when
	 * its id is a key here. Putting the same id twice just overwrites.
	 */
	private final HashMap<Long, Contact> selectedContactMap = new HashMap<Long, Contact>();
	/**
	 * Customers already linked to a contact id, copied in once by loadData's handler; it drives
	 * each row's warning icon and the phone comparison on submit.
	 */
	private final HashMap<Long, Customer> existContactMap = new HashMap<Long, Customer>();

	private ListView listView;
	private MyListIndexView indexView;
	private ListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_csts_import);
		setTitleBackground(true);

		setTitleLeftAction(R.drawable.back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Kept apart from the shown title because refreshViewShow rebuilds the title as this text
		// plus the selected count each time.
		title = getString(R.string.customer_import_simple);
		setTitleName(getString(R.string.customer_import_simple));

		setTitleRight2ActionHide();
		setTitleRight3ActionHide();
		setTitleRightActionHide();

		selectAllLabel = (TextView) findViewById(R.id.csts_import_select_all_label);
		selectAllImg = (ImageView) findViewById(R.id.csts_import_select_all_icon);
		findViewById(R.id.csts_import_select_all).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles by comparing counts: with 10 contacts listed and 7 selected, all
						// 10 are added; clicking again with 10 of 10 selected clears them all.
						if (selectedContactMap.size() == listAdapter.getList()
								.size()) {
							selectedContactMap.clear();
						} else {
							ArrayList<Contact> list = listAdapter.getList();
							for (Contact contact : list) {
								selectedContactMap.put(contact.id, contact);
							}
						}
						// Redraws the row checkmarks; refreshViewShow then updates the toggle
						// label, icon and title count.
						listAdapter.notifyDataSetChanged();

						refreshViewShow();
					}
				});

		indexView = (MyListIndexView) findViewById(R.id.csts_import_list_index);
		indexView
				.setIndexListener(new MyListIndexViewListener() {
					@Override
					public void indexChange(String index) {
						// Scans for the first contact whose full pinyin starts with the chosen
						// letter; since the list is sorted by pinyin, that is the top of the
						// letter's group. If nothing matches, the list does not move.
						ArrayList<Contact> contactList = listAdapter.getList();
						int size = contactList.size();
						for (int i = 0; i < size; i++) {
							Contact contact = contactList.get(i);
							if (contact.nameFullPinying.startsWith(index)) {
								listView.setSelection(i);
								break;
							}
						}
					}

					@Override
					public void indexScrollEnd() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
							}
						}, 500);
					}
				});

		listView = (ListView) findViewById(R.id.csts_import_list);
		listAdapter = new ListAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes straight into the adapter's list, and one click flips that
				// contact's presence in selectedContactMap.
				Contact contact = listAdapter.getList().get(position);
				if (selectedContactMap.get(contact.id) == null) {
					selectedContactMap.put(contact.id, contact);
				} else {
					selectedContactMap.remove(contact.id);
				}

				listAdapter.notifyDataSetChanged();

				refreshViewShow();
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The empty-list guard keeps get(firstVisibleItem) from running with nothing
				// loaded, and the blank check keeps substring(0, 1) off an empty string.
				if (listAdapter.getList() != null
						&& listAdapter.getList().size() != 0) {
					Contact contact = listAdapter.getList().get(
							firstVisibleItem);
					String pinyin = contact.nameFullPinying;
					if (StringUtils.isNotBlank(pinyin)) {
						String index = pinyin.substring(0, 1).toUpperCase();
						indexView.notifyIndexNeedChange(index);
					}
				}
			}
		});

		findViewById(R.id.csts_import_submit).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// With nothing selected, submit closes the screen without setting a
						// result.
						if (selectedContactMap.size() == 0) {
							CustomerImportActivity.this.finish();
						} else {
							final ProgressDialog progress = ProgressDialog
									.show(CustomerImportActivity.this, null,
											null);
							progress.show();
							// Built inside the click callback, so it is bound to the main thread
							// and handleMessage can touch the UI. msg.what carries the number of
							// customers built; RESULT_OK is set even when that is 0, but the toast
							// appears only when it is positive.
							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									progress.dismiss();

									setResult(RESULT_OK);
									
									int count = msg.what;
									if (count > 0) {
										String str = getString(R.string.import_success);
										str = String.format(str, count);
										Toast.makeText(
												CustomerImportActivity.this,
												str, Toast.LENGTH_SHORT).show();
									}
									CustomerImportActivity.this.finish();
								}
							};
							
							new Thread() {
								public void run() {
									// Declared outside the try so the finally block can report its
									// size; the handler then always gets a message, closes the
									// dialog and ends the screen, even if saving throws.
									ArrayList<Customer> cstList = new ArrayList<Customer>();
									try {
										Set<Long> keySet = selectedContactMap
												.keySet();
										for (Long key : keySet) {
											Contact contact = selectedContactMap
													.get(key);

											// Contacts with a blank name are logged and skipped,
											// so they are not counted in the final total.
											if (StringUtils
													.isBlank(contact.name)) {
												MLog.w("联系人名称为空无法导入:{}",
														contact);
												continue;
											}

											Customer cst = new Customer();
											cst.name = contact.name;
											cst.company = contact.company;
											cst.duty = contact.job;
											cst.contactId = contact.id;

											// Each phone gets a leading comma and the first
											// character is then dropped: [a, b] becomes ",a,b" and
											// then "a,b". Emails below are joined the same way.
											if (contact.phoneList != null
													&& contact.phoneList.size() > 0) {
												StringBuilder sb = new StringBuilder();
												for (String phone : contact.phoneList) {
													sb.append(",").append(phone);
												}
												cst.phone = sb.substring(1);
											}
											if (contact.emailList != null
													&& contact.emailList.size() > 0) {
												StringBuilder sb = new StringBuilder();
												for (String email : contact.emailList) {
													sb.append(",").append(email);
												}
												cst.email = sb.substring(1);
											}

											// Addresses are joined with ";" in work, home, other
											// order, and blank ones are skipped; if all three are
											// blank, address stays unset.
											StringBuilder sb = new StringBuilder();
											if (StringUtils
													.isNotBlank(contact.workAddress)) {
												sb.append(";")
														.append(contact.workAddress);
											}

											if (StringUtils
													.isNotBlank(contact.homeAddress)) {
												sb.append(";")
														.append(contact.homeAddress);
											}

											if (StringUtils
													.isNotBlank(contact.otherAddress)) {
												sb.append(";")
														.append(contact.otherAddress);
											}

											if (sb.length() > 0) {
												cst.address = sb.substring(1);
											}
											cstList.add(cst);
										}

										// Every built customer is saved in one call before the
										// comparison against earlier imports.
										MyccApplication.getDataManager()
												.saveCstInfos(cstList);

										// Collects customers whose call records are to be read:
										// brand-new contacts in full, and already-imported ones
										// only when they bring phone numbers not on the old
										// record.
										ArrayList<Customer> needUpdateRecordCstList = new ArrayList<Customer>();
										for (Customer cst : cstList) {
											Customer oldCst = existContactMap
													.get(cst.contactId);
											if (oldCst == null) {
												needUpdateRecordCstList
														.add(cst);
											} else {
												// Trace: old "111,222" and new "222,333" give [222,
												// 333]; removing 111 and 222 leaves [333], so
												// cst.phone becomes "333" and cst is queued. If
												// every new number was already present, the list
												// empties and nothing is queued; a blank or
												// unchanged phone string is never queued.
												if (!StringUtils
														.isBlank(cst.phone)
														&& !cst.phone
																.equals(oldCst.phone)) {

													String oldPhoneStr = oldCst.phone;
													String[] oldPhones = null;
													if (oldPhoneStr != null) {
														oldPhones = oldPhoneStr
																.split(",");
													}

													ArrayList<String> phoneList = new ArrayList<String>();
													String[] phones = cst.phone
															.split(",");
													for (String phone : phones) {
														phoneList.add(phone);
													}

													if (oldPhones != null) {
														for (String oldPhone : oldPhones) {
															phoneList.remove(oldPhone);
														}
													}

													if (phoneList.size() > 0) {
														StringBuilder sb = new StringBuilder();
														for (String phone : phoneList) {
															sb.append(",")
																	.append(phone);
														}

														cst.phone = sb
																.substring(1);

														needUpdateRecordCstList
																.add(cst);
													}
												}
											}
										}

										// Runs on this worker thread, with the activity as
										// context, after the save has finished.
										ReadCstRecordForMobileHandler.read(
												CustomerImportActivity.this,
												needUpdateRecordCstList);
									} finally {
										handler.sendEmptyMessage(cstList.size());
									}
								}
							}.start();
						}
					}
				});

		loadData();
	}

	/**
	 * Also runs when both counts are zero, so an empty list shows the "cancel select all" state.
	 */
	private void refreshViewShow() {
		// 刷新全选是按钮
		if (selectedContactMap.size() == listAdapter.getList().size()) {
			selectAllLabel.setText(R.string.cancel_select_all);
			selectAllImg.setImageResource(R.drawable.import_selected_all);
		} else {
			selectAllLabel.setText(R.string.select_all);
			selectAllImg.setImageResource(R.drawable.import_unselected_all);
		}

		// The select_count format is filled with the number of selected contacts and appended to
		// the stored title.
		String countStr = String.format(
				getString(R.string.select_count), selectedContactMap.size());
		setTitleName(title + countStr);
	}

	/**
	 * Shows a progress dialog, reads and sorts contacts off the main thread, then posts the list
	 * and the existing-customer map together in one Message to a main-thread Handler.
	 */
	private void loadData() {
		String pgTitle = getString(R.string.loading_data_title);
		String pgMsg = getString(R.string.loading_data);
		final ProgressDialog progress = ProgressDialog.show(this, pgTitle,
				pgMsg);
		progress.show();

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// The array order matches the worker's: index 0 is the sorted contact list and
				// index 1 is the contact-id-to-customer map.
				Object[] datas = (Object[]) msg.obj;
				@SuppressWarnings("unchecked")
				ArrayList<Contact> contactList = (ArrayList<Contact>) datas[0];
				@SuppressWarnings("unchecked")
				HashMap<Long, Customer> existContactMap = (HashMap<Long, Customer>) datas[1];

				// Contacts already linked to a customer start out selected; the map is copied into
				// the field only when it is non-empty.
				if (existContactMap != null && existContactMap.size() > 0) {
					if (contactList != null && contactList.size() > 0) {
						for (Contact contact : contactList) {
							if (existContactMap.get(contact.id) != null) {
								selectedContactMap.put(contact.id, contact);
							}
						}
					}
					CustomerImportActivity.this.existContactMap
							.putAll(existContactMap);
				}

				// Loads the list even when no customers exist yet, then syncs the select-all
				// toggle and the title count.
				listAdapter.updateContacts(contactList);

				refreshViewShow();
			}
		};

		new Thread() {
			@Override
			public void run() {
				// Gives this worker thread a looper, so code on it that needs one, such as
				// creating a Handler, can run. The looper is quit in the finally block, so
				// Looper.loop() returns at once and the thread ends.
				Looper.prepare();
				try {
					@SuppressWarnings("ConstantConditions")
					ArrayList<Contact> contactList = MobileContactUtils
							.readAllContacts(CustomerImportActivity.this);
					HashMap<Long, Customer> contactIdMap = MyccApplication
							.getDataManager().getCstMobileContactIds();

					// The array holds a reference to contactList, so the sort below still reaches
					// the handler in sorted order.
					Object[] data = new Object[] { contactList, contactIdMap };
					// 排序
					Collections.sort(contactList, new Comparator<Contact>() {
						@SuppressWarnings("ConstantConditions")
						@Override
						public int compare(Contact lhs, Contact rhs) {
							// Names whose pinyin starts with "#" sort after all others; each group
							// sorts by plain string order of nameFullPinying.
							return rhs.nameFullPinying.startsWith("#") && !lhs.nameFullPinying.startsWith("#") ? -1
									: lhs.nameFullPinying.startsWith("#") && !rhs.nameFullPinying.startsWith("#") ? 1
											: lhs.nameFullPinying
													.compareTo(rhs.nameFullPinying);
						}
					});

					// Message.obtain takes a message from the shared pool rather than allocating a
					// new one.
					Message msg = Message.obtain();
					msg.obj = data;
					handler.sendMessage(msg);
				} finally {
					// Runs from the worker thread in finally, so the dialog closes even if reading
					// fails; in that case no message is sent and the list stays empty.
					progress.dismiss();
					Looper.myLooper().quit();
					// must be last
					Looper.loop();
				}
			}
		}.start();
	}

	/**
	 * Keeps its own copy of the contacts, but each row reads the activity's selection and
	 * existing-customer maps, so any change to those maps needs notifyDataSetChanged.
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private final ArrayList<Contact> contactList = new ArrayList<Contact>();

		/**
		 * 构造函数
		 * 
		 * @param context
		 *            上下文
		 */
		public ListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Clears first, so a null or empty argument leaves an empty list.
		 */
		public void updateContacts(ArrayList<Contact> contactList) {
			this.contactList.clear();
			if (contactList != null && contactList.size() > 0) {
				this.contactList.addAll(contactList);
			}

			notifyDataSetChanged();
		}

		/**
		 * Returns the live list; the click, scroll and index handlers index into it by the same
		 * positions the ListView uses.
		 */
		public ArrayList<Contact> getList() {
			return contactList;
		}

		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactList.get(position);
		}

		/**
		 * The id is the row position, not the contact id, so every map lookup uses contact.id read
		 * from the list.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// The first inflation caches the child views in the tag, and recycled rows reuse them.
			// Every field is set again below because a recycled row still shows its last contact.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = layoutInflater.inflate(
						R.layout.list_item_csts_import, null);
				holder.logo = (ImageView) convertView
						.findViewById(R.id.select_csts_import_item_logo);
				holder.detail = (TextView) convertView
						.findViewById(R.id.select_csts_import_item_detail);
				holder.title = (TextView) convertView
						.findViewById(R.id.select_csts_import_item_title);
				holder.selectedImg = (ImageView) convertView
						.findViewById(R.id.select_csts_import_item_selected);

				holder.importWarn = convertView
						.findViewById(R.id.select_csts_import_warn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Contact contact = contactList.get(position);
			holder.logo.setImageResource(R.drawable.cst_default);
			holder.title.setText(contact.name);
			// A null company shows as empty text rather than a leftover value from a recycled row.
			holder.detail.setText(contact.company != null ? contact.company : "");
			if (selectedContactMap.get(contact.id) != null) {
				holder.selectedImg.setImageResource(R.drawable.import_selected);
			} else {
				holder.selectedImg
						.setImageResource(R.drawable.import_unselected);
			}

			// The warning appears for contacts already linked to a customer, which are also the
			// ones preselected by loadData.
			if (existContactMap.get(contact.id) != null) {
				holder.importWarn.setVisibility(View.VISIBLE);
			} else {
				holder.importWarn.setVisibility(View.GONE);
			}

			return convertView;
		}

		private final class ViewHolder {
			public ImageView logo;
			public TextView title;
			public TextView detail;
			public ImageView selectedImg;
			public View importWarn;
		}

	}
}

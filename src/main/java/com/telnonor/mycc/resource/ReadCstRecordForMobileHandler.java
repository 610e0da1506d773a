/*
 * Copies the phone's call log and SMS history into contact records of type Record.typeCst, each
 * linked to a customer id and carrying a text line such as a call's duration or a message body.
 * The single-argument overload runs on a background thread and passes the saved lastCallLogTime
 * and lastSmsTime watermarks to the readers as start times. It then inserts the records and moves
 * both watermarks forward, and the static isReading flag turns away a call made while a run is
 * underway. The customer-list overload (synchronous) and the single-customer overload (background
 * thread) read with 0 and keep only entries at or before those watermarks. They drop any entry
 * whose text and createTime equal an existing record's. Each run collects every new record first
 * and writes them with one insertRecords call at the end.
 */
package com.telnonor.mycc.resource;

import android.content.Context;
import android.provider.CallLog.Calls;

import com.telnonor.appBase.utils.MLog;
import com.telnonor.appBase.utils.MobileCallLogUtils;
import com.telnonor.appBase.utils.MobileCallLogUtils.MCallLog;
import com.telnonor.appBase.utils.MobileSmsUtils;
import com.telnonor.appBase.utils.MobileSmsUtils.MSms;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.bean.Record;

import java.util.ArrayList;

public class ReadCstRecordForMobileHandler {
	/**
	 * Set by the single-argument read before its thread starts and cleared in that thread's
	 * finally block, so a second call made during a run returns without importing. The other two
	 * overloads ignore it.
	 */
	private static boolean isReading = false;

	/**
	 * Fills in history for the given customers from entries the watermark-driven import has
	 * already passed. The loop runs on the caller's thread. Entries later than the saved watermark
	 * are left to the single-argument read. With no saved watermark, endTime stays 0, so only
	 * entries with time at or below 0 pass. Any exception, including a malformed stored watermark
	 * in parseLong, is logged and nothing is inserted, because the insert is the last step.
	 */
	public static void read(final Context context, ArrayList<Customer> cstList) {
		if (cstList == null || cstList.size() == 0) {
			return;
		}
		try {
			ArrayList<Record> newRecordList = new ArrayList<Record>();
			ArrayList<Long> idList = new ArrayList<Long>();
			for (Customer cst : cstList) {
				idList.add(cst.id);
			}
			ArrayList<Record> oldRecordList = MyccApplication.getDataManager()
					.getRecords(idList, Record.typeCst);
			// Existing Record.typeCst records of these customers. A new record counts as a duplicate
			// when its text and createTime both equal one of these.
			if (oldRecordList == null) {
				oldRecordList = new ArrayList<Record>();
			}

			String lastTimeStr = MyccParamManager
					.getParameter(appParamLastCallLogTime);
			long endTime = 0;
			if (StringUtils.isNotBlank(lastTimeStr)) {
				endTime = Long.parseLong(lastTimeStr);
			}
			// The 0 here fills the same parameter that the single-argument read fills with its
			// saved watermark. Filtering against endTime is done below.
			ArrayList<MCallLog> callLogList = MobileCallLogUtils
					.readCallLogForMobile(context, 0);
			if (callLogList != null && callLogList.size() > 0) {
				Record record;
				int minutes, seconds;
				boolean noFind;
				String[] phones;
				String phoneStr;
				boolean exist;
				for (MCallLog callLog : callLogList) {
					// Call types other than incoming and outgoing produce no record.
					if (callLog.type == Calls.INCOMING_TYPE
							|| callLog.type == Calls.OUTGOING_TYPE) {

						// Entries after the watermark are skipped here. The background import
						// turns those into records, and it does no duplicate check of its own.
						if (callLog.time <= endTime) {
							for (Customer cst : cstList) {
								if (StringUtils.isBlank(cst.phone)) {
									continue;
								}
								noFind = true;
								// A customer matches when the stored phone text contains the log
								// number. Failing that, the stored text is split into several
								// numbers, and the log number only has to end with one of them.
								if (cst.phone.contains(callLog.phone)) {
									noFind = false;
								} else {
									// Full-width commas become ASCII commas so both separators
									// split. For example, "13800001111，021-5555" gives
									// "13800001111" and "021-5555", and a log number
									// "+8613800001111" then matches by suffix.
									phoneStr = cst.phone.replace("，", ",");
									phones = phoneStr.split(",");
									for (String phone : phones) {
										if (callLog.phone.endsWith(phone
												.trim())) {
											noFind = false;
											break;
										}
									}
								}
								if (noFind) {
									continue;
								}

								// One call can produce a record for every customer it matches,
								// each with that customer's targetId.
								record = new Record();
								record.logo = AppImageResource.recordCallTagIcon;
								record.targetId = cst.id;
								// This is the same type queried for duplicates above. Changing
								// one without the other breaks the duplicate check.
								record.type = Record.typeCst;
								record.createTime = callLog.time;
								// The duration is split into whole minutes and leftover units. For
								// example, 125 gives minutes 2 and seconds 5, so the text reads
								// "…持续2分5秒".
								minutes = (int) (callLog.duration / 60);
								seconds = (int) (callLog.duration % 60);
								StringBuilder sb = new StringBuilder();
								if (callLog.type == Calls.INCOMING_TYPE) {
									sb.append("接到电话，持续");
								} else {
									sb.append("拨打电话，持续");
								}
								// A zero part is left out, so 60 gives "…持续1分", and 0 leaves only
								// the prefix. Because the duplicate check compares this exact
								// text, any change to the format stops matching records written
								// earlier.
								if (minutes > 0) {
									sb.append(minutes).append("分");
								}
								if (seconds > 0) {
									sb.append(seconds).append("秒");
								}
								record.text = sb.toString();
								exist = false;
								// This is a linear scan of the records loaded before the loop.
								// Records added to newRecordList in this run are not checked
								// against each other.
								for (Record oldRecord : oldRecordList) {
									if (record.text.equals(oldRecord.text)
											&& record.createTime == oldRecord.createTime) {
										exist = true;
										break;
									}
								}
								if (!exist) {
									newRecordList.add(record);
								}
							}
						}
					}
				}
			}

			// SMS entries go through the same steps as calls, using their own watermark and the
			// message body as text.
			lastTimeStr = MyccParamManager.getParameter(appParamLastSmsTime);
			endTime = 0;
			if (StringUtils.isNotBlank(lastTimeStr)) {
				endTime = Long.parseLong(lastTimeStr);
			}
			ArrayList<MSms> smsList = MobileSmsUtils.readSmsFromMobile(context,
					0);
			if (smsList != null && smsList.size() > 0) {
				Record record;
				boolean noFind;
				String[] phones;
				String phoneStr;
				boolean exist;
				for (MSms sms : smsList) {
					if (sms.type == MSms.typeInbox
							|| sms.type == MSms.typeSend) {

						if (sms.time <= endTime) {
							for (Customer cst : cstList) {
								if (StringUtils.isBlank(cst.phone)) {
									continue;
								}
								noFind = true;
								if (cst.phone.contains(sms.phone)) {
									noFind = false;
								} else {
									phoneStr = cst.phone.replace("，", ",");
									phones = phoneStr.split(",");
									for (String phone : phones) {
										if (sms.phone.endsWith(phone.trim())) {
											noFind = false;
											break;
										}
									}
								}
								if (noFind) {
									continue;
								}

								record = new Record();
								// The SMS text is the direction prefix followed by the body, so
								// the duplicate check also matches on the exact message body.
								record.logo = AppImageResource.recordSmsTagIcon;
								record.targetId = cst.id;
								record.type = Record.typeCst;
								record.createTime = sms.time;
								StringBuilder sb = new StringBuilder();
								if (sms.type == MSms.typeInbox) {
									sb.append("收到短信：");
								} else {
									sb.append("发送短信：");
								}
								sb.append(sms.body);
								record.text = sb.toString();

								exist = false;
								for (Record oldRecord : oldRecordList) {
									if (record.text.equals(oldRecord.text)
											&& record.createTime == oldRecord.createTime) {
										exist = true;
										break;
									}
								}
								if (!exist) {
									newRecordList.add(record);
								}
							}
						}
					}
				}
			}

			// This runs only after both sources are processed. An exception in either loop
			// therefore skips the insert entirely.
			MyccApplication.getDataManager().insertRecords(newRecordList);
		} catch (Exception e) {
			MLog.e("从系统导入通话记录和短信发生错误", e);
		}
	}

	/**
	 * Imports history for one customer on a new thread and returns at once. The mobileList goes
	 * straight to the readers, and every returned entry is credited to cstId with no phone
	 * matching here. The filtering by type and watermark and the duplicate check work as in the
	 * customer-list overload.
	 */
	public static void read(final Context context, final long cstId,
			final ArrayList<String> mobileList) {
		if (mobileList == null || mobileList.size() == 0) {
			return;
		}

		new Thread() {
			public void run() {
				try {
					ArrayList<Record> newRecordList = new ArrayList<Record>();
					ArrayList<Long> idList = new ArrayList<Long>();
					idList.add(cstId);
					// Only this customer's existing records are loaded, so the duplicate check
					// covers this customer alone.
					ArrayList<Record> oldRecordList = MyccApplication
							.getDataManager().getRecords(idList,
									Record.typeCst);
					if (oldRecordList == null) {
						oldRecordList = new ArrayList<Record>();
					}

					String lastTimeStr = MyccParamManager
							.getParameter(appParamLastCallLogTime);
					long endTime = 0;
					if (StringUtils.isNotBlank(lastTimeStr)) {
						endTime = Long.parseLong(lastTimeStr);
					}
					ArrayList<MCallLog> callLogList = MobileCallLogUtils
							.readCallLogForMobile(context, mobileList);
					if (callLogList != null && callLogList.size() > 0) {
						Record record;
						int minutes, seconds;
						boolean exist;
						for (MCallLog callLog : callLogList) {
							if (callLog.type == Calls.INCOMING_TYPE
									|| callLog.type == Calls.OUTGOING_TYPE) {

								if (callLog.time <= endTime) {
									record = new Record();
									record.logo = AppImageResource.recordCallTagIcon;
									record.targetId = cstId;
									record.type = Record.typeCst;
									record.createTime = callLog.time;
									minutes = (int) (callLog.duration / 60);
									seconds = (int) (callLog.duration % 60);
									StringBuilder sb = new StringBuilder();
									if (callLog.type == Calls.INCOMING_TYPE) {
										sb.append("接到电话，持续");
									} else {
										sb.append("拨打电话，持续");
									}
									if (minutes > 0) {
										sb.append(minutes).append("分");
									}
									if (seconds > 0) {
										sb.append(seconds).append("秒");
									}
									record.text = sb.toString();

									exist = false;
									for (Record oldRecord : oldRecordList) {
										if (record.text.equals(oldRecord.text)
												&& record.createTime == oldRecord.createTime) {
											exist = true;
											break;
										}
									}
									if (!exist) {
										newRecordList.add(record);
									}
								}
							}
						}
					}

					lastTimeStr = MyccParamManager
							.getParameter(appParamLastSmsTime);
					endTime = 0;
					if (StringUtils.isNotBlank(lastTimeStr)) {
						endTime = Long.parseLong(lastTimeStr);
					}
					ArrayList<MSms> smsList = MobileSmsUtils
							.readSmsFromMobile(context, mobileList);
					if (smsList != null && smsList.size() > 0) {
						Record record;
						boolean exist;
						for (MSms sms : smsList) {
							if (sms.type == MSms.typeInbox
									|| sms.type == MSms.typeSend) {

								if (sms.time <= endTime) {
									record = new Record();
									record.logo = AppImageResource.recordSmsTagIcon;
									record.targetId = cstId;
									record.type = Record.typeCst;
									record.createTime = sms.time;
									StringBuilder sb = new StringBuilder();
									if (sms.type == MSms.typeInbox) {
										sb.append("收到短信：");
									} else {
										sb.append("发送短信：");
									}
									sb.append(sms.body);
									record.text = sb.toString();

									exist = false;
									for (Record oldRecord : oldRecordList) {
										if (record.text.equals(oldRecord.text)
												&& record.createTime == oldRecord.createTime) {
											exist = true;
											break;
										}
									}
									if (!exist) {
										newRecordList.add(record);
									}
								}
							}
						}
					}

					// If anything above throws, the message logged includes cstId and no records
					// are inserted.
					MyccApplication.getDataManager().insertRecords(newRecordList);
				} catch (Exception e) {
					MLog.e("从系统导入联系人" + cstId + "的通话记录和短信发生错误", e);
				}
			};
		}.start();
	}

	/**
	 * These are parameter keys for the stored watermarks. The single-argument read reads and
	 * writes them, and the other two overloads only read them as an upper bound.
	 */
	public static final String appParamLastCallLogTime = "lastCallLogTime";
	public static final String appParamLastSmsTime = "lastSmsTime";

	/**
	 * Runs the incremental import of every entry newer than the stored watermarks. It keeps no
	 * duplicate check and relies on the watermarks to avoid importing an entry twice.
	 */
	public static void read(final Context context) {
		if (isReading) {
			MLog.e("从系统导入通话记录和短信不执行--其它线程在导入");
			return;
		}
		// The flag is set before the thread starts, so a call made right after this one is
		// rejected even before the thread runs.
		isReading = true;
		MLog.e("从系统导入通话记录和短信开始");
		new Thread() {
			public void run() {
				try {
					ArrayList<Customer> cstList = MyccApplication
							.getDataManager()
							.getCstSimpleInfosForImportRecord();
					// This early return is inside the try block, so the finally block still clears
					// isReading. The watermarks are not advanced, so those entries stay for a
					// later run.
					if (cstList == null || cstList.size() == 0) {
						return;
					}

					ArrayList<Record> newRecordList = new ArrayList<Record>();
					// This is taken once at the start of the run and used as the cap for both
					// watermarks below.
					long nowTime = System.currentTimeMillis();
					String lastTimeStr = MyccParamManager
							.getParameter(appParamLastCallLogTime);
					long beginTime = 0;
					if (StringUtils.isNotBlank(lastTimeStr)) {
						beginTime = Long.parseLong(lastTimeStr);
					}
					long lastTime = beginTime;
					ArrayList<MCallLog> callLogList = MobileCallLogUtils
							.readCallLogForMobile(context, beginTime);
					if (callLogList != null && callLogList.size() > 0) {
						Record record;
						int minutes, seconds;
						boolean noFind;
						String[] phones;
						String phoneStr;
						for (MCallLog callLog : callLogList) {
							// The watermark advances for every entry read, including types skipped
							// just below, so those entries are not read again.
							if (callLog.time > lastTime) {
								lastTime = callLog.time;
							}

							if (callLog.type != Calls.INCOMING_TYPE
									&& callLog.type != Calls.OUTGOING_TYPE) {
								continue;
							}

							for (Customer cst : cstList) {
								if (StringUtils.isBlank(cst.phone)) {
									continue;
								}

								noFind = true;
								if (cst.phone.contains(callLog.phone)) {
									noFind = false;
								} else {
									phoneStr = cst.phone.replace("，", ",");
									phones = phoneStr.split(",");
									for (String phone : phones) {
										if (callLog.phone.endsWith(phone
												.trim())) {
											noFind = false;
											break;
										}
									}
								}
								if (noFind) {
									continue;
								}

								record = new Record();
								record.logo = AppImageResource.recordCallTagIcon;
								record.targetId = cst.id;
								record.type = Record.typeCst;
								record.createTime = callLog.time;
								minutes = (int) (callLog.duration / 60);
								seconds = (int) (callLog.duration % 60);
								StringBuilder sb = new StringBuilder();
								if (callLog.type == Calls.INCOMING_TYPE) {
									sb.append("接到电话，持续");
								} else {
									sb.append("拨打电话，持续");
								}
								if (minutes > 0) {
									sb.append(minutes).append("分");
								}
								if (seconds > 0) {
									sb.append(seconds).append("秒");
								}
								record.text = sb.toString();
								// Every phone match is added here without comparing against stored
								// records.
								newRecordList.add(record);
							}
						}
					}
					// The cap stops an entry dated in the future from pushing the watermark past
					// this run. For example, with nowTime 1000 and an entry at 1500, the saved
					// value becomes 1000.
					if (lastTime > nowTime) {
						lastTime = nowTime;
					}
					// The call-log watermark is kept here and saved only after the records are
					// inserted, so a failure before that leaves these calls to the next run.
					long lastCallLogTime = lastTime;

					lastTimeStr = MyccParamManager
							.getParameter(appParamLastSmsTime);
					beginTime = 0;
					if (StringUtils.isNotBlank(lastTimeStr)) {
						beginTime = Long.parseLong(lastTimeStr);
					}
					// lastTime is reused for SMS, which is why the call-log value was copied aside
					// first.
					lastTime = beginTime;
					ArrayList<MSms> smsList = MobileSmsUtils
							.readSmsFromMobile(context, beginTime);
					if (smsList != null && smsList.size() > 0) {
						Record record;
						boolean noFind;
						String[] phones;
						String phoneStr;
						for (MSms sms : smsList) {
							// As with calls, every SMS read moves the watermark, including types
							// that produce no record.
							if (sms.time > lastTime) {
								lastTime = sms.time;
							}

							if (sms.type == MSms.typeInbox
									|| sms.type == MSms.typeSend) {

								for (Customer cst : cstList) {
									if (StringUtils.isBlank(cst.phone)) {
										continue;
									}
									noFind = true;
									if (cst.phone.contains(sms.phone)) {
										noFind = false;
									} else {
										phoneStr = cst.phone.replace("，", ",");
										phones = phoneStr.split(",");
										for (String phone : phones) {
											if (sms.phone.endsWith(phone.trim())) {
												noFind = false;
												break;
											}
										}
									}
									if (noFind) {
										continue;
									}

									record = new Record();
									record.logo = AppImageResource.recordSmsTagIcon;
									record.targetId = cst.id;
									record.type = Record.typeCst;
									record.createTime = sms.time;
									StringBuilder sb = new StringBuilder();
									if (sms.type == MSms.typeInbox) {
										sb.append("收到短信：");
									} else {
										sb.append("发送短信：");
									}
									sb.append(sms.body);
									record.text = sb.toString();
									newRecordList.add(record);
								}
							}
						}
					}
					if (lastTime > nowTime) {
						lastTime = nowTime;
					}
					// The insert comes before both saves. An exception here leaves both watermarks
					// unchanged, so the next run reads the same entries again.
					MyccApplication.getDataManager().insertRecords(newRecordList);
					MyccParamManager.saveParameter(appParamLastCallLogTime,
							String.valueOf(lastCallLogTime));
					// This is saved after the call-log watermark. If saving the call-log value
					// throws, this one is not written.
					MyccParamManager.saveParameter(appParamLastSmsTime,
							String.valueOf(lastTime));
				} catch (Exception e) {
					MLog.e("从系统导入通话记录和短信发生错误", e);
				} finally {
					// This runs on success, on the early return and on an exception, so a failed
					// run never blocks later imports.
					isReading = false;
					MLog.e("从系统导入通话记录和短信成功");
				}
			};
		}.start();
	}
}

/*
 * Tests for the reader that turns the phone's call log and SMS into customer records. Before each
 * test, fresh TestSupport.Provider instances are registered for the call-log and "sms"
 * authorities, and both watermark parameters are deleted. Every row is dated from t, one day back,
 * with 1 ms steps that give the rows their order. The reader runs on a worker thread, so the tests
 * poll its private isReading flag, or wait for records to appear, before checking anything.
 */
package com.telnonor.mycc.resource;

import static com.telnonor.mycc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.telnonor.mycc.MainActivity;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.TestSupport.Provider;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.data.manager.IDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ReadCstRecordForMobileHandlerTest {

	private IDataManager dm;
	/**
	 * 86400000 ms is one day. Offsets added to t set the rows' order, and the watermarks are then
	 * expected to equal t plus an offset.
	 */
	private final long t = System.currentTimeMillis() - 86400000L;

	@Before
	public void phone() {
		dm = MyccApplication.getDataManager();
		// New providers replace those from earlier tests, so no rows carry over.
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new Provider());
		ShadowContentResolver.registerProviderInternal("sms", new Provider());
		// With no stored watermark, no earlier run can hide this test's rows.
		MyccParamManager.deleteParameter(ReadCstRecordForMobileHandler.appParamLastCallLogTime);
		MyccParamManager.deleteParameter(ReadCstRecordForMobileHandler.appParamLastSmsTime);
	}

	/**
	 * The "date" key matches the one TestSupport.Provider filters on when a query selects by time.
	 */
	private ContentValues row(String numberKey, String number, long time, int type) {
		ContentValues row = new ContentValues();
		row.put(numberKey, number);
		row.put("date", time);
		row.put("type", type);
		return row;
	}

	/**
	 * The duration is in seconds: 125 is shown as 2 minutes 5 seconds (2*60+5).
	 */
	private void call(String number, long time, int type, long duration) {
		ContentValues row = row(Calls.NUMBER, number, time, type);
		row.put(Calls.DURATION, duration);
		MyccApplication.getInstance().getContentResolver().insert(Calls.CONTENT_URI, row);
	}

	private void sms(String number, long time, int type, String body) {
		ContentValues row = row("address", number, time, type);
		row.put("body", body);
		MyccApplication.getInstance().getContentResolver().insert(Uri.parse("content://sms"), row);
	}

	private Customer cst(String phone) {
		Customer cst = new Customer();
		cst.name = "通讯" + phone;
		cst.phone = phone;
		return dm.saveCstInfo(cst);
	}

	/**
	 * A TreeSet sorts and merges equal texts, so the string does not depend on the order records
	 * are stored. Duplicates are checked by size instead.
	 */
	private String records(Customer cst) {
		TreeSet<String> texts = new TreeSet<String>();
		for (Record record : dm.getCstRecords(cst.id)) {
			texts.add(record.logo + " " + record.text);
		}
		return texts.toString();
	}

	private static boolean reading() {
		try {
			// isReading is a private static field, so it is read by reflection with no instance.
			Field field = ReadCstRecordForMobileHandler.class.getDeclaredField("isReading");
			field.setAccessible(true);
			return field.getBoolean(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	// The app's start turns calls and SMS with a customer's number into its records
	@Test
	public void callsAndSmsBecomeRecordsAtStart() {
		Customer cst = cst("15937261804");
		call("15937261804", t, Calls.INCOMING_TYPE, 125);
		sms("15937261804", t + 1, 2, "明天见");
		// Only starting the activity triggers the reading, so the test waits until both records
		// exist.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> dm.getCstRecords(cst.id).size() == 2);
		assertEquals("[record_tag_call 接到电话，持续2分5秒, record_tag_msn 发送短信：明天见]", records(cst));
	}

	// rule: a number matches by its ending (either comma); others, a hidden caller, missed calls and drafts do not; watermarks; duplicates
	@Test
	public void matchingWatermarksAndDuplicates() {
		// One phone field holds two numbers joined by a full-width comma. The call from
		// +8615937261805 matches the second one by its ending.
		Customer a = cst("15937261804，15937261805");
		Customer b = cst("15811112222");
		call("+8615937261805", t, Calls.INCOMING_TYPE, 60);
		// An outgoing call with duration 0 yields text with no time part.
		call("15811112222", t + 1, Calls.OUTGOING_TYPE, 0);
		call("15811112223", t + 2, Calls.INCOMING_TYPE, 5);
		call("-2", t + 2, Calls.INCOMING_TYPE, 7);
		call("15937261804", t + 3, Calls.MISSED_TYPE, 0);
		sms("15937261804", t + 4, 1, "好");
		sms("15811112222", t + 5, 3, "草稿");
		ReadCstRecordForMobileHandler.read(MyccApplication.getInstance());
		waitUntil(() -> !reading());
		assertEquals("[record_tag_call 接到电话，持续1分, record_tag_msn 收到短信：好]", records(a));
		assertEquals("[record_tag_call 拨打电话，持续]", records(b));
		// The call watermark is t+3, the missed call's date. The SMS watermark is t+5, the draft's
		// date. Rows that are skipped still move the watermarks forward.
		assertEquals(String.valueOf(t + 3), MyccParamManager.getParameter(ReadCstRecordForMobileHandler.appParamLastCallLogTime));
		assertEquals(String.valueOf(t + 5), MyccParamManager.getParameter(ReadCstRecordForMobileHandler.appParamLastSmsTime));

		call("15811112222", t + 6, Calls.INCOMING_TYPE, 1);
		ReadCstRecordForMobileHandler.read(MyccApplication.getInstance());
		waitUntil(() -> !reading());
		// The second run reads only rows after the watermarks, so customer a gets no duplicate
		// records.
		assertEquals(2, dm.getCstRecords(a.id).size());
		assertEquals("[record_tag_call 拨打电话，持续, record_tag_call 接到电话，持续1秒]", records(b));

		Customer c = cst("15811112223");
		// Passing a customer list rereads the log for those customers, with no wait. The earlier
		// call from 15811112223 now goes to c, and a still has exactly 2 records.
		ReadCstRecordForMobileHandler.read(MyccApplication.getInstance(), new ArrayList<Customer>(Arrays.asList(a, c)));
		assertEquals(2, dm.getCstRecords(a.id).size());
		assertEquals("[record_tag_call 接到电话，持续5秒]", records(c));
	}

	// rule: when the SMS cannot be read, the calls read before it are left for the next run, not skipped
	@Test
	public void smsFailureLeavesCallsForNextRun() {
		Customer cst = cst("15937261804");
		call("15937261804", t, Calls.INCOMING_TYPE, 60);
		// This SMS provider throws on every query, so the SMS step fails after the calls have been
		// read.
		ShadowContentResolver.registerProviderInternal("sms", new Provider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				throw new SecurityException("READ_SMS");
			}
		});
		ReadCstRecordForMobileHandler.read(MyccApplication.getInstance());
		waitUntil(() -> !reading());
		ShadowContentResolver.registerProviderInternal("sms", new Provider());
		ReadCstRecordForMobileHandler.read(MyccApplication.getInstance());
		waitUntil(() -> !reading());
		// The call shows up exactly once after the second run, so the call watermark was not moved
		// by the failed run.
		assertEquals("[record_tag_call 接到电话，持续1分]", records(cst));
	}
}

/*
 * Imports phone contacts as customers with Robolectric, using a test contacts provider filled with
 * Data rows. runImport opens GotoImportCustomerActivity, follows it to CustomerImportActivity and
 * waits for the four listed contacts and the screen's workers. It lets the caller choose rows,
 * submits, and requires a toast reporting two imports plus RESULT_OK on the entry screen. A first
 * import checks name order and how phones, company and title are merged. A second import checks
 * that earlier picks start selected and that they are updated rather than duplicated.
 */
package com.telnonor.mycc.ui.cst;

import static com.telnonor.mycc.TestSupport.awaitWorkers;
import static com.telnonor.mycc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonor.appBase.utils.MobileContactUtils.Contact;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.TestSupport.Provider;
import com.telnonor.mycc.data.bean.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class CustomerImportTest {

	/**
	 * Inserts one Data row. Rows with the same contact id belong to one contact, so several phone
	 * rows and an organization row combine into one customer.
	 */
	private void add(long id, String name, String mimeType, String data1, String title) {
		ContentValues row = new ContentValues();
		row.put(Data.CONTACT_ID, id);
		row.put(Data.DISPLAY_NAME, name);
		row.put(Data.MIMETYPE, mimeType);
		row.put(Data.DATA1, data1);
		row.put(Organization.TITLE, title);
		MyccApplication.getInstance().getContentResolver().insert(Data.CONTENT_URI, row);
	}

	private void runImport(Consumer<ListView> choose) {
		Activity entry = Robolectric.buildActivity(GotoImportCustomerActivity.class).setup().get();
		entry.findViewById(R.id.csts_goto_import_submit).performClick();
		Intent intent = shadowOf(entry).getNextStartedActivity();
		Activity imp = Robolectric.buildActivity(CustomerImportActivity.class, intent).setup().get();
		ListView list = imp.findViewById(R.id.csts_import_list);
		// The list is expected to reach exactly four contacts, one for each contact id inserted.
		waitUntil(() -> list.getCount() == 4);
		// Workers are awaited before choosing, so rows are not tapped while the screen is still
		// loading.
		awaitWorkers(CustomerImportActivity.class);
		choose.accept(list);
		imp.findViewById(R.id.csts_import_submit).performClick();
		waitUntil(imp::isFinishing);
		// Both imports are expected to save exactly two customers.
		assertEquals("成功导入2个客户", ShadowToast.getTextOfLatestToast());
		// The import screen's result code is handed to the entry screen, which is expected to
		// finish with RESULT_OK.
		shadowOf(entry).receiveResult(intent, shadowOf(imp).getResultCode(), null);
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
	}

	/**
	 * Collects every stored customer linked to the given contact id. More than one entry would
	 * mean a duplicate import.
	 */
	private List<Customer> imported(long contactId) {
		List<Customer> found = new ArrayList<Customer>();
		for (Customer cst : MyccApplication.getDataManager().getCstSimpleInfos(false)) {
			if (cst.contactId == contactId) {
				found.add(cst);
			}
		}
		return found;
	}

	// Contacts listed by pinyin ('#' last), two chosen and saved; a second import updates them
	@Test
	public void importContactsThenUpdate() {
		// The test provider is registered for the contacts authority, so the inserts and the
		// screen's queries both reach it.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Provider());
		// The nanoTime base keeps these contact ids apart from rows left by other runs.
		long b = System.nanoTime();
		// The phone numbers carry spaces, a dash and brackets. The stored phone is expected to
		// hold digits only, with the numbers joined by a comma.
		add(b + 1, "张三", Phone.CONTENT_ITEM_TYPE, "138 0000-1111", null);
		add(b + 1, "张三", Phone.CONTENT_ITEM_TYPE, "(139)00002222", null);
		add(b + 1, "张三", Organization.CONTENT_ITEM_TYPE, "甲公司", "经理");
		add(b + 2, "李四", Phone.CONTENT_ITEM_TYPE, "13700003333", null);
		add(b + 3, "8号", Phone.CONTENT_ITEM_TYPE, "13500006666", null);
		add(b + 4, "@赵", Phone.CONTENT_ITEM_TYPE, "13600005555", null);

		runImport(list -> {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < 4; i++) {
				names.add(((Contact) list.getItemAtPosition(i)).name);
			}
			// Names are ordered by pinyin, with L before Z, and names that do not start with a
			// letter come after them.
			assertEquals("[李四, 张三, 8号, @赵]", names.toString());
			// The first two rows, 李四 and 张三, are the two chosen.
			list.performItemClick(list.getChildAt(0), 0, 0);
			list.performItemClick(list.getChildAt(1), 1, 1);
		});
		Customer zhang = imported(b + 1).get(0);
		assertEquals("张三 13800001111,13900002222 甲公司 经理",
				zhang.name + " " + zhang.phone + " " + zhang.company + " " + zhang.duty);

		// A new phone for 李四 is added before the second import.
		add(b + 2, "李四", Phone.CONTENT_ITEM_TYPE, "13700004444", null);
		// With no taps, the title already reports two selected, so earlier imports start selected
		// and the submit again saves two.
		runImport(list -> assertTrue(((TextView) ((Activity) list.getContext()).findViewById(R.id.title_name))
				.getText().toString().endsWith("（已选2）")));
		// 张三 is updated in place under the same id rather than saved again.
		assertEquals(1, imported(b + 1).size());
		assertEquals(zhang.id, imported(b + 1).get(0).id);
		List<Customer> li = imported(b + 2);
		assertEquals(1, li.size());
		// The old phone comes first and the new one is appended after it.
		assertEquals("13700003333,13700004444", li.get(0).phone);
		assertEquals(0, imported(b + 3).size());
	}
}

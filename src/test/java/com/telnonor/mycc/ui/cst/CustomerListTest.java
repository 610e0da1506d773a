/*
 * Checks the customer list screen with Robolectric. It seeds twelve suffixed customers with
 * companies and records, then checks the default pinyin order and the jump made by touching the
 * letter index. It also checks the order by latest record and the order by company, opens one
 * company's own list, and deletes a customer there. The deletion's RESULT_OK goes back to the main
 * list, which reloads. The suffix k lets mine keep only this test's entries, with the suffix
 * stripped, since the store can also hold other tests' data.
 */
package com.telnonor.mycc.ui.cst;

import static com.telnonor.mycc.TestSupport.awaitWorkers;
import static com.telnonor.mycc.TestSupport.idle;
import static com.telnonor.mycc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.telnonor.appBase.ui.wedget.MyListIndexView;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Company;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.data.manager.IDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerListTest {

	private IDataManager dm;
	/**
	 * The last five digits of nanoTime are added to every name and company so they can be told
	 * apart from other data.
	 */
	private final String k = String.valueOf(System.nanoTime() % 100000);

	private Customer cst(String name, String company) {
		Customer cst = new Customer();
		cst.name = name + k;
		// A null company stays null, so the customer has no company.
		cst.company = company == null ? null : company + k;
		return dm.saveCstInfo(cst);
	}

	private void record(Customer cst, long time) {
		Record record = new Record();
		record.type = Record.typeCst;
		record.targetId = cst.id;
		record.text = "r";
		record.createTime = time;
		dm.saveRecord(record);
	}

	private List<String> mine(SwipeListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// The list can hold Company items as well as Customer items. Any other item type would
			// fail the cast.
			String name = item instanceof Customer ? ((Customer) item).name : ((Company) item).name;
			if (name.endsWith(k)) {
				names.add(name.substring(0, name.length() - k.length()));
			}
		}
		return names;
	}

	private void sortBy(Activity a, int menuId) {
		a.findViewById(R.id.my_csts_list_menu).performClick();
		a.findViewById(menuId).performClick();
		idle();
	}

	/**
	 * setSelection scrolls the position into view. The child index is then counted from the first
	 * visible position.
	 */
	private View row(SwipeListView list, int position) {
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	// Sort by pinyin ('#' names last), latest record and company; jump by letter; open a company; delete
	@Test
	public void sortJumpOpenCompanyAndDelete() {
		dm = MyccApplication.getDataManager();
		Customer li = cst("李四", "甲公司");
		record(li, 1000);
		record(cst("王五", "乙公司"), 2000);
		cst("@赵", "@厂");
		cst("8号", "甲公司");
		// Eight customers named 张0 to 张7 are added, and only 张0 gets a company.
		for (int i = 0; i < 8; i++) {
			cst("张" + i, i == 0 ? "8厂" : null);
		}
		Activity a = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
		SwipeListView list = a.findViewById(R.id.my_csts_list_swipelist);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[李四, 王五, 张0, 张1]", mine(list).subList(0, 4).toString());
		// Of the twelve entries, the two names that do not start with a letter take the last two
		// places, 10 and 11.
		assertEquals("[8号, @赵]", mine(list).subList(10, 12).toString());

		MyListIndexView index = a.findViewById(R.id.my_csts_list_index);
		// y is the middle of slot 22 when the index height is split into 27 equal slots. The hint
		// expected there is W.
		float y = index.getHeight() * 22.5f / 27;
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		idle();
		assertEquals("W", ((TextView) a.findViewById(R.id.my_csts_list_index_hint)).getText().toString());
		Customer top = (Customer) list.getItemAtPosition(list.getFirstVisiblePosition());
		assertTrue(top.nameFullPinyin.startsWith("W"));

		// Sorting by latest record puts 王五, with a record at 2000, before 李四, with a record at
		// 1000.
		sortBy(a, R.id.my_csts_list_menu1);
		assertEquals("[王五, 李四]", mine(list).subList(0, 2).toString());
		sortBy(a, R.id.my_csts_list_menu2);
		// Sorting by company lists the four Company entries first, in pinyin order with the
		// non-letter names last, then the customers.
		assertEquals("[甲公司, 乙公司, 8厂, @厂, 李四]", mine(list).subList(0, 5).toString());
		int p = 0;
		// Steps through the Company entries until it reaches this test's 甲公司.
		while (!((Company) list.getItemAtPosition(p)).name.equals("甲公司" + k)) {
			p++;
		}
		ViewGroup row = (ViewGroup) row(list, p);
		// Child 1 of the company row starts a customer list with the company name under
		// "companyName".
		row.getChildAt(1).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals("甲公司" + k, intent.getStringExtra("companyName"));

		Activity c = Robolectric.buildActivity(CustomerListActivity.class, intent).setup().get();
		SwipeListView cList = c.findViewById(R.id.my_csts_list_swipelist);
		idle();
		assertEquals("甲公司" + k, ((TextView) c.findViewById(R.id.title_name)).getText().toString());
		// The company screen shows only that company's two customers.
		assertEquals("[李四, 8号]", mine(cList).toString());
		// Row 0 is swiped open to reach its delete button, and the positive button of the
		// confirmation dialog deletes 李四.
		cList.openAnimate(0);
		row(cList, 0).findViewById(R.id.my_csts_list_item_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(dm.getCstInfo(li.id));
		assertEquals("[8号]", mine(cList).toString());
		// The deletion makes the company screen report RESULT_OK, which is handed back to the main
		// list.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
		// the reload's worker ends and leaves the adapter to the main thread, so the list and its adapter still agree
		awaitWorkers(CustomerListActivity.class);
		assertEquals(list.getCount(), list.getAdapter().getCount());
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[甲公司, 乙公司, 8厂, @厂, 王五]", mine(list).subList(0, 5).toString());
		// Worked count: 12 customers minus the deleted one plus 4 companies gives 15. 甲公司 stays
		// because 8号 still belongs to it.
		assertEquals(15, mine(list).size());
	}
}

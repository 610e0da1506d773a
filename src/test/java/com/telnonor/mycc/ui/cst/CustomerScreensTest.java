/*
 * Drives the customer screens under Robolectric against the application's real data manager, and
 * checks both the screens and what ends up stored. The first test creates a customer through the
 * detail screen. It then reopens that customer for editing while the data object is locked, so the
 * background load can be seen landing on the main thread, and picks an avatar through the icon
 * screen. The second test works from a customer's main screen: it adds a record, a tag and a
 * relation, and checks that the relation shows from both customers. Child screens are never
 * launched by the framework; each test reads the started intent, builds the next activity from it
 * and hands its result back with receiveResult.
 */
package com.telnonor.mycc.ui.cst;

import static com.telnonor.mycc.TestSupport.awaitWorkers;
import static com.telnonor.mycc.TestSupport.find;
import static com.telnonor.mycc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonor.appBase.ui.wedget.SlantTextView;
import com.telnonor.appBase.ui.wedget.relationview.MyccRelationLeafView;

import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.resource.AppImageResource;
import com.telnonor.mycc.ui.RecordEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest {

	// Create a customer (a blank name refused), save it again, edit it and choose an avatar
	@Test
	public void createEditChooseAvatar() {
		// The count is read first because the store is shared and may already hold customers;
		// every later check is relative to it.
		IDataManager dm = MyccApplication.getDataManager();
		int before = dm.getCstSimpleInfos(false).size();
		CustomerDetailActivity create = Robolectric.buildActivity(CustomerDetailActivity.class).setup().get();
		// With the name still empty the save action is refused: only the toast appears and the
		// stored count stays the same.
		create.findViewById(R.id.title_action_right).performClick();
		assertEquals(create.getString(R.string.cst_detail_edit_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(before, dm.getCstSimpleInfos(false).size());
		((TextView) create.findViewById(R.id.cst_detail_name)).setText("李雷");
		create.findViewById(R.id.title_action_right).performClick();
		// After a successful save the title switches to the detail caption, which shows the first
		// save went through.
		assertEquals(create.getString(R.string.cst_detail), ((TextView) create.findViewById(R.id.title_name)).getText().toString());
		// The same title action is clicked once before the company is typed and once after; the
		// count check below shows these clicks together add just one customer.
		create.findViewById(R.id.title_action_right).performClick();
		((TextView) create.findViewById(R.id.cst_detail_company)).setText("韩梅梅公司");
		create.findViewById(R.id.title_action_right).performClick();
		create.finish();
		// The screen set its result before finish, so a caller would see RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		assertEquals(before + 1, dm.getCstSimpleInfos(false).size());
		Customer saved = null;
		// Picks the stored customer by both name and company; if several match, the last one in
		// the list is kept.
		for (Customer c : dm.getCstSimpleInfos(false)) {
			if ("韩梅梅公司".equals(c.company) && "李雷".equals(c.name)) {
				saved = c;
			}
		}

		// the database helper is held until the screen is up, so the loader runs after it; it ends and leaves the fields to the main thread
		CustomerDetailActivity edit;
		// ReflectionHelpers reads the data manager's private dataDao field so the test can hold
		// its monitor while the screen is built.
		synchronized (ReflectionHelpers.getField(dm, "dataDao")) {
			edit = Robolectric.buildActivity(CustomerDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("cstId", saved.id)).setup().get();
		}
		TextView name = (TextView) edit.findViewById(R.id.cst_detail_name);
		// After the workers end, the field is still empty because the loaded values wait in the
		// main looper; waitUntil then lets them through.
		awaitWorkers(CustomerDetailActivity.class);
		assertEquals("", name.getText().toString());
		waitUntil(() -> "李雷".equals(name.getText().toString()));
		name.setText("李雷雷");
		edit.findViewById(R.id.cst_detail_head).performClick();
		// Clicking the avatar starts the icon screen; its intent is taken from the shadow instead
		// of being launched, then used to build that screen.
		Intent pick = shadowOf(edit).getNextStartedActivity();
		SelectIconActivity icons = Robolectric.buildActivity(SelectIconActivity.class, pick).setup().get();
		((GridView) icons.findViewById(R.id.select_icon_gridView)).performItemClick(null, 3, 3);
		assertTrue(icons.isFinishing());
		// Hands the icon screen's result back to the edit screen as onActivityResult would, before
		// the save.
		shadowOf(edit).receiveResult(pick, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
		edit.findViewById(R.id.title_action_right).performClick();
		Customer changed = dm.getCstInfo(saved.id);
		assertEquals("李雷雷", changed.name);
		assertEquals("韩梅梅公司", changed.company);
		assertEquals(1, changed.iconType);
		assertEquals(AppImageResource.xiandaiHeads[3], changed.iconPath);
		// Every name in the four icon groups must resolve to a drawable id; the icon name is the
		// assertion message, so a failure names the one that did not resolve.
		for (String[] group : new String[][] { AppImageResource.xiandaiHeads, AppImageResource.jingjuHeads, AppImageResource.shuihuHeads, AppImageResource.recordTagIcons }) {
			for (String icon : group) {
				assertNotEquals(icon, 0, AppImageResource.getHeadIconResourceId(icon, edit));
			}
		}
		// Editing updates the stored customer in place, so the count is still one above the start.
		assertEquals(before + 1, dm.getCstSimpleInfos(false).size());
	}

	// A record, a tag and a relation to another customer on the customer screen, shown on both customers
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void customerRecordTagRelation() {
		IDataManager dm = MyccApplication.getDataManager();
		Customer a = new Customer();
		a.name = "张三";
		// The returned customer is kept, and its id is used for every later lookup.
		a = dm.saveCstInfo(a);
		Customer b = new Customer();
		b.name = "李四";
		b = dm.saveCstInfo(b);
		// a is the customer on screen; b exists only to be chosen as a's relation.
		CustomerMainActivity main = open(a.id);

		main.findViewById(R.id.biz_main_record_input_add).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		// The add button opens the record editor with type 2 in the intent.
		assertEquals(2, add.getIntExtra("type", -1));
		RecordEditActivity edit = Robolectric.buildActivity(RecordEditActivity.class, add).setup().get();
		((TextView) edit.findViewById(R.id.record_edit_content)).setText("电话回访");
		edit.findViewById(R.id.title_action_right).performClick();
		// No result data is passed; the main screen reloads from the store, as the list count then
		// shows.
		shadowOf(main).receiveResult(add, shadowOf(edit).getResultCode(), null);
		assertEquals("电话回访", dm.getCstRecords(a.id).get(0).text);
		assertEquals(1, ((ListView) main.findViewById(R.id.biz_main_record_list)).getAdapter().getCount());
		// Adding a record makes the main screen report RESULT_OK to whoever started it.
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());

		ViewGroup tags = (ViewGroup) main.findViewById(R.id.biz_main_tagViewGroups);
		((ViewGroup) tags.getChildAt(tags.getChildCount() - 1)).getChildAt(0).performClick();
		Intent tagIntent = shadowOf(main).getNextStartedActivity();
		// The intent goes through a Parcel first, so its extras arrive marshalled; window focus is
		// given because an AutoCompleteTextView dropdown only shows in a focused window.
		CustomerTagSelectActivity tagSelect = Robolectric.buildActivity(CustomerTagSelectActivity.class, parcelled(tagIntent)).setup().windowFocusChanged(true).get();
		AutoCompleteTextView input = find(tagSelect.getWindow().getDecorView(), AutoCompleteTextView.class);
		input.requestFocus();
		// The character 同 must bring up exactly the two suggestions starting with it, in this
		// order.
		input.setText("同");
		assertTrue(input.isPopupShowing());
		assertEquals(Arrays.asList("同事", "同学"), Arrays.asList(input.getAdapter().getItem(0), input.getAdapter().getItem(1)));
		assertEquals(2, input.getAdapter().getCount());
		// A tag that is not among the suggestions is typed and saved, and it becomes the
		// customer's only tag.
		input.setText("老乡");
		tagSelect.findViewById(R.id.title_action_right).performClick();
		shadowOf(main).receiveResult(tagIntent, shadowOf(tagSelect).getResultCode(), shadowOf(tagSelect).getResultIntent());
		assertEquals(Arrays.asList("老乡"), dm.getCstInfo(a.id).tagList);
		assertEquals(2, tags.getChildCount());

		main.findViewById(R.id.biz_main_relation_tab).performClick();
		ViewGroup graph = (ViewGroup) main.findViewById(R.id.biz_main_relation_view);
		// The graph's second child opens the customer picker.
		graph.getChildAt(1).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		SelectCustomerActivity select = Robolectric.buildActivity(SelectCustomerActivity.class, pick).setup().get();
		ListView list = (ListView) select.findViewById(R.id.select_cst_list);
		// Waiting for the first rows and then for the picker's workers makes sure the list is
		// complete before it is scanned.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		awaitWorkers(SelectCustomerActivity.class);
		// Each row is checked: customer a, whose relation is being made, must not be offered, and
		// b is clicked when it is reached.
		for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
			long id = ((Customer) list.getAdapter().getItem(i)).id;
			assertNotEquals(a.id, id);
			if (id == b.id) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(main).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// Returning the picked customer opens a dialog asking for the relation's name.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.my_relation_dialog_relation_input)).setText("表兄弟");
		dialog.findViewById(R.id.my_relation_dialog_ok).performClick();
		assertEquals("表兄弟", find(graph, SlantTextView.class).getText().toString());
		// A freshly opened screen for b shows the relation stored from a's side, with the same
		// label and a leaf named after a.
		ViewGroup other = (ViewGroup) open(b.id).findViewById(R.id.biz_main_relation_view);
		assertEquals("表兄弟", find(other, SlantTextView.class).getText().toString());
		assertEquals("张三", find(other, MyccRelationLeafView.class).getText());

		// with two related customers the graph settles: the main looper goes idle within a bounded number of tasks
		Customer c = new Customer();
		c.name = "王五";
		// A third customer related to b gives b two relations, which is the case the looper check
		// below covers.
		dm.saveCstsRelation(b.id, dm.saveCstInfo(c).id, "同事");
		open(b.id).findViewById(R.id.biz_main_relation_tab).performClick();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs at most 100 main-looper tasks; a graph that kept posting work would leave the
		// looper busy and fail the assertion.
		for (int i = 0; i < 100 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
		assertTrue(looper.isIdle());
	}

	/**
	 * Builds a customer's main screen through the full create, start and resume setup, with the id
	 * in the cstId extra.
	 */
	private static CustomerMainActivity open(long cstId) {
		return Robolectric.buildActivity(CustomerMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerMainActivity.class).putExtra("cstId", cstId)).setup().get();
	}

	/**
	 * Round-trips an intent through a Parcel; the data position is reset to 0 so that reading
	 * starts where writing began.
	 */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}
}

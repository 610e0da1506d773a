/*
 * Robolectric tests covering the app's start-up seeding, the home list's order and its row actions
 * (star, unstar, delete), and the business store's save and delete rules. Every test works on the
 * one store from MyccApplication.getDataManager(). Rows are saved before TestSupport.home() starts
 * MainActivity and waits for its progress dialog to close, so the list loader sees them.
 * TestSupport.position() finds rows by type (1 business, 2 note) and id. The helpers at the end
 * build beans: note() saves its note at once, while biz(), message() and record() only fill fields
 * and leave saving to the caller.
 */
package com.telnonor.mycc;

import static com.telnonor.mycc.TestSupport.adapter;
import static com.telnonor.mycc.TestSupport.awaitWorkers;
import static com.telnonor.mycc.TestSupport.home;
import static com.telnonor.mycc.TestSupport.idle;
import static com.telnonor.mycc.TestSupport.position;
import static com.telnonor.mycc.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.bean.Note;
import com.telnonor.mycc.data.bean.PushMessage;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.resource.MyccParamManager;
import com.telnonor.mycc.ui.biz.MainListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startSeedsOnceAndHomeListsNewestFirst() {
		// The start prepares the database and seeds once; home lists newest first under the newest push message
		IDataManager dm = MyccApplication.getDataManager();
		// Robolectric creates MyccApplication before the test runs, so by now the start must have
		// written a non-empty database file and made the cache directory.
		assertTrue(new File(MyccConstants.dbFilePath).length() > 0);
		assertTrue(new File(MyccConstants.cachePath).isDirectory());
		List<String> seeded = Arrays.asList("会议记录模板", "客户拜访汇报模板(快消)", "销售工作汇报模板");
		// Only templates with the three seeded names are counted, so templates from any other
		// source do not change the expected 3.
		assertEquals(3, dm.getNoteTemplateList().stream().filter(t -> seeded.contains(t.name)).count());
		assertEquals(5, dm.getNoteList().stream().filter(n -> n.content.startsWith("Tip")).count());
		int templates = dm.getNoteTemplateList().size(), notes = dm.getNoteList().size();
		// A second run of the start-up parameters must add nothing; the counts taken just before
		// are compared after it.
		MyccParamManager.initApplicationParams();
		assertEquals(templates, dm.getNoteTemplateList().size());
		assertEquals(notes, dm.getNoteList().size());

		// The newest note is dated a minute ahead of now, so it sorts above everything saved
		// during this test. The oldest is dated 1000 ms, so it sorts last.
		long now = System.currentTimeMillis();
		Business biz = dm.saveBizInfo(biz("Newer business"));
		Note newest = note("Newest note", now + 60000), oldest = note("Oldest note", 1000);
		dm.savePushMessage(message("older message", now));
		dm.savePushMessage(message("newest message", now + 1000));
		// The home screen is started only after all rows are saved, because the list is loaded
		// once when it starts.
		MainActivity home = home();
		MainListAdapter adapter = adapter(home);
		List<Object> rows = adapter.getList();
		// Row 0 holds the newest push message as a PushMessage. Business and note rows follow it,
		// newest first.
		assertEquals("newest message", ((PushMessage) rows.get(0)).content);
		assertEquals(1, position(adapter, 2, newest.id));
		assertEquals(2, position(adapter, 1, biz.id));
		// rows.size() - 1 is the last index, which is where the note dated 1000 ms must land.
		assertEquals(rows.size() - 1, position(adapter, 2, oldest.id));
		// getView with no recycled view and no parent builds a fresh row for the push message
		// header, apart from what the list shows on screen.
		View top = adapter.getView(0, null, null);
		assertEquals("newest message", text(top, R.id.main_list_item_msg_text));
		assertEquals(String.valueOf(dm.getUnReadPushMessageCount()), text(top, R.id.main_list_item_msg_unread_count));
		// row() reads the child the list has laid out at position 1, so this checks the screen
		// itself and not only the adapter.
		assertEquals("Newest note", text(row(home, 1), R.id.main_list_item_title));
	}

	@Test
	public void homeLoaderThreadEnds() {
		// Rule: the thread that loads the home list ends once it has handed the rows over
		home();
		// The loader thread is detected by any stack frame of a MainActivity inner class. The wait
		// does not run the main looper and fails after 10 s.
		awaitWorkers(MainActivity.class);
	}

	@Test
	public void starsAndDeletesRowsOnHome() {
		// Star and unstar a business and a note; a note is deleted at once, a business with records after confirming
		IDataManager dm = MyccApplication.getDataManager();
		Business biz = dm.saveBizInfo(biz("Business with records"));
		// The business gets a record of type Record.typeBiz, so deleting it must ask for
		// confirmation first.
		dm.saveRecord(record(Record.typeBiz, biz.id));
		// The note is dated a minute ahead so it sits near the top of the list, where row() finds
		// a laid-out child.
		Note note = note("Note to delete", System.currentTimeMillis() + 60000);
		MainActivity home = home();
		MainListAdapter adapter = adapter(home);
		SwipeListView list = home.findViewById(R.id.main_biz_swipelist);
		// Two passes: the first click stars both rows and the second unstars them. After each pass
		// the store must hold the expected flag.
		for (boolean marked : new boolean[] { true, false }) {
			row(home, position(adapter, 1, biz.id)).findViewById(R.id.main_list_item_mark).performClick();
			row(home, position(adapter, 2, note.id)).findViewById(R.id.main_list_item_mark).performClick();
			assertEquals(marked, dm.getBizInfo(biz.id).mark);
			assertEquals(marked, dm.getNote(note.id).mark);
		}

		int p = position(adapter, 2, note.id);
		// openAnimate swipes the row open so its hidden delete button can take the click.
		list.openAnimate(p);
		row(home, p).findViewById(R.id.main_list_item_delete).performClick();
		// A note has no confirmation step: it is gone from both the store and the adapter's list
		// right after the click.
		assertNull(dm.getNote(note.id));
		assertEquals(-1, position(adapter, 2, note.id));
		// Running the looper lets the work queued by the first delete finish before the second
		// swipe.
		idle();

		p = position(adapter, 1, biz.id);
		list.openAnimate(p);
		row(home, p).findViewById(R.id.main_list_item_delete).performClick();
		// Until the dialog is confirmed, the business must still be stored.
		assertNotNull(dm.getBizInfo(biz.id));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.delete_biz_warn), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmed delete runs through the looper, so idle() comes before the checks.
		idle();
		assertNull(dm.getBizInfo(biz.id));
		assertTrue(dm.getBizRecords(biz.id).isEmpty());
		assertEquals(-1, position(adapter, 1, biz.id));
	}

	@Test
	public void seedingFlagsEachGuardTheirOwnSeeds() {
		// Rule: MyccParamManager sets both seeding flags, and each flag alone guards its own seeds
		IDataManager dm = MyccApplication.getDataManager();
		// The start leaves the exact flag values "YES" for templates and "YES3" for notes.
		assertEquals("YES", MyccParamManager.getParameter("initNoteTemplate"));
		assertEquals("YES3", MyccParamManager.getParameter("initNotes"));
		int templates = dm.getNoteTemplateList().size(), notes = dm.getNoteList().size();
		// Removing only the notes flag must reseed the 5 notes, leave the templates alone, and set
		// the flag again.
		MyccParamManager.deleteParameter("initNotes");
		MyccParamManager.initApplicationParams();
		assertEquals(templates, dm.getNoteTemplateList().size());
		assertEquals(notes + 5, dm.getNoteList().size());
		assertEquals("YES3", MyccParamManager.getParameter("initNotes"));
		// Removing the template flag next reseeds 3 templates. The notes stay at +5 because their
		// flag was set again in the run before.
		MyccParamManager.deleteParameter("initNoteTemplate");
		MyccParamManager.initApplicationParams();
		assertEquals(templates + 3, dm.getNoteTemplateList().size());
		assertEquals(notes + 5, dm.getNoteList().size());
		assertEquals("YES", MyccParamManager.getParameter("initNoteTemplate"));
	}

	@Test
	public void businessStoreWritesIdKeepsFieldsAndCascadesDelete() {
		// Rule: insert writes the id back, an id-only update keeps name and detail, a delete cascades to tags, relations, records
		IDataManager dm = MyccApplication.getDataManager();
		Business biz = biz("Kept name");
		dm.saveBizInfo(biz);
		// The insert writes the new id back into the same object the test passed in.
		assertNotEquals(-1, biz.id);
		// This update carries only the id, with name and detail left unset. The stored name and
		// detail must survive it.
		Business idOnly = new Business();
		idOnly.id = biz.id;
		assertNotNull(dm.saveBizInfo(idOnly));
		assertEquals("Kept name", dm.getBizInfo(biz.id).name);
		assertEquals("Kept name detail", dm.getBizInfo(biz.id).detail);

		Customer cst = new Customer();
		cst.name = "Related customer";
		dm.saveCstInfo(cst);
		dm.saveBizTag(biz.id, "cascade tag");
		dm.saveBizRelation(biz.id, cst.id, "partner");
		dm.saveRecord(record(Record.typeBiz, biz.id));
		// A Record.typeCst record with targetId equal to the business id belongs to a customer.
		// Its count is taken before the delete and must not change, so the cascade only removes
		// business records.
		dm.saveRecord(record(Record.typeCst, biz.id));
		int cstRecords = dm.getCstRecords(biz.id).size();
		assertTrue(dm.existDataForBiz(biz.id));
		dm.removeBusiness(biz.id);
		assertNull(dm.getBizInfo(biz.id));
		assertFalse(dm.existDataForBiz(biz.id));
		assertTrue(dm.getBizRecords(biz.id).isEmpty());
		assertTrue(dm.getBizRelations(biz.id).isEmpty());
		// The cascade's removal of the business tag is checked in the tag list of type 1.
		assertTrue(dm.getTagsByType(1).stream().noneMatch(t -> t.value.equals("cascade tag")));
		assertEquals(cstRecords, dm.getCstRecords(biz.id).size());
		// The related customer survives; only the relation to it goes.
		assertNotNull(dm.getCstInfo(cst.id));
	}

	/**
	 * Reads the text of a child view. The id must name a TextView inside the row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The detail is the name plus " detail", which the id-only update check relies on.
	 */
	private static Business biz(String name) {
		Business biz = new Business();
		biz.name = name;
		biz.detail = name + " detail";
		return biz;
	}

	/**
	 * Creation and modification times both get the same value, and the saved note is returned so
	 * callers can use its id.
	 */
	private static Note note(String content, long time) {
		Note note = new Note();
		note.content = content;
		note.createTime = time;
		note.modifyTime = time;
		return MyccApplication.getDataManager().saveNote(note);
	}

	private static PushMessage message(String content, long time) {
		PushMessage msg = new PushMessage();
		msg.content = content;
		msg.pushTime = time;
		return msg;
	}

	private static Record record(int type, long targetId) {
		Record record = new Record();
		record.type = type;
		record.targetId = targetId;
		record.text = "record";
		return record;
	}
}

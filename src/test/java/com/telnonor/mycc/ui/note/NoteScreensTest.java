/*
 * Drives the note screens under Robolectric and checks the notes and templates the data manager
 * stores as a result. Each screen is built from an intent with start, which also drains pending
 * main-looper work, and the results of child screens are handed back with receiveResult. One test
 * creates a note with a checked-in location, edits it and shares it by mail. Another checks that a
 * cleared location is saved on exit. A third walks a template through create, edit, insert into a
 * note and delete from the template list.
 */
package com.telnonor.mycc.ui.note;

import static com.telnonor.mycc.TestSupport.idle;
import static com.telnonor.mycc.TestSupport.locate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonor.appBase.ui.wedget.MyccContentShareDialog;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Note;
import com.telnonor.mycc.data.bean.NoteTemplate;
import com.telnonor.mycc.data.manager.IDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NoteScreensTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final IDataManager dm = MyccApplication.getDataManager();

	// A new note checked in by location is saved once, then edited and shared
	@Test
	public void createCheckInEditShare() {
		// Gives the network provider a fix at 31.5, 121.25 with that address, which the check-in
		// below reads.
		locate(LocationManager.NETWORK_PROVIDER, 31.5, 121.25, "外滩1号");
		int before = dm.getNoteList().size();

		// editModel true opens the editor for a new note.
		NoteEditActivity a = start(NoteEditActivity.class, new Intent().putExtra("editModel", true));
		type(a, R.id.note_edit_content, "拜访张总");
		a.findViewById(R.id.note_edit_address).performClick();
		// The location lookup finishes only once the main looper runs, so the address is checked
		// after idle.
		idle();
		assertEquals("外滩1号", text(a, R.id.note_edit_address));
		a.findViewById(R.id.title_action_right).performClick();
		a.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(before + 1, dm.getNoteList().size());
		// The note just saved is expected first in the list.
		Note note = dm.getNoteList().get(0);
		assertEquals("拜访张总", note.content);
		// The stored coordinate is latitude then longitude, joined by a comma.
		assertEquals("31.5,121.25", note.latlng);
		assertEquals("外滩1号", note.address);

		// editModel false with the stored note in the extra opens that existing note.
		NoteEditActivity b = start(NoteEditActivity.class, new Intent().putExtra("editModel", false).putExtra("note", note));
		assertEquals("外滩1号", text(b, R.id.note_edit_address));
		type(b, R.id.note_edit_content, "拜访张总，签约");
		b.findViewById(R.id.title_action_right).performClick();
		assertEquals("拜访张总，签约", dm.getNote(note.id).content);
		// Saving the edit updates the note in place, so the count does not grow.
		assertEquals(before + 1, dm.getNoteList().size());
		// Once the note is saved, the same title action opens the share panel instead of saving
		// again.
		b.findViewById(R.id.title_action_right).performClick();
		assertTrue(((MyccContentShareDialog) b.findViewById(R.id.note_edit_content_opt)).isShow());
		b.findViewById(R.id.view_content_opt_mail).performClick();
		Intent mail = shadowOf(b).getNextStartedActivity();
		// Mail sharing uses ACTION_SENDTO and carries the note text in EXTRA_TEXT.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("拜访张总，签约", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	// Rule: a cleared location is saved on exit even when the text is typed back to the stored one
	@Test
	public void clearedLocationSavedAfterTextTypedBack() {
		Note note = new Note();
		note.content = "签到";
		note.latlng = "31.5,121.25";
		note.address = "外滩1号";
		dm.saveNote(note);
		NoteEditActivity a = start(NoteEditActivity.class, new Intent().putExtra("editModel", false).putExtra("note", note));
		a.findViewById(R.id.note_edit_address_close).performClick();
		type(a, R.id.note_edit_content, "签到了");
		// Typing the stored text back leaves the content unchanged, so only the cleared location
		// can make the exit save the note.
		type(a, R.id.note_edit_content, "签到");
		a.finish();
		assertNull(dm.getNote(note.id).latlng);
	}

	// A template created once, edited, inserted into a note, then deleted
	@Test
	public void templates() {
		NoteEditActivity note = start(NoteEditActivity.class, new Intent().putExtra("editModel", true));
		type(note, R.id.note_edit_content, "周报");
		// The second title action opens the template list for a result; that intent is kept so the
		// chosen template can be delivered back to the note.
		note.findViewById(R.id.title_action_right_2).performClick();
		Intent toList = shadowOf(note).getNextStartedActivityForResult().intent;
		NoteTemplateListActivity list = start(NoteTemplateListActivity.class, toList);
		ListView listView = (ListView) list.findViewById(R.id.note_tmp_list);

		list.findViewById(R.id.title_action_right).performClick();
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		// With no noteTemplate extra, the editor opens in create mode.
		assertFalse(toEdit.hasExtra("noteTemplate"));
		NoteTemplateEditActivity create = start(NoteTemplateEditActivity.class, toEdit);
		type(create, R.id.note_tmp_edit_title, "日报模板");
		type(create, R.id.note_tmp_edit_content, "今日完成：");
		create.findViewById(R.id.title_action_right).performClick();
		assertTrue(create.isFinishing());
		// Exactly one template with this name shows that the save added a single row.
		assertEquals(1, named("日报模板").size());
		// RESULT_OK makes the list reload, so the new template has a row to long-press.
		shadowOf(list).receiveResult(toEdit, Activity.RESULT_OK, null);

		// Long-pressing a template opens a dialog whose positive button starts the editor on that
		// template.
		longPress(listView, "日报模板").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		toEdit = shadowOf(list).getNextStartedActivity();
		NoteTemplateEditActivity edit = start(NoteTemplateEditActivity.class, toEdit);
		assertEquals("今日完成：", text(edit, R.id.note_tmp_edit_content));
		type(edit, R.id.note_tmp_edit_content, "今日完成：拜访3家");
		edit.findViewById(R.id.title_action_right).performClick();
		// The edit changes the existing template instead of adding a second one with the same
		// name.
		assertEquals("今日完成：拜访3家", named("日报模板").get(0).content);
		shadowOf(list).receiveResult(toEdit, Activity.RESULT_OK, null);

		int row = position(listView, "日报模板");
		// Clicking a row chooses the template, and the list screen returns it as its result.
		listView.performItemClick(null, row, row);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(note).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		// The template text is appended to the note's existing text on a new line.
		assertEquals("周报\n今日完成：拜访3家", text(note, R.id.note_edit_content));

		// The neutral button of the same dialog deletes the template, both from the store and from
		// the list.
		longPress(listView, "日报模板").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(0, named("日报模板").size());
		assertEquals(-1, position(listView, "日报模板"));
	}

	/**
	 * setClass fills in the component, so the bare intents from the tests still target the right
	 * screen.
	 */
	private <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
		idle();
		return activity;
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private ArrayList<NoteTemplate> named(String name) {
		ArrayList<NoteTemplate> out = new ArrayList<NoteTemplate>();
		for (NoteTemplate t : dm.getNoteTemplateList()) {
			if (name.equals(t.name)) out.add(t);
		}
		return out;
	}

	/**
	 * Compares each adapter item with the name by equals, and gives -1 when no row matches.
	 */
	private static int position(ListView listView, String name) {
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			if (name.equals(listView.getAdapter().getItem(i))) return i;
		}
		return -1;
	}

	/**
	 * Calls the long-click listener directly with no row view, then returns the most recent alert
	 * dialog, which the listener is expected to have shown.
	 */
	private static AlertDialog longPress(ListView listView, String name) {
		int row = position(listView, name);
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, row, row);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}

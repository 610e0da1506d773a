/*
 * Checks the search screen, and the data manager search behind it, with businesses, customers and
 * notes saved first. searchAndOpen types into the search box and clicks each kind of result to see
 * which screen it starts and with which extra. It then opens the screen in customer mode and
 * filters by a tag chip. searchTypes calls searchBizAndCst directly to pin down result order,
 * filtering by type and the keyWord text of each hit.
 */
package com.telnonor.mycc.ui.search;

import static com.telnonor.mycc.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.bean.Note;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.ui.biz.BizMainActivity;
import com.telnonor.mycc.ui.cst.CustomerMainActivity;
import com.telnonor.mycc.ui.note.NoteEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final IDataManager dm = MyccApplication.getDataManager();

	// Everything is searched and each kind of result opens; customers alone by a tag chip
	@Test
	public void searchAndOpen() {
		Business biz = biz("甲乙丙");
		Customer cst = cst("甲乙丙客户", "丁戊公司", "乙丙丁标签");
		// other shares its company and tag with cst but not the search text, so it turns up only
		// in the tag search.
		Customer other = cst("庚辛", "丁戊公司", "乙丙丁标签");
		Note note = note("周五见甲乙丙");
		SearchActivity a = start(new Intent());
		ListView list = (ListView) a.findViewById(R.id.search_result_list);
		((TextView) a.findViewById(R.id.search_input_edit)).setText("甲乙丙");
		// Results come as business, customer and note, in that order, which the clicks below rely
		// on.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BizMainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(biz.id, ((Business) open.getSerializableExtra("biz")).id);
		list.performItemClick(null, 1, 1);
		open = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomerMainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(cst.id, open.getLongExtra("cstId", -1));
		list.performItemClick(null, 2, 2);
		open = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteEditActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(note.id, ((Note) open.getSerializableExtra("note")).id);
		((TextView) a.findViewById(R.id.search_input_edit)).setText("甲乙丙1");
		// One extra character leaves nothing matching, so the list empties.
		assertEquals(0, list.getAdapter().getCount());

		// Customer mode shows the tag chips before anything is typed.
		SearchActivity c = start(new Intent().putExtra("type", SearchActivity.searchTypeCst));
		ViewGroup chips = (ViewGroup) c.findViewById(R.id.search_tag_group);
		assertEquals(View.VISIBLE, chips.getVisibility());
		ViewGroup chip = null;
		for (int i = 0; i < chips.getChildCount(); i++) {
			// Each chip row's first child is the label group, and that group's first child holds
			// the tag text.
			ViewGroup label = (ViewGroup) ((ViewGroup) chips.getChildAt(i)).getChildAt(0);
			if ("乙丙丁标签".equals(((TextView) label.getChildAt(0)).getText().toString())) chip = label;
		}
		chip.performClick();
		// Choosing a chip hides the chip area and lists the customers that have that tag.
		assertEquals(View.GONE, chips.getVisibility());
		list = (ListView) c.findViewById(R.id.search_result_list);
		assertEquals(2, list.getAdapter().getCount());
		// other, which was saved after cst, comes first.
		assertEquals(other.id, ((SearchResultData) list.getAdapter().getItem(0)).id);
	}

	// Rules: type 0 finds businesses, customers and notes, type 1 customers alone; keyWord holds each matched text
	@Test
	public void searchTypes() {
		Business biz = biz("壬癸");
		Customer cst = cst("壬癸客户", "壬癸公司", "老友");
		note("记壬癸");
		ArrayList<SearchResultData> all = dm.searchBizAndCst("壬癸", SearchActivity.searchTypeAll);
		assertEquals(3, all.size());
		assertEquals(SearchResultData.typeBiz, all.get(0).type);
		assertEquals(biz.id, all.get(0).id);
		// When a customer's name and company both match, keyWord holds both, separated by a
		// newline; the tag 老友 does not contain the text and is left out.
		assertEquals("壬癸客户\n壬癸公司", all.get(1).keyWord);
		assertEquals(SearchResultData.typeNote, all.get(2).type);
		ArrayList<SearchResultData> csts = dm.searchBizAndCst("老友", SearchActivity.searchTypeCst);
		assertEquals(1, csts.size());
		assertEquals(cst.id, csts.get(0).id);
		// A match through the tag alone gives the tag as keyWord.
		assertEquals("老友", csts.get(0).keyWord);
		// In customer mode, the business and the note with the same text are left out.
		assertEquals(1, dm.searchBizAndCst("壬癸", SearchActivity.searchTypeCst).size());
	}

	private Business biz(String name) {
		Business biz = new Business();
		biz.name = name;
		return dm.saveBizInfo(biz);
	}

	private Customer cst(String name, String company, String tag) {
		Customer cst = new Customer();
		cst.name = name;
		cst.company = company;
		// The return value is ignored and cst.id is used afterwards, so the save is expected to
		// set the id on the object passed in.
		dm.saveCstInfo(cst);
		dm.saveCstTag(cst.id, tag);
		return cst;
	}

	private Note note(String content) {
		Note note = new Note();
		note.content = content;
		note.modifyTime = System.currentTimeMillis();
		return dm.saveNote(note);
	}

	private SearchActivity start(Intent intent) {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, intent.setClass(app, SearchActivity.class)).setup().get();
		idle();
		return a;
	}
}

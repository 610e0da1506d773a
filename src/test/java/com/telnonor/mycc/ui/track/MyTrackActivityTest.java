/*
 * Checks the track screen and the data behind it. The track is made of the records and notes that
 * carry a location, listed newest first in pages, counted, and summed into a distance that the
 * data manager caches as the recordDistance parameter. Each test starts from an empty track and no
 * cached distance. myTrack goes through the screen, the map markers, a note opened from the list,
 * a new checked-in note and a note deleted from the home list; after each change it waits for the
 * cache to be rewritten before reopening the screen. unionPagesAndDistance checks paging and the
 * distance through the data manager directly.
 */
package com.telnonor.mycc.ui.track;

import static com.telnonor.mycc.TestSupport.adapter;
import static com.telnonor.mycc.TestSupport.home;
import static com.telnonor.mycc.TestSupport.idle;
import static com.telnonor.mycc.TestSupport.locate;
import static com.telnonor.mycc.TestSupport.position;
import static com.telnonor.mycc.TestSupport.row;
import static com.telnonor.mycc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.telnonor.mycc.MainActivity;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Note;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.resource.MyccParamManager;
import com.telnonor.mycc.ui.note.NoteEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyTrackActivityTest {

	/**
	 * Fixed base timestamp, so entries are ordered by the offsets added to it.
	 */
	private static final long T0 = 1500000000000L;
	private final Context app = RuntimeEnvironment.getApplication();
	private final IDataManager dm = MyccApplication.getDataManager();

	@Before
	public void clearTrack() {
		// Removes up to 1000 track entries, choosing note or record deletion by type, then drops
		// the cached distance.
		for (TrackBean t : dm.getTrackInPage(1000, 0)) {
			if (t.type == TrackBean.typeNote) dm.deleteNote(t.id);
			else dm.removeRecord(t.id);
		}
		dm.deleteAppParameter("recordDistance");
	}

	// Distance, count, the paged list, the markers, a note opened from it; a new located note counts
	@Test
	public void myTrack() {
		for (int i = 0; i < 8; i++) {
			// Eight located entries one second apart, notes at even i and records at odd i, with
			// latitude 30.00 to 30.07 and longitude 120.0.
			put(i % 2 == 0 ? TrackBean.typeNote : TrackBean.typeRecord, 30 + i / 100.0, T0 + i * 1000);
		}
		// These two entries carry no location and are left out of the track: a record with a blank
		// latlng and a note with none.
		put(TrackBean.typeRecord, -1, T0 + 9000);
		put(TrackBean.typeNote, -1, T0 + 9000);
		MyTrackActivity a = start();
		// With nothing cached, the first screen shows 0 米 while the distance is worked out and
		// stored in the background.
		assertEquals("0 米", text(a, R.id.my_tract_km));
		assertEquals("8 条足迹", text(a, R.id.my_tract_count));
		waitUntil(() -> dm.getAppParameter("recordDistance") != null);
		String cached = dm.getAppParameter("recordDistance");
		a = start();
		// Seven steps of 0.01° latitude, each about 1111.95 m, make about 7783.6 m, shown as 7.78
		// 公里.
		assertEquals("7.78 公里", text(a, R.id.my_tract_km));
		ListView list = (ListView) a.findViewById(R.id.my_tract_list);
		// The first page holds six of the eight entries.
		assertEquals(6, list.getAdapter().getCount());
		BaiduMap map = ((MapView) a.findViewById(R.id.my_track_map_view)).getMap();
		assertEquals(list.getChildCount(), map.getOverlays().size());
		// Overlay 0 is the marker on the newest point, 30.07, with z-index 10, and the map starts
		// centred on it.
		MarkerOptions centre = (MarkerOptions) map.getOverlays().get(0);
		assertEquals(10, centre.getZIndex());
		assertEquals(30.07, centre.getPosition().latitude, 1e-9);
		assertEquals(30.07, map.getMapStatus().target.latitude, 1e-9);
		// Clicking row 1 recentres the map on the second-newest point, 30.06.
		list.performItemClick(null, 1, 1);
		assertEquals(30.06, map.getMapStatus().target.latitude, 1e-9);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.my_track_menu_layout).getVisibility());
		a.findViewById(R.id.my_track_menu_view_note).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		NoteEditActivity note = Robolectric.buildActivity(NoteEditActivity.class, open).setup().get();
		// Row 1 is the note from i = 6, whose address was built as 地点 plus round((30.06 - 30) *
		// 100) = 6.
		assertEquals("地点6", text(note, R.id.note_edit_address));

		// Scrolling to the end of the first page loads the rest, giving all eight newest first,
		// where row i has latitude 30 + (7 - i) / 100.
		list.setSelection(5);
		idle();
		assertEquals(8, list.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			assertEquals((30 + (7 - i) / 100.0) + ",120.0", ((TrackBean) list.getAdapter().getItem(i)).latlng);
		}

		// A GPS fix at 30.08, one step north of the newest point, is used by the check-in.
		locate(LocationManager.GPS_PROVIDER, 30.08, 120.0, null);
		NoteEditActivity checkIn = Robolectric.buildActivity(NoteEditActivity.class,
				new Intent(app, NoteEditActivity.class).putExtra("editModel", true)).setup().get();
		checkIn.findViewById(R.id.note_edit_address).performClick();
		idle();
		checkIn.findViewById(R.id.title_action_right).performClick();
		waitUntil(() -> !cached.equals(dm.getAppParameter("recordDistance")));
		a = start();
		// One more 0.01° step makes about 8895.6 m, shown as 8.90 公里, across nine entries.
		assertEquals("8.90 公里", text(a, R.id.my_tract_km));
		assertEquals("9 条足迹", text(a, R.id.my_tract_count));

		// a located note deleted from the home list leaves the track and its distance
		long located = dm.getTrackInPage(1, 0).get(0).id;
		// The cached value is kept so the wait below can tell when the deletion has rewritten it.
		String withIt = dm.getAppParameter("recordDistance");
		MainActivity home = home();
		int p = position(adapter(home), 2, located);
		((SwipeListView) home.findViewById(R.id.main_biz_swipelist)).openAnimate(p);
		row(home, p).findViewById(R.id.main_list_item_delete).performClick();
		waitUntil(() -> !withIt.equals(dm.getAppParameter("recordDistance")));
		a = start();
		// With the checked-in note gone, the distance and count return to their values from before
		// it was added.
		assertEquals("7.78 公里", text(a, R.id.my_tract_km));
		assertEquals("8 条足迹", text(a, R.id.my_tract_count));
	}

	// Rules: the track is located records and notes, newest first, in pages; the distance sums consecutive points in time
	@Test
	public void unionPagesAndDistance() {
		// A first call on an empty track stores 0; that value is then deleted, so the later wait
		// sees only the newly computed one.
		MyccParamManager.getRecordDistance();
		waitUntil(() -> "0".equals(dm.getAppParameter("recordDistance")));
		dm.deleteAppParameter("recordDistance");
		put(TrackBean.typeRecord, 30.00, T0);
		put(TrackBean.typeNote, 30.02, T0 + 2000);
		// Entries are inserted out of time order: 30.01 is saved last but is the middle point in
		// time.
		put(TrackBean.typeRecord, 30.01, T0 + 1000);
		put(TrackBean.typeRecord, -1, T0 + 3000);
		put(TrackBean.typeNote, -1, T0 + 3000);
		// The two entries without a location are not counted.
		assertEquals(3, dm.getTrackCount());
		// Pages hold two entries, newest first: page 0 has the note at 30.02 and the record at
		// 30.01, page 1 has the record at 30.00, and page 2 has nothing.
		ArrayList<TrackBean> page = dm.getTrackInPage(2, 0);
		assertEquals(2, page.size());
		assertEquals(TrackBean.typeNote, page.get(0).type);
		assertEquals("30.01,120.0", page.get(1).latlng);
		page = dm.getTrackInPage(2, 1);
		assertEquals(1, page.size());
		assertEquals("30.0,120.0", page.get(0).latlng);
		assertEquals(0, dm.getTrackInPage(2, 2).size());
		// With no cached value the call returns 0, and the wait after it sees the newly stored
		// value.
		assertEquals(0, MyccParamManager.getRecordDistance(), 0);
		waitUntil(() -> dm.getAppParameter("recordDistance") != null);
		// In time order, 30.00 to 30.01 to 30.02, the path is two 0.01° steps of about 1111.95 m
		// each; in insertion order, 30.00 to 30.02 to 30.01, it would be three steps.
		assertEquals(2 * 1111.9492664455872, MyccParamManager.getRecordDistance(), 0.01);
	}

	private void put(int type, double lat, long time) {
		// A negative latitude marks an entry without a location, giving a blank latlng for records
		// and null for notes; otherwise the latitude is written as Java prints the double,
		// followed by longitude 120.0.
		String latlng = lat < 0 ? (type == TrackBean.typeRecord ? " " : null) : lat + ",120.0";
		if (type == TrackBean.typeRecord) {
			Record r = new Record();
			r.type = Record.typeBiz;
			r.text = "记录";
			r.latlng = latlng;
			r.address = "地点";
			r.createTime = time;
			dm.saveRecord(r);
		} else {
			Note n = new Note();
			n.content = "便签";
			n.latlng = latlng;
			// The note address carries the step number, so 30.06 gives 地点6.
			n.address = "地点" + Math.round((lat - 30) * 100);
			n.createTime = time;
			n.modifyTime = time;
			dm.saveNote(n);
		}
	}

	private MyTrackActivity start() {
		MyTrackActivity a = Robolectric.buildActivity(MyTrackActivity.class).setup().get();
		idle();
		return a;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

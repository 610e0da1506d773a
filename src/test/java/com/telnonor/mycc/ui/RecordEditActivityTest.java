/*
 * Follows one follow-up record for a business with Robolectric. The test seeds a business and a
 * fake network location, then adds a record from BizMainActivity through RecordEditActivity by
 * choosing a tag icon, a time from three wheels and some text. It checks the stored Record field
 * by field. Back on the business screen, it shares the record by mail and clipboard, opens it on
 * SimpleMapShowActivity and deletes it from the swiped row. Results are handed back with
 * receiveResult, so the business screen reloads only when the test says so.
 */
package com.telnonor.mycc.ui;

import static com.telnonor.mycc.TestSupport.idle;
import static com.telnonor.mycc.TestSupport.locate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.ui.biz.BizMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class RecordEditActivityTest {

	// A follow-up record with text, tag icon, time and place; shared, shown on the map, deleted
	@Test
	public void businessRecordAddShareMapDelete() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Business biz = new Business();
		// The nanoTime suffix keeps the name distinct from businesses that other tests leave in
		// the same store.
		biz.name = "记录业务" + System.nanoTime();
		// saveBizInfo's return value is kept so that biz.id holds the stored id, which is then
		// used for the extra and for every lookup.
		biz = MyccApplication.getDataManager().saveBizInfo(biz);
		// The location is set for the network provider before the edit screen opens, which lets
		// that screen show the address below.
		locate(LocationManager.NETWORK_PROVIDER, 31.2304, 121.4737, "上海市黄浦区人民大道");

		BizMainActivity main = Robolectric.buildActivity(BizMainActivity.class,
				new Intent(app, BizMainActivity.class).putExtra("biz", biz)).setup().get();
		main.findViewById(R.id.biz_main_record_input_add).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		// The add button starts the editor with the business id under "id".
		assertEquals(biz.id, add.getLongExtra("id", -1));
		RecordEditActivity edit = Robolectric.buildActivity(RecordEditActivity.class, add).setup().get();
		// One second of main-looper time passes so the location result reaches the edit screen
		// before its text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("上海市黄浦区人民大道", ((TextView) edit.findViewById(R.id.record_edit_location)).getText().toString());

		edit.findViewById(R.id.record_edit_tag).performClick();
		// The tag button opens a popup whose content is a GridView. Item 0 of that grid is
		// expected to give the logo "record_tag_dine".
		GridView icons = (GridView) shadowOf(app).getLatestPopupWindow().getContentView();
		icons.performItemClick(null, 0, 0);
		edit.findViewById(R.id.record_edit_time).performClick();
		// Inside the time selector, child 1 is the body. The body's child 0 is a bar whose child 1
		// confirms, and its child 1 holds the wheels at even indexes. Items 2, 9 and 30 are
		// expected to give the stored time 2015年1月3日 09:30.
		ViewGroup body = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.record_edit_push_time_selector)).getChildAt(1);
		ViewGroup wheels = (ViewGroup) body.getChildAt(1);
		((WheelView) wheels.getChildAt(0)).setCurrentItem(2);
		((WheelView) wheels.getChildAt(2)).setCurrentItem(9);
		((WheelView) wheels.getChildAt(4)).setCurrentItem(30);
		((ViewGroup) body.getChildAt(0)).getChildAt(1).performClick();
		((TextView) edit.findViewById(R.id.record_edit_content)).setText("拜访张总，谈报价");
		// The right title action saves the record, then finishes with RESULT_OK.
		edit.findViewById(R.id.title_action_right).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		ArrayList<Record> saved = MyccApplication.getDataManager().getBizRecords(biz.id);
		assertEquals(1, saved.size());
		Record r = saved.get(0);
		assertEquals("拜访张总，谈报价", r.text);
		assertEquals("record_tag_dine", r.logo);
		// The position is stored as one "latitude,longitude" string built from the values given to
		// locate.
		assertEquals("31.2304,121.4737", r.latlng);
		assertEquals("上海市黄浦区人民大道", r.address);
		// The expected time is parsed with the default time zone, so it matches only if the edit
		// screen builds its time in the same zone.
		assertEquals(new SimpleDateFormat("yyyy年M月d日 HH:mm").parse("2015年1月3日 09:30").getTime(), r.createTime);

		// The editor's result is handed to the business screen by hand. After idle() the record
		// list shows the new row.
		shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
		idle();
		SwipeListView list = (SwipeListView) main.findViewById(R.id.biz_main_record_list);
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		assertEquals("拜访张总，谈报价", ((TextView) row.findViewById(R.id.biz_main_record_list_item_record)).getText().toString());

		// A long press on the text shows the share panel, and its mail option starts ACTION_SENDTO
		// with the record text.
		row.findViewById(R.id.biz_main_record_list_item_record).performLongClick();
		View share = main.findViewById(R.id.biz_main_record_share_dialog);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.findViewById(R.id.view_content_opt_mail).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("拜访张总，谈报价", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The panel is opened a second time before its copy option is used.
		row.findViewById(R.id.biz_main_record_list_item_record).performLongClick();
		share.findViewById(R.id.view_content_opt_copy).performClick();
		assertEquals("拜访张总，谈报价", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

		// The row's location view starts SimpleMapShowActivity, which is then built from that
		// exact Intent.
		row.findViewById(R.id.biz_main_record_list_item_location).performClick();
		Intent show = shadowOf(main).getNextStartedActivity();
		assertEquals(SimpleMapShowActivity.class.getName(), show.getComponent().getClassName());
		SimpleMapShowActivity map = Robolectric.buildActivity(SimpleMapShowActivity.class, show).setup().get();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.simple_map_view)).getMap();
		// The map is expected to carry one marker at the stored latitude and to be centred on the
		// stored longitude at zoom 18.
		assertEquals(1, baiduMap.getOverlays().size());
		assertEquals(31.2304, ((MarkerOptions) baiduMap.getOverlays().get(0)).getPosition().latitude, 1e-9);
		assertEquals(121.4737, baiduMap.getMapStatus().target.longitude, 1e-9);
		assertEquals(18f, baiduMap.getMapStatus().zoom, 0f);

		// openAnimate(0) swipes row 0 open so that its delete button can take the click.
		list.openAnimate(0);
		row.findViewById(R.id.biz_main_record_list_item_delete).performClick();
		idle();
		assertTrue(MyccApplication.getDataManager().getBizRecords(biz.id).isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}
}

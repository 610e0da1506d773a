package com.telnonor.mycc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.LocationClient;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.telnonor.mycc.ui.biz.MainListAdapter;
import com.telnonor.mycc.ui.biz.MainListAdapter.MainListAdapterBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** What the tests share: running the paused main looper, waiting for the app's own worker threads, and the home list's rows. */
public final class TestSupport {

	private TestSupport() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on; fails after 10 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	/** Waits, without running the main looper, until no thread runs code of the given class (its workers have ended); fails after 10 s. */
	public static void awaitWorkers(Class<?> type) {
		long end = System.currentTimeMillis() + 10000;
		while (runs(type)) {
			if (System.currentTimeMillis() > end) {
				fail("a worker of " + type.getSimpleName() + " never ends");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static boolean runs(Class<?> type) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(type.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Puts the phone at the given place, as the provider's last fix, with the address its Geocoder gives (none when null). */
	public static void locate(String provider, double latitude, double longitude, String address) {
		Context app = RuntimeEnvironment.getApplication();
		Location loc = new Location(provider);
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, loc);
		if (address != null) {
			Address line = new Address(Locale.CHINA);
			line.setAddressLine(0, address);
			shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(line));
		}
	}

	/** The home screen, started as the launcher does, once its list has loaded. */
	public static MainActivity home() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		return home;
	}

	public static MainListAdapter adapter(MainActivity home) {
		return (MainListAdapter) ((SwipeListView) home.findViewById(R.id.main_biz_swipelist)).getAdapter();
	}

	/** Where the home list shows the business (type 1) or note (type 2) with this id; -1 when it does not. */
	public static int position(MainListAdapter adapter, int type, long id) {
		List<Object> rows = adapter.getList();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) instanceof MainListAdapterBean && ((MainListAdapterBean) rows.get(i)).type == type
					&& ((MainListAdapterBean) rows.get(i)).id == id) {
				return i;
			}
		}
		return -1;
	}

	/** The view of the home list's row at this position. */
	public static View row(MainActivity home, int position) {
		SwipeListView list = home.findViewById(R.id.main_biz_swipelist);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The first view under root, root included, of the given type; null when there is none. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A phone's content provider (contacts, call log, SMS) as the test fills it: insert adds a row; a query answers
	 * the rows, and where it selects by time, only those whose date is after its first argument.
	 */
	public static class Provider extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				if (selection == null || !row.containsKey("date") || row.getAsLong("date") > Long.parseLong(args[0])) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						values[i] = row.get(projection[i]);
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return uri;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

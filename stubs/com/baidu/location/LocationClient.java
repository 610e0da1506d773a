package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's location client, backed by the device: each start() posts to the main thread
 * one delivery of Android's last known fix (gps: 61, network: 161, any other provider: 65, none: 62)
 * with the first address line of getGeocoder(context) when it gives one. Coordinates are Android's, not bd09ll.
 */
public class LocationClient {

	private static Context geocoderContext;
	private static Geocoder geocoder;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable delivery = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			// A copy, because listeners unregister and stop the client while being told.
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	/** The one Geocoder that every client of this application asks for addresses. */
	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext();
		if (geocoder == null || geocoderContext != app) {
			geocoder = new Geocoder(app);
			geocoderContext = app;
		}
		return geocoder;
	}

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		handler.removeCallbacks(delivery);
		handler.post(delivery);
	}

	public void stop() {
		handler.removeCallbacks(delivery);
	}

	@SuppressWarnings("deprecation")
	private BDLocation locate() {
		BDLocation result = new BDLocation();
		result.locType = 62;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) return result;
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.GPS_PROVIDER);
		providers.add(LocationManager.NETWORK_PROVIDER);
		for (String p : lm.getAllProviders()) {
			if (!providers.contains(p)) providers.add(p);
		}
		Location fix = null;
		for (int i = 0; i < providers.size() && fix == null; i++) {
			try {
				fix = lm.getLastKnownLocation(providers.get(i));
			} catch (RuntimeException e) { // no such provider, or no permission
			}
			if (fix != null) result.locType = i == 0 ? 61 : i == 1 ? 161 : 65;
		}
		if (fix == null) return result;
		result.latitude = fix.getLatitude();
		result.longitude = fix.getLongitude();
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> addresses = getGeocoder(context).getFromLocation(result.latitude, result.longitude, 1);
				if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
					result.addrStr = addresses.get(0).getAddressLine(0);
				}
			} catch (IOException e) { // no address
			}
		}
		return result;
	}
}

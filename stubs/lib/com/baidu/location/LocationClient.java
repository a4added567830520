/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: a small
 * replacement written for this project, holding only what the app uses. It reports Android's
 * last known location, with the city from android.location.Geocoder.
 */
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
import java.util.Locale;

/**
 * start() reports one fix to the registered listeners, posted on the main looper (never from
 * inside start()). The fix is the newest last known location of Android's providers, with its
 * locality as the city; with no location, or no locality for it, the city is null and the
 * coordinates are those found (or 0).
 */
public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation fix = locate();
			// Listeners may unregister themselves while being told.
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(fix);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.post(report);
	}

	/** Drops a fix not yet reported. */
	public void stop() {
		handler.removeCallbacks(report);
	}

	private BDLocation locate() {
		Location last = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException e) {
			// Location permission not granted: no fix.
		}
		if (last == null) {
			return new BDLocation(null, 0, 0);
		}
		String city = null;
		try {
			List<Address> addresses = new Geocoder(context, Locale.CHINA)
					.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				city = addresses.get(0).getLocality();
			}
		} catch (IOException e) {
			// No geocoder service or no network: the city stays unknown.
		}
		return new BDLocation(city, last.getLatitude(), last.getLongitude());
	}
}

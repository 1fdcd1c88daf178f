/*
 * Stand-in for the client of the Baidu location SDK (the SDK cannot be had here). It hands on the
 * fixes of Android's own LocationManager: from the GPS provider when the option opens GPS, from
 * the network provider otherwise, at most once a scan span, on the thread that made the client.
 * The coordinates are handed on as the provider gives them; the coordinate type is not applied.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager manager;
	private final Handler handler;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		handler = new Handler(Looper.myLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		manager.requestLocationUpdates(provider(), option.scanSpan, 0, fixes, handler.getLooper());
		started = true;
	}

	public void stop() {
		manager.removeUpdates(fixes);
		started = false;
	}

	/** Hands on the provider's last fix at once, when it has one. */
	public int requestLocation() {
		final Location last = manager.getLastKnownLocation(provider());
		if (started && last != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					fixes.onLocationChanged(last);
				}
			});
		}
		// Always 0 here, even before start(); Baidu's client answers other codes, such as 1 when
		// its service is not started.
		return 0;
	}

	private String provider() {
		return option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	private final LocationListener fixes = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(new BDLocation(location));
			}
		}
	};
}

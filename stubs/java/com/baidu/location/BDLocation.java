/*
 * Stand-in for a fix of the Baidu location SDK (the SDK cannot be had here): the coordinates of
 * the Android fix LocationClient hands on.
 */
package com.baidu.location;

import android.location.Location;

/**
 * Keeps only the coordinates; Baidu's BDLocation also carries locType, radius, time and address.
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

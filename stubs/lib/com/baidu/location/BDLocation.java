/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: a small
 * replacement written for this project, holding only what the app uses. It reports Android's
 * last known location, with the city from android.location.Geocoder.
 */
package com.baidu.location;

/**
 * One fix: the city (null when unknown) and the coordinates.
 */
public class BDLocation {

	private final String city;
	private final double latitude;
	private final double longitude;

	BDLocation(String city, double latitude, double longitude) {
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

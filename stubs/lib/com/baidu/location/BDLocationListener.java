/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: a small
 * replacement written for this project, holding only what the app uses. It reports Android's
 * last known location, with the city from android.location.Geocoder.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

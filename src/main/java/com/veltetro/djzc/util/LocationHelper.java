/*
 * Requests a Baidu location fix and stores the result in the App instance. getLocation builds a
 * LocationClient, registers the listener, applies the options and then starts it. The listener
 * stores the city, longitude and latitude, then sends a broadcast with App.city_broadcast_flag
 * whose boolean "flag" extra says whether a city was found. After that it stops the client and
 * unregisters itself, and each getLocation call makes a new client.
 */
package com.veltetro.djzc.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.veltetro.djzc.main.App;

public class LocationHelper extends App {

	Context context;

	public LocationHelper(Context context) {
		this.context = context;
	}

	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {

			Intent intent = new Intent();

			getInstance().city = location.getCity();
			getInstance().ln = location.getLongitude();
			getInstance().tn = location.getLatitude();
			System.out.println("--------" + getInstance().ln);
			System.out.println("--------" + getInstance().tn);
			System.out.println("--------" + location.getCity());

			// Only a non-empty city counts as success, and areaname is set only in this branch.
			if (getInstance().city != null && !"".equals(getInstance().city)) {
				intent.putExtra("flag", true);
	            intent.setAction(App.city_broadcast_flag);
	            areaname=location.getCity();
	            context.sendBroadcast(intent);

			} else {
				intent.putExtra("flag", false);
	            intent.setAction(App.city_broadcast_flag);
	            context.sendBroadcast(intent);

			}

			Log.i("loc", "city=" + getInstance().city);

			// Stopping after the first callback makes each getLocation call yield one fix.
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(myListener);
		}

	};
	
	/**
	 * 获取用户位置
	 */
	public void getLocation() {
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(myListener);
		// initLocation calls setLocOption on mLocationClient, so it must run after the client is
		// constructed.
		initLocation();
		mLocationClient.start();
	}
	
	
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// A scan span of 0 requests one fix instead of periodic updates.
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);
	}

}

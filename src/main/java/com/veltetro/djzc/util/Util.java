package com.veltetro.djzc.util;

import android.app.ActivityManager;
import android.content.Context;

public class Util {

	/** The app's Linux uid, as TrafficStats counts it. */
	public static int getuid(Context context) {
		return context.getApplicationInfo().uid;
	}

	/**
	 * Whether a service with this class name (fully qualified) is running.
	 */
	public static boolean isServiceWork(Context context, String serviceName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Thin wrappers over android.util.Log that prefix tags with DJZC-, so debug("HTTP", msg) logs
 * under DJZC-HTTP, and all output is dropped when debugVersion is false.
 */
package com.veltetro.djzc.util;

import android.util.Log;

public class LogUtil {
	public static final String TAG = "DJZC-";
	public static final String TAG_SUFIX_BMFW = "bmfw";
	public static final String TAG_SUFIX_HTTP = "HTTP";
	public static boolean debugVersion = true;//测试版本
	
	public static void debug(String tagsufix, String msg) {
		if(debugVersion){
			Log.d(TAG + tagsufix, msg);
		}
	}
	
	public static void info(String tagsufix, String msg){
		if(debugVersion){
			Log.i(TAG+tagsufix, msg);
		}
	}

	
	public static void error(String tagsufix, String msg){
		if(debugVersion){
			Log.e(TAG+tagsufix, msg);
		}
	}
}

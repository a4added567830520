/*
 * Formats a timestamp relative to now: more than a day gives the date as yyyy-MM-dd, otherwise
 * whole hours, minutes or seconds ago, so 90 minutes gives 1小时以前.
 */
package com.veltetro.djzc.util;

import java.text.SimpleDateFormat;

public class TimeHelper {
	public static String getTime(long item) {
		String time = "";
		// Taking abs makes future times read as past too.
		long atime = Math.abs(System.currentTimeMillis() - item);
		if (atime > 24 * 60 * 60 * 1000) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			time = sdf.format(item);
		} else if (atime > 60 * 60 * 1000) {
			time = atime / (60 * 60 * 1000) + "小时以前";
		} else if (atime > 60 * 1000) {
			time = atime / (60 * 1000) + "分钟以前";
		} else {
			time = atime / 1000 + "秒以前";
		}
		return time;
	}
}

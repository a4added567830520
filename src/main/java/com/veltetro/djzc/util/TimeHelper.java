package com.veltetro.djzc.util;

import java.text.SimpleDateFormat;

/**
 * Math.abs treats past and future timestamps alike.
 */
public class TimeHelper {
	public static String getTime(long item) {
		String time = "";
		long atime = Math.abs(System.currentTimeMillis() - item);
		// 86,400,000 ms is one day. A gap of 25 hours (90,000,000 ms) shows the date as
		// yyyy-MM-dd.
		if (atime > 24 * 60 * 60 * 1000) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			time = sdf.format(item);
		} else if (atime > 60 * 60 * 1000) {
			SimpleDateFormat sdf = new SimpleDateFormat("h小时");
			time = sdf.format(item) + "以前";
		} else if (atime > 60 * 1000) {
			SimpleDateFormat sdf = new SimpleDateFormat("m分钟");
			time = sdf.format(item) + "以前";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("s秒");
			time = sdf.format(item) + "以前";
		}
		return time;
	}
}

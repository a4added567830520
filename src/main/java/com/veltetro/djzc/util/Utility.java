package com.veltetro.djzc.util;

import android.graphics.Bitmap;
import android.util.Patterns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utility {

	/**
	 * The server sends times as "yyyy-MM-dd HH:mm:ss"; only the date is shown. A null time gives
	 * "", and a time in another form is shown as it came.
	 */
	public static String getDateStr(String time) {
		if (time == null) {
			return "";
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * Fits the article's images to the WebView width, keeping their proportions.
	 */
	public static String webPicProcess(String html) {
		return html == null ? "" : html.replace("<img", "<img  style=\"width:100%;height:auto\"");
	}

	public static boolean isEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * A password must hold at least one digit, one letter and one other (special) character.
	 */
	public static boolean isPwd(String pwd) {
		return pwd.matches(".*[0-9].*") && pwd.matches(".*[a-zA-Z].*")
				&& pwd.matches(".*[^0-9a-zA-Z].*");
	}

	/**
	 * Writes the bitmap to the file as a JPEG, replacing what was there.
	 */
	public static void saveBitmap(File file, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Seconds as a clock, e.g. 3725 gives "01:02:05".
	 */
	public static String secToHour(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}
}

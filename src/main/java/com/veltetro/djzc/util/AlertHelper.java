/*
 * Shows short toasts through one shared Toast, cancelling the one on screen first so a new message
 * replaces it instead of queueing.
 */
package com.veltetro.djzc.util;

import android.widget.Toast;

import com.veltetro.djzc.main.App;

public class AlertHelper {

	private static Toast mToast = null;

	public static void showToast(String toast) {
		// A null argument becomes the text "null".
		toast = "" + toast;
		// 取消上一个提示后重新创建
		if (mToast == null) {
			mToast = Toast.makeText(App.getInstance(), toast,
					Toast.LENGTH_SHORT);
		} else {
			mToast.cancel();
			mToast = Toast.makeText(App.getInstance(), toast,
					Toast.LENGTH_SHORT);
		}

		mToast.show();
	}

	public static void cancel() {

		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

}

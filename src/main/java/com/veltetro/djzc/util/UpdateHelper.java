package com.veltetro.djzc.util;

import android.content.Context;

import com.veltetro.djzc.model.Define.Apk;
import com.veltetro.djzc.view.UpdateDialog;

public class UpdateHelper {

	Context context;

	public UpdateHelper(Context context) {
		this.context = context;
	}

	/**
	 * Offers the newer version; callers check the version first.
	 */
	public void checkUpdateInfo(Apk apk) {
		new UpdateDialog(context, apk).show();
	}
}

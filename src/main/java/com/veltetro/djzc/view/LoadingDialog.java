package com.veltetro.djzc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltetro.djzc.R;

/**
 * Modal spinner with a message, shown while a request runs. Callers set cancelable themselves.
 */
public class LoadingDialog extends Dialog {

	String message;

	public LoadingDialog(Context context) {
		this(context, "正在加载...");
	}

	public LoadingDialog(Context context, String message) {
		super(context);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Must precede setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.dimAmount = 0.3f;
		getWindow().setAttributes(p);
		((TextView) findViewById(R.id.loading_message)).setText(message);
	}

	/**
	 * Network callbacks may dismiss the dialog after its screen has gone and taken the window
	 * with it; there is nothing left to close then.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}

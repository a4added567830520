/*
 * Asks the user to choose the gallery, the camera or cancel. The gallery and camera buttons are
 * forwarded to the ClickCallBack given to the constructor, and every button closes the dialog.
 */
package com.veltetro.djzc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.veltetro.djzc.R;

/**
 * Asks where the new avatar comes from: the gallery or the camera.
 */
public class ChoosePhotoDialog extends Dialog implements View.OnClickListener {

	/**
	 * Set once in the constructor and called from onClick without a null check.
	 */
	ClickCallBack callBack;

	public ChoosePhotoDialog(Context context, ClickCallBack callBack) {
		super(context);
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent window background leaves only the layout's own background visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Must precede setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose_photo);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.dimAmount = 0.5f;
		getWindow().setAttributes(p);
		// Back closes the dialog like the cancel button, with no callback.
		setCancelable(true);
		findViewById(R.id.choose_photo_pic).setOnClickListener(this);
		findViewById(R.id.choose_photo_cam).setOnClickListener(this);
		findViewById(R.id.choose_photo_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_photo_pic:
			callBack.picClick();
			break;
		case R.id.choose_photo_cam:
			callBack.camClick();
			break;
		// The cancel button lands here, so neither callback method runs.
		default:
			break;
		}
		// The dialog closes on every tap, after any callback has run.
		dismiss();
	}

	public interface ClickCallBack {

		abstract public void picClick();

		abstract public void camClick();
	}
}

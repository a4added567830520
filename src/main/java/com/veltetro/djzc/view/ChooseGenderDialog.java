/*
 * Shows a two-choice dialog. Each choice is passed to the ClickCallback given to the constructor,
 * and then the dialog closes.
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
 * Lets the user pick 男 or 女.
 */
public class ChooseGenderDialog extends Dialog implements View.OnClickListener {

	/**
	 * Set once in the constructor. onClick calls it without a null check, so it must be non-null
	 * by the time a choice is tapped.
	 */
	ClickCallback callback;

	public ChooseGenderDialog(Context context, ClickCallback callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent window background leaves only the layout's own background visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Must precede setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose_gender);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Dims the screen behind the dialog. The change applies only once setAttributes writes the
		// params back.
		p.dimAmount = 0.5f;
		getWindow().setAttributes(p);
		// Back closes the dialog without calling either callback method.
		setCancelable(true);
		findViewById(R.id.choose_gender_male).setOnClickListener(this);
		findViewById(R.id.choose_gender_female).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_gender_male:
			callback.male();
			break;
		case R.id.choose_gender_female:
			callback.female();
			break;
		default:
			break;
		}
		// The dialog closes after any tap, once the callback has run.
		dismiss();
	}

	public interface ClickCallback {

		abstract public void male();

		abstract public void female();
	}
}

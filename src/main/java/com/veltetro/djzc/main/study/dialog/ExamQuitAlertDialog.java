/*
 * A confirm dialog built from dialog_exam_quit, with a transparent window that dims whatever lies
 * behind it. The caller supplies a ClickCallback when constructing it. Only the commit button
 * calls the callback, and both buttons then dismiss the dialog.
 */
package com.veltetro.djzc.main.study.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.veltetro.djzc.R;

/**
 * Asks whether to quit the exam; 确定 calls back, 取消 only closes the dialog.
 */
public class ExamQuitAlertDialog extends Dialog {

	ClickCallback callback;

	public ExamQuitAlertDialog(Context context, ClickCallback callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The transparent window background lets the layout's own shape show instead of the
		// default dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Must precede setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_exam_quit);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// A dim amount of 0.5 darkens the screen behind the dialog by half.
		p.dimAmount = 0.5f;
		getWindow().setAttributes(p);
		// Because the dialog is cancelable, the back key can also close it, and that path never
		// calls the callback.
		setCancelable(true);

		findViewById(R.id.exam_quit_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss. It must not be null, or the commit tap throws.
				callback.click();
				dismiss();
			}
		});
		findViewById(R.id.exam_quit_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface ClickCallback {
		void click();
	}
}

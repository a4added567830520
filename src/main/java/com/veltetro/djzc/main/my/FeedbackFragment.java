/*
 * Feedback screen: the user types text and taps commit, and the text is posted with the access
 * token through one RequestHelper created in onCreateView. A LoadingDialog appears just before the
 * request, and both callbacks dismiss it. On code 200 the fragment closes itself through
 * MainActivity. Any other code, or a failed request, shows the message as a toast and leaves the
 * typed text in place.
 */
package com.veltetro.djzc.main.my;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈: sends the typed text with the user's token to Urls.feedback.
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

	View view, back, btn;
	EditText content;
	RequestHelper feedback;
	Context context;
	LoadingDialog dialog;
	RelativeLayout rel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.fragment_feedback, null);
		// The helper is built once per view, and its callback is set before any click can send a
		// request. Every commit then reuses this same helper.
		feedback = new RequestHelper(context, Model.BaseModel.class, Urls.feedback);
		feedback.SetCallback(feedbackCallback);
		back = view.findViewById(R.id.back);
		btn = view.findViewById(R.id.feedback_commit);
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		App.getInstance().background(rel);
		content = (EditText) view.findViewById(R.id.feedback_content);
		back.setOnClickListener(this);
		btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MainActivity.getInstance(getActivity()).closeFragment();
			break;
		case R.id.feedback_commit:
			// The text is trimmed, so input made only of spaces counts as empty and is not sent.
			String text = content.getText().toString().trim();
			if (text.equals("")) {
				AlertHelper.showToast("请输入反馈内容");
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("accessToken", App.getInstance().getAccessToken());
			params.put("content", text);
			// Each commit creates a new dialog. The field always points at the newest one, and
			// that is the one the callback dismisses.
			dialog = new LoadingDialog(context);
			dialog.show();
			// This call returns before any response arrives. The result comes later in
			// feedbackCallback.
			feedback.baseRequest(params);
			break;
		default:
			break;
		}
	}

	RequestHelper.RequestCallBack feedbackCallback = new RequestHelper.RequestCallBack() {

		@Override
		public void onSuccess(Model.BaseModel<?> baseModel) {
			dialog.dismiss();
			// A response arriving is not enough: only code 200 counts as accepted. Otherwise the
			// server's msg is shown and the screen stays open.
			if (baseModel.code == 200) {
				AlertHelper.showToast("提交成功");
				MainActivity.getInstance(context).closeFragment();
			} else
				AlertHelper.showToast(baseModel.msg);
		}

		@Override
		public void onFail(int code, String msg) {
			// The dialog must be dismissed on failure too, or it would stay on screen.
			dialog.dismiss();
			AlertHelper.showToast(msg);
		}
	};
}

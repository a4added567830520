/*
 * Lets a logged-in user change the password. Three fields hold the old password, the new one and
 * its repeat. A submit checks them and posts them, with the app's current access token, to the
 * update-password endpoint. A 200 reply closes the fragment through MainActivity, and back closes
 * it at once.
 */
package com.veltetro.djzc.main.my;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public class SetPasswordFragment extends BaseFragment implements
		View.OnClickListener {

	View view, back, btn;
	EditText setPwd1, setPwd2, setPwd3;
	RequestHelper updatePwd;
	/**
	 * Filled from the fields on each submit and read by resetPwd, so resetPwd must run after
	 * onClick has set them.
	 */
	String _old, _new, _reNew;
	Context context;
	LoadingDialog dialog;
	RelativeLayout rel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.fragment_setpassword, null);
		initView();
		return view;
	}

	private void initView() {
		// The helper is built along with the view, so each onCreateView makes a fresh one bound to
		// the current activity.
		updatePwd = new RequestHelper(context, Model.BaseModel.class, Urls.updatePwd);
		updatePwd.SetCallback(updatePwdCallback);
		back = view.findViewById(R.id.back);
		btn = view.findViewById(R.id.setpassword_commit);
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		App.getInstance().background(rel);
		setPwd1 = (EditText) view.findViewById(R.id.setpassword_password1);
		setPwd2 = (EditText) view.findViewById(R.id.setpassword_password2);
		setPwd3 = (EditText) view.findViewById(R.id.setpassword_password3);
		back.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	private void resetPwd() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", App.getInstance().getAccessToken());
		params.put("oldPsw", _old);
		params.put("newPsw", _new);
		updatePwd.baseRequest(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MainActivity.getInstance(getActivity()).closeFragment();
			break;
		case R.id.setpassword_commit:
			_old = setPwd1.getText().toString();
			_new = setPwd2.getText().toString();
			_reNew = setPwd3.getText().toString();
			// The old password only needs to be non-empty; whether it is correct is left to the
			// server's reply.
			if (_old == null || _old.equals("")) {
				AlertHelper.showToast("请输入旧密码");
				return;
			}
			// Checks run in the order old, length, match; the first failure shows one toast and
			// stops, so no request is sent.
			if (_new == null || _new.length() < 6) {
				AlertHelper.showToast("密码不能低于六位");
				return;
			}
			if (!_new.equals(_reNew)) {
				AlertHelper.showToast("两次密码不一致");
				return;
			}
			resetPwd();
			// The keyboard is hidden after the request is issued; the window token comes from the
			// activity's currently focused view.
			InputMethodManager imm = (InputMethodManager) setPwd1.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}
	}

	RequestHelper.RequestCallBack updatePwdCallback = new RequestHelper.RequestCallBack() {

		@Override
		public void onSuccess(Model.BaseModel<?> baseModel) {
			if (baseModel.code == 200) {
				AlertHelper.showToast("修改成功");
				MainActivity.getInstance(context).closeFragment();
			} else
				AlertHelper.showToast(baseModel.msg);
		}

		@Override
		public void onFail(int code, String msg) {
			// Any transport failure shows a generic network message in place of the msg passed in.
			if (dialog != null)
				dialog.dismiss();
			AlertHelper.showToast("网络异常");
		}
	};
}

/*
 * Checks a new password typed twice and sends it, with an access token taken from the launching
 * Intent, to the reset-password endpoint. On a 200 reply it returns the password to the caller as
 * RESULT_OK data and closes. The back control returns RESULT_CANCELED without data.
 */
package com.veltetro.djzc.main.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordActivity extends Activity implements View.OnClickListener {

	View back, commit;
	EditText pwd1, pwd2;
	RelativeLayout rel;

	RequestHelper mRequestHelper;
	/**
	 * Created once, holding the token; each submit overwrites its "newPsw" entry.
	 */
	Map<String, String> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpasswrod);
		initView();
		initData();
	}

	private void initData() {
		mRequestHelper = new RequestHelper(this, Model.SMS.class,
				Urls.reSetPassWord);
		mRequestHelper.SetCallback(smsCallback);
		params = new HashMap<String, String>();
		params.put("accessToken", getIntent().getStringExtra("accessToken"));
	}

	private void initView() {
		back = findViewById(R.id.back);
		commit = findViewById(R.id.setpassword_commit);
		pwd1 = (EditText) findViewById(R.id.setpassword_password1);
		pwd2 = (EditText) findViewById(R.id.setpassword_password2);
		rel = (RelativeLayout) findViewById(R.id.rel);
		App.getInstance().background(rel);
		back.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.setpassword_commit:
			String _pwd1 = pwd1.getText().toString();
			String _pwd2 = pwd2.getText().toString();
			// Length is checked before equality, so "12345" typed twice is refused and no request
			// is sent.
			if (_pwd1.length() < 6) {
				AlertHelper.showToast("密码不能低于六位");
				return;
			}
			if (!_pwd1.equals(_pwd2)) {
				AlertHelper.showToast("两次密码不一致");
				return;
			}
			password = _pwd1;
			params.put("newPsw", _pwd1);
			mRequestHelper.baseRequest(params);
			break;
		default:
			break;
		}
	}

	/**
	 * Set just before the request, so the success callback returns the submitted value rather than
	 * rereading the fields.
	 */
	String password;
	RequestHelper.RequestCallBack smsCallback = new RequestHelper.RequestCallBack() {

		@Override
		public void onSuccess(Model.BaseModel<?> baseModel) {
			// Any code other than 200 shows the server message and keeps the screen open for
			// another try.
			if (baseModel.code == 200) {
				Intent it=new Intent();
				it.putExtra("password", password);
				setResult(RESULT_OK, it);
				AlertHelper.showToast("设置成功");
				finish();
			} else
				AlertHelper.showToast(baseModel.msg);
		}

		@Override
		public void onFail(int code, String msg) {
			AlertHelper.showToast(msg);
		}
	};

}

/*
 * Drives phone-number sign-up: the user types an 11-digit number, asks for a verification code,
 * then submits the number, a password and the code. Two RequestHelper instances serve the screen,
 * one sending the code request and one posting the registration, and each reports through its own
 * callback. A Handler countdown locks the number field and the code button for about sixty seconds
 * after each code request. On a 200 registration reply the activity opens LoginActivity with the
 * credentials, returns the same intent as its result and finishes.
 */
package com.veltetro.djzc.main.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class RegActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener{

	/**
	 * Code-request button; the text watcher, the focus listener and the countdown all toggle its
	 * clickability and background.
	 */
	TextView vhuoqu;
	View regBtn;
	EditText edphoneNum;
	EditText edvadCode;
	EditText edloginPwd;
	View back;
	RequestHelper smsRequestHelper;
	RequestHelper regRequestHelper;


	/**
	 * phoneNum keeps the number a code was last requested for, so reg() can spot later edits; both
	 * values also go to LoginActivity on success.
	 */
	String phoneNum,loginPwd;

	RelativeLayout rel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		initView();
		initData();
	}

	private void initView() {
		back = findViewById(R.id.back);
		vhuoqu=(TextView) findViewById(R.id.reg_huoqu);
		edphoneNum=(EditText) findViewById(R.id.reg_phone);
		regBtn = findViewById(R.id.reg_reg);
		edloginPwd=(EditText) findViewById(R.id.reg_password);
		edvadCode = (EditText) findViewById(R.id.reg_yzm);
		rel = (RelativeLayout) findViewById(R.id.rel);
		App.getInstance().background(rel);
		regBtn.setOnClickListener(this);
		vhuoqu.setOnClickListener(this);
		back.setOnClickListener(this);
		edphoneNum.setOnFocusChangeListener(this);
		edphoneNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is tested here, so any 11 characters enable the button;
				// getvadCode() adds the leading-1 check before sending.
				if(s.toString().length() == 11){
					vhuoqu.setClickable(true);
					vhuoqu.setBackgroundResource(R.drawable.bg_yzm_2);
				}else{
					vhuoqu.setClickable(false);
					vhuoqu.setBackgroundResource(R.drawable.bg_yzm_1);
				}
			}
		});
	}

	LoadingDialog dialog;
	private void initData() {
		dialog=new LoadingDialog(this);
		dialog.setCancelable(false);
		smsRequestHelper = new RequestHelper(this, Model.SMS.class, Urls.sendMessage);
		regRequestHelper = new RequestHelper(this, Model.SMS.class, Urls.register);
		smsRequestHelper.SetCallback(requestCallBack);
		// Both branches dismiss the loading dialog, because reg() shows it right after sending the
		// request.
		regRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

			@Override
			public void onSuccess(Model.BaseModel result) {
				dialog.dismiss();
				if(result.code==200){
					Toast.makeText(RegActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(RegActivity.this,LoginActivity.class);
					intent.putExtra("phoneNum", phoneNum);
					intent.putExtra("password", loginPwd);
					startActivity(intent);
					// The result intent is non-null, which is the condition RegWaysChooseActivity
					// tests before finishing itself too.
					setResult(Activity.RESULT_OK,intent);
					finish();
				}else{
					Log.v("luo", "  code = "+result.code+"/n"+result.msg);
					Toast.makeText(RegActivity.this, result.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(int code, String msg) {
				dialog.dismiss();
				Log.v("luo", msg);
				Toast.makeText(RegActivity.this,"  code = "+code+"/n"+ msg,Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.reg_huoqu:
			getvadCode();
			break;
		case R.id.reg_reg:
			reg();
			break;

		default:
			break;
		}
	}

	/**
	 * Seconds left in the countdown; timeRunnable puts it back to 60 once it reaches zero.
	 */
	int time =60;
	Handler mhandler = new Handler();
	private void getvadCode() {
		phoneNum=edphoneNum.getText().toString();
		if(phoneNum == null || "".equals(phoneNum)){
			AlertHelper.showToast("请输入手机号");
			return;
		} 
		if(phoneNum.length()!= 11 || (!phoneNum.startsWith("1"))){
			AlertHelper.showToast("请输入正确的手机号");
			return;
		}
		// Field and button are locked before the request goes out, so the number cannot change or
		// be resent during the countdown.
		vhuoqu.setClickable(false);
		edphoneNum.setEnabled(false);
		vhuoqu.setBackgroundResource(R.drawable.bg_yzm_1);
		// Delay 0 runs the first tick at once: the label shows 59, then one tick per second down
		// to 0, and the tick after that, about 60 s in, unlocks the inputs.
		mhandler.postDelayed(timeRunnable, 0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("destaddr", phoneNum);
		smsRequestHelper.baseRequest(params);
	}


	// Counts the resend button down once per second, then re-enables input
	Runnable timeRunnable= new Runnable() {
		@Override
		public void run() {
			if(time!=0){
				time --;
				vhuoqu.setText("重新获取（"+time+"秒）");
				mhandler.postDelayed(timeRunnable, 1000);
			}else{
				// Resetting before re-enabling means the next request starts a full 60-second
				// count.
				time = 60;
				edphoneNum.setEnabled(true);
				vhuoqu.setClickable(true);
				vhuoqu.setBackgroundResource(R.drawable.bg_yzm_2);
				vhuoqu.setText("重新获取");
				mhandler.removeCallbacks(timeRunnable);
			}
		}
	};
	private void reg() {
		// While no code has been requested phoneNum is null and this check is skipped; otherwise
		// the field must still match the number the code went to, so editing one digit after
		// sending stops here.
		if(phoneNum!= null && !phoneNum.equals(edphoneNum.getText().toString())){
			Toast.makeText(RegActivity.this,"输入的手机号发生改变，请重新获取验证码",Toast.LENGTH_SHORT).show();
			return;
		}
		phoneNum=edphoneNum.getText().toString();
		loginPwd=edloginPwd.getText().toString();
		String mvadCode=edvadCode.getText().toString();
		if(phoneNum==null||"".equals(phoneNum)){
			Toast.makeText(RegActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
			return;
		}
		// Unlike getvadCode(), this check does not require a leading 1.
		if(phoneNum.length()!=11){
			Toast.makeText(RegActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
			return;
		}
		if(loginPwd==null||"".equals(loginPwd)){
			Toast.makeText(RegActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
			return;
		}
		if(loginPwd.length()<6){
			Toast.makeText(RegActivity.this,"密码不能少于六位",Toast.LENGTH_SHORT).show();
			return;
		}
		if(mvadCode==null||"".equals(mvadCode)){
			Toast.makeText(RegActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
			return;
		}
		// The code must be exactly 4 characters; 3 or 5 stop here.
		if(mvadCode.length()!=4){
			Toast.makeText(RegActivity.this,"验证码只能有4位，请检查后再输入",Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("phoneNo", phoneNum);
		params.put("password", loginPwd);
		params.put("code", mvadCode);
		regRequestHelper.baseRequest(params);
		// The dialog is non-cancelable (see initData), so it stays up until a registration
		// callback dismisses it.
		dialog.show();
	}
	private RequestHelper.RequestCallBack requestCallBack=new RequestHelper.RequestCallBack() {
		@Override
		public void onSuccess(Model.BaseModel result) {
			// The code-request callback only shows server errors to the user; success is just
			// logged.
			if (200 == result.code) {
				Log.v("luo", "vadCode sent");
			} else {
				Toast.makeText(RegActivity.this, result.msg, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onFail(int code, String msg) {
			Toast.makeText(RegActivity.this, msg,Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs only when the phone field loses focus; an empty or non-11-character entry shows a
		// warning and disables the code button.
		if(!hasFocus){
			if(edphoneNum.getText().toString() == null || "".equals(edphoneNum.getText().toString())){
				Toast.makeText(RegActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
				vhuoqu.setClickable(false);
				vhuoqu.setBackgroundResource(R.drawable.bg_yzm_1);
				return;
			}
			if(edphoneNum.getText().toString().length() != 11){
				Toast.makeText(RegActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
				vhuoqu.setClickable(false);
				vhuoqu.setBackgroundResource(R.drawable.bg_yzm_1);
			}
		}
	}
}

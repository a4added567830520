/*
 * Drives email sign-up: a verification code is requested for an email address, then the email, a
 * phone number, a password, the code and a chosen city are posted together. One RequestHelper
 * sends the code and another posts the registration, while a ChooseCityDialog supplies the city
 * code. A Handler countdown locks the email field and code button for about sixty seconds after
 * each code request. On a 200 registration reply it opens LoginActivity with the email and
 * password, returns that intent as its result and finishes.
 */
package com.veltetro.djzc.main.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Citys;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.util.Utility;
import com.veltetro.djzc.view.ChooseCityDialog;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class RegMailActivity extends Activity implements View.OnClickListener{

	TextView vhuoqu;
	View regBtn;
	EditText edphoneNum;
	EditText edloginPwd,edloginPwdRe;
	EditText edvadCode,edphoneMail;
	View back;
	RequestHelper smsRequestHelper;
	RequestHelper regRequestHelper;
	
	
	/**
	 * email keeps the address the code was sent to; reg() compares it with the field to catch
	 * later edits.
	 */
	String phoneNum,loginPwd,loginPwdRe,email;

	TextView location;
	/**
	 * City code picked in the dialog; it stays null until a city is chosen and is sent as the
	 * "city" parameter.
	 */
	String _location;
	RelativeLayout rel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_mail);
		initView();
		initData();
	}

	private void initView() {
		back = findViewById(R.id.back);
		vhuoqu=(TextView) findViewById(R.id.reg_huoqu);
		edphoneNum=(EditText) findViewById(R.id.reg_phone);
		edphoneMail=(EditText) findViewById(R.id.reg_mail);
		regBtn = findViewById(R.id.reg_reg);
		edloginPwd=(EditText) findViewById(R.id.reg_password);
		edloginPwdRe=(EditText) findViewById(R.id.reg_password_re);
		edvadCode = (EditText) findViewById(R.id.reg_yzm);
		location = (TextView) findViewById(R.id.reg_location);
		rel = (RelativeLayout) findViewById(R.id.rel);
		App.getInstance().background(rel);
		regBtn.setOnClickListener(this);
		vhuoqu.setOnClickListener(this);
		back.setOnClickListener(this);
		location.setOnClickListener(this);
	}

	LoadingDialog dialog;
	private void initData() {
		dialog=new LoadingDialog(this);
		dialog.setCancelable(false);
		smsRequestHelper = new RequestHelper(this, Model.SMS.class, Urls.sendEmail);
		regRequestHelper = new RequestHelper(this, Model.BaseModel.class, Urls.regEmail);
		smsRequestHelper.SetCallback(requestCallBack);
		regRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

			@Override
			public void onSuccess(Model.BaseModel result) {
				dialog.dismiss();
				if(result.code==200){
					Toast.makeText(RegMailActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(RegMailActivity.this,LoginActivity.class);
					// The email travels under the "phoneNum" key, the same key RegActivity uses
					// for the phone number.
					intent.putExtra("phoneNum", email);
					intent.putExtra("password", loginPwd);
					startActivity(intent);
					// A non-null result intent lets RegWaysChooseActivity finish itself as well.
					setResult(Activity.RESULT_OK,intent);
					finish();
				}else{
					Log.v("luo", "  code = "+result.code+"/n"+result.msg);
					Toast.makeText(RegMailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(int code, String msg) {
				dialog.dismiss();
				Log.v("luo", msg);
				Toast.makeText(RegMailActivity.this,"  code = "+code+"/n"+ msg,Toast.LENGTH_SHORT).show();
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
		case R.id.reg_location:
			// Inside this case the local dialog hides the LoadingDialog field of the same name.
			ChooseCityDialog dialog = new ChooseCityDialog(this, new ChooseCityDialog.ClickListener() {
				@Override
				public void click(Citys.City city) {
					// Only the code is kept for the request; the name is what the user sees.
					_location = city.code;
					location.setText(city.name);
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	int time =60;
	Handler mhandler = new Handler();
	private void getvadCode() {
		email=edphoneMail.getText().toString();
		if(email == null || "".equals(email)){
			AlertHelper.showToast("请输入邮箱");
			return;
		} 
		// Utility.isEmail decides the format; an empty field is caught first with its own message.
		if(!Utility.isEmail(email)){
			AlertHelper.showToast("请输入正确的邮箱");
			return;
		}
		vhuoqu.setClickable(false);
		edphoneMail.setEnabled(false);
		vhuoqu.setBackgroundResource(R.drawable.bg_yzm_1);
		// The first tick runs immediately; the label counts from 59 down to 0 once a second, and
		// the next tick, about 60 s in, unlocks the email field and button.
		mhandler.postDelayed(timeRunnable, 0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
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
				time = 60;
				edphoneMail.setEnabled(true);
				vhuoqu.setClickable(true);
				vhuoqu.setBackgroundResource(R.drawable.bg_yzm_2);
				vhuoqu.setText("重新获取");
				mhandler.removeCallbacks(timeRunnable);
			}
		}
	};
	private void reg() {
		// Skipped while no code has been requested (email is null); otherwise a changed address
		// forces a new code request.
		if(email!= null && !email.equals(edphoneMail.getText().toString())){
			Toast.makeText(RegMailActivity.this,"输入的邮箱发生改变，请重新获取验证码",Toast.LENGTH_SHORT).show();
			return;
		}
		email=edphoneMail.getText().toString();
		phoneNum=edphoneNum.getText().toString();
		loginPwd=edloginPwd.getText().toString();
		loginPwdRe=edloginPwdRe.getText().toString();
		String mvadCode=edvadCode.getText().toString();
		// Checks run in this order and stop at the first failure: code, password presence, length
		// and content, confirmation, then phone number.
		if(mvadCode==null||"".equals(mvadCode)){
			Toast.makeText(RegMailActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
			return;
		}
		if(mvadCode.length()!=4){
			Toast.makeText(RegMailActivity.this,"验证码只能有4位，请检查后再输入",Toast.LENGTH_SHORT).show();
			return;
		}
		if(loginPwd==null||"".equals(loginPwd)){
			Toast.makeText(RegMailActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
			return;
		}
		// The password must be 10 to 20 characters: 9 stops here, 21 stops at the next check, and
		// 10 or 20 go on to Utility.isPwd.
		if(loginPwd.length()<10){
			Toast.makeText(RegMailActivity.this,"密码不能少于10位",Toast.LENGTH_SHORT).show();
			return;
		}
		if(loginPwd.length()>20){
			Toast.makeText(RegMailActivity.this,"密码不能大于20位",Toast.LENGTH_SHORT).show();
			return;
		}
		if(!Utility.isPwd(loginPwd)){
			AlertHelper.showToast("密码必须包含数字、字母、特殊字符");
			return;
		}
		// Compared only after the password itself passes, so this message appears only for an
		// otherwise valid password.
		if(!loginPwd.equals(loginPwdRe)){
			Toast.makeText(RegMailActivity.this,"两次密码不一致，请检查后重新输入",Toast.LENGTH_SHORT).show();
			return;
		}
		if(phoneNum==null||"".equals(phoneNum)){
			Toast.makeText(RegMailActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
			return;
		}
		if(phoneNum.length()!=11){
			Toast.makeText(RegMailActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("phoneNo", phoneNum);
		params.put("password", loginPwd);
		params.put("code", mvadCode);
		params.put("city", _location);
		// The province value is fixed; only the city comes from the user.
		params.put("province", "410000000000");
		regRequestHelper.baseRequest(params);
		// The loading dialog cannot be cancelled, so it stays until a registration callback
		// dismisses it.
		dialog.show();
	}
	private RequestHelper.RequestCallBack requestCallBack=new RequestHelper.RequestCallBack() {
		@Override
		public void onSuccess(Model.BaseModel result) {
			// Unlike the code callback in RegActivity, success here also tells the user which
			// address the mail went to.
			if (200 == result.code) {
				Log.v("luo", "vadCode sent");
				Toast.makeText(RegMailActivity.this, "邮件已发送至"+email, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegMailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onFail(int code, String msg) {
			Toast.makeText(RegMailActivity.this, msg,Toast.LENGTH_SHORT).show();
		}
	};
}

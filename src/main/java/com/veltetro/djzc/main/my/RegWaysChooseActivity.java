/*
 * Lets the user pick mobile or email and opens the matching registration screen, or, when started
 * with flag 1, the matching password-recovery screen with relabelled buttons. Each choice is
 * started for a result with request code 1001, and this screen finishes itself once the child
 * returns a non-null intent.
 */
package com.veltetro.djzc.main.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.main.App;

public class RegWaysChooseActivity extends Activity implements View.OnClickListener{

	TextView mobile,mail;
	TextView back;
	int flag;
	RelativeLayout rel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_ways_choose);
		initView();
	}

	private void initView() {
		// A missing extra gives 0, and any value other than 1 means registration.
		flag=getIntent().getIntExtra("flag", 0);
		back = (TextView) findViewById(R.id.back);
		mobile = (TextView) findViewById(R.id.reg_choose_mobile);
		mail = (TextView) findViewById(R.id.reg_choose_mail);
		rel = (RelativeLayout) findViewById(R.id.rel);
		App.getInstance().background(rel);
		back.setOnClickListener(this);
		mobile.setOnClickListener(this);
		mail.setOnClickListener(this);
		// flag 1 reuses this screen for password recovery
		if(flag == 1){
			mobile.setText("移动用户找回密码");
			mail.setText("非移动用户找回密码");
			back.setText("找回密码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.reg_choose_mobile:
			if(flag==1){
				startActivityForResult(new Intent(this,FindpasswordActivity.class), 1001);
			}else{
				startActivityForResult(new Intent(this,RegActivity.class), 1001);
			}
			break;
		case R.id.reg_choose_mail:
			if(flag==1){
				startActivityForResult(new Intent(this,FindpasswordEmailActivity.class), 1001);
			}else{
				startActivityForResult(new Intent(this,RegMailActivity.class), 1001);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == 1001){
			// Only the intent is checked, not resultCode; a child that finishes without setResult,
			// as the back button in RegActivity does, returns null, so this screen stays open.
			if(intent!=null)
				finish();
		}
		
	}
}

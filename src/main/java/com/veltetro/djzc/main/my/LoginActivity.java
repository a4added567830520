/*
 * Signs a user in with a phone number or email and a password. The fields are pre-filled from
 * launch extras or, when there is no phone number extra, from the "user" preferences. A login
 * click validates the input, sends the request, saves the typed credentials and shows a
 * non-cancelable dialog that also blocks repeat submits. On a 200 reply the user is stored in App
 * and as JSON in preferences, a traffic baseline is recorded, a running SendDataService is
 * restarted, and the screen closes. A phone number and password returned for request code 1 refill
 * the fields.
 */
package com.veltetro.djzc.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.service.SendDataService;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.util.Const;
import com.veltetro.djzc.util.Util;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener {
    View loginbtn, regbtn, back;
    EditText edloginPwd, edphoneNum;
    View forget;
    RelativeLayout rel;

    RequestHelper mRequestHelper;
    Define.User user;
    LoadingDialog dialog;

    SharedPreferences sp;
    /**
     * These hold the values shown in the fields; they are refreshed from the fields on each login
     * and from results returned to this screen.
     */
    String phoneNum, loginPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginbtn = findViewById(R.id.login_login);
        regbtn = findViewById(R.id.login_notlogin);
        back = findViewById(R.id.back);
        edloginPwd = (EditText) findViewById(R.id.login_password);
        edphoneNum = (EditText) findViewById(R.id.login_phone);
        forget = findViewById(R.id.login_forgetpassword);

        forget.setOnClickListener(this);
        loginbtn.setOnClickListener(this);
        back.setOnClickListener(this);
        regbtn.setOnClickListener(this);

        rel = (RelativeLayout) findViewById(R.id.rel);
        App.getInstance().background(rel);

        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        phoneNum = getIntent().getStringExtra("phoneNum");
        loginPwd = getIntent().getStringExtra("password");
        // 填写登录信息
        if (phoneNum == null) {
            phoneNum = sp.getString("phoneNum", null);
            loginPwd = sp.getString("loginPwd", null);
        }

        initData();
    }

    /**
     * Also called again from onActivityResult, which replaces the request helper and dialog with
     * new ones.
     */
    private void initData() {
        edphoneNum.setText(phoneNum);
        edloginPwd.setText(loginPwd);

        mRequestHelper = new RequestHelper(this, Model.UserModel.class, Urls.login);
        mRequestHelper.SetCallback(mRequestCallBack);

        dialog = new LoadingDialog(this);
        // The dialog cannot be cancelled, so it stays up until a callback dismisses it; login()
        // treats a showing dialog as a request still in flight.
        dialog.setCancelable(false);

    }

    RequestHelper.RequestCallBack mRequestCallBack = new RequestHelper.RequestCallBack() {

        @Override
        public void onSuccess(Model.BaseModel result) {
            dialog.dismiss();
            if (result.code == 200) {
                App.getInstance().setUser((Define.User) result.data);
                SharedPreferences.Editor ed = sp.edit();
                // Stored under "userinfo", separate from the saved phoneNum and loginPwd keys.
                ed.putString("userinfo", new Gson().toJson(result.data));
                ed.commit();

                // 记录本应用当前已用流量（KB）
                int uid = Util.getuid(LoginActivity.this);
                // Integer division by 1024 truncates, so 1,536,500 received bytes give 1500 KB.
                long receivedKb = TrafficStats.getUidRxBytes(uid) / 1024;
                long sentKb = TrafficStats.getUidTxBytes(uid) / 1024;
                // Const.allData holds the combined KB received and sent so far for this uid.
                Const.allData = receivedKb + sentKb;
                // 服务运行中则重启
                try {

                    // The service is matched by a class-name string, so the string must stay in
                    // step with SendDataService's package and name; the stop and start pair
                    // restarts only a service that is already running.
                    if (Util.isServiceWork(LoginActivity.this, "com.veltetro.djzc.service.SendDataService")) {
                        LoginActivity.this.stopService(new Intent(LoginActivity.this, SendDataService.class));
                        LoginActivity.this.startService(new Intent(LoginActivity.this, SendDataService.class));
                        Log.i("service------", "服务重启");
                    } else {
                        Log.i("======", "没有服务运行");
                    }
                } catch (Exception e) {

                }

                // Reached even if the service step threw, because the catch block swallows the
                // exception.
                finish();
            } else {
                AlertHelper.showToast(result.msg);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            dialog.dismiss();
            AlertHelper.showToast(msg);
        }
    };

    private void login() {
        // A showing dialog means a request is still pending, so repeated taps send nothing.
        if (dialog.isShowing()) {
            return;
        }
        phoneNum = edphoneNum.getText().toString();
        loginPwd = edloginPwd.getText().toString();
        if (phoneNum == null || "".equals(phoneNum)) {
            AlertHelper.showToast("请输入手机号或邮箱");
            return;
        }
        if (loginPwd == null || "".equals(loginPwd)) {
            AlertHelper.showToast("请输入密码");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", phoneNum);
        params.put("password", loginPwd);
        mRequestHelper.baseRequest(params);

        // Credentials are saved when the request is sent, before the reply arrives, so the values
        // from a failed attempt are also kept for pre-fill.
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("loginPwd", loginPwd);
        ed.putString("phoneNum", phoneNum);
        ed.commit();

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and only a non-null Intent refills the fields; missing
        // extras leave the fields empty.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    phoneNum = data.getStringExtra("phoneNum");
                    loginPwd = data.getStringExtra("password");
                    initData();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login_forgetpassword:
                Intent intent = new Intent(this, RegWaysChooseActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case R.id.login_login:
                login();
                break;
            // The not-login button just closes the screen, the same as back.
            case R.id.login_notlogin:
                finish();
                break;
        }
    }

}

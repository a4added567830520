/*
 * Lets a user request a reset code for a phone number, type the code back, and go on to set a new
 * password. Typing in the number field turns the request button on or off. A click on it reads the
 * number, sends the code request, and starts a one-second countdown that locks the button and the
 * field for 60 seconds. The commit button reuses the same request helper with the typed code
 * added. The shared callback opens SetPasswordActivity only when the reply carries an accessToken,
 * and the new password that comes back is forwarded, with the phone number, to whoever started
 * this screen.
 */
package com.veltetro.djzc.main.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.util.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 */
public class FindpasswordActivity extends Activity implements View.OnClickListener {
    View next, back;
    TextView vhuoqu;
    EditText edphoneNum;
    RelativeLayout rel;
    EditText yzm;
    /**
     * Captured when a code is requested, then reused by the commit request and the forwarded
     * result, so a commit before any request puts a null phoneNo into the parameters.
     */
    String phoneNum;
    String accessToken;
    RequestHelper smsRequestHelper, emailRequestHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword);

        back = findViewById(R.id.back);
        vhuoqu = (TextView) findViewById(R.id.findpassword_huoqu);
        edphoneNum = (EditText) findViewById(R.id.findpassword_phone);
        yzm = (EditText) findViewById(R.id.findpassword_yzm);
        next = findViewById(R.id.findpassword_commit);
        rel = (RelativeLayout) findViewById(R.id.rel);
        App.getInstance().background(rel);

        vhuoqu.setOnClickListener(this);
        back.setOnClickListener(this);
        next.setOnClickListener(this);

        // 获取验证码
        smsRequestHelper = new RequestHelper(this, Model.SMS.class, Urls.findPassWordSms);
        smsRequestHelper.SetCallback(smsCallback);

        // The button starts disabled; the watcher below turns it on once the field holds 11
        // characters beginning with 1, or text that Utility.isEmail accepts.
        vhuoqu.setClickable(false);
        vhuoqu.setBackgroundResource(R.drawable.bg_yzm_1);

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
                // For example, 11 characters starting with "1" pass the first test, while a
                // 10-character number fails both tests unless it is an email.
                if ((s.toString().length() == 11 && s.toString().startsWith("1")) || Utility.isEmail(s.toString())) {
                    vhuoqu.setClickable(true);
                    vhuoqu.setBackgroundResource(R.drawable.bg_yzm_2);
                } else {
                    vhuoqu.setClickable(false);
                    vhuoqu.setBackgroundResource(R.drawable.bg_yzm_1);
                }
            }
        });
    }

    RequestHelper.RequestCallBack smsCallback = new RequestHelper.RequestCallBack() {

        @Override
        public void onSuccess(Model.BaseModel<?> result) {
            // The same callback serves both the code request and the commit, and a 200 reply
            // without an accessToken changes nothing on screen.
            if (result.code == 200) {
                // 验证码由服务器核对，核对通过后才返回重置用的 accessToken
                accessToken = ((Model.SMS) result).accessToken;
                if (accessToken != null) {
                    Intent intent = new Intent(FindpasswordActivity.this, SetPasswordActivity.class);
                    intent.putExtra("accessToken", accessToken);
                    // Request code 1 is not checked in onActivityResult; only the result code
                    // decides what happens.
                    startActivityForResult(intent, 1);
                }
            } else {
                AlertHelper.showToast(result.msg);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            AlertHelper.showToast(msg);
        }
    };

    // 获取验证码
    private void getSmsCode() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneNo", phoneNum);
        smsRequestHelper.baseRequest(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.findpassword_huoqu:
                getvadCode();
                break;
            case R.id.findpassword_commit:
                // The commit goes to the same endpoint as the code request, with phoneNo plus
                // code, and its reply also arrives in smsCallback.
                String _yzm = yzm.getText().toString();
                if ("".equals(_yzm)) {
                    AlertHelper.showToast("请输入验证码");
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("phoneNo", phoneNum);
                params.put("code", _yzm);
                smsRequestHelper.baseRequest(params);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a non-null password extra finishes this screen; any other result
        // leaves the user here to try again.
        switch (resultCode) {
            case RESULT_OK:
                if (data == null) {
                    return;
                }
                String pwd = data.getStringExtra("password");
                if (pwd == null) {
                    return;
                }
                // The returned Intent is reused as this screen's result, so the caller gets
                // password and phoneNum in one Intent.
                data.putExtra("phoneNum", phoneNum);
                setResult(RESULT_OK, data);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Seconds left in the countdown; it is reset to 60 only when a countdown reaches zero.
     */
    int time = 60;
    Handler mhandler = new Handler();

    /**
     * 获取验证码
     */
    private void getvadCode() {
        phoneNum = edphoneNum.getText().toString();
        if (phoneNum != null && !"".equals(phoneNum)) {
            // Only the length is checked here, so an email that turned the button on gets the
            // phone-number toast instead of a request.
            if (phoneNum.length() != 11) {
                AlertHelper.showToast("请输入正确的手机号");
                return;
            } else {
                getSmsCode();
                vhuoqu.setClickable(false);
                edphoneNum.setEnabled(false);
                vhuoqu.setBackgroundResource(R.drawable.bg_yzm_1);
                // A delay of 0 runs the first tick at once, showing 59 seconds; the tick 60
                // seconds later resets the count and unlocks the button and the field.
                mhandler.postDelayed(timeRunnable, 0);
            }
        } else {
            AlertHelper.showToast("请输入手机号");
            return;
        }

    }

    Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            // Trace: the ticks show 59 down to 0 over 59 seconds, then one more second lands in
            // the else branch, which restores 60.
            if (time != 0) {
                time--;
                vhuoqu.setText("重新获取（" + time + "秒）");
                mhandler.postDelayed(timeRunnable, 1000);
            } else {
                time = 60;
                edphoneNum.setEnabled(true);
                vhuoqu.setClickable(true);
                vhuoqu.setBackgroundResource(R.drawable.bg_yzm_2);
                vhuoqu.setText("重新获取");
                // Clears any tick still queued, so the countdown stays stopped until the next
                // request posts it again.
                mhandler.removeCallbacks(timeRunnable);
            }
        }
    };

}

/*
 * Sends an email address to the password-reset endpoint and shows a loading dialog while it waits.
 * The commit button stays disabled from the click until a reply arrives. A failure re-enables it
 * at once. Success starts a 120-second countdown shown on the button and marks the result
 * RESULT_OK without closing the screen.
 */
package com.veltetro.djzc.main.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.veltetro.djzc.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class FindpasswordEmailActivity extends Activity implements View.OnClickListener {
    TextView commit, back;
    EditText email;
    RelativeLayout rel;
    LoadingDialog dialog;
    Handler handler;
    RequestHelper findPwd;
    /**
     * Seconds left in the countdown; set to 120 only on a successful reply.
     */
    int time;

    String _email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword_email);
        initView();
    }

    Runnable timeCount = new Runnable() {

        @Override
        public void run() {
            // Trace: posted with time 120, the first tick shows 119 and each later tick comes one
            // second on, so the tick at 120 seconds restores "提交" and re-enables the button.
            if (time > 0) {
                time--;
                commit.setText("提交(" + time + ")");
                handler.postDelayed(timeCount, 1000);
            } else {
                commit.setText("提交");
                commit.setClickable(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick, so the runnable does not touch the views after the screen is
        // gone.
        handler.removeCallbacks(timeCount);
    }

    private void initView() {
        rel = (RelativeLayout) findViewById(R.id.rel);
        App.getInstance().background(rel);

        // The handler must exist before any reply can post timeCount, and onDestroy relies on it
        // as well.
        handler = new Handler();
        findPwd = new RequestHelper(this, Model.BaseModel.class, Urls.findPwdEmail);
        findPwd.SetCallback(new RequestHelper.RequestCallBack() {

            @Override
            public void onSuccess(Model.BaseModel<?> result) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (result.code == 200) {
                    time = 120;
                    handler.post(timeCount);
                    AlertHelper.showToast("新密码已发送至" + _email + "，请检查邮箱");
                    // The result is set but the screen stays open, so the caller sees RESULT_OK
                    // only after the user leaves.
                    setResult(RESULT_OK, new Intent());
                } else {
                    commit.setClickable(true);
                    AlertHelper.showToast(result.msg);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                commit.setClickable(true);
                AlertHelper.showToast(msg);
            }
        });

        email = (EditText) findViewById(R.id.findpassword_email);
        commit = (TextView) findViewById(R.id.findpassword_commit);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.findpassword_commit:
                _email = email.getText().toString();
                if (!Utility.isEmail(_email)) {
                    AlertHelper.showToast("请输入正确的邮箱");
                    return;
                }
                commitEmail();
                // Disabling the button after the request is sent blocks repeat submits; the
                // callbacks decide when it comes back.
                commit.setClickable(false);
                break;

            default:
                break;
        }
    }

    // 提交邮件
    private void commitEmail() {
        // Each submit makes a new dialog, and the field keeps the latest one, which the callbacks
        // dismiss.
        dialog = new LoadingDialog(this);
        dialog.show();

        Map<String, String> emailPara = new HashMap<String, String>();
        emailPara.put("email", _email);
        findPwd.baseRequest(emailPara);
    }

}

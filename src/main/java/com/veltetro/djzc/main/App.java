/*
 * Application singleton that holds process-wide state: the logged-in user, a shared Volley queue
 * and cached lists of Define.Teach. At startup it stores itself in mApp so any component can reach
 * it through getInstance(). It then reads a saved phone number and password from the private
 * "user" preferences and, when a phone number is present, posts them to Urls.login. A 200 reply
 * stores the returned user, which getuser() and getAccessToken() then expose.
 */
package com.veltetro.djzc.main;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.util.LocationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App extends Application {
    /**
     * Set in onCreate, so getInstance() returns null until the application has been created.
     */
    static App mApp;
    public static String Citycode;

    private Define.User user;

    public static double tn;
    public static double ln;
    public static boolean needGoBMFW;
    public static String areaname = "";
    public static String city_broadcast_flag = "com.veltetro.djzc.city";

    private static RequestQueue mVolleyQueue;

    public static App getInstance() {
        return mApp;
    }

    public Define.User getuser() {
        return user;
    }

    /**
     * Null whenever no user is stored, for example when the startup login was skipped or rejected.
     */
    public String getAccessToken() {
        return user == null ? null : user.accessToken;
    }

    public void setUser(Define.User user) {
        this.user = user;
    }

    public static boolean needCheckUpdate = true;
    public String city = "正在定位";
    RequestHelper mRequestHelper;
    /**
     * Handles the automatic login started in onCreate. Code 200 casts result.data to Define.User
     * and stores it. Any other code, or a transport failure reaching onFail, only shows the
     * message as a toast and leaves user null.
     */
    RequestHelper.RequestCallBack mRequestCallBack = new RequestHelper.RequestCallBack() {

        @Override
        public void onSuccess(Model.BaseModel result) {
            if (result.code == 200) {
                //将用户信息保存在全局变量中
                getInstance().setUser((Define.User) result.data);
            } else {
                AlertHelper.showToast(result.msg);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            AlertHelper.showToast(msg);
        }
    };


    // 登录
    SharedPreferences sp;
    String phoneNum;
    String loginPwd;

    public void onCreate() {
        super.onCreate();
        LocationHelper locationHelper = new LocationHelper(App.this.getApplicationContext());
        locationHelper.getLocation();
        mApp = this;
        mVolleyQueue = Volley.newRequestQueue(this);
        //设置存储
        sp = getSharedPreferences("user", MODE_PRIVATE);
        phoneNum = sp.getString("phoneNum", null);
        loginPwd = sp.getString("loginPwd", null);
        mRequestHelper = new RequestHelper(this, Model.UserModel.class, Urls.login);
        mRequestHelper.SetCallback(mRequestCallBack);

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", phoneNum);
        params.put("password", loginPwd);

        // Login is skipped when no phone number was saved (null or empty). A saved phone number
        // with a missing password still sends the request, with a null password value.
        if (!(phoneNum == null) && !"".equals(phoneNum)) {
            mRequestHelper.baseRequest(params);
        }
    }

    @SuppressWarnings("null")
    public View background(RelativeLayout rel) {
        if (App.getInstance().getuser() == null) {
            rel.setBackgroundResource(R.drawable.jianbian);
        } else {
            rel.setBackgroundResource(R.drawable.jianbian);
        }
        return rel;
    }

    public View setTitle(TextView tv_title) {
        if (App.getInstance().getuser() == null) {
            tv_title.setText(getResources().getString(R.string.app_name));
        } else {
            tv_title.setText(getResources().getString(R.string.app_name));
        }
        return tv_title;
    }

    public View background2(LinearLayout lin) {
        if (App.getInstance().getuser() == null) {
            lin.setBackgroundResource(R.drawable.jianbian);
        } else {
            lin.setBackgroundResource(R.drawable.jianbian);
        }
        return lin;
    }

    public RequestQueue getmVolleyQueue() {
        // The queue is static and normally created in onCreate; this recreates it lazily if it is
        // still null, so callers never get null.
        if (mVolleyQueue == null) {
            mVolleyQueue = Volley.newRequestQueue(this);
        }
        return mVolleyQueue;
    }

    public List<Define.Teach> listmorehenan;
    public List<Define.Teach> listmorequanguo;

    public List<Define.Teach> listhenan;
    public List<Define.Teach> listquanguo;

    public List<Define.Teach> listHistoryhenan;
    public List<Define.Teach> listHistoryquanguo;


}

/*
 * Sends form-encoded POST requests to the server path given at construction and turns each JSON
 * reply into an instance of the model class given with it, which must be a Model.BaseModel
 * subtype. The map overload queues a Volley request on the app-wide queue, tagged with the path so
 * cancleRequest can drop it. The RequestParams overload uses one static AsyncHttpClient shared by
 * every helper. Both report through the single RequestCallBack stored by SetCallback. The
 * listeners read that field when a reply arrives, not when the request is sent, so a callback set
 * in between is the one used; with none set, results are only logged.
 */
package com.veltetro.djzc.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class RequestHelper {
    private String url;
    private Class<?> mClass;
    private Context context;
    Map<String, String> mparams;
    /**
     * Static, so one client and its settings serve every RequestHelper instance in the process.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Every helper uses the queue held by the App singleton, which is what lets cancleRequest
     * reach requests queued by other instances.
     */
    public static RequestQueue getRequestQueue() {
        return App.getInstance().getmVolleyQueue();
    }

    /**
     * May be null; each use below checks it first.
     */
    RequestCallBack requestCallBack;

    // 初始化参数，传入请求的URL地址和需要请求的model类
    public RequestHelper(Context context, Class<?> clazz, String url) {
        LogUtil.debug("http", "[调用RequestHelper] 传入的请求url=[" + url + "]");
        this.mClass = clazz;
        this.context = context;
        this.url = url;
    }

    // 请求返回接口
    public void SetCallback(RequestCallBack requestCallBack) {
        this.requestCallBack = requestCallBack;
    }

    // 底级的post请求,Volley
    public void baseRequest(final Map<String, String> params) {
        // 去掉值为null的参数
        if (params.containsValue(null)) {
            // Null-valued keys are gathered first and removed afterwards, because removing entries
            // from the map while walking its keySet iterator would throw
            // ConcurrentModificationException. The removal changes the caller's own map.
            Iterator<String> itr = params.keySet().iterator();
            List<String> list = new ArrayList<>();
            while (itr.hasNext()) {
                String str = itr.next();
                if (params.get(str) == null) {
                    list.add(str);
                }
            }
            for (String str : list) {
                params.remove(str);
                // Logged after removal, so containsKey here prints false for each dropped key.
                Log.i("luo", "url = \n" + url + str + " = " + params.containsKey(str));
            }
        }

        mparams = params;

        LogUtil.debug("HTTP", "[Volley网络请求] 请求url=[" + Urls.BASE_URL + url + "]");

        StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                Urls.BASE_URL + url, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                LogUtil.debug("HTTP",
                        "[Volley网络请求响应] 请求url=[" + url + "],响应输出=[");

                LogUtil.debug("HTTP",
                        "[Volley网络请求响应] 请求url=[" + url + "],响应输出=[" + result
                                + "]");
                try {
                    Gson gson = new Gson();
                    // Gson builds an instance of the class given at construction. Malformed JSON
                    // raises JsonSyntaxException, a subclass of JsonParseException, and lands in
                    // the catch below.
                    Model.BaseModel model = (Model.BaseModel) gson.fromJson(result, mClass);
                    if (requestCallBack != null) {
                        requestCallBack.onSuccess(model);
                    }

                } catch (JsonParseException e) {
                    LogUtil.debug("HTTP",
                            "[Volley网络请求响应] 请求url=[" + url
                                    + "],响应json解析出错=[" + e.getMessage() + "]");
                    if (requestCallBack != null) {
                        // On this route, code 100 marks a parse failure, separating it from
                        // transport errors, which use 101.
                        requestCallBack.onFail(100, "数据解析失败，请联系管理员");
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Both branches report code 101 and differ only in message. The choice depends on
                // whether a connected network exists when the error arrives, not when the request
                // was sent.
                if (!isNetworkAvailable(context)) {
                    if (requestCallBack != null) {
                        requestCallBack.onFail(101,
                                "连接服务器失败，请检查手机是否打开网络连接");
                    }
                } else {
                    if (requestCallBack != null) {
                        requestCallBack.onFail(101, "服务器开挂了，请联系管理员");
                    }
                }

                LogUtil.debug("HTTP", "[Volley网络请求响应] 请求url=[" + url
                        + "],http响应失败输出=["
                        + volleyError.getMessage() + "]," + "["
                        + volleyError.toString() + "]");
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                LogUtil.debug("HTTP",
                        "[Volley网络请求] 请求url=[" + Urls.BASE_URL + url + "]，请求参数="
                                + params.toString());
                return params;
            }
        };

        // The tag is the relative path, so cancelling by it drops every queued Volley request for
        // that path, including ones made by other helpers.
        mStringRequest.setTag(url);
        // The timeout starts at 10,000 ms with 2 retries. With multiplier 1.0, Volley adds the
        // current timeout to itself before each retry, so the three attempts wait 10 s, 20 s and
        // 40 s, about 70 s in all before the error listener runs.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, 2, 1.0f));
        getRequestQueue().add(mStringRequest);
    }


    public  void cancleRequest(){
        // Only tagged Volley requests are affected; requests sent through the RequestParams
        // overload carry no tag and keep running.
        getRequestQueue().cancelAll(url);
    }

    // 使用AsyncHttpClient 的请求
    public void baseRequest(RequestParams params) {
        LogUtil.debug("HTTP",
                "[AsyncHttp网络请求] 请求url=[" + Urls.BASE_URL + url + "]，请求参数="
                        + params.toString());

        client.post(context, Urls.BASE_URL + url, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        Log.v("luo", "result=" + responseString);
                        LogUtil.debug("HTTP", "[AsyncHttp网络请求] 请求url=["
                                + Urls.BASE_URL
                                + url
                                + "]，响应输出=["
                                + responseString
                                + "]");
                        try {
                            Gson gson = new Gson();

                            Model.BaseModel model = (Model.BaseModel) gson.fromJson(responseString, mClass);
                            if (requestCallBack != null) {
                                requestCallBack.onSuccess(model);
                            }
                        } catch (JsonParseException e) {
                            LogUtil.debug("HTTP", "[AsyncHttp网络请求] 请求url=["
                                    + Urls.BASE_URL + url
                                    + "]，响应json解析错误=["
                                    + e.getMessage() + "]");

                            if (requestCallBack != null) {
                                // On this route, a parse failure carries the HTTP status from
                                // onSuccess, not the value 100 used on the Volley route.
                                requestCallBack.onFail(statusCode, "数据解析失败，请联系管理员");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // connection failed
                        if (requestCallBack != null) {
                            // Every failure on this route, with or without a server reply, reaches
                            // the callback with the status the library reports and one fixed
                            // message.
                            requestCallBack.onFail(statusCode,
                                    "网络访问失败，请检查网络");
                        }
                        LogUtil.debug("HTTP", "[AsyncHttp网络请求] 请求url=["
                                + Urls.BASE_URL + url
                                + "]，http请求失败=[" + statusCode + ","
                                + responseString + "]");
                    }

                });
    }

    // 返回前台接口
    public interface RequestCallBack {
        /**
         * The result is an instance of the class passed to the constructor, so the caller casts it
         * back to that type.
         */
        abstract void onSuccess(Model.BaseModel<?> result);//返回数据

        /**
         * On the Volley route the code is 100 or 101; on the AsyncHttpClient route it is the HTTP
         * status the library reports.
         */
        abstract void onFail(int code, String message);
    }



    /**
     * 判断网络连接是否已开
     * true 已打开  false 未打开
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when the service exists, an active network is reported, and that
        // network is both connected and in the CONNECTED state. A missing service or no active
        // network gives false.
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}

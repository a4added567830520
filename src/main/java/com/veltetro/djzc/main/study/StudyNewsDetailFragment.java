/*
 * Shows one news article. A loading dialog covers a request for the article by id, and the reply
 * fills the title and source line and feeds the HTML body into a WebView. getInstance packs the
 * id, title and flags into arguments, and onCreate unpacks them. onCreateView builds the views and
 * starts the request through initView and initWeb. The WebView clients close the loading dialog,
 * swap in an error view when a load fails, route the app's login link to LoginActivity and ask the
 * user about page location requests. Back, from the title bar or the device key, steps through web
 * history before it closes the fragment.
 */
package com.veltetro.djzc.main.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.my.LoginActivity;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.util.Utility;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class StudyNewsDetailFragment extends BaseFragment implements View.OnClickListener{
    FrameLayout webLayout;
    WebView web;
    TextView netError, newsSource;
    TextView back, newsTitle;
    FragmentActivity context;
    LoadingDialog dialog;
    LinearLayout detail_top;
    ImageView newsImg;
    String params,title;
    RequestHelper request;
    Define.News news;
    LinearLayout lin;
    /**
     * Create the fragment through this factory, because onCreate reads the arguments without a
     * null check. params is the article id appended to the detail URL; for example "42" requests
     * Urls.studyNewsDetail + "/42".
     */
    public static StudyNewsDetailFragment getInstance(boolean isDetail,String title,String params,int newsTag){
        StudyNewsDetailFragment fragment = new StudyNewsDetailFragment();
        Bundle b = new Bundle();
        b.putString("params",params);
        b.putString("title", title);
        b.putBoolean("isDetail",isDetail);
        b.putInt("newsTag",newsTag);
        fragment.setArguments(b);
        return fragment;
    }
    int newsTag;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getArguments().getString("params");
        title = getArguments().getString("title");
        newsTag= getArguments().getInt("newsTag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflated with no parent, so the layout root's layout_ attributes are not applied here.
        View v = View.inflate(context, R.layout.fragment_news_detail, null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        back = (TextView) v.findViewById(R.id.back);
        newsTitle = (TextView) v.findViewById(R.id.news_detail_title);
        newsSource = (TextView) v.findViewById(R.id.news_detail_source);
        web = (WebView) v.findViewById(R.id.web);
        netError = (TextView) v.findViewById(R.id.net_error);
        webLayout = (FrameLayout) v.findViewById(R.id.news_detail_weblayout);
        detail_top = (LinearLayout) v.findViewById(R.id.news_detail_top);
        newsImg = (ImageView) v.findViewById(R.id.img);
        lin = (LinearLayout) v.findViewById(R.id.lin);
        App.getInstance().background2(lin);
        // The passed title shows at once, and a successful reply overwrites it with the article's
        // own title.
        back.setText(title);
        initWeb();
        back.setOnClickListener(this);
    }
    private void initWeb() {
        netError.setOnClickListener(this);
        // Lets scripts inside the loaded article HTML run.
        web.getSettings().setJavaScriptEnabled(true);
        detail_top.setVisibility(View.VISIBLE);
        // getData shows the loading dialog before requesting. It is dismissed by a failed request,
        // progress over 60, page finished or a load error.
        getData();
        newsTitle.setText(title);
        // SINGLE_COLUMN fits the content into one column the width of the view. It is set again
        // just before the reply's HTML is loaded.
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The dialog closes once the page passes 60 percent, which is earlier than
                // onPageFinished. The isShowing check keeps later progress calls from dismissing
                // it twice.
                if (newProgress > 60 && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Each location request from the page asks the user. The third argument false
                // means the answer is not remembered, so the next request prompts again.
                // Cancelling the dialog counts as a refusal, so the page still gets an answer.
                new AlertDialog.Builder(context)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        });

        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The return value tells the WebView whether the URL was consumed. It is true for
                // the login link so the page stays where it is; otherwise the default answer lets
                // the WebView navigate by itself.
                boolean handled = false;
                Uri uri = Uri.parse(url);
                // appdjzc://login opens the login screen
                if ("appdjzc".equals(uri.getScheme()) && "login".equals(uri.getHost())) {
                    startActivity(new Intent(context, LoginActivity.class));
                    handled = true;
                }else {
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
                return handled;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("zch", "url=" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The isShowing check makes this harmless when progress above 60 has already
                // closed the dialog.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On a load error the WebView is hidden and the tappable error text is shown.
                // Tapping it (see onClick) reverses this and reloads.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                netError.setVisibility(View.VISIBLE);
                web.setVisibility(View.GONE);
            }
        });

        web.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Reacts only when the key is released, so one press moves one step; returning
                // true consumes that release.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (web.canGoBack()) {

                        web.goBack();
                    } else {
                        // With no web history left, the fragment closes through MainActivity, the
                        // same as the title-bar back.
                        MainActivity.getInstance(context).closeFragment();

                    }
                    handled = true;
                }
                return handled;
            }
        });
    }
    private void getData(){
        // A new dialog is made on each call, and the dialog and request fields hold the latest
        // ones, which the WebView callbacks also check.
        dialog = new LoadingDialog(context);
        dialog.show();
        request = new RequestHelper(context,Model.BaseNews.class,Urls.studyNewsDetail+"/"+params);
        request.SetCallback(new RequestHelper.RequestCallBack() {
            @Override
            public void onSuccess(Model.BaseModel result) {
                // On a non-200 code the dialog closes and the server message is shown; the WebView
                // is left empty.
                if (result.code == 200) {
                    // data is cast to Define.News, the model expected with Model.BaseNews. The
                    // source line reads, for example, "来源：X | 时间：T".
                    news= (Define.News) result.data;
                    back.setText(news.title);
                    newsTitle.setText(news.title);
                    newsSource.setText("来源："+news.source+" | 时间："+news.getTime());
                    web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    // The HTML goes through Utility.webPicProcess first. On this path the dialog
                    // stays open until the progress or page-finished callback closes it.
                    web.loadDataWithBaseURL(null, Utility.webPicProcess(news.content), "text/html", "UTF-8", null);
                }else {
                    dialog.dismiss();
                    AlertHelper.showToast(result.msg);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                dialog.dismiss();
                AlertHelper.showToast(msg);
            }
        });

        // This local map shadows the params field that holds the article id. The id already
        // travels in the URL path, so the map sent is empty.
        Map<String,String> params = new HashMap<>();

        request.baseRequest(params);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // Same order as the device back key: step back in web history first, and close the
                // fragment only when none is left.
                if (web.canGoBack()) {
                    web.goBack();
                }else{
                    MainActivity.getInstance(context).closeFragment();

                }
                break;
            case R.id.net_error:
                // Reloads the page and shows the WebView again, undoing onReceivedError. A new
                // error hides it once more.
                web.reload();
                web.setVisibility(View.VISIBLE);
                netError.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}

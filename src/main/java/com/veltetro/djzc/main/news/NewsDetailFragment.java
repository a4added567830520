/*
 * Shows one news article. The arguments give a title and an id. The id is appended to the
 * news-detail URL, and the reply's HTML content is passed through Utility.webPicProcess and loaded
 * into a WebView with JavaScript on. A back tap or back key first steps back in WebView history
 * and closes the fragment through MainActivity only when there is none. On a load error an error
 * view replaces the WebView, and tapping it reloads.
 */
package com.veltetro.djzc.main.news;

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

import com.bumptech.glide.Glide;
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

public class NewsDetailFragment extends BaseFragment implements View.OnClickListener {

    TextView back, newsTitle, newsSource;
    LinearLayout detail_top, lin;
    ImageView newsImg;
    String params, title;
    WebView web;
    LoadingDialog dialog;
    FragmentActivity context;
    TextView netError;
    FrameLayout webLayout;
    RequestHelper request;
    Define.News news;

    /**
     * Stores both values in the arguments Bundle, which onCreate reads back; a Bundle survives
     * fragment re-creation where plain fields would not.
     */
    public static NewsDetailFragment getInstance(String title, String params) {
        NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putString("params", params);
        args.putString("title", title);
        newsDetailFragment.setArguments(args);
        return newsDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through getInstance; without arguments getArguments() returns null.
        params = getArguments().getString("params");
        title = getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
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
        // The passed title shows at once and is replaced by the server's title when the detail
        // request succeeds.
        back.setText(title);
        initWeb();

        back.setOnClickListener(this);
    }

    private void initWeb() {
        netError.setOnClickListener(this);
        web.getSettings().setJavaScriptEnabled(true);

        detail_top.setVisibility(View.VISIBLE);
        // getData creates and shows the loading dialog. A failed request dismisses it, else the
        // WebView callbacks below do, so they check for null and isShowing.
        getData();
        newsTitle.setText(title);
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应屏幕
        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Dismissing above 60 percent lets the article show before the last resources
                // finish loading.
                if (newProgress > 60 && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // Each geolocation request from the page asks the user. Both buttons and a cancel
                // answer the callback with retain false, so no choice is remembered and the next
                // request prompts again.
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
                // Only the app's own login link is intercepted; every other URL falls to the
                // default WebViewClient behaviour, which lets the WebView load it.
                boolean handled = false;
                Uri uri = Uri.parse(url);
                // appdjzc://login opens the login screen
                if ("appdjzc".equals(uri.getScheme())
                && "login".equals(uri.getHost())) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    handled = true;
                } else {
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
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // A load error swaps the WebView for the error view; tapping that view reloads, as
                // handled in onClick.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                netError.setVisibility(View.VISIBLE);
                web.setVisibility(View.GONE);
            }
        });
        web.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release, so one press gives one step back; returning true keeps
                // that release from also reaching the activity's own back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (web.canGoBack())
                        web.goBack();
                    else
                        MainActivity.getInstance(context).closeFragment();
                    return true;
                }
                return false;
            }
        });
    }

    private void getData() {
        // A new dialog is created on every call, replacing the one the WebView callbacks check.
        dialog = new LoadingDialog(context);
        dialog.show();
        // The id is appended as a path segment: an id "123" gives Urls.getNewsDetail + "/123".
        request = new RequestHelper(context, Model.BaseNews.class, Urls.getNewsDetail + "/" + params);
        request.SetCallback(new RequestHelper.RequestCallBack() {

            @Override
            public void onSuccess(Model.BaseModel baseModel) {
                if (baseModel.code == 200) {
                    // The data is cast to Define.News; the helper was built with Model.BaseNews as
                    // the reply type.
                    news = (Define.News) baseModel.data;
                    back.setText(news.title);
                    newsTitle.setText(news.title);
                    newsSource.setText("来源：" + news.source + " | 时间：" + news.getTime());
                    web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应屏幕
                    // With a null base URL the page loads as about:blank, so relative links in the
                    // content resolve against it. The dialog stays open until a WebView callback
                    // closes it.
                    web.loadDataWithBaseURL(null, Utility.webPicProcess(news.content), "text/html", "UTF-8", null);
                } else {
                    dialog.dismiss();
                    AlertHelper.showToast(baseModel.msg);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                dialog.dismiss();
                AlertHelper.showToast(msg);
            }
        });
        // This local map shadows the params field that holds the id; only this empty map is passed
        // as request parameters.
        Map<String, String> params = new HashMap<>();
        request.baseRequest(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Mirrors the back-key listener so the on-screen back control behaves the same
                // way.
                if (web.canGoBack())
                    web.goBack();
                else
                    MainActivity.getInstance(context).closeFragment();
                break;
            case R.id.net_error:
                // The WebView is shown again right after the reload starts; if the reload fails,
                // onReceivedError hides it once more.
                web.reload();
                web.setVisibility(View.VISIBLE);
                netError.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * Picks an article body from TempNewsDetail by code. Codes -1 to -3 and -21 to -23 also load
     * newsImg from params parsed as an int, which Glide takes as a resource id; if params is not
     * numeric, parseInt throws NumberFormatException. Codes 2 to 8 pick a string only, and any
     * other code takes TempNewsDetail.getRandomString().
     */
    private String getNewsString(int cs) {
        String newString = null;
        if (cs == -1) {
            Glide.with(context).load(Integer.parseInt(params)).into(newsImg);
            newString = TempNewsDetail.newsf1;
        } else if (cs == -2) {
            Glide.with(context).load(Integer.parseInt(params)).into(newsImg);
            newString = TempNewsDetail.newsf2;
        } else if (cs == -3) {
            Glide.with(context).load(Integer.parseInt(params)).into(newsImg);
            newString = TempNewsDetail.newsf3;

        } else if (cs == -21) {
            Glide.with(context).load(Integer.parseInt(params)).into(newsImg);
            newString = TempNewsDetail.newsf21;
        } else if (cs == -22) {
            Glide.with(context).load(Integer.parseInt(params)).into(newsImg);
            newString = TempNewsDetail.newsf22;
        } else if (cs == -23) {
            Glide.with(context).load(Integer.parseInt(params)).into(newsImg);
            newString = TempNewsDetail.newsf23;
        } else if (cs == 2) {
            newString = TempNewsDetail.news2;
        } else if (cs == 3) {
            newString = TempNewsDetail.news3;

        } else if (cs == 4) {
            newString = TempNewsDetail.news4;
        } else if (cs == 5) {
            newString = TempNewsDetail.news5;

        } else if (cs == 6) {
            newString = TempNewsDetail.news6;

        } else if (cs == 7) {
            newString = TempNewsDetail.news7;

        } else if (cs == 8) {
            newString = TempNewsDetail.news8;

        } else {
            newString = TempNewsDetail.getRandomString();
        }
        return newString;
    }

}

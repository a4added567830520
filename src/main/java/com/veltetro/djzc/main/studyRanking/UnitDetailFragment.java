/*
 * Shows the detail of one ranking entry. The id passed to getInstance travels through the fragment
 * arguments into onCreate, and getData requests that entry from the rank-detail endpoint. On
 * success the title, a source-and-time line and the HTML body are written into the views. The
 * WebView reports load failures by swapping itself for an error label that reloads when tapped.
 * Both the on-screen back button and the hardware back key step back through the WebView history
 * before closing the fragment through MainActivity.
 */
package com.veltetro.djzc.main.studyRanking;

import android.graphics.Bitmap;
import android.os.Bundle;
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
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.util.Utility;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class UnitDetailFragment extends BaseFragment implements View.OnClickListener {

	View v;
	int pageNo = 1;
	RequestHelper request;
	TextView back, DetailTitle, DetailSource, netError;
	WebView web;
	FrameLayout webLayout;
	Define.PersonDetail personDetail;
	String params, id;
	LoadingDialog dialog;
    ImageView newsImg;
    
    /**
     * Stores id under the "id" argument key so it is kept when the fragment is re-created;
     * onCreate reads the same key back.
     */
    public static UnitDetailFragment getInstance(String id) {
        UnitDetailFragment fragment = new UnitDetailFragment();
        Bundle b = new Bundle();
        b.putString("id", id);
        fragment.setArguments(b);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be built through getInstance, which is what sets the arguments
        // read here.
        params = getArguments().getString("id");
        id = params;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_personrank_detail, null, false);
		// The request is sent before initView assigns the views, so its success callback relies on
		// running after initView has returned.
		getData();
		initView();		
		return v;
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// The entry id is appended as a path segment: id "42" gives Urls.RankDetail + "/42".
		request = new RequestHelper(getActivity(),
				Model.PersonDetailList.class, Urls.RankDetail + "/" + id);
		request.SetCallback(new RequestHelper.RequestCallBack() {

			@Override
			public void onSuccess(Model.BaseModel result) {
			    if(dialog != null){
					dialog.dismiss();
				}
				// Only code 200 fills the views; any other code leaves them as inflated and shows
				// the server message as a toast, as onFail does.
				if (result.code == 200) {
					personDetail = (Define.PersonDetail) result.data;
					DetailTitle.setText(personDetail.title);
					DetailSource.setText("来源："
							+ personDetail.createName + " | 时间："
							+ personDetail.getTime());
					// The body HTML passes through Utility.webPicProcess and is loaded as UTF-8
					// text/html with no base URL.
					web.loadDataWithBaseURL(null, Utility.webPicProcess(personDetail.content), "text/html", "UTF-8", null);				
				} else {
					AlertHelper.showToast(result.msg);
					if(dialog != null){
						dialog.dismiss();
					}
				}

			}

			@Override
			public void onFail(int code, String msg) {
				AlertHelper.showToast(msg);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		// The access token is sent only when a user is logged in; otherwise the request goes out
		// with an empty parameter map.
		if (App.getInstance().getuser() != null) {
			params.put("accessToken", App.getInstance().getAccessToken());
		}
		request.baseRequest(params);
	}

	private void initView() {
		back = (TextView) v.findViewById(R.id.back);
		DetailTitle = (TextView) v.findViewById(R.id.personrank_detail_title);
		DetailSource = (TextView) v.findViewById(R.id.personrank_detail_source);
		web = (WebView) v.findViewById(R.id.web);
		netError = (TextView) v.findViewById(R.id.net_error);
		webLayout =(FrameLayout) v.findViewById(R.id.person_detail_weblayout);
		newsImg = (ImageView) v.findViewById(R.id.img);
		initWeb();
		back.setOnClickListener(this);
	}
	
	private void initWeb() {
		netError.setOnClickListener(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Dismisses the loading dialog once page progress passes 60, before the page has
				// fully finished.
				if(newProgress>60&&dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants geolocation to whatever origin asks, without keeping the choice, because
				// retain is false.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("zch", "url=" + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				// A load error swaps the WebView for the netError label; tapping that label in
				// onClick reloads and swaps them back.
				netError.setVisibility(View.VISIBLE);
				web.setVisibility(View.GONE);
			}

		});
		web.setOnKeyListener(new View.OnKeyListener() {// webview可以后退

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only on ACTION_UP, so one back press is handled once rather than for both
				// its down and up events. Returning true consumes it, and every other key returns
				// false to keep default handling.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (web.canGoBack()) {
						web.goBack();// 返回前一个页面
					} else
						MainActivity.getInstance(getActivity()).closeFragment();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The on-screen back button follows the same rule as the hardware back key: walk back
			// through WebView history first, close the fragment when none is left.
			if (web.canGoBack()) {
				web.goBack();
			} else
				MainActivity.getInstance(getActivity()).closeFragment();
			break;
		case R.id.net_error:
			// The WebView is shown again before the reload result arrives; a repeated error hides
			// it again through onReceivedError.
			web.reload();
			web.setVisibility(View.VISIBLE);
			netError.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}

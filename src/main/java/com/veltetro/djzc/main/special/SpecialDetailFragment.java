/*
 * Shows one topic item as a detail page: a title, a source and time line, a cover image, and HTML
 * body text rendered in a WebView. The item arrives as a JSON string in the fragment arguments and
 * is parsed in onCreate. onCreateView builds and wires the views, then getData requests the body
 * by the item's id and loads it into the WebView. A loading dialog opened in getData is closed by
 * whichever comes first: the response, page progress above 60, page finish or a load error. Both
 * the hardware back key and the back view step back through WebView history before closing the
 * fragment.
 */
package com.veltetro.djzc.main.special;

import android.graphics.Bitmap;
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
import com.google.gson.Gson;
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

public class SpecialDetailFragment extends BaseFragment implements
		View.OnClickListener {

	TextView back;
	TextView newsTitle;
	TextView newsSource;
	FragmentActivity context;
	TextView netError;
	WebView web;
	FrameLayout webLayout;
	LinearLayout lin;
	RequestHelper request;
	ImageView newsImg;

	/**
	 * Stores the JSON under "params"; onCreate parses it as Define.SpecialContent, so the string
	 * must be JSON of that shape.
	 */
	public static SpecialDetailFragment getInstance(String params) {
		SpecialDetailFragment fragment = new SpecialDetailFragment();
		Bundle b = new Bundle();
		b.putString("params", params);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parsing here, before onCreateView runs, means spc is ready when initView reads its
		// title, source, time and icon.
		params = getArguments().getString("params");
		spc = new Gson().fromJson(params, Define.SpecialContent.class);
	}

	LoadingDialog dialog;
	String params;
	Define.SpecialContent spc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = View.inflate(context, R.layout.fragment_news_detail, null);
		initView(v);
		// getData runs after initView because its callback writes into the WebView that initView
		// sets up.
		getData();
		return v;
	}

	private void initView(View v) {
		request = new RequestHelper(context, Define.SpecialContent.class,
				Urls.getSpecialDetail);
		back = (TextView) v.findViewById(R.id.back);
		newsTitle = (TextView) v.findViewById(R.id.news_detail_title);
		newsSource = (TextView) v.findViewById(R.id.news_detail_source);
		web = (WebView) v.findViewById(R.id.web);
		netError = (TextView) v.findViewById(R.id.net_error);
		webLayout = (FrameLayout) v.findViewById(R.id.news_detail_weblayout);
		newsImg = (ImageView) v.findViewById(R.id.img);
		lin = (LinearLayout) v.findViewById(R.id.lin);

		App.getInstance().background2(lin);
		back.setText(spc.contentTitle);

		initWeb();
		newsTitle.setText(spc.contentTitle);
		back.setText(spc.contentTitle);
		// The line joins the item's source and its time with a " | " separator.
		newsSource
				.setText("来源：" + spc.contentSource + " | 时间：" + spc.getTime());
		back.setOnClickListener(this);
	}

	private void initWeb() {
		netError.setOnClickListener(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The cover image URL is Urls.IMG_URL with the item's contentIco appended.
		Glide.with(context).load(Urls.IMG_URL + spc.contentIco).into(newsImg);
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog closes before the page has fully loaded, at the first progress report
				// above 60 (61, for example); the isShowing check keeps later reports from
				// dismissing it again.
				if (newProgress > 60) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants geolocation to whatever origin asks, with retain set to false so the
				// grant is not remembered.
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

				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				if (dialog != null && dialog.isShowing())
					dialog.dismiss();

				// The WebView is swapped for the error view; tapping the error view reloads and
				// swaps them back in onClick.
				netError.setVisibility(View.VISIBLE);
				web.setVisibility(View.GONE);

			}

		});
		web.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_UP is handled, so one press acts once rather than on both down and
				// up, and returning true consumes it.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (web.canGoBack()) {
						web.goBack();
					} else {
						MainActivity.getInstance(context).closeFragment();
					}
					return true;
				}
				return false;
			}
		});

	}

	private void getData() {
		// This dialog is the one that the WebView callbacks and the response callbacks all close.
		dialog = new LoadingDialog(context);
		dialog.show();
		request = new RequestHelper(context, Model.BaseSpecialContent.class,
				Urls.getSpecialDetail);
		request.SetCallback(new RequestHelper.RequestCallBack() {

			@Override
			public void onSuccess(Model.BaseModel result) {

				if (dialog != null)
					dialog.dismiss();
				// On code 200, only contentText is taken from the response and copied into spc;
				// every other field keeps the value parsed from the arguments.
				if (result.code == 200) {

					spc.contentText = ((Define.SpecialContent) result.data).contentText;
					web.loadDataWithBaseURL(null,
							Utility.webPicProcess(spc.contentText),
							"text/html", "UTF-8", null);

				} else {
					AlertHelper.showToast(result.msg);
					if (dialog != null)
						dialog.dismiss();
				}
			}

			@Override
			public void onFail(int code, String msg) {
				if (dialog != null)
					dialog.dismiss();
				AlertHelper.showToast(msg);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		// The item is looked up by subjectContentId, and an accessToken is sent only while a user
		// is logged in.
		params.put("subjectContentId", spc.subjectContentId);
		if (App.getInstance().getuser() != null) {
			params.put("accessToken", App.getInstance().getAccessToken());
		}
		request.baseRequest(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Does the same as the hardware back key: step back in WebView history if possible,
			// otherwise close the fragment.
			if (web.canGoBack()) {
				web.goBack();
			} else {
				MainActivity.getInstance(context).closeFragment();
			}
			break;
		case R.id.net_error:
			// Reloads the current page and shows the WebView again in place of the error view.
			web.reload();
			web.setVisibility(View.VISIBLE);
			netError.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
}

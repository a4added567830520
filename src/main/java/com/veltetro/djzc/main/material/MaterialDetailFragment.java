/*
 * Shows one material item: a loading dialog appears, the item is fetched by its content id, and
 * the reply fills the title, source line, icon and a WebView holding the HTML body. getInstance
 * stores the id in the arguments, and onCreate copies it to contentId. onCreateView sends the
 * request before initView looks up the views the reply will fill. The dialog is closed by the
 * reply, by page progress or finish, or by a load error. Back, from the title bar or the device
 * key, steps through the WebView history first and closes the fragment only when no history is
 * left.
 */
package com.veltetro.djzc.main.material;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.util.Utility;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class MaterialDetailFragment extends BaseFragment implements
		View.OnClickListener {

	FragmentActivity context;

	LoadingDialog dialog;

	TextView back;

	LinearLayout lin;

	String contentId;

	ImageView newsImg;
	TextView newsTitle;
	TextView newsSource;
	WebView web;
	TextView netError;
	FrameLayout webLayout;
	RequestHelper request;

	String params;

	/**
	 * Carries the content id in the arguments bundle, which the fragment keeps when it is
	 * re-created.
	 */
	public static MaterialDetailFragment getInstance(String params) {
		MaterialDetailFragment fragment = new MaterialDetailFragment();
		Bundle b = new Bundle();
		b.putString("params", params);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		params = getArguments().getString("params");
		contentId = params;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = View.inflate(context, R.layout.fragment_material_detail, null);
		// getData runs before initView, so the reply handler relies on the response arriving after
		// initView has assigned back, newsTitle, newsSource, newsImg and web.
		getData();
		initView(v);
		return v;
	}

	private void initView(View v) {
		request = new RequestHelper(context, Define.MateriaDetail.class,
				Urls.materialDetail);
		back = (TextView) v.findViewById(R.id.back);
		newsTitle = (TextView) v.findViewById(R.id.news_detail_title);
		newsSource = (TextView) v.findViewById(R.id.news_detail_source);
		web = (WebView) v.findViewById(R.id.web);
		netError = (TextView) v.findViewById(R.id.net_error);
		webLayout = (FrameLayout) v.findViewById(R.id.news_detail_weblayout);
		newsImg = (ImageView) v.findViewById(R.id.img);
		lin = (LinearLayout) v.findViewById(R.id.lin);
		App.getInstance().background2(lin);
		initWeb();
		back.setOnClickListener(this);
	}

	private void initWeb() {
		netError.setOnClickListener(this);
		// JavaScript is enabled for the served HTML, and SINGLE_COLUMN fits the content to the
		// view width.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);

				// Closes the dialog as soon as progress passes 60 percent, earlier than
				// onPageFinished would.
				if (newProgress > 60 && dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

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
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A load error swaps the WebView for the net_error view; tapping that view reloads
				// the page and swaps back in onClick.
				netError.setVisibility(View.VISIBLE);
				web.setVisibility(View.GONE);
			}

		});

		web.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;

				// Acts only when the key is released; returning true there keeps that release from
				// reaching the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (web.canGoBack()) {
						web.goBack();
					} else {
						MainActivity.getInstance(context).closeFragment();
					}
					handled = true;
				}
				return handled;
			}
		});

	}

	private void getData() {

		dialog = new LoadingDialog(context);
		dialog.show();
		request = new RequestHelper(context, Model.BaseMateriaDetail.class,
				Urls.materialDetail);
		request.SetCallback(new RequestHelper.RequestCallBack() {

			@Override
			public void onSuccess(Model.BaseModel result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Only code 200 carries a detail; other codes show the server message as a toast.
				if (result.code == 200) {
					materiaDetail = (Define.MateriaDetail) result.data;

					back.setText(materiaDetail.title);
					newsTitle.setText(materiaDetail.title);
					newsSource.setText("来源：" + materiaDetail.createUser + " | 时间："
							+ materiaDetail.getTime());
					Glide.with(context).load(Urls.IMG_URL + materiaDetail.contetnIcon).into(newsImg);

					// The body goes through Utility.webPicProcess and is loaded as inline HTML
					// with no base URL.
					web.loadDataWithBaseURL(null,
							Utility.webPicProcess(materiaDetail.content),
							"text/html", "UTF-8", null);

				} else {
					AlertHelper.showToast(result.msg);
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onFail(int code, String msg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				AlertHelper.showToast(msg);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("contentId", contentId);
		// The access token is sent only when a user is logged in.
		if (App.getInstance().getuser() != null) {
			params.put("accessToken", App.getInstance().getAccessToken());
		}
		request.baseRequest(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (web.canGoBack()) {
				web.goBack();
			} else {
				MainActivity.getInstance(context).closeFragment();
			}
			break;
		case R.id.net_error:
			web.reload();
			web.setVisibility(View.VISIBLE);
			netError.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Holds the last successful reply and is set only in getData's success handler.
	 */
	Define.MateriaDetail materiaDetail;

}

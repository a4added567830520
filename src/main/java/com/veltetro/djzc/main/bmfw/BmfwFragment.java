/*
 * Shows a web page inside a fragment: either a service page whose address is extended with the
 * logged-in user's details, or a news page loaded as given. The factory stores the address and
 * mode in the arguments, onCreate reads them back, and onCreateView inflates the layout and hands
 * off to initWeb, which configures, loads and wires the WebView. A loading dialog shown before the
 * load is dismissed by whichever comes first: progress above 60, page finished, or a load error.
 * The header back label and the hardware back key both step back through the page history first,
 * then close the fragment through MainActivity.
 */
package com.veltetro.djzc.main.bmfw;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.util.LogUtil;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

public class BmfwFragment extends BaseFragment implements View.OnClickListener
{
	WebView web;
	String url;
	TextView back,netError;
	FragmentActivity context;
	LoadingDialog dialog;
	boolean isNews;
	LinearLayout lin;

	/**
	 * Values go into the arguments Bundle under "params" and "isNews" so onCreate can read them
	 * back, including after the fragment is recreated.
	 */
	public static BmfwFragment getFragment(String url,boolean isNews)
	{
		BmfwFragment frag = new BmfwFragment();
		Bundle b = new Bundle();
		b.putString("params", url);
		b.putBoolean("isNews", isNews);
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so url and isNews are set before initWeb reads them.
		url = getArguments().getString("params");
		isNews = getArguments().getBoolean("isNews");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept for the loading dialog, the location prompt and the closeFragment calls.
		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_bmfw, container, false);
		initView(v);
		return v;
	}

	private void initView(View v)
	{
		back = (TextView) v.findViewById(R.id.back);
		web = (WebView) v.findViewById(R.id.web);
		netError = (TextView) v.findViewById(R.id.net_error);
		lin = (LinearLayout) v.findViewById(R.id.lin);
		App.getInstance().background2(lin);
		// Runs after the views are found, because initWeb sets text and listeners on back, web and
		// netError.
		initWeb();
		back.setOnClickListener(this);
	}

	private void initWeb()
	{
		dialog = new LoadingDialog(context);
		dialog.show();
		netError.setOnClickListener(this);
		web.getSettings().setJavaScriptEnabled(true);
		if(!isNews){
			back.setText("便民服务");
			String accountNo = App.getInstance().getuser().accountNo;
			String num = App.getInstance().getuser().accountNo;
			// fall back to the phone number when the account is not an 11-digit mobile number
			if(!(num.length()==11&&!num.contains("@"))){
				num = App.getInstance().getuser().tel;
			}
			Log.i("zch", "accountNo="+accountNo);
			// Builds the query from the area values held on App, the chosen number and the user's
			// access token, with each part added by plain string concatenation.
			url = url+"?areaname="+App.areaname+"&ln="+App.ln+"&tn="+App.tn+"&phone="+num+"&accessToken="+App.getInstance().getuser().accessToken;
			// Only the part before "&accessToken=" (index 0 of the split) is logged, so the token
			// is left out of the debug line.
			LogUtil.debug("bmfw", "[便民服务]，账号["+accountNo+"]"+url.split("&accessToken=")[0]);
		}else{
			web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			back.setText("新闻详情");
		}
		web.getSettings().setGeolocationEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		web.loadUrl(url);
		web.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				// Dismisses early, once progress passes 60, instead of waiting for the page to
				// finish. The null and isShowing checks make the later dismiss calls in
				// onPageFinished and onReceivedError harmless.
				if(newProgress>60&&dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback)
			{
				// Each button and a cancel answer the callback once, always with retain false, so
				// the choice is not remembered for later requests from that origin.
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
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
			
		});
		web.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.i("zch", "url="+url);
				// Sends tel: links to the dialer. Returning true stops the WebView from trying to
				// load the tel: address itself. NEW_TASK lets the dialer start as its own task.
				if(url.startsWith("tel:")){
					LogUtil.debug("bmfw", "[便民服务]，拨打电话url=["+url);
					Log.i("zch", "拨号");
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;//注意不要少了这一行
				}else{
					return super.shouldOverrideUrlLoading(view , url);						
				}
			}
			

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				LogUtil.debug("bmfw", "[便民服务]，开始加载的HTML页面url=["+url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				if(!isNews){ 
					// Service pages show the loaded page's title in the header, while news keeps
					// its fixed label.
					back.setText(web.getTitle());
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl)
			{
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				// Swaps the page for the error label; tapping that label reverses the swap in
				// onClick.
				netError.setVisibility(View.VISIBLE);
				web.setVisibility(View.GONE);
			}
		});
		
		
		web.setOnKeyListener(new View.OnKeyListener() {  
	        public boolean onKey(View v, int keyCode, KeyEvent event) {  
	            // Only the key release is handled, so one press acts once; the press-down falls
	            // through and returns false.
	            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
	            	if (web.canGoBack()) {  
	            		web.goBack();
	            	}
	            	else{
						MainActivity.getInstance(context).closeFragment();						
	            	}
	                return true;  
	            }  
	            return false;  
	        }  
	    });  
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			if (web.canGoBack()) {
				web.goBack();
			}
			else{
				MainActivity.getInstance(context).closeFragment();
			}
			break;
		case R.id.net_error:
			// The view is made visible again before the reload result arrives; a new failure hides
			// it again through onReceivedError.
			web.reload();
			web.setVisibility(View.VISIBLE);
			netError.setVisibility(View.GONE);
			break;
		}
	}
	
}

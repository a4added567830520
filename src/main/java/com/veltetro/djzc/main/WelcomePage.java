/*
 * Full-screen splash that asks Urls.getBanner for the "appWelcome" banner list and shows the first
 * banner's image or the bundled welcome drawable. It then opens HomeActivity 2500 ms after the
 * reply arrives and finishes itself. Because the delay starts only once the request succeeds or
 * fails, the splash lasts the request time plus 2.5 seconds.
 */
package com.veltetro.djzc.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.home.HomeActivity;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomePage extends Activity {
	RequestHelper mRequestHelper;
	private ImageView iv_loading;Context context=this;RequestHelper getLoadingPic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_welcome);
		iv_loading=(ImageView)findViewById(R.id.iv_loading);
		getLoadingPic=new RequestHelper(this, Model.BaseBannerList.class, Urls.getBanner);
		Map<String, String> params = new HashMap<String, String>();
		params.put("purpose", "appWelcome");
		getLoadingPic.SetCallback(new RequestHelper.RequestCallBack() {
			
			@Override
			public void onSuccess(Model.BaseModel<?> result) {
				// Callbacks may arrive after back has already finished the activity; the
				// isFinishing checks then skip image loading and the switch to HomeActivity.
				if (isFinishing()) return;
				Log.i("======", "result:"+result);
				// A 200 reply with a non-empty list loads Urls.IMG_URL plus the first entry's
				// imagePath, showing default_banner while loading and welcome on error; an empty
				// list shows welcome. Any other code, or a 200 with null data, toasts result.msg
				// and shows welcome.
				if(result.code == 200&& result.data!=null){
					List<Define.Banner>tempList=(List<Define.Banner>)result.data;
					if (tempList.size()!=0) {
						Glide.with(context)
						.load(Urls.IMG_URL+tempList.get(0).imagePath)
						.placeholder(R.drawable.default_banner)
						.error(R.drawable.welcome)
						.into(iv_loading);
						
					}else{
						Glide.with(context).load(R.drawable.welcome).into(iv_loading);
					}
				}else{
					AlertHelper.showToast(result.msg);
					Glide.with(context).load(R.drawable.welcome).into(iv_loading);
				}
				Log.i("======", "成功:"+result);
				Handler handler=new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (isFinishing()) return;
						startActivity(new Intent(WelcomePage.this,HomeActivity.class));
						finish();
						
					}
				}, 2500);
			}
			
			@Override
			public void onFail(int code, String msg) {
				// A transport failure shows welcome without a toast and still moves on to
				// HomeActivity after the same delay.
				if (isFinishing()) return;
				Glide.with(context).load(R.drawable.welcome).into(iv_loading);
				Handler handler=new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (isFinishing()) return;
						startActivity(new Intent(WelcomePage.this,HomeActivity.class));
						finish();
						
					}
				}, 2500);
			}
		});
		getLoadingPic.baseRequest(params);



	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
}

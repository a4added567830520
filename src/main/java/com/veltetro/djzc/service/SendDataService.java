/*
 * Background service that reports how much network traffic this app has used since its previous
 * report. Reports start at once and then repeat every five minutes, sending the device id, model,
 * API level, app version code, access token and city along with the traffic figure. A Timer thread
 * only posts an empty message; the Handler measures the traffic and sends the request through
 * RequestHelper, and the request's result is only logged. The running total lives in the static
 * Const.allData, and onCreate reads the version code before the first report.
 */
package com.veltetro.djzc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.Const;
import com.veltetro.djzc.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SendDataService extends Service {
	private int uid;
	private String TAG = "service------";
	private TimerTask task;
	private Timer timer;
	private DataBaseHelper dataBaseHelper;
	private int count = 0;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "Service onBind--->");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Service onCreate--->");
		uid = Util.getuid(this);
		getAPPVersionCodeFromAPP(this);
		Log.i(TAG, "Service里的uid:" + uid);
		timer = new Timer();
		if (null == task) {
			task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
			// Delay 0 and period 300 * 1000 ms: the first tick runs immediately, then one runs
			// every 300 seconds.
			timer.schedule(task, 0, 300 * 1000);
		}
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs the service, which is the main thread for an Android service.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			count++;
			// 开机到目前为止此程序产生的接收与发送的总流量(单位:KB)
			long receivedKb = TrafficStats.getUidRxBytes(uid) / 1024;
			long sentKb = TrafficStats.getUidTxBytes(uid) / 1024;
			// Delta in KB since the last tick. Example: 2048 received plus 1024 sent, with allData
			// at 2500, gives 572, and allData becomes 3072. Each side is divided by 1024
			// separately, so each drops its own remainder.
			long data = receivedKb + sentKb - Const.allData;
			Const.allData = receivedKb + sentKb;
			Log.i(TAG, "截止到目前已消耗的总流量:" + (receivedKb + sentKb));
			Log.i(TAG, "发送完后记录Const.allData:" + Const.allData);
			String deviceID = "";
			deviceID = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String phoneName = android.os.Build.MODEL;// 设备名称
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;// 系统版本号
			
			Map<String, String> params = new HashMap<String, String>();
	
			Log.i(TAG, "count:" + count);
			// 首次上报不计流量
			if (count == 1) {
				// On the first tick the delta is measured against whatever Const.allData held
				// before this service was created, so it is reported as 0, while allData is still
				// updated above.
				data = 0;
			}
			params.put("accessToken", App.getInstance().getAccessToken());
			params.put("deviceNo", deviceID);
			params.put("flow", data + "");
			params.put("city", App.getInstance().city);
			params.put("device", phoneName);
			params.put("deviceVersion", currentapiVersion + "");
			params.put("versionCode", currentVersionCode + "");
			Log.i(TAG, "本次已发送的流量:" + data);
			RequestHelper mRequestHelper = new RequestHelper(SendDataService.this, Model.UserModel.class, Urls.getData);
			mRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

				@Override
				public void onSuccess(Model.BaseModel<?> result) {
					Log.i(TAG, "发送成功");
				}

				@Override
				public void onFail(int code, String msg) {
					Log.i(TAG, "发送失败");
				}
			});
			mRequestHelper.baseRequest(params);
			super.handleMessage(msg);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Service onStartCommand--->");

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Set by getAPPVersionCodeFromAPP in onCreate; stays 0 if the package lookup fails.
	 */
	int currentVersionCode = 0;

	/**
	 * 获取当前应用的版本号
	 * 
	 * @param ctx
	 * @return versionCode or 0 if error
	 */
	public int getAPPVersionCodeFromAPP(Context ctx) {
		PackageManager manager = ctx.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			currentVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "版本号:" + currentVersionCode);
		return currentVersionCode;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Service onDestroy--->");
		// Cancels the task and the timer and clears both references, so no further ticks are
		// scheduled.
		if (null != task) {
			task.cancel();
			handler.removeCallbacks(task);
			task = null;
		}
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}

/*
 * Shows one special-content item: its HTML text in a WebView and its video in a custom player with
 * fading top and bottom control bars. onCreate parses the JSON argument into spc, then
 * onCreateView builds the views and getData fetches the detail, which sets the video path, loads
 * the text and grabs a cover frame at the saved position on a worker thread. A one-second timer
 * posts message 1 so the handler moves the time label and seek bar, while message 3 delivers the
 * cover bitmap. playTime in milliseconds is the shared position: seeded from the server's
 * playSecond, applied in onPrepared, advanced by each tick and by the full-screen return, and
 * reported back by onClose through updateTime.
 */
package com.veltetro.djzc.main.special;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;
import com.veltetro.djzc.view.redio.FullScreenVideoView;
import com.veltetro.djzc.view.redio.PlayVedioActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频详情
 */
public class SpecialVideoDetail extends BaseFragment implements View.OnClickListener {
	TextView back;
	WebView web;
	String title;
	Context context;
	MediaController controller;
	String path;
	String params;// 传递的数据
	/**
	 * Parsed from params in onCreate; its subjectContentId and metaId are sent in both requests,
	 * and getData only copies three fields onto it.
	 */
	Define.SpecialContent spc;// 传递的详情信息
	View playimg;
	ImageView showimg;
	Bitmap bitmap;
	/**
	 * request is built in initView and replaced in getData with one that parses
	 * Model.BaseSpecialContent.
	 */
	RequestHelper request, saveTime;
	LoadingDialog dialog;
	VideoView videoView;
	View fullscreen;
	LinearLayout lin;

	/**
	 * Request code for the full-screen activity, matched in onActivityResult.
	 */
	public static final int FULLSCREEEN = 1001;
	/** 初始化 */
	private TextView mPlayTime; // 当前播放时间
	private TextView mDurationTime;// 视频总时间
	private ImageView mPlay; // 暂停播放
	private SeekBar mSeekBar; // 进度条
	private FullScreenVideoView mVideo;// 视频播放

	private View mTopView; // 上蒙板
	private View mBottomView; // 下蒙板

	/**
	 * Pixel tolerance, set to 5 in initVedio, under which a touch still counts as a tap.
	 */
	private int threshold; // 降低敏感度
	private int startX, startY; // 降低敏感度

	/** 显示或隐藏蒙板的时间间隔 */
	private final static int HIDE_TIME = 5000;

	// 滑动条事件
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mHandler.removeCallbacks(hideRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromuser) {
			// Only user drags seek; the tick's own setProgress calls arrive with fromuser false
			// and must not move playback.
			if (fromuser) {
				// Progress is a 0 to 100 percentage, so a 200000 ms video at progress 25 seeks to
				// 50000 ms.
				int time = mVideo.getDuration() * progress / 100;
				mVideo.seekTo(time);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (mVideo.isPlaying()) {
					if (mVideo.getCurrentPosition() > 0) {
						playTime = mVideo.getCurrentPosition();
						mPlayTime.setText(formatTime(playTime));
						// Percent of the duration; 30000 ms of a 120000 ms video gives 25.
						int progress = (mVideo.getCurrentPosition() * 100)
								/ mVideo.getDuration();
						mSeekBar.setProgress(progress);
						// Within the last 100 ms the label and bar are shown as reset.
						if (playTime > mVideo.getDuration() - 100) {
							mPlayTime.setText("00:00");
							mSeekBar.setProgress(0);
						}
						// totalTime / 100 is milliseconds per percent; for totalTime 120000 that
						// is 1200, so playTime 108000 gives 90 and the item is marked finished.
						if (playTime / (totalTime / 100) >= 90
								&& playTime / (totalTime / 100) <= 100) {
							isFinish = 1;
						}

						// The buffer percentage goes into the secondary track.
						mSeekBar.setSecondaryProgress(mVideo
								.getBufferPercentage());
					} else {
						mPlayTime.setText("00:00");
						mSeekBar.setProgress(0);
					}
				}
				break;
			case 2:
				showOrHide();
				break;
			case 3:
				// Sizes the cover to the video view so it covers the player before playback
				// starts.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						mVideo.getWidth(), mVideo.getHeight());
				showimg.setLayoutParams(params);
				showimg.setImageBitmap(bitmap);
				break;
			}
		}
	};

	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			showOrHide();
		}
	};
	private boolean isClick = true;

	/**
	 * Tells a tap from a drag on the video; only a tap toggles the control bars, and returning
	 * true consumes every event.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = (int) x;
				startY = (int) y;
				break;
			case MotionEvent.ACTION_UP: {
				// With threshold 5, a press at (100,100) released at (103,108) moved 8 pixels
				// vertically, so it is a drag and nothing toggles.
				if ((Math.abs(x - startX) > threshold)
						|| (Math.abs(y - startY) > threshold)) {
					isClick = false;
				}
				startX = 0;
				if (isClick) {
					showOrHide();
				}
				// Reset so the next gesture starts as a tap.
				isClick = true;
				break;
			}
			default:
				break;
			}
			return true;
		}
	};
	int totalTime;// 点播时间
	private int playTime;// 当前播放时间
	/**
	 * Set by the tick once playback reaches 90 percent, and sent by updateTime.
	 */
	int isFinish;// 是否播放完成 0-未完成 1-已完成

	/**
	 * True once the fragment is closing or its view is destroyed; showOrHide then does nothing.
	 */
	boolean needBack;
	Timer timer;

	/**
	 * Keeps the title and the JSON params in the arguments bundle that onCreate reads back.
	 */
	public static SpecialVideoDetail getFragment(String title, String params) {
		SpecialVideoDetail fragment = new SpecialVideoDetail();
		Bundle b = new Bundle();
		b.putString("params", params);
		b.putString("title", title);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		params = getArguments().getString("params");
		spc = new Gson().fromJson(params, Define.SpecialContent.class);
		// Holds the raw JSON until getData replaces it with the video URL.
		path = params;
		title = getArguments().getString("title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_special_video_detail,
				container, false);
		initView(v);
		getData();
		return v;
	}

	private void initView(View v) {
		needBack = false;
		request = new RequestHelper(context, Define.SpecialContent.class,
				Urls.getSpecialDetail);
		saveTime = new RequestHelper(context, Model.BaseModel.class,
				Urls.updateVideoTime);
		back = (TextView) v.findViewById(R.id.back);
		web = (WebView) v.findViewById(R.id.special_video_web);
		lin = (LinearLayout) v.findViewById(R.id.lin);
		App.getInstance().background2(lin);
		showimg = (ImageView) v.findViewById(R.id.teach_img);
		playimg = (ImageView) v.findViewById(R.id.teach_play);
		showimg.setOnClickListener(this);
		playimg.setOnClickListener(this);
		back.setText(title);
		back.setOnClickListener(this);

		initVedio(v);
	}

	/** 获取课程详情 */
	private void getData() {
		dialog = new LoadingDialog(context);
		dialog.show();
		// The dialog stays up until one of the request callbacks dismisses it.
		dialog.setCancelable(false);
		request = new RequestHelper(context, Model.BaseSpecialContent.class,
				Urls.getSpecialDetail);
		request.SetCallback(new RequestHelper.RequestCallBack() {

			@Override
			public void onSuccess(Model.BaseModel result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Only code 200 counts as success; spc keeps its other fields from the arguments.
				if (result.code == 200) {
					// 返回成功
					Define.SpecialContent temp = (Define.SpecialContent) result.data;
					spc.contentText = temp.contentText;
					spc.contentVideo = temp.contentVideo;
					spc.playSecond = temp.playSecond;
					if (spc.contentText != null) {
						// Each img tag gets a 100 percent width style so images fit the WebView.
						web.loadDataWithBaseURL(null, spc.contentText.replace(
								"<img", "<img  style=\"width:100%;height:auto\""),
								"text/html", "UTF-8", null);
					}
					path = Urls.IMG_URL + spc.contentVideo;
					Log.i("zch", "vidoe path=" + path);
					Log.i("zch", "vidoe time=" + spc.playSecond);
					if (spc.contentVideo != null
							&& !"".equals(spc.contentVideo)) {
						// The view only gets a path when contentVideo is non-empty; otherwise the
						// player stays without a source.
						mVideo.setVideoPath(path);
						if (spc.playSecond > 0) {
							// Seconds to milliseconds: playSecond 75 gives 75000, which onPrepared
							// later seeks to and the cover frame is taken at.
							playTime = spc.playSecond * 1000;
						}
						// 取当前播放位置的画面作为封面（单位为微秒）
						new Thread() {
							public void run() {
								MediaMetadataRetriever rev = new MediaMetadataRetriever();
								try {
									rev.setDataSource(path, new HashMap<String, String>());
								} catch (IllegalArgumentException e) {
									return; // the video can't be opened: no cover frame
								}
								// getFrameAtTime takes microseconds while playTime is in
								// milliseconds; the 1000L multiply keeps the product a long. The
								// retriever opens the remote path, so it runs off the main thread
								// and hands the bitmap over through message 3.
								bitmap = rev.getFrameAtTime(playTime * 1000L,
										MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
								try {
									rev.release();
								} catch (Exception e) {
								}
								// Views may only be touched on the main thread, so the bitmap is
								// applied by the handler's case 3.
								mHandler.sendEmptyMessage(3);
							};
						}.start();
					}
				} else
					AlertHelper.showToast(result.msg);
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
		// The content id is always sent; the access token only when a user is logged in.
		params.put("subjectContentId", spc.subjectContentId);
		if (App.getInstance().getuser() != null)// 登录
			params.put("accessToken", App.getInstance().getAccessToken());
		request.baseRequest(params);
	}

	/**
	 * Reports the watched position to the server; playTime and totalTime go from milliseconds to
	 * whole seconds, so 75999 ms is sent as 75.
	 */
	private void updateTime() {
		saveTime.SetCallback(new RequestHelper.RequestCallBack() {

			@Override
			public void onSuccess(Model.BaseModel<?> result) {
				if (result.code != 200) {
					AlertHelper.showToast("更新记录失败");
				}
			}

			@Override
			public void onFail(int code, String msg) {
				AlertHelper.showToast("网络异常");
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", App.getInstance().getAccessToken());
		params.put("contentId", spc.subjectContentId);
		params.put("metaId", spc.metaId);
		// isFinish is sent only while the stored record is not already finished; both branches
		// send the tick's flag.
		if (spc.isFinish != 1) {
			if (totalTime >= 100 && playTime / (totalTime / 100) > 90) {
				params.put("isFinish", isFinish + "");
			} else {
				params.put("isFinish", isFinish + "");
			}
		}
		params.put("playTime", (playTime / 1000) + "");
		params.put("totalTime", (totalTime / 1000) + "");
		saveTime.baseRequest(params);
	}

	@Override
	public void onClick(View v) {
		// Back closes through MainActivity; the play button toggles play and pause with its icon;
		// the cover play button starts playback only while the cover is still shown.
		switch (v.getId()) {
		case R.id.back:
			((MainActivity) context).closeFragment();
			break;
		case R.id.play_btn:
			if (mVideo.isPlaying()) {
				mVideo.pause();
				mPlay.setImageResource(R.drawable.video_btn_down);
			} else {
				mVideo.start();
				mPlay.setImageResource(R.drawable.video_btn_on);
			}
			break;
		case R.id.teach_play:
			if (showimg.isShown()) {
				showimg.setVisibility(View.GONE);
				playimg.setVisibility(View.GONE);
				mVideo.start();
				mPlay.setImageResource(R.drawable.video_btn_on);
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mVideo.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 视频播放
	private void initVedio(View headView) {
		mVideo = (FullScreenVideoView) headView.findViewById(R.id.videoview);
		mPlayTime = (TextView) headView.findViewById(R.id.play_time);
		mDurationTime = (TextView) headView.findViewById(R.id.total_time);
		mPlay = (ImageView) headView.findViewById(R.id.play_btn);
		mSeekBar = (SeekBar) headView.findViewById(R.id.seekbar);
		mTopView = headView.findViewById(R.id.top_layout);
		mBottomView = headView.findViewById(R.id.bottom_layout);
		fullscreen = headView.findViewById(R.id.teach_fullscreen);
		threshold = 5;

		mPlay.setOnClickListener(this);

		// 进入全屏
		fullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inline player is paused first and its position and URL are passed along, so
				// the full-screen player can continue from the same point.
				Intent intent = new Intent(getActivity(),
						PlayVedioActivity.class);
				mVideo.pause();
				mPlay.setImageResource(R.drawable.video_btn_down);
				intent.putExtra("progress", mVideo.getCurrentPosition());
				intent.putExtra("url", path);
				startActivityForResult(intent, FULLSCREEEN);
			}
		});

		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

		timer = new Timer();
		// TimerTask runs on the timer's thread, so it only posts message 1 and leaves view updates
		// to the handler; the first tick fires at once, then one per second.
		timer.schedule(new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		}, 0, 1000);

		playVideo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On return with data, the position from the full-screen player is seeked to, stored in
		// playTime and shown, and playback resumes with the bars toggled.
		case FULLSCREEEN:
			int current = mVideo.getCurrentPosition();
			if (data != null) {
				current = data.getIntExtra("progress",
						mVideo.getCurrentPosition());
				mVideo.seekTo(current);
				playTime = current;
				// Same percentage as the tick, e.g. 60000 of 240000 ms gives 25.
				int progress = (current * 100) / mVideo.getDuration();
				mSeekBar.setProgress(progress);
				mPlayTime.setText(formatTime(current));
				mVideo.start();
				showOrHide();
			}
			break;
		default:
			break;
		}
	}

	// 视频播放控制器
	private void playVideo() {
		// totalTime is 0 until this runs, so the tick's finish check and updateTime rely on
		// preparation having happened; the saved playTime is applied here because seeking needs a
		// prepared player.
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideo.setVideoWidth(mp.getVideoWidth());
				mVideo.setVideoHeight(mp.getVideoHeight());
				if (playTime != 0) {
					mVideo.seekTo(playTime);
				}
				totalTime = mVideo.getDuration();
				// Restarts the five-second auto-hide of the control bars.
				mHandler.removeCallbacks(hideRunnable);
				mHandler.postDelayed(hideRunnable, HIDE_TIME);
				mDurationTime.setText(formatTime(mVideo.getDuration()));
			}
		});

		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the icon shows paused and the label and bar go back to zero.
				mPlay.setImageResource(R.drawable.video_btn_down);
				mPlayTime.setText("00:00");
				mSeekBar.setProgress(0);
			}
		});
		mVideo.setOnTouchListener(mTouchListener);
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time) {

		DateFormat formatter;
		long minutes = time / (1000 * 60);
		if (minutes >= 60) {
			formatter = new SimpleDateFormat("HH:mm:ss");
		} else {
			formatter = new SimpleDateFormat("mm:ss");
		}
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(time);
	}

	/**
	 * Toggles both bars based on the top bar alone: visible bars slide out and become GONE when
	 * their animation ends; hidden bars become visible, slide in and schedule their own hiding in
	 * five seconds.
	 */
	private void showOrHide() {
		if (needBack) {
			return;
		}
		if (mTopView.getVisibility() == View.VISIBLE) {
			{
				mTopView.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.option_leave_from_top);
				animation.setAnimationListener(new AnimationImp() {
					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						mTopView.setVisibility(View.GONE);
					}
				});
				mTopView.startAnimation(animation);
			}
			{
				mBottomView.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.option_leave_from_bottom);
				animation.setAnimationListener(new AnimationImp() {
					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						mBottomView.setVisibility(View.GONE);
					}
				});
				mBottomView.startAnimation(animation);
			}
		} else {
			{
				mTopView.setVisibility(View.VISIBLE);
				mTopView.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.option_entry_from_top);
				mTopView.startAnimation(animation);
			}
			{
				mBottomView.setVisibility(View.VISIBLE);
				mBottomView.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.option_entry_from_bottom);
				mBottomView.startAnimation(animation);
			}
			mHandler.removeCallbacks(hideRunnable);
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}
	}

	/**
	 * No-op animation listener so the anonymous subclasses only override onAnimationEnd.
	 */
	private class AnimationImp implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	@Override
	public Object onClose(Object object) {
		Log.i("zch", "close");
		needBack = true;
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);
		mHandler.removeCallbacks(hideRunnable);
		if (App.getInstance().getuser() != null) {
			Log.i("zch", "yi bo="+spc.playSecond);
			Log.i("zch", "shuju="+playTime/1000);
			if (spc.playSecond != playTime/1000) {
				updateTime();
				spc.playSecond = playTime/1000;
				return spc;
			}
		}
		return null;
	}

	@Override
	public void onDestroyView() {
		needBack = true;
		// Stops the tick so no more message 1 posts arrive after the view is gone.
		timer.cancel();
		super.onDestroyView();


	}

}

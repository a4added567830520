package com.veltetro.djzc.main.study;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.util.Utility;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.redio.FullScreenVideoView;

/**
 * 微课视频详情: plays the "item" video from its saved position. onClose hands the item back with
 * the position reached, and StudyVideoFragment.onChange puts it in place of the clicked row.
 */
public class StudyVideoDetailFragment extends BaseFragment implements View.OnClickListener {
	Context context;
	Define.StudyVideo item;
	TextView back;
	WebView web;

	private TextView mPlayTime; // 当前播放时间
	private TextView mDurationTime;// 视频总时间
	private ImageView mPlay; // 暂停播放
	private SeekBar mSeekBar; // 进度条
	private FullScreenVideoView mVideo;// 视频播放
	private int playTime;// 当前播放时间(毫秒)

	private Handler mHandler = new Handler();

	// Once a second, while playing: the position, in milliseconds, and the percent on the SeekBar.
	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (mVideo.isPlaying() && mVideo.getDuration() > 0) {
				playTime = mVideo.getCurrentPosition();
				mPlayTime.setText(Utility.secToHour(playTime / 1000));
				mSeekBar.setProgress(playTime * 100 / mVideo.getDuration());
				mSeekBar.setSecondaryProgress(mVideo.getBufferPercentage());
			}
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		item = (Define.StudyVideo) getArguments().getSerializable("item");
		// playSecond is in seconds.
		playTime = (int) item.playSecond * 1000;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_special_video_detail,
				container, false);
		back = (TextView) v.findViewById(R.id.back);
		web = (WebView) v.findViewById(R.id.special_video_web);
		App.getInstance().background2((LinearLayout) v.findViewById(R.id.lin));
		mVideo = (FullScreenVideoView) v.findViewById(R.id.videoview);
		mPlayTime = (TextView) v.findViewById(R.id.play_time);
		mDurationTime = (TextView) v.findViewById(R.id.total_time);
		mPlay = (ImageView) v.findViewById(R.id.play_btn);
		mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
		// The shared layout's cover and play button belong to SpecialVideoDetail; here playback starts on the play button (play_btn).
		v.findViewById(R.id.teach_img).setVisibility(View.GONE);
		v.findViewById(R.id.teach_play).setVisibility(View.GONE);

		back.setText(item.title);
		back.setOnClickListener(this);
		mPlay.setImageResource(R.drawable.video_btn_down);
		mPlay.setOnClickListener(this);
		if (item.content != null) {
			web.loadDataWithBaseURL(null, Utility.webPicProcess(item.content), "text/html", "UTF-8", null);
		}
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
				// Progress is a percent: 25 on a 200000 ms video seeks to 50000.
				if (fromuser) {
					playTime = mVideo.getDuration() * progress / 100;
					mVideo.seekTo(playTime);
					mPlayTime.setText(Utility.secToHour(playTime / 1000));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideo.setVideoWidth(mp.getVideoWidth());
				mVideo.setVideoHeight(mp.getVideoHeight());
				// Resumes from the saved position.
				if (playTime != 0) {
					mVideo.seekTo(playTime);
				}
				mPlayTime.setText(Utility.secToHour(playTime / 1000));
				mDurationTime.setText(Utility.secToHour(mVideo.getDuration() / 1000));
			}
		});
		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Watched to the end: finished, and the next play starts over.
				item.isFinish = "1";
				playTime = 0;
				mPlay.setImageResource(R.drawable.video_btn_down);
				mPlayTime.setText(Utility.secToHour(0));
				mSeekBar.setProgress(0);
			}
		});
		// Paths without an "http" prefix are relative to the media host.
		mVideo.setVideoPath(item.filePath.startsWith("http") ? item.filePath : Urls.IMG_URL + item.filePath);
		mHandler.post(ticker);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MainActivity.getInstance(context).closeFragment();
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
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mVideo.pause();
		mPlay.setImageResource(R.drawable.video_btn_down);
	}

	@Override
	public Object onClose(Object data) {
		mVideo.pause();
		item.playSecond = playTime / 1000;
		return item;
	}

	@Override
	public void onDestroyView() {
		mHandler.removeCallbacks(ticker);
		super.onDestroyView();
	}
}

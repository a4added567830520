/*
 * Shows one teaching item passed in the fragment arguments: an inline video player with its own
 * controls, the item's title and text, and a paged comment list with a box for posting a comment.
 * onCreateView calls initdata, which sets up the request helpers and asks for the first comment
 * page, then initView, then initHead, which builds the list header and reaches playVideo through
 * initVedio. If the item already has a title, playback is set up at once; otherwise the detail is
 * fetched and setUrl does the same setup when it arrives. A one-second Timer and a frame-grabbing
 * thread post messages to mHandler, which updates the UI on the main thread. onClose pauses the
 * video and reports watch progress through saveToService.
 */
package com.veltetro.djzc.main.teach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.my.LoginActivity;
import com.veltetro.djzc.main.teach.adapter.CommentAdapter;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Define.Comment;
import com.veltetro.djzc.model.Define.Teach;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.model.Model.BaseModel;
import com.veltetro.djzc.model.Model.CommentList;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;
import com.veltetro.djzc.view.redio.FullScreenVideoView;
import com.veltetro.djzc.view.redio.PlayVedioActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that owns the player, the comment list and the request helpers; it also handles clicks
 * on the play button and the play overlay.
 */
public class TeachDetailFragment extends BaseFragment implements OnClickListener {

	/**
	 * mlist collects every page loaded so far, and list backs the adapter, refilled from mlist
	 * after each page. Both keep an empty Comment as their first entry.
	 */
	CommentAdapter adapter;
	PullToRefreshListView listview;
	List<Comment> list;
	List<Comment> mlist;
	View view;
	TextView back;
	TextView commentCount;
	RelativeLayout rel;
	ImageView showimg;
	View playimg;
	TextView title;
	TextView content;
	EditText putComment;
	Bitmap bitmap;
	/**
	 * Request code for PlayVedioActivity, matched again in onActivityResult.
	 */
	public static final int FULLSCREEEN = 1001;
	/**
	 * Milliseconds before hideRunnable toggles the control bars after they are shown or after a
	 * seek.
	 */
	private static final int HIDE_TIME = 5 * 1000;
	/**
	 * Set true in onDestroyView and onClose so that showOrHide stops animating views once the
	 * fragment is going away.
	 */
	boolean needReturn;
	RequestHelper getCommentRequestHelper;
	RequestHelper saveRequestHelper;
	RequestHelper getDetailRequestHelper;
	RequestHelper putCommentRequestHelper;
	/**
	 * Position in milliseconds. It starts from mteach.playSecond, follows the player on each timer
	 * tick and is sent back in seconds.
	 */
	private int playTime;
	Timer timer;
	View fullscreen;

	InputMethodManager imm;

	private String videoUrl = "http://www.video-host.example/CardImage/21/video/20140305/20140305124807_37734.mp4";
	LayoutInflater inflater;
	Define.Teach mteach;

	/**
	 * Next comment page to request: reset to 1 on refresh or after posting, and raised only when a
	 * page loads successfully.
	 */
	int page = 1;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Kept for initHead, which inflates the list header later.
		this.inflater = inflater;
		needReturn = false;
		view = inflater.inflate(R.layout.fragment_teach_detail, null);
		// Order matters: initdata sets mteach, adapter and dialog, which initView, initHead and
		// playVideo all read.
		initdata();
		initView();
		initHead();
		imm = (InputMethodManager) getActivity().getSystemService(
				getActivity().INPUT_METHOD_SERVICE);
		return view;
	}

	private void initdata() {

		// The "item" argument must hold a serialized Teach; every later step reads mteach.
		mteach = (Teach) getArguments().getSerializable("item");
		System.out.println("=aaa=====" + mteach);

		videoUrl = Urls.IMG_URL + mteach.filePath;

		list = new ArrayList<Comment>();
		mlist = new ArrayList<Comment>();

		// Each list starts with an empty Comment, and every reset adds it back after clearing, so
		// it always stays first.
		list.add(new Comment());
		mlist.add(new Comment());

		adapter = new CommentAdapter(getActivity(), list);

		// Seconds to milliseconds; playSecond 12 gives 12000.
		playTime = (int) (mteach.playSecond * 1000);

		saveRequestHelper = new RequestHelper(getActivity(),
				Model.TeachModel.class, Urls.teachsave);
		saveRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {
			@Override
			public void onSuccess(BaseModel result) {

			}

			@Override
			public void onFail(int code, String msg) {

			}
		});

		// Used only when the passed item has no title. On success the returned Teach replaces
		// mteach, videoUrl is rebuilt and setUrl starts the video setup.
		getDetailRequestHelper = new RequestHelper(getActivity(),
				Model.TeachModel.class, Urls.getTeachDetail);
		getDetailRequestHelper
				.SetCallback(new RequestHelper.RequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(BaseModel<?> result) {
						dialog.dismiss();
						if (result.code == 200) {
							mteach = (Teach) result.data;
							videoUrl = Urls.IMG_URL + mteach.filePath;
							setUrl();

						} else {
							AlertHelper.showToast(result.msg);
						}

					}

					@Override
					public void onFail(int code, String msg) {
						dialog.dismiss();
						AlertHelper.showToast(msg);
					}

				});

		// Posts the progress that saveToService builds; on success the returned Teach replaces
		// mteach.
		saveRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

			@Override
			public void onFail(int code, String msg) {
				AlertHelper.showToast(msg);
			}

			@Override
			public void onSuccess(BaseModel result) {
				if (result.code == 200) {
					mteach = (Teach) result.data;
				} else {
					AlertHelper.showToast(result.msg);
				}
			}
		});

		// Created before any request is sent, because the detail, posting and preview-frame paths
		// all dismiss it.
		dialog = new LoadingDialog(getActivity());

		getCommentRequestHelper = new RequestHelper(getActivity(),
				Model.CommentList.class, Urls.getTeachCommentList);
		getCommentRequestHelper
				.SetCallback(new RequestHelper.RequestCallBack() {

					// On success the page counter advances and the new rows are added to mlist,
					// which is then copied into list. The first page of 10 leaves 11 rows counting
					// the empty first entry, and page becomes 2.
					@Override
					public void onSuccess(BaseModel<?> result) {
						listview.onRefreshComplete();
						if (result.code == 200) {
							page++;
							mlist.addAll((List<Comment>) result.data);
							list.clear();
							list.addAll(mlist);
							// The count shown comes from the server's totalCount, not from the
							// number of rows loaded.
							commentCount
									.setText(((CommentList) result).totalCount
											+ "");
							Log.i("dev_a", list.size() + "");
							adapter.notifyDataSetChanged();
						} else {
							AlertHelper.showToast(result.msg);
						}
					}

					@Override
					public void onFail(int code, String msg) {
						listview.onRefreshComplete();
						AlertHelper.showToast(msg);
					}
				});

		// Requests the first page straight away; the callback uses listview and commentCount,
		// which are assigned in initView and initHead.
		addData();

		putCommentRequestHelper = new RequestHelper(getActivity(),
				Model.SMS.class, Urls.putComment);
		putCommentRequestHelper
				.SetCallback(new RequestHelper.RequestCallBack() {

					@Override
					public void onSuccess(BaseModel<?> result) {
						dialog.dismiss();
						if (result.code == 200) {
							AlertHelper.showToast("评论成功");
							putComment.setText("");
							mlist.clear();
							mlist.add(new Comment());
							page = 1;
							addData();
						} else {
							AlertHelper.showToast(result.msg);
						}
					}

					@Override
					public void onFail(int code, String msg) {
						AlertHelper.showToast(msg);
						dialog.dismiss();
					}
				});

	}

	/**
	 * Does the same setup as the title-present branch of playVideo, using the detail fetched from
	 * the server: header text, video path, preview thread and tick timer.
	 */
	private void setUrl() {

		back.setText(mteach.title);

		mVideo.setVideoPath(videoUrl);

		title.setText(mteach.title);

		content.setText(mteach.content);

		playTime = (int) (mteach.playSecond * 1000);

		new Thread() {
			public void run() {
				try {
					// Runs on its own thread because reading a remote source does network I/O.
					// getFrameAtTime takes microseconds, so 12000 ms becomes 12,000,000 µs, and
					// CLOSEST_SYNC takes the nearest key frame. Message 3 hands the bitmap to the
					// main thread.
					MediaMetadataRetriever rev = new MediaMetadataRetriever();
					rev.setDataSource(videoUrl, new HashMap<String, String>());
					bitmap = rev.getFrameAtTime(playTime * 1000,
							MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					mHandler.sendEmptyMessage(3);
				} catch (Exception e) {

				}
			};

		}.start();

		// First tick at once, then one every second; the handler does the UI work because
		// TimerTask runs on the timer's thread.
		timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		}, 0, 1000);

	}

	/**
	 * Pulling down reloads from page 1 with only the empty first entry, and pulling up loads the
	 * next page. initView sets Mode.DISABLED, which turns these gestures off.
	 */
	PullToRefreshListView.OnRefreshListener2<ListView> onRefreshListener2 = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
			mlist.clear();
			mlist.add(new Comment());
			page = 1;
			addData();
		}

		@Override
		public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
			addData();
		}

	};

	/**
	 * Sends the current page number without raising it; only the success callback raises it, so a
	 * failed request asks for the same page again.
	 */
	protected void addData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("teachId", mteach.id);
		params.put("pageNo", page + "");
		params.put("accessToken", App.getInstance().getAccessToken());
		getCommentRequestHelper.baseRequest(params);
	}

	private void initView() {
		listview = (PullToRefreshListView) view.findViewById(R.id.teach_lv);
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		App.getInstance().background(rel);
		back = (TextView) view.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).closeFragment();
			}
		});
		back.setText(mteach.title);

		// With Mode.DISABLED, the listener below is attached but the pull gestures are off.
		listview.setMode(Mode.DISABLED);
		listview.setOnRefreshListener(onRefreshListener2);
		listview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {

				return false;
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {

				// Taps on header rows are ignored. Rows whose comment has no userName, such as the
				// empty first entry, return early.
				if (position >= listview.getRefreshableView()
						.getHeaderViewsCount()) {
					replyComment = list.get(position - 2);
					if (replyComment.userName == null) {
						return;
					}
				}
			}
		});
	}

	View headView;

	private void initHead() {
		// The header holds the player, title, text, comment count and input box. It is added
		// before setAdapter at the end of this method, the order older ListView versions require.
		headView = inflater.inflate(R.layout.fragment_teach_detail_head, null);
		listview.getRefreshableView().addHeaderView(headView);
		showimg = (ImageView) headView.findViewById(R.id.teach_img);
		playimg = (ImageView) headView.findViewById(R.id.teach_play);
		commentCount = (TextView) headView
				.findViewById(R.id.teach_detail_commentNo);
		title = (TextView) headView.findViewById(R.id.teach_title);
		content = (TextView) headView.findViewById(R.id.teach_content);
		putComment = (EditText) headView
				.findViewById(R.id.teach_detail_putComment);

		putComment.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the send action is handled. The keyboard is hidden, blank text is ignored,
				// a missing token opens the login screen, and otherwise the comment is posted and
				// the dialog stays up until the callback dismisses it.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					((InputMethodManager) getActivity().getSystemService(
							TeachDetailFragment.this.getActivity().INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getActivity()
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

					String item = putComment.getText().toString();

					if (item != null && !"".equals(item)) {
						if (App.getInstance().getAccessToken() == null) {
							AlertHelper.showToast("请先登录");
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						} else {
							params = new HashMap<String, String>();

							params.put("accessToken", App.getInstance()
									.getAccessToken());

							params.put("teachId", mteach.id);

							params.put("comment", item);

							putCommentRequestHelper.baseRequest(params);

							dialog.show();
						}
					}
				}
				// Returning false leaves the default editor handling in place.
				return false;
			}

		});

		listview.setAdapter(adapter);
		playimg.setOnClickListener(this);
		title.setText(mteach.title);
		content.setText(mteach.content);
		// Runs last because the player views live in headView.
		initVedio();
	}

	LoadingDialog dialog;
	Map<String, String> params;
	Comment replyComment;

	private FullScreenVideoView mVideo;

	@Override
	public void onPause() {
		super.onPause();
		// Pauses playback whenever the fragment leaves the foreground.
		mVideo.pause();
	}

	private TextView mPlayTime;

	private TextView mDurationTime;

	private ImageView mPlay;

	private SeekBar mSeekBar;

	private View mTopView;

	private View mBottomView;

	private AudioManager mAudioManager;

	/**
	 * Pixels a finger may move between down and up and still count as a tap; initVedio sets it to
	 * 5.
	 */
	private int threshold;

	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			// Dragging stops the controls from hiding, and releasing schedules the hide again
			// after HIDE_TIME.
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}

		@Override
		public void onStartTrackingTouch(final SeekBar seekBar) {
			mHandler.removeCallbacks(hideRunnable);
		}

		/**
		 * SeekBar进度改变时调用，只处理用户拖动
		 */
		@Override
		public void onProgressChanged(final SeekBar seekBar, final int progress,
				final boolean fromUser) {

			// Progress is a percentage of the duration: with a 200000 ms video, 25 seeks to 50000
			// ms.
			if (!fromUser) {
				// 如果不是用户拖动，直接返回
				return;
			}
			int time = mVideo.getDuration() * progress / 100;
			mVideo.seekTo(time);// 设置视频当前的进度
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 定时触发
			case 1:
				if (mVideo.isPlaying()) {
					if (mVideo.getCurrentPosition() > 0) {
						// Keeping playTime in step with the player gives saveToService and the
						// fullscreen screen the current position.
						playTime = mVideo.getCurrentPosition();
						// 下面是对显示的时间的处理
						mPlayTime.setText(formatTime(playTime));
						// Percentage of the duration: 30000 of 120000 ms gives 25.
						int progress = mVideo.getCurrentPosition() * 100
								/ mVideo.getDuration();
						mSeekBar.setProgress(progress);
						// In the last 100 ms the time and bar are shown at zero, the same as after
						// completion.
						int size = mVideo.getDuration() - 100;
						if (playTime > size) {
							mPlayTime.setText("00:00");
							mSeekBar.setProgress(0);
						}
						// The buffered percentage shows as the seek bar's second track.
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
				dialog.dismiss();
				// The preview image is sized to the video view's current size and shows the
				// grabbed frame over it until playback starts.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						mVideo.getWidth(), mVideo.getHeight());
				showimg.setLayoutParams(params);
				showimg.setImageBitmap(bitmap);
			default:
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
	/**
	 * Tap detection state: the start point is stored on down, and on up the movement decides
	 * whether the touch counts as a tap.
	 */
	private boolean isClick = true;
	private int startX;
	private int startY;

	/**
	 * 用来监听onTouch时间，来确定是不是用户点击事件
	 * 
	 */
	private OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			// 获取触摸事件的x y坐标
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			// 手指压下屏幕
			case MotionEvent.ACTION_DOWN:
				startX = (int) x;
				startY = (int) y;
				// 记下起始坐标
				break;

			// 手指离开屏幕
			case MotionEvent.ACTION_UP:
				// Down at (100,100) and up at (103,108) gives offsetY 8, which is more than 5, so
				// it counts as a drag and the controls stay as they are.
				float offsetX = x - startX;
				float offsetY = y - startY;
				if ((Math.abs(offsetX)) > threshold
						|| (Math.abs(offsetY)) > threshold) {
					isClick = false;
				}
				startX = 0;

				if (isClick) {
					showOrHide();
				}
				// Reset for the next gesture. Returning true claims the whole gesture, so the up
				// event reaches this listener.
				isClick = true;
				break;
			}
			return true;
		}
	};

	private void initVedio() {

		mVideo = (FullScreenVideoView) headView.findViewById(R.id.videoview);
		mPlayTime = (TextView) headView.findViewById(R.id.play_time);
		mDurationTime = (TextView) headView.findViewById(R.id.total_time);

		mPlay = (ImageView) headView.findViewById(R.id.play_btn);

		mSeekBar = (SeekBar) headView.findViewById(R.id.seekbar);
		mTopView = headView.findViewById(R.id.top_layout);
		mBottomView = headView.findViewById(R.id.bottom_layout);
		fullscreen = headView.findViewById(R.id.teach_fullscreen);

		mAudioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);

		threshold = 5;

		mPlay.setOnClickListener(this);

		// Pauses here and passes the position and URL; the fullscreen screen returns its position,
		// which onActivityResult picks up.
		fullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent i = new Intent(getActivity(), PlayVedioActivity.class);
				mVideo.pause();
				mPlay.setImageResource(R.drawable.video_btn_down);
				i.putExtra("progress", mVideo.getCurrentPosition());
				i.putExtra("url", videoUrl);
				startActivityForResult(i, FULLSCREEEN);
			}
		});

		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		playVideo();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case FULLSCREEEN:
			// The "progress" extra is in milliseconds and falls back to the current position. The
			// player seeks, the bar and time are updated, and playback resumes.
			if (data != null) {
				playTime = data.getIntExtra("progress",
						mVideo.getCurrentPosition());
				mVideo.seekTo(playTime);
				// Same percentage formula as the timer tick: 45000 of 90000 ms gives 50.
				mSeekBar.setProgress(playTime * 100 / mVideo.getDuration());
				mPlayTime.setText(formatTime(playTime));
				mVideo.start();
				mPlay.setImageResource(R.drawable.video_btn_on);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 播放视频
	 */
	private void playVideo() {

		mVideo.requestFocus();
		mVideo.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideo.setVideoWidth(mp.getVideoWidth());
				mVideo.setVideoHeight(mp.getVideoHeight());
				// Resumes from the saved position; zero means start from the beginning.
				if (playTime != 0) {
					mVideo.seekTo(playTime);
				}

				// Once the video is prepared, the controls are scheduled to hide after HIDE_TIME.
				mHandler.removeCallbacks(hideRunnable);
				mHandler.postDelayed(hideRunnable, HIDE_TIME);

				mDurationTime.setText(formatTime(mVideo.getDuration()));
				Log.i("dev_b", mVideo.getDuration() + "");
				Log.i("dev_b", formatTime(mVideo.getDuration()));
			}
		});

		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				mPlay.setImageResource(R.drawable.video_btn_down);
				mPlayTime.setText("00:00");
				mSeekBar.setProgress(0);
				// Marks the item finished; saveToService sends this flag.
				mteach.isFinish = "1";
			}
		});
		mVideo.setOnTouchListener(mTouchListener);
		// A non-empty title means the arguments carried the full detail; otherwise the detail is
		// fetched and setUrl runs when it arrives.
		if (mteach.title != null && !"".equals(mteach.title)) {
			dialog.dismiss();
			mVideo.setVideoPath(videoUrl);

			new Thread() {
				public void run() {
					try {
						MediaMetadataRetriever rev = new MediaMetadataRetriever();
						rev.setDataSource(videoUrl,
								new HashMap<String, String>());
						bitmap = rev.getFrameAtTime(playTime * 1000,
								MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
						mHandler.sendEmptyMessage(3);
					} catch (Exception e) {

					}
				};

			}.start();

			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(1);
				}
			}, 0, 1000);
		} else {
			// Same start-up path as setUrl, started here only when the detail has to be fetched
			// first.
			Map<String, String> params = new HashMap<String, String>();
			params.put("teachId", mteach.id);
			params.put("accessToken", App.getInstance().getAccessToken());
			getDetailRequestHelper.baseRequest(params);
		}

	}

	/**
	 * 把毫秒转化成mm:ss或hh:mm:ss格式的时间
	 * 
	 * @param time
	 *            毫秒
	 * @return 格式化后的时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(final long time) {
		SimpleDateFormat formatter;
		// Above 60 minutes the hour pattern is used. GMT keeps the milliseconds a plain duration
		// rather than local clock time, so 95000 gives "01:35".
		if (time / (1000 * 60) > 60) {
			formatter = new SimpleDateFormat("hh:mm:ss");
		} else {
			formatter = new SimpleDateFormat("mm:ss");
		}
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));// 设置时区
		return formatter.format(time);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.play_btn:

			// Toggles playback and swaps the button icon to match.
			if (mVideo.isPlaying()) {
				mVideo.pause();
				mPlay.setImageResource(R.drawable.video_btn_down);
			} else {
				mVideo.start();
				mPlay.setImageResource(R.drawable.video_btn_on);
			}

			break;

		// The overlay on the preview image hides itself and the image, then starts playback.
		case R.id.teach_play:
			if (videoUrl != null) {
				showimg.setVisibility(View.GONE);
				playimg.setVisibility(View.GONE);
				mVideo.start();
				mPlay.setImageResource(R.drawable.video_btn_on);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 显示或隐藏title 与 controlBar
	 */
	private void showOrHide() {
		// Visible bars slide out and are set to GONE when the animation ends, and the play overlay
		// comes back if the video is paused. Hidden bars slide in and are set to hide again after
		// HIDE_TIME.
		if (!needReturn) {
			if (mTopView.getVisibility() == View.VISIBLE) {
				mTopView.clearAnimation();
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.option_leave_from_top);
				anim.setAnimationListener(new AnimationImp() {
					@Override
					public void onAnimationEnd(final Animation animation) {
						super.onAnimationEnd(animation);
						mTopView.setVisibility(View.GONE);
						if (!mVideo.isPlaying()) {
							playimg.setVisibility(View.VISIBLE);
						}
					}
				});
				mTopView.startAnimation(anim);

				mBottomView.clearAnimation();
				anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.option_leave_from_bottom);
				anim.setAnimationListener(new AnimationImp() {
					@Override
					public void onAnimationEnd(final Animation animation) {
						super.onAnimationEnd(animation);
						mBottomView.setVisibility(View.GONE);
					}
				});
				mBottomView.startAnimation(anim);
			} else {
				mTopView.setVisibility(View.VISIBLE);
				mTopView.clearAnimation();
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.option_entry_from_top);
				mTopView.startAnimation(anim);

				mBottomView.setVisibility(View.VISIBLE);
				mBottomView.clearAnimation();
				anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.option_entry_from_bottom);
				mBottomView.startAnimation(anim);

				mHandler.removeCallbacks(hideRunnable);
				mHandler.postDelayed(hideRunnable, HIDE_TIME);
			}
		}
	}

	/**
	 * Empty AnimationListener, so the callers above override only onAnimationEnd.
	 */
	private class AnimationImp implements AnimationListener {
		@Override
		public void onAnimationEnd(final Animation animation) {

		}

		@Override
		public void onAnimationRepeat(final Animation animation) {

		}

		@Override
		public void onAnimationStart(final Animation animation) {
		}
	}

	@Override
	public void onDestroyView() {
		// Clears pending messages, hide callbacks and the tick timer, so nothing touches views
		// after they are gone.
		needReturn = true;
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);
		mHandler.removeCallbacks(hideRunnable);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * Runs only when a user is logged in and mteach is set. playTime goes out in whole seconds, so
	 * 65400 ms sends "65". metaId and id are left out when they are empty strings.
	 */
	public void saveToService() {
		if (App.getInstance().getuser() != null) {
			if (mteach != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("accessToken", App.getInstance().getAccessToken());
				if (!"".equals(mteach.metaId))
					params.put("metaId", mteach.metaId);
				params.put("teachId", mteach.teachId);
				params.put("playSecond", (playTime / 1000) + "");
				if (!"".equals(mteach.id))
					params.put("id", mteach.id);
				params.put("isFinish", mteach.isFinish);
				saveRequestHelper.baseRequest(params);
			}

		}
	}

	/**
	 * Stops pending handler work, pauses the video and reports progress before the fragment
	 * closes.
	 */
	public void onClose() {
		super.onClose();
		needReturn = true;
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);
		mHandler.removeCallbacks(hideRunnable);
		mVideo.pause();
		saveToService();
	}

}

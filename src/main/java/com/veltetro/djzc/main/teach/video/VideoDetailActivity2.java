/*
 * Loads one teaching video's title, HTML description and list of files by the id it was started
 * with, and plays the chosen file in a SurfaceView through a MediaPlayer. getData fills the grid,
 * a grid tap sets pathString and calls playVideo, and onPrepared sizes the surface, wires the
 * controls, starts playback and starts a thread that moves the seek bar each second while
 * seekBarAutoFlag is true. When a file completes, the next item in the grid plays, until the last
 * one. The static Constants.playPosition holds a position across pause, surface loss and resume,
 * with -1 meaning none is saved. The full-screen button and the back key switch between a portrait
 * 4:3 box and landscape full screen.
 */
package com.veltetro.djzc.main.teach.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.LoadingDialog;
import com.veltetro.djzc.view.MyGridView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class VideoDetailActivity2 extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, AdapterView.OnItemClickListener {

	/**
	 * Used as the Context for the adapters, toasts and the loading dialog.
	 */
	Context context = this;
    private MediaPlayer mediaPlayer; // 媒体播放器

    private ImageView playButton; // 播放/暂停按钮
    private ImageView fullScreen; //全屏按钮

    private SurfaceView surfaceView; // 显示视频的View
    private SeekBar seekBar; // 拖动条
    private SurfaceHolder surfaceHolder;
    private TextView videoTimeTextView; // 显示播放时间
    private TextView videoTotalTimeTextView; // 显示总时间

    /**
     * Duration in milliseconds, read in onPrepared; onCompletion uses it to fill the seek bar.
     */
    private long videoTimeLong; // 总时间长度
    private String videoTimeString; // 总时间显示文本

    private int screenWidth, screenHeight; // 屏幕宽/高
    private String pathString; //视频路径

    /**
     * Loop condition of the polling runnable. onPrepared and onResume set it true; completion,
     * pause and destroy set it false, and the thread then exits after at most one more one-second
     * sleep.
     */
    private boolean seekBarAutoFlag = false;

    private ProgressBar progressBar; //缓冲动画
    private LinearLayout control; //控制层
    private FrameLayout playLayout; //播放层

    private TextView title;     //标题
    private WebView des;     //描述
    private ImageView back;
    
    private MyGridView grid; //列表
    
    private VideoChooseAdapter adapter;
    LoadingDialog dialog;
    String id;
    Model.BaseTeachVideoDetail videoDetail;
    
    /**
     * Starts empty so initViews can build an adapter before data arrives. getData replaces it with
     * the server's file list, and onItemClick and onCompletion index into it by grid position.
     */
    List<Define.VideoFile> list = new ArrayList<Define.VideoFile>();

    Handler handler;
    public static class Constants {

        /**
         * Milliseconds into the current file, or -1 when nothing is saved. onPrepared and a play
         * tap seek to it and reset it to -1; onResume seeks to it without resetting it.
         */
        public static int playPosition = -1;

        private static Canvas canvas = null;

        public static Canvas getCanvas() {
            return canvas;
        }

        public static void setCanvas(Canvas canvas) {
            Constants.canvas = canvas;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_video);
        // Read once at creation. setVideoSize later uses screenWidth for the portrait box and
        // treats screenHeight as the landscape width.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initViews();
        // Runs after initViews because the request callback writes into title, des and grid.
        getData();

    }

    /**
     * @describe 初始化控件
     */
    public void initViews() {
    	// Sent as the only request parameter in getData.
    	id = getIntent().getStringExtra("id");
    	
    	adapter = new VideoChooseAdapter(context, list);
    	
       handler = new Handler();
       playLayout = (FrameLayout) findViewById(R.id.play_layout);
       // Locks portrait and gives the player a 4:3 box, for example a 1080-pixel-wide screen gives
       // a height of 1080*3/4 = 810.
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 3 /4);
       playLayout.setLayoutParams(params);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        playButton = (ImageView) findViewById(R.id.button_play);
        fullScreen = (ImageView) findViewById(R.id.full);
        control = (LinearLayout) findViewById(R.id.control_layout);
        videoTimeTextView = (TextView) findViewById(R.id.textView_showTime);
        videoTotalTimeTextView = (TextView) findViewById(R.id.textView_totaltime);
        title = (TextView) findViewById(R.id.teach_video_title);
        des = (WebView) findViewById(R.id.teach_video_des);
        back = (ImageView) findViewById(R.id.back);
        grid = (MyGridView) findViewById(R.id.list);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder
                .setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // surfaceCreated enables taps on the video and may restart playback; surfaceDestroyed
        // releases the player.
        surfaceHolder.addCallback(new SurfaceCallback());
        
        back.setOnClickListener(this);
        grid.setOnItemClickListener(this);
        grid.setAdapter(adapter);

        // Stays hidden until playVideo shows it while a file is preparing.
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 3 /4);
        playLayout.setLayoutParams(params2);

    }

    /**
     * @describe 播放视频
     */
    public void playVideo() {

        progressBar.setVisibility(View.VISIBLE);
        // The previous player, reset by onCompletion or onItemClick, is released first.
        if (mediaPlayer != null)
            mediaPlayer.release();
    	// A fresh player is built for each file, with this activity as every listener.
    	mediaPlayer = new MediaPlayer();
    	mediaPlayer.reset();
    	
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);

        // prepareAsync returns at once, and onPrepared or onError follows later. On an IOException
        // only a toast is shown and the new player stays unprepared.
        try {
            mediaPlayer.setDataSource(pathString);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "加载视频错误！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // The current orientation picks which box setVideoSize fits the video into.
        boolean isPor =  this.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        setVideoSize(isPor);
        
        progressBar.setVisibility(View.GONE);
        // The saved position is applied before start and then cleared, so later prepares begin at
        // zero.
        if (Constants.playPosition >= 0) {
            mediaPlayer.seekTo(Constants.playPosition);
            Constants.playPosition = -1;
        }
        // Must be true before the thread below starts, or its loop would end at once.
        seekBarAutoFlag = true;
        // The seek bar's maximum is the duration in milliseconds, so its progress and the player's
        // positions use the same unit.
        seekBar.setMax(mediaPlayer.getDuration());
        videoTimeLong = mediaPlayer.getDuration();
        Log.i("zch", "time="+videoTimeLong);
        videoTimeString = getShowTime(videoTimeLong);
        videoTimeTextView.setText("00:00:00");
        videoTotalTimeTextView.setText(videoTimeString);
        // The play and full-screen buttons get listeners only here, so they do nothing until a
        // file first prepares; onCompletion removes them at the end of the list.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
        seekBar.setEnabled(true);
        playButton.setOnClickListener(this);
        playButton.setImageResource(R.drawable.pause);
        fullScreen.setOnClickListener(this);

        mediaPlayer.start();
        mediaPlayer.setDisplay(surfaceHolder);
        // Each onPrepared starts another polling thread, which runs until seekBarAutoFlag turns
        // false.
        new Thread(runnable).start();
        mediaPlayer.setScreenOnWhilePlaying(true);
        surfaceHolder.setKeepScreenOn(true);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		// A tap on the video toggles the control bar and back button, then schedules them to hide
		// after three seconds.
		case R.id.surfaceView:
			showOrHide();
			delayHide();
			break;
		case R.id.button_play:
	           if (mediaPlayer != null) {
	                if (mediaPlayer.isPlaying()) {
	                    // Pausing saves the position. Resuming happens only when a position is
	                    // saved, so with playPosition at -1, as after onCompletion, a tap leaves
	                    // the player as it is.
	                    Constants.playPosition = mediaPlayer.getCurrentPosition();
	                    mediaPlayer.pause();
	                    playButton.setImageResource(R.drawable.play);
	                } else {
	                    if (Constants.playPosition >= 0) {
	                        mediaPlayer.seekTo(Constants.playPosition);
	                        mediaPlayer.start();
	                        playButton.setImageResource(R.drawable.pause);
	                        Constants.playPosition = -1;
	                    }
	                }
	            }
			delayHide();
			break;
		case R.id.full:
			// The current orientation decides the direction: landscape returns to the 4:3 portrait
			// box, portrait fills the screen in landscape. Other orientation values fall through
			// both tests.
			if (this.getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Log.i("info", "landscape");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 3 / 4);
				playLayout.setLayoutParams(params);
				setVideoSize(true);
			} else if( this.getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				Log.i("info", "portrait");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				playLayout.setLayoutParams(params);
				setVideoSize(false);
			}
			delayHide();
			break;
		default:
			break;
		}
    }

    // 播放完成后切换到下一条视频
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Fills the bar to the full duration; the long is turned into an int through its decimal
        // string.
        seekBar.setProgress(Integer.parseInt(String.valueOf(videoTimeLong)));
        seekBarAutoFlag = false;
        Constants.playPosition = -1;
        mediaPlayer.pause();
        playButton.setImageResource(R.drawable.play);
        // After the last grid item, playback stops and the controls are unwired; otherwise the
        // next item is checked and played. With three files, finishing item 1 plays item 2, and
        // finishing item 2 ends here.
        if(adapter.getCheckPos() == adapter.getCount() - 1) {
        	AlertHelper.showToast("没有更多视频");
        	if (mediaPlayer != null) {
	        	mediaPlayer.reset();
	        	playButton.setOnClickListener(null);
	        	fullScreen.setOnClickListener(null);
	        	seekBar.setProgress(0);
	        	seekBar.setEnabled(false);
	        	progressBar.setVisibility(View.GONE);
        	}
        }
        else if (mediaPlayer != null) {
        	adapter.setCheck(adapter.getCheckPos() + 1);
        	// The stream address is Urls.IMG_URL followed by the item's filePath.
        	pathString = Urls.IMG_URL + list.get(adapter.getCheckPos()).filePath;
        	mediaPlayer.reset();
        	Toast.makeText(context, "下一条", Toast.LENGTH_SHORT).show();
        	playVideo();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Shows a toast for the recognised codes. Returning false makes MediaPlayer call onCompletion
     * next, so an error moves on to the next file.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Toast.makeText(this, "MEDIA_ERROR_UNKNOWN", Toast.LENGTH_SHORT)
                        .show();
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(this, "MEDIA_ERROR_SERVER_DIED",
                        Toast.LENGTH_SHORT).show();
                break;
        }
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Toast.makeText(this,
                        "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK",
                        Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes from the saved position only while the player still exists; if the surface went
        // away, surfaceCreated restarts playback instead.
        if (Constants.playPosition >= 0 && mediaPlayer != null) {
            seekBarAutoFlag = true;
            mediaPlayer.seekTo(Constants.playPosition);
            mediaPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The position is saved only when the player was playing, so a user-paused video stays
            // paused on return.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Constants.playPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                seekBarAutoFlag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mediaPlayer != null) {
            // Saves the position whether or not the player is playing.
            Constants.playPosition = mediaPlayer.getCurrentPosition();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cleared because Constants is static and would otherwise carry the position into the
            // next opening of this screen.
            Constants.playPosition = -1;
            if (mediaPlayer != null) {
                seekBarAutoFlag = false;
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only drags by the user seek the player; the polling thread's setProgress calls
            // arrive with fromUser false and just refresh the labels.
            if (progress >= 0) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
                videoTimeTextView.setText(getShowTime(progress));
                videoTotalTimeTextView.setText(videoTimeString);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    @SuppressLint("SimpleDateFormat")
    public String getShowTime(long milliseconds) {
        SimpleDateFormat dateFormat = null;
        // 判断是小时还是分钟
        if (milliseconds / 60000 > 60) {
            dateFormat = new SimpleDateFormat("hh:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("mm:ss");
        }
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return dateFormat.format(milliseconds);
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                while (seekBarAutoFlag) {
                    Thread.sleep(1000);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Taps on the video are enabled only once the surface exists.
            surfaceView.setOnClickListener(VideoDetailActivity2.this);
            // Waits one second before checking for a saved position.
            handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// A saved position means the player went with the surface mid-file: play the
					// chosen file again, and onPrepared seeks back to that position.
					if (Constants.playPosition >= 0)
						playVideo();
				}
			}, 1000);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player is released together with the surface, and later calls check mediaPlayer
            // for null. Playback restarts through playVideo when the surface is created again.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }

    private void setVideoSize(boolean isPor) {
    	
        int pWidth;
        int pHeight;
        // The box is screenWidth by screenWidth*3/4 in portrait and screenHeight by screenWidth in
        // landscape.
        if(isPor){
        	pWidth = screenWidth;
        	pHeight = screenWidth*3/4;
        }
        else {
        	pWidth = screenHeight;
        	pHeight = screenWidth;
        }
        Log.i("zch", "播放框"+pWidth+" "+pHeight);
        // With no player (the surface has gone) the surface keeps its current size.
        if (mediaPlayer == null)
            return;
        int width = mediaPlayer
                .getVideoWidth();

        int height = mediaPlayer
                .getVideoHeight();
        Log.i("zch", "播放框"+width+" "+height);
        // A zero width or height, which the player gives before it knows the video size, leaves
        // the surface untouched.
        if (width * height != 0) {
			// Compares the clip's aspect ratio with the box's. Clips as wide as the box or wider
			// fill pWidth and get a scaled height. Narrower clips fill pHeight and get a scaled width.
			// Example: a 1280x720 clip in portrait with screenWidth 1080 gives a box of 1080x810.
			// Since 1280*810 >= 720*1080, the surface becomes 1080 x (720*1080/1280) = 1080x607, centred.
			if (width * pHeight >= height * pWidth) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						pWidth, height * pWidth / width);
				layoutParams.gravity = Gravity.CENTER;
				surfaceView.setLayoutParams(layoutParams);

			} else {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						width * pHeight / height, pHeight);
				layoutParams.gravity = Gravity.CENTER;
				surfaceView.setLayoutParams(layoutParams);
			}
			
		}
    }
    
	/**
	 * Removing first keeps at most one pending hide, so each interaction restarts the three-second
	 * countdown.
	 */
	private void delayHide() {
		handler.removeCallbacks(hideControl);
		handler.postDelayed(hideControl, 3000);
	}

	Runnable hideControl = new Runnable() {
		public void run() {
			control.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Both views follow the control bar's current visibility, so they are shown or hidden
	 * together.
	 */
	private void showOrHide(){
		if(control.getVisibility() == View.VISIBLE){
			
			control.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
		}
		else {
			control.setVisibility(View.VISIBLE);
			back.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// In landscape, back returns to the portrait box instead of leaving; only in portrait does
		// it close the screen.
		if (this.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("info", "landscape");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 3 / 4);
			playLayout.setLayoutParams(params);
			setVideoSize(true);
		} else {
			super.onBackPressed();
		}
	}
	
	// 加载视频信息
	private void getData() {
		// Both callbacks dismiss this dialog, on success and on failure.
		dialog = new LoadingDialog(context);
		dialog.show();
		RequestHelper getVideo = new RequestHelper(context, Model.BaseTeachVideoDetail.class, Urls.getTeachVideoDetail);
		getVideo.SetCallback(new RequestHelper.RequestCallBack() {
			public void onSuccess(Model.BaseModel<?> result) {
				dialog.dismiss();
				videoDetail = (Model.BaseTeachVideoDetail) result;
				if (videoDetail != null) {
					Define.TeachVideoDetail detail = videoDetail.data;
					if(detail != null){
						title.setText(detail.title);
						// The description is rendered as HTML with an empty base URL.
						des.loadDataWithBaseURL("", detail.description, "text/html", "utf-8", "");
						// The list is replaced so grid positions match the new adapter. When files
						// is null or empty, the grid keeps its old adapter.
						list = detail.files;
						if(list != null && list.size() > 0){
							adapter = new VideoChooseAdapter(context, list);
							grid.setAdapter(adapter);
						}
						else {
							AlertHelper.showToast("暂时没有视频");
						}
					} else {
						AlertHelper.showToast("获取数据失败");
					}
				} else {

					AlertHelper.showToast("获取数据失败");
				}
			}

			public void onFail(int code, String msg) {
				dialog.dismiss();
				AlertHelper.showToast(msg);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		getVideo.baseRequest(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// pathString must be set before playVideo reads it. The old player is paused and reset
		// here, and playVideo then releases it.
		pathString = Urls.IMG_URL + list.get(position).filePath;
		adapter.setCheck(position);
		if(mediaPlayer != null){
			mediaPlayer.pause();
			mediaPlayer.reset();
		}
		playVideo();
	}
}

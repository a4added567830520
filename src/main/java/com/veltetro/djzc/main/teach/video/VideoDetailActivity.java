/*
 * Streams a teaching video's episodes from the network into a MediaPlayer drawn on a SurfaceView,
 * with an episode grid and an HTML description below it. onCreate reads id, title and num from the
 * intent, starts the detail request in getData and looks up the views. When the surface is
 * created, a delayed task picks the episode and calls playVideo, and onPrepared then starts
 * playback plus a thread that moves the seek bar once a second. The static Constants.playPosition
 * carries a paused position between pause, resume and the play button, with -1 meaning none.
 * Finishing an episode plays the next one, and onStop reports progress to the server.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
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
import java.util.Timer;

/**
 * 播放网络视频
 *
 */
@SuppressWarnings("ResourceType")
public class VideoDetailActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener , View.OnClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, AdapterView.OnItemClickListener{

    Context context = this;
    // 界面上的控件
    private ImageView playButton,fullScreen,back; // 播放/暂停按钮
    private RelativeLayout back1;
    private TextView videoTimeTextView; //当前进度时间
    private TextView videoTotalTimeTextView;    //总时间
    private TextView title;
    private WebView des;
    private MyGridView grid;
    private LinearLayout control;
    /**
     * Position in milliseconds, refreshed by the seek bar listener; saveToService sends it as
     * whole seconds.
     */
    private long playTime; //记录播放进度
    private String videoTimeString;    //总的播放时间字符串
    private long videoTimeLong;    //总的播放时间长整
    TextView mtitle;
    
    private SeekBar seekBar;    //进度条
    private SurfaceView surfaceView;
    LoadingDialog dialog;
    private FrameLayout playLayout;
    private MediaPlayer mediaPlayer; // 媒体播放
    private ProgressBar progressBar;// 缓冲进度条
    private SurfaceHolder surfaceHolder;
    /**
     * Keeps the polling loop in runnable alive. onPrepared and onResume set it and start a thread;
     * onCompletion, onPause and onDestroy clear it so the loop ends.
     */
    private boolean seekBarAutoFlag = false;
    private int screenWidth,screenHeight;
	Handler handler;
	private Timer timer;
	private VideoChooseAdapter adapter;
	Model.BaseTeachVideoDetail videoDetail;
	/**
	 * Replaced by the fetched detail.files in getData, which may be null; onStop checks for that
	 * before reporting.
	 */
	List<Define.VideoFile> list = new ArrayList<Define.VideoFile>();
	/**
	 * Full URL of the episode to play, built as Urls.IMG_URL plus the file's filePath. getData,
	 * the surface task, onCompletion and onItemClick set it before playVideo reads it.
	 */
	private String pathString;
	RequestHelper saveRequestHelper;
	String id;
	String title1;
	String num;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_video);
        DisplayMetrics dm = new DisplayMetrics();
        // The width and height are read once here and reused for every later layout, whatever the
        // orientation becomes.
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        id = getIntent().getStringExtra("id");
        title1 = getIntent().getStringExtra("title");
        num = getIntent().getStringExtra("num");
        getData();
        initViews();        
    }

    public void initViews(){
        // Gives the grid an adapter over the still empty list so it can be set up now; getData
        // swaps in a new adapter once files arrive.
        adapter = new VideoChooseAdapter(context,list);
    	handler = new Handler();
    	playLayout = (FrameLayout) findViewById(R.id.play_layout);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The player area is 3/4 of the screen width high, e.g. 1080 px wide gives 810 px.
        LayoutParams linearParams = new LayoutParams(LayoutParams.FILL_PARENT, screenWidth*3/4);
    	playLayout.setLayoutParams(linearParams);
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
    	back.setVisibility(View.GONE);
    	back1 = (RelativeLayout) findViewById(R.id.back1);
    	mtitle = (TextView) findViewById(R.id.title);
        mtitle.setText(title1);
    	grid = (MyGridView) findViewById(R.id.list);
    	back1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		          onBackPressed(); 		          
			}
		});
    	 surfaceHolder = surfaceView.getHolder();
    	// surfaceHolder要自己添加回调函数。
         surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
         surfaceHolder.addCallback(new SurfaceCallback());
         back.setOnClickListener(this);
         grid.setOnItemClickListener(VideoDetailActivity.this);
         grid.setAdapter(adapter);
         // Stays hidden until playVideo shows it for loading.
         progressBar.setVisibility(View.GONE);
         LayoutParams linearParams1 = new LayoutParams(LayoutParams.FILL_PARENT, screenWidth*3/4);
         playLayout.setLayoutParams(linearParams1);
    }

	/**
	 * Loading starts only when pathString is set; otherwise the new player stays idle and the
	 * spinner stays visible. Playback itself begins in onPrepared.
	 */
	public void playVideo() {
		progressBar.setVisibility(View.VISIBLE);
		// A new player is created on every call; the previous one, reset by onCompletion or
		// onItemClick, is released first.
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
		try {
			// 如果播放地址不为空
			if (pathString != null) {
				mediaPlayer.setDataSource(pathString);
				mediaPlayer.prepareAsync();// prepare之后自动播放
			}
		} catch (IOException e) {
			// Only an IOException from setDataSource is caught here; a failure during async
			// preparation reaches onError instead.
			e.printStackTrace();
			Toast.makeText(this,"加载视频错误！", Toast.LENGTH_LONG).show();
		}
	}

    // 当MediaPlayer对象调用prepareAsyncc()方法后，即到了Prepared状态后
    // 这个方法就会被调用，可以在这个方法中调用MediaPlayer的start()方法，开始播放
    public void onPrepared(MediaPlayer mp) {
	// The video dimensions are known only from this point, so the surface is sized here for the
	// current orientation.
	setVideoSize(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);	
	progressBar.setVisibility(View.GONE);
	// 播放完成一集后，会清除进度记录，这时如果选择同部视频中另一集，才从头播放。
    if (Constants.playPosition >= 0) {
		// Cleared right after the seek so that later prepares and play presses do not reuse the
		// same position.
		mediaPlayer.seekTo(Constants.playPosition);	
		Log.i("======", "onPrepared");
        Constants.playPosition = -1;
	}
	// 初始化进度条的最大进度值
    seekBarAutoFlag = true;
	// Duration is in milliseconds, so seek bar progress values are playback positions in
	// milliseconds.
	seekBar.setMax(mediaPlayer.getDuration());
	videoTimeLong = mediaPlayer.getDuration();
	Log.i("zch", "time="+videoTimeLong);
	videoTimeString = getShowTime(videoTimeLong);
	// With no progress yet a fixed placeholder is shown; otherwise getShowTime formats playTime,
	// e.g. 75000 gives "01:15".
	if (playTime == 0) {
        videoTimeTextView.setText("00:00:00");
	} else {
		String showPlaytime = getShowTime(playTime);
		videoTimeTextView.setText(showPlaytime);

	}
	videoTotalTimeTextView.setText(videoTimeString);
	seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
	seekBar.setEnabled(true);
	// The play and full-screen buttons get listeners only once an episode is prepared, so they do
	// nothing before that; onCompletion removes them after the last episode.
	playButton.setOnClickListener(this);
	playButton.setImageResource(R.drawable.pause);
	fullScreen.setOnClickListener(this);
	// 准备好了开始播放
	mediaPlayer.start();
	mediaPlayer.setDisplay(surfaceHolder);
	// 开启一个线程，每隔一定时间执行一次，用来设置seekbar的当前进度
	new Thread(runnable).start();
	mediaPlayer.setScreenOnWhilePlaying(true);
    surfaceHolder.setKeepScreenOn(true);
    }
    
    // 开启一个线程，每隔一定时间执行一次，用来设置seekbar的当前进度，
    private Runnable runnable = new Runnable() {
	// Sleeps before each check, so the bar first moves a second after start; it updates only while
	// the player exists and is playing.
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

    // 播放的进度条
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	// Only a drag by the user seeks and resumes playback, while a player exists. Progress
        	// updates from the polling thread only refresh playTime and the time labels.
        	if (progress >= 0) {
        		// 当进度条发生变化时，让播头定位到当前进度
                if (fromUser && mediaPlayer != null) {
                	mediaPlayer.seekTo(progress);
                	mediaPlayer.start();
                	playButton.setImageResource(R.drawable.pause);
                }
                // Runs for polling updates too, so playTime follows playback as well as user
                // drags.
                playTime = progress;
        		videoTimeTextView.setText(getShowTime(progress));
        		videoTotalTimeTextView.setText(videoTimeString);
        	}
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * 界面创建后延时开始播放选中的一集，界面销毁时释放播放器
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
        public void surfaceCreated(SurfaceHolder holder) {
        	surfaceView.setOnClickListener(VideoDetailActivity.this);
        	// Waits one second so that getData has time to fill list and pathString. num is
        	// 1-based. An index that is out of range falls back to the first file. While the list
        	// is still empty, or when num is null, pathString keeps the value set in getData.
        	handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(num!=null){
						int num1 = Integer.parseInt(num);
						adapter.setCheck(num1-1);
						if(list!=null&&list.size()>0){
							try{
								// Example: num "3" with two files makes get(2) throw; the catch
								// plays the first file and selects it instead.
								pathString = Urls.IMG_URL + list.get(num1-1).filePath;
							}catch(Exception e){
								pathString = Urls.IMG_URL + list.get(0).filePath;
								adapter.setCheck(0);
							}
						}
					}else{
						adapter.setCheck(0);
					}
					playVideo();
				}
			}, 1000);
        }

        /**
         * After release the field is null, so the null checks in the other callbacks skip the
         * player until the next surfaceCreated task builds a new one through playVideo.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
        }
    }
    
    /**
     * 按钮的点击事件监听器
     */
    public void onClick(View v) {
    	// Handles the back icons, taps on the video, the play/pause button and the full-screen
    	// toggle.
    	switch (v.getId()){
    	case R.id.back:
    		back1.setVisibility(View.VISIBLE);
    		back.setVisibility(View.GONE);
            onBackPressed();
    		break;
    	case R.id.back1:
            onBackPressed();
    		break;
    	case R.id.surfaceView:
        	// A tap toggles the controls, and delayHide hides them again after three seconds.
        	showOrHide();
        	delayHide();
    		break;
    	case R.id.button_play:
    		if (mediaPlayer != null) {
	    		// Pausing stores the position in Constants.playPosition. Resuming needs a stored
	    		// position of 0 or more, so after onCompletion sets it to -1 the button does
	    		// nothing.
	    		if (mediaPlayer.isPlaying()) { // 正在播放
		    		Constants.playPosition = mediaPlayer.getCurrentPosition();
					mediaPlayer.pause();
					playButton.setImageResource(R.drawable.play);
	    		} else if (Constants.playPosition >= 0){
	    			mediaPlayer.seekTo(Constants.playPosition);
					mediaPlayer.start();
					playButton.setImageResource(R.drawable.pause);
					Constants.playPosition = -1;
	    		}
    		}
	    	delayHide();
    		break;
    	case R.id.full:
    		back.setVisibility(View.VISIBLE);
    		// Toggles between portrait, with the 3/4-width box, and landscape, where the player
    		// fills the screen and the top bar is hidden.
    		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    			Log.i("info", "landscape");
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    			LayoutParams linearParams = new LayoutParams(LayoutParams.FILL_PARENT, screenWidth*3/4);
    	    	playLayout.setLayoutParams(linearParams);
    	    	setVideoSize(true);
    	    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    	    	Log.i("info", "portrait");
    	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	    	back1.setVisibility(View.GONE);
    	    	LayoutParams linearParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	    	playLayout.setLayoutParams(linearParams);
    	    	setVideoSize(false);
    	    }
	    	delayHide();
    		break;
    	}
    }
    /**
     * 当前一集是否已播放完成（1为完成）
     */
    private int isfinish = 0;
    @Override
    public void onCompletion(MediaPlayer mp) {
    	// videoTimeLong is turned to an int through its string form to fill the bar, e.g. 300000
    	// ms sets progress 300000.
    	seekBar.setProgress(Integer.parseInt(String.valueOf(videoTimeLong)));
        seekBarAutoFlag = false;
        Constants.playPosition = -1;
        if (mediaPlayer != null) {
        	mediaPlayer.pause();
        }
        isfinish = 1;
    	// The last grid item is done, e.g. with three files when the selection is 2; the player is
    	// reset to idle, the buttons lose their listeners and the seek bar is zeroed and disabled.
    	if(adapter.getCheckPos()==adapter.getCount()-1){
        	AlertHelper.showToast("没有更多视频");
        	if(mediaPlayer != null){
            	playButton.setImageResource(R.drawable.play);
            	mediaPlayer.reset();
            	playButton.setOnClickListener(null);
            	fullScreen.setOnClickListener(null);
            	seekBar.setProgress(0);
            	seekBar.setEnabled(false);
            	progressBar.setVisibility(View.GONE);
        	}
    	}else{
	        if (mediaPlayer != null) {
	        	// The selection advances first so the URL is built from the new position;
	        	// playVideo then releases the reset player and loads the next file.
	        	adapter.setCheck(adapter.getCheckPos()+1);
	        	pathString = Urls.IMG_URL + list.get(adapter.getCheckPos()).filePath;
		    	mediaPlayer.reset();
		    	Toast.makeText(context, "正在加载下一集，请等待...", Toast.LENGTH_SHORT).show();
		    	playVideo();
	        }
    	}
    }
    
    /*
     * 在网络视频流缓冲变化时调用的方法
     */
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	switch (what) {
		    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
		    	Toast.makeText(this, "MEDIA_ERROR_UNKNOWN", Toast.LENGTH_SHORT).show();
		        break;
		    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
		    	Toast.makeText(this, "MEDIA_ERROR_SERVER_DIED", Toast.LENGTH_SHORT).show();
		        break;
		    default:
		        break;
		}
		
		switch (extra) {
		    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
		    	Toast.makeText(this, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK", Toast.LENGTH_SHORT).show();
		        break;
		    default:
		        break;
		}
		return false;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("======", "onResume():Constants.playPosition:" + Constants.playPosition);
    	// Resumes only when onPause saved a position and the player still exists, and starts a new
    	// polling thread because onPause ended the old loop.
    	if (Constants.playPosition >= 0 && mediaPlayer != null) {
        	seekBarAutoFlag = true;
		    mediaPlayer.seekTo(Constants.playPosition);
		    mediaPlayer.start();
	        // 开启一个线程，每隔一定时间执行一次，用来设置seekbar的当前进度
	        new Thread(runnable).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Saves the position and ends the polling loop only when something is playing; a
			// paused player keeps whatever position was stored before.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				Constants.playPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.pause(); 
				seekBarAutoFlag = false;
				Log.i("======", "onPause():Constants.playPosition:" + Constants.playPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mediaPlayer != null) {
			// The position goes into the static field, not the Bundle, so it lasts only as long as
			// the process.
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
		// Clears the shared position so the next instance of this screen starts its episode from
		// the beginning.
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
    
    // 将毫秒转化为秒和分
    @SuppressLint("SimpleDateFormat")
    public String getShowTime(long milliseconds) {
		SimpleDateFormat dateFormat;
		if((milliseconds/60000) > 60) {
		    dateFormat = new SimpleDateFormat("hh:mm:ss");
		} else {
		    dateFormat = new SimpleDateFormat("mm:ss");
		}
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return dateFormat.format(milliseconds);
    }
    
    /**
     * Fits the video into a 4:3 box in portrait, or a box of screenHeight by screenWidth in
     * landscape, keeping the video's aspect ratio. Screen sizes come from onCreate, where the
     * activity is portrait. Example on a 1080x1920 screen in portrait: the box is 1080x810; a
     * 1280x720 video (1280*810 >= 720*1080) gets 1080x607, and a 480x640 video gets 607x810.
     */
    private void setVideoSize(boolean isPor){
    	
    	int pWidth,pHeight;
    	if(isPor){
    		pWidth = screenWidth;
    		pHeight = screenWidth*3/4;
    	}else{
    		pWidth = screenHeight;
    		pHeight = screenWidth;
    	}

        Log.i("zch", "播放框"+pWidth+" "+pHeight);
        if (mediaPlayer == null)
            return;
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();
        Log.i("zch", "播放框"+width+" "+height);
        // No player (the surface has gone), or a zero width or height, means the video size is not
        // known yet; the surface keeps its current layout.
        if(width*height != 0 ) {
            // Compares aspect ratios by cross-multiplying, avoiding fractions. A video relatively
            // wider than the box fills its width; otherwise it fills its height.
            if(width*pHeight >= height*pWidth) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(pWidth, height*pWidth/width);
                layoutParams.gravity = Gravity.CENTER;
                surfaceView.setLayoutParams(layoutParams);
            } else {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width*pHeight/height,pHeight);
                layoutParams.gravity = Gravity.CENTER;
                surfaceView.setLayoutParams(layoutParams);
            }
       
         }
    }
    
    /**
     * Reports progress only when a user is logged in. metaId is sent only when an episode is
     * selected and its id is not empty, and playSecond is whole seconds, e.g. playTime 75500 sends
     * "75". A success response is ignored, and a failure shows its message.
     */
    public void saveToService(){
    	if(App.getInstance().getuser()!=null){
			Map<String, String> params = new HashMap<String, String>();
			params.put("accessToken",App.getInstance().getAccessToken());
			// getCheckPos of -1 means no episode is selected, and the list check keeps get from
			// being called on an empty list.
			if(adapter.getCheckPos()!=-1&&list.size()>0&&!"".equals(list.get(adapter.getCheckPos()).id)){
				params.put("metaId",list.get(adapter.getCheckPos()).id);
			}
			params.put("teachId",id);
			params.put("playSecond",""+playTime/1000);
			params.put("isFinish",""+isfinish);
			saveRequestHelper.baseRequest(params);
    	}
    }
    
	/**
	 * Removing the pending hide first means only the latest three-second timer fires.
	 */
	private void delayHide(){
		handler.removeCallbacks(hideControl);
		handler.postDelayed(hideControl, 3000);
	}
	
	Runnable hideControl = new Runnable(){

		@Override
		public void run() {
			control.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
		}
		
	};
	
	/**
	 * In landscape the controls and the back icon toggle together; in portrait only the controls
	 * toggle, the icon stays hidden and the top bar stays shown.
	 */
	private void showOrHide(){
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(control.getVisibility()==View.VISIBLE){
				control.setVisibility(View.GONE);
				back.setVisibility(View.GONE);
			}else{
				control.setVisibility(View.VISIBLE);
				back.setVisibility(View.VISIBLE);
			}
			
		}else{
			if(control.getVisibility()==View.VISIBLE){
				control.setVisibility(View.GONE);
				back.setVisibility(View.GONE);
				back1.setVisibility(View.VISIBLE);
			}else{
				control.setVisibility(View.VISIBLE);
				back.setVisibility(View.GONE);
				back1.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("info", "landscape");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			LayoutParams linearParams = new LayoutParams(LayoutParams.FILL_PARENT, screenWidth*3/4);
	    	playLayout.setLayoutParams(linearParams);
	        back1.setVisibility(View.VISIBLE);
	        back.setVisibility(View.GONE);
	    	setVideoSize(true);
		}else{
			super.onBackPressed();
		}
	}

    /**
     * Static state shared by every instance of this screen for the life of the process.
     */
    public static class Constants {
	public static int playPosition = -1; // 播放的位置
	private static Canvas canvas;
	public static Canvas getCanvas() {
		return canvas;
	}
	public static void setCanvas(Canvas canvas) {
		Constants.canvas = canvas;
	}
    }
    
    /**
     * Shows a loading dialog, prepares the helper that saveToService uses, and requests the video
     * detail (page 1, size 10) for id.
     */
    private void getData(){
    	dialog = new LoadingDialog(context);
    	dialog.show();
    	
    	saveRequestHelper = new RequestHelper(this, Model.TeachList.class, Urls.teachsave);
    	saveRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {
			@Override
			public void onSuccess(Model.BaseModel result) {
							
			}
			@Override
			public void onFail(int code, String msg) {
				AlertHelper.showToast(msg);
			}
		});
    	
    	
    	RequestHelper getVideo = new RequestHelper(context, Model.BaseTeachVideoDetail.class, Urls.getTeachVideoDetail);
    	getVideo.SetCallback(new RequestHelper.RequestCallBack() {
			@Override
			public void onSuccess(Model.BaseModel<?> result) {
				dialog.dismiss();
				videoDetail = (Model.BaseTeachVideoDetail) result;
				if(videoDetail!=null){
					Define.TeachVideoDetail detail = videoDetail.data;
					if(detail!=null){
						title.setText(detail.title);
						// The description is HTML and is loaded with an empty base URL.
						des.loadDataWithBaseURL("", detail.description, "text/html", "utf-8","");
						// The list is replaced with detail.files, which may be null; the grid and
						// pathString change only when it has at least one file.
						list = detail.files;
						if(list!=null&&list.size()>0){
							pathString = Urls.IMG_URL + list.get(0).filePath;
							// A new adapter is needed because the one from initViews holds the old
							// list.
							adapter = new VideoChooseAdapter(context,list);
							grid.setAdapter(adapter);
						}else{
							AlertHelper.showToast("暂时没有视频");
						}
					}else{
						AlertHelper.showToast("获取数据失败");
					}
				}else{
					AlertHelper.showToast("获取数据失败");
				}
			}

			@Override
			public void onFail(int code, String msg) {
					dialog.dismiss();
					AlertHelper.showToast(msg);				
			}			
		});
    	Map<String, String> params = new HashMap<String, String>();
		params.put("id",id);
		params.put("pageSize",""+10);
		params.put("pageNo",""+1);
		params.put("accessToken",App.getInstance().getAccessToken());
    	getVideo.baseRequest(params);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any position saved by a pause is still in Constants.playPosition, so onPrepared seeks
		// the new episode to it.
		pathString = Urls.IMG_URL + list.get(position).filePath;
		adapter.setCheck(position);
		if(mediaPlayer != null){
	    	mediaPlayer.pause();
	    	mediaPlayer.reset();
		}
        playVideo();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("======", "onStop()");
		// Progress is reported each time the screen stops, once the list is not null.
		if(list!=null)
		saveToService();
	}
}

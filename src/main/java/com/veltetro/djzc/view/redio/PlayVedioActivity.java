package com.veltetro.djzc.view.redio;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;

import com.veltetro.djzc.R;

/**
 * Full-screen player (landscape, set in the manifest). Extras: "url" of the video and "progress"
 * in ms to start from. On leaving it hands its position back as "progress" (ms).
 */
public class PlayVedioActivity extends Activity {

	FullScreenVideoView mVideo;
	int progress;
	boolean prepared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_play_vedio);
		mVideo = (FullScreenVideoView) findViewById(R.id.videoview);
		progress = getIntent().getIntExtra("progress", 0);
		mVideo.setMediaController(new MediaController(this));
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				mVideo.setVideoWidth(mp.getVideoWidth());
				mVideo.setVideoHeight(mp.getVideoHeight());
			}
		});
		mVideo.setVideoPath(getIntent().getStringExtra("url"));
		// Applied once the video is prepared.
		mVideo.seekTo(progress);
		mVideo.start();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Back and every other way out pass through here. Before the video is prepared the player
	 * has no position yet, so the one it was started at goes back.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("progress", prepared ? mVideo.getCurrentPosition() : progress);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}

/*
 * Plays the media answer file held in the app's global state with standard playback controls.
 * Playback starts as soon as the screen is created, and the close button finishes the screen.
 */
package com.talrolor.tfws.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talrolor.tfws.R;

/**
 * 播放视频答案：AppGlobal.getMyMediaAnswer() 的文件
 */
public class VideoPlayerActivity extends BaseActivity {

	private VideoView vv_player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.al_videoplayer);
		vv_player = (VideoView) findViewById(R.id.vv_al_videoplayer_myvv);
		vv_player.setMediaController(new MediaController(this));
		// The media answer must already be set in AppGlobal before this screen starts, because its
		// path is read only once, here.
		vv_player.setVideoPath(appContext.getMyAppGlobal().getMyMediaAnswer().getFilePath());
		vv_player.start();
		Button btn_close = (Button) findViewById(R.id.btn_al_videoplayer_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops whenever the screen pauses, and nothing in this class restarts it.
		vv_player.stopPlayback();
	}
}

/*
 * Records a video with the system camera app into the file path passed in the "tempFile" extra. It
 * then plays the recording and sets RESULT_OK with that file's Uri as the screen's result. The
 * path is read once in onCreate and shared by the capture request and onActivityResult.
 */
package com.talrolor.tfws.view;

import java.io.File;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.talrolor.tfws.R;

/**
 * 录影：由系统录影程序录到 Intent 的 "tempFile"，显示录到的视频；返回时带该文件的 Uri 和 RESULT_OK
 */
public class TestActivity extends BaseActivity {

	private static final int RC_VIDEO_CAPTURE = 1;

	private File tempFile;
	private VideoView vv_video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.al_test);
		// The starting Intent must carry "tempFile". Without it the File constructor receives null
		// and throws.
		tempFile = new File(getIntent().getStringExtra("tempFile"));
		vv_video = (VideoView) findViewById(R.id.vv_al_test_myvv);
		Button btn_rec = (Button) findViewById(R.id.btn_al_test_test);
		btn_rec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// EXTRA_OUTPUT makes the camera app write into tempFile instead of returning the
				// video in the result Intent. That is why onActivityResult reads the file path
				// rather than the returned data.
				startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile)), RC_VIDEO_CAPTURE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture leaves the result unset, so the caller gets
		// RESULT_CANCELED when this screen closes.
		if (requestCode == RC_VIDEO_CAPTURE && resultCode == RESULT_OK) {
			vv_video.setVideoPath(tempFile.getPath());
			vv_video.start();
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(tempFile)));
		}
	}
}

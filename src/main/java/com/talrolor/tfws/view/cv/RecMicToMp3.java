package com.talrolor.tfws.view.cv;

import android.os.Handler;

/**
 * 从麦克风录音并编码成MP3文件
 */
public class RecMicToMp3 {

	/** 录音达到最长时间 */
	public static final int MSG_REC_TIMEOUT = 9;

	private String mFilePath;
	private int mSampleRate;
	private long mMaxDuration;
	private Handler mHandler;

	public RecMicToMp3(String pFilePath, int pSampleRate, long pMaxDuration) {
		mFilePath = pFilePath;
		mSampleRate = pSampleRate;
		mMaxDuration = pMaxDuration;
	}

	public void setHandle(Handler pHandler) {
		mHandler = pHandler;
	}

	public void start() {
	}

	public void stop() {
	}
}

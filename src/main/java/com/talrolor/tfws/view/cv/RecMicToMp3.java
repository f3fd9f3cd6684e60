/*
 * Records mono 16-bit audio from the microphone and encodes it to MP3 on a worker thread while it
 * reads. start opens the recorder and launches the thread. The volatile mIsRecording flag ends the
 * loop when either stop or the time limit clears it. After the loop the encoder is flushed and the
 * recorder released. The timeout is reported through the handler given to setHandle.
 */
package com.talrolor.tfws.view.cv;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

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
	private volatile boolean mIsRecording = false;
	private Thread mThread;

	public RecMicToMp3(String pFilePath, int pSampleRate, long pMaxDuration) {
		mFilePath = pFilePath;
		mSampleRate = pSampleRate;
		mMaxDuration = pMaxDuration;
	}

	public void setHandle(Handler pHandler) {
		mHandler = pHandler;
	}

	/**
	 * 开始录音：麦克风不可用时抛出 IllegalStateException；录音和编码在另一个线程里进行，到最长时间时停止并通知 handler
	 */
	public void start() {
		// The buffer is twice the minimum size. The worker thread's PCM buffer uses the same size,
		// so each read can fill at most that many bytes.
		final int bufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT) * 2;
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		audioRecord.startRecording();
		// The limit is measured from this point on the elapsed-realtime clock, so mMaxDuration is
		// in milliseconds. With 60000, the loop ends after the first read that completes one
		// minute or more after start.
		final long started = SystemClock.elapsedRealtime();
		mIsRecording = true;
		mThread = new Thread() {
			@Override
			public void run() {
				// 16 位单声道 PCM 编成 32kbps 的 MP3
				LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(mSampleRate, 16, 1, true, false),
						32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
				byte[] pcm = new byte[bufferSize];
				byte[] mp3 = new byte[encoder.getMP3BufferSize()];
				try {
					FileOutputStream output = new FileOutputStream(mFilePath);
					while (mIsRecording) {
						int read = audioRecord.read(pcm, 0, pcm.length);
						// read returns the number of PCM bytes it filled. encodeBuffer returns how
						// many MP3 bytes it produced, and only those bytes are written.
						if (read > 0) {
							output.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
						}
						if (SystemClock.elapsedRealtime() - started >= mMaxDuration) {
							mIsRecording = false;
							mHandler.sendEmptyMessage(MSG_REC_TIMEOUT);
						}
					}
					// encodeFinish flushes the frames the encoder still holds. It runs after the
					// loop whether stop or the time limit ended it.
					output.write(mp3, 0, encoder.encodeFinish(mp3));
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The recorder is released in every case, so each start builds a new
					// AudioRecord.
					audioRecord.stop();
					audioRecord.release();
					encoder.close();
				}
			}
		};
		mThread.start();
	}

	/**
	 * 停止录音，等文件写完；没有在录音时什么也不做
	 */
	public void stop() {
		// join waits until the worker has flushed and closed the file, so the MP3 is complete when
		// stop returns. If no thread was started, stop only clears the flag.
		mIsRecording = false;
		if (mThread != null) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mThread = null;
		}
	}
}

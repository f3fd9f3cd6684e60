/*
 * Downloads a URL on a new thread into the path MyUtils.getLocalFilePath gives for the type and
 * URL. It then calls FileLoaded on that same background thread, whether the download succeeded or
 * not. The callback therefore never runs on the main thread, and it cannot learn from its
 * arguments whether the file arrived.
 */
package com.talrolor.tfws.common.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.talrolor.tfws.common.MyUtils;

/**
 * 后台下载文件到 MyUtils.getLocalFilePath(类型, URL, true)；完成后（失败也是）回调 FileLoaded
 */
public class AsyncFileDownloader {

	public interface AsyncFileDownloaderCallback {
		void FileLoaded(int pDType, String pUrl, int pActivityID);
	}

	private AsyncFileDownloaderCallback callback;

	public AsyncFileDownloader(AsyncFileDownloaderCallback pCallback) {
		callback = pCallback;
	}

	/**
	 * Each call starts its own thread, so several downloads run at once and their callbacks may
	 * arrive in any order.
	 */
	public void LoadFile(final int pDType, final String pUrl, final int pActivityID) {
		new Thread() {
			public void run() {
				download(pUrl, new File(MyUtils.getLocalFilePath(pDType, pUrl, true)));
				callback.FileLoaded(pDType, pUrl, pActivityID);
			}
		}.start();
	}

	/**
	 * 下载失败时不留下文件
	 */
	private static void download(String pUrl, File pFile) {
		// Data goes to a .tmp file beside the target and is renamed into place only after the
		// whole body has been read. A download that fails partway therefore never leaves a partial
		// file at the target path.
		File temp = new File(pFile.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(pUrl).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// A reply other than 200 returns without creating any file. A connect or read that
			// takes longer than 20 seconds lands in the catch, which deletes the temp file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return;
			}
			pFile.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}
			temp.renameTo(pFile);
		} catch (Exception e) {
			e.printStackTrace();
			temp.delete();
		}
	}
}

/*
 * Uploads the answer files as one zip in a multipart POST, run as an Android AsyncTask that shows
 * a horizontal progress dialog. Callers fill the file list, call zipUploadFiles to build zip_file,
 * then call execute(). onPreExecute shows the dialog on the UI thread, and doInBackground sends
 * the zip with the Authorization header. Transferred byte counts come back through publishProgress
 * to onProgressUpdate, and onPostExecute closes the dialog and calls the listener. isSending is
 * true from onPreExecute until onPostExecute or onCancelled.
 */
package com.talrolor.tfws.common.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.common.ZipUtils;
import com.talrolor.tfws.model.AppGlobal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

	private ProgressDialog pd;
	private File zip_file;
	private Context context;
	private String MyAuthorization = "";
	private String MyUrl = "";
	/**
	 * Set in doInBackground from the entity length before the request runs, and read by the
	 * progress callback while it runs.
	 */
	private long totalSize;
	private boolean isSending = false;
	/**
	 * Only the exact value "en" selects the English dialog text; any other value shows the Chinese
	 * one. Set it before execute(), since onPreExecute reads it.
	 */
	private String Mylan = "hk";//en
	/**
	 * The setter keeps the caller's list itself, so changes the caller makes to it before
	 * zipUploadFiles end up in the zip.
	 */
	private ArrayList<File> MyActivityAnswerFiles = new ArrayList<File>();// 准备上传的文件


	
	public HttpMultipartPost(Context context, String pAuthorization,
			String pUrl) {
		this.zip_file = null;
		this.context = context;
		MyAuthorization = pAuthorization;
		MyUrl = pUrl;
	}

	public String getMylan() {
		return Mylan;
	}

	public void setMylan(String mylan) {
		Mylan = mylan;
	}

	public ArrayList<File> getMyActivityAnswerFiles() {
		return MyActivityAnswerFiles;
	}

	public void setMyActivityAnswerFiles(ArrayList<File> myActivityAnswerFiles) {
		MyActivityAnswerFiles = myActivityAnswerFiles;
	}

	/**
	 * Must run before execute(), because the constructor leaves zip_file null and doInBackground
	 * reads it. For pUserID "42" the file is
	 * "…/data/com.talrolor.tfws/answer/42_content_zipfile.zip". Any old file with that name is
	 * deleted first. If zipping fails, the error is printed and null is returned, so no empty or
	 * partial zip is sent.
	 */
	public File zipUploadFiles(String pUserID) {
		System.out.println("Http=========pUserID:" + pUserID);
		zip_file = new File(MyUtils.SDCardDIR +AppGlobal.SD_Answer +"/"+pUserID + "_content_zipfile.zip");

		if (zip_file.exists()) {
			zip_file.delete();
		} 
		try {
			zip_file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
            ZipUtils.zipFiles(MyActivityAnswerFiles, zip_file);
		} catch (IOException e) {
			e.printStackTrace();
			zip_file = null;
		}
		return zip_file;
	}
	
	/******************************************************Listener**************************************************************/
	public ThisListener MyThisListener;

	public void setThisListener(ThisListener pListener) {
		MyThisListener = pListener;
	}

	public final ThisListener getThisListener() {
		return MyThisListener;
	}

	/**
	 * Called from onPostExecute, so it runs on the UI thread after the dialog is dismissed.
	 */
	public static interface ThisListener extends EventListener {
		public void sendFileComplete(HttpMultipartPost pEvent);
	}

	/******************************************************Methods**************************************************************/
	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		if (Mylan.equals("en")) {
			pd.setMessage("uploading...");
		} else {
			pd.setMessage("正在上傳文件...");
		}

		pd.setCancelable(false);
		pd.show();
		isSending = true;
	}

	@Override
	protected String doInBackground(String... params) {

		String serverResponse = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(MyUrl);
		httpPost.addHeader("Authorization", MyAuthorization);
		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Example: 512 of 2048 bytes gives 0.25 × 100 = 25. Casting totalSize
							// to float makes this a float division, so it does not truncate to 0
							// before scaling.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});

			// The part name is the zip's file name, e.g. "42_content_zipfile.zip". If zip_file is
			// null because zipUploadFiles was not called or failed, this throws and the catch
			// below leaves the result null.
			multipartContent.addPart(zip_file.getName(), new FileBody(zip_file));

			// Read after the part is added, so the length covers the file.
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);

			HttpResponse response = httpClient.execute(httpPost, httpContext);
			// Only status 200 reads the body; any other status, even another 2xx, returns null.
			if (response.getStatusLine().getStatusCode() == 200)
				serverResponse = EntityUtils.toString(response.getEntity());

		} catch (Exception e) {
			// On any failure serverResponse stays null, and onPostExecute does not notify the
			// listener.
			e.printStackTrace();
		}
		// Runs on both success and failure, because the catch does not rethrow.
		httpClient.getConnectionManager().shutdown();
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Values run from 0 to 100, matching the dialog's default maximum of 100.
		pd.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		System.out.println("result: " + result);
		pd.dismiss();
		// The listener gets the task itself, not the response text, and only when the upload succeeded.
		if (MyThisListener != null && result != null) {
			MyThisListener.sendFileComplete(HttpMultipartPost.this);
		}
		isSending = false;
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after a cancel, so the listener is not
		// notified.
		isSending = false;
	}

	public boolean getISSending() {
		return isSending;
	}
}

/*
 * Uploads a zip of answer files to an FTP server with the ftp4j client, driven by the AsyncTask
 * lifecycle. A caller sets the server fields, the listener and PassType, then calls zipUploadFiles
 * and execute. onPreExecute builds a new FTPClient on the UI thread. doInBackground connects, logs
 * in, changes into FtpDir, uploads and then disconnects. The transfer listener turns byte counts
 * into percentages through the shared step, process and localreadbytes fields. onPostExecute
 * closes the dialog and maps the result string to one listener method.
 */
package com.talrolor.tfws.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talrolor.tfws.AppConfig;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;

/**
 * Runs connect, login and transfer on a background thread with ftp4j, and shows a progress dialog
 * meanwhile. Upload sends zip_file, so zipUploadFiles must run before execute.
 */
public class MyFTP4jUtils extends AsyncTask<String, Integer, String> {

	private ProgressDialog MyPD;
	/**
	 * True from onPreExecute until onPostExecute or onCancelled, and read through
	 * getISTransferring.
	 */
	private boolean ISTransfer=false;//是否传输中
	private FTPClient ftpClient =null;
	private long allsize=0;//文件总大小，用来设置进度条，方便计算
	/**
	 * Bytes per 1% of progress, set by uploadFile. Example: a 25,000-byte zip gives 250, so after
	 * 1,000 bytes sent, process is 4.
	 */
	private long step=0;//每1%进度对应的字节数
	private long process=0;//当前进度百分比
	private long localreadbytes = 0;//到目前为止读取的文件大小 
	private Context MyContext;
	/**
	 * Set only by zipUploadFiles; uploadFile reads its length.
	 */
	private File zip_file = null;
	
	/**
	 * Only 2 leads to an upload in doInBackground, and this value also chooses the dialog message.
	 */
	private int PassType=1;//1-download,2-upload
	private String FtpIP ="";
	private int FtpPort =21;
	private String FtpAccount ="";
	private String FtpPassword ="";
	private String FtpDir ="";
	private ArrayList<File> MyActivityAnswerFiles = new ArrayList<File>();

	public int getPassType() {
		return PassType;
	}
	
	public void setPassType(int pValue) {
		this.PassType = pValue;
	}

	public String getFtpIP() {
		return FtpIP;
	}

	public void setFtpIP(String ftpIP) {
		FtpIP = ftpIP;
	}

	public int getFtpPort() {
		return FtpPort;
	}

	public void setFtpPort(int ftpPort) {
		FtpPort = ftpPort;
	}

	public String getFtpAccount() {
		return FtpAccount;
	}

	public void setFtpAccount(String ftpAccount) {
		FtpAccount = ftpAccount;
	}

	public String getFtpPassword() {
		return FtpPassword;
	}

	public void setFtpPassword(String ftpPassword) {
		FtpPassword = ftpPassword;
	}

	public String getFtpDir() {
		return FtpDir;
	}

	public void setFtpDir(String ftpDir) {
		FtpDir = ftpDir;
	}

	public ArrayList<File> getMyActivityAnswerFiles() {
		return MyActivityAnswerFiles;
	}

	public void setMyActivityAnswerFiles(ArrayList<File> myActivityAnswerFiles) {
		MyActivityAnswerFiles = myActivityAnswerFiles;
	}

	/**
	 * 监听接口
	 */
	public interface ThisListener extends EventListener {
		void transferComplete(MyFTP4jUtils pFtpUtils);
		void loginServerFailed(MyFTP4jUtils pFtpUtils);
		void connectServerFailed(MyFTP4jUtils pFtpUtils);
	}
	
	public void setThisListener(ThisListener pListener) {
		this.MyThisListener = pListener;
	}

	public final ThisListener getThisListener() {
		return MyThisListener;
	}
	/**
	 * The listener can be set here directly or through setThisListener. When it is null,
	 * onPostExecute calls nothing.
	 */
	public ThisListener MyThisListener;
	
	public MyFTP4jUtils(Context pContext) {
		MyContext = pContext;
	}
	
	@Override
    protected String doInBackground (String... params) {  
		// The result names the listener call that onPostExecute makes on the UI thread. It stays
		// null when the transfer failed, so no call is made.
		String temp = null;
		if (connectServer()) {
			if (loginService()) {
				if (PassType==1 && downFile()) {
					temp = "transferComplete";
				}
				if (PassType==2 && uploadFile()) {
					temp = "transferComplete";
				}
			}else{
				temp = "loginServerFailed";
			}
			try {
				// Passing true sends QUIT before closing. Any error while disconnecting is
				// ignored, so the result already chosen is still returned.
				ftpClient.disconnect(true);
			} catch (Exception e) {
			}
		}else{
			temp = "connectServerFailed";
			}
        return temp;  
    }  
  
	@Override
	protected void onPreExecute() {
		MyPD = new ProgressDialog(MyContext);
		MyPD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		if (this.PassType==1) {
			// A lan.name value of "en" selects English text, and any other value selects the
			// Chinese text.
			if (AppConfig.getAppConfig(MyContext).get("lan.name").equals("en")) {
				MyPD.setMessage("Downloading...");	
			}else {
				MyPD.setMessage("正在下載文件...");
			}
		}else {
			if (AppConfig.getAppConfig(MyContext).get("lan.name").equals("en")) {
				MyPD.setMessage("Uploading...");	
			}else {
				MyPD.setMessage("正在上傳文件...");	
			}
		}
		// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
		MyPD.setCancelable(false);
		MyPD.show();
		// A fresh client is made for each task, before doInBackground uses it.
		ftpClient = new FTPClient();
		ISTransfer = true;
		
		}
	  
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Receives the percentages published by the transfer listener. ProgressDialog's default
		// maximum is 100.
		MyPD.setProgress(progress[0]);
		}  
  
	@Override
	protected void onPostExecute(String result) {  
		MyPD.dismiss(); 
		if (MyThisListener != null){
			if ("transferComplete".equals(result)) {
				MyThisListener.transferComplete(this);
			} else if ("loginServerFailed".equals(result)) {
				MyThisListener.loginServerFailed(this);
			} else if ("connectServerFailed".equals(result)) {
				MyThisListener.connectServerFailed(this);
			}
			}
		ISTransfer=false;
    }  
  
	@Override  
	protected void onCancelled() {  
		ISTransfer=false;
	}

	/**
	 * 连接到服务器
	 * @return
	 */
	private boolean connectServer(){
		boolean temp = false;
		try {
			// A port of zero or less falls back to ftp4j's default FTP port.
			if (FtpPort > 0) {
				ftpClient.connect(FtpIP, FtpPort);
			} else {
				ftpClient.connect(FtpIP);
			}
            temp = true;
		} catch (Exception e) {
			// Closes a half-open connection without sending QUIT, and the method then reports
			// false.
			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect(false);
				} catch (Exception f) {
				}
			}
		}
		return temp;
	}
		
	/**
	 * 登陆到FTP服务器
	 * @return
	 */
	private boolean loginService(){
		boolean temp = false;
		// Removes CRLF first and then a lone LF, so "user\r\n" becomes "user". A lone CR is kept.
		FtpAccount=FtpAccount.replace("\r\n", "");
		FtpAccount=FtpAccount.replace("\n", "");
		FtpPassword=FtpPassword.replace("\r\n", "");
		FtpPassword=FtpPassword.replace("\n", "");
		try {
			ftpClient.login(FtpAccount, FtpPassword);
			// Login also moves into FtpDir. A failure in either step is reported as
			// loginServerFailed.
			ftpClient.changeDirectory(FtpDir);
			temp = true;
		} catch (Exception e) {
		}
		return temp;
	}
	
	private boolean uploadFile(){
		boolean temp = false;
		try {
			// If zipUploadFiles was not run or failed, zip_file is null, so this line throws. The
			// exception is caught and the method returns false.
			step=zip_file.length()/100;
			// 文件小于100字节时避免除以零
			if (step <= 0) {
				step = 1;
			}
			// A missing file gives false without starting a transfer.
			if (zip_file.exists()) {
				// ftp4j's upload blocks until the transfer ends and throws on failure, so reaching
				// the next line means the upload succeeded.
				ftpClient.upload(zip_file, listener);
				temp = true;
			}
		} catch (Exception e) {
			String s_e=e.toString();
			Log.w("ftp error",s_e);
			}
		return temp;
		}
	
	FTPDataTransferListener listener = new FTPDataTransferListener(){
        public void started() {
        } 
        // Runs during the upload on the background thread, so publishProgress is allowed here.
        // Progress is published only when the whole percent changes: with step 250, 999 bytes give
        // 3 and 1,000 bytes give 4.
        public void transferred(int length) {
			localreadbytes +=length;
			if (localreadbytes/step != process) {
				process = localreadbytes/step;
				System.out.println("文件进度:" +process+"%,"+(localreadbytes/1024)+" KB");
				publishProgress(new Integer[]{(int)process});
				}
		}  
        public void completed() {  
        }  
        public void aborted() {  
        }  
        public void failed() {  
        }  
    };  
	
	private boolean downFile(){
		return false;
	}
	
	public boolean getISTransferring() {
		return ISTransfer;
	}
	
	/**
	 * Replaces any earlier archive for this user and zips MyActivityAnswerFiles into it. If zipping
	 * fails, the error is printed and no archive is left to upload: zip_file and the result are null.
	 */
	public File zipUploadFiles(String pUserID) {
		System.out.println("Ftp=========pUserID:"+pUserID);
		// pUserID must not be null. Example: "u1" gives SDCardDIR +
		// "/data/com.talrolor.tfws/answer/u1_content_zipfile.zip".
		String _local_path = MyUtils.SDCardDIR+"/data/com.talrolor.tfws/answer" + "/"+pUserID.toString()+"_content_zipfile.zip";
		System.out.println("_local_path=========:"+_local_path);
		zip_file = new File(_local_path);
		
		if (zip_file.exists()) {
			zip_file.delete();
			}

		try {
			// A failure to create the file is only printed, and zipping is still attempted.
			zip_file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try {
			ZipUtils.zipFiles(this.MyActivityAnswerFiles, zip_file);
		} catch (IOException e) {
			e.printStackTrace();
			zip_file = null;
		}
		
		return zip_file;
	}
}

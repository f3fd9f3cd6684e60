/*
 * Uploads answer files to an FTP server with Apache Commons Net, driven by the AsyncTask
 * lifecycle. A caller sets the server fields, the listener, PassType and MyActivityAnswerFiles,
 * then calls execute. onPreExecute shows a horizontal progress dialog and builds a configured
 * FTPClient. doInBackground connects and checks the greeting reply, logs in using binary transfers
 * in passive mode, streams each file into FtpDir and then disconnects. Progress is measured
 * against the combined size of all files, and onPostExecute maps the result string to one listener
 * method.
 */
package com.talrolor.tfws.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talrolor.tfws.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;

public class MyFTPUtils extends AsyncTask<String, Integer, String>{
	
	private ProgressDialog MyPD;
	private boolean ISTransfer=false;//是否传输中
	private FTPClient ftpClient =null;
	private Context MyContext;
	
	/**
	 * Only 2 leads to an upload in doInBackground.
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
		void transferComplete(MyFTPUtils pFtpUtils);
		void loginServerFailed(MyFTPUtils pFtpUtils);
		void connectServerFailed(MyFTPUtils pFtpUtils);
	}
	
	public void setThisListener(ThisListener pListener) {
		this.MyThisListener = pListener;
	}

	public final ThisListener getThisListener() {
		return MyThisListener;
	}
	/**
	 * The listener may be null, and then onPostExecute calls nothing.
	 */
	public ThisListener MyThisListener;
	
	public MyFTPUtils(Context pContext) {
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
				// Commons Net's disconnect closes the socket without sending QUIT. An IOException
				// is ignored so the chosen result is still returned.
				ftpClient.disconnect();
			} catch (IOException e) {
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
		MyPD.setCancelable(false);

		MyPD.show();
		ftpClient = new FTPClient();
		// Sets a ten-second limit on opening the control connection, then the buffer size and
		// UTF-8 as the encoding for commands, which carry the remote file names.
		ftpClient.setConnectTimeout(10000);//连接超时为10秒
		ftpClient.setBufferSize(1024);  
		ftpClient.setControlEncoding("UTF-8");
		ISTransfer = true;
		
		}
	  
	@Override
	protected void onProgressUpdate(Integer... progress) {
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
		int reply;
		try {
			//连接FTP。设置FtpIP和port。
			if (FtpPort > 0) {
				ftpClient.connect(FtpIP, FtpPort);
			} else {
				ftpClient.connect(FtpIP);
			}
			// Commons Net's connect does not throw when the server's greeting refuses service, so
			// the reply code is checked here. Any 2xx code means ready, while a code such as 421
			// is not positive, so the client disconnects and false is returned.
			reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
			}else {
				temp = true;
				}
		} catch (IOException e) {
			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException f) {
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
			//连接至服务器，登陆。
			if (!ftpClient.login(FtpAccount, FtpPassword)) {
				ftpClient.logout();
				temp = false;
			}else {
				//设置传输协议
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);  
				// In passive mode the client opens each data connection to the server, and EPSV is
				// requested even over IPv4.
				ftpClient.enterLocalPassiveMode();
				ftpClient.setUseEPSVwithIPv4(true);//被动模式的情况下需要。
				temp = true;
				}
		} catch (FTPConnectionClosedException e) {
		} catch (IOException e) {
		}
		// Any IOException, including a closed connection, leaves the result false.
		return temp;
	}
	
	private boolean uploadFile(){
		boolean temp = false;
		try {
			// These counters are locals, so each upload starts its progress from zero.
			long allsize=0;//文件总大小，用来设置进度条，方便计算
			long step=0;//每1%进度对应的字节数
			long process=0;//当前进度百分比
			long localreadbytes = 0L;//到目前为止读取的文件大小  
			for (int a=0;a<this.MyActivityAnswerFiles.size();a++) {
				allsize = allsize+this.MyActivityAnswerFiles.get(a).length();
				}
			// Example: files of 1,000, 2,000 and 7,000 bytes give an allsize of 10,000 and a step
			// of 100. localreadbytes keeps growing across files, so the bar moves from 0 to 100
			// over the whole batch.
			step=allsize/100;
			// 文件总大小小于100字节时避免除以零
			if (step <= 0) {
				step = 1;
			}
			for (int a=0;a<this.MyActivityAnswerFiles.size();a++) {
				File myfile = this.MyActivityAnswerFiles.get(a);
				// Only the local file name is kept, and the remote path is FtpDir plus that name.
				String LocalFileName = FileUtils.getFileName(myfile.getPath());
				RandomAccessFile raf = new RandomAccessFile(myfile, "r");  
				// STOR replaces an existing remote file of the same name. A null stream makes the
				// write throw, which ends the whole batch with false.
				OutputStream out = ftpClient.storeFileStream(FtpDir+"/"+LocalFileName);  
			    byte[] bytes = new byte[1024];  
			    long beginTime = new Date().getTime();
			    int c;  
			    while ((c = raf.read(bytes)) > 0) {  
			        out.write(bytes, 0, c);  
		            localreadbytes +=c;
		            // Publishes only when the whole percent changes, so the UI gets at most one
		            // update per step bytes.
		            if (localreadbytes/step != process) {
		            	process = localreadbytes/step;
		            	publishProgress(new Integer[]{(int)process});
						}
			        long passtime = new Date().getTime();  
			        if (passtime - beginTime >= 6000) {  
			        	beginTime = passtime;  
			        }  
			    }  
			    // The data stream must be closed before completePendingCommand, which reads the
			    // server's final reply for this STOR. Without it, the next file's command would be
			    // out of step with the server's replies.
			    out.flush();  
			    raf.close();  
			    out.close();  
			    ftpClient.sendNoOp();   
			    ftpClient.completePendingCommand();  
			}
			// Reached only after every file is sent. An empty list sends nothing and also returns
			// true.
			temp = true;
		} catch (Exception e) {
			String s_e=e.toString();
			Log.w("ftp error",s_e);
			}
		return temp;
		}
	
	private boolean downFile(){
		return false;
	}
	
	/**
	 * True from onPreExecute until onPostExecute or onCancelled.
	 */
	public boolean getISTransferring() {
		return ISTransfer;
	}
	
}

/*
 * Runs one capture or pick step for the answer record held at
 * appContext.getMyAppGlobal().getMySysRec(). onCreate reads the record's answer mode, and sysRec
 * starts a code scanner, the camera, a video recorder or a media picker. onActivityResult writes
 * the outcome back and closes the screen. On success the record gets stat 0, an answer (scanned
 * text or a file name) and a file path; a cancel or failure sets stat 1 with both strings empty.
 * Picked files are resolved to a path, checked by type, and for video by size, then copied into
 * the answer folder on external storage. Images over maxfilesize are downsampled and re-encoded in
 * place.
 */
package com.talrolor.tfws.view;

import android.annotation.SuppressLint;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talrolor.tfws.R;
import com.talrolor.tfws.common.FileUtils;
import com.talrolor.tfws.common.MediaFileUtils;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.common.StringUtils;
import com.talrolor.tfws.common.UIHelper;
import com.google.zxing.client.android.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

@SuppressLint("NewApi") public class SysRecActivity extends BaseActivity{
/**
 * Request codes for startActivityForResult; onActivityResult tells the returning activity apart by
 * them. The three public ones also serve as the pAnswerMode argument of getMediaFileHandler.
 */
private static final int RC_CAPTURE_IMAGE = 1;
private static final int RC_TAKE_VIDEO = 2;
private static final int ZXING_SCAN = 3;	
public static final int RC_GET_IMAGE = 4;
public static final int RC_GET_VIDEO = 5;
public static final int RC_GET_AUDIO = 6;

private Button btn_test;
/**
 * Size limit in bytes, 1024 × 1024. checkImageSize recompresses only files longer than this, and
 * compressImage keeps lowering quality while its encoded bytes exceed it.
 */
long maxfilesize = 1048576;
/**
 * Language code read from appContext in onCreate; "en" picks the English chooser titles and
 * toasts, and any other value picks the Chinese ones.
 */
private String language;
	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     return super.onKeyDown(keyCode, event);
	}	
	@Override 

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.al_sysrec, null);
		setContentView(view);
		language = appContext.getLanguage();
		// initView must run before initListener, which attaches the click listener to the btn_test
		// that initView looks up.
		this.initView();
		this.initValue();
		this.initListener();
		// sysRec is called last so that language and btn_test are set before any external activity
		// is started. A screen recreated from saved state (rotation) has already started it, and its
		// result comes to the new screen.
		if (savedInstanceState == null) {
			this.sysRec();
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}	

	@Override 

	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		
	}
	

	@Override

	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	super.onActivityResult(requestCode, resultCode, data);
       	// The time stamp is taken when the result arrives and goes into the names of moved and
       	// copied files, as 14 digits from the yyyyMMddHHmmss pattern.
       	java.util.Date current=new java.util.Date();
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
    	String s_time = sdf.format(current);
    	String sdcarddir = Environment.getExternalStorageDirectory().toString();
    	String filepath = "";
		// The request codes are distinct, so at most one of the blocks below runs; an unknown
		// request code matches none, and the screen closes with the record unchanged.
		if (requestCode == RC_CAPTURE_IMAGE) 
		{
			if(resultCode == RESULT_OK) 
			{

				// sysRec stored the answer file name and the full output path before starting the
				// camera, and the camera wrote to that path through EXTRA_OUTPUT, so only the size
				// check is left here.
				this.checkImageSize(appContext.getMyAppGlobal().getMySysRec().getFilePath());
				appContext.getMyAppGlobal().getMySysRec().setMyStat(0);
			}
			else
			{
				// A cancelled capture clears the name and path that sysRec stored in advance.
				appContext.getMyAppGlobal().getMySysRec().setMyStat(1);
				appContext.getMyAppGlobal().getMySysRec().setAnswer("");
				appContext.getMyAppGlobal().getMySysRec().setFilePath("");
			}

		}
		System.out.println("requestCode:"+requestCode);
		if (requestCode == RC_TAKE_VIDEO) 
		{

			if(resultCode == RESULT_OK) 
			{

				// The query only logs the cursor and then closes it; the recording itself is read
				// from the fixed cache file that _createTempFile made and TestActivity received as
				// tempFile.
				Uri uriVideo = data.getData();

				System.out.println("uriVideo:"+uriVideo);
				Cursor cursor = this.getContentResolver().query(uriVideo, null, null, null, null);

				System.out.println("cursor:"+cursor);
				if (cursor != null) {
					cursor.close();
				}

				String videoPath = String.valueOf(appContext.getMyAppGlobal().SD_CachePath)+"/tfwsvideo.mp4";
				File f_video = new File(videoPath);
				// The cache file is moved, not copied, so after a successful move nothing is left
				// at videoPath.
				if(f_video.exists())
				{
					String s_ExtName = FileUtils.getFileFormat(String.valueOf(appContext.getMyAppGlobal().SD_CachePath)+"/tfwsvideo.mp4");
					// For example, a user ID of 7 and an mp4 extension from getFileFormat give
					// v_7_, then the 14-digit time, then .mp4.
					String filename = "v_"+appContext.getCurrentUser().getID()+"_"+s_time+"."+s_ExtName;
					try
					{
						filepath = String.valueOf(sdcarddir)+"/"+"/data/com.talrolor.tfws/answer"+"/";
						String targetPath = String.valueOf(filepath)+filename;
						new File(filepath).mkdirs();
						// renameTo returns false instead of throwing, so a failed move is turned
						// into an exception to reach the reset in the catch.
						if (!f_video.renameTo(new File(targetPath))) {
							throw new IOException("cannot move " + videoPath + " to " + targetPath);
						}
					}
					catch (Exception e) 
					{
						// This path returns before the finish call at the end of the method, so it
						// closes the screen itself.
						this.resetMySysRec();
						this.finish();
						return;
					}

					appContext.getMyAppGlobal().getMySysRec().setMyStat(0);
					appContext.getMyAppGlobal().getMySysRec().setAnswer(filename);
					// Here the file path is the answer folder alone and the file name is held in
					// the answer, whereas the image paths store the full file path.
					appContext.getMyAppGlobal().getMySysRec().setFilePath(filepath);
				}
				else
				{
					appContext.getMyAppGlobal().getMySysRec().setMyStat(1);
					appContext.getMyAppGlobal().getMySysRec().setAnswer("");
					appContext.getMyAppGlobal().getMySysRec().setFilePath("");
				}
			}
			else
			{
				// A cancelled or failed recording clears the record; the cache file, if one was
				// made, stays where it is.
				appContext.getMyAppGlobal().getMySysRec().setMyStat(1);
				appContext.getMyAppGlobal().getMySysRec().setAnswer("");
				appContext.getMyAppGlobal().getMySysRec().setFilePath("");
			}
		}
		if (requestCode == ZXING_SCAN) 
		{
			if(resultCode == RESULT_OK) 
			{

				// The scanner returns its text in the SCAN_RESULT extra; null or empty text counts
				// as a failure.
				String zxingresult = data.getStringExtra("SCAN_RESULT");
				if(!StringUtils.isEmptyWithNull(zxingresult))
				{
					appContext.getMyAppGlobal().getMySysRec().setMyStat(0);
					appContext.getMyAppGlobal().getMySysRec().setAnswer(zxingresult);
					appContext.getMyAppGlobal().getMySysRec().setFilePath("");

				}
				else
				{
					appContext.getMyAppGlobal().getMySysRec().setMyStat(1);
					appContext.getMyAppGlobal().getMySysRec().setAnswer("");
					appContext.getMyAppGlobal().getMySysRec().setFilePath("");
				}

			}
			else
			{
				appContext.getMyAppGlobal().getMySysRec().setMyStat(1);
				appContext.getMyAppGlobal().getMySysRec().setAnswer("");
				appContext.getMyAppGlobal().getMySysRec().setFilePath("");
			}
		}	
		if (requestCode == RC_GET_IMAGE) 
		{
			if(resultCode == RESULT_OK) 
			{
				// getMediaFileHandler sets the record on success; on any failure it resets the
				// record, shows a toast and finishes. The video and audio branches below use it
				// the same way.
				this.getMediaFileHandler(data,RC_GET_IMAGE);
			}
			else
			{
				appContext.getMyAppGlobal().getMySysRec().setMyStat(1);
				appContext.getMyAppGlobal().getMySysRec().setAnswer("");
				appContext.getMyAppGlobal().getMySysRec().setFilePath("");
			}
		}
		if (requestCode == RC_GET_VIDEO) 
		{
			if(resultCode == RESULT_OK) 
			{
				this.getMediaFileHandler(data,RC_GET_VIDEO);

			}
			else
			{
				appContext.getMyAppGlobal().getMySysRec().setMyStat(1);
				appContext.getMyAppGlobal().getMySysRec().setAnswer("");
				appContext.getMyAppGlobal().getMySysRec().setFilePath("");
			}
		}
		if (requestCode == RC_GET_AUDIO) 
		{
			if(resultCode == RESULT_OK) 
			{
				this.getMediaFileHandler(data,RC_GET_AUDIO);
			}
			else
			{
				appContext.getMyAppGlobal().getMySysRec().setMyStat(1);
				appContext.getMyAppGlobal().getMySysRec().setAnswer("");
				appContext.getMyAppGlobal().getMySysRec().setFilePath("");
			}
		}		
		// Every result, handled or not, ends the screen; the caller reads the outcome from the
		// shared record.
		this.finish();

	}



	/** 
	 * 初始化视图组件.
	 */
	private void initView()
	{
		
		// The test button is hidden, so test() only runs if something makes the button visible
		// again.
		this.btn_test = (Button)this.findViewById(R.id.btn_al_sysrec_test);
		this.btn_test.setVisibility(View.GONE);
	}
	
	private void initValue()
	{
		
	}	
	
	private void initListener()
	{
		this.btn_test.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				test();
			}
		});
	}

	private void sysRec()
	{
		// In mode 4 with the camera, this time stamp fixes the image name before the camera
		// starts.
		java.util.Date current=new java.util.Date();
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
    	String s_time = sdf.format(current);
    	String sdcarddir = Environment.getExternalStorageDirectory().toString();
    	
    	
		// Mode 100 scans a code, 5 takes video, 4 takes an image and 6 takes audio. Any other mode
		// starts no activity. Mode 6 starts none unless IFUseMediaLibrary is 1; without it the
		// screen closes with no answer.
		switch(appContext.getMyAppGlobal().getMySysRec().getAnswerMode())
		{
			case 100:
				// The scan result comes back to onActivityResult under ZXING_SCAN.
				Intent launchintent = new Intent(SysRecActivity.this,CaptureActivity.class); 
				startActivityForResult(launchintent,ZXING_SCAN);	
				
				break;												

			
			case 5:	
				
				// When IFUseMediaLibrary is 1, an existing video is picked from the media store.
				// Any other value records a new video through TestActivity into the cache file
				// from _createTempFile.
				if(appContext.getMyAppGlobal().getMySysRec().getIFUseMediaLibrary() == 1)
				{
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);		
					
					if (language.equals("en"))
					{
						startActivityForResult(Intent.createChooser(intent, "Select video"), RC_GET_VIDEO);
					}
					else
					{
						startActivityForResult(Intent.createChooser(intent, "選擇視頻"), RC_GET_VIDEO);
					}
				}
				else
				{
					Intent intent = new Intent(SysRecActivity.this, TestActivity.class);
					intent.putExtra("tempFile", this._createTempFile().getPath());
			    	startActivityForResult(intent, RC_TAKE_VIDEO);
				}

		    	break;
			
			case 4:	
				if(appContext.getMyAppGlobal().getMySysRec().getIFUseMediaLibrary() == 1)
				{

					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					if (language.equals("en"))
					{
						startActivityForResult(Intent.createChooser(intent, "Select a picture"), RC_GET_IMAGE);
					}
					else
					{
						startActivityForResult(Intent.createChooser(intent, "選擇圖片"), RC_GET_IMAGE);
					}
				}
				else
				{
					// The name and full path are stored in the record before the camera starts,
					// because the camera returns no path. onActivityResult then only checks the
					// size, or clears both on cancel.
					String filename = "i_"+appContext.getCurrentUser().getID()+"_"+s_time+".png";
					String filepath = String.valueOf(sdcarddir)+"/data/com.talrolor.tfws/answer"+"/"+filename;
					appContext.getMyAppGlobal().getMySysRec().setAnswer(filename);
					appContext.getMyAppGlobal().getMySysRec().setFilePath(filepath);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File out = new File(filepath);
					Uri uri = Uri.fromFile(out);
					// The camera writes the full image to this file Uri instead of returning a
					// thumbnail.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, RC_CAPTURE_IMAGE);															
				}


				
		    	break;
			case 6:	
				if(appContext.getMyAppGlobal().getMySysRec().getIFUseMediaLibrary() == 1)
				{
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("audio/*");
					if (language.equals("en"))
					{
						startActivityForResult(Intent.createChooser(intent, "Select Audio"), RC_GET_AUDIO);
					}
					else
					{
						startActivityForResult(Intent.createChooser(intent, "選擇音頻"), RC_GET_AUDIO);
					}
				}
				else
				{
					this.resetMySysRec();
					this.finish();
				}

		    	break;	
			
		}
	}	

	private void getMediaFileHandler (Intent pData,int pAnswerMode)
	{
		// The picker's Uri is turned into a file path by querying its DATA column, which holds the
		// file system path of a media store entry.
		Uri uri = pData.getData(); 
		Log.i("sysrecactiyity","uri:"+uri);
		Cursor cursor = null;
		String s_tf_path = "";
		File ff;
		try
		{
			if(pAnswerMode == RC_GET_IMAGE)
			{  
			    // All three modes query the same DATA column. If pAnswerMode were none of them,
			    // the cursor would stay null and the calls below would throw into the catch.
			    String[] proj = {MediaStore.Images.Media.DATA};  
			    CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);  
			    cursor = loader.loadInBackground();  			   
			}
			if(pAnswerMode == RC_GET_VIDEO)
			{  
			    String[] proj = {MediaStore.Images.Media.DATA};  
			    CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);  
			    cursor = loader.loadInBackground();  
			    Log.i("sysrecactiyity","cursor:"+cursor);
			}
			if(pAnswerMode == RC_GET_AUDIO)
			{  
			    String[] proj = {MediaStore.Images.Media.DATA};  
			    CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);  
			    cursor = loader.loadInBackground();  
			}			
			// If the cursor is null or these reads throw, the catch at the end of the try resets
			// the record and shows the retry toast.
			cursor.moveToFirst();  
 
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
			s_tf_path = cursor.getString(column_index);  
			cursor.close();
			Log.i("sysrecactiyity","s_tf_path:"+s_tf_path);
			// A null or empty path means the provider gave no file path; the record is reset and
			// the screen closes.
			if(StringUtils.isEmptyWithNull(s_tf_path))
			{
				if(StringUtils.isEmptyWithNull(s_tf_path))
				{
					this.resetMySysRec();
					if(language.equals("en"))	
					{
						UIHelper.ToastMessage(SysRecActivity.this,"Multimedia file selection failure, or the system does not support this feature. Please use the camera for video recording.");

					}
					else
					{
						UIHelper.ToastMessage(SysRecActivity.this,"選擇多媒體文件失敗，或者系統無法支持該功能，請使用相機進行攝錄。");

					}
					SysRecActivity.this.finish();
					return;
				}

			} 
		
	
		
			// Each mode accepts only its own file types, judged from the path by MyUtils or
			// MediaFileUtils, before anything is copied.
			if(pAnswerMode ==RC_GET_IMAGE)
			{
				if(!MyUtils.checkIFImageFile(s_tf_path))
				{
					this.resetMySysRec();
					if(language.equals("en"))	
					{
						UIHelper.ToastMessage(SysRecActivity.this,"Please select png, jpeg, jpg image file");

					}
					else
					{
						UIHelper.ToastMessage(SysRecActivity.this,"請選擇 png, jpeg, jpg 圖片文件");

					}
					SysRecActivity.this.finish();
					return;					

				}
			}
			if(pAnswerMode ==RC_GET_VIDEO)
			{
				if(!MyUtils.checkIFVideoFile(s_tf_path))
				{
					this.resetMySysRec();
					if(language.equals("en"))	
					{
						UIHelper.ToastMessage(SysRecActivity.this,"Please choose mp4, 3gp video files");

					}
					else
					{
						UIHelper.ToastMessage(SysRecActivity.this,"請選擇  mp4, 3gp 視頻文件");

					}
					SysRecActivity.this.finish();
					return;					

				}
			}
			if(pAnswerMode ==RC_GET_AUDIO)
			{
				if(!MediaFileUtils.isAudioFileType(s_tf_path))
				{
					this.resetMySysRec();
					if(language.equals("en"))	
					{
						UIHelper.ToastMessage(SysRecActivity.this,"Please select an audio file");

					}
					else
					{
						UIHelper.ToastMessage(SysRecActivity.this,"請選擇音頻文件");

					}
					SysRecActivity.this.finish();
					return;					

				}
			}
			ff = new File(s_tf_path);
			
			// Only videos have a size limit. FileUtils.formatFileSize with unit argument 3 gives
			// the value compared with 30, which the toast names as 30M. A getFileSize result of 0
			// skips the check.
			if(pAnswerMode ==RC_GET_VIDEO)
			{
				
				if(FileUtils.getFileSize(s_tf_path) != 0)
				{
					long file_size = FileUtils.getFileSize(s_tf_path);
					Log.i("sysrecactivity","file_size: "+file_size);
					
					Log.i("sysrecactivity","file_size_format: "+FileUtils.formatFileSize(file_size,3));
			        if(FileUtils.formatFileSize(file_size,3) > 30)
			        {
			        	this.resetMySysRec();
			        	if(language.equals("en"))	
						{
			        		UIHelper.ToastMessage(SysRecActivity.this,"The selected video cannot be larger than 30M.");

						}
						else
						{
							UIHelper.ToastMessage(SysRecActivity.this,"選擇的視頻不能大於30M。");

						}
			        	SysRecActivity.this.finish();
						return;					         	
			        } 
				}				
			}		
		}
		catch (Exception e) 
		{
			this.resetMySysRec();
			if(language.equals("en"))	
			{
				UIHelper.ToastMessage(SysRecActivity.this,"Select the multimedia file an accident, please try again.");

			}
			else
			{
				UIHelper.ToastMessage(SysRecActivity.this,"選擇多媒體文件發生意外，請重試。");

			}	
			SysRecActivity.this.finish();
			return;
		}
		// A path that passed the checks but names no existing file gives the same failure toast as
		// an empty path.
		if(ff != null)
		{
			if(ff.exists())
			{	
				
				String tf_filename = "";
				java.util.Date current=new java.util.Date();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
				String s_time = sdf.format(current);
				String sdcarddir = Environment.getExternalStorageDirectory().toString();
				File tf;
				String tf_filepath = "";
				// The copy keeps the source extension from FileUtils.getFileFormat. It gets a
				// prefix by mode (i_ for images, v_ for video, a_ for audio), then the user ID and
				// the time stamp.
				String s_ExtName = FileUtils.getFileFormat(s_tf_path);
				if(pAnswerMode == RC_GET_IMAGE)
				{
					
					tf_filename = "i_"+appContext.getCurrentUser().getID()+"_"+s_time+"."+s_ExtName;
				}
				if(pAnswerMode ==RC_GET_VIDEO)
				{
					tf_filename = "v_"+appContext.getCurrentUser().getID()+"_"+s_time+"."+s_ExtName;
				}
				if(pAnswerMode ==RC_GET_AUDIO)
				{
					tf_filename = "a_"+appContext.getCurrentUser().getID()+"_"+s_time+"."+s_ExtName;
				}
				
				// The copy goes into the same answer folder as camera images and moved videos; the
				// picked source file stays where it is.
				tf_filepath = String.valueOf(sdcarddir)+"/"+"/data/com.talrolor.tfws/answer"+"/"+tf_filename;
				tf = new File(tf_filepath);
				// If the target cannot be created, the screen stops here with the retry toast. If
				// it is created, copyfile deletes and rewrites it anyway, because rewrite is true.
				if(!tf.exists())
				{
					try 
					{
						tf.createNewFile();
					}
					catch (Exception e) 
					{
						this.resetMySysRec();
						if(language.equals("en"))	
						{
							UIHelper.ToastMessage(SysRecActivity.this,"Select the multimedia file an accident, please try again.");

						}
						else
						{
							UIHelper.ToastMessage(SysRecActivity.this,"選擇多媒體文件發生意外，請重試。");

						}
						SysRecActivity.this.finish();
						return;
					}
				}		
				try
				{
					this.copyfile(ff,tf,true);

					// Only the copy is shrunk; the picked original is left as it was.
					if(pAnswerMode == RC_GET_IMAGE)
					{
						this.checkImageSize(tf_filepath);
					}
					// The record is set only after copyfile returns without throwing; a copy error
					// goes to the catch and resets it.
					appContext.getMyAppGlobal().getMySysRec().setMyStat(0);
					appContext.getMyAppGlobal().getMySysRec().setAnswer(tf_filename);
					appContext.getMyAppGlobal().getMySysRec().setFilePath(tf_filepath);
				}
				catch (Exception e) 
				{
					this.resetMySysRec();
					if(language.equals("en"))	
					{
						UIHelper.ToastMessage(SysRecActivity.this,"Select the multimedia file an accident, please try again.");

					}
					else
					{
						UIHelper.ToastMessage(SysRecActivity.this,"選擇多媒體文件發生意外，請重試。");

					}
					SysRecActivity.this.finish();
					return; 
				}					
			}
			else
			{
				this.resetMySysRec();
				if(language.equals("en"))	
				{
					UIHelper.ToastMessage(SysRecActivity.this,"Select the multimedia file fails, or the system can not support this feature, use the camera for recording.");

				}
				else
				{
					UIHelper.ToastMessage(SysRecActivity.this,"選擇多媒體文件失敗，或者系統無法支持該功能，請使用相機進行攝錄。");

				}	
				SysRecActivity.this.finish();
				return; 
				
			}
		}
		else
		{
			this.resetMySysRec();
			if(language.equals("en"))	
			{
				UIHelper.ToastMessage(SysRecActivity.this,"Select the multimedia file fails, or the system can not support this feature, use the camera for recording.");

			}
			else
			{
				UIHelper.ToastMessage(SysRecActivity.this,"選擇多媒體文件失敗，或者系統無法支持該功能，請使用相機進行攝錄。");

			}	
			SysRecActivity.this.finish();
			return;
		}
	
		
	}
	private void resetMySysRec()
	{
		// The failure state used by the error paths: stat 1, with an empty answer and an empty
		// path.
		appContext.getMyAppGlobal().getMySysRec().setMyStat(1);
		appContext.getMyAppGlobal().getMySysRec().setAnswer("");
		appContext.getMyAppGlobal().getMySysRec().setFilePath("");
	}
	
	/**
	 * This throws without copying if the source is missing, is not a regular file or cannot be
	 * read, and throws if the copy fails. Missing parent directories of the target are created,
	 * and with rewrite set, an existing target is deleted first.
	 */
	private void copyfile(File fromFile, File toFile,Boolean rewrite ) throws IOException
	{
	      if (!fromFile.exists()) {
	    	  throw new FileNotFoundException(fromFile.getPath());
	      }
	   
	      if (!fromFile.isFile()) {
	    	  throw new FileNotFoundException(fromFile.getPath());
	      }
	      if (!fromFile.canRead()) {
	    	  throw new FileNotFoundException(fromFile.getPath());
	      }
	      if (!toFile.getParentFile().exists()) {
	    	  toFile.getParentFile().mkdirs();
	      }
	      if (toFile.exists() && rewrite) {
	    	  toFile.delete();
	      } 
	      
	      // Try-with-resources closes both streams even when a read or write throws; the catches
	      // only print the trace before rethrowing to the caller.
	      try (FileInputStream fosfrom = new FileInputStream(fromFile);
		      FileOutputStream fosto = new FileOutputStream(toFile))
	      {
		      byte bt[] = new byte[1024];
		      int c;
		      // read returns -1 at end of file, which stops the loop; only the c bytes actually
		      // read are written, so the last partial buffer is copied exactly.
		      while ((c = fosfrom.read(bt)) > 0) 
		      {
		    	  	fosto.write(bt, 0, c);
		      }	   
		      
	      }  catch (FileNotFoundException e) {     
		    	  e.printStackTrace();
		    	  throw e;
		  } catch (IOException e) {
			  e.printStackTrace();
			  throw e;
		  }
	    	 

	}
  
	// Recompresses the image in place when it is larger than maxfilesize.
	private void checkImageSize(String pLocalPath)
	{
		// Any exception in the check or re-encode is swallowed, and the answer stays recorded as
		// it is.
		try
		{
			File f = new File(pLocalPath);
	        if (f.exists()) 
	        {
	        	long fileLength =f.length(); 
	        	if(fileLength > maxfilesize)
	        	{
		            // The extension after the last dot, lowercased, picks the format: jpeg or jpg
		            // re-encode as JPEG (type 0) and png as PNG (type 1). Any other extension
		            // leaves the file unchanged, however large.
		            String s_extname = pLocalPath.substring(pLocalPath.lastIndexOf(".") + 1).toLowerCase();
		            if(s_extname.equals("jpeg") || s_extname.equals("jpg"))
		            {
		            	// getimage downsamples and recompresses the image into a bitmap, then
		            	// saveBitmap replaces the file with that bitmap at quality 100.
		            	Bitmap bm = this.getimage(pLocalPath,0);
		            	this.saveBitmap(pLocalPath,bm,0);
		            }
		            if(s_extname.equals("png"))
		            {
		            	Bitmap bm = this.getimage(pLocalPath,1);
		            	this.saveBitmap(pLocalPath,bm,1);
		            }
		            File savedFile = new File(pLocalPath);
		            if(savedFile.exists())
		            {
		            	@SuppressWarnings("unused")
		            	long fileLengthAfterCompressed =savedFile.length();  
		            }
	        	}
	        }	
		}
		catch(Exception e)
		{
			
		}
	}	
	
	/**
	 * Encodes the bitmap into memory, lowering quality until the bytes fit within maxfilesize,
	 * then decodes those bytes back into a new bitmap. pType 1 uses PNG and any other value uses
	 * JPEG.
	 */
	private Bitmap compressImage(Bitmap image,int pType) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();    
        if(pType == 1)
        {
        	image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        else
        {    
        	image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        // On each pass the bitmap is encoded at options and then options drops by 10, so the
        // qualities tried are 100, 100, 90, 80 and so on down to 0. PNG ignores the quality, so a
        // PNG still larger than maxfilesize stops after quality 0 at its downsampled size.
        int options = 100;    
        while ( baos.toByteArray().length> maxfilesize && options >= 0) {  
             baos.reset();
             if(pType==1)
             {
            	 image.compress(Bitmap.CompressFormat.PNG, options, baos);
             }
             else
             {
            	 image.compress(Bitmap.CompressFormat.JPEG, options, baos);
             }
             options -= 10;  
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
        return BitmapFactory.decodeStream(isBm, null, null);  
	}  
  
	/**
	 * Decodes the file scaled down to about 480 wide for landscape or 800 tall for portrait, then
	 * hands the result to compressImage.
	 */
	private Bitmap getimage(String srcPath,int pType) {  
        BitmapFactory.Options newOpts = new BitmapFactory.Options();    
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without building a
        // bitmap; the flag is then cleared so the second decode returns pixels.
        newOpts.inJustDecodeBounds = true;    
        BitmapFactory.decodeFile(srcPath,newOpts);
        newOpts.inJustDecodeBounds = false;  
        int w = newOpts.outWidth;  
        int h = newOpts.outHeight;  

        float hh = 800f;
        float ww = 480f;
       
        int be = 1;
      
        // A 1920 × 1080 image gives be = 1920 / 480 = 4, and a 1080 × 1920 image gives 1920 / 800
        // = 2. A square 1000 × 1000 image uses the width rule, 1000 / 480 = 2. Smaller images give
        // 0 or stay at 1, and 0 is raised to 1, which keeps full size.
        if (w > h && w > ww) 
        {    
            be = (int) (newOpts.outWidth / ww);    
        } 
        else if (w < h && h > hh) 
        {    
            be = (int) (newOpts.outHeight / hh);    
        } 
        else if (w == h)
        {
        	be = (int) (newOpts.outWidth / ww); 
        }
        if (be <= 0)  be = 1;    
        newOpts.inSampleSize = be;    
    
        Bitmap bitmap1 =BitmapFactory.decodeFile(srcPath, newOpts);     
        
        return  compressImage(bitmap1,pType);
	}  
	
    private Bitmap comp(Bitmap image,int pType) {    
      
        ByteArrayOutputStream baos = new ByteArrayOutputStream();    
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);    
        if( baos.toByteArray().length> maxfilesize) {  
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);  
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
        BitmapFactory.Options newOpts = new BitmapFactory.Options();    
        newOpts.inJustDecodeBounds = true;    
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;  
        int w = newOpts.outWidth;  
        int h = newOpts.outHeight;  

        float hh = 800f;
        float ww = 480f;
      
        int be = 1;
       
        if (w > h && w > ww) 
        {    
            be = (int) (newOpts.outWidth / ww);    
        } 
        else if (w < h && h > hh) 
        {    
            be = (int) (newOpts.outHeight / hh);    
        }
       
        if (be <= 0)  be = 1;    
        newOpts.inSampleSize = be;    
    
        isBm = new ByteArrayInputStream(baos.toByteArray());    
        Bitmap bitmap1 =BitmapFactory.decodeStream(isBm, null, newOpts);    
        
        return compressImage(bitmap1,pType); 
    }  	
    
    /**
     * Deletes any existing file and writes the bitmap there at quality 100, as PNG when pType is 1
     * and JPEG otherwise. Write errors are printed and not rethrown.
     */
    public void saveBitmap(String pLocalFilePath,Bitmap pBitmap,int pType)
    {
	    File f = new File(pLocalFilePath);
		if(f.exists())
		{
			f.delete();
		}	
		try {
			FileOutputStream out = new FileOutputStream(f);
			if(pType==1)
			{
				pBitmap.compress(Bitmap.CompressFormat.PNG , 100, out);
			}
			else
			{
				pBitmap.compress(Bitmap.CompressFormat.JPEG , 100, out);
			}			
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	          	
    }
    
  /**
   * Makes sure the cache folder exists and creates the empty tfwsvideo.mp4 file that TestActivity
   * gets as tempFile and onActivityResult later moves. On any exception it shows the exception
   * text in a toast and returns null.
   */
  private File _createTempFile() {

    	File file;
    	try{

    		File cacheDir = new File(appContext.getMyAppGlobal().SD_CachePath);
    		if(!cacheDir.exists() || !cacheDir.isDirectory()){
    			
    			cacheDir.mkdirs();
    		}
    		
			String videoPath = String.valueOf(appContext.getMyAppGlobal().SD_CachePath)+"/tfwsvideo.mp4";
			file = new File(videoPath);
			// createNewFile does nothing and returns false if the file is already there, so a
			// leftover file at this path is reused.
			file.createNewFile();
    	
    	}catch (Exception e) {
			
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			file = null;
		}

		return file;
    }	

   
  
    /**
     * Runs from the hidden test button and only closes the screen, leaving the record as it was.
     */
    @SuppressLint("ShowToast")
	private void test()
    {
    	this.finish();
    }

	public void closeMySelf() {
		
	}

}

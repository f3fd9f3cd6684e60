/*
 * Shows one media answer inside a question, as a photo (mode 4), video (mode 5) or audio (mode 6),
 * with buttons to pick the mode, capture or choose a file, view or play it, and delete it. State
 * shared with the rest of the app goes through the AppGlobal reached from AppContext. Its
 * MyAudioISRec and MyAudioISPlay flags block conflicting actions across views, and its SysRec
 * record carries mode, file name and path to the capture screen and back into handleSysRec. Audio
 * is recorded here with RecMicToMp3, whose timeout arrives through MyHandler and ends in arStop.
 * Answer holds only a file name, resolved under the external storage answer folder each time it is
 * used.
 */
package com.talrolor.tfws.view.cv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.common.FileUtils;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.common.StringUtils;
import com.talrolor.tfws.common.UIHelper;
import com.talrolor.tfws.model.AppGlobal;
import com.talrolor.tfws.model.MediaAnswerMode;
import com.talrolor.tfws.view.BaseActivity;
import com.talrolor.tfws.view.PlayingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventListener;

/**
 * onInfo ends a running recording through arStop when a MediaRecorder reports that its maximum
 * duration was reached.
 */
public class MediaView  extends LinearLayout implements MediaRecorder.OnInfoListener {
	/**
	 * At most one listener is held. It may be null, and each call site checks for null before
	 * calling resetAnswerMode.
	 */
	public ThisListener MyThisListener;//监听
    private static final String TAG = "MediaView";	
	private AppContext myac;
	private String language;	
    private ImageView iv_image;	
	/**
	 * These five labels are filled once in InitView from either the _en or the default string
	 * resources, depending on language.
	 */
	private String s_file_null="";
	private String s_photo="";
	private String s_video="";
	private String s_audio="";
	private String s_playing="";	
	private TextView tv_imageinfo;
	/**
	 * Rebuilt by PW_InitAnswerMode every time the selector is opened, so it holds only the most
	 * recent popup.
	 */
	private PopupWindow pw_answermode;//PopupWindow	
	private Button btn_answermode;
	private Button btn_operation;
	private Button btn_view;	
	private Button btn_delete;		
	/**
	 * The hosting activity, cast from the context. Popups, the image viewer, the video player and
	 * the capture screen are all opened through it.
	 */
	private PlayingActivity pa;
	private TextView arc_timeinfo;
	/**
	 * Counts up the elapsed recording time: 61 s in 1 s steps, shown as mm:ss in arc_timeinfo. It
	 * is started by arStart and cancelled by arStop or on failure.
	 */
	private CountDownTimer arc_timer;
	private SimpleDateFormat format_time;
	/**
	 * Created anew on each arPlay and null until the first playback. Every cancel call checks for
	 * null first.
	 */
	private CountDownTimer play_timer;	
    private MediaPlayer mp_myplayer;//播放语音	
    /**
     * Null until the first recording. Each arStart replaces it with a new recorder writing to the
     * path stored in SysRec.
     */
    private RecMicToMp3 mRecMicToMp3 = null;//Phone录音Mp3	
	/**
	 * Compared with AnswerMode and Answer in btnDeleteClick and checkAnswerAndSelect. deleteAnswer
	 * also removes the file named by Org_Answer.
	 */
	private int Org_AnswerMode=0;//修改前的答案模式
	private String Org_Answer="";//修改前的答案文件名称
	
	/**
	 * Optional owner. After answers change, it is asked to recount video answers, and every use
	 * checks for null.
	 */
	private SubjectView MyParent=null;	
	/**
	 * File name only, never a full path. An empty or null value means no answer.
	 */
	private String Answer="";//答案文件名
	/**
	 * Compared with SysRec's AudioRecIndex to tell whether the running recording belongs to this
	 * view or to another one.
	 */
	private int OrderIndex=0;
	/**
	 * 4 photo, 5 video, 6 audio. Other values leave the labels and icons unchanged in the switches
	 * below.
	 */
	private int AnswerMode=4;
	/**
	 * Set to 1 when this view opens the capture or pick screen, and reset to 0 in handleSysRec. It
	 * is read from outside through getIamRec.
	 */
	private int IamRec=0;
		
	public SubjectView getMyParent() {
		return MyParent;
	}

	public void setMyParent(SubjectView myParent) {
		MyParent = myParent;
	}

	public String getAnswer() {
		return Answer;
	}
	
	public void setAnswer(String answer) {
		Answer = answer;
	}
	
	public int getOrderIndex() {
		return OrderIndex;
	}
	
	public void setOrderIndex(int orderIndex) {
		OrderIndex = orderIndex;
	}
	
	public int getAnswerMode() {
		return AnswerMode;
	}
	
	public void setAnswerMode(int answerMode) {
		AnswerMode = answerMode;
	}
	
	public int getIamRec() {
		return IamRec;
	}
	
	public void setIamRec(int iamRec) {
		IamRec = iamRec;
	}
	
	/**
	 * Replaces any listener set earlier.
	 */
	public void setThisListener(ThisListener pListener){
		this.MyThisListener = pListener;
	}
	
	public final ThisListener getThisListener(){
		return this.MyThisListener;
	}
	
	// 自定义监听接口
	public static interface ThisListener extends EventListener{
		/**
		 * Called just before a confirmed discard or mode switch removes the current answer.
		 */
		void resetAnswerMode(MediaView pMediaView);		
	}

	/**
	 * The layout must be inflated before InitView looks up its children, and InitView must run
	 * before InitValue attaches click handlers to those children.
	 */
	public MediaView(Context context) {
		super(context);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li =	(LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_mediaview, this, true);
		InitView();
		InitValue();
		InitListener();
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	    String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li =	(LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_mediaview, this, true);
		InitView();
		InitValue();
		InitListener();	
	}

    //初始化界面
    private void InitView(){
    	// The context must be a BaseActivity that is also a PlayingActivity, or these casts throw.
    	// The language is read once here, so later changes are not picked up by this view.
    	language=((BaseActivity) getContext()).appContext.getLanguage();
    	myac=((BaseActivity) getContext()).appContext;
    	pa=(PlayingActivity)getContext();
		btn_answermode=(Button)findViewById(R.id.btn_vl_mediaview_answermode);
		iv_image=(ImageView)findViewById(R.id.iv_vl_mediaview_image);
		tv_imageinfo=(TextView)findViewById(R.id.tv_vl_mediaview_imageinfo);
		arc_timeinfo=(TextView)findViewById(R.id.tv_vl_arc_time);    		
		btn_operation=(Button)findViewById(R.id.btn_vl_mediaview_operation);
		btn_view=(Button)findViewById(R.id.btn_vl_mediaview_view);	
		btn_delete=(Button)findViewById(R.id.btn_vl_mediaview_delete);			
        // Only the exact value "en" selects the English resources. Any other language uses the
        // default set.
        if (language.equals("en")) {
			s_file_null=getContext().getString(R.string.T_File_Null_en);
			s_photo=getContext().getString(R.string.T_Photo_en);
			s_video=getContext().getString(R.string.T_Video_en);	
			s_audio=getContext().getString(R.string.T_Audio_en);	
			s_playing=getContext().getString(R.string.T_Playing_en);		
			tv_imageinfo.setText(R.string.T_File_Null_en);		
			btn_operation.setBackgroundResource(R.drawable.sl_btn_photo_en);
			btn_view.setBackgroundResource(R.drawable.sl_btn_videoplay_en);
			btn_delete.setBackgroundResource(R.drawable.sl_btn_videodelete_en);			
		}else{
			s_file_null=getContext().getString(R.string.T_File_Null);
			s_photo=getContext().getString(R.string.T_Photo);
			s_video=getContext().getString(R.string.T_Video);	
			s_audio=getContext().getString(R.string.T_Audio);
			s_playing=getContext().getString(R.string.T_Playing);							
			tv_imageinfo.setText(R.string.T_File_Null);
			btn_operation.setBackgroundResource(R.drawable.sl_btn_photo);
			btn_view.setBackgroundResource(R.drawable.sl_btn_videoplay);
			btn_delete.setBackgroundResource(R.drawable.sl_btn_videodelete);			
		}
        mp_myplayer = new MediaPlayer();
        // When playback ends on its own, the global play flag is cleared and the buttons return to
        // their idle look.
        mp_myplayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				myac.getMyAppGlobal().setMyAudioISPlay(0);
				arUpdateButton();				
			}
		});		
        // Formats a millisecond count as minutes and seconds. For example, 3000 gives "00:03".
        format_time = new SimpleDateFormat("mm:ss");
        arc_timer =new CountDownTimer(61000, 1000) {					
	        public void onTick(long millisUntilFinished) { //回调函数，会多次调用    
	        	// millisUntilFinished counts down from 61000, so the difference is the elapsed
	        	// time. For example, 45000 left gives 16000, shown as "00:16".
	        	long timeNum = 61000 - millisUntilFinished;
				String newTypeDate = format_time.format(timeNum);
		        arc_timeinfo.setText(newTypeDate);
	        }					
	        // Nothing happens at 61 s. The recording itself is limited to 60 s by RecMicToMp3 and
	        // stopped through MyHandler.
	        public void onFinish() { //回调函数，时间到了
	        }
        }; 			
    }

	//初始化数据
    private void InitValue(){	
		// Each click handler only forwards to a private method. Delete passes false, so its
		// confirmation uses the plain delete message.
		btn_answermode.setOnClickListener(new OnClickListener(){
			@SuppressLint("NewApi")
			public void onClick(View v) {
				btnAnswerModeClick(v);
			}				
        });	
		iv_image.setOnClickListener(new OnClickListener(){
			@SuppressLint("NewApi")
			public void onClick(View v) {
				imgvFileClick(v);
			}				
        });		
		btn_operation.setOnClickListener(new OnClickListener(){
			@SuppressLint("NewApi")
			public void onClick(View v) {
				btnOperationClick(v);
			}				
        });	
		btn_view.setOnClickListener(new OnClickListener(){
			@SuppressLint("NewApi")
			public void onClick(View v) {
				btnViewClick(v);
			}				
        });		
		btn_delete.setOnClickListener(new OnClickListener(){
			@SuppressLint("NewApi")
			public void onClick(View v) {
				btnDeleteClick(v,false);
			}				
        });	       
    }
	
	//初始化监听
	private void InitListener(){		
	};	
	
	//答案类型下拉按钮
	@SuppressLint("NewApi")
	private void btnAnswerModeClick(View v){
    	// While any view is recording audio, the mode selector is refused with a toast.
    	if (myac.getMyAppGlobal().getMyAudioISRec()==1){//证明现在有录音在进行
    		if (language.equals("en")) {
    			UIHelper.ToastMessage(getContext(), R.string.T_Alert_Message_AudioRecording_en);	
    		}else{
    			UIHelper.ToastMessage(getContext(), R.string.T_Alert_Message_AudioRecording);	
    		}
    	}else{
    		// The selector opens only when the current subject's answer mode is 7. For other
    		// values, the tap does nothing.
    		if (myac.getMyAppGlobal().getMySubject().getAnswerMode()==7){
    			// PW_GetAnswerMode builds pw_answermode first, so it is non-null when
    			// showAsDropDown runs.
    			PW_GetAnswerMode();
    			pw_answermode.showAsDropDown(v,0,0);
    		}
    	}		
	}
	
	//点击图片查看
    @SuppressLint("NewApi")
	private void imgvFileClick(View v){
    	// Tapping the image opens the file only in photo mode. Video and audio are opened through
    	// the view button.
    	if (AnswerMode==4){//图片,直接查看
    		btnViewClick(v);
    	}
	}
        
    //对图片选择，拍照，音频录制
    @SuppressLint("NewApi")
	private void btnOperationClick(View v){
    	System.out.println("btnOperationClick:"+this.Answer);      	
    	// When an answer already exists, the operation button acts as delete with pIFPreHas true,
    	// so the confirmation warns that an answer is already present.
    	if (!StringUtils.isEmptyWithNull(this.Answer)) {
    		btnDeleteClick(null,true);
    	}
    	else{	
        	// A recording owned by another view (AudioRecIndex differs from OrderIndex) blocks
        	// this view. A recording owned by this view falls through to the branch below that
        	// stops it.
        	if (myac.getMyAppGlobal().getMyAudioISRec()==1 && myac.getMyAppGlobal().getMySysRec().getAudioRecIndex()!=this.OrderIndex){//证明现在有录音在进行
        		if (language.equals("en")) {
        			UIHelper.ToastMessage(getContext(), R.string.T_Alert_Message_AudioRecording_en);	
        		}else{
        			UIHelper.ToastMessage(getContext(), R.string.T_Alert_Message_AudioRecording);	
        		}
        	}else if (AnswerMode==6 && myac.getMyAppGlobal().getMyAudioISRec()==1){//Audio录制结束
        		if (myac.getMyAppGlobal().getMySysRec().getAudioRecIndex()==this.OrderIndex){
        			arStop();
        		}
        	}else{	    	        		    		
	        	if (AnswerMode==5){//视频，必须要小于5个
	        		// The limit check adds the stored video answers for this user, activity and
	        		// subject to the in-session count kept in AppGlobal. For example, with a limit
	        		// of 5, 3 stored plus 2 counted gives 5, so the toast shows and the method
	        		// returns. The check is skipped when the subject itself is mode 5.
	        		int i_videocount=DBHelperUtils.getFulfilSubjectVideoNum(AppContext.DB_HELPER,myac.getCurrentUser(),myac.getMyAppGlobal().getMyActivity().getID(),myac.getMyAppGlobal().getMySubject().getID());
	        		if (myac.getMyAppGlobal().getMySubject().getAnswerMode()!=5 && i_videocount+myac.getMyAppGlobal().getMySubjectVideoAnswerCount()>=AppGlobal.TFWS_Config_MaxVideoNum){
	        			String s_maxvideonum=String.valueOf(AppGlobal.TFWS_Config_MaxVideoNum);
			    		if (language.equals("en")) {
			    			UIHelper.ToastMessage(getContext(), "You can make  "+s_maxvideonum+" maximum of video answers this event has  "+s_maxvideonum+" video answer");		
			    		}else{
			    			UIHelper.ToastMessage(getContext(), "最多只可以使用  "+s_maxvideonum+" 個視頻答案, 本活動已經包含  "+s_maxvideonum+" 個視頻答案");			    			
			    		}
			    		return;
	        		}	        		
	        	}		    	    		    	    
	    		String title="";
	    		if (language.equals("en")) {
	    			title="Get Multimedia";	
	    		}else{
	    			title="獲取多媒體";
	    		}
	    		String content="";
	    		String selftake="";
	        	// For a mode other than 4, 5 or 6, both item labels stay empty strings.
	        	if (AnswerMode==4){//图片
	        		if (language.equals("en")) {
		    			content="Select a picture";
		    			selftake="Use camera video";	
		    		}else{
		    			content="選擇圖片";
		    			selftake="使用相機攝錄";
		    		}	        	
	        	}
	        	if (AnswerMode==5){//视频
	        		if (language.equals("en")) {
		    			content="Select video";
		    			selftake="Use camera video";	
		    		}else{
		    			content="選擇視頻";
		    			selftake="使用相機攝錄";
		    		}	        		        		
	        	}
	        	if (AnswerMode==6){//录音
	        		if (language.equals("en")) {
		    			content="Select Recordings";
		    			selftake="Record audio on their own";	
		    		}else{
		    			content="選擇錄音";
		    			selftake="自行錄製音頻";
		    		}		        		        		        		
	        	}
	    		// Item 0 is always the library pick. Item 1 is in-place recording for audio, or
	    		// the camera screen for photo and video.
	    		final CharSequence[] items = {content,selftake};	    		
	    		AlertDialog imageDialog = new AlertDialog.Builder(getContext()).setTitle(title).setIcon(android.R.drawable.btn_star)
            	.setItems(items, new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int item) {
            		// Both choices hand off through SysRec. Only audio recording finishes inside
            		// this view; the others return through handleSysRec.
            		if (item==0){ 
            			startImageVideoPick();
            		} else if(item==1){        			            		     		
            			if (AnswerMode==6){
            				startRecord();
            			}else{
            				startActionCamera();	
            			}            			
            		}
	        	}
        	}).create();		
        	imageDialog.show();         	}
    	}
	}
    
    //查看或播放答案文件
    @SuppressLint("NewApi")
	private void btnViewClick(View v){
    		// Nothing happens when there is no answer or the file is no longer on external
    		// storage.
    		if (!StringUtils.isEmptyWithNull(this.Answer)) {    			
    			String sdcarddir = Environment.getExternalStorageDirectory().toString();            		
    			// Answer holds only a file name. Files live under external storage at
    			// /data/com.talrolor.tfws/answer/.
    			String filepath=sdcarddir+"/data/com.talrolor.tfws/answer"+"/"+this.Answer;            		            		
    			File myfile=new File(filepath);
    			if ((myfile!=null)&&(myfile.exists())){    			    				
	    			if (AnswerMode==4){//Photo
	    				// The photo opens in the activity's image popup, anchored to the playing
	    				// layout.
	    				pa.showMyImagePW(pa.findViewById(R.id.rl_al_playing),filepath);            				
	        		}
    				if (AnswerMode==5){//Video
    					// The video player screen reads the mode and the full path from
    					// MyMediaAnswer, so both are set before it is opened.
    					myac.getMyAppGlobal().getMySysRec().setMediaRec(1);
    					myac.getMyAppGlobal().getMyMediaAnswer().setAnswerMode(this.AnswerMode);
    					myac.getMyAppGlobal().getMyMediaAnswer().setFilePath(filepath);    					
    					UIHelper.showVideoPlayer(pa);    					
	        		}	    
    				if (AnswerMode==6){//Audio   
    					// The view button toggles audio. If this player is playing, it is stopped,
    					// reset and its timer hidden. Otherwise, playback starts only if no
    					// playback is flagged anywhere in the app.
    					if (mp_myplayer.isPlaying()){
    						mp_myplayer.stop();
    						mp_myplayer.reset();	
    						myac.getMyAppGlobal().setMyAudioISPlay(0); 
    						updateUI();
    						updateMediaCover();
    						if (play_timer != null){
	    					    play_timer.cancel();
    						}
	    					arc_timeinfo.setVisibility(View.GONE);    					    											
    					}else if (myac.getMyAppGlobal().getMyAudioISPlay()!=1){
							arPlay();					
						}
	        		}		                    		
    			}
    		}	    		
    }
     
    //删除文件
    @SuppressLint("NewApi")
	private void btnDeleteClick(View v,boolean pIFPreHas){        	
    	// During audio playback, the recorder and player are both stopped, and the play flag is
    	// cleared before any deletion is attempted.
    	if (AnswerMode==6 && myac.getMyAppGlobal().getMyAudioISPlay()==1){
    		if (mRecMicToMp3 != null)
    			mRecMicToMp3.stop();	        				
    		if (mp_myplayer != null){	    			
    			if (mp_myplayer.isPlaying()){
    				mp_myplayer.stop();	        					
    			}
    		}
    		myac.getMyAppGlobal().setMyAudioISPlay(0);
    		arUpdateButton();	        			
    	}
    	// While this audio view is recording, the whole delete path is skipped.
    	if (!(this.AnswerMode==6 && myac.getMyAppGlobal().getMyAudioISRec()==1)){
    		
    		System.out.println("btnDeleteClick_Answer:"+this.Answer);
    		System.out.println("btnDeleteClick_Org_Answer:"+this.Org_Answer);    		
    		if (!StringUtils.isEmptyWithNull(this.Answer)) {
    			// iforganswer ends up true only when Org_Answer is non-empty and differs from
    			// Answer. For example, Org_Answer "a.jpg" and Answer "b.jpg" give true: the name
    			// is cleared below without a dialog and without deleting the file. An empty or
    			// equal Org_Answer gives false, which leads to the confirmation.
    			boolean iforganswer=true;
    			if (!StringUtils.isEmptyWithNull(this.Org_Answer)) {
    				if (this.Org_Answer.equals(this.Answer)){
    					iforganswer=false;
    				}
    			}else{
    				iforganswer=false;
    			}	    	    		
	    		if (!iforganswer){
		    		String title="";
		    		if (language.equals("en")) {
		    			title=getContext().getResources().getString(R.string.T_Tip_en);	
		    		}else{
		    			title=getContext().getResources().getString(R.string.T_Tip);	
		    		}
		    		String messagecontent="";
		    		// pIFPreHas is true only when delete is reached from the operation button on
		    		// an existing answer.
		    		if (pIFPreHas){
		    			if (language.equals("en")) {
		    				messagecontent=getContext().getResources().getString(R.string.T_Alert_Message_PreHasDeleteConfirm_en);	
		    			}else{
		    				messagecontent=getContext().getResources().getString(R.string.T_Alert_Message_PreHasDeleteConfirm);	
		    			}
		    		}else{
		    			if (language.equals("en")) {
		    				messagecontent=getContext().getResources().getString(R.string.T_Alert_Message_DeleteConfirm_en);
		    			}else{
		    				messagecontent=getContext().getResources().getString(R.string.T_Alert_Message_DeleteConfirm);
		    			}			    			
		    		}
		    		String btnconfirmStr="";
		    		String btnCancel="";
		    		if (language.equals("en")) {
		    			btnconfirmStr=getContext().getResources().getString(R.string.T_OK_en);	
		    			btnCancel=getContext().getResources().getString(R.string.T_Cancel_en);
		    		}else{
		    			btnconfirmStr=getContext().getResources().getString(R.string.T_OK);	
		    			btnCancel=getContext().getResources().getString(R.string.T_Cancel);			    			
		    		}
		    		// Any exception while building or showing the dialog is printed and swallowed,
		    		// leaving the answer unchanged.
		    		try{		
		   	            new AlertDialog.Builder(getContext()).setTitle(title).setMessage(messagecontent)
		       	        .setPositiveButton(btnconfirmStr, new DialogInterface.OnClickListener() {
		       	        @SuppressLint("NewApi")
		       				@Override
		       				public void onClick(DialogInterface dialog, int which) {
		       	        	// The listener is told first. Then the file is deleted and the fields
		       	        	// cleared, and then the parent recounts video answers.
		       	        	if (MyThisListener != null) {
		       	        		MyThisListener.resetAnswerMode(MediaView.this); //回调接口
		       	        	}
		       	        	btnDeleteClickConfirm();
		       	        	if (getMyParent()!=null){
		       	        		getMyParent().calculateCurrentSubjectVideoCount();
		       	        	}
		       				}
		       			}).setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
		       				@Override
		       				public void onClick(DialogInterface dialog, int which) {
		       				}
		       			}).show();
		   	        }catch (Exception e){
		   	    		e.printStackTrace();
		   	        }
    		    }else{
    		    	// Only the in-memory name and the cover are cleared here. The file on disk is
    		    	// left in place.
    		    	this.Answer="";
    				iv_image.setBackgroundResource(R.drawable.bg_media);
    				iv_image.setImageBitmap(null);
    				tv_imageinfo.setText(s_file_null);
    				if (getMyParent()!=null){
    					getMyParent().calculateCurrentSubjectVideoCount();
    				}
    		    }
    		}										
    	}		
    }
    
    /**
     * Shown after a recording hits its 60 s limit. OK keeps the file that arStop already stored in
     * Answer, while Cancel discards it just like a confirmed delete.
     */
    private void recordTimeout(){
		String title="";
		if (language.equals("en")) {
			title=getContext().getResources().getString(R.string.T_Tip_en);	
		}else{
			title=getContext().getResources().getString(R.string.T_Tip);	
		}
		String messagecontent="";
		if (language.equals("en")) {
			messagecontent=getContext().getResources().getString(R.string.T_Alert_Message_RecordTimeout_en);
		}else{
			messagecontent=getContext().getResources().getString(R.string.T_Alert_Message_RecordTimeout);
		}
		String btnconfirmStr="";
		String btnCancel="";
		if (language.equals("en")) {
			btnconfirmStr=getContext().getResources().getString(R.string.T_OK_en);	
			btnCancel=getContext().getResources().getString(R.string.T_Cancel_en);
		}else{
			btnconfirmStr=getContext().getResources().getString(R.string.T_OK);	
			btnCancel=getContext().getResources().getString(R.string.T_Cancel);			    			
		}
		try{		
   	            new AlertDialog.Builder(getContext()).setTitle(title).setMessage(messagecontent)
       	        .setPositiveButton(btnconfirmStr, new DialogInterface.OnClickListener() {
       	        @SuppressLint("NewApi")
       				@Override
       				public void onClick(DialogInterface dialog, int which) {       	        	
       				}
       			}).setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
       				@SuppressLint("NewApi")
       				@Override
       				public void onClick(DialogInterface dialog, int which) {
       		        	if (MyThisListener != null) {
       		        		MyThisListener.resetAnswerMode(MediaView.this); //回调接口
       		        	}
       		        	btnDeleteClickConfirm();
       		        	if (getMyParent()!=null){
       		        		getMyParent().calculateCurrentSubjectVideoCount();
       		        	}
       				}       				
       			}).show();
   	        }catch (Exception e){
   	    		e.printStackTrace();
   	        }
    }
	
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// Other info codes are ignored.
		switch (what) {
       	case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
       		arStop();
       	    break;		
		}		
	}
    
    //加载缩略图
    private void loadFileImage(String pFilePath) {
		// Reads a bitmap from the full path and shows it as the image content over the background.
		Bitmap bp=MyUtils.getLocalBitmap(pFilePath);
		iv_image.setImageBitmap(bp);
    }
           
    //开始录制
    private void startRecord(){	
    	//保存文件
    	Date current=new Date();    	//取得当前时间
        // The name is "a_", the user ID, "_", a 14-digit local timestamp and ".mp3". For example,
        // user 12 gives "a_12_" plus the timestamp plus ".mp3". Two recordings by one user in the
        // same second get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String s_time=sdf.format(current);        		
		String sdcarddir = Environment.getExternalStorageDirectory().toString();            		
		String filename="a_"+myac.getCurrentUser().getID()+"_"+s_time+".mp3";             		
		String filepath=sdcarddir+"/data/com.talrolor.tfws/answer"+"/"+filename;            		   
		//记录录音
    	myac.getMyAppGlobal().getMySysRec().setAnswerMode(this.AnswerMode);
    	myac.getMyAppGlobal().getMySysRec().setAnswer(filename);
    	myac.getMyAppGlobal().getMySysRec().setFilePath(filepath);
    	myac.getMyAppGlobal().getMySysRec().setAudioRecIndex(this.OrderIndex);    	    	    	
    	//开始录音
    	arStart();    	
    }
    
    //从媒体库选择图片,视频,录音
    private void startImageVideoPick(){
    	// Sends the capture screen to the media library (IFUseMediaLibrary 1) with an empty answer
    	// and path. The chosen file comes back through SysRec into handleSysRec.
    	this.IamRec=1;
     	myac.getMyAppGlobal().getMySysRec().setMediaRec(1);
    	myac.getMyAppGlobal().getMySysRec().setAnswerMode(this.AnswerMode);
    	myac.getMyAppGlobal().getMySysRec().setAnswer("");
    	myac.getMyAppGlobal().getMySysRec().setFilePath("");
    	myac.getMyAppGlobal().getMySysRec().setIFUseMediaLibrary(1);
    	UIHelper.showSysRec(pa);    	
    }
    
    //图片,视频
    private void startActionCamera(){
    	// Same hand-off as the library pick, but IFUseMediaLibrary 0 asks the capture screen to
    	// use the camera.
    	IamRec=1;
    	myac.getMyAppGlobal().getMySysRec().setMediaRec(1);
    	myac.getMyAppGlobal().getMySysRec().setAnswerMode(this.AnswerMode);
    	myac.getMyAppGlobal().getMySysRec().setAnswer("");
    	myac.getMyAppGlobal().getMySysRec().setFilePath("");
    	myac.getMyAppGlobal().getMySysRec().setIFUseMediaLibrary(0);
    	UIHelper.showSysRec(pa);    	
    }

    //开始录音
    private void arStart(){
    	// Only IllegalStateException is caught and turned into the failure path below. Other
    	// exceptions leave this method.
    	boolean ifrecording=true;
    	try {	        		   					
			//开始录音(60秒)
			mRecMicToMp3 = new RecMicToMp3(myac.getMyAppGlobal().getMySysRec().getFilePath(), 8000,60000L);
			mRecMicToMp3.setHandle(MyHandler);
			arc_timer.start();
			arc_timeinfo.setVisibility(View.VISIBLE); 
			mRecMicToMp3.start();
			// The global flag is raised only after start returns, and it is what makes other views
			// refuse mode changes and recordings.
			myac.getMyAppGlobal().setMyAudioISRec(1);		
			//修改按钮文字
			if (language.equals("en")) {
				btn_operation.setBackgroundResource(R.drawable.sl_btn_videostop_en);		
				iv_image.setBackgroundResource(R.drawable.bg_audio_recording_en);								
			}else{				
				btn_operation.setBackgroundResource(R.drawable.sl_btn_videostop);				
				iv_image.setBackgroundResource(R.drawable.bg_audio_recording);				
			}
			tv_imageinfo.setText("");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		    ifrecording=false;	
		} 		
		// On failure the flag is cleared so that other views and the mode button are not left
		// blocked, and the elapsed time is stopped and hidden.
		if (!ifrecording){
			myac.getMyAppGlobal().setMyAudioISRec(0);			
			arc_timer.cancel();
			arc_timeinfo.setVisibility(View.GONE);
			if (language.equals("en")) {
				UIHelper.ToastMessage(getContext(), getResources().getString(R.string.T_Alert_Message_AudioRecFailed_en));		
			}else{
				UIHelper.ToastMessage(getContext(), getResources().getString(R.string.T_Alert_Message_AudioRecFailed));				
			}
			iv_image.setBackgroundResource(R.drawable.bg_media); 
			tv_imageinfo.setText(s_file_null);
		}    	
    }
    
    //录音结束
    private void arStop(){
    	// The recorder and elapsed timer are stopped only when the recording flag is set.
    	if (myac.getMyAppGlobal().getMyAudioISRec()==1){//结束录制
    		if (mRecMicToMp3 != null){
    			mRecMicToMp3.stop();  
    			arc_timer.cancel();
    			arc_timeinfo.setVisibility(View.GONE); 
        	}
    		myac.getMyAppGlobal().setMyAudioISRec(0); 
    	}    	 
		// Answer is copied from SysRec even when no recording was running, so this view takes
		// whatever name SysRec holds at that moment.
		Answer=myac.getMyAppGlobal().getMySysRec().getAnswer();		
        myac.getMyAppGlobal().setMyAudioISPlay(0);           
        arUpdateButton();		              		
    }
    
    //播放录音
    private void arPlay(){
    	// Playback is refused while any recording is flagged.
    	if (myac.getMyAppGlobal().getMyAudioISRec()!=1){
    		String sdcarddir = Environment.getExternalStorageDirectory().toString();            		
			if (!StringUtils.isEmptyWithNull(this.Answer)) {
				String filepath=sdcarddir+"/data/com.talrolor.tfws/answer"+"/"+this.Answer;            		            		
				File myfile=new File(filepath);
				if ((myfile!=null)&&(myfile.exists())){
					try {
					    FileInputStream fis = new FileInputStream(filepath);
					    // The player is stopped and reset before reuse, because setDataSource is
					    // accepted only from the idle state.
					    if (mp_myplayer.isPlaying()){
					    	mp_myplayer.stop();
					    }
					    mp_myplayer.reset();	
					    // The player takes its data from the stream's file descriptor, and the
					    // stream is closed once the source is set. prepare then loads the file
					    // synchronously.
					    mp_myplayer.setDataSource(fis.getFD());
					    fis.close();
					    mp_myplayer.prepare();	
					    // One extra second is added so the timer can still tick near the full
					    // length. For example, a 5000 ms clip gives a 6000 ms timer, and with 4000
					    // ms left the text shows "00:02 / 00:05".
					    play_timer =new CountDownTimer(mp_myplayer.getDuration()+1000, 1000) {
					        private String countMinute=format_time.format(mp_myplayer.getDuration());						        
					        public void onTick(long millisUntilFinished) { //回调函数，会多次调用    
					        	String tempMinute=format_time.format(mp_myplayer.getDuration()+1000-millisUntilFinished);
					        	arc_timeinfo.setText(tempMinute+" / "+countMinute);
					        }					
					        public void onFinish() { //回调函数，时间到了
					        }
					    };						       		    											
					    play_timer.start();
					    arc_timeinfo.setVisibility(View.VISIBLE); 					    			        				
			        	mp_myplayer.start();   
			        	// The play flag is raised only after start, and the buttons switch to the
			        	// stop look.
			        	myac.getMyAppGlobal().setMyAudioISPlay(1);  
				        arUpdateButton();				        	
					}catch (IllegalStateException e) {
						// On a failed source or prepare, the flag is cleared and a toast is shown.
						// The view keeps its previous look.
						myac.getMyAppGlobal().setMyAudioISPlay(0); 
						if (language.equals("en")) {		    				
			    			UIHelper.ToastMessage(getContext(), getResources().getString(R.string.T_Alert_Message_AudioPlayFailed_en));	
			    		}else{		    				
			    			UIHelper.ToastMessage(getContext(), getResources().getString(R.string.T_Alert_Message_AudioPlayFailed));
			    		}						
					} catch (IOException e) {
						myac.getMyAppGlobal().setMyAudioISPlay(0); 	
			    		if (language.equals("en")) {		    				
			    			UIHelper.ToastMessage(getContext(), getResources().getString(R.string.T_Alert_Message_AudioPlayFailed_en));	
			    		}else{		    				
			    			UIHelper.ToastMessage(getContext(), getResources().getString(R.string.T_Alert_Message_AudioPlayFailed));
			    		}						
					}
				}
			}	    		    			
    	}				
    }
    
    //更新录音/播放按钮状态
    private void arUpdateButton(){
    	// updateUI first resets the cover and mode buttons, and then this method applies the
    	// playing or idle look on top.
    	updateUI();
    	// While playing, the view button becomes a stop button and the image shows the playing
    	// background.
    	if (myac.getMyAppGlobal().getMyAudioISPlay()==1){
    		if (language.equals("en")) {
    			btn_view.setBackgroundResource(R.drawable.sl_btn_videostop_en);
    			iv_image.setBackgroundResource(R.drawable.bg_audio_playing_en);
    		}else{
    			btn_view.setBackgroundResource(R.drawable.sl_btn_videostop);
    			iv_image.setBackgroundResource(R.drawable.bg_audio_playing);
    		}
    	}else{
    		// When idle, the background shows an audio file or no file, the view button gets its
    		// play icon, and the playback timer is cancelled and hidden.
    		if (!StringUtils.isEmptyWithNull(this.Answer)) {
    			iv_image.setBackgroundResource(R.drawable.bg_audio);
				tv_imageinfo.setText(s_audio);
    		}else{
    			if (language.equals("en")) {
    				iv_image.setBackgroundResource(R.drawable.bg_nofile_en);
        		}else{
        			iv_image.setBackgroundResource(R.drawable.bg_nofile);
        		}
				tv_imageinfo.setText(s_file_null);	
    		}
    		if (language.equals("en")) {
	        	if (this.AnswerMode==6){
	        		btn_view.setBackgroundResource(R.drawable.sl_btn_play_en);
	        	}else{
	        		btn_view.setBackgroundResource(R.drawable.sl_btn_videoplay_en);
	        	}
	    	}else{
	    		if (this.AnswerMode==6){
	    			btn_view.setBackgroundResource(R.drawable.sl_btn_play);
	        	}else{
	        		btn_view.setBackgroundResource(R.drawable.sl_btn_videoplay);
	        	}
	    	}
   			if (play_timer != null){
		        play_timer.cancel();
   			}
   			arc_timeinfo.setVisibility(View.GONE);  
    	}
        // The info text is empty once this method returns, whichever branch ran.
        tv_imageinfo.setText("");
    }
    
    //更新界面
    private void updateUI(){		
    	// Clears any bitmap and resets the background and caption before applying the mode label
    	// and the operation icon.
    	iv_image.setImageBitmap(null);
		iv_image.setBackgroundResource(R.drawable.bg_media);
		tv_imageinfo.setText(s_file_null);
    	switch (AnswerMode){	        		
			case 4://图片
				btn_answermode.setText(s_photo);
				if (language.equals("en")) {
					btn_operation.setBackgroundResource(R.drawable.sl_btn_photo_en);
				}else{
					btn_operation.setBackgroundResource(R.drawable.sl_btn_photo);				
				}
				break;
			case 5://视频
				btn_answermode.setText(s_video);
				if (language.equals("en")) {
					btn_operation.setBackgroundResource(R.drawable.sl_btn_videorec_en);
				}else{
					btn_operation.setBackgroundResource(R.drawable.sl_btn_videorec);				
				}
				break;
			case 6://音频
				btn_answermode.setText(s_audio);
				if (language.equals("en")) {
					btn_operation.setBackgroundResource(R.drawable.sl_btn_audiorec_en);
				}else{
					btn_operation.setBackgroundResource(R.drawable.sl_btn_audiorec);				
				}
				break;                	
		}
    	// Video and audio get the play icon on the view button, and photo gets the other icon.
    	if (language.equals("en")) {
        	if ((this.AnswerMode==6)||(this.AnswerMode==5)){
        		btn_view.setBackgroundResource(R.drawable.sl_btn_play_en);
        	}else{
        		btn_view.setBackgroundResource(R.drawable.sl_btn_videoplay_en);
        	}
    	}else{
    		if ((this.AnswerMode==6)||(this.AnswerMode==5)){
    			btn_view.setBackgroundResource(R.drawable.sl_btn_play);
        	}else{
        		btn_view.setBackgroundResource(R.drawable.sl_btn_videoplay);
        	}
    	}
    }    

    //接受异步消息
    private Handler MyHandler=new Handler(){
    	// The handler is bound to the looper of the thread that creates the view, so arStop and
    	// the dialog run on that thread.
    	public void handleMessage(Message pm) {
			switch (pm.what) {     
			case RecMicToMp3.MSG_REC_TIMEOUT://录音定时器到了
				// Stopping first stores the recorded file name in Answer, so Cancel in the timeout
				// dialog can then delete it.
				arStop();       		         		
				recordTimeout();
			    break;
			default:
				break;
			}
		}
    };
         
    //删除附件文件,然后再确认后切换
    private void btnDeleteClickConfirm(){
    	// Clears both Answer and Org_Answer, so checkAnswerAndSelect() then reports no answer. The
    	// stored record was already brought in step by the listener (SubjectView).
    	myac.deleteAnswerFile(4, this.Answer,true);	        
    	// Both names are cleared after the file deletion call, so later checks see no answer and
    	// no original.
    	this.Answer="";
		this.Org_Answer="";	                
		iv_image.setBackgroundResource(R.drawable.bg_media);
		iv_image.setImageBitmap(null);
		tv_imageinfo.setText(s_file_null);	
		// With Answer now empty, updateMediaCover again shows the empty media background and the
		// no-file caption.
		this.updateMediaCover();
		if (getMyParent()!=null){
			getMyParent().calculateCurrentSubjectVideoCount();
		}
    }
        
    //更新DisPlay
    private void updateMediaCover(){  
    	// With an existing file, video shows a thumbnail and audio shows the audio background.
    	// Photo keeps whatever image is already shown. A missing file or empty name resets the
    	// cover.
    	if (!StringUtils.isEmptyWithNull(this.Answer)) {
    		String sdcarddir = Environment.getExternalStorageDirectory().toString();
			String filepath=sdcarddir+"/data/com.talrolor.tfws/answer"+"/"+this.Answer;            		            		
			File myfile=new File(filepath);
			if ((myfile!=null)&&(myfile.exists())){
	        	if (this.AnswerMode==5){
	        		// The thumbnail is requested at 200 dp converted to pixels for both sides. If
	        		// no bitmap comes back, the empty media background is used.
	        		int wh = MyUtils.Dip2Px(getContext(), 200);
		            Bitmap bm = MyUtils.getVideoThumbnail(filepath, wh, wh,MediaStore.Images.Thumbnails.MICRO_KIND);
		            if (bm != null){
		            	iv_image.setImageBitmap(bm);
		            }else{
		            	iv_image.setBackgroundResource(R.drawable.bg_media);
		            }
		            tv_imageinfo.setText("");
        		}
        		if (this.AnswerMode==6){
        			iv_image.setBackgroundResource(R.drawable.bg_audio);
	        		tv_imageinfo.setText("");
        		}
			}else{
				iv_image.setBackgroundResource(R.drawable.bg_media);
        		tv_imageinfo.setText(s_file_null);
			}    		
    	}else{
    		iv_image.setBackgroundResource(R.drawable.bg_media);
			tv_imageinfo.setText(s_file_null);
    	}		    	
    }
    
    //选择Dialog    
    private void PW_GetAnswerMode(){ 	 
        // Any popup that is still open is dismissed before a new one replaces it.
        if(pw_answermode !=null){
            pw_answermode.dismiss();
        }
        PW_InitAnswerMode();
    }  
        
    //答案类型PW
    private void PW_InitAnswerMode(){
        // The selector starts from the current mode. The popup is 280 by 300 pixels.
        PW_AnswerModeSelector v = new PW_AnswerModeSelector(pa);
    	int sw=280;
		int sh=300;
		//数据和回调
	    v.setCurrentAnswerMode(AnswerMode);
	    v.reBindData();	
	    v.setThisListener(new PW_AnswerModeSelector.ThisListener(){
			@SuppressLint("NewApi")
			@Override
			public void selectAnswermode(PW_AnswerModeSelector pPW_AnswerModeSelector, MediaAnswerMode pMediaAnswerMode){
				// A pick from the selector passes true, so choosing video runs the video limit
				// check.
				changeAnswerMode(pMediaAnswerMode.getAnswerMode(),true);
				pw_answermode.dismiss();
			}				
        });		               
        pw_answermode = new PopupWindow(v,sw,sh);
        pw_answermode.setOnDismissListener(new PopupWindow.OnDismissListener() {   
        	public void onDismiss() {   
		    } 
        });  
        // Focusable so that the popup takes input while it is shown.
        pw_answermode.setFocusable(true);
        pw_answermode.setBackgroundDrawable(pa.getResources().getDrawable(R.drawable.bg_default));    	    
    }	

    /**
     * Restores a stored answer: sets the mode, labels and icons, then the name and cover. pAnswer
     * may be empty, which shows the no-file cover.
     */
    public void initByFulfilSubjectInfo(int pAnswerMode,String pAnswer,int pSelected){    	
    	AnswerMode=pAnswerMode;
    	//按钮类型
    	if (AnswerMode==4){//图片
    		btn_answermode.setText(s_photo);
    		if (language.equals("en")) {
    			btn_operation.setBackgroundResource(R.drawable.sl_btn_photo_en);
    		}else{
    			btn_operation.setBackgroundResource(R.drawable.sl_btn_photo);				
    		}
    	}
    	if (AnswerMode==5){//视频
    		btn_answermode.setText(s_video);
    		if (language.equals("en")) {
    			btn_operation.setBackgroundResource(R.drawable.sl_btn_videorec_en);
    		}else{
    			btn_operation.setBackgroundResource(R.drawable.sl_btn_videorec);				
    		}
    	}
    	if (AnswerMode==6){//音频
    		btn_answermode.setText(s_audio);
    		if (language.equals("en")) {
    			btn_operation.setBackgroundResource(R.drawable.sl_btn_audiorec_en);
    		}else{
    			btn_operation.setBackgroundResource(R.drawable.sl_btn_audiorec);				
    		}
    	}
        //按钮功能
        if (language.equals("en")) {
        	if ((this.AnswerMode==6)||(this.AnswerMode==5)){
        		btn_view.setBackgroundResource(R.drawable.sl_btn_play_en);
        	}else{
        		btn_view.setBackgroundResource(R.drawable.sl_btn_videoplay_en);
        	}
    	}else{
    		if ((this.AnswerMode==6)||(this.AnswerMode==5)){
    			btn_view.setBackgroundResource(R.drawable.sl_btn_play);
        	}else{
        		btn_view.setBackgroundResource(R.drawable.sl_btn_videoplay);
        	}
    	}
    	//答案
    	Answer=pAnswer;    	
		if (!StringUtils.isEmptyWithNull(this.Answer)) {
    		String sdcarddir = Environment.getExternalStorageDirectory().toString();    		
    		// A photo is loaded only if its file still exists. Otherwise the no-file caption is
    		// shown over the current background.
    		if (AnswerMode==4){//图片        		
        	   	String filepath=sdcarddir+"/data/com.talrolor.tfws/answer"+"/"+this.Answer;            		            		
        	   	File myfile=new File(filepath);
 				if ((myfile!=null)&&(myfile.exists())){
 					tv_imageinfo.setText("");
 					loadFileImage(filepath);
 				}else{
 					tv_imageinfo.setText(s_file_null);
 				}
    		}
    		if (AnswerMode==5){//视频            		            		
	        	// The generic video background set here is replaced by a thumbnail in
	        	// updateMediaCover when the file exists.
	        	iv_image.setBackgroundResource(R.drawable.bg_video_file);
	        	tv_imageinfo.setText("");
    		}
    		if (AnswerMode==6){
    			iv_image.setBackgroundResource(R.drawable.bg_audio);
    			tv_imageinfo.setText("");	
    			String url = sdcarddir+"/data/com.talrolor.tfws/answer"+"/"+this.Answer;    	
    			// A separate player prepares the audio only to print its duration, and it is
    			// released whether or not prepare failed.
    			MediaPlayer mediaPlayer = new MediaPlayer();
    			try {
    				mediaPlayer.setDataSource(url);
    			
    				mediaPlayer.prepare();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			System.out.println(mediaPlayer.getDuration());//输出音频时长
    			mediaPlayer.release();
    		}
    	}else{
    		iv_image.setBackgroundResource(R.drawable.bg_media);
			tv_imageinfo.setText(s_file_null);	
    	}
    	// Runs last, so it can override the backgrounds chosen above.
    	updateMediaCover();
    }

    //AnswerMode
    public void changeAnswerMode(final int pAnswerMode,boolean pIFSelected){
    	//视频是否超过5个
    	if (pIFSelected && pAnswerMode==5){
    		// Same video limit check as the operation button. It is applied only to picks from the
    		// selector, not to calls with pIFSelected false.
    		int i_videocount=DBHelperUtils.getFulfilSubjectVideoNum(AppContext.DB_HELPER,myac.getCurrentUser(),myac.getMyAppGlobal().getMyActivity().getID(),myac.getMyAppGlobal().getMySubject().getID());
    		if (myac.getMyAppGlobal().getMySubject().getAnswerMode()!=5 && i_videocount+myac.getMyAppGlobal().getMySubjectVideoAnswerCount()>=AppGlobal.TFWS_Config_MaxVideoNum){
    			String s_maxvideonum=String.valueOf(AppGlobal.TFWS_Config_MaxVideoNum);
	    		if (language.equals("en")) {
	    			UIHelper.ToastMessage(getContext(), "You can make  "+s_maxvideonum+" maximum of video answers this event has  "+s_maxvideonum+" video answer");		
	    		}else{
	    			UIHelper.ToastMessage(getContext(), "最多只可以使用  "+s_maxvideonum+" 個視頻答案, 本活動已經包含  "+s_maxvideonum+" 個視頻答案");			    			
	    		}
	    		return;
    		}	        		
    	}			    	
    		// With an answer present, switching needs confirmation because the answer is deleted.
    		// Without one, the mode changes at once.
    		boolean ifhasanswer=false;
    		System.out.println("changeAnswerMode_Answer:"+this.Answer);
    		if (!StringUtils.isEmptyWithNull(this.Answer)) {
    			ifhasanswer=true;
    		}
    		if (ifhasanswer){
				try{	
	    			String title="";
		            String btnconfirmStr="";
					String btnCancel="";
	    			String messagecontent="";
					if (language.equals("en")) {
						title=getContext().getResources().getString(R.string.T_Tip_en);	
						btnconfirmStr=getContext().getResources().getString(R.string.T_OK_en);	
    					btnCancel=getContext().getResources().getString(R.string.T_Cancel_en);
    					messagecontent=getContext().getResources().getString(R.string.T_Alert_Message_SetAnswerMode_en);
					}else{
						title=getContext().getResources().getString(R.string.T_Tip);
						btnconfirmStr=getContext().getResources().getString(R.string.T_OK);	
    					btnCancel=getContext().getResources().getString(R.string.T_Cancel);
    					messagecontent=getContext().getResources().getString(R.string.T_Alert_Message_SetAnswerMode);
					}		
    	            new AlertDialog.Builder(getContext()).setTitle(title).setMessage(messagecontent)
    	        	.setPositiveButton(btnconfirmStr, new DialogInterface.OnClickListener() {
    	        	@SuppressLint("NewApi")
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						// Recording and playback are stopped and both flags cleared before
    						// deleteAnswer runs. Then the listener is told, the files are removed,
    						// and finally the mode and labels change.
    						myac.getMyAppGlobal().setMyAudioISRec(0);	
    		    	        if (mRecMicToMp3 != null){	    	        			    	    			
    		    	    		mRecMicToMp3.stop();	          	        		
    		    	        }   			        	   	           
    		    	        if (mp_myplayer != null){
    		    	        	if (mp_myplayer.isPlaying()){
    		    	    			mp_myplayer.stop();
    		    	    			if (play_timer != null){
    							        play_timer.cancel();
    		    	    			}
    							    arc_timeinfo.setVisibility(View.GONE);    					    					    
    		    	    		}
    		    	        }
    		    	        myac.getMyAppGlobal().setMyAudioISPlay(0);	    	        								
    	                	if (MyThisListener != null) {
    	                		MyThisListener.resetAnswerMode(MediaView.this); //回调接口
    	                	}
    	                	deleteAnswer();
    	        			// For a mode other than 4, 5 or 6, the answer is still deleted, but
    	        			// the mode and labels stay as they were.
    	        			switch (pAnswerMode){	        		
    		    			case 4://图片
    		    				btn_answermode.setText(s_photo);
    		    				if (language.equals("en")) {
    		    					btn_operation.setBackgroundResource(R.drawable.sl_btn_photo_en);
    		    				}else{
    		    					btn_operation.setBackgroundResource(R.drawable.sl_btn_photo);				
    		    				}
    		    				changeAnswerModeHandler(pAnswerMode);
    		    				break;
    		    			case 5://视频
    		    				btn_answermode.setText(s_video);
    		    				if (language.equals("en")) {
    		    					btn_operation.setBackgroundResource(R.drawable.sl_btn_videorec_en);
    		    				}else{
    		    					btn_operation.setBackgroundResource(R.drawable.sl_btn_videorec);				
    		    				}
    		    				changeAnswerModeHandler(pAnswerMode);
    		    				break;
    		    			case 6://音频
    		    				btn_answermode.setText(s_audio);
    		    				if (language.equals("en")) {
    		    					btn_operation.setBackgroundResource(R.drawable.sl_btn_audiorec_en);
    		    				}else{
    		    					btn_operation.setBackgroundResource(R.drawable.sl_btn_audiorec);				
    		    				}
    		    				changeAnswerModeHandler(pAnswerMode);
    		    				break;                	
    		    		    }	
    				}
    				}).setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
    				@Override
    					public void onClick(DialogInterface dialog, int which) {
    					}
    				}).show();
    			}catch (Exception e){
	    			e.printStackTrace();
		        }	
    		}else{
    			// Same relabelling as the confirmed path, with nothing to delete.
    			switch (pAnswerMode){ 
    			case 4://图片
    				btn_answermode.setText(s_photo);
    				if (language.equals("en")) {
    					btn_operation.setBackgroundResource(R.drawable.sl_btn_photo_en);
    				}else{
    					btn_operation.setBackgroundResource(R.drawable.sl_btn_photo);				
    				}
    				changeAnswerModeHandler(pAnswerMode);
    				break;
    			case 5://视频
    				btn_answermode.setText(s_video);
    				if (language.equals("en")) {
    					btn_operation.setBackgroundResource(R.drawable.sl_btn_videorec_en);
    				}else{
    					btn_operation.setBackgroundResource(R.drawable.sl_btn_videorec);				
    				}
    				changeAnswerModeHandler(pAnswerMode);
    				break;
    			case 6://音频
    				btn_answermode.setText(s_audio);
    				if (language.equals("en")) {
    					btn_operation.setBackgroundResource(R.drawable.sl_btn_audiorec_en);
    				}else{
    					btn_operation.setBackgroundResource(R.drawable.sl_btn_audiorec);				
    				}
    				changeAnswerModeHandler(pAnswerMode);
    				break;                	
    			}			
    		}
    }
    
    //改变模式，然后更新界面
    private void changeAnswerModeHandler(int pAnswerMode){
    	// The field is set before updateUI, because updateUI chooses labels and icons from
    	// AnswerMode.
    	AnswerMode=pAnswerMode;
	    updateUI();
    }
    
    //deleteAnswer
    public void deleteAnswer(){    	
	    // Does nothing while any recording or playback is flagged. Callers that switch modes must
	    // clear both flags first. Both the current file and the original file are deleted.
	    // Exceptions are swallowed, but the cover refresh below still runs.
	    if (!(myac.getMyAppGlobal().getMyAudioISRec()==1 || myac.getMyAppGlobal().getMyAudioISPlay()==1)){
		    try{
		        String sdcarddir = Environment.getExternalStorageDirectory().toString();            		
	        	if (!StringUtils.isEmptyWithNull(this.Answer)) {
       	        	String filepath =sdcarddir+"/data/com.talrolor.tfws/answer"+"/"+this.Answer;            		            		
       	        	File myfile=new File(filepath);
		        	if ((myfile!=null)&&(myfile.exists())){
		        		// The result of delete is not checked.
		        		myfile.delete();
		        	}            		    	
	        	}
	            if (!StringUtils.isEmptyWithNull(this.Org_Answer)) {
		        	String filepath =sdcarddir+"/data/com.talrolor.tfws/answer"+"/"+this.Org_Answer;            		            		
		        	File myfile=new File(filepath);
  	                if ((myfile!=null)&&(myfile.exists())){
  	                	myfile.delete();
  	                }  
              	}
		    	// Only Answer is cleared, and Org_Answer keeps its name even though its file was
		    	// removed above.
		    	this.Answer="";		        	
		    	iv_image.setBackgroundResource(R.drawable.bg_media);
		  		tv_imageinfo.setText(s_file_null);   
		    }catch (Exception e){
		    }
		    updateMediaCover();	
	    }
    }

    /**
     * Returns true when a current answer exists, or when the mode still equals Org_AnswerMode and
     * an original answer is named. For example, an empty Answer, mode 4, Org_AnswerMode 4 and
     * Org_Answer "x.jpg" give true. Any playback is stopped as a side effect.
     */
    public boolean checkAnswerAndSelect(){
    	boolean temp=true;
    	if (!StringUtils.isEmptyWithNull(this.Answer)) {
	    	temp=true;	    	
    	}else{
    		if (AnswerMode==this.Org_AnswerMode && !StringUtils.isEmptyWithNull(this.Org_Answer)) {
    	        temp=true;
    	    }else{
    	    	temp=false;
    	    }
    	}
    	//停止播放
    	if (mp_myplayer != null){
        	if (mp_myplayer.isPlaying()){
        		mp_myplayer.stop();	   
        		mp_myplayer.reset();
    			myac.getMyAppGlobal().setMyAudioISPlay(0); 
        	}
        }
    	return temp;
    }
    
    //处理录音返回
    public void handleSysRec(){      	
    	// IamRec is cleared first, so this view no longer reports an open capture. A SysRec status
    	// of 0 takes the result. Any other status resets the cover but keeps the previous Answer.
    	IamRec=0;
    	if (myac.getMyAppGlobal().getMySysRec().getMyStat()==0){	   
    		this.Answer=myac.getMyAppGlobal().getMySysRec().getAnswer();
        	if (AnswerMode==4){ //图片
        		// For photos, the bitmap is loaded from the full path held in SysRec, not from the
        		// answer folder path built elsewhere.
        		loadFileImage(myac.getMyAppGlobal().getMySysRec().getFilePath());
        		tv_imageinfo.setText("");
           	} 
        	if (AnswerMode==5){ //视频  
        		String s_extname=FileUtils.getFileFormat(myac.getMyAppGlobal().getMySysRec().getAnswer());
        		s_extname.toLowerCase().equals("mp4");
        		// Videos get the generic file background, and then the parent recounts video
        		// answers.
        		iv_image.setBackgroundResource(R.drawable.bg_video_file);
			    tv_imageinfo.setText("");
        		if (getMyParent()!=null){
        			getMyParent().calculateCurrentSubjectVideoCount();
	        	}
           	}  
        	if (AnswerMode==6){ //音频  
        		this.Answer=myac.getMyAppGlobal().getMySysRec().getAnswer();
        		// For audio, the play flag is cleared so arUpdateButton shows the idle look for
        		// the new file.
        		myac.getMyAppGlobal().setMyAudioISPlay(0);           
                arUpdateButton();	
           	}  
        	updateMediaCover();
    	}else{
    		iv_image.setBackgroundResource(R.drawable.bg_media);
  			tv_imageinfo.setText(s_file_null);  
    	}    	
    }
    
    //释放资源
    public void releaseResource(){
        // Only the recorder is stopped, and only if one was ever created.
        if (mRecMicToMp3 != null){
		    mRecMicToMp3.stop();
		}	    
    }
    
    public void test(){
   }      
}

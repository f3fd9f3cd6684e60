/*
 * Runs the timed answering screen for one activity. It shows the activity's tasks and the current
 * task's subjects as two button columns, hosts a SubjectView for the current subject, and counts
 * down the activity's time limit. After the window first gains focus, preInitInfo loads the tasks
 * and the fulfilment record, starts the timer and calls preCheck, which either loads the next
 * subject through setCurrent or shows a dialog. Subject and task buttons, the arrows and the
 * time-out build a SubjectFilter and hand it to SubjectView.saveAnswer, or straight to preCheck
 * when no task is current. SubjectView answers through startNewSubject, which reloads the tasks
 * and runs preCheck again, and leaving always ends in saveExit.
 */
package com.talrolor.tfws.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.common.StringUtils;
import com.talrolor.tfws.common.UIHelper;
import com.talrolor.tfws.common.downloader.AsyncFileDownloader;
import com.talrolor.tfws.model.FulfilActivity;
import com.talrolor.tfws.model.PunishInfo;
import com.talrolor.tfws.model.Subject;
import com.talrolor.tfws.model.SubjectFilter;
import com.talrolor.tfws.model.Task;
import com.talrolor.tfws.view.cv.PW_Punish;
import com.talrolor.tfws.view.cv.SubjectView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlayingActivity extends BaseActivity{
	private InputMethodManager imm ;
	private String language;
	
	/**
	 * Task buttons in display order, kept so tlUpDownClick can find a button by its task-ID tag.
	 * It is rebuilt on every setCurrentInitTaskButtons call.
	 */
	private ArrayList<Button> arr_tbtn = new ArrayList<Button>();
	
	private ImageView iv_logo;
	private ImageView iv_schoollogo;
	private TextView tv_schoolname;
	
	private ImageView iv_avatar;
	private TextView tv_nickname;

	private Button btn_logout;
	private ImageButton ibtn_help;
	private Button btn_test;
	
	private TextView tv_activityname;
	
	private LinearLayout ll_activityname;
	private TextView tv_activitygroup;
	private LinearLayout ll_activitygroup;
	private TextView tv_time;
	private Button btn_gotohome;
	
	private RelativeLayout rl_qus;
	private ScrollView sv_tbtncontainer;
	private LinearLayout ll_tbtncontainer;
	private Button btn_tup;
	private Button btn_tdown;
	
	/**
	 * Shows and saves the current subject. saveAnswer calls back through the listener set in
	 * initListener, and that callback drives the next preCheck.
	 */
	private SubjectView mysubjectview;
	
	private LinearLayout ll_sbtncontainer ;
	private PopupWindow pw_punish;
	
	private AsyncFileDownloader afileloader;
	//本页面首次加载标识
	private boolean pagefirstload = true;
	
	/**
	 * The current task. It stays null until setCurrent first runs, and several handlers branch on
	 * that to skip saving or to disable the arrows.
	 */
	private Task MyTask;
	/**
	 * Tasks of the current activity, with AD_IFFinished set by getAllTasks. OrderIndex and
	 * IFOmnibus are read from these copies.
	 */
	private ArrayList<Task> MyTasks = new ArrayList<Task>();
	private ArrayList<Subject> MySubjects = new ArrayList<Subject>();
	/**
	 * Result of appContext.getNextSubjectID. The value 0 means there is no subject to show and
	 * leads to the fulfilment dialog.
	 */
	private int MyNextSubjectID;
	/**
	 * Fulfilment record for this user and activity, loaded in preInitInfo. Its start time anchors
	 * the countdown, and its IFFinish is copied into the activity.
	 */
	private FulfilActivity MyFulfilActivity;
	
	/**
	 * 每次进入本页时对activity的总时间进行倒计时
	 */
	private int MyLimitTime = 0;
	/**
	 * Seconds since MyActivityStarted, recomputed from the wall clock by ltGetMyTime and never
	 * below 0. The time left is MyLimitTime minus this value.
	 */
	private int MyTime = 0;
	
	private SimpleDateFormat sdf_show = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Format used to parse the fulfilment record's start time string.
	 */
	private SimpleDateFormat mydf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Stays null if the start time fails to parse. ltGetMyTime then leaves MyTime unchanged, so
	 * the countdown shows the full limit.
	 */
	private Date MyActivityStarted;
	/**
	 * Ticks once a second. Its own remaining count is not used, because each tick recomputes the
	 * time left from MyActivityStarted.
	 */
	private MyCountDownTimer MyTimer;
	/**
	 * 处理使用Back键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to HandlerBack, which picks what to close or asks before leaving, and
		// super.onKeyDown is not called for it. Every other key goes to the superclass.
		boolean bRet = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			HandlerBack();
			bRet = false;
		}
		else	bRet = super.onKeyDown(keyCode, event);
		
		return bRet;
	}
	/**
	 * 实例化表单等信息
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView must run first because it reads language, which initValue and every later
		// dialog use, and it binds the views the next two steps fill.
		this.setContentView(R.layout.al_playing);
		
		//实例化表单等ui
		initView();
		//实例化数据等
		initValue();
		//绑定页面上各种事件触发
		initListener();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * 功能说明：<br/>
	 * <p>
	 * 1、关闭加载动画，加载头像和校徽<br/>
	 * 2、系统录音返回后重新倒计时<br/>
	 * 3、来电用户与登陆用户不一致时询问是否离开<br/>
	 * </p>
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, including the first one. The images are checked again each time,
		// so a logo or avatar downloaded while the page was paused still shows.
		HandlerIN();
		checkUserImageInfo();
		
		// MediaRec 1 is the flag for a return from the system recorder. Elapsed time is recomputed
		// from the start time because the timer was cancelled in onPause.
		if(appContext.getMyAppGlobal().getMySysRec().getMediaRec()==1){
			Date d_current = new Date();
			// Milliseconds since the start are divided by 1000. Example: a start 90,500 ms ago
			// gives 90 seconds.
			this.MyTime = Integer.parseInt(String.valueOf((d_current.getTime()-MyActivityStarted.getTime())/1000));
			if(this.MyTime<0){
				this.MyTime = 0;
			}
			int leavetime =	this.MyLimitTime - this.MyTime;
			if(leavetime>0){
				if(this.MyTimer!=null){
					try{
						this.MyTimer.cancel();
					}
					catch(Exception e){}
				}
				// The new timer runs for the whole limit, not the time left. That is harmless
				// because each tick recomputes the time left from the start time, and ltUpdateTime
				// cancels the timer at zero.
				this.MyTimer = new MyCountDownTimer(MyLimitTime*Long.valueOf("1000"), 1000);
				this.MyTimer.start();
				// The flag is cleared before handleSysRec, so a later resume does not run this
				// branch again.
				appContext.getMyAppGlobal().getMySysRec().setMediaRec(0);
				mysubjectview.handleSysRec();
			}
			else{
				// No time is left. Example: a limit of 1800 s with a start 1900 s ago gives -100,
				// so the timer stops and the only way on is the dialog below, which saves and
				// closes.
				if(this.MyTimer!=null){
					try{
						this.MyTimer.cancel();
					}
					catch(Exception e){}
				}
				appContext.getMyAppGlobal().getMySysRec().setMediaRec(0);
				mysubjectview.handleSysRec();
				String title ;
				String messagecontent ;
				String btnconfirmStr ;
				
				if(language.equals("en")){
					title = getResources().getString(R.string.T_Tip_en);
            		messagecontent = getResources().getString(R.string.T_Alert_Message_NoTime_en);
            		btnconfirmStr = getResources().getString(R.string.T_OK_en);
				}
            	else{
            		title = getResources().getString(R.string.T_Tip);
            		messagecontent = getResources().getString(R.string.T_Alert_Message_NoTime);
            		btnconfirmStr = getResources().getString(R.string.T_OK);
            	}
            	// Builder failures are caught and printed, so a dialog that cannot be shown does
            	// not crash the resume.
            	try{
            		(new AlertDialog.Builder(this)).setTitle(title).setMessage(
            				messagecontent).setPositiveButton(
            					btnconfirmStr, new DialogInterface.OnClickListener()
                    { 
                        public void onClick(DialogInterface dialog, int which) 
                        { 
                        	saveExit();
                        }
                    }).show();
            	}
                catch(Exception e)
                {
                	e.printStackTrace();
                }
			}
		}
		else if(this.MyTimer!=null && this.MyLimitTime-this.MyTime>0){
			// Back from any other pause while time was left: the timer cancelled in onPause goes on.
			this.MyTimer.start();
		}
		
		// The caller check runs only when ifCall is set and callUserId is not empty. A caller ID
		// that differs from the logged-in user's ID brings up the leave dialog.
		if(AppContext.ifCall)
			if(!AppContext.callUserId.equals("")){
				if(!AppContext.callUserId.equals(appContext.getCurrentUser().getID())){
					//当前来电的用户和登陆的用户不一致
					confirmSaveExit();
				}
			}
	}
	/**
	 * 窗口首次获得焦点时初始化
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{	
		super.onWindowFocusChanged(hasFocus);
		
		// This runs once. pagefirstload is cleared after the first focused call, so focus coming
		// back from dialogs or popups does not reload the tasks or restart the timer.
		if(hasFocus && pagefirstload){
			preInitInfo();
			pagefirstload = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The timer is stopped while the page is hidden. onResume restarts it or builds a new one,
		// and the time left is taken from the start time either way.
		if(MyTimer!=null){
			try{
				MyTimer.cancel();
			}
			catch(Exception e){
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// The subject view frees its own resources before the activity goes away.
		if(mysubjectview!=null)
		{
			mysubjectview.releaseResource();
		}
		super.onDestroy();
	}
	@Override
    protected void onNewIntent(Intent intent)
	{
	    super.onNewIntent(intent);
    }
	/**
	 * 实例化表单等信息
	 */
	private void initView(){
		// Every later choice between "_en" resources and the default ones compares this value with
		// "en".
		language = appContext.getLanguage();
		//获取InputMethodManager
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		iv_logo = (ImageView)findViewById(R.id.iv_al_playing_logo);
		iv_schoollogo = (ImageView)findViewById(R.id.iv_al_playing_schoollogo);
		tv_schoolname = (TextView)findViewById(R.id.tv_al_playing_schoolname);
		
		iv_avatar = (ImageView)findViewById(R.id.iv_al_playing_avatar);
		tv_nickname = (TextView)findViewById(R.id.tv_al_playing_nickname);
		
		btn_logout = (Button)findViewById(R.id.btn_al_playing_logout);
		ibtn_help = (ImageButton)findViewById(R.id.ibtn_al_playing_help);
		btn_test = (Button)findViewById(R.id.btn_al_playing_test);
		
		tv_activityname = (TextView)findViewById(R.id.tv_al_playing_activityname);
		ll_activityname = (LinearLayout)findViewById(R.id.ll_al_playing_activityname);
		tv_activitygroup = (TextView)findViewById(R.id.tv_al_playing_activitygroup);
		ll_activitygroup = (LinearLayout)findViewById(R.id.ll_al_playing_groupname);
		tv_time = (TextView)findViewById(R.id.tv_al_playing_time);
		btn_gotohome = (Button)findViewById(R.id.btn_al_playing_bacttohome);
		
		rl_qus = (RelativeLayout)findViewById(R.id.rl_al_playing_qus);
		sv_tbtncontainer = (ScrollView)findViewById(R.id.sv_al_playing_tbtncontainer);
		ll_tbtncontainer = (LinearLayout)findViewById(R.id.ll_al_playing_tbtncontainer);
		btn_tup = (Button)findViewById(R.id.btn_al_playing_tup);
		btn_tdown = (Button)findViewById(R.id.btn_al_playing_ddown);
		
		ll_sbtncontainer = (LinearLayout)findViewById(R.id.ll_al_playing_sbtncontainer);
		mysubjectview = (SubjectView)findViewById(R.id.uv_al_playing_subject);
		
		// Only the images differ by language. The help button gets the same 127×50 dp size in both
		// branches.
		if(language.equals("en")){
			iv_logo.setImageResource(R.drawable.logo_en);
			ll_activityname.setBackgroundResource(R.drawable.activityname_en);
			ll_activitygroup.setBackgroundResource(R.drawable.groupname_en);
			
			btn_gotohome.setBackgroundResource(R.drawable.sl_btn_backtohome_en);
			rl_qus.setBackgroundResource(R.drawable.qus_en);
			
			ibtn_help.setImageResource(R.drawable.bg_cnug_en);
			ViewGroup.LayoutParams help_params = ibtn_help.getLayoutParams();
			help_params.height = MyUtils.Dip2Px(this, 50);
			help_params.width = MyUtils.Dip2Px(this, 127);
			ibtn_help.setLayoutParams(help_params);

		}
		else{
			iv_logo.setImageResource(R.drawable.logo);
			ll_activityname.setBackgroundResource(R.drawable.activityname);
			ll_activitygroup.setBackgroundResource(R.drawable.groupname);
			
			btn_gotohome.setBackgroundResource(R.drawable.sl_btn_backtohome);
			rl_qus.setBackgroundResource(R.drawable.qus);

			ibtn_help.setImageResource(R.drawable.bg_cnug);
			ViewGroup.LayoutParams help_params = ibtn_help.getLayoutParams();
			help_params.height = MyUtils.Dip2Px(this, 50);
			help_params.width = MyUtils.Dip2Px(this, 127);
			ibtn_help.setLayoutParams(help_params);
			
		}
		
		// Download type 1 is the avatar and type 2 the school logo. The callback only posts a
		// message, so MyHandler sets the image on the thread that created it, the main thread.
		afileloader = new AsyncFileDownloader(new AsyncFileDownloader.AsyncFileDownloaderCallback(){
			@Override
			public void FileLoaded(int pDType, String pUrl, int pActivityID) {
				//1: 头像 2: 校徽
				if(pDType==1){
					if(MyHandler!=null){
						MyHandler.sendMessage(MyHandler.obtainMessage(MyHandler_LoadAvatar));
					}
				}
				if(pDType==2){
					if(MyHandler!=null){
						MyHandler.sendMessage(MyHandler.obtainMessage(MyHandler_LoadSchoolLogo));
					}
				}
			}
		});
	}

	/**
	 * Message codes for MyHandler. They are separate from the download type numbers, which run the
	 * other way round: 1 avatar, 2 logo.
	 */
	private static final int MyHandler_LoadAvatar = 2;
	private static final int MyHandler_LoadSchoolLogo = 1;
	/**
	 * Both cases rebuild the local file path the same way checkUserImageInfo does. An image is
	 * loaded only if the downloaded file exists there.
	 */
	private Handler MyHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case MyHandler_LoadAvatar:
				String photoName = appContext.getCurrentUser().getAvatar();
				// The query part is cut off before building the local file name. Example:
				// "me.png?v=3" becomes "me.png". The downloader is given the uncut value.
				if(photoName.indexOf("?")!=-1){
					photoName = photoName.substring(0, photoName.indexOf("?"));
				}
				String str_avatar_lc = MyUtils.getLocalFilePath(1,photoName, true);
				if(MyUtils.checkFileExists(str_avatar_lc)){
					loadAvatar(str_avatar_lc);
				}
				break;
			case MyHandler_LoadSchoolLogo:
				String str_schoollogo_lc = MyUtils.getLocalFilePath(2,appContext.getCurrentUser().getSchoolLogo(), true);
				if(MyUtils.checkFileExists(str_schoollogo_lc)){
					loadSchoolLogo(str_schoollogo_lc);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 实例化数据等
	 */
	private void initValue(){
		// Fills the school name, the nickname with a localised suffix, the activity name and the
		// group index from the current user and the global activity state.
		tv_schoolname.setText(appContext.getCurrentUser().getSchoolName());
		if(language.equals("en"))
			tv_nickname.setText(appContext.getCurrentUser().getNickName()+getResources().getString(R.string.T_classmate_en));
		else
			tv_nickname.setText(appContext.getCurrentUser().getNickName()+getResources().getString(R.string.T_classmate));
		
		tv_activityname.setText(appContext.getMyAppGlobal().getMyActivity().getName());
		
		tv_activitygroup.setText(String.valueOf(appContext.getMyAppGlobal().getMyActivityGroup().getActivityGroupIndex()));
	}
	/**
	 * 绑定页面上各种事件触发
	 */
	private void initListener(){
		// Tapping the school logo asks before leaving, the same way the back key does.
		iv_schoollogo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				imgvLogoClick();
			}
		});
		btn_logout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btnLogoutClick();
			}
		});
		ibtn_help.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.showHelp(PlayingActivity.this);
			}
		});
		btn_gotohome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btnBackHomeClick();
			}
		});
		btn_tup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tlUp();
			}
		});
		btn_tdown.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tlDown();
			}
		});
		btn_test.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				test();
			}
		});
		// SubjectView reports here after it saves. startNewSubject moves on through preCheck, and
		// popupPunishInfo always passes ifPageLoaded as false.
		mysubjectview.setThisListener(new SubjectView.ThisListener() {
			@Override
			public void startNewSubject(SubjectView pSubjectView,SubjectFilter pSubjectFilter) {
				startNewSubjectHandler(pSubjectView,pSubjectFilter);
			}
			@Override
			public void popupPunishInfo(SubjectView pSubjectView,SubjectFilter pSubjectFilter, boolean pIFClick) {
				showPunishInfo(false,pSubjectFilter,pIFClick);
			}
		});
	}
	/**
	 * 处理使用Back键事件
	 */
	private void HandlerBack(){
		// Back closes one thing at a time, in order: the progress dialog, the image popup, then
		// the leave dialog. Nothing happens while the punish popup shows, and back is refused with
		// a toast while audio records.
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
		else if(pw_punish!=null && pw_punish.isShowing()){
			//罚题提示显示时不处理Back键
		}
		else if(pw_imageview!=null && pw_imageview.isShowing())
			pw_imageview.dismiss();
		else if(appContext.getMyAppGlobal().getMyAudioISRec()==1){
			if(language.equals("en"))
				UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_AudioRecording_en));
			else
				UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_AudioRecording));
		}
		else{
			// Reached only when nothing is open and no recording is running.
			HideAllKeyboard();
			confirmSaveExit();
		}
	}
	private void HideAllKeyboard(){
	}
	/**
	 * 关闭加载动画
	 */
	private void HandlerIN(){
		// Dismisses the loading dialog each time the page resumes, if there is one.
		if(progressDialog!=null)
			progressDialog.dismiss();
	}
	//校徽
    private void imgvLogoClick(){
    	confirmSaveExit();
    }
	//log out
	private void btnLogoutClick(){
		// Logging out stops the timer first, so a tick cannot fire after the records are closed.
		if(this.MyTimer!=null){
			try{
				MyTimer.cancel();
			}
			catch(Exception e){
			}
		}
		// The same record steps as saveExit, but it also logs out and opens the login screen
		// before finishing.
		DBHelperUtils.checkIFFulfilActivityBySubject(AppContext.DB_HELPER, appContext.getMyAppGlobal().getMyActivity(), MyFulfilActivity, appContext.getCurrentUser());
		DBHelperUtils.closeFulfilActivity(AppContext.DB_HELPER, appContext.getCurrentUser().getID(), appContext.getMyAppGlobal().getMyActivity().getID());
		appContext.closeCurrentActivity();
		appContext.Logout();
		UIHelper.ShowLogin(this);
		finish();
	}
	//back home
	private void btnBackHomeClick()
	{
		if(appContext.getMyAppGlobal().getMyAudioISRec()==1){
			if(language.equals("en"))
				UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_AudioRecording_en));
			else
				UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_AudioRecording));
		}
		else{
			confirmSaveExit();
		}
	}
	/**
	 * 离开本页面时询问用户是否确认离开
	 */
	private void confirmSaveExit(){
		// Confirming runs saveExit. Cancel closes only the dialog, and the timer and the subject
		// go on.
		String title ;
		String messagecontent ;
		String btnconfirmStr ;
		String btnCancel ;
		
		if(language.equals("en")){
			title = getResources().getString(R.string.T_Tip_en);
    		messagecontent = getResources().getString(R.string.T_Alert_Message_CloseActivityConfirm_en);
    		btnconfirmStr = getResources().getString(R.string.T_OK_en);
    		btnCancel = getResources().getString(R.string.T_Cancel_en);
		}
    	else{
    		title = getResources().getString(R.string.T_Tip);
    		messagecontent = getResources().getString(R.string.T_Alert_Message_CloseActivityConfirm);
    		btnconfirmStr = getResources().getString(R.string.T_OK);
    		btnCancel = getResources().getString(R.string.T_Cancel);
    	}
    	try{
    		(new AlertDialog.Builder(this)).setTitle(title).setMessage(
    				messagecontent).setPositiveButton(
    					btnconfirmStr, new DialogInterface.OnClickListener()
            { 
                public void onClick(DialogInterface dialog, int which) 
                { 
                	saveExit();
                }
            }).setNegativeButton(btnCancel, 
            		new DialogInterface.OnClickListener() { 
                // Deliberately empty: cancelling leaves the page as it is.
                @Override 
                public void onClick(DialogInterface dialog, int which) { 
                }
            }).show();
    	}
        catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	/**
	 * 第一次进入本页面，需要做的初始化
	 */
	private void preInitInfo(){
		// Without a current activity with a positive ID, nothing is loaded, no timer starts and
		// the subject view stays empty.
		if(appContext.getMyAppGlobal().getMyActivity()!=null && appContext.getMyAppGlobal().getMyActivity().getID()>0){	
			// The task buttons are built before any subject is chosen. MyTask is still null, so no
			// button is highlighted and tlUpdateUI disables the arrows until setCurrent rebuilds
			// them.
			getAllTasks();
			setCurrentInitTaskButtons();
			// getStartTime below is called on this result, so the record must exist for the
			// countdown to start.
			MyFulfilActivity = DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, appContext.getCurrentUser().getID(), appContext.getMyAppGlobal().getMyActivity().getID());
			//获取limittime
			MyLimitTime = appContext.getMyAppGlobal().getMyActivity().getLimitTime() *60;
			// A parse failure is ignored and MyActivityStarted keeps its previous value, which is
			// null on the first load.
			try{
				MyActivityStarted = mydf.parse(MyFulfilActivity.getStartTime());
			}
			catch(Exception e){
				
			}
			if(MyTimer!=null){
				try{
					MyTimer.cancel();
				}
				catch(Exception e){
				}
			}
			// Multiplying by a Long makes the length a long in milliseconds. Example: 1800 × 1000
			// = 1,800,000 ms.
			MyTimer = new MyCountDownTimer(MyLimitTime*Long.valueOf("1000"), 1000);
			MyTimer.start();
			// An empty filter asks getNextSubjectID for the first subject to show, unless the time
			// is already used up.
			preCheck(new SubjectFilter());
		}
	}
	/**
	 * 初始化头像、学校LOGO
	 */
	private void checkUserImageInfo(){
		// Each image is loaded from local storage if present and downloaded otherwise. The
		// downloader's callback then loads it through MyHandler.
		MyUtils.checkMyDir();
		String str_avatar_lc,str_schoollogo_lc;
		
		//School Logo
		if(StringUtils.isEmpty(appContext.getCurrentUser().getSchoolLogo())!=true){
			// Type 2 is the school logo. An empty logo value skips both loading and downloading.
			str_schoollogo_lc = MyUtils.getLocalFilePath(2, appContext.getCurrentUser().getSchoolLogo(), true);
			if(MyUtils.checkFileExists(str_schoollogo_lc)){
				loadSchoolLogo(str_schoollogo_lc);
			}
			else
				afileloader.LoadFile(2, appContext.getCurrentUser().getSchoolLogo(), 0);
		}
		//Avatar
		if(StringUtils.isEmpty(appContext.getCurrentUser().getAvatar())!=true){
			// The local avatar file name has no query part. This matches the name MyHandler checks
			// after the download.
			String photoName = appContext.getCurrentUser().getAvatar();
			if(photoName.indexOf("?")!=-1){
				photoName = photoName.substring(0, photoName.indexOf("?"));
			}
			str_avatar_lc = MyUtils.getLocalFilePath(1,photoName, true);
			if(MyUtils.checkFileExists(str_avatar_lc)){
				loadAvatar(str_avatar_lc);
			}
			else
				afileloader.LoadFile(1, appContext.getCurrentUser().getAvatar(), 0);
		}
	}
	//校徽
	private void loadSchoolLogo(String pSchoolLogoLocalURL){
		// Decodes the local file and shows it. The same pattern is used for the avatar below.
		Bitmap bp = MyUtils.getLocalBitmap(pSchoolLogoLocalURL);
		iv_schoollogo.setImageBitmap(bp);
	}
	//头像
	private void loadAvatar(String pAvatar){
		Bitmap bp = MyUtils.getLocalBitmap(pAvatar);
		iv_avatar.setImageBitmap(bp);
	}
	/**
     * 根据开始时间更新MyTime参数
     */
    private void ltGetMyTime(){
    	// Without a start time, MyTime is left as it was, 0 unless set earlier.
    	if(this.MyActivityStarted!=null){
			Date d_current = new Date();
			// A negative result, such as from a start time later than the device clock, is clamped
			// to 0 so the time left never exceeds the limit.
			this.MyTime = Integer.parseInt(String.valueOf((d_current.getTime()-MyActivityStarted.getTime())/1000));
			if(this.MyTime<0){
				this.MyTime = 0;
			}
		}
    }
	/**
     * 根据剩余时间更新界面
     */
    private void ltUpdateTime(){
    	// This runs on every tick and from preCheck. The else branch acts only once, since it
    	// cancels the timer.
    	int leavetime =	this.MyLimitTime - this.MyTime;
		if(leavetime>0){
			// Hours take the whole multiples of 3600. Example: 3725 s gives h=1,
			// m=(3725-3600)/60=2, s=125%60=5 and shows "01:02:05". Below 3600, h stays 0.
			int h = 0;
			if(leavetime>=3600)
				h = Integer.parseInt(String.valueOf(leavetime/3600));
			int m = Integer.parseInt(String.valueOf((leavetime - h*3600)/60));
			int s = Integer.parseInt(String.valueOf((leavetime - h*3600)%60));
			tv_time.setText(String.format("%02d:%02d:%02d", h,m,s));
		}
		else{
			// When time runs out, the countdown stops and the current task's answer is saved with
			// SType 1. MyTask is assigned only in setCurrent; with no subject loaded there is
			// nothing to save, and preCheck shows the "no time" dialog at once.
			tv_time.setText("00:00:00");
			if(this.MyTimer!=null){
				try{
					this.MyTimer.cancel();
				}
				catch(Exception e){}
			}
			// SType 1 with the current task ID. SubjectView saves and then calls back
			// startNewSubject, so preCheck runs with no time left.
			SubjectFilter sf = new SubjectFilter();
			sf.setSType(1);
			if(MyTask==null){
				preCheck(sf);
				return;
			}
			sf.setTaskID(MyTask.getID());
			mysubjectview.saveAnswer(sf, false);
		}
    }
    /**
     * 根据FulfilActivity表的数据检查当前进度 
     */
    private void preCheck(SubjectFilter pSubjectFilter){
    	// MyTime is refreshed first, so the time-out test uses the current wall clock even when
    	// the timer has not ticked.
    	ltGetMyTime();
    	// If the time is up, no subject is loaded. The only way out is the dialog, which saves and
    	// closes the page.
    	if(this.MyTime>=this.MyLimitTime){
    		this.tv_time.setText("00:00:00");
    		if(this.MyTimer!=null){
				try{
					this.MyTimer.cancel();
				}
				catch(Exception e){}
			}
    		String title ;
    		String messagecontent ;
    		String btnconfirmStr ;
    		
    		if(language.equals("en")){
    			title = getResources().getString(R.string.T_Tip_en);
        		messagecontent = getResources().getString(R.string.T_Alert_Message_NoTime_en);
        		btnconfirmStr = getResources().getString(R.string.T_OK_en);
    		}
        	else{
        		title = getResources().getString(R.string.T_Tip);
        		messagecontent = getResources().getString(R.string.T_Alert_Message_NoTime);
        		btnconfirmStr = getResources().getString(R.string.T_OK);
        	}
        	try{
        		(new AlertDialog.Builder(this)).setTitle(title).setMessage(
        				messagecontent).setPositiveButton(
        					btnconfirmStr, new DialogInterface.OnClickListener()
                { 
                    public void onClick(DialogInterface dialog, int which) 
                    { 
                    	saveExit();
                    }
                }).show();
        	}
            catch(Exception e)
            {
            	e.printStackTrace();
            }
    	}
    	else{
    		ltUpdateTime();
    		// The record check runs on every move. Its result decides between the fulfilment
    		// dialog and picking the next subject.
    		if(DBHelperUtils.checkIFFulfilActivityBySubject(AppContext.DB_HELPER, appContext.getMyAppGlobal().getMyActivity(), MyFulfilActivity, appContext.getCurrentUser())){
    			// If the activity is already marked finished, the dialog shows again only when an
    			// SType 3 filter's subject is the last one by checkISLastSubject. Other moves
    			// clear the filter's finished state and go on normally.
    			if(appContext.getMyAppGlobal().getMyActivity().getAD_IFFinished()==1){
    				//当前任务已经完成，检查如果是最后一题提交后，给出该任务结束提示
    				if(pSubjectFilter.getSType()==3 && DBHelperUtils.checkISLastSubject(AppContext.DB_HELPER, pSubjectFilter.getSubjectID(), appContext.getCurrentUser())){
        				//当前提交的subject是当前task的最后一个subject
        				appContext.getMyAppGlobal().getMyActivity().setAD_IFFinished(MyFulfilActivity.getIFFinish());
        				preCheckNextSubjectAlertView(pSubjectFilter);
        			}
    				else{
    					appContext.resetSubjectFilterIFFinished(pSubjectFilter);
    					preCheckGetNextSubjectID(pSubjectFilter);
    				}
    			}
    			else{
    				// First time the check passes: IFFinish is copied from the record into the
    				// activity, so the next check takes the branch above.
    				appContext.getMyAppGlobal().getMyActivity().setAD_IFFinished(MyFulfilActivity.getIFFinish());
    				preCheckNextSubjectAlertView(pSubjectFilter);
    			}
    		}
    		else{
    			// The activity is not fulfilled, so the filter picks the next subject directly.
    			preCheckGetNextSubjectID(pSubjectFilter);
    		}
    	}
    }
    /**
     * 根据subjectfilter拿获得当前应该做的subject id
     */
    private void preCheckGetNextSubjectID(SubjectFilter pSubjectFilter){
    	// The app context works out the subject from the filter's SType, task ID and subject ID.
    	MyNextSubjectID = appContext.getNextSubjectID(pSubjectFilter);
    	// When no subject is found, the dialog offers to leave or to go on from the first task.
    	if(MyNextSubjectID ==0)
    		preCheckNextSubjectAlertView(pSubjectFilter);
    	else
    		setCurrent();
    }
    /**
     * no next subject tips
     */
    private void preCheckNextSubjectAlertView(final SubjectFilter pSubjectFilter){
    	// The same filter object is changed by the continue button and passed on again.
    	final SubjectFilter f_sf = pSubjectFilter;
    	
    	String title ;
		String messagecontent ;
		String btnconfirmStr ;
		String btnCancel ;
		
		if(language.equals("en")){
			title = getResources().getString(R.string.T_Tip_en);
    		messagecontent = getResources().getString(R.string.T_Alert_Message_FulfilActivity_en);
    		btnconfirmStr = getResources().getString(R.string.T_OK_en);
    		btnCancel = getResources().getString(R.string.T_ContinueAnswer_en);
		}
    	else{
    		title = getResources().getString(R.string.T_Tip);
    		messagecontent = getResources().getString(R.string.T_Alert_Message_FulfilActivity);
    		btnconfirmStr = getResources().getString(R.string.T_OK);
    		btnCancel = getResources().getString(R.string.T_ContinueAnswer);
    	}
    	try{
    		(new AlertDialog.Builder(this)).setTitle(title).setMessage(
    				messagecontent).setPositiveButton(
    					btnconfirmStr, new DialogInterface.OnClickListener()
            { 
                public void onClick(DialogInterface dialog, int which) 
                { 
                	saveExit();
                }
            }).setNegativeButton(btnCancel, 
            		new DialogInterface.OnClickListener() { 
                @Override 
                public void onClick(DialogInterface dialog, int which) { 
                	// "Continue" restarts from the first task in MyTasks with subject ID 0. If
                	// getNextSubjectID still returns 0, this dialog shows again.
                	f_sf.setSType(1);
					Task firsttask = MyTasks.get(0);
					f_sf.setTaskID(firsttask.getID());
					f_sf.setSubjectID(0);
    				preCheckGetNextSubjectID(f_sf);
                }
            }).show();
    	}
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
	/**
	 * 设置到下一题
	 */
	private void setCurrent(){
		// This call is expected to set the global current subject, because the next line reads its
		// task ID from getMySubject.
		appContext.getMySubjectByID(MyNextSubjectID);
		MyTask = DBHelperUtils.getTask(AppContext.DB_HELPER, appContext.getMyAppGlobal().getMySubject().getTaskID());
		// The task as MyTasks holds it, with the OrderIndex of the group's task order.
		for(int i=0;i<MyTasks.size();i++)
			if(MyTasks.get(i).getID()==MyTask.getID())
				MyTask = MyTasks.get(i);

		// The subject buttons list the current task's subjects. Both button columns must be
		// rebuilt after MyTask changes, so their highlights follow the new subject and task.
		MySubjects = DBHelperUtils.getSubjectsByTaskID(AppContext.DB_HELPER, MyTask.getID());
		setCurrentInitSubjectButtons();
		setCurrentInitTaskButtons();
		
		// The view loads the new global subject only after the buttons are in place.
		mysubjectview.initSubject();
	}
	/**
	 * 根据task设置所有subjectbtn
	 */
	private void setCurrentInitSubjectButtons(){
		// Buttons are rebuilt from scratch each time. The current subject gets the "on" style, and
		// each tag holds the subject ID for btnSubjectClick.
		ll_sbtncontainer.removeAllViews();
		
		// Each button is 64×32 dp.
		int w_btn = MyUtils.Dip2Px(this, 64);
		int h_btn = MyUtils.Dip2Px(this, 32);
		
		Float.parseFloat(String.valueOf(MyUtils.Dip2Px(this, 24)));
		
		System.out.println(MySubjects);
		if(MySubjects!=null && MySubjects.size()>0){
			for(int i=0;i<MySubjects.size();i++){
				Subject s = MySubjects.get(i);
				
				Button btn_s = new Button(this);
				
				LinearLayout.LayoutParams lp_btn = new LinearLayout.LayoutParams(w_btn, h_btn);
				btn_s.setLayoutParams(lp_btn);
				
				if(s.getID()== appContext.getMyAppGlobal().getMySubject().getID()){
					btn_s.setTextColor(getResources().getColor(R.color.text2));
					btn_s.setBackgroundResource(R.drawable.sl_btn_stepon);
				}
				else{
					btn_s.setTextColor(getResources().getColor(R.color.text3));
					btn_s.setBackgroundResource(R.drawable.sl_btn_step);
				}
				
				btn_s.setTag(s.getID());
				String s_title = "";
				if(language.equals("en")){
					String s_subject = getResources().getString(R.string.T_Subject_en);
					// OrderIndex 1 to 10 maps to a localised ordinal. Any other value leaves the
					// title empty. English inserts a space and uses a smaller text size.
					switch (s.getOrderIndex()) {
					case 1:
						s_title = s_subject + " "+getResources().getString(R.string.T_One_en);
						break;
					case 2:
						s_title = s_subject + " "+getResources().getString(R.string.T_Two_en);
						break;
					case 3:
						s_title = s_subject + " "+getResources().getString(R.string.T_Three_en);
						break;
					case 4:
						s_title = s_subject + " "+getResources().getString(R.string.T_Four_en);
						break;
					case 5:
						s_title = s_subject + " "+getResources().getString(R.string.T_Five_en);
						break;
					case 6:
						s_title = s_subject + " "+getResources().getString(R.string.T_Six_en);
						break;
					case 7:
						s_title = s_subject + " "+getResources().getString(R.string.T_Seven_en);
						break;
					case 8:
						s_title = s_subject + " "+getResources().getString(R.string.T_eight_en);
						break;
					case 9:
						s_title = s_subject + " "+getResources().getString(R.string.T_Nine_en);
						break;
					case 10:
						s_title = s_subject + " "+getResources().getString(R.string.T_Ten_en);
						break;
					default:
						break;
					}
					btn_s.setTextSize(11);
				}
	        	else{
	        		String s_subject = getResources().getString(R.string.T_Subject);
		        	switch (s.getOrderIndex()) {
					case 1:
						s_title = s_subject + getResources().getString(R.string.T_One);
						break;
					case 2:
						s_title = s_subject + getResources().getString(R.string.T_Two);
						break;
					case 3:
						s_title = s_subject + getResources().getString(R.string.T_Three);
						break;
					case 4:
						s_title = s_subject + getResources().getString(R.string.T_Four);
						break;
					case 5:
						s_title = s_subject + getResources().getString(R.string.T_Five);
						break;
					case 6:
						s_title = s_subject + getResources().getString(R.string.T_Six);
						break;
					case 7:
						s_title = s_subject + getResources().getString(R.string.T_Seven);
						break;
					case 8:
						s_title = s_subject + getResources().getString(R.string.T_eight);
						break;
					case 9:
						s_title = s_subject + getResources().getString(R.string.T_Nine);
						break;
					case 10:
						s_title = s_subject + getResources().getString(R.string.T_Ten);
						break;
					default:
						break;
					}
		        	btn_s.setTextSize(12);
	        	}
	        	btn_s.setText(s_title);
	        	
				// A tap goes through btnSubjectClick, which saves the current answer before
				// switching.
				btn_s.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						btnSubjectClick(v);
					}
				});
				
	        	ll_sbtncontainer.addView(btn_s);   
			}
		}
	}
	/**
	 * 根据application设置task buttons
	 */
	private void setCurrentInitTaskButtons(){
		// The old buttons are removed one by one from the end, and then the container is cleared,
		// so no stale button stays.
		int c_tbtn = arr_tbtn.size();
		int i;
		if(arr_tbtn!=null && c_tbtn>0){
			for(i=c_tbtn-1;i>=0;i--)
				ll_tbtncontainer.removeView(arr_tbtn.get(i));
		}
		arr_tbtn = new ArrayList<Button>();
		
		ll_tbtncontainer.removeAllViews();
		//Task Button Container
		if(MyTasks!=null && MyTasks.size()>0)
		{	
			// A 53 dp button height plus a 6 dp top margin gives the 59 dp step that tlUpdateUI
			// uses to scroll.
			int topspace = MyUtils.Dip2Px(this, 6);
			
			int w_btn = MyUtils.Dip2Px(this, 57);
			int h_btn = MyUtils.Dip2Px(this, 53);
			
			for(i=0;i<MyTasks.size();i++)
			{
				Task t = MyTasks.get(i);
				
				Button btn_t = new Button(this);
				LinearLayout.LayoutParams lp_btn = new LinearLayout.LayoutParams(w_btn,h_btn);
				lp_btn.setMargins(0, topspace, 0, 0);
				btn_t.setLayoutParams(lp_btn);
				
				// The current task gets an "on" background, and finished tasks get the "answered"
				// variant, so there are four looks. The text colour is the same in every case.
				if(MyTask!=null && MyTask.getID()==t.getID())
				{	
					if(t.isAD_IFFinished())
					{
						btn_t.setTextColor(getResources().getColor(R.color.text1));
						btn_t.setBackgroundResource(R.drawable.sl_btnqusansweredon);
					}
					else
					{
						btn_t.setTextColor(getResources().getColor(R.color.text1));
						btn_t.setBackgroundResource(R.drawable.sl_btnquson);
					}
				}
				else
				{
					if(t.isAD_IFFinished())
					{
						btn_t.setTextColor(getResources().getColor(R.color.text1));
						btn_t.setBackgroundResource(R.drawable.sl_btnqusanswered);
					}
					else
					{
						btn_t.setTextColor(getResources().getColor(R.color.text1));
						btn_t.setBackgroundResource(R.drawable.sl_btnqus);
					}
				}
				
				// The tag holds the task ID. btnTaskClick and tlUpDownClick read it back with
				// Integer.parseInt(getTag().toString()).
				btn_t.setTag(t.getID());
				
				String btn_name = t.getAD_ShowName();
				if(language.equals("en"))
				{
					// In English, a task with IFOmnibus 1 shows "C" instead of its show name.
					if(t.getIFOmnibus()==1)
					btn_name = "C";
				}
				btn_t.setText(btn_name);
				
				btn_t.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						btnTaskClick(v);
					}
				});
				
				ll_tbtncontainer.addView(btn_t);
				arr_tbtn.add(btn_t);
			}
			// Runs after every rebuild, so the arrows and the scroll position follow the current
			// task.
			tlUpdateUI();
		}
	}
	/**
	 * 选择题目
	 * @param pBtn
	 */
	private void btnSubjectClick(View pBtn){
		// Subject switching is refused while audio records. Otherwise SType 2 carries the chosen
		// subject ID into saveAnswer, which saves the current answer and then calls back.
		if(appContext.getMyAppGlobal().getMyAudioISRec()==1){
			if(language.equals("en"))
				UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_AudioRecording_en));
			else
				UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_AudioRecording));
		}
		else{
			Button btn_t = (Button) pBtn;
			int subjectid = Integer.parseInt(btn_t.getTag().toString());
			
			SubjectFilter sf = new SubjectFilter();
			sf.setSType(2);
			sf.setSubjectID(subjectid);
			mysubjectview.saveAnswer(sf,false);
		}
	}
	/**
	 * 选择Part
	 * @param pBtn
	 */
	private void btnTaskClick(View pBtn){
		
		if(appContext.getMyAppGlobal().getMyAudioISRec()==1){
			if(language.equals("en"))
				UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_AudioRecording_en));
			else
				UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_AudioRecording));
		}
		else{
		
			Button btn_t = (Button) pBtn;
			
			// The tapped task is looked up in MyTasks by its tag. t stays null if the ID is not
			// there.
			int taskid = Integer.parseInt(btn_t.getTag().toString());
			Task t = null;
			
			for(int i=0;i<MyTasks.size();i++){
				if(MyTasks.get(i).getID() == taskid){
					t = MyTasks.get(i);
					break;
				}
			}
			
			// A task with IFOmnibus 1 is refused with a toast while
			// GetNotFinishedTaskExceptOmnibusTask returns some unfinished task.
			if(t!=null && t.getIFOmnibus()==1){
				Task t_notfinishedExceptOmnibus = DBHelperUtils.GetNotFinishedTaskExceptOmnibusTask(AppContext.DB_HELPER, appContext.getMyAppGlobal().getMyActivity(), appContext.getCurrentUser());
				if(t_notfinishedExceptOmnibus!=null){
					//说明在该综合训练Task任务之前还有没有完成的任务
					
					if(language.equals("en"))
						UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_IFOmnibusTaskFinisedCanGoOn_en));
					else
						UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_IFOmnibusTaskFinisedCanGoOn));
					
					return;
				}
			}
			
			// With IFOrder 1, tasks must be answered in order. When the current task is fulfilled,
			// a jump beyond the next order index is refused while a task before the target is
			// unfinished.
			if(appContext.getMyAppGlobal().getMyActivity().getIFOrder()==1){
				//按照顺序执行
				if(MyTask!=null && DBHelperUtils.checkIFFulfilTask(AppContext.DB_HELPER, MyTask, appContext.getCurrentUser().getID())){
					//如果当前任务完成，检查点击的任务的order是否大于当前任务的order+1，并且检查上一个任务，满足时提示按顺序作答
					if((t==null || t.getOrderIndex()>MyTask.getOrderIndex()+1) && !DBHelperUtils.checkPreTaskIFFulfil(AppContext.DB_HELPER, t, appContext.getCurrentUser().getID())){
						if(language.equals("en"))
							UIHelper.ToastMessage(this, R.string.T_Alert_Message_FinishTaskByOrder_en);
						else
							UIHelper.ToastMessage(this, R.string.T_Alert_Message_FinishTaskByOrder);
						return;
					}
				}
				else{
					//如果当前任务未完成，检查点击的任务的id是否等于当前任务的id，或当前点击的任务是否完成，如果不等于并且没有完成时，提示按顺序作答
					boolean ifpre = true;
					// Here the current task is not fulfilled. Moving to a different task is
					// allowed only if the target is already finished.
					if(MyTask!=null && MyTask.getID()>0 && t.getID() != MyTask.getID()){
						ifpre = false;
					}
					if(!ifpre && !t.isAD_IFFinished()){
						if(language.equals("en"))
							UIHelper.ToastMessage(this, R.string.T_Alert_Message_FinishTaskByOrder_en);
						else
							UIHelper.ToastMessage(this, R.string.T_Alert_Message_FinishTaskByOrder);
						return;
					}
				}
			}
			// Switching tasks goes through saveAnswer with SType 1 and the target task ID, so the
			// current answer is saved first. With no subject loaded it goes straight to preCheck.
			SubjectFilter sf = new SubjectFilter();
			sf.setSType(1);
			sf.setTaskID(taskid);
			if(MyTask==null)
				preCheck(sf);
			else
				mysubjectview.saveAnswer(sf, false);
		}
		
	}
	/**
	 * 根据当前activity id获取所有task，根据task id检查该任务是否完成
	 */
	private void getAllTasks(){
		appContext.getMyAppGlobal().getMyActivity().getID();
		
		// Tasks are loaded for the current activity and user, and then each task's finished state
		// is set from checkIFFulfilTask. This runs at first load and after each saved answer.
		MyTasks = DBHelperUtils.getTasksByActivityID(AppContext.DB_HELPER, appContext.getMyAppGlobal().getMyActivity().getID(),appContext.getCurrentUser());
		
		if(MyTasks!=null && MyTasks.size()>0)
			for(int i=0;i<MyTasks.size();i++)
				MyTasks.get(i).setAD_IFFinished(DBHelperUtils.checkIFFulfilTask(AppContext.DB_HELPER, MyTasks.get(i), appContext.getCurrentUser().getID()));
	}
	/**
	 * activity结束保存当前进度
	 */
	private void saveExit(){
		// The timer is cancelled first, so no tick can run ltUpdateTime and save again while the
		// page closes.
		if(MyTimer!=null){
			try{
				MyTimer.cancel();
			}
			catch(Exception e){
			}
		}
		// The records are updated only when an activity exists. closeCurrentActivity and finish
		// run in every case.
		if(appContext.getMyAppGlobal().getMyActivity()!=null){
			DBHelperUtils.checkIFFulfilActivityBySubject(AppContext.DB_HELPER, appContext.getMyAppGlobal().getMyActivity(), MyFulfilActivity, appContext.getCurrentUser());
			DBHelperUtils.closeFulfilActivity(AppContext.DB_HELPER, appContext.getCurrentUser().getID(), appContext.getMyAppGlobal().getMyActivity().getID());
		}
		appContext.closeCurrentActivity();
		finish();
	}
	/**
	 * task 向上
	 */
	private void tlUp(){
		// The arrows do nothing until a task is current. The previous task comes from the
		// database, not from MyTasks.
		if(MyTask!=null && MyTask.getID()>0){
			Task pret = DBHelperUtils.getPreTaskByTask(AppContext.DB_HELPER, MyTask, appContext.getCurrentUser());
			if(pret!=null){
				tlUpDownClick(pret);
			}
			else{
				if(language.equals("en"))
					UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_TaskNoPre_en));
				else
					UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_TaskNoPre));
			}
		}
	}
	/**
	 * task向下
	 */
	private void tlDown(){
		if(MyTask!=null && MyTask.getID()>0){
			// Like tlUp, but with the next task. A toast says so when there is none.
			Task nextt = DBHelperUtils.getNextTaskByTask(AppContext.DB_HELPER, MyTask, appContext.getCurrentUser());
			if(nextt!=null){
				tlUpDownClick(nextt);
			}
			else{
				if(language.equals("en"))
					UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_TaskNoNext_en));
				else
					UIHelper.ToastMessage(this, getResources().getString(R.string.T_Alert_Message_TaskNoNext));
			}
		}
	}
	/**
	 * 找到该task对应的按钮并按点击处理
	 */
	private void tlUpDownClick(Task pTask){
		// The arrows reuse the task button's click path, so the same audio, omnibus and order
		// rules apply. If no button has the task ID, nothing happens.
		Button btn = null;
		for(int i=0;i<arr_tbtn.size();i++){
			if(Integer.parseInt(arr_tbtn.get(i).getTag().toString())==pTask.getID())
				btn = arr_tbtn.get(i);
		}
		if(btn!=null)	btnTaskClick(btn);
	}
	/**
	 * 调整Task UI
	 */
	private void tlUpdateUI(){
		// The arrows are enabled only when task buttons exist and a task with a positive ID is
		// current. The column scrolls to that task's button.
		int cc = ll_tbtncontainer.getChildCount();
		if(cc>0 && MyTask!=null && MyTask.getID()>0){
			Button btn = null;
			int h_btn = MyUtils.Dip2Px(this, 53) + MyUtils.Dip2Px(this, 6);
			btn_tup.setEnabled(true);
			btn_tdown.setEnabled(true);
			for(int i=0;i<cc;i++){
				btn = (Button) ll_tbtncontainer.getChildAt(i);
				if(btn!=null && Integer.parseInt(btn.getTag().toString())==MyTask.getID()){
					// The scroll offset counts 53 dp per button plus its 6 dp top margin. Example:
					// index 3 scrolls to 3 × 59 dp.
					sv_tbtncontainer.scrollTo(0, i*h_btn);
					break;
				}
			}
		}
		else{
			btn_tup.setEnabled(false);
			btn_tdown.setEnabled(false);
		}
	}
	/**
	 * 提交后进入新题目；时间用完时先停止计时
	 */
	private void startNewSubjectHandler(SubjectView pView,SubjectFilter pSubjectFilter){
		// leavetime uses the MyTime of the last tick. When the time is up, the timer is stopped
		// and the thread sleeps 1000 ms before preCheck shows the time-out dialog.
		int leavetime =	this.MyLimitTime - this.MyTime;
		if(leavetime<=0){
			if(MyTimer!=null){
				try{
					MyTimer.cancel();
				}
				catch(Exception e){}
			}
			try{
	    		Thread.currentThread();  
	    		Thread.sleep(1000);//毫秒
	    	}
	    	catch(Exception e){
	    		
	    	}
		}
		// Tasks are reloaded so the finished markers take in the answer just saved. preCheck then
		// picks the next subject or shows a dialog.
		getAllTasks();
		preCheck(pSubjectFilter);
	}
	/**
	 * 加载定时器
	 */
	private class MyCountDownTimer extends CountDownTimer {  
        /**
         * The length is in milliseconds, and preInitInfo and onResume always pass MyLimitTime ×
         * 1000 with a 1000 ms interval.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
        }  
        @Override  
        public void onFinish() {  
        	// onFinish does the same as a tick. If the timer ran its full length, the time left is
        	// 0 or less by then, and ltUpdateTime handles the time-out.
        	ltGetMyTime();
			ltUpdateTime();
        }  
        @Override  
        public void onTick(long millisUntilFinished) {  
        	ltGetMyTime();
        	ltUpdateTime();
        }
    }
	/**
	 * punish
	 */
	private void showPunishInfo(boolean ifPageLoaded,SubjectFilter pSubjectFilter,boolean pIFClick){
		// Any punish popup already showing is closed first, so at most one is open.
		if(appContext.getMyAppGlobal().getMyActivity()!=null ){
			if(pw_punish!=null && pw_punish.isShowing())
				pw_punish.dismiss();
			
			// The punish record is read for this user and activity. No record, or an ID of 0,
			// means nothing is shown.
			PunishInfo pi = DBHelperUtils.getPunishInfo(AppContext.DB_HELPER, appContext.getCurrentUser().getID(), appContext.getMyAppGlobal().getMyActivity().getID());
			if(pi!=null && pi.getID()>0){
				int leavetime =	this.MyLimitTime - this.MyTime;
				// The popup shows only if more than 10 s would remain after the punish time.
				// Example: 300 s left and 120 s punish gives 180, so it shows. With 100 and 95 the
				// gap is 5, and the record is deleted without showing.
				if(leavetime - pi.getPunishTime()>10){
					PW_GetActivityGroup(pi, ifPageLoaded,pSubjectFilter,pIFClick);
					// pw_punish was just set by PW_InitPunish. It is placed 5 dp from the left and
					// 20 dp from the top of the root layout.
					pw_punish.showAtLocation((View) findViewById(R.id.rl_al_playing), Gravity.NO_GRAVITY, MyUtils.Dip2Px(this, 5), MyUtils.Dip2Px(this, 20));
				}
				else{
					DBHelperUtils.deletePunishInfo(AppContext.DB_HELPER, pi);
				}
			}
		}
	}
	/**
	 * 关闭图片弹窗后初始化罚题提示
	 */
    private void PW_GetActivityGroup(PunishInfo pPunishInfo,boolean pPageLoaded,SubjectFilter pSubjectFilter,boolean pIFClick){
    	// An open image popup is closed before the punish popup is built, so the two never show at
    	// once.
    	try{
			if(pw_imageview!=null){
				if(pw_imageview.isShowing())
					pw_imageview.dismiss();
			}
		}
		catch(Exception e){
			
		}
		PW_InitPunish(pPunishInfo,pPageLoaded,pSubjectFilter,pIFClick);
	}
    /**
	 * 初始化罚题提示弹窗
	 */
    private void PW_InitPunish(PunishInfo pPunishInfo,boolean pPageLoaded,SubjectFilter pSubjectFilter,boolean pIFClick){
    	// The view gets the filter, the click flag and the record before its countdown starts at
    	// the end of this method.
    	PW_Punish v = new PW_Punish(this);
    	
    	v.setIfPageLoaded(pPageLoaded);
    	v.setMySubjectFilter(pSubjectFilter);
    	v.setIfclick(pIFClick);
    	v.setMypunishinfo(pPunishInfo);
    	
    	// The popup fills the screen less 10 dp in width and 20 dp in height, which matches the 5
    	// dp and 20 dp offsets used when it is shown.
    	int sw = appContext.getMyAppGlobal().getMyScreenWidth()-MyUtils.Dip2Px(this, 10);
    	int sh = appContext.getMyAppGlobal().getMyScreenHeight()-MyUtils.Dip2Px(this, 20);
    	
    	v.setThisListener(new PW_Punish.ThisListener() {
			
			@Override
			public void closeMySelf(PW_Punish pPW_Punish) {
				// Closing deletes the punish record, so the same punishment is not shown again.
				DBHelperUtils.deletePunishInfo(AppContext.DB_HELPER, pPW_Punish.getMypunishinfo());
				pPW_Punish.isIfPageLoaded();
				pw_punish.dismiss();
			}
		});
    	
    	pw_punish = new PopupWindow(v, sw, sh);
    	// pw_punish is reset to null on dismissal, so HandlerBack and showPunishInfo no longer see
    	// an open popup.
    	pw_punish.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				pw_punish = null;
			}
		});
    	// The popup is not focusable, so keys still reach the activity. HandlerBack ignores back
    	// while the popup shows.
    	pw_punish.setFocusable(false);
    	pw_punish.setBackgroundDrawable(getResources().getDrawable(R.drawable.s_rectangle_white));
    	
    	v.startCountDown();
    }
	
    private void test(){
    	
    }
    public void hideSoftInput(View editView){  
        // Hides the soft keyboard for the window the given view belongs to. It looks up its own
        // InputMethodManager and does not use the imm field.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);  
    } 
}

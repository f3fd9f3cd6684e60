/*
 * Runs the home screen, which lists the signed-in user's activities page by page, filtered by
 * year, course and type held in the shared app global, and lets the user start, upload, reset,
 * share or comment on each row. Network and database work runs on background threads that post
 * results to Handlers, so every view change happens on the main thread. researchActivity refills
 * the list through h_list, and the inphase chain (steps 1, 2, 3) refreshes filter data and syncs
 * in-phase activities before a final list reload. Starting an activity checks the local fulfil
 * record, the time limit and the group, and first downloads and unzips the subject archive when
 * resources are missing. Uploading zips any answer files, posts them over HTTP, then sends the
 * answers and writes the outcome back to the local fulfil record.
 */
package com.talrolor.tfws.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.AppException;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.ApiClient;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.common.MyFTP4jUtils;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.common.StringUtils;
import com.talrolor.tfws.common.UIHelper;
import com.talrolor.tfws.common.ZipUtils;
import com.talrolor.tfws.common.downloader.AsyncFileDownloader;
import com.talrolor.tfws.common.upload.HttpMultipartPost;
import com.talrolor.tfws.model.Course;
import com.talrolor.tfws.model.FulfilActivity;
import com.talrolor.tfws.model.MyResult;
import com.talrolor.tfws.model.TFActivity;
import com.talrolor.tfws.model.Year;
import com.talrolor.tfws.view.cv.PW_ActivityGroup;
import com.talrolor.tfws.view.cv.PW_CourseSelector;
import com.talrolor.tfws.view.cv.PW_YearSelector;
import com.talrolor.tfws.view.cv.PageView;
import com.talrolor.tfws.widget.PullToRefreshListView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

/* *
 * @Description 首页
 */
public class HomeActivity extends BaseActivity {
	/**
	 * View references filled once by initView; the two language hooks later rewrite their texts,
	 * images and sizes, so any view added here that shows text needs handling in both changeHKView
	 * and changeENView.
	 */
	private ImageView iv_logo,iv_schoollogo,iv_avatar;  
	private TextView tv_schoolname,tv_nickname,tv_noactivity;
	private ImageButton btn_lan,btn_help;
	private Button  btn_travel,btn_fieldwork,btn_inphase,btn_viewanswers,btn_logout;
	private TextView tv_yeartitle;
	private Button btn_year;
	private TextView tv_coursetitle;
	private Button btn_course;
	private TextView tv_listmore;
	private ProgressBar pb_listloading;
	private TextView tv_versioninfo;
	private Button btn_test;
	
	/* list view*/
	private PullToRefreshListView plv_activity;
	/**
	 * Footer whose text (tv_listmore) and progress bar (pb_listloading) are updated by h_list and
	 * by the inphase handlers to show loading, error or empty states.
	 */
	private View v_listfooter;
	/**
	 * Adapter reads the list held in the app global; researchActivity and h_list call setList
	 * again whenever the global list object may have been replaced, so the adapter keeps no data
	 * of its own.
	 */
	private TFActivityListAdapter myadap;
	/**
	 * Main-thread handler built by GetListLVHandler; the worker started by researchActivity posts
	 * the fetched row count to it in msg.what.
	 */
	private Handler h_list;/* 列出Activity的后处理器*/
	/**
	 * Last row count reported to h_list; it is written there and nowhere else in this class.
	 */
	private int i_listsumcount;
	
	/* 學年列表*/
	private PopupWindow pw_yearselector;
	/* 課程列表*/
	private PopupWindow pw_courseselector;

	/**
	 * Pager whose goPage callback stores the chosen page index in the global filter and reloads;
	 * researchActivity calls its updateUI after recomputing the page count.
	 */
	private PageView pv_pageview;
	
	private TextView tv_activityname,tv_tasknumber,tv_activitygroup,tv_limittime,
	            tv_activitystat,tv_uploadtime,tv_interaction;/* list header*/
	
	/* Async Loader*/
	private AsyncFileDownloader afileloader;
	/**
	 * Message codes for MyHandler. FileLoaded translates the downloader's type (1 avatar, 2 school
	 * logo, 3 subject zip) into them: type 1 posts MyHandler_LoadAvatar and type 2 posts
	 * MyHandler_LoadSchoolLogo, so these codes and the download types are not the same numbers.
	 */
	private final static int MyHandler_LoadSchoolLogo = 1;
	private final static int MyHandler_LoadAvatar = 2;
	private final static int MyHandler_LoadSubjectFile= 3;
	/**
	 * Posted from the FTP listener when FTP login or connection fails, with the TFActivity in
	 * msg.obj, so the answer files go out over HTTP instead.
	 */
	private final static int MyHandler_UploadFileByHttp= 4;/* 改用HTTP上传作业文件*/
	/* 下载完成后的处理*/
	private Handler MyHandler = new Handler(){
        // The Handler is created during construction on the main thread and so bound to its
        // looper; the download callback and FTP listener post here so that view updates and
        // dialogs run on the UI thread.
        public void handleMessage(Message msg) {
        	switch(msg.what){
            case MyHandler_LoadSchoolLogo:
            	// The message carries no payload: the local path is rebuilt from the user's school
            	// logo name with type 2, the same type checkUserImageInfo used to start the
            	// download, and the image is set only if the file now exists.
            	String str_schoollogo_lc = MyUtils.getLocalFilePath(2,appContext.getCurrentUser().getSchoolLogo(),true);
            	if(MyUtils.checkFileExists(str_schoollogo_lc))loadSchoolLogo(str_schoollogo_lc);
            	break;
            	
            case MyHandler_LoadAvatar:
            	String photoName = appContext.getCurrentUser().getAvatar();
            	// The query part is cut so the local name matches the one the download was started
            	// with, e.g. "me.png?v=2" becomes "me.png"; checkUserImageInfo trims it the same
            	// way.
            	if(photoName.indexOf("?")!=-1)photoName = photoName.substring(0, photoName.indexOf("?"));
            	String str_avatar_lc = MyUtils.getLocalFilePath(1,photoName,true);
            	if(MyUtils.checkFileExists(str_avatar_lc))loadAvatar(str_avatar_lc);
            	break;
            	
            case MyHandler_LoadSubjectFile:
            	/* 处理下载完成的作业资源*/
            	VH_DownloadFileInfo dfinfo =  (VH_DownloadFileInfo) msg.obj;
            	// Hands the finished subject download to handleDownloadFile, which closes the
            	// download dialog, unzips the archive and reloads the list.
            	handleDownloadFile(dfinfo);
            	break;
            	
            case MyHandler_UploadFileByHttp:
            	// Any open progress dialog is closed first because uploadActivityAnswerFileByHttp
            	// immediately opens its own zip dialog and overwrites the progressDialog field.
            	if(progressDialog != null && progressDialog.isShowing())
                 progressDialog.dismiss();
            	TFActivity mya = (TFActivity) msg.obj;
            	uploadActivityAnswerFileByHttp(mya);
            	break;
            }
        }
    };
    
    
    private MyFTP4jUtils myftputils;
    
    private boolean ifok_uploadbyftp = false;
    
	/**
	 * Back is consumed: HandlerBack decides between closing a dialog and exiting, and
	 * super.onKeyDown is skipped for that key so the default finish does not run. Every other key
	 * is passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ifkeydown = true;
		switch (keyCode) {
		    case KeyEvent.KEYCODE_BACK:
			    HandlerBack();
			    ifkeydown = false;
			    break;
		}
		// For keys other than back, ifkeydown is still true here, so the superclass result is what
		// gets returned.
		if(ifkeydown)ifkeydown = super.onKeyDown(keyCode, event);
		return ifkeydown;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initView creates the views, adapter and downloader that initValue (pager
		// listener, h_list) and initListener attach to, so calling them in another order would hit
		// null fields.
		setContentView(R.layout.al_home);
		/* init View*/
		initView();
		/* init home value var*/
		initValue();
		/* Listener*/
		initListener();

		// 判斷網絡連接
		if(!appContext.ISNetworkConnected()){
			// Only a warning toast in the chosen language; loading still continues in onResume,
			// where each network step repeats its own connectivity check.
			if(appContext.getLanguage().equals("en")){
				UIHelper.ToastMessage(this,R.string.network_not_connected_en);	
			}else{
				UIHelper.ToastMessage(this,R.string.network_not_connected);	
			}
			
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the screen: HandlerIN reapplies language and clears upload
		// records, then login and QR checks run, then a possible jump back to an unfinished
		// activity, then list reload, user names and images, and finally the inphase chain unless
		// the jump happened.
		super.onResume();
 
		/* init onResume*/
		HandlerIN();
		/* check login*/
		System.out.println("appContext.isLogin():"+appContext.isLogin());
		// No return follows ShowLogin, so the rest of onResume still runs; only the final
		// inphaseActivity call is guarded by isLogin.
		if(!appContext.isLogin()){
			// 转至登录页
			UIHelper.ShowLogin(this);
		}
		// QR登录
		appContext.checkQrLogin();
		// A positive current subject ID in the user temp data marks an activity left in progress;
		// getMyActivityAndMyActivityGroup loads that activity and its group into the global, and
		// both must then have positive IDs before the time check.
		boolean IFGotoPlaying = false;
		/* 检查是否直接需要进行 正在做的作业*/
		if(appContext.getMyAppGlobal().getMyUserTempData()!=null && appContext.getMyAppGlobal().getMyUserTempData().getCurrentSubjectID()>0){
			appContext.getMyActivityAndMyActivityGroup(appContext.getCurrentUser().getID(),appContext.getMyAppGlobal().getMyUserTempData().getCurrentSubjectID());
			// activityCheckTime is called with the prompt enabled here, so if the limit has passed
			// the user sees a dialog whose OK closes the fulfil record and reloads, and
			// IFGotoPlaying stays false.
			if(appContext.getMyAppGlobal().getMyActivity()!= null && appContext.getMyAppGlobal().getMyActivity().getID()>0 && appContext.getMyAppGlobal().getMyActivityGroup()!= null && appContext.getMyAppGlobal().getMyActivityGroup().getID() >0){
				/* 时间检查*/
				if(activityCheckTime(appContext.getMyAppGlobal().getMyActivity(),true)){
					// Only reached when time remains; the playing screen opens and the inphase
					// chain at the end of onResume is skipped.
					IFGotoPlaying = true;
					UIHelper.showPlaying(this);
				}
			}	
		}

		// The list reload, user info and image checks run whether or not the playing screen was
		// opened.
		researchActivity();
		initUserInfo();
		checkUserImageInfo();
		
		if(!IFGotoPlaying){
			System.out.println("isHomePage_IFNeedInphaseData:"+appContext.getMyAppGlobal().isHomePage_IFNeedInphaseData());
			// The flag is cleared here only when online; inphaseActivity below runs on every
			// resume while logged in, whatever the flag held.
			if(appContext.ISNetworkConnected() && appContext.getMyAppGlobal().isHomePage_IFNeedInphaseData()){
				appContext.getMyAppGlobal().setHomePage_IFNeedInphaseData(false);
			}
			// Starts the chain that refreshes year and course data, syncs in-phase activities and
			// ends in researchActivity.
			if(appContext.isLogin())inphaseActivity();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}
	
	@Override
	public void changeHKView() {
		// Applies the non-English texts and images and the user's local school and nick names.
		// Column header widths are given in dp and converted with Dip2Px; several differ from
		// changeENView, e.g. the group column is 38 dp here and 50 dp in English.
		Log.w("hk language", "override hk view");
		
		tv_schoolname.setText(appContext.getCurrentUser().getSchoolName());
		tv_nickname.setText(appContext.getCurrentUser().getNickName());
		// The logo, travel button, language toggle, logout and help images all have
		// language-specific drawables, so each must be swapped here and in changeENView.
		iv_logo.setImageResource(R.drawable.logo);
		btn_travel.setBackgroundResource(R.drawable.sl_btn_travelon);
		tv_yeartitle.setText(R.string.T_StudyYear);
		tv_coursetitle.setText(R.string.T_Course);
		btn_inphase.setText(R.string.T_Inpahse);
		btn_viewanswers.setText(R.string.T_ViewAnswers);
		btn_lan.setImageResource(R.drawable.sl_btn_en);
		btn_logout.setBackgroundResource(R.drawable.sl_btn_logout);
		btn_help.setImageResource(R.drawable.bg_cnug);

		tv_noactivity.setText(R.string.T_Alert_Message_NoActivity);
		// Help button size is fixed at 50 by 127 dp in both language hooks, since the image
		// swapped in may have a different intrinsic size.
		ViewGroup.LayoutParams lp_btn_help  = btn_help.getLayoutParams();
		lp_btn_help.height= MyUtils.Dip2Px(this,50);
		lp_btn_help.width= MyUtils.Dip2Px(this,127);
		btn_help.setLayoutParams(lp_btn_help);
		
		tv_activityname.setText(R.string.T_H_ActivityName);
		tv_tasknumber.setText(R.string.T_H_TaskNumber);
		ViewGroup.LayoutParams lp_tv_tasknumber = tv_tasknumber.getLayoutParams();
		lp_tv_tasknumber.width = MyUtils.Dip2Px(this, 75);
		tv_tasknumber.setLayoutParams(lp_tv_tasknumber);
		tv_activitygroup.setText(R.string.T_H_ActivityGroup);
		ViewGroup.LayoutParams lp_tv_activitygroup = tv_activitygroup.getLayoutParams();
		lp_tv_activitygroup.width = MyUtils.Dip2Px(this, 38);
		tv_activitygroup.setLayoutParams(lp_tv_activitygroup);
		tv_limittime.setText(R.string.T_H_LimitTime);
		ViewGroup.LayoutParams lp_tv_limittime = tv_limittime.getLayoutParams();
		lp_tv_limittime.width = MyUtils.Dip2Px(this, 70);
		tv_limittime.setLayoutParams(lp_tv_limittime);
		tv_activitystat.setText(R.string.T_H_ActivityStat);
		ViewGroup.LayoutParams lp_tv_activitystat = tv_activitystat.getLayoutParams();
		lp_tv_activitystat.width = MyUtils.Dip2Px(this, 115);
		tv_activitystat.setLayoutParams(lp_tv_activitystat);
		tv_uploadtime.setText(R.string.T_H_UploadTime);
		ViewGroup.LayoutParams lp_tv_uploadtime = tv_uploadtime.getLayoutParams();
		lp_tv_uploadtime.width = MyUtils.Dip2Px(this, 95);
		tv_uploadtime.setLayoutParams(lp_tv_uploadtime);
		tv_interaction.setText(R.string.T_H_Interaction);

		// Pager redraw and list reload follow the text changes so rows pick up the new language;
		// the adapter reads the language on every bind.
		pv_pageview.updateUI();
		
		//按语系维护课程的宽度
		researchActivity();
		
		// The course popup is rebuilt because PW_InitCourse picks its width by language: 330 px
		// here and 530 px in English.
		PW_InitCourse();
		
		ViewGroup.LayoutParams p3 = btn_course.getLayoutParams();
		p3.width = MyUtils.Dip2Px(this, 150);
		btn_course.setLayoutParams(p3);
		// Course button gets 150 dp and the Chinese course name from the global filter;
		// changeENView uses 250 dp and the English name.
		btn_course.setText(appContext.getMyAppGlobal().getMyActivityFilter().getCourseName());
	}

	@Override
	public void changeENView() {
		// Mirrors changeHKView with English resources, the user's English school and nick names
		// and a different set of column widths, e.g. limit time 90 dp against 70 dp and upload
		// time 125 dp against 95 dp.
		Log.w("change language", "override en view");
		tv_schoolname.setText(appContext.getCurrentUser().getSchoolName_eng());
		tv_nickname.setText(appContext.getCurrentUser().getNickName_eng());
		iv_logo.setImageResource(R.drawable.logo_en);
        btn_travel.setBackgroundResource(R.drawable.sl_btn_travelon_en);
        tv_yeartitle.setText(R.string.T_StudyYear_en);
        tv_coursetitle.setText(R.string.T_Course_en);
        btn_inphase.setText(R.string.T_Inpahse_en);
        btn_viewanswers.setText(R.string.T_ViewAnswers_en);
        btn_lan.setImageResource(R.drawable.sl_btn_hk);
        btn_logout.setBackgroundResource(R.drawable.sl_btn_logout_en);
        btn_help.setImageResource(R.drawable.bg_cnug_en);
        tv_noactivity.setText(R.string.T_Alert_Message_NoActivity_en);
        ViewGroup.LayoutParams lp_btn_help  = btn_help.getLayoutParams();
		lp_btn_help.height= MyUtils.Dip2Px(this,50);
		lp_btn_help.width= MyUtils.Dip2Px(this,127);
		btn_help.setLayoutParams(lp_btn_help);
		
        tv_activityname.setText(R.string.T_H_ActivityName_en);
        tv_tasknumber.setText(R.string.T_H_TaskNumber_en);
		ViewGroup.LayoutParams lp_tv_tasknumber = tv_tasknumber.getLayoutParams();
		lp_tv_tasknumber.width = MyUtils.Dip2Px(this, 75);
		tv_tasknumber.setLayoutParams(lp_tv_tasknumber);
        tv_activitygroup.setText(R.string.T_H_ActivityGroup_en);
        ViewGroup.LayoutParams lp_tv_activitygroup = tv_activitygroup.getLayoutParams();
        lp_tv_activitygroup.width = MyUtils.Dip2Px(this, 50);
        tv_activitygroup.setLayoutParams(lp_tv_activitygroup);
        tv_limittime.setText(R.string.T_H_LimitTime_en);
        ViewGroup.LayoutParams lp_tv_limittime = tv_limittime.getLayoutParams();
        lp_tv_limittime.width = MyUtils.Dip2Px(this, 90);
        tv_limittime.setLayoutParams(lp_tv_limittime);
        tv_activitystat.setText(R.string.T_H_ActivityStat_en);
        ViewGroup.LayoutParams lp_tv_activitystat = tv_activitystat.getLayoutParams();
        lp_tv_activitystat.width = MyUtils.Dip2Px(this, 85);
        tv_activitystat.setLayoutParams(lp_tv_activitystat);
        tv_uploadtime.setText(R.string.T_H_UploadTime_en);
        ViewGroup.LayoutParams lp_tv_uploadtime = tv_uploadtime.getLayoutParams();
        lp_tv_uploadtime.width = MyUtils.Dip2Px(this, 125);
        tv_uploadtime.setLayoutParams(lp_tv_uploadtime);

        tv_interaction.setText(R.string.T_H_Interaction_en);
        
        pv_pageview.updateUI();
		
		//按语系维护课程的宽度
		researchActivity();
		
		PW_InitCourse();
		
		ViewGroup.LayoutParams p3 = btn_course.getLayoutParams();
		p3.width = MyUtils.Dip2Px(this, 250);
		btn_course.setLayoutParams(p3);
		btn_course.setText(appContext.getMyAppGlobal().getMyActivityFilter().getCourseENName());
	}
	
	/**
	 * Only looks up views and builds the adapter, list header and downloader; no data is loaded
	 * here.
	 */
	private void initView(){

		/* Logo  */
		iv_logo = (ImageView)this.findViewById(R.id.iv_al_home_logo);
		/* 學校 Logo*/
		iv_schoollogo = (ImageView)this.findViewById(R.id.iv_al_home_schoollogo);
		/* 學校名稱  */
		tv_schoolname = (TextView)this.findViewById(R.id.tv_al_home_schoolname);
		/* 用戶頭像  */
		iv_avatar = (ImageView)this.findViewById(R.id.iv_al_home_avatar);
		/* 用戶帳號  */
		tv_nickname = (TextView)this.findViewById(R.id.tv_al_home_nickname);
		/* 登出	  */
		btn_logout = (Button)this.findViewById(R.id.btn_al_home_logout);	
		/* 說明按鈕*/
		btn_help  = (ImageButton)this.findViewById(R.id.ibtn_al_home_help);
		/* 沒有作業提示*/
		tv_noactivity  = (TextView)this.findViewById(R.id.tv_al_home_noactivity);	
		/* 切換語言*/
		btn_lan = (ImageButton)this.findViewById(R.id.ibtn_al_home_lan);
		// The toggle shows the other language's icon, matching the click handler, so in English it
		// offers the local language and otherwise offers English.
		if("en".equals(appContext.getLanguage())){
			btn_lan.setImageResource(R.drawable.sl_btn_hk);
			btn_logout.setBackgroundResource(R.drawable.sl_btn_logout_en);
		}else {
			btn_lan.setImageResource(R.drawable.sl_btn_en);
			btn_logout.setBackgroundResource(R.drawable.sl_btn_logout);
		}
		
		/* 遊蹤系統	  */
		btn_travel = (Button)this.findViewById(R.id.btn_al_home_travel);
		/* 實地工作	  */
		btn_fieldwork = (Button)this.findViewById(R.id.btn_al_home_fieldwork);
		/* 進入階段	  */
		btn_inphase = (Button)this.findViewById(R.id.btn_al_home_inphase);
		/* 檢視答案	  */
		btn_viewanswers = (Button)this.findViewById(R.id.btn_al_home_viewanswers);
		/* 選年份*/
		tv_yeartitle  = (TextView)this.findViewById(R.id.tv_al_home_yeartitle);		
		btn_year = (Button)this.findViewById(R.id.btn_al_home_year);
		/* 選課程*/
		tv_coursetitle  = (TextView)this.findViewById(R.id.tv_al_home_coursetitle);
		btn_course = (Button)this.findViewById(R.id.btn_al_home_course);
		/* 版本信息*/
		tv_versioninfo = (TextView)this.findViewById(R.id.tv_al_home_versioninfo);
		btn_test = (Button)this.findViewById(R.id.btn_al_home_test);
		
		/* Activity List*/
		plv_activity = (PullToRefreshListView) findViewById(R.id.plv_al_home_activitylist);
		// Footer inflated without a parent; only its text and progress bar are kept, for the list
		// and inphase handlers to update.
		v_listfooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
		tv_listmore = (TextView)v_listfooter.findViewById(R.id.listview_foot_more);
		pb_listloading = (ProgressBar)v_listfooter.findViewById(R.id.listview_foot_progress);
		// Adapter starts with whatever list the global already holds, so a returning screen
		// briefly shows previous rows until researchActivity replaces them.
		myadap = new TFActivityListAdapter(this);
		plv_activity.setAdapter(myadap);
		myadap.setList(appContext.getMyAppGlobal().getMyActivityList());
		
		// Column header row is added as a list header so it scrolls with the rows; its TextViews
		// are kept so the language hooks can set texts and widths.
		View v_header  = getLayoutInflater().inflate(R.layout.vl_al_home_listheader, null);
		
		tv_activityname = (TextView)v_header.findViewById(R.id.tv_vl_al_home_listheader_activityname);
		tv_tasknumber = (TextView)v_header.findViewById(R.id.tv_vl_al_home_listheader_tasknumber);
		tv_activitygroup = (TextView)v_header.findViewById(R.id.tv_vl_al_home_listheader_activitygroup);
		tv_limittime = (TextView)v_header.findViewById(R.id.tv_vl_al_home_listheader_limittime);
		tv_activitystat = (TextView)v_header.findViewById(R.id.tv_vl_al_home_listheader_activitystat);
		tv_uploadtime = (TextView)v_header.findViewById(R.id.tv_vl_al_home_listheader_upload_time);
		tv_interaction = (TextView)v_header.findViewById(R.id.tv_vl_al_home_listheader_interaction);
		// Because a header view is added, list positions are offset by one; the adapter's own
		// getView still indexes its list from 0.
		plv_activity.addHeaderView(v_header);
		
		/* 分页*/
		pv_pageview = (PageView)this.findViewById(R.id.cv_al_home_pageview);
		
		/* Async Loader*/
		afileloader = new AsyncFileDownloader(new AsyncFileDownloader.AsyncFileDownloaderCallback(){

			// Called when a file download finishes; it only posts to MyHandler so that view work
			// and dialogs happen on the main thread. The Message created first is used only for
			// type 3.
			@Override
			public void FileLoaded(int pDType, String pUrl, int pActivityID) {
				Message msg = new Message();
				// Avatar and logo messages carry nothing; MyHandler rebuilds their local paths
				// from the current user.
				if (pDType == 1 && MyHandler != null) {
					MyHandler.sendMessage(MyHandler.obtainMessage(MyHandler_LoadAvatar));
				}

				if (pDType == 2 && MyHandler != null) {
					MyHandler.sendMessage(MyHandler.obtainMessage(MyHandler_LoadSchoolLogo));
				}
				
				// For the subject zip the type, URL and activity ID are packed into
				// VH_DownloadFileInfo so handleDownloadFile can recompute the same local path.
				if(pDType == 3 && MyHandler != null){
					msg.what = MyHandler_LoadSubjectFile;
					VH_DownloadFileInfo dfinfo = new VH_DownloadFileInfo();
					dfinfo.DType = pDType;
					dfinfo.FileUrl = pUrl;
					dfinfo.ActivityID = pActivityID;
					msg.obj = dfinfo;
					MyHandler.sendMessage(msg);	
				}

			}
			
		});
	}
	
	/**
	 * Hides the fieldwork button, writes the version label, builds h_list with the filter's page
	 * size and hooks pager navigation; it depends on the views from initView.
	 */
	private void initValue(){
		/* 关闭【實地工作】*/
		btn_fieldwork.setVisibility(View.GONE);
		
		String v_name="";
		if(appContext.getLanguage().equals("en")){
			// The label prefix is the same in both branches; only the version name from
			// getAppVersionName is appended, and that is empty when the lookup fails.
			v_name = "遊蹤系統" + this.getAppVersionName(this);
		}else{
			v_name = "遊蹤系統" + this.getAppVersionName(this);
		}
		
		tv_versioninfo.setText(v_name);
		
		// h_list captures the list, adapter, footer text and progress bar at creation, so it must
		// be built after initView has set them.
		h_list = GetListLVHandler(plv_activity,myadap,tv_listmore,pb_listloading,appContext.getMyAppGlobal().getMyActivityFilter().getPageSize());
		
		// 设置<pageview>监听器
		pv_pageview.setThisListener(new PageView.ThisListener() {
			@Override
			public void goPage(PageView pPageView,int pPageIndex) {
				// Changing pages keeps year, course and type and only moves the page index before
				// reloading.
				appContext.getMyAppGlobal().getMyActivityFilter().setPageIndex(pPageIndex);
				researchActivity();
			}
		});
	}

	/**
	 * Wires every header control; list row controls are wired separately in the adapter on each
	 * bind.
	 */
	private void initListener(){
		/* 登出*/
		btn_logout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				UIHelper.Logout(HomeActivity.this,pv_pageview);
			}	
		});
		/* 說明按鈕*/
		btn_help.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				UIHelper.showHelp(HomeActivity.this);
			}	
		});
		
		/* 切換語言*/
		btn_lan.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Toggles the stored language between "en" and "hk", swaps the icon to offer the
				// other one, then lets changeLanguage restyle the screen.
				if(appContext.getLanguage().equals("en")){
					appContext.setLanguage("hk");
					btn_lan.setImageResource(R.drawable.sl_btn_en);
				}else{
					appContext.setLanguage("en");
					// Any language other than "en" switches to English, so the toggle always lands
					// on one of the two values.
					btn_lan.setImageResource(R.drawable.sl_btn_hk);
				}
				changeLanguage(appContext.getLanguage());
				
			}	
		});
		
		/* 遊蹤系統*/
		btn_travel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				handleBtnTravelClick();
			}	
		});
		
		/* 實地工作*/
		btn_fieldwork.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				handleBtnFieldworkClick();
			}	
		});
		
		/* 進入階段*/
		btn_inphase.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Clears the inphase-needed flag before running the full chain, the same entry
				// used on resume and by pull-to-refresh.
				if(appContext.ISNetworkConnected()){
					appContext.getMyAppGlobal().setHomePage_IFNeedInphaseData(false);
					inphaseActivity();
				}else{
					if(appContext.getLanguage().equals("en")){
						UIHelper.ToastMessage(HomeActivity.this,getString(R.string.network_not_connected_en));
					}else{
						UIHelper.ToastMessage(HomeActivity.this,getString(R.string.network_not_connected));
					}
				}
			}	
		});
		
		/* 檢視答案*/
		btn_viewanswers.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(appContext.ISNetworkConnected()){
					UIHelper.showViewAnswers(HomeActivity.this);
				}else{
					if(appContext.getLanguage().equals("en")){
						UIHelper.ToastMessage(HomeActivity.this,getString(R.string.network_not_connected_en));
					}else{
						UIHelper.ToastMessage(HomeActivity.this,getString(R.string.network_not_connected));
					}
				}
			}
		});
		
		btn_year.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// PW_GetYear dismisses any earlier popup and builds a new one on each click, so
				// pw_yearselector is never null when showAsDropDown runs.
				PW_GetYear();
				// Popup opens directly below the pressed button with no offset.
				pw_yearselector.showAsDropDown(v, 0, 0);
			}
		});
		
		btn_course.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Same pattern as the year button: rebuild the course popup, then drop it down
				// under the button.
				PW_GetCourse();
				pw_courseselector.showAsDropDown(v, 0, 0);
			}
		});
		/* listview控件的下拉刷新*/
		plv_activity.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// Pull-to-refresh reruns the whole inphase chain rather than only researchActivity;
			// the chain's handlers or h_list end the refresh animation.
			public void onRefresh() {
				/* 重新進入學習階段*/
				tv_noactivity.setVisibility(View.GONE);
				inphaseActivity();	
			}
		});
		/* 测试*/
		btn_test.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Test();
			}
		});
		
	}
	
	/**
	 * Back first closes a visible progress dialog; a later back press exits through UIHelper.Exit
	 * unless hmpost is mid-send, in which case the press does nothing.
	 */
	private void HandlerBack(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}else{
			// 上傳時不屏幕返回，避免因為返回，而上傳失败
		    if (hmpost == null || (hmpost != null && !hmpost.getISSending())) {
			    HideAllKeyboard();
			    UIHelper.Exit(HomeActivity.this);
		    }
		}
	}
	
	private void HideAllKeyboard(){
	}
	
	/**
	 * Called first in onResume: clears uploaded records, closes any dialog left from before the
	 * pause, reapplies the stored language and remembers it in currentlan.
	 */
	private void HandlerIN(){
		// 清空已上传的信息记录
		appContext.clearUploaded();
		// Any dialog still stored in progressDialog is dismissed even if it is not showing.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
		System.out.println("lan:"+appContext.getLanguage());
		changeLanguage(appContext.getLanguage());
		currentlan = appContext.getLanguage();

	}
	
	/* 初始用户信息*/
	private void initUserInfo(){
		System.out.println("getLanguage:"+appContext.getLanguage());
		System.out.println("getSchoolName:"+appContext.getCurrentUser().getSchoolName());
		System.out.println("getNickName:"+appContext.getCurrentUser().getNickName());
		System.out.println("getSchoolName_eng:"+appContext.getCurrentUser().getSchoolName_eng());
		System.out.println("getNickName_eng:"+appContext.getCurrentUser().getNickName_eng());
		
		// School and nick names come from the English fields in English and from the local fields
		// otherwise.
		if(appContext.getLanguage().equals("en")){
		    tv_schoolname.setText(appContext.getCurrentUser().getSchoolName_eng());
		    tv_nickname.setText(appContext.getCurrentUser().getNickName_eng());			
		}else{
		    tv_schoolname.setText(appContext.getCurrentUser().getSchoolName());
		    tv_nickname.setText(appContext.getCurrentUser().getNickName());	
		}
		
	
		/* 年份*/
		if(StringUtils.isEmpty(appContext.getMyAppGlobal().getMyActivityFilter().getYearName())){
			// Fixed fallback label used until the global filter holds a year name.
			btn_year.setText("2013-2014");
		}else{
			btn_year.setText(appContext.getMyAppGlobal().getMyActivityFilter().getYearName());
		}
		
		/* 課程*/
		if(StringUtils.isEmpty(appContext.getMyAppGlobal().getMyActivityFilter().getCourseName())){
			// Without a course in the filter the button shows a fixed default course name in the
			// current language.
			if(appContext.getLanguage().equals("en")){
				btn_course.setText("General Studies");
			}else{
				btn_course.setText("常識");
			}	
		}
		else{
			if(appContext.getLanguage().equals("en")){
				btn_course.setText(appContext.getMyAppGlobal().getMyActivityFilter().getCourseENName());
			}else{
				btn_course.setText(appContext.getMyAppGlobal().getMyActivityFilter().getCourseName());
			}
		}
	}
	
	/**
	 * Builds the main-thread handler for list loads: msg.what is the row count (0 or more) on
	 * success or -1 with an AppException in msg.obj on failure. After either branch it shows the
	 * empty notice when the adapter has no rows, hides the footer progress, ends pull-to-refresh
	 * with a timestamp and scrolls to the top.
	 */
	private Handler GetListLVHandler(final PullToRefreshListView pLV,final BaseAdapter pAdapter,final TextView pMore,final ProgressBar pProgressBar,final int pPageSize){
		return new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what >= 0){
					tv_noactivity.setVisibility(View.GONE);
					// The count comes from the worker in researchActivity, which posts the global
					// list size.
					i_listsumcount = msg.what;
					pLV.setTag(3);
					if(appContext.getLanguage().equals("en")){
						pMore.setText(R.string.loaddate_full_updatging_en);					
					}else{
						pMore.setText(R.string.loaddate_full_updatging);	
					}
					
					((TFActivityListAdapter) pAdapter).setList(appContext.getMyAppGlobal().getMyActivityList());						
					// The list is set again because the worker ran resetMyTFActivityList and
					// getActivityList, so the global may now hold a different list object than the
					// adapter had.
					pAdapter.notifyDataSetChanged();
				}else if(msg.what == -1) {
					/* 有异常—顯示加載出錯 & 弹出错误消息*/
					pLV.setTag(1);
					if(appContext.getLanguage().equals("en")){
						pMore.setText(R.string.load_error_en);					
					}else{
						pMore.setText(R.string.load_error);			
					}
					((AppException)msg.obj).makeToast(HomeActivity.this);
				}
				// Checked after both branches, so with 0 rows the empty footer text replaces the
				// success or error text and tv_noactivity is shown again, e.g. msg.what 0 hides
				// the notice and then reshows it.
				if(pAdapter.getCount()==0){
					/* 没有数据—顯示没有数据*/
					tv_noactivity.setVisibility(View.VISIBLE);
					pLV.setTag(4);
					if(appContext.getLanguage().equals("en")){
						pMore.setText(R.string.load_empty_en);				
					}else{
						pMore.setText(R.string.load_empty);				
					}
				}
				// The footer progress bar is hidden on every path, including errors.
				pProgressBar.setVisibility(View.GONE);
				if(appContext.getLanguage().equals("en")){
					pLV.onRefreshComplete(getString(R.string.pull_to_refresh_update_en) + new Date().toString());
				}else{
					pLV.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toString());
				}
				
				// Always jumps back to the first position so a new page or filter starts from the
				// top.
				pLV.setSelection(0);
			}
		};
	}
	
	
	/**
	 * Type 1 in the filter marks travel as selected; any other type selects fieldwork. Selection
	 * and background images are set together because the travel images are per language.
	 */
	private void resetUIActivityButton(){
		// Only the travel button picks a language-specific image; the fieldwork images are the
		// same in both languages.
		if(appContext.getMyAppGlobal().getMyActivityFilter().getActivityType() == 1){
			
				btn_travel.setSelected(true);
				btn_fieldwork.setSelected(false);
				if(appContext.getLanguage().equals("en")){
					btn_travel.setBackgroundResource(R.drawable.sl_btn_travelon_en);	
				}else{
					btn_travel.setBackgroundResource(R.drawable.sl_btn_travelon);
				}
				btn_fieldwork.setBackgroundResource(R.drawable.sl_btn_fieldwk);
			
			
		}else{
			btn_travel.setSelected(false);
			btn_fieldwork.setSelected(true);
			if(appContext.getLanguage().equals("en")){
				btn_travel.setBackgroundResource(R.drawable.sl_btn_travel_en);				
			}else{
				btn_travel.setBackgroundResource(R.drawable.sl_btn_travel);
			}
			btn_fieldwork.setBackgroundResource(R.drawable.sl_btn_fieldwkon);
		}
	}
	
	/**
	 * Switching to travel resets the page to 0 in both the filter and the pager before reloading,
	 * so results start from the first page.
	 */
	private void handleBtnTravelClick(){
		/* 点击普通的遊蹤系統*/
		appContext.getMyAppGlobal().getMyActivityFilter().setActivityType(1);
		appContext.getMyAppGlobal().getMyActivityFilter().setPageIndex(0);
		pv_pageview.setPageIndex(0);
		/* 重置按钮样式*/
		resetUIActivityButton();
		researchActivity();
	}
	
	private void handleBtnFieldworkClick(){
		/* 显示敬请期待*/
		if(appContext.getLanguage().equals("en")){
			// Fieldwork changes no filter state; it only shows a notice in the current language.
			UIHelper.ToastMessage(this,"Coming soon");
		}else{
			UIHelper.ToastMessage(this,"即將推出");
		}
	}
	
	/* 重載*/
	private void researchActivity(){
		
		/* 清除之前資料*/
		appContext.getMyAppGlobal().getMyActivityList().clear(); /* list 清空*/		
		// The global list is cleared and replaced, then the adapter is rebound and notified, so
		// the screen empties at once while the worker fetches.
		appContext.getMyAppGlobal().setMyActivityList(new ArrayList<TFActivity>());
		myadap.setList(appContext.getMyAppGlobal().getMyActivityList());
		myadap.notifyDataSetChanged();
		/* 重設 list 頁碼*/
		appContext.getActivityListPageCount();
		/* 重設頁碼*/
		pv_pageview.updateUI();
		// Worker fetches the current page of activities into the global list and posts its size to
		// h_list; obj is null and arg1 and arg2 are 1, while h_list reads only what.
		new Thread(){
			public void run() {
			Message msg = new Message();
			AppContext ac = (AppContext)getApplication();
			/* reset 作业列表*/
			ac.getMyAppGlobal().resetMyTFActivityList();
			// getActivityList reads year, course, type and page from the global filter, so callers
			// must update the filter before calling researchActivity.
			ac.getActivityList();
			msg.what = ac.getMyAppGlobal().getMyActivityList().size();
			msg.obj = null;
			msg.arg1 = 1;
			msg.arg2 = 1;
			/* 更新Handler list*/
			h_list.sendMessage(msg);
			}	
		}.start();
	}
	
	/* 进去階段：先校验token，再获取最新的年份、课程等信息*/
	private void inphaseActivity(){
		// Entry point for the inphase chain; it always starts at step 1, whose success leads to
		// step 2 or 3.
		inphaseActivity1();
	}
	
	/*  output: Year信息获取，更新appContext.MyActivityFilter值
	 */
	private void inphaseActivity1(){

		// 判斷網絡連接
		if(!appContext.ISNetworkConnected()){
			if(appContext.getLanguage().equals("en")){
				UIHelper.ToastMessage(this,R.string.network_not_connected_en);	
			}else{
				UIHelper.ToastMessage(this,R.string.network_not_connected);	
			}
			
		}else{
			HideAllKeyboard();
			// 显示进度条
			if(appContext.getLanguage().equals("en")){
				// Each step opens its own non-cancelable ProgressDialog in progressDialog; its
				// handler dismisses it before possibly starting the next step, so only one is open
				// at a time.
				progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.loading_connectserver_en), true,false);
			}else{
				progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.loading_connectserver), true,false);
			}
	
			// Result codes: -1 shows the server message, 0 copies the refreshed year and course
			// names to the buttons and moves on, 1 asks to log in again, 3 reloads the list. Any
			// other code, including the -2 built below from a thrown exception, only resets the
			// footer.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (progressDialog != null)
						progressDialog.dismiss();
					MyResult result = (MyResult) msg.obj;
					boolean ifhidelistloading = true;
					if (result != null) {
						switch(result.getResultCode()){
						case -1: {// 异常
							UIHelper.ToastMessage(HomeActivity.this,result.getResultMessage());
							break;
						}
						case 0:
							/* inphase success*/
							btn_year.setText(appContext.getMyAppGlobal().getMyActivityFilter().getYearName());
							// The course button follows the language: English course name in
							// English, the local name otherwise.
							if(appContext.getLanguage().equals("en")){
								btn_course.setText(appContext.getMyAppGlobal().getMyActivityFilter().getCourseENName());
							}else{
								btn_course.setText(appContext.getMyAppGlobal().getMyActivityFilter().getCourseName());
							}
							// Only success leaves the footer alone, because the next step or the
							// final reload finishes the refresh.
							ifhidelistloading = false;
							Log.i("InphaseActivitySet","MyInphaseActivityList:" + appContext.getMyAppGlobal().getMyInphaseActivityList());
							/* 有进去阶段的作业时，先进行同步*/
							if(appContext.getMyAppGlobal().getMyInphaseActivityList().size() > 0){
								// In-phase activities are synced in step 2 first, which continues
								// to step 3 on success; with none, step 3 runs directly.
								inphaseActivity2();
							}else{
								inphaseActivity3();
							}
							break;
						case 1:
							/* 人员有错*/
							System.out.println("!!!!!!!!!!!!!!!!==========inphaseActivity1=========!!!!!!!!!!!!!!!");
							// Code 1 only shows a re-login toast; no logout or navigation happens
							// here.
							UIHelper.ToastMessage(HomeActivity.this,"請重新登入。");
							break;
						case 3:
							/* 重新呼叫 researchActivity*/
							researchActivity();
							break;
						}
					}

					// Non-success path: footer shows the load error text, replaced by the empty
					// text when the adapter has no rows, then the refresh animation is stopped
					// with a timestamp and the list scrolls to the top.
					if(ifhidelistloading){
						plv_activity.setTag(1);
						pb_listloading.setVisibility(View.GONE);
						
						if(appContext.getLanguage().equals("en")){
							tv_listmore.setText(R.string.load_error_en);		
							if(myadap.getCount()==0){
								plv_activity.setTag(4);
								tv_listmore.setText(R.string.load_empty_en);				
							}
							plv_activity.onRefreshComplete(getString(R.string.pull_to_refresh_update_en) + new Date().toString());
						}else{
							tv_listmore.setText(R.string.load_error);		
							if(myadap.getCount()==0){
								plv_activity.setTag(4);
								tv_listmore.setText(R.string.load_empty);				
							}
							plv_activity.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toString());
						}
						
						plv_activity.setSelection(0);	
					}
				}
			};
			
			// apiInphaseActivity1 runs off the main thread; a thrown exception becomes a MyResult
			// with code -2 and the exception text so the handler always receives a result.
			new Thread(){
				public void run() {
				Message msg = new Message();
				try {			
					MyResult result = appContext.apiInphaseActivity1();
					msg.obj = result;
				} catch (Exception e) {
					e.printStackTrace();
					MyResult result = new MyResult();
					result.setResultCode(-2);
					result.setResultMessage(e.toString());
					msg.obj = result;
				}
				// The message goes back to the handler created on the main thread, which does all
				// view updates.
				handler.sendMessage(msg);
				}
			}.start();
		}		
	}
	
	/*  同步进去阶段的作业
	 */
	private void inphaseActivity2(){
		// 判斷網絡連接
		if(!appContext.ISNetworkConnected()){
			if(appContext.getLanguage().equals("en")){
				UIHelper.ToastMessage(this,R.string.network_not_connected_en);	
			}else{
				UIHelper.ToastMessage(this,R.string.network_not_connected);	
			}
			
		}else{
			HideAllKeyboard();
		
			// 显示进度条
			if(appContext.getLanguage().equals("en")){
				progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.loading_connectserver_en), true,false);
			}else{
				progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.loading_connectserver), true,false);
			}
	
			// Step 2: -1 drops the local in-phase list through inphaseActivityClear before
			// toasting, 0 continues to step 3, 1 asks to log in again; other codes, such as -2
			// from an exception, just reset the footer.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (progressDialog != null)
						progressDialog.dismiss();
					MyResult result = (MyResult) msg.obj;
					boolean ifhidelistloading = true;
					if (result != null) {
						switch(result.getResultCode()){
						case -1: {// 异常						
							/* 清除inphase 作业*/
							inphaseActivityClear();
							// The list is cleared before the toast, so a failed sync leaves no
							// in-phase activities for a later step to use.
							UIHelper.ToastMessage(HomeActivity.this,result.getResultMessage());
							break;
						}
						case 0:
							inphaseActivity3();
							break;
						case 1:
							/* 人员有错*/
							System.out.println("!!!!!!!!!!!!!!!!==========inphaseActivity2=========!!!!!!!!!!!!!!!");
							UIHelper.ToastMessage(HomeActivity.this,"請重新登入。");
							break;
						}
					}
					if(ifhidelistloading){
						plv_activity.setTag(1);
						if(appContext.getLanguage().equals("en")){
							tv_listmore.setText(R.string.load_error_en);
						}else{
							tv_listmore.setText(R.string.load_error);
						}
						
						if(myadap.getCount()==0){
							plv_activity.setTag(4);
							if(appContext.getLanguage().equals("en")){
								tv_listmore.setText(R.string.load_empty_en);	
							}else{
								tv_listmore.setText(R.string.load_empty);
							}
							
						}
						pb_listloading.setVisibility(View.GONE);
						if(appContext.getLanguage().equals("en")){
							plv_activity.onRefreshComplete(getString(R.string.pull_to_refresh_update_en) + new Date().toString());
						}else{
							plv_activity.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toString());
						}
						
						plv_activity.setSelection(0);	
					}
				}
			};
			
			new Thread(){
				public void run() {
				Message msg = new Message();
				try {			
					MyResult result = appContext.apiInphaseActivity2();
					msg.obj = result;
				} catch (Exception e) {
					e.printStackTrace();
					MyResult result = new MyResult();
					result.setResultCode(-2);
					result.setResultMessage(e.toString());
					msg.obj = result;
				}
				handler.sendMessage(msg);
				}
			}.start();
		}		
	}
	
	/*  output: 获取活动信息
	 */
	private void inphaseActivity3(){
			
		// 判斷網絡連接
		if(!appContext.ISNetworkConnected()){
			if(appContext.getLanguage().equals("en")){
				UIHelper.ToastMessage(this,R.string.network_not_connected_en);	
			}else{
				UIHelper.ToastMessage(this,R.string.network_not_connected);	
			}
			
		}else{
			HideAllKeyboard();
			if(appContext.getLanguage().equals("en")){
				progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.loading_connectserver_en), true,false);
			}else{
				progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.loading_connectserver), true,false);
			}
	
			// Step 3 ends the chain: 0 reloads the list through researchActivity, whose h_list
			// ends the refresh; -1 clears the in-phase list and toasts; 1 asks to log in again;
			// anything else resets the footer.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (progressDialog != null)
						progressDialog.dismiss();
					MyResult result = (MyResult) msg.obj;
					boolean ifhidelistloading = true;
					if (result != null) {
						switch(result.getResultCode()){
						case -1:{
							/* 清除inphase 作业*/
							inphaseActivityClear();
							// Shows the server's own message after the in-phase list has been
							// cleared.
							UIHelper.ToastMessage(HomeActivity.this,result.getResultMessage());
							break;
						}
						case 0:
							/* 成功，进行学习活动list的更新操作*/
							researchActivity();
							break;
						case 1:
							/* 人员有错*/
							System.out.println("!!!!!!!!!!!!!!!!==========inphaseActivity3=========!!!!!!!!!!!!!!!");
							UIHelper.ToastMessage(HomeActivity.this,"請重新登入");
							break;
						}
					}

					if(ifhidelistloading){
						plv_activity.setTag(1);
						if(appContext.getLanguage().equals("en")){
							tv_listmore.setText(R.string.load_error_en);		
						}else{
							tv_listmore.setText(R.string.load_error);
						}
						
						if(myadap.getCount()==0){
							plv_activity.setTag(4);
							if(appContext.getLanguage().equals("en")){
								tv_listmore.setText(R.string.load_empty_en);		
							}else{
								tv_listmore.setText(R.string.load_empty);	
							}
							
						}
						pb_listloading.setVisibility(View.GONE);
						if(appContext.getLanguage().equals("en")){
							plv_activity.onRefreshComplete(getString(R.string.pull_to_refresh_update_en) + new Date().toString());
						}else{
							plv_activity.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toString());
						}
						
						plv_activity.setSelection(0);	
					}
				}
			};
			// Same worker pattern as steps 1 and 2: apiInphaseActivity3 off the main thread,
			// exceptions turned into code -2.
			new Thread(){
				public void run() {
				Message msg = new Message();
				try {			
					MyResult result = appContext.apiInphaseActivity3();
					msg.obj = result;
				} catch (Exception e) {
					e.printStackTrace();
					MyResult result = new MyResult();
					result.setResultCode(-2);
					result.setResultMessage(e.toString());
					msg.obj = result;
				}
				handler.sendMessage(msg);
				}
			}.start();
		}			
	}
	
	// 清除进去阶段的作业
	private void inphaseActivityClear(){
		// Clears the old list and installs a new empty one, so code holding either the old object
		// or the global sees no in-phase activities.
		appContext.getMyAppGlobal().getMyInphaseActivityList().clear();
		appContext.getMyAppGlobal().setMyInphaseActivityList(new ArrayList<TFActivity>());
	}
	
	/**
	 * For the school logo and the avatar, a cached local file is used if present, otherwise
	 * afileloader fetches it and FileLoaded later routes the result through MyHandler into the
	 * ImageView. An empty name skips that image.
	 */
	private void checkUserImageInfo(){
		//SDCard操作
		MyUtils.checkMyDir();
		//下載學校LOGO
		if(!StringUtils.isEmpty(this.appContext.getCurrentUser().getSchoolLogo())){
			// Type 2 is the school logo location; MyHandler uses the same type to find the file
			// after download.
			String str_schoollogo_lc = MyUtils.getLocalFilePath(2,this.appContext.getCurrentUser().getSchoolLogo(),true);
			if(MyUtils.checkFileExists(str_schoollogo_lc))
				loadSchoolLogo(str_schoollogo_lc);
			else
				afileloader.LoadFile(2,this.appContext.getCurrentUser().getSchoolLogo(),0);
		}

		if(!StringUtils.isEmpty(this.appContext.getCurrentUser().getAvatar())){
			String photoName = this.appContext.getCurrentUser().getAvatar();
			// The query part is removed before both the local lookup and the download, matching
			// MyHandler's avatar case so both use the same file name.
			if(photoName.indexOf("?")!=-1)photoName = photoName.substring(0, photoName.indexOf("?"));
			String str_avatar_lc = MyUtils.getLocalFilePath(1,photoName,true);
			if(MyUtils.checkFileExists(str_avatar_lc))
				loadAvatar(str_avatar_lc);
			else
				afileloader.LoadFile(1,photoName,0);
		}
		
	}
	
    /* LoadSchoolLogo*/
	private void loadSchoolLogo(String pSchoolLogoLocalURL) {
		// The file is decoded by getLocalBitmap and set on the view as returned.
		Bitmap bp = MyUtils.getLocalBitmap(pSchoolLogoLocalURL);
		iv_schoollogo.setImageBitmap(bp);
	}

	/* Load User Logo*/
	private void loadAvatar(String pAvatar) {
		Bitmap bp = MyUtils.getLocalBitmap(pAvatar);
		iv_avatar.setImageBitmap(bp);
	}
	
	/* 上傳作業*/
	private void activityUpload(TFActivity pTFActivity){
			// Upload needs a locally answered record first; without one a "no answer" toast is
			// shown and nothing is sent.
			if(DBHelperUtils.checkActivityISAnswer(AppContext.DB_HELPER,appContext.getCurrentUser(),pTFActivity.getID())){
			/* 是否上传过*/
				// 判斷網絡連接
				if(!appContext.ISNetworkConnected()){
					if(appContext.getLanguage().equals("en")){
						UIHelper.ToastMessage(this,R.string.network_not_connected_en);	
					}else{
						UIHelper.ToastMessage(this,R.string.network_not_connected);	
					}
					
				}else{
					HideAllKeyboard();
					final TFActivity f_a = pTFActivity;
					// 显示进度条
					if(appContext.getLanguage().equals("en")){
						progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.loading_connectserver_en), true,false);
					}else{
						progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.loading_connectserver), true,false);
					}
			
					// Code 0 means the server check ran: ResultContent must be numeric text, 1
					// makes the user confirm before checkUploadActivityAnswerFiles runs, and any
					// other number proceeds directly. -1 shows the message, 1 asks to log in
					// again; -2 from an exception only closes the dialog.
					Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							if (progressDialog != null)
								progressDialog.dismiss();
							MyResult result = (MyResult) msg.obj;
							if (result != null) {
								switch(result.getResultCode()){
								case -1: {// 异常
									UIHelper.ToastMessage(HomeActivity.this,result.getResultMessage());
									break;
								}
								case 0:
									// Integer.parseInt runs on the main thread here, so
									// ResultContent has to be an integer string whenever the code
									// is 0.
									if(Integer.parseInt(result.getResultContent()) == 1){
										String title="";
										String messagecontent = "";
										String btnconfirmStr ="";
										String btnCancel ="";
										if(appContext.getLanguage().equals("en")){
											title = getResources().getString(R.string.T_Tip_en);
											messagecontent = getResources().getString(R.string.T_Alert_Message_HadUpload_en);
											btnconfirmStr = getResources().getString(R.string.T_OK_en);
											btnCancel = getResources().getString(R.string.T_Cancel_en);
										}else{
											title = getResources().getString(R.string.T_Tip);
											messagecontent = getResources().getString(R.string.T_Alert_Message_HadUpload);
											btnconfirmStr = getResources().getString(R.string.T_OK);
											btnCancel = getResources().getString(R.string.T_Cancel);
										}

										try {
									        new AlertDialog.Builder(HomeActivity.this)
									            .setTitle(title)
									            .setMessage(messagecontent)
									            .setPositiveButton(btnconfirmStr,new DialogInterface.OnClickListener(){
									            	@Override
									            	public void onClick(DialogInterface dialog,int which) {
									                	// Confirming continues the same upload path used
									                	// when the server reports no earlier upload.
									                	checkUploadActivityAnswerFiles(f_a);
									            	
									            	}
									            })
									            .setNegativeButton(btnCancel,new DialogInterface.OnClickListener(){
									            	@Override
									            	public void onClick(DialogInterface dialog,int which) {
									            	}
									            })
									            .show();
											} catch (Exception e) {
												e.printStackTrace();
											}
									}else{
										checkUploadActivityAnswerFiles(f_a);
									}
									break;
								case 1:
									/* 人员有错*/
									System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!========activityUpload========!!!!!!!!!!!!!!!!!!!!!!!!");
									UIHelper.ToastMessage(HomeActivity.this,"請重新登入");
									break;
								}
							}			
						}
					};
					// The ID is copied to a final local so the worker thread can pass it to
					// apiCheckUpload.
					final int f_aid = pTFActivity.getID();
					new Thread(){
						public void run() {
						Message msg = new Message();
						try {			
							MyResult result = appContext.apiCheckUpload(f_aid,false);
							msg.obj = result;
						} catch (Exception e) {
							e.printStackTrace();
							MyResult result = new MyResult();
							result.setResultCode(-2);
							result.setResultMessage(e.toString());
							msg.obj = result;
						}
						handler.sendMessage(msg);
						}
					}.start();
				}
				
			}else{
				if(appContext.getLanguage().equals("en")){
					UIHelper.ToastMessage(this,getResources().getString(R.string.T_Alert_Message_ActivityNoAnswer_en));
				}else{
					UIHelper.ToastMessage(this,getResources().getString(R.string.T_Alert_Message_ActivityNoAnswer));
				}
				
			}
	}

	/* 评论*/
	private void activityComments(TFActivity pTFActivity){
        /* 转至webpageview評論*/
		webPageView(pTFActivity,3);
	}
	
	/* 分享*/
	private void activityShare(TFActivity pTFActivity){
		// 判斷網絡連接
		if(appContext.ISNetworkConnected()){
			// The row is stored in the global because the share screen reads it from there after
			// showViewShare.
			appContext.getMyAppGlobal().setViewShareActivity(pTFActivity);
	        /* 分享*/
			UIHelper.showViewShare(this);
		}else{
			if(appContext.getLanguage().equals("en")){
				UIHelper.ToastMessage(this,R.string.network_not_connected_en);	
			}else{
				UIHelper.ToastMessage(this,R.string.network_not_connected);	
			}
			
		}
	}
	
	/* 重置*/
	private void activityReset(TFActivity pTFActivity){
		// Nothing changes until the user confirms; OK calls resetActivity and reloads the list so
		// the row's state is redrawn. Cancel does nothing.
		final TFActivity f_tfa = pTFActivity;
		String title = "";
		String messagecontent = "";
		String btnconfirmStr = "";
		String btnCancel  = "";
		if(appContext.getLanguage().equals("en")){
			title = getResources().getString(R.string.AlertDialog_title_en);
			messagecontent = getResources().getString(R.string.T_Alert_Message_Reset_en);
			btnconfirmStr = getResources().getString(R.string.AlertDialog_confirm_en);
			btnCancel = getResources().getString(R.string.AlertDialog_cancel_en); 
	    }else{
			title = getResources().getString(R.string.AlertDialog_title);
			messagecontent = getResources().getString(R.string.T_Alert_Message_Reset);
			btnconfirmStr = getResources().getString(R.string.AlertDialog_confirm);
			btnCancel = getResources().getString(R.string.AlertDialog_cancel); 
		}
		try {
	        new AlertDialog.Builder(this)
	            .setTitle(title)
	            .setMessage(messagecontent)
	            .setPositiveButton(btnconfirmStr,new DialogInterface.OnClickListener(){
	            	@Override
	            	public void onClick(DialogInterface dialog,int which) {
	                	/* 執行重設*/
	                	appContext.resetActivity(f_tfa);
	                	/* 重設后，刷新页面*/
	                	researchActivity();
	            	}
	            })
	            .setNegativeButton(btnCancel,new DialogInterface.OnClickListener(){
	            	@Override
	            	public void onClick(DialogInterface dialog,int which) {
	            	}
	            })
	            .show();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	/* 作业上传情况*/
	private void activityStatClick(TFActivity pTFActivity){
		// The status icon opens the web page view with type 3 only for uploaded rows; taps on
		// other rows do nothing.
		if(pTFActivity.getAD_IFUpload() == 1){
			/* 只有上传后才有的詳情*/
			webPageView(pTFActivity, 3);
		}
	}
	
	private TFActivity tb_currentactivity;// 当前活动，供中转的变量
	/* 開始參加*/
	private PopupWindow pw_activitygroup;
	/**
	 * Decides what a start tap does. With resources: an uploaded row does nothing; a finished row
	 * restarts if time remains; a closed row resumes if time remains; an overdue row shows a
	 * toast; otherwise it starts fresh with ifinitfa true. Without resources the subject download
	 * runs instead.
	 */
	private void activityStart(TFActivity pTFActivity){
		/* 進入作業事先檢查*/
		tb_currentactivity=pTFActivity;
		// Stored globally first because activityCheckTime, getActivityGroup and the download path
		// all read the activity from the global rather than from the parameter.
		appContext.getMyAppGlobal().setMyActivity(pTFActivity);
		Log.i("info","pTFActivity:"+pTFActivity.isAD_IFInphaseResource());		
		// Resources present means the row can be started now; otherwise the else branch loads its
		// resource record and downloads the archive.
		if(pTFActivity.isAD_IFInphaseResource()){
		 /* 已有資源*/
			boolean ifstart = false;
			// ifinitfa is handed to startActivityInit; in this method it becomes true only on the
			// fresh-start branch.
			boolean ifinitfa = false;// 是否初始化fulfilactivity
			/* 还没上传过才可以开始*/
			if(pTFActivity.getAD_IFUpload()==0){
				if(pTFActivity.getAD_IFFinished() == 1){
					/* 重做*/
					/* 检查时间*/
					if(activityCheckTime(pTFActivity, false))
					{
						ifstart = true;
						ifinitfa = false;
					}
					else
						showActivityTimeOut();
				}else{
					// Example: AD_IFFinished 0, AD_IFClosed 1 and time remaining gives ifstart
					// true and ifinitfa false; with AD_IFClosed 0, not overdue, both become true.
					if(pTFActivity.getAD_IFClosed() == 1){
						/* 还在做*/
						if(activityCheckTime(pTFActivity, false))
							ifstart = true;
						else
							showActivityTimeOut();
						ifinitfa = false;
					}else if(appContext.checkActivityISOverdue(pTFActivity)){
						/* 已过期*/
						ifstart = false;
						if(appContext.getLanguage().equals("en")){
							UIHelper.ToastMessage(this,getResources().getString(R.string.T_Alert_Message_ActivityTimeOverdue_en));
						}else{
							UIHelper.ToastMessage(this,getResources().getString(R.string.T_Alert_Message_ActivityTimeOverdue));
						}
					}else{
						/* 新开始*/
						ifstart = true;
						ifinitfa = true;

					}

				}

			}

			if(ifstart){
				// ifgoin becomes true when the group's comma-separated user list has exactly one
				// entry: "12" starts directly, while "12,15" has two entries and opens the group
				// popup instead.
				boolean ifgoin = false;

				// The group is cleared first so a group left from an earlier activity cannot pass
				// the check below if getActivityGroup finds none.
				appContext.getMyAppGlobal().setMyActivityGroup(null);
				// Fills the global group for this user and the activity just stored in the global.
				appContext.getActivityGroup(appContext.getCurrentUser().getID(), appContext.getMyAppGlobal().getMyActivity().getID());

				// 存在队员
				if (appContext.getMyAppGlobal().getMyActivityGroup() != null && !StringUtils.isEmpty(appContext.getMyAppGlobal().getMyActivityGroup().getUsers())) {
					// 判断队员个数
					String[] arr_users = appContext.getMyAppGlobal().getMyActivityGroup().getUsers().split(",");

					// 只有1个成员
					if (arr_users != null && arr_users.length == 1) {
						// 直接进入作业界面开始做题
						appContext.startActivityInit(ifinitfa);
						UIHelper.showPlaying(HomeActivity.this);

						// Set only after a single-member start, so the popup below is skipped.
						ifgoin = true;
					}

					if (!ifgoin) {
						/* 进行作业组的选择，再进入作业做题*/
						PW_GetActivityGroup(ifinitfa);
						// PW_GetActivityGroup must run first to build pw_activitygroup; the popup
						// is then placed on the root layout at a fixed offset.
						pw_activitygroup.showAtLocation((View) findViewById(R.id.rl_al_home), Gravity.NO_GRAVITY, 17,MyUtils.Dip2Px(this, 10));
					}
				}
				// 不存在队员
				else {
					if (appContext.getLanguage().equals("en")) {
						UIHelper.ToastMessage(HomeActivity.this, getResources().getString(R.string.T_Alert_Message_NoActivityGroup_en));
					} else {
						UIHelper.ToastMessage(HomeActivity.this, getResources().getString(R.string.T_Alert_Message_NoActivityGroup));
					}

				}
			}

		}else{
			/* 暂无此資源 进入资源下载阶段，以活动为维度*/
			appContext.getMyAppGlobal().setMyInphaseResource(DBHelperUtils.getActivityResource(AppContext.DB_HELPER, pTFActivity,appContext.getCurrentUser()));
			// The resource record is loaded from the local database into the global before
			// downloadActivityZipFile fetches or unzips the subject archive.
			downloadActivityZipFile(appContext.getMyAppGlobal().getMyActivity());
		}
	}
	
	/**
	 * Informational dialog only; unlike activityCheckTime's prompt, its OK does not close the
	 * fulfil record or reload.
	 */
	private void showActivityTimeOut(){
		String title = "";
		String messagecontent = "";
		String btnconfirmStr = "";
		if(appContext.getLanguage().equals("en")){
			title = getResources().getString(R.string.AlertDialog_title_en);
			messagecontent = getResources().getString(R.string.T_Alert_Message_NoTime_en);
			btnconfirmStr = getResources().getString(R.string.AlertDialog_confirm_en);
		}else{
			title = getResources().getString(R.string.AlertDialog_title);
			messagecontent = getResources().getString(R.string.T_Alert_Message_NoTime);
			btnconfirmStr = getResources().getString(R.string.AlertDialog_confirm);
		}
		try {
	        new AlertDialog.Builder(this)
	            .setTitle(title)
	            .setMessage(messagecontent)
	            .setPositiveButton(btnconfirmStr,new DialogInterface.OnClickListener(){
	            	@Override
	            	public void onClick(DialogInterface dialog,int which) {
	            	}
	            })
	            .show();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/* 进入WebView阶段*/
	private void webPageView(TFActivity pTFActivity,int pType){
		// 判斷網絡連接
		if(appContext.ISNetworkConnected()){
			// The web view screen reads the activity and type from the global, so both are set
			// before showMyWebView.
			appContext.getMyAppGlobal().setMyWebViewActivity(pTFActivity);

			appContext.getMyAppGlobal().setMyWebViewType(pType);
			UIHelper.showMyWebView(this);
	
		}else{
			if(appContext.getLanguage().equals("en")){
				UIHelper.ToastMessage(this,R.string.network_not_connected_en);	
			}else{
				UIHelper.ToastMessage(this,R.string.network_not_connected);	
			}
			
		}
	}

	// 检查活动是否超出了规定时间，未超出时间返回True，否则返回False
	private boolean activityCheckTime(TFActivity pTFActivity,boolean pIFShowPrompt){
		// Returns false only when a fulfil record with a start time exists and now is past start
		// plus the limit. Example: limit 30 gives 1800 s; start 10:00:00 and now 10:31:00 differ
		// by 1860 s, more than 1800, so false. No record, no start time or a parse error all
		// return true.
		boolean temp = true;

		// Uses the activity in the global, which activityStart sets before calling and onResume
		// loads before its check.
		FulfilActivity fa_tostart = DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER,appContext.getCurrentUser().getID(),appContext.getMyAppGlobal().getMyActivity().getID());
		if(fa_tostart != null && !StringUtils.isEmpty(fa_tostart.getStartTime())){
			// 开始的时间
			String startedtime = fa_tostart.getStartTime();
			// 限制时间
			int limitTime = appContext.getMyAppGlobal().getMyActivity().getLimitTime();

			try {
				// 分钟，秒
				int limittime = limitTime  * 60;
				// 获取当前时间
				String str_cd = StringUtils.Date_GetNowByFormat("yyyy-MM-dd HH:mm:ss");
				// Now is formatted and reparsed so both times go through the same
				// StringUtils.toDate; they are then compared in whole seconds.
				Date cd = StringUtils.toDate(str_cd);
				Date sd = StringUtils.toDate(startedtime);
				// 估算超时的时间
				long cd_s = cd.getTime() / 1000;
				long sd_s = sd.getTime() / 1000;

				// Strictly greater: being exactly at the limit still counts as in time.
				if (cd_s > (sd_s + limittime)) {
					// 显示提示
					if (pIFShowPrompt) {
						String title = "";
						String messagecontent = "";
						String btnconfirmStr = "";
						if (appContext.getLanguage().equals("en")) {
							title = getResources().getString(R.string.AlertDialog_title_en);
							messagecontent = getResources().getString(R.string.T_Alert_Message_NoTime_en);
							btnconfirmStr = getResources().getString(R.string.AlertDialog_confirm_en);
						} else {
							title = getResources().getString(R.string.AlertDialog_title);
							messagecontent = getResources().getString(R.string.T_Alert_Message_NoTime);
							btnconfirmStr = getResources().getString(R.string.AlertDialog_confirm);
						}
						try {
							new AlertDialog.Builder(this)
									.setTitle(title)
									.setMessage(messagecontent)
									.setPositiveButton(btnconfirmStr, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 关闭
											DBHelperUtils.closeFulfilActivity(AppContext.DB_HELPER, appContext.getCurrentUser().getID(), appContext.getMyAppGlobal().getMyActivity().getID());
											// After the database record is closed, the current
											// activity is closed and the list reloads so the row
											// shows its new state.
											appContext.closeCurrentActivity();
											researchActivity();
										}
									}).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					temp = false;
				}

			} catch (Exception e) {
			}
		}

		return temp;
	}
	
	private void downloadResourceAfterInphase(){

	}
	
	/* download activity zip file*/
	private void downloadActivityZipFile(TFActivity pTFActivity){
		// The archive name is the activity ID plus ".zip", so the local path from type 3 equals
		// the one handleDownloadFile later recomputes from the same URL.
		String remotefilepath = "http://tfws.example/ltt/tfws/upload/subject/" +  String.valueOf(pTFActivity.getID()) +  ".zip";
		String lpath = MyUtils.getLocalFilePath(3,remotefilepath,true);
		Log.i("info","lpath:" + lpath);
		Log.i("info","checkFileExists:" + MyUtils.checkFileExists(lpath));
		// An existing local zip is unzipped at once and the list reloaded; otherwise a dialog
		// opens and afileloader downloads it, passing the activity ID back through FileLoaded.
		if(!MyUtils.checkFileExists(lpath)){
			/* 下載*/
			if(appContext.getLanguage().equals("en")){
				progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.T_Alert_Message_LoadingResource_en), true,false);
			}else{
				progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.T_Alert_Message_LoadingResource), true,false);
			}
			afileloader.LoadFile(3, remotefilepath,pTFActivity.getID());	
		}else{
			/* 進行解壓抽取*/
			unzipDownloadFile(3,lpath);
			researchActivity();
		}
		
	}
	
	/* 處理download完成后的文件处理*/
	private void handleDownloadFile(VH_DownloadFileInfo pFileInfo){
		// Closes the dialog opened by downloadActivityZipFile. The file is unzipped only if it
		// exists and checkIFZipFile accepts it; a missing file shows a failure toast. The list
		// reloads in every case.
		if(progressDialog != null)
			progressDialog.dismiss();
		// Type and URL from the message give the same local path the download wrote to.
		String lpath = MyUtils.getLocalFilePath(pFileInfo.DType,pFileInfo.FileUrl,true);
		boolean ifzipfile = false;
		if(MyUtils.checkFileExists(lpath)){
			/* 是否zip格式*/
			ifzipfile = MyUtils.checkIFZipFile(lpath);
			// A file that exists but is not a zip is neither unzipped nor deleted here.
			if(ifzipfile){
			/* 解壓縮並抹除zip*/
				unzipDownloadFile(pFileInfo.DType,lpath);
			}
		} else {
			if(appContext.getLanguage().equals("en")){
				UIHelper.ToastMessage(this,R.string.T_Alert_Message_LoadResourceFailed_en);	
			}else{
				UIHelper.ToastMessage(this,R.string.T_Alert_Message_LoadResourceFailed);	
			}
		}
		/* 重新刷新*/
		researchActivity();
	}
	
	/**
	 * Carries the finished download's type, URL and activity ID from FileLoaded to MyHandler in
	 * msg.obj.
	 */
	private class VH_DownloadFileInfo{
		int DType;
		String FileUrl;
		int ActivityID;
	}
	
	/* 解壓文件*/
	private void unzipDownloadFile(int pDType,String pLPath){
		// Only type 3 is mapped to a target folder, the subject directory under the SD card. The
		// zip is deleted after a successful extract and also when extraction throws, so
		// downloadActivityZipFile downloads it again next time instead of reusing a broken file.
		File myfile = new File(pLPath);
		try {
		String targetfolder = "";
		switch(pDType){
		case 3:
			targetfolder =  MyUtils.SDCardDIR + "/data/com.talrolor.tfws/subject";
			break;
		}
			// Extraction happens before deletion; if upZipFile throws, the catch still removes the
			// archive.
			ZipUtils.upZipFile(myfile, targetfolder);
			myfile.delete();
		} catch (Exception e) {
			if(myfile != null && myfile.exists()){
				myfile.delete();
			}
		}
	}
	
	/* 检查是否需要上传文件*/
	private void checkUploadActivityAnswerFiles(final TFActivity pTFActivity){
		/* 获取文件资源，或者空间信息*/
		appContext.getActivityAnswerFilePath(pTFActivity);

		// getActivityAnswerFilePath fills the global answer file list; with none (null or empty)
		// only the answers are sent, otherwise the files are zipped and posted over HTTP first and
		// the answers follow from the post's completion callback.
		if ((appContext.getMyAppGlobal().getMyActivityAnswerFiles() == null || (appContext.getMyAppGlobal().getMyActivityAnswerFiles() != null && (appContext.getMyAppGlobal().getMyActivityAnswerFiles().size() == 0)))) {
			// 无文件变化及文件上传过程
			uploadActivityAnswer(pTFActivity);
		}else{
			// Files present: the HTTP path zips and sends them, then calls uploadActivityAnswer
			// itself.
			uploadActivityAnswerFileByHttp(pTFActivity);
		}
	}
	
	/*  上传作业资源文件*/
	private void uploadActivityAnswerFiles(TFActivity pTFActivity){
		boolean ifftp = true;
		if(StringUtils.isEmptyWithNull(appContext.getMyAppGlobal().getMyUserTempData().getFTPIP()) ||
		   StringUtils.isEmptyWithNull(appContext.getMyAppGlobal().getMyUserTempData().getFTPAccount()) ||
		   StringUtils.isEmptyWithNull(appContext.getMyAppGlobal().getMyUserTempData().getFTPPassword())
				){
			ifftp = false;
		}

		if(ifftp){
			/* 存在FTP链接信息，先检查是否能登录成功FTP*/
			final TFActivity f_tfa = pTFActivity;
			if(appContext.getLanguage().equals("en")){
				progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.T_Alert_Message_TryConnectServer_en), true,false);
			}else{
				progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.T_Alert_Message_TryConnectServer), true,false);
			}
			
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (progressDialog != null)
						progressDialog.dismiss();
					MyResult result = (MyResult) msg.obj;
					if (result != null) {
						switch(result.getResultCode()){
						case 0:// 可以正常登录上FTP,进行FTP上传操作
							uploadActivityAnswerFileWithFtp(f_tfa);
							break;
						case 1:// 无法正常登录上FTP,使用HTTP协议进行包含文件信息的传输
							uploadActivityAnswerFileByHttp(f_tfa);
							break;
						}
					}
				}
			};        
			new Thread(){
				public void run() {
				Message msg = new Message();
				try
				{
					MyResult result = ApiClient.apiCheckFTPISOK(appContext, appContext.getMyAppGlobal().getMyUserTempData().getFTPIP(), appContext.getMyAppGlobal().getMyUserTempData().getFTPPort(),
															    appContext.getMyAppGlobal().getMyUserTempData().getFTPAccount(),appContext.getMyAppGlobal().getMyUserTempData().getFTPPassword());
					msg.obj = result;
				}
				catch(Exception e)
				{
				    MyResult result = new MyResult();
				    result.setResultCode(1);
				    result.setResultMessage(e.toString());
				    msg.obj = result;
				}
				
				handler.sendMessage(msg);
				}
			}.start();
		}
		
		if(!ifftp){
			uploadActivityAnswerFileByHttp(pTFActivity);
		}
	}
	
	private HttpMultipartPost hmpost;
	/**
	 * Builds an HttpMultipartPost for this user and activity, gives it the global answer files,
	 * zips them on a worker, then on success executes the post; sendFileComplete then calls
	 * uploadActivityAnswer. hmpost stays in a field so HandlerBack can see whether it is sending.
	 */
	private void uploadActivityAnswerFileByHttp(final TFActivity pTFActivity){
		final TFActivity f_a = pTFActivity;
	    // MessageFormat fills {0} with the user ID and {1} with the activity ID string.
	    final String myurl = MessageFormat.format("http://tfws.example/ltt/tfws/api/api_Uploadfile/{0}/{1}",appContext.getCurrentUser().getID(),String.valueOf(pTFActivity.getID()));
		// The user's Base64 info is passed to the post along with the URL.
		hmpost = new HttpMultipartPost(this,appContext.getCurrentUser().getBase64Info(),myurl);
		hmpost.setMylan(appContext.getLanguage());
		// The post takes the same global file list that checkUploadActivityAnswerFiles just
		// filled.
		hmpost.setMyActivityAnswerFiles(appContext.getMyAppGlobal().getMyActivityAnswerFiles());

		/*  设定，并进行SendFile*/
		if(appContext.getLanguage().equals("en")){
			progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.T_Alert_Message_TryZipUploadFile_en), true,false);
		}else{
			progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.T_Alert_Message_TryZipUploadFile), true,false);
		}
		
		// Code 0 attaches the completion listener before execute so uploadActivityAnswer runs
		// after the files are sent; code 1 shows a zip-failure toast.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (progressDialog != null)
					progressDialog.dismiss();
				MyResult result = (MyResult) msg.obj;
				if (result != null) {
					switch(result.getResultCode()){
					case 0:// 压缩成功，进行HTTP上传
					    hmpost.setThisListener(new HttpMultipartPost.ThisListener() {
						    @Override
						    public void sendFileComplete(HttpMultipartPost pHttpMultipartPost) {
							    uploadActivityAnswer(f_a);
						    }				    	
					    });
					    // execute is called on the main thread from this handler, after zipping
					    // has finished on the worker.
					    hmpost.execute();
						break;
					case 1:// 压缩文件失败
						if(appContext.getLanguage().equals("en")){
							UIHelper.ToastMessage(HomeActivity.this,R.string.T_Alert_Message_ZipUploadFileFailed_en);
						}else{
							UIHelper.ToastMessage(HomeActivity.this,R.string.T_Alert_Message_ZipUploadFileFailed);
						}
						break;
					}
				}
			}
		};        
		new Thread(){
			public void run() {
			Message msg = new Message();
			try
			{
			// Zipping runs off the main thread; a thrown exception becomes code 1 with the
			// exception text.
			File zip_files= hmpost.zipUploadFiles(appContext.getCurrentUser().getID());
			// A null zip leaves msg.obj null, so the handler only closes the dialog and nothing is
			// sent.
			if(zip_files != null){
				MyResult result = new MyResult();
				result.setResultCode(0);
				msg.obj = result;
			}
			}
			catch(Exception e)
			{
			    MyResult result = new MyResult();
			    result.setResultCode(1);
			    result.setResultMessage(e.toString());
			    msg.obj = result;
			}
			// The message is sent on every path, so the zip dialog is always dismissed.
			handler.sendMessage(msg);
			}
		}.start();
		

	}
	
	private void uploadActivityAnswerFileWithFtp(final TFActivity pTFActivity){
		ifok_uploadbyftp = true;
		final TFActivity f_tfa = pTFActivity;

	    myftputils = new MyFTP4jUtils(this);
	    myftputils.setPassType(2);// 2为上传
	    myftputils.setFtpIP(appContext.getMyAppGlobal().getMyUserTempData().getFTPIP());
	    myftputils.setFtpPort(appContext.getMyAppGlobal().getMyUserTempData().getFTPPort());
	    myftputils.setFtpAccount(appContext.getMyAppGlobal().getMyUserTempData().getFTPAccount());
	    myftputils.setFtpPassword(appContext.getMyAppGlobal().getMyUserTempData().getFTPPassword());
	    myftputils.setFtpDir("answer");
	    myftputils.setMyActivityAnswerFiles(appContext.getMyAppGlobal().getMyActivityAnswerFiles());
		myftputils.zipUploadFiles(appContext.getCurrentUser().getID());
	    myftputils.setThisListener(new MyFTP4jUtils.ThisListener() {
		    @Override
		    public void transferComplete(MyFTP4jUtils pMyFTPUtils) {
			    if(ifok_uploadbyftp)uploadActivityAnswer(f_tfa);
		    }

		    @Override
		    public void loginServerFailed(MyFTP4jUtils pMyFTPUtils) {
			    ifok_uploadbyftp = false;
                /*  如果登录失败，就直接用http数据传输转送了*/
				Message msg = new Message();
				msg.what = MyHandler_UploadFileByHttp;
				msg.obj = f_tfa;
				MyHandler.sendMessage(msg);
		    }

			@Override
			public void connectServerFailed(MyFTP4jUtils pMyFTPUtils) {
				ifok_uploadbyftp = false;
                /*  如果连接失败，就直接用http数据传输转送了*/
				Message msg = new Message();
				msg.what = MyHandler_UploadFileByHttp;
				msg.obj = f_tfa;
				MyHandler.sendMessage(msg);
			}
	    });
	    
	    myftputils.execute();
	}
	
	// 上传作业答案
	private void uploadActivityAnswer(final TFActivity pTFActivity){
		// Sends the stored answers and writes the outcome back to the local fulfil record; a null
		// activity does nothing and the network check happens before any dialog.
		if(pTFActivity != null){
			// 判斷網絡連接
			if(!appContext.ISNetworkConnected()){
				if(appContext.getLanguage().equals("en")){
					UIHelper.ToastMessage(this,R.string.network_not_connected_en);	
				}else{
					UIHelper.ToastMessage(this,R.string.network_not_connected);	
				}
				
			}else{
				HideAllKeyboard();
				/* 提交作业入系统数据库, 直接提交后，刷新页面就可以了*/
				final TFActivity f_a = pTFActivity;
				// 显示进度条
				if(appContext.getLanguage().equals("en")){
					progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.loading_connectserver_en), true,false);
				}else{
					progressDialog = ProgressDialog.show(HomeActivity.this,"",getResources().getString(R.string.loading_connectserver), true,false);
				}
		
				// Codes: 0 marks the record uploaded and closed; -1, -3 and 2 to 5 toast, reset
				// AD_IFUpload to 0 and clear the upload time, then reload; -2 means no local
				// record and only toasts; 1 asks to log in again. The record is reread here so it
				// includes the worker's upload time.
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						if (progressDialog != null)
							progressDialog.dismiss();
						MyResult result = (MyResult) msg.obj;
						// Read once before the switch; every branch that writes uses this same
						// copy.
						FulfilActivity myfa = DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, appContext.getCurrentUser().getID(), f_a.getID());
						if (result != null) {
							System.out.println("result.getResultCode():"+result.getResultCode()+"____"+result.getResultMessage());
							switch(result.getResultCode()){
							case -2:{
								/* 答案序列化字串没有*/
								if(appContext.getLanguage().equals("en")){
									UIHelper.ToastMessage(HomeActivity.this,getResources().getString(R.string.T_Alert_Message_NoUploadAnswers_en));
								}else{
									UIHelper.ToastMessage(HomeActivity.this,getResources().getString(R.string.T_Alert_Message_NoUploadAnswers));
								}
								break;
							}
							case -3:// 异常
							case -1:  {
								/* 更新活动重置状态*/

								UIHelper.ToastMessage(HomeActivity.this,result.getResultMessage());
								// Only records with a positive local ID are written; a missing
								// record is skipped but the list still reloads.
								if(myfa!=null&&myfa.getMyID() > 0){
									myfa.setAD_IFUpload(0);
									myfa.setUploadTime("");
									DBHelperUtils.updateFulfilActivity(AppContext.DB_HELPER, myfa);
								}

								// 重置作业列表
					            researchActivity();
								
								break;
							}
							case 0:
								/* 更新*/
								if(myfa!=null&&myfa.getMyID() > 0){
									/* 提交后，不允许更改*/
									myfa.setAD_IFUpload(1);
									// Closed is set along with uploaded; the adapter reads
									// AD_IFUpload to hide start and upload and disable reset for
									// the row.
									myfa.setAD_IFClosed(1);
									DBHelperUtils.updateFulfilActivity(AppContext.DB_HELPER, myfa);
								}
								
				                /* 成功后 重置作业列表*/
					            researchActivity();
							    break;
							case 1:
								/* 提交时，人员有错*/
								System.out.println("!!!!!!!!!!!!!!!!!!!!!!=========uploadActivityAnswer=========!!!!!!!!!!!!!!!!!!!!!");
								UIHelper.ToastMessage(HomeActivity.this,"請重新登入");
								break;
							case 2:
								/* 异常*/
							    if(appContext.getLanguage().equals("en")){
								    UIHelper.ToastMessage(HomeActivity.this,"2:"+getResources().getString(R.string.T_Alert_Message_Exception_en));	
							    }else{
								    UIHelper.ToastMessage(HomeActivity.this,"2:"+getResources().getString(R.string.T_Alert_Message_Exception));	
							    }
							    if(myfa!=null&&myfa.getMyID() > 0){
									myfa.setAD_IFUpload(0);
									myfa.setUploadTime("");
									DBHelperUtils.updateFulfilActivity(AppContext.DB_HELPER, myfa);
							    }
								
								// 重置作业列表
					            researchActivity();
								
								break;
							case 3:{
								/* 异常*/
								if(appContext.getLanguage().equals("en")){
									UIHelper.ToastMessage(HomeActivity.this,"3:"+getResources().getString(R.string.T_Alert_Message_Exception_en));	
								}else{
									UIHelper.ToastMessage(HomeActivity.this,"3:"+getResources().getString(R.string.T_Alert_Message_Exception));	
								}
								if(myfa!=null&&myfa.getMyID() > 0){
									myfa.setAD_IFUpload(0);
									myfa.setUploadTime("");
									DBHelperUtils.updateFulfilActivity(AppContext.DB_HELPER, myfa);
								}
								
								// 重置作业列表
					            researchActivity();
								
								break;
							}
							case 4:{
								/* 异常*/
								if(appContext.getLanguage().equals("en")){
									UIHelper.ToastMessage(HomeActivity.this,"4:"+getResources().getString(R.string.T_Alert_Message_Exception_en));	
								}else{
									UIHelper.ToastMessage(HomeActivity.this,"4:"+getResources().getString(R.string.T_Alert_Message_Exception));	
								}
								if(myfa!=null&&myfa.getMyID() > 0){
									myfa.setAD_IFUpload(0);
									myfa.setUploadTime("");
									DBHelperUtils.updateFulfilActivity(AppContext.DB_HELPER, myfa);
								}

								// 重置作业列表
					            researchActivity();
								
								break;
							}
							case 5:{
								/* 异常*/
								if(appContext.getLanguage().equals("en")){
									UIHelper.ToastMessage(HomeActivity.this,"5:"+getResources().getString(R.string.T_Alert_Message_Exception_en));	
								}else{
									UIHelper.ToastMessage(HomeActivity.this,"5:"+getResources().getString(R.string.T_Alert_Message_Exception));	
								}
								if(myfa!=null&&myfa.getMyID() > 0){
									myfa.setAD_IFUpload(0);
									myfa.setUploadTime("");
									DBHelperUtils.updateFulfilActivity(AppContext.DB_HELPER, myfa);
								}
								
								// 重置作业列表
					            researchActivity();
								
								break;
							}
							}
						}                        
					}
				};   
				
				new Thread(){
					public void run() {
					Message msg = new Message();
					try {			
						// Runs on the worker: no record or a non-positive ID yields code -2
						// without calling the server.
						FulfilActivity fa = DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER,appContext.getCurrentUser().getID(),f_a.getID());
						if(fa!=null&&fa.getMyID()>0){
							// The upload time is saved before the request; the failure codes in
							// the handler clear it again.
							fa.setUploadTime(StringUtils.Date_GetNowByFormat("yyyy-MM-dd HH:mm:ss"));
							DBHelperUtils.updateFulfilActivity(AppContext.DB_HELPER, fa);
							// Answers are serialized from the local database for this activity and
							// user before apiUploadAnswer sends them.
							String s_answers = DBHelperUtils.getActivityUploadData(AppContext.DB_HELPER,f_a.getID(),appContext.getCurrentUser(),appContext.getMyAppGlobal());                                   
							System.out.println("=======s_answers=======" + s_answers);
                            /* 并同时进行上传操作*/
							MyResult result = appContext.apiUploadAnswer(s_answers);
							msg.obj = result;
						}else{
							MyResult result = new MyResult();
							result.setResultCode(-2);
							msg.obj = result;
						}
					} catch (Exception e) {
						e.printStackTrace();
						MyResult result = new MyResult();
						// -3 marks a thrown exception and is handled together with -1.
						result.setResultCode(-3);
						result.setResultMessage(e.toString());
					    msg.obj = result;
					}
					// Sent on every path, so the connecting dialog is always dismissed.
					handler.sendMessage(msg);
					}
				}.start();
			}

		}
	}

	/* 删除zip压缩包*/
	private void uploadThenDeleteZip(String pZipFilePath){
		try {
			File f = new File(pZipFilePath);
			if(f.exists()){
				f.delete();
			}
		} catch (Exception e) {
			e.toString();
		}
	}
	
	private void PW_GetYear(){
		// The old popup is dismissed before a new one replaces the field.
		if(pw_yearselector != null)pw_yearselector.dismiss();
		PW_InitYear();
	}
	
	/**
	 * Builds the year popup; picking a year stores its ID and name in the filter, resets page
	 * index and count to 0 in the filter and pager, updates the button and reloads before closing.
	 */
	private void PW_InitYear(){
		PW_YearSelector v = new PW_YearSelector(this);
		
		// Popup size in pixels passed to the PopupWindow constructor.
		int sw = 300;
		int sh = 400;

		
		// The listener uses pw_yearselector, which is assigned below before the popup can be
		// shown.
		v.setThisListener(new PW_YearSelector.ThisListener() {
			@Override
			public void selectYear(PW_YearSelector pPW_YearSelector,Year pYear) {
				/* 设定年份*/
				appContext.getMyAppGlobal().getMyActivityFilter().setYearID(pYear.getID());
				appContext.getMyAppGlobal().getMyActivityFilter().setYearName(pYear.getYearName());
				/* 切换年份要归零*/
				appContext.getMyAppGlobal().getMyActivityFilter().setPageIndex(0);
				appContext.getMyAppGlobal().getMyActivityFilter().setPageCount(0);
				pv_pageview.setPageIndex(0);
				btn_year.setText(pYear.getYearName());
				researchActivity();
				pw_yearselector.dismiss();
			}
		});
		
	     // Focusable with a background drawable so the popup receives touches and can be dismissed
	     // by touching outside.
	     pw_yearselector = new PopupWindow(v ,sw, sh);
         //这里是弹出框消失监听
	     pw_yearselector.setOnDismissListener(new PopupWindow.OnDismissListener()  {
            @Override
            public void onDismiss()  {
            }
        });
         pw_yearselector.setFocusable(true);
         /* 漸變背景圖*/
	     pw_yearselector.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_default));
	}
	
	private void PW_GetCourse(){
		if(pw_courseselector != null)pw_courseselector.dismiss();
		PW_InitCourse();
	}
	
	/**
	 * Same pattern as the year popup, storing the course ID and both names; width depends on
	 * language, 530 px in English and 330 px otherwise.
	 */
	private void PW_InitCourse(){
		PW_CourseSelector v = new PW_CourseSelector(this);
		
		int sw;
		if(appContext.getLanguage().equals("en"))
			sw = 530;
		else
		{
			sw = 330;
		}
		
		// Height is the same 400 px in both languages.
		int sh = 400;
		v.setThisListener(new PW_CourseSelector.ThisListener() {
			@Override
			public void selectCourse(PW_CourseSelector PW_CourseSelector,Course pCourse) {
				/* 设定課程*/
				appContext.getMyAppGlobal().getMyActivityFilter().setCourseID(pCourse.getID());
				appContext.getMyAppGlobal().getMyActivityFilter().setCourseName(pCourse.getCourseName());
				appContext.getMyAppGlobal().getMyActivityFilter().setCourseENName(pCourse.getCourseENName());
				/* 切换課程要归零*/
				appContext.getMyAppGlobal().getMyActivityFilter().setPageIndex(0);
				appContext.getMyAppGlobal().getMyActivityFilter().setPageCount(0);
				/* 目前按语系统一显示*/
				if(appContext.getLanguage().equals("en")){
					btn_course.setText(pCourse.getCourseENName());
				}else{
					btn_course.setText(pCourse.getCourseName());
				}
				/* 重置index为0*/
				pv_pageview.setPageIndex(0);
				/* 刷新列表*/
				researchActivity();
				pw_courseselector.dismiss();
			}
		});
		
	     // Recreated on each open and on each language change, so the width always matches the
	     // current language.
	     pw_courseselector = new PopupWindow(v ,sw, sh);
         //这里是弹出框消失监听
		 pw_courseselector.setOnDismissListener(new PopupWindow.OnDismissListener()  {
            @Override
            public void onDismiss()  {
            }
        });
		 pw_courseselector.setFocusable(true);
		 /* 漸變背景圖*/
		 pw_courseselector.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_default));

	}
	
	/* 进行作业组的选择*/
	private void PW_GetActivityGroup(boolean pIFInitFa){
		// Any earlier group popup is dismissed before a new one replaces the field.
		if(pw_activitygroup != null)pw_activitygroup.dismiss();
		PW_InitActivityGroup(pIFInitFa);
	}
	
	/* 初始化*/
	private void PW_InitActivityGroup(boolean pIFInitFa){
		// ifinitfa from activityStart is captured so startTFActivity passes it on once the user
		// confirms the group.
		final boolean f_ifinitfa = pIFInitFa;
		PW_ActivityGroup v = new PW_ActivityGroup(this);
		
		// Popup spans the screen size stored in the global minus 10 dp in width and 20 dp in
		// height.
		int sw = appContext.getMyAppGlobal().getMyScreenWidth()-MyUtils.Dip2Px(this, 10);
        int sh = appContext.getMyAppGlobal().getMyScreenHeight()-MyUtils.Dip2Px(this, 20);
		
		v.setThisListener(new PW_ActivityGroup.ThisListener() {
			@Override
			public void closeMySelf(PW_ActivityGroup pPW_ActivityGroup) {
				/* 进行关闭的阶段*/
				pw_activitygroup.dismiss();
			}

			@Override
			public void startTFActivity(PW_ActivityGroup pPW_ActivityGroup) {
				/* 进行开始的阶段 关闭 防止PopupWindow has leaked错误出现*/
				pw_activitygroup.dismiss();
		    	  // After dismissing, starts the activity with the captured flag and opens the
		    	  // playing screen, as the single-member path does.
		    	  appContext.startActivityInit(f_ifinitfa);
		    	  UIHelper.showPlaying(HomeActivity.this);
			}
			
		});

	    // Created after the listener is set; activityStart shows it only after this method
	    // returns.
	    pw_activitygroup = new PopupWindow(v ,sw, sh);
        //这里是弹出框消失监听
        pw_activitygroup.setOnDismissListener(new PopupWindow.OnDismissListener()  {
           @Override
           public void onDismiss()  {
           }
       });
        // Focusable with a transparent background so taps reach the popup and outside touches can
        // close it.
        pw_activitygroup.setFocusable(true);
        /* 透明背景*/
        pw_activitygroup.setBackgroundDrawable(getResources().getDrawable(R.drawable.s_rectangle_alphazero));

	}
	

	/**
	 * Reads versionName for the app's own package; returns an empty string when the lookup throws
	 * or the name is empty.
	 */
	private String getAppVersionName(Context context) {  
	    String versionName = "";  
	    try {  
	        // ---get the package info---  
	        PackageManager pm = context.getPackageManager();  
	        PackageInfo pi = pm.getPackageInfo("com.talrolor.tfws", 0);  
	        versionName = pi.versionName; 
	        if(StringUtils.isEmpty(versionName)){
	        	versionName = "";
	        }
	    } catch (Exception e) {
	        e.printStackTrace();  
	    }  
	    return versionName;  
	}
	
	/**
	 * Rows use a view holder stored in the tag; recycled rows get every text, state and listener
	 * set again, so any branch that changes a view must be matched by the other branches.
	 */
	private class TFActivityListAdapter extends ArrayListAdapter<TFActivity> {
		public TFActivityListAdapter(Activity pActivity) {
			super(pActivity);
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			VH_TFActivity vh;
			// Language is read on each bind, so a reload or notifyDataSetChanged after a language
			// change restyles rows.
			String language =  appContext.getLanguage();
			// Inflation and lookups happen only for new rows; recycled rows reuse the holder from
			// their tag.
			if (convertView == null) {
				try {
					convertView = mContext.getLayoutInflater().inflate(R.layout.vl_it_tfactivitylist, null);
					vh = new VH_TFActivity();
					vh.tv_name = (TextView) convertView.findViewById(R.id.tv_vl_it_tfactivitylist_name);
					vh.btn_start = (Button) convertView.findViewById(R.id.btn_vl_it_tfactivity_start);
					vh.tv_start= (TextView) convertView.findViewById(R.id.tv_vl_it_tfactivity_start);
					
					vh.tv_start.setClickable(true);
					vh.tv_start.setFocusable(true);
					
					vh.tv_tasknumber = (TextView) convertView.findViewById(R.id.tv_vl_it_tfactivitylist_tasknumber);
					vh.tv_activitygroup = (TextView) convertView.findViewById(R.id.tv_vl_it_tfactivitylist_activitygroup);
					vh.tv_limittime = (TextView) convertView.findViewById(R.id.tv_vl_it_tfactivitylist_limittime);
					vh.iv_upload = (ImageView) convertView.findViewById(R.id.iv_vl_it_tfactivitylist_upload);
					vh.btn_upload =(Button) convertView.findViewById(R.id.btn_vl_it_tfactivity_upload); 
					vh.tv_upload= (TextView) convertView.findViewById(R.id.tv_vl_it_tfactivitylist_upload);
					
					vh.tv_uploadtime = (TextView) convertView.findViewById(R.id.tv_vl_it_tfactivitylist_uploadtime); 
					vh.btn_comment = (Button) convertView.findViewById(R.id.btn_vl_it_tfactivity_comment);
					vh.btn_share = (Button) convertView.findViewById(R.id.btn_vl_it_tfactivity_share);
					vh.btn_reset = (Button) convertView.findViewById(R.id.btn_vl_it_tfactivity_reset);
					// The holder is stored so later binds of this recycled view skip findViewById.
					convertView.setTag(vh);
				} catch (Exception e) {
					vh = (VH_TFActivity) convertView.getTag();
				}
			} else {
				vh = (VH_TFActivity) convertView.getTag();
			}
			// Binding happens only when a holder was obtained.
			if(vh != null){
				// Columns: name, task count, group index prefixed with "* " for the captain, and
				// the limit in minutes shown as hours:minutes, e.g. 95 gives "01:35"; the upload
				// time is shown as stored.
				vh.tv_name.setText(mList.get(position).getName());
				/* 活动任务数量*/
				vh.tv_tasknumber.setText(String.valueOf(mList.get(position).getAD_TaskCount()));
				/* 活动组别*/
				if(mList.get(position).getAD_IFCurrentUserISCaptain() ==1)
				   vh.tv_activitygroup.setText("* " + String.valueOf(mList.get(position).getAD_CurrentUserActivityGroupIndex()));
				else
				   vh.tv_activitygroup.setText(String.valueOf(mList.get(position).getAD_CurrentUserActivityGroupIndex()));
				
				/*  限制时间*/
				vh.tv_limittime.setText(String.format("%02d:%02d", mList.get(position).getLimitTime()/60,mList.get(position).getLimitTime()%60));
  
				/* 上传时间*/
				vh.tv_uploadtime.setText(mList.get(position).getAD_UploadTime());
				// The state blocks below run in order and later ones override earlier ones: an
				// uploaded row hides upload and start and disables reset; a row not yet closed
				// then disables reset and hides upload even if the first block enabled them; a
				// non-captain row finally disables upload.
				System.out.println("if_upload:"+mList.get(position).getAD_IFUpload());
				
				/* 作业上传设置*/
				if(mList.get(position).getAD_IFUpload() == 1) {
					/* 已上传，不显示上传按钮*/
					vh.btn_upload.setEnabled(false);
					vh.btn_upload.setVisibility(View.GONE);
					/* 上传后，不能重置*/
					vh.btn_reset.setEnabled(false);
				} else {
						vh.btn_upload.setEnabled(true);
						vh.btn_upload.setVisibility(View.VISIBLE);
						vh.btn_reset.setEnabled(true);
				}
				/* 作业开始设置*/
				if(mList.get(position).getAD_IFUpload() == 1){
					// Uploaded rows cannot be started again; both start views are hidden and the
					// button disabled.
					vh.btn_start.setEnabled(false);
					vh.btn_start.setBackgroundResource(R.drawable.sl_btn_start);				
					vh.btn_start.setVisibility(View.GONE);
					vh.tv_start.setVisibility(View.GONE);
				}else{
					vh.btn_start.setEnabled(true);
					vh.tv_start.setEnabled(true);
					// With resources the text label is the start control and the button is hidden;
					// without them the button shows the download image and the label is hidden.
					// Both call activityStart, which downloads when resources are missing.
					if(mList.get(position).isAD_IFInphaseResource())
					{
						vh.btn_start.setVisibility(View.GONE);
						vh.btn_start.setBackgroundResource(R.drawable.sl_btn_start);	
						
						if(language.equals("en")){
							vh.tv_start.setText(R.string.tfactivity_start_en);
						}else{
							vh.tv_start.setText(R.string.tfactivity_start);
						}					
						
						vh.tv_start.setVisibility(View.VISIBLE);
					}
					else
					{
						vh.btn_start.setBackgroundResource(R.drawable.sl_btn_download);
						vh.btn_start.setVisibility(View.VISIBLE);
						vh.tv_start.setVisibility(View.GONE);
					}
				}

				/* 上传情况 & 作业状态icon设置*/
				if(mList.get(position).getAD_IFClosed()==1){
					// Closed and uploaded shows the submitted icon; closed but not uploaded shows
					// "carry on" with the unsubmitted icon if overdue or the answering icon
					// otherwise, and keeps upload visible.
					if(mList.get(position).getAD_IFUpload() ==1) {
						if(language.equals("en")){
							vh.iv_upload.setBackgroundResource(R.drawable.btnsubmitted_en);						
						}else{
							vh.iv_upload.setBackgroundResource(R.drawable.btnsubmitted);						
						}
						vh.btn_upload.setVisibility(View.GONE);
					}else{
						if(appContext.checkActivityISOverdue(mList.get(position))){
							if(language.equals("en")){
							  vh.tv_start.setText(R.string.btn_Carry_on_en);	
							  vh.iv_upload.setBackgroundResource(R.drawable.btnunsubmit_en);
							}else{
							  vh.tv_start.setText(R.string.btn_Carry_on);	
							  vh.iv_upload.setBackgroundResource(R.drawable.btnunsubmit);						
							}
						}else{
							if(language.equals("en")){
								  vh.tv_start.setText(R.string.btn_Carry_on_en);
								  vh.iv_upload.setBackgroundResource(R.drawable.btnanswering_en);	
								}else{
								  vh.tv_start.setText(R.string.btn_Carry_on);
								  vh.iv_upload.setBackgroundResource(R.drawable.btnanswering);		
 							}								
						}
						vh.btn_upload.setVisibility(View.VISIBLE);
					}	
				}else{
					// Not closed: start text and not-answered icon, reset disabled and upload
					// hidden.
					if(language.equals("en")){
						vh.tv_start.setText(R.string.tfactivity_start_en);
						vh.iv_upload.setBackgroundResource(R.drawable.btnnotanswer_en);
					}else{
						vh.tv_start.setText(R.string.tfactivity_start);
						vh.iv_upload.setBackgroundResource(R.drawable.btnnotanswer);
					}

					vh.btn_reset.setEnabled(false);
					vh.btn_upload.setVisibility(View.GONE);
				}
				
				/* 旁观者没有上传功能*/
				if(mList.get(position).getAD_IFCurrentUserISCaptain() ==1){
					// Captain rows get a highlight colour; other rows are white with upload
					// disabled, so only the captain can submit.
					convertView.setBackgroundColor(getResources().getColor(R.color.bg_activity_captain));
				}else{
					convertView.setBackgroundColor(getResources().getColor(R.color.white));
					/* 队员没有提交按钮*/
					vh.btn_upload.setEnabled(false);
				}
				
				// Share is enabled only when the activity's IFShare is 1.
				if(mList.get(position).getIFShare() == 1){
					vh.btn_share.setEnabled(true);
				}else{
					vh.btn_share.setEnabled(false);
				}
				
				// Listeners are rebuilt on every bind with the current position, so a recycled
				// view always acts on the row it now shows.
				final int final_position = position; 
				vh.btn_start.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						activityStart(mList.get(final_position));
					}	
				});				
				
				vh.tv_start.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						activityStart(mList.get(final_position));
					}	
				});
				
				vh.btn_upload.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						activityUpload(mList.get(final_position));
					}	
				});
				
				vh.btn_comment.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// Comments open only for uploaded rows, through the web page view with
						// type 3; other rows get a toast.
						if(mList.get(final_position).getAD_IFUpload() == 1){
							activityComments(mList.get(final_position));
						}else{
							if(appContext.getLanguage().equals("en")){
								UIHelper.ToastMessage(HomeActivity.this,getString(R.string.not_comment_en));	
							}else{
								UIHelper.ToastMessage(HomeActivity.this,getString(R.string.not_comment));	
							}
						}
					}	
				});
				vh.btn_share.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						activityShare(mList.get(final_position));
					}
				});
				vh.btn_reset.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						activityReset(mList.get(final_position));
					}
				});
				vh.iv_upload.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						activityStatClick(mList.get(final_position));
					}
				});
			}
			
		  return convertView;
		}
	}
	
	/**
	 * Holder kept in each row's tag so getView looks children up only when a row is inflated.
	 */
	private class VH_TFActivity{
		TextView tv_name;
		TextView tv_tasknumber;
		TextView tv_activitygroup;
		TextView tv_limittime;
		Button btn_start;
		TextView tv_start;
		ImageView iv_upload;
		Button btn_upload;
		TextView tv_upload;
		TextView tv_uploadtime;
		Button btn_comment;
		Button btn_share;
		Button btn_reset;
	}
	
	/* 调试临时代码*/
	private void Test(){
		/* 测试*/
		new Thread(){
			public void run() {
			Message msg = new Message();
			try {
				MyResult result = ApiClient.apiTest(appContext);
				msg.obj = result;
			} catch (Exception e) {
			}
			}
		}.start();
	}
}

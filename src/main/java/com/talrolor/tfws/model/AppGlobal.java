/*
 * Holds app-wide constants as statics: design screen sizes, storage paths, date patterns, and
 * action and menu codes. Its instance fields hold the state shared between screens: screen
 * metrics, push IDs, the last location, loaded years, courses and activities, the current filter,
 * activity, group and subject, the upload queue, and WebView and audio flags. Every accessor reads
 * or replaces a field directly, with no copying, checks or locking. A list returned by a getter is
 * the shared list itself, and a list passed to a setter is kept by reference. The path constants
 * are built from SD_Default, and the two absolute paths are fixed when the class loads.
 */
package com.talrolor.tfws.model;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * 做用APP的全局对像
 * 
 *
 */
public class AppGlobal {

	/************************************************************TFWS Config********************************************************/
	public static final int TFWS_Config_MaxVideoNum = 5;  //回答题目中每个课题的多媒体文件最大上传数量
	
	
	/************************************************************Screen*************************************************************/
	public static final int UIDesign_ScreenWidth = 640;
	/**
	 * 640 × 960 is a portrait design size. The Android pair below is landscape, 1024 × 768, and is
	 * also the default for MyScreenWidth and MyScreenHeight.
	 */
	public static final int UIDesign_ScreenHeight = 960;
	public static final int UIDesign_ScreenWidth_Android = 1024;
	public static final int UIDesign_ScreenHeight_Android = 768;
	/************************************************************APP Setting********************************************************/
	public static final String App_CacheRelateURL = "data/tfws";//缓存文件相对根目录
	/**
	 * The SD_ paths start with "/" so they can be appended straight to a storage root. Example:
	 * SD_Answer is "/data/com.talrolor.tfws/answer". App_CacheRelateURL has no leading slash, so it
	 * can't be joined the same way.
	 */
	public final static String SD_Default = "/data/com.talrolor.tfws";
	/**
	 * Each subfolder below is SD_Default plus a suffix, so changing SD_Default moves all of them;
	 * only SD_Data stands apart.
	 */
	public final static String SD_Subject = SD_Default + "/subject";  //课题记录的内容   
	public final static String SD_User = SD_Default + "/user";  //专门用来存储学生去临时保存在本地的照片
	public final static String SD_DATABASE=SD_Default+"/databases";
	public final static String Import_SD_DATABASE=SD_Default+"/import_databases";
	/**
	 * HttpMultipartPost.zipUploadFiles places its upload zip in this folder under
	 * MyUtils.SDCardDIR.
	 */
	public final static String SD_Answer=SD_Default+"/answer";
	public final static String SD_School=SD_Default+"/school";
	public final static String SD_Cache=SD_Default+"/cache";
	public final static String SD_Temp=SD_Default+"/temp";
	/**
	 * Just "/data", not under SD_Default.
	 */
	public final static String SD_Data="/data";

	
	/**
	 * Evaluated once when the class first loads, so it keeps the external storage path from that
	 * moment. The result looks like "<external root>/data/com.talrolor.tfws/cache".
	 */
	public static final String SD_CachePath = Environment.getExternalStorageDirectory().toString()+ SD_Cache;
	
	/**
	 * Fixed at class load, like SD_CachePath; it ends in "/data/com.talrolor.tfws/temp".
	 */
	public static final String SD_TempPath = Environment.getExternalStorageDirectory().toString()+ SD_Temp;
	

	/**
	 * Static and not final, so it is null until some code assigns it, and it is shared by all
	 * instances.
	 */
	public static File App_FileDir;
	

	/************************************************************Key********************************************************/
	public static final String BMap_Key = "";	
	/**
	 * SimpleDateFormat patterns. HH is the 24-hour clock. DateFormat_Milliseconds separates SSS
	 * with a colon, not a dot, so text made with one pattern only parses back with the same
	 * pattern.
	 */
	public static final String DateFormat_ShortDate = "yyyy-MM-dd";
	public static final String DateFormat_Time = "HH:mm";
	public static final String DateFormat_Milliseconds = "yyyy-MM-dd HH:mm:ss:SSS";
	public static final String DateFormat_Minute = "yyyy-MM-dd HH:mm";
	
	
/************************************************************User Interface*******************************************************/
	public static final String Key_CompanyName ="cyber" ;
	
	/************************************************************Services********************************************************/
	public static final String Action_CoreService = "com.ym.fm.action_CoreService";
	
	/************************************************************App Setting********************************************************/
	public static final boolean IFTestDate = false;	
	
	/**
	 * Three distinct codes, 0, 1 and 2; a new code needs a value not already used here.
	 */
	public static final int QuickAction_Logout = 0;	
	public static final int QuickAction_settings = 1;
	public static final int QuickAction_exit = 2;
	
	/**
	 * Index 0 is 女 (female) and index 1 is 男 (male); any other index throws
	 * ArrayIndexOutOfBoundsException. final fixes the array reference, not its elements.
	 */
	final static public String[] Genders= {"女","男"};


	/**********************************私有成员*****************************************/
	// 手机屏参数
	private int MyScreenWidth = AppGlobal.UIDesign_ScreenWidth_Android;
	/**
	 * Defaults to the Android design size, 1024 × 768, until the setters store the real screen
	 * values.
	 */
	private int MyScreenHeight = AppGlobal.UIDesign_ScreenHeight_Android;
	/**
	 * A density of 1.0 at 160 dpi is Android's baseline density, used until real metrics are set.
	 */
	private float MyDensity = Float.parseFloat("1.0");
	private int MyDensityDPI = 160;
	
	//百度相关
	private String BP_AppID ;
	/**
	 * BP_AppID, BP_ChannelID, BP_UserID and DeviceID have no initializer, so their getters return
	 * null until set, unlike MyQRCode, which starts as "".
	 */
	private String BP_ChannelID ;
	private String BP_UserID ;
	private String DeviceID;
	
	//定位相关
	private MyLocation LC_LastMyLocation = null;
	
	//是否为测试版本
	private boolean AppIFTest = true;
	
	//HomePage是否需要到离线数据中拉取数据
	private boolean HomePage_IFNeedInphaseData = false;
	
	//所有学年学期
	private ArrayList<Year> MyYears = new ArrayList<Year>();
	
	//所有科目
	private ArrayList<Course> MyCourses = new ArrayList<Course>();
	
	//当前GM选择的搜索条件
	private ActivityFilter MyActivityFilter = new ActivityFilter();
	
	//所有要处理的活动
	private ArrayList<TFActivity> MyActivityList = new ArrayList<TFActivity>();
	
	//所有要处理的离线化数据的活动
	private ArrayList<TFActivity> MyInphaseActivityList = new ArrayList<TFActivity>();
	
	//所有要处理的离线化数据的活动中的资源
	private ArrayList<String> MyInphaseResource = new ArrayList<String>();
	
	//用户在不同页面中转换时用到的数据
	private UserTempData MyUserTempData = new UserTempData();	
	
	//正在处理的TFActivity
	private TFActivity MyActivity;
	
	//正在处理的ActivityGroup
	private ActivityGroup MyActivityGroup;
	
	//正在处理的扫描到的二维码数据
	private String MyQRCode = "";
	
	//->AnswerFragment：正在测试的Subject
	private Subject MySubject;
	
	//->AnswerFragment：正在测试的Subject下，已经录制上传了的视频数量
	private int MySubjectVideoAnswerCount = 0;
	
	//->AnswerFragment：HttpUtil3的Handler中调用下一个GetNextSubjectIDT3_TempData
	private int GetNextSubjectIDT3_TempData = 0;
	
	//准备上传答案的活动ID
	private int UploadAnswerActivityID = 0;
	
	//准备上传的文件列表
	private ArrayList<String> UploadFileList = new ArrayList<String>();
	
	//准备上传数量
	private int UploadFileCount = 0;
	 
	//正在WebView中显示的TFActivity
	private TFActivity MyWebViewActivity;
	
	//分享出去的TFActivity
	private TFActivity ViewShareActivity;
	
	//正在WebView显示类型
	private int MyWebViewType = 0;
	
	//正在WebView显示查看借鉴位置的时候留存的sessionid
	private String MyWebViewSessionID ="";
	
	//正在编辑的MediaAnswer
	private MediaAnswer MyMediaAnswer = new MediaAnswer();
    
	//正在编辑的MySysRec
    private MediaAnswer MySysRec = new MediaAnswer();
  
    //录音标记
	private int MyAudioISRec = 0;
	
	// MyAudioISRec=0 0：开始 1：结束；MyAudioISRec=1 0：开始 1：结束；MyAudioISRec=2 0：开始 1：取消
	private int MyAudioISPlay = 0;//播放标记 0：初始化状态 1：播放FM音频 2：播放系统是语音
	
	// 未上传的活动文件
	private ArrayList<File> MyActivityAnswerFiles = new ArrayList<File>();
	
	
	/***********************************************公开访问方法****************************************************/
	/********屏幕参数**********/
	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}
	

	public int getMyScreenWidth() {
		return MyScreenWidth;
	}

	public void setMyScreenWidth(int pValue) {
		MyScreenWidth = pValue;
	}

	public int getMyScreenHeight() {
		return MyScreenHeight;
	}

	public void setMyScreenHeight(int pValue) {
		MyScreenHeight = pValue;
	}

	public float getMyDensity() {
		return MyDensity;
	}

	public void setMyDensity(float pValue) {
		MyDensity = pValue;
	}
 

	public int getMyDensityDPI() {
		return MyDensityDPI;
	}

	public void setMyDensityDPI(int pValue) {
		MyDensityDPI = pValue;
	}
	
	/********百度相关**********/
	public String getBP_AppID() {
		return BP_AppID;
	}

	public void setBP_AppID(String bP_AppID) {
		BP_AppID = bP_AppID;
	}

	public String getBP_ChannelID() {
		return BP_ChannelID;
	}

	public void setBP_ChannelID(String bP_ChannelID) {
		BP_ChannelID = bP_ChannelID;
	}

	public String getBP_UserID() {
		return BP_UserID;
	}

	public void setBP_UserID(String bP_UserID) {
		BP_UserID = bP_UserID;
	}
	
	
	/**********定位相关********/
	public MyLocation getLC_LastMyLocation() {
		// Null until a location is stored.
		return LC_LastMyLocation;
	}

	public void setLC_LastMyLocation(MyLocation lC_LastMyLocation) {
		LC_LastMyLocation = lC_LastMyLocation;
	}

	public boolean isAppIFTest() {
		// An instance flag defaulting to true, independent of the static IFTestDate, which is
		// false.
		return AppIFTest;
	}

	public void setAppIFTest(boolean appIFTest) {
		AppIFTest = appIFTest;
	}
	
	
	/********HomePage是否需要到离线数据中拉取数据**********/
	public boolean isHomePage_IFNeedInphaseData() {
		return HomePage_IFNeedInphaseData;
	}

	public void setHomePage_IFNeedInphaseData(boolean homePage_IFNeedInphaseData) {
		HomePage_IFNeedInphaseData = homePage_IFNeedInphaseData;
	}
	
    /********所有科目**********/
	public ArrayList<Course> getMyCourses() {
		// Returns the shared list, so adding to or clearing it changes what every other caller
		// sees.
		return MyCourses;
	}

	public void setMyCourses(ArrayList<Course> myCourses) {
		// Keeps the caller's list, not a copy; a null argument makes the getter return null.
		MyCourses = myCourses;
	}
	
	/********所有学年学期**********/
	public ArrayList<Year> getMyYears() {
		return MyYears;
	}

	public void setMyYears(ArrayList<Year> myYears) {
		MyYears = myYears;
	}
	
	/********当前GM选择的搜索条件**********/
	public ActivityFilter getMyActivityFilter() {
		// Starts as a fresh ActivityFilter, so before any setter runs it has type 1, page size 6
		// and page index 0.
		return MyActivityFilter;
	}

	public void setMyActivityFilter(ActivityFilter myActivityFilter) {
		MyActivityFilter = myActivityFilter;
	}
	
	/********所有要处理的活动**********/
    public ArrayList<TFActivity> getMyActivityList() {
		// Holders of this reference keep the old contents after resetMyTFActivityList, which swaps
		// in a new list instead of clearing this one.
		return MyActivityList;
	}

	public void setMyActivityList(ArrayList<TFActivity> myActivityList) {
		MyActivityList = myActivityList;
	}
	
	
    /********所有要处理的离线化数据的活动**********/
    public ArrayList<TFActivity> getMyInphaseActivityList() {
    	// Separate from MyActivityList; filling one never changes the other.
    	return MyInphaseActivityList;
    }

    public void setMyInphaseActivityList(ArrayList<TFActivity> myInphaseActivityList) {
    	MyInphaseActivityList = myInphaseActivityList;
    }
	
	
    /********所有要处理的离线化数据的活动中的资源**********/
    public ArrayList<String> getMyInphaseResource() {
    	return MyInphaseResource;
    }

    public void setMyInphaseResource(ArrayList<String> myInphaseResource) {
    	MyInphaseResource = myInphaseResource;
    }
    
    
    /********用户在不同页面中转换时用到的数据**********/
	public UserTempData getMyUserTempData() {
		return MyUserTempData;
	}

	public void setMyUserTempData(UserTempData myUserTempData) {
		MyUserTempData = myUserTempData;
	}
	
	/********正在处理的活动**********/
	public TFActivity getMyActivity() {
		// Null until setMyActivity is called; there is no default activity.
		return MyActivity;
	}

	public void setMyActivity(TFActivity myActivity) {
		MyActivity = myActivity;
	}
	
	/********正在处理的活动组**********/
	public ActivityGroup getMyActivityGroup() {
		return MyActivityGroup;
	}

	public void setMyActivityGroup(ActivityGroup myActivityGroup) {
		// Stores the reference, so later edits by the caller show here; ActivityGroup.copy gives a
		// detached instance when that is not wanted.
		MyActivityGroup = myActivityGroup;
	}
	

	
	/********正在处理的扫描到的二维码数据**********/
	public String getMyQRCode() {
		return MyQRCode;
	}

	public void setMyQRCode(String myQRCode) {
		MyQRCode = myQRCode;
	}

	
	/********AnswerFragment：正在测试的Subject**********/
	public Subject getMySubject() {
		// MySubject starts null, so check it before use.
		return MySubject;
	}

	public void setMySubject(Subject mySubject) {
		MySubject = mySubject;
	}
	
	
	/********AnswerFragment：正在测试的Subject下，已经录制上传了的视频数量**********/
	public int getMySubjectVideoAnswerCount() {
		return MySubjectVideoAnswerCount;
	}

	public void setMySubjectVideoAnswerCount(int mySubjectVideoAnswerCount) {
		// Accepts any value; nothing here limits it to TFWS_Config_MaxVideoNum (5).
		MySubjectVideoAnswerCount = mySubjectVideoAnswerCount;
	}
	
	
	/********AnswerFragment：HttpUtil3的Handler中调用下一个GetNextSubjectIDT3_TempData**********/
	public int getGetNextSubjectIDT3_TempData() {
		return GetNextSubjectIDT3_TempData;
	}

	public void setGetNextSubjectIDT3_TempData(int getNextSubjectIDT3_TempData) {
		GetNextSubjectIDT3_TempData = getNextSubjectIDT3_TempData;
	}
	
	/********准备上传答案的活动ID**********/
	public int getUploadAnswerActivityID() {
		return UploadAnswerActivityID;
	}
	public void setUploadAnswerActivityID(int uploadAnswerActivityID) {
		UploadAnswerActivityID = uploadAnswerActivityID;
	}

	
	/********准备上传的文件列表**********/
	public ArrayList<String> getUploadFileList() {
		return UploadFileList;
	}
	public void setUploadFileList(ArrayList<String> uploadFileList) {
		UploadFileList = uploadFileList;
	}

	
	/********准备上传数量**********/
	public int getUploadFileCount() {
		// Kept apart from UploadFileList; nothing here keeps this count equal to the list's size.
		return UploadFileCount;
	}
	public void setUploadFileCount(int uploadFileCount) {
		UploadFileCount = uploadFileCount;
	}
	

	 
 
 
	/********正在WebView中显示的TFActivity**********/
	public TFActivity getMyWebViewActivity() {
		return MyWebViewActivity;
	}

	public void setMyWebViewActivity(TFActivity myWebViewActivity) {
		MyWebViewActivity = myWebViewActivity;
	}
	
	/*******分享的TFActivity**********/
	public TFActivity getViewShareActivity() {
		return ViewShareActivity;
	}

	public void setViewShareActivity(TFActivity viewShareActivity) {
		ViewShareActivity = viewShareActivity;
	}
	
	
	/********正在WebView显示类型**********/
	public int getMyWebViewType() {
		// Starts at 0, and the setter accepts any int.
		return MyWebViewType;
	}
	
	public void setMyWebViewType(int myWebViewType){
		MyWebViewType = myWebViewType;
	}
	
	

	
	/********正在WebView显示查看借鉴位置的时候留存的sessionid**********/
	public String getMyWebViewSessionID() {
		return MyWebViewSessionID;
	}

	public void setMyWebViewSessionID(String myWebViewSessionID) {
		MyWebViewSessionID = myWebViewSessionID;
	}
	
	
	/********正在编辑的MediaAnswer**********/
	public MediaAnswer getMyMediaAnswer() {
		// Starts as a new MediaAnswer, so it is non-null unless null is set.
		return MyMediaAnswer;
	}

	public void setMyMediaAnswer(MediaAnswer myMediaAnswer) {
		MyMediaAnswer = myMediaAnswer;
	}

	
	
	/********正在编辑的MySysRec**********/
	public MediaAnswer getMySysRec() {
		// A second MediaAnswer, separate from MyMediaAnswer; editing one leaves the other
		// unchanged.
		return MySysRec;
	}

	public void setMySysRec(MediaAnswer mySysRec) {
		MySysRec = mySysRec;
	}
	
	/****************************录音相关的****************************************/
	public int getMyAudioISRec() {
		return MyAudioISRec;
	}

	public void setMyAudioISRec(int myAudioISRec) {
		// Stored as given; no check keeps it within the values listed beside MyAudioISPlay.
		MyAudioISRec = myAudioISRec;
	}
	
	
	/*******播放标记 0：初始化状态 1：播放FM音频 2：播放系统是语音**********/
	public int getMyAudioISPlay() {
		return MyAudioISPlay;
	}

	public void setMyAudioISPlay(int myAudioISPlay) {
		MyAudioISPlay = myAudioISPlay;
	}
 
	
	

	/******************************************活动附件**********************************************/
	
	public ArrayList<File> getMyActivityAnswerFiles() {
		// A different list from HttpMultipartPost's own. To zip these files, pass this list to its
		// setMyActivityAnswerFiles, which keeps the same reference.
		return MyActivityAnswerFiles;
	}

	public void setMyActivityAnswerFiles(ArrayList<File> myActivityAnswerFiles) {
		MyActivityAnswerFiles = myActivityAnswerFiles;
	}

	public void resetMyTFActivityList()
	{
		// Home's reload calls this on a worker thread: the old instance stays as it is for
		// Home's list adapter, which shows it until it is handed the new list. Later calls get the new, empty list.
		MyActivityList = new ArrayList<TFActivity>();
	}
	
	
}

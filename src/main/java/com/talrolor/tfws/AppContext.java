/*
 * Holds process-wide state for the app: the database helper, the logged-in user, and an AppGlobal
 * that screens read for filters, lists and the current activity and subject. Every login path ends
 * in setLoginUser, which loads that user's temporary data and refreshes the filter. The paths are
 * online by account, by user ID when another app calls, or offline against stored users. The three
 * apiInphaseActivity steps fetch server data and merge it into local tables through
 * saveInphaseActivitySet. The list, subject and answer methods then work only against the
 * database.
 */
package com.talrolor.tfws;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.talrolor.tfws.common.ApiClient;
import com.talrolor.tfws.common.DBHelper;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.common.StringUtils;
import com.talrolor.tfws.model.ActivityFilter;
import com.talrolor.tfws.model.ActivityGroup;
import com.talrolor.tfws.model.AppGlobal;
import com.talrolor.tfws.model.Course;
import com.talrolor.tfws.model.Entity;
import com.talrolor.tfws.model.FulfilActivity;
import com.talrolor.tfws.model.FulfilSubject;
import com.talrolor.tfws.model.InphaseActivitySet;
import com.talrolor.tfws.model.MyResult;
import com.talrolor.tfws.model.Subject;
import com.talrolor.tfws.model.SubjectFilter;
import com.talrolor.tfws.model.SubjectOption;
import com.talrolor.tfws.model.TFActivity;
import com.talrolor.tfws.model.Task;
import com.talrolor.tfws.model.URLs;
import com.talrolor.tfws.model.User;
import com.talrolor.tfws.model.UserTempData;
import com.talrolor.tfws.model.Year;
import com.talrolor.tfws.view.LoginActivity;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	/**
	 * Format of start times written here; StringUtils.toDate parses the same pattern when
	 * checkActivityISOverdue reads them back.
	 */
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/** 数据库（启动时打开） */
	public static DBHelper DB_HELPER;

	/** 由其它应用调用时的登录信息 */
	public static boolean ifCall = false;
	/**
	 * While ifCall is true, ApiClient sends callUserId and callSubjectId as request headers in
	 * place of the user's authorization. checkQrLogin also compares callUserId with the logged-in
	 * user.
	 */
	public static String callUserId = "";
	public static int callSubjectId = 0;
	public static int callGradeId = 0;

	/**
	 * Shared state handed to screens; Logout replaces its filter and temp data but keeps this
	 * object.
	 */
	private AppGlobal myAppGlobal;
	private User currentUser = new User();
	private boolean login = false;

	@Override
	public void onCreate() {
		super.onCreate();
		myAppGlobal = new AppGlobal();
		// The storage root is refreshed before initDatabase, because the database directory is
		// built from it.
		MyUtils.SDCardDIR = Environment.getExternalStorageDirectory().toString();
		initDatabase();
	}

	/**
	 * 打开数据库；文件不存在时建立文件和各表
	 */
	private void initDatabase() {
		String dir = MyUtils.SDCardDIR + AppGlobal.SD_DATABASE;
		// The directory must exist before opening, since SQLite does not create missing parent
		// directories.
		new File(dir).mkdirs();
		DBHelper.InitDBPath(dir);
		File file = new File(DBHelper.DATABASE_PATH);
		// Existence is checked before opening, because openOrCreateDatabase creates the file and
		// would make every start look like an existing database.
		boolean isNew = !file.exists();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		DB_HELPER = new DBHelper(this);
		if (isNew) {
			// Tables are created only for a file that did not exist, so an existing database is
			// never rebuilt on start.
			DB_HELPER.onCreate(db, DB_HELPER.getConnectionSource());
		}
		db.close();
	}

	public DBHelper getHelper() {
		return DB_HELPER;
	}

	public AppGlobal getMyAppGlobal() {
		return myAppGlobal;
	}

	/**
	 * 语言："hk" 或 "en"
	 */
	public String getLanguage() {
		return AppConfig.getAppConfig(this).get(AppConfig.CONF_LANGUAGE);
	}

	public void setLanguage(String pLanguage) {
		AppConfig.getAppConfig(this).set(AppConfig.CONF_LANGUAGE, pLanguage);
	}

	public boolean ISNetworkConnected() {
		NetworkInfo ni = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public String getUserAgent() {
		String version = "";
		// If the version cannot be read, the agent is still sent, with an empty version after
		// "TFWS/".
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return "TFWS/" + version + " (Android " + Build.VERSION.RELEASE + ")";
	}

	/**
	 * 当前用户；未登录时为空的用户
	 */
	public User getCurrentUser() {
		return currentUser;
	}

	public boolean isLogin() {
		return login;
	}

	/**
	 * 注销
	 */
	public void Logout() {
		login = false;
		currentUser = new User();
		// A fresh filter and fresh temp data drop the previous user's school, year and FTP
		// settings, so the next login starts from the values loadFilter sets.
		myAppGlobal.setMyActivityFilter(new ActivityFilter());
		myAppGlobal.setMyUserTempData(new UserTempData());
	}

	/**
	 * 由其它应用为另一个用户调用时，注销当前用户并回到登录页（以用户ID登录）
	 */
	public void checkQrLogin() {
		// Acts only when another app called for a different user than the one logged in; a call
		// for the same user keeps the current session.
		if (ifCall && login && !callUserId.equals(currentUser.getID())) {
			Logout();
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
			// Application context, not from an Activity.
			startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * Copies only the code and message, so callers see success as code 0 without the parsed
	 * payload.
	 */
	private static MyResult toResult(Entity pEntity) {
		MyResult result = new MyResult();
		result.setResultCode(pEntity.getResultCode());
		result.setResultMessage(pEntity.getResultMessage());
		return result;
	}

	/**
	 * 登录：pRnd "1" 输入帐号，"2" 扫描二维码
	 */
	public MyResult apiUserLogin(String pAccount, String pPassword, String pRnd) throws AppException {
		User user = ApiClient.login(this, pAccount, pPassword, pRnd);
		// Code 0 is success. Only then is the typed password stored with the user, so a later
		// offline login can match it through getUserByUP.
		if (user.getResultCode() == 0) {
			user.setPassword(pPassword);
			saveLoginUser(user);
		}
		return toResult(user);
	}

	/**
	 * 其它应用调用时以用户ID登录
	 */
	public MyResult apiUserLogin(String pUserID, int pSubjectID, int pGradeID) throws AppException {
		User user = ApiClient.loginByID(this, pUserID, pSubjectID, pGradeID);
		if (user.getResultCode() == 0) {
			// Carries the password saved by an earlier account login onto the record that
			// saveLoginUser writes; a user not yet stored gets an empty one.
			User stored = DBHelperUtils.getUser(DB_HELPER, user.getID());
			user.setPassword(stored == null ? "" : stored.getPassword());
			saveLoginUser(user);
		}
		return toResult(user);
	}

	/**
	 * 离线登录：以之前在线登录时保存的用户
	 */
	public boolean apiLoginLocal(String pAccount, String pPassword) {
		// Succeeds only for a user previously written by saveLoginUser with the same account and
		// password; no server call is made.
		User user = DBHelperUtils.getUserByUP(DB_HELPER, pAccount, pPassword);
		if (user == null) {
			return false;
		}
		setLoginUser(user);
		return true;
	}

	private void saveLoginUser(User pUser) {
		// Upsert by user ID, so repeated logins update one row instead of adding another.
		if (DBHelperUtils.getUser(DB_HELPER, pUser.getID()) == null) {
			DBHelperUtils.addUser(DB_HELPER, pUser);
		} else {
			DBHelperUtils.updateUser(DB_HELPER, pUser);
		}
		setLoginUser(pUser);
	}

	/**
	 * 设为当前用户，读入本地的临时数据、学年、科目和筛选条件
	 */
	private void setLoginUser(User pUser) {
		currentUser = pUser;
		login = true;
		UserTempData utd = DBHelperUtils.getUserTempData(DB_HELPER, pUser.getID());
		// A first login has no stored temp data. A blank record tied to the user ID is used
		// instead, and it is written later by updateOrAddUserTempData.
		if (utd == null) {
			utd = new UserTempData();
			utd.setUserID(pUser.getID());
		}
		myAppGlobal.setMyUserTempData(utd);
		// Must run after the temp data is set, because loadFilter reads the current year from it.
		loadFilter();
	}

	private void loadFilter() {
		// Changes the existing filter in place. Settings such as page size survive, while school,
		// grade, class and year are reset from the user and the temp data.
		ActivityFilter filter = myAppGlobal.getMyActivityFilter();
		filter.setSchoolID(currentUser.getSchoolID());
		filter.setGradeID(currentUser.getGradeID());
		filter.setClazzID(currentUser.getClazzID());
		filter.setYearID(myAppGlobal.getMyUserTempData().getCurrentYearID());
		filter.setYearName(myAppGlobal.getMyUserTempData().getCurrentYearName());
		myAppGlobal.setMyYears(DBHelperUtils.getAllYearList(DB_HELPER));
		myAppGlobal.setMyCourses(DBHelperUtils.getAllCourseList(DB_HELPER, currentUser.getCIDS()));
	}

	/**
	 * 进去阶段1：学年、科目、学校FTP，更新筛选条件；找出正在做的活动
	 */
	public MyResult apiInphaseActivity1() throws AppException {
		InphaseActivitySet set = ApiClient.inphaseActivity(this, URLs.API_InphaseActivity1, "user_id", currentUser.getID());
		// On code 0 the server data is merged first. Then the current year and FTP login are
		// stored and the filter is reloaded, so lists use the new year.
		if (set.getResultCode() == 0) {
			saveInphaseActivitySet(set);
			UserTempData utd = myAppGlobal.getMyUserTempData();
			utd.setCurrentYearID(set.getCurrentYearID());
			utd.setCurrentYearName(set.getCurrentYearName());
			utd.setFTPIP(set.getFtpIP());
			utd.setFTPPort(set.getFtpPort());
			utd.setFTPAccount(set.getFtpAccount());
			utd.setFTPPassword(set.getFtpPassword());
			DBHelperUtils.updateOrAddUserTempData(DB_HELPER, utd);
			loadFilter();
			ArrayList<TFActivity> inphase = new ArrayList<TFActivity>();
			// An activity counts as in progress when this user's fulfil record is not uploaded
			// (AD_IFUpload 0) and the activity exists locally; apiInphaseActivity2 sends these
			// IDs.
			for (FulfilActivity fa : DBHelperUtils.getFulfilActivityListByUID(DB_HELPER, currentUser.getID())) {
				TFActivity tfa = DBHelperUtils.getTFActivityByID(DB_HELPER, fa.getActivityID());
				if (fa.getAD_IFUpload() == 0 && tfa != null) {
					inphase.add(tfa);
				}
			}
			myAppGlobal.setMyInphaseActivityList(inphase);
		}
		return toResult(set);
	}

	/**
	 * 进去阶段2：同步正在做的活动的完成记录
	 */
	public MyResult apiInphaseActivity2() throws AppException {
		// Reads the in-progress list filled by apiInphaseActivity1, so that step must run first.
		StringBuilder ids = new StringBuilder();
		for (TFActivity tfa : myAppGlobal.getMyInphaseActivityList()) {
			// Builds a comma-separated list: activities 3 and 5 give "3,5". With none in progress,
			// an empty string is sent.
			ids.append(ids.length() > 0 ? "," : "").append(tfa.getID());
		}
		InphaseActivitySet set = ApiClient.inphaseActivity(this, URLs.API_InphaseActivity2, "user_id", currentUser.getID(), "activity_ids", ids.toString());
		if (set.getResultCode() == 0) {
			saveInphaseActivitySet(set);
		}
		return toResult(set);
	}

	/**
	 * 进去阶段3：获取活动信息
	 */
	public MyResult apiInphaseActivity3() throws AppException {
		InphaseActivitySet set = ApiClient.inphaseActivity(this, URLs.API_InphaseActivity3, "user_id", currentUser.getID());
		if (set.getResultCode() == 0) {
			saveInphaseActivitySet(set);
		}
		return toResult(set);
	}

	/**
	 * 把服务器的数据写入数据库：主键是新的就新增，否则更新
	 */
	private void saveInphaseActivitySet(InphaseActivitySet pSet) {
		// Each table is upserted by ID in the same way; nothing is deleted, so records the server
		// leaves out stay in the database.
		for (Year item : pSet.getYearList()) {
			if (DBHelperUtils.getYear(DB_HELPER, item.getID()) == null) {
				DBHelperUtils.addYear(DB_HELPER, item);
			} else {
				DBHelperUtils.updateYear(DB_HELPER, item);
			}
		}
		for (Course item : pSet.getCourseList()) {
			if (DBHelperUtils.getCourse(DB_HELPER, item.getID()) == null) {
				DBHelperUtils.addCourse(DB_HELPER, item);
			} else {
				DBHelperUtils.updateCourse(DB_HELPER, item);
			}
		}
		for (TFActivity item : pSet.getTFActivityList()) {
			if (DBHelperUtils.getTFActivityByID(DB_HELPER, item.getID()) == null) {
				DBHelperUtils.addTFActivity(DB_HELPER, item);
			} else {
				DBHelperUtils.updateTFActivity(DB_HELPER, item);
			}
		}
		// Share flags are reset and reapplied only when the reply carries activities, so a reply
		// without activities keeps the existing flags. Listed IDs get 1 and all others 0.
		if (pSet.getTFActivityList().size() > 0) {
			DBHelperUtils.resetAllTFActivityIFShare(DB_HELPER);
			for (Integer id : pSet.getSTFActivityIDList()) {
				DBHelperUtils.updateTFActivityIFShare(DB_HELPER, id, 1);
			}
		}
		for (ActivityGroup item : pSet.getActivityGroupList()) {
			if (DBHelperUtils.getActivityGroup(DB_HELPER, item.getID()) == null) {
				DBHelperUtils.addActivityGroup(DB_HELPER, item);
			} else {
				DBHelperUtils.updateActivityGroup(DB_HELPER, item);
			}
		}
		for (Task item : pSet.getTaskList()) {
			if (DBHelperUtils.getTask(DB_HELPER, item.getID()) == null) {
				DBHelperUtils.addTask(DB_HELPER, item);
			} else {
				DBHelperUtils.updateTask(DB_HELPER, item);
			}
		}
		for (Subject item : pSet.getSubjectList()) {
			if (DBHelperUtils.getSubjectByID(DB_HELPER, item.getID()) == null) {
				DBHelperUtils.addSubject(DB_HELPER, item);
			} else {
				DBHelperUtils.updateSubject(DB_HELPER, item);
			}
		}
		for (SubjectOption item : pSet.getSubjectOptionList()) {
			if (DBHelperUtils.getSubjectOption(DB_HELPER, item.getID()) == null) {
				DBHelperUtils.addSubjectOption(DB_HELPER, item);
			} else {
				DBHelperUtils.updateSubjectOption(DB_HELPER, item);
			}
		}
		// 服务器的完成记录并入本地记录，保留本地的键和上传、关闭标记
		for (FulfilActivity item : pSet.getFulfilActivityList()) {
			FulfilActivity local = DBHelperUtils.getFulfilActivity(DB_HELPER, item.getUserID(), item.getActivityID());
			if (local == null) {
				// A new record is marked both uploaded and closed when its upload time is present.
				// An upload time that is "null" or blank gives 0 for both, so the activity can
				// join the in-progress list in step 1.
				int uploaded = StringUtils.isEmptyWithNull(item.getUploadTime()) ? 0 : 1;
				item.setAD_IFUpload(uploaded);
				item.setAD_IFClosed(uploaded);
				DBHelperUtils.addFulfilActivity(DB_HELPER, item);
			} else {
				// Reusing the local key points the update at the existing row, and copying the
				// flags keeps the local upload and closed state instead of the server's.
				item.setMyID(local.getMyID());
				item.setAD_IFUpload(local.getAD_IFUpload());
				item.setAD_IFClosed(local.getAD_IFClosed());
				DBHelperUtils.updateFulfilActivity(DB_HELPER, item);
			}
		}
	}

	/**
	 * 按筛选条件计算页数
	 */
	public int getActivityListPageCount() {
		ActivityFilter filter = myAppGlobal.getMyActivityFilter();
		int count = DBHelperUtils.getActivityCount(DB_HELPER, filter, currentUser);
		// Ceiling division: 25 activities with page size 10 give (25+9)/10 = 3 pages, and 0
		// activities give 0. The page size must be positive.
		filter.setPageCount((count + filter.getPageSize() - 1) / filter.getPageSize());
		return filter.getPageCount();
	}

	/**
	 * 当前页的活动
	 */
	public void getActivityList() {
		ArrayList<TFActivity> list = DBHelperUtils.getActivityList(DB_HELPER, myAppGlobal.getMyActivityFilter(), currentUser);
		// Each row is annotated for display: whether all its resources are downloaded, whether the
		// user is its captain, and the user's group index, which is 0 when the user is in no
		// group.
		for (TFActivity tfa : list) {
			tfa.setAD_IFInphaseResource(checkActivityResource(tfa));
			tfa.setAD_IFCurrentUserISCaptain(DBHelperUtils.checkUserISActivityCaptain(DB_HELPER, tfa.getID(), currentUser.getID()) ? 1 : 0);
			ActivityGroup group = DBHelperUtils.getActivityGroupByAIDUserID(DB_HELPER, tfa.getID(), currentUser.getID());
			tfa.setAD_CurrentUserActivityGroupIndex(group == null ? 0 : group.getActivityGroupIndex());
		}
		myAppGlobal.setMyActivityList(list);
	}

	/**
	 * 活动的资源文件是否都已下载
	 */
	private boolean checkActivityResource(TFActivity pTFActivity) {
		for (String name : DBHelperUtils.getActivityResource(DB_HELPER, pTFActivity, currentUser)) {
			// Type 3 with pFromUrl true maps each resource URL to a file name in the subject
			// folder. One missing file makes the result false; an activity with no resources
			// counts as complete.
			if (!MyUtils.checkFileExists(MyUtils.getLocalFilePath(3, name, true))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 已开始的活动是否已超过限时
	 */
	public boolean checkActivityISOverdue(TFActivity pTFActivity) {
		FulfilActivity fa = DBHelperUtils.getFulfilActivity(DB_HELPER, currentUser.getID(), pTFActivity.getID());
		Date start = fa == null ? null : StringUtils.toDate(fa.getStartTime());
		// The limit is in minutes: a start at 10:00 with limit 45 is overdue after 10:45. No
		// fulfil record, or a start time that cannot be parsed, means not overdue.
		return start != null && start.getTime() + pTFActivity.getLimitTime() * 60000L < new Date().getTime();
	}

	/**
	 * 由课题找出正在做的活动和用户的小组
	 */
	public void getMyActivityAndMyActivityGroup(String pUserID, int pSubjectID) {
		TFActivity tfa = DBHelperUtils.getActivityBySubjectID(DB_HELPER, pSubjectID);
		myAppGlobal.setMyActivity(tfa);
		// When no activity matches the subject, both the activity and the group are set to null.
		myAppGlobal.setMyActivityGroup(tfa == null ? null : DBHelperUtils.getActivityGroupByAIDUserID(DB_HELPER, tfa.getID(), pUserID));
	}

	public void getActivityGroup(String pUserID, int pActivityID) {
		myAppGlobal.setMyActivityGroup(DBHelperUtils.getActivityGroupByAIDUserID(DB_HELPER, pActivityID, pUserID));
	}

	/**
	 * 清空已上传的信息记录
	 */
	public void clearUploaded() {
		myAppGlobal.setUploadAnswerActivityID(0);
		myAppGlobal.setUploadFileList(new ArrayList<String>());
		myAppGlobal.setUploadFileCount(0);
		myAppGlobal.setMyActivityAnswerFiles(new ArrayList<File>());
	}

	/**
	 * 进入作业前：pIFInitFa 为 true 时开始新的完成记录（开始时间为现在），否则重开原有记录
	 */
	public void startActivityInit(boolean pIFInitFa) {
		// The current activity in myAppGlobal must already be set, for example by
		// getMyActivityAndMyActivityGroup.
		int aid = myAppGlobal.getMyActivity().getID();
		FulfilActivity fa = DBHelperUtils.getFulfilActivity(DB_HELPER, currentUser.getID(), aid);
		// A first start always creates a record stamped with the current time and returns,
		// whatever pIFInitFa says.
		if (fa == null) {
			fa = new FulfilActivity();
			fa.setUserID(currentUser.getID());
			fa.setActivityID(aid);
			fa.setStartTime(StringUtils.Date_GetNowByFormat(DATE_TIME));
			DBHelperUtils.addFulfilActivity(DB_HELPER, fa);
			return;
		}
		if (pIFInitFa) {
			// Restarting stamps a new start and clears the end time, so checkActivityISOverdue
			// measures from now.
			fa.setStartTime(StringUtils.Date_GetNowByFormat(DATE_TIME));
			fa.setEndTime("");
		}
		// An existing record is reopened by clearing AD_IFClosed whether or not it was restarted.
		fa.setAD_IFClosed(0);
		DBHelperUtils.updateFulfilActivity(DB_HELPER, fa);
	}

	/**
	 * 下一个要做的课题ID；0 表示没有了。
	 * SType 0 首次进入，1 某个任务，2 某个课题，3 提交某个课题之后
	 */
	public int getNextSubjectID(SubjectFilter pSubjectFilter) {
		TFActivity tfa = myAppGlobal.getMyActivity();
		Subject next = null;
		switch (pSubjectFilter.getSType()) {
		case 0:
			// Resumes the subject saved by setCurrentSubjectID only if it belongs to the activity
			// being entered; otherwise the first unfinished subject is used.
			int current = myAppGlobal.getMyUserTempData().getCurrentSubjectID();
			TFActivity ofcurrent = current > 0 ? DBHelperUtils.getActivityBySubjectID(DB_HELPER, current) : null;
			if (ofcurrent != null && ofcurrent.getID() == tfa.getID()) {
				return current;
			}
			next = getNotFinishedSubject(tfa);
			break;
		case 1:
			Task task = DBHelperUtils.getTask(DB_HELPER, pSubjectFilter.getTaskID());
			next = DBHelperUtils.getNotFinishedSubjectByTask(DB_HELPER, task, currentUser.getID());
			// When every subject of the task is finished, falls back to the task's first subject,
			// or to 0 if the task has none.
			if (next == null) {
				ArrayList<Subject> subjects = DBHelperUtils.getSubjectsByTaskID(DB_HELPER, pSubjectFilter.getTaskID());
				next = subjects.isEmpty() ? null : subjects.get(0);
			}
			break;
		case 2:
			return pSubjectFilter.getSubjectID();
		case 3:
			// After a submit, takes getNextSubject of the submitted subject. When that gives none,
			// it takes the first unfinished subject in the activity.
			next = DBHelperUtils.getNextSubject(DB_HELPER, DBHelperUtils.getSubjectByID(DB_HELPER, pSubjectFilter.getSubjectID()));
			if (next == null) {
				next = getNotFinishedSubject(tfa);
			}
			break;
		}
		return next == null ? 0 : next.getID();
	}

	/**
	 * 按小组的任务顺序，第一个未完成的课题
	 */
	private Subject getNotFinishedSubject(TFActivity pTFActivity) {
		// Tasks come in the order getTasksByActivityID gives for this user, and the first task
		// with an unfinished subject wins; the result is null when all are done.
		for (Task task : DBHelperUtils.getTasksByActivityID(DB_HELPER, pTFActivity.getID(), currentUser)) {
			Subject subject = DBHelperUtils.getNotFinishedSubjectByTask(DB_HELPER, task, currentUser.getID());
			if (subject != null) {
				return subject;
			}
		}
		return null;
	}

	/**
	 * 活动已全部完成时没有未完成的课题：首次进入改为第一个课题，提交后改为按顺序的下一个课题
	 */
	public void resetSubjectFilterIFFinished(SubjectFilter pSubjectFilter) {
		if (pSubjectFilter.getSType() != 0 && pSubjectFilter.getSType() != 3) {
			return;
		}
		ArrayList<Subject> subjects = new ArrayList<Subject>();
		// Flattens the subjects of all the activity's tasks, in task order.
		for (Task task : DBHelperUtils.getTasksByActivityID(DB_HELPER, myAppGlobal.getMyActivity().getID(), currentUser)) {
			subjects.addAll(DBHelperUtils.getSubjectsByTaskID(DB_HELPER, task.getID()));
		}
		int index = -1;
		// The loop does not stop at a match, so the last position holding the submitted ID is
		// used. For type 0 the index stays -1, and the first subject is chosen.
		for (int i = 0; i < subjects.size(); i++) {
			if (pSubjectFilter.getSType() == 3 && subjects.get(i).getID() == pSubjectFilter.getSubjectID()) {
				index = i;
			}
		}
		// With 4 subjects, submitting the one at index 3 gives 4, which is not below 4, so the
		// filter is left unchanged. Submitting index 1 switches to type 2 with the subject at
		// index 2.
		if (index + 1 < subjects.size()) {
			pSubjectFilter.setSType(2);
			pSubjectFilter.setSubjectID(subjects.get(index + 1).getID());
		}
	}

	/**
	 * 设置当前课题，并记下它以便回到首页时继续
	 */
	public Subject getMySubjectByID(int pSubjectID) {
		Subject subject = DBHelperUtils.getSubjectByID(DB_HELPER, pSubjectID);
		myAppGlobal.setMySubject(subject);
		// Saving the ID lets type 0 in getNextSubjectID resume this subject the next time the
		// activity is entered; closeCurrentActivity clears it with 0.
		setCurrentSubjectID(pSubjectID);
		return subject;
	}

	private void setCurrentSubjectID(int pSubjectID) {
		UserTempData utd = myAppGlobal.getMyUserTempData();
		// The user ID is set again, so the upsert writes the current user's row even when the temp
		// data started blank.
		utd.setUserID(currentUser.getID());
		utd.setCurrentSubjectID(pSubjectID);
		DBHelperUtils.updateOrAddUserTempData(DB_HELPER, utd);
	}

	/**
	 * 离开作业：不再自动回到这个课题
	 */
	public void closeCurrentActivity() {
		setCurrentSubjectID(0);
	}

	/**
	 * 保存答案：用户和课题已有记录时更新，否则新增
	 */
	public void saveFulfilSubject(FulfilSubject pFulfilSubject) {
		// Looks up by user and subject, not by the object's own key, so a new object for an
		// already answered subject updates the existing row.
		FulfilSubject stored = DBHelperUtils.getFulfilSubject(DB_HELPER, pFulfilSubject.getUserID(), pFulfilSubject.getSubjectID());
		if (stored == null) {
			DBHelperUtils.addFulfilSubject(DB_HELPER, pFulfilSubject);
		} else {
			pFulfilSubject.setMyID(stored.getMyID());
			DBHelperUtils.updateFulfilSubject(DB_HELPER, pFulfilSubject);
		}
		pFulfilSubject.setAD_NewNotInDB(false);
	}

	/**
	 * 删除本地文件，pType 同 MyUtils.getLocalFilePath
	 */
	public void deleteAnswerFile(int pType, String pName, boolean pFromUrl) {
		new File(MyUtils.getLocalFilePath(pType, pName, pFromUrl)).delete();
	}

	/**
	 * 清除用户在活动里的答案、答案文件和完成记录
	 */
	public void resetActivity(TFActivity pTFActivity) {
		DBHelperUtils.resetActivity(DB_HELPER, currentUser, pTFActivity.getID());
	}

	/**
	 * 活动的多媒体答案文件放入 AppGlobal.MyActivityAnswerFiles
	 */
	public void getActivityAnswerFilePath(TFActivity pTFActivity) {
		ArrayList<File> files = new ArrayList<File>();
		for (FulfilSubject fs : DBHelperUtils.getFulfilSubjects(DB_HELPER, currentUser, pTFActivity.getID())) {
			if (StringUtils.isEmptyWithNull(fs.getMAnswer())) {
				continue;
			}
			// MAnswer holds ';'-separated entries. Only entries with exactly two ','-separated
			// parts, whose last part names an existing file in the answer folder, are collected:
			// "x,a.jpg;note" keeps a.jpg if the file is present.
			for (String answer : fs.getMAnswer().split(";")) {
				String[] info = answer.split(",");
				File file = new File(MyUtils.getLocalFilePath(4, info[info.length - 1], false));
				if (info.length == 2 && file.isFile()) {
					files.add(file);
				}
			}
		}
		myAppGlobal.setMyActivityAnswerFiles(files);
	}

	/**
	 * 活动是否已上传过（resultcontent "1"）
	 */
	public MyResult apiCheckUpload(int pActivityID, boolean pIFShowDetail) throws AppException {
		return ApiClient.checkUpload(this, currentUser.getID(), pActivityID);
	}

	/**
	 * 上传答案
	 */
	public MyResult apiUploadAnswer(String pAnswers) throws AppException {
		// pAnswers is posted unchanged, with a JSON content type.
		return ApiClient.uploadAnswer(this, pAnswers);
	}
}

/*
 * Opens the app's SQLite database from a path chosen at run time through InitDBPath, not from the
 * helper's default folder, and serves ORMLite DAOs for twelve model classes. InitDBPath must run
 * before any database access, because both database getters open DATABASE_PATH directly. onCreate
 * builds one table per model class, and onUpgrade drops all of those tables and rebuilds them
 * through onCreate. Each DAO getter asks ORMLite's getDao on its first call and keeps the result
 * in a field for later calls.
 */
package com.talrolor.tfws.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrolor.tfws.model.ActivityGroup;
import com.talrolor.tfws.model.Course;
import com.talrolor.tfws.model.FulfilActivity;
import com.talrolor.tfws.model.FulfilSubject;
import com.talrolor.tfws.model.PunishInfo;
import com.talrolor.tfws.model.Subject;
import com.talrolor.tfws.model.SubjectOption;
import com.talrolor.tfws.model.TFActivity;
import com.talrolor.tfws.model.Task;
import com.talrolor.tfws.model.User;
import com.talrolor.tfws.model.UserTempData;
import com.talrolor.tfws.model.Year;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * 数据库帮助类
 * 
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
	
	private static final String TAG = DBHelper.class.getSimpleName();
	/**
	 * Full path of the database file, built by InitDBPath. The field is static, so one call sets
	 * the path for every DBHelper instance.
	 */
	public static String DATABASE_PATH="";
	// 数据库名
	private static final String DATABASE_NAME = "com_talrolor_tfws.db";
	// 数据库版本号
	private static final int DATABASE_VERSION = 1;

	// 数据Dao
	private Dao<UserTempData, String> userTempDataDao = null;
	/**
	 * Each DAO field stays null until its getter first runs. The second type argument is the id
	 * type ORMLite uses for that model's primary key.
	 */
	private Dao<User, String> userDao = null;
	private Dao<Year, String> yearDao = null;
	private Dao<Course, String> courseDao = null;
	private Dao<TFActivity, Integer> tfactivityDao = null;
	private Dao<ActivityGroup, Integer> activitygroupDao = null;
	private Dao<Task, Integer> taskDao = null;
	private Dao<Subject, Integer> subjectDao = null;
	private Dao<SubjectOption, Integer> subjectoptionDao = null;
	private Dao<FulfilActivity, Integer> fulfilactivityDao = null;
	private Dao<FulfilSubject, Integer> fulfilsubjectDao = null;
	private Dao<PunishInfo, Integer> punishinfoDao = null;
	

	/**
	 * Name and version go to the base helper, but the file actually opened is the one named by
	 * DATABASE_PATH in the two overrides below.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {    	  
          // Each call opens a new read-write handle on DATABASE_PATH. Without the create flag,
          // SQLite does not create a missing file, so the database must already exist at that
          // path.
          return SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }
    
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {    	  
          // Works the same way as the writable getter but opens read-only, so writes through this
          // handle fail.
          return SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
    }

	/**
	 * 创建各表
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

		// Tables are created in this order. An exception stops the remaining creations and is only
		// logged, so onCreate returns normally with only part of the schema built.
		try {
			Log.i(TAG, "onCreate db");

			TableUtils.createTable(connectionSource, UserTempData.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Year.class);			
			TableUtils.createTable(connectionSource, Course.class);
			TableUtils.createTable(connectionSource, TFActivity.class);
			TableUtils.createTable(connectionSource, ActivityGroup.class);
			TableUtils.createTable(connectionSource, Task.class);
			TableUtils.createTable(connectionSource, Subject.class);
			TableUtils.createTable(connectionSource, SubjectOption.class);
			TableUtils.createTable(connectionSource, FulfilActivity.class);
			TableUtils.createTable(connectionSource, FulfilSubject.class);
			TableUtils.createTable(connectionSource, PunishInfo.class);
			
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * 删除各表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(TAG, "onUpgrade");
			
			// Passing true makes dropTable ignore errors such as a missing table, so a partly
			// built schema can still be dropped.
			TableUtils.dropTable(connectionSource, UserTempData.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, Year.class, true);
			TableUtils.dropTable(connectionSource, Course.class, true);
			TableUtils.dropTable(connectionSource, TFActivity.class, true);
			TableUtils.dropTable(connectionSource, ActivityGroup.class, true);
			TableUtils.dropTable(connectionSource, Task.class, true);
			TableUtils.dropTable(connectionSource, Subject.class, true);
			TableUtils.dropTable(connectionSource, SubjectOption.class, true);
			TableUtils.dropTable(connectionSource, FulfilActivity.class, true);
			TableUtils.dropTable(connectionSource, FulfilSubject.class, true);
			TableUtils.dropTable(connectionSource, PunishInfo.class, true);
			
			// Rebuilds every table through onCreate, so after an upgrade the tables exist again
			// but all earlier rows are gone.
			onCreate(db, connectionSource);
		} catch (Exception e) {
			Log.e(TAG, "Can't drop databases" + e.getMessage());
			// Unlike onCreate, a failure here is logged and then rethrown as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 关闭连接
	 */
	@Override
	public void close() {
		// The base close releases ORMLite's connection. userTempDataDao is cleared so the next
		// getUserTempDataDao call fetches it again.
		super.close();
		userTempDataDao = null;
	}
 
	/**
	 * pPath is the folder and should have no trailing slash, since one is added here.
	 */
	public static void InitDBPath(String pPath)
	{
		// Example: "/sdcard/app" gives "/sdcard/app/com_talrolor_tfws.db". Call this before any
		// database access.
		DATABASE_PATH = pPath+"/"+DATABASE_NAME;
	}
	  
	/**
	 * 获取UserTempData的DAO
	 * 
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<UserTempData, String> getUserTempDataDao() throws java.sql.SQLException {
		// If getDao throws SQLException, the exception reaches the caller and the field stays
		// null, so the next call tries again.
		if (userTempDataDao == null) {
			userTempDataDao = getDao(UserTempData.class);
		}
		return userTempDataDao;
	}
	
	/**
	 * 获取User的DAO
	 * 
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<User, String> getUserDao() throws java.sql.SQLException {
		// Same lazy pattern: the first successful call caches the DAO, and every later call
		// returns that same object.
		if (userDao == null) {
			userDao = getDao(User.class);
		}
		return userDao;
	}
	
	/**
	 * 获取year的DAO
	 * 
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<Year, String> getYearDao() throws java.sql.SQLException {
		if (yearDao == null) {
			yearDao = getDao(Year.class);
		}
		return yearDao;
	}
	
	/**
	 * 获取Course的DAO
	 * 
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<Course, String> getCourseDao() throws java.sql.SQLException {
		if (courseDao == null) {
			courseDao = getDao(Course.class);
		}
		return courseDao;
	}
	
	/**
	 * 获取TFActivity的DAO
	 * 
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<TFActivity, Integer> getTFActivityDao() throws java.sql.SQLException {
		// TFActivity and the classes after it use Integer ids, unlike the String-keyed DAOs above.
		if (tfactivityDao == null) {
			tfactivityDao = getDao(TFActivity.class);
		}
		return tfactivityDao;
	}
	
	/**
	 * 获取ActivityGroup的DAO
	 * 
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<ActivityGroup, Integer> getActivityGroupDao() throws java.sql.SQLException {
		if (activitygroupDao == null) {
			activitygroupDao = getDao(ActivityGroup.class);
		}
		return activitygroupDao;
	}
	
	/**
	 * 获取task的DAO
	 * 
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<Task, Integer> getTaskDao() throws java.sql.SQLException {
		if (taskDao == null) {
			taskDao = getDao(Task.class);
		}
		return taskDao;
	}
	
	/**
	 * 获取subject的DAO
	 * 
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<Subject, Integer> getSubjectDao() throws java.sql.SQLException {
		if (subjectDao == null) {
			subjectDao = getDao(Subject.class);
		}
		return subjectDao;
	}
	
	/**
	 * 获取subjectoption的DAO
	 * 
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<SubjectOption, Integer> getSubjectOptionDao() throws java.sql.SQLException {
		if (subjectoptionDao == null) {
			subjectoptionDao = getDao(SubjectOption.class);
		}
		return subjectoptionDao;
	}
	
	/**
	 * 获取fulfilactivity的DAO
	 * 
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<FulfilActivity, Integer> getFulfilActivityDao() throws java.sql.SQLException {
		if (fulfilactivityDao == null) {
			fulfilactivityDao = getDao(FulfilActivity.class);
		}
		return fulfilactivityDao;
	}
	
	/**
	 * 获取FulfilSubject的DAO
	 * 
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<FulfilSubject, Integer> getFulfilSubjectDao() throws java.sql.SQLException {
		if (fulfilsubjectDao == null) {
			fulfilsubjectDao = getDao(FulfilSubject.class);
		}
		return fulfilsubjectDao;
	}
	
	/**
	 * 获取PunishInfo的DAO
	 * 
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<PunishInfo, Integer> getPunishInfoDao() throws java.sql.SQLException {
		if (punishinfoDao == null) {
			punishinfoDao = getDao(PunishInfo.class);
		}
		return punishinfoDao;
	}
}

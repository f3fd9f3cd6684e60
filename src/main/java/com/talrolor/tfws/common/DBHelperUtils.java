/*
 * Static helpers over ORMLite DAOs fetched from a DBHelper, covering users, years, courses,
 * activities, activity groups, tasks, subjects, subject options, answer records and punish info.
 * The data forms a chain: an activity owns tasks through ActivityID, a task owns subjects through
 * TaskID, and a subject owns options through SubjectID. FulfilSubject rows hold one user's answer
 * per subject, and FulfilActivity rows hold that user's progress per activity. Most activity-level
 * methods reach tasks through getTasksByActivityID, so the way it drops an empty trailing omnibus
 * task and reorders by the user's group TaskOrders shapes their results. Most methods catch
 * exceptions and return null, an empty list, false, 0 or an empty string, so a failed query looks
 * to the caller like missing data.
 */
package com.talrolor.tfws.common;

import android.util.Log;

import com.talrolor.tfws.model.ActivityFilter;
import com.talrolor.tfws.model.ActivityGroup;
import com.talrolor.tfws.model.AppGlobal;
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
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields; every method is static, takes the DBHelper as its first argument and asks it
 * for the DAO it needs on each call.
 */
public class DBHelperUtils
{	
	/**
	 * 獲取活動上傳時所使用的數據
	 * @param pDBHelper
	 * @param pActivityID
	 * @param pUser
	 * @param pAppGlobal
	 * @return
	 */
	public static String getActivityUploadData(DBHelper pDBHelper, int pActivityID, User pUser, AppGlobal pAppGlobal)
	{
		// Returns the JSON text for one user's answers to one activity, or "" when the user has no
		// FulfilActivity for it, no FulfilSubject rows exist for its subjects, or a query throws.
		// The object carries user_id, activity_id, a fulfilactivity object and a
		// list_fulfilsubject array. As a side effect, AppGlobal's upload list receives each file
		// named in the included MAnswer fields.
		String temp = "";
		
		// The old list is emptied, then swapped for a new one with the count zeroed, so names from
		// an earlier call are gone before this call starts queueing files; the count is set again
		// only near the end.
		pAppGlobal.getUploadFileList().clear();
		pAppGlobal.setUploadFileList(new ArrayList<String>());
		pAppGlobal.setUploadFileCount(0);
		
		try
		{			
			Dao<Subject,Integer> sDao = pDBHelper.getSubjectDao();
			Dao<FulfilSubject,Integer> fsDao = pDBHelper.getFulfilSubjectDao();
			
			//取得活動上傳時所需要的全部資料
			ArrayList<FulfilSubject> arr_fulfilsubjects = new ArrayList<FulfilSubject>();
			// Tasks come in the user's group order, and getTasksByActivityID has already removed a
			// trailing omnibus task without subjects, so the answers collected here follow that
			// same task list.
			ArrayList<Task> arr_task = getTasksByActivityID(pDBHelper, pActivityID, pUser);
			if (arr_task != null && arr_task.size() > 0)
			{
				for (int i = 0;i < arr_task.size();i ++)
				{
					Task item = arr_task.get(i);
					
					// Subjects are read straight from the DAO without the OrderIndex sort that
					// getSubjectsByTaskID applies, so their order within a task is the query's
					// order.
					List<Subject> arr_subject = sDao.queryBuilder().where().eq("TaskID", item.getID()).query();
					if (arr_subject != null && arr_subject.size() > 0)
					{
						for (int j = 0;j < arr_subject.size();j ++)
						{
							Subject item_s = arr_subject.get(j);
							
							// Every row for this user and subject is kept, so a subject with two
							// answer rows contributes two entries to the upload.
							List<FulfilSubject> arr_fs = fsDao.queryBuilder().where().eq("UserID", pUser.getID()).and().eq("SubjectID", item_s.getID()).query();
							if (arr_fs != null && arr_fs.size() > 0)
							{
								for (int m = 0;m < arr_fs.size();m ++)
								{
									arr_fulfilsubjects.add(arr_fs.get(m));
								}
							}
						}
					}
				}				
			}

			// Without the user's FulfilActivity the method sends nothing, even when answer rows
			// exist.
			FulfilActivity fa = getFulfilActivity(pDBHelper, pUser.getID(), pActivityID);
			if (fa != null)
			{
				if (arr_fulfilsubjects != null && arr_fulfilsubjects.size() > 0)
				{
					JSONObject jo = new JSONObject();
					jo.put("user_id", pUser.getID());
					jo.put("activity_id", String.valueOf(pActivityID));

					// The fulfilactivity object repeats user_id and activity_id; numbers are sent
					// as strings and each empty time field is sent as "".
					JSONObject jo_fa = new JSONObject();
					jo_fa.put("user_id", pUser.getID());
					jo_fa.put("activity_id", String.valueOf(pActivityID));
					jo_fa.put("usetime", String.valueOf(fa.getUseTime()));
					
					if (!StringUtils.isEmpty(fa.getStartTime()) )
					{
						jo_fa.put("starttime", fa.getStartTime());
					}
					else
					{
						jo_fa.put("starttime", "");
					}
					if (!StringUtils.isEmpty(fa.getEndTime()) )
					{
						jo_fa.put("endtime", fa.getEndTime());
					}
					else
					{
						jo_fa.put("endtime", "");
					}
					if (!StringUtils.isEmpty(fa.getUploadTime()) )
					{
						jo_fa.put("uploadtime", fa.getUploadTime());
					}
					else
					{
						jo_fa.put("uploadtime", "");
					}
					if (!StringUtils.isEmpty(fa.getWatchTime()) )
					{
						jo_fa.put("watchtime", fa.getWatchTime());
					}
					else
					{
						jo_fa.put("watchtime", "");
					}
					jo_fa.put("if_finished", String.valueOf(fa.getIFFinish()));
					jo.put("fulfilactivity", jo_fa);
					
					JSONArray jarr_lfs = new JSONArray();
					for (int i = 0;i < arr_fulfilsubjects.size();i ++)
					{
						FulfilSubject item = arr_fulfilsubjects.get(i);
												
						//查詢出相應的Subject
						Subject fs_s = sDao.queryBuilder().where().eq("ID", item.getSubjectID()).queryForFirst();
						// An answer whose Subject row can no longer be found, or whose subject has
						// an ID of 0 or less, is left out of the upload.
						if (fs_s != null && fs_s.getID() > 0)
						{
							boolean iffinished = false;
							// Each clause ties one subject type to the field it must have filled:
							// type 1 needs LetterAnswer, 2 MCAnswer, 3 PollAnswer, 4 MAnswer, and
							// 5 or 6 MatchAnswer, and a clause is true whenever the type is not
							// its own. For example, a type 2 subject with an empty MCAnswer fails
							// the second clause and is skipped, while a type 7 subject passes
							// every clause. This test only checks that the field is non-empty,
							// which is looser than checkFulfilSubjectISFinished, which counts
							// media entries and match pairs.
							if ( (fs_s.getSubjectType() != 1 || !StringUtils.isEmpty(item.getLetterAnswer())) &&
								 (fs_s.getSubjectType() != 2 || !StringUtils.isEmpty(item.getMCAnswer())) &&
								 (fs_s.getSubjectType() != 3 || !StringUtils.isEmpty(item.getPollAnswer())) &&
								 (fs_s.getSubjectType() != 4 || !StringUtils.isEmpty(item.getMAnswer())) &&
								 (fs_s.getSubjectType() != 5 && fs_s.getSubjectType() != 6 || !StringUtils.isEmpty(item.getMatchAnswer())))
							{
								iffinished = true;
							}
							
							if ( iffinished )
							{
								JSONObject jo_item = new JSONObject();
								// user_id comes from the answer row itself, which the query above
								// limited to pUser.
								jo_item.put("user_id", item.getUserID());
								jo_item.put("subject_id", String.valueOf(item.getSubjectID()));
								if (!StringUtils.isEmpty(item.getLetterAnswer()) )
								{
									jo_item.put("letter_answer", item.getLetterAnswer());
								}
								else
								{
									jo_item.put("letter_answer", "");
								}
								if (!StringUtils.isEmpty(item.getMAnswer()))
								{
									jo_item.put("m_answer", item.getMAnswer());
									// MAnswer holds entries separated by ";", each as "mode,file",
									// for example "5,a.mp4;2,b.jpg". The second part of every
									// such entry is queued for upload, giving "a.mp4" and "b.jpg".
									String[] arr_manswer = item.getMAnswer().split(";");
									if (arr_manswer != null && arr_manswer.length > 0)
									{
										for (int j = 0;j < arr_manswer.length;j ++)
										{
											String manswerinfo = arr_manswer[j].toString();
											String[] arr_manswerinfo = manswerinfo.split(",");
																						
											// An entry without a file part, such as "4,", has
											// no file to queue and is skipped.
											if (arr_manswerinfo.length == 2)
											{
												pAppGlobal.getUploadFileList().add(arr_manswerinfo[1].toString());
											}
										}
									}
								}
								else
								{
									jo_item.put("m_answer", "");
								}
								if (!StringUtils.isEmpty(item.getMCAnswer()) )
								{
									jo_item.put("mc_answer", item.getMCAnswer());
								}
								else
								{
									jo_item.put("mc_answer", "");
								}
								if (!StringUtils.isEmpty(item.getPollAnswer()))
								{
									jo_item.put("poll_answer", item.getPollAnswer());
								}
								else
								{
									jo_item.put("poll_answer", "");
								}
								if (!StringUtils.isEmpty(item.getMatchAnswer()))
								{
									jo_item.put("match_answer", item.getMatchAnswer());
								}
								else
								{
									jo_item.put("match_answer", "");
								}
								if (!StringUtils.isEmpty(item.getFulfilTime()))
								{
									jo_item.put("fulfil_time", item.getFulfilTime());
								}
								else
								{
									jo_item.put("fulfil_time", "");
								}
								// if_right_autocheck is sent as its string form, like the other
								// numeric fields.
								jo_item.put("if_right_autocheck", String.valueOf(item.getIFRightAutocheck()));
								jarr_lfs.put(jo_item);
							}
						}
					}
					// The array can be empty when no answer passed the check above; the outer test
					// only requires that some answer rows exist, so the JSON is still produced.
					jo.put("list_fulfilsubject", jarr_lfs);
					
					// temp is set only on this path; every other outcome returns the initial "".
					temp = jo.toString();
				}
			}
			
			// The count equals the list size, so a file named in two entries is counted twice.
			pAppGlobal.setUploadFileCount(pAppGlobal.getUploadFileList().size());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return temp;
	}
	
	/******************************************************************************************************************************************************************/

	//UserTempData
	public static UserTempData getUserTempData(DBHelper pDBHelper, String pUserID)
	{
		// Returns the first row whose UserID matches, or null when none exists or the query
		// throws.
		UserTempData temp = null;
		try
		{			
			Dao<UserTempData,String> userTempDataDao = pDBHelper.getUserTempDataDao();
			temp = userTempDataDao.queryBuilder().where().eq("UserID", pUserID).queryForFirst();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return temp;
	}
	public static void addUserTempData(DBHelper pDBHelper, UserTempData pUserTempData)
	{
		try
		{		
			Dao<UserTempData,String> userTempDataDao = pDBHelper.getUserTempDataDao();
			userTempDataDao.create(pUserTempData);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public static void updateUserTempData(DBHelper pDBHelper, UserTempData pUserTempData)
	{
		try
		{		
			Dao<UserTempData,String> userTempDataDao = pDBHelper.getUserTempDataDao();
			userTempDataDao.update(pUserTempData);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	//更新或添加一個UserTempData
	public static void updateOrAddUserTempData(DBHelper pDBHelper, UserTempData pUserTempData)
	{
		// Counts rows with the same UserID, then updates or creates. The existence check uses
		// UserID, but ORMLite's update matches on the entity's ID field, so the object passed in
		// must carry the ID of the existing row for the update to reach it.
		try
		{		
			Dao<UserTempData,String> myDao = pDBHelper.getUserTempDataDao();
			QueryBuilder<UserTempData,String> myBuilder = myDao.queryBuilder();
			Where<UserTempData,String> myWhere = myBuilder.where();
			myWhere.eq("UserID", pUserTempData.getUserID());
			
			myBuilder.setWhere(myWhere);
			int mycount = (int)myBuilder.countOf();
			if (mycount > 0)
			{
				myDao.update(pUserTempData);
			}
			else
			{
				myDao.create(pUserTempData);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/********************************************************************************************************************************************************/
	
	//User
	public static User getUser (DBHelper pDBHelper, String pID)
	{
		// Looks up by the ID column; returns null if the row is absent or the query fails.
		User temp = null;
		try
		{			
			Dao<User,String> userDao = pDBHelper.getUserDao();
			temp = userDao.queryBuilder().where().eq("ID", pID).queryForFirst();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return temp;
	}
	//根據用戶名和密碼查找User
	public static User getUserByUP(DBHelper pDBHelper, String pUserName, String pPassword)
	{
		// Both UserName and Password must equal the given strings exactly; the first matching row
		// is returned, null otherwise.
		User temp = null;
		try
		{			
			Dao<User,String> userDao = pDBHelper.getUserDao();
			temp = userDao.queryBuilder().where().eq("UserName", pUserName).and().eq("Password", pPassword).queryForFirst();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return temp;
	}
	//根據用戶名刪除用戶時，前提是密碼必須為空
	public static void deleteUserByUserNamePIsNull(DBHelper pDBHelper, String pUserName)
	{
		try
		{			
			// The lookup passes "" as the password, so only a row whose Password column holds the
			// empty string is found and deleted.
			User du = getUserByUP(pDBHelper, pUserName, "");
			
			Dao<User,String> userDao = pDBHelper.getUserDao();
			userDao.delete(du);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public static void addUser(DBHelper pDBHelper, User pUser)
	{
		try
		{			
			Dao<User,String> userDao = pDBHelper.getUserDao();
			userDao.create(pUser);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public static void updateUser(DBHelper pDBHelper, User pUser)
	{
		try
		{			
			Dao<User,String> userDao = pDBHelper.getUserDao();
			userDao.update(pUser);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/*********************************************************************************************************************************************************/
	
	/**
	 * 判斷當前登錄用戶是否為某個活動的隊長
	 * @param pDBHelper
	 * @param pActivityID
	 * @param pUserID
	 * @return
	 */
	public static boolean checkUserISActivityCaptain(DBHelper pDBHelper, int pActivityID, String pUserID)
	{
		// Finds the user's group for the activity and compares its Captain with pUserID; the
		// result is false when the user is in no group for the activity or the group has no
		// captain.
		boolean temp = false;
		
		ActivityGroup ag = getActivityGroupByAIDUserID(pDBHelper, pActivityID, pUserID);
		if (ag != null && !StringUtils.isEmpty(ag.getCaptain()) && pUserID.equals(ag.getCaptain()))
		{
			temp = true;
		}
		
		return temp;
	}

	/*********************************************************************************************************************************************************/
	
	//VMSYear
	public static Year getYear(DBHelper pDBHelper, String pID)
	{
		// Returns the first Year with this ID, or null.
		Year temp = null;
		try
		{
			Dao<Year,String> yearDao = pDBHelper.getYearDao();
			temp = yearDao.queryBuilder().where().eq("ID", pID).queryForFirst();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return temp;
	}

	public static ArrayList<Year> getAllYearList(DBHelper pDBHelper)
	{
		// Returns a new list holding every Year row, empty when the table is empty or the query
		// fails.
		ArrayList<Year> temp = new ArrayList<Year>();
		try 
		{
			Dao<Year,String> mydao = pDBHelper.getYearDao();
			List<Year> yearlist = mydao.queryBuilder().query();
			if (yearlist != null && yearlist.size() > 0)
			{
				temp.addAll(yearlist);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return temp;
	}

	//VMSYear
	public static void addYear(DBHelper pDBHelper, Year pYear)
	{
		try
		{
			Dao<Year,String> yearDao = pDBHelper.getYearDao();
			yearDao.create(pYear);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//VMSYear
	public static void updateYear(DBHelper pDBHelper, Year pYear)
	{
		try
		{
			Dao<Year,String> yearDao = pDBHelper.getYearDao();
			yearDao.update(pYear);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/*********************************************************************************************************************************************************/
	
	// Course
	public static Course getCourse(DBHelper pDBHelper, String pID)
	{
		Course temp = null;
		try
		{
			Dao<Course,String> courseDao = pDBHelper.getCourseDao();
			temp = courseDao.queryBuilder().where().eq("ID", pID).queryForFirst();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return temp;
	}

	// Course 獲取所有的道Course
	public static ArrayList<Course> getAllCourseList(DBHelper pDBHelper, String pCIDS)
	{
		// pCIDS is a comma-separated list of course IDs; when it is null or empty, every course is
		// loaded. The result lists courses named 中文, 英文, 數學 and 常識 in that order, then every other
		// loaded course in query order. For example, a query returning 數學 (ID 3), a course with ID
		// 9 and 中文 (ID 1) yields 中文, 數學, then course 9.
		ArrayList<Course> temp = new ArrayList<Course>();

		try 
		{
			Dao<Course,String> mydao = pDBHelper.getCourseDao();
			List<Course> mylist = null;
			
			if (!StringUtils.isEmptyWithNull(pCIDS) )
			{
				// Entries are used exactly as split, so "1,2" gives the IDs "1" and "2" for the IN
				// clause.
				String[] arr_ids = pCIDS.split(",");
				ArrayList<String> ls_ids = new ArrayList<String>();
				for (int i = 0;i < arr_ids.length;i ++)
				{
					ls_ids.add(arr_ids[i].toString());
				}
				
				ls_ids.iterator();
				
				mylist = mydao.queryBuilder().where().in("ID", ls_ids).query();
			}
			else
			{
				mylist = mydao.queryBuilder().query();
			}
			
			if (mylist != null && mylist.size() > 0)
			{				
				//需要按順序排列，先中文->英文->數學->常識
				ArrayList<Course> mytemp = new ArrayList<Course>();
				mytemp.addAll(mylist);
				
				// mycount is the loaded size. Each of the next four passes scans the whole list
				// for one name, so two courses with the same name both appear in that name's slot.
				int mycount = mytemp.size();
				
				// 中文
				for (int i = 0; i < mycount; i++) 
				{
					if (mytemp.get(i).getCourseName().equals("中文"))
					{
						temp.add(mytemp.get(i));
					}
				}
				// 英文
				for (int i = 0; i < mycount; i++) 
				{
					if (mytemp.get(i).getCourseName().equals("英文")) 
					{
						temp.add(mytemp.get(i));
					}
				}
				// 數學
				for (int i = 0; i < mycount; i++) 
				{
					if (mytemp.get(i).getCourseName().equals("數學"))
					{
						temp.add(mytemp.get(i));
					}
				}
				//常識
				for (int i = 0; i < mycount; i++) 
				{
					if (mytemp.get(i).getCourseName().equals("常識"))
					{
						temp.add(mytemp.get(i));
					}
				}
				
				//以上一共四個科目，如果剩餘就說明有其他科目，則繼續篩選
				for (int i = 0;i < mycount;i ++)
				{
					// A course is appended only if its ID is not yet in the result, which keeps
					// the four named courses from appearing twice. The check is linear per course,
					// so this pass is quadratic in the course count.
					boolean iffound = false;
					for (int j = 0;j < temp.size();j ++)
					{
						if (temp.get(j).getID().equals(mytemp.get(i).getID()))
						{
							iffound = true;
							break;
						}
					}
					
					if (!iffound)
					{
						temp.add(mytemp.get(i));
					}
				}
			}
		}catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return temp;
	}

	// Course
	public static void addCourse(DBHelper pDBHelper, Course pCourse) 
	{
		try 
		{
			Dao<Course,String> courseDao = pDBHelper.getCourseDao();
			courseDao.create(pCourse);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	// Course
	public static void updateCourse(DBHelper pDBHelper, Course pCourse) 
	{
		try 
		{
			Dao<Course,String> courseDao = pDBHelper.getCourseDao();
			courseDao.update(pCourse);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	/*********************************************************************************************************************************************************/

	// TFActivity 獲取所有的活動數據
	public static List<TFActivity> getAllTFActivityList(DBHelper pDBHelper) 
	{
		// The query result replaces the starting empty list; on failure that empty list is
		// returned.
		List<TFActivity> temp = new ArrayList<TFActivity>();
		try 
		{
			Dao<TFActivity,Integer> tfaDao = pDBHelper.getTFActivityDao();
			temp = tfaDao.queryBuilder().query();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}

		return temp;
	}

	/**
	 * 根據查詢條件獲取所有的活動數據
	 * 
	 * @param pActivityFilter
	 * @return
	 */
	public static ArrayList<TFActivity> getActivityList(DBHelper pDBHelper, ActivityFilter pActivityFilter, User pCurrentUser) 
	{
		// Builds one page of activities for pCurrentUser. Rows are limited to IDs the user is
		// assigned through a group and to the filter's type, school, grade and class, with year
		// and course added when set. They are then sorted by start date, newest first, and cut to
		// the requested page. Each page entry gets its task count and the completion flags from
		// the group captain's FulfilActivity.
		ArrayList<TFActivity> temp = new ArrayList<TFActivity>();
		try 
		{	
			//此處需要根據用戶所在的班級及其所班級的活動進行過濾刪選
			//獲取到當前用戶所得分配的活動ID列表
			ArrayList<Integer> arr_inaid = getUserTFActivityIDList(pDBHelper, pCurrentUser);
			
			// arr_inaid holds the activity IDs of every group whose Users list contains this user.
			Dao<TFActivity,Integer> tfaDao = pDBHelper.getTFActivityDao();
			QueryBuilder<TFActivity,Integer> tfaBuilder = tfaDao.queryBuilder();
			Where<TFActivity,Integer> tfaWhere = tfaBuilder.where();
			tfaWhere.and(	
					tfaWhere.eq("ActivityType", pActivityFilter.getActivityType()),
					tfaWhere.eq("SchoolID",pActivityFilter.getSchoolID()), 
					tfaWhere.eq("GradeID",pActivityFilter.getGradeID()),
					tfaWhere.eq("ClazzID",pActivityFilter.getClazzID()),
					tfaWhere.in("ID", arr_inaid)); 
			// A year ID of "0" counts as no year filter, as does an empty one; the course filter
			// below follows the same rule.
			if (!StringUtils.isEmpty(pActivityFilter.getYearID()) && !pActivityFilter.getYearID().equals("0"))
			{
				tfaWhere.and(tfaWhere,tfaWhere.eq("YearID", pActivityFilter.getYearID()));
			}
			if (!StringUtils.isEmpty(pActivityFilter.getCourseID()) && !pActivityFilter.getCourseID().equals("0"))
			{
				tfaWhere.and(tfaWhere,tfaWhere.eq("CourseID", pActivityFilter.getCourseID()));
			}
			
			tfaBuilder.setWhere(tfaWhere);

			// The database returns rows by ID descending, and the in-memory sort below then
			// reorders them by start date. Because Collections.sort is stable, activities with
			// equal or missing dates keep this descending ID order.
			tfaBuilder.orderBy("ID", false);//根據活動ID降序排列
						
			//開始過濾數據
			ArrayList<TFActivity> arr_temp = new ArrayList<TFActivity>();
			List<TFActivity> arr_listtemp = tfaBuilder.query();
			if (arr_listtemp !=null && arr_listtemp.size() > 0)
			{
				arr_temp.addAll(arr_listtemp);
				
				//首先將日期字符串轉換為日期 
				for (int i = 0;i < arr_temp.size();i ++)
				{
					TFActivity item = arr_temp.get(i);
					// AD_Started is filled only when Started is non-empty, and the comparator
					// reads AD_Started only when both Started values are non-empty, so these two
					// checks must stay in step.
					if (!StringUtils.isEmpty(item.getStarted()))
					{
						item.setAD_Started(StringUtils.toDate(item.getStarted()));
					}
				}
				
				//進行排列
				 Collections.sort(arr_temp, new Comparator<TFActivity>() {
					 
				        @Override
				        public int compare(TFActivity tf1, TFActivity tf2) {
				            // Later dates sort first. With tf1 started on 1 March and tf2 on 5
				            // March, tf2 is after tf1, the result is 1, and tf2 comes before tf1.
				            // Two activities without a date compare equal.
				            int result = 0;
				            if (!StringUtils.isEmpty(tf1.getStarted()) && !StringUtils.isEmpty(tf2.getStarted()) )
				            {	
					            if (tf2.getAD_Started().after(tf1.getAD_Started()))
					            {
					                result = 1;
					            }else if(tf2.getAD_Started().before(tf1.getAD_Started()))
					            {
					            	result = -1;
					            }
				            }
				            else if (!StringUtils.isEmpty(tf1.getStarted()) || !StringUtils.isEmpty(tf2.getStarted()))
				            {
				            	// An activity without a start date comes after every one that has one.
				            	result = StringUtils.isEmpty(tf1.getStarted()) ? 1 : -1;
				            }
				            
				            return result;
				        }
				    });
				 
				 // Pages start at index 0: with PageIndex 2 and PageSize 10, the loop copies
				 // positions 20 to 29. Positions past the end are skipped, so the last page can be
				 // short and a page beyond the data comes back empty.
				 int offset = pActivityFilter.getPageIndex() * pActivityFilter.getPageSize();
				 Log.i("pActivityFilter", "PageIndex:" + pActivityFilter.getPageIndex());
				 for (int i = offset;i < pActivityFilter.getPageSize() + offset;i ++)
				 {
					 if (arr_temp.size() - 1 >= i )
					 {
						 temp.add(arr_temp.get(i)); 
					 }
				 }
				 
				 ////獲取相應的其他相關數據
				 for (int i = 0;i < temp.size();i ++)
				 {
					 TFActivity item = temp.get(i);
					 
					 //查找Task的總數
					 ArrayList<Task> arr_task = getTasksByActivityID(pDBHelper, item.getID(), pCurrentUser);
					 // The task count uses getTasksByActivityID, so an empty trailing omnibus task
					 // removed there is not counted.
					 if (arr_task != null && arr_task.size() > 0)
					 {
						 item.setAD_TaskCount(arr_task.size());
					 }
					 else
					 {
						 item.setAD_TaskCount(0);
					 }
					 
					 //查找FulfilActivity的完成狀況
					 ActivityGroup ag = getActivityGroupByAIDUserID(pDBHelper, item.getID(), pCurrentUser.getID());
					 // Completion flags come from the captain's FulfilActivity, not the current
					 // user's, so every member of a group sees the captain's progress. With no
					 // group or no captain record, the flags keep whatever the activity object
					 // already holds.
					 if (ag != null && ag.getID() > 0)
					 {						 
						 FulfilActivity fa = getFulfilActivity(pDBHelper, ag.getCaptain(), item.getID());
						 if (fa != null)
						 {
							 item.setAD_IFFinished(fa.getIFFinish());
							 item.setAD_IFUpload(fa.getAD_IFUpload());
							 item.setAD_IFClosed(fa.getAD_IFClosed());
							 item.setAD_UploadTime(fa.getUploadTime());
						 }
					 }
				 }		
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}

		return temp;
	}
	
	/**
	 * 獲取當前用戶所得分配的活動ID列表
	 * @param pDBHelper
	 * @param pCurrentUser
	 * @return
	 */
	public static ArrayList<Integer> getUserTFActivityIDList(DBHelper pDBHelper, User pCurrentUser)
	{
		// Reads ActivityID from tb_activitygroup with raw SQL through the TFActivity DAO, using
		// only the first result column. An activity ID appears once for each group that contains
		// the user, so IDs can repeat.
		ArrayList<Integer> temp = new ArrayList<Integer>();
		try
		{
			Dao<TFActivity,Integer> tfaDao = pDBHelper.getTFActivityDao();
			
			// Wrapping Users in commas lets the pattern match whole IDs only. For Users "3,12,5"
			// the text ",3,12,5," contains ",12,", so user 12 matches, while user 1 finds no ",1,"
			// and does not. The user ID is bound as a parameter rather than pasted into the SQL.
			String mysql = " select ActivityID from tb_activitygroup where (',' || Users || ',') LIKE ? ";
			
			GenericRawResults<String[]> results = tfaDao.queryRaw(mysql, "%," + pCurrentUser.getID() + ",%");
            List<String[]> arr_result = results.getResults();
            if (arr_result != null && arr_result.size() > 0)
            {
            	for (int i = 0;i < arr_result.size();i ++)
            	{
            		// Each value arrives as text and is parsed to Integer; a value that is not a
            		// number throws and ends the loop in the catch below.
            		Integer aid = Integer.valueOf(arr_result.get(i)[0].toString());
            		temp.add(aid);
            	}
            }
            results.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return temp;
	}

	// 根據活動ID獲取活動
	public static TFActivity getTFActivityByID(DBHelper pDBHelper, int pID) {
		// Returns the activity with this ID, or null when it is absent or the query fails.
		TFActivity temp = null;
		try {
			Dao<TFActivity,Integer> myDao = pDBHelper.getTFActivityDao();
			temp = myDao.queryBuilder().where().eq("ID", pID).queryForFirst();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return temp;
	}
	
	/**
	 * 根據子活動ID獲取活動
	 * @param pDBHelper
	 * @param pSubjectID
	 * @return
	 */
	public static TFActivity getActivityBySubjectID(DBHelper pDBHelper, int pSubjectID)
	{
		//獲取題目所屬的Task
		Subject s = getSubjectByID(pDBHelper, pSubjectID);
		// Follows subject to task to activity, returning null as soon as a link is missing or has
		// an ID of 0 or less.
		if (s != null && s.getID() > 0)
		{
			Task t = getTask(pDBHelper, s.getTaskID());
			if (t != null && t.getID() > 0)
			{
				TFActivity a = getTFActivityByID(pDBHelper, t.getActivityID());
				if (a != null && a.getID() > 0)
				{
					return a;
				}
			}
		}
		
		return null;
	}
	
	//活動刪除（根據TFActivity）
	public static void deleteActivity(DBHelper pDBHelper, TFActivity pTFActivity) {
		// Removes only the activity row; the int overload below first removes its tasks, subjects,
		// options and their files.
		try {
			Dao<TFActivity,Integer> myDao = pDBHelper.getTFActivityDao();
			myDao.delete(pTFActivity);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// TF 刪除活動數據（根據活動ID）
	public static void deleteTFActivityByID(DBHelper pDBHelper, TFActivity pTFActivity) 
	{
		try
		{	
			// Deletes the given row, the same operation as deleteActivity with a TFActivity.
			Dao<TFActivity,Integer> tfaDao = pDBHelper.getTFActivityDao();
			tfaDao.delete(pTFActivity);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	// TF 添加活動數據
	public static void addTFActivity(DBHelper pDBHelper, TFActivity pTFActivity) {
		try 
		{
			Dao<TFActivity,Integer> tfactivityDao = pDBHelper.getTFActivityDao();
			tfactivityDao.create(pTFActivity);
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	// TF 修改活動數據
	public static void updateTFActivity(DBHelper pDBHelper, TFActivity pTFActivity) {
		try {
			Dao<TFActivity,Integer> tfactivityDao = pDBHelper.getTFActivityDao();
			tfactivityDao.update(pTFActivity);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	//重置所有活動的IFShare為0
	public static void resetAllTFActivityIFShare(DBHelper pDBHelper)
	{
		try
		{
			// Loads every activity and writes each back with IFShare 0, one update statement per
			// row.
			Dao<TFActivity,Integer> mydao = pDBHelper.getTFActivityDao();
			
			List<TFActivity> alla = getAllTFActivityList(pDBHelper);
			if (alla != null && alla.size() > 0)
			{
				for (int i = 0;i < alla.size();i ++)
				{
					TFActivity a_item = alla.get(i);
					a_item.setIFShare(0);
					
					mydao.update(a_item);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	//修改其中某個活動的IFShare
	public static void updateTFActivityIFShare(DBHelper pDBHelper, int pActivityID, int pIFShare)
	{
		try
		{
			// Does nothing when the activity is missing; the write goes through updateTFActivity,
			// which catches its own errors.
			TFActivity tfa = getTFActivityByID(pDBHelper, pActivityID);
			if (tfa != null && tfa.getID() > 0)
			{
				tfa.setIFShare(pIFShare);
				updateTFActivity(pDBHelper, tfa);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * 活動刪除（根據活動ID）
	 * @param pDBHelper
	 * @param pActivityID 活動ID
	 * @param pUser
	 */
	public static void deleteActivity(DBHelper pDBHelper, int pActivityID, User pUser) 
	{
		// Cascading delete for one activity. It collects the activity's tasks, their subjects, and
		// the options of subjects of type 2, 3, 5 or 6, then deletes options, subjects and tasks
		// in that order, with the activity row last. Each option's and subject's local image files
		// are removed before its row. Only the tasks that getTasksByActivityID returns are
		// covered. FulfilActivity and FulfilSubject rows are not touched here; resetActivity
		// removes those.
		TFActivity a = getTFActivityByID(pDBHelper, pActivityID);
		if (a != null && a.getID() > 0)
		{
			//找出與活動相關的Task
			ArrayList<Task> arr_task = getTasksByActivityID(pDBHelper, pActivityID, pUser);
			
			ArrayList<Subject> arr_subjects = new ArrayList<Subject>();
			ArrayList<SubjectOption> arr_subjectoptions = new ArrayList<SubjectOption>();
			//找出所有的Subject
			if (arr_task != null && arr_task.size() > 0)
			{
				for (int i = 0;i < arr_task.size();i ++)
				{
					Task item = arr_task.get(i);
					ArrayList<Subject> arr_subject_temp = getSubjectsByTaskID(pDBHelper, item.getID());
					if (arr_subject_temp != null && arr_subject_temp.size() > 0)
					{
						for (int j = 0;j < arr_subject_temp.size();j ++)
						{
							Subject item_s = arr_subject_temp.get(j);
							arr_subjects.add(item_s);
							
							//添加所有的SubjectOption
							if (item_s.getSubjectType() == 2 || item_s.getSubjectType() == 3 || item_s.getSubjectType() == 5 || item_s.getSubjectType() == 6)
							{
								// Options are gathered only for these four types; subjects of
								// other types have no options read or deleted here.
								ArrayList<SubjectOption> arr_sotemp = getSubjectOptions(pDBHelper, item_s.getID());
								if (arr_sotemp != null && arr_sotemp.size() > 0)
								{
									for (int m = 0;m < arr_sotemp.size();m ++)
									{
										arr_subjectoptions.add(arr_sotemp.get(m));
									}
								}
							}
						}
					}
				}
			}
			//刪除所有的SubjectOption
			if (arr_subjectoptions != null && arr_subjectoptions.size() > 0)
			{
				for (int i = 0;i < arr_subjectoptions.size();i ++)
				{
					SubjectOption item_so = arr_subjectoptions.get(i);
					
					//刪除圖片資源
					if (!StringUtils.isEmpty(item_so.getOptionImage()) )
					{
						try
						{
							// A failure to build the path or delete the file is swallowed, so the
							// row is still deleted.
							String file_path = MyUtils.getLocalFilePath(3, item_so.getOptionImage(), true);
							File f = new File(file_path);
							if (f.exists())
							{
								f.delete();
							}
						}
						catch (Exception ex)
						{}
					}
					if (!StringUtils.isEmpty(item_so.getOptionMatchContent()) )
					{
						try
						{
							String file_path = MyUtils.getLocalFilePath(3, item_so.getOptionMatchContent(), true);
							File f = new File(file_path);
							if (f.exists())
							{
								f.delete();
							}
						}
						catch (Exception ex)
						{}
					}
					
					//刪除SubjectOption記錄
					deleteSubjectOption(pDBHelper, item_so);
				}
			}
			//刪除所有的Subject
			if (arr_subjects != null && arr_subjects.size() > 0)
			{
				for (int i = 0;i < arr_subjects.size();i ++)
				{
					Subject item_s = arr_subjects.get(i);
					
					//刪除圖片
					if (!StringUtils.isEmpty(item_s.getPromptImage()) )
					{
						try
						{
							String file_path = MyUtils.getLocalFilePath(3, item_s.getPromptImage(), true);
							File f = new File(file_path);
							if (f.exists())
							{
								f.delete();
							}
						}
						catch (Exception ex)
						{}
					}
					if (!StringUtils.isEmpty(item_s.getContentImage()) )
					{
						try
						{
							String file_path = MyUtils.getLocalFilePath(3, item_s.getContentImage(), true);
							File f = new File(file_path);
							if (f.exists())
							{
								f.delete();
							}
						}
						catch (Exception ex)
						{}
					}
										
					deleteSubject(pDBHelper, item_s);
				}
			}
			//刪除所有的Task
			if (arr_task != null && arr_task.size() > 0)
			{
				for (int i = 0;i < arr_task.size();i ++)
				{
					deleteTask(pDBHelper, arr_task.get(i));
				}
			}
			
			// Calls the TFActivity overload, which deletes the row itself.
			deleteActivity(pDBHelper, a);
		}
	}
	
	/**
	 * 重置某個活動的答案（根據用戶ID和活動ID）
	 * @param pDBHelper
	 * @param pUser
	 * @param pActivityID
	 */
	public static void resetActivity(DBHelper pDBHelper, User pUser, int pActivityID)
	{
		FulfilActivity fa = getFulfilActivity(pDBHelper, pUser.getID(), pActivityID);
		// Removes the user's FulfilActivity, then each FulfilSubject row for the activity together
		// with the media files its MAnswer names. The two lookups are independent, so answers are
		// cleared even when no FulfilActivity exists.
		if (fa != null && fa.getMyID() > 0)
		{
			deleteFulfilActivity(pDBHelper, fa);
		}
		
		//刪除相對應的FulfilSubject記錄，也包含其相對應的MAnswer錄音或錄像
		ArrayList<FulfilSubject> arr_fs = getFulfilSubjects(pDBHelper, pUser, pActivityID);
		if (arr_fs != null && arr_fs.size() > 0)
		{
			for (int i = 0;i < arr_fs.size();i ++)
			{
				FulfilSubject item = arr_fs.get(i);
				
				if (!StringUtils.isEmpty(item.getMAnswer()) )
				{
					String[] arr_manswer = item.getMAnswer().split(";");
					if (arr_manswer != null && arr_manswer.length > 0)
					{
						for (int j = 0;j < arr_manswer.length;j ++)
						{
							// MAnswer entries are "mode,file", and only entries with both parts
							// name a file. The file's local path is built with a different first
							// argument than the one deleteActivity uses for images.
							String[] arr_manswerinfo = arr_manswer[j].toString().split(",");
							if (arr_manswerinfo != null && arr_manswerinfo.length == 2)
							{
								String path_mfile = MyUtils.getLocalFilePath(4, arr_manswerinfo[1], false);
								try
								{
									File myfile = new File(path_mfile);
							        if (myfile.exists())
							        {
							        	myfile.delete();
							        }
								}
								catch (Exception ex)
								{}
							}
						}
					}					
				}
				
				// The row is deleted whether or not its files could be removed.
				deleteFulfilSubject(pDBHelper, item);
			}
		}
	}
	
	/**
	 * 獲取活動明細的資源文件：圖片，音頻等文件信息
	 * @param pDBHelper
	 * @param pTFActivity
	 * @param pUser
	 * @return
	 */
	public static ArrayList<String> getActivityResource(DBHelper pDBHelper, TFActivity pTFActivity, User pUser)
	{
		// Returns the resource file names an activity needs: its three fieldwork images, each
		// subject's prompt and content images, each option's image, and any option match content
		// that contains "subject". Options are read here for every subject type, unlike in
		// deleteActivity. Names are not de-duplicated, so a file shared by two subjects appears
		// twice.
		ArrayList<String> temp = new ArrayList<String>();
		
		//找出所有的Task、Subject
		ArrayList<Task> arr_t = getTasksByActivityID(pDBHelper, pTFActivity.getID(), pUser);
		ArrayList<Subject> arr_s = new ArrayList<Subject>();
		ArrayList<SubjectOption> arr_so = new ArrayList<SubjectOption>();
		if (arr_t != null && arr_t.size() > 0)
		{
			for (int i = 0;i < arr_t.size();i ++)
			{
				Task item_t = arr_t.get(i);
				
				ArrayList<Subject> arr_s_temp = getSubjectsByTaskID(pDBHelper, item_t.getID());
				if (arr_s_temp != null && arr_s_temp.size() > 0)
				{
					for (int j = 0;j < arr_s_temp.size();j ++)
					{
						Subject item_s = arr_s_temp.get(j);
						arr_s.add(item_s);
						
						//找出Subject相應的SubjectOption
						ArrayList<SubjectOption> arr_so_temp = getSubjectOptions(pDBHelper, item_s.getID());
						if (arr_so_temp != null && arr_so_temp.size() > 0)
						{
							for (int m = 0;m < arr_so_temp.size();m ++)
							{
								SubjectOption item_so = arr_so_temp.get(m);
								
								arr_so.add(item_so);
							}
						}
					}
				}
			}
		}
		
		//開始添加資源名稱
		//活動場景圖
		if (!StringUtils.isEmpty(pTFActivity.getFieldworkImage()) &&
			!pTFActivity.getFieldworkImage().equals("null") )
		{
			// A value equal to the text "null" is skipped, as is an empty one; the same test
			// applies to every field below.
			temp.add(pTFActivity.getFieldworkImage());
		}
		//取得路線圖
		if (!StringUtils.isEmpty(pTFActivity.getFieldworkRoutemap()) &&
			!pTFActivity.getFieldworkRoutemap().equals("null") )
		{
			temp.add(pTFActivity.getFieldworkRoutemap());
		}
		//取得新增路線圖
		if (!StringUtils.isEmpty(pTFActivity.getFieldworkAddRoutemap()) &&
			!pTFActivity.getFieldworkAddRoutemap().equals("null") )
		{
			temp.add(pTFActivity.getFieldworkAddRoutemap());
		}
		//所有的Subject圖片及錄音
		if (arr_s != null && arr_s.size() > 0)
		{
			for (int i = 0;i < arr_s.size();i ++)
			{
				Subject item_s = arr_s.get(i);
				
				//題目圖片
				if (!StringUtils.isEmpty(item_s.getPromptImage()) &&
					!item_s.getPromptImage().equals("null") )
				{
					temp.add(item_s.getPromptImage());
				}
				//內容圖片
				if (!StringUtils.isEmpty(item_s.getContentImage()) && 
					!item_s.getContentImage().equals("null") )
				{
					temp.add(item_s.getContentImage());
				}
			}
		}
		//選項圖片和配對
		if (arr_so != null && arr_so.size() > 0)
		{
			for (int i = 0;i < arr_so.size();i ++)
			{
				SubjectOption item_so = arr_so.get(i);
				if (!StringUtils.isEmpty(item_so.getOptionImage()) && 
					!item_so.getOptionImage().equals("null") )
				{
					temp.add(item_so.getOptionImage());
				}
				
				// Match content goes into the list only when it contains "subject"; other match
				// content is not added.
				if (!StringUtils.isEmpty(item_so.getOptionMatchContent()) &&
					!item_so.getOptionMatchContent().equals("null") &&
					item_so.getOptionMatchContent().contains("subject"))
				{
					temp.add(item_so.getOptionMatchContent());
				}
			}
		}
		
		return temp;
	}
	
	/**
	 * 根據過濾條件獲取活動數量
	 * @param pDBHelper
	 * @param pActivityFilter
	 * @param pCurrentUser
	 * @return
	 */
	public static int getActivityCount(DBHelper pDBHelper, ActivityFilter pActivityFilter, User pCurrentUser)
	{
		// Counts with the same filters as getActivityList but without paging, so it gives the
		// total that list pages through; a null filter gives 0.
		int temp = 0;
		
		if (pActivityFilter != null)
		{
			try
			{
				Dao<TFActivity,Integer> tfaDao = pDBHelper.getTFActivityDao();
				QueryBuilder<TFActivity,Integer> tfaBuilder = tfaDao.queryBuilder();
				Where<TFActivity,Integer> tfaWhere = tfaBuilder.where();
				// Like getActivityList, only the activities assigned to the user are counted.
				tfaWhere.and(	
						tfaWhere.eq("ActivityType", pActivityFilter.getActivityType()),
						tfaWhere.eq("SchoolID",pActivityFilter.getSchoolID()), 
						tfaWhere.eq("GradeID",pActivityFilter.getGradeID()),
						tfaWhere.eq("ClazzID",pActivityFilter.getClazzID()),
						tfaWhere.in("ID", getUserTFActivityIDList(pDBHelper, pCurrentUser))); 
				// As in getActivityList, "0" or an empty value means no year or course filter.
				if (!StringUtils.isEmpty(pActivityFilter.getYearID()) && !pActivityFilter.getYearID().equals("0"))
				{
					tfaWhere.and(tfaWhere,tfaWhere.eq("YearID", pActivityFilter.getYearID()));
				}
				if (!StringUtils.isEmpty(pActivityFilter.getCourseID()) && !pActivityFilter.getCourseID().equals("0"))
				{
					tfaWhere.and(tfaWhere,tfaWhere.eq("CourseID", pActivityFilter.getCourseID()));
				}
				tfaBuilder.setWhere(tfaWhere);
				
				temp = (int)tfaBuilder.countOf();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return temp;
	}
	
	/**
	 * 判斷某用戶的某個活動是否被動答(繳交作業)
	 * @param pDBHelper
	 * @param pUser
	 * @param pActivityID
	 * @return
	 */
	public static boolean checkActivityISAnswer(DBHelper pDBHelper, User pUser, int pActivityID)
	{
		// Returns true only when the user's FulfilActivity exists with MyID above 0 and at least
		// one FulfilSubject row exists for the activity's subjects. Whether those answers are
		// complete is not checked.
		boolean temp = false;
		
		FulfilActivity fa = getFulfilActivity(pDBHelper, pUser.getID(), pActivityID);
		if (fa != null && fa.getMyID() > 0)
		{
			//判斷是否已經繳交答案，根據FulfilActivity記錄已經存在，和FulfilSubject記錄已經存在
			ArrayList<FulfilSubject> arr_fs = getFulfilSubjects(pDBHelper, pUser, pActivityID);
			if ( arr_fs != null && arr_fs.size() > 0 )
			{
				temp = true;
			}
			else
			{
				temp = false;
			}
		}
		
		return temp;
	}
	
	/**
	 * 獲取所有已經繳交作業的TFActivity（隊長ID）
	 * @param pDBHelper
	 * @param pUserID
	 * @return
	 */
	public static ArrayList<TFActivity> getAllUploadTFActivity(DBHelper pDBHelper, String pUserID)
	{
		// Scans every activity and keeps those whose group captain's FulfilActivity has
		// AD_IFUpload equal to 1, finding the captain through the group that lists pUserID. This
		// costs several queries per activity. Exceptions are swallowed, and the activities
		// collected before the failure are returned.
		ArrayList<TFActivity> arr_return = new ArrayList<TFActivity>();
		
		try
		{
			Dao<TFActivity,Integer> dao_a = pDBHelper.getTFActivityDao();
			List<TFActivity> arr_temp = dao_a.queryBuilder().query();
			if (arr_temp != null && arr_temp.size() > 0)
			{
				for (int i = 0;i < arr_temp.size();i ++)
				{
					TFActivity item_a = arr_temp.get(i);
					
					//判斷項該活動的FulfilActivity是否已經上傳，上傳的要取到IFUpload
					ActivityGroup ag = getActivityGroupByAIDUserID(pDBHelper, item_a.getID(), pUserID);
					// Membership is checked for pUserID, but the upload flag is read from the
					// captain's record.
					if (ag != null && ag.getID() > 0)
					{
						FulfilActivity fa = getFulfilActivity(pDBHelper, ag.getCaptain(), item_a.getID());
						if (fa != null && fa.getAD_IFUpload() == 1)
						{
							// AD_IFUpload is copied onto the activity object so the caller can
							// read it without another lookup.
							item_a.setAD_IFUpload(fa.getAD_IFUpload());
							
							arr_return.add(item_a);
						}
					}					
				}
			}
		}
		catch (Exception ex)
		{}
		
		return arr_return;
	}
	
	/*****************************************************************************************************************************************************************************************/
	
	//獲取活動小組數據（根據ID）
	public static ActivityGroup getActivityGroup(DBHelper pDBHelper, int pID)
	{
		ActivityGroup temp = null;
		
		try
		{
			Dao<ActivityGroup,Integer> agDao = pDBHelper.getActivityGroupDao();
			temp = agDao.queryBuilder().where().eq("ID", pID).queryForFirst();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return temp;
	}
	
	/**
	 * 根據活動ID獲取分配到該活動的ActivityGroup（有可能是小組，也有可能是班級）
	 * @param pDBHelper
	 * @param pActivityID
	 * @param pUserID
	 * @return
	 */
	public static ActivityGroup getActivityGroupByAIDUserID(DBHelper pDBHelper, int pActivityID, String pUserID)
	{
		// Returns the first group for the activity whose comma-separated Users contains pUserID as
		// a whole entry, or null when none does or a query throws. For Users "u1,u2" and pUserID
		// "u2", the second entry matches; entries are compared exactly, without trimming.
		ActivityGroup temp = new ActivityGroup();
		
		try
		{
			Dao<ActivityGroup,Integer> myDao = pDBHelper.getActivityGroupDao();
			
			//首先根據活動ID查找所有分配到該活動的ActivityGroup
			List<ActivityGroup> arr_list = myDao.queryBuilder().where().eq("ActivityID", pActivityID).query();
			if (arr_list != null && arr_list.size() > 0)
			{
				for (int i = 0;i < arr_list.size();i ++)
				{
					if (!StringUtils.isEmpty(arr_list.get(i).getUsers()) )
					{
						String[] arr_userid = arr_list.get(i).getUsers().split(",");
						for (int j = 0;j < arr_userid.length;j ++)
						{
							String userid = arr_userid[j].toString();
							
							if (userid.equals(pUserID))
							{
								return arr_list.get(i);
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{}
		
		return null;
	}
	
	public static void addActivityGroup(DBHelper pDBHelper, ActivityGroup pActivityGroup)
	{
		try
		{
			Dao<ActivityGroup,Integer> agDao = pDBHelper.getActivityGroupDao();
			agDao.create(pActivityGroup);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void updateActivityGroup(DBHelper pDBHelper, ActivityGroup pActivityGroup)
	{
		try
		{
			Dao<ActivityGroup,Integer> agDao = pDBHelper.getActivityGroupDao();
			agDao.update(pActivityGroup);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/*****************************************************************************************************************************************************************************************/
	
	/**
	 * 根據ActivityID獲取簡單的Task信息
	 * @param pDBHelper
	 * @param pActivityID
	 * @return
	 */
	public static ArrayList<Task> getTasksSimInfoByActivityID(DBHelper pDBHelper, int pActivityID)
	{
		// Returns the activity's tasks as stored, without getTasksByActivityID's OrderIndex sort,
		// omnibus removal, display names or group reordering; errors give an empty list.
		ArrayList<Task> temp = new ArrayList<Task>();
		
		try
		{
			Dao<Task,Integer> myDao = pDBHelper.getTaskDao();
			List<Task> mylist = myDao.queryBuilder().where().eq("ActivityID", String.valueOf(pActivityID)).query();
			if (mylist != null && mylist.size() > 0)
			{
				temp.addAll(mylist);
			}
		}
		catch (Exception ex)
		{}
		
		return temp;
	}
	
	// 根據活動ID獲取所有Task信息，並按小組的排序信息排列
	public static ArrayList<Task> getTasksByActivityID(DBHelper pDBHelper, int pActivityID, User pCurrentUser)
	{
		// Central task loader used by most activity-level methods. It reads the activity's tasks
		// by OrderIndex and drops the last one when it is an omnibus task without subjects. It
		// then sets each display name, rewrites OrderIndex from the user's group TaskOrders, and
		// sorts by the result. Any exception gives an empty list.
		ArrayList<Task> temp = new ArrayList<Task>();
		
		try
		{
			Dao<Task,Integer> myDao = pDBHelper.getTaskDao();
			QueryBuilder<Task,Integer> myBuilder = myDao.queryBuilder();
			Where<Task,Integer> myWhere = myBuilder.where();
			myWhere.eq("ActivityID", pActivityID);
			
			myBuilder.setWhere(myWhere);
			myBuilder.orderBy("OrderIndex",true);
			List<Task> mylist = myBuilder.query();
			if (mylist != null && mylist.size() > 0)
			{
				//此處需要去掉最後一個沒有子題的總題
				Task lastt = mylist.get(mylist.size() - 1);
				// Only the last task is checked; an omnibus task elsewhere in the list, or one
				// with subjects, is kept.
				if (lastt != null && lastt.getIFOmnibus() == 1)
				{
					int s_count = getSubjectCountByTaskID(pDBHelper, lastt.getID());
					if (s_count <= 0)
					{
						mylist.remove(mylist.size() - 1);
					}
				}
				
				//開始添加Task相應的其他信息
				if (mylist.size() > 0)
				{
					for (int i = 0;i < mylist.size();i ++)
					{
						// Omnibus tasks are labelled 總 and the rest get their stored OrderIndex.
						// Labels are set before the group reordering below, so a label shows the
						// stored number even if the task moves.
						if (mylist.get(i).getIFOmnibus() == 1)
						{
							mylist.get(i).setAD_ShowName("總");
						}
						else
						{
							mylist.get(i).setAD_ShowName(String.valueOf(mylist.get(i).getOrderIndex()));
						}
					}
					
					//根據小組ID，獲取小組的排序信息，開始對task進行排序
					ActivityGroup ag = getActivityGroupByAIDUserID(pDBHelper, pActivityID, pCurrentUser.getID());
					// TaskOrders is a comma-separated list of task IDs, and position i sets
					// OrderIndex to i + 1. For TaskOrders "7,3,5", task 7 gets 1, task 3 gets 2
					// and task 5 gets 3. Tasks not listed keep their stored OrderIndex, which can
					// then equal one of the new values.
					if (ag != null && !StringUtils.isEmpty(ag.getTaskOrders()) )
					{
						String[] arr_taskorder = ag.getTaskOrders().split(",");
						if (arr_taskorder != null && arr_taskorder.length > 0)
						{
							for (int i = 0;i < arr_taskorder.length;i ++)
							{
								String str_taskid = arr_taskorder[i].toString();
								// A non-numeric entry throws here, and since temp is filled only
								// after this loop, the method then returns an empty list.
								int int_taskid = Integer.parseInt(str_taskid);
								
								//根據ID查找，修改原來的OrderIndex字段內容
								for (int j = 0;j < mylist.size();j ++)
								{
									if (mylist.get(j).getID() == int_taskid)
									{
										// The new OrderIndex lives only on these in-memory
										// objects; passing such a task to updateTask would store
										// the group order in the table.
										mylist.get(j).setOrderIndex(i + 1);									
										break;
									}
								}
							}
						}
					}
					
					temp.addAll(mylist);					
					//進行排列
					Collections.sort(temp, new Comparator<Task>() {
						 
				        @Override
				        public int compare(Task t1, Task t2) {
				            // Sorts by ascending OrderIndex; Collections.sort is stable, so tasks
				            // with equal indexes keep their query order.
				            int result = 0;
				            if (t1.getOrderIndex() > t2.getOrderIndex())
				            {
				                result = 1;
				            }else if(t2.getOrderIndex() > t1.getOrderIndex())
				            {
				            	result = -1;
				            }
				            
				            return result;
				        }
				    });
				}
			}
		}
		catch (Exception ex)
		{}
		
		return temp;
	}
	
	/**
	 * 根據ID獲取Task單條記錄
	 * @param pDBHelper
	 * @param pID
	 * @return
	 */
	public static Task getTask(DBHelper pDBHelper, int pID)
	{
		// Returns the task with this ID, or null.
		Task temp = null;
		
		try
		{
			Dao<Task,Integer> tDao = pDBHelper.getTaskDao();
			temp = tDao.queryBuilder().where().eq("ID", pID).queryForFirst();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return temp;
	}
	
	/**
	 * 根據Task獲取該Task的上一個Task,第一個將返回NULL
	 * @param pDBHelper
	 * @param pTask 
	 * @param pUser 當前用戶
	 * @return
	 */
	public static Task getPreTaskByTask(DBHelper pDBHelper, Task pTask, User pUser)
	{
		// Finds the task whose OrderIndex is one less than pTask's in the user's reordered list.
		// pTask's OrderIndex must come from that same list, not from the table, or the wrong
		// neighbour may be found. For OrderIndex 3 the task with 2 is returned; the first task, or
		// a gap in the numbering, gives null.
		Task temp = null;
		
		ArrayList<Task> arr_t = getTasksByActivityID(pDBHelper, pTask.getActivityID(), pUser);
		if (arr_t != null && arr_t.size() > 0)
		{
			for (int i = 0;i < arr_t.size();i ++)
			{	
				if (arr_t.get(i).getOrderIndex() == pTask.getOrderIndex() - 1)
				{
					temp = arr_t.get(i);
					break;
				}
			}
		}
		
		return temp;
	}
	
	/**
	 * 根據Task獲取該Task的下一個Task,最後一個將返回NULL
	 * @param pDBHelper
	 * @param pTask
	 * @param pUser 當前用戶
	 * @return
	 */
	public static Task getNextTaskByTask(DBHelper pDBHelper, Task pTask, User pUser)
	{
		// Mirror of getPreTaskByTask that looks for OrderIndex plus one; the last task, or a gap
		// in the numbering, gives null.
		Task temp = null;
		
		ArrayList<Task> arr_t = getTasksByActivityID(pDBHelper, pTask.getActivityID(), pUser);
		if (arr_t != null && arr_t.size() > 0)
		{
			for (int i = 0;i < arr_t.size();i ++)
			{	
				if (arr_t.get(i).getOrderIndex() == pTask.getOrderIndex() + 1)
				{
					temp = arr_t.get(i);
					break;
				}
			}
		}
		
		return temp;
	}
	
	public static void addTask(DBHelper pDBHelper, Task pTask)
	{
		try
		{
			Dao<Task,Integer> tDao = pDBHelper.getTaskDao();
			tDao.create(pTask);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void updateTask(DBHelper pDBHelper, Task pTask)
	{
		try
		{
			Dao<Task,Integer> tDao = pDBHelper.getTaskDao();
			tDao.update(pTask);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

    /**
     * 獲取第一個未完成的Task（不包含總題）
     * @param pDBHelper
     * @param pTFActivity 
     * @param pUser
     * @return
     */
    public static Task GetNotFinishedTaskExceptOmnibusTask(DBHelper pDBHelper, TFActivity pTFActivity, User pUser)
    {
    	// Walks the tasks in the user's order and returns the first with IFOmnibus 0 that
    	// checkIFFulfilTask reports as not done. Returns null when every such task is done or
    	// there are none.
    	Task temp = null;
    	
		ArrayList<Task> arr_t = getTasksByActivityID(pDBHelper, pTFActivity.getID(), pUser);
		if (arr_t != null && arr_t.size() > 0)
		{
			for (int i = 0;i < arr_t.size();i ++)
			{
				if (arr_t.get(i).getIFOmnibus() == 0)
				{
					// Each check reloads the task's subjects and answers, so this walk costs
					// several queries per task until an open task is found.
					if (!checkIFFulfilTask(pDBHelper, arr_t.get(i), pUser.getID()))
					{
						temp = arr_t.get(i);
						break;
					}
				}
			}
		}
    	
    	return temp;
    }
    
    /**
     * 判斷task是否達成
     * @param pDBHelper
     * @param pTask
     * @param pUserID
     * @return
     */
    public static boolean checkIFFulfilTask(DBHelper pDBHelper, Task pTask, String pUserID)
    {
    	// A task counts as done when getNotFinishedSubjectByTask finds no open subject, so a task
    	// with no subjects counts as done.
    	boolean temp = true;
    	
    	Subject s = getNotFinishedSubjectByTask(pDBHelper, pTask, pUserID);
    	if (s != null && s.getID() > 0)
    	{
    		temp = false;
    	}
    	
    	return temp;
    }
    
    /**
     * 刪除Task（根據Task記錄）
     * @param pDBHelper
     * @param pTask
     */
    public static void deleteTask(DBHelper pDBHelper, Task pTask)
    {
    	try
		{
			Dao<Task,Integer> myDao = pDBHelper.getTaskDao();
			myDao.delete(pTask);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    /**
     * 獲取某一題之前的所有題目是否達標，如果任意一個不達標，就返回false
     * @param pDBHelper
     * @param pTask
     * @param pUserID
     * @return
     */
    public static boolean checkPreTaskIFFulfil(DBHelper pDBHelper, Task pTask, String pUserID)
    {
    	// Returns false as soon as a task placed before pTask in the user's order is not done;
    	// omnibus tasks before it are checked too. If a call throws, the value reached so far is
    	// returned, and that value starts as true.
    	boolean temp = true;
    	try
		{
			ArrayList<Task> arr_tasks = new ArrayList<Task>();
			
			// The tasks in the group's TaskOrders, the order pTask's OrderIndex comes from.
			List<Task> mylist = getTasksByActivityID(pDBHelper, pTask.getActivityID(), getUser(pDBHelper, pUserID));
			if (mylist != null && mylist.size() > 0)
			{
				for (int i = 0;i < mylist.size();i ++)
				{
					//判斷是否已經達標
					boolean iff = mylist.get(i).getOrderIndex() >= pTask.getOrderIndex() || checkIFFulfilTask(pDBHelper, mylist.get(i), pUserID);
					// Tasks at or after pTask's OrderIndex short-circuit to true without the
					// fulfilment check. With pTask at 3, only the tasks at 1 and 2 are checked.
					if (!iff)
					{
						temp = false;
						break;
					}
				}
			}
		}
		catch (Exception ex)
		{}
    	
    	return temp;
    }
	
    /*****************************************************************************************************************************************************************************************/

    /**
     * 獲取所有的子活動（根據活動ID和用戶）
     * @param pDBHelper
     * @param pActivityID
     * @param pUser
     * @return 包含答案的比
     */
    public static ArrayList<Subject> getAllSubjects(DBHelper pDBHelper, int pActivityID, User pUser)
    {
    	// Returns the subjects of every task in the user's order, with each task's subjects sorted
    	// by OrderIndex; an unknown activity gives an empty list.
    	ArrayList<Subject> arr_subjects = new ArrayList<Subject>();
    	
    	TFActivity a = getTFActivityByID(pDBHelper, pActivityID);
		if (a != null && a.getID() > 0)
		{
			
			//找出所有的Subject
			ArrayList<Task> arr_task = getTasksByActivityID(pDBHelper, pActivityID, pUser);
			if (arr_task != null && arr_task.size() > 0)
			{
				for (int i = 0;i < arr_task.size();i ++)
				{
					Task item = arr_task.get(i);
					ArrayList<Subject> arr_subject_temp = getSubjectsByTaskID(pDBHelper, item.getID());
					if (arr_subject_temp != null && arr_subject_temp.size() > 0)
					{
						for (int j = 0;j < arr_subject_temp.size();j ++)
						{
							Subject item_s = arr_subject_temp.get(j);
							arr_subjects.add(item_s);
						}
					}
				}
			}
		}
		
		return arr_subjects;
    }
    
    /**
     * 根據ID獲取Subject（根據ID）
     * @param pDBHelper
     * @param pID
     * @return
     */
    public static Subject getSubjectByID(DBHelper pDBHelper, int pID)
    {
    	Subject temp = null;
    	
    	try
		{
			Dao<Subject,Integer> sDao = pDBHelper.getSubjectDao();
			temp = sDao.queryBuilder().where().eq("ID", pID).queryForFirst();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return temp;
    }
    
    public static Subject getNextSubject(DBHelper pDBHelper, Subject pSubject)
    {
    	// Looks for the subject with the next OrderIndex in the same task only. At the end of a
    	// task, or at a gap in the numbering, it returns null rather than moving to the next task.
    	Subject temp = null;
    	
    	try
		{
			Dao<Subject,Integer> myDao = pDBHelper.getSubjectDao();
			temp = myDao.queryBuilder().where().eq("TaskID", pSubject.getTaskID()).and().eq("OrderIndex",pSubject.getOrderIndex() + 1).queryForFirst();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    	
    	return temp;
    }
    
    /**
     * 根據Task獲取第一個未完成的答案比
     * @param pDBHelper
     * @param pTask
     * @param pUserID
     * @return
     */
    public static Subject getNotFinishedSubjectByTask(DBHelper pDBHelper, Task pTask, String pUserID)
    {
    	// Returns the first subject of the task, by OrderIndex, that has no answer row for the
    	// user or whose answer checkFulfilSubjectISFinished rejects; returns null when all are
    	// done. For subjects A, B and C, where A is finished and B has no row, B is returned.
    	Subject temp = null;
    	
    	try
    	{
    		Dao<FulfilSubject,Integer> fsDao = pDBHelper.getFulfilSubjectDao();
    		
    		//先得到Task下的所有的Subject
			ArrayList<Subject> arr_s = getSubjectsByTaskID(pDBHelper, pTask.getID());	
			ArrayList<FulfilSubject> arr_fs = new ArrayList<FulfilSubject>();
			if (arr_s != null && arr_s.size() > 0)
			{
				for (int i = 0;i < arr_s.size();i ++)
				{
					Subject item_s = arr_s.get(i);
					
					// One query per subject; the answers of all subjects are gathered before any
					// of them is checked.
					List<FulfilSubject> arr_fs_temp = fsDao.queryBuilder().where().eq("UserID", pUserID).and().eq("SubjectID", item_s.getID()).query();
					if (arr_fs_temp != null && arr_fs_temp.size() > 0)
					{
						for (int j = 0;j < arr_fs_temp.size();j ++)
						{
							arr_fs.add(arr_fs_temp.get(j));
						}
					}
				}
			}
			
			//需要根據Subject的類型來判斷是否已經繳交作答
			if (arr_fs != null && arr_fs.size() > 0)
			{
				//一個個檢查
				for (int i = 0;i < arr_s.size();i ++)
				{
					Subject item_s = arr_s.get(i);
					boolean iffound = false;
					FulfilSubject fs = null;
					for (int j = 0;j < arr_fs.size();j ++)
					{
						FulfilSubject item_fs = arr_fs.get(j);
						// Only the first answer row found for a subject is checked.
						if (item_fs.getSubjectID() == item_s.getID())
						{
							iffound = true;
							fs = item_fs;
							break;
						}
					}
					
					if (!iffound)
					{
						temp = item_s;
						break;
					}
					
					//判斷該Subject的FulfilSubject是否已經完成
					boolean ifsfinished = checkFulfilSubjectISFinished(pDBHelper, item_s, fs);
					if (!ifsfinished)
					{
						temp = item_s;
						break;
					}
				}
			}
			else
			{
				// With no answer rows at all, the first subject is returned without further
				// checks; an empty task gives null.
				if (arr_s != null && arr_s.size() > 0)
				{
					temp = arr_s.get(0);
				}
			}
				
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return temp;
    }
    
    /**
     * 根據題目ID獲取題目Subject下的所有子題目
     * @param pDBHelper
     * @param pTaskID
     * @return
     */
    public static ArrayList<Subject> getSubjectsByTaskID(DBHelper pDBHelper, int pTaskID)
    {
    	// Returns the subjects of one task, sorted by OrderIndex; errors give an empty list.
    	ArrayList<Subject> temp = new ArrayList<Subject>();
    	
    	try
    	{
    		Dao<Subject,Integer> myDao = pDBHelper.getSubjectDao();
    		List<Subject> arr_temp = myDao.queryBuilder().orderBy("OrderIndex",true).where().eq("TaskID", pTaskID).query();
    		if (arr_temp != null && arr_temp.size() > 0)
    		{
    			temp.addAll(arr_temp);
    		}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return temp;
    }
    
    /**
     * 獲取某個Task下的子題目數量
     * @param pDBHelper
     * @param pTaskID
     * @return
     */
    public static int getSubjectCountByTaskID(DBHelper pDBHelper, int pTaskID)
    {
    	int temp = 0;
    	
    	try
		{
			Dao<Subject,Integer> sDao = pDBHelper.getSubjectDao();
			temp = (int) sDao.queryBuilder().where().eq("TaskID", pTaskID).countOf();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return temp;
    }
    
    public static void addSubject(DBHelper pDBHelper, Subject pSubject)
    {
    	try
		{
			Dao<Subject,Integer> sDao = pDBHelper.getSubjectDao();
			sDao.create(pSubject);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    public static void updateSubject(DBHelper pDBHelper, Subject pSubject)
    {
    	try
		{
			Dao<Subject,Integer> sDao = pDBHelper.getSubjectDao();
			sDao.update(pSubject);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    public static void deleteSubject(DBHelper pDBHelper, Subject pSubject)
	{
		try
		{
			Dao<Subject,Integer> myDao = pDBHelper.getSubjectDao();
			myDao.delete(pSubject);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
    
    /**
     * 檢查某題是否為最後一題(移除總題後)
     * @param pDBHelper
     * @param pSubjectID 子題目ID
     * @param pCurrentUser 當前用戶
     * @return
     */
    public static boolean checkISLastSubject(DBHelper pDBHelper, int pSubjectID, User pCurrentUser)
    {
    	boolean temp = false;
    	
    	try
    	{
    		//獲取所有的Task
    		Subject s = getSubjectByID(pDBHelper, pSubjectID);
    		// Returns true when pSubjectID is the last subject, by OrderIndex, of the last task in
    		// the user's order. A missing subject or task, or an empty task list, throws inside
    		// the try and gives false.
    		Task t = getTask(pDBHelper, s.getTaskID());
    		ArrayList<Task> ts = getTasksByActivityID(pDBHelper, t.getActivityID(), pCurrentUser);
    		
    		ArrayList<Subject> ss = getSubjectsByTaskID(pDBHelper, ts.get(ts.size() - 1).getID());
    		if (ss.get(ss.size() - 1).getID() == pSubjectID)
    		{
    			temp = true;
    		}
    	}
    	catch (Exception ex)
    	{}
    	
    	return temp;
    }

    /*****************************************************************************************************************************************************************************************/

    /**
     * 獲取選項
     * @param pDBHelper
     * @param pSubjectID
     * @return
     */
    public static ArrayList<SubjectOption> getSubjectOptions(DBHelper pDBHelper, int pSubjectID)
    {
    	// Returns the options of one subject sorted by OrderIndex; errors are swallowed and give
    	// an empty list.
    	ArrayList<SubjectOption> temp = new ArrayList<SubjectOption>();
    	
    	try
    	{
    		Dao<SubjectOption,Integer> myDao = pDBHelper.getSubjectOptionDao();
    		List<SubjectOption> arr_so = myDao.queryBuilder().orderBy("OrderIndex",true).where().eq("SubjectID", pSubjectID).query();
    		if (arr_so != null && arr_so.size() > 0)
    		{
    			temp.addAll(arr_so);
    		}
    	}
    	catch (Exception ex)
    	{}
    	
    	return temp;
    }
    
    public static SubjectOption getSubjectOption(DBHelper pDBHelper, int pID)
    {
    	SubjectOption temp = null;
    	
    	try
    	{
    		Dao<SubjectOption,Integer> soDao = pDBHelper.getSubjectOptionDao();
			temp = soDao.queryBuilder().where().eq("ID", pID).queryForFirst();
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return temp;
    }
    
    public static void addSubjectOption(DBHelper pDBHelper, SubjectOption pSubjectOption)
    {
    	try
		{
			Dao<SubjectOption,Integer> soDao = pDBHelper.getSubjectOptionDao();
			soDao.create(pSubjectOption);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    public static void updateSubjectOption(DBHelper pDBHelper, SubjectOption pSubjectOption)
    {
    	try
		{
			Dao<SubjectOption,Integer> soDao = pDBHelper.getSubjectOptionDao();
			soDao.update(pSubjectOption);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    public static void deleteSubjectOption(DBHelper pDBHelper, SubjectOption pSubjectOption)
    {
    	try
		{
			Dao<SubjectOption,Integer> myDao = pDBHelper.getSubjectOptionDao();
			myDao.delete(pSubjectOption);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    /*****************************************************************************************************************************************************************************************/

    /**
     * 根據用戶ID獲取用戶所在小組的所有FulfilActivity（按組長ID查找）
     * @param pDBHelper
     * @param pUserID
     * @return
     */
    public static ArrayList<FulfilActivity> getFulfilActivityListByUID(DBHelper pDBHelper, String pUserID) 
    {
    	// Works in two passes. First it keeps every group whose comma-separated Users contains
    	// pUserID exactly; then, for each kept group, it loads the captain's FulfilActivity for
    	// that group's activity. A group without such a record adds nothing, and two groups with
    	// the same captain and activity add the same record twice.
    	ArrayList<FulfilActivity> temp = new ArrayList<FulfilActivity>();
    	try 
    	{
    		Dao<ActivityGroup,Integer> agDao = pDBHelper.getActivityGroupDao();
    		Dao<FulfilActivity,Integer> faDao = pDBHelper.getFulfilActivityDao();
    		    		
    		ArrayList<ActivityGroup> arr_ag = new ArrayList<ActivityGroup>();
    		// 查找所有的ActivityGroup
    		List<ActivityGroup> arr_ag_temp = agDao.queryBuilder().query();
    		if (arr_ag_temp != null && arr_ag_temp.size() > 0) 
    		{
    			//循環搜索出當前用戶所在的ActivityGroup
    			for (int i = 0; i < arr_ag_temp.size(); i++) 
    			{
    				ActivityGroup ag_item = arr_ag_temp.get(i);
    				if (!StringUtils.isEmpty(ag_item.getUsers())) 
    				{
    					boolean iffounduser = false;
    					
    					String[] arr_useridlist = ag_item.getUsers().split(",");
    					if (arr_useridlist != null && arr_useridlist.length > 0) 
    					{
    						for (int j = 0; j < arr_useridlist.length; j++) 
    						{
    							String item_uid = arr_useridlist[j].toString();
    							if (!StringUtils.isEmpty(item_uid) && item_uid.equals(pUserID)) 
    							{
    								iffounduser = true;
    								break;
    							}
    						}
    					}
    					
    					if (iffounduser) 
    					{
    						arr_ag.add(ag_item);
    					}
   					}
    			}
    		}
    		
    		if (arr_ag != null && arr_ag.size() > 0)
    		{
	    		//查找到所有的ActivityGroup，就開始篩選出有FulfilActivity相應的數據
	    		for (int i = 0;i < arr_ag.size();i ++)
	    		{
	    			ActivityGroup item_ag = arr_ag.get(i);
	    			
	    			//根據組長的ID和活動ID查找相應記錄
	    			FulfilActivity fa = faDao.queryBuilder().where().eq("UserID", item_ag.getCaptain()).and().eq("ActivityID", item_ag.getActivityID()).queryForFirst();
	    			if (fa != null && fa.getMyID() > 0)
	    			{
	    				temp.add(fa);
	    			}
	    		}
    		}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
        }
    	
    	return temp;
    }
    
    /**
     * 獲取所有的FulfilActivity記錄不管是什麼用戶
     * @param pDBHelper
     * @return
     */
    public static List<FulfilActivity> getAllFulfilActivityList(DBHelper pDBHelper)
    {
    	// Returns every FulfilActivity row; on failure the starting empty list is returned.
    	List<FulfilActivity> temp = new ArrayList<FulfilActivity>();
    	
    	try
    	{
    		Dao<FulfilActivity,Integer> faDao = pDBHelper.getFulfilActivityDao();
    		temp = faDao.queryBuilder().query();
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return temp;
    }
    
    public static FulfilActivity getFulfilActivity(DBHelper pDBHelper, String pUserID, int pActivityID)
	{
		// Returns the first row for this user and activity, or null; errors are swallowed.
		FulfilActivity temp = null;
		
		try
		{
			Dao<FulfilActivity,Integer> faDao = pDBHelper.getFulfilActivityDao();
			temp = faDao.queryBuilder().where().eq("UserID", pUserID).and().eq("ActivityID", pActivityID).queryForFirst();
		}
		catch (Exception ex)
		{}
		
		return temp;
	}
    
    public static void addFulfilActivity(DBHelper pDBHelper, FulfilActivity pFulfilActivity)
    {
    	try
		{
			Dao<FulfilActivity,Integer> faDao = pDBHelper.getFulfilActivityDao();
			faDao.create(pFulfilActivity);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    public static void updateFulfilActivity(DBHelper pDBHelper, FulfilActivity pFulfilActivity)
    {
    	try
		{
			Dao<FulfilActivity,Integer> faDao = pDBHelper.getFulfilActivityDao();
			faDao.update(pFulfilActivity);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    /**
     * 刪除FulfilActivity(根據對象)
     * @param pDBHelper
     * @param pFulfilActivity
     */
    public static void deleteFulfilActivity(DBHelper pDBHelper, FulfilActivity pFulfilActivity)
    {
    	try
		{
			Dao<FulfilActivity,Integer> faDao = pDBHelper.getFulfilActivityDao();
			faDao.delete(pFulfilActivity);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    /**
     * 根據活動ID和用戶ID刪除相應FulfilActivity
     * @param pDBHelper
     * @param pUserID
     * @param pActivityID
     */
    public static void deleteFulfilActivityByID(DBHelper pDBHelper, String pUserID, int pActivityID)
	{
		// Deletes only the first matching row.
		try
		{
			Dao<FulfilActivity,Integer> myDao = pDBHelper.getFulfilActivityDao();
			FulfilActivity fa = myDao.queryBuilder().where().eq("UserID", pUserID).and().eq("ActivityID", pActivityID).queryForFirst();
			if (fa != null && fa.getMyID() > 0)
			{
				myDao.delete(fa);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
    
    /**
     * 結束某個活動，當用戶點擊關閉時，需要更新相應的狀態，按活動ID和用戶ID來查找相應的FulfilActivity
     * @param pDBHelper
     * @param pUserID
     * @param pActivityID
     */
    public static void closeFulfilActivity(DBHelper pDBHelper, String pUserID, int pActivityID)
    {
    	try
		{
			Dao<FulfilActivity,Integer> myDao = pDBHelper.getFulfilActivityDao();
			FulfilActivity fa = myDao.queryBuilder().where().eq("UserID", pUserID).and().eq("ActivityID", pActivityID).queryForFirst();
			// Only the first row for this user and activity is closed. EndTime is set to the
			// current time in "yyyy-MM-dd HH:mm:ss" form and AD_IFClosed to 1, then the row is
			// saved.
			if (fa != null && fa.getMyID() > 0)
			{
				//修改結束時間
				fa.setEndTime(StringUtils.Date_GetNowByFormat("yyyy-MM-dd HH:mm:ss"));
				//修改IFClosed，標記已經結束答題
				fa.setAD_IFClosed(1);
				//保存更改
				myDao.update(fa);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
        
    /**
     * 根據用戶ID和活動ID從完成活動表中查看該用戶的該活動是否已經完成，標誌為IFFinish
     * @param pDBHelper
     * @param pActivityID
     * @param pUserID
     * @return
     */
	public static boolean checkIFFulfilActivity(DBHelper pDBHelper, int pActivityID, String pUserID)
	{
		// Returns true only when the user's row exists and IFFinish equals 1. This reads the
		// stored flag, which checkIFFulfilActivityBySubject computes.
		boolean temp = false;
		
		 try
	     {
			 Dao<FulfilActivity,Integer> myDao = pDBHelper.getFulfilActivityDao();
			 FulfilActivity fa = myDao.queryBuilder().where().eq("UserID", pUserID).and().eq("ActivityID", pActivityID).queryForFirst();
			 if (fa != null && fa.getMyID() > 0)
			 {
				 if (fa.getIFFinish() == 1)
				 {
					temp = true; 
				 }
			 }
	     }
	     catch (Exception ex)
	     {
	    	 ex.printStackTrace();
	     }
		
		return temp;
	}
	
	/**
	 * 根據子題目完成狀況計算活動完成狀況，並更新FulfilActivity的IFFinish
	 * @param pDBHelper
	 * @param pTFActivity
	 * @param pFulfilActivity
	 * @param pUser
	 */
	public static boolean checkIFFulfilActivityBySubject(DBHelper pDBHelper, TFActivity pTFActivity, FulfilActivity pFulfilActivity, User pUser)
	{
		// Recomputes whether the activity is finished from the user's answers and stores the
		// result in pFulfilActivity's IFFinish. A task is finished when each of its subjects has
		// an answer row that checkFulfilSubjectISFinished accepts. The activity is finished when
		// the number of finished tasks reaches LeastTaskCount, or all tasks when LeastTaskCount is
		// 0 or less. With 5 tasks and LeastTaskCount 3, three finished tasks give true; with
		// LeastTaskCount 0, all five are needed.
		boolean temp = true;
		
		try
	    {
			Dao<Subject,Integer> sDao = pDBHelper.getSubjectDao();
			Dao<FulfilSubject,Integer> fsDao = pDBHelper.getFulfilSubjectDao();
			Dao<FulfilActivity,Integer> faDao = pDBHelper.getFulfilActivityDao();
					
			ArrayList<Subject> arr_subject = new ArrayList<Subject>();
			ArrayList<FulfilSubject> arr_fulfilsubjects = new ArrayList<FulfilSubject>();
			ArrayList<Task> arr_task = getTasksByActivityID(pDBHelper, pTFActivity.getID(), pUser);
			if (arr_task != null && arr_task.size() > 0)
			{
				for (int i = 0;i < arr_task.size();i ++)
				{
					Task item = arr_task.get(i);
					
					List<Subject> arr_subject_temp = sDao.queryBuilder().where().eq("TaskID", item.getID()).query();
					if (arr_subject_temp != null && arr_subject_temp.size() > 0)
					{
						for (int j = 0;j < arr_subject_temp.size();j ++)
						{
							Subject item_s = arr_subject_temp.get(j);
							arr_subject.add(item_s);
							
							List<FulfilSubject> arr_fs = fsDao.queryBuilder().where().eq("UserID", pUser.getID()).and().eq("SubjectID", item_s.getID()).query();
							if (arr_fs != null && arr_fs.size() > 0)
							{
								for (int m = 0;m < arr_fs.size();m ++)
								{
									arr_fulfilsubjects.add(arr_fs.get(m));
								}
							}
						}
					}
				}
			}
			
			//根據FulfilSubject計算完成情況
			if (arr_fulfilsubjects != null && arr_fulfilsubjects.size() > 0)
			{
				//開始計算查找子題完成情況
				int finishedtask = 0;
				
				for (int i = 0;i < arr_task.size();i ++)
				{
					Task item_t = arr_task.get(i);
					
					//查找所有該Task下的Subject
					boolean iffinishedt = false;
					ArrayList<Subject> arr_t_s = new ArrayList<Subject>();
					for (int j = 0;j < arr_subject.size();j ++)
					{
						Subject item_s = arr_subject.get(j);
						if (item_s.getTaskID() == item_t.getID())
						{
							arr_t_s.add(item_s);
						}
					}
					// A task with no subjects never counts as finished here, unlike in
					// checkIFFulfilTask, which treats it as done.
					if (arr_t_s != null && arr_t_s.size() > 0)
					{
						//查找到對應的FulfilSubject
						int fscount = 0;
						for (int j = 0;j < arr_t_s.size();j ++)
						{
							Subject item_s = arr_t_s.get(j);
							
							for (int m = 0;m < arr_fulfilsubjects.size();m ++)
							{
								FulfilSubject item_fs = arr_fulfilsubjects.get(m);
								if (item_s.getID() == item_fs.getSubjectID())
								{
									// fscount counts accepted answer rows, and the task is
									// finished when that count equals the task's subject count.
									if (checkFulfilSubjectISFinished(pDBHelper, item_s, item_fs))
									{
										fscount ++;
									}
								}
							}
						}
						//判斷該Task是否已達標，子題必須全部達標
						if (fscount == arr_t_s.size())
						{
							iffinishedt = true;
						}
					}
					
					if (iffinishedt)
					{
						finishedtask ++;
					}
				}
				// 開始判斷任務完成情況
				if (pTFActivity.getLeastTaskCount() > 0)
				{
					// With a positive LeastTaskCount, tasks beyond that number may stay open
					// without blocking completion.
					if (finishedtask < pTFActivity.getLeastTaskCount())
					{
						//未完成
						temp = false;
					}
				}
				else
				{
					//必須全部完成，必須所有完成的Task和所有的Task相等
					if (finishedtask < arr_task.size())
					{
						//未完成
						temp = false;
					}
				}
			}
			else
			{		
				//未答題，就說明未完成
				temp = false;
			}
			
			if (temp)
			{
				// The flag is written in both cases, so a finished activity whose answers are
				// later removed drops back to 0 on the next call. An exception before this point
				// leaves the stored flag unchanged.
				pFulfilActivity.setIFFinish(1);
			}
			else
			{
				pFulfilActivity.setIFFinish(0);
			}
			faDao.update(pFulfilActivity);
	    }
	    catch (Exception ex)
	    {
	    	ex.printStackTrace();
	    }
		
		return temp;
	}
    
    /*****************************************************************************************************************************************************************************************/

    /**
     * 添加子活動的完成記錄
     * @param pDBHelper
     * @param pFulfilSubject
     */
    public static void addFulfilSubject(DBHelper pDBHelper, FulfilSubject pFulfilSubject)
    {
    	// Inserts the row; errors are swallowed without a trace.
    	try
    	{
    		Dao<FulfilSubject,Integer> myDao = pDBHelper.getFulfilSubjectDao();
    		myDao.create(pFulfilSubject);
    	}
    	catch (Exception ex)
    	{}
    }
    
    /**
     * 獲取子活動的完成記錄（根據用戶ID和子活動ID）
     * @param pDBHelper
     * @param pUserID
     * @param pSubjectID
     */
    public static FulfilSubject getFulfilSubject(DBHelper pDBHelper, String pUserID, int pSubjectID)
    {
    	// Returns the first answer row for this user and subject, or null.
    	FulfilSubject temp = null;
    	try
    	{
    		Dao<FulfilSubject,Integer> myDao = pDBHelper.getFulfilSubjectDao();
    		temp = myDao.queryBuilder().where().eq("UserID", pUserID).and().eq("SubjectID", pSubjectID).queryForFirst();
    	}
    	catch (Exception ex)
    	{}
    	
    	return temp;
    }
    
    /**
     * 更新子題目的完成記錄
     * @param pDBHelper
     * @param pFulfilSubject
     */
    public static void updateFulfilSubject(DBHelper pDBHelper, FulfilSubject pFulfilSubject)
    {
    	try
    	{
    		Dao<FulfilSubject,Integer> myDao = pDBHelper.getFulfilSubjectDao();
    		myDao.update(pFulfilSubject);
    	}
    	catch (Exception ex)
    	{}
    }
    
    public static void deleteFulfilSubject(DBHelper pDBHelper, FulfilSubject pFulfilSubject)
    {
    	try
		{
			Dao<FulfilSubject,Integer> myDao = pDBHelper.getFulfilSubjectDao();
			myDao.delete(pFulfilSubject);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    /**
     * 根據用戶和活動ID獲取所有已經完成的FulfilSubject
     * @param pDBHelper
     * @param pUser
     * @param pActivityID
     * @return
     */
    public static ArrayList<FulfilSubject> getFulfilSubjects(DBHelper pDBHelper, User pUser, int pActivityID)
    {
    	// Returns every answer row of the user for the subjects of the activity's tasks, finished
    	// or not, in task order. The same gathering appears inside getActivityUploadData and
    	// checkIFFulfilActivityBySubject.
    	ArrayList<FulfilSubject> temp = new ArrayList<FulfilSubject>();
    	
    	try
    	{
    		Dao<Subject,Integer> sDao = pDBHelper.getSubjectDao();
			Dao<FulfilSubject,Integer> fsDao = pDBHelper.getFulfilSubjectDao();
					
			ArrayList<Task> arr_task = getTasksByActivityID(pDBHelper, pActivityID, pUser);
			if (arr_task != null && arr_task.size() > 0)
			{
				for (int i = 0;i < arr_task.size();i ++)
				{
					Task item = arr_task.get(i);
					
					List<Subject> arr_subject = sDao.queryBuilder().where().eq("TaskID", item.getID()).query();
					if (arr_subject != null && arr_subject.size() > 0)
					{
						for (int j = 0;j < arr_subject.size();j ++)
						{
							Subject item_s = arr_subject.get(j);
							
							List<FulfilSubject> arr_fs = fsDao.queryBuilder().where().eq("UserID", pUser.getID()).and().eq("SubjectID", item_s.getID()).query();
							if (arr_fs != null && arr_fs.size() > 0)
							{
								for (int m = 0;m < arr_fs.size();m ++)
								{
									temp.add(arr_fs.get(m));
								}
							}
						}
					}
				}				
			}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return temp;
    }
    
    /**
     * 判斷子題的回答是否已經完成
     * @param pSubject
     * @param pFulfilSubject
     * @return
     */
    public static boolean checkFulfilSubjectISFinished(DBHelper pDBHelper, Subject pSubject, FulfilSubject pFulfilSubject)
    {
    	// Decides per subject type whether an answer counts as finished; a null answer, or a type
    	// other than 1 to 6, gives false. Types 1, 2 and 3 need their answer field to be
    	// non-empty; types 4, 5 and 6 count entries as shown below.
    	boolean temp = false;
    	
    	if (pFulfilSubject != null)
    	{
    		// 先根據子題的類型，來判斷是否已經繳交作答
			if (pSubject.getSubjectType() == 1)
			{
				if (!StringUtils.isEmpty(pFulfilSubject.getLetterAnswer()))
				{
					temp = true;
				}				
			}
			if (pSubject.getSubjectType() == 2)
			{
				if (!StringUtils.isEmpty(pFulfilSubject.getMCAnswer()))
				{
					temp = true;
				}				
			}
			if (pSubject.getSubjectType() == 3)
			{
				if (!StringUtils.isEmpty(pFulfilSubject.getPollAnswer()))
				{
					temp = true;
				}				
			}
			if (pSubject.getSubjectType() == 4)
			{
				int m_answercount = 0;
				
				//查找繳交作答的記錄條數
				if (!StringUtils.isEmpty(pFulfilSubject.getMAnswer()) )
				{					
					// MAnswer entries are "mode,file" separated by ";". An entry counts when it
					// has both parts, its mode parses to more than 0, and its file is non-empty; a
					// mode that is not a number throws to the caller. For
					// "5,a.mp4;0,b.jpg;2,c.jpg", two entries count.
					String[] arr_manswer = pFulfilSubject.getMAnswer().split(";");
					if (arr_manswer != null && arr_manswer.length > 0)
					{
						for (int i = 0;i < arr_manswer.length;i ++)
						{
							String[] arr_manswerinfo = arr_manswer[i].toString().split(",");
							if (arr_manswerinfo != null && arr_manswerinfo.length == 2)
							{
								int m_ainfo_answermode = Integer.parseInt(arr_manswerinfo[0].toString());
								String m_ainfo_answer = arr_manswerinfo[1].toString();
								if (m_ainfo_answermode > 0 && !StringUtils.isEmpty(m_ainfo_answer))
								{
									m_answercount += 1;
								}
							}
						}
					}
				}
				
				//判斷當前Subject是否已經達標
				if (pSubject.getAnswerNum() > 0)
				{
					// With AnswerNum above 0, at least that many entries are needed, so the
					// example above passes for AnswerNum 2 and fails for 3. With AnswerNum 0 or
					// less, one entry is enough.
					if (m_answercount >= pSubject.getAnswerNum())
					{
						temp = true;
					}
				}
				else
				{
					if (m_answercount > 0)
					{
						temp = true;
					}
				}
			}
			if (pSubject.getSubjectType() == 5 ||
				pSubject.getSubjectType() == 6)
			{
				int match_answercount = 0;
				
				//查找繳交作答的記錄條數
				if (!StringUtils.isEmpty(pFulfilSubject.getMatchAnswer()) )
				{					
					// MatchAnswer entries are pairs separated by ";", and an entry counts only
					// with exactly two comma parts. Because Java's split drops trailing empty
					// strings, "2," yields one part and does not count.
					String[] arr_manswer = pFulfilSubject.getMatchAnswer().split(";");
					if (arr_manswer != null && arr_manswer.length > 0)
					{
						for (int i = 0;i < arr_manswer.length;i ++)
						{
							String[] arr_manswerinfo = arr_manswer[i].toString().split(",");
							if (arr_manswerinfo != null && arr_manswerinfo.length == 2)
							{
								match_answercount += 1;
							}
						}
					}
				}
				
				//查找Subject相對應的MatchOption個數
				ArrayList<SubjectOption> arr_so = getSubjectOptions(pDBHelper, pSubject.getID());
				// The answer is finished only when the count equals the subject's option count
				// exactly: three options with "1,4;2,5;3,6" pass, while two or four pairs fail.
				if (arr_so != null && arr_so.size() > 0 && arr_so.size() == match_answercount )
				{
					temp = true;
				}
			}
    	}
    	
    	return temp;
    }
    
    /**
     * 根據子活動ID和用戶ID重置子活動的答案
     * @param pDBHelper
     * @param pUserID
     * @param pSubjectID
     */
    public static void resetFulfilSubjectMAnswer(DBHelper pDBHelper, String pUserID, int pSubjectID)
    {
    	try
    	{
    		Dao<FulfilSubject,Integer> myDao = pDBHelper.getFulfilSubjectDao();
    		FulfilSubject fs = myDao.queryBuilder().where().eq("UserID", pUserID).and().eq("SubjectID", pSubjectID).queryForFirst();
    		// Clears only MAnswer on the first matching row; the other answer fields and the media
    		// files named in MAnswer are left as they are.
    		if (fs != null && fs.getMyID() > 0)
    		{
    			//刪除答案
    			fs.setMAnswer("");
    			
    			myDao.update(fs);
    		}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * 獲取題目上傳的應該為的視頻答案數量
     * @param pDBHelper
     * @param pUser
     * @param pActivityID
     * @param pExceptSubjectID 
     * @return
     */
    public static int getFulfilSubjectVideoNum(DBHelper pDBHelper, User pUser, int pActivityID, int pExceptSubjectID)
    {
    	// Counts the uploads expected for answer mode 5. It adds the AnswerNum of every subject
    	// with AnswerMode 5, plus one for each mode-5 MAnswer entry in answers to other subjects,
    	// skipping answers to pExceptSubjectID. For subjects with AnswerMode 5 and AnswerNum 2 and
    	// 1, plus another subject's MAnswer "5,x.mp4;2,y.jpg", the result is 2 + 1 + 1 = 4. Errors
    	// are swallowed, and the count reached so far is returned.
    	int temp = 0;
    	//此處需要刪選出所有的題目ID，需要排除某些題目的影像類問答題目
    	try
    	{
    		//需要找出所有的應該為視頻的子題目的所需要上傳的視頻個數
    		ArrayList<Subject> arr_videosubject = new ArrayList<Subject>();    		
    		ArrayList<Subject> arr_allsubject = getAllSubjects(pDBHelper, pActivityID, pUser);
    		if (arr_allsubject != null && arr_allsubject.size() > 0)
    		{
    			int i_scount = arr_allsubject.size();
    			for (int i = 0;i < i_scount;i ++)
    			{
    				Subject s_item = arr_allsubject.get(i);
    				//答題方式為視頻
    				if (s_item.getAnswerMode() == 5)
    				{
    					arr_videosubject.add(s_item);
    					
    					//累加上傳個數
    					temp += s_item.getAnswerNum();
    				}
    			}    			
    		}
    		
    		//判斷當前答題的列表
    		ArrayList<FulfilSubject> arr_fs = getFulfilSubjects(pDBHelper, pUser, pActivityID);
    		if (arr_fs != null && arr_fs.size() > 0)
    		{
    			int i_count = arr_fs.size();
    			int i_vs = arr_videosubject.size();
    			
    			for (int i = 0;i < i_count;i ++)
    			{
    				// Answers to AnswerMode 5 subjects are already counted through AnswerNum and
    				// are skipped below; a pExceptSubjectID of 0 or less excludes no answer.
    				FulfilSubject fs = arr_fs.get(i);
    				
    				//如果當前考慮的答題的子題不為當前需要排除的題目ID
    				if (pExceptSubjectID <= 0 || fs.getSubjectID() != pExceptSubjectID)
    				{
    					//判斷是否在video列表中
    					boolean iffoundvideosubjects = false;
    					for (int j = 0;j < i_vs;j ++)
    					{
    						if (arr_videosubject.get(j).getID() == fs.getSubjectID())
    						{
    							iffoundvideosubjects = true;
    							break;
    						}
    					}
    					
    					//如果不在視頻題目列表，才開始判斷當前答題中是否存在影像類的文件
    					if (!iffoundvideosubjects)
    					{
    						if (!StringUtils.isEmpty(fs.getMAnswer()) )
    						{
    							String[] arr_manswer = fs.getMAnswer().split(";");
    							if (arr_manswer != null && arr_manswer.length > 0)
    							{
    								for (int j = 0;j < arr_manswer.length;j ++)
    								{
    									String manswerinfo = arr_manswer[j].toString();
    									String[] arr_manswerinfo = manswerinfo.split(",");
    									if (arr_manswerinfo != null && arr_manswerinfo.length == 2)
    									{
    										// Each entry with mode 5 adds one; a non-numeric mode
    										// throws and ends the count.
    										int answertype = Integer.parseInt(arr_manswerinfo[0].toString());
    										if (answertype == 5)
    										{
    											temp += 1;
    										}
    									}
    								}
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    	catch (Exception ex)
    	{}
    	
    	return temp;
    }
    
    public static PunishInfo getPunishInfo(DBHelper pDBHelper, String pUserID, int pTFActivityID)
    {
    	// TFActivityID is compared here as its string form, while deleteAllPunishInfo passes the
    	// int; returns the first matching row or null.
    	PunishInfo info = null;
    	
    	try
    	{
    		Dao<PunishInfo,Integer> tDao = pDBHelper.getPunishInfoDao();
			info = tDao.queryBuilder().where().eq("UserID", pUserID).and().eq("TFActivityID", String.valueOf(pTFActivityID)).queryForFirst();
    	}
    	catch (Exception ex)
    	{}
    	
    	return info;
    }
    
    public static void addPunishInfo(DBHelper pDBHelper, PunishInfo pPunishInfo)
    {
    	// Replaces the user's record for the activity: the old one, if any, is deleted before the
    	// new row is created, so records written only through this method stay one per user and
    	// activity.
    	try
    	{
    		//刪除該用戶在此活動的舊記錄
    		deletePunishInfo(pDBHelper, getPunishInfo(pDBHelper, pPunishInfo.getUserID(), pPunishInfo.getTFActivityID()));
    		
    		//開始添加
    		Dao<PunishInfo,Integer> punishinfoDao = pDBHelper.getPunishInfoDao();
    		punishinfoDao.create(pPunishInfo);
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    public static void deletePunishInfo(DBHelper pDBHelper, PunishInfo pPunishInfo)
    {
    	try
		{
			Dao<PunishInfo,Integer> punishinfoDao = pDBHelper.getPunishInfoDao();
			punishinfoDao.delete(pPunishInfo);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
    }
    
    public static void deleteAllPunishInfo(DBHelper pDBHelper, int pTFActivityID)
    {
    	// Loads every record for the activity and deletes them one by one; the ID-descending order
    	// only sets the deletion order.
    	try
		{
    		Dao<PunishInfo,Integer> punishinfoDao = pDBHelper.getPunishInfoDao();
			QueryBuilder<PunishInfo,Integer> tfaBuilder = punishinfoDao.queryBuilder();
			Where<PunishInfo,Integer> tfaWhere = tfaBuilder.where();
			tfaWhere.eq("TFActivityID", pTFActivityID);
			
			tfaBuilder.setWhere(tfaWhere);
			tfaBuilder.orderBy("ID", false);
			List<PunishInfo> arr_temp = tfaBuilder.query();
			if (arr_temp != null && arr_temp.size() > 0)
			{
				for (int i = 0;i < arr_temp.size();i ++)
				{
					PunishInfo item_pi = arr_temp.get(i);
					punishinfoDao.delete(item_pi);
				}
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
    }
}

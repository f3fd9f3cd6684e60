/*
 * Turns one JSON response read from an InputStream into a bundle of year, course, activity, group,
 * task, subject, option and fulfilment lists, plus connection settings from a "school" object.
 * Parse is the only entry point. It reads the whole stream, records resultcode and resultmessage
 * on the Entity base, and fills the other fields section by section in a fixed order only when
 * resultcode is 0. Each list hands every array element to that element type's ParseFromJSonObj,
 * except the two ID lists, which keep only each element's "id". The getters return the live lists,
 * so callers share this object's state and can change it.
 */
package com.talrolor.tfws.model;

import com.talrolor.tfws.AppException;
import com.talrolor.tfws.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InphaseActivitySet extends Entity {

	/**
	 * These keep their defaults (empty strings, port 21, empty lists) whenever Parse does not
	 * reach the matching key, for example when resultcode is not 0 or the key is absent.
	 */
	private String CurrentYearID="";
	private String CurrentYearName="";
	private String FtpIP="";
	private int FtpPort=21;
	private String FtpAccount="";
	private String FtpPassword="";
	private ArrayList<Year> YearList=new ArrayList<Year>();
	private ArrayList<Course> CourseList=new ArrayList<Course>();
	private ArrayList<TFActivity> TFActivityList=new ArrayList<TFActivity>();
	/**
	 * The two Integer lists hold only the "id" of each element of "list_fcactivity" and
	 * "list_sactivity", not parsed objects.
	 */
	private ArrayList<Integer> FCTFActivityIDList=new ArrayList<Integer>();
	private ArrayList<Integer> STFActivityIDList=new ArrayList<Integer>();
	private ArrayList<ActivityGroup> ActivityGroupList=new ArrayList<ActivityGroup>();
	private ArrayList<Task> TaskList=new ArrayList<Task>();
	private ArrayList<Subject> SubjectList=new ArrayList<Subject>();
	private ArrayList<SubjectOption> SubjectOptionList=new ArrayList<SubjectOption>();
	private ArrayList<FulfilActivity> FulfilActivityList=new ArrayList<FulfilActivity>();
	
	
	
	
	
	
	public String getCurrentYearID() {
		return CurrentYearID;
	}
	public void setCurrentYearID(String currentYearID) {
		CurrentYearID = currentYearID;
	}
	public String getCurrentYearName() {
		return CurrentYearName;
	}
	public void setCurrentYearName(String currentYearName) {
		CurrentYearName = currentYearName;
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
	public ArrayList<Year> getYearList() {
		return YearList;
	}
	public void setYearList(ArrayList<Year> yearList) {
		YearList = yearList;
	}
	public ArrayList<Course> getCourseList() {
		return CourseList;
	}
	public void setCourseList(ArrayList<Course> courseList) {
		CourseList = courseList;
	}
	public ArrayList<TFActivity> getTFActivityList() {
		return TFActivityList;
	}
	public void setTFActivityList(ArrayList<TFActivity> tFActivityList) {
		TFActivityList = tFActivityList;
	}
	public ArrayList<Integer> getFCTFActivityIDList() {
		return FCTFActivityIDList;
	}
	public void setFCTFActivityIDList(ArrayList<Integer> fCTFActivityIDList) {
		FCTFActivityIDList = fCTFActivityIDList;
	}
	public ArrayList<Integer> getSTFActivityIDList() {
		return STFActivityIDList;
	}
	public void setSTFActivityIDList(ArrayList<Integer> sTFActivityIDList) {
		STFActivityIDList = sTFActivityIDList;
	}
	public ArrayList<ActivityGroup> getActivityGroupList() {
		return ActivityGroupList;
	}
	public void setActivityGroupList(ArrayList<ActivityGroup> activityGroupList) {
		ActivityGroupList = activityGroupList;
	}
	public ArrayList<Task> getTaskList() {
		return TaskList;
	}
	public void setTaskList(ArrayList<Task> taskList) {
		TaskList = taskList;
	}
	public ArrayList<Subject> getSubjectList() {
		return SubjectList;
	}
	public void setSubjectList(ArrayList<Subject> subjectList) {
		SubjectList = subjectList;
	}
	public ArrayList<SubjectOption> getSubjectOptionList() {
		return SubjectOptionList;
	}
	public void setSubjectOptionList(ArrayList<SubjectOption> subjectOptionList) {
		SubjectOptionList = subjectOptionList;
	}
	
	
	public ArrayList<FulfilActivity> getFulfilActivityList() {
		return FulfilActivityList;
	}
	public void setFulfilActivityList(ArrayList<FulfilActivity> fulfilActivityList) {
		FulfilActivityList = fulfilActivityList;
	}
	public InphaseActivitySet() {
		super();
	}
	
	
	/**
	 * Nothing thrown while parsing reaches the caller, because the catch returns the object as
	 * built so far. The only exception that can escape is an IOException from closing the stream,
	 * and the stream is closed on every path.
	 */
	public static InphaseActivitySet Parse(InputStream pInputStream) throws IOException,AppException {
		
		InphaseActivitySet temp=new InphaseActivitySet();
		try {
			
			String jsonStr = StringUtils.InputStreamToString(pInputStream);

			
			JSONObject jo=new JSONObject(jsonStr);
			
			if (jo != null) {
				
				// resultcode and resultmessage are both required and read in this order, so a
				// response without "resultmessage" still returns an object carrying its result
				// code.
				int resultcode=jo.getInt("resultcode");
				temp.setResultCode(resultcode);
				
				temp.setResultMessage(jo.getString("resultmessage"));
				// Any nonzero code skips every section below, so all lists stay empty and the FTP
				// fields keep their defaults.
				if (resultcode==0) {
					
					
					if (jo.has("current_year_id")) {
						temp.setCurrentYearID(jo.getString("current_year_id"));
					}
					if (jo.has("current_year_name")) {
						temp.setCurrentYearName(jo.getString("current_year_name"));
					}
					if (jo.has("school")) {
						// optJSONObject gives null when "school" is not an object, and the
						// getString call then throws into the catch. Inside the object all four
						// keys are required, and a missing "ftpport" leaves ftpip set and the port
						// still 21.
						JSONObject jo_school=jo.optJSONObject("school");
						
						temp.setFtpIP(jo_school.getString("ftpip"));
						temp.setFtpPort(jo_school.getInt("ftpport"));
						temp.setFtpAccount(jo_school.getString("ftpaccount"));
						temp.setFtpPassword(jo_school.getString("ftppassword"));
         }
					
					//list_year
					JSONArray jo_list;
					if (jo.has("list_year")) {
						// optJSONArray yields null when the key holds something other than an
						// array, and an empty array adds nothing, so either case leaves the list
						// as it is and parsing moves to the next section.
						jo_list=jo.optJSONArray("list_year");
						if(jo_list != null && jo_list.length() > 0)
						{
												
							JSONObject jo_item;
							Year item_year;
							for(int index = 0 ; index < jo_list.length() ; index++)
							{
								jo_item = jo_list.optJSONObject(index);
								
								// The element parser's result is appended without a check, and if
								// it throws, the loop stops and no later section is read.
								item_year=Year.ParseFromJSonObj(jo_item);
								
								temp.getYearList().add(item_year);
							}					
						}
					}
					
					//list_course
					if (jo.has("list_course")) {
						jo_list=jo.optJSONArray("list_course");
						if(jo_list != null && jo_list.length() > 0)
						{
												
							JSONObject jo_item;
							Course item_course;
							for(int index = 0 ; index < jo_list.length() ; index++)
							{
								jo_item = jo_list.optJSONObject(index);
								
								item_course=Course.ParseFromJSonObj(jo_item);
								
								temp.getCourseList().add(item_course);
							}					
						}
					}	
					
					
					//list_activity
					if (jo.has("list_activity")) {
						jo_list=jo.optJSONArray("list_activity");
						if(jo_list != null && jo_list.length() > 0)
						{
												
							JSONObject jo_item;
							TFActivity item_activity;
							for(int index = 0 ; index < jo_list.length() ; index++)
							{
								jo_item = jo_list.optJSONObject(index);
								
								item_activity=TFActivity.ParseFromJSonObj(jo_item);
								
								temp.getTFActivityList().add(item_activity);
							}					
						}
					}
					
					//list_fcactivity
					if (jo.has("list_fcactivity")) {
						jo_list=jo.optJSONArray("list_fcactivity");
						if(jo_list != null && jo_list.length() > 0)
						{
												
							JSONObject jo_item;
							
							for(int index = 0 ; index < jo_list.length() ; index++)
							{
								jo_item = jo_list.optJSONObject(index);
								
								
								
								// optJSONObject returns null for an element that is not an object,
								// so getInt then throws, as it does for a missing "id"; ids
								// collected before that point stay in the list and the remaining
								// sections are skipped.
								temp.getFCTFActivityIDList().add(jo_item.getInt("id"));
							}					
						}
					}
					
				//list_sactivity
					if (jo.has("list_sactivity")) {
						jo_list=jo.optJSONArray("list_sactivity");
						if(jo_list != null && jo_list.length() > 0)
						{
												
							JSONObject jo_item;
							
							for(int index = 0 ; index < jo_list.length() ; index++)
							{
								jo_item = jo_list.optJSONObject(index);
								
								
								
								// Same rules as list_fcactivity; because that section ran first, a
								// failure here leaves FCTFActivityIDList complete.
								temp.getSTFActivityIDList().add(jo_item.getInt("id"));
							}					
						}
					}
				
					
					//list_activitygroup
					if (jo.has("list_activitygroup")) {
						jo_list=jo.optJSONArray("list_activitygroup");
						if(jo_list != null && jo_list.length() > 0)
						{
												
							JSONObject jo_item;
							ActivityGroup item_ag;
							for(int index = 0 ; index < jo_list.length() ; index++)
							{
								jo_item = jo_list.optJSONObject(index);
								
								item_ag=ActivityGroup.ParseFromJSonObj(jo_item);
								
								temp.getActivityGroupList().add(item_ag);
							}					
						}
					}
					
					//list_task
					if (jo.has("list_task")) {
						jo_list=jo.optJSONArray("list_task");
						if(jo_list != null && jo_list.length() > 0)
						{
												
							JSONObject jo_item;
							Task item_t;
							for(int index = 0 ; index < jo_list.length() ; index++)
							{
								jo_item = jo_list.optJSONObject(index);
								
								item_t=Task.ParseFromJSonObj(jo_item);
								
								temp.getTaskList().add(item_t);
							}					
						}
					}
					
					
					
					//list_subject
					if (jo.has("list_subject")) {
						jo_list=jo.optJSONArray("list_subject");
						if(jo_list != null && jo_list.length() > 0)
						{
												
							JSONObject jo_item;
							Subject item_s;
							for(int index = 0 ; index < jo_list.length() ; index++)
							{
								jo_item = jo_list.optJSONObject(index);
								
								// Sections run in the order written. If, say, the third of five
								// "list_subject" entries fails, the year through task lists are
								// complete, SubjectList holds the first two subjects, and
								// SubjectOptionList and FulfilActivityList stay empty.
								item_s=Subject.ParseFromJSonObj(jo_item);
								
								temp.getSubjectList().add(item_s);
							}					
						}
					}
					
					
					//list_subjectoption
					if (jo.has("list_subjectoption")) {
						jo_list=jo.optJSONArray("list_subjectoption");
						if(jo_list != null && jo_list.length() > 0)
						{
												
							JSONObject jo_item;
							SubjectOption item_so;
							for(int index = 0 ; index < jo_list.length() ; index++)
							{
								jo_item = jo_list.optJSONObject(index);
								
								item_so=SubjectOption.ParseFromJSonObj(jo_item);
								
								temp.getSubjectOptionList().add(item_so);
							}					
						}
					}	
					
					//list_fulfilactivity
					if (jo.has("list_fulfilactivity")) {
						jo_list=jo.optJSONArray("list_fulfilactivity");
						if(jo_list != null && jo_list.length() > 0)
						{
												
							JSONObject jo_item;
							FulfilActivity item_fa;
							for(int index = 0 ; index < jo_list.length() ; index++)
							{
								jo_item = jo_list.optJSONObject(index);
								
								
								// This is the last section, so only a failure here leaves every
								// earlier list complete.
								item_fa=FulfilActivity.ParseFromJSonObj(jo_item);
								
								
								temp.getFulfilActivityList().add(item_fa);
							}					
						}
					}
					
				}
			}
			
		
			
		} catch (Exception e) {
			
			// a malformed response yields whatever was parsed so far
			return temp;
			
		}finally{
			// The finally block also runs after the catch's return, and an IOException from close
			// replaces that return value and reaches the caller.
			pInputStream.close();
		}
		
		
		// Reached after a normal pass, including one with a nonzero resultcode, where only the
		// result code and message were set.
		return temp;
	}

	
	
}

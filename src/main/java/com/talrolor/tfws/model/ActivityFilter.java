/*
 * Holds the search conditions used to list activities, changed through plain getters and setters
 * with no checks; AppGlobal keeps one instance as its current filter.
 */
package com.talrolor.tfws.model;

public class ActivityFilter {
	/**
	 * String fields start as "" rather than null, so reading one before its setter is called never
	 * gives null.
	 */
	private String SchoolID = "";
	private String GradeID="";
	private String ClazzID = "";
	private String YearID = ""; 
    private String YearName = ""; 
	private String CourseID = "";
	private String CourseName = "";
	private String CourseENName="";
	private int ActivityType = 1;  //1：分组活动  2：先后顺序
	/**
	 * Defaults are 6 items per page, with page count and page index both starting at 0. The
	 * setters accept any int, including zero or negative values.
	 */
	private int PageSize = 6;
	private int PageCount = 0; 
	private int PageIndex = 0;
	
	
	public String getSchoolID() {
		return SchoolID;
	}
	public void setSchoolID(String schoolID) {
		SchoolID = schoolID;
	}
	public String getGradeID() {
		return GradeID;
	}
	public void setGradeID(String gradeID) {
		GradeID = gradeID;
	}
	public String getClazzID() {
		return ClazzID;
	}
	public void setClazzID(String clazzID) {
		ClazzID = clazzID;
	}
	public String getYearID() {
		return YearID;
	}
	public void setYearID(String yearID) {
		YearID = yearID;
	}
	public String getYearName() {
		return YearName;
	}
	public void setYearName(String yearName) {
		YearName = yearName;
	}
	public String getCourseID() {
		return CourseID;
	}
	public void setCourseID(String courseID) {
		CourseID = courseID;
	}
	public String getCourseName() {
		return CourseName;
	}
	public void setCourseName(String courseName) {
		CourseName = courseName;
	}
	public String getCourseENName() {
		return CourseENName;
	}
	public void setCourseENName(String courseENName) {
		CourseENName = courseENName;
	}
	public int getActivityType() {
		return ActivityType;
	}
	public void setActivityType(int activityType) {
		ActivityType = activityType;
	}
	public int getPageSize() {
		return PageSize;
	}
	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
	public int getPageCount() {
		return PageCount;
	}
	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}
	public int getPageIndex() {
		return PageIndex;
	}
	public void setPageIndex(int pageIndex) {
		PageIndex = pageIndex;
	}


}

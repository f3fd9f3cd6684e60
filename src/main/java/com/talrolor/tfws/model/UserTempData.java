/*
 * Stores per-user settings in tb_usertempdata, one row per user. These are the current year, a
 * list of year IDs, the current subject, and the FTP host, port and credentials. The class only
 * carries values: other code fills it through setters, and ORMLite reads and writes it through the
 * annotated fields. toString lists every field, and copy produces a separate instance whose null
 * strings become empty.
 */
package com.talrolor.tfws.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_usertempdata")
public class UserTempData extends Entity {
	public UserTempData() {

	}

	/**
	 * Primary key, so each user has at most one row in this table.
	 */
	@DatabaseField(id = true)
	private String UserID = "";
	@DatabaseField
	private String CurrentYearID = "";
	@DatabaseField
	private String CurrentYearName = "";
	@DatabaseField
	private String FTPIP = "";
	/**
	 * Defaults to 21, the standard FTP control port, until a setter replaces it.
	 */
	@DatabaseField
	private int FTPPort = 21;
	@DatabaseField
	private String FTPAccount = "";
	@DatabaseField
	private String FTPPassword = "";
	/**
	 * Defaults to 0 until set.
	 */
	@DatabaseField
	private int CurrentSubjectID = 0;
	@DatabaseField
	private String YearIDList = "";

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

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

	public String getFTPIP() {
		return FTPIP;
	}

	public void setFTPIP(String fTPIP) {
		FTPIP = fTPIP;
	}

	public int getFTPPort() {
		return FTPPort;
	}

	public void setFTPPort(int fTPPort) {
		FTPPort = fTPPort;
	}

	public String getFTPAccount() {
		return FTPAccount;
	}

	public void setFTPAccount(String fTPAccount) {
		FTPAccount = fTPAccount;
	}

	public String getFTPPassword() {
		return FTPPassword;
	}

	public void setFTPPassword(String fTPPassword) {
		FTPPassword = fTPPassword;
	}

	public int getCurrentSubjectID() {
		return CurrentSubjectID;
	}

	public void setCurrentSubjectID(int currentSubjectID) {
		CurrentSubjectID = currentSubjectID;
	}

	public String getYearIDList() {
		return YearIDList;
	}

	public void setYearIDList(String yearIDList) {
		YearIDList = yearIDList;
	}

	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append("UserID=").append(UserID);
		sb.append(" ,CurrentYearID=").append(CurrentYearID);
		sb.append(" ,CurrentYearName=").append(CurrentYearName);
		sb.append(" ,FTPIP=").append(FTPIP);
		sb.append(" ,FTPPort=").append(FTPPort);
		sb.append(" ,FTPAccount=").append(FTPAccount);
		sb.append(" ,FTPPassword=").append(FTPPassword);
		sb.append(" ,CurrentSubjectID=").append(CurrentSubjectID);
		sb.append(" ,YearIDList=").append(YearIDList);
		return sb.toString();
	}

	/**
	 * 复制实体类
	 */
	public UserTempData copy() {
		// Each String is replaced with "" when null and otherwise copied. FTPPort and
		// CurrentSubjectID are copied by value, so a null FTPIP in the source gives an empty FTPIP
		// in the copy.
		UserTempData temp = new UserTempData();
		temp.UserID = UserID == null ? "" : new String(UserID);
		temp.CurrentYearID = CurrentYearID == null ? "" : new String(
				CurrentYearID);
		temp.CurrentYearName = CurrentYearName == null ? ""
				: new String(CurrentYearName);
		temp.FTPIP = FTPIP== null ? "" : new String(FTPIP);
		temp.FTPPort=FTPPort;
		temp.FTPAccount=FTPAccount== null ? "" : new String(FTPAccount);
		temp.FTPPassword=FTPPassword== null ? "" : new String(FTPPassword);
		temp.CurrentSubjectID=CurrentSubjectID;
		temp.YearIDList=YearIDList== null ? "" : new String(YearIDList);
		return temp;
	}

}

/*
 * ORMLite entity stored in table tb_punishinfo. Each row ties a user ID and an activity ID to a
 * number of seconds during which answering is stopped.
 */
package com.talrolor.tfws.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 答错后的停答记录：用户、活动、停答秒数
 */
@DatabaseTable(tableName = "tb_punishinfo")
public class PunishInfo extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite generates this ID when the row is inserted, so the class has no setter. A value of 0
	 * means the row has not been stored yet.
	 */
	@DatabaseField(generatedId = true)
	private int ID = 0;
	@DatabaseField
	private String UserID = "";
	@DatabaseField
	private int TFActivityID = 0;
	@DatabaseField
	private int PunishTime = 0;

	public PunishInfo() {
	}

	public int getID() {
		return ID;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public int getTFActivityID() {
		return TFActivityID;
	}
	public void setTFActivityID(int tFActivityID) {
		TFActivityID = tFActivityID;
	}
	public int getPunishTime() {
		return PunishTime;
	}
	public void setPunishTime(int punishTime) {
		PunishTime = punishTime;
	}
}

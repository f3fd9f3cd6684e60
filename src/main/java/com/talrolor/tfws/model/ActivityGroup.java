/*
 * Maps one activity group to the ORMLite table tb_activitygroup, with ID as the primary key.
 * ParseFromJSonObj builds an instance from a server JSON object, copy makes an independent
 * duplicate, and toString lists every field for logs. Members, names and the captain are each held
 * as one string, stored as received.
 */
package com.talrolor.tfws.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName="tb_activitygroup")
public class ActivityGroup extends Entity {
	/**
	 * id = true makes ID the primary key, set by the caller rather than generated by ORMLite, so
	 * two objects with the same ID map to the same row.
	 */
	@DatabaseField(id = true)  
	private int ID = 0 ; 
	@DatabaseField 
	private int ActivityID = 0 ; 
	@DatabaseField 
	private int ActivityGroupIndex = 0 ; 
	@DatabaseField
	private String EGroupID = ""; 
	@DatabaseField
	private String GroupName = ""; 
	@DatabaseField
	private String TaskOrders = ""; 
	@DatabaseField
	private String Captain = ""; 	
	@DatabaseField
	private String Users = ""; 
	@DatabaseField
	private String UserNames = ""; 
	@DatabaseField
	private String UserNamesEN = ""; 
	
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getActivityID() {
		return ActivityID;
	}
	public void setActivityID(int activityID) {
		ActivityID = activityID;
	}

	public int getActivityGroupIndex() {
		return ActivityGroupIndex;
	}
	public void setActivityGroupIndex(int activityGroupIndex) {
		ActivityGroupIndex = activityGroupIndex;
	}
	public String getEGroupID() {
		return EGroupID;
	}
	public void setEGroupID(String eGroupID) {
		EGroupID = eGroupID;
	}
	public String getGroupName() {
		return GroupName;
	}
	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
	public String getTaskOrders() {
		return TaskOrders;
	}
	public void setTaskOrders(String taskOrders) {
		TaskOrders = taskOrders;
	}
	public String getCaptain() {
		return Captain;
	}
	public void setCaptain(String captain) {
		Captain = captain;
	}
	public String getUsers() {
		return Users;
	}
	public void setUsers(String users) {
		Users = users;
	}
	public String getUserNames() {
		return UserNames;
	}
	public void setUserNames(String userNames) {
		UserNames = userNames;
	}
	public String getUserNamesEN() {
		return UserNamesEN;
	}
	public void setUserNamesEN(String userNamesEN) {
		UserNamesEN = userNamesEN;
	}
	
	
	/*************************Methods*******************************/
	/* 
	 * 
	 * 从JSON对像转化为ActivityGroup
	 */
	public static ActivityGroup ParseFromJSonObj(JSONObject pJsonObj) {
		ActivityGroup temp = new ActivityGroup();
		try {
			// Keys are read in this order, and the first missing or wrongly typed one throws; the
			// empty catch then returns whatever was filled so far. Example: without "groupname",
			// ID through EGroupID are set and the remaining fields keep their defaults. A null
			// pJsonObj returns an all-default group.
			temp.ID = pJsonObj.getInt("id"); 
			temp.ActivityID = pJsonObj.getInt("activity_id");
			temp.ActivityGroupIndex = pJsonObj.getInt("activitygroup_index");
			temp.EGroupID = pJsonObj.getString("egroup_id");
			temp.GroupName = pJsonObj.getString("groupname");
			temp.TaskOrders = pJsonObj.getString("task_orders");
			temp.Captain = pJsonObj.getString("captain");
			temp.Users = pJsonObj.getString("users");
			temp.UserNames = pJsonObj.getString("usernames");
			// usernames_en is optional; the has() check keeps its absence from throwing, and
			// UserNamesEN then stays "".
			if (pJsonObj.has("usernames_en"))
			{
				temp.UserNamesEN = pJsonObj.getString("usernames_en");
			}
		} catch (Exception e) {

		}
		return temp;
	}
	

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Output looks like "ID=3 ,ActivityID=7 ,ActivityGroupIndex=0 ,...", with a space before
		// each comma.
		sb.append("ID=").append(ID);
		sb.append(" ,ActivityID=").append(ActivityID);
		sb.append(" ,ActivityGroupIndex=").append(ActivityGroupIndex);
		sb.append(" ,EGroupID=").append(EGroupID);
		sb.append(" ,GroupName=").append(GroupName);
		sb.append(" ,TaskOrders=").append(TaskOrders);
		sb.append(" ,Captain=").append(Captain);
		sb.append(" ,Users=").append(Users);
		sb.append(" ,UserNames=").append(UserNames);
		sb.append(" ,UserNamesEN=").append(UserNamesEN);
		return sb.toString();
	}	
	
	public ActivityGroup copy()
	{
		ActivityGroup temp = new ActivityGroup();
		temp.ID= ID;
		temp.ActivityID=ActivityID;
		temp.ActivityGroupIndex=ActivityGroupIndex;
		// A null string field becomes "" in the copy; the other strings are copied into new String
		// objects, and ints are copied by value.
		temp.EGroupID = (EGroupID==null)?"":new String(EGroupID);
		temp.GroupName = (GroupName==null)?"":new String(GroupName);
		temp.TaskOrders = (TaskOrders==null)?"":new String(TaskOrders);
		temp.Captain = (Captain==null)?"":new String(Captain);
		temp.Users = (Users==null)?"":new String(Users); 
		temp.UserNames = (UserNames==null)?"":new String(UserNames);
		temp.UserNamesEN = (UserNamesEN==null)?"":new String(UserNamesEN);
 
		
		return temp;
	}
	
}

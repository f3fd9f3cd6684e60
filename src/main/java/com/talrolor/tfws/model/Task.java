/*
 * Holds one task of an activity, persisted by ORMLite to tb_task and linked to its activity
 * through ActivityID. ParseFromJSonObj fills the stored fields from JSON, copy duplicates them
 * along with the in-memory AD_ values, and toString prints the stored fields only.
 */
package com.talrolor.tfws.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName="tb_task")
public class Task extends Entity{

    /**
     * Entity
     */
    
    @DatabaseField(id = true)
    private int ID=0;
	@DatabaseField
	private int ActivityID=0;
	@DatabaseField
	private int OrderIndex=0;
	@DatabaseField
	private int IFOmnibus=0;
	@DatabaseField
	private int IFQRCode=0;
	@DatabaseField
	private String QRCodeValue="";
	@DatabaseField
	private String QRCodeImg="";
	@DatabaseField
	private String Name="";
	@DatabaseField
	private String Prompt="";
	
    /**
     * Active Data
     */
	private boolean AD_IFFinished;
	private String AD_ShowName="";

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

	public int getOrderIndex() {
		return OrderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		OrderIndex = orderIndex;
	}

	public int getIFOmnibus() {
		return IFOmnibus;
	}

	public void setIFOmnibus(int iFOmnibus) {
		IFOmnibus = iFOmnibus;
	}

	public int getIFQRCode() {
		return IFQRCode;
	}

	public void setIFQRCode(int iFQRCode) {
		IFQRCode = iFQRCode;
	}

	public String getQRCodeValue() {
		return QRCodeValue;
	}

	public void setQRCodeValue(String qRCodeValue) {
		QRCodeValue = qRCodeValue;
	}

	public String getQRCodeImg() {
		return QRCodeImg;
	}

	public void setQRCodeImg(String qRCodeImg) {
		QRCodeImg = qRCodeImg;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPrompt() {
		return Prompt;
	}

	public void setPrompt(String prompt) {
		Prompt = prompt;
	}

	public boolean isAD_IFFinished() {
		return AD_IFFinished;
	}

	public void setAD_IFFinished(boolean aD_IFFinished) {
		AD_IFFinished = aD_IFFinished;
	}

	public String getAD_ShowName() {
		return AD_ShowName;
	}

	public void setAD_ShowName(String aD_ShowName) {
		AD_ShowName = aD_ShowName;
	}

	/**
	 * ORMLite builds objects from rows through a no-argument constructor, so this one must remain
	 * accessible.
	 */
	public Task() {
		super();
	}
	
    /**
     * Assigns the fields directly in the order shown. A missing or unreadable key, or a null
     * argument, ends the parse at that key through the empty catch, leaving later fields at 0 or
     * "" and still returning a non-null Task. For instance, without "qrcode_value" the fields ID
     * through IFQRCode are set, but QRCodeValue, QRCodeImg, Name and Prompt stay empty.
     */
    @SuppressWarnings("unused")
	public static Task ParseFromJSonObj(JSONObject pJsonObj){
    	Task temp=new Task();
        try{
        	temp.ID=pJsonObj.getInt("id");
        	temp.ActivityID=pJsonObj.getInt("activity_id");
        	temp.OrderIndex=pJsonObj.getInt("order_index");
        	temp.IFOmnibus=pJsonObj.getInt("if_omnibus");
        	temp.IFQRCode=pJsonObj.getInt("if_qrcode");
        	temp.QRCodeValue=pJsonObj.getString("qrcode_value");
        	temp.QRCodeImg=pJsonObj.getString("qrcode_img");
        	temp.Name=pJsonObj.getString("name");
        	temp.Prompt=pJsonObj.getString("prompt");
        }catch(Exception e){
        	
        }
    	return temp;
    }
    
    @Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append("ID=").append(this.ID);
		sb.append(" ,ActivityID=").append(this.ActivityID);
		sb.append(" ,OrderIndex=").append(this.OrderIndex);
		sb.append(" ,IFOmnibus=").append(this.IFOmnibus);
		sb.append(" ,IFQRCode=").append(this.IFQRCode);
		sb.append(" ,QRCodeValue=").append(this.QRCodeValue);
		sb.append(" ,QRCodeImg=").append(this.QRCodeImg);
		sb.append(" ,Name=").append(this.Name);
		sb.append(" ,Prompt=").append(this.Prompt);
		return sb.toString();
	}

	/**
	 * Copies every field declared here including AD_IFFinished and AD_ShowName; a null string
	 * comes back as "" in the copy.
	 */
	public Task copy() {
		Task temp=new Task();
		temp.ID=this.ID;
		temp.ActivityID=this.ActivityID;
		temp.OrderIndex=this.OrderIndex;
		temp.IFOmnibus=this.IFOmnibus;
		temp.IFQRCode=this.IFQRCode;
		temp.QRCodeValue=this.QRCodeValue==null?"":new String(this.QRCodeValue);
		temp.QRCodeImg=this.QRCodeImg==null?"":new String(this.QRCodeImg);
		temp.Name=this.Name==null?"":new String(this.Name);
		temp.Prompt=this.Prompt==null?"":new String(this.Prompt);
		
		temp.AD_IFFinished=this.AD_IFFinished;
		temp.AD_ShowName=this.AD_ShowName==null?"":new String(this.AD_ShowName);
		
		return temp;
	}
}

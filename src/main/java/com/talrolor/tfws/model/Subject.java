/*
 * One record keyed by an int ID, mapped by ORMLite to table tb_subject, filled either from a JSON
 * object through ParseFromJSonObj or through setters, and duplicated by copy. ParseFromJSonObj
 * reads its keys in a fixed order and stops at the first one it cannot read, so partial JSON
 * yields a partly filled object instead of an exception. toString renders every stored field for
 * logging.
 */
package com.talrolor.tfws.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "tb_subject")
public class Subject extends Entity {
	
	/**
	 * id=true makes ID the primary key, so two Subjects with the same ID map to the same row.
	 */
	@DatabaseField(id=true)
	private int ID=0;	
	
	/**
	 * Every int column defaults to 0 and every string column to the empty string, so fields a
	 * parse or caller never touches hold those values.
	 */
	@DatabaseField
	private int TaskID=0,OrderIndex=0,SubjectType=0,AnswerMode=0,AnswerNum=0,MaxChoices=0,IFMustText=0;
	
	@DatabaseField
	private int IFRightPass=0,ErrorPauseTime=0;
	
	@DatabaseField
	private String Prompt="",PromptImage="",Content="",ContentImage="";
	
	@DatabaseField
	private String AnswerUsers="",SA1="",SA2="",SA3="";
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getTaskID() {
		return TaskID;
	}
	public void setTaskID(int taskID) {
		TaskID = taskID;
	}
	public int getOrderIndex() {
		return OrderIndex;
	}
	public void setOrderIndex(int orderIndex) {
		OrderIndex = orderIndex;
	}
	public int getSubjectType() {
		return SubjectType;
	}
	public void setSubjectType(int subjectType) {
		SubjectType = subjectType;
	}
	public int getAnswerMode() {
		return AnswerMode;
	}
	public void setAnswerMode(int answerMode) {
		AnswerMode = answerMode;
	}
	public int getAnswerNum() {
		return AnswerNum;
	}
	public void setAnswerNum(int answerNum) {
		AnswerNum = answerNum;
	}
	public int getMaxChoices() {
		return MaxChoices;
	}
	public void setMaxChoices(int maxChoices) {
		MaxChoices = maxChoices;
	}
	public int getIFMustText() {
		return IFMustText;
	}
	public void setIFMustText(int iFMustText) {
		IFMustText = iFMustText;
	}
	public String getPrompt() {
		return Prompt;
	}
	public void setPrompt(String prompt) {
		Prompt = prompt;
	}
	public String getPromptImage() {
		return PromptImage;
	}
	public void setPromptImage(String promptImage) {
		PromptImage = promptImage;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getContentImage() {
		return ContentImage;
	}
	public void setContentImage(String contentImage) {
		ContentImage = contentImage;
	}
	public String getAnswerUsers() {
		return AnswerUsers;
	}
	public void setAnswerUsers(String answerUsers) {
		AnswerUsers = answerUsers;
	}
	public String getSA1() {
		return SA1;
	}
	public void setSA1(String sA1) {
		SA1 = sA1;
	}
	public String getSA2() {
		return SA2;
	}
	public void setSA2(String sA2) {
		SA2 = sA2;
	}
	public String getSA3() {
		return SA3;
	}
	public void setSA3(String sA3) {
		SA3 = sA3;
	}
	public int getIFRightPass() {
		return IFRightPass;
	}
	public void setIFRightPass(int iFRightPass) {
		IFRightPass = iFRightPass;
	}	
	public int getErrorPauseTime() {
		return ErrorPauseTime;
	}
	public void setErrorPauseTime(int errorPauseTime) {
		ErrorPauseTime = errorPauseTime;
	}
	
	/**
	 * Copies 18 keys into a new Subject in the listed order; any lookup that throws (missing key
	 * or unconvertible value) ends parsing there, so earlier fields keep parsed values and later
	 * ones stay default, e.g. without "content", ID through PromptImage are set while Content,
	 * ContentImage, AnswerUsers, SA1 to SA3, IFRightPass and ErrorPauseTime stay 0 or empty. A
	 * null argument throws at the first lookup and returns an all-default Subject, never null.
	 */
	public static Subject ParseFromJSonObj(JSONObject pJsonObj){
		Subject temp = new Subject();		
		try {			
			temp.ID = pJsonObj.getInt("id");
			temp.TaskID = pJsonObj.getInt("task_id");
			temp.OrderIndex = pJsonObj.getInt("order_index");
			temp.SubjectType = pJsonObj.getInt("subject_type");
			temp.AnswerMode = pJsonObj.getInt("answer_mode");
			temp.AnswerNum = pJsonObj.getInt("answer_num");
			temp.MaxChoices = pJsonObj.getInt("max_choices");
			temp.IFMustText = pJsonObj.getInt("if_musttext");
			temp.Prompt = pJsonObj.getString("prompt");
			temp.PromptImage = pJsonObj.getString("prompt_image");
			temp.Content = pJsonObj.getString("content");
			temp.ContentImage = pJsonObj.getString("content_image");
			temp.AnswerUsers = pJsonObj.getString("answer_users");
			temp.SA1 = pJsonObj.getString("sa1");
			temp.SA2 = pJsonObj.getString("sa2");
			temp.SA3 = pJsonObj.getString("sa3");
			// These two are read last, so they are the first fields left at 0 when any earlier key
			// is absent.
			temp.IFRightPass = pJsonObj.getInt("ifrightpass");
			temp.ErrorPauseTime = pJsonObj.getInt("errorpausetime");
		} catch (Exception e) {
		}
		
		return temp;
	}
	
	/**
	 * Lists every stored field as Name=value joined by " ,"; a string set to null prints as
	 * "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ID=").append(ID);
		sb.append(" ,TaskID=").append(TaskID);
		sb.append(" ,OrderIndex=").append(OrderIndex);
		sb.append(" ,SubjectType=").append(SubjectType);
		sb.append(" ,AnswerMode=").append(AnswerMode);
		sb.append(" ,AnswerNum=").append(AnswerNum);
		sb.append(" ,MaxChoices=").append(MaxChoices);
		sb.append(" ,IFMustText=").append(IFMustText);
		sb.append(" ,Prompt=").append(Prompt);
		sb.append(" ,PromptImage=").append(PromptImage);
		sb.append(" ,Content=").append(Content);
		sb.append(" ,ContentImage=").append(ContentImage);
		sb.append(" ,AnswerUsers=").append(AnswerUsers);
		sb.append(" ,SA1=").append(SA1);
		sb.append(" ,SA2=").append(SA2);
		sb.append(" ,SA3=").append(SA3);
		sb.append(" ,IFRightPass=").append(IFRightPass);
		sb.append(" ,ErrorPauseTime=").append(ErrorPauseTime);
		return sb.toString();
	}
	
	/**
	 * Builds an independent Subject field by field: ints are copied directly and each string is
	 * duplicated with new String, except that a null string becomes empty, so the copy holds no
	 * null strings even when the source does.
	 */
	public Subject copy(){
		Subject temp = new Subject();
		temp.ID = this.ID;
		temp.TaskID = this.TaskID;
		temp.OrderIndex = this.OrderIndex;
		temp.SubjectType = this.SubjectType;
		temp.AnswerMode = this.AnswerMode;
		temp.AnswerNum = this.AnswerNum;
		temp.MaxChoices = this.MaxChoices;
		temp.IFMustText = this.IFMustText;
		temp.Prompt = (this.Prompt == null)?"":(new String(this.Prompt));
		temp.PromptImage = (this.PromptImage == null)?"":(new String(this.PromptImage));
		temp.Content = (this.Content == null)?"":(new String(this.Content));
		temp.ContentImage = (this.ContentImage == null)?"":(new String(this.ContentImage));
		temp.AnswerUsers = (this.AnswerUsers == null)?"":(new String(this.AnswerUsers));
		temp.SA1 = (this.SA1 == null)?"":(new String(this.SA1));
		temp.SA2 = (this.SA2 == null)?"":(new String(this.SA2));
		temp.SA3 = (this.SA3 == null)?"":(new String(this.SA3));
		temp.IFRightPass = this.IFRightPass;
		temp.ErrorPauseTime = this.ErrorPauseTime;
		return temp;
	}

}

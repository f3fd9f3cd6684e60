/*
 * Holds one row of tb_fulfilsubject for ORMLite, filled either from the database or from one JSON
 * object through ParseFromJSon. The JSON path sets ID, UserID, SubjectID, the five answer strings
 * and the teacher fields. It leaves MyID for ORMLite to generate, and the three AD_M_ slots and
 * AD_NewNotInDB keep their defaults. copy builds a detached duplicate that also carries MyID and
 * AD_NewNotInDB, and resetMAnswerMode clears one AD_M_ slot at a time. toString prints the
 * persisted fields on a single line.
 */
package com.talrolor.tfws.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "tb_fulfilsubject")
public class FulfilSubject extends Entity {

	/**
	 * ID is an ordinary column filled from the JSON "id" key; the table's generated key is MyID
	 * below, so the two are independent numbers.
	 */
	@DatabaseField
	private int ID;
	
	/**
	 * ORMLite treats the 0 default of a generatedId field as unset and fills in the key itself
	 * when the object is created in the table; ParseFromJSon never touches it.
	 */
	@DatabaseField(generatedId = true)
	private int MyID=0;
	
	@DatabaseField
	private String UserID="";
	
	@DatabaseField
	private int SubjectID=0;
	
	@DatabaseField
	private String LetterAnswer="";
	
	@DatabaseField
	private String MAnswer="";
	
	@DatabaseField
	private String MCAnswer="";
	
	@DatabaseField
	private String PollAnswer="";
	
	@DatabaseField
	private String MatchAnswer="";
	
	@DatabaseField
	private String FulfilTime="";
	
	@DatabaseField
	private int IFRightAutocheck=0;
	
	/**
	 * TeacherMark is the only double column, and ParseFromJSon reads it with getDouble, so an
	 * integer such as 5 in the JSON arrives here as 5.0.
	 */
	@DatabaseField
	private double TeacherMark=0;
	
	@DatabaseField
	private int TeacherCheckLevel=0;
	
	@DatabaseField
	private String TeacherComment="";
	
	@DatabaseField
	private String TeacherRemarkTime="";
	
	/**
	 * The three AD_M_ groups (mode, answer text, selected value) form slots 1 to 3 that
	 * resetMAnswerMode picks by index; each slot starts at mode 4 with an empty answer and
	 * selection 0, and JSON parsing never sets them.
	 */
	@DatabaseField
	private int AD_M_AnswerMode1=4;
	
	@DatabaseField
	private String AD_M_Answer1="";
	
	@DatabaseField
	private int AD_M_SelectedAnswer1=0;
	
	@DatabaseField
	private int AD_M_AnswerMode2=4;
	
	@DatabaseField
	private String AD_M_Answer2="";
	
	@DatabaseField
	private int AD_M_SelectedAnswer2=0;
	
	@DatabaseField
	private int AD_M_AnswerMode3=4;
	
	@DatabaseField
	private String AD_M_Answer3="";
	
	@DatabaseField
	private int AD_M_SelectedAnswer3=0;

	private boolean AD_NewNotInDB=true;
	
	public int getMyID() {
		return MyID;
	}

	public void setMyID(int myID) {
		MyID = myID;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public int getSubjectID() {
		return SubjectID;
	}

	public void setSubjectID(int subjectID) {
		SubjectID = subjectID;
	}

	public String getLetterAnswer() {
		return LetterAnswer;
	}

	public void setLetterAnswer(String letterAnswer) {
		LetterAnswer = letterAnswer;
	}

	public String getMAnswer() {
		return MAnswer;
	}

	public void setMAnswer(String mAnswer) {
		MAnswer = mAnswer;
	}

	public String getMCAnswer() {
		return MCAnswer;
	}

	public void setMCAnswer(String mCAnswer) {
		MCAnswer = mCAnswer;
	}

	public String getPollAnswer() {
		return PollAnswer;
	}

	public void setPollAnswer(String pollAnswer) {
		PollAnswer = pollAnswer;
	}

	public String getMatchAnswer() {
		return MatchAnswer;
	}

	public void setMatchAnswer(String matchAnswer) {
		MatchAnswer = matchAnswer;
	}

	public String getFulfilTime() {
		return FulfilTime;
	}

	public void setFulfilTime(String fulfilTime) {
		FulfilTime = fulfilTime;
	}

	public int getIFRightAutocheck() {
		return IFRightAutocheck;
	}

	public void setIFRightAutocheck(int iFRightAutocheck) {
		IFRightAutocheck = iFRightAutocheck;
	}

	public double getTeacherMark() {
		return TeacherMark;
	}

	public void setTeacherMark(double teacherMark) {
		TeacherMark = teacherMark;
	}

	public int getTeacherCheckLevel() {
		return TeacherCheckLevel;
	}

	public void setTeacherCheckLevel(int teacherCheckLevel) {
		TeacherCheckLevel = teacherCheckLevel;
	}

	public String getTeacherComment() {
		return TeacherComment;
	}

	public void setTeacherComment(String teacherComment) {
		TeacherComment = teacherComment;
	}

	public String getTeacherRemarkTime() {
		return TeacherRemarkTime;
	}

	public void setTeacherRemarkTime(String teacherRemarkTime) {
		TeacherRemarkTime = teacherRemarkTime;
	}

	public int getAD_M_AnswerMode1() {
		return AD_M_AnswerMode1;
	}

	public void setAD_M_AnswerMode1(int aD_M_AnswerMode1) {
		AD_M_AnswerMode1 = aD_M_AnswerMode1;
	}

	public String getAD_M_Answer1() {
		return AD_M_Answer1;
	}

	public void setAD_M_Answer1(String aD_M_Answer1) {
		AD_M_Answer1 = aD_M_Answer1;
	}

	public int getAD_M_SelectedAnswer1() {
		return AD_M_SelectedAnswer1;
	}

	public void setAD_M_SelectedAnswer1(int aD_M_SelectedAnswer1) {
		AD_M_SelectedAnswer1 = aD_M_SelectedAnswer1;
	}

	public int getAD_M_AnswerMode2() {
		return AD_M_AnswerMode2;
	}

	public void setAD_M_AnswerMode2(int aD_M_AnswerMode2) {
		AD_M_AnswerMode2 = aD_M_AnswerMode2;
	}

	public String getAD_M_Answer2() {
		return AD_M_Answer2;
	}

	public void setAD_M_Answer2(String aD_M_Answer2) {
		AD_M_Answer2 = aD_M_Answer2;
	}

	public int getAD_M_SelectedAnswer2() {
		return AD_M_SelectedAnswer2;
	}

	public void setAD_M_SelectedAnswer2(int aD_M_SelectedAnswer2) {
		AD_M_SelectedAnswer2 = aD_M_SelectedAnswer2;
	}

	public int getAD_M_AnswerMode3() {
		return AD_M_AnswerMode3;
	}

	public void setAD_M_AnswerMode3(int aD_M_AnswerMode3) {
		AD_M_AnswerMode3 = aD_M_AnswerMode3;
	}

	public String getAD_M_Answer3() {
		return AD_M_Answer3;
	}

	public void setAD_M_Answer3(String aD_M_Answer3) {
		AD_M_Answer3 = aD_M_Answer3;
	}

	public int getAD_M_SelectedAnswer3() {
		return AD_M_SelectedAnswer3;
	}

	public void setAD_M_SelectedAnswer3(int aD_M_SelectedAnswer3) {
		AD_M_SelectedAnswer3 = aD_M_SelectedAnswer3;
	}

	public boolean isAD_NewNotInDB() {
		return AD_NewNotInDB;
	}

	public void setAD_NewNotInDB(boolean aD_NewNotInDB) {
		AD_NewNotInDB = aD_NewNotInDB;
	}

	/**
	 * ORMLite needs a public no-argument constructor to build objects from query results, so this
	 * must stay.
	 */
	public FulfilSubject() {
		super();
	}
	
	
	/**
	 * Builds an object from one JSON string and never throws. On malformed JSON, or a missing or
	 * mistyped key, it returns null.
	 */
	public static FulfilSubject ParseFromJSon(String pJson) {
		FulfilSubject temp = new FulfilSubject();
		
		try {
			
			JSONObject jo = new JSONObject(pJson);
			
			// MyID and the AD_ fields are never taken from JSON.
			temp.ID = jo.getInt("id");
			// All fourteen keys are required; the first one that is missing or cannot be read as
			// the requested type jumps to the catch, and the half-filled temp is dropped.
			temp.UserID=jo.getString("user_id");
			temp.SubjectID=jo.getInt("subject_id");
			temp.LetterAnswer=jo.getString("letter_answer");
			temp.MAnswer=jo.getString("m_answer");
			temp.MCAnswer=jo.getString("mc_answer");
			temp.PollAnswer=jo.getString("poll_answer");
			temp.MatchAnswer=jo.getString("match_answer");
			temp.FulfilTime=jo.getString("fulfil_time");
			temp.IFRightAutocheck=jo.getInt("if_right_autocheck");
			temp.TeacherMark=jo.getDouble("teacher_mark");
			temp.TeacherCheckLevel=jo.getInt("teacher_checklevel");
			temp.TeacherComment=jo.getString("teacher_comment");
			temp.TeacherRemarkTime=jo.getString("teacher_remarktime");
			
		} catch (Exception e) {
			return null;
		}
		
		// Reached only after every key was read, so a non-null result always has all of its
		// JSON-sourced fields set.
		return temp;
	}
	
	
	@Override
	public String toString() {
		// MyID is printed first, then the other columns in declaration order; AD_NewNotInDB is
		// left out, and a null string field appends the text "null".
		StringBuilder sb=new StringBuilder();
		sb.append("MyID=").append(this.MyID);
		sb.append(" ,ID=").append(this.ID);
		sb.append(" ,UserID=").append(this.UserID);
		sb.append(" ,SubjectID=").append(this.SubjectID);
		sb.append(" ,LetterAnswer=").append(this.LetterAnswer);
		sb.append(" ,MAnswer=").append(this.MAnswer);
		sb.append(" ,MCAnswer=").append(this.MCAnswer);
		sb.append(" ,PollAnswer=").append(this.PollAnswer);
		sb.append(" ,MatchAnswer=").append(this.MatchAnswer);
		sb.append(" ,FulfilTime=").append(this.FulfilTime);
		sb.append(" ,IFRightAutocheck=").append(this.IFRightAutocheck);
		sb.append(" ,TeacherMark=").append(this.TeacherMark);
		sb.append(" ,TeacherCheckLevel=").append(this.TeacherCheckLevel);
		sb.append(" ,TeacherComment=").append(this.TeacherComment);
		sb.append(" ,TeacherRemarkTime=").append(this.TeacherRemarkTime);
		sb.append(" ,AD_M_AnswerMode1=").append(this.AD_M_AnswerMode1);
		sb.append(" ,AD_M_Answer1=").append(this.AD_M_Answer1);
		sb.append(" ,AD_M_SelectedAnswer1=").append(this.AD_M_SelectedAnswer1);
		sb.append(" ,AD_M_AnswerMode2=").append(this.AD_M_AnswerMode2);
		sb.append(" ,AD_M_Answer2=").append(this.AD_M_Answer2);
		sb.append(" ,AD_M_SelectedAnswer2=").append(this.AD_M_SelectedAnswer2);
		sb.append(" ,AD_M_AnswerMode3=").append(this.AD_M_AnswerMode3);
		sb.append(" ,AD_M_Answer3=").append(this.AD_M_Answer3);
		sb.append(" ,AD_M_SelectedAnswer3=").append(this.AD_M_SelectedAnswer3);
		
		return sb.toString();
	}
	
	public FulfilSubject copy() {
		// Unlike ParseFromJSon, the copy keeps the source's MyID and AD_NewNotInDB, so it stands
		// for the same stored row in the same saved state.
		FulfilSubject temp=new FulfilSubject();
		temp.MyID=this.MyID;
		temp.ID=this.ID;
		// Each string field that is null in the source comes out as "" in the copy, so the copy
		// can differ from its source there; non-null strings are duplicated with new String.
		temp.UserID= (this.UserID==null?"":new String(this.UserID));
		temp.SubjectID=this.SubjectID;
		
		temp.LetterAnswer=(this.LetterAnswer==null?"":new String(this.LetterAnswer));
		temp.MAnswer=(this.MAnswer==null?"":new String(this.MAnswer));
		temp.MCAnswer=(this.MCAnswer==null?"":new String(this.MCAnswer));
		temp.PollAnswer=(this.PollAnswer==null?"":new String(this.PollAnswer));
		temp.MatchAnswer=(this.MatchAnswer==null?"":new String(this.MatchAnswer));
		
		temp.FulfilTime=(this.FulfilTime==null?"":new String(this.FulfilTime));
		temp.IFRightAutocheck=this.IFRightAutocheck;
		temp.TeacherMark=this.TeacherMark;
		temp.TeacherCheckLevel=this.TeacherCheckLevel;
		temp.TeacherComment=(this.TeacherComment==null?"":new String(this.TeacherComment));
		
		temp.TeacherRemarkTime=(this.TeacherRemarkTime==null?"":new String(this.TeacherRemarkTime));
		temp.AD_M_AnswerMode1=this.AD_M_AnswerMode1;
		temp.AD_M_Answer1=(this.AD_M_Answer1==null?"":new String(this.AD_M_Answer1));
		temp.AD_M_SelectedAnswer1=this.AD_M_SelectedAnswer1;
		
		temp.AD_M_AnswerMode2=this.AD_M_AnswerMode2;
		temp.AD_M_Answer2=(this.AD_M_Answer2==null?"":new String(this.AD_M_Answer2));
		temp.AD_M_SelectedAnswer2=this.AD_M_SelectedAnswer2;
		temp.AD_M_AnswerMode3=this.AD_M_AnswerMode3;
		temp.AD_M_Answer3=(this.AD_M_Answer3==null?"":new String(this.AD_M_Answer3));
		temp.AD_M_SelectedAnswer3=this.AD_M_SelectedAnswer3;
		temp.AD_NewNotInDB=this.AD_NewNotInDB;
		return temp;
	}
	
	/**
	 * Sets one slot's mode and empties its answer and selection, leaving the other two slots
	 * alone; for example resetMAnswerMode(1, 3) sets AD_M_AnswerMode3 to 1, AD_M_Answer3 to "" and
	 * AD_M_SelectedAnswer3 to 0.
	 */
	public void resetMAnswerMode(int pAnswerMode,int pOrderIndex) {
		switch (pOrderIndex) {
		case 1:
			AD_M_AnswerMode1=pAnswerMode;
			AD_M_Answer1="";
			AD_M_SelectedAnswer1=0;
			break;
		case 2:
			AD_M_AnswerMode2=pAnswerMode;
			AD_M_Answer2="";
			AD_M_SelectedAnswer2=0;
			break;
		case 3:
			AD_M_AnswerMode3=pAnswerMode;
			AD_M_Answer3="";
			AD_M_SelectedAnswer3=0;
			break;
		// Any index outside 1 to 3, such as 0 or 4, leaves the object unchanged and reports
		// nothing.
		default:
			break;
		}
	}
	


}

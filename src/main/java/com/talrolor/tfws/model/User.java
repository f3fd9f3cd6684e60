/*
 * Holds one account as a row of the tb_user table and as the result of a login reply. Parse turns
 * a JSON response stream into a User: it stores the result code and message through the inherited
 * setters, and copies the profile fields only when the code is 0. The instance can then be saved
 * through its ORMLite annotations or duplicated with copy. getBase64Info builds an HTTP Basic
 * value from the user name and password, but Parse never fills the password.
 */
package com.talrolor.tfws.model;

import android.util.Base64;

import com.talrolor.tfws.AppException;
import com.talrolor.tfws.common.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Every String field starts as an empty string, so a new or parsed User holds no null unless a
 * setter is given one.
 */
@DatabaseTable(tableName = "tb_user")
public class User extends Entity {

	public User() {
	}

	/**
	 * Primary key of tb_user, filled by Parse from the id in the reply's user object.
	 */
	@DatabaseField(id = true)
	private String ID = "";
	@DatabaseField
	private int Gender = 0;
	@DatabaseField
	private String StudentNumber = "";
	@DatabaseField
	private String UserName = "";
	@DatabaseField
	private String Password = "";
	@DatabaseField
	private String NickName = "";
	@DatabaseField
	private String NickName_eng = "";
	@DatabaseField
	private String Avatar = "";
	@DatabaseField
	private String SchoolID = "";
	@DatabaseField
	private String SchoolName = "";
	@DatabaseField
	private String SchoolName_eng = "";
	@DatabaseField()
	private String SchoolLogo = "";
	@DatabaseField
	private String GradeID = "";
	@DatabaseField
	private String GradeName = "";
	@DatabaseField
	private String ClazzID = "";
	@DatabaseField
	private String ClazzName = "";

	@DatabaseField
	private String CIDS = "";// 班级ID集合

	/**
	 * Starts at 1 and is never read from the login reply, so a parsed User always keeps 1 here.
	 */
	@DatabaseField
	private int CD_ISAutoPassword = 1;// 是否自动登录

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public int getGender() {
		return Gender;
	}

	public void setGender(int gender) {
		Gender = gender;
	}

	public String getStudentNumber() {
		return StudentNumber;
	}

	public void setStudentNumber(String studentNumber) {
		StudentNumber = studentNumber;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getNickName_eng() {
		return NickName_eng;
	}

	public void setNickName_eng(String nickName_eng) {
		NickName_eng = nickName_eng;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		// Keeps only the part before the first question mark, so "a.png?v=2" is stored as "a.png"
		// and a value without one is stored unchanged. The argument must not be null, because
		// indexOf is called on it.
		if (avatar.indexOf("?") == -1) {
			Avatar = avatar;
		} else {
			Avatar = avatar.substring(0, avatar.indexOf("?"));
		}

	}

	public String getSchoolID() {
		return SchoolID;
	}

	public void setSchoolID(String schoolID) {
		SchoolID = schoolID;
	}

	public String getSchoolName() {
		return SchoolName;
	}

	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
	}

	public String getSchoolName_eng() {
		return SchoolName_eng;
	}

	public void setSchoolName_eng(String schoolName_eng) {
		SchoolName_eng = schoolName_eng;
	}

	public String getSchoolLogo() {
		return SchoolLogo;
	}

	public void setSchoolLogo(String schoolLogo) {
		SchoolLogo = schoolLogo;
	}

	public String getGradeID() {
		return GradeID;
	}

	public void setGradeID(String gradeID) {
		GradeID = gradeID;
	}

	public String getGradeName() {
		return GradeName;
	}

	public void setGradeName(String gradeName) {
		GradeName = gradeName;
	}

	public String getClazzID() {
		return ClazzID;
	}

	public void setClazzID(String clazzID) {
		ClazzID = clazzID;
	}

	public String getClazzName() {
		return ClazzName;
	}

	public void setClazzName(String clazzName) {
		ClazzName = clazzName;
	}

	public String getCIDS() {
		return CIDS;
	}

	public void setCIDS(String pCIDS) {
		this.CIDS = pCIDS;
	}

	public int getCD_ISAutoPassword() {
		return CD_ISAutoPassword;
	}

	public void setCD_ISAutoPassword(int cD_ISAutoPassword) {
		CD_ISAutoPassword = cD_ISAutoPassword;
	}

	/**
	 * Lists every persisted field except Password, in declaration order, joined by " ,".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ID=").append(ID);
		sb.append(" ,Gender=").append(Gender);
		sb.append(" ,StudentNumber=").append(StudentNumber);
		sb.append(" ,UserName=").append(UserName);
		sb.append(" ,NickName=").append(NickName);
		sb.append(" ,NickName_eng=").append(NickName_eng);
		sb.append(" ,Avatar=").append(Avatar);
		sb.append(" ,SchoolID=").append(SchoolID);
		sb.append(" ,SchoolName=").append(SchoolName);
		sb.append(" ,SchoolName_eng=").append(SchoolName_eng);
		sb.append(" ,SchoolLogo=").append(SchoolLogo);
		sb.append(" ,GradeID=").append(GradeID);
		sb.append(" ,GradeName=").append(GradeName);
		sb.append(" ,ClazzID=").append(ClazzID);
		sb.append(" ,ClazzName=").append(ClazzName);
		sb.append(" ,CIDS=").append(CIDS);
		sb.append(" ,CD_ISAutoPassword=").append(CD_ISAutoPassword);
		return sb.toString();
	}

	/**
	 * Reads the whole stream as text and always closes it, even on failure. Any parse error or
	 * missing key, including a missing resultcode or resultmessage, is caught and sets the result
	 * code to -1. Fields copied before the failure stay set. An IOException thrown by close still
	 * reaches the caller.
	 */
	public static User Parse(InputStream pInputStream) throws IOException,
			AppException {
		final User temp = new User();
		JSONObject jo = null;
		try {
			String jsonStr = StringUtils.InputStreamToString(pInputStream);
			jo = new JSONObject(jsonStr);
			if (jo != null) {
				final int resultcode = jo.getInt("resultcode");
				temp.setResultCode(resultcode);
				temp.setResultMessage(jo.getString("resultmessage"));
				System.out.println("Login_user:" + jo);
				// Profile fields are copied only for result code 0 with a user entry present. Each
				// key read with getString or getInt is required, so one missing key stops the copy
				// and yields -1. A user entry that is not an object makes optJSONObject return
				// null, which ends the same way.
				if (resultcode == 0) {
					if (jo.has("user")) {
						JSONObject jo_user = jo.optJSONObject("user");
						temp.ID = jo_user.getString("id");
						temp.Gender = jo_user.getInt("gender");
						temp.StudentNumber = jo_user.getString("student_number");
						temp.UserName = jo_user.getString("username");
						temp.NickName = jo_user.getString("nick_name");
						temp.NickName_eng = jo_user.getString("nick_eng_name");
						temp.Avatar = jo_user.getString("avatar");
						temp.SchoolID = jo_user.getString("school_id");
						temp.SchoolName = jo_user.getString("school_name");
						temp.SchoolName_eng = jo_user.getString("school_eng_name");
						temp.SchoolLogo = jo_user.getString("school_logo");
						temp.GradeID = jo_user.getString("grade_id");
						temp.GradeName = jo_user.getString("grade_name");
						temp.ClazzID = jo_user.getString("clazz_id");
						temp.ClazzName = jo_user.getString("clazz_name");
					}
				}
				// cids is read from the top level of the reply whatever the result code is, so it
				// can be set even when the code is not 0.
				if(jo.has("cids")){
					temp.setCIDS(jo.getString("cids"));
				}
			}
		} catch (Exception e) {
			temp.setResultCode(-1);
		} finally {
			pInputStream.close();
		}
		return temp;
	}

	/**
	 * 复制实体类
	 */
	public User copy() {
		// Null fields in the source become empty strings in the copy, and Password is carried
		// over, unlike in toString. Gender and CD_ISAutoPassword are copied by value.
		User temp = new User();
		temp.ID = ID == null ? "" : new String(ID);
		temp.Gender = Gender;
		temp.StudentNumber = StudentNumber == null ? "" : new String(StudentNumber);
		temp.UserName = UserName == null ? "" : new String(UserName);
		temp.Password = Password == null ? "" : new String(Password);
		temp.NickName = NickName == null ? "" : new String(NickName);
		temp.NickName_eng = NickName_eng == null ? "" : new String(NickName_eng);
		temp.Avatar = Avatar == null ? "" : new String(Avatar);
		temp.SchoolID = SchoolID == null ? "" : new String(SchoolID);
		temp.SchoolName = SchoolName == null ? "" : new String(SchoolName);
		temp.SchoolName_eng = SchoolName_eng == null ? "" : new String(SchoolName_eng);
		temp.SchoolLogo = SchoolLogo == null ? "" : new String(SchoolLogo);
		temp.GradeID = GradeID == null ? "" : new String(GradeID);
		temp.GradeName = GradeName == null ? "" : new String(GradeName);
		temp.ClazzID = ClazzID == null ? "" : new String(ClazzID);
		temp.ClazzName = ClazzName == null ? "" : new String(ClazzName);
		temp.CIDS = CIDS == null ? "" : new String(CIDS);
		temp.CD_ISAutoPassword = CD_ISAutoPassword;
		return temp;
	}

	public String getBase64Info() {
		String temp = "";
		// Returns "" without encoding when the password is empty.
		if (!StringUtils.isEmpty(getPassword())) {
			// Encodes "UserName:Password" with the platform default charset. For example, user "a"
			// and password "b" give "a:b", which encodes to "YTpi" and is returned as "Basic
			// YTpi".
			temp = "Basic " + Base64.encodeToString(((getUserName()) + ":" + getPassword()).getBytes()
					, Base64.DEFAULT);
			// Base64.DEFAULT wraps long output and ends it with a newline, so every line break is
			// removed to keep the value on one line.
			return (temp.replace("\n", ""));
		}
		return temp;
	}

}

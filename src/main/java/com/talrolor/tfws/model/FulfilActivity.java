/*
 * Records one user's run of an activity: ids, a share code, a time used, several times kept as
 * strings, integer flags, and a teacher's mark and comment. ORMLite stores it in tb_fulfilactivity
 * under a generated MyID, while ID holds the value of the JSON "id" key. ParseFromJSonObj fills
 * the fields that come from JSON, and toString writes every field this class declares. copy
 * duplicates those same fields, including MyID and the two AD_ flags that parsing leaves at 0.
 */
package com.talrolor.tfws.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable( tableName = "tb_fulfilactivity" )
public class FulfilActivity extends Entity
{

	/**
	 * generatedId = true makes ORMLite assign this key when the row is created. The key is
	 * independent of ID, and because ID has no uniqueness constraint, two rows may hold the same
	 * ID.
	 */
	@DatabaseField(generatedId = true)
	private int					MyID					= 0;														// 不参与JSON解析
	@DatabaseField
	private int					ID						= 0;
	@DatabaseField
	private String				UserID					= "";
	@DatabaseField
	private int					ActivityID				= 0;
	@DatabaseField
	private String				ShareCode				= "";
	@DatabaseField
	private int					UseTime					= 0;
	@DatabaseField
	private String				StartTime				= "";
	@DatabaseField
	private String				EndTime					= "";
	@DatabaseField
	private String				UploadTime				= "";
	@DatabaseField
	private String				WatchTime				= "";
	/**
	 * IFFinish and the other IF fields are ints taken straight from the JSON; nothing in this
	 * class limits them to 0 or 1.
	 */
	@DatabaseField
	private int					IFFinish				= 0;
	@DatabaseField
	private int					IFShare					= 0;
	@DatabaseField
	private int					IFShareTeacherComment	= 0;
	@DatabaseField
	private int					IFShareStudentComment	= 0;
	@DatabaseField
	private String				ShareTime				= "";
	/**
	 * TeacherMark is a double read with getDouble, so a fractional mark such as 4.5 survives
	 * parsing.
	 */
	@DatabaseField
	private double				TeacherMark				= 0;
	@DatabaseField
	private String				TeacherComment			= "";
	@DatabaseField
	private String				TeacherRemarkTime		= "";

	/**
	 * The two AD_ flags are persisted but never read from JSON. They change only through their
	 * setters, and copy carries them over.
	 */
	@DatabaseField
	private int					AD_IFUpload				= 0;														// 是否已上传
	@DatabaseField
	private int					AD_IFClosed				= 0;														// 是否已关闭

	public int getMyID()
	{
		return MyID;
	}

	public void setMyID( int myID )
	{
		MyID = myID;
	}

	public int getID()
	{
		return ID;
	}

	public void setID( int iD )
	{
		ID = iD;
	}

	public String getUserID()
	{
		return UserID;
	}

	public void setUserID( String userID )
	{
		UserID = userID;
	}

	public int getActivityID()
	{
		return ActivityID;
	}

	public void setActivityID( int activityID )
	{
		ActivityID = activityID;
	}

	public String getShareCode()
	{
		return ShareCode;
	}

	public void setShareCode( String shareCode )
	{
		ShareCode = shareCode;
	}

	public int getUseTime()
	{
		return UseTime;
	}

	public void setUseTime( int useTime )
	{
		UseTime = useTime;
	}

	public String getStartTime()
	{
		return StartTime;
	}

	public void setStartTime( String startTime )
	{
		StartTime = startTime;
	}

	public String getEndTime()
	{
		return EndTime;
	}

	public void setEndTime( String endTime )
	{
		EndTime = endTime;
	}

	public String getUploadTime()
	{
		return UploadTime;
	}

	public void setUploadTime( String uploadTime )
	{
		UploadTime = uploadTime;
	}

	public String getWatchTime()
	{
		return WatchTime;
	}

	public void setWatchTime( String watchTime )
	{
		WatchTime = watchTime;
	}

	public int getIFFinish()
	{
		return IFFinish;
	}

	public void setIFFinish( int iFFinish )
	{
		IFFinish = iFFinish;
	}

	public int getIFShare()
	{
		return IFShare;
	}

	public void setIFShare( int iFShare )
	{
		IFShare = iFShare;
	}

	public int getIFShareTeacherComment()
	{
		return IFShareTeacherComment;
	}

	public void setIFShareTeacherComment( int iFShareTeacherComment )
	{
		IFShareTeacherComment = iFShareTeacherComment;
	}

	public int getIFShareStudentComment()
	{
		return IFShareStudentComment;
	}

	public void setIFShareStudentComment( int iFShareStudentComment )
	{
		IFShareStudentComment = iFShareStudentComment;
	}

	public String getShareTime()
	{
		return ShareTime;
	}

	public void setShareTime( String shareTime )
	{
		ShareTime = shareTime;
	}

	public double getTeacherMark()
	{
		return TeacherMark;
	}

	public void setTeacherMark( double teacherMark )
	{
		TeacherMark = teacherMark;
	}

	public String getTeacherComment()
	{
		return TeacherComment;
	}

	public void setTeacherComment( String teacherComment )
	{
		TeacherComment = teacherComment;
	}

	public String getTeacherRemarkTime()
	{
		return TeacherRemarkTime;
	}

	public void setTeacherRemarkTime( String teacherRemarkTime )
	{
		TeacherRemarkTime = teacherRemarkTime;
	}

	public int getAD_IFUpload()
	{
		return AD_IFUpload;
	}

	public void setAD_IFUpload( int aD_IFUpload )
	{
		AD_IFUpload = aD_IFUpload;
	}

	public int getAD_IFClosed()
	{
		return AD_IFClosed;
	}

	public void setAD_IFClosed( int aD_IFClosed )
	{
		AD_IFClosed = aD_IFClosed;
	}

	/**
	 * Takes an already parsed JSONObject. Keys are read one by one, and any exception ends the
	 * read and is swallowed, so the returned object may be only partly filled and the caller gets
	 * no signal. The AD_ flags are never set here.
	 */
	public static FulfilActivity ParseFromJSonObj( JSONObject pJsonObj )
	{
		FulfilActivity temp = new FulfilActivity();

		try
		{
			// For example, if "share_code" is absent, ID, UserID and ActivityID are filled, while
			// UseTime stays 0 and every later string stays "".
			temp.ID = pJsonObj.getInt( "id" );
			temp.UserID = pJsonObj.getString( "user_id" );
			temp.ActivityID = pJsonObj.getInt( "activity_id" );
			temp.ShareCode = pJsonObj.getString( "share_code" );
			temp.UseTime = pJsonObj.getInt( "usetime" );
			temp.StartTime = pJsonObj.getString( "starttime" );
			temp.EndTime = pJsonObj.getString( "endtime" );
			temp.UploadTime = pJsonObj.getString( "uploadtime" );
			temp.WatchTime = pJsonObj.getString( "watchtime" );
			// The JSON key for IFFinish is "if_finished". If the key is absent, IFFinish and every
			// later field keep their defaults without any error reaching the caller.
			temp.IFFinish = pJsonObj.getInt( "if_finished" );
			temp.IFShare = pJsonObj.getInt( "if_share" );
			temp.IFShareTeacherComment = pJsonObj.getInt( "if_shareteachercomment" );
			temp.IFShareStudentComment = pJsonObj.getInt( "if_sharestudentcomment" );
			temp.ShareTime = pJsonObj.getString( "sharetime" );
			// getDouble also accepts an integer JSON value, so a mark of 90 is stored and later
			// printed by toString as 90.0.
			temp.TeacherMark = pJsonObj.getDouble( "teacher_mark" );
			temp.TeacherComment = pJsonObj.getString( "teacher_comment" );
			temp.TeacherRemarkTime = pJsonObj.getString( "teacher_remarktime" );

		}
		catch( Exception ex )
		{
		}

		return temp;
	}

	@Override
	public String toString()
	{
		// Each field this class declares is written as name=value, separated by " ,", starting
		// with MyID and ending with the two AD_ flags; the Entity fields are left out. A fresh
		// object begins "MyID=0 ,ID=0 ,UserID= ,ActivityID=0".
		StringBuilder sb = new StringBuilder();

		sb.append( "MyID=" ).append( MyID );
		sb.append( " ,ID=" ).append( ID );
		sb.append( " ,UserID=" ).append( UserID );
		sb.append( " ,ActivityID=" ).append( ActivityID );
		sb.append( " ,ShareCode=" ).append( ShareCode );
		sb.append( " ,UseTime=" ).append( UseTime );
		sb.append( " ,StartTime=" ).append( StartTime );
		sb.append( " ,EndTime=" ).append( EndTime );
		sb.append( " ,UploadTime=" ).append( UploadTime );
		sb.append( " ,WatchTime=" ).append( WatchTime );
		sb.append( " ,IFFinish=" ).append( IFFinish );
		sb.append( " ,IFShare=" ).append( IFShare );
		sb.append( " ,IFShareTeacherComment=" ).append( IFShareTeacherComment );
		sb.append( " ,IFShareStudentComment=" ).append( IFShareStudentComment );
		sb.append( " ,ShareTime=" ).append( ShareTime );
		sb.append( " ,TeacherMark=" ).append( TeacherMark );
		sb.append( " ,TeacherComment=" ).append( TeacherComment );
		sb.append( " ,TeacherRemarkTime=" ).append( TeacherRemarkTime );

		sb.append( " ,AD_IFUpload=" ).append( AD_IFUpload );
		sb.append( " ,AD_IFClosed=" ).append( AD_IFClosed );
		
		return sb.toString();
	}

	/**
	 * MyID is copied, so the copy keeps the original's local key. A null string becomes "".
	 * CacheKey, ResultCode and ResultMessage from Entity are not copied and take their defaults
	 * ("", -1, "").
	 */
	public FulfilActivity copy()
	{
		// Strings go into new String objects and numbers are copied by value, so a later setter
		// call on either object does not affect the other.
		FulfilActivity temp = new FulfilActivity();

		temp.MyID = this.MyID;
		temp.ID = this.ID;
		temp.UserID = ( this.UserID == null ) ? "" : new String( this.UserID );
		temp.ActivityID = this.ActivityID;
		temp.ShareCode = ( this.ShareCode == null ) ? "" : new String( this.ShareCode );
		temp.UseTime = this.UseTime;
		temp.StartTime = ( this.StartTime == null ) ? "" : new String( this.StartTime );
		temp.EndTime = ( this.EndTime == null ) ? "" : new String( this.EndTime );
		temp.UploadTime = ( this.UploadTime == null ) ? "" : new String( this.UploadTime );
		temp.WatchTime = ( this.WatchTime == null ) ? "" : new String( this.WatchTime );
		temp.IFFinish = this.IFFinish;
		temp.IFShare = this.IFShare;
		temp.IFShareTeacherComment = this.IFShareTeacherComment;
		temp.IFShareStudentComment = this.IFShareStudentComment;
		temp.ShareTime = ( this.ShareTime == null ) ? "" : new String( this.ShareTime );
		temp.TeacherMark = this.TeacherMark;
		temp.TeacherComment = ( this.TeacherComment == null ) ? "" : new String( this.TeacherComment );
		temp.TeacherRemarkTime = ( this.TeacherRemarkTime == null ) ? "" : new String( this.TeacherRemarkTime );

		temp.AD_IFUpload = this.AD_IFUpload;
		temp.AD_IFClosed = this.AD_IFClosed;
		
		return temp;
	}
}

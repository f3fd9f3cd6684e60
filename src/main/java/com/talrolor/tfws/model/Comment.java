/*
 * Holds one comment record: integer ids, the poster's user id and name, the content, a creation
 * time kept as a string, and four AD_ name fields. ParseFromJSon fills the first eight fields from
 * JSON text, and copy makes a separate duplicate. Parsing never reads the AD_ fields, so they are
 * filled only through their setters. Every field starts at 0 or "", so a field reads as null only
 * after a setter stores null.
 */
package com.talrolor.tfws.model;

import org.json.JSONObject;

public class Comment extends Entity
{

	/**
	 * ID comes from the JSON "id" key, while CommentID comes from a separate "comment_id" key;
	 * nothing here links the two values.
	 */
	private int					ID			= 0;
	private int					FulfilsubjectID		= 0;
	private String				UserID		= "";
	private String				UserName	= "";
	private int					CommentID	= 0;
	private int					Fancy		= 0;
	private String				Content		= "";
	private String				CreateTime	= "";
	/**
	 * None of the four AD_ fields is in the JSON that ParseFromJSon reads, so they stay "" until
	 * their setters are called.
	 */
	private String				AD_NickName		= "";
	private String				AD_GroupName	= "";
	private String				AD_GradeName	= "";
	private String				AD_ClazzName	= "";

	public int getID()
	{
		return ID;
	}

	public void setID( int iD )
	{
		ID = iD;
	}

	public int getFulfilsubjectID()
	{
		return FulfilsubjectID;
	}

	public void setFulfilsubjectID( int fulfilsubjectID )
	{
		FulfilsubjectID = fulfilsubjectID;
	}

	public String getUserID()
	{
		return UserID;
	}

	public void setUserID( String userID )
	{
		UserID = userID;
	}

	public String getUserName()
	{
		return UserName;
	}

	public void setUserName( String userName )
	{
		UserName = userName;
	}

	public int getCommentID()
	{
		return CommentID;
	}

	public void setCommentID( int commentID )
	{
		CommentID = commentID;
	}

	public int getFancy()
	{
		return Fancy;
	}

	public void setFancy( int fancy )
	{
		Fancy = fancy;
	}

	public String getContent()
	{
		return Content;
	}

	public void setContent( String content )
	{
		Content = content;
	}

	public String getCreateTime()
	{
		return CreateTime;
	}

	public void setCreateTime( String createTime )
	{
		CreateTime = createTime;
	}

	public String getAD_NickName()
	{
		return AD_NickName;
	}

	public void setAD_NickName( String aD_NickName )
	{
		AD_NickName = aD_NickName;
	}

	public String getAD_GroupName()
	{
		return AD_GroupName;
	}

	public void setAD_GroupName( String aD_GroupName )
	{
		AD_GroupName = aD_GroupName;
	}

	public String getAD_GradeName()
	{
		return AD_GradeName;
	}

	public void setAD_GradeName( String aD_GradeName )
	{
		AD_GradeName = aD_GradeName;
	}

	public String getAD_ClazzName()
	{
		return AD_ClazzName;
	}

	public void setAD_ClazzName( String aD_ClazzName )
	{
		AD_ClazzName = aD_ClazzName;
	}

	
	
	/**
	 * Builds a Comment from JSON text with org.json. Any exception, such as from malformed text or
	 * a missing key, is swallowed and the partly filled object is still returned. The caller
	 * therefore cannot tell a parse failure from a record whose values really are 0 or "".
	 */
	public static Comment ParseFromJSon( String pJson )
	{
		Comment temp = new Comment();
		
		try
		{
			JSONObject jo = new JSONObject( pJson );
			
			// Keys are read in this order, and the first failing key stops the rest. For example,
			// if "comment_id" is missing, ID, FulfilsubjectID, UserID and UserName are set, while
			// CommentID, Fancy, Content and CreateTime keep 0 or "".
			temp.ID = jo.getInt("id");
			temp.FulfilsubjectID = jo.getInt("fulfilsubject_id");
			temp.UserID = jo.getString("user_uid");
			temp.UserName = jo.getString("username");
			temp.CommentID = jo.getInt("comment_id");
			temp.Fancy = jo.getInt("fancy");
			temp.Content = jo.getString("content");
			temp.CreateTime = jo.getString("createtime");
			
		}
		catch( Exception ex )
		{
		}

		return temp;
	}

	
	
	/**
	 * A null string becomes "" in the copy. The Entity fields are not carried over, so the copy
	 * has CacheKey "", ResultCode -1 and ResultMessage "".
	 */
	public Comment copy()
	{
		// Strings go into new String objects and numbers are copied by value, so a later setter
		// call on either object leaves the other unchanged.
		Comment temp = new Comment();
		
		temp.ID = this.ID;
		temp.FulfilsubjectID = this.FulfilsubjectID;
		temp.UserID = ( this.UserID == null ) ? "" : new String(this.UserID);
		temp.UserName = ( this.UserName == null ) ? "" : new String(this.UserName);
		temp.CommentID = this.CommentID;
		temp.Fancy = this.Fancy;
		temp.Content = ( this.Content == null ) ? "" : new String(this.Content);
		temp.CreateTime = ( this.CreateTime == null ) ? "" : new String(this.CreateTime);
		temp.AD_NickName = ( this.AD_NickName == null ) ? "" : new String(this.AD_NickName);
		temp.AD_GroupName = ( this.AD_GroupName == null ) ? "" : new String(this.AD_GroupName);
		temp.AD_GradeName = ( this.AD_GradeName == null ) ? "" : new String(this.AD_GradeName);
		temp.AD_ClazzName = ( this.AD_ClazzName == null ) ? "" : new String(this.AD_ClazzName);

		return temp;
	}
}

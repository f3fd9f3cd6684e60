/*
 * Maps a course, keyed by a string ID and carrying two name fields, to the ORMLite table
 * tb_course. Instances come from ParseFromJSonObj, which reads an already parsed JSONObject. copy
 * produces a duplicate with null strings replaced by "".
 */
package com.talrolor.tfws.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable( tableName = "tb_course" )
public class Course extends Entity
{

	/**
	 * id = true makes this string the table's primary key. Its value comes from the JSON
	 * "course_id" key rather than being generated by the database.
	 */
	@DatabaseField(id = true)
	private String				ID					= "";
	@DatabaseField
	private String				CourseName			= "";
	@DatabaseField
	private String				CourseENName		= "";

	public String getID()
	{
		return ID;
	}

	public void setID( String iD )
	{
		ID = iD;
	}

	public String getCourseName()
	{
		return CourseName;
	}

	public void setCourseName( String courseName )
	{
		CourseName = courseName;
	}

	public String getCourseENName()
	{
		return CourseENName;
	}

	public void setCourseENName( String courseENName )
	{
		CourseENName = courseENName;
	}

	/**
	 * A missing or unreadable key stops parsing at that point, and the exception is swallowed. For
	 * example, without "course_name" the result has its ID but both names stay "".
	 */
	public static Course ParseFromJSonObj( JSONObject pJsonObj )
	{
		Course temp = new Course();

		try
		{
			temp.ID = pJsonObj.getString( "course_id" );
			temp.CourseName = pJsonObj.getString( "course_name" );
			temp.CourseENName = pJsonObj.getString( "course_enname" );
		}
		catch( Exception ex )
		{
		}

		return temp;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append( "ID=" ).append( ID );
		sb.append( " ,CourseName=" ).append( CourseName );
		sb.append( " ,CourseENName=" ).append( CourseENName );

		return sb.toString();
	}

	public Course copy()
	{
		Course temp = new Course();

		// A null field becomes "" in the copy. The Entity fields are not copied, so the copy has
		// CacheKey "", ResultCode -1 and ResultMessage "".
		temp.ID = ( this.ID == null ) ? "" : new String( this.ID );
		temp.CourseName = ( this.CourseName == null ) ? "" : new String( this.CourseName );
		temp.CourseENName = ( this.CourseENName == null ) ? "" : new String( this.CourseENName );

		return temp;
	}
}

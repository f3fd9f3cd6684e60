/*
 * Maps a year record, an ID and a name, to tb_year, and builds it from a JSON object that carries
 * year_id and year_name.
 */
package com.talrolor.tfws.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "tb_year")
public class Year extends Entity{
	public Year() {

	}
	
	@DatabaseField(id=true)
	private String ID="";
	@DatabaseField
	private String YearName="";

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getYearName() {
		return YearName;
	}

	public void setYearName(String yearName) {
		YearName = yearName;
	}
	/**
	 * Errors are swallowed. A missing year_id leaves both fields empty, while a missing year_name
	 * keeps the ID and leaves the name empty.
	 */
	public static Year ParseFromJSonObj(JSONObject pJsonObj){
		Year temp=new Year();
		try{
			temp.ID=pJsonObj.getString("year_id");
			temp.YearName=pJsonObj.getString("year_name");
		}catch(Exception e)
		{
			
		}

		return temp;
	}
	
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append("ID=").append(ID);
		sb.append(" ,YearName=").append(YearName);
		
		return sb.toString();
	}
	
	/**
	 * 复制实体类
	 */
	public Year copy() {
		Year temp=new Year();
		// Null fields become empty strings in the copy.
		temp.ID=ID==null?"":new String(ID);
		temp.YearName=YearName==null?"":new String(YearName);
		return temp;
	}

}

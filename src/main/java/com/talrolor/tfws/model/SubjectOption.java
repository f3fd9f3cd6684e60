/*
 * Record mapped by ORMLite to table tb_subjectoption, keyed by an int ID and holding a SubjectID,
 * filled from JSON by ParseFromJSonObj or through setters, and duplicated by copy.
 * ParseFromJSonObj, toString and copy cover only the annotated columns; AD_SelectMatchSOID is an
 * in-memory value that none of them read or write.
 */
package com.talrolor.tfws.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "tb_subjectoption")
public class SubjectOption extends Entity {
	
	/**
	 * id=true makes ID the primary key of tb_subjectoption, so options sharing an ID map to one
	 * row.
	 */
	@DatabaseField(id=true)
	private int ID=0;
	
	@DatabaseField
	private int SubjectID=0,OrderIndex=0,Votes=0,IFRightOption=0;
	
	@DatabaseField
	private String OptionContent="",OptionImage="",OptionMatchContent="";
	
	private int AD_SelectMatchSOID=0;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getSubjectID() {
		return SubjectID;
	}

	public void setSubjectID(int subjectID) {
		SubjectID = subjectID;
	}

	public int getOrderIndex() {
		return OrderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		OrderIndex = orderIndex;
	}

	public String getOptionContent() {
		return OptionContent;
	}

	public void setOptionContent(String optionContent) {
		OptionContent = optionContent;
	}

	public String getOptionImage() {
		return OptionImage;
	}

	public void setOptionImage(String optionImage) {
		OptionImage = optionImage;
	}

	public String getOptionMatchContent() {
		return OptionMatchContent;
	}

	public void setOptionMatchContent(String optionMatchContent) {
		OptionMatchContent = optionMatchContent;
	}

	public int getVotes() {
		return Votes;
	}

	public void setVotes(int votes) {
		Votes = votes;
	}

	public int getIFRightOption() {
		return IFRightOption;
	}

	public void setIFRightOption(int iFRightOption) {
		IFRightOption = iFRightOption;
	}
		
	public int getAD_SelectMatchSOID() {
		return AD_SelectMatchSOID;
	}

	public void setAD_SelectMatchSOID(int aD_SelectMatchSOID) {
		AD_SelectMatchSOID = aD_SelectMatchSOID;
	}
		
	/**
	 * Reads eight keys in order; the first missing or unconvertible one stops parsing and leaves
	 * later fields at 0 or empty, e.g. lacking "option_image" keeps ID, SubjectID, OrderIndex and
	 * OptionContent but leaves OptionImage, OptionMatchContent, Votes and IFRightOption at their
	 * defaults. A null argument yields an all-default option rather than an exception.
	 */
	public static SubjectOption ParseFromJSonObj(JSONObject pJsonObj){
		SubjectOption temp = new SubjectOption();		
		try {			
			temp.ID = pJsonObj.getInt("id");
			temp.SubjectID = pJsonObj.getInt("subject_id");
			temp.OrderIndex = pJsonObj.getInt("order_index");
			temp.OptionContent = pJsonObj.getString("option_content");
			temp.OptionImage = pJsonObj.getString("option_image");
			temp.OptionMatchContent = pJsonObj.getString("option_matchcontent");
			temp.Votes = pJsonObj.getInt("votes");
			temp.IFRightOption = pJsonObj.getInt("if_right_option");
		} catch (Exception e) {
		}
		
		return temp;
	}
	
	/**
	 * Prints the eight parsed columns joined by " ,"; AD_SelectMatchSOID is left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ID=").append(ID);
		sb.append(" ,SubjectID=").append(SubjectID);
		sb.append(" ,OrderIndex=").append(OrderIndex);
		sb.append(" ,OptionContent=").append(OptionContent);
		sb.append(" ,OptionImage=").append(OptionImage);
		sb.append(" ,OptionMatchContent=").append(OptionMatchContent);
		sb.append(" ,Votes=").append(Votes);
		sb.append(" ,IFRightOption=").append(IFRightOption);
		return sb.toString();
	}

	/**
	 * Each null string becomes empty in the copy, and AD_SelectMatchSOID is not carried over, so
	 * it reads 0 on the result.
	 */
	public SubjectOption copy(){
		SubjectOption temp = new SubjectOption();
		temp.ID = this.ID;
		temp.SubjectID = this.SubjectID;
		temp.OrderIndex = this.OrderIndex;
		temp.OptionContent = (this.OptionContent == null)?"":(new String(this.OptionContent));
		temp.OptionImage = (this.OptionImage == null)?"":(new String(this.OptionImage));
		temp.OptionMatchContent = (this.OptionMatchContent == null)?"":(new String(this.OptionMatchContent));
		temp.Votes = this.Votes;
		temp.IFRightOption = this.IFRightOption;
		return temp;
	}

}

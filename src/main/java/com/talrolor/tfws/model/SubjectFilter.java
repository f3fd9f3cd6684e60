/*
 * Three int criteria, SType, TaskID and SubjectID, each starting at 0, with accessors and a copy
 * that duplicates all three so a caller can change the copy without touching the original.
 */
package com.talrolor.tfws.model;

public class SubjectFilter {
	private int SType=0,TaskID=0,SubjectID=0;

	public int getSType() {
		return SType;
	}

	public void setSType(int sType) {
		SType = sType;
	}

	public int getTaskID() {
		return TaskID;
	}

	public void setTaskID(int taskID) {
		TaskID = taskID;
	}

	public int getSubjectID() {
		return SubjectID;
	}

	public void setSubjectID(int subjectID) {
		SubjectID = subjectID;
	}	
	
	public SubjectFilter copy(){
		SubjectFilter temp = new SubjectFilter();
		temp.SType = this.SType;
		temp.TaskID = this.TaskID;
		temp.SubjectID = this.SubjectID;
		return temp;
	}
}

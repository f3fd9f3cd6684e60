/*
 * Plain pair of an int mode and its name string, starting at 0 and empty, read and written only
 * through the accessors.
 */
package com.talrolor.tfws.model;

public class MediaAnswerMode {
	private int AnswerMode=0;
	private String AnswerModeName="";
	
	public int getAnswerMode() {
		return AnswerMode;
	}
	public void setAnswerMode(int answerMode) {
		AnswerMode = answerMode;
	}
	public String getAnswerModeName() {
		return AnswerModeName;
	}
	public void setAnswerModeName(String answerModeName) {
		AnswerModeName = answerModeName;
	}
}

/*
 * Mutable holder for one media answer: five int settings and two strings, each with a plain getter
 * and setter that stores the value unchecked.
 */
package com.talrolor.tfws.model;

public class MediaAnswer {
	/**
	 * AnswerMode starts at 4 and every other int at 0, while both strings start empty, so a fresh
	 * instance returns no null until a setter stores one.
	 */
	private int MediaRec=0,MyStat=0,AnswerMode=4,IFUseMediaLibrary=0,AudioRecIndex=0;
	private String Answer="",FilePath="";
	
	public int getMediaRec() {
		return MediaRec;
	}
	public void setMediaRec(int mediaRec) {
		MediaRec = mediaRec;
	}
	public int getMyStat() {
		return MyStat;
	}
	public void setMyStat(int myStat) {
		MyStat = myStat;
	}
	public int getAnswerMode() {
		return AnswerMode;
	}
	public void setAnswerMode(int answerMode) {
		AnswerMode = answerMode;
	}
	public String getAnswer() {
		return Answer;
	}
	public void setAnswer(String answer) {
		Answer = answer;
	}
	public String getFilePath() {
		return FilePath;
	}
	public void setFilePath(String filePath) {
		FilePath = filePath;
	}
	public int getIFUseMediaLibrary() {
		return IFUseMediaLibrary;
	}
	public void setIFUseMediaLibrary(int iFUseMediaLibrary) {
		IFUseMediaLibrary = iFUseMediaLibrary;
	}
	public int getAudioRecIndex() {
		return AudioRecIndex;
	}
	public void setAudioRecIndex(int audioRecIndex) {
		AudioRecIndex = audioRecIndex;
	}
	
}

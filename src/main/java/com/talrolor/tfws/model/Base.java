/*
 * Abstract Serializable root that gives subclasses the JSON root node name, the UTF-8 charset name
 * and a protected Notice field with accessors.
 */
package com.talrolor.tfws.model;

import java.io.Serializable;

public abstract class Base implements Serializable {
	
	/**
	 * Json数据的根节点名称
	 */
	public static final String NODE_ROOT = "cyber";
	public static final String UTF8="UTF-8";
	protected Notice MyNotice;
	
	public Notice getMyNotice() {
		return MyNotice;
	}
	public void setMyNotice(Notice myNotice) {
		MyNotice = myNotice;
	}

	
}

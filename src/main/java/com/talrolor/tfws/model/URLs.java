/*
 * Collects the endpoint addresses as constants built by joining a scheme prefix, a host path and a
 * route, and keeps a plain holder for an object id, key and type.
 */
package com.talrolor.tfws.model;

import com.talrolor.tfws.common.StringUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class URLs {
	
	public final static String HOST = "app-server.example/ltt/tfws";
	public final static String IP = "app-server.example/ltt";
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";

	public static final String UPDATE_VERSION = HTTP+"test.com/cfg/MobileAppVersion.xml";

	/**
	 * Every api/ endpoint below is built on this prefix, so changing HOST moves all of them at
	 * once.
	 */
	public static final String URL_API_HOST=HTTP + HOST + "/";
	public static final String URL_PrivatePolicy=HTTP + HOST + "/eula.htm";
	public static final String URL_SPLITTER = "/";
	public static final String URL_UNDERLINE = "_";
	public static final String LOGIN_VALIDATE_HTTP=HTTP + HOST + "/userlogin/login";

	public static final String ImageIP = "192.168.1.147:8088";
	public static final String ImageFolder = "/TFWS/images/";
	/**
	 * ImageFolder carries a slash at both ends, giving exactly one separator between ImageIP and
	 * the folder and leaving the result ready for a file name to be appended.
	 */
	public static final String ImageHOST = HTTP+ImageIP+ImageFolder;
	public static final String ImageExtension=".jpg";
	public static final String ImageExtension_PNG=".png";
	

	public static final String API_UserLogin=URL_API_HOST+"api/api_UserLogin";
	public static final String API_UserLoginByID=URL_API_HOST+"api/api_UserLoginByID";
	public static final String API_InphaseActivity3=URL_API_HOST+"api/api_InphaseActivity3";
	public static final String API_InphaseActivity2=URL_API_HOST+"api/api_InphaseActivity2";
	public static final String API_InphaseActivity1=URL_API_HOST+"api/api_InphaseActivity1";
	public static final String API_InphaseActivity=URL_API_HOST+"api/api_InphaseActivity";
	public static final String API_CheckFTPISOK=URL_API_HOST+"api/api_CheckFTPISOK";
	/**
	 * These routes use IP plus "/tfws" instead of HOST. With the values above both yield the same
	 * prefix, but a change to HOST alone would not reach them. The {0}, {1} and {2} parts are
	 * numbered placeholders that have to be replaced before the text is a usable address.
	 */
	public static final String API_WebAppStartSession_Sim=HTTP+IP + "/tfws/users/aut_startappsessionByMobile/{0}/{1}";
	public static final String API_WebAppStartSession=HTTP+IP + "/tfws/users/aut_startappsessionByMobile/{0}/{1}/{2}";
	public static final String API_WebLogin=HTTP+IP + "/tfws/users/aut_login";
	public static final String API_Test=URL_API_HOST+"api/api_test";
	public static final String API_Help=HTTP+IP + "/tfws/blankpages/help";
	public static final String API_UploadFile=URL_API_HOST+"api/api_Uploadfile/{0}/{1}";
	public static final String API_CheckUpload=URL_API_HOST+"api/api_CheckUpload/{0}/{1}";
	public static final String API_UploadAnswers=URL_API_HOST+"api/api_UploadAnswers";
	private int objId;
	private String objKey="";
	private int objType;			

	public int getObjId() {
		return objId;
	}
	public void setObjId(int objId) {
		this.objId = objId;
	}
	public String getObjKey() {
		return objKey;
	}
	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}
	public int getObjType() {
		return objType;
	}
	public void setObjType(int objType) {
		this.objType = objType;
	}


	private final static String parseObjId(String path,String url_type){
		int p = path.indexOf(url_type) + url_type.length();
		String str = path.substring(p);
		String objId="";
		if(str.contains(URL_SPLITTER)){
			objId = str.split(URL_SPLITTER)[0];
		}
		else{
			objId =str;
		}
		return objId;
	}
	
	private final static String parseObjKey(String path,String url_type){
		String decodedPath=URLDecoder.decode(path);
		int p = decodedPath.indexOf(url_type) + url_type.length();
		String str = decodedPath.substring(p);
		String objKey="";
		if(str.contains("?")){
			objKey = str.split("\\?")[0];
		}
		else{
			objKey =str;
		}
		return objKey;	
	}
	
	private final static String formatURL(String path) {
		if (!path.startsWith(HTTP) && !path.startsWith(HTTPS)) {
			path = HTTP + URLEncoder.encode(path);
		}
		
		return path;
	}
	
	public final static URLs parseURL(String path) {
		if(StringUtils.isEmpty(path)){
			return null;
		}
		else{
			path=formatURL(path);
			return null;
		}
	}

}

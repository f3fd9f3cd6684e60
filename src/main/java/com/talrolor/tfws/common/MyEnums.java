/*
 * Holds string keys whose values repeat their names: three fragment tags and four setting keys,
 * for home content, refresh, the automatic login check and automatic passwords.
 */
package com.talrolor.tfws.common;

public class MyEnums {
	
	//Fragment Tag
    public static final String Tag_Login="Tag_Login";
    public static final String Tag_Home="Tag_Home";
    public static final String Tag_Settings="Tag_Settings";
    
    //首页显示内容
    public static final String Common_ShowIndex="Common_ShowIndex";
    
    //是否刷新
    public static final String Common_IFRefurbish="Common_IFRefurbish";
    
    //设置是否自动检测登录状态
    public static final String Common_ISCheckLogin="Common_ISCheckLogin";
    
    //设置是否自动生成密码
    public static final String SetPassword_ISAutoPassword="SetPassword_ISAutoPassword";
	
}

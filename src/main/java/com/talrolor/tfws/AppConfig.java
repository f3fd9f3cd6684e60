/*
 * Wraps one private SharedPreferences file for reading and writing string settings; each
 * getAppConfig call builds a new wrapper over the application context, so an instance holds
 * nothing but the preferences handle.
 */
package com.talrolor.tfws;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用程序配置：保存在 SharedPreferences 里的设置
 */
public class AppConfig {

	private static final String APP_CONFIG = "config";

	/** 语言："hk" 或 "en" */
	public static final String CONF_LANGUAGE = "lan.name";

	private SharedPreferences mPreferences;

	private AppConfig(Context pContext) {
		mPreferences = pContext.getApplicationContext().getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
	}

	public static AppConfig getAppConfig(Context pContext) {
		return new AppConfig(pContext);
	}

	/**
	 * 读取设置；没有时语言为 "hk"，其余为 ""
	 */
	public String get(String pKey) {
		return mPreferences.getString(pKey, CONF_LANGUAGE.equals(pKey) ? "hk" : "");
	}

	public void set(String pKey, String pValue) {
		// commit writes synchronously, so the value is already stored when set returns.
		mPreferences.edit().putString(pKey, pValue).commit();
	}
}

/*
 * Keeps a process-wide stack of open activities so the app can close them all at once. Screens
 * register with addActivity, and AppExit drains the stack from the top.
 */
package com.talrolor.tfws;

import java.util.Stack;

import android.app.Activity;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity pActivity) {
		activityStack.add(pActivity);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity pActivity) {
		activityStack.remove(pActivity);
		if (!pActivity.isFinishing()) {
			pActivity.finish();
		}
	}

	/**
	 * 结束所有Activity，退出应用程序
	 */
	public void AppExit() {
		while (!activityStack.isEmpty()) {
			// finishActivity removes the peeked entry, so each pass shrinks the stack and the loop
			// ends.
			finishActivity(activityStack.peek());
		}
	}
}

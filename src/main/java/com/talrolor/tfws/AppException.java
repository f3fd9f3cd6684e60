/*
 * Wraps any caught exception as one checked type whose message is the cause's toString, which
 * makeToast shows to the user.
 */
package com.talrolor.tfws;

import android.content.Context;

import com.talrolor.tfws.common.UIHelper;

/**
 * 应用程序异常：网络或数据读取失败时抛出
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(Exception pCause) {
		super(pCause.toString(), pCause);
	}

	/**
	 * 提示异常信息
	 */
	public void makeToast(Context pContext) {
		UIHelper.ToastMessage(pContext, getMessage());
	}
}

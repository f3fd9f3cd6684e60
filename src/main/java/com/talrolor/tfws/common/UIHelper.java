/*
 * Shows short toast messages and moves between the app's screens. Every screen method goes through
 * the private show helper, which starts the target activity from the caller with a plain explicit
 * Intent that carries no extras. Any data a screen needs must therefore already sit in the
 * application's global state before the screen starts. showViewAnswers sets that state before it
 * opens the web view screen. Logout asks for confirmation in the language AppContext reports, then
 * logs out and returns to the login screen.
 */
package com.talrolor.tfws.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.AppManager;
import com.talrolor.tfws.R;
import com.talrolor.tfws.view.HelpActivity;
import com.talrolor.tfws.view.HomeActivity;
import com.talrolor.tfws.view.LoginActivity;
import com.talrolor.tfws.view.MyWebViewActivity;
import com.talrolor.tfws.view.PlayingActivity;
import com.talrolor.tfws.view.SysRecActivity;
import com.talrolor.tfws.view.VideoPlayerActivity;
import com.talrolor.tfws.view.ViewShareActivity;

/**
 * 应用程序UI工具包：提示信息和界面跳转
 */
public class UIHelper {

	/** 查看答案页面（进入会话的模块号） */
	public static final int WebViewType_ViewAnswers = 4;

	/**
	 * Uses LENGTH_SHORT for text built at run time; the overload below takes a string resource ID
	 * instead.
	 */
	public static void ToastMessage(Context pContext, String pMessage) {
		Toast.makeText(pContext, pMessage, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context pContext, int pMessageID) {
		Toast.makeText(pContext, pMessageID, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The caller is not finished here, so it stays on the back stack unless the caller finishes it
	 * itself.
	 */
	private static void show(Activity pActivity, Class<?> pClass) {
		pActivity.startActivity(new Intent(pActivity, pClass));
	}

	public static void ShowLogin(Activity pActivity) {
		show(pActivity, LoginActivity.class);
	}

	public static void ShowHome(Activity pActivity) {
		show(pActivity, HomeActivity.class);
	}

	public static void showPlaying(Activity pActivity) {
		show(pActivity, PlayingActivity.class);
	}

	public static void showHelp(Activity pActivity) {
		show(pActivity, HelpActivity.class);
	}

	public static void showMyWebView(Activity pActivity) {
		show(pActivity, MyWebViewActivity.class);
	}

	public static void showViewShare(Activity pActivity) {
		show(pActivity, ViewShareActivity.class);
	}

	public static void showSysRec(Activity pActivity) {
		show(pActivity, SysRecActivity.class);
	}

	public static void showVideoPlayer(Activity pActivity) {
		show(pActivity, VideoPlayerActivity.class);
	}

	/**
	 * 查看答案：不针对某个活动的网页
	 */
	public static void showViewAnswers(Activity pActivity) {
		AppContext ac = (AppContext) pActivity.getApplication();
		// The web view reference is cleared and the type is set to WebViewType_ViewAnswers (4)
		// before the screen starts. The Intent built by show carries nothing, so this global state
		// is all the web view screen receives from this call.
		ac.getMyAppGlobal().setMyWebViewActivity(null);
		ac.getMyAppGlobal().setMyWebViewType(WebViewType_ViewAnswers);
		showMyWebView(pActivity);
	}

	/**
	 * 确认后注销，回到登录页面
	 */
	public static void Logout(final Activity pActivity, View pView) {
		final AppContext ac = (AppContext) pActivity.getApplication();
		// Any language value other than exactly "en" picks the non-English strings for the title,
		// the message and both buttons.
		boolean en = ac.getLanguage().equals("en");
		new AlertDialog.Builder(pActivity)
			.setTitle(en ? R.string.T_Tip_en : R.string.T_Tip)
			.setMessage(en ? R.string.T_Alert_Message_Logout_en : R.string.T_Alert_Message_Logout)
			.setPositiveButton(en ? R.string.T_OK_en : R.string.T_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs only for the positive button. The login screen is started before this
					// activity finishes. The negative button has a null listener, so it only
					// dismisses the dialog.
					ac.Logout();
					ShowLogin(pActivity);
					pActivity.finish();
				}
			})
			.setNegativeButton(en ? R.string.T_Cancel_en : R.string.T_Cancel, null)
			.show();
	}

	/**
	 * 退出程序
	 */
	public static void Exit(Activity pActivity) {
		// Leaves exiting entirely to AppManager's AppExit.
		AppManager.getAppManager().AppExit();
	}
}

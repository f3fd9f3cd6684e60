/*
 * Shows a shared item in an in-app WebView and lets the page's JavaScript close the screen or open
 * a comment view. On its first resume the activity builds a URL from the item ID held in the app's
 * global state and loads it with extra HTTP headers, showing a progress dialog until the page
 * finishes or fails. The WebView stays hidden until the first page finishes loading. Calls from
 * JavaScript and page errors are posted to MyHandler, which closes the activity or opens the
 * comment view on the main thread.
 */
package com.talrolor.tfws.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.UIHelper;
import com.talrolor.tfws.model.TFActivity;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class ViewShareActivity extends BaseActivity {

	/**
	 * Message codes for MyHandler; the JavaScript bridge and the error callback use them to ask
	 * for work on the main thread.
	 */
	private static final int MyHandler_CloseMySelf = 1;
	private static final int MyHandler_ViewComment = 2;

	private WebView wv_browser;

	private WebChromeClient mychromeClient;

	private InputMethodManager imm;
	private String language;

	// 當前網頁所在的次數
	private int viewappearcount = 0;

	/**
	 * Runs on the thread that created the activity, so finish() and starting another screen happen
	 * there. For a comment request, msg.obj carries the activity ID, which is turned back into an
	 * int through its string form.
	 */
	private Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyHandler_CloseMySelf: {
				finish();
				break;
			}
			case MyHandler_ViewComment: {
				int aid = Integer.parseInt(msg.obj.toString());
				viewActivityComment(aid);
				break;
			}
			}
		}
	};

	/**
	 * Back is always consumed here: HandlerBack either dismisses a showing progress dialog or
	 * finishes the activity, so it never goes to the WebView's history.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean myaction = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HandlerBack();
			myaction = true;
		} else {
			myaction = super.onKeyDown(keyCode, event);
		}
		return myaction;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.al_mywebview);
		initView();
		initValue();
		initListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (wv_browser != null) {
			wv_browser.onResume();
		}
		// HandlerIN runs on every resume, but only the first call loads the page; later calls just
		// dismiss any progress dialog.
		HandlerIN();
	}

	@Override
	protected void onPause() {
		if (wv_browser != null) {
			wv_browser.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallback = null;

	private void initView() {
		language = appContext.getLanguage();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Handles full-screen content such as video by putting the custom view into the WebView's
		// parent in place of the WebView, then swapping back when it is hidden.
		mychromeClient = new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// If a custom view is already showing, the new request only closes the old one and
				// does not show anything.
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
					return;
				}

				long tid = Thread.currentThread().getId();

				ViewGroup parent = (ViewGroup) wv_browser.getParent();
				String name = parent.getClass().getName();

				parent.removeView(wv_browser);
				parent.addView(view);

				myView = view;
				myCallback = callback;
				mychromeClient = this;
			}

			@Override
			public void onHideCustomView() {
				long tid = Thread.currentThread().getId();

				// myView is null when no custom view is showing, so a stray hide call changes
				// nothing.
				if (myView != null) {

					if (myCallback != null) {
						myCallback.onCustomViewHidden();
						myCallback = null;
					}

					ViewGroup parent = (ViewGroup) myView.getParent();
					parent.removeView(myView);
					parent.addView(wv_browser);
					myView = null;
				}
			}
		};

		wv_browser = (WebView) findViewById(R.id.wv_al_mywebview_browser);
		wv_browser.getSettings().setUserAgentString(appContext.getUserAgent());
		wv_browser.getSettings().setJavaScriptEnabled(true);
		wv_browser.setWebChromeClient(mychromeClient);
		wv_browser.addJavascriptInterface(new WebAppInterface(this), "Android");
		// Kept hidden until onPageFinished first makes it visible, so a half-loaded page is not
		// shown.
		wv_browser.setVisibility(View.GONE);
	}

	private void initValue() {
	}

	private void initListener() {
		wv_browser.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				wv_browser.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				wv_browser.setBackgroundColor(Color.TRANSPARENT);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				wv_browser.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			// Any load error dismisses the dialog and closes the activity, so a failed page is
			// never left on screen.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (MyHandler != null) {
					MyHandler.sendMessage(MyHandler.obtainMessage(MyHandler_CloseMySelf));
				}
			}
		});
	}

	private void HandlerBack() {
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		} else {
			HideAllKeyboard();
			finish();
		}
	}

	private void HideAllKeyboard() {
	}

	private void HandlerIN() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// The count is never reset, so only the first appearance in this activity's lifetime loads
		// the URL.
		viewappearcount++;
		if (viewappearcount == 1) {
			int id = appContext.getMyAppGlobal().getViewShareActivity().getID();
			String strMyModuleID = "6";
			String strMyType = "2";
			String strMyAddNew = "true";
			String strIDNumber = String.valueOf(id);
			String myurl;
			// The pattern has only three placeholders, so the add-new flag is not put into the
			// URL. For example, with ID 42 the English URL ends in /6/2/42, and any other language
			// gives /6/1/42.
			if (language.equals("en")) {
				myurl = MessageFormat.format("http://app.example/ltt/tfws/users/aut_startappsessionByMobile/{0}/{1}/{2}", strMyModuleID, strMyType, strIDNumber, strMyAddNew);
			} else {
				myurl = MessageFormat.format("http://app.example/ltt/tfws/users/aut_startappsessionByMobile/{0}/{1}/{2}", strMyModuleID, "1", strIDNumber, strMyAddNew);
			}
			
			Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
			// In call mode the request names the call's user and subject; otherwise it sends the
			// current user's Authorization value.
			if (AppContext.ifCall) {
				additionalHttpHeaders.put("ifcall", String.valueOf(1));
				additionalHttpHeaders.put("user_id", AppContext.callUserId);
				additionalHttpHeaders.put("subject_id", String.valueOf(AppContext.callSubjectId));
			} else {
				additionalHttpHeaders.put("ifcall", String.valueOf(0));
				additionalHttpHeaders.put("Authorization", appContext.getCurrentUser().getBase64Info());
			}
	
			// The dialog is indeterminate and cannot be cancelled by the user. It is dismissed
			// when the page finishes, when a load error occurs, by Back, or on a later resume.
			if (language.equals("en")) {
				progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.loading_connectserver_en), true, false);
			} else
			{
				progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.loading_connectserver), true, false);
			}
			
			wv_browser.loadUrl(myurl, additionalHttpHeaders);			
		}
	}

	/**
	 * Stores a TFActivity with only the given ID and type 3 in the global state, which the web
	 * view screen opened by UIHelper then reads.
	 */
	private void viewActivityComment(int pActivityID) {
		TFActivity tfa = new TFActivity();
		tfa.setID(pActivityID);
		appContext.getMyAppGlobal().setMyWebViewActivity(tfa);
		appContext.getMyAppGlobal().setMyWebViewType(3);
		UIHelper.showMyWebView(this);
	}

	/** Instantiate the interface and set the context */
	public class WebAppInterface {
		/**
		 * Kept from construction, but neither bridge method below uses it.
		 */
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Close this activity */
		@JavascriptInterface
		public void closeMyself() {
			// Bridge methods are called from JavaScript off the main thread, so they post to
			// MyHandler instead of acting directly.
			if (MyHandler != null) {
				MyHandler.sendMessage(MyHandler.obtainMessage(MyHandler_CloseMySelf));
			}
		}
				
		/** View Activity Comment */
		@JavascriptInterface
		public void viewComment(int pActivityID) {
			if (MyHandler != null) {
				Message msg = new Message();
				msg.what = MyHandler_ViewComment;
				// Stored as a boxed Integer; the handler reads it back with toString and parseInt.
				msg.obj = pActivityID;
				MyHandler.sendMessage(msg);
			}
		}

	}

}

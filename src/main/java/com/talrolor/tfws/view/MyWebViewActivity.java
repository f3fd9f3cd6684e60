/*
 * Hosts a WebView that opens a session page for the app, with JavaScript on, plugins on and
 * fullscreen video shown through a WebChromeClient custom view. On the first resume, HandlerIN
 * builds the URL from the web-view type, an optional activity ID and the language, adds call or
 * Authorization headers, shows a progress dialog and loads the page. The WebViewClient keeps all
 * navigation inside the view, reveals it and dismisses the dialog when a page finishes, and on a
 * load error posts a close message to MyHandler. The page's JavaScript can post the same message
 * through the "Android" bridge, and MyHandler then finishes the activity.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.R;
import com.talrolor.tfws.model.TFActivity;
import com.talrolor.tfws.model.URLs;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class MyWebViewActivity extends BaseActivity {
	private InputMethodManager imm; //创建一个InputMethodManager对象，用于隐藏键盘
	
	private String language;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here: it first leaves fullscreen video, otherwise goes to
		// HandlerBack, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
			} else {
				HandlerBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
			// Resuming and pausing the WebView together with the activity lets it suspend and
			// resume page activity.
			wv_browser.onResume();
		}
		
		// Runs on every resume, but HandlerIN loads the page only on the first one.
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
	
	private WebView wv_browser;
	private FrameLayout video_fullView;// 全屏时视频加载view
	private WebChromeClient mychromeClient;
	private void initView() {
		// Read once; HandlerIN compares it with "en" to pick the English strings and the language
		// code in the URL.
		language = appContext.getLanguage();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); //实例化对象
		
		video_fullView = (FrameLayout)findViewById(R.id.video_fullView);
		
		// 设置setWebChromeClient对象
		mychromeClient = new WebChromeClient() {
			
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				System.out.println("=========fullgreen_btn=========");
				wv_browser.setVisibility(View.INVISIBLE);
				if (xCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				video_fullView.addView(view);
				// A non-null xCustomView is the flag inCustomView reads, so the back key leaves
				// fullscreen before anything else.
				xCustomView = view;
				xCustomViewCallback = callback;
				video_fullView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onHideCustomView() {
				// Returning early when nothing is in fullscreen makes repeated calls, such as from
				// the back key, do nothing.
				if (xCustomView == null)// 不是全屏播放状态
					return;

				// Hide the custom view.
				xCustomView.setVisibility(View.GONE);
				// Remove the custom view from its container.
				video_fullView.removeView(xCustomView);
				xCustomView = null;
				video_fullView.setVisibility(View.GONE);
				// Tells the WebView that fullscreen ended, using the callback stored in
				// onShowCustomView.
				xCustomViewCallback.onCustomViewHidden();
				// Show the content view.
				wv_browser.setVisibility(View.VISIBLE);
			}
		};
		
		wv_browser = (WebView)findViewById(R.id.wv_al_mywebview_browser);
		wv_browser.getSettings().setUserAgentString(appContext.getUserAgent());
		wv_browser.getSettings().setPluginState(WebSettings.PluginState.ON);	//启动插件
		wv_browser.getSettings().setJavaScriptEnabled(true);	//启动支持JavaScript
		wv_browser.setWebChromeClient(mychromeClient);
		// Exposes WebAppInterface to page scripts as "Android", so the page can call
		// Android.closeMyself().
		wv_browser.addJavascriptInterface(new WebAppInterface(this), "Android");
		// Stays hidden until onPageFinished, so the progress dialog shows over an empty area
		// rather than a half-loaded page.
		wv_browser.setVisibility(View.GONE);
	}
	
	private void initValue() {
		
	}
	
	private void initListener() {
		//让webView能够浏览超链接的网页：设置WebViewClient
		wv_browser.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("Webview", "url:" + url);
				// Loading the URL in this WebView and returning true keeps every link inside this
				// activity instead of handing it to another app.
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
	
	private static final int MyHandler_CloseMySelf = 1;
	/**
	 * The Handler is created as a field of the activity, so it is bound to the main thread;
	 * finish() therefore runs there even when the message is posted from the JavaScript bridge
	 * thread.
	 */
	private Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyHandler_CloseMySelf :
				finish();
				
				break;
			}
		}
	};
	
	public class WebAppInterface {
	    Context context;
	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context pContext) {
	        context = pContext;
	    }
	    
	    @JavascriptInterface
	    public void closeMyself() {
        	if (MyHandler != null) {
        		MyHandler.sendMessage(MyHandler.obtainMessage(MyHandler_CloseMySelf));
        	}
	    }
	}
	
	private View xCustomView;		//显示视频区域
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	public boolean inCustomView() {
		return (xCustomView != null);
	}
	
	public void hideCustomView() {
		// Goes through the chrome client so the fullscreen state and callback are cleared in one
		// place.
		mychromeClient.onHideCustomView();
	}
	
	/**
	 * Counts resumes; only the first triggers a load, so coming back from another screen does not
	 * reload the page.
	 */
	private int viewappearcount = 0;
	private void HandlerBack() {
		System.out.println("======HandlerBack=========");
    	// While the dialog is showing, back only dismisses it; a later back finishes the activity.
    	if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		} else {
			HideAllKeyboard();
			finish();
		}
    }
	
    private void HideAllKeyboard() {

	}
    
    private void HandlerIN() {
    	// Clears any dialog left over before a possible new load.
    	if (progressDialog != null) {
			progressDialog.dismiss();
		}
    	
    	viewappearcount++;
    	if (viewappearcount == 1) {
    		int type = appContext.getMyAppGlobal().getMyWebViewType();
    		TFActivity tfa = appContext.getMyAppGlobal().getMyWebViewActivity();
    		// The ID is 0 when there is no activity; it is passed as a String so MessageFormat
    		// does not add grouping separators, e.g. 1234 stays "1234".
    		int id = tfa == null ? 0 : tfa.getID();
    		String myurl;
    		// With no activity, the session URL format from URLs is used with the type and a
    		// language code of 2 for English and 1 otherwise. With an activity, the path takes
    		// type, language code and ID, e.g. type 3, English, ID 57 gives .../3/2/57.
    		if (tfa == null) {
    			// 不针对某个活动的网页（查看答案）
    			myurl = MessageFormat.format(URLs.API_WebAppStartSession_Sim, type, language.equals("en") ? 2 : 1);
    		} else if (language.equals("en")) {
    			myurl = MessageFormat.format("http://app.example/ltt/tfws/users/aut_startappsessionByMobile/{0}/{1}/{2}", type, 2, String.valueOf(id), "true");
	    	} else {
	    		myurl = MessageFormat.format("http://app.example/ltt/tfws/users/aut_startappsessionByMobile/{0}/{1}/{2}", type, 1, String.valueOf(id), "true");
	    	}
	    	
	    	
    		Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
    		System.out.println("appContext.ifCall:"+AppContext.ifCall);
    		// Call mode sends ifcall=1 with the call user and subject IDs from AppContext's static
    		// fields; otherwise ifcall=0 and an Authorization value from the current user.
    		if (AppContext.ifCall) {
    			additionalHttpHeaders.put("ifcall", String.valueOf(1));
    			additionalHttpHeaders.put("user_id", AppContext.callUserId);
    			additionalHttpHeaders.put("subject_id", String.valueOf(AppContext.callSubjectId));
    		} else {
    			additionalHttpHeaders.put("ifcall", String.valueOf(0));
    			additionalHttpHeaders.put("Authorization", appContext.getCurrentUser().getBase64Info());
    		}
        	if (language.equals("en")) {
	    		// The dialog is indeterminate and not cancelable; onPageFinished or
	    		// onReceivedError dismisses it.
	    		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_connectserver_en), true, false);
	    	} else {
	    		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_connectserver), true, false);
	    	}
        	// The headers go only with this first request; links followed through
        	// shouldOverrideUrlLoading are loaded without them.
        	wv_browser.loadUrl(myurl, additionalHttpHeaders);
    	}

	}
}

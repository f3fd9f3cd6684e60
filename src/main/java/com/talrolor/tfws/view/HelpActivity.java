/*
 * Shows a help page in a WebView that stays hidden until its first load finishes, and reloads it
 * with an Authorization header every time the activity resumes. While each page loads, a progress
 * dialog in the user's language covers the screen; the back key closes that dialog if it is
 * showing and otherwise finishes the activity. The close button always finishes at once.
 */
package com.talrolor.tfws.view;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.talrolor.tfws.R;

import java.util.HashMap;
import java.util.Map;

public class HelpActivity extends BaseActivity {
	private static final int MyHandler_CloseMySelf = 1;

	// 声明Handler
	private  Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MyHandler_CloseMySelf:
				HelpActivity.this.finish();
				break;
			}
		}
	};
	
	private InputMethodManager imm;
	private String language;
	
	private Button btn_close;//關閉本頁

	private WebView wv_browser;
	private WebChromeClient mychromeClient;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, and true is returned so the default back handling never
		// runs; HandlerBack decides what happens.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HandlerBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.al_help);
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
		// Runs on every resume, including the first one after onCreate, so the help page is
		// fetched again each time the user returns.
		HandlerIN();
	};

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

	private void initView() {
		// Read once; "en" selects the English strings here and in the loading dialog, and any
		// other value selects the default strings.
		language = appContext.getLanguage();
		imm = (InputMethodManager) (getSystemService(Service.INPUT_METHOD_SERVICE));
		mychromeClient = new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
			}

		};
		// 內容顯示頁面
		wv_browser = (WebView) findViewById(R.id.wv_al_help_myweb);
		WebSettings wSet = wv_browser.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Stays hidden until onPageFinished so no blank or half-drawn page shows under the dialog.
		wv_browser.setVisibility(View.GONE);
		
		btn_close = (Button) findViewById(R.id.btn_al_help_close);
		if (language.equals("en")) {
			btn_close.setText(R.string.T_Close_en);
		} else {
			btn_close.setText(R.string.T_Close);
		}
	}

	private void initValue() {
	}

	private void initListener() {
		// 內容顯示頁面
		wv_browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView, and returning true stops the default
				// handling; these follow-up loads carry no extra headers.
				wv_browser.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A redirect or a new link starts a new page before the old one finishes, so the
				// old dialog is closed first to avoid stacking. The new dialog is indeterminate
				// and not cancelable by the user, so it stays until onPageFinished or the next
				// page start dismisses it.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (language.equals("en")) {
					progressDialog = ProgressDialog.show(HelpActivity.this, "",
							getResources().getString(
									R.string.loading_connectserver_en), true,
							false);
				} else {
					progressDialog = ProgressDialog.show(HelpActivity.this, "",
							getResources()
									.getString(R.string.loading_connectserver),
							true, false);
				}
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
		});
		
		// 關閉本頁
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//點擊返回鍵的離開
	private void HandlerBack(){	
		// While a page is loading, back only closes the dialog and the load keeps going; otherwise
		// the activity finishes.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}else{
			HideAllKeyboard();
			finish();
		}
	}
	
	//隱藏鍵盤
	private void HideAllKeyboard(){
				
	}
	
	// 進入Handler
	private void HandlerIN() {
		
		// Clears any dialog left over from an earlier load before the reload starts.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		String myurl = "http://app.example/ltt/tfws/blankpages/help";
		Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
		// The header value comes from the current user's getBase64Info, so a user must be set
		// before this activity resumes.
		additionalHttpHeaders.put("Authorization", appContext.getCurrentUser()
				.getBase64Info());
		wv_browser.loadUrl(myurl, additionalHttpHeaders);

	}
}

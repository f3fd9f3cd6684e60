/*
 * Shows the settings screen with a back button, a title and a ScrollLayout list. Both the header
 * back button and the device back key go through HandlerBack, which first dismisses a showing
 * progress dialog and otherwise finishes the activity. Each resume also dismisses any progress
 * dialog still present.
 */
package com.talrolor.tfws.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrolor.tfws.R;
import com.talrolor.tfws.widget.ScrollLayout;

public class SettingsActivity extends BaseActivity {
	private Button btn_h_back;	//返回按钮
	private TextView tv_h_title;	//标题
	private ScrollLayout sl_list;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back takes the same path as the header back button.
			HandlerBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.al_settings);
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
		
		HandlerIN();
	}

	@Override
	protected void onPause() {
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
		btn_h_back = (Button)findViewById(R.id.btn_al_settings_back);
		tv_h_title = (TextView)findViewById(R.id.tv_al_settings_title);
		
		// Only looked up here; nothing else in this class reads it.
		sl_list = (ScrollLayout)findViewById(R.id.w_al_settings_scrolllayout);
	}
	
	private void initValue() {
		
	}
	
	private void initListener() {
		btn_h_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandlerBack();
			}
		});
	}
	
	private int ShowIndex = 0;

	private void HandlerBack() {
		// progressDialog comes from BaseActivity; the first back press only closes a showing
		// dialog, and the next one finishes.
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
    	// Clears a dialog that may still exist when the screen comes back.
    	if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}

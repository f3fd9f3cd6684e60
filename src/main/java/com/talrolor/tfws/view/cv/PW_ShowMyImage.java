/*
 * Shows one image read from a local file path, with a close button. The constructors read the
 * "lan.name" setting before inflating and running initView, which labels the button with the
 * English string when the value is "en" and with the other string otherwise. The caller passes a
 * path to initMyImage. Pressing close drops the image view reference and calls closeMySelf so the
 * owner can remove the view.
 */
package com.talrolor.tfws.view.cv;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrolor.tfws.AppConfig;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.MyUtils;

import java.util.EventListener;

public class PW_ShowMyImage extends LinearLayout {

	private static final String TAG = PW_ShowMyImage.class.getSimpleName();

	/* Define the interface of callback here. */
	public interface ThisListener extends EventListener {
		void closeMySelf(PW_ShowMyImage view);
	}

	public ThisListener MyThisListener;

	private int MyW = 1024;
	private int MyH = 768;
	private Button btn_close;
	private ImageView iv_myimage;
	private String language;
			
	public int getMyW() {
		return MyW;
	}

	public void setMyW(int myW) {
		MyW = myW;
	}

	public int getMyH() {
		return MyH;
	}

	public void setMyH(int myH) {
		MyH = myH;
	}

	public void setThisListener(ThisListener pListener) {
		MyThisListener = pListener;
	}

	public final ThisListener getThisListener() {
		return MyThisListener;
	}

	/* ------------------ Constructors -------------- */
	public PW_ShowMyImage(Context context) {
		super(context);

		// set language 
		AppConfig mAppConfig=AppConfig.getAppConfig(context);
		language = mAppConfig.get("lan.name");
		// set rootView
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_showmyimage, this, true);
		
		
		initView();
		initValue();
		initListener();
	}

	public PW_ShowMyImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// set language 
		AppConfig mAppConfig=AppConfig.getAppConfig(context);
		language = mAppConfig.get("lan.name");
		// set rootView
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_showmyimage, this, true);
		initView();
		initValue();
		initListener();
	}

	/* ------------------ private method -------------- */
	
	private void HideAllKeyboard() {

	}

	private void HandlerIN() {

	}

	/* -------------- handler method --------------------- */
	private static final int MyHandler_Test = 1;

	private Handler MyHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MyHandler_Test:
				break;

			}
		}
	};

	private void initView() {
		btn_close = (Button) findViewById(R.id.btn_vl_pw_showmyimage_close);
		if(language.equals("en")){
			btn_close.setText(R.string.T_Close_en);
		}else{
			btn_close.setText(R.string.T_Close);
		}
		iv_myimage = (ImageView) findViewById(R.id.iv_vl_pw_showmyimage_im);
	}

	private void initValue() {

	}
	
	private void initListener() {
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After this the field is null, so initMyImage has to be called before the view is
				// closed, not after.
				iv_myimage = null;
				if (MyThisListener != null) {
					MyThisListener.closeMySelf(PW_ShowMyImage.this);
				}

			}

		});

	}

	
	public void initMyImage(String pLocalPath){
		// The bitmap from MyUtils.getLocalBitmap is set with no checks here, so any loading or
		// sizing rules live in that helper.
		Bitmap bp = MyUtils.getLocalBitmap(pLocalPath);
		iv_myimage.setImageBitmap(bp);
	}
	
	
	
	

}

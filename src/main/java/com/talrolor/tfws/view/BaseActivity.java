/*
 * Base activity that registers every screen with AppManager, records the display size and density
 * in the app-wide globals on creation, and offers a full-screen popup for viewing an image from a
 * local path. Subclasses get changeLanguage, which routes "hk" or "en" to hooks they can override,
 * and showMyImagePW, which rebuilds the popup from the stored screen size before each show.
 */
package com.talrolor.tfws.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.AppManager;
import com.talrolor.tfws.R;
import com.talrolor.tfws.view.cv.PW_ShowMyImage;

public class BaseActivity extends Activity{
	
	public AppContext appContext;
	
	public ProgressDialog progressDialog;
	
	public String currentlan;//換語言用
	
	public PopupWindow pw_imageview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appContext = (AppContext)this.getApplication();
		// Registered here and passed to finishActivity in onDestroy, so the two calls stay paired
		// over the activity's life.
		AppManager.getAppManager().addActivity(this);
		//取得分辨率
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored globally so later code, such as PW_InitMyImage, can size views to the full screen
		// in pixels.
		appContext.getMyAppGlobal().setMyScreenWidth(dm.widthPixels);
		appContext.getMyAppGlobal().setMyScreenHeight(dm.heightPixels);
		appContext.getMyAppGlobal().setMyDensity(dm.density);
		appContext.getMyAppGlobal().setMyDensityDPI(dm.densityDpi);

		 currentlan = "";
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * 轉換語言頁面
	 */
	public void changeLanguage(String pLan){
		// Only "hk" and "en" trigger a hook; any other code leaves the view unchanged.
		if(pLan.equals("hk")){
			changeHKView();
		}
		if(pLan.equals("en")){
			changeENView();
		}
	}
	public void changeHKView(){
		
	}
	public void changeENView(){
		
	}
	
	
	/**
	 * 圖片(縮圖)放大
	 */
	public void showMyImagePW(View pV,String pLocalPath){
		PW_GetMyImage(pLocalPath);
		pw_imageview.showAtLocation(pV, Gravity.CENTER, 0, 0);
	}
	
		/**
	 * 圖片檢視
	 */
	private void PW_GetMyImage(String pLocalPath) {
		// Any earlier popup is dismissed first so two image popups never stack; a fresh one is
		// then built for the new path.
		if (pw_imageview != null) {
			pw_imageview.dismiss();
		}
		PW_InitMyImage(pLocalPath);
	}
	private void PW_InitMyImage(String pLocalPath) {
		PW_ShowMyImage imageView = new PW_ShowMyImage(this);
		int sw = appContext.getMyAppGlobal().getMyScreenWidth();
		int sh = appContext.getMyAppGlobal().getMyScreenHeight();
		imageView.setMyW(sw);
		imageView.setMyH(sh);
		imageView.initMyImage(pLocalPath);
		imageView.setThisListener(new PW_ShowMyImage.ThisListener() {
			@Override
			public void closeMySelf(PW_ShowMyImage pPW_ShowMyImage) {
				pw_imageview.dismiss();
			}
		});
		pw_imageview = new PopupWindow(imageView, sw, sh);
		pw_imageview.setFocusable(true);
		pw_imageview.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_default));
	}

}

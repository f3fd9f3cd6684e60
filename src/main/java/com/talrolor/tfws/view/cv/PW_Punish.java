/*
 * Shows a penalty message and a seconds countdown, then asks its listener to close it when the
 * time runs out. The constructors read the "lan.name" setting before initView, because initView
 * and the timer both choose English text when the value is "en" and the other text otherwise. A
 * caller sets the PunishInfo through setMypunishinfo and then calls startCountDown, which converts
 * the punish time to milliseconds and starts a PunishCountDownTimer. onTick then rewrites tv_time
 * each second and onFinish calls closeMySelf. The page-loaded flag, subject filter and click flag
 * are only stored and returned for the caller.
 */
package com.talrolor.tfws.view.cv;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolor.tfws.AppConfig;
import com.talrolor.tfws.R;
import com.talrolor.tfws.model.PunishInfo;
import com.talrolor.tfws.model.SubjectFilter;

import java.util.EventListener;

public class PW_Punish extends LinearLayout {

	private static final String TAG = PW_Punish.class.getSimpleName();

	/* Define the interface of callback here. */
	public interface ThisListener extends EventListener {
		void closeMySelf(PW_Punish popupwindow);
	}

	public ThisListener MyThisListener;

	private boolean ifPageLoaded = false; // 页面是否已经加载完毕
	private SubjectFilter mySubjectFilter = null; // 作答筛选
	private boolean ifclick = false; // 是否已经点击
	private PunishInfo mypunishinfo = null; // 得到的惩罚时间
	private PunishCountDownTimer MyTimer; // 计时器
	private int MyLimitTime = 0; // 惩罚时间（s）
	private int MyTime = 0;

	private TextView tv_time; // 惩罚剩余时间显示
	private TextView tv_errormsg; // 错误信息显示
	private String language;// 获取语言类型

	/* -------------- handler method --------------------- */
	private static final int MyHandler_Test = 1;

	private Handler MyHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	public void setThisListener(ThisListener pListener) {
		MyThisListener = pListener;
	}

	public final ThisListener getThisListener() {
		return MyThisListener;
	}

	/* ------------------ Constructors -------------- */
	public PW_Punish(Context context) {
		super(context);

		// set rootView
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_punish, this, true);

		// The language must be known before initView runs, since initView picks the error message
		// by it.
		AppConfig mAppConfig = AppConfig.getAppConfig(context);
		language = mAppConfig.get("lan.name");
		initView();
		initValue();
		initListener();

	}

	public PW_Punish(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_punish, this, true);

		AppConfig mAppConfig = AppConfig.getAppConfig(context);
		language = mAppConfig.get("lan.name");
		initView();
		initValue();
		initListener();

	}

	// ---------------------getter and setter------------------//

	public boolean isIfPageLoaded() {
		return ifPageLoaded;
	}

	public void setIfPageLoaded(boolean ifPageLoaded) {
		this.ifPageLoaded = ifPageLoaded;
	}

	public SubjectFilter getMySubjectFilter() {
		return mySubjectFilter;
	}

	public void setMySubjectFilter(SubjectFilter mySubjectFilter) {
		this.mySubjectFilter = mySubjectFilter;
	}

	public boolean isIfclick() {
		return ifclick;
	}

	public void setIfclick(boolean ifclick) {
		this.ifclick = ifclick;
	}

	public PunishInfo getMypunishinfo() {
		return mypunishinfo;
	}

	public void setMypunishinfo(PunishInfo mypunishinfo) {
		this.mypunishinfo = mypunishinfo;
	}

	/* --------------------- others ----------------- */
	public void startCountDown() { // 开始计时
		// setMypunishinfo must be called before this; getPunishTime is read as seconds.
		MyLimitTime = mypunishinfo.getPunishTime();
		if (language.equals("en")) {
			tv_time.setText("0 Second");
		} else {
			tv_time.setText("0秒");
		}
		// Converts seconds to milliseconds with a one-second tick, computed as a long: a punish
		// time of 30 gives 30000 ms.
		MyTimer = new PunishCountDownTimer(MyLimitTime * Long.valueOf("1000"),
				1000);
		MyTimer.start();
	}

	private void HideAllKeyboard() {

	}

	private void HandlerIN() {

	}

	/* ------------------ private method -------------- */

	private void initView() {
		tv_errormsg = (TextView) findViewById(R.id.tv_vl_pw_punish_errormsg);
		if (language.equals("en")) {
			tv_errormsg.setText(R.string.T_Alert_Message_answers_erros_en);
		} else {
			tv_errormsg.setText(R.string.T_Alert_Message_answers_erros);
		}
		tv_time = (TextView) findViewById(R.id.tv_vl_pw_punish_time);
	}

	private void initValue() {

	}

	private void initListener() {

	}

	private class PunishCountDownTimer extends CountDownTimer {

		public PunishCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The cancel call sits in a try so that a failure there still lets the listener be
			// told.
			if (MyTimer != null) { // 关闭定时器
				try {
					MyTimer.cancel();
				} catch (Exception e) {
				}
			}
			// Closing is left to the listener; with none set, the view stays showing its last
			// tick.
			if (MyThisListener != null) {
				MyThisListener.closeMySelf(PW_Punish.this);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String s_time;
			if (language.equals("en")) {
				// Integer division truncates: 29500 ms left shows "29 Second".
				s_time = millisUntilFinished / 1000 + " Second";
			} else {
				s_time = millisUntilFinished / 1000 + "秒";
			}
			tv_time.setText(s_time); // 刷新显示

		}

	}

}

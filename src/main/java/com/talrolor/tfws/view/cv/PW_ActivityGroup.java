/*
 * A popup panel that shows the current activity and group, and lets the user close it or start the
 * activity. Each constructor inflates the layout into itself, then runs initView, initValue and
 * initListener in that order, because the later steps use the view fields that initView sets. Text
 * and background images depend on whether the app language is "en". The host Context must be a
 * BaseActivity, since its appContext supplies the language, the current user and the shared
 * activity and group. Actions are reported through ThisListener; with no listener set, taps on
 * close and on a permitted start do nothing.
 */
package com.talrolor.tfws.view.cv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.UIHelper;
import com.talrolor.tfws.model.ActivityGroup;
import com.talrolor.tfws.model.TFActivity;
import com.talrolor.tfws.view.BaseActivity;

import java.util.EventListener;

public class PW_ActivityGroup extends LinearLayout{
	private static final String TAG="PW_ActivityGroup";
	/**
	 * The only message code MyHandler checks for, and handling it does nothing.
	 */
	private static final int MyHandler_Test=1;
	private LinearLayout ll_vl_pw_activitygroup_an;
	private ImageView iv_group;
	private TextView tv_group,tv_activityname,tv_users;
	private ImageView iv_users;
	private Button btn_close,btn_start;
	/**
	 * A public field, so a host can assign it directly or through setThisListener; it may be null,
	 * and both click handlers check for that before calling it.
	 */
	public ThisListener MyThisListener;
	public interface ThisListener extends EventListener
	{
		void startTFActivity(PW_ActivityGroup pthis);
		void closeMySelf(PW_ActivityGroup pthis);
	}
	public PW_ActivityGroup(Context context)
	{
		super(context);
		String infService = Context.LAYOUT_INFLATER_SERVICE ;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		// attachToRoot is true, so the inflated views become children of this LinearLayout and
		// findViewById in initView can find them.
		li.inflate(R.layout.vl_pw_activitygroup, this,true);
		initView();
		initValue();
		initListener();
	}
	public PW_ActivityGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE ;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_activitygroup, this,true);
		initView();
		initValue();
		initListener();
	}
	public void setThisListener(ThisListener pListener)
	{
		this.MyThisListener = pListener;
	}
	public final ThisListener getThisListener()
	{	
		return MyThisListener;
	}
	private void HideAllKeyboard() {
		
	}
	private void HandlerIN() {
		
	}
	private void initView() {
		btn_close=(Button) findViewById(R.id.btn_vl_pw_activitygroup_close);
		tv_activityname=(TextView) findViewById(R.id.tv_vl_pw_activitygroup_activityname);
		ll_vl_pw_activitygroup_an=(LinearLayout) findViewById(R.id.ll_vl_pw_activitygroup_an);
	    iv_group=(ImageView) findViewById(R.id.iv_vl_pw_activitygroup_groupname);
	    tv_group=(TextView) findViewById(R.id.tv_vl_pw_activitygroup_group);
	    iv_users=(ImageView) findViewById(R.id.iv_vl_pw_activitygroup_users);
	    tv_users=(TextView) findViewById(R.id.tv_vl_pw_activitygroup_users);
	    btn_start=(Button) findViewById(R.id.btn_vl_pw_activitygroup_start);
	    
	    // Casting getContext() to BaseActivity throws ClassCastException if the panel is built
	    // with any other Context.
	    AppContext appcontext=((BaseActivity) getContext()).appContext;
	    // Only the exact string "en" selects the _en drawables; any other language value gets the
	    // default set.
	    if (appcontext.getLanguage().equals("en"))
	    {
	        btn_close.setBackgroundResource(R.drawable.sl_btn_back2_en);
			ll_vl_pw_activitygroup_an.setBackgroundResource(R.drawable.activityname_fp_en);
			iv_group.setBackgroundResource(R.drawable.groupname_fp_en);
			iv_users.setBackgroundResource(R.drawable.membername_fp_en);
			btn_start.setBackgroundResource(R.drawable.sl_btn_startmission_fp_en);	    	
	    }else{
	        btn_close.setBackgroundResource(R.drawable.sl_btn_back2);
			ll_vl_pw_activitygroup_an.setBackgroundResource(R.drawable.activityname_fp);
	    	iv_group.setBackgroundResource(R.drawable.groupname_fp);
			iv_users.setBackgroundResource(R.drawable.membername_fp);
			btn_start.setBackgroundResource(R.drawable.sl_btn_startmission_fp);
	    }    
	}

	private void initValue() {
		AppContext appcontext=((BaseActivity) getContext()).appContext;
		ActivityGroup activityGroup=appcontext.getMyAppGlobal().getMyActivityGroup();
		TFActivity activity=appcontext.getMyAppGlobal().getMyActivity();
		// If the activity is null or its ID is 0 or less, the name field keeps the text the layout
		// gave it.
		if ((activity!=null)&&(activity.getID()>0))
		  tv_activityname.setText(activity.getName());
		if ((activityGroup!=null)&&(activityGroup.getID()>0))
		{
			// The group is shown by its index number, not by a name; an index of 3 is displayed as
			// the text "3".
			tv_group.setText(String.valueOf(activityGroup.getActivityGroupIndex()));
		    if (appcontext.getLanguage().equals("en"))
		    	tv_users.setText(activityGroup.getUserNamesEN());
		    else
		    	tv_users.setText(activityGroup.getUserNames());
		}
	}
	private void initListener() {
		btn_close.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (MyThisListener!=null)
					MyThisListener.closeMySelf(PW_ActivityGroup.this);
			}
			
		});
		
		
		btn_start.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The shared state is read again on every tap, so the checks use the activity and
				// group that are current when the user taps, not when the panel was built.
				AppContext appcontext=((BaseActivity) getContext()).appContext;
				// With no activity or no group selected, a start tap does nothing, not even a toast.
				if (appcontext.getMyAppGlobal().getMyActivity()!=null && appcontext.getMyAppGlobal().getMyActivityGroup()!=null)
				{		
				   // only the group captain may start the activity
				   if ((appcontext.getMyAppGlobal().getMyActivityGroup().getCaptain().equals(appcontext.getCurrentUser().getID())))
				   {				   
				       // A captain's tap is dropped silently when no listener is set.
				       if (MyThisListener!=null)
				       {
					       MyThisListener.startTFActivity(PW_ActivityGroup.this);
				       }
				   }
				   else
				   {
					   // A user who is not the captain gets a toast in the matching language and
					   // no callback.
					   if (appcontext.getLanguage().equals("en"))
					      UIHelper.ToastMessage((BaseActivity) getContext(),getResources().getString(R.string.T_Alert_Message_NotCaptin_en));
					   else
					      UIHelper.ToastMessage((BaseActivity) getContext(),getResources().getString(R.string.T_Alert_Message_NotCaptin));
				   }
				}
			}
			
		});

	}
    /**
     * A handler with one case whose branch is empty, so messages it receives have no effect.
     */
    private Handler MyHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	int what = msg.what;
        	switch(what)
        	{
        	    case PW_ActivityGroup.MyHandler_Test:
        	    	break;
        	}
        }
    };       
}

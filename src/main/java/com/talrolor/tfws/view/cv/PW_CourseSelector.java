/*
 * A popup list of the courses in the shared AppGlobal, used to pick the course that activities are
 * filtered by. initView gets AppGlobal from the application context, keeps it in myAppGlobal and
 * gives its course list to the adapter. The adapter and the click handler both compare each
 * course's ID with the activity filter's course ID. The matching row is highlighted and tapping it
 * does nothing. A tap on any other course, or on any course when the filter's ID is empty, goes to
 * ThisListener. The panel does not change the filter; the host has to.
 */
package com.talrolor.tfws.view.cv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.StringUtils;
import com.talrolor.tfws.model.AppGlobal;
import com.talrolor.tfws.model.Course;
import com.talrolor.tfws.view.ArrayListAdapter;
import com.talrolor.tfws.view.BaseActivity;

import java.util.EventListener;

public class PW_CourseSelector extends LinearLayout{
	private static final String TAG="PW_CourseSelector";
	private static final int MyHandler_Test=1;
	private ListView lv_list;
	public ThisListener MyThisListener;
	private MyListAdapter myad;
	/**
	 * Set once in initView; the adapter and click handler read the activity filter through it each
	 * time, so they see the filter as it is when they run.
	 */
	private AppGlobal myAppGlobal=null;
	public interface ThisListener extends EventListener
	{

		void selectCourse(PW_CourseSelector pthis, Course selectedcourse);

	}
	public PW_CourseSelector(Context context)
	{
		super(context);
		String infService = Context.LAYOUT_INFLATER_SERVICE ;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_selector, this,true);
		initView();
		initValue();
		initListener();
	}
	public PW_CourseSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE ;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_selector, this,true);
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
		myAppGlobal=((AppContext) getContext().getApplicationContext()).getMyAppGlobal();
		lv_list=(ListView) findViewById(R.id.lv_vl_pw_selector_list);
		myad=new MyListAdapter((BaseActivity) getContext());
		lv_list.setAdapter(myad);
		// Prints to standard output only; it does not affect the list.
		System.out.println("PW_CourseSelector_initView:"+myAppGlobal.getMyCourses());
		// The courses are loaded only once, while the panel is being built.
		myad.setList(myAppGlobal.getMyCourses());
	}
	private void initValue() {
		
	}
	private void initListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Course mycourse=(Course) parent.getItemAtPosition(position);
				System.out.println("mycourse:"+mycourse);
				System.out.println("getCourseID:"+myAppGlobal.getMyActivityFilter().getCourseID());		
				System.out.println("getYearID:"+myAppGlobal.getMyActivityFilter().getYearID());
				System.out.println("mycourse.getID():"+mycourse.getID());
				// If the filter holds course X's ID, a tap on X is ignored and a tap on any other
				// course notifies the listener; if the filter's ID is empty, every tap notifies.
				if (((StringUtils.isEmpty(myAppGlobal.getMyActivityFilter().getCourseID()) || (!myAppGlobal.getMyActivityFilter().getCourseID().equals(mycourse.getID()))))&&(MyThisListener!=null))
				   MyThisListener.selectCourse(PW_CourseSelector.this, mycourse);				
			}
			
		});
	}
    private Handler MyHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	int what = msg.what;
        	switch(what)
        	{
        	    case MyHandler_Test:
        	    	break;
        	}
        }
    };   
	private class Holder{
		TextView tv_name;
	}
	private class MyListAdapter extends ArrayListAdapter<Course>
	{
	    public MyListAdapter(Activity pActivity) {
			super(pActivity);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				Holder vh;
				if (convertView==null){
					try {
						convertView=mContext.getLayoutInflater().inflate(R.layout.vl_it_selector, null);
						vh=new Holder();
						vh.tv_name=(TextView) convertView.findViewById(R.id.tv_vl_it_selector_name);
						convertView.setTag(vh);
					} catch (Exception e) {
						vh=(Holder) convertView.getTag();
					}
				}else{
					vh=(Holder) convertView.getTag();
				}
				if (vh!=null)
			    {
					// In English mode the English name is shown, but the emptiness test still
					// checks the default name, so a course with an empty default name shows blank
					// in both modes.
					if (((BaseActivity) PW_CourseSelector.this.getContext()).appContext.getLanguage().equals("en"))
						vh.tv_name.setText(StringUtils.isEmpty(mList.get(position).getCourseName())?"":mList.get(position).getCourseENName());
					else
						vh.tv_name.setText(StringUtils.isEmpty(mList.get(position).getCourseName())?"":mList.get(position).getCourseName());

					// When the filter's course ID is empty, no row is highlighted.
					if ((!StringUtils.isEmpty(myAppGlobal.getMyActivityFilter().getCourseID())) && (myAppGlobal.getMyActivityFilter().getCourseID().equals(mList.get(position).getID())))
					{
					   convertView.setBackgroundResource(R.drawable.bg_listitem1_rollover);	
					}else
					{
					   convertView.setBackgroundResource(R.drawable.bg_listitem1);	
					}
			    }
				return convertView;
		}	
	
	}	
}

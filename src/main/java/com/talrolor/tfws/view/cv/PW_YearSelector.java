/*
 * Lists the years held in the application's AppGlobal and reports a tapped year to a listener. The
 * constructors inflate the same vl_pw_selector layout the page selector uses; initView then
 * fetches AppGlobal from the AppContext application object, builds the adapter from getMyYears and
 * attaches it. The selected year is the activity filter's year ID, read again on every tap and
 * every row draw, so the highlight and the click check follow changes made elsewhere in AppGlobal.
 * The context must be a BaseActivity and the application object an AppContext, because both are
 * cast.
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
import com.talrolor.tfws.model.Year;
import com.talrolor.tfws.view.ArrayListAdapter;
import com.talrolor.tfws.view.BaseActivity;

import java.util.EventListener;

public class PW_YearSelector extends LinearLayout {

	private static final String TAG = PW_YearSelector.class.getSimpleName();


	/* Define the interface of callback here. */
	public interface ThisListener extends EventListener {
		void selectYear(PW_YearSelector view, Year pYear);
	}

	public ThisListener MyThisListener;
	public void setThisListener(ThisListener pListener) {
        MyThisListener = pListener;
    }
    public final ThisListener getThisListener() {
        return MyThisListener;
    }
	
  
	private ListView lv_list;
	private MyListAdapter myad;
	/**
	 * Shared application state; set in initView and read by both the click handler and getView.
	 */
	private AppGlobal myAppGlobal = null;

	/*-------------- handler method ---------------------*/
	private static final int MyHandler_Test = 1;

	private Handler MyHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	
	/*------------------ Constructors --------------*/
	public PW_YearSelector(Context context) {
		super(context);

		// set rootView
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_selector, this, true);

		initView();
		initValue();
		initListener();

	}

	public PW_YearSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_selector, this, true);

		initView();
		initValue();
		initListener();

	}

	/*------------------ private method --------------*/
	
	private void HideAllKeyboard(){
		
	}
	
	private void HandlerIN(){
		
	}
	
	private void initView(){
		
    	myAppGlobal =  ((AppContext)getContext().getApplicationContext()).getMyAppGlobal();		
    	
    	lv_list = (ListView) findViewById(R.id.lv_vl_pw_selector_list);
    	myad = new MyListAdapter((BaseActivity) getContext());
    	lv_list.setAdapter(myad); 
    	myad.setList(myAppGlobal.getMyYears());
		
	}
	
	private void initValue(){

	}
	
	private void initListener(){
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position,
		          long id) {

		    	
				// notify only when a different year is chosen
		    	Year myyear =  (Year) parent.getItemAtPosition(position);
		    	// A tap is reported when no year is selected yet (empty ID) or when the tapped
		    	// year's ID differs from the filter's; if both IDs are "A", nothing is sent.
		    	if(StringUtils.isEmpty(myAppGlobal.getMyActivityFilter().getYearID())||
		    			!myAppGlobal.getMyActivityFilter().getYearID().equals(myyear.getID())){
					if (MyThisListener != null) {
						MyThisListener.selectYear(PW_YearSelector.this , myyear );
					}
		    	}

		    }
		});        
    
	
	}
	
	/* listview adapter */
	private class MyListAdapter extends ArrayListAdapter<Year> {

		public MyListAdapter(Activity pActivity) {
			super(pActivity);
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {

			Holder vh = null;
			if (convertView == null) {
				try {
					convertView = mContext.getLayoutInflater().inflate(
							R.layout.vl_it_selector, null);
					vh = new Holder();
					
					vh.tv_name= (TextView) convertView.findViewById(R.id.tv_vl_it_selector_name);
					convertView.setTag(vh);
				} catch (Exception e) {
					vh = (Holder) convertView.getTag();
				}
			} else {
				vh = (Holder) convertView.getTag();
				
			}
			if (vh != null) {
				// The row text falls back to an empty string whenever StringUtils.isEmpty reports
				// the name empty.
				vh.tv_name.setText(StringUtils.isEmpty(mList.get(position).getYearName())?"":mList.get(position).getYearName());
				// highlight the currently selected year
				if (!StringUtils.isEmpty(myAppGlobal.getMyActivityFilter().getYearID())&&myAppGlobal.getMyActivityFilter().getYearID().equals(mList.get(position).getID())) {
					convertView .setBackgroundResource(R.drawable.bg_listitem1_rollover);
							
				} else {
	
					// Reset here so a row recycled from the highlighted position does not keep its
					// background.
					convertView
							.setBackgroundResource(R.drawable.bg_listitem1);
				}
				
			}
			
			
			return convertView;
		}
	}
	
	/**
	 * Caches the row's TextView in the view tag so findViewById runs once per inflated row.
	 */
	private class Holder {
		public TextView tv_name ;		
	}	
	

}

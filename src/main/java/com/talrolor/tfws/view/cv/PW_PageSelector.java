/*
 * Shows a scrolling list of page numbers and reports which page the user taps. Each constructor
 * inflates vl_pw_selector into this view, then runs initView, initValue and initListener in that
 * order, so the list and its adapter exist before the click listener is attached. SetListData
 * builds one PageInfo per page and hands the list to the adapter. The click handler and getView
 * both read pageindex: the handler drops taps on that page and getView highlights its row.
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

import com.talrolor.tfws.R;
import com.talrolor.tfws.view.ArrayListAdapter;
import com.talrolor.tfws.view.BaseActivity;

import java.util.ArrayList;
import java.util.EventListener;

public class PW_PageSelector extends LinearLayout {

	private static final String TAG = PW_PageSelector.class.getSimpleName();

	/**
	 * Zero-based index of the current page. It stays -1 until SetListData runs, so no row matches
	 * it: nothing is highlighted and every tap is reported.
	 */
	private int pageindex = -1;

	/* Define the interface of callback here. */
	public interface ThisListener extends EventListener {
		void selectPage(PW_PageSelector view, int pIndex);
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

			
	/*------------------ Constructors --------------*/
	public PW_PageSelector(Context context) {
		super(context);

		// set rootView
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_selector, this, true);

		initView();
		initValue();
		initListener();

	}

	public PW_PageSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_selector, this, true);

		initView();
		initValue();
		initListener();

	}
	
	/*--------------------- others -----------------*/	
	public void SetListData(int pPageCount , int pPageIndex){

		
		// Set before the list is rebuilt so that getView, which compares each row's Page with this
		// field, sees the new value.
		pageindex = pPageIndex;
		
		pagelist = new ArrayList<PageInfo>();
		// For a count of zero or less the new list stays empty and is not passed to the adapter,
		// so the adapter keeps the rows it had.
		if(pPageCount >0){
			for(int i= 0 ; i<pPageCount ;i++){
				PageInfo item = new PageInfo();
				item.Page = i;
				// Labels are one-based: for pPageCount 3 the rows read "1", "2", "3" and carry
				// Page values 0, 1, 2.
				item.PageName= String.valueOf(i+1) ;
				pagelist.add(item); 
			}
			myad.setList(pagelist);
		}		
		
	}
	
	
	/*-------------- handler method ---------------------*/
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


	/*------------------ private method --------------*/
	
	private void HideAllKeyboard(){
		
	}
	
	private void HandlerIN(){
		
	}
	
	private void initView(){
    	lv_list = (ListView) findViewById(R.id.lv_vl_pw_selector_list);
    	// The cast means the view must be created with a BaseActivity context.
    	myad = new MyListAdapter((BaseActivity) getContext());
    	lv_list.setAdapter(myad);
    	myad.setList(pagelist);
		
	}
	
	private void initValue(){

	}
	
	private void initListener(){
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position,
		          long id) {

		    	
				// notify only when a different page is chosen
				PageInfo item =  (PageInfo) parent.getItemAtPosition(position);
				// A tap on the current page sends no callback; with pageindex 2, a tap on the row
				// labelled "3" is dropped.
				if(item.Page != pageindex){
					if (MyThisListener != null) {
						MyThisListener.selectPage(PW_PageSelector.this , item.Page );
					}
				}
				
		    }
		});        
    
	
	}
	

	/* data-source for listview */
	
	private ArrayList<PageInfo> pagelist;
	/**
	 * One row: Page is the value passed to selectPage, and PageName is the text shown.
	 */
	private class PageInfo{
		int Page ; // zero-based page index
		String PageName;
	}	
	
	
	/* listview adapter */
	private class MyListAdapter extends ArrayListAdapter<PageInfo> {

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
				// highlight the current page
				if ( mList.get(position).Page  == pageindex) {
					convertView .setBackgroundResource(R.drawable.bg_listitem1_rollover);
				} else {

					// Set explicitly because rows are recycled; without it a reused view could
					// keep the highlighted background.
					convertView
							.setBackgroundResource(R.drawable.bg_listitem1);
				}
				
				
				vh.tv_name.setText(mList.get(position).PageName);

				
			}
			
			
			return convertView;
		}
	}
	
	/**
	 * Keeps the row's TextView in the view tag so findViewById runs only when a row is first
	 * inflated.
	 */
	private class Holder {
		public TextView tv_name ;		
	}	
	
}

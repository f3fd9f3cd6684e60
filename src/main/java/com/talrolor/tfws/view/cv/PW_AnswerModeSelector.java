/*
 * A popup list for choosing how an answer is recorded: photo, video or audio, as modes 4, 5 and 6.
 * initView builds the three fixed entries, naming them in English when the language is "en" and in
 * the local strings otherwise, and gives them to an adapter. The adapter highlights the entry that
 * matches CurrentAnswerMode. A tap on a different mode goes to ThisListener. The panel never
 * changes CurrentAnswerMode itself, so the host sets it and then calls reBindData to move the
 * highlight.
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
import com.talrolor.tfws.model.MediaAnswerMode;
import com.talrolor.tfws.view.ArrayListAdapter;
import com.talrolor.tfws.view.BaseActivity;

import java.util.ArrayList;
import java.util.EventListener;

public class PW_AnswerModeSelector extends LinearLayout{
	private static final String TAG="PW_AnswerModeSelector";
	private static final int MyHandler_Test=1;
	private ListView lv_list;
	public ThisListener MyThisListener;
	private MyListAdapter myad;
	private ArrayList<MediaAnswerMode> arr_answermode=new ArrayList<MediaAnswerMode>();

	/**
	 * Starts at 4, so the photo entry is highlighted until the host sets another mode.
	 */
	private int CurrentAnswerMode=4;
	
	public int getCurrentAnswerMode() {
		return CurrentAnswerMode;
	}
	public void setCurrentAnswerMode(int currentAnswerMode) {
		CurrentAnswerMode = currentAnswerMode;
	}
	public interface ThisListener extends EventListener
	{

		void selectAnswermode(PW_AnswerModeSelector pthis, MediaAnswerMode selectedmediaanswermode);

	}
	public PW_AnswerModeSelector(Context context)
	{
		super(context);
		String infService = Context.LAYOUT_INFLATER_SERVICE ;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_selector, this,true);
		initView();
		initValue();
		initListener();
	}
	public PW_AnswerModeSelector(Context context, AttributeSet attrs) {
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
		// The language comes from the application context cast to AppContext, not from a
		// BaseActivity; only "en" gives the English names.
		String Local_language =((AppContext) getContext().getApplicationContext()).getLanguage();
		
		MediaAnswerMode mam1=new MediaAnswerMode();
		MediaAnswerMode mam2=new MediaAnswerMode();
		MediaAnswerMode mam3=new MediaAnswerMode();
		
		// 4 = photo, 5 = video, 6 = audio
		mam1.setAnswerMode(4);
		mam2.setAnswerMode(5);
		mam3.setAnswerMode(6);
		
		if(Local_language.equals("en")){
			mam1.setAnswerModeName("photo taking");
			mam2.setAnswerModeName("video recording");
			mam3.setAnswerModeName("audio recording");			
		}else{
			mam1.setAnswerModeName("拍照");
			mam2.setAnswerModeName("錄影");
			mam3.setAnswerModeName("錄音");
		}

		// The order of these adds sets the list order: photo first, then video, then audio.
		arr_answermode.add(mam1);
		arr_answermode.add(mam2);
		arr_answermode.add(mam3);	

		lv_list=(ListView) findViewById(R.id.lv_vl_pw_selector_list);
		// The adapter is given getContext() cast to BaseActivity, so the host Context must be a
		// BaseActivity.
		myad=new MyListAdapter((BaseActivity) getContext());
		lv_list.setAdapter(myad);

		// reBindData later passes this same ArrayList to the adapter again.
		myad.setList(arr_answermode);
	}
	private void initValue() {
		
	}
	private void initListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the adapter's entry for the tapped row, which is one
				// of the three MediaAnswerMode objects built in initView.
				MediaAnswerMode mam=(MediaAnswerMode) parent.getItemAtPosition(position);
				// Tapping the mode that is already current is ignored. CurrentAnswerMode is not
				// changed here; the host has to call setCurrentAnswerMode.
				if ((mam.getAnswerMode()!=CurrentAnswerMode)&&(MyThisListener!=null))
				  MyThisListener.selectAnswermode(PW_AnswerModeSelector.this, mam);				
			}
			
		});
	}
    private Handler MyHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	int what = msg.what;
        	switch(what)
        	{
        	    case PW_AnswerModeSelector.MyHandler_Test:
        	    	break;
        	}
        }
    };   
	private class Holder{
		TextView tv_name;
	}
	private class MyListAdapter extends ArrayListAdapter<MediaAnswerMode>
	{
	    public MyListAdapter(Activity pActivity) {
			super(pActivity);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				Holder vh;
				// A row is inflated only when convertView is null; a recycled row reuses the
				// Holder stored in its tag.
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
				// If there is no holder, the row is returned without text or background.
				if (vh!=null)
			    {
					vh.tv_name.setText(mList.get(position).getAnswerModeName());
					
					// With CurrentAnswerMode 5, only the video row gets the rollover background.
					// Both branches set a background, so a recycled row does not keep an old
					// highlight.
					if (mList.get(position).getAnswerMode()==CurrentAnswerMode)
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
	/**
	 * Hands the same list back to the adapter and refreshes it, which redraws the highlight after
	 * CurrentAnswerMode changes.
	 */
	public void reBindData()
	{
		myad.setList(arr_answermode);
		myad.notifyDataSetChanged();
	}
}

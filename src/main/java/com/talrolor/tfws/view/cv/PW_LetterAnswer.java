/*
 * A popup list of answer options; picking an option reports it to the host. The host supplies the
 * options through SetListData. The adapter shows each option's match content and highlights the
 * option whose ID equals CurrentSOID. A tap on an option with a different ID calls ThisListener,
 * and the host is left to set CurrentSOID. MyButton is only stored and returned here.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolor.tfws.R;
import com.talrolor.tfws.model.SubjectOption;
import com.talrolor.tfws.view.ArrayListAdapter;
import com.talrolor.tfws.view.BaseActivity;

import java.util.ArrayList;
import java.util.EventListener;

public class PW_LetterAnswer extends LinearLayout{
	private static final String TAG="PW_LetterAnswer";
	private static final int MyHandler_Test=1;
	private Button MyButton;
	private ListView lv_list;
	public ThisListener MyThisListener;
	private MyListAdapter myad;
	/**
	 * Null until SetListData is called, so initView gives the adapter a null list.
	 */
	private ArrayList<SubjectOption> arr_subjectoption;
	/**
	 * Starts at 0, so until the host sets it, only an option whose ID is 0 is highlighted or
	 * ignored on tap.
	 */
	private int CurrentSOID=0;
	public Button getMyButton() {
		return MyButton;
	}
	public void setMyButton(Button myButton) {
		MyButton = myButton;
	}
	public int getCurrentSOID() {
		return CurrentSOID;
	}
	public void setCurrentSOID(int currentSOID) {
		CurrentSOID = currentSOID;
	}
	public interface ThisListener extends EventListener
	{
		void selectAnswer(PW_LetterAnswer pthis, SubjectOption selectedsubjectoption);
	}
	public PW_LetterAnswer(Context context)
	{
		super(context);
		MyButton=null;
		String infService = Context.LAYOUT_INFLATER_SERVICE ;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_selectanswer, this,true);
		initView();
		initValue();
		initListener();
	}
	public PW_LetterAnswer(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyButton=null;
		String infService = Context.LAYOUT_INFLATER_SERVICE ;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pw_selectanswer, this,true);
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
	/**
	 * This is the only place the list gets its options, so the host must call it after
	 * construction.
	 */
	public void SetListData(ArrayList<SubjectOption> pSOList)
	{
		arr_subjectoption=pSOList;
		myad.setList(arr_subjectoption);
	}
	private void HideAllKeyboard() {
		
	}
	private void HandlerIN() {
		
	}
	private void initView() {
		lv_list=(ListView) findViewById(R.id.lv_vl_pw_selectanswer_list);
		myad=new MyListAdapter((BaseActivity) getContext());
		lv_list.setAdapter(myad);
		myad.setList(arr_subjectoption);
	}
	private void initValue() {
		
	}
	private void initListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SubjectOption so=(SubjectOption) parent.getItemAtPosition(position);
				// With CurrentSOID 7, a tap on option 7 is ignored and a tap on option 9 goes to
				// the listener, if one is set.
				if ((so.getID()!=CurrentSOID)&&(MyThisListener!=null))
				   MyThisListener.selectAnswer(PW_LetterAnswer.this, so);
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
        	    case MyHandler_Test:
        	    	break;
        	}
        }
    }; 
	private class Holder{
		TextView tv_name;
	}

	private class MyListAdapter extends ArrayListAdapter<SubjectOption>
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
				if (vh!=null)
			    {
					// Both branches set a background, so a recycled row does not keep an old
					// highlight.
					if (mList.get(position).getID()==CurrentSOID)
					{
					   convertView.setBackgroundResource(R.drawable.bg_listitem1_rollover);	
					}else
					{
					   convertView.setBackgroundResource(R.drawable.bg_listitem1);	
					}
					vh.tv_name.setText(mList.get(position).getOptionMatchContent());
			    }
				return convertView;
		}	
	
	}
}

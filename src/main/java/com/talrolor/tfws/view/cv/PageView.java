/*
 * A pager bar with previous and next buttons, a button showing the current page number, and a
 * total-pages label. The page count comes from the activity filter in the hosting BaseActivity's
 * appContext. It is read in InitView and again in updateUI, which also reapplies the language
 * texts and then calls updateUIByIndex. The arrow buttons and the popup list each change
 * PageIndex, refresh the buttons and call goPage on the listener. Tapping the number button
 * replaces any open PW_PageSelector popup with a new one built from the current count and index.
 */
package com.talrolor.tfws.view.cv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.R;
import com.talrolor.tfws.view.BaseActivity;

import java.text.MessageFormat;
import java.util.EventListener;

public class PageView extends LinearLayout {

	private static final String TAG = PageView.class.getSimpleName();

	/* Define the interface of callback here. */
	public interface ThisListener extends EventListener {
		void goPage(PageView view, int pIndex);
	}

	public ThisListener MyThisListener;

	/**
	 * InitView and updateUI overwrite this from the activity filter, so a value from setPageCount
	 * lasts only until then.
	 */
	private int PageCount = 0;
	private int PageIndex = 0;

	public int getPageCount() {
		return PageCount;
	}

	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}

	public int getPageIndex() {
		return PageIndex;
	}

	/**
	 * Does not refresh the buttons; call updateUI afterwards. Keep the value within 0 to
	 * PageCount-1, since neither this setter nor updateUIByIndex clamps it.
	 */
	public void setPageIndex(int pageIndex) {
		PageIndex = pageIndex;
	}

	public void setThisListener(ThisListener pListener) {
		MyThisListener = pListener;
	}

	public final ThisListener getThisListener() {
		return MyThisListener;
	}

	public void updateUI() {
		AppContext ac = ((BaseActivity) getContext()).appContext;
		PageCount = ac.getMyAppGlobal().getMyActivityFilter().getPageCount();

		String str_ye;
		if (ac.getLanguage().equals("en")) {
			tv_di.setText(R.string.T_Di_en);
			tv_ye.setText(R.string.T_Ye_en);
			btn_prepage.setText(R.string.T_Pre_en);
			btn_nextpage.setText(R.string.T_Next_en);
			// MessageFormat fills {0} with the count; 12 gives " /Total 12 page(s)".
			str_ye = MessageFormat.format(" /Total {0} page(s)",
					String.valueOf(PageCount), "true");
		} else {
			tv_di.setText(R.string.T_Di);
			tv_ye.setText(R.string.T_Ye);
			btn_prepage.setText(R.string.T_Pre);
			btn_nextpage.setText(R.string.T_Next);
			str_ye = MessageFormat.format(" /共 {0} 頁", String.valueOf(PageCount),
					"true");
		}
		tv_pageinfo.setText(str_ye);
		// Runs last so the number button and arrow visibility match the count just read.
		updateUIByIndex();
	}

	/* ------------------ Constructors -------------- */
	public PageView(Context context) {
		super(context);

		// set rootView
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pageview, this, true);

		InitView();
		InitValue();
		InitListener();

	}

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.vl_pageview, this, true);

		InitView();
		InitValue();
		InitListener();

	}

	/* ------------------ private variable-------------- */
	private Button btn_prepage;
	private Button btn_ji;
	private TextView tv_di;
	private TextView tv_ye;
	private TextView tv_pageinfo;
	private Button btn_nextpage;

	private PopupWindow pw_pageselector;

	/* ------------------ private method -------------- */
	private void InitView() {
		btn_prepage = (Button) findViewById(R.id.btn_vl_pageview_prepage);
		btn_ji = (Button) findViewById(R.id.btn_vl_pageview_ji);
		tv_di = (TextView) findViewById(R.id.tv_vl_pageview_di);
		tv_ye = (TextView) findViewById(R.id.tv_vl_pageview_ye);
		tv_pageinfo = (TextView) findViewById(R.id.tv_vl_pageview_pageinfo);
		btn_nextpage = (Button) findViewById(R.id.btn_vl_pageview_nextpage);

		AppContext ac = ((BaseActivity) getContext()).appContext;
		PageCount = ac.getMyAppGlobal().getMyActivityFilter().getPageCount();

		if (ac.getLanguage().equals("en")) {
			tv_di.setText(R.string.T_Di_en);
			tv_ye.setText(R.string.T_Ye_en);
			btn_prepage.setText(R.string.T_Pre_en);
			btn_nextpage.setText(R.string.T_Next_en);
		} else {
			tv_di.setText(R.string.T_Di);
			tv_ye.setText(R.string.T_Ye);
			btn_prepage.setText(R.string.T_Pre);
			btn_nextpage.setText(R.string.T_Next);
		}
	}

	private void InitValue() {

	}

	private void InitListener() {
		btn_prepage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The index changes only when a listener is set, so without one the arrow buttons
				// do nothing.
				if (PageIndex > 0) {
					if (MyThisListener != null) {
						PageIndex--;
						updateUIByIndex();
						MyThisListener.goPage(PageView.this, PageIndex);
					}
				}

			}

		});

		btn_ji.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rebuilt on every tap so the list uses the current PageCount and PageIndex.
				PW_GetPage();
				pw_pageselector.showAsDropDown(v, 0, 0);

			}
		});
		btn_nextpage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Upper bound: with PageCount 5 the last reachable index is 4.
				if (PageIndex < PageCount - 1) {
					if (MyThisListener != null) {
						PageIndex++;
						updateUIByIndex();
						MyThisListener.goPage(PageView.this, PageIndex);
					}
				}

			}

		});

	}

	private void updateUIByIndex() {
		
		// Paging controls appear only for two or more pages; for 0 or 1 page the button reads "1"
		// and both arrows are hidden.
		if(PageCount >0 &&PageCount !=1){
			
			btn_ji.setText(String.valueOf(PageIndex+1));
			
			// With 5 pages, index 0 shows "1" with only next visible, index 4 shows "5" with only
			// previous visible, and index 2 shows "3" with both visible.
			if(PageIndex == 0){
				btn_prepage.setVisibility(View.GONE);
			}else{
				btn_prepage.setVisibility(View.VISIBLE);
			}
			
			if(PageIndex == PageCount-1){
				btn_nextpage.setVisibility(View.GONE);
			}else{
				btn_nextpage.setVisibility(View.VISIBLE);
			}
			
		}else{
			btn_ji.setText("1");
			btn_prepage.setVisibility(View.GONE);
			btn_nextpage.setVisibility(View.GONE);
		}
		
		
	}

	private void PW_GetPage() {

		// Dismisses the old popup before PW_InitPage assigns a new one to the field, so the field
		// never loses track of an open popup.
		if (pw_pageselector != null) {
			pw_pageselector.dismiss();
		}
		PW_InitPage();
		
			

	}

	private void PW_InitPage() {
		PW_PageSelector v = new PW_PageSelector(getContext());
		
		// Popup width and height in pixels, passed straight to the PopupWindow constructor.
		int sw = 300;
		int sh = 400;

		v.SetListData(PageCount ,PageIndex);
		v.setThisListener(new PW_PageSelector.ThisListener() {
			public void selectPage(PW_PageSelector view, int pIndex) {
				
				// Closes the popup first, then updates the index and notifies, as the arrows do.
				// Unlike the arrows, the index changes here even when no listener is set.
				if (pw_pageselector != null) {
					pw_pageselector.dismiss();
				}
				PageIndex = pIndex;
				updateUIByIndex();
				if (MyThisListener != null) {
					MyThisListener.goPage(PageView.this, PageIndex);
				}
				
			}
		});
		
		pw_pageselector = new PopupWindow(v, sw, sh);
		pw_pageselector.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			public void onDismiss() {
				
			}

		});
		// Focusable so the popup receives key input instead of the window below it.
		pw_pageselector.setFocusable(true);
		pw_pageselector.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_default));
		
		
		
	}

}

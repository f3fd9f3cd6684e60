/*
 * Builds a matching question: for each option of the current subject, loaded from the database at
 * construction, it lays out a title text and an answer button row by row in a RelativeLayout
 * container. Tapping a button shuffles the options and opens a PW_LetterAnswer popup list; the
 * picked option's ID goes into one of four slots, MyMatch1 to MyMatch4, chosen by the tapped row's
 * order index, and the button shows that option's match content. initByFulfilSubject restores
 * slots and button texts from a saved "targetId,matchId;..." string, getMatchAnswer writes the
 * slots back in that format, and checkIFFinished compares the filled slots with the option count.
 * The context must be a PlayingActivity, because InitView casts it.
 */
package com.talrolor.tfws.view.cv;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.common.StringUtils;
import com.talrolor.tfws.model.FulfilSubject;
import com.talrolor.tfws.model.SubjectOption;
import com.talrolor.tfws.view.PlayingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;

public class LetterMatchView extends LinearLayout {

	private static final String TAG = "LetterMatchView";
	
	/**
	 * Host activity taken from the context; its appContext supplies the subject whose options are
	 * shown.
	 */
	private PlayingActivity pa;
	private AppContext myac;
	
	// 布局相关定义================================================
	private RelativeLayout rl_container;
	// 布局相关定义================================================
	
	// 下拉框相关定义=============================================
	private PopupWindow pw_letteranswer;
	// 下拉框相关定义=============================================
	
	// 本地变量定义===============================================
	private int MyMatch1 = 0;
	/**
	 * With MyMatch1 above, slots 1 to 4 hold the option ID matched to the option whose order index
	 * equals the slot number; 0 means unanswered, so only positive values count as answers.
	 */
	private int MyMatch2 = 0;
	private int MyMatch3 = 0;
	private int MyMatch4 = 0;
	/**
	 * Top offset just past the last row, including its trailing gap, set while rows are built;
	 * stays 0 when there are no options.
	 */
	private int conHeight = 0;
	
	/**
	 * Shuffled in place on each button tap, so its order is not the row order; every lookup
	 * searches it by ID.
	 */
	private ArrayList<SubjectOption> MyOptions = new ArrayList<SubjectOption>();
	/**
	 * Buttons in row order, which is MyOptions' order as loaded; each button's tag is its option's
	 * ID.
	 */
	private ArrayList<Button> MyButtons = new ArrayList<Button>();
	// 本地变量定义===============================================
	
	public LetterMatchView(Context context) {
		super(context);
		final String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				infService);
		// Inflation must come before InitView, which looks up the container inside the inflated
		// layout.
		li.inflate(R.layout.vl_lettermatchview, this, true);

		InitView();
		InitValue();
		InitListener();
	}

	/**
	 * Constructor used for XML inflation; it runs the same steps as the one above.
	 */
	public LetterMatchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				infService);
		li.inflate(R.layout.vl_lettermatchview, this, true);

		InitView();
		InitValue();
		InitListener();
	}

	// Listener定义===============================================
	public ThisListener MyThisListener;

	/**
	 * Declares no methods; a listener set here is only stored and returned.
	 */
	public interface ThisListener extends EventListener {

	}

	public void setThisListener(ThisListener pListener) {
		MyThisListener = pListener;
	}

	public final ThisListener getThisListener() {
		return MyThisListener;
	}

	// Listener定义===============================================

	// 成员变量控件初始化，加载控件内容===========================
	private void InitView() {
		// 初始化组建
		pa = (PlayingActivity) getContext();
		myac = pa.appContext;
		rl_container = (RelativeLayout) findViewById(R.id.rl_vl_lettermatchview_container);

		// 读取题型选项
		MyOptions = DBHelperUtils.getSubjectOptions(AppContext.DB_HELPER,
				myac.getMyAppGlobal().getMySubject().getID());

		// With a null or empty option list no rows are built, the container stays empty and
		// conHeight stays 0.
		if (MyOptions != null && MyOptions.size() >= 1) {
			float f_24 = Float.parseFloat(String.valueOf(MyUtils.Dip2Px(
					getContext(), 24)));
			int i_16 = MyUtils.Dip2Px(getContext(), 16);
			int i_400 = MyUtils.Dip2Px(getContext(), 400);
			int i_52 = MyUtils.Dip2Px(getContext(), 52);
			int i_170 = MyUtils.Dip2Px(getContext(), 170);

			// Left margin of every button: 16dp margin, 400dp title width, another 16dp, plus 20
			// raw pixels; at density 2 that is 32*2 + 800 + 20 = 884 px.
			int d_tot = i_16*2+i_400+20;
			// Running top offset for the current row; it starts at 16dp.
			int y_title = i_16;

			for (int i = 0; i < MyOptions.size(); i++) {
				final SubjectOption item_so = MyOptions.get(i);
				int x_title = i_16;
				int w_title = i_400;
				int x_btn = d_tot;
				int w_btn = i_400;
				int h_btn = i_52;

				TextView tv_title = new TextView(getContext());
				RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(
						w_title, LayoutParams.MATCH_PARENT);
				lp_title.setMargins(x_title, y_title, 0, 0);
				tv_title.setLayoutParams(lp_title);
				tv_title.setTextSize(23.00f);
				tv_title.setTextColor(getResources().getColor(R.color.text1));
				tv_title.setText(item_so.getOptionContent());
				rl_container.addView(tv_title);

				final Button btn_answer = new Button(getContext());
				// The tag links the button to its option; later lookups parse it back to an int
				// and compare it with option IDs.
				btn_answer.setTag(item_so.getID());
				RelativeLayout.LayoutParams lp_answer = new RelativeLayout.LayoutParams(
						w_btn, h_btn);
				lp_answer.setMargins(x_btn, y_title, 0, 0);
				btn_answer.setLayoutParams(lp_answer);
				btn_answer.setTextColor(getResources().getColor(R.color.black));
				btn_answer.setBackgroundResource(R.drawable.sl_btn_longselector);
				btn_answer.setMaxLines(2);
				btn_answer.setEllipsize(TextUtils.TruncateAt.END);
				rl_container.addView(btn_answer);

				// Both views are measured at most 400dp wide with unbounded height, giving their
				// natural heights before layout so the next row's offset can be computed now.
				final int w = MeasureSpec.makeMeasureSpec(w_title,
						MeasureSpec.AT_MOST);
				final int h = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
				tv_title.measure(w, h);
				btn_answer.measure(w, h);

				// The row advances by the taller of title and button plus a 48dp gap; at density
				// 2, a 60 px title and a 104 px button give y += 104 + 96 = 200.
				if (tv_title.getMeasuredHeight() > btn_answer
						.getMeasuredHeight()) {
					y_title += tv_title.getMeasuredHeight() + i_16 * 3;
				} else {
					y_title += btn_answer.getMeasuredHeight() + i_16 * 3;
				}

				conHeight = y_title;
				
				// 缓存Button对象
				MyButtons.add(btn_answer);

				btn_answer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						btnAnswerClick(v);
					}
				});
			}
		}
	}

	// 成员变量控件初始化，加载控件内容===========================

	// 成员变量初始化=============================================
	private void InitValue() {
	}

	// 成员变量初始化=============================================

	// 设置相关事件监听===========================================
	private void InitListener() {
	}

	// 设置相关事件监听===========================================

	// 点选答案(显示PopupWindow)================================
	private void btnAnswerClick(View pView) {
		// The tapped button's tag came from an option in MyOptions, and shuffling only reorders
		// the list, so the search below finds its option.
		if (MyOptions != null && MyOptions.size() > 0) {
			Button btn_s = (Button) pView;
			
			SubjectOption so = null;
			for (int i=0;i<MyOptions.size();i++) {
				if (Integer.parseInt(btn_s.getTag().toString()) == MyOptions.get(i).getID()) {
					so = MyOptions.get(i);
					break;
				}
			}
			
			int orderindex = so.getOrderIndex();
			int mymatch = 0;
			// Reads the row's current answer so the popup can mark it; an order index outside 1 to
			// 4 passes 0, marking nothing.
			switch(orderindex){
			case 1:
				mymatch = MyMatch1;
				break;
			case 2:
				mymatch = MyMatch2;
				break;
			case 3:
				mymatch = MyMatch3;
				break;
			case 4:
				mymatch = MyMatch4;
				break;
			}
			
			// Reorders the shared list so the choices appear in a new random order on each tap.
			Collections.shuffle(MyOptions);
			PW_GetLetterAnswer(btn_s,MyOptions,mymatch);
			
			pw_letteranswer.showAsDropDown(btn_s, 0, 0);
		}
	}
	
	// 选择相关答案选项
	private void selectSubjectOption(View pView,SubjectOption pSubjectOption) {
		// Finds the option of the tapped row by tag, stores pSubjectOption's ID in that row's
		// order-index slot and shows its match content; an index outside 1 to 4 still sets the
		// text but stores nothing.
		SubjectOption so = null;
		for (int i=0; i<MyOptions.size();i++) {
			if (Integer.parseInt(pView.getTag().toString()) == MyOptions.get(i).getID()) {
				so = MyOptions.get(i);
				break;
			}
		}
		// 记录编码
		switch(so.getOrderIndex()){
		case 1:
			MyMatch1 = pSubjectOption.getID();
			break;
		case 2:
			MyMatch2 = pSubjectOption.getID();
			break;
		case 3:
			MyMatch3 = pSubjectOption.getID();
			break;
		case 4:
			MyMatch4 = pSubjectOption.getID();
			break;
		}
		// 设置按钮内容
		((Button)pView).setText(pSubjectOption.getOptionMatchContent());
	}
	
	// 清空所选答案，恢复到初始状态
	private void clearSelectedOption(int pOrderIndex) {
		// Finds the button whose option has order index pOrderIndex, then zeroes that slot and
		// empties the button; when no option has that index, btn stays null and nothing changes.
		Button btn = null;
		for (int i = 0; i < MyButtons.size(); i++) {
			SubjectOption so = null;
			for (int j = 0; j < MyOptions.size(); j++) {
				if (Integer.parseInt(MyButtons.get(i).getTag().toString()) == MyOptions
						.get(j).getID()) {
					so = MyOptions.get(j);
					break;
				}
			}
			if (pOrderIndex == so.getOrderIndex()) {
				btn = MyButtons.get(i);
				break;
			}
		}
		
		// 清除缓存中的答案
		if (btn != null) {
			switch(pOrderIndex){
			case 1:
				MyMatch1 = 0;
				break;
			case 2:
				MyMatch2 = 0;
				break;
			case 3:
				MyMatch3 = 0;
				break;
			case 4:
				MyMatch4 = 0;
				break;
			}
			// 清除选中之前所选的文本内容
			btn.setText("");
		}
	}
	// 点选答案(显示PopupWindow)================================
	
	// 初始化PW_LetterAnswer=====================================
	private void PW_GetLetterAnswer(Button pButton,ArrayList<SubjectOption> pArrSubjectOptions,int pMyMatch) {
		// Any earlier popup is dismissed before a new one replaces the field, so only one list is
		// shown at a time.
		if (pw_letteranswer != null)
			pw_letteranswer.dismiss();

		PW_InitLetterAnswer(pButton,pArrSubjectOptions,pMyMatch);
	}

	private void PW_InitLetterAnswer(Button pButton,ArrayList<SubjectOption> pArrSubjectOptions,int pMyMatch) {

		final PW_LetterAnswer v = new PW_LetterAnswer(getContext());

		// Popup is 400dp wide and 40dp tall per option, at least one row high and capped at 500
		// raw pixels; at density 2, four options give 320 px and eight give 640, capped to 500.
		int i_40 = MyUtils.Dip2Px(getContext(),40);
		int i_400 = MyUtils.Dip2Px(getContext(),400);
		int sw = i_400;
		int sh = i_40 * pArrSubjectOptions.size();
		if (sh == 0) {
			sh = i_40;
		}
		if (sh > 500) {
			sh = 500;
		}

		// 设置PW_LetterAnswer内容
		v.setMyButton(pButton);
		v.SetListData(pArrSubjectOptions);
		// Passes the row's current slot value, which is 0 while the row is unanswered.
		v.setCurrentSOID(pMyMatch);
		v.setThisListener(new PW_LetterAnswer.ThisListener() {

			@Override
			public void selectAnswer(PW_LetterAnswer pPW_LetterAnswer,
					SubjectOption pSubjectOption) {
				selectSubjectOption(pPW_LetterAnswer.getMyButton(), pSubjectOption);
				// The field is read when a choice is made; by then it holds the popup created
				// below.
				pw_letteranswer.dismiss();
			}
		});

		pw_letteranswer = new PopupWindow(v, sw, sh);
		pw_letteranswer.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
		// Focusable lets the popup take input while shown, so taps go to its list rather than the
		// view beneath.
		pw_letteranswer.setFocusable(true);
		pw_letteranswer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_default));
	}

	// 初始化PW_LetterAnswer=====================================
	
	// 根据FulfilSubject初始化题型=========================
	public void initByFulfilSubject(FulfilSubject pFulfilSubject) {
		// Restoring needs built buttons and a saved subject; otherwise the slots keep their
		// current values.
		if (MyButtons != null && MyButtons.size() > 0
				&& pFulfilSubject != null) {
			if (!StringUtils.isEmptyWithNull(pFulfilSubject.getMatchAnswer())) {
				
				// Example "12,15;13,14": the button tagged 12 shows option 15's match content and
				// the slot for option 12's order index becomes 15, then the same for 13 and 14.
				String[] arr_sa = pFulfilSubject.getMatchAnswer().split(";");
				if (arr_sa != null && arr_sa.length > 0) {
					// 遍历每条记录
					for (int i=0;i<arr_sa.length;i++) {
						String item_sa = arr_sa[i].toString();
						if (!StringUtils.isEmptyWithNull(item_sa)) {
							String[] arr_a = item_sa.split(",");
							// Entries without exactly two parts are skipped; a non-numeric part
							// makes Integer.parseInt throw NumberFormatException.
							if (arr_a != null && arr_a.length == 2) {
								int id_t = Integer.parseInt(arr_a[0].toString());
								int id_d = Integer.parseInt(arr_a[1].toString());
								
								SubjectOption so_t = null;
								for (int j=0;j<MyOptions.size();j++) {
									if (MyOptions.get(j).getID() == id_t) {
										so_t = MyOptions.get(j);
										break;
									}
								}
								SubjectOption so_d = null;
								for (int j=0;j<MyOptions.size();j++) {
									if (MyOptions.get(j).getID() == id_d) {
										so_d = MyOptions.get(j);
										break;
									}
								}
								
								// 找到题目对应的button，并显示所选答案
								for (int j=0;j<MyButtons.size();j++) {
									Button btn_item = MyButtons.get(j);
									if (so_t != null && btn_item != null &&
											so_t.getID() == Integer.parseInt(btn_item.getTag().toString())) {
										// If the match ID is not among the options, the button and
										// slot stay as they were.
										if (so_d != null) {
											btn_item.setText(so_d.getOptionMatchContent());
											// 缓存值中
											switch (so_t.getOrderIndex()) {
											case 1:
												MyMatch1 = id_d;
												break;
											case 2:
												MyMatch2 = id_d;
												break;
											case 3:
												MyMatch3 = id_d;
												break;
											case 4:
												MyMatch4 = id_d;
												break;
											}
										}
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	// 根据FulfilSubject初始化题型=========================

	// 检测是否已经完成题型===================================
	public boolean checkIFFinished(){
		// True when the count of positive slots equals the option count; with no options it is
		// true, and with more than four options it can never be true.
		int answernumber = 0;
		if (MyMatch1 > 0) {
			answernumber ++;
		}
		if (MyMatch2 > 0) {
			answernumber ++;
		}
		if (MyMatch3 > 0) {
			answernumber ++;
		}
		if (MyMatch4 > 0) {
			answernumber ++;
		}
		
		return (answernumber == MyOptions.size());
	}
	// 检测是否已经完成题型===================================
	
	// 返回是否输出的答案字段================================
	public String getMatchAnswer(){
		// Joins "tag,slot" pairs with ";", pairing slot k with the k-th button in MyButtons;
		// unanswered slots are skipped and the result is "" when none is answered. Example: tags
		// 12 and 13, MyMatch1 = 15, MyMatch2 = 0 gives "12,15".
		String temp = "";
		int answernumber = 0;
		if (MyButtons != null && MyButtons.size() >= 1 && MyMatch1 > 0) {
			answernumber++;
			final Button btn1= MyButtons.get(0);
			temp = btn1.getTag().toString()+","+String.valueOf(MyMatch1);
		}
		if (MyButtons != null && MyButtons.size() >= 2 && MyMatch2 > 0) {
			answernumber++;
			final Button btn2= MyButtons.get(1);
			if (!StringUtils.isEmptyWithNull(temp)) {
				temp = temp+";"+btn2.getTag().toString()+","+String.valueOf(MyMatch2);
			} else {
				temp = btn2.getTag().toString()+","+String.valueOf(MyMatch2);
			}
		}
		if (MyButtons != null && MyButtons.size() >= 3 && MyMatch3 > 0) {
			answernumber++;
			final Button btn3= MyButtons.get(2);
			if (!StringUtils.isEmptyWithNull(temp)) {
				temp = temp+";"+btn3.getTag().toString()+","+String.valueOf(MyMatch3);
			} else {
				temp = btn3.getTag().toString()+","+String.valueOf(MyMatch3);
			}
		}
		if (MyButtons != null && MyButtons.size() >= 4 && MyMatch4 > 0) {
			answernumber++;
			final Button btn4= MyButtons.get(3);
			if (!StringUtils.isEmptyWithNull(temp)) {
				temp = temp+";"+btn4.getTag().toString()+","+String.valueOf(MyMatch4);
			} else {
				temp = btn4.getTag().toString()+","+String.valueOf(MyMatch4);
			}
		}
		return temp;
	}
	
	// 返回是否输出的答案字段================================
	
	public int getConHeight() {
		// Lets a parent size the container to fit every row.
		return conHeight;
	}
}

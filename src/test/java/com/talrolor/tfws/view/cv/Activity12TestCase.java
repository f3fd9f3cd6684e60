package com.talrolor.tfws.view.cv;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.AppTestCase;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.model.FulfilSubject;
import com.talrolor.tfws.view.HomeActivity;
import com.talrolor.tfws.view.PlayingActivity;

/**
 * Playing on activity 12 (media and matching subjects) as the pupil s1 gets there: log in, start
 * the activity from its row on Home (download first, then start), and give the page its first
 * window focus.
 */
abstract class Activity12TestCase extends AppTestCase {

	static final String ACTIVITY12 = "公園考察：影音與配對";

	ActivityController<PlayingActivity> playing;
	PlayingActivity pa;

	void startActivity12() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		ListView list = home.findViewById(R.id.plv_al_home_activitylist);
		waitUntil(() -> row(list) != null);
		row(list).findViewById(R.id.btn_vl_it_tfactivity_start).performClick();
		waitUntil(() -> row(list) != null
				&& row(list).findViewById(R.id.tv_vl_it_tfactivity_start).getVisibility() == View.VISIBLE);
		row(list).findViewById(R.id.tv_vl_it_tfactivity_start).performClick();
		playing = Robolectric.buildActivity(PlayingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		playing.windowFocusChanged(true);
		pa = playing.get();
	}

	private static View row(ListView pList) {
		for (int i = 0; i < pList.getChildCount(); i++) {
			TextView name = pList.getChildAt(i).findViewById(R.id.tv_vl_it_tfactivitylist_name);
			if (name != null && ACTIVITY12.contentEquals(name.getText())) {
				return pList.getChildAt(i);
			}
		}
		return null;
	}

	/** Presses the button of a subject (or, in the task column, of a task) on Playing. */
	void press(int pContainer, int pID) {
		ViewGroup buttons = pa.findViewById(pContainer);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (String.valueOf(pID).equals(String.valueOf(buttons.getChildAt(i).getTag()))) {
				buttons.getChildAt(i).performClick();
			}
		}
	}

	void openSubject(int pSubjectID) {
		press(R.id.ll_al_playing_sbtncontainer, pSubjectID);
	}

	/** The subject's answer button shown before it is started. */
	void answerSubject() {
		pa.findViewById(R.id.btn_vl_subjectview_scanqrcod).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void submit() {
		pa.findViewById(R.id.btn_vl_subjectview_submit).performClick();
	}

	static FulfilSubject stored(int pSubjectID) {
		return DBHelperUtils.getFulfilSubject(AppContext.DB_HELPER, "101", pSubjectID);
	}

	/** The views of a class on the current subject, in the order they were added. */
	<T extends View> ArrayList<T> views(Class<T> pClass) {
		ArrayList<T> found = new ArrayList<T>();
		collect(pa.findViewById(R.id.uv_al_playing_subject), pClass, found);
		return found;
	}

	private static <T extends View> void collect(View pView, Class<T> pClass, ArrayList<T> pFound) {
		if (pClass.isInstance(pView)) {
			pFound.add(pClass.cast(pView));
		} else if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				collect(((ViewGroup) pView).getChildAt(i), pClass, pFound);
			}
		}
	}
}

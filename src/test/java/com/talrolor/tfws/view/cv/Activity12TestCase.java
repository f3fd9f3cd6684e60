/*
 * Shared setup for the activity 12 Playing tests. startActivity12 must run first, because it
 * stores the controller and the activity that every other helper here reads. press clicks each
 * child of a container whose tag, as text, equals an ID. views walks the current subject's view
 * tree depth-first and gathers every view of a given class.
 */
package com.talrolor.tfws.view.cv;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.robolectric.android.controller.ActivityController;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talrolor.tfws.PlayingTestCase;
import com.talrolor.tfws.R;
import com.talrolor.tfws.view.PlayingActivity;

/**
 * Playing on activity 12 (media and matching subjects) as the pupil s1 gets there: log in, start
 * the activity from its row on Home (download first, then start), and give the page its first
 * window focus.
 */
abstract class Activity12TestCase extends PlayingTestCase {

	/**
	 * Kept so that subclasses can pause and resume Playing around the screens it starts.
	 */
	ActivityController<PlayingActivity> playing;
	PlayingActivity pa;

	void startActivity12() {
		playing = startPlaying(12);
		pa = playing.get();
	}

	/** Presses the button of a subject (or, in the task column, of a task) on Playing. */
	void press(int pContainer, int pID) {
		ViewGroup buttons = pa.findViewById(pContainer);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Tags are compared as strings, so an Integer tag matches the int ID. Every matching
			// child is clicked, not just the first, and if nothing matches, nothing is clicked.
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

	/** The views of a class on the current subject, in the order they were added. */
	<T extends View> ArrayList<T> views(Class<T> pClass) {
		ArrayList<T> found = new ArrayList<T>();
		// Only the subject view's subtree is searched, so views inside popups or dialogs are never
		// found.
		collect(pa.findViewById(R.id.uv_al_playing_subject), pClass, found);
		return found;
	}

	private static <T extends View> void collect(View pView, Class<T> pClass, ArrayList<T> pFound) {
		// A view of the class is taken without searching inside it, so a match nested in another
		// match is skipped. Results are depth-first, with children in index order.
		if (pClass.isInstance(pView)) {
			pFound.add(pClass.cast(pView));
		} else if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				collect(((ViewGroup) pView).getChildAt(i), pClass, pFound);
			}
		}
	}
}

/*
 * Tests the matching subjects of task 122: in 1221 images are dragged onto drop targets, and in
 * 1222 each word gets its meaning from a popup list. A drag is driven by touching an image and
 * then sending window drag events at the target's centre, always in the order started, location,
 * drop, ended, with the main looper idled after each one. A wrong match shows a toast and saves
 * nothing. A right match is saved as ID pairs such as "12211,12211" joined by ";", and Playing
 * moves on to the next subject.
 */
package com.talrolor.tfws.view.cv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.talrolor.tfws.R;
import com.talrolor.tfws.model.SubjectOption;

public class MatchViewTest extends Activity12TestCase {

	/**
	 * Option IDs of the images of 1221 and the words of 1222. Entry i is the right partner of
	 * target or button i, as the saved answers show.
	 */
	static final int[] IMAGES = { 12211, 12212, 12213 };
	static final int[] WORDS = { 12221, 12222, 12223 };

	@Test
	public void imagesDraggedOntoTheirTargetsAreSavedScoredAndReanswer() {
		startImageMatch();
		MyDragImage first = image(IMAGES[0]);
		startDrag(first, target(0));
		// While the image is dragged over target 0, before the drop, it is tinted with the
		// nearly-empty cell colour.
		assertEquals(new PorterDuffColorFilter(pa.getColor(R.color.imagecell_nearly_empty), PorterDuff.Mode.SRC_ATOP), first.getColorFilter());
		drop(target(0));
		dragOnto(IMAGES[1], 1);
		dragOnto(IMAGES[2], 2);
		submit(pa);
		assertEquals("12211,12211;12212,12212;12213,12213", answer(1221).getMatchAnswer());
		assertEquals(1222, app().getMyAppGlobal().getMySubject().getID());

		// Reopening 1221 rebuilds it from the stored answer, so target i holds image i again.
		openSubject(1221);
		for (int i = 0; i < 3; i++) {
			assertEquals(IMAGES[i], ((MyDragImage) target(i).getChildAt(0)).getSOID());
		}
	}

	@Test
	public void wordsMatchedInThePopupAreScoredThenSavedAndReanswer() {
		startImageMatch();
		openSubject(1222);
		choose(0, WORDS[0]);
		// Words 2 and 3 are swapped here, so the first submit is refused and nothing is stored.
		choose(1, WORDS[2]);
		choose(2, WORDS[1]);
		submit(pa);
		assertEquals("你需要答對才能過關。", ShadowToast.getTextOfLatestToast());
		assertNull(answer(1222));
		choose(1, WORDS[1]);
		choose(2, WORDS[2]);
		submit(pa);
		assertEquals("12221,12221;12222,12222;12223,12223", answer(1222).getMatchAnswer());

		// Leaving for task 122 and coming back rebuilds the subject from storage, so the buttons
		// show the chosen meanings.
		press(R.id.ll_al_playing_tbtncontainer, 122);
		openSubject(1222);
		assertEquals("蘋果", button(0).getText().toString());
		assertEquals("橙", button(2).getText().toString());
	}

	@Test
	public void aWrongImageMatchIsNeitherSavedNorPassed() {
		startImageMatch();
		dragOnto(IMAGES[1], 0);
		dragOnto(IMAGES[0], 1);
		dragOnto(IMAGES[2], 2);
		submit(pa);
		assertEquals("你需要答對才能過關。", ShadowToast.getTextOfLatestToast());
		assertNull(answer(1221));
		assertEquals(1221, app().getMyAppGlobal().getMySubject().getID());
	}

	void startImageMatch() {
		startActivity12();
		press(R.id.ll_al_playing_tbtncontainer, 122);
		answerSubject();
	}

	MyDropTarget target(int pIndex) {
		return views(MyDropTarget.class).get(pIndex);
	}

	MyDragImage image(int pOptionID) {
		for (MyDragImage image : views(MyDragImage.class)) {
			if (image.getSOID() == pOptionID) {
				return image;
			}
		}
		// Null when no image on the subject has the option ID.
		return null;
	}

	void dragOnto(int pOptionID, int pTarget) {
		startDrag(image(pOptionID), target(pTarget));
		drop(target(pTarget));
	}

	/** Touches the image, which starts its drag; the window tells every view the drag started. */
	void startDrag(MyDragImage pImage, View pTarget) {
		// An ACTION_DOWN at (1,1) in the image's own coordinates starts its drag. The drag events
		// that follow come through the view root, as the window would send them.
		pImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		dispatch(DragEvent.ACTION_DRAG_STARTED, pTarget);
	}

	/** The pupil lets go over the target. */
	void drop(View pTarget) {
		dispatch(DragEvent.ACTION_DRAG_LOCATION, pTarget);
		dispatch(DragEvent.ACTION_DROP, pTarget);
		dispatch(DragEvent.ACTION_DRAG_ENDED, pTarget);
	}

	/** A drag event from the window at the middle of the view. */
	void dispatch(int pAction, View pAt) {
		int[] at = new int[2];
		pAt.getLocationInWindow(at);
		// The location in the window plus half the size gives the centre. For example, a view at
		// (100, 40) sized 200 by 80 gets its events at (200, 80).
		pa.getWindow().getDecorView().getViewRootImpl().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(pAction)
				.setX(at[0] + pAt.getWidth() / 2f).setY(at[1] + pAt.getHeight() / 2f).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	Button button(int pIndex) {
		// Word buttons are found by tag inside the first LetterMatchView, so button(i) is the
		// answer button of WORDS[i].
		return views(LetterMatchView.class).get(0).findViewWithTag(WORDS[pIndex]);
	}

	/** Presses the answer button of a word and picks the meaning in its popup. */
	void choose(int pIndex, int pOptionID) {
		button(pIndex).performClick();
		// The popup is read through the application shadow because it is not a child of the
		// subject view.
		ListView rows = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_vl_pw_selectanswer_list);
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are matched by SubjectOption ID, not by position, so the popup's order does not
			// matter. An ID with no row clicks nothing.
			if (((SubjectOption) rows.getItemAtPosition(i)).getID() == pOptionID) {
				rows.performItemClick(null, i, i);
			}
		}
	}
}

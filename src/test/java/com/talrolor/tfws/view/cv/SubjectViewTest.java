/*
 * Drives activity 11 through Playing. Task 111 opens only when a scanned code matches, task 112
 * opens with its answer button, and their subjects are then answered by typing, ticking options
 * and submitting. Helpers find buttons and option boxes by tag. message reads and closes the last
 * alert dialog, so each message check must come right after the step that shows that dialog.
 * Stored answers are read back with answer, which gives null while nothing is saved.
 */
package com.talrolor.tfws.view.cv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.PlayingTestCase;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.model.Subject;
import com.talrolor.tfws.view.HomeActivity;
import com.talrolor.tfws.view.PlayingActivity;

/**
 * Answering activity 11 on the Playing screen: unlocking its tasks, and the answers of the
 * fill-in, choice and poll subjects with their scoring.
 */
public class SubjectViewTest extends PlayingTestCase {

	@Test
	public void qrTaskOpensOnlyWithItsCodeAndPlainTaskWithItsButton() throws Exception {
		ActivityController<PlayingActivity> c = startPlaying(11);
		PlayingActivity p = c.get();
		assertEquals(1111, subject());
		assertTrue(p.findViewById(R.id.rl_vl_subjectview_scanprompt).isShown());

		// A code that does not match is refused with a dialog, and the scan prompt stays.
		scan(c, "PARK-GATE-000");
		assertEquals(p.getString(R.string.T_Alert_Message_ScanNotCorrect), message());
		assertTrue(p.findViewById(R.id.rl_vl_subjectview_scanprompt).isShown());

		// The matching code hides the prompt and shows the submit button.
		scan(c, "PARK-GATE-111");
		assertFalse(p.findViewById(R.id.rl_vl_subjectview_scanprompt).isShown());
		assertTrue(p.findViewById(R.id.btn_vl_subjectview_submit).isShown());
		// the subject's image opens full screen
		p.findViewById(R.id.btn_vl_subjectview_subjectimage).performClick();
		PopupWindow image = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(image.isShowing());
		assertNotNull(((ImageView) image.getContentView().findViewById(R.id.iv_vl_pw_showmyimage_im)).getDrawable());
		image.getContentView().findViewById(R.id.btn_vl_pw_showmyimage_close).performClick();
		assertFalse(image.isShowing());

		// Task 112 needs no code; its own button opens the subject.
		tap(p, R.id.ll_al_playing_tbtncontainer, 112);
		assertEquals(1121, subject());
		assertTrue(p.findViewById(R.id.rl_vl_subjectview_scanprompt).isShown());
		p.findViewById(R.id.btn_vl_subjectview_scanqrcod).performClick();
		assertTrue(p.findViewById(R.id.btn_vl_subjectview_submit).isShown());
	}

	@Test
	public void eachTypeIsSavedOnSubmitAndAnEmptyAnswerIsRefused() throws Exception {
		ActivityController<PlayingActivity> c = startPlaying(11);
		PlayingActivity p = c.get();
		scan(c, "PARK-GATE-111");
		// Submitting with nothing typed is refused and stores nothing.
		submit(p);
		assertEquals(p.getString(R.string.T_Alert_Message_FulfilSubjectFailed), message());
		assertNull(answer(1111));

		// Leading and trailing spaces are trimmed before the answer is stored.
		type(p, " 1871 ");
		submit(p);
		assertEquals("1871", answer(1111).getLetterAnswer());
		// Each right answer moves on to the next subject: 1112, then 1121 of the next task.
		assertEquals(1112, subject());
		type(p, "木棉樹");
		submit(p);
		assertEquals(1121, subject());
		p.findViewById(R.id.btn_vl_subjectview_scanqrcod).performClick();
		// 1121 takes one option, 1122 takes two, and 1123 is a poll whose choice is kept in
		// PollAnswer.
		check(p, 11212);
		submit(p);
		check(p, 11221);
		check(p, 11223);
		submit(p);
		check(p, 11232);
		submit(p);
		assertEquals("11212", answer(1121).getMCAnswer());
		assertEquals("11221,11223", answer(1122).getMCAnswer());
		assertEquals("11232", answer(1123).getPollAnswer());
		// The final submit finishes the activity, which a dialog reports.
		assertEquals(p.getString(R.string.T_Alert_Message_FulfilActivity), message());
	}

	@Test
	public void wrongChoicesAreRefusedAndTheRightOnesPass() throws Exception {
		ActivityController<PlayingActivity> c = startPlaying(11);
		PlayingActivity p = c.get();
		tap(p, R.id.ll_al_playing_tbtncontainer, 112);
		p.findViewById(R.id.btn_vl_subjectview_scanqrcod).performClick();
		check(p, 11211);
		check(p, 11212);
		// one right option: a radio, the second tap unchecks the first
		submit(p);
		assertEquals("11212", answer(1121).getMCAnswer());
		check(p, 11221);
		submit(p);
		// Only one of the two right options is refused with a toast.
		assertEquals("你需要答對才能過關。", ShadowToast.getTextOfLatestToast());
		assertNull(answer(1122));
		check(p, 11223);
		// An extra wrong option also fails; tapping it again unticks it and leaves the right pair.
		check(p, 11224);
		submit(p);
		assertNull(answer(1122));
		check(p, 11224);
		submit(p);
		assertEquals("11221,11223", answer(1122).getMCAnswer());
	}

	@Test
	public void aWrongAnswerIsRefusedWhenOnlyTheFirstStandardAnswerIsSet() throws Exception {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		Subject stored = DBHelperUtils.getSubjectByID(AppContext.DB_HELPER, 1111);
		// With SA2 and SA3 cleared, only the first standard answer remains, and a wrong answer
		// must still be refused.
		stored.setSA2(null);
		stored.setSA3(null);
		DBHelperUtils.updateSubject(AppContext.DB_HELPER, stored);
		tapStart(home, 11);
		ActivityController<PlayingActivity> c = playing(home);
		scan(c, "PARK-GATE-111");
		type(c.get(), "1870");
		submit(c.get());
		// A wrong answer here opens the PW_Punish popup instead of saving.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() instanceof PW_Punish);
		assertNull(answer(1111));
	}

	/** The message of the dialog on screen, which is then closed. */
	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Dialogs are closed after each read, so a stale dialog fails this check instead of being
		// read twice.
		assertTrue(dialog.isShowing());
		String text = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return text;
	}

	/** Taps the box of the option. */
	static void check(PlayingActivity pPlaying, int pOptionID) {
		// Options are found by tag inside the options area; tapping a ticked box unticks it.
		pPlaying.findViewById(R.id.rl_vl_subjectview_options).findViewWithTag(pOptionID).performClick();
	}

	/** Taps the button tagged with the ID in the container (task or subject buttons). */
	static void tap(PlayingActivity pPlaying, int pContainer, int pID) {
		// findViewWithTag clicks only the first view with the tag, while press in
		// Activity12TestCase clicks every match.
		pPlaying.findViewById(pContainer).findViewWithTag(pID).performClick();
	}
}

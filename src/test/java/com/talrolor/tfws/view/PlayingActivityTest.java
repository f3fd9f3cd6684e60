/*
 * Exercises PlayingActivity, started from Home or through the PlayingTestCase helpers. The tests
 * cover task order within a group, the pause popup after a wrong answer and its timing, the time
 * limit, and the finish and leave dialogs, including an activity reopened after leaving. The limit
 * is measured from the start time stored in the database against the wall clock, so backdate
 * rewrites that time to reach the limit without waiting a minute. It runs before Playing gets
 * window focus, and noTimeShown then looks for the no-time dialog.
 */
package com.talrolor.tfws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.PlayingTestCase;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.model.FulfilActivity;
import com.talrolor.tfws.view.cv.PW_Punish;

/**
 * The Playing screen around the subjects: where it lands and how it moves between tasks, the
 * wrong-answer pause, the time limit, and finishing and leaving.
 */
public class PlayingActivityTest extends PlayingTestCase {

	@Test
	public void landsInTheGroupsTaskOrderAndKeepsToItWhenMoving() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		// Activity 17 is on the second page of Home's list, so the next-page button is pressed
		// first.
		home.findViewById(R.id.btn_vl_pageview_nextpage).performClick();
		tapStart(home, 17);
		PlayingActivity p = playing(home).get();
		// the group's order is 173, 171, 172
		assertEquals(1731, subject());
		assertEquals(1731, DBHelperUtils.getUserTempData(AppContext.DB_HELPER, "101").getCurrentSubjectID());
		p.findViewById(R.id.btn_al_playing_tup).performClick();
		// Going up from the first task only shows a toast and leaves the subject as it was.
		assertEquals(p.getString(R.string.T_Alert_Message_TaskNoPre), ShadowToast.getTextOfLatestToast());

		type(p, "1869");
		submit(p);
		// The right answer completes the first task and moves on to the next task in group order,
		// subject 1711.
		assertEquals(1711, subject());
		// Task buttons carry their task ID as their tag; 172 is refused while 171 is still open.
		p.findViewById(R.id.ll_al_playing_tbtncontainer).findViewWithTag(172).performClick();
		assertEquals(p.getString(R.string.T_Alert_Message_FinishTaskByOrder), ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.btn_al_playing_tup).performClick();
		assertEquals(1731, subject());
		// from the finished first task, the third may not be skipped to while the second is open
		p.findViewById(R.id.ll_al_playing_tbtncontainer).findViewWithTag(172).performClick();
		assertEquals(1731, subject());
		// The ddown button moves from the finished first task to the open one, 1711.
		p.findViewById(R.id.btn_al_playing_ddown).performClick();
		assertEquals(1711, subject());
	}

	@Test
	public void wrongScoredAnswerPausesTheSubjectForItsErrorPauseTime() throws Exception {
		ActivityController<PlayingActivity> c = startPlaying(11);
		scan(c, "PARK-GATE-111");
		type(c.get(), "1870");
		submit(c.get());
		// The wrong answer shows the PW_Punish popup, stores a 10 s pause for user 101 and
		// activity 11, and saves no answer for 1111.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing() && popup.getContentView() instanceof PW_Punish);
		assertEquals(10, DBHelperUtils.getPunishInfo(AppContext.DB_HELPER, "101", 11).getPunishTime());
		assertNull(answer(1111));

		// After 6 of the 10 seconds the popup still shows, and its countdown reads between 1 and 4
		// seconds, 10 − 6 = 4 at most.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(popup.isShowing());
		assertTrue(((TextView) popup.getContentView().findViewById(R.id.tv_vl_pw_punish_time)).getText().toString().matches("[1-4]秒"));
		// Five more seconds make 11, past the 10 s pause: the popup closes, the pause record is
		// deleted, and subject 1111 stays current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(popup.isShowing());
		assertNull(DBHelperUtils.getPunishInfo(AppContext.DB_HELPER, "101", 11));
		assertEquals(1111, subject());
	}

	@Test
	public void whenTheTimeLimitEndsTheAnswerIsSavedAndTheActivityCloses() throws Exception {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		tapStart(home, 15);
		ActivityController<PlayingActivity> c = Robolectric.buildActivity(PlayingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// the timer reads the wall clock, not Robolectric's: the activity started 58 s ago
		backdate(15, 58);
		c.windowFocusChanged(true);
		type(c.get(), "旦");
		// away (help, screen off) and back: the countdown goes on
		c.pause().resume();

		// Advances Robolectric's looper in 200 ms steps and sleeps so that the real clock also
		// moves; it gives up after 6 s of wall time, and the assertions below then fail.
		long end = System.currentTimeMillis() + 6000;
		while (!noTimeShown(c.get()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		// The typed answer is saved before the dialog shows, and OK then finishes Playing and
		// marks the activity closed.
		assertEquals("旦", answer(1511).getLetterAnswer());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		assertEquals(1, DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 15).getAD_IFClosed());

		// Starting a closed activity whose time is over shows a toast and starts nothing.
		row(home, 15).findViewById(R.id.tv_vl_it_tfactivity_start).performClick();
		assertEquals(home.getString(R.string.T_Alert_Message_ActivityTimeOverdue), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void enteringInTheLastSecondOfTheLimitShowsTheNoTimeDialog() throws Exception {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		tapStart(home, 15);
		ActivityController<PlayingActivity> c = Robolectric.buildActivity(PlayingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// the stored start has whole seconds: begin early in a second so that 60 s have passed
		while (System.currentTimeMillis() % 1000 > 200) {
			Thread.sleep(5);
		}
		backdate(15, 60);
		c.windowFocusChanged(true);
		// No idling happens after focus, so the dialog must appear while focus is being handled.
		assertTrue(noTimeShown(c.get()));
	}

	@Test
	public void afterTheLastSubjectTheFinishDialogOffersToContinueAndBackLeavesUntilContinued() {
		ActivityController<PlayingActivity> c = startPlaying(15);
		PlayingActivity p = c.get();
		type(p, "旦");
		submit(p);
		// Tag 15122 picks an option on the second subject; the second submit ends the last subject
		// and shows the finish dialog.
		p.findViewById(R.id.rl_vl_subjectview_options).findViewWithTag(15122).performClick();
		submit(p);
		AlertDialog finish = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(p.getString(R.string.T_Alert_Message_FulfilActivity), shadowOf(finish).getMessage().toString());
		// The negative button keeps Playing open, back on the first subject, 1511.
		finish.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1511, subject());

		// Back asks for confirmation before leaving.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(p.getString(R.string.T_Alert_Message_CloseActivityConfirm), shadowOf(leave).getMessage().toString());
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.isFinishing());
		// Leaving sets both the closed flag and the finished flag to 1 and resets the current
		// subject to 0.
		FulfilActivity fa = DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 15);
		assertEquals(1, fa.getAD_IFClosed());
		assertEquals(1, fa.getIFFinish());
		assertEquals(0, DBHelperUtils.getUserTempData(AppContext.DB_HELPER, "101").getCurrentSubjectID());

		// back on Home, Playing is not reopened by itself; the row continues with the same start
		backdate(15, 30);
		String started = DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 15).getStartTime();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Unlike the open activity in HomeResumeTest, a closed one is not restarted by Home's
		// setup.
		assertNull(shadowOf(home).getNextStartedActivity());
		waitForSync(home);
		tapStart(home, 15);
		assertEquals(PlayingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		FulfilActivity again = DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 15);
		// Continuing clears the closed flag but keeps the first start time, so the limit still
		// counts from it.
		assertEquals(0, again.getAD_IFClosed());
		assertEquals(started, again.getStartTime());
	}

	@Test
	public void whenTheTimeLimitEndsOnAReopenedFinishedActivityTheNoTimeDialogShows() throws Exception {
		// the timer reads the wall clock: the activity started 58 s ago
		ActivityController<PlayingActivity> again = reopenFinished(58);
		// Same polling as in the time-limit test, with 58 s back leaving about 2 s.
		long end = System.currentTimeMillis() + 6000;
		while (!noTimeShown(again.get()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		assertTrue(noTimeShown(again.get()));
	}

	@Test
	public void aTaskTappedOnAReopenedFinishedActivityOpensItsSubject() throws Exception {
		ActivityController<PlayingActivity> again = reopenFinished(0);
		// Cancelling the finish dialog leaves the task buttons usable.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		again.get().findViewById(R.id.ll_al_playing_tbtncontainer).findViewWithTag(151).performClick();
		assertEquals(1511, subject());
	}

	/**
	 * Answers all of activity 15 and leaves at the finish dialog; the app's process then ends, so
	 * the subject it showed is no longer in memory, and Home reopens the activity, started
	 * pSeconds ago, which shows only the finish dialog.
	 */
	private static ActivityController<PlayingActivity> reopenFinished(int pSeconds) {
		ActivityController<PlayingActivity> c = startPlaying(15);
		type(c.get(), "旦");
		submit(c.get());
		c.get().findViewById(R.id.rl_vl_subjectview_options).findViewWithTag(15122).performClick();
		submit(c.get());
		c.pause().stop().destroy();
		// With the in-memory subject set to null, only the database says which activity is open,
		// and Home uses that to start Playing.
		app().getMyAppGlobal().setMySubject(null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ActivityController<PlayingActivity> again = Robolectric.buildActivity(PlayingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// Backdated before window focus, so the reopened screen measures its limit from the new
		// start.
		backdate(15, pSeconds);
		again.windowFocusChanged(true);
		assertEquals(again.get().getString(R.string.T_Alert_Message_FulfilActivity),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		return again;
	}

	/** Moves the stored start of s1's activity pSeconds back from now. */
	private static void backdate(int pActivityID, int pSeconds) {
		FulfilActivity fa = DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", pActivityID);
		// Whole seconds in the default time zone; pSeconds * 1000L is computed as a long.
		fa.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - pSeconds * 1000L)));
		DBHelperUtils.updateFulfilActivity(AppContext.DB_HELPER, fa);
	}

	private static boolean noTimeShown(PlayingActivity pPlaying) {
		// Only the latest alert dialog is checked, so a no-time dialog covered by a later dialog
		// counts as not shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing()
				&& shadowOf(dialog).getMessage().toString().equals(pPlaying.getString(R.string.T_Alert_Message_NoTime));
	}
}

/*
 * Checks AppContext's choice of the next subject, and its saving of answers, against the data the
 * sync stores for activity 11. Each test logs in as s1, waits for the sync and makes activity 11
 * the current one. The helpers build a SubjectFilter from a request type, task ID and subject ID
 * and return what getNextSubjectID finds. A result of 0 means no subject is left.
 */
package com.talrolor.tfws;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.model.FulfilSubject;
import com.talrolor.tfws.model.SubjectFilter;

/**
 * The rules of answering that AppContext keeps, on activity 11 as the sync stores it: tasks 111
 * (subjects 1111, 1112) and 112 (1121, 1122, 1123).
 */
public class AppContextTest extends AppTestCase {

	@Before
	public void syncAndChooseActivity11() {
		waitForSync(login("s1", "s1pass"));
		// Activity 11 is read from the database that the sync fills, so the sync has to finish
		// first.
		app().getMyAppGlobal().setMyActivity(DBHelperUtils.getTFActivityByID(AppContext.DB_HELPER, 11));
	}

	@Test
	public void nextSubjectForEachKindOfRequest() {
		// A type 0 request starts at the activity's first subject when no subject of this activity
		// has been opened.
		assertEquals(1111, next(0, 0, 0));
		// Opening a subject by ID makes it the one that a type 0 request resumes.
		app().getMySubjectByID(1122);
		assertEquals(1122, next(0, 0, 0));
		// a subject of another activity is not resumed here
		app().getMySubjectByID(1311);
		assertEquals(1111, next(0, 0, 0));

		// Type 1 gives the first unanswered subject of the task. Once 1121 is answered, it moves
		// on to 1122. When every subject is answered, it falls back to the task's first subject,
		// as the last assertion shows.
		assertEquals(1121, next(1, 112, 0));
		answer(1121);
		assertEquals(1122, next(1, 112, 0));
		// Here a type 2 request returns the subject it was given.
		assertEquals(1123, next(2, 0, 1123));

		// Type 3 requests move on from the given subject. Answering subjects along the way shows
		// that answered ones are passed over, for example 1121 when moving from 1112. Once all
		// five subjects are answered, the result is 0.
		assertEquals(1112, next(3, 0, 1111));
		answer(1111);
		assertEquals(1112, next(3, 0, 1112));
		answer(1112);
		assertEquals(1122, next(3, 0, 1112));
		answer(1122);
		answer(1123);
		assertEquals(0, next(3, 0, 1123));
		assertEquals(1111, next(1, 111, 0));
	}

	@Test
	public void aFinishedActivityIsReviewedFromItsFirstSubjectOnward() {
		for (int id : new int[] { 1111, 1112, 1121, 1122, 1123 }) {
			answer(id);
		}
		// With everything answered, the reset lets the search start over. Type 0 returns to 1111.
		// Type 3 moves from 1112 to 1121. From the last subject 1123 nothing is left, so the
		// result is 0.
		assertEquals(1111, reset(0, 0));
		assertEquals(1121, reset(3, 1112));
		assertEquals(0, reset(3, 1123));
	}

	@Test
	public void savingAnAnswerAgainUpdatesItsRow() throws Exception {
		FulfilSubject first = new FulfilSubject();
		first.setUserID("101");
		first.setSubjectID(1111);
		first.setLetterAnswer("1870");
		app().saveFulfilSubject(first);
		FulfilSubject again = new FulfilSubject();
		again.setUserID("101");
		again.setSubjectID(1111);
		again.setLetterAnswer("1871");
		app().saveFulfilSubject(again);

		// Saving for the same user and subject twice leaves one row, and that row holds the later
		// answer.
		assertEquals(1, AppContext.DB_HELPER.getFulfilSubjectDao().queryForEq("SubjectID", 1111).size());
		assertEquals("1871", DBHelperUtils.getFulfilSubject(AppContext.DB_HELPER, "101", 1111).getLetterAnswer());
	}

	/**
	 * Puts the three filter fields straight into getNextSubjectID, without a reset.
	 */
	private static int next(int pSType, int pTaskID, int pSubjectID) {
		return app().getNextSubjectID(filter(pSType, pTaskID, pSubjectID));
	}

	/** The subject that getNextSubjectID finds after resetSubjectFilterIFFinished. */
	private static int reset(int pSType, int pSubjectID) {
		SubjectFilter filter = filter(pSType, 0, pSubjectID);
		app().resetSubjectFilterIFFinished(filter);
		return app().getNextSubjectID(filter);
	}

	private static SubjectFilter filter(int pSType, int pTaskID, int pSubjectID) {
		SubjectFilter filter = new SubjectFilter();
		filter.setSType(pSType);
		filter.setTaskID(pTaskID);
		filter.setSubjectID(pSubjectID);
		return filter;
	}

	/** Stores an answer of the subject's type for s1. */
	private static void answer(int pSubjectID) {
		// Every answer field is filled, so the record suits whatever type the subject has. Only
		// 1121 gets the multiple-choice value 11212; every other subject gets 11221,11223.
		FulfilSubject fs = new FulfilSubject();
		fs.setUserID("101");
		fs.setSubjectID(pSubjectID);
		fs.setLetterAnswer("x");
		fs.setMCAnswer(pSubjectID == 1121 ? "11212" : "11221,11223");
		fs.setPollAnswer("11231");
		app().saveFulfilSubject(fs);
	}
}

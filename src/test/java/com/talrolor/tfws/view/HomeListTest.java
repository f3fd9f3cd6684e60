/*
 * Checks Home's list of the user's activities as a user sees it, after logging in and waiting for
 * the sync. The rows helper lays the ListView out at a fixed size and collects one TextView's text
 * from each row below the headers. Tests cover the first page of names, the page-count label, each
 * row's columns and buttons, paging by the next button and by the page selector, the year, course
 * and travel filters, and where an undated activity sorts. They also cover page counts per user
 * and a sync refused for a changed password. choose picks a row by text in the most recently
 * opened selector popup, so every click that opens one is followed by choose.
 */
package com.talrolor.tfws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.AppTestCase;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.model.TFActivity;

/**
 * Home's list of the user's activities: the sync from the server, the rows, paging and the
 * filters, driven through Home's own views.
 */
public class HomeListTest extends AppTestCase {

	/**
	 * s1's rows on page 1 for 2014-2015. The seventh activity shows alone on page 2, so a page
	 * holds six rows.
	 */
	private static final List<String> FIRST_PAGE = Arrays.asList("公園考察：答題練習", "公園考察：影音與配對",
			"圖書館尋寶（小組，s1任組長）", "海濱考察（小組，s2任組長）", "一分鐘限時挑戰", "社區觀察（分享）");

	@Test
	public void syncOnResumeListsTheServersActivities() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		assertEquals(FIRST_PAGE, rows(home, R.id.tv_vl_it_tfactivitylist_name));
		// The label holds only the total; the current page number is on the selector button.
		assertEquals(" /共 2 頁", text(home, R.id.tv_vl_pageview_pageinfo));
	}

	@Test
	public void reloadKeepsTheShownRowsUntilTheNewListArrives() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		ListView lv = (ListView) home.findViewById(R.id.plv_al_home_activitylist);
		// The adapter's row count taken before the reset.
		int shown = lv.getAdapter().getCount();
		// Home's reload resets the list on a worker thread: a list view laid out meanwhile must
		// find the rows its adapter last reported
		app().getMyAppGlobal().resetMyTFActivityList();
		assertEquals(shown, lv.getAdapter().getCount());
	}

	@Test
	public void rowsShowTasksGroupLimitAndState() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		// The first two activities have two tasks each, the others one.
		assertEquals(Arrays.asList("2", "2", "1", "1", "1", "1"), rows(home, R.id.tv_vl_it_tfactivitylist_tasknumber));
		// s2 is the captain of the fourth activity's group
		assertEquals(Arrays.asList("* 1", "* 1", "* 1", "1", "* 1", "* 1"), rows(home, R.id.tv_vl_it_tfactivitylist_activitygroup));
		// Hours and minutes: the one-minute challenge reads 00:01, the others one hour.
		assertEquals(Arrays.asList("01:00", "01:00", "01:00", "01:00", "00:01", "01:00"), rows(home, R.id.tv_vl_it_tfactivitylist_limittime));
		// the resources are not downloaded yet: each row offers the download button
		View first = row(home, 0);
		// row reads laid-out children, so it works here only because the rows calls above already
		// laid the list out.
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_vl_it_tfactivity_start).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.tv_vl_it_tfactivity_start).getVisibility());
		assertTrue(row(home, 5).findViewById(R.id.btn_vl_it_tfactivity_share).isEnabled());
		// The no-activity notice stays hidden while rows exist.
		assertEquals(View.GONE, home.findViewById(R.id.tv_al_home_noactivity).getVisibility());
	}

	@Test
	public void nextPageAndPageSelectorPage() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		home.findViewById(R.id.btn_vl_pageview_nextpage).performClick();
		// Paging reloads the list, so the names are polled until page 2 shows its single row.
		waitUntil(() -> rows(home, R.id.tv_vl_it_tfactivitylist_name).equals(Arrays.asList("古蹟徑（按次序）")));
		assertEquals("2", text(home, R.id.btn_vl_pageview_ji));

		home.findViewById(R.id.btn_vl_pageview_ji).performClick();
		// The page selector lists page numbers; choosing 1 goes back to the first page.
		choose("1");
		waitUntil(() -> rows(home, R.id.tv_vl_it_tfactivitylist_name).equals(FIRST_PAGE));
		assertEquals("1", text(home, R.id.btn_vl_pageview_ji));
	}

	@Test
	public void yearAndCourseChangeTheRows() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		home.findViewById(R.id.btn_al_home_year).performClick();
		choose("2013-2014");
		// The older year holds two of s1's activities, and the course filter below narrows them to
		// one.
		waitUntil(() -> rows(home, R.id.tv_vl_it_tfactivitylist_name).equals(Arrays.asList("濕地公園（上年度）", "書展（上年度）")));
		assertEquals("2013-2014", text(home, R.id.btn_al_home_year));

		home.findViewById(R.id.btn_al_home_course).performClick();
		choose("中文");
		waitUntil(() -> rows(home, R.id.tv_vl_it_tfactivitylist_name).equals(Arrays.asList("書展（上年度）")));
		assertEquals("中文", text(home, R.id.btn_al_home_course));
	}

	/** A new year or type starts at page 1, on the bar as in the list. */
	@Test
	public void filterChangeStartsTheBarAtPageOne() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		// Moves to page 2 first, so the return to page 1 is observable. The two year changes end
		// on the original year.
		home.findViewById(R.id.btn_vl_pageview_nextpage).performClick();
		home.findViewById(R.id.btn_al_home_year).performClick();
		choose("2013-2014");
		home.findViewById(R.id.btn_al_home_year).performClick();
		choose("2014-2015");
		waitUntil(() -> rows(home, R.id.tv_vl_it_tfactivitylist_name).equals(FIRST_PAGE));
		assertEquals("1", text(home, R.id.btn_vl_pageview_ji));

		home.findViewById(R.id.btn_vl_pageview_nextpage).performClick();
		// The travel type button is a filter change too, and must likewise bring both the list and
		// the bar back to page 1.
		home.findViewById(R.id.btn_al_home_travel).performClick();
		waitUntil(() -> rows(home, R.id.tv_vl_it_tfactivitylist_name).equals(FIRST_PAGE));
		assertEquals("1", text(home, R.id.btn_vl_pageview_ji));
	}

	/** An activity without a start date is listed after all the ones that have a date. */
	@Test
	public void activityWithoutStartDateComesAfterTheDatedOnes() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		TFActivity undated = DBHelperUtils.getTFActivityByID(AppContext.DB_HELPER, 16);
		// An empty started value is how the test makes activity 16 undated in the local database.
		undated.setStarted("");
		DBHelperUtils.updateTFActivity(AppContext.DB_HELPER, undated);
		// another year and back reads the list again from the phone
		home.findViewById(R.id.btn_al_home_year).performClick();
		choose("2013-2014");
		// Waiting for the two-row older year shows the switch has finished before switching back.
		waitUntil(() -> rows(home, R.id.tv_vl_it_tfactivitylist_name).size() == 2);
		home.findViewById(R.id.btn_al_home_year).performClick();
		choose("2014-2015");
		// The undated activity leaves its sixth place, and the one that was seventh takes it.
		waitUntil(() -> rows(home, R.id.tv_vl_it_tfactivitylist_name).equals(Arrays.asList("公園考察：答題練習",
				"公園考察：影音與配對", "圖書館尋寶（小組，s1任組長）", "海濱考察（小組，s2任組長）", "一分鐘限時挑戰", "古蹟徑（按次序）")));
		home.findViewById(R.id.btn_vl_pageview_nextpage).performClick();
		// Activity 16 now shows alone on page 2.
		waitUntil(() -> rows(home, R.id.tv_vl_it_tfactivitylist_name).equals(Arrays.asList("社區觀察（分享）")));
	}

	/** Activities another user of the device synced are neither listed nor counted as pages. */
	@Test
	public void pagesCountOnlyTheUsersActivities() {
		// s1 syncs first, so the database also holds s1's activities when s2 logs in.
		waitForSync(login("s1", "s1pass"));
		HomeActivity home = login("s2", "s2pass");
		waitForSync(home);
		// s2 has three activities in this year, one page, even though s1's rows share the
		// database.
		waitUntil(() -> rows(home, R.id.tv_vl_it_tfactivitylist_name).size() == 3);
		assertEquals(" /共 1 頁", text(home, R.id.tv_vl_pageview_pageinfo));

		// s2 has nothing in the older year
		home.findViewById(R.id.btn_al_home_year).performClick();
		choose("2013-2014");
		// With no rows in the older year, the no-activity notice becomes visible.
		waitUntil(() -> home.findViewById(R.id.tv_al_home_noactivity).getVisibility() == View.VISIBLE);
	}

	@Test
	public void syncAnsweredWithResultcode1AsksToLogInAgain() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		// the server no longer accepts the password the user logged in with
		app().getCurrentUser().setPassword("changed");
		// This button sends the request again with the changed password; the toast is read once
		// its progress dialog has closed.
		home.findViewById(R.id.btn_al_home_inphase).performClick();
		waitUntil(() -> !home.progressDialog.isShowing());
		assertEquals("請重新登入。", ShadowToast.getTextOfLatestToast());
	}

	/** Clicks the row with that text in the popup Home or its page bar opened last. */
	private static void choose(String pText) {
		// Uses the application's latest popup window, so it picks from whichever selector opened
		// last.
		ListView lv = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_vl_pw_selector_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView builds a row for any position, so text is matched even for positions that
			// were never laid out.
			View v = lv.getAdapter().getView(i, null, lv);
			if (pText.equals(((TextView) v.findViewById(R.id.tv_vl_it_selector_name)).getText().toString())) {
				// Passing the position as the id as well fires the list's item click listener as a
				// tap would.
				lv.performItemClick(v, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + pText);
	}

	private static String text(HomeActivity pHome, int pId) {
		return ((TextView) pHome.findViewById(pId)).getText().toString();
	}

	private static View row(HomeActivity pHome, int pIndex) {
		ListView lv = (ListView) pHome.findViewById(R.id.plv_al_home_activitylist);
		// Child indexes count the header views, so the index is shifted past them. Children exist
		// only after a layout, so callers must have laid the list out through rows.
		return lv.getChildAt(lv.getHeaderViewsCount() + pIndex);
	}

	/** The texts of one view of each activity row, after laying out the list. */
	static List<String> rows(HomeActivity pHome, int pId) {
		ListView lv = (ListView) pHome.findViewById(R.id.plv_al_home_activitylist);
		// ListView creates child views only for positions it lays out. Measuring and laying out at
		// 1000 by 3000 leaves room for a whole page, so getChildCount covers every visible row.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1000, 3000);
		List<String> texts = new ArrayList<String>();
		// Starts after the headers, so only activity rows are read.
		for (int i = lv.getHeaderViewsCount(); i < lv.getChildCount(); i++) {
			texts.add(((TextView) lv.getChildAt(i).findViewById(pId)).getText().toString());
		}
		return texts;
	}
}

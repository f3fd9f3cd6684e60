/*
 * Checks that a freshly set-up Home restarts Playing for an activity the user left open. It also
 * checks that an activity whose time limit has passed gets the no-time dialog once, is marked
 * closed in the database, and is not reopened by a later Home. Both tests log in and wait for sync
 * through AppTestCase helpers before building the new HomeActivity whose setup is under test.
 */
package com.talrolor.tfws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.AppTestCase;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.model.FulfilActivity;

/**
 * Home reopens the activity a pupil left open, unless its time is over.
 */
public class HomeResumeTest extends AppTestCase {

	@Test
	public void resumeReopensTheActivityLeftOpen() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		// download the first activity's resources, then start it
		row(home, 0).findViewById(R.id.btn_vl_it_tfactivity_start).performClick();
		// The start text view becomes visible only after the resources have downloaded; row(home,
		// 0) is looked up again on every poll because the list may rebuild its child views.
		waitUntil(() -> row(home, 0) != null && row(home, 0).findViewById(R.id.tv_vl_it_tfactivity_start).getVisibility() == View.VISIBLE);
		row(home, 0).findViewById(R.id.tv_vl_it_tfactivity_start).performClick();
		// Playing is built from the intent Home started and given window focus, which is what sets
		// the current subject checked next as a positive ID.
		Robolectric.buildActivity(PlayingActivity.class, shadowOf(home).getNextStartedActivity()).setup().windowFocusChanged(true);
		assertTrue(app().getMyAppGlobal().getMyUserTempData().getCurrentSubjectID() > 0);

		// the pupil comes back to Home without closing the activity
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// No click happens on this Home, so the started activity comes from its setup alone.
		Intent intent = shadowOf(again).getNextStartedActivity();
		assertEquals(PlayingActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void overdueActivityIsClosedOnceAndNotReopened() {
		waitForSync(login("s1", "s1pass"));
		// the one-minute activity was started two minutes ago and left open on its subject
		FulfilActivity fa = new FulfilActivity();
		fa.setUserID("101");
		fa.setActivityID(15);
		// %tF %<tT formats one Date as yyyy-MM-dd HH:mm:ss; 120000 ms is two minutes, twice the
		// one-minute limit.
		fa.setStartTime(String.format("%tF %<tT", new Date(System.currentTimeMillis() - 120000)));
		DBHelperUtils.addFulfilActivity(AppContext.DB_HELPER, fa);
		app().getMySubjectByID(1511);

		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AlertDialog noTime = noTimeDialog();
		assertEquals(again.getString(R.string.T_Alert_Message_NoTime), shadowOf(noTime).getMessage());
		noTime.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The close happens after the positive button is clicked and not at once, so the test
		// polls until AD_IFClosed becomes 1.
		waitUntil(() -> DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 15).getAD_IFClosed() == 1);
		// its row offers to carry on and shows it as not submitted in time
		waitUntil(() -> row(again, 4) != null && row(again, 4).findViewById(R.id.btn_vl_it_tfactivity_upload).isShown());
		// getCreatedFromResId names the drawable resource the background was built from, here
		// btnunsubmit.
		assertEquals(R.drawable.btnunsubmit, shadowOf(row(again, 4).findViewById(R.id.iv_vl_it_tfactivitylist_upload).getBackground()).getCreatedFromResId());

		// Clears the record of shown dialogs, so that noTimeDialog sees only what the third Home
		// shows.
		ShadowDialog.reset();
		HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(null, noTimeDialog());
		assertEquals(null, shadowOf(later).getNextStartedActivity());
	}

	/**
	 * ProgressDialog extends AlertDialog, so it is excluded to keep a sync progress dialog from
	 * matching; returns the first match, or null if none.
	 */
	private static AlertDialog noTimeDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static View row(HomeActivity pHome, int pIndex) {
		HomeListTest.rows(pHome, R.id.tv_vl_it_tfactivitylist_name);
		ListView lv = (ListView) pHome.findViewById(R.id.plv_al_home_activitylist);
		// Child views come after the header views, so index 0 is the first activity row; returns
		// null when that child is not laid out.
		return lv.getChildAt(lv.getHeaderViewsCount() + pIndex);
	}
}

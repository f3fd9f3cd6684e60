/*
 * Base for tests that play through an activity. The helpers find an activity's row on Home by its
 * stored name, tap it through download and start, and open PlayingActivity from the intent Home
 * recorded. Other helpers act on the subject screen: they scan a QR code through SysRecActivity
 * and CaptureActivity, type into the answer fields and submit. The current subject and the stored
 * answers are read from the app's global state and database for s1, whose user ID is 101.
 */
package com.talrolor.tfws;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Path;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.model.FulfilSubject;
import com.talrolor.tfws.view.HomeActivity;
import com.talrolor.tfws.view.PlayingActivity;
import com.talrolor.tfws.view.SysRecActivity;

/**
 * Base of the tests that answer an activity: finds an activity's row on Home, fetches its
 * resources and starts it as a pupil does, and opens the Playing screen it leads to.
 */
public abstract class PlayingTestCase extends AppTestCase {

	/**
	 * The row of Home's list that shows the activity, once the list shows it.
	 */
	protected static View row(HomeActivity pHome, int pActivityID) {
		// The row is looked up again after the wait rather than kept from the wait's condition.
		waitUntil(() -> findRow(pHome, pActivityID) != null);
		return findRow(pHome, pActivityID);
	}

	/**
	 * The row of Home's list that shows the activity, or null while the list does not show it.
	 */
	protected static View findRow(HomeActivity pHome, int pActivityID) {
		// Rows are matched by the name stored for the activity, so the row's text must equal that
		// name exactly.
		String name = DBHelperUtils.getTFActivityByID(AppContext.DB_HELPER, pActivityID).getName();
		ListView list = (ListView) pHome.findViewById(R.id.plv_al_home_activitylist);
		// The list is measured and laid out at a fixed 1024 by 2000 px on every call, so it
		// creates views for rows further down than the real screen would show. getChildAt only
		// sees rows that have views.
		list.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1024, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_vl_it_tfactivitylist_name);
			if (tv != null && tv.getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Taps the row's start: first its download button while the resources are missing, then the
	 * "start" it offers once they are unpacked.
	 */
	protected static void tapStart(HomeActivity pHome, int pActivityID) {
		// The download button is tapped only while it is shown. The wait then finds the row again
		// on each pass instead of holding an old view, until the start text appears.
		if (row(pHome, pActivityID).findViewById(R.id.btn_vl_it_tfactivity_start).isShown()) {
			row(pHome, pActivityID).findViewById(R.id.btn_vl_it_tfactivity_start).performClick();
			waitUntil(() -> findRow(pHome, pActivityID) != null
					&& findRow(pHome, pActivityID).findViewById(R.id.tv_vl_it_tfactivity_start).isShown());
		}
		// Reached either straight away or after the download has finished.
		row(pHome, pActivityID).findViewById(R.id.tv_vl_it_tfactivity_start).performClick();
	}

	/**
	 * Logs in as s1 and starts the activity from its row; returns the Playing screen once its
	 * window has first gained focus, which is when it loads the activity.
	 */
	protected static ActivityController<PlayingActivity> startPlaying(int pActivityID) {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		tapStart(home, pActivityID);
		return playing(home);
	}

	/**
	 * The Playing screen that pFrom started, created, resumed and focused.
	 */
	protected static ActivityController<PlayingActivity> playing(Activity pFrom) {
		Intent intent = shadowOf(pFrom).getNextStartedActivity();
		ActivityController<PlayingActivity> controller = Robolectric.buildActivity(PlayingActivity.class, intent).setup();
		// Idling the main looper after the focus change runs the work that focus posted, so the
		// subject is on screen when this returns.
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Scans a QR code holding pText from the subject's prompt: the scanner stand-in decodes an
	 * image of it, and Playing resumes when the scan screen closes.
	 */
	protected static void scan(ActivityController<PlayingActivity> pPlaying, String pText) throws Exception {
		Path png = File.createTempFile("qrcode", ".png").toPath();
		MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(pText, BarcodeFormat.QR_CODE, 200, 200), "png", png);
		// CaptureActivity reads the image path from this system property, so the property is set
		// before the scan button is tapped.
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, png.toString());
		pPlaying.get().findViewById(R.id.btn_vl_subjectview_scanqrcod).performClick();
		// Playing is paused while the chain of screens runs: Playing starts SysRecActivity, which
		// starts CaptureActivity for a result. The test hands the capture result back to
		// SysRecActivity itself.
		pPlaying.pause();
		SysRecActivity rec = Robolectric.buildActivity(SysRecActivity.class,
				shadowOf(pPlaying.get()).getNextStartedActivity()).setup().get();
		IntentForResult scan = shadowOf(rec).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		shadowOf(rec).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// SysRecActivity is expected to finish as soon as it has the scan result.
		assertTrue(rec.isFinishing());
		pPlaying.resume();
	}

	/** The ID of the subject on screen. */
	protected static int subject() {
		// Reads the subject from the global state, so the value is whatever Playing set last.
		return app().getMyAppGlobal().getMySubject().getID();
	}

	/** s1's stored answer of the subject, or null. */
	protected static FulfilSubject answer(int pSubjectID) {
		return DBHelperUtils.getFulfilSubject(AppContext.DB_HELPER, "101", pSubjectID);
	}

	/** Types the text into the subject's answer field. */
	protected static void type(PlayingActivity pPlaying, String pText) {
		ViewGroup container = (ViewGroup) pPlaying.findViewById(R.id.rl_vl_subjectview_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			// Every EditText placed directly in the container gets the text; nested fields are not
			// searched.
			if (container.getChildAt(i) instanceof EditText) {
				((EditText) container.getChildAt(i)).setText(pText);
			}
		}
	}

	protected static void submit(PlayingActivity pPlaying) {
		// The click runs at once on the test thread. Any work it posts runs only when a later wait
		// idles the main looper.
		pPlaying.findViewById(R.id.btn_vl_subjectview_submit).performClick();
	}
}

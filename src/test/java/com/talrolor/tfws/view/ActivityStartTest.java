/*
 * Drives the Home list row of an activity through its download and start buttons, logged in as s1
 * after the sync. The download tests click the row's button while the resources are not local.
 * They wait until the row shows its start label, then check the unpacked images and that the zip
 * is gone; one test first places the complete zip at the download path. The last test starts a
 * solo activity directly, then two group activities through the group popup, checking the stored
 * start time, the activity launched and that only the captain may start.
 */
package com.talrolor.tfws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.PlayingTestCase;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.common.StringUtils;
import com.talrolor.tfws.model.FulfilActivity;

/**
 * Home's row of an activity: fetching its resources, and starting it alone or as a group.
 */
public class ActivityStartTest extends PlayingTestCase {

	/**
	 * The resources archive of activity 11. getLocalFilePath maps this URL to the local file the
	 * download writes, which must not remain after unpacking.
	 */
	private static final String ZIP_URL = "http://tfws.example/ltt/tfws/upload/subject/11.zip";

	@Test
	public void downloadUnpacksTheResourcesAndTheRowOffersStart() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		// Before the download the row offers its button; afterwards the start label replaces it.
		assertTrue(row(home, 11).findViewById(R.id.btn_vl_it_tfactivity_start).isShown());

		row(home, 11).findViewById(R.id.btn_vl_it_tfactivity_start).performClick();
		// findRow may return null while the row is not listed, so it is checked on each poll
		// before its label is read.
		waitUntil(() -> findRow(home, 11) != null && findRow(home, 11).findViewById(R.id.tv_vl_it_tfactivity_start).isShown());
		for (String name : new String[] { "fieldwork_11.png", "subject_1111.png", "subject_opt_11214.png" }) {
			assertTrue(name, new File(MyUtils.getLocalFilePath(3, name, true)).isFile());
		}
		// The downloaded archive is deleted once it is unpacked.
		assertFalse(new File(MyUtils.getLocalFilePath(3, ZIP_URL, true)).exists());
	}

	@Test
	public void zipLeftByAnInterruptedDownloadIsUnpackedAndTheRowOffersStart() throws Exception {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		File zip = new File(MyUtils.getLocalFilePath(3, ZIP_URL, true));
		zip.getParentFile().mkdirs();
		// Fetches the server's archive into the download path first, so the click finds a complete
		// zip already on disk and must unpack it.
		try (InputStream in = new URL(ZIP_URL).openStream()) {
			Files.copy(in, zip.toPath());
		}

		row(home, 11).findViewById(R.id.btn_vl_it_tfactivity_start).performClick();
		waitUntil(() -> findRow(home, 11) != null && findRow(home, 11).findViewById(R.id.tv_vl_it_tfactivity_start).isShown());
		assertTrue(new File(MyUtils.getLocalFilePath(3, "subject_1111.png", true)).isFile());
	}

	@Test
	public void aPupilAloneStartsAtOnceAGroupOnlyThroughItsCaptain() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		tapStart(home, 11);
		FulfilActivity fa = DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 11);
		// The stored start time must lie within 5000 ms of now, so it was set at the tap.
		assertTrue(Math.abs(StringUtils.toDate(fa.getStartTime()).getTime() - new Date().getTime()) < 5000);
		assertEquals(PlayingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// activity 14: s2 is the captain, so the popup refuses s1
		tapStart(home, 14);
		// A group activity opens a popup instead of starting, and the application's latest popup
		// is that one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_vl_pw_activitygroup_start).performClick();
		assertEquals(home.getString(R.string.T_Alert_Message_NotCaptin), ShadowToast.getTextOfLatestToast());
		// The refused start leaves no started activity behind.
		assertNull(shadowOf(home).getNextStartedActivity());
		popup.getContentView().findViewById(R.id.btn_vl_pw_activitygroup_close).performClick();

		// activity 13: s1 is the captain
		tapStart(home, 13);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's group field reads "1" for activity 13.
		assertEquals("1", ((TextView) popup.getContentView().findViewById(R.id.tv_vl_pw_activitygroup_group)).getText().toString());
		popup.getContentView().findViewById(R.id.btn_vl_pw_activitygroup_start).performClick();
		assertFalse(popup.isShowing());
		assertEquals(PlayingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Starting leaves the fulfilment record of activity 13 with its closed flag at 0.
		assertEquals(0, DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 13).getAD_IFClosed());
	}
}

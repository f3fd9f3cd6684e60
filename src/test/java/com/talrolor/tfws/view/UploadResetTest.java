/*
 * Covers the upload and reset buttons on a Home row of a closed activity. answer starts the
 * activity from its row, writes a photo file and a FulfilSubject as Playing would, closes the
 * activity in the database and shows Home again. upload and row then work the row's buttons. The
 * stub SchoolServer keeps what it receives under storeDir by user and activity, which the tests
 * read back; they make it fail by putting a plain file or a directory where it writes.
 */
package com.talrolor.tfws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.AppTestCase;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.common.upload.HttpMultipartPost;
import com.talrolor.tfws.model.FulfilActivity;
import com.talrolor.tfws.model.FulfilSubject;
import com.talrolor.tfws.model.TFActivity;

import stub.SchoolServer;

/**
 * Home's row buttons of a closed activity: the captain uploads its answers, a member resets them.
 */
public class UploadResetTest extends AppTestCase {

	@Test
	public void uploadSendsTheFileAndTheAnswersAndAsksBeforeASecondUpload() throws Exception {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		answer(home, 12, 1211, "101_1211_1.jpg");

		upload(home);
		// A successful upload hides the row's upload button.
		assertEquals(View.GONE, row(home, 12).findViewById(R.id.btn_vl_it_tfactivity_upload).getVisibility());
		File stored = new File(SchoolServer.storeDir(), "101/12");
		assertEquals("photo", new String(Files.readAllBytes(new File(stored, "files/101_1211_1.jpg").toPath()), StandardCharsets.UTF_8));
		String answers = new String(Files.readAllBytes(new File(stored, "answers.json").toPath()), StandardCharsets.UTF_8);
		// m_answer keeps the kind 4 and the file name joined by a comma.
		assertTrue(answers, answers.contains("\"m_answer\":\"4,101_1211_1.jpg\""));

		// the phone lost that it had uploaded: the server knows, so Home asks first
		FulfilActivity fa = DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 12);
		// With AD_IFUpload back at 0 the phone offers the upload again, while the server still
		// holds the first one.
		fa.setAD_IFUpload(0);
		DBHelperUtils.updateFulfilActivity(AppContext.DB_HELPER, fa);
		back(home);
		row(home, 12).findViewById(R.id.btn_vl_it_tfactivity_upload).performClick();
		// The server is asked behind a progress dialog; once that closes, the HadUpload dialog can
		// be read.
		waitUntil(() -> !home.progressDialog.isShowing());
		assertEquals(home.getString(R.string.T_Alert_Message_HadUpload),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aFailedUploadSendsNoAnswersAndLeavesNoUploadTime() throws Exception {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		answer(home, 12, 1211, "101_1211_1.jpg");
		File stored = new File(SchoolServer.storeDir(), "101/12");

		// the server cannot store the file: the answers are not sent after it
		stored.mkdirs();
		new File(stored, "files").createNewFile();
		upload(home);
		assertFalse(new File(stored, "answers.json").exists());

		// the server cannot store the answers: the upload time is cleared again
		new File(stored, "files").delete();
		new File(stored, "answers.json").mkdir();
		upload(home);
		// The upload time ends as an empty string, not null.
		assertEquals("", DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 12).getUploadTime());
	}

	/** A media answer with an empty slot ("4,") goes with the others; the slot has no file to send. */
	@Test
	public void anAnswerEntryWithoutAFileIsUploadedWithTheRest() throws Exception {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		answer(home, 12, 1211, "101_1211_1.jpg");
		FulfilSubject fs = DBHelperUtils.getFulfilSubject(AppContext.DB_HELPER, "101", 1211);
		// Entries are separated by semicolons; ";4," adds a kind 4 entry with no file name.
		fs.setMAnswer(fs.getMAnswer() + ";4,");
		DBHelperUtils.updateFulfilSubject(AppContext.DB_HELPER, fs);

		upload(home);
		String answers = new String(Files.readAllBytes(new File(SchoolServer.storeDir(), "101/12/answers.json").toPath()), StandardCharsets.UTF_8);
		// The empty entry is uploaded exactly as stored.
		assertTrue(answers, answers.contains("\"m_answer\":\"4,101_1211_1.jpg;4,\""));
	}

	/** An answer file that is gone when the answers are zipped: no partial zip is handed on to be sent. */
	@Test
	public void aZipThatFailsIsNotHandedOn() throws Exception {
		// Only the first photo is written; the second file in the list never exists.
		File photo = new File(MyUtils.getLocalFilePath(4, "101_1211_1.jpg", false));
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), "photo".getBytes(StandardCharsets.UTF_8));
		// The post is built directly with an empty second argument, and only its zip step is
		// called.
		HttpMultipartPost post = new HttpMultipartPost(app(), "", "http://tfws.example/");
		post.setMyActivityAnswerFiles(new ArrayList<File>(Arrays.asList(photo, new File(photo.getParentFile(), "101_1211_2.jpg"))));
		assertNull(post.zipUploadFiles("101"));
	}

	@Test
	public void resetRemovesTheAnswersAndTheRowStartsAgain() throws Exception {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		answer(home, 12, 1211, "101_1211_1.jpg");

		row(home, 12).findViewById(R.id.btn_vl_it_tfactivity_reset).performClick();
		// The positive button confirms the reset.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> home.getString(R.string.tfactivity_start).equals(
				((TextView) row(home, 12).findViewById(R.id.tv_vl_it_tfactivity_start)).getText().toString()));
		// Reset deletes the activity record, the subject's answer and the photo file.
		assertNull(DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 12));
		assertNull(DBHelperUtils.getFulfilSubject(AppContext.DB_HELPER, "101", 1211));
		assertFalse(new File(MyUtils.getLocalFilePath(4, "101_1211_1.jpg", false)).exists());
	}

	@Test
	public void anActivityClosedWithoutAnswersIsNotUploaded() throws Exception {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		// Subject ID 0 saves no answer, so the activity is closed empty.
		answer(home, 12, 0, null);

		row(home, 12).findViewById(R.id.btn_vl_it_tfactivity_upload).performClick();
		// The toast shows at once, and no upload starts.
		assertEquals(home.getString(R.string.T_Alert_Message_ActivityNoAnswer), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Starts the activity from its row (the first click downloads its resources), then, as Playing
	 * does, saves a photo answer of the subject (none when pSubjectID is 0) and closes the activity,
	 * and comes back to Home.
	 */
	private static void answer(HomeActivity pHome, int pActivityID, int pSubjectID, String pFile) throws Exception {
		// The first click downloads resources; the start text view, visible once they are in, then
		// starts the activity.
		row(pHome, pActivityID).findViewById(R.id.btn_vl_it_tfactivity_start).performClick();
		waitUntil(() -> row(pHome, pActivityID).findViewById(R.id.tv_vl_it_tfactivity_start).getVisibility() == View.VISIBLE);
		row(pHome, pActivityID).findViewById(R.id.tv_vl_it_tfactivity_start).performClick();
		if (pSubjectID > 0) {
			// Kind 4 with false gives the local photo path, and its bytes "photo" are what the
			// server test compares.
			Files.write(new File(MyUtils.getLocalFilePath(4, pFile, false)).toPath(), "photo".getBytes(StandardCharsets.UTF_8));
			FulfilSubject fs = new FulfilSubject();
			fs.setUserID("101");
			fs.setSubjectID(pSubjectID);
			fs.setMAnswer("4," + pFile);
			// Saved through the app rather than DBHelperUtils, as Playing saves answers.
			app().saveFulfilSubject(fs);
		}
		DBHelperUtils.closeFulfilActivity(AppContext.DB_HELPER, "101", pActivityID);
		back(pHome);
	}

	/** Clicks the upload button of activity 12's row and waits until the upload has ended. */
	private static void upload(HomeActivity pHome) {
		row(pHome, 12).findViewById(R.id.btn_vl_it_tfactivity_upload).performClick();
		// The latest dialog closes when the upload ends, whether it succeeded or failed.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Home shown again, as when Playing ends. */
	private static void back(HomeActivity pHome) {
		// Calling onResume directly reruns Home's refresh, as when Playing ends.
		pHome.onResume();
		waitForSync(pHome);
	}

	/** The row of the activity on Home's list, once the list shows it. */
	private static View row(HomeActivity pHome, int pActivityID) {
		// A one-element array lets the lambda hand the found row out, since a lambda cannot assign
		// a local variable.
		View[] row = new View[1];
		waitUntil(() -> (row[0] = find(pHome, pActivityID)) != null);
		return row[0];
	}

	private static View find(HomeActivity pHome, int pActivityID) {
		ListView list = (ListView) pHome.findViewById(R.id.plv_al_home_activitylist);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children cover only the visible positions, so the item of child i is at the first
			// visible position + i; items that are not TFActivity are skipped, and null means the
			// row is not laid out.
			Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (item instanceof TFActivity && ((TFActivity) item).getID() == pActivityID) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}

/*
 * Checks what a sync with the server does to data already stored on the device. The first test
 * stores a closed fulfil record and an answer for activity 11, uploads them, and renames the
 * stored activity 12. It then triggers a refresh with a pull gesture on Home's list. It checks
 * that the rows took the server's values while the local record kept its own key and closed state.
 * The second test adds a teacher mark of 4.5 to the server's stored record and checks that a
 * direct sync call stores the fraction intact.
 */
package com.talrolor.tfws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.common.StringUtils;
import com.talrolor.tfws.model.FulfilActivity;
import com.talrolor.tfws.model.FulfilSubject;
import com.talrolor.tfws.model.TFActivity;
import com.talrolor.tfws.view.HomeActivity;

import stub.SchoolServer;

/**
 * A sync writes the server's data over the rows stored before and merges the server's fulfil
 * records into the local ones.
 */
public class InphaseSyncTest extends AppTestCase {

	@Test
	public void syncUpdatesStoredRowsAndKeepsLocalFulfilState() throws Exception {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		// the pupil answered and closed the first activity, and its answers reached the server
		FulfilActivity fa = new FulfilActivity();
		fa.setUserID("101");
		fa.setActivityID(11);
		fa.setStartTime("2015-03-20 09:00:00");
		fa.setAD_IFClosed(1);
		DBHelperUtils.addFulfilActivity(AppContext.DB_HELPER, fa);
		FulfilSubject fs = new FulfilSubject();
		fs.setUserID("101");
		fs.setSubjectID(1112);
		fs.setLetterAnswer("榕樹");
		app().saveFulfilSubject(fs);
		String answers = DBHelperUtils.getActivityUploadData(AppContext.DB_HELPER, 11, app().getCurrentUser(), app().getMyAppGlobal());
		// The test expects a result code of 0 from the upload.
		assertEquals(0, app().apiUploadAnswer(answers).getResultCode());
		// The local key is kept so that the test can prove later that the merge updated this row
		// instead of adding a new one.
		int myID = DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 11).getMyID();
		// a stored activity differs from the server's
		TFActivity old = DBHelperUtils.getTFActivityByID(AppContext.DB_HELPER, 12);
		old.setName("舊名稱");
		DBHelperUtils.updateTFActivity(AppContext.DB_HELPER, old);

		// pull the list down past its header and let go
		long t = SystemClock.uptimeMillis();
		// The press at y 5 is near the top while the first row shows. The release at y 600 is 595
		// pixels lower, which the test relies on being more than the header's height, so the list
		// starts a refresh.
		home.findViewById(R.id.plv_al_home_activitylist).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		home.findViewById(R.id.plv_al_home_activitylist).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600, 0));
		home.findViewById(R.id.plv_al_home_activitylist).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		// The first wait ends when activity 12 has the server's name again, which shows that the
		// sync wrote over the renamed row. The second wait lets the list and the dialog settle.
		waitUntil(() -> "公園考察：影音與配對".equals(DBHelperUtils.getTFActivityByID(AppContext.DB_HELPER, 12).getName()));
		waitForSync(home);

		// The activity count matches what the server lists, and s1 still has a single fulfil
		// record.
		assertEquals(9, DBHelperUtils.getAllTFActivityList(AppContext.DB_HELPER).size());
		assertEquals(1, DBHelperUtils.getFulfilActivityListByUID(AppContext.DB_HELPER, "101").size());
		FulfilActivity merged = DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 11);
		// The merged record keeps its local MyID and takes the server's ID 11101 and an upload
		// time. It stays closed, and its AD_IFUpload value is 0.
		assertEquals(myID, merged.getMyID());
		assertEquals(11101, merged.getID());
		assertFalse(StringUtils.isEmpty(merged.getUploadTime()));
		assertEquals(1, merged.getAD_IFClosed());
		assertEquals(0, merged.getAD_IFUpload());
	}

	@Test
	public void syncStoresTheTeachersMarkWithItsFraction() throws Exception {
		waitForSync(login("s1", "s1pass"));
		FulfilActivity fa = new FulfilActivity();
		fa.setUserID("101");
		fa.setActivityID(11);
		DBHelperUtils.addFulfilActivity(AppContext.DB_HELPER, fa);
		FulfilSubject fs = new FulfilSubject();
		fs.setUserID("101");
		fs.setSubjectID(1112);
		fs.setLetterAnswer("榕樹");
		app().saveFulfilSubject(fs);
		String answers = DBHelperUtils.getActivityUploadData(AppContext.DB_HELPER, 11, app().getCurrentUser(), app().getMyAppGlobal());
		assertEquals(0, app().apiUploadAnswer(answers).getResultCode());
		// the teacher marks the uploaded answers with four and a half points
		File stored = new File(new File(new File(SchoolServer.storeDir(), "101"), "11"), "fulfil.json");
		JSONObject record = new JSONObject(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
		Files.write(stored.toPath(), record.put("teacher_mark", 4.5).toString().getBytes(StandardCharsets.UTF_8));

		assertEquals(0, app().apiInphaseActivity3().getResultCode());
		// A delta of 0 demands the exact value 4.5, so any rounding of the mark would fail this
		// check.
		assertEquals(4.5, DBHelperUtils.getFulfilActivity(AppContext.DB_HELPER, "101", 11).getTeacherMark(), 0);
	}
}

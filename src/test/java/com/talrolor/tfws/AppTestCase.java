/*
 * Shared base for the app's Robolectric tests. The school server starts once per class and is
 * reset before each test, and the app runs under the TABLET qualifiers. The helpers drive the app
 * as a pupil would: they log in on the login screen, follow the activity it started, and wait on
 * the main looper until background work has reported back. waitUntil is the one wait that the
 * other helpers build on.
 */
package com.talrolor.tfws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.talrolor.tfws.view.HomeActivity;
import com.talrolor.tfws.view.LoginActivity;

import stub.SchoolServer;

/**
 * Base of the app's tests: the stand-in school server runs, its uploads are forgotten before each
 * test, and the app runs on a tablet-sized screen as it is designed for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppTestCase.TABLET)
public abstract class AppTestCase {

	/**
	 * Qualifiers for a landscape screen of 1024 by 768 dp at mdpi, where one dp is one pixel.
	 * Touch coordinates in tests are therefore plain pixels.
	 */
	static final String TABLET = "w1024dp-h768dp-land-mdpi";

	@BeforeClass
	public static void startServer() {
		SchoolServer.start();
	}

	@Before
	public void resetServer() {
		// Runs before every test, including those of subclasses, so uploads from an earlier test
		// are not seen.
		SchoolServer.reset();
	}

	protected static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper until the condition holds: the app's worker threads and downloads
	 * report back through it.
	 */
	protected static void waitUntil(BooleanSupplier pCondition) {
		// Each pass drains the tasks queued on the main looper so that results posted by worker
		// threads run, and then checks the condition. Past the 20-second deadline the test fails.
		// The 20 ms sleep gives real background threads time to post their results.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pCondition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The activity that pFrom started last, created and resumed as the app would.
	 */
	protected static <T extends Activity> T next(Activity pFrom, Class<T> pClass) {
		// getNextStartedActivity consumes the recorded intent, so a second call for the same start
		// finds no intent.
		Intent intent = shadowOf(pFrom).getNextStartedActivity();
		assertEquals(pClass.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(pClass, intent).setup().get();
	}

	/**
	 * Logs in on the login screen as a pupil types it, and returns the Home screen it opens.
	 */
	protected static HomeActivity login(String pAccount, String pPassword) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.atv_al_login_account)).setText(pAccount);
		// the password field's id is set to 1 when the screen is built
		((EditText) login.findViewById(1)).setText(pPassword);
		login.findViewById(R.id.btn_al_login_login).performClick();
		// The test treats the login screen finishing as the end of login. A login that fails would
		// leave the screen open, and the wait would time out.
		waitUntil(() -> login.isFinishing());
		return next(login, HomeActivity.class);
	}

	/**
	 * Waits until Home's sync with the server has ended and the list shows its page.
	 */
	protected static void waitForSync(HomeActivity pHome) {
		ListView list = (ListView) pHome.findViewById(R.id.plv_al_home_activitylist);
		// All three conditions must hold: the activity list is filled, Home's progress dialog is
		// gone or hidden, and the adapter has at least one row beyond its header and footer views.
		// A pull-to-refresh header alone therefore does not count as a shown page.
		waitUntil(() -> app().getMyAppGlobal().getMyActivityList().size() > 0
				&& (pHome.progressDialog == null || !pHome.progressDialog.isShowing())
				&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
	}
}

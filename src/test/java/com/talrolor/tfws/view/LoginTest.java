/*
 * Drives each way of logging in from LoginActivity: typed account and password, offline login
 * against a user stored by an earlier online login, a scanned QR code, and a call from another app
 * carrying a user ID in the intent extras. The helpers type and scan repeat the user's steps, and
 * home then checks Home's header and waits for sync. The call login sets static AppContext fields
 * and a scan sets a system property, so endCall resets all three after every test.
 */
package com.talrolor.tfws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.AppTestCase;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.model.User;

/**
 * The four ways to log in, each from the login screen against the school server, up to Home
 * with the user's header.
 */
public class LoginTest extends AppTestCase {

	/**
	 * Runs after each test because AppContext.ifCall, callUserId and the image property outlive a
	 * single test and would carry into the next one.
	 */
	@After
	public void endCall() {
		AppContext.ifCall = false;
		AppContext.callUserId = "";
		System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
	}

	@Test
	public void typedLoginOpensHomeWithTheHeaderAndImages() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "s1", "wrong");
		// The failed login answers later, so the test waits for any toast before reading its text;
		// the screen stays open.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.T_Alert_Message_Login_Fail), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		type(login, "s1", "s1pass");
		HomeActivity home = home(login, "陳小明");
		String avatar = app().getCurrentUser().getAvatar();
		// Both images arrive after a download, so the test polls until each ImageView holds a
		// bitmap; both must also exist as local files, found with kinds 1 and 2.
		waitUntil(() -> shown(home, R.id.iv_al_home_avatar) && shown(home, R.id.iv_al_home_schoollogo));
		assertTrue(new File(MyUtils.getLocalFilePath(1, avatar, true)).isFile());
		assertTrue(new File(MyUtils.getLocalFilePath(2, app().getCurrentUser().getSchoolLogo(), true)).isFile());
	}

	@Test
	public void offlineLoginFindsTheUserOfAnEarlierOnlineLogin() {
		// The online login stores s2 on the phone, which the offline login below relies on.
		waitForSync(login("s2", "s2pass"));
		app().Logout();
		// With no active network info, the app sees no connection and takes the offline path.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "s2", "s1pass");
		// Offline, the wrong password fails with no waiting, and the right one finishes the screen
		// before the next line runs.
		assertEquals(login.getString(R.string.T_Alert_Message_Login_Fail), ShadowToast.getTextOfLatestToast());
		type(login, "s2", "s2pass");
		assertTrue(login.isFinishing());
		home(login, "李小芳");
	}

	@Test
	public void scannedQrCodeLogsIn() throws Exception {
		home(scan("http://app-server.example/ltt/tfws/login?account=s1&rnd=4711&pwd=s1pass"), "陳小明");
	}

	@Test
	public void scannedTextThatIsNoLoginFails() throws Exception {
		// Three texts that must fail: a plain URL, a bare query, and the login URL with the same
		// parameters in another order plus a lang parameter.
		for (String text : new String[] { "http://example.org/", "account=s1",
				"http://app-server.example/ltt/tfws/login?lang=zh&rnd=4711&account=s1&pwd=s1pass" }) {
			// Reset on every pass, so each assertion reads the toast of its own scan.
			ShadowToast.reset();
			LoginActivity login = scan(text);
			assertEquals(login.getString(R.string.T_Alert_Message_Login_Fail), ShadowToast.getTextOfLatestToast());
			// On failure the progress dialog must be dismissed again.
			assertFalse(login.progressDialog.isShowing());
		}
	}

	@Test
	public void anotherAppLogsInByUserId() {
		// User 102 is then shown with the same nickname as s2 in the offline test.
		Intent call = new Intent(app(), LoginActivity.class).putExtra("user_id", "102").putExtra("subject_id", 1121)
				.putExtra("grade_id", 6);
		home(Robolectric.buildActivity(LoginActivity.class, call).setup().get(), "李小芳");
	}

	@Test
	public void homeGoesBackToTheLoginByIdWhenAnotherUserIsLoggedIn() {
		// With user ID 999 a toast appears and the screen stays open, so a typed login can follow.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app(), LoginActivity.class).putExtra("user_id", "999")).setup().get();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		type(login, "s1", "s1pass");
		waitUntil(() -> login.isFinishing());
		next(login, HomeActivity.class);
		// Home logs out because the user logged in differs from the ID it was called with, and it
		// starts LoginActivity again from the application context.
		assertFalse(app().isLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginAnswerWithoutAUserFieldIsNoLogin() throws Exception {
		// the school has no gender recorded for the pupil
		String answer = "{\"resultcode\":0,\"resultmessage\":\"ok\",\"user\":{\"id\":\"101\",\"gender\":null,"
				+ "\"username\":\"s1\",\"nick_name\":\"陳小明\"}}";
		// A user object whose gender is null parses to result code -1, the same as no login.
		assertEquals(-1, User.Parse(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8))).getResultCode());
	}

	/**
	 * Types the account and password and presses the login button.
	 */
	private static void type(LoginActivity pLogin, String pAccount, String pPassword) {
		((EditText) pLogin.findViewById(R.id.atv_al_login_account)).setText(pAccount);
		((EditText) pLogin.findViewById(1)).setText(pPassword);
		pLogin.findViewById(R.id.btn_al_login_login).performClick();
	}

	/**
	 * Presses the QR code button with a QR code of pText before the scanner, and hands the
	 * scanner's result back to the login screen.
	 */
	private static LoginActivity scan(String pText) throws Exception {
		// The QR code of pText is written to a temporary 200 by 200 PNG, and its path reaches
		// CaptureActivity through IMAGE_PROPERTY.
		File image = File.createTempFile("qrcode", ".png");
		image.deleteOnExit();
		MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(pText, BarcodeFormat.QR_CODE, 200, 200), "png", image.toPath());
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, image.getPath());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_qrcode).performClick();
		// The request is only peeked, not consumed, so next can still build CaptureActivity from
		// it; the same request then routes the result back.
		Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
		CaptureActivity capture = next(login, CaptureActivity.class);
		// RESULT_OK from the capture activity means it read the image.
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		return login;
	}

	/**
	 * Waits for the login screen to open Home, checks Home's header and lets its sync end.
	 */
	private static HomeActivity home(LoginActivity pLogin, String pNickName) {
		// The login screen finishes once it has started Home, which tells when next can fetch
		// Home.
		waitUntil(() -> pLogin.isFinishing());
		HomeActivity home = next(pLogin, HomeActivity.class);
		// All test users share one school, so the school name is fixed.
		assertEquals("示範小學", ((TextView) home.findViewById(R.id.tv_al_home_schoolname)).getText().toString());
		assertEquals(pNickName, ((TextView) home.findViewById(R.id.tv_al_home_nickname)).getText().toString());
		waitForSync(home);
		return home;
	}

	/**
	 * Whether the image view shows a bitmap.
	 */
	private static boolean shown(HomeActivity pHome, int pId) {
		ImageView view = (ImageView) pHome.findViewById(pId);
		// A BitmapDrawable can still hold no bitmap, so both checks are needed.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}
}

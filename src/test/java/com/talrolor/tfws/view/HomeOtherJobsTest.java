/*
 * Checks Home's jobs besides the list: the language toggle, help, the comment, share and answers
 * web pages, settings, log out and the back key. Tests log in, wait for the sync, click a Home
 * view and take the screen it started. For web screens they read the URL and extra headers the
 * WebView was asked to load, fetch that URL with the same headers to check the server's reply, and
 * invoke the page's JavaScript bridge as a script would. Some tests first post answers straight to
 * the server or set the static AppContext call fields, which are reset after every test.
 */
package com.talrolor.tfws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolor.tfws.AppConfig;
import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.AppTestCase;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.model.FulfilActivity;
import com.talrolor.tfws.model.FulfilSubject;
import com.talrolor.tfws.model.TFActivity;
import com.talrolor.tfws.model.URLs;
import com.talrolor.tfws.widget.ScrollLayout;

/**
 * Home's other jobs: language, help, the web pages (comments, share, view answers), settings,
 * log out and exit. A WebView loads nothing here, so each page is fetched from the stand-in
 * server with the URL and headers the screen asked for.
 */
public class HomeOtherJobsTest extends AppTestCase {

	/**
	 * The Authorization value the screens must send after logging in as s1, compared verbatim with
	 * the WebView's headers.
	 */
	private static final String S1_AUTH = "Basic czE6czFwYXNz";

	@After
	public void notCalled() {
		// These static fields outlive each test's activities, so they are cleared after every test
		// to keep later tests from looking called.
		AppContext.ifCall = false;
		AppContext.callUserId = "";
	}

	@Test
	public void languageButtonRelabelsHomeAndKeepsTheChoice() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		Button viewAnswers = (Button) home.findViewById(R.id.btn_al_home_viewanswers);
		assertEquals(home.getString(R.string.T_ViewAnswers), viewAnswers.getText().toString());

		// The language button switches to English and stores "en" in the app config; the refresh
		// is awaited like a sync.
		home.findViewById(R.id.ibtn_al_home_lan).performClick();
		waitForSync(home);
		assertEquals("en", AppConfig.getAppConfig(home).get("lan.name"));
		assertEquals(home.getString(R.string.T_ViewAnswers_en), viewAnswers.getText().toString());
		// The list header and rows are rebuilt in English too, not only the Home buttons.
		assertEquals(home.getString(R.string.T_H_ActivityName_en), text(header(home), R.id.tv_vl_al_home_listheader_activityname));
		assertEquals(home.getString(R.string.tfactivity_start_en), text(row(home, 11), R.id.tv_vl_it_tfactivity_start));

		// A second click returns to "hk", so the button toggles between the two languages.
		home.findViewById(R.id.ibtn_al_home_lan).performClick();
		waitForSync(home);
		assertEquals("hk", app().getLanguage());
		assertEquals(home.getString(R.string.T_ViewAnswers), viewAnswers.getText().toString());
		assertEquals(home.getString(R.string.tfactivity_start), text(row(home, 11), R.id.tv_vl_it_tfactivity_start));
	}

	@Test
	public void helpOpensTheHelpPageAsTheUser() throws IOException {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		home.findViewById(R.id.ibtn_al_home_help).performClick();
		HelpActivity help = next(home, HelpActivity.class);
		WebView web = (WebView) help.findViewById(R.id.wv_al_help_myweb);
		// The WebView was asked for this URL with s1's Authorization; page then fetches it to
		// confirm the server serves the help page.
		assertEquals("http://app.example/ltt/tfws/blankpages/help", shadowOf(web).getLastLoadedUrl());
		assertEquals(S1_AUTH, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
		assertTrue(page(web).contains("Help for"));

		help.findViewById(R.id.btn_al_help_close).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void helpPageThatIsRedirectedLeavesNoLoadingDialogUp() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		home.findViewById(R.id.ibtn_al_home_help).performClick();
		WebView web = (WebView) next(home, HelpActivity.class).findViewById(R.id.wv_al_help_myweb);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String url = shadowOf(web).getLastLoadedUrl();
		// Simulates a redirect: the page starts for the URL and for its slash form, but only the
		// second one finishes. Each start may show a loading dialog, so every dialog must be
		// closed after that single finish.
		client.onPageStarted(web, url, null);
		client.onPageStarted(web, url + "/", null);
		client.onPageFinished(web, url + "/");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void commentAndStatusOfAnUploadedRowOpenItsCommentsPage() throws Exception {
		// Posts s1's answers to activity 11 before login, so the sync brings an upload for that
		// row; activity 12 has none.
		uploadedBefore(11);
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		row(home, 12).findViewById(R.id.btn_vl_it_tfactivity_comment).performClick();
		// A row without an upload only shows a toast and starts nothing.
		assertEquals(home.getString(R.string.not_comment), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		row(home, 11).findViewById(R.id.btn_vl_it_tfactivity_comment).performClick();
		MyWebViewActivity comments = next(home, MyWebViewActivity.class);
		WebView web = (WebView) comments.findViewById(R.id.wv_al_mywebview_browser);
		assertEquals("http://app.example/ltt/tfws/users/aut_startappsessionByMobile/3/1/11", shadowOf(web).getLastLoadedUrl());
		// With no calling app, ifcall is "0" and the user's own Authorization goes with the
		// request.
		assertEquals("0", shadowOf(web).getLastAdditionalHttpHeaders().get("ifcall"));
		assertEquals(S1_AUTH, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
		assertTrue(page(web).contains("評語及上傳詳情"));
		// The page's closeMyself bridge method finishes the web screen.
		callBridge(web, "closeMyself");
		assertTrue(comments.isFinishing());

		// The same row's upload icon opens a web screen too.
		row(home, 11).findViewById(R.id.iv_vl_it_tfactivitylist_upload).performClick();
		next(home, MyWebViewActivity.class);
	}

	@Test
	public void webPagesSendTheCallersIdsWhenAnotherAppCalled() throws Exception {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		// Marks the app as called by another app for user 101 and subject 1111. The web page must
		// then identify the caller by these headers instead of by Authorization.
		AppContext.ifCall = true;
		AppContext.callUserId = "101";
		AppContext.callSubjectId = 1111;
		home.findViewById(R.id.btn_al_home_viewanswers).performClick();
		WebView web = (WebView) next(home, MyWebViewActivity.class).findViewById(R.id.wv_al_mywebview_browser);
		Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		assertEquals("1", headers.get("ifcall"));
		assertEquals("101", headers.get("user_id"));
		assertEquals("1111", headers.get("subject_id"));
		assertFalse(headers.containsKey("Authorization"));
		assertTrue(page(web).contains("我已上傳的答案"));
	}

	@Test
	public void shareOfASharedRowOpensTheSharePageWhichCanOpenComments() throws Exception {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		// Share is enabled per activity: off for 11, on for 16.
		assertFalse(row(home, 11).findViewById(R.id.btn_vl_it_tfactivity_share).isEnabled());
		View share = row(home, 16).findViewById(R.id.btn_vl_it_tfactivity_share);
		assertTrue(share.isEnabled());
		share.performClick();
		ViewShareActivity shared = next(home, ViewShareActivity.class);
		WebView web = (WebView) shared.findViewById(R.id.wv_al_mywebview_browser);
		assertEquals("http://app.example/ltt/tfws/users/aut_startappsessionByMobile/6/1/16", shadowOf(web).getLastLoadedUrl());
		assertEquals(S1_AUTH, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
		assertTrue(page(web).contains("分享"));

		// The share page's bridge opens the comments page of activity 16, started from the share
		// screen, not from Home.
		callBridge(web, "viewComment", 16);
		WebView comments = (WebView) next(shared, MyWebViewActivity.class).findViewById(R.id.wv_al_mywebview_browser);
		assertEquals("http://app.example/ltt/tfws/users/aut_startappsessionByMobile/3/1/16", shadowOf(comments).getLastLoadedUrl());
		callBridge(web, "closeMyself");
		assertTrue(shared.isFinishing());
	}

	@Test
	public void answersPageGoesOnWhenTheUserComesBackToIt() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		home.findViewById(R.id.btn_al_home_viewanswers).performClick();
		// Builds the page from the intent Home started, so it has the same extras, and runs it to
		// resumed.
		ActivityController<MyWebViewActivity> page = Robolectric.buildActivity(MyWebViewActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		WebView web = (WebView) page.get().findViewById(R.id.wv_al_mywebview_browser);
		// Pausing and stopping the screen must pause its WebView, and restarting must resume it.
		page.pause().stop();
		assertTrue(shadowOf(web).wasOnPauseCalled());
		page.restart().resume();
		assertTrue(shadowOf(web).wasOnResumeCalled());
	}

	@Test
	public void viewAnswersOpensTheUsersAnswersPage() throws Exception {
		uploadedBefore(11);
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		home.findViewById(R.id.btn_al_home_viewanswers).performClick();
		WebView web = (WebView) next(home, MyWebViewActivity.class).findViewById(R.id.wv_al_mywebview_browser);
		// This page uses another host than the other web screens, and its URL carries no activity
		// id.
		assertEquals("http://app-server.example/ltt/tfws/users/aut_startappsessionByMobile/4/1", shadowOf(web).getLastLoadedUrl());
		assertEquals("0", shadowOf(web).getLastAdditionalHttpHeaders().get("ifcall"));
		assertEquals(S1_AUTH, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
		String page = page(web);
		assertTrue(page.contains("我已上傳的答案"));
		// The answers uploaded for activity 11 appear under its name.
		assertTrue(page.contains("公園考察：答題練習"));
	}

	@Test
	public void settingsOpensAndItsBackButtonClosesIt() {
		// Settings is built directly, without Home or a login.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Its scroll container must be the app's own ScrollLayout.
		assertTrue(settings.findViewById(R.id.w_al_settings_scrolllayout) instanceof ScrollLayout);
		settings.findViewById(R.id.btn_al_settings_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void logoutShowsLoginAndAnOfflineLoginWorksAgain() {
		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		home.findViewById(R.id.btn_al_home_logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Logging out takes effect only through the confirmation dialog's positive button.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> home.isFinishing());
		assertFalse(app().isLogin());
		next(home, LoginActivity.class);

		// With no active network, this second login must succeed without the server, and yields
		// the same user 101.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		login("s1", "s1pass");
		assertTrue(app().isLogin());
		assertEquals("101", app().getCurrentUser().getID());
	}

	@Test
	public void backExitsButNotWhileAnAnswerFileIsSending() throws IOException {
		// activity 12 answered and closed here, with a photo answer to send
		FulfilActivity fa = new FulfilActivity();
		fa.setUserID("101");
		fa.setActivityID(12);
		fa.setStartTime("2015-03-18 10:00:00");
		fa.setAD_IFClosed(1);
		DBHelperUtils.addFulfilActivity(AppContext.DB_HELPER, fa);
		FulfilSubject fs = new FulfilSubject();
		fs.setUserID("101");
		fs.setSubjectID(1211);
		// The stored answer names photo1211.jpg, which is written below so the upload has a real
		// file to send.
		fs.setMAnswer("4,photo1211.jpg");
		app().saveFulfilSubject(fs);
		File photo = new File(MyUtils.getLocalFilePath(4, "photo1211.jpg", false));
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		List<Runnable> sending = new ArrayList<Runnable>();
		// AsyncTasks are queued in sending instead of run, so the upload stays pending until the
		// test starts it.
		ShadowPausedAsyncTask.overrideExecutor(sending::add);

		HomeActivity home = login("s1", "s1pass");
		waitForSync(home);
		row(home, 12).findViewById(R.id.btn_vl_it_tfactivity_upload).performClick();
		// Waits until the upload task has been queued.
		waitUntil(() -> !sending.isEmpty());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back while the upload is pending must not finish Home.
		assertFalse(home.isFinishing());

		// Runs the queued upload on a plain thread. Back is pressed again only once the latest
		// dialog and Home's progress dialog are closed.
		new Thread(sending.get(0)).start();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
				&& (home.progressDialog == null || !home.progressDialog.isShowing()));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Once sending has ended, Back finishes Home.
		assertTrue(home.isFinishing());
	}

	/** The row of the activity, as Home's list adapter builds it. */
	private static View row(HomeActivity pHome, int pActivityID) {
		ListView list = (ListView) pHome.findViewById(R.id.plv_al_home_activitylist);
		// The activity appears in the adapter only after the sync, so its position is polled.
		waitUntil(() -> position(list, pActivityID) >= 0);
		// position and getView use the same adapter, header entries included, so the index
		// matches. The row is built detached, so no layout is needed.
		return list.getAdapter().getView(position(list, pActivityID), null, list);
	}

	private static int position(ListView pList, int pActivityID) {
		for (int i = 0; i < pList.getAdapter().getCount(); i++) {
			Object item = pList.getAdapter().getItem(i);
			// Header entries are not TFActivity items, so the instanceof check skips them.
			if (item instanceof TFActivity && ((TFActivity) item).getID() == pActivityID) {
				return i;
			}
		}
		// Returns -1 while the activity is not listed yet.
		return -1;
	}

	private static View header(HomeActivity pHome) {
		ListView list = (ListView) pHome.findViewById(R.id.plv_al_home_activitylist);
		// The last header view is the column header row.
		return list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
	}

	private static String text(View pParent, int pID) {
		return ((TextView) pParent.findViewById(pID)).getText().toString();
	}

	/** The page the web view asked for, fetched with its headers; it must be found. */
	private static String page(WebView pWebView) throws IOException {
		// Requests the WebView's last URL again, with each of its extra headers set on the
		// request.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(pWebView).getLastLoadedUrl()).openConnection();
		for (Map.Entry<String, String> h : shadowOf(pWebView).getLastAdditionalHttpHeaders().entrySet()) {
			c.setRequestProperty(h.getKey(), h.getValue());
		}
		// Any status other than 200 fails the test.
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Calls the page's bridge "Android" as the page would; the method must be open to JavaScript. */
	private static void callBridge(WebView pWebView, String pMethod, Object... pArgs) throws Exception {
		Object bridge = shadowOf(pWebView).getJavascriptInterface("Android");
		// Invokes the first public method with that name; the arguments must fit its parameters.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(pMethod)) {
				// Page scripts can reach only methods annotated with JavascriptInterface, so the
				// test fails if the annotation is missing.
				assertNotNull(pMethod, m.getAnnotation(JavascriptInterface.class));
				m.invoke(bridge, pArgs);
				// Runs the main looper's queued work, so activity starts or finishes posted by the
				// bridge have happened when this returns.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no bridge method " + pMethod);
	}

	/** s1's answers to the activity, uploaded to the server before this install synced. */
	private static void uploadedBefore(int pActivityID) throws IOException {
		// Posts a JSON answer record for s1 straight to the upload API, with an empty subject
		// list.
		HttpURLConnection c = (HttpURLConnection) new URL(URLs.API_UploadAnswers).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", S1_AUTH);
		c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"user_id\":\"101\",\"activity_id\":\"" + pActivityID + "\",\"fulfilactivity\":{\"usetime\":\"5\","
					+ "\"starttime\":\"2015-03-20 10:00:00\",\"endtime\":\"2015-03-20 10:05:00\",\"uploadtime\":\"\","
					+ "\"if_finished\":\"1\"},\"list_fulfilsubject\":[]}").getBytes(StandardCharsets.UTF_8));
		}
		// The reply must contain resultcode 0, or the test fails.
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"resultcode\":0"));
	}
}

/*
 * Tests the media answer slots (MediaView) of activity 12. Photos and videos come through
 * SysRecActivity, which Playing starts when an item of a slot's operation dialog is chosen; audio
 * is recorded in place. Each flow pauses Playing, builds the started SysRecActivity from the
 * intent Playing recorded, feeds it a result, and then resumes Playing so the slot takes up the
 * stored file. Answer files sit in the folder named by MyUtils.getLocalFilePath(4, ...). They are
 * saved in MAnswer as "mode,name" pairs joined by ";", where mode 4 is a photo, 5 a video and 6
 * audio. The MediaLibrary provider, registered under the authority "media", answers the picker's
 * queries.
 */
package com.talrolor.tfws.view.cv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.talrolor.tfws.R;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.model.FulfilSubject;
import com.talrolor.tfws.view.SysRecActivity;
import com.talrolor.tfws.view.TestActivity;
import com.talrolor.tfws.view.VideoPlayerActivity;

public class MediaViewTest extends Activity12TestCase {

	@Test
	public void photoTakenWithTheCameraIsStoredShownAndSaved() throws IOException {
		startActivity12();
		answerSubject();
		MediaView mv = views(MediaView.class).get(0);
		// Item 1 of the operation dialog opens the camera or recorder; item 0 is the library
		// picker, which pick uses.
		SysRecActivity rec = choose(mv, 1);
		Intent camera = shadowOf(rec).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the file named by EXTRA_OUTPUT, so the test writes there before
		// returning RESULT_OK with no data intent.
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(rec).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(rec.isFinishing());
		// The slot's answer is checked only after Playing resumes, which is when it returns from
		// the recorder screen.
		playing.resume();

		File answer = new File(app().getMyAppGlobal().getMySysRec().getFilePath());
		assertEquals(answer.getName(), mv.getAnswer());
		// The stored photo must be a real file in the app's answer folder; the message shows its
		// path if the check fails.
		assertTrue(answer.getPath(), answer.getParent().endsWith("/data/com.talrolor.tfws/answer") && answer.isFile());
		assertNotNull(((ImageView) mv.findViewById(R.id.iv_vl_mediaview_image)).getDrawable());
		submit(pa);
		// Photo answers are stored with the mode prefix 4.
		assertEquals("4," + answer.getName(), answer(1211).getMAnswer());
	}

	@Test
	public void turningTheScreenWhileTheCameraIsOpenTakesOnePhoto() throws IOException {
		startActivity12();
		answerSubject();
		MediaView mv = views(MediaView.class).get(0);
		mv.findViewById(R.id.btn_vl_mediaview_operation).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		playing.pause();
		// The recorder screen is built from the intent Playing started; recreate then acts as a
		// screen turn while the camera is still open.
		ActivityController<SysRecActivity> controller = Robolectric.buildActivity(SysRecActivity.class, shadowOf(pa).getNextStartedActivity()).setup();
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		SysRecActivity rec = controller.recreate().get();
		// Draining every started-for-result intent of the recreated screen proves that it did not
		// launch the camera a second time.
		for (IntentForResult started; (started = shadowOf(rec).getNextStartedActivityForResult()) != null;) {
			assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
		}
		File photo = write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result goes to the recreated screen with the intent the first instance sent, and the
		// photo must still be taken up.
		shadowOf(rec).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(rec.isFinishing());
		playing.resume();
		assertEquals(photo.getName(), mv.getAnswer());
	}

	@Test
	public void videoRecordedByTheRecorderScreenIsMovedToTheAnswers() throws IOException {
		startActivity12();
		openSubject(1212);
		answerSubject();
		MediaView mv = views(MediaView.class).get(0);
		SysRecActivity rec = choose(mv, 1);
		Intent toRecorder = shadowOf(rec).getNextStartedActivityForResult().intent;
		// On a video slot, item 1 opens TestActivity as the recorder screen, and its test button
		// starts the system video capture.
		TestActivity recorder = Robolectric.buildActivity(TestActivity.class, toRecorder).setup().get();
		recorder.findViewById(R.id.btn_al_test_test).performClick();
		Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		File video = write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, null);
		// The recorder shows the captured video before handing it back.
		assertEquals(video.getPath(), shadowOf((VideoView) recorder.findViewById(R.id.vv_al_test_myvv)).getVideoPath());
		recorder.onBackPressed();
		// The recorder's own result code and data are passed back to SysRecActivity, as the
		// framework would do when it finishes.
		shadowOf(rec).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
		playing.resume();

		File answer = new File(MyUtils.getLocalFilePath(4, mv.getAnswer(), false));
		// The video is moved, not copied. The answer file has the 2000 bytes that write made, its
		// name starts with v_101_, and the recorded file no longer exists.
		assertTrue(mv.getAnswer(), mv.getAnswer().startsWith("v_101_") && answer.length() == 2000 && !video.exists());
		submit(pa);
		assertEquals("5," + answer.getName(), answer(1212).getMAnswer());
	}

	@Test
	public void videoRecordedWhileTheAnswerFolderIsGoneIsStillStored() throws IOException {
		startActivity12();
		openSubject(1212);
		answerSubject();
		MediaView mv = views(MediaView.class).get(0);
		SysRecActivity rec = choose(mv, 1);
		Intent toRecorder = shadowOf(rec).getNextStartedActivityForResult().intent;
		// the recorder screen records into its temp file, while the answer folder is removed
		File video = write(new File(toRecorder.getStringExtra("tempFile")));
		// getLocalFilePath(4, "") names the answer folder itself. Its files are removed first
		// because File.delete fails on a folder that is not empty.
		File folder = new File(MyUtils.getLocalFilePath(4, "", false));
		for (File f : folder.listFiles()) {
			f.delete();
		}
		assertTrue(folder.delete());
		// The result is a file Uri of the temp video. The check below needs the answer stored in
		// full, so storing must create the folder again.
		shadowOf(rec).receiveResult(toRecorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		playing.resume();

		assertTrue(mv.getAnswer(), new File(MyUtils.getLocalFilePath(4, mv.getAnswer(), false)).length() == 2000);
	}

	@Test
	public void aVideoOver30MFromTheLibraryIsRefusedWithNoAnswer() throws IOException {
		startActivity12();
		openSubject(1212);
		answerSubject();
		MediaView mv = views(MediaView.class).get(0);
		File big = new File(pa.getCacheDir(), "trip.mp4");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// setLength makes a 31 MB file without writing it, one MB over the 30M limit named in
			// the toast.
			f.setLength(31L * 1024 * 1024);
		}
		pick(mv, big);
		assertEquals("選擇的視頻不能大於30M。", ShadowToast.getTextOfLatestToast());
		// After the refusal the recorder state stays 1 and the slot's answer stays empty.
		assertEquals(1, app().getMyAppGlobal().getMySysRec().getMyStat());
		assertEquals("", mv.getAnswer());
	}

	@Test
	public void audioIsRecordedAsMp3UntilTheLimitOrPickedFromTheLibrary() throws IOException {
		startActivity12();
		openSubject(1213);
		answerSubject();
		MediaView first = views(MediaView.class).get(0);
		MediaView second = views(MediaView.class).get(1);
		first.findViewById(R.id.btn_vl_mediaview_operation).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A flag of 1 means a recording is running, with no other screen opened.
		assertEquals(1, app().getMyAppGlobal().getMyAudioISRec());
		// Moving the looper clock 60 seconds forward reaches the recording time limit; waitUntil
		// then polls until the flag is back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitUntil(() -> app().getMyAppGlobal().getMyAudioISRec() == 0);
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pa.getString(R.string.T_Alert_Message_RecordTimeout), shadowOf(timeout).getMessage());
		timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		byte[] mp3 = Files.readAllBytes(new File(MyUtils.getLocalFilePath(4, first.getAnswer(), false)).toPath());
		// The file must begin with an MP3 frame sync: 0xFF, then a byte whose top three bits are
		// set.
		assertTrue(first.getAnswer(), first.getAnswer().endsWith(".mp3") && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);

		// A library file keeps its extension and is renamed with the a_101_ prefix.
		pick(second, file("bird.m4a"));
		assertTrue(second.getAnswer(), second.getAnswer().startsWith("a_101_") && second.getAnswer().endsWith(".m4a"));
		submit(pa);
		assertEquals("6," + first.getAnswer() + ";6," + second.getAnswer(), answer(1213).getMAnswer());
	}

	@Test
	public void photoVideoAndAudioAnswersAreViewedAndPlayed() throws IOException {
		// Shadowed MediaPlayers report every source as 3000 ms long, so players given these files
		// can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(pSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		startActivity12();
		openSubject(1214);
		answerSubject();
		MediaView photo = views(MediaView.class).get(0);
		MediaView video = views(MediaView.class).get(1);
		MediaView audio = views(MediaView.class).get(2);
		pick(photo, file("tree.png"));
		selectMode(video, 1);
		pick(video, file("lake.mp4"));
		selectMode(audio, 2);
		// Item 1 starts a recording, and the second press of the operation button stops it, as the
		// flag back at 0 shows.
		audio.findViewById(R.id.btn_vl_mediaview_operation).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		audio.findViewById(R.id.btn_vl_mediaview_operation).performClick();
		assertEquals(0, app().getMyAppGlobal().getMyAudioISRec());

		photo.findViewById(R.id.iv_vl_mediaview_image).performClick();
		// The image preview is a popup that Playing holds.
		assertTrue(pa.pw_imageview.isShowing());
		pa.pw_imageview.dismiss();

		video.findViewById(R.id.btn_vl_mediaview_view).performClick();
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(pa).getNextStartedActivity()).setup().get();
		VideoView screen = player.findViewById(R.id.vv_al_videoplayer_myvv);
		assertEquals(MyUtils.getLocalFilePath(4, video.getAnswer(), false), shadowOf(screen).getVideoPath());
		// The player starts the video as soon as it is set up.
		assertEquals(ShadowVideoView.START, shadowOf(screen).getCurrentVideoState());
		player.findViewById(R.id.btn_al_videoplayer_close).performClick();
		assertTrue(player.isFinishing());

		// The view button toggles audio playback: the first press sets the play flag to 1, and the
		// second sets it back to 0.
		audio.findViewById(R.id.btn_vl_mediaview_view).performClick();
		assertEquals(1, app().getMyAppGlobal().getMyAudioISPlay());
		audio.findViewById(R.id.btn_vl_mediaview_view).performClick();
		assertEquals(0, app().getMyAppGlobal().getMyAudioISPlay());
	}

	@Test
	public void deletingReplacingOrChangingTheModeKeepsTheStoredAnswerInStep() throws IOException {
		startActivity12();
		openSubject(1214);
		answerSubject();
		pick(views(MediaView.class).get(0), file("a.png"));
		pick(views(MediaView.class).get(1), file("b.jpg"));
		pick(views(MediaView.class).get(2), file("c.jpeg"));
		String[] files = { views(MediaView.class).get(0).getAnswer(), views(MediaView.class).get(1).getAnswer(), views(MediaView.class).get(2).getAnswer() };
		// Subject 1214 also has a text answer, saved in LetterAnswer beside the media answers.
		views(EditText.class).get(0).setText("大樹、鳥湖和花園");
		submit(pa);

		openSubject(1214);
		MediaView first = views(MediaView.class).get(0);
		MediaView second = views(MediaView.class).get(1);
		MediaView third = views(MediaView.class).get(2);
		assertEquals(files[0], first.getAnswer());
		assertNotNull(((ImageView) first.findViewById(R.id.iv_vl_mediaview_image)).getDrawable());
		// Deleting a slot's file after confirming rewrites the stored MAnswer at once, with no
		// submit, and leaves the text answer as it was.
		first.findViewById(R.id.btn_vl_mediaview_delete).performClick();
		confirm();
		assertEquals("", first.getAnswer());
		assertEquals("大樹、鳥湖和花園", answer(1214).getLetterAnswer());
		assertEquals("4," + files[1] + ";4," + files[2], answer(1214).getMAnswer());

		// Switching a filled slot to audio (row 2, mode 6) asks for confirmation and then clears
		// the slot.
		selectMode(second, 2);
		confirm();
		assertEquals(6, second.getAnswerMode());
		// Pressing operation on a slot that still holds a file asks to delete it first. Confirming
		// empties the last stored media answer.
		third.findViewById(R.id.btn_vl_mediaview_operation).performClick();
		assertEquals(pa.getString(R.string.T_Alert_Message_PreHasDeleteConfirm), confirm());
		assertEquals("", answer(1214).getMAnswer());
		assertEquals("大樹、鳥湖和花園", answer(1214).getLetterAnswer());
		// None of the three files is left in the answer folder.
		for (String name : files) {
			assertFalse(name, new File(MyUtils.getLocalFilePath(4, name, false)).exists());
		}
	}

	@Test
	public void mediaAnswersAreSavedOnlyWhenAnswerNumIsReachedAndShowAgain() throws IOException {
		ShadowMediaPlayer.setMediaInfoProvider(pSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		startActivity12();
		openSubject(1213);
		answerSubject();
		pick(views(MediaView.class).get(0), file("bird.m4a"));
		// With only one of the two audio slots filled, submit is refused with a dialog and nothing
		// is stored.
		submit(pa);
		assertEquals(pa.getString(R.string.T_Alert_Message_FulfilSubjectFailed), confirm());
		assertNull(answer(1213));
		pick(views(MediaView.class).get(1), file("frog.wav"));
		String[] files = { views(MediaView.class).get(0).getAnswer(), views(MediaView.class).get(1).getAnswer() };
		submit(pa);
		assertEquals("6," + files[0] + ";6," + files[1], answer(1213).getMAnswer());

		openSubject(1213);
		for (int i = 0; i < 2; i++) {
			MediaView mv = views(MediaView.class).get(i);
			assertEquals(files[i], mv.getAnswer());
			// Reopened audio answers show bg_audio as the image view's background.
			assertEquals(R.drawable.bg_audio, shadowOf(mv.findViewById(R.id.iv_vl_mediaview_image).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void aVideoPastFiveInTheActivityIsRefused() throws IOException {
		// Three stored video answers on 1213 count toward the activity-wide limit. After one more
		// video here, switching a second slot to video is refused, and that slot stays in mode 4.
		FulfilSubject videos = new FulfilSubject();
		videos.setUserID("101");
		videos.setSubjectID(1213);
		videos.setMAnswer("5,v_101_1.mp4;5,v_101_2.mp4;5,v_101_3.mp4");
		startActivity12();
		app().saveFulfilSubject(videos);
		openSubject(1214);
		answerSubject();
		MediaView first = views(MediaView.class).get(0);
		MediaView second = views(MediaView.class).get(1);
		selectMode(first, 1);
		pick(first, file("lake.mp4"));
		selectMode(second, 1);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("最多只可以使用  5 個視頻答案"));
		assertEquals(4, second.getAnswerMode());
	}

	/** Picks the file from the media library for the slot, as the host's picker answers. */
	void pick(MediaView pSlot, File pFile) {
		Robolectric.setupContentProvider(MediaLibrary.class, "media");
		SysRecActivity rec = choose(pSlot, 0);
		Intent chooser = shadowOf(rec).getNextStartedActivityForResult().intent;
		shadowOf(rec).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media" + pFile.getPath())));
		playing.resume();
	}

	/** The media store: the path of an item is the path of its Uri. */
	public static class MediaLibrary extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the DATA column is offered, in one row holding the Uri's path; projection,
			// selection, args and order are ignored.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		/**
		 * The remaining operations do nothing, because the picker only queries.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Presses OK on the dialog shown last; returns its message. */
	static CharSequence confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the click lets work posted by the button finish before the caller checks
		// any results.
		shadowOf(Looper.getMainLooper()).idle();
		// The message is read from the shadow after the click, so it is still available once the
		// dialog has closed.
		return shadowOf(dialog).getMessage();
	}

	/** Chooses a row (0 photo, 1 video, 2 audio) of the slot's answer mode selector. */
	void selectMode(MediaView pSlot, int pRow) {
		pSlot.findViewById(R.id.btn_vl_mediaview_answermode).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView rows = popup.getContentView().findViewById(R.id.lv_vl_pw_selector_list);
		// The row index is also passed as the item id, and the clicked view is null.
		rows.performItemClick(null, pRow, pRow);
	}

	/** A file of the pupil's own, outside the app: an image when its name says so. */
	File file(String pName) throws IOException {
		// Written to the cache folder, outside the answer folder, so storing it must copy or move
		// it in.
		return write(new File(pa.getCacheDir(), pName));
	}

	/** Presses the slot's operation button and picks an item of its dialog; returns the recorder screen it opens. */
	SysRecActivity choose(MediaView pSlot, int pItem) {
		pSlot.findViewById(R.id.btn_vl_mediaview_operation).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pItem);
		// Pauses Playing as it would be while another screen is in front; callers resume it after
		// feeding the result.
		playing.pause();
		return Robolectric.buildActivity(SysRecActivity.class, shadowOf(pa).getNextStartedActivity()).setup().get();
	}

	/** Writes what a camera or recorder would: a small image for an image file, else some bytes. */
	static File write(File pFile) throws IOException {
		FileOutputStream out = new FileOutputStream(pFile);
		// Image names get an 8 by 8 PNG so they decode into a drawable; any other file gets 2000
		// zero bytes, the size the tests check after a move.
		if (MyUtils.checkIFImageFile(pFile.getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} else {
			out.write(new byte[2000]);
		}
		out.close();
		return pFile;
	}
}

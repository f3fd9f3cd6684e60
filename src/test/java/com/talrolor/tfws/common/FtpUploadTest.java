/*
 * Runs the two FTP upload tasks, MyFTPUtils and MyFTP4jUtils, against a FakeFtpServer in the same
 * process. Each test checks three things: what lands in the server's file system, which listener
 * callbacks fired, and whether those callbacks ran on the main thread. Before every test a new
 * server starts on a free port, with one account whose home is the root and only the folder
 * /answer, and a small photo is written into the app's answer folder. A task is built aimed at
 * that server, with its listener feeding calls, then executed and polled until it stops
 * transferring. The assertions then read calls, the server's files and the sessions that the
 * overridden createSession collected.
 */
package com.talrolor.tfws.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.os.Looper;

import com.talrolor.tfws.AppTestCase;
import com.talrolor.tfws.model.AppGlobal;

/**
 * The FTP upload tasks against an FTP server on this machine with the folder "answer": what the
 * server gets, what the listener is told and on which thread, and that the session ends.
 */
public class FtpUploadTest extends AppTestCase {

	private FakeFtpServer server;
	/**
	 * Holds every control connection the server accepts, in order. It is synchronized because it
	 * is filled from the server's thread while the test thread polls its size and isClosed.
	 */
	private final List<Session> sessions = Collections.synchronizedList(new ArrayList<Session>());
	/** The listener's calls, in order; a call off the main thread is marked. */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * The one answer file both task kinds send; its five-byte content "photo" is what the
	 * assertions expect to find on the server.
	 */
	private File photo;

	@Before
	public void startFtpServer() throws IOException {
		// Subclassed only so each new session is recorded, which lets tests check that the task
		// closed its connection.
		server = new FakeFtpServer() {
			@Override
			protected Session createSession(Socket pSocket) {
				Session session = super.createSession(pSocket);
				sessions.add(session);
				return session;
			}
		};
		// Port 0 lets the server choose a free port; the helpers read the real one back through
		// getServerControlPort after start.
		server.setServerControlPort(0);
		// With home "/", the relative folder "answer" resolves to /answer, the only directory
		// created, so any other folder name is refused by the server.
		server.addUserAccount(new UserAccount("pupil", "secret", "/"));
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/answer"));
		server.setFileSystem(fs);
		server.start();

		// Rewritten before every test, so each test starts from the same file content.
		photo = new File(MyUtils.SDCardDIR + AppGlobal.SD_Answer, "101_1211_1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), "photo".getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void stopFtpServer() {
		server.stop();
	}

	/** MyFTPUtils sends the same answer file again, as on a retry. */
	@Test
	public void uploadReplacesTheFileOnTheServer() throws IOException {
		// Sending twice must overwrite, not fail or append: two completions, and the remote file
		// still holds exactly the five bytes.
		send(ftp("secret", "answer"));
		send(ftp("secret", "answer"));
		assertEquals(Arrays.asList("transferComplete", "transferComplete"), calls);
		assertEquals("photo", remote("/answer/101_1211_1.jpg"));
	}

	/** MyFTPUtils is given a folder that the server does not have. */
	@Test
	public void uploadThatTheServerRefusesIsNotReportedAsSent() {
		send(ftp("secret", "no-such-folder"));
		// An empty list means no callback at all, neither success nor any failure, because every
		// listener method records through call.
		assertEquals(Arrays.asList(), calls);
	}

	/** MyFTPUtils logs in with a wrong password. */
	@Test
	public void wrongPasswordIsReportedOnTheMainThreadOnly() {
		send(ftp("wrong", "answer"));
		// A single entry without the " off the main thread" suffix proves one callback only, made
		// on the main thread.
		assertEquals(Arrays.asList("loginServerFailed"), calls);
	}

	/** MyFTP4jUtils zips the answer files and sends the archive. */
	@Test
	public void archiveUploadEndsTheSession() throws IOException {
		MyFTP4jUtils task = ftp4j("secret", Arrays.asList(photo));
		// The archive is made on the test thread before execute, and the returned file is the
		// reference compared byte for byte with what the server stored.
		File zip = task.zipUploadFiles("101");
		send(task);
		assertEquals(Arrays.asList("transferComplete"), calls);
		// ISO-8859-1 turns each byte into one char, so this string comparison compares the zip
		// bytes exactly; remote decodes the same way.
		assertEquals(new String(Files.readAllBytes(zip.toPath()), StandardCharsets.ISO_8859_1),
				remote("/answer/101_content_zipfile.zip"));
		// The session is polled because it may close after the task reports. Size 1 also shows the
		// task opened only one connection.
		waitUntil(() -> sessions.size() == 1 && sessions.get(0).isClosed());
	}

	/** MyFTP4jUtils logs in with a wrong password. */
	@Test
	public void wrongPasswordWithFtp4jIsReportedOnTheMainThreadAndEndsTheSession() {
		send(ftp4j("wrong", Arrays.asList(photo)));
		assertEquals(Arrays.asList("loginServerFailed"), calls);
		waitUntil(() -> sessions.size() == 1 && sessions.get(0).isClosed());
	}

	/** MyFTP4jUtils runs before its archive was made. */
	@Test
	public void archiveNeverMadeIsNotReportedAsSent() {
		// No zipUploadFiles call is made here, so the task has no archive to send.
		send(ftp4j("secret", Arrays.asList(photo)));
		assertEquals(Arrays.asList(), calls);
	}

	/** MyFTP4jUtils zips a list with an answer file that is gone: zipping fails part-way. */
	@Test
	public void archiveOfAFileThatIsGoneIsNotSent() {
		MyFTP4jUtils task = ftp4j("secret", Arrays.asList(photo, new File(photo.getParentFile(), "101_1211_2.jpg")));
		// The second file is never written, so zipping fails and returns null. The task then runs
		// anyway and must neither report success nor leave an archive on the server.
		assertNull(task.zipUploadFiles("101"));
		send(task);
		assertEquals(Arrays.asList(), calls);
		assertFalse(server.getFileSystem().exists("/answer/101_content_zipfile.zip"));
	}

	/** The commons-net task that uploads the photo to pDir as user "pupil". */
	private MyFTPUtils ftp(String pPassword, String pDir) {
		// Each task is constructed with its own fully set-up Robolectric activity.
		MyFTPUtils task = new MyFTPUtils(Robolectric.buildActivity(Activity.class).setup().get());
		task.setPassType(2);
		task.setFtpIP("127.0.0.1");
		// The port the server actually bound, read after start.
		task.setFtpPort(server.getServerControlPort());
		task.setFtpAccount("pupil");
		task.setFtpPassword(pPassword);
		task.setFtpDir(pDir);
		task.setMyActivityAnswerFiles(new ArrayList<File>(Arrays.asList(photo)));
		// All three callbacks go through call, so an unexpected connectServerFailed also ends up
		// in calls and breaks the list equality.
		task.setThisListener(new MyFTPUtils.ThisListener() {
			public void transferComplete(MyFTPUtils pTask) {
				call("transferComplete");
			}

			public void loginServerFailed(MyFTPUtils pTask) {
				call("loginServerFailed");
			}

			public void connectServerFailed(MyFTPUtils pTask) {
				call("connectServerFailed");
			}
		});
		return task;
	}

	/** The ftp4j task that uploads the answer archive to "answer" as user "pupil". */
	private MyFTP4jUtils ftp4j(String pPassword, List<File> pFiles) {
		MyFTP4jUtils task = new MyFTP4jUtils(Robolectric.buildActivity(Activity.class).setup().get());
		task.setPassType(2);
		task.setFtpIP("127.0.0.1");
		task.setFtpPort(server.getServerControlPort());
		task.setFtpAccount("pupil");
		task.setFtpPassword(pPassword);
		task.setFtpDir("answer");
		task.setMyActivityAnswerFiles(new ArrayList<File>(pFiles));
		task.setThisListener(new MyFTP4jUtils.ThisListener() {
			public void transferComplete(MyFTP4jUtils pTask) {
				call("transferComplete");
			}

			public void loginServerFailed(MyFTP4jUtils pTask) {
				call("loginServerFailed");
			}

			public void connectServerFailed(MyFTP4jUtils pTask) {
				call("connectServerFailed");
			}
		});
		return task;
	}

	private void call(String pName) {
		// An off-thread callback is recorded with a suffix, so equality assertions fail on it. For
		// example, a transferComplete from a worker thread becomes "transferComplete off the main
		// thread".
		calls.add(Looper.getMainLooper().isCurrentThread() ? pName : pName + " off the main thread");
	}

	/** Runs the task and waits until it has ended. */
	private static void send(MyFTPUtils pTask) {
		pTask.execute();
		// Polls until getISTransferring is false, so the assertions after send see the finished
		// task and its listener calls.
		waitUntil(() -> !pTask.getISTransferring());
	}

	/**
	 * A separate overload, because the two task classes share no type that the test uses.
	 */
	private static void send(MyFTP4jUtils pTask) {
		pTask.execute();
		waitUntil(() -> !pTask.getISTransferring());
	}

	private String remote(String pPath) throws IOException {
		// Reads the stored file straight from the server's file system; the cast requires the path
		// to be a file entry.
		InputStream in = ((FileEntry) server.getFileSystem().getEntry(pPath)).createInputStream();
		try {
			// ISO-8859-1 keeps every byte as one char, matching the archive comparison.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		} finally {
			in.close();
		}
	}
}

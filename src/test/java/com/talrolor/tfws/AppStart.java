/*
 * Starts the school server and launches whichever activity the manifest marks as launcher, under
 * Robolectric with native graphics and the tablet configuration. It then saves the drawn screen as
 * target/start-screen.png and prints every visible text. Running as a JUnit test lets one test run
 * show what the first screen looks like and says.
 */
package com.talrolor.tfws;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import stub.SchoolServer;

/**
 * The start command (see README): starts the stand-in school server, launches the manifest's
 * launcher activity, renders its screen to target/start-screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppTestCase.TABLET)
public class AppStart {

	@Test
	public void start() throws Exception {
		SchoolServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// The launcher class is looked up through the package manager rather than named, so the
		// test follows whatever the manifest declares. setup runs create, start and resume before
		// anything is drawn.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		// Native graphics mode makes draw produce real pixels. The bitmap takes the decor view's
		// size after setup has laid it out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		// try-with-resources closes the file even if compression fails. The quality value 100 has
		// no effect for PNG.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
		printTexts(screen);
	}

	private static void printTexts(View pView) {
		if (pView instanceof TextView && pView.isShown()) {
			TextView tv = (TextView) pView;
			// An empty text falls back to the hint. A view with neither prints nothing.
			String text = (tv.getText().length() > 0 ? tv.getText() : tv.getHint() == null ? "" : tv.getHint()).toString();
			if (text.length() > 0) {
				System.out.println("Text: " + text);
			}
		}
		// Every ViewGroup is walked, whether shown or not. A hidden group's TextViews fail
		// isShown, so they print nothing.
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				printTexts(((ViewGroup) pView).getChildAt(i));
			}
		}
	}
}

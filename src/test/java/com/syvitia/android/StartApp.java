/*
 * Launches the splash screen and follows each screen the app starts until none starts within five
 * seconds. It then prints the last screen's class and saves its picture.
 */
package com.syvitia.android;

import android.app.Activity;

import com.syvitia.android.main.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The start command (README): the app from its launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRun.server();
		Activity screen = AppRun.launch(SplashActivity.class);
		// follow returns the same screen when nothing starts in time, and that ends the loop.
		for (Activity next; (next = AppRun.follow(screen, 5000)) != screen;) {
			screen = next;
		}
		System.out.println("Screen: " + screen.getClass().getName());
		AppRun.picture(screen, new File("target/screen.png"));
		System.out.println("Picture: target/screen.png");
	}
}

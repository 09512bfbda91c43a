package com.talsalin.gamepea;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsalin.gamepea.ui.MainActivity;
import com.talsalin.gamepea.ui.app.BaseApplication;

import gamepea.stub.GamePeaServer;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the stand-in web service for each test and offers the app's launcher and a bounded wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GamePeaTestBase {
	protected GamePeaServer server;

	@Before
	public void startServer() throws Exception {
		server = new GamePeaServer();
		server.start();
		// handlers of earlier tests' screens are gone with their activities
		BaseApplication.UI_UPDATE_HANDLER.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The last launch, to take it through Home or Back. */
	protected ActivityController<MainActivity> controller;

	/** Launches the app as a user does: the launcher activity with its desktop. */
	protected MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/**
	 * The stand-in answers one request at a time: this one, whose body is still coming, holds every
	 * later request until a byte is written to the returned socket.
	 */
	protected static Socket holdService() throws IOException {
		URL base = new URL(System.getProperty("gamepea.service.url"));
		Socket held = new Socket(base.getHost(), base.getPort());
		held.getOutputStream().write("POST /checkversion HTTP/1.1\r\nHost: x\r\nContent-Length: 1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		return held;
	}

	/** Runs the main looper until the condition holds, for at most twenty seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Whether a shown TextView under root has exactly this text. */
	public static boolean showsText(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (showsText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}

package com.ixrimex.app;

import static org.junit.Assert.assertTrue;

import com.ixrimex.server.FleetServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: starts the platform stand-in, saves the app's server setting to it, launches the app
 * from its launcher intent and saves what it shows to target/start.png. Run with
 * mvn test -Dtest=AppStart (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The server is started first because the saved setting is taken from it.
		FleetServer server = AppHarness.startServer();
		try {
			AppHarness.saveServerSetting(server);
			// The app is launched through its launcher intent, so the first screen must be the
			// login.
			LoginActivity login = AppHarness.<LoginActivity>launch().get();
			// Only a non-empty file is asserted; what the screen shows is not checked.
			assertTrue(AppHarness.screenshot(login, "start").length() > 0);
		} finally {
			// Runs even when launch or screenshot throws, so the server never outlives the test.
			AppHarness.stop(server);
		}
	}
}

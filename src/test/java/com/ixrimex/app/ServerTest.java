package com.ixrimex.app;

import com.ixrimex.server.FleetServer;

import org.junit.After;
import org.junit.Before;

/** A test of the app against the platform stand-in, whose address is saved as the settings screen would. */
public abstract class ServerTest {
	protected FleetServer server;

	/**
	 * Each test gets a fresh server whose address is saved before anything launches, so no
	 * recorded requests carry over.
	 */
	@Before
	public void startServer() throws Exception {
		server = AppHarness.startServer();
		AppHarness.saveServerSetting(server);
	}

	@After
	public void stopServer() {
		AppHarness.stop(server);
	}
}

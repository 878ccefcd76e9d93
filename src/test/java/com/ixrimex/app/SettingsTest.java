/*
 * Walks the settings panel opened from the login screen: its default values, its refusal of an
 * empty port, and what a save writes to the SettingFragment preferences. Unlike ServerTest
 * subclasses, it starts FleetServer without saving its address, so the defaults are shown. The
 * test then types that address in itself, and the final login proves the saved host and port are
 * the ones used.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixrimex.server.FleetServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static String text(LoginActivity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowTheDefaultsRefuseAnEmptyPortAndSaveWhereTheNextLoginGoes() throws Exception {
		FleetServer server = AppHarness.startServer();
		try {
			final LoginActivity login = AppHarness.<LoginActivity>launch().get();
			login.findViewById(R.id.setting).performClick();
			AppHarness.waitFor("the settings", () -> login.findViewById(R.id.ip) != null);
			assertEquals("video-server.example", text(login, R.id.ip));
			assertEquals("52467", text(login, R.id.port));
			assertEquals("1", text(login, R.id.numbers));
			assertEquals("10", text(login, R.id.interval));
			assertEquals(1, ((Spinner) login.findViewById(R.id.type)).getSelectedItemPosition());

			AppHarness.type(login.findViewById(R.id.port), "");
			login.findViewById(R.id.sure).performClick();
			AppHarness.waitForToast(login.getString(R.string.qing_shuru_duankao));
			// The default passed to getString equals the port shown on screen, so this check
			// passes whether the key is missing or unchanged. It fails only if the refused empty
			// port was stored.
			assertEquals("52467", AppHarness.context().getSharedPreferences("SettingFragment", 0).getString("port", "52467"));

			AppHarness.type(login.findViewById(R.id.ip), "127.0.0.1");
			AppHarness.type(login.findViewById(R.id.port), String.valueOf(server.httpPort()));
			// numbers is left empty here, yet "1" is saved below. Unlike an empty port, an empty
			// count is not refused.
			AppHarness.type(login.findViewById(R.id.numbers), "");
			AppHarness.type(login.findViewById(R.id.interval), "5");
			((Spinner) login.findViewById(R.id.type)).setSelection(2);
			login.findViewById(R.id.sure).performClick();
			AppHarness.waitForToast(login.getString(R.string.shezhi_baocun));
			AppHarness.waitFor("the settings to close", () -> login.findViewById(R.id.ip) == null);
			SharedPreferences saved = AppHarness.context().getSharedPreferences("SettingFragment", 0);
			assertEquals("127.0.0.1", saved.getString("ip", null));
			assertEquals("1", saved.getString("numbers", null));
			assertEquals("5", saved.getString("interval", null));
			// type is stored as an int, the spinner position, while the other values are stored as
			// strings.
			assertEquals(2, saved.getInt("type", -1));

			AppHarness.type(login.findViewById(R.id.txt_accout), "admin");
			AppHarness.type(login.findViewById(R.id.txt_pwd), "123456");
			login.findViewById(R.id.btn_login).performClick();
			AppHarness.waitFor("the login to reach the saved server", login::isFinishing);
			assertEquals(1, server.requests("loginReturnJson.hd").size());
			assertNull(login.findViewById(R.id.sure));
		} finally {
			AppHarness.stop(server);
		}
	}
}

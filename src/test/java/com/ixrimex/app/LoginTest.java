/*
 * Drives the login screen against the FleetServer that ServerTest starts and saves as the app's
 * server, and checks the toast that each refused attempt shows. Empty fields are caught on the
 * device and never produce a loginReturnJson.hd request. Three other attempts are refused by the
 * server. The right password opens MainPageActivity, and the keep_pwd box decides whether the next
 * launch fills the fields in again.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {
	private static void login(LoginActivity login, String name, String pwd) {
		AppHarness.type(login.findViewById(R.id.txt_accout), name);
		AppHarness.type(login.findViewById(R.id.txt_pwd), pwd);
		login.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void emptyFieldsAndTheServersRefusalsShowTheirMessages() throws Exception {
		LoginActivity login = AppHarness.<LoginActivity>launch().get();

		login(login, "", "");
		AppHarness.waitForToast(login.getString(R.string.yonghuming_buneng_kong));
		login(login, "admin", "");
		AppHarness.waitForToast(login.getString(R.string.mima_buneng_kong));
		// Neither empty-field attempt may reach the server, so both checks must run before any
		// request is made.
		assertTrue(server.requests("loginReturnJson.hd").isEmpty());

		// admin with the password wrong matches no user in FleetServer.login, which answers -2.
		login(login, "admin", "wrong");
		AppHarness.waitForToast(login.getString(R.string.yonghuming_mima_cuowu));
		login(login, "locked", "123456");
		AppHarness.waitForToast(login.getString(R.string.wuxiao_yonghu));
		login(login, "lapsed", "123456");
		AppHarness.waitForToast(login.getString(R.string.yonghu_youxiaoqi_guoqi));

		// Only the three attempts with both fields filled were sent. None of the refusals may
		// close the screen or start another activity.
		assertEquals(3, server.requests("loginReturnJson.hd").size());
		assertFalse(login.isFinishing());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void theRightPasswordOpensTheMainPageAndIsRememberedOnlyWhenAsked() throws Exception {
		final LoginActivity login = AppHarness.<LoginActivity>launch().get();
		// keep_pwd is left as the screen starts, and the relaunch below expects that starting
		// state to remember both the account and the password.
		login(login, "admin", "123456");
		AppHarness.waitFor("the main page", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The next started activity is read only after isFinishing turns true, so by then the
		// login screen has already started MainPageActivity.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());

		final LoginActivity again = AppHarness.<LoginActivity>launch().get();
		assertEquals("admin", ((EditText) again.findViewById(R.id.txt_accout)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.txt_pwd)).getText().toString());

		((CheckBox) again.findViewById(R.id.keep_pwd)).setChecked(false);
		// Unchecking the box before this login must erase what was stored. The third launch then
		// expects both fields empty and the box itself unchecked.
		login(again, "admin", "123456");
		AppHarness.waitFor("the main page", new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});

		LoginActivity third = AppHarness.<LoginActivity>launch().get();
		assertEquals("", ((EditText) third.findViewById(R.id.txt_accout)).getText().toString());
		assertEquals("", ((EditText) third.findViewById(R.id.txt_pwd)).getText().toString());
		assertFalse(((CheckBox) third.findViewById(R.id.keep_pwd)).isChecked());
	}
}

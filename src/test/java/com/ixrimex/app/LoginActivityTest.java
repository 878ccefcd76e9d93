/*
 * Launches LoginActivity with no server running, after storing a name and password in the
 * "LoginActivity" preferences. It checks that the screen shows the title, both stored values, a
 * checked keep_pwd box, and the login and settings buttons.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Test
	public void launchShowsTheLoginScreenWithTheRememberedNameAndPassword() throws Exception {
		// commit writes the values synchronously, so they are stored before launch and the
		// activity can read them when it starts.
		AppHarness.context().getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit()
				.putString("username", "driver").putString("password", "secret").commit();

		LoginActivity login = AppHarness.<LoginActivity>launch().get();

		android.view.View root = login.getWindow().getDecorView();
		// withText searches the decor view's tree, so a non-empty result means the login title
		// appears somewhere on screen.
		assertFalse(AppHarness.withText(root, login.getString(R.string.login_title)).isEmpty());
		assertEquals("driver", ((EditText) login.findViewById(R.id.txt_accout)).getText().toString());
		assertEquals("secret", ((EditText) login.findViewById(R.id.txt_pwd)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.keep_pwd)).isChecked());
		assertTrue(login.findViewById(R.id.btn_login).isShown());
		assertTrue(login.findViewById(R.id.setting).isShown());
	}
}

/*
 * Checks that leaving the main page asks first, and that saving settings from it returns to login.
 * The exit button and the back key both open the same confirmation dialog. Cancel closes the
 * dialog and keeps the activity; confirm finishes the activity.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest extends ServerTest {
	private MainPageActivity main;

	@Before
	public void openTheList() throws Exception {
		main = AppHarness.openMainPage();
	}

	private AlertDialog confirmation() {
		// getLatestDialog returns the last dialog shown. Its message must match
		// R.string.queding_yao_tuichu, so any other dialog fails the test.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.queding_yao_tuichu), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		return dialog;
	}

	@Test
	public void theExitButtonAndTheBackKeyAskFirst() {
		main.findViewById(R.id.btn).performClick();
		AlertDialog dialog = confirmation();
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		// Only ACTION_DOWN is sent, so the dialog must appear on key down.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirmation().findViewById(R.id.btn_comfirm).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void savingTheSettingsFromTheListGoesBackToLogin() throws Exception {
		main.findViewById(R.id.setting_btn).performClick();
		// The settings views appear later, so the test waits until R.id.ip exists in the
		// activity's view tree.
		AppHarness.waitFor("the settings", () -> main.findViewById(R.id.ip) != null);
		assertEquals("127.0.0.1", ((EditText) main.findViewById(R.id.ip)).getText().toString());
		main.findViewById(R.id.sure).performClick();
		assertTrue(main.isFinishing());
		// Saving finishes the main page and starts LoginActivity in its place.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}

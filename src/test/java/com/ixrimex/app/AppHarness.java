package com.ixrimex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.ixrimex.server.FleetServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as the launcher would, under Robolectric, against the fleet platform stand-in,
 * and looks at what it shows.
 */
public final class AppHarness {
	private AppHarness() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the platform stand-in and points the geocoders' host names at it. */
	public static FleetServer startServer() throws IOException {
		FleetServer server = new FleetServer(0, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
		return server;
	}

	/** Saves the server setting as the settings screen would: this machine and the stand-in's port. */
	public static void saveServerSetting(FleetServer server) {
		context().getSharedPreferences("SettingFragment", Context.MODE_PRIVATE).edit()
				.putString("ip", "127.0.0.1").putString("port", String.valueOf(server.httpPort())).commit();
	}

	/** Resolves the manifest's launcher intent and starts the activity it names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Logs in to the stand-in as admin and starts the main page that the login opens. */
	public static MainPageActivity openMainPage() throws Exception {
		final LoginActivity login = AppHarness.<LoginActivity>launch().get();
		type(login.findViewById(R.id.txt_accout), "admin");
		type(login.findViewById(R.id.txt_pwd), "123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the login", login::isFinishing);
		return follow(login);
	}

	/** Starts the activity that this one asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Runs the main looper until the condition holds, as the app's answers come from other threads. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for a toast saying this text. */
	public static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * The user types into a field: it takes the focus (which Robolectric's activity only reports
	 * when told), then the text.
	 */
	public static void type(View field, String text) {
		field.requestFocus();
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		((TextView) field).setText(text);
	}

	/** Views under root showing exactly this text. */
	public static ArrayList<View> withText(View root, CharSequence text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	/** Draws the activity's window into target/NAME.png. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}

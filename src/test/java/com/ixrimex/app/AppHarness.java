package com.ixrimex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrimex.app.base.TalkService;
import com.ixrimex.app.bean.Node;

import com.ixrimex.server.FleetServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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
	/** The talk service the last vehicle page was bound to. */
	public static TalkService talkService;
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	private AppHarness() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the platform stand-in and points the geocoders' host names at it. */
	public static FleetServer startServer() throws IOException {
		FleetServer server = new FleetServer(0, 0);
		// The geocoders call fixed http hosts, so an http proxy on this machine sends those calls
		// to the server. Only http is covered; https would need https.proxyHost.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
		return server;
	}

	/**
	 * Closes every activity started here (their polling threads end with them) and stops the
	 * stand-in, so that nothing of one test reaches the next one's server.
	 */
	public static void stop(FleetServer server) {
		// Newest first, so an activity closes before the one that started it.
		for (int i = started.size() - 1; i >= 0; i--) {
			started.get(i).pause().stop().destroy();
		}
		// Cleared so the next test does not destroy these activities again.
		started.clear();
		server.stop();
	}

	/** Saves the server setting as the settings screen would: this machine and the stand-in's port. */
	public static void saveServerSetting(FleetServer server) {
		// The same file and keys the settings screen uses; the port is saved as text.
		context().getSharedPreferences("SettingFragment", Context.MODE_PRIVATE).edit()
				.putString("ip", "127.0.0.1").putString("port", String.valueOf(server.httpPort())).commit();
	}

	/** Resolves the manifest's launcher intent and starts the activity it names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
		// Null when the manifest has no launcher activity, which fails on the next line.
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible, as a real launch would.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		// Recorded so that stop() closes it.
		started.add(controller);
		return controller;
	}

	/** Logs in to the stand-in as admin and starts the main page that the login opens. */
	public static MainPageActivity openMainPage() throws Exception {
		final LoginActivity login = AppHarness.<LoginActivity>launch().get();
		type(login.findViewById(R.id.txt_accout), "admin");
		type(login.findViewById(R.id.txt_pwd), "123456");
		login.findViewById(R.id.btn_login).performClick();
		// LoginActivity finishing shows that the login answer was handled.
		waitFor("the login", login::isFinishing);
		return follow(login);
	}

	/** The user goes to another screen and comes back to this activity. */
	public static void leaveAndReturn(Activity activity) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				controller.pause().stop().restart().start().resume();
			}
		}
	}

	/** Starts the activity that this one asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		// Takes the oldest started intent off the queue; null if nothing was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
		started.add(controller);
		return controller.get();
	}

	/**
	 * Logs in and waits until the list has every vehicle and every online vehicle's state: the last
	 * state's answer rebuilds the tree, folding up whatever was opened before it.
	 */
	public static MainPageActivity openTree(FleetServer server) throws Exception {
		// Counted before the login, so only this login's requests are counted.
		int lists = server.requests("vehicle/findVehicleViewList.hd").size();
		int states = server.requests("busmanager/getEndPosByVid.hd").size();
		MainPageActivity main = openMainPage();
		waitForTree(server, lists + 5, states + 5);
		return main;
	}

	/** Waits until the server has been asked for this many vehicle lists and states, and the answers are in. */
	public static void waitForTree(FleetServer server, int lists, int states) throws Exception {
		// Lists must match exactly, so an extra reload fails the wait instead of passing; states
		// need only reach the count.
		waitFor("the tree and the vehicles' states", () -> server.requests("vehicle/findVehicleViewList.hd").size() == lists
				&& server.requests("busmanager/getEndPosByVid.hd").size() >= states);
		// The answers are still on their way back from the app's request threads.
		Thread.sleep(300);
		// Then runs what those answers posted to the main thread.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	/**
	 * Logs in, waits for the whole tree, opens the organisations down to the vehicle, taps it and
	 * starts its page, with TalkService bound as Android would bind it.
	 */
	public static PageFrameActivity openVehicle(FleetServer server, final String vin) throws Exception {
		MainPageActivity main = openTree(server);
		final ListView list = (ListView) main.findViewById(R.id.code_list);
		waitFor("the vehicle " + vin, () -> {
			// Walks only the tree rows, skipping header and footer rows.
			for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
				Node node = (Node) list.getItemAtPosition(i);
				// Taps the vehicle, or else the first closed parent. Each tap reshapes the list,
				// so the scan starts over on the next poll.
				if (node.getName().equals(vin) || node.isParent() && !node.isExpand()) {
					// Goes through the list's item listener with the list position, headers
					// included.
					list.performItemClick(null, i, i);
					return node.getName().equals(vin);
				}
			}
			return false;
		});
		// Robolectric binds nothing by itself, so the page's bindService gets this binder only
		// once it is registered.
		talkService = Robolectric.setupService(TalkService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context(), TalkService.class), talkService.onBind(new Intent(context(), TalkService.class)));
		// The tap on the vehicle asked for its page; this starts it.
		return follow(main);
	}

	/** Opens the vehicle's page, lets the channel info reach its pages, then taps the given tab. */
	public static PageFrameActivity openVehicleTab(FleetServer server, String vin, int tab) throws Exception {
		PageFrameActivity page = openVehicle(server, vin);
		waitFor("the channel info", () -> !server.requests("term/getiScanRes.hd").isEmpty());
		// A fixed 700 ms after the request is seen, for the answer to reach the pages.
		final long settled = System.currentTimeMillis() + 700;
		waitFor("the pages to take the channel info", () -> System.currentTimeMillis() > settled);
		page.findViewById(tab).performClick();
		return page;
	}

	/** Runs the main looper until the condition holds, as the app's answers come from other threads. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s, checking every 20 ms or so.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs posted work first, so the condition sees the latest answers.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			// Lets the app's request threads run between checks.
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
		// A TextView matches when its text contains this text, ignoring case, so a longer text
		// matches too.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	/** Draws the activity's window, at the size the phone gives it, into target/NAME.png. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// A width or height of 0 throws, so the window must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The first pass lets scrolls in progress settle, as the phone's next frame would.
		root.draw(new Canvas(bitmap));
		root.draw(new Canvas(bitmap));
		// The target directory must exist; FileOutputStream creates no directories.
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}

/*
 * Helpers shared by the UI tests. serve runs KioskServer on loopback and routes the JVM's HTTP
 * traffic through it, data builds a temporary data folder, and home starts the app from AppEnter
 * through to HomeMap. pick, touch and fix act as the user or device, next and result move between
 * activities, and until lets background work finish. The server sits in a static field that each
 * serve replaces, so serve must run before the app's first request, and a later serve switches the
 * data for the rest of the test.
 */
package linku.jfyjustmap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.baidu.mapapi.MapView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kioskserver.KioskServer;

import linku.jfyjustmap.view.OverItemT;

import org.robolectric.Robolectric;

/** The tests' shared part: the server stand-in on loopback, the app's start, and waiting. */
class Stand {
	/**
	 * Only one server runs at a time: serve stops this one before starting the next.
	 */
	static KioskServer server;

	/** Serves the data folder and points the JVM's proxy, and with it the app's hosts, at it. */
	static void serve(File data) throws Exception {
		if (server != null) {
			server.stop();
		}
		// start() binds port 0, so the system picks a free port, which is returned and set as the
		// proxy port.
		server = new KioskServer(data);
		// The proxy properties are JVM-wide, so connections that use the default proxy settings
		// reach this server whatever host a URL names, and KioskServer answers by that host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start()));
	}

	/** A copy of the data folder in which the host's /guess/ answers with the given text. */
	static File data(String host, String index) throws Exception {
		// Only the host's guess folder is copied, so this folder has no kiosks.xml and none of the
		// host's other files.
		File data = Files.createTempDirectory("data").toFile(), guess = new File(data, host + "/guess");
		guess.mkdirs();
		for (File file : new File("stubs/server/data/" + host + "/guess").listFiles()) {
			Files.copy(file.toPath(), new File(guess, file.getName()).toPath());
		}
		// The index is written after the copy loop because Files.copy without replace would throw
		// on an existing index.xml, while Files.write truncates the stock copy.
		Files.write(new File(guess, "index.xml").toPath(), index.getBytes("UTF-8"));
		return data;
	}

	static HomeMap home() throws Exception {
		return home(new File("stubs/server/data"));
	}

	/** The app's start, served from the data folder: AppEnter, whose timer opens HomeMap. */
	static HomeMap home(File data) throws Exception {
		serve(data);
		AppEnter enter = Robolectric.setupActivity(AppEnter.class);
		// This moves the main looper's clock 500 ms so AppEnter's timer fires and starts HomeMap;
		// if AppEnter waited longer, next would find no intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return next(enter, HomeMap.class);
	}

	/** Types the word into the home map's search, searches and picks the first suggestion. */
	static HomeMap pick(HomeMap home, String word) throws Exception {
		AutoCompleteTextView input = (AutoCompleteTextView) home.findViewById(R.id.home_search_input);
		input.setText(word);
		home.findViewById(R.id.search_btn).performClick();
		// The search answers in the background, so this waits for a first suggestion that contains
		// the word.
		until(() -> input.getAdapter() != null && input.getAdapter().getItem(0).toString().contains(word));
		// The drop-down is shown and laid out before a row is selected, and performCompletion then
		// takes row 0 as a tap would.
		input.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		input.setListSelection(0);
		input.performCompletion();
		return home;
	}

	/** The home map's kiosk markers. */
	static OverItemT kiosks(HomeMap home) {
		// The kiosk overlay is taken to be the map's first overlay; any other type in that place
		// fails the cast.
		return (OverItemT) ((MapView) home.findViewById(R.id.home_mapView)).getOverlays().get(0);
	}

	/** Taps the view at (x, y): a touch down and up on the same spot. */
	static void touch(View view, int x, int y) {
		// Down and up at one spot move 0 pixels, which is under the MapView's touch slop, so it
		// counts as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives the device a location fix. */
	static LocationManager fix(Activity activity, double latitude, double longitude) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix goes to GPS listeners such as MKLocationManager's wrapper, which runs on the
		// main looper, hence the idle.
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		return manager;
	}

	/** A device without the stock browser: an Activity start needs an installed match, and one other browser views http links. */
	static void browser(Activity activity) {
		// From here on, starting an activity that no installed component matches throws.
		shadowOf(activity.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit starts carry CATEGORY_DEFAULT, so the filter needs it in order to match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
	}

	/** Builds the Activity that the given one started last, from its Intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from that intent gives the new activity its extras through getIntent, and setup
		// runs it through to resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished child's result to the Activity that started it for one. */
	static void result(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Robolectric matches this intent with the parent's earlier startActivityForResult to find
		// the request code, so the child must have been built from that intent, as next does.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Runs the main looper on, 10 ms at a time, until the condition holds, for background work; fails after 5 s. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// The 5 s deadline is wall time. Each turn advances the looper 10 ms, checks the
		// condition, then sleeps 10 ms of real time so background threads can progress.
		long end = System.nanoTime() + 5000000000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}
}

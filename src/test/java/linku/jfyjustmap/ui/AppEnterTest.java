/*
 * Robolectric tests of the start screen. The first test serves files from a data folder through
 * Stand, pages the guide by a swipe and by a dot, draws the window so the Scroller animation runs,
 * presses start and then Back, and checks that HomeMap opens exactly once, the start screen
 * finishes and MessageService is started. The second registers an already running MessageService
 * and checks that the start screen does not start it again.
 */
package linku.jfyjustmap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import linku.jfyjustmap.view.GuideScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppEnterTest {

	/** Guide pages with a dot each; a swipe or a dot moves the page; HomeMap opens once; MessageService starts. */
	@Test
	public void guideMovesAndOpensHomeMapOnce() throws Exception {
		Stand.serve(new File("stubs/server/data"));
		AppEnter enter = Robolectric.setupActivity(AppEnter.class);
		GuideScrollLayout scroll = (GuideScrollLayout) enter.findViewById(R.id.guide_scroll);
		RadioGroup dots = (RadioGroup) enter.findViewById(R.id.guide_radio_group);
		assertEquals(3, scroll.getChildCount());
		assertEquals(3, dots.getChildCount());

		long t = SystemClock.uptimeMillis();
		// Down at 300, move to 200 scrolls by 100, and up at 100 after 40 ms is about -5000 px/s,
		// past -600, so page 1 is chosen.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
		((RadioButton) dots.getChildAt(2)).performClick();
		// Two seconds covers the snap's duration, so the draw below lands on its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// the page scrolls as the screen is drawn
		enter.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		// The draw runs computeScroll, which sets the final position of page 2.
		assertEquals(2 * scroll.getWidth(), scroll.getScrollX());

		enter.findViewById(R.id.guide_img_start).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Back after start must not open a second HomeMap; the null check below proves only one
		// was started.
		enter.onBackPressed();
		HomeMap home = Stand.next(enter, HomeMap.class);
		assertNull(shadowOf(enter).getNextStartedActivity());
		for (int id : new int[] { R.id.home_mapView, R.id.home_search_input, R.id.search_btn, R.id.home_orientation, R.id.home_carte, R.id.home_more }) {
			assertTrue(home.findViewById(id).isShown());
		}
		assertTrue(enter.isFinishing());
		// The service is started in the background, so the test polls instead of checking at once.
		Stand.until(() -> shadowOf(enter.getApplication()).peekNextStartedService() != null);
		assertEquals(MessageService.class.getName(), shadowOf(enter.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	/** A MessageService that already runs is not started again. */
	@Test
	public void runningServiceNotStartedAgain() throws Exception {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName("linku.jfyjustmap.ui", MessageService.class.getName());
		Application app = RuntimeEnvironment.getApplication();
		// The listed service has the app's package and MessageService's class name, as a running
		// check would look for.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		Robolectric.setupActivity(AppEnter.class);
		// Gives any background check time to finish before asserting nothing was started.
		Thread.sleep(200);
		assertNull(shadowOf(app).getNextStartedService());
	}
}

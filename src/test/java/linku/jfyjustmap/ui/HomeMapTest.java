/*
 * Robolectric tests of the home map screen, each starting from Stand.home. They cover the
 * first-launch guide images and the double Back to leave, the search that fills the suggestion
 * list and its errors, picking a place and locating the user (both show nearby kiosks through
 * OverItemT), tapping a marker to open the kiosk's details, and the march button that frames the
 * user's fix and the kiosk together. Waits on background work go through Stand.until.
 */
package linku.jfyjustmap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.MapView;

import java.security.Permission;
import java.util.Map;

import linku.jfyjustmap.view.OverItemT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

	/** The guide images show on the first launch only, a tap hides each; Back twice leaves. */
	@Test
	public void firstLaunchGuideAndBackTwice() throws Exception {
		HomeMap home = Stand.home();
		View first = home.findViewById(R.id.home_guide_first), second = home.findViewById(R.id.home_guide_second);
		assertEquals(View.VISIBLE, first.getVisibility());
		first.performClick();
		second.performClick();
		assertEquals(View.GONE, first.getVisibility());
		assertEquals(View.GONE, second.getVisibility());
		// A new HomeMap still hides the guide, so the first-launch state lasts across instances.
		assertEquals(View.GONE, Stand.home().findViewById(R.id.home_guide_first).getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only shows the toast and leaves the screen open.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// The second Back exits the process; this manager turns that exit into a SecurityException
		// so the test JVM keeps running. checkPermission allows everything else, including
		// resetting the manager.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("no exit");
		} catch (SecurityException e) {
			assertTrue(home.isFinishing());
		} finally {
			// Removed in every case so later tests run without it.
			System.setSecurityManager(null);
		}
	}

	/** A search fills the suggestion list with the places found in the city. */
	@Test
	public void searchFillsSuggestions() throws Exception {
		HomeMap home = Stand.home();
		AutoCompleteTextView input = (AutoCompleteTextView) home.findViewById(R.id.home_search_input);
		input.setText("北京");
		home.findViewById(R.id.search_btn).performClick();
		// Suggestions arrive from background work; the adapter stays null until then.
		Stand.until(() -> input.getAdapter() != null);
		assertEquals(4, input.getAdapter().getCount());
		assertEquals("北京大学", input.getAdapter().getItem(0));
	}

	/** The search's errors: an empty field, no result, no network. */
	@Test
	public void searchErrors() throws Exception {
		HomeMap home = Stand.home();
		AutoCompleteTextView input = (AutoCompleteTextView) home.findViewById(R.id.home_search_input);
		View search = home.findViewById(R.id.search_btn);
		// An empty field is rejected at once, without any background request.
		search.performClick();
		assertEquals("没有输入关键词，无法查找！", ShadowToast.getTextOfLatestToast());
		input.setText("火星");
		search.performClick();
		Stand.until(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		// With no active network the search fails before any request, and the adapter stays null
		// because no earlier search had set one.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您的网络出错啦！", ShadowToast.getTextOfLatestToast());
		assertNull(input.getAdapter());
	}

	/** A picked result moves the map there and shows the kiosks near it, nearest first. */
	@Test
	public void pickShowsNearKiosks() throws Exception {
		HomeMap home = Stand.pick(Stand.home(), "天安门");
		MapView map = (MapView) home.findViewById(R.id.home_mapView);
		// Checked before the kiosks arrive: the map is first centred on the picked place.
		assertEquals(39908700, map.getMapCenter().getLatitudeE6());
		OverItemT kiosks = Stand.kiosks(home);
		Stand.until(() -> kiosks.size() > 0);
		assertEquals(3, kiosks.size());
		assertEquals(39914600, kiosks.getItem(0).getPoint().getLatitudeE6(), 1);
		// updateOverlay later moves the map to the first kiosk, so the centre's longitude becomes
		// that kiosk's.
		assertEquals(116411000, map.getMapCenter().getLongitudeE6(), 1);
		// The waiting dialog closes once the kiosk results have been handled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Stand.pick(home, "南");// 北京南站 comes first, and the dropdown shows only 南锣鼓巷
		assertEquals(39937300, map.getMapCenter().getLatitudeE6());
		Stand.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** A pick's errors: no kiosk near the place, and a failed request. */
	@Test
	public void pickErrors() throws Exception {
		HomeMap home = Stand.pick(Stand.home(), "国家体育场");
		Stand.until(() -> "当前地区没有对应的设施！".equals(ShadowToast.getTextOfLatestToast()));
		// With the server stopped, AsyncTaskXML returns null, which HomeMap reports with the
		// network toast.
		Stand.server.stop();
		Stand.pick(home, "国贸");
		Stand.until(() -> "网络受限或服务器维护！".equals(ShadowToast.getTextOfLatestToast()));
		// The failed request leaves the kiosk layer with no markers.
		assertEquals(0, Stand.kiosks(home).size());
	}

	/** Locating moves the map to the fix and shows the kiosks near it, then stops. */
	@Test
	public void locateShowsNearKiosks() throws Exception {
		HomeMap home = Stand.home();
		home.findViewById(R.id.home_orientation).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Feeds one fix at these coordinates and returns the manager, to check its listeners
		// afterwards.
		LocationManager manager = Stand.fix(home, 39.9087, 116.4594);
		OverItemT kiosks = Stand.kiosks(home);
		Stand.until(() -> kiosks.size() > 0);
		assertEquals(39909000, kiosks.getItem(0).getPoint().getLatitudeE6(), 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// No listener is left, because the first fix makes UserLocation remove itself.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	/** A tapped marker shows its pop-up, a tap beside hides it; the pop-up opens the kiosk's details with its photos; march shows it with the fix. */
	@Test
	public void markerDetailsAndMarch() throws Exception {
		HomeMap home = Stand.pick(Stand.home(), "天安门");
		OverItemT kiosks = Stand.kiosks(home);
		Stand.until(() -> kiosks.size() > 0);
		MapView map = (MapView) home.findViewById(R.id.home_mapView);
		Stand.touch(map, map.getWidth() / 2 - 8, map.getHeight() / 2 - 4);// on the first kiosk's marker, at the centre
		View pop = home.findViewById(R.id.pop_rel);
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals("王府井", ((TextView) pop.findViewById(R.id.pop_kioskalias)).getText().toString());
		Stand.touch(map, 4, map.getHeight() - 4);// beside the markers
		assertEquals(View.GONE, pop.getVisibility());
		Stand.touch(map, map.getWidth() / 2 - 8, map.getHeight() / 2 - 4);
		// Opens FinalParticulars with the tapped kiosk as the "introduce" extra.
		pop.performClick();
		FinalParticulars details = Stand.next(home, FinalParticulars.class);
		ListView fields = (ListView) details.findViewById(R.id.particulars_list);
		assertEquals("王府井", ((Map<?, ?>) fields.getAdapter().getItem(0)).get("final_area"));
		// pb1 disappears once the kiosk's photos have loaded.
		Stand.until(() -> details.findViewById(R.id.pb1).getVisibility() == View.GONE);
		assertNotNull(((ImageView) details.findViewById(R.id.particulars3)).getDrawable());
		assertEquals(3, ((RadioGroup) details.findViewById(R.id.guide_radio_group)).getChildCount());

		details.findViewById(R.id.w_title_march_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The fix 39.9046 gives 39904600; with the kiosk at 39914600 the centre is 39909600 and
		// the latitude span 10000.
		LocationManager manager = Stand.fix(details, 39.9046, 116.4110);
		assertEquals(39909600, map.getMapCenter().getLatitudeE6(), 1);
		assertEquals(10000, map.getLatitudeSpan(), 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Empty because cancelling the dialog stops the kiosk listener's updates.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}
}

/*
 * Robolectric test of browsing by area: HomeMap opens Branch, a district opens District, an empty
 * unit kind shows the no-facilities toast, and a unit kind with one kiosk opens Terminal. Picking
 * that kiosk hands results back up through each screen with Stand.result, and HomeMap's kiosk
 * layer then holds that kiosk.
 */
package linku.jfyjustmap.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import linku.jfyjustmap.view.OverItemT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/** Browsing by area, unit kind and kiosk; the picked kioskid goes back up and HomeMap shows that kiosk. */
	@Test
	public void areaBrowseShowsPickedKiosk() throws Exception {
		HomeMap home = Stand.home();
		home.findViewById(R.id.home_carte).performClick();
		Branch branch = Stand.next(home, Branch.class);
		((ListView) branch.findViewById(R.id.carte_list)).performItemClick(null, 0, 0);// 东城区
		District district = Stand.next(branch, District.class);
		ListView units = (ListView) district.findViewById(R.id.classify_list);
		units.performItemClick(null, 0, 0);// 超市: none there
		Stand.until(() -> "当前地区没有对应的设施！".equals(ShadowToast.getTextOfLatestToast()));
		units.performItemClick(null, 4, 4);// 商场
		Stand.until(() -> shadowOf(district).peekNextStartedActivity() != null);
		Terminal terminal = Stand.next(district, Terminal.class);
		ListView list = (ListView) terminal.findViewById(R.id.introduce_list);
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		// Results go from the innermost screen outward, each to the screen that opened it.
		Stand.result(district, terminal);
		Stand.result(branch, district);
		Stand.result(home, branch);
		OverItemT kiosks = Stand.kiosks(home);
		Stand.until(() -> kiosks.size() > 0);
		// Compared within 1 because getPoint truncates when it converts to microdegrees.
		assertEquals(39914600, kiosks.getItem(0).getPoint().getLatitudeE6(), 1);
	}
}

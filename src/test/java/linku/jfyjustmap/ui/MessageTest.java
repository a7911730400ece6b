/*
 * Robolectric tests of the announcement flow. Stand.data writes a feed file for the host, and
 * notice starts the app, builds the MessageService it started, sends two start commands and waits
 * for the first notification. The tests check that a new dateId is stored and noticed, that an
 * unchanged one is polled hourly without a notice, that the boot broadcast starts the service, and
 * that Announce shows the stored image, opens webUrl on a tap and closes at once when no dateId is
 * stored.
 */
package linku.jfyjustmap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import linku.jfyjustmap.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * The %s becomes the dateId, the value compared between polls.
	 */
	private static final String FEED = "<dateId>%s</dateId><imgLink>announce.png</imgLink><webUrl>http://www.app-service.example/news</webUrl>";

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Runs the MessageService that the app's start starts, started again as by a second start, and waits for its notice. */
	private Notification notice(File data) throws Exception {
		Stand.home(data);
		Stand.until(() -> shadowOf(app).peekNextStartedService() != null);
		// The second start command stands for a second app start; the single poll seen an hour
		// later shows it added no second polling.
		Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).startCommand(0, 2);
		Stand.until(() -> shadowOf(notices).size() > 0);
		return shadowOf(notices).getAllNotifications().get(0);
	}

	/** The feed is polled at start and hourly; a new dateId is stored and noticed, the same one is not. */
	@Test
	public void newFeedStoredAndNoticedOnce() throws Exception {
		File data = Stand.data("www.app-service.example", String.format(FEED, "7"));
		Notification notice = notice(data);
		SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
		assertEquals("7", prefs.getPreferences("dateId"));
		// The relative imgLink is stored resolved against the feed's own path.
		assertEquals("http://www.app-service.example/guess/announce.png", prefs.getPreferences("imgLink"));
		assertEquals(Announce.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		notices.cancelAll();
		List<URI> polls = new CopyOnWriteArrayList<>();
		ProxySelector proxies = ProxySelector.getDefault();
		// Records every address the service connects to during the next hour, still routing
		// through the previous selector.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				polls.add(uri);
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		// Advancing the main looper an hour triggers the hourly poll; the sleep lets its
		// background request finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		Thread.sleep(500);
		ProxySelector.setDefault(proxies);
		// Runs whatever the poll posted back, so a notice, if any, would now be present.
		shadowOf(Looper.getMainLooper()).idle();
		// The same dateId 7 came back, so no notice.
		assertEquals(0, shadowOf(notices).size());
		// Exactly one poll, to the feed's path, in that hour.
		assertEquals("[http://www.app-service.example/guess/]", polls.toString());

		// A new dateId in the feed makes the next hourly poll store it and post a notice.
		Files.write(new File(data, "www.app-service.example/guess/index.xml").toPath(), String.format(FEED, "8").getBytes("UTF-8"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		Stand.until(() -> shadowOf(notices).size() > 0);
		assertEquals("8", prefs.getPreferences("dateId"));
	}

	/** The boot broadcast starts MessageService. */
	@Test
	public void bootStartsService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** The notice opens Announce with the stored image; a tap opens webUrl; close leaves. With none stored it closes. */
	@Test
	public void announceShowsStoredImage() throws Exception {
		Notification notice = notice(Stand.data("www.app-service.example", String.format(FEED, "9")));
		Announce announce = Robolectric.buildActivity(Announce.class, shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
		ImageView image = (ImageView) announce.findViewById(R.id.xiv01);
		// The background is set after the image loads in the background.
		Stand.until(() -> image.getBackground() != null);
		Stand.browser(announce);
		image.performClick();
		assertEquals("http://www.app-service.example/news", shadowOf(announce).getNextStartedActivity().getDataString());
		announce.findViewById(R.id.guide_close_img01).performClick();
		assertTrue(announce.isFinishing());

		// An empty dateId means nothing is stored, so Announce finishes right away.
		new SharedPreferencesUtil(app).setPreferences("dateId", "");
		assertTrue(Robolectric.setupActivity(Announce.class).isFinishing());
	}
}

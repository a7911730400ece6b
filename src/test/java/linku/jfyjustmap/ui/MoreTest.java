/*
 * Robolectric tests of the More screen opened from HomeMap: what each menu entry starts, the
 * service grid and its details screen, and the update check with and without a newer version. Each
 * test starts the app through Stand.home, which serves a data folder from a local HTTP server.
 * update() waits for the update dialog, checks its description and clicks one button. Started
 * intents are read from the activity's queue oldest first, so each click's intent must be taken
 * before the next click's is checked.
 */
package linku.jfyjustmap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/** HomeMap's More button. */
	private static More more(HomeMap home) {
		// Clicking the button makes HomeMap start More; Stand.next takes that intent from
		// HomeMap's queue and builds the activity from it.
		home.findViewById(R.id.home_more).performClick();
		return Stand.next(home, More.class);
	}

	/**
	 * Takes the oldest unread started intent and joins its action and data, e.g.
	 * "android.intent.action.CALL tel:4000000001" for the service phone.
	 */
	private static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getAction() + " " + intent.getData();
	}

	/** About, the service list, the two phone lines, mail and the website. */
	@Test
	public void moreMenuOpensEach() throws Exception {
		More more = more(Stand.home());
		more.findViewById(R.id.about_me).performClick();
		AboutMe about = Stand.next(more, AboutMe.class);
		assertEquals(about.getString(R.string.aboutme), ((TextView) about.findViewById(R.id.w_title_name_txt)).getText());
		about.findViewById(R.id.w_title_back_btn).performClick();
		assertTrue(about.isFinishing());
		more.findViewById(R.id.servert_referral).performClick();
		// ServiceList is checked only by class name here; serviceGridOpensDetails builds and
		// drives it.
		assertEquals(ServiceList.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.service_phone).performClick();
		assertEquals(Intent.ACTION_CALL + " tel:4000000001", started(more));
		more.findViewById(R.id.stock_phone).performClick();
		assertEquals(Intent.ACTION_CALL + " tel:4000000002", started(more));
		more.findViewById(R.id.mail).performClick();
		// Mail goes through a chooser, so the mail intent itself is the chooser's EXTRA_INTENT,
		// checked by its MIME type.
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// This turns on the activity check, under which a start with no installed match throws. It
		// comes after the phone and mail clicks, so only the website start has to resolve, and the
		// added browser matches it.
		Stand.browser(more);
		more.findViewById(R.id.servert_url).performClick();
		assertEquals(Intent.ACTION_VIEW + " http://www.app-service.example", started(more));
	}

	/** The grid of services; a tap opens that service's details. */
	@Test
	public void serviceGridOpensDetails() throws Exception {
		More more = more(Stand.home());
		more.findViewById(R.id.servert_referral).performClick();
		ServiceList list = Stand.next(more, ServiceList.class);
		GridView grid = (GridView) list.findViewById(R.id.details_list);
		String[] names = list.getResources().getStringArray(R.array.service_list_str_arr);
		// The grid has one cell per name in service_list_str_arr.
		assertEquals(names.length, grid.getAdapter().getCount());
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// Both screens leave the volume key unhandled by returning false.
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		// Position 2 picks the third service. The details must show entry 2 of both
		// service_list_str_arr and distinct_str_arr, so the one position indexes both arrays.
		grid.performItemClick(null, 2, 2);
		ServicesDetails details = Stand.next(list, ServicesDetails.class);
		assertFalse(details.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		assertEquals(names[2], ((TextView) details.findViewById(R.id.service_name)).getText());
		assertEquals(list.getResources().getStringArray(R.array.distinct_str_arr)[2],
				((TextView) details.findViewById(R.id.substance)).getText());
		assertNotNull(((ImageView) details.findViewById(R.id.about_logo)).getDrawable());
	}

	/** With no newer version the update check is silent at HomeMap's start and toasts from More; versions compare by number. */
	@Test
	public void noNewVersion() throws Exception {
		More more = more(Stand.home());
		// The button runs the check in the background, and until polls the main looper until the
		// expected toast shows.
		more.findViewById(R.id.servert_up).performClick();
		Stand.until(() -> "没有新版本需要升级！".equals(ShadowToast.getTextOfLatestToast()));
		// Toasts are counted from the test's start, so a count of one means the check HomeMap ran
		// at its start showed none.
		assertEquals(1, ShadowToast.shownToastCount());

		// 1.10 is newer than the installed 1.9
		shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionName = "1.9";
		// This restarts the server on a fresh folder whose index reports 1.10. The dialog is
		// expected even though "1.10" sorts before "1.9" as text, so the check must compare 10
		// with 9 as numbers.
		Stand.serve(Stand.data("www.update-host.example", "<version>1.10</version><link>x</link><description>新版本说明</description>"));
		update(more, R.id.up_canle);
		shadowOf(Looper.getMainLooper()).idle();// the dismissal releases the waiting task
	}

	/** With a newer version the update check offers it: cancel stops it, a package of another signer is refused, the same signer's installs, small ones too. */
	@Test
	public void newVersionDownloadsAndInstalls() throws Exception {
		// Stand.data also copied the stock package into this folder, so the link resolves on the
		// local server.
		File data = Stand.data("www.update-host.example", "<version>9.9</version>"
				+ "<link>http://www.update-host.example/guess/app-update.apk</link><description>新版本说明</description>");
		// The check HomeMap runs at start finds 9.9 and shows the dialog by itself, so update()
		// clicks no button on HomeMap.
		HomeMap home = Stand.home(data);
		Dialog dialog = update(home, R.id.up_canle);
		assertFalse(dialog.isShowing());

		PackageManager pm = home.getPackageManager();
		// The parent folder is made first so the download can be written at this path.
		File apk = new File(Environment.getExternalStorageDirectory() + "/app-update.apk");
		apk.getParentFile().mkdirs();
		// The archive at that path and the installed package are given different signatures.
		PackageInfo archive = new PackageInfo();
		archive.packageName = home.getPackageName();
		archive.signatures = new Signature[] { new Signature("0102") };
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		shadowOf(pm).getInternalMutablePackageInfo(home.getPackageName()).signatures = new Signature[] { new Signature("0a0b") };
		More more = more(home);
		// With the signers differing, the download is expected to end in this toast and leave no
		// file at the path.
		update(more, R.id.up_start);
		Stand.until(() -> "服务连接中断，请查看网络状态！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apk.exists());

		// The installed package now has the archive's signature, so the same download is expected
		// to reach the install step.
		shadowOf(pm).getInternalMutablePackageInfo(home.getPackageName()).signatures = archive.signatures;
		Dialog download = update(more, R.id.up_start);
		// peek leaves the install intent in the queue, so the following get still takes it.
		Stand.until(() -> shadowOf(more).peekNextStartedActivity() != null);
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.up_progress)).getProgress());
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file is as long as the stock package the server sent.
		assertEquals(new File("stubs/server/data/www.update-host.example/guess/app-update.apk").length(), apk.length());

		// A package under 100 bytes
		Files.write(new File(data, "www.update-host.example/guess/app-update.apk").toPath(), new byte[50]);
		Dialog small = update(more, R.id.up_start);
		// The earlier install intent was already taken, so this waits for the new one.
		Stand.until(() -> shadowOf(more).peekNextStartedActivity() != null);
		assertEquals(100, ((ProgressBar) small.findViewById(R.id.up_progress)).getProgress());
		// The earlier file was replaced, not appended to, since it now holds exactly 50 bytes.
		assertEquals(50, apk.length());
	}

	/** Waits for the update dialog (from HomeMap's start, or from More's check), checks it and clicks the button. */
	private static Dialog update(Activity activity, int button) throws Exception {
		// Only More needs its button clicked, because HomeMap runs the check on its own at start.
		if (activity instanceof More) {
			activity.findViewById(R.id.servert_up).performClick();
		}
		// Waiting for a dialog with a start button keeps other dialogs shown meanwhile from being
		// taken for this one.
		Stand.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.up_start) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("新版本说明", ((TextView) dialog.findViewById(R.id.up_size)).getText());
		// The clicked dialog is returned so callers can check it: closed after up_canle, or its
		// progress bar after up_start.
		dialog.findViewById(button).performClick();
		return dialog;
	}
}

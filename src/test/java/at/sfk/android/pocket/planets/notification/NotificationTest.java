/*
 * Robolectric tests that run NotificationUtility against a local HTTPS server serving the files of
 * a temp folder. serve writes the notification XML into that folder, with the image address filled
 * in from the server's runtime port. The tests cover choosing a note by language, fetching a code
 * only once, rejecting a bad code or a missing file, the dialog's content and image click, and the
 * dialog shown when loading ends followed by what's new. Settings.notificationCode is reset to 0
 * before each test, so any positive code counts as new.
 */
package at.sfk.android.pocket.planets.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import at.sfk.android.pocket.planets.Launcher;
import at.sfk.android.pocket.planets.PocketPlanetsActivity;
import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.dialog.DialogUtility;
import at.sfk.android.pocket.planets.dialog.NotificationDialog;
import at.sfk.android.pocket.planets.dialog.WhatsNewDialog;
import at.sfk.android.pocket.planets.genesis.TestBodies;
import example.notifications.NotificationServer;

/**
 * Notifications fetched by the app's own code from the stand-in server on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private File folder;
	private HttpsServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh temp folder.
		folder = Files.createTempDirectory("notifications").toFile();
		// Port 0 lets the system pick a free port, which url reads back from the server.
		server = NotificationServer.start(folder, 0, new File("target/notification-server.p12"), "changeit".toCharArray());
		System.setProperty(NotificationUtility.NOTIFICATION_URL_PROPERTY, url("notification.xml"));
		// Copies one of the app's drawables in as the note image; its 32-pixel width is checked
		// later.
		Files.copy(Paths.get("res/drawable/ic_menu_info_details.png"), new File(folder, "image.png").toPath());
		Settings.notificationCode = 0;
	}

	@After
	public void tearDown() {
		// stop(0) closes the server without waiting for open exchanges.
		server.stop(0);
		System.clearProperty(NotificationUtility.NOTIFICATION_URL_PROPERTY);
	}

	private String url(String file) {
		return "https://localhost:" + server.getAddress().getPort() + "/" + file;
	}

	/**
	 * Leaves out the language attribute when it is null. The Java "\\n" puts a literal backslash
	 * and n into the body, which the tests expect to become a real line break. IMAGE is a
	 * placeholder that serve replaces.
	 */
	private static String note(String language, String code, String header) {
		return "<note" + (language == null ? "" : " language='" + language + "'") + "><code>" + code + "</code><header>" + header
				+ "</header><image>IMAGE</image><show>https://news.example/" + code + "</show><body>line one\\nline two</body></note>";
	}

	private void serve(String... notes) throws Exception {
		String xml = "<?xml version='1.0' encoding='UTF-8'?><notification>" + String.join("", notes) + "</notification>";
		// The image address depends on the runtime port, so it is filled in here. Writing the file
		// again lets a test serve new notes.
		Files.write(new File(folder, "notification.xml").toPath(), xml.replace("IMAGE", url("image.png")).getBytes("UTF-8"));
	}

	@Test
	public void theNoteForTheDeviceLanguageIsFetchedOnce() throws Exception {
		// The runtime's language is English, so code 11 wins over 12 even though the German note
		// has the higher code and comes first.
		serve(note("de", "12", "Neu"), note("en", "11", "New"));

		Notification notification = NotificationUtility.getNotification(RuntimeEnvironment.getApplication());
		assertEquals(11, notification.code);
		assertEquals("New", notification.caption);
		assertEquals("line one\nline two", notification.body);
		assertEquals("https://news.example/11", notification.showUrl);
		assertEquals(32, notification.image.getWidth());
		// The accepted code is saved to shared preferences.
		assertEquals(11, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("pref_notification_code", 0));

		// A second fetch of the same code 11 is no longer new and gives null.
		assertNull(NotificationUtility.getNotification(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aNoteWithoutLanguageIsTakenOnlyWhenNoneMatches() throws Exception {
		serve(note(null, "5", "Everyone"), note("en", "6", "English"));
		assertEquals(6, NotificationUtility.getNotification(RuntimeEnvironment.getApplication()).code);

		// With no German device language, the note without a language is taken; its code 7 is
		// above the stored 6, so it counts as new.
		serve(note(null, "7", "Everyone"), note("de", "8", "Deutsch"));
		assertEquals("Everyone", NotificationUtility.getNotification(RuntimeEnvironment.getApplication()).caption);
	}

	@Test
	public void aNoteWithABadCodeOrNoServerGivesNothing() throws Exception {
		// A code that is not a number gives null and leaves the stored code at 0.
		serve(note("en", "soon", "New"));
		assertNull(NotificationUtility.getNotification(RuntimeEnvironment.getApplication()));
		assertEquals(0, Settings.notificationCode);

		// With the file gone, the server request fails and the fetch gives null.
		new File(folder, "notification.xml").delete();
		assertNull(NotificationUtility.getNotification(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void theDialogShowsTheNoteAndItsImageOpensTheShowAddress() throws Exception {
		PocketPlanetsActivity activity = Launcher.start();
		serve(note("en", "21", "Comet ahead"));
		Notification notification = NotificationUtility.getNotification(activity);
		DialogUtility.showNotification(activity, notification);
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NotificationDialog);
		assertEquals("Comet ahead", ((TextView) dialog.findViewById(R.id.tv_notification_header)).getText().toString());
		assertEquals("line one\nline two", ((TextView) dialog.findViewById(R.id.tv_notification_body)).getText().toString());
		ImageView image = (ImageView) dialog.findViewById(R.id.iv_notification_image);
		assertSame(notification.image, ((BitmapDrawable) image.getDrawable()).getBitmap());

		// versionCode 0 makes what's new due after this dialog is dismissed.
		Settings.versionCode = 0;
		// The image click opens the show address and dismisses the dialog.
		image.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent show = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, show.getAction());
		assertEquals("https://news.example/21", show.getDataString());
		// dismissed, it leads on to what's new
		assertTrue(ShadowDialog.getLatestDialog() instanceof WhatsNewDialog);

		// shown again for a note without a link, the same dialog's image opens nothing
		Notification plain = new Notification();
		plain.caption = "No link";
		DialogUtility.showNotification(activity, plain);
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog instance from before is reused for the second note.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		image.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// plain has no show address, so the click starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aNewNoteIsShownWhenLoadingEndsEvenWithoutItsImage() throws Exception {
		PocketPlanetsActivity activity = Launcher.start();
		TestBodies.build(TestBodies.SOLAR_SYSTEM);
		serve(note("en", "31", "Eclipse"));
		// Without the image file the fetch still returns the note, and it is still shown.
		new File(folder, "image.png").delete();
		Settings.versionCode = 0;

		Launcher.loadingEnds(activity);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NotificationDialog);
		assertEquals("Eclipse", ((TextView) dialog.findViewById(R.id.tv_notification_header)).getText().toString());
		// Showing the note at the end of loading stores its code in Settings.
		assertEquals(31, Settings.notificationCode);

		// Dismissing the note leads on to what's new, because versionCode is 0.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof WhatsNewDialog);
	}
}

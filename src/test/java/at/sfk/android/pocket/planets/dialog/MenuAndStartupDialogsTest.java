/*
 * Robolectric tests that drive PocketPlanetsActivity's options menu and its end-of-loading
 * dialogs, then check the dialogs, started intents and stored preferences that result. setUp
 * resets the static Settings fields to the state of a fresh install. It points the notification
 * URL property at a port where nothing answers, so the notification fetch yields nothing, then
 * starts the activity and builds the test solar system into SolarSystem.bodies. Menu actions go
 * through select, which runs the main looper before reading the latest dialog. Dialog contents are
 * found by walking the decor view's TextViews and matching their text. Settings and the default
 * shared preferences carry over between the calls within one test, so the startup test depends on
 * the order of its steps.
 */
package at.sfk.android.pocket.planets.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import at.sfk.android.pocket.planets.Launcher;
import at.sfk.android.pocket.planets.PocketPlanetsActivity;
import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.genesis.TestBodies;
import at.sfk.android.pocket.planets.opengl.camera.Camera;
import at.sfk.android.pocket.planets.notification.NotificationUtility;

@RunWith(RobolectricTestRunner.class)
public class MenuAndStartupDialogsTest {

	private PocketPlanetsActivity activity;

	@Before
	public void setUp() {
		// Setting versionCode to 0 makes what's new due, help true makes the help dialog due, and
		// a rating count of 0 starts the rating countdown from scratch. These fields are static,
		// so values from other tests would otherwise carry over.
		Settings.versionCode = 0;
		Settings.splash.help = true;
		Settings.rating.count = 0;
		// no notification server answers here
		System.setProperty(NotificationUtility.NOTIFICATION_URL_PROPERTY, "https://localhost:1/notification.xml");
		activity = Launcher.start();
		try {
			// A parse failure becomes a test failure here instead of a checked exception on setUp.
			TestBodies.build(TestBodies.SOLAR_SYSTEM);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void tearDown() {
		// Clearing the property stops the unreachable URL from leaking into other test classes in
		// the same JVM.
		System.clearProperty(NotificationUtility.NOTIFICATION_URL_PROPERTY);
	}

	private static void idle() {
		// Runs the work posted to the main looper, such as showing a dialog or a click's effects,
		// so the next assertion can see it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns Robolectric's newest dialog. If the item opens none, this is whatever dialog came
	 * before, so the rate and e-mail steps ignore the result.
	 */
	private Dialog select(int menuItem) {
		activity.onOptionsItemSelected(new RoboMenuItem(menuItem));
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Pre-order walk that also checks the root view. Buttons extend TextView, so they are
	 * collected too, and a TextView is never a ViewGroup, so recursion stops there.
	 */
	private static List<TextView> texts(View view, List<TextView> found) {
		if (view instanceof TextView) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/**
	 * Takes the first exact text match in tree order, and fails with the missing text in the
	 * message.
	 */
	private static TextView textView(Dialog dialog, String text) {
		for (TextView view : texts(dialog.getWindow().getDecorView(), new ArrayList<TextView>())) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		throw new AssertionError("no text " + text);
	}

	@Test
	public void theOptionsMenuHoldsItsItemsAndWaitsForTheEncyclopedia() {
		Menu menu = new PopupMenu(activity, null).getMenu();
		// onCreateOptionsMenu fills the menu but returns false; the test pins that return value as
		// well as the items.
		assertFalse(activity.onCreateOptionsMenu(menu));
		int[] ids = { R.id.mnu_opt_location, R.id.mnu_opt_camera, R.id.mnu_opt_map, R.id.mnu_opt_encyclopedia, R.id.mnu_opt_preferences, R.id.mnu_opt_help,
				R.id.mnu_opt_whats_new, R.id.mnu_opt_credits, R.id.mnu_opt_tutorials, R.id.mnu_opt_rate_app, R.id.mnu_opt_email_developer };
		for (int id : ids) {
			assertTrue(menu.findItem(id).isVisible());
		}
		// The eleven ids plus this size check prove that no other top-level item exists.
		assertEquals(ids.length, menu.size());
		assertEquals("Kuiper belt", menu.findItem(R.id.mnu_opt_map).getSubMenu().findItem(R.id.mnu_opt_map_kuiperbelt).getTitle().toString());
		assertEquals(5, menu.findItem(R.id.mnu_opt_map).getSubMenu().size());
		// The encyclopedia item has a submenu that holds no entries at this point.
		assertEquals(0, menu.findItem(R.id.mnu_opt_encyclopedia).getSubMenu().size());
	}

	@Test
	public void theCameraSubmenuMarksTheCurrentMode() {
		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.onCreateOptionsMenu(menu);
		MenuItem camera = menu.findItem(R.id.mnu_opt_camera);
		MenuItem free = menu.findItem(R.id.mnu_opt_camera_free);
		MenuItem linked = menu.findItem(R.id.mnu_opt_camera_linked);

		// Camera.eyeRelative is static, so setting it here decides which sub-item the next
		// selection of the camera item marks as checked.
		Camera.eyeRelative = true;
		activity.onOptionsItemSelected(camera);
		assertTrue(linked.isChecked());
		assertFalse(free.isChecked());

		// Choosing free only clears eyeRelative; the check marks change on the next selection of
		// the camera item.
		activity.onOptionsItemSelected(free);
		assertFalse(Camera.eyeRelative);
		activity.onOptionsItemSelected(camera);
		assertTrue(free.isChecked());
		assertFalse(linked.isChecked());

		activity.onOptionsItemSelected(linked);
		assertTrue(Camera.eyeRelative);
	}

	@Test
	public void creditsShowTheirLinksInTheLinkColour() {
		Dialog credits = select(R.id.mnu_opt_credits);
		assertTrue(credits instanceof CreditsDialog);
		textView(credits, activity.getString(R.string.txt_credits_textures_intro));
		TextView link = textView(credits, activity.getString(R.string.txt_credits_horizons_link));
		// The link's text is a Spanned, and its first URLSpan carries the target address.
		URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
		assertEquals("https://horizons.example/", spans[0].getURL());
		// The link colour comes from the color resource, not the default theme colour.
		assertEquals(activity.getResources().getColor(R.color.link_color), link.getLinkTextColors().getDefaultColor());
	}

	@Test
	public void aTutorialEntryOpensItsVideo() {
		Dialog tutorials = select(R.id.mnu_opt_tutorials);
		assertTrue(tutorials instanceof TutorialsDialog);
		textView(tutorials, activity.getString(R.string.txt_tutorials_moving));
		// Robolectric records the started activity instead of launching it, so the intent can be
		// read back below.
		textView(tutorials, activity.getString(R.string.txt_tutorials_specials_sunrise)).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.txt_tutorials_specials_sunrise_link), intent.getDataString());
	}

	@Test
	public void whatsNewListsEveryVersionWithItsBullets() {
		Dialog whatsNew = select(R.id.mnu_opt_whats_new);
		assertTrue(whatsNew instanceof WhatsNewDialog);
		// Six version headings, newest first, each coloured with the version colour.
		int[] versions = { R.string.txt_whats_new_010005, R.string.txt_whats_new_010004, R.string.txt_whats_new_010003, R.string.txt_whats_new_010002,
				R.string.txt_whats_new_010001, R.string.txt_whats_new_010000 };
		for (int version : versions) {
			assertEquals(activity.getResources().getColor(R.color.whats_version_color),
					textView(whatsNew, activity.getString(version)).getCurrentTextColor());
		}
		textView(whatsNew, activity.getString(R.string.txt_whats_new_010002_f));
		int bullets = 0;
		for (TextView view : texts(whatsNew.getWindow().getDecorView(), new ArrayList<TextView>())) {
			if (view.getText().toString().equals(activity.getString(R.string.txt_whats_new_bullet))) {
				assertEquals(activity.getResources().getColor(R.color.whats_bullet_color), view.getCurrentTextColor());
				bullets++;
			}
		}
		// Each bullet is its own TextView holding the shared bullet string: 1+4+3+6+5+3 = 22 in
		// all, each in the bullet colour.
		assertEquals(1 + 4 + 3 + 6 + 5 + 3, bullets);
	}

	@Test
	public void rateAppAndEmailDeveloper() {
		select(R.id.mnu_opt_rate_app);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("http://market.android.com/details?id=at.sfk.android.pocket.planets", rate.getDataString());
		// Opening the store page also stores 5 in pref_rating, the value at which the startup test
		// later sees no more rating requests.
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_rating", 0));

		select(R.id.mnu_opt_email_developer);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "developer@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject is the app's title.
		assertEquals("Solar System", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.txt_email_body), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The renderer's end of loading, with no notification: at most one of what's new, help and the rating request. */
	private void loadingEnds() {
		Launcher.loadingEnds(activity);
	}

	@Test
	public void startupDialogsComeOnceEachInTheirOrder() {
		// First end of loading: versionCode 0 is below the current 10005, so what's new shows and
		// the current code is stored.
		loadingEnds();
		assertTrue(ShadowDialog.getLatestDialog() instanceof WhatsNewDialog);
		assertEquals(10005, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_version_code", 0));
		ShadowDialog.getLatestDialog().dismiss();

		// Second end: the help flag is still set, so help shows and the flag is stored as false.
		loadingEnds();
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_splash_help", true));
		ShadowDialog.getLatestDialog().dismiss();

		// Starts 1 to 4 only count up. The latest dialog is still the dismissed help dialog, so
		// isShowing false proves that no new dialog appeared.
		for (int start = 1; start <= 4; start++) {
			loadingEnds();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(start, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_rating", 0));
		}
		// The fifth counting start brings up the rating request.
		loadingEnds();
		AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(rating.isShowing());
		assertEquals(activity.getString(R.string.txt_rating_info), ((TextView) rating.findViewById(android.R.id.message)).getText().toString());

		// Later starts the count again
		rating.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		// The default of -1 tells a stored 0 apart from a missing key.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_rating", -1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		for (int start = 1; start <= 5; start++) {
			loadingEnds();
		}
		// The same AlertDialog object shows again after five more starts, so the rating dialog is
		// reused.
		assertTrue(rating.isShowing());

		// Never stops asking
		rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Never stores 5, the same value as rating from the menu.
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_rating", -1));
		loadingEnds();
		// At 5 the count neither rises nor brings the dialog back.
		assertFalse(rating.isShowing());
		assertEquals(5, Settings.rating.count);
	}

	@Test
	public void rateNowOpensTheStorePage() {
		// Presets the state so that only the rating is due: the version is current, help is done,
		// and the count is one short.
		Settings.versionCode = 10005;
		Settings.splash.help = false;
		Settings.rating.count = 4;
		loadingEnds();
		AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
		rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the store page and stores 5 like the menu item.
		assertEquals("http://market.android.com/details?id=at.sfk.android.pocket.planets", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_rating", -1));
		assertFalse(rating.isShowing());
	}
}

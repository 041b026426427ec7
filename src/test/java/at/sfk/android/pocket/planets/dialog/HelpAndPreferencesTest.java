/*
 * Opens the help and preferences dialogs through the options menu and checks their pagers and tab
 * rows. It covers titles, tabs that turn pages, and check boxes that write to Settings at once but
 * to shared preferences only on dismiss. It also covers master boxes that enable or disable their
 * options, and the device info page. Each test starts the launcher activity. Static Settings
 * fields are set before a dialog opens, so its boxes show a known state.
 */
package at.sfk.android.pocket.planets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import at.sfk.android.pocket.planets.Launcher;
import at.sfk.android.pocket.planets.PocketPlanetsActivity;
import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.view.TitleProvider;

@RunWith(RobolectricTestRunner.class)
public class HelpAndPreferencesTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Hands the menu item to onOptionsItemSelected as a tap would, idles, and fails unless the
	 * latest dialog is showing.
	 */
	private static Dialog open(PocketPlanetsActivity activity, int menuItem) {
		activity.onOptionsItemSelected(new RoboMenuItem(menuItem));
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static ViewGroup tabs(Dialog dialog, int indicator) {
		// For a TabPageIndicator, the first child is the LinearLayout that holds the tab views.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(indicator)).getChildAt(0);
	}

	@Test
	public void helpOpensWithEightTitledPagesAndATabTurnsThePage() {
		PocketPlanetsActivity activity = Launcher.start();
		Dialog help = open(activity, R.id.mnu_opt_help);
		assertTrue(help instanceof HelpDialog);

		ViewPager pager = (ViewPager) help.findViewById(R.id.vp_help);
		assertEquals(8, pager.getAdapter().getCount());
		ViewGroup tabs = tabs(help, R.id.vpi_help);
		assertEquals(8, tabs.getChildCount());
		assertEquals(activity.getString(R.string.txt_help_intro), ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals(activity.getString(R.string.txt_help_encyclopedia), ((TitleProvider) pager.getAdapter()).getTitle(7));
		// The first tab is marked because the pager starts on page 0.
		assertTrue(tabs.getChildAt(0).isSelected());

		// A tap on the sixth tab turns the pager to index 5; that tab is then marked and the first
		// one is cleared.
		tabs.getChildAt(5).performClick();
		idle();
		assertEquals(5, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(5).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		assertEquals(activity.getString(R.string.txt_help_timeslider), ((TextView) tabs.getChildAt(5)).getText().toString());
	}

	@Test
	public void aChangedBoxIsStoredOnDismissAndReadBackOnStart() {
		PocketPlanetsActivity activity = Launcher.start();
		// Orbits are on and dwarfs off, so the dwarfs box opens unchecked.
		Settings.orbit.visible.enabled = true;
		Settings.orbit.visible.dwarfs = false;
		Dialog preferences = open(activity, R.id.mnu_opt_preferences);
		ViewPager pager = (ViewPager) preferences.findViewById(R.id.vp_preferences);
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals(activity.getString(R.string.txt_prefs_devinfo), ((TextView) tabs(preferences, R.id.vpi_preferences).getChildAt(7)).getText().toString());

		// Turning to page 2 makes the pager build that page's views, so findViewById can reach the
		// orbit boxes.
		pager.setCurrentItem(2);
		idle();
		CheckBox dwarfs = (CheckBox) preferences.findViewById(R.id.cb_preferences_orbit_dwarfs);
		assertFalse(dwarfs.isChecked());
		dwarfs.performClick();
		assertTrue(Settings.orbit.visible.dwarfs);
		// stored only when the dialog is dismissed
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("pref_orbit_dwarfs"));

		preferences.dismiss();
		idle();
		// The field is reset before loading, which shows that the true value came from shared
		// preferences and not from memory.
		Settings.orbit.visible.dwarfs = false;
		PreferencesDialog.loadSettingsFromSystem(activity);
		assertTrue(Settings.orbit.visible.dwarfs);
	}

	@Test
	public void masterBoxesSwitchTheirOptionsOnAndOff() {
		PocketPlanetsActivity activity = Launcher.start();
		// Labels start off and lighting on at medium ambient, so the label options open disabled
		// and the medium radio opens checked.
		Settings.label.visible.enabled = false;
		Settings.lighting.enabled = true;
		Settings.lighting.ambient = PreferencesDialog.AMBIENT_LIGHT_MEDIUM;
		Dialog preferences = open(activity, R.id.mnu_opt_preferences);
		ViewPager pager = (ViewPager) preferences.findViewById(R.id.vp_preferences);

		pager.setCurrentItem(3);
		idle();
		CheckBox labels = (CheckBox) preferences.findViewById(R.id.cb_preferences_label_enabled);
		CheckBox planets = (CheckBox) preferences.findViewById(R.id.cb_preferences_label_planets);
		assertTrue(labels.isEnabled());
		assertFalse(planets.isEnabled());
		labels.performClick();
		assertTrue(Settings.label.visible.enabled);
		assertTrue(planets.isEnabled());

		pager.setCurrentItem(5);
		idle();
		RadioButton medium = (RadioButton) preferences.findViewById(R.id.rb_preferences_ambientlight_medium);
		RadioButton dark = (RadioButton) preferences.findViewById(R.id.rb_preferences_ambientlight_dark);
		assertTrue(medium.isChecked());
		dark.performClick();
		assertEquals(PreferencesDialog.AMBIENT_LIGHT_DARK, Settings.lighting.ambient, 0f);
		((CheckBox) preferences.findViewById(R.id.cb_preferences_lighting_enabled)).performClick();
		// Switching lighting off also disables the ambient light radios.
		assertFalse(Settings.lighting.enabled);
		assertFalse(dark.isEnabled());
	}

	@Test
	public void theDeviceInfoPageFillsItsFields() {
		PocketPlanetsActivity activity = Launcher.start();
		Dialog preferences = open(activity, R.id.mnu_opt_preferences);
		ViewPager pager = (ViewPager) preferences.findViewById(R.id.vp_preferences);
		pager.setCurrentItem(7);
		idle();

		// The version must be three dot-separated numbers, such as 1.2.3.
		assertTrue(((TextView) preferences.findViewById(R.id.tf_preferences_devinfo_version)).getText().toString().matches("\\d+\\.\\d+\\.\\d+"));
		assertEquals(activity.getString(R.string.txt_prefs_devinfo_not_supported),
				((TextView) preferences.findViewById(R.id.tf_preferences_devinfo_etc1)).getText().toString());
		TextView free = (TextView) preferences.findViewById(R.id.tf_preferences_devinfo_mem_runtime_free);
		assertTrue(free.getText().toString().endsWith(" MB"));
		// The field is cleared first, which proves that the refresh button writes it again.
		free.setText("");
		preferences.findViewById(R.id.pb_pref_mem_devinfo_refresh).performClick();
		assertTrue(free.getText().toString().endsWith(" MB"));
	}
}

/*
 * Shows a full-screen, paged settings dialog whose eight pages edit the options held in the shared
 * static Settings object, and persists those options through the default SharedPreferences. A
 * static initializer pairs each page with a layout, a title string and a no-argument setup method
 * found by reflection. It also maps widget ids to small integer constants that the click listeners
 * switch on. When the pager creates a page, it inflates the layout, adds it to the pager and then
 * invokes the page's setup method. That method copies Settings into the widgets, greys out
 * dependent widgets where a master checkbox exists, and installs listeners that write each change
 * straight back into Settings. loadSettingsFromSystem fills Settings from storage,
 * saveSettingsToSystem runs on dismiss to write it back, and a device-info page reports OpenGL ES,
 * support flags and heap sizes.
 */
package at.sfk.android.pocket.planets.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.opengl.mesh.Mesh;
import at.sfk.android.pocket.planets.opengl.tools.ETC1Util;
import at.sfk.android.pocket.planets.view.CirclePageIndicator;
import at.sfk.android.pocket.planets.view.TabPageIndicator;
import at.sfk.android.pocket.planets.view.TitleProvider;

import java.lang.reflect.Method;

/**
 * Dialog that hosts the preference pager and registers itself as its own dismiss listener, so any
 * dismissal writes the current Settings to storage. The static load and save helpers need only a
 * Context and no dialog instance, so they work whether or not a dialog exists.
 */
public class PreferencesDialog extends Dialog implements DialogInterface.OnDismissListener {
    
    /**
     * Ambient light levels offered by the lighting page's three radio buttons.
     * setLightingRadiobuttons compares Settings.lighting.ambient against these with exact float
     * equality, so a stored value must be exactly one of them to select the matching button. This
     * dark level, 0.1, is also the fallback for any other value.
     */
    public static final float AMBIENT_LIGHT_DARK = 0.1f;
    /**
     * Medium level, 0.5. A stored ambient of exactly 0.5f selects the medium radio button when the
     * lighting page is prepared.
     */
    public static final float AMBIENT_LIGHT_MEDIUM = 0.5f;
    /**
     * Bright level, 1.0. It is the first value tested when the lighting radio buttons are restored
     * from Settings.
     */
    public static final float AMBIENT_LIGHT_BRIGHT = 1.0f;
    
    /**
     * nonFinalToFinal
     */
    
    private static SparseIntArray nonFinalToFinal = new SparseIntArray();
    
    /**
     * CONST_ALVIS_ASTEROIDS
     */
    
    private static final int CONST_ALVIS_ASTEROIDS = 1;
    
    /**
     * CONST_ALVIS_DWARFS
     */
    
    private static final int CONST_ALVIS_DWARFS = 2;
    
    /**
     * CONST_ALVIS_ENABLED
     */
    
    private static final int CONST_ALVIS_ENABLED = 3;
    
    /**
     * CONST_ALVIS_LARGE_MOONS
     */
    
    private static final int CONST_ALVIS_LARGE_MOONS = 4;
    
    /**
     * CONST_ALVIS_PLANETS
     */
    
    private static final int CONST_ALVIS_PLANETS = 5;
    
    /**
     * CONST_ALVIS_SMALL_MOONS
     */
    
    private static final int CONST_ALVIS_SMALL_MOONS = 6;
    
    /**
     * CONST_ALVIS_SUN
     */
    
    private static final int CONST_ALVIS_SUN = 7;
    
    /**
     * CONST_EFFECTS_BACKGROUND
     */
    
    private static final int CONST_EFFECTS_BACKGROUND = 8;
    
    /**
     * CONST_EFFECTS_HALO
     */
    
    private static final int CONST_EFFECTS_HALO = 9;
    
    /**
     * CONST_EFFECTS_LENS_FLARES
     */
    
    private static final int CONST_EFFECTS_LENS_FLARES = 10;
    
    /**
     * CONST_EFFECTS_SUN_GLOWING
     */
    
    private static final int CONST_EFFECTS_SUN_GLOWING = 11;
    
    /**
     * CONST_INFO_FOCUS
     */
    
    private static final int CONST_INFO_FOCUS = 12;
    
    /**
     * CONST_INFO_FOCUS_AU
     */
    
    private static final int CONST_INFO_FOCUS_AU = 13;
    
    /**
     * CONST_INFO_FOCUS_KM
     */
    
    private static final int CONST_INFO_FOCUS_KM = 14;
    
    /**
     * CONST_INFO_FOCUS_MILES
     */
    
    private static final int CONST_INFO_FOCUS_MILES = 15;
    
    /**
     * CONST_INFO_TIMESTAMP
     */
    
    private static final int CONST_INFO_TIMESTAMP = 16;
    
    /**
     * CONST_LABEL_ASTEROIDS
     */
    
    private static final int CONST_LABEL_ASTEROIDS = 17;
    
    /**
     * CONST_LABEL_DWARFS
     */
    
    private static final int CONST_LABEL_DWARFS = 18;
    
    /**
     * CONST_LABEL_ENABLED
     */
    
    private static final int CONST_LABEL_ENABLED = 19;
    
    /**
     * CONST_LABEL_LARGE_MOONS
     */
    
    private static final int CONST_LABEL_LARGE_MOONS = 20;
    
    /**
     * CONST_LABEL_PLANETS
     */
    
    private static final int CONST_LABEL_PLANETS = 21;
    
    /**
     * CONST_LABEL_SMALL_MOONS
     */
    
    private static final int CONST_LABEL_SMALL_MOONS = 22;
    
    /**
     * CONST_LABEL_SUN
     */
    
    private static final int CONST_LABEL_SUN = 23;
    
    /**
     * CONST_LIGHTING_ENABLED
     */
    
    private static final int CONST_LIGHTING_ENABLED = 24;
    
    /**
     * CONST_ORBIT_ASTEROIDS
     */
    
    private static final int CONST_ORBIT_ASTEROIDS = 25;
    
    /**
     * CONST_ORBIT_DWARFS
     */
    
    private static final int CONST_ORBIT_DWARFS = 26;
    
    /**
     * CONST_ORBIT_ENABLED
     */
    
    private static final int CONST_ORBIT_ENABLED = 27;
    
    /**
     * CONST_ORBIT_LARGE_MOONS
     */
    
    private static final int CONST_ORBIT_LARGE_MOONS = 28;
    
    /**
     * CONST_ORBIT_PLANETS
     */
    
    private static final int CONST_ORBIT_PLANETS = 29;
    
    /**
     * CONST_ORBIT_SMALL_MOONS
     */
    
    private static final int CONST_ORBIT_SMALL_MOONS = 30;
    
    /**
     * CONST_AMBIENT_LIGHT_BRIGHT
     */
    
    private static final int CONST_AMBIENT_LIGHT_BRIGHT = 31;
    
    /**
     * CONST_AMBIENT_LIGHT_MEDIUM
     */
    
    private static final int CONST_AMBIENT_LIGHT_MEDIUM = 32;
    
    /**
     * CONST_AMBIENT_LIGHT_DARK
     */
    
    private static final int CONST_AMBIENT_LIGHT_DARK = 33;
    
    /**
     * CONST_INPUT_STRAIGHT
     */
    
    private static final int CONST_INPUT_STRAIGHT = 34;
    
    /**
     * CONST_INPUT_LAZY
     */
    
    private static final int CONST_INPUT_LAZY = 35;
    
    /**
     * PREF_SPLASH_HELP
     */
    
    private static final String PREF_SPLASH_HELP = "pref_splash_help";
    
    /**
     * PREF_INFO_FOCUS
     */
    
    private static final String PREF_INFO_FOCUS = "pref_info_focus";
    
    /**
     * PREF_INFO_FOCUS_AU
     */
    
    private static final String PREF_INFO_FOCUS_AU = "pref_info_focus_au";
    
    /**
     * PREF_INFO_FOCUS_KM
     */
    
    private static final String PREF_INFO_FOCUS_KM = "pref_info_focus_km";
    
    /**
     * PREF_INFO_FOCUS_MILES
     */
    
    private static final String PREF_INFO_FOCUS_MILES = "pref_info_focus_miles";
    
    /**
     * PREF_INFO_TIMESTAMP
     */
    
    private static final String PREF_INFO_TIMESTAMP = "pref_info_timestamp";
    
    /**
     * PREF_ORBIT_ENABLED
     */
    
    private static final String PREF_ORBIT_ENABLED = "pref_orbit_enabled";
    
    /**
     * PREF_ORBIT_PLANETS
     */
    
    private static final String PREF_ORBIT_PLANETS = "pref_orbit_planets";
    
    /**
     * PREF_ORBIT_LARGE_MOONS
     */
    
    private static final String PREF_ORBIT_LARGE_MOONS = "pref_orbit_large_moons";
    
    /**
     * PREF_ORBIT_SMALL_MOONS
     */
    
    private static final String PREF_ORBIT_SMALL_MOONS = "pref_orbit_small_moons";
    
    /**
     * PREF_ORBIT_DWARFS
     */
    
    private static final String PREF_ORBIT_DWARFS = "pref_orbit_dwarfs";
    
    /**
     * PREF_ORBIT_ASTEROIDS
     */
    
    private static final String PREF_ORBIT_ASTEROIDS = "pref_orbit_asteroids";
    
    /**
     * PREF_ALVIS_ENABLED
     */
    
    private static final String PREF_ALVIS_ENABLED = "pref_alvis_enabled";
    
    /**
     * PREF_ALVIS_SUN
     */
    
    private static final String PREF_ALVIS_SUN = "pref_alvis_sun";
    
    /**
     * PREF_ALVIS_PLANETS
     */
    
    private static final String PREF_ALVIS_PLANETS = "pref_alvis_planets";
    
    /**
     * PREF_ALVIS_LARGE_MOONS
     */
    
    private static final String PREF_ALVIS_LARGE_MOONS = "pref_alvis_large_moons";
    
    /**
     * PREF_ALVIS_SMALL_MOONS
     */
    
    private static final String PREF_ALVIS_SMALL_MOONS = "pref_alvis_small_moons";
    
    /**
     * PREF_ALVIS_DWARFS
     */
    
    private static final String PREF_ALVIS_DWARFS = "pref_alvis_dwarfs";
    
    /**
     * PREF_ALVIS_ASTEROIDS
     */
    
    private static final String PREF_ALVIS_ASTEROIDS = "pref_alvis_asteroids";
    
    /**
     * PREF_LABEL_ENABLED
     */
    
    private static final String PREF_LABEL_ENABLED = "pref_label_enabled";
    
    /**
     * PREF_LABEL_SUN
     */
    
    private static final String PREF_LABEL_SUN = "pref_label_sun";
    
    /**
     * PREF_LABEL_PLANETS
     */
    
    private static final String PREF_LABEL_PLANETS = "pref_label_planets";
    
    /**
     * PREF_LABEL_LARGE_MOONS
     */
    
    private static final String PREF_LABEL_LARGE_MOONS = "pref_label_large_moons";
    
    /**
     * PREF_LABEL_SMALL_MOONS
     */
    
    private static final String PREF_LABEL_SMALL_MOONS = "pref_label_small_moons";
    
    /**
     * PREF_LABEL_DWARFS
     */
    
    private static final String PREF_LABEL_DWARFS = "pref_label_dwarfs";
    
    /**
     * PREF_LABEL_ASTEROIDS
     */
    
    private static final String PREF_LABEL_ASTEROIDS = "pref_label_asteroids";
    
    /**
     * PREF_LIGHTING_ENABLED
     */
    
    private static final String PREF_LIGHTING_ENABLED = "pref_lighting_enabled";
    
    /**
     * PREF_LIGHTING_AMBIENT
     */
    
    private static final String PREF_LIGHTING_AMBIENT = "pref_lighting_ambient";
    
    /**
     * PREF_INPUT_SENSITIVITY
     */
    
    private static final String PREF_INPUT_SENSITIVITY = "pref_input_sensitivity";
    
    /**
     * PREF_INPUT_LAZY
     */
    
    private static final String PREF_INPUT_LAZY = "pref_input_lazy";
    
    /**
     * PREF_EFFECTS_SUN_GLOW
     */
    
    private static final String PREF_EFFECTS_SUN_GLOW = "pref_effects_sun_glow";
    
    /**
     * PREF_EFFECTS_LENS_FLARES
     */
    
    private static final String PREF_EFFECTS_LENS_FLARES = "pref_effects_lens_flares";
    
    /**
     * PREF_EFFECTS_HALO
     */
    
    private static final String PREF_EFFECTS_HALO = "pref_effects_halo";
    
    /**
     * PREF_EFFECTS_BACKGROUND
     */
    
    private static final String PREF_EFFECTS_BACKGROUND = "pref_effects_background";
    
    /**
     * PREF_VERSION_CODE
     */
    
    private static final String PREF_VERSION_CODE = "pref_version_code";
    
    /**
     * PREF_NOTIFICATION_CODE
     */
    
    private static final String PREF_NOTIFICATION_CODE = "pref_notification_code";
    
    /**
     * PREF_RATING
     */
    
    private static final String PREF_RATING = "pref_rating";
    
    /**
     * preferenceItems
     */
    
    private static PreferenceItem[] preferenceItems;
    
    /**
     * PreferenceItem
     */
    
    private static class PreferenceItem {
        
        /**
         * Page title resolved from titleId by initializeTitleTexts each time a dialog is created.
         * It is null until then, and the adapter's getTitle returns it unchanged.
         */
        String titleText;
        /**
         * String resource id of the page title, turned into titleText once a Context is available.
         */
        int titleId;
        /**
         * Layout resource that the pager adapter inflates for this page. Its widgets must carry
         * the ids that the page's setup method looks up, or findViewById returns null and the
         * setup fails.
         */
        int layoutId;
        /**
         * No-argument instance method of PreferencesDialog that fills the inflated page from
         * Settings and installs its listeners. The adapter invokes it reflectively on the static
         * instance after the page view has been attached.
         */
        Method function;
        
        /**
         * PreferenceItem
         */
        
        public PreferenceItem(int layoutId, int titleId, Method function) {
            // titleText is left unset here because resolving a string resource needs a Context,
            // which the static initializer that builds these items does not have.
            this.titleId = titleId;
            this.layoutId = layoutId;
            this.function = function;
        }
    }
    
    /**
     * initialize preference items
     */
    
    static {

        // Each view id handled by a click listener is registered with a distinct constant from 1
        // to 35, so the switch statements can use these private constants as case labels instead
        // of the ids. SparseIntArray.get returns 0 for an unregistered id, and no case uses 0, so
        // a click from such a view changes nothing.
        nonFinalToFinal.put(R.id.cb_preferences_alvis_asteroids, CONST_ALVIS_ASTEROIDS);
        nonFinalToFinal.put(R.id.cb_preferences_alvis_dwarfs, CONST_ALVIS_DWARFS);
        nonFinalToFinal.put(R.id.cb_preferences_alvis_enabled, CONST_ALVIS_ENABLED);
        nonFinalToFinal.put(R.id.cb_preferences_alvis_large_moons, CONST_ALVIS_LARGE_MOONS);
        nonFinalToFinal.put(R.id.cb_preferences_alvis_planets, CONST_ALVIS_PLANETS);
        nonFinalToFinal.put(R.id.cb_preferences_alvis_small_moons, CONST_ALVIS_SMALL_MOONS);
        nonFinalToFinal.put(R.id.cb_preferences_alvis_sun, CONST_ALVIS_SUN);
        nonFinalToFinal.put(R.id.cb_preferences_effects_background, CONST_EFFECTS_BACKGROUND);
        nonFinalToFinal.put(R.id.cb_preferences_effects_halo, CONST_EFFECTS_HALO);
        nonFinalToFinal.put(R.id.cb_preferences_effects_lens_flares, CONST_EFFECTS_LENS_FLARES);
        nonFinalToFinal.put(R.id.cb_preferences_effects_sun_glowing, CONST_EFFECTS_SUN_GLOWING);
        // Info entries: the focus checkbox governs the three distance-unit checkboxes that follow,
        // while the timestamp checkbox stands on its own.
        nonFinalToFinal.put(R.id.cb_preferences_info_focus, CONST_INFO_FOCUS);
        nonFinalToFinal.put(R.id.cb_preferences_info_focus_au, CONST_INFO_FOCUS_AU);
        nonFinalToFinal.put(R.id.cb_preferences_info_focus_km, CONST_INFO_FOCUS_KM);
        nonFinalToFinal.put(R.id.cb_preferences_info_focus_miles, CONST_INFO_FOCUS_MILES);
        nonFinalToFinal.put(R.id.cb_preferences_info_timestamp, CONST_INFO_TIMESTAMP);
        nonFinalToFinal.put(R.id.cb_preferences_label_asteroids, CONST_LABEL_ASTEROIDS);
        nonFinalToFinal.put(R.id.cb_preferences_label_dwarfs, CONST_LABEL_DWARFS);
        nonFinalToFinal.put(R.id.cb_preferences_label_enabled, CONST_LABEL_ENABLED);
        nonFinalToFinal.put(R.id.cb_preferences_label_large_moons, CONST_LABEL_LARGE_MOONS);
        nonFinalToFinal.put(R.id.cb_preferences_label_planets, CONST_LABEL_PLANETS);
        nonFinalToFinal.put(R.id.cb_preferences_label_small_moons, CONST_LABEL_SMALL_MOONS);
        nonFinalToFinal.put(R.id.cb_preferences_label_sun, CONST_LABEL_SUN);
        // Lighting has a single checkbox. Its ambient level is chosen by the radio buttons
        // registered a few entries below.
        nonFinalToFinal.put(R.id.cb_preferences_lighting_enabled, CONST_LIGHTING_ENABLED);
        nonFinalToFinal.put(R.id.cb_preferences_orbit_asteroids, CONST_ORBIT_ASTEROIDS);
        nonFinalToFinal.put(R.id.cb_preferences_orbit_dwarfs, CONST_ORBIT_DWARFS);
        nonFinalToFinal.put(R.id.cb_preferences_orbit_enabled, CONST_ORBIT_ENABLED);
        nonFinalToFinal.put(R.id.cb_preferences_orbit_large_moons, CONST_ORBIT_LARGE_MOONS);
        nonFinalToFinal.put(R.id.cb_preferences_orbit_planets, CONST_ORBIT_PLANETS);
        nonFinalToFinal.put(R.id.cb_preferences_orbit_small_moons, CONST_ORBIT_SMALL_MOONS);
        // Radio button ids share this map with the checkboxes. The lighting listener switches only
        // on the three ambient constants, and the input listener compares only against the lazy
        // constant, so the two groups cannot trigger each other.
        nonFinalToFinal.put(R.id.rb_preferences_ambientlight_bright, CONST_AMBIENT_LIGHT_BRIGHT);
        nonFinalToFinal.put(R.id.rb_preferences_ambientlight_medium, CONST_AMBIENT_LIGHT_MEDIUM);
        nonFinalToFinal.put(R.id.rb_preferences_ambientlight_dark, CONST_AMBIENT_LIGHT_DARK);
        // The input listener compares only against CONST_INPUT_LAZY. The straight button's value
        // 34 therefore just yields false for the lazy flag, the same result an unregistered id
        // giving 0 would produce.
        nonFinalToFinal.put(R.id.rb_preferences_input_straight, CONST_INPUT_STRAIGHT);
        nonFinalToFinal.put(R.id.rb_preferences_input_lazy, CONST_INPUT_LAZY);
        
        /* initialize preference items */
        
        try {
            
            // Eight pages in display order. The array index is the pager position, so reordering
            // these entries reorders both the tab titles and the circle indicator dots.
            preferenceItems = new PreferenceItem[8];
            
            // getDeclaredMethod finds a method declared on this class, whatever its access, by
            // exact name and an empty parameter list. Renaming a prepare method without updating
            // its string makes this throw NoSuchMethodException, which the empty catch below
            // swallows, leaving that slot and every later slot null.
            preferenceItems[0] = new PreferenceItem(R.layout.dlg_preferences_input,
                    R.string.txt_prefs_input, PreferencesDialog.class.getDeclaredMethod(
                            "prepareInputPage"));
            
            // Info page: a focus checkbox with three distance-unit checkboxes beneath it, plus an
            // independent timestamp checkbox.
            preferenceItems[1] = new PreferenceItem(R.layout.dlg_preferences_info,
                    R.string.txt_prefs_info_title, PreferencesDialog.class.getDeclaredMethod(
                            "prepareInfoPage"));
            
            // Orbit page: an enabled checkbox that governs five category checkboxes.
            preferenceItems[2] = new PreferenceItem(R.layout.dlg_preferences_orbit,
                    R.string.txt_prefs_orbit, PreferencesDialog.class.getDeclaredMethod(
                            "prepareOrbitPage"));
            
            // Label page follows the same master-and-dependents pattern as the orbit page, with a
            // sun checkbox added to the categories.
            preferenceItems[3] = new PreferenceItem(R.layout.dlg_preferences_label,
                    R.string.txt_prefs_label, PreferencesDialog.class.getDeclaredMethod(
                            "prepareLabelPage"));
            
            // Visibility override page, with an enabled checkbox over six category checkboxes
            // whose ids use the alvis prefix.
            preferenceItems[4] = new PreferenceItem(R.layout.dlg_preferences_alvis,
                    R.string.txt_prefs_alvis_title, PreferencesDialog.class.getDeclaredMethod(
                            "prepareVisibilityPage"));
            
            // Lighting page combines the lighting checkbox with the three ambient radio buttons it
            // enables or disables.
            preferenceItems[5] = new PreferenceItem(R.layout.dlg_preferences_lighting,
                    R.string.txt_prefs_lighting, PreferencesDialog.class.getDeclaredMethod(
                            "prepareLightingPage"));
            
            // Effects page has no master checkbox, so none of its four checkboxes is ever disabled
            // by this code.
            preferenceItems[6] = new PreferenceItem(R.layout.dlg_preferences_effects,
                    R.string.txt_prefs_effects_title, PreferencesDialog.class.getDeclaredMethod(
                            "prepareEffectsPage"));
            
            // Device info page shows read-only figures; its only interactive widget is the memory
            // refresh button.
            preferenceItems[7] = new PreferenceItem(R.layout.dlg_preferences_device_info,
                    R.string.txt_prefs_devinfo, PreferencesDialog.class.getDeclaredMethod(
                            "prepareDeviceInfoPage"));
        }
        
        /* failed */
        
        catch(NoSuchMethodException e) {
        }
    }
    
    /**
     * loadSettingsFromSystem
     */
    
    public static void loadSettingsFromSystem(Context context) {
        
        /* get shared preferences */
        
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
        
        /* load properties */
        
        Settings.splash.help = s.getBoolean(PREF_SPLASH_HELP, Settings.splash.help);
        
        // Each read passes the current in-memory value as its default, so a key that was never
        // saved leaves the Settings field as it was. Each getter must match the type that
        // saveSettingsToSystem wrote under that key, because SharedPreferences getters throw
        // ClassCastException when the stored value has another type.
        Settings.info.focus_element = s.getBoolean(PREF_INFO_FOCUS, Settings.info.focus_element);
        // The three distance units are independent booleans, so any combination can be stored and
        // restored, including none or all three.
        Settings.info.focus_element_distance_AU = s.getBoolean(PREF_INFO_FOCUS_AU, 
                    Settings.info.focus_element_distance_AU);
        Settings.info.focus_element_distance_km = s.getBoolean(PREF_INFO_FOCUS_KM, 
                    Settings.info.focus_element_distance_km);
        Settings.info.focus_element_distance_miles = s.getBoolean(PREF_INFO_FOCUS_MILES, 
                    Settings.info.focus_element_distance_miles);
        Settings.info.timestamp = s.getBoolean(PREF_INFO_TIMESTAMP, Settings.info.timestamp);
        
        // Orbit group: one enabled flag followed by per-category flags. The category flags are
        // restored even while enabled is false, so the earlier choices reappear when the group is
        // switched back on.
        Settings.orbit.visible.enabled = s.getBoolean(PREF_ORBIT_ENABLED, 
                    Settings.orbit.visible.enabled);
        Settings.orbit.visible.planets = s.getBoolean(PREF_ORBIT_PLANETS, 
                    Settings.orbit.visible.planets);
        Settings.orbit.visible.largeMoons = s.getBoolean(PREF_ORBIT_LARGE_MOONS, 
                    Settings.orbit.visible.largeMoons);
        Settings.orbit.visible.smallMoons = s.getBoolean(PREF_ORBIT_SMALL_MOONS, 
                    Settings.orbit.visible.smallMoons);
        Settings.orbit.visible.dwarfs = s.getBoolean(PREF_ORBIT_DWARFS, 
                    Settings.orbit.visible.dwarfs);
        Settings.orbit.visible.asteroids = s.getBoolean(PREF_ORBIT_ASTEROIDS, 
                    Settings.orbit.visible.asteroids);
        
        // The override group reads the sun key into the field named star; the same pairing is used
        // by save, the checkboxes and the listener.
        Settings.alwaysVisible.override.enabled = s.getBoolean(PREF_ALVIS_ENABLED, 
                    Settings.alwaysVisible.override.enabled);
        Settings.alwaysVisible.override.star = s.getBoolean(PREF_ALVIS_SUN, 
                    Settings.alwaysVisible.override.star);
        Settings.alwaysVisible.override.planets = s.getBoolean(PREF_ALVIS_PLANETS, 
                    Settings.alwaysVisible.override.planets);
        Settings.alwaysVisible.override.largeMoons = s.getBoolean(PREF_ALVIS_LARGE_MOONS, 
                    Settings.alwaysVisible.override.largeMoons);
        Settings.alwaysVisible.override.smallMoons = s.getBoolean(PREF_ALVIS_SMALL_MOONS, 
                    Settings.alwaysVisible.override.smallMoons);
        Settings.alwaysVisible.override.dwarfs = s.getBoolean(PREF_ALVIS_DWARFS, 
                    Settings.alwaysVisible.override.dwarfs);
        Settings.alwaysVisible.override.asteroids = s.getBoolean(PREF_ALVIS_ASTEROIDS, 
                    Settings.alwaysVisible.override.asteroids);

        // Label group, restored with the same keep-if-missing rule; the sun key again feeds the
        // star field.
        Settings.label.visible.enabled = s.getBoolean(PREF_LABEL_ENABLED, 
                    Settings.label.visible.enabled);
        Settings.label.visible.star = s.getBoolean(PREF_LABEL_SUN, 
                    Settings.label.visible.star);
        Settings.label.visible.planets = s.getBoolean(PREF_LABEL_PLANETS, 
                    Settings.label.visible.planets);
        Settings.label.visible.largeMoons = s.getBoolean(PREF_LABEL_LARGE_MOONS, 
                    Settings.label.visible.largeMoons);
        Settings.label.visible.smallMoons = s.getBoolean(PREF_LABEL_SMALL_MOONS, 
                    Settings.label.visible.smallMoons);
        Settings.label.visible.dwarfs = s.getBoolean(PREF_LABEL_DWARFS, 
                    Settings.label.visible.dwarfs);
        Settings.label.visible.asteroids = s.getBoolean(PREF_LABEL_ASTEROIDS, 
                    Settings.label.visible.asteroids);
        
        // Lighting flag, which on the lighting page also decides whether the ambient radio buttons
        // can be used.
        Settings.lighting.enabled = s.getBoolean(PREF_LIGHTING_ENABLED, 
                    Settings.lighting.enabled);
        // The ambient level is read as a float exactly as it was saved. A value other than the
        // three AMBIENT_LIGHT constants is kept here and is replaced by AMBIENT_LIGHT_DARK only
        // when the lighting page is next prepared.
        Settings.lighting.ambient = s.getFloat(PREF_LIGHTING_AMBIENT, 
                    Settings.lighting.ambient);
        
        // The sun-glow key feeds lensflare.shine and the lens-flare key feeds lensflare.flares,
        // matching the effects checkboxes and the listener cases.
        Settings.lensflare.shine.enabled = s.getBoolean(PREF_EFFECTS_SUN_GLOW, 
                    Settings.lensflare.shine.enabled);
        Settings.lensflare.flares.enabled = s.getBoolean(PREF_EFFECTS_LENS_FLARES, 
                    Settings.lensflare.flares.enabled);
        Settings.halo.enabled = s.getBoolean(PREF_EFFECTS_HALO, 
                    Settings.halo.enabled);
        Settings.background.enabled = s.getBoolean(PREF_EFFECTS_BACKGROUND, 
                    Settings.background.enabled);
        
        // Input mode is a single boolean: true checks the lazy radio button and false the straight
        // one when the input page is prepared.
        Settings.input.lazy.enabled = s.getBoolean(PREF_INPUT_LAZY, 
                    Settings.input.lazy.enabled);
        
        // Version and notification codes are plain ints restored with the same keep-if-missing
        // rule. Nothing in this dialog changes them.
        Settings.versionCode = s.getInt(PREF_VERSION_CODE, Settings.versionCode);
        Settings.notificationCode = s.getInt(PREF_NOTIFICATION_CODE, Settings.notificationCode);
        
        // The rating counter is stored as an int under PREF_RATING and read with the current count
        // as its default.
        Settings.rating.count = s.getInt(PREF_RATING, Settings.rating.count);
    }

    /**
     * saveSettingsToSystem
     */
    
    public static void saveSettingsToSystem(Context context) {
        
        /* get shared preferences */
        
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
        
        // One editor collects every key, and the single commit at the end writes them together.
        // Each put must keep the key and type that loadSettingsFromSystem reads. A changed key is
        // loaded as missing and keeps the in-memory default, while a changed type makes the next
        // load throw.
        SharedPreferences.Editor editor = s.edit();
        
        /* save properties */
        
        editor.putBoolean(PREF_SPLASH_HELP, Settings.splash.help);
        
        // Info flags are written as booleans under the same keys the load uses.
        editor.putBoolean(PREF_INFO_FOCUS, Settings.info.focus_element);
        editor.putBoolean(PREF_INFO_FOCUS_AU, Settings.info.focus_element_distance_AU);
        editor.putBoolean(PREF_INFO_FOCUS_KM, Settings.info.focus_element_distance_km);
        editor.putBoolean(PREF_INFO_FOCUS_MILES, Settings.info.focus_element_distance_miles);
        editor.putBoolean(PREF_INFO_TIMESTAMP, Settings.info.timestamp);
        
        // Category flags are written regardless of their group's enabled flag, so disabling a
        // group keeps the choices beneath it across restarts.
        editor.putBoolean(PREF_ORBIT_ENABLED, Settings.orbit.visible.enabled);
        editor.putBoolean(PREF_ORBIT_PLANETS, Settings.orbit.visible.planets);
        editor.putBoolean(PREF_ORBIT_LARGE_MOONS, Settings.orbit.visible.largeMoons);
        editor.putBoolean(PREF_ORBIT_SMALL_MOONS, Settings.orbit.visible.smallMoons);
        editor.putBoolean(PREF_ORBIT_DWARFS, Settings.orbit.visible.dwarfs);
        editor.putBoolean(PREF_ORBIT_ASTEROIDS, Settings.orbit.visible.asteroids);
        
        // Override group; the star field is stored under the sun key.
        editor.putBoolean(PREF_ALVIS_ENABLED, Settings.alwaysVisible.override.enabled);
        editor.putBoolean(PREF_ALVIS_SUN, Settings.alwaysVisible.override.star);
        editor.putBoolean(PREF_ALVIS_PLANETS, Settings.alwaysVisible.override.planets);
        editor.putBoolean(PREF_ALVIS_LARGE_MOONS, Settings.alwaysVisible.override.largeMoons);
        editor.putBoolean(PREF_ALVIS_SMALL_MOONS, Settings.alwaysVisible.override.smallMoons);
        editor.putBoolean(PREF_ALVIS_DWARFS, Settings.alwaysVisible.override.dwarfs);
        editor.putBoolean(PREF_ALVIS_ASTEROIDS, Settings.alwaysVisible.override.asteroids);
        
        // Label group, mirroring the load order and keys exactly.
        editor.putBoolean(PREF_LABEL_ENABLED, Settings.label.visible.enabled);
        editor.putBoolean(PREF_LABEL_SUN, Settings.label.visible.star);
        editor.putBoolean(PREF_LABEL_PLANETS, Settings.label.visible.planets);
        editor.putBoolean(PREF_LABEL_LARGE_MOONS, Settings.label.visible.largeMoons);
        editor.putBoolean(PREF_LABEL_SMALL_MOONS, Settings.label.visible.smallMoons);
        editor.putBoolean(PREF_LABEL_DWARFS, Settings.label.visible.dwarfs);
        editor.putBoolean(PREF_LABEL_ASTEROIDS, Settings.label.visible.asteroids);
        
        editor.putBoolean(PREF_LIGHTING_ENABLED, Settings.lighting.enabled);
        // Ambient is stored as a float, so it comes back bit-identical through getFloat. This
        // keeps the exact equality checks in setLightingRadiobuttons able to match bright and
        // medium.
        editor.putFloat(PREF_LIGHTING_AMBIENT, Settings.lighting.ambient);
        
        // Effects flags, with the same shine and flares pairing as the load.
        editor.putBoolean(PREF_EFFECTS_SUN_GLOW, Settings.lensflare.shine.enabled);
        editor.putBoolean(PREF_EFFECTS_LENS_FLARES, Settings.lensflare.flares.enabled);
        editor.putBoolean(PREF_EFFECTS_HALO, Settings.halo.enabled);
        editor.putBoolean(PREF_EFFECTS_BACKGROUND, Settings.background.enabled);
        
        /* input sensitivity is always stored with a fixed value */
        
        editor.putInt(PREF_INPUT_SENSITIVITY, Settings.input.sensitivity.value);
        // The lazy flag is the only input value the input radio buttons change.
        editor.putBoolean(PREF_INPUT_LAZY, Settings.input.lazy.enabled);
        
        // Version and notification codes are written back exactly as Settings holds them at
        // dismiss time.
        editor.putInt(PREF_VERSION_CODE, Settings.versionCode);
        editor.putInt(PREF_NOTIFICATION_CODE, Settings.notificationCode);
        
        // The rating count is likewise carried through unchanged by this dialog.
        editor.putInt(PREF_RATING, Settings.rating.count);
        
        /* commit update */
        
        editor.commit();
    }
    
    /**
     * PreferencesDialog
     */
    
    private static PreferencesDialog instance;
    
    /**
     * The theme resource is passed straight to Dialog. The owner activity must also be set on the
     * dialog before the device-info page is built, because setOpenGLInfo reaches the activity
     * manager through it.
     */
    public PreferencesDialog(Context ctx, int theme) {
        // No views exist yet at this point; the window and content are set up in onCreate.
        super(ctx, theme);
    }

    /**
     * onCreate
     */
    
    protected void onCreate(Bundle icicle) {
        
        /* call super */
        
        super.onCreate(icicle);
        
        /* set fullscreen */
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        /* enable title icon */
        
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        
        /* set content view */
        
        setContentView(R.layout.dlg_preferences);
        
        /* set title icon */
        
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.ic_menu_preferences);
        
        /* set title */
        
        setTitle(getContext().getText(R.string.dlg_preferences));
        
        /* initialize title texts */
        
        initializeTitleTexts();
        
        /* initialize view pager */

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_preferences);
        // onCreate depends on its order. requestWindowFeature must come before setContentView,
        // because the platform throws if a feature is requested after content is added, and
        // setFeatureDrawableResource follows once the content exists. initializeTitleTexts runs
        // before the adapter is attached, so the pager and indicators never see null titles. The
        // static instance is assigned last, and page setup methods are invoked on it.
        viewPager.setAdapter(new PreferencePageAdapter());
        
        /* initialize view pager indicators */
        
        CirclePageIndicator circlePageIndicator = 
            (CirclePageIndicator)findViewById(R.id.vpic_preferences);
        // Both indicators are bound to the same pager, so the tabs and the dots show the same
        // position.
        circlePageIndicator.setViewPager(viewPager);
        // The tab indicator is looked up as a concrete TabPageIndicator because the next calls use
        // its setViewPager and setOnPageChangeListener.
        TabPageIndicator tabPageIndicator = 
            (TabPageIndicator)findViewById(R.id.vpi_preferences);
        tabPageIndicator.setViewPager(viewPager);
        
        // The circle indicator is registered as the tab indicator's page-change listener rather
        // than being left as its own pager listener, so page changes seen by the tab indicator are
        // passed on to it.
        tabPageIndicator.setOnPageChangeListener(circlePageIndicator);
        
        /* install dismiss listener */
        
        setOnDismissListener(this);
        
        /* set instance */
        
        instance = this;
    }
    
    /**
     * initializeTitleTexts
     */
    
    private void initializeTitleTexts() {

        /* process items */
        
        for(PreferenceItem item : preferenceItems) {
            // Resolves each title through the dialog's Context every time a dialog is created, so
            // a changed locale is picked up by the next dialog. titleText lives in the static
            // items, so the most recently created dialog's strings are what every adapter returns.
            item.titleText = getContext().getString(item.titleId);
        }
    }
    
    /** 
     * onDismiss 
     */
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        
        /* save settings to system */
        
        saveSettingsToSystem(getContext());
    }
    
    /**
     * Prepare user interface views of all pages.
     */
    
    protected void prepareInputPage() {
        
        /* update radiobuttons state */
        
        setInputRadiobuttons();
        
        /* install radiobutton listeners */
        
        installInputRadiobuttonsListener();
    }
    
    /**
     * Like every prepare method, this runs whenever the pager inflates its page, so the widgets
     * reflect the current Settings even after the page was destroyed and rebuilt. The
     * distance-unit boxes are enabled only while the focus box is checked; the timestamp box is
     * not part of that group.
     */
    protected void prepareInfoPage() {
        
        /* update checkbox state */
        
        setInfoCheckboxes();
        
        /* update enabled states */
        
        setInfoCheckboxStates(Settings.info.focus_element);
        
        /* install checkbox listeners */
        
        installInfoCheckboxListeners();
    }
       
    /**
     * The orbit enabled flag greys out the five category checkboxes when false, while their
     * checked states still show the stored choices.
     */
    protected void prepareOrbitPage() {
        
        /* update checkbox state */
        
        setOrbitCheckboxes();
        
        /* update enabled states */
        
        setOrbitCheckboxStates(Settings.orbit.visible.enabled);
        
        /* install checkbox listeners */
        
        installOrbitCheckboxListeners();
    }
    
    /**
     * Same pattern for labels: six dependent checkboxes, including the sun, follow the label
     * enabled flag.
     */
    protected void prepareLabelPage() {
        
        /* update checkbox state */
        
        setLabelCheckboxes();
        
        /* update enabled states */
        
        setLabelCheckboxStates(Settings.label.visible.enabled);
        
        /* install checkbox listeners */
        
        installLabelCheckboxListeners();
    }
    
    /**
     * Same pattern for the override group: the six category checkboxes are enabled only while the
     * override enabled flag is set.
     */
    protected void prepareVisibilityPage() {
    
        /* update checkbox state */
        
        setVisibilityCheckboxes();
        
        /* update enabled states */
        
        setVisibilityCheckboxStates(Settings.alwaysVisible.override.enabled);
        
        /* install checkbox listeners */
        
        installVisibilityCheckboxListeners();
    }        
    
    /**
     * setLightingRadiobuttons can rewrite Settings.lighting.ambient to the dark level, so
     * preparing this page may change a stored setting without any click. The radio buttons are
     * usable only while lighting is enabled.
     */
    protected void prepareLightingPage() {
        
        /* update checkbox state */
        
        setLightingCheckboxes();
        
        /* update radiobutton state */
        
        setLightingRadiobuttons();
        
        /* update enabled states */
        
        setLightingRadiobuttonStates(Settings.lighting.enabled);
        
        /* install checkbox listeners */
        
        installLightingCheckboxListeners();
        
        /* install radiobutton listeners */
        
        installLightingRadiobuttonsListener();
    }
    
    /**
     * With no master checkbox on this page, setup has no enabled-state step and consists only of
     * copying values and installing listeners.
     */
    protected void prepareEffectsPage() {
        
        /* update checkbox state */
        
        setEffectsCheckboxes();
        
        /* install checkbox listeners */
        
        installEffectsCheckboxListeners();
    }
    
    /**
     * prepareDeviceInfoPage
     */
    
    protected void prepareDeviceInfoPage() {
        
        /* set opengl es version */
        
        setOpenGLInfo();
        
        /* set memory info */
        
        setMemoryInfo();
        
        /* install refresh button listener */
        
        installRefreshButtonListeners();
    }
    
    /**
     * setOpenGLInfo
     */
    
    private void setOpenGLInfo() {
        
        /* get owner activity */
        
        Activity activity = getOwnerActivity();
        
        /* get opengl version */
        
        TextView version = (TextView) findViewById(R.id.tf_preferences_devinfo_version);
        
        // getOwnerActivity is null unless an owner activity was set on the dialog. In that case
        // this line throws, instantiateItem's catch discards the exception, and the remaining
        // device-info fields keep their layout defaults.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion packs the OpenGL ES version into one int, with the major number in the
        // upper 16 bits.
        ConfigurationInfo ci = am.getDeviceConfigurationInfo();
        
        // Split into three parts: the upper 16 bits as the major number and the lower 16 bits as
        // two 8-bit fields. For 0x00020000 this gives 2, 0 and 0, shown as "2.0.0"; for 0x00030001
        // it gives 3, 0 and 1, shown as "3.0.1".
        String major = "" + ((ci.reqGlEsVersion & 0xffff0000) >> 16); 
        String minor1 = "" + ((ci.reqGlEsVersion & 0x0000ff00) >> 8); 
        String minor2 = "" + (ci.reqGlEsVersion & 0x000000ff);
        
        // The char '.' is appended as text rather than added numerically, because the left operand
        // of each + is already a String.
        version.setText(major + '.' + minor1 + '.' + minor2);
        
        /* get etc1 support */
        
        setText(R.id.tf_preferences_devinfo_etc1, 
                ETC1Util.supportsETC1 ? 
                        R.string.txt_prefs_devinfo_supported : R.string.txt_prefs_devinfo_not_supported);
        
        /* get vbo support */
        
        setText(R.id.tf_preferences_devinfo_vbo, 
                    Mesh.globalVboSupport ? 
                        R.string.txt_prefs_devinfo_supported : R.string.txt_prefs_devinfo_not_supported);
    }

    /**
     * setMemoryInfo
     */
    
    private void setMemoryInfo() {

        /* setup native memory*/
        
        setTextMemoryInfo(
                R.id.tf_preferences_devinfo_mem_native_available, 
                    Debug.getNativeHeapSize());
                        
        // Reads all six sizes fresh on each call, which is why the refresh button simply calls
        // this method again. The native figures come from android.os.Debug's native heap size,
        // allocated and free counts.
        setTextMemoryInfo(
                R.id.tf_preferences_devinfo_mem_native_allocated,
                    Debug.getNativeHeapAllocatedSize());
        
        // Native free size, formatted in the same MB form as the other figures.
        setTextMemoryInfo(
                R.id.tf_preferences_devinfo_mem_native_free, 
                    Debug.getNativeHeapFreeSize());
        
        /* setup runtime memory*/
        
        setTextMemoryInfo(
                R.id.tf_preferences_devinfo_mem_runtime_available,
                    Runtime.getRuntime().maxMemory());
        
        // Runtime figures follow the Java heap: maxMemory, shown as available, is the limit the
        // heap may grow to; totalMemory, shown as allocated, is what is currently reserved; and
        // freeMemory is the unused part of that reservation.
        setTextMemoryInfo(
                R.id.tf_preferences_devinfo_mem_runtime_allocated,
                    Runtime.getRuntime().totalMemory());
        
        // Free runtime memory belongs to totalMemory's reservation, not maxMemory's, so allocated
        // minus free gives the heap actually in use.
        setTextMemoryInfo(
                R.id.tf_preferences_devinfo_mem_runtime_free,
                    Runtime.getRuntime().freeMemory());        
    }
    
    /*
     * View updates
     */
    
    /**
     * setInputRadiobuttons
     */
    
    private void setInputRadiobuttons() {

        /* setup radiobuttons */
        
        if(Settings.input.lazy.enabled) {
            // Only the button for the stored mode is set to checked; this method does not clear
            // the other button itself.
            setButtonChecked(R.id.rb_preferences_input_lazy, true);
        }
        else {
            // Straight mode is shown whenever the lazy flag is false, which includes the case
            // where it was never stored.
            setButtonChecked(R.id.rb_preferences_input_straight, true);
        }
    }
    
    /**
     * setInfoCheckboxes
     */
    
    private void setInfoCheckboxes() {
      
        /* setup checkboxes */
        
        setButtonChecked(R.id.cb_preferences_info_focus, Settings.info.focus_element);
        // Checked states mirror Settings whether or not the focus box currently enables these
        // widgets; enabling is applied separately by setInfoCheckboxStates.
        setButtonChecked(R.id.cb_preferences_info_focus_au, Settings.info.focus_element_distance_AU);
        setButtonChecked(R.id.cb_preferences_info_focus_km, Settings.info.focus_element_distance_km);
        setButtonChecked(R.id.cb_preferences_info_focus_miles, Settings.info.focus_element_distance_miles);
        setButtonChecked(R.id.cb_preferences_info_timestamp, Settings.info.timestamp);
    }
    
    /**
     * setOrbitCheckboxes
     */
    
    private void setOrbitCheckboxes() {

        /* setup checkboxes */
        
        setButtonChecked(R.id.cb_preferences_orbit_enabled, Settings.orbit.visible.enabled);
        // Category boxes show their stored values even while the orbit enabled box is unchecked.
        setButtonChecked(R.id.cb_preferences_orbit_planets, Settings.orbit.visible.planets);
        setButtonChecked(R.id.cb_preferences_orbit_large_moons, Settings.orbit.visible.largeMoons);
        setButtonChecked(R.id.cb_preferences_orbit_small_moons, Settings.orbit.visible.smallMoons);
        setButtonChecked(R.id.cb_preferences_orbit_dwarfs, Settings.orbit.visible.dwarfs);
        setButtonChecked(R.id.cb_preferences_orbit_asteroids, Settings.orbit.visible.asteroids);
    }

    /**
     * setLabelCheckboxes
     */
    
    private void setLabelCheckboxes() {
        
        /* setup checkboxes */
        
        setButtonChecked(R.id.cb_preferences_label_enabled, Settings.label.visible.enabled);
        // The sun checkbox displays the star field, matching the sun key used in storage.
        setButtonChecked(R.id.cb_preferences_label_sun, Settings.label.visible.star);
        setButtonChecked(R.id.cb_preferences_label_planets, Settings.label.visible.planets);
        setButtonChecked(R.id.cb_preferences_label_large_moons, Settings.label.visible.largeMoons);
        setButtonChecked(R.id.cb_preferences_label_small_moons, Settings.label.visible.smallMoons);
        setButtonChecked(R.id.cb_preferences_label_dwarfs, Settings.label.visible.dwarfs);
        setButtonChecked(R.id.cb_preferences_label_asteroids, Settings.label.visible.asteroids);
    }
    
    /**
     * setVisibilityCheckboxes
     */
    
    private void setVisibilityCheckboxes() {

        /* setup checkboxes */
        
        setButtonChecked(R.id.cb_preferences_alvis_enabled, Settings.alwaysVisible.override.enabled);
        // Override sun checkbox, again backed by the star field.
        setButtonChecked(R.id.cb_preferences_alvis_sun, Settings.alwaysVisible.override.star);
        setButtonChecked(R.id.cb_preferences_alvis_planets, Settings.alwaysVisible.override.planets);
        setButtonChecked(R.id.cb_preferences_alvis_large_moons, Settings.alwaysVisible.override.largeMoons);
        setButtonChecked(R.id.cb_preferences_alvis_small_moons, Settings.alwaysVisible.override.smallMoons);
        setButtonChecked(R.id.cb_preferences_alvis_dwarfs, Settings.alwaysVisible.override.dwarfs);
        setButtonChecked(R.id.cb_preferences_alvis_asteroids, Settings.alwaysVisible.override.asteroids);
    }

    /**
     * setLightingCheckboxes
     */
    
    private void setLightingCheckboxes() {
        
        /* setup checkboxes */
        
        setButtonChecked(R.id.cb_preferences_lighting_enabled, Settings.lighting.enabled);
    }
    
    /**
     * setLightingRadiobuttons
     */
    
    private void setLightingRadiobuttons() {
        
        /* setup radiobuttons */
        
        if(AMBIENT_LIGHT_BRIGHT == Settings.lighting.ambient) {
            // Exact float equality is enough because the lighting listener stores these same
            // constants. Any other value, for example 0.3f restored from storage, matches neither
            // branch and falls through to dark.
            setButtonChecked(R.id.rb_preferences_ambientlight_bright, true);
        }
        else if(AMBIENT_LIGHT_MEDIUM == Settings.lighting.ambient) {
            // Medium is tested only after bright, and both are exact comparisons against the
            // public constants.
            setButtonChecked(R.id.rb_preferences_ambientlight_medium, true);
        }
        else {
            // Dark doubles as the fallback for any unmatched ambient value.
            setButtonChecked(R.id.rb_preferences_ambientlight_dark, true);
            // Normalises an unmatched value so Settings agrees with the checked button. For a
            // stored 0.3f, the setting becomes 0.1f here and is saved as 0.1f on dismiss.
            Settings.lighting.ambient = AMBIENT_LIGHT_DARK;
        }
    }    
    
    /**
     * setEffectsCheckboxes
     */
    
    private void setEffectsCheckboxes() {

        /* setup checkboxes */
        
        setButtonChecked(R.id.cb_preferences_effects_sun_glowing, Settings.lensflare.shine.enabled);
        // Sun glowing shows lensflare.shine and lens flares shows lensflare.flares, the same
        // pairing used by load, save and the listener.
        setButtonChecked(R.id.cb_preferences_effects_lens_flares, Settings.lensflare.flares.enabled);
        setButtonChecked(R.id.cb_preferences_effects_halo, Settings.halo.enabled);
        setButtonChecked(R.id.cb_preferences_effects_background, Settings.background.enabled);
    }
    
    /**
     * 
     * @param state
     */
    
    private void setInfoCheckboxStates(boolean state) {
        
        /* setup enabled state */
        
        setViewState(R.id.cb_preferences_info_focus_au, state);
        // Only the three unit boxes follow the focus box; no code here disables the timestamp
        // checkbox.
        setViewState(R.id.cb_preferences_info_focus_km, state);
        setViewState(R.id.cb_preferences_info_focus_miles, state);
    }   
    
    /**
     * 
     * @param state
     */
    
    private void setOrbitCheckboxStates(boolean state) {
        
        /* setup enabled state */
        
        setViewState(R.id.cb_preferences_orbit_planets, state);
        // Disabling only greys out the dependents; their checked states and Settings values are
        // left untouched, so re-enabling restores them as they were.
        setViewState(R.id.cb_preferences_orbit_large_moons, state);
        setViewState(R.id.cb_preferences_orbit_small_moons, state);
        setViewState(R.id.cb_preferences_orbit_dwarfs, state);
        setViewState(R.id.cb_preferences_orbit_asteroids, state);
    }  
    
    /**
     * 
     * @param state
     */
    
    private void setLabelCheckboxStates(boolean state) {
        
        /* setup enabled state */
        
        setViewState(R.id.cb_preferences_label_sun, state);
        // Label dependents include the sun, six in total; the label enabled box itself is not in
        // the list, so it stays usable.
        setViewState(R.id.cb_preferences_label_planets, state);
        setViewState(R.id.cb_preferences_label_large_moons, state);
        setViewState(R.id.cb_preferences_label_small_moons, state);
        setViewState(R.id.cb_preferences_label_dwarfs, state);
        setViewState(R.id.cb_preferences_label_asteroids, state);
    }  
    
    /**
     * 
     * @param state
     */
    
    private void setVisibilityCheckboxStates(boolean state) {
        
        /* setup enabled state */
        
        setViewState(R.id.cb_preferences_alvis_sun, state);
        // The override enabled checkbox is not listed, so it can always be toggled to re-enable
        // these six.
        setViewState(R.id.cb_preferences_alvis_planets, state);
        setViewState(R.id.cb_preferences_alvis_large_moons, state);
        setViewState(R.id.cb_preferences_alvis_small_moons, state);
        setViewState(R.id.cb_preferences_alvis_dwarfs, state);
        setViewState(R.id.cb_preferences_alvis_asteroids, state);
    }
    
    /**
     * 
     * @param state
     */
    
    private void setLightingRadiobuttonStates(boolean state) {
        
        /* setup enabled state */
        
        setViewState(R.id.rb_preferences_ambientlight_bright, state);
        // All three ambient buttons follow the lighting flag, and the stored ambient level is kept
        // while they are disabled.
        setViewState(R.id.rb_preferences_ambientlight_medium, state);
        setViewState(R.id.rb_preferences_ambientlight_dark, state);
    }    
    
    /*
     * Install listeners
     */
       
    /**
     * installInfoCheckboxListeners
     */
    
    private void installInfoCheckboxListeners() {
        
        /* get click listener */
        
        View.OnClickListener l = getCheckboxClickListener();
        
        /* install listeners */
        
        installClickListener(R.id.cb_preferences_info_focus, l);
        // One listener instance serves every checkbox on the page and tells them apart by view id
        // through nonFinalToFinal, so every id installed here must also be registered in that map.
        installClickListener(R.id.cb_preferences_info_focus_au, l);
        installClickListener(R.id.cb_preferences_info_focus_km, l);
        installClickListener(R.id.cb_preferences_info_focus_miles, l);
        installClickListener(R.id.cb_preferences_info_timestamp, l);
    }
    
    /**
     * installOrbitCheckboxListeners
     */
    
    private void installOrbitCheckboxListeners() {
        
        /* get click listener */
        
        View.OnClickListener l = getCheckboxClickListener();
        
        /* install listeners */
        
        installClickListener(R.id.cb_preferences_orbit_enabled, l);
        // The orbit enabled box gets the same listener; its switch case also updates the
        // dependents' enabled states.
        installClickListener(R.id.cb_preferences_orbit_planets, l);
        installClickListener(R.id.cb_preferences_orbit_large_moons, l);
        installClickListener(R.id.cb_preferences_orbit_small_moons, l);
        installClickListener(R.id.cb_preferences_orbit_dwarfs, l);
        installClickListener(R.id.cb_preferences_orbit_asteroids, l);
    }
    
    /**
     * installVisibilityCheckboxListeners
     */
    
    private void installVisibilityCheckboxListeners() {
        
        /* get click listener */
        
        View.OnClickListener l = getCheckboxClickListener();
        
        /* install listeners */
        
        installClickListener(R.id.cb_preferences_alvis_enabled, l);
        // Override checkboxes share the same listener, with the enabled box acting as their
        // master.
        installClickListener(R.id.cb_preferences_alvis_sun, l);
        installClickListener(R.id.cb_preferences_alvis_planets, l);
        installClickListener(R.id.cb_preferences_alvis_large_moons, l);
        installClickListener(R.id.cb_preferences_alvis_small_moons, l);
        installClickListener(R.id.cb_preferences_alvis_dwarfs, l);
        installClickListener(R.id.cb_preferences_alvis_asteroids, l);
    }
    
    /**
     * installLabelCheckboxListeners
     */
    
    private void installLabelCheckboxListeners() {
        
        /* get click listener */
        
        View.OnClickListener l = getCheckboxClickListener();
        
        /* install listeners */
        
        installClickListener(R.id.cb_preferences_label_enabled, l);
        // Label checkboxes, handled by the same shared switch.
        installClickListener(R.id.cb_preferences_label_sun, l);
        installClickListener(R.id.cb_preferences_label_planets, l);
        installClickListener(R.id.cb_preferences_label_large_moons, l);
        installClickListener(R.id.cb_preferences_label_small_moons, l);
        installClickListener(R.id.cb_preferences_label_dwarfs, l);
        installClickListener(R.id.cb_preferences_label_asteroids, l);
    }
    
    /**
     * installLightingCheckboxListeners
     */
    
    private void installLightingCheckboxListeners() {
        
        /* get click listener */
        
        View.OnClickListener l = getCheckboxClickListener();
        
        /* install listeners */
        
        installClickListener(R.id.cb_preferences_lighting_enabled, l);
    }
    
    /**
     * installLightingRadiobuttonsListener
     */
    
    private void installLightingRadiobuttonsListener() {
        
        /* get click listener */
        
        View.OnClickListener l = getLightingRadiobuttonListener();
        
        /* install listeners */
        
        installClickListener(R.id.rb_preferences_ambientlight_bright, l);
        // Click listeners are used instead of checked-change listeners, so only user taps update
        // Settings. The setButtonChecked calls made while preparing the page do not trigger them.
        installClickListener(R.id.rb_preferences_ambientlight_medium, l);
        installClickListener(R.id.rb_preferences_ambientlight_dark, l);
    }

    /**
     * installInputRadiobuttonsListener
     */
    
    private void installInputRadiobuttonsListener() {
        
        /* get click listener */
        
        View.OnClickListener l = getInputModeRadiobuttonListener();
        
        /* install listeners */
        
        installClickListener(R.id.rb_preferences_input_straight, l);
        // Both input buttons share one listener, which derives the lazy flag from whichever button
        // was tapped.
        installClickListener(R.id.rb_preferences_input_lazy, l);
    }
    
    /**
     * installEffectsCheckboxListeners
     */
    
    private void installEffectsCheckboxListeners() {

        /* get click listener */
        
        View.OnClickListener l = getCheckboxClickListener();
        
        /* install listeners */
        
        installClickListener(R.id.cb_preferences_effects_sun_glowing, l);
        // Effects checkboxes go through the shared checkbox listener with no dependent-state
        // handling.
        installClickListener(R.id.cb_preferences_effects_lens_flares, l);
        installClickListener(R.id.cb_preferences_effects_halo, l);
        installClickListener(R.id.cb_preferences_effects_background, l);
    }
    
    /**
     * installRefreshButtonListeners
     */
    
    private void installRefreshButtonListeners() {
        
        /* get click listener */
        
        View.OnClickListener l = getRefreshButtonListener();
        
        /* install listeners */
        
        installClickListener(R.id.pb_pref_mem_devinfo_refresh, l);
    }
    
    /*
     * Install listener sub methods
     */
    
    /**
     * getCheckboxClickListener
     */
    
    private View.OnClickListener getCheckboxClickListener() {

        /* create listener */
        
        View.OnClickListener l = new View.OnClickListener() {

            /**
             * onClick
             */
            
            @Override
            public void onClick(View v) {
                
                /* get check value */
                
                boolean checked = ((CheckBox)v).isChecked();
                
                /* process value */
                
                switch(nonFinalToFinal.get(v.getId())) {
                
                    // By the time this listener runs, a tapped CheckBox has already toggled, so
                    // checked holds the new value. Every view this listener is installed on must
                    // be a CheckBox, or the cast throws ClassCastException.
                    case CONST_ALVIS_ASTEROIDS:
                        Settings.alwaysVisible.override.asteroids = checked;
                        break;
                        
                    case CONST_ALVIS_DWARFS:
                        Settings.alwaysVisible.override.dwarfs = checked;
                        break;
                        
                    // Master cases also enable or disable their dependents right away, so the page
                    // reflects the change without being rebuilt.
                    case CONST_ALVIS_ENABLED:
                        Settings.alwaysVisible.override.enabled = checked;
                        setVisibilityCheckboxStates(checked);
                        break;
                        
                    case CONST_ALVIS_LARGE_MOONS:
                        Settings.alwaysVisible.override.largeMoons = checked;
                        break;
                        
                    case CONST_ALVIS_PLANETS:
                        Settings.alwaysVisible.override.planets = checked;
                        break;
                        
                    case CONST_ALVIS_SMALL_MOONS:
                        Settings.alwaysVisible.override.smallMoons = checked;
                        break;
                        
                    case CONST_ALVIS_SUN:
                        Settings.alwaysVisible.override.star = checked;
                        break;
                        
                    // Effects cases only store the flag, because they have no dependent widgets.
                    case CONST_EFFECTS_BACKGROUND:
                        Settings.background.enabled = checked;
                        break;
                        
                    case CONST_EFFECTS_HALO:
                        Settings.halo.enabled = checked;
                        break;
                        
                    case CONST_EFFECTS_LENS_FLARES:
                        Settings.lensflare.flares.enabled = checked;
                        break;
                        
                    case CONST_EFFECTS_SUN_GLOWING:
                        Settings.lensflare.shine.enabled = checked;
                        break;

                    // Unchecking focus greys out the three unit boxes but keeps their stored
                    // values.
                    case CONST_INFO_FOCUS:
                        Settings.info.focus_element = checked;
                        setInfoCheckboxStates(checked);
                        break;
                        
                    case CONST_INFO_FOCUS_AU:
                        Settings.info.focus_element_distance_AU = checked;
                        break;
                        
                    case CONST_INFO_FOCUS_KM:
                        Settings.info.focus_element_distance_km = checked;
                        break;
                        
                    case CONST_INFO_FOCUS_MILES:
                        Settings.info.focus_element_distance_miles = checked;
                        break;
                        
                    case CONST_INFO_TIMESTAMP:
                        Settings.info.timestamp = checked;
                        break;
                     
                    case CONST_LABEL_ASTEROIDS:
                        Settings.label.visible.asteroids = checked;
                        break;
                        
                    case CONST_LABEL_DWARFS:
                        Settings.label.visible.dwarfs = checked;
                        break;
                        
                    // The label master updates its six dependents, sun included.
                    case CONST_LABEL_ENABLED:
                        Settings.label.visible.enabled = checked;
                        setLabelCheckboxStates(checked);
                        break;
                        
                    case CONST_LABEL_LARGE_MOONS:
                        Settings.label.visible.largeMoons = checked;
                        break;
                        
                    case CONST_LABEL_PLANETS:
                        Settings.label.visible.planets = checked;
                        break;
                        
                    case CONST_LABEL_SMALL_MOONS:
                        Settings.label.visible.smallMoons = checked;
                        break;
                        
                    case CONST_LABEL_SUN:
                        Settings.label.visible.star = checked;
                        break;
                        
                    // The lighting master controls the ambient radio buttons rather than
                    // checkboxes.
                    case CONST_LIGHTING_ENABLED:
                        Settings.lighting.enabled = checked;
                        setLightingRadiobuttonStates(checked);
                        break;
                        
                    case CONST_ORBIT_ASTEROIDS:
                        Settings.orbit.visible.asteroids = checked;
                        break;
                        
                    case CONST_ORBIT_DWARFS:
                        Settings.orbit.visible.dwarfs = checked;
                        break;
                        
                    // The orbit master updates its five category boxes.
                    case CONST_ORBIT_ENABLED:
                        Settings.orbit.visible.enabled = checked;
                        setOrbitCheckboxStates(checked);
                        break;
                        
                    case CONST_ORBIT_LARGE_MOONS:
                        Settings.orbit.visible.largeMoons = checked;
                        break;
                        
                    case CONST_ORBIT_PLANETS:
                        Settings.orbit.visible.planets = checked;
                        break;
                        
                    // The last case needs no break because it ends the switch. An id that maps to
                    // a radio-button constant, or to 0, matches no case and is ignored.
                    case CONST_ORBIT_SMALL_MOONS:
                        Settings.orbit.visible.smallMoons = checked;                   
                }
            }
        };
        
        /* return listener */
        
        return l;
    }
    
    /**
     * getLightingRadiobuttonListener
     */
    
    private View.OnClickListener getLightingRadiobuttonListener() {

        /* create listener */
        
        View.OnClickListener l = new View.OnClickListener() {

            /**
             * onClick
             */
            
            @Override
            public void onClick(View v) {
                
                /* process value */
                
                switch(nonFinalToFinal.get(v.getId())) {
                
                    // Each button writes its exact constant, the same value
                    // setLightingRadiobuttons compares later, so the selection survives storage
                    // and page rebuilding. An id that maps to 0 leaves ambient unchanged.
                    case CONST_AMBIENT_LIGHT_BRIGHT:
                        Settings.lighting.ambient = AMBIENT_LIGHT_BRIGHT;
                        break;
                   
                    // Medium stores 0.5f exactly.
                    case CONST_AMBIENT_LIGHT_MEDIUM:
                        Settings.lighting.ambient = AMBIENT_LIGHT_MEDIUM;
                        break;
                        
                    // Dark stores 0.1f, the same value the restore fallback uses.
                    case CONST_AMBIENT_LIGHT_DARK:
                        Settings.lighting.ambient = AMBIENT_LIGHT_DARK;
                        break;
                }
            }
        };
        
        /* return listener */
        
        return l;
    }    
    
    /**
     * getInputModeRadiobuttonListener
     */
    
    private View.OnClickListener getInputModeRadiobuttonListener() {

        /* create listener */
        
        View.OnClickListener l = new View.OnClickListener() {

            /**
             * onClick
             */
            
            @Override
            public void onClick(View v) {
                
                /* lazy input only for the lazy radiobutton */
                
                Settings.input.lazy.enabled = nonFinalToFinal.get(v.getId()) == CONST_INPUT_LAZY;
            }
        };
        
        /* return listener */
        
        return l;
    }
    
    /**
     * getRefreshButtonListener
     */
    
    private View.OnClickListener getRefreshButtonListener() {

        /* create listener */
        
        View.OnClickListener l = new View.OnClickListener() {

            /**
             * onClick
             */
            
            @Override
            public void onClick(View v) {
             
                /* setup memory info */
                
                setMemoryInfo();
            }
         };
         
         /* return listener */
         
         return l;
    }    
    
    /*
     * View update feedback, helpers ...
     */
    
    /**
     * installClickListener
     * @param id
     * @param listener
     */
    
    private void installClickListener(int id, View.OnClickListener listener) {
        
        /* lookup view */
        
        View view = findViewById(id);
        
        /* install listener */
        
        view.setOnClickListener(listener);
    }

    /**
     * setText
     * @param id
     * @param textId
     */
    
    private void setText(int id, int textId) {
        
        /* lookup view */
        
        TextView view = (TextView)findViewById(id);
        
        /* update value */
        
        view.setText(textId);
    }
    
    /**
     * setTextMemoryInfo
     * @param id
     * @param bytes
     */
    
    private void setTextMemoryInfo(int id, long bytes) {
        
        /* lookup text view */
        
        TextView value = (TextView) findViewById(id);
        
        /* get size in MB (truncated to 2 decimal places) */
        
        double size = (bytes / (double) (1024 * 1024));
        
        // MB here means 1024 × 1024 bytes, and the long cast truncates, so digits past the
        // hundredths are dropped rather than rounded: 1,000,000 bytes is about 0.9537 MB, giving
        // 95 hundredths and "0.95 MB". Dividing by 100.0f yields a float whose string form has no
        // trailing zeros, so 5,767,168 bytes shows as "5.5 MB".
        long hundredths = (long) (size * 100);
        
        /* set value */
        
        value.setText(hundredths / 100.0f + " MB");
    }
    
    /**
     * setButtonChecked
     * @param id
     * @param state
     */
    
    private void setButtonChecked(int id, boolean state) {
        
        /* lookup view */
        
        CompoundButton view = (CompoundButton)findViewById(id);
        
        /* update state */
        
        view.setChecked(state);
    }
    
    /**
     * setViewState
     * @param id
     * @param state
     */
    
    private void setViewState(int id, boolean state) {
        
        /* lookup view */
        
        View view = findViewById(id);
        
        /* update state */
        
        view.setEnabled(state);
    }
    
    /**
     * PreferencePageAdapter
     */

    private class PreferencePageAdapter extends PagerAdapter 
    implements TitleProvider {

        /**
         * getCount
         */
        
        @Override
        public int getCount() {
            
            /* return count */
            
            return preferenceItems.length;
        }
        
        /**
         * instantiateItem
         */
        
        @Override
        public Object instantiateItem(View pager, int position) {
            
            /* get pager and inflater */
            
            ViewPager vp = (ViewPager) pager;
            // The page is inflated without a parent and added to the pager before its setup method
            // runs. The setup methods find widgets through the dialog's findViewById, which
            // searches only views attached to the dialog's window.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            
            /* get view */
            
            View details = inflater.inflate(
                    preferenceItems[position].layoutId, null);
            
            /* install view */
            
            vp.addView(details);
            
            /* call setup method ... */
            
            try {
                // The setup runs on the static instance, which onCreate assigns as its last step.
                // Any exception, including one thrown inside the setup and wrapped by invoke, is
                // discarded, and the page then keeps its layout defaults and may lack some
                // listeners.
                preferenceItems[position].function.invoke(instance, (Object[]) null);
            }
            
            /* ignore setup failures */
            
            catch(Exception e) {
            }
            
            /* return view */
            
            return details;
        }
        
        /**
         * destroyItem
         */
        
        @Override
        public void destroyItem(View pager, int position, Object content) {
            
            /* remove view */
            
            ViewPager vp = (ViewPager) pager;
            // Pages the pager no longer keeps are removed here. When a page is instantiated again,
            // its setup method rereads Settings, so earlier choices are shown again.
            vp.removeView((View)content);
        }
        
        /**
         * isViewFromObject
         */
        
        @Override
        public boolean isViewFromObject(View pager, Object content) {
            
            /* check content */
            
            return pager == ((View) content);
        }
        
        /**
         * getTitle
         */
        
        @Override
        public String getTitle(int position) {
            
            /* return title */
            
            return preferenceItems[position].titleText;
        }
    }
}

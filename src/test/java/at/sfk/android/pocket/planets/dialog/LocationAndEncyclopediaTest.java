/*
 * Checks the location dialog, camera placement, the long-press hit test and the encyclopedia
 * context menu against bodies built by TestBodies. Each test sets the static state that loading
 * would leave, such as screen size, camera and the bodies' screen positions. It then acts through
 * the activity and idles the main looper before reading dialogs. Results are read from statics
 * such as Camera.positions and the latest dialog, so each test starts the launcher first.
 */
package at.sfk.android.pocket.planets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import at.sfk.android.pocket.planets.Launcher;
import at.sfk.android.pocket.planets.PocketPlanetsActivity;
import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.encyclopedia.Encyclopedia;
import at.sfk.android.pocket.planets.genesis.TestBodies;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.animators.AnimationController;
import at.sfk.android.pocket.planets.opengl.camera.Camera;
import at.sfk.android.pocket.planets.opengl.renderer.BatchBuffer;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.toolkit.CoordinatesUtility;
import at.sfk.android.pocket.planets.toolkit.InputController;

@RunWith(RobolectricTestRunner.class)
public class LocationAndEncyclopediaTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theLocationListGroupsMoonsUnderTheirPlanetAndSwingsToTheChosenBody() throws Exception {
		PocketPlanetsActivity activity = Launcher.start();
		CelestialBody[] bodies = TestBodies.build(TestBodies.SOLAR_SYSTEM);
		bodies[4].simulationPosition.setX(5000);   // mars
		bodies[6].simulationPosition.setZ(2);      // deimos, beside it
		// as loading leaves them: the screen's size and the camera at the sun
		SpaceRenderer.screenWidth = 480;
		SpaceRenderer.screenHeight = 800;
		CoordinatesUtility.precalculateMathConstants();
		Camera.lookAt(bodies[0], 0, 0, 100);

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_opt_location));
		idle();
		Dialog location = ShadowDialog.getLatestDialog();
		assertTrue(location.isShowing());
		ExpandableListView list = (ExpandableListView) location.findViewById(R.id.lv_location_items);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();

		// Bodies that are not moons become groups, in order, and moons are listed under their
		// planet: Earth has one, Mars two, and the others none.
		String[] groups = { "Sun", "Mercury", "Earth", "Mars", "Ceres" };
		int[] children = { 0, 0, 1, 2, 0 };
		assertEquals(groups.length, adapter.getGroupCount());
		for (int g = 0; g < groups.length; g++) {
			android.view.View row = adapter.getGroupView(g, false, null, list);
			assertEquals(groups[g], text(row, R.id.tv_location_group_item_text));
			assertEquals(children[g], adapter.getChildrenCount(g));
			// Groups with children show the minimized expander and groups without show the empty
			// one. Drawables are compared by the resource they came from, since each getDrawable
			// call returns its own object.
			assertEquals(shadowOf(activity.getResources().getDrawable(children[g] > 0 ? R.drawable.expander_ic_minimized : R.drawable.expander_ic_empty)).getCreatedFromResId(),
					shadowOf(((ImageView) row.findViewById(R.id.iv_location_group_item_indicator)).getDrawable()).getCreatedFromResId());
		}
		// Deimos is Mars's second child (index 1); it is shown with the number 2 and uses the
		// body's id as its child id.
		android.view.View deimos = adapter.getChildView(3, 1, true, null, list);
		assertEquals("2", text(deimos, R.id.tv_location_child_item_index));
		assertEquals("Deimos", text(deimos, R.id.tv_location_child_item_text));
		assertEquals(bodies[6].id, adapter.getChildId(3, 1));

		// The group is expanded first so that the child has a flat list position to click.
		list.expandGroup(3);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 1)), adapter.getChildId(3, 1));
		idle();
		assertFalse(location.isShowing());
		// A hundred steps of 100 run the swing to its end, after which the camera's reference body
		// is Deimos.
		for (int tick = 0; tick < 100; tick++) {
			AnimationController.animatePositions(Camera.positions, 100);
		}
		assertSame(bodies[6], Camera.positions.centerReferenceBody);
	}

	@Test
	public void theNextTickKeepsTheEyeWhereLookAtPutIt() throws Exception {
		Launcher.start();
		CelestialBody[] bodies = TestBodies.build(TestBodies.SOLAR_SYSTEM);
		bodies[4].simulationPosition.setX(5000);   // mars
		// Animations and lazy motion are stopped and the positions renewed, so nothing left over
		// from the start moves the eye during the tick.
		AnimationController.stopAnimations();
		Camera.resetLazyMotion();
		Camera.positions = new Camera.Positions();

		// With Mars at x 5000 and a distance of 100, the eye is expected at x 5100 and z 0 after
		// one tick, so timerTick must leave it where lookAt put it.
		Camera.lookAt(bodies[4], 0, 0, 100);
		Camera.timerTick(new BatchBuffer(8, 8, 8), 0);

		assertEquals(5100, Camera.positions.eye.getX(), 1e-6);
		assertEquals(0, Camera.positions.eye.getZ(), 1e-6);
	}

	@Test
	public void withoutBodiesTheLocationDialogCloses() {
		PocketPlanetsActivity activity = Launcher.start();
		// With no bodies, the location dialog does not stay open.
		SolarSystem.bodies = null;
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_opt_location));
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Places a body on the screen as the renderer does for visible bodies. */
	private static void onScreen(CelestialBody body, float x, float y, float radius) {
		// Sets every field the hit test reads; bodies left off screen, like Phobos below, are not
		// hit.
		body.onScreen = true;
		body.visible = true;
		body.visiblePixelRadius = radius;
		body.visiblePixelDiameter = 2 * radius;
		body.screenPosition.setX(x);
		body.screenPosition.setY(y);
	}

	@Test
	public void theLongPressHitTestFindsTheBodiesUnderTheFinger() throws Exception {
		Launcher.start();
		CelestialBody[] bodies = TestBodies.build(TestBodies.SOLAR_SYSTEM);
		onScreen(bodies[2], 200, 300, 10);   // earth
		onScreen(bodies[3], 230, 300, 2);    // its moon, 30 px away
		onScreen(bodies[4], 400, 300, 10);   // mars, far off
		bodies[5].screenPosition.setX(200);  // phobos at the touch point, but not on screen
		bodies[5].screenPosition.setY(300);

		// At the touch point (205, 300), Earth is 5 px away, within 10 + 25, and the Moon is 25 px
		// away, within 2 + 25. Mars is 195 px away, so the list holds Earth, then the Moon, then
		// null.
		CelestialBody[] hits = CoordinatesUtility.populateCelestialBodiesAt(205, 300);
		assertSame(bodies[2], hits[0]);
		assertSame(bodies[3], hits[1]);
		assertNull(hits[2]);

		// within the body's radius plus 25 px, and no further
		assertSame(bodies[4], CoordinatesUtility.populateCelestialBodiesAt(434, 300)[0]);
		// Mars is at x 400 with radius 10: x 434 is 34 px off, inside 35, and x 436 is 36 px off,
		// outside.
		assertNull(CoordinatesUtility.populateCelestialBodiesAt(436, 300)[0]);
	}

	@Test
	public void aLongPressListsTheEncyclopediaEntriesAndOneOpensAtItsPage() throws Exception {
		PocketPlanetsActivity activity = Launcher.start();
		CelestialBody[] bodies = TestBodies.build(TestBodies.SOLAR_SYSTEM);
		String[] tags = { "earth", "earth_moon", "mars" };
		// Entries are built by hand and stored in the private static items field by reflection.
		// Only Earth and the Moon lie under the finger, so Mars's entry stays off the menu.
		Encyclopedia.Item[] items = new Encyclopedia.Item[tags.length];
		for (int i = 0; i < tags.length; i++) {
			items[i] = new Encyclopedia.Item();
			items[i].tag = tags[i];
			items[i].name = tags[i].toUpperCase();
			items[i].radius = i + " km";
			// mars has no image
			items[i].imageFilename = i == 2 ? null : "textures/splash/splash_portrait.jpg";
			// Only the Moon's entry has hints, two of them.
			items[i].hints = i == 1 ? new String[] { "first", "second" } : null;
		}
		Field field = Encyclopedia.class.getDeclaredField("items");
		field.setAccessible(true);
		field.set(null, items);
		onScreen(bodies[2], 200, 300, 10);
		onScreen(bodies[3], 230, 300, 2);

		// Input is switched on so that the touch is handled before the context menu is built.
		InputController.enabled = true;
		SolarSystem.inputController.onTouch(SolarSystem.glSurface, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 205, 300, 0));
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, SolarSystem.glSurface, null);
		assertEquals(activity.getString(R.string.dlg_encyclopedia), menu.getHeaderTitle().toString());
		assertEquals(2, menu.size());
		assertEquals("EARTH", menu.getItem(0).getTitle().toString());
		MenuItem moon = menu.getItem(1);
		assertEquals("EARTH_MOON", moon.getTitle().toString());

		// the first entry is the pager's page already
		activity.onContextItemSelected(menu.getItem(0));
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof EncyclopediaDialog);
		// The details count runs over all three entries, and an entry without hints shows 0/0.
		assertEquals("1/3", ((TextView) dialog.findViewById(R.id.tv_encyclopedia_content_details_page_nr)).getText().toString());
		assertEquals("0/0", ((TextView) dialog.findViewById(R.id.tv_encyclopedia_content_hints_page_nr)).getText().toString());

		// the pager builds the pages beside the moon's too, mars among them
		activity.onContextItemSelected(moon);
		idle();
		ViewPager details = (ViewPager) dialog.findViewById(R.id.vp_encyclopedia_content_pager_details);
		// Choosing the Moon turns the same dialog's details pager to index 1, and its hints pager
		// shows the first of two hints.
		assertEquals(1, details.getCurrentItem());
		assertEquals("2/3", ((TextView) dialog.findViewById(R.id.tv_encyclopedia_content_details_page_nr)).getText().toString());
		assertEquals("1/2", ((TextView) dialog.findViewById(R.id.tv_encyclopedia_content_hints_page_nr)).getText().toString());
		ViewPager hints = (ViewPager) dialog.findViewById(R.id.vp_encyclopedia_content_pager_hints);
		assertEquals(2, hints.getAdapter().getCount());
		assertEquals("first", ((TextView) hints.getChildAt(0).findViewById(R.id.tv_encyclopedia_hint)).getText().toString());
		// The static items are cleared so that later tests don't see these entries.
		field.set(null, null);
	}
}

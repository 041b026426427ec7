/*
 * Feeds Robolectric MotionEvents to InputController and reads what CommandQueueCharger placed on
 * Camera.cmdQueue and TimelineController.cmdQueue. A drag over space gives down, move and up, and
 * a short touch adds a tap after up. A drag at the right edge, where the time slider is, goes to
 * the timeline alone, and its fling then advances starDate by the speed of the last moves. setUp
 * builds the renderer, timeline and info centre against a do-nothing GL and empties both queues,
 * which are static and shared.
 */
package at.sfk.android.pocket.planets.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.opengl.camera.Camera;
import at.sfk.android.pocket.planets.opengl.mesh.InfoCenter;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.opengl.renderer.SplashScreenRenderer;

/**
 * Touch input through InputController and CommandQueueCharger into the camera's and the time
 * slider's queues, and the time slider's fling.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

	/** A GL that does nothing: there is no GL context on the JVM. */
	public static GL10 noGl() {
		// Returns 0 or false for primitive return types, because null would throw there.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { javax.microedition.khronos.opengles.GL11.class },
				(proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);
	}

	private InputController input;

	@Before
	public void setUp() throws Exception {
		// loading has ended: the charger queues commands only then
		Field step = SplashScreenRenderer.class.getDeclaredField("currentStep");
		step.setAccessible(true);
		// currentStep is static, so the field is set with a null instance.
		step.setInt(null, 18);
		// Screen size is set before the renderer and timeline controller are created.
		SpaceRenderer.screenWidth = 480;
		SpaceRenderer.screenHeight = 800;
		SolarSystem.glSurface = new android.opengl.GLSurfaceView(RuntimeEnvironment.getApplication());
		SolarSystem.glSurface.setRenderer(new SpaceRenderer(null));
		SolarSystem.timelineController = new TimelineController();
		SolarSystem.timelineController.create(RuntimeEnvironment.getApplication(), noGl());
		InfoCenter.create(RuntimeEnvironment.getApplication(), noGl());
		input = new InputController();
		input.setListener(new CommandQueueCharger());
		// A static switch shared with the rest of the app.
		InputController.enabled = true;
		while (Camera.cmdQueue.dump() != null);
		while (TimelineController.cmdQueue.dump() != null);
	}

	private void touch(int action, float x, float y) {
		// The arguments are down time, event time, action, x, y and meta state, with no view.
		input.onTouch(null, MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void aDragOverSpaceReachesTheCameraQueue() {
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 140, 330);
		touch(MotionEvent.ACTION_UP, 140, 330);

		assertEquals(Command.Type.touchDown, Camera.cmdQueue.dump().type);
		Command move = Camera.cmdQueue.dump();
		assertEquals(Command.Type.touchMove, move.type);
		// params[2] and params[3] are the move's offset from the touch-down point: 140 - 100 = 40
		// and 330 - 300 = 30.
		assertEquals(40f, move.params[2], 0f);
		assertEquals(30f, move.params[3], 0f);
		assertEquals(Command.Type.touchUp, Camera.cmdQueue.dump().type);
		// moved out of the tap range: no tap
		assertNull(Camera.cmdQueue.dump());
		// x = 100 is away from the slider, so the timeline gets nothing.
		assertNull(TimelineController.cmdQueue.dump());
	}

	@Test
	public void aTapIsReportedOnlyWithinRange() {
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		// A move of (10, 10) stays within the tap range.
		touch(MotionEvent.ACTION_MOVE, 110, 310);
		touch(MotionEvent.ACTION_UP, 110, 310);
		assertEquals(Command.Type.touchDown, Camera.cmdQueue.dump().type);
		// a move within the tap range is not passed on
		assertEquals(Command.Type.touchUp, Camera.cmdQueue.dump().type);
		// The tap comes after up.
		assertEquals(Command.Type.touchTip, Camera.cmdQueue.dump().type);
	}

	@Test
	public void aFlingOnTheTimeSliderMovesAsFarAsItsSpeedSays() {
		// 475 with the 480-pixel screen set in setUp.
		float x = SpaceRenderer.screenWidth - 5;
		assertTrue(SolarSystem.timelineController.shouldHandle(x, 400));
		touch(MotionEvent.ACTION_DOWN, x, 400);
		// out of the tap range, then a slow drag of 1.5 units a move
		touch(MotionEvent.ACTION_MOVE, x, 430);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x, 430 + 1.5f * i);
		}
		// Up at 436, the last move's position.
		touch(MotionEvent.ACTION_UP, x, 436);
		// Drags on the slider do not reach the camera.
		assertNull(Camera.cmdQueue.dump());

		// the queued drag, then a fling of 1.6 s in ticks as long as the drag's moves took
		SolarSystem.timelineController.timerTick(0);
		long msPerMove = (Long) field("autoMotionReferenceTime");
		assertEquals(1.5f, (Float) field("autoMotionReferenceDistance"), 0f);
		long before = TimelineController.starDate.getTimeInMillis();
		// Ticks of one move's duration until 1600 ms have passed, for example 16 ticks if a move
		// took 100 ms.
		for (long t = 0; t < 1600; t += msPerMove) {
			SolarSystem.timelineController.timerTick(msPerMove);
		}
		long seconds = (TimelineController.starDate.getTimeInMillis() - before) / 1000;
		// 1.5 units per msPerMove over 1600 ms, times the accelerator: with 100 ms and an
		// accelerator of 60, that is 1.5 · 16 · 60 = 1440 s.
		double expected = 1.5 * 1600 / msPerMove * (Integer) field("timeAccelerator");
		// Allows 10% for how the fling runs down over the ticks.
		assertEquals(expected, seconds, expected * 0.1);
	}

	private static Object field(String name) {
		try {
			Field f = TimelineController.class.getDeclaredField(name);
			f.setAccessible(true);
			// Reads the private field from the shared controller; a reflection failure is rethrown
			// as an AssertionError so it fails the test.
			return f.get(SolarSystem.timelineController);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}

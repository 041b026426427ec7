package at.sfk.android.pocket.planets.toolkit;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.opengl.camera.Camera;
import at.sfk.android.pocket.planets.opengl.mesh.InfoCenter;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.opengl.renderer.SplashScreenRenderer;

/**
 * InputController.Listener implementation to charge the Camera's and the timeline's command queues.
 * 
 *
 */
public class CommandQueueCharger implements InputController.Listener {
	private static final boolean logClass = false;
	private static final String LOG_CLASS = "CommandQueueCharger::";
	private static final String LOG_ON_ADDITIONAL_TOUCH_DOWN = "CommandQueueCharger::onAdditionalTouchDown";
	private static final String LOG_ON_ADDITIONAL_TOUCH_UP = "CommandQueueCharger::onAdditionalTouchUp";
	private static final String LOG_ON_MULTI_TOUCH_MOVE = "CommandQueueCharger::onMultiTouchMove";
	private static final String LOG_ON_TOUCH_DOWN = "CommandQueueCharger::onTouchDown";
	private static final String LOG_ON_TOUCH_MOVE = "CommandQueueCharger::onTouchMove";
	private static final String LOG_ON_TOUCH_TIP = "CommandQueueCharger::onTouchTip";
	private static final String LOG_ON_TOUCH_UP = "CommandQueueCharger::onTouchUp";
	private static final String LOG_QUEUE_SIZE = "CommandQueueCharger::queue size";
	private static final String LOG_SPACE_CAMERA_QUEUE_FULL = "CommandQueueCharger::spacecamera queue full";
	private static final String LOG_TIME_SPINNER_QUEUE_FULL = "CommandQueueCharger::timespinner queue full";

	// Save when a timeline-action was started. So the queue can be kept clean.
	private boolean timelineActionInProgress = false;

    @Override
	public void onTouchDown(float x, float y) {
		// Exclude the timeline's touch areas from the motion event.
		// An area is only excluded when a motion for that area already started.
		timelineActionInProgress = SolarSystem.timelineController.shouldHandle(x, y);

		if (timelineActionInProgress) {
			chargeTimelineQueue(Command.Type.touchDown, x, y);
		} else {
			chargeSpaceCameraQueue(Command.Type.touchDown, x, y);
		}

	}

    @Override
	public void onAdditionalTouchDown(float x, float y) {
		// The gesture keeps the route its first finger chose.
		if (timelineActionInProgress) {
			chargeTimelineQueue(Command.Type.additionalTouchDown, x, y);
		} else {
			chargeSpaceCameraQueue(Command.Type.additionalTouchDown, x, y);
		}
	}

    @Override
	public void onTouchUp(float x, float y) {
		if (timelineActionInProgress) {
			chargeTimelineQueue(Command.Type.touchUp, x, y);
		} else {
			chargeSpaceCameraQueue(Command.Type.touchUp, x, y);
		}

	}

    @Override
	public void onAdditionalTouchUp(float x, float y) {
		if (timelineActionInProgress) {
			chargeTimelineQueue(Command.Type.additionalTouchUp, x, y);
		} else {
			chargeSpaceCameraQueue(Command.Type.additionalTouchUp, x, y);
		}

	}

    @Override
	public void onTouchTip(float x, float y) {
		// A timestamp hit is handled at once and is never queued.
		if (InfoCenter.isTimestampHit(x, y)) {
			InfoCenter.onTimestampTouchTip();
		} else if (timelineActionInProgress) {
			chargeTimelineQueue(Command.Type.touchTip, x, y);
		} else {
			chargeSpaceCameraQueue(Command.Type.touchTip, x, y);
		}
	}

    @Override
	public void onTouchMove(float x, float y, float dX, float dY) {
		if (timelineActionInProgress) {
			chargeTimelineQueue(Command.Type.touchMove, x, y, dX, dY);
		} else {
			chargeSpaceCameraQueue(Command.Type.touchMove, x, y, dX, dY);
		}
	}

    @Override
	public void onMultiTouchMove(float x1, float y1, float dX1, float dY1, float x2, float y2, float dX2, float dY2, float distance, float dDistance) {
		if (timelineActionInProgress) {
			chargeTimelineQueue(Command.Type.touchMultiMove, x1, y1, dX1, dY1, x2, y2, dX2, dY2, distance, dDistance);
		} else {
			chargeSpaceCameraQueue(Command.Type.touchMultiMove, x1, y1, dX1, dY1, x2, y2, dX2, dY2, distance, dDistance);
		}
	}

	private void chargeSpaceCameraQueue(Command.Type type, float... params) {
		// Do not queue commands until the splash screen has been finished.
		if (SplashScreenRenderer.hasFinished()) {
			// Wait until the queue has room for the command.
			while (!Camera.cmdQueue.pump(type, params)) {
				SolarSystem.sleep(Settings.delay.sleepQueueSizeFull);
			}
			// Requests a frame so the renderer consumes the queued command.
			SpaceRenderer.requestRender();
		}
	}

	private void chargeTimelineQueue(Command.Type type, float... params) {
		// Do not queue commands until the splash screen has been finished.
		if (SplashScreenRenderer.hasFinished()) {
			// Wait until the queue has room for the command.
			while (!TimelineController.cmdQueue.pump(type, params)) {
				SolarSystem.sleep(Settings.delay.sleepQueueSizeFull);
			}
			// The timeline queue is also drained by the space renderer, so the same render request
			// is issued here.
			SpaceRenderer.requestRender();
		}
	}
}

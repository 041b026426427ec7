package at.sfk.android.pocket.planets.opengl.renderer;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.dialog.DialogUtility;
import at.sfk.android.pocket.planets.notification.Notification;
import at.sfk.android.pocket.planets.notification.NotificationUtility;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.animators.AnimationController;
import at.sfk.android.pocket.planets.opengl.camera.Camera;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.opengl.mesh.InfoCenter;
import at.sfk.android.pocket.planets.sound.SID;
import at.sfk.android.pocket.planets.toolkit.AstronomicalTimer;
import at.sfk.android.pocket.planets.toolkit.InputController;
import at.sfk.android.pocket.planets.toolkit.VisibilityController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Renders the actual space
 */
public class SpaceRenderer implements GLSurfaceView.Renderer {

	private final static String LOG_CLASS = "SpaceRenderer::";
	public final static String NOTIFICATION_THREAD_NAME = "Notification Download Thread";
	private final static String LOG_ON_DRAW = LOG_CLASS + "onDrawFrame";
	private final static String LOG_ON_DRAW_FINISHED = LOG_CLASS + "onDrawFrame finished";
	private final static String LOG_ON_SURFACE_CHANGED = LOG_CLASS + "onSurfaceChanged";
	private final static String LOG_ON_SURFACE_CREATED = LOG_CLASS + "onSurfaceCreated";

	/**
	 * Starts at 1, so the aspect ratio and mesh size never divide by zero before the first
	 * onSurfaceChanged.
	 */
	public static int screenWidth = 1;
	public static int screenHeight = 1;
	public static BatchBuffer buffer = null;

	private static boolean firstTimeInitialized = true;
	private static final boolean logClass = false;
	private static long past = System.currentTimeMillis();
	
	protected Activity activity;
	
	public SpaceRenderer(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Resets the space renderer to provide the necessary clean up of object references
	 */
	public void destroy() {
		activity = null;
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// update the screen width and height
		screenWidth = width;
		screenHeight = height;
		// A height of 0 would make this Infinity; the surface is expected to report a non-zero
		// size.
		Camera.aspectRatio = (double)screenWidth / (double)screenHeight;
		
		// update the view port
		gl.glViewport(0, 0, screenWidth, screenHeight);
		
		// change also the splash screen rendering surface
		SplashScreenRenderer.onSurfaceChanged(activity, gl);
	}
	
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// The front face is counter-clockwise on the screen, as the 2D quads come out under the
		// y-down orthographic projection and as the meshes are wound.
		gl.glFrontFace(GL10.GL_CCW); // front face is the ccw face

		// set the culling information
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK); // we only want to display the front face

		// set the defaults
		gl.glClearDepthf(1.0f); // depth buffer gets cleared to the far plane
		
		// prepare the depth test
		gl.glEnable(GL10.GL_DEPTH_TEST);
		// LEQUAL lets a draw pass at equal depth, so coplanar layers can still render.
		gl.glDepthFunc(GL10.GL_LEQUAL);

		// turn on texture mapping
		gl.glEnable(GL10.GL_TEXTURE_2D);		
		
		// set up the blending function and make sure it is enabled
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void onDrawFrame(GL10 gl) {
		if (SplashScreenRenderer.hasFinished()) {
		    // draw the main scene
			drawScene(gl);
		} else {
			drawSplashScreen(gl);
		}
	}

	/**
	 * Draws the splash screen image stored in the texture of its own renderer
	 */
	protected void drawSplashScreen(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); // clear the screen

		// swap to 2D
		switchTo2DOrthogonal(gl);
		
		// draw it
		if (SplashScreenRenderer.draw(activity, gl)) {
			// Keeps frames coming while the splash animates, since rendering only runs on request.
			SolarSystem.glSurface.requestRender();
		} else {
			splashScreenFinished(gl);
		}

	}
	
	/**
	 * The splash screen has finished, time for any cleaning up requests
	 */
	protected void splashScreenFinished(GL10 gl) {
		InputController.enabled = true;
		
		// The notification is fetched off the UI and GL threads. A new one is shown, and what's
		// new follows when it is dismissed.
		final Activity activity = this.activity;
		new Thread(NOTIFICATION_THREAD_NAME) {
			public void run() {
				Notification notification = NotificationUtility.getNotification(activity);
				if (notification != null) {
					DialogUtility.showNotification(activity, notification);
				}
				// Otherwise at most one dialog is shown, in this order: what's new, then initial
				// help, then the rating request.
				else if (!DialogUtility.showWhatsNewIfApplicable(activity)) {
					if (!DialogUtility.showInitialHelpIfApplicable(activity)) {
						// show the rating request if nothing else was shown
						DialogUtility.showRatingRequestIfApplicable(activity);
					}
				}
			}
		}.start();
		
		swipeFromSunToEarthIfApplicable(gl);
	}
	
	/**
	 * On the first run, the camera starts at the sun and swings
	 * over to earth.
	 */
	protected void swipeFromSunToEarthIfApplicable(GL10 gl) {
		// The flag is static, so the camera sweep runs only once per process, even when the
		// renderer is recreated.
		if (firstTimeInitialized) {
			// get the sun and the earth
			// the sun will be the source, and the earth will be the target
			CelestialBody sun = SolarSystem.getBodyWithTag("sun");
			CelestialBody earth = SolarSystem.getBodyWithTag("earth");
			
			// set the distance
			Vector d = new Vector();
			// The vector points from earth to sun, giving the camera angles and distance that
			// place it at the sun looking back toward earth.
			d.set(sun.simulationPosition);
			d.sub(earth.simulationPosition);
			Camera.lookAt(sun, d.angleH(), d.angleV(), d.length()); 
			
			// the target becomes earth
			Camera.swingTo(earth);
			
			firstTimeInitialized = false;
		}
	}

	private void drawScene(GL10 gl) {
		// determine the elapsed milliseconds
		long elapsedMilliseconds = millisecondsElapsed();

		// reset buffer
		resetBatchBuffer();
		
		// time has changed, update the planetary positions
		SolarSystem.timelineController.timerTick(elapsedMilliseconds);

		// info center text fading
		InfoCenter.timerTick(elapsedMilliseconds);
		
		// update the current time
		AstronomicalTimer.timerTick(elapsedMilliseconds);
		
		// update the camera before looking, the camera gets
		// a say in what can be seen
		Camera.timerTick(buffer, elapsedMilliseconds);

		// visibility controller
		VisibilityController.timerTick(buffer, elapsedMilliseconds);
		
		// broken glass fading
		BrokenGlassRenderer.timerTick(elapsedMilliseconds);
		
		// move the camera
		switchTo3DPerspective(gl);
		// Must come after Camera.timerTick, which updates buffer, and before the screen positions
		// are worked out against this projection.
		Camera.look(gl, buffer);

		// animate objects
		AnimationController.animateObjects(elapsedMilliseconds);
		
		// determine the screen positions of the labels
		VisibilityController.calculateScreenPositions((GL11)gl, buffer);
		
		// draw the 3D scene
		openGLCompose();
		// Clearing happens after compose and before any drawing, so nothing from the last frame
		// stays visible.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); // clear the screen
		openGlDraw3D(gl);
		
		// draw the 2D scene
		switchTo2DOrthogonal(gl);
		openGlDraw2D(gl);

		if (Camera.hadSurfaceCollision()) {
			if (Camera.hadMassiveSurfaceCollision()) {
				SID.playCrashScreen();
				BrokenGlassRenderer.broke();
			} else {
				SID.playKnockScreen();
			}
		}
		
		// determine if the request should be repeated again or not
		if (isBusy()) {	
			SolarSystem.glSurface.requestRender();
		}
	}	
	
	/**
	 * Returns true, if all rendering must remain active
	 */
	private boolean isBusy() {
		return 
			SolarSystem.timelineController.isBusy()
			|| AnimationController.busy
			|| Camera.isBusy();	
	}

	private void resetBatchBuffer() {
		// Sets near and far to extremes so the frame can narrow them toward the real bounds.
		// MIN_VALUE is the smallest positive double, not a negative number.
		buffer.zNear = Double.MAX_VALUE;
		buffer.zFar = Double.MIN_VALUE;
	}
	
	/**
	 * Pre-rendering of the scene ( of bodies )
	 */
	private void openGLCompose() {
		buffer.reset();
		BatchComposer.compose(buffer, SolarSystem.bodies[0]);
	}

	/**
	 * Switches the projection matrix to 3D perspective
	 */
	private void switchTo3DPerspective(final GL10 gl) {
        // setup the projection matrix ( perspective )
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, (float)Settings.camera.perspectiveAngle, (float)Camera.aspectRatio, (float)buffer.zNear, (float)buffer.zFar);
		
		// since we have changed the matrix, we should switch to model view
		// and reset it as well
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	/**
	 * Switches the projection matrix to 2D orthogonal
	 */
	private void switchTo2DOrthogonal(final GL10 gl) {
		// setup the projection matrix ( ortho )
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, 0, screenWidth, screenHeight, 0);
		
		// since we have changed the matrix, we should switch to model view
		// and reset it as well
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();		
	}
	
	/**
	 * Draws the skybox and the planets
	 */
	private void openGlDraw3D(final GL10 gl) {
		gl.glPushMatrix();
		// The skybox is seen from inside, so front faces are culled. Depth testing is off so it
		// never hides the bodies drawn after it.
		gl.glCullFace(GL10.GL_FRONT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		BackgroundRenderer.draw(gl, buffer); // draw the background
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glCullFace(GL10.GL_BACK);
		gl.glPopMatrix();

		BatchRenderer.draw3D(gl, buffer);
	}

	/**
	 * Draws the user interface
	 */
	private void openGlDraw2D(final GL10 gl) {
		// The interface draws without depth testing so it always lies over the 3D scene.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		
		// draw the batch buffer
		BatchRenderer.draw2D(gl, buffer);
		
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}
	
	/**
	 * Returns the milliseconds elapsed since the last drawing request
	 */
	private long millisecondsElapsed() {
		long curr = System.currentTimeMillis();
		long result = curr - past;
		past = curr;
		return result;
	}

	/**
	 * Use this to request a render pass
	 */
	public static void requestRender() {
		SolarSystem.glSurface.requestRender();
	}
}

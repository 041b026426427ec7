/*
 * Draws each frame on the GL thread. While the splash screen reports it is unfinished, the frame
 * shows the splash in a 2D projection and asks for another render while steps remain. After that,
 * the frame advances every simulation clock by the same elapsed milliseconds and sets a
 * perspective from the shared batch buffer's depth range. It then composes the batch and draws the
 * 3D scene with a 2D overlay on top. The static screen size and buffer are shared with other
 * classes, and onSurfaceChanged must run before drawing because it sets the aspect ratio and the
 * splash resources.
 */
package at.sfk.android.pocket.planets.opengl.renderer;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.dialog.PreferencesDialog;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.animators.AnimationController;
import at.sfk.android.pocket.planets.opengl.camera.Camera;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.opengl.mesh.InfoCenter;
import at.sfk.android.pocket.planets.toolkit.AstronomicalTimer;
import at.sfk.android.pocket.planets.toolkit.VisibilityController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/** Manages the rendering of the splash screen and the solar system. */
public class SpaceRenderer20 implements GLSurfaceView.Renderer {
    private static final String LOG_CLASS = "SpaceRenderer::";
    private static final String LOG_ON_SURFACE_CREATED = LOG_CLASS + "onSurfaceCreated";
    private static final String LOG_ON_SURFACE_CHANGED = LOG_CLASS + "onSurfaceChanged";
    private static final String LOG_ON_DRAW = LOG_CLASS + "onDrawFrame";
    private static final String LOG_ON_DRAW_FINISHED = LOG_ON_DRAW + " finished";
    private static final boolean logClass = false;

    /**
     * Starts at 1 so a width/height ratio taken before the first surface change is 1.0 instead of
     * NaN.
     */
    public static int screenWidth = 1;
    public static int screenHeight = 1;
    /**
     * Stays null until the batch-buffer step of SplashScreenRenderer assigns it; drawScene
     * dereferences it, so it runs only after the splash has finished.
     */
    public static BatchBuffer buffer = null;
    /**
     * Static, so the sun-to-earth swing happens once while the class stays loaded, even if a new
     * renderer is built.
     */
    private static boolean firstTimeInitialized = true;

    /**
     * Set at class load, so the first scene frame's elapsed time includes the whole splash
     * duration.
     */
    private static long past = System.currentTimeMillis();
    private Activity activity;

    /**
     * Constructor.
     * 
     * @param activity
     *            activity
     */
    public SpaceRenderer20(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Cleans up references.
     */
    public void destroy() {
        activity = null;
    }

    /** {@inheritDoc} */
    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        screenWidth = width;
        screenHeight = height;
        // For example, 1080 by 1920 gives 0.5625.
        Camera.aspectRatio = (double)screenWidth / (double)screenHeight;
        gl.glViewport(0, 0, screenWidth, screenHeight);
        
        // This resets the splash step counter, so the loading sequence runs again after every
        // surface change.
        SplashScreenRenderer.onSurfaceChanged(activity, gl);
    }

    /** {@inheritDoc} */
    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);

        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // LEQUAL together with the clear depth of 1.0 lets fragments lying exactly on the far
        // plane pass.
        gl.glDepthFunc(GL10.GL_LEQUAL);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    /** {@inheritDoc} */
    @Override
    public void onDrawFrame(final GL10 gl) {
        if (SplashScreenRenderer.hasFinished()) {
            drawScene(gl);
        } else {
            drawSplashScreen(gl);
        }
    }
    
    /**
     * Draws the splash screen.
     * 
     * @param gl
     *            open gl context
     */
    private void drawSplashScreen(final GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        switchTo2DOrthogonal(gl);
        // A true result means initialization steps remain, so another frame is requested to
        // continue them.
        boolean busy = SplashScreenRenderer.draw(activity, gl);
        if (busy) {
            SolarSystem.glSurface.requestRender();
        } else {
            splashScreenFinished(gl);
        }
    }

    /**
     * Take actions that shall be executed after the splash screen is finished.
     * 
     * @param gl
     *            open gl context
     */
    private void splashScreenFinished(final GL10 gl) {
        // The flag is saved right away, so the help dialog appears only on the first completed
        // start.
        if (Settings.splash.help) {
            showInitialHelp();
            Settings.splash.help = false;
            PreferencesDialog.saveSettingsToSystem(activity);
        }

        if (firstTimeInitialized) {
            swipeFromSunToEarth(gl);
            firstTimeInitialized = false;
        }
    }

    /** Shows the initial navigation help. */
    private void showInitialHelp() {
        Runnable delayed = new Runnable() {
            @Override
            public void run() {
                activity.showDialog(R.id.dlg_help);
            }
        };
        // showDialog must run on the UI thread, while this code runs on the GL thread.
        activity.runOnUiThread(delayed);
    }

    /** Swipes the camera from the sun to the view on the earth. */
    private void swipeFromSunToEarth(final GL10 gl) {
        CelestialBody sun = SolarSystem.getBodyWithTag("sun");
        CelestialBody earth = SolarSystem.getBodyWithTag("earth");

        Vector vector = new Vector();
        vector.set(sun.simulationPosition);
        // This vector points from earth to sun, so the camera starts at the sun with that
        // direction and distance and then swings to earth.
        vector.sub(earth.simulationPosition);
        
        Camera.lookAt(sun, vector.angleH(), vector.angleV(), vector.length());
        Camera.swingTo(earth);
    }
    
    /**
     * Draws the solar system simulation.
     * 
     * @param gl
     *            open gl context
     */
    private void drawScene(final GL10 gl) {
        long millisecondsElapsed = millisecondsElapsed();

        // Resets the depth range before the ticks receive the buffer; Double.MIN_VALUE is the
        // smallest positive double, not a negative one.
        resetBatchBuffer();
        SolarSystem.timelineController.timerTick(millisecondsElapsed);
        InfoCenter.timerTick(millisecondsElapsed);
        AstronomicalTimer.timerTick(millisecondsElapsed);
        Camera.timerTick(buffer, millisecondsElapsed);
        VisibilityController.timerTick(buffer, millisecondsElapsed);

        // Must follow the ticks, because gluPerspective reads the buffer's zNear and zFar as they
        // left them.
        switchTo3DPerspective(gl);
        Camera.look(gl, buffer);

        AnimationController.animateObjects(millisecondsElapsed);
        // The cast needs a GL11 context, and this step comes after Camera.look and the animations
        // so it uses this frame's matrices and positions.
        VisibilityController.calculateScreenPositions((GL11)gl, buffer);
        openGLCompose();
        // The clear happens after composing, right before any pixels are drawn.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        openGlDraw3D(gl);
        switchTo2DOrthogonal(gl);
            openGlDraw2D(gl);
            // Rendering continues only while the timeline or an animation is busy; otherwise the
            // next frame needs an external requestRender.
            if (isBusy()) {
            SolarSystem.glSurface.requestRender();
        }
    }
    
    private boolean isBusy() {
       return SolarSystem.timelineController.isBusy() || AnimationController.busy;
    }

    private void resetBatchBuffer() {
        buffer.zNear = Double.MAX_VALUE;
        buffer.zFar = Double.MIN_VALUE;
    }

    private void openGLCompose() {
        buffer.reset();
        BatchComposer.compose(buffer, SolarSystem.bodies[0]);
    }

    private void switchTo3DPerspective(final GL10 gl) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, (float) Settings.camera.perspectiveAngle, (float) Camera.aspectRatio, (float) buffer.zNear, (float) buffer.zFar);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    private void switchTo2DOrthogonal(final GL10 gl) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Passing screenHeight as bottom and 0 as top puts the origin at the top-left, with y
        // growing downward.
        GLU.gluOrtho2D(gl, 0, screenWidth, screenHeight, 0);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /** Draws the 3D scene. */
    private void openGlDraw3D(final GL10 gl) {
        gl.glPushMatrix();
        // While the background is drawn, front faces are culled and depth testing is off.
        // Afterwards the settings from onSurfaceCreated are restored before the batch is drawn,
        // and the push/pop keeps any background transform out of it.
        gl.glCullFace(GL10.GL_FRONT);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        BackgroundRenderer.draw(gl, buffer);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glCullFace(GL10.GL_BACK);
        gl.glPopMatrix();
        BatchRenderer.draw3D(gl, buffer);
    }

    /** Draws the 2D scene. */
    private void openGlDraw2D(final GL10 gl) {
        // With depth testing off, the overlay is never hidden by the 3D depth values.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        BatchRenderer.draw2D(gl, buffer);
        gl.glEnable(GL10.GL_DEPTH_TEST);
    }

    /**
     * @return milliseconds since last timer tick
     */
    private long millisecondsElapsed() {
        long now = System.currentTimeMillis();
        // For example, if past is 1000 and now is 1016, the result is 16 and past becomes 1016.
        long result = now - past;
        past = now;

        return result;
    }

    public static void requestRender() {
        SolarSystem.glSurface.requestRender();
    }
}

/*
 * Static facade that owns one instance of each animator and is the one place the render loop
 * drives them from. Camera moves start through rotate, zoom, swingTo and viewFrom, and body
 * pulsing starts through planetPumping. Each frame, animatePositions and then animateObjects
 * advance every animator, and busy collects whether any of them is still active. The animators are
 * built in static initializers, and MapViewAnimator looks up bodies by tag while it is
 * constructed, so SolarSystem must already hold its bodies when this class is first touched.
 */
package at.sfk.android.pocket.planets.opengl.animators;

import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.camera.Camera;

import javax.microedition.khronos.opengles.GL10;

public class AnimationController
	{
	/*****************************************************************************************************
	 * 
	 * CONSTANTS
	 * 
	 *****************************************************************************************************/
	private static final boolean logClass               = false;
	private static final String  LOG_CLASS              = "AnimationController::";
	private static final String  LOG_ROTATE             = LOG_CLASS + "rotate";
	private static final String  LOG_ZOOM               = LOG_CLASS + "zoom";
	private static final String  LOG_SWING              = LOG_CLASS + "swing";
	private static final String  LOG_ANIMATE_POSITIONS  = LOG_CLASS + "animatePositions";
	private static final String  LOG_ANIMATE_OBJECTS    = LOG_CLASS + "animateObjects";
	

	
	/*****************************************************************************************************
	 * 
	 * VARIABLES
	 * 
	 *****************************************************************************************************/
	private static MapViewAnimator   mapViewAnimator   = new MapViewAnimator();
	private static RotationAnimator  rotationAnimator  = new RotationAnimator();
	private static ZoomAnimator      zoomAnimator      = new ZoomAnimator();
	private static SwingAnimator     swingAnimator     = new SwingAnimator();
	private static PlanetAnimator    planetAnimator    = new PlanetAnimator();
	
	/**
	 * True after a frame in which any animator was preparing or working, including the frame in
	 * which an animation finishes.
	 */
	public static boolean            busy              = false;
	

	

	/*****************************************************************************************************
	 * 
	 * CONSTRUCTION
	 * 
	 *****************************************************************************************************/
	private AnimationController()
	{
	// void
	}
	
	

	/*****************************************************************************************************
	 * 
	 * METHODS
	 * 
	 *****************************************************************************************************/
	public static void createAnimationResources(final GL10 gl10)
	{
	}

	
	/**
	 * Halts the four camera animators; a planet pulse started through planetPumping keeps running.
	 */
	public static void stopAnimations()
	{
		mapViewAnimator.stopAnimations();
		rotationAnimator.stopAnimations();
		zoomAnimator.stopAnimations();
		swingAnimator.stopAnimations();
	}
	
	
	public static void animatePositions(final Camera.Positions positions, final long millisecondsElapsed)
	{
		// Plain assignment resets busy for the frame, and animateObjects then ORs into it, so
		// animateObjects must be called after this within the same frame. The non-short-circuit |=
		// advances every animator even when an earlier one already reported activity.
		busy = mapViewAnimator.animate(positions, millisecondsElapsed);
		busy |= rotationAnimator.animate(positions, millisecondsElapsed);
		busy |= zoomAnimator.animate(positions, millisecondsElapsed);
		busy |= swingAnimator.animate(positions, millisecondsElapsed);
	}
	
	
	/**
	 * 
	 * 
	 * @param millisecondsElapsed
	 */
	public static void animateObjects(final long millisecondsElapsed)
	{
		// PlanetAnimator never reads the camera positions, so null is passed.
		busy |= planetAnimator.animate(null, millisecondsElapsed);
	}
	
	
	public static void draw2D(final GL10 gl10)
	{
	}
	
	
	public static void rotate(final Camera.Positions positions, final CelestialBody destination)
	{
		rotationAnimator.run(positions, destination);
	}
	

	/**
	 * 
	 * 
	 * @param positions
	 */
	public static void zoom(final Camera.Positions positions)
	{
		zoomAnimator.run(positions);
	}
	

	/**
	 * 
	 * 
	 * @param positions
	 * @param destination
	 */
	public static void swingTo(final Camera.Positions positions, final CelestialBody destination)
	{
		swingAnimator.run(positions, destination);
	}
	

	/**
	 * 
	 * 
	 * @param positions
	 * @param type
	 */
	public static void viewFrom(final Camera.Positions positions, final MapViewAnimator.Type type)
	{
		mapViewAnimator.run(positions, type);
	}
	

	/**
	 * 
	 * 
	 * @param planets
	 */
	public static void planetPumping(final CelestialBody[] planets)
	{
		// Also reached from MapViewAnimator on the frame a map-view flight ends, which is during
		// animatePositions, so the following animateObjects call in that frame moves the pulse
		// from preparing to working.
		planetAnimator.run(planets);
	}
	}

/*
 * Computes, for every celestial body, whether it lies in front of the eye, its apparent pixel
 * size, whether it overlaps the screen, and the fading of its label and orbit.
 * visibilityPrecalculation and defineVisibilityMaximums derive distance thresholds from body sizes
 * and settings. The precalculation reads the parent moon maxima that defineVisibilityMaximums
 * sets. timerTick recomputes every body and feeds the results to ZBufferConstraints.
 * calculateScreenPositions then narrows onScreen using the pixel radii from that pass. All state
 * lives in static fields and in the bodies themselves.
 */
package at.sfk.android.pocket.planets.toolkit;

import at.sfk.android.pocket.planets.DeviceCapabilities;
import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.opengl.renderer.BatchBuffer;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.science.Kepler;

import javax.microedition.khronos.opengles.GL11;

public class VisibilityController {

	private final static String LOG_CLASS = "VisibilityController::";
	private final static String LOG_VIS_PRECALC = LOG_CLASS + "visibilityPrecalculation";
	private final static String LOG_CALC_SCREEN_POS = LOG_CLASS + "calculateScreenPositions";
	private final static String LOG_VIS_MAX = LOG_CLASS + "defineVisibilityMaximums";
	private final static String LOG_TIMER_TICK = LOG_CLASS + "timerTick";
    private final static boolean logClass = false;
    
	
	//	dynamic data
	
	private static Vector bodyVector = new Vector();
	
	
	
	
	/**
	 * Only static members, so no instances are created.
	 */
	private VisibilityController() {}
	

	/**
	 * resets all renderable objects in every celestial body
	 */
	public static void resetVisibility() {
		for (final CelestialBody body : SolarSystem.bodies) {
			body.label = null;
			body.meshObject = null;
			body.textureObject = null;
			body.cloudsTexture = null;
			body.nightTexture = null;
		}
	}
	

	public static void visibilityPrecalculation() {
		// Tangent of one pixel's viewing angle. With 45 degrees over 800 pixels, that is
		// tan(0.05625°) ≈ 0.000982, so a body of diameter 1 reaches one pixel at visibleAt ≈ 1018.
		double tan_a = Math.tan (Math.toRadians(Settings.camera.perspectiveAngle/SpaceRenderer.screenHeight));
		for (final CelestialBody body : SolarSystem.bodies) {
			body.precalculations.visibleAt = body.diameter / tan_a;
			body.precalculations.orbitFar = body.diameter * Settings.orbit.fading.outBegin;
			body.precalculations.orbitNear = body.diameter * Settings.orbit.fading.outEnd;
			body.precalculations.labelFar = body.diameter * Settings.label.fading.outBegin;
			body.precalculations.labelNear = body.diameter * Settings.label.fading.outEnd;
			if (body.parent != null) {
				// Moon fade distances scale with the parent's largest moon orbit, not with the
				// moon's own size.
				body.precalculations.parentOrbitFar = body.parent.maxVisibleMoonOrbit * Settings.orbit.fadingMoons.inBegin;
				body.precalculations.parentOrbitNear = body.parent.maxVisibleMoonOrbit * Settings.orbit.fadingMoons.inEnd;
				body.precalculations.parentLabelFar = body.parent.maxVisibleMoonLabel * Settings.label.fadingMoons.inBegin;
				body.precalculations.parentLabelNear = body.parent.maxVisibleMoonLabel * Settings.label.fadingMoons.inEnd;
			}
			// Degrees of spin per unit of the rotation period.
			body.precalculations.rotationFactor = 360.0/body.rotationPeriod;
		}
	}
	

	public static void defineVisibilityMaximums() {
		// Index 0 must be the sun, and only its direct trabants are scanned. Moon orbit diameters
		// are divided by the Earth radius in km.
		CelestialBody sun = SolarSystem.bodies[0];
		for (final CelestialBody planet : sun.trabants) {
			planet.maxMoonOrbit = 0.0;
			planet.maxVisibleMoonOrbit = 0.0;
			planet.maxVisibleMoonLabel = 0.0;
			if (planet.trabants != null) {
				for (final CelestialBody moon : planet.trabants) {
					double moonOrbitDiameter = 2*moon.semiMajorAxis/Kepler.SIZE_FACTOR;
					planet.maxMoonOrbit = Math.max (planet.maxMoonOrbit, moonOrbitDiameter);
					// All three maxima receive the same largest moon orbit diameter.
					planet.maxVisibleMoonOrbit = Math.max (planet.maxVisibleMoonOrbit, moonOrbitDiameter);
					planet.maxVisibleMoonLabel = Math.max (planet.maxVisibleMoonLabel, moonOrbitDiameter);		
				}
			}
		}
	}
	
	
	public static void timerTick (BatchBuffer buffer, long millisecondsElapsed) {
        visibilityCalculations (buffer);		
	}
	

	public static void calculateScreenPositions (GL11 gl, BatchBuffer buffer) {
		// Without this capability onScreen keeps the in-front-of-eye result from
		// calculateVisibility.
		if (DeviceCapabilities.canCalculateScreenCoordinates) {
			CoordinatesUtility.prepareProjectionMatrices (gl);
			for (final CelestialBody body : SolarSystem.bodies) {
				CoordinatesUtility.getScreenCoordinates (gl, body.simulationPositionWithOffset, body.screenPosition);
		        // Must follow calculateVisibility in the same frame, which sets the pixel radius
		        // tested here.
		        checkOnScreen (buffer, body);
			}
		}
	}

	
	/*************************************************************************
	 * visibility calculations          visibility calculations                  
	 *************************************************************************/	
	
	
	private static  void checkOnScreen (BatchBuffer buffer, CelestialBody body) {
		// Bodies behind the eye stay off screen. Others stay on only if the circle of
		// visiblePixelRadius around the screen position overlaps the screen rectangle.
		if (body.onScreen) {
			final double radius = body.visiblePixelRadius;
			final boolean onScreen = body.onScreen;
			body.onScreen = body.screenPosition.getX()+radius > 0.0 && body.screenPosition.getX()-radius < SpaceRenderer.screenWidth & onScreen; 
			body.onScreen = body.screenPosition.getY()+radius > 0.0 && body.screenPosition.getY()-radius < SpaceRenderer.screenHeight & body.onScreen; 
		}		
	}
	
	
	/**
	 * Z values are reset first, zNear is collected per body, then zFar and the final camera values
	 * are derived from the whole pass.
	 */
	private static void visibilityCalculations (BatchBuffer buffer) {		
		ZBufferConstraints.resetZValues (buffer);		
		for (final CelestialBody body : SolarSystem.bodies) {
			calculateVisibility (buffer, body);
			updateBodyCredentials (buffer, body);
		}		
		ZBufferConstraints.calculateZFar (buffer);
		ZBufferConstraints.defineCameraZValues (buffer);
	}	


	/**
	 * Calculates the visibility of a celestial body and stores several 
	 * intermediate values such as its distance from the eye and its
	 * visible pixel size
	 *  
	 * @param body the body of which we calculate its current visibility
	 */
	private static void calculateVisibility (BatchBuffer buffer, CelestialBody body) {
		CoordinatesUtility.absoluteSimulationPosition (body, bodyVector);
		bodyVector.sub (buffer.eye);
		// Initial onScreen only says the body lies in front of the eye; checkOnScreen refines it
		// later.
		body.onScreen = Vector.hasSameDirections (buffer.eyeToCenter, bodyVector);
		body.distanceFromEye = bodyVector.length();
		// Visible means closer than the distance at which the body shrinks to one pixel.
		body.visible = body.distanceFromEye < body.precalculations.visibleAt;
		if (body.visible) {
			final double angle = Math.toDegrees (Math.atan (body.diameter/body.distanceFromEye));
			// Angular size mapped to pixels, e.g. diameter 1 at distance 1018 spans about 0.0563
			// degrees, which is about 1 pixel on an 800-pixel screen with a 45-degree angle.
			body.visiblePixelDiameter = SpaceRenderer.screenHeight * angle / Settings.camera.perspectiveAngle;
			body.enhancedVisibilityScaleFactor = 1.0;
			if (body.isAlwaysVisibleEnabled()) {
				final double size = body.getAlwaysVisibleSize();
				if (size > body.visiblePixelDiameter) {
					body.visiblePixelDiameter = size;
					// The enforced minimum size becomes a scale factor, e.g. size 4 at twice
					// visibleAt gives 2 * visibleAt * 4 / visibleAt = 8.
					body.enhancedVisibilityScaleFactor = body.distanceFromEye * size / body.precalculations.visibleAt;
				}
			}
			body.visiblePixelRadius = body.visiblePixelDiameter / 2.0;
		} else if (body.isAlwaysVisibleEnabled()) {
			final double size = body.getAlwaysVisibleSize();
			body.visible = true;
			body.visiblePixelDiameter = size;
			body.visiblePixelRadius = body.visiblePixelDiameter / 2.0;
			body.enhancedVisibilityScaleFactor = body.distanceFromEye * size / body.precalculations.visibleAt;
		} else {
			// Invisible bodies get zero size and neutral scaling.
			body.visiblePixelRadius = 0.0;
			body.visiblePixelDiameter = 0.0;
			body.enhancedVisibilityScaleFactor = 1.0;
		}		
	}
	
	
	/**
	 * Container objects like labels or orbits need to handle their alpha (transparency) values
	 * which are either faded in or faded out. Update the current alpha slider or its fading 
	 * interval. 
	 * Additionally the z-near constraint will be calculated
	 *  
	 * @param body the body of which we update its text and orbit 
	 */
	private static void updateBodyCredentials (BatchBuffer buffer, CelestialBody body) {
		if (body.label != null) body.label.handleAlphaBlending(body);
		if (body.orbit != null) body.orbit.handleAlphaBlending (body);
		// Relies on distanceFromEye set by calculateVisibility just before.
		ZBufferConstraints.calculateZNear (buffer, body);
	}

	
}

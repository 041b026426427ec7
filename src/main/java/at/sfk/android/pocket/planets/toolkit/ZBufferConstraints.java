/*
 * Bounds the camera's near and far clipping planes for each frame. Per frame, resetZValues clears
 * the bounds, calculateZNear runs for each body, calculateZFar scans sample points on the last
 * body's orbit, and defineCameraZValues applies correction factors. The sample points are computed
 * once by defineZBufferMaximums, which must run before calculateZFar.
 */
package at.sfk.android.pocket.planets.toolkit;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.opengl.renderer.BatchBuffer;
import at.sfk.android.pocket.planets.science.Kepler;

import java.util.GregorianCalendar;

public class ZBufferConstraints {

	private final static String LOG_CLASS = "ZBufferConstraints::";
	private final static String LOG_CALC_Z_NEAR = LOG_CLASS + "calculateZNear";
	private final static String LOG_CAMERA_ZVALUES = LOG_CLASS + "defineCameraZValues";
	private final static boolean logClass = false;
	
	/**
	 * Sample points along the last body's orbit in simulation coordinates, created once and kept.
	 */
	private static Vector[] orbitalPoints = null;
	private static Vector coordinates = new Vector();
	
	
	
	private ZBufferConstraints() {}
	
	
	public static void defineZBufferMaximums() {
		if (orbitalPoints == null) {
			// Treats the last entry of the body array as the outermost body.
			final CelestialBody mostOuterBody = SolarSystem.bodies[SolarSystem.bodies.length-1];
			initializeOrbitalPoints (mostOuterBody);		
		}
	}
	
	
	public static void resetZValues (BatchBuffer buffer) {
		buffer.zMinDistanceFromEye = Double.MAX_VALUE;
		// Double.MIN_VALUE is the smallest positive double, so any positive distance raises zFar.
		buffer.zFar = Double.MIN_VALUE;
		buffer.zNear = Double.MAX_VALUE;		
	}
	
	
	public static void defineCameraZValues (BatchBuffer buffer) {
		// The final near plane comes from the smallest eye distance of any body, then is scaled.
		buffer.zNear = buffer.zMinDistanceFromEye;
		buffer.zFar *= Settings.camera.zFarCorrectionFactor;
		buffer.zNear *= Settings.camera.zNearCorrectionFactor;
	}
	

	public static void calculateZNear (BatchBuffer buffer, CelestialBody body) {
		buffer.zMinDistanceFromEye = Math.min (buffer.zMinDistanceFromEye, body.distanceFromEye);
		if (body.visible) {
			// Distance from the eye to the body's surface; only positive values, i.e. the eye
			// outside the body, can lower zNear.
			final double zNearCandidate = body.distanceFromEye - body.radius;
			if (zNearCandidate > 0.0 & zNearCandidate < buffer.zNear) buffer.zNear = zNearCandidate;
		}		
	}

	
	public static void calculateZFar (BatchBuffer buffer) {
		for (int o=0; o<Settings.zBuffer.zFarOrbitalPoints; o++) {
			coordinates.set (buffer.drawingOffset);
			coordinates.add (orbitalPoints[o]);
			coordinates.sub (buffer.eye);
			// Each sample point is shifted by the drawing offset, then measured from the eye and
			// scaled up.
			final double distance = coordinates.length() * Settings.zBuffer.zFarCorrection;
			if (buffer.zFar < distance) {
				buffer.zFar = distance;
			}
		}		
	}	
	
	
	private static void initializeOrbitalPoints (CelestialBody mostOuterBody) {
		// Samples are spaced evenly in time from the current date, e.g. a 60190-day period with 8
		// points gives one point per 7523.75 days.
		final double pointToPointTime = mostOuterBody.orbitalPeriod / Settings.zBuffer.zFarOrbitalPoints;
		double time = Kepler.gregorianToJulian (new GregorianCalendar());
		orbitalPoints = new Vector[Settings.zBuffer.zFarOrbitalPoints];
		for (int o=0; o<Settings.zBuffer.zFarOrbitalPoints; o++) {
			orbitalPoints[o] = new Vector();
			Kepler.calculations (mostOuterBody, orbitalPoints[o], time);
			Kepler.ecliptic2SimulationValues (orbitalPoints[o],  orbitalPoints[o]);
			time += pointToPointTime;
		}
	}	

	
}

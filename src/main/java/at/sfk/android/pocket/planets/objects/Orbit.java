/*
 * Keeps a colored line-strip mesh tracing a body's recent orbit path, refreshed through update().
 * update() first asks isSameMode() whether simulation time went forward or backward. On a
 * direction change it reverses the mesh arrays, as long as the static switch budget set by
 * resetOrbitCalculationsAllowed() lasts. The matching forward or backward method then asks
 * determinePointsToCalculate() how many intervals have passed, fills those vertices with Kepler
 * positions and pins the end vertex to the body. handleAlphaBlending() and shouldDraw() decide
 * visibility separately from this path.
 */
package at.sfk.android.pocket.planets.objects;

import android.graphics.Color;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.opengl.mesh.Mesh;
import at.sfk.android.pocket.planets.science.Kepler;

/**
 * Draws an orbit as a line strip. Calculation is done in the drawing
 * thread - existing points are shifted and only the newly required points
 * are calculated. In any case recalculation is performed only when necessary.
 */
public class Orbit
{
	private static final String LOG_CLASS = "Orbit::";
	private static final String LOG_CHECK_MODE = "Orbit::checkMode";
	private static final String LOG_DETERMINE_POINTS = "Orbit::determinePointsToCalculate";
	private static final String LOG_HANDLE_ALPHA_BLENDING = "Orbit::handleAlphaBlending";
	private static final boolean logClass = false;

	// number of line strip vertices used for the orbit
	private static final int FORWARD_ORBIT_POINTS = Settings.orbit.orbitalPoints;
	/**
	 * Backward positions are evaluated this many intervals earlier, through
	 * orbitalCorrectionBackward.
	 */
	private static final int BACKWARD_ORBIT_POINTS = FORWARD_ORBIT_POINTS - 2;

	private enum Mode { 
		forward,
		backward
	}

	/**
	 * Scratch vector reused for every Kepler evaluation and converted in place.
	 */
	private Vector coordinates = new Vector();

	private double orbitalPointToPointDuration = 0.0;
	private double orbitalCorrectionBackward = 0.0;
	/**
	 * Time of the most recently computed vertex; 0.0 means no vertices yet, so the next
	 * determinePointsToCalculate() does a full rebuild.
	 */
	private double lastOrbitalPointTime = 0.0;
	private double lastUpdateTime = 0.0;
	private float lastAlphaBlending; 
	// number of switches between forward and backward mode still allowed,
	// restored by resetOrbitCalculationsAllowed()
	private static int recalculationsAllowed;
	private Mode lastMode;
	private Mode currentMode;

	/**
	 * Set when a catch-up would need too many vertices; shouldDraw() then returns false, and
	 * updates are skipped while SolarSystem.heavyCpuLoad is also set.
	 */
	public boolean suspendedDuringHeavyCpuLoad = false;
	public boolean visible = false;	
	public Mesh meshObject = null;	

	public Orbit(CelestialBody body)
	{
		currentMode  = Mode.forward;
		lastMode = Mode.forward;

		// The drawn arc (drawingAngle degrees of the period) is split into equal time steps, e.g.
		// period 360, angle 90 and 100 points give 0.9 per step.
		orbitalPointToPointDuration = body.orbitalPeriod * Settings.orbit.drawingAngle / 360.0 / FORWARD_ORBIT_POINTS;
		orbitalCorrectionBackward = orbitalPointToPointDuration * BACKWARD_ORBIT_POINTS;

		// VBOs are disabled for the orbit mesh
		meshObject = new Mesh(FORWARD_ORBIT_POINTS, true, false, false, Mesh.PrimitiveType.LineStrip);
		meshObject.vboSupport = false;

		initializeColor(body.orbitColor);
	}

	public static void resetOrbitCalculationsAllowed()
	{
		recalculationsAllowed = Settings.orbit.recalculationsAllowed;
	}

	private void initializeColor(int color)
	{
		// create a color gradient using the object's base color

		float hsv[] = new float[3];
		int rgb = 0;		
		lastAlphaBlending = Settings.orbit.alphaOn;		
		Color.colorToHSV(color, hsv);

		// Brightness falls by valueStep per vertex from the last index (full base brightness)
		// toward index 0, so older parts fade; orbitalPointsColorRelation scales the steepness.
		float valueStep = hsv[2] / FORWARD_ORBIT_POINTS * Settings.orbit.orbitalPointsColorRelation;
		for (int point = FORWARD_ORBIT_POINTS - 1; point >= 0; point--)
		{
			rgb = Color.HSVToColor(1, hsv);
			meshObject.colorAt(
				point,
				Color.red(rgb) / 255.0f,
				Color.green(rgb) / 255.0f,
				Color.blue(rgb) / 255.0f,
				lastAlphaBlending
			);
			hsv[2] -= valueStep;
		}
	}

	public boolean shouldDraw()
	{
		// Checks only the orbit's own flag, while isSuspendedDuringHeavyCpuLoad() also needs the
		// global heavy-load flag.
		return visible && !suspendedDuringHeavyCpuLoad;
	}

	public void update(double epochTime, CelestialBody body)
	{
		if (!isSuspendedDuringHeavyCpuLoad() && isSameMode(epochTime, body))
		{
			if (currentMode == Mode.forward)
				updateForwardOrbitalPoints(epochTime, body);
			else
				updateBackwardOrbitalPoints(epochTime, body);
		}
	}

	private boolean isSuspendedDuringHeavyCpuLoad()
	{
		return (SolarSystem.heavyCpuLoad && suspendedDuringHeavyCpuLoad);
	}
	 
	private boolean isSameMode(double epochTime, CelestialBody body)
	{
		boolean accept = true;
		currentMode = (epochTime > lastUpdateTime?Mode.forward:Mode.backward);
		
		if (currentMode != lastMode)
		{
			// The counter is static, so all orbits share one budget; a refused switch skips the
			// update and leaves lastUpdateTime unchanged, so the next call compares against the
			// same old time.
			accept = (recalculationsAllowed > 0);
			if (accept)
			{
				// Reversing both arrays moves the body vertex and brightest color from the last
				// index to index 0, where backward mode keeps the body.
				meshObject.reverseColorArray();
				meshObject.reverseVertexArray();
				recalculationsAllowed--;
				lastMode = currentMode;
			}
		}
		
		if (accept)
			lastUpdateTime = epochTime;

		return accept;
	}

	private void updateForwardOrbitalPoints(double epochTime, CelestialBody body)
	{
		double diffSinceOrbitalPointCalculation = epochTime - lastOrbitalPointTime;
		int orbitalPoints = 0;
		
		if (diffSinceOrbitalPointCalculation > orbitalPointToPointDuration)
		{
			orbitalPoints = determinePointsToCalculate(epochTime, body, diffSinceOrbitalPointCalculation, orbitalPointToPointDuration, 0);			
			if (orbitalPoints > 0)
			{
				// only shift points down if we don't update all points
				if (orbitalPoints != FORWARD_ORBIT_POINTS - 1)
					meshObject.shiftDownVertexArray(orbitalPoints);
					
				updateOrbitalPoints(orbitalPoints, body);			
			}		
		}

		// the last point always follows the body's current position
		if (orbitalPoints >= 0)
			updateLastOrbitalPoint(epochTime, body);
	}

	private void updateBackwardOrbitalPoints(double epochTime, CelestialBody body)
	{
		int orbitalPoints = 0;	
		if (epochTime < lastOrbitalPointTime)
		{
			// Correction 1 adds a point as soon as time drops below the last vertex, and a zero
			// initial duration makes a first rebuild step back from epochTime itself.
			orbitalPoints = determinePointsToCalculate(epochTime, body, lastOrbitalPointTime - epochTime, 0.0, 1);			
			if (orbitalPoints > 0)
			{
				// only shift points down if we don't update all points
				if (orbitalPoints != FORWARD_ORBIT_POINTS - 1)
					meshObject.shiftDownVertexArray(orbitalPoints);

				updateOrbitalPoints(orbitalPoints, body);			
			}		
		}

		// the last point always follows the body's current position
		if (orbitalPoints >= 0)
			updateLastOrbitalPoint(epochTime, body);
	}

	private int determinePointsToCalculate(double epochTime, CelestialBody body, double diffSinceOrbitalPointCalculation, double initPointToPointDuration, int correction)
	{
		// Whole intervals elapsed plus correction, capped at N-1 because one vertex is reserved
		// for the body; e.g. 3.7 intervals forward gives 3.
		int numOrbitalPoints = (int) ( diffSinceOrbitalPointCalculation / orbitalPointToPointDuration) + correction;
		numOrbitalPoints = Math.min(numOrbitalPoints, FORWARD_ORBIT_POINTS - 1);
		if (lastOrbitalPointTime != 0.0)
		{
			// Too large a jump suspends instead of computing; -1 makes callers skip even the body
			// vertex, and the cleared time forces a full rebuild later.
			if (numOrbitalPoints >= Settings.orbit.orbitalSuspendPoints)
			{
				suspendedDuringHeavyCpuLoad = true;
				visible = false;
				numOrbitalPoints = -1;			
				lastOrbitalPointTime = 0.0;
			}
		}
		else
		{
			// first calculation                	
			suspendedDuringHeavyCpuLoad = false;
			numOrbitalPoints = FORWARD_ORBIT_POINTS - 1;
			// Backdates so N-1 forward steps end at epochTime; e.g. 100 points at step 2 start at
			// epochTime - 198, and the 99th vertex lands on epochTime.
			lastOrbitalPointTime = epochTime - numOrbitalPoints * initPointToPointDuration;
		}

		return numOrbitalPoints;
	}

	private void updateOrbitalPoints(int numOrbitalPoints, CelestialBody body)
	{
		int end = 0;
		if (currentMode == Mode.forward)
			end = FORWARD_ORBIT_POINTS - 1;
		else
			end = FORWARD_ORBIT_POINTS;

		// Forward fills the k indices just below the body vertex at N-1; backward fills the last k
		// indices, since the body sits at index 0.
		for (int point = end - numOrbitalPoints; point < end; point++)
		{
			if (currentMode == Mode.forward)
			{				
				lastOrbitalPointTime += orbitalPointToPointDuration;
				Kepler.calculations(body, coordinates, lastOrbitalPointTime);
			}
			else
			{
				lastOrbitalPointTime -= orbitalPointToPointDuration;
				Kepler.calculations(body, coordinates, (lastOrbitalPointTime - orbitalCorrectionBackward));
			}

			Kepler.ecliptic2SimulationValues(coordinates,coordinates);
			meshObject.vertexAt(point, (float) coordinates.getX(), (float) coordinates.getY(), (float) coordinates.getZ());
		}
	}

	private void updateLastOrbitalPoint(double epochTime, CelestialBody body)
	{
		int last = (currentMode == Mode.forward?FORWARD_ORBIT_POINTS - 1:0);
		meshObject.vertexAt(last, (float) body.simulationPosition.getX(), (float) body.simulationPosition.getY(), (float) body.simulationPosition.getZ());
	}
	
	public void handleAlphaBlending(CelestialBody body)
	{
		if (isSuspendedDuringHeavyCpuLoad())
		{
			visible = false;
		}
		else
		{
			float newAlpha = body.calculateAlpha(CelestialBody.AlphaType.orbit);
			visible = (newAlpha != 0.0f); // no need to draw when alpha is 0.0f

			if (newAlpha != lastAlphaBlending)
			{
				lastAlphaBlending = newAlpha;
			}
		}
	}	
}

/*
 * Flies the camera from its current eye position to a fixed overview point chosen per region,
 * turning the view toward the first body in SolarSystem.bodies. On arrival it pulses that region's
 * bodies through AnimationController.planetPumping. run gets the region's distance from
 * getCenterOffsetFor, builds the end point from it, and hands source, destination and center to
 * the Bézier base class, whose path here has one inner control point. The region groups are looked
 * up by tag when the instance is constructed.
 */
package at.sfk.android.pocket.planets.opengl.animators;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.camera.Camera;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.toolkit.CoordinatesUtility;

public class MapViewAnimator extends BezierPatternAnimator
	{
	/*****************************************************************************************************
	 * 
	 * VARIABLES
	 * 
	 *****************************************************************************************************/
	private CelestialBody[] pumpingPlanets = null;
	
	/**
	 * Separate scratch vector; the base class keeps its own private one.
	 */
	private Vector calculation = new Vector();
	
	private CelestialBody[] innerPlanets     = { SolarSystem.getBodyWithTag("mercury"),
	                                             SolarSystem.getBodyWithTag("venus"),
	                                             SolarSystem.getBodyWithTag("earth"),
	                                             SolarSystem.getBodyWithTag("mars") };
	
	private CelestialBody[] asteroidBelt     = { SolarSystem.getBodyWithTag("vesta"),
                                                 SolarSystem.getBodyWithTag("ceres"),
                                                 SolarSystem.getBodyWithTag("pallas") };
	
	private CelestialBody[] outerPlanets     = { SolarSystem.getBodyWithTag("jupiter"),
                                                 SolarSystem.getBodyWithTag("saturn"),
                                                 SolarSystem.getBodyWithTag("uranus"),
                                                 SolarSystem.getBodyWithTag("neptune") };

	private CelestialBody[] kuiperBelt       = { SolarSystem.getBodyWithTag("orcus"),
                                                 SolarSystem.getBodyWithTag("ixion"),
                                                 SolarSystem.getBodyWithTag("pluto"),
                                                 SolarSystem.getBodyWithTag("haumea"),
                                                 SolarSystem.getBodyWithTag("quaoar"),
                                                 SolarSystem.getBodyWithTag("varuna"),
                                                 SolarSystem.getBodyWithTag("makemake"),
                                                 SolarSystem.getBodyWithTag("noname_2007_OR10"),
                                                 SolarSystem.getBodyWithTag("eris") };

	private CelestialBody[] sedna            = { SolarSystem.getBodyWithTag("sedna") };
	
	
	/*****************************************************************************************************
	 * 
	 * CONSTRUCTION
	 * 
	 *****************************************************************************************************/
	// void - use default
	

	
	/*****************************************************************************************************
	 * 
	 * METHODS
	 * 
	 *****************************************************************************************************/
	/**
	 * 
	 * 
	 * @param positions
	 * @param type
	 */
	public void run(final Camera.Positions positions, final Type type)
		{
		// Distance for the overview point, taken from the orbit of one chosen body of the region.
		double zoomOffset = getCenterOffsetFor(type);
		
		this.calculation.clear();
		// The end point is an absolute position built by setPolar from that distance, not tied to
		// any body.
		this.calculation.setPolar(0.0, 89.9, zoomOffset);
		
		// The start is the current eye, stored relative to the current center reference body so it
		// moves with that body.
		defineSourceAttributes(positions.centerReferenceBody, positions.eye);
		// The offset only shapes the slowdown near the end; the end point itself is not moved.
		defineDestinationAttributes(this.calculation, zoomOffset / 4);
		// The look-at point turns to this body, and it becomes the eye and center reference body
		// halfway through the flight.
		defineCenterAttributes(SolarSystem.bodies[0]);
		
		super.run();
		}
	
	
	/**
	 * 
	 * 
	 * @param type
	 * @return double - center offset
	 */
	private double getCenterOffsetFor(final Type type)
		{
		CelestialBody aim = null;
		// Cleared first so that a previous region's group is not pulsed.
		this.pumpingPlanets = null;
		
		// Each case pairs the body whose orbit sets the distance with the group pulsed on arrival;
		// every Type value has a case, so aim is always set for a non-null type.
		switch(type)
			{
			case inner:
				aim = SolarSystem.getBodyWithTag("mars");
				this.pumpingPlanets = this.innerPlanets;
				break;
			case asteroidBelt:
				aim = SolarSystem.getBodyWithTag("pallas");
				this.pumpingPlanets = this.asteroidBelt;
				break;
			case outer:
				aim = SolarSystem.getBodyWithTag("neptune");
				this.pumpingPlanets = this.outerPlanets;
				break;
			case kuiperBelt:
				aim = SolarSystem.getBodyWithTag("eris");
				this.pumpingPlanets = this.kuiperBelt;
				break;
			case sedna:
				aim = SolarSystem.getBodyWithTag("sedna");
				this.pumpingPlanets = this.sedna;
				break;
			}
		
		return CoordinatesUtility.optimalOrbitDiameter4Display(aim);
		}
	
	
	/**
	 * 
	 * @param positions
	 * @param millisecondsElapsed 
	 * @return boolean - animation stopped
	 */
	@Override
	protected boolean working(final Camera.Positions positions, final long millisecondsElapsed)
		{
		// Pulsing starts only on the frame in which the flight completes.
		boolean stopped = super.working(positions, millisecondsElapsed);
		
		if(stopped && this.pumpingPlanets != null)
			AnimationController.planetPumping(this.pumpingPlanets);
		
		return stopped; 
		}
	
	
	/**
	 * 
	 * 
	 * @return Pattern[]
	 */
	@Override
	protected Pattern[] definePatterns()
		{
		// The middle point sits at the start, pushed half the path length along the world x axis;
		// the outer two patterns only make the count three.
		Pattern[] patterns = { new Pattern(0.0, 0.0, 0.0, 0.0),
		                       new Pattern(0.0, 0.5, 0.0, 0.0),
		                       new Pattern(1.0, 0.0, 0.0, 0.0) };
		
		return patterns;
		}
	
	
	/**
	 * 
	 * 
	 * @return double - rotation starts at
	 */
	@Override
	protected double defineRotationBegin()
		{
		return Settings.camera.animation.mapview.rotationBegin;
		}
	

	/**
	 * 
	 * 
	 * @return double - rotation ends at
	 */
	@Override
	protected double defineRotationEnd()
		{
		return Settings.camera.animation.mapview.rotationEnd;
		}

	
	
	/*****************************************************************************************************
	 * 
	 * ATTACHED CLASS - Type
	 * 
	 *****************************************************************************************************/
	public enum Type
		{
		inner,
		asteroidBelt,
		outer,
		kuiperBelt,
		sedna;
		}
	}

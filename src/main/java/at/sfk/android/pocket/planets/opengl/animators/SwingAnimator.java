/*
 * Swings the eye along a four-point Bézier curve from its current position, kept relative to the
 * current reference body, to a viewing distance from the destination body, turning the view toward
 * that body on the way. run makes the destination both the path's end and its center, so halfway
 * through the camera's reference bodies become the destination. The swing settings give the
 * progress window in which the view turns.
 */
package at.sfk.android.pocket.planets.opengl.animators;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.camera.Camera;

public class SwingAnimator extends BezierPatternAnimator
	{
	/*****************************************************************************************************
	 * 
	 * VARIABLES
	 * 
	 *****************************************************************************************************/
	// void
	

	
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
	 * @param destination
	 */
	public void run(final Camera.Positions positions, final CelestialBody destination)
		{
		defineSourceAttributes(positions.centerReferenceBody, positions.eye);
		defineDestinationAttributes(destination);
		defineCenterAttributes(destination);
		
		super.run();
		}


	/**
	 * 
	 * 
	 * @return Pattern[]
	 */
	@Override
	protected Pattern[] definePatterns()
		{
		// The two inner points sit 0.3 and 0.7 of the way along the path, pushed off it by 0.3/0.3
		// and 0.3/0.2 path lengths along world x/y, which bends the path away from the straight
		// line.
		Pattern[] patterns = { new Pattern(0.0, 0.0, 0.0, 0.0),
		                       new Pattern(0.3, 0.3, 0.3, 0.0),
		                       new Pattern(0.7, 0.3, 0.2, 0.0),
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
		return Settings.camera.animation.swing.rotationBegin;
		}
	

	/**
	 * 
	 * 
	 * @return double - rotation ends at
	 */
	@Override
	protected double defineRotationEnd()
		{
		return Settings.camera.animation.swing.rotationEnd;
		}
	}

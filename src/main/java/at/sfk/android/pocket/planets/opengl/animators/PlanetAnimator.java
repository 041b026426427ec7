/*
 * Pulses the drawn size of a group of bodies a configured number of times. run loads the loop
 * count and loop duration from Settings and arms the animation. Each working frame advances a
 * timer that wraps every duration and counts down loops. While loops remain, it rewrites each
 * target's visibility and pixel-size fields for the current point in the pulse.
 */
package at.sfk.android.pocket.planets.opengl.animators;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.camera.Camera;

public class PlanetAnimator extends Animator
	{
	/*****************************************************************************************************
	 * 
	 * CONSTANTS
	 * 
	 *****************************************************************************************************/
	private static final boolean logClass  = false;
	private static final String  LOG_CLASS = "PlanetAnimator::";
	private static final String  LOG_RUN = LOG_CLASS + "run";
	private static final String  LOG_WORKING = LOG_CLASS + "working";
	

	
	/*****************************************************************************************************
	 * 
	 * VARIABLES
	 * 
	 *****************************************************************************************************/
	private CelestialBody[] targets;
	/**
	 * Milliseconds into the current loop; wrapping keeps it at or below duration.
	 */
	private long timer;
	private long duration;
	private int loops;
	

	
	/*****************************************************************************************************
	 * 
	 * CONSTRUCTION
	 * 
	 *****************************************************************************************************/
	// void
	

	
	/*****************************************************************************************************
	 * 
	 * METHODS
	 * 
	 *****************************************************************************************************/
	@Override
	public void stopAnimations()
		{
		super.stopAnimations();
		
		this.loops = 0;
		}
	
	
	/**
	 * 
	 * 
	 * @param targets
	 */
	public void run(final CelestialBody[] targets)
		{
		this.timer = 0L;
		this.loops = Settings.camera.animation.planet.loops;
		this.duration = Settings.camera.animation.planet.duration;
		this.targets = targets;
		
		super.run();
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
		this.timer += millisecondsElapsed;
		
		// Removes every whole duration crossed: with duration 1000, timer 900 and a 250 ms frame,
		// the timer reaches 1150, loops drop by 1 and the timer wraps to 150.
		if(this.timer > this.duration)
			{
			this.loops -= this.timer / this.duration;
			this.timer %= this.duration;
			}
		
		if(this.loops > 0)
			{
			planetAnimation(this.timer);
			}
		
		// a long frame can skip past zero
		return this.loops <= 0; 
		}
	
	
	/**
	 * 
	 * 
	 * @param timer
	 */
	private void planetAnimation(final long timer)
		{
		final long halfDuration = this.duration / 2;
		
		double scaleFactor;
		
		// Triangle wave: the scale rises from 0 at the start of a loop to scaleFactor at half
		// duration, then falls back to 0 at duration. With scaleFactor 2 and duration 1000, timer
		// 250 and timer 750 both give 1.0.
		if(timer < halfDuration)
			scaleFactor = Settings.camera.animation.planet.scaleFactor * timer / halfDuration;
		else
			scaleFactor = Settings.camera.animation.planet.scaleFactor * ((double) this.duration - timer) / halfDuration;
		
		for(CelestialBody planet : this.targets)
			{
			double size = planet.getAlwaysVisibleSize() * scaleFactor; 
			
			if(planet.isAlwaysVisibleEnabled())
				{
				// With always-visible enabled, the pulse is added on top of the normal size
				// instead of replacing it.
				size += planet.getAlwaysVisibleSize();
				}
			
			planet.visible = true; 
			planet.visiblePixelRadius = size / 2;
			planet.visiblePixelDiameter = size; 
			// Recomputed from the eye distance and the new pixel size, relative to
			// precalculations.visibleAt, so it matches the pulsed size.
			planet.enhancedVisibilityScaleFactor = planet.distanceFromEye * size / planet.precalculations.visibleAt;
			}
		}
	}

/*
 * Turns the camera's look-at point from where it is to a destination body, over a time
 * proportional to the measured angle, without moving the eye. run measures the angle and fixes the
 * starting point. Each working frame adds an eased step to progress and blends between that start
 * and the body's current position. On completion, the center reference body becomes the
 * destination.
 */
package at.sfk.android.pocket.planets.opengl.animators;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.camera.Camera;
import at.sfk.android.pocket.planets.opengl.camera.CameraHelper;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.toolkit.CoordinatesUtility;

public class RotationAnimator extends Animator
	{
	/*****************************************************************************************************
	 * 
	 * CONSTANTS
	 * 
	 *****************************************************************************************************/
	private static final boolean logClass    = false;
	private static final String  LOG_CLASS   = "RotationAnimator::";
	private static final String  LOG_ROTATE  = LOG_CLASS + "rotate";
	private static final String  LOG_ROTATING  = LOG_CLASS + "rotating";
	

	
	/*****************************************************************************************************
	 * 
	 * VARIABLES
	 * 
	 *****************************************************************************************************/
	private Vector source;
	private CelestialBody destination;
	private double duration;
	private double progress;
	

	
	/*****************************************************************************************************
	 * 
	 * CONSTRUCTION
	 * 
	 *****************************************************************************************************/
	public RotationAnimator()
		{
		// source first serves as scratch for the destination's position inside run, and then holds
		// the fixed starting look-at point.
		this.source = new Vector();
		}
	

	
	/*****************************************************************************************************
	 * 
	 * METHODS
	 * 
	 *****************************************************************************************************/
	/**
	 * 
	 * @param positions
	 * @param destination
	 */
	public void run(final Camera.Positions positions, final CelestialBody destination)
		{
		
		// Must happen before source is overwritten with the current center below.
		CoordinatesUtility.absoluteSimulationPosition(destination, this.source);
		double alpha = CameraHelper.angle(positions.center, this.source, positions.eye);
		

		super.run();
		
		
		this.source.set(positions.center);
		this.destination = destination;
		// Milliseconds: an angle of 45 at 30 degreesPerSecond gives 1500.
		this.duration = alpha / Settings.camera.animation.rotation.degreesPerSecond * 1000;
		this.progress = 0;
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
		// The step is capped at this frame's share of the duration and eased by smoothRotate; with
		// duration 1500 and a 15 ms frame, the cap is 0.01.
		this.progress += smoothRotate(this.progress, millisecondsElapsed / this.duration); 
		
		// The destination is read every frame, so a moving body is tracked.
		CoordinatesUtility.absoluteSimulationPosition(this.destination, positions.center);
		
		if(this.progress < 1)
			{
			positions.center.sub(this.source);
			positions.center.mult(this.progress);
			positions.center.add(this.source);
			}
		else
			{
			// progress can overshoot 1, but the center stays exactly on the body position set
			// above.
			reassignPositions(positions);
			}
		
		return this.progress >= 1;
		}
	
	
	/**
	 * 
	 * 
	 * @param positions
	 */
	private void reassignPositions(final Camera.Positions positions)
		{
		positions.centerReferenceBody = this.destination;
		CoordinatesUtility.absoluteSimulationPosition(this.destination, positions.centerReference);
		}
	}

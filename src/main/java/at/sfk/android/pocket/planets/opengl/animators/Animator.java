/*
 * Base state machine shared by all animators: run puts it into preparing, and the next animate
 * call only moves it to working. Each later call hands one frame to the subclass's working until
 * that reports completion, and stopAnimations then returns it to idle. It also provides two easing
 * helpers that turn a fixed per-frame maximum step into a ramped step, based on how far the
 * animation has progressed.
 */
package at.sfk.android.pocket.planets.opengl.animators;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.opengl.camera.Camera;

public abstract class Animator
	{
	/*****************************************************************************************************
	 * 
	 * CONSTANTS
	 * 
	 *****************************************************************************************************/
	private static final boolean logClass            = false;
	private static final String  LOG_CLASS           = "Animator::";
	private static final String  LOG_SMOOTH_ZOOM     = LOG_CLASS + "smoothZoom";
	private static final String  LOG_SMOOTH_ROTATE   = LOG_CLASS + "smoothRotate";
	

	
	/*****************************************************************************************************
	 * 
	 * VARIABLES
	 * 
	 *****************************************************************************************************/
	private AnimationStage stage = AnimationStage.idle;
	

	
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
	public void stopAnimations()
	{
		// Subclasses override this to reset their own counters, and animate calls it when an
		// animation completes, so those overrides run at that point too.
		stage = AnimationStage.idle;
	}
	
	
	/**
	 * 
	 * @param positions
	 * @param millisecondsElapsed 
	 * 
	 * @return boolean - screen update needed
	 */
	public boolean animate(final Camera.Positions positions, final long millisecondsElapsed)
	{
		// Stays true in both active stages, so the frame that moves preparing to working and the
		// frame that ends the animation still ask for a redraw; only idle returns false.
		boolean refreshScreen = true;
		
		switch(stage)
			{
			case preparing:
				stage = AnimationStage.working;
				break;
				
			case working:
				if(working(positions, millisecondsElapsed))
					{
					stopAnimations();
					}
				break;
				
			default:
				refreshScreen = false;
			}	
		
		return refreshScreen;
	}
	
	
	protected void run()
	{
		stage = AnimationStage.preparing;
	}
	
	
	/**
	 * 
	 * 
	 * @param actual
	 * @param max
	 * 
	 * @return double - smoothed value
	 */
	protected double smoothZooming(final double actual, final double max)
	{
		// Below slowDownPoint the step ramps linearly from max*slowDownRate at actual 0 up to max;
		// at or above that point the full max is used. For example, with max 0.1, slowDownRate 0.2
		// and slowDownPoint 0.5, actual 0.25 gives 0.02 + 0.08*0.5 = 0.06.
		double smoothed = max;
		
		if(actual < Settings.camera.animation.zoom.slowDownPoint)
			{
			double start = max * Settings.camera.animation.zoom.slowDownRate;
			double step = max - start; 
			smoothed = start + step * actual / Settings.camera.animation.zoom.slowDownPoint;
			}
		
		return smoothed;
	}
		
	
	/**
	 * 
	 * 
	 * @param actual
	 * @param max
	 * 
	 * @return double - smoothed value
	 */
	protected double smoothRotate(final double actual, final double max)
	{
		// Below accelerationPoint the step ramps up from max*accelerateFrom. Above
		// decelerationPoint it ramps back down to max*decelerateTo, reaching that floor at actual
		// 1, and in between it is max; actual is expected in 0..1. With max 0.05,
		// decelerationPoint 0.8 and decelerateTo 0.1, actual 0.9 gives 0.005 + 0.045*0.5 = 0.0275.
		double smoothed = max;
		
		if(actual < Settings.camera.animation.rotation.accelerationPoint)
			{
			double start = max * Settings.camera.animation.rotation.accelerateFrom;
			double step = max - start; 
			smoothed = start + step * actual / Settings.camera.animation.rotation.accelerationPoint;
			}
		else if(actual > Settings.camera.animation.rotation.decelerationPoint)
			{
			double start = max * Settings.camera.animation.rotation.decelerateTo;
			double step = max - start; 
			smoothed = start + step * (1 - actual) / (1 - Settings.camera.animation.rotation.decelerationPoint);
			}
		
		return smoothed;
	}
	
	
	/**
	 * 
	 * 
	 * @param positions
	 * @param millisecondsElapsed 
	 * 
	 * @return boolean - animation stopped
	 */
	protected abstract boolean working(final Camera.Positions positions, final long millisecondsElapsed);
	
	
	/*****************************************************************************************************
	 * 
	 * ATTACHED CLASS - AnimationStages
	 * 
	 *****************************************************************************************************/
	private enum AnimationStage
		{
		idle,
		preparing,
		working;
		}
	}

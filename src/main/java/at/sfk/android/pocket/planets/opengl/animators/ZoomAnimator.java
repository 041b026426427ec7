/*
 * Moves the camera eye in steps toward the body at the camera center until the eye sits
 * centerOffset away from that body's center. run sets the target distance and the finish threshold
 * and defers rebinding the eye to the center body until the first working call. Each working call
 * shifts the eye into a frame around a point near the target, shortens it there by a time-scaled
 * amount, and shifts it back. It returns true on the tick that reaches the threshold.
 */
package at.sfk.android.pocket.planets.opengl.animators;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.opengl.camera.Camera;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.toolkit.CoordinatesUtility;

public class ZoomAnimator extends Animator 
{
	// --------------------------------------
	// Class Variables
	// --------------------------------------
	
	private static final boolean logClass = false; // Variable to switch logging on/ off for the class
	private static final String LOG_CLASS = "ZoomAnimator::"; 
	private static final String LOG_ZOOM= LOG_CLASS +"zoom"; 
	private static final String LOG_ZOOMING= LOG_CLASS +"zooming";
	
	// --------------------------------------
	// Class Members
	// --------------------------------------

	private double centerOffset;
	/**
	 * Ten percent of centerOffset (1.1-1); it is both the stopping length and the length of the
	 * pad added in front of the target point.
	 */
	private double centerZoomOffset;
	/**
	 * Reused every tick so working allocates no vectors; offset holds the target displacement from
	 * center, zoomOffset the pad.
	 */
	private Vector offset=new Vector();
	private Vector zoomOffset=new Vector();
	/**
	 * Raised in run so that only the first working tick after it rebinds the eye's reference body.
	 */
	private boolean isReassignmentPending;
	
	// --------------------------------------
	// public instance Methods
	// --------------------------------------

	public void run(Camera.Positions cameraPositions) 
	{
		super.run();
		this.centerOffset=CoordinatesUtility.optimalBodyDiameter4Offset(cameraPositions.centerReferenceBody);
		// For example, a centerOffset of 100 gives a centerZoomOffset of 10.
		this.centerZoomOffset=this.centerOffset*(1.1-1);
		
		this.isReassignmentPending=true;
	}
	
	@Override
	protected boolean working(Camera.Positions cameraPositions,long millisecondsElapsed) 
	{		
		if(isReassignmentPending) reassignPositions(cameraPositions);
		
		// offset becomes the direction from center to eye, scaled to the target distance, so the
		// eye ends up on its current line of sight.
		offset.set(cameraPositions.eye);
		offset.sub(cameraPositions.center);
		offset.setLength(centerOffset);
		// The eye now holds its displacement from the target point center+offset.
		cameraPositions.eye.sub(cameraPositions.center);
		cameraPositions.eye.sub(offset);
		
		// The pad moves the frame's origin behind the target point, so the shrinking length still
		// reaches the finish threshold instead of approaching zero.
		zoomOffset.set(cameraPositions.eye);
		zoomOffset.setLength(centerZoomOffset);
		cameraPositions.eye.add(zoomOffset);
	
		double eyeVectorPreviousLength=cameraPositions.eye.length();
		double eyeVectorPreviousOffsetLengthAspectRatio=eyeVectorPreviousLength/centerOffset; // gets 1 if camera eye vector matches the eye offset
		// The per-second rate is scaled by the elapsed time, so a 500 ms tick passes half of
		// zoomRatePerSecond.
		double eyeVectorDelta=smoothZooming(eyeVectorPreviousOffsetLengthAspectRatio,Settings.camera.animation.zoom.zoomRatePerSecond*millisecondsElapsed/1000.0);
		double eyeVectorLength=eyeVectorPreviousLength-eyeVectorPreviousLength*eyeVectorDelta;
		
		// Clamping to centerZoomOffset makes the eye length equal to the pad's, so removing the
		// pad and offset below leaves the eye at centerOffset from center.
		boolean isReady=eyeVectorLength<=centerZoomOffset;
		if(isReady) eyeVectorLength=centerZoomOffset;
		
		// Undo the frame shifts in reverse order to get an absolute eye position again.
		cameraPositions.eye.setLength(eyeVectorLength);
		cameraPositions.eye.sub(zoomOffset);
		cameraPositions.eye.add(offset);
		cameraPositions.eye.add(cameraPositions.center);		
		
		return isReady;
	}
	
	// --------------------------------------
	// private instance Methods
	// --------------------------------------
	
	private void reassignPositions(Camera.Positions cameraPositions)
	{
		// The eye now follows the center body, and its reference is reset to the body's current
		// position, so the next relative update starts from a zero displacement.
		cameraPositions.eyeReferenceBody=cameraPositions.centerReferenceBody;
		CoordinatesUtility.absoluteSimulationPosition(cameraPositions.eyeReferenceBody,cameraPositions.eyeReference);
		
		isReassignmentPending=false;
	}
}

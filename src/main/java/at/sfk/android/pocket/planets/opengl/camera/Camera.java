/*
 * Holds the camera as static state, with the eye and center each bound to a celestial body that
 * they follow as it moves. timerTick runs once per frame. It shifts both points by their bodies'
 * movement since the last tick and derives the viewing vector eye minus center. Queued touch
 * commands are drained, which stops running animations, and the lazy rotation and zoom velocities
 * are applied. The viewing vector is written back to the eye, which is then kept between the body
 * surface and a maximum distance. After animations run, the result is copied into the batch
 * buffer, and look hands it to OpenGL.
 */
package at.sfk.android.pocket.planets.opengl.camera;

import android.opengl.GLU;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.animators.AnimationController;
import at.sfk.android.pocket.planets.opengl.animators.MapViewAnimator;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.opengl.renderer.BatchBuffer;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.toolkit.Command;
import at.sfk.android.pocket.planets.toolkit.CommandQueue;
import at.sfk.android.pocket.planets.toolkit.CoordinatesUtility;

import javax.microedition.khronos.opengles.GL10;

public class Camera 
{
	// --------------------------------------
	// Class Variables
	// --------------------------------------
	
	private static final boolean logClass = false; // Variable to switch logging on/ off for the class
	private static final String LOG_CLASS = "Camera::"; 
	private static final String LOG_LOOK = LOG_CLASS+"look"; 
	private static final String LOG_LOOK_AT = LOG_CLASS+"lookAt"; 
	private static final String LOG_TIMER_TICK = LOG_CLASS+"timerTick";
	private static final String LOG_TOUCH_TIP = LOG_CLASS+"touchTip";
	private static final String LOG_TOUCH_MOVE = LOG_CLASS+"touchMove";
	private static final String LOG_TOUCH_MULTI_MOVE = LOG_CLASS+"touchMultiMove";
	/**
	 * The square root of 2.1; changing it moves the collision surface.
	 */
	private static final double SURFACE_RADIUS_FACTOR=Math.sqrt(2.1); // scales the body radius used for the surface distance
	/**
	 * Touch commands are queued here and drained in full at the start of the next timerTick.
	 */
	public static CommandQueue cmdQueue=new CommandQueue();
	public static Vector up=new Vector(0,1,0); // default up vector for camera
	public static double aspectRatio=1; // length/ width
	public static boolean eyeRelative=true; // camera will follow changes of eyes referencing celestial object
	
	// --------------------------------------
	// Class Members
	// --------------------------------------
	
	public static Positions positions=new Positions();
	/**
	 * Eye minus center, valid only between enterViewingVectorMode and exitViewingVectorMode; touch
	 * and lazy rotations and zooms change this vector, not the eye itself.
	 */
	private static Vector viewingVector=new Vector();
	/**
	 * Scratch vector shared by checkDistanceLimits and getEyeCenterObjectSurfaceDistance; each
	 * call overwrites it with the center body's absolute position.
	 */
	private static Vector calculationBuffer=new Vector();
	/**
	 * Latched until read once through hadSurfaceCollision(); the massive flag has no reset on read
	 * and changes only at the next collision.
	 */
	private static boolean hadSurfaceCollision=false;
	private static boolean hadMassiveSurfaceCollision=false;
	
	/**
	 * Position of the first finger at touch down, used as one end of the pinch base distance.
	 */
	private static float autoX=0;
	private static float autoY=0;
	/**
	 * Lazy velocities, applied as a fraction of themselves per Settings.input.lazy.duration of
	 * elapsed time.
	 */
	private static float autoDX=0;
	private static float autoDY=0;
	/**
	 * Decay thresholds set at release; while zero, the matching velocity is applied undamped.
	 */
	private static float lazyDX=0;
	private static float lazyDY=0;
	/**
	 * Pinch base distance between both fingers, the reference length for lazy zoom ratios.
	 */
	private static float autoZoom=0;
	private static float autoDeltaZoom=0;
	private static float lazyDeltaZoom=0;
	
	private Camera()
	{
	}
	
	// --------------------------------------
	// Class Methods
	// --------------------------------------
	
	/**
	 * Sets the camera viewing vector, center and up to the OpenGL context
	 */
	public static void look(GL10 gl,BatchBuffer batchBuffer)
	{ 
		Vector eye=batchBuffer.eye;
		Vector center=batchBuffer.center; 
		Vector drawingOffset=batchBuffer.drawingOffset; 
		// drawingOffset is minus the center, so the center is drawn at the origin and eye
		// coordinates stay small.
		GLU.gluLookAt(gl,	(float)(eye.getX()+drawingOffset.getX()),(float)(eye.getY()+drawingOffset.getY()),(float)(eye.getZ()+drawingOffset.getZ()),
				 			(float)(center.getX()+drawingOffset.getX()),(float)(center.getY()+drawingOffset.getY()),(float)(center.getZ()+drawingOffset.getZ()),
				 			(float)up.getX(),(float)up.getY(),(float)up.getZ());
	}
	
	/**
	 * Moves the center of the camera vector to the given polar system center and points it into the viewing direction
	 */
	public static void lookAt(CelestialBody referenceBody,double directionH,double directionV,double distance) 
	{
		// update position vectors
		positions.centerReferenceBody=referenceBody;
		// Eye and center follow the same body after this call.
		positions.eyeReferenceBody=referenceBody;
		CoordinatesUtility.absoluteSimulationPosition(positions.centerReferenceBody, positions.center);
		// the next tick moves eye and center from where the body is now
		positions.centerReference.set(positions.center);
		positions.eyeReference.set(positions.center);
		// Eye is placed at the given polar angles and distance around the origin, then moved to
		// sit around the body.
		positions.eye.setPolar(directionH,directionV,distance);
		// move vector to polar system center
		positions.eye.add(positions.center);
	}
	
	public static void swingTo(CelestialBody referenceBody)
	{ 
		AnimationController.swingTo(positions,referenceBody);
	}
		
	public static void viewFrom(MapViewAnimator.Type type)
	{ 
		AnimationController.viewFrom(positions,type);
	}
	
	public static void timerTick(BatchBuffer batchBuffer,long millisecondsElapsed)
	{
		enterViewingVectorMode(); // converts eye coordinates from relative to body to absolute
		if(cmdQueue.hasCommands())
		{
			// Any new touch input cancels running animations before the commands are applied.
			AnimationController.stopAnimations();
			processCommandQueue(); // process lots at once
		}
		
		if(Settings.input.lazy.enabled) processLazyInput(millisecondsElapsed);
		
		exitViewingVectorMode(batchBuffer); // applies the viewing vector back to the eye position
		// Limits run before animations, so positions set by animations are not clamped until the
		// next tick.
		checkDistanceLimits();
		
		AnimationController.animatePositions(positions,millisecondsElapsed);
		// the batch draws this tick's final eye and center, as the drawing offset below
		batchBuffer.eye.set(positions.eye);
		batchBuffer.center.set(positions.center);
		
		// Uses the center after animation, so it matches the copied eye and center.
		defineDrawingOffset(batchBuffer);
	}
	
	public static boolean hadSurfaceCollision()
	{
		boolean value=hadSurfaceCollision; // flag is reset after being read
		hadSurfaceCollision=false;
		return value;
	}
	
	public static boolean hadMassiveSurfaceCollision()
	{
		// Stays true after reading until the next collision recomputes it.
		return hadMassiveSurfaceCollision;
	}
	
	// --------------------------------------
	// private instance Methods
	// --------------------------------------

	private static void checkDistanceLimits()
	{
		double diff=0;
		
		double distanceToCenterRadius=getEyeCenterObjectSurfaceDistance();
		if(distanceToCenterRadius<=0)
		{
			hadSurfaceCollision=true;
			// A collision counts as massive when the lazy zoom velocity exceeds the larger screen
			// dimension times brokenFactor.
			hadMassiveSurfaceCollision=autoDeltaZoom>Math.max(SpaceRenderer.screenHeight,SpaceRenderer.screenWidth)*Settings.fun.glass.brokenFactor;
			// A negative surface distance pushes the eye outward; a positive overshoot beyond
			// the maximum distance pulls it inward.
			diff=distanceToCenterRadius;
		}
		
		// After a collision the distance is at most zero, so this is false unless
		// maxEyeCenterDistance is negative.
		boolean tooFar=Settings.camera.maxEyeCenterDistance<distanceToCenterRadius;
		if(tooFar)
		{
			diff=distanceToCenterRadius-Settings.camera.maxEyeCenterDistance;
		}
		
		if(diff!=0)
		{
			// The correction vector points from eye to body with length diff, so a positive diff
			// moves the eye closer and a negative one pushes it out. For example, a surface
			// distance of -2 moves the eye 2 units away, leaving it on the surface.
			CoordinatesUtility.absoluteSimulationPosition(positions.centerReferenceBody,calculationBuffer);
			calculationBuffer.sub(positions.eye);
			calculationBuffer.setLength(diff);
			positions.eye.add(calculationBuffer);
			
			// Reversing the lazy zoom makes the camera bounce back from the limit instead of
			// pressing into it.
			if(autoDeltaZoom!=0) autoDeltaZoom*=-1;
		}
	}
	
	public static boolean isBusy()
	{
		return autoDeltaZoom!=0||autoDX!=0||autoDY!=0;
	}
	
	private static void enterViewingVectorMode()
	{
		// With eyeRelative off, the eye keeps its absolute position while the center still follows
		// its body.
		if(eyeRelative) updateRelativePositions(positions.eye,positions.eyeReference,positions.eyeReferenceBody );
		updateRelativePositions(positions.center,positions.centerReference,positions.centerReferenceBody );
		
		viewingVector.set(positions.eye);
		viewingVector.sub(positions.center);
	}
	
	private static void updateRelativePositions(Vector relative,Vector absolute,CelestialBody owner)
	{
		// Shifts the point by the body's movement since the last tick: a body moving from x=10 to
		// x=12 takes an eye at x=15 to x=17.
		relative.sub(absolute);
		CoordinatesUtility.absoluteSimulationPosition(owner,absolute);
		relative.add(absolute);
	}
	
	private static void exitViewingVectorMode(BatchBuffer batchBuffer)
	{
		// The eye is rebuilt from the center and the possibly rotated or scaled viewing vector.
		viewingVector.add(positions.center);
		positions.eye.set(viewingVector);
		
		batchBuffer.eye.set(positions.eye);
		batchBuffer.center.set(positions.center);
	}
	
	private static void defineDrawingOffset(BatchBuffer batchBuffer)
	{
		batchBuffer.drawingOffset.set(positions.center); // visual absolute position is equivalent to drawing offset
		batchBuffer.drawingOffset.negate();
	}
	
	private static void processLazyInput(long millisecondsElapsed)
	{
		if(autoDeltaZoom!=0) processLazyZoom(millisecondsElapsed);
		if(autoDX!=0 || autoDY!=0) processLazyRotation(millisecondsElapsed);
	}
	
	public static void resetLazyMotion()
	{
		autoDX=0;
		autoDY=0;
		autoDeltaZoom=0;
	}
	
	private static void processLazyZoom(long millisecondsElapsed)
	{
		// Fraction of the lazy duration this tick covers; 16 ms with a duration of 160 gives 0.1.
		double frameFactor=millisecondsElapsed*1.0/Settings.input.lazy.duration;
		// Scales the viewing vector by base/(base+delta*f): a base of 100, a delta of 50 and f 0.1
		// give 100/105, about 0.95.
		CameraHelper.zoom(viewingVector,Math.abs(autoZoom/(autoZoom+autoDeltaZoom*frameFactor)));
		
		// Decay starts only after the second finger lifts, which sets lazyDeltaZoom. The velocity
		// loses f/lazyFactor of itself per tick and snaps to zero once it falls below the
		// threshold.
		if(lazyDeltaZoom!=0)
		{
			frameFactor/=Settings.input.lazy.lazyFactor; // damping for lazy
			
			if(Math.abs(autoDeltaZoom)<Math.abs(lazyDeltaZoom)) {autoDeltaZoom=0; lazyDeltaZoom=0;}
			autoDeltaZoom-=autoDeltaZoom*frameFactor;
		}
	}
	
	private static void processLazyRotation(long millisecondsElapsed)
	{
		double frameFactor=millisecondsElapsed*1.0/Settings.input.lazy.duration;
		CameraHelper.rotate(viewingVector,autoDX*frameFactor,autoDY*frameFactor);
		
		if(lazyDX!=0 || lazyDY!=0)
		{
			frameFactor/=Settings.input.lazy.lazyFactor; // damping for lazy
			
			// Each axis snaps to zero on its own when its speed falls under its release threshold.
			if(Math.abs(autoDX)<Math.abs(lazyDX)) {autoDX=0; lazyDX=0;}
			if(Math.abs(autoDY)<Math.abs(lazyDY)) {autoDY=0; lazyDY=0;}
			autoDX-=autoDX*frameFactor;
			autoDY-=autoDY*frameFactor;
		}
	}
	
	private static void processCommandQueue()
	{
		if(cmdQueue.hasCommands())
		{
			do 
			{
				Command cmd=cmdQueue.dump();
				
				handleTouchscreenCommand(cmd);
			} while(cmdQueue.hasCommands());
		}
	}

	private static void handleTouchscreenCommand(Command cmd)
	{
		// Params layout depends on the type: x,y for touch events, x,y,dx,dy for moves, and two
		// such groups plus dr,dd for multi moves.
		switch(cmd.type)
		{
			case touchDown: onTouchDown(cmd.params[0],cmd.params[1]); break;
			case additionalTouchDown: onAdditionalTouchDown(cmd.params[0],cmd.params[1]); break;
			case touchUp: onTouchUp(cmd.params[0],cmd.params[1]); break;
			case additionalTouchUp: onAdditionalTouchUp(cmd.params[0],cmd.params[1]); break;
			case touchTip: onTouchTip(cmd.params[0],cmd.params[1]); break;
			case touchMove: onTouchMove(cmd.params[0],cmd.params[1],cmd.params[2],cmd.params[3]); break;
			case touchMultiMove: onMultiTouchMove(cmd.params[0],cmd.params[1],cmd.params[2],cmd.params[3],cmd.params[4],cmd.params[5],cmd.params[6],cmd.params[7],cmd.params[8],cmd.params[9]); break;
			default: break;
		}
	}
	
	private static void onTouchDown(float newX,float newY)
	{
		autoX=newX;
		autoY=newY;

		// Clearing the thresholds stops decay while the finger is down, so any remaining velocity
		// keeps its value until release.
		lazyDX=0;
		lazyDY=0;
	}
	
	private static void onTouchUp(float newX,float newY)
	{
		if(Settings.input.lazy.enabled)
		{
			// The threshold is lazyLimit times the release velocity, as a magnitude, so decay
			// stops at that fraction of the starting speed.
			lazyDX=autoDX*Settings.input.lazy.lazyLimit;
			lazyDY=autoDY*Settings.input.lazy.lazyLimit;
			
			lazyDX=Math.abs(lazyDX);
			lazyDY=Math.abs(lazyDY);
		}
	}
	
	private static void onAdditionalTouchDown(float newX,float newY)
	{
		float dx=autoX-newX;
		float dy=autoY-newY;
		
		// Distance from the first finger's down position to the second finger.
		autoZoom=(float)Math.sqrt(dx*dx+dy*dy);
		// A new pinch cancels the decay of an earlier one, as a new touch does for rotation.
		lazyDeltaZoom=0;
	}
	
	private static void onAdditionalTouchUp(float newX,float newY)
	{
		if(Settings.input.lazy.enabled)
		{
			lazyDeltaZoom=autoDeltaZoom*Settings.input.lazy.lazyLimit;
			lazyDeltaZoom=Math.abs(lazyDeltaZoom);
		}
	}
	
	private static void onTouchTip(float eventX, float eventY)
	{
		// A tap on empty space returns no body and does nothing.
		CelestialBody selectedBody=CoordinatesUtility.celestialBodyHitTest(eventX,eventY);
		if(selectedBody!=null)
		{
			touchTipCameraManagement(selectedBody);
		}
	}
	
	private static void touchTipCameraManagement(CelestialBody selectedBody)
	{
		// Tapping another body turns the camera toward it; tapping the centered body starts a zoom
		// toward it instead.
		if(selectedBody!=positions.centerReferenceBody)
		{
			AnimationController.rotate(positions,selectedBody);
		}
		else AnimationController.zoom(positions);
	}
	
	private static void onTouchMove(float eventX, float eventY,float dx,float dy)
	{
		// A move of 30 in dx changes the horizontal angle by 3.
		float dampingFactor=10;
		
		if(Settings.input.lazy.enabled)
		{
			autoDX+=dx/dampingFactor;
			autoDY+=dy/dampingFactor;
		}
		else CameraHelper.rotate(viewingVector,dx/dampingFactor,dy/dampingFactor);
	}
	
	private static void onMultiTouchMove(float eventX1, float eventY1,float dx1,float dy1,float eventX2, float eventY2,float dx2,float dy2,float dr,float dd)
	{
		float dampingFactor=10;
		// fac is 1 with the current damping, so dd passes unscaled.
		float fac=dampingFactor/10.0f;
		
		if(Settings.input.lazy.enabled)
		{
			autoDeltaZoom+=dd*fac;
		}
		else CameraHelper.zoom(viewingVector,Math.abs(dr/(dr+dd*fac)));
	}
	
	// --------------------------------------
	// Getter-/ Setter- Methods
	// --------------------------------------
	
	public static double getEyeCenterObjectSurfaceDistance()
	{
		CoordinatesUtility.absoluteSimulationPosition(positions.centerReferenceBody,calculationBuffer);
		// Distance from the eye to the body minus the radius times about 1.449, so a body of
		// radius 10 has its surface at 14.49 from its center.
		return Vector.distance(positions.eye,calculationBuffer)-positions.centerReferenceBody.radius*SURFACE_RADIUS_FACTOR;
	}
	
	// --------------------------------------
	// nested classes
	// --------------------------------------
	
	public static class Positions
	{
		/**
		 * Each reference vector stores its body's absolute position from the last update; the eye
		 * and center are moved by changes of it.
		 */
		public CelestialBody centerReferenceBody=null;
		public Vector centerReference=new Vector();
		public Vector center=new Vector();
		public CelestialBody eyeReferenceBody=null;
		public Vector eyeReference=new Vector();
		public Vector eye=new Vector();
	}
}

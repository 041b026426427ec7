/*
 * Moves the camera eye along an n-point Bézier curve whose end points follow moving bodies. Its
 * inner control points are rebuilt every frame from subclass patterns, scaled to the current
 * start-to-end vector. Subclasses call the define*Attributes methods and then run. Each working
 * frame recomputes the points and their control-polygon length, advances a distance along the
 * polygon (accelerating near the start, decelerating near the end) and evaluates the curve at the
 * resulting fraction. Once past halfway, the eye and center reference bodies switch to the center
 * body, and between rotateBegin and rotateEnd the look-at point blends from the source body toward
 * the center body.
 */
package at.sfk.android.pocket.planets.opengl.animators;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.camera.Camera;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.science.Bezier;
import at.sfk.android.pocket.planets.toolkit.CoordinatesUtility;

public abstract class BezierPatternAnimator extends Animator
	{
	/*****************************************************************************************************
	 * 
	 * CONSTANTS
	 * 
	 *****************************************************************************************************/
	private static final boolean logClass                      = false;
	private static final String  LOG_CLASS                     = "BezierPatternAnimator::";
	private static final String  LOG_ADJUST_EYE                = LOG_CLASS + "adjustEye";
	private static final String  LOG_ADJUST_CENTER             = LOG_CLASS + "adjustCenter";
	private static final String  LOG_ADJUST_CENTER_FINAL_POSITION = LOG_CLASS + "adjustCenterFinalPosition";
	private static final String  LOG_WORKING                   = LOG_CLASS + "working";
	private static final String  LOG_REASSIGN_POSITIONS        = LOG_CLASS + "reassignPositions";
	

	
	/*****************************************************************************************************
	 * 
	 * VARIABLES
	 * 
	 *****************************************************************************************************/
	private Vector              sourcePos                 = new Vector();
	/**
	 * When set, sourcePos is an offset from this body rather than an absolute point, so the start
	 * of the path follows the body.
	 */
	private CelestialBody       source                    ;
	private double              sourceOffset              ;
	private double              sourceZoomOffset          ;
	
	private Vector              destinationPos            = new Vector();
	private CelestialBody       destination               ;
	private double              destinationOffset         ;
	private double              destinationZoomOffset     ;
	
	private CelestialBody       center;
	
	private Vector              vector                    = new Vector();
	private Vector              calculation               = new Vector();
	
	private Vector[]            points                    = null;
	/**
	 * Sum of the control-polygon segment lengths, not the length of the curve; currentDistance is
	 * the distance travelled along the polygon, and their ratio becomes the curve parameter.
	 */
	private double              totalDistance;
	private double              currentDistance;
	
	private Pattern[]           patterns                  = null;
	
	private double              rotateBegin;
	private double              rotateEnd;
	
	/**
	 * Each flag guards a one-time step in working and is re-armed by run.
	 */
	private boolean             isReassignmentPending;
	private boolean             isFinalRotationStepPending;
	

	
	/*****************************************************************************************************
	 * 
	 * CONSTRUCTION
	 * 
	 *****************************************************************************************************/
	public BezierPatternAnimator()
		{
		// These abstract hooks run inside the constructor, before subclass field initializers, so
		// overrides must not read subclass instance fields.
		patterns = definePatterns();
		rotateBegin = defineRotationBegin();
		rotateEnd = defineRotationEnd();
		
		reservePoints();
		}
	
	
	private void reservePoints()
		{
		// One point per pattern; the first and last patterns only fix the count, because
		// calculateStartAndEndPos supplies the end points.
		points = new Vector[patterns.length];
		for(int index = 0; index < points.length; index++)
			points[index] = new Vector();
		}
	
	

	/*****************************************************************************************************
	 * 
	 * METHODS
	 * 
	 *****************************************************************************************************/
	/**
	 * 
	 * 
	 * @param source
	 * @param sourcePosition
	 */
	protected void defineSourceAttributes(final CelestialBody source, final Vector sourcePosition)
		{
		this.source = source; 
		
		// Stores the eye as an offset from the body's current position; its length, sourceOffset,
		// sets the scale of the early zoom steps.
		CoordinatesUtility.absoluteSimulationPosition(source, this.calculation);
		this.sourcePos.set(sourcePosition);
		this.sourcePos.sub(this.calculation);
		this.sourceOffset = this.sourcePos.length();
		// With a zoomOffset setting of 0.9 this is a tenth of the eye distance; it keeps the first
		// steps above zero while currentDistance is still 0.
		this.sourceZoomOffset = this.sourceOffset * (1 - Settings.camera.animation.zoom.zoomOffset);
		}
	
	
	/**
	 * 
	 * 
	 * @param sourcePosition
	 * @param offset
	 */
	protected void defineSourceAttributes(final Vector sourcePosition, final double offset)
		{
		// Fixed absolute start; a null source makes calculateStartAndEndPos use sourcePos as it
		// stands.
		this.sourcePos.set(sourcePosition);
		this.source = null;
		this.sourceOffset = offset;
		this.sourceZoomOffset = this.sourceOffset * (1 - Settings.camera.animation.zoom.zoomOffset);
		}
	
	
	/**
	 * 
	 * 
	 * @param destination
	 */
	protected void defineDestinationAttributes(final CelestialBody destination)
		{
		this.destination = destination; 
		// The path stops this far short of the body, and the same value scales the slowdown near
		// the end.
		this.destinationOffset = CoordinatesUtility.optimalBodyDiameter4Offset(destination);
		this.destinationZoomOffset = this.destinationOffset * (1 - Settings.camera.animation.zoom.zoomOffset);
		}
	
	
	/**
	 * 
	 * 
	 * @param destinationPosition
	 * @param offset
	 */
	protected void defineDestinationAttributes(final Vector destinationPosition, final double offset)
		{
		// Fixed absolute end; the offset only shapes the speed near the end and does not shorten
		// the path.
		this.destinationPos.set(destinationPosition);
		this.destination = null;
		this.destinationOffset = offset;
		this.destinationZoomOffset = this.destinationOffset * (1 - Settings.camera.animation.zoom.zoomOffset);
		}
	
	
	/**
	 * 
	 * 
	 * @param center
	 */
	protected void defineCenterAttributes(final CelestialBody center)
		{
		this.center = center;
		}
	

	@Override
	public void run()
		{
		super.run();
		
		// totalDistance is kept, but with currentDistance at 0 the rescale in
		// calculatePointToPointLengths leaves the distance at 0.
		this.currentDistance = 0.0;
		this.isReassignmentPending = true;
		this.isFinalRotationStepPending = true;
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
		// Order matters: the points must be current before their lengths are summed, and the
		// lengths before progress, because progress is a ratio of distances on this frame's
		// polygon.
		calculateStartAndEndPos();
		
		recalculateBezierParameter();
		
		calculatePointToPointLengths();

		double progress = calculateProgress(millisecondsElapsed);
		
		// Runs once, on the first frame past halfway.
		if(progress > 0.5 && this.isReassignmentPending)
			reassignPositions(positions);
		
		adjustEye(positions.eye, progress);
		
		if(progress >= this.rotateBegin)
			{
			if(progress <= this.rotateEnd)
				{
				double rotationInterval = this.rotateEnd - this.rotateBegin;
				double rotationProgress = progress - this.rotateBegin;
				// Maps progress inside [rotateBegin, rotateEnd] to 0..1; for example, begin 0.2,
				// end 0.6 and progress 0.3 give 0.25.
				adjustCenter(positions.center, rotationProgress / rotationInterval);
				}
			else if(this.isFinalRotationStepPending)
				adjustCenterFinalPosition(positions);
			}
				
		// True only on the frame in which calculateProgress has clamped progress to exactly 1.0.
		return progress == 1.0;
		}
	
	
	private void calculateStartAndEndPos()
		{
		final int END = this.points.length - 1;
		
		if(this.source == null)
			this.points[0].set(this.sourcePos);
		else
			{
			// Body position plus the stored offset, so the start moves with the source body.
			CoordinatesUtility.absoluteSimulationPosition(this.source, this.points[0]);
			this.points[0].add(this.sourcePos);
			}
		
		if(this.destination == null)
			this.points[END].set(this.destinationPos);
		else
			{
			CoordinatesUtility.absoluteSimulationPosition(this.destination, this.points[END]);
			
			// Pulls the end back from the body by destinationOffset along the start-to-body
			// direction, so the eye stops that far away, on the side it approaches from.
			this.calculation.set(this.points[END]);
			this.calculation.sub(this.points[0]);
			this.calculation.setLength(this.destinationOffset);
			this.points[END].sub(this.calculation);
			}
		}
	
	
	private void recalculateBezierParameter()
		{
		this.vector.set(this.points[this.points.length - 1]);
		this.vector.sub(this.points[0]);
		
		// Each inner point is start + vector*offset + point*|vector|: offset places it along the
		// straight path, and point pushes it off along world axes, scaled by path length. With
		// start at the origin, end at (10,0,0) and a pattern of 0.3 with (0.3,0.3,0), the point
		// becomes (6,3,0).
		for(int index = 1; index < this.points.length - 1; index++)
			{
			this.calculation.set(this.vector);
			this.calculation.mult(this.patterns[index].offset);
			this.points[index].set(this.patterns[index].point);
			this.points[index].mult(this.vector.length());
			this.points[index].add(this.points[0]);
			this.points[index].add(this.calculation);
			}
		}
	
	
	private void calculatePointToPointLengths()
		{
		// -1 marks the first call after construction, when no earlier length exists.
		double relativeDistance = -1;
		
		if(this.totalDistance != 0.0)
			relativeDistance = this.currentDistance / this.totalDistance;
		
		this.totalDistance = 0.0;
		
		for(int index = 0; index < this.points.length - 1; index++)
			this.totalDistance += Vector.distance(this.points[index], this.points[index + 1]);
		
		// Keeps the same fraction of the path when the polygon changes length, so 30 of 100
		// becomes 36 of 120; right after run, currentDistance is 0 and nothing is rescaled.
		if(relativeDistance > 0)
			this.currentDistance = this.totalDistance * relativeDistance;
		}
	
	
	private double calculateProgress(final long millisecondsElapsed)
		{
		double progress = this.currentDistance / this.totalDistance;
		// Per-frame cap as a fraction; for example, a rate of 2 per second and a 16 ms frame give
		// 0.032.
		double maxStep = Settings.camera.animation.zoom.zoomRatePerSecond * millisecondsElapsed / 1000.0;
		
		double smoothedStep;
		
		if(progress < 0.5)
			{
			// Distance travelled, measured in multiples of the starting eye-to-body distance, so
			// the slow start lasts until the eye has moved slowDownPoint times that distance.
			double fromSource = this.currentDistance / this.sourceOffset;
			smoothedStep = smoothZooming(fromSource, maxStep);
			
			// The step grows with the distance already travelled, so the departure speeds up
			// geometrically.
			this.currentDistance += (this.currentDistance + this.sourceZoomOffset) * smoothedStep;
			}
		else
			{
			// Near the end the step is proportional to the remaining distance plus
			// destinationZoomOffset, so it shrinks as the target nears but never reaches zero; the
			// final step overshoots and is clamped below.
			double fromTarget = this.totalDistance - this.currentDistance;
			smoothedStep = smoothZooming(fromTarget / this.destinationOffset, maxStep);
			
			this.currentDistance += (fromTarget + this.destinationZoomOffset) * smoothedStep;			}
		
		progress = this.currentDistance / this.totalDistance;
		
		// The clamp makes progress land on exactly 1.0, which working tests with equality.
		if(progress > 1.0)
			progress = 1.0;
		
		return progress;
		}
	
	
	/**
	 * 
	 * 
	 * @param eyePosition
	 * @param progress
	 */
	private void adjustEye(final Vector eyePosition, final double progress)
		{
		// progress is used directly as the curve parameter.
		Bezier.nBezier(this.points, eyePosition, progress);
		}
	
	
	/**
	 * 
	 * 
	 * @param centerPosition
	 * @param progress
	 */
	private void adjustCenter(final Vector centerPosition, final double progress)
		{
		// Linear blend from the source body's current position to the center body's current
		// position: 0 looks at the source body and 1 at the center body.
		CoordinatesUtility.absoluteSimulationPosition(this.center, centerPosition);

		CoordinatesUtility.absoluteSimulationPosition(this.source, this.calculation);
		centerPosition.sub(this.calculation);
		centerPosition.mult(progress);
		centerPosition.add(this.calculation);
		}
	
	
	/**
	 * 
	 * 
	 * @param positions
	 */
	private void adjustCenterFinalPosition(final Camera.Positions positions)
		{
		// Snaps the look-at point to the center body once rotateEnd is passed; after that, later
		// frames leave positions.center to other code.
		CoordinatesUtility.absoluteSimulationPosition(this.center, positions.center);
		
		this.isFinalRotationStepPending = false;
		}
	
	
	/**
	 * 
	 * 
	 * @param positions
	 */
	private void reassignPositions(final Camera.Positions positions)
		{
		// From here on, the eye and center are tracked relative to the center body.
		positions.eyeReferenceBody = positions.centerReferenceBody = this.center;
		CoordinatesUtility.absoluteSimulationPosition(this.center, positions.centerReference);
		CoordinatesUtility.absoluteSimulationPosition(this.center, positions.eyeReference);
	
		this.isReassignmentPending = false;
		}
	
	
	/**
	 * 
	 * 
	 * @return Pattern[]
	 */
	protected abstract Pattern[] definePatterns();
	
	
	/**
	 * 
	 * 
	 * @return double - rotation starts at
	 */
	protected abstract double defineRotationBegin();
	

	/**
	 * 
	 * 
	 * @return double - rotation ends at
	 */
	protected abstract double defineRotationEnd();
	

	
	/*****************************************************************************************************
	 * 
	 * ATTACHED CLASS - Pattern
	 * 
	 *****************************************************************************************************/
	protected class Pattern
		{
		/**
		 * Fraction of the start-to-end vector at which this control point sits along the straight
		 * path.
		 */
		private double offset;
		/**
		 * Displacement along world axes, multiplied by the path length.
		 */
		private Vector point;
		
		/**
		 * 
		 * @param offset
		 * @param x
		 * @param y
		 * @param z
		 */
		public Pattern(double offset, double x, double y, double z)
			{
			this.offset = offset;
			this.point = new Vector(x, y, z);
			}
		}
	}

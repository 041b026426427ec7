/*
 * Derives the simulated date from touch input on the time spinner and from timer ticks. Touch
 * events waiting in the shared cmdQueue are drained at the start of each timerTick and sent to the
 * touch handlers, which scroll the spinner and advance the shared starDate. A drag records each
 * move's distance and interval. On release, their averages may start an auto motion that keeps
 * scrolling at that speed. With neither touch nor auto motion active, the date advances by the
 * elapsed milliseconds. create must run before draw and isBusy, which use the spinner without a
 * null check.
 */
package at.sfk.android.pocket.planets.toolkit;

import android.content.Context;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.objects.TimeSpinner;
import at.sfk.android.pocket.planets.opengl.mesh.InfoCenter;

import java.io.IOException;
import java.util.Arrays;
import java.util.GregorianCalendar;

import javax.microedition.khronos.opengles.GL10;

public class TimelineController {

	private final static String LOG_CLASS = "TimelineController::";
	private final static String LOG_ON_TOUCH_DOWN = LOG_CLASS + "onTouchDown";
	private final static String LOG_ON_TOUCH_UP = LOG_CLASS + "onTouchUp";
	private final static String LOG_ON_TOUCH_MOVE = LOG_CLASS + "onTouchMove";
	private final static String LOG_ON_TOUCH_MULTI_MOVE = LOG_CLASS + "onTouchMultiMove";
	private final static boolean logClass = false;


	//	time keeper
	public static GregorianCalendar starDate = new GregorianCalendar();
	/**
	 * Static, so it can be filled from outside this instance; processCommandQueue empties it on
	 * each timerTick.
	 */
	public static CommandQueue cmdQueue = new CommandQueue();

    private TimeSpinner spinner;
    
    //  input states
    private float[] probeMotion = new float[10];
    private long[] probeTime = new long[probeMotion.length];
    private int probeIndex = 0;
    private long lastProbeTime = 0L;
    
    //	spinner handling
	private float floatingSpinner = 0.0f;
	private float floatingSpinnerScaling = 0.0f;
	private float floatingTimestamp = 0.0f;
	private boolean inputActive = false;
	/**
	 * Seconds of simulated time per whole scroll unit, read from the spinner when it is created
	 * and after each scale change.
	 */
	private int timeAccelerator = 0;	
	private boolean autoMotion = false;
    private float autoMotionReferenceDistance;
    private long autoMotionReferenceTime;
    private long autoMotionElapsedTime;
    /**
     * Milliseconds since input ended, fed to the fade-out curve; fadeIn resets it.
     */
    private long fading = 0L;
 	



	public void create (Context context, GL10 gl) {
        try {
        	createTimeSpinner (context, gl);
        } catch (IOException e) {
        	throw new RuntimeException (e);
        }
	}

	private void createTimeSpinner (Context context, GL10 gl) throws IOException {
        spinner = new TimeSpinner (context, gl);
        timeAccelerator = spinner.getAcceleration();
	}
	
	
	public boolean shouldHandle (float x, float y) {
		boolean should = spinner != null;
		// Only touches right of the spinner's x position are claimed.
		if (should) should = x > spinner.getX();
		return should;
	}
	
	
	public boolean isBusy() {
		return autoMotion || inputActive || spinner.getAlpha() > 0.0f; 
	}
	

	public void timerTick (long millisecondsElapsed) {
		// All queued events are handled first, so the inputActive and autoMotion flags tested
		// below already reflect them.
		processCommandQueue();
		
		if (inputActive) {
			InfoCenter.resetTimestampFading();
			fadeIn();
		} else {
			fadeOut (millisecondsElapsed);
			if (autoMotion) handleAutoMotion(millisecondsElapsed);
			else updateTime (millisecondsElapsed);			
		}
		determineCpuLoad();
	}
	
	
	private void determineCpuLoad() {
		// Heavy load means fast time (accelerator of at least 10) while the user drags or an auto
		// motion runs.
		SolarSystem.heavyCpuLoad = timeAccelerator >= 10 & (autoMotion | inputActive);
	}
	
		
	private void fadeIn() {
		if (spinner != null) {
			spinner.setAlpha (Settings.timeline.fading.spinner.touchDown);
		}
		fading = 0L;
	}
	
	
	private void fadeOut (long millisecondsElapsed) {
		fading += millisecondsElapsed;
		
		if (spinner != null) {
			spinner.setAlpha (Calculator.fadingValue (fading, Settings.timeline.fading.spinner.fadeOutBegin, Settings.timeline.fading.spinner.fadeOutEnd, Settings.timeline.fading.spinner.touchUp, Settings.timeline.fading.spinner.fadeOut));
		}
	}


    private void processCommandQueue() {
    	if (cmdQueue.hasCommands()) {
    		while (cmdQueue.hasCommands()) {
    		    handleTouchscreenCommand (cmdQueue.dump());
    		}
    	}
    }

    
	private void handleTouchscreenCommand (Command cmd) {
		switch (cmd.type) {
		case touchDown: onTouchDown (cmd.timestamp, cmd.params[0], cmd.params[1]); break;
		case touchUp: onTouchUp (cmd.timestamp, cmd.params[0], cmd.params[1]); break;
		case touchMove: onTouchMove (cmd.timestamp, cmd.params[0], cmd.params[1], cmd.params[2], cmd.params[3]); break;
		case touchMultiMove: onMultiTouchMove (cmd.params[0], cmd.params[1], cmd.params[2], cmd.params[3], 
				                               cmd.params[4], cmd.params[5], cmd.params[6], cmd.params[7],
				                               cmd.params[8], cmd.params[9]); break;
		}
	}

    
	private void onTouchDown (long timestamp, float x, float y) {
		// A new touch clears the old probe samples and spinner remainder and stops any auto
		// motion.
		resetMotionProbe();
		resetSpinner();
		inputActive = true;
		autoMotion = false;
	}
	
	
	private void onTouchUp (long timestamp, float x, float y) {
		// The probe averages from the finished drag decide whether scrolling continues after the
		// finger lifts.
		prepareAutoMotion(timestamp, x, y);
		inputActive = false;
	}

	
	private void onTouchMove (long timestamp, float x, float y, float dx, float dy) {
		if (inputActive) {			
			// One dy feeds the probe, the date and the spinner alike; any pinch remainder is
			// dropped.
			updateMotionProbe (timestamp, dy);
			updateTime (dy);
			updateSpinner (dy);
			resetSpinnerScaling();
		}
	}


	private void onMultiTouchMove (float x1, float y1, float dx1, float dy1, float x2, float y2, float dx2, float dy2, float distance, float dDistance) {
		if (inputActive) {
			// Pinch distance change is damped by 5 and applied at the vertical midpoint of both
			// fingers.
			updateSpinnerScaling ((y1+y2)/2.0f, dDistance/5.0f);			
		}
	}

	
	private void prepareAutoMotion (long timestamp, float x, float y) {
		autoMotionReferenceDistance = getMotionProbeAverage();
		// Auto motion starts only if the average move distance beats the threshold. It then stops
		// only on the next touch down.
		autoMotion = Math.abs (autoMotionReferenceDistance) > Settings.timeline.autoScrollDistanceThreshold;
		if (autoMotion) {
			autoMotionReferenceTime = getMotionTimeAverage();
			autoMotionElapsedTime = 0L;
		}
	}
	
	
	private void handleAutoMotion (long millisecondsElapsed) {
		autoMotionElapsedTime += millisecondsElapsed;
		// Scrolls at the average drag speed, e.g. reference distance 4 and reference time 20 ms
		// after a 16 ms tick give 4*16/20 = 3.2; 3 units apply and 20*3/4 = 15 ms are removed,
		// leaving 1 ms.
		float scrollDistance = autoMotionReferenceDistance * autoMotionElapsedTime / autoMotionReferenceTime;
		if (scrollDistance >= 1.0f || scrollDistance <= -1.0f) {
			int scrollDistanceRounded = (int) scrollDistance;
			updateTime(scrollDistanceRounded);
		    updateSpinner(scrollDistanceRounded);
		    // Only the whole units are applied and subtracted from the elapsed time, so the
		    // fractional rest carries into the next tick.
		    autoMotionElapsedTime -= autoMotionReferenceTime * scrollDistanceRounded / autoMotionReferenceDistance;			    
		}
	}
	
	
	private void updateTime (float unitsElapsed) {
		// Example: remainder 0.4 plus 2.7 gives 3.1, so 3 units apply and 0.1 stays; with an
		// accelerator of 60 that adds 180 seconds while input or auto motion is active.
		floatingTimestamp += unitsElapsed;
    	int value = (int) floatingTimestamp;				    	
	    if (Math.abs(value) > 0) {
	    	floatingTimestamp -= value;
	    	if (!inputActive && !autoMotion) starDate.add (GregorianCalendar.MILLISECOND, value);
	    	else {
	    		value *= timeAccelerator;
	        	starDate.add (GregorianCalendar.SECOND, value);	    		
	    	}
	    } 
	}
	
    
	private void resetSpinner() {
		floatingSpinner = 0.0f;
	}
	
	
    private void updateSpinner (float dy) {    	    			
    	floatingSpinner += dy;
    	int value = (int) floatingSpinner;				    	
	    if (Math.abs(value) > 0) {
	    	floatingSpinner -= value;
	    	spinner.scroll (value);
	    } 
    }
    

	private void resetSpinnerScaling() {
		floatingSpinnerScaling = 0.0f;
	}

	
    private void updateSpinnerScaling (float y, float dv) {    	    			
    	floatingSpinnerScaling += dv;
    	int value = (int) floatingSpinnerScaling;				    	
	    if (Math.abs(value) > 0) {
	    	floatingSpinnerScaling -= value;
	    	spinner.updateScaleGap (y, value);
	    	// A new scale gap changes how many seconds each scroll unit adds.
	    	timeAccelerator = spinner.getAcceleration();
	    } 
    }

    
	private void resetMotionProbe() {
		Arrays.fill (probeMotion, 0.0f);
		Arrays.fill (probeTime, 0L);
		probeIndex = 0;
		lastProbeTime = 0L;
	}

	
	private void updateMotionProbe (long currentTimestamp, float value) {
		// The first move after touch down only sets the reference timestamp, so n moves yield n-1
		// samples.
		if (lastProbeTime != 0L) {
			probeMotion[probeIndex] = value;
			probeTime[probeIndex++] = currentTimestamp - lastProbeTime; 
			if (probeIndex >= probeMotion.length) probeIndex = 0;
		} 
		lastProbeTime = currentTimestamp;
	}

	
	private float getMotionProbeAverage() {
		int i;
		float result = 0.0f;
		for (i=0; i<probeMotion.length; i++) {
			// Sums entries until the first zero slot, e.g. [3, 5, 0, …] gives 8/2 = 4; no samples
			// give 0.
			if (probeMotion[i] != 0.0f) result += probeMotion[i];
			else break;
		}
		return i != 0 ? result/i : 0.0f;
	}
	
	
	private long getMotionTimeAverage() {
		int i;
		long result = 0L;
		for (i=0; i<probeTime.length; i++) {
			// Same scan as the distance average, so a drag with no samples yields a reference time
			// of 0.
			if (probeTime[i] != 0L) result += probeTime[i];
			else break;
		}
		return i != 0 ? result/i : 0L;
	}	
	
	
	public void draw (GL10 gl) {
        spinner.draw (gl);		
	}	
	
}

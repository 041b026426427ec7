/*
 * Turns the timeline's star date into a Julian date and recomputes every body's position from it;
 * the tick path skips that work when the Julian date has not changed since its last computation.
 */
package at.sfk.android.pocket.planets.toolkit;

import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.objects.Orbit;
import at.sfk.android.pocket.planets.science.Kepler;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Represents a calculator that provides utilities to calculate astronomical things.
 * 
 */
public class AstronomicalTimer {
	private static final boolean logClass = false;
	private static final String LOG_CLASS = "AstronomicalTimer::";
	private static final String LOG_TIMER_TICK = "AstronomicalTimer::timer tick";

	/**
	 * Julian date of the last computation on the tick path; the explicit calculatePositions calls
	 * do not update it.
	 */
	private static double lastJulian = 0;
	/**
	 * One reused calendar in UTC, so the date fields Kepler reads from it are UTC values.
	 */
	private static GregorianCalendar utcCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

	private AstronomicalTimer() {
		// Empty
	}


	public static void timerTick(long milliSecondsElapsed) {
		utcCalendar.setTimeInMillis(TimelineController.starDate.getTimeInMillis());
		double currentJulian = Kepler.gregorianToJulian(utcCalendar);

		// Exact comparison: since milliseconds enter the Julian date, any change in the star date
		// triggers a full recompute.
		if (lastJulian != currentJulian) {
			lastJulian = currentJulian;
			calculatePositions(currentJulian);
		}
	}

	public static void calculatePositions() {
		// From UTC fields, as the timer tick does.
		utcCalendar.setTimeInMillis(TimelineController.starDate.getTimeInMillis());
		calculatePositions(Kepler.gregorianToJulian(utcCalendar));
	}

	public static void calculatePositions(double starDateInDays) {
		// Runs once per pass, before the loop over SolarSystem.bodies.
		Orbit.resetOrbitCalculationsAllowed();
		for (CelestialBody planet : SolarSystem.bodies) {
			planet.calculatePosition(starDateInDays);
		}
	}
}

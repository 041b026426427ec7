/*
 * Checks Kepler's Julian-date conversion against known dates, and that calcExcentricAnomalie
 * solves Kepler's equation with angles in degrees. It also checks Earth's computed position at
 * J2000 from its orbital elements. The last test shows that AstronomicalTimer converts the star
 * date from the default time zone to universal time before computing positions.
 */
package at.sfk.android.pocket.planets.science;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.objects.Planet;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.toolkit.AstronomicalTimer;
import at.sfk.android.pocket.planets.toolkit.TimelineController;

public class KeplerTest {

	@Test
	public void julianDatesOfKnownInstants() {
		// GregorianCalendar months start at 0, so these are 1 January 1900 at 0h (JD 2415020.5)
		// and 1 January 2000 at 12h (JD 2451545.0).
		assertEquals(2415020.5, Kepler.gregorianToJulian(new GregorianCalendar(1900, 0, 1, 0, 0, 0)), 1e-9);
		assertEquals(2451545.0, Kepler.gregorianToJulian(new GregorianCalendar(2000, 0, 1, 12, 0, 0)), 1e-9);
		// 1 March 1999 at 0h; the next case, 4 October 1582, comes before the calendar's default
		// Gregorian cutover, so it is read as a Julian-calendar date.
		assertEquals(2451238.5, Kepler.gregorianToJulian(new GregorianCalendar(1999, 2, 1, 0, 0, 0)), 1e-9);
		// before the Gregorian reform
		assertEquals(2299159.5, Kepler.gregorianToJulian(new GregorianCalendar(1582, 9, 4, 0, 0, 0)), 1e-9);
	}

	@Test
	public void eccentricAnomalySolvesKeplersEquation() {
		// the plain eccentricity, as the data stores it: Mercury's 0.2056 and a near-parabola
		double[] eccentricities = { 0.2056, 0.9 };
		// Includes an angle above 180 and a negative one.
		double[] meanAnomalies = { 10, 100, 250, -45 };
		for (double e : eccentricities) {
			for (double M : meanAnomalies) {
				double E = Kepler.calcExcentricAnomalie(M, e);
				// E is in degrees, so e is converted with toDegrees before it multiplies sin E:
				// 0.2056 becomes about 11.78 degrees.
				assertEquals("M=" + M + " e=" + e, M, E - Math.toDegrees(e) * Math.sin(Math.toRadians(E)), 1e-4);
			}
		}
	}

	@Test
	public void earthsHeliocentricPositionAtJ2000() {
		// Earth's elements at J2000 (a in AU): e 0.01671, longitude of perihelion 102.938,
		// mean longitude 100.465, node 0, inclination 0
		CelestialBody earth = new Planet();
		earth.semiMajorAxis = 1.0;
		earth.eccentricity = 0.01671123;
		earth.argumentPerhelion = 102.93768193;
		earth.orbitalPeriod = 365.256;
		// Time of perihelion: mean anomaly at J2000 is 100.465 - 102.938 + 360 = 357.527 degrees,
		// 0.99313 of the period or about 362.75 days, so t0 is about 2451182.25.
		earth.t0 = 2451545.0 - (100.46457166 - 102.93768193 + 360.0) / 360.0 * earth.orbitalPeriod;

		Vector position = new Vector();
		Kepler.calculations(earth, position, 2451545.0);

		// Expected position in AU with a tolerance of 0.002; inclination and node are left unset,
		// so z must be exactly 0.
		assertEquals(-0.1771, position.getX(), 0.002);
		assertEquals(0.9672, position.getY(), 0.002);
		assertEquals(0.0, position.getZ(), 1e-9);
	}

	@Test
	public void positionsFollowTheUniversalTimeOfTheStarDate() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// Tokyo is UTC+9, which makes the local hour differ from UTC.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			CelestialBody moon = new Planet();
			moon.semiMajorAxis = 384399;
			moon.orbitalPeriod = 27.32;
			// Only this body is positioned.
			SolarSystem.bodies = new CelestialBody[] { moon };
			TimelineController.starDate = new GregorianCalendar(2000, 0, 1, 21, 0, 0);

			AstronomicalTimer.calculatePositions();

			Vector expected = new Vector();
			// 21:00 in Tokyo is noon UTC
			Kepler.calculations(moon, expected, 2451545.0);
			assertEquals(expected.getX(), moon.eclipticPosition.getX(), 1e-6);
			assertEquals(expected.getY(), moon.eclipticPosition.getY(), 1e-6);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}

package at.sfk.android.pocket.planets.science;

import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.math.Vector;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Utilities to calculate planet orbits.
 * 
 */
public class Kepler {
	/**
	 * The size factor. High numbers make the world look big.<br>
	 * 6371.01 -> 1&nbsp;EM-Unit equates to earth radius
	 * 
	 */
	public static final double SIZE_FACTOR = 6371.01;

	/**
	 * An AstronomicalUnit (short AU) is distance between the earth and the sun. It is used in astronomy to describe distances of solar system objects.
	 */
	public static final double AU = 1.495978707e8;

	/**
	 * See {@link Kepler#gregorianToJulian(Calendar)}.
	 */
	private static final GregorianCalendar fromJulianToGregorian = new GregorianCalendar(1582, 9, 15);

	private Kepler() {
		// Empty
	}

	/**
	 * Calculates the ecliptic position of the given body for the given julian date.<br>
	 * <br>
	 * To convert the result into simulation values call {@link Kepler#ecliptic2SimulationValues(Vector, Vector)}.
	 * 
	 * @param body A reference to the body instance holding the orbit data.
	 * @param output Put the result to this vector.
	 * @param JD The julian date.
	 */
	public static void calculations(CelestialBody body, Vector output, double JD) {
		// The number of centuries since the basic epoch. This is used to calculate orbital elements (cp) that vary slowly over time.
		double T = (JD - 2451545) / 36525;

		// === Orbital Elements ===

		// The orbit's eccentricity. (0 = circle, [0..1] = ellipse, =>1 = parabola)
		double e = body.eccentricity + (body.eccentricityPc * T);

		// The orbit's size ("semi major axis").
		// = the average distance to the planet [EM]
		// = the distance the body has to accelerate in order to leave its orbit [EM]
		// = the radius of the orbit's ellipse, if the eccentricity is zero (a = r) [EM]
		// = the elongation (beside circular shape), if the eccentricity is close to 1
		double a = body.semiMajorAxis + (body.semiMajorAxisPc * T);

		// The direction the ellipse is pointing [degree].
		// = because several observational facts must be satisfied, at least two orbital elements must vary in time. One of them is almost always the
		// argument of perihelion, w[deg]. The other is either the mean anomaly, M[deg], or (usually) the mean longitude, L[deg], as defined in the table.
		double w = body.argumentPerhelion + (body.argumentPerhelionPc * T);

		// The longitude of the ascending node [degree].
		// = the horizontal angle of the position where the body's orbit meets the ecliptic.
		double O = body.longitudeAscendingNode + (body.longitudeAscendingNodePc * T);

		// The inclination of the orbit in relation to the ecliptic [degree].
		double I = body.inclination + (body.inclinationPc * T);

		// === Calculations ===

		// The mean anomalie [degree], how much the planet's angular position differs from the position it would have if it moved at constant angular speed
		// in a circular orbit.
		double M = calcMeanAnomalie(JD, T, body);

		// The excentric anomalie [degree] is the angle of the planet from the offset-to-sun-axis on the semimajor axis.
		// ATTENTION: Return in degree
		double E = calcExcentricAnomalie(M, e);

		calcEcliptic(T, E, e, a, w, O, I, output);
	}

	/**
	 * Calculates the mean anomalie depending on the given julian date and some orbital elements [degree].
	 * 
	 * @param JD The julian date.
	 * @param T The number of centuries since the basic epoch.
	 * @param body A reference to the body instance holding the orbital elements.
	 * @return The mean anomalie in degree.
	 */
	public static double calcMeanAnomalie(double JD, double T, CelestialBody body) {
		// Advances linearly, 360 degrees per orbitalPeriod days since t0. The % keeps the sign of
		// its operand, so dates before t0 give negative angles.
		double M = (360.0 / body.orbitalPeriod) * (JD - body.t0);

		// Handle increased calculation scale
		if (body.corr_b > 0) {
			double fT = body.corr_f * T;
			M += (body.corr_b * T * T) + (body.corr_c * Math.cos(fT)) + (body.corr_s * Math.sin(fT));
		}

		return M % 360;
	}

	/**
	 * The mean anomalie depends on 'the time from perihelion', but we need 'the time from positions on the ellipse's circle'. This difference is
	 * described as the excentric anomalie E.<br>
	 * <br>
	 * Since there is no way to calculate an explicit E from M, we do it iterative.
	 * 
	 * @param M The mean anomalie.
	 * @param e The eccentricity of the ellipse.
	 * @return The excentric anomalie for the given mean anomalie.
	 */
	public static double calcExcentricAnomalie(double M, double e) {
		double e_deg = Math.toDegrees(e);
		double dE = 0;
		double dM = 0;
		double En = 0;
		int cnt = 0;

		// M and En are in degrees, so the angles are converted before sin and cos, the terms added
		// to them take e in degrees (e_deg) and the result is in degrees.
		En = M + Math.sin(Math.toRadians(M)) * e_deg;
		do {
			dM = M - (En - Math.sin(Math.toRadians(En)) * e_deg);
			dE = dM / (1 - Math.cos(Math.toRadians(En)) * e);
			En = En + dE;
		}
		while (++cnt <= 100 && Math.abs(dE) > 0.000001);

		return En;
	}

	/**
	 * Calculates the location of a given body depending on the given day [degree].
	 * 
	 * @param T The number of centuries since the basic epoch.
	 * @param E The excentric anomally.
	 * @param e The orbit's eccentricity.
	 * @param a The orbit's size (= semimajoraxis)
	 * @param w The direction the ellipse is pointing.
	 * @param O The longitude of the ascending node.
	 * @param I The inclination of the orbit in relation to the ecliptic.
	 * @param output The result: the coordinates of the body on the ecliptic in the unit of a.
	 */
	public static void calcEcliptic(double T, double E, double e, double a, double w, double O, double I, Vector output) {
		// Convert the angles to radians; e has no unit.
		double E_rad = Math.toRadians(E);

		double w_rad = Math.toRadians(w);
		double O_rad = Math.toRadians(O);
		double I_rad = Math.toRadians(I);

		double sinw = Math.sin(w_rad);
		double cosw = Math.cos(w_rad);
		double sinO = Math.sin(O_rad);
		double cosO = Math.cos(O_rad);
		double sinI = Math.sin(I_rad);
		double cosI = Math.cos(I_rad);

		// Positions of planet on its — for now imaginary — ellipse
		double x1 = a * (Math.cos(E_rad) - e);
		double y1 = a * Math.sqrt(1 - e * e) * Math.sin(E_rad);

		output.setX((x1 * (cosw * cosO - sinw * sinO * cosI)) + (y1 * (-sinw * cosO - cosw * sinO * cosI)));
		output.setY((x1 * (cosw * sinO + sinw * cosO * cosI)) + (y1 * (-sinw * sinO + cosw * cosO * cosI)));
		output.setZ((x1 * (sinw * sinI)) + (y1 * (cosw * sinI)));
	}

	/**
	 * Transforms the linear (km) values to EM-values.
	 * 
	 * @param ecliptic The ecliptic coordinates.
	 * @param output Put the result to this vector.
	 */
	public static void ecliptic2SimulationValues(Vector ecliptic, Vector output) {
		// Multiply x by -1 to get a right handed coordinate system in our virtual world.
		// The right handed system is used for trigonometric calculations (e.g. orbit calculations).

		// 1. x(planet) points to the perihelion on the ecliptic.
		// 2. y(planet) is 90 degree from x(planet) to the east.
		// 3. z(planet) is the polar axis, up from the ecliptic. It is perpendicular to both x(planet) and y(planet).
		//
		// When you look on the xy(planet) plane on the north pole, x(planets) points up and y(planet) points right.

		double x = ecliptic.getX() / SIZE_FACTOR * -1;
		// z(planet) is up from ecliptic, but y(opengl) is considered to be up.
		// So use z for y.
		double y = ecliptic.getZ() / SIZE_FACTOR;
		// y(planet) is horizontal ecliptic, but z(opengl) is considered out of the north pole.
		// So use y for z.
		double z = ecliptic.getY() / SIZE_FACTOR;

		output.setX(x);
		output.setY(y);
		output.setZ(z);
	}

	/**
	 * Converts a normal gregorian date (year, month, day, ...) into a julian date.
	 * 
	 * @param gregorian The gregorian date.
	 */
	public static double gregorianToJulian(Calendar gregorian) {
		// Calendar.MONTH is zero-based, so 1 is added to get 1..12.
		double y = gregorian.get(Calendar.YEAR), m = gregorian.get(Calendar.MONTH) + 1, d = gregorian.get(Calendar.DAY_OF_MONTH), h =
				gregorian.get(Calendar.HOUR_OF_DAY), min = gregorian.get(Calendar.MINUTE), s = gregorian.get(Calendar.SECOND), ms =
				gregorian.get(Calendar.MILLISECOND);

		double julianY = y;
		double julianM = m;
		double B = -2.0;

		// Days in 24h are from 0.0 to 0.999999999
		double afterDay = (h / 24.0) + (min / 1440.0) + (s / 86400.0) + (ms / 86400000.0);

		// January and February count as months 13 and 14 of the previous year, so the leap day
		// falls at the end of the counted year.
		if (m > 2)
			julianM += 1.0;
		else {
			julianY -= 1.0;
			julianM += 13.0;
		}

		// The Gregorian correction B applies only after the reference date. Earlier dates keep B =
		// -2.
		if (gregorian.compareTo(fromJulianToGregorian) > 0)
			B = Math.floor(julianY / 400.0) - Math.floor(julianY / 100.0);

		if (y > 0)
			return Math.floor(365.25 * julianY) + Math.floor(30.6001 * julianM) + B + 1720996.5 + d + afterDay;

		// For years up to 0, the -0.75 adjusts the floor of a negative product.
		return Math.floor(365.25 * julianY - 0.75) + Math.floor(30.6001 * julianM) + B + 1720996.5 + d + afterDay;
	}

	/**
	 * Converts kilometers to AstronomicalUnits.
	 * 
	 * @param km The kilometers to translate.
	 * @return AU
	 */
	public static double km2au(double km) {
		return km / AU;
	}

	/**
	 * Converts AstronomicalUnits to kilometers.
	 * 
	 * @param au The AU to translate.
	 * @return Kilometers
	 */
	public static double au2km(double au) {
		return au * AU;
	}
}

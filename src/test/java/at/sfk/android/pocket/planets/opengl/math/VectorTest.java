/*
 * Checks that Vector's length, horizontal angle and components stay consistent after every
 * mutating call, after an angle has been queried first, and after Vector.normal writes into a
 * vector that already held a value.
 */
package at.sfk.android.pocket.planets.opengl.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VectorTest {

	@Test
	public void theCachedLengthAndAnglesFollowEveryChange() {
		Vector v = new Vector(3, 0, 4);
		// sqrt(3² + 0² + 4²) = 5.
		assertEquals(5, v.length(), 1e-12);
		v.setX(0);
		assertEquals(4, v.length(), 1e-12);
		assertEquals(90, v.angleH(), 1e-9);
		v.addY(3);
		assertEquals(5, v.length(), 1e-12);
		v.normalize();
		assertEquals(1, v.length(), 1e-12);
		// (0, 3, 4) normalized is (0, 0.6, 0.8), so scaling it to length 10 gives (0, 6, 8).
		v.setLength(10);
		assertEquals(6, v.getY(), 1e-9);
		assertEquals(8, v.getZ(), 1e-9);

		Vector diagonal = new Vector(1, 1, 0);
		// An angle is asked for before negate, so the result after setLength shows whether
		// negate's new direction was used.
		diagonal.angleH();
		diagonal.negate();
		// 2√2 is the length of (-2, -2, 0).
		diagonal.setLength(2 * Math.sqrt(2));
		assertEquals(-2, diagonal.getX(), 1e-9);
		assertEquals(-2, diagonal.getY(), 1e-9);

		// a reused output of a plane's normal
		Vector normal = new Vector(5, 0, 0);
		normal.angleV();
		// The three points span the xy plane, so the normal lies on the z axis, the same line as
		// (0, 0, 4), whose angleH was also 90.
		Vector.normal(new Vector(0, 0, 0), new Vector(1, 0, 0), new Vector(0, 1, 0), normal);
		assertEquals(1, normal.length(), 1e-12);
		assertEquals(90, normal.angleH(), 1e-9);
	}

	@Test
	public void aVectorPointingMostlyUpAndBackHasItsAngle() {
		// rounding puts the ratio for acos just below -1
		Vector v = new Vector(-0.1, 1.0, 0);
		assertEquals(180, v.angleH(), 1e-9);
		// Doubling the length doubles each component, so x goes from -0.1 to -0.2.
		v.setLength(2 * v.length());
		assertEquals(-0.2, v.getX(), 1e-9);
	}
}

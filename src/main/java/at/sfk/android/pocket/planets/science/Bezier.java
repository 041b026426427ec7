package at.sfk.android.pocket.planets.science;

import at.sfk.android.pocket.planets.opengl.math.Vector;

/**
 * Utilities for using bezier curves.
 * 
 */
public class Bezier {

	/**
	 * Returns the point of a quadratic bezier curve for a given t.
	 * 
	 * @param p0 The Vector for the first control point.
	 * @param p1 The Vector for the second control point.
	 * @param p2 The Vector for the third control point.
	 * @param output Put the result to this instance.
	 * @param t Current t value.
	 */
	public static void quadraticBezier(Vector p0, Vector p1, Vector p2, Vector output, double t) {
		output.setX(quadraticBezier(p0.getX(), p1.getX(), p2.getX(), t));
		output.setY(quadraticBezier(p0.getY(), p1.getY(), p2.getY(), t));
		output.setZ(quadraticBezier(p0.getZ(), p1.getZ(), p2.getZ(), t));
	}

	/**
	 * Returns one coordinate of a quadratic bezier curve for a given t.
	 * 
	 * @param p0 The coordinate of the first control point.
	 * @param p1 The coordinate of the second control point.
	 * @param p2 The coordinate of the third control point.
	 * @param t Current t value.
	 * @return The coordinate on the curve.
	 */
	private static double quadraticBezier(double p0, double p1, double p2, double t) {
		// De Casteljau step: lerp p0 toward p1 and p1 toward p2, then lerp those two. At t=0.5
		// with 0, 2, 4 this gives q0=1, q1=3 and a result of 2.
		double q0 = p0 - (p0 - p1) * t;
		double q1 = p1 - (p1 - p2) * t;
		return q0 - (q0 - q1) * t;
	}

	/**
	 * Returns the point of a bezier curve of any order for a given t.<br>
	 * <br>
	 * Note: The given control points are overwritten during the calculation.
	 * 
	 * @param points The Vector array containing the control points.
	 * @param output Put the result to this instance.
	 * @param t Current t value.
	 */
	public static void nBezier(Vector[] points, Vector output, double t) {
		Vector p0;
		Vector p1;

		// In-place de Casteljau: each pass j folds points 0..j-1 toward their right neighbour, so
		// after the last pass points[0] holds the curve point. An array of length 1 skips the loop
		// and returns points[0] unchanged. An empty array fails at points[0].
		for (int j = points.length - 1; j > 0; j--) {
			for (int i = 0; i < j; i++) {
				p0 = points[i];
				p1 = points[i + 1];
				// Writing into points[i] is fine here because points[i+1] is still unchanged in
				// this pass; it is read before being overwritten in the next iteration.
				p0.setX(p0.getX() - (p0.getX() - p1.getX()) * t);
				p0.setY(p0.getY() - (p0.getY() - p1.getY()) * t);
				p0.setZ(p0.getZ() - (p0.getZ() - p1.getZ()) * t);
			}
		}

		output.set(points[0]);
	}
}

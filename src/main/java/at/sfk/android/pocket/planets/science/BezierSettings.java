package at.sfk.android.pocket.planets.science;

import at.sfk.android.pocket.planets.opengl.math.Vector;

/**
 * Stores settings for bezier curve calculations.
 * 
 */
public class BezierSettings {
	private double minX;
	private double minY;
	private int order;

	private double deltaX;
	private double deltaY;

	private Vector p0;
	private Vector p1;
	private Vector p2;
	private Vector output;

	/**
	 * Constructor.<br>
	 * <br>
	 * For x values between minX and maxX the returned y-values are between minY and maxY.<br>
	 * <br>
	 * Note: The necessary Vector instances will be initialized here to avoid garbage collections. So only use this method to initialize the settings and
	 * reuse the variables later on through {@link BezierSettings#getValueFor(double)}
	 * 
	 * @param minX The min x value.
	 * @param maxX The max x value.
	 * @param minY The min y value.
	 * @param maxY The max y value.
	 * @param order The order.
	 */
	public BezierSettings(double minX, double maxX, double minY, double maxY, int order) {
		this.minX = minX;
		this.minY = minY;

		this.order = order;

		deltaX = maxX - minX;
		deltaY = maxY - minY;

		// Fixed unit curve from (0,0) through (1,0) to (1,1), so y(t) = t*t for t in [0,1]. The y
		// of each step feeds the next step.
		p0 = new Vector(0, 0, 0);
		p1 = new Vector(1, 0, 0);
		p2 = new Vector(1, 1, 0);
		output = new Vector();

	}

	/**
	 * Returns a y-value for a given x.
	 * 
	 * @param x The x.
	 * @return The y.
	 */
	public double getValueFor(double x) {
		double t = (x - minX) / deltaX;

		// Each pass squares t again, so order 2 gives t^4. Order 0 gives a linear map. A deltaX of
		// zero makes t infinite or NaN.
		for (int i = 0; i < order; i++) {
			Bezier.quadraticBezier(p0, p1, p2, output, t);
			t = output.getY();
		}

		return t * deltaY + minY;
	}
}

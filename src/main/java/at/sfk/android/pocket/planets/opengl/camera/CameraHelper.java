/*
 * Static helpers that change a camera viewing vector in place or measure an angle between points.
 * rotate adds horizontal and vertical angle deltas and keeps the vertical angle within ±89.9. zoom
 * multiplies the vector's length by a factor. angle measures the angle between two points as seen
 * from a center. It works through two static scratch vectors that every call overwrites.
 */
package at.sfk.android.pocket.planets.opengl.camera;

import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.math.Vector;

public class CameraHelper
{
	// --------------------------------------
	// Class Variables
	// --------------------------------------

	private static final boolean logClass = false;					// Variable to switch logging on/ off for the class
	private static final String LOG_CLASS = "CameraHelper::";
	private static final String LOG_ANGLE = LOG_CLASS + "angle";
	private static final String LOG_ROTATE = LOG_CLASS + "rotate";
	private static final String LOG_ZOOM = LOG_CLASS + "zoom";

	// --------------------------------------
	// Class Members
	// --------------------------------------

	private static Vector v1 = new Vector();
	private static Vector v2 = new Vector();

	public static double aspectRatio = 1;  // length/ width
	public static Vector up = new Vector(0, 1, 0); // default up vector for camera
	public static CelestialBody bodyFocus = null;

	public static void rotate(Vector viewingVector, double directionH, double directionV)
	{
		double angleV = viewingVector.angleV();

		// Clamping keeps the vertical angle just short of ±90, however large directionV is.
		angleV += directionV;
		if (angleV < -89.9) angleV = -89.9;
		if (angleV > 89.9) angleV = 89.9;

		viewingVector.setAngles(viewingVector.angleH() + directionH, angleV);
	}

	public static void zoom(Vector viewingVector, double delta)
	{
		// A delta below 1 brings the eye closer, for example 0.5 halves the distance; above 1
		// moves it away.
		viewingVector.setLength(viewingVector.length() * delta);
	}

	public static double angle(Vector v1, Vector v2, Vector center)
	{
		// The parameters shadow the static scratch vectors, so the fields need the class name, and
		// the inputs are copied before being offset by center.
		CameraHelper.v1.set(v1);
		CameraHelper.v1.sub(center);
		CameraHelper.v2.set(v2);
		CameraHelper.v2.sub(center);
		return Vector.angle(CameraHelper.v1, CameraHelper.v2);
	}
}

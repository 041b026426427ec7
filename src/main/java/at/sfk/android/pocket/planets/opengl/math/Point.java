package at.sfk.android.pocket.planets.opengl.math;

/**
 * Point on the screen in pixels.
 */
public class Point {
	/**
	 * Public and mutable: assigning a Point shares the instance, so a change is seen by every
	 * holder.
	 */
	public float x;
	public float y;
}

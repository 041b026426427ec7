package at.sfk.android.pocket.planets.opengl.renderer;

import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.math.Vector;

/**
 * Holds the per-frame render lists and view state. The lists are filled by BatchComposer and read
 * by BatchRenderer.
 */
public class BatchBuffer {

	private static final String LOG_CLASS = "BatchBuffer::";
	private static final String LOG_RESET = LOG_CLASS + "reset";
	private static final String LOG_CLEAR = LOG_CLASS + "clear";
	private static final boolean logClass = false;

	/**
	 * Each array is filled from index 0 up to its matching counter. Entries past the counter are
	 * stale from earlier frames.
	 */
	public CelestialBody[] renderBodies;
	public CelestialBody[] renderHalos;
	public CelestialBody[] renderRings;
	public CelestialBody[] renderOrbits;
	public CelestialBody[] renderLabels;
	public CelestialBody[] renderLabelsCandidate;

	public int bodyIndex;
	public int haloIndex;
	public int orbitIndex;
	public int ringIndex;
	public int labelIndex;
	/**
	 * Not touched by reset.
	 */
	public int positionIndex;

	// Eye's position
	public Vector eye = new Vector();
	
	// Center position == position of what the user is looking at
	// at the moment.
	public Vector center = new Vector();
	
	// View direction
	public Vector normal = new Vector();
	
	// Vector from eye to center
	public Vector eyeToCenter = new Vector();
	
	// Position of the light source (drawing offset applied)
	public Vector lightPosition = new Vector();
	
	// Offset added to absolute positions when drawing
	public Vector drawingOffset = new Vector();
	
	// Depth of the scene
	public double zNear;
	public double zFar;
	
	// Minimum z-distance from the eye
	public double zMinDistanceFromEye;

	public BatchBuffer(int bodies, int halos, int rings) {
		initialize(bodies, halos, rings);
	}
	
	/**
	 * Orbits and labels get one slot per body. Halos and rings are sized separately, so their
	 * counts must not exceed the halos and rings arguments.
	 */
	private void initialize(int bodies, int halos, int rings) {
		renderBodies = new CelestialBody[bodies];
		renderOrbits = new CelestialBody[bodies];
		renderHalos = new CelestialBody[halos];
		renderRings = new CelestialBody[rings];
		renderLabels = new CelestialBody[bodies];
		renderLabelsCandidate = new CelestialBody[bodies];
	}

	/**
	 * Only the counters are cleared; the array contents are overwritten on the next compose.
	 */
	public void reset() {
		bodyIndex = 0;
		orbitIndex = 0;
		haloIndex = 0;
		ringIndex = 0;
		labelIndex = 0;		
	}

	/**
	 * After free the buffer cannot be used again, because compose and draw would hit null arrays.
	 */
	public void free() {
		renderBodies = null;
		renderOrbits = null;
		renderHalos = null;
		renderRings = null;
		renderLabels = null;		
		renderLabelsCandidate = null;
	}

}

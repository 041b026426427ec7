/*
 * Walks a celestial body and, recursively, all of its trabants, filling the BatchBuffer render
 * lists that BatchRenderer later draws. compose first stores the light position and view angles in
 * the buffer, then appends each body to whichever body, halo, ring, label and orbit lists its
 * flags allow. Indices are never reset here, so a new frame needs the buffer reset before
 * composing.
 */
package at.sfk.android.pocket.planets.opengl.renderer;

import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.toolkit.CoordinatesUtility;

public class BatchComposer {
	
	private static final String LOG_CLASS = "BatchComposer::";
	private static final String LOG_DRAW_BODY_ELEMENTS = LOG_CLASS + "drawing body elements";
	private static final boolean logClass = false;
	
	public static void compose(BatchBuffer b, CelestialBody body) {
		defineLightPosition(b);
		defineNormals(b);
		drawBodyElements(b, body);
	}

	private static void defineLightPosition(BatchBuffer b) {
		b.lightPosition.set(b.drawingOffset);
	}

	/**
	 * normal holds angles, not a direction vector: x is the horizontal and y the vertical angle of
	 * center minus eye, and z stays zero.
	 */
	private static void defineNormals(BatchBuffer b) {
		b.eyeToCenter.set(b.center);
		b.eyeToCenter.sub(b.eye);
		b.normal.clear();
		b.normal.setX(b.eyeToCenter.angleH());
		b.normal.setY(b.eyeToCenter.angleV());
	}
	
	private static void drawBodyElements(BatchBuffer b, CelestialBody body) {
		// The position is computed before the visibility check and before recursing, so every body
		// has a current position, visible or not; orbits of trabants are drawn at their parent's
		// position.
		absoluteSimulationPositionWithOffset(b, body, body.simulationPositionWithOffset);
		if (body.visible) {
			b.renderBodies[b.bodyIndex++] = body;
			if (body.halo != null && body.isHaloDrawEnabled()) {
				b.renderHalos[b.haloIndex++] = body;
			}
			if (body.ring != null) {
				b.renderRings[b.ringIndex++] = body;
			}
		}
		if (body.onScreen && body.isLabelDrawEnabled() && body.shouldDrawLabel()) {
			b.renderLabels[b.labelIndex++] = body;
		}
		if (body.isOrbitDrawEnabled() && body.shouldDrawOrbit()) {
			b.renderOrbits[b.orbitIndex++] = body;
		}
		if (body.trabants != null && body.trabants.length > 0) {
			drawBodyTrabants(b, body);
		}
	}

	private static void drawBodyTrabants(BatchBuffer b, CelestialBody body) {
		CelestialBody trabants[] = body.trabants;
		for (CelestialBody trabant : trabants) {
			drawBodyElements(b, trabant);
		}
	}

	private static void absoluteSimulationPositionWithOffset(BatchBuffer b, CelestialBody body, Vector vector) {
		CoordinatesUtility.absoluteSimulationPosition(body, vector);
		vector.add(b.drawingOffset);
	}

}

/*
 * Draws the lists that BatchComposer collected into a BatchBuffer, in a fixed order of GL state
 * changes. draw3D renders orbits untextured, then lit textured bodies, then rings with face
 * culling off, then unlit untextured halos, and leaves texturing enabled. draw2D draws overlays
 * and then labels, which are first filtered to those with a positive screen visibility factor and
 * insertion-sorted back to front into renderLabelsCandidate. Each per-body draw pushes and pops
 * the matrix, so translations and scales do not accumulate across bodies.
 */
package at.sfk.android.pocket.planets.opengl.renderer;

import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.objects.Label;
import at.sfk.android.pocket.planets.opengl.animators.AnimationController;
import at.sfk.android.pocket.planets.opengl.effects.LensFlares;
import at.sfk.android.pocket.planets.opengl.effects.Lighting;
import at.sfk.android.pocket.planets.opengl.mesh.InfoCenter;
import at.sfk.android.pocket.planets.toolkit.CoordinatesUtility;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class BatchRenderer {
	
	private static final String LOG_CLASS = "BatchRenderer::";
	private static final String LOG_DRAW_ORBITS = LOG_CLASS + "drawing orbits";
	private static final String LOG_DRAW_BODIES = LOG_CLASS + "drawing bodies";
	private static final String LOG_DRAW_RINGS = LOG_CLASS + "drawing rings";
	private static final String LOG_DRAW_HALOS = LOG_CLASS + "drawing halos";
	private static final String LOG_DRAW = LOG_CLASS + "main drawing";
	private static final boolean logClass = false;

	// Number of label candidates added to the render list.
	// Unlike labelIndex in BatchBuffer, this only counts the labels that are on screen.
	private static int indexLabelCandidate = 0;

	private BatchRenderer() {
	}
	
	public static void draw3D(GL10 gl, BatchBuffer b) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		drawOrbits(gl, b);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		Lighting.setPositionalLightPosition(gl, b.lightPosition);
		Lighting.setTextureLightingEnvironment((GL11) gl);
		drawBodies(gl, b);
		Lighting.resetTextureLightingEnvironment((GL11) gl);

		// Culling is turned off so both faces of a ring mesh are drawn, and turned back on for the
		// passes that follow.
		gl.glDisable(GL10.GL_CULL_FACE);
		drawRings(gl, b);
		gl.glEnable(GL10.GL_CULL_FACE);
		
		// Halos are drawn with lighting off and without texture; the trailing enable restores
		// texturing for the 2D pass.
		Lighting.disable(gl);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		drawHalos(gl, b);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	public static void draw2D(GL10 gl, BatchBuffer b) {
		BrokenGlassRenderer.draw2D(gl);
		LensFlares.prepare((GL11) gl, b);
		LensFlares.draw2D(gl);
		SolarSystem.timelineController.draw(gl);
		AnimationController.draw2D(gl);
		InfoCenter.draw2D(gl);
		drawLabels2D(gl, b);
	}

	private static void drawOrbits(GL10 gl, BatchBuffer b) {
		for (int index = 0; index < b.orbitIndex; index++) {
			CelestialBody body = b.renderOrbits[index];
			gl.glPushMatrix();
			// Orbit meshes are placed at the parent's position, which BatchComposer computed
			// before it reached this body.
			gl.glTranslatef((float) body.parent.simulationPositionWithOffset.getX(),
					        (float) body.parent.simulationPositionWithOffset.getY(),
					        (float) body.parent.simulationPositionWithOffset.getZ());
			body.orbit.meshObject.draw(gl);
			gl.glPopMatrix();
		}
	}
	
	private static void drawLabels2D(GL10 gl, BatchBuffer b) {
		prepareLabels(gl, b);
		for (int index = 0; index < indexLabelCandidate; index++) {
			CelestialBody body = b.renderLabelsCandidate[index];
			gl.glPushMatrix();
			gl.glColor4f(1f, 1f, 1f, body.label.alpha);
			// Centres the text horizontally on the body and offsets it in y past the body's
			// visible pixel radius by the text height plus Label.gap; for example, screen x 200
			// and textWidth 80 give x 160.
			double x = body.screenPosition.getX() - body.label.textWidth / 2;
			double y = body.screenPosition.getY() + body.visiblePixelRadius + body.label.textHeight + Label.gap;
			gl.glTranslatef((float) x, (float) y, 0f);
			body.label.texture.bind(gl);
			body.label.mesh.draw(gl);
			body.label.texture.unbind(gl);
			gl.glPopMatrix();
		}
		// The per-label alpha tints the white text, so the colour is reset to opaque white here to
		// keep later drawing from being faded.
		gl.glColor4f(1f, 1f, 1f, 1f);
	}
	
	private static void drawLabels3D(GL10 gl, BatchBuffer b) {
		prepareLabels(gl, b);
		for (int index = 0; index < indexLabelCandidate; index++) {
			CelestialBody body = b.renderLabelsCandidate[index];
			gl.glPushMatrix();
			gl.glColor4f(1f, 1f, 1f, body.label.alpha);
			gl.glTranslatef((float) body.simulationPositionWithOffset.getX(),
					        (float) body.simulationPositionWithOffset.getY(),
					        (float) body.simulationPositionWithOffset.getZ());
			// Same billboard rotations as the halos, using the view angles in b.normal, followed
			// by a half turn about z and a quarter turn about x to orient the text.
			gl.glRotatef(90f, 1f, 0f, 0f);
			gl.glRotatef(90f + (float) b.normal.getX(), 0f, 0f, 1f);
			gl.glRotatef((float) b.normal.getY(), 1f, 0f, 0f);
			gl.glRotatef(180f, 0f, 0f, 1f);
			gl.glRotatef(90f, 1f, 0f, 0f);
			// Width and height grow linearly with distance from the eye through precalculated
			// tangents, keeping a constant apparent size; scale converts text units to that width,
			// e.g. distance 100, tangent 0.02 and textWidth 80 give width 2 and scale 0.025.
			double labelWidth = body.distanceFromEye * body.precalculations.tanLabelWidth;
			double labelHeight = body.distanceFromEye * body.precalculations.tanLabelHeight;
			double x = -labelWidth / 2;
			double y = body.radius * body.enhancedVisibilityScaleFactor + labelHeight;
			double scale = labelWidth / body.label.textWidth;
			gl.glTranslatef((float) x, (float) y, 0f);
			gl.glScalef((float) scale, (float) scale, (float) scale);
			body.label.texture.bind(gl);
			body.label.mesh.draw(gl);
			body.label.texture.unbind(gl);
			gl.glPopMatrix();
		}
		gl.glColor4f(1f, 1f, 1f, 1f);
	}

	private static void prepareLabels(GL10 gl, BatchBuffer b) {
		// indexLabelCandidate is static and shared by both label passes, so it is cleared before
		// each rebuild of the candidate list.
		indexLabelCandidate = 0;
		for(int index = 0; index < b.labelIndex; index++) {
			CelestialBody body = b.renderLabels[index];
			if (isLabelOnScreen(gl, body, b)) {
				insertLabelCandidate(body, b);
			}
		}
	}	

	// Inserts the body into the candidate list, keeping the list sorted
	// by descending screen z-value (back to front).
	private static void insertLabelCandidate(CelestialBody body, BatchBuffer b) {
		// Walks down from the end, shifting entries whose z is not greater than the new body's one
		// slot right, then places the body. Example: candidates z 0.9, 0.5 and new z 0.7: 0.5
		// moves to slot 2, 0.9 > 0.7 stops the walk, giving 0.9, 0.7, 0.5. On equal z the new body
		// lands before existing ones.
		for (int index = indexLabelCandidate; index >= 0; index--) {
			if (index == 0) {
				b.renderLabelsCandidate[0] = body;
				break;
			} else {
				CelestialBody candidate = b.renderLabelsCandidate[index - 1];
				if (candidate.screenPosition.getZ() > body.screenPosition.getZ()) {
					b.renderLabelsCandidate[index] = body;
					break;
				} else {
					b.renderLabelsCandidate[index] = b.renderLabelsCandidate[index - 1];
				}
			}
		}
		indexLabelCandidate++;
	}	

	private static boolean isLabelOnScreen(GL10 gl, CelestialBody body, BatchBuffer b) {
		// Visibility is computed against all bodies collected this frame, renderBodies up to
		// bodyIndex; only a factor above zero keeps the label.
		double visibilityFactor = CoordinatesUtility.getBodyScreenVisibilityFactor((GL11) gl, b.renderBodies, b.bodyIndex, body);
		return visibilityFactor > 0d;
	}
	
	private static void drawBodies(GL10 gl, BatchBuffer b) {
		for (int index = 0; index < b.bodyIndex; index++) {
			CelestialBody body = b.renderBodies[index];
			double scaleFactor = body.scaleFactor * body.enhancedVisibilityScaleFactor;
			gl.glPushMatrix();
			// The second argument is false only for the body whose id is 1.
			Lighting.enable(gl, body.id != 1);
			gl.glTranslatef((float) body.simulationPositionWithOffset.getX(),
					        (float) body.simulationPositionWithOffset.getY(),
					        (float) body.simulationPositionWithOffset.getZ());
			gl.glScalef((float) scaleFactor, (float) scaleFactor, (float) scaleFactor);
			// The order of these rotations matters
			gl.glRotatef((float) body.rotation.getX(), 0f, 1f, 0f);
			gl.glRotatef((float) body.rotation.getZ(), 0f, 0f, 1f);
			gl.glRotatef((float) body.rotation.getY(), 0f, 1f, 0f);
			if (body.textureObject == null) {
				body.meshObject.draw(gl);
			} else {
				body.textureObject.bind(gl);
				body.meshObject.draw(gl);
				body.textureObject.unbind(gl);
			}
			gl.glPopMatrix();
		}
	}

	private static void drawRings(GL10 gl, BatchBuffer b) {
		for (int index = 0; index < b.ringIndex; index++) {
			CelestialBody body = b.renderRings[index];
			double scaleFactor = body.scaleFactor * body.enhancedVisibilityScaleFactor;
			gl.glPushMatrix();
			gl.glTranslatef((float) body.simulationPositionWithOffset.getX(),
					        (float) body.simulationPositionWithOffset.getY(),
					        (float) body.simulationPositionWithOffset.getZ());
			gl.glScalef((float) scaleFactor, (float) scaleFactor, (float) scaleFactor);
			// Same rotation as the body itself
			gl.glRotatef((float) body.rotation.getX(), 0f, 1f, 0f);
			gl.glRotatef((float) body.rotation.getZ(), 0f, 0f, 1f);
			gl.glRotatef((float) body.rotation.getY(), 0f, 1f, 0f);
			// A ring may have no texture; binding is skipped then, but the ring mesh is still
			// drawn.
			if (body.ringTexture != null) {
				body.ringTexture.bind(gl);
			}
			body.ring.draw(gl);
			if (body.ringTexture != null) {
				body.ringTexture.unbind(gl);
			}
			gl.glPopMatrix();
		}
	}

	private static void drawHalos(GL10 gl, BatchBuffer b) {
		for (int index = 0; index < b.haloIndex; index++) {
			CelestialBody body = b.renderHalos[index];
			gl.glPushMatrix();
			gl.glTranslatef((float) body.simulationPositionWithOffset.getX(),
			        (float) body.simulationPositionWithOffset.getY(),
			        (float) body.simulationPositionWithOffset.getZ());
			// Turn the halo to face the view direction
			gl.glRotatef(90f, 1f, 0f, 0f);
			gl.glRotatef(90f + (float) b.normal.getX(), 0f, 0f, 1f);
			gl.glRotatef((float) b.normal.getY(), 1f, 0f, 0f);
			body.halo.draw(gl);
			gl.glPopMatrix();
		}
	}

}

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

/**
 * This class batches the rendering effort of layers beneath the user interface
 */
public class BatchRenderer20 {

	private final static String LOG_CLASS = "BatchRenderer::";
	private final static String LOG_DRAW = LOG_CLASS + "main drawing";
	private final static String LOG_DRAW_BODIES = LOG_CLASS + "drawing bodies";
	private final static String LOG_DRAW_ORBITS = LOG_CLASS + "drawing orbits";
	private final static String LOG_DRAW_RINGS = LOG_CLASS + "drawing rings";
	private final static String LOG_DRAW_HALOS = LOG_CLASS + "drawing halos";
	
	private static final boolean logClass = false;
	private static int indexLabelCandidate = 0;
	
	private BatchRenderer20() {}
	
	/**
	 * Runs orbits untextured, bodies lit and textured, rings with culling off so both faces show,
	 * then halos untextured. Every switch it makes is undone before it returns, so texturing ends
	 * enabled.
	 */
	public static void draw3D(final GL10 gl, BatchBuffer buffer) {
		// turn off texture mapping
		gl.glDisable(GL10.GL_TEXTURE_2D);		
		
		// orbits
		BatchRenderer20.drawOrbits(gl, buffer);
	
		// turn texture mapping on
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		Lighting.setPositionalLightPosition(gl, buffer.lightPosition);
		Lighting.setTextureLightingEnvironment((GL11)gl);
		
		// body
		BatchRenderer20.drawBodies(gl, buffer);

		// Restores the texture environment set for bodies, so rings and later passes don't pick up
		// the lighting combine mode.
		Lighting.resetTextureLightingEnvironment((GL11)gl);
		
		// rings
		gl.glDisable(GL11.GL_CULL_FACE);
		BatchRenderer20.drawRings(gl, buffer);
		gl.glEnable(GL11.GL_CULL_FACE);
		
		// Lighting stays on through the rings; it is turned off only here, before the halos.
		Lighting.disable(gl);
	
		gl.glDisable(GL10.GL_TEXTURE_2D);
		// halos
		BatchRenderer20.drawHalos(gl, buffer);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	/**
	 * Later calls draw over earlier ones, so labels land on top of the lens flares and controls.
	 */
	public static void draw2D(GL10 gl, BatchBuffer buffer) {
		// lens flares
		LensFlares.prepare((GL11)gl, buffer);
		LensFlares.draw2D(gl);

		// timeline controller
		SolarSystem.timelineController.draw(gl);
		
		// animation
		AnimationController.draw2D(gl);
		
		// info center
		InfoCenter.draw2D(gl);
		
		// labels
		BatchRenderer20.drawLabels2D(gl, buffer);
	}
	
	/**
	 * Draws the orbits
	 */
	private static void drawOrbits(final GL10 gl, BatchBuffer buffer) {
		// Only the first orbitIndex entries are live for this frame; slots past it are ignored.
		for (int i = 0; i < buffer.orbitIndex; i++) {
			CelestialBody b = buffer.renderOrbits[i];
			gl.glPushMatrix();
			
			// position the orbit at the same location as the parent
			gl.glTranslatef(
					(float)b.parent.simulationPositionWithOffset.getX(),
					(float)b.parent.simulationPositionWithOffset.getY(),
					(float)b.parent.simulationPositionWithOffset.getZ());
			
			// The mesh is drawn relative to the parent's position, since an orbit circles its
			// parent and not the origin.
			b.orbit.meshObject.draw(gl);
			gl.glPopMatrix();			
		}
	}

	/**
	 * Prepares the label candidates and draws them in screen coordinates
	 */
	private static void drawLabels2D(final GL10 gl, BatchBuffer buffer) {
		// Fills renderLabelsCandidate and sets indexLabelCandidate, which the loop below relies
		// on.
		prepareLabels(gl, buffer);
		
		for (int i = 0; i < indexLabelCandidate; i++) {
			CelestialBody b = buffer.renderLabelsCandidate[i];
			gl.glPushMatrix();
			
			// Set the alpha for the label
			gl.glColor4f(1.0f, 1.0f, 1.0f, b.label.alpha);
			
			// position at the right place
			double x = b.screenPosition.getX() - (b.label.textWidth / 2);
			// Screen y grows downward under the 2D projection, so adding radius, text height and
			// gap puts the label below the body's disc.
			double y = b.screenPosition.getY() + b.visiblePixelRadius + b.label.textHeight + Label.gap;
			gl.glTranslatef((float)x, (float)y, 0);
			
			// draw the quad
			b.label.texture.bind(gl);
			b.label.mesh.draw(gl);
			b.label.texture.unbind(gl);
			gl.glPopMatrix();
		}
		// Resets the colour so the last label's alpha doesn't tint whatever is drawn next.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);		
	}

	/**
	 * Prepares the label candidates and draws them in the 3D scene above their bodies
	 */
	private static void drawLabels3D(final GL10 gl, BatchBuffer buffer) {
		prepareLabels(gl, buffer);
		
		for (int i = 0; i < indexLabelCandidate; i++) {
			CelestialBody b = buffer.renderLabelsCandidate[i];
			gl.glPushMatrix();
			
			// Set the alpha for the label
			gl.glColor4f(1.0f, 1.0f, 1.0f, b.label.alpha);
			
			// move to the known position
			gl.glTranslatef(
					(float)b.simulationPositionWithOffset.getX(),
					(float)b.simulationPositionWithOffset.getY(),
					(float)b.simulationPositionWithOffset.getZ());
			
			// change the orientation, so that it hovers over the body
			gl.glRotatef(90, 1, 0, 0);
			// The same rotations as drawHalos, turning the quad toward the camera using
			// buffer.normal.
			gl.glRotatef(90 + (float)buffer.normal.getX(), 0, 0, 1);
			gl.glRotatef((float)buffer.normal.getY(), 1, 0, 0);
			gl.glRotatef(180, 0, 0, 1);
			gl.glRotatef(90, 1, 0, 0);			
			
			// Width grows with distance, so the label keeps about the same size on screen. For
			// example, distance 100 and tanLabelWidth 0.05 give a width of 5 units.
			double labelWidth = b.distanceFromEye * b.precalculations.tanLabelWidth;
			double labelHeight = b.distanceFromEye * b.precalculations.tanLabelHeight;
			
			double x = -labelWidth / 2.0d;
			double y = b.radius * b.enhancedVisibilityScaleFactor + labelHeight;
			// Maps text pixels to world units. For example, a width of 5 over a textWidth of 100
			// gives a scale of 0.05.
			double scaleFactor = labelWidth / b.label.textWidth;
						
			gl.glTranslatef((float)x, (float)y, 0);
			gl.glScalef((float)scaleFactor, (float)scaleFactor, (float)scaleFactor);
			
			// draw the quad, bind the texture
			b.label.texture.bind(gl);
			b.label.mesh.draw(gl);
			b.label.texture.unbind(gl);
			
			
			gl.glPopMatrix();
		}
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Prepares the candidates for the label drawing, with their
	 * proper screen location
	 */
	private static void prepareLabels(final GL10 gl, BatchBuffer buffer) {
		// Starts the candidate list empty each call, so labels from the previous frame are
		// dropped.
		indexLabelCandidate = 0;
		for (int i = 0; i < buffer.labelIndex; i++) {
			CelestialBody b = buffer.renderLabels[i];
			if (isLabelOnScreen(gl, b, buffer)) {
				insertLabelCandidate(b, buffer);
			}
		}		
	}

	/**
	 * Inserts the label candidate sorted by its screen depth
	 */
	private static void insertLabelCandidate(CelestialBody b, BatchBuffer buffer) {
		// Insertion sort by falling screen z: entries with z not above b's move up one slot, and b
		// goes just after the first one with a larger z, or into slot 0. Equal z values end up
		// after b.
		for (int i = indexLabelCandidate; i >= 0; i--) {
			if (i == 0) {
				buffer.renderLabelsCandidate[0] = b;
			} else {
				CelestialBody inList = buffer.renderLabelsCandidate[i-1];
				if (inList.screenPosition.getZ() > b.screenPosition.getZ()) {
					buffer.renderLabelsCandidate[i] = b;
					break;
				} else {
					buffer.renderLabelsCandidate[i] = buffer.renderLabelsCandidate[i-1];
				}
			}
		}
		// renderLabelsCandidate must hold at least labelIndex entries, or this overruns the array.
		indexLabelCandidate++;
	}

	/**
	 * Determines if the body has a label that can be drawn
	 */
	private static boolean isLabelOnScreen(final GL10 gl, CelestialBody b, BatchBuffer buffer) {
		// Visibility is checked against all rendered bodies, so a label is kept only when its
		// factor is strictly above zero.
		double visibilityFactor = CoordinatesUtility.getBodyScreenVisibilityFactor((GL11)gl, buffer.renderBodies, buffer.bodyIndex, b);
		return visibilityFactor > 0.0D;
	}

	/**
	 * Draws the base body
	 */
	private static void drawBodies(final GL10 gl, BatchBuffer buffer) {
	
		
		for (int i = 0; i < buffer.bodyIndex; i++) {
			CelestialBody b = buffer.renderBodies[i];

			double scaleFactor = b.scaleFactor * b.enhancedVisibilityScaleFactor;
			
			gl.glPushMatrix();

			// The body with id 1 is drawn with the flag false and every other body with true.
			Lighting.enable(gl, b.id != 1);
			
			gl.glTranslatef(
					(float)b.simulationPositionWithOffset.getX(),
					(float)b.simulationPositionWithOffset.getY(),
					(float)b.simulationPositionWithOffset.getZ());
			gl.glScalef((float)scaleFactor, (float)scaleFactor, (float)scaleFactor);
			
			// rotation angles of the body
			gl.glRotatef((float)b.rotation.getX(), 0f, 1f, 0f);
			// The order is x about the y axis, then z about the z axis, then y about the y axis
			// again. Reordering changes how the body ends up oriented.
			gl.glRotatef((float)b.rotation.getZ(), 0f, 0f, 1f);
			gl.glRotatef((float)b.rotation.getY(), 0f, 1f, 0f);

			if (b.textureObject == null) {
				// draw without a texture (based on the color buffer)
				b.meshObject.draw(gl);
			} else {
				// Bodies with neither extra map take the single texture path. Otherwise unit 0
				// modulates the surface, and unit 1 is used only when there is a clouds texture.
				if (b.cloudsTexture == null
						&& b.nightTexture == null) {
					// draw with one texture
					
					// bind the texture and draw the body
					b.textureObject.bind(gl);
					b.meshObject.draw(gl);
					b.textureObject.unbind(gl);
				} else {
					// draw with two textures
	
					// set the first texturing stage (texture 0)
					gl.glActiveTexture(GL10.GL_TEXTURE0);
					gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
					
					// bind the texture
					b.textureObject.bind(gl);
					
					// clouds cover
					if (b.cloudsTexture != null) {
						gl.glActiveTexture(GL10.GL_TEXTURE1);
						gl.glEnable(GL10.GL_TEXTURE_2D);
						
						
						// bind the texture
						b.cloudsTexture.bind(gl);
						// interpolate between the primary colour and the surface,
						// weighted by the cloud texture colour
						gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE);
						// Output is surface times clouds plus primary colour times one minus
						// clouds, so where the cloud texel is white the primary colour shows
						// through.
						gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL11.GL_INTERPOLATE);
						gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_ALPHA, GL10.GL_REPLACE);
						gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL11.GL_PRIMARY_COLOR);
						gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_RGB, GL10.GL_SRC_COLOR);
						gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_RGB, GL11.GL_PREVIOUS);
						gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_RGB, GL10.GL_SRC_COLOR);
						gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_SRC2_RGB, GL10.GL_TEXTURE);
						gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND2_RGB, GL10.GL_SRC_COLOR);
					}
					
					
					// texture application has been setup; draw the body
					b.meshObject.draw(gl);
					
					// unbind the texture
					b.textureObject.unbind(gl);

					// Unit 1 is released, so later bodies and rings are not blended with the
					// clouds.
					if (b.cloudsTexture != null) {
						gl.glActiveTexture(GL10.GL_TEXTURE1);
						b.cloudsTexture.unbind(gl);
						gl.glDisable(GL10.GL_TEXTURE_2D);
					}

					// Puts unit 0 back in modulate mode as the active unit, so later
					// single-texture draws act on it.
					gl.glActiveTexture(GL10.GL_TEXTURE0);
					gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);					

				}
			}
			
			gl.glPopMatrix();
		} // for all bodies to draw
	}
	


	/**
	 * Draws the ring structures
	 */
	private static void drawRings(final GL10 gl, BatchBuffer buffer) {
		for (int i = 0; i < buffer.ringIndex; i++) {
			CelestialBody b = buffer.renderRings[i];
			// Uses the same scale and rotations as drawBodies, so the ring lines up with its body.
			double scaleFactor = b.scaleFactor * b.enhancedVisibilityScaleFactor;
			
			gl.glPushMatrix();
			
			gl.glTranslatef(
					(float)b.simulationPositionWithOffset.getX(),
					(float)b.simulationPositionWithOffset.getY(),
					(float)b.simulationPositionWithOffset.getZ());
			gl.glScalef((float)scaleFactor, (float)scaleFactor, (float)scaleFactor);
			
			// rotation angles of the body
			gl.glRotatef((float)b.rotation.getX(), 0f, 1f, 0f);
			gl.glRotatef((float)b.rotation.getZ(), 0f, 0f, 1f);
			gl.glRotatef((float)b.rotation.getY(), 0f, 1f, 0f);			
			
			if (b.ringTexture != null) {
				b.ringTexture.bind(gl);
			}
			
			b.ring.draw(gl);

			if (b.ringTexture != null) {
				b.ringTexture.unbind(gl);
			}			
				
			gl.glPopMatrix();			
		}
	}

	
	/**
	 * Draws the halos around objects
	 */
	private static void drawHalos(final GL10 gl, BatchBuffer buffer) {
		for (int i = 0; i < buffer.haloIndex; i++) {
			CelestialBody b = buffer.renderHalos[i];
			gl.glPushMatrix();
			
			gl.glTranslatef(
					(float)b.simulationPositionWithOffset.getX(),
					(float)b.simulationPositionWithOffset.getY(),
					(float)b.simulationPositionWithOffset.getZ());
			// Turns the halo toward the camera using buffer.normal, so it faces the viewer
			// wherever the body is.
			gl.glRotatef(90, 1, 0, 0);
			gl.glRotatef(90 + (float)buffer.normal.getX(), 0, 0, 1);
			gl.glRotatef((float)buffer.normal.getY(), 1, 0, 0);
			
			b.halo.draw(gl);
			gl.glPopMatrix();			
		}
	}
}

package at.sfk.android.pocket.planets.opengl.renderer;

import android.content.Context;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.genesis.BigBang;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.opengl.mesh.Mesh;
import at.sfk.android.pocket.planets.opengl.mesh.Texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a textured sphere around the current view center, sized so that it always covers the
 * screen.
 */
public class BackgroundRenderer {

	private static final String FILE_TEXTURE = "textures/background/milkyway";
	private static final String FILE_MESH_OBJ = "mesh/sphere.bin";

    /**
     * Set by calculateBackgroundSize, which must run before draw; until then it is 0 and the
     * background is scaled to nothing.
     */
    private static double tanA;
    private static Texture texture = null;
    private static Mesh mesh = null;
    
    private static Vector calculation = new Vector();

    public static void createBackground(Context context, GL10 gl, float width, float height) {
		try {
			// The mesh and texture must both load before draw is called, because draw uses them
			// without a null check.
			mesh = BigBang.createMesh(context, FILE_MESH_OBJ);
			texture = BigBang.createTexture(context, gl, FILE_TEXTURE );
		} catch (Exception exception) {
			// A failed load is rethrown unchecked, so a missing asset stops the caller rather than
			// leaving null fields.
			throw new RuntimeException(exception);
		}
    }
    
	// Background is a big sphere behind the solar system.
	// This calculation makes sure it fills up the entire screen,
	// using the perspective angle spread over the screen height.
	// It is used to calculate the scale factor for the background's mesh object.
    public static void calculateBackgroundSize(float screenWidth, float screenHeight) {
    	double width = screenWidth * screenWidth;
    	double height = screenHeight * screenHeight;
        // A 480x800 screen gives a diagonal of about 933 pixels.
        double diagonal = Math.sqrt(width + height); // diagonalScreenPixels
        // The argument is taken as degrees. For 480x800 it is 1.1 * 933 * 20 / 800, about 25.7
        // degrees, so tanA is about 0.48.
        tanA = Math.tan(Math.toRadians(Settings.background.sphereFactor * diagonal * Settings.camera.perspectiveAngle / screenHeight));	// take a little bit more to make sure it is a seamless background
    }

	// Draw the background mesh and texture around the current center,
	// scaled by the distance between eye and center.
	public static void draw(GL10 gl, BatchBuffer b) {
		if (Settings.background.enabled) {
			calculation.set(b.eye);
			calculation.sub(b.center);
			// The radius grows with the eye-to-center distance, so the sphere keeps the same
			// screen coverage at any zoom.
			float scaleFactor = (float) (calculation.length() * tanA);
			calculation.set(b.center);
			calculation.add(b.drawingOffset);
			// Translates to the drawn center, offset included, so the sphere stays centered on
			// what the user looks at.
			gl.glTranslatef((float) calculation.getX(), (float) calculation.getY(), (float) calculation.getZ());
			gl.glScalef(scaleFactor, scaleFactor, scaleFactor);
			// These rotations fix the orientation of the sky texture. They apply after the scale,
			// and their order changes the result.
			gl.glRotatef(-5f, 0f, 1f, 0f);
			gl.glRotatef(300f, 0f, 0f, 1f);
			gl.glRotatef(10f, 0f, 1f, 0f);
			texture.bind(gl);
			mesh.draw(gl);
			texture.unbind(gl);
		}
	}
    
}

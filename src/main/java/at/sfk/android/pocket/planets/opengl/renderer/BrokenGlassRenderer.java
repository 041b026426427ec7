/*
 * Overlays a broken-glass texture that fades out on the 2D layer. create builds a square quad from
 * the current SpaceRenderer screen size and loads the texture, so it must run after the screen
 * size is known and before draw2D. broke restarts the fade, timerTick advances it and recomputes
 * alpha from the glass settings, and draw2D draws only while the glass is broken.
 */
package at.sfk.android.pocket.planets.opengl.renderer;

import android.content.Context;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.genesis.BigBang;
import at.sfk.android.pocket.planets.opengl.mesh.Mesh;
import at.sfk.android.pocket.planets.opengl.mesh.Quad;
import at.sfk.android.pocket.planets.opengl.mesh.Texture;
import at.sfk.android.pocket.planets.toolkit.Calculator;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a fading broken glass overlay on the screen
 */
public class BrokenGlassRenderer {

	private static Texture texture = null;
	private static Mesh mesh = null;
	private static boolean isBroken = false;
	private static float alpha = 0.0f;
	private static float meshSize = 0.0f;
	private static long fading = 0L;
	
	public static void create(Context context, GL10 gl) {
		try {
			mesh = BrokenGlassRenderer.createMesh();
			texture = BrokenGlassRenderer.createTexture(context, gl);
		} catch (Exception e) {
			// Loading failures, such as the IOException from the texture, are rethrown unchecked
			// so create needs no throws clause.
			throw new RuntimeException(e);
		}
	}

	private static Texture createTexture(Context context, GL10 gl)
		throws IOException {
		// load the broken glass texture
		return BigBang.createTexture(context, gl, "textures/fun/broken-glass");
	}

	/**
	 * meshSize is also kept for centering in drawBrokenGlass; a 480x800 screen gives 480.
	 */
	private static Mesh createMesh() {
		// use the smallest bound of the screen for the mesh size
		meshSize = SpaceRenderer.screenHeight > SpaceRenderer.screenWidth
			? SpaceRenderer.screenWidth
			: SpaceRenderer.screenHeight;
		return new Quad(meshSize, meshSize, true);
	}
	
	public static void timerTick(long elapsedMilliseconds) {
		if (isBroken) {
			fading += elapsedMilliseconds;
			alpha = Calculator.fadingValue(
					fading, Settings.fun.glass.fadingBegin, Settings.fun.glass.fadingEnd, Settings.fun.glass.fadeIn, Settings.fun.glass.fadeOut);
			// Once the fade yields zero alpha, drawing stops until broke is called again.
			isBroken = alpha != 0.0f;
		}
	}
	
	public static void broke() {
		fading = 0L;
		isBroken = true;
	}
	
	public static void draw2D(GL10 gl) {
		if (isBroken) {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			gl.glPushMatrix();
			drawBrokenGlass(gl);
			gl.glPopMatrix();
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);	        
		}
	}

	private static void drawBrokenGlass(GL10 gl) {
		// translate by half the mesh size left and down ( of the center )
		float x = SpaceRenderer.screenWidth / 2 - meshSize / 2.0f;
		// Example: a 480x800 screen with meshSize 480 gives x = 0, y = 640; screenWidth / 2 is
		// integer division.
		float y = SpaceRenderer.screenHeight / 2 + meshSize / 2.0f;
		gl.glTranslatef(x, y, 0);
		
		// set the alpha
		gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
		
		// draw the image
		texture.bind(gl);
		mesh.draw(gl);
		texture.unbind(gl);		
		
	}
}

/*
 * Runs renderer, lighting, mesh and texture code against GL objects built with
 * java.lang.reflect.Proxy, because the JVM has no GL context, and asserts on the calls they
 * record. The helper recording writes each call as a string of its name and arguments, while the
 * first test keeps only the last arguments per method name. One test instead uses Robolectric to
 * pause and resume the activity and checks that BigBang.createMesh then returns a new mesh rather
 * than the one it returned before.
 */
package at.sfk.android.pocket.planets.opengl.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import at.sfk.android.pocket.planets.Launcher;
import at.sfk.android.pocket.planets.PocketPlanetsActivity;
import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.genesis.BigBang;
import at.sfk.android.pocket.planets.opengl.effects.Lighting;
import at.sfk.android.pocket.planets.opengl.mesh.Mesh;
import at.sfk.android.pocket.planets.opengl.mesh.Quad;
import at.sfk.android.pocket.planets.opengl.mesh.Texture;

/**
 * What the renderer leaves in the GL context, and what outlives it.
 */
@RunWith(RobolectricTestRunner.class)
public class GlContextTest {

	@Test
	public void theTwoDimensionalQuadsAreFrontFacesThatStay() throws Exception {
		// Keyed by method name, so a repeated call overwrites the earlier one's arguments and only
		// the last remains.
		Map<String, Object[]> calls = new HashMap<String, Object[]>();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL11.class }, (proxy, method, args) -> {
			calls.put(method.getName(), args);
			return null;
		});
		// Static screen size, set before the renderer is created and the surface callbacks run.
		SpaceRenderer.screenWidth = 480;
		SpaceRenderer.screenHeight = 800;
		SpaceRenderer renderer = new SpaceRenderer(null);
		renderer.onSurfaceCreated(gl, null);
		// The method is private and is reached by reflection.
		Method to2D = SpaceRenderer.class.getDeclaredMethod("switchTo2DOrthogonal", GL10.class);
		to2D.setAccessible(true);
		to2D.invoke(renderer, gl);

		assertEquals(GL10.GL_BACK, calls.get("glCullFace")[0]);
		// glOrthof takes left, right, bottom and top as its first four arguments.
		float[] ortho = new float[4];
		for (int i = 0; i < 4; i++) {
			ortho[i] = (Float) calls.get("glOrthof")[i];
		}
		// the first triangle of a quad, projected to the screen as the renderer projects it
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		Mesh.save(saved, new Quad(100, 50, false));
		// A saved mesh starts with a header of four floats, and position(4) skips it to reach the
		// first vertex.
		FloatBuffer vertices = ByteBuffer.wrap(saved.toByteArray()).asFloatBuffer();
		vertices.position(4);
		float[] x = new float[3], y = new float[3];
		for (int i = 0; i < 3; i++) {
			// Maps the coordinate into the -1..1 range of the projection: left gives -1, right
			// gives 1, and the midpoint gives 0.
			x[i] = 2 * (vertices.get() - ortho[0]) / (ortho[1] - ortho[0]) - 1;
			y[i] = 2 * (vertices.get() - ortho[2]) / (ortho[3] - ortho[2]) - 1;
			// Skips z, which does not change the on-screen winding.
			vertices.get();
		}
		// The z component of the cross product of two edges: positive means the triangle winds
		// counter-clockwise on screen, with y pointing up.
		boolean counterClockwise = (x[1] - x[0]) * (y[2] - y[0]) - (y[1] - y[0]) * (x[2] - x[0]) > 0;
		// Back faces are culled, so the front-face winding must match the quad's projected winding
		// or the quad would be culled.
		assertEquals(counterClockwise ? GL10.GL_CCW : GL10.GL_CW, calls.get("glFrontFace")[0]);
	}

	@Test
	public void meshesAreLoadedAgainAfterAPause() throws Exception {
		ActivityController<PocketPlanetsActivity> controller = Launcher.controller();
		Mesh before = BigBang.createMesh(controller.get(), "mesh/sphere.bin");
		// Asking for the same path twice returns the same instance.
		assertSame(before, BigBang.createMesh(controller.get(), "mesh/sphere.bin"));

		// After a pause and resume, the next request must build a new mesh, and it must have
		// vertices.
		controller.pause().resume();

		Mesh after = BigBang.createMesh(controller.get(), "mesh/sphere.bin");
		assertNotSame(before, after);
		assertTrue(after.getVerticesCount() > 0);
	}

	/** A GL that records every call with its arguments, a float buffer by its first value, and names what it generates. */
	private static GL11 recording(List<String> calls) {
		return (GL11) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL11.class }, (proxy, method, args) -> {
			StringBuilder call = new StringBuilder(method.getName());
			for (Object arg : args == null ? new Object[0] : args) {
				// get(0) reads by absolute index and leaves the buffer's position alone, so the
				// code under test still reads the buffer from where it was.
				call.append(' ').append(arg instanceof FloatBuffer ? ((FloatBuffer) arg).get(0) : arg);
			}
			calls.add(call.toString());
			// For glGen* calls, args[1] is the output array and args[2] the offset, and the name
			// written there is the current call count, which is never 0 and differs for every
			// call.
			if (method.getName().startsWith("glGen")) {
				((int[]) args[1])[(Integer) args[2]] = calls.size();
			}
			// A proxy returning null for a primitive return type would throw, so int and boolean
			// methods get 0 and false.
			return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
		});
	}

	@Test
	public void lightingFollowsItsSettings() {
		List<String> calls = new ArrayList<String>();
		GL11 gl = recording(calls);
		// The settings are static and shared, so the originals are saved here and restored in
		// finally.
		float ambient = Settings.lighting.ambient;
		boolean enabled = Settings.lighting.enabled;
		try {
			Lighting.setup(gl);
			// The ambient setting is changed after setup, so the expected 0.0 values show that
			// setTextureLightingEnvironment reads the setting when it is called.
			Settings.lighting.ambient = 0;
			Lighting.setTextureLightingEnvironment(gl);
			assertTrue(calls.contains("glLightfv " + GL10.GL_LIGHT0 + " " + GL10.GL_AMBIENT + " 0.0"));
			assertTrue(calls.contains("glLightModelfv " + GL10.GL_LIGHT_MODEL_AMBIENT + " 0.0"));

			// switched off in the settings while it is on
			Settings.lighting.enabled = true;
			Lighting.enable(gl);
			Settings.lighting.enabled = false;
			// Clears the log so that only disable's calls are compared.
			calls.clear();
			Lighting.disable(gl);
			assertEquals(Arrays.asList("glDisable " + GL10.GL_LIGHTING), calls);
		} finally {
			Settings.lighting.ambient = ambient;
			Settings.lighting.enabled = enabled;
		}
	}

	@Test
	public void aMeshDrawnFromBufferObjectsLeavesNoneBound() {
		List<String> calls = new ArrayList<String>();
		Mesh mesh = new Quad(100, 50, false);
		// Forces the buffer-object drawing path.
		mesh.vboSupport = true;
		mesh.draw(recording(calls));

		String lastBind = null;
		for (String call : calls) {
			// Keeps the last glBindBuffer call; it must bind 0 to GL_ARRAY_BUFFER.
			lastBind = call.startsWith("glBindBuffer") ? call : lastBind;
		}
		assertEquals("glBindBuffer " + GL11.GL_ARRAY_BUFFER + " 0", lastBind);
	}

	@Test
	public void aMipmappedTextureGetsItsSmallerLevelsAndALinearMagnification() {
		List<String> calls = new ArrayList<String>();
		new Texture(recording(calls), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Texture.TextureFilter.MipMap, Texture.TextureFilter.MipMap,
				Texture.TextureWrap.Wrap, Texture.TextureWrap.Wrap);
		// glTexParameterf takes a float parameter, so the expected values are formatted as floats,
		// and GL_TRUE appears as 1.0.
		String parameter = "glTexParameterf " + GL10.GL_TEXTURE_2D + " ";
		assertTrue(calls.contains(parameter + GL11.GL_GENERATE_MIPMAP + " " + (float) GL10.GL_TRUE));
		// The magnification filter must be linear even though MipMap was passed for it.
		assertTrue(calls.contains(parameter + GL10.GL_TEXTURE_MAG_FILTER + " " + (float) GL10.GL_LINEAR));
	}
}

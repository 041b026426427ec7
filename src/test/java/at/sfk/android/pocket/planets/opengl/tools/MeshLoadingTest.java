/*
 * Checks the mesh file format. Mesh.save writes a header of four floats, holding the byte sizes of
 * positions, colours, texture coordinates and normals, followed by those arrays. WavefrontLoader
 * turns OBJ faces, including those given by negative indexes, into triangles. MeshDumper.load
 * reads saved bytes back into a mesh that saves to the identical bytes.
 */
package at.sfk.android.pocket.planets.opengl.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.junit.Test;

import at.sfk.android.pocket.planets.opengl.mesh.Mesh;

public class MeshLoadingTest {

	private static byte[] saved(Mesh mesh) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Mesh.save(out, mesh);
		return out.toByteArray();
	}

	@Test
	public void wavefrontFacesBecomeTriangles() throws IOException {
		// OBJ indexes start at 1, and a negative index counts back from the last vertex read, so
		// -4 here is vertex 1.
		String obj = "# a unit square and a triangle\n"
				+ "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\n"
				+ "vt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\n"
				+ "vn 0 0 1\n"
				+ "f 1/1/1 2/2/1 3/3/1 4/4/1\n"
				+ "f -4/1/1 -3/2/1 -2/3/1\n";
		Mesh mesh = new WavefrontLoader().load(new ByteArrayInputStream(obj.getBytes("US-ASCII")));

		// The square is split into two triangles (6 vertices), plus the triangle's 3.
		assertEquals(9, mesh.getVerticesCount());
		FloatBuffer saved = ByteBuffer.wrap(saved(mesh)).asFloatBuffer();
		// sizes in bytes: vertices, no colours, texture coordinates, normals
		float[] header = new float[4];
		saved.get(header);
		// Nine vertices of 3 floats at 4 bytes each make 108 bytes; the colour section is 0
		// because the file has no colours.
		assertArrayEquals(new float[] { 9 * 3 * 4, 0, 9 * 2 * 4, 9 * 3 * 4 }, header, 0f);
		float[] vertices = new float[27];
		saved.get(vertices);
		// the square as a fan 1-2-3, 1-3-4, then the triangle by negative indexes
		assertArrayEquals(new float[] { 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0 }, vertices, 0f);
		// Two floats per vertex, and v is stored as 1 - v, so vt 0 0 becomes (0, 1).
		float[] textureCoords = new float[18];
		saved.get(textureCoords);
		// v is flipped for bitmaps, whose first row is on top
		assertArrayEquals(new float[] { 0, 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 0 }, textureCoords, 0f);
		// Only the first normal is read; the face line gives every vertex normal 1.
		float[] normal = new float[3];
		saved.get(normal);
		assertArrayEquals(new float[] { 0, 0, 1 }, normal, 0f);
	}

	@Test
	public void aSavedMeshLoadsBackTheSame() throws IOException {
		Mesh mesh = new Mesh(3, true, false, true, Mesh.PrimitiveType.Triangles);
		for (int i = 0; i < 3; i++) {
			mesh.vertex(i, i * 2, -i);
			// Colour components are passed as floats, for example i / 3f for the second one.
			mesh.color(0.5f, i / 3f, 1, 1);
			mesh.normal(0, 1, i);
		}
		byte[] bytes = saved(mesh);

		Mesh loaded = MeshDumper.load(new ByteArrayInputStream(bytes));

		assertEquals(3, loaded.getVerticesCount());
		// The round trip must give back the saved bytes exactly, header included.
		assertArrayEquals(bytes, saved(loaded));
	}
}

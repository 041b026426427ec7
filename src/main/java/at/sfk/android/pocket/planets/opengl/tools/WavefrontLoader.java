package at.sfk.android.pocket.planets.opengl.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import at.sfk.android.pocket.planets.opengl.mesh.Mesh;
import at.sfk.android.pocket.planets.opengl.mesh.Mesh.PrimitiveType;

/**
 * Reads a Wavefront OBJ (v, vt, vn, f) into a mesh of triangles. Faces with more than three
 * corners are split into a fan; other statements are ignored.
 */
public class WavefrontLoader {

	/**
	 * The stream is not closed here. Indexes are resolved while each face is read, so negative
	 * ones see only the lines read so far.
	 */
	public Mesh load(InputStream in) throws IOException {
		List<float[]> vertices = new ArrayList<float[]>();
		List<float[]> textureCoords = new ArrayList<float[]>();
		List<float[]> normals = new ArrayList<float[]>();
		// one int[3] (vertex, texture coordinate, normal; -1 if absent) per triangle corner
		List<int[]> corners = new ArrayList<int[]>();

		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
		String line;
		while ((line = reader.readLine()) != null) {
			// Trim comes first so leading blanks give no empty first token; a blank line becomes
			// one empty token and matches no keyword.
			String[] parts = line.trim().split("\\s+");
			if (parts[0].equals("v")) {
				vertices.add(floats(parts, 3));
			} else if (parts[0].equals("vt")) {
				textureCoords.add(floats(parts, 2));
			} else if (parts[0].equals("vn")) {
				normals.add(floats(parts, 3));
			} else if (parts[0].equals("f")) {
				int[] first = corner(parts[1], vertices.size(), textureCoords.size(), normals.size());
				int[] previous = corner(parts[2], vertices.size(), textureCoords.size(), normals.size());
				// Fan split: "f 1 2 3 4" gives the triangles 1 2 3 and 1 3 4. A face with two
				// corners adds nothing.
				for (int i = 3; i < parts.length; i++) {
					int[] current = corner(parts[i], vertices.size(), textureCoords.size(), normals.size());
					corners.add(first);
					corners.add(previous);
					corners.add(current);
					previous = current;
				}
			}
		}

		// The first corner alone decides whether texture coordinates and normals are used, so
		// every face must follow the same pattern.
		boolean hasTextureCoords = !corners.isEmpty() && corners.get(0)[1] >= 0;
		boolean hasNormals = !corners.isEmpty() && corners.get(0)[2] >= 0;
		// One mesh vertex per triangle corner, without sharing: a quad gives six vertices.
		Mesh mesh = new Mesh(corners.size(), false, hasTextureCoords, hasNormals, PrimitiveType.Triangles);
		for (int[] c : corners) {
			float[] v = vertices.get(c[0]);
			mesh.vertex(v[0], v[1], v[2]);
			if (hasTextureCoords) {
				float[] t = textureCoords.get(c[1]);
				// OBJ counts v from the bottom, GL textures from bitmaps start at the top row
				mesh.textureCoord(t[0], 1.0f - t[1]);
			}
			if (hasNormals) {
				float[] n = normals.get(c[2]);
				mesh.normal(n[0], n[1], n[2]);
			}
		}
		mesh.resetBufferPointers();

		return mesh;
	}

	/**
	 * Reads parts[1] to parts[count]; further values on the line, such as a w component, are
	 * ignored.
	 */
	private static float[] floats(String[] parts, int count) {
		float[] result = new float[count];
		for (int i = 0; i < count; i++) {
			result[i] = Float.parseFloat(parts[i + 1]);
		}
		return result;
	}

	/**
	 * Turns "v", "v/vt", "v//vn" or "v/vt/vn" into zero-based indexes; negative OBJ indexes count
	 * back from the end of the list read so far.
	 */
	private static int[] corner(String token, int vertexCount, int textureCount, int normalCount) {
		// "v//vn" splits into "v", "", "vn"; the empty middle is skipped and stays -1.
		String[] ids = token.split("/");
		int[] result = { -1, -1, -1 };
		int[] counts = { vertexCount, textureCount, normalCount };
		for (int i = 0; i < ids.length && i < 3; i++) {
			if (ids[i].length() > 0) {
				int index = Integer.parseInt(ids[i]);
				// OBJ counts from 1: index 3 becomes 2, and -1 with 10 entries read becomes 9, the
				// last one.
				result[i] = index < 0 ? counts[i] + index : index - 1;
			}
		}
		return result;
	}
}

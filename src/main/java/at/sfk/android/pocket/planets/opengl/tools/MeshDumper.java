package at.sfk.android.pocket.planets.opengl.tools;

import java.io.IOException;
import java.io.InputStream;

import at.sfk.android.pocket.planets.opengl.mesh.Mesh;

/**
 * Reads meshes in the binary format that Mesh.save writes.
 */
public class MeshDumper {

	/**
	 * The stream is always closed, also when Mesh.load throws, so the caller must not read it
	 * again.
	 */
	public static Mesh load(InputStream in) throws IOException {
		try {
			return Mesh.load(in);
		} finally {
			in.close();
		}
	}
}

package at.sfk.android.pocket.planets.opengl.tools;

import java.util.HashMap;
import java.util.Map;

import at.sfk.android.pocket.planets.opengl.mesh.Mesh;

/**
 * Meshes by file name, so a mesh shared by several bodies is loaded once. Their buffer names
 * die with the GL context, so they are dropped with it.
 */
public class MeshCache {

	/**
	 * One mesh per file name; putCache with a name already held replaces the old mesh.
	 */
	private final Map<String, Mesh> meshes = new HashMap<String, Mesh>();

	public boolean isCached(String filename) {
		return meshes.containsKey(filename);
	}

	public void putCache(String filename, Mesh mesh) {
		meshes.put(filename, mesh);
	}

	public Mesh getCachedMesh(String filename) {
		// Null for a name not cached.
		return meshes.get(filename);
	}

	/**
	 * Call when the GL context is lost, so meshes are loaded again into the new one.
	 */
	public void clear() {
		meshes.clear();
	}
}

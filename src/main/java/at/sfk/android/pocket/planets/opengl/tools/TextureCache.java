package at.sfk.android.pocket.planets.opengl.tools;

import java.util.HashMap;
import java.util.Map;

import at.sfk.android.pocket.planets.opengl.mesh.Texture;

/**
 * Textures by file name. Dropping them only forgets the references: the GL names die with the
 * GL context.
 */
public class TextureCache {

	/**
	 * One texture per file name; putCache with a name already held replaces the old entry.
	 */
	private final Map<String, Texture> textures = new HashMap<String, Texture>();

	public boolean isCached(String filename) {
		return textures.containsKey(filename);
	}

	public void putCache(String filename, Texture texture) {
		textures.put(filename, texture);
	}

	public Texture getCachedTexture(String filename) {
		// Null for a name not cached.
		return textures.get(filename);
	}

	public void clear() {
		textures.clear();
	}
}

package at.sfk.android.pocket.planets.opengl.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Collections;

/**
 * ETC1 texture upload. A texture may be stored in numbered parts (.000, .001, ...) that together
 * form one ETC1 file.
 */
public class ETC1Util {

	/**
	 * Set once on the GL thread, before the first texture is made.
	 */
	public static boolean supportsETC1 = false;

	/**
	 * Hands over to the platform loader, which decodes into fallbackFormat and fallbackType where
	 * ETC1 is not supported.
	 */
	public static void loadTexture(int target, int level, int border, int fallbackFormat, int fallbackType, InputStream input)
			throws IOException {
		android.opengl.ETC1Util.loadTexture(target, level, border, fallbackFormat, fallbackType, input);
	}

	/**
	 * Parts are joined in array order, so parts[0] must hold the start of the file.
	 */
	public static void loadTexture(int target, int level, int border, int fallbackFormat, int fallbackType, InputStream[] parts)
			throws IOException {
		// The parts are read into one buffer: the joined stream reads short at each part's end,
		// which the upload takes for a broken file.
		InputStream input = new SequenceInputStream(Collections.enumeration(Arrays.asList(parts)));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = input.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			// Closing the joined stream closes every part, also when reading throws.
			input.close();
		}
		loadTexture(target, level, border, fallbackFormat, fallbackType, new ByteArrayInputStream(bytes.toByteArray()));
	}
}

/*
 * Creates OpenGL ES 1.x 2D textures from a bitmap or from streams, either uncompressed through
 * GLUtils or ETC1 through ETC1Util. Every constructor first calls prepare, which generates and
 * binds a new texture name and sets its parameters, then uploads mip level 0 and unbinds to 0.
 * After that, bind and unbind bracket drawing, updateTexture replaces the image, and free deletes
 * the GL name.
 */
package at.sfk.android.pocket.planets.opengl.mesh;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import at.sfk.android.pocket.planets.opengl.tools.ETC1Util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Texture {
	public enum TextureWrap {
		ClampToEdge, Wrap
	}

	public enum TextureFilter {
		Nearest, Linear, MipMap
	}

	public enum CompressionFormat {
		Uncompressed, ETC1
	}

	/**
	 * -1 means no GL texture name is held; free resets it to -1, so calling free twice deletes
	 * only once.
	 */
	private int handle = -1;

	public Texture(GL10 gl, Bitmap bmp, TextureFilter minFilter,
			TextureFilter magFilter, TextureWrap u, TextureWrap v) {
		prepare(gl, minFilter, magFilter, u, v);
		// The upload goes to the texture that prepare left bound, so prepare must run first.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	public Texture(GL10 gl, InputStream in, CompressionFormat format,
			int internalformat, TextureFilter minFilter,
			TextureFilter magFilter, TextureWrap u, TextureWrap v)
			throws IOException {

		prepare(gl, minFilter, magFilter, u, v);

		Bitmap bitmap = null;

		if (format == CompressionFormat.ETC1) {
			ETC1Util.loadTexture(GL10.GL_TEXTURE_2D, 0, 0, internalformat,
					GL10.GL_UNSIGNED_BYTE, in);
		} else {
			bitmap = BitmapFactory.decodeStream(in);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			// Once texImage2D returns, GL keeps its own copy of the pixels, so the decoded bitmap
			// can be recycled.
			bitmap.recycle();
		}
		in.close();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	public Texture(GL10 gl, InputStream in, CompressionFormat format,
			TextureFilter minFilter, TextureFilter magFilter, TextureWrap u,
			TextureWrap v) throws IOException {

		prepare(gl, minFilter, magFilter, u, v);

		Bitmap bitmap = null;

		if (format == CompressionFormat.ETC1) {
			ETC1Util.loadTexture(GL10.GL_TEXTURE_2D, 0, 0, GL10.GL_RGB,
					GL10.GL_UNSIGNED_BYTE, in);
		} else {
			bitmap = BitmapFactory.decodeStream(in);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
		in.close();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	public Texture(GL10 gl, InputStream in, TextureFilter minFilter,
			TextureFilter magFilter, TextureWrap u, TextureWrap v) {
		// Decoding happens before any GL call, but the upload still follows prepare, which binds
		// the new name.
		Bitmap bmp = BitmapFactory.decodeStream(in);
		prepare(gl, minFilter, magFilter, u, v);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		bmp.recycle();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	public Texture(GL10 gl, InputStream in[], CompressionFormat format,
			int internalformat, TextureFilter minFilter,
			TextureFilter magFilter, TextureWrap u, TextureWrap v)
			throws IOException {

		Bitmap bitmap = null;

		prepare(gl, minFilter, magFilter, u, v);
		// The ETC1 path hands the whole stream array to ETC1Util, while the uncompressed path
		// reads only in[0]; both close every stream afterwards.
		if (format == CompressionFormat.ETC1) {
			ETC1Util.loadTexture(GL10.GL_TEXTURE_2D, 0, 0, internalformat,
					GL10.GL_UNSIGNED_BYTE, in);
		} else {
			bitmap = BitmapFactory.decodeStream(in[0]); // TODO: find a way to
														// load multiple
														// textures with
														// compressed textures
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, internalformat, bitmap, 0);
			bitmap.recycle();
		}
		for (InputStream part : in) part.close();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	public Texture(GL10 gl, InputStream in[], CompressionFormat format,
			TextureFilter minFilter, TextureFilter magFilter, TextureWrap u,
			TextureWrap v) throws IOException {
		Bitmap bitmap = null;

		prepare(gl, minFilter, magFilter, u, v);
		if (format == CompressionFormat.ETC1) {
			ETC1Util.loadTexture(GL10.GL_TEXTURE_2D, 0, 0, GL10.GL_RGB,
					GL10.GL_UNSIGNED_BYTE, in);
		} else {
			bitmap = BitmapFactory.decodeStream(in[0]); // TODO: find a way to
														// load multiple
														// textures with
														// compressed textures
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
		for (InputStream part : in) part.close();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	/**
	 * Allocates exactly one texture name and binds it, so every parameter set below applies to it
	 * and not to whatever was bound before.
	 */
	private void prepare(GL10 gl, TextureFilter minFilter,
			TextureFilter magFilter, TextureWrap u, TextureWrap v) {
		int[] textureList = new int[1];
		gl.glGenTextures(1, textureList, 0);
		handle = textureList[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, handle);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				getTextureFilter(minFilter));

		// Magnification has no mipmaps; the smaller levels are made from each upload.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				getTextureFilter(magFilter == TextureFilter.MipMap ? TextureFilter.Linear : magFilter));
		// GL_GENERATE_MIPMAP is set before the upload, so each later texImage2D on level 0,
		// including updateTexture, rebuilds the smaller levels.
		if (minFilter == TextureFilter.MipMap)
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				getTextureWrap(u));
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				getTextureWrap(v));

		// This leaves the matrix mode at GL_TEXTURE with an identity matrix, so callers that later
		// transform geometry must select their own matrix mode first.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
	}

	/**
	 * The new bitmap may differ in size from the old one, because texImage2D redefines level 0.
	 * The call ends bound to 0, so a texture bound before the call is not restored.
	 */
	public void updateTexture(GL10 gl, Bitmap bmp) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, handle);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	public void bind(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, handle);
	}

	public void unbind(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	public void free(GL10 gl) {
		if (handle != -1) {
			int[] textureHandle = { handle };
			gl.glDeleteTextures(1, textureHandle, 0);
			handle = -1;
		}
	}

	private int getTextureFilter(TextureFilter filter) {
		switch (filter) {
		case Nearest:
			return GL10.GL_NEAREST;
		case Linear:
			return GL10.GL_LINEAR;
		case MipMap:
			// A MipMap min filter samples the nearest mip level and filters linearly within it.
			return GL10.GL_LINEAR_MIPMAP_NEAREST;
		}

		// This is reached only if the switch matches no case, and it falls back to the mipmap
		// filter.
		return GL10.GL_LINEAR_MIPMAP_NEAREST;
	}

	private int getTextureWrap(TextureWrap wrap) {
		// Any value other than ClampToEdge, including Wrap, gives GL_REPEAT.
		if (wrap == TextureWrap.ClampToEdge)
			return GL10.GL_CLAMP_TO_EDGE;
		return GL10.GL_REPEAT;
	}

}

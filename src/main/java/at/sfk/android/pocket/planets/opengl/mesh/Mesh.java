package at.sfk.android.pocket.planets.opengl.mesh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Holds per-vertex positions plus optional colors, texture coordinates and normals in direct float
 * buffers, drawn either as vertex arrays or as VBOs.
 */
public class Mesh {

	public enum DataTransferMode {Dynamic, Static};
	public enum PrimitiveType {Points, Lines, Triangles, LineStrip, TriangleStrip, TriangleFan};

	/**
	 * Read only when a Mesh is constructed; changing it later does not affect existing meshes.
	 */
	public static boolean globalVboSupport = false;
	public static int globalDataTransferMode = GL11.GL_DYNAMIC_DRAW;

	private int vertexHandle = -1;
	private int colorHandle = -1;
	private int textureCoordsHandle = -1;
	private int normalHandle = -1;
	/**
	 * Starts true so the first draw rewinds the buffers and uploads VBO data.
	 */
	private boolean modified = true;
	public int dataTransferMode;
	public boolean vboSupport;
	public int primitiveType;

	private FloatBuffer vertexBuffer;
	private FloatBuffer colorBuffer;
	private FloatBuffer textureCoordsBuffer;
	private FloatBuffer normalBuffer;

	/**
	 * Constructor
	 *
	 * @param hasColors Should the mesh contain vertex color information.
	 * @param hasTextureCoordinates Should the mesh contain texture coordinates for texturing the mesh.
	 * @param hasNormals Should the mesh contain normals. Used for lighting the mesh.
	 */
	public Mesh(int verticesCount, boolean hasColors, boolean hasTextureCoordinates, boolean hasNormals, PrimitiveType primitiveType) {

		initialize(verticesCount, hasColors, hasTextureCoordinates, hasNormals);

		this.dataTransferMode = Mesh.globalDataTransferMode;
		this.primitiveType = getPrimitiveType(primitiveType);
		this.vboSupport = Mesh.globalVboSupport;
	}

	/**
	 * Clone Mesh.
	 *
	 * @param mesh Mesh to be used as origin.
	 */
	public Mesh(Mesh mesh) {

		initialize(mesh.getVerticesCount(), mesh.colorBuffer != null, mesh.textureCoordsBuffer != null, mesh.normalBuffer != null);

		copyMesh(mesh);

		this.dataTransferMode = mesh.dataTransferMode;
		this.primitiveType = mesh.primitiveType;
		this.vboSupport = mesh.vboSupport;
	}

	/**
	 * Save a mesh
	 *
	 * @param out Output stream the mesh will be saved to.
	 * @param mesh Mesh which will be stored.
	 */
	public static void save(OutputStream out, Mesh mesh) throws IOException
	{
		// Header of four floats holding the byte sizes of the vertex, color, texture and normal
		// arrays, in that order; zero means the array is absent.
		FloatBuffer block = ByteBuffer.allocate(4 * 4).asFloatBuffer();

		// Byte sizes are float counts times 4, e.g. 6 vertices give 18 floats and 72 bytes.
		int verticesSize = mesh.vertexBuffer.capacity() * 4;
		int colorsSize = mesh.colorBuffer == null ? 0 : mesh.colorBuffer.capacity() * 4;
		int txtSize = mesh.textureCoordsBuffer == null ? 0 : mesh.textureCoordsBuffer.capacity() * 4;
		int nrmSize = mesh.normalBuffer == null ? 0 : mesh.normalBuffer.capacity() * 4;

		block.put((float)verticesSize);
		block.put((float)colorsSize);
		block.put((float)txtSize);
		block.put((float)nrmSize);

		// The byte order is fixed to ByteBuffer's default big-endian, independent of the native
		// order used for drawing.
		Mesh.saveArray(out, block, block.capacity() * 4);
		Mesh.saveArray(out, mesh.vertexBuffer, verticesSize);
		Mesh.saveArray(out, mesh.colorBuffer, colorsSize);
		Mesh.saveArray(out, mesh.textureCoordsBuffer, txtSize);
		Mesh.saveArray(out, mesh.normalBuffer, nrmSize);
	}

	/**
	 * Load a mesh
	 *
	 * @param in Input stream the mesh will be read from.
	 */
	public static Mesh load(InputStream in) throws IOException
	{
		FloatBuffer block = ByteBuffer.allocate(4 * 4).asFloatBuffer();
		Mesh.loadArray(in, block, block.capacity() * 4);

		// Sizes are stored as floats, so values above 2^24 bytes would lose precision on the way
		// back.
		int verticesSize = (int)block.get();
		int colorsSize = (int)block.get();
		int txtSize = (int)block.get();
		int nrmSize = (int)block.get();

		// The primitive type is not stored, so every loaded mesh draws as triangles.
		Mesh mesh = new Mesh(verticesSize / (3 * 4), colorsSize != 0, txtSize != 0, nrmSize != 0, PrimitiveType.Triangles);

		Mesh.loadArray(in, mesh.vertexBuffer, verticesSize);
		Mesh.loadArray(in, mesh.colorBuffer, colorsSize);
		Mesh.loadArray(in, mesh.textureCoordsBuffer, txtSize);
		Mesh.loadArray(in, mesh.normalBuffer, nrmSize);

		return mesh;
	}

	private static void saveArray(OutputStream out, FloatBuffer floats, int size) throws IOException
	{
		if (size > 0)
		{
			ByteBuffer array = ByteBuffer.allocate(size);

			// clear() rewinds the source so the whole buffer is written regardless of its current
			// position.
			floats.clear();
			array.asFloatBuffer().put(floats);

			out.write(array.array());
		}
	}

	private static void loadArray(InputStream in, FloatBuffer floats, int size) throws IOException
	{
		if (size > 0)
		{
			ByteBuffer arr = ByteBuffer.allocate(size);

			// read may return fewer bytes than requested, keep reading until full or end of stream
			int offset = 0;
			while (offset < size) {
				int count = in.read(arr.array(), offset, size - offset);
				if (count < 0) {
					break;
				}
				offset += count;
			}

			// clear() leaves the destination at position 0 for drawing or further appends.
			floats.put(arr.asFloatBuffer()).clear();
		}
	}

	/**
	 * Utility method to auto detect VBO support (if available)
	 *
	 * @param gl
	 */
	public static void autoDetectGlobalVBOSupport(GL10 gl) {

		// No VBO on the PixelFlinger software renderer
		Mesh.globalVboSupport = gl.glGetString(GL10.GL_RENDERER).contains("PixelFlinger") == false;

		// Only VBO if the extension is supported
		Mesh.globalVboSupport &= gl.glGetString(GL10.GL_EXTENSIONS).contains("vertex_buffer_object");
	}

	/**
	 * Utility method to set the default transfer mode (used for VBO - has no impact on vertex arrays)
	 *
	 * @param dataTransferMode
	 */
	public static void setGlobalDataTransferMode(Mesh.DataTransferMode dataTransferMode) {

		Mesh.globalDataTransferMode = dataTransferMode == Mesh.DataTransferMode.Dynamic ? GL11.GL_DYNAMIC_DRAW : GL11.GL_STATIC_DRAW;
	}

	/**
	 * Overwrites one vertex in place without moving the append position.
	 */
	public void vertexAt(int index, float x, float y, float z)
	{
		int pos = index * 3;

		vertexBuffer.put(pos++, x);
		vertexBuffer.put(pos++, y);
		vertexBuffer.put(pos++, z);

		modified = true;
	}

	/**
	 * Append a location point to the vertex buffer.
	 *
	 * @param x
	 * @param y
	 * @param z
	 */
	public void vertex(float x, float y, float z) {

		// The first append after a draw rewinds all buffers, so appending after drawing restarts
		// filling at index 0 rather than continuing.
		if (modified == false) {
			resetBufferPointers();
			modified = true;
		}

		this.vertexBuffer.put(x)
						 .put(y)
						 .put(z);
	}

	/**
	 * Reverse the vertex array. Resets the buffer pointers and invalidates - use with caution!
	 */
	public void reverseVertexArray() {

		int bottom = 0;
		// Swaps whole xyz triples from both ends toward the middle; an odd count leaves the centre
		// vertex in place.
		int top = this.vertexBuffer.capacity() - 3;

		while (bottom < top) {

			float buffer_x = this.vertexBuffer.get(top + 0);
			float buffer_y = this.vertexBuffer.get(top + 1);
			float buffer_z = this.vertexBuffer.get(top + 2);

			this.vertexBuffer.put(top + 0, this.vertexBuffer.get(bottom + 0))
					  		 .put(top + 1, this.vertexBuffer.get(bottom + 1))
					         .put(top + 2, this.vertexBuffer.get(bottom + 2));

			this.vertexBuffer.put(bottom + 0, buffer_x)
			                 .put(bottom + 1, buffer_y)
			                 .put(bottom + 2, buffer_z);

			bottom = bottom + 3;
			top = top - 3;
		}
		resetBufferPointers();
		modified = true;
	}

	public void shiftDownVertexArray(int vertexCount)
	{
		// Drops the first vertexCount vertices and moves the rest to the front; the position ends
		// after the kept data, so following appends continue there.
		this.vertexBuffer.position(vertexCount * 3);
		this.vertexBuffer.compact();
		modified = true;
	}

	/**
	 * Sets the alpha value for all vertices in the vertex color array.
	 *
	 * @param alpha
	 */
	public void colorAlpha(float alpha)
	{
		// Alpha is the fourth component of each RGBA quadruple, at offsets 3, 7, 11, and so on.
		int pos = 3;
		int cap = this.colorBuffer.capacity();

		while(pos < cap) {
			this.colorBuffer.put(pos, alpha);
			pos +=4;
		}
		modified = true;
	}

	public void colorAt(int index, float r, float g, float b, float a)
	{
		int pos = index * 4;

		this.colorBuffer.put(pos++, r);
		this.colorBuffer.put(pos++, g);
		this.colorBuffer.put(pos++, b);
		this.colorBuffer.put(pos++, a);

		modified = true;
	}

	/**
	 * Append color information to the color buffer.
	 *
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	public void color(float r, float g, float b, float a) {

		if (modified == false) {
			resetBufferPointers();
			modified = true;
		}

		this.colorBuffer.put(r)
						.put(g)
						.put(b)
						.put(a);
	}

	/**
	 * Reverse the color array. Resets the buffer pointers and invalidates - use with caution!
	 */
	public void reverseColorArray() {

		int bottom = 0;
		int top = this.colorBuffer.capacity() - 4;

		while (bottom < top) {

			float buffer_r = this.colorBuffer.get(top + 0);
			float buffer_g = this.colorBuffer.get(top + 1);
			float buffer_b = this.colorBuffer.get(top + 2);
			float buffer_a = this.colorBuffer.get(top + 3);

			this.colorBuffer.put(top + 0, this.colorBuffer.get(bottom + 0))
					.put (top + 1, this.colorBuffer.get(bottom + 1))
					.put(top + 2, this.colorBuffer.get(bottom + 2))
					.put(top + 3, this.colorBuffer.get(bottom + 3));

			this.colorBuffer.put(bottom + 0, buffer_r)
			.put(bottom + 1, buffer_g)
			.put(bottom + 2, buffer_b)
			.put(bottom + 3, buffer_a);

			bottom = bottom + 4;
			top = top - 4;
		}
		resetBufferPointers();
		modified = true;
	}

	/**
	 * Append a normal to the normal buffer.
	 *
	 * @param x
	 * @param y
	 * @param z
	 */
	public void normal(float x, float y, float z) {

		if (modified == false) {
			resetBufferPointers();
			modified = true;
		}

		this.normalBuffer.put(x)
						 .put(y)
						 .put(z);
	}

	/**
	 * Append a texture coordinate to the texture coordinate buffer.
	 *
	 * @param u
	 * @param v
	 */
	public void textureCoord(float u, float v) {

		if (modified == false) {
			resetBufferPointers();
			modified = true;
		}

		this.textureCoordsBuffer.put(u)
								.put(v);
	}

	/**
	 * Draw the mesh.
	 *
	 * @param gl Proper GL instance.
	 */
	public void draw(GL10 gl) {

		// Any change since the last draw triggers a rewind and, with VBOs, a fresh upload of every
		// buffer.
		if (modified) {
			initializeFirstDraw(gl);
			modified = false;
		}

		if (vboSupport) {
			drawVertexBufferObjectInProgress((GL11) gl);
		} else {
			drawVertexArraysInProgress(gl);
		}

        // Always draws the full capacity, so unfilled vertices are drawn as zeros.
        gl.glDrawArrays(this.primitiveType, 0, getVerticesCount());

		drawingPast(gl);
	}

	/**
	 * Set the data transfer mode. This has no effect if the mesh is using vertex arrays as data source.
	 * Defines how the data will be drawn to the screen.
	 *
	 * @param mode
	 */
	public void setDataTransferMode(Mesh.DataTransferMode mode) {

		this.dataTransferMode = mode == Mesh.DataTransferMode.Dynamic ? GL11.GL_DYNAMIC_DRAW : GL11.GL_STATIC_DRAW;
	}

	/**
	 * Get number of vertices inside the mesh.
	 *
	 * @return Amount of vertices.
	 */
	public int getVerticesCount() {

		// Based on capacity, not on how many vertices have been appended.
		return this.vertexBuffer.capacity() / 3;
	}

	/**
	 * Reset the buffer pointers.
	 */
	public void resetBufferPointers() {

		this.vertexBuffer.position(0);

		if (this.colorBuffer != null) {
			this.colorBuffer.position(0);
		}

		if (this.textureCoordsBuffer != null) {
			this.textureCoordsBuffer.position(0);
		}

		if (this.normalBuffer != null) {
			this.normalBuffer.position(0);
		}
	}

	/**
	 * Manual method to free all internal resources
	 *
	 * @param gl
	 */
	public void free(GL10 gl) {

		// Handles of -1 mean no buffer was generated, so repeated calls are harmless.
		if (vboSupport) {
			int[] buffer = new int[1];
			GL11 gl11 = (GL11) gl;

			if (this.vertexHandle != -1) {
				buffer[0] = this.vertexHandle;
				gl11.glDeleteBuffers(1, buffer, 0);
				this.vertexHandle = -1;
			}

			if (this.colorHandle != -1) {
				buffer[0] = this.colorHandle;
				gl11.glDeleteBuffers(1, buffer, 0);
				this.colorHandle = -1;
			}

			if (this.normalHandle != -1) {
				buffer[0] = this.normalHandle;
				gl11.glDeleteBuffers(1, buffer, 0);
				this.normalHandle = -1;
			}

			if (this.textureCoordsHandle != -1) {
				buffer[0] = this.textureCoordsHandle;
				gl11.glDeleteBuffers(1, buffer, 0);
				this.textureCoordsHandle = -1;
			}
		}
	}

	private void initialize(int vertices, boolean hasColors, boolean hasTextureCoords, boolean hasNormals) {

		//Allocate mesh buffers, one element for each float
		vertexBuffer = allocateBuffer(vertices * 3);

		if (hasColors) {
			colorBuffer = allocateBuffer(vertices * 4);
		}
		if (hasTextureCoords) {
			textureCoordsBuffer = allocateBuffer(vertices * 2);
		}
		if (hasNormals) {
			normalBuffer = allocateBuffer(vertices * 3);
		}
	}

	private void copyMesh(Mesh mesh) {

		mesh.vertexBuffer.position(0);
		this.vertexBuffer.put(mesh.vertexBuffer);

		if (mesh.colorBuffer != null) {
			mesh.colorBuffer.position(0);
			this.colorBuffer.put(mesh.colorBuffer);
		}

		if (mesh.textureCoordsBuffer != null) {
			mesh.textureCoordsBuffer.position(0);
			this.textureCoordsBuffer.put(mesh.textureCoordsBuffer);
		}

		if (mesh.normalBuffer != null) {
			mesh.normalBuffer.position(0);
			this.normalBuffer.put(mesh.normalBuffer);
		}
	}

	private void initializeFirstDraw(GL10 gl) {

		resetBufferPointers();

		//Initialize VertexBufferObject buffers
		if (vboSupport) {
			// Old VBOs are deleted before regenerating so that re-uploads after modification do
			// not leak GL buffers.
			free(gl);
			bindVertexBufferObjects((GL11) gl);
		}
	}

	private void bindVertexBufferObjects(GL11 gl) {

		int[] buffer = new int[1];

		//Bind vertex buffers
		gl.glGenBuffers(1, buffer, 0);
		this.vertexHandle = buffer[0];
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.vertexHandle);
		// Upload size in bytes is float capacity times 4.
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, this.vertexBuffer.capacity() * 4, this.vertexBuffer, this.dataTransferMode);

		//Bind color buffers
		if (this.colorBuffer != null) {
			gl.glGenBuffers(1, buffer, 0);
			this.colorHandle = buffer[0];
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.colorHandle);
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, this.colorBuffer.capacity() * 4, this.colorBuffer, this.dataTransferMode);
		}

		//Bind normal buffers
		if (this.normalBuffer != null) {
			gl.glGenBuffers(1, buffer, 0);
			this.normalHandle = buffer[0];
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.normalHandle);
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, this.normalBuffer.capacity() * 4, this.normalBuffer, this.dataTransferMode);
		}

		//Bind texture coordinate buffers
		if (this.textureCoordsBuffer != null) {
			gl.glGenBuffers(1, buffer, 0);
			this.textureCoordsHandle = buffer[0];
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.textureCoordsHandle);
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, this.textureCoordsBuffer.capacity() * 4, this.textureCoordsBuffer, this.dataTransferMode);
		}

		//Safety unbind
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	}

	private void drawVertexBufferObjectInProgress(GL11 gl) {

		//Vertex
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.vertexHandle);
		// The final 0 is a byte offset into the bound VBO, not a client pointer.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);

		//Color
		if (this.colorBuffer != null) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.colorHandle);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
		}

		//Texture Coordinate
		if (this.textureCoordsBuffer != null) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.textureCoordsHandle);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
		}

		//Normal
		if (this.normalBuffer != null) {
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.normalHandle);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, 0);
		}

		// The pointers keep their buffers; unbound, later client-side arrays are read as such.
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	}

	private void drawVertexArraysInProgress(GL10 gl) {

		//Vertex
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);

		//Color
		if (this.colorBuffer != null) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.colorBuffer);
		}

		//Texture Coordinate
		if (this.textureCoordsBuffer != null) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.textureCoordsBuffer);
		}

		//Normal
		if (this.normalBuffer != null) {
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, this.normalBuffer);
		}
	}

	/**
	 * Disables only the client states this mesh enabled, keeping GL state balanced across meshes.
	 */
	private void drawingPast(GL10 gl) {

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (this.colorBuffer != null) {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
		if (this.textureCoordsBuffer != null) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		if (this.normalBuffer != null) {
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		}
	}

	private int getPrimitiveType(PrimitiveType primitive)
	{
		// Falls back to a triangle fan if no case matches.
		int type = GL10.GL_TRIANGLE_FAN;

		switch(primitive)
		{
		case Points:
			type = GL10.GL_POINTS;
			break;
		case Lines:
			type = GL10.GL_LINES;
			break;
		case LineStrip:
			type = GL10.GL_LINE_STRIP;
			break;
		case Triangles:
			type = GL10.GL_TRIANGLES;
			break;
		case TriangleStrip:
			type = GL10.GL_TRIANGLE_STRIP;
			break;
		case TriangleFan:
			type = GL10.GL_TRIANGLE_FAN;
			break;
		}

		return type;
	}

	private FloatBuffer allocateBuffer(int capacity)
	{
		// A float is 4 bytes / direct --> native order
		ByteBuffer buffer = ByteBuffer.allocateDirect(capacity * 4);
		// Native order is required because GL reads these bytes directly.
		buffer.order(ByteOrder.nativeOrder());

		return buffer.asFloatBuffer();
	}
}

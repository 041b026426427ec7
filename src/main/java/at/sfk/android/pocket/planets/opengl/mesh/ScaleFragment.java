package at.sfk.android.pocket.planets.opengl.mesh;

public class ScaleFragment extends Mesh {

	/***************************************************************
	 *                        Constructor                          *
	 ***************************************************************/
	/**
	 * create a new quad mesh. --&gt; vertex position is with top-left 0|0
	 * and bottom-right (+width)|(-height)
	 * 
	 * @param width
	 *            width --&gt; extends to the right
	 * @param height
	 *            height --&gt; extends downwards
	 * @param texHFrom
	 *            texture v-coordinate at the bottom edge
	 * @param texHTo
	 *            texture v-coordinate at the top edge
	 */
	public ScaleFragment(float width, float height, float texHFrom,
			float texHTo) {
		// The vertex count of 6 matches the six vertex() calls below: two triangles with no shared
		// corners.
		super(6, false, true, false, PrimitiveType.Triangles);
		initializeMesh(width, height);
		// Texture coordinates are added in the same corner order as the vertices, so the nth
		// coordinate belongs to the nth vertex. Both orders must change together.
		initializeTexture(texHFrom, texHTo);
	}

	/***************************************************************
	 *                          HELPER                             *
	 ***************************************************************/

	private void initializeMesh(float width, float height) {
		// right triangle
		vertex(0, 0, 0);
		vertex(width, 0, 0);
		vertex(width, -height, 0);

		// left triangle
		vertex(width, -height, 0);
		vertex(0, -height, 0);
		vertex(0, 0, 0);
	}

	/**
	 * u runs from 0 at the left edge to 1 at the right. The top edge (y = 0) gets texHTo and the
	 * bottom edge (y = -height) gets texHFrom.
	 */
	private void initializeTexture(float texHFrom, float texHTo) {
		// right triangle
		textureCoord(0, texHTo);
		textureCoord(1, texHTo);
		textureCoord(1, texHFrom);

		// left triangle
		textureCoord(1, texHFrom);
		textureCoord(0, texHFrom);
		textureCoord(0, texHTo);
	}
}

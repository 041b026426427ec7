package at.sfk.android.pocket.planets.opengl.mesh;

public class Quad extends Mesh {

	/**
	 * Quad.
	 * 
	 * @param texture Set if texture data should be initialized. 
	 */
	public Quad(float width, float height, boolean texture) {
		
		// Two triangles of three vertices each; the quad extends right and down from the origin.
		super(6, false, texture, false, PrimitiveType.Triangles);
		
		initializeMesh(width, height);
		
		if(texture){
			initializeTexture();
		}
	}
	
	private void initializeMesh(float width, float height){
		
		//Upper right
		vertex(0, 0, 0);
		vertex(width, 0, 0);
		vertex(width, -height, 0);
		//Lower left
		vertex(width, -height, 0);
		vertex(0, -height, 0);
		vertex(0, 0, 0);
	}
	
	/**
	 * Each coordinate pairs with the vertex appended at the same step, flipping v so the texture's
	 * top lines up with y=0.
	 */
	private void initializeTexture(){
		
		//Upper right
		textureCoord(0, 1);
		textureCoord(1, 1);
		textureCoord(1, 0);
		//Lower left
		textureCoord(1, 0);
		textureCoord(0, 0);
		textureCoord(0, 1);
	}
}

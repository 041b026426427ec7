/*
 * Builds a flat ring as independent triangles: each slice adds one quad as two triangles of six
 * vertices, which matches the slices * 6 vertex count passed to Mesh. Each step's segment joins
 * the previous outer and inner points to the next ones. Colors, normals and texture coordinates
 * are appended in the same per-vertex order, so all buffers stay aligned. Face culling is turned
 * off while drawing, so both faces show.
 */
package at.sfk.android.pocket.planets.opengl.mesh;

import at.sfk.android.pocket.planets.opengl.math.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Ring extends Mesh {

	/**
	 * Ring shape.
	 * 
	 * @param slices Number of segments around the ring.
	 */
	public Ring(float innerRadius, float outerRadius, int slices, Color innerColor, Color outerColor, boolean hasTextureCoordinates, boolean hasColors, boolean hasNormals){
		
		super(slices * 6, hasColors, hasTextureCoordinates, hasNormals, Mesh.PrimitiveType.Triangles);
		
		Vector a = new Vector();
		Vector b = new Vector();
		Vector c = new Vector();
		Vector d = new Vector();
		// The step is in degrees; with slices = 4 it is 90, so phi becomes 90, 180, 270 and 360,
		// ending where the ring began.
		double angleStep= 360d / slices;
		double phi = 0d;
		
		//Start outer and inner points at angle zero
		a.setPolar(0, 0, outerRadius/2);
		b.setPolar(0, 0, innerRadius/2);
		c.set(a);
		d.set(b);
		
		int sliceCount = 0;
		
		while(sliceCount < slices){
			
			//Increment variable
			phi += angleStep;
			
			c.setAngles(phi, 0.0);
			d.setAngles(phi, 0.0);
			
			defineSegment(a, b, c, d,innerColor, outerColor, hasTextureCoordinates, hasColors, hasNormals);

			// The new angle's points become the start of the next segment.
			a.set(c);
			b.set(d);
			sliceCount++;
		}
	}
	
	private void defineSegment(Vector a1, Vector a2, Vector b1, Vector b2, Color startColor, Color endColor, boolean hasTextureCoordinates, boolean hasColors, boolean hasNormals){
		
		defineVertices(a1, a2, b1, b2);
		if(hasColors)
		defineColors(startColor, endColor);
		if(hasNormals)
		defineNormals(a1, a2, b1, b2);
		if(hasTextureCoordinates)
		defineTextures();
	}
	
	private void defineVertices(Vector a1, Vector a2, Vector b1, Vector b2){
		
		// The first triangle is old outer, old inner, new inner; the second is new inner, new
		// outer, old outer.
		vertex((float)a1.getX(), (float)a1.getY(), (float)a1.getZ());
		vertex((float)a2.getX(), (float)a2.getY(), (float)a2.getZ());
		vertex((float)b2.getX(), (float)b2.getY(), (float)b2.getZ());
		vertex((float)b2.getX(), (float)b2.getY(), (float)b2.getZ());
		vertex((float)b1.getX(), (float)b1.getY(), (float)b1.getZ());
		vertex((float)a1.getX(), (float)a1.getY(), (float)a1.getZ());
	}

	private void defineColors(Color startColor, Color endColor){
		
		// Matches the vertex order, so outer points get endColor (outerColor) and inner points
		// startColor (innerColor).
		color(endColor.r, endColor.g, endColor.b, endColor.a);
		color(startColor.r, startColor.g, startColor.b, startColor.a);
		color(startColor.r, startColor.g, startColor.b, startColor.a);
		color(startColor.r, startColor.g, startColor.b, startColor.a);
		color(endColor.r, endColor.g, endColor.b, endColor.a);
		color(endColor.r, endColor.g, endColor.b, endColor.a);
	}
	
	private void defineNormals(Vector a1, Vector a2, Vector b1, Vector b2){
		
		// Every vertex gets the same normal (0, 1, 0).
		normal(0, 1, 0);
		normal(0, 1, 0);
		normal(0, 1, 0);
		normal(0, 1, 0);
		normal(0, 1, 0);
		normal(0, 1, 0);
		
	}
	
	private void defineTextures(){
		
		// Across each segment u runs from the old angle (0) to the new one (1), and v runs from
		// inner (0) to outer (1).
		textureCoord(0, 1);
		textureCoord(0, 0);
		textureCoord(1, 0);
		textureCoord(1, 0);
		textureCoord(1, 1);
		textureCoord(0, 1);
	}
	
	
	@Override
	public void draw(GL10 gl){

		gl.glDisable(GL10.GL_CULL_FACE);
		super.draw(gl);
		gl.glEnable(GL10.GL_CULL_FACE);
	}
}

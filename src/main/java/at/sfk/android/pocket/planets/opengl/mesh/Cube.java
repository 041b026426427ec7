/*
 * Builds a closed box mesh centred on the origin from 12 triangles. Each of the six faces is
 * written as six consecutive vertices. An optional colour array supplies one colour per face.
 */
package at.sfk.android.pocket.planets.opengl.mesh;

/** 
 * Cube object.
 */
public class Cube extends Mesh {

    /**
     * 6 faces × 2 triangles × 3 vertices = 36 vertices, passed up front to the Mesh constructor.
     */
    private static final int CUBE_CORNERS = 36;
    
    public Cube(float width, float height, float depth) {
        super(CUBE_CORNERS, false, false, false, PrimitiveType.Triangles);
        
        // Half-extents are passed, so a width of 4 yields x coordinates of -2 and +2.
        initializeCube(width / 2, height / 2, depth / 2, null);
    }
    
    public Cube(float width, float height, float depth, Color[] colors) {
        super(CUBE_CORNERS, colors != null, false, false, PrimitiveType.Triangles);
        
        initializeCube(width / 2, height / 2, depth / 2, colors);
    }
     
    private void initializeCube(float hw, float hh, float hd, Color[] colors) {
        boolean colored = colors != null;
        // Faces appear in the order +z, +x, -z, -x, +y, -y, so colors[0] colours the +z face and
        // colors[5] the -y face.
        float[] cube = {
            -hw, hh, hd, -hw, -hh, hd, hw, -hh, hd, 
            hw, -hh, hd, hw, hh, hd, -hw, hh, hd, 
            hw, hh, hd, hw, -hh, hd, hw, -hh, -hd, 
            hw, -hh, -hd, hw, hh, -hd, hw, hh, hd,
            hw, hh, -hd, hw, -hh, -hd, -hw, -hh, -hd,
            -hw, -hh, -hd, -hw, hh, -hd, hw, hh, -hd,
            -hw, hh, -hd, -hw, -hh, -hd, -hw, -hh, hd,
            -hw, -hh, hd, -hw, hh, hd, -hw, hh, -hd,
            -hw, hh, -hd, -hw, hh, hd, hw, hh, hd,
            hw, hh, hd, hw, hh, -hd, -hw, hh, -hd,
            -hw, -hh, hd, -hw, -hh, -hd, hw, -hh, -hd,
            hw, -hh, -hd, hw, -hh, hd, -hw, -hh, hd};
        
        //.. three floats per vertex, one color per face of six vertices
        for (int n = 0; n < cube.length / 3; n++) {
            int o = n * 3;
            // Vertex 13 gives c = 13 / 6 = 2, the -z face. A colour array therefore needs at least
            // six entries.
            int c = n / 6;
            
            if (colored) {
                // For each vertex, the face colour is passed before the vertex position.
                color(colors[c].r, colors[c].g, colors[c].b, colors[c].a);
            }
            
            vertex(cube[o + 0], cube[o + 1], cube[o + 2]);
        }
    }
}

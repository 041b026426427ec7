package at.sfk.android.pocket.planets.opengl.mesh;

/** 
 * Color object.
 */
public class Color {
    /**
     * These shared constants are public and mutable; changing a field changes it for every user.
     * Alpha is 0 for all of them.
     */
    public static Color RED     = new Color(1.0f, 0.0f, 0.0f, 0.0f);
    public static Color GREEN   = new Color(0.0f, 1.0f, 0.0f, 0.0f);
    public static Color BLUE    = new Color(0.0f, 0.0f, 1.0f, 0.0f);
    public static Color CYAN    = new Color(0.0f, 1.0f, 1.0f, 0.0f);
    public static Color WHITE   = new Color(1.0f, 1.0f, 1.0f, 0.0f);
    public static Color YELLOW  = new Color(1.0f, 1.0f, 0.0f, 0.0f);
    public static Color MAGENTA = new Color(1.0f, 0.0f, 1.0f, 0.0f);
    public static Color BLACK   = new Color(0.0f, 0.0f, 0.0f, 0.0f);
    public static Color ORANGE  = new Color(1.0f, 0.647f, 0.0f, 0.0f);
    
    /**
     * Red component.
     */
    public float r = 0.0f;
    
    /**
     * Green component.
     */    
    public float g = 0.0f;
    
    /**
     * Blue component.
     */    
    public float b = 0.0f;
    
    /**
     * Alpha component.
     */    
    public float a = 0.0f;

    /**
     * Constructor.
     * See spec of open gl library for representation of this values.
     * @param r red component
     * @param g green component
     * @param b blue component
     * @param a alpha component
     */
    public Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
    
    /**
     * Constructor.
     * @param color android color value
     */
    public Color(int color) {
        // Android packs ARGB in 8 bits per channel; dividing by 255 maps 0..255 to the 0..1 range
        // that OpenGL expects, e.g. 128 becomes about 0.502.
        this.r = android.graphics.Color.red(color) / 255.0f;
        this.g = android.graphics.Color.green(color) / 255.0f;
        this.b = android.graphics.Color.blue(color) / 255.0f;
        this.a = android.graphics.Color.alpha(color) / 255.0f;
    }
    
    /**
     * Returns red color value from android color (ARGB).
     * @param color android color value (ARGB)
     * @return red color value
     */
    public static float red(int color) {
        return android.graphics.Color.red(color) / 255.0f;
    }

    /**
     * Returns green color value from android color (ARGB)
     * @param color android color value (ARGB)
     * @return green color value
     */
    public static float green(int color) {
        return android.graphics.Color.green(color) / 255.0f;
    }
    
    /**
     * Returns blue color value from android color (ARGB).
     * @param color android color value (ARGB)
     * @return blue color value
     */
    public static float blue(int color) {
        return android.graphics.Color.blue(color) / 255.0f;
    }
    
    /**
     * Returns alpha color value from android color (ARGB).
     * @param color android color value (ARGB)
     * @return alpha color value
     */    
    public static float alpha(int color) {
        return android.graphics.Color.alpha(color) / 255.0f;
    }
}

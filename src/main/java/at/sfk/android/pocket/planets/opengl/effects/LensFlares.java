/*
 * Computes how strongly the sun's lens flare should show each frame and then draws it as textured,
 * additively blended quads strung along the line from the sun's screen position through the screen
 * center. create must run first, since it fills the shared static state that both later steps
 * read: the quad mesh and its pixel size, the flare table, the textures and the sun body. prepare
 * resets four group alphas (shine, corona, rays, lens) to 1 and scales them down by screen edge,
 * occlusion, distance and center-offset factors. draw2D then draws every flare whose group alpha
 * and setting allow it, using its own base alpha multiplied by its group's alpha.
 */
package at.sfk.android.pocket.planets.opengl.effects;

import android.content.Context;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.genesis.BigBang;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.opengl.mesh.Mesh;
import at.sfk.android.pocket.planets.opengl.mesh.Quad;
import at.sfk.android.pocket.planets.opengl.mesh.Texture;
import at.sfk.android.pocket.planets.opengl.renderer.BatchBuffer;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.toolkit.Calculator;
import at.sfk.android.pocket.planets.toolkit.CoordinatesUtility;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class LensFlares
{
    private static final String LOG_CLASS = "LensFlares::";
    private static final String LOG_SCREEN = LOG_CLASS + "applyScreenAppearanceFactor";
    private static final String LOG_VISIBILITY = LOG_CLASS + "applyVisibilityFactor";
    private static final String LOG_DISTANCE = LOG_CLASS + "applyDistanceDimming";
    private static final String LOG_SHINE = LOG_CLASS + "applyShineDimming";

    /**
     * Group ids: drawFlares uses them to choose which running alpha scales a flare and which
     * setting switches it on.
     */
    private static final int ALPHA_SHINE = 1;
    private static final int ALPHA_CORONA = 2;
    private static final int ALPHA_RAYS = 3;
    private static final int ALPHA_LENS = 4;

    /**
     * Taken from SolarSystem.bodies[0] in create; each prepare and draw step reads its screen
     * position, radius and distance.
     */
    private static CelestialBody sun = null;
    
    /**
     * Pixel edge length of the flare quad at scale 1; each flare's scale multiplies it.
     */
    private static double meshSize = 0;
    /**
     * Distance from the screen center to a corner, used by applyShineDimming as the farthest
     * offset. For example, 800x480 gives sqrt(400*400 + 240*240), about 466.5.
     */
    private static double centerOffsetDimmingReference = 0;
    /**
     * The four group alphas are rebuilt by prepare each frame and read by draw2D, so draw2D shows
     * whatever the latest prepare computed.
     */
    private static double alphaLens = 0;
    private static double alphaCorona = 0;
    private static double alphaShine = 0;
    private static double alphaRays = 0;
    /**
     * Reused scratch vector, so no Vector is allocated per frame.
     */
    private static Vector sunVector = new Vector();

    private static Flare[] flares = null;
    private static Texture[] textures = null;
    private static Mesh mesh = null;

    private static final boolean logClass = false; 
    
    /**
     * One flare element: alphaId picks its group, textureId indexes textures, distance places it
     * along the sun-to-center vector (0 on the sun, 1 at the center, 2 mirrored past it), and
     * scale multiplies meshSize.
     */
    private static class Flare
    {
        public int alphaId = 0;
        public int textureId = 0;
        public double red = 0;
        public double green = 0;
        public double blue = 0;
        public double alpha = 0;
        public double distance = 0;
        public double scale = 0;

        public Flare(int aId, int tId, double r, double g, double b, double a, double d, double s)
        {
            alphaId = aId;
            textureId = tId;
            red = r;
            green = g;
            blue = b;
            alpha = a;
            distance = d;
            scale = s;
        }
    };

    private LensFlares()
    {
    }
    
    /**
     * Needs SpaceRenderer's screen size and SolarSystem.bodies to be ready. A texture load failure
     * is rethrown as an unchecked RuntimeException, so setup stops there.
     */
    public static void create(Context context, GL10 gl)
    {
        double HALF_RENDERER_WIDTH = (SpaceRenderer.screenWidth / 2);
        double HALF_RENDERER_HEIGHT = (SpaceRenderer.screenHeight / 2);
        // For example, on a 800x480 screen the quad edge is 480 times the configured fraction.
        meshSize = Math.min(SpaceRenderer.screenWidth, SpaceRenderer.screenHeight) * Settings.lensflare.meshScreenSize;

        try
        {
            // The flare table's textureIds 0 to 4 index the five-texture array built next, so both
            // must come from the same style.
            createPhotoshopStyleFlares();
            createPhotoshopStyleTextures(context, gl);
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }

        centerOffsetDimmingReference = Math.sqrt((HALF_RENDERER_WIDTH * HALF_RENDERER_WIDTH) + (HALF_RENDERER_HEIGHT * HALF_RENDERER_HEIGHT));
        mesh = new Quad((float)meshSize, (float)meshSize, true);
        sun = SolarSystem.bodies[0];
    }
    
    /**
     * Four-texture set whose indices 0 to 3 match the textureIds in createCodeworxStyleFlares.
     */
    private static void createCodeworxStyleTextures(Context context, GL10 gl) throws IOException
    {
        textures = new Texture[4];
        textures[0] = BigBang.createTexture(context, gl, "textures/flares/halo.png", Texture.CompressionFormat.Uncompressed);
        textures[1] = BigBang.createTexture(context, gl, "textures/flares/glow.png", Texture.CompressionFormat.Uncompressed);
        textures[2] = BigBang.createTexture(context, gl, "textures/flares/big_glow.png", Texture.CompressionFormat.Uncompressed);
        textures[3] = BigBang.createTexture(context, gl, "textures/flares/streaks.png", Texture.CompressionFormat.Uncompressed);
    }

    private static void createCodeworxStyleFlares()
    {
        // R, G, B, A, distance, scale
        flares = new Flare[16];
        flares[0] = new Flare(ALPHA_SHINE, 2, 0.6, 0.6, 0.8,  1.00,  0.0,  4.0); // white
        flares[1] = new Flare(ALPHA_CORONA, 3, 0.6, 0.6, 0.8,  1.00,  0.0,  4.0); // white
        flares[2] = new Flare(ALPHA_CORONA, 1, 0.8, 0.8, 1.0,  0.50,  0.0,  1.0); // light blue
        flares[3] = new Flare(ALPHA_LENS, 1, 0.9, 0.6, 0.4,  0.50,  0.2,  0.3); // orange
        flares[4] = new Flare(ALPHA_LENS, 0, 0.8, 0.5, 0.6,  0.50,  0.3,  1); // orangish red
        flares[5] = new Flare(ALPHA_LENS, 0, 0.9, 0.2, 0.1,  0.50,  0.35, 0.5); // red
        flares[6] = new Flare(ALPHA_LENS, 1, 0.9, 0.9, 0.2,  0.50,  0.551,0.5); // yellow
        flares[7] = new Flare(ALPHA_LENS, 0, 0.7, 0.7, 0.4,  0.50,  0.57, 0.9); // yellow
        flares[8] = new Flare(ALPHA_LENS, 1, 0.93, 0.82, 0.73,  0.50,  0.955, 0.7); // white yellow 
        flares[9] = new Flare(ALPHA_LENS, 0, 0.7, 0.6, 0.5,  0.50,  0.98, 0.8); // white yellow 
        flares[10] = new Flare(ALPHA_LENS, 1, 0.4, 0.3, 0.2,  0.50,  1.26,   0.8); // dark orange
        flares[11] = new Flare(ALPHA_LENS, 1, 0.7, 0.8, 0.3,  0.50,  1.3,   1.1);
        flares[12] = new Flare(ALPHA_LENS, 1, 0.8, 0.5, 0.1,  0.50,  1.565, 0.3); // orange
        flares[13] = new Flare(ALPHA_LENS, 0, 0.7, 0.5, 0.5,  0.50,  1.6,   0.8);
        flares[14] = new Flare(ALPHA_LENS, 1, 0.4, 0.1, 0.9,  0.50,  1.95,  1.3); // dark purple 
        flares[15] = new Flare(ALPHA_LENS, 0, 0.5, 0.5, 0.7,  0.50,  2.0,   1.0);
    }

    /**
     * Index order matters: each flare's textureId in createPhotoshopStyleFlares refers to a slot
     * here.
     */
    private static void createPhotoshopStyleTextures(Context context, GL10 gl) throws IOException
    {
        textures = new Texture[5];
        textures[0] = BigBang.createTexture(context, gl, "textures/lensflares/rays");
        textures[1] = BigBang.createTexture(context, gl, "textures/lensflares/ring");
        textures[2] = BigBang.createTexture(context, gl, "textures/lensflares/bloom");
        textures[3] = BigBang.createTexture(context, gl, "textures/lensflares/halo1");
        textures[4] = BigBang.createTexture(context, gl, "textures/lensflares/halo2");
    }

    /**
     * Negative distances put a flare beyond the sun, away from the center. For example, with the
     * sun at (100,100) and the center at (400,240) the vector is (300,140), so distance 2.0 lands
     * at (700,380) and -0.3 at (10,58).
     */
    private static void createPhotoshopStyleFlares()
    {
        flares = new Flare[18];
        
        flares[0] = new Flare(ALPHA_LENS, 4, 0.08, 0.05, 0.04,  0.50, -0.3,   1.6);
        flares[1] = new Flare(ALPHA_LENS, 3, 0.10, 0.13, 0.18,  1.00, -0.15,  0.3);
        flares[2] = new Flare(ALPHA_RAYS,  0, 0.60, 0.60, 0.80,  1.00,  0.0,   2.0);
        flares[3] = new Flare(ALPHA_SHINE,  2, 0.80, 0.80, 1.00,  1.00,  0.0,  8.0);
        flares[4] = new Flare(ALPHA_SHINE,  2, 0.80, 0.80, 1.00,  0.25,  0.0,  4.0);
        flares[5] = new Flare(ALPHA_CORONA,  3, 0.58, 0.26, 0.22,  1.00,  0.0,  0.3);
        flares[6] = new Flare(ALPHA_LENS, 4, 0.10, 0.13, 0.18,  1.00,  0.5,   0.2);
        flares[7] = new Flare(ALPHA_LENS, 4, 0.10, 0.13, 0.18,  1.00,  0.55,  0.7);
        flares[8] = new Flare(ALPHA_LENS, 4, 0.10, 0.13, 0.18,  1.00,  0.6,   0.3);
        flares[9] = new Flare(ALPHA_LENS, 4, 0.21, 0.12, 0.06,  1.00,  0.8,   0.2);
        flares[10] = new Flare(ALPHA_LENS, 2, 0.55, 0.93, 0.73,  1.00,  1.3,  0.2);
        flares[11] = new Flare(ALPHA_LENS, 4, 0.13, 0.07, 0.00,  1.00,  1.4,  0.4);
        flares[12] = new Flare(ALPHA_LENS, 4, 0.13, 0.07, 0.00,  1.00,  1.48, 0.8);
        flares[13] = new Flare(ALPHA_LENS, 4, 0.13, 0.07, 0.00,  1.00,  1.49, 0.3);
        flares[14] = new Flare(ALPHA_LENS, 4, 0.03, 0.11, 0.08,  1.00,  1.7,  0.4);
        flares[15] = new Flare(ALPHA_LENS, 2, 0.04, 0.16, 0.46,  1.00,  1.75, 0.4);
        flares[16] = new Flare(ALPHA_LENS, 4, 0.03, 0.07, 0.00,  1.00,  2.0,  1.0);
        flares[17] = new Flare(ALPHA_LENS, 3, 0.06, 0.04, 0.00,  1.00,  2.25, 2.0);
    }

    /**
     * The steps only multiply, so order does not change the result, but it decides what gets
     * skipped. Corona serves as the gate because every step scales it. Once it is 0, the occlusion
     * query and the later dimming are not run. Rays are not scaled by the screen edge step.
     */
    public static void prepare(GL11 gl, BatchBuffer batch)
    {
        if((Settings.lensflare.flares.enabled) || Settings.lensflare.shine.enabled)
        {
            alphaRays = 1;
            alphaLens = 1;
            alphaShine = 1;
            alphaCorona = 1;

            applyScreenAppearanceFactor(batch);

            if(alphaCorona > 0)
            {
                applyVisibilityFactor(gl, batch);

                if(alphaCorona > 0)
                {
                    applyDistanceDimming();
                    applyShineDimming();
                }
            }
        }
    }
    
    /**
     * Factor starts at 0 and becomes 1 only when the sun is ahead of the viewer. offset adds up
     * how many pixels of the sun disc stick out past each screen edge. For example, radius 20
     * (diameter 40) at x = 10 sticks out 10 pixels, so factor = 1 - 10/40 = 0.75.
     */
    private static void applyScreenAppearanceFactor(BatchBuffer batch)
    {
        double factor = 0;
        double offset = 0;

        CoordinatesUtility.absoluteSimulationPosition(sun, sunVector);
        // sunVector now points from the eye to the sun and is compared with the viewing direction
        // below.
        sunVector.sub(batch.eye);

        boolean sunIsBehindObserver = !Vector.hasSameDirections(sunVector, batch.eyeToCenter);

        if(!sunIsBehindObserver)
        {
            factor = 1;
        }

        if(factor != 0)
        {
            double shift = (sun.screenPosition.getX() - sun.visiblePixelRadius);
            if(shift < 0)
            {
                offset += -shift;
            }

            shift = (sun.screenPosition.getY() - sun.visiblePixelRadius);
            if(shift < 0)
            {
                offset +=  -shift;
            }

            shift = (sun.screenPosition.getX() + sun.visiblePixelRadius);
            if(shift > SpaceRenderer.screenWidth)
            {
                offset += (shift - SpaceRenderer.screenWidth);
            }

            shift = (sun.screenPosition.getY() + sun.visiblePixelRadius);
            if(shift > SpaceRenderer.screenHeight)
            {
                offset += (shift - SpaceRenderer.screenHeight);
            }
        
            if(offset > 0)
            {
                // Caps the factor at 0 so an offset larger than the diameter never gives a
                // negative alpha.
                if(offset > sun.visiblePixelDiameter)
                {
                    factor = 0;
                }
                else
                {
                    factor = 1 - (offset / sun.visiblePixelDiameter);
                }
            }
        }

        alphaCorona *= factor;
        alphaShine *= factor;
        alphaLens *= factor;
    }

    /**
     * Rays only appear once the sun is more than half visible, ramping from 0 to 1 over 0.5 to 1.
     * For example, factor 0.75 gives rays a multiplier of 0.5, while corona, shine and lens get
     * 0.75.
     */
    private static void applyVisibilityFactor(GL11 gl, BatchBuffer batch)
    {
        double factor = CoordinatesUtility.getBodyScreenVisibilityFactor(gl, batch.renderBodies, batch.bodyIndex, sun);

        if(factor < 0.5)
        {
            alphaRays = 0;
        }
        else
        {
            alphaRays *= (factor - 0.5) * 2;
        }

        alphaCorona *= factor;
        alphaShine *= factor;
        alphaLens *= factor;
    }
    
    /**
     * Distance is measured in units of the sun's visibleAt, so the Settings bounds are relative.
     * Outside nearest to farest everything is switched off. Inside, the factor rises from nearest
     * up to middle and falls again toward farest.
     */
    private static void applyDistanceDimming()
    {
        double factor = 0;
        double distance = sun.distanceFromEye / sun.precalculations.visibleAt;

        if((distance < Settings.lensflare.shine.nearest) || (distance > Settings.lensflare.shine.farest))
        {
            alphaRays = 0;
            alphaLens = 0;
            alphaShine = 0;
            alphaCorona = 0;
        }
        else
        {
            if(distance < Settings.lensflare.shine.middle)
            {
                factor =  Calculator.floatingValue(distance, Settings.lensflare.shine.nearest, Settings.lensflare.shine.middle, 0.0, 1.0);
            }
            else 
            {
                factor =  Calculator.floatingValue(distance, Settings.lensflare.shine.middle, Settings.lensflare.shine.farest, 1.0, 0.0);
                // Beyond middle the lens factor is applied again below, so lens flares fade
                // quadratically. For example, factor 0.5 gives a lens alpha of 0.25.
                alphaLens *= factor;
            }

            alphaCorona *= factor;
            alphaShine *= factor;
            alphaRays *= factor;
            alphaLens *= factor;
        }
    }
    
    /**
     * Only shine is affected. The arguments run from 1 at the screen center to 1 -
     * maxReductionFromCenter at the corner distance. For example, with a reduction of 0.4 a sun in
     * the corner keeps 0.6 of its shine.
     */
    private static void applyShineDimming()
    {
        double HALF_RENDERER_WIDTH = (SpaceRenderer.screenWidth / 2);
        double HALF_RENDERER_HEIGHT = (SpaceRenderer.screenHeight / 2);

        double diffX = (HALF_RENDERER_WIDTH - sun.screenPosition.getX());
        double diffY = (HALF_RENDERER_HEIGHT - sun.screenPosition.getY());
        double distance = Math.sqrt((diffX * diffX) + (diffY * diffY));

        alphaShine *= Calculator.floatingValue(distance, 0, centerOffsetDimmingReference, 1, 1.0 - Settings.lensflare.shine.maxReductionFromCenter);
    }

    /**
     * Call after prepare in the 2D pass. Blending with GL_ONE adds the flare colors onto the
     * scene. The color and the usual alpha blending are restored afterwards so later drawing is
     * not tinted or additive.
     */
    public static void draw2D(GL10 gl)
    {
        if((Settings.lensflare.flares.enabled || Settings.lensflare.shine.enabled) && ((alphaLens > 0) || (alphaCorona > 0) || (alphaShine > 0)))
        {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

            double HALF_RENDERER_WIDTH = (SpaceRenderer.screenWidth / 2);
            double HALF_RENDERER_HEIGHT = (SpaceRenderer.screenHeight / 2);

            // The last two arguments form the vector from the sun to the screen center, which
            // every flare's distance scales.
            drawFlares(gl, sun.screenPosition.getX(), sun.screenPosition.getY(), (HALF_RENDERER_WIDTH - sun.screenPosition.getX()), (HALF_RENDERER_HEIGHT - sun.screenPosition.getY()));
            
            gl.glColor4f(1, 1, 1, 1);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    private static void drawFlares(GL10 gl, double centerPosX, double centerPosY, double vecX, double vecY)
    {
        boolean isEnabled = true;
        double alpha = 1;

        for(Flare flare : flares)
        {
            // Shine, corona and rays follow the shine setting, and lens elements follow the flares
            // setting, so either can be switched off on its own.
            switch(flare.alphaId)
            {
                case ALPHA_SHINE:
                    alpha = alphaShine;
                    isEnabled = Settings.lensflare.shine.enabled;
                    break;
                case ALPHA_CORONA:
                    alpha = alphaCorona;
                    isEnabled = Settings.lensflare.shine.enabled;
                    break;
                case ALPHA_RAYS:
                    alpha = alphaRays;
                    isEnabled = Settings.lensflare.shine.enabled;
                    break;
                case ALPHA_LENS:
                    alpha = alphaLens;
                    isEnabled = Settings.lensflare.flares.enabled;
                    break;
                default:
                    break;
            }
            
            if(isEnabled && (alpha > 0))
            {
                // The final alpha is the flare's base alpha times its group alpha. For example,
                // base 0.25 with alphaShine 0.8 draws at 0.2.
                renderFlare(gl, textures[flare.textureId], flare.red, flare.green, flare.blue, flare.alpha * alpha, centerPosX + (vecX * flare.distance), centerPosY + (vecY * flare.distance), flare.scale);
            }
        }
    }

    private static void renderFlare(GL10 gl, Texture textureFlare, double R, double G, double B, double A, double centerPosX, double centerPosY, double scale)
    {
        // Half the scaled quad edge. The translation below shifts by it so the scaled quad is
        // offset by half its size from the flare point.
        double halfMeshSize = (meshSize * scale) / 2d;

        // Push and pop keep each flare's translate and scale from adding up across flares.
        gl.glPushMatrix();

        gl.glTranslatef((float)(centerPosX - halfMeshSize), (float)(centerPosY + halfMeshSize), 0);
        gl.glScalef((float)scale, (float)scale, 0);

        gl.glColor4f((float)R, (float)G, (float)B, (float)A);
        textureFlare.bind(gl);
        mesh.draw(gl);
        textureFlare.unbind(gl);

        gl.glPopMatrix();
    }
    
}

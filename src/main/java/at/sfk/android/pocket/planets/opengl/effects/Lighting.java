/*
 * Configures fixed-function OpenGL ES lighting for a single light, GL_LIGHT0, and then keeps it in
 * step with the settings. setup must run once first: it copies constant white light and material
 * values into direct float buffers, hands them to GL and leaves GL_LIGHTING disabled. Later calls
 * toggle GL_LIGHTING through enable and disable, which track the state in lightsOn. They also push
 * the ambient setting into the same buffers only when it changes, and send the light position each
 * time it is set. The set methods write into buffers created by setup, so calling them earlier
 * fails on a null buffer.
 */
package at.sfk.android.pocket.planets.opengl.effects;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.opengl.math.Vector;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Lighting
{
    /**
     * RGBA values copied once into the matching FloatBuffers by the define methods.
     */
    private static final float[] lightModelAmbient = new float[]{1, 1, 1, 1};
    private static final float[] lightAmbient = new float[]{1, 1, 1, 1};
    private static final float[] lightDiffuse = new float[]{1, 1, 1, 1};
    private static final float[] lightSpecular = new float[]{1, 1, 1, 1};
    
    private static final float[] materialAmbient = new float[]{0, 0, 0, 1};
    private static final float[] materialDiffuse = new float[]{1, 1, 1, 1};
    private static final float[] materialSpecular = new float[]{1, 1, 1, 1};
    /**
     * Single specular exponent, within the 0 to 128 range that GL ES accepts.
     */
    private static final float[] materialShininess = new float[]{50};

    // NaN until the first setting is pushed, so every setting reaches GL once
    private static float modelLightAmbientFactor = Float.NaN;
    private static float ambientLightFactor = Float.NaN;

    /**
     * Each buffer is allocated and filled only once, then rewound to position 0 before GL reads
     * it.
     */
    private static FloatBuffer diffuseMaterial = null;
    private static FloatBuffer specularMaterial = null;
    private static FloatBuffer ambientMaterial = null;
    private static FloatBuffer shininessMaterial = null;
    
    private static FloatBuffer modelLightAmbient = null;
    private static FloatBuffer ambientLight = null;
    private static FloatBuffer diffuseLight = null;
    private static FloatBuffer specularLight = null;
    private static FloatBuffer lightPosition = null;
    
    /**
     * True only while this class has turned GL_LIGHTING on, so enable and disable skip redundant
     * GL calls.
     */
    private static boolean lightsOn = false;
    
    private Lighting()
    {
    }
    
    /**
     * Each define method creates its buffer if absent and rewinds it, so calling setup again
     * reuses the same buffers. Lighting is switched off at the end, which leaves lightsOn false,
     * matching GL.
     */
    public static void setup(GL10 gl)
    {
        defineLightModelAmbient();
        defineAmbientLight();
        defineDiffuseLight();
        defineSpecularLight();

        defineAmbientMaterial();
        defineDiffuseMaterial();
        defineSpecularMaterial();
        defineShininessMaterial();

        gl.glEnable(GL10.GL_LIGHTING);
        
        gl.glEnable(GL10.GL_LIGHT0);
        // Rescales normals to unit length after transforms, so scaled bodies still light
        // correctly.
        gl.glEnable(GL10.GL_NORMALIZE);
        gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, modelLightAmbient);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambientLight);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, diffuseLight);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, specularLight);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, ambientMaterial);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, diffuseMaterial);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, specularMaterial);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, shininessMaterial);

        gl.glShadeModel(GL10.GL_SMOOTH);
        
        gl.glDisable(GL10.GL_LIGHTING);
    }

    /**
     * Needs setup to have run, since both helpers write into buffers it creates.
     */
    public static void setTextureLightingEnvironment(GL11 gl)
    {
        setAmbientLight(gl);
        setLightModelAmbient(gl);
    }

    public static void resetTextureLightingEnvironment(GL11 gl)
    {
    }
    
    private static void setAmbientLight(GL10 gl)
    {
        // Buffer and GL are updated only when the setting has changed.
        if(ambientLightFactor != Settings.lighting.ambient)
        {
            ambientLightFactor = Settings.lighting.ambient;
            ambientLight.position(0);
            // Only RGB is overwritten; the fourth float keeps the alpha of 1 from setup. For
            // example, ambient 0.3 gives (0.3, 0.3, 0.3, 1).
            ambientLight.put(ambientLightFactor);
            ambientLight.put(ambientLightFactor);
            ambientLight.put(ambientLightFactor);
            // Rewound so GL reads from the first component rather than the fourth.
            ambientLight.position(0);
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambientLight);
        }
    }
    
    /**
     * Keeps its own cached factor because the light model ambient is separate GL state from the
     * light's ambient.
     */
    private static void setLightModelAmbient(GL10 gl)
    {
        if(modelLightAmbientFactor != Settings.lighting.ambient)
        {
            modelLightAmbientFactor = Settings.lighting.ambient;
            modelLightAmbient.position(0);
            modelLightAmbient.put(modelLightAmbientFactor);
            modelLightAmbient.put(modelLightAmbientFactor);
            modelLightAmbient.put(modelLightAmbientFactor);
            modelLightAmbient.position(0);
            gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, modelLightAmbient);
        }
    }
    
    public static void enable(GL10 gl, boolean state)
    {
        if(state)
        {
            enable(gl);
        }
        else
        {
            disable(gl);
        }
    }
    
    public static void enable(GL10 gl)
    {

        // lightsOn avoids repeated glEnable calls. When lighting is off in settings, this never
        // turns GL lighting on; disable turns it off whatever the setting.
        if(Settings.lighting.enabled && !lightsOn)
        {
            gl.glEnable(GL10.GL_LIGHTING);
            lightsOn = true;
        }
    }

    /**
     * Only turns off lighting this class turned on. GL_LIGHTING enabled anywhere else is not
     * tracked by lightsOn.
     */
    public static void disable(GL10 gl)
    {
        if(lightsOn)
        {
            gl.glDisable(GL10.GL_LIGHTING);
            lightsOn = false;
        }
    }

    /**
     * GL transforms the position by the modelview matrix current at this call, so it should be
     * sent after the view is set up.
     */
    public static void setDirectionalLightPosition(GL10 gl, Vector position)
    {
        setLightPosition(gl, position, 0);
    }

    public static void setPositionalLightPosition(GL10 gl, Vector position)
    {
        setLightPosition(gl, position, 1);
    }
    
    private static void setLightPosition(GL10 gl, Vector position, float mode)
    {
        // With lighting off in settings the position is not sent, and enable never turns lighting
        // on either.
        if(Settings.lighting.enabled)
        {
            if(lightPosition == null)
            {
                // Allocated on first use because setup does not create this buffer.
                lightPosition = allocateBuffer(4);
            }

            lightPosition.position(0);
            lightPosition.put((float)position.getX());
            lightPosition.put((float)position.getY());
            lightPosition.put((float)position.getZ());
            lightPosition.put(mode); // x,y,z is a directional light vector when == 0 and a position when == 1
            lightPosition.position(0);
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition);
        }
    }
    
    private static void defineLightModelAmbient()
    {
        if(modelLightAmbient == null)
        {
            modelLightAmbient = allocateBuffer(lightModelAmbient.length);
            modelLightAmbient.put(lightModelAmbient);
        }
        
        modelLightAmbient.position(0);
    }
    
    private static void defineAmbientLight()
    {
        if(ambientLight == null)
        {
            ambientLight = allocateBuffer(lightAmbient.length);
            ambientLight.put(lightAmbient);
        }
        
        ambientLight.position(0);
    }

    private static void defineDiffuseLight()
    {
        if(diffuseLight == null)
        {
            diffuseLight = allocateBuffer(lightDiffuse.length);
            diffuseLight.put(lightDiffuse);
        }
        
        diffuseLight.position(0);
    }

    private static void defineSpecularLight()
    {
        if(specularLight == null)
        {
            specularLight = allocateBuffer(lightSpecular.length);
            specularLight.put(lightSpecular);
        }
        
        specularLight.position(0);
    }

    private static void defineDiffuseMaterial()
    {
        if(diffuseMaterial == null)
        {
            diffuseMaterial = allocateBuffer(materialDiffuse.length);
            diffuseMaterial.put(materialDiffuse);
        }
        
        diffuseMaterial.position(0);
    }

    private static void defineSpecularMaterial()
    {
        if(specularMaterial == null)
        {
            specularMaterial = allocateBuffer(materialSpecular.length);
            specularMaterial.put(materialSpecular);
        }
        
        specularMaterial.position(0);
    }

    private static void defineAmbientMaterial()
    {
        if(ambientMaterial == null)
        {
            ambientMaterial = allocateBuffer(materialAmbient.length);
            ambientMaterial.put(materialAmbient);
        }
        
        ambientMaterial.position(0);
    }

    private static void defineShininessMaterial()
    {
        if(shininessMaterial == null)
        {
            shininessMaterial = allocateBuffer(materialShininess.length);
            shininessMaterial.put(materialShininess);
        }
        
        shininessMaterial.position(0);
    }
    
    /**
     * Four bytes per float. The buffer is direct and in native byte order so GL can read it as is.
     */
    private static FloatBuffer allocateBuffer(int size)
    {
        ByteBuffer nativeBuffer = ByteBuffer.allocateDirect(size * 4);
        nativeBuffer.order(ByteOrder.nativeOrder());
        
        return nativeBuffer.asFloatBuffer();
    }
}

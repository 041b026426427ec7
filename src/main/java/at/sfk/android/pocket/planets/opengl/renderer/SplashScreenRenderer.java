package at.sfk.android.pocket.planets.opengl.renderer;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import at.sfk.android.pocket.planets.AbstractPocketPlanetsActivity;
import at.sfk.android.pocket.planets.DeviceCapabilities;
import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.encyclopedia.Encyclopedia;
import at.sfk.android.pocket.planets.genesis.BigBang;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.animators.AnimationController;
import at.sfk.android.pocket.planets.opengl.effects.LensFlares;
import at.sfk.android.pocket.planets.opengl.effects.Lighting;
import at.sfk.android.pocket.planets.opengl.mesh.Color;
import at.sfk.android.pocket.planets.opengl.mesh.InfoCenter;
import at.sfk.android.pocket.planets.opengl.mesh.Mesh;
import at.sfk.android.pocket.planets.opengl.mesh.MessageBoard;
import at.sfk.android.pocket.planets.opengl.mesh.Quad;
import at.sfk.android.pocket.planets.opengl.mesh.Texture;
import at.sfk.android.pocket.planets.toolkit.AstronomicalTimer;
import at.sfk.android.pocket.planets.toolkit.CoordinatesUtility;
import at.sfk.android.pocket.planets.toolkit.VisibilityController;
import at.sfk.android.pocket.planets.toolkit.ZBufferConstraints;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the splash screen and initializes the creation of OpenGl objects and creates the celestial orbs and other
 * solar system objects.
 */
public class SplashScreenRenderer {
    /**
     * Log tags, asset paths and the step numbers. The steps run in ascending order; each step's
     * loader may rely on the results of earlier steps.
     */
    private static final String LOG_CLASS = "SplashScreenRenderer::";
    private static final String LOG_ON_SURFACE_CHANGED = LOG_CLASS + "onSurfaceChanged";
    private static final String LOG_DRAW = LOG_CLASS + "draw";
    private static final String FILE_SPLASH_LANDSCAPE = "textures/splash/splash_landscape";
    private static final String FILE_SPLASH_PORTRAIT = "textures/splash/splash_portrait";
    private static final int STEP_START = 0;
    private static final int STEP_XML_BODIES = 1;
    private static final int STEP_MESH = 2;
    private static final int STEP_TEXTURE = 3;
    private static final int STEP_VISIBILITY = 4;
    private static final int STEP_LABELS = 5;
    private static final int STEP_ORBITS = 6;
    private static final int STEP_MENU_IMAGES = 7;
    private static final int STEP_CONSTRUCT_BODIES = 8;
    private static final int STEP_BACKGROUND = 9;
    private static final int STEP_LENS_FLARE = 10;
    private static final int STEP_TIMELINE = 11;
    private static final int STEP_INFO_CENTER = 12;
    private static final int STEP_ENCYCLOPEDIA = 13;
    private static final int STEP_ANIMATION = 14;
    private static final int STEP_BATCH_BUFFER = 15;
    private static final int STEP_LIGHTING = 16;
    private static final int STEP_FUN = 17;
    /**
     * Shares 0 with STEP_START, so step 0 is the licensing step. draw skips it when no license
     * check is needed.
     */
    private static final int STEP_LICENSING = 0;
    /**
     * Must be one past the last loader step. hasFinished compares against it.
     */
    private static final int STEP_FINISHED = 18;

    /**
     * Reset to STEP_START by onSurfaceChanged, so a new surface reloads everything.
     */
    private static int currentStep;
    private static final boolean logClass = false;

    private static Texture texture = null;
    private static Mesh mesh = null;
    /**
     * Top-left offset that centres the splash image on the screen.
     */
    private static float meshX, meshY;
    private static MessageBoard infoBoard = null;
    static boolean isLandscape = false;
    static float splashWidth = 0.0f;
    static float splashHeight = 0.0f;

    private static boolean oneTimeInitialized = false;

    /**
     * Frames alternate. A draw-only frame shows the info text for the coming step; the next frame
     * runs that step's loader. This way the text is on screen before the slow work starts.
     */
    private static boolean drawOnly = true;
    /**
     * Filled by the XML step and read by the mesh and texture caching steps.
     */
    private static Set<String> textureFilenames = new HashSet<String>();
    private static Set<String> meshFilenames = new HashSet<String>();

    /**
     * This lookup table is used to show the information texts that describe the loading operation as soon the related
     * GL-Render-Step executes.
     */
    private static SparseArray<String> infoTextLookup = new SparseArray<String>();
    static {
        infoTextLookup.put(STEP_LICENSING, "txt_splash_licensing");
        infoTextLookup.put(STEP_ANIMATION, "txt_splash_animations");
        infoTextLookup.put(STEP_BACKGROUND, "txt_splash_background");
        infoTextLookup.put(STEP_BATCH_BUFFER, "txt_splash_batch");
        infoTextLookup.put(STEP_CONSTRUCT_BODIES, "txt_splash_celestial_objects");
        infoTextLookup.put(STEP_ENCYCLOPEDIA, "txt_splash_encyclopedia");
        infoTextLookup.put(STEP_INFO_CENTER, "txt_splash_info_center");
        infoTextLookup.put(STEP_LABELS, "txt_splash_labels");
        infoTextLookup.put(STEP_LENS_FLARE, "txt_splash_lens_flares");
        infoTextLookup.put(STEP_LIGHTING, "txt_splash_lighting");
        infoTextLookup.put(STEP_MENU_IMAGES, "txt_splash_menu");
        infoTextLookup.put(STEP_MESH, "txt_splash_mesh");
        infoTextLookup.put(STEP_ORBITS, "txt_splash_orbits");
        infoTextLookup.put(STEP_TEXTURE, "txt_splash_texture");
        infoTextLookup.put(STEP_TIMELINE, "txt_splash_timeline");
        infoTextLookup.put(STEP_VISIBILITY, "txt_splash_visibility");
        infoTextLookup.put(STEP_XML_BODIES, "txt_splash_xml");
        infoTextLookup.put(STEP_FUN, "txt_splash_fun");
    }

    /**
     * This lookup table is used for dynamic calling of init methods. The methods are called from the draw method as
     * soon the related info text is displayed.
     */
    @SuppressWarnings("rawtypes")
    private static SparseArray<Method> initMethodLookup = new SparseArray<Method>();
    static {
        // Every loader must be a static method taking (Context, GL10) and returning Boolean. The
        // names below must match exactly, because lookup is by string.
        Class params[] = new Class[2];
        params[0] = Context.class;
        params[1] = GL10.class;

        // A name that is not found throws here and the exception is dropped, so the rest of the
        // table is not filled.
        try {
            initMethodLookup.put(STEP_LICENSING, SplashScreenRenderer.class.getDeclaredMethod("initializeLicensing", params));
            initMethodLookup.put(STEP_ANIMATION, SplashScreenRenderer.class.getDeclaredMethod("initializeAnimationResources",
                            params));
            initMethodLookup.put(STEP_BACKGROUND, SplashScreenRenderer.class.getDeclaredMethod("initializeBackground", params));
            initMethodLookup.put(STEP_BATCH_BUFFER, SplashScreenRenderer.class.getDeclaredMethod("initializeBatchBuffer", params));
            initMethodLookup.put(STEP_CONSTRUCT_BODIES, SplashScreenRenderer.class.getDeclaredMethod(
                            "initializeCelestialObjects", params));
            initMethodLookup.put(STEP_ENCYCLOPEDIA, SplashScreenRenderer.class.getDeclaredMethod("initializeEncyclopedia", params));
            initMethodLookup.put(STEP_INFO_CENTER, SplashScreenRenderer.class.getDeclaredMethod("initializeInfoCenter", params));
            initMethodLookup.put(STEP_LABELS, SplashScreenRenderer.class.getDeclaredMethod("initializeLabels", params));
            initMethodLookup.put(STEP_LENS_FLARE, SplashScreenRenderer.class.getDeclaredMethod("initializeLensFlares", params));
            initMethodLookup.put(STEP_LIGHTING, SplashScreenRenderer.class.getDeclaredMethod("initializeLighting", params));
            initMethodLookup.put(STEP_MENU_IMAGES, SplashScreenRenderer.class.getDeclaredMethod("initializeMenuImages", params));
            initMethodLookup.put(STEP_MESH, SplashScreenRenderer.class.getDeclaredMethod("initializeMeshObjects", params));
            initMethodLookup.put(STEP_ORBITS, SplashScreenRenderer.class.getDeclaredMethod("initializeOrbits", params));
            initMethodLookup.put(STEP_TEXTURE, SplashScreenRenderer.class.getDeclaredMethod("initializeTextureObjects", params));
            initMethodLookup.put(STEP_TIMELINE, SplashScreenRenderer.class.getDeclaredMethod("initializeTimeline", params));
            initMethodLookup.put(STEP_VISIBILITY, SplashScreenRenderer.class.getDeclaredMethod("initializeVisibility", params));
            initMethodLookup.put(STEP_XML_BODIES, SplashScreenRenderer.class.getDeclaredMethod("initializeXmlBodies", params));
            initMethodLookup.put(STEP_FUN, SplashScreenRenderer.class.getDeclaredMethod("initializeFunGadgets", params));
        } catch (NoSuchMethodException exception) {
        }
    }

    /** private constructor. */
    private SplashScreenRenderer() {
        // hide constructor
    }

    /**
     * Creates resources after surface changed.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     */
    public static void onSurfaceChanged(final Context context, final GL10 gl) {
        // Landscape means strictly wider than tall. A square screen uses the portrait image.
        isLandscape = SpaceRenderer.screenWidth > SpaceRenderer.screenHeight;
        // The device's ETC1 and VBO support must be known before the first mesh and texture.
        oneTimeInitialization(gl);
        createSplashScreen(context, gl);
        createInfoBoard(context, gl);
        guilessInitialization(gl);

        // Runs after the splash resources exist, so the first frame can draw them.
        currentStep = STEP_START;
        drawOnly = true;
    }

    /**
     * Initializes objects for splash screen.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     */
    private static void createSplashScreen(final Context context, final GL10 gl) {
        try {
            createSplashMesh();
            createSplashTextures(context, gl);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /** Creates the splash mesh. */
    private static void createSplashMesh() {
        float aspectMesh;
        float aspectScreen;

        // Fits the image inside the screen while keeping its aspect ratio. For example, 1280 x 720
        // is about 1.78, which is more than 1.6, so the height fills: 720 high, 1152 wide, with
        // meshX = 64. At 800 x 600 the ratio is 1.33, so the width fills: 800 wide, 500 high, with
        // meshY = 50.
        if (isLandscape) {
            aspectMesh = Settings.splash.landscape.meshWidth / Settings.splash.landscape.meshHeight;
            aspectScreen = (float)SpaceRenderer.screenWidth
                            / (float)SpaceRenderer.screenHeight;

            if (aspectScreen > aspectMesh) {
                splashHeight = SpaceRenderer.screenHeight;
                splashWidth = splashHeight * aspectMesh;
            } else {
                splashWidth = SpaceRenderer.screenWidth;
                splashHeight = splashWidth / aspectMesh;
            }
        } else {
            // Portrait image ratio. For example, 480 x 800 gives 0.6, so the width fills: 480
            // wide, 768 high, with meshY = 16.
            aspectMesh = Settings.splash.portrait.meshWidth / Settings.splash.portrait.meshHeight;
            aspectScreen = (float)SpaceRenderer.screenWidth
                            / (float)SpaceRenderer.screenHeight;

            if (aspectScreen > aspectMesh) {
                splashHeight = SpaceRenderer.screenHeight;
                splashWidth = splashHeight * aspectMesh;
            } else {
                splashWidth = SpaceRenderer.screenWidth;
                splashHeight = splashWidth / aspectMesh;
            }
        }

        mesh = new Quad(splashWidth, splashHeight, true);

        // Half of the leftover space on each axis, so the image is centred.
        meshX = (SpaceRenderer.screenWidth - splashWidth) / 2.0f;
        meshY = (SpaceRenderer.screenHeight - splashHeight) / 2.0f;
    }

    /** Creates the splash textures. */
    private static void createSplashTextures(final Context context, final GL10 gl) throws IOException {
        if (isLandscape) {
            // Throws IOException if the asset is missing. createSplashScreen wraps it into a
            // RuntimeException.
            texture = BigBang.createTexture(context, gl, FILE_SPLASH_LANDSCAPE);
        } else {
            texture = BigBang.createTexture(context, gl, FILE_SPLASH_PORTRAIT);
        }
    }

    /** Creates the info that describes the initialization procedure. */
    private static void createInfoBoard(final Context context, final GL10 gl) {
        Resources resources = context.getResources();
        String textFont = context.getString(R.string.splash_font);
        float textSize = resources.getDimension(R.dimen.splash_size);
        float textGap = resources.getDimension(R.dimen.splash_gap);

        float x, y;
        // These borders are the same as meshX and meshY. They place the text relative to the
        // splash image, not the screen.
        float borderWidth = (SpaceRenderer.screenWidth - splashWidth) / 2.0f;
        float borderHeight = (SpaceRenderer.screenHeight - splashHeight) / 2.0f;
        if (isLandscape) {
            // The text sits 2.5 % of the image width in from the left, near the bottom of the
            // image, below the border above it.
            x = borderWidth + splashWidth * Settings.splash.landscape.textBorderLeft;
            y = splashHeight * Settings.splash.landscape.textBorderBottom + borderHeight;
        } else {
            x = borderWidth + splashWidth * Settings.splash.portrait.textBorderLeft;
            y = splashHeight * Settings.splash.portrait.textBorderBottom + borderHeight;
        }

        infoBoard = new MessageBoard(gl, 5, context.getAssets(), textFont, (int)textSize, (int)textGap);

        // This colour is also set as the GL colour in drawInfoText.
        infoBoard.setColor(context.getResources().getColor(R.color.splash_color));
        infoBoard.setPos((int)x, (int)y);
    }

    /** Performs one time initialization after the first OpenGl surface creation. */
    private static void oneTimeInitialization(final GL10 gl) {
        // The device check runs only for the first surface in the process, not on every surface
        // change.
        if (!oneTimeInitialized) {
            DeviceCapabilities.detect(gl);
            oneTimeInitialized = true;
        }
    }

    /** Performs initialization that doesn't depend on GL and doesn't fit to other initializers. */
    private static void guilessInitialization(final GL10 gl) {
        // Needs no GL context, but runs again on every surface change.
        CoordinatesUtility.defineViewMatrix();
        CoordinatesUtility.precalculateMathConstants();
    }


    /**
     * @return true when splash screen has finished
     */
    public static boolean hasFinished() {
        return currentStep == STEP_FINISHED;
    }

    /**
     * Draws the splash screen and initializes the celestial body objects.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return false for finished, true for still in progress
     */
    @SuppressWarnings("rawtypes")
    public static boolean draw(final Context context, final GL10 gl) {
        // Returns true while loading continues. SpaceRenderer20 keeps requesting frames until it
        // gets false.
        boolean result = true;
        Boolean init;

        if (drawOnly) {
            AbstractPocketPlanetsActivity activity = (AbstractPocketPlanetsActivity)context;
            // The licensing step is skipped only while on step 0 and only when no check is
            // required.
            if (currentStep == STEP_START && !activity.isLicenseCheckingRequired()) {
                currentStep++;
            }

            // Shows the text for the step that the next frame will run.
            updateInfoText(context, gl, currentStep);
            drawSplashScreen(context, gl);
            drawOnly = false;
        } else {
            // The splash image is redrawn first, so the screen keeps its content while the loader
            // runs.
            Method method = initMethodLookup.get(currentStep);
            drawSplashScreen(context, gl);
            try {
                Object params[] = new Object[2];
                params[0] = context;
                params[1] = gl;
                // A static call, so there is no receiver. Any failure in a loader becomes a
                // RuntimeException on the GL thread.
                init = (Boolean)method.invoke(null, params);
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
            // A loader that returns FALSE keeps the same step and skips the draw-only frame, so it
            // is simply called again on the next frame.
            drawOnly = init;

            if (init) {
                currentStep++;
            }

            // The splash texture is freed only once, after the last step. This is also where false
            // is first returned.
            if (currentStep == STEP_FINISHED) {
                texture.free(gl);
                texture = null;

                result = false;
            }
        }

        return result;
    }

    /**
     * Draws the splash screen itself.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     */
    private static void drawSplashScreen(final Context context, final GL10 gl) {
        drawBackground(gl);
        drawInfoText(context, gl);
    }

    /**
     * Draws the background of the splash screen.
     * 
     * @param gl
     *            open gl context
     */
    private static void drawBackground(final GL10 gl) {
        gl.glLoadIdentity();
        // Places the splash quad relative to the bottom edge of the screen.
        gl.glTranslatef(meshX, SpaceRenderer.screenHeight - meshY, 0.0f);
        texture.bind(gl);
        mesh.draw(gl);
        texture.unbind(gl);
    }

    /**
     * Draws the splash screen info text.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     */
    private static void drawInfoText(final Context context, final GL10 gl) {
        int color = context.getResources().getColor(R.color.splash_color);
        // The info text is drawn in the splash colour. The colour is reset to white afterwards so
        // later drawing is not tinted.
        gl.glColor4f(Color.red(color), Color.green(color), Color.blue(color), 1.0f);       
        gl.glLoadIdentity();
        infoBoard.draw(gl);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Updates the displayed info text.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @param step
     *            the current initialization step
     */
    private static void updateInfoText(final Context context, final GL10 gl, final int step) {
        String infoText = infoTextLookup.get(step);

        // Steps with no text entry leave the previous message on the board.
        if (infoText != null) {
            infoText = context.getString(SolarSystem.getStringResourceId(infoText));
            infoBoard.setMessage(gl, infoText);
        }
    }

    /**
     * Initializes the licensing.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeLicensing(final Context context, final GL10 gl) {
        AbstractPocketPlanetsActivity activity = (AbstractPocketPlanetsActivity)context;

        // The 100 ms sleep slows down polling while the check runs. It blocks the GL thread.
        if (activity.isLicenseCheckingInProgress()) {
            SolarSystem.sleep(100);
        }

        // FALSE while checking keeps this step active for the next frame.
        return activity.isLicenseCheckingInProgress() ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * Creates the celestial body configuration from an Xml document.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeXmlBodies(final Context context, final GL10 gl) {
        // The bodies are built only once. A new surface reuses them, along with the filename sets
        // from the first run.
        if (SolarSystem.bodies == null) {
            BigBang.createCelestialBodies(context, meshFilenames, textureFilenames);
        }

        return Boolean.TRUE;
    }

    /**
     * Loads all mesh objects into cache.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeMeshObjects(final Context context, final GL10 gl) {
        BigBang.cacheMeshObjects(context, meshFilenames);
        return Boolean.TRUE;
    }

    /**
     * Loads all texture objects into cache.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeTextureObjects(final Context context, final GL10 gl) {
        BigBang.cacheTextureObjects(context, gl, textureFilenames);
        return Boolean.TRUE;
    }

    /**
     * Initializes the visibility controller.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeVisibility(final Context context, final GL10 gl) {
        AstronomicalTimer.calculatePositions();
        VisibilityController.defineVisibilityMaximums();
        VisibilityController.visibilityPrecalculation();
        ZBufferConstraints.defineZBufferMaximums();

        return Boolean.TRUE;
    }

    /**
     * Creates the body texts.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeLabels(final Context context, final GL10 gl) {
        BigBang.createLabels(context, gl);
        return Boolean.TRUE;
    }

    /**
     * Creates the orbit objects.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeOrbits(final Context context, final GL10 gl) {
        BigBang.createOrbits();
        return Boolean.TRUE;
    }

    /**
     * Creates the menu images.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeMenuImages(final Context context, final GL10 gl) {
        // The first body's menu image is used as the sign that the images already exist.
        if (SolarSystem.bodies[0].menuImage == null) {
            BigBang.createMenuImages(context);
        }

        return Boolean.TRUE;
    }

    /**
     * Constructs the solar system objects.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeCelestialObjects(final Context context, final GL10 gl) {
        BigBang.createBodyTextures(context, gl);
        return Boolean.TRUE;
    }

    /**
     * Creates the background.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeBackground(final Context context, final GL10 gl) {
        BackgroundRenderer.createBackground(context, gl,
                        SpaceRenderer.screenWidth,
                        SpaceRenderer.screenHeight);
        BackgroundRenderer.calculateBackgroundSize(SpaceRenderer.screenWidth,
                        SpaceRenderer.screenHeight);
        return Boolean.TRUE;
    }

    /**
     * Creates the lens flare objects.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeLensFlares(final Context context, final GL10 gl) {
        LensFlares.create(context, gl);
        return Boolean.TRUE;
    }

    /**
     * Creates the timeline controller.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeTimeline(final Context context, final GL10 gl) {
        SolarSystem.timelineController.create(context, gl);
        return Boolean.TRUE;
    }

    /**
     * Creates the info center.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeInfoCenter(final Context context, final GL10 gl) {
        InfoCenter.create(context, gl);
        return Boolean.TRUE;
    }

    /**
     * Initializes the encyclopedia.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeEncyclopedia(final Context context, final GL10 gl) {
        Encyclopedia.initialize(context);
        return Boolean.TRUE;
    }

    /**
     * Creates resources required for animating objects.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeAnimationResources(final Context context, final GL10 gl) {
        AnimationController.createAnimationResources(gl);
        return Boolean.TRUE;
    }

    /**
     * Creates the batch buffer.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeBatchBuffer(final Context context, final GL10 gl) {
        int buffersRequired = SolarSystem.bodies.length;
        int bodiesWithHalos = 0;
        int bodiesWithRings = 0;

        // On a surface change the old buffer is freed before a new one is allocated, with a
        // garbage-collection request to get its memory back.
        if (SpaceRenderer.buffer != null) {
            SpaceRenderer.buffer.free();
            Runtime.getRuntime().gc();
        }

        // Sizes the buffer from the body count, and from how many bodies have a halo or a ring.
        for (CelestialBody body : SolarSystem.bodies) {
            bodiesWithHalos += body.halo == null ? 0 : 1;
            bodiesWithRings += body.ring == null ? 0 : 1;
        }

        SpaceRenderer.buffer = new BatchBuffer(buffersRequired, bodiesWithHalos, bodiesWithRings);
        return Boolean.TRUE;
    }

    /**
     * Sets up the lighting environment.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeLighting(final Context context, final GL10 gl) {
        Lighting.setup(gl);
        return Boolean.TRUE;
    }

    /**
     * Initializes the fun gadgets.
     * 
     * @param context
     *            android context
     * @param gl
     *            open gl context
     * @return true when step is finished
     */
    private static Boolean initializeFunGadgets(final Context context, final GL10 gl) {
        // The last loader step, STEP_FUN. After it, the step number reaches STEP_FINISHED.
        BrokenGlassRenderer.create(context, gl);
        return Boolean.TRUE;
    }
}

package at.sfk.android.pocket.planets.toolkit;

import android.opengl.GLU;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.science.Kepler;

import javax.microedition.khronos.opengles.GL11;

public class CoordinatesUtility {
    /**
     * Shared result buffer for populateCelestialBodiesAt, sized once to the body count plus one
     * slot for the null terminator.
     */
    private static CelestialBody[] populatedBodies = null;
    private static float[] modelMatrix = new float[16];
    private static float[] projectionMatrix = new float[16];
    private static int[] viewMatrix = new int[4];
    private static float[] screen = new float[4];
    private static double tanAlphaBody;
    private static double tanAlphaOrbit;

    private static final String LOG_CLASS = "CoordinatesUtility::";
    private static final String LOG_SCREEN_COORDS = LOG_CLASS + "calculateCelestialBodyScreenCoordinates";

    private CoordinatesUtility() {
    }

    /**
     * Viewport setup used for the screen projection.
     */
    public static void defineViewMatrix() {
        // The viewport starts at the origin and spans the full renderer size; call again after the
        // screen size changes, or projections use stale bounds.
        viewMatrix[0] = 0;
        viewMatrix[1] = 0;
        viewMatrix[2] = SpaceRenderer.screenWidth;
        viewMatrix[3] = SpaceRenderer.screenHeight;
    }

    public static void precalculateMathConstants() {
        // The angle scales with the shorter screen side, 80 percent for bodies and 95 percent for
        // orbits, relative to the screen height. On a 480x800 portrait screen, alpha = 384 and the
        // angle is 20*384/800 = 9.6 degrees.
        double alpha = Math.min(SpaceRenderer.screenHeight, SpaceRenderer.screenWidth) * Settings.camera.animation.zoom.bodyScreenRelation;
        tanAlphaBody = Math.tan(Math.toRadians(Settings.camera.perspectiveAngle * alpha / SpaceRenderer.screenHeight));
        alpha = Math.min(SpaceRenderer.screenHeight, SpaceRenderer.screenWidth) * Settings.camera.animation.mapview.orbitScreenRelation;
        tanAlphaOrbit = Math.tan(Math.toRadians(Settings.camera.perspectiveAngle * alpha / SpaceRenderer.screenHeight));
    }

    /**
     * Takes the current modelview and projection matrix from the OpenGL engine.
     *
     * @param gl OpenGL interface.
     */
    public static void prepareProjectionMatrices(GL11 gl) {
        // Get the current modelview matrix.
        gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelMatrix, 0);
        // Get the projection matrix.
        gl.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);
    }

    /**
     * Fetch screen coordinates with help of the gluProject method.
     *
     * @param gl           current OpenGL interface.
     * @param absolutePos  coordinates in universe.
     * @param screenCoords screen coordinates for display projection.
     */
    public static void getScreenCoordinates(GL11 gl, Vector absolutePos, Vector screenCoords) {
        // Map absolute coordinates to screen.
        int result = GLU.gluProject((float) absolutePos.getX(), (float) absolutePos.getY(),
                (float) absolutePos.getZ(), modelMatrix, 0,
                projectionMatrix, 0,
                viewMatrix, 0,
                screen, 0);

        // if result is success, set screen coordinates
        if (result == 1) {
            screenCoords.setX(screen[0]);
            // gluProject measures y upward from the bottom of the viewport, while touch input
            // measures it downward from the top, so the value is flipped against the screen
            // height.
            screenCoords.setY(SpaceRenderer.screenHeight - screen[1]);
            screenCoords.setZ(screen[2]);
        }
    }

    /**
     * Perform transparency tests on all solar system objects.
     *
     * @param gl  current OpenGL interface.
     * @param obj reference object.
     * @return visibility factor, 0.0 if fully covered by other objects, 1.0 if not covered.
     */
    public static double getBodyScreenVisibilityFactor(GL11 gl, CelestialBody obj) {
        // Tests the reference body against every body in the solar system.
        return getBodyScreenVisibilityFactor(gl, SolarSystem.bodies, SolarSystem.bodies.length, obj);
    }

    /**
     * Perform transparency tests on all given celestial objects.
     *
     * @param gl     current OpenGL interface.
     * @param bodies array of celestial bodies.
     * @param size   of the array.
     * @param obj    reference object.
     * @return visibility factor, 0.0 if fully covered by other objects, 1.0 if not covered.
     */
    public static double getBodyScreenVisibilityFactor(final GL11 gl,
                                                       final CelestialBody[] bodies, final int size,
                                                       final CelestialBody obj) {
        // Visibility is multiplied across all occluders, so two bodies that each leave half
        // visible yield 0.25.
        double result = 1;

        // iterate of all bodies and determine if its position is in front of the object
        for (int i = 0; i < size; i++) {
            final CelestialBody body = bodies[i];

            if (body != obj) {
                result *= testVisibility(obj, body);
                // Once the value reaches zero, later factors cannot raise it, so the loop stops
                // early.
                if (result == 0d) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Determine how much of the reference object is covered by the given body.
     *
     * @param obj reference object.
     * @param body to test visibility with.
     * @return visibility, between 0.0d (not visible) to 1.0d (visible).
     */
    private static double testVisibility(final CelestialBody obj, final CelestialBody body) {
        // calc visibility
        double result = 1;
        // if the body is on screen and the screen position is in front of the object
        if (body.onScreen && body.visiblePixelDiameter > 0 &&
                body.screenPosition.getZ() > 0.0d && body.screenPosition.getZ() <= 1.0d &&
                body.screenPosition.getZ() < obj.screenPosition.getZ()) {
            // check for overlay
            final double distance = Math.sqrt(
                    sqr(body.screenPosition.getX() - obj.screenPosition.getX()) +
                            sqr(body.screenPosition.getY() - obj.screenPosition.getY()));
            // A negative value means the two discs overlap on screen by that many pixels. For
            // example, centres 10 px apart with radii 8 and 6 give -4.
            double overlay = distance - (obj.visiblePixelRadius + body.visiblePixelRadius);

            if (overlay < 0) {
                overlay = -overlay;
                // An overlap wider than the reference diameter counts as fully hidden; otherwise
                // visibility falls linearly, so 4 px over a 16 px diameter gives 0.75.
                if (overlay > obj.visiblePixelDiameter) {
                    result = 0;
                } else {
                    result = 1 - (overlay / obj.visiblePixelDiameter);
                }
            }
        }

        return result;
    }

    private static double sqr(double value) {
        return value * value;
    }

    /**
     * Calculate the real world coordinates regarding to the ecliptic as center.
     *
     * @param obj      of concern.
     * @param position receives the absolute world coordinates (x, y, z).
     */
    public static void absoluteEclipticPosition(final CelestialBody obj, Vector position) {
        // Positions are stored relative to the parent, so adding each ancestor's offset up the
        // chain gives the absolute position. A body without a parent keeps its own position.
        CelestialBody o = obj.parent;

        // start with the own ecliptic position
        position.set(obj.eclipticPosition);
        // add offset from center of hierarchical system
        while (o != null) {
            position.addX(o.eclipticPosition.getX());
            position.addY(o.eclipticPosition.getY());
            position.addZ(o.eclipticPosition.getZ());

            o = o.parent;
        }
    }

    /**
     * Calculate the simulation position of the object regarding single position in space.
     *
     * @param obj      to determine its position for.
     * @param position of the object. NEEDS TO BE INITIALIZED!
     */
    public static void absoluteSimulationPosition(final CelestialBody obj, Vector position) {
        // Same walk as absoluteEclipticPosition, but over simulation positions.
        CelestialBody o = obj.parent;

        position.set(obj.simulationPosition);
        while (o != null) {
            position.addX(o.simulationPosition.getX());
            position.addY(o.simulationPosition.getY());
            position.addZ(o.simulationPosition.getZ());

            o = o.parent;
        }
    }

    /**
     * The distance of the object causes it to be not visible at all.
     * To overcome the visible/invisible states in rendering we define an offset to the distance
     * between the eye and the object.
     *
     * @param obj to calculate the offset for.
     * @return offset.
     */
    public static double optimalBodyDiameter4Offset(CelestialBody obj) {
        // Distance at which the body's diameter spans the precalculated viewing angle.
        return (obj.diameter / tanAlphaBody);
    }

    /**
     * The distance of the orbit causes it to be not visible at all.
     * To overcome the visible/invisible states in rendering we define an offset to the distance
     * between the eye and the object.
     *
     * @param obj to calculate the offset for.
     * @return offset.
     */
    public static double optimalOrbitDiameter4Display(CelestialBody obj) {
        // The semi-major axis is divided by the Earth radius before scaling, and the full orbit
        // width, twice the axis, is fitted to the orbit angle.
        return (2.0 * obj.semiMajorAxis / Kepler.SIZE_FACTOR) / tanAlphaOrbit;
    }

    /**
     * Determine if one of the displayed planets was touched on the screen.
     *
     * @param screenX x position on the screen.
     * @param screenY y position on the screen.
     * @return null if none has been hit, otherwise the celestial body.
     */
    public static CelestialBody celestialBodyHitTest(final float screenX, final float screenY) {
        return hitTestBodies(screenX, screenY);
    }

    /**
     * Determine which of the displayed planets were touched on the screen.
     * Place pointers onto populated list.
     *
     * @param screenX x position on the screen.
     * @param screenY y position on the screen.
     * @return the list of hit celestial bodies, terminated by a null entry.
     */
    public static CelestialBody[] populateCelestialBodiesAt(final float screenX, final float screenY) {
        // lazy instantiation
        if (populatedBodies == null) {
            // The array is allocated once, so bodies added to SolarSystem.bodies later would
            // overflow it.
            populatedBodies = new CelestialBody[SolarSystem.bodies.length + 1];
        }

        // iterate of all planets
        int lastIndex = 0;
        for (CelestialBody b : SolarSystem.bodies) {
            if (hitTest(b, screenX, screenY)) {
                populatedBodies[lastIndex++] = b;
            }
        }
        // Callers stop reading at the null; entries past it may hold bodies from an earlier call.
        populatedBodies[lastIndex] = null;

        return populatedBodies;
    }

    //
    // Private methods
    //

    private static CelestialBody hitTestBodies(final float screenX, final float screenY) {
        CelestialBody result = null;

        // foreach planet,
        for (CelestialBody b : SolarSystem.bodies) {
            if (hitTest(b, screenX, screenY)) {
                // hit!
                if (result == null) {
                    // The first hit is kept unless a later hit is closer to the eye.
                    result = b;
                } else if (result.distanceFromEye > b.distanceFromEye) {
                    // if multiple bodies can be selected, take the one nearest to the eye
                    result = b;
                }
            }
        }

        return result;
    }

    private static boolean hitTest(final CelestialBody body, final float x, final float y) {
        // Bodies off screen are never hit, even if their label rectangle would contain the point.
        return (body.onScreen) &&
                (hitTestBody(body, x, y) || hitTestLabel(body, x, y));
    }

    private static boolean hitTestBody(CelestialBody body, float x, float y) {
        boolean result = body.visible && body.visiblePixelDiameter > 0;

        // test circle
        if (result) {
            // TODO offset = relative factor to display factor
            final double offset = 25;
            // The circle radius, enlarged by 25 px so small bodies stay easy to touch.
            final double radius = body.visiblePixelRadius + offset;

            // compare with planet position
            result = Math.sqrt(sqr(body.screenPosition.getX() - x) + sqr(body.screenPosition.getY() - y)) <= radius;
        }

        return result;
    }

    private static boolean hitTestLabel(CelestialBody body, float x, float y) {
        boolean result = body.label != null && body.label.visible;

        // test rectangle
        if (result) {
            final int sizeX = body.label.textWidth;
            final int sizeY = body.label.textHeight;

            // get position
            int x1 = (int) body.screenPosition.getX() - (sizeX / 2);
            // The label sits horizontally centred below the body disc, because screen y grows
            // downward.
            int y1 = (int) body.screenPosition.getY() + (int) body.visiblePixelRadius;
            int x2 = x1 + sizeX;
            int y2 = y1 + sizeY;

            // grow window for click
            // TODO offset = relative factor to display factor
            final float offset = 25;

            x1 -= offset;
            y1 -= offset;

            x2 += offset;
            y2 += offset;

            // compare with label position
            result = (x1 <= x) && (x <= x2) && (y1 <= y) && (y <= y2);
        }

        return result;
    }
}

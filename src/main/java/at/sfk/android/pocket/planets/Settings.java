package at.sfk.android.pocket.planets;

/**
 * This class contains a lot of different static fields used in the application.
 * Several values can and should be tweaked for improvements. Beside simple
 * literals, use the provided classes with the in-lined fields to change and
 * tweak them.
 */
public class Settings {

    // main version
    public static int versionCode = 0;
    // internal version for notifications
    public static int notificationCode = 0;

    /**
     * The space renderer uses a background image. This settings controls the
     * use of this image.
     * 
     */
    public static class background {

	/**
	 * The background image will be shown when set to <code>true</code>.
	 */
	public static boolean enabled = true; // the background is default on

	/**
	 * Factor by which the background sphere is enlarged.
	 */
	public static final double sphereFactor = 1.1;
    }

    /**
     * The behaviour of camera manipulations can be changed with these settings.
     * <ul>
     * <li><code>perspectiveAngle</code> defines the start angle of the
     * perspective</li>
     * <li><code>zNearCorrectionFactor</code> and <code>zFarCorrectionFactor
     * </code> are used when the camera is moved further away from the objects.</li>
     * </ul>
     * 
     */
    public static class camera {
	/**
	 * This is used to calculate the perspective - better not change it
	 * unless you know what you're doing.
	 */
	public static final double perspectiveAngle = 20.0;

	/**
	 * Correction factor for the near clipping plane.
	 */
	public static final double zNearCorrectionFactor = 0.3;

	/**
	 * Correction factor for the far clipping plane.
	 */
	public static final double zFarCorrectionFactor = 1.4;

	/**
	 * Absolute maximum distance between the camera eye and its center.
	 */
	public static final double maxEyeCenterDistance = 2.E8;

	/**
	 * In a lot of camera animations there are always several properties
	 * involved, like the eye needs to be rotated around the center and
	 * distance should change as well.
	 */
	public static class animation {

	    /**
	     * Options for rotating for different purposes.
	     * <ul>
	     * <li><code>accelerateFrom</code> indicates the start rate of
	     * rotation when accelerating, the value is 0.1 or 10%</li>
	     * <li><code>accelerationPoint</code> marks where the rotation
	     * reaches full speed</li>
	     * <li><code>decelerationPoint</code> marks where the deceleration
	     * starts</li>
	     * <li><code>decelerateTo</code> is the rate of rotation when
	     * target is reached</li>
	     * <li><code>degreesPerSecond</code> is the rotation speed</li>
	     * </ul>
	     * 
	     */
	    public static class rotation {

		/**
		 * Set in percent (0.1 = 10%). Start rate of a rotation that is
		 * ramped up until the <code>accelerationPoint</code> is reached.
		 */
		public static final double accelerateFrom = 0.1;

		/**
		 * Set in percent (0.2 = 20%). When the rotation has reached
		 * this threshold, it will be at full speed.
		 */
		public static final double accelerationPoint = 0.2;

		/**
		 * Set in percent (0.8 = 80%). This marks the point where the
		 * rotation should start to slow down.
		 * 
		 * @see #accelerationPoint
		 */
		public static final double decelerationPoint = 0.8;

		/**
		 * Set in percent (0.1 = 10%). The target rotation will need to
		 * be reached with this "speed".
		 */
		public static final double decelerateTo = 0.1;

		/**
		 * A rotation should appear with this speed.
		 */
		public static final double degreesPerSecond = 45.0;
	    }

	    /**
	     * Options for zooming the camera for different purposes.
	     * <ul>
	     * <li><code>bodyScreenRelation</code> indicates that a body should
	     * fill this amount of the screen</li>
	     * <li><code>slowDownPoint</code></li>
	     * <li><code>slowDownRate</code></li>
	     * <li><code>zoomRatePerSecond</code></li>
	     * <li><code>zoomOffset</code></li>
	     * </ul>
	     * 
	     */
	    public static class zoom {

		/**
		 * Object inside the scene is scaled with the max value to fit
		 * into this percent ratio. Use 100% to fill the width or 20%
		 * to make the object seem small.
		 */
		public static final double bodyScreenRelation = 0.80;

		/**
		 * Set in percent (0.5 = 50%). Point at which the zoom-in
		 * movement slows down.
		 */
		public static final double slowDownPoint = 0.5;

		/**
		 * Rate of the slowed down zoom.
		 */
		public static final double slowDownRate = 0.1;

		/**
		 * Speed of zooming on the orbital target. <b>should</b> be > 0.
		 */
		public static final double zoomRatePerSecond = 5.0;

		/**
		 * Stop zooming when reaching this factor.
		 */
		public static final double zoomOffset = 0.9;
	    }

	    /**
	     * When the device is turned around along it's vertical axis the scene
	     * of the orbital system is also moved. There are two options for this
	     * animation.
	     */
	    public static class swing {

		/**
		 * Set angle limit in percent (0.4 = 40%). Rotations below this
		 * starting angle will not be considered and scene stays put.
		 */
		public static final double rotationBegin = 0.4;

		/**
		 * Set angle limit in percent (0.8 = 80%). Animation of rotation
		 * stops here.
		 */
		public static final double rotationEnd = 0.80;
	    }

	    /**
	     * Approaching a planet will result into zooming and fading.
	     * <ul>
	     * <li><code>scaleFactor</code> is the multiplier used to scale up the
	     * planet</li>
	     * <li><code>duration</code></li>
	     * <li><code>loops</code></li>
	     * </ul>
	     * 
	     */
	    public static class planet {

		/**
		 * Linear scaling of the planet when its ball is transformed.
		 */
		public static final double scaleFactor = 1.5;

		/**
		 * Constants that are static final primitives are inlined into the code that reads them.
		 * Changing one means recompiling every class that uses it. The non-final fields are read
		 * at runtime and can be switched while the app runs.
		 */
		public static final long duration = 500L;
		public static final int loops = 2;
	    }

	    /**
	     * One blink goes from alphaOn 1 to alphaOff 0. Read as milliseconds, a cycle takes 200 +
	     * 150 = 350, and 2 loops take 700.
	     */
	    public static class cursor {
		public static final float alphaOn = 1.f;
		public static final float alphaOff = 0.f;
		public static final long durationOn = 200L;
		public static final long durationOff = 150L;
		public static final int loops = 2;
	    }

	    /**
	     * Rotation and zoom limits for the map view animation.
	     * 
	     */
	    public static class mapview {

		/**
		 * rotationBegin must stay below rotationEnd, or the range from 0.3 to 0.8 becomes empty.
		 */
		public static final double rotationBegin = 0.3;
		public static final double rotationEnd = 0.8;
		public static final double orbitScreenRelation = 0.95;
	    }

	}

    }

    /**
     * In order to avoid unwanted sensitivity but nevertheless a responsive
     * behavior, the push and touch events are filtered.
     */
    public static class input {

	/**
	 * Small rotation changes below lazyLimit, 0.02 radians or about 1.15 degrees, are scaled by
	 * lazyFactor 3 when enabled.
	 */
	public static class lazy {
	    /**
	     * Below these values changes in rotation are handled lazy. Unit is
	     * radian and in float type.
	     */
	    public static final float lazyLimit = 0.02f;

	    /**
	     * Multiplier which is used when the events are below a threshold.
	     */
	    public static final float lazyFactor = 3.f;

	    /**
	     * The speed of rotating the camera when the event values obey the
	     * limit can be changed with this factor.
	     */
	    public static final float rotationFactor = 1.f;

	    /**
	     * The speed of zooming the camera when the event values obey the
	     * limit can be changed with this factor.
	     */
	    public static final float zoomFactor = 1.f;

	    /**
	     * If <code>true</code> small input changes are handled lazy.
	     */
	    public static boolean enabled = true;
	    /**
	     * Read as milliseconds, the same 500 as the planet animation duration.
	     */
	    public static final long duration = 500;
	}

	public static class touch {
	    /**
	     * Threshold by which touch events are filtered.
	     */
	    public static final float touchDistance = 25.f;
	}

	/**
	 * value must lie within min and max. The default 5 sits at the lower bound of the range 5 to
	 * 15.
	 */
	public static class sensitivity {
	    public static final int min = 5;
	    public static final int max = 15;
	    public static final int value = 5;
	}
    }

    public static class mesh {
	/**
	 * Factor used when deciding whether a mesh is loaded.
	 */
	public static final double loadVisibilityFactor = 2.0;

	/**
	 * Kept above loadVisibilityFactor 2.0, so a mesh is not loaded and unloaded again at the same
	 * threshold.
	 */
	public static final double unloadVisibilityFactor = 5.0;
    }

    public static class dumper {

	/**
	 * Off by default.
	 */
	public static final boolean enabled = false;
    }

    /**
     * Sleep times in milliseconds.
     */
    public static class delay {

	/**
	 * Read as milliseconds, as the class comment says. 250 ms allows at most four wake-ups per
	 * second.
	 */
	public static final long sleepBackgroundThread = 250L;
	public static final long sleepQueueSizeFull = 250L;

	/**
	 * 16 ms gives about 62 input events per second, close to one per 60 Hz frame.
	 */
	public static final long sleepInputEvent = 16L;
    }

    public static class commandQueue {

	/**
	 * The command queue holds 25 entries, each with up to 10 parameters. sleepQueueSizeFull is the
	 * wait applied when it is full.
	 */
	public static final int size = 25;
	public static final int maxParams = 10;
    }

    /**
     * Corrections for the zBuffer.
     */
    public static class zBuffer {

	public static final double zFarCorrection = 2.0;
	/**
	 * The orbital point count used when correcting the far plane.
	 */
	public static final int zFarOrbitalPoints = 8;
    }

    public static class label {

	/**
	 * Labels fade between 0.6 and 0, so they are never drawn fully opaque.
	 */
	public static final float alphaOn = 0.6f;
	public static final float alphaOff = 0.f;

	public static class fading {
	    /**
	     * Begin is greater than end, so the fade runs from 60 down to 30. Keep begin above end, or
	     * the fade range becomes empty.
	     */
	    public static final int outBegin = 60;
	    public static final int outEnd = 30;
	}

	public static class fadingMoons {
	    /**
	     * The moon fade-in runs from 13 down to 10 and uses the same values as orbit.fadingMoons
	     * and alwaysVisible.overrideMoons.
	     */
	    public static final double inBegin = 13.;
	    public static final double inEnd = 10.;
	}

	public static class visible {
	    public static boolean enabled = true;
	    public static boolean star = true;
	    public static boolean planets = true;
	    public static boolean largeMoons = true;
	    public static boolean smallMoons = true;
	    public static boolean dwarfs = true;
	    public static boolean asteroids = true;
	}

    }

    public static class orbit {

	public static final float alphaOn = 0.5f;
	public static final float alphaOff = 0.f;

	/**
	 * orbitalPoints 460 is twice drawingAngle 230, which gives two points per degree of the drawn
	 * arc.
	 */
	public static final int drawingAngle = 230;
	public static final int orbitalPoints = 460;
	public static final float orbitalPointsColorRelation = 0.9f;
	public static final int orbitalSuspendPoints = 180;
	public static final int recalculationsAllowed = 1;

	public static class fading {
	    public static final int outBegin = 30;
	    /**
	     * Begin equals end here, so orbits switch off at 30 with no gradual fade.
	     */
	    public static final int outEnd = 30;
	}

	public static class fadingMoons {
	    public static final double inBegin = 13.;
	    public static final double inEnd = 10.;
	}

	public static class visible {
	    public static boolean enabled = true;
	    public static boolean planets = true;
	    public static boolean largeMoons = true;
	    /**
	     * Orbits of small moons, dwarfs and asteroids are hidden by default, while their labels
	     * are shown.
	     */
	    public static boolean smallMoons = false;
	    public static boolean dwarfs = false;
	    public static boolean asteroids = false;
	}

    }

    public static class alwaysVisible {

	public static class size {
	    public static final double star = 22.;
	    public static final double planets = 16.;
	    public static final double largeMoons = 12.;
	    public static final double smallMoons = 12.;
	    public static final double dwarfs = 16.;
	    public static final double asteroids = 16.;
	}

	public static class override {
	    /**
	     * While enabled is false, the per-type switches below have no effect.
	     */
	    public static boolean enabled = false;
	    public static boolean star = true;
	    public static boolean planets = true;
	    public static boolean largeMoons = false;
	    public static boolean smallMoons = false;
	    public static boolean dwarfs = false;
	    public static boolean asteroids = false;
	}

	public static class overrideMoons {
	    public static final double overrideBegin = 13.;
	    public static final double overrideEnd = 10.;
	}

    }

    public static class splash {

	public static boolean help = true;

	public static class landscape {
	    /**
	     * Landscape and portrait swap 1280 and 800, so both describe the same mesh size.
	     */
	    public static final float meshWidth = 1280.f;
	    public static final float meshHeight = 800.f;
	    public static final float meshOverlayWidth = 512.f;
	    public static final float meshOverlayHeight = 512.f;
	    public static final float textBorderLeft = 0.025f;
	    public static final float textBorderBottom = 0.9625f;
	}

	public static class portrait {
	    public static final float meshWidth = 800.f;
	    public static final float meshHeight = 1280.f;
	    public static final float meshOverlayWidth = 512.f;
	    public static final float meshOverlayHeight = 512.f;
	    public static final float textBorderLeft = 0.025f;
	    public static final float textBorderBottom = 0.97f;
	}
    }

    /**
     * The halo is a circle shape which contains certain numbers of points
     * forming the outline of it.
     */
    public static class halo {

	/**
	 * Activates the circle for the halo.
	 * 
	 */
	public static boolean enabled = true;

	/**
	 * Number of points forming the halo circle.
	 */
	public static final int points = 90;

    }

    public static class ring {

	/**
	 * Number of points forming a ring.
	 */
	public static final int points = 360;

    }

    public static class fun {

	public static class glass {

	    /**
	     * The glass fade runs over 5000 - 3000 = 2000 ms, from 1.0 down to 0.
	     */
	    public static final long fadingBegin = 3000L;
	    public static final long fadingEnd = 5000L;

	    public static final float fadeIn = 1.0f;
	    public static final float fadeOut = 0.f;

	    public static final float brokenFactor = 0.25f;
	}
    }

    public static class timeline {

	public static final float autoScrollDistanceThreshold = 1.0f;
	public static final int minAccelerator = 1;
	/**
	 * The accelerator stays within the range 1 to 10000, and the gap within 5 to 40.
	 */
	public static final int maxAccelerator = 10000;
	public static final int minGap = 5;
	public static final int maxGap = 40;

	public static class fading {

	    public static class spinner {

		/**
		 * Read as milliseconds, the spinner fades to 0 over 3000 to 5000. A touch raises it to 1,
		 * and releasing the touch returns it to 0.6.
		 */
		public static final long fadeOutBegin = 3000;
		public static final long fadeOutEnd = 5000;
		public static final float fadeOut = 0.f;
		public static final float touchDown = 1.f;
		public static final float touchUp = 0.6f;
	    }
	}
    }

    public static class info {

	public static boolean focus_element = true;
	public static boolean focus_element_distance_AU = true;
	public static boolean focus_element_distance_km = true;
	public static boolean focus_element_distance_miles = true;
	public static boolean timestamp = true;

	public static class fading {

	    /**
	     * Info text fades from 1 down to 0.5 over 5000 to 10000 ms, so it never disappears fully.
	     */
	    public static final long fadeOutBegin = 5000;
	    public static final long fadeOutEnd = 10000;
	    public static final float fadeOut = 0.5f;
	    public static final float fadeIn = 1.f;

	}

    }

    public static class rating {
	/**
	 * A runtime counter compared against maxCount 5.
	 */
	public static int count = 0;
	public static final int maxCount = 5;
    }

    public static class lighting {
	public static boolean enabled = true;
	public static float ambient = 0.5f;
    }

    public static class lensflare {

	/**
	 * A fraction of the screen: 0.2 is one fifth.
	 */
	public static double meshScreenSize = 0.2;

	public static class shine {

	    public static boolean enabled = true;
	    public static double maxReductionFromCenter = 0.4;
	    /**
	     * The distances grow from nearest 0.005 to middle 0.03 to farest 30. Keep them in
	     * ascending order.
	     */
	    public static double nearest = 0.005;
	    public static double middle = 0.03;
	    public static double farest = 30.;
	}

	public static class flares {

	    public static boolean enabled = true;
	}

    }

}

package at.sfk.android.pocket.planets;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host set-up: Robolectric's own showDialog only calls onCreateDialog(int) and prepares a dialog
 * once. Android calls onCreateDialog(int, Bundle) and onPrepareDialog on every show, which the
 * activities rely on, so showDialog runs Android's own code here.
 */
@Implements(Activity.class)
public class ActivityDialogsShadow extends ShadowActivity {

	/**
	 * The activity this shadow acts for.
	 */
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// Calls Activity's real showDialog, so onCreateDialog(int, Bundle) and onPrepareDialog run
		// on every show.
		return reflector(ActivityReflector.class, activity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		/**
		 * Direct skips the shadow, so the call does not come back into this method.
		 */
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}

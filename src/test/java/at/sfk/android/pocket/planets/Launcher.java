package at.sfk.android.pocket.planets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.toolkit.InputTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as the launcher does, in Robolectric as its host, and prints what the screen
 * shows. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/**
	 * Host set-up: the media stand-in knows every sound. Then create, start and resume the
	 * launcher activity and let its posted work run.
	 */
	public static PocketPlanetsActivity start() {
		return controller().get();
	}

	/** As start, handing back the controller that pauses and resumes the activity. */
	public static ActivityController<PocketPlanetsActivity> controller() {
		// Every data source reports a length of 100 and no preparation delay, so any sound the app
		// opens can be played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Same lifecycle order as the system: create, start, resume.
		ActivityController<PocketPlanetsActivity> controller = Robolectric.buildActivity(PocketPlanetsActivity.class).create().start().resume();
		// Runs the work posted to the main thread during start-up, such as dialogs shown after it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * What the renderer does when loading ends (no GL runs here): the notification is fetched on
	 * its own thread, then at most one dialog shows. Waits for that thread and the UI.
	 */
	public static void loadingEnds(Activity activity) {
		// The anonymous subclass runs splashScreenFinished from its initializer; the renderer
		// itself is not kept.
		new SpaceRenderer(activity) {
			{
				splashScreenFinished(InputTest.noGl());
			}
		};
		// Found by name; a thread that already ended, or never started, is not waited for.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (SpaceRenderer.NOTIFICATION_THREAD_NAME.equals(thread.getName())) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		// Then runs the UI work the thread posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launch() {
		PocketPlanetsActivity activity = start();
		System.out.println("Screen: " + activity.getTitle() + ", content "
				+ activity.findViewById(android.R.id.content).getClass().getSimpleName() + " holding "
				+ ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName());
		// Only the latest dialog is described.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog on top: " + describe(dialog));
		}
	}

	static String describe(Dialog dialog) {
		StringBuilder text = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			// Assumes the alert has a message view.
			text.append('"').append(((TextView) alert.findViewById(android.R.id.message)).getText()).append('"');
			int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
			for (int button : buttons) {
				// Buttons the alert does not use stay hidden, so only visible ones are listed.
				if (alert.getButton(button) != null && alert.getButton(button).getVisibility() == View.VISIBLE) {
					text.append(" [").append(alert.getButton(button).getText()).append(']');
				}
			}
		} else {
			text.append(dialog.getClass().getSimpleName());
		}
		return text.toString();
	}
}

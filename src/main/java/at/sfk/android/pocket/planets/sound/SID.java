package at.sfk.android.pocket.planets.sound;

import android.content.Context;
import android.media.MediaPlayer;

import at.sfk.android.pocket.planets.R;

/**
 * "Skeuomorphes Interface Design (SID)" for sound playback.
 * 
 */
public class SID {
	private static final boolean logClass = false;
	private static final String LOG_CLASS = "SID::";
	private static final String LOG_PLAY_KNOCK_SCREEN = "SID::playKnockScreen";
	private static final String LOG_PLAY_CRASH_SCREEN = "SID::playCrashScreen";

	private static MediaPlayer knock;
	private static MediaPlayer crash;

	/**
	 * Since this class only has static methods a constructor is not necessary.
	 */
	private SID() {
		// Empty private constructor
	}

	/**
	 * Must run before the play methods; otherwise those calls dereference null. MediaPlayer.create
	 * returns null on failure, and that case is not handled here.
	 */
	public static void create(Context context) {
		knock = MediaPlayer.create(context, R.raw.knock);
		crash = MediaPlayer.create(context, R.raw.crash);

		knock.setOnCompletionListener(getCompletionListener());
		knock.setOnSeekCompleteListener(getSeekCompleteListener());

		crash.setOnCompletionListener(getCompletionListener());
		crash.setOnSeekCompleteListener(getSeekCompleteListener());
	}

	/**
	 * Safe to call repeatedly, since the fields are nulled after release. After this, the play
	 * methods need create() again.
	 */
	public static void destroy() {
		if (knock != null) {
			knock.stop();
			knock.release();
			knock = null;
		}
		if (crash != null) {
			crash.stop();
			crash.release();
			crash = null;
		}
	}

	/**
	 * Plays the knock sound when a dialog or screen comes into the front or when an area is tapped and has an action that should be knocked to.
	 */
	public static void playKnockScreen() {
		// A sound that is already playing is not restarted, so rapid repeated calls produce a
		// single sound.
		if (!knock.isPlaying()) {
			knock.start();
		}
	}

	/**
	 * Plays the crash sound when the user touches an area that has no action.
	 */
	public static void playCrashScreen() {
		if (!crash.isPlaying()) {
			crash.start();
		}
	}

	private static MediaPlayer.OnSeekCompleteListener getSeekCompleteListener() {
		return new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(final MediaPlayer mp) {
				// Not used
			}
		};
	}

	private static MediaPlayer.OnCompletionListener getCompletionListener() {
		return new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				// Not used
			}
		};
	}
}

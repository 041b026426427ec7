/*
 * Wakes the GL surface on a fixed delay so the scene keeps redrawing even without input.
 */
package at.sfk.android.pocket.planets.thread;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;

public class BackgroundNoiseThread extends Thread {
	private static final String BACKGROUND_THREAD_NAME = "BackgroundNoise Thread";

	/**
	 * The run loop lasts only while this is non-null; clearing it stops the thread after its
	 * current sleep.
	 */
	public static volatile BackgroundNoiseThread instance = null;

	public BackgroundNoiseThread() {
		setName(BACKGROUND_THREAD_NAME);
	}

	@Override
	public void run() {
		while (instance != null) {
			SolarSystem.sleep(Settings.delay.sleepBackgroundThread);
			SolarSystem.glSurface.requestRender();
		}
	}
}

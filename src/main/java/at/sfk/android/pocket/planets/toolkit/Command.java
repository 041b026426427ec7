/*
 * One reusable input event slot: a gesture type, the time it was queued and up to a configured
 * number of float parameters.
 */
package at.sfk.android.pocket.planets.toolkit;

import at.sfk.android.pocket.planets.Settings;

/**
 * Command for the command queues.
 * 
 */
public class Command {
	public enum Type { touchDown, additionalTouchDown, touchUp, additionalTouchUp, touchTip, touchMove, touchMultiMove }

	public Type type;
	public long timestamp = 0;
	public float[] params = new float[Settings.commandQueue.maxParams];
}

package at.sfk.android.pocket.planets.encyclopedia;

import android.content.Context;

/**
 * Hook to modify encyclopedia data. 
 */
public class EncyclopediaFinalizer {

	/**
	 * Empty by default; called once at the end of Encyclopedia.initialize with the sorted items,
	 * which may be modified in place.
	 */
	public void finalize(Context context, Encyclopedia.Item[] encyclopediaItems) {
	}
}

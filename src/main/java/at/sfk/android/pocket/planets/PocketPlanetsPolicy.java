package at.sfk.android.pocket.planets;

import android.content.Context;

import com.google.android.vending.licensing.Obfuscator;
import com.google.android.vending.licensing.Policy;

/**
 * The app's licence policy: access is allowed only after the server answered "licensed". The
 * answer is not stored, so every check asks the server again.
 */
public class PocketPlanetsPolicy implements Policy {

	/**
	 * Starts as RETRY, so allowAccess is false until the first server answer arrives.
	 */
	private int lastResponse = Policy.RETRY;

	public PocketPlanetsPolicy(Context context, Obfuscator obfuscator) {
	}

	public void processServerResponse(int response) {
		// Each answer replaces the last, so a later RETRY or NOT_LICENSED takes back access given
		// before.
		lastResponse = response;
	}

	public boolean allowAccess() {
		return lastResponse == Policy.LICENSED;
	}
}

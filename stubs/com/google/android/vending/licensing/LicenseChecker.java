/*
 * Stand-in for the Google Play licensing library and the licence server behind it, which can't
 * be had here. It always refuses: every check hands the policy a "not licensed" answer, and the
 * callback gets dontAllow unless the policy allows access.
 */
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Asks the licence server whether this app is licensed and reports through a callback.
 */
public class LicenseChecker {

	private final Policy policy;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		this.policy = policy;
	}

	/**
	 * Answers synchronously here; the library asks the server asynchronously.
	 */
	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		policy.processServerResponse(Policy.NOT_LICENSED);
		if (policy.allowAccess()) {
			callback.allow(Policy.LICENSED);
		} else {
			callback.dontAllow(Policy.NOT_LICENSED);
		}
	}

	public synchronized void onDestroy() {
	}
}

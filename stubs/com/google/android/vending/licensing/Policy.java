/*
 * Stand-in for the Google Play licensing library, which no package registry serves. Only what
 * the app calls. See LicenseChecker: it always answers "not licensed".
 */
package com.google.android.vending.licensing;

/**
 * Decides from the licence server's answers whether the app may run.
 */
public interface Policy {

	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;

	void processServerResponse(int response);

	boolean allowAccess();
}

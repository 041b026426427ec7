/*
 * Stand-in for the Google Play licensing library, which no package registry serves. Only what
 * the app calls: the constructor.
 */
package com.google.android.vending.licensing;

/**
 * An obfuscator keyed by a salt, the application id and the device id.
 */
public class AESObfuscator implements Obfuscator {

	/**
	 * Arguments ignored here; the library derives its AES key from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}

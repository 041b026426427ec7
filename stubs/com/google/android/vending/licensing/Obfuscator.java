/*
 * Stand-in for the Google Play licensing library, which no package registry serves. Only what
 * the app calls: the app hands an obfuscator to its policy and calls none of its methods.
 */
package com.google.android.vending.licensing;

/**
 * Hides what a policy stores on the device.
 */
public interface Obfuscator {
}

package at.sfk.android.pocket.planets.toolkit;

/**
 * Represents a calculator that provides some utilities to calculate things.
 * 
 */
public class Calculator {
	private Calculator() {
		// Empty
	}

	/**
	 * Calculates a fading value, which depends on actual time.<br>
	 * <br>
	 * At point tBegin = fadeIn, further calculations reduce value to equal fadeOut at point tEnd.<br>
	 * tBegin must be smaller than tEnd.<br>
	 * At point tElapsed < tBegin value = fadeIn.<br>
	 * At point tElapsed > tEnd value = fadeOut.<br>
	 * <br>
	 * At point tBegin < tElapsed < tEnd a value between fadeIn and fadeOut is calculated.
	 * 
	 */
	public static float fadingValue(long tElapsed, long tBegin, long tEnd, float fadeIn, float fadeOut) {
		float value;

		// Begin, reached start of fading.
		if (tElapsed < tBegin) {
			value = fadeIn;
		}
		// End, fading completed.
		else if (tElapsed > tEnd) {
			value = fadeOut;
		}
		// Fading, between start and end.
		else {
			// Linear interpolation from fadeIn to fadeOut: with tBegin=0, tEnd=100, fadeIn=1 and
			// fadeOut=0, tElapsed=25 gives 0.75. tBegin == tEnd with tElapsed equal to both
			// divides by zero.
			float fadingRange = fadeIn - fadeOut;
			long fadingIntervalLength = tEnd - tBegin;
			long intervalProgress = tElapsed - tBegin;
			// Float times long is computed in float. Equal bounds make the endpoints inclusive
			// here.
			float fadingProgress = fadingRange * intervalProgress / fadingIntervalLength;
			value = fadeIn - fadingProgress;
		}

		return value;
	}

	/**
	 * Returns a value between minValue and maxValue depending on actual value and valueRange.
	 * 
	 * @param actual The actual value to take as comparisation (e.g. a tween).
	 * @param minRange The min range for actual (e.g. 0 percent).
	 * @param maxRange The max range for actual (e.g. 100 percent).
	 * @param minValue The minimum result value (e.g. 360 degrees).
	 * @param maxValue The maximum result value (e.g. 0 degrees).
	 * @return minValue + (actual - minRange) * (maxValue - minValue) / (maxRange - minRange), limited to minValue and maxValue
	 */
	public static double floatingValue(double actual, double minRange, double maxRange, double minValue, double maxValue) {
		double result;

		// In case of actual less than minimum: minimum result
		if (actual < minRange) {
			// The clamp follows the range, not the values, so minValue may exceed maxValue, as in
			// the 360 to 0 example.
			result = minValue;
		}
		// In case of actual greater than maximum: maximum result
		else if (actual > maxRange) {
			result = maxValue;
		}
		else {
			// Calculate floating value from actual min-max-range
			result = minValue + (actual - minRange) * (maxValue - minValue) / (maxRange - minRange);
		}

		return result;
	}
}

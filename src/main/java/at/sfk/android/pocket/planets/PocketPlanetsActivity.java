package at.sfk.android.pocket.planets;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public class PocketPlanetsActivity extends PaidPocketPlanetsActivity {

	 private LicenseChecker licenseChecker;
	 private LicenseCheckerCallback licenseCallback;

	@Override
	protected void createLicenseObjects() {
		String deviceId =
		android.provider.Settings.Secure.getString(getContentResolver(),
		android.provider.Settings.Secure.ANDROID_ID); licenseCallback = new
		PocketPlanetsLicenseCheckerCallback(); licenseChecker = new
		LicenseChecker(this, new PocketPlanetsPolicy(this, new
		AESObfuscator(SALT, getPackageName(), deviceId)),
		"YOUR_LICENSE_PUBLIC_KEY"
		);
	}

	@Override
	protected void destroyLicenseObjects() {
		licenseChecker.onDestroy();
	}

	/**
	 * Request a license check.
	 */
	@Override
	protected void checkLicense() {
		// Set before checkAccess so the flag is already true if the callback answers at once.
		licenseCheckInProgress = true;
		licenseChecker.checkAccess(licenseCallback);
	}

	@Override
	protected String getErrorMessage(int errorCode) {
		String res = null;

		// error codes as reported by LicenseCheckerCallback.applicationError
		switch (errorCode) {
	    case 1:
			res = getString(R.string.txt_splash_licensing_error_invalid_package_name);
			break;
		case 2:
			res = getString(R.string.txt_splash_licensing_error_non_matching_uid);
			break;
		case 3:
			res = getString(R.string.txt_splash_licensing_error_not_market_managed);
			break;
		case 5:
			res = getString(R.string.txt_splash_licensing_error_invalid_public_key);
			break;
		case 6:
			res = getString(R.string.txt_splash_licensing_error_missing_permission);
			break;
		default:
			 // Codes not listed, such as 4, end up here, and the number is passed as a format
			 // argument so it appears in the text.
			 res =  getString(R.string.txt_splash_licensing_error_unknown, Integer.valueOf(errorCode));
		}
	
		return res;
	}
	private class PocketPlanetsLicenseCheckerCallback implements
			com.google.android.vending.licensing.LicenseCheckerCallback {
		public void allow(int reason) {
			if (isFinishing()) {
				// Don't update the UI if the Activity is finishing.
				return;
			}
			// Only a successful check clears the flag; dontAllow and applicationError leave it
			// true.
			licenseCheckInProgress = false;
		}

		public void dontAllow(int reason) {
			if (isFinishing()) {
				// Don't update the UI if the Activity is finishing.
				return;
			}

			showLicenseDeniedDialog();

		}

		public void applicationError(int errorCode) {
			// The dialog's message comes from getErrorMessage via onPrepareDialog, and its retry
			// button runs checkLicense again.
			showLicenseErrorDialog(errorCode);
		}
	}

	@Override
	protected String getAppUrl() {
		// Store page link opened by the buy button, built from this app's package name.
		return "http://market.android.com/details?id=" + getPackageName();
	}

	@Override
	protected String getAppName() {
		return getString(R.string.app_name);
	}
}

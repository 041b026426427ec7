/*
 * Drives the launcher activity's licence flow under Robolectric. The start ends on the unlicensed
 * dialog, Buy opens the store page and finishes, and Exit only finishes. The policy allows only a
 * licensed answer, and each error code reported to the activity's callback shows its own retry
 * dialog. The helpers idle the main looper before reading the latest dialog, so dialog work that
 * was posted has already run.
 */
package at.sfk.android.pocket.planets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	/**
	 * Fails unless the latest dialog is showing; the cast throws if the last dialog was not an
	 * AlertDialog.
	 */
	private static AlertDialog shownDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Idles after the click, so any work the button's handler posts has run before the caller
	 * asserts.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void startReachesTheUnlicensedDialog() {
		PocketPlanetsActivity activity = Launcher.start();
		AlertDialog dialog = shownDialog();
		assertEquals(activity.getString(R.string.txt_splash_licensing_unlicensed), message(dialog));
		assertEquals("Buy", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The check still counts as in progress while the unlicensed dialog is showing.
		assertTrue(activity.isLicenseCheckingInProgress());
	}

	@Test
	public void thePolicyAllowsOnlyALicensedAnswer() {
		// The policy's constructor ignores both arguments, so nulls are enough. It starts from
		// RETRY, so it denies access before any answer and again after any later answer that is
		// not LICENSED.
		PocketPlanetsPolicy policy = new PocketPlanetsPolicy(null, null);
		assertFalse(policy.allowAccess());
		policy.processServerResponse(Policy.LICENSED);
		assertTrue(policy.allowAccess());
		policy.processServerResponse(Policy.RETRY);
		assertFalse(policy.allowAccess());
		policy.processServerResponse(Policy.NOT_LICENSED);
		assertFalse(policy.allowAccess());
	}

	@Test
	public void buyOpensTheStorePageAndFinishes() {
		PocketPlanetsActivity activity = Launcher.start();
		click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://market.android.com/details?id=at.sfk.android.pocket.planets", intent.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitFinishes() {
		PocketPlanetsActivity activity = Launcher.start();
		click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/** What the licensing library reports to the app's callback. */
	private static LicenseCheckerCallback callback(PocketPlanetsActivity activity) throws ReflectiveOperationException {
		// The callback is a private field read by reflection, so renaming it breaks this helper.
		Field field = PocketPlanetsActivity.class.getDeclaredField("licenseCallback");
		field.setAccessible(true);
		return (LicenseCheckerCallback) field.get(activity);
	}

	@Test
	public void errorDialogShowsTheCodesTextAndRetryChecksAgain() throws ReflectiveOperationException {
		PocketPlanetsActivity activity = Launcher.start();
		AlertDialog denied = shownDialog();
		// The denied dialog is dismissed first, and assertNotSame then proves that each error
		// dialog is a new one.
		denied.dismiss();

		// Codes 4 and 7 have no text of their own, so they get the generic message that names the
		// code.
		int[] codes = { 1, 2, 3, 5, 6, 4, 7 };
		String[] texts = {
				activity.getString(R.string.txt_splash_licensing_error_invalid_package_name),
				activity.getString(R.string.txt_splash_licensing_error_non_matching_uid),
				activity.getString(R.string.txt_splash_licensing_error_not_market_managed),
				activity.getString(R.string.txt_splash_licensing_error_invalid_public_key),
				activity.getString(R.string.txt_splash_licensing_error_missing_permission),
				"The licence check failed with error 4.",
				"The licence check failed with error 7." };
		for (int i = 0; i < codes.length; i++) {
			callback(activity).applicationError(codes[i]);
			AlertDialog error = shownDialog();
			assertNotSame(denied, error);
			assertEquals(texts[i], message(error));
			assertEquals("Retry", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			error.dismiss();
		}

		callback(activity).applicationError(3);
		click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
		// the licence server refuses again, so the check ends on the unlicensed dialog
		assertEquals(activity.getString(R.string.txt_splash_licensing_unlicensed), message(shownDialog()));
		// Unlike Buy and Exit, Retry leaves the activity running.
		assertFalse(activity.isFinishing());
	}
}

/*
 * Runs a license check each time the activity resumes and reports a failed check through one of
 * two dialogs that cannot be cancelled. The check itself is left to subclasses through
 * createLicenseObjects, checkLicense and destroyLicenseObjects. Subclasses report failure by
 * calling showLicenseDeniedDialog or showLicenseErrorDialog, which post the showDialog call
 * through the handler. onCreateDialog builds each dialog, and onPrepareDialog fills the error text
 * from the bundled code before the error dialog is shown. Retry runs checkLicense again, buy opens
 * the page from getAppUrl and finishes, and exit only finishes.
 */
package at.sfk.android.pocket.planets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;

import at.sfk.android.pocket.planets.encyclopedia.EncyclopediaFinalizer;
import at.sfk.android.pocket.planets.genesis.CelestialXmlContentHandler;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;

public abstract class PaidPocketPlanetsActivity extends AbstractPocketPlanetsActivity {

	protected static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	// dialog ids
	private static final int CONST_DLG_LIC_DENIED = 101;
	private static final int CONST_DLG_LIC_ERROR = 102;

	// dialog parameter
	private static final String LIC_ERROR_CODE = "licErr";

	/**
	 * Created with the activity, so it is bound to the looper of the thread that constructed it;
	 * runnables posted from any thread run the dialog calls there.
	 */
	private Handler handler = new Handler();

	// control flags
	protected boolean licenseCheckInProgress = false;

	protected void showLicenseDeniedDialog() {
		handler.post(new Runnable() {
			public void run() {
				showDialog(CONST_DLG_LIC_DENIED);
			}
		});
	}

	protected void showLicenseErrorDialog(int reason) {
		// Copied into a final local so the anonymous Runnable can capture it.
		final int errorCode = reason;
		handler.post(new Runnable() {
			public void run() {
				// The code travels in the args bundle, which onPrepareDialog reads to pick the
				// message.
				Bundle b = new Bundle();
				b.putInt(LIC_ERROR_CODE, errorCode);
				showDialog(CONST_DLG_LIC_ERROR, b);
			}
		});
	}

	/**
	 * Called when this activity becomes visible.
	 */
	@Override
	protected void onResume() {

		// Each resume creates fresh license objects and starts a new check before the superclass
		// resumes.
		createLicenseObjects();
		checkLicense();

		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		Dialog res = null;

		switch (id) {
		case CONST_DLG_LIC_DENIED:
			res = createLicenseDeniedDialog();
			break;
		case CONST_DLG_LIC_ERROR:
			res = createLicenseErrorDialog();
			break;
		default:
			res = super.onCreateDialog(id, args);
		}

		return res;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// The message is set here rather than when the dialog is built, because a managed dialog
		// is created once and reused while the error code can differ between showings.
		if (id == CONST_DLG_LIC_ERROR) {
			AlertDialog alert = (AlertDialog) dialog;
			alert.setMessage(getErrorMessage(args.getInt(LIC_ERROR_CODE)));
		} else {
			super.onPrepareDialog(id, dialog, args);
		}
	}

	protected abstract String getErrorMessage(int errorCode);

	protected Dialog createLicenseErrorDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Back cannot dismiss it, so the user must choose retry or exit.
		alert.setCancelable(false);
		alert.setMessage("dummy, real text in onPrepareDialog");
		alert.setPositiveButton(getString(R.string.txt_splash_licensing_retry), getDialogRetryListener());
		alert.setNegativeButton(getString(R.string.txt_splash_licensing_exit), getDialogExitListener());

		return alert.create();
	}

	protected Dialog createLicenseDeniedDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setMessage(getDeniedMessage());
		alert.setPositiveButton(getString(R.string.txt_splash_licensing_buy), getDialogBuyListener());
		alert.setNegativeButton(getString(R.string.txt_splash_licensing_exit), getDialogExitListener());

		return alert.create();
	}

	protected String getDeniedMessage() {
		return getString(R.string.txt_splash_licensing_unlicensed);
	}

	private DialogInterface.OnClickListener getDialogRetryListener() {
		DialogInterface.OnClickListener res = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// After dismissing, a new check starts, and a further failure shows a dialog
				// again.
				dialog.dismiss();
				checkLicense();
			}
		};

		return res;
	}

	private DialogInterface.OnClickListener getDialogBuyListener() {
		DialogInterface.OnClickListener res = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The activity finishes before the viewer starts, so leaving the store page does
				// not return to this activity.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAppUrl()));
				dialog.dismiss();
				finish();
				startActivity(intent);
			}
		};

		return res;
	}

	private DialogInterface.OnClickListener getDialogExitListener() {
		DialogInterface.OnClickListener res = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		};

		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// License objects are released after the superclass teardown.
		destroyLicenseObjects();
	}

	protected abstract void createLicenseObjects();

	protected abstract void destroyLicenseObjects();

	protected abstract void checkLicense();

	/**
	 * Sets up the GL surface which renders only on request.
	 */
	@Override
	protected void initializeContent() {
		// Surface, renderer and input controller are shared through static fields of SolarSystem,
		// so each call replaces the surface held there.
		SolarSystem.glSurface = new GLSurfaceView(this);
		SolarSystem.glSurface.setRenderer(SolarSystem.renderer);
		SolarSystem.glSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		SolarSystem.glSurface.setOnTouchListener(SolarSystem.inputController);
		setContentView(SolarSystem.glSurface);
	}

	public CelestialXmlContentHandler getXmlContentHandler() {
		return new CelestialXmlContentHandler();
	}

	public EncyclopediaFinalizer getEncyclopediaFinalizer() {
		return new EncyclopediaFinalizer();
	}

	public boolean isLicenseCheckingRequired() {
		return true;
	}

	/**
	 * True from checkLicense until the callback's allow clears it.
	 */
	public boolean isLicenseCheckingInProgress() {
		return licenseCheckInProgress;
	}

	@Override
	protected SpaceRenderer createSpaceRenderer(Activity context) {
		return new SpaceRenderer(context);
	}

}

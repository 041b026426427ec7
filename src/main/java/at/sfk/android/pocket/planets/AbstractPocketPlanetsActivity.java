/*
 * Base activity that sets up the app's shared static state in SolarSystem (renderer, command
 * charger, input and timeline controllers) and carries the GL surface, background noise thread and
 * caches through the pause/resume lifecycle. Options, context menus and managed dialogs all
 * dispatch by turning R resource ids into the local CONST_ values through nonFinalToFinal before
 * each switch. Encyclopedia entries use 1-based menu ids that become 0-based dialog indexes.
 * Subclasses supply the renderer, content, app name and URL. The rating dialog's choices write
 * Settings.rating.count and persist it through PreferencesDialog.
 */
package at.sfk.android.pocket.planets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import at.sfk.android.pocket.planets.dialog.CreditsDialog;
import at.sfk.android.pocket.planets.dialog.EncyclopediaDialog;
import at.sfk.android.pocket.planets.dialog.HelpDialog;
import at.sfk.android.pocket.planets.dialog.LocationDialog;
import at.sfk.android.pocket.planets.dialog.NotificationDialog;
import at.sfk.android.pocket.planets.dialog.PreferencesDialog;
import at.sfk.android.pocket.planets.dialog.TutorialsDialog;
import at.sfk.android.pocket.planets.dialog.WhatsNewDialog;
import at.sfk.android.pocket.planets.encyclopedia.Encyclopedia;
import at.sfk.android.pocket.planets.encyclopedia.EncyclopediaFinalizer;
import at.sfk.android.pocket.planets.genesis.BigBang;
import at.sfk.android.pocket.planets.genesis.CelestialXmlContentHandler;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.animators.MapViewAnimator;
import at.sfk.android.pocket.planets.opengl.camera.Camera;
import at.sfk.android.pocket.planets.opengl.math.Point;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.sound.SID;
import at.sfk.android.pocket.planets.thread.BackgroundNoiseThread;
import at.sfk.android.pocket.planets.toolkit.CommandQueueCharger;
import at.sfk.android.pocket.planets.toolkit.CoordinatesUtility;
import at.sfk.android.pocket.planets.toolkit.InputController;
import at.sfk.android.pocket.planets.toolkit.TimelineController;

public abstract class AbstractPocketPlanetsActivity extends Activity {

	/*
	 * Menu item and dialog constants
	 */
	protected static final int CONST_LOCATION 				= 1;
	/**
	 * Values run from 1 to 25 and none is 0. This matters because SparseIntArray.get returns 0 for
	 * an unmapped key, so an unknown id always falls to a switch's default branch.
	 */
	protected static final int CONST_CAMERA 				= 2;
	protected static final int CONST_CAMERA_FREE			= 3;
	protected static final int CONST_CAMERA_LINKED			= 4;
	protected static final int CONST_MAP_INNER 				= 5;
	protected static final int CONST_MAP_ASTEROIDBELT 		= 6;
	protected static final int CONST_MAP_OUTER 				= 7;
	protected static final int CONST_MAP_KUIPERBELT 		= 8;
	protected static final int CONST_MAP_SEDNA 				= 9;
	protected static final int CONST_PREFERENCES			= 10;
	protected static final int CONST_CREDITS 				= 11;
	protected static final int CONST_HELP 					= 12;
	protected static final int CONST_TUTORIALS 				= 13;
	protected static final int CONST_WHATS_NEW 				= 14;
	protected static final int CONST_RATE_APP				= 15;
	protected static final int CONST_EMAIL_DEVELOPER		= 16;
	protected static final int CONST_DLG_CREDITS 			= 17;
	protected static final int CONST_DLG_PREFERENCES		= 18;
	protected static final int CONST_DLG_ENCYCLOPEDIA		= 19;
	protected static final int CONST_DLG_LOCATION 			= 20;
	protected static final int CONST_DLG_HELP 				= 21;
	protected static final int CONST_DLG_TUTORIALS 			= 22;
	protected static final int CONST_DLG_WHATS_NEW 			= 23;	
	protected static final int CONST_DLG_RATE_REQUEST		= 24;
	protected static final int CONST_DLG_NOTIFICATION		= 25;

	/**
	 * Maps R resource ids to the CONST_ values above, because switch case labels must be
	 * compile-time constants and the switches below use these values instead of the ids. The
	 * static block fills it once, and a resource id missing from it dispatches as 0.
	 */
	protected static SparseIntArray nonFinalToFinal = new SparseIntArray();
	
	static {
		nonFinalToFinal.put(R.id.mnu_opt_location, CONST_LOCATION);
		nonFinalToFinal.put(R.id.mnu_opt_camera, CONST_CAMERA);
		nonFinalToFinal.put(R.id.mnu_opt_camera_free, CONST_CAMERA_FREE);
		nonFinalToFinal.put(R.id.mnu_opt_camera_linked, CONST_CAMERA_LINKED);
		nonFinalToFinal.put(R.id.mnu_opt_map_inner, CONST_MAP_INNER);
		nonFinalToFinal.put(R.id.mnu_opt_map_asteroidbelt, CONST_MAP_ASTEROIDBELT);
		nonFinalToFinal.put(R.id.mnu_opt_map_outer, CONST_MAP_OUTER);
		nonFinalToFinal.put(R.id.mnu_opt_map_kuiperbelt, CONST_MAP_KUIPERBELT);
		nonFinalToFinal.put(R.id.mnu_opt_map_sedna, CONST_MAP_SEDNA);
		nonFinalToFinal.put(R.id.mnu_opt_preferences, CONST_PREFERENCES);
		nonFinalToFinal.put(R.id.mnu_opt_credits, CONST_CREDITS);
		nonFinalToFinal.put(R.id.mnu_opt_help, CONST_HELP);
		nonFinalToFinal.put(R.id.mnu_opt_tutorials, CONST_TUTORIALS);
		nonFinalToFinal.put(R.id.mnu_opt_whats_new, CONST_WHATS_NEW);
		nonFinalToFinal.put(R.id.mnu_opt_rate_app, CONST_RATE_APP);
		nonFinalToFinal.put(R.id.mnu_opt_email_developer, CONST_EMAIL_DEVELOPER);
		nonFinalToFinal.put(R.id.dlg_credits, CONST_DLG_CREDITS);
		nonFinalToFinal.put(R.id.dlg_preferences, CONST_DLG_PREFERENCES);
		nonFinalToFinal.put(R.id.dlg_encyclopedia, CONST_DLG_ENCYCLOPEDIA);
		nonFinalToFinal.put(R.id.dlg_location, CONST_DLG_LOCATION);
		nonFinalToFinal.put(R.id.dlg_help, CONST_DLG_HELP);
		nonFinalToFinal.put(R.id.dlg_tutorials, CONST_DLG_TUTORIALS);
		nonFinalToFinal.put(R.id.dlg_whats_new, CONST_DLG_WHATS_NEW);
		nonFinalToFinal.put(R.id.dlg_rating_request, CONST_DLG_RATE_REQUEST);
		nonFinalToFinal.put(R.id.dlg_notification, CONST_DLG_NOTIFICATION);	
	}
	
	private static final String LOG_CLASS   = "AbstractSimulatorActivity::";
	private static final String LOG_ON_CREATE 	= LOG_CLASS + "onCreate"; 
	private static final String LOG_ON_PAUSE 	= LOG_CLASS + "onPause";
	private static final String LOG_ON_RESUME 	= LOG_CLASS + "onResume";
	
	private static final boolean logClass    		= false;

	/**
	 * Bundle key under which the framework's Activity stores its managed dialogs in the instance
	 * state.
	 */
	private static final String SAVED_DIALOGS_TAG = "android:savedDialogs";

	/**
	 * Used as the email subject in emailDeveloper.
	 */
	protected abstract String getAppName();
	/**
	 * Parsed into the ACTION_VIEW Uri that invokeAppRating opens.
	 */
	protected abstract String getAppUrl();
	/**
	 * Called first in onCreate; the result becomes SolarSystem.renderer and is destroyed in
	 * onDestroy.
	 */
	protected abstract SpaceRenderer createSpaceRenderer(Activity activityContext);
	/**
	 * Runs in onCreate after the renderer and controllers exist and before the GL surface is
	 * registered for the context menu.
	 */
	protected abstract void initializeContent();
	public abstract CelestialXmlContentHandler getXmlContentHandler();
	public abstract EncyclopediaFinalizer getEncyclopediaFinalizer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SolarSystem.renderer = createSpaceRenderer(this);
		SolarSystem.cmdCharger = new CommandQueueCharger();
    	SolarSystem.inputController = new InputController();
        // Registers the command charger as the input controller's listener, so both must exist
        // before content is initialized.
        SolarSystem.inputController.setListener(SolarSystem.cmdCharger);
        
        SolarSystem.timelineController = new TimelineController();
        
        initializeContent();
        
        SID.create(getApplicationContext());
        
    	// SolarSystem.glSurface must already be set at this point, because long-presses on it open
    	// the menu built in onCreateContextMenu.
    	registerForContextMenu(SolarSystem.glSurface);
    	
    	PreferencesDialog.loadSettingsFromSystem(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		SID.destroy();
		// Guarded because the static renderer may already be null; nulling it afterwards keeps the
		// shared SolarSystem state from referencing a destroyed renderer.
		if (SolarSystem.renderer != null) {
			SolarSystem.renderer.destroy();
			SolarSystem.renderer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Clears BackgroundNoiseThread.instance so that the next onResume starts a new thread.
		destroyBackgroundThread();
		
		SolarSystem.glSurface.onPause();
		
		// Cached textures and meshes are dropped on pause, along with the GL surface context that
		// holds their names.
		BigBang.textureCache.clear();
		BigBang.meshCache.clear();
		
		Camera.resetLazyMotion();
	}
	
	@Override
	protected void onResume() {
		// Input is switched off before the surface resumes, and nothing in this class turns it
		// back on.
		InputController.enabled = false;
		
		SolarSystem.glSurface.onResume();
		
		createBackgroundThread();
		
		// super.onResume runs last, after the surface and the thread are back.
		super.onResume();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);

		MenuItem mnuEncyclopedia = menu.findItem(R.id.mnu_opt_encyclopedia);
		// Encyclopedia entries are added beneath the mnu_opt_encyclopedia item, and the returned
		// value decides whether the menu is shown.
		return Encyclopedia.addEncyclopediaOptionMenus(mnuEncyclopedia);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();
		
		// Example: selecting mnu_opt_map_outer looks up CONST_MAP_OUTER (7) and moves the camera
		// to the outer map view. An id that is not in the map gets 0 and reaches default.
		switch (AbstractPocketPlanetsActivity.nonFinalToFinal.get(id)) {
			case CONST_LOCATION :
				showDialog(R.id.dlg_location);
				break;
			case CONST_CAMERA :
				// Ticks the free or linked submenu entry to match Camera.eyeRelative before the
				// submenu is used; the return value then comes from the superclass.
				defineOptionsMenuCameraState(item);
				ret = super.onOptionsItemSelected(item);
				break;
			case CONST_CAMERA_FREE :
				Camera.eyeRelative = false;
				break;
			case CONST_CAMERA_LINKED :
				Camera.eyeRelative = true;
				break;
			case CONST_MAP_INNER : 
				Camera.viewFrom(MapViewAnimator.Type.inner);
				break;
			case CONST_MAP_ASTEROIDBELT : 
				Camera.viewFrom(MapViewAnimator.Type.asteroidBelt);
				break;
			case CONST_MAP_OUTER : 
				Camera.viewFrom(MapViewAnimator.Type.outer);
				break;
			case CONST_MAP_KUIPERBELT : 
				Camera.viewFrom(MapViewAnimator.Type.kuiperBelt);
				break;
			case CONST_MAP_SEDNA : 
				Camera.viewFrom(MapViewAnimator.Type.sedna);
				break;
			case CONST_PREFERENCES :
				showDialog(R.id.dlg_preferences);
				break;
			case CONST_CREDITS : 
				showDialog(R.id.dlg_credits);
				break;
			case CONST_HELP:
				showDialog(R.id.dlg_help);
				break;
			case CONST_TUTORIALS:
				showDialog(R.id.dlg_tutorials);
				break;
			case CONST_WHATS_NEW:
				showDialog(R.id.dlg_whats_new);
				break;
			case CONST_RATE_APP:
				invokeAppRating();
				break;
			case CONST_EMAIL_DEVELOPER:
				emailDeveloper();
				break;
			default :
				// Encyclopedia option items carry ids 1 to getNrOfItems(). With 9 items, id 9
				// opens index 8, while id 10 goes to the superclass.
				if ((id >= 1) && (id < Encyclopedia.getNrOfItems()+1)) {
					showEncyclopediaDialog(id);
				}
				else ret = super.onOptionsItemSelected(item);
				
		}
		return ret;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		// The menu is built only when the last touch is in range; otherwise it stays empty.
		if (SolarSystem.inputController.touchInRange()) {
			Point touchPoint = SolarSystem.inputController.getLastDownPosition();
			CelestialBody[] objects = CoordinatesUtility.populateCelestialBodiesAt(touchPoint.x, touchPoint.y);
	        // objects[0] holds the first body found at the touch point. If it is null, no body was
	        // hit and no items are added.
	        if (objects[0] != null) {
	        	menu.setHeaderTitle(R.string.dlg_encyclopedia);
	        	menu.setHeaderIcon(R.drawable.ic_menu_encyclopedia);
	        	SolarSystem.inputController.preventTouchTip();
	        	Encyclopedia.addEncyclopediaContextMenus(menu, objects);
	        }
    	}	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context items use the same 1-based ids as the encyclopedia option items, so any selected
		// context item is treated as an encyclopedia entry.
		showEncyclopediaDialog(item.getItemId());
		return true;
	}
	
	private void emailDeveloper() {
		// Sends to the receiver address from resources, with the app name as subject and a preset
		// body.
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.txt_email_receiver) });
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, getAppName());
		i.putExtra(android.content.Intent.EXTRA_TEXT   , getString(R.string.txt_email_body));
		AbstractPocketPlanetsActivity.this.startActivity(i);
	}
	
	private void showEncyclopediaDialog(int id) {
		Bundle args = new Bundle();
		// Menu ids are 1-based and the dialog receives the 0-based index, so id 3 becomes index 2.
		args.putInt(EncyclopediaDialog.PARAM_ITEM_INDEX, id-1);
		// The args reach onPrepareDialog on every show, which is where the encyclopedia dialog
		// reads the index.
		showDialog(R.id.dlg_encyclopedia, args);
	}
	
	private void defineOptionsMenuCameraState(MenuItem menuCamera) {
		MenuItem item = null;
		// Expects the camera item to have a submenu that contains both the linked and the free
		// entries, since the found item is used without a null check.
		if (Camera.eyeRelative)
			item = menuCamera.getSubMenu().findItem(R.id.mnu_opt_camera_linked);
		else
			item = menuCamera.getSubMenu().findItem(R.id.mnu_opt_camera_free);
		item.setChecked(true);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		/*
		 * Drop the saved dialogs from the instance state once the
		 * superclass has restored it.
		 */		
		Bundle map = savedInstanceState.getBundle(SAVED_DIALOGS_TAG);
		super.onRestoreInstanceState(savedInstanceState);
		if (map != null) {
			savedInstanceState.remove(SAVED_DIALOGS_TAG);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle onPreparedArgs) {
		// Ids that are not mapped fall through and return null. All custom dialogs share the
		// Theme_PP_Dialog style, and only the rating request is built with AlertDialog.Builder.
		Dialog ret = null;
		switch (AbstractPocketPlanetsActivity.nonFinalToFinal.get(id)) {
			case CONST_DLG_CREDITS :
				ret = new CreditsDialog(this, R.style.Theme_PP_Dialog);
				break;
			case CONST_DLG_PREFERENCES :
				ret = new PreferencesDialog(this, R.style.Theme_PP_Dialog);
				break;
			case CONST_DLG_ENCYCLOPEDIA :
				ret = new EncyclopediaDialog(this, R.style.Theme_PP_Dialog);
				break;
			case CONST_DLG_LOCATION :
				ret = new LocationDialog(this, R.style.Theme_PP_Dialog);
				break;
			case CONST_DLG_HELP :
				ret = new HelpDialog(this, R.style.Theme_PP_Dialog);
				break;
			case CONST_DLG_TUTORIALS :
				ret = new TutorialsDialog(this, R.style.Theme_PP_Dialog);
				break;
			case CONST_DLG_WHATS_NEW :
				ret = new WhatsNewDialog(this, R.style.Theme_PP_Dialog);
				break;					
			case CONST_DLG_RATE_REQUEST :
				ret = createRatingRequestDialog();
				break;
			case CONST_DLG_NOTIFICATION :
				ret = new NotificationDialog(this, R.style.Theme_PP_Dialog);
				break;
		}
		return ret;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle onPreparedArgs) {
		/*
		 * Dialogs with changing content are refreshed before each display.
		 */
		switch (AbstractPocketPlanetsActivity.nonFinalToFinal.get(id)) {
			// The args bundle from showEncyclopediaDialog carries the item index.
			case CONST_DLG_ENCYCLOPEDIA :
				((EncyclopediaDialog)dialog).prepareDialog(onPreparedArgs);
				break;
			case CONST_DLG_NOTIFICATION :
				((NotificationDialog)dialog).prepareNotification();
				break;
        }
		// The superclass runs after the dialog-specific refresh.
		super.onPrepareDialog(id, dialog, onPreparedArgs);
	}
	
	private Dialog createRatingRequestDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must pick one of the three buttons, and each of them writes
		// Settings.rating.count.
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.txt_rating_info));
		builder.setPositiveButton(getString(R.string.txt_rating_now), getDialogRateNowListener());
		builder.setNeutralButton(getString(R.string.txt_rating_later), getDialogRateLaterListener());
		builder.setNegativeButton(getString(R.string.txt_rating_never), getDialogRateAlreadyDoneListener());
        return builder.create();
	}
	
	private DialogInterface.OnClickListener getDialogRateNowListener() {
    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        	public void onClick(DialogInterface dialog, int id) {
        		// Dismissed first, then invokeAppRating stores the maximum count and opens the
        		// rating page.
        		dialog.dismiss();
        		invokeAppRating();
        	}
        };
		return listener;
    }
	
	private DialogInterface.OnClickListener getDialogRateLaterListener() {
    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        	public void onClick(DialogInterface dialog, int id) {
        		// Resetting to 0 restarts the rating counter, and saving at once keeps the choice
        		// across restarts.
        		Settings.rating.count = 0;
        		PreferencesDialog.saveSettingsToSystem(getApplicationContext());
        		dialog.dismiss();
        	}
        };
		return listener;
    }
	
	private DialogInterface.OnClickListener getDialogRateAlreadyDoneListener() {
    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        	public void onClick(DialogInterface dialog, int id) {
        		// The maximum count is stored by both "never" and "rate now", while "later" resets it
        		// to 0; the rating prompt logic reads this shared counter.
        		Settings.rating.count = Settings.rating.maxCount;
        		PreferencesDialog.saveSettingsToSystem(getApplicationContext());
        		dialog.dismiss();
        	}
        };
		return listener;
    }
	
	private void invokeAppRating() {
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(getAppUrl()));
		// The maximum count is stored and saved before the rating page is started.
		Settings.rating.count = Settings.rating.maxCount;
   		PreferencesDialog.saveSettingsToSystem(getApplicationContext());
		startActivity(i);		
	}
	
	/*
	 * BackgroundThread stuff
	 */
	
	private void createBackgroundThread() {
    	// A thread is started only when none is registered, so a repeated resume without a pause
    	// does not start a second one.
    	if (BackgroundNoiseThread.instance == null) {
    		BackgroundNoiseThread.instance = new BackgroundNoiseThread();
			BackgroundNoiseThread.instance.start();
		}	
	}
	
	private void destroyBackgroundThread() {
		if (BackgroundNoiseThread.instance != null) {
			// This only clears the shared reference; createBackgroundThread checks the same field
			// to decide whether to start a new thread.
			BackgroundNoiseThread.instance = null;
		}
	}
	
	/**
	 * Default for subclasses: no license check is required or running.
	 */
	public boolean isLicenseCheckingRequired() {
		return false;
	}
	
	public boolean isLicenseCheckingInProgress() {
		return false;
	}
	
}
